package com.rentedex.ctp.form.service;
import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.content.mainbody.CtpContentAllBean;
import com.rentedex.ctp.common.content.mainbody.MainbodyManager;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumBindManager;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.lock.manager.LockManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.dee.design.DeeDataManager;
import com.rentedex.ctp.form.formreport.manager.FormReportDesignManager;
import com.rentedex.ctp.form.manager.FormPermissionConfigManager;
import com.rentedex.ctp.form.modules.bind.FormBindDesignManager;
import com.rentedex.ctp.form.modules.bizDashboard.manager.BizDashboardManager;
import com.rentedex.ctp.form.modules.engin.authorization.FormAuthModuleDAO;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormDefinitionDAO;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormOwnerDAO;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormResourceDAO;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormTableValueSignDAO;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataDAO;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager;
import com.rentedex.ctp.form.modules.engin.design.FormDesignManager;
import com.rentedex.ctp.form.modules.engin.formula.FormCustomFunctionDAO;
import com.rentedex.ctp.form.modules.engin.formula.FormCustomFunctionManager;
import com.rentedex.ctp.form.modules.engin.formula.FormulaConditionDAO;
import com.rentedex.ctp.form.modules.engin.formula.FormulaDAO;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationDAO;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.modules.formlist.FormListManager;
import com.rentedex.ctp.form.modules.query.FormQueryDesignManager;
import com.rentedex.ctp.form.modules.query.FormQueryResultManager;
import com.rentedex.ctp.form.modules.serialNumber.SerialNumberManager;
import com.rentedex.ctp.form.modules.trigger.FormTriggerManager;
import com.rentedex.ctp.form.po.FormPermissionConfig;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.login.online.OnlineManager;
import com.rentedex.ctp.portal.api.PortalApi;
import com.rentedex.ctp.privilege.manager.PrivilegeMenuManager;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.logging.Log;

/**
 * Holds collaborators that are injected through setters. The methods here build form data from
 * JSON, list a permission's editable fields, and check and register right ids.
 */
public class FormManager  {
    private static final Log LOGGER = CtpLogFactory.getLog(FormManager.class);
    private MainbodyManager ctpMainbodyManager;
    private FormCacheManager formCacheManager;

    private FormTableValueSignDAO formTableValueSignDAO;

    private FormDataDAO formDataDAO;

    private FormRelationManager formRelationManager;
    private FormTriggerManager formTriggerManager;
    private FormDataManager formDataManager;
    private FormBindDesignManager formBindDesignManager;
    private FormListManager formListManager;
    private LockManager lockManager;
    private OnlineManager onlineManager;
    private TemplateManager templateManager;
    private DeeDataManager deeDataManager;
    private FormResourceDAO formResourceDAO;
    private FormulaDAO formulaDAO;
    private FormulaConditionDAO formulaConditionDAO;
    private FormOwnerDAO formOwnerDAO;
    private FormRelationDAO relationDAO;
    private FormCustomFunctionDAO formCustomFunctionDAO;
    private SerialNumberManager serialNumberManager;
    private FormReportDesignManager formReportDesignManager;

    private FormCustomFunctionManager formCustomFunctionManager;
    private EnumBindManager enumBindManager;

    private FormQueryDesignManager formQueryDesignManager;
    private FormDefinitionDAO formDefinitionDAO;

    private FormAuthModuleDAO formAuthModuleDAO;

    private EnumManager enumManagerNew;
    private PrivilegeMenuManager privilegeMenuManager;
    private FormDesignManager formDesignManager;
    private FormQueryResultManager formQueryResultManager;

    private PortalApi portalApi;
    
    private BizDashboardManager bizDashboardManager;
    
    private FormPermissionConfigManager formPermissionConfigManager;

    private CAPFormManager capFormManager;

