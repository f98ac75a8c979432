#!/usr/bin/env bash
# Unpacks the support library AARs (classes into target/classes, res/ for aapt) and makes R and
# the resource package that Robolectric reads. Argument: the build directory (target/).
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/aar-unpacked" "$target/generated-sources/r" "$target/res"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    name="$(basename "$aar" .aar)"
    dir="$target/aar-unpacked/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        if [ -f "$dir/classes.jar" ]; then
            (cd "$target/classes" && jar xf "$dir/classes.jar")
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
# Test-scoped AARs (Robolectric's androidx.test) go to the test class path only.
mkdir -p "$target/test-aar-classes"
for aar in "$target"/test-aars/*.aar; do
    [ -e "$aar" ] || continue
    name="$(basename "$aar" .aar)"
    [ -e "$target/aars/$name.aar" ] && continue
    dir="$target/aar-unpacked/test-$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        [ -f "$dir/classes.jar" ] && (cd "$target/test-aar-classes" && jar xf "$dir/classes.jar")
    fi
done
extra="$(IFS=:; echo "${packages[*]}")"
[ "${#res_args[@]}" -gt 0 ] || res_args=()
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
    -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/res/resources.ap_"
