/*
 * Reads and writes report authorizations (ReportAuth) and their detail rows (ReportAuthDetail)
 * through HQL run by DBAgent's static methods. Most methods build an HQL string and a
 * named-parameter map side by side and hand both to DBAgent. Where a user's own visibility must be
 * tested, ReportUtils.generateReportAuthHql supplies the condition for alias b and is passed the
 * same map. Detail rows tie to an authorization through reportAuthId and are sorted by
 * resourceType, where 1 is checked against users and 4 against viewers. filterAuth is the only
 * code that uses orgManager, so setOrgManager must run before it.
 */
package com.rentedex.ctp.report.auth.dao;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.auth.po.ReportAuth;
import com.rentedex.ctp.report.auth.po.ReportAuthDetail;
import com.rentedex.ctp.report.enums.ReportAuthResourceTypeEnums;
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReportAuthDaoImpl implements ReportAuthDao  {
	
	/**
	 * Used only by filterAuth; it stays null until setOrgManager is called.
	 */
	private OrgManager orgManager;
	
	
	/**
	 * Counts detail rows of the report whose value is any entry of orgs, so orgs ["7","8"]
	 * matching two rows gives 2; an empty result list gives 0.
	 */
	public long getFormreportAuthByUser(List<String> orgs,long reportId){
		String sql="select count(id) from ReportAuthDetail where reportId=:reportId and value in (:orgId)";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orgId", orgs);
		params.put("reportId", reportId);
		List<Long> list =DBAgent.find(sql,params);
		return Strings.isEmpty(list)?0:list.get(0).intValue();
	}
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
	
	@Override
	public void save(ReportAuth auth) {
		DBAgent.save(auth);	
	}
	@Override
	public void delete(ReportAuth auth) {
		DBAgent.delete(auth);
	}
	@Override
	public void saveAll(List<ReportAuth> authList) {
		DBAgent.saveAll(authList);
	}

	/**
	 * Parameters must hold reportId and createOrg; either missing makes toString throw a
	 * NullPointerException before any query runs.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public List<ReportAuth> findAuthByReportId(FlipInfo fi,
			Map params) {
		//第一步修改后的排序在前
		Long reportId = Long.parseLong(params.get("reportId").toString());
		Long createOrg = Long.valueOf(params.get("createOrg").toString());
		// The parsed Long values replace the caller's entries in the same map, so the named
		// parameters bind as numbers.
		params.put("reportId", reportId);
		params.put("createOrg", createOrg);
		String queryString = "from ReportAuth r where r.reportId=:reportId";
		if (params.get("createOrg") != null) {
			queryString += " and r.createOrg=:createOrg and createUser!=1 and updateDate is not null order by updateDate desc";
		}
		// First group holds authorizations with an update date, newest update first; rows with
		// createUser 1 are kept out of it and come last.
		List<ReportAuth> retValue = DBAgent.find(queryString, params);
		//第二步排序创建的权限人
		queryString = "from ReportAuth r where r.reportId=:reportId";
		if (params.get("createOrg") != null) {
			queryString += " and r.createOrg=:createOrg and createUser!=1 and updateDate is null order by createDate desc";
		}
		// Second group holds never-updated authorizations, newest creation first, appended after
		// the updated ones.
		retValue.addAll(DBAgent.find(queryString, params));	
		//第三步排序创把创建人在最后
		queryString = "from ReportAuth r where r.reportId=:reportId";
		if (params.get("createOrg") != null) {
			queryString +=" and r.createOrg=:createOrg and createUser=1";
		}
		retValue.addAll(DBAgent.find(queryString, params));	
		// The three lists are joined before paging, so each page follows the updated, then
		// created, then createUser 1 order.
		return DBAgent.memoryPaging(retValue, fi);
	}
	/**
	 * Unlike findAuthByReportId, createOrg is optional here: only when present is the filter added
	 * and its value parsed to Long. Paging is done by the query through fi.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public List<ReportAuth> findByReportId(FlipInfo fi,
			Map params) {
		Long reportId = Long.parseLong(params.get("reportId").toString());
		Long createOrg = null;
		params.put("reportId", reportId);
		String queryString = "from ReportAuth r where r.reportId=:reportId";
		if (params.get("createOrg") != null) {
			queryString += " and r.createOrg=:createOrg";
			createOrg = Long.parseLong(params.get("createOrg").toString());
			params.put("createOrg", createOrg);
		}
		return DBAgent.find(queryString, params, fi);
	}

	@Override
	public void update(ReportAuth auth) {
		DBAgent.update(auth);
	}
	@Override
	public void updateAll(List<ReportAuth> authList) {
		DBAgent.updateAll(authList);
		
	}

	@Override
	public ReportAuth getById(Long id) {
		return DBAgent.get(ReportAuth.class, id);
	}

	@Override
	public List<ReportAuth> findReportAuth (Long reportId) {	
		return null;	
	}
	
	@Override
	public boolean  checkAuthByReportIdAndUserId(Long userId,Long reportId) {
		
		List<Long> list = sqlAuthByReportIdAndUserId(userId, reportId);	
		// True when the query returns at least one report id.
		return !Strings.isEmpty(list);
	}
	
	/**
	 * The report must be tied to both the authorization and the definition only when reportId is
	 * non-null; with null, any report the user reaches qualifies. AND binds tighter than OR, so a
	 * row passes if its report has firstCategory 3 and was created in the current account, or has
	 * firstCategory 2 from any account.
	 */
	private List<Long> sqlAuthByReportIdAndUserId(Long userId,Long reportId){
		
        Map<String, Object> map = new HashMap<String, Object>();
		StringBuilder hql = new StringBuilder("SELECT DISTINCT r.id FROM  ReportAuthDetail b , ReportAuth ra,ReportDefinition r ");
        hql.append("WHERE 1=1 ");
        if(reportId!=null){
            hql.append("AND ra.reportId = :reportId");
            map.put("reportId", reportId);
        }
        hql.append(" AND ra.id = b.reportAuthId AND b.resourceType=1 ");
        if(reportId!=null){
            hql.append("AND r.id= :reportId ");
            map.put("reportId", reportId);
        }
        hql.append("AND (ra.createOrg=:accountId and r.firstCategory=3 ");
        hql.append(" or r.firstCategory=2) AND ("); 
        map.put("accountId", AppContext.currentAccountId());
        // The user condition is closed in its own parentheses so its ORs cannot leak into the
        // clauses before it.
        hql.append(ReportUtils.generateReportAuthHql(userId, map, "b"));
        hql.append(")");

        List<Long> list   =           DBAgent.find(hql.toString(), map);

        return list;
	}
	
	/**
	 * Collects report ids straight from resourceType 1 detail rows, with no join to ReportAuth and
	 * no account check.
	 */
	@Override
	public List<Long> listAuthByReportIdAndUserId (Long userId) {

		Map<String, Object> map = new HashMap<String, Object>();
		StringBuilder hql = new StringBuilder();
        hql.append("SELECT DISTINCT b.reportId FROM  ReportAuthDetail b ");
        hql.append("WHERE b.resourceType=1 and ");
        hql.append(ReportUtils.generateReportAuthHql(userId, map, "b"));

        List<Long> list   =           DBAgent.find(hql.toString(), map);

        return list;
	}


	/**
	 * One bulk statement removes the given authorization rows by id.
	 */
	@Override
	public void deleteAuthByAuthId(List<Long> authId) throws BusinessException{
		String hql = "delete from ReportAuth where id in(:authId)";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("authId", authId);
		DBAgent.bulkUpdate(hql, params);
	}

	@Override
	public Boolean chackReportAuthReportIdAndViewId(Long viewId,
			Long reportId) throws BusinessException {
		Map<String,Object> params = new HashMap<String,Object>();
		User currentUser = AppContext.getCurrentUser();
		// A viewer always passes when viewing their own data, without any query.
		if(viewId.equals(currentUser.getId())){
			return true;
		}
		// The current user's id is bound as a String, matching the text compare on detail.value.
		params.put("currentId", currentUser.getId().toString());
		params.put("accountId", currentUser.getAccountId());
		params.put("reportId", reportId);
		// Passes when one authorization of the report in the current account names the current
		// user in a resourceType 1 detail and also has a resourceType 4 detail matching viewId.
		StringBuilder hql = new StringBuilder("SELECT auth.id from ReportAuth auth WHERE auth.reportId=:reportId");
		hql.append(" AND auth.createOrg=:accountId AND EXISTS");
		hql.append(" (SELECT detail.id FROM ReportAuthDetail detail WHERE detail.reportAuthId=auth.id AND detail.resourceType=1");
		hql.append(" AND detail.value = :currentId)");
		hql.append(" AND EXISTS (SELECT b.id FROM ReportAuthDetail b WHERE b.reportAuthId=auth.id AND b.resourceType=4 AND ");
		hql.append(ReportUtils.generateReportAuthHql(viewId, params, "b"));
		hql.append(")");
		int personCount = DBAgent.count(hql.toString(), params);
		if(personCount > 0){
			return true;
		}else{
			return false;
		}
	} 
	
	@Override
	public List<ReportAuth> findReportAuthByDepartmentId(Long orgDepartmentId,Integer departmentAuth) {
		Map params = new HashMap();
		StringBuilder hql = new StringBuilder("SELECT auth from ReportAuth auth WHERE auth.departmentId=:departmentId");
		hql.append(" and auth.departmentAuth=:departmentAuth");
		params.put("departmentId", orgDepartmentId);
		params.put("departmentAuth", departmentAuth);
		return DBAgent.find(hql.toString(), params);
	}
	
	@Override
	public List<ReportAuth> findReportAuthByAccountId(Long orgAccountId) {
		String queryString = "from ReportAuth r where r.createOrg=:createOrg";
		Map<String,Long> params = new HashMap<String,Long>();
		params.put("createOrg", orgAccountId);
		return DBAgent.find(queryString, params);
	}
	/**
	 * Returns every detail row of the report's authorizations in the given account whose
	 * createUser is 1.
	 */
	@Override
	public List<ReportAuthDetail> findAuthPerson(Long reportId, Long memberId,
			Long accountId) throws BusinessException {		
		Map params= new HashMap();
		params.put("reportId", reportId.longValue());
		params.put("accountId", accountId.longValue());
		StringBuilder hql = new StringBuilder();
		hql.append("from ReportAuthDetail where reportAuthId in ");
		hql.append("(select auth.id from ReportAuth auth,ReportAuthDetail detail");
		hql.append(" where auth.reportId=:reportId and auth.createOrg=:accountId and auth.createUser=1)");
		return DBAgent.find(hql.toString(), params);
	}
	@Override
	public List<ReportAuthDetail> findReportDetailByIds(
			Long reportAuthId, Long memberId) {
		StringBuilder hql = new StringBuilder();
		// The range enum's key is joined into the HQL text, so only reportAuthId is a bound
		// parameter.
		hql.append("from ReportAuthDetail where reportAuthId=:reportAuthId and resourceType="+ReportAuthResourceTypeEnums.range.getKey());
		Map params =new HashMap();
		params.put("reportAuthId", reportAuthId);
		return DBAgent.find(hql.toString(), params);
	}
	/**
	 * s has the form "Type|id"; a value with no '|' makes range[1] throw for the Member and
	 * Department types.
	 */
	@Override
	public String filterAuth(String s,Long departmentId) throws BusinessException {
		String[] range = s.split("\\|");
		if("Member".equals(range[0])){
			// For a member, the range is kept only when that member is found among the
			// department's members.
			List<V3xOrgMember> members =orgManager.getMembersByDepartment(departmentId, false);
			for (V3xOrgMember member : members) {
				if(range[1].equals(member.getId().toString())){
					return "Member|"+range[1];
				}
			}
		}else if("Department".equals(range[0])){
			// For a department range, the first pass keeps it when it is a child of departmentId:
			// "Department|5" with 5 under department 9 returns "Department|5".
			List<V3xOrgDepartment> departments =orgManager.getChildDepartments(departmentId, false);
			for (V3xOrgDepartment dep : departments) {
				if(range[1].equals(dep.getId().toString())){
					return "Department|"+range[1];
				}
			}
			//部门范围
			List<V3xOrgDepartment> departments1 =orgManager.getChildDepartments(Long.valueOf(range[1]), false);
			for (V3xOrgDepartment dep : departments1) {
				if(dep.getId().toString().equals(departmentId.toString())){
					return "Department|"+departmentId;
				}
			}
		}
		// Other types, and ranges with no match in either direction, give null.
		return null;
	}
}
