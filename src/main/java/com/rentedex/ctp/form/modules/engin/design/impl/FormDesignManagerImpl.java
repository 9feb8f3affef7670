/*
 * Keeps the registry of form design modules and tracks which form each user is editing. init
 * collects every FormModuleDesignManager bean whose canUse is true into a list and an id map, and
 * creates the editFormMap cache of form id to user id. The lookups and edit tracking depend on
 * that state, so init must run first. The editing FormBean lives in the session under
 * "CURRENT_EDIT_FORM_" plus the user id, while editFormMap records who holds each form so other
 * users can see it is being edited. Removal clears both and can fire a FormBeanRemoveCacheEvent.
 * The AJAX methods answer existence and state checks on forms, triggers and relations through
 * FormManager.
 */
package com.rentedex.ctp.form.modules.engin.design.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.component.cache.redis.RedisHandler;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.exceptions.InfrastructureException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBeanRemoveCacheEvent;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.component.FormCollectionAscSortComparator;
import com.rentedex.ctp.form.modules.engin.design.FormDesignManager;
import com.rentedex.ctp.form.modules.engin.design.FormModuleDesignManager;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.login.event.UserLogoutEvent;
import com.rentedex.ctp.login.online.OnlineUser;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.annotation.ListenEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class FormDesignManagerImpl implements FormDesignManager {
	private static final Log LOGGER = CtpLogFactory.getLog(FormDesignManagerImpl.class);
	private FormManager formManager;

	/**
	 * Sorted module lists per form type, built on the first request for a type by initTypeMap. If
	 * two first requests for a type overlap, both build a list and the last put stays.
	 */
	private Map<Enums.FormType, List<FormModuleDesignManager>> typeListMap = Collections.synchronizedMap(new HashMap<Enums.FormType, List<FormModuleDesignManager>>());
	/**
	 * Filled only in init, with the modules whose canUse is true. initTypeMap filters this list
	 * for each form type.
	 */
	private List<FormModuleDesignManager> designManagers = new ArrayList<FormModuleDesignManager>();
	/**
	 * Keyed by getId. If two modules share an id, the map keeps the one put last, while both stay
	 * in designManagers.
	 */
	private Map<String, FormModuleDesignManager> designManagerMap = new HashMap<String, FormModuleDesignManager>();

	/**
	 * 保存当前登录用户编辑保单的信息
	 */
	private CacheMap<Long, Long> editFormMap;
	
	@Override
	public void init() throws BusinessException {
		Map<String, FormModuleDesignManager> map = AppContext.getBeansOfType(FormModuleDesignManager.class);
		for (Map.Entry<String, FormModuleDesignManager> entry : map.entrySet()) {
			FormModuleDesignManager manager = entry.getValue();
			manager.getId();
			if (manager.canUse()) {
				designManagers.add(manager);
				designManagerMap.put(manager.getId(), manager);
			}
		}

        // editFormMap is assigned only here, so checkFormIsEdit and getEditFormMember need init to
        // have run. removeEditForm checks it for null first.
        CacheAccessable cacheFactory = CacheFactory.getInstance(FormDesignManagerImpl.class);
        editFormMap = cacheFactory.createLinkedMap("editFormMap");
	}

	@Override
	public String getDesignUrl(String contextPath) {
		return contextPath + "/form/formDesign.do?method=design";
	}
	
	@Override
	public List<FormModuleDesignManager> get() {
		// The editing form is dereferenced directly, so a form must already be in the session. For
		// the four government-document types, addEditForm moved the real type into govDocFormType
		// and set formType to processesForm. Modules are therefore chosen by govDocFormType for
		// those forms.
		FormBean formBean = formManager.getEditingForm();
		if(Enums.FormType.govDocExchangeForm.getKey() == formBean.getGovDocFormType() 
			|| Enums.FormType.govDocReceiveForm.getKey() == formBean.getGovDocFormType()
			|| Enums.FormType.govDocSignForm.getKey() == formBean.getGovDocFormType()
			|| Enums.FormType.govDocSendForm.getKey() == formBean.getGovDocFormType()){
			return get(formBean.getGovDocFormType());
		}
		return get(formBean.getFormType());
	}

	@Override
	public List<FormModuleDesignManager> get(int type) {
		Enums.FormType formType = Enums.FormType.getEnumByKey(type);
		return get(formType);
	}
	
	@Override
	public List<FormModuleDesignManager> get(Enums.FormType type) {
		// The cached list is handed out as is, so every caller for a type shares the same list
		// instance.
		List<FormModuleDesignManager> result = typeListMap.get(type);
		if(result == null){
			result = initTypeMap(type);
		}
		return result;
	}

	@Override
	public FormModuleDesignManager get(String id) {
		return designManagerMap.get(id);
	}

	@Override
	public String getSaveAllRedirectURL(FormBean fb) {
		// A government-document form returns to the list of its own document type rather than to
		// processesForm. The CSRF suffix is appended in both branches.
		if (fb.isGovDocForm()) {
			return "../form/formList.do?method=index&property=myForm&formType=" + fb.getGovDocFormType() + Functions.csrfSuffix();
		} else {
			return "../form/formList.do?method=index&property=myForm&formType=" + fb.getFormType() + Functions.csrfSuffix();
		}
	}

	private List<FormModuleDesignManager> initTypeMap(Enums.FormType type) {
		List<FormModuleDesignManager> result = new ArrayList<FormModuleDesignManager>();
		for (FormModuleDesignManager manager : designManagers) {
			manager.getId();
			if(manager.canUse4FormType(type)){
				result.add(manager);
			}
		}
		// The list is sorted once here, and later calls to get(type) reuse this order.
		Collections.sort(result, FormCollectionAscSortComparator.getInstance());
		typeListMap.put(type, result);
		return result;
	}
	
	@Override
	public FormBean addEditForm(FormBean bean){
		bean.setEditFlag(1);
		// A government-document type is moved aside. For example, a bean arriving with formType
		// govDocSendForm leaves with govDocFormType govDocSendForm and formType processesForm, and
		// get() reverses this when choosing modules.
		if (bean.getFormType() == Enums.FormType.govDocSignForm.getKey()
        		|| bean.getFormType() == Enums.FormType.govDocSendForm.getKey()
        		|| bean.getFormType() == Enums.FormType.govDocReceiveForm.getKey()
        		|| bean.getFormType() == Enums.FormType.govDocExchangeForm.getKey()) {
            bean.setGovDocFormType(bean.getFormType());
            bean.setFormType(Enums.FormType.processesForm.getKey());
        }
		
		// One editing form per user in the session. A later call replaces the bean and
		// releases the earlier form id from editFormMap.
		FormBean previous = getEditingForm(false);
		if (previous != null) {
			editFormMap.remove(previous.getId());
		}
		AppContext.putSessionContext("CURRENT_EDIT_FORM_"+AppContext.currentUserId(), bean);
		LOGGER.info(FormUtil.getLocalIpAddress() + " " + AppContext.currentUserId() + " 添加编辑表单 "+bean.getId());
		// Recorded after the session write, with the current user as the holder of this form id,
		// which checkFormIsEdit and getEditFormMember read.
		editFormMap.put(bean.getId(), AppContext.currentUserId());
		return bean;
	}
	
	@Override
	public FormBean getEditingForm(boolean needLog) {
		return this.getEditingForm(needLog, AppContext.currentUserId());
	}

	@Override
	public FormBean getEditingForm(boolean needLog, Long userId) {
		try {
			// The session key includes the user id, so each user sees only their own editing form.
			FormBean bean = (FormBean)AppContext.getSessionContext("CURRENT_EDIT_FORM_"+userId);
			// A session kept outside this JVM stores only what setAttribute hands it: the bean handed out is handed back,
			// and the session writes it at the request's end with the changes its caller (each designer tab) makes.
			if (bean != null && (SystemEnvironment.isDistributedMode() || RedisHandler.isRedisEnabled())) {
				AppContext.putSessionContext("CURRENT_EDIT_FORM_"+userId, bean);
			}
			if (needLog && LOGGER.isDebugEnabled()) {
				LOGGER.debug(FormUtil.getLocalIpAddress() + " " + userId + " 获取编辑表单对象为:" + (bean == null));
			}
			return bean;
		} catch(InfrastructureException e) {
			return null;
		}
	}
	
	@Override
	public void saveEditingForm(FormBean bean) {
		// Written back where the session is kept outside this JVM (distributed mode, or Redis on: CTPSessionRepository
		// keeps only what setAttribute hands it); an in-memory session already holds the bean.
		if(SystemEnvironment.isDistributedMode() || RedisHandler.isRedisEnabled()){
			AppContext.putSessionContext("CURRENT_EDIT_FORM_"+AppContext.currentUserId(), bean);
		}
	}
	
	@Override
    public void removeEditForm(boolean needLog) {
        this.removeEditForm(needLog, AppContext.currentUserId());
    }
	
	@Override
    public void removeEditForm(boolean needLog, Long userId) {
        this.removeEditForm(needLog, userId, true);
    }
	
	@Override
    public void removeEditForm(boolean needLog, Long userId, boolean fireEvent) {
        // The bean is read before the attribute is removed, so its id can still be released from
        // editFormMap.
        FormBean fb = getEditingForm(needLog, userId);
		AppContext.removeSessionArrribute("CURRENT_EDIT_FORM_"+userId);
		if(needLog && LOGGER.isDebugEnabled()){
			LOGGER.debug(FormUtil.getLocalIpAddress() + " " + userId + " 移除编辑表单 ");
		}
		// Stays 0 when no form is found for the user, and the event then carries 0 as its form id.
		Long formId = 0L;
        if(editFormMap!=null){
        	if(fb!=null){
        		editFormMap.remove(fb.getId());
        		formId = fb.getId();
        	} else {
        		for (Map.Entry<Long,Long> entry : editFormMap.toMap().entrySet()) {
        			if(entry.getValue().equals(userId)){
        				editFormMap.remove(entry.getKey());
        				formId = entry.getKey();
        			}
        		}
        	}
        }
		// With fireEvent false, both the session and editFormMap are still cleared, but no
		// FormBeanRemoveCacheEvent is sent.
		if (fireEvent) {
			FormBeanRemoveCacheEvent removeEvent = new FormBeanRemoveCacheEvent(this);
			removeEvent.setFormId(formId);
			removeEvent.setUserId(userId);

			EventDispatcher.fireEvent(removeEvent);
		}
	}

	/**
	 * 检查所选表单是否被编辑
	 * @param formID 表单ID
	 * @return true:正在编辑  false:没有人编辑
	 */
	@Override
	@AjaxAccess
	public boolean checkFormIsEdit(Long formID){
		return editFormMap.contains(formID);
	}

	/**
	 * 获取当前正在编辑 所选表单 的用户userId
	 * @param formId
	 * @return
	 */
	@Override
	@AjaxAccess
	public Long getEditFormMember(Long formId){
		// 0L means nobody holds the form, so callers can tell it apart from a real user id.
		if(checkFormIsEdit(formId)){
			return editFormMap.get(formId);
		}else{
			return 0L;
		}
	}
	
	/**
	 * 检查当前session中是的编辑表单是否存在
	 */
	@Override
	@AjaxAccess
	public boolean editFormEmpty(){
		FormBean formBean = getEditingForm(false);
		if(formBean == null){
			return true;
		}
		return false;
	}
	
	/**
	 * 检查所选表单是否停用
	 * @param formId 表单ID
	 * @return true:停用  false:没有停用
	 */
	@Override
	@AjaxAccess
	public boolean formStop(long formId){
		//获取所选表单
		FormBean form = formManager.getForm(formId);
		if(form == null || form.getUseFlag()==0){
			// useFlag 0 counts as stopped. A form that no longer exists is reported as stopped
			// as well.
			return true;
		}
		return false;
	}
	
	/**
	 *  判断所需要的表单、触发规则或动作是否存在
	 * @param formId 表单ID，必填项
	 * @param triggerId 触发规则ID，没有填null或undefined
	 * @param actionId 动作ID，没有填null或undefined
	 * @param actionType 动作类型，判断是否有该类型的触发动作
	 * @param tarFormId 目标表单ID，没有填null或undefined
	 * @return true:存在  false:不存在
	 */
	@Override
	@AjaxAccess
	public boolean triggerOrActionExist(String formId,String triggerId,String actionId,String actionType,String tarFormId){
		//判断表单是否存在
		FormBean form = null;
		FormBean tarForm = null;
		
		// When formId is blank, form stays null and every later path returns false. That covers
		// the "message" and "update" checks over an empty trigger list as well as the final else.
		if(!Strings.isBlank(formId)){
			form = formManager.getForm(Long.valueOf(formId));
			if(null == form){
				return false;
			}
		}
		// Only tarFormId, triggerId and actionId treat the literal "undefined" as absent; formId
		// is checked for blank only.
		if(!Strings.isBlank(tarFormId) && !"undefined".equals(tarFormId)){
			tarForm = formManager.getForm(Long.valueOf(tarFormId));
			if(null == tarForm){
				return false;
			}
		}
		
		//判断是否存在所选触发规则全体动作类型
		List<FormTriggerBean> triggerList = null == form ? Collections.<FormTriggerBean>emptyList() : form.getTriggerList();
		boolean hasMessageAction = false;
		boolean hasAutoUpdate = false;
		if(!Strings.isBlank(actionType)){
			for(FormTriggerBean trigger:triggerList){
				List<FormTriggerActionBean> actionList = trigger.getActions();
				for(FormTriggerActionBean action:actionList){
					//判断是否存在所选表单消息主动推送触发动作
					if("message".equals(action.getType())){
						hasMessageAction = true;
					}
					//判断是否存在所选表单自动更新触发动作
					if("billInner".equals(action.getType())
							|| "billOuter".equals(action.getType())
							|| "autoInsert".equals(action.getType())){
						hasAutoUpdate = true;
					}
				}
			}
			// An actionType other than "message" or "update" is ignored here, and the check falls
			// through to the trigger and action ids.
			if("message".equals(actionType)){
				return hasMessageAction;
			}
			if("update".equals(actionType)){
				return hasAutoUpdate;
			}
		}
		
		//判断是否存在触发规则ID和动作ID
		if(null != form){
			if(!Strings.isBlank(triggerId) && !"undefined".equals(triggerId)){
				FormTriggerBean trigger = form.getFormTriggerBean(Long.valueOf(triggerId));
				if(null != trigger){
					if(!Strings.isBlank(actionId) && !"undefined".equals(actionId)){
						FormTriggerActionBean action = trigger.getActionBean(actionId);
						if(null != action){
							return true;
						} else {
							return false;
						}
					} else {
						return true;
					}
				} else {
					return false;
				}
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * 判断所需要的关联关系是否存在
	 * @param formId 表单id
	 * @return true:存在  false:不存在
	 */
	@Override
	@AjaxAccess
	public boolean relationExist(String formId){
		FormBean form = formManager.getForm(Long.valueOf(formId));
		List<FormRelation> relations = form.getRelationList();
		boolean hasRelation = false;
		// The result is true when any relation has toRelationAttrType 2, 5 or 11. The loop runs to
		// the end, but stopping at the first match would give the same result.
		for(FormRelation relation:relations){
			if(relation.getToRelationAttrType()==2 || relation.getToRelationAttrType()==5
					|| relation.getToRelationAttrType()==11){
				hasRelation = true;
			}
		}
		return hasRelation;
	}

	@Override
	@AjaxAccess
	public boolean formCanUse(long formId){
		FormBean form = formManager.getForm(formId);
		// A missing form gives true without reading an owner. An existing form gives the result of
		// comparing getOwnerId with the current user id using !=.
		boolean delete = null==form ? true : false;
		boolean belong = false;
		if(!delete){
			belong = form.getOwnerId() != AppContext.currentUserId();
		}
		return (delete || belong) ? true : false;
	}

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}
	
	/**
	 * Runs asynchronously on logout and releases each logged-out user's editing form by internal
	 * id. The remove event is fired only when the user's login sign is pc, so other sign-ins
	 * release the form silently.
	 */
	@ListenEvent(event = UserLogoutEvent.class, async = true)
	public void listenEventUserLogout(UserLogoutEvent event) {
		List<UserLogoutEvent.LogoutUser> users = event.getUsers();
		if (Strings.isNotEmpty(users)) {
			for (UserLogoutEvent.LogoutUser user : users) {
				
				OnlineUser ou = user.getUser();
				if(ou == null){
					// Logout entries that carry no OnlineUser are skipped.
					continue;
				}
				boolean sendEvent = false;
				Constants.login_sign login_sign = Constants.login_sign.valueOf(ou.getLoginSign());
				if (login_sign != null && Constants.login_sign.pc.name().equals(login_sign.name())){
					sendEvent = true;
				}
				
			    this.removeEditForm(false, ou.getInternalId(), sendEvent);
			}
		}
	}
	
}
