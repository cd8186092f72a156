#!/bin/bash
# Starts the push service's XMPP server (Debian's prosody: apt-get install -y prosody) in the background on
# 127.0.0.1:5222 for chat-service.example, with a self-signed certificate for its TLS and the bot account.
set -e
cfg="$(dirname "$(readlink -f "$0")")/prosody.cfg.lua"
dir=/tmp/mycircle-prosody
mkdir -p "$dir/data"
if [ ! -f "$dir/chat-service.example.crt" ]; then
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=chat-service.example \
		-keyout "$dir/chat-service.example.key" -out "$dir/chat-service.example.crt" 2>/dev/null
fi
prosodyctl --config "$cfg" register bot chat-service.example bot-password >/dev/null 2>&1 || true
if ! (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
	nohup prosody --config "$cfg" -F >>"$dir/prosody.out" 2>&1 </dev/null &
	for i in $(seq 50); do
		(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && break
		sleep 0.2
	done
fi
(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null || { echo "prosody did not start, see $dir/prosody.log" >&2; exit 1; }
