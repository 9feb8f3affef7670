/*
 * Logs each distinct call path within the com.rentedex packages, or each distinct data string, at
 * most once per 24-hour cache entry to the "loginTrace" log, and returns an MD5 hex key that
 * identifies it. Both public methods hash their input and check an expiring cache. On a miss they
 * lock on the interned key, check again and then record and log, so concurrent callers with the
 * same key write one entry. Any failure is logged to "login" and the method returns an empty
 * string.
 */
package com.rentedex.ctp.util;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import java.security.MessageDigest;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogUtil {
    
    private static final Log LOG = LogFactory.getLog("login");
    
    private static final Log LOGIN_STACK_LOG = LogFactory.getLog("loginTrace");

    /**
     * Maps stack digests to the time they were first seen. Entries expire 24 hours after being
     * written, after which the same stack is logged again.
     */
    private static Cache<String, String> exceptionMap = CacheBuilder.newBuilder().concurrencyLevel(10)
            .expireAfterWrite(24, TimeUnit.HOURS).build();
    
    private static Cache<String, String> printDataMap = CacheBuilder.newBuilder().concurrencyLevel(10)
            .expireAfterWrite(24, TimeUnit.HOURS).build();
    
    /**
     * Shared by both methods. It hands out one canonical String per digest, so equal keys
     * synchronize on the same monitor while different keys don't block each other.
     */
    private static final Interner<String> LOGIN_TRACE_POOL = Interners.<String>newWeakInterner();
    
    public static String loginTrace() {
        
        // The exception is never thrown. It only captures the current stack, and only frames whose
        // text starts with "com.rentedex" go into the key, so frames from other packages don't
        // change it.
        Exception e = new Exception();
        StackTraceElement[] stackList = e.getStackTrace();
        
        StringBuffer stack = new StringBuffer();
        for (StackTraceElement stackTraceElement : stackList) {
            if (stackTraceElement != null && stackTraceElement.toString().startsWith("com.rentedex")) {
                stack.append(stackTraceElement.toString() + "\r\n");
            }
        }
        
        try {
            String hashKey =  encoderByMd5(stack.toString());
            String hashValue = exceptionMap.getIfPresent(hashKey);
            if (StringUtils.isBlank(hashValue)) {
                Interner<String> pool = LOGIN_TRACE_POOL;
                // The cache is read again under the lock because another thread may have logged
                // this key after the first check.
                synchronized (pool.intern(hashKey)) {
                    hashValue = exceptionMap.getIfPresent(hashKey);
                    if (StringUtils.isBlank(hashValue)) {
                        exceptionMap.put(hashKey, (new Date()).toString());
                        LOGIN_STACK_LOG.error("loginTrace:" +hashKey+":"+stack.toString());
                    }
                }
            }
            
            return hashKey;
            
       } catch (Exception ex) {
           LOG.error("", ex);
       }
       return "";
    }
    
    public static String dataTrace(String originData) {
        try {
            String hashKey =  encoderByMd5(originData);
            String hashValue = printDataMap.getIfPresent(hashKey);
            if (StringUtils.isBlank(hashValue)) {
                Interner<String> pool = LOGIN_TRACE_POOL;
                synchronized (pool.intern(hashKey)) {
                    hashValue = printDataMap.getIfPresent(hashKey);
                    if (StringUtils.isBlank(hashValue)) {
                        // The value is the key itself, since only the entry's presence is checked.
                        printDataMap.put(hashKey, hashKey);
                        LOGIN_STACK_LOG.error("dataTrace:" +hashKey+":"+originData);
                    }
                }
            }
            
            return hashKey;
            
       } catch (Exception ex) {
           LOG.error("", ex);
       }
       return "";
    }
    
    private static String encoderByMd5(String str) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("md5");  
        // getBytes uses the platform default charset, so the same text can give a different digest
        // on JVMs with different default encodings.
        md5.update(str.getBytes());
        byte[] nStr = md5.digest();    //摘要
        return bytes2Hex(nStr);  
    }
    
    private static String bytes2Hex(byte[] bts) { 
        String des = ""; 
        String tmp = null; 
        for (int i = 0; i < bts.length; i++) { 
            // Masking with 0xFF turns a signed byte into 0–255, so -1 becomes "ff". A value such
            // as 10 gives "a", which is padded to "0a", so a 16-byte digest always yields 32
            // characters.
            tmp = (Integer.toHexString(bts[i] & 0xFF)); 
            if (tmp.length() == 1) { 
                des += "0"; 
            } 
            des += tmp; 
        } 
        return des; 
    } 

}
