/*
 * Implements BizMapDao over the CtpBizMap entity by building HQL strings, binding named parameters
 * in a fresh HashMap and handing both to DBAgent for find, bulkUpdate, save, saveAll or updateAll.
 * The methods share no state, so each call builds its own query and parameter map. listBizMap is
 * the only dynamic query: each filter present in params appends an "and" clause together with its
 * parameter, so every placeholder in the string must get a matching map entry. Two listing paths
 * also match rows outside the owning org through a FormModuleAuth subquery on role or auth ids.
 */
package com.rentedex.ctp.form.modules.bizmap.dao.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.bizmap.dao.BizMapDao;
import com.rentedex.ctp.form.po.CtpBizMap;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.SQLWildcardUtil;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BizMapDaoImpl implements BizMapDao {

	@Override
	public List<CtpBizMap> getAllCtpBizMap() throws BusinessException{
		String hql = "from CtpBizMap";
		return DBAgent.find(hql);
	}

	@Override
	public FlipInfo listBizMap(FlipInfo fi, Map<String, Object> params) throws BusinessException {
		Map<String , Object> map = new HashMap<String, Object>();
        // "where 1=1" lets every later filter start with " and" whichever filters are present;
        // with no filters set, only the bizId rule below applies.
        StringBuilder sql = new StringBuilder("from CtpBizMap a where 1=1 ");
        if (params.get("delFlag") != null) {
            sql.append(" and a.delFlag=:delete" );
            // delFlag is parsed from its string form, so "1" and Integer 1 both work, while a
            // non-numeric value throws NumberFormatException.
            map.put("delete", Integer.parseInt(params.get("delFlag").toString()));
        }
        if (params.get("orgId") != null) {
            // Without roleids only rows owned by orgId match; with roleids a row also matches when
            // a FormModuleAuth row links its id to one of those ids. roleids is read only when
            // orgId is present.
            if (params.get("roleids") == null) {
                sql.append(" and a.orgId=:orgId" );
                map.put("orgId", Long.parseLong(params.get("orgId").toString()));
            } else {
                sql.append(" and (a.orgId = :orgId or (select count(b.id) from FormModuleAuth b where a.id = b.moduleId and b.orgId in (:roleids)) > 0)");
                map.put("orgId", Long.parseLong(params.get("orgId").toString()));
                map.put("roleids", params.get("roleids"));
            }
        }
        if (params.get("name") != null) {
            sql.append(" and a.name like :name ");
            // The escaped text is wrapped in % on both sides, so name "abc" becomes "%abc%" and
            // matches any name containing abc.
            map.put("name", "%" + SQLWildcardUtil.escape(params.get("name").toString()) + "%");
        }
        if (params.get("creator") != null) {
            // creator must hold a List of Long ids, which is bound whole to the in clause.
            List<Long> creators = (List<Long>)params.get("creator");
            sql.append(" and a.creatorId in (:creators)");
            map.put("creators", creators);
        }

		// The bizId filter always applies: a missing or null bizId restricts the result to maps
		// with no bizId instead of leaving bizId unfiltered.
		Long bizId = ParamUtil.getLong(params, "bizId");
		if (bizId != null) {
			sql.append(" and a.bizId=:bizId");
			map.put("bizId",bizId);
		}else{
			sql.append(" and a.bizId is null");
		}

        if (params.get("createTime") != null) {
            // createTime is a list of up to two date strings, where index 0 gives the lower bound
            // and index 1 the upper; a blank entry skips its bound, so ["", "x"] only caps the end
            // and a one-element list only sets the start.
            List<String> dateVal = (List<String>)params.get("createTime");
            if(Strings.isNotEmpty(dateVal)){
                if(Strings.isNotBlank(dateVal.get(0))){
                    sql.append(" and a.createTime >= :createstamp1 ");
                    map.put("createstamp1", Datetimes.getTodayFirstTime(dateVal.get(0)));
                }
                if(dateVal.size() > 1 && Strings.isNotBlank(dateVal.get(1))){
                    sql.append(" and a.createTime <= :createtamp2 " );
                    map.put("createtamp2", Datetimes.getTodayLastTime(dateVal.get(1)));
                }
            }
        }
        // modifyTime follows the same two-entry bound rules as createTime, applied to the
        // modifyTime column.
        if (params.get("modifyTime") != null) {
            List<String> dateVal = (List<String>)params.get("modifyTime");
            if(Strings.isNotEmpty(dateVal)){
                if(Strings.isNotBlank(dateVal.get(0))){
                    sql.append(" and a.modifyTime >= :modifystamp1 ");
                    map.put("modifystamp1", Datetimes.getTodayFirstTime(dateVal.get(0)));
                }
                if(dateVal.size() > 1 && Strings.isNotBlank(dateVal.get(1))){
                    sql.append(" and a.modifyTime <= :modifytamp2 " );
                    map.put("modifytamp2", Datetimes.getTodayLastTime(dateVal.get(1)));
                }
            }
        }
        // Most recently modified maps come first in both result paths.
        sql.append(" order by a.modifyTime desc " );
        // The mere presence of the isAll key, whatever its value, fetches the whole list and
        // stores it into fi with setData; otherwise fi itself is handed to DBAgent.find to fill.
        if(params.containsKey("isAll")){
        	List<CtpBizMap> list =  DBAgent.find(sql.toString(), map);
            fi.setData(list);
        }else{
        	DBAgent.find(sql.toString(), map, fi);
        }

		return fi;
	}

	@Override
	public void saveBizMap(CtpBizMap bizMap) throws BusinessException {
		DBAgent.save(bizMap);
	}

	@Override
	public void deleteBizMap(Long id) throws BusinessException {
		String hql = "delete CtpBizMap c  where c.id =:id ";

		Map<String, Object> namedParameterMap = new HashMap<String, Object>();
		namedParameterMap.put("id", id);

		DBAgent.bulkUpdate(hql, namedParameterMap);
	}

	@Override
	public void deleteBizMap(List<Long> ids) throws BusinessException {
		String hql = "delete CtpBizMap c  where c.id in (:id) ";

		Map<String, Object> namedParameterMap = new HashMap<String, Object>();
		namedParameterMap.put("id", ids);

		DBAgent.bulkUpdate(hql, namedParameterMap);
	}

	@Override
	public CtpBizMap getBizMap(Long id) throws BusinessException {
		String hql = "from CtpBizMap c  where c.id =:id ";

		Map<String, Object> namedParameterMap = new HashMap<String, Object>();
		namedParameterMap.put("id", id);

		// Only the first match is returned; no match gives null rather than an exception.
		List<CtpBizMap> result = (List<CtpBizMap>)DBAgent.find(hql, namedParameterMap);
		if(Strings.isNotEmpty(result)){
			return result.get(0);
		}else{
			return null;
		}
	}

	@Override
	public List<CtpBizMap> getBizMapListByAccountId(Long accountId, int layoutType) throws BusinessException {
		String hql = "from CtpBizMap c where c.orgId =:orgId and c.layoutType =:layoutType ";
		Map<String, Object> namedParameterMap = new HashMap<String, Object>();
		namedParameterMap.put("orgId", accountId);
		namedParameterMap.put("layoutType", layoutType);
		return (List<CtpBizMap>)DBAgent.find(hql, namedParameterMap);
	}

	@Override
	public List<CtpBizMap> getBizMapList(Long accountId, int layoutType) throws BusinessException {
		String hql = "from CtpBizMap c  where (c.orgId =:orgId or (select count(b.id) from FormModuleAuth b where c.id = b.moduleId and b.orgId in (:rolesIds)) > 0) and c.layoutType =:layoutType ";
		Map<String, Object> namedParameterMap = new HashMap<String, Object>();
		// Role ids are looked up for the AppContext user at call time, so this method relies on a
		// current user being set; a row matches if owned by accountId or authorized for any of
		// those ids.
		List<Long> rolesIds = FormService.getUserDomainIDs(AppContext.currentUserId());
		namedParameterMap.put("orgId", accountId);
		namedParameterMap.put("rolesIds", rolesIds);
		namedParameterMap.put("layoutType", layoutType);
		return (List<CtpBizMap>)DBAgent.find(hql, namedParameterMap);
	}

	@Override
	public List<CtpBizMap> getBizMapList(int layoutType, List<Long> auths) throws BusinessException {
		// Unlike the account overload, org ownership plays no part here: a row matches only
		// through a FormModuleAuth entry with moduleType 7 whose orgId is among auths.
		String hql = "from CtpBizMap c  where c.layoutType =:layoutType and c.id in (select moduleId from FormModuleAuth where moduleType = 7 and orgId in (:orgid))";
		Map<String, Object> namedParameterMap = new HashMap<String, Object>();
		namedParameterMap.put("layoutType", layoutType);
		namedParameterMap.put("orgid", auths);
		return (List<CtpBizMap>)DBAgent.find(hql, namedParameterMap);
	}


	@Override
	public List<CtpBizMap> getBizMap(List<Long> ids) throws BusinessException {
		String hql = "from CtpBizMap c  where c.id in(:ids) ";

		Map<String, Object> namedParameterMap = new HashMap<String, Object>();
		namedParameterMap.put("ids", ids);

		return (List<CtpBizMap>)DBAgent.find(hql, namedParameterMap);
	}

	@Override
	public List<CtpBizMap> getBizMapByName(String bizName) throws BusinessException {
		String hql = "from CtpBizMap c  where c.name =:name ";

		Map<String, Object> namedParameterMap = new HashMap<String, Object>();
		namedParameterMap.put("name", bizName);

		return (List<CtpBizMap>)DBAgent.find(hql, namedParameterMap);
	}

	@Override
	public List<CtpBizMap> getBizMapByNameAndAccount(String bizName, Long accountId)
			throws BusinessException {
		String hql = "from CtpBizMap c  where c.name =:name and c.orgId = :orgId";

		Map<String, Object> namedParameterMap = new HashMap<String, Object>();
		namedParameterMap.put("name", bizName);
		namedParameterMap.put("orgId", accountId);

		return (List<CtpBizMap>)DBAgent.find(hql, namedParameterMap);
	}

	@Override
	public void updateBizMapState(List<Long> ids, int state) {
		// One bulk HQL statement sets state on every listed id without loading the entities.
		String hql = "update CtpBizMap set state = :state where id in (:id)";

		Map<String, Object> idAndStateMap = new HashMap<String, Object>();
		idAndStateMap.put("id", ids);
		idAndStateMap.put("state", state);

		DBAgent.bulkUpdate(hql, idAndStateMap);
	}

	@Override
	public void saveAllBizMap(List<CtpBizMap> bizMapList) throws BusinessException {
		DBAgent.saveAll(bizMapList);
	}


	@Override
	public void updateAllBizMap(List<CtpBizMap> bizMapList) throws BusinessException {
		DBAgent.updateAll(bizMapList);
	}

	@Override
	public List<CtpBizMap> getBizMapByBizId(Long bizId) throws BusinessException {
		String hql = "from CtpBizMap c  where c.bizId =:bizId ";

		Map<String, Object> namedParameterMap = new HashMap<String, Object>();
		namedParameterMap.put("bizId", bizId);

		return (List<CtpBizMap>)DBAgent.find(hql, namedParameterMap);
	}

	@Override
	public void updateBizMapBelongs(String bizConfigIds,Long ownerId, String ownerName,Long accountId)
			throws BusinessException {
		// A null or empty bizConfigIds leaves every row unchanged.
		if(Strings.isNotEmpty(bizConfigIds)){
			// ownerId fills both creatorId and modifierId, and every map whose bizId is listed
			// moves to accountId as its orgId, with modifyTime set to the current timestamp.
			String hql = "update CtpBizMap set creatorId = :ownerId, modifierId = :ownerId, modifyTime = :updateDate, orgId = :orgId where bizId in (:bizConfigIds) ";
			Map<String, Object> parameterMap = new HashMap<String, Object>();
			parameterMap.put("updateDate", DateUtil.currentTimestamp());
			parameterMap.put("orgId", accountId);
			// bizConfigIds is a comma-separated list of ids
			String[] idsStr = bizConfigIds.split(",");
			// Each piece must parse as a long, so "3,7" becomes [3, 7] while "3, 7" throws
			// NumberFormatException on " 7".
			Long[] ids = new Long[idsStr.length];
			for(int i=0;i<idsStr.length;i++) {
				ids[i] = Long.parseLong(idsStr[i]);
			}
			parameterMap.put("ownerId", ownerId);
			parameterMap.put("bizConfigIds", ids);
			DBAgent.bulkUpdate(hql, parameterMap);
		}
	}
}
