/*
 * Reads and writes ReportAuthDetail rows, each tied to its owning ReportAuth entry by reportAuthId
 * and told apart by resourceType, with value holding an id as text and valueType an
 * OrgConstants.ORGENT_TYPE ordinal or null. Every method builds an HQL string with named
 * parameters and hands it to DBAgent, and the class keeps no state between calls. Some
 * resourceType codes are written as literals (1, 2, 4) and others come from
 * ReportAuthResourceTypeEnums. Deleting entries by id takes two bulk deletes, one for ReportAuth
 * and deleteAuthDetailByAuthId here for its details, called with the same id list.
 */
package com.rentedex.ctp.report.auth.dao;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.report.auth.po.ReportAuthDetail;
import com.rentedex.ctp.report.enums.ReportAuthResourceTypeEnums;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**用于单个报表的 权限数据的查询
 *
 */
public class ReportAuthDetailDaoImpl implements ReportAuthDetailDao {

	/************************权限明细************************/
	@Override
	public List<ReportAuthDetail> getDetailListByAuth(Long authId, Integer type,String... templateIds) {
		// A null type returns all details of the entry. The result is ordered by id so callers see
		// a stable order.
		Map<String, Object> params = new HashMap<String, Object>();
		// authId is always bound, so every variant of the query stays inside one entry.
		params.put("authId", authId);
		StringBuilder queryString = new StringBuilder("from ReportAuthDetail r where r.reportAuthId=:authId ");
		if (type != null) {
			params.put("type", type);
			queryString.append("and r.resourceType=:type ");
			
			//模板权限：只取当前单位的单位模板及未设置类型的模板
			if(type.equals(ReportAuthResourceTypeEnums.template.getKey())){
				// The outer parentheses keep the OR inside this clause; without them a
				// valueType-null row of any entry or resource type would match regardless of
				// reportAuthId and type.
				queryString.append("AND ");
				queryString.append("(");
				queryString.append("(");
				// This compares against the enum ordinal, so reordering ORGENT_TYPE changes which
				// stored rows match.
				queryString.append("r.valueType=").append(String.valueOf(OrgConstants.ORGENT_TYPE.Unit.ordinal()));
				queryString.append(" AND ");
				queryString.append("r.value=:unitId ");
				queryString.append(") ");
				// The account id is bound as a string to match the text value column.
				params.put("unitId", String.valueOf(AppContext.currentAccountId()));
				queryString.append("OR ");
				queryString.append("(r.valueType is null ) ");
				queryString.append(")");
			}
			
		}
		// The ordering is appended after every optional condition, so any new filter has to go
		// before this line.
		queryString.append(" order by r.id");
		return DBAgent.find(queryString.toString(), params);
	}
	/**
	 * 删除原权限明细
	 */
	@Override
	public void delAuthDetails(List<ReportAuthDetail> authDetailList) {
		DBAgent.deleteAll(authDetailList);	
	}
	/**
	 * 保存新权限明细
	 */
	@Override
	public void saveAll(List<ReportAuthDetail> authDetailList) {
		DBAgent.saveAll(authDetailList);	
	}
	/**
	 * 更新权限明细
	 */
	@Override
	public void upateAuthDetails(List<ReportAuthDetail> authDetailList) {
		DBAgent.updateAll(authDetailList);	
	}
	@Override
	public void update(ReportAuthDetail authDetail) {
		DBAgent.update(authDetail);
		
	}

	@Override
	public void save(ReportAuthDetail authDetail) {
		DBAgent.save(authDetail);
		
	}

	@Override
	public List<ReportAuthDetail> existAuthMember(Long reportId,Long authId,String membersId) {
		Map<String, Object> params = new HashMap<String, Object>();
		// membersId is a comma-separated id list split into a String array for the IN list, so
		// "11,12" binds ["11","12"] and is compared as text with value.
		params.put("membersId", membersId.split(","));
		params.put("reportId", reportId);
		String queryString = "from ReportAuthDetail where resourceType=1 and value in (:membersId) and reportAuthId in (SELECT id FROM ReportAuth where reportId =:reportId)";	
		//如果是编辑
		if(authId!=null&&0!=authId.longValue()){
			params.put("authId", authId);
			queryString+=" and reportAuthId !=:authId ";
		}	
		// A non-empty result means some given member already has a resourceType=1 detail in
		// another entry of this report.
		return DBAgent.find(queryString, params);	
	}

