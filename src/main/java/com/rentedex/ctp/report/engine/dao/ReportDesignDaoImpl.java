/*
 * Stores and queries ReportDesign records for the report engine. Saves, updates and bulk deletes
 * go through the inherited Hibernate DAO methods or DBAgent. Most lookups turn a map of optional
 * filter keys into HQL through createHqlAndParams. findByUserDomain instead builds native SQL
 * limited to designs that have a REPORT_AUTH_INFO row for one of the given org entities, runs it
 * through JDBCAgent and turns each row back into a design with convertMapToReportDesign. Both
 * query builders ignore keys they do not recognize, and both can hide a fixed set of system report
 * ids under the edoc category when the wfanalysis plugin is absent.
 */
package com.rentedex.ctp.report.engine.dao;

import com.google.common.collect.Maps;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.dao.AbstractHibernateDao;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.SQLWildcardUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * findByUserDomain runs native SQL on REPORT_DESIGN through JDBCAgent. The other finders build HQL
 * on the ReportDesign entity.
 */
public class ReportDesignDaoImpl extends AbstractHibernateDao<ReportDesign> implements ReportDesignDao {
	
	@Override
	public ReportDesign getReportDesign(Long id) {
		// Delegates to the inherited primary-key lookup.
		return super.get(id);
	}
	
