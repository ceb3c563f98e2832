#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aars, puts their classes
# into target/classes, makes R with Debian's aapt from src/main/res and the AARs' res, and writes
# the test_config.properties through which Robolectric reads the resource apk and the manifest.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/test-libs $T/generated-sources/r $T/test-classes/com/android/tools
extra=com.android
res=(-S src/main/res)
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar)
  unzip -q -o "$f" -d $T/aar/$n
  # test-only AARs (Robolectric's androidx.test) go on surefire's classpath, not into the app
  if [[ $n == monitor-* || $n == espresso-* ]]; then cp $T/aar/$n/classes.jar $T/test-libs/${n%%-[0-9]*}.jar; continue; fi
  [ -f $T/aar/$n/classes.jar ] && unzip -q -o $T/aar/$n/classes.jar -d $T/classes -x 'META-INF/*'
  if [ -d $T/aar/$n/res ] && [ -n "$(ls -A $T/aar/$n/res)" ]; then
    res+=(-S $T/aar/$n/res)
    extra+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$n/AndroidManifest.xml | head -1)
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml "${res[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/resources.ap_" \
  "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
