#!/bin/bash
# Run by Maven before compiling: unpacks the AARs that it copied to target/aars, puts their classes
# into target/classes and their res/ into one aapt run, which writes R.java and the resource APK
# that Robolectric reads, named in test_config.properties.
set -e
cd "$(dirname "$0")"
t=$PWD/target
res=()
pkgs=com.norvador.buenasnoches22
for aar in "$t"/aars/*.aar; do
	d=$t/aar/$(basename "$aar" .aar)
	rm -rf "$d"
	mkdir -p "$d"
	unzip -qo "$aar" -d "$d"
	[ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
	if [ -d "$d/res" ]; then
		res+=(-S "$d/res")
		pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
	fi
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	--extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk \
	-J "$t/generated-sources/r" -F "$t/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.norvador.buenasnoches22\n' \
	"$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
