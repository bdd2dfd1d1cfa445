#!/usr/bin/env bash
# Builds the stand-in native libraries (C with JNI, see each file's head) with gcc for the machine
# it runs on, into the folder given (target/native): the names JniNative and VFS load.
set -euo pipefail
src="$(cd "$(dirname "$0")" && pwd)"
out="${1:?usage: build.sh OUTDIR}"
mkdir -p "$out"
java_home="${JAVA_HOME:-}"
if [ -z "$java_home" ] || [ ! -f "$java_home/include/jni.h" ]; then
  java_home="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
fi
cflags=(-shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" -I"$src")

lib() { # lib NAME LIBS... -- SOURCES...
  local name="$1"; shift
  local libs=() srcs=()
  while [ "$1" != "--" ]; do libs+=("$1"); shift; done; shift
  for s in "$@"; do srcs+=("$src/$s"); done
  local target="$out/lib$name.so"
  if [ -f "$target" ] && [ -z "$(find "${srcs[@]}" "$src/acs.h" -newer "$target")" ]; then return; fi
  gcc "${cflags[@]}" -o "$target" "${srcs[@]}" -Wl,--no-as-needed "${libs[@]}"
}

lib vfs -ldl -- vfs.c
lib acsplayer -lpthread -lx264 -lx265 -lopus -lcrypto -lm -- player.c config.c store.c license.c huawei.c
lib acsdk-framework -lyuv -- yuv.c egl.c mediahelper.c
lib acsdk-shared -lopus -- codec.c
lib acsdk-consumer -lrtmp -lcrypto -- rtmp.c
lib boundscheck -- boundscheck.c
lib yuv -lyuv -- shim.c
lib opus -lopus -- shim.c
lib openssl -lssl -lcrypto -- shim.c
