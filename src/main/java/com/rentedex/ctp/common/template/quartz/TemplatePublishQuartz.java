/*
 * Carries out timed template publication for two kinds of record, told apart by the dataType entry
 * in the job data. The static createTemplatePublishJob overloads set the initial state and
 * register a one-shot job whose data names the record id and its type. execute then either
 * switches a template's state to 0 or, for a history version, marks it and its approval as
 * released, invalidates the template's other released histories and calls the collaboration
 * release handler. init must run before execute so that releaseHandlerMap holds the handlers, and
 * the managers are set through the setters.
 */
package com.rentedex.ctp.common.template.quartz;

import com.rentedex.apps.ai.api.AIApi;
import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateHistory;
import com.rentedex.ctp.common.po.template.TemplateApprovePO;
import com.rentedex.ctp.common.quartz.MutiQuartzJobNameException;
import com.rentedex.ctp.common.quartz.NoSuchQuartzJobBeanException;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.common.quartz.QuartzJob;
import com.rentedex.ctp.common.supervise.manager.SuperviseManager;
import com.rentedex.ctp.common.template.enums.Approve;
import com.rentedex.ctp.common.template.manager.TemplateApproveManager;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.common.template.manager.TemplateReleaseHandler;
import com.rentedex.ctp.form.api.FormApi4Cap3;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

public class TemplatePublishQuartz implements QuartzJob {
    private static Log                              LOG = CtpLogFactory.getLog(TemplateQuartz.class);
    private TemplateManager                         templateManager;
    private FormApi4Cap3 formApi4Cap3;
    /**
     * Keyed by module type; filled once by init and read by execute to find the collaboration
     * handler.
     */
    private final Map<ModuleType, TemplateReleaseHandler> releaseHandlerMap = new ConcurrentHashMap<ModuleType, TemplateReleaseHandler>();
    private SuperviseManager                        superviseManager;
    private AttachmentManager                       attachmentManager;
    private CAPFormManager                          capFormManager;
    private AIApi                                   aiApi;
    private TemplateApproveManager                  templateApproveManager;

    public void init() {
        Map<String, TemplateReleaseHandler> releaseHandlers = AppContext
                .getBeansOfType(TemplateReleaseHandler.class);
        // If two handler beans report the same module type, the one visited later replaces the
        // earlier one in the map.
        for (String key : releaseHandlers.keySet()) {
            TemplateReleaseHandler handler = releaseHandlers.get(key);
            releaseHandlerMap.put(handler.getModuleType(), handler);
        }
    }


    public void setTemplateApproveManager(TemplateApproveManager templateApproveManager) {
		this.templateApproveManager = templateApproveManager;
	}



	public void setCapFormManager(CAPFormManager capFormManager) {
        this.capFormManager = capFormManager;
    }

    public AttachmentManager getAttachmentManager() {
        return attachmentManager;
    }

    public void setAttachmentManager(AttachmentManager attachmentManager) {
        this.attachmentManager = attachmentManager;
    }

    public SuperviseManager getSuperviseManager() {
        return superviseManager;
    }

    public void setSuperviseManager(SuperviseManager superviseManager) {
        this.superviseManager = superviseManager;
    }

    public TemplateManager getTemplateManager() {
        return templateManager;
    }

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    public AIApi getAiApi() {
        return aiApi;
    }

    public void setAiApi(AIApi aiApi) {
        this.aiApi = aiApi;
    }

