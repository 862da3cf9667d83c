#!/bin/bash
# Build step (Maven generate-sources): androidx.test monitor classes, the native library stand-in,
# the resources (public ids from the committed R.java files) and the R classes that aapt makes.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/native $T/generated-sources/r $T/classes/com/android/tools
(cd $T/aar && [ -f classes.jar ] || jar xf monitor.aar classes.jar)
JH=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o $T/native/libWeCoachHeartrate.so stubs/native/*.c
rm -rf $T/res && cp -r src/main/res $T/res
java tools/GenPublic.java $T/res $T/res/values src/main/java/com/eldevik/run/R.java
mkdir -p src/main/assets
aapt package -f -m -M src/main/AndroidManifest.xml -S $T/res -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ -J $T/generated-sources/r \
    --custom-package com.eldevik.library.setting \
    --extra-packages com.eldevik.library.sdk:com.eldevik.offlinemap1.offlinemap
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
PROPS
