/*
 * Builds HQL queries over ReportTemplate, sometimes joined with ReportTemplateAuth and
 * CtpTemplateCategory, and runs them through DBAgent for lookups, paged searches, counts and bulk
 * updates. Each query method starts from a base string, and for each filter it uses, it appends a
 * clause to a StringBuilder and puts the matching named parameter into a map, so every ":name" in
 * the text has an entry. Most list queries then append the same ordering as their last step.
 * Deletion is a soft delete through the isDelete flag; several reads force isDelete to false,
 * while the map-driven searches filter on it only when a "delete" key is given. Some methods take
 * the account or user from AppContext instead of an argument, and the paged searches fill the
 * caller's FlipInfo and hand it back.
 */
package com.rentedex.ctp.seeyonreport.dao;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.seeyonreport.enums.ReportTemplateEnum;
import com.rentedex.ctp.seeyonreport.po.ReportTemplate;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.SQLWildcardUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RentedexReportTemplateDaoImpl implements RentedexReportTemplateDao {

    /**
     * 获取报表模版
     */
    @Override
    public List<ReportTemplate> getReportTemplate(Long accountId,
	    Long categoryId) throws BusinessException {
	// Only non-deleted templates are searched; each null argument drops its filter, so passing
	// both as null returns every non-deleted template across all accounts.
	StringBuilder sb = new StringBuilder(
		"from ReportTemplate t where t.isDelete = 0 ");
	Map<String, Long> namedParameterMap = new HashMap<String, Long>();
	if (accountId != null) {
	    namedParameterMap.put("orgAccountId", accountId);
	    sb.append(" and t.orgAccountId=:orgAccountId ");
	}
	if (categoryId != null) {
	    namedParameterMap.put("categoryId", categoryId);
	    sb.append(" and t.categoryId=:categoryId ");
	}
	// Templates are ordered by sort ascending, and ties are broken by the newest modifyDate, then
	// the newest createDate; the other list queries here use the same ordering.
	sb.append(" order by t.sort asc,t.modifyDate desc,t.createDate desc");
	return DBAgent.find(sb.toString(), namedParameterMap);
    }

    @Override
    public List<ReportTemplate> getReportTemplateByAuth(Long categoryId,
	    List<Long> authId) throws BusinessException {
	// Passes a null account, so this overload applies no account filter.
	return this.getReportTemplateByAuth(categoryId, authId, null);
    }

    @Override
    public List<ReportTemplate> getReportTemplateByAuth(Long categoryId,
	    List<Long> authId, Long accountId) throws BusinessException {
	StringBuilder sb = new StringBuilder(
		"select t from ReportTemplate t,ReportTemplateAuth a where t.id = a.moduleId and t.isDelete = 0 ");
	Map<String, Object> namedParameterMap = new HashMap<String, Object>();
	if (categoryId != null) {
	    sb.append(" and t.categoryId=:categoryId ");
	    namedParameterMap.put("categoryId", categoryId);
	}
	// A null or empty list skips the filter instead of binding an empty in-list, so then any auth
	// row matches.
	if (authId != null && !authId.isEmpty()) {
	    sb.append(" and a.authId in(:authId)");
	    namedParameterMap.put("authId", authId);
	}
	if (accountId != null) {
	    namedParameterMap.put("orgAccountId", accountId);
	    sb.append(" and t.orgAccountId=:orgAccountId ");
	}
	sb.append(" order by t.sort asc,t.modifyDate desc,t.createDate desc");
	return DBAgent.find(sb.toString(), namedParameterMap);
    }

    @Override
    public FlipInfo getReportTemplates(FlipInfo flipInfo,
	    Map<String, Object> params) throws BusinessException {
	Map<String, Object> map = new HashMap<String, Object>();
	StringBuilder sql = new StringBuilder(
		"from ReportTemplate t where 1=1 ");
	// params must hold a "categoryId" list, which may be empty; an empty list applies no category
	// filter.
	List<Long> categoryIds = (List<Long>) params.get("categoryId");
	if (!categoryIds.isEmpty()) {
	    // A single id is bound as a scalar with "=", and several ids as an in-list; for example,
	    // [5] gives categoryId = 5 and [5, 7] gives categoryId in (5, 7).
	    if (categoryIds.size() == 1) {
		sql.append(" and t.categoryId =:categoryId ");
		map.put("categoryId", categoryIds.get(0));
	    } else {
		sql.append(" and t.categoryId in (:categoryId) ");
		map.put("categoryId", categoryIds);
	    }
	}

	if (params.get("subject") != null) {
	    sql.append(" and t.subject like :subject ");
	    // The subject text is passed through SQLWildcardUtil.escape before the % wrapping, which
	    // makes this a contains match on the escaped text.
	    map.put("subject",
		    "%"
			    + SQLWildcardUtil.escape(params.get("subject")
				    .toString()) + "%");
	}
	if (params.get("modifyDate") != null) {
	    // The value must be a list with at least two elements (start, end), because both indices
	    // are read; a blank element leaves that side open, so ["", end] sets only an upper bound.
	    List<String> dateVal = (List<String>) params.get("modifyDate");
	    Date stamp1 = null;
	    Date stamp2 = null;
	    if (dateVal != null) {
		if (Strings.isNotBlank(dateVal.get(0))) {
		    stamp1 = Datetimes.getTodayFirstTime(dateVal.get(0));
		}
		if (Strings.isNotBlank(dateVal.get(1))) {
		    stamp2 = Datetimes.getTodayLastTime(dateVal.get(1));
		}
	    }
	    if (stamp1 != null) {
		sql.append(" and t.modifyDate >= :timestamp1 ");
		map.put("timestamp1", stamp1);
	    }
	    if (stamp2 != null) {
		sql.append(" and t.modifyDate <= :timestamp2 ");
		map.put("timestamp2", stamp2);
	    }
	}
	if (params.get("delete") != null) {
	    sql.append(" and t.isDelete=:delete");
	    // The value must be a Boolean, or the cast throws.
	    map.put("delete", ((Boolean) params.get("delete")).booleanValue());
	}
	if (params.get("orgAccountId") != null) {
	    sql.append(" and t.orgAccountId=:orgAccountId");
	    // Any object whose toString parses as a long works here, such as a Long or the String
	    // "123"; other text throws NumberFormatException.
	    map.put("orgAccountId",
		    Long.parseLong(params.get("orgAccountId").toString()));
	}
	if (params.get("memberId") != null) {
	    sql.append(" and t.memberId=:memberId");
	    map.put("memberId",
		    Long.parseLong(params.get("memberId").toString()));
	}
	sql.append(" order by t.sort asc,t.modifyDate desc,t.createDate desc ");
	// DBAgent fills the page data into flipInfo; the return value of find is not used, and the
	// same flipInfo is returned.
	DBAgent.find(sql.toString(), map, flipInfo);
	return flipInfo;
    }

    @Override
    public void deleteReportTemplate(List<Long> reportTemplateId)
	    throws BusinessException {
	// Soft delete: the rows stay in the table with isDelete set to true, so queries that require
	// isDelete = false stop returning them.
	String hql = "update ReportTemplate c set c.isDelete=:delete where c.id in (:id) ";
	Map<String, Object> namedParameterMap = new HashMap<String, Object>();
	namedParameterMap.put("delete", Boolean.TRUE);
	namedParameterMap.put("id", reportTemplateId);
	DBAgent.bulkUpdate(hql, namedParameterMap);
    }

    @Override
    public List<ReportTemplate> getReportTemplate(String subject,
	    Long categoryId, boolean isLike) throws BusinessException {
	// Results are always limited to non-deleted templates of the current account, which is read
	// from AppContext below.
	Map<String, Object> halMap = new HashMap<String, Object>();
	halMap.put("delete", Boolean.FALSE);
	StringBuilder hql = new StringBuilder(
		"from ReportTemplate c where  c.isDelete=:delete  ");
	if (Strings.isNotBlank(subject)) {
	    halMap.put("subject", subject);
	    // isLike chooses an escaped contains match, and otherwise an exact equality; a blank
	    // subject skips both and applies no subject filter.
	    if (isLike) {
		halMap.put(
			"subject",
			"%" + SQLWildcardUtil.escape(subject) + "%");
		hql.append(" and c.subject like :subject ");
	    } else {
		halMap.put("subject", subject);
		hql.append(" and c.subject=:subject ");
	    }
	}
	if (categoryId != null) {
	    halMap.put("categoryId", categoryId);
	    hql.append(" and c.categoryId =:categoryId ");
	}
	long orgAccountId = AppContext.currentAccountId();
	halMap.put("orgAccountId", orgAccountId);
	hql.append(" and c.orgAccountId =:orgAccountId ");
	hql.append(" order by c.sort asc,c.modifyDate desc,c.createDate desc ");
	return DBAgent.find(hql.toString(), halMap);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Map<String, Object>> getMyReportTemplateByAuth(
	    String subject, List<Long> categoryIds, List<Long> authIds)
	    throws BusinessException {
	Map<String, Object> halMap = new HashMap<String, Object>();
	// These aliases become the keys of each row map produced by "select new map(...)", so callers
	// read the values, for example, as "subject" or "categoryName" (the category's name).
	StringBuilder selectHql = new StringBuilder();
	selectHql
		.append("c.id as id,c.categoryId as categoryId,c.moduleType as moduleType");
	selectHql
		.append(",c.type as type,c.memberId as memberId,c.subject as subject,c.isSystem as isSystem");
	selectHql
		.append(",c.createDate as createDate,c.modifyMemberId as modifyMemberId,c.modifyDate as modifyDate");
	selectHql
		.append(",c.state as state,c.isDelete as isDelete,c.description as description,c.orgAccountId as orgAccountId");
	selectHql
		.append(",c.sort as sort,c.cptFilename as cptFilename,c.cptFiledir as cptFiledir,c.conditionInfo as conditionInfo");
	selectHql.append(",c.conditionHtml as conditionHtml,cat.name as categoryName");
	StringBuilder hql = new StringBuilder("select new map(");
	hql.append(selectHql);
	hql.append(") ");
	hql.append(" from ReportTemplate c ,ReportTemplateAuth a,CtpTemplateCategory cat ");
	hql.append(" where  c.isDelete=:delete ");
	hql.append(" and c.state=:state");
	halMap.put("delete", Boolean.FALSE);
	// state is compared with the ordinal of State.normal, so reordering that enum's constants
	// changes which stored rows match.
	halMap.put("state", ReportTemplateEnum.State.normal.ordinal());
	hql.append(" and c.id = a.moduleId ");
	hql.append(" and c.categoryId = cat.id ");
	// authIds must be non-null; an empty list skips the auth filter, so then templates with any
	// auth row match.
	if (!authIds.isEmpty()) {
	    hql.append(" and a.authId in(:authId) ");
	    halMap.put("authId", authIds);
	}
	if (Strings.isNotBlank(subject)) {
	    hql.append(" and c.subject like :subject ");
	    halMap.put("subject", "%" + SQLWildcardUtil.escape(subject) + "%");
	}
	if (Strings.isNotEmpty(categoryIds)) {
	    hql.append(" and cat.id in (:categoryIds) ");
	    halMap.put("categoryIds", categoryIds);
	}
	hql.append(" order by c.sort asc,c.modifyDate desc,c.createDate desc ");
	List<Map<String, Object>> result = DBAgent
		.find(hql.toString(), halMap);
	// 去除重复授权产生的重复记录
	List<Map<String, Object>> returnRes = new ArrayList<Map<String, Object>>();
	// A template granted through several of the given authIds yields one identical map per auth
	// row; List.contains uses Map.equals, so the repeats collapse to the first occurrence and the
	// sort order is kept.
	for (Map<String, Object> map : result) {
	    if (returnRes.contains(map))
		continue;
	    returnRes.add(map);
	}
	return returnRes;
    }

    @Override
    public List<Map<String, Object>> getMyCreateReportTemplate(
	    String subject, List<Long> categoryIds) throws BusinessException {
	StringBuilder selectHql = new StringBuilder();
	selectHql
		.append("c.id as id,c.categoryId as categoryId,c.moduleType as moduleType");
	selectHql
		.append(",c.type as type,c.memberId as memberId,c.subject as subject,c.isSystem as isSystem");
	selectHql
		.append(",c.createDate as createDate,c.modifyMemberId as modifyMemberId,c.modifyDate as modifyDate");
	selectHql
		.append(",c.state as state,c.isDelete as isDelete,c.description as description,c.orgAccountId as orgAccountId");
	selectHql
		.append(",c.sort as sort,c.cptFilename as cptFilename,c.cptFiledir as cptFiledir,c.conditionInfo as conditionInfo");
	selectHql.append(",c.conditionHtml as conditionHtml,cat.name as categoryName");
	Map<String, Object> halMap = new HashMap<String, Object>();
	StringBuilder hql = new StringBuilder("select new map(");
	hql.append(selectHql);
	hql.append(") ");
	// There is no auth join here; the rows are limited to templates whose memberId is the current
	// user from AppContext.
	hql.append(" from ReportTemplate c ,CtpTemplateCategory cat ");
	hql.append(" where  c.categoryId = cat.id ");
	hql.append(" and c.isDelete=:delete  ");
	halMap.put("delete", Boolean.FALSE);
	hql.append(" and c.state=:state");
	halMap.put("state", ReportTemplateEnum.State.normal.ordinal());
	hql.append(" and c.memberId=:memberId");
	halMap.put("memberId", AppContext.currentUserId());
	if (Strings.isNotBlank(subject)) {
	    hql.append(" and c.subject like :subject ");
	    halMap.put("subject", "%" + SQLWildcardUtil.escape(subject) + "%");
	}
	if (Strings.isNotEmpty(categoryIds)) {
	    hql.append(" and cat.id in (:categoryIds) ");
	    halMap.put("categoryIds", categoryIds);
	}
	hql.append(" order by c.sort asc,c.modifyDate desc,c.createDate desc ");
	return DBAgent.find(hql.toString(), halMap);
    }

    @Override
    public void updateReportTemplatePath(Long[] templateIds, Long categoryId)
	    throws BusinessException {
	String hql = "update ReportTemplate c set c.categoryId=:categoryId where c.id in (:ids)";
	Map<String, Object> namedParameterMap = new HashMap<String, Object>();
	namedParameterMap.put("categoryId", categoryId);
	// The array is bound as the in-list, so every listed id moves to the new category in one
	// update.
	namedParameterMap.put("ids", templateIds);
	DBAgent.bulkUpdate(hql, namedParameterMap);
    }

    @Override
    public void updateReportTemplateState(Long[] templateIds, Integer state)
	    throws BusinessException {
	// The state is stored as the given Integer, and readers such as getMyReportTemplateByAuth
	// match it against enum ordinals.
	String hql = "update ReportTemplate c set c.state=:state where c.id in (:ids)";
	Map<String, Object> namedParameterMap = new HashMap<String, Object>();
	namedParameterMap.put("state", state);
	namedParameterMap.put("ids", templateIds);
	DBAgent.bulkUpdate(hql, namedParameterMap);
    }

    @Override
    public List<ReportTemplate> getReportTemplateById(List<Long> templateId)
	    throws BusinessException {
	Map<String, Object> halMap = new HashMap<String, Object>();
	halMap.put("delete", Boolean.FALSE);
	StringBuilder hql = new StringBuilder(
		"from ReportTemplate c where  c.isDelete=:delete  ");
	// An empty list skips the id filter, so empty input returns every non-deleted template rather
	// than none.
	if (!templateId.isEmpty()) {
	    halMap.put("templateId", templateId);
	    hql.append(" and c.id in (:templateId) ");
	}
	hql.append(" order by c.sort asc,c.modifyDate desc,c.createDate desc ");
	return DBAgent.find(hql.toString(), halMap);
    }

    @Override
    public FlipInfo getReportTemplatesByAuth(FlipInfo flipInfo,
	    Map<String, Object> params) throws BusinessException {
	Map<String, Object> map = new HashMap<String, Object>();
	// Listing columns makes each result row an Object[] in this order, with the category name last
	// at index 15, not a ReportTemplate entity; callers depend on these positions.
	StringBuilder sql = new StringBuilder("select ");
	sql.append(" t.id,t.categoryId,t.memberId,t.subject,t.createDate,t.modifyMemberId,t.modifyDate,t.state,");
	sql.append(" t.isDelete,t.description,t.orgAccountId,t.sort,t.cptFilename,t.cptFiledir,t.conditionInfo,");
	sql.append(" c.name ");
	sql.append(" from ReportTemplate t,ReportTemplateAuth a ,CtpTemplateCategory c ");
	// Both joins are inner joins, so a template needs an auth row and an existing category to
	// appear, and it can repeat once per matching auth row.
	sql.append(" where t.id=a.moduleId and c.id=t.categoryId");
	List<Long> categoryIds = (List<Long>) params.get("categoryId");
	// Unlike getReportTemplates, this uses Strings.isNotEmpty rather than calling isEmpty on the
	// list directly.
	if (Strings.isNotEmpty(categoryIds)) {
	    if (categoryIds.size() == 1) {
		sql.append(" and t.categoryId =:categoryId ");
		map.put("categoryId", categoryIds.get(0));
	    } else {
		sql.append(" and t.categoryId in (:categoryId) ");
		map.put("categoryId", categoryIds);
	    }
	}

	if (params.get("subject") != null) {
	    sql.append(" and t.subject like :subject ");
	    map.put("subject",
		    "%"
			    + SQLWildcardUtil.escape(params.get("subject")
				    .toString()) + "%");
	}
	if (params.get("modifyDate") != null) {
	    List<String> dateVal = (List<String>) params.get("modifyDate");
	    Date stamp1 = null;
	    Date stamp2 = null;
	    if (dateVal != null) {
		if (Strings.isNotBlank(dateVal.get(0))) {
		    stamp1 = Datetimes.getTodayFirstTime(dateVal.get(0));
		}
		if (Strings.isNotBlank(dateVal.get(1))) {
		    stamp2 = Datetimes.getTodayLastTime(dateVal.get(1));
		}
	    }
	    if (stamp1 != null) {
		sql.append(" and t.modifyDate >= :timestamp1 ");
		map.put("timestamp1", stamp1);
	    }
	    if (stamp2 != null) {
		sql.append(" and t.modifyDate <= :timestamp2 ");
		map.put("timestamp2", stamp2);
	    }
	}
	if (params.get("delete") != null) {
	    sql.append(" and t.isDelete=:delete");
	    map.put("delete", ((Boolean) params.get("delete")).booleanValue());
	}
	if (params.get("state") != null) {
	    sql.append(" and t.state=:state");
	    // The state is parsed from toString, so an Integer or numeric text is accepted.
	    map.put("state",
		    Integer.parseInt(params.get("state").toString()));
	}
	if (params.get("authId") != null) {
	    sql.append(" and a.authId in (:authId) ");
	    // The authId value is bound unchanged, so it must already suit the in-list.
	    map.put("authId", params.get("authId"));
	}
	if (params.get("orgAccountId") != null) {
	    sql.append(" and t.orgAccountId=:orgAccountId");
	    map.put("orgAccountId",
		    Long.parseLong(params.get("orgAccountId").toString()));
	}
	sql.append(" order by t.sort asc,t.modifyDate desc,t.createDate desc ");
	DBAgent.find(sql.toString(), map, flipInfo);
	return flipInfo;
    }

    @Override
    public List<ReportTemplate> getReportTemplate(Map<String, Object> params)
	    throws BusinessException {
	Map<String, Object> halMap = new HashMap<String, Object>();
	StringBuilder hql = new StringBuilder(
		"from ReportTemplate t where 1=1 ");
	// The filters match the paged search, but there is no modifyDate range and no paging; isDelete
	// is filtered only when a "delete" key is present.
	List<Long> categoryIds = (List<Long>) params.get("categoryId");
	if (Strings.isNotEmpty(categoryIds)) {
	    if (categoryIds.size() == 1) {
		hql.append(" and t.categoryId =:categoryId ");
		halMap.put("categoryId", categoryIds.get(0));
	    } else {
		hql.append(" and t.categoryId in (:categoryId) ");
		halMap.put("categoryId", categoryIds);
	    }
	}
	if (params.get("subject") != null) {
	    hql.append(" and t.subject like :subject ");
	    halMap.put("subject",
		    "%"
			    + SQLWildcardUtil.escape(params.get("subject")
				    .toString()) + "%");
	}
	if (params.get("orgAccountId") != null) {
	    hql.append(" and t.orgAccountId=:orgAccountId");
	    halMap.put("orgAccountId",
		    Long.parseLong(params.get("orgAccountId").toString()));
	}
	if (params.get("delete") != null) {
	    hql.append(" and t.isDelete=:delete");
	    halMap.put("delete", ((Boolean) params.get("delete")).booleanValue());
	}
	if (params.get("state") != null) {
	    hql.append(" and t.state=:state");
	    halMap.put("state",
		    Integer.parseInt(params.get("state").toString()));
	}
	if (params.get("memberId") != null) {
	    hql.append(" and t.memberId=:memberId");
	    halMap.put("memberId",
		    Long.parseLong(params.get("memberId").toString()));
	}
	hql.append(" order by t.sort asc,t.modifyDate desc,t.createDate desc ");
	return DBAgent.find(hql.toString(), halMap);
    }

    @Override
    public boolean checkReportTemplateAuth(List<Long> orgIds, Long templateId)
	    throws BusinessException {
	// A null template or an empty orgIds list returns false without a query; orgIds itself must be
	// non-null.
	if (templateId == null || orgIds.isEmpty()) {
	    return false;
	}
	Map<String, Object> map = new HashMap<String, Object>();
	StringBuilder hql = new StringBuilder();
	hql.append("from ReportTemplateAuth a where a.moduleId =:moduleId ");
	hql.append(" and a.authId in (:authId) ");
	map.put("moduleId", templateId);
	map.put("authId", orgIds);
	// The count is the number of auth rows that link the template to any of orgIds, so one such
	// row is enough to return true.
	int count = DBAgent.count(hql.toString(), map);
	if (count > 0) {
	    return true;
	} else {
	    return false;
	}
    }

    @Override
    public Integer getMaxReprotTemplateSort() throws BusinessException {
	// The maximum is taken over every template, including deleted ones and all accounts.
	String hql = "select max(sort) from ReportTemplate";
	List result = DBAgent.find(hql);
	Object obj = result.get(0);
	// max over an empty table yields a null row, which is turned into 0 here.
	if (obj == null) {
	    obj = 0;
	}
	// The cast assumes the sort property is mapped as an Integer.
	return (Integer) obj;
    }

    @Override
    public List<ReportTemplate> getMyCreateReportTemplate(Long categoryId,
	    Long memberId) throws BusinessException {
	// Because either null returns an empty list, categoryId is always non-null at the category
	// filter below.
	if (memberId == null || categoryId == null) {
	    return new ArrayList<ReportTemplate>();
	}
	Map<String, Object> halMap = new HashMap<String, Object>();
	StringBuilder hql = new StringBuilder(
		"from ReportTemplate t where 1=1 ");
	hql.append(" and t.memberId=:memberId");
	halMap.put("memberId", memberId);
	hql.append(" and t.state=:state");
	// This uses the raw state 0 instead of the enum ordinal, and it does not filter isDelete, so
	// soft-deleted templates are included.
	halMap.put("state", 0);
	if (categoryId != null) {
	    hql.append(" and t.categoryId=:categoryId");
	    halMap.put("categoryId", categoryId);
	}
	return DBAgent.find(hql.toString(), halMap);
    }

    @Override
    public void deleteReportTemplateByMemberId(List<Long> memberId)
	    throws BusinessException {
	// Soft-deletes every template owned by any of the given members in one bulk update.
	String hql = "update ReportTemplate c set c.isDelete=:delete where c.memberId in(:memberId) ";
	Map<String, Object> namedParameterMap = new HashMap<String, Object>();
	namedParameterMap.put("delete", Boolean.TRUE);
	namedParameterMap.put("memberId", memberId);
	DBAgent.bulkUpdate(hql, namedParameterMap);
    }

    @Override
    public List<ReportTemplate> getReportTemplate(List<Long> memberId)
	    throws BusinessException {
	// Only null is short-circuited; an empty list is still passed on to the in-list query.
	if (memberId == null) {
	    return new ArrayList<ReportTemplate>();
	}
	Map<String, Object> halMap = new HashMap<String, Object>();
	StringBuilder hql = new StringBuilder(
		"from ReportTemplate t where 1=1 ");
	hql.append(" and t.memberId in(:memberId)");
	halMap.put("memberId", memberId);
	return DBAgent.find(hql.toString(), halMap);
    }
}
