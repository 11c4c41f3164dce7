#!/bin/sh
# Starts the backend replacement alone (stubs/java/com/torleren/eksp/backend) and prints its proxy ports.
cd "$(dirname "$0")/.." || exit 1
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=compile || exit 1
exec java -cp "target/classes:$(cat target/cp.txt)" com.torleren.eksp.backend.Backend "$@"
