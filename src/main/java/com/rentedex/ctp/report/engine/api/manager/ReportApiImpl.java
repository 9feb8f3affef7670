/*
 * Acts as the report engine's front door: it looks up report designs through DesignManager and
 * turns them into ReportConfig maps or list rows. It routes result queries and Excel export to the
 * manager for each design type, and checks whether forms, tables, fields or views are still used
 * by saved designs. The per-user design list lives in a static Guava cache. A shared last-modified
 * stamp from CacheFactory lets each node tell when its cached copy is stale, and onUpdate sets
 * that stamp and clears the cache. Most other methods pass straight through to injected managers,
 * which arrive only through the setters.
 */
package com.rentedex.ctp.report.engine.api.manager;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheObject;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMTrackUtils;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.privilege.manager.PrivilegeMenuManager;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.ReportUtil;
import com.rentedex.ctp.report.engine.api.bo.PenetrateInfo;
import com.rentedex.ctp.report.engine.api.bo.ReportAccessPrivilege;
import com.rentedex.ctp.report.engine.api.bo.ReportConfig;
import com.rentedex.ctp.report.engine.api.bo.ReportQueryParams;
import com.rentedex.ctp.report.engine.api.bo.ReportResult;
import com.rentedex.ctp.report.engine.api.bo.Result;
import com.rentedex.ctp.report.engine.api.bo.SchStatsLogBO;
import com.rentedex.ctp.report.engine.api.interfaces.CapTemplateApi;
import com.rentedex.ctp.report.engine.api.interfaces.ChangeOwnerHandler;
import com.rentedex.ctp.report.engine.api.interfaces.CustomEnumHandler;
import com.rentedex.ctp.report.engine.bean.AbstractStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.Field;
import com.rentedex.ctp.report.engine.bean.MultStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.QueryDesignBean;
import com.rentedex.ctp.report.engine.bean.ReportIndexResult;
import com.rentedex.ctp.report.engine.bean.StatsDesignBean;
import com.rentedex.ctp.report.engine.bean.Table;
import com.rentedex.ctp.report.engine.dao.SQLDao;
import com.rentedex.ctp.report.engine.manager.AbstractReportResultManager;
import com.rentedex.ctp.report.engine.manager.DataSourceManager;
import com.rentedex.ctp.report.engine.manager.DesignManager;
import com.rentedex.ctp.report.engine.manager.ReportChangeMenu;
import com.rentedex.ctp.report.engine.manager.ReportIndexManager;
import com.rentedex.ctp.report.engine.manager.ResultManager;
import com.rentedex.ctp.report.engine.manager.SchStatsManager;
import com.rentedex.ctp.report.engine.po.ReportAuthInfo;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.po.ReportIndex;
import com.rentedex.ctp.report.engine.po.ScheduleStatsLog;
import com.rentedex.ctp.report.engine.result.QueryTableResultManager;
import com.rentedex.ctp.report.engine.util.ResultUtil;
import com.rentedex.ctp.report.engine.util.SchStatsUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Triple;
import org.apache.commons.logging.Log;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Every collaborator is set through a setter and used without a null check, so an instance works
 * only after all of them are injected.
 */
public class ReportApiImpl implements ReportApi, ReportChangeMenu {
	private static final Log logger = CtpLogFactory.getLog(ReportApiImpl.class);

	private DesignManager designManager;
	private SchStatsManager schStatsManager;
	private ReportIndexManager reportIndexManager;
	private CapTemplateApi capTemplateApi;

	/**
	 * Both result managers share one type: findResult sends STATISTICS designs to statsManager,
	 * and sends MULTSTATS designs and real-time SCHEDULEDSTATS designs to multstatsManager.
	 */
	private AbstractReportResultManager statsManager;
	private AbstractReportResultManager multstatsManager;
	private DataSourceManager dataSourceManager;


	public void setQueryTableResultManager(QueryTableResultManager queryTableResultManager) {
		this.queryTableResultManager = queryTableResultManager;
	}

	public void setStatsManager(AbstractReportResultManager statsManager) {
		this.statsManager = statsManager;
	}

	public void setMultstatsManager(AbstractReportResultManager multstatsManager) {
		this.multstatsManager = multstatsManager;
	}

	public void setDesignManager(DesignManager designManager) {
		this.designManager = designManager;
	}

	public void setCapTemplateApi(CapTemplateApi capTemplateApi) {
		this.capTemplateApi = capTemplateApi;
	}

	public void setSchStatsManager(SchStatsManager schStatsManager) {
		this.schStatsManager = schStatsManager;
	}

	public void setReportIndexManager(ReportIndexManager reportIndexManager) {
		this.reportIndexManager = reportIndexManager;
	}

	public void setDataSourceManager(DataSourceManager dataSourceManager) {
		this.dataSourceManager = dataSourceManager;
	}

	private ResultManager resultManager;

	public void setResultManager(ResultManager resultManager) {
		this.resultManager = resultManager;
	}

