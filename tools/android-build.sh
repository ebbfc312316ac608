#!/usr/bin/env bash
# Android part of the Maven build (called by pom.xml with the build directory):
# 1. unpacks the AARs that maven-dependency-plugin copied, putting their classes on one folder
#    for the main class path (aar/main-classes) and one for the test-only AARs (aar/test-classes);
# 2. makes the library R classes and the resources apk from the app's res/ and the AARs' res/
#    with Debian's aapt (packages aapt and android-framework-res);
# 3. writes com/android/tools/test_config.properties, through which Robolectric loads them.
set -euo pipefail

target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aar=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # unpack <aar file> <classes folder>
  local name dir
  name=$(basename "$1" .aar)
  dir=$aar/x/$name
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$1" -d "$dir"
  mkdir -p "$2"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
  for lib in "$dir"/libs/*.jar; do
    [ -f "$lib" ] && unzip -q -o "$lib" -d "$2"
  done
  # aapt v1 knows neither the <id name="x"/> shorthand nor android:lStar (API 31), which
  # framework-res.apk (API 29) lacks.
  if [ -d "$dir/res" ]; then
    { grep -rlE '<id name=|android:lStar' "$dir/res" || true; } | xargs -r sed -i -E \
      -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
      -e 's# android:lStar="[^"]*"##g' -e '\#<attr name="android:lStar"/>#d'
  fi
  return 0
}

stamp=$aar/.unpacked
if [ ! -f "$stamp" ] || [ -n "$(find "$aar/all" "$aar/main" -newer "$stamp" -name '*.aar' | head -1)" ]; then
  rm -rf "$aar/x" "$aar/main-classes" "$aar/test-classes"
  for f in "$aar"/main/*.aar; do unpack "$f" "$aar/main-classes"; done
  for f in "$aar"/all/*.aar; do
    [ -f "$aar/main/$(basename "$f")" ] || unpack "$f" "$aar/test-classes"
  done
  touch "$stamp"
fi

# Resources: the app's first (the first match wins), then each main AAR's.
gen=$target/generated-sources/r
out=$target/android
rm -rf "$gen" && mkdir -p "$gen" "$out/assets" "$out/test"
args=(-S "$base/src/main/res")
packages=()
for f in "$aar"/main/*.aar; do
  dir=$aar/x/$(basename "$f" .aar)
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
# The manifest for the tests (Robolectric reads it from the apk): the app's, plus the activity that ui-test-manifest adds for Compose tests.
sed 's#^\(\s*\)</application>#\1    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n&#' \
  "$base/src/main/AndroidManifest.xml" > "$out/test/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors --non-constant-id \
  -M "$out/test/AndroidManifest.xml" -I "$framework" "${args[@]}" \
  -J "$gen" --extra-packages "$extra" -F "$out/resources.ap_"
# The committed R.java is the app's R; aapt keeps its ids through res/values/public.xml.
rm -f "$gen/app/galvaza/R.java"
# The dropped android:lStar: ColorStateListInflaterCompat reads it under this name.
find "$gen" -name R.java -print0 | xargs -0 -r sed -i -E \
  's#^(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*([^;]+);#&\n\1public static \2int ColorStateListItem_android_lStar=\3;#'

config=$target/android-test/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$out/test/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$out/assets
android_resource_apk=$out/resources.ap_
android_custom_package=app.galvaza
EOF
