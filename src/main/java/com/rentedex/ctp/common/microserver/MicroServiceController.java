/*
 * Serves admin pages for a data transfer service and for platform configuration parameters. The
 * three data-transfer handlers render the same datatransfer view and share static state held in
 * DataTransferServiceUtil: on/off flag, service ip and port, frequency, start and end times,
 * dateBefore, and the main and slave DB versions. Settings changes and slave upgrades are posted
 * as JSON to the transfer service, carrying both databases' connection details. When a call fails,
 * the static state is reloaded from properties and loadOriginConfig refills the form from it. The
 * platform handlers overwrite config item values from request parameters named "<appType>-<key>"
 * and save the grouped map back.
 */
package com.rentedex.ctp.common.microserver;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.config.PlatformConfigItem;
import com.rentedex.ctp.common.config.PlatformConfigUtil;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.microserver.datatransfer.DataSourceConfig;
import com.rentedex.ctp.common.microserver.datatransfer.DataTransferRequestBean;
import com.rentedex.ctp.common.microserver.datatransfer.TransferStrategy;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.HttpClientUtil;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.springframework.web.servlet.ModelAndView;

public class MicroServiceController extends BaseController {

	private static final Log log = CtpLogFactory.getLog(MicroServiceController.class);

	// 只有超级管理员才允许访问
	public ModelAndView getDataTransferCofig(HttpServletRequest request, HttpServletResponse response) throws Exception {
		User user = AppContext.getCurrentUser();
		// A logged-in user who is not a system admin is stopped with a full-page BusinessException
		// carrying the localized no-access message.
		if (user != null && !user.isSystemAdmin()) {
			StringBuilder sb = new StringBuilder(ResourceUtil.getStringByParams("loginUserState.wuquanfangwen"));
			BusinessException be = new BusinessException(sb.toString());
			be.setCode("invalid_resource_code");
			be.setFullPage(true);
			throw be;
		}
		ModelAndView modelAndView = new ModelAndView("ctp/common/serverconfig/datatransfer");
		loadOriginConfig(modelAndView);
		// The slave version is re-read only when transfer is on and the cached versions differ, so
		// equal versions skip the database read.
		if (DataTransferServiceUtil.isOpen && !DataTransferServiceUtil.mainDBVersion.equals(DataTransferServiceUtil.slaveDBVersion)) {
			DataTransferServiceUtil.slaveDBVersion = DataTransferServiceUtil.loadDBVersion(false);
		}
		modelAndView.addObject("mainDBVersion", DataTransferServiceUtil.mainDBVersion);
		modelAndView.addObject("slaveDBVersion", DataTransferServiceUtil.slaveDBVersion);
		modelAndView.addObject("isSameVersion", DataTransferServiceUtil.mainDBVersion.equals(DataTransferServiceUtil.slaveDBVersion));
		// lastDate is two years before now, from getLastDate.
		modelAndView.addObject("lastDate", getLastDate());
		return modelAndView;
	}

