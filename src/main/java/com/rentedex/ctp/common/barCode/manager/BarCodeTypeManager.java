/*
 * Contract for a bar code type: its type key, building content strings from a parameter map, a
 * variant for over-length content, and decoding a string back into an object.
 */
package com.rentedex.ctp.common.barCode.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.sql.SQLException;
import java.util.Map;

public abstract interface BarCodeTypeManager {
    public static final String BASE_BAR_CODE_TYPE_KEY = "default";

    public abstract String getType();

    public abstract String getContentStr(Map<String, Object> paramMap);

    public abstract String getContent4OutOfLength(Map<String, Object> paramMap);

    public abstract Object decode(String paramString, Map<String, Object> paramMap)
            throws SQLException, BusinessException;
}
