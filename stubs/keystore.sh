#!/usr/bin/env bash
# Makes the stand-in server's self-signed certificate when it is missing: stubs/server.jks holds
# the key the server uses, stubs/trust.jks the certificate the app's JVM trusts
# (-Djavax.net.ssl.trustStore). Neither is committed. Maven runs this before the tests.
set -euo pipefail
cd "$(dirname "$0")"
password=standin
[ -f server.jks ] && [ -f trust.jks ] && exit 0
rm -f server.jks trust.jks stand-in.cer
san=$(grep -v '^#' hosts | tr -s ' \t' '\n' | grep -v '^127\.' | grep . | sed 's/^/dns:/' | paste -sd, -)
keytool -genkeypair -keystore server.jks -storetype JKS -storepass $password -keypass $password -alias stand-in \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in server" -ext "SAN=$san,ip:127.0.0.1" 2>/dev/null
keytool -exportcert -keystore server.jks -storepass $password -alias stand-in -file stand-in.cer 2>/dev/null
keytool -importcert -noprompt -keystore trust.jks -storetype JKS -storepass $password -alias stand-in -file stand-in.cer 2>/dev/null
rm -f stand-in.cer
