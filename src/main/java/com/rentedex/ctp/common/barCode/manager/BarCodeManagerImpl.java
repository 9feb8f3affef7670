package com.rentedex.ctp.common.barCode.manager;

import java.sql.SQLException;
import java.util.Map;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.barCode.vo.ResultVO;
import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * 二维码/条形码：解码交给应用类型（BarCodeTypeManager.getType()）对应的实现。
 */
public class BarCodeManagerImpl implements BarCodeManager {

	@Override
	public void saveBarCode(Long objectId, Long categoryId, String barCode, Integer barCodeType) {
		throw new UnsupportedOperationException("saveBarCode");
	}

	@Override
	public ResultVO getBarCodeAttachment(Map<String, Object> codeParam, Map<String, Object> customParam) throws BusinessException {
		throw new UnsupportedOperationException("getBarCodeAttachment");
	}

	@Override
	public Object decodeBarCode(String type, String content, Map<String, Object> params) throws BusinessException {
		for (BarCodeTypeManager typeManager : AppContext.getBeansOfType(BarCodeTypeManager.class).values()) {
			if (typeManager.getType().equals(type)) {
				try {
					return typeManager.decode(content, params);
				} catch (SQLException e) {
					throw new BusinessException(e);
				}
			}
		}
		return new ResultVO(false, "不支持的二维码类型：" + type);
	}
}
