/*
 * Runs scheduled statistics reports as a Quartz job and serves their stored results. execute reads
 * the job parameters and logs a skipped run when the job fires more than 30 minutes late.
 * Otherwise it hands runTask to a shared thread pool, which computes the data through the
 * multi-stats manager, stores it through the store manager and saves a ScheduleStatsLog; the
 * outcome of that run decides which system messages go out. execute re-arms the schedule right
 * after dispatching, without waiting for the task. findSchStats and getChartData later read a log
 * back from the store and shape it for display, and getAllUser expands authorization entries into
 * message recipients.
 */
package com.rentedex.ctp.report.engine.manager;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.config.PerformanceConfig;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.quartz.QuartzJob;
import com.rentedex.ctp.common.usermessage.Constants;
import com.rentedex.ctp.common.usermessage.MessageContent;
import com.rentedex.ctp.common.usermessage.MessageReceiver;
import com.rentedex.ctp.common.usermessage.UserMessageManager;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.category.manager.ReportCategoryManager;
import com.rentedex.ctp.report.category.po.ReportRecord;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.bo.ReportQueryParams;
import com.rentedex.ctp.report.engine.api.bo.ReportResult;
import com.rentedex.ctp.report.engine.api.bo.SchStatsLogBO;
import com.rentedex.ctp.report.engine.api.interfaces.CapTemplateApi;
import com.rentedex.ctp.report.engine.bean.AbstractStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.DisplayField;
import com.rentedex.ctp.report.engine.bean.MultStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.SchStatsScheduleSet;
import com.rentedex.ctp.report.engine.bean.UserConditions;
import com.rentedex.ctp.report.engine.dao.ScheduleStatsLogDao;
import com.rentedex.ctp.report.engine.po.ReportAuthInfo;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.po.ScheduleStatsLog;
import com.rentedex.ctp.report.engine.util.ResultUtil;
import com.rentedex.ctp.report.engine.util.SchStatsUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 * One instance serves both the scheduler (execute) and ordinary callers (the SchStatsManager
 * methods), so the pool below is shared by every scheduled report; all collaborators are injected
 * through the setters.
 */
public class SchStatsManagerImpl implements QuartzJob, SchStatsManager {
	private static final Log logger = CtpLogFactory.getLog(SchStatsManagerImpl.class);

	private DesignManager designManager;

	private ScheduleStatsLogDao scheduleStatsLogDao;

	private MultstatsManager multstatsManager;

	private SchStatsStoreManager schStatsStoreManager;

	private UserMessageManager userMessageManager;
	
	private OrgManager orgManager;

	private DataSourceManager dataSourceManager;
	
	private CapTemplateApi capTemplateApi;
	
	private ReportCategoryManager reportCategoryManager;

	public void setReportCategoryManager(ReportCategoryManager reportCategoryManager) {
		this.reportCategoryManager = reportCategoryManager;
	}

	public void setCapTemplateApi(CapTemplateApi capTemplateApi) {
		this.capTemplateApi = capTemplateApi;
	}

