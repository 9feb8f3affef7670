package com.rentedex.cap4.form.api;
import com.rentedex.cap4.form.bean.FormAuthViewBean;
import com.rentedex.cap4.form.bean.FormAuthViewFieldBean;
import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormDataBean;
import com.rentedex.cap4.form.bean.FormDataMasterBean;
import com.rentedex.cap4.form.bean.FormFieldBean;
import com.rentedex.cap4.form.bean.FormFormulaBean;
import com.rentedex.cap4.form.bean.FormTableBean;
import com.rentedex.cap4.form.bean.FormTriggerActionBean;
import com.rentedex.cap4.form.bean.FormTriggerBean;
import com.rentedex.cap4.form.modules.business.BizConfigBean;
import com.rentedex.cap4.form.modules.business.CtpBizConfigItem;
import com.rentedex.cap4.form.modules.engin.trigger.FormTriggerBaseDesignInterface;
import com.rentedex.cap4.form.modules.engin.trigger.TriggerActionContext;
import com.rentedex.cap4.form.modules.importandexport.BusinessDataBean;
import com.rentedex.cap4.form.modules.importandexport.BusinessRedirectDataBean;
import com.rentedex.cap4.form.po.CAP4FormTriggerRecord;
import com.rentedex.cap4.form.po.CapBizConfig;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.cap4.form.vo.FormTriggerQuartzDataVo;
import com.rentedex.cap4.magic.po.MagicInterfaceDefineEntity;
import com.rentedex.cap4.magic.po.MagicServiceProviderPO;
import com.rentedex.cap4.magic.po.MagicServiceSummary;
import com.rentedex.cap4.magic.vo.MagicServiceDetail;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.lbs.vo.AttendanceListItem;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.rentedex.cap4.form.modules.engin.trigger.FormTriggerInnerDesignManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.util.Strings;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * The CAP4 forms to the other modules ("formApi4Cap4"). The code has no loader or store of CAP4 forms (a CAP4 form
 * bean turns into a CAPFormDefinition, nothing turns one back): the forms are the CAP4 form beans saved through
 * saveOrUpdateFormBean while the program runs, held here by id; the form being designed is the session's
 * CURRENT_EDIT_FORM_&lt;user&gt; (as the form designer keeps it), a row being filled is kept in the thread and session
 * under &lt;user&gt;_&lt;row id&gt; (as FormManager keeps it). Formulas are the shared ctp_formula rows of the form cache,
 * loaded into CAP4 formula beans. The trigger design managers are the beans of type FormTriggerBaseDesignInterface.
 * handleStatus, the one @AjaxAccess method, turns a CAP4 business configuration on or off, and the program keeps no
 * CAP4 business configuration (no table or mapping holds a CapBizConfig; CTP_BIZ_CONFIG holds the CAP3 ones, without
 * a use flag): it throws UnsupportedOperationException naming the method. So do the other methods, as no job of the
 * build reaches them:
 * the data, calculation and trigger-run methods (findDataById, findMasterDataList, deleteFormData, executeTrigger,
 * getNewRecord, saveLog, getTriggerRecordName, the trigger action JSON and redirect methods) are called only by CAP4
 * beans and CAP4 trigger actions working on a CAP4 form, or behind CAPFormManager.isCAP4Form, and the program has no
 * capFormManager bean and loads no CAP4 form; the magic-service methods (convert, convertServiceAttrMapper,
 * getAttributeToFormFields, getMagicService) and getMemberInfoValue, getAttendanceInfoById only by the formulas and
 * relations of a CAP4 form; getAction only by the CAP4 BusinessSourceType.getMenuURL, which nothing calls; the cloud
 * methods getCorpInfo, getTicket only by ValidityUtil, which only the CAP4 BizConfigBean uses. The remaining ones
 * (doTrigger, insertData, updateData, checkRight, findBizConfigByMenuId, listBusiness, getFormOwner, ...) are called
 * by that name only on other types (formApi4Cap3, businessManager, capFormManager, formCacheManager, formDataManager).
 */
