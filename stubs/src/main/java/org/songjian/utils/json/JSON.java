/*
 * Replacement written for this build of an unavailable outside library (the org.songjian utility
 * jar): JSON parse and write, on fastjson.
 */
package org.songjian.utils.json;

import java.util.Map;

public final class JSON {

    private JSON() {
    }

    @SuppressWarnings("unchecked")
    public static JSONObject parseObject(String text) {
        Object value = com.alibaba.fastjson.JSON.parse(text);
        return value == null ? null : new JSONObject((Map<String, Object>) value);
    }

    public static String toJSONString(Object object, SerializerFeature[] features) {
        return com.alibaba.fastjson.JSON.toJSONString(object);
    }
}
