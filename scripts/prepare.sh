#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources): puts the AARs' classes on the class paths,
# unpacks ViewPagerIndicator's apklib (its res and the two classes the app uses) and makes R and
# target/android/resources.ap_ with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target R=target/generated-sources/r
res=() pkgs=()
for dir in aar aar-test; do
  out=$T/classes; [ $dir = aar-test ] && out=$T/test-classes
  mkdir -p "$out"
  for f in $T/$dir/*.aar; do
    [ -e "$f" ] || continue
    d=${f%.aar}; rm -rf "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$out"; done
    rm -f "$out/META-INF/MANIFEST.MF"
    if [ $dir = aar ] && [ -d "$d/res" ]; then
      res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
  done
done
vpi=$T/aar/library; rm -rf "$vpi"; unzip -qo $T/aar/library.apklib -d "$vpi"
res+=(-S "$vpi/res"); pkgs+=(com.viewpagerindicator)
rm -rf "$R"; mkdir -p "$R/com/viewpagerindicator" $T/android
cp "$vpi"/src/com/viewpagerindicator/{PageIndicator,CirclePageIndicator}.java "$R/com/viewpagerindicator/"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$R" -F $T/android/resources.ap_
