/*
 * Replacement written for this build of an unavailable outside library (the org.songjian utility
 * jar used by the monitor): JSON helpers for IJSonIEObject trees, on fastjson.
 */
package org.songjian.utils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.songjian.utils.json.IJSonIEObject;
import org.songjian.utils.json.JSONArray;
import org.songjian.utils.json.JSONObject;

public final class JSONUtils {
    private JSONUtils() {
    }

    public static JSONArray toPutJSonList(Collection<? extends IJSonIEObject> list) {
        if (list == null) {
            return null;
        }
        JSONArray array = new JSONArray(list.size());
        for (IJSonIEObject item : list) {
            array.add(item == null ? null : item.exportToJSon(null));
        }
        return array;
    }

    public static JSONArray StringArrayToJSonArray(String[] values) {
        if (values == null) {
            return null;
        }
        JSONArray array = new JSONArray(values.length);
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    /** The named array of json as strings; null when json holds no such array. */
    public static String[] getStringArray(JSONObject json, String name) {
        JSONArray array = json.getJSONArray(name);
        if (array == null) {
            return null;
        }
        String[] result = new String[array.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.getString(i);
        }
        return result;
    }

    /** JSON text of an IJSonIEObject, a collection of them, or any other value. */
    @SuppressWarnings("unchecked")
    public static String getJSonString(Object o) {
        if (o instanceof IJSonIEObject) {
            return ((IJSonIEObject) o).exportToJSon(null).toJSONString();
        }
        if (o instanceof Collection && allJSonObjects((Collection<?>) o)) {
            return toPutJSonList((Collection<? extends IJSonIEObject>) o).toJSONString();
        }
        return com.alibaba.fastjson.JSON.toJSONString(o);
    }

    /** A new instance of type, read from the JSON text. */
    @SuppressWarnings("unchecked")
    public static <T extends IJSonIEObject> T parseJSonStr_Class(String text, Class<T> type) {
        try {
            T result = type.newInstance();
            Map<String, Object> map = com.alibaba.fastjson.JSON.parseObject(text);
            result.importFromJSon(new JSONObject(map));
            return result;
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static boolean allJSonObjects(Collection<?> c) {
        for (Object o : c) {
            if (o != null && !(o instanceof IJSonIEObject)) {
                return false;
            }
        }
        return true;
    }
}
