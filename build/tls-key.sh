#!/usr/bin/env bash
# Makes the stand-in server's TLS key once per build directory (argument: target/): a self-signed
# certificate for the hosts StandInServer answers over HTTPS. The test JVM trusts it through
# -Djavax.net.ssl.trustStore (the pom's surefire argLine), and StandInServer serves with it.
set -euo pipefail
store="$1/standin-tls.p12"
[ -f "$store" ] || keytool -genkeypair -noprompt -keystore "$store" -storetype PKCS12 -storepass standin \
    -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=onlineapi.garleno.com -ext SAN=dns:onlineapi.garleno.com
