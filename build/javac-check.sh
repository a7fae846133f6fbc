#!/bin/bash
# Developer aid: compile the given .java files against the app's class path into a scratch folder
# (regenerating R from src/main/res first), to check a part while the rest of the tree is incomplete.
cd "$(dirname "$0")/.." || exit 1
exec 9>target/.check.lock
flock 9
[ -s target/cp.txt ] || mvn -q -B dependency:build-classpath -DincludeScope=compile -Dmdep.outputFile=target/cp.txt >/dev/null
python3 build/prepare.py || exit 1
flock -u 9
out=$(mktemp -d)
javac -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 2000 -d "$out" \
  -cp "$(cat target/cp.txt):target/classes" \
  -sourcepath src/main/java:stubs:target/generated-sources/r -implicit:none "$@"
rc=$?
rm -rf "$out"
exit $rc