    /**
     * 根据json 串封装单据数据Bean
     */
    public FormDataMasterBean structureFormDataMasterBeanWithJson(Long formId, Long rightId, String dataJson, Map<String, Object> extMap) throws BusinessException{
        FormBean formBean = formCacheManager.getForm(formId);
        // Only the text "true", in any case, turns validation on. A missing key or any other value
        // leaves it off.
        boolean executeValidate = Boolean.parseBoolean(ParamUtil.getString(extMap, "executeValidate"));
        FormAuthViewBean formAuthViewBean = formBean.getAuthViewBeanById(rightId);

        // Expected shape: each key is a table name. The master table maps field display names to
        // values, and each sub table holds a list of such maps.
        Map<String, Object> dataMap = (Map<String, Object>) JSONUtil.parseJSONString(dataJson);
        FormTableBean masterTable = formBean.getMasterTableBean();
        Map<String, Object> masterData = (Map<String, Object>) dataMap.get(masterTable.getTableName());
        Map<String, Object> fieldMasterData = new HashMap<String, Object>(16);
        // With no master entry the map stays empty but is still validated, so any required master
        // field without a default fails.
        if (masterData != null) {
            convertDataByAuth(formBean, masterTable, formAuthViewBean, masterData, fieldMasterData);
        }
        if (executeValidate) {
            validateNotNullable(masterTable, formAuthViewBean, fieldMasterData);
        }

        // The master bean is built before the sub-table loop because each sub bean is created with
        // a reference to it.
        FormDataMasterBean formDataBean = new FormDataMasterBean(fieldMasterData, masterTable);
        List<FormTableBean> subTableList = formBean.getSubTableBean();
        List<Map<String, Object>> subTableData = null;
        List<FormDataSubBean> formDataSubBeanList = null;
        for (FormTableBean formTableBean : subTableList) {
            subTableData = (List<Map<String, Object>>) dataMap.get(formTableBean.getTableName());
            if (subTableData != null && subTableData.size() > 0) {
                formDataSubBeanList = new ArrayList<FormDataSubBean>();
                for (Map<String, Object> map : subTableData) {
                    Map<String, Object> resultMap = new HashMap<String, Object>(16);
                    convertDataByAuth(formBean, formTableBean, formAuthViewBean, map, resultMap);
                    if (executeValidate) {
                        validateNotNullable(formTableBean, formAuthViewBean, resultMap);
                    }
                    FormDataSubBean subBean = new FormDataSubBean(resultMap, formTableBean, formDataBean);
                    formDataSubBeanList.add(subBean);
                }
                if (Strings.isNotEmpty(formDataSubBeanList)){
                    formDataBean.setSubData(formTableBean.getTableName(),formDataSubBeanList);
                }
            } else if (executeValidate) {
                validateNotNullable(formTableBean, formAuthViewBean, new HashMap<String, Object>());
            }
        }
        // Defaults, then calculation, then state, then full validation. The final validate sees
        // the processed bean rather than the raw input.
        procDefaultValue(formDataBean, formAuthViewBean, false, false);
        calcAll(formBean, formDataBean, formAuthViewBean, false, false, false);
        formDataBean.setState(Enums.FormDataStateEnum.FLOW_UNOFFICIAL.getKey());
        if (executeValidate) {
            validate(formId, formDataBean);
        }
        return formDataBean;
    }

    /**
     * 根据权限筛选field
     */
    private void convertDataByAuth(FormBean formBean, FormTableBean formTableBean, FormAuthViewBean formAuthViewBean, Map<String, Object> sourceMap, Map<String, Object> resultMap) throws BusinessException{
        FormFieldBean formFieldBean = null;
        // Input keys are display names and output keys are field names. For example, {"Amount":
        // 5}, where the field displayed as "Amount" is named f1, becomes {"f1": 5}. Display names
        // the table does not know are dropped without error.
        for (Map.Entry<String, Object> entry : sourceMap.entrySet()) {
            String display = entry.getKey();
            formFieldBean = formTableBean.getFieldBeanByDisplay(display);
            if (formFieldBean == null) {
                continue;
            }
            FormAuthViewFieldBean authorizationField = formAuthViewBean.getFormAuthorizationField(formFieldBean.getName());
            // 跳过只读、流水号默认值、带条件以及手写签批的字段
            if (Enums.FieldAccessType.browse.getKey().equals(authorizationField.getAccess())
                    || authorizationField.isSerialNumberDefaultValue()
                    || Strings.isNotEmpty(formFieldBean.getFormConditionList())
                    || FormFieldComBean.FormFieldComEnum.HANDWRITE.getKey().equals(formFieldBean.getInputType())) {
                continue;
            }
            // The value is copied as sent, with no conversion at this point.
            resultMap.put(formFieldBean.getName(), entry.getValue());
        }
    }

