#!/bin/sh
# Run by the build (pom.xml). Maven puts no AAR on a class path, and the AARs' POMs name their AAR
# dependencies as jars, at stale versions: so the whole closure, android-libraries.txt
# ("group:artifact:version [aar] [test|plugin]"), is fetched flat through a generated POM. Their
# classes go where kotlinc and surefire look, and one resource table is compiled from the app
# manifest and every AAR's res/, so that every library's R agrees.
set -e
mkdir -p target && cd target
awk 'BEGIN { print "<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>libraries</artifactId><version>1</version><packaging>pom</packaging><dependencies>" }
  { split($1, c, ":"); printf "<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>%s</type><scope>%s</scope><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n",
    c[1], c[2], c[3], $2 == "aar" ? "aar" : "jar", $NF == "test" ? "test" : $NF == "plugin" ? "provided" : "compile" }
  END { print "</dependencies></project>" }' ../android-libraries.txt > libraries.xml
mvn -q -B -f libraries.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies \
  -DoutputDirectory=lib -Dmdep.useSubDirectoryPerScope=true
for scope in compile test; do
  out=classes; [ $scope = test ] && out=test-classes
  mkdir -p $out
  for file in lib/$scope/*; do
    case $file in
      *.aar)
        aar=aar/$(basename $file .aar)
        rm -rf $aar; mkdir -p $aar; unzip -qo $file -d $aar
        for jar in $aar/classes.jar $aar/libs/*.jar; do
          if [ -f $jar ]; then unzip -qo $jar -d $out -x META-INF/MANIFEST.MF; fi
        done ;;
      *) unzip -qo $file -d $out -x META-INF/MANIFEST.MF ;;
    esac
  done
done
# aapt v1 does not take <id name="x"/>, nor android:lStar (API 31; framework-res here is older).
sed -i -e 's|<id name="\([^"]*\)" */>|<item name="\1" type="id"/>|g' -e '/android:lStar/d' aar/*/res/values/values.xml
res=""; packages=com.evberia.amarotv
for aar in aar/*; do
  if [ -d $aar/res ]; then res="$res -S $aar/res"; fi
  packages="$packages:$(grep -o 'package="[^"]*"' $aar/AndroidManifest.xml | head -1 | cut -d'"' -f2)"
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk $res \
  -J generated-sources/r -F resources.ap_ --extra-packages $packages
