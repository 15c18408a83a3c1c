#!/usr/bin/env bash
# Android resources for the app: Debian's aapt compiles src/main/res with every AAR's res against
# framework-res.apk, writes R.java for the app and for every library package, and the resource
# package and config that Robolectric reads (com/android/tools/test_config.properties).
# Arguments: the app's src/main, the unpacked AARs (libs/target/aar), the build directory.
set -euo pipefail
main=$1; aars=$2; out=$3
framework=/usr/share/android-framework-res/framework-res.apk
# Nothing to do when no resource, asset or manifest changed since the last run.
if [ -f "$out/resources.ap_" ] && [ -z "$(find "$main/res" "$main/assets" "$main/AndroidManifest.xml" "$aars" -newer "$out/resources.ap_" -print -quit)" ]; then
  exit 0
fi
res=(); packages=()
[ -d "$main/res" ] && res+=(-S "$main/res")
for d in "$aars"/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && packages+=("$p")
done
rm -rf "$out/generated-sources/r" "$out/assets"
mkdir -p "$out/generated-sources/r" "$out/assets" "$out/test-classes/com/android/tools"
for d in "$aars"/*/assets "$main/assets"; do [ -d "$d" ] && cp -r "$d/." "$out/assets/"; done
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$out/generated-sources/r" \
  -M "$main/AndroidManifest.xml" "${res[@]}" -A "$out/assets" -I "$framework" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$out/resources.ap_" 2>&1 | grep -v 'nothing matches overlay\|^$' || true
[ -f "$out/resources.ap_" ] || { echo "aapt failed" >&2; exit 1; }
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_merged_assets=$out/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.valmelia.booking.lib
PROPS
