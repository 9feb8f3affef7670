/*
 * Reads and writes ReportAuthDetail rows, the detail entries tied to a ReportAuth grant through
 * reportAuthId, by building HQL strings and named-parameter maps and passing them to DBAgent. The
 * save, update, merge and delete methods hand entities or lists straight to DBAgent. The finder
 * methods filter details by resourceType and valueType codes, and several join or subquery
 * ReportAuth to limit results to one report, one creating org or one grant. Most finders convert
 * ids to strings before binding them, because they are compared against the text value column.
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

public class ReportAuthDetailDaoImpl implements ReportAuthDetailDao {
	
	/**
	 * Returns one grant's details ordered by id. A null type returns every resource type. The
	 * template type further keeps only rows whose valueType is the Unit ordinal and whose value is
	 * the current account id, plus rows whose valueType is null.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<ReportAuthDetail> getDetailListByAuth(Long authId,Integer type,String... templateIds) {
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("authId", authId);
			StringBuilder queryString = new StringBuilder("from ReportAuthDetail r where r.reportAuthId=:authId ");
			if(type!=null) {
				params.put("type", type);
				queryString.append("and r.resourceType=:type ");
				if(type.equals(ReportAuthResourceTypeEnums.template.getKey())) {
					queryString.append("AND ");
					queryString.append("(");
					queryString.append("(");
					// Uses the enum's ordinal, so reordering the ORGENT_TYPE constants changes
					// which rows match.
					queryString.append("r.valueType="+String.valueOf(OrgConstants.ORGENT_TYPE.Unit.ordinal()));
					queryString.append(" AND ");
					queryString.append("r.value=:unitId ");
					queryString.append(") ");
					// The account id comes from AppContext, so the result depends on the current
					// context, and it is bound as a string to match the text value column.
					params.put("unitId", String.valueOf(AppContext.currentAccountId()));
					queryString.append("OR ");
					queryString.append("(r.valueType is null ) ");
					queryString.append(")");
				}
			}
			// Appended last so it follows whichever optional filters were added; the leading space
			// keeps it apart from a closing parenthesis.
			queryString.append(" order by r.id");
			return (List<ReportAuthDetail>) DBAgent.find(queryString.toString(), params);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void delAuthDetails(List<ReportAuthDetail> authDetailList) {
		DBAgent.deleteAll(authDetailList);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void saveAll(List<ReportAuthDetail> authDetailList) {
		DBAgent.saveAll(authDetailList);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void upateAuthDetails(List<ReportAuthDetail> authDetailList) {
		DBAgent.mergeAll(authDetailList);		
	}

	@Override
	public void update(ReportAuthDetail authDetail) {
		DBAgent.update(authDetail);
	}

	@Override
	public void save(ReportAuthDetail authDetail) {
		DBAgent.save(authDetail);
	}

	/**
	 * Finds resourceType 1 details of any grant on the report whose value is one of the
	 * comma-separated ids; "11,12" binds the array {"11","12"}. membersId must be non-null. A
	 * non-null, non-zero authId excludes that grant's rows, while null or 0 searches every grant
	 * of the report.
	 */
	@Override
	public List<ReportAuthDetail> existAuthMember(Long reportId, Long authId, String membersId) {
		String queryString;
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("membersId", membersId.split(","));
		params.put("reportId", reportId);
	    queryString = "from ReportAuthDetail where resourceType=1 and value in (:membersId) "
	    		+ "and reportAuthId in (SELECT id FROM ReportAuth where reportId =:reportId)";
	    if(null != authId && 0L != authId){
	    	params.put("authId", authId);
	    	queryString +=" and reportAuthId !=:authId ";
	    }
		return DBAgent.find(queryString,params);
	}

	/**
	 * Returns resourceType 4 details of each grant holding a resourceType 1, valueType 3 row whose
	 * value equals member, with the member written into the query text rather than bound.
	 */
	@Override
	public List<ReportAuthDetail> findAuthMemberByValue(Long member) {
		// The subquery is compared with "in", so it may yield several reportAuthIds.
		String hql = "from ReportAuthDetail where resourceType=4 and reportAuthId in (select reportAuthId from ReportAuthDetail where resourceType=1 and valueType=3 and VALUE= "+member+")";
		@SuppressWarnings("unchecked")
		List<ReportAuthDetail> list = (List<ReportAuthDetail>)DBAgent.find(hql);
		return list;
	}

	/**
	 * Same selection as findAuthMemberByValue but limited to grants of one report through a join
	 * with ReportAuth, with the member bound as a string and the results ordered by id.
	 */
	@Override
	public List<ReportAuthDetail> findAuthMemberByValueAndReportId(
			Long member, Long reportId) {
		String hql = "from ReportAuthDetail where resourceType=4 and reportAuthId in (select b.reportAuthId from ReportAuthDetail b , ReportAuth ra "
				+ " where ra.id = b.reportAuthId and b.resourceType=1 and b.valueType=3 and b.value=:userId and ra.reportId = :reportId) order by id";
		@SuppressWarnings("unchecked")
		Map map = new HashMap();
		// String concatenation turns a null member into "null" instead of throwing.
		map.put("userId", member+"");
		map.put("reportId", reportId);
		List<ReportAuthDetail> list = (List<ReportAuthDetail>)DBAgent.find(hql, map);
		return list;
	}

	/**
	 * Self-joins the detail table: detail must be a Member-type person row for the user in a grant
	 * on the report with the given authType, and templDetail is every template-type row of that
	 * same grant, which is what is returned. A grant that lists the user and three templates
	 * yields three rows.
	 */
	@Override
	public List<ReportAuthDetail> findAuthorizedTemplateId(Long workflowReportId,
			Long userId, Integer authType, Integer resourceTypePerson,
			Integer resourceTypeTemplate) throws BusinessException {
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(" SELECT templDetail ");
		
		sb.append(" FROM ReportAuth auth , ReportAuthDetail detail , ReportAuthDetail templDetail ");
		
		sb.append(" WHERE auth.id=detail.reportAuthId AND detail.reportAuthId=templDetail.reportAuthId AND auth.reportId=:workflowReportId AND ");
		
		sb.append(" auth.authType=:authType AND ");
		
		sb.append(" detail.resourceType=:resourceTypePerson AND detail.valueType="+OrgConstants.ORGENT_TYPE.Member.ordinal()+" AND detail.value=:userId AND ");
		
		sb.append(" templDetail.resourceType=:resourceTypeTemplate ");
		
		Map<String,Object> params = new HashMap<String,Object>();
		
		params.put("workflowReportId", workflowReportId);
		
		// userId must be non-null; its string form is what the value column holds.
		params.put("userId", userId.toString());
		
		params.put("authType", authType);
		
		params.put("resourceTypePerson", resourceTypePerson);
		
		params.put("resourceTypeTemplate", resourceTypeTemplate);
		
		@SuppressWarnings("unchecked")
		List<ReportAuthDetail> list = (List<ReportAuthDetail>)DBAgent.find(sb.toString(), params);
		
		return list;
		
	}

	/**
	 * Returns ids of grants whose only template detail (resourceType 2, valueType null) is this
	 * template. adetail finds the grants that contain it, detail counts each grant's template
	 * rows, and HAVING keeps counts of exactly 1. A grant holding templates 7 and 9 is dropped for
	 * templateId 7, and one holding only 7 is returned.
	 */
	@Override
	public List<Long> findOnlyReportAuthByTemplateId(Long templateId)
			throws BusinessException {
		
		String hql = "SELECT detail.reportAuthId FROM ReportAuthDetail detail , ReportAuthDetail adetail WHERE adetail.resourceType=2 AND adetail.valueType IS NULL AND adetail.value=:templateId AND detail.reportAuthId=adetail.reportAuthId AND detail.resourceType=2 AND detail.valueType IS NULL GROUP BY detail.reportAuthId HAVING COUNT(detail.id)=1";
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("templateId", templateId.toString());
		
		@SuppressWarnings("unchecked")
		List<Long> list = (List<Long>)DBAgent.find(hql, params);
		
		return list;
		
	}

	/**
	 * Deletes this template's detail rows from every grant in one bulk statement.
	 */
	@Override
	public void deleteAuthDetailByTemplateId(Long templateId)
			throws BusinessException {
		
		String hql = "delete from ReportAuthDetail where resourceType=2 AND valueType IS NULL AND value=:value";
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("value", templateId.toString());
		
		DBAgent.bulkUpdate(hql,params);
		
	}
	
	/**
	 * Removes all details of the listed grants in one bulk statement, with the list bound to the
	 * IN clause.
	 */
	@Override
	public void deleteAuthDetailByAuthId(List<Long> authId) throws BusinessException {
		
		String hql = "delete from ReportAuthDetail where reportAuthId in(:authId)";
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("authId", authId);
		
		DBAgent.bulkUpdate(hql,params);
		
	}

	@Override
	public void upateAuthDetail(ReportAuthDetail detail) {
		DBAgent.update(detail);
	}

	/**
	 * Returns every detail, of any resource type, of grants on the report created by accountId
	 * that contain a personal Member row for memberId. reportId, memberId and accountId must be
	 * non-null, since they are unboxed or converted to strings.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<ReportAuthDetail> findAuthDetailByPerson(Long reportId,
			Long memberId, Long accountId) {
		Map params = new HashMap();
		params.put("reportId", reportId.longValue());
		params.put("accountId", accountId.longValue());
		params.put("memberId", memberId.toString());
		StringBuilder hql = new StringBuilder("from ReportAuthDetail where reportAuthId in ");
		hql.append("(select auth.id from ReportAuth auth,ReportAuthDetail detail");
		hql.append(" where auth.id=detail.reportAuthId and auth.reportId=:reportId and auth.createOrg=:accountId");
		hql.append(" and detail.value=:memberId and detail.resourceType="
				+ ReportAuthResourceTypeEnums.personal.getKey());
		hql.append(" and detail.valueType=" + OrgConstants.ORGENT_TYPE.Member.ordinal() + ")");
		List<ReportAuthDetail> list = (List) DBAgent.find(hql.toString(), params);
		return list;
	}

	/**
	 * Returns the range-type details of one grant.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<ReportAuthDetail> findAuthRangeByAuthId(Long authId) {
		Map params = new HashMap();
		params.put("auth_Id", authId);
		StringBuilder hql = new StringBuilder("from ReportAuthDetail where reportAuthId=:auth_Id ");
		hql.append(" and resourceType=" + ReportAuthResourceTypeEnums.range.getKey());
		List<ReportAuthDetail> list = (List) DBAgent.find(hql.toString(), params);
		return list;
	}

	/**
	 * Returns the personal-type details of one grant.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<ReportAuthDetail> findAuthDetailPerson(Long reportAuthId) {
		Map params = new HashMap();
		params.put("auth_Id", reportAuthId);
		StringBuilder hql = new StringBuilder("from ReportAuthDetail where reportAuthId=:auth_Id ");
		hql.append(" and resourceType=" + ReportAuthResourceTypeEnums.personal.getKey());
		List<ReportAuthDetail> list = (List) DBAgent.find(hql.toString(), params);
		return list;
	}
	
	/**
	 * List form of findAuthDetailPerson: it returns the personal details of all the listed grants.
	 * A null list throws in the loop.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<ReportAuthDetail> findAuthDetailPerson(List<Long> reportAuthId) {
	    String authIds="";
        // Joins ids with commas, so [5,7] becomes "5,7,". The list itself is bound to the IN
        // clause.
        for(Long id:reportAuthId){
            authIds+=id+",";
        }
		Map params = new HashMap();
		params.put("authIds", reportAuthId);
		StringBuilder hql = new StringBuilder("from ReportAuthDetail where reportAuthId in (:authIds) ");
		hql.append(" and resourceType=" + ReportAuthResourceTypeEnums.personal.getKey());
		List<ReportAuthDetail> list = (List) DBAgent.find(hql.toString(), params);
		return list;
	}

	@Override
	public void deleteAuthDetails(List<ReportAuthDetail> deleteAuthDetails) {
		DBAgent.deleteAll(deleteAuthDetails);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<ReportAuthDetail> findAuthRange(Long reportId,
			Long departmentId, Long accountId) {
		Map params = new HashMap();
		params.put("reportId", reportId.longValue());
		params.put("accountId", accountId.longValue());
		params.put("departmentId", departmentId.toString());
		StringBuilder hql = new StringBuilder("from ReportAuthDetail where reportAuthId in ");
		hql.append("(select auth.id from ReportAuth auth,ReportAuthDetail detail");
		// The subquery closes after createUser=1, so the value and resourceType conditions filter
		// the outer ReportAuthDetail rows and not the subquery's detail alias.
		hql.append(" where auth.reportId=:reportId and auth.createOrg=:accountId and auth.createUser=1)"
				+ " and value=:departmentId and resourceType="
				+ ReportAuthResourceTypeEnums.range.getKey());
		List<ReportAuthDetail> list = (List) DBAgent.find(hql.toString(), params);
		return list;
	}
}
