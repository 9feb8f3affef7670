/*
 * Looks up the BarCodeInfo whose objectId matches, through an HQL query handed to the inherited
 * findUnique with one positional parameter.
 */
package com.rentedex.ctp.common.barCode.dao;

import com.rentedex.ctp.common.barCode.domain.BarCodeInfo;
import com.rentedex.ctp.common.dao.BaseDao;

public class BarCodeDao extends BaseDao<BarCodeInfo> {
	
	public BarCodeInfo getByObjectId(Long objectId) {
		StringBuilder hql = new StringBuilder("from ").append(BarCodeInfo.class.getName())
		.append(" as b where b.objectId=?");
		return (BarCodeInfo)super.findUnique(hql.toString(),null, objectId);
	}

}
