#!/usr/bin/env bash
# Compiles src/main/res (with ActionBarSherlock's res) through Debian's aapt into
# target/resources.ap_, giving every resource the id that the committed R classes hold
# (a public.xml generated from them), and writes com.actionbarsherlock.R for its classes.
set -euo pipefail
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk
T=target
ABS_RES=$T/aar/abs/res
mkdir -p src/main/assets
rm -rf $T/aapt && mkdir -p $T/aapt/public/values $T/aapt/java $T/generated-sources/aapt/com/actionbarsherlock
COMMON=(-M src/main/AndroidManifest.xml -S src/main/res -S "$ABS_RES" --auto-add-overlay -A src/main/assets -I "$FW")
aapt package -f "${COMMON[@]}" -F $T/aapt/pass1.ap_
aapt dump resources $T/aapt/pass1.ap_ > $T/aapt/pass1.txt
python3 build/public_xml.py $T/aapt/pass1.txt src/main/java/com/jalnotra/mobile/recetas/R.java > $T/aapt/public/values/public.xml
aapt package -f -M src/main/AndroidManifest.xml -S $T/aapt/public -S src/main/res -S "$ABS_RES" --auto-add-overlay \
  -A src/main/assets -I "$FW" -m -J $T/aapt/java --extra-packages com.actionbarsherlock -F $T/resources.ap_
cp $T/aapt/java/com/actionbarsherlock/R.java $T/generated-sources/aapt/com/actionbarsherlock/R.java
