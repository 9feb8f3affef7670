/*
 * Converts a text value to the declared type of a named bean property, which is found by creating
 * an instance through the no-argument constructor and reading its property descriptor. Blank text
 * or an unresolved property yields null; String, Integer, Long and Boolean are converted, and any
 * other type gets the text back.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

public class ObjectUtil {
    private static final Log log = CtpLogFactory.getLog(ObjectUtil.class);
	/**
	 * 根据实体的类型进行Value的转换
	 * @param mainCls
	 * @param property 属性名称
	 * @param value 实体属性的值
	 * @return
	 */
	public static Object getPropertyObject(Class mainCls,String property , String value){
		try{
		if(StringUtils.isBlank(value)){
			return null;
		}
		
		Class cls = null;
		PropertyDescriptor p;
		try {
			p= PropertyUtils.getPropertyDescriptor(mainCls.newInstance(), property);
			if (p != null) {
				cls = p.getPropertyType();
			}
		} catch (IllegalAccessException e) {
			log.error("实体的Value转类型出错：",e);
		} catch (InvocationTargetException e) {
			log.error("实体的Value转类型出错：",e);
		} catch (NoSuchMethodException e) {
			log.error("实体的Value转类型出错：",e);
		} catch (InstantiationException e) {
			log.error("实体的Value转类型出错：",e);
		}
		
		if(cls == null){
			return null;
		}
		
		String clsName = cls.getSimpleName();
		Object newValue = value;
		if("String".equals(clsName)){
			newValue = value;
		}else if("Integer".equals(clsName)){
			// Non-numeric text throws NumberFormatException out of the method, as only
			// SecurityException is caught.
			newValue = Integer.valueOf(value);
		}else if("Long".equals(clsName)){
			newValue = Long.valueOf(value);
		} else if ("Boolean".equalsIgnoreCase(clsName)) {
			newValue = ("1".equals(value) || "true".equals(value) || "t".equals(value)) ? true : false;
		}
		
		
		return newValue;
		}catch(SecurityException e){
			log.error("实体的Value转类型出错：",e);
		}
		
		return value;
	}
}
