#!/usr/bin/env bash
# Android build step for the Maven build (run by exec-maven-plugin in generate-sources).
#
# Input : target/aar-files/main/*.aar and target/aar-files/test/*.aar (copied there by
#         maven-dependency-plugin), src/main/AndroidManifest.xml, src/main/res, src/main/assets.
# Output: - classes of every main AAR (classes.jar + libs/*.jar) unpacked into target/classes,
#           of every test AAR (androidx.test:monitor, ...) into target/test-classes
#         - R.java for the app package and every AAR package that has resources
#           (target/generated-sources/r), compiled into target/classes
#         - target/resources.ap_ (binary resources + manifest, linked by Debian's aapt against
#           the API 29 framework-res.apk) and the Robolectric build-system config
#           target/test-classes/com/android/tools/test_config.properties
#
# usage: prepare-android.sh <basedir> <build-dir> <java-home>
set -euo pipefail

BASEDIR=$(cd "$1" && pwd)
OUT=$2
JAVA_HOME_DIR=$3
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
JAR="$JAVA_HOME_DIR/bin/jar"
JAVAC="$JAVA_HOME_DIR/bin/javac"

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
APP_PACKAGE=$(package_of "$MANIFEST")

command -v "$AAPT" >/dev/null || { echo "aapt not found: run tools/install-android-deps.sh" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: run tools/install-android-deps.sh" >&2; exit 1; }

AARS=$OUT/aars
GEN_RES=$OUT/generated-res
R_SRC=$OUT/generated-sources/r
ASSETS=$OUT/merged-assets
rm -rf "$AARS" "$GEN_RES" "$R_SRC" "$ASSETS"
mkdir -p "$AARS" "$GEN_RES/values" "$R_SRC" "$ASSETS" "$OUT/classes" "$OUT/test-classes/com/android/tools"

# unzip is ~20x faster than one `jar` JVM per archive; jar is the fallback
extract() { # archive dest-dir
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && "$JAR" xf "$1"); fi
}

# 1. unpack every AAR into target/aars/<scope>/<file name>/ and its classes into the class dirs
unpack() { # scope classes-dir
  local scope=$1 classes=$2 f name dir j
  for f in "$OUT/aar-files/$scope"/*.aar; do
    [ -e "$f" ] || continue
    name=$(basename "$f" .aar)
    dir=$AARS/$scope/$name
    mkdir -p "$dir"
    extract "$f" "$dir"
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then extract "$j" "$classes"; fi
    done
  done
}
unpack main "$OUT/classes"
unpack test "$OUT/test-classes"
rm -rf "$OUT/classes/META-INF/MANIFEST.MF" "$OUT/test-classes/META-INF/MANIFEST.MF"
# Kotlin 1.7 reads module metadata up to 1.8; a newer .kotlin_module (androidx.test:monitor 1.8.0 has
# one) crashes it even with -Xskip-metadata-version-check. Only top-level Kotlin functions of that AAR
# become invisible to Kotlin code.
for f in "$OUT"/classes/META-INF/*.kotlin_module "$OUT"/test-classes/META-INF/*.kotlin_module; do
  [ -f "$f" ] || continue
  read -r major minor <<<"$(od -An -tu1 -j4 -N8 "$f" | awk '{print $4, $8}')"
  if [ "$major" -gt 1 ] || [ "$minor" -gt 8 ]; then rm "$f"; fi
done

# 2. collect resource dirs and R packages of the main AARs; make their values aapt(1)-compatible
RES_ARGS=()
PACKAGES=()
for dir in "$AARS"/main/*; do
  [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ] || continue
  # AGP writes aapt2 syntax that aapt 1 rejects:
  #  <id name="x"/>                       -> <item type="id" name="x"/>
  #  <attr format="..." name="android:x"/> (re-declared framework attr) -> <attr name="android:x"/>
  find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"[[:space:]]*/>#<attr name="\1"/>#g' {} +
  RES_ARGS+=(-S "$dir/res")
  PACKAGES+=("$(package_of "$dir/AndroidManifest.xml")")
done

# 3. aapt 1 wants every @id/x defined before it is used (aapt2 does not): declare all ids up front
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '"@\+?id/[A-Za-z0-9_.]+"' "$APP_RES" "$AARS"/main/*/res --include='*.xml' 2>/dev/null \
    | sed -E 's#"@\+?id/([^"]+)"#\1#' | sort -u | sed -E 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$GEN_RES/values/generated_ids.xml"

# 4. assets: app first, then AARs (no overwrite)
if [ -d "$APP_ASSETS" ]; then cp -r "$APP_ASSETS/." "$ASSETS/"; fi
for dir in "$AARS"/main/*; do
  if [ -d "$dir/assets" ]; then cp -rn "$dir/assets/." "$ASSETS/"; fi
done

# 5. aapt: app res first (wins), generated ids, then AAR res as overlays
# the project's own R packages besides the app's (one resource tree, named by the code under these packages)
PACKAGES+=(com.renvaria.android.activitymodes com.renvaria.android.healthbuddies com.renvaria.android.bleabstract
  com.renvaria.android.locationtracker com.renvaria.contacttracing com.renvaria.virtualrun com.renvaria.leaderboard
  com.renvaria.android.ocr com.renvaria.sdk.ble androidx.camera.view)
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
"$AAPT" package -f -m --auto-add-overlay \
  --extra-packages "$EXTRA" \
  -M "$MANIFEST" \
  -S "$APP_RES" -S "$GEN_RES" "${RES_ARGS[@]}" \
  -A "$ASSETS" \
  -I "$FRAMEWORK_RES" \
  -J "$R_SRC" \
  -F "$OUT/resources.ap_"

# 6. compile the R classes once (kotlinc and kapt then read classes instead of ~2 MB of source per R)
find "$R_SRC" -name R.java > "$OUT/r-sources.txt"
"$JAVAC" -nowarn -Xlint:-options -encoding UTF-8 --release 8 -d "$OUT/classes" @"$OUT/r-sources.txt"

# 7. Kotlin Android Extensions: make the plugin jar fit the non-embeddable kotlin-compiler
"$JAVA_HOME_DIR/bin/java" "$BASEDIR/tools/Unshade.java" \
  "$OUT/kotlin-plugins/kotlin-android-extensions.jar" "$OUT/kotlin-plugins/android-extensions-compiler.jar"

# 8. Robolectric build-system API (binary resources)
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_merged_assets=$ASSETS
android_custom_package=$APP_PACKAGE
EOF
echo "prepare-android: ${#PACKAGES[@]} AAR resource packages, R for $APP_PACKAGE"
