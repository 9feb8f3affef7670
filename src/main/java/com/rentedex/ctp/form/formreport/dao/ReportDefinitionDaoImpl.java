/*
 * Builds HQL queries over ReportDefinition and runs them through DBAgent. It covers paged lists of
 * the current user's reports, permission-filtered and account-scoped listings, category
 * statistics, logical deletion, enabling by form, and lookups by id, name or saved query. Query
 * text is built with StringBuilder or concatenation, while values go into a named-parameter map
 * whose keys must match the placeholders. The current user comes from AppContext, and permission
 * clauses come from ReportUtils. Deletion is logical: deleteFlag is switched between
 * ReportDefinition.DELETE_FLAG_ENABLE and DELETE_FLAG_DELETE.
 */
package com.rentedex.ctp.form.formreport.dao;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.formreport.utils.FormReportUtils;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 报表定义Dao实现类
 */
public class ReportDefinitionDaoImpl implements ReportDefinitionDao {
	private static Log log = LogFactory.getLog(ReportDefinitionDaoImpl.class);
	/**
	 * Injected through setOrgManager by the container that builds this DAO.
	 */
	private OrgManager orgManager;

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public ReportDefinitionDaoImpl() {
	}

	/**
	 * 我创建的报表分页查询
	 * 
	 * @param flipInfo
	 * @param deleteFlag
	 */
	@Override
	public List<ReportDefinition> findReportList(FlipInfo flipInfo, Boolean deleteFlag) {
		// Lists reports created by the current user, paged by flipInfo, ordered by ext5 and then
		// newest update first; deleteFlag is unboxed, so it must not be null.
		StringBuilder queryString = new StringBuilder("FROM ReportDefinition r ");
		queryString.append("WHERE 1=1 ");
		// When deleteFlag is false, only enabled reports are returned; when it is true, reports in
		// any state are returned.
		if (!deleteFlag) { // 仅取启用状态的报表数据
			queryString.append("AND r.deleteFlag=:deleteFlag ");
		}
		queryString.append("AND r.createUser=:createUser ");
		queryString.append("ORDER BY r.ext5,r.updateDate desc");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("deleteFlag", ReportDefinition.DELETE_FLAG_ENABLE);/* 仅取活动状态的 */
		params.put("createUser", AppContext.currentUserId());

		return DBAgent.find(queryString.toString(), params, flipInfo);
	}

	/**
	 * 我创建的报表删除(逻辑)
	 * 
	 * @param nameParameters
	 */
	@Override
	public void deleteReportList(Map<String, Object> nameParameters) {

		// The delete flag is concatenated as a literal, so nameParameters must supply updateUser,
		// updateDate and id, where id is the collection of report ids bound to the IN list.
		String hql = new StringBuilder("UPDATE ReportDefinition r SET r.updateUser=:updateUser,r.updateDate=:updateDate,r.deleteFlag=").append(ReportDefinition.DELETE_FLAG_DELETE)
				.append(" WHERE r.id in (:id)").toString();

		DBAgent.bulkUpdate(hql, nameParameters);
	}

	@Override
	public Object save(ReportDefinition definition) {
		return DBAgent.save(definition);
	}

