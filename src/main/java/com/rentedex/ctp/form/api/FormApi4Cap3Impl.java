/*
 * Gives callers of FormApi4Cap3 one entry point into the form engine. Most methods pass their
 * arguments unchanged to an injected manager or DAO, to a bean looked up in AppContext, or to a
 * static utility, and return that result. A smaller set builds its own result: member and project
 * attribute lookups that turn org, HR and project data into field values, using getEnumIdByValue
 * for enum matching and parseIdStr for id lists; trigger record building that appends to a
 * caller-supplied context; and log writing that swallows its own failures. The class keeps no
 * mutable data beyond the injected references, so the setters must run before any method that
 * reads a field. addCurrentUser4TriggerAction is the only method here that writes the AppContext
 * thread context directly.
 */
package com.rentedex.ctp.form.api;

import com.rentedex.apps.collaboration.enums.ColHandleType;
import com.rentedex.apps.edoc.api.EdocApi;
import com.rentedex.apps.hr.api.HrApi;
import com.rentedex.apps.hr.bo.StaffInfoBO;
import com.rentedex.apps.project.api.ProjectApi;
import com.rentedex.apps.project.bo.ProjectBO;
import com.rentedex.apps.project.bo.ProjectMemberInfoBO;
import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.content.comment.Comment;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.lbs.manager.LbsManager;
import com.rentedex.ctp.common.lbs.vo.AttendanceListItem;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormTriggerConditionBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.form.bean.Operation_BindEvent;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.biz.exception.BizException;
import com.rentedex.ctp.form.biz.manager.BizValidateManager;
import com.rentedex.ctp.form.biz.vo.BizValidateResultVO;
import com.rentedex.ctp.form.dao.GovdocFormDefaultDao;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.manager.FormAuthManager;
import com.rentedex.ctp.form.formreport.manager.FormReportViewManager;
import com.rentedex.ctp.form.formreport.manager.ReportSaveManager;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.formreport.po.ReportSave;
import com.rentedex.ctp.form.formreport.vo.ReportTreeBean;
import com.rentedex.ctp.form.manager.FormPermissionConfigManager;
import com.rentedex.ctp.form.modules.bind.FormBindDesignManager;
import com.rentedex.ctp.form.modules.bind.FormLogManager;
import com.rentedex.ctp.form.modules.bizDashboard.BizDashboardBean;
import com.rentedex.ctp.form.modules.bizDashboard.BizDashboardSectionType;
import com.rentedex.ctp.form.modules.bizDashboard.manager.BizDashboardManager;
import com.rentedex.ctp.form.modules.bizmap.util.BizMapUtil;
import com.rentedex.ctp.form.modules.business.BizConfigBean;
import com.rentedex.ctp.form.modules.business.BizDataManager;
import com.rentedex.ctp.form.modules.business.BusinessDAO;
import com.rentedex.ctp.form.modules.business.BusinessManager;
import com.rentedex.ctp.form.modules.business.BusinessSourceTypeManager;
import com.rentedex.ctp.form.modules.business.CtpBizConfigItem;
import com.rentedex.ctp.form.modules.component.ComponentManager;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormDefinitionDAO;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataDAO;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager;
import com.rentedex.ctp.form.modules.engin.formula.base.function.FunctionUtil;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationRecordDAO;
import com.rentedex.ctp.form.modules.formlist.FormListManager;
import com.rentedex.ctp.form.modules.query.FormQueryResultManager;
import com.rentedex.ctp.form.modules.serialNumber.SerialCalRecordManager;
import com.rentedex.ctp.form.modules.serialNumber.SerialNumberManager;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignInterface;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionTypeManagerInterface;
import com.rentedex.ctp.form.modules.trigger.FormTriggerManager;
import com.rentedex.ctp.form.modules.trigger.FormTriggerTaskObject;
import com.rentedex.ctp.form.modules.trigger.TriggerActionContextInterface;
import com.rentedex.ctp.form.modules.trigger.action.FormTriggerExecuteWorker;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.po.CtpTemplateRelationAuth;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.form.po.FormPermissionConfig;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.po.FormRelationRecord;
import com.rentedex.ctp.form.po.FormSerialCalculateRecord;
import com.rentedex.ctp.form.po.FormTriggerEvent;
import com.rentedex.ctp.form.po.FormTriggerRecord;
import com.rentedex.ctp.form.po.GovdocFormDefault;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.upgrade.UpgradeUtil;
import com.rentedex.ctp.form.util.BizUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormQueryReportUtil;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.form.util.infopath.InfoPathObject;
import com.rentedex.ctp.form.util.infopath.InfopathManager;
import com.rentedex.ctp.form.vo.FormTriggerQuartzDataVo;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.rest.resources.vo.FormQueryReportDataVO;
import com.rentedex.ctp.rest.resources.vo.FormQueryReportSortFieldVO;
import com.rentedex.ctp.rest.resources.vo.FormReportGridNewVO;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.script.WorkFlowFunctions;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.io.File;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.dom4j.Element;

import www.seeyon.com.biz.enums.BizOperationEnum;
import www.seeyon.com.biz.enums.FormSourceTypeEnum;

/**
 * Implementation of FormApi4Cap3 that delegates each call to a form manager, DAO or utility. Most
 * managers come in through setters; the cache, project, HR, org, workflow and edoc beans are
 * fetched from AppContext at call time.
 */
public class FormApi4Cap3Impl implements FormApi4Cap3 {
    /**
     * One logger for the class. It is written to when a workflow lookup fails, a project id is not
     * found, or saving a form log or an operate-fail message fails.
     */
    private static final Log logger = CtpLogFactory.getLog(FormApi4Cap3Impl.class);

    /**
     * Each injected collaborator stays null until its setter runs, and the methods that use it
     * dereference it without a check. Calling such a method before wiring therefore ends in a
     * NullPointerException; for example, getAttendanceInfoById needs setLbsManager first.
     */
    private FormDataManager formDataManager;
    private FormRelationManager formRelationManager;
    /**
     * Used only by getAttendanceInfoById.
     */
    private LbsManager lbsManager;
    /**
     * The most used collaborator: editing forms, session master data, locks, calculation, state
     * updates and several lookups all go through it.
     */
    private FormManager formManager;
    /**
     * Read only by selectByDataAndFieldName.
     */
    private FormRelationRecordDAO formRelationRecordDAO;
    /**
     * Backs both updateData variants, a field map in updateMasterDataByFields and one field in
     * updateData, as well as selectRecordCount.
     */
    private FormDataDAO formDataDAO;
    /**
     * Used only by getSerialCalValue.
     */
    private SerialNumberManager serialNumberManager;
    /**
     * Serves getSectionTypeById and getBizDashboard.
     */
    private BizDashboardManager bizDashboardManager;
    /**
     * Used only by getAffairByModuleId.
     */
    private AffairManager affairManager;
    /**
     * Serves the two my-query list methods, both getQueryResult overloads and toFormQueryBean.
     */
    private FormQueryResultManager formQueryResultManager;
    /**
     * Serves the report list, config, definition, authority, association and tree methods.
     */
    private FormReportViewManager formReportViewManager;
    private FormAuthManager formAuthManager;
    private ComponentManager componentManager;
    /**
     * Runs the three doTrigger overloads and saves trigger records in doSaveOrUpdate.
     */
    private FormTriggerManager formTriggerManager;

    /**
     * Serves findBizConfigByMenuId and getAction. importBiz and findBizConfigById use the two
     * fields below instead.
     */
    private BusinessManager businessManager;
    private BizDataManager bizDataManager;
    private BusinessDAO businessDAO;
    private ReportSaveManager reportSaveManager;
    /**
     * Backs getConfigByFormId and saveOrUpdate.
     */
    private FormPermissionConfigManager formPermissionConfigManager;

    /**
     * Used for getFormCount and selectByFlipInfo.
     */
    private FormDefinitionDAO formDefinitionDAO;
    /**
     * Serves the two govdoc default lookups, getGovdocFormDefaultBySubApp and
     * getDefaultSendFormId.
     */
    private GovdocFormDefaultDao govdocFormDefaultDao;

    /**
     * Also returned as is by getFormCacheManager, so that getter gives null before
     * setFormCacheManager has run.
     */
    private FormCacheManager formCacheManager;

    /**
     * Serves setDefaultGovdocForm and savePresetGovdocform.
     */
    private FormListManager formListManager;
    private FormBindDesignManager formBindDesignManager;
    /**
     * Writes form logs for saveOrUpdateLog, both saveLog overloads and saveOperateFailMsg.
     */
    private FormLogManager formLogManager;
    private SerialCalRecordManager serialCalRecordManager;
    /**
     * Used only by addRightId, which registers a right id and its sub-auth ids with it.
     */
    private CAPFormManager capFormManager;

    /**
     * The setters only store the reference and do not check it. Passing null leaves the dependent
     * methods failing when they are called, not when they are wired.
     */
    public void setCapFormManager(CAPFormManager capFormManager) {
        this.capFormManager = capFormManager;
    }

    public void setSerialCalRecordManager(
            SerialCalRecordManager serialCalRecordManager) {
        this.serialCalRecordManager = serialCalRecordManager;
    }

    public void setFormLogManager(FormLogManager formLogManager) {
        this.formLogManager = formLogManager;
    }

