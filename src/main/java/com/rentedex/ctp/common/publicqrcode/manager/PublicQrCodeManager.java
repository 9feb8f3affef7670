/*
 * Service contract for public QR codes: look up the data manager for a category, read one record,
 * create an image plus a record, delete by category and object, and list the codes of an object.
 */
package com.rentedex.ctp.common.publicqrcode.manager;

import com.rentedex.ctp.common.barCode.vo.BarCodeParamVo;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.publicqrcode.po.PublicQrCodePO;

import java.util.List;
import java.util.Map;

/**
 * @Description: 公共服务号二维码接口
 */
public interface PublicQrCodeManager {

	public PublicQrCodeDataManager getPublicQrCodeDataManager(String category) throws BusinessException;

	public PublicQrCodePO getPublicQrCode(Long id) throws BusinessException;

	/**
	 * Returns the id of the stored image file, not the id of the QR code record.
	 */
	public Long createPublicQrCode(String category, Long objectId, Long accountId, Map<String, String> pm, BarCodeParamVo barCodeParamVo) throws BusinessException;

	public void deletePublicQrCode(String category, Long objectId) throws BusinessException;

	public List<PublicQrCodePO> getPublcQrCodeByObjectId(Long objectId) throws BusinessException;
}
