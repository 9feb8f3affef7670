/*
 * Unchanging record of one annotated field found while scanning a bean, holding the scanned class,
 * the bean name, the field and the annotation instance, all set in the constructor.
 */
package com.rentedex.ctp.util.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

/**
 * 对象的字段
 */
public class FieldAnnotation {
	/**
	 * Raw Class type; AnnotationHandler stores the class behind any AOP proxy here.
	 */
	private final Class clazz;
	private final String beanName;
	private final Field field;
	private final Annotation annotation;
	
	public FieldAnnotation(Class clazz, String beanName,Field field, Annotation annotation) {
		this.clazz = clazz;
		this.beanName = beanName;
		this.field = field;
		this.annotation = annotation;
	}
	public Class getClazz() {
		return clazz;
	}
	public String getBeanName() {
		return beanName;
	}
	public Field getField() {
		return field;
	}
	public Annotation getAnnotation() {
		return annotation;
	}
}