	private QueryTableResultManager queryTableResultManager;
	private PrivilegeMenuManager privilegeMenuManager;
	private ReportResultApi reportResultApi;
	/**
	 * Created once per class, so the cache object built from it below is shared by every instance.
	 */
	private static CacheAccessable cacheFactory=CacheFactory.getInstance(ReportApiImpl.class);
	/**
	 * Holds the shared time of the last design change in milliseconds. findDesign compares it with
	 * localLastModify to decide whether designDataCache is still current, and every set here is
	 * followed by notifyUpdate.
	 */
	private static CacheObject<Long> GOLBAL_REPORT_LAST_MODIFY = cacheFactory.createObject("golbal_report_last_modify");

	public void setPrivilegeMenuManager(PrivilegeMenuManager privilegeMenuManager) {
		this.privilegeMenuManager = privilegeMenuManager;
	}

	public void setReportResultApi(ReportResultApi reportResultApi) {
		this.reportResultApi = reportResultApi;
	}

	/**
	 * This node's copy of the change stamp. It stays null until onUpdate runs or findDesign adopts
	 * the shared stamp, and that null is how findDesign knows the node has not synchronised yet.
	 */
	private volatile Long localLastModify = null;
	/**
	 * Per-user cache of design rows keyed by user id, holding at most 1000 entries, each dropped
	 * 180 minutes (3 * 60) after its last access. The loader returns Optional.absent for a miss,
	 * so get never queries the database; findDesign fills entries itself with put.
	 */
	private static LoadingCache<Long, Optional<List<Map<String, Object>>>> designDataCache = CacheBuilder.newBuilder().concurrencyLevel(50).expireAfterAccess(3 * 60, TimeUnit.MINUTES)
			.initialCapacity(100).maximumSize(1000).build(new CacheLoader<Long, Optional<List<Map<String, Object>>>>() {
				@Override
				public Optional<List<Map<String, Object>>> load(Long key) throws Exception {
					return Optional.fromNullable(null);
				}
			});

	@Override
	public void onUpdate() {
		localLastModify = System.currentTimeMillis();
		GOLBAL_REPORT_LAST_MODIFY.set(localLastModify);
		GOLBAL_REPORT_LAST_MODIFY.notifyUpdate();
		designDataCache.invalidateAll();
		privilegeMenuManager.updateBiz();
	}

	@Override
	public List<Map<String, Object>> findDesign(Map<String, Object> params) throws BusinessException {
		Long userId = MapUtils.getLong(params, "userId");
		if (userId == null) {
			userId = AppContext.currentUserId();
		}
		if (userId != null && params.size() == 1&&params.containsKey("userId")) {
			Long golbalLastModify = GOLBAL_REPORT_LAST_MODIFY.get();
			if (localLastModify != null) {
				if (golbalLastModify != null && golbalLastModify.equals(localLastModify)) {
					// 正常场景,其它都不可判
					try {
						// Because the loader returns absent, a miss is not an error; control
						// leaves this branch, queries the database and stores the rows.
						Optional<List<Map<String, Object>>> lists = designDataCache.get(userId);
						if (lists.isPresent()) {
							return lists.get();
						}
					} catch (Exception e) {
						// 缓存取数据,及其消化 不了
						logger.error("从缓冲获取数据失败！", e);
					}
				} else if (golbalLastModify != null && !golbalLastModify.equals(localLastModify)) {// 集群内有一台服务器内存有脏数据
					// The shared stamp is adopted before clearing, so the next call, now with
					// equal stamps, can read the refilled cache.
					localLastModify = golbalLastModify;
					designDataCache.invalidateAll();
				} else {
					// 出现了集群为空,本地不为空,超出我的想象之外
					GOLBAL_REPORT_LAST_MODIFY.set(localLastModify);
					GOLBAL_REPORT_LAST_MODIFY.notifyUpdate();
					logger.error("#异常场景#集群为空、本地不为空更新集群(正常场景没有这个分支)");
				}
			} else {
				if (golbalLastModify != null) {
					localLastModify = golbalLastModify;
					designDataCache.invalidateAll();
				} else {
					// Neither stamp exists yet, so onUpdate creates one on both sides, which also
					// clears the cache and calls updateBiz.
					onUpdate();
				}
			}
			// Every uncached path, including a failed cache read, ends here, so the fresh rows are
			// stored and the next call with matching stamps is served from memory.
			List<Map<String, Object>> designDatas = findDesign(params, userId);
			designDataCache.put(userId, Optional.of(designDatas));
			return designDatas;
		}
		return findDesign(params, userId);
	}

