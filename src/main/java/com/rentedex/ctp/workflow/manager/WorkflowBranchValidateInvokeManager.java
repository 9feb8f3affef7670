/*
 * Builds, once, a static lookup from an application name to the WorkflowBranchValidateManager bean
 * that reports that name, then resolves caller-supplied app names against it. init() scans
 * AppContext for every bean of that type and keys each one by getAppName().name(). getAppManager()
 * first folds several alias names into the key used at registration, then reads the map. Until
 * init() has run and found at least one bean, every lookup returns null.
 */
package com.rentedex.ctp.workflow.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.workflow.wapi.WorkflowBranchValidateManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class WorkflowBranchValidateInvokeManager {


	public final static Logger logger = Logger.getLogger(WorkflowBranchValidateInvokeManager.class);


	private static boolean isInit = false;
	private static Map<String, WorkflowBranchValidateManager> managerMap = null;
	public static void init() {
		if (isInit) {
			return;
		}

		logger.info("WorkFlow初始化：WorkFlowAppExtendInvokeManager初始化开始。");
		// The flag is set before the scan, so a later call returns at once even if this scan found
		// no beans and managerMap stayed null.
		isInit = true;
		Map<String, WorkflowBranchValidateManager> initsMap = AppContext.getBeansOfType(WorkflowBranchValidateManager.class);

		if (initsMap != null && initsMap.size() > 0) {
			managerMap = new HashMap<String, WorkflowBranchValidateManager>();
			for(Map.Entry<String, WorkflowBranchValidateManager> entry : initsMap.entrySet()) {
				if(entry == null) {
                    continue;
                }
				String name= entry.getKey();
				WorkflowBranchValidateManager validateManager = entry.getValue();
				if(validateManager != null && validateManager.getAppName() != null) {
					// Beans that report the same app name overwrite each other, so the last one in
					// map iteration order wins.
					managerMap.put(validateManager.getAppName().name(), validateManager);
				} else {
					logger.info("id或name=" + name + "的WorkFlowAppExtendInvokeManager初始化失败，getAppName的返回值=null");
				}
			}
			logger.info("WorkFlow初始化：WorkFlowHastenManagerImpl初始化结束。");
		}
	}

	public static WorkflowBranchValidateManager getAppManager(String appName) {
		// Aliases are rewritten to the registered key: "form" becomes "collaboration", the three
		// edoc categories plus "sendEdoc", "recEdoc" and "signReport" become "edoc", and
		// "sendInfo" becomes "info".
		if("form".equals(appName)){
			appName="collaboration";
		}
		if(ApplicationCategoryEnum.edocRec.name().equals(appName)
				|| ApplicationCategoryEnum.edocSend.name().equals(appName)
				|| ApplicationCategoryEnum.edocSign.name().equals(appName)
				|| "sendEdoc".equals(appName)
				|| "recEdoc".equals(appName)
				|| "signReport".equals(appName)){
			appName="edoc";
		}
		if("sendInfo".equals(appName)){
			appName="info";
		}

		WorkflowBranchValidateManager validateManager = null;
		// managerMap is null when init() has not run or found no beans, so this guard yields null
		// instead of throwing.
		if(managerMap != null) {
			validateManager = managerMap.get(appName);
		}
		return validateManager;
	}
}
