package com.rentedex.ctp.util.uuidlong;

public interface UUIDLongGenerator {
	
	/**
	 * Shared date patterns. Only DATETIME_MS_PATTERN keeps milliseconds.
	 */
	String DATETIME_MS_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
	
	String DAY_PATTERN = "yyyy-MM-dd";

	String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 生成唯一 ID.
     *
     * @return 生成的唯一 long 型 id
     */
    long getID();
    
	/**
	 * 解析 ID.
	 *
	 * @param uid 要解析的 id
	 * @return 解析后的字符串
	 */
	String parseID(long uid);
	
}
