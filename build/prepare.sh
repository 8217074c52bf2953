#!/bin/bash
# Build step run by Maven (generate-sources): unzips the AARs' classes onto the class paths, rewrites the three
# aapt2-only spellings in the unpacked AAR resources, runs Debian's aapt v1 over the app's res and the AARs' res,
# writes the R classes of the library packages and Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
# no class of an earlier build may survive (a file taken into build/excluded.txt must really be gone)
rm -rf $T/classes $T/kotlin-classes $T/generated-sources/r
mkdir -p $T/classes $T/test-classes $T/aar-x $T/generated-sources/r

unpack() { # aar, classes-dir
  local d=$T/aar-x/$(basename "$1" .aar)
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$1" -d "$d"
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    fi
    touch "$d/.done"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 'module-info.class' 2>/dev/null
  done
  return 0
}
RES_DIRS=""
for a in $T/aars/*.aar; do
  unpack "$a" $T/classes
  d=$T/aar-x/$(basename "$a" .aar)
  # the android.support 28 AARs bring only classes: androidx core/recyclerview carry the same resources
  case "$a" in */support-*|*/recyclerview-v7-*) continue;; esac
  [ -d "$d/res" ] && RES_DIRS="$RES_DIRS -S $d/res"
done
for a in $T/test-aars/*.aar; do
  [ -f "$T/aars/$(basename "$a")" ] || unpack "$a" $T/test-classes
done

mkdir -p src/main/res src/main/assets
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res $RES_DIRS -A src/main/assets -J $T/generated-sources/r --custom-package com.almelia.news \
  --output-text-symbols $T -F $T/resources.ap_
python3 build/rgen.py $T/R.txt $T/generated-sources/r $T/aar-x com.shuyu.gsyvideoplayer.lib cn.smssdk cn.smssdk.gui

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.almelia.news
PROPS
