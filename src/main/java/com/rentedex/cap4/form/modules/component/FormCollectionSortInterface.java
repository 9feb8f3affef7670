/*
 * Gives implementers an Integer sort key for ordering them in collections.
 */
package com.rentedex.cap4.form.modules.component;

/**
 * 集合排序接口
 *
 */
public interface FormCollectionSortInterface {
	
	Integer getSort();

}
