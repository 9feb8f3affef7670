/*
 * Converts a string value to the type of a named property on an entity class. String, Integer or
 * int, Long or long, and Boolean or boolean properties are converted; any other type keeps the
 * string. The property type comes from a bean descriptor looked up on a fresh instance, so the
 * class needs an accessible no-argument constructor.
 */
package com.rentedex.ctp.util;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 按实体属性的类型转换字符串值
 *
 */
public class ObjectUtil {
    
    private static final Log log = LogFactory.getLog(ObjectUtil.class);
    
    /**
     * 判断属性值的类型
     * @param mainCls 实体类
     * @param property 属性名
     * @param value 字符串值
     * @return 转换后的值
     */
    public static Object getPropertyObject(Class mainCls , String property , String value) {
        try {
            // Blank input, including whitespace only, returns null before any reflection is done.
            if(StringUtils.isBlank(value)) {
                return null;
            }
            Class cls = null;
            try {
                // If instantiation or the descriptor lookup fails, the failure is logged and cls
                // stays null, so the raw string is returned.
                PropertyDescriptor p = PropertyUtils.getPropertyDescriptor(mainCls.newInstance(), property);
                if (p != null) {
                    cls = p.getPropertyType();
                }
            } catch(IllegalAccessException e){
                log.error("实体的Value转类型出错：" , e);
            } catch (InvocationTargetException e) {
                log.error("实体的Value转类型出错：" , e);
            } catch (NoSuchMethodException e) {
                log.error("实体的Value转类型出错：" , e);
            } catch (InstantiationException e) {
                log.error("实体的Value转类型出错：" , e);
            }
            if (cls == null) {
                return value;
            }
            
            String clsName = cls.getSimpleName();
            Object newValue = value;
            if("String".equals(clsName)) {
                newValue = value;
            } else if("Integer".equals(clsName) || "int".equals(clsName)) {
                // Text such as "12a" throws NumberFormatException, which is not caught here and
                // reaches the caller.
                newValue = Integer.valueOf(value);
            } else if("Long".equalsIgnoreCase(clsName)) {
                newValue = Long.valueOf(value);
            } else if("Boolean".equalsIgnoreCase(clsName)) {
                // Only "1", "true" and "t" give true, and the match is case-sensitive, so "TRUE"
                // or "yes" give false.
                if("1".equals(value) || "true".equals(value) || "t".equals(value)) {
                    newValue = Boolean.TRUE;
                } else {
                    newValue = Boolean.FALSE;
                }
            } 
            return newValue;
        } catch(SecurityException e) {
            log.error("实体的Value转类型出错：" , e);
            return value;
        }
    }
}
