package com.rentedex.ctp.common.barCode.manager;

/**
 * Stores an object's bar code with its category and type.
 */
public interface BarCodeManager {
	/**
	 * 保存条形码
	 * @param objectId
	 * @param categoryId
	 * @param barCode
	 * @param barCodeType
	 */
	void saveBarCode(Long objectId, Long categoryId, String barCode, Integer barCodeType);
}
