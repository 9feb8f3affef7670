/*
 * Loads type T form data by ids and converts it to and from string-keyed maps.
 */
package com.rentedex.cap4.form.modules.engin.base.formData;

import java.util.Map;

/**
 * 该接口主要是为了实现没有传入FormDataMasterBean对象时如何实现在getData时从缓存中读取数据。
 * 
 *
 */
public interface CAPFormDataCacheLoadManager<T> {
	
	T getData(Long dataId,Long formId);
	
	Map<String,Object> object2JsonMap(T t);
	
	T jsonMap2Object(Map<String,Object> params);

}
