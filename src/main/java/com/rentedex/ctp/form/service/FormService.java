/*
 * Gives the rest of the program one static entry point for form definitions and form data, backed
 * by service beans that are fetched from AppContext once when the class loads. Saving data writes
 * the master record and then updates enum item references for select, radio and enum-like relation
 * fields. It then refreshes relation records and stores any serial-number calculation records
 * carried on the bean. Other paths read and page data by id or by field values, check module
 * access, collect attachments visible under a view authority, and rebuild a data bean from JSON
 * with fresh ids and copied relation records. They also validate imported rows, turn stored
 * event-binding XML into operation events, and record data-trace history entries when tracing is
 * on for a form.
 */
package com.rentedex.ctp.form.service;

import com.rentedex.apps.collaboration.api.CollaborationApi;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.apps.seeyonreport.api.SeeyonreportApi;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.mainbody.MainbodyService;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormAuthorizationTableBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.bean.FormDataBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormSerialNumberBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.bean.Operation_BindEvent;
import com.rentedex.ctp.form.biz.exception.BizException;
import com.rentedex.ctp.form.dee.bean.InfoPath_DeeTask;
import com.rentedex.ctp.form.formreport.manager.FormAuthManager;
import com.rentedex.ctp.form.modules.engin.authorization.FormAuthModuleDAO;
import com.rentedex.ctp.form.modules.engin.authorization.FormOperationEventBindDao;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormDefinitionDAO;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataDAO;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.modules.serialNumber.SerialCalRecordManager;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.po.FormOperationEventBind;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.po.FormRelationRecord;
import com.rentedex.ctp.form.po.FormSerialCalculateRecord;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.monitor.histories.HistoryObj;
import com.rentedex.ctp.monitor.histories.HistoryObjManager;
import com.rentedex.ctp.monitor.utils.MonitorUtil;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

import www.seeyon.com.utils.UUIDUtil;

/**
 * Every method is static and works on the shared collaborator fields below, so callers never
 * create an instance and all threads share the same service objects.
 */
public class FormService {
    private static final Log logger = CtpLogFactory.getLog(FormService.class);

    /**
     * Each of these fields is assigned exactly once in the static initializer and read by the
     * static methods, so they hold the same bean instances for the lifetime of the class.
     */
    private static FormCacheManager formCacheManager;

    private static FormDefinitionDAO formDefinitionDAO;

    private static FormDataDAO formDataDAO;
    private static FormAuthModuleDAO formAuthModuleDAO;
    private static FormRelationManager formRelationManager;
    private static FormAuthManager formAuthManager;
    private static FormManager formManager;

    private static EnumManager enumManagerNew;

    private static FormOperationEventBindDao formOperationEventBindDao;

    private static CollaborationApi collaborationApi;

    private static SeeyonreportApi seeyonreportApi;

    static {
        // The lookups run when the class is first touched, so the application context must already
        // hold these named beans before any FormService method is called.
        formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        formDefinitionDAO = (FormDefinitionDAO) AppContext.getBean("formDefinitionDAO");
        formDataDAO = (FormDataDAO) AppContext.getBean("formDataDAO");
        formAuthModuleDAO = (FormAuthModuleDAO) AppContext.getBean("formAuthModuleDAO");
        formRelationManager = (FormRelationManager) AppContext.getBean("formRelationManager");
        formManager = (FormManager) AppContext.getBean("formManager");

        enumManagerNew = (EnumManager) AppContext.getBean("enumManagerNew");

        formOperationEventBindDao = (FormOperationEventBindDao) AppContext.getBean("formOperationEventBindDao");

        collaborationApi = (CollaborationApi) AppContext.getBean("collaborationApi");

        formAuthManager = (FormAuthManager) AppContext.getBean("formAuthManager");
        seeyonreportApi = (SeeyonreportApi) AppContext.getBean("seeyonreportApi");
    }

    /**
     * 保存/修改表单定义信息
     */
    public static void saveOrUpdateFormBean(FormBean formBean) throws BusinessException, BizException {
        // Pure delegation: definition persistence, including any validation or cache refresh,
        // lives in the form manager.
        formManager.saveOrUpdateFormBean(formBean);

    }

    @SuppressWarnings("unused")
    private static List<FormModuleAuth> getAllModuleAuthList(FormBean formBean) {
        List<FormModuleAuth> moduleAuthList = new ArrayList<FormModuleAuth>();
        //模版绑定中的权限
        if (formBean.getFormType() != Enums.FormType.processesForm.getKey()) {
            Iterator<Map.Entry<String, FormBindAuthBean>> it = formBean.getBind().getUnFlowTemplateMap().entrySet().iterator();
            Map.Entry<String, FormBindAuthBean> tempEntry = null;

            while (it.hasNext()) {
                tempEntry = it.next();
                FormBindAuthBean ftb = tempEntry.getValue();
                moduleAuthList.addAll(ftb.getModuleAuthList());
            }
        }

        //模版查询中的权限
        for (FormQueryBean query : formBean.getFormQueryList()) {
            moduleAuthList.addAll(query.getModuleAuthList());
        }
        return moduleAuthList;
    }

    /**
     * 找出被修改的字段
     *
     * @param data
     * @param formId
     * @return
     */
    public static List<String> getModifiedFields(FormDataMasterBean data, Long formId) throws SQLException, BusinessException {
        //取出旧数据
        FormDataMasterBean oldBean = findDataById(data.getId(), formId, null);
        //执行比较操作
        return data.getModifiedFields(oldBean);
    }

    /**
     * Passing null for the modified-field list means no before/after comparison is done, so the
     * extra database read of the old row is avoided.
     */
    public static void saveOrUpdateFormData(FormDataMasterBean data, Long formId, boolean saveDb) throws BusinessException, SQLException {
        saveOrUpdateFormData(data,formId,saveDb,null);
    }

