package com.rentedex.ctp.cap.api.manager;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.ctp.cap.api.bean.CAPFormBean;
import com.rentedex.ctp.cap.api.constant.CAPFormEnum;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.content.comment.Comment;
import com.rentedex.ctp.common.content.mainbody.CtpContentAllBean;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.po.CtpTemplateRelationAuth;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.JDBCAgent;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The forms to the other modules (bean "capFormManager"), over the CAP3 form api (formApi4Cap3) and the CAP4 one
 * (formApi4Cap4): a form is a CAP4 form when formApi4Cap4 holds it. The form auth-view ids a user was led to are kept
 * in the session (FormManager.addRightIdTOSession: "添加权限id到session") under "cap_rightId". The serial numbers use
 * the database's procedure proc_nextserialnumber when the database has one. Of the interface, only the members a job
 * of the build calls are written; the others throw UnsupportedOperationException naming the method.
 */
public class CAPFormManagerImpl implements CAPFormManager {

    private static final String RIGHT_IDS = "cap_rightId";

    private FormApi4Cap3 formApi4Cap3;
    private FormApi4Cap4 formApi4Cap4;
    private Boolean useProc;

    public void setFormApi4Cap3(FormApi4Cap3 formApi4Cap3) {
        this.formApi4Cap3 = formApi4Cap3;
    }

    public void setFormApi4Cap4(FormApi4Cap4 formApi4Cap4) {
        this.formApi4Cap4 = formApi4Cap4;
    }

    @SuppressWarnings("unchecked")
    private static synchronized Set<Long> rightIds() {
        Set<Long> ids = (Set<Long>) AppContext.getSessionContext(RIGHT_IDS);
        if (ids == null) {
            ids = Collections.synchronizedSet(new HashSet<Long>());
            AppContext.putSessionContext(RIGHT_IDS, ids);
        }
        return ids;
    }

    @Override
    public boolean checkRightId(Long rightId) {
        return rightId != null && rightIds().contains(rightId);
    }

    /** an id, or several joined by '.', '_', '|' or ',' (the operation ids of a form's auth views) */
    @Override
    public void addRight(String rightId) {
        if (rightId == null) {
            return;
        }
        for (String id : rightId.split("[._|,]")) {
            if (!id.trim().isEmpty()) {
                addRightId(Long.valueOf(id.trim()));
            }
        }
    }

    @Override
    public void addRightId(Long rightId) {
        if (rightId != null) {
            rightIds().add(rightId);
        }
    }

    @Override
    public void addRightId(Long rightId, Long formId) {
        addRightId(rightId);
    }

    @Override
    public void addRightId(List<Long> rightId) {
        for (Long id : rightId) {
            addRightId(id);
        }
    }

    @Override
    public void addRightId(Long[] rightId) {
        addRightId(Arrays.asList(rightId));
    }

    @Override
    public void removeRightId(Long rightId) {
        rightIds().remove(rightId);
    }

    @Override
    public boolean isCAP4Form(Long moduleId) {
        return moduleId != null && formApi4Cap4.getForm(moduleId.longValue()) != null;
    }

    @Override
    public boolean isEnabled(Long formId) {
        if (isCAP4Form(formId)) {
            return formApi4Cap4.isEnabled(formApi4Cap4.getForm(formId.longValue()));
        }
        return formApi4Cap3.isEnabled(formId);
    }

    @Override
    public CAPFormBean getForm(Long formId) {
        if (formId == null) {
            return null;
        }
        Object form = isCAP4Form(formId) ? formApi4Cap4.getForm(formId.longValue()) : formApi4Cap3.getForm(formId.longValue());
        return form == null ? null : new CAPFormBean(form);
    }

    /** the values of the named fields of a record (of a CAP4 form: the record being filled in the session) */
    @Override
    public Map<String, String> getFieldDisplayName(Long formId, Long dataId, List<String> fieldArgs) throws BusinessException {
        Map<String, String> result = new HashMap<String, String>();
        boolean cap4 = isCAP4Form(formId);
        com.rentedex.cap4.form.bean.FormDataMasterBean data4 = cap4 ? formApi4Cap4.getSessioMasterDataBean(dataId) : null;
        com.rentedex.ctp.form.bean.FormDataMasterBean data3 = null;
        if (!cap4) {
            try {
                data3 = formApi4Cap3.findDataById(dataId, formId);
            } catch (SQLException e) {
                throw new BusinessException(e);
            }
        }
        for (String field : fieldArgs) {
            Object value = cap4 ? (data4 == null ? null : data4.getFieldValue(field)) : (data3 == null ? null : data3.getFieldValue(field));
            result.put(field, value == null ? "" : String.valueOf(value));
        }
        return result;
    }

