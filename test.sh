#!/usr/bin/env bash
# Builds the app and runs every test. Installs Debian's aapt and framework-res first where missing.
# The plugs' test network (stubs/testnet.sh) is up while the tests run and removed at the end.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update
    apt-get install -y aapt android-framework-res
fi
stubs/testnet.sh up
trap 'stubs/testnet.sh down' EXIT
mvn -B test
