#!/bin/bash
# Unpacks the aar dependencies, merges their resources with the app's and generates R for every package (com.event.app.R for the app).
set -e; shopt -s nullglob
cd "$(dirname "$0")"
out=target; mkdir -p $out/generated-sources/r $out/classes/com/android/tools
res=(-S src/main/res); pkgs=()
for a in $out/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && (cd $out/classes && unzip -qo "../../$d/classes.jar")
  [ -d "$d/libs" ] && for j in "$d"/libs/*.jar; do (cd $out/classes && unzip -qo "../../$j"); done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && [ -d "$d/res" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages $extra} -J $out/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $out/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.event.app\n' "$PWD/$out/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $out/classes/com/android/tools/test_config.properties
mkdir -p $out/test-classes
for a in $out/test-aar/*.aar; do unzip -p "$a" classes.jar > $out/test-aar/classes.tmp && (cd $out/test-classes && unzip -qo ../test-aar/classes.tmp); done
