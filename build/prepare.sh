#!/usr/bin/env bash
# Puts the AARs' classes on the class path (Maven leaves them off), makes R and the resources apk
# with Debian's aapt, and readies the synthetic-views compiler plugin for kotlinc.
set -euo pipefail
target=target
mkdir -p "$target/classes" "$target/test-classes" "$target/aar-res" "$target/generated-sources/r"
res_args=() packages=com.velvitia.httpfinal
for aar in "$target"/aars/main/*.aar; do
  name=$(basename "$aar" .aar) dir="$target/aar-res/$name"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'; done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -s "$dir/R.txt" ] && [ "$package" != androidx.core ]; then packages="$packages:$package"; fi
done
for aar in "$target"/aars/test/*.aar; do
  [ -f "$target/aars/main/$(basename "$aar")" ] && continue
  dir=$(mktemp -d) && unzip -q -o "$aar" classes.jar -d "$dir" && unzip -q -o "$dir/classes.jar" -d "$target/test-classes" -x 'META-INF/*'
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res_args[@]}" \
  --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"
java build/PatchJar.java "$target/plugins/kotlin-android-extensions.jar" "$target/plugins/kotlin-android-extensions-patched.jar"
