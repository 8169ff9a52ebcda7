#!/usr/bin/env bash
# generate-sources: unpack target/aar/{main,test}/*.aar (classes into target/classes | test-classes), then aapt:
# app + library res against framework-res.apk (API 29) -> R.java for app and library packages + target/resources.ap_
set -euo pipefail
cd "${1:-.}"; T="$(realpath -m "${2:-target}")"; FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
unpack() { # scope classes-dir
  mkdir -p "$2"
  for aar in "$T/aar/$1"/*.aar; do
    [ -f "$aar" ] || continue
    d="${aar%.aar}"
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$aar")
      # aapt v1 lacks aapt2's <id name="x"/> shorthand
      [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec \
        sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$2" && jar xf "$j"); fi
    done
  done
}
unpack main "$T/classes"; unpack test "$T/test-classes"
res=(-S src/main/res); assets=(); pkgs=()
[ -d src/main/assets ] && assets+=(-A src/main/assets)
for d in "$T"/aar/main/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then assets+=(-A "$d/assets"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
# android:lStar (API 31; androidx.core >= 1.7) is not in framework-res 29: drop it, alias its R field below
grep -rl 'name="android:lStar"' "$T"/aar/main/*/res 2>/dev/null | xargs -r sed -i '/<attr name="android:lStar"\/>/d' || true
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r" "$T/merged-assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" "${res[@]}" "${assets[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
for r in $(grep -rl 'ColorStateListItem_lStar' "$T/generated-sources/r" || true); do
  grep -q ColorStateListItem_android_lStar "$r" || sed -i -E \
    's#^(\s*)public static final int ColorStateListItem_lStar = ([0-9]+);#&\n\1public static final int ColorStateListItem_android_lStar = \2;#' "$r"
done
echo "aapt: $(( ${#res[@]} / 2 )) res dirs; R classes for the app and ${#pkgs[@]} library packages"
