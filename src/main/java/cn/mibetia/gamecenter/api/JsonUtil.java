/*
 * Reads int and string fields from a JSONObject, printing the stack trace and returning the given
 * default when the field is missing or cannot be converted.
 */
package cn.mibetia.gamecenter.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json转换程序帮助类
 */
public class JsonUtil {
    public static int getInt(JSONObject obj, String name, int defaultValue) {
        try {
            // The parameter is overwritten only on success, so getInt(obj, "page", 1) returns 1
            // when "page" is absent.
            defaultValue = obj.getInt(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static String getString(JSONObject obj, String name, String defaultValue) {
        try {
            defaultValue = obj.getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
