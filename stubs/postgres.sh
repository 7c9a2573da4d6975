#!/usr/bin/env bash
# Stand-in for the host's database setup: installs and starts PostgreSQL (dropping a killed
# server's socket lock), then puts the starting state back (md5 host logins and passwords, the
# database fipsdb, tables.sql).
set -e
cd "$(dirname "$0")"
if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
	apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
pg_isready -q || rm -f /run/postgresql/.s.PGSQL.5432.lock
service postgresql start >/dev/null
for i in $(seq 30); do pg_isready -q -h localhost && break; sleep 1; done
psql() { runuser -u postgres -- env -C / psql -q -v ON_ERROR_STOP=1 "$@"; }
hba=$(psql -Atc 'SHOW hba_file')
sed -i -E 's/^(host.*)scram-sha-256$/\1md5/' "$hba"
psql -o /dev/null <<'SQL'
SET client_min_messages = warning;
ALTER SYSTEM SET password_encryption = 'md5';
SELECT pg_reload_conf();
SET password_encryption = 'md5';
ALTER ROLE postgres PASSWORD 'Stonebraker';
DROP DATABASE IF EXISTS fipsdb WITH (FORCE);
DROP ROLE IF EXISTS fipsuser;
DROP ROLE IF EXISTS fipsreport;
CREATE ROLE fipsuser LOGIN PASSWORD 'fipsuser';
CREATE ROLE fipsreport LOGIN PASSWORD 'reportpass';
CREATE DATABASE fipsdb OWNER fipsuser;
SQL
{ echo 'SET ROLE fipsuser;'; cat tables.sql; } | psql -d fipsdb
