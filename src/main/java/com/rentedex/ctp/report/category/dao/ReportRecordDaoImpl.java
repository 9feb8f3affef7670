/*
 * Implements report record persistence, centred on a search that turns an optional filter map into
 * one HQL query. Each recognised key appends an AND condition and binds its value by name, and
 * unrecognised keys are ignored. The module condition is added in every case. The query is paged
 * through the given FlipInfo and ordered newest first, and the remaining methods are thin calls to
 * DBAgent or BaseDao.
 */
package com.rentedex.ctp.report.category.dao;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.common.dao.BaseDao;
import com.rentedex.ctp.organization.po.OrgMember;
import com.rentedex.ctp.report.category.manager.ReportCategoryHelper;
import com.rentedex.ctp.report.category.po.ReportCategory;
import com.rentedex.ctp.report.category.po.ReportRecord;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.SQLWildcardUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class ReportRecordDaoImpl extends BaseDao<ReportRecord>  implements ReportRecordDao {

	@Override
	public List<ReportRecord> findReportRecord(FlipInfo fi, Map<String, Object> params) {
		Map<String, Object> hqlParams = new HashMap<String, Object>();
		StringBuilder sb = new StringBuilder();
		sb.append("from ReportRecord where 1 = 1");
		//单位条件+授权条件
		if (params.containsKey("orgAccountId") && params.containsKey("rootId")) {
			// With both keys, a record matches if it belongs to the account or is granted through
			// ReportRecordAuth to any listed auth id. The rootId value is bound to an in list, so
			// it must be a collection.
			sb.append(" and (orgAccountId = :orgAccountId or id in (select recordId from ReportRecordAuth where authId in (:rootId)))");
			hqlParams.put("orgAccountId", params.get("orgAccountId"));
			hqlParams.put("rootId", params.get("rootId"));
		} else if (params.containsKey("orgAccountId")){
			//根据单位对报表记录进行过滤  
			sb.append(" and orgAccountId = :orgAccountId ");
			// With only orgAccountId, grants are not considered.
			hqlParams.put("orgAccountId", params.get("orgAccountId"));
		}

		if (params.containsKey("id")) {
			sb.append(" and id = :id ");
			hqlParams.put("id", params.get("id"));
		}

		if (params.containsKey("authIds")) {
			// This is ANDed with everything else, so it narrows the result, unlike the grant check
			// above, which widens the account condition.
			sb.append(" and id in (select recordId from ReportRecordAuth where authId in (:authIds)) ");
			hqlParams.put("authIds", params.get("authIds"));
		}

		if (params.containsKey("subject")) {
			String subject = MapUtils.getString(params, "subject");
			// Wildcard characters in the subject are escaped and the value is wrapped in %, so it
			// matches as a plain substring. The escape clause from SQLWildcardUtil follows the
			// like.
			sb.append(" and recordSubject like :recordSubject " + SQLWildcardUtil.setEscapeCharacter());
			hqlParams.put("recordSubject", "%" + SQLWildcardUtil.escape(subject) + "%");
		}
		
		if (params.containsKey("modules")) {
			sb.append(" and recordModule in (:modules) ");
			List<Integer> modules = (List<Integer>) params.get("modules");
			List<Integer> availableModules = ReportCategoryHelper.findAvailableRecordModule();
			// Requested modules are cut down to those the helper reports as available: requested
			// [1, 2, 5] with available [1, 2, 3] binds [1, 2].
			modules = Lists.newArrayList(CollectionUtils.intersection(modules, availableModules));
			hqlParams.put("modules", modules);
		} else {
			// Without a modules key the filter still applies, limited to all available modules, so
			// records of other modules are never returned.
			sb.append(" and recordModule in (:modules) ");
			hqlParams.put("modules", ReportCategoryHelper.findAvailableRecordModule());
		}

		if (params.containsKey("types")) {
			sb.append(" and recordType in (:types) ");
			hqlParams.put("types", params.get("types"));
		}

		if (params.containsKey("createMember")) {
			sb.append(" and createMember = :createMember ");
			hqlParams.put("createMember", params.get("createMember"));
		}

		if (params.containsKey("createMemberName")) {
			String createMember = MapUtils.getString(params, "createMemberName");
			sb.append(" and createMember in (");
			// Matches creators whose OrgMember name contains the escaped text, through a subquery
			// on member ids.
			sb.append("select o.id from ").append(OrgMember.class.getCanonicalName()).append(" o where o.name like :createMemberName " + SQLWildcardUtil.setEscapeCharacter());
			sb.append(")");
			hqlParams.put("createMemberName", "%" + SQLWildcardUtil.escape(createMember) + "%");
		}

		if (params.containsKey("reportCategoryId")) {
			Long reportCategoryId = MapUtils.getLong(params, "reportCategoryId");
			// The root id stands for every category, so no category condition is added for it.
			if (!ReportCategory.ROOT_ID.equals(reportCategoryId)) {
				sb.append(" and reportCategoryId = :reportCategoryId");
				hqlParams.put("reportCategoryId", reportCategoryId);
			}
		}

		if (params.containsKey("reportCategoryIds")) {
			sb.append(" and reportCategoryId in (:reportCategoryIds)");
			hqlParams.put("reportCategoryIds", params.get("reportCategoryIds"));
		}

		if (params.containsKey("useFlag")) {
			sb.append(" and useFlag = :useFlag ");
			// The value is parsed from its string form, so a non-numeric useFlag throws
			// NumberFormatException.
			hqlParams.put("useFlag", Integer.parseInt(params.get("useFlag").toString()));
		}

		if (params.containsKey("platforms")) {
			sb.append(" and platform in (:platforms)");
			hqlParams.put("platforms", params.get("platforms"));
		}

		if (params.containsKey("relatedId")) {
			sb.append(" and relatedId = :relatedId ");
			hqlParams.put("relatedId", params.get("relatedId"));
		}

		if (params.containsKey("relatedIds")) {
			sb.append(" and relatedId in ( :relatedIds ) ");
			hqlParams.put("relatedIds", params.get("relatedIds"));
		}
		if (params.containsKey("formIds")) {
			sb.append(" and formId in (:formIds)");
			hqlParams.put("formIds", params.get("formIds"));
		}

		// Ordering by id after createDate gives rows with equal dates a fixed order, so paging
		// stays consistent from page to page.
		sb.append(" order by createDate desc, id");
		return DBAgent.find(sb.toString(), hqlParams, fi);
	}

	@Override
	public void saveBatch(List<ReportRecord> list) {
		super.savePatchAll(list);
	}

	@Override
	public ReportRecord getReportRecord(Long reportRecordId) {
		return DBAgent.get(ReportRecord.class, reportRecordId);
	}

	@Override
	public void merge(ReportRecord reportRecord) {
		DBAgent.merge(reportRecord);
	}

	@Override
	public List<ReportRecord> findReportRecord(List<Long> recordIds) {
		Map<String,Object> hqlParams = Maps.newHashMap();
        hqlParams.put("ids", recordIds);
        return DBAgent.find("from ReportRecord where id in (:ids)", hqlParams);
	}

	@Override
	public void mergeBatch(List<ReportRecord> reportRecords) {
		DBAgent.mergeAll(reportRecords);
	}

	@Override
	public void deleteBatch(List<Long> recordIds) {
		Map<String, Object> hqlParams = Maps.newHashMap();
		hqlParams.put("ids", recordIds);
		// Removes all listed records with one HQL delete statement.
		super.bulkUpdate("delete from ReportRecord where id in (:ids) ", hqlParams);
	}

}
