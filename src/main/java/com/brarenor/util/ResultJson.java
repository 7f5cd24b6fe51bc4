package com.brarenor.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼装返回给调用方的结果
 */
public class ResultJson {
	private JSONObject json;

	public ResultJson() {
		json = new JSONObject();
	}

	/**
	 * A null value removes the key, so it is left out of the result.
	 */
	public void putString(String key, String value) {
		try {
			// A null key makes put throw; that is only logged and the key is skipped.
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject getJson() {
		return json;
	}
}
