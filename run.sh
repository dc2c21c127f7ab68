#!/usr/bin/env bash
# Builds if needed, starts the stand-in server and the MIDlet in MicroEmulator's window (the S60
# touch phone stand-in); the server ends when the window closes. Arguments go on to MicroEmulator,
# e.g. ./run.sh -d device/blackberry.xml for the BlackBerry stand-in.
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
PORT_FILE=$(mktemp)
java -cp "$CP" standin.StandInServer > "$PORT_FILE" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null; rm -f "$PORT_FILE"' EXIT
while [ ! -s "$PORT_FILE" ]; do sleep 0.2; done
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$(head -1 "$PORT_FILE")" -cp "$CP" org.microemu.app.Main \
    --appclassloader system --impl org.microemu.cldc.file.FileSystem -d device/s60.xml \
    --propertiesjad src/main/resources/mellaRel.jad "$@" mellaRel.LauncherMidlet