	@Override
	public List<ReportDefinition> findSimpleFormReportDefinition(Map<String, Object> params) throws BusinessException {

		// A null map is treated as "no filters", so the query still runs with only the permission
		// clause.
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		// Projects five columns into ReportDefinition through its constructor; distinct removes
		// the duplicates that arise when several ReportAuthDetail rows of one report match the
		// user's domains.
		StringBuilder hql = new StringBuilder("SELECT distinct new ReportDefinition(rd.id,rd.name,rd.formId,rd.createDate,rd.updateDate)");
		hql.append(" FROM ReportDefinition rd,ReportAuthDetail rad ");
		hql.append(" WHERE rd.deleteFlag=0 AND rd.firstCategory=2 AND rd.id=rad.reportId ");
		hql.append(" AND rad.value in (:domainList)");
		// Restricts results to reports with an auth detail whose value is one of the current
		// user's domains from ReportUtils.
		List<String> domainList = ReportUtils.getDomainListByUserId(AppContext.currentUserId());
		Map hqlParam = new HashMap();
		hqlParam.put("domainList", domainList);
		if (params.containsKey("createUser")) {
			hql.append(" AND rd.createUser = :createUser ");
			hqlParam.put("createUser", Long.valueOf(params.get("createUser").toString()));
		}
		if (params.containsKey("name")) {
			hql.append(" AND rd.name like :name ");
			hqlParam.put("name", "%" + params.get("name").toString() + "%");
		}
		if (params.containsKey("name_eq")) {
			hql.append(" AND rd.name = :name ");
			hqlParam.put("name", params.get("name").toString());
		}
		if (params.containsKey("formId")) {
			hql.append(" AND rd.formId = :formId ");
			hqlParam.put("formId", Long.valueOf(params.get("formId").toString()));
		}
		// A sortField that is present but blank adds no ORDER BY; an absent sortField falls back
		// to oldest-created first.
		if (params.containsKey("sortField")) {
			String sortField = params.get("sortField").toString();
			if (org.apache.commons.lang.StringUtils.isNotBlank(sortField)) {
				hql.append("ORDER BY rd.updateDate DESC ");
			}
		} else {
			hql.append("ORDER BY rd.createDate ASC ");
		}

		// Paging defaults to FlipInfo(0, 0) when pageNo and pageSize are absent; for example,
		// pageNo "2" and pageSize "20" give FlipInfo(2, 20), and non-numeric values make parseInt
		// throw NumberFormatException.
		int page = 0;
		int size = 0;
		if (params.containsKey("pageNo")) {
			page = Integer.parseInt(String.valueOf(params.get("pageNo")));
		}
		if (params.containsKey("pageSize")) {
			size = Integer.parseInt(String.valueOf(params.get("pageSize")));
		}
		FlipInfo flipInfo = new FlipInfo(page, size);
		boolean needTotal = false;
		if (params.containsKey("needTotal")) {
			needTotal = Boolean.parseBoolean(String.valueOf(params.get("needTotal")));
		}
		flipInfo.setNeedTotal(needTotal);
		return DBAgent.find(hql.toString(), hqlParam, flipInfo);
	}

	@Override
	public List<ReportDefinition> findAccountFormReportDefinition(Long accountId) throws BusinessException {
		//报告类型为表单简单报告的记录
		StringBuilder hql=new StringBuilder("SELECT distinct new ReportDefinition(rd.id,rd.name,rd.formId,rd.createDate,rd.updateDate)");
		// Joins each report to its form, the form's template category and the form owner, so only
		// reports on enabled, published forms are returned.
		hql.append(" FROM ReportDefinition rd,FormDefinition fd,CtpTemplateCategory c,FormOwner fo where rd.formId=fd.id and fd.categoryId=c.id and fd.id = fo.formId");
		hql.append(" and fd.useFlag="+Enums.FormUseFlagEnum.enabled.getKey()+ " and fd.state="+Enums.FormStateEnum.published.getKey());
		hql.append(" and rd.deleteFlag=0 and rd.firstCategory=2 ");
		// Matches categories owned by the account, or categories with no account from the listed
		// ids whose form owner belongs to the account; both branches bind the same accountId.
		hql.append("and (c.orgAccountId=:accountId or (c.orgAccountId is null and c.id in (401,402,404) and fo.orgAccountId=:accountId))");
		hql.append(" ORDER BY rd.createDate ASC ");
		Map hqlParam=new HashMap();
		hqlParam.put("accountId",accountId);
		return DBAgent.find(hql.toString(),hqlParam);
	}