	// 手动执行分库升级
	public ModelAndView upgradeSlaveDatabase(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// 只有超级管理员才允许访问
		User user = AppContext.getCurrentUser();
		if (user != null && !user.isSystemAdmin()) {
			StringBuilder sb = new StringBuilder(ResourceUtil.getStringByParams("loginUserState.wuquanfangwen"));
			BusinessException be = new BusinessException(sb.toString());
			be.setCode("invalid_resource_code");
			be.setFullPage(true);
			throw be;
		}
		ModelAndView modelAndView = new ModelAndView("ctp/common/serverconfig/datatransfer");
		
		// The upgrade request carries the main and slave connection details but no
		// TransferStrategy. It is posted to the upgrade URL rather than the transfer URL.
		DataTransferRequestBean reqBean = new DataTransferRequestBean();
		// 设置主库的连接地址
		DataSourceConfig mainDataSourceConfig = new DataSourceConfig();
		mainDataSourceConfig.setUrl(DataTransferServiceUtil.getMainDBUrl());
		mainDataSourceConfig.setUserName(DataTransferServiceUtil.getMainDBUser());
		mainDataSourceConfig.setPassword(DataTransferServiceUtil.getMainDBPassword());
		mainDataSourceConfig.setDriverClassName(DataTransferServiceUtil.getMainDBDirverClassName());
		reqBean.setMainDataSourceConfig(mainDataSourceConfig);
		
		// 设置分库连接地址
		DataSourceConfig slaveDataSourceConfig = new DataSourceConfig();
		slaveDataSourceConfig.setUrl(DataTransferServiceUtil.getSlaveDBUrl());
		slaveDataSourceConfig.setUserName(DataTransferServiceUtil.getSlaveDBUser());
		slaveDataSourceConfig.setPassword(DataTransferServiceUtil.getSlaveDBPassword());
		slaveDataSourceConfig.setDriverClassName(DataTransferServiceUtil.getSlaveDBDirverClassName());
		reqBean.setSlaveDataSourceConfig(slaveDataSourceConfig);
		
		// 分库升级不设置数据迁移策略
		
		// 发送http请求 
		try {
			int status = notifyUpgradeSlaveDB(DataTransferServiceUtil.getUpgradeRequestUrl(), reqBean);
			// A non-success result shows the message key that MicroServiceStatusCode maps to that
			// status.
			if (status != MicroServiceStatusCode.SUCCESS) {
				modelAndView.addObject("showMsg", MicroServiceStatusCode.getDesc(status));
			} else {
				modelAndView.addObject("showMsg", "menu.system.microservice.datatransfer.up.success");
				// On success, the slave version is set equal to the main version in memory, so
				// isSameVersion below becomes true without another database read.
				DataTransferServiceUtil.slaveDBVersion = DataTransferServiceUtil.mainDBVersion;
			}
		} catch (IOException e) {
			// A connection failure leaves slaveDBVersion unchanged and shows the connect-fail key.
			modelAndView.addObject("showMsg", "menu.system.service.datatransfer.connect.fail");
			log.warn("设置数据迁移任务,数据迁移服务连接失败！", e);
		}
		// The upgrade does not alter the transfer settings, so the form is refilled from the
		// current static state.
		loadOriginConfig(modelAndView);
		modelAndView.addObject("mainDBVersion", DataTransferServiceUtil.mainDBVersion);
		modelAndView.addObject("slaveDBVersion", DataTransferServiceUtil.slaveDBVersion);
		modelAndView.addObject("isSameVersion", DataTransferServiceUtil.mainDBVersion.equals(DataTransferServiceUtil.slaveDBVersion));
		modelAndView.addObject("lastDate", getLastDate());
		return modelAndView;
	}

