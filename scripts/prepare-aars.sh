#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars (main ones into
# target/classes, test-only ones into target/test-classes) and runs aapt over the app's
# resources and theirs, writing R.java for every package and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
extract() { # extract ZIP DIR, with the JDK's jar where unzip is missing
    mkdir -p "$2"
    if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else local zip; zip=$(readlink -f "$1"); (cd "$2" && jar xf "$zip"); fi
}
res_args=()
packages=()
for kind in main test; do
    out=$t/classes; [ "$kind" = test ] && out=$t/test-classes
    mkdir -p "$out"
    for aar in "$t/aars/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$t/aars/unpacked/$(basename "$aar" .aar)
        rm -rf "$dir"
        extract "$aar" "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && extract "$jar" "$out"
        done
        if [ "$kind" = main ]; then
            [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            [ -n "$pkg" ] && packages+=("$pkg")
        fi
    done
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $t/generated-sources/r -F $t/resources.ap_
