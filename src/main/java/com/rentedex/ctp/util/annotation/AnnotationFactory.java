/*
 * Contract for an index of annotations gathered from beans and grouped by annotation type into
 * class, method, parameter and field records; init does the gathering.
 */
package com.rentedex.ctp.util.annotation;

import java.lang.annotation.Annotation;
import java.util.Map;
import java.util.Set;

public interface AnnotationFactory {

	/**
	 * 初始化
	 */
	void init();

	/**
	 * Per-type lookup. AnnotationHandler's version returns null before its scan finishes and when
	 * no record of that type exists, so callers must check for null.
	 */
	Set<ClassAnnotation> getAnnotationOfClass(Class<? extends Annotation> annotationType);

	Set<MethodAnnotation> getAnnotationOfMethod(Class<? extends Annotation> annotationType);

	Set<ParameterAnnotation> getAnnotationOfParameter(Class<? extends Annotation> annotationType);
	
	Set<FieldAnnotation> getAnnotationOfField(Class<? extends Annotation> annotationType);
	
	Set<Class<? extends Annotation>> getAllAnnotationTypes();

	Map<Class<? extends Annotation>, Set<ParameterAnnotation>> getAllAnnotationOfParameter();

	Map<Class<? extends Annotation>, Set<MethodAnnotation>> getAllAnnotationOfMethod();

	Map<Class<? extends Annotation>, Set<ClassAnnotation>> getAllAnnotationOfClass();
	
	Map<Class<? extends Annotation>, Set<FieldAnnotation>> getAllAnnotationOfField();

}
