package com.rentedex.ctp.util.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * 某个 bean 的方法上的一个注解（AnnotationHandler 扫描 Spring bean 时收集）。
 */
public class MethodAnnotation {
	private final Class<?> clazz;
	private final String beanName;
	private final Method method;
	private final Annotation annotation;

	public MethodAnnotation(Class<?> clazz, String beanName, Method method, Annotation annotation) {
		this.clazz = clazz;
		this.beanName = beanName;
		this.method = method;
		this.annotation = annotation;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public String getBeanName() {
		return beanName;
	}

	public Method getMethod() {
		return method;
	}

	public String getMethodName() {
		return method.getName();
	}

	public Annotation getAnnotation() {
		return annotation;
	}

	@Override
	public int hashCode() {
		return (beanName == null ? 0 : beanName.hashCode()) * 31 + method.hashCode() * 7 + annotation.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MethodAnnotation)) {
			return false;
		}
		MethodAnnotation o = (MethodAnnotation) obj;
		return (beanName == null ? o.beanName == null : beanName.equals(o.beanName)) && method.equals(o.method)
				&& annotation.equals(o.annotation);
	}

	@Override
	public String toString() {
		return beanName + "." + method.getName() + " @" + annotation.annotationType().getSimpleName();
	}
}