    public void setFormBindDesignManager(
            FormBindDesignManager formBindDesignManager) {
        this.formBindDesignManager = formBindDesignManager;
    }

    public void setFormListManager(FormListManager formListManager) {
        this.formListManager = formListManager;
    }

    /**
     * Returns the injected field, not the cache bean that the lookup methods below fetch from
     * AppContext.
     */
    public FormCacheManager getFormCacheManager() {
        return formCacheManager;
    }

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    public void setGovdocFormDefaultDao(GovdocFormDefaultDao govdocFormDefaultDao) {
        this.govdocFormDefaultDao = govdocFormDefaultDao;
    }

    public void setFormDefinitionDAO(FormDefinitionDAO formDefinitionDAO) {
        this.formDefinitionDAO = formDefinitionDAO;
    }

    public void setFormPermissionConfigManager(
            FormPermissionConfigManager formPermissionConfigManager) {
        this.formPermissionConfigManager = formPermissionConfigManager;
    }

    public void setReportSaveManager(ReportSaveManager reportSaveManager) {
        this.reportSaveManager = reportSaveManager;
    }

    public void setBusinessDAO(BusinessDAO businessDAO) {
        this.businessDAO = businessDAO;
    }

    public void setBizDataManager(BizDataManager bizDataManager) {
        this.bizDataManager = bizDataManager;
    }

    public void setBusinessManager(BusinessManager businessManager) {
        this.businessManager = businessManager;
    }

    public void setFormTriggerManager(FormTriggerManager formTriggerManager) {
        this.formTriggerManager = formTriggerManager;
    }

    public void setComponentManager(ComponentManager componentManager) {
        this.componentManager = componentManager;
    }

    public void setFormAuthManager(FormAuthManager formAuthManager) {
        this.formAuthManager = formAuthManager;
    }

    public void setFormReportViewManager(FormReportViewManager formReportViewManager) {
        this.formReportViewManager = formReportViewManager;
    }

    public void setFormQueryResultManager(FormQueryResultManager formQueryResultManager) {
        this.formQueryResultManager = formQueryResultManager;
    }

    public AffairManager getAffairManager() {
        return affairManager;
    }

    public void setAffairManager(AffairManager affairManager) {
        this.affairManager = affairManager;
    }

    public BizDashboardManager getBizDashboardManager() {
        return bizDashboardManager;
    }

    public void setBizDashboardManager(BizDashboardManager bizDashboardManager) {
        this.bizDashboardManager = bizDashboardManager;
    }

    public SerialNumberManager getSerialNumberManager() {
        return serialNumberManager;
    }

    public void setSerialNumberManager(SerialNumberManager serialNumberManager) {
        this.serialNumberManager = serialNumberManager;
    }

    public FormDataDAO getFormDataDAO() {
        return formDataDAO;
    }

    public void setFormDataDAO(FormDataDAO formDataDAO) {
        this.formDataDAO = formDataDAO;
    }

    public FormRelationRecordDAO getFormRelationRecordDAO() {
        return formRelationRecordDAO;
    }

    public void setFormRelationRecordDAO(FormRelationRecordDAO formRelationRecordDAO) {
        this.formRelationRecordDAO = formRelationRecordDAO;
    }

