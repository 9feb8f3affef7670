package com.rentedex.ctp.form.modules.engin.relation;

import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.po.CtpTemplateRelationAuth;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.po.FormRelationAuthority;
import com.rentedex.ctp.form.po.FormRelationRecord;
import com.rentedex.ctp.form.vo.FormRelationTableVO;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.form.bean.FormDataBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.json.JSONUtil;
import java.util.Arrays;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.rentedex.ctp.form.service.FormCacheManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Relations between forms: the relation table view of a form, each relation field as a row to its target form; the
 * flows of a form granted for relation to the current user (getRelationAffairs, CAPFormResource flowFormList); the
 * fields filled from the member or department a field holds (dealRelationByType, dealAllOrgFieldRelation,
 * dealOrgFieldRelation of CAPFormResource; the member and department attributes listed in orgAttribute).
 * The rest of the relation engine is not rebuilt and throws UnsupportedOperationException naming the method: filling
 * fields from map, project and enum relations and from related forms (the other deal*, transFormRelation*,
 * cloneAndRefreshMasterData, getFormRelations), reached through CAPFormResource's relation endpoints, FormManager's
 * relation and validate steps, the bar code decode and the trigger actions; the relation checks that only FormManager
 * and FormApi4Cap3Impl methods nothing calls reach (isRelationData, hasRight4UserCol, getFormMasterDataIdByToModyleId, updateSummarySubjectByModuleId).
 */
public class FormRelationManagerImpl implements FormRelationManager {

    private FormCacheManager formCacheManager;

    private com.rentedex.ctp.organization.manager.OrgManager orgManager;

    private com.rentedex.ctp.form.service.FormManager formManager;

    private com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager formDataManager;

