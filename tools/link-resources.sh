#!/usr/bin/env bash
# Maven runs this in generate-sources. It unpacks the AARs that the dependency plugin copied to
# target/aar, puts their classes on the compile and test class paths (target/classes), mends the
# few resource forms that Debian's aapt (v1) cannot read, and links the app's resources with the
# libraries' into target/resources.ap_, the package Robolectric loads. aapt's R classes for the
# libraries go to target/generated-sources/r; the app's own R class is src/main/java's R.java,
# whose ids res/values/public.xml fixes.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools" "$t/lib-ids/values"

resdirs=()
packages=()
for aar in "$t"/aar/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes"
    done
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
    [ -d "$d/res" ] && resdirs+=("$d/res")
done

# aapt v1 knows neither <macro> nor <id> tags, takes no format on android: attributes, no
# fractions in <dimen>, and no android:lStar (API 31); see ../shared/BUILD.md.
for r in "${resdirs[@]}"; do
    grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$r" >> "$t/aar-x/macros.txt" || true
done
find "${resdirs[@]}" -name '*.xml' -print0 | xargs -0 perl -0pi -e '
    BEGIN { open(my $m, "<", "'"$t"'/aar-x/macros.txt"); local $/; my $all = <$m>; $macro{$1} = $2 while $all =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g }
    s/<macro name="[^"]+">[^<]*<\/macro>//g;
    s/\@macro\/([\w.]+)/$macro{$1}/g;
    s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/<attr (name="android:[^"]+") format="[^"]*"/<attr $1/g;
    s/<attr format="[^"]*" (name="android:[^"]+")/<attr $1/g;
    s/<dimen (name="[^"]+")>([^<]*%)<\/dimen>/<item type="dimen" $1>$2<\/item>/g;
    s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
    s/\s+android:lStar="[^"]*"//g;
'
# Library layouts name ids with @id before the @+id that declares them: declare each one first.
{
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_.]+' "${resdirs[@]}" | sed 's/@+id\///' | sort -u \
        | sed 's/.*/    <item type="id" name="&"\/>/'
    echo '</resources>'
} > "$t/lib-ids/values/ids.xml"

res_args=(-S "$base/src/main/res" -S "$t/lib-ids")
for r in "${resdirs[@]}"; do res_args+=(-S "$r"); done

aapt package -f -m --auto-add-overlay --max-res-version 30 \
    --min-sdk-version 24 --target-sdk-version 34 \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
rm -f "$t/generated-sources/r/com/example/tradezasystem/R.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.example.tradezasystem
EOF
