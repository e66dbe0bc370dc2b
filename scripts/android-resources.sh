#!/usr/bin/env bash
# Unpacks the Android libraries (AARs) that Maven resolved, puts their classes on the class path and
# runs Debian's aapt v1 to make R (the app's and each library's) and target/resources.ap_.
# Called by Maven in generate-sources: scripts/android-resources.sh <framework-res.apk>
set -euo pipefail
framework=$1
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
unpacked=$target/aar
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/aapt"

runtime=$(tr ':' '\n' < "$target/aars-runtime.txt" | grep . || true)
tests=$(tr ':' '\n' < "$target/aars-test.txt" | grep . || true)

res_args=()
packages=()
unpack() { # <aar> <classes folder>
  local aar=$1 into=$2 dir
  dir=$unpacked/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt v1 against API-29 framework-res: no android:lStar (API 31), no <id name="x"/> in values
      { grep -rl 'android:lStar' "$dir/res" || true; } | xargs -r sed -i 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/'
      { grep -rlE '<id name="[^"]*" */>' "$dir/res" || true; } | xargs -r sed -i -E 's/<id name="([^"]*)" *\/>/<item type="id" name="\1"\/>/g'
    fi
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    # an empty classes.jar (resource-only libraries) makes unzip exit 1
    [ -f "$jar" ] && [ "$(stat -c %s "$jar")" -gt 22 ] && unzip -qo "$jar" -d "$into"
  done
  if [ "$into" = "$target/classes" ] && [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
}
for aar in $runtime; do unpack "$aar" "$target/classes"; done
for aar in $tests; do
  grep -qxF "$aar" <<< "$runtime" || unpack "$aar" "$target/test-classes"
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -J "$target/generated-sources/aapt" -F "$target/resources.ap_" -S "$base/src/main/res" "${assets[@]}" \
  "${res_args[@]}" --extra-packages "$extra"
