#!/bin/sh
# Build step run by Maven (exec-maven-plugin): puts the classes of the AARs that
# copy-dependencies left in target/ onto the class paths, compiles the Android
# resources with Debian's aapt into R.java and target/resources.ap_, and makes the
# self-signed certificate of the replacement API server (stubs/server).
set -e
cd "$(dirname "$0")/.."
T=target
# unzip a jar into a class folder, without its META-INF
classes() { unzip -q -o "$1" -d "$2" && rm -rf "$2/META-INF"; }
case "$1" in
resources)
    rm -rf $T/aar $T/generated-sources/r && mkdir -p $T/aar $T/generated-sources/r $T/classes
    RES="" PKGS=""
    for a in $(ls $T/aars/*.aar | sort -r); do
        d=$T/aar/$(basename "$a" .aar)
        unzip -q -o "$a" -d "$d"
        [ ! -f "$d/classes.jar" ] || classes "$d/classes.jar" $T/classes
        for j in "$d"/libs/*.jar; do [ ! -f "$j" ] || classes "$j" $T/classes; done
        if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
            case "$a" in *appcompat*) RES="-S $d/res $RES" ;; *) RES="$RES -S $d/res" ;; esac
            p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
            PKGS="$PKGS${PKGS:+:}$p"
        fi
    done
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
        -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $RES \
        -A src/main/assets -J $T/generated-sources/r --extra-packages "$PKGS" -F $T/resources.ap_
    # the hand-written Manifest.java stays; aapt's copies go
    find $T/generated-sources/r -name Manifest.java -delete
    ;;
test)
    mkdir -p $T/test-classes $T/stub-tls
    for a in $T/test-aars/*.aar; do
        unzip -q -o -p "$a" classes.jar > $T/test-aar.jar && classes $T/test-aar.jar $T/test-classes
    done
    rm -f $T/test-aar.jar
    if [ ! -f $T/stub-tls/trust.p12 ]; then
        SAN=$(awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/server/hosts)
        keytool -genkeypair -keystore $T/stub-tls/server.p12 -storetype PKCS12 -storepass changeit \
            -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext "san=$SAN" 2>/dev/null
        keytool -exportcert -keystore $T/stub-tls/server.p12 -storepass changeit -alias server -file $T/stub-tls/server.cer
        keytool -importcert -noprompt -keystore $T/stub-tls/trust.p12 -storetype PKCS12 -storepass changeit \
            -alias server -file $T/stub-tls/server.cer
    fi
    ;;
esac
