#!/bin/bash
# Maven puts no AAR on a class path. This unpacks each AAR that copy-dependencies put in
# <build dir>/aars, puts its classes in <build dir>/classes (so both compile and tests see them),
# then runs Debian's aapt once over the app's resources and the AARs': R.java for the app's
# packages and every AAR package, and the resource APK that Robolectric's
# test_config.properties points at.
set -e
out=$1
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res_args=()
packages=com.cydanix.backup
for aar in "$out"/aars/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && { unzip -q -o "$jar" -d "$out/classes" -x "META-INF/*" || [ $? = 11 ]; }  # 11: nothing but META-INF
        done
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" -A "$root/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$packages"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.priveria.allcallrecorder
EOF
