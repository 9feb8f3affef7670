/*
 * Seeds preset report designs from context beans at startup, reconciling them with stored designs
 * on a background thread. Version presets are compared by update time with stored rows, then
 * updated, added or left alone. When the govreport plugin is present, per-account presets are kept
 * in accountSystemReports. Unless a stored config marker already matches, changed ones are deleted
 * and recreated for the system owner -1 and for each non-group account's administrator, and then
 * the marker is written. initSystemReportByAccount later reuses the kept presets to seed a single
 * account.
 */
package com.rentedex.ctp.report.engine.init;

import com.google.common.collect.Lists;
import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.dubbo.RefreshInterfacesAfterUpdate;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.category.manager.ReportCategoryManager;
import com.rentedex.ctp.report.category.po.ReportCategory;
import com.rentedex.ctp.report.engine.api.interfaces.ReportAppCategoryManager;
import com.rentedex.ctp.report.engine.api.manager.SystemReportInitManager;
import com.rentedex.ctp.report.engine.bean.SystemReportDesign;
import com.rentedex.ctp.report.engine.bean.SystemUserReportDesign;
import com.rentedex.ctp.report.engine.bean.SystemVersionReportDesign;
import com.rentedex.ctp.report.engine.enums.SystemFlag;
import com.rentedex.ctp.report.engine.manager.DesignManager;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.logging.Log;

public class SystemReportInitializer extends AbstractSystemInitializer implements SystemReportInitManager {

	private static final Log logger = CtpLogFactory.getLog(SystemReportInitializer.class);
	
	private DesignManager designManager;
	private ReportCategoryManager reportCategoryManager;
	private OrgManager orgManager;
	private ConfigManager configManager;
	/**
	 * Category, item and value of the config entry whose stored value, when equal to the third
	 * constant, marks the per-account pass as done.
	 */
	private static final String EdocReportInitializeCategory = "EdocReportInitializeCategory";
	private static final String EdocReportInitializeItem = "EdocReportInitializeItem";
	private static final String EdocReportInitializeValue = "V7.1-2019-04-10";

	public void setDesignManager(DesignManager designManager) {
		this.designManager = designManager;
	}

