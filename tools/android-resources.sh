#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts every AAR's classes on the class path, compiles
# the app's and the AARs' resources with Debian's aapt2 against Debian's framework-res.apk, writes
# one R per package and tells Robolectric where the linked resources are.
set -euo pipefail
pkg=$1
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/aar $t/res-flat $t/generated-sources/r $t/test-classes/com/android/tools
extra=com.quamedex.sdjiefqo.kbdwry
links=()
for scope in main test; do
  dest=$t/classes; [ $scope = test ] && dest=$t/test-classes
  for aar in $t/aars/$scope/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar); out=$t/aar/$name
    rm -rf "$out"; mkdir -p "$out"; unzip -q -o "$aar" -d "$out"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $dest
    done
    if [ $scope = main ] && [ -n "$(ls -A "$out/res" 2>/dev/null)" ]; then
      aapt2 compile --dir "$out/res" -o $t/res-flat/$name.zip
      links+=(-R $t/res-flat/$name.zip)
      extra=$extra:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
    fi
  done
done
aapt2 compile --dir src/main/res -o $t/res-flat/app.zip
aapt2 link -o $t/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --java $t/generated-sources/r --extra-packages "$extra" \
  --auto-add-overlay "${links[@]}" -R $t/res-flat/app.zip
cat > $t/test-classes/com/android/tools/test_config.properties <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=$pkg
CFG
