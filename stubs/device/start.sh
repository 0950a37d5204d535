#!/bin/bash
# The start: builds the app and runs it on the device stand-in (stubs/device/device/Device.java),
# which reads one command a line from standard input and prints the top screen after each.
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" device.Device
