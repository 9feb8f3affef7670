/*
 * Runtime method annotation marking a listener for one Event class, with an async flag, a
 * deprecated trigger mode and an order among several listeners of one event; defaults are false,
 * immediately and 0.
 */
package com.rentedex.ctp.util.annotation;

import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.event.EventTriggerMode;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RUNTIME retention lets reflection, such as AnnotationHandler's method scan, read it.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.METHOD})
@Inherited
public @interface ListenEvent {
	/**
	 * 监听者处理事件的类型
	 * 
	 * @return
	 */
	public Class<? extends Event> event();

	/**
	 * 监听者是否异步执行，默认是false
	 * 
	 * @return
	 */
	public boolean async() default false;

	/**
	 * 监听听的触发方式，用于底层
	 * 
	 * @return
	 */
	@Deprecated
	public EventTriggerMode mode() default EventTriggerMode.immediately;

	/**
	 * 一个事件，多个监听者情况，排序，缺省都是0
	 * 
	 * @return
	 */
	public int order() default 0;
}