    public void setOrgManager(com.rentedex.ctp.organization.manager.OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setFormManager(com.rentedex.ctp.form.service.FormManager formManager) {
        this.formManager = formManager;
    }

    public void setFormDataManager(com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager formDataManager) {
        this.formDataManager = formDataManager;
    }

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    private FormRelationRecordDAO formRelationRecordDAO;

    public void setFormRelationRecordDAO(FormRelationRecordDAO formRelationRecordDAO) {
        this.formRelationRecordDAO = formRelationRecordDAO;
    }

    private FormRelationDAO relationDAO;

    public void setRelationDAO(FormRelationDAO relationDAO) {
        this.relationDAO = relationDAO;
    }

    @Override
    public List<FormRelationTableVO> getFormRelationView(FormBean formBean, boolean relations, boolean relationQueryBases,
            boolean baseIsMaster, List<FormRelationTableVO> oldVo, List<Map> onlyRecord, boolean lookUpClear, Map<String, Object> param) {
        List<FormRelationTableVO> list = oldVo == null ? new ArrayList<FormRelationTableVO>() : oldVo;
        if (!relations) {
            return list;
        }
        Set<Long> targets = new HashSet<Long>();
        for (FormFieldBean field : formBean.getAllFieldBeans()) {
            FormRelation relation = field.getFormRelation();
            if (relation == null || !relation.isFormRelation() || relation.getToRelationObj() == null) {
                continue;
            }
            FormBean target = formCacheManager.getForm(relation.getToRelationObj());
            if (target == null || !targets.add(target.getId())) {
                continue;
            }
            FormRelationTableVO vo = new FormRelationTableVO();
            vo.setSrcForm(formBean);
            vo.setTarForm(target);
            vo.setRelationShip("relation");
            vo.setRelationType(String.valueOf(relation.getViewSelectType()));
            vo.setRelationAttr(field.getName());
            vo.setEnabledSrcForm(formCacheManager.isEnabled(formBean));
            vo.setEnabledTarForm(formCacheManager.isEnabled(target));
            vo.setRecursionMap(param == null ? new HashMap<String, Object>() : new HashMap<String, Object>(param));
            list.add(vo);
        }
        return list;
    }

    @Override
    public Map<String, Object> getAuthById4Edit(long authId) throws BusinessException {
        throw new UnsupportedOperationException("getAuthById4Edit");
    }

    @Override
    public List<FormRelation> getFieldBeanRelations(FormFieldBean formFieldBean, FormBean formBean,FormRelationEnums.ToRelationAttrType toRelationAttrType) {
        throw new UnsupportedOperationException("getFieldBeanRelations");
    }

    @Override
    public List<FormRelation> getFormRelations(FormFieldBean formFieldBean, FormBean formBean) {
        throw new UnsupportedOperationException("getFormRelations");
    }

    @Override
    public Map<String, FormRelationRecord> getFormRelationMap(Long id) throws BusinessException {
        // keyed as FormDataMasterBean keys its records: source data, field, source sub-row
        Map<String, FormRelationRecord> map = new HashMap<String, FormRelationRecord>();
        for (FormRelationRecord r : formRelationRecordDAO.selectRecordByFormMasterDataId(id)) {
            map.put(r.getFromMasterDataId() + "_" + r.getFieldName() + "_" + r.getFromSubdataId(), r);
        }
        return map;
    }

    @Override
    public List<FormRelationRecord> getRecordByToMasterId(long refId) throws BusinessException {
        return formRelationRecordDAO.selectRecordByToMasterDataId(refId);
    }

    @Override
    public void updateRelationRecord(FormDataMasterBean masterBean) {
        // the records on the bean replace those stored for its data; a bean whose records were never set keeps them
        Map<String, FormRelationRecord> records = masterBean.getFormRelationRecordMap();
        if (records == null) {
            return;
        }
        formRelationRecordDAO.deleteByFromFormMasterDataId(masterBean.getId());
        List<FormRelationRecord> list = new ArrayList<FormRelationRecord>();
        for (FormRelationRecord r : records.values()) {
            r.setIdIfNew();
            list.add(r);
        }
        formRelationRecordDAO.insertList(list);
    }

    @Override
    public String getRelationAuthorityBySummaryId(Map<String, Object> params) {
        throw new UnsupportedOperationException("getRelationAuthorityBySummaryId");
    }

    @Override
    public String updateRelationAuthority(Map<String, Object> params) {
        throw new UnsupportedOperationException("updateRelationAuthority");
    }

    @Override
    public void deleteRelationAuthoritys(Long moduleId, int type,int summaryState) throws BusinessException {
        throw new UnsupportedOperationException("deleteRelationAuthoritys");
    }

    @Override
    public void saveRelationAuthoritys(List<FormRelationAuthority> authorities) throws BusinessException {
        throw new UnsupportedOperationException("saveRelationAuthoritys");
    }

    @Override
    public void deleteCtpTemplateRelationAuths(Long templateId) throws BusinessException {
        DBAgent.bulkUpdate("delete from CtpTemplateRelationAuth a where a.templateId = ?", templateId);
    }

    @Override
    public void saveCtpTemplateRelationAuths(List<CtpTemplateRelationAuth> auths) throws BusinessException {
        // a template bound without form authorities hands on null
        if (auths == null) {
            return;
        }
        for (CtpTemplateRelationAuth auth : auths) {
            auth.setIdIfNew();
            if (auth.getCreateDate() == null) {
                auth.setCreateDate(new java.util.Date());
            }
        }
        DBAgent.saveAll(auths);
    }

    @Override
    public List<CtpTemplateRelationAuth> getCtpTemplateRelationAuths(Long templateId) throws BusinessException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("templateId", templateId);
        return DBAgent.find("from CtpTemplateRelationAuth a where a.templateId = :templateId", params);
    }

    @Override
    public List<FormRelationAuthority> getRelationAuthoritys(Long moudleId, int type,int state) throws BusinessException {
        throw new UnsupportedOperationException("getRelationAuthoritys");
    }

    @Override
    public List<Long> getMemberColIds(Long memberId) throws BusinessException {
        throw new UnsupportedOperationException("getMemberColIds");
    }

    @Override
    public List<Long> getMemberColIds4TemplateSet(Long templateId) throws BusinessException {
        throw new UnsupportedOperationException("getMemberColIds4TemplateSet");
    }

    @Override
    public boolean hasRight4UserCol(Long userId,Long summaryId) throws BusinessException {
        throw new UnsupportedOperationException("hasRight4UserCol");
    }

    @Override
    public List<CtpContentAll> getContentAllBean(Long subjectID) {
        throw new UnsupportedOperationException("getContentAllBean");
    }

    @Override
    public boolean isExistRelation(Long formId) throws BusinessException {
        throw new UnsupportedOperationException("isExistRelation");
    }

    @Override
    public void createRelationRecordMap(FormDataMasterBean fromMaster,Long toMasterId,FormBean toForm,String fieldName,Long fromSubdataId) throws BusinessException {
        throw new UnsupportedOperationException("createRelationRecordMap");
    }

    @Override
    public void createRelationRecordMap(FormDataMasterBean fromMaster, Long toMasterId, FormBean toForm, String fieldName, Long fromSubdataId, Long oldValue) throws BusinessException {
        throw new UnsupportedOperationException("createRelationRecordMap");
    }

