/*
 * Static Gson and org.json helpers that turn objects and maps into JSON strings and back. Most
 * parse failures end up as an empty string or null rather than an exception.
 */
package fm.fanfan.podcast.common.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fm.fanfan.podcast.common.util.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class JsonUtils {
    private static final String TAG = JsonUtils.class.getSimpleName();

    /**
     * Returns "" when Gson throws, so callers cannot tell a failure from empty output.
     */
    public static String toJson(Object obj) {
        String json = "";
        try {
            json = new Gson().toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns null for an empty or null string, a null class, or JSON that does not match cls.
     */
    public static <T> T fromJson(String jsonStr, Class<T> cls) {
        T result = null;
        if (!TextUtils.isEmpty(jsonStr) && cls != null) {
            try {
                result = new Gson().fromJson(jsonStr, cls);
            } catch (Exception e) {
                Logger.logError(TAG, "转换错误：" + e.getMessage());
            }
        }
        return result;
    }

    public static String toJsonString(Map data) {
        String json = new JSONObject(data).toString();
        Logger.logError("JsonUtils", "==============" + json);
        return json;
    }

    public static Map<String, Object> parseObjectMap(String json) {
        // Parsing to a raw HashMap leaves values in Gson's default form, so JSON numbers come back
        // as Double, for example 3 as 3.0.
        Map<String, Object> map = new Gson().fromJson(json, HashMap.class);
        return map;
    }

    public static Map<String, String> parseStringMap(String json) {
        Map<String, String> map = new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {}.getType());
        return map;
    }

    /**
     * T is not checked or converted. Values arrive in Gson's default types whatever T the caller
     * names.
     */
    public static <T> Map<String, T> parseMap(String json) {
        Map<String, T> map = new Gson().fromJson(json, HashMap.class);
        return map;
    }

    /**
     * Returns a fixed-size list backed by the parsed array. Null JSON or a parse error yields
     * null.
     */
    public static <T> List<T> parseList(String json, Class<T[]> clazz) {
        List<T> list = null;
        try {
            T[] array = new Gson().fromJson(json, clazz);
            list = Arrays.asList(array);
        } catch (Exception ignored) {
        }
        return list;
    }

    public static String toComplexJson(Map data) {
        // With complex key serialization, a map whose keys are objects is written as an array of
        // [key, value] pairs instead of calling toString on each key.
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        String json = gson.toJson(data);
        Logger.logError("JsonUtils", "==============" + json);
        return json;
    }
}
