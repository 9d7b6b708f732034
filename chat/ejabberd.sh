#!/usr/bin/env bash
# Starts or stops the chat's XMPP server (ejabberd, Debian's package) for the tests and the start.
# Its files live under target/ejabberd, owned by the ejabberd user. Usage: chat/ejabberd.sh start|stop
set -e
cd "$(dirname "$0")/.."
dir=$PWD/target/ejabberd
ctl() {
  ejabberdctl --ctl-config "$dir/ejabberdctl.cfg" --config "$PWD/chat/ejabberd.yml" \
    --spool "$dir/spool" --logs "$dir/logs" "$@"
}
case "$1" in
  start)
    if ctl status >/dev/null 2>&1; then exit 0; fi
    rm -rf "$dir"
    mkdir -p "$dir/spool" "$dir/logs"
    : > "$dir/ejabberdctl.cfg"
    # The certificate for the domain, trusted by the test JVM's trust store (pom.xml).
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=kodkod -addext subjectAltName=DNS:kodkod \
      -keyout "$dir/xmpp.pem" -out "$dir/xmpp.crt" 2>/dev/null
    cat "$dir/xmpp.crt" >> "$dir/xmpp.pem"
    mkdir -p target/aws
    keytool -delete -alias xmpp -keystore target/aws/truststore.p12 -storepass changeit >/dev/null 2>&1 || true
    keytool -importcert -noprompt -alias xmpp -file "$dir/xmpp.crt" -storetype PKCS12 \
      -keystore target/aws/truststore.p12 -storepass changeit >/dev/null
    chown -R ejabberd: "$dir"
    ctl start
    ctl started
    ;;
  stop)
    ctl stop >/dev/null 2>&1 || true
    ctl stopped >/dev/null 2>&1 || true
    ;;
esac
