/*
 * Returns one top-level value as text; unparsable content or a missing key gives an empty string.
 */
package com.brarenor.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	public static String getParam(String content, String md5Key) {
		String result = "";
		JSONObject json = null;
		
		try {
			json = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(null != json){
			result = json.optString(md5Key);
		}
		return result;
	}
}
