#!/usr/bin/env bash
# Run by Maven before compiling: puts the AARs' classes in target/classes and compiles the
# resources with aapt into R for the app and for each library, and target/resources.ap_.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
rm -rf $t/aar-unpacked && mkdir $t/aar-unpacked
res=()
pkgs=()
for aar in $t/aar/*.aar; do
    d=$t/aar-unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    unzip -qqo "$d/classes.jar" -d $t/classes
    if [ -d "$d/res" ]; then
        # aapt v1 takes an id only in the <item type="id"> form.
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
# Provided AARs are only compiled against: their classes alone, no resources.
for aar in $t/aar-provided/*.aar; do
    unzip -qo -p "$aar" classes.jar > $t/provided.jar
    unzip -qqo $t/provided.jar -d $t/classes
done
# Test-only AARs (the test host's own): their classes alone, for the tests.
for aar in $t/aar-test/*.aar; do
    name=$(basename "$aar")
    if [ ! -e "$t/aar/$name" ] && [ ! -e "$t/aar-provided/$name" ]; then
        unzip -qo -p "$aar" classes.jar > $t/test.jar
        unzip -qqo $t/test.jar -d $t/test-classes
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
