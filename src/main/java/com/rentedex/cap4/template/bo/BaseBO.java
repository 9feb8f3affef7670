/*
 * Contract for serializable template business objects: build them from a JSON-style map, export
 * them back to one, and clear their internal values.
 */
package com.rentedex.cap4.template.bo;

import java.io.Serializable;
import java.util.Map;

public interface BaseBO extends Serializable {

	/**
	 * 从json中初始化基础对象
	 * @param obj
	 */
	void importFromJSon(Map<String,Object> obj);

	/**
	 * 将基本对象导出至json
	 * @return
	 */
	Map<String, Object> exportToJSon();

	/**
	 * 清除对象内部属性值
	 */
	void clear();
	
}
