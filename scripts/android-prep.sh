#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied (target/aar-files, test-only ones in target/test-aar-files)
# on the class path, makes R.java and the resources package with Debian's aapt, and writes the
# test_config.properties that Robolectric reads in binary-resources mode.
set -euo pipefail
T=$1
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=(); PKGS=()
unpack() { # $1 = aar file, $2 = class dir
  local d="$T/aar/$(basename "$1" .aar)" j
  unzip -qqo "$1" classes.jar 'res/*' 'libs/*.jar' AndroidManifest.xml -d "$d" 2>/dev/null || [ $? -eq 11 ]
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -x 'META-INF/*' -d "$2"; done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    RES+=(-S "$d/res"); PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
for f in "$T"/aar-files/*.aar; do unpack "$f" "$T/classes"; done
for f in "$T"/test-aar-files/*.aar; do unpack "$f" "$T/test-classes"; done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res "${RES[@]}" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -I /usr/share/android-framework-res/framework-res.apk
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_custom_package=inc.behindmask.lovesms
PROPS