	/**
	 * Limits the fetched columns through the __colNames__ key, which is written into the caller's
	 * own map, then copies six columns into maps with camel-case keys. A null or empty result
	 * gives an immutable empty list.
	 */
	private List<Map<String, Object>> findDesign(Map<String, Object> params, Long userId) throws BusinessException {
		params.put("__colNames__", Arrays.asList("id", "title", "design_type", "category", "category_id", "system_report_id"));
		List<ReportDesign> des = designManager.find(userId, params);
		if (CollectionUtils.isNotEmpty(des)) {
			List<Map<String, Object>> results = new ArrayList<Map<String, Object>>(des.size());
			for (ReportDesign reportDesign : des) {
				Map<String, Object> design = new HashMap<String, Object>();
				design.put("designId", reportDesign.getId());
				design.put("title", reportDesign.getTitle());
				design.put("designType", reportDesign.getDesignType());
				design.put("category", reportDesign.getCategory());
				design.put("categoryId", reportDesign.getCategoryId());
				design.put("systemReportId", reportDesign.getSystemReportId());
				results.add(design);
			}
			return results;
		}
		return Collections.emptyList();
	}

	/**
	 * Lists designs matching params with no per-user filter, adding audit fields and each design's
	 * authorisation entries. Auth records for all designs are loaded in one call and grouped by
	 * report id before being attached.
	 */
	public List<Map<String, Object>> findDesignWithoutAuth(Map<String, Object> params) throws BusinessException {
		List<ReportDesign> des = designManager.findDesign(params);
		if (CollectionUtils.isNotEmpty(des)) {
			List<Map<String, Object>> results = new ArrayList<Map<String, Object>>(des.size());
			List<Long> designIds = new ArrayList<Long>(des.size());
			for (ReportDesign reportDesign : des) {
				Map<String, Object> design = new HashMap<String, Object>();
				design.put("title", reportDesign.getTitle());
				design.put("designId", reportDesign.getId());
				design.put("designType", reportDesign.getDesignType());
				design.put("category", reportDesign.getCategory());
				design.put("categoryId", reportDesign.getCategoryId());

				design.put("createMember", reportDesign.getCreateMember());
				design.put("createTime", reportDesign.getCreateTime());
				design.put("updateTime", reportDesign.getUpdateTime());
				design.put("updateMember", reportDesign.getUpdateMember());
				design.put("remark", reportDesign.getRemark());
				design.put("formmainIds", reportDesign.getFormmainIds());

				results.add(design);
				designIds.add(reportDesign.getId());
			}
			List<ReportAuthInfo> list = designManager.findDesignAuth(designIds);

			Map<Long, StringBuilder> authIds = new HashMap<Long, StringBuilder>();
			for (ReportAuthInfo reportAuthInfo : list) {
				Long designeId = reportAuthInfo.getReportId();
				StringBuilder value = authIds.get(designeId);
				if (value == null) {
					value = new StringBuilder();
					authIds.put(designeId, value);
				}
				// The stored org entity type is used as an ordinal into OrgConstants.ORGENT_TYPE,
				// so it must lie within that enum's range or the array lookup throws.
				String orgType = OrgConstants.ORGENT_TYPE.values()[reportAuthInfo.getOrgentType()].name();
				value.append(orgType).append("|").append(reportAuthInfo.getOrgentId()).append(",");
			}

			for (Map<String, Object> reportAuthInfo : results) {
				Long designId = (Long) reportAuthInfo.get("designId");
				StringBuilder designAuths = authIds.get(designId);
				if (designAuths != null) {
					// The regex strips only the final comma: entries for ids 5 and 7 build
					// '<type>|5,<type>|7,' and become '<type>|5,<type>|7'. Designs with no auth
					// records get neither auths nor authLabels.
					String orgString = designAuths.toString().replaceAll("(.*)\\,$", "$1");
					reportAuthInfo.put("auths", orgString);
					reportAuthInfo.put("authLabels", OrgHelper.showOrgEntities(orgString, "、"));
				}
			}

			return results;
		}

		return Collections.emptyList();
	}

	/**
	 * Loads the design only if memberId may access it. A missing design and an inaccessible one
	 * raise the same BusinessException.
	 */
	public ReportConfig getReport(Long designId, long memberId, Map<String, Object> params) throws BusinessException {
		ReportDesign design = designManager.getReportDesignByAuth(designId, memberId);
		if (design == null) {
			throw new BusinessException("报表不存在!");
		}

		return getReportConfig(design);
	}

	@Override
	public ReportConfig getReport(Long designId) throws BusinessException {
		ReportDesign design = designManager.getReportDesign(designId);
		if (design == null) {
			throw new BusinessException("报表不存在!");
		}

		return getReportConfig(design);
	}

	/**
	 * Builds a statistics config from the design's latest scheduled run log rather than from the
	 * live design, always reading it as a multi-statistics bean. Returns null when no run is
	 * logged.
	 */
	public ReportConfig getSchLastReport(Long designId) throws BusinessException {
		ReportConfig resultConfig = null;
		ScheduleStatsLog schStatsLog = schStatsManager.getLastDesign(designId);
		if (null != schStatsLog) {
			ReportDesign design = SchStatsUtil.covertDesign(schStatsLog);
			AbstractStatsDesignBean bean = designManager.getMultstatsDesignBean(design);
			resultConfig=new ReportConfig();
			resultConfig.put("designType", design.getDesignType());
			resultConfig.put("category", design.getCategory());
			ResultUtil.covertStatsConfig(resultConfig, bean);
		}
		return resultConfig;
	}

