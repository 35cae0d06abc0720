#!/bin/sh
# Starts the backend stand-in (server.py, a stand-in for the app's backend service.example) in the
# background on 127.0.0.1:443 (env BACKEND_HOST, BACKEND_PORT), with the terms page over plain HTTP on port 80 of
# the same host (env BACKEND_HTTP_PORT), after making in run/ (env BACKEND_RUN) once a self-signed
# certificate for service.example, a PKCS12 trust store of it (password changeit) and a hosts file.
# Prints the server's PID, also written to run/server.pid. "start.sh stop" stops it.
# Point a JVM at it with:
#   -Djdk.net.hosts.file=<root>/stubs/backend/run/hosts
#   -Djavax.net.ssl.trustStore=<root>/stubs/backend/run/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
set -e
DIR=$(cd "$(dirname "$0")" && pwd)
RUN="${BACKEND_RUN:-$DIR/run}"
HOST="${BACKEND_HOST:-127.0.0.1}"
PORT="${BACKEND_PORT:-443}"
PIDFILE="$RUN/server.pid"
mkdir -p "$RUN"

running() { [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; }

if [ "$1" = "stop" ]; then
    if running; then kill "$(cat "$PIDFILE")"; fi
    rm -f "$PIDFILE"
    exit 0
fi

if [ ! -f "$RUN/server.pem" ] || [ ! -f "$RUN/server.key" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=service.example" \
        -addext "subjectAltName=DNS:service.example" \
        -keyout "$RUN/server.key" -out "$RUN/server.pem" 2>/dev/null
    rm -f "$RUN/truststore.p12"
fi
if [ ! -f "$RUN/truststore.p12" ]; then
    keytool -importcert -noprompt -alias service.example -file "$RUN/server.pem" \
        -keystore "$RUN/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
echo "$HOST service.example" > "$RUN/hosts"

if running; then
    cat "$PIDFILE"
    exit 0
fi
BACKEND_RUN="$RUN" BACKEND_HOST="$HOST" BACKEND_PORT="$PORT" nohup python3 "$DIR/server.py" > "$RUN/server.log" 2>&1 &
echo $! > "$PIDFILE"
i=0
# Ready when this server (not some other listener) answers over TLS with its certificate.
until python3 -c "import http.client as h, ssl, sys; x = ssl.create_default_context(cafile=sys.argv[2]); \
x.check_hostname = False; c = h.HTTPSConnection(sys.argv[3], int(sys.argv[1]), context=x, timeout=2); \
c.request('GET', '/'); sys.exit(b'stand-in' not in c.getresponse().read())" "$PORT" "$RUN/server.pem" "$HOST" 2>/dev/null; do
    i=$((i + 1))
    if [ $i -ge 50 ] || ! running; then
        echo "backend stand-in did not start; see $RUN/server.log" >&2
        sh "$0" stop
        exit 1
    fi
    sleep 0.2
done
cat "$PIDFILE"
