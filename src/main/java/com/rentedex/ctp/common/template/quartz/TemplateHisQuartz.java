/*
 * Schedules and runs the timed publication of a template history version. The static
 * createTemplatePublishJob marks a history whose publish time lies in the future as pending (state
 * 1) and registers a one-shot job whose data carries the history id under templateIdHis. execute
 * later reads that key, loads and saves the history, and switches the parent template's state to 0
 * when the history may go live. templateManager must be injected before execute runs.
 */
package com.rentedex.ctp.common.template.quartz;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateHistory;
import com.rentedex.ctp.common.quartz.MutiQuartzJobNameException;
import com.rentedex.ctp.common.quartz.NoSuchQuartzJobBeanException;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.common.quartz.QuartzJob;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.util.BeanUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

public class TemplateHisQuartz implements QuartzJob {
    private static Log        LOG = CtpLogFactory.getLog(TemplateHisQuartz.class);
    private TemplateManager   templateManager;

    public static CtpTemplateHistory createTemplatePublishJob(CtpTemplateHistory history)
            throws MutiQuartzJobNameException, NoSuchQuartzJobBeanException {
        // Only a publish time strictly after now is scheduled; a null, past or current time falls
        // to the else branch and the history is marked live (state 0) at once.
        if (null != history.getPublishTime() && history.getPublishTime().after(new Date())) { // 处理定时发布时间
            history.setState(1);
            Map<String, String> datamap = new HashMap<String, String>(3);
            datamap.put("templateIdHis", String.valueOf(history.getId()));
            // The name is built from the history id, e.g. id 42 gives
            // TemplatePublishTimeQuartzJob42; deleting that name first makes a reschedule of the
            // same id replace the earlier job rather than add a second one.
            String _jobName = "TemplatePublishTimeQuartzJob" + history.getId();
            LOG.info("给模板发布创建定时任务开始：" + history.getId() + "**" + history.getSubject() + ",执行时间="
                     + history.getPublishTime());
            QuartzHolder.deleteQuartzJob(_jobName); // 先删除
                                                               // 之前的定时任务
            QuartzHolder.newQuartzJob(_jobName, history.getPublishTime(), "templateQuartz", datamap);
            LOG.info("给模板发布创建定时任务结束");
        } else {
            history.setState(0);
        }
        return history;
    }

    public TemplateManager getTemplateManager() {
        return templateManager;
    }

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    @Override
    public void execute(Map<String, String> datamap) {
        String templateId = datamap.get("templateIdHis");
        Long[] ids = new Long[1];
        // A missing or non-numeric templateIdHis throws NumberFormatException here, which the
        // BusinessException catch below does not handle.
        ids[0] = Long.valueOf(templateId);
        try {
            CtpTemplateHistory ctpTemplateHistory = templateManager
                    .getCtpTemplateHistory(Long.valueOf(templateId));
            ctpTemplateHistory.setSubstate(4);
            boolean publish = false;
            // A history bound to a form goes live only if that form is enabled; otherwise its
            // state is left as it was, but substate 4 and the save below still apply.
            if(ctpTemplateHistory.getFormAppId()!=null) {
                boolean enabled = templateManager.checkFormIsEnabled(ctpTemplateHistory.getFormAppId());
                if(enabled) {
                    ctpTemplateHistory.setState(0);
                    publish = true;
                }
            } else {
                ctpTemplateHistory.setState(0);
                publish = true;
            }
            CtpTemplate ctpTemplate = new CtpTemplate();
            BeanUtils.convert(ctpTemplate, ctpTemplateHistory);
            ctpTemplate.setId(ctpTemplateHistory.getTemplateId());
            
            templateManager.updateTempleteHistory(ctpTemplateHistory);
            // ids holds the template id of this history version.
            if (publish) {
                // Before this line ids[0] held the history id from the job data; it is replaced by
                // the parent template id so the state update reaches the template row.
                ids[0] = ctpTemplateHistory.getTemplateId();
                templateManager.updateTempleteState(ids, 0);
            }
        } catch (BusinessException e) {
            LOG.info(e.getLocalizedMessage());
        }

    }

}
