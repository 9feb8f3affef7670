/*
 * Keeps per-process copies of a form's bound-event configuration in step with the life of a
 * collaboration. When a process starts and its body is a form, it reads each authorization view of
 * the cached form that has bound events and stores one FormOperationEventBind record for each such
 * view. That record holds an EventBindList XML built from the view's bindings. When a form process
 * finishes or is cancelled, every record stored under that summary id is deleted. All three
 * handlers share the injected DAO.
 */
package com.rentedex.ctp.form.modules.event;

import com.rentedex.apps.collaboration.event.CollaborationCancelEvent;
import com.rentedex.apps.collaboration.event.CollaborationFinishEvent;
import com.rentedex.apps.collaboration.event.CollaborationStartEvent;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.Operation_BindEvent;
import com.rentedex.ctp.form.dee.bean.InfoPath_DeeTask;
import com.rentedex.ctp.form.modules.engin.authorization.FormOperationEventBindDao;
import com.rentedex.ctp.form.po.FormOperationEventBind;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.util.annotation.ListenEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;

public class CollaborationTriggerEventBindingListener {
	
	private static Log log = CtpLogFactory.getLog(CollaborationTriggerEventBindingListener.class);

	/**
	 * Set by the setter below before any event arrives; the start, finish and cancel handlers all
	 * write through it.
	 */
	private FormOperationEventBindDao formOperationEventBindDao;
	public void setFormOperationEventBindDao(
			FormOperationEventBindDao formOperationEventBindDao) {
		this.formOperationEventBindDao = formOperationEventBindDao;
	}

