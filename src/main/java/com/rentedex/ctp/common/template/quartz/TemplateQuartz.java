/*
 * Publishes a template either at once or at a scheduled time. A caller passes the template to
 * createTemplatePublishJob. If its publish time lies in the future, the template gets state 1 and
 * a one-off job is registered under the bean name templateQuartz, carrying the template id in its
 * data map; otherwise the state becomes 0 at once. When the job runs, execute reads the id back,
 * loads the template and sets state 0. For the three govdoc module types it also sets the released
 * substate and saves the whole template; for any other type it goes through updateTempleteState. A
 * template with a form app id changes only while that form is enabled.
 */
package com.rentedex.ctp.common.template.quartz;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.quartz.MutiQuartzJobNameException;
import com.rentedex.ctp.common.quartz.NoSuchQuartzJobBeanException;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.common.quartz.QuartzJob;
import com.rentedex.ctp.common.template.enums.Approve;
import com.rentedex.ctp.common.template.manager.TemplateManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

public class TemplateQuartz implements QuartzJob{

	private static Log LOG = CtpLogFactory.getLog(TemplateQuartz.class);

	private TemplateManager templateManager;

	public TemplateManager getTemplateManager() {
		return templateManager;
	}

	public void setTemplateManager(TemplateManager template) {
		this.templateManager = template;
	}
	@Override
	@SuppressWarnings("unchecked")
	public void execute(Map<String, String> datamap) {
		// A missing or non-numeric id makes Long.valueOf throw NumberFormatException, which the
		// BusinessException catch below does not handle.
		String templateId = datamap.get("templateId");
		Long[] ids = new Long[1];
		ids[0] = Long.valueOf(templateId);
		try {
		CtpTemplate ctpTemplate = templateManager.getCtpTemplate(Long.valueOf(templateId));
			if(ctpTemplate.getFormAppId()!=null){
				boolean enabled = templateManager.checkFormIsEnabled(ctpTemplate.getFormAppId());
				// When the form is disabled nothing is updated, so the template keeps its current
				// state and no new job is scheduled here.
				if(enabled){
					//公文模板：发布并设置为已发布状态
					if (ModuleType.govdocSend.getKey() == ctpTemplate.getModuleType() || ModuleType.govdocRec.getKey() == ctpTemplate.getModuleType() 
                                 || ModuleType.govdocSign.getKey() == ctpTemplate.getModuleType()) {
						ctpTemplate.setState(0);
						ctpTemplate.setSubstate(Approve.ApproveType.haveReleased.key());
						templateManager.updateCtpTemplate(ctpTemplate);
					}else{
						templateManager.updateTempleteState(ids, 0);
					}
				}
			}else{
				//公文模板：发布并设置为已发布状态
				if (ModuleType.govdocSend.getKey() == ctpTemplate.getModuleType() 
						      || ModuleType.govdocRec.getKey() == ctpTemplate.getModuleType() || ModuleType.govdocSign.getKey() == ctpTemplate.getModuleType() ) {
					ctpTemplate.setState(0);
					ctpTemplate.setSubstate(Approve.ApproveType.haveReleased.key());
					templateManager.updateCtpTemplate(ctpTemplate);
				}else{
					templateManager.updateTempleteState(ids, 0);
				}
			}
		} catch (BusinessException e) {
			// A business failure is only logged at info level, and the job then ends normally
			// without a retry.
			LOG.info(e.getLocalizedMessage());
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static CtpTemplate createTemplatePublishJob(CtpTemplate c) throws MutiQuartzJobNameException, NoSuchQuartzJobBeanException{
    	// A null publish time, or one not after now, means publish immediately: state 0 and no
    	// job.
    	if(null != c.getPublishTime() && c.getPublishTime().after(new Date())){
    		c.setState(1);
    		Map<String, String> datamap = new HashMap(3);
    		datamap.put("templateId", String.valueOf(c.getId()));
    		String _jobName = "TemplatePublishTimeQuartzJob"+c.getId();
    		LOG.info("给模板发布创建定时任务开始："+c.getId()+"**"+c.getSubject()+",执行时间="+c.getPublishTime());
    		// Any job already registered under this name is deleted first, so a template has at
    		// most one pending publish job, and a changed publish time replaces the old schedule.
    		QuartzHolder.deleteQuartzJob(_jobName);
    		QuartzHolder.newQuartzJob(_jobName, c.getPublishTime(), "templateQuartz", datamap);
        	LOG.info("给模板发布创建定时任务结束");
    	}else{
    		c.setState(0);
    	}
    	return c;
	}
}
