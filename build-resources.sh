#!/usr/bin/env bash
# Called by the build (pom.xml, generate-sources). Unpacks the AARs that maven-dependency-plugin
# copied to <target>/aar, rewrites the three things in their resources that Debian's aapt (v1)
# rejects, puts their classes on the class path (<target>/classes), links the app's resources with
# theirs into <target>/app.ap_ with R for the app and every library package, and tells Robolectric
# where the linked app is.
set -euo pipefail
target=$1
framework=$2
aar=$target/aar
classes=$target/classes
gen=$target/generated-sources/r
mkdir -p "$classes" "$gen" "$target/assets"
res=()
packages=()
for file in "$aar"/*.aar; do
    dir=${file%.aar}
    if [ ! -d "$dir" ]; then
        unzip -q -o "$file" -d "$dir"
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
                -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
            find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/*' -d "$classes"; fi
        done
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$framework" -J "$gen" -F "$target/app.ap_" --extra-packages "$extra"
mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_merged_assets=$target/assets
android_custom_package=com.example.infoxmed_android
PROPERTIES
