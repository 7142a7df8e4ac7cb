#!/usr/bin/env bash
# Unpacks the AAR libraries, links the app's resources (and the miuix stand-in's) with theirs;
# writes the R classes and target/resources.ap_, and tells Robolectric where they are.
set -euo pipefail
t=$PWD/target; res=(); pk=(com.miui.euicc.profileassistant miuix.appcompat miuix.flexible)
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a 'classes.jar' 'res/*' 'AndroidManifest.xml' -d $d 2>/dev/null || true
  [[ -f $d/classes.jar ]] && unzip -qo $d/classes.jar -x 'META-INF/*' -d $t/classes
  [[ -d $d/res ]] || continue
  [[ -f $d/res/values/values.xml ]] && sed -i -E 's#<id name="([^"]+)"/>#<item type="id" name="\1"/>#g; s#<attr format="[a-z|]+" name="(android:[A-Za-z]+)"/>#<attr name="\1"/>#g' $d/res/values/values.xml
  res+=(-S $d/res); pk+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S stubs/app/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pk[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.miui.euicc
P
