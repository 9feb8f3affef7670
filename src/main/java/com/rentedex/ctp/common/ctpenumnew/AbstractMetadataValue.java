package com.rentedex.ctp.common.ctpenumnew;

import com.rentedex.ctp.common.po.BasePO;

/**
 * 元数据（枚举）的值的基类：持久化对象，带ID。
 */
public abstract class AbstractMetadataValue extends BasePO {

	private static final long serialVersionUID = 1L;
}
