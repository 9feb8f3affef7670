package com.rentedex.ctp.form.service;

import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.constants.ApplicationSubCategoryEnum;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.content.mainbody.CtpContentAllBean;
import com.rentedex.ctp.common.content.mainbody.MainbodyManager;
import com.rentedex.ctp.common.content.mainbody.MainbodyService;
import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumBindManager;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.lock.manager.LockManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.permission.bo.Permission;
import com.rentedex.ctp.common.permission.manager.PermissionManager;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormAuthorizationTableBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormViewBean;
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
import com.rentedex.ctp.form.modules.serialNumber.SerialCalRecordManager;
import com.rentedex.ctp.form.modules.serialNumber.SerialNumberManager;
import com.rentedex.ctp.form.modules.trigger.FormTriggerManager;
import com.rentedex.ctp.form.po.FormPermissionConfig;
import com.rentedex.ctp.form.po.FormTableValueSign;
import com.rentedex.ctp.login.online.OnlineManager;
import com.rentedex.ctp.portal.api.PortalApi;
import com.rentedex.ctp.privilege.manager.PrivilegeMenuManager;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.json.JSONUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

public class FormManager {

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

    private AttachmentManager attachmentManager;

    private FormQueryResultManager formQueryResultManager;

    private PortalApi portalApi;

    private BizDashboardManager bizDashboardManager;
    //表单权限配置
    private FormPermissionConfigManager formPermissionConfigManager;

    private SerialCalRecordManager serialCalRecordManager;
    
    private CAPFormManager capFormManager;

    public SerialCalRecordManager getSerialCalRecordManager() {
        return serialCalRecordManager;
    }

    public void setSerialCalRecordManager(SerialCalRecordManager serialCalRecordManager) {
        this.serialCalRecordManager = serialCalRecordManager;
    }

    /**
     * This is the default logging flag passed when a caller does not choose one.
     */
    private static boolean isLog = true;

    public FormBean getEditingForm() {
        return this.getEditingForm(FormManager.isLog);
    }

    public void saveEditingForm(FormBean bean) {
        this.formDesignManager.saveEditingForm(bean);
    }

    public FormBean getEditingForm(boolean needLog) {
        return this.formDesignManager.getEditingForm(needLog);
    }

    public FormBean addEditForm(FormBean bean) throws CloneNotSupportedException {
        return this.formDesignManager.addEditForm(bean);
    }

    public void removeEditForm() {
        this.formDesignManager.removeEditForm(FormManager.isLog);
    }

    /**
     * 取公文表单分类：发文、收文、签报三个固定分类，加上本单位未删除的公文模板分类
     */
    public List<CtpTemplateCategory> getGovdocCategoryListByMyAccount() throws BusinessException {
        TemplateManager templateManager = (TemplateManager) AppContext.getBean("templateManager");
        List<ModuleType> categoryList = new ArrayList<ModuleType>();
        // The exchange type is included in the query, although no fixed category is added for it.
        categoryList.add(ModuleType.govdocExchange);
        categoryList.add(ModuleType.govdocRec);
        categoryList.add(ModuleType.govdocSend);
        categoryList.add(ModuleType.govdocSign);
        List<CtpTemplateCategory> returnTemplateCategorys = new ArrayList<CtpTemplateCategory>();

        // The three fixed categories come first in the list. For each one, id, type and sort share
        // the same number.
        CtpTemplateCategory category = new CtpTemplateCategory();
        category.setId(401L);
        category.setType(401);
        category.setName(ResourceUtil.getString("template.edocsend.label"));
        category.setSort(401);
        returnTemplateCategorys.add(category);

        category = new CtpTemplateCategory();
        category.setId(402L);
        category.setType(402);
        category.setName(ResourceUtil.getString("template.edocrec.label"));
        category.setSort(402);
        returnTemplateCategorys.add(category);

        category = new CtpTemplateCategory();
        category.setId(404L);
        category.setType(404);
        category.setName(ResourceUtil.getString("template.edocsign.label"));
        category.setSort(404);
        returnTemplateCategorys.add(category);

        List<CtpTemplateCategory> formTemplateCategorys = templateManager.getCategorys(
                AppContext.currentAccountId(), categoryList);
        for (CtpTemplateCategory cat : formTemplateCategorys) {
            // A null delete flag counts as not deleted.
            if (cat.isDelete() != null && cat.isDelete()) {
                continue;
            } else {
                returnTemplateCategorys.add(cat);
            }
        }
        return returnTemplateCategorys;
    }

