#!/usr/bin/env bash
# Installs (when missing) and starts MariaDB, PostgreSQL and Redis on loopback,
# then creates the databases and users the tests use. Run as root; idempotent.
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive

# waits up to 60 s until the given command succeeds
wait_for() {
  for _ in $(seq 60); do "$@" >/dev/null 2>&1 && return 0; sleep 1; done
  echo "timed out waiting for: $*" >&2; return 1
}

missing=()
command -v mariadbd >/dev/null || missing+=(mariadb-server mariadb-client)
ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1 && command -v pg_ctlcluster >/dev/null || missing+=(postgresql)
command -v redis-server >/dev/null || missing+=(redis-server)
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update -q
  apt-get install -y -q --no-install-recommends "${missing[@]}"
fi

# MariaDB (root logs in over the unix socket)
mysqladmin ping >/dev/null 2>&1 || setsid service mariadb start  # own session: outlives the calling shell
wait_for mysqladmin ping
mysql <<'SQL'
CREATE DATABASE IF NOT EXISTS tgcode;
CREATE DATABASE IF NOT EXISTS tgcode2;
CREATE USER IF NOT EXISTS 'tgcode'@'localhost' IDENTIFIED BY 'tgcode';
CREATE USER IF NOT EXISTS 'tgcode'@'%' IDENTIFIED BY 'tgcode';
GRANT ALL PRIVILEGES ON tgcode.* TO 'tgcode'@'localhost', 'tgcode'@'%';
GRANT ALL PRIVILEGES ON tgcode2.* TO 'tgcode'@'localhost', 'tgcode'@'%';
FLUSH PRIVILEGES;
SQL

# PostgreSQL (Debian's cluster listens on localhost, password auth over TCP)
PGV=$(ls /usr/lib/postgresql | sort -V | tail -1)
pg_lsclusters -h | grep -q "^$PGV main " || pg_createcluster "$PGV" main
pg_isready -q -h 127.0.0.1 -p 5432 || pg_ctlcluster "$PGV" main start
wait_for pg_isready -h 127.0.0.1 -p 5432
(cd / && runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 <<'SQL'
SELECT 'CREATE ROLE tgcode LOGIN' WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'tgcode')\gexec
ALTER ROLE tgcode LOGIN PASSWORD 'tgcode';
SELECT 'CREATE DATABASE tgcode OWNER tgcode' WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = 'tgcode')\gexec
SELECT 'CREATE DATABASE tgcode2 OWNER tgcode' WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = 'tgcode2')\gexec
SQL
)

# Redis, no password, nothing saved to disk
redis-cli -h 127.0.0.1 ping >/dev/null 2>&1 || redis-server --daemonize yes --bind 127.0.0.1 --port 6379 --save '' --dir /tmp
wait_for redis-cli -h 127.0.0.1 ping

echo "services up: mariadb 127.0.0.1:3306, postgresql 127.0.0.1:5432, redis 127.0.0.1:6379"