    /**
     * 非空校验
     */
    private void validateNotNullable(FormTableBean formTableBean, FormAuthViewBean formAuthViewBean, Map<String, Object> dataMap) throws BusinessException{
        // Fields are checked in getFields order and the first failure throws, so one call reports
        // only one field. A field with a default value is exempt even when its input is blank. Any
        // value whose text is blank counts as empty.
        for (FormFieldBean formFieldBean : formTableBean.getFields()) {
            Object value = dataMap.get(formFieldBean.getName());
            FormAuthViewFieldBean authorizationField = formAuthViewBean.getFormAuthorizationField(formFieldBean.getName());
            if (authorizationField.isNotNullable() && authorizationField.getDefaultValue() == null && (value == null || Strings.isBlank(value.toString()))) {
                throw new BusinessException("【" + formFieldBean.getDisplay() + "】字段的值不能为空！");
            }
        }
    }



    /**
     * 获取控件编辑权限
     * @param formId 表单ID
     * @param permissionId 权限配置ID
     * @return
     */
    public List<FormAuthViewFieldBean> getEditFieldByFormAndPermission(Long formId,Long permissionId) {
        // A null form id yields null, not an empty list, so callers must check for null.
        if(formId == null) {
            LOGGER.info("获取可编辑控件失败，表单id不能为空");
            return null;
        }
        FormBean fb =  getForm(formId);
        
        // The config JSON maps a permission id, written as a string, to a dot-separated pair whose
        // second part is the operation id. For example, "11.22" selects operation 22.
        FormPermissionConfig formPermissionConfig = formPermissionConfigManager.getConfigByFormId(formId);
		Map<String, String> map = null;
		// With no config row or no config text the map is empty, and the method returns null.
		if(formPermissionConfig != null && formPermissionConfig.getConfig() != null){
			map = (Map<String, String>) JSONUtil.parseJSONString(formPermissionConfig.getConfig());
        }else{
        	map = new HashMap<String, String>();
        }
        String formPermissionConfigStr = map.get(String.valueOf(permissionId));
        
        if (Strings.isNotBlank(formPermissionConfigStr)) {
        	// The dot is escaped because split takes a regex. The value must contain a dot,
        	// otherwise index 1 does not exist.
        	String[] viewAndRight = formPermissionConfigStr.split("\\.");
             String operationId = viewAndRight[1];
             List<FormAuthViewFieldBean> formAuthViewFieldBeans = null;
            for (FormViewBean formViewBean : fb.getAllViewList()) { // 视图列表
                for (FormAuthViewBean formAuthViewBean : formViewBean.getAllOperations()) { // 权限列表

                    // Every view is scanned. If several operations match, the list from the last
                    // match is returned. If none match, null is returned.
                    if (formAuthViewBean.getId() == Long.parseLong(operationId)) {
                        formAuthViewFieldBeans = new ArrayList<FormAuthViewFieldBean>();
                        for (FormAuthViewFieldBean favfb : formAuthViewBean.getFormAuthorizationFieldList()) {
                            // Only access exactly equal to "edit" is kept. A matched operation
                            // with no editable field gives an empty list, which is distinct from
                            // the null returned when nothing matched.
                            if (favfb.getAccess().equals("edit")) {
                                formAuthViewFieldBeans.add(favfb);
                            }
                        }
                    }

                }
            }
            return formAuthViewFieldBeans;
        }
		return null;
    }

    /**
     * 公文使用此方法获取表单，获取表单的时候传递模板信息
     * @param ctpTemplate
     * @return
     */
    public FormBean getFormByFormCode4Govdoc(CtpTemplate ctpTemplate) throws BusinessException{
        return formCacheManager.getFormByTemplate4Govdoc(ctpTemplate);
    }



    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    public FormTableValueSignDAO getFormTableValueSignDAO() {
        return formTableValueSignDAO;
    }

    public void setFormTableValueSignDAO(FormTableValueSignDAO formTableValueSignDAO) {
        this.formTableValueSignDAO = formTableValueSignDAO;
    }

