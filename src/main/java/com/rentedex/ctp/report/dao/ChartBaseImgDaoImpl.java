/*
 * Persists and reads Base64 image strings through the DBAgent helper, and runs a delete statement
 * through JDBCAgent.
 */
package com.rentedex.ctp.report.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.po.RPTBaseImg;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.JDBCAgent;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ChartBaseImgDaoImpl implements ChartBaseImgDao {

	@Override
	public void saveBaseImg(RPTBaseImg baseImg) throws BusinessException {
		DBAgent.save(baseImg);
	}

	@Override
	public String getBaseImgForId(String id) throws BusinessException {
		StringBuilder hql = new StringBuilder();
		hql.append("SELECT NEW RPTBaseImg(img.id,img.baseImg,img.createTime,img.type) FROM RPTBaseImg img where img.id= :imgid");
		Map<String, Object> queryMap = new HashMap<String, Object>();
		// The id must be a numeric string, since Long.valueOf throws on anything else.
		queryMap.put("imgid", Long.valueOf(id));
		// The HQL builds the image from four selected columns; only the first row is used, and a
		// missing id makes get(0) throw.
		RPTBaseImg img = (RPTBaseImg) DBAgent.find(hql.toString(), queryMap).get(0);
		return img.getBaseImg();
	}

	@Override
	public void deleteImg() throws Exception {
		String sqlStr = "";
		JDBCAgent jdbcAgent = new JDBCAgent();
		try {
			jdbcAgent.execute(sqlStr);
		} catch (SQLException e) {
			throw new Exception(e);
		} finally {
			// The agent is closed whether execute succeeds or fails, and a SQLException reaches
			// the caller wrapped in a plain Exception.
			if (jdbcAgent != null) {
				jdbcAgent.close();
			}
		}
	}
}
