#!/usr/bin/env bash
# Compiles the Kotlin sources with Kotlin 1.7.22 and the kotlin-android-extensions plugin
# (kotlinx.android.synthetic). $1 = main | test, $2 = the java binary of Maven's JVM.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
JAVA=${2:-java}
# test-parameter-injector carries Kotlin metadata 1.7 cannot read
filter() { tr ':' '\n' | grep -v 'test-parameter-injector' | paste -sd: -; }
if [ "$1" = main ]; then
    OUT=$T/classes
    CP="$(filter < $T/compile.classpath):$T/aar-classes:$T/stub-classes"
    SRC=(src/main/java)
    # nothing to do when neither the sources nor the resources changed since the last run
    if [ -f $T/main.done ] && [ -z "$(find src/main/java $T/prep.done build -newer $T/main.done | head -1)" ]; then
        exit 0
    fi
else
    OUT=$T/test-classes
    CP="$(filter < $T/test.classpath):$T/classes:$T/aar-classes:$T/stub-classes:$T/aar-test-classes"
    SRC=(src/test/kotlin stubs/server)
fi
mkdir -p $OUT
PLUGIN=org.jetbrains.kotlin.android
"$JAVA" -Xmx2g -cp "$T/tools/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
    -no-stdlib -no-reflect -jvm-target 1.8 -language-version 1.7 -api-version 1.7 \
    -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:warn -nowarn \
    -Xplugin=$T/kotlin-plugins/kotlin-android-extensions-1.7.22.jar \
    -P plugin:$PLUGIN:package=com.example.xiezang \
    -P "plugin:$PLUGIN:variant=main;$PWD/src/main/res" \
    -P plugin:$PLUGIN:experimental=false \
    -cp "$CP" -d $OUT "${SRC[@]}"
[ "$1" = main ] && touch $T/main.done || true
