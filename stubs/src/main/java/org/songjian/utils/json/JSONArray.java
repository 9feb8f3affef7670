/*
 * Replacement written for this build of an unavailable outside library (the org.songjian utility
 * jar used by the monitor): a JSON array, on fastjson.
 */
package org.songjian.utils.json;

import java.util.List;
import java.util.Map;

public class JSONArray extends com.alibaba.fastjson.JSONArray {
    private static final long serialVersionUID = 1L;

    public JSONArray() {
        super();
    }

    public JSONArray(int initialCapacity) {
        super(initialCapacity);
    }

    public JSONArray(List<Object> list) {
        super(list);
    }

    @Override
    @SuppressWarnings("unchecked")
    public JSONObject getJSONObject(int index) {
        Object value = get(index);
        if (value == null || value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof Map) {
            return new JSONObject((Map<String, Object>) value);
        }
        return new JSONObject(super.getJSONObject(index));
    }
}
