package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.supervise.manager.SuperviseManager;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.modules.bizmap.dao.BizMapDao;
import com.rentedex.ctp.form.modules.bizmap.dao.BizMapItemDao;
import com.rentedex.ctp.form.modules.bizmap.manager.BizMapItemManager;
import com.rentedex.ctp.form.modules.bizmap.manager.BizMapManager;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormDefinitionDAO;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormOwnerDAO;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataDAO;
import com.rentedex.ctp.form.modules.engin.base.serialNumber.SerialNumberDAO;
import com.rentedex.ctp.form.modules.engin.field.FormFieldDesignManager;
import com.rentedex.ctp.form.modules.engin.formula.FormCustomFunctionManager;
import com.rentedex.ctp.form.modules.engin.formula.FormulaConditionDAO;
import com.rentedex.ctp.form.modules.engin.formula.FormulaDAO;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.modules.formlist.FormListManager;
import com.rentedex.ctp.form.modules.serialNumber.SerialNumberManager;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.form.po.CtpBizMap;
import com.rentedex.ctp.form.po.CtpBizMapItem;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps business-config and biz-map states in step with the forms and maps they contain. Every
 * collaborator arrives through a setter, and none is created here.
 */
public class BizDataManagerImpl implements BizDataManager {
    private BusinessManager businessManager;
    private TemplateManager templateManager;
    private FormRelationManager formRelationManager;
    private FormCacheManager formCacheManager;
    private EnumManager enumManagerNew;
    private WorkflowApiManager wapi;
    private FormOwnerDAO formOwnerDAO;
    private FormulaDAO formulaDAO;
    private FormulaConditionDAO formulaConditionDAO;
    private SerialNumberDAO serialNumberDAO;
    private FormDataDAO formDataDAO;
    private FormDefinitionDAO formDefinitionDAO;
    private SerialNumberManager serialNumberManager;
    private FormCustomFunctionManager formCustomFunctionManager;
    private FileManager fileManager;
    private FormFieldDesignManager formFieldDesignManager;
    private FormManager formManager;
    private AppLogManager appLogManager;
    private BusinessDAO businessDAO;
    private SuperviseManager superviseManager;
    private BizMapManager bizMapManager;
    private BizMapItemManager bizMapItemManager;
    private BizMapDao bizMapDao;
    private BizMapItemDao bizMapItemDao;
    private AttachmentManager attachmentManager;
    private FormListManager formListManager;

    public BusinessManager getBusinessManager() {
        return businessManager;
    }

    public void setBusinessManager(BusinessManager businessManager) {
        this.businessManager = businessManager;
    }

    public TemplateManager getTemplateManager() {
        return templateManager;
    }

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    public FormRelationManager getFormRelationManager() {
        return formRelationManager;
    }

    public void setFormRelationManager(FormRelationManager formRelationManager) {
        this.formRelationManager = formRelationManager;
    }

    public FormCacheManager getFormCacheManager() {
        return formCacheManager;
    }

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    public WorkflowApiManager getWapi() {
        return wapi;
    }

    public void setWapi(WorkflowApiManager wapi) {
        this.wapi = wapi;
    }

    public FormOwnerDAO getFormOwnerDAO() {
        return formOwnerDAO;
    }

    public void setFormOwnerDAO(FormOwnerDAO formOwnerDAO) {
        this.formOwnerDAO = formOwnerDAO;
    }

    public SerialNumberDAO getSerialNumberDAO() {
        return serialNumberDAO;
    }

    public void setSerialNumberDAO(SerialNumberDAO serialNumberDAO) {
        this.serialNumberDAO = serialNumberDAO;
    }

    public FormDataDAO getFormDataDAO() {
        return formDataDAO;
    }

    public void setFormDataDAO(FormDataDAO formDataDAO) {
        this.formDataDAO = formDataDAO;
    }

    public EnumManager getEnumManagerNew() {
        return enumManagerNew;
    }

    public void setEnumManagerNew(EnumManager enumManagerNew) {
        this.enumManagerNew = enumManagerNew;
    }

    public FormCustomFunctionManager getFormCustomFunctionManager() {
        return formCustomFunctionManager;
    }

    public void setFormCustomFunctionManager(FormCustomFunctionManager formCustomFunctionManager) {
        this.formCustomFunctionManager = formCustomFunctionManager;
    }

    public FileManager getFileManager() {
        return fileManager;
    }

    public void setFileManager(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    public FormFieldDesignManager getFormFieldDesignManager() {
        return formFieldDesignManager;
    }

    public void setFormFieldDesignManager(FormFieldDesignManager formFieldDesignManager) {
        this.formFieldDesignManager = formFieldDesignManager;
    }

    public FormManager getFormManager() {
        return formManager;
    }

    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }

    public FormDefinitionDAO getFormDefinitionDAO() {
        return formDefinitionDAO;
    }

    public void setFormDefinitionDAO(FormDefinitionDAO formDefinitionDAO) {
        this.formDefinitionDAO = formDefinitionDAO;
    }

    public FormulaDAO getFormulaDAO() {
        return formulaDAO;
    }

    public void setFormulaDAO(FormulaDAO formulaDAO) {
        this.formulaDAO = formulaDAO;
    }

    public FormulaConditionDAO getFormulaConditionDAO() {
        return formulaConditionDAO;
    }

    public void setFormulaConditionDAO(FormulaConditionDAO formulaConditionDAO) {
        this.formulaConditionDAO = formulaConditionDAO;
    }

    public BusinessDAO getBusinessDAO() {
        return businessDAO;
    }

    public void setBusinessDAO(BusinessDAO businessDAO) {
        this.businessDAO = businessDAO;
    }

    public AppLogManager getAppLogManager() {
        return appLogManager;
    }

    public void setAppLogManager(AppLogManager appLogManager) {
        this.appLogManager = appLogManager;
    }

    public SuperviseManager getSuperviseManager() {
        return superviseManager;
    }

    public void setSuperviseManager(SuperviseManager superviseManager) {
        this.superviseManager = superviseManager;
    }

    /**
     * 表单启用后，激活包含该表单且其余表单均已启用的未激活业务
     */
    @Override
    public boolean updateBizStateByFormId(Long formId) throws BusinessException {
    	// If the given form is not enabled, no business can qualify, so nothing is touched. The
    	// method returns true on every path, this one included.
    	if(!formCacheManager.isEnabled(formId)){
    		return true;
    	}
    	FormBean fb = formCacheManager.getForm(formId);
    	// Only inactive configs are candidates. Configs that are already activated are never
    	// reconsidered here.
    	List<CtpBizConfig> lsit = businessDAO.selectBizListByState(BizEnums.BizState.inactive.getKey());
    	if (Strings.isEmpty(lsit))
    		return true;
    	
    	boolean needUpdate = true;
    	List<CtpBizConfig> temp = new ArrayList<CtpBizConfig>();
    	for (CtpBizConfig ctpBizConfig : lsit) {
    		List<FormBean> beans = businessManager.getFormBeansFromBizConfig(ctpBizConfig.getId(),true,false);
    		// Membership relies on FormBean.equals. Configs that do not contain this form are
    		// skipped untouched.
    		if(beans.contains(fb)){
    			// The flag is reset for each config, since an earlier config may have left it
    			// false.
    			needUpdate = true;
    			for(FormBean formBean:beans){
    				// The triggering form was already checked as enabled above, so it is not
    				// tested again.
    				if(formBean.equals(fb)){
    					continue;
    				}
    				//只要有一个没启用，就不激活此业务
    				if(!formCacheManager.isEnabled(formBean)){
    					needUpdate = false;
    					break;
    				}
    			}
    			if(needUpdate){
    				// Only the in-memory object changes here. The rows are written by the single
    				// batch update below.
    				ctpBizConfig.setBizState(BizEnums.BizState.Activated.getKey());
    				temp.add(ctpBizConfig);
    			}
    		}
		}
    	
    	if(Strings.isNotEmpty(temp)){
    		List<Long> ids = new ArrayList<Long>();
    		for (CtpBizConfig ctpBizConfig : temp) {
    			ids.add(ctpBizConfig.getId());
			}
    		
    		// One batch update covers all qualifying configs rather than one call per config.
    		businessDAO.updateBizState(ids, BizEnums.BizState.Activated.getKey());
    	}
        return true;
    }
    