    @Override
    public String transFormRelation(Map<String, Object> params) {
        throw new UnsupportedOperationException("transFormRelation");
    }

    @Override
    public void dealRelationAttr(FormDataMasterBean fromMaster, FormDataSubBean fromSub, FormFieldBean fromField, FormDataMasterBean toMaster, Object value, Boolean flags) {
        throw new UnsupportedOperationException("dealRelationAttr");
    }

    @Override
    public Map<String, Object> transFormRelation4SysType(Map<String, Object> params, FormDataMasterBean masterData) throws BusinessException {
        throw new UnsupportedOperationException("transFormRelation4SysType");
    }

    @Override
    public Map<String, Object> transFormRelation4SysType(Map<String, Object> params, FormDataMasterBean fromDataBean,boolean stepBack, Long stepBackInfo) throws BusinessException {
        throw new UnsupportedOperationException("transFormRelation4SysType");
    }

    @Override
    public void transFormFieldRelation(Object value, FormAuthViewBean formAuthViewBean, FormBean toFormBean, String substituteValue, List<FormDataMasterBean> formDataMasterBeen, FormDataMasterBean fromDataMaster, Map<String, Object> params, Set<DataContainer> dataContainers) throws BusinessException {
        throw new UnsupportedOperationException("transFormFieldRelation");
    }

    @Override
    public void transFormFieldRelation(Object value, FormAuthViewBean formAuthViewBean, FormBean toFormBean, String substituteValue, List<FormDataMasterBean> formDataMasterBeen, FormDataMasterBean fromDataMaster, Map<String, Object> params,Set<DataContainer> dataContainers, boolean onlyRecord,Long stepBackInfo,boolean isStepBack) throws BusinessException {
        throw new UnsupportedOperationException("transFormFieldRelation");
    }

    @Override
    public FormDataMasterBean cloneAndRefreshMasterData(FormDataMasterBean masterDataBean, FormBean newFormBean) throws CloneNotSupportedException, BusinessException, SQLException {
        throw new UnsupportedOperationException("cloneAndRefreshMasterData");
    }

    @Override
    public void dealEnumRelation(FormBean formBean, FormDataMasterBean masterBean, FormAuthViewBean formViewBean,FormRelation r, Long sysUserID, Map<String, Object> params, long id, int type,boolean isStepBack) throws BusinessException {
        throw new UnsupportedOperationException("dealEnumRelation");
    }

    @Override
    public String dealMultiEnumRelation(Map<String, Object> parmas) {
        throw new UnsupportedOperationException("dealMultiEnumRelation");
    }

    @Override
    public String transFormRelationRecord(Map<String, Object> params) throws BusinessException {
        throw new UnsupportedOperationException("transFormRelationRecord");
    }

    @Override
    public DataContainer transFormRelationRecordMap(Map<String, Object> params) throws BusinessException {
        throw new UnsupportedOperationException("transFormRelationRecordMap");
    }

    /**
     * The page changed member or department field fieldName (row recordId of a sub table) of the cached row formDataId
     * of form formId: the fields related to it are filled (dealRelationByType) and the fields calculated from those
     * again. The answer (JSON) holds "results" (the changed values) and "viewRight".
     */
    @Override
    public String dealOrgFieldRelation(Map<String, Object> params) throws Exception {
        FormBean form = formCacheManager.getForm(ParamUtil.getLong(params, "formId"));
        FormDataMasterBean masterData = formManager.getSessioMasterDataBean(ParamUtil.getLong(params, "formDataId"));
        FormAuthViewBean auth = masterData.getExtraAttr("viewRight") instanceof FormAuthViewBean ? (FormAuthViewBean) masterData.getExtraAttr("viewRight")
                : form.getAuthViewBeanById(ParamUtil.getLong(params, "rightId"));
        FormFieldBean field = form.getFieldBeanByName(ParamUtil.getString(params, "fieldName"));
        Long recordId = ParamUtil.getLong(params, "recordId", 0L, false);
        FormRelationEnums.ToRelationAttrType type = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equalsIgnoreCase(field.getInputType())
                ? FormRelationEnums.ToRelationAttrType.data_relation_department : FormRelationEnums.ToRelationAttrType.data_relation_member;
        Map<String, Object> results = dealRelationByType(field, form, auth, masterData, params, recordId, type, false, false);
        for (FormFieldBean related : form.getAllFieldBeans()) {
            if (related.isInCalculate() && isRelatedTo(related, field, type)) {
                formDataManager.calcAllWithFieldIn(form, related, masterData, recordId, results, auth, true, true);
            }
        }
        DataContainer dc = new DataContainer();
        dc.put("success", "true");
        dc.put("results", results);
        if (masterData.getExtraAttr("viewRight") instanceof FormAuthViewBean) {
            dc.put("viewRight", String.valueOf(((FormAuthViewBean) masterData.getExtraAttr("viewRight")).getId()));
        }
        return JSONUtil.toJSONString(dc);
    }

