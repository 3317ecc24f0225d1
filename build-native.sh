#!/usr/bin/env bash
# build-native.sh - the app's JNI libraries for the JVM that hosts it (Robolectric); Maven runs it in
# process-classes. Needs Debian's gcc g++ libmp3lame-dev libsoundtouch-dev.
set -euo pipefail
cd "$(dirname "$0")"
OUT=target/native
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$OUT"
INC=(-I"$JH/include" -I"$JH/include/linux")
build() { # build OUT SRC CC LIBS...
  local out=$1 src=$2 cc=$3; shift 3
  if [ "$OUT/$out" -nt "$src" ] && [ "$OUT/$out" -nt "$0" ]; then return 0; fi
  echo "build-native.sh: $cc -> $OUT/$out"
  "$cc" -shared -fPIC -O2 -Wall "${INC[@]}" -o "$OUT/$out" "$src" "$@"
}
build liblame.so src/main/native/lame_jni.c gcc -lmp3lame
build libvoice_effects.so src/main/native/voice_effects_jni.cpp g++ -lSoundTouch
