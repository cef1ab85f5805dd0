#!/usr/bin/env bash
# Installs the stand-in server's packages from its lock file, starts it on 127.0.0.1:3000 (the
# app's server address), runs the Maven build and tests, and stops the server.
set -euo pipefail
cd "$(dirname "$0")"
npm ci --silent --no-audit --no-fund
PORT=3000 node server.js > server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 50); do grep -q listening server.log 2>/dev/null && break; sleep 0.2; done
cd ../..
mvn -B --no-transfer-progress test "$@"
