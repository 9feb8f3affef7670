/*
 * Encodes a login token with MessageEncoder under the key "M3". If creating the encoder or
 * encoding throws, the error is logged and the input is returned unchanged.
 */
package com.rentedex.ctp.m3.login.utile;

import com.rentedex.ctp.common.security.MessageEncoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LtokenEncodeUtile {

    private static final Log logger  = LogFactory.getLog(LtokenEncodeUtile.class);

	public static String encodePassWord(String lToken) {
		
		 MessageEncoder encode = null;
         try {
             encode = new MessageEncoder();
             lToken = encode.encode("M3", lToken);
         } catch (Exception e) {
             logger.error("error save loginToken  code!", e);
         }
		// This is the encoded value on success and the original argument on failure.
		return lToken;
	}
}
