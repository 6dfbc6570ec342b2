#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied
# every (transitive) .aar dependency to target/aars/main (compile/runtime scope) and
# target/aars/test (all scopes).
#  1. unpacks each aar; extracts its classes.jar (+ libs/*.jar) into target/classes
#     (test-only aars into target/test-classes), since Maven cannot put an .aar on a classpath;
#  2. compiles app + library resources with Debian's aapt v1 against API 29 framework-res,
#     writing R.java for the app package and, via --extra-packages, for every library
#     package (aars ship no R classes), and target/aapt/resources.ap_ for Robolectric.
set -euo pipefail
BASEDIR=${1:?basedir}
BUILD=${2:?build dir}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN="$BUILD/generated-sources/r"
OUT="$BUILD/aapt"
EXPLODED="$BUILD/aars/exploded"
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$GEN" "$OUT" "$EXPLODED"; mkdir -p "$GEN" "$OUT" "$EXPLODED" "$BUILD/classes" "$BUILD/test-classes"

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" 2>/dev/null | head -1; }
APP_PKG=$(pkg_of "$MANIFEST")
res_args=(-S "$BASEDIR/src/main/res")
pkgs=()
for aar in "$BUILD"/aars/test/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  if [ -f "$BUILD/aars/main/$name.aar" ]; then dest="$BUILD/classes"; else dest="$BUILD/test-classes"; fi
  d="$EXPLODED/$name"
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -x 'META-INF/*' -d "$dest"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -x 'META-INF/*' -d "$dest"; done
  [ "$dest" = "$BUILD/classes" ] || continue
  # aars are built with aapt2; rewrite the aapt2-only syntax that aapt v1 rejects:
  #  <id name="x"/>                      -> <item type="id" name="x"/>
  #  <attr format=".." name="android:x"> -> <attr name="android:x"> (no re-definition of framework attrs)
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's/<id name="\([^"]*\)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr format="[^"]*" name="\(android:[^"]*\)"/<attr name="\1"/g' \
      -e 's/<attr name="\(android:[^"]*\)" format="[^"]*"/<attr name="\1"/g' {} +
    #  layouts etc. may reference an id (@id/x) before any file declares it: aapt v1 needs @+id/x
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
  fi
  pkg=$(pkg_of "$d/AndroidManifest.xml")
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then pkgs+=("$pkg"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
done
extra=$(printf '%s\n' "${pkgs[@]:-}" | sed '/^$/d' | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  -A "$BASEDIR/src/main/assets" \
  "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$GEN" \
  -F "$OUT/resources.ap_"
