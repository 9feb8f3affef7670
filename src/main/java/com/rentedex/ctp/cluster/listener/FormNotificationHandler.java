/*
 * Applies form-cache synchronisation notifications from the cluster to this node's in-memory form
 * data and business managers. Each message is a two-element list: the first item is a
 * FormCacheType that selects the action, and the second carries its payload. The payload is a Long
 * id, comma-separated id text, underscore-joined ids or a map. While the cache manager is still
 * starting up, messages are queued on its pending list and nothing else happens. Otherwise the
 * switch dispatches to the cache manager, business manager, map manager or dashboard manager, all
 * injected through setters.
 */
package com.rentedex.ctp.cluster.listener;

import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormSerialNumberBean;
import com.rentedex.ctp.form.modules.bizDashboard.manager.BizDashboardManager;
import com.rentedex.ctp.form.modules.bizmap.manager.BizMapManager;
import com.rentedex.ctp.form.modules.business.BusinessManager;
import com.rentedex.ctp.form.po.FormCustomFunction;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.form.service.FormCache;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.HandleNotification;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class FormNotificationHandler {

    private FormCacheManager formCacheManager;
    
    private BusinessManager businessManager;
    
    private BizMapManager bizMapManager;
    
    private BizDashboardManager bizDashboardManager;

    private static final Log LOGGER = CtpLogFactory.getLog(FormNotificationHandler.class);

    @SuppressWarnings({"rawtypes", "unchecked"})
    @HandleNotification(type = NotificationType.FormAppReload)
    public void updateFormCache(Object obj) throws BusinessException {
        LOGGER.info("===========================收到通知=================================");
        LOGGER.info("接受表单缓存同步通知:type-" + ((FormCache.FormCacheType) ((List) obj).get(0)).name() + "  obj:" + JSONUtil.toJSONString(((List) obj).get(1)));
        LOGGER.info("===========================开始执行=================================");
        // initTag is read directly from the cache manager; during startup the raw message is
        // appended to initUndoMessages unprocessed.
        if (formCacheManager.initTag) {
            LOGGER.info("当前环境正在启动CAP3表单过程中，消息先放入临时列表，启动之后再做处理");
            formCacheManager.initUndoMessages.add(obj);
            return;
        }

        if (obj instanceof List) {
            FormCache.FormCacheType type = (FormCache.FormCacheType) ((List) obj).get(0);
            Object o = ((List) obj).get(1);
            switch (type) {
                // Form_init and Form_remove expect a Long form id as payload; initForm also
                // receives false.
                case Form_init:
                    formCacheManager.initForm((Long) o,false);
                    break;
                case Form_remove:
                    formCacheManager.removeFormBean((Long) o);
                    break;
                case SerialNum_add:
                    // The payload is the bean itself, cached under its own id.
                    FormSerialNumberBean fsnb = (FormSerialNumberBean) o;
                    formCacheManager.addFormSerialNumberBean(fsnb.getId(), fsnb);
                    break;
                case SerialNum_remove:
                    formCacheManager.removeFormSerialNumberBean((Long) o);
                    break;
                case Change_owner:
                    // The payload is text formId_newOwnerId. For example, "100_200" sets owner 200
                    // on both the cached owner record and cached form 100. Text without an
                    // underscore is ignored.
                    if (!StringUtil.checkNull((String) o)) {
                        String[] param = ((String) o).split("_");
                        if (param.length > 1) {
                            Long formId = Long.parseLong(param[0]);
                            Long newOwnerId = Long.parseLong(param[1]);
                            FormOwner formOwner = formCacheManager.getFormOwner(formId);
                            FormBean form = formCacheManager.getForm(formId);
                            formOwner.setOwnerId(newOwnerId);
                            form.setOwnerId(newOwnerId);
                        }
                    }
                    break;
                case CustomFunction_Reload:
                    // The payload is formId_functionId_auditState. For example, "100_7_2" sets
                    // audit state 2 on function 7 of form 100. The effective list is updated
                    // first, then the draft list; the draft list is visited only when the
                    // effective list is non-empty.
                    if (!StringUtil.checkNull((String) o)) {
                        String[] param = ((String) o).split("_");
                        if (param.length > 1) {
                            Long formId = Long.parseLong(param[0]);
                            Long customFunId = Long.parseLong(param[1]);
                            int auditState = Integer.parseInt(param[2]);
                            FormBean form = formCacheManager.getForm(formId);
                            //更新当前生效的
                            List<FormCustomFunction> list = form.getCustomFunctionList();
                            if (Strings.isNotEmpty(list)) {
                                for (FormCustomFunction function : list) {
                                    if (customFunId.equals(function.getId())) {
                                        function.setAuditState(auditState);
                                    }
                                }
                                list = formCacheManager.getFormCustomFunction(form.getId());
                                if (Strings.isNotEmpty(list)) {
                                    //更新草稿版的
                                    for (FormCustomFunction function : list) {
                                        if (customFunId.equals(function.getId())) {
                                            function.setAuditState(auditState);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;

                case Change_showSubLineSize:
                    // The map holds an Integer size and comma-separated formIds. For example, size
                    // 5 with formIds "1,2" sets a subline display size of 5 on forms 1 and 2; ids
                    // for which getForm returns null are skipped.
                    Map<String, Object> tempMap = (Map<String, Object>) o;
                    int size = (Integer) tempMap.get("size");
                    String[] formIds = String.valueOf(tempMap.get("formIds")).split(",");
                    for (String formId : formIds) {
                        FormBean fb = formCacheManager.getForm(Long.valueOf(formId));
                        if (null != fb) {
                            fb.setOnceShowSubLineSize(size);
                        }
                    }
                    break;
                case FromBizConfig_Reload:
                    // Only the call matters here; its return value is not used, as in the map and
                    // dashboard reload cases.
                    businessManager.findBizConfigById((Long) o);
                    break;
                case FromBizConfig_remove:
                    // The payload is comma-separated config ids. For example, "1,3" deletes
                    // configs 1 and 3 in one call; pieces that checkNull flags are skipped before
                    // parsing.
                    String configIdstr = (String) o;
                    List<String> configIds = Arrays.asList(configIdstr.split(","));
                    List<Long> configLids = new ArrayList<Long>();
                    for (String s : configIds) {
                        if (!StringUtil.checkNull(s)) {
                            configLids.add(Long.parseLong(s));
                        }
                    }
                    businessManager.deleteBizConfig(configLids);
                    break;

                case BizMap_reload:
                     bizMapManager.getBizMap(Long.valueOf(o.toString()));
                break;

                case BizMap_remove:
                    // Uses the same parsing as config removal, with all parsed ids passed to
                    // bizMapManager in one call.
                    String mapIdStr = (String) o;
                    List<String> mapIds = Arrays.asList(mapIdStr.split(","));
                    List<Long> list = new ArrayList<Long>();
                    for (String s : mapIds) {
                        if (!StringUtil.checkNull(s)) {
                        	list.add(Long.parseLong(s));
                        }
                    }
                    bizMapManager.deleteBizMap(list);
                break;
                case BizDashboard_reload:
                	bizDashboardManager.getBizDashboard(Long.valueOf(o.toString()));
                break;

                case BizDashboard_remove:
                    String dashboards = (String) o;
                    List<String> dashboardIds = Arrays.asList(dashboards.split(","));
                    List<Long> dashboardList = new ArrayList<Long>();
                    for (String s : dashboardIds) {
                        // Here pieces are filtered with Strings.isNotBlank rather than checkNull
                        // before parsing.
                        if (Strings.isNotBlank(s)) {
                        	dashboardList.add(Long.parseLong(s));
                        }
                    }
                    bizDashboardManager.deleteBizDashboard(dashboardList);
                break;

                case BizDashboard4S3_remove:
                     // Ids are passed to the cache manager as text, one call each, with no parsing
                     // or blank filtering.
                     String boradIds = (String) o;
                	 List<String> ids = Arrays.asList(boradIds.split(","));
                	 for(String id : ids){
                		 formCacheManager.removeBizDashBoradCache(id);
                	 }
                break;

                case BizDashboard4S3_add:{
                	// Each map key is passed as the second argument and its value, parsed as a
                	// long, as the first. For example, an entry "k" to 42 calls
                	// getBizDashBoardHtmlStr(42, "k").
                	Map<String, Object> map = (Map<String, Object>) o;
                	for(String key : map.keySet()){
                		bizDashboardManager.getBizDashBoardHtmlStr(Long.parseLong(String.valueOf(map.get(key))),key);
                	}
                } break;

                // Unknown types are ignored but still reach the closing log line.
                default:
                    break;
            }
        }
        // Logged for each message that reached the dispatch, but not for those queued during
        // startup.
        LOGGER.info("===========================执行结束=================================");
    }

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    public void setBusinessManager(BusinessManager businessManager) {
		this.businessManager = businessManager;
	}

	public void setBizMapManager(BizMapManager bizMapManager) {
		this.bizMapManager = bizMapManager;
	}

	public void setBizDashboardManager(BizDashboardManager bizDashboardManager) {
		this.bizDashboardManager = bizDashboardManager;
	}
}
