/*
 * Reflection helpers, mainly for tests, that build objects from declared constructors, read and
 * write declared fields, and call declared methods, including private ones, by calling
 * setAccessible(true) before each use. The plain variants search only the members declared on the
 * object's runtime class itself, since getDeclaredField and getDeclaredMethod do not look at
 * supertypes. The "Supper" variants search exactly one level up, in the direct superclass. All
 * failures reach the caller except in getSupperFieldValue, which logs them and returns null.
 */
package com.rentedex.ctp.common.test;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;

public class ReflectHelper {

	private static final Log log = CtpLogFactory.getLog(ReflectHelper.class);

	/**
	 * className must be fully qualified for Class.forName. intArgsClass selects the one
	 * constructor whose declared parameter types match exactly, and intArgs must match it in count
	 * and order. An exception thrown by the constructor arrives wrapped in
	 * InvocationTargetException.
	 */
	public static Object getObjectByConstructor(String className,
			Class<?>[] intArgsClass, Object[] intArgs)
			throws NoSuchMethodException, Exception {
		Object returnObj = null;
		Class<?> classType = Class.forName(className);
		Constructor<?> constructor = classType
				.getDeclaredConstructor(intArgsClass);
		constructor.setAccessible(true);
		returnObj = constructor.newInstance(intArgs);
		return returnObj;
	}

	/**
	 * Works on a private no-argument constructor too; a class with only constructors that take
	 * arguments gives NoSuchMethodException.
	 */
	public static Object getObjectByConstructor(String className)
			throws NoSuchMethodException, Exception {
		Object returnObj = null;
		Class<?> classType = Class.forName(className);
		Constructor<?> constructor = classType.getDeclaredConstructor();
		constructor.setAccessible(true);
		returnObj = constructor.newInstance();
		return returnObj;
	}

	/**
	 * A field inherited from a superclass is not found here and gives NoSuchFieldException; use
	 * setSupperFieldValue for one level up. For a primitive field the value is unboxed, and a
	 * wrong type gives IllegalArgumentException.
	 */
	public static void setFieldValue(Object object, String fieldName,
			Object fieldValue) throws NoSuchFieldException, Exception {
		Class<?> classType = object.getClass();
		Field field = null;
		field = classType.getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(object, fieldValue);
	}

	/**
	 * Looks only at the direct superclass, so a field declared two levels up is still not found.
	 */
	public static void setSupperFieldValue(Object object, String fieldName,
			Object fieldValue) throws NoSuchFieldException, Exception {
		Class<?> classType = object.getClass().getSuperclass();
		Field field = null;
		field = classType.getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(object, fieldValue);
	}

	/**
	 * Primitive field values come back boxed, for example an int field as an Integer.
	 */
	public static Object getFieldValue(Object object, String fieldName)
			throws NoSuchFieldException, Exception {
		Class<?> classType = object.getClass();
		Field field = null;
		Object fieldValue = null;
		field = classType.getDeclaredField(fieldName);
		field.setAccessible(true);
		fieldValue = field.get(object);
		return fieldValue;
	}

	/**
	 * The result is null both when the field holds null and when the lookup or read failed, so
	 * callers cannot tell these cases apart.
	 */
	public static Object getSupperFieldValue(Object object, String fieldName) {
		Class<?> classType = object.getClass().getSuperclass();
		Field field = null;
		Object fieldValue = null;
		try {
			field = classType.getDeclaredField(fieldName);
			field.setAccessible(true);
			fieldValue = field.get(object);
		} catch (NoSuchFieldException ex) {
			log.error(ex.getLocalizedMessage(), ex);
		} catch (Exception ex) {
			log.error(ex.getLocalizedMessage(), ex);
		}
		return fieldValue;
	}

	/**
	 * type must list the exact declared parameter types, for example new Class<?>[]{int.class} for
	 * a method taking an int; Integer.class would not match it.
	 */
	public static Object invokeMethod(Object object, String methodName,
			Class<?>[] type, Object[] value) throws NoSuchMethodException,
			Exception {
		Class<?> classType = object.getClass();
		Method method = null;
		Object fieldValue = null;
		method = classType.getDeclaredMethod(methodName, type);
		method.setAccessible(true);
		fieldValue = method.invoke(object, value);
		return fieldValue;
	}

	/**
	 * The method is found on the superclass but invoked on object, and Method.invoke dispatches
	 * dynamically for non-private instance methods. If the subclass overrides the method, the
	 * override runs.
	 */
	public static Object invokeSupperMethod(Object object, String methodName,
			Class<?>[] type, Object[] value) throws NoSuchMethodException,
			Exception {
		Class<?> classType = object.getClass().getSuperclass();
		Method method = null;
		Object fieldValue = null;
		method = classType.getDeclaredMethod(methodName, type);
		method.setAccessible(true);
		fieldValue = method.invoke(object, value);
		return fieldValue;
	}

	public static Object invokeMethod(Object object, String methodName)
			throws NoSuchMethodException, Exception {
		Class<?> classType = object.getClass();
		Method method = null;
		Object fieldValue = null;
		method = classType.getDeclaredMethod(methodName);
		method.setAccessible(true);
		fieldValue = method.invoke(object);
		return fieldValue;
	}

	public static Object invokeSupperMethod(Object object, String methodName)
			throws NoSuchMethodException, Exception {
		Class<?> classType = object.getClass().getSuperclass();
		Method method = null;
		Object fieldValue = null;
		method = classType.getDeclaredMethod(methodName);
		method.setAccessible(true);
		fieldValue = method.invoke(object);
		return fieldValue;
	}
}
