/*
 * Runtime field annotation read by InjectAnnotationBeanPostProcessor to fill a field from a Spring
 * bean.
 */
package com.rentedex.ctp.util.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A blank beanName means the field's own name is used as the bean name.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Inject {
	/**
     * 注入用的beanName
     * @return
     */
	String beanName() default "";
	/**
	 * 是否是必须要加入的变量
	 * 为true表示必须要注入，如果找不到要注入的bean就报错。
	 * 为false时即使注入的bean不存在也不会报错，但是会在日志里输出注入失败的warning信息。
	 * @return
	 */
	boolean required() default true;
}
