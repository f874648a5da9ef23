#!/usr/bin/env bash
# Run by pom.xml at generate-sources, after the AARs are copied to target/aar-main (the app's) and
# target/aar-all (with the tests'). Maven puts no AAR on a class path, so this unpacks them: their
# classes go to target/classes (the tests' to target/test-classes), and aapt (Debian's, against
# Debian's framework-res.apk) links the app's res/ with theirs into R classes for the app and each
# library package and into target/resources.ap_, which Robolectric reads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=target
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/assets
libres=()
packages=()
for aar in $t/aar-all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    unzip -qo "$aar" -d "$dir"
    classes=$t/test-classes
    [ -e $t/aar-main/$name.aar ] && classes=$t/classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $classes
    done
    [ $classes = $t/classes ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    [ -d "$dir/res" ] || continue
    # What aapt 1 can't read: -v31 folders (Android 12 colours), <id>, android: attrs with a
    # format in styleables, forward @id/ references, percentages as dimensions.
    rm -rf "$dir"/res/*-v31
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's|<id name="([^"]*)"/>|<item type="id" name="\1"/>|g' \
        -e 's|<attr format="[^"]*" (name="android:)|<attr \1|g' \
        -e 's|<dimen name="([^"]*)">([0-9.]+%)</dimen>|<item name="\1" type="dimen" format="fraction">\2</item>|g' {} +
    find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i 's|"@id/|"@+id/|g' {} +
    libres+=(-S "$dir/res")
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${libres[@]}" -A $t/assets -I $framework \
    -J $t/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $t/resources.ap_

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/$t/assets
android_resource_apk=$base/$t/resources.ap_
android_custom_package=de.drarorio.a33_veranstaltung
EOF
