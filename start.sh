#!/usr/bin/env bash
# Starts the app under Robolectric and replays a calls file: ./start.sh calls.txt (see README.md)
set -e
calls=$(realpath "$1")
cd "$(dirname "$0")"
mvn -B -q test -Dtest=HostRunner -Dsurefire.failIfNoSpecifiedTests=false -Dcalls="$calls" -DtrimStackTrace=true