    public FormDataDAO getFormDataDAO() {
        return formDataDAO;
    }

    public void setFormDataDAO(FormDataDAO formDataDAO) {
        this.formDataDAO = formDataDAO;
    }

    public FormRelationManager getFormRelationManager() {
        return formRelationManager;
    }

    public void setFormRelationManager(FormRelationManager formRelationManager) {
        this.formRelationManager = formRelationManager;
    }

    public FormTriggerManager getFormTriggerManager() {
        return formTriggerManager;
    }

    public void setFormTriggerManager(FormTriggerManager formTriggerManager) {
        this.formTriggerManager = formTriggerManager;
    }

    public FormDataManager getFormDataManager() {
        return formDataManager;
    }

    public void setFormDataManager(FormDataManager formDataManager) {
        this.formDataManager = formDataManager;
    }

    public FormBindDesignManager getFormBindDesignManager() {
        return formBindDesignManager;
    }

    public void setFormBindDesignManager(
            FormBindDesignManager formBindDesignManager) {
        this.formBindDesignManager = formBindDesignManager;
    }

    public FormListManager getFormListManager() {
        return formListManager;
    }

    public void setFormListManager(FormListManager formListManager) {
        this.formListManager = formListManager;
    }

    public LockManager getLockManager() {
        return lockManager;
    }

    public void setLockManager(LockManager lockManager) {
        this.lockManager = lockManager;
    }

    public void setCtpMainbodyManager(MainbodyManager ctpMainbodyManager) {
        this.ctpMainbodyManager = ctpMainbodyManager;
    }

    /**
     * 校验表单权限ID是否合法
     */
    public void checkRightId(CtpContentAllBean contentAll) throws BusinessException {
        List<String> rightIdList = new ArrayList<String>();
        if(null != contentAll.getRightId()) {
            // With two or more underscore parts, only parts that split into exactly two dot pieces
            // contribute, and they contribute their second piece. For example, "1.2_3.4" yields 2
            // and 4, while "a_b" yields nothing.
            String[] rightIds = contentAll.getRightId().split("[_]");
            if(rightIds != null && rightIds.length > 1) {
                for(String rightId : rightIds) {
                    String[] rightIdArr = rightId.split("[.]");
                    if(rightIdArr!= null && rightIdArr.length == 2) {
                        rightIdList.add(rightIdArr[1]);
                    }
                }
            } else {
                // A single part is used whole, so it must be a plain number. A lone "1.2" reaches
                // Long.parseLong and throws NumberFormatException.
                if(www.rentedex.com.utils.StringUtil.isNotEmpty(contentAll.getRightId())) {
                    rightIdList.add(contentAll.getRightId());
                }
            }
            boolean checkRightId = false;
            // One rejected id fails the whole call. A non-numeric id throws NumberFormatException
            // instead of BusinessException. If no id was collected, the loop is skipped and the
            // check passes.
            for(String rightId : rightIdList) {
                if(!capFormManager.checkRightId(Long.parseLong(rightId))) {
                    checkRightId = true;
                    break;
                }
            }
            if(checkRightId) {
                throw new BusinessException("权限验证非法,禁止访问");
            } else {
                return;
            }
        } else {
            // A null right id is rejected before any parsing.
            throw new BusinessException("权限为空,禁止访问");
        }

    }

    /**
     * 添加权限id到session
     * @param authList
     * @param formBean
     */
    public void addRightIdTOSession(List<SimpleObjectBean> authList, FormBean formBean) {
        for(SimpleObjectBean auth : authList) {
            if(Strings.isBlank(auth.getValue())) {
                continue;
            }
            // Only entries named add, update, browse or delete are handled. Other names are
            // ignored.
            if(auth.getName().equals("add") || auth.getName().equals("update") || auth.getName().equals("browse")|| auth.getName().equals("delete")) {
                String[] authStrs = com.rentedex.cap4.form.util.FormUtil.paraseOperationIds(auth.getValue());
                for(String rightId : authStrs) {
                    if(Strings.isBlank(rightId)) {
                        continue;
                    }
                    // Each id must parse as a long. A failure stops the loop, and ids registered
                    // earlier stay registered.
                    Long tempRight = Long.parseLong(rightId);
                    capFormManager.addRightId(tempRight);
                    // An id that this form does not know is still registered but adds no sub
                    // rights. When the id is found, the keys of its getAuths() map are registered
                    // as well.
                    FormAuthViewBean authViewBean = formBean.getAuthViewBeanById(tempRight);
                    if(null != authViewBean) {
                        Set<Long> subRights = authViewBean.getAuths().keySet();
                        // An empty key set is skipped, so addRightId is never called with an empty
                        // array.
                        if(!subRights.isEmpty()) {
                            capFormManager.addRightId(subRights.toArray(new Long[subRights.size()]));
                        }
                    }
                }
            }
        }
    }

