// Stub server (stand-in for the app's backend): the endpoint table and reply helpers shared by the *Api files.
package com.app.net.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Api {
	/** Answers a request: a JsonElement, a String (sent as text) or byte[]; null when the request is not for it. */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	static final Map<String, List<Handler>> routes = new LinkedHashMap<>();

	/** Registers a handler for a path ("/api/login"); several may share a path, the first answer wins. */
	public static void on(String path, Handler h) {
		routes.computeIfAbsent(path, k -> new ArrayList<>()).add(h);
	}

	/** {"code":"1000","message":"成功"}: the success reply the app checks. */
	public static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("code", "1000");
		o.addProperty("message", "成功");
		return o;
	}

	/** ok() with a "data" member. */
	public static JsonObject ok(JsonElement data) {
		JsonObject o = ok();
		o.add("data", data);
		return o;
	}

	/** A failure reply with the app's message. */
	public static JsonObject fail(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", "1001");
		o.addProperty("message", message);
		return o;
	}

	public static JsonArray array(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonObject o : rows) a.add(o);
		return a;
	}

	/** One page of rows: page counted from 1, size rows a page. */
	public static List<JsonObject> page(List<JsonObject> rows, int page, int size) {
		if (page < 1) page = 1;
		if (size < 1) size = rows.size();
		int from = Math.min((page - 1) * size, rows.size());
		return rows.subList(from, Math.min(from + size, rows.size()));
	}

	public static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	/** The member as text, "" when it is missing or null. */
	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** The member as a whole number, 0 when it is missing or not a number. */
	static int intOf(JsonObject o, String key) {
		try {
			return Integer.parseInt(str(o, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
