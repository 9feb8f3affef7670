/*
 * Connects the workflow designer to form metadata. It resolves the form being designed, carries
 * condition formulas, field names and view or authorization ids across when a flow moves to
 * another form, and lists the fields a branch condition may use. It also turns stored form data
 * into maps of display values. Most entry points load the stored form and swap in
 * FormManager.getEditingForm() when the ids match, so unsaved designer edits take precedence.
 * Every type question goes through getRealType, which follows relation and relation-form links,
 * possibly into other forms, until it reaches the control type that is finally shown.
 * getFieldBeanListByTableSort tags each field with a table index, and getDisplayFormField tags it
 * with relation and real-type extras; getFieldDisplayLabel, convert2BranchVO and the JSON writer
 * read those tags later, so the tagging calls must come first.
 */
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
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormBranchBO;
import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.workflow.bo.WorkflowFromBranchExtendBO;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormBranchInBO;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import java.util.HashSet;
import java.math.BigDecimal;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.util.Enums.FieldType;
import com.rentedex.ctp.form.util.Enums.FormAuthorizationType;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums.DepartmentViewAttrValue;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums.MapViewAttrValue;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums.ProjectViewAttrValue;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums.ViewAttrValue;
import com.rentedex.apps.project.api.ProjectApi;
import com.rentedex.apps.project.bo.ProjectBO;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunction;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.util.FlipInfo;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;

/**
 * Implements WorkflowFormDataMapManager. The collaborators below are set through setters, but most
 * methods fetch FormManager, FormCacheManager, OrgManager or EnumManager from AppContext by bean
 * name into locals that shadow these fields. Only the three-argument getFormValueMap,
 * getWFDynamicFormInfos and the Vjoin branch of canBeFormFieldRoleNode read the injected fields.
 */
public class WorkflowFormDataMapManagerImpl implements WorkflowFormDataMapManager {
	
	private Log log = LogFactory.getLog(WorkflowFormDataMapManagerImpl.class);

	/**
	 * Injected organisation manager. getWFDynamicFormInfos reads it directly to look up a form
	 * owner; the other organisation lookups in this class fetch their own instance from
	 * AppContext.
	 */
	private OrgManager orgManager;//组织模型管理接口
	
	/**
	 * Used only when a role name starts with "Vjoin" in canBeFormFieldRoleNode; getRoleByCode is
	 * called on it there with a null second argument.
	 */
	private JoinOrgManagerDirect joinOrgManagerDirect;
	
	/**
	 * The injected instance serves the three-argument getFormValueMap, which reads in-session
	 * master data and applies authorization defaults. Elsewhere a local fetched from AppContext
	 * shadows this field.
	 */
	private FormManager formManager;
	
	/**
	 * Loads the form bean in the three-argument getFormValueMap. The other methods that need
	 * authorization remapping look up their own cache manager bean.
	 */
	private FormCacheManager formCacheManager;
	
	/**
	 * Fallback source of master data. getFormValueMap calls it only when FormManager holds no data
	 * bean for the requested master id.
	 */
	private FormDataDAO formDataDAO;
	
	/**
	 * Text substituted for every "-" in a field display name to build one of the three keys each
	 * value is stored under in getFormValueMap. That method writes the same literal inline instead
	 * of reading this field, so a change here alone does not change the keys.
	 */
	public final String replaceUUID = "6525302505919040842";
	