    /**
     * 保存/修改表单数据
     *
     * @param data
     * @param formId
     * @throws BusinessException
     */
    @SuppressWarnings("deprecation")
	public static void saveOrUpdateFormData(FormDataMasterBean data, Long formId, boolean saveDb,List<String> modifiedField) throws BusinessException, SQLException {

        // Flow of the save: optionally diff against the stored row and write it, then update enum
        // references for the form's fields, then update relation records, then persist
        // serial-number records. Only the write and its trace depend on saveDb; the later steps
        // run even when saveDb is false.
        logger.info("执行数据保存：表单id " + formId + "; 数据id " + data.getId() + "; 人员id " + AppContext.currentUserId());
        // The form definition comes from the cache and supplies the field list used for the
        // enum-reference pass below.
        FormBean formBean = formCacheManager.getForm(formId);
        if (saveDb) {

            // The diff must run before the write, because getModifiedFields reads the stored row
            // through findDataById; after insertOrUpdateMasterData the stored row would already
            // equal the new data. The names are appended to the caller's list, which acts as an
            // output parameter.
            if(modifiedField != null){
            	modifiedField.addAll(FormService.getModifiedFields(data, formId));
            }

            // The master data, including whatever sub-table rows the bean carries, is written in
            // one DAO call, and only then is an insert trace recorded.
            formDataDAO.insertOrUpdateMasterData(data);
            FormService.dataTrace(data, "insert");
        }
        List<FormFieldBean> allFields = formBean.getAllFieldBeans();

        //更新枚举引用状态
        for (FormFieldBean field : allFields) {
            // A field takes part in the enum-reference update when it is a select or radio input,
            // or a relation field whose target attribute is a multi-enum, or a member relation
            // whose displayed attribute is itself a select or radio.
            boolean updateEnumTag = false;
            if (FormFieldComBean.FormFieldComEnum.SELECT.getKey().equalsIgnoreCase(field.getInputTypeEnum().getKey()) ||
                    FormFieldComBean.FormFieldComEnum.RADIO.getKey().equalsIgnoreCase(field.getInputTypeEnum().getKey())) {
                updateEnumTag = true;
            } else if (FormFieldComBean.FormFieldComEnum.RELATION.getKey().equalsIgnoreCase(field.getInputTypeEnum().getKey())) {
                //关联表单的枚举引入和人员属性特殊处理
                FormRelation dataRelation = field.getFormRelation();

                // Both relation checks guard against a null relation first, so a relation-typed
                // field without a relation definition simply leaves the flag false.
                if (dataRelation != null && dataRelation.getToRelationAttrType() == FormRelationEnums.ToRelationAttrType.data_relation_multiEnum.getKey()) {
                    updateEnumTag = true;
                } else if (dataRelation != null && dataRelation.getToRelationAttrType() == FormRelationEnums.ToRelationAttrType.data_relation_member.getKey()) {
                    // For member relations the displayed attribute's input type decides. A member
                    // attribute shown as a select, for example, holds enum item ids, so its values
                    // must be marked as referenced too.
                    String inputType = FormRelationEnums.ViewAttrValue.getEnumByKey(
                            dataRelation.getViewAttr()).getInputType();
                    //枚举类型和人员属性字段需要设置Enum引用状态
                    if (inputType != null && ( inputType.equalsIgnoreCase(FormFieldComBean.FormFieldComEnum.SELECT.getKey()) ||
                            inputType.equalsIgnoreCase(FormFieldComBean.FormFieldComEnum.RADIO.getKey()) )
                            ) {
                        updateEnumTag = true;
                    }
                }
            }
            if (updateEnumTag) {
                // getDataList returns every value stored under this field name on the bean; an
                // empty list skips the update for this field.
                List<Object> attValues = data.getDataList(field.getName());
                if (attValues.size() > 0) {
                    try {
                        for (Object objval : attValues) {
                            // Blank values and the literal "0" mean no item is chosen, so they do
                            // not mark any enum item as referenced.
                            if (StringUtil.checkNull(String.valueOf(objval)) || "0".equals(String.valueOf(objval))) {
                                continue;
                            }
                            // The value goes through BigDecimal so that numeric strings with a
                            // fractional part still parse. For example, "1024.0" becomes 1024 via
                            // longValue, which drops the fraction.
                            enumManagerNew.updateEnumItemRef(new BigDecimal(
                                    String.valueOf(objval)).longValue());
                        }
                    } catch (Exception e) {
                        logger.error("更新枚举状态异常……",e);
                    }
                }
            }
        }

        //保存挂接关系
        FormService.formRelationManager.updateRelationRecord(data);

        // Serial-number calculation records are handed over on the bean under the extra attribute
        // "serialCalRecords". The unchecked cast assumes whoever set it stored a list of
        // FormSerialCalculateRecord.
        List<FormSerialCalculateRecord> serialRecordList = (List<FormSerialCalculateRecord>)data.getExtraAttr("serialCalRecords");
        if (Strings.isNotEmpty(serialRecordList)) {
            // The serial record manager is looked up per call, and only when there is something to
            // save.
            SerialCalRecordManager serialCalRecordManager = (SerialCalRecordManager)AppContext.getBean("serialCalRecordManager");
            serialCalRecordManager.save(serialRecordList);
        }
    }



    /**
     * Convenience overload that always writes to the database with no modified-field capture, and
     * then records an insert trace for the saved data.
     */
    public static void saveOrUpdateFormData(FormDataMasterBean data, Long formId) throws BusinessException, SQLException {
        saveOrUpdateFormData(data, formId, true);
        FormService.dataTrace(data, "insert");
    }

    /**
     * The DAO decides whether anything was deleted. A trace entry is recorded only on success, one
     * per table of the form, all carrying the master id.
     */
    public static boolean deleteFormData(long masterId, long formId) throws BusinessException, SQLException {
        FormBean formBean = FormService.getForm(formId);
        boolean isDelete = formDataDAO.deleteForm(masterId, formBean);
        if (isDelete) {
            FormService.dataTrace(formId, "delete", masterId);
        }
        return isDelete;
    }

    /**
     * Only attachments under this reference whose category equals the form application category
     * are deleted; attachments of other categories on the same reference are left in place. A null
     * result from the manager is treated as none.
     */
    public static void deleteFlowAtts(Long reference) {
        AttachmentManager attachmentManager = (AttachmentManager) AppContext.getBean("attachmentManager");
        List<Attachment> atts = attachmentManager.getByReference(reference);
        if (atts != null) {
            for (Attachment a : atts) {
                if (a.getCategory() != null && a.getCategory().intValue() == ApplicationCategoryEnum.form.getKey()) {
                    attachmentManager.deleteById(a.getId());
                }
            }
        }
    }

    /**
     * 查询从表数据
     *
     * @param slaveTableName
     * @param paramSalveMap
     * @return
     * @throws BusinessException
     * @throws SQLException
     */
    public static FormDataSubBean selectDataBySlaveFields(FormTableBean formTableBean, FormDataMasterBean formDataMasterBean, String slaveTableName, Map<String, Object> paramSalveMap) throws BusinessException, SQLException {

        // Returns at most one sub-table row as a FormDataSubBean matched by the given field
        // values; the master bean and table bean give the DAO its table context.
        return formDataDAO.selectDataBySlaveFields(formTableBean, formDataMasterBean, slaveTableName, paramSalveMap);

    }

    /**
     * The map is keyed by real column names, not display names; convertDisplayToRealName produces
     * that shape from display-keyed input.
     */
    public static FormDataMasterBean findDataByFields(FormBean formBean, Map<String, Object> masterRealFieldMap) throws BusinessException, SQLException {
        return formDataDAO.selectDataByMasterFields(formBean, masterRealFieldMap);
    }

    /**
     * 主表修改
     *
     * @param id
     * @param tableName
     * @param masterModifyDataMap
     * @throws BusinessException
     * @throws SQLException
     */
    public static void updateMasterDataByFields(long id, String tableName, Map<String, Object> masterModifyDataMap) throws BusinessException, SQLException {
        // Writes only the columns in the map to the row with this id in the named table, with no
        // enum, relation or trace handling.
        formDataDAO.updateData(id, tableName, masterModifyDataMap);
    }

    /**
     * 新增从表数据
     *
     * @param formDataBeanList
     * @throws BusinessException
     * @throws SQLException
     */
    public static void insertUnFlowSlaveTableData(List<? extends FormDataBean> formDataBeanList) throws BusinessException, SQLException {
        // Rows are inserted first, and a trace entry is then recorded for each bean in list order.
        formDataDAO.insertData(formDataBeanList, true);
        for (FormDataBean fb : formDataBeanList) {
            FormService.dataTrace(fb, "insert");
        }
    }

    /**
     * 从表进行修改
     *
     * @param id
     * @param tableName
     * @param slaveFormTableBean
     * @param slaveModifyDataMap
     * @throws BusinessException
     * @throws SQLException
     */
    public static void updateSlaveDataByFields(long id, String tableName, FormTableBean slaveFormTableBean, Map<String, Object> slaveModifyDataMap) throws BusinessException, SQLException {
        // Same column update as the master variant; the passed table bean plays no part in the
        // update.
        formDataDAO.updateData(id, tableName, slaveModifyDataMap);
    }

