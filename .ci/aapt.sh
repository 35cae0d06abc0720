#!/bin/sh
# Unpacks the AARs that Maven copied, puts their classes on the class path and makes R with Debian's aapt.
# Usage: sh .ci/aapt.sh <aar dir> <R source dir> <target dir>
set -e
aars=$1; gen=$2; target=$3
mkdir -p "$gen" "$target/classes" "$target/test-classes" "$aars/classes" "$aars/test-classes"
res=""; packages=""
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        case $(basename "$dir") in
            androidx.test.*) classes="$aars/test-classes" ;;
            *) classes="$aars/classes" ;;
        esac
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res="$res -S $dir/res"
        packages="$packages:$package"
    fi
done
cp -r "$aars/classes/." "$target/classes/"
cp -r "$aars/test-classes/." "$target/test-classes/"
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res $res \
    --extra-packages "${packages#:}" -I /usr/share/android-framework-res/framework-res.apk \
    $assets -F "$target/resources.ap_"