	/**
	 * Fills in design type and category, then the settings specific to the type. SUMMARY throws. A
	 * type matching none of the branches keeps only the common keys added below.
	 */
	private ReportConfig getReportConfig(ReportDesign design) throws BusinessException {
		ReportConfig resultConfig = new ReportConfig();
		resultConfig.put("designType", design.getDesignType());
		resultConfig.put("category", design.getCategory());
		if (ReportConstants.DesignType.QUERY.name().equals(design.getDesignType())) {
			QueryDesignBean bean = designManager.getQueryDesignBean(design);
			ResultUtil.covertQueryConfig(resultConfig, bean);
		} else if (ReportConstants.DesignType.STATISTICS.name().equals(design.getDesignType())) {
			StatsDesignBean bean = designManager.getStatsDesignBean(design);
			ResultUtil.covertStatsConfig(resultConfig, bean);
		} else if (ReportConstants.DesignType.MULTSTATS.name().equals(design.getDesignType())) {
			MultStatsDesignBean bean = designManager.getMultstatsDesignBean(design);
			ResultUtil.covertStatsConfig(resultConfig, bean);
		} else if (ReportConstants.DesignType.SCHEDULEDSTATS.name().equals(design.getDesignType())) {
			// 配置型统计
			MultStatsDesignBean bean = designManager.getMultstatsDesignBean(design);
			ResultUtil.covertStatsConfig(resultConfig, bean);
		} else if (ReportConstants.DesignType.SUMMARY.name().equals(design.getDesignType())) {
			throw new UnsupportedOperationException("不支持的操作  sorry !");
		}

		boolean hasCustomTemplate = false;
		boolean mobileCustomTemplate = false;
		try {
			// categoryId goes through Long.valueOf, so a non-numeric value throws here. That
			// failure, like any failure of the template lookup, is logged and leaves each flag at
			// the value it had so far, rather than failing the whole config.
			hasCustomTemplate = capTemplateApi.hasCustomTemplate(Long.valueOf(design.getCategoryId()), design.getId(), design.getDesignType(), "PC");
			mobileCustomTemplate = capTemplateApi.hasCustomTemplate(Long.valueOf(design.getCategoryId()), design.getId(), design.getDesignType(), "MOBILE");
		} catch (Exception e) {
			logger.error("判断是否使用自定义模板出错！", e);
		}
		resultConfig.put("hasCustomTemplate", hasCustomTemplate);
		resultConfig.put("mobileCustomTemplate", mobileCustomTemplate);

		// Data source names are looked up only when the design names at least one form main id.
		String formmainIds = design.getFormmainIds();
		if (StringUtils.isNotEmpty(formmainIds)) {
			resultConfig.put("dataSourceNames", dataSourceManager.getDataSourceNames(design.getCategory(), formmainIds));
		}

		// Designs never updated fall back to their creation time; the value is sent as a string of
		// epoch milliseconds.
		Date modify = design.getUpdateTime();
		if (modify == null)
			modify = design.getCreateTime();
		resultConfig.put("lastModifyDate", String.valueOf(modify.getTime()));

		return resultConfig;
	}

	@Override
	public ReportResult findResult(ReportQueryParams queryParams) throws BusinessException {

		try {
            ReportDesign design = designManager.getReportDesignByAuth(queryParams.getDesignId(), queryParams.getUserId());
            if (design == null) {
                throw new BusinessException("报表不存在！");
            }
            // Opens an SQL tracking context labelled with the design id and title; the finally
            // block clears it.
            JMTrackUtils.getAndNew("跟踪SQL", "表单统计", "对象@@" + design.getId() + "@@" + 1 + "@@" +design.getTitle());
            if (ReportConstants.DesignType.QUERY.name().equals(design.getDesignType())) {
                // Query designs go to the query-table manager with only the raw params; the design
                // loaded above is not passed on.
                return queryTableResultManager.findResult4Cap(queryParams);
            } else if (ReportConstants.DesignType.STATISTICS.name().equals(design.getDesignType())) {
                return statsManager.findResult(design, queryParams);
            } else if (ReportConstants.DesignType.MULTSTATS.name().equals(design.getDesignType())) {
                return multstatsManager.findResult(design, queryParams);
            } else if (ReportConstants.DesignType.SCHEDULEDSTATS.name().equals(design.getDesignType())) {
                //配置型统计
                ReportResult ret = null;
                // Real-time mode recomputes from live data. Otherwise the stored result of the
                // scheduled run is used, and null is returned when the stored map reports exist as
                // false.
                if (queryParams.getSchstatsRealTime()) {
                    //实时统计
                    ret = multstatsManager.findResult(design, queryParams);
                } else {
                    Map<String, Object> schResult = schStatsManager.findSchStats(queryParams);
                    if ((boolean) schResult.get("exist")) {
                        ret = (ReportResult) schResult.get("data");
                    }
                }
                return ret;
            } else {
                throw new UnsupportedOperationException("不支持的操作  sorry !");
            }
        } catch (Throwable e) {
            logger.error("获取报表结果出现致命错误！", e);
            throw new BusinessException(e);
        }finally {
            JMTrackUtils.clearTrack();
        }
	}

