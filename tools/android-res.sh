#!/usr/bin/env bash
# Android resource + AAR step for a plain Maven build (no Android SDK, no Gradle).
# Called by exec-maven-plugin in the generate-sources phase (see pom.xml).
#
#  1. unpacks every AAR that Maven resolved (lists written by maven-dependency-plugin
#     build-classpath in the initialize phase) into target/android/aar/<name>;
#  2. extracts classes.jar (+ libs/*.jar) of compile/runtime AARs into target/classes and
#     of test-only AARs (androidx.test:monitor, ...) into target/test-classes: both are on
#     every Maven class path already (kotlinc writes to target/kotlin-classes, see pom.xml);
#  3. copies src/main/res and each AAR's res/ into target/android/res/, rewriting the few
#     AAPT2-only constructs that Debian's aapt (AAPT1, API 29) rejects;
#  4. runs aapt: app res (src/main/res) first = highest priority, then libraries in Maven
#     resolution order, against the API-29 framework-res.apk; writes R.java for the app
#     package and every library package (--extra-packages) to target/generated-sources/r
#     and the compiled resource apk to target/android/resources.ap_;
#  5. pins resource ids for packages whose R.java is committed under src/main/java
#     (e.g. androidx/cardview/R.java): such packages are NOT passed to --extra-packages
#     (would be a duplicate class) and their ids are forced with a generated public.xml;
#  6. writes com/android/tools/test_config.properties (Robolectric "build system API")
#     into target/test-classes.
set -euo pipefail

BASEDIR=${1:?basedir}
APP_PACKAGE=${2:?app package}   # R's package (aapt --custom-package); the manifest's package is the application id
OWN_EXTRA=${3:-}                 # ':'-separated further packages that get an R of the app's own resources
PLATFORM_APK=${PLATFORM_APK:-/usr/share/android-framework-res/framework-res.apk}
MAX_API=${MAX_API:-29}          # resource dirs with -vNN above this are dropped

T="$BASEDIR/target"
A="$T/android"
MAIN_LIST="$A/aars-main.txt"    # compile+runtime scope AARs (':'-separated paths)
ALL_LIST="$A/aars-all.txt"      # all scopes incl. test
GEN="$T/generated-sources/r"
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$PLATFORM_APK" ] || { echo "$PLATFORM_APK missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$A/aar" "$A/res" "$A/assets" "$GEN"
mkdir -p "$A/aar" "$A/res" "$A/assets" "$GEN" "$T/classes" "$T/test-classes"

split() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
mapfile -t MAIN < <(split "$MAIN_LIST")
mapfile -t ALL < <(split "$ALL_LIST")

# committed R classes (package -> file) that must not be regenerated
declare -A COMMITTED=()
while IFS= read -r f; do
  pkg=$(sed -n 's/^package \([a-zA-Z0-9_.]*\);.*/\1/p' "$f" | head -1)
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && COMMITTED[$pkg]=$f
done < <(find "$BASEDIR/src/main/java" -name R.java 2>/dev/null | sort)

unpack() { # $1 aar, $2 classes destination; echoes the unpack dir
  local aar=$1 dest=$2 name dir
  name=$(basename "$aar" .aar)
  dir="$A/aar/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest"
  if [ -d "$dir/libs" ]; then
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$dest"; done
  fi
  echo "$dir"
}

fix_res() { # AAPT2-only syntax -> AAPT1
  local res=$1
  # drop configurations newer than the framework we link against (e.g. values-v31 uses system_* colors)
  find "$res" -mindepth 1 -maxdepth 1 -type d | while read -r d; do
    api=$(basename "$d" | grep -oE -- '-v[0-9]+' | tr -dc 0-9 || true)
    if [ -n "$api" ] && [ "$api" -gt "$MAX_API" ]; then rm -rf "$d"; fi
  done
  find "$res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;                       # <id/> tag
    s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;              # redefined android: attrs
    s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;
    s{<dimen\s+name="([^"]+)">\s*(-?[0-9.]+%p?)\s*</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;'
  find "$res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'  # forward id refs
}

