/*
 * Runtime annotation for methods or types holding a required value array; because of @Inherited, a
 * class-level use also applies to subclasses.
 */
package com.rentedex.ctp.util.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD,ElementType.TYPE})
@Inherited
public @interface Condition {
	/**
	 * 如["key","COMPLETE"]表示，判断的key为COMPLETE时创建对象
	 * @return
	 */
	String[] value();
}