	/**
	 * Checks access, builds the workbook through reportResultApi and streams it to the response.
	 * Any failure, including a missing design, is logged and rewrapped as a BusinessException.
	 */
	public void exportExcel(ReportQueryParams queryParams, HttpServletResponse response) throws BusinessException {
		try {
			ReportDesign design = designManager.getReportDesignByAuth(queryParams.getDesignId(), queryParams.getUserId());
			if (design == null) {
				throw new BusinessException("报表不存在！");
			}

			String title = design.getTitle();
			Workbook excel = reportResultApi.exportExcel(queryParams);
			// Scheduled statistics name the download after the workbook's first sheet instead of
			// the design title.
			if (ReportConstants.DesignType.SCHEDULEDSTATS.name().equals(design.getDesignType())) {
				title = excel.getSheetName(0);
			}
			ReportUtil.downloadExcel(excel, title, response);
		} catch (Throwable e) {
			logger.error("导出excel出现致命错误！", e);
			throw new BusinessException(e);
		}
	}

	/**
	 * Turns each map into a ReportAuthInfo by bean properties, assigns a new id only to records
	 * lacking one, and saves them in one batch. A null or empty list does nothing.
	 */
	public void saveDesignAuths(List<Map<String, Object>> authList) throws BusinessException {
		if (CollectionUtils.isNotEmpty(authList)) {
			List<ReportAuthInfo> saveList = new ArrayList<ReportAuthInfo>();
			for (Map<String, Object> map : authList) {
				ReportAuthInfo auth = new ReportAuthInfo();
				ParamUtil.mapToBean(map, auth, true);
				auth.setIdIfNew();
				saveList.add(auth);
			}

			designManager.saveDesignAuths(saveList);
		}
	}

	public void deleteDesignAuths(List<Long> designIdList) throws BusinessException {
		designManager.deleteDesignAuths(designIdList);
	}

	@Override
	public List<CustomEnumHandler.ReportEnum> findEnums(Map<String, Object> params) throws BusinessException {
		return designManager.findEnums4Rest(params);
	}

	/**
	 * Groups each index's id and title under its design id, keeping the manager's order within a
	 * group. For example, indexes (A, design 1), (B, design 2) and (C, design 1) give {1: [A, C],
	 * 2: [B]}.
	 */
	public Map<Long, List<Map<String, Object>>> findDesignIndexs(Map<String, Object> params) throws BusinessException {
		List<ReportIndex> indexs = reportIndexManager.findReportIndex(params);
		Map<Long, List<Map<String, Object>>> retMap = Maps.newHashMap();
		for (ReportIndex index : indexs) {
			Long designId = index.getReportDesignId();
			List<Map<String, Object>> statsIndexList = retMap.get(designId);
			if (null == statsIndexList) {
				statsIndexList = Lists.newArrayList();
			}
			Map<String, Object> map = Maps.newHashMap();
			map.put("id", index.getId());
			map.put("title", index.getTitle());
			statsIndexList.add(map);

			retMap.put(designId, statsIndexList);
		}

		return retMap;
	}

	/**
	 * Copies each auth record into a map by bean properties; no records gives an immutable empty
	 * list.
	 */
	public List<Map<String, Object>> findDesignAuths(List<Long> designIdList) throws BusinessException {
		List<ReportAuthInfo> authList = designManager.findDesignAuth(designIdList);
		if (CollectionUtils.isNotEmpty(authList)) {

			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			for (ReportAuthInfo reportAuthInfo : authList) {
				Map<String, Object> map = new HashMap<String, Object>();
				ParamUtil.beanToMap(reportAuthInfo, map, true);
				result.add(map);
			}

			return result;
		}

		return Collections.emptyList();
	}

	public Map<String, Object> getRptIndexsResult(List<String> indexIds) throws BusinessException {
		// Lists.transform gives a lazy view, so each id string is parsed only when the manager
		// reads it, and a non-numeric id then throws NumberFormatException.
		List<Long> ids = Lists.transform(indexIds, new Function<String, Long>() {
			@Override
			public Long apply(String input) {
				return Long.parseLong(input);
			}
		});
		// The result maps each index id, as a string, to its real value, display text, name, CSS
		// style, design id and original field.
		Map<String, Object> map = Maps.newHashMap();
		List<ReportIndexResult> list = reportIndexManager.findReportIndexResult(ids);
		for (ReportIndexResult result : list) {
			Map<String, Object> element = Maps.newHashMap();
			element.put("realValue", result.getRealValue());
			element.put("display", result.getDisplay());
			element.put("name", result.getName());
			element.put("css", result.getStyle());
			element.put("designId", result.getDesignId());
			element.put("originalField", result.getOriginalField());
			map.put(result.getIndexId().toString(), element);
		}

		return map;
	}

