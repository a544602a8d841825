#!/bin/bash
# aapt-res.sh BASEDIR TARGETDIR FRAMEWORK_RES_APK
# Runs after maven-dependency-plugin copied every AAR to TARGETDIR/aar-files/.
#  0. unzips each AAR to TARGETDIR/aar/<groupId.artifactId-version>/
#  1. rewrites the few aapt2-only constructs in AAR res/ that Debian's aapt (v1) rejects
#  2. aapt package: R.java for the app package and every AAR package (--extra-packages),
#     plus the binary resource apk Robolectric loads (TARGETDIR/app-res.apk)
#  3. merges each AAR's classes.jar (and libs/*.jar) into TARGETDIR/aar-classes/
set -eu
BASE=$1; T=$2; FW=$3
AAR=$T/aar; GEN=$T/generated-sources/r; CLS=$T/aar-classes
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "framework-res.apk missing: $FW" >&2; exit 1; }

unzip_to() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

S=(-S "$BASE/src/main/res"); PKGS=()
ASSETS=$T/merged-assets
rm -rf "$GEN" "$CLS" "$AAR" "$ASSETS"; mkdir -p "$GEN" "$CLS" "$AAR" "$ASSETS"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$ASSETS/"
for f in "$T"/aar-files/*.aar; do n=$(basename "$f" .aar); mkdir -p "$AAR/$n"; unzip_to "$f" "$AAR/$n"; done
for d in "$AAR"/*/; do
  d=${d%/}
  [ -f "$d/classes.jar" ] && unzip_to "$d/classes.jar" "$CLS"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip_to "$j" "$CLS"; done
  [ -d "$d/assets" ] && cp -rn "$d/assets/." "$ASSETS/"   # app assets win; aapt1 takes a single -A
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
  r=$d/res
  [ -d "$r" ] && [ -n "$(ls -A "$r")" ] || continue
  # <id name="x"/> (aapt2 shorthand) -> <item type="id" name="x"/>
  grep -rlZ --include='*.xml' '<id ' "$r" | xargs -0 -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
  # <attr format=".." name="android:x"/> inside declare-styleable -> reference only ("already defined")
  grep -rlZ --include='*.xml' '<attr format="[^"]*" name="android:' "$r" | xargs -0 -r sed -i -E 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'
  # forward references in layouts: "@id/x" -> "@+id/x" (aapt1 needs @+id on first use)
  for l in "$r"/layout*; do [ -d "$l" ] && grep -rlZ '"@id/' "$l" | xargs -0 -r sed -i 's#"@id/#"@+id/#g'; done
  S+=(-S "$r")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx 'com.calbenex.diapersapp' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${S[@]}" \
  -I "$FW" \
  -A "$ASSETS" \
  -J "$GEN" --extra-packages "$EXTRA" \
  -F "$T/app-res.apk"
echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java files, $(stat -c %s "$T/app-res.apk") bytes in app-res.apk"
