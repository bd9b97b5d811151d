#!/usr/bin/env bash
# Paso de recursos del build (lo llama Maven): abre las AAR copiadas en target/aars, compila los
# recursos con aapt en target/resources.ap_ (lo que lee Robolectric) y deja el R de cada librería
# en target/generated-sources/aapt. El R de la app es el de src/main/java: aquí sólo se comprueba.
set -euo pipefail
cd "$(dirname "$0")"
t=target gen=target/generated-sources/aapt
rm -rf $t/aar-res $gen && mkdir -p $t/aar-res $gen $t/classes
res=() paquetes=()
for aar in $t/aars/*.aar; do
  d=$t/aar-res/$(basename "$aar" .aar)
  unzip -qo "$aar" classes.jar 'res/*' AndroidManifest.xml R.txt -d "$d" >/dev/null 2>&1 || true
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $t/classes
  if [ -d "$d/res" ]; then
    # Este aapt no acepta <id name="x"/> ni conoce android:lStar.
    find "$d/res" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' \
      -e '/android:lStar/d' {} +
    res+=(-S "$d/res")
  fi
  [ ! -s "$d/R.txt" ] || paquetes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
# foregroundServiceType="specialUse" es de Android 14: este aapt (Android 10) no lo conoce.
sed 's/ *android:foregroundServiceType="[^"]*"//' src/main/AndroidManifest.xml > $t/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $t/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${paquetes[*]}")" -J $gen -F $t/resources.ap_

ids() { awk '/ class [a-z]+ *\{/ { c = $0; sub(/.* class /, "", c); sub(/ .*/, "", c) }
  / int [A-Za-z_0-9]+ *= *0x/ { gsub(/[=;]/, " "); for (i = 1; i < NF; i++) if ($i == "int") print c, $(i+1), $(i+2) }' "$1" | sort; }
mal=$(comm -23 <(ids src/main/java/com/fenvedex/gestion/R.java) <(ids $gen/com/fenvedex/gestion/R.java))
[ -z "$mal" ] || { echo "R.java y los recursos no coinciden: $mal" >&2; exit 1; }
rm $gen/com/fenvedex/gestion/R.java
# androidx.core lee ColorStateListItem_android_lStar: el mismo índice que ColorStateListItem_lStar.
find $gen -name R.java -exec sed -i \
  's/^\( *\)public static final int ColorStateListItem_lStar *= *\(.*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' {} +