public class FormApi4Cap4Impl implements FormApi4Cap4 {

    private static final Log LOGGER = CtpLogFactory.getLog(FormApi4Cap4Impl.class);

    private static final String EDIT_FORM = "CURRENT_EDIT_FORM_";

    private final Map<Long, FormBean> forms = new ConcurrentHashMap<Long, FormBean>();

    private FormCacheManager formCacheManager;

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    /** the trigger design managers among the beans, by sort number */
    private static List<FormTriggerBaseDesignInterface> designManagers() {
        List<FormTriggerBaseDesignInterface> list = new ArrayList<FormTriggerBaseDesignInterface>(
                AppContext.getBeansOfType(FormTriggerBaseDesignInterface.class).values());
        Collections.sort(list, new Comparator<FormTriggerBaseDesignInterface>() {
            @Override
            public int compare(FormTriggerBaseDesignInterface a, FormTriggerBaseDesignInterface b) {
                int sa = a.getSort() == null ? 0 : a.getSort();
                int sb = b.getSort() == null ? 0 : b.getSort();
                return sa - sb;
            }
        });
        return list;
    }

    @Override
    public Map<String, FormFieldBean> getAttributeToFormFields( MagicInterfaceDefineEntity magicEntity, int type) {
        throw new UnsupportedOperationException("getAttributeToFormFields");
    }

    @Override
    public MagicServiceDetail getMagicService(String cusId, String orgId, String serviceCode) {
        throw new UnsupportedOperationException("getMagicService");
    }

    @Override
    public boolean deleteFormData(Long id, Long dataId) throws SQLException, BusinessException {
        throw new UnsupportedOperationException("deleteFormData");
    }

    @Override
    public FormAuthViewFieldBean getFormAuthorizationField(FormAuthViewBean authView, String name, Map<String, Object> map) {
        return authView.getFields().get(name);
    }

    @Override
    public CtpFormula getFormula(long id) {
        return formCacheManager.getFormula(id);
    }

    @Override
    public FormBean getForm(long formId) {
        return forms.get(formId);
    }

    @Override
    public FormBean getEditingForm(Long formId) {
        Object editing = AppContext.getRawSession() == null ? null : AppContext.getSessionContext(EDIT_FORM + AppContext.currentUserId());
        if (!(editing instanceof FormBean)) {
            return null;
        }
        FormBean form = (FormBean) editing;
        return formId == null || formId.equals(form.getId()) ? form : null;
    }

    @Override
    public FormFormulaBean loadFormFormulaBean(FormBean form, CtpFormula formula) throws BusinessException {
        if (formula == null || Strings.isBlank(formula.getExpressionXml())) {
            return null;
        }
        FormFormulaBean formulaBean = new FormFormulaBean(form);
        try {
            SAXReader reader = new SAXReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Element root = reader.read(new StringReader(formula.getExpressionXml())).getRootElement();
            formulaBean.loadFromXml(form, root);
            formulaBean.setFormulaDescription(formula.getDescription());
        } catch (DocumentException e) {
            LOGGER.error(formula.getExpressionXml(), e);
            return null;
        } catch (SAXException e) {
            LOGGER.error(formula.getExpressionXml(), e);
            return null;
        }
        return formulaBean;
    }

    @Override
    public FormTableBean getTable(String tableName) {
        for (FormBean form : forms.values()) {
            FormTableBean table = form.getTableByTableName(tableName);
            if (table != null) {
                return table;
            }
        }
        return null;
    }

    @Override
    public List<FormBean> getFormList() {
        return new ArrayList<FormBean>(forms.values());
    }

    @Override
    public FormFormulaBean loadFormFormulaBean(FormBean form, Long formulaId) throws BusinessException {
        if (formulaId == null || formulaId == 0) {
            return null;
        }
        return loadFormFormulaBean(form, getFormula(formulaId));
    }

