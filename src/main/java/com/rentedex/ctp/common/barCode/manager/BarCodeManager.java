/*
 * Declares barcode services: storing a code against an object and category, producing an
 * attachment, and decoding content, the last two reporting failure as BusinessException.
 */
package com.rentedex.ctp.common.barCode.manager;

import java.util.Map;

import com.rentedex.ctp.common.barCode.vo.ResultVO;
import com.rentedex.ctp.common.exceptions.BusinessException;

public interface BarCodeManager {
	/**
	 * 保存条形码
	 * @param objectId
	 * @param categoryId
	 * @param barCode
	 * @param barCodeType
	 */
	void saveBarCode(Long objectId, Long categoryId, String barCode, Integer barCodeType);

	/** 生成二维码/条形码附件 */
	ResultVO getBarCodeAttachment(Map<String, Object> codeParam, Map<String, Object> customParam) throws BusinessException;

	/** 按应用类型交给对应的BarCodeTypeManager解码 */
	Object decodeBarCode(String type, String content, Map<String, Object> params) throws BusinessException;
}
