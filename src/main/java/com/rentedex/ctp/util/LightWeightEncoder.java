package com.rentedex.ctp.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 轻量级的字符串编码<br>
 * 注意：<br>
 * <p>
 *      1.编码方式为将每个字符加一后再进行 Base64 编码，只能起到混淆作用，不是加密；<br>
 *      2.可通过 {@link #decodeString(String)} 还原<br>
 * </p>
 *
 */
public class LightWeightEncoder {
	private static final Log log = LogFactory.getLog(LightWeightEncoder.class);
    /**
     * 编码
     * @param encodeString
     * @return
     */
    public static String encodeString(String encodeString) {
        if(encodeString == null)
            return null;

        char[] encodeStringCharArray = encodeString.toCharArray();
        for(int i=0; i<encodeStringCharArray.length; i++) {
            encodeStringCharArray[i]++;
        }

        try {
            encodeString = new String(new Base64().encode(new String(encodeStringCharArray).getBytes()));

        } catch(Exception e) {
        	// If encoding throws, the warning is logged and the input string is returned
        	// unencoded.
        	log.warn(e.getMessage());
        }

        return encodeString;
    }

    /**
     * 解码
     * 将{@link LightWeightEncoder#encodeString(String)}编码后的字符串解码出来
     * @param encodeString
     * @return
     */
    public static String decodeString(String encodeString) {
        if(encodeString == null)
            return null;

        try {
            encodeString = new String(new Base64().decode(encodeString.getBytes()));
        } catch(Exception e) {
        	// If decoding throws, the warning is logged and the shift below is applied to the
        	// undecoded input.
        	log.warn(e.getMessage());
        }

        char[] encodeStringCharArray = encodeString.toCharArray();
        for(int i=0; i<encodeStringCharArray.length; i++) {
            encodeStringCharArray[i]--;
        }
        return new String(encodeStringCharArray);
    }
}
