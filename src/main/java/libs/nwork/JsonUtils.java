/*
 * Holds one shared Gson instance for turning objects into JSON and back. The Type overload parses
 * into generic types, which is how Hwj_HttpUtils maps response bodies to a callback's type.
 */
package libs.nwork;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class JsonUtils {

	private static Gson mGson = new Gson();

	public static <T> String serialize(T obj) {
		return mGson.toJson(obj);
	}

	/**
	 * 解析json
	 * 
	 * @param json
	 * @param cls
	 * @return
	 * @throws JsonSyntaxException
	 */
	public static <T> T deserialize(String json, Class<T> cls) throws JsonSyntaxException {
		return mGson.fromJson(json, cls);
	}

	public static <T> T deserialize(JsonObject json, Class<T> cls) throws JsonSyntaxException {
		return mGson.fromJson(json, cls);
	}

	public static <T> T deserialize(String json, Type type) throws JsonSyntaxException {
		return mGson.fromJson(json, type);
	}
}
