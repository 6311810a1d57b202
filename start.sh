#!/usr/bin/env bash
# Builds the game, starts the server stand-in on loopback and runs the desktop game against it.
# With no display, it runs under Xvfb (xvfb-run).  PORT=1337 by default.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime
CP="$PWD/target/classes:$(cat target/classpath.txt)"
PORT="${PORT:-1337}"
java -cp "$CP" parseserver.ParseServer "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
cd android/assets
GAME=(java -Dparse.server="http://127.0.0.1:$PORT/1/" -cp "$CP" net.evmerix.taphero.desktop.DesktopLauncher)
if [ -z "${DISPLAY:-}" ]; then xvfb-run -a -s "-screen 0 1024x768x24" "${GAME[@]}"; else "${GAME[@]}"; fi