    @Override
    public boolean isUseProc() {
        if (useProc == null) {
            JDBCAgent agent = new JDBCAgent();
            try {
                agent.execute("select count(*) c from information_schema.routines where routine_schema = database() and routine_name = ?",
                        "proc_nextserialnumber");
                useProc = ((Number) agent.resultSetToMap().get("c")).intValue() > 0;
            } catch (Exception e) {
                useProc = Boolean.FALSE;
            } finally {
                agent.close();
            }
        }
        return useProc;
    }

    @Override
    public boolean isReadOnlyAuth(Long formId, Long userId) throws BusinessException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.isReadOnlyAuth");
    }

    @Override
    public List<Map> getEndedFieldValByModifyDate(Long formId, String fieldName, Date beginDate, Date endDate, FlipInfo flipInfo) throws BusinessException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.getEndedFieldValByModifyDate");
    }

    @Override
    public List<CAPFormBean> getMyOwnForms(Set<Integer> typeSet) {
        throw new UnsupportedOperationException("CAPFormManagerImpl.getMyOwnForms");
    }

    @Override
    public Object getMasterFieldValue(Long formId, Long dataId, String fieldName,boolean master) throws BusinessException, SQLException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.getMasterFieldValue");
    }

    @Override
    public Object getMasterFieldValue(Long formId, Long dataId, String fieldName,boolean isMultiId,boolean master) throws BusinessException, SQLException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.getMasterFieldValue");
    }

    @Override
    public String getCollSubjuet(Long formId, String formMasterId, Long dataId, boolean isCAP) throws BusinessException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.getCollSubjuet");
    }

    @Override
    public List<Attachment> getAllFormAttsByModuleId(Long moduleId,Long contentAllId) {
        throw new UnsupportedOperationException("CAPFormManagerImpl.getAllFormAttsByModuleId");
    }

    @Override
    public void procDefaultValue(Long formId,Long fieldId,Long dataId,Long vouchId,Object vouchData) throws SQLException, BusinessException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.procDefaultValue");
    }

    @Override
    public void procDefaultValue(Long formId,Long fieldId,String fieldValue,Long vouchId,Object vouchData) throws SQLException, BusinessException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.procDefaultValue");
    }

    @Override
    public void updateDataState(Object summary, CtpAffair affair, Object userMessageData, List<Comment> commnets) throws BusinessException, SQLException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.updateDataState");
    }

    @Override
    public void RelationAuthorityBySummaryId(Long summaryId,int type) {
        throw new UnsupportedOperationException("CAPFormManagerImpl.RelationAuthorityBySummaryId");
    }

    @Override
    public Lock getLock(Long modelDataId) {
        throw new UnsupportedOperationException("CAPFormManagerImpl.getLock");
    }

    @Override
    public boolean lockFormData(Long modelDataId, Long userId, String md5) {
        throw new UnsupportedOperationException("CAPFormManagerImpl.lockFormData");
    }

    @Override
    public void removeSessionMasterDataBean(Long formId, Long businessId) {
        throw new UnsupportedOperationException("CAPFormManagerImpl.removeSessionMasterDataBean");
    }

    /**
     * The cache of a form record in the session of the current user goes (FormManager.removeSessionMasterDataBean;
     * the CAP4 form api removes none). Its one caller, the simulation's removeFormBeanCache, hands the form id and
     * the record id; the answer is that of FormManager.removeSessionMasterData.
     */
    @Override
    public String removeSessionMasterData(Long formId, Long formDataId) {
        formApi4Cap3.removeSessionMasterData(formDataId);
        return "{\"success\":\"true\"}";
    }

    @Override
    public boolean hasRight4UserCol(Long formId, Long formRecordId, Long rightId) throws BusinessException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.hasRight4UserCol");
    }

    @Override
    public boolean checkRight(int moduleType, long moduleId, Long formRecordId, Long rightId) throws BusinessException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.checkRight");
    }

    @Override
    public Set<String> getNotNullableFields(Long formId, Long masterBeanId) {
        throw new UnsupportedOperationException("CAPFormManagerImpl.getNotNullableFields");
    }

    @Override
    public Set<String> getNotNullableFields(Long moduleId, String fieldVal) {
        throw new UnsupportedOperationException("CAPFormManagerImpl.getNotNullableFields");
    }

    @Override
    public boolean hasNotNullableField(Long moduleId, String fieldVal) {
        throw new UnsupportedOperationException("CAPFormManagerImpl.hasNotNullableField");
    }

    @Override
    public Map<String, Object> checkRule(Long formId,Long formRecordId,Long currentUser,Long ruleId) {
        throw new UnsupportedOperationException("CAPFormManagerImpl.checkRule");
    }

    @Override
    public Map<String, Object> checkRule(Long formId,Long formRecordId,Long currentUser,String ruleId) {
        throw new UnsupportedOperationException("CAPFormManagerImpl.checkRule");
    }

    @Override
    public List<CtpTemplateRelationAuth> getCtpTemplateRelationAuths(Long templateId) throws BusinessException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.getCtpTemplateRelationAuths");
    }

    @Override
    public void deleteCtpTemplateRelationAuths(Long templateId) throws BusinessException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.deleteCtpTemplateRelationAuths");
    }

    @Override
    public void saveCtpTemplateRelationAuths(List<CtpTemplateRelationAuth> ctpTemplateRelationAuths) throws BusinessException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.saveCtpTemplateRelationAuths");
    }

    @Override
    public FormBean getEditingForm() {
        throw new UnsupportedOperationException("CAPFormManagerImpl.getEditingForm");
    }

    @Override
    public FormBean addEditForm(FormBean formBean) throws CloneNotSupportedException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.addEditForm");
    }

    @Override
    public void deleteContentAndFormData(ModuleType moduleType,Long formId,boolean allData) throws BusinessException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.deleteContentAndFormData");
    }

    @Override
    public void deleteFormData(long formId, long formMapId) throws SQLException, BusinessException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.deleteFormData");
    }

    @Override
    public boolean hasFormInCategory(Long domainId) throws BusinessException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.hasFormInCategory");
    }

    @Override
    public List<String> getFormRightName(long formId, String formRightId) {
        throw new UnsupportedOperationException("CAPFormManagerImpl.getFormRightName");
    }

    @Override
    public String getFormDataContentForForward(Map<String,Object> forwardMap) throws BusinessException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.getFormDataContentForForward");
    }

    @Override
    public String getFormDataHtmlForForward(Long formId, int operationType, Long formRecordId,String formRightId) throws BusinessException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.getFormDataHtmlForForward");
    }

    @Override
    public Set<Attachment> getFormAttsByAuthForForward(Long moduleId, Long affairId, Long moduleTemplateId) throws BusinessException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.getFormAttsByAuthForForward");
    }

    @Override
    public Long getFormDataMasterBeanByDataJson(Long formId,String dataJson, String formRightId,int operationType) throws BusinessException,SQLException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.getFormDataMasterBeanByDataJson");
    }

    @Override
    public boolean hasPhoneView(Long formId,String formRightId,CtpContentAllBean contentAll) throws BusinessException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.hasPhoneView");
    }

    @Override
    public Map<String, String> getFormRightInfo(Long formId, String formAuthViewValue, CtpContentAllBean contentAll) throws BusinessException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.getFormRightInfo");
    }

    @Override
    public boolean checkInputData(long contentTemplateId,long modelId, long summaryId, Map<String, String> formData , List<Map<String, String>> subTableData, long userId) throws BusinessException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.checkInputData");
    }

    @Override
    public boolean validateFormFlowCanRelive(Long summaryId) {
        throw new UnsupportedOperationException("CAPFormManagerImpl.validateFormFlowCanRelive");
    }

    @Override
    public void updateDataState4FlowRelive(Object summary, CtpAffair affair, Object userMessageData, List<Comment> commnets) throws BusinessException, SQLException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.updateDataState4FlowRelive");
    }

    @Override
    public Map<String, Object> saveFlowFormData(Long formId, Long dataId, CAPFormEnum.SaveType saveType, boolean overwriteData, boolean overwriteFields) throws BusinessException, SQLException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.saveFlowFormData");
    }

    /**
     * A record as its JSON (FormDataMasterBean.getDataJsonString: the master values, then the sub tables' rows), as the
     * workflow simulation keeps the record it runs on; of a CAP4 form: the record being filled in the session. No record: null.
     */
    @Override
    public String getFormDataJSONString(Long formId, Long dataId) throws BusinessException {
        if (isCAP4Form(formId)) {
            com.rentedex.cap4.form.bean.FormDataMasterBean data4 = formApi4Cap4.getSessioMasterDataBean(dataId);
            return data4 == null ? null : data4.getDataJsonString();
        }
        try {
            com.rentedex.ctp.form.bean.FormDataMasterBean data3 = formApi4Cap3.findDataById(dataId.longValue(), formId.longValue());
            return data3 == null ? null : data3.getDataJsonString();
        } catch (SQLException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public boolean isMatchFilterCondition(Long formId, Long dataId, String condition) throws BusinessException, SQLException {
        throw new UnsupportedOperationException("CAPFormManagerImpl.isMatchFilterCondition");
    }
}