    @Override
    public Map<String, Object> handleStatus(Map<String, Object> params) throws BusinessException {
        throw new UnsupportedOperationException("handleStatus");
    }

    @Override
    public Map<String, String> getCorpInfo() throws BusinessException {
        throw new UnsupportedOperationException("getCorpInfo");
    }

    @Override
    public String getTicket(String userId) throws BusinessException {
        throw new UnsupportedOperationException("getTicket");
    }

    @Override
    public Object getMemberInfoValue(Long userId, FormFieldBean fieldBean, String idType) throws Exception {
        throw new UnsupportedOperationException("getMemberInfoValue");
    }

    @Override
    public AttendanceListItem getAttendanceInfoById(long userId) throws BusinessException {
        throw new UnsupportedOperationException("getAttendanceInfoById");
    }

    @Override
    public String getSerialCalValue(String type, String attrType, Long userId, Long memberId, Long businessId) throws Exception {
        throw new UnsupportedOperationException("getSerialCalValue");
    }

    @Override
    public boolean compareDate(String operator, Object date1, Object date2) {
        throw new UnsupportedOperationException("compareDate");
    }

    @Override
    public FormDataMasterBean getSessioMasterDataBean(Long businessId) {
        String key = AppContext.currentUserId() + "_" + businessId.longValue();
        Object data = AppContext.getThreadContext(key);
        if (data == null && AppContext.getRawSession() != null) {
            data = AppContext.getSessionContext(key);
        }
        return data instanceof FormDataMasterBean ? (FormDataMasterBean) data : null;
    }

    @Override
    public FormDataMasterBean findDataById(long formId, long dataId, String[] includeFields) throws BusinessException, SQLException {
        throw new UnsupportedOperationException("findDataById");
    }

    @Override
    public FormBean checkAndLoadForm2Session(Long formId, String masterDataFlag) throws BusinessException {
        FormBean editing = getEditingForm(formId);
        if (editing != null) {
            return editing;
        }
        FormBean form = getForm(formId);
        if (form != null && AppContext.getRawSession() != null) {
            AppContext.putSessionContext(EDIT_FORM + AppContext.currentUserId(), form);
        }
        return form;
    }

    @Override
    public FormBean getFormByFormCode(String formSonCode) throws BusinessException {
        throw new UnsupportedOperationException("getFormByFormCode");
    }

    @Override
    public boolean checkInputData(long sFormId, long sAuthId, long sDataId, Map<String, String> dataMap, List<Map<String, String>> slaveDataList, long dataId) throws BusinessException {
        throw new UnsupportedOperationException("checkInputData");
    }

    @Override
    public void saveOrUpdateFormData(FormDataMasterBean masterFormBean, Long userId, boolean isImport) throws BusinessException, SQLException {
        throw new UnsupportedOperationException("saveOrUpdateFormData");
    }

    @Override
    public int insertData(List<? extends FormDataBean> dataList, boolean isMaster) throws BusinessException, SQLException {
        throw new UnsupportedOperationException("insertData");
    }

    @Override
    public boolean updateData(Long tableId, String tableName, String field, Object value) throws BusinessException, SQLException {
        throw new UnsupportedOperationException("updateData");
    }

    @Override
    public boolean updateData(Long dataId, String tableName, Map<String, Object> maps) throws BusinessException, SQLException {
        throw new UnsupportedOperationException("updateData");
    }

    @Override
    public void doTrigger(int event, long formId, long dataId, String conditionBaseItemId) throws BusinessException, SQLException {
        throw new UnsupportedOperationException("doTrigger");
    }

    @Override
    public void doTrigger(int event, long formId, long dataId, String frequency, List<String> excludeIds, boolean isAdd) throws BusinessException, SQLException {
        throw new UnsupportedOperationException("doTrigger");
    }

    @Override
    public FormDataMasterBean getDataMasterBeanById( Long dataId, FormBean form, String[] includesFields) throws BusinessException, SQLException {
        throw new UnsupportedOperationException("getDataMasterBeanById");
    }