	@Override
	public List<ReportDesign> findReportDesign(List<Long> designIds) {
		// Loads every design whose id is in designIds, with no ordering clause.
		String hql = "from ReportDesign where id IN (:designIds)";
		Map<String, Object> hqlParams = Maps.newHashMap();
		hqlParams.put("designIds", designIds);
		return DBAgent.find(hql, hqlParams);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ReportDesign> findByUserDomain(Map<String, Object> condition, List<Long> domainList) throws BusinessException {
		// With no domains, no design can pass the auth EXISTS check, so an empty list is returned
		// without querying.
		if (CollectionUtils.isEmpty(domainList)) {
			return new ArrayList<ReportDesign>();
		}
		if (condition == null) {
			// A null condition becomes an empty map so the containsKey checks below can run. With
			// no keys, the query returns every design authorized for domainList, oldest first.
			condition = new HashMap<>();
		}
		
		Map<String, Object> param = new HashMap<>();
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT");
		
		// 添加查询列
		if (condition.containsKey("__colNames__")) {
			// Each listed name is selected with an rd. prefix, so [id, title] gives " SELECT rd.id
			// , rd.title". Columns left out come back as null fields after conversion.
			List<String> colNames = (List<String>) condition.get("__colNames__");
			int leng = colNames.size();
			for (int i = 0; i < leng; i++) {
				if (i > 0) {
					sql.append(" ,");
				}
				sql.append(" rd.").append(colNames.get(i));
			}
		} else {
			sql.append("\trd.*");
		}
		
		// 表
		sql.append(" FROM");
		sql.append(" \tREPORT_DESIGN rd ");
		// WHERE 1=1 lets every optional filter below start with AND.
		sql.append(" WHERE 1=1 ");
		// 统计报表ID
		if (condition.containsKey("designId")) {
			// The id column is not qualified with rd here. Only REPORT_DESIGN is in the outer
			// FROM, so it still refers to that table.
			sql.append(" AND id = :designId ");
			// The auth check is tied to :designId rather than rd.ID. This is equivalent because of
			// the id condition just above it.
			sql.append(" AND EXISTS( SELECT rai.report_id FROM REPORT_AUTH_INFO rai WHERE rai.report_id=:designId AND rai.orgent_id in(:domainList) )");
			param.put("designId", condition.get("designId"));
			param.put("domainList", domainList);
		} else {
			sql.append(" AND EXISTS( SELECT rai.report_id FROM REPORT_AUTH_INFO rai WHERE rai.report_id = rd.ID AND rai.orgent_id in(:domainList) )");
			param.put("domainList", domainList);
		}

		// title and title_like are independent, so passing both requires both to match.
		if (condition.containsKey("title")) {
			sql.append(" AND rd.TITLE=:title");
			param.put("title",condition.get("title"));
		}
		if (condition.containsKey("title_like")) {
			sql.append(" AND rd.TITLE LIKE :title_like");
			// The value is wrapped for a contains match, so abc becomes %abc%.
			param.put("title_like",MessageFormat.format("%{0}%", condition.get("title_like").toString()));
		}
		if (condition.containsKey("category")) {
			sql.append(" AND rd.CATEGORY=:category");
			param.put("category",condition.get("category"));
		}
		if (condition.containsKey("categoryId")) {
			sql.append(" AND rd.CATEGORY_ID=:categoryId");
			param.put("categoryId",condition.get("categoryId"));
		}
		if (condition.containsKey("designType")) {
			sql.append(" AND rd.DESIGN_TYPE=:designType");
			param.put("designType",condition.get("designType"));
		}
		// designType and designTypes are ANDed when both are present, so the single value must
		// also be in the list.
		if (condition.containsKey("designTypes")) {
			sql.append(" AND rd.DESIGN_TYPE in (:designTypes)");
			param.put("designTypes",condition.get("designTypes"));
		}
		
		if (condition.containsKey("formId_like")) {
			sql.append(" AND rd.FORMMAIN_IDS like :formId_like ");
			// formId_like is wrapped in % for a contains match against the stored FORMMAIN_IDS
			// text, so 12 becomes %12%.
			param.put("formId_like", new StringBuilder("%").append(condition.get("formId_like").toString()).append("%").toString());
		}
		if (condition.containsKey("formId")) {
			sql.append(" AND rd.FORMMAIN_IDS = :formId ");
			// The value is converted with toString because FORMMAIN_IDS is compared as text.
			param.put("formId", condition.get("formId").toString());
		}
        // 无 wfanalysis 插件时，公文类别下过滤掉这些锁定报表
        if (!AppContext.hasPlugin("wfanalysis") && ApplicationCategoryEnum.edoc.name().equals(String.valueOf(condition.get("category")))) {
            // Applies only when wfanalysis is missing and the category equals the edoc enum name.
            // String.valueOf turns a missing category into "null", which never matches, so the
            // filter is skipped when there is no category.
            sql.append(" AND ( rd.system_Report_Id is null or rd.system_Report_Id not in (8442988178728437240,-8548187392905163334,-7954240039784853893,5259559524184312364,-3058876022559584487) )");
        }

		// 排序
		sql.append(" ORDER BY rd.CREATE_TIME");
		
		// Rows are ordered by create time ascending, the opposite of createHqlAndParams. Page and
		// size are set to -1 and the total count is switched off for this query.
		FlipInfo fi = new FlipInfo();		
		fi.setNeedTotal(false);
		fi.setPage(-1);
		fi.setSize(-1);
		
		JDBCAgent jdbc = new JDBCAgent();
		try {
			// The rows are not returned by this call. They are read from fi afterwards.
			jdbc.findNameByPaging(sql.toString(), param, fi);
		} catch (Exception e) {
			// Any failure is logged and rethrown as BusinessException. The finally block closes
			// the agent on both paths.
			logger.error("", e);
			throw new BusinessException(e);
		} finally {
			jdbc.close();
		}
		
		List<ReportDesign> resultList = new ArrayList<ReportDesign>();
		// Each row is a column-name map that convertMapToReportDesign turns into a detached
		// ReportDesign.
		List<Map<String, Object>> dataList = fi.getData();
		if (CollectionUtils.isNotEmpty(dataList)) {
			for (Map<String, Object> map : dataList) {
				resultList.add(this.convertMapToReportDesign(map));
			}
			// Both branches return the same list, so the caller gets an empty list, not null, when
			// no rows match.
			return resultList;
		} else {
			return resultList;
		}				
	}

	/**
	 * Reads lowercase column-name keys and copies only these columns. Fields such as tplId,
	 * mtplId, systemFlag and reportCategory stay unset on the returned designs. create_time and
	 * update_time must already be Date values, or the casts throw.
	 */
	private ReportDesign convertMapToReportDesign(Map<String, Object> map) {
		// ParamUtil is called with a null default, so a missing column leaves the matching field
		// null.
		Long id = ParamUtil.getLong(map, "id", null);
		String title = ParamUtil.getString(map, "title", null);
		String designType = ParamUtil.getString(map, "design_type", null);
		String category = ParamUtil.getString(map, "category", null);
		String categoryId = ParamUtil.getString(map, "category_id", null);
		Long createMember = ParamUtil.getLong(map, "create_member", null);
		Date createTime = (Date) map.get("create_time"); 
		Long updateMember = ParamUtil.getLong(map, "update_member", null);
		Date updateTime = (Date) map.get("update_time");
		String reportInfo = ParamUtil.getString(map, "report_info", null);
		String remark = ParamUtil.getString(map, "remark", null);
		Long accountId = ParamUtil.getLong(map, "account_id", null);
		String formmainIds = ParamUtil.getString(map, "formmain_ids", null);
		Long systemReportId = ParamUtil.getLong(map, "system_report_id", null);
		
		ReportDesign design = new ReportDesign();
		design.setId(id);
		design.setTitle(title);
		design.setDesignType(designType);
		design.setCategory(category);
		design.setCategoryId(categoryId);
		design.setCreateMember(createMember);
		design.setCreateTime(createTime);
		design.setUpdateMember(updateMember);
		design.setUpdateTime(updateTime);
		design.setReportInfo(reportInfo);
		design.setRemark(remark);
		design.setAccountId(accountId);
		design.setFormmainIds(formmainIds);
		design.setSystemReportId(systemReportId);
		
		return design;
	}
	
	@Override
	public List<ReportDesign> findReportDesin(Map<String, Object> params) {
		// Both overloads share createHqlAndParams. This one returns every match, while the next
		// passes fi to DBAgent.find for paging.
		Pair<String, Map<String, Object>> hqlAndParams = createHqlAndParams(params);
		return (List<ReportDesign>) DBAgent.find(hqlAndParams.getKey(), hqlAndParams.getValue());
	}
	
	@Override
	public List<ReportDesign> findReportDesin(Map<String, Object> params, FlipInfo fi) {
		Pair<String, Map<String, Object>> hqlAndParams = createHqlAndParams(params);
		return (List<ReportDesign>) DBAgent.find(hqlAndParams.getKey(), hqlAndParams.getValue(), fi);
	}

	/**
	 * params must not be null, because containsKey is called on it directly. For example,
	 * {category=x, designType=y} yields FROM ReportDesign rd WHERE 1=1 AND rd.category = :category
	 * AND rd.designType = :designType ORDER BY rd.createTime DESC, rd.id DESC.
	 */
	private Pair<String, Map<String, Object>> createHqlAndParams(Map<String, Object> params) {
		Map<String, Object> hqlParams = Maps.newHashMap();
		StringBuilder hql = new StringBuilder();
		// This is an inner join with OrgMember, so designs whose createMember has no OrgMember row
		// never match creator_like.
		if (params.containsKey("creator_like")) {
			hql.append("SELECT rd FROM ReportDesign rd,OrgMember om WHERE om.id = rd.createMember AND om.name LIKE :creator_like ");
			// The input passes through SQLWildcardUtil.escape and is then wrapped in %, so plain
			// input ab becomes %ab% for a contains match.
			hqlParams.put("creator_like", new StringBuilder("%").append(SQLWildcardUtil.escape(MapUtils.getString(params, "creator_like").toString())).append("%").toString());
		} else {
			// WHERE 1=1 lets every appended filter start with AND whichever branch ran.
			hql.append("FROM ReportDesign rd WHERE 1=1 ");
		}
		
		if (params.containsKey("createMember")) {
			hql.append(" AND rd.createMember = :createMember");
			hqlParams.put("createMember", params.get("createMember"));
		}
		if (params.containsKey("category")) {
			hql.append(" AND rd.category = :category");
			hqlParams.put("category", params.get("category"));
		}
		// category and categoryList are both ANDed, so the single category must also be in the
		// list.
		if (params.containsKey("categoryList")) {
			hql.append(" AND rd.category IN (:categoryList)");
			hqlParams.put("categoryList", params.get("categoryList"));
		}
		if (params.containsKey("categoryId")) {
			hql.append(" AND rd.categoryId = :categoryId");
			hqlParams.put("categoryId", params.get("categoryId"));
		}
		if (params.containsKey("designType")) {
			hql.append(" AND rd.designType = :designType");
			hqlParams.put("designType", params.get("designType"));
		}
		if (params.containsKey("designTypes")) {
			hql.append(" AND rd.designType IN (:designTypes)");
			hqlParams.put("designTypes", params.get("designTypes"));
		}
		// designTypes and designTypeList produce the same kind of IN clause. Passing both requires
		// the type to be in each list.
		if (params.containsKey("designTypeList")) {
			hql.append(" AND rd.designType IN (:designTypeList)");
			hqlParams.put("designTypeList", params.get("designTypeList"));
		}
		if (params.containsKey("title_like")) {
			hql.append(" AND rd.title LIKE :title_like");
			hqlParams.put("title_like", new StringBuilder("%").append(SQLWildcardUtil.escape(MapUtils.getString(params, "title_like")))
                    .append("%").toString());
		}
		if (params.containsKey("title")) {
			hql.append(" AND rd.title = :title");
			hqlParams.put("title", params.get("title"));
		}
		// title_in takes a collection and is bound as an IN list.
		if (params.containsKey("title_in")) {
			hql.append(" AND rd.title IN (:title_in)");
			hqlParams.put("title_in", params.get("title_in"));
		}	
		// Both id and designId filter on rd.id. Passing both with different values matches
		// nothing.
		if (params.containsKey("id")) {
			hql.append(" AND rd.id = :id");
			hqlParams.put("id", params.get("id"));
		}	

        if (params.containsKey("ids")) {
			hql.append(" AND rd.id IN (:ids)");
			hqlParams.put("ids", params.get("ids"));
		}	
		
		if (params.containsKey("designId")) {
			hql.append(" AND rd.id = :designId");
			hqlParams.put("designId", params.get("designId"));
		}
		
		if (params.containsKey("accountId")) {
			hql.append(" AND rd.accountId = :accountId ");
			hqlParams.put("accountId", params.get("accountId"));
		}
		
		if (params.containsKey("reportCategory")) {
			hql.append(" AND rd.reportCategory = :reportCategory ");
			hqlParams.put("reportCategory", params.get("reportCategory"));
		}
		
		if (params.containsKey("formId")) {
			hql.append(" AND rd.formmainIds = :formId ");
			// MapUtils.getString turns the value into a String before it is compared with
			// formmainIds.
			hqlParams.put("formId", MapUtils.getString(params, "formId"));
		}
		
		if (params.containsKey("formId_like")) {
			hql.append(" AND rd.formmainIds like :formId_like ");
			hqlParams.put("formId_like", new StringBuilder("%").append(SQLWildcardUtil.escape(MapUtils.getString(params, "formId_like")))
                    .append("%").toString());
		}
		
		if (params.containsKey("systemFlag")) {
			hql.append(" AND rd.systemFlag = :systemFlag");
			hqlParams.put("systemFlag", params.get("systemFlag"));
		}
		
		// When sysReportIds is given, the edoc exclusion below is skipped, so explicitly requested
		// system reports can still be returned.
		if (params.containsKey("sysReportIds")) {
			hql.append(" AND rd.systemReportId IN (:sysReportIds)");
			hqlParams.put("sysReportIds", params.get("sysReportIds"));
		}
        // 未指定系统报表且无 wfanalysis 插件时，公文类别下过滤掉这些锁定报表
        if (!params.containsKey("sysReportIds") && !AppContext.hasPlugin("wfanalysis")
                && ApplicationCategoryEnum.edoc.name().equals(String.valueOf(params.get("category")))) {
            // Skipped when category is absent, because String.valueOf gives "null", which never
            // equals the edoc name.
            hql.append(" AND (rd.systemReportId is null or rd.systemReportId not in (8442988178728437240,-8548187392905163334,-7954240039784853893,5259559524184312364,-3058876022559584487) )");
        }
			
		// id breaks ties between equal createTime values, which keeps paged results in a stable
		// order.
		hql.append(" ORDER BY rd.createTime DESC, rd.id DESC");
		// The key is the HQL string and the value holds every named parameter it references.
		return Pair.of(hql.toString(), hqlParams);
	}

	/* 存储 ReportDesign， (non-Javadoc)
	 * @see com.rentedex.ctp.report.engine.dao.ReportDesignDao#saveReportDesign(com.rentedex.ctp.report.engine.po.ReportDesign)
	 */
	@Override
	public void saveReportDesign(ReportDesign reportDesign) {
		// Saves one design through the inherited save.
		super.save(reportDesign);
	}

	@Override
	public void saveReportDesign(List<ReportDesign> list) {
		// Saves the whole list through the inherited batch save.
		super.savePatchAll(list);
	}
	
	/* 更新 ReportDesign， (non-Javadoc)
	 * @see com.rentedex.ctp.report.engine.dao.ReportDesignDao#updateReportDesign(com.rentedex.ctp.report.engine.po.ReportDesign)
	 */
	@Override
	public void updateReportDesign(ReportDesign reportDesign) {
		// Updates one design through the inherited update.
		super.update(reportDesign);
	}

	@Override
	public void updateReportDesign(List<ReportDesign> list) {
		// Updates the whole list through the inherited batch update.
		super.updatePatchAll(list);
	}
	
	/* 删除 ReportDesign, 批量，按ID, (non-Javadoc)
	 * @see com.rentedex.ctp.report.engine.dao.ReportDesignDao#deleteReportDesign(java.util.List)
	 */
	@Override
	public void deleteReportDesign(List<Long> designIds) {
		Map<String, Object> hqlParams = Maps.newHashMap();
		// The id list is bound as one named parameter for the IN clause of the bulk HQL delete.
		hqlParams.put("ids", designIds);
		// Deletes only ReportDesign rows. Auth rows for these ids are not touched here.
		super.bulkUpdate("delete from ReportDesign where id in (:ids)", hqlParams);
	}

	@Override
	public void bindTpl(Long designId, Long tplId, ReportConstants.RptTplPlatform plateform) {
		Map<String, Object> hqlParams = Maps.newHashMap();
		// The same tplId value is written to either tplId or mtplId, depending on the platform.
		hqlParams.put("id", designId);
		hqlParams.put("tplId", tplId);
		
		// Any platform other than PC, including null, writes mtplId.
		if (ReportConstants.RptTplPlatform.PC.equals(plateform)) {
			super.bulkUpdate("update ReportDesign set tplId = :tplId where id = :id ", hqlParams);
		} else {
			super.bulkUpdate("update ReportDesign set mtplId = :tplId where id = :id ", hqlParams);
		}		
	}

	@Override
	public void saveAll(List<ReportDesign> list) throws BusinessException {
		// Goes through DBAgent.saveAll instead of the inherited savePatchAll used by
		// saveReportDesign(List).
		DBAgent.saveAll(list);
	}

	@Override
	public void updateAll(List<ReportDesign> list) throws BusinessException {
		// Goes through DBAgent.updateAll instead of the inherited updatePatchAll used by
		// updateReportDesign(List).
		DBAgent.updateAll(list);
	}

	@Override
	public List<ReportDesign> findDesignWithoutTpl(Map<String, Object> params) {
		StringBuilder hql = new StringBuilder();
		// Matches designs missing tplId, mtplId or both. Without a category key, all such designs
		// are returned.
		hql = hql.append("from ReportDesign where  (tplId is null or mtplId is null ) ");
		Map<String, Object> hqlParams = Maps.newHashMap();
		
		// params must not be null. category is the only key read here, and all other keys are
		// ignored.
		if (params.containsKey("category")) {
			hql.append(" AND category = :category");
			hqlParams.put("category", params.get("category"));
		}
		
		return (List<ReportDesign>) DBAgent.find(hql.toString(), hqlParams);
	}
    
    @Override
    public void deleteReportDesignBySystemId(List<Long> systemIds) {
        Map<String, Object> hqlParams = Maps.newHashMap();
        // Deletes by systemReportId, not by primary key, so every design linked to one of these
        // system reports is removed in a single bulk statement.
        hqlParams.put("systemIds", systemIds);
        // Must run after ReportAuthInfoDao.deleteReportAuthInfoBySystemId, which finds its rows
        // through these designs.
        super.bulkUpdate("delete from ReportDesign where systemReportId in (:systemIds)", hqlParams);
    }

}
