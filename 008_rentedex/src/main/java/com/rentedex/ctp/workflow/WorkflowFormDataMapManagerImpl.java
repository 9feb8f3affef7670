package com.rentedex.ctp.workflow;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataDAO;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.manager.JoinOrgManagerDirect;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.workflow.bo.NodeBindFormOperationBO;
import com.rentedex.ctp.workflow.bo.NodeBindFormViewBO;
import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Maps workflow conditions, fields and form authorizations bound to an old form onto the matching
 * items of a new or currently edited form. Matching is by display name, view name and
 * authorization name, never by id.
 */
public class WorkflowFormDataMapManagerImpl implements WorkflowFormDataMapManager {
	
	private Log log = LogFactory.getLog(WorkflowFormDataMapManagerImpl.class);

	private OrgManager orgManager;//组织模型管理接口
	
	private JoinOrgManagerDirect joinOrgManagerDirect;
	
	private FormManager formManager;
	
	private FormCacheManager formCacheManager;
	
	private FormDataDAO formDataDAO;
	
	public final String replaceUUID = "6525302505919040842";
	
	public final String NotMasterTableFlag = "NotMasterTableFlag";
	
	public OrgManager getOrgManager() {
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}
	
	public void setFormDataDAO(FormDataDAO formDataDAO) {
		this.formDataDAO = formDataDAO;
	}	
	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}
	
	/**
	 * 转换条件公式里的字段fieldName,按照显示名称,匹配当前表单(或者启用的表单)里的字段
	 * @param conditionTitle 条件公式显示名称
	 * @param formCondition 条件公式{fieldName}类型的公式
	 * @param oldFormAppId 老表单id
	 * @param newFormAppId 新表单id
	 * @return
	 */
	public String getLatestFormCondition(String conditionTitle, String formCondition, String oldFormAppId, String newFormAppId) {
		// The editing form held by formManager replaces the loaded form when its id equals
		// newFormAppId, so unsaved edits win. Non-numeric ids throw NumberFormatException from
		// parseLong.
		FormManager formManager = (FormManager)AppContext.getBean("formManager");
		FormBean oldFormBean = null, newFormBean = null;
		if (Strings.isNotBlank(newFormAppId) && Long.parseLong(newFormAppId) != -1 &&
				Strings.isNotBlank(oldFormAppId)&&Long.parseLong(oldFormAppId) != -1) {
			oldFormBean = com.rentedex.ctp.form.service.FormService.getForm(Long.parseLong(oldFormAppId)); // 老表单
			newFormBean = getCurrentEditingForm(newFormAppId); // 获得当前编辑中的新表单
			FormBean currentFormBean = formManager.getEditingForm();
			if(null!=currentFormBean && String.valueOf(currentFormBean.getId()).equals(newFormAppId)){ 
				newFormBean=currentFormBean;
			}
			// 如果应用的表单发生了修改
			if(!newFormAppId.equals(oldFormAppId) && oldFormBean != null && newFormBean != null){
				Pattern pattern = Pattern.compile("\\{([^}]+)\\}");
			    Matcher matcher = pattern.matcher(conditionTitle);
			    Map<String,String> newFieldUuid2NameMap = new HashMap<String,String>();
				// A title with no {displayName} placeholder also returns the condition unchanged.
				if(matcher.find()){
					do{
						String displayName = matcher.group(1);
						FormFieldBean newFieldBean = getFormFieldBean(newFormBean, displayName);
						FormFieldBean oldFieldBean = getFormFieldBean(oldFormBean, displayName);
						if(newFieldBean != null && oldFieldBean != null){
							// 得到最终类型
							FormFieldComEnum oldRealType = getRealType(oldFieldBean, oldFormBean);
							FormFieldComEnum newRealType = getRealType(newFieldBean, newFormBean);
							String newFieldType = newFieldBean.getFieldType().toUpperCase();
							String oldFieldType = oldFieldBean.getFieldType().toUpperCase();
							// 模糊:文本域、长文本域、说明 属于一种类型-->文本框
							switch(oldRealType){
							case TEXT:
							case TEXTAREA:
							case LABLE:
								oldRealType = FormFieldComEnum.TEXT;
								break;
							}
							switch(newRealType){
							case TEXT:
							case TEXTAREA:
							case LABLE:
								newRealType = FormFieldComEnum.TEXT;
								break;
							}
							// Both the collapsed component type and the storage field type
							// (compared in upper case) must agree. Otherwise the whole condition
							// is cleared, not just this field.
							if(newRealType.equals(oldRealType) && 
								oldFieldType.equals(newFieldType)){
								// Old names are first swapped for unique "<uuid>_NEW" placeholders
								// so a later pass cannot rewrite a name it already produced.
								// Example: field1→field2 and field2→field3 done directly would
								// turn both into field3. With placeholders, the result is field2
								// and field3.
								String newFieldUuid = UUIDLong.longUUID()+"_NEW";
								newFieldUuid2NameMap.put(newFieldUuid, newFieldBean.getName());
								log.info(oldFieldBean.getName() +"--->"+ newFieldUuid+"--->"+newFieldBean.getName());
								log.info("condition1:="+formCondition);
								// replaceAll treats the old field name as a regular expression and
								// replaces every occurrence in the condition.
								formCondition = formCondition.replaceAll(oldFieldBean.getName(), newFieldUuid);
								log.info("condition2:="+formCondition);
							}
							else{
								formCondition = "";
							}
						}
						else{
							formCondition = "";
						}
					}while(matcher.find() && Strings.isNotBlank(formCondition));
					log.info("condition3:="+formCondition);
					Set<String> keys = newFieldUuid2NameMap.keySet();
					// Second pass turns each placeholder into the real new field name.
					for(String newFieldUuid : keys){
						String newFileName = newFieldUuid2NameMap.get(newFieldUuid);
						formCondition = formCondition.replaceAll(newFieldUuid, newFileName);
					}
					log.info("condition4:="+formCondition);
					return formCondition;
				}
			}
		}
		return formCondition;
	}

	/**
	 * 根据displayName、newFormAppId获取最新表单中字段的节点信息:类型@字段名#显示名
	 * @param displayName
	 * @param newFormAppId
	 * @return
	 */
	public String getLatestFormFieldNode(String displayName, String newFormAppId) {
		FormManager formManager = (FormManager)AppContext.getBean("formManager");
		FormBean newFormBean = null;
		String fieldNodeInfo = "";
		String type = "";
		if (Strings.isNotBlank(newFormAppId) && !newFormAppId.equals(-1L)) {
			// 获取表单
			newFormBean = com.rentedex.ctp.form.service.FormService.getForm(Long.parseLong(newFormAppId));// 当前需要编辑的表单
			FormBean currentFormBean = formManager.getEditingForm();
			if(null!=currentFormBean && String.valueOf(currentFormBean.getId()).equals(newFormAppId)){ 
				newFormBean=currentFormBean;
			}
			// 获取字段
			if(null != newFormBean){
				FormFieldBean newFieldBean = getFormFieldBean(newFormBean, displayName);
				if(null != newFieldBean){
					FormFieldComEnum realType = getRealType(newFieldBean, newFormBean);
					// Only member, account and department kinds yield a node. Any other type
					// leaves type empty, and "" is returned.
					switch (realType) {
					case EXTEND_MEMBER:
						type = FormFieldComEnum.EXTEND_MEMBER.getKey();
						String ownerTableName = newFieldBean.getOwnerTableName();
						// A single-member field owned by a "formson_" table is reported as
						// multi-member.
						if (ownerTableName.startsWith("formson_")) {
							type = FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey();	
						}
						break;
					case EXTEND_MULTI_MEMBER:
						type = FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey();
						break;
					case EXTEND_ACCOUNT:
					case EXTEND_MULTI_ACCOUNT:
					case EXTEND_DEPARTMENT:
					case EXTEND_MULTI_DEPARTMENT:
						type = realType.getKey();//like extend_account
						break;
					default:
						break;
					}
					if(Strings.isNotBlank(type)){
						//转成首字母大写
						type = type.substring(0,1).toUpperCase() + type.substring(1);
						String fieldName = newFieldBean.getName();
						
						String display = newFieldBean.getDisplay();
						
						fieldNodeInfo = type + "@"+ fieldName + "#" + display;
					}					
				}
			}
		}
		return fieldNodeInfo;
	}
	
	/**
	 * 根据oldFormAppId/newFormAppId/fieldName,按老字段的显示名称返回新表单中的字段名
	 * @param fieldName
	 * @param oldFormAppId
	 * @param newFormAppId
	 * @return
	 */
	public String getLatestFieldName(String fieldName, String oldFormAppId, String newFormAppId){
		FormManager formManager = (FormManager)AppContext.getBean("formManager");
		FormBean oldFormBean = null, newFormBean = null;
		// A blank field name, equal form ids, or a missing form, old field or new field all give
		// "".
		if(Strings.isBlank(fieldName)){
			return "";
		}
		if (Strings.isNotBlank(newFormAppId) && Long.parseLong(newFormAppId) != -1 &&
				Strings.isNotBlank(oldFormAppId)&&Long.parseLong(oldFormAppId) != -1) {
			oldFormBean = com.rentedex.ctp.form.service.FormService.getForm(Long.parseLong(oldFormAppId)); // 老表单
			newFormBean = com.rentedex.ctp.form.service.FormService.getForm(Long.parseLong(newFormAppId)); // 新表单
			FormBean currentFormBean = formManager.getEditingForm();
			if(null!=currentFormBean && String.valueOf(currentFormBean.getId()).equals(newFormAppId)){ 
				newFormBean=currentFormBean;
			}
			// 如果应用的表单发生了修改
			if(!newFormAppId.equals(oldFormAppId) && oldFormBean != null && newFormBean != null){
				FormFieldBean oldFieldBean = getFormFieldBean(oldFormBean, fieldName);
				if(oldFieldBean == null){
					return "";
				}
				// The old field is found by name, and its display name is then looked up in the
				// new form.
				FormFieldBean newFieldBean = getFormFieldBean(newFormBean, oldFieldBean.getDisplay());
				if(newFieldBean == null){
					return "";
				}
				return newFieldBean.getName();
			}
		}
		return "";
	}
	
	public String[] getLatestFormInfo(String oldFormAppId, String formAppString, String viewId, String operationId) {
		FormManager formManager = (FormManager)AppContext.getBean("formManager");
		FormCacheManager formCacheManager = (FormCacheManager)AppContext.getBean("formCacheManager");
		
		// Returns {formViewId, authorizationId} of the matching authorization in the new form, or
		// null when nothing matches. oldFormAppId is parsed without a blank check.
		if(Strings.isNotBlank(formAppString) && Long.parseLong(formAppString) != -1){
			//获取当前表单
			FormBean newFormBean = getCurrentEditingForm(formAppString);
			FormBean currentFormBean = formManager.getEditingForm();	 
			 if(null!=currentFormBean && String.valueOf(currentFormBean.getId()).equals(formAppString)){ 
					newFormBean = currentFormBean;
			}
			// 老表单
			FormBean oldFormBean = com.rentedex.ctp.form.service.FormService.getForm(Long.parseLong(oldFormAppId));
			
			if(newFormBean != null){
				List<FormAuthViewBean> newOperationList = newFormBean.getAllFormAuthViewBeans();
				if(newOperationList!=null){
					
					//老模板ID
					Long operationName = null;
					Long formName = null;
					Long formApp = null;
					
					if(operationId!=null && Strings.isDigits(operationId)){
						operationName = Long.parseLong(operationId);
					}
					if(viewId!=null && Strings.isDigits(viewId)){
						formName = Long.parseLong(viewId);
					}
					if(formAppString!=null && Strings.isDigits(formAppString)){
						formApp = Long.parseLong(formAppString);
					}
					
					// All three ids must be digit strings. Otherwise null is returned.
					if(formName!= null && operationName!= null && formApp!= null){						
						//老模板ID得到新模板ID 
						Long temp = formCacheManager.getNewOperationId(formApp, operationName);
						if(temp!=null){
							operationName = temp;
						}
							
						FormAuthViewBean oldAuthViewBean = null;
						FormViewBean oldFormViewBean = null;
						
						if(oldFormBean != null){
							oldAuthViewBean = oldFormBean.getAuthViewBeanById(operationName);
							oldFormViewBean = oldFormBean.getFormView(formName);
						}
						
						FormAuthViewBean newAuthViewBean = null;
						
						if(oldAuthViewBean !=null){
							// 按名称和视图名称匹配，两种情况：添加，非添加形态
							if(Enums.FormAuthorizationType.add.getKey().equals(oldAuthViewBean.getType())){
								for(FormAuthViewBean operation:newOperationList){
									if(Enums.FormAuthorizationType.add.getKey().equals(operation.getType())){
										if(operation.getName().equals(oldAuthViewBean.getName())){
											FormViewBean newFormViewBean = newFormBean.getFormView(operation.getFormViewId());
											
											if(oldFormViewBean != null && newFormViewBean != null && newFormViewBean.getFormViewName() != null
													&& newFormViewBean.getFormViewName().equals(oldFormViewBean.getFormViewName())){
												newAuthViewBean = operation;
												break;
											}
										}
									}
								}
							}else{
								for(FormAuthViewBean operation:newOperationList){
									if(Enums.FormAuthorizationType.add.getKey().equals(operation.getType())){
									}else{
										if(operation.getName().equals(oldAuthViewBean.getName())){
											FormViewBean newFormViewBean = newFormBean.getFormView(operation.getFormViewId());
											
											if(oldFormViewBean != null && newFormViewBean != null && newFormViewBean.getFormViewName() != null
													&& newFormViewBean.getFormViewName().equals(oldFormViewBean.getFormViewName())){
												newAuthViewBean = operation;
												break;
											}
										}
									}
								}
							}
						}
						
						if(newAuthViewBean != null){
							String[] formInfo = new String[2];
							formInfo[0] = String.valueOf(newAuthViewBean.getFormViewId());
							formInfo[1] = newAuthViewBean.getId().toString();
							return formInfo;
						}
					}
				}
			}
		}
		return null;
	}
	
	public String getLatestOperationName(String formApp, String operationName){
		FormCacheManager formCacheManager = (FormCacheManager)AppContext.getBean("formCacheManager");
		try {
			// Any failure, including a non-numeric id, a null new id on unboxing, or a missing
			// authorization, is logged. The given operationName is then returned.
			long operationIdLong = Long.parseLong(operationName);
			long operationIdNew = formCacheManager.getNewOperationId(Long.parseLong(formApp), operationIdLong);
			String newOperationName = formCacheManager.getAuth(operationIdNew).getName();
			return newOperationName;
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
		}
		return operationName;
	}
	
	//老模板ID得到新模板ID 
	public Long getLatestOperationId(Long formApp, Long operationName){
		FormCacheManager formCacheManager = (FormCacheManager)AppContext.getBean("formCacheManager");
		// Falls back to the given id when the cache has no newer id.
		Long temp = formCacheManager.getNewOperationId(formApp, operationName);
		if(temp!=null){
			operationName = temp;
		}
		return operationName;
	}
	
	//得到form id
	public Long getLatestFormViewId(String formApp, Long operationName, Long form ){
		FormCacheManager formCacheManager = (FormCacheManager)AppContext.getBean("formCacheManager");
		// Falls back to the given view id when the authorization is not in the cache.
		FormAuthViewBean formAuthBean = formCacheManager.getAuth(operationName);
		if(null != formAuthBean){
			form = formAuthBean.getFormViewId();
		} 
		return form;
	}
	
	/**
	 * 根据表单id获取所有的视图
	 * @param formApp
	 * @return
	 */
	public List<NodeBindFormViewBO> getNodeBindFormViewList(String formApp) {
		FormManager formManager = (FormManager)AppContext.getBean("formManager");
		List<NodeBindFormViewBO> views = new ArrayList<NodeBindFormViewBO>();
		// 获取表单
		FormBean edittingFormBean = formManager.getForm(Long.parseLong(formApp));
		FormBean realEdittingFormBean = formManager.getEditingForm();
		if (realEdittingFormBean != null && realEdittingFormBean.getId().toString().equals(formApp)) {
			edittingFormBean = realEdittingFormBean;
		}
		if(edittingFormBean!=null) {
			List<FormViewBean> formViewList = edittingFormBean.getFormViewList();
			Long id;
			String name;
			NodeBindFormViewBO view;
			for (FormViewBean formViewBean : formViewList) {
				id = formViewBean.getId();
				name = formViewBean.getFormViewName();
				view = new NodeBindFormViewBO();
				view.setId(id);
				view.setFormName(name);
				views.add(view);
			}
		}
		return views;
	}
	
	/**
	 * 根据表单id获取所有的权限
	 * @param formApp
	 * @return
	 */
	public List<NodeBindFormOperationBO> getNodeBindFormOperationList(String formApp, String nodeId) {
		FormManager formManager = (FormManager)AppContext.getBean("formManager");
		List<NodeBindFormOperationBO> list = new ArrayList<NodeBindFormOperationBO>();
		// 获取表单
		FormBean edittingFormBean = formManager.getForm(Long.parseLong(formApp));
		FormBean realEdittingFormBean = formManager.getEditingForm();
		if (realEdittingFormBean != null && realEdittingFormBean.getId().toString().equals(formApp)) {
			edittingFormBean = realEdittingFormBean;
		}
		List<FormAuthViewBean> operationList = null;
		// The "start" node is offered only new-type authorizations. Every other node gets the
		// update and show ones.
		if("start".equals(nodeId)) {
			operationList = edittingFormBean.getNewFormAuthViewBeans();
		}else {
			operationList = edittingFormBean.getUpdateAndShowFormAuthViewBeans();
		}
		if (operationList!=null && operationList.size()>0) {
			NodeBindFormOperationBO vo;
			for (FormAuthViewBean operation : operationList) {
				vo = new NodeBindFormOperationBO();
				vo.setId(String.valueOf(operation.getId()));
				// The display name is "viewName.authName", and the value is "formViewId|authId",
				// e.g. "123|456".
				vo.setName(operation.getExtraAttr("viewName")+"."+operation.getName());
				vo.setValue(operation.getFormViewId()+"|"+operation.getId());
				vo.setType(operation.getType());
				vo.setDefaultTag(String.valueOf(operation.isDefaultAuth()));
				list.add(vo);
			}
		}
		return list;
	}
	
	public List<NodeBindFormViewBO> getNodeBindFormViewBOs(String formApp, String nodeId){
		FormManager formManager = (FormManager)AppContext.getBean("formManager");
		// 获取表单
		FormBean edittingFormBean = formManager.getForm(Long.parseLong(formApp));
		FormBean realEdittingFormBean = formManager.getEditingForm();
		if (realEdittingFormBean != null && realEdittingFormBean.getId().toString().equals(formApp)) {
			edittingFormBean = realEdittingFormBean;
		}
		List<FormAuthViewBean> operationList = null;
		if("start".equals(nodeId)) {
			operationList =  edittingFormBean.getNewFormAuthViewBeans();
		}else {
			operationList = edittingFormBean.getUpdateAndShowFormAuthViewBeans();
		}
		return getNodeBindFormViewBOs(edittingFormBean,operationList);
	}
	
	/**
	 * 节点绑定表单权限 Map<Long:formViewId ,NodeBindFormViewBO：封装该视图下的每个权限 >
	 * Map<Long:每个权限 的Id ,NodeBindFormOperationBO:封装该权限的属性>
	 * @param edittingFormBean
	 * @param operationList
	 * @return 
	 */
	private List<NodeBindFormViewBO> getNodeBindFormViewBOs(FormBean edittingFormBean,
			List<FormAuthViewBean> operationList) {
		Map<Long,NodeBindFormViewBO > nodeBindMutiFormViewMap = new LinkedHashMap<Long,NodeBindFormViewBO>();
		if (operationList!=null && operationList.size()>0) {
			NodeBindFormOperationBO vo;
			for (FormAuthViewBean operation : operationList) {
				vo = new NodeBindFormOperationBO();
				vo.setId(String.valueOf(operation.getId()));
				vo.setName(operation.getExtraAttr("viewName")+"."+operation.getName());
				vo.setValue(operation.getFormViewId()+"|"+operation.getId());
				vo.setType(operation.getType());
				vo.setDefaultTag(String.valueOf(operation.isDefaultAuth()));
				
				NodeBindFormViewBO myBindMutiFormView =nodeBindMutiFormViewMap.get(operation.getFormViewId());
				if(null != myBindMutiFormView){
					Map<Long,NodeBindFormOperationBO> operations = myBindMutiFormView.getOperations();
					// A repeated authorization id within a view keeps the first entry.
					if(null == operations.get(operation.getId())){
						operations.put(operation.getId(),vo);
						myBindMutiFormView.setOperations(operations);
					}					
				}else{
					myBindMutiFormView =	 new NodeBindFormViewBO();
					myBindMutiFormView.setId(operation.getFormViewId());
					myBindMutiFormView.setFormName(String.valueOf((Object) operation.getExtraAttr("viewName")));
					Map<Long,NodeBindFormOperationBO> operations = new LinkedHashMap<Long,NodeBindFormOperationBO>();
					operations.put(operation.getId(),vo);
					myBindMutiFormView.setOperations(operations);
				}				
				nodeBindMutiFormViewMap.put(operation.getFormViewId(), myBindMutiFormView);
			}
		}
		List<NodeBindFormViewBO> ret = null;
		Collection<NodeBindFormViewBO> mutiformViews =  nodeBindMutiFormViewMap.values();
		if(Strings.isNotEmpty(mutiformViews)){
			ret = new ArrayList<NodeBindFormViewBO>(mutiformViews.size());
			for (NodeBindFormViewBO bo : mutiformViews) {
				ret.add(bo);
			}
		}else{
			// With no authorizations, an immutable empty list is returned, so callers must not add
			// to it.
			ret = Collections.emptyList();
		}
		return ret;
	}
}
