/*
 * Marks a no-argument bean method to be called after the BeansOfType result of the inface
 * interface changes.
 */
package com.rentedex.ctp.dubbo;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解：当 inface 指定接口的 BeansOfType 发生变化后，
 * 调用被标注的方法
 *
 */

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Inherited
public @interface RefreshInterfacesAfterUpdate {
	/**
	 * Interface whose BeansOfType changes trigger the call.
	 */
	Class inface();
}
