/*
 * Runtime annotation for methods and types whose single element names a NotificationType.
 */
package com.rentedex.ctp.util.annotation;

import com.rentedex.ctp.cluster.notification.NotificationType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于处理集群消息的方法进行标记，
 * 用于处理集群通知
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD,ElementType.TYPE})
public @interface HandleNotification {
	// Required, with no default, so each use must give a type.
	NotificationType type();  
}