    public TemplateManager getTemplateManager() {
        return templateManager;
    }

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }


    public OnlineManager getOnlineManager() {
        return onlineManager;
    }


    public void setOnlineManager(OnlineManager onlineManager) {
        this.onlineManager = onlineManager;
    }
    public void setFormResourceDAO(FormResourceDAO formResourceDAO) {
        this.formResourceDAO = formResourceDAO;
    }

    public void setFormulaDAO(FormulaDAO formulaDAO) {
        this.formulaDAO = formulaDAO;
    }


    public void setFormulaConditionDAO(FormulaConditionDAO formulaConditionDAO){
        this.formulaConditionDAO = formulaConditionDAO;
    }


    public void setFormOwnerDAO(FormOwnerDAO formOwnerDAO) {
        this.formOwnerDAO = formOwnerDAO;
    }

    public void setFormCustomFunctionDAO(FormCustomFunctionDAO formCustomFunctionDAO){
        this.formCustomFunctionDAO = formCustomFunctionDAO;
    }

    public void setSerialNumberManager(SerialNumberManager serialNumberManager) {
        this.serialNumberManager = serialNumberManager;
    }

    public void setFormReportDesignManager(FormReportDesignManager formReportDesignManager){
        this.formReportDesignManager = formReportDesignManager;
    }

    public FormCustomFunctionManager getFormCustomFunctionManager() {
        return formCustomFunctionManager;
    }

    public void setFormCustomFunctionManager(FormCustomFunctionManager formCustomFunctionManager) {
        this.formCustomFunctionManager = formCustomFunctionManager;
    }

    public void setEnumBindManager(EnumBindManager enumBindManager){
        this.enumBindManager = enumBindManager;
    }

    public void setFormQueryDesignManager(FormQueryDesignManager formQueryDesignManager){
        this.formQueryDesignManager = formQueryDesignManager;
    }

    public void setFormDefinitionDAO(FormDefinitionDAO formDefinitionDAO){
        this.formDefinitionDAO = formDefinitionDAO;
    }

    public void setFormAuthModuleDAO(FormAuthModuleDAO formAuthModuleDAO){
        this.formAuthModuleDAO = formAuthModuleDAO;
    }

    public void setEnumManagerNew(EnumManager enumManagerNew){
        this.enumManagerNew = enumManagerNew;
    }

    public void setRelationDAO(FormRelationDAO relationDAO){
        this.relationDAO = relationDAO;
    }

    public void setPrivilegeMenuManager(PrivilegeMenuManager privilegeMenuManager){
        this.privilegeMenuManager = privilegeMenuManager;
    }

    public void setPortalApi(PortalApi portalApi) {
        this.portalApi = portalApi;
    }

    public void setFormDesignManager(FormDesignManager formDesignManager){
        this.formDesignManager = formDesignManager;
    }

    public void setDeeDataManager(DeeDataManager deeDataManager) {
        this.deeDataManager = deeDataManager;
    }

    public void setFormQueryResultManager(FormQueryResultManager formQueryResultManager){
        this.formQueryResultManager = formQueryResultManager;
    }

    public void setBizDashboardManager(BizDashboardManager bizDashboardManager){
    	this.bizDashboardManager = bizDashboardManager;
    }
    public void setFormPermissionConfigManager(FormPermissionConfigManager formPermissionConfigManager){
		this.formPermissionConfigManager = formPermissionConfigManager;
	}

    public CAPFormManager getCapFormManager() {
        return capFormManager;
    }

    public void setCapFormManager(CAPFormManager capFormManager) {
        this.capFormManager = capFormManager;
    }
}