    @Override
    public void execute(Map<String, String> datamap) {
        String templateId = datamap.get("templateId");
        String dataType = datamap.get("dataType");
        Long[] ids = new Long[1];
        // templateId carries a template id when dataType is template and a history id when it is
        // history, as set by the two overloads below; a missing or non-numeric value throws
        // NumberFormatException, which the catch does not handle.
        ids[0] = Long.valueOf(templateId);
        try {
        	if ("template".equals(dataType)) {
        		  // 处理模板发布时间 , 不签收的模板 需要判断
                CtpTemplate ctpTemplate = templateManager.getCtpTemplate(Long.valueOf(templateId));
                // A form-bound template is released only when its form is enabled, otherwise it
                // stays as it is; the return skips the history branch, and any other dataType does
                // nothing at all.
                if(ctpTemplate.getFormAppId()!=null) {
                    boolean enabled = templateManager.checkFormIsEnabled(ctpTemplate.getFormAppId());
                    if(enabled) {
                        templateManager.updateTempleteState(ids, 0);
                    }
                } else {
                    templateManager.updateTempleteState(ids, 0);
                }
                return;
        	} else if ("history".equals(dataType)){
        		 LOG.info("模板发布时间定时任务开始执行templateId："+templateId + ",dataType："+dataType);
                 // 处理模板发布时间
                 CtpTemplateHistory history = templateManager.getCtpTemplateHistory(Long.valueOf(templateId));
                 if (history != null) {
                     // Here the state always follows the form: enabled gives 0 (live), otherwise 1
                     // (pending).
                     if (capFormManager.isEnabled(history.getFormAppId()))
                         history.setState(0);
                     else
                         history.setState(1);
                     CtpTemplate ctpTemplate =templateManager.getCtpTemplate(history.getTemplateId());
                     // The approval record is looked up by history id and marked haveReleased
                     // together with the history; the template's substate is only set in memory
                     // and reaches the release handler below, not a save in this method.
                     TemplateApprovePO approve = templateManager.getTemplateApproveByHistoryId(history.getId());
                     approve.setType(Approve.ApproveType.haveReleased.key());
                     templateManager.updateTempleteApprove(approve);
                     history.setSubstate(Approve.ApproveType.haveReleased.key());
                     ctpTemplate.setSubstate(Approve.ApproveType.haveReleased.key());
                     templateManager.updateTempleteHistory(history);
                   //设置之前的模板历史作废状态
                     if (String.valueOf(ModuleType.collaboration.getKey()).equals(String.valueOf(ctpTemplate.getModuleType()))) {
                         List<Long>  approveIds = new ArrayList<Long>();
                             HashMap<String, String> parmas = new HashMap<String, String>();
                             parmas.put("templateId", String.valueOf(history.getTemplateId()));
                             // The substate filter is the comma-joined keys of invalid and
                             // haveReleased, so only histories in one of those two substates come
                             // back.
                             parmas.put("substate", Approve.ApproveType.invalid.getKey()+","+Approve.ApproveType.haveReleased.getKey());
                             //排除掉当前最新的模板列表
                             parmas.put("notin_id", String.valueOf(history.getId()));
                             List<CtpTemplateHistory> historyList = templateManager.getCtpTemplateHistory(null, parmas);
                             for(CtpTemplateHistory historyOld :historyList){
                                 // Histories already invalid are not saved again, but every
                                 // returned id is collected so that all of them are passed with
                                 // the invalid type in the single call below.
                                 if(Approve.ApproveType.invalid.getKey()!=historyOld.getSubstate()){
                                     historyOld.setSubstate(Approve.ApproveType.invalid.getKey());
                                     templateManager.updateTempleteHistory(historyOld);
                                 }
                                 approveIds.add(historyOld.getId());
                             }
                         HashMap<String, Object> oldparmas =new HashMap<>();
                         oldparmas.put("type", Approve.ApproveType.invalid.getKey());
                         oldparmas.put("ids", approveIds);
                         templateApproveManager.updateTemplateByParam(oldparmas);
                            // The handler comes from the map filled by init; it receives the
                            // template carrying the haveReleased substate and the history already
                            // saved above.
                            TemplateReleaseHandler handler = releaseHandlerMap.get(ModuleType.collaboration);
                            handler.doWhenRelease(ctpTemplate, history);  
                    }
                 } else {
                	 LOG.info("没有找到历史版本数据 history templateId："+templateId + ",dataType："+dataType);
                 }
        	}
        } catch (BusinessException e) {
            LOG.info(e.getLocalizedMessage());
        }

    }

    public static CtpTemplate createTemplatePublishJob(CtpTemplate template)
            throws MutiQuartzJobNameException, NoSuchQuartzJobBeanException {
        // Only a future publish time schedules a job and marks the template pending (state 1); a
        // null or past time makes it live at once. The job data tags the id with dataType template
        // so execute takes the template branch.
        if (null != template.getPublishTime() && template.getPublishTime().after(new Date())) { // 处理定时发布时间
            template.setState(1);
            Map<String, String> datamap = new HashMap<String, String>(3);
            datamap.put("templateId", String.valueOf(template.getId()));
            datamap.put("dataType", "template");
            // This name format matches the history overload, so a template and a history with the
            // same numeric id share one job name, and the delete below removes whichever job holds
            // it.
            String _jobName = "TemplatePublishTimeQuartzJob" + template.getId();
            LOG.info("给模板发布创建定时任务开始：" + template.getId() + "**" + template.getSubject() + ",执行时间="
                     + template.getPublishTime()); 
            QuartzHolder.deleteQuartzJob(_jobName); // 先删除
                                                               // 之前的定时任务
            QuartzHolder.newQuartzJob(_jobName, template.getPublishTime(), "templateQuartz", datamap);
            LOG.info("给模板发布创建定时任务结束");
        } else {
            template.setState(0);
        }

        return template;
    } 

    public static CtpTemplateHistory createTemplatePublishJob(
            CtpTemplateHistory history) throws MutiQuartzJobNameException,
            NoSuchQuartzJobBeanException {
        // Unlike the template overload, any non-null publish time is scheduled, even one already
        // past, so the history is marked pending (state 1) and released later by the job.
        if (null != history.getPublishTime()) { // 处理定时发布时间
            history.setState(1);
            Map<String, String> datamap = new HashMap<String, String>(3);
            datamap.put("templateId", String.valueOf(history.getId()));
            datamap.put("dataType", "history");
            String _jobName = "TemplatePublishTimeQuartzJob" + history.getId();
            LOG.info("给模板发布创建定时任务开始：" + history.getId() + "**" + history.getSubject()
                    + ",执行时间=" + history.getPublishTime());
            QuartzHolder.deleteQuartzJob(_jobName); // 先删除
                                                    // 之前的定时任务
            // 发布时间已过则在两秒后执行
            Date runTime = new Date();
            // Example: publish time 10:00 and now 10:05 gives a run time of 10:05:02; a publish
            // time equal to now or later is used as it is.
            if (history.getPublishTime().getTime() < runTime.getTime())
                runTime = new Date(runTime.getTime() + 2000L);
            else
                runTime = history.getPublishTime();
            // This overload targets templatePublishQuartz with dataType history, while the
            // template overload targets templateQuartz.
            QuartzHolder.newQuartzJob(_jobName, runTime,
                    "templatePublishQuartz", datamap);
            LOG.info("给模板发布创建定时任务结束");
        } else {
            history.setState(0);
        }
        return history;
    }

}
