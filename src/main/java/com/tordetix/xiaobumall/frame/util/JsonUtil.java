/*
 * Reports whether a string parses with Gson as a JSON object or array. Null, malformed text and
 * bare JSON values such as a number or a quoted string all give false.
 */
package com.tordetix.xiaobumall.frame.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class JsonUtil {
    /**
     * 是否为JSON对象或数组
     */
    public static boolean isGoodJson(String json) {
        if (json == null) {
            return false;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() || element.isJsonArray();
        } catch (JsonParseException e) {
            return false;
        }
    }
}
