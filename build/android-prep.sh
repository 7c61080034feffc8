#!/usr/bin/env bash
# Unpacks the AARs (jetifying the ones built against the old support library), runs Debian's aapt
# over the app's and the libraries' resources to make R and target/resources.ap_, compiles R and
# the stand-ins in stubs/lib, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
JAVAC=${JAVAC:-javac}
# nothing to do when no input changed since the last run
if [ -f $T/prep.done ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml src/main/assets stubs/lib build pom.xml -newer $T/prep.done | head -1)" ]; then
    exit 0
fi
rm -rf $T/aar $T/aar-classes $T/aar-test-classes $T/stub-classes $T/generated-sources/r
mkdir -p $T/aar $T/aar-classes $T/aar-test-classes $T/stub-classes $T/generated-sources/r $T/jetified

jetify() { # $1 = aar; prints the aar to use
    case "$(basename "$1")" in
        refresh-*|materialloadingprogressbar-*)
            local out=$T/jetified/$(basename "$1")
            [ -f "$out" ] || java -cp "$T/jetifier/*" build/Jetify.java "$1" "$out" >&2
            echo "$out" ;;
        *) echo "$1" ;;
    esac
}

unpack() { # $1 = aar, $2 = classes dir
    local name dir
    name=$(basename "$1" .aar)
    dir=$T/aar/$name
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*' > /dev/null
    done
    echo "$dir"
}

RES_ARGS=()
PACKAGES=(com.lzy.imagepicker)
IFS=: read -ra AARS <<< "$(cat $T/aar.classpath)"
for aar in "${AARS[@]}"; do
    [ -n "$aar" ] || continue
    dir=$(unpack "$(jetify "$aar")" $T/aar-classes)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
IFS=: read -ra TEST_AARS <<< "$(cat $T/test-aar.classpath)"
for aar in "${TEST_AARS[@]}"; do
    [[ -n "$aar" && ":$(cat $T/aar.classpath):" != *":$aar:"* ]] || continue
    unpack "$aar" $T/aar-test-classes > /dev/null
done

# aapt v1 fix-ups for library resources
find $T/aar -path '*/res/values*/*.xml' -print0 | xargs -0 -r perl -pi -e '
    s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
    s/<attr format="[^"]*"\s+(name="android:[^"]*")/<attr $1/g'
find $T/aar -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'

ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
    --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" \
    -J $T/generated-sources/r -F $T/resources.ap_

CP="$(cat $T/compile.classpath):$T/aar-classes"
find $T/generated-sources/r -name R.java > $T/r-sources.txt
$JAVAC -nowarn --release 8 -encoding UTF-8 -d $T/aar-classes @$T/r-sources.txt
find stubs/lib -name '*.java' > $T/stub-sources.txt
[ -s $T/stub-sources.txt ] && $JAVAC -nowarn --release 8 -encoding UTF-8 -cp "$CP" -d $T/stub-classes @$T/stub-sources.txt

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example.xiezang
PROPS
touch $T/prep.done