    @Override
    public BizConfigBean findBizConfigByMenuId( Long menuId) throws BusinessException {
        throw new UnsupportedOperationException("findBizConfigByMenuId");
    }

    @Override
    public String getObjName(String formula, String rightId, String ownerInfo, Collection<String> entityIds) {
        throw new UnsupportedOperationException("getObjName");
    }

    @Override
    public void saveProvider(MagicServiceProviderPO po) throws BusinessException {
        throw new UnsupportedOperationException("saveProvider");
    }

    @Override
    public String getRelationConditionName(String conditionBase, String conditionVaue) {
        throw new UnsupportedOperationException("getRelationConditionName");
    }

    @Override
    public String getRelationResultDataName(String resultFormCode, String resultFieldName, Collection<String> resultValue) {
        throw new UnsupportedOperationException("getRelationResultDataName");
    }

    @Override
    public FormBean getForm(Long formId, boolean isValid) {
        FormBean form = formId == null ? null : forms.get(formId);
        return form != null && isValid && !form.isEnabled() ? null : form;
    }

    @Override
    public FormBean getFormByFormCode(CtpTemplate template) throws BusinessException {
        throw new UnsupportedOperationException("getFormByFormCode");
    }

    @Override
    public List<FormBean> getForms() {
        return getFormList();
    }

    @Override
    public FormOwner getFormOwner(Long formOwnerId) {
        throw new UnsupportedOperationException("getFormOwner");
    }

    @Override
    public List<FormBean> getFormsByType(int formFormType) {
        List<FormBean> list = new ArrayList<FormBean>();
        for (FormBean form : forms.values()) {
            if (form.getFormType() == formFormType) {
                list.add(form);
            }
        }
        return list;
    }

    @Override
    public FormBean getFormByTemplate(CtpTemplate template) throws BusinessException {
        throw new UnsupportedOperationException("getFormByTemplate");
    }

    @Override
    public void saveOrUpdateFormBean(FormBean form) throws BusinessException {
        forms.put(form.getId(), form);
    }

    @Override
    public void insertOrUpdateMasterData(List<FormDataMasterBean> masterData, boolean set) throws BusinessException, SQLException {
        throw new UnsupportedOperationException("insertOrUpdateMasterData");
    }

    @Override
    public boolean isEnabled(FormBean form) {
        return form.isEnabled();
    }

    @Override
    public Map<String, Object> listBusiness(FlipInfo pageVo, Map<String, Object> conditionMap) throws BusinessException {
        throw new UnsupportedOperationException("listBusiness");
    }

    @Override
    public boolean checkRight(Long menuId, String sourceId) throws BusinessException {
        throw new UnsupportedOperationException("checkRight");
    }

    @Override
    public FormAuthViewBean getAuth(long id) {
        for (FormBean form : forms.values()) {
            FormAuthViewBean auth = form.getAuthViewBeanById(id);
            if (auth != null) {
                return auth;
            }
        }
        return null;
    }

    @Override
    public void putSessioMasterDataBean(FormBean form, FormDataMasterBean dataBean, boolean isNew, boolean isOverride) {
        String key = AppContext.currentUserId() + "_" + dataBean.getId().longValue();
        if (!isOverride && getSessioMasterDataBean(dataBean.getId()) != null) {
            return;
        }
        if (AppContext.getRawSession() != null) {
            AppContext.putSessionContext(key, dataBean);
        }
        AppContext.putThreadContext(key, dataBean);
    }

    @Override
    public Set<String> calcAll(FormBean form, FormDataMasterBean dataBean, FormAuthViewBean lastUserAuth, boolean isInDesigner, boolean inSubForm, boolean isAdd, boolean isOnlyCalcVisiableField) throws BusinessException {
        throw new UnsupportedOperationException("calcAll");
    }

    @Override
    public FormDataMasterBean findDataById(long formId, FormBean form, String[] includeFields) throws BusinessException, SQLException {
        throw new UnsupportedOperationException("findDataById");
    }

