#!/bin/bash
# The start: builds the app and its stand-ins, then boots GameActivity under Robolectric (host.Start)
# with the SDK server stand-in; Unity's calls come from standard input (see README.md).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" host.Start
