package com.rentedex.ctp.form.service;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.content.mainbody.MainbodyService;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.biz.exception.BizException;
import com.rentedex.ctp.form.dao.GovdocFormDefaultDao;
import com.rentedex.ctp.form.dee.design.DeeDataManager;
import com.rentedex.ctp.form.formreport.manager.FormReportDesignManager;
import com.rentedex.ctp.form.manager.FormPermissionConfigManager;
import com.rentedex.ctp.form.modules.bind.FormBindDesignManager;
import com.rentedex.ctp.form.modules.engin.authorization.FormAuthModuleDAO;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormDefinitionDAO;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormOwnerDAO;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormResourceDAO;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataDAO;
import com.rentedex.ctp.form.modules.engin.formula.FormCustomFunctionDAO;
import com.rentedex.ctp.form.modules.engin.formula.FormulaConditionDAO;
import com.rentedex.ctp.form.modules.engin.formula.FormulaDAO;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationDAO;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.modules.event.FlowFormSaveAllAfterEvent;
import com.rentedex.ctp.form.modules.event.FormUpdateEvent;
import com.rentedex.ctp.form.modules.query.FormQueryDesignManager;
import com.rentedex.ctp.form.modules.serialNumber.SerialNumberManager;
import com.rentedex.ctp.form.modules.trigger.FormTriggerManager;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.po.CtpFormulaCondition;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.po.FormResource;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.api.PortalApi;
import com.rentedex.ctp.privilege.manager.PrivilegeMenuManager;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.apache.commons.logging.Log;

public class FormManager {
	
	private static final Log LOGGER = CtpLogFactory.getLog(FormManager.class);
		
	private FormCacheManager formCacheManager;
	
	private FormDataDAO formDataDAO;
	
	private FormRelationManager formRelationManager;
	
	private FormTriggerManager formTriggerManager;
	
	private FormBindDesignManager formBindDesignManager;
	
	private DeeDataManager deeDataManager;
		
	private FormResourceDAO formResourceDAO;
	
	private FormulaDAO formulaDAO;
	
	private FormulaConditionDAO formulaConditionDAO;
	
	private FormOwnerDAO formOwnerDAO;
	
	private FormRelationDAO relationDAO;
	
	private FormCustomFunctionDAO formCustomFunctionDAO;
	
	private SerialNumberManager serialNumberManager;
	
	private FormReportDesignManager formReportDesignManager;
	
	private FormQueryDesignManager formQueryDesignManager; //电子表单 查询设计
	
	private FormDefinitionDAO formDefinitionDAO;
	
	private FormAuthModuleDAO formAuthModuleDAO;
	
	private PrivilegeMenuManager privilegeMenuManager;
	
	private AttachmentManager attachmentManager;
	
	private PortalApi portalApi;
	
	/** 公文表单权限配置来源 **/
	private FormPermissionConfigManager formPermissionConfigManager;

