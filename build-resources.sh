#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied to target/aar: puts each AAR's classes on the
# class path (test-only AARs on the test class path), links the app's and the AARs' resources with Debian's
# aapt2 into target/resources.ap_, and writes the library R classes and Robolectric's test config.
set -euo pipefail
top=$(pwd)
t=$top/target
rm -rf "$t/aar/open" "$t/aar/flat" "$t/generated-sources/aapt"
mkdir -p "$t/aar/open" "$t/aar/flat" "$t/generated-sources/aapt" "$t/classes" "$t/test-classes/com/android/tools"
libs=()
packages=com.karumi.dexter
for aar in "$t"/aar/test/*/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/open/$name
    unzip -q -o "$aar" -d "$dir"
    dest=$t/test-classes
    if [ -e "$t/aar/main/$name-aar/$name.aar" ]; then dest=$t/classes; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/*' -d "$dest"; fi
    done
    if [ "$dest" = "$t/classes" ]; then
        packages=$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
        if [ -d "$dir/res" ]; then
            aapt2 compile --dir "$dir/res" -o "$t/aar/flat/$name.flata"
            libs+=(-R "$t/aar/flat/$name.flata")
        fi
    fi
done
aapt2 compile --dir src/main/res -o "$t/aar/flat/app.flata"
aapt2 link -o "$t/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml --auto-add-overlay --java "$t/generated-sources/aapt" \
    --extra-packages "$packages" "${libs[@]}" -R "$t/aar/flat/app.flata" --emit-ids "$t/aar/ids.txt"
# The app's own R class is the committed R.java.
rm "$t/generated-sources/aapt/com/kt/magnifying/glass/magnifier/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.kt.magnifying.glass.magnifier
EOF
