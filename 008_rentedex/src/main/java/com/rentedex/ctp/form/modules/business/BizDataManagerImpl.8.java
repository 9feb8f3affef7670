package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormValidateResultBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.biz.exception.BizException;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.modules.bind.FormBindDesignManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.ctp.util.json.JSONUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("rawtypes")
public class BizDataManagerImpl implements BizDataManager {

	private BusinessManager businessManager;
	private TemplateManager templateManager;
	private FormManager formManager;
	private BusinessDAO businessDAO;
	
	/**
	 * Applies redirect edits from the client to the forms cached in the session under bizId. json
	 * may be a single object or an array of them, and any other shape does nothing. Entries whose
	 * formId is not among the cached forms are skipped. Always returns null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	@AjaxAccess
	@CheckRoleAccess(roleTypes={OrgConstants.Role_NAME.FormAdmin})
	public String saveBatchAuth2Cache(String bizId, String json) throws BusinessException{
		
		Map<Long,FormBean> formMap = new HashMap<Long,FormBean>();
		
		Set<FormBean> beans = (Set<FormBean>) AppContext.getSessionContext(bizId);
		for (FormBean temp : beans) {
			formMap.put(temp.getId(), temp);
		}
		
		Object obj=JSONUtil.parseJSONString(json);		
		
		List<Map<String,Object>> jsonList = new ArrayList<Map<String,Object>>();		
		if (obj instanceof List) {
			jsonList.addAll((List)obj);
		} else if (obj instanceof Map) {
			jsonList.add((Map)obj);
		}
		
		for (Map<String, Object> map : jsonList) {
			// Each entry must carry formId, firstReference and location4System. firstReference is
			// parsed as a Long only for report and query locations.
			Long formId= Long.valueOf(map.get("formId").toString());
			String firstReference=map.get("firstReference").toString();
			FormBean formBean = formMap.get(formId);
			if(formBean==null){
				continue;
			}
			BizEnums.BizRedirectLocation   location = BizEnums. BizRedirectLocation.getEnumByKey(map.get("location4System").toString());		
			switch (location) {
			 case REPORT_AUTH:
					formBean.getFormReportBean(Long.valueOf(firstReference)).updateRedirectFormReportBean(map,formBean);
					break;
			case TEMPLATE_AUTH:
			case RELATION_AUTH:
				// Process forms update their flow templates, and all other forms take the
				// bind-bean path.
				if(formBean.getFormType()==Enums.FormType.processesForm.getKey()){
					formBean.getBind().convertRedirectJSON2FlowTemplate(map);
				}else{
					convertRedirectJSON2FormBindBean(formBean, JSONUtil.toJSONString(map), formBean.getBind());
				}
				break;
			     case QUERY_AUTH:
			    	 formBean.getFormQueryBean(Long.valueOf(firstReference)).updateRedirectFormQueryBean(map);
					break;
			default:
				break;
			}
		}
		return null;
	}
	
	
	/**
	 * 复制关联表单直接删除的扩展信息
	 * @param fb
	 * @param fBean
	 */
	@SuppressWarnings("unchecked")
	private void copyExtraMap4Relation(FormBean fb,FormBean fBean){
		// Copies RelationForceDelete into a new HashMap, so later edits to the clone's entry leave
		// the source form's map untouched. Nothing is copied unless the attribute is a Map.
		Object objTem=fb.getExtraAttr("RelationForceDelete");
		if(objTem instanceof Map){
			Map<String,String> newFieldMap=new HashMap<String, String>();
			Map fieldMap=(Map)objTem;
			Iterator<Map.Entry<String,String>> it=fieldMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> fieldNode = it.next();
				newFieldMap.put(fieldNode.getKey(), fieldNode.getValue());
			}
			fBean.getExtraMap().put("RelationForceDelete", newFieldMap);
		}
		
		
	}
	/**
	 * Clones the form into the edit slot and checks it. Returns "1" and stores the per-user
	 * redirect payload when any section needs attention. Otherwise returns "0", adds the form to
	 * the business's session set as partially activated and clears the edit slot.
	 */
	@SuppressWarnings("unchecked")
	@Override
	@AjaxAccess
	@CheckRoleAccess(roleTypes={OrgConstants.Role_NAME.FormAdmin})
	public String needRedirect(Map<String, Object> params) throws Exception {
		Long formId = ParamUtil.getLong(params, "formId", 0L);
		Long bizId = ParamUtil.getLong(params, "bizId", 0L);

		FormBean fbo = formManager.getForm(formId);
		
		FormBean fb = (FormBean) fbo.clone();
		//添加关联表单直接删除的扩展信息
		copyExtraMap4Relation(fbo, fb);
		
		// The bean returned by addEditForm replaces the clone for all later steps.
		fb=formManager.addEditForm(fb);
		// Removes any payload left by an earlier call, so only the current result can be stored.
		AppContext.removeSessionArrribute("REDIRECT_FORM"+AppContext.currentUserId());
		
		// This call also sets the "needRedirect" extra attribute on fb whenever any section
		// reports entries, so it must run before the check below. It only ever sets true and never
		// clears the flag.
		Map<String, String> map=convertFormBean2RedirectJSON(fb);
		// String.valueOf turns a missing attribute into "null", so an absent flag counts as no
		// redirect.
		if("true".equals( String.valueOf((Object) fb.getExtraAttr("needRedirect")))){
			AppContext.putSessionContext("REDIRECT_FORM"+AppContext.currentUserId(), map);
			return "1";
		}
		fb.setState(Enums.FormStateEnum.partialactivation.getKey());
		Set<FormBean> beans = (Set<FormBean>) AppContext.getSessionContext(bizId.toString());
        // A LinkedHashSet keeps the forms in the order they were added.
        if(beans == null)beans = new LinkedHashSet<FormBean>();
		beans.add(fb);
		AppContext.putSessionContext(bizId.toString(), beans);
		formManager.removeEditForm();
		return "0";
	}


	/**
	 * Builds one JSON array string per design section: fieldDesign, authDesign, queryDesign,
	 * reportDesign, bindDesign, triggerDesign, linkageDesign and automaticDesign. A section with
	 * no entries serializes an empty list. formBean is marked with needRedirect when any section
	 * is non-empty.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, String> convertFormBean2RedirectJSON(
			FormBean formBean) throws BusinessException, CloneNotSupportedException {
		
		Map<String, String> map=new HashMap<String, String>();
		
		//主表检验
		List<FormValidateResultBean> arrayList=new ArrayList<FormValidateResultBean>();
		arrayList.addAll(formBean.getCheckRule4BizRedirect());
		//明细表检验
		for (FormTableBean table : formBean.getTableList()) {
			List<FormValidateResultBean> result=table.convertFormTableBean2RedirectJSON();
			// Only the detail-table results are null-checked, and a null result is skipped.
			if(result!=null){
				arrayList.addAll(result);
			}
		}
		//触发回显检验
		for (Map.Entry<Long, FormTriggerBean> trigger : formBean.getTriggerConfigMap().entrySet()) {
			arrayList.addAll(trigger.getValue().convertFormEchoSetting2RedirectJSON());
		}
		if(!Strings.isEmpty(arrayList)){
			formBean.putExtraAttr("needRedirect", true);
		}
		map.put("fieldDesign", JSONUtil.toJSONString(arrayList));
		
		
		//view设置
		arrayList.clear();
		for (FormViewBean view : formBean.getFormViewList()) {
			arrayList.addAll(view.convertFormViewBean2Redirect());
		}
		if(!Strings.isEmpty(arrayList)){
			formBean.putExtraAttr("needRedirect", true);
		}
		map.put("authDesign", JSONUtil.toJSONString(arrayList));
		
		//查询设置
		arrayList.clear();
		for (FormQueryBean query : formBean.getFormQueryList()) {
			arrayList.addAll(query.convertFormQueryBean2Redirect());
		}
		if(!Strings.isEmpty(arrayList)){
			formBean.putExtraAttr("needRedirect", true);
		}
		map.put("queryDesign", JSONUtil.toJSONString(arrayList));
		
		//统计设置
		arrayList.clear();
		for (FormReportBean reportBean : formBean.getFormReportList()) {
			arrayList.addAll(reportBean.convertFormReportBean2Redirect(formBean));
		}
		if(!Strings.isEmpty(arrayList)){
			formBean.putExtraAttr("needRedirect", true);
		}
		map.put("reportDesign", JSONUtil.toJSONString(arrayList));
		
		//数据绑定设置
		map.put("bindDesign", convertFormBindBean2RedirectJSON(formBean.getBind()));
		
		//触发、联动、自动更新设置
		List<FormValidateResultBean> triggerBeans = new ArrayList<FormValidateResultBean>();
		List<FormValidateResultBean> linkageBeans = new ArrayList<FormValidateResultBean>();
		List<FormValidateResultBean> autoUpdateBeans = new ArrayList<FormValidateResultBean>();
		// The trigger map is walked a second time, and the results are split into three lists.
		for (Map.Entry<Long, FormTriggerBean> trigger : formBean.getTriggerConfigMap().entrySet()) {
			triggerBeans.addAll(trigger.getValue().convertFormTriaggeBean2RedirectJSON());
			linkageBeans.addAll(trigger.getValue().convertFormLinkage2RedirectJSON());
			autoUpdateBeans.addAll(trigger.getValue().convertFormAutoUpdate2RedirectJSON());
		}
		if(!Strings.isEmpty(triggerBeans)||!Strings.isEmpty(linkageBeans)||!Strings.isEmpty(autoUpdateBeans)){
			formBean.putExtraAttr("needRedirect", true);
		}
		map.put("triggerDesign", JSONUtil.toJSONString(triggerBeans));
		map.put("linkageDesign", JSONUtil.toJSONString(linkageBeans));
		map.put("automaticDesign", JSONUtil.toJSONString(autoUpdateBeans));
		
		return map;
	}


	/**
	 * 数据绑定校验
	 * @param formBindBean
	 * @return
	 * @throws BusinessException
	 * @throws CloneNotSupportedException
	 */
	private String convertFormBindBean2RedirectJSON(FormBindBean formBindBean) throws BusinessException, CloneNotSupportedException {
		// Only process and government-document forms check their flow templates. manageInfo and
		// baseInfo forms check their unflow auth beans instead. Any other form type returns an
		// empty array.
		List<FormValidateResultBean> resultBeans = new ArrayList<FormValidateResultBean>();
		FormBindDesignManager bindDesignManager = (FormBindDesignManager)AppContext.getBean("formBindDesignManager");
		//因为数据模型关联流程模板，所以要查询出来，所有关联的模板进行校验
		if (formBindBean.getFormBean().getFormType() == Enums.FormType.processesForm.getKey()||formBindBean.getFormBean().isGovDocForm()) {
			// Each call tags the bind with a fresh batch id.
			formBindBean.putExtraAttr("batchId", UUIDLong.longUUID());
			List<CtpTemplate> templateList = FormService.getFormSystemTemplate(formBindBean.getFormBean().getId().longValue());
			if(Strings.isNotEmpty(templateList)){
				formBindBean.setFlowTemplateList(templateList);
				 Map<String, String> temp1=null;
				for (CtpTemplate ctpTemplate : templateList) {
					// Every template is also stored on the bind under its id string, and its
					// stringified parameters are stored under "tempMap".
					formBindBean.putExtraAttr(ctpTemplate.getId().toString(), ctpTemplate);
					Map<String, Object> temp = bindDesignManager.getFlowTemplateParamMap(ctpTemplate.getId().toString(),true);
					temp1 = new HashMap<String, String>();
					for(Map.Entry<String, Object> et : temp.entrySet()){
						if(et.getValue() != null){
							temp1.put(et.getKey(), et.getValue().toString());
						}
					}
					ctpTemplate.getExtraMap().put("tempMap", temp1);
					
					// Every template yields one workFlow entry. Supervisor, project, timed-send
					// and archive entries follow only when they are configured.
					FormValidateResultBean resultBean =new FormValidateResultBean();
					resultBean.setFirstReference(formBindBean.getId().toString());
					resultBean.setSecondReference(ctpTemplate.getId().toString());
					resultBean.setThirdReference("workFlow");

					resultBean.setName4Show(ctpTemplate.getSubject());
					resultBean.setLocation4System("workFlow");
					resultBean.setLocation4Show(ResourceUtil.getString("form.bind.flow.label"));
					resultBean.setType4System("workFlow");
					
					// The template parameters must contain process_info, and need_redirect must be
					// a Boolean.
					resultBean.setValue4Show(temp.get("process_info").toString());
					resultBean.setValue4System(ctpTemplate.getWorkflowId().toString());

					resultBean.setJsFunction("redirectWorkFlow(this)");
					resultBean.setCreateFunction("createWorkFlow(this)");
					resultBean.setNeedRedirect((Boolean)temp.get("need_redirect"));
					resultBean.setAllowRedirect(true);
					resultBean.setAllowCreate(true);
					
					resultBeans.add(resultBean);
					// Presence is tested on temp1, where null values were dropped and the rest
					// stringified, while the shown values are read from the raw temp map.
					if(Strings.isNotBlank(temp1.get("supervisorIds"))){//督办人员设置
						resultBean =new FormValidateResultBean();
						resultBean.setFirstReference(formBindBean.getId().toString());
						resultBean.setSecondReference(ctpTemplate.getId().toString());
						resultBean.setName4Show(ctpTemplate.getSubject());
						resultBean.setThirdReference("supervisor");
						
						resultBean.setLocation4Show(ResourceUtil.getString("form.flow.templete.super"));
						resultBean.setLocation4System("supervisor");
						resultBean.setAllowRedirect(true);
						resultBean.setJsFunction("redirectSupervisor(this)");
						
						resultBean.setName4Show(ctpTemplate.getSubject());
						resultBean.setValue4System(temp.get("supervisorIds") == null ? "" : temp.get("supervisorIds").toString());
						resultBean.setValue4Show(temp.get("supervisorNames2") == null ? "" : temp.get("supervisorNames2").toString());
						resultBean.setNeedRedirect(Strings.isBlank(resultBean.getValue4Show()));
						
						resultBeans.add(resultBean);
					}
					
					// The project entry needs both the formAdvanced and the project plugin.
					if(AppContext.hasPlugin("formAdvanced")&&AppContext.hasPlugin("project") && Strings.isNotBlank(temp1.get("projectId"))){//关联项目信息
						resultBean =new FormValidateResultBean();
						resultBean.setFirstReference(formBindBean.getId().toString());
						resultBean.setSecondReference(ctpTemplate.getId().toString());
						resultBean.setName4Show(ctpTemplate.getSubject());
						resultBean.setThirdReference("project");
						
						resultBean.setLocation4Show(ResourceUtil.getString("form.bind.relationProject.label"));
						resultBean.setLocation4System("project");
						resultBean.setAllowRedirect(true);
						resultBean.setJsFunction("redrectProject(this)");
						
						resultBean.setName4Show(ctpTemplate.getSubject());
						resultBean.setValue4System(temp.get("projectId") == null ? "" : temp.get("projectId").toString());
						resultBean.setValue4Show(temp.get("projectName") == null ? "" : temp.get("projectName").toString());
						resultBean.setNeedRedirect(Strings.isBlank(resultBean.getValue4Show()));
						
						resultBeans.add(resultBean);
					}
					if("1".equals(temp1.get("cycleState"))){//定时发起
						resultBean =new FormValidateResultBean();
						resultBean.setFirstReference(formBindBean.getId().toString());
						resultBean.setSecondReference(ctpTemplate.getId().toString());
						resultBean.setName4Show(ctpTemplate.getSubject());
						resultBean.setThirdReference("cycleSender");
						
						resultBean.setLocation4Show(ResourceUtil.getString("form.bind.set.autosend.label"));
						resultBean.setLocation4System("cycleSender");
						resultBean.setAllowRedirect(true);
						resultBean.setJsFunction("redirectAuth(this)");
						
						resultBean.setValue4System(temp.get("cycleSender") == null ? "" : temp.get("cycleSender").toString());
						resultBean.setValue4Show(temp.get("cycleSender_txt") == null ? "" : temp.get("cycleSender_txt").toString());
						resultBean.setNeedRedirect(Strings.isBlank(resultBean.getValue4Show()));
						
						resultBeans.add(resultBean);
					}
					
					if(Strings.isNotBlank(temp1.get("archive_Id")) && AppContext.hasPlugin("doc")){//归档文件夹配置
						resultBean =new FormValidateResultBean();
						resultBean.setFirstReference(formBindBean.getId().toString());
						resultBean.setSecondReference(ctpTemplate.getId().toString());
						resultBean.setName4Show(ctpTemplate.getSubject());
						resultBean.setThirdReference("archive");
						
						resultBean.setLocation4Show(ResourceUtil.getString("form.bind.pigeonhole.label"));
						resultBean.setLocation4System("archive");
						resultBean.setAllowRedirect(true);
						resultBean.setJsFunction("redrectArchive(this)");
						
						resultBean.setName4Show(ctpTemplate.getSubject());
						resultBean.setValue4System(temp.get("archive_Id") == null ? "" : temp.get("archive_Id").toString());
						resultBean.setValue4Show(temp.get("archive_name") == null ? "" : temp.get("archive_name").toString());
						// An archive name that contains ")" is treated as needing a redirect, the
						// same as a blank one.
						resultBean.setNeedRedirect(Strings.isBlank(resultBean.getValue4Show())||resultBean.getValue4Show().contains(")"));
						
						resultBeans.add(resultBean);
					}

					if(Strings.isNotBlank(temp1.get("authRelation"))){//本单位配置
					}
					
				}
			}
		}else if(formBindBean.getFormBean().getFormType() == Enums.FormType.manageInfo.getKey()||formBindBean.getFormBean().getFormType() == Enums.FormType.baseInfo.getKey()){
			if(formBindBean.getUnFlowTemplateMap() != null && !formBindBean.getUnFlowTemplateMap().isEmpty()){
				for(Map.Entry<String, FormBindAuthBean> et : formBindBean.getUnFlowTemplateMap().entrySet()){
					resultBeans.addAll(et.getValue().convertFormBindAuthBean2RedirectJSON(formBindBean.getFormBean()));
				}
			}
		}
		if(!Strings.isEmpty(resultBeans)){
			formBindBean.getFormBean().putExtraAttr("needRedirect", true);
		}
		return JSONUtil.toJSONString(resultBeans);
	}
	/**
	 * Always returns false. "delform" only discards the editing form. A blank state files the
	 * editing form, if any, into the business's session set as partially activated. Otherwise the
	 * editing form is discarded, and with a non-blank bizId the cases are: "cancel" drops the
	 * session set, "delete" removes the business, "2" publishes, and "-1" saves the cached forms.
	 * The stored state is then updated.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean doUpdateFormBeanState(String bizId, String state) throws BusinessException,
			BizException {

		if("delform".equals(state)){
			formManager.removeEditForm();
			return false;
		}
		
		FormBean fb=formManager.getEditingForm();
		
		
		
		if(fb != null && Strings.isBlank(state)){
			
			Set<FormBean> beans = (Set<FormBean>) AppContext.getSessionContext(bizId);
            if(beans == null){
            	beans = new LinkedHashSet<FormBean>();
            }
    		fb.setState(Enums.FormStateEnum.partialactivation.getKey());
    		beans.add(fb);
    		AppContext.putSessionContext(bizId, beans);
			
		}
		formManager.removeEditForm();
		
		if(Strings.isBlank(state)){
			return false;
		}

		if(Strings.isNotBlank(bizId)){
			if("cancel".equals(state)){
				AppContext.removeSessionArrribute(bizId);
				return false;
			}
			if("delete".equals(state)){
				// Deletion runs in this order: session set, imported serial numbers, form beans in
				// the config, map state, then the config itself.
				AppContext.removeSessionArrribute(bizId);
				List<Long> list = new ArrayList<Long>();
				list.add(Long.valueOf(bizId));
				delImportFormSerialNum(Long.valueOf(bizId));
				businessManager.deleteFormBeanInBizConfig(Long.valueOf(bizId));
				doUpdateBizMapState(bizId, state);
				businessManager.deleteBizConfig(list);
				return false;
			}
			Set<FormBean> beans = null;
			// Boolean.valueOf yields true only for "true", ignoring case.
			if(!Boolean.valueOf(Functions.getSysFlag("form_preset_data").toString())){
				beans = (Set<FormBean>) AppContext.getSessionContext(bizId);
			}
            
            // A "-2" request is stored as "-1" when the session still held forms for this
            // business. With the form_preset_data flag on, beans stays null and "-2" is kept.
            if((Strings.isNotEmpty(beans)) && "-2".equals(state)){
            	state = "-1";
            }
			// The session set is removed before publishing or saving, so from here on the forms
			// exist only in beans.
			AppContext.removeSessionArrribute(bizId);
			if("2".equals(state)){//业务表单发布
				// Forms from the business config are merged into the session forms. contains uses
				// FormBean equality, so a form already in the session keeps its session version.
				List<FormBean> lsit = businessManager.getFormBeansFromBizConfig(Long.parseLong(bizId), true, false);
				if (Strings.isEmpty(beans)) {
					beans = new LinkedHashSet<FormBean>();
				}
				
				for (FormBean formBean : lsit) {
					if (!beans.contains(formBean)) {
						beans.add(formBean);
					}
				}
				
				for (FormBean b : beans) {
					b.putExtraAttr("importpublish", "true");
					b.setState(Enums.FormStateEnum.published.getKey());
					b.setUseFlag(Enums.FormUseFlagEnum.enabled.getKey());
					
					FormService.saveOrUpdateFormBean(b);
					// Process forms also get their templates set to normal.
					if(Enums.FormType.processesForm.getKey() == b.getFormType()){//流程表单需要将模板设置为可用
						templateManager.updateTemplates(b.getId(), TemplateEnum.State.normal);
					}
				}
			}else if("-1".equals(state)){
				if (Strings.isNotEmpty(beans)) {
					for (FormBean b : beans) {
						FormService.saveOrUpdateFormBean(b);
					}
				}
			}
			//更新业务数据状态
			businessDAO.updateBizState(Long.valueOf(Long.parseLong(bizId)), Integer.parseInt(state));
		}
		return false;
	}
}
