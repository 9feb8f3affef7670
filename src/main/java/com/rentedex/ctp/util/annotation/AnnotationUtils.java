package com.rentedex.ctp.util.annotation;

import java.lang.annotation.Annotation;

/**
 * 取类上的注解（交给 Spring 的 AnnotationUtils）。
 */
public final class AnnotationUtils {

	private AnnotationUtils() {
	}

	/** 类上的全部注解 */
	public static Annotation[] getAnnotations(Class<?> clazz) {
		Annotation[] a = org.springframework.core.annotation.AnnotationUtils.getAnnotations(clazz);
		return a == null ? new Annotation[0] : a;
	}
}
