/*
 * Runtime-retained method annotation naming the NotificationType a method handles.
 */
package com.rentedex.ctp.util.annotation;

import com.rentedex.ctp.cluster.notification.NotificationType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于标注方法处理某类NotificationType
 * 
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface HandleNotification {
	/**
	 * Has no default, so every use must name a type.
	 */
	public NotificationType type();
}
