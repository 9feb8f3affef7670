/*
 * Base for template business objects that, besides the BaseBO map contract, must load their fields
 * from a persistence object of type T.
 */
package com.rentedex.cap4.template.bo;

import com.rentedex.ctp.common.exceptions.BusinessException;

public abstract class AbstractBaseBO<T> implements BaseBO {

	/**
	 * 从模板PO对象中导入属性
	 * @param po
	 * @throws BusinessException
	 */
	public abstract void importFromPO(T po) throws BusinessException;
	
}
