#!/usr/bin/env bash
# Android's part of the build, run by Maven before compiling (pom.xml, generate-sources):
# unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes in
# target/classes, links the app's and the libraries' resources with Debian's aapt into
# target/app.ap_, writes the libraries' R classes and tells Robolectric where the resources are.
# The first commit's src/main/java/com/welrato/app/R.java stays the app's R class.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${TARGET_DIR:-$PWD/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar"

# 1. AARs: classes into target/classes, res/ kept per library.
for aar in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  [ -d "$d" ] && [ "$d" -nt "$aar" ] && continue
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$aar")
  if [ -f "$d/classes.jar" ]; then
    mkdir "$d/classes" && (cd "$d/classes" && jar xf ../classes.jar)
    # SmartRefreshLayout's AARs (refresh-*) are built against the old android.support library:
    # rewrite them to AndroidX. Others, such as core, which ships android.support.v4 classes, stay.
    if [[ $(basename "$aar") == refresh-* ]]; then
      java -cp "$(ls "$T"/tools/*.jar | paste -sd:)" tools/Jetify.java "$d/classes.jar" "$d/classes-x.jar"
      rm -rf "$d/classes" && mkdir "$d/classes" && (cd "$d/classes" && jar xf ../classes-x.jar)
    fi
    cp -r "$d/classes/." "$T/classes/"
  fi
  for j in "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$T/classes" && jar xf "$j")
  done
  # Fixes for what aapt v1 does not accept in newer library resources.
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+") format="[^"]+"#\1#g' \
      -e 's#<attr format="[^"]+" (name="android:[^"]+")#<attr \1#g' {} +
    find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  fi
done
rm -rf "$T/classes/META-INF/MANIFEST.MF" "$T"/classes/META-INF/*.SF "$T"/classes/META-INF/*.RSA

# 2. aapt: the app's res first, then each library's, against the framework of API 29.
res=(-S src/main/res)
packages=()
for d in "$T"/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
gen=$T/r-raw
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$FRAMEWORK" \
  -F "$T/app.ap_" -J "$gen" --extra-packages "$(IFS=:; echo "${packages[*]}")" --non-constant-id

# 3. R classes: one shared copy of all ids (package androidres); each library's R extends it.
out=$T/generated-sources/r
rm -rf "$out" && mkdir -p "$out/androidres"
sed -e 's/^package com.welrato.app;/package androidres;/' -e 's/public static final class/public static class/' \
  "$gen/com/welrato/app/R.java" > "$out/androidres/R.java"
for p in "${packages[@]}"; do
  dir=$out/${p//.//}
  mkdir -p "$dir"
  {
    echo "package $p;"
    echo "public final class R {"
    grep -o 'public static final class [a-zA-Z_]*' "$gen/${p//.//}/R.java" | awk '{print "  public static class " $5 " extends androidres.R." $5 " {}"}'
    echo "}"
  } > "$dir/R.java"
done

# 4. Robolectric reads the linked resources and the manifest from here.
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.welrato.app
EOF
