// Stub server (stand-in for the app's backend, which does not exist): one request, its parameters and uploaded files.
package com.app.net.server;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Req {
	public final String method;
	public final String path;
	public final Map<String, String> params = new HashMap<>();
	/** Uploaded files by field name, saved under the server's upload folder. */
	public final Map<String, File> files = new HashMap<>();

	Req(String method, String path) {
		this.method = method;
		this.path = path;
	}

	/** A parameter from the query or the body, or null. */
	public String p(String name) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? null : v;
	}

	public boolean has(String name) {
		return p(name) != null;
	}

	public int i(String name, int def) {
		try {
			return Integer.parseInt(p(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** Reads a query string; the app separates pairs with '&' and sometimes "&&". */
	void parse(String query) {
		if (query == null) return;
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(k), decode(v));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
