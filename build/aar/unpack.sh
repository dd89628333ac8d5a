#!/usr/bin/env bash
# AAR step of the build (build/aar/pom.xml runs it after copying the AARs to target/aar-files/ and
# target/test-aar-files/). Each AAR is unpacked to target/aars/NAME/ (or target/test-aars/NAME/);
# the contents of its classes.jar and libs/*.jar go to target/classes (or target/test-classes),
# their old support-library references pointed at AndroidX (jetify.py).
# The unpacked resources are mended so that Debian's aapt links them (GUIDE.md): in layouts a
# forward reference "@id/x" becomes "@+id/x"; in values an <attr name="android:..."> (inside a
# declare-styleable) loses its format, and <id name="x"/> (unknown to this aapt) becomes
# <item type="id" name="x"/>.
# Usage: bash build/aar/unpack.sh MODULE_TARGET_DIR
set -euo pipefail
target=$(cd "$1" && pwd)
here=$(cd "$(dirname "$0")" && pwd)

unpack() { # files-dir unpack-dir classes-dir
  local files=$target/$1 into=$target/$2 classes=$target/$3
  mkdir -p "$into" "$classes"
  for aar in "$files"/*.aar; do
    [ -e "$aar" ] || continue
    local dir=$into/$(basename "$aar" .aar)
    [ "$dir/.done" -nt "$aar" ] && continue
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    mkdir -p "$dir/classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && (cd "$dir/classes" && jar xf "$jar")
    done
    { grep -rlZ --include='*.class' 'android/support/' "$dir/classes" || true; } |
      xargs -0 -r python3 "$here/jetify.py"
    cp -r "$dir/classes/." "$classes/"
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's/(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"/\1/g' \
        -e 's/(<attr[^>]*) format="[^"]*"([^>]*name="android:)/\1\2/g' \
        -e 's/<id name=/<item type="id" name=/g' {} +
    fi
    touch "$dir/.done"
  done
  rm -f "$classes/module-info.class" "$classes/META-INF/MANIFEST.MF"
}

unpack aar-files aars classes
unpack test-aar-files test-aars test-classes
