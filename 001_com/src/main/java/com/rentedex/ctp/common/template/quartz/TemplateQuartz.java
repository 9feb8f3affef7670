/*
 * Schedules and runs the timed publishing of templates. For a template whose publish time is in
 * the future, createTemplatePublishJob marks it state 1 and registers a Quartz job. That job is
 * named from the template id, bound to the bean "templateQuartz", and carries the id in its data
 * map. Otherwise the template is marked state 0. When the job fires, execute reads the id back and
 * sets the template's state to 0 through TemplateManager, provided its form, if it has one, is
 * enabled.
 */
package com.rentedex.ctp.common.template.quartz;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.quartz.MutiQuartzJobNameException;
import com.rentedex.ctp.common.quartz.NoSuchQuartzJobBeanException;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.common.quartz.QuartzJob;
import com.rentedex.ctp.common.template.manager.TemplateManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

public class TemplateQuartz implements QuartzJob {
    private static Log LOG = CtpLogFactory.getLog(TemplateQuartz.class);
    private TemplateManager templateManager;
    
    public TemplateManager getTemplateManager()
    {
		return templateManager;
	}


	public void setTemplateManager(TemplateManager templateManager)
	{
		this.templateManager = templateManager;
	}



	@Override
    public void execute(Map<String,String> dataMap) {
    	
    	String templateId = dataMap.get("templateId");
    	// A missing or non-numeric templateId throws NumberFormatException here, which the catch
    	// below does not handle.
    	Long[] ids = new Long[]{Long.valueOf(templateId)};
    	try {
			CtpTemplate ctpTemplate = templateManager.getCtpTemplate(Long.valueOf(templateId));
			// A template tied to a form is updated only when checkFormIsEnabled reports that form
			// enabled; otherwise its state is left unchanged.
			if(ctpTemplate.getFormAppId() != null){
				boolean enabled = templateManager.checkFormIsEnabled(ctpTemplate.getFormAppId());
				if(enabled){
					templateManager.updateTempleteState(ids, 0);
				}
		    } else {
		    	templateManager.updateTempleteState(ids, 0);
		    }
		} catch (BusinessException e) {
			// Business failures are logged at info level and not rethrown, so the job ends
			// normally.
			LOG.info(e.getLocalizedMessage());
		}    	
    }
    
    
    /**
     * 
     * @param ctpTemplate 定时发布的模板
     * @return
     * @throws MutiQuartzJobNameException
     * @throws NoSuchQuartzJobBeanException
     */
    public static CtpTemplate createTemplatePublishJob(CtpTemplate ctpTemplate)throws MutiQuartzJobNameException, NoSuchQuartzJobBeanException{
  	    // A null publish time, or one not after the current moment, leads to state 0 and no job.
  	    if (null != ctpTemplate.getPublishTime() && ctpTemplate.getPublishTime().after(new Date())) {
  			ctpTemplate.setState(1);
  			Map<String, String> dataMap = new HashMap<String, String>(3);
  			dataMap.put("templateId", String.valueOf(ctpTemplate.getId()));
  			
  			// For a template with id 42, the job name is TemplatePublishTimeQuartzJob42. Deleting
  			// any job of that name first means scheduling the same template again replaces its
  			// earlier job.
  			String _jobName="TemplatePublishTimeQuartzJob" + ctpTemplate.getId();
  			LOG.info("给模板发布创建定时任务开始：" + ctpTemplate.getId() +"**"+ctpTemplate.getSubject()+",执行时间=" + ctpTemplate.getPublishTime());
  			QuartzHolder.deleteQuartzJob(_jobName);
  			QuartzHolder.newQuartzJob(_jobName, ctpTemplate.getPublishTime(), "templateQuartz", dataMap);
  			LOG.info("给模板发布创建定时任务结束");	
  		} else {
  			ctpTemplate.setState(0);
  		}
  		return ctpTemplate;
  	}
}
