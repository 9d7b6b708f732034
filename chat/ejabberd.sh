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
    chown -R ejabberd: "$dir"
    ctl start
    ctl started
    ;;
  stop)
    ctl stop >/dev/null 2>&1 || true
    ctl stopped >/dev/null 2>&1 || true
    ;;
esac
