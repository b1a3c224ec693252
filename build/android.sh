#!/usr/bin/env bash
# Android part of the Maven build (run by maven-antrun-plugin in generate-sources, from the project root):
# jetifies the four support-library archives, unpacks the AARs' classes onto the class path, links the
# app's and the AARs' resources with aapt2 into R and target/resources.ap_, and writes Robolectric's
# test_config.properties.  Argument: the jetifier class path.
set -euo pipefail
jetifier_cp="$1"
target="$PWD/target"
aars="$target/aars"
framework=/usr/share/android-framework-res/framework-res.apk

# 1. Jetify Glide 3.8.0, refresh-layout-kernel, uploadservice and android-iconify.
mkdir -p "$aars/jetified"
pairs=()
for f in "$aars"/jar/glide-*.jar "$aars"/main/refresh-layout-kernel-*.aar "$aars"/main/uploadservice-*.aar \
         "$aars"/main/android-iconify-2*.aar; do
  pairs+=("$f" "$aars/jetified/$(basename "$f")")
done
java -cp "$jetifier_cp" build/Jetify.java "${pairs[@]}" > /dev/null
for f in "$aars"/jetified/*.aar; do mv -f "$f" "$aars/main/"; done

# 2. Unpack each AAR; its classes (and libs/*.jar) go onto the main or the test class path. The main
# ones are kept apart in target/aar-classes too, for kotlinc (see the pom).
unpack() { # $1 aar folder, $2 classes folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then
        unzip -q -o "$jar" -d "$2" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF'
      fi
    done
  done
}
rm -rf "$target/aar-classes"
unpack "$aars/main" "$target/aar-classes"
unpack "$aars/test" "$target/test-classes"
unzip -q -o "$aars"/jetified/glide-*.jar -d "$target/aar-classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF'
mkdir -p "$target/classes"
cp -r "$target/aar-classes/." "$target/classes/"

# 3. aapt2 (Debian's aapt package): R for the app (in the code's package com.taldedor.player, not the
# manifest's org.example.reader) and every AAR package, and the resource package
# Robolectric loads. aapt2, unlike aapt v1, keeps the ids that values/public.xml pins for every type
# (aapt v1 insists that attr is the first type). AARs are overlays in class-path order; the app's last.
rm -rf "$target/flat"; mkdir -p "$target/flat"
overlays=()
packages=()
for aar in "$aars"/main/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$target/aar/$name"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$target/flat/$name.zip"
    overlays+=(-R "$target/flat/$name.zip")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt2 compile --dir src/main/res -o "$target/flat/app.zip"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p "$target/generated-sources/r"
aapt2 link -o "$target/resources.ap_" -I "$framework" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${overlays[@]}" -R "$target/flat/app.zip" "${assets[@]}" --java "$target/generated-sources/r" \
  --custom-package com.taldedor.player \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

# 4. Robolectric's test configuration.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.taldedor.player
EOF
