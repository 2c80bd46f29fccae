#!/usr/bin/env bash
# Unpacks each library AAR (classes into target/classes, res/ for aapt) and runs aapt, which
# writes R for the app and for every library package, and the resource table Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
target=target
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-unpacked"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
# colorpicker 2.1.7 was built against the support library: point its classes at the androidx
# names (what Jetifier does), rewriting the class files' constant pools.
python3 - "$target/classes/com/jrummyapps" <<'PY'
import os, struct, sys
MAP = [(b"android/support/annotation/", b"androidx/annotation/"),
       (b"android/support/v7/app/AlertDialog", b"androidx/appcompat/app/AlertDialog"),
       (b"android/support/v4/graphics/ColorUtils", b"androidx/core/graphics/ColorUtils"),
       (b"android/support/v4/view/GravityCompat", b"androidx/core/view/GravityCompat"),
       (b"android/support/v4/view/ViewCompat", b"androidx/core/view/ViewCompat")]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
for root, _, files in os.walk(sys.argv[1]):
    for name in (f for f in files if f.endswith(".class")):
        path = os.path.join(root, name)
        data = open(path, "rb").read()
        out, pos, i = [data[:10]], 10, 1
        count = struct.unpack(">H", data[8:10])[0]
        while i < count:
            tag = data[pos]
            if tag == 1:
                n = struct.unpack(">H", data[pos + 1:pos + 3])[0]
                text = data[pos + 3:pos + 3 + n]
                for old, new in MAP:
                    text = text.replace(old, new)
                if b"android/support/" in text:
                    sys.exit("unmapped support class in %s: %s" % (path, text))
                out.append(bytes([1]) + struct.pack(">H", len(text)) + text)
                pos += 3 + n
            else:
                out.append(data[pos:pos + 1 + SIZES[tag]])
                pos += 1 + SIZES[tag]
            i += 2 if tag in (5, 6) else 1
        out.append(data[pos:])
        open(path, "wb").write(b"".join(out))
PY
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra"