    private static boolean isRelatedTo(FormFieldBean field, FormFieldBean source, FormRelationEnums.ToRelationAttrType type) {
        FormRelation relation = field.getFormRelation();
        return relation != null && relation.getToRelationAttrType() != null && relation.getToRelationAttrType().intValue() == type.getKey()
                && source.getName().equals(relation.getToRelationAttr());
    }

    @Override
    public String dealLbsFieldRelation(Map<String, Object> params) {
        throw new UnsupportedOperationException("dealLbsFieldRelation");
    }

    @Override
    public String dealProjectFieldRelation(Map<String, Object> params) {
        throw new UnsupportedOperationException("dealProjectFieldRelation");
    }

    @Override
    public Map<String, Object> dealRelation(FormFieldBean fromFormField, FormBean fromForm, FormAuthViewBean authViewBean, FormDataMasterBean fromDataMaster, Map<String, Object> params, Long presetFocusID, FormRelationEnums.ToRelationAttrType refObj) throws BusinessException {
        throw new UnsupportedOperationException("dealRelation");
    }

    @Override
    public void dealAllOrgFieldRelation(FormBean fromForm, FormDataMasterBean fromDataMaster, FormAuthViewBean authViewBean) throws BusinessException {
        dealAllOrgFieldRelation(fromForm, fromDataMaster, authViewBean, false, false);
    }

    /**
     * The fields related by refObj to fromFormField (their relation's toRelationAttr) get the attribute viewAttr of the
     * member (data_relation_member) or department (data_relation_department) that fromFormField holds (the first of
     * several): in row presetFocusID when it is a row of their table, else in each row (the master row for a master
     * field), the source taken from the same row when it is a field of that table. Returns the changed values by field
     * name (name_rowId for a sub row), for the mobile page also in restFormChangeFieldInfo. Other relation kinds and the
     * attributes not listed in orgAttribute throw UnsupportedOperationException: not rebuilt.
     */
    @Override
    public Map<String, Object> dealRelationByType(FormFieldBean fromFormField, FormBean fromForm, FormAuthViewBean authViewBean, FormDataMasterBean fromDataMaster,Map<String, Object> params, Long presetFocusID, FormRelationEnums.ToRelationAttrType refObj,boolean isStepBack,boolean onlyRecord) throws BusinessException {
        if (refObj != FormRelationEnums.ToRelationAttrType.data_relation_member && refObj != FormRelationEnums.ToRelationAttrType.data_relation_department) {
            throw new UnsupportedOperationException("dealRelationByType: " + refObj);
        }
        Map<String, Object> result = new HashMap<String, Object>();
        for (FormFieldBean field : fromForm.getAllFieldBeans()) {
            if (!isRelatedTo(field, fromFormField, refObj)) {
                continue;
            }
            List<FormDataBean> rows = new ArrayList<FormDataBean>();
            if (field.isMasterField()) {
                rows.add(fromDataMaster);
            } else {
                FormDataSubBean focus = presetFocusID == null ? null : fromDataMaster.getFormDataSubBeanById(field.getOwnerTableName(), presetFocusID);
                List<FormDataSubBean> subRows = fromDataMaster.getSubData(field.getOwnerTableName());
                rows.addAll(focus != null ? Arrays.asList(focus) : subRows == null ? new ArrayList<FormDataSubBean>() : subRows);
            }
            for (FormDataBean row : rows) {
                boolean sameTable = fromFormField.getOwnerTableName() != null && fromFormField.getOwnerTableName().equals(row.getFormTable().getTableName());
                Object source = (sameTable ? row : fromDataMaster).getFieldValue(fromFormField.getName());
                String id = source == null ? "" : String.valueOf(source).split(",")[0].trim();
                Object value = Strings.isBlank(id) ? null : orgAttribute(refObj, field.getFormRelation().getViewAttr(), Long.valueOf(id));
                Object old = row.getFieldValue(field.getName());
                row.addFieldValue(field.getName(), value);
                Object now = row.getFieldValue(field.getName());
                if (!String.valueOf(old).equals(String.valueOf(now))) {
                    String key = row == fromDataMaster ? field.getName() : field.getName() + "_" + row.getId();
                    result.put(key, now == null ? "" : field.getDisplayValue(now)[1]);
                    FormUtil.putRestChangeFieldInfo(field, key, now);
                }
            }
        }
        return result;
    }

