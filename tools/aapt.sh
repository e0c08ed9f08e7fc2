#!/usr/bin/env bash
# Builds the app's R classes and resources with Debian's aapt, as Android's build would: unpacks each
# AAR that Maven copied into $1, puts its classes into target/classes, links the app's resources with
# theirs into target/resources.ap_, writes R into $2, and tells Robolectric where all of it is.
set -euo pipefail
aars=$1 gen=$2
target=target
rm -rf "$gen" "$target/aar-x" && mkdir -p "$gen" "$target/classes" "$target/aar-x" "$target/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$aars"/*.aar; do
    dir=$target/aar-x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.weldeza.cat.onscreen.animal.onscreen
PROPS
