#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (their classes go to the class output, as Maven puts no AAR on
# a class path), then makes R (app package, com.zenvivo.hwq, com.hexin.personal.common and each
# AAR's package that has resources) and the resource APK that Robolectric reads.
# Called by the build: aapt.sh TARGET_DIR FRAMEWORK_RES_APK CLASSES_DIR
set -euo pipefail
cd "$(dirname "$0")"
target=$1 framework=$2 classes=$3
res=(-S src/main/res) packages=com.zenvivo.hwq:com.hexin.personal.common
mkdir -p "$classes" "$target/generated-sources/r"
for file in "$target"/aars/*.aar; do
  aar="$target/aar/$(basename "$file" .aar)"
  rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
  [ -f "$aar/classes.jar" ] && (cd "$classes" && jar xf "$aar/classes.jar")
  [ -n "$(ls -A "$aar/res" 2>/dev/null)" ] && res+=(-S "$aar/res")
  if [ -s "$aar/R.txt" ]; then
    packages+=":$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" -M src/main/AndroidManifest.xml \
  "${res[@]}" -A src/main/assets -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"
