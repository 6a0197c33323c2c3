#!/usr/bin/env bash
# Unpacks the support AARs' classes onto javac's class path, compiles src/main/res with Debian's aapt
# into R (app and library packages) and the resource apk, and writes Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd); t="$base/target"
fw=/usr/share/android-framework-res/framework-res.apk
res_args=(-S "$base/src/main/res"); pkgs=()
for scope in main test; do
  dest="$t/classes"; [ "$scope" = test ] && dest="$t/aar-test-classes"; mkdir -p "$dest"
  for aar in "$t/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue; d="${aar%.aar}"; rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi; done
    if [ "$scope" = main ] && [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ]; then
      res_args+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
gen="$t/generated-sources/r"; rm -rf "$gen"; mkdir -p "$gen"
pkgs+=(com.duanqu.qupai.res)  # the recorder SDK reads its resources through its own R
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
  "${res_args[@]}" ${assets[@]+"${assets[@]}"} -J "$gen" ${extra:+--extra-packages "$extra"} -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$base/src/main/AndroidManifest.xml" "$t/resources.ap_" com.alvevo.international \
  > "$t/test-classes/com/android/tools/test_config.properties"
