package com.rentedex.cap4.form.modules.engin.base.formData;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自定义注解-表单数据缓存删除
 *
 */
@Target(ElementType.METHOD)  
@Retention(RetentionPolicy.RUNTIME)  
@Documented
public @interface CAPFormDataCacheRemove {
	/**
	 * dataId在参数表的位置,从0开始算
	 */
	int dataBeanPosition() default 1;
	/**
	 * dataId
	 * @return
	 */
	boolean byId() default false;
	
	/**
	 * formBean在参数表的位置,从0开始算
	 */
	int formBeanPosition() default -1;
	/**
	 * formId
	 * @return
	 */
	boolean byFormId() default false;

}
