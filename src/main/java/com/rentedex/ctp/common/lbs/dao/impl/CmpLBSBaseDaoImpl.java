/*
 * Stores and queries CmpLBSBase location records through DBAgent, using entity queries for lookups
 * and bulk changes and a native SQL statement through JDBCAgent for the keep-list delete.
 * Single-record changes first load the entity with getCmpLBSBaseInfo, then change it, then update
 * or delete it. Deletes by id remove only records owned by the current user.
 */
package com.rentedex.ctp.common.lbs.dao.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.lbs.dao.CmpLBSBaseDao;
import com.rentedex.ctp.common.lbs.po.CmpLBSBase;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.v3x.util.Datetimes;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * LBS数据访问层接口的实现类
 */
public class CmpLBSBaseDaoImpl extends BaseHibernateDao<CmpLBSBase> implements CmpLBSBaseDao {
	private static final Log log = LogFactory.getLog(CmpLBSBaseDaoImpl.class);
	@Override
	public CmpLBSBase getCmpLBSBaseById(long LBSId) {
		return DBAgent.get(CmpLBSBase.class, LBSId);
	}

	/**
	 * Any exception while loading, changing or updating the record is logged at info level and
	 * becomes false, so the cause is not passed on.
	 */
	@Override
	public boolean updateCmpLBSBase(long LBSId,int state) {
		CmpLBSBase cmpLBSBase = null;
		try {
			cmpLBSBase = getCmpLBSBaseInfo(LBSId);
			cmpLBSBase.setState(state);
			DBAgent.update(cmpLBSBase);
		} catch (Exception e) {
			log.info("Update CmpLBSBase fail!");
			return false;
		}
		return true;
	}

	/**
	 * Ids with no record are skipped; any non-empty list gives true even if nothing matched, and
	 * only a null or empty list gives false.
	 */
	@Override
	public boolean updateCmpLbsByIds(List<Long> lBSIds,int state) {
		List<CmpLBSBase> cmpLBSBases = null;
		CmpLBSBase cmpLBSBase = null;
		if (lBSIds != null && !lBSIds.isEmpty()){
			cmpLBSBases = new LinkedList<CmpLBSBase>();
			for (Long temp : lBSIds) {
				cmpLBSBase = getCmpLBSBaseInfo(temp);
				if (cmpLBSBase != null){
					cmpLBSBase.setState(state);
					cmpLBSBases.add(cmpLBSBase);
				}
			}
			DBAgent.updateAll(cmpLBSBases);
			return true;
		}
		return false;
	}
	@Override
	public long saveCmpLBSBase(CmpLBSBase cmpLBSBase) {
		DBAgent.saveOrUpdate(cmpLBSBase);
		return cmpLBSBase.getId();
	}
	/**
	 * Returns 1 after deleting, 0 when the record's owner is not the current user, and -1 when no
	 * record has the id.
	 */
	@Override
	public int deleteCmpLBSBase(long id) {
		int i = 1;
		CmpLBSBase cmpLBSBase = getCmpLBSBaseInfo(id);
		if (cmpLBSBase != null) {
			if (AppContext.currentUserId() == cmpLBSBase.getOwnerId()) {
				DBAgent.delete(cmpLBSBase);
			} else {
				i = 0;
				log.info("Delete CmpLBSBase fail,Eorror!");
			}
		} else {
			i = -1;
			log.info("Delete CmpLBSBase fail,The Data Is Null!");
		}
		return i;
	}

	/**
	 * Null ids and records owned by someone else are skipped; any non-empty list returns 1
	 * whatever was deleted, and a null or empty list returns -1.
	 */
	@Override
	public int deleteCmpLBSBases(List<Long> lBSIds) {
		List<CmpLBSBase> cmpLBSBases = null;
		CmpLBSBase cmpLBSBase = null;
		if (lBSIds != null && !lBSIds.isEmpty()) {
			cmpLBSBases = new LinkedList<CmpLBSBase>();
			for (Long temp : lBSIds) {
				if (temp == null) {
					continue;
				}
				cmpLBSBase = getCmpLBSBaseInfo(temp);
				if (cmpLBSBase != null && AppContext.currentUserId() == cmpLBSBase.getOwnerId()) {
					cmpLBSBases.add(cmpLBSBase);
				}
			}
			DBAgent.deleteAll(cmpLBSBases);
		} else {
			return -1;
		}
		return 1;
	}

	@Override
	public List<CmpLBSBase> getInfoByMasterDataId(long masterDataId){
		String hql = "from CmpLBSBase as lbs where lbs.referenceFormMasterDataId = :masterDataId";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("masterDataId", masterDataId);
		return DBAgent.find(hql, map);
	}