	/**
	 * Finds the designs the user can see in this category and returns the indexes defined on them.
	 * If no design is visible, an empty list is returned without querying indexes.
	 */
	public List<ReportIndex> findReportIndexWithAuth(String category, String categoryId, User user) throws BusinessException {
		Map<String, Object> params = Maps.newHashMap();
		params.put("category", category);
		params.put("categoryId", categoryId);
		List<ReportDesign> list = designManager.find(user.getId(), params);
		if (CollectionUtils.isEmpty(list)) {
			return Collections.emptyList();
		}
		List<Long> designIds = Lists.newArrayList();
		for (ReportDesign design : list) {
			designIds.add(design.getId());
		}
		return reportIndexManager.findReportIndexByDesignId(designIds);
	}

	public List<ReportIndex> findReportIndex(String category, String categoryId) throws BusinessException {
		return reportIndexManager.findReportIndexByCategoryAndId(category, categoryId);
	}

	@Override
	public List<ReportIndexResult> findReportIndexResult(List<Long> indexIds) throws BusinessException {
		return reportIndexManager.findReportIndexResult(indexIds);
	}

	@Override
	public Map<String, Object> findSchStats(ReportQueryParams queryParams) {
		try {
			return schStatsManager.findSchStats(queryParams);
		} catch (BusinessException e) {
			logger.error("", e);
		}
		return new HashMap<String, Object>();
	}

	public List<Map<String, Object>> findSchStatsList(Map<String, Object> queryParams) {
		return schStatsManager.findSchStatsList(queryParams);
	}

	@Override
	public boolean checkAuth(Long designId, Long userId) throws BusinessException {
		return designManager.checkAuth(designId, userId);
	}

	@Override
	public List<Map<String, Object>> getQueryPenetrate(Map<String, Object> penetParams) throws BusinessException {
		List<Map<String, Object>> queryPenetList = Lists.newArrayList();
		Long rptDesignId = ParamUtil.getLong(penetParams, "rptDesignId");
		ReportDesign reportDesign = designManager.getReportDesign(rptDesignId);
		List<PenetrateInfo> list = resultManager.getPenetrateInfos(reportDesign, penetParams);
		for (PenetrateInfo info : list) {
			queryPenetList.add(info);
		}
		return queryPenetList;
	}

	@Override
	public Map<String, Object> getStatsPenetrate(Map<String, Object> penetParams) throws BusinessException {
		Long rptDesignId = ParamUtil.getLong(penetParams, "rptDesignId");
		ReportDesign reportDesign = designManager.getReportDesign(rptDesignId);
		return resultManager.getPenetrateInfos(reportDesign, penetParams).get(0);
	}

	public FlipInfo getStatsPenetrateData(FlipInfo fi, Map<String, Object> params) throws BusinessException {
		return resultManager.getStatsPenetrateData(fi, params);
	}

	/**
	 * Wraps the arguments in ChangeParams and uses the default handler, so this is changeOwner
	 * with no custom handling.
	 */
	public void changeOwnerByCategory(String category, List<Long> categoryIds, Long accountId, Long memberId) throws BusinessException {
		changeOwner(new ChangeOwnerHandler.ChangeParams(category, categoryIds, accountId, memberId), new ChangeOwnerHandler.DafaultChangeOwnerHandler());
	}

	public void changeOwner(ChangeOwnerHandler.ChangeParams params, ChangeOwnerHandler handler) throws BusinessException {
		designManager.changeOwner(params, handler);
	}

	public void deleteReportDesign(List<Long> designIds) throws BusinessException {
		designManager.deleteReportDesign(designIds);
	}

	public void deleteReportDesign(String category, Long categoryId) throws BusinessException {
		designManager.deleteReportDesign(category, categoryId);
	}

