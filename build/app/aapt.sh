#!/usr/bin/env bash
# Resource step of the build (build/app/pom.xml runs it): Debian's aapt links the app's resources
# (src/main/res, first) with the unpacked, mended library resources (build/aar/target/aars/*/res)
# against Debian's framework-res.apk, and writes
#   target/generated-sources/r/   R.java for com.nornetia and for each library package that has
#                                 resources, except the four whose R.java is in src/main/java
#   target/resources.ap_          the resource package that Robolectric reads, with the merged
#                                 assets (target/assets: the libraries' (threetenabp's time-zone
#                                 data), then the app's src/main/assets over them)
# Usage: bash build/app/aapt.sh PROJECT_ROOT
set -euo pipefail
root=$(cd "$1" && pwd)
aars=$root/build/aar/target/aars
out=$root/target
framework=/usr/share/android-framework-res/framework-res.apk
# library packages whose R.java the first commit holds: they stay as they are
keep=" androidx.gridlayout androidx.lifecycle.runtime androidx.recyclerview com.android.billingclient "

args=(package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$framework"
      -J "$out/generated-sources/r" -F "$out/resources.ap_")
[ -d "$root/src/main/res" ] && args+=(-S "$root/src/main/res")
rm -rf "$out/assets" && mkdir -p "$out/assets"
for dir in "$aars"/*/assets "$root/src/main/assets"; do
  [ -d "$dir" ] && cp -r "$dir/." "$out/assets/"
done
args+=(-A "$out/assets")
packages=()
for lib in "$aars"/*/; do
  [ -d "$lib/res" ] && args+=(-S "$lib/res")
  [ -s "$lib/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)
  [[ $keep == *" $pkg "* ]] || packages+=("$pkg")
done
[ ${#packages[@]} -gt 0 ] && args+=(--extra-packages "$(IFS=:; echo "${packages[*]}")")

rm -rf "$out/generated-sources/r"
mkdir -p "$out/generated-sources/r"
aapt "${args[@]}"