    /** The attribute (FormRelationEnums.ViewAttrValue / DepartmentViewAttrValue key) of member or department id. */
    private Object orgAttribute(FormRelationEnums.ToRelationAttrType type, String attr, Long id) throws BusinessException {
        if (type == FormRelationEnums.ToRelationAttrType.data_relation_department) {
            V3xOrgDepartment department = orgManager.getDepartmentById(id);
            if (department == null) {
                return null;
            }
            if (FormRelationEnums.DepartmentViewAttrValue.DepCode.getKey().equals(attr)) {
                return department.getCode();
            }
            if (FormRelationEnums.DepartmentViewAttrValue.DepLevel.getKey().equals(attr)) {
                return department.getLevel();
            }
            throw new UnsupportedOperationException("dealRelationByType: department attribute " + attr);
        }
        V3xOrgMember member = orgManager.getMemberById(id);
        if (member == null) {
            return null;
        }
        switch (FormRelationEnums.ViewAttrValue.getEnumByKey(attr)) {
        case name: return member.getId();
        case code: return member.getCode();
        case account: return member.getOrgAccountId();
        case department: return member.getOrgDepartmentId();
        case level: return member.getOrgLevelId();
        case post: return member.getOrgPostId();
        case mobileTelephone: return member.getTelNumber();
        case telephone: return member.getOfficeNum();
        case birthday: return member.getBirthday();
        case email: return member.getEmailAddress();
        case communication: return member.getPostAddress();
        case postcode: return member.getPostalcode();
        case address: return member.getAddress();
        case workStartingDate: return member.getHiredate();
        default: throw new UnsupportedOperationException("dealRelationByType: member attribute " + attr);
        }
    }

    /** dealRelationByType for each member and department field of the form, over all its rows. */
    @Override
    public void dealAllOrgFieldRelation(FormBean fromForm,FormDataMasterBean dataMaster,FormAuthViewBean authViewBean,boolean isStepBack,boolean onlyRecord)throws BusinessException {
        for (FormFieldBean field : fromForm.getAllFieldBeans()) {
            if (FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey().equalsIgnoreCase(field.getInputType())) {
                dealRelationByType(field, fromForm, authViewBean, dataMaster, null, null, FormRelationEnums.ToRelationAttrType.data_relation_member, isStepBack, onlyRecord);
            } else if (FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equalsIgnoreCase(field.getInputType())) {
                dealRelationByType(field, fromForm, authViewBean, dataMaster, null, null, FormRelationEnums.ToRelationAttrType.data_relation_department, isStepBack, onlyRecord);
            }
        }
    }

    @Override
    public void RelationAuthorityBySummaryId(Long summaryId, int archiveState) {
        throw new UnsupportedOperationException("RelationAuthorityBySummaryId");
    }

    @Override
    public boolean isRelationData(long fromMasterId,long toMasterId) throws BusinessException {
        throw new UnsupportedOperationException("isRelationData");
    }

    @Override
    public boolean isExistFieldToRelation(String objId, String viewName)throws BusinessException {
        // another form's relation shows viewName (a field, or the form content) of form objId
        return !relationDAO.selectByField(Long.valueOf(objId), viewName).isEmpty();
    }

    @Override
    public String getFieldToRelationStr(String formField) throws BusinessException {
        throw new UnsupportedOperationException("getFieldToRelationStr");
    }

    @Override
    public String getRelationFormStr(Long formId) throws BusinessException {
        throw new UnsupportedOperationException("getRelationFormStr");
    }

    @Override
    public void deleteFormRelation(FormRelation relation) throws BusinessException {
        throw new UnsupportedOperationException("deleteFormRelation");
    }

    @Override
    public void deleteFormRelationList(List<FormRelation> relations) throws BusinessException {
        throw new UnsupportedOperationException("deleteFormRelationList");
    }

    @Override
    public void saveOrUpdateRelationRecord(List<FormRelationRecord> records) throws BusinessException {
        throw new UnsupportedOperationException("saveOrUpdateRelationRecord");
    }

