#!/usr/bin/env bash
# Instala (si falta) y arranca el PostgreSQL local que nombra DbContract, crea la base y carga db/schema.sql.
set -e
cd "$(dirname "$0")"
contrato() { sed -n "s/.*$1 = \"\(.*\)\";.*/\1/p" ../src/main/java/simone/core/icv/DbContract.java; }
DB_NAME=$(contrato DB_NAME)
USERNAME=$(contrato USERNAME)
PASSWORD=$(contrato PASSWORD)

if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
version=$(ls /usr/lib/postgresql | sort -V | tail -n 1)
pg_lsclusters -h | grep -q "^$version main" || pg_createcluster "$version" main
# Se mira si acepta conexiones: `status` da por vivo un postmaster muerto sin recoger, con su socket rancio.
for intento in 1 2 3 4 5; do
    pg_isready -q && break
    pg_ctlcluster "$version" main start || sleep 2
done

psql_postgres() { PGOPTIONS="-c client_min_messages=warning" runuser -u postgres -- psql -v ON_ERROR_STOP=1 -q "$@"; }
psql_postgres -c "alter user $USERNAME password '$PASSWORD'"
psql_postgres -tAc "select 1 from pg_database where datname = '$DB_NAME'" | grep -q 1 \
    || psql_postgres -c "create database $DB_NAME"
psql_postgres -d "$DB_NAME" < schema.sql
