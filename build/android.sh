#!/bin/bash
# Android steps Maven can't do: unpacks the AARs onto the class path, fetches Cordova's framework
# sources, makes R.java and the resource package with aapt, and points Robolectric at them.
set -e
T=target
GEN=$T/generated-sources/android
mkdir -p $T/classes $T/test-classes/com/android/tools $T/aar $GEN

if [ ! -d $T/cordova/package ]; then
    mkdir -p $T/cordova
    (cd $T/cordova && npm pack -q cordova-android@9.1.0 >/dev/null && tar xzf cordova-android-9.1.0.tgz)
fi
cp -r $T/cordova/package/framework/src/. $GEN/

RES=(-S src/main/res)
PACKAGES=com.zalrevio.library_medio:com.zalrevio.media_browser
unpack() { # $1: aar, $2: classes dir
    local dir=$T/aar/${1//\//_} # whole path: two groups both have runtime-1.1.1.aar
    [ -d "$dir" ] || unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && [ "$2" = $T/classes ]; then
        RES+=(-S "$dir/res")
        PACKAGES+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
}
IFS=: read -ra MAIN <<< "$(cat $T/aars.txt)"
IFS=: read -ra ALL <<< "$(cat $T/test-aars.txt)"
for aar in "${MAIN[@]}"; do unpack "$aar" $T/classes; done
for aar in "${ALL[@]}"; do
    [[ ":$(cat $T/aars.txt):" == *":$aar:"* ]] || unpack "$aar" $T/test-classes
done

rm -rf $T/r && mkdir -p $T/r
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml "${RES[@]}" -A src/main/assets \
    --extra-packages $PACKAGES -J $T/r -F $T/resources.ap_
(cd $T/r && find . -name R.java -exec cp --parents {} ../../$GEN/ \;)

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
PROPS
