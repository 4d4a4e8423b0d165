#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) in the app module after
# maven-dependency-plugin has copied the AAR files to target/aars.
# Arguments: the app's src/main folder, the module's target folder, the not-built list.
#  0. copy src/main/java, less the files the not-built list names, to target/src-main
#  1. unshade the Kotlin Android Extensions compiler plugin for kotlin-maven-plugin
#  2. unpack the AARs' res/ and AndroidManifest.xml (their classes come from android-libs)
#  3. aapt: R.java for the app + every AAR package, and the binary resource apk
set -euo pipefail
SRC_MAIN=$1; TARGET=$2; NOT_BUILT=$3; TOOLS_SRC=$(cd "$(dirname "$0")" && pwd)
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

# 0. the sources in the build: src/main/java less the not-built list (a path a line, relative to
#    src/main/java; blank lines and lines starting with # are ignored)
SRC_OUT=$TARGET/src-main
rm -rf "$SRC_OUT"; mkdir -p "$SRC_OUT"
cp -r "$SRC_MAIN/java/." "$SRC_OUT/"
{ grep -v -e '^[[:space:]]*#' -e '^[[:space:]]*$' "$NOT_BUILT" || true; } | while read -r f; do
  [ -e "$SRC_OUT/$f" ] || { echo "not-built.txt names a missing file: $f" >&2; exit 1; }
  rm -f "$SRC_OUT/$f"
done

# 1. Kotlin Android Extensions plugin (see KaePatch.java)
TOOLS=$TARGET/tools
if [ ! -f "$TOOLS/kotlin-android-extensions.jar" ] || [ "$TOOLS/kotlin-android-extensions-shaded.jar" -nt "$TOOLS/kotlin-android-extensions.jar" ]; then
  java -cp "$TOOLS/asm.jar:$TOOLS/asm-commons.jar" "$TOOLS_SRC/KaePatch.java" \
    "$TOOLS/kotlin-android-extensions-shaded.jar" "$TOOLS/kotlin-android-extensions.jar"
fi

# 2. AAR resources: the AAR files come transitively through android-libs (type=aar) and were
#    copied by maven-dependency-plugin to target/aars; unpack res/ and AndroidManifest.xml
shopt -s nullglob
for aar in "$TARGET"/aars/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d" 'res/*' 'AndroidManifest.xml' 'assets/*' 2>/dev/null || true
    # aapt1 compatibility rewrites of aapt2-only syntax (no-ops for appcompat 1.2.0/material 1.2.1;
    # needed from appcompat 1.3 / material 1.3 on):
    #   <id name="x"/> -> <item type="id" name="x"/>; no format="" on android: attrs in styleables;
    #   forward references @id/x in layouts -> @+id/x
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
done

# 3. aapt
OUT=$TARGET/aapt
rm -rf "$OUT/gen"; mkdir -p "$OUT/gen" "$OUT/assets"
RES_ARGS=(-S "$SRC_MAIN/res")
PKGS=()
for d in "$TARGET"/aars/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res")
done
ASSET_ARGS=()
[ -d "$SRC_MAIN/assets" ] && ASSET_ARGS=(-A "$SRC_MAIN/assets")
EXTRA=$(IFS=:; echo "${PKGS[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$SRC_MAIN/AndroidManifest.xml" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$OUT/gen" --extra-packages "$EXTRA" \
  -F "$OUT/resources.ap_"
