#!/usr/bin/env bash
# Licence-server stand-in, for trying the demos on this machine: no licence server can be had here.
# Makes a throwaway CA, a server certificate for localhost and 127.0.0.1 and a client certificate,
# writes ca.crt, license.cert and license.key (PEM, the key as PKCS#8) into DIR, then starts
# LicenceServer.java on 127.0.0.1. It refuses every request and signs nothing.
# Usage: stubs/licence-server.sh DIR [PORT]   (PORT defaults to 60907)
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
dir=${1:?usage: licence-server.sh DIR [PORT]}
port=${2:-60907}
mkdir -p "$dir"
cd "$dir"
openssl req -x509 -newkey rsa:2048 -nodes -days 1 -subj /CN=stand-in-ca -keyout ca.key -out ca.crt 2>/dev/null
openssl req -newkey rsa:2048 -nodes -subj /CN=localhost -keyout server.key -out server.csr 2>/dev/null
printf 'subjectAltName=DNS:localhost,IP:127.0.0.1\n' > server.ext
openssl x509 -req -days 1 -in server.csr -CA ca.crt -CAkey ca.key -CAcreateserial -extfile server.ext -out server.crt 2>/dev/null
openssl req -newkey rsa:2048 -nodes -subj /CN=licence-client -keyout license.key -out license.csr 2>/dev/null
openssl x509 -req -days 1 -in license.csr -CA ca.crt -CAkey ca.key -CAcreateserial -out license.cert 2>/dev/null
openssl pkcs12 -export -in server.crt -inkey server.key -passout pass:stand-in -out server.p12
exec java "$here/LicenceServer.java" "$dir" "$port"
