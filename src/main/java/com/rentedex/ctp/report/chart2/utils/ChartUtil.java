/*
 * Reflection and image helpers for charts.
 */
package com.rentedex.ctp.report.chart2.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class ChartUtil {
	
	/**
	 * 获取指定 clazz  以及 其所有父类的所有字段
	 * @param clazz
	 * @return
	 */
	public static Field[] getFields(Class<? extends Object> clazz){
		Class<? extends Object> cl = clazz; 
		List<Field> fields = new ArrayList<Field>();
		// Fields are collected subclass first; the loop stops only on reaching Object, so clazz
		// must be a class extending it.
		do{
			fields.addAll(Arrays.asList(cl.getDeclaredFields()));
			cl = cl.getSuperclass();
		}while(cl != Object.class);
		return fields.toArray(new Field[fields.size()]);
	}
	
	/**
	 * 解码Base64格式图片
	 * @param imageStr
	 * @return
	 */
	public static byte[] decodeBase64String(String imageStr){
		// The PNG data prefix is dropped wherever it appears, together with anything before it;
		// without it, the whole string is decoded.
		int prefixIndex = imageStr.indexOf("data:image/png;base64,");
		String base64String = prefixIndex < 0 ? imageStr : imageStr.substring(prefixIndex + "data:image/png;base64,".length());
		return Base64.decodeBase64(base64String);
	}
	
}
