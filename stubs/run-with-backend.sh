#!/usr/bin/env bash
# Runs a command against the local backend that stands in for the app's servers: starts
# PostgreSQL, Parse Server (stubs/backend/server.js, then seeded by stubs/backend/seed.js) and the
# web stand-in for the CDN, Wikipedia and MapBox hosts (stubs/backend/web.js), runs "$@", and stops
# what it started, by PID, whatever the outcome. Exits with the command's status.
# Every run starts from a fresh, freshly seeded database in $VELVOVIA_BACKEND_DIR; logs go to its
# logs/ folder, each mail Parse Server sends to $VELVOVIA_MAIL_FILE.
#   bash stubs/run-with-backend.sh mvn -B test
set -uo pipefail

ROOT=$(cd "$(dirname "$0")/.." && pwd)
BACKEND=$ROOT/stubs/backend
PG_BIN=${PG_BIN:-$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -1)}
PG_PORT=55432
PARSE_PORT=1337
WEB_PORT=80
export VELVOVIA_BACKEND_DIR=/tmp/velvovia-backend
export VELVOVIA_MAIL_FILE=$VELVOVIA_BACKEND_DIR/mails.log
export PARSE_MASTER_KEY=velvovia-local-master-key
export PARSE_DATABASE_URI=postgres://postgres@127.0.0.1:$PG_PORT/velvovia
export PARSE_SERVER_URL=http://localhost:$PARSE_PORT/parse
export PARSE_PORT WEB_PORT
LOGS=$VELVOVIA_BACKEND_DIR/logs
PGDATA=$VELVOVIA_BACKEND_DIR/pg/data

fail() {
	echo "run-with-backend: $*" >&2
	exit 1
}

for port in $PG_PORT $PARSE_PORT $WEB_PORT; do
	if (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; then
		fail "port $port is in use (another backend running?)"
	fi
done

if [ ! -d "$BACKEND/node_modules" ]; then
	(cd "$BACKEND" && npm ci --no-audit --no-fund >/tmp/velvovia-npm-ci.log 2>&1) \
		|| fail "npm ci failed, see /tmp/velvovia-npm-ci.log"
fi

rm -rf "$VELVOVIA_BACKEND_DIR"
mkdir -p "$LOGS" "$VELVOVIA_BACKEND_DIR/pg"
: >"$VELVOVIA_MAIL_FILE"

# PostgreSQL refuses to run as root.
AS_PG=()
if [ "$(id -u)" = 0 ]; then
	chown postgres:postgres "$VELVOVIA_BACKEND_DIR/pg"
	AS_PG=(runuser -u postgres --)
fi

PG_STARTED=
PARSE_PID=
WEB_PID=
CMD_PID=
stop_all() {
	[ -n "$CMD_PID" ] && kill "$CMD_PID" 2>/dev/null && wait "$CMD_PID" 2>/dev/null
	[ -n "$WEB_PID" ] && kill "$WEB_PID" 2>/dev/null && wait "$WEB_PID" 2>/dev/null
	[ -n "$PARSE_PID" ] && kill "$PARSE_PID" 2>/dev/null && wait "$PARSE_PID" 2>/dev/null
	if [ -n "$PG_STARTED" ]; then
		local pg_pid
		pg_pid=$(head -1 "$PGDATA/postmaster.pid" 2>/dev/null)
		"${AS_PG[@]}" "$PG_BIN/pg_ctl" -D "$PGDATA" -m fast -w stop >>"$LOGS/postgres.log" 2>&1 \
			|| { [ -n "$pg_pid" ] && kill "$pg_pid" 2>/dev/null; }
	fi
}
trap stop_all EXIT
trap 'exit 130' INT
trap 'exit 143' TERM

"${AS_PG[@]}" "$PG_BIN/initdb" -D "$PGDATA" -U postgres --auth=trust -E UTF8 --no-locale \
	>"$LOGS/initdb.log" 2>&1 || fail "initdb failed, see $LOGS/initdb.log"
"${AS_PG[@]}" "$PG_BIN/pg_ctl" -D "$PGDATA" -l "$VELVOVIA_BACKEND_DIR/pg/postgres.log" -w \
	-o "-p $PG_PORT -k $VELVOVIA_BACKEND_DIR/pg -c listen_addresses=127.0.0.1" start \
	>"$LOGS/postgres.log" 2>&1 || fail "PostgreSQL did not start, see $VELVOVIA_BACKEND_DIR/pg/postgres.log"
PG_STARTED=1
"$PG_BIN/createdb" -h 127.0.0.1 -p $PG_PORT -U postgres velvovia >>"$LOGS/postgres.log" 2>&1 \
	|| fail "createdb failed, see $LOGS/postgres.log"

node "$BACKEND/server.js" >"$LOGS/parse-server.log" 2>&1 &
PARSE_PID=$!
for _ in $(seq 1 120); do
	curl -sf "$PARSE_SERVER_URL/health" >/dev/null 2>&1 && break
	kill -0 "$PARSE_PID" 2>/dev/null || fail "Parse Server stopped, see $LOGS/parse-server.log"
	sleep 0.5
done
curl -sf "$PARSE_SERVER_URL/health" >/dev/null 2>&1 || fail "Parse Server not healthy, see $LOGS/parse-server.log"
node "$BACKEND/seed.js" >"$LOGS/seed.log" 2>&1 || fail "seeding failed, see $LOGS/seed.log"

node "$BACKEND/web.js" >"$LOGS/web.log" 2>&1 &
WEB_PID=$!
for _ in $(seq 1 40); do
	grep -q listening "$LOGS/web.log" 2>/dev/null && break
	kill -0 "$WEB_PID" 2>/dev/null || fail "web stand-in stopped, see $LOGS/web.log"
	sleep 0.25
done
grep -q listening "$LOGS/web.log" || fail "web stand-in did not start, see $LOGS/web.log"

echo "run-with-backend: Parse Server $PARSE_SERVER_URL, web stand-in 127.0.0.1:$WEB_PORT, mails $VELVOVIA_MAIL_FILE, logs $LOGS" >&2
# In the background (stdin kept) so that a TERM or INT reaches the traps at once.
"$@" <&0 &
CMD_PID=$!
wait "$CMD_PID"
status=$?
CMD_PID=
exit $status
