#!/usr/bin/env bash
# Builds the game, starts the server stand-in on loopback and runs the desktop game against it.
# With no display, it runs under Xvfb (xvfb-run).  PORT=1337 by default.
# "./start.sh server" runs the server alone; a later ./start.sh then uses it, so it keeps the users.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime
CP="$PWD/target/classes:$(cat target/classpath.txt)"
PORT="${PORT:-1337}"
if [ "${1:-}" = server ]; then exec java -cp "$CP" parseserver.ParseServer "$PORT"; fi
if ! curl -s -o /dev/null "http://127.0.0.1:$PORT/"; then
  java -cp "$CP" parseserver.ParseServer "$PORT" &
  SERVER=$!
  trap 'kill $SERVER' EXIT
fi
cd android/assets
GAME=(java -Dparse.server="http://127.0.0.1:$PORT/1/" -cp "$CP" net.evmerix.taphero.desktop.DesktopLauncher)
if [ -z "${DISPLAY:-}" ]; then xvfb-run -a -s "-screen 0 1024x768x24" "${GAME[@]}"; else "${GAME[@]}"; fi
