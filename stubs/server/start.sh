#!/usr/bin/env bash
# Starts the stand-in server (StubServer.java) unless it already answers, after making, once per machine, its
# self-signed certificate for the app's host names, the trust store the app's JVM is given, and the hosts file
# that points those names at this machine. The Maven build runs this before the tests.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
tls="$HOME/.cache/piercing-stub-server"
names="api.example files.example downloads.example policy.example"
mkdir -p "$tls"
if [ ! -f "$tls/trust.p12" ]; then
  rm -f "$tls/server.p12" "$tls/server.crt"
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.example" \
    -ext "SAN=$(echo $names | sed 's/\([^ ]*\)/dns:\1/g; s/ /,/g')" \
    -keystore "$tls/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias server -keystore "$tls/server.p12" -storepass changeit -file "$tls/server.crt"
  keytool -importcert -noprompt -alias server -file "$tls/server.crt" \
    -keystore "$tls/trust.p12" -storetype PKCS12 -storepass changeit
fi
echo "127.0.0.1 $names" > "$tls/hosts"
answers() { (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; }
if answers; then
  # Already answering from this data (or the same data in another checkout): nothing to do. Otherwise replace it.
  running=$(cat "$tls/server.dir" 2>/dev/null || true)
  [ -n "$running" ] && diff -rq "$running" "$here/data" > /dev/null 2>&1 && exit 0
  kill "$(cat "$tls/server.pid" 2>/dev/null)" 2>/dev/null || true
  for _ in $(seq 1 20); do answers || break; sleep 0.5; done
fi
nohup java "$here/StubServer.java" "$here/data" "$tls/server.p12" changeit > "$tls/server.log" 2>&1 &
echo $! > "$tls/server.pid"
echo "$here/data" > "$tls/server.dir"
for _ in $(seq 1 60); do answers && exit 0; sleep 0.5; done
echo "stub server did not start; see $tls/server.log" >&2
exit 1
