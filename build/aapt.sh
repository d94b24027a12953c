#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes in target/classes where javac and Robolectric see them, and runs Debian's
# aapt to make the R classes (the app's, each library's and com.example.SabPaisaSDK's) and the
# resource package that Robolectric reads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-$PWD/target}
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() pkgs=()
for a in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    # androidx.core's resources clash with support-compat's, so of its own only the ids go in;
    # its R takes the rest from theirs.
    case "$d" in
      */androidx.*) mkdir -p "$t/aar/androidx-ids/values"
        { echo '<resources>'; grep -o '<item name="[^"]*" type="id"/>' "$d/res/values/values.xml" || true
          echo '</resources>'; } > "$t/aar/androidx-ids/values/ids-${d##*/}.xml" ;;
      *) res+=(-S "$d/res") ;;
    esac
  fi
done
[ -d "$t/aar/androidx-ids" ] && res+=(-S "$t/aar/androidx-ids")
rm -rf "$t/classes/META-INF"
pkgs+=(com.example.SabPaisaSDK)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.belvinor.school
PROPS
