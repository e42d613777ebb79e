#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars, puts their
# classes on the class paths, and runs Debian's aapt once to make every R class and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-res
main=$(ls $T/aars/main/*.aar)
if [ "$(cat $T/aars/unpacked 2>/dev/null)" != "$(ls $T/aars/*/*.aar)" ]; then
  rm -rf $T/aar-res/* $T/aars/x
  for aar in $T/aars/main/*.aar $T/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    dest=$T/classes
    case "$aar" in */test/*) [ -e "$T/aars/main/$name.aar" ] && continue; dest=$T/test-classes;; esac
    x=$T/aars/x/$name
    mkdir -p "$x" && unzip -q -o "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"; done
    if [ "$dest" = $T/classes ] && [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      cp -r "$x/res" "$T/aar-res/$name"
      sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1 > "$T/aar-res/$name.pkg"
    fi
  done
  # aapt 1 does not take three forms that newer libraries use.
  find $T/aar-res -name '*.xml' -path '*/values*' -exec perl -pi -e \
    's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g; s#<attr([^>]*?)\s+format="[^"]*"([^>]*name="android:)#<attr$1$2#g; s#(<attr[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"#$1#g' {} +
  find $T/aar-res -name '*.xml' -path '*/layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  ls $T/aars/*/*.aar > $T/aars/unpacked
fi
res=() pkgs=()
for d in $T/aar-res/*/; do res+=(-S "$d"); pkgs+=("$(cat "${d%/}.pkg")"); done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages "$extra" \
  -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=gov.norraren
PROPS
