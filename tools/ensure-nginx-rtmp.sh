#!/usr/bin/env bash
# Makes sure Debian's nginx with its RTMP module is installed (idempotent, fast when present). The
# RTMP tests start their own nginx on 127.0.0.1 with a config under target/; nothing else runs it.
set -euo pipefail
MODULE=/usr/lib/nginx/modules/ngx_rtmp_module.so
if command -v nginx >/dev/null 2>&1 && [ -f "$MODULE" ]; then
  exit 0
fi
if [ "$(id -u)" != 0 ]; then
  echo "ensure-nginx-rtmp: nginx/libnginx-mod-rtmp missing and not root; run: apt-get update && apt-get install -y nginx libnginx-mod-rtmp" >&2
  exit 1
fi
echo "ensure-nginx-rtmp: installing nginx libnginx-mod-rtmp with apt-get" >&2
export DEBIAN_FRONTEND=noninteractive
apt-get update -qq >/dev/null
apt-get install -y -qq nginx libnginx-mod-rtmp >/dev/null
command -v nginx >/dev/null && [ -f "$MODULE" ]
