#!/bin/sh
# Makes the stand-ins' self-signed TLS certificate (relay.example, api.promo.example,
# licence.example) as <out>/keystore.p12 (alias "stubs") and the trust store the runs use,
# <out>/truststore.p12; both with password "changeit". Does nothing when both exist.
# Usage: make-certs.sh [out dir, default target/stubs beside this script's folder]
set -e
OUT="${1:-$(dirname "$0")/../target/stubs}"
KS="$OUT/keystore.p12"
TS="$OUT/truststore.p12"
if [ -f "$KS" ] && [ -f "$TS" ]; then
    exit 0
fi
mkdir -p "$OUT"
rm -f "$KS" "$TS" "$OUT/stubs.crt"
keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=relay.example" -ext "SAN=dns:relay.example,dns:api.promo.example,dns:licence.example" \
    -storetype PKCS12 -keystore "$KS" -storepass changeit -keypass changeit
keytool -exportcert -alias stubs -keystore "$KS" -storepass changeit -file "$OUT/stubs.crt"
keytool -importcert -noprompt -alias stubs -file "$OUT/stubs.crt" \
    -storetype PKCS12 -keystore "$TS" -storepass changeit
rm -f "$OUT/stubs.crt"
