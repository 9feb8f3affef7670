package com.rentedex.boot.util;

import com.rentedex.ctp.util.json.JSONUtil;

/**
 * JSON text of objects, as the program's own JSON writer makes it.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static String toJson(Object object) {
        return JSONUtil.toJSONString(object);
    }
}