    @Override
    public String getAction(CtpBizConfigItem configItem, CapBizConfig newBizConfig) throws BusinessException {
        throw new UnsupportedOperationException("getAction");
    }

    @Override
    public String getTriggerRecordName(FormBean form) {
        throw new UnsupportedOperationException("getTriggerRecordName");
    }

    @Override
    public boolean designManagerIsNull(String key) {
        return getDesignManagerByKey(key) == null;
    }

    @Override
    public Map<String, Object> toJsonObject2ActionBean( FormTriggerActionBean fromTriggerActionBean, BusinessDataBean businessDataObj, boolean initMasterBean) {
        throw new UnsupportedOperationException("toJsonObject2ActionBean");
    }

    @Override
    public void initializeActionBean(Map<String, Object> params, BusinessDataBean data, FormTriggerActionBean fromTriggerActionBean) throws BusinessException {
        throw new UnsupportedOperationException("initializeActionBean");
    }

    @Override
    public void redirectActionBean( FormTriggerActionBean fromTriggerActionBean, BusinessRedirectDataBean busDataBean, Map<String, String> showDatas) throws BusinessException {
        throw new UnsupportedOperationException("redirectActionBean");
    }

    @Override
    public void updateRedirectAction( FormTriggerActionBean fromTriggerActionBean, Map<String, Object> params) throws BusinessException {
        throw new UnsupportedOperationException("updateRedirectAction");
    }

    @Override
    public Set<FormTriggerQuartzDataVo> executeTrigger( FormTriggerActionBean fromTriggerActionBean, Map<String, Object> triggerParam, FormTriggerBean fromTriggerBean) throws SQLException, BusinessException {
        throw new UnsupportedOperationException("executeTrigger");
    }

    @Override
    public void getNewRecord( TriggerActionContext triggerActionContext, Long newFormId, String formCode, FormTriggerBean.TriggerState state, Collection<Long> dataIds) throws BusinessException {
        throw new UnsupportedOperationException("getNewRecord");
    }

    @Override
    public void getNewRecord( TriggerActionContext triggerActionContext, Long newFormId, String formCode, FormTriggerBean.TriggerState state, Long dataId) throws BusinessException {
        throw new UnsupportedOperationException("getNewRecord");
    }

    @Override
    public void saveLog(FormBean form, FormDataMasterBean oldDataBean, String action, Enums.CapLogType execute, Long mainId, String objName, String formCrl201) throws BusinessException {
        throw new UnsupportedOperationException("saveLog");
    }

    @Override
    public void saveLog(FormBean form, String masterTableName, Enums.CapLogType update, Long mainId, String fieldIns, String dataIds) throws BusinessException {
        throw new UnsupportedOperationException("saveLog");
    }

    @Override
    public String convertMagicEntityName(MagicInterfaceDefineEntity defineEntity) {
        throw new UnsupportedOperationException("convertMagicEntityName");
    }

    @Override
    public Map<String, String> convertServiceAttrMapper(MagicServiceDetail m, int type) {
        throw new UnsupportedOperationException("convertServiceAttrMapper");
    }

    @Override
    public MagicServiceDetail convert(MagicInterfaceDefineEntity entity) {
        throw new UnsupportedOperationException("convert");
    }

    @Override
    public MagicServiceDetail convert(MagicInterfaceDefineEntity providerService, MagicServiceSummary summary) {
        throw new UnsupportedOperationException("convert");
    }

    @Override
    public void insertOrUpdateMasterData(FormDataMasterBean dataBean) throws BusinessException, SQLException {
        throw new UnsupportedOperationException("insertOrUpdateMasterData");
    }

    @Override
    public void deleteData(Long masterDataId, FormBean form) throws BusinessException, SQLException {
        throw new UnsupportedOperationException("deleteData");
    }

    @Override
    public void unlockFormData(Long dataId) {
        throw new UnsupportedOperationException("unlockFormData");
    }

