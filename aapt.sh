#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes on the class path, and makes R for the app
# and for each library, with the resource apk that Robolectric loads.
set -e
T=target
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
res=() packages=()
for aar in $T/aars/*.aar; do
    dir=${aar%.aar}
    unzip -qo $aar -d $dir
    [ -f $dir/classes.jar ] && unzip -qo $dir/classes.jar -d $T/classes
    [ -d $dir/res ] && res+=(-S $dir/res)
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -1))
done
for aar in $T/test-aars/*.aar; do
    unzip -qo $aar classes.jar -d ${aar%.aar}
    unzip -qo ${aar%.aar}/classes.jar -d $T/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=app.daltaza.com.hotdcontentmanager
PROPS
