#!/usr/bin/env bash
# Installs and starts MariaDB when it is missing or stopped, and creates the tfgcine database,
# its user and, when the database has no tables yet, its tables from db/schema.sql.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v mariadb >/dev/null || ! dpkg -s mariadb-server >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start >/dev/null
mariadb -e "CREATE DATABASE IF NOT EXISTS tfgcine;
    CREATE USER IF NOT EXISTS 'tfgcine'@'localhost' IDENTIFIED BY 'tfgcine';
    GRANT ALL ON tfgcine.* TO 'tfgcine'@'localhost';"
if [ -z "$(mariadb -N -e 'SHOW TABLES' tfgcine)" ]; then
    mariadb tfgcine < schema.sql
fi