    @Override
    public void doUpdateBizMapState(String bizCfgId, String state) throws BusinessException {
        // Holds the ids of every reachable biz map, nested ones included, each id once.
        List<Long> bizMapIds = new ArrayList<Long>();
        // bizCfgId must be a decimal long, or Long.valueOf throws NumberFormatException.
        BizConfigBean bizConfig = businessManager.findBizConfigById(Long.valueOf(bizCfgId));
        List<CtpBizConfigItem> bizConfigItems = bizConfig.getItems();
        if(Strings.isNotEmpty(bizConfigItems)){
            for(CtpBizConfigItem ctpConfig : bizConfigItems){
                Enums.SourceType type = Enums.SourceType.getEnumByKey(ctpConfig.getSourceType());
                // Only importable sources of biz-map type contribute. Other item types are
                // ignored.
                if(type != null && type.isNeedImport()){
                    if(type == Enums.SourceType.SOURCE_TYPE_BIZMAP){
                        long mapId = ctpConfig.getSourceId();
                        getAllBizMapById(mapId, bizMapIds);
                    }
                }
            }
        }
        
        // When no biz map is found, neither the delete nor the state update runs.
        if(Strings.isNotEmpty(bizMapIds)){
            // state is either the literal "delete" or the integer key of a BizMapState. Any other
            // text makes Integer.valueOf throw NumberFormatException.
            if("delete".equals(state)){
                // Maps and their items are removed by the same id list, which covers nested maps
                // too.
                bizMapDao.deleteBizMap(bizMapIds);
                bizMapItemDao.deleteBizMapItem(bizMapIds);
            }else{
                // When activating, the instances returned by getBizMap are also marked activated
                // before the rows are written. Ids with no map are skipped.
                if(Enums.BizMapState.activated.getKey() == Integer.valueOf(state).intValue()){
                    for(Long mapId : bizMapIds){
                        CtpBizMap ctpBizMap = bizMapManager.getBizMap(mapId);
                        if(ctpBizMap != null)
                            ctpBizMap.setState(Enums.BizMapState.activated.getKey());
                    }
                }
                // This runs for every state other than "delete", activated included, over all
                // collected ids.
                bizMapDao.updateBizMapState(bizMapIds, Integer.valueOf(state));
            }   
        }   
    }
    
    /**
     * 循环查询出所有业务地图子业务地图的id
     */
    private void getAllBizMapById(Long bizMapid, List<Long> bizMapIds) throws BusinessException{
        // The list doubles as a visited set. It stops endless recursion when maps refer to each
        // other in a cycle, and it keeps each id once. For example, A → B → A collects [A, B] and
        // stops. Because contains is linear, cost grows quadratically with the number of maps.
        if(bizMapIds.contains(bizMapid)){
            return;
        }else{
            bizMapIds.add(bizMapid);
        }
        List<CtpBizMapItem> ctpBizMapItemList = bizMapItemManager.getBizMapItem(bizMapid);
        for(CtpBizMapItem ctpBizMapItem: ctpBizMapItemList){
            Map<String, String> bizMapParams = ctpBizMapItem.getParams();
            // Item params hold strings, so the enum key is compared in its string form.
            if(String.valueOf(Enums.SourceType.SOURCE_TYPE_BIZMAP.getKey()).equals(bizMapParams.get("sourceType"))) {
                // sourceValue must be a numeric id. Long.valueOf throws NumberFormatException when
                // it is absent or not a number.
                CtpBizMap innerBizMap = bizMapManager.getBizMap(Long.valueOf(bizMapParams.get("sourceValue")));
                // A referenced map that no longer exists is skipped instead of ending the walk.
                if(null != innerBizMap)
                    getAllBizMapById(innerBizMap.getId(), bizMapIds);   
            }
        }
    }

    public BizMapManager getBizMapManager() {
        return bizMapManager;
    }

    public void setBizMapManager(BizMapManager bizMapManager) {
        this.bizMapManager = bizMapManager;
    }

    public BizMapItemManager getBizMapItemManager() {
        return bizMapItemManager;
    }

    public void setBizMapItemManager(BizMapItemManager bizMapItemManager) {
        this.bizMapItemManager = bizMapItemManager;
    }

    public BizMapDao getBizMapDao() {
        return bizMapDao;
    }

    public void setBizMapDao(BizMapDao bizMapDao) {
        this.bizMapDao = bizMapDao;
    }

    public void setBizMapItemDao(BizMapItemDao bizMapItemDao) {
        this.bizMapItemDao = bizMapItemDao;
    }

    public void setAttachmentManager(AttachmentManager attachmentManager) {
        this.attachmentManager = attachmentManager;
    }

    public void setFormListManager(FormListManager formListManager) {
        this.formListManager = formListManager;
    }

    private void delImportFormSerialNum(Long bizConfigId) throws BusinessException{
		List<Long> serialIds = new ArrayList<Long>();
        // Gathers serial-number ids from every form of the config so they can be deleted in one
        // call.
        List<FormBean> formBeans = businessManager.getFormBeansFromBizConfig(bizConfigId,true,true);
        for (FormBean formBean : formBeans) {
            List<Long> serialIdList = serialNumberManager.getSerialNumber4FormBean(formBean);
            if (Strings.isNotEmpty(serialIdList)) {
            	serialIds.addAll(serialIdList);
            }
		}
		if(Strings.isNotEmpty(serialIds)){
			// deleteSerialNumber takes a primitive long[], so the boxed list is copied over
			// element by element.
			long[] serialIdArray = new long[serialIds.size()];
			for(int i=0;i<serialIds.size();i++){
				serialIdArray[i]=serialIds.get(i).longValue();
			}
			serialNumberManager.deleteSerialNumber(serialIdArray);
		}
	}


}