    /**
     * 根据模板及模板TemplateId得到对应主表单ID
     */
    public Long getFormIdByTemplate4FlowFormNew(CtpTemplate template) throws BusinessException {
    	// This returns the template id of the first content of type 20, or 0 when the template has
    	// none.
    	ModuleType curType = ModuleType.getEnumByKey(template.getModuleType());
        List<CtpContentAll> list = MainbodyService.getInstance().getContentList(curType, template.getId());
        if (Strings.isNotEmpty(list)) {
            List<CtpContentAll> contentAlls = MainbodyService.getInstance().getContentList(curType, template.getId());
            for (CtpContentAll temp : contentAlls) {
                // 20：表单正文
                if (temp.getContentType().intValue() == 20) {
                    return temp.getContentTemplateId();
                }
            }
        }
        return 0L;
    }


    /**
     * 根据公文节点权限获取对应表单的操作。
     */
    public static String getGovdocFormViewRight(Map<String, Object> vomMap, CtpAffair affair) throws BusinessException {
        Long formAppid = (Long) vomMap.get("formAppid");
        Integer govdocType = (Integer) vomMap.get("govdocType");
        String rightId = "";
        FormPermissionConfigManager formPermissionConfigManager = (FormPermissionConfigManager) AppContext.getBean("formPermissionConfigManager");
        FormManager formManager = (FormManager) AppContext.getBean("formManager");
        FormPermissionConfig formPermissionConfig = formPermissionConfigManager.getConfigByFormId(formAppid);
        if (formPermissionConfig != null && Strings.isNotBlank(formPermissionConfig.getConfig())) {//表单权限配置，公文选择模板时需获取相应的表单主表权限
            Map<String, String> map = (Map<String, String>) JSONUtil.parseJSONString(formPermissionConfig.getConfig());
            String item = "";
            // If govdocType matches none of these four, item stays empty for the permission
            // lookup.
            if (govdocType.intValue() == ApplicationSubCategoryEnum.edoc_fawen.getKey()) {
                //发文
                item = EnumNameEnum.edoc_new_send_permission_policy.name();
            } else if (govdocType.intValue() == ApplicationSubCategoryEnum.edoc_shouwen.getKey()) {
                item = EnumNameEnum.edoc_new_rec_permission_policy.name();
            } else if (govdocType.intValue() == ApplicationSubCategoryEnum.edoc_jiaohuan.getKey()) {
                item = EnumNameEnum.edoc_new_change_permission_policy.name();
            } else if (govdocType.intValue() == ApplicationSubCategoryEnum.edoc_qianbao.getKey()) {
                item = EnumNameEnum.edoc_new_qianbao_permission_policy.name();
            }
            String temNodePolicy = affair.getNodePolicy();
            // A draft or sent affair with no node policy is looked up as "shenpi".
            if ((affair.getState().equals(StateEnum.col_waitSend.getKey()) || (affair.getState().equals(StateEnum.col_sent.getKey()))) && temNodePolicy == null) {
                temNodePolicy = "shenpi";
            }
            // The node policy "inform" is stored under the name "zhihui" in the permission lookup.
            if (temNodePolicy.equals("inform")) {
                temNodePolicy = "zhihui";
            }
            FormBean formBean = formManager.getForm(formAppid);
            Permission permission = null;
            if (formBean != null) {
                PermissionManager permissionManager = (PermissionManager) AppContext.getBean("permissionManager");
                permission = permissionManager.getPermission(item, temNodePolicy, Long.valueOf(formBean.getOwnerAccountId()));
            }
            if (permission != null) {
                // The saved config maps a flow permission id, as a string, to the right ids for
                // that node.
                rightId = map.get(permission.getFlowPermId().toString());
                if (Strings.isNotBlank(rightId) && rightId.indexOf(".isDefault") > -1) {
                    // split takes a regular expression, so the bar is escaped. An unescaped "|"
                    // would split between every character. The join separator stays literal.
                    String sp = "\\|";
                    String js = "|";
                    // If the value contains an underscore, the parts are treated as
                    // underscore-separated instead of bar-separated.
                    if (rightId.contains("_")) {
                        js = "_";
                        sp = "_";
                    }
                    String[] view = rightId.split(sp);
                    List<String> nodefaultview = new ArrayList<String>();
                    List<String> endview = new ArrayList<String>();
                    String defaultView = "";
                    for (String string : view) {
                        if (string.indexOf("isDefault") == -1) {
                            nodefaultview.add(string);
                        } else {
                            defaultView = string;
                        }
                    }
                    // The part marked isDefault is moved to the front and the marker is stripped.
                    // For example, "v1.a1|v2.a2.isDefault" becomes "v2.a2|v1.a1".
                    endview.add(defaultView);
                    if (nodefaultview.size() > 0) {
                        endview.addAll(nodefaultview);
                    }
                    Object[] endviewArray = endview.toArray();
                    rightId = StringUtils.join(endviewArray, js);//这样务必保证默认操作id在首位
                    rightId = rightId.replace(".isDefault", "");
                }
            }
        }
        // With no configured right, the first readonly operation is used, searching views in
        // order, and the result has the form "viewId.operationId". If the form is missing or has
        // no readonly operation, the result is just ".".
        if (rightId == null || rightId.isEmpty()) {//没有设置表单权限，送默认权限
            FormBean formBean = formManager.getForm(formAppid);
            String readOnlyRightId = "";
            String readOnlyViewId = "";
            if (formBean != null) {
                for (FormViewBean formViewBean : formBean.getAllViewList()) {
                    // This stops scanning further views once a readonly operation has been found
                    // in an earlier view.
                    if (readOnlyRightId != "") {
                        break;
                    }
                    for (FormAuthViewBean formAuthViewBean : formViewBean.getAllOperations()) {
                        if (formAuthViewBean.getType().equals("readonly")) {
                            readOnlyRightId = formAuthViewBean.getId().toString();
                            readOnlyViewId = formViewBean.getId().toString();
                            break;
                        }
                    }
                }
            }
            rightId = readOnlyViewId + "." + readOnlyRightId;
        }
        return rightId;
    }


