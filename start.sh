#!/usr/bin/env bash
# Starts both apps: http://localhost:8080/AdminTFGCine/ and http://localhost:8080/TFGCine/
set -euo pipefail
cd "$(dirname "$0")"
db/setup.sh
# Mail stand-in: an SMTP server on 127.0.0.1:2525 that prints each mail it gets instead of sending it.
python3 -m smtpd -n -c DebuggingServer 127.0.0.1:2525 &
mvn -B -q package -DskipTests
exec java -Dmail.smtp.host=127.0.0.1 -Dmail.smtp.port=2525 -jar 002_models/target/payara-micro.jar \
    --nocluster --port 8080 --deploy 001_jpa/target/AdminTFGCine.war --deploy 002_models/target/TFGCine.war
