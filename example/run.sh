#!/usr/bin/env bash
# Runs the README example: builds the SDK, starts the gateway stand-in on 127.0.0.1:18080,
# runs example/Example.java against it, then stops the stand-in.
# Usage: bash example/run.sh <file to upload> <download folder>
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
FLAGS="--add-exports java.base/sun.net.www.protocol.http=ALL-UNNAMED --add-exports java.base/sun.net.www.protocol.https=ALL-UNNAMED"
java -cp "$CP" openplatform.GatewayStub stubs/openplatform/gateway.properties &
STUB=$!
trap 'kill $STUB' EXIT
sleep 2
java $FLAGS -cp "$CP" example/Example.java "$1" "$2"
