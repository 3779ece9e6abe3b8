#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aars, target/test-aars) onto the class paths, and runs
# Debian's aapt over the app's and the libraries' resources: R.java for every package, and the
# resource apk that Robolectric reads.
set -euo pipefail
base="$1"; t="$base/target"
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/aar-x"
packages=""; resdirs=()
unpack() { # aar dir, classes dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); x="$t/aar-x/$name"
    if [ ! -d "$x" ]; then
      mkdir -p "$x"; (cd "$x" && jar xf "$aar")
      for j in "$x"/classes.jar "$x"/libs/*.jar; do
        [ -e "$j" ] && (cd "$2" && jar xf "$j")
      done
      rm -rf "$2/META-INF"
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
    if [ -d "$x/res" ] || [ -s "$x/R.txt" ]; then
      case ":$packages:" in *":$pkg:"*) ;; *) packages="${packages:+$packages:}$pkg";; esac
      [ -d "$x/res" ] && case " ${resdirs[*]-} " in *" $x/res "*) ;; *) resdirs+=(-S "$x/res");; esac
    fi
  done
}
unpack "$t/aars" "$t/classes"
unpack "$t/test-aars" "$t/test-classes"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${resdirs[@]}" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$packages"
