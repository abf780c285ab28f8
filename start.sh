#!/bin/bash
# Starts the app in Robolectric against the video server of stubs/ and prints the home screen.
set -e
cd "$(dirname "$0")"
bash setup.sh
mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
