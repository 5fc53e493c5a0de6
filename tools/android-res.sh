#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unzips the classes of every AAR that
# maven-dependency-plugin copied to target/aars, links src/main/res with the AARs' res through
# Debian's aapt into R.java and target/resources.ap_, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res_args=() pkgs=()
for aar in "$T"/aars/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  # androidx.test's monitor serves Robolectric, so its classes go to the test class path only
  case "$aar" in *androidx.test*) out="$T/test-classes";; *) out="$T/classes";; esac
  [[ -f "$d/classes.jar" ]] && unzip -qo "$d/classes.jar" -d "$out"
  for j in "$d"/libs/*.jar; do [[ -f "$j" ]] && unzip -qo "$j" -d "$out" -x 'META-INF/*'; done
  [[ -d "$d/res" ]] && res_args+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" --extra-packages "$extra" -I "$FW" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.cysaro.k_taleclassic
PROPS