    @AjaxAccess
    @Deprecated
    public FormBean getForm(Long formId) {
        FormBean bean = this.getEditingForm();
        // An id equal to the current user id, or equal to the form being edited, returns the
        // editing copy instead of the cached form. This lets unsaved design changes take
        // precedence over the cache.
        if (formId.equals(AppContext.currentUserId()) || (null != bean && formId.equals(bean.getId()))) {
            return bean;
        } else {
            bean = formCacheManager.getForm(formId);
            return bean;
        }
    }

    /**
     * 查询表单权限对象
     */
    @AjaxAccess
    public String getOperationById(String rightId) {
        String retVal = "";
        // A blank right id, or an id with no cached operation, yields an empty string rather than
        // JSON.
        if (StringUtil.checkNull(rightId)) {
            return retVal;
        }

        FormAuthViewBean authViewBean = formCacheManager.getAuth(Long.parseLong(rightId));
        if (authViewBean != null) {
            FormBean form = formCacheManager.getForm(formCacheManager.getView(authViewBean.getFormViewId()).getFormBeanId());

            DataContainer authViewDc = new DataContainer();
            authViewDc.add("id", authViewBean.getId().longValue());
            authViewDc.add("formViewId", authViewBean.getFormViewId());
            authViewDc.add("name", authViewBean.getName());
            authViewDc.add("fileName", authViewBean.getFileName());
            authViewDc.add("type", authViewBean.getType());
            authViewDc.add("event", authViewBean.getEvent());
            authViewDc.add("submitEvent", authViewBean.getSubmitEvent());
            // If the operation has no condition action, conditionId is sent as -1.
            authViewDc.add("conditionId", authViewBean.getFormConditionActionBean() == null ? -1L : authViewBean.getFormConditionActionBean().getConditionId().longValue());
            authViewDc.add("parentId", authViewBean.getParentId().longValue());

            Map<String, String> tableConditionAuths = new HashMap<String, String>();
            Map<String, List<FormAuthViewFieldBean>> fieldConditionAuths = authViewBean.getFieldConditionAuths();
            Iterator<String> iterator = fieldConditionAuths.keySet().iterator();
            while (iterator.hasNext()) {
                String fieldName = iterator.next();
                FormFieldBean fieldBean = form.getFieldBeanByName(fieldName);
                String tableName = fieldBean.getOwnerTableName();
                FormTableBean tableBean = form.getTableByTableName(tableName);

                // Each table that owns a field with a field-condition auth is recorded under "my:"
                // plus its display name.
                tableConditionAuths.put("my:" + tableBean.getDisplay(), tableName);
            }

            List<DataContainer> authTableList = new ArrayList<DataContainer>();
            for (FormAuthorizationTableBean authTableBean : authViewBean.getFormAuthorizationTableList()) {
                DataContainer authTableDc = new DataContainer();
                authTableDc.add("id", authTableBean.getId().longValue());
                authTableDc.add("tableName", authTableBean.getTableName());
                authTableDc.add("allowAdd", authTableBean.isAllowAdd());
                authTableDc.add("allowDelete", authTableBean.isAllowDelete());
                // Import is turned off only for a table whose name matches one of the keys
                // recorded above.
                authTableDc.add("allowImport", tableConditionAuths.get(authTableBean.getTableName()) == null);

                authTableList.add(authTableDc);
            }

            authViewDc.add("formAuthorizationTables", authTableList);
            retVal = authViewDc.getJson();
        }

        return retVal;
    }


