#!/usr/bin/env bash
# Called by Maven (generate-sources): puts the Android libraries' classes on the class path, makes R
# for the app and each library that reads its own, the resource package Robolectric reads, and
# Robolectric's test_config.properties.
set -eu
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
unpack() { # library file, folder its classes go to
  case $1 in
    *.jar) unzip -qo "$1" -d "$2" ;;
    *.aar) local d=$T/aar/$(basename "$1" .aar)
      unzip -qo "$1" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
      if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
      local pkg; pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
      if unzip -p "$d/classes.jar" | grep -aq "${pkg//.//}/R\\$"; then pkgs+=":$pkg"; fi ;;
  esac
}
res=() pkgs=""
for f in $T/libs/*; do unpack "$f" $T/classes; done
for f in $T/testlibs/*; do unpack "$f" $T/test-classes; done
rm -rf $T/classes/META-INF $T/test-classes/META-INF
# Debian's aapt does not know aapt2's <id name="x"/>
find $T/aar -path '*/res/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "${pkgs#:}" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=scot.gabber.android.gabber
PROPS
