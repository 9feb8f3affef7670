package com.rentedex.ctp.component.cache.serialize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Turns the keys and values of the level-2 (Redis) cache into strings and back. A String stays as
 * it is (so Redis keys stay readable); any other object is Java-serialized and Base64-encoded
 * behind a marker character.
 */
public final class L2CacheSerializeUtil {
    private static final char OBJECT_MARK = '\u0001';

    private L2CacheSerializeUtil() {
    }

    public static byte[] serialize2Bytes(Object o) {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream(); ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
            out.flush();
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new SerializerException("cannot serialize " + (o == null ? null : o.getClass().getName()), e);
        }
    }

    public static String serialize2String(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof String && (((String) o).isEmpty() || ((String) o).charAt(0) != OBJECT_MARK)) {
            return (String) o;
        }
        return OBJECT_MARK + Base64.getEncoder().encodeToString(serialize2Bytes(o));
    }

    public static Object deserializeFromString(String str) {
        if (str == null || str.isEmpty() || str.charAt(0) != OBJECT_MARK) {
            return str;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(str.substring(1))))) {
            return in.readObject();
        } catch (Exception e) {
            throw new SerializerException("cannot deserialize a cached value", e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> Set<T> deserializeSet(Set<String> strs) {
        Set<T> result = new LinkedHashSet<T>();
        if (strs != null) {
            for (String s : strs) {
                result.add((T) deserializeFromString(s));
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> deserializeHashMap(Map<String, String> strs) {
        Map<K, V> result = new HashMap<K, V>();
        if (strs != null) {
            for (Map.Entry<String, String> e : strs.entrySet()) {
                result.put((K) deserializeFromString(e.getKey()), (V) deserializeFromString(e.getValue()));
            }
        }
        return result;
    }

    public static Map<String, String> serializeHashMap(Map<?, ?> map) {
        Map<String, String> result = new HashMap<String, String>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            result.put(serialize2String(e.getKey()), serialize2String(e.getValue()));
        }
        return result;
    }
}
