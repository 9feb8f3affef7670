package com.rentedex.ctp.util;

import org.apache.commons.lang.StringUtils;

/**
 * 用于处理指令<br />
 */
public final class IdentifierUtil {
	/**
	  * 标识符初始化
	  * @param initialCapacity 初次大小
	  * @param initialValue 初次时空位所填的字符
	  * @return
	  */
    public static String newIdentifier(int initialCapacity, char initialValue) {
        StringBuilder sb = new StringBuilder();
        // A capacity of zero or less gives an empty string.
        for(int i = 0 ; i < initialCapacity ; i++){
        	sb.append(initialValue);
        }
		return sb.toString();
    }
    
    /**
	  * 将原始标识符补齐到指定长度
	  * @param originalIdentifier 原始标识符
     * @param capacity 目标长度
     * @param initialValue 补齐时空位所填的字符
     * @return
     */
    public static String newIdentifier(String originalIdentifier,int capacity, char initialValue){
    	if(originalIdentifier == null){
    		return newIdentifier(capacity, initialValue);
    	}else{
    		int increaseSize = capacity - originalIdentifier.length();
    		// Never truncates: a longer identifier comes back unchanged, while ("ab", 4, '0')
    		// gives "ab00".
    		if(increaseSize < 1){
				return originalIdentifier;
    		}else{
	    		StringBuilder sb = new StringBuilder(originalIdentifier);
	            for(int i = 0 ; i < increaseSize ; i++){
	            	sb.append(initialValue);
	            }
				return sb.toString();
    		}
    	}
    }
    
	/**
	 * 获取标识符中指定位置的字符
	 * @param identifier 标识符
	 * @param index 数据库索引
	 * @return 如果返回 ＜tt＞＜b＞null＜/b＞＜/tt＞ 则无需处理
	 */
	public static Character lookup(String identifier, int index){
		if(StringUtils.isEmpty(identifier)){
			return null;
		}
		// The index must be between 0 and length minus 1, or charAt throws
		// StringIndexOutOfBoundsException.
		return identifier.charAt(index);
	}

	/**
	 * 判断标识符中指定位置的字符是否等于给定值
	 * @param identifier 标识符
	 * @param index 数据库索引
	 * @param value 要比较的值
	 * @return
	 */
	public static boolean lookupInner(String identifier, int index, char value){
		
		if(StringUtils.isEmpty(identifier)){
			return false;
		}

		// Unboxing is safe because the empty check above means lookup cannot return null here.
		if(lookup(identifier, index) == value){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 指令变更
	 * @param identifier 当前指令
	 * @param index 数据库索引
	 * @param value 值
	 * @return 新的指令
	 */
	public static String update(String identifier, int index, char value){
		if(StringUtils.isEmpty(identifier)){
			return null;
		}
		
		// A null or empty identifier gives null rather than a new one. The index must be in range
		// or the array store throws.
		char[] cs = identifier.toCharArray();
		cs[index] = value;
		return new String(cs);
	}
}