	@Override
	public List<ReportDefinition> findReportList(Map<String, Object> params) throws BusinessException {
		// With a null params map the query has no WHERE and no ORDER BY. The map is rewritten in
		// place: auth keys are removed and values are converted or wrapped in % signs.
		StringBuilder hql = new StringBuilder("select r FROM ReportDefinition r ");
		boolean isPerformance = false;

		if (params != null) {
			Set<String> keySet = params.keySet();

			if (keySet != null && !keySet.isEmpty()) {

				int resitem = 0;

				/** 判断 业务权限的标识 如果是null ，那就是管理员处理 */
				if (keySet.contains("Memberid") || keySet.contains("accountId")) {
					// Removing from keySet removes these entries from params itself, because a
					// map's key set is a live view.
					keySet.remove("Memberid");
					keySet.remove("Departmentid");
					resitem = 1;
					// Sets resitem to 1 so that every later filter is prefixed with "and" after
					// the permission clause.
					hql.append(",ReportAuthDetail b , ReportAuth ra WHERE ra.reportId = r.id AND ra.id = b.reportAuthId AND b.resourceType=1 AND (");
					// An accountId key grants by account-type auth detail; otherwise ReportUtils
					// builds the clause for the current user from params.
					if (keySet.contains("accountId")) {
						hql.append("b.value=:accountId AND b.valueType=" + OrgConstants.ORGENT_TYPE.Account.ordinal());

					} else {
						hql.append(ReportUtils.generateReportAuthHql(AppContext.currentUserId(), params, "b"));
					}
					hql.append(")");

				}
				if (resitem == 0) {
					hql.append(" where ");
				}

				// Each filter is prefixed with "and" only after an earlier clause exists. For
				// example, with no auth keys and deleteFlag "0" plus name "x", the query becomes
				// "where r.deleteFlag=:deleteFlag and r.name like :name and 1=1". Keys not handled
				// here are left in the map as they are.
				for (String key : keySet) {

					if ("deleteFlag".equals(key)) {
						/** 状态参数处理 */
						if (resitem > 0)
							hql.append(" and ");

						hql.append(" r.deleteFlag=:deleteFlag  ");
						resitem = 1;
						params.put(key, Integer.valueOf(params.get(key).toString()));

					} else if ("firstCategory".equals(key)) {
						/* 大类型 */
						if (resitem > 0)
							hql.append(" and ");

						hql.append(" r.firstCategory = :firstCategory  ");
						params.put(key, Integer.valueOf(params.get(key).toString()));
						// The value was just stored as an Integer, so toString yields "3" for the
						// performance category, which switches ordering to ext5.
						if ("3".equals(params.get(key).toString())) {
							isPerformance = true;
						}

						resitem = 1;
					} else if ("createUser".equals(key)) {
						if (resitem > 0)
							hql.append(" and ");

						hql.append(" r.createUser = :createUser  ");
						params.put(key, Long.valueOf(params.get(key).toString()));
						resitem = 1;
					} else if ("name".equals(key)) {
						if (resitem > 0)
							hql.append(" and ");

						hql.append("r.name like :name  ");

						params.put(key, "%" + params.get(key) + "%");
						resitem = 1;
					} else if ("formId".equals(key)) {
						if (resitem > 0)
							hql.append(" and ");

						hql.append("r.formId =:formId  ");
						params.put(key, params.get(key));
						resitem = 1;
					}
				}
				// Closes the WHERE with 1=1 so that a clause always follows "where" or the last
				// "and", even when no filter was added.
				if (resitem == 0) {
					hql.append("1=1 ");
				} else {
					hql.append(" and 1=1 ");
				}

			}

			String sortField = (String) params.get("sortField");
			if (org.apache.commons.lang.StringUtils.isNotEmpty(sortField)) {
				hql.append("ORDER BY r.updateDate DESC ");
			}
			/** 绩效的报表 排序由ext5字段来的 */
			else if (isPerformance) {
				hql.append("ORDER BY r.ext5 ASC ");
			} else {
				hql.append("ORDER BY r.createDate ASC ");
			}
		}

		// Rows can repeat through the auth-detail join, so FormReportUtils removes duplicate
		// definitions before returning.
		return FormReportUtils.distinctReportDefinitionList(DBAgent.find(hql.toString(), params));
	}