    @Override
    public String getRefInputNameOptions(FormFieldBean formFieldBean, List<FormFieldBean> formFieldBeans, FormBean formBean) throws BusinessException {
        // the fields a reference field may refer to (all but itself), its own choice selected
        List<FormFieldBean> fields = new ArrayList<FormFieldBean>();
        for (FormFieldBean f : formFieldBeans) {
            if (!f.getName().equals(formFieldBean.getName())) {
                fields.add(f);
            }
        }
        return options(fields, formFieldBean.getRefInputName());
    }

    @Override
    public String getRefInputAttrOptions(FormFieldBean formFieldBean, FormBean formBean) throws BusinessException {
        // the fields of the related form formBean, the attribute the field's relation shows selected
        FormRelation relation = formFieldBean.getFormRelation();
        return options(formBean.getAllFieldBeans(), relation == null ? null : relation.getToRelationAttr());
    }

    @Override
    public List<CtpContentAll> getFormMasterDataIdByToModyleId(Long dataId, Long toModuleId) {
        throw new UnsupportedOperationException("getFormMasterDataIdByToModyleId");
    }

    @Override
    public void actionRelAuthInFlowEnd(ColSummary summary,FormDataMasterBean dataMaster,List<CtpTemplateRelationAuth> authList) throws BusinessException {
        throw new UnsupportedOperationException("actionRelAuthInFlowEnd");
    }

    @Override
    public void addRelationAuth4Template(List<V3xOrgEntity> entities,ColSummary summary) throws BusinessException {
        throw new UnsupportedOperationException("addRelationAuth4Template");
    }

    @Override
    public boolean isFilterFormMasterData(Map<String, Object> param) throws BusinessException {
        throw new UnsupportedOperationException("isFilterFormMasterData");
    }

    @Override
    public FlipInfo getRelationAffairsByType(FlipInfo filpInfo, Map<String, Object> conditionMap)throws BusinessException {
        throw new UnsupportedOperationException("getRelationAffairsByType");
    }

    @Override
    public boolean isRelationed4Form(Long formId)throws BusinessException {
        // a form is related when a synchronised relation of another form points at it
        return relationDAO.selectByForm(formId) > 0;
    }

    /**
     * The ended (or vouched) flows of form formAppId (else the page's formId) that relation authorities grant to the
     * current user or an org entity of theirs, not started by them, newest first; filtered as conditionMap asks
     * (formRecordId, importantLevel, subject, createDate "from#to").
     */
    @Override
    public FlipInfo getRelationAffairs(FlipInfo filpInfo,Map<String, Object> conditionMap)throws BusinessException {
        Map<String, Object> condition = new HashMap<String, Object>(conditionMap);
        Object formAppId = condition.get("formAppId") == null ? condition.get("formId") : condition.get("formAppId");
        condition.put("formAppId", formAppId == null ? null : Long.valueOf(String.valueOf(formAppId)));
        condition.put("formRelAuthUserIds", com.rentedex.ctp.form.service.FormService.getUserDomainIDs(com.rentedex.ctp.common.AppContext.currentUserId()));
        return relationDAO.getRelationAffairs(filpInfo, condition, false);
    }

    @Override
    public void updateRelationAuthoritySummaryState(ColSummary summary) throws BusinessException {
        throw new UnsupportedOperationException("updateRelationAuthoritySummaryState");
    }

    @Override
    public Map<String, Object> loadChartViewData(Map<String, Object> paramMap) {
        throw new UnsupportedOperationException("loadChartViewData");
    }

    @Override
    public void updateSummarySubjectByModuleId(String subject, Long id) throws BusinessException {
        throw new UnsupportedOperationException("updateSummarySubjectByModuleId");
    }

    @Override
    public List<Map<String, String>> getToRelationFlow(String formApp) throws BusinessException {
        throw new UnsupportedOperationException("getToRelationFlow");
    }

    @Override
    public String newToRelationFlow(Map<String, Object> paramMap) throws BusinessException {
        throw new UnsupportedOperationException("newToRelationFlow");
    }

    /** Select options of the fields, an empty one first; the field named selected is marked. */
    private static String options(List<FormFieldBean> fields, String selected) {
        StringBuilder sb = new StringBuilder("<option value=\"\"></option>");
        for (FormFieldBean f : fields) {
            sb.append("<option value=\"").append(f.getName()).append('"');
            if (f.getName().equals(selected)) {
                sb.append(" selected=\"selected\"");
            }
            sb.append('>').append(Strings.toHTML(f.getDisplay())).append("</option>");
        }
        return sb.toString();
    }
}
