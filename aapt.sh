#!/usr/bin/env bash
# Run by Maven in target/: unpacks the AARs that the pom copied to aar/, puts their classes on the
# class path (classes/) and links their resources with the app's through Debian's aapt. The app's
# own R.java stays in src/main/java; only the libraries' R classes are compiled from gen/.
set -e
shopt -s nullglob
rm -rf aar-x gen
mkdir -p aar-x gen classes
S=() P=
for a in aar/*.aar; do
    d=aar-x/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        unzip -qo "$j" -d classes
    done
    if [ -d "$d/res" ]; then
        # aapt1 knows ids only as items, and API 29's framework has no lStar.
        find "$d/res" -path '*/values*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g; /android:lStar/d' {} +
        S+=(-S "$d/res")
    fi
    P+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -F app.ap_ -J gen \
    -S ../src/main/res "${S[@]}" --extra-packages "com.calsazo.app$P"
find gen -name R.java ! -path '*/com/calsazo/*' -print0 | xargs -0 javac -nowarn -d classes