	@Override
	public List<ReportAuthDetail> findAuthMemberByValue(Long member) {
		// The subquery is compared with "=", so it must yield at most one reportAuthId for this
		// member.
		String hql = "from ReportAuthDetail where resourceType=4 and "
				+ "reportAuthId = "
				+ "(select reportAuthId from ReportAuthDetail where resourceType=1"
				+ " and valueType=3 and VALUE= "+member+")";	
		return DBAgent.find(hql);
	}
	@Override
	public List<ReportAuthDetail> findAuthMemberByValueAndReportId(Long member,Long reportId) {
		String hql = "from ReportAuthDetail where resourceType=4 and reportAuthId in (select b.reportAuthId "
		+"from ReportAuthDetail b , ReportAuth ra  "
		+"where ra.id = b.reportAuthId and b.resourceType=1 and b.valueType=3 and b.value=:userId and ra.reportId = :reportId) "
		+"order by id";
		Map map = new HashMap();
		// The member id is bound as a string because value is text.
		map.put("userId", member+"");
		map.put("reportId", reportId);
		return DBAgent.find(hql,map);
	}


	/**
	 * Self-join on one entry: detail matches the user as a Member, and templDetail yields the
	 * template rows of that same entry.
	 */
	public List<ReportAuthDetail> findAuthorizedTemplateId(Long workflowReportId,Long userId, Integer authType, Integer resourceTypePerson, Integer resourceTypeTemplate) throws BusinessException {
		StringBuilder sb=new StringBuilder();
		sb.append(" SELECT templDetail ");
		sb.append(" FROM ReportAuth auth , ReportAuthDetail detail , ReportAuthDetail templDetail ");
		sb.append(" WHERE auth.id=detail.reportAuthId AND detail.reportAuthId=templDetail.reportAuthId AND auth.reportId=:workflowReportId AND ");
		sb.append(" auth.authType=:authType AND ");
		// Only details whose valueType is the Member ordinal and whose value equals the user id
		// match; the selected templDetail rows repeat once per matching person detail, as the
		// query has no DISTINCT.
		sb.append(" detail.resourceType=:resourceTypePerson AND detail.valueType="+OrgConstants.ORGENT_TYPE.Member.ordinal()+" AND detail.value=:userId AND ");
		sb.append(" templDetail.resourceType=:resourceTypeTemplate ");
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("workflowReportId", workflowReportId);
		// The user id is bound as a string because value is a text column.
		params.put("userId", userId.toString());
		params.put("authType", authType);
		params.put("resourceTypePerson", resourceTypePerson);
		params.put("resourceTypeTemplate", resourceTypeTemplate);
		return DBAgent.find(sb.toString(),params );
	}

	/**
	 * Returns entries whose only template detail is this template. For example, if entry A holds
	 * {t1} and entry B holds {t1,t2}, only A comes back for t1.
	 */
	public List<Long> findOnlyReportAuthByTemplateId(Long templateId) throws BusinessException {
		// adetail picks the entries that contain this template, and detail counts all template
		// rows (resourceType=2, valueType null) of those entries, so HAVING COUNT(detail.id)=1
		// keeps only entries whose single template row is this one.
		String hql="SELECT detail.reportAuthId FROM ReportAuthDetail detail , ReportAuthDetail adetail "+
                    "WHERE adetail.resourceType=2 AND adetail.valueType IS NULL AND adetail.value=:templateId AND detail.reportAuthId=adetail.reportAuthId "+
                    "AND detail.resourceType=2 AND detail.valueType IS NULL GROUP BY detail.reportAuthId HAVING COUNT(detail.id)=1";
		
		Map<String,Object> params = new HashMap<String,Object>();
		// Bound as a string to match the text value column.
		params.put("templateId", templateId.toString());		
        return DBAgent.find(hql, params);
	}

