-- Prosody module for the push service's XMPP server: adds the legacy numeric code (XEP-0086) 401 to not-authorized
-- errors, the form the push client reads (it registers its account in-band when a login fails with 401).
local filters = require "util.filters";

local function add_code(stanza)
	local err = type(stanza) == "table" and stanza.attr.type == "error" and stanza:get_child("error");
	if err and not err.attr.code and err:get_child("not-authorized", "urn:ietf:params:xml:ns:xmpp-stanzas") then
		err.attr.code = "401";
	end
	return stanza;
end

local function init(session)
	filters.add_filter(session, "stanzas/out", add_code);
end

filters.add_filter_hook(init);

function module.unload()
	filters.remove_filter_hook(init);
end
