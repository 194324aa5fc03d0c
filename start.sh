#!/usr/bin/env bash
# Starts the camera stand-in (stubs/camera) on 127.0.0.1 and the app in Robolectric from its launcher.
# Usage: bash start.sh [steps-file]    (without a file, steps are read from standard input)
# The stand-in's console: echo poweroff >> target/camera.console   (see README)
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
if ! (exec 3<>/dev/tcp/127.0.0.1/18080) 2>/dev/null; then
    : > target/camera.console
    tail -f target/camera.console | java -cp target/test-classes camera.CameraStandIn stubs/camera/files > target/camera.log 2>&1 &
    camera=$!
    trap 'kill $camera $(jobs -p) 2>/dev/null' EXIT
    for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/18080) 2>/dev/null && break; sleep 0.2; done
fi
rm -rf target/screens
java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -Dcamera.url=http://127.0.0.1:18080/ -Dupdate.url=http://127.0.0.1:18080/ \
    -Dsteps="${1:-}" -cp "target/test-classes:target/classes:$(cat target/cp.txt)" com.solbetro.roprocam.host.AppHost
