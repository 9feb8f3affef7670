package com.rentedex.ctp.common.test;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * All lookups use getDeclared*, so they find members declared on exactly one class: the runtime
 * class, or for the Supper variants its direct superclass. Members inherited from further up are
 * not found.
 */
public class ReflectHelper {
	
	private static final Logger log = Logger.getLogger(ReflectHelper.class);
	
    /**
     * 通过带参数的构造方法初始化类
     * @param className
     * @param intArgsClass
     * @param intArgs
     * @return
     * @throws Exception
     */
    public static Object getObjectByConstructor(String className, Class[] intArgsClass, Object[] intArgs) throws NoSuchMethodException, Exception {
        Object returnObj = null;
        Class classType = Class.forName(className);
        // The parameter types must match the declaration exactly; a constructor taking int needs
        // int.class, not Integer.class.
        Constructor constructor = classType.getDeclaredConstructor(intArgsClass);//根据参数的参数类型决定使用的构造函数
        // This also permits private constructors.
        constructor.setAccessible(true);
        returnObj = constructor.newInstance(intArgs);//根据构造函数创建实例
        return returnObj;
    }
    /**
     * 通过不带参数的构造方法初始化类
     * @param className
     * @return
     * @throws NoSuchMethodException
     * @throws Exception
     */
    public static Object getObjectByConstructor(String className) throws NoSuchMethodException, Exception {
        Object returnObj = null;
        Class classType = Class.forName(className);
        Constructor constructor = classType.getDeclaredConstructor();//使用无参构造函数
        constructor.setAccessible(true);
        returnObj = constructor.newInstance();//根据构造函数创建实例
        return returnObj;
    }
    /**
     * 给"非超类的成员"变量赋值
     * @param object
     * @param fieldName
     * @param fieldValue
     * @throws NoSuchFieldException
     * @throws Exception
     */
    public static void setFieldValue(Object object, String fieldName, Object fieldValue) throws NoSuchFieldException, Exception {
        Class classType = object.getClass();
        Field field = null;
        // A field declared only on a superclass throws NoSuchFieldException here;
        // setSupperFieldValue looks one level up.
        field = classType.getDeclaredField(fieldName);
        field.setAccessible(true);
        // Values for primitive fields are unboxed, and a null value for a primitive field throws
        // IllegalArgumentException.
        field.set(object, fieldValue);
    }
    /**
     * 给超类的成员变量赋值
     * @param object
     * @param fieldName
     * @param fieldValue
     * @throws NoSuchFieldException
     * @throws Exception
     */
    public static void setSupperFieldValue(Object object, String fieldName, Object fieldValue) throws NoSuchFieldException, Exception {
        Class classType = object.getClass().getSuperclass();
        Field field = classType.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(object, fieldValue);
    }
    /**
     * 获取非超类的成员变量的值
     * @param object
     * @param fieldName
     * @return
     * @throws NoSuchFieldException
     * @throws Exception
     */
    public static Object getFieldValue(Object object, String fieldName) throws NoSuchFieldException, Exception {
        Class classType = object.getClass();
        Field field = null;
        Object fieldValue = null;
        field = classType.getDeclaredField(fieldName);
        field.setAccessible(true); //表示通过反射可以访问字段值
        fieldValue = field.get(object);
        return fieldValue;
    }
    /**
     * 获取超类的成员变量值，出错时记录日志并返回null
     * @param object
     * @param fieldName
     * @return
     */
    public static Object getSupperFieldValue(Object object, String fieldName)  {
        // Unlike getFieldValue, errors are logged and null is returned, so a null result may mean
        // either a null field or a failed lookup.
        Class classType = object.getClass().getSuperclass();
        Field field = null;
        Object fieldValue = null;
        try {
			field = classType.getDeclaredField(fieldName);
			field.setAccessible(true); //表示通过反射可以访问字段值
			fieldValue = field.get(object);
		} catch (NoSuchFieldException ex) {
			log.error(ex.getLocalizedMessage(), ex);
		} catch (Exception ex) {
			log.error(ex.getLocalizedMessage(), ex);
		}
        return fieldValue;
    }
    /**
     * 执行带参数的"非共有"方法
     * @param object
     * @param methodName
     * @param type
     * @param value
     * @return
     * @throws NoSuchMethodException
     * @throws Exception
     */
    public static Object invokeMethod(Object object, String methodName, Class[] type, Object[] value) throws NoSuchMethodException, Exception {
        Class classType = object.getClass();
        Method method = null;
        Object fieldValue = null;
        // There is no overload resolution; the types array must equal the declared parameter
        // types.
        method = classType.getDeclaredMethod(methodName, type);
        method.setAccessible(true); //保证非共有方法能够被执行
        // Exceptions thrown by the target method arrive wrapped in InvocationTargetException.
        fieldValue = method.invoke(object, value);
        return fieldValue;
    }
    /**
     * 执行带参数的超类的方法
     * @param object
     * @param methodName
     * @param type
     * @param value
     * @return
     * @throws NoSuchMethodException
     * @throws Exception
     */
    public static Object invokeSupperMethod(Object object, String methodName, Class[] type, Object[] value) throws NoSuchMethodException, Exception {
        Class classType = object.getClass().getSuperclass();
        Method method = null;
        Object fieldValue = null;
        method = classType.getDeclaredMethod(methodName, type);//通过方法名和参数类型决定调用的方法
        method.setAccessible(true); 
        // Method.invoke dispatches virtually, so if the runtime class overrides this method, the
        // override runs rather than the superclass version.
        fieldValue = method.invoke(object, value);//调用方法
        return fieldValue;
    }
    /**
     * 执行不带参数的"非共有"方法
     * @param object
     * @param methodName
     * @return
     * @throws NoSuchMethodException
     * @throws Exception
     */
    public static Object invokeMethod(Object object, String methodName) throws NoSuchMethodException, Exception {
        Class classType = object.getClass();
        Method method = null;
        Object fieldValue = null;
        method = classType.getDeclaredMethod(methodName);
        method.setAccessible(true); //保证非共有方法能够被执行
        fieldValue = method.invoke(object);
        return fieldValue;
    }
    /**
     * 执行不带参数的父类方法
     * @param object
     * @param methodName
     * @return
     * @throws NoSuchMethodException
     * @throws Exception
     */
    public static Object invokeSupperMethod(Object object, String methodName) throws NoSuchMethodException, Exception {
        Class classType = object.getClass().getSuperclass();
        Method method = null;
        Object fieldValue = null;
        method = classType.getDeclaredMethod(methodName);
        method.setAccessible(true); //保证非共有方法能够被执行
        // Virtual dispatch applies here too, so an override in the runtime class runs instead.
        fieldValue = method.invoke(object);
        return fieldValue;
    }	
    
}
