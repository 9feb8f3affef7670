/*
 * Declares storage access for public QR code records: fetch by id, insert, delete by category and
 * object id, and query by a parameter map.
 */
package com.rentedex.ctp.common.publicqrcode.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.publicqrcode.po.PublicQrCodePO;

import java.util.List;
import java.util.Map;

public interface PublicQrCodeDao {

	public PublicQrCodePO getPublicQrCode(Long id) throws BusinessException;

	public void createPublicQrCode(PublicQrCodePO publicQrCodePO) throws BusinessException;

	/**
	 * Acts on every record that matches both the category and the object id, not on a single
	 * record.
	 */
	public void deletePublicQrCode(String category, Long objectId) throws BusinessException;

	public List<PublicQrCodePO> findByParams(Map<String, Object> params) throws BusinessException;
}
