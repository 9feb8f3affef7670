/*
 * Routes workflow reminder (hasten) operations to an application-specific extension manager, which
 * is looked up by app name through WorkFlowAppExtendInvokeManager.getAppManager. A static
 * synchronized map, shared by every instance, holds '@'-separated member id strings keyed by
 * activity id. addMemberIdToCache stores an entry and getMemberListFromFromCache consumes it once,
 * turning each id into a User through the app manager, so a read only finds data after a store for
 * the same activity id. The other methods hand the hasten, summary vouch, overtime and node-timing
 * queries to the app manager and return fixed defaults when no manager exists for the app name.
 */
package com.rentedex.ctp.workflow.designer.manager.impl;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.workflow.designer.manager.WorkFlowHastenManager;
import com.rentedex.ctp.workflow.manager.ProcessOrgManager;
import com.rentedex.ctp.workflow.manager.WorkFlowAppExtendInvokeManager;
import com.rentedex.ctp.workflow.vo.User;
import com.rentedex.ctp.workflow.wapi.WorkFlowAppExtendManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class WorkFlowHastenManagerImpl implements WorkFlowHastenManager {
    /**
     * 日志类
     */
    private static final Log logger = CtpLogFactory
            .getLog(WorkFlowHastenManagerImpl.class);

    /**
     * 保存MemberIds的缓存类
     */
    private static Map<String, String> hastenMembersIdMap = Collections.synchronizedMap(new HashMap<String, String>());

    private ProcessOrgManager    processOrgManager;


    /**
     * 放入MemberIds到缓存中
     *
     * @see com.rentedex.ctp.workflow.designer.manager.WorkFlowHastenManager#addMemberIdToCache(java.lang.String,
     *      java.lang.String)
     */
    @Override
    public boolean addMemberIdToCache(String activityId, String memberIds) {
        // A later call for the same activity id replaces the earlier string instead of appending
        // to it, so only the latest member list is kept.
        hastenMembersIdMap.put(activityId, memberIds);
        return true;
    }

    /**
     * 从缓存中获取MemberId
     *
     * @see com.rentedex.ctp.workflow.designer.manager.WorkFlowHastenManager#getMemberListFromFromCache(java.lang.String,
     *      java.lang.String, java.lang.String)
     */
    @Override
    public List<User> getMemberListFromFromCache(String activityId,
                                                 String processId, String appName) {
        // Using remove instead of get makes each entry single-use: a second call for the same
        // activity id finds nothing and returns null.
        String memberIds = hastenMembersIdMap.remove(activityId);
        // Stays null when nothing is cached, so callers get null for a missing entry and an empty
        // list when an entry exists but no id resolved to a user.
        List<User> userList = null;
        if (memberIds != null) {
            // For example, "12@34" gives two lookups, "12" and "34", and "12@" gives only "12"
            // because split drops trailing empty strings.
            String[] memberIdArray = memberIds.split("@");
            if (memberIdArray != null && memberIdArray.length > 0) {
                userList = new ArrayList<User>();
                for (String memberId : memberIdArray) {
                    User user = null;
                    try {
                        // The manager is fetched once per id inside the try, so a failure for one
                        // id is logged and skipped while the remaining ids are still resolved.
                        WorkFlowAppExtendManager hastenManager = WorkFlowAppExtendInvokeManager.getAppManager(appName);
                        if (hastenManager != null) {
                            user = hastenManager.getUser(memberId, processId, appName);
                        }
                    } catch (Exception e) {
                        logger.error("\u9351\u8679\u5e47\u5bee\u509a\u7236", e);
                    }
                    // Ids the manager cannot resolve, and every id when no manager exists for
                    // appName, are left out of the list without a log entry.
                    if (user != null) {
                        userList.add(user);
                    }
                }
            }
        }
        // 缓存中的数据，读取后，就将其清除掉，防止过度占用内存
        return userList;
    }

    /**
     * 调用应用管理器的催办接口
     *
     * @see com.rentedex.ctp.workflow.designer.manager.WorkFlowHastenManager#hasten(java.lang.String,
     *      java.lang.String, java.lang.String, java.util.List, java.lang.String, java.lang.String, boolean)
     * @param processId
     *            流程ID
     * @param appName
     *            应用Name
     * @param personIds
     *            受送人ID数组（催办）
     * @param superviseId
     *            督促记录ID
     * @param content
     *            催办内容
     * @return DataContainer 包含success和message
     */
    @Override
    public DataContainer hasten(String processId, String activityId, String appName,
                                List<Long> personIds, String superviseId, String content, boolean sendPhoneMessage) {
        DataContainer container = new DataContainer();
        boolean success = true;
        String message = "";
        if (hastenMembersIdMap != null) {
            WorkFlowAppExtendManager hastenManager = WorkFlowAppExtendInvokeManager.getAppManager(appName);
            if (hastenManager != null) {
            	// sendPhoneMessage picks one of two manager overloads: the phone variant returns
            	// the message text directly, while the other returns a boolean that is mapped to a
            	// localized label.
            	if(sendPhoneMessage){
            		message = hastenManager.hasten(processId, activityId, personIds, superviseId, content, sendPhoneMessage);
            	}else{
            		boolean ret = hastenManager.hasten(processId, activityId, personIds, superviseId, content);

                    // The success label is the default and is replaced only when the manager
                    // reports false.
                    message = ResourceUtil.getString("supervise.hasten.success.label");
                    if (!ret) {
                        message = ResourceUtil.getString("supervise.hasten.fail.label");
                    }
            	}


            }
            else {
                // Nothing is sent without a manager; the request details are logged, and the
                // container still carries success=true, so callers must read the message to notice
                // this case.
                logger.info("催办失败！appName=" + appName + "没有可用的催办管理器！");
                logger.info("流程Id：processId=" + processId);
                logger.info("催办记录Id：superviseId=" + superviseId);
                logger.info("催办正文：content=" + content);
                message = "hasten error! appName=" + appName + ",No reminders manager available!";
                success = true;
            }
        }
        else {
            logger.info("没有可用的应用催办管理器（Manager）！");
            message = "No application reminders manager available processor(Manager)!";
            success = true;
        }
        // Both keys, success and message, are set whichever branch ran.
        container.add("success", success);
        container.add("message", message);
        return container;
    }

    /**
     * 获取流程的SummaryVouch值返回前台
     *
     * @param appName
     *            应用Name
     * @param processId
     *            流程ID
     * @return int 应用管理器返回的值，无可用管理器时为0
     */
    @Override
    public int getSummaryVouch(String appName, String processId) {
        // A missing manager gives 0, which callers cannot tell apart from a manager that returns
        // 0.
        if (hastenMembersIdMap != null) {
            WorkFlowAppExtendManager hastenManager = WorkFlowAppExtendInvokeManager.getAppManager(appName);
            if (hastenManager != null) {
                return hastenManager.getSummaryVouch(processId);
            }
            else {
                logger.info("WorkFlow异常：getSummaryVouch失败！appName=" + appName + "没有可用的催办管理器！");
                logger.info("流程Id：processId=" + processId);
            }
        }
        else {
            logger.info("没有可用的应用催办管理器（Manager）！");
        }
        return 0;
    }
    /**
     * Asks the app manager whether the given activity of the process is overdue, and returns false
     * when no manager is found for appName.
     */
    @Override
    public boolean isOverTime(String appName, String processId,String activityId)
    {
        if (hastenMembersIdMap != null) {
            WorkFlowAppExtendManager hastenManager = WorkFlowAppExtendInvokeManager.getAppManager(appName);
            if (hastenManager != null) {
                return hastenManager.isOverTime(processId,activityId);
            }
            else {
                logger.info("WorkFlow异常：getSummaryVouch失败！appName=" + appName + "没有可用的催办管理器！");
                logger.info("流程Id：processId=" + processId);
            }
        }
        else {
            logger.info("没有可用的应用催办管理器（Manager）！");
        }
        return false;
    }
    public ProcessOrgManager getProcessOrgManager() {
        return processOrgManager;
    }

    public void setProcessOrgManager(ProcessOrgManager processOrgManager) {
        this.processOrgManager = processOrgManager;
    }

    @Override
    public String[] getNodeReceiveAndDealedTime(String appName, String processId,
                                                String activityId) {
        // Default used when there is no manager or the manager returns null: two empty strings
        // followed by "false". A non-null manager array is returned as it is, without checking its
        // length against this three-slot default.
        String[] result = { "", "", "false" };
        if (hastenMembersIdMap != null) {
            WorkFlowAppExtendManager hastenManager = WorkFlowAppExtendInvokeManager.getAppManager(appName);
            if (hastenManager != null) {
                String[] result1 = hastenManager.getNodeReceiveAndDealedTime(processId, activityId);
                if (null != result1) {
                    return result1;
                }
            }
            else {
                logger.info("WorkFlow异常：getNodeReceiveAndDealedTime失败！appName=" + appName + "没有可用的催办管理器！");
                logger.info("流程Id：processId=" + processId);
            }
        }
        else {
            logger.info("没有可用的应用催办管理器（Manager）！");
        }
        return result;
    }

    /**
     * History-aware variant that passes isHistoryFlag through to the manager.
     */
    @Override
    public String[] getNodeReceiveAndDealedTime(String appName, String processId, String activityId, boolean isHistoryFlag) {
        // This default has four slots, adding a trailing empty string after the "false" flag.
        String[] result = {"", "", "false",""};
        if (hastenMembersIdMap != null) {
            WorkFlowAppExtendManager hastenManager = WorkFlowAppExtendInvokeManager.getAppManager(appName);
            if (hastenManager != null) {
                String[] result1 = hastenManager.getNodeReceiveAndDealedTime(processId, activityId, isHistoryFlag);
                if (null != result1) {
                    return result1;
                }
            } else {
                logger.info("WorkFlow异常：getNodeReceiveAndDealedTime失败！appName=" + appName + "没有可用的催办管理器！");
                logger.info("流程Id：processId=" + processId);
            }
        } else {
            logger.info("没有可用的应用催办管理器（Manager）！");
        }
        return result;
    }
}
