#!/usr/bin/env bash
# Starts the app with Robolectric as its host (host/.../AppHost) and writes a PNG of its screen.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update
    apt-get install -y aapt android-framework-res
fi
mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Dhost.screen="${1:-$PWD/target/screen.png}"
