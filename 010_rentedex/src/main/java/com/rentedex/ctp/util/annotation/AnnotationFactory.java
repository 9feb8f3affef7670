/*
 * Defines a registry of annotations found on classes and methods: init builds it, then the getters
 * return the entries for one annotation type or the whole map keyed by type, so lookups need init
 * first.
 */
package com.rentedex.ctp.util.annotation;

import java.lang.annotation.Annotation;
import java.util.Map;
import java.util.Set;

public interface AnnotationFactory {

	/**
	 * 初始化
	 */
	public void init();
	
	/**
	 * 获得某一类标注过的类和注解
	 * @param annotationType
	 * @return
	 */
	public Set<ClassAnnotation> getAnnotationOfClass(Class<? extends Annotation> annotationType);
	
	/**
	 * 获得某一类标注过的方法和注解
	 * @param annotationType
	 * @return
	 */
	public Set<MethodAnnotation> getAnnotationOfMethod(Class<? extends Annotation> annotationType);
	
	/**
	 * 获得所有标注过的方法和注解
	 * @return
	 */
	public Map<Class<? extends Annotation>, Set<MethodAnnotation>> getAllAnnotationOfMethod();
	
	/**
	 * 获得所有标注过的类和注解
	 * @return
	 */
	public Map<Class<? extends Annotation>, Set<ClassAnnotation>> getAllAnnotationOfClass();
}
