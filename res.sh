#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs that target/aars.txt lists, puts their classes
# on the class path (target/classes), and has aapt write R.java for the app and every library
# package and the resource APK that Robolectric loads.
set -e
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/generated-sources/r $t/classes/com/android/tools
res=() pkgs=()
for aar in $(tr ':' ' ' < $t/aars.txt); do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes -x 'META-INF/*'
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
cat > $t/classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.wb.wy.erge
EOF
