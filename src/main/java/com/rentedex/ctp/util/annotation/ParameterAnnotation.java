/*
 * Immutable record of one annotation found on a method parameter, holding the bean's class, bean
 * name, method, method name, a parameter name and the annotation. AnnotationHandler creates these
 * while scanning and stores them per annotation type.
 */
package com.rentedex.ctp.util.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * equals and hashCode are not overridden, so equality is identity and a HashSet keeps every
 * instance, even for the same parameter.
 */
public class ParameterAnnotation {
    private final Class clazz;
    private final String beanName;
    private final String methodName;
    private final Method method;
    /**
     * May be null; the only construction shown, in AnnotationHandler, passes null.
     */
    private final String parameterName;
    private final Annotation annotation;
    public ParameterAnnotation(Class clazz, String beanName, Method method, String parameterName, Annotation annotation) {
        super();
        this.clazz = clazz;
        this.beanName = beanName;
        this.method = method;
        // The name is read eagerly, so a null method throws NullPointerException here.
        this.methodName = method.getName();
        this.parameterName = parameterName;
        this.annotation = annotation;
    }
    public Class getClazz() {
        return clazz;
    }
    public String getBeanName() {
        return beanName;
    }
    public String getMethodName() {
        return methodName;
    }
    public String getParameterName() {
        return parameterName;
    }
    public Annotation getAnnotation() {
        return annotation;
    }
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ParameterAnnotation [bean=");
        builder.append(beanName);
        builder
                .append(", method=")
                .append(methodName)
                .append(", parameter=")
                .append(parameterName)
                .append("]");
        
        return builder.toString();
    }
    public Method getMethod() {
        return method;
    }
}
