/*
 * Acts as the form engine's main facade: it reads forms and their rights, builds and checks form
 * data, keeps each user's in-progress form data in a cache, manages record locks, and saves
 * designed forms. Most calls are handed on to the data, cache, relation, trigger, design and list
 * managers injected through the setters. Shared state lives outside the object: cached data goes
 * into the thread context and, when asked, the HTTP session under a "userId_masterId" key, and
 * locks are held by the lock manager. Callers are expected to store data with
 * putSessioMasterDataBean before calling the methods that read it back (delAllRepeat,
 * clearAferDeleteAttachment, updateFieldValByName, showMore with viewState 1).
 * removeSessionMasterDataBean clears that cache and releases the caller's own lock.
 * saveOrUpdateFormBean writes the whole form definition and its tables, then reloads the cache and
 * fires the save events.
 */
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
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.po.FormRelationRecord;
import com.rentedex.ctp.form.po.FormSerialCalculateRecord;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;
import www.seeyon.com.utils.UUIDUtil;
import com.rentedex.apps.collaboration.enums.ColHandleType;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.content.comment.Comment;
import com.rentedex.ctp.common.lock.manager.LockState;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.common.template.manager.ComparatorTemplateBOPub;
import com.rentedex.ctp.common.template.vo.TemplateCategory;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.vo.FormTreeNode;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.OrgManager;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import javax.servlet.http.HttpSession;
import org.apache.commons.collections.MapUtils;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import com.rentedex.ctp.common.content.mainbody.MainbodyStatus;
import com.rentedex.ctp.common.content.mainbody.handler.MainbodyHandler;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.form.bean.FormConditionActionBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.modules.engin.formula.validate.FormulaValidate;
import com.rentedex.ctp.form.vo.FormCalcParamVO;
import com.rentedex.ctp.util.UniqueList;
import java.util.HashSet;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.form.bean.FormDataBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.biz.exception.BizException;
import com.rentedex.ctp.form.dao.GovdocFormDefaultDao;
import com.rentedex.ctp.form.modules.event.FlowFormSaveAllAfterEvent;
import com.rentedex.ctp.form.modules.event.FormUpdateEvent;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.po.CtpFormulaCondition;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.po.FormResource;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.UUIDLong;
import java.util.Random;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBind;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormTriggerConditionBean;
import com.rentedex.ctp.util.json.mapper.JSONMapper;
import com.rentedex.ctp.util.json.model.JSONValue;
import java.util.LinkedList;
import org.apache.commons.lang.math.NumberUtils;
import com.rentedex.apps.index.bo.AuthorizationInfo;
import com.rentedex.ctp.form.po.FormTriggerRecord;
import com.rentedex.ctp.rest.resources.vo.BusinessMenuVO;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Gets its collaborators through setters, but several methods, including the static
 * getGovdocFormViewRight, look beans up from AppContext by name instead.
 */
public class FormManager {

    private static final Log LOGGER = CtpLogFactory.getLog(FormManager.class);

    /**
     * Gives getPrintFormHTML the content handler that renders a form body.
     */
    private MainbodyManager ctpMainbodyManager;

    /**
     * Source of published form beans, rights (auths), views, tables, owners and check rules, keyed
     * by id.
     */
    private FormCacheManager formCacheManager;

    /**
     * Holds the single counter row that getFormTableNumber reads and advances.
     */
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

    /**
     * Enum definitions whose reference flags saveOrDeleteEnumRef sets and clears when a form
     * starts or stops using them.
     */
    private EnumManager enumManagerNew;

    private PrivilegeMenuManager privilegeMenuManager;

    private FormDesignManager formDesignManager;

    private AttachmentManager attachmentManager;

    private FormQueryResultManager formQueryResultManager;

    private PortalApi portalApi;

    private BizDashboardManager bizDashboardManager;
    //表单权限配置
    private FormPermissionConfigManager formPermissionConfigManager;

    /**
     * Supplies the stored serial-number calculation records that batch processing reloads in
     * processSerial4Formula.
     */
    private SerialCalRecordManager serialCalRecordManager;
    
    /**
     * Registry of permitted right ids: checkRightId reads it and addRightIdTOSession writes to it.
     */
    private CAPFormManager capFormManager;

    public SerialCalRecordManager getSerialCalRecordManager() {
        return serialCalRecordManager;
    }

    public void setSerialCalRecordManager(SerialCalRecordManager serialCalRecordManager) {
        this.serialCalRecordManager = serialCalRecordManager;
    }

    /**
     * Passed to the design manager as its logging flag and gates the info log in
     * putSessioMasterDataBean; no code in this class reassigns it after it is declared.
     */
    private static boolean isLog = true;

    public FormBean getEditingForm() {
        // Returns the form the current user is designing, as held by the design manager, with
        // logging following isLog.
        return this.getEditingForm(FormManager.isLog);
    }

    public void saveEditingForm(FormBean bean) {
        // Stores the bean as the current user's editing form in the design manager.
        this.formDesignManager.saveEditingForm(bean);
    }

    public FormBean getEditingForm(boolean needLog) {
        return this.formDesignManager.getEditingForm(needLog);
    }

    public FormBean addEditForm(FormBean bean) throws CloneNotSupportedException {
        // Hands the bean to the design manager as a new editing form; the declared
        // CloneNotSupportedException comes from that manager.
        return this.formDesignManager.addEditForm(bean);
    }

    public void removeEditForm() {
        // Drops the current user's editing form; saveOrUpdateFormBean calls this after a
        // successful save.
        this.formDesignManager.removeEditForm(FormManager.isLog);
    }

