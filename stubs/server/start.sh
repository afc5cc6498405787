#!/bin/bash
# Starts the stand-in back end (BackEnd.java, its own JVM process) on ports 80 and 443 and waits
# until it answers. Makes its certificate (keytool) for the https hosts and the trust store that the
# test JVM is given. Each start begins from the seed data in stubs/server/data.
set -e
cd "$(dirname "$0")/../.."
W=target/stub-server
mkdir -p $W
if [ -f $W/pid ]; then
  kill "$(cat $W/pid)" 2>/dev/null || true
  for i in $(seq 1 50); do kill -0 "$(cat $W/pid)" 2>/dev/null || break; sleep 0.1; done
fi
rm -rf $W/users.txt $W/files $W/server.log
if [ ! -f $W/trust.p12 ]; then
  rm -f $W/server.p12 $W/server.crt
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=survey.example" \
    -ext "SAN=dns:survey.example,dns:survey-api.example,dns:api.survey.example,dns:app.example,dns:mobile.example" \
    -keystore $W/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias backend -keystore $W/server.p12 -storepass changeit -file $W/server.crt >/dev/null 2>&1
  keytool -importcert -noprompt -alias backend -file $W/server.crt -keystore $W/trust.p12 -storetype PKCS12 \
    -storepass changeit >/dev/null 2>&1
fi
nohup java stubs/server/BackEnd.java $W $W/server.p12 > $W/server.log 2>&1 &
echo $! > $W/pid
for i in $(seq 1 120); do
  grep -q "back end ready" $W/server.log 2>/dev/null && exit 0
  kill -0 "$(cat $W/pid)" 2>/dev/null || break
  sleep 0.5
done
cat $W/server.log
echo "the stand-in back end did not start" >&2
exit 1