	public void setDataSourceManager(DataSourceManager dataSourceManager) {
		this.dataSourceManager = dataSourceManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setUserMessageManager(UserMessageManager userMessageManager) {
		this.userMessageManager = userMessageManager;
	}

	public void setScheduleStatsLogDao(ScheduleStatsLogDao scheduleStatsLogDao) {
		this.scheduleStatsLogDao = scheduleStatsLogDao;
	}

	public void setDesignManager(DesignManager designManager) {
		this.designManager = designManager;
	}

	public void setMultstatsManager(MultstatsManager multstatsManager) {
		this.multstatsManager = multstatsManager;
	}

	public void setSchStatsStoreManager(SchStatsStoreManager schStatsStoreManager) {
		this.schStatsStoreManager = schStatsStoreManager;
	}

	/**
	 * Fair bounded queue of 10 pending tasks. The executor only grows past its 5 core threads once
	 * these 10 slots are full.
	 */
	private BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(10, true);
	/**
	 * Up to 5 threads run tasks before queueing, then up to 100 once the queue is full, and idle
	 * extra threads end after 3 hours. With 100 busy threads and 10 queued tasks, execute throws
	 * RejectedExecutionException under the default policy.
	 */
	private ThreadPoolExecutor excutor = new ThreadPoolExecutor(5, 100, 3, TimeUnit.HOURS, workQueue);

	@Override
	@SuppressWarnings("unchecked")
	public void execute(Map<String, String> parameters) {
		try {
			// The job parameters arrive as strings; sendMessage defaults to false when absent or
			// unparsable.
			final String scheduleTitle = MapUtils.getString(parameters, "scheduleTitle");
			final Long designId = MapUtils.getLong(parameters, "designId");
			final boolean sendMessage = MapUtils.getBooleanValue(parameters, "sendMessage", false);
			final ReportDesign design = designManager.getReportDesign(designId);
			final List<ReportAuthInfo> auths = designManager.findReportAuthInfoByDesignId(designId);
			// startTime is the planned fire time, parsed without time zone; it is captured by the
			// anonymous Runnable below, so it must stay effectively final.
			Date startTime = Datetimes.parseNoTimeZone(MapUtils.getString(parameters, "startTime"), "yyyy-MM-dd HH:mm:ss");
			Date now = new Date();
			Calendar startCalder = Calendar.getInstance();
			startCalder.setTime(startTime);
			// Grace window: with startTime 10:00, a run at 10:31 is skipped while a run at exactly
			// 10:30 still executes, because the comparison is strictly greater.
			startCalder.add(Calendar.MINUTE, 30);
			if (now.getTime() > startCalder.getTime().getTime()) {
				// A late run still leaves a failed log entry with zero spend time and the same
				// title format as a real run, so it shows up in the history list.
				ScheduleStatsLog scheduleStatsLog = new ScheduleStatsLog();
				scheduleStatsLog.setIdIfNew();
				scheduleStatsLog.setTitle(SchStatsUtil.formattTitle(startTime, scheduleTitle));
				scheduleStatsLog.setDesignId(designId);
				scheduleStatsLog.setReportConfig(JSONUtil.toJSONString(design));
				scheduleStatsLog.setSuccess(false);
				scheduleStatsLog.setStartDate(now);
				scheduleStatsLog.setEndDate(now);
				scheduleStatsLog.setSpendTime(0L);
				scheduleStatsLog.setErrorLogs("定时任务距离执行时间已经超过了30分钟，跳过不执行！");
				scheduleStatsLogDao.save(scheduleStatsLog);
				if (sendMessage) {
					MessageContent content = new MessageContent("reportengine.msg.schstats.overdate", design.getTitle(), Datetimes.format(startTime, "yyyy-MM-dd HH:mm"));
					// Sent with success false, so only the report creator receives this overdue
					// notice.
					sendMessage(false, scheduleStatsLog.getId(), design, auths, content);
				}
			} else {
				// The report is computed off the Quartz thread. A rejection from a full pool is
				// thrown here and lands in the outer catch, which means the reschedule call below
				// is not reached for that run.
				excutor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							// runTask catches its own data errors and returns a failed log;
							// anything thrown past it, such as a save error, falls into the catch
							// below.
							ScheduleStatsLog log = runTask(scheduleTitle, designId, design, startTime);
							if (sendMessage) {
								sendMessage(log.isSuccess(), log.getTitle(), log.getId(), design, auths);
							}
							// Only a successful run records a log entry (type 3) for every report
							// record bound to this design and notifies the category-specific
							// manager.
							if(log.isSuccess()){
								List<ReportRecord> records = reportCategoryManager.findReportRecordByReportId(designId);
								if(CollectionUtils.isNotEmpty(records)){
									for(ReportRecord record:records){
										reportCategoryManager.saveReportRecordLog(record,3);
									}
								}
								dataSourceManager.getReportAppCategoryManager(design.getCategory()).onSchStatsSuccess(design,log);
							}
						} catch (Throwable e) {
							logger.error("", e);
							if (sendMessage) {
								try {
									// Here no log is available, so the design title stands in as
									// the message text and the link carries "0" as log id.
									sendMessage(false, design.getTitle(), null, design, auths);
								} catch (Exception e1) {
									logger.error("sorry 发送消息也出错了！", e1);
								}
							}
						}
					}
				});
			}
			// 重新初始化定时任务的状态
			SchStatsUtil.initSchStats(design);
		} catch (Throwable e) {
			logger.error("Report-静态报表，执行定时任务出错了！", e);
		}
	}

	/**
	 * Picks the success or failure message key and delegates the receiver selection to the
	 * overload below.
	 */
	private void sendMessage(boolean success, String scheduleTitle, Long logId, ReportDesign design, List<ReportAuthInfo> auths) throws BusinessException {
		String status = "reportengine.msg.schstats.success";
		if (!success) {
			status = "reportengine.msg.schstats.fail";
		}

		MessageContent content = new MessageContent(status, scheduleTitle);
		sendMessage(success, logId, design, auths, content);

	}

	private void sendMessage(boolean success, Long logId, ReportDesign design, List<ReportAuthInfo> auths, MessageContent content) throws BusinessException {
		ApplicationCategoryEnum category = ApplicationCategoryEnum.vreport;
		List<MessageReceiver> receivers = new ArrayList<MessageReceiver>();
		// Failure: only the creator is told, with a plain receiver that carries no link. Success:
		// the creator plus every member reached by the authorization entries, deduplicated by the
		// set, each getting a link to the design and log.
		if (!success) {
			receivers.add(new MessageReceiver(design.getId(), design.getCreateMember().longValue()));
		} else {
			Set<Long> rss = new HashSet<Long>();
			rss.add(design.getCreateMember());
			for (ReportAuthInfo reportAuthInfo : auths) {
				// orgentType is stored as an ordinal into ORGENT_TYPE.values(); a value outside
				// the enum range throws ArrayIndexOutOfBoundsException.
				rss.addAll(getAllUser(reportAuthInfo.getOrgentId(), OrgConstants.ORGENT_TYPE.values()[reportAuthInfo.getOrgentType().intValue()]));
			}
			for (Long receiverId : rss) {
				// A null log id is sent as "0" so the link parameter is never null.
				MessageReceiver receiver = new MessageReceiver(design.getId(), receiverId.longValue(), "message.link.vreport.schstats.report", Constants.LinkOpenType.open, String.valueOf(design.getId()), logId == null ? "0" : String.valueOf(logId), design.getCategory(), design.getCategoryId(), success);
				receivers.add(receiver);
			}
		}
		userMessageManager.sendSystemMessage(content, category, 2L, receivers);
	}

	/**
	 * Builds and always saves a log entry. success is true only when every data source exists and
	 * fetching plus storing finished without throwing; otherwise errorLogs holds the checker's
	 * "msg" or the exception message.
	 */
	private ScheduleStatsLog runTask(String scheduleTitle, Long designId, ReportDesign design, Date startTime) throws BusinessException {
		ScheduleStatsLog scheduleStatsLog = new ScheduleStatsLog();
		scheduleStatsLog.setIdIfNew();
		scheduleStatsLog.setTitle(SchStatsUtil.formattTitle(startTime, scheduleTitle));
		scheduleStatsLog.setDesignId(designId);
		scheduleStatsLog.setReportConfig(JSONUtil.toJSONString(design));
		scheduleStatsLog.setStartDate(new Date());
		Map<String, Object> ret = designManager.hasAllDataSource(design);
		// hasAllDataSource returns a map with a Boolean "success" and, when false, a "msg"
		// explaining which source is missing.
		if ((Boolean) ret.get("success")) {
			try {
				MultStatsDesignBean multBean = designManager.getMultstatsDesignBean(design);
				Map<String, Object> totalData = multstatsManager.getStatsTotalResult(multBean, new UserConditions());
				Object datas = null;
				if (multBean.isCross()) {
					datas = multstatsManager.getCrossStatsData(multBean, new ReportQueryParams());
					// For cross reports the totals are computed again after the cross data has
					// been fetched, and that second result is the one stored.
					totalData = multstatsManager.getStatsTotalResult(multBean, new UserConditions());
				} else {
					datas = multstatsManager.getStatsData(multBean, new ReportQueryParams());
				}
				schStatsStoreManager.store(datas, totalData, scheduleStatsLog);
				scheduleStatsLog.setSuccess(true);
			} catch (Throwable e) {
				logger.error("定时生成报表出错！", e);
				scheduleStatsLog.setErrorLogs(e.getMessage());
				scheduleStatsLog.setSuccess(false);
			}
		} else {
			scheduleStatsLog.setErrorLogs(ret.get("msg").toString());
			scheduleStatsLog.setSuccess(false);
		}
		scheduleStatsLog.setEndDate(new Date());
		// Spend time is in milliseconds and covers the source check, data fetching and storing.
		scheduleStatsLog.setSpendTime(scheduleStatsLog.getEndDate().getTime() - scheduleStatsLog.getStartDate().getTime());
		scheduleStatsLogDao.save(scheduleStatsLog);
		return scheduleStatsLog;
	}

	@Override
	@SuppressWarnings("unchecked")
	public ScheduleStatsLog getLastDesign(Long designId, Map<String, Object> queryParams) {
		ScheduleStatsLog scheduleStatsLog = null;
		// An explicit "schstatsStoreId" selects that log by id and ignores designId; without it
		// the latest log of the design is used. A non-numeric id throws NumberFormatException.
		if (queryParams.containsKey("schstatsStoreId")) {
			Long id = Long.parseLong(queryParams.get("schstatsStoreId").toString());
			scheduleStatsLog = scheduleStatsLogDao.get(id);
		} else {
			scheduleStatsLog = scheduleStatsLogDao.getLastDesignByDesignId(designId);
		}
		return scheduleStatsLog;
	}

	@Override
	public Map<String, Object> findSchStats(ReportQueryParams queryParams) throws BusinessException {
		ScheduleStatsLog designLog = getLastDesign(queryParams.getDesignId(), queryParams);
		Map<String, Object> rs = new HashMap<String, Object>();
		// No run stored yet: the answer carries the live design's title and config, and either
		// isStop or the next planned start time, so the page can explain why there is no data.
		if (designLog == null) {
			ReportDesign design2 = designManager.getReportDesign(queryParams.getDesignId());
			rs.put("exist", false);
			rs.put("title", design2.getTitle());
			AbstractStatsDesignBean bean = designManager.getMultstatsDesignBean(design2);
			Map<String, Object> reportConfig = new HashMap<String, Object>();
			ResultUtil.covertStatsConfig(reportConfig, bean);
			boolean hasCustomTemplate=false;
			boolean mobileCustomTemplate=false;
			try {
				// Template lookups are best-effort; if either throws, both flags that were not yet
				// set stay false and the page still renders.
				hasCustomTemplate = capTemplateApi.hasCustomTemplate(Long.valueOf(design2.getCategoryId()),design2.getId(), design2.getDesignType(), "PC");
				mobileCustomTemplate = capTemplateApi.hasCustomTemplate(Long.valueOf(design2.getCategoryId()),design2.getId(), design2.getDesignType(), "MOBILE");
			} catch (Exception e) {
				logger.error("判断是否使用自定义模板出错！", e);
			}
			reportConfig.put("hasCustomTemplate", hasCustomTemplate);
			reportConfig.put("mobileCustomTemplate", mobileCustomTemplate);
			//添加数据源
			String formmainIds = design2.getFormmainIds();
			if (StringUtils.isNotEmpty(formmainIds)) {
				reportConfig.put("dataSourceNames", dataSourceManager.getDataSourceNames(design2.getCategory(),formmainIds));
			}
			rs.put("reportConfig", reportConfig);
			SchStatsScheduleSet scheduleSet = SchStatsScheduleSet.of(design2);
			if (scheduleSet.isStopReport()) {
				rs.put("isStop", true);
			} else {
				Date startTime = SchStatsUtil.getStartTime(scheduleSet);
				rs.put("nextStartTime", Datetimes.formatNoTimeZone(startTime, "yyyy-MM-dd HH:mm"));
			}
		} else {
			// A stored run is shown with the design rebuilt from its log, so later edits to the
			// design do not change how old results are read.
			ReportDesign design = SchStatsUtil.covertDesign(designLog);
			AbstractStatsDesignBean bean = designManager.getMultstatsDesignBean(design);
			Map<String, Object> reportConfig = new HashMap<String, Object>();
			ResultUtil.covertStatsConfig(reportConfig, bean);
			boolean hasCustomTemplate=false;
			boolean mobileCustomTemplate=false;
			try {
				hasCustomTemplate = capTemplateApi.hasCustomTemplate(Long.valueOf(design.getCategoryId()),design.getId(), design.getDesignType(), "PC");
				mobileCustomTemplate = capTemplateApi.hasCustomTemplate(Long.valueOf(design.getCategoryId()),design.getId(), design.getDesignType(), "MOBILE");
			} catch (Exception e) {
				logger.error("判断是否使用自定义模板出错！", e);
			}
			reportConfig.put("hasCustomTemplate", hasCustomTemplate);
			reportConfig.put("mobileCustomTemplate", mobileCustomTemplate);
			//添加数据源
			String formmainIds = design.getFormmainIds();
			if (StringUtils.isNotEmpty(formmainIds)) {
				reportConfig.put("dataSourceNames", dataSourceManager.getDataSourceNames(design.getCategory(),formmainIds));
			}
			rs.put("reportConfig", reportConfig);
			rs.put("title", designLog.getTitle());
			rs.put("startDate", Datetimes.formatNoTimeZone(designLog.getStartDate(), "yyyy-MM-dd HH:mm"));
			try {
				ReportResult reportResult = new ReportResult();
				// The column limit comes from the performance config key; if it is missing or not
				// a number, the exception is caught below and "data" is left out.
				int maxColumns = Integer.valueOf(PerformanceConfig.getInstance().getConfig("report.result.maxcolumn"));
				if (bean.isCross()) {
					Object[] datas = schStatsStoreManager.getCrossStatsData(designLog);
					List<Object> crossList = (List<Object>) datas[0];
					// Cross column count: row headers plus each stats field repeated for every
					// cross value. With 2 headers, 3 fields and 4 cross values that is 14; with
					// column merge and 3 non-excluded shown fields it becomes 17, so a limit of 15
					// yields canShow false with a message instead of data.
					int columns = (bean.getRowHeaders().size() + bean.getStatsFields().size() * crossList.size());
					List<DisplayField> showFields = bean.getStatsFields(false);
					if (bean.isColumnMerge()) {
						for (DisplayField displayField : showFields) {
							if (!bean.isExcludeMerge(displayField)) {
								columns++;
							}
						}
					}
					if (columns > maxColumns) {
						reportResult.put("canShow", false);
						reportResult.put("message", ResourceUtil.getString("reportengine.result.exceeds.columns.msg", maxColumns, columns));
					} else {
						reportResult = ResultUtil.covertCrossData(bean, datas);
					}
					rs.put("data", reportResult);
				} else {
					// Non-cross reports count only row headers plus stats fields against the
					// limit.
					List<Map<String, Object>> datas = schStatsStoreManager.getStatsData(designLog);
					int columns = (bean.getRowHeaders().size() + bean.getStatsFields().size());
					if (columns > maxColumns) {
						reportResult.put("canShow", false);
						reportResult.put("message", ResourceUtil.getString("reportengine.result.exceeds.columns.msg", maxColumns, columns));
					} else {
						reportResult = ResultUtil.covertNoCrossData(bean, datas);
					}
					rs.put("data", reportResult);
				}
			} catch (Exception e) {
				logger.error("", e);
			}
			rs.put("exist", true);
		}
		return rs;
	}

	@Override
	public List<Map<String, Object>> findSchStatsList(Map<String, Object> queryParams) {
		return this.scheduleStatsLogDao.findSchStatsList(queryParams);
	}

	@Override
	public ScheduleStatsLog getLastDesign(Long designId) {
		// Passes an empty parameter map, so the latest log for the design is returned.
		return getLastDesign(designId, new HashMap<String, Object>());
	}

	/**
	 * Expands one authorization entry into member ids; unlisted entity types yield an empty set.
	 */
	private Set<Long> getAllUser(Long orgentId, OrgConstants.ORGENT_TYPE orgentType) throws BusinessException {
		Set<Long> members = new HashSet<Long>();
		List<V3xOrgMember> orgMemebers = new ArrayList<>();
		List<MemberPost> memberPosts = new ArrayList<>();
		switch (orgentType) {
		case Member:
			members.add(orgentId);
			break;
		case Department:
			orgMemebers = orgManager.getAllMembersByDepartmentId(orgentId, true, null, true, true, null, null, null);
			for (int i = 0; orgMemebers != null && i < orgMemebers.size(); i++) {
				members.add(orgMemebers.get(i).getId());
			}
			// Department recipients also include members holding a concurrent post in that
			// department.
			memberPosts = orgManager.getAllConcurrentPostBydepartment(orgentId);
			for (int i = 0; memberPosts != null && i < memberPosts.size(); i++) {
				members.add(memberPosts.get(i).getMemberId());
			}
			// 部门下没有人员且为外部部门时，取该部门的外部人员
			if(CollectionUtils.isEmpty(orgMemebers)){
				V3xOrgDepartment dep = orgManager.getDepartmentById(orgentId);
				if(null != dep && !dep.getIsInternal()){
					orgMemebers = orgManager.getExtMembersByDepartment(orgentId, false);
					for (int i = 0; orgMemebers != null && i < orgMemebers.size(); i++) {
						members.add(orgMemebers.get(i).getId());
					}
				}
			}
			break;
		case Account:
			try {
				orgMemebers = orgManager.getAllMembers(orgentId, false);
				for (int i = 0; orgMemebers != null && i < orgMemebers.size(); i++) {
					members.add(orgMemebers.get(i).getId());
				}
				memberPosts = orgManager.getAllConcurrentPostByAccount(orgentId);
				for (int i = 0; memberPosts != null && i < memberPosts.size(); i++) {
					members.add(memberPosts.get(i).getMemberId());
				}
			} catch (Exception e) {
				logger.error("", e);
				// Account lookups are the only branch that wraps any failure into a
				// BusinessException after logging it.
				throw new BusinessException(e);
			}
			break;
		case Team:
			orgMemebers = orgManager.getMembersByTeam(orgentId);
			for (int i = 0; orgMemebers != null && i < orgMemebers.size(); i++) {
				members.add(orgMemebers.get(i).getId());
			}
			break;
		case Level:
			orgMemebers = orgManager.getMembersByLevel(orgentId);
			for (int i = 0; orgMemebers != null && i < orgMemebers.size(); i++) {
				members.add(orgMemebers.get(i).getId());
			}
			break;
		case Role:
			// Role and post lookups are scoped to the account of the current context, not to the
			// report's account.
			orgMemebers = orgManager.getMembersByRole(AppContext.currentAccountId(), orgentId);
			for (int i = 0; orgMemebers != null && i < orgMemebers.size(); i++) {
				members.add(orgMemebers.get(i).getId());
			}
			break;
		case Post:
			orgMemebers = orgManager.getMembersByPost4Access(orgentId, AppContext.currentAccountId());
			for (int i = 0; orgMemebers != null && i < orgMemebers.size(); i++) {
				members.add(orgMemebers.get(i).getId());
			}
			break;
		default:
			break;
		}
		return members;

	}

	/**
	 * 开启定时任务
	 */
	@Override
	public void enableSchStats(Long categoryId, String category) throws BusinessException {
		// Re-arms the schedule of every scheduled-stats design in the given category;
		// disableSchStats below removes them the same way.
		List<ReportDesign> designs = designManager.findDesignByType(category, String.valueOf(categoryId),
				ReportConstants.DesignType.SCHEDULEDSTATS.name());
		for (ReportDesign reportDesign : designs) {
			SchStatsUtil.initSchStats(reportDesign);
		}
	}

	@Override
	public void disableSchStats(Long categoryId, String category) throws BusinessException {
		List<ReportDesign> designs = designManager.findDesignByType(category, String.valueOf(categoryId),
				ReportConstants.DesignType.SCHEDULEDSTATS.name());
		for (ReportDesign reportDesign : designs) {
			SchStatsUtil.deleteSchStats(reportDesign);
		}
	}

	@Override
	public Map<String, Object> getStatsTotalResult(ScheduleStatsLog schLog) throws BusinessException {
		try {
			// A run with no stored totals yields an empty mutable map instead of null.
			Optional<Map<String,Object>> optional = schStatsStoreManager.getStatsTotalData(schLog);
			Map<String,Object> map = Maps.newHashMap();
			if(optional.isPresent()){
				map = optional.get();
			}
			return map;
		} catch (Exception e) {
			logger.error("", e);
			throw new BusinessException(e);
		}
	}

	@Override
	public List<SchStatsLogBO> find(Map<String, Object> queryParams) throws BusinessException {
		// When a "user" is supplied, the caller's map gains "domainIds" (all of that user's domain
		// ids) before the DAO query.
		if(queryParams.containsKey("user")){
			User user = (User)queryParams.get("user");
			List<Long> domainIds = orgManager.getAllUserDomainIDs(user.getId());
			queryParams.put("domainIds", domainIds);
		}
		return scheduleStatsLogDao.find(queryParams);
	}

	@Override
	public Map<String, Object> getChartData(AbstractStatsDesignBean bean, ScheduleStatsLog designLog) throws BusinessException {
		Map<String, Object> chartData = new HashMap<>();
		try{
			// Cross data is an array: index 0 holds the column values and index 1 the body rows.
			if (bean.isCross()) {
				Object[] datas = schStatsStoreManager.getCrossStatsData(designLog);
                @SuppressWarnings("unchecked")
				List<Map<String, Object>> bodyData = (List<Map<String, Object>>)datas[1];
                List<Map<String, Object>> newData = Lists.newArrayList();
                if(bean.isRowMerge()){
                	// With row and group merge, rows carrying a "rowType" value (merged rows) are
                	// dropped and only plain data rows are charted.
                	if(bean.isGroupMerge()){
                		for (Map<String, Object> map : bodyData) {
							if(null == MapUtils.getString(map, "rowType")){
								newData.add(map);
							}
						}
                	}else{
                		// Row merge without group merge removes the last row in place from the
                		// list the store returned; on an empty list this throws and surfaces as
                		// the BusinessException below.
                		bodyData.remove(bodyData.size()-1);
                		newData = bodyData;
                	}                	
                }else{
                	newData = bodyData;
                }
				chartData.put("colData", datas[0]);
				chartData.put("data", newData);
			} else {
				List<Map<String, Object>> bodyData = schStatsStoreManager.getStatsData(designLog);
				List<Map<String, Object>> newData = Lists.newArrayList();
				if(bean.isRowMerge()){
                	if(bean.isGroupMerge()){
                		for (Map<String, Object> map : bodyData) {
							if(null == MapUtils.getString(map, "rowType")){
								newData.add(map);
							}
						}
                	}else{
                		bodyData.remove(bodyData.size()-1);
                		newData = bodyData;
                	}
				}else{
					newData = bodyData;
				}
				chartData.put("data", newData);
			}
		}catch(Exception e){
			// Every failure here, including a bad store result, is reported with the same generic
			// message.
			logger.error("静态报表获取数据错误。");
			throw new BusinessException("静态报表获取数据错误。");
		}
		return chartData;
	}

	@Override
	public ScheduleStatsLog getScheduleStatsLog(Long schId) throws BusinessException {
		return scheduleStatsLogDao.get(schId);
	}
}
