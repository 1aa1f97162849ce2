#!/usr/bin/env bash
# Turns the AARs that Maven copied into target/aar-files{,-test} into:
#  - their classes (classes.jar + libs/*.jar) unzipped into target/classes (target/test-classes for test-scoped AARs)
#  - one aapt (v1) run over the app's res + every AAR's res -> R.java for the app and for every AAR package
#    (same ids everywhere) in target/generated-sources/aapt, and the compiled resource package target/resources.ap_
#  - com/android/tools/test_config.properties on the test class path, telling Robolectric where they are.
# Run from the project base dir. Env: JETIFIER_CP = class path of jetifier-processor (set by antrun).
set -euo pipefail
T=target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml
GEN=$T/generated-sources/aapt
EXP=$T/aars
APK=$T/resources.ap_
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$EXP" "$GEN" "$T/merged-assets" "$T/jetified"
mkdir -p "$EXP" "$GEN" "$T/classes" "$T/test-classes/com/android/tools" "$T/merged-assets" "$T/jetified"

manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
APP_PKG=$(manifest_package "$MANIFEST")

unzip_classes() { # $1 = jar, $2 = output dir (a module-info.class would turn the sources into a module: drop it)
  unzip -qo "$1" -d "$2"
  rm -f "$2/module-info.class"
}

RES_ARGS=() ; PKGS=() ; LIB_MANIFESTS=()
for aar in "$T"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  d=$EXP/$name
  unzip -qo "$aar" -d "$d"
  # pre-androidx library (classes use android.support.*)? jetify the AAR and unpack that instead.
  # (androidx.core itself keeps a few android.support.v4.os classes, hence the androidx/ check)
  if [ -f "$d/classes.jar" ] &&
     [ "$(unzip -p "$d/classes.jar" '*.class' | grep -ac 'android/support/')" -gt 0 ] &&
     [ "$(unzip -p "$d/classes.jar" '*.class' | grep -ac 'androidx/')" -eq 0 ]; then
    echo "jetifying $name"
    java -cp "${JETIFIER_CP:?JETIFIER_CP not set}" tools/Jetify.java "$aar" "$T/jetified/$name.aar"
    rm -rf "$d"; unzip -qo "$T/jetified/$name.aar" -d "$d"
  fi
  [ -f "$d/classes.jar" ] && unzip_classes "$d/classes.jar" "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip_classes "$j" "$T/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  LIB_MANIFESTS+=("$d/AndroidManifest.xml")
  if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then cp -r "$d/assets/." "$T/merged-assets/"; fi
  # an R class is needed for every AAR whose R.txt is non-empty, unless the project hand-writes it
  pkg=$(manifest_package "$d/AndroidManifest.xml")
  if [ -s "$d/R.txt" ] && [ "$pkg" != "$APP_PKG" ]; then
    if [ -f "src/main/java/${pkg//.//}/R.java" ]; then echo "keeping hand-written $pkg.R (not generated)";
    else PKGS+=("$pkg"); fi
  fi
done
for aar in "$T"/aar-files-test/*.aar; do   # test-scoped AARs (e.g. androidx.test:monitor from Robolectric): classes only
  [ -f "$aar" ] || continue
  d=$EXP/test-$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip_classes "$d/classes.jar" "$T/test-classes"
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/merged-assets/"

# libraries' components/permissions into one manifest (what AGP's manifest merger would do, minimally)
MERGED=$T/AndroidManifest.xml
if [ "${MERGE_MANIFESTS:-1}" = 1 ]; then java tools/MergeManifests.java "$MANIFEST" "$MERGED" "${LIB_MANIFESTS[@]}"
else cp "$MANIFEST" "$MERGED"; fi

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
# app res first: with aapt v1 the left-most -S wins on duplicates
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MERGED" -S src/main/res "${RES_ARGS[@]}" -A "$T/merged-assets" \
  -I "$FW" -J "$GEN" -F "$APK" --extra-packages "$EXTRA" \
  --output-text-symbols "$T"

B=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/$MERGED
android_resource_apk=$B/$APK
android_custom_package=$APP_PKG
PROPS
echo "aapt: $(echo "${RES_ARGS[@]}" | grep -o -- '-S' | wc -l) AAR res dirs, R for $APP_PKG + $(echo "$EXTRA" | tr ':' '\n' | grep -c .) packages"
