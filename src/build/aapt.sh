#!/bin/bash
# Android resources for a Maven build, run by exec-maven-plugin in generate-sources.
# Before it, dependency:build-classpath listed the AAR dependencies in Maven's order:
#   target/aars-main.txt   AARs of scope compile/runtime
#   target/aars-test.txt   all AARs, test scope included (androidx.test:monitor, ...)
# This script
#   - unpacks each AAR into target/aar/<name>/ and its classes into target/classes
#     (test-only AARs: target/test-classes), where javac and surefire find them;
#   - compiles src/main/res and every AAR's res/ with aapt (v1) against the
#     API 29 framework into target/resources.ap_, and R.java for the app;
#   - writes an R for every library package (they extend the app's R classes);
#   - tells Robolectric where the manifest and the compiled resources are.
# Needs Debian's aapt, android-framework-res and unzip.
set -euo pipefail

base=$1
target=$2
manifest=$base/src/main/AndroidManifest.xml
aapt=${AAPT:-aapt}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
app_package=$(package_of "$manifest")

aars=$target/aar
gen=$target/generated-sources/r
ids=$target/aapt-ids
rm -rf "$aars" "$gen" "$ids"
mkdir -p "$aars" "$gen" "$ids/values" "$target/classes" "$target/test-classes/com/android/tools"

res_dirs=(-S "$base/src/main/res")   # first -S wins: the app overrides its libraries
packages=()
main=":$(cat "$target/aars-main.txt"):"
IFS=: read -ra all <<< "$(cat "$target/aars-test.txt")"
for aar in "${all[@]}"; do
  dir=$aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  if [[ $main != *":$aar:"* ]]; then
    unzip -qo "$dir/classes.jar" -d "$target/test-classes"
    continue
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=("$(package_of "$dir/AndroidManifest.xml")")
done
packages+=(com.ixvinor.widgets)   # the com.ixvinor code reads its resources through com.ixvinor.widgets.R

# aapt v1 does not read some things that AARs built with aapt2 contain:
#   <id name="x"/>                                   -> <item type="id" name="x"/>
#   <attr format="..." name="android:x"/> in a styleable -> <attr name="android:x"/>
find "$aars" -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
# ... nor a reference to an @+id declared further down the same file: declare all ids.
{
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$base/src/main/res" "$aars"/*/res 2>/dev/null | sort -u |
    sed 's#@+id/\(.*\)#  <item type="id" name="\1"/>#'
  echo '</resources>'
} > "$ids/values/ids.xml"
res_dirs+=(-S "$ids")

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

"$aapt" package -f -m --auto-add-overlay --no-crunch \
  -M "$manifest" -I "$framework" "${res_dirs[@]}" "${assets[@]}" \
  -J "$gen" -F "$target/resources.ap_"

# Library code reads its own R (androidx.appcompat.R.attr.x, ...). Rather than
# `--extra-packages a:b:c` (30 copies of a 38,000-line R.java, ~11 s more javac),
# give each library package an R whose classes extend the app's: the JVM finds a
# static field in a superclass. The app's R classes lose their `final` for that.
app_r=$gen/${app_package//.//}/R.java
sed -i 's/public static final class/public static class/' "$app_r"
kinds=$(sed -n 's/^    public static class \([a-z]*\) {/\1/p' "$app_r")
for pkg in "${packages[@]}"; do
  mkdir -p "$gen/${pkg//.//}"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for k in $kinds; do echo "  public static class $k extends $app_package.R.$k {}"; done
    echo "}"
  } > "$gen/${pkg//.//}/R.java"
done

# Robolectric's build-system API: binary resources from the aapt output.
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=$app_package
EOF