	/**
	 * Scans each design matched by the form id filter and checks whether it uses field fieldName
	 * of table tableName belonging to entity id. With listAll false, the first hit returns a
	 * failing Result carrying the design type and titles. With listAll true, it collects (design
	 * type, design id, title) triples and fails with all of them. Result.ok means no use was
	 * found.
	 */
	public Result checkFieldUse(Long id, String tableName, String fieldName, boolean listAll) throws BusinessException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("formId_like", String.valueOf(id));
		List<ReportDesign> des = designManager.findDesign(params);
		if (CollectionUtils.isNotEmpty(des)) {

			List<Triple<String, String, String>> tips = new ArrayList<Triple<String, String, String>>();
			for (ReportDesign reportDesign : des) {
				// check stats
				ReportConstants.DesignType dtype = ReportConstants.DesignType.valueOf(reportDesign.getDesignType());
				switch (dtype) {
					case MULTSTATS:
					case SCHEDULEDSTATS:
						MultStatsDesignBean designBean = designManager.getMultstatsDesignBean(reportDesign);
						Map<String, StatsDesignBean> stats = designBean.getStats();
						for (Map.Entry<String, StatsDesignBean> statsEntry : stats.entrySet()) {
							StatsDesignBean statsBean = statsEntry.getValue();
							// Each sub-statistic of a multi-statistics design has its own table
							// map, so each one is checked separately.
							Triple<Boolean, String, String> trs = hasUsedTable(id, tableName, statsBean.getTables());
							if (trs.getLeft()) {
								// Fields are looked up by the table's alias name, the right
								// element of the triple, not by its map key.
								Field field = statsBean.getField(trs.getRight(), fieldName);
								if (field != null) {
									// 表单被使用,检测到错误
									if (listAll) {// 全部罗列
										// Listed titles join the multi-statistics title and the
										// sub-statistic title with an underscore, for example
										// 'Sales_Monthly'.
										tips.add(Triple.of(reportDesign.getDesignType(), designBean.getId().toString(), designBean.getTitle() + "_" + statsBean.getTitle()));
									} else {
										// 快速失败
										return Result.of(false).setData(reportDesign.getDesignType()).addExtInfo("statsName", statsBean.getTitle()).addExtInfo("multiStatsName", designBean.getTitle());
									}
								}
							}
						}
						break;
					case STATISTICS:
						StatsDesignBean sbean = designManager.getStatsDesignBean(reportDesign);
						Triple<Boolean, String, String> trs = hasUsedTable(id, tableName, sbean.getTables());
						if (trs.getLeft()) {
							Field field = sbean.getField(trs.getRight(), fieldName);
							if (field != null) {
								// 表单被使用,检测到错误
								if (listAll) {// 全部罗列
									tips.add(Triple.of(reportDesign.getDesignType(), sbean.getId().toString(), sbean.getTitle()));
								} else {
									// 快速失败
									return Result.of(false).setData(reportDesign.getDesignType()).addExtInfo("statsName", sbean.getTitle());
								}
							}
						}
						break;
					case QUERY:
						QueryDesignBean qbean = designManager.getQueryDesignBean(reportDesign);
						trs = hasUsedTable(id, tableName, qbean.getTables());
						if (trs.getLeft()) {
							Field field = qbean.getField(trs.getRight(), fieldName);
							if (field != null) {
								// 表单被使用,检测到错误
								if (listAll) {// 全部罗列
									tips.add(Triple.of(reportDesign.getDesignType(), qbean.getId().toString(), qbean.getTitle()));
								} else {
									// 快速失败
									return Result.of(false).setData(reportDesign.getDesignType()).addExtInfo("statsName", qbean.getTitle());
								}
							}
						}
						break;
					default:
						break;
				}

			}
			if (CollectionUtils.isNotEmpty(tips)) {
				return Result.fail().setData(tips);
			}
		}
		return Result.ok();
	}

	/**
	 * Finds the first table entry whose entity id equals id and whose physical name equals
	 * tableName. Returns (found, map key, alias table name). When nothing matches, both strings
	 * are empty, so callers test the left element first.
	 */
	private Triple<Boolean, String, String> hasUsedTable(Long id, String tableName, Map<String, Table> tablesMap) {
		boolean hasUseTable = false;
		String aliasTableName = "";
		String aliasTableName4Map = "";
		for (Map.Entry<String, Table> tableEntry : tablesMap.entrySet()) {
			if (id.equals(tableEntry.getValue().getEntityId()) && tableEntry.getValue().getTableName().equals(tableName)) {
				hasUseTable = true;
				aliasTableName4Map = tableEntry.getKey();
				aliasTableName = tableEntry.getValue().getAliasTableName();
				break;
			}
		}
		return Triple.of(hasUseTable, aliasTableName4Map, aliasTableName);
	}


	/**
	 * Like checkFieldUse, but it asks only whether the table is used at all, and it always stops
	 * at the first design found. The failing Result names that design's title and the table's
	 * display name.
	 */
	public Result checkTableUse(Long id, String tableName) throws BusinessException {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("formId_like", String.valueOf(id));
		List<ReportDesign> des = designManager.findDesign(params);
		if (CollectionUtils.isNotEmpty(des)) {
			for (ReportDesign reportDesign : des) {
				// check stats
				ReportConstants.DesignType dtype = ReportConstants.DesignType.valueOf(reportDesign.getDesignType());
				switch (dtype) {
					case MULTSTATS:
					case SCHEDULEDSTATS:
						MultStatsDesignBean designBean = designManager.getMultstatsDesignBean(reportDesign);
						Map<String, StatsDesignBean> stats = designBean.getStats();
						for (Map.Entry<String, StatsDesignBean> statsEntry : stats.entrySet()) {
							StatsDesignBean statsBean = statsEntry.getValue();
							Triple<Boolean, String, String> trs = hasUsedTable(id, tableName, statsBean.getTables());
							if (trs.getLeft()) {
								// 表单被使用,检测到错误
								Table table = statsBean.getTables().get(trs.getMiddle());

								return Result.of(false).setData(reportDesign.getDesignType()).addExtInfo("statsName", designBean.getTitle()).addExtInfo("tableName", table.getDisplayName());
							}
						}
						break;
					case STATISTICS:
						StatsDesignBean sbean = designManager.getStatsDesignBean(reportDesign);
						Triple<Boolean, String, String> trs = hasUsedTable(id, tableName, sbean.getTables());
						if (trs.getLeft()) {
							// 表单被使用,检测到错误
							Table table = sbean.getTables().get(trs.getMiddle());
							return Result.of(false).setData(reportDesign.getDesignType()).addExtInfo("statsName", sbean.getTitle()).addExtInfo("tableName", table.getDisplayName());
						}
						break;
					case QUERY:
						QueryDesignBean qbean = designManager.getQueryDesignBean(reportDesign);
						trs = hasUsedTable(id, tableName, qbean.getTables());
						if (trs.getLeft()) {
							// 表单被使用,检测到错误
							Table table = qbean.getTables().get(trs.getMiddle());
							return Result.of(false).setData(reportDesign.getDesignType()).addExtInfo("statsName", qbean.getTitle()).addExtInfo("tableName", table.getDisplayName());
						}
						break;
					default:
						break;
				}

			}
		}
		return Result.ok();
	}

	/**
	 * Checks only the penetrate settings of each design for viewId. The Result flag means the
	 * opposite of the other checks: true, with a localised message naming the first design that
	 * uses the view, or false when none does.
	 */
	public Result checkViewUse(Long formmainId, Long viewId) throws BusinessException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("formId_like", formmainId.toString());
		List<ReportDesign> designs = designManager.findDesign(params);
		if (CollectionUtils.isNotEmpty(designs)) {
			boolean used = false;
			for (ReportDesign rd : designs) {
				if (ReportConstants.DesignType.QUERY.name().equals(rd.getDesignType())) {
					QueryDesignBean qdbean = designManager.getQueryDesignBean(rd);
					used = qdbean.getPenetrate().checkThisViewUse(viewId);
					if (used) {
						return Result.of(true, ResourceUtil.getString("reportengine.design.use.not.view", rd.getTitle()));
					}
				} else if (ReportConstants.DesignType.STATISTICS.name().equals(rd.getDesignType())) {
					StatsDesignBean sdBean = designManager.getStatsDesignBean(rd);
					used = sdBean.getPenetrate().checkThisViewUse(viewId);
					if (used) {
						return Result.of(true, ResourceUtil.getString("reportengine.design.use.not.view", rd.getTitle()));
					}

				} else if (ReportConstants.DesignType.MULTSTATS.name().equals(rd.getDesignType())
						|| ReportConstants.DesignType.SCHEDULEDSTATS.name().equals(rd.getDesignType())) {
					MultStatsDesignBean msdBean = designManager.getMultstatsDesignBean(rd);
					// Any sub-statistic using the view is enough to report the whole
					// multi-statistics design.
					for (StatsDesignBean statsBean : msdBean.getStats().values()) {
						used = statsBean.getPenetrate().checkThisViewUse(viewId);
						if (used) {
							return Result.of(true, ResourceUtil.getString("reportengine.design.use.not.view", rd.getTitle()));
						}
					}
				}
			}
		}
		return Result.of(false);
	}

	public void enableSchStats(Long categoryId, String category) throws BusinessException {
		schStatsManager.enableSchStats(categoryId, category);
	}

	public void disableSchStats(Long categoryId, String category) throws BusinessException {
		schStatsManager.disableSchStats(categoryId, category);
	}

	public void changeOwner4GlobalReport(List<Long> reportIds, Long accountId, Long memberId) throws BusinessException {
		designManager.changeOwner4GlobalReport(reportIds, accountId, memberId);
	}

	public List<SchStatsLogBO> findSchStats4Xiaoz(Map<String, Object> queryParams) throws BusinessException {
		return schStatsManager.find(queryParams);
	}

	/**
	 * Contract for managers that compute a design's result and list the SQL entities behind it.
	 */
	public interface ReportResultManager {
		ReportResult findResult(ReportDesign design, ReportQueryParams queryParams) throws BusinessException;

		List<SQLDao.SQLEntity> findSQLEntity(ReportDesign design, ReportQueryParams queryParams) throws BusinessException;
	}

	@Override
	public void addAccessControl(Long designId, Long memberId) throws BusinessException {
		designManager.addAccessControl(new ReportAccessPrivilege(designId, memberId));
	}

	public List<Long> findAuthReportDesignIds(Long memberId) throws BusinessException {
		return designManager.findAuthReportDesignIds(memberId);
	}
}
