/*
 * Reads analysis switches once, at class load, and exposes them as static flags. Two of them come
 * by reflection from a statistics class looked up by name, so this class works when that class is
 * absent; the third comes from a system property. sizeOf hands its argument on to that class's
 * fullSizeOf the same way.
 */
package com.rentedex.statistics;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;


public class RentedexAnalyser {
	private static Log logger = CtpLogFactory.getLog(RentedexAnalyser.class);

    private static final String RENTEDEX_ANALYSIS = "rentedex.method.invoke.analysis";
    private static boolean cacheSizeAnalyzeOn = false;
    private static boolean methodInvokeAnalyzeOn = false;
    private static boolean performanceAnalysisOn = false;
    private static Method sizeAnalyzeMethod;
    static {
    	// All three flags stay false unless the class loads and both flag methods succeed, because
    	// the property is read inside this try as well.
    	try {
			Class statisticCalss	= Class.forName("com.rentedex.statistics.RentedexStatistics");
	    	Method method = statisticCalss.getMethod("isStatisticsOn");
	    	// Looked up before any invocation, so sizeOf can work even if a later flag call fails.
	    	sizeAnalyzeMethod = statisticCalss.getMethod("fullSizeOf", new Class[] {java.lang.Object.class});
	    	cacheSizeAnalyzeOn = (Boolean)method.invoke(null, new Object[]{});
	    	
	    	method = statisticCalss.getMethod("isPerformanceAnalysisOn");
	    	performanceAnalysisOn = (Boolean)method.invoke(null, new Object[]{});
	    	
	    	// Only the exact value "on" enables method invoke analysis; a missing property counts
	    	// as "off".
	    	methodInvokeAnalyzeOn = "on".equals(System.getProperty(RENTEDEX_ANALYSIS, "off"));
		} catch (ClassNotFoundException e) {
			logger.warn("未配置A8缓存大小及调用方法统计支持");
		} catch (NoSuchMethodException e) {
			logger.error("", e);
		} catch (IllegalAccessException e) {
			logger.error("", e);
		} catch (InvocationTargetException e) {
			logger.error("", e);
		}
    }
    
    public static boolean isCacheSizeAnalyzeOn() {
    	return cacheSizeAnalyzeOn;
    }
	
	public static boolean isMethodInvokeAnalyzeOn() {
		return methodInvokeAnalyzeOn;
	}
	
	public static boolean isPerformanceAnalysisOn() {
		return performanceAnalysisOn;
	}
	
	public static long sizeOf(Object obj) {
		long size = 0;
		// Returns 0 when the size method was never found or its call fails.
		if(sizeAnalyzeMethod != null) {
	    	try {
	    		size = (Long)sizeAnalyzeMethod.invoke(null, new Object[]{obj});
			}
	    	catch(IllegalAccessException e){
				logger.error("IllegalAccessException", e);
			} catch (InvocationTargetException e) {
				logger.error("InvocationTargetException", e);
			}
		}
		return size;
	}
	
}