    /**
     * 取公文表单分类：发文、收文、签报三个固定分类，加上本单位未删除的公文模板分类
     */
    public List<CtpTemplateCategory> getGovdocCategoryListByMyAccount() throws BusinessException {
        // Takes the template manager from AppContext rather than from the injected field. The
        // module types queried include the exchange type, which has no fixed entry below.
        TemplateManager templateManager = (TemplateManager) AppContext.getBean("templateManager");
        List<ModuleType> categoryList = new ArrayList<ModuleType>();
        categoryList.add(ModuleType.govdocExchange);
        categoryList.add(ModuleType.govdocRec);
        categoryList.add(ModuleType.govdocSend);
        categoryList.add(ModuleType.govdocSign);
        List<CtpTemplateCategory> returnTemplateCategorys = new ArrayList<CtpTemplateCategory>();

        // The three fixed categories come first in the result, in the order send, receive, sign.
        // Each uses one number for id, type and sort, and its name comes from a resource key.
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
            // A null delete flag counts as not deleted, so only categories flagged true are left
            // out.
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
    	ModuleType curType = ModuleType.getEnumByKey(template.getModuleType());
        // Reads the template's content rows for its module type. Returns the content template id
        // of the first row whose type is 20, and 0 when there are no rows or none of them is of
        // that type.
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
        // Expects vomMap to hold a Long "formAppid" and an Integer "govdocType". The result is a
        // right string such as "viewId.rightId", or several of them joined by "|" or "_".
        Long formAppid = (Long) vomMap.get("formAppid");
        Integer govdocType = (Integer) vomMap.get("govdocType");
        String rightId = "";
        FormPermissionConfigManager formPermissionConfigManager = (FormPermissionConfigManager) AppContext.getBean("formPermissionConfigManager");
        FormManager formManager = (FormManager) AppContext.getBean("formManager");
        FormPermissionConfig formPermissionConfig = formPermissionConfigManager.getConfigByFormId(formAppid);
        // The config JSON maps a flow permission id, as a string, to the right string to use for
        // nodes with that permission.
        if (formPermissionConfig != null && Strings.isNotBlank(formPermissionConfig.getConfig())) {//表单权限配置，公文选择模板时需获取相应的表单主表权限
            Map<String, String> map = (Map<String, String>) JSONUtil.parseJSONString(formPermissionConfig.getConfig());
            String item = "";
            // The govdoc sub type picks which permission policy enum to search. A type outside
            // these four leaves the item name empty.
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
            // Affairs that are waiting to be sent or already sent and have no node policy are
            // treated as the "shenpi" policy. The "inform" policy is looked up under the name
            // "zhihui".
            if ((affair.getState().equals(StateEnum.col_waitSend.getKey()) || (affair.getState().equals(StateEnum.col_sent.getKey()))) && temNodePolicy == null) {
                temNodePolicy = "shenpi";
            }
            if (temNodePolicy.equals("inform")) {
                temNodePolicy = "zhihui";
            }
            FormBean formBean = formManager.getForm(formAppid);
            Permission permission = null;
            if (formBean != null) {
                PermissionManager permissionManager = (PermissionManager) AppContext.getBean("permissionManager");
                // The permission is looked up in the form owner's account, so the same policy name
                // can resolve to a different permission in another account.
                permission = permissionManager.getPermission(item, temNodePolicy, Long.valueOf(formBean.getOwnerAccountId()));
            }
            if (permission != null) {
                rightId = map.get(permission.getFlowPermId().toString());
                // Moves the default right to the front. Example: "11.22|33.44.isDefault" splits on
                // "|" into "11.22" and "33.44.isDefault", is rejoined as "33.44.isDefault|11.22",
                // and the marker is then stripped to give "33.44|11.22". If the value contains
                // "_", it is split and joined on "_" instead.
                if (Strings.isNotBlank(rightId) && rightId.indexOf(".isDefault") > -1) {
                    String sp = "\\|";
                    String js = "|";
                    if (rightId.contains("_")) {
                        js = "_";
                        sp = "_";
                    }
                    String[] view = rightId.split(sp);
                    List<String> nodefaultview = new ArrayList<String>();
                    List<String> endview = new ArrayList<String>();
                    String defaultView = "";
                    // Only the last element that carries the marker becomes the default. Any
                    // earlier marked element is dropped from the result.
                    for (String string : view) {
                        if (string.indexOf("isDefault") == -1) {
                            nodefaultview.add(string);
                        } else {
                            defaultView = string;
                        }
                    }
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
        if (rightId == null || rightId.isEmpty()) {//没有设置表单权限，送默认权限
            // Fallback when no configured right was found: the first "readonly" operation, in
            // view-list order, is returned as "viewId.rightId". If the form is unknown or has no
            // such operation, both parts are empty and the result is ".".
            FormBean formBean = formManager.getForm(formAppid);
            String readOnlyRightId = "";
            String readOnlyViewId = "";
            if (formBean != null) {
                for (FormViewBean formViewBean : formBean.getAllViewList()) {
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
        // The user's editing form is returned when formId equals the current user id or the
        // editing form's own id. Any other id is read from the form cache.
        FormBean bean = this.getEditingForm();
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
        // Returns "" for a blank id or an unknown right. Otherwise returns the right's JSON, with
        // its table rules under "formAuthorizationTables".
        String retVal = "";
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
            // A right with no condition action reports conditionId -1.
            authViewDc.add("conditionId", authViewBean.getFormConditionActionBean() == null ? -1L : authViewBean.getFormConditionActionBean().getConditionId().longValue());
            authViewDc.add("parentId", authViewBean.getParentId().longValue());

            // Collects tables that have condition-controlled fields, keyed by "my:" plus the
            // table's display name, with the table name as the value.
            Map<String, String> tableConditionAuths = new HashMap<String, String>();
            Map<String, List<FormAuthViewFieldBean>> fieldConditionAuths = authViewBean.getFieldConditionAuths();
            Iterator<String> iterator = fieldConditionAuths.keySet().iterator();
            while (iterator.hasNext()) {
                String fieldName = iterator.next();
                FormFieldBean fieldBean = form.getFieldBeanByName(fieldName);
                String tableName = fieldBean.getOwnerTableName();
                FormTableBean tableBean = form.getTableByTableName(tableName);

                tableConditionAuths.put("my:" + tableBean.getDisplay(), tableName);
            }

            List<DataContainer> authTableList = new ArrayList<DataContainer>();
            for (FormAuthorizationTableBean authTableBean : authViewBean.getFormAuthorizationTableList()) {
                DataContainer authTableDc = new DataContainer();
                authTableDc.add("id", authTableBean.getId().longValue());
                authTableDc.add("tableName", authTableBean.getTableName());
                authTableDc.add("allowAdd", authTableBean.isAllowAdd());
                authTableDc.add("allowDelete", authTableBean.isAllowDelete());
                // allowImport is true only when tableConditionAuths has no entry under this
                // table's name.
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
        // Hands out a block of count consecutive numbers. Example: a stored value of 100 with
        // count 5 returns 100 and stores 105, so the caller owns 100 to 104.
        long result = 0L;
        // Synchronized on this manager, so concurrent callers in this JVM cannot read the same
        // stored value before it is advanced.
        synchronized (this) {
            FormTableValueSign formTableValueSign = formTableValueSignDAO.select();
            boolean isNew = false;
            // The first call finds no row and creates one with id 0 and all counters at 0. It is
            // then inserted rather than updated.
            if (formTableValueSign == null) {
                isNew = true;
                formTableValueSign = new FormTableValueSign();
                formTableValueSign.setId(0L);
                formTableValueSign.setTableNumber(0L);
                formTableValueSign.setSequenceNum(0L);
                formTableValueSign.setSequenceNumValue(0L);
            }
            result = formTableValueSign.getTableNumber();
            formTableValueSign.setTableNumber(result + count);
            if (isNew) {
                formTableValueSignDAO.saveAllForceFlush(formTableValueSign);
            } else {
                formTableValueSignDAO.updateAllForceFlush(formTableValueSign);
            }
        }
        return result;
    }


    public Map<String, Object> calcAll(FormBean form, FormDataMasterBean masterData, FormAuthViewBean auth, boolean needHtml, boolean needCalSN, boolean needDealSysRelation) throws BusinessException {
        // Delegates the full formula, serial-number and relation calculation of one data record to
        // the data manager.
        return formDataManager.calcAll(form, masterData, auth, needHtml, needCalSN, needDealSysRelation);
    }

    public void mergeFormData(FormDataMasterBean masterData, FormDataMasterBean cacheData, FormBean formBean) {
        // Delegates merging the cached copy into the submitted data to the data manager.
        formDataManager.mergeFormData(masterData, cacheData, formBean);
    }



    public void dealSn(CtpContentAllBean contentAll, FormBean form, FormAuthViewBean auth, FormDataMasterBean cacheMasterData, boolean isBatchUp) throws BusinessException {
        // Fills serial numbers into master-table fields whose right marks them as serial defaults
        // and whose value is still empty. It then runs the formula-driven serials. When contentAll
        // is given, the generated values are also returned on it.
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
                    // Recalculates the formulas that depend on this field, so values derived from
                    // the new serial agree with it. This runs even when no serial was produced.
                    formDataManager.calcAllWithFieldIn(form, authSnField, cacheMasterData, 0L, null, auth, false, false);
                    if (needFillBack) {
                        // The fill-back map is keyed by the field's display name, not its column
                        // name.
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
			// In batch mode the cached copy of this record is always removed afterwards, whether
			// or not the calculation succeeded, which also drops the DEE cache and may release the
			// user's lock.
			if(isBatchUp){
				this.removeSessionMasterDataBean(cacheMasterData.getId());
			}
		}
        
        
        // Nothing is attached to the content when no serial was produced.
        if (needFillBack && sn.size() > 0) {
            contentAll.putExtraMap("sn", sn);
        }

    }

	private void processSerial4Formula(FormDataMasterBean cacheMasterData,FormBean form,FormAuthViewBean auth,boolean isBatchUp) throws BusinessException{
		// Read before the batch branch below replaces the attribute, so the loops further down
		// iterate the record list that was on the bean on entry.
		List<FormSerialCalculateRecord> serialRecordList = (List<FormSerialCalculateRecord>)cacheMasterData.getExtraAttr("serialCalRecords");
		Map<String,String> needGeneratSerialCache = new HashMap<String,String>();
		// Marks the bean with needProduceValue=true before any calculation in this method runs.
		cacheMasterData.putExtraAttr("needProduceValue", "true");
		if(isBatchUp){//批量上传
			// In batch mode the stored serial records for this record are reloaded. The bean is
			// placed in the thread cache (and session) without cloning, then fully recalculated
			// with no right applied.
			List<FormSerialCalculateRecord> recordList = serialCalRecordManager.selectAllByFormData(form.getId(), cacheMasterData.getId());
			cacheMasterData.putExtraAttr("serialCalRecords", recordList);
			this.putSessioMasterDataBean(form, cacheMasterData,true,false);
			formDataManager.calcAll(form, cacheMasterData, null, false, false,false);
		}
		if(serialRecordList != null){
			Map<Long,String> subDataIdMap = new HashMap<Long,String>();
			List<FormSerialCalculateRecord> subMap = new ArrayList<FormSerialCalculateRecord>();
			// Master-table serial fields are calculated first with sub id 0. Fields that no longer
			// exist on the form are skipped.
			for(FormSerialCalculateRecord fscr : serialRecordList){
				FormFieldBean ffb = form.getFieldBeanByName(fscr.getFieldName());

				if(ffb == null){continue;}
				if(ffb.isSubField()){
					subMap.add(fscr);
				}else{
					formDataManager.calc(form,ffb,cacheMasterData, 0L, null , auth,false, false);
				}
			}
			// Sub-table serial fields are calculated afterwards, each for the sub row named in its
			// record.
			for (FormSerialCalculateRecord record :subMap) {
				if(record != null){
					FormFieldBean ffb = form.getFieldBeanByName(record.getFieldName());
					formDataManager.calc(form,ffb,cacheMasterData, record.getFormSubId(), null , auth,false, false);
				}
			}
		}
	}
	/**
	 * 默认值处理
	 * @param formId 表单ID
	 * @param dataId 数据id
	 * @param authId 权限id
	 * @throws BusinessException
	 * @throws SQLException
	 */
	public void procDefaultValue(Long formId,Long dataId,Long authId,Long moduleId,Object formData) throws SQLException,BusinessException {
		// Does nothing when the form is disabled, no data can be found, or the right is not on the
		// form.
		FormBean currentForm = formCacheManager.getForm(formId);
		if(!formCacheManager.isEnabled(currentForm)){
			return;
		}
		// The data source is chosen in order: the current user's cached copy, then the formData
		// argument, then a database read.
		FormDataMasterBean masterBean = this.getSessioMasterDataBean(dataId);
		if(null==masterBean){
			if(null!=formData){
				masterBean =(FormDataMasterBean)formData;
			}else{
				masterBean = this.getDataMasterBeanById(dataId, currentForm, null);
			}
		}
		FormAuthViewBean auth = currentForm.getAuthViewBeanById(authId);
		if(masterBean == null || auth==null)return;
		// moduleId must not be null, because it is unboxed here.
		masterBean.putExtraAttr("moduleId", moduleId.longValue());

		masterBean.initData(auth);

		// Runs in batch mode, so the cached copy of this record is removed once serials are
		// produced, before the data is saved.
		this.dealSn(null, currentForm, auth, masterBean,true);

		FormService.saveOrUpdateFormData(masterBean, formId);
		LOGGER.info("procDefaultValue更新表单数据："+dataId);
	}
	/**
	 * 默认值处理
	 * @throws BusinessException
	 */
	public FormDataMasterBean procDefaultValueAsValidate(FormBean bean,FormDataMasterBean masterBean,FormAuthViewBean auth,Long moduleId) throws BusinessException {

		// Works on the bean it is given and returns that same instance; no copy is made.
		FormDataMasterBean formMasterData =  masterBean;

		formMasterData.putExtraAttr("moduleId", moduleId.longValue());

		formMasterData.initData(auth);
		return formMasterData;
	}

	/**
	 * Produces serial defaults for empty master-table fields, like dealSn but with no length cut
	 * and no fill-back.
	 */
	private void procDefaultSN(FormBean formBean,FormDataMasterBean masterData,FormAuthViewBean auth,boolean needSysRelation) throws BusinessException{

		FormFieldBean snField = null;
		List<FormAuthViewFieldBean> list = auth.getFormAuthorizationFieldList();
		FormTableBean masterTableBean = formBean.getMasterTableBean();
		for(FormAuthViewFieldBean fieldAuth : list){
			if(masterTableBean.getFieldBeanByName(fieldAuth.getFieldName()) != null){
				if(fieldAuth.isSerialNumberDefaultValue()){//如果配置了流水号默认值
					snField = formBean.getFieldBeanByName(fieldAuth.getFieldName());
					String val = (String)masterData.getFieldValue(fieldAuth.getFieldName());
					if(val == null || "".equals(val.trim())){//没有重新赋过值
						String  snmu = formDataManager.getSerialNumber(fieldAuth);
						if(snmu != null){
							masterData.addFieldValue(fieldAuth.getFieldName(), snmu);
							LOGGER.info("字段："+snField.getDisplay()
									+"("+snField.getName()+")"
									+"通过权限:"+auth.getName()
									+"("+auth.getId()+")"
									+"产生流水号 : "+masterData.getFieldValue(snField.getName()));
						}
						formDataManager.calcAllWithFieldIn(formBean, snField, masterData, 0L, null , auth,false, false);
					}
				}
			}
		}
	}

	/**
	 * 设置字段默认值
	 * @param masterData
	 * @param auth
	 */
	public void procDefaultValue(FormDataMasterBean masterData,FormAuthViewBean auth,boolean needSN,boolean needSysRelation){
		// Applies a right's default values to a record's master and sub rows. Member and
		// department defaults also trigger their relation handling, and on the master table serial
		// defaults can be produced.
		FormBean currentForm = formCacheManager.getForm(masterData.getFormTable().getFormId());
		FormTableBean masterTableBean = masterData.getFormTable();
		List<FormFieldBean> masterFields = masterTableBean.getFields();
		FormAuthViewFieldBean fieldAuth  = null;
		for (FormFieldBean field : masterFields) {
			Object value = masterData.getFieldValue(field.getName());
			fieldAuth = auth.getFormAuthorizationField(field.getName());
			try{
				if(fieldAuth !=null ){
					// An IsInitNull value of 1 forces the default even when the field already has
					// a value.
					boolean forceDefault = fieldAuth.getIsInitNull() == 1;
					// Otherwise a default applies when a serial is wanted for a serial field, or
					// when the field has a default, is still null, and its access is set and is
					// not "design" (serial fields excepted).
					if(forceDefault || ((needSN && fieldAuth.isSerialNumberDefaultValue()) || (fieldAuth.getDefaultValue() != null  &&  (value == null) && Strings.isNotBlank(fieldAuth.getAccess()) && !fieldAuth.getAccess().equals(Enums.FieldAccessType.design.getKey()) && !fieldAuth.isSerialNumberDefaultValue()))){
						String[] defaultValue = fieldAuth.getValue();
						// Only the first element of the configured value is used. An empty default
						// is written only when it is forced.
						if(forceDefault || !StringUtil.checkNull(String.valueOf(defaultValue[0]))){
							value = defaultValue[0];
							masterData.addFieldValue(field.getName(), value);
							// Member and department defaults run their data relation at once, so
							// fields filled from the chosen person or department are updated too.
							if(field.getInputType().equalsIgnoreCase(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey())){
								formRelationManager.dealRelationByType(field, currentForm, auth, masterData, null, null,FormRelationEnums.ToRelationAttrType.data_relation_member,true,needSysRelation);
							}else if(field.getInputType().equalsIgnoreCase(FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey())){
								formRelationManager.dealRelationByType(field, currentForm, auth, masterData, null, null,FormRelationEnums.ToRelationAttrType.data_relation_department,true,needSysRelation);
							}
						}

						//流水号默认值
						if(needSN && fieldAuth.isSerialNumberDefaultValue() && StringUtil.checkNull(String.valueOf(value))){
							String serialValue = formDataManager.getSerialNumber(fieldAuth);
							if(FormFieldComBean.FormFieldComEnum.TEXTAREA != field.getInputTypeEnum() && serialValue.length() > field.getMaxLength(false)){
								masterData.addFieldValue(fieldAuth.getFieldName(),serialValue.substring(0, field.getMaxLength(true)));
							}else{
								masterData.addFieldValue(fieldAuth.getFieldName(), serialValue);
							}
							LOGGER.info("字段："+field.getDisplay()+"("+field.getName()+")"+"通过权限:"+auth.getName()+"("+auth.getId()+")"+"产生流水号 : "+masterData.getFieldValue(field.getName()));
						}
					}
				}
			}catch(BusinessException e){
				LOGGER.error(e.getMessage(),e);
			}
		}

		// Sub rows get the same default rules, but no serials are produced for them. Relation
		// calls pass the row id so only that row is updated.
		Map<String,List<FormDataSubBean>> subDataBeans = masterData.getSubTables();
		Iterator<String> it = subDataBeans.keySet().iterator();
		while(it.hasNext()){

			List<FormDataSubBean> subRows = subDataBeans.get(it.next());
			for(FormDataSubBean subRow: subRows){
				FormTableBean subTableBean = subRow.getFormTable();
				List<FormFieldBean> subFields = subTableBean.getFields();
				for (FormFieldBean subField : subFields) {
					Object value = subRow.getFieldValue(subField.getName());
					fieldAuth = auth.getFormAuthorizationField(subField.getName());
					if(fieldAuth !=null ){
						boolean forceDefault = fieldAuth.getIsInitNull() == 1;
						if(forceDefault || (needSN && fieldAuth.isSerialNumberDefaultValue()) || (fieldAuth.getDefaultValue() != null  &&  (value == null ) && Strings.isNotBlank(fieldAuth.getAccess()) && !fieldAuth.getAccess().equals(Enums.FieldAccessType.design.getKey()) && !fieldAuth.isSerialNumberDefaultValue())){
							String[] defaultValue = fieldAuth.getValue();
							if(forceDefault || !StringUtil.checkNull(String.valueOf(defaultValue[0]))){
								subRow.addFieldValue(subField.getName(), defaultValue[0]);
								try {
									if(subField.getInputType().equalsIgnoreCase(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey())){
										formRelationManager.dealRelationByType(subField, currentForm, auth, masterData, null, subRow.getId(),FormRelationEnums.ToRelationAttrType.data_relation_member,true,needSysRelation);
									}else if(subField.getInputType().equalsIgnoreCase(FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey())){
										formRelationManager.dealRelationByType(subField, currentForm, auth, masterData, null, subRow.getId(),FormRelationEnums.ToRelationAttrType.data_relation_department,true,needSysRelation);
									}
								} catch (BusinessException e) {
									LOGGER.error(e.getMessage(), e);
								}
							}
						}
					}
				}
			}
		}
	}

	public void procDefaultValue(FormDataMasterBean masterData,FormAuthViewBean auth,boolean needSN){
		// Same as the four-argument form with system relations handled.
		this.procDefaultValue(masterData, auth, needSN,true);
	}

	/**
	 * 处理所有表单的参数
	 * @param formMasterId
	 * @throws BusinessException
	 */
	public FormDataMasterBean procFormParam(FormBean form,Long formMasterId,Long rightId) throws BusinessException{
		// Delegates to the data manager, which prepares the record for the given right.
		return formDataManager.procFormParam(form, formMasterId, rightId);
	}

	public StringBuilder addOrDelDataSubBean(Long formMasterId,Long formId,Long rightId,String tableName,String type,Long recordId,Map<String,Object> data){
		// Wraps the data manager's result for adding or removing a sub-table row.
		return new StringBuilder(formDataManager.addOrDelDataSubBean(formMasterId, formId, rightId, tableName, type, recordId, data));
	}

	@AjaxAccess
	public void clearAferDeleteAttachment(Map<String, Object> params){
		// Both ids come from the request map. The record must already be in the current user's
		// cache.
		Long formDataId = ParamUtil.getLong(params, "formDataId");
		Long fileUrl = ParamUtil.getLong(params, "fileUrl");
		FormDataMasterBean masterData = this.getSessioMasterDataBean(formDataId);
		List<Attachment> attachments =(List<Attachment>)masterData.getExtraAttr("attachments");
		if(attachments == null||attachments.size()==0){
			return;
		}
		// Only the first attachment with a matching URL is removed. The loop stops right after
		// removing it, so the list is not iterated again after the change.
		for(Attachment attachment : attachments){
			if(attachment.getFileUrl().equals(fileUrl)){
				attachments.remove(attachment);
				break;
			}
		}
		masterData.putExtraAttr("attachments", attachments);
	}

	@AjaxAccess
	public String delAllRepeat(Map<String, Object> params){
		// Replaces every row of one sub table with a single new empty row that keeps the first old
		// row's id and main id, then recalculates and returns the table as JSON. The record must
		// be in the current user's cache, and the table must have at least one row.
		String success = "success";
		Long formId = ParamUtil.getLong(params, "formId");
		String tableName = ParamUtil.getString(params, "tableName");
		Long formMasterId = ParamUtil.getLong(params, "formMasterId");
		Long remainId = ParamUtil.getLong(params, "remainId");
		Long rightId = ParamUtil.getLong(params, "rightId");
		FormBean formBean = formCacheManager.getForm(formId);
		FormTableBean table = formBean.getTableByTableName(tableName);
		FormDataMasterBean masterData = this.getSessioMasterDataBean(formMasterId);

		FormDataSubBean subValue = null;
		DataContainer dc = new DataContainer();
		DataContainer d = null;
		if(masterData != null){
			List<FormDataSubBean> subDatas = masterData.getSubData(tableName);
			subValue = subDatas.get(0);

			//需要把这些记录集重的关联记录删除
			Map<String,FormRelationRecord> relationRecordMap = masterData.getFormRelationRecordMap();
			if(relationRecordMap != null){
				for(FormDataSubBean subBean : subDatas){
					for(Map.Entry<String, Object> entry : subBean.getRowData().entrySet()){
						String recordKey = masterData.getId()+"_"+entry.getKey()+"_"+subBean.getId();
						relationRecordMap.remove(recordKey);
					}
				}
			}

			FormAuthViewBean auth = null;
			// The right stored on the cached data ("viewRight") wins over the rightId argument.
			if(masterData.getExtraMap().containsKey("viewRight")){
				auth = (FormAuthViewBean)masterData.getExtraAttr("viewRight");
			}

			if(auth == null){
				auth = formBean.getAuthViewBeanById(rightId);
			}
			subDatas.clear();
			// Marks the old first row so its attachments are not filled back.
			subValue.putExtraAttr("notFillBackAtt",true);
			FormDataSubBean newSubBean = new FormDataSubBean(auth,table,masterData);
			newSubBean.setId(subValue.getId());
			newSubBean.setFormmainId(subValue.getFormmainId());
			subDatas.add(newSubBean);
			try{
				masterData.refreshSort(subDatas);
				// Clears the list of hidden row ids for this table, since the old rows are gone.
				List<Long> l = masterData.getNotShowSubDataIds(tableName);
				if(l!= null){
					l.clear();
				}

				d = new DataContainer();
				Map<String, Object> resultMap = new HashMap<String, Object>();
				List<FormFieldBean> tableFields = table.getFields();
				Long subDataId = subValue !=null?subValue.getId():0L;
				for(FormFieldBean subField : tableFields){
					// Only fields used in formulas or conditions are recalculated, each with the
					// kept row's id.
					if(subField.isInCalculate()  || subField.isInCondition()){
						formDataManager.calcAllWithFieldIn(formBean, subField, masterData, subDataId, resultMap , formBean.getAuthViewBeanById(rightId),true, true);
					}
				}
				// Removed so that putAll below cannot overwrite the row data put under "datas".
				resultMap.remove("datas");
				List<FormDataSubBean> tempSubDatas = masterData.getSubData(tableName);
				// If the recalculation left more than one row in the table, only the first is
				// kept.
				if(tempSubDatas != null && tempSubDatas.size() > 1){
					subValue = tempSubDatas.get(0);
					subValue.putExtraAttr("notFillBackAtt",true);
					subDatas.clear();
					subDatas.add(subValue);
				}
				Set<DataContainer> data = formDataManager.getSubDataLineContainer(formBean, auth, masterData, new LinkedHashSet<FormDataSubBean>(subDatas),null);

				d.put("datas",new ArrayList<DataContainer>(data));
				d.putAll(resultMap);
				dc.put("results", d);
				if(null != masterData.getExtraAttr("viewRight")){
					FormAuthViewBean currentAuth = (FormAuthViewBean)masterData.getExtraAttr("viewRight");
					dc.add("viewRight", String.valueOf(currentAuth.getId()));
					if(FormUtil.isH5()){
						auth = currentAuth;
					}
				}
				// H5 clients read the form and right from the thread context after this call, so
				// both are stored there.
				if(FormUtil.isH5()){
					AppContext.putThreadContext("REST_FORM_BEAN_INFO", formBean);
					AppContext.putThreadContext("REST_FORM_RIGHT_INFO", auth);
				}
				dc.put(success, "true");
			}catch(BusinessException e){
				LOGGER.error(e.getMessage(),e);
				// On a calculation failure "results" is "false" and "success" is never set. A
				// missing cache gives "success" false with a message instead.
				dc.add("results", "false");
				dc.add("errorMsg", e.getMessage());
			}
		}else{
			dc.put(success, "false");
			dc.put("msg", ResourceUtil.getString("form.exception.datanotexit"));
		}
		return dc.getJson();
	}

	public FlipInfo getFormMasterDataListByFormId(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException, SQLException {
		// Any failure is logged and swallowed, and the flipInfo passed in is returned without new
		// data.
		try{
			flipInfo = this.getFormMasterDataListByFormId(flipInfo, params,false);
		}catch(Exception e){
			LOGGER.error("无流程数据查询报错："+e.getMessage(),e);
		}
		return flipInfo;
	}
	public FlipInfo getFormMasterDataListByFormId(FlipInfo flipInfo, Map<String, Object> params,boolean isExport) throws BusinessException, SQLException {
		// Delegates the paged master-data query; isExport is passed through to the data manager.
		return formDataManager.getFormMasterDataListByFormId(flipInfo, params, isExport);
	}

	public String dealFormRelation(Map<String,Object> params){
		// Sets "needHtml" to "true" in the caller's own map before delegating.
		params.put("needHtml", "true");
		return formRelationManager.transFormRelation(params);
	}

	public String showFormRelationRecord(Map<String,Object> params) throws BusinessException{
		return formRelationManager.transFormRelationRecord(params);
	}

	public String dealMultiEnumRelation(Map<String,Object> params){
		return formRelationManager.dealMultiEnumRelation(params);
	}

	public String dealOrgFieldRelation(Map<String,Object> params)throws Exception{
		return formRelationManager.dealOrgFieldRelation(params);
	}
    public String dealLbsFieldRelation(Map<String,Object> params)throws Exception{
        return formRelationManager.dealLbsFieldRelation(params);
    }
    public String dealProjectFieldRelation(Map<String,Object> params)throws Exception{
        return formRelationManager.dealProjectFieldRelation(params);
    }

	public String getFormatDateValStr(Map<String,Object> params) throws Exception{
		// Returns JSON {"result": display value} for a field value. An empty value gives "".
		// formId 0 is read through getForm.
		DataContainer dc = new DataContainer();
		Long formId = ParamUtil.getLong(params, "formId",0L);
		String fieldName = ParamUtil.getString(params, "fieldName");
		String value = ParamUtil.getString(params, "value");
		if(!StringUtil.checkNull(value)){
			FormBean formBean =this.getForm(formId);
			FormFieldBean field = formBean.getFieldBeanByName(fieldName);
			// getDisplayValue returns an array whose element 1 is the text shown to users.
			Object[] objs = field.findRealFieldBean().getDisplayValue(value);
			dc.put("result", String.valueOf(objs[1]));
		}else{
			dc.put("result", "");
		}
		return dc.getJson();
	}

	public List<CtpContentAll> getViewList(ModuleType moduleType, Long formId) throws BusinessException {
	    // Builds one content entry per form view, not saved anywhere. Each entry has the view id
	    // as module id and "-1" as content.
	    List<CtpContentAll> contentList = new ArrayList<CtpContentAll>();
	    List<FormViewBean> formViewList = this.getForm(formId).getFormViewList();
	    for (FormViewBean formViewBean : formViewList) {
	        CtpContentAll contentAll = new CtpContentAll();
	        contentAll.setTitle(formViewBean.getFormViewName());
	        contentAll.setContentTemplateId(formId);
	        contentAll.setModuleId(formViewBean.getId());
	        contentAll.setModuleType(ModuleType.formView.getKey());
	        contentAll.setContent("-1");
	        contentAll.setContentType(MainbodyType.FORM.getKey());
	        contentList.add(contentAll);
	    }
	    return contentList;
	}
	
	 public List<CtpContentAll> getContentList(int moduleType, Long moduleId) throws BusinessException {
	    // Delegates to the main body service; moduleId must not be null.
	    List<CtpContentAll> contentList = MainbodyService.getInstance().getContentList(ModuleType.getEnumByKey(moduleType), moduleId.longValue());
    	
	    return contentList;
	 }

	 public List<CtpContentAll> getUnflowBasicList(ModuleType moduleType, Long formTemplateId) throws BusinessException{
	    // Builds one form content entry per view of the form bound to the template. Each entry has
	    // id 0, content "0", and a fresh UUID as module id.
	    List<CtpContentAll> contentList = new ArrayList<CtpContentAll>();
	       
	    FormBean  formBean = formCacheManager.getFormByTemplateId(formTemplateId);
	    if (formBean == null) {
	         // An unknown template id is an error rather than an empty list.
	         throw new BusinessException("couldn't find formBean for templateId:" + formTemplateId + ".");
	    }
	    List<FormViewBean> formViewList = formBean.getFormViewList();
	    
	    // one content entry per view
	    for (FormViewBean formViewBean : formViewList) {
	       CtpContentAll contentAll = new CtpContentAll();
	       contentAll.setContentTemplateId(formBean.getId());
	       contentAll.setId(0L);
	       contentAll.setCreateId(AppContext.currentUserId());
	       contentAll.setModifyId(AppContext.currentUserId());
	       contentAll.setModuleId(UUIDUtil.getUUIDLong());
	       contentAll.setModuleType(MainbodyType.FORM.getKey());
	       contentAll.setContentType(MainbodyType.FORM.getKey()); 

	       contentAll.setTitle("");
	       contentAll.setContent("0"); 
	       contentAll.setSort(0);
	       contentList.add(contentAll);
	    }
	    return contentList;
	}
	
	public boolean delFormData(Long formId,String ids,Long templateId) throws BusinessException, SQLException {
		 // Delegates deletion of the records in ids to the data manager.
		 return formDataManager.delFormData(formId,ids,templateId);
	}

	public boolean checkLock(Long fromId,String ids) throws BusinessException, SQLException{
		// Both lock and existence checks run against the form's master table name.
		return formDataDAO.findLock(ids,formCacheManager.getForm(fromId).getMasterTableBean().getTableName());
	}
	
	public boolean checkDelete(Long formId,String id) throws BusinessException, SQLException {
		return formDataDAO.isExist(id,formCacheManager.getForm(formId).getMasterTableBean().getTableName());
	}	
	
	public boolean setLock(Long formId,String ids,Long templateId) throws NumberFormatException, BusinessException, SQLException {
		// The data manager answers with a code string, and only "1" counts as locked successfully.
		String reStr = formDataManager.setLock(formId,ids,templateId);
		return "1".equals(reStr);
	}
	
	@AjaxAccess
	public String setLockReturnString(Long formId, String ids,Long templateId) throws NumberFormatException, BusinessException, SQLException{
		// Returns the data manager's raw lock code, unlike setLock.
		return formDataManager.setLock(formId,ids,templateId);
	}
	
	public boolean unLock(Long formId, String ids, Long templateId) throws BusinessException, SQLException{
		return formDataManager.unLock(formId, ids, templateId);
	}
	
	
		
	/**
	 * 查询表单数据
	 * 
	 * @param masterId
	 *            主表唯一标识
	 * @param formBean
	 *            使用的表单对象
	 * @param fields
	 *            指定取数的字段,长度为0或者fields=null为表单的所有字段,长度大于0只返回指定的字段.
	 * @return 数据实体对象
	 * @throws BusinessException
	 */
	public FormDataMasterBean getDataMasterBeanById(Long masterId,FormBean formBean, String[] fields) throws BusinessException, SQLException {
		// Reads one master record through the DAO; see the fields rule above for which columns are
		// loaded.
		return formDataDAO.selectDataByMasterId(masterId, formBean, fields);
	}
	
	
	public boolean isHasFormDataMaster(FormBean formBean, long masterId) throws BusinessException {
		FormTableBean formTableBean = formBean.getMasterTableBean();
		// True when at least one master-table row exists for this id.
		int count = formDataDAO.selectRecordCount(formTableBean, masterId);
		return count > 0 ? true:false;
	}

	
	public String getJsonSubDataById(Map<String,Object> param){
		return formDataManager.getJsonSubDataById(param);
	}

	public void updateDataState(ColSummary colSummary,CtpAffair affair,ColHandleType type,List<Comment> comments) throws BusinessException, SQLException {
		formDataManager.updateDataState(colSummary, affair, type, comments);
	}
	
	void updateDataState(Long formId, Long dataId, String isFinish, int stateType) throws BusinessException {
		// Package-private form that updates the state by form and data id through the data
		// manager.
		formDataManager.updateDataState(formId, dataId, isFinish, stateType);
	}

	public void updateDataState2DB(Long formId, Long dataId, Enums.FormDataStateEnum formDataStateEnum) throws BusinessException, SQLException {
		// Writes the state column straight to the master table, then records an "update" trace.
		// Does nothing when the form is unknown.
		FormBean fb = this.getForm(formId);
		if (fb != null) {
			formDataDAO.updateData(dataId, fb.getMasterTableBean().getTableName(),"state", Integer.valueOf(formDataStateEnum.getKey()));
			FormService.dataTrace(FormService.findDataById(dataId, formId), "update");
		}
	}	

	/**
	 * 增加表单主题显示自定义
	 * @return
	 * @throws BusinessException 
	 */
	public String getCollSubjuet(Long formId,String collSubject,Long formRecordid,boolean isForward) throws BusinessException{

		// Delegates building the collaboration subject for a form record to the bind design
		// manager.
		return formBindDesignManager.getCollSubjuet(formId,collSubject,formRecordid,isForward);
	}
	
	/**
	 * 提取一条表单主表数据的字段值
	 * @param formId
	 * @param masterId
	 * @param fieldName
	 * @param isShowValue
	 * @param isOrgFormulaValue 
	 * @throws BusinessException 
	 * @throws SQLException 
	 */
	public Object getMasterFieldValue(Long formId, Long masterId,String fieldName,boolean isShowValue, boolean isOrgFormulaValue) throws BusinessException, SQLException{
		
		// Loads only the one field and converts it with the real field bean. getDisplayValue
		// returns the raw value at index 0, the display text at 1 and the organization-formula
		// value at 2. isShowValue wins when both flags are set.
		FormBean formBean = formCacheManager.getForm(formId);
		final FormDataMasterBean masterBean = this.getDataMasterBeanById(masterId, formBean, new String[]{fieldName});
		
		Object obj = masterBean.getFieldValue(fieldName);
		FormFieldBean fieldBean = formBean.getFieldBeanByName(fieldName);
		fieldBean = fieldBean.findRealFieldBean();
		Object[] value = fieldBean.getDisplayValue(obj);
		if(isShowValue){ //根据控件的值转化成显示值
			return value[1];
		}else if(isOrgFormulaValue){ //如果是组织模型公式，那么就需要反系列化，然后转化显示值
			return value[2];
		}else{ //原始值
			return value[0];
		}
	}
	
	/**
	 * 获取表单列表信息
	 * @param param
	 * @return
	 * @throws BusinessException
	 */
	public List<FormTreeNode> getUnFlowFormBindList(Map<String, Object> param) throws BusinessException{
		// The "data" entry is URL-decoded in place as UTF-8. If decoding fails, the original value
		// stays.
		if(MapUtils.isNotEmpty(param) && param.containsKey("data")){
			try {
				param.put("data", URLDecoder.decode((String) param.get("data"), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				LOGGER.error("decode datay error", e1);
			}
		}
		return formListManager.getUnFlowFormBindList(param);
	}
	
	public List<FormTriggerBean> doTrigger(int moduleType,long moduleId,long formId) throws BusinessException, SQLException{
		return formTriggerManager.doTrigger(moduleType,moduleId,formId);
	}
	
	/**
	 * 根据OA域单位专属分类，来找出一级目录。
	 * @param srcCategoryId
	 * @return
	 */
	public long getOneCtpTemplateCategoryId(long srcCategoryId, Long accountId){
		// Returns the id of the first account category whose parent is the form or collaboration
		// root. If the category lookup fails, srcCategoryId is returned instead. If it succeeds
		// but nothing matches, 0 is returned.
		List<CtpTemplateCategory> templateCategoryList = new ArrayList<CtpTemplateCategory>();
		long categoryId = 0l;
		try {
			templateCategoryList = getFormCategoryListByAccount(accountId);//获取单位文单分类
		} catch (BusinessException e) {
			LOGGER.info("获取单位表单分类异常。srcCategoryId="+srcCategoryId+";accountId="+accountId);
			categoryId = srcCategoryId; //如果找不到，默认还是将原来的id保存上
		}
		List<Long> categoryTypes = new ArrayList<Long>();
		categoryTypes.add(Long.valueOf(ModuleType.form.getKey()));
		categoryTypes.add(Long.valueOf(ModuleType.collaboration.getKey()));
		if(!templateCategoryList.isEmpty()){
			for (CtpTemplateCategory ctc : templateCategoryList) {
				Long parentId = ctc.getParentId();
				if(categoryTypes.contains(parentId)){//说明就是表单或者是协同
					categoryId = ctc.getId();
					break;
				}
			}
		}
		return categoryId;
	}
	
	public List<CtpTemplateCategory> getFormCategoryListByAccount(Long accountId) throws BusinessException{
		// Only the collaboration module type is queried, sorted and without deleted categories.
		return this.getCategoryListByMyAccount(ModuleType.collaboration, accountId);
	}
	
	public List<CtpTemplateCategory> getFormCategoryListByMyAccount() throws BusinessException{
		User user = AppContext.getCurrentUser();
		Long accountId = user.getLoginAccount();
		// Users who are not internal members query the account given by the external-member
		// setting instead of their login account.
		if(!user.isV5Member()){//外部人员
			accountId = OrgHelper.getVJoinAllowAccount();
		}
		return this.getCategoryListByMyAccount(ModuleType.collaboration, accountId);
	}
	
	/**  
	 * 查询登陆单位范围（包括单位内部，以及当前单位下的发布范围）的分类信息  
	 * 发布范围只查询表单和政务文单信息  
	 * 
	 * @return  
	 * @throws BusinessException  
	 */  
	public List<CtpTemplateCategory> getFormAndGovdocFormCategoryListByMyAccount() throws BusinessException{
		User user = AppContext.getCurrentUser();
		Long accountId = user.getLoginAccount();
		if(!user.isV5Member()){//外部人员
			accountId = OrgHelper.getVJoinAllowAccount();
		}
		// The fixed govdoc categories are each inserted at index 0 in the order 404, 402, 401, so
		// the list starts 401, 402, 404, followed by the queried categories. Each fixed entry gets
		// parent 10000.
		List<CtpTemplateCategory> list = new ArrayList<CtpTemplateCategory>();
		List<ModuleType> types=new ArrayList<ModuleType>();
		CtpTemplateCategory ctc=null;

		types.add(ModuleType.collaboration);
		types.add(ModuleType.govdocSend);
		types.add(ModuleType.govdocRec);
		types.add(ModuleType.govdocSign);
		list=templateManager.getCategorys(accountId, types);
		ctc = new CtpTemplateCategory(404l, ResourceUtil.getString("template.edocsign.label"), 10000l);
		list.add(0,ctc);
		ctc = new CtpTemplateCategory(402l, ResourceUtil.getString("template.edocrec.label"), 10000l);
		list.add(0,ctc);
		ctc = new CtpTemplateCategory(401l, ResourceUtil.getString("template.edocsend.label"), 10000l);
		list.add(0,ctc);
			
		
		return list;
	}
	
	
	
	public List<CtpTemplateCategory> getCategoryListByMyAccount(ModuleType moduleType,Long accountId) throws BusinessException{
		// Wraps the single module type in a list for the list-based overload.
		List<ModuleType> categoryList = new ArrayList<ModuleType>();
		categoryList.add(moduleType);
		return getCategoryListByMyAccount(categoryList, accountId);
	}
	
	public List<CtpTemplateCategory> getCategoryListByMyAccount(List<ModuleType> categoryList,Long accountId) throws BusinessException{
		
		// Excludes deleted categories and sorts the rest through TemplateCategory wrappers before
		// turning them back into persistent objects.
		TemplateManager templateManager = (TemplateManager)AppContext.getBean("templateManager");
		List<CtpTemplateCategory> resultList = new ArrayList<CtpTemplateCategory>();
		
		//取出本单位的所有模板分类
		List<CtpTemplateCategory> formTemplateCategorys = templateManager.getCategorys(accountId, categoryList);
		
		List<TemplateCategory> returnTemplateCategorys = new ArrayList<TemplateCategory>();
		for(CtpTemplateCategory category : formTemplateCategorys) {
		    if (category.isDelete() != null && category.isDelete()) {
				//防止恢复的模版中，分类是删除状态的不需要显示出来
				continue;
			}
			returnTemplateCategorys.add(new TemplateCategory(category));
		}
		
		ComparatorTemplateBOPub comparator = new ComparatorTemplateBOPub();
		// The order comes from ComparatorTemplateBOPub, not from the query.
		Collections.sort(returnTemplateCategorys, comparator);
		
		for (TemplateCategory category : returnTemplateCategorys) {
			resultList.add(category.toPO());
		}
		
		return resultList;
	}
	
	
	/**
	 * 得到流程模板的分类信息
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpTemplateCategory> getFlowTemplateCategoryListByMyAccount()throws BusinessException{
		// Unlike the account methods, this returns the query result as is: no deleted filter and
		// no sort.
		TemplateManager templateManager = (TemplateManager)AppContext.getBean("templateManager");
		List<ModuleType> categoryList = new ArrayList<ModuleType>();
		categoryList.add(ModuleType.collaboration);
		categoryList.add(ModuleType.form); 
		return templateManager.getCategorys(AppContext.currentAccountId(), categoryList);
	}
	
	
	@Deprecated
	public void putSessioMasterDataBean(FormBean formBean, FormDataMasterBean cacheMasterData) {
		// Stores the data in session and thread cache and clones it first.
		putSessioMasterDataBean(formBean, cacheMasterData, true, true);
	}
	
	/**
	 * 已废弃
	 * @param formBean
	 * @param cacheMasterData
	 * @param needAdd2Seeion
	 */
	@Deprecated
	public void putSessioMasterDataBean(FormBean formBean, FormDataMasterBean cacheMasterData, boolean needAdd2Seeion) {
		// Always clones the data first.
		putSessioMasterDataBean(formBean, cacheMasterData, needAdd2Seeion,true);
	}
	/**
	 * 将表单数据放入线程缓存，按需放入session；needCloneMasterData 为真时先克隆一份数据，masterBean过大时有性能开销
	 * @param formBean
	 * @param cacheMasterData
	 * @param needAdd2Seeion
	 * @param needCloneMasterData
	 */
	public void putSessioMasterDataBean(FormBean formBean, FormDataMasterBean cacheMasterData, boolean needAdd2Seeion,boolean needCloneMasterData) {
		// The clone is stored on the original under "cloneDataBean". The cache itself holds the
		// original object, not the clone. A clone failure is logged and storing goes on.
		FormDataMasterBean cloneBean =null;
		if(needCloneMasterData){
			try {
				cloneBean = (FormDataMasterBean)cacheMasterData.clone();
				cacheMasterData.putExtraAttr("cloneDataBean", cloneBean);
			} catch (CloneNotSupportedException e) {
				LOGGER.error("clone 数据错误",e);
				
			}
		}
		 
		String key = createSessionMasterDataKey(cacheMasterData.getId());
		StringBuilder sb = new StringBuilder();
		
		sb.append("添加表单数据: ");
		
		// The session copy is written only when asked and a raw session exists. The thread-context
		// copy is always written.
		if(needAdd2Seeion){
			HttpSession session = AppContext.getRawSession();
			if(session!=null){
				AppContext.putSessionContext(key, cacheMasterData);
				sb.append(" session:").append(key).append(" session key: ").append(session.getId().substring(0, 10));
			}else{
				LOGGER.debug("session 为空，添加缓存数据失败");
			}
		}
		
		AppContext.putThreadContext(key, cacheMasterData);
		sb.append("thread:"+key);
		
		if (isLog) {
			LOGGER.info(sb);
		}
	}

    /**
     * 获取表单数据
     * @param formMasterId
     * @return
     */
	public FormDataMasterBean getSessioMasterDataBean(Long formMasterId) {
		try{
			// The key contains the current user's id, so one user never reads another user's
			// cached record. The thread context is checked first, then the session.
			String key = createSessionMasterDataKey(formMasterId);
			FormDataMasterBean data = (FormDataMasterBean) AppContext.getThreadContext(key);
			StringBuilder sb = new StringBuilder();
			sb.append("1.获取表单数据:thread:"+key);
			if(data==null){
				sb.append("；2.thread为空,session:"+key);
				HttpSession session = AppContext.getRawSession();
				if(session!=null){
					data = (FormDataMasterBean) AppContext.getSessionContext(key);
					sb.append(" session key :").append(session.getId().substring(0, 10));
				}
				if(data==null){
					sb.append("；3.session为空: "+key);
				}
			}
			if (isLog&&LOGGER.isDebugEnabled()) {
				LOGGER.debug(sb);
			}
			return data;
		}catch(Exception e){
			LOGGER.error("get the session formdata error! the masterId is"+formMasterId, e);
			return null;
		}
	}
	
	@Transactional(propagation=Propagation.SUPPORTS ,rollbackFor=BusinessException.class)
	public void saveSessioMasterDataBean(Long formMasterId,FormDataMasterBean formDataMasterBean) {
		// In single-node mode this does nothing. Only in distributed mode is the record written to
		// the session under the usual key.
		if(SystemEnvironment.isDistributedMode()){ //仅集群环境下写入session
			AppContext.putSessionContext(createSessionMasterDataKey(formMasterId), formDataMasterBean);
		}
	}
	
	/**
   	 * 移除当前登陆用户对自己单成员下的表单数据缓存
   	 * @param formMasterId
   	 */
	public void removeSessionMasterDataBean(Long formMasterId) {
		// Clears the current user's own cache entry.
		removeSessionMasterDataBean(formMasterId, AppContext.currentUserId());
	}
	
	/**
	 * 移除表单数据缓存
	 * @param formMasterId 表单数据ID
	 * @param userId 成员ID
	 */
	public void removeSessionMasterDataBean(Long formMasterId, Long userId) {
		//移除跟踪数据
		removeDeeDataCache(formMasterId);
		// Clears the DEE cache, then the thread and session entries for that user and record.
		String formDataSessionKey = this.createSessionMasterDataKey(formMasterId, userId);
		AppContext.removeThreadContext(formDataSessionKey);
		AppContext.removeSessionArrribute(formDataSessionKey);
		StringBuilder sb = new StringBuilder();
		HttpSession session = AppContext.getRawSession();
		if(session!=null){
			sb.append("session key : " + session.getId().substring(0, 10));
		}
		sb.append(" 移除表单数据thread/session 缓存: " + formDataSessionKey);
		LOGGER.info(sb.toString());
		// The lock is released only when the given user owns it and the lock either has no source
		// or was taken from the current user's login sign. A lock from another client of the same
		// user is kept.
		Lock lock = this.getLock(formMasterId);
		if (lock != null && lock.getOwner() == userId) {
			LOGGER.info("锁来源："+lock.getFrom());
			if (Strings.isEmpty(lock.getFrom())) {
				unlockFormData(formMasterId);
			} else {
				if (lock.getFrom().equals(Constants.login_sign.stringValueOf(AppContext.getCurrentUser().getLoginSign()))) {
					unlockFormData(formMasterId);
				}
			}
		}
	}

	/**
	 * 移除表单数据缓存的接口，返回json结果
	 * @param param
	 */
	public String removeSessionMasterData(Map<String, Object> param) {
		DataContainer dc = new DataContainer();
		// A missing id becomes 0. Failures are reported as JSON rather than thrown.
		Long formMasterId = ParamUtil.getLong(param,"masterDataId", 0L);
		try {
			this.removeSessionMasterDataBean(formMasterId);
			dc.add("success", "true");
		}catch (Exception e) {
			dc.add("success", "false");  
			dc.add("errorMsg", StringUtil.toString(e));
		}
		return dc.getJson();
	}
	
	private String createSessionMasterDataKey(Long formMasterId) {
		// Uses the current user's id.
		return createSessionMasterDataKey(formMasterId,AppContext.currentUserId());
	}
	private String createSessionMasterDataKey(Long formMasterId,Long userId) {
		// Example: user 123 and record 456 give the key "123_456".
		return userId + "_" + formMasterId.longValue();
	}
	
	public boolean lockFormData(Long masterDataId) {
		return lockFormData(masterDataId, null,null);
	}
	
	public boolean lockFormData(Long masterDataId,Long userId,String from) {
		// A null user means the current user, and a null source means the current user's login
		// sign.
		userId=null==userId?AppContext.currentUserId():userId;
		from = null==from?Constants.login_sign.stringValueOf(AppContext.getCurrentUser().getLoginSign()):from;
		return lockManager.lock(userId, masterDataId, from);
	}
	
	/**
	 * 开始自动续期机制，前提条件是调用者需要定期发送心跳请求，否则会该锁会被释放
	 * @param masterDataId
	 * @param userId
	 * @param from
	 * @return
	 */
	public boolean lockFormDataWithHeartbeat(Long masterDataId, Long userId, String from) {
		userId=null==userId?AppContext.currentUserId():userId;
		from = null==from?Constants.login_sign.stringValueOf(AppContext.getCurrentUser().getLoginSign()):from;
		// Passes timeout -1 and the heartbeat flag, so the lock manager keeps the lock only while
		// heartbeats arrive.
		return lockManager.lock(userId, masterDataId, -1, from, true);
	}
	
	public Lock getLock(Long masterDataId){
		// Only the first lock is looked at. A lock the lock manager no longer counts as effective
		// is released here and null is returned, so this read can remove a lock.
		List<Lock> locks = lockManager.getLocks(masterDataId);
		Lock l = null;
		if(locks!=null && locks.size()>0){
			l = locks.get(0);
			if(l!=null && !LockState.effective_lock.equals(lockManager.isValid(l))){
				this.unlockFormData(masterDataId);
				l = null;
			}
		}
		return l;
	}
	
	public String checkDataLockForEdit(String dataId,String formIdStr,String rightId)throws BusinessException {
		// Returns "" when either id is blank or the right does not allow editing. Otherwise
		// returns the lock check result.
		if (Strings.isNotBlank(dataId) && Strings.isNotBlank(formIdStr)) {
			boolean hasEditFlag = this.checkUnFlowFormFieldCanEdit(Long.valueOf(formIdStr), rightId);//判断无流程表单权限
			if (hasEditFlag) {//有权限修改才锁定数据
				return this.checkDataLockForEdit(dataId);
			}
		}
		return "";
	}
	
	public String checkDataLockForEdit(String dataId)throws BusinessException {
		// Reports a lock by another user or client with a localized message.
		return this.checkDataLockFormEdit(dataId, false, true);
	}
	
	public String checkDataLockFormEdit(String dataId, boolean includeSelf, boolean needI18n)throws BusinessException {
		if (Strings.isNotBlank(dataId)) {
			OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
			// The current user's lock counts as free only when it came from the same login sign. A
			// lock by another client of the same user is reported with the owner's name.
			Lock lock = this.getLock(Long.valueOf(dataId));
			if (lock != null) {
				boolean isOne = lock.getOwner() == AppContext.currentUserId();
				String from = Constants.login_sign.stringValueOf(AppContext.getCurrentUser().getLoginSign());
				if (!isOne || lock.getFrom() == null || !lock.getFrom().equals(from)) {
					V3xOrgMember member=orgManager.getMemberById(lock.getOwner());
					// If the owner is not found, "" is returned as if the record were free.
					if(member!=null){
						if (needI18n){
							return ResourceUtil.getString("form.formlist.editdataerror",member.getName());
						}else{
							return member.getName();
						}
					}
				}
			}
		}
		return "";
	}
	
	public boolean checkUnFlowFormFieldCanEdit(Long formId,String rightId){
		return true;
	}
	
	/**
	 * 不关闭表单的前提下，检查数据是否已经被锁
	 * @param dataIds
	 * @return 如果没有被锁，返回""
	 * @throws BusinessException
	 */
	public String checkDataLock(String dataIds)throws BusinessException {
		if (Strings.isNotBlank(dataIds)) {
			// Stops at the first locked id. With several ids the message names its 1-based
			// position. Example: "7,8" with only 8 locked reports position 2 and the owner's name.
			String[] ids = dataIds.split(",");
			OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
			for(int i = 0; i < ids.length; i ++) {
				Lock lock = this.getLock(Long.valueOf(ids[i]));
				if (lock != null) {
					boolean isOne = lock.getOwner() == AppContext.currentUserId();
					String from = Constants.login_sign.stringValueOf(AppContext.getCurrentUser().getLoginSign());
					if (!isOne || lock.getFrom() == null || !lock.getFrom().equals(from)) {
						V3xOrgMember member=orgManager.getMemberById(lock.getOwner());
						if(ids.length == 1){
							return ResourceUtil.getString("form.formlist.deldataerror",member.getName());
						}else{
							return ResourceUtil.getString("form.formlist.deldataerrormore", Integer.valueOf(i + 1), member.getName());
						}
					}		
				}
			} 
		}
		return "";
	}
	
	public void unlockFormData(Long masterDataId) {
		// Releases the record's lock regardless of who owns it.
		lockManager.unlock(masterDataId);
	}
	
	public String saveDataFromImportExcel(Long formId,Long templeteId,Long fileId,Long rightId,String repeat,int unlockAuth,String templeteTitle){
		// Delegates the Excel import; repeat and unlockAuth are passed through as given.
		return formDataManager.saveDataFromImportExcel(formId, templeteId, fileId, rightId, repeat, unlockAuth, templeteTitle);
	}


    /**
	 * 是否存在可编辑字段
	 * @param rightId
	 * @return
	 */
	public boolean canEdit(Long rightId, Long formId) {
		// True when any field's access under the right is edit or add (case ignored), or when the
		// right lets a user add or delete rows in any sub table.
		boolean retVal = false;
		
		FormBean form = this.formCacheManager.getForm(formId);
		FormAuthViewBean formAuth = form.getAuthViewBeanById(rightId);
		
		List<FormFieldBean> fields = form.getAllFieldBeans();
		for(FormFieldBean field : fields){
			FormAuthViewFieldBean fieldAuth = formAuth.getFormAuthorizationField(field.getName());
			String fieldAccess = fieldAuth.getAccess();
			if(fieldAccess.equalsIgnoreCase(Enums.FieldAccessType.edit.getKey()) || fieldAccess.equalsIgnoreCase(Enums.FieldAccessType.add.getKey())) {
				retVal = true;
				break;
			}
		}
		
		if(!retVal){//增加子表权限为可增加/可删除的时，也认为是可编辑的，是否可以找到待处理入口
			List<FormTableBean> tableList = form.getTableList();
			for(FormTableBean tableBean : tableList){
				if(!tableBean.isMainTable()){
					if(formAuth.allowAdd(tableBean.getTableName()) || formAuth.allowDelete(tableBean.getTableName())){
						retVal = true;
						break;
					}
				}
			}
		}
		return retVal;
	}

	public StringBuilder getCategory2HTML(Long accountId, Long parentCategoryId, boolean showRoot) throws BusinessException {
		// Builds option tags for picking a parent category. When parentCategoryId is given, that
		// category and its direct children are left out of the choices.
		StringBuilder categoryHTML = new StringBuilder();
		List<CtpTemplateCategory> templeteCategories = this.getFormCategoryListByMyAccount();
		if(parentCategoryId!=null){
				List<CtpTemplateCategory> notNeedCategorys = this.getSubCategorys(AppContext.currentAccountId(), parentCategoryId);

				notNeedCategorys.add(this.templateManager.getCtpTemplateCategory(parentCategoryId));
				templeteCategories.removeAll(notNeedCategorys);
		}
		StringBuilder sb = new StringBuilder();
		//处理根节点
		if (showRoot) {
			// The optional root option uses the value 2.
			categoryHTML.append("<option value=\"2\">").append(ResourceUtil.getString("form.bindseeyon.label")).append("</option>");
		}


		// 循环节点。level 节点等级
		List<Long> categoryTypes = new ArrayList<Long>();
		// Top-level options are the categories whose parent is the form or collaboration root.
		// Deeper levels follow from the recursion.
		categoryTypes.add(new Long(ModuleType.form.getKey()));
		categoryTypes.add(new Long(ModuleType.collaboration.getKey()));
		return sb.append(category2HTML(  templeteCategories, categoryHTML, categoryTypes, 1));
	}

	/**
	 * 获取所有的子节点，用做设置移动父节点使用，可以设置其父节点
	 * */
	private List<CtpTemplateCategory> getSubCategorys(Long accountId ,Long id) throws BusinessException {
		//所有表单分类
		
		UniqueList list = new UniqueList();
		// Returns only direct children, and only among form-module categories of the account.
		List<ModuleType> intList = new ArrayList<ModuleType>();
		intList.add(ModuleType.form);
		List<CtpTemplateCategory> templeteCategories = templateManager.getCategorys(accountId, intList);
		if(templeteCategories != null){
			for(CtpTemplateCategory ctpTemplateCategory : templeteCategories){
				if(ctpTemplateCategory!=null&&ctpTemplateCategory.getParentId()!= null && ctpTemplateCategory.getParentId().equals(id)){
					list.add(ctpTemplateCategory);
				}
			}

		}
		return list;
	}

	@SuppressWarnings("unused")
	private StringBuilder category2HTML(List<CtpTemplateCategory> categories, StringBuilder categoryHTML, List<Long> currentNode,
			int level) throws BusinessException {
		// Walks depth first: each category whose parent is in currentNode is written, then its own
		// children are written one level deeper. Names are trimmed and HTML-escaped for both the
		// title and the text.
		for (CtpTemplateCategory category : categories) {

			Long parentId = category.getParentId();
			if (currentNode.contains(parentId)) {
				// 直接输出
				categoryHTML.append(
						"<option value='" + category.getId() + "' title='" + Strings.toHTML(category.getName().trim()) + "'>");

				// Indent is four &nbsp; per level, e.g. level 2 gives eight.
				for (int i = 0; i < level; i++) {
					categoryHTML.append("&nbsp;&nbsp;&nbsp;&nbsp;");
				}
				categoryHTML.append(Strings.toHTML(category.getName().trim()) + "</option>\n");
				List<Long> categoryTypes = new ArrayList<Long>();
				categoryTypes.add(category.getId());
				category2HTML(categories, categoryHTML, categoryTypes, level + 1);
			}
		}
		return categoryHTML;
	}

	@AjaxAccess
	public boolean isEnabled(Long formId) {
		// Delegates to the form cache.
		return this.formCacheManager.isEnabled(formId);
	}

	public boolean isEnabled(FormBean formBean) {
		return this.formCacheManager.isEnabled(formBean);
	}

	public String getPrintFormHTML(int moduleType, long moduleId, long formId, long dataId,long rightId) {
		String html = "";
		// Builds an unsaved content bean for the record and right and lets the form content
		// handler render it. A rendering failure is only logged, and then whatever HTML the bean
		// holds is used.
		CtpContentAllBean content = new CtpContentAllBean();
		content.setCreateId(AppContext.currentUserId());
		content.setModuleType(moduleType);
		content.setModuleId(moduleId);
		content.setModuleTemplateId(0L);
		content.setContentTemplateId(formId);
        content.setContentType(MainbodyType.FORM.getKey());
        content.setContentDataId(dataId);
        content.setTitle("");
        content.setContent("");
        content.setSort(0);
        content.setRightId(String.valueOf(rightId));
        content.setStatus(MainbodyStatus.STATUS_RESPONSE_NEW);
        content.setViewState(5);

        try {
			MainbodyHandler handler = ctpMainbodyManager.getContentHandler(content.getContentType());
			handler.handleContentView(content);
        } catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		html = content.getContentHtml();
		// Every "nowrap" in the HTML becomes "pre-wrap", so long text wraps in print.
		html = html.replace("nowrap", "pre-wrap");
		return html;
	}


	public String preExcFormula( String formulaStr, String formulaType, long formId, long oFormId, boolean allowSubFieldAloneUse, boolean checkSubFieldMethod) {
		// formId 0 means the user's editing form. The other form oFormId always comes from the
		// cache.
		FormBean form = null;
		
		if(formId == 0) {
			form = this.getEditingForm();
		} else {
			form = this.formCacheManager.getForm(formId);
		}
		FormBean oForm = this.formCacheManager.getForm(oFormId);
		
		return FormulaUtil.preExcFormula( formulaStr, formulaType, form, oForm, allowSubFieldAloneUse, checkSubFieldMethod);
	}
	
	public String preExcCondition(String formulaStr, String formulaType,long formId,long oFormId, boolean allowSubFieldAloneUse,boolean checkSubFieldMethod,String queryOrReportId){
		// formId 0 means the user's editing form, as in preExcFormula.
		FormBean form = null;
		
		if(formId == 0) {
			form = this.getEditingForm();
		} else {
			form = this.formCacheManager.getForm(formId);
		}
		FormBean oForm = this.formCacheManager.getForm(oFormId);
		
		return FormulaUtil.preExcCondition(formulaStr, formulaType, form, oForm, allowSubFieldAloneUse, checkSubFieldMethod, queryOrReportId);
	}	
	
	
	public boolean refreshFormData(Long formId,FormDataMasterBean data, FormAuthViewBean auth, boolean needSn, boolean needSysRelation,boolean calcSubRelation) throws BusinessException{
		// Recalculates without attachments or a module id.
		return this.refreshFormData(formId,data,auth,needSn,needSysRelation,false,null,calcSubRelation);
	}
	
	public boolean refreshFormData(Long formId,FormDataMasterBean data, FormAuthViewBean auth, boolean needSn, boolean needSysRelation,boolean needAttr,Long moduleId,boolean calcSubRelation) throws BusinessException{
		// Returns false only when the form is not in the cache. Otherwise a full calculation runs
		// without HTML.
		boolean retVal = true;
		FormBean form = this.formCacheManager.getForm(formId);
		if(form == null){
			retVal = false;
		} else {
			//清空是否计算过所有公式的标记
			data.getExtraMap().remove("calcAll");
			data.getExtraMap().remove("formRelationGroups");

			FormCalcParamVO paramVO = new FormCalcParamVO();
			paramVO.setFormBean(form);
			paramVO.setMasterBean(data);
			paramVO.setAuthViewBean(auth);
			paramVO.setNeedHtml(false);
			paramVO.setNeedCalSN(needSn);
			paramVO.setNeedDealSysRelation(needSysRelation);
			paramVO.setNeedAttr(needAttr);
			paramVO.setModuleId(moduleId);
			paramVO.setCalcSubRelation(calcSubRelation);
			formDataManager.calcAll(paramVO);
		}

		return retVal;
	}
	

	public String getFieldHTML(FormBean form, FormFieldBean field, Object value) throws BusinessException {
		// Renders the field with no right applied.
		return FormFieldComBean.FormFieldComEnum.getHTML(form, field, value);
	}


	public String getFieldHTML(FormBean form, FormFieldBean fieldBean,  Object value, boolean bizModel) throws BusinessException {
		// Uses a right built from the field itself.
		return FormFieldComBean.FormFieldComEnum.getHTML(form, fieldBean, new FormAuthViewFieldBean(fieldBean), value, bizModel);
	}


	public String getFieldHTML(Map<String, Object> map) throws BusinessException{
		// formId 0 means the user's editing form.
		Long formId = ParamUtil.getLong(map, "formId", 0l);
		FormBean form = null;
		if(formId == 0) {
			form = this.getEditingForm();
		} else {
			form = this.formCacheManager.getForm(formId);
		}

		String fieldName = ParamUtil.getString(map, "fieldName", true);
		FormFieldBean field = form.getFieldBeanByName(fieldName);
		String inputType = ParamUtil.getString(map, "inputType", true);
		String fieldType = ParamUtil.getString(map, "fieldType", true);
		// The input and field types from the request are set on the field bean taken from the
		// form, so they stay on that bean after this call.
		field.setInputType(inputType);
		field.setFieldType(fieldType);
		String value = ParamUtil.getString(map, "value", false);
		return this.getFieldHTML(form, field, value);
	}


	/**
	 * 根据枚举构建下拉框HTML，首项为空选项，去除state=0的枚举项
	 * @return
	 * @throws BusinessException
	 */
	public String getFieldHTML4Select(long enumId, boolean isFinalChild,int enumType) throws BusinessException{
		// An enum item node lists items by root id. Other nodes list either the last level or
		// level 0.
		EnumManager enumManager = (EnumManager) AppContext.getBean("enumManagerNew");
		List<CtpEnumItem> enumList = null;
		
		if(enumType!=com.rentedex.ctp.common.ctpenumnew.Enums.EnumTreeNodeType.ENUMITEMNODE.getKey()){
			if(isFinalChild){
				enumList = enumManager.getLastCtpEnumItem(enumId);
			}else{
				enumList = enumManager.getCtpEnumItem(enumId, 0);
			}
		}else{
			List<Long> ids = new ArrayList<Long>() ;
			ids.add(enumId);
			enumList = enumManager.getEnumItemByRootId(ids);
		}
		// An empty option is put first. Items with state 0 are then dropped, while items with no
		// state are kept.
		CtpEnumItem nullItem = enumManager.createEmptyEnum(0);
		enumList.add(0,nullItem);
		//从enumList去除state=0的枚举
		if(null!=enumList && enumList.size()>0){
			List<CtpEnumItem> newList = new ArrayList<CtpEnumItem>();
			for(CtpEnumItem cei : enumList){
				if(null == cei.getState() || cei.getState()!=0){
					newList.add(cei);
				}
			}
			enumList = newList;
		}
		String html = "<select id='field' name='field' style='width:100%'>";
		html += FormFieldComBean.FormFieldComEnum.getMultRelationHtmlStr(enumList, false);
		html += "</select>";
		return html;
	}


	public String hasDifferSubTable(long formId,String condition) throws BusinessException {
		FormBean form = null;
		// 0 and -1 both mean the user's editing form. The answer is the string "true" or "false".
		if(formId != 0 && formId != -1) {
			form = this.formCacheManager.getForm(formId);
		} else {
			form = this.getEditingForm();
		}
		FormFormulaBean formulaBean = new FormFormulaBean(form);
		formulaBean.loadFromFormula(condition);
		
		boolean b = formulaBean.hasDifferSubTable();
		return String.valueOf(b);
	}


	public boolean hasRight4UserCol(Long member, Long moduleId) throws BusinessException{
		return formRelationManager.hasRight4UserCol(member, moduleId);
	}


	public boolean hasFormInCategory(Long categoryId)throws BusinessException{
		return formListManager.checkCategorys(categoryId);
	}

	/**
	 * 提交前是否需要进行值校验
	 * @param formId 表单ID
	 * @return
	 */
	public boolean hasCheckRule(Long formId){
		// True when the form has at least one check rule.
		boolean result = false;
		List<FormConditionActionBean> checkRules = this.formCacheManager.getFormCheckRule(formId);
		if(Strings.isNotEmpty(checkRules)){
			result = true;
		}
		return result;
	}

	/**
	 * 表单是否可以批处理
	 * */
	public boolean isFormCanBatchDeal(Long formId,Long rightId) {
		// False only when the form exists and has a field the right marks as not nullable. An
		// unknown form gives true.
		boolean result = true;
		FormBean bean = this.formCacheManager.getForm(formId);
		//存在不可为空字段的不能批处理
		if (result && null!=bean && bean.hasNotNullableField(rightId)) {
			result = false;
		}
		return result;
	}
	
	public void validate(Long formId,FormDataMasterBean cacheMasterData) throws BusinessException{
		// Does nothing when the form has no check rules. A failed rule surfaces as a
		// BusinessException whose message is the JSON built by executeValidate.
		FormBean fb = this.formCacheManager.getForm(formId);
		List<FormConditionActionBean> checkRules = this.formCacheManager.getFormCheckRule(formId);
		if(Strings.isNotEmpty(checkRules)){
			FormDataMasterBean masterBean = null;
			boolean isRefreshData = false;//重新刷关联对象标示
			try{
				boolean isNew = "true".equals(String.valueOf(cacheMasterData.getExtraAttr("isNew")));
				// For new data or state 0, forms whose withholding triggers rely on system
				// relation forms are checked against a refreshed clone first, then against the
				// cached data itself.
				if (isNew || cacheMasterData.getState() == 0) {
					if(needRefershRelation(fb)){
						masterBean = formRelationManager.cloneAndRefreshMasterData(cacheMasterData, fb);
						isRefreshData = true;
						LOGGER.info("表单： "+fb.getId()+fb.getFormName()+" 数据："+masterBean.getId()+" 发起的时候通过重新刷新关联执行校验规则");
					}
				}
			}catch(Exception e){
				LOGGER.error("新建数据获取克隆对象异常！");
			}
			if(masterBean==null){
				isRefreshData = false;
				masterBean = cacheMasterData;
			}
			executeValidate(formId,masterBean);
			if(isRefreshData){
				executeValidate(formId,cacheMasterData);
			}
		}
	}

	private void executeValidate(Long formId,FormDataMasterBean masterBean) throws BusinessException{
		// Evaluates the rule against the record's condition values. When it fails, the error
		// details are gathered in dc and thrown as JSON. forceCheck 2 reports all failing simple
		// conditions at once; other values report the first one.
		DataContainer dc = new DataContainer();
		FormBean fb = this.formCacheManager.getForm(formId);
		
		Map<String,Object> conditionMap = masterBean.getFormulaMap("componentType_condition");//给cacheMasterData根据服务器端数据来求值
		Map<String,Object> formulaMap = fb.getCheckRuleFormula(conditionMap);
		int forceCheck = Integer.valueOf(formulaMap.get("forceCheck").toString());
		FormFormulaBean formula = (FormFormulaBean)formulaMap.get("checkRule");
		String formulaStr = formula.getExecuteFormulaForGroove();
		try{
			// An empty executable formula means there is nothing to check.
			if(!StringUtil.checkNull(formulaStr)){
				String desc = fb.getCheckRuleDesc();
				if(StringUtil.checkNull(desc)){
					desc = formula.getFormulaDescription();
				}
				Object value = FormulaUtil.isMatch(formulaStr, conditionMap);// 返回多个单一条件的返回条件
				//forceCheck=2 表示单一条件直接取消提交，没有后续返回
				if (!(Boolean) value && forceCheck == 2) {
					getCheckRuleMsg(desc, fb, dc, (Boolean)value, formula.getFormulaForDisplay(), formula, masterBean,forceCheck);
				}

				// The combined rule failed, so each simple condition is evaluated alone.
				// getCheckRuleMsg throws on the first one that fails.
				if (!(Boolean) value) {
					List<String> conditions = FormulaValidate.parseToSimpleConditions(formula.getFormulaForDisplay());
					for(String condition: conditions){
						FormFormulaBean formulaBean = new FormFormulaBean(fb);
						formulaBean.loadFromFormula(condition);
						formulaStr = formulaBean.getExecuteFormulaForGroove();
						value = FormulaUtil.isMatch(formulaStr, conditionMap);
						getCheckRuleMsg(desc, fb, dc, (Boolean)value, condition, formulaBean, masterBean,forceCheck);
					}
				}
			}
		}catch(Exception e){
			// getCheckRuleMsg fills dc before throwing, so dc is already filled in that case. An
			// empty dc means evaluating the formula failed, and a generic error showing the
			// formula is used.
			if(dc.isEmpty()){
				String exceptionMessage = ResourceUtil.getStringByParams("form.baseinfo.checkRule.formula.error") != null ?
							ResourceUtil.getStringByParams("form.baseinfo.checkRule.formula.error") : "form.baseinfo.checkRule.formula.error";
				dc.add("ruleError", exceptionMessage + "<br>(" + formula.getFormulaForDisplay() + ")");
				dc.add("fields", new ArrayList<String>());
			}
			dc.put("forceCheck", forceCheck);
			// Form types 2 and 3 are reported as "unflow", all others as "flow".
			dc.add("formType",(fb.getFormType() != 2 && fb.getFormType() != 3)?"flow":"unflow");
			LOGGER.error(e.getMessage() + " formId: " + fb.getFormName() + " dataId: " + masterBean.getId(), e);
			throw new BusinessException(dc.getJson());
		}		
	}

	/**
	 * 取出计算时记录的用户操作提示，没有时返回空串。
	 * @return
	 */
	private String getSelfFunctionNoAuditError() {
		// The tip is removed once read, so it is shown for one error only.
		Object obj = AppContext.getThreadContext("CALC_FROM_USER_OPERATION_TIP");
		if(obj != null) {
			//用上后，清掉
			AppContext.removeThreadContext("CALC_FROM_USER_OPERATION_TIP");
			return obj.toString();
		}
		return "";
	}
	
	private void getCheckRuleMsg(String checkDesc,FormBean fb,DataContainer dc,Boolean value,String condition,FormFormulaBean formulaBean,FormDataMasterBean cacheMasterData,int forceCheck) throws BusinessException{
		// Does nothing when the condition held. Otherwise it always throws, with dc filled with
		// "ruleError", "fields", "forceCheck" and "formType".
		if(!value){
			List<String> fieldNameList = new ArrayList<String>();
			StringBuilder errorStr = new StringBuilder();
			Set<FormFieldBean> fieldBeans;
			if(forceCheck != 2){
				String selfFunctionNoAuditTip = getSelfFunctionNoAuditError();
				if(Strings.isNotBlank(selfFunctionNoAuditTip)) {
					errorStr.append(selfFunctionNoAuditTip);
				} else {
					errorStr.append(ResourceUtil.getStringByParams("form.baseinfo.checkRule.exception"));
					// "@formulaDes@" becomes a line break and "&quot;" is turned back into a quote
					// before HTML escaping, so the quote is escaped only once.
					errorStr.append(Strings.isBlank(checkDesc)?"":"<br>"+Strings.toHTML(checkDesc.replaceAll("@formulaDes@", "\r\n").replaceAll("&quot;", "\"")));
					errorStr.append("<br><br>");
					errorStr.append(ResourceUtil.getString("form.forminputchoose.reaseme"));
					errorStr.append("<br>");
					errorStr.append(FormulaValidate.getValidateErrorMSG4CheckRule(condition, fb));
				}
				dc.add("ruleError", errorStr.toString());
				fieldBeans = formulaBean.getInFormulaFormFieldBean();
			} else {
				//逐个校验单一条件，汇总不满足的条件及其字段
				String formulaStr = "";
				StringBuilder sb = new StringBuilder();
				fieldBeans = new HashSet<FormFieldBean>();
				List<String> conditions = FormulaValidate.parseToSimpleConditions(condition);
				String contackWord = ResourceUtil.getString("form.baseinfo.checkRule.forcecheck.exception.and");
				for(String temp: conditions){
					FormFormulaBean tempFormulaBean = new FormFormulaBean(fb);
					tempFormulaBean.loadFromFormula(temp);
					formulaStr = tempFormulaBean.getExecuteFormulaForGroove();
					value = FormulaUtil.isMatch(formulaStr, cacheMasterData.getFormulaMap("componentType_condition"));
					if(!value){
						sb.append(FormulaValidate.getValidateErrorMSG4CheckRule(temp, fb)).append(" ").append(contackWord).append(" ");
						Set<FormFieldBean> tempSet = tempFormulaBean.getInFormulaFormFieldBean();
						fieldBeans.addAll(tempSet);
					}
				}
				String fieldErrorStr = sb.toString().trim();
				// Removes the trailing "and" left by the join. Example: "A and B and " is trimmed
				// to "A and B and" and then cut to "A and B ".
				if(fieldErrorStr.endsWith(contackWord)){
					fieldErrorStr = fieldErrorStr.substring(0, fieldErrorStr.length()-contackWord.length());
				}
				
				// A tip recorded during calculation replaces the built message.
				String selfFunctionNoAuditTip = getSelfFunctionNoAuditError();
				if(Strings.isNotBlank(selfFunctionNoAuditTip)) {
					errorStr.append(selfFunctionNoAuditTip);
				} else {
					errorStr.append(ResourceUtil.getStringByParams("form.baseinfo.checkRule.forcecheck.exception"));
					errorStr.append(Strings.isBlank(checkDesc)?"":"<br>"+Strings.toHTML(checkDesc.replaceAll("@formulaDes@", "\r\n").replaceAll("&quot;", "\"")));
					errorStr.append("<br><br>");
					errorStr.append(ResourceUtil.getString("form.forminputchoose.reaseme"));
					errorStr.append("<br>");
					errorStr.append(fieldErrorStr);
				}	
				dc.add("ruleError", errorStr.toString());
			}
			
			if(Strings.isNotEmpty(fieldBeans)){
				for (FormFieldBean formFieldBean : fieldBeans) {
					fieldNameList.add(formFieldBean.getName());
				}
			}
			dc.add("fields", fieldNameList);
			dc.put("forceCheck", forceCheck);
			dc.add("formType",(fb.getFormType() != 2 && fb.getFormType() != 3)?"flow":"unflow");	
			throw new BusinessException(dc.getJson());
		}
	}

	private boolean needRefershRelation(FormBean formBean) {
		// True when a fill-back trigger has a withholding action and some field uses a system
		// relation form. The break only leaves the inner action loop.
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
		// Delegates to the relation manager.
		return formRelationManager.isRelationData(fromMasterDataId, toMasterDataId);
	}
	
	public String removeDeeSessionData(Map<String, Object> param) {
		DataContainer dc = new DataContainer();
		// A missing id becomes 0. Failures are reported as JSON.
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
	    // Does nothing when no DEE data manager has been injected.
	    if(deeDataManager != null){
    		deeDataManager.removeDeeDataByFormDataId(formMasterId);
	    }
	}	

	@SuppressWarnings("unchecked")
	public List<FormDataBean> selectDataById(Long[] id, String tableName, String[] fields) {
		// Returns null when the table name is blank or does not contain "form" (case ignored).
		// Returns an empty list when no rows match.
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
		// Uses the first collaboration content of the template. Returns 0 when there is none.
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
			// When a query's shown columns change, it gets a new random grid id in 0 to 9999, so
			// pages drop their saved list layout. Columns are compared as concatenated names.
			// Example: old "abc" and new "ab" get a new id; queries that did not exist before are
			// skipped.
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
			// Moving a govdoc form to another category deletes its default binding.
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
		// A new owner row with a fresh id is built on every save.
		formOwner.setId(UUIDLong.longUUID());
		formOwner.setFormId(formBean.getId());
		//@FormOwnerId 表单所属人
		Long ownerId = formBean.getExtraAttr("ownerId") == null?formBean.getOwnerId():Long.valueOf(String.valueOf(formBean.getExtraAttr("ownerId"))).longValue();
		formOwner.setOwnerId(ownerId);
		formBean.setOwnerId(ownerId);
		LOGGER.info("管理员："+AppContext.currentUserName()+"保存表单："+ formBean.getId() +" 表单名称：" +formBean.getFormName());
		//@FormOwnerAccountId 可以为null
		Long ownerAccountId = formBean.getExtraAttr("ownerAccountId") == null?null:Long.valueOf(String.valueOf(formBean.getExtraAttr("ownerAccountId")));
		long accountId = AppContext.currentAccountId();
		OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
		V3xOrgMember v3xOrgMember = orgManager.getMemberById(formBean.getOwnerId());
		//修改后要根据当前 选择的授权给人 所在的单位 重新赋值
		if (formBean.getExtraAttr("groupNewAccountId") != null && !"".equals((String)formBean.getExtraAttr("groupNewAccountId"))){
			accountId =Long.valueOf((String)formBean.getExtraAttr("groupNewAccountId"));
		}
		if(accountId != -1){
			formOwner.setOrgAccountId(accountId);
		}else{
			formOwner.setOrgAccountId(v3xOrgMember.getOrgAccountId());
		}
		// With no "ownerAccountId" attribute, the chosen account becomes the owner account.
		// Otherwise the category is moved into the owner account, except for the fixed categories
		// 401, 402 and 404.
		if(ownerAccountId == null){
			formOwner.setOrgAccountId(accountId);
			ownerAccountId = accountId;
		}else{
			Long newCategoryId = formBean.getCategoryId();
			if ((formBean.getCategoryId() != 401L) && (formBean.getCategoryId() != 402L) && (formBean.getCategoryId() != 404L)) {
				newCategoryId = getNewCategory(formBean, ownerAccountId);
			}
			LOGGER.info("表单名称：" + formBean.getFormName() + ";所属应用Id:" + formBean.getCategoryId() + ";新的所属应用Id：" + newCategoryId);
			formBean.setCategoryId(newCategoryId);
			formDefinition.setCategoryId(newCategoryId);
			formOwner.setOrgAccountId(ownerAccountId);
		}
		// The cached owner object gets the new account and owner.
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
        	// A new form that is already published gets a publish log entry as well as the
        	// creation entry.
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
				count = formDataDAO.selectRecordCount(formBean.getMasterTableBean().getTableName());
			} catch (SQLException e) {
				LOGGER.error(e.getMessage(), e);
			}
        	for(FormTableBean ftb : formBean.getTableList()){
        		
        		if(count > 0){
        			ftb.putExtraAttr("hasData", count);
        		}
        		
        		// Each new table is compared with the old table of the same name to work out its
        		// column changes. Tables with no old match get no comparison.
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
    		// Only default-input, view and operation resources are deleted before the merge.
    		// InfoPath resources are replaced only when new ones are supplied.
    		formResourceDAO.delete(formBean.getId(), property_type);
        	List<FormResource> infoPathList = (List<FormResource>)formBean.getExtraAttr("infoPathResource");
        	if(infoPathList != null){
        		//删除原有InfoPath资源
        		int[] property = new int[]{Enums.FormResourcePropertyTypeEnum.InfoPath.getKey()};
        		formResourceDAO.delete(formBean.getId(), property);
        		resourceList.addAll(infoPathList);
        	}
        	formResourceDAO.merge(resourceList);
        	
        	// Owner, module rights, formulas, conditions, custom functions and relations are
        	// deleted and inserted again as full sets. The rights and formulas are evicted first.
        	formOwnerDAO.delete(formBean.getId());
        	formOwnerDAO.insert(formOwner);
            formAuthModuleDAO.deleteByFormId(formBean.getId());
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
        	
        	// Drops the saved "my query" designs of this form.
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
        	EventDispatcher.fireEventAfterCommit(updateEvent);
        }
        // Runs for both new and changed forms: binds serial numbers, saves templates, updates enum
        // references and saves report settings. A report failure is only logged.
        List<Long> serialId = serialNumberManager.getSerialNumber4FormBean(formBean);
        serialNumberManager.bindingSerialNumber(serialId, formBean.getId());
        formBindDesignManager.saveTemplate2DB(formBean);
        
        /****处理枚举引用关系*****/
        saveOrDeleteEnumRef(formBean,fb);
        
        //保存报表设置
        try{
        	Map<String, Object> map = new HashMap<String, Object>();
			map.put("formBean", formBean);
        	formReportDesignManager.saveReportSet(map);
        }catch(Exception ew){
        	LOGGER.error(ew.getMessage(), ew);
        }
        /** 删除临时编辑表单及其缓存，userId为-1的保存和isOtherSave的保存除外 */
        Long userId = AppContext.currentUserId();
        // Unless the save is marked isOtherSave or the user id is -1, the editing form and the
        // cached form are dropped. The cache is then always rebuilt from storage.
        if(formBean.getExtraAttr("isOtherSave") == null && userId != -1){
        	removeEditForm();
        	formCacheManager.removeFormBean(formBean.getId());
        }
        //导入发布的表单
        if(formBean.getExtraAttr("importpublish") != null){
        	formCacheManager.removeFormBean(formBean.getId());
        }
        formCacheManager.initForm(formBean.getId());
        
        //保存触发信息
        saveOrUpdateFormTriggerInfo(formBean);
        formTriggerManager.updateTriggerData(fb,formBean);
        //刷新门户设置菜单
        if(!isNew){
            privilegeMenuManager.updateBiz();
            portalApi.clearPortalMenusCache();
        }
        
       //修改表单权限同步
        if(formBean.isGovDocForm()){
			formPermissionConfigManager.saveorUpdate(formBean);
		}
       
        // the form's save (FlowFormSaveAllEvent): the workflow's dynamic form settings made while designing are kept
        com.rentedex.ctp.form.modules.event.FlowFormSaveAllEvent saveAll = new com.rentedex.ctp.form.modules.event.FlowFormSaveAllEvent(this);
        saveAll.setFormDefinitionId(formBean.getId());
        EventDispatcher.fireEvent(saveAll);
        //事件抛出 FlowFormSaveAllAfterEvent
        FlowFormSaveAllAfterEvent saveAllAfter=new FlowFormSaveAllAfterEvent(this);
        saveAllAfter.setFormDefinitionId(formBean.getId());
        EventDispatcher.fireEvent(saveAllAfter);
     	
	}

    /**
     * 查询下一页子表数据
     * @param tableName 子表名称
     * @param viewState 表单View的状态
     * @param rightId 权限ID
     * @param masterDataId 主表数据ID
     * @param formId 表单ID
     * @param nextPage 需要查询的子表数据ID
     * @param moduleId 业务ID
     * @return
     * @throws Exception
     */
    private List<DataContainer> getNextPageData(String tableName, int viewState, Long rightId,
                                                Long masterDataId, Long formId, String nextPage, Long moduleId)throws Exception{
        // Empty parts are skipped. Example: "11,,12" gives ids 11 and 12. Returns null when no ids
        // are left or no rows are found.
        String[] ids = nextPage.split(",");
        List<Long> nextPageIds = new LinkedList<Long>();
        for(String id : ids){
            if(StringUtil.checkNull(id)){
                continue;
            }
            nextPageIds.add(Long.parseLong(id));
        }

        if(nextPageIds.isEmpty()){
            return null;
        }

        FormBean form = formCacheManager.getForm(formId);
        FormDataMasterBean masterData = null;
        List<FormDataSubBean> nextPageData = null;
        // viewState 1 reads the rows from the user's cached record, which must exist, and then
        // drops rows marked as hidden.
        if(1 == viewState){
            masterData = getSessioMasterDataBean(masterDataId);
            nextPageData = masterData.getFormDataSubBeansByIdList(tableName, nextPageIds);
        } else {
            FormTableBean subTableBean = form.getTableByTableName(tableName);

            // Any other state builds a temporary record holding only the id, loads the rows from
            // the database and attaches the stored relation records and the module's attachments.
            masterData = new FormDataMasterBean(new HashMap<String, Object>(), form.getMasterTableBean(), new boolean[]{false});
            masterData.setId(masterDataId);

            List<Map<String, Object>> subDataMaps = formDataDAO.selectDataById(nextPageIds.toArray(new Long[nextPageIds.size()]), subTableBean, null);
            List<FormDataSubBean> subDataList = new LinkedList<FormDataSubBean>();
            for(Map<String, Object> subData : subDataMaps){
                subDataList.add(new FormDataSubBean(subData, subTableBean, masterData, new boolean[]{false}));
            }
            masterData.setSubData(tableName, subDataList,false);
            nextPageData = subDataList;

            //加载关联记录和附件
            masterData.setFormRelationRecordMap(formRelationManager.getFormRelationMap(masterDataId));
            List<Attachment> allAtts = FormService.getAllFormAttsByModuleId(moduleId);
            masterData.putExtraAttr("attachments", allAtts);
        }

        if(1 == viewState){
            // 删除不显示的子表行
            masterData.removeNotShowSubLine(tableName, nextPageIds);
        }

        if(nextPageData == null || nextPageData.isEmpty()){
            return null;
        }

        for(FormDataSubBean d : nextPageData){
            if(d == null){
                continue;
            }
            // Clears each row's cached relation group so it is worked out again while rendering.
            d.getExtraMap().remove("relationGroup");
        }

        FormAuthViewBean auth = form.getAuthViewBeanById(rightId);
        // Rows read from the database are rendered with a read-only copy of the right.
        if(1 != viewState){
            auth = (FormAuthViewBean)auth.cloneWithRight(Enums.FieldAccessType.browse);
        }
        Set<DataContainer> result = formDataManager.getSubDataLineContainer(form, auth, masterData, new LinkedHashSet<FormDataSubBean>(nextPageData),null);

        // H5需要在返回之前把信息放入线程上下文
    	if(FormUtil.isH5()){
    		FormUtil.putInfoToThreadContent(masterData, form,auth);
    	}
        return new LinkedList<DataContainer>(result);
    }

    /**
     * 保存双向关联触发器到目标表单
     * @param formBean
     * @throws BusinessException
     */
    public void saveOrUpdateFormTriggerInfo(FormBean formBean)throws BusinessException{
        // A linkage trigger that has both a forward action (which names the target form) and a
        // back action is copied into the target form as a new trigger. The copy holds only the
        // back actions. If there are several forward actions, the last one picks the target.
        List<FormTriggerBean> triggerList = formBean.getTriggerList();
        for (FormTriggerBean trigger : triggerList) {
            Long toFormId = null;
            FormTriggerBean toFormTriggerBean = null;
            if(FormTriggerBean.TriggerType.LinkageSet.getKey() == trigger.getType()){
                List<FormTriggerActionBean> actions = trigger.getActions();
                if(Strings.isNotEmpty(actions)){
                    for(FormTriggerActionBean action: actions){
                        if(Enums.TriggerType.BILATERAL_GO.getKey().equals(action.getType())){
                            toFormId = Long.parseLong(action.getParam("formId").toString());
                        }
                        if(Enums.TriggerType.BILATERAL_BACK.getKey().equals(action.getType())){
                            try {
                                toFormTriggerBean = (FormTriggerBean)trigger.clone(formBean);
                            } catch (CloneNotSupportedException e) {
                                LOGGER.error("", e);
                            }
                        }
                    }
                }
            }

            if(toFormId != null && toFormTriggerBean != null){
                FormBean toFormBean = formCacheManager.getForm(toFormId);
                if(toFormBean == null){
                    // 目标表单不存在，则跳过
                    continue;
                }
                //根据目标触发器和目标表单，修改toFormTriggerBean，然后保存
                toFormTriggerBean.setFormTriggerId(toFormTriggerBean.getId()); // 设置一个表单触发器id
                toFormTriggerBean.setNewId();
                toFormTriggerBean.setFormId(toFormId);
                toFormTriggerBean.setFormBean(toFormBean);
                //重设表单触发条件
                FormTriggerConditionBean conditionBean = toFormTriggerBean.getTriggerConditionBean(FormTriggerBean.ConditionType.form);
                // The copy's form condition is reset to "met again" with no formula.
                if(conditionBean != null){
                    conditionBean.setParam(FormTriggerBean.TriggerConditionState.Condition_MetAgain.getKey());
                    conditionBean.setFormulaId("");
                }
                List<FormTriggerActionBean> toActions = new ArrayList<FormTriggerActionBean>();
                for (FormTriggerActionBean tempAction : toFormTriggerBean.getActions()) {
                    if (Enums.TriggerType.BILATERAL_BACK.getKey().equals(tempAction.getType())) {
                        try {
                            FormTriggerActionBean toAction = (FormTriggerActionBean)tempAction.clone(toFormTriggerBean);
                            // Copied actions start with no state.
                            toAction.setState(null);
                            toAction.setFormTriggerId(toFormTriggerBean.getFormTriggerId());
                            toActions.add(toAction);
                        } catch (CloneNotSupportedException e) {
                            LOGGER.error("", e);
                        }
                    }
                }
                toFormTriggerBean.setActions(toActions);
                List<FormTriggerBean> toTriggerList = toFormBean.getTriggerList();
                // An earlier copy with the same formTriggerId is removed before the new one is
                // added, so saving again does not duplicate it.
                for(FormTriggerBean tempTrigger : toTriggerList){
                    if(toFormTriggerBean.getFormTriggerId().equals(tempTrigger.getFormTriggerId())){
                        toFormBean.removeTrigger(tempTrigger.getId());
                    }
                }
                toFormBean.addTriggerBean(toFormTriggerBean);
                FormDefinition toFormDefinition = toFormBean.toFormDefinition();
                // The target's own modify date is kept, and its cache is rebuilt.
                toFormDefinition.setModifyTime(toFormBean.getModifyDate());
                formDefinitionDAO.update(toFormDefinition);
                formCacheManager.removeFormBean(toFormId);
                formCacheManager.initForm(toFormId.longValue());
            }
        }
    }

    /**
     * 绑定或删除对应的表单与枚举的关系
     * @param cacheForm,dbForm
     */

    public void saveOrDeleteEnumRef(FormBean cacheForm,FormBean dbForm)throws BusinessException{
        // Compares the enums used by the new and old versions of a form. Example: old {1,2} and
        // new {2,3} bind 3 and unbind 1.
        Set<Long> cacheBindEnum = new HashSet<Long>();
    	Set<Long> oldBindEnum = new HashSet<Long>();
        long formId = 0;
        if(cacheForm != null){
            formId = cacheForm.getId();
        	for(FormFieldBean ffb :cacheForm.getAllFieldBeans()){
            	long enumId = 0;
            	//外部数据界面显示为输入型的时候取formatEnumId
            	if(FormFieldComBean.FormFieldComEnum.OUTWRITE == ffb.getInputTypeEnum()){
            		enumId = ffb.getFormatEnumId();
            	}else{
            		enumId = ffb.getEnumId();
            	}
            	if(enumId==0){
            		continue;
	            }
	            CtpEnumBean ceb = enumManagerNew.getEnum(enumId);
                if(ceb == null){
                    LOGGER.error("formName:" + cacheForm.getFormName()+",fieldName:"+ffb.getName()+",enumId:["+ enumId + " ] is not find enum;");
                    continue;
                }
	            cacheBindEnum.add(enumId);
        	}
        }
        if(dbForm != null){
            // When both forms are given, the old form's id is the one used for binds.
            formId = dbForm.getId();
        	for(FormFieldBean ffb :dbForm.getAllFieldBeans()){
            	long enumId = 0;
            	//外部数据界面显示为输入型的时候取formatEnumId
            	if(FormFieldComBean.FormFieldComEnum.OUTWRITE == ffb.getInputTypeEnum()){
            		enumId = ffb.getFormatEnumId();
            	}else{
            		enumId = ffb.getEnumId();
            	}
            	if(enumId==0){
            		continue;
	            }
	            CtpEnumBean ceb = enumManagerNew.getEnum(enumId);
                if(ceb == null){
                    LOGGER.error("formName:" + dbForm.getFormName()+",fieldName:"+ffb.getName()+",enumId:["+ enumId + " ] is not find enum;");
                    continue;
                }
                oldBindEnum.add(enumId);
	        }
        }
	    
	    //新增关联关系，先遍历缓存信息
	    Set<Long> updateBindEnum = new HashSet<Long>();
	    updateBindEnum.addAll(cacheBindEnum);
	    updateBindEnum.removeAll(oldBindEnum);

        List<CtpEnumBind> ctpEnumBindList = new ArrayList<CtpEnumBind>();
	    for(Long enumId :updateBindEnum){
	    	//修改枚举 关联关系 标志位
	    	enumManagerNew.updateEnumRef(enumId);
	    	CtpEnumBind ctpEnumBind = new CtpEnumBind();
	    	ctpEnumBind.setNewId();
	    	ctpEnumBind.setEnumId(enumId);
	    	ctpEnumBind.setIsEnumitem("N");
	    	ctpEnumBind.setModuleId(formId);
	    	ctpEnumBind.setModuleType(ApplicationCategoryEnum.form.getKey());
	    	ctpEnumBindList.add(ctpEnumBind);
	    	
	    }
		enumBindManager.saveAllEnumBinds(ctpEnumBindList);
		
		//删除关联关系，先遍历数据库现有信息
		updateBindEnum.clear();
	    updateBindEnum.addAll(oldBindEnum);
	    updateBindEnum.removeAll(cacheBindEnum);
        // For a dropped enum, this form's binds on the enum and on its items are deleted. The
        // referenced flags are cleared only when no other module has a bind on the enum or any of
        // its items.
        for(Long enumId :updateBindEnum){
        	boolean isUpdateEnum = true;
        	List<CtpEnumBind> deleteBindList = new ArrayList<CtpEnumBind>();
        	List<CtpEnumItem> itemList = enumManagerNew.getEmumItemByEmumId(enumId);
        	for(CtpEnumItem ctpEnumItem:itemList){
        		List<CtpEnumBind> itemBindList = enumBindManager.selectAllEnumBinds(ctpEnumItem.getId());
        		if(itemBindList != null){
                    for(Iterator<CtpEnumBind> itemBindIt = itemBindList.iterator();itemBindIt.hasNext();){
                        CtpEnumBind bind = itemBindIt.next();
                       if(bind.getModuleId().longValue()!=formId){
                    	   isUpdateEnum = false;
                       }else{
                    	   deleteBindList.add(bind);
                       }
        		    }
        		}
        	}
        	List<CtpEnumBind> bindList = enumBindManager.selectAllEnumBinds(enumId);
        	 if(bindList != null){
                 for(Iterator<CtpEnumBind> bindIt = bindList.iterator();bindIt.hasNext();){
                     CtpEnumBind bind = bindIt.next();
                    if(bind.getModuleId().longValue()!=formId){
                 	   isUpdateEnum = false;
                    }else{
                 	   deleteBindList.add(bind);
                    }
     		    }
        	 }
        	 if(isUpdateEnum){
        		 for(CtpEnumItem ctpEnumItem:itemList){
        			 enumManagerNew.updateEnumItemRef(ctpEnumItem.getId(), "N");
        		 }
        		 enumManagerNew.updateEnumRef(enumId, "N");
        	 }
        	 if(!deleteBindList.isEmpty()){
        		 enumBindManager.deleteEnumBinds(deleteBindList);
        	 }
        }
    }


	/**
	 * 根据表单Id和相关参数查询移动端列表数据
	 * @param params
	 * @return
	 */
	public String getFormMasterData4Mobile(Map<String,Object> params){
		List<Map<String,Object>> listResult = new ArrayList<Map<String,Object>>();
		Map<String, Object> result = null;
		JSONValue jsonValue = null;
		FormBean fb = null;
		String retValue="";
		try{
			FlipInfo flipInfo = new FlipInfo();
			// The page defaults to 1 and is taken out of params before the query. Only items with
			// index in [(page-1)*size, page*size) of the returned data are shown.
			int page = params.get("page") != null ? Integer.parseInt(params.get("page").toString()) : 1;
			flipInfo.setPage(page);
			params.remove("page");
			flipInfo = getFormMasterDataListByFormId(flipInfo, params,false);
			fb =params.get("formId") !=null? formCacheManager.getForm(Long.parseLong(params.get("formId").toString())):null;
			FormBindAuthBean auth = fb.getBind().getFormBindAuthBean(String.valueOf(params.get("formTemplateId")));
			List<SimpleObjectBean> showFields = auth.getShowFieldList();
			List list= flipInfo.getData();
			if (Strings.isNotEmpty(list)){
				int startAt = (page -1) * flipInfo.getSize();
				int endAt = page * flipInfo.getSize();
				for(int k=0;k<list.size();k++){
					List<Map<String,Object>> listItemData = new ArrayList<Map<String,Object>>();
					if((k>=startAt)&&(k<endAt)){
						Map dataMap = (Map)list.get(k);
						result = new HashMap<String, Object>();
						//key 代表他下面属于哪一条数据
						result.put("listId", dataMap.get("id"));
						if(null != fb){
							dataMap.keySet().iterator();
							Map<String,Object> fieldValMap = null;
							for(SimpleObjectBean sob : showFields){
								String fname = sob.getName();
								if(StringUtil.checkNull(fname)){
									continue;
								}
								String fshowName =sob.getValue();
								fieldValMap = new HashMap<String,Object>(2);
								fieldValMap.put("listTitle", fshowName);
								// A show field named "table.field" reads the value stored under
								// the part after the first dot.
								if(fname.indexOf(".") != -1){
									fieldValMap.put("listContent",dataMap.get(fname.split("[.]")[1]));
								}else{
									// The start member column is turned into its display name.
									// Other values are used as stored.
									if(fname.equalsIgnoreCase(Enums.MasterTableField.start_member_id.getKey())){
										Enums.MasterTableField masterTableField = Enums.MasterTableField.getEnumByKey(fname);
										fieldValMap.put("listContent",masterTableField.getFormFieldBean().getDisplayValue(dataMap.get(fname))[1]);
									}else{
										fieldValMap.put("listContent", dataMap.get(fname));
									}
									
								}
								listItemData.add(fieldValMap);
							}
						}
						//一条数据的数据集合
						result.put("listData", listItemData);
						//此字段控制手机端详细按钮能否点击,false 可以点击 true 不能点击
						result.put("lockState", false);
						listResult.add(result);
					}
				}
				if(Strings.isNotEmpty(listResult)){
					jsonValue= JSONMapper.toJSON(listResult);
					retValue = jsonValue.render(false);
				}
			}
		}catch(Exception e){
			LOGGER.error("无流程数据移动端查询报错：",e);
		}
		return (Strings.isNotEmpty(listResult) ? retValue : "");
	}



	public String checkSessioMasterDataExists(String formMasterId){
		// A malformed id becomes 0 through NumberUtils.toLong. Returns a localized message when
		// nothing is cached, and "" otherwise.
		FormDataMasterBean cacheMasterData = getSessioMasterDataBean(NumberUtils.toLong(formMasterId));
		if(cacheMasterData == null){
			return ResourceUtil.getString("form.cache.data.delete.label");
		}
		return "";
	}
    
    /**
     * 校验缓存中的数据是否存在，以及数据是否已被删除
     */
    @AjaxAccess
    public String checkSessioMasterDataExists(String formMasterId,Long formId)throws BusinessException, SQLException{
    	// Also checks that the record still exists in the master table. If it was deleted, the
    	// cache entry and the user's lock are cleared and a deletion message is returned.
    	FormDataMasterBean cacheMasterData = getSessioMasterDataBean(NumberUtils.toLong(formMasterId));
    	if(cacheMasterData == null){
    		return ResourceUtil.getString("form.cache.data.delete.label");
    	}
    	if(!checkDelete(formId,formMasterId)){
    		removeSessionMasterDataBean(Long.valueOf(formMasterId));
    		return ResourceUtil.getString("form.exception.formdatadelete");
    	}
    	return "";
    }
   
    /**
     * 显示更多数据
     * @param params
     *  参数有一个tableName表示从哪个子表中取数据
     *       一个viewState，为1时从缓存中的主表数据取子表数据
     *       一个rightId，表示权限信息
     *       一个dataId，表示主表数据ID
     *       一个formId表示用的什么表单
     *       一个nextPage，表示后一页的子表数据ids，以逗号分隔
     *       一个moduleId，用于查询附件
     * @return
     */
    @AjaxAccess
    public String showMore(Map<String, Object> params)throws Exception{
        // Returns {"result":"noMore"} when nothing is found. Otherwise returns "success" with the
        // rendered rows under "datas".
        DataContainer dc = new DataContainer();
        String tableName = ParamUtil.getString(params, "tableName");
        int viewState = ParamUtil.getInt(params, "viewState");
        Long rightId = ParamUtil.getLong(params, "rightId", 0L);
        Long dataId = ParamUtil.getLong(params, "dataId", 0L);
        Long formId = ParamUtil.getLong(params, "formId", 0L);
        String nextPage = ParamUtil.getString(params, "nextPage");
        Long moduleId = ParamUtil.getLong(params, "moduleId", 0L);

        List<DataContainer> result = this.getNextPageData(tableName, viewState, rightId, dataId, formId, nextPage, moduleId);
        if(result == null || result.isEmpty()){

            dc.put("result", "noMore");
        } else {
            dc.put("result", "success");
            dc.put("datas", result);
        }
        return dc.getJson();
    }


    /**
     * 显示全部数据
     * @param params
     *  参数有一个viewState，为1时从缓存中的主表数据取子表数据
     *       一个rightId，表示权限信息
     *       一个dataId，表示主表数据ID
     *       一个formId表示用的什么表单
     *       一个moduleId，用于查询附件
     *       一个datas，格式为 子表名:子表数据ids，多个以分号分隔
     * @return
     * @throws Exception
     */
    @AjaxAccess
    public String showAllBeforePrint(Map<String, Object> params)throws Exception {
        DataContainer dc = new DataContainer();
        int viewState = ParamUtil.getInt(params, "viewState");
        Long rightId = ParamUtil.getLong(params, "rightId", 0L);
        Long masterDataId = ParamUtil.getLong(params, "dataId", 0L);
        Long formId = ParamUtil.getLong(params, "formId", 0L);
        Long moduleId = ParamUtil.getLong(params, "moduleId", 0L);
        // "datas" has the form "table:ids;table:ids", for example "t1:5,6;t2:9". Entries without
        // exactly one colon are skipped, and the rows of all tables are returned together.
        String dataIdStr = ParamUtil.getString(params, "datas");

        String[] dataIds = dataIdStr.split(";");
        List<DataContainer> result = new LinkedList<DataContainer>();
        for (String dataId : dataIds) {
            if(StringUtil.checkNull(dataId)){
                continue;
            }
            String[] p = dataId.split(":");
            if (p.length != 2) {
                continue;
            }
            String tableName = p[0];
            String d = p[1];
            List<DataContainer> temp = getNextPageData(tableName, viewState, rightId, masterDataId, formId, d, moduleId);
            if (temp == null || temp.isEmpty()) {
                continue;
            }
            result.addAll(temp);
        }

        if(result == null || result.isEmpty()){
            dc.put("result", "noMore");
        } else {
            dc.put("result", "success");
            dc.put("datas", result);
        }
        return dc.getJson();
    }	//移动端业务配置
	
	
	
	

	/**
	 * 获得自定义二维码产生相关参数
	 * @param map
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@AjaxAccess
	public Map<String, Object> getBarcodeParams(Map<String, Object> map) {
		// Returns an empty map when the form or field is unknown. Otherwise returns the generator
		// parameters under "paramMap" and the form context under "customMap".
		Long formId = ParamUtil.getLong(map, "formId", 0l);// 表单ID
		String fieldName = ParamUtil.getString(map, "fieldName", "");// 表单字段名
		Long dataId = ParamUtil.getLong(map, "dataId", 0l);// 主表数据ID
		Map<String, Object> result = new HashMap<String, Object>();// 结果集
		Map<String, Object> paramMap = new HashMap<String, Object>();// 二维码产生库要求参数
		Map<String, Object> customMap = new HashMap<String, Object>();// 用来缓存自定义信息

		FormBean fb = this.getForm(formId);
		if (fb == null) {
			return result;
		}

		FormFieldBean ffb = fb.getFieldBeanByName(fieldName);
		if (ffb == null) {
			return result;
		}

		String barcodeAttr = ffb.getBarcodeAttr();// 二维码字段属性
		Map<String, String> attrMap = new HashMap<String, String>();
		if (Strings.isNotBlank(barcodeAttr)) {
			// jsonToMap
			attrMap = (Map<String, String>) JSONUtil.parseJSONString(barcodeAttr);
		}

		// The size option is multiplied by 50 for both width and height. The default of 4 gives
		// 200.
		int width = Integer.valueOf(Strings.isBlank(attrMap.get("sizeOption")) ? "4" : attrMap.get("sizeOption")) * 50;// 二维码大小
		String encrypt = Strings.isBlank(attrMap.get("encrypt")) ? "0" : attrMap.get("encrypt");// 加密方式(0,不加密)
		// Encrypt "0", the default, gives encode level "no". Any other value gives "normal".
		String encodeLevel = "0".equals(encrypt) ? "no" : "normal";// 加密级别
		String errorCorrectionLevel = Strings.isBlank(attrMap.get("correctionOption")) ? Enums.BarcodeCorrectionOption.middle.getKey() : attrMap.get("correctionOption");// 容错级别(纠错)
		String barcodeFormat = Strings.isBlank(attrMap.get("barcodeType")) ? Enums.BarcodeType.matrix.getKey() : attrMap.get("barcodeType");// 二维码格式
		// A stored literal "null" also falls back to the matrix format.
		if("null".equals(barcodeFormat)){
			barcodeFormat = Enums.BarcodeType.matrix.getKey();// 二维码格式
		}
		Long moduleId = ParamUtil.getLong(map, "moduleId", 0l);// 模块ID
		boolean isUnFlow = fb.getFormType() == 2 || fb.getFormType() == 3;
		//无流程表单以数据ID作为引用
		moduleId = isUnFlow ? dataId : moduleId;

		paramMap.put("width", width);
		paramMap.put("height", width);
		paramMap.put("reference", moduleId);
		// A fresh sub reference is made on every call.
		paramMap.put("subReference", UUIDUtil.getUUIDLong());
		paramMap.put("encodeLevel", encodeLevel);
		paramMap.put("errorLevel", errorCorrectionLevel);
		paramMap.put("barcodeFormat", barcodeFormat);
		paramMap.put("codeType", "form");
		paramMap.put("throwException", true);// 有错误的情况下抛出错误

		customMap.put("formId", formId);
		customMap.put("fieldName", fieldName);
		customMap.put("dataId", dataId);
		customMap.put("rightId", ParamUtil.getLong(map, "rightId", 0l));
		customMap.put("recordId", ParamUtil.getLong(map, "recordId", 0l));
		customMap.put("moduleId", moduleId);
		customMap.put("contentType", ParamUtil.getInt(map, "contentType", MainbodyType.FORM.getKey()));
		customMap.put("viewState", ParamUtil.getInt(map, "viewState", 2));
		customMap.put("formType", fb.getFormType());

		result.put("paramMap", paramMap);
		result.put("customMap", customMap);
		return result;
	}
	
	/**
	 * 判断formBean是否含有附件字段
	 * @param formBean
	 * @return
	 * @throws BusinessException
	 */
	public boolean hasAttachment(FormBean formBean) throws BusinessException {
		
		boolean hasAttachment = false;
		// A null form has no attachment fields.
		if (formBean == null) {
			return hasAttachment;
		}
		
		List<FormFieldBean> allField = formBean.getAllFieldBeans();
		
		for (FormFieldBean tempField: allField) {
			if (tempField.isAttachment(true, true)) {
				hasAttachment = true;
				break;
			}
		}
		return hasAttachment;
	}

    /**
     * 根据表单无流程绑定的模块权限汇总授权信息
     * @param formBean
     * @return
     */
    public AuthorizationInfo getAuthByFormBean(FormBean formBean) {
        // Collects the organizations granted access through bind-app rights of every unbound
        // template, one set per organization type. The sets drop duplicates, and the list order is
        // not fixed.
        AuthorizationInfo ai = new AuthorizationInfo();
        Set<Long> ownerSet = new HashSet<Long>();
        Set<Long> departmentSet = new HashSet<Long>();
        Set<Long> teamSet = new HashSet<Long>();
        Set<Long> levelSet = new HashSet<Long>();
        Set<Long> accountSet = new HashSet<Long>();
        Set<Long> postSet = new HashSet<Long>();

        Map<String, FormBindAuthBean> unFlowMap = formBean.getBind().getUnFlowTemplateMap();
        for(Map.Entry<String, FormBindAuthBean> tempBind : unFlowMap.entrySet()) {
            List<FormModuleAuth> moduleAuthList = tempBind.getValue().getModuleAuthList();
            for(FormModuleAuth tempAuth : moduleAuthList) {
                if (tempAuth.getModuleType() == Enums.FormModuleAuthModuleType.BindAppForm.getKey()) {
                    //单位
                    if (tempAuth.getOrgType() == Enums.FormModuleAuthOrgType.Account.getKey()) {
                        accountSet.add(tempAuth.getOrgId());
                    }
                    //团队
                    if (tempAuth.getOrgType() == Enums.FormModuleAuthOrgType.Team.getKey()) {
                        teamSet.add(tempAuth.getOrgId());
                    }
                    //职务
                    if (tempAuth.getOrgType() == Enums.FormModuleAuthOrgType.Level.getKey()) {
                        levelSet.add(tempAuth.getOrgId());
                    }
                    //部门
                    if (tempAuth.getOrgType() == Enums.FormModuleAuthOrgType.Department.getKey()) {
                        departmentSet.add(tempAuth.getOrgId());
                    }

                    //岗位
                    if (tempAuth.getOrgType() == Enums.FormModuleAuthOrgType.Post.getKey()) {
                        postSet.add(tempAuth.getOrgId());
                    }
                    //人员
                    if (tempAuth.getOrgType() == Enums.FormModuleAuthOrgType.Member.getKey()) {
                        ownerSet.add(tempAuth.getOrgId());
                    }
                }
            }
        }
        ai.setOwner(new ArrayList<Long>(ownerSet));
        ai.setAccount(new ArrayList<Long>(accountSet));
        ai.setDepartment(new ArrayList<Long>(departmentSet));
        ai.setLevel(new ArrayList<Long>(levelSet));
        ai.setTeam(new ArrayList<Long>(teamSet));
        ai.setPost(new ArrayList<Long>(postSet));
        return ai;
    }

    /*****************************表单数据更新权限控制******************************/
    /**
     * 判断当前用户是否可以进行导出操作
     * @param formId 表单ID
     * @param subReferenceId 子引用ID
     * @param userId 用户ID
     * @return
     */
    public Map<String, Object> canDownload(Long formId, Long subReferenceId, Long userId) {
        // Delegates to the data manager; the other record methods below do the same for batch
        // update and download records.
        return formDataManager.canDownload(formId, subReferenceId, userId);
    }

    /**
     * 判断当前用户是否可以进行更新操作
     * @param formId 表单ID
     * @param subReferenceId 子引用ID
     * @param userId 用户ID
     * @return
     */
    public Map<String, Object> canBatchUpdate(Long formId, Long subReferenceId, Long userId) {
        return formDataManager.canBatchUpdate(formId, subReferenceId, userId);
    }

    /**
     * 添加数据下载记录
     * @param formId
     * @param subReferenceId
     * @param userId
     */
    public void addDownlaodRecord(Long formId, Long subReferenceId, Long userId) {
        formDataManager.addDownlaodRecord(formId, subReferenceId, userId);
    }

    /**
     * 添加数据批量更新记录
     * @param formId
     * @param subReferenceId
     * @param userId
     */
    public void addBatchUpdateRecord(Long formId, Long subReferenceId, Long userId) {
        formDataManager.addBatchUpdateRecord(formId, subReferenceId, userId);
    }

    /**
     * 删除正在更新记录
     * @param formId
     * @param subReferenceId
     * @param userId
     */
    public void removeBatchUpdateRecord(Long formId, Long subReferenceId, Long userId) {
        formDataManager.removeBatchUpdateRecord(formId, subReferenceId, userId);
    }

    /**
     * 删除正在导出的数据记录
     * @param formId
     * @param subReferenceId
     * @param userId
     */
    public void removeDownloadRecord(Long formId, Long subReferenceId, Long userId) {
        formDataManager.removeDownloadRecord(formId, subReferenceId, userId);
    }

	/**
     * 根据控件名称修改控件的值，并且回显到html
     *
     * @return
     */
    @AjaxAccess
    public String updateFieldValByName(String formId, String rightId, String dataId, String fieldName, String val) {
        String s = "";
        // Returns "" when any argument is null, the record is not cached, or the field is not on
        // the master table. Ids that are not numbers throw NumberFormatException.
        if (null == dataId || null == formId || null == rightId || fieldName == null) {
            return s;
        }
        FormBean form = this.getForm(Long.parseLong(formId));
        FormDataMasterBean masterBean = getSessioMasterDataBean(Long.parseLong(dataId));
        FormAuthViewBean auth = formCacheManager.getAuth(Long.parseLong(rightId));
        if (masterBean != null && form != null) {
            FormFieldBean field = masterBean.getFormTable().getFieldBeanByName(fieldName);
            if (field != null) {
                // The value is set on the cached record with no recalculation. Only this field's
                // HTML is rendered again.
                masterBean.addFieldValue(fieldName, val);
                LOGGER.info("客开修改表单"+form.getFormName()+"的数据" + dataId + "修改值" + fieldName + " " + String.valueOf(val));
                try {
                    s = FormFieldComBean.FormFieldComEnum.getHTML(form, field, auth.getFormAuthorizationField(fieldName),masterBean);
                } catch (BusinessException e) {
                	LOGGER.error(e.getMessage(), e);
                }
            }
        }
        return s;
    }

    /**
     * 根据字段显示名称取数据
     *
     * @param dataId 数据id
     * @param displayNameStr 字段显示名称，逗号分隔
     * @return
     */
    @AjaxAccess
    public String getFormDataJsonStrByFieldNames(String dataId, String displayNameStr) {
        DataContainer dc = new DataContainer();
        List<DataContainer> fieldVals = new ArrayList<DataContainer>();
        // Names are matched against master-table display names, and unknown names are skipped. A
        // record that is not cached gives {"data":[]}.
        FormDataMasterBean masterData = getSessioMasterDataBean(Long.parseLong(dataId));
        if (masterData != null) {
            FormTableBean masterTable = masterData.getFormTable();
            if (displayNameStr != null) {
                String[] displayNames = displayNameStr.split(",");
                if (displayNames.length > 0) {
                    for (String displayName : displayNames) {
                        FormFieldBean field = masterTable.getFieldBeanByDisplay(displayName);
                        if (field == null) {
                            continue;
                    	}
                        FormFieldBean realField;
						try {
							realField = field.findRealFieldBean();
	                        if(realField != null) {
	                        	 DataContainer fieldVal = new DataContainer();
	      		                 fieldVal.add("name", displayName);
	      		                String inputType = realField.getInputType();
	      		                 fieldVal.add("val", realField.getVal4Office(masterData));
	      		                 fieldVal.add("type", inputType);
	      		                fieldVals.add(fieldVal);
	                        }
						} catch (BusinessException e) {
							LOGGER.error(e.getMessage(), e);
						}
                            
                    }
                }
            }
        }
        dc.add("data", fieldVals);
        return dc.getJson();
    }

    /**
     * 复制正文附件到新的引用下，需要时按标题重命名
     *
     * @param ref
     * @param newRef
     * @param title
     */
    public List<Attachment> saveOfficeContent(long ref, long subRef, long newRef, long newSubRef, String title, boolean needUpdateFileName) {
        // Copies the attachments under the form category to the new reference and returns all
        // attachments found there.
        attachmentManager.copy(ref, subRef, newRef, newSubRef, ApplicationCategoryEnum.form.getKey(), AppContext.currentUserId(), AppContext.currentAccountId());

        List<Attachment> atts = attachmentManager.getByReference(newRef, newSubRef);
        if (needUpdateFileName && atts != null && atts.size() > 0) {
            for (Attachment att : atts) {
                // Each attachment is renamed to the title followed by "[正文].doc". A null title
                // leaves just "[正文].doc".
                att.setFilename((title != null ? title : "") + "[正文].doc");
                this.getAttachmentManager().update(att);
            }
        }

        return atts;
    }

    /**
     * 复制公文正文附件到新的引用下，需要时按标题重命名
     *
     * @param ref
     * @param newRef
     * @param title
     */
    public List<Attachment> saveGovdocOfficeContent(long ref, long subRef, long newRef, long newSubRef, String title, boolean needUpdateFileName) {
        // Same as saveOfficeContent, but the copies are filed under the edoc category.
        attachmentManager.copy(ref, subRef, newRef, newSubRef, ApplicationCategoryEnum.edoc.getKey(), AppContext.currentUserId(), AppContext.currentAccountId());

        List<Attachment> atts = attachmentManager.getByReference(newRef, newSubRef);
        if (needUpdateFileName && atts != null && atts.size() > 0) {
            for (Attachment att : atts) {
                att.setFilename((title != null ? title : "") + "[正文].doc");
                this.getAttachmentManager().update(att);
            }
        }

        return atts;
    }
    
    /**
     * 更新表单修改时间
     *
     * @param formId 表单ID
     * @param modifyTime 保存时间
     */
    public void updateFormModifyTime(Long formId, Date modifyTime) throws BusinessException {
        // Writes only the modify time of the form definition.
        formDefinitionDAO.updateFormModifyTime(formId, modifyTime);
    }
    
    /**
     * 查询结果集
     *
     * @param param
     * @return
     */
    public Map<String, Object> getQueryData4Phone(FlipInfo flipInfo, Map<String, Object> param) throws BusinessException {
        return formDataManager.getQueryData4Phone(flipInfo, param);
    }

    /**
     * 查询指标
     *
     * @param formId           表单ID
     * @param queryBeanId      查询条件Id
     * @param indicatorId
     * @return
     */
    public Map<Long, Object> selectData4PhoneIndicator(Long formId, Long queryBeanId, Long indicatorId) throws BusinessException {
        return formDataManager.selectData4PhoneIndicator(formId, queryBeanId, indicatorId);
    }

    /**
     * 获得查询树的结构
     *
     * @param param
     * @return
     */
    public List<FormTreeNode> getQueryList4Tree(Map<String, String> param) throws BusinessException {
    	// Marks the caller's map as a phone query before delegating.
    	param.put("isPhoneQuery", "isPhoneQuery");
        return formQueryResultManager.getQueryList4Tree(param);
    }

    /**
     * 按分类名称在指定单位下查找分类，找不到时取一个默认分类
     *
     * @param form
     * @return
     * @throws BusinessException 
     */
    public long getNewCategory(FormBean form, Long accountId) throws BusinessException {
        // Categories 5 and 6 are returned unchanged. Other categories are found by name in the
        // target account, preferring the one with the same id and otherwise taking the first
        // match.
        long categoryId = form.getCategoryId();
        if (form.getCategoryId() != 5L && form.getCategoryId() != 6L) {
            long newCategoryId = -1l;
            CtpTemplateCategory ctpTemplateCategory = templateManager.getCtpTemplateCategory(categoryId);
            if (ctpTemplateCategory != null) {
                List<CtpTemplateCategory> newCtpTemplateCategoryList = templateManager.getCategoryByName(ctpTemplateCategory.getName(), accountId);
                if (newCtpTemplateCategoryList != null && !newCtpTemplateCategoryList.isEmpty()) {
                    //查询分类名称，返回ID相同的分类
                    for (CtpTemplateCategory temp : newCtpTemplateCategoryList) {
                        if (temp.getId() == categoryId) {
                            newCategoryId = temp.getId();
                            break;
                        }
                    }
                    if (newCategoryId == -1L) {
                        newCategoryId = newCtpTemplateCategoryList.get(0).getId();
                    }
                  return newCategoryId;
                }else{
                	// With no category of that name, or an unknown source category, the first form
                	// or collaboration category of the account is used.
                	newCategoryId = getOneCtpTemplateCategoryId(categoryId, accountId);
                }
            }else{
            	newCategoryId = getOneCtpTemplateCategoryId(categoryId, accountId);
            }
            return newCategoryId;
        } else {
            return categoryId;
        }
    }

    /**
     * 获取关联表单文档
     *
     * @param flipInfo
     * @param param
     * @return
     * @throws BusinessException
     */
    public FlipInfo getRelationAffairs(FlipInfo flipInfo, Map<String, Object> param) throws BusinessException {
        return formRelationManager.getRelationAffairs(flipInfo, param);
    }
    
    /**
     * 在数据权限控制中，验证流程外控件权限
     *
     * @param formId 表单ID
     * @param templateId 流程模板Id/无流程表单Id
     * @param rightId  权限Id
     * @param operation 操作
     * @return
     * @throws BusinessException 
     */
    @AjaxAccess
    public String validUnflowOperation(Long formId, String templateId, String rightId,
    		String operation) throws BusinessException {
    	// Returns "" when the operation is allowed and the localized forbidden message otherwise.
    	// It fails when the form is disabled, the template is not bound, or the user has no right
    	// there.
    	String msg = ResourceUtil.getString("bizconfig.use.authorize.forbidden");
    	FormBean formBean = formCacheManager.getForm(formId);
    	if(!isEnabled(formBean)){
    		return msg;
    	}
    	FormBindAuthBean bindAuthBean = formBean.getBind().getFormBindAuthBean(templateId);
    	if(bindAuthBean == null){
    		return msg;
    	}
    	if(bindAuthBean.checkRight(AppContext.currentUserId())){
    		//无流程基础表单默认都有权限
    		if(formBean.getFormType() == Enums.FormType.baseInfo.getKey()){
    			return "";
    		}
    		// A blank operation only needs the binding right. "update" needs rightId among the
    		// update rights, and any other operation needs an entry whose value is not blank and
    		// not "false".
    		if(Strings.isNotBlank(operation)){
        		if(FormBindAuthBean.AuthName.UPDATE.getKey().equals(operation)){
        			//更新权限
        			boolean valid = false;
        			for(SimpleObjectBean obj : bindAuthBean.getUpdateAuthList()){
        				if(obj.getValue().equals(rightId)){
        					valid = true;
        					break;
        				}
        			}
        			if(!valid){
        				return msg;
        			}
				}else{
					SimpleObjectBean simpleObjectBean = bindAuthBean.getAuthObjByName(operation);
					if(simpleObjectBean == null || "false".equals(simpleObjectBean.getValue()) || Strings.isBlank(simpleObjectBean.getValue())){
						return msg;
					}
				}
			}
    		return "";
    	}else{
    		return msg;
    	}
    }

    /**
     * 获取表单触发事件队列列表
     *
     * @param flipInfo
     * @param params   表单ID和数据ID
     * @return
     * @throws BusinessException
     * @throws SQLException 
     */
    @AjaxAccess
    public FlipInfo getTriggerEventQueneList(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException, SQLException {
    	new LinkedHashMap<String, String>();
    	// Delegates to the trigger manager.
    	flipInfo = formTriggerManager.getFormTriggerEventList(flipInfo, params);
        return flipInfo;
    }

    /**
     * 根据流程或事项ID获取表单数据
     *
     * @param summaryOrAffairId 流程或事项ID
     * @return
     */
    public FormDataMasterBean selectDataBySummaryIdOrAffairId(String summaryOrAffairId) throws BusinessException, SQLException {
        // Returns null when the id is blank, no record is linked, or the form is unknown or
        // disabled.
        if(StringUtil.checkNull(summaryOrAffairId)){
            return null;
        }
        Map dataMap = formDataDAO.selectDataBySummaryIdOrAffairId(summaryOrAffairId);
        if(dataMap == null){
            return null;
        }
        String formId = dataMap.get("form_id").toString();
        String dataId = dataMap.get("data_id").toString();

        FormBean formBean = formCacheManager.getForm(Long.valueOf(formId));
        if(formBean !=null && formBean.isEnabled()){
            return formDataDAO.selectDataByMasterId(Long.valueOf(dataId),formBean,null);
        }
        return null;
    }
    
    /**
     * 根据组织机构ID 和类别 查找出对应的模块ID权限关系
     * @param type  为类型
     * @param orgList 为组织ID
     * @return
     * @throws BusinessException
     */ 
    public List<FormModuleAuth> getFormModuleAuthByOrgList(Enums.FormModuleAuthModuleType type,List<Long> orgList) throws BusinessException {        
    	// Delegates to the module rights DAO.
    	return formAuthModuleDAO.selectModuleAuthByOrgList(type,orgList);
    }

    
	/**
	 * 获取M3移动端基础配置业务设置
	 * @return
	 * @throws BusinessException
	 */
	public List<BusinessMenuVO> getAuthorizedDashboard4M3() throws BusinessException{
		return bizDashboardManager.getAuthorizedDashboard4M3();
	}
	
	/**
	 * 移动端栏目查询数据
	 * @param flipInfo 分页条件
	 * @param param 查询条件
	 */
	@SuppressWarnings("unchecked")
	public void getQuerySectionData4Phone(FlipInfo flipInfo, Map<String, Object> param) throws BusinessException{
		formDataManager.getQuerySectionData4Phone(flipInfo, param);
	}
    
	/**
	 * 分发标识分割后整理成js可识别的格式
	 * @param formula
	 * @return
	 */
	public String getConditionJson(String formula){
		return FormUtil.getConditionJson(formula);
	}
	
	public List<FormTriggerRecord> getRecords4Task(Long formId, Long contentId, String triggerType) throws BusinessException {
		return formTriggerManager.getRecords4Task(formId, contentId, triggerType);
	}

    /**
     * 根据json 串封装单据数据Bean
     */
    public FormDataMasterBean structureFormDataMasterBeanWithJson(Long formId, Long rightId, String dataJson, Map<String, Object> extMap) throws BusinessException{
        // Builds a record from JSON keyed by table name. The master table maps field display names
        // to values, and each sub table is a list of such maps. executeValidate comes from extMap,
        // with "true" in any case turning it on.
        FormBean formBean = formCacheManager.getForm(formId);
        boolean executeValidate = Boolean.parseBoolean(ParamUtil.getString(extMap, "executeValidate"));
        FormAuthViewBean formAuthViewBean = formBean.getAuthViewBeanById(rightId);

        Map<String, Object> dataMap = (Map<String, Object>) JSONUtil.parseJSONString(dataJson);
        FormTableBean masterTable = formBean.getMasterTableBean();
        Map<String, Object> masterData = (Map<String, Object>) dataMap.get(masterTable.getTableName());
        Map<String, Object> fieldMasterData = new HashMap<String, Object>(16);
        if (masterData != null) {
            convertDataByAuth(formBean, masterTable, formAuthViewBean, masterData, fieldMasterData);
        }
        // Required-field checks run on the master fields kept by convertDataByAuth.
        if (executeValidate) {
            validateNotNullable(masterTable, formAuthViewBean, fieldMasterData);
        }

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
        // Defaults are applied without serials or system relations. The record is then calculated,
        // marked as an unofficial flow record, and checked against the form rules when validation
        // is on.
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
        // Copies only values the right lets a user write. Keys that are not display names of this
        // table are ignored.
        FormFieldBean formFieldBean = null;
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
            resultMap.put(formFieldBean.getName(), entry.getValue());
        }
    }

    /**
     * 非空校验
     */
    private void validateNotNullable(FormTableBean formTableBean, FormAuthViewBean formAuthViewBean, Map<String, Object> dataMap) throws BusinessException{
        // Throws on the first field that the right marks as required, that has no default, and
        // whose value is null or blank. The message names the field's display name.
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
        // Returns null when formId is null or the permission has no configured right.
        if(formId == null) {
            LOGGER.info("获取可编辑控件失败，表单id不能为空");
            return null;
        }
        FormBean fb =  getForm(formId);
        
        FormPermissionConfig formPermissionConfig = formPermissionConfigManager.getConfigByFormId(formId);
		Map<String, String> map = null;
		if(formPermissionConfig != null && formPermissionConfig.getConfig() != null){
			map = (Map<String, String>) JSONUtil.parseJSONString(formPermissionConfig.getConfig());
        }else{
        	map = new HashMap<String, String>();
        }
        String formPermissionConfigStr = map.get(String.valueOf(permissionId));
        
        if (Strings.isNotBlank(formPermissionConfigStr)) {
        	// The configured value is "viewId.operationId", and the part after the dot names the
        	// operation.
        	String[] viewAndRight = formPermissionConfigStr.split("\\.");
             String operationId = viewAndRight[1];
             List<FormAuthViewFieldBean> formAuthViewFieldBeans = null;
            for (FormViewBean formViewBean : fb.getAllViewList()) { // 视图列表
                for (FormAuthViewBean formAuthViewBean : formViewBean.getAllOperations()) { // 权限列表

                    // Returns the fields with access exactly "edit" in the matching operation, or
                    // null when no operation matches.
                    if (formAuthViewBean.getId() == Long.parseLong(operationId)) {
                        formAuthViewFieldBeans = new ArrayList<FormAuthViewFieldBean>();
                        for (FormAuthViewFieldBean favfb : formAuthViewBean.getFormAuthorizationFieldList()) {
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
        // Delegates to the form cache with the template passed along.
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
        // A value with several parts joined by "_", such as "1.2_3.4", is checked as the operation
        // ids 2 and 4. A single value is used whole and must parse as a long.
        List<String> rightIdList = new ArrayList<String>();
        if(null != contentAll.getRightId()) {
            String[] rightIds = contentAll.getRightId().split("[_]");
            if(rightIds != null && rightIds.length > 1) {
                for(String rightId : rightIds) {
                    String[] rightIdArr = rightId.split("[.]");
                    if(rightIdArr!= null && rightIdArr.length == 2) {
                        rightIdList.add(rightIdArr[1]);
                    }
                }
            } else {
                if(www.rentedex.com.utils.StringUtil.isNotEmpty(contentAll.getRightId())) {
                    rightIdList.add(contentAll.getRightId());
                }
            }
            boolean checkRightId = false;
            for(String rightId : rightIdList) {
                // Throws when any id is not in the registry, and also when the right id is null.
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
            throw new BusinessException("权限为空,禁止访问");
        }

    }

    /**
     * 添加权限id到session
     * @param authList
     * @param formBean
     */
    public void addRightIdTOSession(List<SimpleObjectBean> authList, FormBean formBean) {
        // Registers the operation ids of add, update, browse and delete entries, together with the
        // sub right ids held by each operation's right. Entries with blank values are skipped.
        for(SimpleObjectBean auth : authList) {
            if(Strings.isBlank(auth.getValue())) {
                continue;
            }
            if(auth.getName().equals("add") || auth.getName().equals("update") || auth.getName().equals("browse")|| auth.getName().equals("delete")) {
                String[] authStrs = com.rentedex.cap4.form.util.FormUtil.paraseOperationIds(auth.getValue());
                for(String rightId : authStrs) {
                    if(Strings.isBlank(rightId)) {
                        continue;
                    }
                    Long tempRight = Long.parseLong(rightId);
                    capFormManager.addRightId(tempRight);
                    FormAuthViewBean authViewBean = formBean.getAuthViewBeanById(tempRight);
                    if(null != authViewBean) {
                        Set<Long> subRights = authViewBean.getAuths().keySet();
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
