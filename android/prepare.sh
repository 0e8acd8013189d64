#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): Maven puts no AAR on a class path and has
# no Android resource step, so this script
#  1. copies src/main/java to target/java, and the library
#     stand-ins under stubs/java (Java in each library's own package);
#  2. unpacks each AAR dependency (target/aars.txt, written by dependency:build-classpath): its classes.jar
#     and libs/*.jar into target/classes (so they are on the compile and test class paths), its res/ beside;
#  3. runs Debian's aapt over the app's and the AARs' resources, writing R.java for the app and for each
#     AAR's package into target/java, and the resource apk target/resources.apk that Robolectric loads;
#  4. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target="$root/target"
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/java"
mkdir -p "$target/java" "$target/classes" "$target/aar" "$target/test-classes/com/android/tools"
cp -rp "$root/src/main/java/." "$target/java/"
[ -d "$root/stubs/java" ] && cp -rp "$root/stubs/java/." "$target/java/"

resources=(-S "$root/src/main/res")
packages=()
IFS=: read -r -a aars < "$target/aars.txt" || true
for aar in "${aars[@]}"; do
  [ -f "$aar" ] || continue
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # Android 10's aapt knows no <id> tag in values files: write those as <item type="id">
    # and takes no format on the platform's attributes nor an @id/ that no file creates: write @+id/
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    for jar in "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && resources+=(-S "$dir/res")
  package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$package" ] && packages+=("$package")
done

assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${resources[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/java" --extra-packages "$extra" -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$target/resources.apk
android_custom_package=com.jalralor.showcase
PROPS