	// 调整数据迁移策略,手动执行数据迁移
	public ModelAndView updateDataTransferCofig(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// 只有超级管理员才允许访问
		User user = AppContext.getCurrentUser();
		if (user != null && !user.isSystemAdmin()) {
			StringBuilder sb = new StringBuilder(ResourceUtil.getStringByParams("loginUserState.wuquanfangwen"));
			BusinessException be = new BusinessException(sb.toString());
			be.setCode("invalid_resource_code");
			be.setFullPage(true);
			throw be;
		}
		ModelAndView modelAndView = new ModelAndView("ctp/common/serverconfig/datatransfer");
		// 获取页面数据
		String flag = request.getParameter("flag");
		String serverIp = request.getParameter("serverIp");
		// serverPort是必填项
		int serverPort = Integer.parseInt(request.getParameter("serverPort"));
		String dailyFlag = request.getParameter("dailyFlag");
		String startHour = request.getParameter("startHour");
		String startMinute = request.getParameter("startMinute");
		String endHour = request.getParameter("endHour");
		String endMinute = request.getParameter("endMinute");
		String dateBefore = request.getParameter("dateBefore");
		// 放置到modelAndView
		modelAndView.addObject("flag", flag);
		modelAndView.addObject("serverIp", serverIp);
		modelAndView.addObject("serverPort", serverPort);
		modelAndView.addObject("dailyFlag", dailyFlag);
		modelAndView.addObject("startHour", startHour);
		modelAndView.addObject("startMinute", startMinute);
		modelAndView.addObject("endHour", endHour);
		modelAndView.addObject("endMinute", endMinute);
		modelAndView.addObject("dateBefore", dateBefore);
		// 当迁移服务不开启并且serverIp为空则不更新任何属性
		modelAndView.addObject("lastDate", getLastDate());
		// showMsg starts as the success key, and each failure path replaces it.
		modelAndView.addObject("showMsg", "menu.system.service.setting.ok");
		modelAndView.addObject("mainDBVersion", DataTransferServiceUtil.mainDBVersion);
		modelAndView.addObject("slaveDBVersion", DataTransferServiceUtil.slaveDBVersion);
		modelAndView.addObject("isSameVersion", DataTransferServiceUtil.mainDBVersion.equals(DataTransferServiceUtil.slaveDBVersion));
		// A submission with flag "off" but a non-empty serverIp still goes through. It sends a
		// strategy with stop set, so the service is told to stop.
		if ("on".equals(flag) || !StringUtils.isEmpty(serverIp)) {
			log.info("设置数据迁移任务，服务地址：" + serverIp + ":" + serverPort + " 状态：" + ("on".equals(flag) ? "开启" : "关闭") + " 周期："
					+ ("off".equals(dailyFlag) ? "立即执行" : "每天执行") + "...");
			// 1.设置运行状态和周期
			DataTransferServiceUtil.isOpen = "on".equals(flag);
			DataTransferServiceUtil.ip = serverIp;
			DataTransferServiceUtil.port = serverPort;
			// The stored spelling "immediatly" must match the checks at the strategy build below
			// and in loadOriginConfig, or the frequency would read back as daily.
			DataTransferServiceUtil.frequence = "off".equals(dailyFlag) ? "immediatly" : "daily";
			// Times are stored as "hour:minute", which loadOriginConfig and convertTimeToCronStr
			// split on the colon.
			DataTransferServiceUtil.startTime = startHour + ":" + startMinute;
			DataTransferServiceUtil.endTime = endHour + ":" + endMinute;

			DataTransferServiceUtil.dateBefore = dateBefore;

			// 发送http请求给数据迁移服务
			if (!StringUtils.isEmpty(serverIp)) {
				DataTransferRequestBean reqBean = new DataTransferRequestBean();
				// 设置主库的连接地址
				DataSourceConfig mainDataSourceConfig = new DataSourceConfig();
				mainDataSourceConfig.setUrl(DataTransferServiceUtil.getMainDBUrl());
				mainDataSourceConfig.setUserName(DataTransferServiceUtil.getMainDBUser());
				mainDataSourceConfig.setPassword(DataTransferServiceUtil.getMainDBPassword());
				mainDataSourceConfig.setDriverClassName(DataTransferServiceUtil.getMainDBDirverClassName());
				reqBean.setMainDataSourceConfig(mainDataSourceConfig);
				// 设置分库连接地址
				DataSourceConfig slaveDataSourceConfig = new DataSourceConfig();
				slaveDataSourceConfig.setUrl(DataTransferServiceUtil.getSlaveDBUrl());
				slaveDataSourceConfig.setUserName(DataTransferServiceUtil.getSlaveDBUser());
				slaveDataSourceConfig.setPassword(DataTransferServiceUtil.getSlaveDBPassword());
				slaveDataSourceConfig.setDriverClassName(DataTransferServiceUtil.getSlaveDBDirverClassName());
				reqBean.setSlaveDataSourceConfig(slaveDataSourceConfig);
				// 设置迁移策略
				TransferStrategy transferStrategy = new TransferStrategy();
				// stop mirrors the on/off flag, and dateBefore is passed through unchanged.
				transferStrategy.setStop(!DataTransferServiceUtil.isOpen);
				transferStrategy.setAbsoluteTime(true);
				transferStrategy.setDateBefore(DataTransferServiceUtil.dateBefore);
				// An immediate run sends no cron values. A daily run sends both a start cron and
				// an end cron.
				if ("immediatly".equals(DataTransferServiceUtil.frequence)) {
					// 立即执行
					transferStrategy.setExecuteImmediately(true);
				} else {
					// 按照用户设置的时间周期执行
					transferStrategy.setExecuteImmediately(false);
					// For example, startTime "2:30" becomes "0 30 2 * * ?", which fires at
					// 02:30:00 every day.
					transferStrategy.setStartCron(convertTimeToCronStr(DataTransferServiceUtil.startTime));
					transferStrategy.setEndCron(convertTimeToCronStr(DataTransferServiceUtil.endTime));
				}
				reqBean.setTransferStrategy(transferStrategy);

				// 发送http请求 
				try {
					// The status is either a non-200 HTTP code or the service's own status code;
					// see notifyDataTransfer.
					int status = notifyDataTransfer(DataTransferServiceUtil.getRequestUrl(), reqBean);
					if (status != MicroServiceStatusCode.SUCCESS) {
						if (status == MicroServiceStatusCode.SERVICE_NOT_FOUND) {
							log.info("设置数据迁移任务,设置失败！数据迁移服务设置错误");
						} else if (status == MicroServiceStatusCode.DATATRANSFER_DB_ERROR) {
							log.info("设置数据迁移任务,设置失败！ 数据迁移服务连接主或分库异常，具体见数据迁移服务日志");
						} else {
							log.info("设置数据迁移任务,设置失败！ 未知错误，具体见数据迁移服务日志");
						}
						// A DB conflict puts its description in confirmMsg and clears showMsg.
						// Every other failure shows the description in showMsg.
						if (status == MicroServiceStatusCode.DATATRANSFER_DB_CONFLICT) {
							modelAndView.addObject("confirmMsg", MicroServiceStatusCode.getDesc(status));
							modelAndView.addObject("showMsg", null);
						} else {
							modelAndView.addObject("showMsg", MicroServiceStatusCode.getDesc(status));
						}
						// Reloading from properties undoes the in-memory changes made above, so
						// the page shows the last saved settings.
						DataTransferServiceUtil.loadProperties();
						loadOriginConfig(modelAndView);
						return modelAndView;
					}
				} catch (IOException e) {
					modelAndView.addObject("showMsg", "menu.system.service.datatransfer.connect.fail");
					log.warn("设置数据迁移任务,数据迁移服务连接失败！", e);
					// The same restore is applied when the service cannot be reached.
					DataTransferServiceUtil.loadProperties();
					loadOriginConfig(modelAndView);
					return modelAndView;
				}
			} else {
				// 迁移服务地址为空
				DataTransferServiceUtil.isOpen = false;
			}
			// 2.更新到配置文件
			if (!DataTransferServiceUtil.saveToProperties()) {
				modelAndView.addObject("showMsg", "menu.system.service.properties.update.fail");
				log.info("设置数据迁移任务,更新策略失败！");
				DataTransferServiceUtil.loadProperties();
				loadOriginConfig(modelAndView);
			} else {
				log.info("设置数据迁移任务,设置成功！");
			}
		}
		return modelAndView;
	}

