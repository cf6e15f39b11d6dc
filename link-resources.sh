#!/usr/bin/env bash
# Run by Maven: unpacks the AARs (classes into target/classes) and links all resources and assets with aapt.
set -euo pipefail
cap=node_modules/@capacitor/android/capacitor/src/main
res=()
for aar in target/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  [[ -f $d/classes.jar ]] && unzip -qo "$d/classes.jar" -d target/classes
  [[ -d $d/res ]] || continue
  res+=(-S "$d/res")
  find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +  # aapt's form of an id
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res -S $cap/res "${res[@]}" -A src/main/assets -A $cap/assets -F target/app.ap_ -J target/generated-sources/r \
  --custom-package com.getcapacitor.android --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.coordinatorlayout:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate
