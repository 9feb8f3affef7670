/*
 * Turns a configuration map into JSON, encrypts it with CipherUtil under the given password and
 * returns the ciphertext as a Base64 string.
 */
package com.rentedex.ctp.config.util;

import com.rentedex.ctp.util.json.JSONUtil;

import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataUtil {
    public final static Log LOG = LogFactory.getLog(DataUtil.class);
    public static String encrypt(Map<String, String> config, String password) throws Exception {
        try {
            byte[] encrypt = CipherUtil.encrypt(JSONUtil.toJSONString(config), password);
            String encodeBase64String = Base64.encodeBase64String(encrypt);

            return encodeBase64String;
        }catch (Exception e) {
            // The failure is logged here and rethrown unchanged, so the caller still sees it.
            LOG.error("加密数据出错：" + e.getLocalizedMessage(),e);
            throw e;
        }
    }
}
