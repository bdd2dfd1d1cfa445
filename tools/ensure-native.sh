#!/usr/bin/env bash
# Makes sure gcc and the Debian development packages the native stand-ins (stubs/native) build
# against are installed (idempotent, fast when present): libyuv, libopus, librtmp, OpenSSL, and the
# H.264/HEVC encoders libx264 and libx265 the device stand-in (player.c) streams with; and the
# ping that the player's MTU probe runs (player/sdk/cloud/helper/NetworkProbe), as a device has it.
set -euo pipefail
PKGS="gcc libc6-dev libyuv-dev libopus-dev librtmp-dev libssl-dev libx264-dev libx265-dev iputils-ping"
have() {
  command -v gcc >/dev/null 2>&1 && [ -f /usr/include/libyuv.h ] && [ -f /usr/include/opus/opus.h ] \
    && [ -f /usr/include/librtmp/rtmp.h ] && [ -f /usr/include/openssl/evp.h ] \
    && [ -f /usr/include/x264.h ] && [ -f /usr/include/x265.h ] && command -v ping >/dev/null 2>&1
}
if have; then
  exit 0
fi
if [ "$(id -u)" != 0 ]; then
  echo "ensure-native: build packages missing and not root; run: apt-get update && apt-get install -y $PKGS" >&2
  exit 1
fi
echo "ensure-native: installing $PKGS with apt-get" >&2
export DEBIAN_FRONTEND=noninteractive
apt-get update -qq >/dev/null
apt-get install -y -qq $PKGS >/dev/null
have
