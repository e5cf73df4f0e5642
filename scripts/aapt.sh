#!/usr/bin/env bash
# Run by Maven at generate-sources. Unpacks the AARs that maven-dependency-plugin copied into
# target/aars, puts their classes where javac and Surefire see them, and links the app's resources
# with theirs through Debian's aapt into R sources and target/app.ap_, which Robolectric reads
# through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aar
res=()
packages=()
for aar in $t/aars/*.aar $t/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        if [ -d "$dir/res" ]; then
            # Three rewrites that aapt 1 needs on these AAR versions.
            find "$dir/res" -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
            find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        fi
    fi
    classes=$t/classes
    [ "$(dirname "$aar")" = "$t/aars/test" ] && classes=$t/test-classes
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || true
    done
    if [ "$classes" = "$t/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
# The app's assets, beside what the build unpacked there (PDF.js).
mkdir -p $t/assets
cp -r src/main/assets/. $t/assets/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A $t/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $t/generated-sources/r -F $t/app.ap_
mkdir -p $t/test-classes/com/android/tools
{
    echo "android_resource_apk=$top/$t/app.ap_"
    echo "android_merged_manifest=$top/src/main/AndroidManifest.xml"
    echo "android_custom_package=net.daltevel"
    echo "android_merged_assets=$top/$t/assets"
} > $t/test-classes/com/android/tools/test_config.properties
