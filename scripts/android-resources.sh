#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, resources for aapt), then runs aapt once
# for R (the app's and each library package's) and the resource apk that Robolectric reads, with
# src/main/assets and the fetched assets in target/assets.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/classes" "$target/aar-unpacked" "$target/generated-sources/r" "$target/assets"
resargs=()
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt v1 rejects <id name=.../> in values.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"( ?/>)#<item type="id" name="\1"/>#g' {} +
    fi
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
  done
  [ -d "$dir/res" ] && resargs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# The preview's prefixer: prefixfree 1.0.0's prefixfree.min.js from the npm registry, as the asset
# ResponsiveFragment reads (the pom unpacks jQuery beside it).
if [ ! -s "$target/assets/webkit_prefix.min.js" ]; then
  npm pack prefixfree@1.0.0 --pack-destination "$target" --loglevel=warn >/dev/null
  tar -xzOf "$target/prefixfree-1.0.0.tgz" package/prefixfree.min.js > "$target/assets/webkit_prefix.min.js"
fi
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
assets+=(-A "$target/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.raldanex.ovoweb
PROPS