    /**
     * Translates display names into real field names. For example, {"Amount": 5} becomes a map
     * keyed by the name of the field whose display is "Amount". Values are copied unchanged.
     */
    public static Map<String, Object> convertDisplayToRealName(FormTableBean slaveFormTableBean, Map<String, Object> slaveModifyDataMap) {
        Map<String, Object> realFieldMap = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : slaveModifyDataMap.entrySet()) {
            FormFieldBean fieldBean = slaveFormTableBean.getFieldBeanByDisplay(entry.getKey());
            // An unknown display name stops the whole conversion with an unchecked exception
            // rather than skipping the entry. The message suggests a configuration error or a
            // duplicate form code as the cause.
            if (fieldBean == null) {
                String errMsg = "从表【" + slaveFormTableBean.getTableName() + "】字段【" + entry.getKey() + "】在A8表单不存在，请检查配置，或检查该表单编号是否有重复！";
                logger.error(errMsg);
                throw new RuntimeException(errMsg);
            }
            realFieldMap.put(fieldBean.getName(), entry.getValue());
        }
        return realFieldMap;
    }

    /**
     * 查询数据
     *
     * @param masterId
     * @param fields 需要查询的字段
     * @param formId
     * @return
     * @throws BusinessException
     * @throws SQLException
     */
    public static FormDataMasterBean findDataById(long masterId, long formId, String[] fields) throws BusinessException, SQLException {
        // The definition comes from the cache; a null fields array is passed straight to the DAO,
        // which the other callers here use to load every column.
        FormBean formBean = FormService.getForm(formId);
        return formDataDAO.selectDataByMasterId(masterId, formBean, fields);
    }

    /**
     * 查询数据
     *
     * @param masterId
     * @param fields 需要查询的字段
     * @param formBean
     * @return
     * @throws BusinessException
     * @throws SQLException
     */
    public static FormDataMasterBean findDataById(long masterId, FormBean formBean, String[] fields) throws BusinessException, SQLException {
        // Use this overload when the caller already holds the FormBean, which avoids a cache
        // lookup.
        return formDataDAO.selectDataByMasterId(masterId, formBean, fields);
    }

    /**
     * Data held in the user's session wins over the database, so callers see unsaved in-progress
     * edits when they exist. Otherwise the stored row is loaded with every field.
     */
    public static FormDataMasterBean findDataById(long masterId, long formId) throws BusinessException, SQLException {
        FormDataMasterBean sessionMasterData = formManager.getSessioMasterDataBean(masterId);

        if (sessionMasterData != null) {
            return sessionMasterData;
        }

        return FormService.findDataById(masterId, formId, null);
    }

    /**
     * page and num are wrapped into a FlipInfo. sortStr and whereStr are passed through to the DAO
     * as given, together with an empty parameter list.
     */
    public static List<FormDataMasterBean> findMasterDataList(long formId, String[] fields, int page, int num, String sortStr, String whereStr) throws BusinessException, SQLException {
        FormBean formBean = FormService.getForm(formId);
        FlipInfo pageInfo = new FlipInfo(page, num);
        return formDataDAO.selectMasterDataList(pageInfo, formBean.getMasterTableBean(), fields, sortStr, whereStr, new ArrayList<Object>());
    }

    /**
     * The where map gives the filter conditions, and the flip info carries paging in and out of
     * the DAO.
     */
    public static List<FormDataMasterBean> findMasterDataList(FlipInfo flipInfo, long formId, String[] fields, Map<String, Object> where) throws BusinessException, SQLException {
        FormBean formBean = FormService.getForm(formId);
        return formDataDAO.selectMasterDataList(flipInfo, formBean.getMasterTableBean(), fields, where);
    }

    /**
     * Returns the form list as held by the cache.
     */
    public static List<FormBean> getForms() {
        return formCacheManager.getFormList();
    }

    /**
     * 根据表单类型，获取当前登录人的表单列表
     *
     * @param formType
     * @return
     */
    public static List<FormBean> getMyOwnForms(List<Enums.FormType> formType) {
        // A form is included when the current user owns it and its type is in the requested set.
        // Separately, any sent, received or signed document form owned by the current account is
        // included whatever types were requested.
        List<FormBean> fbList = new ArrayList<FormBean>();
        List<FormBean> allForms = FormService.getForms();
        Set<Enums.FormType> s = new HashSet<Enums.FormType>(formType);
        long userId = AppContext.currentUserId();
        long accountId = AppContext.currentAccountId();
        Enums.FormType ft;
        for (FormBean fb : allForms) {
            ft = Enums.FormType.getEnumByKey(fb.getFormType());
            if (fb.getOwnerId() == userId && s.contains(ft)) {
                fbList.add(fb);
                // continue keeps an owned form from being added a second time by the account rule
                // below.
                continue;
            }

            //公文表单归属为单位管理员，只要是同一单位的公文表单都显示，可以引用。
            if ((ft == Enums.FormType.govDocSendForm || ft == Enums.FormType.govDocReceiveForm || ft == Enums.FormType.govDocSignForm)
                    && fb.getOwnerAccountId() == accountId) {
                fbList.add(fb);
                continue;
            }
        }
        return fbList;
    }

    /**
     * Restricted to the current user's own process forms. With none, an empty list is returned
     * without querying, and notTempalteId is passed to the DAO unchanged.
     */
    public static List<CtpTemplate> getMyOwnFlowTemplate(Map<String, Object> params, Long notTempalteId) throws BusinessException {
        List<Enums.FormType> formType = new ArrayList<Enums.FormType>();
        formType.add(Enums.FormType.processesForm);
        List<FormBean> fbList = FormService.getMyOwnForms(formType);
        if (fbList.size() > 0) {
            return formDefinitionDAO.selectTemplate4Forms(params, fbList, notTempalteId);
        } else {
            return new ArrayList<CtpTemplate>();
        }
    }

    /**
     * Collects the form attachments a user may see under one view authority. It loads the
     * collaboration body to find the form and data ids, then walks each attachment field that is
     * present in the view and not hidden. Every attachment whose sub-reference equals that field's
     * stored value in the master row or in any sub row is kept. Null ids return an empty set.
     */
    public static Set<Attachment> getFormAttsByAuth(Long moduleId, Long rightId) throws BusinessException {
    	Set<Attachment> retAtts = new HashSet<Attachment>();
    	if(moduleId == null || rightId == null){
    		return retAtts;
    	}
        // The body's template id is the form id and its data id is the master data id. A missing
        // body is reported as a business error naming the module id.
        CtpContentAll content = MainbodyService.getInstance().getContent(ModuleType.collaboration, moduleId);
        if(content == null){
        	throw new BusinessException("正文表中没有moduleId="+moduleId+"的正文。");
        }
        Long formId = content.getContentTemplateId();
        Long masterDataId = content.getContentDataId();
        FormBean form = formCacheManager.getForm(formId);
        // The authority id picks the view, and that view's HTML content is later searched for each
        // field's placeholder key.
        FormAuthViewBean auth = form.getAuthViewBeanById(rightId);
        Long viewId = auth.getFormViewId();
        FormViewBean view = form.getFormView(viewId);
        String strContent = view.getFormViewContent();
        List<FormFieldBean> fields = form.getAllFieldBeans();
        // Candidate attachments are only the form-category ones attached to this module. With
        // none, the field scan is skipped and the set stays empty.
        List<Attachment> formAtts = getAllFormAttsByModuleId(moduleId);

        FormDataMasterBean masterData = null;
        try {
            // SQL failures while loading the master row are logged and rethrown wrapped in a
            // BusinessException.
            masterData = formDataDAO.selectDataByMasterId(masterDataId, form, null);
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            throw new BusinessException(e);
        }
        if (formAtts.size() > 0) {
            for (FormFieldBean field : fields) {
                // The key is the field's placeholder form; a field whose key does not appear in
                // the view content is not on this view, so its attachments are not exposed.
                String key = FormulaEnums.getStringWithKey(field.getName());
                if ((field == null) || (field.isConstantField()) ||
                        (!field.findRealFieldBean().getInputTypeEnum().getKey().equalsIgnoreCase(FormFieldComBean.FormFieldComEnum.EXTEND_ATTACHMENT.getKey())) || strContent.indexOf(key) == -1) {
                    continue;
                }
                FormAuthViewFieldBean fieldAuth = auth.getFormAuthorizationField(field.getName());
                String access = fieldAuth.getAccess();

                // A field with no access value or with hide access contributes nothing.
                if ((access == null) || (access.equalsIgnoreCase(Enums.FieldAccessType.hide.getKey())))
                    continue;
                // A master field holds one sub-reference id. The value is stringified and skipped
                // when StringUtil.checkNull reports it empty; otherwise it is parsed as a long and
                // matched against every candidate attachment.
                if (field.isMasterField()) {
                    Object val = masterData.getFieldValue(field.getName());
                    if (StringUtil.checkNull(String.valueOf(val))) {
                        continue;
                    }
                    Long subReference = Long.parseLong(String.valueOf(val));
                    Iterator<Attachment> attIt = formAtts.iterator();
                    while (attIt.hasNext()) {
                        Attachment att = attIt.next();
                        // The match compares sub-reference ids as primitive longs, and the result
                        // is a Set, so an attachment matched by several fields is kept once.
                        if ((att.getSubReference() != null) && (subReference != null) && (att.getSubReference().longValue() == subReference.longValue())) {
                            retAtts.add(att);
                        }
                    }
                    continue;
                }

                // Sub-table fields repeat the same matching for every row of the field's owning
                // table, so attachments from all rows are collected.
                List<FormDataSubBean> subDatas = masterData.getSubData(field.getOwnerTableName());

                for (FormDataSubBean subData : subDatas) {
                    Object val = subData.getFieldValue(field.getName());
                    if (StringUtil.checkNull(String.valueOf(val))) {
                        continue;
                    }
                    Long subReference = Long.parseLong(String.valueOf(val));
                    Iterator<Attachment> attIt = formAtts.iterator();
                    while (attIt.hasNext()) {
                        Attachment att = attIt.next();
                        if ((att.getSubReference() != null) && (subReference != null) && (att.getSubReference().longValue() == subReference.longValue())) {
                            retAtts.add(att);
                        }
                    }
                }
            }
        }
        return retAtts;
    }

    /**
     * Splits the attachments on the module into form-category ones, which are returned, and the
     * rest. The rest are also stored in the thread context under "removedAtt" so that later code
     * on the same thread can read them.
     */
    public static List<Attachment> getAllFormAttsByModuleId(Long moduleId) {
        AttachmentManager attachmentManager = (AttachmentManager) AppContext.getBean("attachmentManager");
        List<Attachment> allAtts = attachmentManager.getByReference(moduleId);
        List<Attachment> removeList = new ArrayList<Attachment>();
        for(Attachment att:allAtts){
        	if(att.getCategory() != ApplicationCategoryEnum.form.getKey()){
        		removeList.add(att);
        	}
        }
        // The removed list is stored before removeAll and shares the same attachment objects, so a
        // later reader of "removedAtt" sees exactly what was filtered out here.
        AppContext.putThreadContext("removedAtt", removeList);
        allAtts.removeAll(removeList);
        return allAtts;
    }

    /**
     * Thin cache accessors: each returns whatever the form cache holds for the id or name, with no
     * database access here.
     */
    public static FormBean getForm(long id) {
        return formCacheManager.getForm(id);
    }

    public static FormTableBean getTable(String tableName) {
        return formCacheManager.getTable(tableName);
    }

    public static FormViewBean getView(long id) {
        return formCacheManager.getView(id);
    }

    public static FormAuthViewBean getAuth(long id) {
        return formCacheManager.getAuth(id);
    }

    public static FormFieldBean getField(long id) {
        return formCacheManager.getField(id);
    }

    /**
     * Returns the serial-number definition cached under this id.
     */
    public static FormSerialNumberBean getFlowId(long id) {
        return formCacheManager.getSerialNumber(id);
    }

    /**
     * 更具表单相关类型及模板权限查询可用模板
     *
     * @param formType
     * @param userId
     * @return
     * @throws BusinessException
     */
    public static List<FormBindAuthBean> getUnFlowTemplateList(int formType, long userId) throws BusinessException {
        // Gathers, across every cached form of the given type, the non-flow template bindings that
        // the form's bind object reports for this user, appended form by form.
        List<FormBindAuthBean> templateList = new ArrayList<FormBindAuthBean>();

        List<FormBean> formList = formCacheManager.getFormsByType(formType);

        Map<String, FormBindAuthBean> templiateList = null;
        for (FormBean form : formList) {
            FormBindBean formBind = form.getBind();
            templateList.addAll(formBind.getUnflowFormBindAuthByUserId(userId));
        }

        return templateList;
    }

    public static List<FormBindAuthBean> getPlanTemplateList(long userId) throws BusinessException {
        // Plan templates are the non-flow bindings of plan-type forms.
        return getUnFlowTemplateList(Enums.FormType.planForm.getKey(), userId);
    }

    /**
     * Relation modules are allowed without any check. Otherwise a disabled form denies access
     * before any authority lookup is made.
     */
    public static boolean checkRight(Enums.FormModuleAuthModuleType moduleType, long moduleId, Long userId, Long formId) throws BusinessException {

        if (moduleType == Enums.FormModuleAuthModuleType.Relation) {
            return true;
        }

        if (!formCacheManager.isEnabled(formId)) {
            return false;
        }

        return checkRight(moduleType, moduleId, userId);
    }

    public static boolean checkRight(Enums.FormModuleAuthModuleType moduleType, long moduleId, Long userId) throws BusinessException {

        // If the report plugin is absent, RentedexReport checks fall through to the generic
        // organisation check below.
        if(moduleType == Enums.FormModuleAuthModuleType.RentedexReport && AppContext.hasPlugin("seeyonreport")){
            // With the report plugin present, the report API alone decides, and the organisation
            // check below is not consulted.
            return seeyonreportApi.hasReportTemplateAuth(moduleId, userId);
        }
        if(moduleType == Enums.FormModuleAuthModuleType.Report){
            // Report modules are checked by the report authority manager instead of module-auth
            // rows.
            return formAuthManager.checkUserReportAuth(userId,moduleId);
        }
        // Access is granted when at least one module-auth row of this module type and id is
        // assigned to any of the user's org ids: the member itself, their department, level, post,
        // team or account.
        List<Long> list = getUserDomainIDs(userId);
        int count = formAuthModuleDAO.selectAuthCountByOrgAndModuleId(list, moduleType.getKey(), moduleId);
        return count > 0;
    }

    public static List<Long> getUserDomainIDs(Long userId) throws BusinessException {
        // A null user id falls back to the current user, so callers can omit it in request
        // context.
        Long user = userId == null ? AppContext.currentUserId() : userId;
        OrgManager extendMemberOrgManager = (OrgManager) AppContext.getBean("orgManager");
        // The six org types passed here decide which kinds of org unit count as the user's domain
        // for module authorisation.
        String[] orgType = {Enums.FormModuleAuthOrgType.Member.getText(),
                Enums.FormModuleAuthOrgType.Department.getText(),
                Enums.FormModuleAuthOrgType.Level.getText(),
                Enums.FormModuleAuthOrgType.Post.getText(),
                Enums.FormModuleAuthOrgType.Team.getText(),
                Enums.FormModuleAuthOrgType.Account.getText()
        };
        return extendMemberOrgManager.getUserDomainIDs(user, orgType);
    }

    public static List<CtpTemplate> getFormSystemTemplate(long formId) throws BusinessException {
        TemplateManager templateManager = (TemplateManager) AppContext.getBean("templateManager");
        // All templates of the form are fetched and only the system ones are kept, in the
        // manager's order.
        List<CtpTemplate> templateList = templateManager.getCtpTemplates(formId, false);
        List<CtpTemplate> templates = new ArrayList<CtpTemplate>();
        for (CtpTemplate ctpTemplate : templateList) {
            if (ctpTemplate.isSystem()) {
                templates.add(ctpTemplate);
            }
        }
        return templates;
    }

    public static FlipInfo getFormSystemTemplate(FlipInfo info, long formId) throws BusinessException {
        TemplateManager templateManager = (TemplateManager) AppContext.getBean("templateManager");
        Map<String, Object> query = new HashMap<String, Object>();
        // The paged variant queries by content template id and excludes deleted templates. The
        // result is the FlipInfo returned by the manager, which may not be the one passed in.
        query.put("contentTemplateId", formId);
        query.put("delete", false);
        info = templateManager.getformBindList(info, query);
        return info;
    }

    public static void updateTemplates(List<CtpTemplate> templateList) throws BusinessException {
        TemplateManager templateManager = (TemplateManager) AppContext.getBean("templateManager");
        // A null list is a no-op; otherwise each template is updated one by one.
        if (templateList != null) {
            for (CtpTemplate c : templateList) {
                templateManager.updateCtpTemplate(c);
            }
        }
    }

    /**
     * Moves every system template of the form into the given category: it changes the loaded
     * objects first and then persists them all.
     */
    public static void updateCategorys(long formId, long categoryId) throws BusinessException {
        //获得系统模板
        List<CtpTemplate> templateList = FormService.getFormSystemTemplate(formId);
        //修改templateList

        for (CtpTemplate c : templateList) {
            c.setCategoryId(categoryId);
        }
        FormService.updateTemplates(templateList);
    }

    /**
     * 1，构建修改前与表单关联的数据id
     * 2，构造新表单的数据值，1）重新设置主键 2）设置新老主表关联；1）重新设置主键 2）设置新老从表关联
     * 3，构建新的新老数据关系表
     *
     * @param form
     * @return
     */
    public static FormDataMasterBean conStuctFormDataBeanWithJson(FormBean form, String dataJson, FormAuthViewBean formAuthViewBean) {

        //把科学计数法表示的数字展开
        Pattern p = Pattern.compile("(\"[^\"]+\":)(\\d+\\.\\d+)?E(\\+|\\-)(\\d+)");
        // Rewrites each JSON "key":mantissaE±exponent pair into a plain digit string before
        // parsing. Group 1 is the quoted key with its colon, group 2 the mantissa, group 3 the
        // exponent sign and group 4 the exponent. The dot is removed from the mantissa, a "-" is
        // prefixed when the exponent sign is minus, and exponent-minus-one zeros are appended.
        Matcher m = p.matcher(dataJson);
        StringBuffer sb = new StringBuffer("");
        while (m.find()) {
            String fieldName = m.group(1);
            String temp2 = m.group(2);
            String temp3 = m.group(3);
            String temp4 = m.group(4);
            temp2 = temp2.replace(".", "");
            if (temp3 != null && "-".equals(temp3)) {
                temp2 = temp3 + temp2;
            }
            for (int i = Integer.parseInt(temp4); i > 1; i--) {
                temp2 = temp2 + "0";
            }
            String replacement = fieldName + temp2;
            m.appendReplacement(sb, replacement);
        }
        // appendTail copies the text after the last match, so pairs without E notation and the
        // rest of the JSON are kept unchanged.
        m.appendTail(sb);
        dataJson = sb.toString();
        // The JSON must be an array: element 0 is the master row, and each later element maps
        // sub-table names to lists of row maps.
        List<Map<String, Object>> datalist = (List) JSONUtil.parseJSONString(dataJson);
        Map<String, Object> masterData = datalist.get(0);
        // The old master id is captured before it is removed, because it is the key for loading
        // the old relation records further down.
        Long oldId = Long.parseLong(String.valueOf(masterData.get(Enums.MasterTableField.id.getKey())));

        Map<Long, Long> subIdMapping = new HashMap<Long, Long>();
        // Fields that must not be copied, such as serial numbers, formula defaults, system
        // columns, condition-driven fields and handwritten signatures, are nulled before the new
        // bean is built.
        formatMasterData(masterData,form,formAuthViewBean);
        // The id is removed so the copied master id does not carry over into the new bean; the
        // relation records below take the new id from formDataBean.getId().
        masterData.remove(Enums.MasterTableField.id.getKey());
        FormDataMasterBean formDataBean = new FormDataMasterBean(masterData, form.getMasterTableBean());
        List<FormTableBean> subTableList = form.getSubTableBean();
        if (datalist.size() > 1)//数据从表
        {
            for (int i = 1; i < datalist.size(); i++) {
                Map<String, Object> map = datalist.get(i);
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    List<FormDataSubBean> formDataSubBeanList = new ArrayList<FormDataSubBean>();
                    List<Object> entryList = (List<Object>) entry.getValue();
                    // The sub-table definition is found by table name; when no sub-table matches,
                    // null is passed to the FormDataSubBean constructor.
                    FormTableBean formTableBean = null;
                    if (subTableList != null && subTableList.size() > 0) {
                        for (FormTableBean bean : subTableList) {
                            if (entry.getKey().equals(bean.getTableName())) {
                                formTableBean = bean;
                                break;
                            }
                        }
                    }
                    for (Object o : entryList) {
                        Map<String, Object> dataMap = (Map<String, Object>) o;

                        // Rows without an id, or with a null id, are recorded under old id 0 in
                        // the mapping, so several such rows overwrite one another there.
                        Long oldSubId = 0L;
                        if (dataMap.containsKey("id")) {
                            oldSubId = dataMap.get("id") == null ? 0L : Long.valueOf(dataMap.get("id").toString());
                            dataMap.remove("id");
                        }
                        // The row id is removed before construction, so the sub bean gets its own
                        // id. The old-to-new pair is kept in subIdMapping so that relation records
                        // pointing at old sub rows can be redirected.
                        FormDataSubBean subBean = new FormDataSubBean((Map<String, Object>) o, formTableBean, formDataBean);

                        //保存从表数据id对应关系，便于重新构建挂接关系时使用
                        subIdMapping.put(oldSubId, subBean.getId());

                        formDataSubBeanList.add(subBean);
                    }
                    // setSubData is called for each table name in the JSON, and the list contains
                    // every row given for that table.
                    formDataBean.setSubData(entry.getKey(), formDataSubBeanList);
                }
            }
        }

        // When the JSON carried no sub rows at all, one row is added to every sub-table, built
        // from the authority view, so each repeating section has a starting row.
        if (subTableList != null && subTableList.size() > 0
                && (formDataBean.getSubTables() == null || formDataBean.getSubTables().size() == 0)) {
            for (FormTableBean bean : subTableList) {
                FormDataSubBean subLine = new FormDataSubBean(formAuthViewBean, bean, formDataBean);
                formDataBean.addSubData(bean.getTableName(), subLine);
            }
        }

        // Relation records of the old data are copied onto the new data. Each copy gets a new id,
        // the new master id as its source and the source form id, and keeps the target side
        // unchanged.
        try {
            //重新构建挂接关系
            Map<String, FormRelationRecord> formRelationRecordMap = formRelationManager.getFormRelationMap(oldId);

            if (formRelationRecordMap != null && !formRelationRecordMap.isEmpty()) {

                List<FormRelationRecord> records = new ArrayList<FormRelationRecord>();
                Iterator<String> keyIt = formRelationRecordMap.keySet().iterator();
                while (keyIt.hasNext()) {
                    String s = keyIt.next();
                    records.add(formRelationRecordMap.get(s));
                }

                // The map returned by the relation manager is cleared and reused to hold the
                // copies, once its records have been copied into the list.
                formRelationRecordMap.clear();
                for (FormRelationRecord record : records) {
                    FormRelationRecord newRecord = new FormRelationRecord();

                    newRecord.setId(UUIDUtil.getUUIDLong());
                    newRecord.setFromMasterDataId(formDataBean.getId());
                    newRecord.setToMasterDataId(record.getToMasterDataId());
                    newRecord.setFromFormId(form.getId());
                    newRecord.setToFormId(record.getToFormId());
                    newRecord.setFromSubdataId(record.getFromSubdataId());
                    // A source sub id that is null, 0 or -1 is copied unchanged. Any other value
                    // is replaced through subIdMapping; for example, old sub row 7 rebuilt as row
                    // 9001 turns a from-sub id of 7 into 9001. An id not in the mapping becomes
                    // null.
                    if (record.getFromSubdataId() != null && record.getFromSubdataId() != 0L && record.getFromSubdataId() != -1L) {
                        Long newSubId = subIdMapping.get(record.getFromSubdataId());
                        newRecord.setFromSubdataId(newSubId);
                    }
                    newRecord.setToSubdataId(record.getToSubdataId());
                    newRecord.setState(record.getState());
                    newRecord.setFieldName(record.getFieldName());
                    newRecord.setFormType(record.getFormType());
                    newRecord.setType(record.getType());
                    newRecord.setMemberId(record.getMemberId());

                    // Records are keyed as master id, field name and sub id joined by "_". For
                    // example, master 42, field "field0005" and sub id 9001 give
                    // "42_field0005_9001".
                    formRelationRecordMap.put(newRecord.getFromMasterDataId() + "_" + newRecord.getFieldName() + "_" + newRecord.getFromSubdataId(), newRecord);
                }

                formDataBean.setFormRelationRecordMap(formRelationRecordMap);
            }
        } catch (BusinessException e) {
            logger.error(e.getMessage(), e);
        }
        //最终结果
        return formDataBean;
    }

    /**
     * Nulls in place every master value that a copied record must not inherit. Missing arguments
     * leave the map untouched.
     */
    @SuppressWarnings("unchecked")
    private static void formatMasterData(Map<String, Object> masterData,FormBean form,FormAuthViewBean formAuthViewBean){
        if (masterData == null || form == null || formAuthViewBean == null) {
            return ;
        }
        for (Map.Entry<String, Object> entry:masterData.entrySet()) {
            FormAuthViewFieldBean authorizationField = formAuthViewBean.getFormAuthorizationField(entry.getKey());
            //流水号领取，清空数据
            if(authorizationField !=null && authorizationField.isSerialNumberDefaultValue()){
                entry.setValue(null);
            }
            // A default value that names a known formula variable is also cleared.
            if(authorizationField != null && authorizationField.getDefaultValue() !=null
                    && FormulaEnums.FormulaVar.getEnumByKey(authorizationField.getDefaultValue()) !=null){
                entry.setValue(null);
            }
            // Keys that are system master columns are cleared, so the copy does not inherit the
            // original record's system fields.
            Enums.MasterTableField fieldEnum = Enums.MasterTableField.getEnumByKey(entry.getKey());
            if(fieldEnum != null){
                entry.setValue(null);
            }
            FormFieldBean field = form.getFieldBeanByName(entry.getKey());
            // Fields that have form conditions are cleared, and the handwriting check is skipped
            // for them.
            if(field != null && field.getFormConditionList()!=null && field.getFormConditionList().size()>0){
                //清空条件基础字段的值
                entry.setValue(null);
                continue;
            }
            //电子印章数据不填充
            if (field!=null && FormFieldComBean.FormFieldComEnum.HANDWRITE.getKey().equals(field.getInputType())) {
                entry.setValue(null);
            }

        }
    }

    /**
     * 获取表单模版logo的fileId
     *
     * @param formId
     * @return
     */
    public static List<Long> getFormLogo(long formId) {
        // Scans every view of the form for embedded rich-text image URLs and returns their file
        // ids in view and match order. An unknown form or a form with no views gives an empty
        // list.
        List<Long> list = new ArrayList<Long>();
        FormBean fb = getForm(formId);
        if (fb != null) {
            List<FormViewBean> formViewBeanList = fb.getFormViewList();
            if (formViewBeanList != null) {
                for (FormViewBean formViewBean : formViewBeanList) {
                    String formViewContent = formViewBean.getFormViewContent();
                    Pattern p = Pattern.compile("/seeyon/fileUpload\\.do\\?method=showRTE&fileId=[-]?[\\d]*");
                    Matcher m = p.matcher(formViewContent);
                    while (m.find()) {
                        String group = m.group();
                        // The offset 7 is the length of "fileId=", so the substring is the
                        // optional minus sign and digits. For example, "...fileId=-12" yields -12.
                        String fildId = group.substring(group.indexOf("fileId=") + 7);
                        list.add(Long.valueOf(fildId));
                    }
                }
            }
        }
        return list;
    }

    /**
     * 根据表单ID，视图权限ID，主数据列表,从数据列表，数据ID校验导入数据
     * @param formId
     * @param viewId
     * @param operationId
     * @param masterNameValues
     * @param slaveNameValues
     * @param id
     * @return
     * @throws BusinessException
     */

    @SuppressWarnings("unchecked")
	public static boolean checkInputData(long formId, long viewId, long operationId,
                                         Map<String, String> masterNameValues, List<Map<String, String>> slaveNameValues, long id) throws BusinessException {
    	// Validates one master map and any number of sub maps against the form and authority.
    	// Distinct error texts are collected, and all of them are thrown together as one
    	// BusinessException. An unknown form returns false without any check.
    	FormBean fb = FormService.getForm(formId);
        if(fb == null){
        	return false;
        }
        StringBuilder errorMsg = new StringBuilder();
        // The authority may be missing; the per-map check then skips required-field and
        // repeating-table rules.
        FormAuthViewBean auth = fb.getAuthViewBeanById(operationId);

        String masterError = checkMapInputDate(fb, masterNameValues, auth, id, false);
        // An error text is appended only when it is not already part of the collected message, so
        // identical messages from several sub rows appear once.
        if(Strings.isNotBlank(masterError) && errorMsg.toString().indexOf(masterError) == -1){
        	errorMsg.append(masterError);
        }

        if(slaveNameValues!=null){
        	for(Map<String,String> map : slaveNameValues){
        		// Sub maps are checked with isSub true, which enables the repeating-table add rule
        		// and disables the uniqueness check.
        		String error = checkMapInputDate(fb, map, auth,id,true);
        		if(Strings.isNotBlank(error) && errorMsg.toString().indexOf(error) == -1){
                	errorMsg.append(error);
                }
        	}
        }

        if(errorMsg.length()>0){
        	logger.error("校验数据出错:"+errorMsg.toString());
        	throw new BusinessException(errorMsg.toString());
        }
        return true;
    }

    /**
     * 校验map中的数据是否符合要求
     * @param fb
     * @param map
     * @param auth
     * @param id
     * @param isSub
     * @return
     * @throws BusinessException
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	private static String checkMapInputDate(FormBean fb,Map<String,String> map,FormAuthViewBean auth,long id,boolean isSub) throws BusinessException {
    	// Checks one map of display name to raw text, field by field. It runs the format check,
    	// conversion to a stored value, required check, repeating-table add rule, length or
    	// decimal-place limits, and finally uniqueness for master fields. Problems are appended as
    	// "display + message;" text; the method throws only when the value conversion or the
    	// uniqueness query fails.
    	StringBuilder errorMsg = new StringBuilder();
    	if(map!=null){
    		Map<String,Object> uniqueMap = new HashMap<String, Object>();
    		for(String display : map.keySet()){
    			FormFieldBean ffb = fb.getFieldBeanByDisplay(display);
    			String data = map.get(display);
    			Object objValue = null;
    			// Display names that are not fields of the form are reported and the rest of that
    			// entry's checks are skipped.
    			if(ffb==null){
    				errorMsg.append(display).append("字段不存在;");
    				continue;
    			}
    			// A non-null result is a resource key, turned into readable text for the message.
    			String res = ffb.checkFormat(data, false);

    			if(res!=null){
    				errorMsg.append(display).append(ResourceUtil.getString(res)).append(";");
    				continue;
    			}

    			try {
					FormFieldBean tempField = ffb.findRealFieldBean();
					// For single-org fields, an all-digit value longer than 15 characters is
					// converted with the flag true, and other values with false. Fields of other
					// input types always pass true.
					if(tempField.getInputTypeEnum().isSingleOrg()){
						if(null != data && Strings.isDigits(data) && data.length()>15){
							objValue = tempField.getValue4Import(data, true);
						} else {
							objValue = tempField.getValue4Import(data, false);
						}
					} else {
						objValue = tempField.getValue4Import(data, true);
					}
				}
				catch (Exception e1) {
					logger.error("查询表单值导常,表单id:" + fb.getId() + " 字段：" + ffb.getName() + " " + ffb.getDisplay() + " 类型："
									+ ffb.getInputType() + " value:" + data
									, e1);
					throw new BusinessException(e1);
				}

    			// A non-blank value that converts to null could not be mapped to a stored value
    			// and is reported as an import error.
    			if(objValue==null && Strings.isNotBlank(data)){
    				errorMsg.append(display).append("导入数据异常").append(";");
    				continue;
    			}

    			if(auth!=null){
    				FormAuthViewFieldBean fieldAuth = auth.getFormAuthorizationField(ffb.getName());
    				// Only fields the authority lets the user add or edit, and that are not
    				// allowed to be null, are required; a blank value is then reported and no
    				// further checks run for it.
    				if(fieldAuth != null && (Enums.FieldAccessType.add.getKey().equalsIgnoreCase(fieldAuth.getAccess()) || Enums.FieldAccessType.edit.getKey().equalsIgnoreCase(fieldAuth.getAccess())) &&
    				!fieldAuth.isNull()) {
        				//不可为空字段为空
    					if(Strings.isBlank(data)){
            				errorMsg.append(display).append("不可为空").append(";");
            				continue;
            			}
        			}

    				// The repeating-table rule looks the table up by the authority key "my:" plus
    				// the table's display name. When adding is not allowed, break stops checking
    				// the remaining fields of this map.
    				if(isSub){
    					String tableName = ffb.getOwnerTableName();
    					FormTableBean formTableBean = fb.getTableByTableName(tableName);
    					if(formTableBean != null){
    						FormAuthorizationTableBean formAuthorizationTableBean = auth.getFormAuthorizationTableBeanByTableName(
    						        "my:" + formTableBean.getDisplay());
        					if(formAuthorizationTableBean != null && !formAuthorizationTableBean.isAllowAdd()){
        						errorMsg.append(display).append("所在的重复表不允许添加;");
        						break;
        					}
    					}
    				}
    			}

    			if(null != objValue){
    				if(Enums.FieldType.VARCHAR.getKey().equalsIgnoreCase(ffb.getFieldType())){
    					try {
							int fieldLength = Integer.parseInt(ffb.getFieldLength());
							// VARCHAR length is measured in UTF-8 bytes, not characters. For
							// example, three Chinese characters take 9 bytes and exceed a length
							// of 8.
							if(objValue.toString().getBytes("UTF-8").length>fieldLength){
				                errorMsg.append(display).append("数据长度(").append(objValue.toString().getBytes("UTF-8").length).append(")超过了表单设置长度(").append(fieldLength).append(")");
	        					continue;
	        				}
						} catch (UnsupportedEncodingException e) {
							logger.error("转换格式出错",e);
						}

	        		}

    				if(Enums.FieldType.DECIMAL.getKey().equalsIgnoreCase(ffb.getFieldType())){
    					// Decimal length counts every character except the dot. For example,
    					// "123.45" counts 5, and a leading minus sign is counted.
    					int length = objValue.toString().length();
    					if(objValue.toString().contains(".")){
    						length--;
    					}
	        			//小数点不计入数据长度
    					int fieldLength = Integer.parseInt(ffb.getFieldLength());
	        			if(length>Integer.parseInt(ffb.getFieldLength())){
	        				errorMsg.append(display).append("数据长度(").append(length).append(")超过了表单设置长度(").append(fieldLength).append(")");
	        				continue;
	        			}
	                    FormRelation formRelation = ffb.getFormRelation();
	                    boolean isRelationEnum = false;
	                    // Enum-like relation fields are exempt from the decimal-place check, just
	                    // as radio and select fields are.
	                    if (formRelation != null && FormRelationEnums.ToRelationAttrType.data_relation_multiEnum.getKey() == formRelation.getToRelationAttrType().intValue()){
	                        isRelationEnum = true;
	                    }
	        			//设置了小数点的数字，进行小数点位数校验
	        			if(!(FormFieldComBean.FormFieldComEnum.RADIO.getKey().equalsIgnoreCase(ffb.getInputType()) || FormFieldComBean.FormFieldComEnum.SELECT.getKey().equalsIgnoreCase(ffb.getInputType())) &&
	        					!isRelationEnum){
	        				if(!ffb.checkNumberDigitLength(objValue.toString())){
	        					errorMsg.append(display).append("数字小数位不正确应为"+ffb.getDigitNum()+";");
	        					continue;
	        				}
	        			}
	        		}
    			}

    			// Only master fields marked unique are remembered, keyed by display name with the
    			// converted value, for the database check below.
    			if(!isSub && ffb.isUnique()){
    				uniqueMap.put(display, objValue);
    			}
    		}

    		// 判断唯一性
			if(!isSub && !uniqueMap.isEmpty()){
				for(String display : uniqueMap.keySet()){
					String[] returnFields = {Enums.MasterTableField.id.getKey()};
					Map<String, Object> valueMap = new HashMap<String, Object>();
					valueMap.put(fb.getFieldBeanByDisplay(display).getName(), uniqueMap.get(display));
					FormFieldBean ffb = fb.getFieldBeanByDisplay(display);
					try {
						List<Map> reList = formDataDAO.getValueByMap(returnFields, valueMap, ffb.getOwnerTableName(), "AND");
						if(reList!=null && reList.size()>0){
							String reId = String.valueOf(reList.get(0).get(Enums.MasterTableField.id.getKey()));
							// 判断是否是自己数据
							if(id != Long.valueOf(reId)){
								errorMsg.append(display).append("未设置在唯一性数组中或唯一数组中有未设置数据唯一的值!");
							}
						}else{
							if(id != -1L){
								errorMsg.append(display).append("未设置在唯一性数组中!");
							}
						}
					} catch (Exception e) {
						// Any failure of the uniqueness query ends validation with a
						// BusinessException rather than an appended message.
						errorMsg.append(display).append("查询出现异常"+ffb.getDigitNum()+";");
						logger.error("查询出现异常",e);
						throw new BusinessException("查询出现异常",e);
					}
				}
			}
    	}
    	return errorMsg.toString();
    }

    /**
     * 根据事件绑定ID获取数据
     *
     * @param summaryId
     * @param formViewOperation
     * @return
     * @throws BusinessException
     */
    public static List<Operation_BindEvent> getEventBindList(Long summaryId, String formViewOperation) throws BusinessException {
        // The operation id is extracted from the view-operation string and must parse as a long.
        Long operationId = Long.parseLong(FormUtil.parseOperationId(formViewOperation));
        return getEventBindList(summaryId, operationId);
    }

    /**
     * 根据代办Id和操作权限Id查询事件绑定的流程事件
     *
     * @param summaryId
     * @param operationId
     * @return
     * @throws BusinessException
     */
    public static List<Operation_BindEvent> getEventBindList(Long summaryId, Long operationId) throws BusinessException {
        // When the summary exists, its body must be a form body or there are no form events. A
        // missing summary does not stop the lookup.
        ColSummary colSummary = collaborationApi.getColSummary(summaryId);
        if(colSummary != null){
          if(MainbodyType.FORM.getKey() != NumberUtils.toInt(colSummary.getBodyType())){
              return null;
          }
        }
        FormOperationEventBind eventBind = formOperationEventBindDao.query(summaryId, operationId);
        if (eventBind == null) {
            return null;
        }
        String eventBindXml = eventBind.getEventBind();
        // No binding record, or an empty XML text in it, gives null rather than an empty list.
        if (Strings.isBlank(eventBindXml)) {
            return null;
        }
        List<Operation_BindEvent> operation_eventBindList = new ArrayList<Operation_BindEvent>();
        try {
            //禁止DOCTYPE，防止外部实体注入
            SAXReader reader = new SAXReader();
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // An XML declaration is prefixed because the stored text holds only the element
            // content; /EventBindList must be the root for the lookups below.
            Document doc = reader.read(new StringReader("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + eventBindXml));
            Element formElement = (Element) doc.selectSingleNode("/EventBindList");
            // DeeTask elements are read first, so each EventBind can then be linked to its task by
            // id.
            List<Element> felement = formElement.selectNodes("./DeeTask");
            List<InfoPath_DeeTask> deeTasks = new ArrayList<InfoPath_DeeTask>();
            if(felement != null){
                for (Object object : felement) {
                    Element e = (Element)object;
                    InfoPath_DeeTask deeTask = new InfoPath_DeeTask();
                    deeTask.loadFromXml(e);
                    deeTasks.add(deeTask);
                }
            }

            felement = formElement.selectNodes("./EventBind");
            for (Object object : felement) {
                Element e = (Element)object;
                Operation_BindEvent infopath_eventBind = new Operation_BindEvent();
                infopath_eventBind.loadFromXml(e);

                //设置DeeTask：前处理，后处理接口信息
                if ("dee".equals(infopath_eventBind.getTaskType()) && deeTasks.size() > 0) {
                    String eventBindId = null;
                    InfoPath_DeeTask backUpTask = null;
                    for (InfoPath_DeeTask task : deeTasks) {
                        if (infopath_eventBind.getTaskId() != null && infopath_eventBind.getTaskId().equals(task.getId())) {
                            backUpTask = task;
                            eventBindId = task.getOperationId();
                            if (eventBindId != null && eventBindId.equals(infopath_eventBind.getId())) {
                                infopath_eventBind.setDeeTask(task);
                                break;
                            }
                        }
                    }
                    if (infopath_eventBind.getDeeTask() == null && backUpTask != null) {
                        infopath_eventBind.setDeeTask(backUpTask);
                    }
                }

                operation_eventBindList.add(infopath_eventBind);
            }
        } catch (DocumentException | SAXException e1) {
            logger.error("表单运行流程绑定事件出错:",e1);
        }
        return operation_eventBindList;
    }

    public static void dataTrace(FormDataBean formDataBean, String operateType) {

        // Nothing is recorded unless data tracing is enabled for the form that owns this bean's
        // table.
        if (MonitorUtil.needDataTrace(formDataBean.getFormTable().getFormId())) {

            if (formDataBean instanceof FormDataMasterBean) {
                // A master bean records one entry for itself and then one for every sub row. Table
                // names are sorted so the entries come out in a stable order from the map's key
                // set.
                FormDataMasterBean formDataMasterBean = (FormDataMasterBean) formDataBean;
                FormDataTraceBean fdtb = new FormDataTraceBean();
                fdtb.setDataId(formDataMasterBean.getId());
                HistoryObj masterHistoryObj = HistoryObjManager.newObj(formDataMasterBean.getId(), formDataMasterBean.getFormTable().getTableName(), operateType, "表单存储001", fdtb);
                HistoryObjManager.getInstance().put(masterHistoryObj);
                if (formDataMasterBean.getSubTables() != null && formDataMasterBean.getSubTables().size() > 0) {
                    //子表数据
                    Map<String, List<FormDataSubBean>> subTables = formDataMasterBean.getSubTables();
                    List<String> tableNames = new ArrayList<String>(subTables.keySet());
                    Collections.sort(tableNames);
                    for (String tableName : tableNames) {
                        List<FormDataSubBean> subDatas = subTables.get(tableName);
                        for (FormDataSubBean subData : subDatas) {
                            FormDataTraceBean subDataTraceBean = new FormDataTraceBean();
                            subDataTraceBean.setDataId(subData.getId());
                            HistoryObj subHistoryObj = HistoryObjManager.newObj(subData.getId(), tableName, operateType, "表单存储001", subDataTraceBean);
                            HistoryObjManager.getInstance().put(subHistoryObj);
                        }
                    }
                }

            } else if (formDataBean instanceof FormDataSubBean) {
                // A single sub bean records one entry under its own table name.
                FormDataSubBean formDataSubBean = (FormDataSubBean) formDataBean;
                FormDataTraceBean subDataTraceBean = new FormDataTraceBean();
                subDataTraceBean.setDataId(formDataSubBean.getId());
                HistoryObj subHistoryObj = HistoryObjManager.newObj(formDataSubBean.getId(), formDataSubBean.getFormTable().getTableName(), "存储表单", "表单存储001", subDataTraceBean);
                HistoryObjManager.getInstance().put(subHistoryObj);
            }

        }
    }

    /**
     * Deletion tracing has no bean to inspect, so one entry with the same data id is recorded for
     * every table name of the form.
     */
    public static void dataTrace(long formId, String operateType, long dataId) {
        if (MonitorUtil.needDataTrace(formId)) {

            FormBean fb = FormService.getForm(formId);
            List<String> allTableName = fb.getAllTableName();
            for (String tableName : allTableName) {
                FormDataTraceBean fdtb = new FormDataTraceBean();
                fdtb.setDataId(dataId);
                HistoryObj masterHistoryObj = HistoryObjManager.newObj(dataId, tableName, operateType, "表单删除", fdtb);
                HistoryObjManager.getInstance().put(masterHistoryObj);
            }
        }
    }
}