    @Override
    public int saveOrUpdate(FormBean bean, CAP4FormTriggerRecord record) throws BusinessException {
        throw new UnsupportedOperationException("saveOrUpdate");
    }

    @Override
    public void doTrigger(int type, long formId, long dataId, long userIdLong, long userId, List<String> foundsReadyToAdd) throws BusinessException {
        throw new UnsupportedOperationException("doTrigger");
    }

    @Override
    public FormTriggerBean getFormTriggerBean(long instanceId) {
        throw new UnsupportedOperationException("getFormTriggerBean");
    }

    @Override
    public List<CAP4FormTriggerRecord> getRecordList(FormBean sendForm, Long dataId, String key) throws BusinessException {
        throw new UnsupportedOperationException("getRecordList");
    }

    @Override
    public void deleteNotInFormDataLbs(FormDataMasterBean dataBean, String dataIds) {
        throw new UnsupportedOperationException("deleteNotInFormDataLbs");
    }

    @Override
    public FormTriggerBaseDesignInterface getDesignManagerByKey(String typeKey) {
        for (FormTriggerBaseDesignInterface manager : designManagers()) {
            if (manager.getId().equals(typeKey)) {
                return manager;
            }
        }
        return null;
    }

    @Override
    public List<FormTriggerBaseDesignInterface> getDesignManagerList(Enums.FormType formType, FormTriggerBean.TriggerBusinessType businessType) {
        List<FormTriggerBaseDesignInterface> list = new ArrayList<FormTriggerBaseDesignInterface>();
        for (FormTriggerBaseDesignInterface manager : designManagers()) {
            if (manager instanceof FormTriggerInnerDesignManager
                    && businessType.getKey().equals(((FormTriggerInnerDesignManager) manager).getTriggerBusinessTypeKey())
                    && manager.canUse() && manager.canUse4FormType(formType)) {
                list.add(manager);
            }
        }
        return list;
    }

    @Override
    public List<FormTriggerBaseDesignInterface> getDesignManagerList(Enums.FormType sourceType, Enums.FormType targetType, FormTriggerBean.TriggerBusinessType businessType) {
        List<FormTriggerBaseDesignInterface> list = new ArrayList<FormTriggerBaseDesignInterface>();
        for (FormTriggerBaseDesignInterface manager : designManagers()) {
            if (manager instanceof FormTriggerInnerDesignManager
                    && businessType.getKey().equals(((FormTriggerInnerDesignManager) manager).getTriggerBusinessTypeKey())
                    && manager.canUse() && manager.canUse4FormType(sourceType, targetType)) {
                list.add(manager);
            }
        }
        return list;
    }

    @Override
    public String getMapKeyOrValue(FormDataBean dataBean) {
        return dataBean.getFormTable().getTableName() + "," + dataBean.getFieldValue(Enums.MasterTableField.id.getKey());
    }

    @Override
    public String validateDataUnique(FormBean form, List<FormDataMasterBean> dataBeans) throws BusinessException, SQLException {
        throw new UnsupportedOperationException("validateDataUnique");
    }

    @Override
    public String validateCheckRule(FormBean form, FormDataMasterBean dataBean) throws BusinessException {
        throw new UnsupportedOperationException("validateCheckRule");
    }

    @Override
    public String validateCheckRule(FormBean form, List<FormDataMasterBean> dataBeans) throws BusinessException {
        throw new UnsupportedOperationException("validateCheckRule");
    }

    @Override
    public void addCurrentUser4TriggerAction(Long actionId) throws BusinessException {
        throw new UnsupportedOperationException("addCurrentUser4TriggerAction");
    }

    @Override
    public List<FormDataMasterBean> findMasterDataList( FlipInfo flipInfo, long formId, String[] includeFields, Map<String, Object> conditionMap) throws BusinessException, SQLException {
        throw new UnsupportedOperationException("findMasterDataList");
    }

    @Override
    public void addRightId(Long formId, Long actionId) {
        throw new UnsupportedOperationException("addRightId");
    }
}
