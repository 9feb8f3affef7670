package com.rentedex.ctp.util.annotation;

import java.lang.annotation.Annotation;

/**
 * 某个 bean 的类上的一个注解（AnnotationHandler 扫描 Spring bean 时收集）。
 */
public class ClassAnnotation {
	private final Class<?> clazz;
	private final String beanName;
	private final Annotation annotation;

	public ClassAnnotation(Class<?> clazz, String beanName, Annotation annotation) {
		this.clazz = clazz;
		this.beanName = beanName;
		this.annotation = annotation;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public String getClassName() {
		return clazz.getName();
	}

	public String getBeanName() {
		return beanName;
	}

	public Annotation getAnnotation() {
		return annotation;
	}

	@Override
	public int hashCode() {
		return (beanName == null ? 0 : beanName.hashCode()) * 31 + clazz.hashCode() * 7 + annotation.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ClassAnnotation)) {
			return false;
		}
		ClassAnnotation o = (ClassAnnotation) obj;
		return (beanName == null ? o.beanName == null : beanName.equals(o.beanName)) && clazz.equals(o.clazz)
				&& annotation.equals(o.annotation);
	}

	@Override
	public String toString() {
		return beanName + " " + clazz.getName() + " @" + annotation.annotationType().getSimpleName();
	}
}
