#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (classes onto the class path, res/ kept for aapt),
# then has Debian's aapt make R (package com.tt.travelandxiongan) and the resource APK Robolectric loads.
set -euo pipefail
T=target
unpack() {  # $1 = folder of .aar files, $2 = classes folder
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        d="${aar%.aar}"
        rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "../$(basename "$aar")")
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -e "$j" ]; then (cd "$2" && jar xf "$OLDPWD/$j" && rm -rf META-INF); fi
        done
    done
}
unpack $T/aars $T/classes
unpack $T/test-aars $T/test-classes
res=(-S src/main/res)
for d in $T/aars/*/res; do res+=(-S "$d"); done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
    --custom-package com.tt.travelandxiongan \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.v7.recyclerview:android.support.coordinatorlayout:android.support.mediacompat \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_
