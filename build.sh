#!/usr/bin/env bash
# Builds the app and runs its tests: fetches and unpacks the AARs (once), makes the R classes and
# the resource package with Debian's aapt, then runs Maven with the arguments given (default: test).
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
T=target/aars
if [ ! -f $T/classes.jar ]; then
  mvn -q -f build/aars.xml dependency:copy-dependencies -Dmdep.prependGroupId=true -DoutputDirectory=../target/deps
  rm -rf $T && mkdir -p $T/classes $T/res
  for f in target/deps/*.jar; do (cd $T/classes && unzip -qo "../../../$f" -x 'META-INF/*' 2>/dev/null || true); done
  for f in target/deps/*.aar; do
    n=$(basename "$f" .aar); mkdir -p $T/x/$n
    unzip -qo "$f" -d $T/x/$n
    [ -f $T/x/$n/classes.jar ] && (cd $T/classes && unzip -qo ../x/$n/classes.jar -x 'META-INF/*' 2>/dev/null || true)
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/x/$n/AndroidManifest.xml | head -1)
    # androidx duplicates the support library's resources; only its classes are needed
    case "$pkg" in androidx.*) continue;; esac
    if [ -d $T/x/$n/res ] && [ -n "$(ls -A $T/x/$n/res)" ]; then
      cp -r $T/x/$n/res $T/res/$n && echo "$pkg" >> $T/packages
    fi
  done
  (cd $T/classes && jar cf ../classes.jar .)
fi
G=target/generated-sources/r
rm -rf $G && mkdir -p $G
extra=pl.talrirel.photoandcrop:pl.tallatia.api.mpm:pl.tallatia.cofinapp.module:$(sort -u $T/packages | paste -sd:)
# the app's own res first (it wins over the payment modules' res-* folders), then the AARs' res
args=(-S src/main/res); for d in src/main/res-* $T/res/*; do args+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $G -F target/resources.ap_ --extra-packages "$extra"
mvn "${@:-test}"