	@Override
	public boolean deleteInfoByMasterDataId(long masterDataId) {
		// Deletes every record that refers to the master data id, and returns true even when there
		// were none.
		List<CmpLBSBase> cmpLBSBases = getInfoByMasterDataId(masterDataId);
		if (cmpLBSBases != null && !cmpLBSBases.isEmpty()){
			DBAgent.deleteAll(cmpLBSBases);
		}
		return true;
	}

	@Override
	public boolean updateStateByMasterDataId(long masterDataId, int state) {
		// Every matching record gets the new state in one updateAll; the result is true whether or
		// not any record matched.
		List<CmpLBSBase> cmpLBSBases = getInfoByMasterDataId(masterDataId);
		if (cmpLBSBases != null && !cmpLBSBases.isEmpty()){
			for (CmpLBSBase temp : cmpLBSBases) {
				temp.setState(state);
			}
			DBAgent.updateAll(cmpLBSBases);
			return true;
		}
		return true;
	}

	@Override
	public List<CmpLBSBase> getListCmpLBSBase(Map<String, Object> map, FlipInfo fp){
		// The always-true condition lets each optional filter be appended with "and"; each
		// appended placeholder gets its entry in param.
		String hql = "from CmpLBSBase where 1=1";
		Map<String, Object> param = new HashMap<String, Object>();
		if(map != null){
			String ownerId = (String)map.get("userId");
			String startTime = (String)map.get("startTime");
			String endTime = (String)map.get("endTime");
			Integer from = (Integer)map.get("category");
			if(Strings.isNotBlank(ownerId)){
				param.put("ownerId", Long.parseLong(ownerId));
				hql += " and owner_Id = :ownerId";
			}
			if (from != null){
				param.put("category", from);
				hql += " and category = :category";
			}
			// A time filter needs both bounds. A value of ten characters or fewer is taken as a
			// bare date: the start gets midnight, and the end gets 23:59:59 with a seconds pattern
			// so the whole end day is included. If either parse fails, the error is logged and
			// neither the time filter nor its parameters are added.
			if(Strings.isNotBlank(startTime) && Strings.isNotBlank(endTime)){
				try {
					if (startTime.length() <= 10){
						startTime = startTime + " 00:00:00";
					}
					String endPattern = "yyyy-MM-dd HH:mm";
					if (endTime.length() <= 10){
						endTime = endTime + " 23:59:59";
						endPattern = "yyyy-MM-dd HH:mm:ss";
					}
					Date fTime = Datetimes.parse(startTime,"yyyy-MM-dd HH:mm");
					Date tTime = Datetimes.parse(endTime,endPattern);
					param.put("startTime", fTime);
					param.put("endTime", tTime);
					hql += " and create_date between :startTime AND :endTime";
				} catch (Exception e) {
					log.error(e);
				}
			}
		}
		hql += " order by create_date desc";
		return DBAgent.find(hql, param, fp);
	}

	@Override
	public boolean deleteInfoByState(int state) {
		// One bulk statement removes every record with the given state; any error gives false.
		String sql = "delete from CmpLBSBase as lbs where lbs.state = :state";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("state", state);
		try{
			DBAgent.bulkUpdate(sql, map);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	private CmpLBSBase getCmpLBSBaseInfo(long id){
		return DBAgent.get(CmpLBSBase.class, id);
	}
	@Override
	public int deleteCmpLbsBases(long formDataId,List<Long> notIn){
		// Builds a native delete for all records of the form master data id except those whose ids
		// are in notIn, so an empty list deletes them all. For example, formDataId 7 with notIn
		// holding 3 and 5 appends an ID not in clause made from those two ids by
		// StringUtils.arrayToString.
		String[] notInIds = new String[notIn.size()];
		for(int i=0; i<notIn.size(); i++) {notInIds[i]=String.valueOf(notIn.get(i));}
		int count =0;
		StringBuilder sb = new StringBuilder("delete from cmp_lbs_base where REFERENCE_FORMMASTERDATA_ID=")
				.append(formDataId);
		if (notInIds.length > 0) {
			sb.append(" and ID not in(").append(StringUtils.arrayToString(notInIds)).append(")");
		}
		String sql = sb.toString();
		JDBCAgent jdbc = new JDBCAgent();
		// Both failure types are logged and rethrown unchecked, so a count is returned only after
		// a successful execute.
		try {
			count = jdbc.execute(sql);
		} catch (BusinessException e) {
			log.error(e.getMessage(),e);
			throw new RuntimeException(e.getMessage(), e);
		} catch (SQLException e) {
			log.error(e.getMessage(),e);
			throw new RuntimeException(e.getMessage(), e);
		}
		return count;
	}
}
