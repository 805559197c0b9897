#!/usr/bin/env bash
# Called by Maven (generate-sources) after dependency:copy-dependencies put the AARs in target/aar/{main,test}.
#  - unpacks each AAR; its classes.jar (and libs/*.jar) go into target/classes (main) or target/test-classes (test)
#  - aapt compiles src/main/res + every AAR's res/ against Android 10's framework-res.apk:
#    R.java for the app and each library package -> target/generated-sources/r, resources -> target/app.ap_
set -euo pipefail
shopt -s nullglob
base=$1; target=$2
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f "$framework" ] \
  || { echo "android.sh: needs: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }

unpack() {  # $1 = aar dir, $2 = classes dir
  mkdir -p "$1" "$2"
  # drop what an earlier run unpacked: only the AARs that Maven copied this time count
  find "$1" -mindepth 1 -maxdepth 1 -type d -exec rm -rf {} +
  for aar in "$1"/*.aar; do
    d=${aar%.aar}; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    rm "$aar"   # so that the next run's copy-dependencies copies the current set afresh
    # aapt (v1) rejects <id name="x"/> in values files; it reads the older <item type="id" name="x"/>
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      # nor a format on a framework attr in a styleable (constraintlayout), nor a forward @id/ in a layout (pictureselector)
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find "$d/res" -path '*/layout*/*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

res_args=(-S "$base/src/main/res"); pkgs=()
for d in "$target"/aar/main/*/; do
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  # a library whose R.txt is not empty reads its own R class at run time
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done
asset_args=(); if [ -d "$base/src/main/assets" ]; then asset_args=(-A "$base/src/main/assets"); fi
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${res_args[@]}" "${asset_args[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$target/generated-sources/r" -F "$target/app.ap_"
echo "android.sh: aapt linked $(( ${#res_args[@]} / 2 )) res dirs, R.java for com.weltaren + ${#pkgs[@]} library packages -> $target/app.ap_"
