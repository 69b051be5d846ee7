#!/usr/bin/env bash
# Called by Maven (pom.xml, phase initialize): puts the classes of the AAR dependencies on the
# class path, packages res/ with aapt into target/resources.ap_, writes the R class of the
# libraries that bring their own res/, and the config that points Robolectric at the resources.
set -euo pipefail
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
mkdir -p $T/classes $T/aar-res $T/library-r $T/test-config/com/android/tools
for f in $T/aar/*.aar; do
  n=$(basename "$f" .aar)
  rm -rf $T/aar-x && mkdir -p $T/aar-x
  unzip -qo "$f" -d $T/aar-x
  if [ -f $T/aar-x/classes.jar ]; then unzip -qo $T/aar-x/classes.jar -d $T/classes; fi
  case $n in
    *progressfragment*) rm -rf "$T/aar-res/$n" && cp -r $T/aar-x/res "$T/aar-res/$n" ;;
  esac
done
rm -rf $T/classes/META-INF $T/aar-x $T/aapt-r && mkdir -p $T/aapt-r
extra=()
for d in $T/aar-res/*; do extra+=(-S "$d"); done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${extra[@]}" \
  -I "$FRAMEWORK_RES" -F $T/resources.ap_ --extra-packages com.devspark.progressfragment -J $T/aapt-r
# This aapt writes the R of the extra package flat into the -J folder.
rm -rf $T/library-r/* && mkdir -p $T/library-r/com/devspark/progressfragment
mv $T/aapt-r/R.java $T/library-r/com/devspark/progressfragment/R.java
grep -q '^package com.devspark.progressfragment;' $T/library-r/com/devspark/progressfragment/R.java
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.lannefen\n' \
  "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-config/com/android/tools/test_config.properties
