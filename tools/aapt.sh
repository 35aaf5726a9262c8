#!/bin/bash
# Unpacks the AARs in target/aar-files, puts their classes in target/classes, compiles src/main/res
# with every AAR's res into target/resources.ap_, and writes R.java for the app and each library package.
set -euo pipefail
base=$1 target=$2
aar=$target/aar gen=$target/generated-sources/r classes=$target/classes
rm -rf "$aar" "$gen" && mkdir -p "$aar" "$gen" "$classes"
res=(-S "$base/src/main/res") pkgs=()
for f in "$target"/aar-files/*.aar; do
  dir=$aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  # a non-empty R.txt means the library's classes read its own R class
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done
rm -rf "$classes/META-INF"  # drop the AARs' manifests and service files
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" ${extra:+--extra-packages "$extra"} \
  -J "$gen" -F "$target/resources.ap_"