	public void setReportCategoryManager(ReportCategoryManager reportCategoryManager) {
		this.reportCategoryManager = reportCategoryManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
	
	
	public void setConfigManager(ConfigManager configManager) {
		this.configManager = configManager;
	}

	/**
	 * Replaced whole by the startup thread and read by initSystemReportByAccount; it stays empty
	 * until then, so earlier calls do nothing.
	 */
	private volatile Map<Long, SystemReportDesign> accountSystemReports = new HashMap<>();

	/**
	 * Set when any account's save fails during the per-account pass, which then skips writing the
	 * marker so the next start retries.
	 */
	private volatile boolean edocReportSaveFailed;
	
	/**
	 * Runs the work on a new thread so startup is not blocked; any exception is logged and ends
	 * only this thread, and returns inside run skip the closing log lines.
	 */
	@RefreshInterfacesAfterUpdate(inface = ReportAppCategoryManager.class)
	public void initialize() {
		//启动预制报表
		Thread thread = new Thread(new Runnable() {
			public void run() {
				logger.info("启动预制的报表...");
				try {
					Map<String, SystemVersionReportDesign> allSystem = AppContext
							.getBeansOfType(SystemVersionReportDesign.class);
					if (MapUtils.isNotEmpty(allSystem)) {
						Map<Long, SystemReportDesign> versionIdMap = new HashMap<>();
						Set<Entry<String, SystemVersionReportDesign>> allSet = allSystem.entrySet();
						for (Entry<String, SystemVersionReportDesign> entry : allSet) {
							SystemReportDesign report = entry.getValue();
							// Keyed by preset id converted to Long; presets sharing an id keep
							// whichever the iteration reaches last.
							versionIdMap.put(Long.valueOf(report.getId()), report);
						}
						if (MapUtils.isNotEmpty(versionIdMap)) {
							initVersionUpdateReport(versionIdMap);
						}
					}
					if (AppContext.hasPlugin("govreport")) {
						ConfigItem item = configManager.getConfigItem(EdocReportInitializeCategory,
								EdocReportInitializeItem);
						Map<String, SystemUserReportDesign> allUserSystem = AppContext
								.getBeansOfType(SystemUserReportDesign.class);
						if (MapUtils.isNotEmpty(allUserSystem)) {
							Set<Entry<String, SystemUserReportDesign>> allSet = allUserSystem.entrySet();
							Map<Long, SystemReportDesign> systemReports = new HashMap<>();
							for (Entry<String, SystemUserReportDesign> entry : allSet) {
								SystemReportDesign report = entry.getValue();
								systemReports.put(Long.valueOf(report.getId()) ,report);
							}
							// Published before the marker check so single-account seeding still
							// has presets when the pass is skipped.
							accountSystemReports = systemReports;
							if (item != null && EdocReportInitializeValue.equals(item.getConfigValue())) {
								return;
							}
							// 更新系统预制报表
							Map<Long, SystemReportDesign> needUpdateSystemReports = new HashMap<>();
							// Stored designs whose ids match preset ids; a preset whose stored
							// copy has an older update time is queued.
							List<ReportDesign> designInDB = designManager
									.findReportDesign(Lists.newArrayList(accountSystemReports.keySet()));
							if (CollectionUtils.isNotEmpty(designInDB)) {
								for (ReportDesign design : designInDB) {
									Long designId = design.getId();
									SystemReportDesign system = accountSystemReports.get(designId);
									String time = system.getUpdateTime();
									// Preset times must parse with this pattern; a stored design
									// is replaced only when the preset is strictly newer.
									Date d = Datetimes.parse(time, "yyyy-MM-dd HH:mm:ss");
									if (d.getTime() > design.getUpdateTime().getTime()) {
										needUpdateSystemReports.put(designId, system);
									}
								}
							}else {
								// With no stored copies at all, every preset is queued; when some
								// exist, presets lacking a stored copy are not queued here.
								needUpdateSystemReports.putAll(accountSystemReports);
							}
							if (MapUtils.isNotEmpty(needUpdateSystemReports)) {
								// Removes stored designs tied to the queued preset ids before
								// fresh copies are saved below.
								designManager.deleteReportDesignBySystemId(Lists.newArrayList(needUpdateSystemReports.keySet()));
								// Cleared here because needInitSystemReportByAccount only ever
								// sets it.
								edocReportSaveFailed = false;
								try {
									// First the system-level copy under owner -1 with the default
									// creator, then one copy per account.
									needInitSystemReportByAccount(-1L, getDefaultCreator(), needUpdateSystemReports);
									List<V3xOrgAccount> accounts = orgManager.getAllAccounts();
									for (V3xOrgAccount acc : accounts) {
										// Group accounts and accounts with no administrator get no
										// copies.
										if (!acc.isGroup()) {
											V3xOrgMember member = orgManager.getAdministrator(acc.getId());
											if (member != null) {
												needInitSystemReportByAccount(acc.getId(), member,
														needUpdateSystemReports);
											}
										}
									}
								} catch (BusinessException e) {
									// A lookup failure ends the pass without writing the marker.
									logger.error("", e);
									return;
								}
								if (edocReportSaveFailed) {
									return;
								}
							}
						}
						logger.info("公文预制报表完成.....");
						// Also reached when no per-account preset beans exist, so the marker is
						// written in that case too.
						if (item==null ) {
							configManager.addConfigItem(EdocReportInitializeCategory, EdocReportInitializeItem,
									EdocReportInitializeValue);
						}else {
							item.setConfigValue(EdocReportInitializeValue);
							configManager.updateConfigItemOnlyInDB(item);
						}
					}
				} catch (Exception e) {
					logger.error("", e);
				}
				logger.info("完成预制的报表...");
			}
		});
		thread.start();
	}

	/**
	 * Updates stored version presets that are older than their bean and saves those not yet
	 * stored, sending authorisations through the meetingReportCategory bean. The given map loses
	 * each stored id as it goes. If the lookup fails, the list stays null and every preset is
	 * treated as new.
	 */
	private void initVersionUpdateReport(Map<Long, SystemReportDesign> versionIdMap) {
		List<Long> ids = Lists.newArrayList(versionIdMap.keySet());
		List<ReportDesign> designInDB = null;
		try {
			designInDB = designManager.findReportDesign(ids);
		} catch (BusinessException e1) {
			logger.error("",e1);
		}
		List<SystemReportDesign> updateList = new ArrayList<>();
		if (CollectionUtils.isNotEmpty(designInDB)) {
			for (ReportDesign design : designInDB) {
				SystemReportDesign system = versionIdMap.get(design.getId());
				String time = system.getUpdateTime();
				Date d = Datetimes.parse(time, "yyyy-MM-dd HH:mm:ss");
				if(d.getTime() > design.getUpdateTime().getTime()) {
					updateList.add(system);
				}
				// Removed whether or not it needed updating, leaving only presets with no stored
				// copy for the add step.
				versionIdMap.remove(design.getId());
			}
		}
		ReportAppCategoryManager meetingReportCategory = (ReportAppCategoryManager) AppContext
				.getBean("meetingReportCategory");
		V3xOrgMember systemAdmin = getDefaultCreator();
		ReportCategory systemCategory = getDefaultCategory();
		if (CollectionUtils.isNotEmpty(updateList)) {
			List<ReportDesign> doUpdateList = new ArrayList<>();
			List<Long> doUpdateIds = new ArrayList<>();
			for (SystemReportDesign system : updateList) {
				ReportDesign design = system.toReportDesign();
				addDefaultValue(design, systemAdmin, systemCategory);
				doUpdateList.add(design);
				doUpdateIds.add(design.getId());
				logger.info(new StringBuilder("更新系统报表：")
						.append(design.getId()).append(",")
						.append(design.getTitle())
						.toString());
			}
			try {
				// Overwrites each design, then calls deleteDesignAuths for their ids before
				// authorisations are added again through the meeting category bean.
				designManager.updateAll(doUpdateList);
				designManager.deleteDesignAuths(doUpdateIds);
				meetingReportCategory.addSystemReportAuths(doUpdateList);
			} catch (BusinessException e) {
				logger.error("", e);
			}
		}

		if (MapUtils.isNotEmpty(versionIdMap)) {
			List<ReportDesign> doAddList = new ArrayList<>();
			Set<Entry<Long, SystemReportDesign>> idSet = versionIdMap.entrySet();

			for (Entry<Long, SystemReportDesign> entry : idSet) {
				ReportDesign design = entry.getValue().toReportDesign();
				addDefaultValue(design, systemAdmin, systemCategory);
				doAddList.add(design);
				logger.info(new StringBuilder("新增预置报表：")
						.append(design.getId()).append(",")
						.append(design.getTitle())
						.toString());
			}
			try {
				designManager.saveAll(doAddList);
				meetingReportCategory.addSystemReportAuths(doAddList);
			} catch (BusinessException e) {
				logger.error("", e);
			}

		}
	}

	/**
	 * Stamps the admin as creator and updater, the admin's account as both account id and category
	 * id string, the system flag, and the given report category.
	 */
	private void addDefaultValue(ReportDesign design, V3xOrgMember systemAdmin, ReportCategory systemCategory) {
		design.setCreateMember(systemAdmin.getId());;
		design.setUpdateMember(systemAdmin.getId());
		design.setAccountId(systemAdmin.getOrgAccountId());
		design.setCategoryId(systemAdmin.getOrgAccountId().toString());
		design.setSystemFlag(SystemFlag.system.getValue());
		design.setReportCategory(systemCategory.getId());
	}

	/**
	 * Returns the first report category of the default creator's account. When that account has
	 * none, it creates and saves a root category named 系统分类 with a fixed id. Returns null if the
	 * manager throws.
	 */
	private ReportCategory getDefaultCategory() {
		try {
			V3xOrgMember systemAdmin = getDefaultCreator();
			List<ReportCategory> categoryList = reportCategoryManager
					.findReportCategoryByAccountId(systemAdmin.getOrgAccountId());
			if (CollectionUtils.isEmpty(categoryList)) {
				ReportCategory systemCategory = new ReportCategory();
				systemCategory.setId(7005766218858644958L);
				systemCategory.setCreateMember(-1L);
				Date now = new Date();
				systemCategory.setCreateDate(now);
				systemCategory.setModifyMember(-1L);
				systemCategory.setModifyDate(now);
				systemCategory.setDescription("系统默认预置(system init)");
				systemCategory.setName("系统分类");
				systemCategory.setOrgAccountId(systemAdmin.getOrgAccountId());
				systemCategory.setSort(0);
				systemCategory.setParentId(0L);
				// A root category: parent id 0 and a node path made of just its own id.
				systemCategory.setNodePath(systemCategory.getId().toString());
				reportCategoryManager.saveReportCategory(Lists.newArrayList(systemCategory));
				return systemCategory;
			}
			return categoryList.get(0);
		} catch (BusinessException e) {
			logger.error("", e);
		}
		return null;
	}

	// 初始创建人：集团版取集团管理员，否则取系统管理员
	private V3xOrgMember getDefaultCreator() {
		V3xOrgMember admin = null;
		boolean isGroup = (Boolean) SysFlag.sys_isGroupVer.getFlag();
		if (isGroup) {
			admin = orgManager.getGroupAdmin();
		} else {
			admin = orgManager.getSystemAdmin();
		}
		return admin;
	}
	public void destroy() {
	}


	public int getSortOrder() {
		return 15;
	}

	/**
	 * Builds one copy of every given preset for the account and saves them together. Owner -1
	 * means the system-level copy, which keeps the preset's system report id as its id and gets no
	 * authorisations. Other accounts get new random ids and authorisations from every
	 * ReportAppCategoryManager bean. Save failures set edocReportSaveFailed instead of throwing.
	 */
	private void needInitSystemReportByAccount(Long accountId, V3xOrgMember accountAdmin, Map<Long, SystemReportDesign> needUpdateSystemReports) {
		if (CollectionUtils.isEmpty(needUpdateSystemReports.keySet())) {
			return;
		}
		boolean isSystem = -1L == (accountId);
		List<ReportDesign> doAddList = new ArrayList<>();
		// The category comes from the default creator's account, not from accountAdmin's, so all
		// copies share it.
		ReportCategory systemCategory = getDefaultCategory();
		Set<Entry<Long, SystemReportDesign>> idSet = needUpdateSystemReports.entrySet();
		for (Entry<Long, SystemReportDesign> entry : idSet) {
			SystemReportDesign systemReportDesign = entry.getValue();
			ReportDesign design = systemReportDesign.toReportDesign();
			addDefaultValue(design, accountAdmin, systemCategory);
			design.setId(UUIDLong.longUUID());
			if (isSystem) {
				design.setId(design.getSystemReportId());
				// Overrides the admin's account set by addDefaultValue, while categoryId keeps the
				// admin's account id.
				design.setAccountId(accountId);
				design.setCategoryId(accountAdmin.getOrgAccountId().toString());
			}
			doAddList.add(design);
		}
		if (CollectionUtils.isNotEmpty(doAddList)) {
			try {
				designManager.saveAll(doAddList);
				if (!isSystem) {
					Map<String, ReportAppCategoryManager> entryMap = AppContext
							.getBeansOfType(ReportAppCategoryManager.class);
					for (ReportAppCategoryManager reportAppCategoryManager : entryMap.values()) {
						reportAppCategoryManager.addSystemReportAuths(doAddList);
					}
				}
			} catch (BusinessException e) {
				edocReportSaveFailed = true;
				logger.error("单位" + accountId + "保存报表出错", e);
			}
		}
	}
	/**
	 * Seeds one new account from the kept presets; it does nothing when none were loaded, and save
	 * errors are logged and flagged rather than thrown.
	 */
	@Override
	public void initSystemReportByAccount(Long accountId, V3xOrgMember accountAdmin) throws BusinessException {
		if (CollectionUtils.isEmpty(accountSystemReports.keySet())) {
			return;
		}
		needInitSystemReportByAccount(accountId, accountAdmin, accountSystemReports);
	}
}