	// 查看平台单点设置参数
	public ModelAndView getPlatformConfig(HttpServletRequest request, HttpServletResponse response) {
		// Read-only view with no admin check.
		ModelAndView modelAndView = new ModelAndView("ctp/common/serverconfig/unite_config");
		Map<String, List<PlatformConfigItem>> configMap = PlatformConfigUtil.getAllPlatformConfig();
		modelAndView.addObject("configMap", configMap);
		return modelAndView;
	}

	// 调整平台单点参数
	public synchronized ModelAndView updatePlatformConfig(HttpServletRequest request, HttpServletResponse response) {
		// 只有超级管理员才允许修改
		User user = AppContext.getCurrentUser();
		// A non-admin gets the unchanged page instead of an exception, and nothing is written.
		if (user != null && !user.isSystemAdmin()) {
			return getPlatformConfig(request, response);
		}
		// 获取页面数据
		Properties props = new Properties();
		// Only parameters that pass isConfigKey are kept, stored under the part after the dash;
		// for example, "3-abc" becomes key "abc". The same key sent under two app types keeps
		// whichever is read last.
		Enumeration<String> paramKeys = request.getParameterNames();
		while (paramKeys.hasMoreElements()) {
			String key = paramKeys.nextElement();
			if (isConfigKey(key)) {
				String[] typeAndId = key.split("-");
				props.put(typeAndId[1], request.getParameter(key));
			}
		}
		// 按需发布平台参数
		if (PlatformConfigUtil.isNeedPublishConfig()) {
			PlatformConfigUtil.publishConfig();
		}

		// 获取现有平台区分的平台参数map
		ModelAndView modelAndView = new ModelAndView("ctp/common/serverconfig/unite_config");
		Map<String, List<PlatformConfigItem>> configMap = PlatformConfigUtil.getAllPlatformConfig();

		// 更新现有的平台参数对象的值，key匹配则更新
		for (Map.Entry<String, List<PlatformConfigItem>> entry : configMap.entrySet()) {
			for (PlatformConfigItem configItem : entry.getValue()) {
				if (props.containsKey(configItem.getKey())) {
					configItem.setValue(props.getProperty(configItem.getKey()));
				}
			}
		}

		// 将平台参数保存到平台参数表
		PlatformConfigUtil.saveConfig(configMap);

		modelAndView.addObject("configMap", configMap);
		// save_flag "1" tells the view that a save took place.
		modelAndView.addObject("save_flag", "1");
		return modelAndView;
	}