	/**
     * 触发事件
     * @param evt 触发事件数据对象
     * @return
     */
	@ListenEvent(event = CollaborationStartEvent.class,async=false)
	public boolean onProcessStartEvent(CollaborationStartEvent evt) {
		// If the dee plugin is absent, the handler returns at once and nothing is copied.
		if (!AppContext.hasPlugin("dee")) {
	        return true;
	    }
		
		// Any exception is only logged, so a copy failure never stops the start event, and the
		// handler returns true on every path.
		try {
			log.info("流程发起Dee触发事件产生:summaryId:"+evt.getSummaryId());
			CtpAffair ctpAffair = evt.getAffair();
			// The body type is a string, so the FORM key is converted with String.valueOf before
			// the comparison.
			if(null!=ctpAffair && String.valueOf(MainbodyType.FORM.getKey()).equals(ctpAffair.getBodyType())){
				this.copyEventBindInfo(ctpAffair);
			}else{
				log.info("流程发起Dee触发事件产生:affair is null:"+(ctpAffair==null));
				if(ctpAffair != null){
					log.info("流程发起Dee触发事件产生:BodyType:"+ctpAffair.getBodyType());
				}
			}
		} catch(RuntimeException re) {
			log.error(re.getMessage(), re);
		} catch(Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		
		return true;
	}
	
	/**
     * 触发事件
     *
     * @param evt 触发事件数据对象
     */
	@ListenEvent(event = CollaborationFinishEvent.class, async=true)
	public void onCollaborationFinishTrigger(CollaborationFinishEvent evt) throws Exception {
		
		// A null event is ignored; for a non-form body type, nothing is deleted.
		if (evt == null) return;
		String bodyType = evt.getBodyType();
		if (String.valueOf(MainbodyType.FORM.getKey()).equals(bodyType)) {
			formOperationEventBindDao.deleteBySummaryId(evt.getSummaryId());
		}
	}
	
	/**
     * 触发事件
     *
     * @param evt 触发事件数据对象
     */
	@ListenEvent(event = CollaborationCancelEvent.class)
	public void onCollaborationCancelTrigger(CollaborationCancelEvent evt) throws Exception {
		String bodyType = evt.getBodyType();
		Long sumamryId = evt.getSummaryId();
		// Deletion needs both a non-null summary id and a form body type.
		if(sumamryId != null && String.valueOf(MainbodyType.FORM.getKey()).equals(bodyType)){
			formOperationEventBindDao.deleteBySummaryId(sumamryId);
		}
	}
	
	
	private void copyEventBindInfo(CtpAffair ctpAffair) throws BusinessException{
		log.info("流程发起Dee触发事件产生:FormAppid:"+ctpAffair.getFormAppId());
		// The form cache is fetched from AppContext at each call, not injected like the DAO.
		FormCacheManager formCacheManager = (FormCacheManager)AppContext.getBean("formCacheManager");
		FormBean formBean=formCacheManager.getForm(ctpAffair.getFormAppId());
		
		// If the cache holds no form for the app id, nothing is stored.
		if(null==formBean){
			log.info("流程发起Dee触发事件产生:当前流程表单是cap4的，不做处理");
			return;
		}
		log.info("流程发起Dee触发事件产生:FormName:"+formBean.getFormName());
		List<FormAuthViewBean> formAuthViewBeanList=formBean.getAllFormAuthViewBeans();
		List<FormOperationEventBind> operationEventBindList=null;
		log.info("流程发起Dee触发事件产生,formAuthViewBeanList size:"+(formAuthViewBeanList!=null?formAuthViewBeanList.size():0));
		for(FormAuthViewBean formAuthViewBean:formAuthViewBeanList){
			List<Operation_BindEvent>  bindEventList=formAuthViewBean.getOperationBindEvent();
			log.info("流程发起Dee触发事件产生,bindEventList size:"+(bindEventList!=null?bindEventList.size():0));
			if(!CollectionUtils.isEmpty(bindEventList)){
				// The list is created only when the first view with bindings appears, so if no
				// view has bindings the list stays null and saveAll is skipped.
				if(operationEventBindList==null){
					operationEventBindList=new ArrayList<FormOperationEventBind>();
				}
				
				// Only views with a non-empty binding list get a record. For example, a form with
				// three views, two of them with bindings, yields two records for one summary id.
				FormOperationEventBind po=new FormOperationEventBind();
				po.setIdIfNew();
				po.setFormAppmainId(ctpAffair.getFormAppId());
				po.setFormId(formAuthViewBean.getFormViewId());
				po.setCreateDate(new Date());
				po.setOperationId(formAuthViewBean.getId());
				po.setRecordId(ctpAffair.getFormRecordid());
				// The affair's object id is stored as the summary id, which the finish and cancel
				// handlers later delete by.
				po.setSummaryId(ctpAffair.getObjectId());
				
				//确定绑定事件
				StringBuilder eventBindXml=new StringBuilder();
				eventBindXml.append("<EventBindList>\r\n");
				for(Operation_BindEvent event:bindEventList){
					eventBindXml.append(event.createBindEventXml());
					
					// For each binding of task type "dee", the view's DEE tasks are scanned. Every
					// task whose id equals the binding's task id is appended after that binding's
					// XML, on its own line with a four-space indent.
					if("dee".equals(event.getTaskType())){
						//获取当前表单视图的DEE任务信息
						List<InfoPath_DeeTask> deeTaskList=formAuthViewBean.getDEEBindEvent();
						for(InfoPath_DeeTask infoPathDeeTask:deeTaskList){
							if(!infoPathDeeTask.getId().equals(
									event.getTaskId())){
								continue;
							}
							eventBindXml.append("    "+infoPathDeeTask.getXmlString(4)+"\r\n");
						}
					}
				}
				// The closing tag is appended even when no DEE task matched, so the stored XML is
				// always a complete EventBindList element.
				eventBindXml.append("</EventBindList>\r\n");
				po.setEventBind(eventBindXml.toString());
				log.info(formBean.getFormName()+",操作id："+formAuthViewBean.getId()+", DEE 触发:"+eventBindXml.toString());
				operationEventBindList.add(po);
			}
		}
		
		if(operationEventBindList!=null){
			log.info("流程发起Dee触发事件产生:operationEventBind size:"+operationEventBindList.size());
			// All records from one start event are saved in a single saveAll call.
			formOperationEventBindDao.saveAll(operationEventBindList);
			log.info("事件绑定提交成功");
		}
	}
}
