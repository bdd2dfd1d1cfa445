#!/usr/bin/env bash
# Makes sure Debian's aapt and framework-res.apk are installed (idempotent, fast when present).
set -euo pipefail
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
if command -v aapt >/dev/null 2>&1 && [ -f "$FRAMEWORK_RES" ]; then
  exit 0
fi
if [ "$(id -u)" != 0 ]; then
  echo "ensure-aapt: aapt/android-framework-res missing and not root; run: apt-get update && apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
echo "ensure-aapt: installing aapt android-framework-res with apt-get" >&2
export DEBIAN_FRONTEND=noninteractive
apt-get update -qq >/dev/null
apt-get install -y -qq aapt android-framework-res >/dev/null
command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ]
