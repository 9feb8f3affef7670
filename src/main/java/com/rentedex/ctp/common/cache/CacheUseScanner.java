/*
 * Reads the class names listed one per line in the classpath resource cache.ignore.names, once,
 * when the class is initialized. Lines are trimmed and blank lines are skipped, and the names are
 * exposed as a static set.
 */
package com.rentedex.ctp.common.cache;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * Cache检测工具
 * 
 */
public class CacheUseScanner {

    private final static Log log         = CtpLogFactory.getLog(CacheUseScanner.class);
    private static Set<String> ignoreClasses = new HashSet<String>();
    static {
        // 从 cache.ignore.names 读取忽略的类名，每行一个
        BufferedReader reader = new BufferedReader(new InputStreamReader(CacheUseScanner.class.getClassLoader().getResourceAsStream("cache.ignore.names")));
    	String className = null;
    	try {
			// A read error is logged only at debug level, so the lines read before the error stay
			// in the set and class initialization still completes.
			while((className = reader.readLine()) != null){
				if(Strings.isBlank(className)){
					continue;
				}
				ignoreClasses.add(className.trim());
			}
		} catch (Exception e) {
			if(log.isDebugEnabled()){
				log.debug(e.getMessage());
			}
		} finally {
			try {
				reader.close();
			} catch (Exception e) {
				if(log.isDebugEnabled()){
					log.debug(e.getMessage());
				}
			}
		}
     }
    /**
     * Returns the shared static set itself, so a change made by one caller is seen by every later
     * caller.
     */
    public static Set<String> getIgnoreClasses() {
        return ignoreClasses;
    }
}