	@Override
	public ReportDefinition get(Long reportId) {
		return DBAgent.get(ReportDefinition.class, reportId);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<ReportDefinition> getByCategory(int category) {
		// Only reports not deleted (deleteFlag 0) are counted, and each case groups by the chosen
		// category level.
		String queryString = "FROM ReportDefinition where deleteFlag= 0 ";
		switch (category) {
			case 1: {
				queryString += " and firstCategory != 0 GROUP BY firstCategory";
				break;
			}
			case 2: {
				queryString += " and secondCategory != 0 GROUP BY secondCategory";
				break;
			}
			case 3: {
				queryString += " and thirdCategory != 0 GROUP BY thirdCategory";
				break;
			}
			// An unknown category is logged, and the base query still runs without grouping.
			default: {
				log.error("分类参数不在统计范围，category=" + category);
				break;
			}
		}
		return DBAgent.find(queryString);
	}

	/**
	 * 根据统计类型，返回该统计类型下已创建的某一类型报表。
	 * 
	 * @param category
	 *            --> 1表示数据来源有多少种 2表示从数据源分析，有多少种报表 3表示从报表分析，有多少种报表
	 */
	@Override
	@SuppressWarnings({"rawtypes", "unchecked"})
	public List getReportTypeByCategory(int category) throws BusinessException {
		String queryString = "";
		// Case 1 returns distinct first categories, case 2 distinct second categories, and case 21
		// second categories under first category 3. Case 3 returns secondCategory and
		// thirdCategory pairs ordered by their largest ext5. Any other value throws
		// BusinessException before a query runs.
		switch (category) {
			case 1: {
				queryString = "SELECT firstCategory FROM ReportDefinition where deleteFlag= 0  and firstCategory != 0 GROUP BY firstCategory";
				break;
			}
			case 2: {
				queryString = "SELECT secondCategory FROM ReportDefinition where deleteFlag= 0  and secondCategory != 0 GROUP BY secondCategory";
				break;
			}
			case 3: {
				queryString = "SELECT secondCategory,thirdCategory FROM ReportDefinition where deleteFlag= 0  and thirdCategory != 0 GROUP BY secondCategory,thirdCategory ORDER BY\tmax(ext5) asc";
				break;
			}
			case 21: {
				queryString = "SELECT secondCategory FROM ReportDefinition where deleteFlag= 0  and firstCategory = 3 and secondCategory != 0 GROUP BY secondCategory";
				break;
			}
			default: {
				throw new BusinessException("分类参数不在统计范围，无法执行SQL查询：category=" + category);
			}
		}
		
		return DBAgent.find(queryString);
	}

	@Override
	public void saveOrUpdate(ReportDefinition definition) {
		DBAgent.saveOrUpdate(definition);
	}

	/**
	 * 更新报表的启用/禁用状态
	 * 
	 * @param formIds
	 * @param enable
	 */
	@Override
	public void updateReportUseFlagByFormIds(List<Long> formIds, Boolean enable) {
		// Enables or logically deletes every report built on any of the given forms; enable is
		// unboxed, so it must not be null.
		String hql = "UPDATE ReportDefinition Set deleteFlag=:deleteFlag WHERE formId IN (:formIds)";
		Map<String, Object> params = new HashMap<String, Object>();
		if (enable) {
			params.put("deleteFlag", ReportDefinition.DELETE_FLAG_ENABLE);
		} else {
			params.put("deleteFlag", ReportDefinition.DELETE_FLAG_DELETE);
		}
		params.put("formIds", formIds);
		DBAgent.bulkUpdate(hql, params);

	}

	@Override
	public List<ReportDefinition> getReportTree(Integer categoryId, Integer category) {
		StringBuilder hql = new StringBuilder();
		Map<String, Integer> param = new HashMap<String, Integer>();
		// Only categories 2 and 3 build a query. Category 2 lists reports directly under a second
		// category (thirdCategory 0), and category 3 lists reports under a third category; both
		// are ordered by ext5, and category must not be null.
		if (category == 2) {
			hql.append("from ReportDefinition where deleteFlag=0 and secondCategory=:secondCategory and thirdCategory=0 order by ext5");
			param.put("secondCategory", categoryId);
		} else if (category == 3) {
			hql.append("from ReportDefinition where deleteFlag=0 and thirdCategory=:thirdCategory order by ext5");
			param.put("thirdCategory", categoryId);
		}
		return DBAgent.find(hql.toString(), param);
	}

	@Override
	public ReportDefinition getReportDefinition(String reportName) {
		List<ReportDefinition> reportDefinition = null;
		StringBuilder hql = new StringBuilder();
		// Names are not required to be unique here, so the first matching row is returned, or null
		// when none match.
		hql.append("from ReportDefinition where name=:name");
		Map<String, String> param = new HashMap<String, String>();
		param.put("name", reportName);
		reportDefinition = DBAgent.find(hql.toString(), param);
		if (CollectionUtils.isNotEmpty(reportDefinition)) {
			return reportDefinition.get(0);
		}
		return null;
	}

	@Override
	public ReportDefinition findReportDefinition(Long id) {
		StringBuilder hql = new StringBuilder();
		// Looks up the id through a query rather than DBAgent.get and returns null when no row
		// exists.
		hql.append("from ReportDefinition where id=:id");
		Map<String, Long> param = new HashMap<String, Long>();
		param.put("id", id);
		List<ReportDefinition> reportDefinition = DBAgent.find(hql.toString(), param);
		if (CollectionUtils.isNotEmpty(reportDefinition)) {
			return reportDefinition.get(0);
		}
		return null;
	}

	@Override
	public ReportDefinition getReportDefinitionByReportSaveId(Long reportSaveId) {
		StringBuilder hql = new StringBuilder();
		// Resolves the saved query to its report through ReportSave.reportId and returns null when
		// the saved query or its report is missing.
		hql.append("SELECT rd FROM ReportDefinition rd,ReportSave rs where rs.id=:id AND rd.id=rs.reportId");
		Map<String, Long> param = new HashMap<String, Long>();
		param.put("id", reportSaveId);
		List<ReportDefinition> reportDefinition = DBAgent.find(hql.toString(), param);
		if (CollectionUtils.isNotEmpty(reportDefinition)) {
			return reportDefinition.get(0);
		}
		return null;
	}
}
