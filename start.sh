#!/usr/bin/env bash
# Starts the app here: the stand-in content server (stubs/server) with a copy of its sample data on
# a free local port, then the launcher that plays the Android host. Commands come on standard input.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2
rm -rf target/server-data && cp -r stubs/server/data target/server-data
port=$(python3 -c 'import socket; s = socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
java stubs/server/ContentServer.java "$port" target/server-data > target/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
until grep -q listening target/server.log 2>/dev/null; do sleep 0.2; done
java -Drobolectric.usePreinstrumentedJars=false -Dcom.qualatra.player.services.url="http://localhost:$port/" \
    -Dcom.qualatra.player.updates.url="http://localhost:$port/" \
    -cp "target/classes:target/test-classes:$(cat target/classpath.txt)" com.qualatra.android.player.music2.Launcher
