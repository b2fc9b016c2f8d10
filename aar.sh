#!/bin/bash
# Run by Maven before compiling: puts the AARs' classes on the class path (target/classes) and builds
# the resources with Debian's aapt: the R classes, target/res.apk, and Robolectric's test_config.
set -e
cd target
rm -rf x gen && mkdir -p x gen classes/com/android/tools
res=() pkg=()
for a in aar/*.aar; do
  d=x/$(basename "$a" .aar)
  unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d classes
  if [ -s "$d/R.txt" ]; then
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkg+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
  fi
done
manifest=$(cd ../src/main && pwd)/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M "$manifest" -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkg[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F res.apk
javac -nowarn -d classes $(find gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=am.black.adam.black\n' \
  "$manifest" "$PWD/res.apk" > classes/com/android/tools/test_config.properties
