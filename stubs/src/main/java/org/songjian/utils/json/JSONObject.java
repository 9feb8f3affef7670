/*
 * Replacement written for this build of an unavailable outside library (the org.songjian utility
 * jar used by the monitor): a JSON object, on fastjson.
 */
package org.songjian.utils.json;

import java.util.List;
import java.util.Map;

public class JSONObject extends com.alibaba.fastjson.JSONObject {
    private static final long serialVersionUID = 1L;

    public JSONObject() {
        super();
    }

    public JSONObject(Map<String, Object> map) {
        super(map);
    }

    @Override
    @SuppressWarnings("unchecked")
    public JSONObject getJSONObject(String key) {
        Object value = get(key);
        if (value == null || value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof Map) {
            return new JSONObject((Map<String, Object>) value);
        }
        return new JSONObject(super.getJSONObject(key));
    }

    @Override
    @SuppressWarnings("unchecked")
    public JSONArray getJSONArray(String key) {
        Object value = get(key);
        if (value == null || value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof List) {
            return new JSONArray((List<Object>) value);
        }
        return new JSONArray(super.getJSONArray(key));
    }
}
