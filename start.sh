#!/usr/bin/env bash
# Builds the mod and starts it in the stand-in game (under Xvfb when there is no display).
# Options go to the launcher: --join, --packets FILE, --game-dir DIR, --lang CODE, --mods LIST.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q package -DskipTests -Dedition="${EDITION:-full}" dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
classpath="001_net/target/classes:$(cat 001_net/target/classpath.txt)"
if [ -z "${DISPLAY:-}" ]; then
    export DISPLAY=:99
    pgrep -x Xvfb >/dev/null || { Xvfb :99 -screen 0 1280x720x24 >/dev/null 2>&1 & sleep 1; }
fi
exec java -cp "$classpath" standin.Launcher "$@"
