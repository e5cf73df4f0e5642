#!/usr/bin/env bash
# Builds and starts the stand-in server outside Maven, for a person trying the app. It listens on
# 127.0.0.1:443 (so it needs root or CAP_NET_BIND_SERVICE) until stopped with Ctrl-C. A JVM that
# runs the app reaches it with:
#   -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/trust.jks -Djavax.net.ssl.trustStorePassword=standin
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/keystore.sh
rm -rf target/stand-in
javac -encoding UTF-8 -d target/stand-in $(find stubs/server -name '*.java')
exec java -cp target/stand-in stub.StubServer
