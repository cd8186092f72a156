-- Prosody config for the push service's XMPP server on this machine (started by start.sh): chat-service.example, 127.0.0.1:5222, TLS required.
local dir = "/tmp/mycircle-prosody"

run_as_root = true
pidfile = dir .. "/prosody.pid"
data_path = dir .. "/data"
log = { info = dir .. "/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = true
certificates = dir -- chat-service.example.crt/.key, made by start.sh

authentication = "internal_hashed"
storage = "internal"
-- The push service logs in without SASL (jabber:iq:auth) and creates its account in-band.
allow_registration = true
-- legacy_error_codes (this directory): a failed login answers code 401, which makes the client register.
plugin_paths = { CFG_CONFIGDIR }
modules_enabled = { "roster", "saslauth", "legacyauth", "legacy_error_codes", "tls", "disco", "register", "offline", "ping", "posix" }
modules_disabled = { "s2s" }

VirtualHost "chat-service.example"
