/*
 * Persists and queries CmpLBSBase location records, mostly through DBAgent's Hibernate-style
 * calls, with one native SQL delete run on a JDBCAgent. Single-record reads share the private
 * getCmpLBSBaseInfo lookup. The batch updates and deletes first load each entity, change or filter
 * it in memory, and then hand the whole list to DBAgent in one call. Deletes by id remove only
 * records whose owner is the current user, while the deletes by master data id and by state apply
 * no owner check.
 */
package com.rentedex.ctp.common.lbs.dao.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.lbs.dao.CmpLBSBaseDao;
import com.rentedex.ctp.common.lbs.po.CmpLBSBase;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMSQLOperation;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMTrackUtils;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CmpLBSBaseDaoImpl extends BaseHibernateDao<CmpLBSBase> implements CmpLBSBaseDao {

	private static final Log log = LogFactory.getLog(CmpLBSBaseDaoImpl.class);

	@Override
	public CmpLBSBase getCmpLBSBaseById(long LBSId) {
		return DBAgent.get(CmpLBSBase.class, LBSId);
	}

	/**
	 * Returns false rather than throwing on any failure: an unknown id makes setState throw inside
	 * the try, and that exception is logged at info level and reported as false.
	 */
	@Override
	public boolean updateCmpLBSBase(long lbsId, int state) {
		try {
			CmpLBSBase entity = this.getCmpLBSBaseInfo(lbsId);
			entity.setState(state);
			DBAgent.update(entity);
			return true;
		} catch (Exception e) {
			log.info("Update CmpLBSBase fail!", e);
			return false;
		}
	}

	/**
	 * Returns false only for a null or empty list. Ids with no record are skipped, and the rest
	 * get the new state and are merged in one mergeAll call, so the result is true even when no id
	 * matched.
	 */
	@Override
	public boolean updateCmpLbsByIds(List<Long> ids, int state) {
		if (ids == null || ids.isEmpty()) {
			return false;
		}

		List<CmpLBSBase> entities = null;
		CmpLBSBase entity = null;
		entities = new LinkedList<CmpLBSBase>();
		for (Long id : ids) {
			entity = this.getCmpLBSBaseInfo(id);
			if (entity != null) {
				entity.setState(state);
				entities.add(entity);
			}
		}

		DBAgent.mergeAll(entities);

		return true;
	}

	/**
	 * The id is read after saveOrUpdate so that a new record returns the id it was given on save.
	 */
	@Override
	public long saveCmpLBSBase(CmpLBSBase cmpLBSBase) {
		DBAgent.saveOrUpdate(cmpLBSBase);
		return cmpLBSBase.getId().longValue();
	}

	/**
	 * Result codes: 1 when the record existed and was deleted, 0 when it belongs to another user
	 * and is kept, and -1 when no record has that id.
	 */
	@Override
	public int deleteCmpLBSBase(long id) {
		int i = 1;
		CmpLBSBase entity = this.getCmpLBSBaseInfo(id);
		if (entity != null) {
			if (AppContext.currentUserId() == entity.getOwnerId()) {
				DBAgent.delete(entity);
			}else {
				i = 0;
				log.info("Delete CmpLBSBase fail,Eorror!");
			}
		}else {
			i = -1;
			log.info("Delete CmpLBSBase fail,The Data Is Null!");
		}
		
		return i;
	}

	/**
	 * Returns -1 for a null or empty list and otherwise 1, whatever was removed. Null ids, unknown
	 * ids and records owned by other users are left out of the single deleteAll without notice.
	 */
	@Override
	public int deleteCmpLBSBases(List<Long> lBSIds) {
		
		if (lBSIds == null || lBSIds.isEmpty()) {
			return -1;
		}

		List<CmpLBSBase> entities = null;
		CmpLBSBase entity = null;
		entities = new LinkedList<CmpLBSBase>();
		for (Long temp : lBSIds) {
			if (temp == null) {
				continue;
			}
			entity = this.getCmpLBSBaseInfo(temp);
			if (entity != null) {
				if (AppContext.currentUserId() == entity.getOwnerId()) {
					entities.add(entity);
				}
			}
		}

		DBAgent.deleteAll(entities);
		
		return 1;

	}

	/**
	 * Runs a named-parameter HQL query that returns every record linked to the given form master
	 * data id, possibly as an empty list.
	 */
	@Override
	public List<CmpLBSBase> getInfoByMasterDataId(long masterDataId) {
		String hql = "from CmpLBSBase as lbs where lbs.referenceFormMasterDataId = :masterDataId";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("masterDataId", masterDataId);
		return DBAgent.find(hql, map);
	}

	/**
	 * Always returns true, and a master data id with no linked records changes nothing.
	 */
	@Override
	public boolean deleteInfoByMasterDataId(long masterDataId) {
		List<CmpLBSBase> entities = this.getInfoByMasterDataId(masterDataId);
		if (entities != null && !entities.isEmpty()) {
			DBAgent.deleteAll(entities);
		}
		return true;
	}

	/**
	 * Loads the linked records, sets the state on each in memory, then merges them together;
	 * returns true whether or not any were found.
	 */
	@Override
	public boolean updateStateByMasterDataId(long masterDataId, int state) {

		List<CmpLBSBase> entities = this.getInfoByMasterDataId(masterDataId);
		if (entities != null && !entities.isEmpty()) {
			for (CmpLBSBase entity : entities) {
				entity.setState(state);
			}
			DBAgent.mergeAll(entities);
		}

		return true;
	}

	/**
	 * Builds the HQL from optional filters in params: userId (a numeric string parsed with
	 * Long.parseLong), category (an Integer), and a creation-time range that applies only when
	 * both startTime and endTime are non-blank. Results come newest first and are paged through
	 * FlipInfo.
	 */
	@Override
	public List<CmpLBSBase> getListCmpLBSBase(Map<String, Object> params, FlipInfo info) {

		String hql = "from CmpLBSBase where 1=1";
		Map<String, Object> param = new HashMap<String, Object>();
		
		if (params != null) {
			String ownerId = (String) params.get("userId");
			String startTime = (String) params.get("startTime");
			String endTime = (String) params.get("endTime");
			Integer from = (Integer) params.get("category");
			
			if (Strings.isNotBlank(ownerId)) {
				param.put("ownerId", Long.parseLong(ownerId));
				hql += " and owner_Id = :ownerId";
			}
			if (from != null) {
				param.put("category", from);
				hql += " and category = :category";
			}
			// A value of 10 characters or fewer is taken as date-only and padded, so the range
			// runs from the first second of the start day to the last second of the end day. An
			// unparseable value is logged and rethrown as IllegalArgumentException.
			if (Strings.isNotBlank(startTime) && Strings.isNotBlank(endTime)) {
				try {
					if(startTime.length() <= 10){
						startTime += " 00:00:00";
					}
					if(endTime.length() <= 10){
						endTime += " 23:59:59";
					}
					Date fTime = Datetimes.parse(startTime,"yyyy-MM-dd HH:mm");
					Date tTime = Datetimes.parse(endTime,"yyyy-MM-dd HH:mm");
					param.put("startTime", fTime);
					param.put("endTime", tTime);
					hql += " and create_date between :startTime AND :endTime";
				} catch (Exception e) {
					log.error(e);
					throw new IllegalArgumentException(e);
				}
			}
		}
		hql += " order by create_date desc";
		return DBAgent.find(hql, param, info);
	}

	/**
	 * Runs a bulk HQL delete by state; any exception is swallowed and returned as false.
	 */
	@Override
	public boolean deleteInfoByState(int state) {
		String sql = "delete from CmpLBSBase as lbs where lbs.state = :state";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("state", state);
		try {
			DBAgent.bulkUpdate(sql, map);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Shared lookup for the update and delete methods; returns null for an unknown id.
	 */
	private CmpLBSBase getCmpLBSBaseInfo(long id) {
		return DBAgent.get(CmpLBSBase.class, id);
	}

	/**
	 * Removes with native SQL every row tied to formDataId except those whose ids are listed in
	 * notIn. An empty notIn removes all of them, and notIn itself must not be null. Returns the
	 * row count from execute.
	 */
	@Override
	public int deleteCmpLbsBases(long formDataId, List<Long> notIn) {
		String[] notInIds = new String[notIn.size()];
		for(int i = 0 ; i < notIn.size() ; i++){
			notInIds[i] = String.valueOf(notIn.get(i));
		}
		
		int count = 0;
		// Registers the delete on cmp_lbs_base with the JDBC monitor before the statement runs.
		JMTrackUtils.putTrackTableInfo(JMSQLOperation.Delete, new String[]{"cmp_lbs_base"});
		String sql = "delete from cmp_lbs_base where REFERENCE_FORMMASTERDATA_ID="+formDataId;
		if (notInIds.length > 0) {
			sql += " and ID not in(" + StringUtil.arrayToString(notInIds) + ")";
		}
		JDBCAgent jdbc = new JDBCAgent();
		try {
			count = jdbc.execute(sql);
		} catch (BusinessException e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage(), e);
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage(), e);
		}finally{
			jdbc.close();
		}
		return count;
	}
}
