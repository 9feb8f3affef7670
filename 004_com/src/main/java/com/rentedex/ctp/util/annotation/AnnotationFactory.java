/*
 * Defines lookups of annotations found on beans, grouped by annotation type at class, method and
 * parameter level. init runs the scan, the per-type getters return the records for one type, and
 * the getAll methods return whole maps keyed by annotation type.
 */
package com.rentedex.ctp.util.annotation;

import java.lang.annotation.Annotation;
import java.util.Map;
import java.util.Set;

public abstract interface AnnotationFactory {
    
    public void init();

    public Set<ClassAnnotation> getAnnotationOfClass(Class<? extends Annotation> annotationType);
    
    public Set<MethodAnnotation> getAnnotationOfMethod(Class<? extends Annotation> annotationType);
    
    public Set<ParameterAnnotation> getAnnotationOfParameter(Class<? extends Annotation> annotationType);
    
    public Set<Class<? extends Annotation>> getAllAnnotationTypes();

    public Map<Class<? extends Annotation>,Set<ParameterAnnotation>> getAllAnnotationOfParameter();

    public Map<Class<? extends Annotation>,Set<MethodAnnotation>> getAllAnnotationOfMethod();

    public Map<Class<? extends Annotation>,Set<ClassAnnotation>> getAllAnnotationOfClass();

}