S_ARGS=()
if [ -d "$BASEDIR/src/main/res" ]; then   # app res first = highest priority; same AAPT2->AAPT1 fixes
  cp -r "$BASEDIR/src/main/res" "$A/res/000-app"; fix_res "$A/res/000-app"; S_ARGS+=(-S "$A/res/000-app")
fi
EXTRA=()
MANIFEST_PKG=$(grep -o 'package="[^"]*"' "$BASEDIR/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
[ "$MANIFEST_PKG" != "$APP_PACKAGE" ] && EXTRA+=("$MANIFEST_PKG")
[ -n "$OWN_EXTRA" ] && IFS=: read -r -a OWN <<< "$OWN_EXTRA" && EXTRA+=("${OWN[@]}")
i=0
declare -A IS_MAIN=()
for aar in "${MAIN[@]}"; do
  IS_MAIN[$aar]=1
  dir=$(unpack "$aar" "$T/classes")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -1)" ]; then
    i=$((i+1)); r=$(printf '%s/%03d-%s' "$A/res" $i "$(basename "$dir")")
    cp -r "$dir/res" "$r"; fix_res "$r"; S_ARGS+=(-S "$r")
  fi
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$A/assets/"
  if [ -s "$dir/R.txt" ] && [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && [ -z "${COMMITTED[$pkg]:-}" ]; then
    case " ${EXTRA[*]:-} " in *" $pkg "*) ;; *) EXTRA+=("$pkg");; esac
  fi
done
for aar in "${ALL[@]}"; do          # test-only AARs: classes only
  [ -n "${IS_MAIN[$aar]:-}" ] || unpack "$aar" "$T/test-classes" >/dev/null
done
[ -d "$BASEDIR/src/main/assets" ] && cp -r "$BASEDIR/src/main/assets/." "$A/assets/"

ASSET_ARGS=()
[ -n "$(ls -A "$A/assets")" ] && ASSET_ARGS=(-A "$A/assets")
EXTRA_ARG=()
[ ${#EXTRA[@]} -gt 0 ] && EXTRA_ARG=(--extra-packages "$(IFS=:; echo "${EXTRA[*]}")")
PLAIN=(package -f --auto-add-overlay --no-version-vectors -M "$BASEDIR/src/main/AndroidManifest.xml"
       -I "$PLATFORM_APK" "${ASSET_ARGS[@]}")

# Committed R classes: pass 1 builds an unpinned table to learn names and types, then
# pin-ids.pl writes a public.xml that forces the committed ids; pass 2 uses it.
PIN="$A/res/pinned-ids"
if [ ${#COMMITTED[@]} -gt 0 ]; then
  aapt "${PLAIN[@]}" "${S_ARGS[@]}" -F "$A/unpinned.ap_"
  aapt dump resources "$A/unpinned.ap_" > "$A/unpinned.txt"
  mkdir -p "$PIN/values"
  perl "$BASEDIR/tools/pin-ids.pl" "$A/unpinned.txt" "${COMMITTED[@]}" > "$PIN/values/public.xml"
  S_ARGS=(-S "$PIN" "${S_ARGS[@]}")
fi

aapt "${PLAIN[@]}" -m -J "$GEN" --custom-package "$APP_PACKAGE" "${EXTRA_ARG[@]}" "${S_ARGS[@]}" -F "$A/resources.ap_"

if [ ${#COMMITTED[@]} -gt 0 ]; then   # fail early if a committed id is not where its R.java says
  aapt dump resources "$A/resources.ap_" > "$A/resources.txt"
  for f in "${COMMITTED[@]}"; do
    perl -ne 'print "$1 $2\n" if /public static final int (\w+)\s*=\s*(21\d{8});/' "$f" | while read -r name id; do
      grep -qE "resource $(printf '0x%08x' "$id") [^ ]*/${name//_/[._]}:" "$A/resources.txt" \
        || { echo "android-res: $f: $name=$id does not match the resource table" >&2; exit 1; }
    done
  done
fi

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$A/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
echo "android-res: ${#MAIN[@]} AARs, R for $APP_PACKAGE + ${#EXTRA[@]} library packages, pinned: ${!COMMITTED[*]}"
