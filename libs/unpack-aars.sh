#!/usr/bin/env bash
# Unpacks every AAR that Maven copied to $1/aar-files: classes.jar and libs/*.jar go into this module's
# classes (so its jar puts them on the app's class path); res/, assets/ and AndroidManifest.xml stay in
# $1/aar/<group.artifact>/ for aapt (see app/android-res.sh).
set -euo pipefail
target=$1
rm -rf "$target/aar"; mkdir -p "$target/aar" "$target/classes"
for f in "$target"/aar-files/*.aar; do
  d="$target/aar/$(basename "$f" .aar)"
  mkdir -p "$d"
  unzip -q -o "$f" -d "$d" 'classes.jar' 'libs/*.jar' 'res/*' 'assets/*' AndroidManifest.xml 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]   # 11: a jar with nothing but META-INF
  done
done
