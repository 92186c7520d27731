#!/usr/bin/env bash
# Starts the stand-ins of stubs/ (the plugs in their test network), then the app with Robolectric
# as its host (host/.../AppHost), which writes a PNG of its screen.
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
stubs/testnet.sh up
trap 'kill $standins; stubs/testnet.sh down' EXIT
# three plugs (a plain one, one with a meter, one with RF remotes) on the test network; they end with
# their stdin, the coprocess pipe, or with the network
coproc PLUGS { ip netns exec kplug java -cp target/test-classes standin.PlugStandIn \
    ACCF23000011 ACCF23000021::21 ACCF23000031::31 2>>target/plugs.log; }
mvn -B -q surefire:test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Dhost.screen="${1:-$PWD/target/screen.png}"
