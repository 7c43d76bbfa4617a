#!/usr/bin/env bash
# Unpacks the support-library AARs and generates R (gov.bbg.rfa and the libraries' packages) with
# Debian's aapt, then tells Robolectric where the manifest and the resource package are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=() pkgs=()
for aar in $T/aar/*.aar; do
	name=$(basename "$aar" .aar)
	dir=$T/aar/$name
	[ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
	case "$name" in monitor|espresso-*) out=$T/test-classes ;; *) out=$T/classes ;; esac
	[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
	[ -d "$dir/res" ] && res+=(-S "$dir/res")
	pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
	[ -n "$pkg" ] && [ -d "$dir/res" ] && pkgs+=("$pkg")
done
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
	-J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=gov.bbg.rfa
EOT
