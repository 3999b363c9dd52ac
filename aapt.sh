#!/usr/bin/env bash
# Unpacks the library aars, makes R for the app and the libraries with Debian's aapt, and packs the
# resources apk that Robolectric reads. Called by the pom: aapt.sh TARGET_DIR GEN_DIR EXTRA_PACKAGES
set -euo pipefail
target=$1 gen=$2 packages=$3
root=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/unpacked" "$target/classes" "$target/test-classes" "$target/tmp" "$gen"
res=()
unpack() { # folder of aars, folder their classes go to
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      unzip -qq -o "$aar" -d "$dir"
      [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$2" -x 'META-INF/*'
      # aapt v1 does not know the <id name=".."/> shorthand
      find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    fi
    if [ "$2" = "$target/classes" ] && [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  done
}
unpack "$target/aar" "$target/classes"
unpack "$target/test-aar" "$target/test-classes"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$root/src/main/res" "${res[@]}" \
  --extra-packages "$packages" -J "$gen" -F "$target/resources.ap_"
