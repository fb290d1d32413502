// Stand-in for the SDK's utility library (com.startobj.util), written from this project's calls.
package com.startobj.util.http;

import org.json.JSONObject;

public class SOJsonMapper {

    /**
     * Splits a server answer {"code":..,"msg":..,"data":..} into {msg, data, code}. An empty answer gives
     * an empty array; a code other than 0 throws with the server's message.
     */
    public static String[] fromJson(String json) throws Exception {
        if (json == null || json.trim().isEmpty()) {
            return new String[0];
        }
        JSONObject obj = new JSONObject(json);
        String msg = obj.optString("msg", "");
        String code = obj.optString("code", "");
        if (!"0".equals(code)) {
            throw new SOServertReturnErrorException(msg);
        }
        Object data = obj.opt("data");
        return new String[] { msg, data == null || data == JSONObject.NULL ? "" : data.toString(), code };
    }
}
