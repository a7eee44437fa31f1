#!/bin/bash
# Unpacks the Android libraries (AARs) that Maven fetched, makes R with Debian's aapt,
# builds the native library's stand-in and tells Robolectric where the resources are.
set -e
T=$(realpath -m "${1:-target}")
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/native"
res=()
for aar in "$T"/aar/*.aar; do
    d="$T/aar-res/$(basename "$aar" .aar)"
    rm -rf "$d" && mkdir -p "$d"
    unzip -qo "$aar" -d "$d" classes.jar 'res/*' || true
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
    [ -d "$d/res" ] && res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages android.support.v7.appcompat:android.support.v7.cardview:android.support.coordinatorlayout:android.support.design:android.support.v7.recyclerview:android.support.compat
gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    stubs/native/DRPrincess.c -o "$T/native/libDRPrincess.so"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=free.vpn.unblock.proxy.tianmavpn
PROPS
