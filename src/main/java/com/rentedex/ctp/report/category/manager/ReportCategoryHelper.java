/*
 * Static helpers that change report records and their authorization rows through the
 * ReportCategoryManager bean, fetched by name from AppContext on every call. The authorization
 * text is a comma-separated list of "TYPE|id" pairs. It is stored verbatim on the record and also
 * expanded into one ReportRecordAuth row per pair. Updating it first saves the record, then
 * deletes the record's old auth rows, then saves the new rows.
 */
package com.rentedex.ctp.report.category.manager;

import com.google.common.collect.Lists;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.report.category.ReportCategoryConstants;
import com.rentedex.ctp.report.category.po.ReportCategory;
import com.rentedex.ctp.report.category.po.ReportRecord;
import com.rentedex.ctp.report.category.po.ReportRecordAuth;

import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class ReportCategoryHelper {

	public static void updateReportRecordAuth(Long recordId, String typeAndIds) throws BusinessException{
		ReportCategoryManager reportCategoryManager = reportCategoryManager();
		ReportRecord record = reportCategoryManager.getReportRecord(recordId);
		// An unknown recordId is silently ignored: no record is updated and no auth rows are
		// touched.
		if (null != record) {
			record.setAuth(typeAndIds);
			record.setUpdateDate(new Date());
			reportCategoryManager.updateReportRecord(record);
			// Old rows are deleted before the new ones are saved. A blank typeAndIds therefore
			// clears every auth row and saves an empty list.
			reportCategoryManager.deleteReportRecordAuthByRecordId(Lists.newArrayList(recordId));
			reportCategoryManager.saveReportRecordAuth(createReportRecordAuth(typeAndIds, recordId));
		}
	}
	
	public static void updateReportRecord(List<Long> recordIds, ReportCategoryConstants.RecordUseFlag useFlag) throws BusinessException{
		ReportCategoryManager reportCategoryManager = reportCategoryManager();
		List<ReportRecord> list = reportCategoryManager.findReportRecord(recordIds);
		// When no records match, nothing is saved; otherwise every found record receives the same
		// flag and timestamp and is saved in one batch.
		if (CollectionUtils.isNotEmpty(list)) {
		    for(ReportRecord record : list) {
		        record.setUseFlag(useFlag.key); 
		        record.setUpdateDate(new Date());
		    }
		    reportCategoryManager.updateReportRecord(list);
		}
	}
	
	//删除记录
	public static void removeReportRecord(List<Long> recordId) throws BusinessException{
		ReportCategoryManager reportCategoryManager = reportCategoryManager();
		reportCategoryManager.deleteReportRecordAndAuth(recordId);;
	}
	
	public static List<ReportRecordAuth> createReportRecordAuth(String typeAndIds, Long recordId) {
		List<ReportRecordAuth> list = Lists.newArrayList();
		// Example: "X|12,Y|34" yields two rows with authId 12 and 34. Each type name must match an
		// ORGENT_TYPE constant, or valueOf throws IllegalArgumentException. Each id must parse as
		// a long, and a pair with no "|" throws ArrayIndexOutOfBoundsException.
		if (StringUtils.isNotBlank(typeAndIds)) {
			String[] strs = typeAndIds.split(",");
			for (String typeAndId : strs) {
				String[] ss = typeAndId.split("\\|");
				OrgConstants.ORGENT_TYPE orgenType = OrgConstants.ORGENT_TYPE.valueOf(ss[0]);
				Long orgId = Long.parseLong(ss[1]);
				ReportRecordAuth recordAuth = new ReportRecordAuth();
				recordAuth.setIdIfNew();
				recordAuth.setRecordId(recordId);
				// The type is stored by ordinal, so reordering ORGENT_TYPE constants would change
				// the meaning of rows already saved.
				recordAuth.setAuthType(orgenType.ordinal());
				recordAuth.setAuthId(orgId);
				list.add(recordAuth);
			}
		}
		return list;
	}
	
	private static ReportCategoryManager reportCategoryManager() {
		return (ReportCategoryManager) AppContext.getBean("reportCategoryManager");
	}
	
	public static String showReportCategoryName(ReportCategory category) {
		// If the name, treated as a resource key, resolves to blank text, the stored name is shown
		// as is.
		String name = ResourceUtil.getString(category.getName());
		if (StringUtils.isBlank(name)) {
			name = category.getName();
		}
		return name;
	}

	public static List<Integer> findAvailableRecordModule() {
		return reportCategoryManager().findAvailableRecordModule();
	}
}
