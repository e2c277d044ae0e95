/*
 * Lazily creates one shared instance whose JSON method parses text into a JSONObject, throwing
 * JSONException on malformed input.
 */
package com.app.net.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	private static JsonUtils mInstance = null;

	private JsonUtils() {
	}

	public static JsonUtils getInstance() {
		if (null == mInstance) {
			mInstance = new JsonUtils();
		}
		return mInstance;
	}

	public JSONObject JSON(String data) throws JSONException {
		return new JSONObject(data);
	}
}
