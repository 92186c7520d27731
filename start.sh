#!/usr/bin/env bash
# Starts the stand-ins of stubs/, then the app with Robolectric as its host (host/.../AppHost),
# which writes a PNG of its screen.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update
    apt-get install -y aapt android-framework-res
fi
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
    -Dstandin.keystore=target/standin/server.p12 standin.CloudStandIn &
standins=$!
trap 'kill $standins' EXIT
mvn -B -q surefire:test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Dhost.screen="${1:-$PWD/target/screen.png}"
