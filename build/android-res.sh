#!/bin/bash
# Unpacks the AndroidX AARs (classes onto the class path, res/ for aapt), links the app's
# resources with Debian's aapt into the package Robolectric reads, and writes Robolectric's
# test_config.properties. Called by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aars $T/generated-sources/r
mkdir -p $T/aars $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res_args=(-S src/main/res)
packages=()
for aar in $T/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aars/$name
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
  if [ -d "$dir/res" ]; then
    # Debian's aapt reads <item type="id"> but not <id name="x"/>
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
# the first commit's R.java is the app's R (res/values/public.xml pins its ids)
rm -f $T/generated-sources/r/com/ht/weidiaocha/R.java
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.ht.weidiaocha
PROPS
