/*
 * Builds an HQL query over operation logs from an optional module filter and optional time bounds,
 * binding each value as a named parameter, and runs it through the inherited find. Deletion by id
 * goes straight to the inherited delete.
 */
package com.rentedex.ctp.common.operationlog.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.po.operationlog.OperationLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationLogDaoImpl extends BaseHibernateDao<OperationLog> implements OperationLogDao {
	@Override
	public List<OperationLog> queryByCondition(String category,String startTime,String endTime)throws Exception{
		// Tracks whether a where clause already exists, so the time condition joins with "and"
		// instead of opening a second "where".
		boolean haveCat = false;
		Map<String,Object> map = new HashMap<String,Object>();
		String hql = "from OperationLog as log";
		if((category!=null)&&!("".equals(category))){
			hql+=" where log.moduleId = :category";
			map.put("category", category);
			haveCat = true;
		}
		if((startTime!=null)&&!("".equals(startTime))&&(endTime!=null)&&!("".equals(endTime))){
			if(haveCat){
				hql += " and ";
			}else{
				hql += " where ";
			}
			hql+=" log.actionTime between :startTime  and :endTime";
			map.put("startTime",startTime);
			map.put("endTime",endTime);
		}
		else if((startTime!=null)&&!("".equals(startTime))&&((endTime==null)||"".equals(endTime))){
			if(haveCat){
				hql += " and ";
			}else{
				hql += " where ";
			}
			hql+=" log.actionTime > :startTime";
			map.put("startTime",startTime);
		}
		else if(((startTime==null)||"".equals(startTime))&&((endTime!=null)&&!("".equals(endTime)))){
			if(haveCat){
				hql += " and ";
			}else{
				hql += " where ";
			}
			hql+=" log.actionTime < :endTime";
			map.put("endTime",endTime);
		}
		// The map holds only the parameters actually named in the HQL, so each named parameter
		// gets a value.
		return super.find(hql, map);
	}

	@Override
	public void deleteById(long id) {
		super.delete(id);
	}
	
	
}
