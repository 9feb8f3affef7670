/*
 * Implements QR code storage on top of BaseDao. Get and save go straight to the base class,
 * deletion is a bulk HQL update, and lookup builds HQL from the given map.
 */
package com.rentedex.ctp.common.publicqrcode.dao;

import com.rentedex.ctp.common.dao.BaseDao;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.publicqrcode.po.PublicQrCodePO;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicQrCodeDaoImpl extends BaseDao<PublicQrCodePO> implements PublicQrCodeDao {

	public PublicQrCodePO getPublicQrCode(Long id) throws BusinessException{
		return super.get(id);
	}

	public void createPublicQrCode(PublicQrCodePO publicQrCodePO) throws BusinessException{
		super.save(publicQrCodePO);
	}

	@Override
	public void deletePublicQrCode(String category, Long objectId) throws BusinessException {
		// Soft delete: the rows are kept and their state is set to 1, while new records are
		// created with state 0. Every row that matches both category and objectId is changed.
		String hql = "update PublicQrCodePO set state=:state where category=:category and objectId=:objectId";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("state", 1);
		map.put("category", category);
		map.put("objectId", objectId);
		super.bulkUpdate(hql, map);
	}

	@Override
	public List<PublicQrCodePO> findByParams(Map<String, Object> params) throws BusinessException {
		Map<String, Object> hqlPramMap = new HashMap<String, Object>(16);
		StringBuilder hql = new StringBuilder();
		hql.append("from PublicQrCodePO po where 1=1");
		// Only the objectId key is honoured and other keys are ignored. A map without that key
		// returns every record, including those with state 1.
		if (params.containsKey("objectId")) {
			hql.append(" and po.objectId=:objectId");
			hqlPramMap.put("objectId", params.get("objectId"));
		}
		return DBAgent.find(hql.toString(), hqlPramMap);
	}
}
