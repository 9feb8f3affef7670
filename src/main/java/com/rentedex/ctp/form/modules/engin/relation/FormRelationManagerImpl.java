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
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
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
 * fields filled from the member, department, project or map location a field holds (dealRelationByType,
 * dealAllOrgFieldRelation, CAPFormResource dealOrgFieldRelation, dealProjectFieldRelation, dealLbsFieldRelation; the
 * member and department attributes listed in orgAttribute, the others as FormRelationEnums gives them); the
 * multi-level and image enum fields that follow their parent enum field (dealEnumRelation, CAPFormResource
 * dealMultiEnumRelation, the bar code decode); the row of a related form chosen for a relation field filling the
 * relation fields of its table (transFormRelation, CAPFormResource dealFormRelation), kept as a relation record
 * (createRelationRecordMap) and shown again (transFormRelationRecord(Map), CAPFormResource showFormRelationRecord);
 * the relations a synchronised relation refreshes (getFormRelations, for the trigger action FormTriggerRelationRefresh,
 * which the trigger queue runs only for an event carrying modified fields, as no job's event does yet); isRelationData
 * (its FormManager caller is called by nothing); the fields of the relations the system chooses by condition filled
 * from the first row of the related form their condition chooses, when a field of the condition changes
 * (transFormRelation4SysType(params, row), for FormDataManager.dealSysRelation: CAPFormResource calculate, the bar code
 * fill, calcAll), the condition made the related form's where clause by FormFormulaBean's own where-clause SQL (a
 * function without one throws UnsupportedOperationException naming it), and on a copy of the row for the check rules
 * (cloneAndRefreshMasterData, for FormManager.validate).
 * The rest of the relation engine is not rebuilt and throws UnsupportedOperationException naming the method: the
 * step-back form of transFormRelation4SysType and transFormFieldRelation (called by nothing), dealRelationAttr, the
 * related form's sub-table values, the unit and unit-department relations, the relation authorities and the checks
 * that only FormApi4Cap3Impl methods nothing calls reach (hasRight4UserCol, getFormMasterDataIdByToModyleId,
 * updateSummarySubjectByModuleId).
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

    /**
     * The relations filled with formFieldBean's from the same related form: those of the fields of formBean in its table
     * whose form relation points at the form formFieldBean's relation points at (formFieldBean's own among them).
     */
    @Override
    public List<FormRelation> getFormRelations(FormFieldBean formFieldBean, FormBean formBean) {
        List<FormRelation> list = new ArrayList<FormRelation>();
        FormRelation own = formFieldBean.getFormRelation();
        if (own == null || own.getToRelationObj() == null) {
            return list;
        }
        for (FormFieldBean field : formBean.getAllFieldBeans()) {
            FormRelation relation = field.getFormRelation();
            if (relation != null && relation.isFormRelation() && own.getToRelationObj().equals(relation.getToRelationObj())
                    && String.valueOf(formFieldBean.getOwnerTableName()).equals(String.valueOf(field.getOwnerTableName()))) {
                list.add(relation);
            }
        }
        return list;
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

    /** The row toMasterId of toForm chosen for field fieldName (row fromSubdataId, 0 the master) kept on fromMaster, saved with it. */
    @Override
    public void createRelationRecordMap(FormDataMasterBean fromMaster,Long toMasterId,FormBean toForm,String fieldName,Long fromSubdataId) throws BusinessException {
        Map<String, FormRelationRecord> records = fromMaster.getFormRelationRecordMap() == null ? getFormRelationMap(fromMaster.getId())
                : fromMaster.getFormRelationRecordMap();
        FormRelationRecord record = new FormRelationRecord();
        record.setIdIfNew();
        record.setFromFormId(fromMaster.getFormTable().getFormId());
        record.setFromMasterDataId(fromMaster.getId());
        record.setFromSubdataId(fromSubdataId == null ? 0L : fromSubdataId);
        record.setToFormId(toForm.getId());
        record.setToMasterDataId(toMasterId);
        record.setToSubdataId(0L);
        record.setFieldName(fieldName);
        record.setFormType(toForm.getFormType());
        record.setType(FormRelationEnums.ToRelationAttrType.form_relation_field.getKey());
        record.setState(1);
        record.setMemberId(com.rentedex.ctp.common.AppContext.currentUserId());
        records.put(fromMaster.getId() + "_" + fieldName + "_" + record.getFromSubdataId(), record);
        fromMaster.setFormRelationRecordMap(records);
    }

    @Override
    public void createRelationRecordMap(FormDataMasterBean fromMaster, Long toMasterId, FormBean toForm, String fieldName, Long fromSubdataId, Long oldValue) throws BusinessException {
        throw new UnsupportedOperationException("createRelationRecordMap");
    }

    /**
     * The page chose row toDataId of the form that relation field fieldName (row recordId of a sub table, 0 the master)
     * of the cached row fromDataId of form fromFormId relates to: each relation field of that table related to the same
     * form (getFormRelations) takes the value of the field it shows (viewAttr) of the chosen row, and the choice is kept
     * as a relation record of the row. The answer (JSON) holds "results" (the changed values) and "viewRight". A field
     * that is no form relation field is refused.
     */
    @Override
    public String transFormRelation(Map<String, Object> params) {
        try {
            FormBean form = formCacheManager.getForm(ParamUtil.getLong(params, "fromFormId"));
            FormDataMasterBean masterData = formManager.getSessioMasterDataBean(ParamUtil.getLong(params, "fromDataId"));
            FormFieldBean field = form.getFieldBeanByName(ParamUtil.getString(params, "fieldName"));
            if (field == null || field.getFormRelation() == null || !field.getFormRelation().isFormRelation()) {
                throw new BusinessException("no form relation field: " + ParamUtil.getString(params, "fieldName"));
            }
            FormBean toForm = formCacheManager.getForm(field.getFormRelation().getToRelationObj());
            Long toDataId = ParamUtil.getLong(params, "toDataId");
            FormDataMasterBean toData = com.rentedex.ctp.form.service.FormService.findDataById(toDataId, toForm, null);
            Long recordId = ParamUtil.getLong(params, "recordId", 0L, false);
            FormDataBean row = field.isMasterField() ? masterData : masterData.getFormDataSubBeanById(field.getOwnerTableName(), recordId);
            Map<String, Object> results = new HashMap<String, Object>();
            for (FormRelation relation : getFormRelations(field, form)) {
                FormFieldBean target = form.getFieldBeanByName(relation.getFromRelationAttr());
                FormFieldBean shown = toForm.getFieldBeanByName(relation.getViewAttr());
                if (target == null || shown == null || !shown.isMasterField()) {
                    continue;
                }
                Object value = toData.getFieldValue(shown.getName());
                row.addFieldValue(target.getName(), value);
                String key = row == masterData ? target.getName() : target.getName() + "_" + row.getId();
                Object now = row.getFieldValue(target.getName());
                results.put(key, now == null ? "" : target.getDisplayValue(now)[1]);
                FormUtil.putRestChangeFieldInfo(target, key, now);
            }
            createRelationRecordMap(masterData, toDataId, toForm, field.getName(), row == masterData ? 0L : row.getId());
            return answer(results, masterData);
        } catch (BusinessException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The JSON answer of the relation actions: success, the changed values ("results"), the view right of the row. */
    private static String answer(Map<String, Object> results, FormDataMasterBean masterData) {
        DataContainer dc = new DataContainer();
        dc.put("success", "true");
        dc.put("results", results);
        if (masterData.getExtraAttr("viewRight") instanceof FormAuthViewBean) {
            dc.put("viewRight", String.valueOf(((FormAuthViewBean) masterData.getExtraAttr("viewRight")).getId()));
        }
        return JSONUtil.toJSONString(dc);
    }

    @Override
    public void dealRelationAttr(FormDataMasterBean fromMaster, FormDataSubBean fromSub, FormFieldBean fromField, FormDataMasterBean toMaster, Object value, Boolean flags) {
        throw new UnsupportedOperationException("dealRelationAttr");
    }

    /**
     * The system relations of form "formBean" whose condition uses field "fieldBean" (all of them when it is null): the
     * first stored row of the related form that the condition chooses over the values of the cached row (the field's
     * sub-table row "recordId" for its sub-table fields) gives each relation field the value of the field it shows
     * (viewAttr); no row, or an empty field of this form in the condition, clears it. The condition (b: a field of the
     * related form, master or sub-table; a: a field of this form, taken as a value) becomes the related form's where
     * clause by FormFormulaBean.getExecuteFormulaForWhereClauseSQL, its values as parameters; a function it has no SQL
     * for throws UnsupportedOperationException naming it. The answer holds the changed values as transFormRelation's
     * "results".
     */
    @Override
    public Map<String, Object> transFormRelation4SysType(Map<String, Object> params, FormDataMasterBean masterData) throws BusinessException {
        FormBean form = (FormBean) params.get("formBean");
        FormFieldBean changed = (FormFieldBean) params.get("fieldBean");
        Long recordId = ParamUtil.getLong(params, "recordId", 0L, false);
        Map<String, Object> results = new HashMap<String, Object>();
        for (FormFieldBean target : form.getAllFieldBeans()) {
            FormRelation relation = target.getFormRelation();
            if (relation == null || !relation.isSysRelationForm() || relation.getViewConditionId() == null) {
                continue;
            }
            FormFormulaBean condition = formCacheManager.loadFormFormulaBean(form, relation.getViewConditionId());
            FormBean toForm = formCacheManager.getForm(relation.getToRelationObj());
            if (condition == null || toForm == null) {
                continue;
            }
            FormFormulaBean where = new FormFormulaBean(toForm);
            Set<String> used = new HashSet<String>();
            boolean filled = sysCondition(where, condition.getFormulaBeanList(), where.getFormulaBeanList(), form, masterData, recordId, used);
            FormDataBean row = target.isMasterField() ? masterData : masterData.getFormDataSubBeanById(target.getOwnerTableName(), recordId);
            if (changed != null && !used.contains(changed.getName()) || row == null) {
                continue;
            }
            for (FormFormulaBean.FormulaBaseBean term : where.getFormulaBeanList()) {
                if (term instanceof FormFormulaBean.FormulaFunctionBean) {
                    String name = ((FormFormulaBean.FormulaFunctionBean) term).getName();
                    FormFormulaBaseFunction function = FormulaFunctionUitl.getFunctionById(name);
                    if (function == null || function.procFormulaStrForWhereClauseSQL(true, toForm, toForm, (FormFormulaBean.FormulaFunctionBean) term,
                            new HashMap<String, FormulaEnums.FormulaVar>()) == null) {
                        throw new UnsupportedOperationException("transFormRelation4SysType: condition function " + name);
                    }
                }
            }
            Object value = null;
            com.rentedex.ctp.util.JDBCAgent agent = new com.rentedex.ctp.util.JDBCAgent();
            try {
                if (filled) {
                    com.rentedex.ctp.form.bean.FormQueryWhereClause clause = where.getExecuteFormulaForWhereClauseSQL(toForm, false, true);
                    String master = toForm.getMasterTableBean().getTableName();
                    StringBuilder sql = new StringBuilder("select " + master + ".id from " + master);
                    for (com.rentedex.ctp.form.bean.FormTableBean sub : toForm.getSubTableBean()) {
                        if (clause.getAllSqlClause().contains(sub.getTableName() + ".")) {
                            sql.append(" left join " + sub.getTableName() + " on " + sub.getTableName() + ".formmain_id = " + master + ".id");
                        }
                    }
                    agent.execute(sql + " where " + clause.getAllSqlClause() + " order by " + master + ".id", clause.getQueryParams());
                    List<Map<String, Object>> found = agent.resultSetToList(true);
                    if (!found.isEmpty()) {
                        long toId = ((Number) found.get(0).get("id")).longValue();
                        value = com.rentedex.ctp.form.service.FormService.findDataById(toId, toForm, null).getFieldValue(relation.getViewAttr());
                    }
                }
            } catch (SQLException e) {
                throw new BusinessException(e);
            } finally {
                agent.close();
            }
            row.addFieldValue(target.getName(), value);
            String key = row == masterData ? target.getName() : target.getName() + "_" + row.getId();
            results.put(key, value == null ? "" : target.getDisplayValue(value)[1]);
            FormUtil.putRestChangeFieldInfo(target, key, value);
        }
        return results;
    }

    /**
     * Copies the condition's terms into list of "where" (a formula of the related form): b fields by their name there,
     * this form's fields as the quoted value of the cached row, whose names go into "used"; false when one is empty.
     */
    private static boolean sysCondition(FormFormulaBean where, List<FormFormulaBean.FormulaBaseBean> terms, List<FormFormulaBean.FormulaBaseBean> list,
            FormBean form, FormDataMasterBean masterData, Long recordId, Set<String> used) {
        boolean filled = true;
        for (FormFormulaBean.FormulaBaseBean term : terms) {
            if (term instanceof FormFormulaBean.FormulaFunctionBean) {
                FormFormulaBean.FormulaFunctionBean function = where.new FormulaFunctionBean();
                function.setName(((FormFormulaBean.FormulaFunctionBean) term).getName());
                filled &= sysCondition(where, ((FormFormulaBean.FormulaFunctionBean) term).getList(), function.getList(), form, masterData, recordId, used);
                term = function;
            } else if (term instanceof FormFormulaBean.FormulaDataFieldBean && ((FormFormulaBean.FormulaDataFieldBean) term).getValue().indexOf('.') > 0
                    && FormulaEnums.DataFieldType.form.getKey().equals(((FormFormulaBean.FormulaDataFieldBean) term).getType())) {
                String name = ((FormFormulaBean.FormulaDataFieldBean) term).getValue();
                String field = name.substring(name.indexOf('.') + 1);
                if (name.startsWith("b")) {
                    FormFormulaBean.FormulaDataFieldBean column = where.new FormulaDataFieldBean();
                    column.setType(FormulaEnums.DataFieldType.form.getKey());
                    column.setValue(field);
                    term = column;
                } else {
                    FormFieldBean from = form.getFieldBeanByName(field);
                    FormDataBean row = from == null || from.isMasterField() ? masterData : masterData.getFormDataSubBeanById(from.getOwnerTableName(), recordId);
                    Object value = row == null ? null : row.getFieldValue(field);
                    filled &= value != null && !"".equals(value.toString());
                    used.add(field);
                    FormFormulaBean.FormulaValueBean constant = where.new FormulaValueBean();
                    constant.setValue("'" + value + "'");
                    term = constant;
                }
            }
            list.add(term);
        }
        return filled;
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
        FormDataMasterBean copy = (FormDataMasterBean) masterDataBean.clone();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("formBean", newFormBean);
        transFormRelation4SysType(params, copy);
        for (List<FormDataSubBean> rows : copy.getSubTables().values()) {
            for (FormDataSubBean sub : rows) {
                params.put("recordId", sub.getId());
                transFormRelation4SysType(params, copy);
            }
        }
        return copy;
    }

    /**
     * Relation r of a multi-level enum field (fromRelationAttr) under its parent enum field (toRelationAttr), in row
     * sysUserID (the caller's record id: a row of the child's table, else each row; 0 the master): a child item that
     * is not under the item the parent holds now is cleared, and its own children after it; an image enum field takes
     * the parent's item. The changed values go into params (name, name_rowId for a sub row) when given.
     */
    @Override
    public void dealEnumRelation(FormBean formBean, FormDataMasterBean masterBean, FormAuthViewBean formViewBean,FormRelation r, Long sysUserID, Map<String, Object> params, long id, int type,boolean isStepBack) throws BusinessException {
        FormFieldBean child = formBean.getFieldBeanByName(r.getFromRelationAttr());
        FormFieldBean parent = formBean.getFieldBeanByName(r.getToRelationAttr());
        if (child == null || parent == null) {
            return;
        }
        com.rentedex.ctp.common.ctpenumnew.manager.EnumManager enums = (com.rentedex.ctp.common.ctpenumnew.manager.EnumManager) com.rentedex.ctp.common.AppContext.getBean("enumManagerNew");
        for (FormDataBean row : rows(child, masterBean, sysUserID)) {
            Object parentValue = (parent.isMasterField() ? masterBean : row).getFieldValue(parent.getName());
            Object value = row.getFieldValue(child.getName());
            boolean image = r.getToRelationAttrType() != null && r.getToRelationAttrType().intValue() == FormRelationEnums.ToRelationAttrType.data_relation_imageEnum.getKey();
            Object now = value;
            if (image) {
                now = Strings.isBlank(String.valueOf(parentValue == null ? "" : parentValue)) ? null : parentValue;
            } else if (value != null && Strings.isNotBlank(String.valueOf(value))) {
                com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem item = enums.getCacheEnumItem(Long.valueOf(String.valueOf(value)));
                now = item != null && parentValue != null && String.valueOf(item.getParentId()).equals(String.valueOf(parentValue)) ? value : null;
            }
            if (String.valueOf(value).equals(String.valueOf(now))) {
                continue;
            }
            row.addFieldValue(child.getName(), now);
            String key = row == masterBean ? child.getName() : child.getName() + "_" + row.getId();
            if (params != null) {
                params.put(key, now == null ? "" : child.getDisplayValue(now)[1]);
            }
            FormUtil.putRestChangeFieldInfo(child, key, now);
            for (FormRelation next : formBean.getEnumRelationByParent(child)) {
                dealEnumRelation(formBean, masterBean, formViewBean, next, row == masterBean ? 0L : row.getId(), params, id, type + 1, isStepBack);
            }
        }
    }

    /** The rows of field's table that an action on row recordId touches: the master, that row, or each row. */
    private static List<FormDataBean> rows(FormFieldBean field, FormDataMasterBean master, Long recordId) {
        List<FormDataBean> rows = new ArrayList<FormDataBean>();
        if (field.isMasterField()) {
            rows.add(master);
            return rows;
        }
        FormDataSubBean focus = recordId == null ? null : master.getFormDataSubBeanById(field.getOwnerTableName(), recordId);
        List<FormDataSubBean> subRows = master.getSubData(field.getOwnerTableName());
        rows.addAll(focus != null ? Arrays.asList(focus) : subRows == null ? new ArrayList<FormDataSubBean>() : subRows);
        return rows;
    }

    /**
     * The page changed enum field fieldName (row recordId) of the cached row formMasterId of form formId: the
     * multi-level and image enum fields under it follow (dealEnumRelation). The answer as dealOrgFieldRelation's.
     */
    @Override
    public String dealMultiEnumRelation(Map<String, Object> parmas) {
        FormBean form = formCacheManager.getForm(ParamUtil.getLong(parmas, "formId"));
        FormDataMasterBean masterData = formManager.getSessioMasterDataBean(ParamUtil.getLong(parmas, "formMasterId"));
        FormFieldBean field = form.getFieldBeanByName(ParamUtil.getString(parmas, "fieldName"));
        Long recordId = ParamUtil.getLong(parmas, "recordId", 0L, false);
        Map<String, Object> results = new HashMap<String, Object>();
        try {
            for (FormRelation relation : form.getEnumRelationByParent(field)) {
                dealEnumRelation(form, masterData, null, relation, recordId, results, field.getEnumId(), field.getEnumLevel() + 1, false);
            }
        } catch (BusinessException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return answer(results, masterData);
    }

    @Override
    public String transFormRelationRecord(Map<String, Object> params) throws BusinessException {
        return JSONUtil.toJSONString(transFormRelationRecordMap(params));
    }

    /**
     * The row of the related form that relation field fieldName (row recordId, 0 the master) of row fromDataId holds:
     * toFormId, toFormName, toDataId, formType; from the cached row when it is open, else as saved. Empty when none.
     */
    @Override
    public DataContainer transFormRelationRecordMap(Map<String, Object> params) throws BusinessException {
        Long fromDataId = ParamUtil.getLong(params, "fromDataId");
        FormDataMasterBean cached = formManager.getSessioMasterDataBean(fromDataId);
        Map<String, FormRelationRecord> records = cached != null && cached.getFormRelationRecordMap() != null ? cached.getFormRelationRecordMap()
                : getFormRelationMap(fromDataId);
        FormRelationRecord record = records.get(fromDataId + "_" + ParamUtil.getString(params, "fieldName") + "_" + ParamUtil.getLong(params, "recordId", 0L, false));
        DataContainer dc = new DataContainer();
        if (record != null) {
            FormBean toForm = formCacheManager.getForm(record.getToFormId());
            dc.put("toFormId", String.valueOf(record.getToFormId()));
            dc.put("toFormName", toForm == null ? "" : toForm.getFormName());
            dc.put("toDataId", String.valueOf(record.getToMasterDataId()));
            dc.put("formType", String.valueOf(record.getFormType()));
        }
        return dc;
    }

    /**
     * The page changed member or department field fieldName (row recordId of a sub table) of the cached row formDataId
     * of form formId: the fields related to it are filled (dealRelationByType) and the fields calculated from those
     * again. The answer (JSON) holds "results" (the changed values) and "viewRight".
     */
    @Override
    public String dealOrgFieldRelation(Map<String, Object> params) throws Exception {
        FormFieldBean changed = formCacheManager.getForm(ParamUtil.getLong(params, "formId")).getFieldBeanByName(ParamUtil.getString(params, "fieldName"));
        return dealFieldRelation(params, FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equalsIgnoreCase(changed.getInputType())
                ? FormRelationEnums.ToRelationAttrType.data_relation_department : FormRelationEnums.ToRelationAttrType.data_relation_member);
    }

    /** dealOrgFieldRelation for the fields related by type to the changed field. */
    private String dealFieldRelation(Map<String, Object> params, FormRelationEnums.ToRelationAttrType type) throws BusinessException {
        FormBean form = formCacheManager.getForm(ParamUtil.getLong(params, "formId"));
        FormDataMasterBean masterData = formManager.getSessioMasterDataBean(ParamUtil.getLong(params, "formDataId"));
        FormAuthViewBean auth = masterData.getExtraAttr("viewRight") instanceof FormAuthViewBean ? (FormAuthViewBean) masterData.getExtraAttr("viewRight")
                : form.getAuthViewBeanById(ParamUtil.getLong(params, "rightId"));
        FormFieldBean field = form.getFieldBeanByName(ParamUtil.getString(params, "fieldName"));
        Long recordId = ParamUtil.getLong(params, "recordId", 0L, false);
        Map<String, Object> results = dealRelationByType(field, form, auth, masterData, params, recordId, type, false, false);
        for (FormFieldBean related : form.getAllFieldBeans()) {
            if (related.isInCalculate() && isRelatedTo(related, field, type)) {
                formDataManager.calcAllWithFieldIn(form, related, masterData, recordId, results, auth, true, true);
            }
        }
        return answer(results, masterData);
    }

    private static boolean isRelatedTo(FormFieldBean field, FormFieldBean source, FormRelationEnums.ToRelationAttrType type) {
        FormRelation relation = field.getFormRelation();
        return relation != null && relation.getToRelationAttrType() != null && relation.getToRelationAttrType().intValue() == type.getKey()
                && source.getName().equals(relation.getToRelationAttr());
    }

    /** dealOrgFieldRelation for a map field: the fields related to it get the attributes of the location it holds. */
    @Override
    public String dealLbsFieldRelation(Map<String, Object> params) {
        try {
            return dealFieldRelation(params, FormRelationEnums.ToRelationAttrType.data_relation_map);
        } catch (BusinessException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** dealOrgFieldRelation for a project field: the fields related to it get the attributes of the project it holds. */
    @Override
    public String dealProjectFieldRelation(Map<String, Object> params) {
        try {
            return dealFieldRelation(params, FormRelationEnums.ToRelationAttrType.data_relation_project);
        } catch (BusinessException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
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
        if (refObj != FormRelationEnums.ToRelationAttrType.data_relation_member && refObj != FormRelationEnums.ToRelationAttrType.data_relation_department
                && refObj != FormRelationEnums.ToRelationAttrType.data_relation_project && refObj != FormRelationEnums.ToRelationAttrType.data_relation_map) {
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
                Object value = Strings.isBlank(id) ? null : attribute(refObj, field, Long.valueOf(id));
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

    /** The attribute that field's relation shows (its viewAttr) of the member, department, project or location id. */
    private Object attribute(FormRelationEnums.ToRelationAttrType type, FormFieldBean field, Long id) throws BusinessException {
        if (type == FormRelationEnums.ToRelationAttrType.data_relation_member || type == FormRelationEnums.ToRelationAttrType.data_relation_department) {
            return orgAttribute(type, field.getFormRelation().getViewAttr(), id);
        }
        try {
            return FormRelationEnums.getRelationValue(field.getFormRelation().getViewAttr(), type, id, field);
        } catch (BusinessException e) {
            throw e;
        } catch (Exception e) {
            throw new BusinessException(e);
        }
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
        // a relation record of row fromMasterId points at row toMasterId
        for (FormRelationRecord r : formRelationRecordDAO.selectRecordByFormMasterDataId(fromMasterId)) {
            if (r.getToMasterDataId() != null && r.getToMasterDataId().longValue() == toMasterId) {
                return true;
            }
        }
        return false;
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
