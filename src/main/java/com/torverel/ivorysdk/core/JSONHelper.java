/*
 * Converts between Bundles and org.json objects, with JSONObject in the middle. A JSON string is
 * parsed by JsonStringToJson and then mapped by JsonToBundle. A Bundle is mapped by the recursive
 * BundleToJson and then serialised. The throwOnError flag only decides, at parse time, whether bad
 * text throws or gives an empty object.
 */
package com.torverel.ivorysdk.core;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversions between analytics Bundles and JSON. With throwOnError set, text that is not a JSON
 * object throws JSONException; without it, it gives an empty result.
 */
public final class JSONHelper {

    private JSONHelper() {
    }

    /**
     * Nested Bundles become nested objects. A value JSON can't hold, such as NaN, throws.
     */
    @NonNull
    public static String BundleToJsonString(@NonNull Bundle bundle) throws JSONException {
        return BundleToJson(bundle).toString();
    }

    private static JSONObject BundleToJson(@NonNull Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Nested Bundles are caught before wrap so they recurse into objects. Everything else
            // goes through JSONObject.wrap, which turns arrays and collections into JSONArray and
            // yields null for what it can't convert; put with a null value stores nothing for that
            // key.
            json.put(key, value instanceof Bundle ? BundleToJson((Bundle) value) : JSONObject.wrap(value));
        }
        return json;
    }

    @NonNull
    public static JSONObject JsonStringToJson(@NonNull String jsonString, boolean throwOnError) throws JSONException {
        try {
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            // The caught parse error is rethrown as it is, keeping its message.
            if (throwOnError)
                throw e;
            return new JSONObject();
        }
    }

    @NonNull
    public static Bundle JsonStringToBundle(@NonNull String jsonString, boolean throwOnError) throws JSONException {
        return JsonToBundle(JsonStringToJson(jsonString, throwOnError), throwOnError);
    }

    /**
     * Whole numbers become longs and other numbers doubles, as analytics parameters take them;
     * nested objects become Bundles and arrays their JSON text. Null values are left out.
     */
    @NonNull
    public static Bundle JsonToBundle(@NonNull JSONObject json, boolean throwOnError) throws JSONException {
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            // Order matters: Boolean comes before Number, and Integer or Long before the general
            // Number case. So the text {"a":3,"b":2.5} gives a long 3 and a double 2.5. JSONArray
            // and String values fall through to their toString text.
            if (value instanceof JSONObject)
                bundle.putBundle(key, JsonToBundle((JSONObject) value, throwOnError));
            else if (value instanceof Boolean)
                bundle.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer || value instanceof Long)
                bundle.putLong(key, ((Number) value).longValue());
            else if (value instanceof Number)
                bundle.putDouble(key, ((Number) value).doubleValue());
            else if (value != JSONObject.NULL)
                bundle.putString(key, value.toString());
        }
        return bundle;
    }
}
