/*
 * Creates a default set of report categories when a new organisation account is added. The
 * listener receives the add-account event asynchronously, builds three root-level categories for
 * that account in memory and hands them to the category manager in one save call. A failure during
 * the save is logged instead of being rethrown.
 */
package com.rentedex.ctp.report.category.listener;

import com.google.common.collect.Lists;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.event.AddAccountEvent;
import com.rentedex.ctp.report.category.manager.ReportCategoryManager;
import com.rentedex.ctp.report.category.po.ReportCategory;
import com.rentedex.ctp.util.annotation.ListenEvent;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;

public class ReportCategoryListener {
	/**
	 * Shared logger, used only to record a failed default-category save.
	 */
	private static final Log LOG = CtpLogFactory.getLog(ReportCategoryListener.class);
	/**
	 * Injected through the setter below; it must be set before any event arrives, because the
	 * handler calls it with no null check.
	 */
	private ReportCategoryManager reportCategoryManager;

	public void setReportCategoryManager(ReportCategoryManager reportCategoryManager) {
		this.reportCategoryManager = reportCategoryManager;
	}

	@ListenEvent(event = AddAccountEvent.class, async = true)
	public void onAddAccountEvent(AddAccountEvent event) {
		try {
			V3xOrgAccount account = event.getAccount();
			// Each string is stored as the category name exactly as written, giving three
			// categories per new account.
			String[] initNames = new String[] { "report.category.data.init", "report.category.data.init2", "report.category.data.init3" };
			List<ReportCategory> list = Lists.newArrayList();
			for (int i = 0; i < initNames.length; i++) {
				ReportCategory category = new ReportCategory();
				category.setIdIfNew();
				category.setParentId(ReportCategory.ROOT_ID);
				category.setOrgAccountId(account.getOrgAccountId());
				category.setName(initNames[i]);
				// The node path of a top-level category is just its own id, so the id assigned by
				// setIdIfNew must exist before this line runs.
				category.setNodePath(category.getId().toString());
				category.setCreateDate(new Date());
				category.setCreateMember(AppContext.currentUserId());
				category.setModifyDate(new Date());
				category.setModifyMember(AppContext.currentUserId());
				// All three categories get the same sort value of 0.
				category.setSort(0);
				list.add(category);
			}
			// All categories are saved in a single call rather than one call per category.
			reportCategoryManager.saveReportCategory(list);
		} catch (BusinessException e) {
			// Only BusinessException is caught here; runtime exceptions propagate to the event
			// dispatcher.
			LOG.error("新增单位预置报表分类出错：", e);
		}
	}

}
