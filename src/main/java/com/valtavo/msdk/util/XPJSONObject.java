/*
 * Adds lookups that never throw for missing keys.
 */
package com.valtavo.msdk.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject带默认值的取值
 */
public class XPJSONObject extends JSONObject {

    public XPJSONObject(String json) throws JSONException {
        super(json);
    }

    /**
     * The value as text, "" when the key is missing. Nested objects and arrays come back as JSON text.
     */
    public String getStringDef(String key) {
        return optString(key, "");
    }

    /**
     * The value of key, but only while flagKey holds expected; "" otherwise.
     */
    public String getCompareStringDef(String flagKey, String key, String expected) {
        // Example: with {"flag":"1","v":"x"}, getCompareStringDef("flag","v","1") gives "x"; if
        // flag is "0" or missing, it gives "". expected must not be null.
        return expected.equals(getStringDef(flagKey)) ? getStringDef(key) : "";
    }
}