	/**
	 * Name of the field extra attribute holding a table index: getFieldBeanListByTableSort writes
	 * it and getFieldDisplayLabel reads it. Both spell the key out inline rather than using this
	 * field.
	 */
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
		// A local FormManager from AppContext shadows the injected field for the rest of this
		// method.
		FormManager formManager = (FormManager)AppContext.getBean("formManager");
		FormBean oldFormBean = null, newFormBean = null;
		// Rewriting needs both ids to be non-blank and different from -1. Long.parseLong is
		// applied before any other check, so a non-numeric id throws NumberFormatException, which
		// this method does not catch.
		if (Strings.isNotBlank(newFormAppId) && Long.parseLong(newFormAppId) != -1 &&
				Strings.isNotBlank(oldFormAppId)&&Long.parseLong(oldFormAppId) != -1) {
			// The old form is the stored copy from FormService. The new form goes through
			// getCurrentEditingForm, so fields the designer has added but not saved can still be
			// matched.
			oldFormBean = com.rentedex.ctp.form.service.FormService.getForm(Long.parseLong(oldFormAppId)); // 老表单
			newFormBean = getCurrentEditingForm(newFormAppId); // 获得当前编辑中的新表单
			FormBean currentFormBean = formManager.getEditingForm();
			if(null!=currentFormBean && String.valueOf(currentFormBean.getId()).equals(newFormAppId)){ 
				newFormBean=currentFormBean;
			}
			// 如果应用的表单发生了修改
			if(!newFormAppId.equals(oldFormAppId) && oldFormBean != null && newFormBean != null){
				// Each "{display name}" in the title names a field to carry over. The group
				// captures the text between the braces; for example, the title "{Amount}>{Limit}"
				// yields "Amount" and then "Limit".
				Pattern pattern = Pattern.compile("\\{([^}]+)\\}");
			    Matcher matcher = pattern.matcher(conditionTitle);
			    Map<String,String> newFieldUuid2NameMap = new HashMap<String,String>();
				// The first find() sits outside the do-while, so a title without braces skips the
				// rewrite and returns the original condition from the end of the method.
				if(matcher.find()){
					do{
						String displayName = matcher.group(1);
						// getFormFieldBean tries the display name first and then the internal
						// name. The same caption therefore locates the counterpart field in each
						// form even when their internal names differ.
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
							// Both the folded control type and the upper-cased database type must
							// match. Old TEXTAREA/VARCHAR against new TEXT/VARCHAR passes;
							// TEXT/DECIMAL against TEXT/VARCHAR empties the whole condition.
							if(newRealType.equals(oldRealType) && 
								oldFieldType.equals(newFieldType)){
								// Each old name is first replaced by a unique placeholder ending
								// in "_NEW", and the real new names are written after the loop.
								// Example: old field0001 becomes new field0002 and old field0002
								// becomes new field0003. Direct replacement would turn the first
								// into field0002 and the next iteration would then rewrite it
								// again into field0003.
								String newFieldUuid = UUIDLong.longUUID()+"_NEW";
								newFieldUuid2NameMap.put(newFieldUuid, newFieldBean.getName());
								log.info(oldFieldBean.getName() +"--->"+ newFieldUuid+"--->"+newFieldBean.getName());
								log.info("condition1:="+formCondition);
								// replaceAll treats the old field name as a regular expression and
								// replaces every occurrence in the formula, not just the first.
								formCondition = formCondition.replaceAll(oldFieldBean.getName(), newFieldUuid);
								log.info("condition2:="+formCondition);
							}
							else{
								// One incompatible field discards the entire condition. The empty
								// string also stops the do-while, because the loop only continues
								// while the condition is not blank.
								formCondition = "";
							}
						}
						else{
							// A display name that is missing from either form also clears the
							// condition, for the same reason as an incompatible type.
							formCondition = "";
						}
					}while(matcher.find() && Strings.isNotBlank(formCondition));
					log.info("condition3:="+formCondition);
					// Second pass: each "_NEW" placeholder is swapped for its new internal name.
					// The order among placeholders does not matter because each placeholder is
					// unique.
					Set<String> keys = newFieldUuid2NameMap.keySet();
					for(String newFieldUuid : keys){
						String newFileName = newFieldUuid2NameMap.get(newFieldUuid);
						formCondition = formCondition.replaceAll(newFieldUuid, newFileName);
					}
					log.info("condition4:="+formCondition);
					return formCondition;
				}
			}
		}
		// Reached unchanged when an id is blank or -1, the ids are equal, a form failed to load,
		// or the title contains no braces.
		return formCondition;
	}

	/**
	 * 根据displayName、newFormAppId获取最新表单中字段的节点信息:类型@字段名#显示名
	 * @param displayName
	 * @param newFormAppId
	 * @return
	 */
	public String getLatestFormFieldNode(String displayName, String newFormAppId) {
		// Local FormManager lookup; the injected field is not consulted here.
		FormManager formManager = (FormManager)AppContext.getBean("formManager");
		FormBean newFormBean = null;
		String fieldNodeInfo = "";
		String type = "";
		// Unlike the numeric -1 checks in the neighbouring methods, this compares against the text
		// "-1". Any other non-numeric value reaches Long.parseLong and throws.
		if (Strings.isNotBlank(newFormAppId) && !newFormAppId.equals("-1")) {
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
					// The real type decides the node kind, so a relation field that ends on a
					// member control is treated as a member node.
					FormFieldComEnum realType = getRealType(newFieldBean, newFormBean);
					// Only member, account and department types (single or multi) produce a node
					// type. Every other type leaves type blank and the method returns "".
					switch (realType) {
					case EXTEND_MEMBER:
						type = FormFieldComEnum.EXTEND_MEMBER.getKey();
						String ownerTableName = newFieldBean.getOwnerTableName();
						// A single member field whose owning table name starts with "formson_"
						// (the prefix getFormFieldMap classifies as "son") is reported as
						// EXTEND_MULTI_MEMBER.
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
						
						// Builds the node text as "Type@fieldName#display", for example
						// "Extend_member@field0003#Applicant".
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
		// Local FormManager lookup, as in the other migration helpers.
		FormManager formManager = (FormManager)AppContext.getBean("formManager");
		FormBean oldFormBean = null, newFormBean = null;
		// Blank input returns "" at once, before any id parsing.
		if(Strings.isBlank(fieldName)){
			return "";
		}
		// Same id checks as getLatestFormCondition; non-numeric ids throw from Long.parseLong.
		if (Strings.isNotBlank(newFormAppId) && Long.parseLong(newFormAppId) != -1 &&
				Strings.isNotBlank(oldFormAppId)&&Long.parseLong(oldFormAppId) != -1) {
			oldFormBean = com.rentedex.ctp.form.service.FormService.getForm(Long.parseLong(oldFormAppId)); // 老表单
			// Here the new form is loaded from FormService first, and then replaced by the editing
			// form when the ids match.
			newFormBean = com.rentedex.ctp.form.service.FormService.getForm(Long.parseLong(newFormAppId)); // 新表单
			FormBean currentFormBean = formManager.getEditingForm();
			if(null!=currentFormBean && String.valueOf(currentFormBean.getId()).equals(newFormAppId)){ 
				newFormBean=currentFormBean;
			}
			// 如果应用的表单发生了修改
			if(!newFormAppId.equals(oldFormAppId) && oldFormBean != null && newFormBean != null){
				// The old field may be given by display name or internal name. The new field is
				// then found by the old field's display name, so the mapping follows captions, not
				// internal names.
				FormFieldBean oldFieldBean = getFormFieldBean(oldFormBean, fieldName);
				if(oldFieldBean == null){
					return "";
				}
				FormFieldBean newFieldBean = getFormFieldBean(newFormBean, oldFieldBean.getDisplay());
				if(newFieldBean == null){
					return "";
				}
				return newFieldBean.getName();
			}
		}
		return "";
	}
	
	/**
	 * Maps a view id and an authorization id recorded against an old form onto the new form. It
	 * finds the new authorization whose own name and whose view's name both equal the old ones,
	 * and returns {formViewId, authId}. It returns null on any miss.
	 */
	public String[] getLatestFormInfo(String oldFormAppId, String formAppString, String viewId, String operationId) {
		FormManager formManager = (FormManager)AppContext.getBean("formManager");
		// Local cache manager used for the old-to-new authorization id mapping.
		FormCacheManager formCacheManager = (FormCacheManager)AppContext.getBean("formCacheManager");
		
		// oldFormAppId is parsed further down without a blank check, so a blank or non-numeric
		// value throws there. formAppString must be non-blank and not -1.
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
					
					// Each id must pass Strings.isDigits. If any of the three stays null, the
					// whole lookup is skipped and the method returns null.
					if(operationId!=null && Strings.isDigits(operationId)){
						operationName = Long.parseLong(operationId);
					}
					if(viewId!=null && Strings.isDigits(viewId)){
						formName = Long.parseLong(viewId);
					}
					if(formAppString!=null && Strings.isDigits(formAppString)){
						formApp = Long.parseLong(formAppString);
					}
					
					if(formName!= null && operationName!= null && formApp!= null){						
						//老模板ID得到新模板ID 
						Long temp = formCacheManager.getNewOperationId(formApp, operationName);
						if(temp!=null){
							operationName = temp;
						}
							
						FormAuthViewBean oldAuthViewBean = null;
						FormViewBean oldFormViewBean = null;
						
						// Without the old form both old beans stay null, nothing can match, and
						// the method returns null.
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
											
											// Beyond the authorization name, the names of the two
											// views must be equal. The break keeps the first match
											// in newOperationList order.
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
							// formInfo[0] holds the new view id and formInfo[1] the new
							// authorization id, both as strings.
							String[] formInfo = new String[2];
							formInfo[0] = String.valueOf(newAuthViewBean.getFormViewId());
							formInfo[1] = newAuthViewBean.getId().toString();
							return formInfo;
						}
					}
				}
			}
		}
		// Any failed step ends here, so callers must handle null.
		return null;
	}
	
	public String getLatestOperationName(String formApp, String operationName){
		// Looks up the newest authorization id and returns its name.
		FormCacheManager formCacheManager = (FormCacheManager)AppContext.getBean("formCacheManager");
		// Every failure is logged and the original input is returned: a non-numeric id, an
		// unmapped id whose null is unboxed into the long, or a missing authorization bean.
		try {
			long operationIdLong = Long.parseLong(operationName);
			long operationIdNew = formCacheManager.getNewOperationId(Long.parseLong(formApp), operationIdLong);
			return formCacheManager.getAuth(operationIdNew).getName();
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
		}
		return operationName;
	}
	
	//老模板ID得到新模板ID 
	public Long getLatestOperationId(Long formApp, Long operationName){
		FormCacheManager formCacheManager = (FormCacheManager)AppContext.getBean("formCacheManager");
		// Returns the mapped id when FormCacheManager knows one; otherwise the given id comes back
		// unchanged.
		Long temp = formCacheManager.getNewOperationId(formApp, operationName);
		if(temp!=null){
			operationName = temp;
		}
		return operationName;
	}
	
	//得到form id
	public Long getLatestFormViewId(String formApp, Long operationName, Long form ){
		FormCacheManager formCacheManager = (FormCacheManager)AppContext.getBean("formCacheManager");
		// The authorization bean carries its view id. When the authorization is unknown, the
		// caller's form id is returned untouched.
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
		// Builds one BO per view of the form, carrying only id and view name, with no
		// authorization list.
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
			// The BOs follow the order of the form's view list.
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
		// Lists the authorizations offered when binding a form to a workflow node.
		FormManager formManager = (FormManager)AppContext.getBean("formManager");
		List<NodeBindFormOperationBO> list = new ArrayList<NodeBindFormOperationBO>();
		// 获取表单
		FormBean edittingFormBean = formManager.getForm(Long.parseLong(formApp));
		FormBean realEdittingFormBean = formManager.getEditingForm();
		if (realEdittingFormBean != null && realEdittingFormBean.getId().toString().equals(formApp)) {
			edittingFormBean = realEdittingFormBean;
		}
		List<FormAuthViewBean> operationList = null;
		// The node id "start" gets the form's new-record authorizations; any other node gets its
		// update and show authorizations.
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
				// Display name is "viewName.authName". viewName is an extra attribute on the
				// authorization bean; if none was set, string concatenation writes "null" as the
				// prefix.
				vo.setName(operation.getExtraAttr("viewName")+"."+operation.getName());
				// The value joins view id and authorization id with "|", e.g. "123|456". The
				// node-binding UI stores this pair.
				vo.setValue(operation.getFormViewId()+"|"+operation.getId());
				vo.setType(operation.getType());
				// Stored as the text "true" or "false".
				vo.setDefaultTag(String.valueOf(operation.isDefaultAuth()));
				list.add(vo);
			}
		}
		return list;
	}
	
	public List<NodeBindFormViewBO> getNodeBindFormViewBOs(String formApp, String nodeId){
		// Same form resolution and start/other split as getNodeBindFormOperationList, but the
		// result is grouped by view.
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
		// Delegates to the private overload, which builds one NodeBindFormViewBO per view holding
		// its authorizations.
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
		// The LinkedHashMap is keyed by view id, so views appear in the order their first
		// authorization shows up in operationList.
		Map<Long,NodeBindFormViewBO > nodeBindMutiFormViewMap = new LinkedHashMap<Long,NodeBindFormViewBO>();
		if (operationList!=null && operationList.size()>0) {
			NodeBindFormOperationBO vo;
			for (FormAuthViewBean operation : operationList) {
				// Each authorization is converted exactly as in getNodeBindFormOperationList:
				// "viewName.authName" name and "viewId|authId" value.
				vo = new NodeBindFormOperationBO();
				vo.setId(String.valueOf(operation.getId()));
				vo.setName(operation.getExtraAttr("viewName")+"."+operation.getName());
				vo.setValue(operation.getFormViewId()+"|"+operation.getId());
				vo.setType(operation.getType());
				vo.setDefaultTag(String.valueOf(operation.isDefaultAuth()));
				
				// A view seen before gets the authorization added to its existing map. A repeated
				// authorization id keeps the first entry.
				NodeBindFormViewBO myBindMutiFormView =nodeBindMutiFormViewMap.get(operation.getFormViewId());
				if(null != myBindMutiFormView){
					Map<Long,NodeBindFormOperationBO> operations = myBindMutiFormView.getOperations();
					if(null == operations.get(operation.getId())){
						operations.put(operation.getId(),vo);
						myBindMutiFormView.setOperations(operations);
					}					
				}else{
					// The first authorization of a view creates the view BO; the view name comes
					// from that authorization's viewName extra attribute.
					myBindMutiFormView =	 new NodeBindFormViewBO();
					myBindMutiFormView.setId(operation.getFormViewId());
					myBindMutiFormView.setFormName(String.valueOf(operation.getExtraAttr("viewName")));
					Map<Long,NodeBindFormOperationBO> operations = new LinkedHashMap<Long,NodeBindFormOperationBO>();
					operations.put(operation.getId(),vo);
					myBindMutiFormView.setOperations(operations);
				}				
				// Writing the same BO back under its view id keeps the map unchanged for existing
				// views and inserts new ones.
				nodeBindMutiFormViewMap.put(operation.getFormViewId(), myBindMutiFormView);
			}
		}
		List<NodeBindFormViewBO> ret = null;
		Collection<NodeBindFormViewBO> mutiformViews =  nodeBindMutiFormViewMap.values();
		// With no authorizations, Collections.emptyList() is returned. That list cannot be
		// modified, so callers must not add to it.
		if(Strings.isNotEmpty(mutiformViews)){
			ret = new ArrayList<NodeBindFormViewBO>(mutiformViews.size());
			for (NodeBindFormViewBO bo : mutiformViews) {
				ret.add(bo);
			}
		}else{
			ret = Collections.emptyList();
		}
		return ret;
	}

	/**
	 * 通过表单编号，权限编号字符串，获取节点绑定的表单视图
	 */
	public List<NodeBindFormViewBO> parseNodeBindFormViewBO(String nodeFormApp, String nodeOperation) {
		//nodeOperation 格式：1543676086.-8356871640009886809_-4640821381489354090.-6385903027550595567
		if(StringUtil.checkNull(nodeFormApp)||StringUtil.checkNull(nodeOperation)){
			// A blank form id or operation string (as judged by StringUtil.checkNull) returns null
			// rather than an empty list.
			return null;
		}
		FormManager formManager = (FormManager) AppContext.getBean("formManager");

		Map<Long, FormBean> f=new HashMap<Long, FormBean>();

		// Resolves the stored form and prefers the editing form when the ids match, as the other
		// binding methods do.
		FormBean edittingFormBean = formManager.getForm(Long.parseLong(nodeFormApp));
		FormBean realEdittingFormBean = formManager.getEditingForm();
		if(realEdittingFormBean != null && realEdittingFormBean.getId().toString().equals(nodeFormApp)){
			edittingFormBean = realEdittingFormBean;
		}

		List< FormAuthViewBean> operationList=new ArrayList< FormAuthViewBean>();
		// FormUtil.paraseOperationIds breaks the operation string apart; each returned element is
		// then parsed as a Long authorization id.
		String[] authViewId = FormUtil.paraseOperationIds(nodeOperation);
		for(String str : authViewId){//1543676086.-8356871640009886809
			// The id must exist in the form, and its view must exist too; neither lookup is
			// null-checked here.
			FormAuthViewBean authViewBean = edittingFormBean.getAuthViewBeanById(Long.parseLong(str));
			FormViewBean viewBean = edittingFormBean.getFormView(authViewBean.getFormViewId());
			// Stores the view name on the form's own authorization bean. The grouping overload
			// reads this attribute back, and any later reader of that bean sees it too.
			authViewBean.putExtraAttr("viewName", viewBean.getFormViewName());
			operationList.add(authViewBean);
		}
		return getNodeBindFormViewBOs(edittingFormBean, operationList);
	}



	/**
	 * formApp 指定form的applicationCategoryId
	 * operationId 指定的操作ID
	 */
	public String getLatestFormViewAndOprationName(String formApp, String operationId) {
		FormCacheManager formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
		// Stays "" when the form, the authorization or its view cannot be found.
		String display = "";

		//获取form对象
		FormBean fbBean = FormService.getForm(Long.parseLong(formApp));
		if (fbBean != null) {
			long operationIdLong = Long.parseLong(operationId);
			//先获取最新的操作按钮ID，防止流程设计器权限时出错
			long operationIdNew = formCacheManager.getNewOperationId(Long.parseLong(formApp), operationIdLong);
			FormAuthViewBean favb = formCacheManager.getAuth(operationIdNew);
			FormViewBean formViewBean =null;
			if (favb != null) {
				long formViewId = favb.getFormViewId();
				// The view is taken from the authorization's own view id, not passed in by the
				// caller.
				formViewBean = fbBean.getFormView(formViewId);
			}
			if (formViewBean != null) {
				List<FormAuthViewBean> operationList = formViewBean.getOperations();
				if (operationList != null && operationList.size() > 0) {
					// No break, so if the id appeared twice in the view the last match would set
					// the display. The format is "ViewName.AuthName".
					for (FormAuthViewBean operation : operationList) {
						if (operationIdNew == operation.getId()) {
							display = formViewBean.getFormViewName() + "." + operation.getName();
						}
					}
				}
			}
		}
		return display;
	}



	/**
	 * Parses operationm as parts of the form "viewId.authId" joined by "_". For each part whose
	 * authorization belongs to this form, it maps the view id to {viewName, "viewName.authName"}.
	 */
	public Map<Long, String[]> getFormMutilDisplayMap(String formApp, String operationm){
		FormCacheManager formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
		Map<Long, String[]> mutilDisplayMap = new HashMap<Long, String[]>();
		FormBean fbBean = FormService.getForm(Long.parseLong(formApp));
		if (fbBean != null && Strings.isNotBlank(operationm)) {
			// The literal strings "null" and "undefined", which callers can send for a missing
			// value, yield an empty map.
			if("null".equals(operationm) || "undefined".equals(operationm)){
			    return mutilDisplayMap;
			}
			String[] operations = null;
			// "_" separates the view/authorization pairs, e.g. "11.22_33.44" gives "11.22" and
			// "33.44".
			operations = operationm.split("_");
			if(null!=operations){
				for(int i=0;i<operations.length;i++){
					//多视图操作Id
					String formViewOperation = operations[i];
					if(Strings.isNotBlank(formViewOperation)){
						// "." is written as "[.]" because split takes a regular expression, where
						// an unescaped dot matches any character. A part without a dot has no
						// element [1], and the resulting exception is not caught here.
						String[] viewAndOperation =formViewOperation.split("[.]");
						if(null!=viewAndOperation){
							String myviewId = viewAndOperation[0];
							String myoperationId = viewAndOperation[1];
							String[] infos=new String[2];
							// Unlike getLatestFormViewAndOprationName, the authorization id is not
							// remapped to a newer id first.
							FormAuthViewBean favb = formCacheManager.getAuth(Long.parseLong(myoperationId));
							FormViewBean formViewBean = null;
							if (favb != null) {
								long formViewId = favb.getFormViewId();
								// The view comes from the authorization's own view id; the view id
								// in the part is not consulted.
								formViewBean = fbBean.getFormView(formViewId);
							}
							if (formViewBean != null) {
								List<FormAuthViewBean> operationList = formViewBean.getOperations();
								if (operationList != null && operationList.size() > 0) {
									for (FormAuthViewBean operation : operationList) {
										if (myoperationId.equals(operation.getId().toString())) {
											String display1 =formViewBean.getFormViewName() + "." + operation.getName();
											infos[0]=formViewBean.getFormViewName();
											infos[1]= display1;
											// Keyed by view id, so two parts whose authorizations
											// belong to the same view leave only the later one.
											mutilDisplayMap.put(formViewBean.getId(), infos);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return mutilDisplayMap;
	}

	/**
	 * Orders the entries of getFormMutilDisplayMap by the form's own view order. Views not in the
	 * map are skipped; e.g. map {B, A} over views [A, B, C] gives [A, B].
	 */
	public List<String[]> getFormMutilDisplayList(String formApp,Map<Long, String[]> mutilDisplayMap){
		List<String[]> mutilDisplayList = new ArrayList<String[]>();
		FormBean fbBean = FormService.getForm(Long.parseLong(formApp));
		if (fbBean != null) {
			List<FormViewBean> views = fbBean.getFormViewList();
			FormViewBean formViewBean =null;
			for (int i = 0; i < views.size(); i++) {
				formViewBean = views.get(i);
				if(null!=mutilDisplayMap.get(formViewBean.getId())){
					mutilDisplayList.add(mutilDisplayMap.get(formViewBean.getId()));
				}
			}
		}
		return mutilDisplayList;
	}




	/**
	 * 获取选择分支的自动条件选项值（所有表的）
	 */
	public List<WorkflowFormBranchBO> getBranchAllFormFields(String formAppId) {
		// A null fieldName means no table filter, so fields from every table are returned.
		return getFormFieldsForBranch(formAppId, null);
	}



	/**
	 * Builds branch BOs for every field that getDisplayFormField allows. When fieldName is given,
	 * only fields from that field's table are kept.
	 */
	private List<WorkflowFormBranchBO> getFormFieldsForBranch(String formAppId, String fieldName) {
		List<WorkflowFormBranchBO> vos = new ArrayList<WorkflowFormBranchBO>();

		List<String[]> fieldList = null;
		// Uses the editing form when one matches, so newly added fields are offered.
		FormBean formBean = this.getCurrentEditingForm(formAppId);
		Map<String, FormFieldBean> name2FieldBean = new HashMap<String, FormFieldBean>();
		if(formBean != null) {
			// This call also writes each field's table-index attribute, which the labels built by
			// getDisplayFormField depend on.
			List<FormFieldBean> fieldBeanList = this.getFieldBeanListByTableSort(formBean);
			if(Strings.isNotEmpty(fieldBeanList)) {
				for(FormFieldBean bean : fieldBeanList) {
					// Index by internal name so the [label, name] pairs returned below can be
					// turned back into field beans.
					name2FieldBean.put(bean.getName(), bean);
				}
			}
			// getDisplayFormField drops controls that cannot take part in conditions and tags the
			// rest with relation and realType extras.
			fieldList = this.getDisplayFormField(fieldBeanList,formBean);
		}
		if(Strings.isNotEmpty(fieldList)) {
			for(String[] arr : fieldList) {
				String label = arr[0];
				String name = arr[1];
				FormFieldBean bean = name2FieldBean.get(name);
				// With a fieldName filter, the owner tables are compared ignoring case. The
				// reference field must exist in the map; it is not null-checked.
				if(Strings.isNotBlank(fieldName)) {
					FormFieldBean currentBean = name2FieldBean.get(fieldName);
					if(!currentBean.getOwnerTableName().equalsIgnoreCase(bean.getOwnerTableName())) {
						continue;
					}
				}
				// convert2BranchVO returns null for a null bean, and such a null is still added to
				// the list.
				WorkflowFormBranchBO vo = this.convert2BranchVO(bean);
				if(null!=vo){
					// The label is the "[table]display(type)" text built by getFieldDisplayLabel.
					vo.setComplexLabel(label);
				}
				vos.add(vo);
			}
		}
		return vos;
	}




	/**
	 * 获取选择分支的自动条件选项值（从表的）
	 */
	public List<WorkflowFormBranchBO> getBranchSlaveFormFields(String formApp,String fieldName) {
		// Same as getBranchAllFormFields, but limited to the table that owns fieldName.
		return this.getFormFieldsForBranch(formApp, fieldName);
	}

	/**
	 * Copies the basic field properties into a branch BO. realInputType is filled only when
	 * getDisplayFormField has already tagged the field with realType.
	 */
	private WorkflowFormBranchBO convert2BranchVO(FormFieldBean field) {
		if(field == null) {
			return null;
		}
		WorkflowFormBranchBO vo = new WorkflowFormBranchBO();
		vo.setName(field.getName());
		vo.setDisplay(field.getDisplay());
		vo.setFieldType(field.getFieldType());
		vo.setInputType(field.getInputType());
		vo.setMasterField(field.isMasterField());
		vo.setSubField(field.isSubField());
		if(null!=field.getExtraAttr("realType")){
			vo.setRealInputType(field.getExtraAttr("realType").toString());
		}

		return vo;
	}


	/**
	 * 因为解析form表单时，解析后的fieldBeanList是按次序存放的，在分支条件设置中需要按照表单设计的tablelist顺序处理字段，所以需要做重新处理
	 */
	private List<FormFieldBean> getFieldBeanListByTableSort(FormBean formBean) {
		// Fields are appended table by table in tableList order, so branch pickers group master
		// fields and then each son table.
		List<FormFieldBean> fieldBeanList = new ArrayList<FormFieldBean>();

		List<FormTableBean> tableList = formBean.getTableList();
		// The main table is tagged "" and son tables are numbered in order; e.g. tables [main,
		// sonA, sonB] tag their fields "", "1", "2".
		int index = 1;//主表标记为空字符串，从表标记为1，2，3，4...依次递增
		for (FormTableBean tempFormTableBean : tableList) {
			List<FormFieldBean> temp = tempFormTableBean.getFields();
			String flag = "";
			if(!tempFormTableBean.isMainTable()){
				flag = String.valueOf(index);
				index ++;
			}
			if (temp != null && !temp.isEmpty()) {
				for(FormFieldBean tempf : temp){
					// Writes the attribute onto the form's own field beans, not copies, so it
					// persists for other readers of the same form bean.
					tempf.putExtraAttr("NotMasterTableFlag", flag);
				}
				fieldBeanList.addAll(temp);
			}
		}
		return fieldBeanList;
	}

	/**
	 * 获取编辑form
	 */
	public FormBean getCurrentEditingForm(String formApp) {
		// Central form resolver for this class: a blank id returns whatever form is being edited
		// (possibly null). Otherwise the stored form is returned, replaced by the editing form
		// when their ids match.
		FormManager formManager = (FormManager) AppContext.getBean("formManager");
		FormBean edittingFormBean = null;
		if(Strings.isNotBlank(formApp)){
			edittingFormBean = formManager.getForm(Long.parseLong(formApp));
			FormBean realEdittingFormBean = formManager.getEditingForm();
			if(realEdittingFormBean != null && realEdittingFormBean.getId().toString().equals(formApp)){
				edittingFormBean = realEdittingFormBean;
			}
		}else{
			edittingFormBean = formManager.getEditingForm();
		}
		return edittingFormBean;
	}



	/**
	 * 获取选择分支的条件选项值（字段）
	 */
	public List<String[]> getSlaveFormFieldListForBranch(String formApp,String fieldName) {
		// Returns null when fieldName or the form is null, or when the form has no fields.
		// Otherwise it returns display pairs for every field in the same table as fieldName.
		FormBean formBean = this.getCurrentEditingForm(formApp);
		List<String[]> slaveFieldList = null;
		List<FormFieldBean> tempList = new ArrayList<FormFieldBean>(0);
		if(fieldName != null && formBean != null) {
			List<FormFieldBean> fieldList = formBean.getAllFieldBeans();

			//先获取字段的所属，再去查找所属字段的主从表的所有字段列表
			FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName);
			if(fieldList != null && fieldList.size() > 0){
				for (FormFieldBean field : fieldList) {
					if (field != null) {
						// Each field's owner table is lower-cased before comparing with the
						// reference field's owner as stored, so the match depends on the reference
						// name already being lower-case.
						if(formFieldBean.getOwnerTableName().equals(field.getOwnerTableName().toLowerCase())){
							tempList.add(field);
						}
					}
				}
				// The same-table list passes through getDisplayFormField, so unsupported controls
				// are still filtered out.
				slaveFieldList = this.getDisplayFormField(tempList,formBean);
			}
		}
		return slaveFieldList;
	}

	public String getSlaveFormFieldJsonForBranch(String formApp,String fieldName) throws Exception {
		// Same same-table selection as getSlaveFormFieldListForBranch, returned as JSON instead of
		// display pairs.
		FormBean formBean = this.getCurrentEditingForm(formApp);
		List<FormFieldBean> tempList = new ArrayList<FormFieldBean>(0);
		if(fieldName != null && formBean != null) {
			List<FormFieldBean> fieldList = formBean.getAllFieldBeans();

			//先获取字段的所属，再去查找所属字段的主从表的所有字段列表
			FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName);
			if(fieldList != null && fieldList.size() > 0){
				for (FormFieldBean field : fieldList) {
					if (field != null) {
						if(formFieldBean.getOwnerTableName().equals(field.getOwnerTableName().toLowerCase())){
							tempList.add(field);
						}
					}
				}
			}
		}

		String fieldJSON = formFieldBeanListToJSON(tempList);
		// Guards against a blank JSON string from the serializer; an empty list already comes back
		// as "[]".
		if(fieldJSON==null || "".equals(fieldJSON.trim())){
			fieldJSON = "[]";
		}
		return fieldJSON;

	}


	/**
	 * 获取选择分支的条件选项值（时间或日期字段）
	 */
	public List<String[]> getFormDateFieldListForBranch(String formApp,String formsonId, String type) {
		// Lists date fields for a branch. A blank formsonId selects master fields; otherwise
		// fields whose owner table equals formsonId.
		FormBean formBean = this.getCurrentEditingForm(formApp);
		List<FormFieldBean> slaveFieldList = null;
		List<String[]> slaveFieldDisplayList = null;
		if(formBean != null) {
			// Blank means null or all whitespace after trim.
			boolean isMain = formsonId == null || "".equals(formsonId.trim());
			String ownerTableName = formsonId;

			List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
			slaveFieldList = new ArrayList<FormFieldBean>();
			if(fieldList != null && fieldList.size() > 0){
				// type "date" accepts both date and datetime fields; "datetime" accepts only
				// datetime fields. Any other type value yields an empty list.
				if("date".equals(type)){
					//兼容空输入框日期，空输入框日期是扩展日期字段
					for (FormFieldBean field : fieldList) {
						// The real type is used so a relation that ends on a date control, or a
						// text box typed as a date, is included.
						FormFieldComBean.FormFieldComEnum fieldRealType  = this.getRealType(field,formBean);
						if(FormFieldComBean.FormFieldComEnum.EXTEND_DATE.equals(fieldRealType) || FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.equals(fieldRealType)){
							// For the main table only master fields qualify. A non-master field
							// falls through to the owner-table test, which compares against the
							// blank formsonId.
							if(isMain && field.isMasterField()){
								slaveFieldList.add(field);
							}else if(field.getOwnerTableName().equals(ownerTableName)){
								slaveFieldList.add(field);
							}
						}
					}
				}else if("datetime".equals(type)){
					for (FormFieldBean field : fieldList) {
						FormFieldComBean.FormFieldComEnum fieldRealType  = this.getRealType(field,formBean);
						if(FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.equals(fieldRealType)){
							if(isMain && field.isMasterField()){
								slaveFieldList.add(field);
							}else if(field.getOwnerTableName().equals(ownerTableName)){
								slaveFieldList.add(field);
							}
						}
					}
				}
			}
			// Runs even when no field qualified; the display filter then returns an empty list.
			slaveFieldDisplayList = this.getDisplayFormField(slaveFieldList,formBean);
		}

		return slaveFieldDisplayList;
	}

	public String getFormDateFieldJsonForBranch(String formApp,String formsonId, String type) throws Exception {
		// Same selection as getFormDateFieldListForBranch, serialized to JSON without the display
		// filter.
		FormBean formBean = this.getCurrentEditingForm(formApp);
		List<FormFieldBean> slaveFieldList = null;
		if(formBean != null) {
			boolean isMain = formsonId == null || "".equals(formsonId.trim());
			String ownerTableName = formsonId;

			List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
			slaveFieldList = new ArrayList<FormFieldBean>();
			if(fieldList != null && fieldList.size() > 0){
				if("date".equals(type)){
					//兼容空输入框日期，空输入框日期是扩展日期字段
					for (FormFieldBean field : fieldList) {
						FormFieldComBean.FormFieldComEnum fieldRealType  = this.getRealType(field,formBean);
						if(FormFieldComBean.FormFieldComEnum.EXTEND_DATE.equals(fieldRealType) || FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.equals(fieldRealType)){
							if(isMain && field.isMasterField()){
								slaveFieldList.add(field);
							}else if(field.getOwnerTableName().equals(ownerTableName)){
								slaveFieldList.add(field);
							}
						}
					}
				}else if("datetime".equals(type)){
					for (FormFieldBean field : fieldList) {
						FormFieldComBean.FormFieldComEnum fieldRealType  = this.getRealType(field,formBean);
						if(FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.equals(fieldRealType)){
							if(isMain && field.isMasterField()){
								slaveFieldList.add(field);
							}else if(field.getOwnerTableName().equals(ownerTableName)){
								slaveFieldList.add(field);
							}
						}
					}
				}
			}
		}

		// A null list (no form) and an empty list both end up as "[]".
		String fieldJSON = formFieldBeanListToJSON(slaveFieldList);
		if(fieldJSON==null || "".equals(fieldJSON.trim())){
			fieldJSON = "[]";
		}
		return fieldJSON;
	}
	
	private List<WorkflowFormBranchBO> convert2WorkflowFormBranchVO(FormBean formBean,
			List<String[]> slaveFieldDisplayList) {
		// Rebuilds branch BOs from [label, name] pairs, attaching the label to each.
		List<WorkflowFormBranchBO> vos= new ArrayList<WorkflowFormBranchBO>();
    	List<FormFieldBean> slaveFieldList= new ArrayList<FormFieldBean>();
    	if(Strings.isNotEmpty(slaveFieldDisplayList)){
    		for(String[] arr:slaveFieldDisplayList){
    			String label = arr[0];
    			String name = arr[1];
    			// Looked up by internal name, which is what getDisplayFormField stores in element
    			// [1]; unknown names add a null BO.
    			FormFieldBean bean = formBean.getFieldBeanByName(name);
    			WorkflowFormBranchBO vo = this.convert2BranchVO(bean);
    			if(null!=vo){
    				vo.setComplexLabel(label);
    			}
    			vos.add(vo);
    		}
    	}
		return vos;
	}

    /**
     * 获取选择分支的选项值（字段）， line 2触发条件 = line 1表单
     */
	public List<String[]> getFormSameFieldListForBranch(String formApp,String fieldName) {
		// Returns display pairs of the text-like fields sharing fieldName's table, as chosen by
		// getTheSameTypeFormField.
		FormBean formBean = this.getCurrentEditingForm(formApp);
		List<FormFieldBean> slaveFieldList = null;
		List<String[]> slaveFieldDisplayList = null;
		if(formBean != null) {
			List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
			// The reference field is resolved by display name or internal name and passed on
			// without a null check.
			FormFieldBean targetFieldBean = this.getFormFieldBean(formBean, fieldName);
			slaveFieldList = this.getTheSameTypeFormField(fieldList, targetFieldBean, formBean);
			slaveFieldDisplayList = this.getDisplayFormField(slaveFieldList,formBean);
		}
		return slaveFieldDisplayList;
	}



	/**
	 * Same selection as getFormSameFieldListForBranch, turned into branch BOs. With no form the
	 * pair list stays null and an empty BO list results.
	 */
	public List<WorkflowFormBranchBO> getBranchInExcludeFormFields(String formApp,String fieldName) {
		FormBean formBean = this.getCurrentEditingForm(formApp);
		List<FormFieldBean> slaveFieldList = null;
		List<String[]> slaveFieldDisplayList = null;
		if(formBean != null) {
			List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
			FormFieldBean targetFieldBean = this.getFormFieldBean(formBean, fieldName);
			slaveFieldList = this.getTheSameTypeFormField(fieldList, targetFieldBean, formBean);
			slaveFieldDisplayList = this.getDisplayFormField(slaveFieldList,formBean);
		}
		return this.convert2WorkflowFormBranchVO(formBean,slaveFieldDisplayList);
	}

	/**
     * 获取选择分支的选项值（字段）， line 2触发条件 = line 1表单
     */
	public String getFormSameFieldJsonForBranch(String formApp, String fieldName) throws Exception {
		// Same selection again, serialized to JSON; "[]" when there is no form or no match.
		FormBean formBean = this.getCurrentEditingForm(formApp);
		List<FormFieldBean> slaveFieldList = null;
		if(formBean != null) {
			List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
			FormFieldBean targetFieldBean = this.getFormFieldBean(formBean, fieldName);
			slaveFieldList = this.getTheSameTypeFormField(fieldList, targetFieldBean, formBean);
		}

		String fieldJSON = formFieldBeanListToJSON(slaveFieldList);
		if(fieldJSON==null || "".equals(fieldJSON.trim())){
			fieldJSON = "[]";
		}
		return fieldJSON;


	}
    
    /**
     * 根据选择的表单扩展字段获取条件基础分支扩展属性（如是不是员工输入域等）
     * formApp：流程所属的表单ID
     * fieldName：流程选择的表单字段名称
     */
    @Override
    public WorkflowFromBranchExtendBO getBranchExtendFormFields(String formApp, String fieldName) throws Exception {
        // Enum items for radio, select and HR-derived attributes are read through this bean.
        EnumManager enumManagerNew = (EnumManager)AppContext.getBean("enumManagerNew");
        //是否显示“以下选择”
        boolean isShowRadio = false;
        boolean isShowSameType = false;//是否显示同类型表单字段
        boolean isShowDisignerByUser = false;//是否显示指定分支
        // Each flag below is copied into the returned BO and controls one part of the branch
        // condition designer; cases in the switch only ever turn flags on or off.
        boolean isShowOperation = true;//是否显示[等于][包括] 操作按钮
        //是否有大于、小于等非等于运算符
        boolean isHasOtherNotEqualOperator=false;
        boolean isHasLevelOperator = false; //是否有级别选择框
        boolean isCanSetByExtend = true;
        // External type of the real field. Any value other than the Inner ordinal marks the field
        // as an external one.
        int externalType = 0;
        boolean isVjionField = false;
        String type = "";
        String typeText = "";
        FormBean formBean = getCurrentEditingForm(formApp);
        FormFieldBean currentFieldBean = null;//本流程字段
        FormFieldBean sourceFieldBean = null;
        FormBean sourceFormBean = null;
        List<FormFieldBean> formFieldList = null;
        List<String[]> thisFormList = new ArrayList<String[]>();
        WorkflowFromBranchExtendBO vo = null;
        List<CtpEnumItem> enumList = null;
        // A missing form or a blank field name is rejected with a BusinessException rather than an
        // empty result.
        if(formBean==null|| Strings.isNotBlank(fieldName)==false) {
            throw new BusinessException("没有找到表单控件!");
        }
        else {
            
            // System data fields such as creator and create/modify date are not form fields, so a
            // stand-alone FormFieldBean with database type VARCHAR is built for them. The creator
            // becomes a member control and the two dates become date controls; any other key in
            // that list gets no input type here.
            List<String> systemDataFieldList = FormulaEnums.SystemDataField.getSystemDataFieldForExtend();
            if(systemDataFieldList.contains(fieldName)) {
                FormFieldBean sysFormField = new FormFieldBean();
                sysFormField.setDisplay(FormulaEnums.SystemDataField.getEnumByKey(fieldName).getText());
                sysFormField.setFieldType(Enums.FieldType.VARCHAR.getKey());
                if(FormulaEnums.SystemDataField.creator.getKey().equals(fieldName)) {
                    sysFormField.setInputType(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey());
                }
                else if(FormulaEnums.SystemDataField.createDate.getKey().equals(fieldName) 
                    || FormulaEnums.SystemDataField.modify_date.getKey().equals(fieldName)) {
                    //创建日期、修改日期
                    sysFormField.setInputType(FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey());
                }
                currentFieldBean = sysFormField;
            } else {
                // Ordinary fields are resolved by display name first, then by internal name.
                currentFieldBean = getFormFieldBean(formBean, fieldName);
            }
            formFieldList = formBean.getAllFieldBeans();
        
            if(currentFieldBean!=null) {
                sourceFieldBean = currentFieldBean;
                sourceFormBean = formBean;
                // Read from the real field behind any reference; a BusinessException from
                // findRealFieldBean leaves this method.
                externalType = currentFieldBean.findRealFieldBean().getExternalType();
                boolean needLoop = false;
                // level counts same-form relation hops. It decides how many rounds the SELECT
                // target branch expands enum items into child levels.
                int level = 1;
                // Each pass classifies sourceFieldBean. The RELATIONFORM branch, the cross-form
                // RELATION branch and a RELATION target set needLoop, swap in the target field and
                // form, and go around again. Flags set on earlier passes are kept.
                do{
                    needLoop = false;
                    FormFieldComBean.FormFieldComEnum myFormFieldComEnum = sourceFieldBean.getInputTypeEnum();
                    // A relation adopts its final input type unless that type is blank or SELECT.
                    // Relations ending on a select stay RELATION so the enum expansion below runs.
                    if(myFormFieldComEnum.equals(FormFieldComBean.FormFieldComEnum.RELATION)){
                        //关联字段,取其最终类型
                        String finalFormFieldComEnum = sourceFieldBean.getFinalInputType(true);
                        if(Strings.isNotBlank(finalFormFieldComEnum)&&!FormFieldComBean.FormFieldComEnum.SELECT.getKey().equals(finalFormFieldComEnum)) {
                            //最终类型为下拉框时保留关联类型
                            myFormFieldComEnum = FormFieldComBean.FormFieldComEnum.getEnumByKey(finalFormFieldComEnum);
                        }
                    }
                    type = myFormFieldComEnum.getKey();
                    typeText = myFormFieldComEnum.getText();
                    switch(myFormFieldComEnum) {
                        case TEXT:
                        case LABLE:
                            isCanSetByExtend = false;
                            // Text or label fields stored as TIMESTAMP are presented as date
                            // controls and those stored as DATETIME as datetime controls. Both
                            // unlock the non-equality operators and the same-type list.
                            if(Enums.FieldType.TIMESTAMP.getKey().equals(sourceFieldBean.getFieldType())) {
                                isHasOtherNotEqualOperator = true;
                                isShowDisignerByUser = true;
                                isShowSameType = true;
                                isShowRadio = true;
                                
                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                            }
                            else if(Enums.FieldType.DATETIME.getKey().equals(sourceFieldBean.getFieldType())) {
                                isHasOtherNotEqualOperator = true;
                                isShowDisignerByUser = true;
                                isShowSameType = true;
                                isShowRadio = true;
                                
                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey();
                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getText();
                            }
                            break;
                        // Multi-line text offers only the plain text condition.
                        case TEXTAREA:
                            isCanSetByExtend = false;
                            break;
                        // Member, account and department fields enable the designer selection, the
                        // same-type field list and the radio choice.
                        case EXTEND_MEMBER:
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true;                                 
                            break;
                        case EXTEND_ACCOUNT:
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true;                         
                            break;
                        case EXTEND_DEPARTMENT:
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true; 
                            break;
                        // Exchange-task and query-task results are shown as text unless the stored
                        // type is a date or datetime, mirroring the text case above.
                        case EXTEND_EXCHANGETASK:
                        case EXTEND_QUERYTASK:
                            isCanSetByExtend = false;
                            type = FormFieldComBean.FormFieldComEnum.TEXT.getKey();
                            typeText = FormFieldComBean.FormFieldComEnum.TEXT.getText();
                            
                            if(Enums.FieldType.TIMESTAMP.getKey().equals(sourceFieldBean.getFieldType())) {
                                isHasOtherNotEqualOperator = true;
                                isShowDisignerByUser = true;
                                isShowSameType = true;
                                isShowRadio = true;
                                
                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                            }
                            else if(Enums.FieldType.DATETIME.getKey().equals(sourceFieldBean.getFieldType())) {
                                isHasOtherNotEqualOperator = true;
                                isShowDisignerByUser = true;
                                isShowSameType = true;
                                isShowRadio = true;
                                
                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey();
                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getText();
                            }
                            break;
                        case EXTEND_DATE:
                        case EXTEND_DATETIME:
                            isHasOtherNotEqualOperator = true;
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true; 
                            break;
                        case EXTEND_POST:
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true; 
                            break;
                        // Level fields also get the level comparison operator.
                        case EXTEND_LEVEL:
                            isHasLevelOperator = true;
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true;
                            break;
                        case EXTEND_PROJECT:
                            isShowDisignerByUser = true;
                            isShowSameType = true;
                            isShowRadio = true; 
                            
                            break;
                        case RADIO:
                            isShowDisignerByUser = true;
                            //单选框需要获取到选项列表
                            enumList = enumManagerNew.getFirstLevelItemsByEmumId(sourceFieldBean.getEnumId());
                            break;
                        case SELECT:
                            isShowDisignerByUser = true;
                            //下拉框需要获取到选项列表
                            if(sourceFieldBean.getIsFinalChild()) {
                                enumList = enumManagerNew.getLastCtpEnumItem(sourceFieldBean.getEnumId());
                            }
                            else {
                                enumList = enumManagerNew.getCtpEnumItem(Long.valueOf(sourceFieldBean.getEnumId()), sourceFieldBean.getEnumLevel());
                            }
                            break;
                        case CHECKBOX:
                            isShowDisignerByUser = true;
                            // Checkboxes hide the equals/contains operator buttons.
                            isShowOperation = false;
                            break;
                        case RELATIONFORM:
                            isShowDisignerByUser = true;
                            // The relation-form target is looked up in the related form. If found,
                            // the loop repeats on it; otherwise classification stops with only the
                            // designer flag set.
                            Long toFormApp = sourceFieldBean.getFormRelation().getToRelationObj();
                            String toFieldName = sourceFieldBean.getFormRelation().getToRelationAttr();
                            FormBean toFormBean = FormService.getForm(toFormApp);
                            if(toFormBean!=null) {
                                FormFieldBean toField = getFormFieldBean(toFormBean,toFieldName);
                                if(toField!=null) {
                                    needLoop = true;
                                    sourceFieldBean = toField;
                                    sourceFormBean=toFormBean;
                                }
                            }
                            break;
                        case RELATION:
                            isShowDisignerByUser = true;
                            toFormApp = sourceFieldBean.getFormRelation().getToRelationObj();
                            toFieldName = sourceFieldBean.getFormRelation().getToRelationAttr();
                            // viewAttr names which attribute of the target is shown; it decides
                            // the type when the target is a member, project or department field.
                            String viewFieldName = sourceFieldBean.getFormRelation().getViewAttr();
                            //先从当前表单中找，找不到再去外部表单找
                            toFormBean = null;
                            // Long.equals compares the target form id with the current form's id;
                            // a same-form relation is classified from its target right here.
                            if(toFormApp.equals(sourceFormBean.getId())) {
                                toFormBean = sourceFormBean;
                                FormFieldBean toField = getFormFieldBean(toFormBean,toFieldName);
                                if(toField!=null) {
                                    // A member target is classified by its view attribute. Name
                                    // and reporter map to member; account, department, level and
                                    // post map to their own types; birthday and workStartingDate
                                    // map to date. The four HR attributes map to SELECT, and
                                    // anything else disables extend setting.
                                    if(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.equals(toField.getInputTypeEnum())){
                                        //需要判断viewFieldName是什么类型
                                        FormRelationEnums.ViewAttrValue viewAttrValue = FormRelationEnums.ViewAttrValue.getEnumByKey(viewFieldName);
                                        if(viewAttrValue != null){
                                            switch(viewAttrValue){
                                                case name:
                                                case reporter:
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true; 
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getText();
                                                    break;
                                                case account:
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true; 
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getText();
                                                    break;
                                                case department:
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true;
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getText();
                                                    break;
                                                case level:
                                                    isHasLevelOperator = true;
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true;
                                                    
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getText();
                                                    break;
                                                case post:
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true;
                                                    
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_POST.getText();
                                                    break;
                                                case birthday:
                                                case workStartingDate:
                                                    isHasOtherNotEqualOperator = true;
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true;
                                                    
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                                                    break;
                                                // Sex, education level, position and marriage read
                                                // their options from fixed HR enums by code, and
                                                // hide the same-type list and the radio choice.
                                                case sex:/* 性别 */
                                                    isShowDisignerByUser = true;
                                                    isShowOperation = true;
                                                    isShowSameType = false;
                                                    isShowRadio = false;

                                                    type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();

                                                    enumList = enumManagerNew.getEnumItemByProCode(EnumNameEnum.hr_sex_type);
                                                    break;
                                                case edulevel:/* 人员学历级别 */
                                                    isShowDisignerByUser = true;
                                                    isShowOperation = true;
                                                    isShowSameType = false;
                                                    isShowRadio = false;

                                                    type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();

                                                    enumList = enumManagerNew.getEnumItemByProCode(EnumNameEnum.hr_staffInfo_edulevel);
                                                    break;
                                                case position:
                                                    isShowDisignerByUser = true;
                                                    isShowOperation = true;
                                                    isShowSameType = false;
                                                    isShowRadio = false;

                                                    type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();

                                                    enumList = enumManagerNew.getEnumItemByProCode(EnumNameEnum.hr_staffInfo_position);
                                                    break;
                                                case marriage:/* 婚姻状况 */
                                                    isShowDisignerByUser = true;
                                                    isShowOperation = true;
                                                    isShowSameType = false;
                                                    isShowRadio = false;

                                                    type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();

                                                    enumList = enumManagerNew.getEnumItemByProCode(EnumNameEnum.hr_staffInfo_marriage);
                                                    break;
                                                default:
                                                    isCanSetByExtend = false;
                                                    break;
                                            }
                                        }else{
                                            isCanSetByExtend = false;
                                        }
                                    }
                                    else if(FormFieldComBean.FormFieldComEnum.SELECT.equals(toField.getInputTypeEnum())) {
                                        isShowDisignerByUser = true;
                                        isShowOperation = true;
                                        type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                        typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();
                                        
                                        CtpEnumBean enumBean = enumManagerNew.getEnum(toField.getEnumId());
                                        List<CtpEnumItem> tempEnumList = enumManagerNew.getFirstLevelItemsByEmumId(toField.getEnumId());
                                        if(enumBean!=null&&enumBean.getEnumtype().intValue()==4) {
                                            enumList = tempEnumList;
                                        }
                                        else {
                                            
                                            // Runs min(level, 8) rounds; each round replaces the
                                            // list with the children of every current item.
                                            // Example: level 2 gives the children of the
                                            // first-level items, then their children. An empty
                                            // list ends expansion with the last non-empty result.
                                            for(int i=0;i<level&&i<=7;i++) {
                                                if(tempEnumList!=null&&tempEnumList.size()>0) {
                                                    enumList = new ArrayList<CtpEnumItem>();
                                                    List<Long> enumIdList = new ArrayList<Long>(tempEnumList.size());
                                                    for (CtpEnumItem item : tempEnumList) {
                                                        List<CtpEnumItem> temp = null;
                                                        enumIdList.add(item.getId());
                                                        // getEnumItemByRootId is called once per item with a
                                                        // one-element id list, and that list is cleared
                                                        // after each call.
                                                        temp = enumManagerNew.getEnumItemByRootId(enumIdList);
                                                        if(temp!=null&&temp.size()>0) {
                                                            enumList.addAll(temp);
                                                        }
                                                        enumIdList.clear();
                                                    } 
                                                    
                                                    tempEnumList=enumList;
                                                }
                                            }
                                        }
                                    }                                       
                                    else if(FormFieldComBean.FormFieldComEnum.RELATION.equals(toField.getInputTypeEnum())) {
                                        // A relation pointing at another relation deepens level
                                        // and loops on the target, so the final select is expanded
                                        // one level further for each hop.
                                        level++;
                                        needLoop = true;
                                        sourceFieldBean = toField;
                                        sourceFormBean=toFormBean;
                                    }
                                    else if(FormFieldComBean.FormFieldComEnum.EXTEND_EXCHANGETASK.equals(toField.getInputTypeEnum())
                                            ||FormFieldComBean.FormFieldComEnum.EXTEND_QUERYTASK.equals(toField.getInputTypeEnum())) {
                                        isCanSetByExtend = false;
                                        type = FormFieldComBean.FormFieldComEnum.TEXT.getKey();
                                        typeText = FormFieldComBean.FormFieldComEnum.TEXT.getText();
                                        
                                        if(Enums.FieldType.TIMESTAMP.getKey().equals(sourceFieldBean.getFieldType())) {
                                            isHasOtherNotEqualOperator = true;
                                            isShowDisignerByUser = true;
                                            isShowSameType = true;
                                            isShowRadio = true;
                                            
                                            type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                            typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                                        }
                                        else if(Enums.FieldType.DATETIME.getKey().equals(sourceFieldBean.getFieldType())) {
                                            isHasOtherNotEqualOperator = true;
                                            isShowDisignerByUser = true;
                                            isShowSameType = true;
                                            isShowRadio = true;
                                            
                                            type = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey();
                                            typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getText();
                                        }
                                    }
                                    else if(FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.equals(toField.getInputTypeEnum())){
                                        // A project target is classified by the view attribute.
                                        // When that attribute is not a project attribute, the
                                        // member attribute table below is tried instead.
                                        String viewAttr = sourceFieldBean.getFormRelation().getViewAttr();
                                        FormRelationEnums.ProjectViewAttrValue viewType = 
                                            FormRelationEnums.ProjectViewAttrValue.getEnumByKey(viewAttr);
                                        if(null != viewType){
                                            switch(viewType){
                                            case project_manager:
                                            case project_leader:
                                            case project_member:
                                            case project_assistant:
                                            	// People-valued project attributes disable extend
                                            	// setting but leave type as set by earlier passes.
                                            	isCanSetByExtend = false;
                                            	break;
                                            // Number, type, status and progress are text unless
                                            // the relation field's own stored type is a date or
                                            // datetime.
                                            case project_number:
                                            case project_type:
                                            case project_status:
                                            case project_progress:
                                                isCanSetByExtend = false;
                                                type = FormFieldComBean.FormFieldComEnum.TEXT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.TEXT.getText();
                                                
                                                if(Enums.FieldType.TIMESTAMP.getKey().equals(sourceFieldBean.getFieldType())) {
                                                    isHasOtherNotEqualOperator = true;
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true;
                                                    
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                                                }
                                                else if(Enums.FieldType.DATETIME.getKey().equals(sourceFieldBean.getFieldType())) {
                                                    isHasOtherNotEqualOperator = true;
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true;
                                                    
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getText();
                                                }
                                                break;
                                                
                                            // Project start and end dates are offered as date
                                            // controls with range operators.
                                            case project_start_date:
                                            case project_end_date:
                                                isHasOtherNotEqualOperator = true;
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true;
                                                
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                                                break;
                                            default:
                                                isCanSetByExtend = false;
                                                break;
                                            }
                                        }
                                        else{
                                            FormRelationEnums.ViewAttrValue viewType1 = 
                                                FormRelationEnums.ViewAttrValue.getEnumByKey(viewAttr);
                                            if(null != viewType1){
                                                switch(viewType1){
                                                case name:
                                                case reporter:
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true; 
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getText();
                                                    break;
                                                case account:
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true; 
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getText();
                                                    break;
                                                case department:
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true;
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getText();
                                                    break;
                                                case level:
                                                    isHasLevelOperator = true;
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true;
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getText();
                                                    break;
                                                case post:
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true;
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_POST.getText();
                                                    break;
                                                case birthday:
                                                case workStartingDate:
                                                    isHasOtherNotEqualOperator = true;
                                                    isShowDisignerByUser = true;
                                                    isShowSameType = true;
                                                    isShowRadio = true;
                                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                                                    break;
                                                case sex:/* 性别 */
                                                    isShowDisignerByUser = true;
                                                    isShowOperation = true;
                                                    isShowSameType = false;
                                                    isShowRadio = false;

                                                    type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();

                                                    enumList = enumManagerNew.getEnumItemByProCode(EnumNameEnum.hr_sex_type);
                                                    break;
                                                case edulevel:/* 人员学历级别 */
                                                    isShowDisignerByUser = true;
                                                    isShowOperation = true;
                                                    isShowSameType = false;
                                                    isShowRadio = false;

                                                    type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();

                                                    enumList = enumManagerNew.getEnumItemByProCode(EnumNameEnum.hr_staffInfo_edulevel);
                                                    break;
                                                case position:
                                                    isShowDisignerByUser = true;
                                                    isShowOperation = true;
                                                    isShowSameType = false;
                                                    isShowRadio = false;

                                                    type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();

                                                    enumList = enumManagerNew.getEnumItemByProCode(EnumNameEnum.hr_staffInfo_position);
                                                    break;
                                                case marriage:/* 婚姻状况 */
                                                    isShowDisignerByUser = true;
                                                    isShowOperation = true;
                                                    isShowSameType = false;
                                                    isShowRadio = false;

                                                    type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                    typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();

                                                    enumList = enumManagerNew.getEnumItemByProCode(EnumNameEnum.hr_staffInfo_marriage);
                                                    break;
                                                default:
                                                    isCanSetByExtend = false;
                                                    break;
                                                }
                                            }
                                        }   
                                    }
                                    else if(FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.equals(toField
                                            .getInputTypeEnum())){
                                        // A department target is classified by department view
                                        // attributes: manager, leader and member become
                                        // multi-member; member count and code become text; parent
                                        // becomes department.
                                        String viewAttr = sourceFieldBean.getFormRelation().getViewAttr();
                                        //组织架构部门
                                        FormRelationEnums.DepartmentViewAttrValue viewType = 
                                            FormRelationEnums.DepartmentViewAttrValue.getEnumByKey(viewAttr);
                                        if(null != viewType){
                                            switch(viewType){
                                            case DepManager:/* 部门管理员 */
                                            case DepLeader:/* 部门领导 */
                                            case DepMember:/* 部门成员 */
                                                isCanSetByExtend = false;
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getText();
                                                break;
                                            
                                            case DepMemberCount:/* 成员个数 */
                                            case DepCode:/* 部门编号 */
                                                isCanSetByExtend = false;
                                                type = FormFieldComBean.FormFieldComEnum.TEXT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.TEXT.getText();
                                                break;
                                            case DepParent:
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true;
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getText();
                                                break;
                                            default:
                                                isCanSetByExtend = false;
                                                break;
                                            }
                                        }
                                    }
                                    else if(FormFieldComBean.FormFieldComEnum.OUTWRITE.equals(toField.getInputTypeEnum())) {
                                        
                                        // A target filled by external writing is classified by its
                                        // format type when stored as VARCHAR, and as date or
                                        // datetime when stored as TIMESTAMP or DATETIME.
                                        if(toField.getFieldType().equals(Enums.FieldType.VARCHAR.getKey())) {
                                            String formatType = toField.getFormatType();
                                            if(FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey().equals(formatType)) {
                                                isShowDisignerByUser = true;
                                                isShowOperation = true;
                                                isShowSameType = false;
                                                isShowRadio = false;
                                                type = FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.CHECKBOX.getText();
                                            }
                                            else if(FormFieldComBean.FormFieldComEnum.RADIO.getKey().equals(formatType)) {
                                                isShowDisignerByUser = true;
                                                isShowOperation = true;
                                                isShowSameType = false;
                                                isShowRadio = false;
                                                type = FormFieldComBean.FormFieldComEnum.RADIO.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.RADIO.getText();
                                            }
                                            else if(FormFieldComBean.FormFieldComEnum.SELECT.getKey().equals(formatType)) {
                                                isShowDisignerByUser = true;
                                                isShowOperation = true;
                                                isShowSameType = false;
                                                isShowRadio = false;
                                                type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();
                                                
                                                // For a select format, enum settings are read from
                                                // sourceFieldBean, the relation field, not from the
                                                // target field.
                                                CtpEnumBean enumBean = enumManagerNew.getEnum(sourceFieldBean.getFormatEnumId());
                                                if(enumBean!=null&&enumBean.getEnumtype().intValue()==4) {
                                                    enumList = enumManagerNew.getFirstLevelItemsByEmumId(sourceFieldBean.getFormatEnumId());
                                                }
                                                else {
                                                    if(sourceFieldBean.getIsFinalChild()||sourceFieldBean.isFormatEnumIsFinalChild()) {
                                                        enumList = enumManagerNew.getLastCtpEnumItem(sourceFieldBean.getFormatEnumId());
                                                    }
                                                    else {
                                                        enumList = enumManagerNew.getCtpEnumItem(Long.valueOf(sourceFieldBean.getFormatEnumId()), sourceFieldBean.getFormatEnumLevel());
                                                    }
                                                }
                                            }
                                            else if(FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey().equals(formatType)) {
                                                isHasLevelOperator = true;
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true; 
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getText();
                                            }
                                            else if(FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey().equals(formatType)) {
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true; 
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_POST.getText();
                                            }
                                            else if(FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(formatType)) {
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true; 
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getText();
                                            }
                                            else if(FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey().equals(formatType)) {
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true; 
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getText();
                                            }
                                            else if(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey().equals(formatType)) {
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true; 
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getText();
                                            }
                                            else if(FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(formatType)){
                                                isShowDisignerByUser = true;
                                                isShowSameType = true;
                                                isShowRadio = true;
                                                type = FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey();
                                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getText();
                                            }
                                            else {
                                                isCanSetByExtend = false;
                                            }
                                        }
                                        else if(toField.getFieldType().equals(Enums.FieldType.TIMESTAMP.getKey())) {
                                            isHasOtherNotEqualOperator = true;
                                            isShowDisignerByUser = true;
                                            isShowSameType = true;
                                            isShowRadio = true;
                                            
                                            type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                            typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                                        }
                                        else if(toField.getFieldType().equals(Enums.FieldType.DATETIME.getKey())) {
                                            isHasOtherNotEqualOperator = true;
                                            isShowDisignerByUser = true;
                                            isShowSameType = true;
                                            isShowRadio = true;
                                            
                                            type = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey();
                                            typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getText();
                                        }
                                        else {
                                            isCanSetByExtend = false;
                                        }
                                    }
                                }
                                
                            }
                            else {
                                // A cross-form relation jumps to the field named by its view
                                // attribute in the other form and loops; a missing form or field
                                // ends the loop.
                                toFormBean = FormService.getForm(toFormApp);
                                if(toFormBean!=null) {
                                    FormFieldBean viewField = getFormFieldBean(toFormBean,viewFieldName);
                                    if(viewField!=null) {
                                        needLoop = true;
                                        sourceFieldBean = viewField;
                                        sourceFormBean = toFormBean;
                                    }
                                }
                            }
                            break;
                        case OUTWRITE:
                            // A field filled by external writing is classified the same way as
                            // such a target: format type for VARCHAR, date types for TIMESTAMP and
                            // DATETIME, and extend setting disabled for anything else.
                            if(sourceFieldBean.getFieldType().equals(Enums.FieldType.VARCHAR.getKey())) {
                                String formatType = sourceFieldBean.getFormatType();
                                if(FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey().equals(formatType)) {
                                    isShowDisignerByUser = true;
                                    isShowOperation = true;
                                    isShowSameType = false;
                                    isShowRadio = false;
                                    type = FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.CHECKBOX.getText();
                                }
                                else if(FormFieldComBean.FormFieldComEnum.RADIO.getKey().equals(formatType)) {
                                    isShowDisignerByUser = true;
                                    isShowOperation = true;
                                    isShowSameType = false;
                                    isShowRadio = false;
                                    type = FormFieldComBean.FormFieldComEnum.RADIO.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.RADIO.getText();
                                }
                                else if(FormFieldComBean.FormFieldComEnum.SELECT.getKey().equals(formatType)) {
                                    isShowDisignerByUser = true;
                                    isShowOperation = true;
                                    isShowSameType = false;
                                    isShowRadio = false;
                                    type = FormFieldComBean.FormFieldComEnum.SELECT.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.SELECT.getText();
                                    
                                    CtpEnumBean enumBean = enumManagerNew.getEnum(sourceFieldBean.getFormatEnumId());
                                    if(enumBean!=null&&enumBean.getEnumtype().intValue()==4) {
                                        enumList = enumManagerNew.getFirstLevelItemsByEmumId(sourceFieldBean.getFormatEnumId());
                                    }
                                    else {
                                        if(sourceFieldBean.getIsFinalChild()||sourceFieldBean.isFormatEnumIsFinalChild()) {
                                            enumList = enumManagerNew.getLastCtpEnumItem(sourceFieldBean.getFormatEnumId());
                                        }
                                        else {
                                            enumList = enumManagerNew.getCtpEnumItem(Long.valueOf(sourceFieldBean.getFormatEnumId()), sourceFieldBean.getFormatEnumLevel());
                                        }
                                    }
                                }
                                else if(FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey().equals(formatType)) {
                                    isHasLevelOperator = true;
                                    isShowDisignerByUser = true;
                                    isShowSameType = true;
                                    isShowRadio = true; 
                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getText();
                                }
                                else if(FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey().equals(formatType)) {
                                    isShowDisignerByUser = true;
                                    isShowSameType = true;
                                    isShowRadio = true; 
                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_POST.getText();
                                }
                                else if(FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(formatType)) {
                                    isShowDisignerByUser = true;
                                    isShowSameType = true;
                                    isShowRadio = true; 
                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getText();
                                }
                                else if(FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey().equals(formatType)) {
                                    isShowDisignerByUser = true;
                                    isShowSameType = true;
                                    isShowRadio = true; 
                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getText();
                                }
                                else if(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey().equals(formatType)) {
                                    isShowDisignerByUser = true;
                                    isShowSameType = true;
                                    isShowRadio = true; 
                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getText();
                                }
                                else if(FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(formatType)){
                                    isShowDisignerByUser = true;
                                    isShowSameType = true;
                                    isShowRadio = true;
                                    type = FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey();
                                    typeText = FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getText();
                                }
                                else {
                                    isCanSetByExtend = false;
                                }
                            }
                            else if(sourceFieldBean.getFieldType().equals(Enums.FieldType.TIMESTAMP.getKey())) {
                                isHasOtherNotEqualOperator = true;
                                isShowDisignerByUser = true;
                                isShowSameType = true;
                                isShowRadio = true;
                                
                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey();
                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getText();
                            }
                            else if(sourceFieldBean.getFieldType().equals(Enums.FieldType.DATETIME.getKey())) {
                                isHasOtherNotEqualOperator = true;
                                isShowDisignerByUser = true;
                                isShowSameType = true;
                                isShowRadio = true;
                                
                                type = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey();
                                typeText = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getText();
                            }
                            else {
                                isCanSetByExtend = false;
                            }
                            break;
                        default:
                            // Types with no case here disable extend setting and keep the flags'
                            // defaults.
                            isCanSetByExtend = false;
                            break;
                    }
                }while(needLoop);
                
                
                // Marks fields whose real field is not of the Inner external type.
                isVjionField = (externalType != OrgConstants.ExternalType.Inner.ordinal());
                
                List<FormFieldBean> sameTypeFieldList = new ArrayList<FormFieldBean>(0);
                if(isShowSameType) {
                    // Same-type fields are searched for the original field, not for the field the
                    // loop ended on. A failure is logged and leaves an empty list.
                    try {
                        sameTypeFieldList = getTheSameTypeFormFieldNotText(formFieldList, currentFieldBean, formBean);
                    }
                    catch(Exception e) {
                        this.log.error("表单extend分之条件设置时，获取同类型的表单域失败！", e);
                    }
                    thisFormList = getDisplayFormField(sameTypeFieldList, formBean);
                }
                List<CtpEnumItem> return_enumList = null;
                // Only enum items whose state is 1 are returned; e.g. states [1, 0, 1] return two
                // items. No items, or only empty lists, leave the enum list null.
                if(null!=enumList&&!enumList.isEmpty()) {
                    //只保留状态为1的枚举项
                    return_enumList = new ArrayList<CtpEnumItem>();
                    for(int i =0;i<enumList.size();i++) {
                        CtpEnumItem ctpItem = enumList.get(i);
                        if(ctpItem.getState().intValue()==1) {
                            return_enumList.add(ctpItem);
                        }
                    }
                }
                
                List<WorkflowFormBranchBO> bos =  convert2WorkflowFormBranchVO(formBean, thisFormList);
                vo = new WorkflowFromBranchExtendBO();
                vo.setBranchBOs(bos);
                vo.setRelationEnumList(return_enumList);
                vo.setHasLevelOperator(isHasLevelOperator);
                vo.setHasOtherNotEqualOperator(isHasOtherNotEqualOperator);
                vo.setShowDisignerByUser(isShowDisignerByUser);
                vo.setShowOperation(isShowOperation);
                vo.setShowRadio(isShowRadio);
                vo.setShowSameType(isShowSameType);
                vo.setType(type);
                // Display text is taken from the originally requested field even when the loop
                // followed links to other forms.
                vo.setDisplay(currentFieldBean.getDisplay());
                vo.setVjoinField(isVjionField);
                vo.setExternalType(externalType);
            }
            else {
                // A field name that matches nothing in the form raises the same BusinessException
                // as a missing form.
                throw new BusinessException("没有找到表单控件!");
            }
        }
        return vo;
    }

    /**
     * For a multi-value organisation field, lists fields in the same table with the same external
     * type whose real type is either the multi type or its single-value counterpart.
     */
    public WorkflowFromBranchExtendBO getWorkflowBranchMultiExtendVO(String formApp, String fieldName) throws Exception {

        String type = "";
        String typeText = "";

        boolean isCanSetByExtend = true;// 是否能被扩展属性控件赋值

        FormBean formBean = getCurrentEditingForm(formApp);

        FormFieldBean currentFieldBean = null;
        List<FormFieldBean> formFieldList = null;  //获取表单上对应的所有控件

        List<String[]> thisFormList = new ArrayList<String[]>();

        if (formBean != null && Strings.isNotBlank(fieldName)) {

            // Resolved by display name or internal name; formFieldList holds every field of the
            // form.
            currentFieldBean = getFormFieldBean(formBean, fieldName);
            formFieldList = formBean.getAllFieldBeans();

            if (currentFieldBean != null) {
                // This overload resolves the form and field again from the ids before computing
                // the real type.
                FormFieldComBean.FormFieldComEnum realType = getRealType(fieldName, formApp);
                if (realType != null) {
                    type = realType.getKey();
                    typeText = realType.getText();
                }
                String ownerTableName = currentFieldBean.getOwnerTableName();

                FormFieldComBean.FormFieldComEnum needType = null;
                // Each multi type is paired with its single-value type, e.g.
                // EXTEND_MULTI_DEPARTMENT with EXTEND_DEPARTMENT. Any other type disables extend
                // setting and leaves the list empty.
                switch (realType) {
                    case EXTEND_MULTI_MEMBER:
                        needType = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER;
                        break;
                    case EXTEND_MULTI_ACCOUNT:
                        needType = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT;
                        break;
                    case EXTEND_MULTI_DEPARTMENT:
                        needType = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT;
                        break;
                    case EXTEND_MULTI_POST:
                        needType = FormFieldComBean.FormFieldComEnum.EXTEND_POST;
                        break;
                    case EXTEND_MULTI_LEVEL:
                        needType = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL;
                        break;
                    default:
                        isCanSetByExtend = false;
                        break;
                }
                //根据主表下的控件类型得到人员，部门控件等
                int externalType = 0;
                try {
                    // A failure here is logged and leaves externalType at 0.
                    externalType = currentFieldBean.findRealFieldBean().getExternalType();
                }
                catch (BusinessException e) {
                    log.warn("", e);
                }
                List<FormFieldBean> sameTypeFieldList = new ArrayList<FormFieldBean>();
                if (isCanSetByExtend) {
                    //判断是外部人员还是内部人员
                    for (FormFieldBean field : formFieldList) {
                        // The field itself is skipped. Candidates must share its external type, so
                        // inner and external organisation fields are never mixed.
                        if (!field.getName().equals(currentFieldBean.getName())) {
                            int externalType1 = field.findRealFieldBean().getExternalType();
                            if (externalType1 != externalType) {
                                continue;
                            }
                            FormFieldComBean.FormFieldComEnum tempRealType = getRealType(field, formBean);
                            // Owner tables must match exactly. The candidate's real type may be
                            // the multi type itself or its single counterpart.
                            if (ownerTableName.equals(field.getOwnerTableName())) {
                                if (tempRealType.equals(needType) || tempRealType.equals(realType)) {
                                    sameTypeFieldList.add(field);
                                }
                            }
                        }
                    }
                    thisFormList = getDisplayFormField(sameTypeFieldList, formBean);
                }

                // The serialized JSON is discarded; only the BO list below reaches the caller.
                formFieldBeanListToJSON(sameTypeFieldList);

                List<WorkflowFormBranchBO> bos = convert2WorkflowFormBranchVO(formBean, thisFormList);

                WorkflowFromBranchExtendBO vo = new WorkflowFromBranchExtendBO();
                vo.setBranchBOs(bos);
                // canSetByExtend reports whether the type had a single-value counterpart.
                vo.setCanSetByExtend(isCanSetByExtend);
                vo.setType(type);
                vo.setDisplay(currentFieldBean.getDisplay());
                return vo;
            } else {
                throw new BusinessException("没有找到表单控件!");
            }
        } else {
            throw new BusinessException("没有找到表单控件!");
        }
    }

    /**
     * Reverse of getWorkflowBranchMultiExtendVO: for a single-value organisation field, lists
     * same-table fields whose real type is the matching multi-value type.
     */
    public WorkflowFormBranchInBO getBranchInFormFields(String formApp, String fieldName) throws Exception {

        String type        = "";
        String typeText    = "";

        boolean isCanSetByExtend = true;// 是否能被扩展属性控件赋值

        FormBean        formBean         = getCurrentEditingForm(formApp);
        FormFieldBean   currentFieldBean = null;
        List<FormFieldBean> formFieldList    = null;  //获取表单上对应的所有控件

        List<String[]> thisFormList = new ArrayList<String[]>();

        if(formBean != null && Strings.isNotBlank(fieldName)) {

            currentFieldBean = getFormFieldBean(formBean, fieldName);
            int externalType = 0;
            boolean isVjionField = false;
            formFieldList = formBean.getAllFieldBeans();

            if(currentFieldBean != null) {

                // The real type follows relation links, so a relation ending on a department field
                // is handled as a department.
                FormFieldComBean.FormFieldComEnum realType = getRealType(currentFieldBean, formBean);
                if (realType != null ) {
                    type = realType.getKey();
                    typeText = realType.getText();
                }
                String ownerTableName = currentFieldBean.getOwnerTableName();
                FormFieldComBean.FormFieldComEnum needType = null;
                // Pairs each single type with its multi type, e.g. EXTEND_POST with
                // EXTEND_MULTI_POST. Other types disable the search.
                switch (realType) {
                    case EXTEND_MEMBER:
                        needType = FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER;
                        break;
                    case EXTEND_ACCOUNT:
                        needType = FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_ACCOUNT;
                        break;
                    case EXTEND_DEPARTMENT:
                        needType = FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT;
                        break;
                    case EXTEND_POST:
                        needType = FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_POST;
                        break;
                    case EXTEND_LEVEL:
                        needType = FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_LEVEL;
                        break;
                    default:
                        isCanSetByExtend = false;
                        break;
                }
                //根据主表下的控件类型得到人员，部门控件等
                externalType = currentFieldBean.findRealFieldBean().getExternalType();
                isVjionField = externalType != OrgConstants.ExternalType.Inner.ordinal();
                List<FormFieldBean> sameTypeFieldList = new ArrayList<FormFieldBean>();
                if(isCanSetByExtend) {
                    //判断是外部人员还是内部人员
                    for (FormFieldBean field : formFieldList) {
                        if(!field.getName().equals(currentFieldBean.getName())) {
                            int externalType1 = field.findRealFieldBean().getExternalType();
                            if (externalType1 != externalType) {//判断是内部还是外部人员
                                continue;
                            }
                            FormFieldComBean.FormFieldComEnum tempRealType = getRealType(field, formBean);
                            if (ownerTableName.equals(field.getOwnerTableName())) {//属于同一个表下的同一类型控件
                                // Unlike the multi variant, only the paired multi type qualifies;
                                // fields of the same single type are not listed.
                                if (tempRealType.equals(needType)) {
                                    sameTypeFieldList.add(field);
                                }
                            }
                        }
                    }
                    thisFormList = getDisplayFormField(sameTypeFieldList, formBean);
                }

                // JSON result discarded, as in the multi variant.
                formFieldBeanListToJSON(sameTypeFieldList);

                WorkflowFormBranchInBO invo = new WorkflowFormBranchInBO();
                List<WorkflowFormBranchBO> vo = convert2WorkflowFormBranchVO(formBean, thisFormList);
                invo.setBranchVOs(vo);

                invo.setDisplay(currentFieldBean.getDisplay());
                invo.setExternalType(externalType);
                // The real type key is returned so the caller knows which single type was matched.
                invo.setRealInputType(type);
                return invo;
            } else {
                throw new BusinessException("没有找到表单控件!");
            }
        } else {
            throw new BusinessException("没有找到表单控件!");

        }
    }

    public boolean isNewFormBean(Long formApp) {
        // True only when a form is being edited and its id equals formApp; the stored form is not
        // consulted.
        FormManager formManager = (FormManager)AppContext.getBean("formManager");
        boolean isNewFormBean = false;
        FormBean fb = formManager.getEditingForm();
        if (fb != null) {
            if (fb.getId().longValue() == formApp.longValue()) {
                isNewFormBean = true;
            } else {
                isNewFormBean = false;
            }
        } else {
            isNewFormBean = false;
        }
        return isNewFormBean;
    }

    public Map<String, WorkflowFormFieldBO> getFormFieldMap(String formApp) {
        // No type, external-type or table filters, and distinct false, so every field is keyed
        // both by display name and by internal name.
        return getFormFieldMap(formApp, null, null, null, false);
    }

    private String formFieldBeanListToJSON(List<FormFieldBean> fieldList) throws Exception {
        // An empty or null list serializes as "[]" without calling the JSON library.
        String json = "[]";
        if(fieldList != null && fieldList.size() > 0){
            List<Map<String,Object>> fieldMapList = new ArrayList<Map<String,Object>>(fieldList.size());
            for(FormFieldBean tempf : fieldList){
                // Extras are adjusted on a clone: realFieldBean is set to "", and relation and
                // realType are turned into strings before serialization.
                FormFieldBean field = (FormFieldBean)tempf.clone();
                if(null != tempf.getExtraMap()){
                    field.putExtraAttr("realFieldBean", "");
                    if(null != tempf.getExtraAttr("relation")){
                        field.putExtraAttr("relation",tempf.getExtraAttr("relation").toString());
                    }
                    if(null != tempf.getExtraAttr("realType")){
                        field.putExtraAttr("realType",tempf.getExtraAttr("realType").toString());
                    }
                }
                Map<String, Object> map = new HashMap<String, Object>();

                // The id is written as a string, "" when absent; enumId also passes through
                // String.valueOf, so a null becomes "null".
                map.put("id", field.getId() != null ? field.getId().toString(): "");
                map.put("extraMap", field.getExtraMap());
                map.put("name",field.getName());
                map.put("display", field.getDisplay());
                map.put("fieldType", field.getFieldType());
                map.put("ownerTableName", field.getOwnerTableName());
                map.put("inputType", field.getInputType());
                map.put("enumId", String.valueOf(field.getEnumId()));
                map.put("isSubField",field.isSubField());
                map.put("isMasterField",field.isMasterField());

                fieldMapList.add(map);
            }

            // Serialized with the platform's JSONUtil into an array of objects, one per field.
            json = JSONUtil.toJSONString(fieldMapList);
        }

        return json;
    }

    public boolean isFormOperationExist(String formApp,String formName,String operationName) {
        // Resolves the editing form when it matches, so unsaved authorizations count. The form is
        // not null-checked.
        FormBean newFormBean = getCurrentEditingForm(formApp);
        List<FormAuthViewBean> operationList = newFormBean.getAllFormAuthViewBeans();
        boolean operationAndFormNameExist  = false;
        Long formNameId      = Long.parseLong(formName);
        Long operationNameId = Long.parseLong(operationName);
        for( FormAuthViewBean operation : operationList){
            // Both ids are boxed Longs compared with equals; the authorization must belong to the
            // given view id, not just exist.
            if(operation.getId().equals(operationNameId)  && formNameId.equals(operation.getFormViewId())) {
                operationAndFormNameExist = true;
                break;
            }
        }
        return operationAndFormNameExist;
    }

    /**
     * Builds HTML option tags for master-table fields that select accounts or departments,
     * directly or through relations. isExternalType chooses between external-only fields (true)
     * and Inner-only fields (false).
     */
    public String getFormFieldOptionString(String formField,String formApp,boolean isExternalType) {
        FormManager formManager = (FormManager)AppContext.getBean("formManager");
        FormBean edittingFormBean =formManager.getForm(Long.parseLong(formApp));
        FormBean realEdittingFormBean = formManager.getEditingForm();
        if(null!=realEdittingFormBean && realEdittingFormBean.getId().toString().equals(formApp)){
            edittingFormBean = realEdittingFormBean;
        }
        StringBuffer buffer =new StringBuffer();
        if(null != edittingFormBean){
            List<FormFieldBean> list = edittingFormBean.getAllFieldBeans();
            for(FormFieldBean formFieldBean : list){
                // The first two branches filter by external type; only fields that pass both reach
                // the master-field check.
                if(isExternalType  && (formFieldBean.getExternalType().intValue() == OrgConstants.ExternalType.Inner.ordinal())) {
                    continue;
                }else if(!isExternalType  && (formFieldBean.getExternalType().intValue() != OrgConstants.ExternalType.Inner.ordinal())) {
                    continue;
                }else if(formFieldBean.isMasterField()){
                    // Only master fields are considered; son-table fields produce no option.
                    switch(formFieldBean.getInputTypeEnum()){
                        case EXTEND_ACCOUNT:        //单位
                        case EXTEND_MULTI_ACCOUNT:  //多选单位
                        case EXTEND_DEPARTMENT:     //部门
                        case EXTEND_MULTI_DEPARTMENT:{//多选部门
                            // Option shape: value is the internal name, formFieldType is the type
                            // key, and the title and text show the display name followed by "[type
                            // text]".
                            buffer.append("<option value='").append(formFieldBean.getName()).append("'")
                                    .append(" formFieldType='").append(formFieldBean.getInputTypeEnum().getKey()).append("'")
                                    .append(" title='").append(formFieldBean.getDisplay()).append("'>")
                                    .append(formFieldBean.getDisplay()).append("[")
                                    .append(formFieldBean.getInputTypeEnum().getText(formFieldBean))
                                    .append("]</option>");
                            break;
                        }
                        case RELATIONFORM:{
                            // A relation-form field qualifies when its target is an account or
                            // department field, or an externally written VARCHAR field formatted
                            // as one. The text then adds "-targetDisplay".
                            Long toFormApp = formFieldBean.getFormRelation().getToRelationObj();
                            String toFieldName = formFieldBean.getFormRelation().getToRelationAttr();
                            FormBean toFormBean = FormService.getForm(toFormApp);
                            if(toFormBean != null){
                                FormFieldBean toField = getFormFieldBean(toFormBean,toFieldName);
                                if(toField != null){
                                    if(FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.equals(toField.getInputTypeEnum()) || FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.equals(toField.getInputTypeEnum()) //部门
                                            || FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.equals(toField.getInputTypeEnum()) || FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_ACCOUNT.equals(toField.getInputTypeEnum()) //单位
                                            ){
                                        buffer.append("<option value='").append(formFieldBean.getName()).append("'")
                                                .append(" formFieldType='").append(toField.getInputTypeEnum().getKey()).append("'")
                                                .append(" title='").append(formFieldBean.getDisplay()).append("'>")
                                                .append(formFieldBean.getDisplay()).append("[")
                                                .append(formFieldBean.getInputTypeEnum().getText(formFieldBean)).append("-")
                                                .append(toField.getDisplay()).append("]</option>");
                                    }else if(FormFieldComBean.FormFieldComEnum.OUTWRITE.equals(toField.getInputTypeEnum()) && toField.getFieldType().equals(Enums.FieldType.VARCHAR.getKey())){//部门or单位映射源为文本类型
                                        String formatType = toField.getFormatType();
                                        if(FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(formatType) || FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey().equals(formatType) //部门
                                                || FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey().equals(formatType) || FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey().equals(formatType)      //单位
                                                ){
                                            buffer.append("<option value='").append(formFieldBean.getName()).append("'")
                                                    .append(" formFieldType='").append(formatType).append("'")
                                                    .append(" title='").append(formFieldBean.getDisplay()).append("'>")
                                                    .append(formFieldBean.getDisplay()).append("[")
                                                    .append(formFieldBean.getInputTypeEnum().getText(formFieldBean)).append("-")
                                                    .append(toField.getDisplay()).append("]</option>");
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case RELATION:{
                            // For relation fields the real type decides eligibility, and the shown
                            // target is the final field, or the last same-form relation when the
                            // final field is missing.
                            FormFieldComBean.FormFieldComEnum realType = getRealType(formFieldBean,edittingFormBean);
                            FormFieldBean[] toField = getFinalFieldBean(formFieldBean,edittingFormBean);
                            if(toField != null && (FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.equals(realType)
                                    || FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.equals(realType)   //部门
                                    || FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.equals(realType)
                                    || FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_ACCOUNT.equals(realType))){   //单位
                                buffer.append("<option value='").append(formFieldBean.getName()).append("'")
                                        .append(" formFieldType='").append(realType.getKey()).append("'")
                                        .append(" title='").append(formFieldBean.getDisplay()).append("'>")
                                        .append(formFieldBean.getDisplay()).append("[")
                                        .append(formFieldBean.getInputTypeEnum().getText(formFieldBean)).append("-");
                                // getFinalFieldBean returns {target, viewField}; the target's
                                // display is preferred.
                                if(null!= toField[0]){
                                    buffer.append(toField[0].getDisplay());
                                }else if(null!= toField[1]){
                                    buffer.append(toField[1].getDisplay());
                                }
                                buffer.append("]</option>");
                            }
                            break;
                        }
                    }
                }
            }
        }
        return buffer.toString();
    }

    public Set<String> isFormMustWrite( Long formAppId, Long operationId) {
        // Returns the set of field names that must be filled under the given authorization; an
        // empty set when the form is missing.
        FormManager formManager = (FormManager)AppContext.getBean("formManager");
        Set<String> isFormMustWrite = new HashSet<String>();
        FormBean bean = formManager.getForm(formAppId);
        if(null != bean){
            isFormMustWrite = bean.notNullableField(operationId);
        }
        return isFormMustWrite;
    }

    // 总是返回 null
    public Set<String> isFormMustWrite(Long formAppId, String formViewOperation) {
        return null;
    }

    /**
     * 取第一个"_"之前的部分，若其中含"."则取"."之后的部分，作为节点的authViewId
     */
    private String getRealRightId(String rightId) {
        // Example: "123.456_789.012" gives "456", "456" stays "456", and blank input gives "".
        String realRightId = "";
        if(Strings.isNotBlank(rightId)) {
            String[] rightArr = rightId.split("_");
            realRightId = rightArr[0];

            if(realRightId.contains(".")) {
                realRightId = realRightId.substring(realRightId.indexOf(".") + 1);
            }
        }
        return realRightId;
    }

    public Map<String, Object> getFormValueMap(Long formAppId, Long masterId) {
        // With a null rightId, no authorization defaults are applied.
        return getFormValueMap(formAppId, masterId, null);
    }

    public Map<String, Object> getFormValueMap(Long formAppId, Long masterId, String rightId) {
        FormDataMasterBean data = null;
        // Uses the injected cache manager, so this overload needs setter wiring.
        FormBean formBean = this.formCacheManager.getForm(formAppId);
        try {
            // FormManager's data bean for this master id is preferred. Only when it has none is
            // the record read through formDataDAO.
            data = this.formManager.getSessioMasterDataBean(masterId);
            if (data == null) {
                data = this.formDataDAO.selectDataByMasterId(masterId, formBean, null);
            }

            // Reduces the right id to the bare authorization id, as getRealRightId describes.
            rightId = getRealRightId(rightId);
            if(Strings.isNotBlank(rightId)) {
                FormAuthViewBean formAuthViewBean = formBean.getAuthViewBeanById(Long.parseLong(rightId));
                // Applies that authorization's default values to the data before it is mapped.
                this.formManager.procDefaultValue(data, formAuthViewBean, false, false);
            }

        }
        catch (Exception e) {
            // Any failure is logged. data may still be null, in which case the private overload
            // logs a warning and returns an empty map.
            log.error(e.getMessage(), e);
        }
        return getFormValueMap(formAppId, data);
    }

    private Map<String, Object> getFormValueMap(Long formAppId, FormDataMasterBean data) {
        // Each value is stored under three keys: the display name with "-" replaced by the fixed
        // digit string, the raw display name, and the internal name. The data bean and form bean
        // are also added.
        Map<String, Object> rowDataDisplayName = new HashMap<String, Object>();

        try {
            // The form is loaded again from FormService for the relation lookups below; it is not
            // the cache copy used by the caller.
            FormBean formBean = FormService.getForm(formAppId);
            if (data != null) {
                // 添加一个formBean获取formDataBean对应的对象
                rowDataDisplayName.put("formDataBean", data);
                rowDataDisplayName.put("formBean", formBean);
                // Keys are field names. Master fields hold single values, and son-table fields are
                // handled below as Lists with one entry per row.
                Map<String, Object> displayMap = data.getAllDataMap();
                if (displayMap != null && displayMap.size() > 0) {
                    for (Map.Entry<String, Object> entry : displayMap.entrySet()) {
                        String fieldName = entry.getKey();
                        Object fieldVaue = entry.getValue();

                        if (fieldVaue != null && (fieldVaue.equals(0) || fieldVaue.equals(0))) {
                            fieldVaue = 0;

                        }
                        // Double.equals tells -0.0 and 0.0 apart, so both are tested and replaced
                        // with 0.0; negative zero then cannot reach the result.
                        if (fieldVaue != null && (fieldVaue.equals(Double.valueOf("-0.0")) || fieldVaue.equals(0.0d))) {
                            fieldVaue = Double.valueOf("0.0");
                        }
                        try {
                            // A BusinessException from this lookup is caught per field below, so
                            // one bad field does not abort the map.
                            FormFieldBean fieldBean = data.getFieldBeanByFieldName(fieldName);
                            if (fieldBean != null) {
                                String fieldNameKey = fieldBean.getName();
                                String displayName = fieldBean.getDisplay();
                                // Display names with "-" are re-keyed with the replacement text,
                                // giving a key that contains no "-".
                                String displayNameKey = fieldBean.getDisplay().replaceAll("-", "6525302505919040842");
                                // 显示值
                                switch (fieldBean.getInputTypeEnum()) {
                                    // For multi-member fields, element [0] of getDisplayValue is
                                    // stored. A master value must be a String and a son value a
                                    // List; anything else is logged and mapped to null.
                                    case EXTEND_MULTI_MEMBER:
                                        if (null != fieldVaue) {
                                            if (fieldBean.isMasterField() && fieldVaue instanceof String) {
                                                fieldVaue = fieldBean.getDisplayValue(fieldVaue)[0];
                                            } else if (fieldVaue instanceof List) {
                                                List<Object> fieldVaues = (List<Object>) fieldVaue;
                                                List<Object> newList = new ArrayList<Object>(fieldVaues.size());
                                                for (Object f : fieldVaues) {
                                                    newList.add(fieldBean.getDisplayValue(f)[0]);
                                                }
                                                fieldVaue = newList;
                                            } else {
                                                log.warn("表单中存在不合法的数据  fieldNameKey=" + displayNameKey);
                                                fieldVaue = null;
                                            }
                                        }
                                        rowDataDisplayName.put(displayNameKey, fieldVaue);
                                        rowDataDisplayName.put(displayName, fieldVaue);
                                        rowDataDisplayName.put(fieldNameKey, fieldVaue);
                                        break;
                                    case RADIO:
                                        // For radio fields, a master value of null, "" or "0"
                                        // shows as "", and otherwise element [0] of
                                        // getDisplayValue. Son rows apply the same rule per entry;
                                        // a non-List son value is not added at all.
                                        if (fieldBean.isMasterField()) {
                                            Object value = fieldVaue;
                                            if (fieldVaue != null && !"".equals(fieldVaue) && !"0".equals(fieldVaue)) {
                                                Object[] enumValues = fieldBean.getDisplayValue(fieldVaue);
                                                value = enumValues[0];
                                            } else {
                                                value = "";
                                            }
                                            rowDataDisplayName.put(displayNameKey, value);
                                            rowDataDisplayName.put(displayName, value);
                                            rowDataDisplayName.put(fieldNameKey, value);
                                        } else {
                                            // 从表的情况
                                            if (fieldVaue instanceof List) {
                                                List<Object> fieldValueList = (List<Object>) fieldVaue;
                                                List<Object> newFieldValueList = new ArrayList<Object>();
                                                for (Object value : fieldValueList) {
                                                    if (value == null || "".equals(value) || "0".equals(value)) {
                                                        newFieldValueList.add("");
                                                    } else {
                                                        Object[] enumValues = fieldBean.getDisplayValue(value);
                                                        newFieldValueList.add(enumValues[0]);
                                                    }
                                                }
                                                rowDataDisplayName.put(displayNameKey, newFieldValueList);
                                                rowDataDisplayName.put(displayName, newFieldValueList);
                                                rowDataDisplayName.put(fieldNameKey, newFieldValueList);
                                            }
                                        }
                                        break;
                                    // Select fields follow the same rules as radio fields.
                                    case SELECT:
                                        if (fieldBean.isMasterField()) {
                                            Object value = fieldVaue;
                                            if (fieldVaue != null && !"".equals(fieldVaue) && !"0".equals(fieldVaue)) {
                                                Object[] enumValues = fieldBean.getDisplayValue(fieldVaue);
                                                value = enumValues[0];
                                            } else {
                                                value = "";
                                            }
                                            rowDataDisplayName.put(displayNameKey, value);
                                            rowDataDisplayName.put(displayName, value);
                                            rowDataDisplayName.put(fieldNameKey, value);
                                        } else {
                                            // 从表的情况
                                            if (fieldVaue instanceof List) {
                                                List<Object> fieldValueList = (List<Object>) fieldVaue;
                                                List<Object> newFieldValueList = new ArrayList<Object>();
                                                for (Object value : fieldValueList) {
                                                    if (value == null || "".equals(value) || "0".equals(value)) {
                                                        newFieldValueList.add("");
                                                    } else {
                                                        Object[] enumValues = fieldBean.getDisplayValue(value);
                                                        newFieldValueList.add(enumValues[0]);
                                                    }
                                                }
                                                rowDataDisplayName.put(displayNameKey, newFieldValueList);
                                                rowDataDisplayName.put(displayName, newFieldValueList);
                                                rowDataDisplayName.put(fieldNameKey, newFieldValueList);
                                            }
                                        }
                                        break;
                                    case CHECKBOX:
                                        // Checkboxes store element [2] of getDisplayValue, and "0"
                                        // for an empty or "0" value, in both master and son-row
                                        // forms.
                                        if (fieldBean.isMasterField()) {
                                            Object value = fieldVaue;
                                            if (fieldVaue != null && !"".equals(fieldVaue) && !"0".equals(fieldVaue)) {
                                                Object[] enumValues = fieldBean.getDisplayValue(fieldVaue);
                                                value = enumValues[2];
                                            } else {
                                                value = "0";
                                            }
                                            rowDataDisplayName.put(displayNameKey, value);
                                            rowDataDisplayName.put(displayName, value);
                                            rowDataDisplayName.put(fieldNameKey, value);
                                        } else {
                                            // 从表的情况
                                            if (fieldVaue instanceof List) {
                                                List<Object> fieldValueList = (List<Object>) fieldVaue;
                                                List<Object> newFieldValueList = new ArrayList<Object>();
                                                for (Object value : fieldValueList) {
                                                    if (value == null || "".equals(value) || "0".equals(value)) {
                                                        newFieldValueList.add("0");
                                                    } else {
                                                        Object[] enumValues = fieldBean.getDisplayValue(value);
                                                        newFieldValueList.add(enumValues[2]);
                                                    }
                                                }
                                                rowDataDisplayName.put(displayNameKey, newFieldValueList);
                                                rowDataDisplayName.put(displayName, newFieldValueList);
                                                rowDataDisplayName.put(fieldNameKey, newFieldValueList);
                                            }
                                        }
                                        break;
                                    case RELATIONFORM:
                                        // A relation-form field is formatted according to its
                                        // final target. Select and radio targets use the target's
                                        // getDisplayValue, and checkbox targets use this field's
                                        // element [2].
                                        FormFieldBean toFieldBean = this.getFinalFieldBean(fieldBean, formBean)[0];
                                        if (FormFieldComBean.FormFieldComEnum.SELECT.equals(toFieldBean.getInputTypeEnum()) || FormFieldComBean.FormFieldComEnum.RADIO.equals(toFieldBean.getInputTypeEnum())) {
                                            if (fieldBean.isMasterField()) {

                                                Object value = fieldVaue;
                                                if (fieldVaue != null && !"".equals(fieldVaue) && !"0".equals(fieldVaue)) {
                                                    Object[] enumValues = toFieldBean.getDisplayValue(fieldVaue);
                                                    value = enumValues[0];
                                                } else {
                                                    value = "";
                                                }
                                                rowDataDisplayName.put(displayNameKey, value);
                                                rowDataDisplayName.put(displayName, value);
                                                rowDataDisplayName.put(fieldNameKey, value);
                                            } else {
                                                // 从表的情况
                                                if (fieldVaue instanceof List) {
                                                    List<Object> fieldValueList = (List<Object>) fieldVaue;
                                                    List<Object> newFieldValueList = new ArrayList<Object>();
                                                    for (Object value : fieldValueList) {
                                                        if (value == null || "".equals(value) || "0".equals(value)) {
                                                            newFieldValueList.add("");
                                                        } else {
                                                            Object[] enumValues = toFieldBean.getDisplayValue(value);
                                                            newFieldValueList.add(enumValues[0]);
                                                        }
                                                    }
                                                    rowDataDisplayName.put(displayNameKey, newFieldValueList);
                                                    rowDataDisplayName.put(displayName, newFieldValueList);
                                                    rowDataDisplayName.put(fieldNameKey, newFieldValueList);
                                                }
                                            }
                                        } else if (FormFieldComBean.FormFieldComEnum.CHECKBOX.equals(toFieldBean.getInputTypeEnum())) {
                                            if (fieldBean.isMasterField()) {
                                                Object value = fieldVaue;
                                                if (fieldVaue != null && !"".equals(fieldVaue) && !"0".equals(fieldVaue)) {
                                                    Object[] enumValues = fieldBean.getDisplayValue(fieldVaue);
                                                    value = enumValues[2];
                                                } else {
                                                    value = "0";
                                                }
                                                rowDataDisplayName.put(displayNameKey, value);
                                                rowDataDisplayName.put(displayName, value);
                                                rowDataDisplayName.put(fieldNameKey, value);
                                            } else {
                                                // 从表的情况
                                                if (fieldVaue instanceof List) {
                                                    List<Object> fieldValueList = (List<Object>) fieldVaue;
                                                    List<Object> newFieldValueList = new ArrayList<Object>();
                                                    for (Object value : fieldValueList) {
                                                        if (value == null || "".equals(value) || "0".equals(value)) {
                                                            newFieldValueList.add("0");
                                                        } else {
                                                            Object[] enumValues = fieldBean.getDisplayValue(value);
                                                            newFieldValueList.add(enumValues[2]);
                                                        }
                                                    }
                                                    rowDataDisplayName.put(displayNameKey, newFieldValueList);
                                                    rowDataDisplayName.put(displayName, newFieldValueList);
                                                    rowDataDisplayName.put(fieldNameKey, newFieldValueList);
                                                }
                                            }
                                        } else {
                                            // Every other target type passes the raw value, with
                                            // DECIMAL fields turned into BigDecimal.
                                            fieldVaue = this.giveDefaultValueToDecimalField(fieldBean, fieldVaue);
                                            rowDataDisplayName.put(displayNameKey, fieldVaue);
                                            rowDataDisplayName.put(displayName, fieldVaue);
                                            rowDataDisplayName.put(fieldNameKey, fieldVaue);
                                        }
                                        break;
                                    case RELATION:
                                        // Relations showing sex, education level, position or
                                        // marriage are decoded with this field's getDisplayValue;
                                        // other relations follow the final target's type.
                                        String viewFieldName = fieldBean.getFormRelation().getViewAttr();
                                        // 关联属性中的性别、学历、职务级别, 婚姻状况，要进行特殊的处理
                                        if (FormRelationEnums.ViewAttrValue.sex.getKey().equals(viewFieldName)
                                                || FormRelationEnums.ViewAttrValue.edulevel.getKey().equals(viewFieldName)
                                                || FormRelationEnums.ViewAttrValue.position.getKey().equals(viewFieldName)
                                                || FormRelationEnums.ViewAttrValue.marriage.getKey().equals(viewFieldName)) {
                                            if (fieldBean.isMasterField()) {
                                                Object value = fieldVaue;
                                                if (fieldVaue != null && !"".equals(fieldVaue) && !"0".equals(fieldVaue)) {
                                                    Object[] enumValues = fieldBean.getDisplayValue(fieldVaue);
                                                    value = enumValues[0];
                                                } else {
                                                    value = "";
                                                }
                                                rowDataDisplayName.put(displayNameKey, value);
                                                rowDataDisplayName.put(displayName, value);
                                                rowDataDisplayName.put(fieldNameKey, value);
                                            } else {
                                                // 从表的情况 from字段中取,不带串的情况
                                                if (fieldVaue instanceof List) {
                                                    List<Object> fieldValueList = (List<Object>) fieldVaue;
                                                    List<Object> newFieldValueList = new ArrayList<Object>();
                                                    for (Object value : fieldValueList) {
                                                        if (value == null || "".equals(value) || "0".equals(value)) {
                                                            newFieldValueList.add("");
                                                        } else {
                                                            Object[] enumValues = fieldBean.getDisplayValue(value);
                                                            newFieldValueList.add(enumValues[0]);
                                                        }
                                                    }
                                                    rowDataDisplayName.put(displayNameKey, newFieldValueList);
                                                    rowDataDisplayName.put(displayName, newFieldValueList);
                                                    rowDataDisplayName.put(fieldNameKey, newFieldValueList);
                                                }
                                            }
                                        } else {
                                            FormFieldBean toFieldBean2 = this.getFinalFieldBean(fieldBean, formBean)[0];
                                            if (FormFieldComBean.FormFieldComEnum.SELECT.equals(toFieldBean2.getInputTypeEnum()) || FormFieldComBean.FormFieldComEnum.RADIO.equals(toFieldBean2.getInputTypeEnum())) {
                                                if (fieldBean.isMasterField()) {

                                                    Object value = fieldVaue;
                                                    if (fieldVaue != null && !"".equals(fieldVaue) && !"0".equals(fieldVaue)) {
                                                        Object[] enumValues = fieldBean.getDisplayValue(fieldVaue);
                                                        value = enumValues[0];
                                                    } else {
                                                        value = "";
                                                    }
                                                    rowDataDisplayName.put(displayNameKey, value);
                                                    rowDataDisplayName.put(displayName, value);
                                                    rowDataDisplayName.put(fieldNameKey, value);
                                                } else {
                                                    // 从表的情况
                                                    if (fieldVaue instanceof List) {
                                                        List<Object> fieldValueList = (List<Object>) fieldVaue;
                                                        List<Object> newFieldValueList = new ArrayList<Object>();
                                                        for (Object value : fieldValueList) {
                                                            if (value == null
                                                                    || "".equals(value)
                                                                    || "0".equals(value)) {
                                                                newFieldValueList.add("");
                                                            } else {
                                                                Object[] enumValues = fieldBean.getDisplayValue(value);
                                                                newFieldValueList.add(enumValues[0]);
                                                            }
                                                        }
                                                        rowDataDisplayName.put(displayNameKey, newFieldValueList);
                                                        rowDataDisplayName.put(displayName, newFieldValueList);
                                                        rowDataDisplayName.put(fieldNameKey, newFieldValueList);
                                                    }
                                                }
                                            } else if (FormFieldComBean.FormFieldComEnum.CHECKBOX.equals(toFieldBean2.getInputTypeEnum())) {
                                                if (fieldBean.isMasterField()) {
                                                    Object value = fieldVaue;
                                                    if (fieldVaue != null && !"".equals(fieldVaue) && !"0".equals(fieldVaue)) {
                                                        Object[] enumValues = fieldBean.getDisplayValue(fieldVaue);
                                                        value = enumValues[2];
                                                    } else {
                                                        value = "0";
                                                    }
                                                    rowDataDisplayName.put(displayNameKey, value);
                                                    rowDataDisplayName.put(displayName, value);
                                                    rowDataDisplayName.put(fieldNameKey, value);
                                                } else {
                                                    // 从表的情况
                                                    if (fieldVaue instanceof List) {
                                                        List<Object> fieldValueList = (List<Object>) fieldVaue;
                                                        List<Object> newFieldValueList = new ArrayList<Object>();
                                                        for (Object value : fieldValueList) {
                                                            if (value == null
                                                                    || "".equals(value)
                                                                    || "0".equals(value)) {
                                                                newFieldValueList.add("0");
                                                            } else {
                                                                Object[] enumValues = fieldBean.getDisplayValue(value);
                                                                newFieldValueList.add(enumValues[2]);
                                                            }
                                                        }
                                                        rowDataDisplayName.put(displayNameKey, newFieldValueList);
                                                        rowDataDisplayName.put(displayName, newFieldValueList);
                                                        rowDataDisplayName.put(fieldNameKey, newFieldValueList);
                                                    }
                                                }
                                            } else {
                                                fieldVaue = this.giveDefaultValueToDecimalField(fieldBean, fieldVaue);
                                                rowDataDisplayName.put(displayNameKey, fieldVaue);
                                                rowDataDisplayName.put(displayName, fieldVaue);
                                                rowDataDisplayName.put(fieldNameKey, fieldVaue);
                                            }
                                        }
                                        break;
                                    default:
                                        // Plain controls keep the raw value, except DECIMAL
                                        // fields, which become BigDecimal.
                                        fieldVaue = this.giveDefaultValueToDecimalField(fieldBean, fieldVaue);
                                        rowDataDisplayName.put(displayNameKey, fieldVaue);
                                        rowDataDisplayName.put(displayName, fieldVaue);
                                        rowDataDisplayName.put(fieldNameKey, fieldVaue);
                                        break;
                                }

                            }
                        } catch (BusinessException e) {
                            // Lookup failures are logged only for names starting with "field"; the
                            // field is left out of the map.
                            if (fieldName.startsWith("field")) {
                                log.warn("转换表单输出出现异常，fieldName=" + fieldName);
                            }
                        }

                    }
                }

            } else {
                log.warn("没有获取到表单数据，masterId=" + (data == null ? "" : data.getId()) + ",formAppId=" + formAppId);
            }
        } catch (Throwable e) {
            // Any other error is logged and whatever entries were already added are returned.
            log.warn("get form data error!");
        }

        return rowDataDisplayName;
    }

    /**
     * Only DECIMAL fields are converted. A value for which
     * StringUtil.checkNull(String.valueOf(value)) holds becomes 0. For a List, each entry is
     * converted, and an unparseable entry becomes null; e.g. ["12.5", "x"] gives [12.5, null]. An
     * unparseable single value is returned unchanged.
     */
    private Object giveDefaultValueToDecimalField(FormFieldBean fieldBean, Object fieldVaue) {
        Object returnValue = fieldVaue;
        if (fieldBean.getFieldType().equalsIgnoreCase(Enums.FieldType.DECIMAL.getKey())) {

            if (fieldVaue instanceof List) {
                List<Object> fieldValueList = (List<Object>) fieldVaue;
                List<BigDecimal> newFieldValueList = new ArrayList<BigDecimal>();
                for (Object value : fieldValueList) {
                    BigDecimal newFieldValue = null;
                    if (StringUtil.checkNull(String.valueOf(value))) {
                        newFieldValue = new BigDecimal(0);
                    } else {
                        try {
                            newFieldValue = new BigDecimal(String.valueOf(value));
                        } catch (NumberFormatException e) {

                        }
                    }
                    newFieldValueList.add(newFieldValue);
                }
                returnValue = newFieldValueList;
            } else {

                if (StringUtil.checkNull(String.valueOf(fieldVaue))) {
                    returnValue = new BigDecimal(0);
                } else {
                    try {
                        returnValue = new BigDecimal(String.valueOf(fieldVaue));
                    } catch (NumberFormatException e) {

                    }
                }
            }
        }
        return returnValue;
    }

	/**
	 * @see com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager#getFinalFieldBean(com.rentedex.ctp.form.bean.FormFieldBean,
	 * com.rentedex.ctp.form.bean.FormBean)
	 */
	public FormFieldBean[] getFinalFieldBean(FormFieldBean fb, FormBean formBean) {
		// Returns {target, viewField}. Same-form relations jump to the field named by
		// toRelationAttr and are remembered as viewField. Cross-form relations jump to the view
		// field in the other form, and relation forms jump to their target. Example: relation R in
		// form A pointing at member M in A gives {M, R}.
		FormFieldBean targetField = null;
		FormFieldBean viewField = null;
		if(fb != null){
			boolean needLoop = false;
			FormFieldBean sourceField = fb;
			FormBean sourceForm = formBean;
			do {
				needLoop = false;
				switch (sourceField.getInputTypeEnum()) {
				case RELATION:
					Long strToFormID = sourceField.getFormRelation().getToRelationObj();
					String strToFieldName = sourceField.getFormRelation().getToRelationAttr();
					String strViewFieldName = sourceField.getFormRelation().getViewAttr();
					FormBean strToFormBean = null;

					// A same-form hop keeps sourceForm unchanged; only cross-form hops switch it.
					if(sourceForm!=null&&sourceForm.getId().equals(strToFormID)){
						strToFormBean = sourceForm;
						FormFieldBean strToField = getFormFieldBean(strToFormBean,strToFieldName);
						if(strToField!=null){
							needLoop = true;
							viewField = sourceField;
							sourceField = strToField;
						}else{
							// A broken link stops the walk and makes the current relation field
							// the target.
							targetField = sourceField;
						}
					}else{
						strToFormBean = FormService.getForm(strToFormID);

						if (strToFormBean != null) {
							FormFieldBean strViewField = getFormFieldBean(strToFormBean,strViewFieldName);

							if(strViewField!=null){
								needLoop = true;
								sourceField = strViewField;
								sourceForm = strToFormBean;
							}else{
								targetField = sourceField;
							}
						}else{
							targetField = sourceField;
						}
					}

					break;
				case RELATIONFORM:
					Long strRelativeFormID = sourceField.getFormRelation().getToRelationObj();
					String strRelativeFieldName = sourceField.getFormRelation().getToRelationAttr();
					FormBean strRelationFormBean = FormService.getForm(strRelativeFormID);

					if(strRelationFormBean!=null){
						FormFieldBean strRelativeField = getFormFieldBean(strRelationFormBean,strRelativeFieldName);
						if(strRelativeField!=null){
							needLoop = true;
							sourceField = strRelativeField;
							sourceForm = strRelationFormBean;
						}else{
							targetField = sourceField;
						}
					}else{
						targetField = sourceField;
					}
					break;
				default:
					// Any non-relation field ends the walk and becomes the target.
					targetField = sourceField;
				}
			} while (needLoop);
		}
		return new FormFieldBean[]{targetField,viewField};
	}

	public boolean isFormOperationReadOnly(Long formAppId,Long operationId) {

		//默认不为只读表单
		boolean isFormReadonly = false;
		// The form is not null-checked; an unknown id fails here.
		FormBean formBean = FormService.getForm(formAppId);
		List<FormAuthViewBean> opertationList = formBean.getAllFormAuthViewBeans();
		for (FormAuthViewBean operation :opertationList){
			// True only when an authorization with this id exists and its type is the show key;
			// ids are boxed Longs compared with equals.
			if (operation.getId().equals(operationId) && operation.getType().equals(FormAuthorizationType.show.getKey())){
				isFormReadonly = true;
				break;
			}
		}

		return isFormReadonly;
	}
	/**
	 * This overload returns false for any input.
	 */
	public boolean isFormOperationReadOnly(Long formAppId,String formViewOperation) {

		//默认不为只读表单
		boolean isFormReadonly = false;

		return isFormReadonly;
	}
	/**
	 * 获取同一张表中与指定字段同种类型的其他字段
	 * 1、文本类字段（单行文本框、多行文本框、标签、关联）
	 * 2、处理意见框
	 * @param flowFormFieldBeanList
	 * @param fb
	 * @param currentFormBean
	 * @return
	 */
	public List<FormFieldBean> getTheSameTypeFormField(List<FormFieldBean> flowFormFieldBeanList, FormFieldBean fb, FormBean currentFormBean){
		// Used by branch conditions comparing text-like fields; the reference field itself and
		// fields from other tables are never returned.
		List<FormFieldBean> theSameTypeFormField = new java.util.ArrayList<FormFieldBean>();
		if (flowFormFieldBeanList!=null && flowFormFieldBeanList.size()>0){
			for (FormFieldBean _fb : flowFormFieldBeanList){
				if (!_fb.getName().equals(fb.getName())){
					//只取同一张表的字段
					if (_fb.getOwnerTableName().equals(fb.getOwnerTableName())){
							FormFieldComEnum fbRealEnumType = getRealType(_fb,currentFormBean);
							// A candidate qualifies when stored as VARCHAR or LONGTEXT with a real
							// type of text, text area, label or relation, or when its real type is
							// the opinion type, whatever its storage. Example: a DECIMAL text box
							// is excluded.
							if(((Enums.FieldType.VARCHAR.getKey().equals(_fb.getFieldType().toUpperCase())
									|| Enums.FieldType.LONGTEXT.getKey().equals(_fb.getFieldType().toUpperCase())
							)&&
									(FormFieldComEnum.TEXT.equals(fbRealEnumType)
									|| FormFieldComEnum.TEXTAREA.equals(fbRealEnumType)
									|| FormFieldComEnum.LABLE.equals(fbRealEnumType)
									|| FormFieldComEnum.RELATION.equals(fbRealEnumType)))
									|| FormFieldComEnum.FLOWDEALOPITION.equals(fbRealEnumType)){
								theSameTypeFormField.add(_fb);
							}
					}
				}
			}
		}

		return theSameTypeFormField;

	}

	/**
	 * 获取需要我们显示的表单字段
	 * @param flowFormFieldBeanList
	 * @return
	 */
	public List<String[]> getDisplayFormField(List<FormFieldBean> flowFormFieldBeanList, FormBean currentFormBean){
		// Returns [label, internal name] pairs. As a side effect it writes "relation" and
		// "realType" extras onto each accepted field, which convert2BranchVO and
		// formFieldBeanListToJSON read.
		List<String[]> ls = new java.util.ArrayList<String[]>();
		if (flowFormFieldBeanList!=null && flowFormFieldBeanList.size()>0){
			FormFieldComEnum realType = null;
			for (FormFieldBean fdb : flowFormFieldBeanList){
				realType = null;
				if(fdb!=null&&fdb.getInputTypeEnum()!=null){
					FormFieldComEnum myFormFileComEnum  = fdb.getInputTypeEnum();
					// A relation is classified by its final input type when one is known;
					// otherwise it stays RELATION and uses that case below.
					if (myFormFileComEnum.equals(FormFieldComEnum.RELATION)) {
						String finalInputType = fdb.getFinalInputType(true);
						if (Strings.isNotBlank(finalInputType)) {
							myFormFileComEnum = FormFieldComEnum.getEnumByKey(finalInputType);
						}
					}
					switch (myFormFileComEnum) {
					case EXTEND_EXCHANGETASK:
					case EXTEND_QUERYTASK:
						// Task results get realType text, or date/datetime when stored as
						// TIMESTAMP or DATETIME.
						String finalTypeExt = FormFieldComEnum.TEXT.getKey();//接口数据字段、数据更新任务结果中的未知类型也按照text处理
						if(FieldType.TIMESTAMP.getKey().equals(fdb.getFieldType())){
							finalTypeExt = FormFieldComEnum.EXTEND_DATE.getKey();//未知类型, 日期类型按照日期处理
						}else if(FieldType.DATETIME.getKey().equals(fdb.getFieldType())){
							finalTypeExt = FormFieldComEnum.EXTEND_DATETIME.getKey();//未知类型,日期时间类型按照日期时间处理
						}
						fdb.putExtraAttr("relation", "");
						fdb.putExtraAttr("realType",finalTypeExt );
						ls.add(this.createFormDisplay(fdb));
						break;
					case RELATIONFORM:
						String toFieldName = fdb.getFormRelation().getToRelationAttr();
						// Relation-form fields are tagged "relationForm". Writing, attachment,
						// document, image and plan targets are dropped, and a flowName target is
						// excluded.
						fdb.putExtraAttr("relation", "relationForm");
						realType = getRealType(fdb,currentFormBean);
						fdb.putExtraAttr("realType",realType.getKey() );
						switch (realType) {
						case OUTWRITE:
						case HANDWRITE:
						case EXTEND_ATTACHMENT:
						case EXTEND_DOCUMENT:
						case EXTEND_IMAGE:
						case PREPAREWRITE:
						case CUSTOM_PLAN:
							break;
						case CUSTOM_CONTROL:
							//关联表单控件，计算公式只显示数字类型
							if(isNumberFormField(fdb,currentFormBean)){
								ls.add(this.createFormDisplay(fdb));
							}
							break;
						default:
							if(!FormRelationEnums.ViewAttrValue.flowName.getKey().equals(toFieldName)){
								ls.add(this.createFormDisplay(fdb));
							}
						}
						break;
					case RELATION:
						realType = getRealType(fdb,currentFormBean);
						// Relation fields are tagged "relation" and filtered like relation forms,
						// but without the flowName exclusion.
						fdb.putExtraAttr("relation", "relation");
						fdb.putExtraAttr("realType",realType.getKey() );
						switch (realType) {
						case OUTWRITE:
						case HANDWRITE:
						case EXTEND_ATTACHMENT:
						case EXTEND_DOCUMENT:
						case EXTEND_IMAGE:
						case PREPAREWRITE:
						case CUSTOM_PLAN:
							break;
						case CUSTOM_CONTROL:
							//表单关联表单控件，计算公式只显示数字类型
							if(isNumberFormField(fdb,currentFormBean)){
								ls.add(this.createFormDisplay(fdb));
							}
							break;
						default:
							ls.add(this.createFormDisplay(fdb));
						}
						break;
					// These control types cannot be used in conditions and are skipped entirely.
					case BASE_MARK:
					case BASE_INNER_MARK:
					case BASE_SIGN_MARK:
					case HANDWRITE:
					case OUTWRITE:
					case EXTEND_ATTACHMENT:
					case EXTEND_DOCUMENT:
					case PREPAREWRITE:
					case CUSTOM_PLAN:
					case EXTEND_IMAGE:
					case MAP_MARKED:
					case MAP_LOCATE:
					case MAP_PHOTO:
					case BARCODE:
					case EDOCFLOWDEALOPITION:
					case EXTEND_ACCOUNT_DEPARTMENT:
					case LINE_NUMBER:
						break;
					case CUSTOM_CONTROL:
						//表单控件，计算公式只显示数字类型
						if(isNumberFormField(fdb,currentFormBean)){
							ls.add(this.createFormDisplay(fdb));
						}
						break;
					default:
						// All other controls are kept, tagged with an empty relation and their own
						// type key.
						fdb.putExtraAttr("relation", "");
						fdb.putExtraAttr("realType",myFormFileComEnum.getKey() );
						ls.add(this.createFormDisplay(fdb));
					}
				}
			}
		}
		return ls;
	}

	private String[] createFormDisplay(FormFieldBean fb){
		String[] sa = new String[2];
		// Element [0] is the label shown in pickers; element [1] is the internal name the other
		// methods look fields up by.
		sa[0] = getFieldDisplayLabel(fb);
		sa[1] = fb.getName();
		return sa;
	}

	private String getFieldDisplayLabel(FormFieldBean fb){
		// Both table labels are localized resource strings.
		String masterTableLabel = ResourceUtil.getString("form.base.mastertable.label");
		String slaveTableLabel = ResourceUtil.getString("formoper.dupform.label");

		StringBuilder sb = new StringBuilder();
		// The table index written by getFieldBeanListByTableSort. Without it a son field shows no
		// number, so that method must run first for labels like "[son1]".
		Object flag = fb.getExtraAttr("NotMasterTableFlag");
		if(flag == null)flag = "";
		sb.append('[');
		// Produces "[master label]Display(type)" for master fields and "[son label]N
		// Display(type)" for son fields.
		if(fb.isMasterField()){
			sb.append(masterTableLabel);
		}else{
			sb.append(slaveTableLabel).append(flag);
		}
		sb.append(']');
		sb.append(fb.getDisplay());
		sb.append('(');
		sb.append(this.getInputType(fb));
		sb.append(')');
		return sb.toString();
	}

	private String getInputType(FormFieldBean fb){
		String result = "";
		if(fb!=null&&fb.getInputTypeEnum()!=null){
			// Text-like controls show their stored data type; other controls show their control
			// name.
			switch (fb.getInputTypeEnum()) {
			case TEXT:
			case TEXTAREA:
			case LABLE:
				result = this.getFieldType(fb.getFieldType());
				break;
			default:
				result = fb.getInputTypeEnum().getText(fb);
			}
		}
		return result;
	}

	private String getFieldType(String type){
		String result = "";
		// Types not listed here give an empty string.
		if(FieldType.VARCHAR.getKey().equals(type)){
			result = FieldType.VARCHAR.getText();
		}else if(FieldType.DECIMAL.getKey().equals(type)){
			result = FieldType.DECIMAL.getText();
		}else if(FieldType.TIMESTAMP.getKey().equals(type)){
			result = FieldType.TIMESTAMP.getText();
		}else if(FieldType.DATETIME.getKey().equals(type)){
			result = FieldType.DATETIME.getText();
		}else if(FieldType.LONGTEXT.getKey().equals(type)){
			result = FieldType.LONGTEXT.getText();
		}
		return result;
	}
	/**
	 * 获取字段最终的类型(变异的类型)
	 * @param sourceFieldBean
	 * @param sourceFormBean
	 * @return 字段最终的类型，字段为空时返回null
	 */
	public FormFieldComBean.FormFieldComEnum getRealType(FormFieldBean sourceFieldBean,FormBean sourceFormBean){
	    if(null != sourceFieldBean){
	        // fieldTypeEnum is the starting type; the loop below may replace it several times.
	        FormFieldComEnum fieldTypeEnum = sourceFieldBean.getInputTypeEnum();
	        
	        // A known final input type is taken directly, so the RELATION case below runs only
	        // when the final type is blank.
	        if(fieldTypeEnum.equals(FormFieldComBean.FormFieldComEnum.RELATION)){
	        	String finalInputType = sourceFieldBean.getFinalInputType(true);
	        	if(Strings.isNotBlank(finalInputType)){
	        		fieldTypeEnum = FormFieldComBean.FormFieldComEnum.getEnumByKey(finalInputType);
	        	}
	        }
	        
	        boolean flag = true;
	        // Each pass resets flag. Only branches that move to another field and set flag true
	        // run again; all others end with the current fieldTypeEnum.
	        while(flag){
	            flag = false;
	            
	            //不为空判断 不是直接拿ID 是因为有的时候 没有关联 直接返回
	            switch (fieldTypeEnum) {
                case EXTEND_EXCHANGETASK:
                case EXTEND_QUERYTASK:
                    // Task results stored as DECIMAL, or in any format other than TIMESTAMP or
                    // DATETIME, count as text.
                    if(sourceFieldBean.getFieldType().equals(FieldType.DECIMAL.getKey())){
                        fieldTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
                    }else if(sourceFieldBean.getFieldType().equals(FieldType.TIMESTAMP.getKey())){
                        //日期
                        fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DATE;
                    }else if(sourceFieldBean.getFieldType().equals(FieldType.DATETIME.getKey())){
                        //时间
                        fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME;
                    }
                    else{
                        fieldTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
                    }
                    flag = false;
                    break;
                case RELATION:
                {
                    boolean isExcuted = true;
                    
                    if(null != sourceFieldBean && null != sourceFieldBean.getFormRelation()){
                        Long toFormApp = sourceFieldBean.getFormRelation().getToRelationObj();
                        String toFieldName = sourceFieldBean.getFormRelation().getToRelationAttr();
                        String viewFieldName = sourceFieldBean.getFormRelation().getViewAttr();
                        
                        // Department view attributes are tried first, whatever the target field
                        // is: manager, leader and member become multi-member; count, code and
                        // level become text; parent becomes department.
                        DepartmentViewAttrValue departmentViewAttrValue = DepartmentViewAttrValue.getEnumByKey(viewFieldName);
                        if(null != departmentViewAttrValue){
                            switch (departmentViewAttrValue) {
                            case DepManager:
                            case DepLeader:
                            case DepMember:
                            {
                                //多人选人控件
                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER;
                                flag = false;
                                isExcuted = false;
                            }
                                break;
                            case DepMemberCount:
                            case DepCode:
                            case DepLevel:
                            {
                                //获取部门编号、排序号、部门人数
                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
                                flag = false;
                                isExcuted = false;
                            }
                                break;
                            case DepParent:
                            {
                                //获取父部门
                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT;
                                flag = false;
                                isExcuted = false;
                            }
                                break;
                            default:
                                isExcuted = true;
                                break;
                            }
                        }else{
                            isExcuted = true;
                        }
                        
                        // Only when no department attribute decided the type does the target field
                        // get inspected.
                        if(isExcuted){
                            FormBean toFormBean = null;
                            //关联的是本表单内的字段
                            if(toFormApp.equals(sourceFormBean.getId())){
                                toFormBean = sourceFormBean;
                                
                                FormFieldBean toField = getFormFieldBean(toFormBean,toFieldName);
                                
                                if(toField != null){
                                    //关联的字段是人员、或外部写入的人员时，按显示属性取类型
                                    if(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.equals(toField.getInputTypeEnum())
                                            || (FormFieldComBean.FormFieldComEnum.OUTWRITE.equals(toField.getInputTypeEnum())
                                                   && FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey().equals(toField.getFormatType()))){
                                        FormRelationEnums.ViewAttrValue viewAttrValue = FormRelationEnums.ViewAttrValue.getEnumByKey(viewFieldName);
                                        //关联的字段就是人员的时候
                                        if(null != viewAttrValue){
                                            switch (viewAttrValue) {
                                            //单人选人控件 成员姓名、报告给
                                            case name:
                                            case reporter:
                                            {
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER;
                                                flag = false;
                                            }
                                                break;
                                                //隶属单位
                                            case account:
                                            {
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT;
                                                flag = false;
                                            }
                                                break;
                                                //隶属部门
                                            case department:
                                            {
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT;
                                                flag = false;
                                            }
                                                break;
                                                //职务级别
                                            case level:
                                            {
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL;
                                                flag = false;
                                            }
                                                break;
                                                //岗位
                                            case post:
                                            {
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_POST;
                                                flag = false;
                                            }
                                                break;
                                                //日期控件 成员生日、工作开始日期
                                            case birthday:
                                            case workStartingDate:
                                            {
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DATE;
                                                flag = false;
                                            }
                                                break;
                                                //访问人员表的枚举 性别 学历 政治面貌 婚姻状况
                                            case sex:
                                            case edulevel:
                                            case position:
                                            case marriage:{
                                                //select	枚举字段
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.SELECT;
                                                flag = false;
                                            }
                                                break;
                                                //其他字段(邮箱、部门主键、编号、级别...)按文本处理
                                            default:
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
                                                flag = false;
                                                break;
                                            }
                                        }else{
                                            fieldTypeEnum = FormFieldComEnum.TEXT;
                                            flag = false;
                                        }
                                        // Moves to the target and leaves the loop, since flag is
                                        // false.
                                        sourceFormBean = toFormBean;
                                        sourceFieldBean = toField;
                                        //找到最后一级别 不进行循环继续找
                                        continue;
                                    }
                                    
                                    // A relation-form target makes the walk continue on the field
                                    // named by the view attribute in the same form. If that field
                                    // is missing, the type stays RELATION.
                                    if(FormFieldComBean.FormFieldComEnum.RELATIONFORM.equals(toField.getInputTypeEnum())){
                                        //源表的这个字段是个多级关联的，在关联的子表要找到

                                        FormFieldBean viewField = getFormFieldBean(toFormBean,viewFieldName);

                                        if(viewField != null){
                                        	fieldTypeEnum = viewField.getInputTypeEnum();
                                            sourceFormBean = toFormBean;
                                            sourceFieldBean = viewField;
                                            flag = true;
                                        }
                                        continue;
                                    }else if(FormFieldComBean.FormFieldComEnum.SELECT.equals(toField.getInputTypeEnum())){
                                        fieldTypeEnum = FormFieldComBean.FormFieldComEnum.SELECT;
                                        sourceFormBean = toFormBean;
                                        sourceFieldBean = toField;
                                        flag = false;
                                        continue;
                                    }else if(FormFieldComBean.FormFieldComEnum.RELATION.equals(toField.getInputTypeEnum())){
                                        fieldTypeEnum = FormFieldComBean.FormFieldComEnum.RELATION;
                                        sourceFormBean = toFormBean;
                                        sourceFieldBean = toField;
                                        flag = true;
                                        continue;
                                    //交换任务、查询任务
                                    }else if(FormFieldComBean.FormFieldComEnum.EXTEND_EXCHANGETASK.equals(toField.getInputTypeEnum())||
                                            FormFieldComBean.FormFieldComEnum.EXTEND_QUERYTASK.equals(toField.getInputTypeEnum())){
                                        // For task targets the relation field's own stored type
                                        // decides text, date or datetime.
                                        if(sourceFieldBean.getFieldType().equals(FieldType.DECIMAL.getKey())){
                                            fieldTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
                                        }else if(sourceFieldBean.getFieldType().equals(FieldType.TIMESTAMP.getKey())){
                                        	//日期
                                        	fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DATE;
                                        }else if(sourceFieldBean.getFieldType().equals(FieldType.DATETIME.getKey())){
                                        	//时间
                                        	fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME;
                                        }
                                        else{
                                            fieldTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
                                        }
                                        sourceFormBean = toFormBean;
                                        sourceFieldBean = toField;
                                        flag = false;
                                        continue;
                                    }else if(FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.equals(toField.getInputTypeEnum())){
                                        //判断关联的项目信息的字段类型
                                        String viewAttr = sourceFieldBean.getFormRelation().getViewAttr();
                                        // Project targets: number, type, status and progress map
                                        // to text; manager, leader, member and assistant to
                                        // multi-member; start and end dates to date. Unknown
                                        // project attributes leave RELATION.
                                        ProjectViewAttrValue viewType = ProjectViewAttrValue.getEnumByKey(viewAttr);
                                        if(null != viewType){
                                            switch (viewType) {
                                            case project_number:   
                                            case project_type:
                                            case project_status:
                                            case project_progress:
                                            {
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
                                                sourceFormBean = toFormBean;
                                                sourceFieldBean = toField;
                                                flag = false;
                                            }
                                                break;
                                            case project_manager:
                                            case project_leader:
                                            case project_member:
                                            case project_assistant:
                                            {
                                                //多人选人控件
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER;
                                                sourceFormBean = toFormBean;
                                                sourceFieldBean = toField;
                                                flag = false;
                                            }
                                                break;
                                            case project_start_date:
                                            case project_end_date:
                                            {
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DATE;
                                                sourceFormBean = toFormBean;
                                                sourceFieldBean = toField;
                                                flag = false;
                                            }
                                                break;
                                            default:
                                            {
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.RELATION;
                                                sourceFormBean = toFormBean;
                                                sourceFieldBean = toField;
                                                flag = false;
                                            }
                                                break;
                                            }
                                            continue;
                                        }else{
                                            //不是项目属性时，按人员属性取类型
                                            ViewAttrValue viewType1 = ViewAttrValue.getEnumByKey(viewAttr);
                                            if(null != viewType1){
                                                switch (viewType1) {
                                                case name:
                                                case reporter:
                                                    fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER;
                                                    flag = false;
                                                    break;
                                                case account:
                                                    fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT;
                                                    flag = false;
                                                    break;
                                                case department:
                                                    fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT;
                                                    flag = false;
                                                    break;
                                                case level:
                                                    fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL;
                                                    flag = false;
                                                    break;
                                                case post:
                                                    fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_POST;
                                                    flag = false;
                                                    break;
                                                case birthday:
                                                case workStartingDate:
                                                    fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DATE;
                                                    flag = false;
                                                    break;
                                                case sex:
                                                case edulevel:
                                                case position:
                                                case marriage:
                                                    fieldTypeEnum = FormFieldComBean.FormFieldComEnum.SELECT;
                                                    flag = false;
                                                    break;
                                                default:
                                                    fieldTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
                                                    flag = false;
                                                    break;
                                                }
                                                sourceFormBean = toFormBean;
                                                sourceFieldBean = toField;
                                            }
                                            continue;
                                        }
                                    }
                                    //微记录的地图
                                    else if(FormFieldComBean.FormFieldComEnum.MAP_MARKED.equals(toField.getInputTypeEnum())
                                            ||FormFieldComBean.FormFieldComEnum.MAP_LOCATE.equals(toField.getInputTypeEnum())
                                            ||FormFieldComBean.FormFieldComEnum.MAP_PHOTO.equals(toField.getInputTypeEnum())){
                                        String viewAttr = sourceFieldBean.getFormRelation().getViewAttr();
                                        // Map targets are typed by their map attribute; every
                                        // listed attribute, including the gps date ones, becomes
                                        // text. Unknown attributes leave RELATION.
                                        MapViewAttrValue viewType = MapViewAttrValue.getEnumByKey(viewAttr);
                                        switch (viewType) {
                                        case gps_date_datetime:
                                            {
                                                //SqlDate 
                                                fieldTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
                                                sourceFormBean = toFormBean;
                                                sourceFieldBean = toField;
                                                flag = false;
                                            }
                                            break;
                                        case gps_date_timestamp:
                                        {
                                        	//时间戳
                                            fieldTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
                                            sourceFormBean = toFormBean;
                                            sourceFieldBean = toField;
                                            flag = false;
                                        }
                                            break;
                                        case gps_name:
                                            //名称
                                        case gps_coordinates:
                                            //GPS坐标
                                        case gps_address:
                                            //详细地址
                                        case gps_country:
                                            //国家
                                        case gps_province:
                                            //省
                                        case gps_city:
                                            //市
                                        case gps_town:
                                            //县
                                        case gps_street:
                                            //街道
                                        case gps_date_week:
                                            //日期-周
                                        case gps_date_year:
                                            //日期-年
                                        case gps_date_month:
                                            //日期-月
                                        case gps_date_day:
                                                //日期-天
                                        case gps_date_hour:
                                                //日期-小时
                                        {
                                            //text 文本框
                                            fieldTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
                                            sourceFormBean = toFormBean;
                                            sourceFieldBean = toField;
                                            flag = false;
                                        }
                                            break;
                                        default:
                                        {
                                            fieldTypeEnum = FormFieldComBean.FormFieldComEnum.RELATION;
                                            sourceFormBean = toFormBean;
                                            sourceFieldBean = toField;
                                            flag = false;
                                        }
                                            break;
                                        }
                                        continue;
                                    }
                                    //关联的是部门时，按部门显示属性取类型
                                    else if(FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.equals(toField.getInputTypeEnum())){
                                        String viewAttr = sourceFieldBean.getFormRelation().getViewAttr();
                                        DepartmentViewAttrValue viewType = DepartmentViewAttrValue.getEnumByKey(viewAttr);
                                        // A department target without a department view attribute
                                        // keeps RELATION and ends the loop.
                                        if(null == viewType){
                                            continue;
                                        }
                                        switch (viewType) {
                                        case DepManager:
                                        case DepLeader:
                                        case DepMember:
                                        {
                                            //多人选人控件
                                            fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER;
                                            sourceFormBean = toFormBean;
                                            sourceFieldBean = toField;
                                            flag = false;
                                        }
                                            break;
                                        case DepMemberCount:
                                        case DepCode:
                                        case DepLevel:
                                        {
                                            fieldTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
                                            sourceFormBean = toFormBean;
                                            sourceFieldBean = toField;
                                            flag = false;
                                        }
                                            break;
                                        case DepParent:
                                        {
                                            fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT;
                                            sourceFormBean = toFormBean;
                                            sourceFieldBean = toField;
                                            flag = false;
                                        }
                                            break;
                                        default:
                                        {
                                            fieldTypeEnum = FormFieldComBean.FormFieldComEnum.RELATION;
                                            sourceFormBean = toFormBean;
                                            sourceFieldBean = toField;
                                            flag = false;
                                        }
                                            break;
                                        }
                                        continue;
                                    }
                                }
                                // Any other same-form target type leaves RELATION and ends the
                                // loop.
                                continue;
                            }else{
                                //查看关联表的发起表单ID
                                toFormBean = FormService.getForm(toFormApp);
                                if(toFormBean != null){
                                    FormFieldBean viewField = getFormFieldBean(toFormBean,viewFieldName);
                                    if(viewField != null){
                                        sourceFormBean = toFormBean;
                                        sourceFieldBean = viewField;
                                        fieldTypeEnum = viewField.getInputTypeEnum();
                                        flag = true;
                                    }
                                }
                            }
                        }
                    }
                }
                    break;
                case RELATIONFORM:
                {
                    if(null != sourceFieldBean && null != sourceFieldBean.getFormRelation()){
                        Long toFormApp = sourceFieldBean.getFormRelation().getToRelationObj();
                        String toFieldName = sourceFieldBean.getFormRelation().getToRelationAttr();
                        
                        // A relation form whose target is flowName stays RELATIONFORM. Otherwise
                        // the walk continues on the target field, adopting its final input type
                        // when the target is a relation.
                        FormBean toFormBean = FormService.getForm(toFormApp);
                        
                        if(FormRelationEnums.ViewAttrValue.flowName.getKey().equals(toFieldName)){
                            fieldTypeEnum = FormFieldComEnum.RELATIONFORM;
                            flag = false;
                        }else if (toFormBean != null) {
                            FormFieldBean toField = getFormFieldBean(toFormBean, toFieldName);
                            if (toField != null) {
                            	FormFieldComEnum toFieldInputTypeEnum = toField.getInputTypeEnum();
                            	if(toFieldInputTypeEnum.equals(FormFieldComBean.FormFieldComEnum.RELATION)){
                                 	String finalInputType = toField.getFinalInputType(true);
                                 	if(Strings.isNotBlank(finalInputType)){
                                 		toFieldInputTypeEnum = FormFieldComBean.FormFieldComEnum.getEnumByKey(finalInputType);
                                 	}
                                 }
                                 fieldTypeEnum = toFieldInputTypeEnum;
                                 sourceFormBean = toFormBean;
                                 sourceFieldBean = toField;
                                 flag = true;
                            }
                        }
                    }
                }
                    break;
                case OUTWRITE:
                    // Externally written DECIMAL values count as text. VARCHAR ones map their
                    // format type onto a control type, and the first matching check wins.
                    // Unmatched formats become TEXT, TIMESTAMP becomes date and DATETIME becomes
                    // datetime; other stored types keep OUTWRITE.
                    if(sourceFieldBean.getFieldType().equals(FieldType.DECIMAL.getKey())){
                        fieldTypeEnum = FormFieldComEnum.TEXT;
                        flag = false;
                    }else if(sourceFieldBean.getFieldType().equals(FieldType.VARCHAR.getKey())){
                        String formatType = sourceFieldBean.getFormatType();
                        //复选框
                        if (FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.CHECKBOX;
                            flag = false;
                            continue;
                        }
                        //单选框
                        if (FormFieldComBean.FormFieldComEnum.RADIO.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.RADIO;
                            flag = false;
                            continue;
                        }
                        //下拉列表（枚举）
                        if (FormFieldComBean.FormFieldComEnum.SELECT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.SELECT;
                            flag = false;
                            continue;
                        }
                        //职务级别
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_LEVEL;
                            flag = false;
                            continue;
                        }
                        //职务
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_POST;
                            flag = false;
                            continue;
                        }
                        //部门
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_DEPARTMENT;
                            flag = false;
                            continue;
                        }
                        //单位
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_ACCOUNT;
                            flag = false;
                            continue;
                        }
                        //人员
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_MEMBER;
                            flag = false;
                            continue;
                        }
                        //复选框（多选的表单文本框）
                        if (FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.CHECKBOX;
                            flag = false;
                            continue;
                        }
                        //文本框
                        if (FormFieldComBean.FormFieldComEnum.TEXT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.TEXT;
                            flag = false;
                            continue;
                        }
                        //项目
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_PROJECT;
                            flag = false;
                            continue;
                        }
                        //多人
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_MULTI_MEMBER;
                            flag = false;
                            continue;
                        }
                        //多单位
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_MULTI_ACCOUNT;
                            flag = false;
                            continue;
                        }
                        //多部门
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_MULTI_DEPARTMENT;
                            flag = false;
                            continue;
                        }
                        //多岗位
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_POST.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_MULTI_POST;
                            flag = false;
                            continue;
                        }
                        //多职务级别
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_LEVEL.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_MULTI_LEVEL;
                            flag = false;
                            continue;
                        }
                        //枚举def -- select
                        if (FormFieldComBean.FormFieldComEnum.SELECT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.OUTWRITE;
                            flag = false;
                            continue;
                        }
                        //附件
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_ATTACHMENT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_ATTACHMENT;
                            flag = false;
                            continue;
                        }
                        //图片
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_IMAGE.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_IMAGE;
                            flag = false;
                            continue;
                        }
                        //文档
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_DOCUMENT.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.EXTEND_DOCUMENT;
                            flag = false;
                            continue;
                        }
                        //流程
                        if (FormRelationEnums.ViewAttrValue.flowName.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.OUTWRITE;
                            flag = false;
                            continue;
                        }
                        //地图标注
                        if (FormFieldComBean.FormFieldComEnum.MAP_MARKED.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.MAP_MARKED;
                            flag = false;
                            continue;
                        }
                        //地图位置采集
                        if (FormFieldComBean.FormFieldComEnum.MAP_LOCATE.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.MAP_LOCATE;
                            flag = false;
                            continue;
                        }
                       //地图拍照采集
                        if (FormFieldComBean.FormFieldComEnum.MAP_PHOTO.getKey().equals(formatType)) {
                            fieldTypeEnum = FormFieldComEnum.MAP_PHOTO;
                            flag = false;
                            continue;
                        }
                        //其他格式按文本处理
                        fieldTypeEnum = FormFieldComEnum.TEXT;
                        flag = false;
                    }else if(sourceFieldBean.getFieldType().equals(FieldType.TIMESTAMP.getKey())){
                        //日期
                        fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DATE;
                        flag = false;
                    }else if(sourceFieldBean.getFieldType().equals(FieldType.DATETIME.getKey())){
                        //时间
                        fieldTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME;
                        flag = false;
                    }
                    break;
                default:
                    break;
                }
	        }
	        
	        // For a non-null field the loop result is returned; only a null field gives null.
	        return fieldTypeEnum;
	    }
	    return null;
		
	}
	public FormFieldComEnum getRealType(String fieldName,String formApp){
		// Resolves the form (editing copy when it matches) and the field by display or internal
		// name; a missing form also gives null.
		FormBean sourceFormBean=getCurrentEditingForm(formApp);
		FormFieldBean sourceFieldBean=getFormFieldBean(sourceFormBean, fieldName);
		if(null==sourceFieldBean){
			return null;
		}
		return getRealType(sourceFieldBean,sourceFormBean);
	}

	
	
	/**
	 * 获得与当前字段同表的数字类型字段（文本类控件且字段类型为DECIMAL）
	 * @param fieldBeanList
	 * @param currentFieldBean
	 * @param currentFormBean
	 * @return 符合条件的字段列表
	 */
	public List<FormFieldBean> getNumberField(List<FormFieldBean> fieldBeanList,FormFieldBean currentFieldBean,FormBean currentFormBean){
		List<FormFieldBean> resultList = new ArrayList<FormFieldBean>();
		// The !(a ^ b) test below keeps fields with the same master/son status as the reference:
		// both master or both son.
		boolean zhubiaoFlag = currentFieldBean.isMasterField();
		String currentFieldType = currentFieldBean.getFieldType().toUpperCase();
		for(FormFieldBean field : fieldBeanList){
			if(!field.getName().equals(currentFieldBean.getName())
					&& field.getOwnerTableName().equals(currentFieldBean.getOwnerTableName())
					&& !(zhubiaoFlag ^ field.isMasterField())) {
				FormFieldComEnum tempType = getRealType(field,currentFormBean);
				// Only text-like real types (text, text area, label, opinion) stored as DECIMAL
				// are returned.
				switch(tempType){
					case TEXT :
					case TEXTAREA:
					case LABLE:
					case FLOWDEALOPITION:
						if(FieldType.DECIMAL.getKey().equals(field.getFieldType())){
							resultList.add(field);
						}
						break;
						
					default:
						continue;
				}
			}
		}
		return resultList;
	}
	
	/**
	 * 根据主表子表获得表单中所有相同类型的字段，（不包括文本框）
	 */
	public List<FormFieldBean> getTheSameTypeFormFieldNotText(List<FormFieldBean> fieldBeanList,FormFieldBean currentFieldBean,FormBean currentFormBean){
		List<FormFieldBean> resultList = new ArrayList<FormFieldBean>();
		
		if(fieldBeanList==null || fieldBeanList.size()<=0){
			return resultList;
		}
		
		// Same master/son test as getNumberField via zhubiaoFlag.
		boolean zhubiaoFlag = currentFieldBean.isMasterField();
		FormFieldBean sourceFieldBean = currentFieldBean;
		FormBean sourceFormBean = currentFormBean;
		FormFieldComEnum fieldTypeEnum = sourceFieldBean.getInputTypeEnum();
		// The search is driven by the reference field's real type, so a relation ending on a
		// department looks for department fields.
		fieldTypeEnum = getRealType(currentFieldBean,currentFormBean);
		int externalType = 0;
		// A failure is logged and leaves 0, which candidates are then compared against.
		try {
			externalType = currentFieldBean.findRealFieldBean().getExternalType();
		} catch (BusinessException e1) {
			log.warn("", e1);
		}
		switch(fieldTypeEnum){
			case TEXT :
			case TEXTAREA:
			case LABLE:
			// For text-like types, a VARCHAR or LONGTEXT reference is delegated to
			// getTheSameTypeFormField, whose list becomes the result. Other storage types give an
			// empty list.
			case FLOWDEALOPITION:{
				///过滤文本、公式、流程节点、文本
				if(FieldType.VARCHAR.getKey().equals(sourceFieldBean.getFieldType().toUpperCase())
						|| FieldType.LONGTEXT.getKey().equals(sourceFieldBean.getFieldType().toUpperCase())) {
					resultList.add(sourceFieldBean);
					resultList = getTheSameTypeFormField(fieldBeanList,currentFieldBean,currentFormBean);
				}
				break;
			}
			case EXTEND_MEMBER:
			case EXTEND_DEPARTMENT:
			case EXTEND_POST: {
				// Member, department and post candidates must also match the reference's external
				// type. A candidate whose lookup fails is compared as 0.
				for(FormFieldBean field : fieldBeanList){
					int externalType1 =0;
					try {
						externalType1 = field.findRealFieldBean().getExternalType();
					} catch (BusinessException e) {
						log.warn("", e);
					}
					if(!field.getName().equals(currentFieldBean.getName())
							&& field.getOwnerTableName().equals(currentFieldBean.getOwnerTableName())
							&& !(zhubiaoFlag ^ field.isMasterField())
							&& externalType1==externalType
							&& fieldTypeEnum.equals(getRealType(field,currentFormBean))){
						resultList.add(field);
					}				
				}
				break;
			}
				
			case EXTEND_ACCOUNT:
			case EXTEND_LEVEL:
			case EXTEND_PROJECT:
			case RADIO:
			case SELECT:
			case CHECKBOX: {
				// Account, level, project, radio, select and checkbox require only an equal real
				// type, without the external-type test.
				for(FormFieldBean field : fieldBeanList){
					if(!field.getName().equals(currentFieldBean.getName())
							&& field.getOwnerTableName().equals(currentFieldBean.getOwnerTableName())
							&& !(zhubiaoFlag ^ field.isMasterField())
							&& fieldTypeEnum.equals(getRealType(field,currentFormBean))){
						resultList.add(field);
						
					}				
				}
				break;
			}
				
			// Date references match only date fields, not datetime ones; the datetime case below
			// is just as strict in the other direction.
			case EXTEND_DATE: {
				for(FormFieldBean field : fieldBeanList){
					if(!field.getName().equals(currentFieldBean.getName())
							&& field.getOwnerTableName().equals(currentFieldBean.getOwnerTableName())
							&& !(zhubiaoFlag ^ field.isMasterField())) {
						FormFieldComEnum tempType = getRealType(field, currentFormBean);
						if(FormFieldComEnum.EXTEND_DATE.equals(tempType)) {
							resultList.add(field);
						}
					}				
				}
				break;
			}
				
			case EXTEND_DATETIME: {
				for(FormFieldBean field : fieldBeanList){
					if(!field.getName().equals(currentFieldBean.getName())
							&& field.getOwnerTableName().equals(currentFieldBean.getOwnerTableName())
							&& !(zhubiaoFlag ^ field.isMasterField())) {
						FormFieldComEnum tempType = getRealType(field, currentFormBean);
						if(FormFieldComEnum.EXTEND_DATETIME.equals(tempType)) {
							resultList.add(field);
						}
					}				
				}
				break;
			}
			
			// Any other type returns an empty list.
			default :
				break;
		}
		return resultList;
	}
	/**
	 * Returns the parameter kinds offered to custom workflow functions, each with a caption and
	 * the form fields that can feed it; null when no form is resolved.
	 */
	@Override
	public List<Map<String, Object>> getWorkflowFormCustomFunctionParams(String formApp) {
		FormBean formBean = getCurrentEditingForm(formApp);
		if (formBean == null )
			return null;
	
		List<Map<String, Object>> functionParams = new ArrayList<Map<String, Object>>();
		
		// The list is fixed to member, int and number, in that order.
		Map<String, Object> temp = new HashMap<String, Object>();
		
		temp.put("type", "member");
		functionParams.add(temp);
		
		temp = new HashMap<String, Object>();
		temp.put("type", "int");
		functionParams.add(temp);
		
		temp = new HashMap<String, Object>();
		temp.put("type", "number");
		functionParams.add(temp);
		
		// One probe field in the master table, with an empty name so no real field is excluded by
		// name. It is reused for every parameter, so each branch resets its type and storage
		// before searching.
		FormFieldBean field = new FormFieldBean();
		field.setOwnerTableName(formBean.getMasterTableBean().getTableName());
		field.setName("");//在不知道自定义函数要什么类型参数时,置空,不作为查询条件
		
		List<FormFieldBean> allFieldList = formBean.getAllFieldBeans();
		List<FormFieldBean> sameTypeField = null;
		
		for(Map<String, Object>  param : functionParams){
			Object type = param.get("type");
			if("member".equals(type)){//人员选择框
				field.setFieldTypeEnum(FormFieldComEnum.EXTEND_MEMBER);
				field.setFieldType(FieldType.VARCHAR.getKey());
				// Member parameters are offered same-type member fields, matched on external type
				// and table.
				sameTypeField = getTheSameTypeFormFieldNotText(allFieldList,field,formBean);
				param.put("typeText", "选择人员");
			}else if("department".equals(type)){//选择部门
				field.setFieldTypeEnum(FormFieldComEnum.EXTEND_DEPARTMENT);
				field.setFieldType(FieldType.VARCHAR.getKey());
				sameTypeField = getTheSameTypeFormFieldNotText(allFieldList,field,formBean);
				param.put("typeText", "选择部门");
			}else if("account".equals(type)){//选择单位
				field.setFieldTypeEnum(FormFieldComEnum.EXTEND_ACCOUNT);
				field.setFieldType(FieldType.VARCHAR.getKey());
				sameTypeField = getTheSameTypeFormFieldNotText(allFieldList,field,formBean);
				param.put("typeText", "选择单位");
			}else if("post".equals(type)){//岗位
				field.setFieldTypeEnum(FormFieldComEnum.EXTEND_POST);
				field.setFieldType(FieldType.VARCHAR.getKey());
				sameTypeField = getTheSameTypeFormFieldNotText(allFieldList,field,formBean);
				param.put("typeText", "选择岗位");
			}else if("level".equals(type)){//职务
				field.setFieldTypeEnum(FormFieldComEnum.EXTEND_LEVEL);
				field.setFieldType(FieldType.VARCHAR.getKey());
				sameTypeField = getTheSameTypeFormFieldNotText(allFieldList,field,formBean);
				param.put("typeText", "选择职务");
			}else if("int".equals(type)){//整数
				field.setFieldTypeEnum(FormFieldComEnum.TEXT);
				field.setFieldType(FieldType.DECIMAL.getKey());
				// Both int and number parameters are offered DECIMAL text-like master fields via
				// getNumberField.
				sameTypeField = getNumberField(allFieldList, field,formBean);
				param.put("typeText", "整数");
			}else if("number".equals(type)){//数字
				field.setFieldTypeEnum(FormFieldComEnum.TEXT);
				field.setFieldType(FieldType.DECIMAL.getKey());
				sameTypeField = getNumberField(allFieldList, field,formBean);
				param.put("typeText", "数字");
			}else if("string".equals(type)){//字符串
				field.setFieldTypeEnum(FormFieldComEnum.TEXT);
				field.setFieldType(FieldType.VARCHAR.getKey());
				sameTypeField = getTheSameTypeFormField(allFieldList,field,formBean);
				param.put("typeText", "字符串");
			}
			
			if(sameTypeField != null && sameTypeField.size()>0){
				// The key is only added when matching fields exist.
				param.put("sameTypeField",sameTypeField);//放入可选条件的字段
			}
		}
		return functionParams;
	}

	/**
	 * Returns the stored form's name, "" when the id is unknown.
	 */
	@Override
	public String getFormName(Long formAppId) {
		FormBean formBean= FormService.getForm(formAppId);
		if(formBean!=null){
			return formBean.getFormName();
		}
		return "";
	}
	/**
	 * Returns the id of the form's new-record authorization as a string; neither the form nor the
	 * authorization is null-checked.
	 */
	@Override
	public String  getStartFormViewId(Long formAppId){
		FormManager formManager = (FormManager) AppContext.getBean("formManager");
		com.rentedex.ctp.form.bean.FormBean form = formManager.getForm(formAppId);
		FormAuthViewBean startAuth = form.getNewFormAuthViewBean();
		return startAuth.getId().toString();
	}
	/**
	 * Returns the id of the first update/show authorization in the form's list.
	 */
	@Override
	public String getNormalFormViewId(long formAppId){
		FormManager formManager = (FormManager) AppContext.getBean("formManager");
		com.rentedex.ctp.form.bean.FormBean form = formManager.getForm(formAppId);
		FormAuthViewBean nomorlAuth = form.getUpdateAndShowFormAuthViewBeans().get(0);
		return nomorlAuth.getId().toString();
	}
	
	/**
	 * Returns "viewId.authId" for the new-record authorization, or "" when the form or that
	 * authorization is missing.
	 */
	@Override
	public String getStartDefualtRightId(long formId) {
		FormManager formManager = (FormManager) AppContext.getBean("formManager");
		com.rentedex.ctp.form.bean.FormBean form = formManager.getForm(formId);
		if(form==null){
			return "";
		}
		FormAuthViewBean startAuth = form.getNewFormAuthViewBean();
		if(null!=startAuth){
			return startAuth.getFormViewId()+"."+startAuth.getId();
		}
		return "";
	}
	
	/**
	 * Same format for the first update/show authorization. Only the form's list order picks which
	 * one is returned.
	 */
	@Override
	public String getNormalDefualtRightId(long formId) {
		FormManager formManager = (FormManager) AppContext.getBean("formManager");
		com.rentedex.ctp.form.bean.FormBean form = formManager.getForm(formId);
		FormAuthViewBean nomorlAuth = form.getUpdateAndShowFormAuthViewBeans().get(0);
		if(nomorlAuth!=null){
			return nomorlAuth.getFormViewId()+"."+nomorlAuth.getId().toString();
		}
		return "";
	}
	
	@Override
	public boolean isForm(String formApp) {
		// Through getCurrentEditingForm, a blank id is true whenever some form is being edited.
		FormBean form=getCurrentEditingForm(formApp);
		if(null!=form){
			return true;
		}
		return false;
	}

	public boolean isTextFormField(String fieldName, String formAppId) {
		boolean result=false;
		// True for text, text area, label and opinion real types, whatever their storage.
		FormFieldComEnum realType=getRealType(fieldName, formAppId);
		if(
				null!=realType && (
						FormFieldComEnum.TEXT.equals(realType)||
						FormFieldComEnum.TEXTAREA.equals(realType)||
						FormFieldComEnum.LABLE.equals(realType)||
				FormFieldComEnum.FLOWDEALOPITION.equals(realType))
						){
			result=true;
		}
		return result;
	}

	public boolean isNumberFormField(String fieldName, String formAppId) {
		boolean result=false;
		// Resolves form and field as elsewhere; a missing field gives false.
		FormBean sourceFormBean=getCurrentEditingForm(formAppId);
		FormFieldBean sourceFieldBean=getFormFieldBean(sourceFormBean, fieldName);
		result=isNumberFormField(sourceFieldBean,sourceFormBean);
		return result;
	}
	private boolean isNumberFormField(FormFieldBean sourceFieldBean,FormBean sourceFormBean){
		boolean result=false;
		if(null==sourceFieldBean){
			return false;
		}
		FormFieldComEnum realType=getRealType(sourceFieldBean, sourceFormBean);
		// Precedence makes this (non-null and text-like) or CUSTOM_CONTROL; either way the field
		// must also be stored as DECIMAL. Example: a DECIMAL custom control is a number field.
		if(
				null != realType && (
						FormFieldComEnum.TEXT.equals(realType)||
						FormFieldComEnum.TEXTAREA.equals(realType)||
						FormFieldComEnum.LABLE.equals(realType)||
						FormFieldComEnum.FLOWDEALOPITION.equals(realType))||
						FormFieldComEnum.CUSTOM_CONTROL.equals(realType)){
					if(sourceFieldBean.getFieldType().equals(FieldType.DECIMAL.getKey())){
						result=true;
					}
		}
		return result;
	}

	/**
	 * Decides from the declared input type whether the field may be used as a comparison
	 * parameter; true unless a case below returns false.
	 */
	@Override
	public boolean isCompareFieldParam(String fieldName, String formAppId) {
		boolean result=true;
		FormBean form=getCurrentEditingForm(formAppId);
		FormFieldBean field=getFormFieldBean(form, fieldName);
		if(field==null){
			return false;
		}
		// Multi-value organisation fields, dates, externally written fields, attachments, images,
		// plans and map controls are rejected outright.
		switch(field.getInputTypeEnum()){
			case EXTEND_MULTI_MEMBER:
			case EXTEND_MULTI_ACCOUNT:
			case EXTEND_MULTI_DEPARTMENT:
			case EXTEND_DATE:
			case EXTEND_DATETIME:
			case OUTWRITE:
			case EXTEND_MULTI_POST:
			case EXTEND_MULTI_LEVEL:
			case HANDWRITE:
			case EXTEND_ATTACHMENT:
			case EXTEND_DOCUMENT:
			case EXTEND_IMAGE:
			case PREPAREWRITE:
			case CUSTOM_PLAN:
			case MAP_MARKED:
			case MAP_LOCATE:
			case MAP_PHOTO:
				return false;
			case TEXT:
			case LABLE:
			case EXTEND_EXCHANGETASK:
            case EXTEND_QUERYTASK:	
				// Text-like or task fields stored as DECIMAL, TIMESTAMP or DATETIME are rejected.
				if(field.getFieldType().equals(FieldType.DECIMAL.getKey()) || 
						field.getFieldType().equals(FieldType.TIMESTAMP.getKey()) || 
						field.getFieldType().equals(FieldType.DATETIME.getKey()))
					return false;
				break;
			case RELATIONFORM:
			case RELATION:
				// Relations are judged by the final target when no same-form relation view field
				// exists. Otherwise the view attribute of that relation decides.
				FormFieldBean[] toField=getFinalFieldBean(field, form);
				// 没有关联的显示属性时，按最终关联到的字段类型判断
				if(toField[1]==null){
					switch(toField[0].getInputTypeEnum()){
						case EXTEND_MULTI_MEMBER:
						case EXTEND_MULTI_ACCOUNT:
						case EXTEND_MULTI_DEPARTMENT:
						case EXTEND_DATE:
						case EXTEND_DATETIME:
						case EXTEND_MULTI_POST:
						case EXTEND_MULTI_LEVEL:
                        case EXTEND_ATTACHMENT:
                        case EXTEND_DOCUMENT:
                        case EXTEND_IMAGE:
                        case PREPAREWRITE:
						case CUSTOM_PLAN:
							return false;
						case TEXT:
						case LABLE:
						case EXTEND_EXCHANGETASK:
						case EXTEND_QUERYTASK:
							// The storage test here reads the original relation field's type, not
							// the target's.
							if(field.getFieldType().equals(FieldType.DECIMAL.getKey()) || 
									field.getFieldType().equals(FieldType.TIMESTAMP.getKey()) || 
									field.getFieldType().equals(FieldType.DATETIME.getKey()))
								return false;
							break;
						case OUTWRITE:
							// Externally written VARCHAR targets are accepted only for the listed
							// format types; TIMESTAMP and DATETIME targets are accepted, and other
							// storage is rejected.
							if(toField[0].getFieldType().equals(FieldType.VARCHAR.getKey())){
								String formatType=toField[0].getFormatType();
								if(FormFieldComEnum.EXTEND_LEVEL.getKey().equals(formatType)||
										FormFieldComEnum.EXTEND_POST.getKey().equals(formatType)||
										FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(formatType)||
										FormFieldComEnum.EXTEND_ACCOUNT.getKey().equals(formatType)||
										FormFieldComEnum.EXTEND_MEMBER.getKey().equals(formatType)||
										FormFieldComEnum.CHECKBOX.getKey().equals(formatType)||
										FormFieldComEnum.TEXT.getKey().equals(formatType)||
										FormFieldComEnum.EXTEND_PROJECT.getKey().equals(formatType)){
									result=true;
								}else{
									result=false;
								}
							}else{
								if(toField[0].getFieldType().equals(FieldType.TIMESTAMP.getKey()) || 
										toField[0].getFieldType().equals(FieldType.DATETIME.getKey())){
									result=true;
								}else{
									result=false;
								}
							}
							break;
						default:
							// Unlisted target types return the current result, true.
							return result;
					}
					return result;
				}
				String viewFieldName = toField[1].getFormRelation().getViewAttr();
				// Relations showing flowName, birthday or workStartingDate are rejected; any other
				// view attribute is accepted.
				if(FormRelationEnums.ViewAttrValue.flowName.getKey().equals(viewFieldName) ||
						FormRelationEnums.ViewAttrValue.birthday.getKey().equals(viewFieldName) || 
						FormRelationEnums.ViewAttrValue.workStartingDate.getKey().equals(viewFieldName)) {
					return false;
				}
		}
		return result;
	}

	
	@Override
	public int canBeFormFieldNode(String formApp, String fieldName) {
		// Returns -1 when the field cannot be found, 1 for member, account and department real
		// types (including account-department), and 0 otherwise.
		FormBean formBean = getCurrentEditingForm(formApp);
		FormFieldBean fieldBean = getFormFieldBean(formBean, fieldName);
		if(fieldBean == null)
			return -1;
		int result = 0;
		if(fieldBean != null && formBean != null){
			FormFieldComEnum formFieldComEnum = getRealType(fieldBean,formBean);
			switch(formFieldComEnum){
				case EXTEND_MEMBER:
				case EXTEND_MULTI_MEMBER:
				case EXTEND_ACCOUNT:
				case EXTEND_MULTI_ACCOUNT:
				case EXTEND_DEPARTMENT:
				case EXTEND_MULTI_DEPARTMENT:
				case EXTEND_ACCOUNT_DEPARTMENT:
					// 人员、单位、部门类字段可作为表单字段节点
					result = 1;
					break;
			}
		}
		return result;
	}

	/**
	 * 表单绑定岗位前，判断表单字段是否符合类型要求
	 *
	 * @param newFormApp 表单应用id
	 * @param fieldName 表单字段名
	 * @return  0为不支持(不是主表字段或是不支持岗位绑定类型)，  1为支持岗位绑定类型的字段，-1为字段无法获取
	 */
	@Override
	public int canBePostMatcherByFormField(String newFormApp, String fieldName) {
		// Returns -1 for an unknown field, 0 for son fields or unsupported types, and 1 for master
		// member, account or department fields, single or multi.
		FormBean formBean = this.getCurrentEditingForm(newFormApp);
		FormFieldBean fieldBean = getFormFieldBean(formBean, fieldName);
		if (null == fieldBean) {
			return -1;
		} else {
			int result = 0;

			if (fieldBean != null && formBean != null) {
				//只支持主表字段
				if (!fieldBean.isMasterField()) {
					return 0;
				}
				FormFieldComBean.FormFieldComEnum formFieldComEnum = this.getRealType(fieldBean, formBean);
				switch (formFieldComEnum) {
					case EXTEND_MEMBER://人员
					case EXTEND_MULTI_MEMBER:
					case EXTEND_ACCOUNT://单位
					case EXTEND_MULTI_ACCOUNT:
					case EXTEND_DEPARTMENT://部门
					case EXTEND_MULTI_DEPARTMENT:
						result = 1;
						break;
					default:
				}
			}
			return result;
		}
	}

	/**
	 * 表单字段绑定角色前，判断表单字段是否符合类型要求
	 *
	 * @param formApp  表单应用id
	 * @param fieldName 表单字段名
     * @param roleName  角色名称
	 * @return   0为不支持，  1为支持该角色绑定的字段，-1为字段无法获取
	 */
	@Override
	public int canBeFormFieldRoleNode(String formApp, String fieldName, String roleName) {
		// Member fields accept any role. Account fields accept AccountLeader or account-bound
		// roles; department fields accept DeptMember or department-bound roles. Unknown fields
		// give -1.
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		FormBean formBean = this.getCurrentEditingForm(formApp);
		FormFieldBean fieldBean = getFormFieldBean(formBean, fieldName);
		if (fieldBean == null) {
			return -1;
		} else {
			int result = 0;

			if (fieldBean != null && formBean != null) {
				FormFieldComBean.FormFieldComEnum formFieldComEnum = this.getRealType(fieldBean, formBean);
				switch (formFieldComEnum) {
					case EXTEND_MEMBER://人员
					case EXTEND_MULTI_MEMBER:
						result = 1;
						break;
					case EXTEND_ACCOUNT://单位
					case EXTEND_MULTI_ACCOUNT:
					case EXTEND_ACCOUNT_DEPARTMENT:
						// AccountLeader is accepted for account fields without any lookup.
						if ("AccountLeader".equals(roleName)) {
							result = 1;
							break;
						}
						//其他角色判断需要进一步判断单位上是否存在此角色
						User user = AppContext.getCurrentUser();
						// Without a current user, other roles are rejected. Lookup is by numeric
						// id first and then by name in the user's login account. Errors are logged
						// and leave 0.
						if (null != user) {
							V3xOrgRole role = null;
							try {
								//先按照角色id方式取
								if (Strings.isDigits(roleName)) {
									role = orgManager.getRoleById(Long.parseLong(roleName));
								}
								//再按照名字方式取
								if (null == role) {
									role = orgManager.getRoleByName(roleName, user.getLoginAccount());
								}
								//判断是否是单位角色 如果是，则满足条件 否则不满足
								if (null != role && role.getBond() == OrgConstants.ROLE_BOND.ACCOUNT.ordinal()) {
									result = 1;
								}
							} catch (Throwable e) {
								log.error("", e);
							}
						}
						break;
					case EXTEND_DEPARTMENT://部门
					case EXTEND_MULTI_DEPARTMENT:
						// For department fields AccountLeader and ReciprocalRoleReporter are
						// rejected and DeptMember accepted before any lookup.
						if ("AccountLeader".equals(roleName)) {
							result = 0;
							break;
						}
						if ("ReciprocalRoleReporter".equals(roleName)) {
							result = 0;
							break;
						}
						if ("DeptMember".equals(roleName)) {
							result = 1;
							break;
						}
						//其他角色判断需要进一步判断是否是部门角色
						user = AppContext.getCurrentUser();
						if (null != user) {
							V3xOrgRole role = null;
							try {
								//先按照角色id方式取
								if (Strings.isDigits(roleName)) {
									role = orgManager.getRoleById(Long.parseLong(roleName));
								}
								//Vjoin开头的角色按编码取
								if (roleName.startsWith("Vjoin")) {
									role = joinOrgManagerDirect.getRoleByCode(roleName, null);
								}
								//再按照名字方式取
								if (null == role) {
									role = orgManager.getRoleByName(roleName, user.getLoginAccount());
								}
								//判断是否是部门角色 如果是，则满足条件 否则不满足
								if (null != role && role.getBond() == OrgConstants.ROLE_BOND.DEPARTMENT.ordinal()) {
									result = 1;
								}
							} catch (Throwable e) {
								log.error("", e);
							}
						}
						break;
					default:

				}
			}
			return result;
		}
	}

	/**
	 * 根据字段名获取表单字段bean（显示名或控件名都可以）
	 */
	private FormFieldBean getFormFieldBean(FormBean formBean, String fieldName) {
		// A null form gives null. The display name is tried before the internal name, so when one
		// field's caption equals another field's internal name, the captioned field wins.
		if (formBean == null) {
			return null;
		}
		FormFieldBean formFieldBean = formBean.getFieldBeanByDisplay(fieldName);
		if (null == formFieldBean) {
			formFieldBean = formBean.getFieldBeanByName(fieldName);
		}
		return formFieldBean;
	}


	/**
	 * 表单字段节点值展示信息转换
	 * @param fieldName  表单字段名（显示名或控件名，可带首尾包裹字符）
	 * @param value  字段值
	 * @param formApp  表单应用id
	 * @return 转换后的展示值
	 */
	public String translateFormFieldValieDisplayInfo(String fieldName, String value, String formApp) {
		//表单
		FormBean sourceFormBean = this.getCurrentEditingForm(formApp);
		// On a miss, the lookup is retried without the first and last characters, e.g.
		// "{Applicant}" becomes "Applicant". A name shorter than two characters makes substring
		// throw.
		FormFieldBean sourceFieldBean = this.getFormFieldBean(sourceFormBean, fieldName);
		if (sourceFieldBean == null) {
			sourceFieldBean =  this.getFormFieldBean(sourceFormBean, fieldName.substring(1, fieldName.length() - 1));
		}

		// Without a form or field, the value is returned exactly as given.
		if (sourceFormBean == null || sourceFieldBean == null) {
			//如果没有找到字段则直接返回展示值
			return value;
		}

		boolean needLoop = false;
		// The loop follows relation forms and cross-form relations; every other case translates
		// the value once and stops.
		do {
			needLoop = false;
			//根据控件类型进行转换
			switch (sourceFieldBean.getInputTypeEnum()) {
				// Member, account, department and checkbox values are decoded with the field's
				// getDisplayValue.
				case EXTEND_MEMBER:
				case EXTEND_MULTI_MEMBER:
				case EXTEND_ACCOUNT:
				case EXTEND_MULTI_ACCOUNT:
				case EXTEND_DEPARTMENT:
				case EXTEND_MULTI_DEPARTMENT:
				case CHECKBOX:
					value = getFieldDisplayValue(sourceFieldBean, value);
					break;
				case EXTEND_POST:
				case EXTEND_MULTI_POST:
					// Post and level names are looked up in the organisation model and get group
					// prefixes or account suffixes.
					value = this.getPostOrLevelFieldValueName("Post", value, sourceFieldBean.getInputTypeEnum());
					break;
				case EXTEND_LEVEL:
				case EXTEND_MULTI_LEVEL:
					value = this.getPostOrLevelFieldValueName("Level", value, sourceFieldBean.getInputTypeEnum());
					break;
				case EXTEND_PROJECT:
					value = this.getProjectName(value);
					break;
				case RADIO:
				case SELECT:
					// Radio and select ids are turned into enum show values.
					value = this.getCtpEnumItemShowValue(value);
					break;
				case RELATIONFORM:
					//关联表单 关联表单项
					Long toFormApp = sourceFieldBean.getFormRelation().getToRelationObj();
					String toFieldName = sourceFieldBean.getFormRelation().getToRelationAttr();
					//切换需要处理的字段
					FormBean toFormBean = FormService.getForm(toFormApp);
					if (toFormBean != null) {
						FormFieldBean toField = this.getFormFieldBean(toFormBean, toFieldName);
						if (toField != null) {
							needLoop = true;
							sourceFieldBean = toField;
							sourceFormBean = toFormBean;
						}

					}
					break;
				case RELATION:
					//关联属性
					toFormApp = sourceFieldBean.getFormRelation().getToRelationObj();
					toFieldName = sourceFieldBean.getFormRelation().getToRelationAttr();
					String viewFieldName = sourceFieldBean.getFormRelation().getViewAttr();
					toFormBean = null;
					if (toFormApp.equals(sourceFormBean.getId())) {
						//实现相同表单关联属性
						toFormBean = sourceFormBean;

						FormFieldBean toField = this.getFormFieldBean(toFormBean, toFieldName);
						if (toField != null) {
							try {
								// The target is swapped for its real field. If that fails the
								// error is logged and the original target is used.
								toField = toField.findRealFieldBean();
							} catch (BusinessException e) {
								log.error("关联类型获取原类型报错", e);
							}
							//根据关联的字段类型，选择不同的处理逻辑
							if (FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.equals(toField.getInputTypeEnum())
									||
									(FormFieldComBean.FormFieldComEnum.OUTWRITE.equals(toField.getInputTypeEnum())
											&& FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey().equals(toField.getFormatType()))
									) {
								// For member targets, the view attribute decides which
								// organisation entity type or enum is used to translate the value.
								FormRelationEnums.ViewAttrValue viewAttrValue = FormRelationEnums.ViewAttrValue.getEnumByKey(viewFieldName);
								if (null != viewAttrValue) {
									switch (viewAttrValue) {
										case name://姓名
										case reporter://直接上级
											value = this.getOrgFieldValueName("Member", value);
											break;
										case account://单位
											value = this.getOrgFieldValueName("Account", value);
											break;
										case department://部门
											value = this.getOrgFieldValueName("Department", value);
											break;
										case level:
											value = this.getPostOrLevelFieldValueName("Level", value, sourceFieldBean.getInputTypeEnum());
											break;
										case post:
											value = this.getPostOrLevelFieldValueName("Post", value, sourceFieldBean.getInputTypeEnum());
											break;
										case sex:
											//性别
										case edulevel:
										case position:
										case marriage:
											value = this.getCtpEnumItemShowValue(value);
											break;
										default:

									}
								}
							} else if (FormFieldComBean.FormFieldComEnum.SELECT.equals(toField.getInputTypeEnum())) {
								// Select targets and relation targets are both translated as enum
								// ids.
								value = this.getCtpEnumItemShowValue(value);
							} else if (FormFieldComBean.FormFieldComEnum.RELATION.equals(toField.getInputTypeEnum())) {
								value = this.getCtpEnumItemShowValue(value);
							} else if (FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.equals(toField.getInputTypeEnum())) {
								FormRelationEnums.DepartmentViewAttrValue departmentViewAttrValue = FormRelationEnums.DepartmentViewAttrValue.getEnumByKey(viewFieldName);
								if (null != departmentViewAttrValue) {
									switch (departmentViewAttrValue) {
										// Only the parent-department attribute is translated;
										// other department attributes leave the value as is.
										case DepParent:
											value = this.getOrgFieldValueName("Department", value);
										default:

									}
								}
							}
						}
					} else {
						// A cross-form relation continues with its view field in the other form.
						toFormBean = FormService.getForm(toFormApp);
						if (toFormBean != null) {
							//切换需要处理的字段，继续
							FormFieldBean viewField = this.getFormFieldBean(toFormBean, viewFieldName);
							if (viewField != null) {
								needLoop = true;
								sourceFieldBean = viewField;
								sourceFormBean = toFormBean;
							}

						}
					}
					break;
				case OUTWRITE:
					//外部数据，按格式化类型处理
					if (sourceFieldBean.getFieldType().equals(Enums.FieldType.VARCHAR.getKey())) {
						//字符 职务级别  等的都是字符型
						String formatType = sourceFieldBean.getFormatType();
						//根据格式化类型判断
						if (FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey().equals(formatType)) {
							value = this.getPostOrLevelFieldValueName("Level", value, sourceFieldBean.getInputTypeEnum());
						} else if (FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey().equals(formatType)) {
							value = this.getPostOrLevelFieldValueName("Post", value, sourceFieldBean.getInputTypeEnum());

						} else if (FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(formatType)
								|| FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey().equals(formatType)
								|| FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey().equals(formatType)
								|| FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey().equals(formatType)
								|| FormFieldComBean.FormFieldComEnum.RADIO.getKey().equals(formatType)
								) {
							value = this.getFieldDisplayValue(sourceFieldBean, value);
						} else if (FormFieldComBean.FormFieldComEnum.SELECT.getKey().equals(formatType)) {
							value = this.getCtpEnumItemShowValue(value);
						} else if (FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(formatType)) {
							//项目
							value = this.getProjectName(value);
						}
					} else if (sourceFieldBean.getFieldType().equals(Enums.FieldType.TIMESTAMP.getKey())) {
						//日期时间
					} else if (sourceFieldBean.getFieldType().equals(Enums.FieldType.DATETIME.getKey())) {
						//日期
					}
					break;
				default:

			}
		} while (needLoop);

		return value;
	}

	private String getFieldDisplayValue(FormFieldBean sourceFieldBean, String value) {
		try {
			// Values arrive wrapped in one character on each side, which is stripped. A blank id
			// gives "''", and otherwise element [1] of getDisplayValue. Errors keep the input.
			String entityId = value.substring(1, value.length() - 1);
			if ("".equals(entityId.trim())) {
				value = "''";
			} else {
				Object[] temps = sourceFieldBean.getDisplayValue(entityId);
				value = temps[1].toString();
			}
		} catch (Throwable e) {
			log.warn("表单字段转换异常", e);
		}
		return value;
	}

	/**
	 * 根据组织模型实体id获取其名称，如果查不到实际的组织模型实体 则返回原字符串
	 *
	 * @param type  组织模型实体类型
	 * @param value 带首尾包裹字符的实体id
	 */
	public String getOrgFieldValueName(String type, String value) {
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		V3xOrgEntity entity = null;
		try {
			//去掉首尾的包裹字符
			String valueId = value.substring(1, value.length() - 1);
			if ("".equals(valueId.trim())) {
				value = "''";
			} else {
				valueId = valueId.trim();
				entity = orgManager.getEntity(type + "|" + valueId);
			}
		} catch (BusinessException e) {
			log.warn("", e);
		}
		if (entity != null) {
			value = entity.getName();
		}
		return value;
	}

	/**
	 * 根据 id 获取岗位或职务级别名称，并按所属单位加上前缀和后缀
	 *
	 * @param orgentTypePost      实体类型标识（Post或Level）
	 * @param value               带首尾包裹字符的实体id
	 * @param inputTypeEnum     控件类型
	 */
	public String getPostOrLevelFieldValueName(String orgentTypePost, String value, FormFieldComBean.FormFieldComEnum inputTypeEnum) {
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		try {
			// A found entity becomes prefix + name + suffix, e.g. a post in a non-group account
			// with short name "HQ" gives "Manager(HQ)". An unknown entity keeps the wrapped input.
			String entityId = value.substring(1, value.length() - 1);
			if ("".equals(entityId.trim())) {
				value = "''";
			} else {
				V3xOrgEntity entity = orgManager.getEntity(orgentTypePost + "|" + entityId);
				if (entity != null) {
					value = getPreWord(entity.getOrgAccountId(), inputTypeEnum) + entity.getName();
					value = value + getNextWord(entity.getOrgAccountId());
				}
			}
		} catch (Throwable e) {
			log.info("组织模型表单控件值解析异常", e);
		}
		return value;
	}

	/**
	 * 获取枚举值的展示值
	 */
	private String getCtpEnumItemShowValue(String value) {
		EnumManager enumManagerNew = (EnumManager) AppContext.getBean("enumManagerNew");
		try {
			CtpEnumItem item = null;
			// Strips the wrapper and splits on commas. Each numeric id is replaced by its enum
			// show value, and unknown or non-numeric ids are kept as written. Example: "'11,22'"
			// where only 11 is known as "Red" gives "\"Red,22\"".
			String valueId = value.substring(1, value.length() - 1);
			if ("".equals(valueId.trim())) {
				// A blank list gives "''" without looking up any enum.
				value = "''";
				return value;
			}
			//多选逗号隔开
			String[] valueIdArr = valueId.split(",");
			String showValue = "\"";
			if (null == valueIdArr) {
				return value;
			}
			//单选时，只要一个值
			for (int i = 0; i < valueIdArr.length; i++) {
				String valueIdTemp = valueIdArr[i];
				item = null;
				if (Strings.isDigits(valueIdTemp)) {
					item = enumManagerNew.getCtpEnumItem(Long.valueOf(Long.parseLong(valueIdTemp)));
				} else {
					log.warn("分支条件翻译，枚举id不是一个along型！id=" + valueId);
				}
				if (i == 0) {
					if (item != null) {
						showValue = showValue + item.getShowvalue();
					} else {
						showValue = showValue + valueIdTemp;
					}
				} else {
					if (item != null) {
						showValue = showValue + ("," + item.getShowvalue());
					} else {
						showValue = showValue + ("," + valueIdTemp);

					}
				}
			}
			// Unlike the other translators, the result is wrapped in double quotes.
			showValue = showValue + "\"";
			return showValue;

		} catch (Throwable e) {
			log.warn("枚举值获取异常", e);
		}
		return value;
	}

	/**
	 * 根据项目id获取名称
	 */
	private String getProjectName(String value) {
		ProjectApi projectManager = (ProjectApi) AppContext.getBean("projectApi");
		try {
			// Strips the wrapper and returns the project name, or the wrapped input when the
			// project is not found or the id is not numeric.
			String entityId = value.substring(1, value.length() - 1);
			if ("".equals(entityId.trim())) {
				value = "''";
			} else {
				ProjectBO pro = projectManager.getProject(Long.parseLong(entityId));
				if (pro != null) {
					value = pro.getProjectName();
				}
			}
		} catch (Throwable e) {
			log.warn("项目信息字段查找异常", e);
		}
		return value;
	}

	/**
	 * Only group accounts get a prefix. Posts get the branchGroup.4.4 text plus ":" in place of
	 * the base text, levels get the base text plus branchGroup.3 plus ":", and other types get the
	 * base text.
	 */
	private String getPreWord(Long id, FormFieldComBean.FormFieldComEnum type) {
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		String result = "";
		if (id != null) {
			V3xOrgAccount account = null;
			try {
				account = orgManager.getAccountById(id);
			} catch (BusinessException e) {
				log.error("分支翻译时查询单位失败！", e);
			}
			if (account != null && account.isGroup()) {
				result = ResourceUtil.getString("workflow.branchGroup.0");
				switch (type) {//根据控件类型，最后修改标识
					case EXTEND_POST:
					case EXTEND_MULTI_POST:
						result = ResourceUtil.getString("workflow.branchGroup.4.4") + ":";
						break;
					case EXTEND_LEVEL:
					case EXTEND_MULTI_LEVEL:
						result = result + ResourceUtil.getString("workflow.branchGroup.3") + ":";
						break;
					default:
				}

			}
		}
		return result;
	}

	/**
	 * A non-group account adds "(shortName)". Group or unknown accounts add nothing.
	 */
	private String getNextWord(Long id) {
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		String forth = "";
		if (id != null) {
			V3xOrgAccount account = null;
			try {
				account = orgManager.getAccountById(id);
			} catch (Throwable e) {
				log.error("单位信息查找异常", e);
			}
			if (account != null) {
				if (account.isGroup()) {
					forth = "";
				} else {
					forth = "(" + account.getShortName() + ")";
				}
			}
		}
		return forth;
	}

	@Override
	public String getAppName() {
		// The enum constant's name() followed by "_CAP3", i.e. "form_CAP3".
		return ApplicationCategoryEnum.form.name() + "_CAP3";
	}

	@Override
	public ApplicationCategoryEnum getCapType(String formApp) {
		// Returns the form category for any formApp value.
		return ApplicationCategoryEnum.form;
	}
    
    public Map<String, Boolean> getFormulaFunctionMethodsMap() {
		Map<String, Boolean> methodNameMap = new HashMap<String, Boolean>();
		// 利用反射机制获取该类中定义的所有方法
		Method[] allMethodArray = FormulaFunction.class.getMethods();
		if (allMethodArray != null && allMethodArray.length > 0) {
			for (int i = 0; i < allMethodArray.length; i++) {
				Method method = allMethodArray[i];
				String name = method.getName();
				// 只取public、static级别的方法
				int modefiers = method.getModifiers();
				if (Modifier.isPublic(modefiers) && Modifier.isStatic(modefiers)) {
					methodNameMap.put(name, Boolean.TRUE);
				}
			}
		}
		return methodNameMap;
	}
    
	public String getFormulaFunctionContextKey() {
		// Fixed key under which callers store the formula function context.
		return "FormulaFunction_contextKey1";
	}
    
    /**
     * Builds an ordered map of field BOs, in table order. Fields can be filtered by table type
     * ("main"/"son"), by field type and by external type. Each field is keyed by internal name,
     * and also by display name unless distinct is true.
     */
    public Map<String, WorkflowFormFieldBO> getFormFieldMap(String formApp, List<String> fieldTypes, String externalType, List<String> tableTypes, boolean distinct) {
        FormBean formBean = this.getCurrentEditingForm(formApp);
        //定义的formFieldMap：名称：VO
        Map<String, WorkflowFormFieldBO> fieldMap = new LinkedHashMap<String, WorkflowFormFieldBO>();
        
        if(formBean != null) {
            // Walking the sorted list also writes the table-index attribute used by the labels
            // below.
            List<FormFieldBean> fieldList = this.getFieldBeanListByTableSort(formBean); 
            if(fieldList != null && fieldList.size() > 0) {
                for (FormFieldBean field : fieldList) {
                	String tableName = field.getOwnerTableName();
                	String tableType = "main";
                	// Tables whose name starts with "formson_" count as "son"; any other table
                	// counts as "main".
                	if(tableName.startsWith("formson_")){ tableType = "son"; }
                	// An empty or null tableTypes list keeps every table.
                	if(null != tableTypes && !tableTypes.isEmpty() && !tableTypes.contains(tableType)) {
                		continue;
                	}
                	
                	boolean isFieldTypeMatched = getFieldTypeMatchResult(formBean, field, fieldTypes, externalType);
                    if(isFieldTypeMatched){
                    	//名称：VO
                    	WorkflowFormFieldBO vo = new WorkflowFormFieldBO();
                	    vo.setDisplay(field.getDisplay());
                    	vo.setEnumId(field.getEnumId());
                    	vo.setFieldName(field.getName());
                    	vo.setFieldType(field.getFieldType());
                    	vo.setInputType(field.getInputType());
                    	vo.setMasterField(field.isMasterField());
                    	vo.setName(field.getName());
                    	vo.setOwnerTableName(field.getOwnerTableName());
                    	//重复显示名称添加表名前缀和m1，s2等
                    	String fieldDisplayLabel = getFieldDisplayLabel(field);
                    	vo.setFieldDisplayLabel(fieldDisplayLabel);
                    	//设置真实的字段类型
                        String realType = getRealType(field, formBean).getKey();
                        vo.setRealType(realType);
                        
                    	// Display-name keys are overwritten by later fields with the same caption,
                    	// while name keys stay unique. E.g. two son tables each with "Amount": the
                    	// display key holds the second.
                    	if(!distinct){//不做重复过虑
                    		fieldMap.put(field.getDisplay(), vo);
                    	}
                    	fieldMap.put(field.getName(), vo);
                    }
                }
            }
        }
        return fieldMap;
    }
    
    private boolean getFieldTypeMatchResult(FormBean formBean, FormFieldBean field, List<String> fieldTypes, String externalType) {
        // With no fieldTypes every field matches, whatever its external type.
        if(fieldTypes != null && !fieldTypes.isEmpty()){
            boolean isExternalType = true;
            try{
                // With a blank externalType, both the referencing field and its real field must be
                // Inner. With a value, the real field's external type must equal it as text.
                if(Strings.isBlank(externalType)){
                    if(field.getExternalType().intValue() != OrgConstants.ExternalType.Inner.ordinal()){//引用字段为inner
                            return false;
                    } else {
                        if(field.findRealFieldBean().getExternalType().intValue() != OrgConstants.ExternalType.Inner.ordinal()){//实际字段
                            return false;
                        }
                    }
                }else{
                    if(!externalType.equals(String.valueOf(field.findRealFieldBean().getExternalType()))){
                        isExternalType = false;
                    }
                }
            }catch(BusinessException e){
                // A lookup failure is logged, and matching continues with the external-type result
                // as it stood.
                log.warn("findRealFieldBean");
            }
            if(field != null && field.getInputTypeEnum() != null) {
                FormFieldComBean.FormFieldComEnum fieldInputTypeEnum = this.getRealType(field, formBean);
                String fieldInputType = fieldInputTypeEnum.getKey();
                // Database type of the final field, lower-cased for the comparisons below.
                String fieldDbType = field.getFinalFieldType().toLowerCase();
                for (String myFieldType : fieldTypes) {
                	if(isExternalType){
	                	// An entry "inputType:dbType" needs both parts to match ignoring case,
	                	// e.g. "extend_member:varchar". Task fields need only the database part.
	                	if(myFieldType.indexOf(":") > 0){
	                		String[] fieldTypeArr = myFieldType.split(":");
	                		String myFieldInputType = fieldTypeArr[0];
	                		String myFieldDbType = fieldTypeArr[1];
	                		if(myFieldInputType.equalsIgnoreCase(fieldInputType) && myFieldDbType.equalsIgnoreCase(fieldDbType)){
	                			return true;
	                		}else if((fieldInputTypeEnum.equals(FormFieldComBean.FormFieldComEnum.EXTEND_EXCHANGETASK) || fieldInputTypeEnum.equals(FormFieldComBean.FormFieldComEnum.EXTEND_QUERYTASK)) && myFieldDbType.equalsIgnoreCase(fieldDbType)){
	                            return true;
	                        }
	                	}else{
		                    // A plain entry matches the input type ignoring case, or contains the
		                    // database type as a substring, e.g. "decimal" matches a decimal
		                    // field.
		                    if(myFieldType.equalsIgnoreCase(fieldInputType) || myFieldType.contains(fieldDbType)) {
		                        return true;
		                    }
	                    }
                	}
                }
            }
            // Reached when fieldTypes is given but no entry matched, or the external type
            // disagreed.
            return false;
        }
        return true;
    }

    public Map<String, String> getWFDynamicFormInfos(String baseFormAppId) {
        Map<String, String> map = new HashMap<String, String>();
        // A blank id returns an empty map rather than null.
        if(Strings.isBlank(baseFormAppId)){
            return map;
        }
        FormBean formBean = FormService.getForm(Long.valueOf(baseFormAppId));
        if(formBean != null){
            map.put("name", formBean.getFormName());
            // The owner's name is looked up through the injected orgManager; a failure is logged
            // and memberName is left out.
            long ownerId = formBean.getOwnerId();
            try{
                V3xOrgMember m = orgManager.getMemberById(ownerId);
                if(m != null){
                    map.put("memberName", m.getName());
                }
            }catch(BusinessException e){
                log.error("", e);
            }
        }
        return map;
    }

    public JoinOrgManagerDirect getJoinOrgManagerDirect() {
        return joinOrgManagerDirect;
    }

    public void setJoinOrgManagerDirect(JoinOrgManagerDirect joinOrgManagerDirect) {
        this.joinOrgManagerDirect = joinOrgManagerDirect;
    }

    /**
     * 根据表单应用ID,表单数据ID查询绑定的基础表单数据
     * @param baseFormAppId 基础表单应用ID
     * @param formMasterId 基础表单应用数据ID
     * @param retFormFields 返回的字段
     */
    public List<Map<String, Object>> findMatchBaseFormDatasByIds(Long baseFormAppId, Long formMasterId, List<String> retFormFields) {
    	// 查询结果集
    	List<Map<String, Object>> retMap = new ArrayList<Map<String,Object>>();
    	// 查询条件
    	Map<String, Object> where = new HashMap<String, Object>();
		where.put("id", formMasterId);
		
		// The requested field names become the column list passed to the query.
		String[] returnFeilds = null;
    	//定义返回字段
		returnFeilds = new String[retFormFields.size()];
		returnFeilds = retFormFields.toArray(returnFeilds);
		// Reads page 1 with up to 1000 rows and skips counting the total.
		FlipInfo flipInfo = new FlipInfo();
		//不统计总数
		flipInfo.setNeedTotal(false);
		flipInfo.setPage(1);
		//最大为1000条
		flipInfo.setSize(1000);
		// Query errors are logged inside findByDataBase and yield an empty list.
		List<FormDataMasterBean> list = this.findByDataBase(baseFormAppId, where, returnFeilds, flipInfo);
		// 封装表单值
    	Map<Long, Map<String, Object>> beanMap = new HashMap<Long, Map<String,Object>>();
		for (FormDataMasterBean bean : list) {
			// Each record is mapped to display values by getFormValueMap, and its id is added
			// under "id".
			Map<String, Object> valueMap = getFormValueMap(baseFormAppId, bean);
			valueMap.put("id", bean.getId());
			beanMap.put(bean.getId(), valueMap);
		}
		if(Strings.isNotEmpty(list)){
			// The results follow the query's row order; the map above is only used to look each
			// record up by id.
			for (Iterator<FormDataMasterBean> it = list.iterator(); it.hasNext();) {
				FormDataMasterBean bean = it.next();
				retMap.add(beanMap.get(bean.getId()));
			}
    	}
		return retMap;
    }
	
	private List<FormDataMasterBean> findByDataBase(Long baseFormAppId, Map<String, Object> where, String[] returnFeilds, FlipInfo flipInfo) {
		List<FormDataMasterBean> list = new ArrayList<FormDataMasterBean>();
		try {
			// Any exception is logged and an empty list is returned, so callers cannot tell an
			// error from no data.
			list = FormService.findMasterDataList(flipInfo, baseFormAppId, returnFeilds, where);
		} catch (Exception e) {
			log.error("", e);
		}
		return list;
    }

    public boolean validateFormOperation(String formApp, String operationName) {
        // Accepts every operation for any input.
        return true;
    }
    
    
    public int canBeDeadline(String formApp,String fieldName){
        // Returns -1 for an unknown field, 1 when the real type is date or datetime, and 0
        // otherwise.
        FormBean formBean = this.getCurrentEditingForm(formApp);
    	FormFieldBean fieldBean = this.getFormFieldBean(formBean, fieldName);
    	if(fieldBean == null){
    		return -1;
    	}
    	int result = 0;
    	if(fieldBean != null && formBean != null){
    		FormFieldComBean.FormFieldComEnum formFieldComEnum = this.getRealType(fieldBean, formBean);
    		switch(formFieldComEnum){
	    		case EXTEND_DATETIME:
	    		case EXTEND_DATE:
	    			result = 1;
	    			break;
	    			default:
    		}
    	}
    	return result;
    }
}