    public FormManager getFormManager() {
        return formManager;
    }

    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }

    public LbsManager getLbsManager() {
        return lbsManager;
    }

    public void setLbsManager(LbsManager lbsManager) {
        this.lbsManager = lbsManager;
    }

    public FormDataManager getFormDataManager() {
        return formDataManager;
    }

    public void setFormDataManager(FormDataManager formDataManager) {
        this.formDataManager = formDataManager;
    }

    public FormRelationManager getFormRelationManager() {
        return formRelationManager;
    }

    public void setFormRelationManager(FormRelationManager formRelationManager) {
        this.formRelationManager = formRelationManager;
    }

    public boolean deleteFormData(long masterId, long formId)
            throws BusinessException, SQLException {
        // Goes through the static FormService, so it works without any setter having run. The
        // boolean comes straight from FormService.
        return FormService.deleteFormData(masterId, formId);
    }

    @Override
    public FormBean getForm(long id) {
        // The cache bean is looked up from AppContext on every call, as in the other cache reads
        // here, so these methods do not depend on setFormCacheManager. isNewForm and addRightId
        // use the injected field instead and do need it set.
        FormCacheManager formCachedManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        return formCachedManager.getForm(id);
    }

    public FormBean getEditingAndCacheForm(Long formId) {
        // Unlike getForm, this reads through the injected formManager, not the cache bean from
        // AppContext, so it needs setFormManager.
        return formManager.getForm(formId);
    }

    public Long getNewOperationId(Long formId, Long oldId) {
        FormCacheManager formCachedManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        // Both ids go to the cache bean unchanged, and the new id comes entirely from it.
        return formCachedManager.getNewOperationId(formId, oldId);
    }

    public FormTableBean getTable(String tableName) {
        FormCacheManager formCachedManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        // The table name is passed to the cache bean as given, with no trimming or case change
        // here.
        return formCachedManager.getTable(tableName);
    }

    public boolean isEnabled(Long formId) {
        FormCacheManager formCachedManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        // There are two isEnabled overloads, one by form id and one by FormBean. Both ask the
        // cache bean and add no logic of their own.
        return formCachedManager.isEnabled(formId);
    }

    public boolean isEnabled(FormBean formBean) {
        FormCacheManager formCachedManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        return formCachedManager.isEnabled(formBean);
    }

    public boolean isSystemDisabledForm(FormBean formBean) {
        FormCacheManager formCachedManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        // The cache bean makes the disabled decision for the given bean; nothing is checked here.
        return formCachedManager.isSystemDisabledForm(formBean);
    }

    public List<FormBean> getFormList() {
        FormCacheManager formCachedManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        // Returns the cache bean's list as is. getForms further down goes through FormService
        // instead.
        return formCachedManager.getFormList();
    }

    public FormQueryBean getQuery(long id) {
        FormCacheManager formCachedManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        return formCachedManager.getQuery(id);
    }

    public FormReportBean getFormReportBean(long id) {
        FormCacheManager formCachedManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        return formCachedManager.getFormReportBean(id);
    }

    public FormFormulaBean loadFormFormulaBean(FormBean formBean, Long formulaId)
            throws BusinessException {
        FormCacheManager formCachedManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        // This overload loads by formula id, and the one further down takes a CtpFormula object.
        // Both go to the cache bean.
        return formCachedManager.loadFormFormulaBean(formBean, formulaId);
    }

    public CtpFormula getFormula(long id) {
        FormCacheManager formCachedManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        return formCachedManager.getFormula(id);
    }

    public void calcAllWithFieldIn(FormBean form, FormFieldBean formFieldBean, FormDataMasterBean cacheMasterData,
                                   Long recordId, Map<String, Object> resultMap, FormAuthViewBean authViewBean,
                                   boolean needHtml, boolean needDealSysRelation)
            throws BusinessException {
        // Returns nothing, so any output reaches the caller only through the objects passed in,
        // which are forwarded unchanged.
        formDataManager.calcAllWithFieldIn(form, formFieldBean, cacheMasterData, recordId, resultMap, authViewBean, needHtml, needDealSysRelation);
    }

    public Map<String, Object> dealSysRelation(FormBean fromFormBean,
                                    FormDataMasterBean formcacheMasterData,
                                    FormFieldBean fieldBean,
                                    FormAuthViewBean currentOperation,
                                    Long recordId,
                                    boolean refreshAttr,
                                    Long moduleId,
                                    boolean needHtml)
            throws BusinessException {
        // The eight arguments are forwarded in the same order, and the map returned by
        // formDataManager is returned as is.
        return formDataManager.dealSysRelation(fromFormBean, formcacheMasterData, fieldBean, currentOperation, recordId, refreshAttr, moduleId,  needHtml);
    }

    public Map<String, Object> dealRelationByType(FormFieldBean fieldBean,
                                       FormBean currentForm,
                                       FormAuthViewBean formAuthViewBean,
                                       FormDataMasterBean formDataBean,
                                       Map<String, Object> resultMap,
                                       Long recordId,
                                       FormRelationEnums.ToRelationAttrType toRelationAttrType,
                                       boolean needCalc, boolean needRelation ) throws BusinessException {
        // Relation handling is done entirely by formRelationManager; the nine arguments keep their
        // order.
        return formRelationManager.dealRelationByType(fieldBean, currentForm, formAuthViewBean, formDataBean, resultMap, recordId, toRelationAttrType, needCalc, needRelation);
    }

    public void dealEnumRelation(FormBean formBean, FormDataMasterBean cacheMasterData, FormAuthViewBean authViewBean,
                                 FormRelation relation, Long recordId, Map<String, Object> resultMap, long enumId, int level, boolean needRefreshFormRelation) throws BusinessException {
        // The enum id and level are primitives, so neither can be null when forwarded. Like
        // calcAllWithFieldIn, it returns nothing.
        formRelationManager.dealEnumRelation(formBean, cacheMasterData, authViewBean, relation, recordId, resultMap, enumId, level, needRefreshFormRelation);
    }

    public AttendanceListItem getAttendanceInfoById(long id)
            throws BusinessException {
        // Needs setLbsManager. The id is a primitive, so null cannot reach the manager.
        return lbsManager.getAttendanceInfoById(id);
    }

    public FormBean getEditingForm(boolean needLog) {
        // Two overloads: this one passes needLog on, and the other calls formManager's no-argument
        // version.
        return formManager.getEditingForm(needLog);
    }

    public FormBean getEditingForm() {
        return formManager.getEditingForm();
    }

    public List<CtpContentAll> getFormMasterDataIdByToModyleId(Long fromMasterDataId, Long toModuleId) {
        return formRelationManager.getFormMasterDataIdByToModyleId(fromMasterDataId, toModuleId);
    }

    public List<CtpTemplate> getFormSystemTemplate(long formId)
            throws BusinessException {
        // The template list comes from the static FormService, so no field is needed.
        return FormService.getFormSystemTemplate(formId);
    }

    public void unlockFormData(Long masterDataId) {
        // lockFormData, getLock and this method all reach formManager with the same master data
        // id.
        formManager.unlockFormData(masterDataId);
    }

    public void removeSessionMasterData(Long dataId) {
        // Makes the same call as removeSessionMasterDataBean further down; both forward to
        // formManager.removeSessionMasterDataBean.
        formManager.removeSessionMasterDataBean(dataId);
    }

    public void updateSummarySubjectByModuleId(String newSubject, Long moduleId)
            throws BusinessException {
        formRelationManager.updateSummarySubjectByModuleId(newSubject, moduleId);
    }

    public Set<Attachment> getFormAttsByAuth(Long moduleId, Long rightId)
            throws BusinessException {
        // Attachments come from the static FormService for the module and right ids given.
        return FormService.getFormAttsByAuth(moduleId, rightId);
    }

    public FormViewBean getView(long id) {
        FormCacheManager formCachedManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        // The view is read by id from the cache bean fetched on this call.
        return formCachedManager.getView(id);
    }

    /**
     * Any failure of the upgrade is rethrown as a BusinessException carrying only the
     * data-not-exist message, without the original exception attached. The JDBC agent is closed on
     * both the success and the failure path.
     */
    public void upgradeSingleUnflowContentData(FormBean form) throws Exception {
        // A new UpgradeUtil is made on each call, while isUpgrading reads the static flag of that
        // class.
        UpgradeUtil u = new UpgradeUtil();
        // The agent is built outside the try, so if its constructor throws, the exception escapes
        // unwrapped and the finally block does not run.
        JDBCAgent jdbc = new JDBCAgent(true);
        try {
            u.upgradeSingleUnflowContentData(jdbc, form);
        } catch (Exception e) {
            throw new BusinessException(ResourceUtil.getString("form.exception.datanotexit"));
        } finally {
            jdbc.close();
        }
    }

    public boolean isUpgrading() {
        // Reads the static flag directly each time, so the answer reflects the moment of the call.
        return UpgradeUtil.upgradeIngTag;
    }

    public boolean isUpgradedV5() {
        // Answered by the static UpgradeUtil method, so no instance is made.
        return UpgradeUtil.isUpgradedV5();
    }

    public List<Map<String, Object>> getMyQueryList(String formTypes) throws BusinessException {
        // The formTypes text goes to formQueryResultManager unchanged.
        return formQueryResultManager.getMyQueryList(formTypes);
    }

    public List<FormQueryBean> listMyQuery(List<Enums.FormType> formType) throws BusinessException {
        return formQueryResultManager.listMyQuery(formType);
    }

    public List<ReportDefinition> findReportListByFormType(int formType, Map<String, Object> params) throws BusinessException {
        // formType and params go to formReportViewManager unchanged; findReportSaveListByFormType
        // below takes the same pair.
        return formReportViewManager.findReportListByFormType(formType, params);
    }

    public List<ReportSave> findReportSaveListByFormType(int formType, Map<String, Object> params) throws BusinessException {
        return formReportViewManager.findReportSaveListByFormType(formType, params);
    }

    public ReportCfg getReportCfg(Long reportId) throws BusinessException {
        return formReportViewManager.getReportCfg(reportId);
    }



    public boolean isFormAccess(long reportId) throws BusinessException {
        // Needs setFormAuthManager, and the report id is passed on as given.
        return formAuthManager.isFormAccess(reportId);
    }

    public FormBean getFormByFormCode(String formCode) throws BusinessException {
        FormCacheManager formCachedManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        // A lookup by form code string goes to the cache bean, while the CtpTemplate overload
        // further down goes to formManager.
        return formCachedManager.getFormByFormCode(formCode);
    }

    public FormOwner getFormOwner(Long formId) {
        FormCacheManager formCachedManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        // The owner record for the form id comes from the cache bean.
        return formCachedManager.getFormOwner(formId);
    }

    public boolean updateMasterDataByFields(Long id, String tableName, Map<String, Object> fields)
            throws BusinessException, SQLException {
        // Passes the whole field map to formDataDAO.updateData. updateData further down writes one
        // field through another overload of the same DAO method.
        return formDataDAO.updateData(id, tableName, fields);
    }

    public void deleteCtpTemplateRelationAuths(Long templateId) throws BusinessException {
        formRelationManager.deleteCtpTemplateRelationAuths(templateId);
    }

    public void saveCtpTemplateRelationAuths(List<CtpTemplateRelationAuth> list) throws BusinessException {
        formRelationManager.saveCtpTemplateRelationAuths(list);
    }

    public FormDataMasterBean getSessioMasterDataBean(Long formMasterId) {
        // Reads from formManager. putSessioMasterDataBean and removeSessionMasterDataBean act on
        // the same manager.
        return formManager.getSessioMasterDataBean(formMasterId);
    }

    public FormDataMasterBean getDataMasterBeanById(Long masterId, FormBean formBean, String[] fields)
            throws BusinessException, SQLException {
        return formManager.getDataMasterBeanById(masterId, formBean, fields);
    }

    public List<String[]> getFormConditionHTML(Long formId, List<String> fieldNames, List<String> operations,
                                               List<Object> values) throws BusinessException {
        // Field names, operations and values go to componentManager as separate lists, unchanged
        // and in that order.
        return componentManager.getFormConditionHTML(formId, fieldNames, operations, values);
    }

    public FormDataMasterBean findDataById(long masterId, long formId,
                                           String[] fields) throws BusinessException, SQLException {
        // There are three findDataById overloads: with a form id and fields, with a form id only,
        // and with a FormBean and fields. All of them call FormService statically.
        return FormService.findDataById(masterId, formId, fields);
    }

    public List<FormTriggerBean> doTrigger(int moduleType, long moduleId,
                                           long formId) throws BusinessException, SQLException {
        // There are three doTrigger overloads. This shortest one passes only module type, module
        // id and form id. The others add rights, modified fields and the auto flag, or source
        // trigger and action ids.
        return formTriggerManager.doTrigger(moduleType, moduleId, formId);
    }

    public List<FormTriggerBean> doTrigger(int moduleType, long moduleId,
                                           long formId, String rightStr,
                                           List<String> modifiedFields,
                                           boolean isAuto) throws BusinessException, SQLException {
        return formTriggerManager.doTrigger(moduleType, moduleId, formId, rightStr,
                modifiedFields, isAuto);
    }

    public List<FormTriggerBean> doTrigger(int moduleType, long moduleId,
                                           long formId, Long sourceTriggerId,
                                           Long sourceActionId,
                                           List<String> modifiedFields)
            throws BusinessException, SQLException {
        return formTriggerManager.doTrigger(moduleType, moduleId, formId, sourceTriggerId,
                sourceActionId, modifiedFields);
    }

    public FormDataMasterBean findDataByFields(FormBean formBean,
                                               Map<String, Object> masterRealFieldMap) throws BusinessException,
            SQLException {
        return FormService.findDataByFields(formBean, masterRealFieldMap);
    }

    public FormDataSubBean selectDataBySlaveFields(FormTableBean formTableBean,
                                                   FormDataMasterBean formDataMasterBean, String slaveTableName,
                                                   Map<String, Object> paramSalveMap) throws BusinessException,
            SQLException {
        // The slave table name and the field map go to FormService unchanged, and the sub bean it
        // finds is returned.
        return FormService.selectDataBySlaveFields(formTableBean, formDataMasterBean,
                slaveTableName, paramSalveMap);
    }

    public void updateSlaveDataByFields(long id, String tableName,
                                        FormTableBean slaveFormTableBean, Map<String, Object> slaveModifyDataMap)
            throws BusinessException, SQLException {
        // Updates slave rows through the static FormService and returns nothing.
        FormService.updateSlaveDataByFields(id, tableName, slaveFormTableBean,
                slaveModifyDataMap);
    }

    public Map<String, Object> convertDisplayToRealName(
            FormTableBean slaveFormTableBean,
            Map<String, Object> slaveModifyDataMap) {
        // Returns FormService's converted map, and the input map is passed as given.
        return FormService.convertDisplayToRealName(slaveFormTableBean,
                slaveModifyDataMap);
    }

    public void insertUnFlowSlaveTableData(
            List<? extends FormDataBean> formDataBeanList)
            throws BusinessException, SQLException {
        // The list may hold any FormDataBean subtype and goes to FormService as one call.
        FormService.insertUnFlowSlaveTableData(formDataBeanList);
    }

    public List<CtpTemplateCategory> getFormCategoryListByMyAccount()
            throws BusinessException {
        return formManager.getFormCategoryListByMyAccount();
    }

    public boolean checkInputData(long formId, long viewId,
                                  long operationId, Map<String, String> masterNameValues,
                                  List<Map<String, String>> slaveNameValues, long id)
            throws BusinessException {
        // The boolean answer comes straight from FormService; no checking is done here.
        return FormService.checkInputData(formId, viewId, operationId,
                masterNameValues, slaveNameValues, id);
    }

    public void saveOrUpdateFormData(FormDataMasterBean data, Long formId)
            throws BusinessException, SQLException {
        // Saving goes through the static FormService, not formDataManager.
        FormService.saveOrUpdateFormData(data, formId);
    }

    public BizConfigBean findBizConfigByMenuId(Long menuId)
            throws BusinessException {
        // Needs setBusinessManager.
        return businessManager.findBizConfigByMenuId(menuId);
    }

    public Set<DataContainer> getSubDataLineContainer(FormBean form,
                                                      FormAuthViewBean authViewBean, FormDataMasterBean cacheMasterData,
                                                      Set<FormDataSubBean> formDataBeans, Map<String, Object> resultMap)
            throws BusinessException {
        return formDataManager.getSubDataLineContainer(form, authViewBean, cacheMasterData,
                formDataBeans, resultMap);
    }

    public BusinessSourceTypeManager getSourceTypeById(String id) {
        // Resolved through the static BizUtil, so no field is needed.
        return BizUtil.getSourceTypeById(id);
    }

    public void updateDataState2DB(Long formId, Long dataId,
                                   Enums.FormDataStateEnum formDataStateEnum) throws BusinessException, SQLException {
        // The state goes to formManager as the enum, and nothing is returned.
        formManager.updateDataState2DB(formId, dataId, formDataStateEnum);

    }

    public List<FormDataBean> selectDataById(Long[] id, String tableName, String[] fields) {
        // The id array, table name and field names go to formManager as given.
        return formManager.selectDataById(id, tableName, fields);
    }

    public List<Operation_BindEvent> getEventBindList(Long summaryId, String formViewOperation)
            throws BusinessException {
        // Event binds come from the static FormService for the summary and view operation text.
        return FormService.getEventBindList(summaryId, formViewOperation);
    }

    public Map<String, Object> getNewFlowDealOpitionValue(Long formId,
                                                          Object colSummary, Comment comment) throws BusinessException {
        // colSummary is passed untyped to formDataManager as is.
        return formDataManager.getNewFlowDealOpitionValue(formId, colSummary, comment);
    }

    public boolean hasRight4UserCol(Long member, Long moduleId)
            throws BusinessException {
        return formManager.hasRight4UserCol(member, moduleId);
    }

    public Map<String, String> importBiz(File file) {
        // Needs setBizDataManager. The file is passed as is, and the result map comes from the
        // manager.
        return bizDataManager.importBiz(file);
    }

    public CtpBizConfig findBizConfigById(Long bizId) throws BusinessException {
        // Goes to the DAO directly, not through businessManager.
        return businessDAO.findBizConfigById(bizId);
    }

    public List<FormTriggerRecord> getRecords4Task(Long formId,
                                                   Long contentId, String triggerType) throws BusinessException {
        // The trigger type is a string and is forwarded without checking.
        return formManager.getRecords4Task(formId, contentId, triggerType);
    }

    public FormRelationRecord selectByDataAndFieldName(Long formMasterDataId,
                                                       int type, String fieldName, long fromSubDataId) {
        // Needs setFormRelationRecordDAO. type and fromSubDataId are primitives and cannot be
        // null.
        return formRelationRecordDAO.selectByDataAndFieldName(formMasterDataId, type, fieldName, fromSubDataId);
    }

    /**
     * The setting is read for the current user's account.
     */
    public boolean isEdocSendToUnitEdit() {
        EdocApi edocApi = (EdocApi) AppContext.getBean("edocApi");
        Long accountId = AppContext.currentAccountId();
        return edocApi.isEdocSendToUnitEdit(accountId);
    }

    public Map<String, Object> getFormMarkDisplayValue(Map<String, Object> params) throws BusinessException {
        EdocApi edocApi = (EdocApi) AppContext.getBean("edocApi");
        // The params map goes to the edoc API fetched on this call, and no key is checked here.
        return edocApi.getFormMarkDisplayValue(params);
    }

    public FormAuthViewBean getAuth(long id) {
        FormCacheManager formCachedManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        // The auth view comes from the cache bean by id.
        return formCachedManager.getAuth(id);
    }

    /**
     * A BPMException is logged and "" is returned instead of the exception being thrown.
     */
    public String getNodeFormOperationName(Long templateId, String nodeId) {
        WorkflowApiManager wapi = (WorkflowApiManager) AppContext.getBean("wapi");
        String result = "";
        try {
            result = wapi.getNodeFormOperationName(templateId, nodeId);
        } catch (BPMException e) {
            // Only BPMException is caught, so any runtime exception from the workflow call still
            // reaches the caller.
            logger.error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Builds a project name to id map from the current user's projects. A name held by more than
     * one project is left out entirely, so each name maps to a single id. For example, A(1), B(2),
     * A(3), A(4) gives {B=2}.
     */
    public Map<String, Long> getProjectInfoMap() throws BusinessException {
        Map<String, Long> projectNameMap = new HashMap<String, Long>();
        // The projects are those where the current user is a member, found through
        // findProjectsByMemberId.
        Long userId = AppContext.currentUserId();
        ProjectApi projectApi = (ProjectApi) AppContext.getBean("projectApi");
        // An empty project list leaves the map empty; the returned map is never null.
        List<ProjectBO> projects = projectApi.findProjectsByMemberId(userId);
        Set<String> repeatNameSet = new HashSet<String>();
        for (ProjectBO projectBO : projects) {
            String projectName = projectBO.getProjectName();
            // The second occurrence of a name removes the entry already stored and records the
            // name as repeated.
            if (projectNameMap.get(projectName) != null) {
                projectNameMap.remove(projectName);
                repeatNameSet.add(projectName);
                continue;
            } else {
                // Third and later occurrences are skipped here, so a repeated name cannot be put
                // back after its removal.
                if (repeatNameSet.contains(projectName)) {
                    continue;
                }
                projectNameMap.put(projectName,projectBO.getId());
            }
        }
        return projectNameMap;
    }

    /**
     * Looks the project up by display name within the current account. Returns null when no
     * project matches.
     */
    public Long getProjectId(String displayValue) throws BusinessException {
        Long accountId = AppContext.currentAccountId();
        ProjectApi projectApi = (ProjectApi) AppContext.getBean("projectApi");
        // Name and account must both match in the project API, and only the id of the match is
        // kept.
        ProjectBO projectSummaryInfo = projectApi.getProjectByNameAndAccount(displayValue, accountId);
        if(null != projectSummaryInfo){
            return projectSummaryInfo.getId();
        }
        return null;
    }

    /**
     * Returns a map with the keys id and projectName. Returns null when the project bean is absent
     * or no project has this id.
     */
    public Map<String,Object> getProjectInfoMapById(Long id) throws BusinessException {
        ProjectApi projectApi = (ProjectApi) AppContext.getBean("projectApi");
        Map<String,Object> result = null;
        if(null!=projectApi){
            ProjectBO pro = projectApi.getProject(id);
            if(null!=pro) {
                result = new HashMap<String,Object>();
                // Only these two keys are filled; no other project field is copied.
                result.put("id", pro.getId());
                result.put("projectName", pro.getProjectName());
            }else{
                // A missing id is logged as an error with the id appended, and result stays null.
                logger.error("根据id找不到项目" + id);
            }
        }
        return result;
    }

    /**
     * Reads one attribute of a member for a form field. Returns null when the org manager bean is
     * absent or the member is not found. HR data is optional, and HR-backed attributes fall back
     * to an empty value when it is missing.
     */
    public Object getMemberInfoValue(Long memberId, FormFieldBean fieldBean, FormRelationEnums.ViewAttrValue type) throws Exception {
        OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
        // hrApi is fetched before the org check, so both beans are looked up even when the method
        // then returns null.
        HrApi hrApi = (HrApi) AppContext.getBean("hrApi");
        if (orgManager == null) {
            return null;
        }
        V3xOrgMember member = orgManager.getMemberById(memberId);
        if (member == null) {
            return null;
        }
        StaffInfoBO info = null;
        if (hrApi != null) {
            // Staff info is loaded once before the switch, even for attributes that never use it.
            info = hrApi.getStaffInfoByMemberId(memberId);
        }
        Object value;
        switch (type){
            // The name attribute returns the member id. Account, department, level and post below
            // likewise return ids, not display text.
            case name: value = member.getId(); break;
            case loginName : value = member.getLoginName() ; break;
            case code: value = member.getCode(); break;
            case account: value = member.getOrgAccountId(); break;
            case department: value = member.getOrgDepartmentId(); break;
            case level: value = member.getOrgLevelId(); break;
            case post: value = member.getOrgPostId(); break;
            case mobileTelephone: value = member.getTelNumber(); break;
            // 办公电话
            case telephone: value = OrgHelper.getMemberExtAttr(member,"officenumber"); break;
            case workPlace:
                String location = member.getLocation();
                // A member without a location yields "" instead of an enum name.
                if(location == null){
                    value = "";
                }else {
                    EnumManager enumManagerNew = (EnumManager) AppContext.getBean("enumManagerNew");
                    // The location stored on the member is handed to the enum manager's
                    // parseToName, and its result becomes the value.
                    value = enumManagerNew.parseToName(location);
                }
                break;
            case reporter: value = member.getReporter(); break;
            // Gender is returned as the id of the matching item in the field's enum, not as the
            // raw value. It is 0L when nothing matches.
            case sex: value = getEnumIdByValue(member.getGender(),fieldBean); break;
            // Birthday is returned as the member holds it, with no formatting.
            case birthday: value = member.getBirthday(); break;
            case email: value = member.getEmailAddress(); break;
            case communication: value = member.getPostAddress(); break;
            case postcode: value = member.getPostalcode(); break;
            case address: value = member.getAddress(); break;
            case remark: value = member.getDescription(); break;
            // The ID card number comes from the member property idnum.
            case IDcard: value = member.getProperty("idnum"); break;
            case workStartingDate:
                if(member != null){
                    // The hire date is returned as stored.
                    value = member.getHiredate();
                }else{
                    value = null;
                }
                break;
            case specialty:
                if(info != null){
                    // Specialty and birthplace return the HR text itself. Edulevel, position and
                    // marriage instead turn it into enum ids.
                    value = info.getSpecialty();
                }else{
                    value = "";
                }
                break;
            case edulevel:
                if(info != null){
                    value = info.getEdu_level();
                }else{
                    value = "";
                }
                // The HR text, or its empty fallback, is always converted to an enum item id of
                // the field's enum, so this case yields a Long, 0L when unmatched. The position
                // and marriage cases below work the same way.
                value = getEnumIdByValue(value,fieldBean);
                break;
            case position:
                if(info != null){
                    value = info.getPolitical_position();
                }else{
                    value = "";
                }
                value = getEnumIdByValue(value,fieldBean);
                break;
            case marriage:
                if(info != null){
                    value = info.getMarriage();
                }else{
                    value = "";
                }
                value = getEnumIdByValue(value,fieldBean);
                break;
            case birthplace:
                if(info != null){
                    value = info.getBirthplace();
                }else{
                    value = "";
                }
                break;
            // Any attribute without a case gives "".
            default: value = ""; break;
        }
        // Only String values are trimmed; ids, dates and enum ids are returned as they are.
        if(value != null){
            if(value instanceof String){
                value = String.valueOf(value).trim();
            }
        }
        return value;
    }

    /**
     * Returns null only when the project bean is absent. For a missing project, the single-value
     * attributes become "". The member-based attributes are built from the member list whatever
     * the project lookup returned.
     */
    public Object getProjectInfoValue(Long id, FormRelationEnums.ProjectViewAttrValue type)
            throws BusinessException {
        Object value = null;
        ProjectApi projectApi = (ProjectApi) AppContext.getBean("projectApi");
        if (projectApi == null) {
            return null;
        }
        ProjectBO projectSummary = projectApi.getProject(id);
        // The project and its members are both fetched before the switch, whatever type is asked
        // for.
        List<ProjectMemberInfoBO> projectMembers = projectApi.findProjectMembers(id);
        switch (type) {
            case project_number:
                // Number and type name come straight from the project bean.
                value = projectSummary == null ? "" : projectSummary.getProjectNumber();
                break;

            case project_type:
                value = projectSummary == null ? "" : projectSummary.getProjectTypeName();
                break;
            //项目成员
            case project_member:
                // Member-type attributes hold at most 190 comma-separated member ids.
                value = parseIdStr(ProjectMemberInfoBO.memberType_member, projectMembers,190);
                break;

            case project_manager:
                // Manager, leader and assistant use the same 190-id cap; only the member type
                // constant changes.
                value = parseIdStr(ProjectMemberInfoBO.memberType_manager, projectMembers,190);
                break;
            //负责人
            case project_leader:
                value = parseIdStr(ProjectMemberInfoBO.memberType_charge, projectMembers,190);
                break;

            case project_assistant:
                value = parseIdStr(ProjectMemberInfoBO.memberType_assistant, projectMembers,190);
                break;

            case project_status:
                // An id of 0 or a missing project gives "". State 2 maps to the ended label and
                // state 0 to the started label; any other state leaves the value null.
                if (projectSummary == null || id == 0L) {
                    value = "";
                } else {
                    if (projectSummary.getProjectState() == 2) {
                        value = "已结束";
                    }else if(projectSummary.getProjectState() == 0){
                        value = "已开始";
                    }
                }
                break;
            // 项目进度
            case project_progress:
                // Progress is held as a percentage and returned as a fraction, so 45 becomes
                // 0.45F. An id of 0 or a missing project gives "".
                value = projectSummary == null || id == 0L ? "" : projectSummary.getProjectProcess().floatValue() / 100F;
                // The ternary boxes the float, so callers get a Float for a found project and a
                // String otherwise.
                break;

            case project_start_date:
                // Start and end dates are returned as the project holds them, so the result type
                // differs between a found project and "".
                value = projectSummary == null ? "" : projectSummary
                        .getBeginTime();
                break;

            case project_end_date:
                value = projectSummary == null ? "" : projectSummary
                        .getCloseTime();
                break;
            default:
                // Unknown types give "".
                value = "";
                break;
        }
        return value;
    }

    public int selectRecordCount(String tableName, String fieldName)
            throws BusinessException, SQLException {
        // Table and field names go to formDataDAO as given, and the count comes from it.
        return formDataDAO.selectRecordCount(tableName, fieldName);
    }

    public String getSerialCalValue(String serialName, String fieldName,
                                    Long dataId, Long formId, Long subId) throws Exception {
        // All five identifiers go to serialNumberManager, and the computed text comes from it.
        return serialNumberManager.getSerialCalValue(serialName, fieldName, dataId, formId, subId);
    }

    public boolean compareDate(String operator, Object dateObj1, Object dateObj2) {
        // Compares through the static WorkFlowFunctions, with the operator string passed as given.
        return WorkFlowFunctions.compareDate(operator, dateObj1, dateObj2);
    }

    public List<FormulaValidateResultBean> validateProject4BizRedirect(FormBean fb, FormFieldBean fieldBean, String ids)
            throws BusinessException {
        // Validation is done by the static FunctionUtil with the ids text as given.
        return FunctionUtil.validateProject4BizRedirect(fb, fieldBean, ids);
    }

    public BizDashboardSectionType getSectionTypeById(String id) {
        return bizDashboardManager.getSectionTypeById(id);
    }

    public boolean checkRight(Enums.FormModuleAuthModuleType moduleType, long moduleId, Long userId)
            throws BusinessException {
        // There are two checkRight overloads; the second adds a formId. Both call FormService
        // statically.
        return FormService.checkRight(moduleType, moduleId, userId);
    }

    public BizDashboardBean getBizDashboard(Long id) throws BusinessException {
        return bizDashboardManager.getBizDashboard(id);
    }

    public CtpAffair getAffairByModuleId(Long moduleId) throws BusinessException{
        // Returns the sender affair that affairManager gives for that module id.
        return affairManager.getSenderAffair(moduleId);
    }

    public FormFormulaBean loadFormFormulaBean(FormBean formBean, CtpFormula formulaPO) throws BusinessException {

        FormCacheManager formCachedManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        // This overload loads from a CtpFormula object instead of an id.
        return formCachedManager.loadFormFormulaBean(formBean, formulaPO);
    }

    public boolean updateData(Long id, String tableName, String fieldName, Object fieldValue)
            throws BusinessException, SQLException {
        // Updates a single field; updateMasterDataByFields sends a whole map instead.
        return formDataDAO.updateData(id, tableName, fieldName, fieldValue);
    }

    public FormDataMasterBean findDataById(long masterId, long formId)
            throws BusinessException, SQLException {
        // The overload without a field list.
        return FormService.findDataById(masterId, formId);
    }

    public boolean checkRight(Enums.FormModuleAuthModuleType moduleType, long moduleId, Long userId,
                              Long formId) throws BusinessException {
        return FormService.checkRight(moduleType, moduleId, userId, formId);
    }

    /**
     * 将人员组装成类似String类型
     *
     * @param type       人员类型
     * @param members    项目级成员参与者的list
     * @param maxNum     最大取的数量（-1或0不做限制）
     * @return
     */
    private String parseIdStr(final int type, final List<ProjectMemberInfoBO> members, final int maxNum){
        // Joins the member ids of one member type with commas, so ids 7 and 9 give "7,9". A null
        // list, or a list with no matching member, gives "".
        if(members == null) {
            return "";
        }
        // value is reassigned at the end, while the builder collects the text as the loop runs.
        String value = "";
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // Members are scanned in list order, so the cap keeps the first matches. With types
        // manager, member, manager and a cap of 1, only the first manager's id is kept.
        for(ProjectMemberInfoBO member : members) {
            if(member.getMemberType() == type) {
                sb.append(member.getMemberId() + ",");
                i ++;
            }
            // The limit counts matching members only and is checked after each append. With maxNum
            // 2 and matching ids 7, 9, 11 the result is "7,9". A maxNum of 0 or less means no
            // limit.
            if(maxNum > 0 && i == maxNum){
                break;
            }
        }
        // Drops the trailing comma left by the last append.
        value = sb.toString().endsWith(",")?sb.toString().substring(0,sb.toString().length()-1):sb.toString();
        return value;
    }

    /**
     * 根据值获取EnumId
     * @param value
     * @return
     */
    private Long getEnumIdByValue(Object value,FormFieldBean fieldBean) throws BusinessException {
        // Returns the id of the first item in the field's enum whose value equals the text of
        // value, or 0L when none matches. A null value is compared as the text "null".
        Long retVal = 0L;
        EnumManager enumManager = (EnumManager) AppContext.getBean("enumManagerNew");
        // Items are fetched by the field's enum id on every call; nothing is cached here.
        List<CtpEnumItem> enums = enumManager.getEmumItemByEmumId(fieldBean.getEnumId());
        for(CtpEnumItem enumItem : enums){
            // The match is on text, so an Integer 1 matches an item whose value is "1", and the
            // first match wins.
            if(String.valueOf(value).equals(enumItem.getEnumvalue())){
                retVal = enumItem.getId();
                break;
            }
        }
        return retVal;
    }

    /**
     * 判断用户是否有访问报表权限
     *
     * @param userId
     * @param reportId
     * @param fromWorkFlow
     * @return
     * @throws BusinessException
     */
    public Boolean checkFormReportAuth(Long userId, Long reportId, boolean fromWorkFlow) throws BusinessException {
        // Needs setFormReportViewManager. fromWorkFlow is passed on unchanged, and the Boolean
        // comes from the manager.
        return formReportViewManager.checkFormReportAuth(userId,reportId,fromWorkFlow);
    }

    public ReportDefinition getReportDefinition(Long reportId) throws BusinessException {
        return formReportViewManager.getReportDefinition(reportId);
    }

    public FlipInfo getQueryResult(FlipInfo fi, Map<String, Object> params) throws BusinessException {
        // There are two overloads: this one leaves out the Excel export flag, and the other passes
        // it on.
        return formQueryResultManager.getQueryResult(fi,params);
    }

    public FlipInfo getQueryResult(FlipInfo fi, Map<String, Object> params, boolean isExcelExport) throws BusinessException {
        return formQueryResultManager.getQueryResult(fi,params,isExcelExport);
    }

    public Map<String, Object> getAssociationReport(Long reportId, Map<String, Object> paramsInfo) throws BusinessException {
        return formReportViewManager.getAssociationReport(reportId,paramsInfo);
    }

    public FormBean getFormByFormCode(CtpTemplate ct) throws BusinessException {
        // The template-based lookup goes to formManager, while the String overload uses the cache
        // bean.
        return formManager.getFormByFormCode(ct);
    }

    /**
     * 获取所有表单
     * @return
     */
    public List<FormBean> getForms() {
        // All forms come from the static FormService; getFormList above reads the cache bean
        // instead.
        return FormService.getForms();
    }

    /**
     * 根据表单类型取表单
     * @param formType
     * @return
     */
    public List<FormBean> getFormsByType(int formType){
        FormCacheManager formCachedManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        // Filtering by one type is done by the cache bean; getFormsByTypes further down takes
        // several types.
        return formCachedManager.getFormsByType(formType);
    }

    public FormBean getFormByTemplate(CtpTemplate ctpTemplate) throws BusinessException {
        FormCacheManager formCachedManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        return formCachedManager.getFormByTemplate(ctpTemplate);
    }

    public void saveOrUpdateFormBean(FormBean formBean) throws BusinessException, BizException {
        // May throw BizException as well as BusinessException from formManager.
        formManager.saveOrUpdateFormBean(formBean);
    }


    public List<FormQueryReportSortFieldVO> setSortField4Query(List<SimpleObjectBean> list ,FormBean formBean) {
        // The sort fields are built by the static FormQueryReportUtil from the list and form.
        return FormQueryReportUtil.setSortField4Query(list,formBean);
    }

    public FlipInfo getFormMasterDataListByFormId(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException, SQLException {
        return formManager.getFormMasterDataListByFormId(flipInfo,params);
    }

    public Map<Long, Object> selectData4PhoneIndicator(Long formId, Long queryBeanId, Long indicatorId) throws BusinessException {
        return formManager.selectData4PhoneIndicator(formId,queryBeanId,indicatorId);
    }

    public FormQueryBean toFormQueryBean(long myQueryId) throws BusinessException {
        return formQueryResultManager.toFormQueryBean(myQueryId);
    }

    public FormQueryReportDataVO formQuery(Map<String, Object> queryPrams, FormQueryBean formQueryBean) throws BusinessException {
        // The first argument of FormQueryReportUtil.formQuery is always null from this method;
        // only the params and query bean vary.
        return FormQueryReportUtil.formQuery(null,queryPrams,formQueryBean);
    }

    public void getQuerySectionData4Phone(FlipInfo flipInfo, Map<String, Object> param) throws BusinessException {
        // Returns nothing, so results reach the caller only through the flipInfo passed in.
        formManager.getQuerySectionData4Phone(flipInfo,param);
    }

    public List<FormBean> getFormsByTypes(int[] formTypes) {
        FormCacheManager formCachedManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        // The type array goes to the cache bean as given.
        return formCachedManager.getFormsByTypes(formTypes);
    }

    public List<ReportTreeBean> findSingleReportListTree(Map<String, Object> params) throws BusinessException {
        return formReportViewManager.findSingleReportListTree(params);
    }

    public String[] getFormInfoLinkOpenUrl(int formType, int linkShowType, int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException {
        // The link and right checks both go through the static BizMapUtil.
        return BizMapUtil.getFormInfoLinkOpenUrl(formType, linkShowType, sourceType, sourceValue, formAppmainId);
    }

    public boolean hasFormInfoRight(Long userId, int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException {
        return BizMapUtil.hasFormInfoRight(userId, sourceType, sourceValue, formAppmainId);
    }

    public ReportSave getReportSave(Long reportSaveId) throws BusinessException {
        return reportSaveManager.getReportSave(reportSaveId);
    }

    public FormReportGridNewVO getReportFormGridNew(Map<String, Object> params) throws BusinessException {
        return FormQueryReportUtil.getReportFormGridNew(params);
    }

    public List<FormDataMasterBean> findMasterDataList(FlipInfo flipInfo, long formId, String[] fields, Map<String, Object> where) throws BusinessException, SQLException {
        // Paging info, fields and the where map go to the static FormService unchanged.
        return FormService.findMasterDataList(flipInfo,formId,fields,where);
    }

    public void putSessioMasterDataBean(FormBean formBean, FormDataMasterBean cacheMasterData, boolean needAdd2Seeion, boolean needCloneMasterData) {
        // Both flags go to formManager unchanged.
        formManager.putSessioMasterDataBean(formBean, cacheMasterData, needAdd2Seeion, needCloneMasterData);
    }

    public Map<String, Object> calcAll(FormBean form, FormDataMasterBean masterData, FormAuthViewBean auth, boolean needHtml, boolean needCalSN, boolean needDealSysRelation) throws BusinessException {
        // The three flags are passed in order: needHtml, needCalSN, needDealSysRelation.
        return formManager.calcAll(form, masterData, auth,needHtml, needCalSN, needDealSysRelation);
    }

    public String getCollSubjuet(Long formId, String collSubject, Long formRecordid, boolean isForward) throws BusinessException {
        return formManager.getCollSubjuet(formId,collSubject,formRecordid,isForward);
    }

    public Object getMasterFieldValue(Long formId, Long masterId, String fieldName, boolean isShowValue) throws BusinessException, SQLException {
        // The fifth argument of formManager.getMasterFieldValue is fixed at false, so callers
        // cannot set it through this method.
        return formManager.getMasterFieldValue(formId, masterId, fieldName, isShowValue, false);
    }

    public void procDefaultValue4TriggerSerialNumber(FormBean toFormBean, FormDataMasterBean formDataMasterBean, FormAuthViewBean authViewBean) throws BusinessException {
        // This method and the next two call FormTriggerUtil statically and keep no state here.
        FormTriggerUtil.procDefaultValue4TriggerSerialNumber(toFormBean, formDataMasterBean, authViewBean);
    }

    public void validateTriggerData(FormBean toFormBean, FormDataMasterBean formDataMasterBean) {
        FormTriggerUtil.validateTriggerData(toFormBean, formDataMasterBean);
    }

    public void saveOfficeContent(FormBean formBean, FormDataMasterBean masterBean) throws BusinessException {
        FormTriggerUtil.saveOfficeContent(formBean, masterBean);
    }

    public boolean refreshFormData(Long formId, FormDataMasterBean data, FormAuthViewBean auth, boolean needSn, boolean needSysRelation, boolean needAttr, Long moduleId, boolean calcSubRelation) throws BusinessException {
        // The eight arguments go to formManager in order, and its boolean is returned.
        return formManager.refreshFormData(formId, data, auth, needSn, needSysRelation, needAttr, moduleId, calcSubRelation);
    }

    public void insertOrUpdateMasterData(FormDataMasterBean masterData)
            throws BusinessException, SQLException {
        formDataManager.insertOrUpdateMasterData(masterData);
    }

    public void dealAllOrgFieldRelation(FormBean form, FormDataMasterBean formDataBean, FormAuthViewBean formAuthViewBean, boolean needCalc, boolean needRelation) throws BusinessException {
        formRelationManager.dealAllOrgFieldRelation(form,formDataBean,formAuthViewBean,needCalc,needRelation);
    }

    public List<Attachment> getAllFormAttsByModuleId(Long moduleId) {
        // Attachments for the module come from the static FormService.
        return FormService.getAllFormAttsByModuleId(moduleId);
    }

    public FormDataMasterBean findDataById(long masterId, FormBean formBean, String[] fields)
            throws BusinessException, SQLException {
        return FormService.findDataById(masterId, formBean, fields);
    }
    /**
     * 获取重要程度
     *
     * @return
     */
    public Integer getImportantLevel(Long formAppid, Long formRecordId) throws BusinessException {
        return formDataManager.getImportantLevel(formAppid,formRecordId);
    }

    public FormBean getFormByFormCode4Govdoc(CtpTemplate ctpTemplate) throws BusinessException {
        return formManager.getFormByFormCode4Govdoc(ctpTemplate);
    }

    public void singleSetShelf() throws BusinessException {
        FormCacheManager formCachedManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        // Runs on the cache bean fetched now, and the method returns nothing.
        formCachedManager.singleSetShelf();
    }

    public FormPermissionConfig getConfigByFormId(Long formId){
        return formPermissionConfigManager.getConfigByFormId(formId);
    }


    public Integer getFormCount(Map<String, Object> params) throws BusinessException{
        return formDefinitionDAO.getFormCount(params);
    }

    public Lock getLock(Long masterDataId){
        return formManager.getLock(masterDataId);
    }

    public boolean lockFormData(Long masterDataId, Long userId, String from){
        // The from text is passed to formManager as given, and the boolean answer comes from it.
        return formManager.lockFormData(masterDataId, userId, from);
    }

    public String getGovdocFormViewRight(Map<String, Object> vomMap, CtpAffair affair) throws BusinessException{
        // Called statically on the FormManager class, so it does not depend on setFormManager.
        return FormManager.getGovdocFormViewRight(vomMap, affair);
    }


    public void removeSessionMasterDataBean(Long formMasterId){
        // Makes the same call as removeSessionMasterData above.
        formManager.removeSessionMasterDataBean(formMasterId);
    }

    public void procDefaultValue(Long formId, Long dataId, Long authId, Long moduleId, Object formData)
            throws SQLException, BusinessException{
        // The formData object is passed untyped and goes to formManager as is.
        formManager.procDefaultValue(formId, dataId, authId, moduleId, formData);
    }

    public List<FormAuthViewFieldBean> getEditFieldByFormAndPermission(Long formId, Long permissionId){
        return formManager.getEditFieldByFormAndPermission(formId, permissionId);
    }

    public void updateFilesmValue(String filesmName, Long formAppId, Long contentDataId, String fieldName){
        formDataManager.updateFilesmValue(filesmName, formAppId, contentDataId, fieldName);
    }

    /**
     * type must be a ColHandleType or null; any other object fails with a ClassCastException.
     */
    public void updateDataState(Map edocSummary, CtpAffair affair, Object type, List<Comment> list)
            throws BusinessException, SQLException{
        formDataManager.updateDataState(edocSummary, affair, (ColHandleType)type, list);
    }

    public FormBean getFormByTemplate4Govdoc(CtpTemplate ctpTemplate) throws BusinessException{
        FormCacheManager formCachedManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        return formCachedManager.getFormByTemplate4Govdoc(ctpTemplate);
    }

    public List<Map<String, Object>> selectByFlipInfo(FlipInfo fi, Map<String, Object> params) throws BusinessException{
        return formDefinitionDAO.selectByFlipInfo(fi, params);
    }

    public GovdocFormDefault getGovdocFormDefaultBySubApp(long AccountId, String subApp, int isQuickSend) throws BusinessException {
        // AccountId, subApp and isQuickSend go to the DAO unchanged.
        return govdocFormDefaultDao.getGovdocFormDefaultBySubApp(AccountId, subApp, isQuickSend);
    }

    public Long getDefaultSendFormId(long nowCategoryId) throws BusinessException{
        return govdocFormDefaultDao.getDefaultSendFormId(nowCategoryId);
    };


    public boolean isNewForm(Long id){
        return formCacheManager.isNewForm(id);
    };

    public BizValidateResultVO validateBiz( final BizOperationEnum operation) throws BusinessException {
        // BizValidateManager is reached through getInstance on each call, not injected.
        BizValidateManager manager  = BizValidateManager.getInstance();
        return manager.validateBiz(BizOperationEnum.create_form_save);
    }


    public FormSourceTypeEnum getCreateSourceType( final BizOperationEnum operation ) throws BusinessException {
        BizValidateManager manager  = BizValidateManager.getInstance();
        return manager.getCreateSourceType( operation );
    }

    public String getEncodeString(FormSourceTypeEnum type,Long formId) throws BusinessException{
        // Called statically, so no instance is fetched.
        return BizValidateManager.getEncodeString(type, formId);
    }

    public void saveOrUpdate(FormPermissionConfig formPermissionConfig){
        formPermissionConfigManager.saveOrUpdate(formPermissionConfig);
    }

    public boolean setDefaultGovdocForm(String formId, int formType, String orgAccountId, String edocCategoryId) throws BusinessException {
        // All four identifiers are strings here and go to formListManager as text.
        return formListManager.setDefaultGovdocForm(formId,formType,orgAccountId,edocCategoryId);
    }

    public void saveOrUpdateFlowTemplate4Upgrade(Map<String, String> map, List<Map<String, String>> uploadFile, V3xOrgAccount v3xOrgAccount, FormBean fb) throws BusinessException {
        formBindDesignManager.saveOrUpdateFlowTemplate4Upgrade(map,uploadFile,v3xOrgAccount,fb);
    }

    public InfoPathObject parseXSN(File file) throws BusinessException {
        // Each call builds a new InfopathManager and sets the context path as its root before
        // using it, so no manager instance is shared between calls.
        String rootPath = SystemEnvironment.getContextPath();
        com.rentedex.ctp.form.util.infopath.InfopathManager im = new com.rentedex.ctp.form.util.infopath.InfopathManager();
        im.setRootPath(rootPath);
        return im.parseXSN(file);
    }

    public FormBean getFormBeanForUpgrade(InfoPathObject xsf, int formType, Long orgId, Map<String,String> opitionSort) throws BusinessException {
        String rootPath = SystemEnvironment.getContextPath();
        com.rentedex.ctp.form.util.infopath.InfopathManager im = new com.rentedex.ctp.form.util.infopath.InfopathManager();
        im.setRootPath(rootPath);
        // Same setup as parseXSN, then the parsed object, form type, org id and sort map go to the
        // new manager.
        return im.getFormBeanForUpgrade(xsf, formType, orgId, opitionSort);
    }

    public FormBean getFormBeanForUpgrade2(InfoPathObject xsf, int formType, Long orgId) throws BusinessException {
        String rootPath = SystemEnvironment.getContextPath();
        InfopathManager im = new InfopathManager();
        im.setRootPath(rootPath);
        // Same setup again, without the sort map.
        return im.getFormBeanForUpgrade2(xsf, formType, orgId);
    }

    public String getAction(CtpBizConfigItem bizConfigItem, CtpBizConfig bizConfig)
            throws BusinessException {
        return businessManager.getAction(bizConfigItem,bizConfig);
    }

    public void deleteData(Long masterId, FormBean formBean)
            throws BusinessException, SQLException {
        // Deletion goes to formDataManager with the bean, unlike deleteFormData, which uses
        // FormService with ids.
        formDataManager.deleteData(masterId,formBean);
    }

    public void deleteNotInFormDataLbs(FormDataMasterBean cacheMasterData, String type) {
        formDataManager.deleteNotInFormDataLbs(cacheMasterData,type);
    }

    public void saveOrUpdateLog(Long formId, int formType, Long recordId,Long operPersonId, int opertype, String description,Long creator, Date startdate) throws BusinessException, SQLException {
        // All arguments go to formLogManager in the same order. Unlike saveLog, failures here
        // reach the caller.
        formLogManager.saveOrUpdateLog(formId,formType,recordId,operPersonId,opertype,description,creator,startdate);
    }


    public void save(List<FormSerialCalculateRecord> serialRecordList) throws BusinessException {
        // The whole list goes to serialCalRecordManager in one call.
        serialCalRecordManager.save(serialRecordList);
    }


    public FormTriggerActionBean getActionFromXML(Element aelement, FormTriggerBean triggerBean) throws NumberFormatException, BusinessException {
        // FormTriggerUtil parses the action element, and a NumberFormatException from it passes
        // through.
        return FormTriggerUtil.getActionFromXML(aelement, triggerBean);
    }


    public String getActionXMLFromActionBean(FormTriggerActionBean actionBean, int aSpace, boolean needFormula) {
        // aSpace and needFormula are passed on unchanged.
        return FormTriggerUtil.getActionXMLFromActionBean(actionBean, aSpace, needFormula);
    }


    public FormTriggerActionDesignInterface getTriggerActionManager(Element aelement) {
        // There are two overloads: one chooses the action manager from an XML element, the other
        // from a type string.
        return FormTriggerUtil.getTriggerActionManager(aelement);
    }

    public FormTriggerActionDesignInterface getTriggerActionManager(String type) {
        return FormTriggerUtil.getTriggerActionManager(type);
    }


    public List<? extends FormTriggerTaskObject> addExecuteAction(FormTriggerEvent event) {
        // Uses the worker instance returned by getInstance.
        return FormTriggerExecuteWorker.getInstance().addExecuteAction(event);
    }


    public void parseFillBackCondition(FormTriggerConditionBean conditionBean,
                                       FormTriggerActionBean actionBean, String formulaStr) throws BusinessException {
        FormTriggerUtil.parseFillBackCondition(conditionBean, actionBean, formulaStr);
    }


    public Set<FormTriggerQuartzDataVo> executeTrigger(Map<String, Object> map, FormTriggerActionBean actionBean
            , FormTriggerBean triggerBean) throws BusinessException, SQLException {
        // The action manager is chosen by the action's type before the trigger is executed.
        FormTriggerActionTypeManagerInterface actionManager = FormTriggerUtil.getTriggerActionManager(actionBean.getType()).getActionTypeManager();
        // The last argument of doTriggerExecute is passed as null.
        return FormTriggerUtil.doTriggerExecute(actionManager, map, triggerBean, actionBean, null);
    }


    public void doSaveOrUpdate(FormTriggerRecord record) throws BusinessException {
        formTriggerManager.doSaveOrUpdate(record);
    }


    @Override
    public void getNewRecord(TriggerActionContextInterface context, Long contentId, String desc, Enums.TriggerState state, Collection<Long> subDataIds) throws BusinessException {
        // With no sub-row ids, one record with sub-data id 0L is added. Otherwise one record is
        // added per id, and a repeated id gives a repeated record.
        if(Strings.isEmpty(subDataIds)){
            this.getNewRecord(context, contentId, desc, state, 0L);
        } else {
            for(Long subData : subDataIds) {
                // Each id goes through the single-id overload, so every record gets its own new id
                // and its own trigger time.
                this.getNewRecord(context, contentId, desc, state, subData);
            }
        }
    }


    /**
     * Builds one trigger record for the current user and appends it to the context's record list;
     * nothing is written to the database here. The trigger XML is stored as a snapshot of the
     * trigger definition at the moment the record is made.
     */
    @Override
    public void getNewRecord(TriggerActionContextInterface context, Long contentId, String desc, Enums.TriggerState state, Long subDataId) throws BusinessException {
        // The current user id is stored as the record's creator.
        Long receivers = AppContext.currentUserId();
        FormTriggerActionBean actionBean = context.getActionBean();
        FormDataMasterBean masterBean = context.getMasterBean();
        FormTriggerBean triggerBean = context.getTriggerBean();
        FormTriggerRecord record = new FormTriggerRecord();

        // The record gets a new id before any field is set.
        record.setNewId();
        record.setCreateId(receivers);
        // The form id comes from the trigger's form, not from the master bean.
        record.setFormId(triggerBean.getFormBean().getId());
        record.setFormMasterId(masterBean.getId());
        record.setFormSubdataId(subDataId);
        // The trigger time is the time the record is built.
        record.setLastTriggerTime(DateUtil.currentDate());
        record.setTriggerActionId(actionBean.getId());
        record.setTriggerId(triggerBean.getId());
        // The state is stored by its key, not as the enum.
        record.setTriggerState(state.getKey());
        record.setTriggerXml(triggerBean.getXmlString(4,true));
        record.setTriggerType(actionBean.getType());
        record.setTriggerContentId(contentId);
        record.setTriggerContentDesc(desc);
        // The context's list must already exist. The record is only added, with no check for an
        // equal one already there.
        context.getRecords().add(record);
    }

    public void saveLog(FormDataMasterBean masterBean, FormBean toFormBean,
            String logs, Enums.FormLogOperateType operateType) {
        // The current thread user is recorded as the operator.
        this.saveLog(masterBean, toFormBean, logs, operateType, Long.valueOf(AppContext
            .currentUserId()));
    }

    @Override
    public void saveLog(FormDataMasterBean masterBean, FormBean toFormBean,
            String logs, Enums.FormLogOperateType operateType, Long operatorId) {

        // Log failures are caught and only logged, so saving the log never aborts the caller's
        // operation.
        try {
            //日志记录
            formLogManager.saveOrUpdateLog(toFormBean.getId(), toFormBean.getFormType(),
                masterBean.getId(), operatorId, operateType.getKey(), logs, Long.valueOf(masterBean.getStartMemberId())
                , masterBean.getStartDate());
        } catch(Exception e) {
            // The catch takes any Exception, including a NullPointerException from a null
            // argument, so that too is only logged.
            logger.error("日志记录异常！", e);
        }
    }

    public void addCurrentUser4TriggerAction(Long memberId) throws BusinessException {
        // Puts the user for memberId into the thread context under the session user key. The
        // existing user object is kept when its id already equals memberId. Otherwise a user is
        // built for memberId and replaces it. This method does not put the previous user back.
        User userOld = (User)AppContext.getThreadContext("SESSION_CONTEXT_USERINFO_KEY");
        User user = userOld;

        // A null memberId never equals the old id, so a user is built for it as well.
        if(userOld == null || !userOld.getId().equals(memberId)){
            user = FormTriggerUtil.getCurrentUser4TriggerAction(memberId);
        }
        // The put runs in both branches, so an unchanged user is written back under the same key.
        AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
    }

    public String validateData(FormBean toFormBean,
            List<FormDataMasterBean> masterBeans, List<String> changeFieldList)
            throws BusinessException, SQLException {
        // Both lists go to FormTriggerUtil, and its message text is returned.
        return FormTriggerUtil.validateData(toFormBean, masterBeans, changeFieldList);
    }


    public String validateFormCheckRule(FormBean formBean,
            FormDataMasterBean targetMasterBean) throws BusinessException {
        return FormTriggerUtil.validateFormCheckRule(formBean, targetMasterBean);
    }

    public void saveOperateFailMsg(FormBean formBean, String operateType,
            String flowTitle, String errorMsg, long userId) {
        try {

            // The generic failure label is the default. The four known operate types replace it
            // with the flow title in 《》 followed by a type-specific label. The entry is logged
            // with record id 0 and operator id 0, and any failure while logging is swallowed.
            String msg = ResourceUtil.getString("form.trigger.operate.fail.all.label") + errorMsg;
            // For example, operateType linkage with the title Order gives 《Order》, then the
            // linkage label, then errorMsg. An unknown type such as other keeps the generic label
            // followed by errorMsg.
            if("fillBack".equals(operateType)) {
                msg = "《"+ flowTitle +"》" + ResourceUtil.getString("form.trigger.operate.fail.fillback.label") + errorMsg;
            }else if("triggerUnFlow".equals(operateType)) {
                msg = "《"+ flowTitle +"》" + ResourceUtil.getString("form.trigger.operate.fail.unflow.label") + errorMsg;
            }else if("linkage".equals(operateType)) {
                msg = "《"+ flowTitle +"》" + ResourceUtil.getString("form.trigger.operate.fail.linkage.label") + errorMsg;
            }else if("refreshRelation".equals(operateType)){
                msg = "《"+ flowTitle +"》" + ResourceUtil.getString("form.trigger.operate.fail.realtion.refresh.label") + errorMsg;
            }

            // The message reaches the application log first, so it is recorded even if the form
            // log write below fails.
            logger.error(msg);
            //日志记录
            formLogManager.saveOrUpdateLog(formBean.getId(), formBean.getFormType(), Long.valueOf(0),
                     Long.valueOf(0), Enums.FormLogOperateType.OPERATEFAIL.getKey(), msg, Long.valueOf(userId),
                    DateUtil.currentDate());
        } catch(Exception e) {
            logger.error("操作日志记录异常......", e);
        }
    }

    public CtpTemplate getCtpTemplate(Long tempLateId) throws BusinessException{
        TemplateManager templateManager = (TemplateManager) AppContext.getBean("templateManager");
        // The template manager is fetched on each call, and no field is kept for it.
        return templateManager.getCtpTemplate(tempLateId);
    }

    public List<CtpContentAll> getViewList(ModuleType moduleType, Long formId)
            throws BusinessException {
        return formManager.getViewList(moduleType, formId);
    }

    /**
     * The right id is always registered, even when formId is null or the form is not in the cache.
     * The view's sub-auth ids, taken from the keys of its auth map, are registered too, and null
     * keys are skipped.
     */
    public void addRightId(Long formId, Long rightId) {
        // This runs before any form lookup, so the right id is registered even if the lookup below
        // throws.
        capFormManager.addRightId(rightId);
        if(null != formId){
            FormBean formBean= formCacheManager.getForm(formId);
            if(null != formBean){
                FormAuthViewBean authViewBean = formBean.getAuthViewBeanById(rightId);
                if(null != authViewBean){
                    // Only the keys of the auth map are used, and its values are ignored.
                    Set<Long> subRights = authViewBean.getAuths().keySet();
                    for(Long o : subRights){
                        if(null != o){
                            capFormManager.addRightId(o);
                        }
                    }
                }
            }
        }
    }

    public void savePresetGovdocform(V3xOrgMember adminMember) throws BusinessException{
        // The admin member goes to formListManager.govdovForm unchanged.
        formListManager.govdovForm(adminMember);
    }
}
