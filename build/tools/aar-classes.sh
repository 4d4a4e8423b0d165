#!/usr/bin/env bash
# Used by android-libs / android-test-libs: merge classes.jar (+ libs/*.jar) of every AAR that
# maven-dependency-plugin copied to TARGET/aars into TARGET/classes, so that the module's
# jar (or, in a reactor build, its target/classes) carries the AAR classes onto the
# class path of the modules that depend on it. Jars still built against the old support
# library are first rewritten to AndroidX (Jetify.java).
set -euo pipefail
TARGET=$1
TOOLS_SRC=$(cd "$(dirname "$0")" && pwd)
OUT=$TARGET/classes
STAMP=$TARGET/aars/.unpacked
shopt -s nullglob
aars=("$TARGET"/aars/*.aar)
if [ -f "$STAMP" ] && [ -z "$(find "$TARGET/aars" -name '*.aar' -newer "$STAMP")" ]; then exit 0; fi
mkdir -p "$OUT"
for aar in "${aars[@]}"; do
  tmp=$(mktemp -d)
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    if [ "$(unzip -p "$j" | grep -ac 'android/support/')" != 0 ]; then
      java -cp "$TARGET/tools/asm.jar:$TARGET/tools/asm-commons.jar" "$TOOLS_SRC/Jetify.java" "$j"
    fi
    unzip -q -o "$j" -d "$OUT"
  done
  rm -rf "$tmp"
done
rm -f "$OUT/META-INF/MANIFEST.MF"
touch "$STAMP"
