/*
 * Builds HQL queries and bulk updates for report definitions and runs them through DBAgent.
 * Deletion is soft: each query filters on deleteFlag, and enabling or disabling reports by form
 * only switches that flag. Listing methods add filters only for the keys in a caller's params map,
 * with the user from AppContext and report-auth tables limiting what is visible. The category
 * methods read the first, second and third category columns, where 0 means the level is unset.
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

public class ReportDefinitionDaoImpl implements ReportDefinitionDao {
	private static Log log = LogFactory.getLog(ReportDefinitionDaoImpl.class);
	private OrgManager orgManager;
	
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	/**
	 * When deleteFlag is false, only rows with DELETE_FLAG_ENABLE are returned; when true, deleted
	 * rows are included. Results are always limited to reports the current user created, ordered
	 * by ext5 and then newest update. A null deleteFlag throws on unboxing.
	 */
	@Override
	public List<ReportDefinition> findReportList(FlipInfo fi, Boolean deleteFlag) {
		StringBuilder queryString = new StringBuilder("FROM ReportDefinition r ");
		queryString.append("WHERE 1=1 ");
		if(!deleteFlag){
			queryString.append("AND r.deleteFlag=:deleteFlag ");
		}
		queryString.append("AND r.createUser=:createUser ");
		queryString.append("ORDER BY r.ext5,r.updateDate desc");
		Map params = new HashMap();
		params.put("deleteFlag", ReportDefinition.DELETE_FLAG_ENABLE);
		params.put("createUser", AppContext.currentUserId());
		return DBAgent.find(queryString.toString(), params, fi);
	}

	/**
	 * Soft delete: the caller must supply updateUser, updateDate and a collection under id, and
	 * DELETE_FLAG_DELETE is written into the statement as a literal.
	 */
	@Override
	public void deleteReportList(Map<String, Object> nameParameters) {
		StringBuilder hql = new StringBuilder("UPDATE ReportDefinition r SET ");
		hql.append("r.updateUser=:updateUser,r.updateDate=:updateDate,");
		hql.append("r.deleteFlag=");
		hql.append(ReportDefinition.DELETE_FLAG_DELETE);
		hql.append(" WHERE r.id in (:id)");
		DBAgent.bulkUpdate(hql.toString(), nameParameters);
	}

	@Override
	public Object save(ReportDefinition po) {
		return DBAgent.save(po);
	}

	/**
	 * Returns partial objects through the five-argument constructor, so other fields are not
	 * loaded. A null params map is treated as empty.
	 */
	@Override
	public List<ReportDefinition> findSimpleFormReportDefinition(Map<String, Object> params) throws BusinessException {
		if(params == null){
			params = new HashMap();
		}
		//报告类型为表单简单报告的记录
		StringBuilder hql=new StringBuilder("SELECT  new ReportDefinition(rd.id,rd.name,rd.formId,rd.createDate,rd.updateDate)");
		hql.append(" FROM ReportDefinition rd");
		hql.append(" WHERE rd.deleteFlag=0 AND rd.firstCategory=2 ");
		// EXISTS keeps only reports with an auth detail whose value is in the current user's
		// domain list.
		hql.append(" and EXISTS(select rad.reportId from ReportAuthDetail rad where rad.value in (:domainList) AND rd.id=rad.reportId ) ");
		List<String> domainList = ReportUtils.getDomainListByUserId(AppContext.currentUserId());
		Map hqlParam=new HashMap();
		hqlParam.put("domainList",domainList);

		if(params.containsKey("createUser")){
			hql.append(" AND rd.createUser = :createUser ");
			hqlParam.put("createUser",Long.valueOf(params.get("createUser").toString()));
		}
		if(params.containsKey("name")){
			hql.append(" AND rd.name like :name ");
			hqlParam.put("name","%"+params.get("name").toString()+"%");
		}
		if(params.containsKey("name_eq")){
			hql.append(" AND rd.name = :name ");
			hqlParam.put("name",params.get("name").toString());
		}
		if(params.containsKey("formId")){
			hql.append(" AND rd.formId = :formId ");
			hqlParam.put("formId",Long.valueOf(params.get("formId").toString()));
		}
		// A non-blank sortField sorts by newest update, and an absent sortField sorts by oldest
		// creation.
		if(params.containsKey("sortField")){
			String sortField = params.get("sortField").toString();
			if(StringUtils.isNotBlank(sortField)){
				hql.append("ORDER BY rd.updateDate DESC ");
			}
		}else{
			hql.append("ORDER BY rd.createDate ASC ");
		}
		// A missing pageNo or pageSize leaves 0 in the FlipInfo, and needTotal defaults to false.
		int page=0,size=0;
		if(params.containsKey("pageNo")){
			page=Integer.parseInt(String.valueOf(params.get("pageNo")));
		}
		if(params.containsKey("pageSize")){
			size = Integer.parseInt(String.valueOf(params.get("pageSize")));
		}
		FlipInfo flipInfo=new FlipInfo(page,size);
		boolean needTotal=false;
		if(params.containsKey("needTotal")){
			needTotal =Boolean.parseBoolean(String.valueOf(params.get("needTotal")));
		}
		flipInfo.setNeedTotal(needTotal);
		List<ReportDefinition> resultList =DBAgent.find(hql.toString(),hqlParam, flipInfo);
		return  resultList;
	}

	/**
	 * Returns form reports of first category 2 whose forms are enabled and published and whose
	 * category belongs to the account. A category with no account qualifies only for ids 401, 402
	 * or 404, and only when the form owner's account matches. distinct is needed because the
	 * FormOwner join can repeat a report.
	 */
	@Override
	public List<ReportDefinition> findAccountFormReportDefinition(Long accountId) throws BusinessException {
		//报告类型为表单简单报告的记录
		StringBuilder hql=new StringBuilder("SELECT distinct new ReportDefinition(rd.id,rd.name,rd.formId,rd.createDate,rd.updateDate)");
		hql.append(" FROM ReportDefinition rd,FormDefinition fd,CtpTemplateCategory c,FormOwner fo where rd.formId=fd.id and fd.categoryId=c.id and fd.id = fo.formId");
		hql.append(" and fd.useFlag="+Enums.FormUseFlagEnum.enabled.getKey()+ " and fd.state="+Enums.FormStateEnum.published.getKey());
		hql.append(" and rd.deleteFlag=0 and rd.firstCategory=2 ");
		hql.append("and (c.orgAccountId=:accountId or (c.orgAccountId is null and c.id in (401,402,404) and fo.orgAccountId=:accountId))");
		hql.append(" ORDER BY rd.createDate ASC ");
		Map hqlParam=new HashMap();
		hqlParam.put("accountId",accountId);
		List<ReportDefinition> resultList =DBAgent.find(hql.toString(),hqlParam);
		return  resultList;
	}

	/**
	 * Builds the WHERE clause one key at a time, and resitem records whether a condition has been
	 * written yet. Example without auth keys and with params {deleteFlag:"0", firstCategory:"3"}
	 * gives "where r.deleteFlag=:deleteFlag and r.firstCategory = :firstCategory and 1=1 ORDER BY
	 * r.ext5 ASC". The key order follows the map's iteration order.
	 */
	@Override
	public List<ReportDefinition> findReportList(Map<String, Object> params) throws BusinessException {
		StringBuilder hql = new StringBuilder("select r FROM ReportDefinition r ");
		boolean isPerformance = false;//是否为绩效统计
		if(params!=null){
			Set<String> keySet = params.keySet();
			if(keySet!=null && !keySet.isEmpty()){
				//权限相关参数封装
				int resitem = 0;
				// Removing from the keySet also removes these keys from the caller's map.
				if(keySet.contains("Memberid") || keySet.contains("accountId")){
					keySet.remove("Memberid");
					keySet.remove("Departmentid");
					resitem = 1;
					//报告与展示范围的关联表
					hql.append(",ReportAuthDetail b , ReportAuth ra WHERE ra.reportId = r.id AND ra.id = b.reportAuthId AND b.resourceType=1 AND (");
					if(keySet.contains("accountId")){
						hql.append("b.value=:accountId AND b.valueType=").append(OrgConstants.ORGENT_TYPE.Account.ordinal());
					}else{
						hql.append(ReportUtils.generateReportAuthHql(AppContext.currentUserId(), params,"b"));
					}
					hql.append(")");
				}
				if(resitem==0){
					hql.append(" where ");
				}				
				for(String key : keySet){
					if("deleteFlag".equals(key)){
						if(resitem>0){
							hql.append(" and ");
						}
						hql.append(" r.deleteFlag=:deleteFlag  ");
						resitem = 1;
						// Values are converted and written back into the same map, because that
						// map also binds the named parameters. The name value is wrapped in % for
						// a LIKE search.
						params.put(key,Integer.valueOf(params.get(key).toString()));
					}else if("firstCategory".equals(key)){
						if(resitem>0){
							hql.append(" and ");
						}
						hql.append(" r.firstCategory = :firstCategory  ");
						params.put(key,Integer.valueOf(params.get(key).toString()));
						if("3".equals(params.get(key).toString())){
							isPerformance = true;
						}
						resitem = 1;
					}else if("createUser".equals(key)){
						if(resitem>0){
							hql.append(" and ");
						}
						hql.append(" r.createUser = :createUser  ");
						params.put(key,Long.valueOf(params.get(key).toString()));
						resitem = 1;
					}else if("name".equals(key)){
						if(resitem>0){
							hql.append(" and ");
						}
						hql.append("r.name like :name  ");
						params.put(key,"%"+params.get(key)+"%");
						resitem = 1;
					}else if("formId".equals(key)){
						if(resitem>0){
							hql.append(" and ");
						}
						hql.append("r.formId =:formId  ");
						params.put(key,params.get(key));
						resitem = 1;
					}
				}
				// The trailing 1=1 completes the clause whether or not any condition was added.
				if(resitem==0){
					hql.append("1=1 ");
				}else{
					hql.append(" and 1=1 ");
				}
			}
			String sortField = (String)params.get("sortField");
			if(StringUtils.isNotEmpty(sortField)){
				hql.append("ORDER BY r.updateDate DESC ");
			}else{
				if(isPerformance){
					hql.append("ORDER BY r.ext5 ASC ");//绩效按顺序排列
				}else{
					hql.append("ORDER BY r.createDate ASC ");
				}
			}
		}
		// The auth joins can return a report once per matching auth detail row.
		return FormReportUtils.distinctReportDefinitionList(DBAgent.find(hql.toString(), params));
	}

	@Override
	public ReportDefinition get(Long reportId) {
		return (ReportDefinition) DBAgent.get(ReportDefinition.class, reportId);
	}

	/**
	 * Each case keeps only rows where that category is non-zero and groups by it. Any other value
	 * only logs an error, and the base query then returns every non-deleted definition.
	 */
	@Override
	public List<ReportDefinition> getByCategory(int category) {
		String queryString = "FROM ReportDefinition where deleteFlag= 0 ";
		switch (category) {
			case 1:
				queryString += " and firstCategory != 0 GROUP BY firstCategory";
				break;
			case 2:
				queryString += " and secondCategory != 0 GROUP BY secondCategory";
				break;
			case 3:
				queryString += " and thirdCategory != 0 GROUP BY thirdCategory";
				break;
			default:
				log.error("分类参数不在统计范围，category=" + category);
				break;
		}
		return DBAgent.find(queryString);
	}

	@Override
	public void saveOrUpdate(ReportDefinition po) {
		DBAgent.saveOrUpdate(po);
	}

	/**
	 * Case 3 returns pairs of second and third category ordered by the largest ext5 in each group.
	 * Case 21 returns the second categories of reports with first category 3. Any other value
	 * throws BusinessException before a query runs.
	 */
	@Override
	public List getReportTypeByCategory(int category) throws BusinessException{
		String queryString = "";
		switch (category) {
			case 1:
				queryString = "SELECT firstCategory FROM ReportDefinition where deleteFlag= 0  and firstCategory != 0 GROUP BY firstCategory";
				break;
			case 2:
				queryString = "SELECT secondCategory FROM ReportDefinition where deleteFlag= 0  and secondCategory != 0 GROUP BY secondCategory";
				break;
			case 3:
				queryString = "SELECT secondCategory,thirdCategory FROM ReportDefinition where deleteFlag= 0  and thirdCategory != 0 GROUP BY secondCategory,thirdCategory ORDER BY\tmax(ext5) asc";
				break;
			case 21:
				queryString = "SELECT secondCategory FROM ReportDefinition where deleteFlag= 0  and firstCategory = 3 and secondCategory != 0 GROUP BY secondCategory";
				break;
			default: throw new BusinessException("分类参数不在统计范围，无法执行SQL查询：category=" + category);
		}
		return DBAgent.find(queryString);
	}

	@Override
	public void updateReportUseFlagByFormIds(List<Long> formIds, Boolean enable) {
		StringBuilder hql = new StringBuilder("UPDATE ReportDefinition Set ");
		hql.append("deleteFlag=:deleteFlag ");
		hql.append("WHERE formId IN (:formIds)");
		Map<String, Object> params = new HashMap<String, Object>();
		if(enable){
			params.put("deleteFlag", ReportDefinition.DELETE_FLAG_ENABLE);
		}else{
			params.put("deleteFlag", ReportDefinition.DELETE_FLAG_DELETE);
		}
		params.put("formIds", formIds);
		DBAgent.bulkUpdate(hql.toString(), params);
	}

	/**
	 * For category 2 it returns reports directly under the second category, meaning thirdCategory
	 * is 0. For 3 it returns reports under the third category. Both are ordered by ext5.
	 */
	@Override
	public List<ReportDefinition> getReportTree(Integer categoryId, Integer category) {
		StringBuilder hql = new StringBuilder();
		Map<String, Integer> param = new HashMap<String, Integer>();
		if(category==2){
			hql.append("from ReportDefinition where deleteFlag=0 and secondCategory=:secondCategory and thirdCategory=0 order by ext5");
			param.put("secondCategory", categoryId);
		}else if(category==3){
			hql.append("from ReportDefinition where deleteFlag=0 and thirdCategory=:thirdCategory order by ext5");
			param.put("thirdCategory", categoryId);
		}
		List<ReportDefinition> lst = DBAgent.find(hql.toString(), param);
		return lst;
	}

	/**
	 * Names are not made unique here, so the first match is returned, or null when there is none.
	 */
	@Override
	public ReportDefinition getReportDefinition(String reportName) {
		List<ReportDefinition> reportDefinition = null;
		StringBuilder hql = new StringBuilder();
		hql.append("from ReportDefinition where name=:name");
		Map<String, String> param = new HashMap<String, String>();
		param.put("name", reportName);
		reportDefinition = (List<ReportDefinition>)DBAgent.find(hql.toString(),param);
		if(CollectionUtils.isNotEmpty(reportDefinition)){
			return reportDefinition.get(0);
		}
		return null;
	}
	
	/**
	 * Uses a query instead of DBAgent.get and returns null when no row has this id.
	 */
	@Override
	public ReportDefinition findReportDefinition(Long id) {
		StringBuilder hql = new StringBuilder();
		hql.append("from ReportDefinition where id=:id");
		Map<String, Long> param = new HashMap<String, Long>();
		param.put("id", id);
		List<ReportDefinition> reportDefinition = (List<ReportDefinition>)DBAgent.find(hql.toString(),param);
		if(CollectionUtils.isNotEmpty(reportDefinition)){
			return reportDefinition.get(0);
		}
		return null;
	}
	
	/**
	 * Finds the report a saved report points to through rs.reportId, or returns null.
	 */
	@Override
	public ReportDefinition getReportDefinitionByReportSaveId(Long reportSaveId) {
		StringBuilder hql = new StringBuilder();
		hql.append("SELECT rd FROM ReportDefinition rd,ReportSave rs where rs.id=:id AND rd.id=rs.reportId");
		Map<String, Long> param = new HashMap<String, Long>();
		param.put("id", reportSaveId);
		List<ReportDefinition> reportDefinition = (List<ReportDefinition>)DBAgent.find(hql.toString(),param);
		if(CollectionUtils.isNotEmpty(reportDefinition)){
			return reportDefinition.get(0);
		}
		return null;
	}

}
