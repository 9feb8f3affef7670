/*
 * Replacement written for this build of an unavailable outside library (the vendor utility jar):
 * JSON to and from beans, maps and lists, handed on to fastjson.
 */
package www.seeyon.com.utils.json;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;

public final class JSONUtils {
    private JSONUtils() {
    }

    public static String toJSON(Object o) {
        return JSON.toJSONString(o);
    }

    /**
     * @param includeFields only these properties (null: all)
     * @param dateFormat    pattern for dates (null: milliseconds)
     * @param writeNull     whether properties holding null are written
     * @param excludeFields properties left out (null: none)
     */
    public static String toJSON(Object o, String[] includeFields, String dateFormat, boolean writeNull,
            List<String> excludeFields) {
        SimplePropertyPreFilter filter = new SimplePropertyPreFilter(includeFields == null ? new String[0] : includeFields);
        if (excludeFields != null) {
            filter.getExcludes().addAll(excludeFields);
        }
        List<SerializerFeature> features = new ArrayList<SerializerFeature>();
        if (writeNull) {
            features.add(SerializerFeature.WriteMapNullValue);
        }
        if (dateFormat != null) {
            features.add(SerializerFeature.WriteDateUseDateFormat);
        }
        return JSON.toJSONString(o, SerializeConfig.globalInstance, new SerializeFilter[] {filter}, dateFormat,
                JSON.DEFAULT_GENERATE_FEATURE, features.toArray(new SerializerFeature[0]));
    }

    public static Object parseJsonToObject(String json, Class<?> type) {
        return JSON.parseObject(json, type);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> parseJsonToMap(String json) {
        return JSON.parseObject(json, Map.class);
    }

    /** A JSON array as a list; whole numbers come as Long, objects as maps. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> parseJsonToListBean(String json) {
        JSONArray array = JSON.parseArray(json);
        List<Object> list = new ArrayList<Object>();
        if (array != null) {
            for (Object item : array) {
                list.add(item instanceof Integer || item instanceof Short || item instanceof Byte
                        ? Long.valueOf(((Number) item).longValue()) : item);
            }
        }
        return (List<T>) list;
    }
}