    /**
     * 根据表单模板编码查询表单
     */
    public FormBean getFormByFormCode(String formCode) throws BusinessException {
        return formCacheManager.getFormByFormCode(formCode);
    }

    /**
     * 根据模板查询表单
     */
    public FormBean getFormByFormCode(CtpTemplate ctpTemplate) throws BusinessException {
        return formCacheManager.getFormByTemplate(ctpTemplate);
    }

    /**
     * 获取表间数据编号，数据关联或反写时需要
     * 返回指定数量递增数据
     */
    public long getFormTableNumber(int count) throws BusinessException {
        long result = 0L;
        // The lock makes the read, increment and write of the stored counter one step for callers
        // sharing this instance, so two callers never get overlapping blocks.
        synchronized (this) {
            FormTableValueSign formTableValueSign = formTableValueSignDAO.select();
            boolean isNew = false;
            // On the first call no row exists yet, so a row with id 0 and all counters at 0 is
            // created and the first block starts at 0.
            if (formTableValueSign == null) {
                isNew = true;
                formTableValueSign = new FormTableValueSign();
                formTableValueSign.setId(0L);
                formTableValueSign.setTableNumber(0L);
                formTableValueSign.setSequenceNum(0L);
                formTableValueSign.setSequenceNumValue(0L);
            }
            // The caller gets a block of count numbers that starts at the returned value. If the
            // stored value is 100 and count is 5, this returns 100, stores 105, and the caller
            // owns 100 to 104.
            result = formTableValueSign.getTableNumber();
            formTableValueSign.setTableNumber(result + count);
            // A new row must be inserted and an existing row updated. Both use the force-flush
            // variants, so the new value is written before the lock is released.
            if (isNew) {
                formTableValueSignDAO.saveAllForceFlush(formTableValueSign);
            } else {
                formTableValueSignDAO.updateAllForceFlush(formTableValueSign);
            }
        }
        return result;
    }