	/**
	 * Accepts exactly two dash-separated parts whose first part is an integer from 1 to 65534. For
	 * example, "3-abc" is true; "0-abc", "x-abc" and "3-a-b" are false. "3-" is false because
	 * split drops the trailing empty part.
	 */
	private boolean isConfigKey(String key) {
		String[] kArray = key.split("-");
		if (kArray.length == 2) {
			try {
				int appTypeInt = Integer.parseInt(kArray[0]);
				if (appTypeInt <= 0 || appTypeInt >= 65535)
					return false;
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	// 恢复选择的设置信息
	private void loadOriginConfig(ModelAndView modelAndView) {
		// Maps static state back to form field names. Only "immediatly" gives dailyFlag "off"; any
		// other value, including null, gives "on".
		modelAndView.addObject("flag", DataTransferServiceUtil.isOpen ? "on" : "off");
		modelAndView.addObject("serverIp", DataTransferServiceUtil.ip);
		modelAndView.addObject("serverPort", DataTransferServiceUtil.port);
		modelAndView.addObject("dailyFlag", "immediatly".equals(DataTransferServiceUtil.frequence) ? "off" : "on");
		// Hour and minute fields are set only when the stored time splits into exactly two parts;
		// otherwise they stay unset.
		if (DataTransferServiceUtil.startTime != null) {
			String[] startHourMinute = DataTransferServiceUtil.startTime.split(":");
			if (startHourMinute.length == 2) {
				modelAndView.addObject("startHour", startHourMinute[0]);
				modelAndView.addObject("startMinute", startHourMinute[1]);
			}
		}
		if (DataTransferServiceUtil.endTime != null) {
			String[] endHourMinute = DataTransferServiceUtil.endTime.split(":");
			if (endHourMinute.length == 2) {
				modelAndView.addObject("endHour", endHourMinute[0]);
				modelAndView.addObject("endMinute", endHourMinute[1]);
			}
		}
		modelAndView.addObject("dateBefore", DataTransferServiceUtil.dateBefore);
	}

	// 发送请求给数据迁移服务
	private int notifyDataTransfer(String reqUrl, DataTransferRequestBean dataTransferBean) throws IOException {
		// Returns the HTTP status when it is not 200, and otherwise the status field of the JSON
		// response. Callers therefore get either an HTTP code such as 404 or a service code such
		// as 601 in one int.
		HttpClientUtil httpClient = new HttpClientUtil(10000);
		try {
			httpClient.openPost(reqUrl);
			// 设置请求体数据
			httpClient.setRequestBodyJson(dataTransferBean);
			int status = httpClient.send();
			if (status != 200) {
				return status;
			} else {
				MicroServiceResponseBean resBean = httpClient.getResponseJsonAsObject(MicroServiceResponseBean.class);
				if (resBean.getStatus() == MicroServiceStatusCode.SUCCESS)
					return MicroServiceStatusCode.SUCCESS;
				else
					return resBean.getStatus();
			}
		} catch (IOException e) {
			throw e;
		} finally {
			// close runs on every exit, including normal returns and the rethrown IOException.
			httpClient.close();
		}
	}

	private int notifyUpgradeSlaveDB(String reqUrl, DataTransferRequestBean dataTransferBean) throws IOException {
		// Same flow and result rules as notifyDataTransfer, but the client is built with
		// HttpClientUtil(10000, 0).
		HttpClientUtil httpClient = new HttpClientUtil(10000, 0);
		try {
			httpClient.openPost(reqUrl);
			// 设置请求体数据
			httpClient.setRequestBodyJson(dataTransferBean);
			int status = httpClient.send();
			if (status != 200) {
				return status;
			} else {
				MicroServiceResponseBean resBean = httpClient.getResponseJsonAsObject(MicroServiceResponseBean.class);
				if (resBean.getStatus() == MicroServiceStatusCode.SUCCESS)
					return MicroServiceStatusCode.SUCCESS;
				else
					return resBean.getStatus();
			}
		} catch (IOException e) {
			throw e;
		} finally {
			httpClient.close();
		}
	}

	// 转换用户设定的迁移时间为对应的cron表达式
	private String convertTimeToCronStr(String time) {
		// Expects "hour:minute". A string without a colon throws ArrayIndexOutOfBoundsException at
		// timeArray[1].
		String timeArray[] = time.split(":");
		return "0 " + timeArray[1] + " " + timeArray[0] + " * * ?";
	}
	
	private String getLastDate() {
		// Two years back from the current moment, formatted as yyyy-MM-dd.
		return Datetimes.format(Datetimes.addYear(new Date(), -2), "yyyy-MM-dd");
	}
}
