#!/bin/sh
# Installs what the build needs (run as root): Debian's aapt, android-framework-res and
# libmp3lame-dev, and builds the device's native library stand-ins into the paths that the
# Java code loads: the MP3 encoder (mp3enc.c) and the FM driver (fmengine.c).
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] \
        || [ ! -f /usr/include/lame/lame.h ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res libmp3lame-dev unzip
fi
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p /system/lib
gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" mp3enc.c -lmp3lame \
    -o /system/lib/libCW.codec.mp3.enc.fmradioplayerenginev2.so
gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" fmengine.c \
    -o /system/lib/libcw_drv_fm_engine_v2.so
