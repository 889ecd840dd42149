#!/bin/bash
# Run by Maven (arg: java.home) on the AARs in target/aars: classes, R and resources, JNI library.
set -euo pipefail
T=target
rm -rf $T/aar $T/gen
mkdir -p $T/classes $T/test-classes $T/gen/material $T/native $T/aar
pkgs=androidx.appcompat res=""
for f in $T/aars/*/*.aar; do
  d=$T/aar/$(basename $f .aar); unzip -qqo $f -d $d
  out=$T/classes; case $f in */test/*) out=$T/test-classes;; esac
  [ ! -f $d/classes.jar ] || unzip -qqo $d/classes.jar -d $out
  # material's res needs appcompat's and stays out (its R comes below)
  case $f in */test/*|*/material-1*) continue;; esac
  pkgs=$pkgs:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -d'"' -f2)
  [ ! -d $d/res ] || res="$res -S $d/res"
done
# aapt 10 reads neither <id/> tags nor android:lStar
find $T/aar -path '*/values*/*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"\/>/d' {} +
aapt package -f -m --auto-add-overlay --extra-packages $pkgs -M src/main/AndroidManifest.xml -S stubs/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F $T/resources.ap_
# material's R from its R.txt: names only, no resources behind them
awk 'BEGIN{print "package com.google.android.material; public final class R {"} $2!=t{if(t)print "}";t=$2;print "public static final class "t" {"}
  {v=$0;sub(/^[^ ]+ [^ ]+ [^ ]+ /,"",v);print "public static "$1" "$3"="v";"} END{print "}}"}' $T/aar/material-1*/R.txt > $T/gen/material/R.java
javac -nowarn -d $T/classes $(find $T/gen -name '*.java')
gcc -shared -fPIC -O2 -I"$1/include" -I"$1/include/linux" src/main/c/native-ecmul.c -lsecp256k1 -o $T/native/libnative-ecmul.so