    public Map<String, Object> calcAll(FormBean form, FormDataMasterBean masterData, FormAuthViewBean auth, boolean needHtml, boolean needCalSN, boolean needDealSysRelation) throws BusinessException {
        return formDataManager.calcAll(form, masterData, auth, needHtml, needCalSN, needDealSysRelation);
    }

    public void mergeFormData(FormDataMasterBean masterData, FormDataMasterBean cacheData, FormBean formBean) {
        formDataManager.mergeFormData(masterData, cacheData, formBean);
    }



    public void dealSn(CtpContentAllBean contentAll, FormBean form, FormAuthViewBean auth, FormDataMasterBean cacheMasterData, boolean isBatchUp) throws BusinessException {
        FormTableBean masterTableBean = form.getMasterTableBean();
        boolean needFillBack = null != contentAll;
        DataContainer sn = null;
        if (needFillBack) {
            sn = new DataContainer();
        }

        List<FormAuthViewFieldBean> list = auth.getFormAuthorizationFieldList();
        for (FormAuthViewFieldBean fieldAuth : list) {
            //流水号字段，不是按钮值
            if (masterTableBean.getFieldBeanByName(fieldAuth.getFieldName()) != null && fieldAuth.isSerialNumberDefaultValue()) {
                String val = (String) cacheMasterData.getFieldValue(fieldAuth.getFieldName());
                // A value that is already filled in is kept, so a serial number is drawn only for
                // an empty or blank field.
                if (val == null || "".equals(val.trim())) {
                    FormFieldBean authSnField = form.getFieldBeanByName(fieldAuth.getFieldName());
                    String snmu = formDataManager.getSerialNumber(fieldAuth);
                    if (snmu != null) {
                        //非textarea字段且流水号长度大于表单域的长度时，按表单域的长度截取
                        if (!(FormFieldComBean.FormFieldComEnum.TEXTAREA == authSnField.getInputTypeEnum())) {
                            if (snmu.length() > authSnField.getMaxLength(false)) {
                                cacheMasterData.addFieldValue(fieldAuth.getFieldName(), snmu.substring(0, authSnField.getMaxLength(true)));
                            } else {
                                cacheMasterData.addFieldValue(fieldAuth.getFieldName(), snmu);
                            }
                        } else {
                            cacheMasterData.addFieldValue(fieldAuth.getFieldName(), snmu);
                        }

                        LOGGER.info("字段：" + authSnField.getDisplay() + "(" + authSnField.getName() + ")" + "通过权限:" + auth.getName() + "(" + auth.getId() + ")产生流水号 : " + cacheMasterData.getFieldValue(authSnField.getName()));
                    }
                    // This runs even when no number was produced, so fields that depend on this
                    // one are recalculated against the current value.
                    formDataManager.calcAllWithFieldIn(form, authSnField, cacheMasterData, 0L, null, auth, false, false);
                    // Generated numbers are collected by display name only when a content bean is
                    // present to receive them.
                    if (needFillBack) {
                        sn.put(authSnField.getDisplay(), cacheMasterData.getFieldValue(fieldAuth.getFieldName()));
                    }
                }
            }
        }
        //处理公式生产的流水号
    	try{
	        this.processSerial4Formula(cacheMasterData, form, auth, isBatchUp);
        } catch (BusinessException e) {
            throw e;
        } catch (Exception e) {
			LOGGER.error("批处理执行表单计算报错", e);
			throw new BusinessException(e, e.getMessage(), new Object[0]);
		} finally{
			// In batch mode the session copy of the master data is removed even when the formula
			// step fails.
			if(isBatchUp){
				this.removeSessionMasterDataBean(cacheMasterData.getId());
			}
		}
        
        
        // The "sn" entry is added to the content only when at least one number was generated.
        if (needFillBack && sn.size() > 0) {
            contentAll.putExtraMap("sn", sn);
        }

    }

}
