/*
 * Runtime annotation for types and methods with an optional name, empty by default, and a required
 * url string.
 */
package com.rentedex.ctp.util.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface WebServiceAnnotation {
	String name() default "";
	String url();
}
