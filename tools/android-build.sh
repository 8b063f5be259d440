#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied into
# target/aar, links the app's resources with aapt into target/resources.ap_ and R.java, and tells
# Robolectric where they are.
set -eu
cd "$(dirname "$0")/.."
base=$PWD
t=$base/target
rm -rf "$t/aar/res" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"

unpack() { # unpack AAR DIR: the AAR's classes.jar and libs/*.jar into DIR
  local tmp; tmp=$(mktemp -d)
  unzip -q -o "$1" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d "$2" || [ $? = 11 ] # 11: an empty jar
  done
  rm -rf "$tmp"
}

packages=() resdirs=()
for aar in "$t"/aar/main/*.aar; do
  unpack "$aar" "$t/classes"
  name=$(basename "$aar" .aar) dir=$t/aar/res/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" 'AndroidManifest.xml' 'R.txt' 'res/*' -d "$dir" 2>/dev/null || true
  if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
done
for aar in "$t"/aar/test/*.aar; do
  [ -f "$t/aar/main/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=ihc.ihc_app
EOF
