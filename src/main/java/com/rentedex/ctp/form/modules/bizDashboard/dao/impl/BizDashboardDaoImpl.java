/*
 * Reads and writes dashboard records through DBAgent using HQL with named parameters. The two list
 * queries build their filters by appending clauses and parameters in step, then fill the caller's
 * FlipInfo and return that same object. In those list queries a dashboard is visible either when
 * it belongs to the given org account or when at least one FormModuleAuth row links it to one of
 * the given role or org ids.
 */
package com.rentedex.ctp.form.modules.bizDashboard.dao.impl;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.modules.bizDashboard.dao.BizDashboardDao;
import com.rentedex.ctp.form.po.BizDashboard;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.SQLWildcardUtil;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class BizDashboardDaoImpl implements BizDashboardDao {

	private final Log logger = CtpLogFactory.getLog(BizDashboardDaoImpl.class);
	
	@Override
	public List<BizDashboard> getAllBizDashboard() throws BusinessException {
    	String sql="from BizDashboard";
		return DBAgent.find(sql);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void saveBizDashboard(BizDashboard bizDashboard)
			throws BusinessException {
		// Looks up the id first: if no row exists the object is inserted, otherwise its state is
		// merged onto the stored row.
		BizDashboard biz = DBAgent.get(BizDashboard.class,bizDashboard.getId());
		if(null==biz){
			DBAgent.save(bizDashboard);
		}else{
			DBAgent.merge(bizDashboard);
		}
	}

	@Override
	public void deleteBizDashboard(List<Long> ids) throws BusinessException {
        // A single bulk HQL delete by id list, so entities are not loaded before removal.
        String hql="delete BizDashboard c  where c.id in (:id) ";
        Map<String,Object> namedParameterMap=new HashMap<String,Object>();
        namedParameterMap.put("id", ids);
        DBAgent.bulkUpdate(hql, namedParameterMap);
	}

	@SuppressWarnings("unchecked")
	@Override
	public BizDashboard getBizDashboard(Long id) throws BusinessException {
        String hql="from BizDashboard c  where c.id =:id ";
        Map<String,Object> namedParameterMap=new HashMap<String,Object>();
        namedParameterMap.put("id", id);
        List<BizDashboard> result=DBAgent.find(hql, namedParameterMap);
        // Returns the first match, or null when no row has this id.
        if(Strings.isNotEmpty(result)){
        	return result.get(0);
        }
		return null;
	}

	@Override
	public FlipInfo listBizDashboard(FlipInfo fi,Map<String, Object> params) throws BusinessException {
		
		Map<String, Object> map = new HashMap<String, Object>();
		StringBuilder sql=  new StringBuilder("select new map(a.id as id, a.name as name, a.state as state, a.orgAccountId as orgAccountId,a.createUser as createUser,a.createDate as createDate,a.modifyUser as modifyUser,a.modifyDate as modifyDate) from BizDashboard a where 1=1 ");
		// params must hold "orgId", or toString() throws NullPointerException; "rolesIds" is bound
		// as the collection for the in-list of the authorization subquery.
		sql.append(" and (a.orgAccountId = :orgId or (select count(b.id) from FormModuleAuth b where a.id = b.moduleId and b.orgId in (:rolesIds)) > 0)");
		map.put("orgId",Long.valueOf(params.get("orgId").toString()));
        map.put("rolesIds",params.get("rolesIds"));
        
        boolean queryByCreator=false;
        if(params.get("name") != null ){
        	sql.append(" and a.name like :name ");
        	// Wildcards in the user's text are escaped so they match literally, then wrapped in %
        	// for a substring match.
        	map.put("name","%"+SQLWildcardUtil.escape(params.get("name").toString())+"%");
        }
        if(params.get("creator") != null ){
        	// The value must be a List of Long ids; another type fails at the cast or at binding.
        	List<Long> creators = (List<Long>)params.get("creator");
        	sql.append(" and a.createUser in (:creators)");
        	map.put("creators", creators);
        	queryByCreator=true;
        }
        // Element 0 is a lower bound moved to the start of its day, element 1 an upper bound moved
        // to the end of its day; a blank element leaves that side open, so a list with a blank
        // first element and a filled second bounds only the end.
        if(params.get("createDate") != null){
        	List<String> dateVal = (List<String>)params.get("createDate");
        	if(Strings.isNotEmpty(dateVal)){
        		if(Strings.isNotBlank(dateVal.get(0))){
        			sql.append(" and a.createDate >= :createDate1 ");
        			map.put("createDate1", Datetimes.getTodayFirstTime(dateVal.get(0)));
        		}
        		if(dateVal.size()>1&&Strings.isNotBlank(dateVal.get(1))){
        			sql.append(" and a.createDate <= :createDate2 ");
        			map.put("createDate2", Datetimes.getTodayLastTime(dateVal.get(1)));
        		}
        	}
        }
        
        // When filtering by creator, results are grouped by creator, newest modification first
        // within each.
        if(queryByCreator){
        	sql.append(" order by a.createUser desc, a.modifyDate desc ");
        }else{
        	sql.append(" order by a.createDate desc ");
        }
        
        // DBAgent fills fi with the requested page, so the same fi is returned.
        DBAgent.find(sql.toString(),map,fi);
	 
		return fi;
	}
	

	@Override
	public List<Long> findBizDashboardByName(String name, Long accountId,Long id)
			throws BusinessException {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		String hql = "select id from BizDashboard b where b.name=:name and b.orgAccountId=:accountId";
		parameterMap.put("name", name);
		parameterMap.put("accountId", accountId);
		// A real id excludes that record, so renaming dashboard 5 to its own name finds no
		// conflict; null, 0 and -1 exclude nothing.
		if(id != null && id != 0L && id != -1L){
			hql += " and b.id<>:id";
			parameterMap.put("id", id);
		}
		return DBAgent.find(hql, parameterMap);
	}

	@Override
	public FlipInfo getDashboardByType(FlipInfo fi, Map<String, Object> params)
			throws BusinessException {
		Map<String, Object> map = new HashMap<String, Object>();
		StringBuilder sql=  new StringBuilder("select new map(a.id as id, a.name as name, a.state as state, a.orgAccountId as orgAccountId,a.createUser as createUser,a.createDate as createDate) from BizDashboard a where 1=1 ");
		// Compares to the String "2", so a numeric 2 falls to the creator branch, which needs
		// "createUser" present.
		if("2".equals(params.get("type"))){
			sql.append(" and (a.orgAccountId = :orgId  or (select count(b.id) from FormModuleAuth b where a.id = b.moduleId and b.orgId in (:rolesIds)) > 0)");
			map.put("orgId",Long.valueOf(params.get("orgId").toString()));
	        map.put("rolesIds",params.get("rolesIds"));
		}else{
			sql.append(" and a.createUser = :createUser ");
			map.put("createUser", Long.valueOf(params.get("createUser").toString()));
		}
        sql.append(" order by a.modifyDate desc ");
        // The key's presence alone, even with a null value, skips paging and stores every row in
        // fi's data.
        if(params.containsKey("isAll")){
        	 List<Map<String, Object>> list = DBAgent.find(sql.toString(), map);
        	 fi.setData(list);
        }else{
        	DBAgent.find(sql.toString(), map,fi);
        }
		return fi;
	}

	@Override
	public List<Map<String, Object>> getDashboardByOrgList(Map<String,Object> param) throws BusinessException{
		// distinct keeps one row per dashboard when it is authorized to several of the given orgs;
		// only rows with moduleType 8 count.
		String sql="select distinct new map(bd.id as id,bd.name as name) from FormModuleAuth fma,BizDashboard bd where fma.moduleId=bd.id and fma.orgId in (:orgId) and fma.moduleType=8 ";
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("orgId", param.get("orgIds"));
		return DBAgent. findByValueBean(sql,p);
	}
	
}
