package com.rentedex.ctp.util.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 优先级定义在：
 * 1、方法上 2、类上
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD,ElementType.TYPE})
public @interface After {
	/**
	 * 定义之后执行的类
	 * @return
	 */
	String[] value() default {};
	/**
	 * 创建的对象包括参数
	 * @return
	 */
	boolean withParameters() default false;
}