	/**
	 * Removes this template from every entry, including entries where it was the only template.
	 */
	public void deleteAuthDetailByTemplateId(Long templateId)throws BusinessException {
		// Uses the same resourceType=2, valueType null filter as findOnlyReportAuthByTemplateId,
		// so calling that first yields the entries that will be left without any template row
		// after this delete.
		String hql = "delete from ReportAuthDetail where resourceType=2 AND valueType IS NULL AND value=:value";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("value", templateId.toString());
		DBAgent.bulkUpdate(hql, params);
	}
	@Override
	public void deleteAuthDetailByAuthId(List<Long> authId) throws BusinessException {
		// Removes every detail of the listed entries; pair it with deleteAuthByAuthId on the same
		// ids so no detail is left pointing at a deleted entry.
		String hql = "delete from ReportAuthDetail where reportAuthId in(:authId)";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("authId", authId);
		DBAgent.bulkUpdate(hql, params);
	}
	@Override
	public void upateAuthDetail(ReportAuthDetail detail) {
		DBAgent.update(detail);
	}
	@Override
	public List<ReportAuthDetail> findAuthDetailByPerson(
			Long reportId, Long memberId,Long accountId) {
		Map params= new HashMap();
		// longValue unboxes, so a null reportId or accountId throws NullPointerException before
		// any query runs; memberId is turned into a string to match value.
		params.put("reportId", reportId.longValue());
		params.put("accountId", accountId.longValue());
		params.put("memberId", memberId.toString());
		StringBuilder hql = new StringBuilder();
		hql.append("from ReportAuthDetail where reportAuthId in ");
		// The subquery finds the report's entries in this account that list memberId as a personal
		// Member detail; the outer query then returns all details of those entries, not only the
		// person rows.
		hql.append("(select auth.id from ReportAuth auth,ReportAuthDetail detail");
		hql.append(" where auth.id=detail.reportAuthId and auth.reportId=:reportId and auth.createOrg=:accountId");
		hql.append(" and detail.value=:memberId and detail.resourceType="+ReportAuthResourceTypeEnums.personal.getKey());
		hql.append(" and detail.valueType="+OrgConstants.ORGENT_TYPE.Member.ordinal()+")");
		return DBAgent.find(hql.toString(), params);
	}
	@Override
	public List<ReportAuthDetail> findAuthRangeByAuthId(
			Long authId) {
		Map params =new HashMap();
		params.put("auth_Id",authId);
		StringBuilder hql = new StringBuilder();
		hql.append("from ReportAuthDetail where reportAuthId=:auth_Id ");
		// The range key is inlined as a literal, so only authId is a bound parameter.
		hql.append(" and resourceType="+ReportAuthResourceTypeEnums.range.getKey());
		return DBAgent.find(hql.toString(), params);
	}
	@Override
	public List<ReportAuthDetail> findAuthDetailPerson(Long reportAuthId) {
		Map params =new HashMap();
		params.put("auth_Id",reportAuthId);
		StringBuilder hql = new StringBuilder();
		hql.append("from ReportAuthDetail where reportAuthId=:auth_Id ");
		// Same shape as findAuthRangeByAuthId, but it keeps only personal details of the one
		// entry.
		hql.append(" and resourceType="+ReportAuthResourceTypeEnums.personal.getKey());
		return DBAgent.find(hql.toString(), params);
	}
	/**
	 * The list must not be empty: an empty list leaves authIds as "", and substring(0,-1) throws
	 * StringIndexOutOfBoundsException.
	 */
	@Override
	public List<ReportAuthDetail> findAuthDetailPerson(
			List<Long> reportAuthId) {
		String authIds="";
		for (Long id : reportAuthId) {
			 // Each id is followed by a comma, so the string always ends with one when the list
			 // has items.
			 authIds+=id+",";
		}
		Map params =new HashMap();
		// The trailing comma is dropped. For example, [5,7] builds "5,7," and becomes "5,7".
		params.put("authIds",authIds.substring(0, authIds.length()-1));
		StringBuilder hql = new StringBuilder();
		hql.append("from ReportAuthDetail where reportAuthId in (:authIds) ");
		hql.append(" and resourceType="+ReportAuthResourceTypeEnums.personal.getKey());
		return DBAgent.find(hql.toString(), params);	
	}
	@Override
	public void deleteAuthDetails(List<ReportAuthDetail> deleteAuthDetails) {
		DBAgent.deleteAll(deleteAuthDetails);		
	}
	/**
	 * Range details equal to departmentId, as a string, in the report's createUser=1 entries of
	 * the account.
	 */
	@Override
	public List<ReportAuthDetail> findAuthRange(Long reportId,
			Long departmentId, Long accountId) {
		Map params= new HashMap();
		params.put("reportId", reportId.longValue());
		params.put("accountId", accountId.longValue());
		// departmentId is turned into a string so it compares with the text value column.
		params.put("departmentId", departmentId.toString());
		StringBuilder hql = new StringBuilder();
		hql.append("from ReportAuthDetail where reportAuthId in ");
		hql.append("(select auth.id from ReportAuth auth,ReportAuthDetail detail");
		hql.append(" where auth.reportId=:reportId and auth.createOrg=:accountId and auth.createUser=1)");
		// These conditions apply to the outer ReportAuthDetail rows, so only range details equal
		// to the department come back from the matched entries.
		hql.append(" and value=:departmentId and resourceType="+ReportAuthResourceTypeEnums.range.getKey());
		return DBAgent.find(hql.toString(), params);
	}
}
