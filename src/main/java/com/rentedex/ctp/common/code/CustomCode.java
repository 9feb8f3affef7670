/*
 * Declares a hook that takes a code map and returns a map of codes.
 */
package com.rentedex.ctp.common.code;

import java.util.Map;

public interface CustomCode {
    public Map getCodesMap(Map codes);
}