	/**
	 * True only when some fill-back trigger has a withholding action and some field has a system
	 * relation form. The break leaves only the inner loop, which does not change the result. An
	 * empty trigger list gives false.
	 */
	private boolean needRefershRelation(FormBean formBean) {
		boolean hasWithHolding = false;
		List<FormTriggerBean> triggerBeanList = formBean.getTriggerList();
		for(FormTriggerBean triggerBean : triggerBeanList){
			if(triggerBean.isFillBackSet()){
				List<FormTriggerActionBean> actionList = triggerBean.getActions();
				for(FormTriggerActionBean action : actionList){
					if(action.isWithHolding()){
						hasWithHolding = true;
						break;
					}
				}
			}
		}
		if(hasWithHolding){
			//检查表单中是否有关联表单
			for(FormFieldBean formFieldBean : formBean.getAllFieldBeans()){
				FormRelation formRelation = formFieldBean.getFormRelation();
				if(formRelation != null && formRelation.isSysRelationForm()){
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean isRelationData(long fromMasterDataId, long toMasterDataId) throws BusinessException {
		return formRelationManager.isRelationData(fromMasterDataId, toMasterDataId);
	}
	
	public String removeDeeSessionData(Map<String, Object> param) {
		DataContainer dc = new DataContainer();
		// A missing masterDataId becomes 0L and is still passed on. Errors come back as JSON with
		// success "false" instead of being thrown.
		Long formMasterId = ParamUtil.getLong(param, "masterDataId", 0L);
		try {
			this.removeDeeDataCache(formMasterId);
			dc.add("success", "true");
		} catch (Exception e) {
			dc.add("success", "false");
			dc.add("errorMsg", StringUtil.toString(e));
		}
		return dc.getJson();
	}
	
	public void removeDeeDataCache(Long formMasterId){
	    // Does nothing when no deeDataManager was injected.
	    if(deeDataManager != null){
    		deeDataManager.removeDeeDataByFormDataId(formMasterId);
	    }
	}	

	@SuppressWarnings("unchecked")
	public List<FormDataBean> selectDataById(Long[] id, String tableName, String[] fields) {
		// Returns null, not an empty list, when the table name is blank or does not contain "form"
		// in any case. An empty list means either no rows or a BusinessException that was logged.
		if(StringUtil.checkNull(tableName) || tableName.toLowerCase().indexOf("form")==-1){
			return null;
		}
		FormTableBean tableBean = formCacheManager.getTable(tableName);
		List<FormDataBean> result = new ArrayList<FormDataBean>(); 
		try {
			List<Map<String, Object>> resMap = formDataDAO.selectDataById(id, tableBean, fields);
			if(Strings.isEmpty(resMap)){
				return result;
			}
			for(Map<String, Object> m : resMap){
				result.add(new FormDataBean(m, tableBean, new boolean[]{false}));
			}
		} catch (BusinessException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return result;
	}

	public Long getFormIdByTemplate4FlowForm(CtpTemplate template) throws BusinessException {
		// Takes only the first collaboration content of the template. Returns 0L when there is
		// none or when that first entry is null.
		List<CtpContentAll> list = MainbodyService.getInstance().getContentList(ModuleType.collaboration, template.getId());
		if(Strings.isNotEmpty(list)){
			CtpContentAll contentAll = list.get(0);
			if(null!=contentAll){
				return contentAll.getContentTemplateId();
			}
		}
		return 0L;
	}

	public AttachmentManager getAttachmentManager() {
		return attachmentManager;
	}

	public void setAttachmentManager(AttachmentManager attachmentManager) {
		this.attachmentManager = attachmentManager;
	}
	
	public void saveOrUpdateFormBean(FormBean formBean) throws BusinessException, BizException {
		//处理表单查询设计列表展示字段修改，重新刷新random。这样前端页面就不会保存老的列表缓存了。
		FormBean fb = formCacheManager.getForm(formBean.getId());
		if(fb!=null){
			List<FormQueryBean> oldFormQueryList = fb.getFormQueryList();
			List<FormQueryBean> formQueryList = formBean.getFormQueryList();
			// Only queries that existed before and had a non-blank show string are compared. New
			// queries keep whatever random value they already carry.
			if(Strings.isNotEmpty(oldFormQueryList) && Strings.isNotEmpty(formQueryList)){
				Map<Long,String> oldQueryId2ShowMap = new HashMap<Long, String>(oldFormQueryList.size());
				for(FormQueryBean queryBean : oldFormQueryList){
					StringBuilder sb = new StringBuilder();
					for(SimpleObjectBean sob : queryBean.getShowFieldList()){
						sb.append(sob.getName());
					}
					oldQueryId2ShowMap.put(queryBean.getId(), sb.toString());
				}
				
				for(FormQueryBean queryBean : formQueryList){
					String showString = oldQueryId2ShowMap.get(queryBean.getId());
					if(Strings.isBlank(showString)){
						continue;
					}
					StringBuilder sb = new StringBuilder();
					for(SimpleObjectBean sob : queryBean.getShowFieldList()){
						sb.append(sob.getName());
					}
					if(!showString.equals(sb.toString())){
						//如果显示列表发生了变化则重新生成随机数
						int random = new Random().nextInt(10000);
						queryBean.setGridCustomIdRandom(String.valueOf(random));
					}
				}
			}
		}
		
		FormDefinition formDefinition = formBean.toFormDefinition();
		
		if(fb!=null){
			if(fb.isGovDocForm()){//公文表单
				if(fb.getCategoryId()!=formBean.getCategoryId()){
					//如果移动了模板分类则删除默认绑定的配置
					GovdocFormDefaultDao govdocFormDefaultDao = (GovdocFormDefaultDao)AppContext.getBean("govdocFormDefaultDao");
					govdocFormDefaultDao.deleteDefaultGovdoc(formBean.getId());
				}
			}
		}
		
		if(formBean.isGovDocForm()){//公文表单
			formDefinition.setFormType(formBean.getGovDocFormType());
		}
		List<FormResource> resourceList = formBean.toResource4FormBean();
		FormOwner oldFormOwner = formCacheManager.getFormOwner(formBean.getId());
		//更新FormOwner
		FormOwner formOwner = new FormOwner();
		formOwner.setId(UUIDLong.longUUID());
		formOwner.setFormId(formBean.getId());
		//@FormOwnerId 表单所属人
		Long ownerId = formBean.getExtraAttr("ownerId") == null?formBean.getOwnerId():Long.valueOf(String.valueOf((Object)formBean.getExtraAttr("ownerId"))).longValue();
		formOwner.setOwnerId(ownerId);
		formBean.setOwnerId(ownerId);
		LOGGER.info("管理员："+AppContext.currentUserName()+"保存表单："+ formBean.getId() +" 表单名称：" +formBean.getFormName());
		//@FormOwnerAccountId 可以为null
		Long ownerAccountId = formBean.getExtraAttr("ownerAccountId") == null?null:Long.valueOf(String.valueOf((Object)formBean.getExtraAttr("ownerAccountId")));
		long accountId = AppContext.currentAccountId();
		OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
		V3xOrgMember v3xOrgMember = orgManager.getMemberById(formBean.getOwnerId());
		//修改后要根据当前 选择的授权给人 所在的单位 重新赋值
		if (formBean.getExtraAttr("groupNewAccountId") != null && !"".equals((String)formBean.getExtraAttr("groupNewAccountId"))){
			accountId =Long.valueOf((String)formBean.getExtraAttr("groupNewAccountId"));
		}
		// An account of -1 falls back to the owner member's account, which needs that member to
		// exist.
		if(accountId != -1){
			formOwner.setOrgAccountId(accountId);
		}else{
			formOwner.setOrgAccountId(v3xOrgMember.getOrgAccountId());
		}
		// Without an explicit owner account, accountId becomes the owner account for both the new
		// owner record and the cached old one.
		if(ownerAccountId == null){
			formOwner.setOrgAccountId(accountId);
			ownerAccountId = accountId;
		}else{
			Long newCategoryId = formBean.getCategoryId();
			// Categories 401, 402 and 404 are kept as they are. Any other category is recomputed
			// for the owner account.
			if ((formBean.getCategoryId() != 401L) && (formBean.getCategoryId() != 402L) && (formBean.getCategoryId() != 404L)) {
				newCategoryId = getNewCategory(formBean, ownerAccountId);
			}
			LOGGER.info("表单名称：" + formBean.getFormName() + ";所属应用Id:" + formBean.getCategoryId() + ";新的所属应用Id：" + newCategoryId);
			formBean.setCategoryId(newCategoryId);
			formDefinition.setCategoryId(newCategoryId);
			formOwner.setOrgAccountId(ownerAccountId);
		}
		// The cached owner is changed in place so the cache agrees with the new owner row until
		// initForm reloads it.
		if(oldFormOwner != null ){
		    oldFormOwner.setOrgAccountId(ownerAccountId);	
		    oldFormOwner.setOwnerId(ownerId);
		}
        
        User user = AppContext.getCurrentUser();
        
        List<FormModuleAuth> moduleAuthList = formBean.getAllModuleAuthList();
        AppLogManager appLogManager = (AppLogManager)AppContext.getBean("appLogManager");
        boolean isNew = false;
        //更新数据库
        if(fb == null){//新建
        	isNew = true;
        	formDefinition.setCreateTime(DateUtil.currentDate());
        	formDefinition.setModifyTime(DateUtil.currentDate());
        	formDefinitionDAO.insert(formDefinition);
        	// InfoPath resources are optional and are added to the resource list only when
        	// supplied.
        	List<FormResource> infoPathList = (List<FormResource>)formBean.getExtraAttr("infoPathResource");
        	if(infoPathList != null){
        		resourceList.addAll(infoPathList);
        	}
        	formResourceDAO.insert(resourceList);
        	List<CtpFormula> formulaList = formCacheManager.getFormulaList(formBean);
        	formulaDAO.insertList(formulaList);
        	
        	List<CtpFormulaCondition> formulaConditionList = formBean.getFormulaConditionList();
        	formulaConditionDAO.insertList(formulaConditionList);
        	
        	formCustomFunctionDAO.insertList(formBean.getCustomFunctionList());
        	
        	List<FormRelation> relationList = formBean.getRelationList();
        	relationDAO.insertList(relationList);
        	
        	formOwnerDAO.insert(formOwner);
            formAuthModuleDAO.saveOrUpdate(moduleAuthList);
        	
        	formDataDAO.saveTable4Db(formBean);
        	formDataDAO.saveTableIndex4Db(formBean);
        	if(formBean.getState() == Enums.FormStateEnum.published.getKey() && user != null){
        		if(formBean.isGovDocForm()){
        			appLogManager.insertLog(user, AppLogAction.Edoc_Form_Publish, new String[]{AppContext.currentUserName(), formBean.getFormName()});
        		}else{
        			appLogManager.insertLog(user, AppLogAction.Form_Publish, new String[]{AppContext.currentUserName(), formBean.getFormName()});
        		}
        	}
        	if(user != null){
        		if(formBean.isGovDocForm()){
        			appLogManager.insertLog(user, AppLogAction.Edoc_Form_Crete, new String[]{AppContext.currentUserName(), formBean.getFormName()});
            	}else{
            		appLogManager.insertLog(user, AppLogAction.Form_New, new String[]{AppContext.currentUserName(), formBean.getFormName()});
            	}	
        	}
        }else{//修改
        	
        	formDefinition.setModifyTime(DateUtil.currentDate());
        	
        	//更新表：对所有表字段进行比较，添加删除字段
        	int count = 0;
        	try {
				// On an SQLException the count stays 0, so every table is treated as empty.
				count = formDataDAO.selectRecordCount(formBean.getMasterTableBean().getTableName());
			} catch (SQLException e) {
				LOGGER.error(e.getMessage(), e);
			}
        	for(FormTableBean ftb : formBean.getTableList()){
        		
        		// hasData is set only when the master table has rows.
        		if(count > 0){
        			ftb.putExtraAttr("hasData", count);
        		}
        		
        		// Each table is compared with the old table of the same name. A table with no
        		// match is left uncompared.
        		for(FormTableBean ftb2 : fb.getTableList()){
        			if(ftb.getTableName().equals(ftb2.getTableName())){
        				ftb.compareToColumnAttr(ftb2);
        				break;
        			}
        		}
        	}

    		//表操作
    		formDataDAO.saveAddFields4Db(formBean);
        	formDataDAO.saveModifyFields4Db(formBean);
        	formDataDAO.saveTableIndex4Db(formBean);
        	formDefinitionDAO.update(formDefinition);
        	//更新FormResource
        	//1.先删除
    		int[] property_type = new int[]{
    				Enums.FormResourcePropertyTypeEnum.DefaultInput.getKey(),
    				Enums.FormResourcePropertyTypeEnum.View.getKey(),
    				Enums.FormResourcePropertyTypeEnum.Operation.getKey()
    		};
    		// Only DefaultInput, View and Operation resources are cleared before the merge. Other
    		// types stay unless a new InfoPath list replaces them below.
    		formResourceDAO.delete(formBean.getId(), property_type);
        	List<FormResource> infoPathList = (List<FormResource>)formBean.getExtraAttr("infoPathResource");
        	if(infoPathList != null){
        		//删除原有InfoPath资源
        		int[] property = new int[]{Enums.FormResourcePropertyTypeEnum.InfoPath.getKey()};
        		formResourceDAO.delete(formBean.getId(), property);
        		resourceList.addAll(infoPathList);
        	}
        	formResourceDAO.merge(resourceList);
        	
        	// Owner, module auth, formulas, conditions, custom functions and relations are all
        	// replaced by deleting by form id and then inserting again.
        	formOwnerDAO.delete(formBean.getId());
        	formOwnerDAO.insert(formOwner);
            formAuthModuleDAO.deleteByFormId(formBean.getId());
            // The lists are evicted before being saved again after the delete above.
            DBAgent.evict(moduleAuthList);
            formAuthModuleDAO.saveOrUpdate(moduleAuthList);
            
        	formulaDAO.deleteByModuleId(formBean.getId());
        	List<CtpFormula> formulaList = formCacheManager.getFormulaList(formBean);
        	DBAgent.evict(formulaList);
        	formulaDAO.insertList(formulaList);
        	
        	formulaConditionDAO.deleteByModuleId(formBean.getId());
        	List<CtpFormulaCondition> formulaConditionList = formBean.getFormulaConditionList();
        	formulaConditionDAO.insertList(formulaConditionList);
        	
        	formCustomFunctionDAO.deleteByFormId(formBean.getId());
        	formCustomFunctionDAO.insertList(formBean.getCustomFunctionList());
        	
        	relationDAO.deleteByModuleId(formBean.getId());
        	List<FormRelation> relationList = formBean.getRelationList();
        	relationDAO.insertList(relationList);	
        	
        	// Removes the saved query designs tied to this form id.
        	formQueryDesignManager.deleteMyQuery(formBean);  //我的查询设计，根据formId删除原来查询设计相关内容
        	
        	if(user != null){
        		if(formBean.isGovDocForm()){
        			appLogManager.insertLog(AppContext.getCurrentUser(), AppLogAction.Edoc_Form_Update, new String[]{AppContext.currentUserName(), fb.getFormName()});
            	}else{
            		appLogManager.insertLog(AppContext.getCurrentUser(), AppLogAction.Form_Edit, new String[]{AppContext.currentUserName(), fb.getFormName()});
            	}
        	}

        	//提交后发出表单更新事件
        	FormUpdateEvent updateEvent = new FormUpdateEvent(this);
        	updateEvent.setFormId(formBean.getId());
        	// The update event is sent only after commit and only for modified forms.
        	EventDispatcher.fireEventAfterCommit(updateEvent);
        }
        // Serial numbers, template binding, enum references and report settings run for both new
        // and modified forms.
        List<Long> serialId = serialNumberManager.getSerialNumber4FormBean(formBean);
        serialNumberManager.bindingSerialNumber(serialId, formBean.getId());
        formBindDesignManager.saveTemplate2DB(formBean);
        
        /****处理枚举引用关系*****/
        saveOrDeleteEnumRef(formBean,fb);
        
        //保存报表设置
        try{
        	Map<String, Object> map = new HashMap<String, Object>();
			map.put("formBean", formBean);
        	// A failure to save report settings is logged and does not stop the rest of the save.
        	formReportDesignManager.saveReportSet(map);
        }catch(Exception ew){
        	LOGGER.error(ew.getMessage(), ew);
        }
        /** 删除临时编辑表单及其缓存，userId为-1的保存和isOtherSave的保存除外 */
        Long userId = AppContext.currentUserId();
        // Saves made by user id -1 and saves marked isOtherSave keep the temporary edit form and
        // the cached bean.
        if(formBean.getExtraAttr("isOtherSave") == null && userId != -1){
        	removeEditForm();
        	formCacheManager.removeFormBean(formBean.getId());
        }
        //导入发布的表单
        if(formBean.getExtraAttr("importpublish") != null){
        	// A form that is imported and published is always evicted from the cache.
        	formCacheManager.removeFormBean(formBean.getId());
        }
        // The cache is reloaded before the trigger steps, so those steps work against the saved
        // state.
        formCacheManager.initForm(formBean.getId());
        
        //保存触发信息
        saveOrUpdateFormTriggerInfo(formBean);
        // fb is the pre-save bean and is null for a new form.
        formTriggerManager.updateTriggerData(fb,formBean);
        //刷新门户设置菜单
        if(!isNew){
            privilegeMenuManager.updateBiz();
            portalApi.clearPortalMenusCache();
        }
        
       //修改表单权限同步
        if(formBean.isGovDocForm()){
			// Permission configuration is synchronized only for government document forms.
			formPermissionConfigManager.saveorUpdate(formBean);
		}
       
        //事件抛出 FlowFormSaveAllAfterEvent
        FlowFormSaveAllAfterEvent saveAllAfter=new FlowFormSaveAllAfterEvent(this);
        saveAllAfter.setFormDefinitionId(formBean.getId());
        // Unlike FormUpdateEvent, this event is fired at once rather than after commit.
        EventDispatcher.fireEvent(saveAllAfter);
     	
	}

}
