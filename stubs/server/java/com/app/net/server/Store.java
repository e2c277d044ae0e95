// Stub server (stand-in for the app's backend): in-memory state, seeded from stubs/server/data.json.
package com.app.net.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class Store {
	static JsonObject data = new JsonObject();
	private static int nextId = 10000;

	static synchronized void load(File file) throws Exception {
		data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** The list of that name, created empty when the seed has none. */
	public static synchronized JsonArray list(String name) {
		if (!data.has(name)) data.add(name, new JsonArray());
		return data.getAsJsonArray(name);
	}

	/** Rows of a list that match. */
	public static synchronized List<JsonObject> where(String name, Predicate<JsonObject> test) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : list(name)) {
			if (test.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
		}
		return out;
	}

	/** Rows whose field, read as a string, equals the value. */
	public static List<JsonObject> where(String name, String field, String value) {
		return where(name, o -> value != null && o.has(field) && !o.get(field).isJsonNull() && value.equals(o.get(field).getAsString()));
	}

	/** The first row whose field equals the value, or null. */
	public static JsonObject find(String name, String field, String value) {
		List<JsonObject> rows = where(name, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static synchronized void add(String name, JsonObject row) {
		list(name).add(row);
	}

	public static synchronized boolean remove(String name, Predicate<JsonObject> test) {
		JsonArray a = list(name);
		boolean removed = false;
		for (int i = a.size() - 1; i >= 0; i--) {
			if (test.test(a.get(i).getAsJsonObject())) {
				a.remove(i);
				removed = true;
			}
		}
		return removed;
	}

	public static synchronized int nextId() {
		return nextId++;
	}

	/** The whole state, for tests that check what the server now holds (GET /__state). */
	static synchronized String dump() {
		return data.toString();
	}
}
