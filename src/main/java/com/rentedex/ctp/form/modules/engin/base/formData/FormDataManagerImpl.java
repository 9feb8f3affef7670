package com.rentedex.ctp.form.modules.engin.base.formData;

import com.rentedex.apps.collaboration.enums.ColHandleType;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.common.content.comment.Comment;
import com.rentedex.ctp.common.content.mainbody.CtpContentAllBean;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormConditionActionBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.vo.FormCalcParamVO;
import com.rentedex.ctp.util.FlipInfo;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.lock.manager.LockManager;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;

import java.util.ArrayList;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import java.util.HashMap;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.bean.SubRelationBean;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.DynamicFieldUtil;

/**
 * Form data ("formDataManager"): the locks of unflow form rows (lockManager, one lock a master row, owned by the
 * current user), their deletion, the exports running (download records), the where clause of form queries, the
 * formulas of fields and check rules as the field designer shows them, the unflow list of a bind's template, the
 * serial number of a field auth (SerialNumberManager), the writes and deletes of rows that triggers make (with their
 * data trace) and the {field} texts of trigger messages and subjects; the calculation engine behind CAPFormResource's
 * calculate/mergeFormData (procFormParam, mergeFormData, saveAttachments, calc, calcAll, calcAllWithFieldIn,
 * dealFormRightChangeResult), the sub-table rows added and removed there (addOrDelDataSubBean, getSubDataLineContainer):
 * the page's values merged into the cached row, the field formulas over master and sub rows (FormulaUtil), the changed
 * values for the page; the mobile query list and dashboard query section with its indicator (getQueryData4Phone,
 * getQuerySectionData4Phone, selectData4PhoneIndicator; CAPFormResource searchForm and searchDashboardData4QuerySection,
 * BizResource); dealSysRelation (the fields of system relations filled from the row their condition chooses, see
 * FormRelationManagerImpl.transFormRelation4SysType); the defaults of hidden fields written again into stored unflow rows
 * (fixDefaultValue4HiddenRefresh, UnflowResource.doHideRefresh); the steps of a fill-back trigger as the fill-back
 * repair (ajax formTriggerManager.doFillBackDataFix) runs it: the uniqueness of a field's values and of a set of fields
 * over the stored rows (isFieldUnique, isUniqueMarked), the row's barcodes made again (refreshAllBarCode), its location
 * records that no map field holds any more deleted (deleteNotInFormDataLbs); the rows the row-making trigger actions
 * (flow archive, auto insert, distribution, bilateral) make, saved with their form content (saveDataAndContent), run by
 * the trigger queue (FormTriggerExecuteAdapterImpl); the collect sub tables that a relation of two sub tables fills
 * (calcRelationSubTable: CAPFormResource generateSubData, and calcAll when the trigger actions' refreshFormData asks
 * for it).
 * Still throwing UnsupportedOperationException naming the method:
 * - what only methods nothing calls reach: canDownload, canBatchUpdate, add/removeBatchUpdateRecord,
 *   getJsonSubDataById, saveDataFromImportExcel (FormManager's), getImportantLevel, updateDataState,
 *   getNewFlowDealOpitionValue, updateFilesmValue (FormApi4Cap3Impl's), and getSerialNumber(FormFieldBean) (no
 *   caller passes a field).
 */
public class FormDataManagerImpl implements FormDataManager {

    private LockManager lockManager;
    private OrgManager orgManager;
    private FormManager formManager;
    private FormCacheManager formCacheManager;
    private FormDataDAO formDataDAO;
    private com.rentedex.ctp.form.modules.query.FormQueryResultManager formQueryResultManager;
    private com.rentedex.ctp.common.barCode.manager.BarCodeManager barCodeManager;
    private com.rentedex.ctp.common.lbs.manager.LbsManager lbsManager;
    /** the exports running now, as formId_subReferenceId_userId */
    private final Set<String> downloadRecords = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public void setLockManager(LockManager lockManager) {
        this.lockManager = lockManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    public void setFormDataDAO(FormDataDAO formDataDAO) {
        this.formDataDAO = formDataDAO;
    }

    public void setBarCodeManager(com.rentedex.ctp.common.barCode.manager.BarCodeManager barCodeManager) {
        this.barCodeManager = barCodeManager;
    }

    public void setLbsManager(com.rentedex.ctp.common.lbs.manager.LbsManager lbsManager) {
        this.lbsManager = lbsManager;
    }

    public void setFormQueryResultManager(com.rentedex.ctp.form.modules.query.FormQueryResultManager formQueryResultManager) {
        this.formQueryResultManager = formQueryResultManager;
    }

    /** "1" when every row of ids is locked for the current user; else none stays locked and the holder's name is returned. */
    @Override
    public String setLock(Long formId, String ids, Long templateId) throws BusinessException, SQLException {
        List<Long> locked = new ArrayList<Long>();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            long dataId = Long.parseLong(id.trim());
            if (!lockManager.lock(AppContext.currentUserId(), dataId)) {
                for (Long done : locked) {
                    lockManager.unlock(done);
                }
                List<Lock> locks = lockManager.getLocks(dataId);
                V3xOrgMember holder = locks == null || locks.isEmpty() ? null : orgManager.getMemberById(locks.get(0).getOwner());
                return holder == null ? "0" : holder.getName();
            }
            locked.add(dataId);
        }
        return "1";
    }

    @Override
    public boolean unLock(Long formId, String ids, Long templateId) throws BusinessException, SQLException {
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                lockManager.unlock(Long.parseLong(id.trim()));
            }
        }
        return true;
    }

    /**
     * Every calculated field of the form, master fields first, each followed by the fields whose formulas use it;
     * with needCalSN the blank serial number fields of auth first get their number. The result holds the changed
     * values (see calc); with needDealSysRelation also the system relations.
     */
    @Override
    public Map<String, Object> calcAll(FormBean form, FormDataMasterBean masterData, FormAuthViewBean auth, boolean needHtml, boolean needCalSN, boolean needDealSysRelation) throws BusinessException {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        if (needCalSN && auth != null) {
            for (FormAuthViewFieldBean fieldAuth : auth.getFormAuthorizationFieldList()) {
                Object value = masterData.getFieldValue(fieldAuth.getFieldName());
                if (fieldAuth.isSerialNumberDefaultValue() && form.getMasterTableBean().getFieldBeanByName(fieldAuth.getFieldName()) != null
                        && (value == null || Strings.isBlank(String.valueOf(value)))) {
                    masterData.addFieldValue(fieldAuth.getFieldName(), getSerialNumber(fieldAuth));
                }
            }
        }
        Set<String> done = new java.util.HashSet<String>();
        for (FormFieldBean field : form.getAllFieldBeans()) {
            if (field.isCalcField() && done.add(field.getName())) {
                calcField(field, masterData, null, resultMap);
                calcWithFieldIn(form, field.getName(), masterData, null, resultMap, new java.util.HashSet<String>(Arrays.asList(field.getName())));
            }
        }
        if (needDealSysRelation) {
            resultMap.putAll(dealSysRelation(form, masterData, null, auth, 0L));
        }
        return resultMap;
    }

    @Override
    public void calcAll(FormCalcParamVO paramVO) throws BusinessException {
        Map<String, Object> result = calcAll(paramVO.getFormBean(), paramVO.getMasterBean(), paramVO.getAuthViewBean(), paramVO.isNeedHtml(),
                paramVO.isNeedCalSN(), paramVO.isNeedDealSysRelation());
        if (paramVO.isCalcSubRelation()) {
            for (SubRelationBean relation : paramVO.getFormBean().getRelationBeanMap().values()) {
                calcRelationSubTable(paramVO.getFormBean(), paramVO.getMasterBean(), relation.getToTable(), paramVO.getAuthViewBean(), result, false);
            }
        }
        if (paramVO.getResultMap() != null) {
            paramVO.getResultMap().putAll(result);
        }
    }

    /**
     * The formula of field over the row's values (a sub-table field: in row recordId when it is a row of its table,
     * else in each row of its table). Each value that changes goes into resultMap (when given) as its display text,
     * keyed by field name (name_rowId for a sub-table row), and for the mobile page into restFormChangeFieldInfo.
     * The page's HTML (needHtml) is not rendered: the page redraws from these values.
     */
    @Override
    public void calc(FormBean form, FormFieldBean field, FormDataMasterBean masterData, Long recordId, Map<String, Object> resultMap, FormAuthViewBean auth, boolean needHtml, boolean needDealSysRelation) throws BusinessException {
        calcField(field, masterData, recordId, resultMap);
        if (needDealSysRelation && resultMap != null) {
            resultMap.putAll(dealSysRelation(form, masterData, field, auth, recordId, false, null, needHtml));
        }
    }

    /** The calculated fields whose formulas use field, and in turn those that use them, each once (see calc). */
    @Override
    public void calcAllWithFieldIn(FormBean form, FormFieldBean field, FormDataMasterBean masterData, Long recordId, Map<String, Object> resultMap, FormAuthViewBean auth, boolean needHtml, boolean needDealSysRelation) throws BusinessException {
        Set<String> done = new java.util.HashSet<String>();
        done.add(field.getName());
        calcWithFieldIn(form, field.getName(), masterData, recordId, resultMap, done);
        if (needDealSysRelation && resultMap != null) {
            resultMap.putAll(dealSysRelation(form, masterData, field, auth, recordId, false, null, needHtml));
        }
    }

    private void calcWithFieldIn(FormBean form, String fieldName, FormDataMasterBean masterData, Long recordId, Map<String, Object> resultMap, Set<String> done)
            throws BusinessException {
        for (FormFieldBean calcField : form.getAllFieldBeans()) {
            if (calcField.isCalcField() && !done.contains(calcField.getName()) && FormulaUtil.isFieldExistFormula(calcField.getFormConditionList(), fieldName)) {
                done.add(calcField.getName());
                calcField(calcField, masterData, recordId, resultMap);
                calcWithFieldIn(form, calcField.getName(), masterData, recordId, resultMap, done);
            }
        }
    }

    private void calcField(FormFieldBean field, FormDataMasterBean masterData, Long recordId, Map<String, Object> resultMap) throws BusinessException {
        if (!field.isCalcField()) {
            return;
        }
        String formulaType = FormulaEnums.getFormulaTypeByFieldType(field.getFieldType());
        if (field.isMasterField()) {
            setCalcValue(field, masterData, masterData.getFormulaMap(formulaType), formulaType, resultMap, field.getName());
            return;
        }
        FormDataSubBean row = recordId == null ? null : masterData.getFormDataSubBeanById(field.getOwnerTableName(), recordId);
        List<FormDataSubBean> rows = row != null ? Arrays.asList(row) : masterData.getSubData(field.getOwnerTableName());
        for (FormDataSubBean subRow : rows == null ? new ArrayList<FormDataSubBean>() : rows) {
            Map<String, Object> dataMap = new HashMap<String, Object>(masterData.getFormulaMap(formulaType));
            dataMap.putAll(subRow.getFormulaMap(formulaType));
            setCalcValue(field, subRow, dataMap, formulaType, resultMap, field.getName() + "_" + subRow.getId());
        }
    }

    /**
     * Sets the value of the field's formula: a single branch is the ordinary formula; of several, the branch whose
     * condition holds first (if, else if in sort order, else) gives its action id and its action formula.
     */
    private void setCalcValue(FormFieldBean field, com.rentedex.ctp.form.bean.FormDataBean row, Map<String, Object> dataMap, String formulaType,
            Map<String, Object> resultMap, String key) throws BusinessException {
        List<FormConditionActionBean> branches = new ArrayList<FormConditionActionBean>(field.getFormConditionList());
        java.util.Collections.sort(branches, new java.util.Comparator<FormConditionActionBean>() {
            @Override
            public int compare(FormConditionActionBean a, FormConditionActionBean b) {
                return Integer.compare(a.getSortNumber() == null ? 0 : a.getSortNumber(), b.getSortNumber() == null ? 0 : b.getSortNumber());
            }
        });
        FormConditionActionBean hit = branches.size() == 1 ? branches.get(0) : null;
        if (hit == null) {
            Object actionId = FormulaUtil.doResult(FormulaUtil.getConditionFormulaStr(branches), dataMap);
            for (FormConditionActionBean branch : branches) {
                hit = hit == null && actionId != null && String.valueOf(actionId).equals(String.valueOf(branch.getActionId())) ? branch : hit;
            }
        }
        Object value = hit == null || hit.getActionFormulaBean() == null ? null
                : FormUtil.formatCalcValue(field, FormulaUtil.doResult(hit.getActionFormulaBean().getExecuteFormulaForGroove(), dataMap), formulaType);
        putValue(field, row, value, resultMap, key);
    }

    /** Sets the value of field in row; when it changes, its display text goes into resultMap (when given) under key, and into restFormChangeFieldInfo. */
    private static void putValue(FormFieldBean field, com.rentedex.ctp.form.bean.FormDataBean row, Object value, Map<String, Object> resultMap, String key)
            throws BusinessException {
        Object old = row.getFieldValue(field.getName());
        row.addFieldValue(field.getName(), value);
        Object now = row.getFieldValue(field.getName());
        if (String.valueOf(old).equals(String.valueOf(now))) {
            return;
        }
        Object display = now == null ? "" : field.getDisplayValue(now)[1];
        if (resultMap != null) {
            resultMap.put(key, display);
        }
        FormUtil.putRestChangeFieldInfo(field, key, now);
    }

    /**
     * The page's values (masterData, from procFormParam) into the cached row: each field sent of the master table and
     * of each sent sub-table row; a row the cache does not hold yet is added to it.
     */
    @Override
    public void mergeFormData(FormDataMasterBean masterData, FormDataMasterBean cacheData, FormBean formBean) {
        mergeRow(masterData, cacheData);
        for (Map.Entry<String, List<FormDataSubBean>> table : masterData.getSubTables().entrySet()) {
            for (FormDataSubBean row : table.getValue()) {
                FormDataSubBean cached = cacheData.getFormDataSubBeanById(table.getKey(), row.getId());
                if (cached == null) {
                    cacheData.addSubData(table.getKey(), new FormDataSubBean(row.getRowData(), row.getFormTable(), cacheData));
                } else {
                    mergeRow(row, cached);
                }
            }
        }
    }

    private static void mergeRow(com.rentedex.ctp.form.bean.FormDataBean front, com.rentedex.ctp.form.bean.FormDataBean cached) {
        for (Map.Entry<String, Object> value : front.getRowData().entrySet()) {
            if (front.getFormTable().getFieldBeanByName(value.getKey()) != null) {
                cached.addFieldValue(value.getKey(), value.getValue());
            }
        }
    }

    @Override
    public String getSerialNumber(FormAuthViewFieldBean fieldAuth) throws BusinessException {
        return fieldAuth.getSerialNumber();
    }

    @Override
    public String getSerialNumber(FormFieldBean field) throws BusinessException {
        throw new UnsupportedOperationException("getSerialNumber");
    }

    /**
     * The row as the page sent it (REST_FORM_COMMIT_DATA of the REST form resources): data.master holds the master
     * fields, data.children.{table}.data (or the list itself) the sub-table rows with their id as "__id"; a value is
     * the value as stored or the page's {value, display}. Only the fields sent are set; the row's id is formMasterId.
     */
    @Override
    @SuppressWarnings("unchecked")
    public FormDataMasterBean procFormParam(FormBean form, Long formMasterId, Long rightId) throws BusinessException {
        Map<String, Object> params = (Map<String, Object>) AppContext.getThreadContext("REST_FORM_COMMIT_DATA");
        Map<String, Object> data = params != null && params.get("data") instanceof Map ? (Map<String, Object>) params.get("data") : new HashMap<String, Object>();
        Map<String, Object> masterMap = pageRow((Map<String, Object>) data.get("master"), form.getMasterTableBean());
        masterMap.put("id", formMasterId);
        FormDataMasterBean masterBean = new FormDataMasterBean(masterMap, form.getMasterTableBean());
        Map<String, Object> children = data.get("children") instanceof Map ? (Map<String, Object>) data.get("children") : new HashMap<String, Object>();
        for (com.rentedex.ctp.form.bean.FormTableBean table : form.getSubTableBean()) {
            Object rows = children.get(table.getTableName());
            rows = rows instanceof Map ? ((Map<String, Object>) rows).get("data") : rows;
            if (rows instanceof List) {
                for (Map<String, Object> row : (List<Map<String, Object>>) rows) {
                    Map<String, Object> rowMap = pageRow(row, table);
                    rowMap.put("id", row.get("__id"));
                    masterBean.addSubData(table.getTableName(), new FormDataSubBean(rowMap, table, masterBean), false);
                }
            }
        }
        return masterBean;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> pageRow(Map<String, Object> sent, com.rentedex.ctp.form.bean.FormTableBean table) {
        Map<String, Object> row = new HashMap<String, Object>();
        for (FormFieldBean field : table.getFields()) {
            if (sent != null && sent.containsKey(field.getName())) {
                Object value = sent.get(field.getName());
                row.put(field.getName(), value instanceof Map ? ((Map<String, Object>) value).get("value") : value);
            }
        }
        return row;
    }

    /**
     * Type "delete" removes row recordId of sub table tableName of the cached row formMasterId; else a row with the
     * values of data (field name to the value or the page's {value, display}) is added after row recordId (at the end
     * when that is no row of the table). The calculated fields that use the table's fields are then calculated again.
     * The answer (JSON) holds "results" (the changed values), "datas" (the new row's line) and "viewRight".
     */
    @Override
    @SuppressWarnings("unchecked")
    public String addOrDelDataSubBean(Long formMasterId, Long formId, Long rightId, String tableName, String type, Long recordId, Map<String, Object> data) {
        FormBean form = formCacheManager.getForm(formId);
        FormDataMasterBean masterData = formManager.getSessioMasterDataBean(formMasterId);
        FormAuthViewBean auth = masterData.getExtraAttr("viewRight") instanceof FormAuthViewBean ? (FormAuthViewBean) masterData.getExtraAttr("viewRight")
                : form.getAuthViewBeanById(rightId);
        com.rentedex.ctp.form.bean.FormTableBean table = form.getTableByTableName(tableName);
        FormDataSubBean row = null;
        if ("delete".equals(type)) {
            masterData.removeSubData(tableName, recordId);
        } else {
            row = new FormDataSubBean(auth, table, masterData, true);
            for (Map.Entry<String, Object> value : pageRow(data, table).entrySet()) {
                row.addFieldValue(value.getKey(), value.getValue());
            }
            if (recordId != null && masterData.getFormDataSubBeanById(tableName, recordId) != null) {
                masterData.addSubData(tableName, row, recordId);
            } else {
                masterData.addSubData(tableName, row);
            }
        }
        DataContainer dc = new DataContainer();
        Map<String, Object> results = new HashMap<String, Object>();
        try {
            for (FormFieldBean field : table.getFields()) {
                if (field.isInCalculate()) {
                    calcAllWithFieldIn(form, field, masterData, row == null ? null : row.getId(), results, auth, true, false);
                }
            }
            if (row != null) {
                dc.put("datas", new ArrayList<DataContainer>(getSubDataLineContainer(form, auth, masterData, new LinkedHashSet<FormDataSubBean>(Arrays.asList(row)), results)));
            }
        } catch (BusinessException e) {
            throw new IllegalStateException(e);
        }
        dc.put("results", results);
        dc.put("success", "true");
        if (masterData.getExtraAttr("viewRight") instanceof FormAuthViewBean) {
            dc.put("viewRight", String.valueOf(((FormAuthViewBean) masterData.getExtraAttr("viewRight")).getId()));
        }
        return com.rentedex.ctp.util.json.JSONUtil.toJSONString(dc);
    }

    /** A line for each row of subDatas: its "recordId", "tableName" and the display text of each field of its table. */
    @Override
    public Set<DataContainer> getSubDataLineContainer(FormBean form, FormAuthViewBean auth, FormDataMasterBean masterData, Set<FormDataSubBean> subDatas, Map<String, Object> resultMap) throws BusinessException {
        Set<DataContainer> lines = new LinkedHashSet<DataContainer>();
        for (FormDataSubBean row : subDatas) {
            DataContainer line = new DataContainer();
            line.put("recordId", String.valueOf(row.getId()));
            line.put("tableName", row.getFormTable().getTableName());
            for (FormFieldBean field : row.getFormTable().getFields()) {
                Object value = row.getFieldValue(field.getName());
                line.put(field.getName(), value == null ? "" : field.getDisplayValue(value)[1]);
            }
            lines.add(line);
        }
        return lines;
    }

    /**
     * The rows of an unflow form's list: formId, formTemplateId (the bind's unflow template), the template's show
     * fields and customShowFields (String[]) of the master rows its condition admits, sorted by sortStr
     * ("field dir,...", else the template's order); one page of flipInfo, all rows when isExport.
     */
    @Override
    public FlipInfo getFormMasterDataListByFormId(FlipInfo flipInfo, Map<String, Object> params, boolean isExport) throws BusinessException, SQLException {
        FormBean form = formCacheManager.getForm(Long.parseLong(String.valueOf(params.get("formId"))));
        FormBindAuthBean bindAuth = form.getBind().getFormBindAuthBean(String.valueOf(params.get("formTemplateId")));
        Set<String> fields = new LinkedHashSet<String>();
        for (SimpleObjectBean show : bindAuth.getShowFieldList()) {
            fields.add(show.getName());
        }
        if (params.get("customShowFields") instanceof String[]) {
            fields.addAll(Arrays.asList((String[]) params.get("customShowFields")));
        }
        String where = bindAuth.getFormFormulaBean() == null ? "" : bindAuth.getFormFormulaBean().getExecuteFormulaForSQL(true);
        Object sortStr = params.get("sortStr");
        Map<String, String> orderBy = new LinkedHashMap<String, String>();
        for (String sort : (Strings.isBlank((String) sortStr) ? DynamicFieldUtil.getSortStr(bindAuth.getOrderByList()) : (String) sortStr).split(",")) {
            String[] nameAndDir = sort.trim().split("\\s+");
            if (Strings.isNotBlank(nameAndDir[0])) {
                orderBy.put(nameAndDir[0], nameAndDir.length > 1 ? nameAndDir[1] : "asc");
            }
        }
        FlipInfo result = formDataDAO.selectFormData4Query(form, isExport ? null : flipInfo, fields.toArray(new String[fields.size()]),
                FormulaUtil.procReplaceNull(where), orderBy, new ArrayList<Object>());
        if (isExport && flipInfo != null) {
            flipInfo.setData(result.getData());
            return flipInfo;
        }
        return result;
    }

    /** Deletes the unflow rows of ids of the cached form (master row and sub-table rows) and frees their locks. */
    @Override
    public boolean delFormData(Long formId, String ids, Long templateId) throws BusinessException, SQLException {
        FormBean form = formCacheManager.getForm(formId);
        boolean deleted = true;
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                long dataId = Long.parseLong(id.trim());
                deleted = formDataDAO.deleteForm(dataId, form) && deleted;
                lockManager.unlock(dataId);
            }
        }
        return deleted;
    }

    @Override
    public String getJsonSubDataById(Map<String, Object> param) {
        throw new UnsupportedOperationException("getJsonSubDataById");
    }

    @Override
    public void updateDataState(ColSummary colSummary, CtpAffair affair, ColHandleType type, List<Comment> comments) throws BusinessException, SQLException {
        throw new UnsupportedOperationException("updateDataState");
    }

    @Override
    public void updateDataState(Map<String, Object> edocSummary, CtpAffair affair, ColHandleType type, List<Comment> comments) throws BusinessException, SQLException {
        throw new UnsupportedOperationException("updateDataState");
    }

    @Override
    public void updateDataState(Long formId, Long dataId, String isFinish, int stateType) throws BusinessException {
        throw new UnsupportedOperationException("updateDataState");
    }

    @Override
    public String saveDataFromImportExcel(Long formId, Long templeteId, Long fileId, Long rightId, String repeat, int unlockAuth, String templeteTitle) {
        throw new UnsupportedOperationException("saveDataFromImportExcel");
    }

    @Override
    public Map<String, Object> canDownload(Long formId, Long subReferenceId, Long userId) {
        throw new UnsupportedOperationException("canDownload");
    }

    @Override
    public Map<String, Object> canBatchUpdate(Long formId, Long subReferenceId, Long userId) {
        throw new UnsupportedOperationException("canBatchUpdate");
    }

    /** Marks that userId is exporting the data of subReferenceId (a query) of formId, until removeDownloadRecord. */
    @Override
    public void addDownlaodRecord(Long formId, Long subReferenceId, Long userId) {
        downloadRecords.add(formId + "_" + subReferenceId + "_" + userId);
    }

    @Override
    public void addBatchUpdateRecord(Long formId, Long subReferenceId, Long userId) {
        throw new UnsupportedOperationException("addBatchUpdateRecord");
    }

    @Override
    public void removeBatchUpdateRecord(Long formId, Long subReferenceId, Long userId) {
        throw new UnsupportedOperationException("removeBatchUpdateRecord");
    }

    @Override
    public void removeDownloadRecord(Long formId, Long subReferenceId, Long userId) {
        downloadRecords.remove(formId + "_" + subReferenceId + "_" + userId);
    }

    /**
     * One page (flipInfo) of the rows of query queryBeanId as the mobile list shows them: the fields of the query's
     * phone view when it has one (hasPhoneVeiwBean), else of the query, with the user's quick conditions userFastCon
     * ({user_fieldName, fieldValue}); the query result manager's query with these as its query info. Returns
     * {flipInfo, hasPhoneVeiwBean}.
     */
    @Override
    public Map<String, Object> getQueryData4Phone(FlipInfo flipInfo, Map<String, Object> param) throws BusinessException {
        FormQueryBean query = formCacheManager.getQuery(Long.valueOf(String.valueOf(param.get("queryBeanId"))));
        boolean phoneView = query.getPhoneViewBean() != null && Strings.isNotEmpty(query.getPhoneViewBean().getShowFieldList());
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("flipInfo", queryPage(flipInfo, query, phoneView, param.get("userFastCon")));
        result.put("hasPhoneVeiwBean", phoneView);
        return result;
    }

    private FlipInfo queryPage(FlipInfo flipInfo, FormQueryBean query, boolean phoneView, Object userFastCon) throws BusinessException {
        StringBuilder fields = new StringBuilder();
        for (SimpleObjectBean show : phoneView ? query.getPhoneViewBean().getShowFieldList() : query.getShowFieldList()) {
            fields.append(fields.length() == 0 ? "" : ",").append(show.getName().contains(".") ? show.getName().split("\\.")[1] : show.getName());
        }
        Map<String, Object> baseInfo = new HashMap<String, Object>();
        baseInfo.put("type", "query");
        baseInfo.put("queryId", String.valueOf(query.getId()));
        baseInfo.put("formId", String.valueOf(query.getFormId()));
        baseInfo.put("queryModuleType", "1");
        Map<String, Object> queryInfo = new HashMap<String, Object>();
        queryInfo.put("baseInfo", baseInfo);
        queryInfo.put("show", java.util.Collections.singletonMap("currentShowFields", fields.toString()));
        queryInfo.put("userFastCon", userFastCon);
        return formQueryResultManager.getQueryResult(flipInfo,
                java.util.Collections.<String, Object>singletonMap("queryInfo", com.rentedex.ctp.util.json.JSONUtil.toJSONString(queryInfo)));
    }

    /**
     * {indicatorId: value} of indicator indicatorId of the phone view of query queryBeanId over the rows the query
     * admits (getCondicitonSQLStr): count of the values of its field, their sum, avg, min, max, and the earliest
     * (min) or latest (max) date; a sub-table field over the rows of the admitted master rows. Null when the query
     * has no such indicator.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Map<Long, Object> selectData4PhoneIndicator(Long formId, Long queryBeanId, Long indicatorId) throws BusinessException {
        FormQueryBean query = formCacheManager.getQuery(queryBeanId);
        com.rentedex.ctp.form.bean.FormQueryIndicatorBean indicator = query.getPhoneViewBean() == null ? null
                : query.getPhoneViewBean().getIndicatorById(indicatorId);
        if (indicator == null) {
            return null;
        }
        String name = indicator.getIndicateField().contains(".") ? indicator.getIndicateField().split("\\.")[1] : indicator.getIndicateField();
        FormFieldBean field = query.getFormBean().getFieldBeanByName(name);
        String type = indicator.getType();
        String function = "count".equals(type) ? "count" : "earliest".equals(type) ? "min" : "latest".equals(type) ? "max" : type;
        if (!Arrays.asList("count", "sum", "avg", "min", "max").contains(function)) {
            throw new BusinessException("indicator type " + type);
        }
        String master = query.getFormBean().getMasterTableBean().getTableName();
        Object[] where = getCondicitonSQLStr(query);
        String sql = "select " + function + "(" + field.getOwnerTableName() + "." + name + ") v from " + master
                + (field.isMasterField() ? "" : ", " + field.getOwnerTableName())
                + " where " + (field.isMasterField() ? "1 = 1" : field.getOwnerTableName() + ".formmain_id = " + master + ".id")
                + (Strings.isBlank(String.valueOf(where[0])) ? "" : " and (" + where[0] + ")");
        com.rentedex.ctp.util.JDBCAgent agent = new com.rentedex.ctp.util.JDBCAgent();
        try {
            agent.execute(sql, (List<Object>) where[1]);
            Map<Long, Object> result = new HashMap<Long, Object>();
            result.put(indicatorId, agent.resultSetToMap().get("v"));
            return result;
        } catch (SQLException e) {
            throw new BusinessException(e);
        } finally {
            agent.close();
        }
    }

    /**
     * The rows (one page of flipInfo) that the dashboard section of query queryBeanId shows: the fields of the query's
     * phone view when showPhone and the query has one, else of the query (see getQueryData4Phone).
     */
    @Override
    public void getQuerySectionData4Phone(FlipInfo flipInfo, Map<String, Object> param) throws BusinessException {
        FormQueryBean query = formCacheManager.getQuery(Long.valueOf(String.valueOf(param.get("queryBeanId"))));
        boolean phoneView = Boolean.TRUE.equals(param.get("showPhone")) && query.getPhoneViewBean() != null
                && Strings.isNotEmpty(query.getPhoneViewBean().getShowFieldList());
        flipInfo.setData(queryPage(flipInfo, query, phoneView, null).getData());
    }

    /**
     * Whether no value of valueList (the values of the rows just saved, FormTriggerUtil.validateData) is held by more
     * than one row of the field's table; blank values are not compared.
     */
    @Override
    public boolean isFieldUnique(FormBean formBean, String fieldName, List<Object> valueList) throws BusinessException {
        String table = formBean.getFieldBeanByName(fieldName).getOwnerTableName();
        com.rentedex.ctp.util.JDBCAgent agent = new com.rentedex.ctp.util.JDBCAgent();
        try {
            for (Object value : valueList) {
                if (value != null && Strings.isNotBlank(String.valueOf(value))) {
                    agent.execute("select count(*) c from " + table + " where " + fieldName + " = ?", value);
                    if (((Number) agent.resultSetToMap().get("c")).intValue() > 1) {
                        return false;
                    }
                }
            }
            return true;
        } catch (SQLException e) {
            throw new BusinessException(e);
        } finally {
            agent.close();
        }
    }

    /** Whether no two stored rows of the form (sub-table fields: rows of their table) hold the same values of the fields of unique. */
    @Override
    public boolean isUniqueMarked(FormBean formBean, List<String> unique) throws BusinessException {
        return isUniqueMarked(formBean, unique, new ArrayList<String>(), new ArrayList<FormDataMasterBean>());
    }

    /**
     * The same, among the rows that share with a row of masterBeans the values of its master fields of indexList
     * (the fields of the form's unique index).
     */
    @Override
    public boolean isUniqueMarked(FormBean formBean, List<String> unique, List<String> indexList, List<FormDataMasterBean> masterBeans) throws BusinessException {
        String master = formBean.getMasterTableBean().getTableName();
        Set<String> tables = new LinkedHashSet<String>();
        StringBuilder columns = new StringBuilder();
        StringBuilder where = new StringBuilder(" where 1 = 1");
        for (String name : unique) {
            String column = formBean.getFieldBeanByName(name).getOwnerTableName() + "." + name;
            tables.add(formBean.getFieldBeanByName(name).getOwnerTableName());
            columns.append(columns.length() == 0 ? "" : ", ").append(column);
            where.append(" and ").append(column).append(" is not null");
        }
        StringBuilder sql = new StringBuilder("select ").append(columns).append(" from ").append(master);
        for (String table : tables) {
            sql.append(table.equals(master) ? "" : " join " + table + " on " + table + ".formmain_id = " + master + ".id");
        }
        List<Object> params = new ArrayList<Object>();
        StringBuilder index = new StringBuilder();
        for (FormDataMasterBean row : masterBeans) {
            StringBuilder same = new StringBuilder("1 = 1");
            for (String name : indexList) {
                if (formBean.getMasterTableBean().getFieldBeanByName(name) != null) {
                    same.append(" and ").append(master).append(".").append(name).append(" = ?");
                    params.add(row.getFieldValue(name));
                }
            }
            index.append(index.length() == 0 ? "" : " or ").append("(").append(same).append(")");
        }
        sql.append(where).append(index.length() == 0 ? "" : " and (" + index + ")").append(" group by ").append(columns).append(" having count(*) > 1");
        com.rentedex.ctp.util.JDBCAgent agent = new com.rentedex.ctp.util.JDBCAgent();
        try {
            agent.execute(sql.toString(), params);
            return agent.resultSetToList().isEmpty();
        } catch (SQLException e) {
            throw new BusinessException(e);
        } finally {
            agent.close();
        }
    }

    /**
     * Each barcode field of the row (a sub-table field: of each row of its table) gets a new code: the image that
     * barCodeManager makes of the params formManager.getBarcodeParams gives for the field, the row and contentAllBean
     * (module id, content type, view state) becomes an attachment of the row, and the field holds its sub reference
     * (as CAPFormResource.generateBarCode leaves it to the page). The code's content is read from the row as put in
     * the session (see FormTriggerActionTypeManager.refreshAllBarCode).
     */
    @Override
    @SuppressWarnings("unchecked")
    public void refreshAllBarCode(FormBean formBean, FormDataMasterBean masterBean, CtpContentAllBean contentAllBean) throws BusinessException {
        for (FormFieldBean field : formBean.getAllFieldBeans()) {
            if (!com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum.BARCODE.getKey().equals(field.getInputType())) {
                continue;
            }
            for (com.rentedex.ctp.form.bean.FormDataBean row : field.isMasterField() ? Arrays.<com.rentedex.ctp.form.bean.FormDataBean>asList(masterBean)
                    : new ArrayList<com.rentedex.ctp.form.bean.FormDataBean>(masterBean.getSubData(field.getOwnerTableName()))) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("formId", formBean.getId());
                params.put("fieldName", field.getName());
                params.put("dataId", masterBean.getId());
                params.put("recordId", row == masterBean ? 0L : row.getId());
                params.put("moduleId", contentAllBean.getModuleId());
                params.put("contentType", contentAllBean.getContentType());
                params.put("viewState", contentAllBean.getViewState());
                Map<String, Object> code = formManager.getBarcodeParams(params);
                com.rentedex.ctp.common.barCode.vo.ResultVO made = barCodeManager.getBarCodeAttachment((Map<String, Object>) code.get("paramMap"),
                        (Map<String, Object>) code.get("customMap"));
                if (!made.isSuccess()) {
                    throw new BusinessException(made.getMsg());
                }
                row.addFieldValue(field.getName(), ((Map<String, Object>) code.get("paramMap")).get("subReference"));
            }
        }
    }

    @Override
    public void insertOrUpdateMasterData(FormDataMasterBean masterBean) throws BusinessException, SQLException {
        formDataDAO.insertOrUpdateMasterData(masterBean);
        FormService.dataTrace(masterBean, "insert");
    }

    @Override
    public void insertOrUpdateMasterData(List<FormDataMasterBean> masterBeans) throws BusinessException, SQLException {
        formDataDAO.insertOrUpdateMasterData(masterBeans);
        for (FormDataMasterBean masterBean : masterBeans) {
            FormService.dataTrace(masterBean, "insert");
        }
    }

    @Override
    public void deleteData(Long masterId, FormBean formBean) throws BusinessException, SQLException {
        if (formDataDAO.deleteForm(masterId, formBean)) {
            FormService.dataTrace(formBean.getId(), "delete", masterId);
        }
    }

    @Override
    public void deleteMasterData(List<FormDataMasterBean> masterBeans) throws BusinessException, SQLException {
        formDataDAO.deleteMasterData(masterBeans);
        for (FormDataMasterBean masterBean : masterBeans) {
            FormService.dataTrace(masterBean.getFormTable().getFormId(), "delete", masterBean.getId());
        }
    }

    /**
     * The values that the form's system relations (fields filled from the row of another form that their condition
     * chooses) bring when fieldBean (null: any field) changed: formRelationManager.transFormRelation4SysType.
     */
    @Override
    public Map<String, Object> dealSysRelation(FormBean fromFormBean, FormDataMasterBean masterData, FormFieldBean fieldBean, FormAuthViewBean auth, Long recordId, boolean refreshAttr, Long moduleId, boolean needHtml) throws BusinessException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("formBean", fromFormBean);
        params.put("fieldBean", fieldBean);
        params.put("recordId", recordId);
        return ((com.rentedex.ctp.form.modules.engin.relation.FormRelationManager) AppContext.getBean("formRelationManager"))
                .transFormRelation4SysType(params, masterData);
    }

    @Override
    public Map<String, Object> dealSysRelation(FormBean form, FormDataMasterBean masterData, FormFieldBean fieldBean, FormAuthViewBean auth, Long recordId) throws BusinessException {
        return dealSysRelation(form, masterData, fieldBean, auth, recordId, false, null, false);
    }

    @Override
    public Map<String, Object> getNewFlowDealOpitionValue(Long formId, Object colSummary, Comment comment) throws BusinessException {
        throw new UnsupportedOperationException("getNewFlowDealOpitionValue");
    }

    @Override
    public Integer getImportantLevel(Long formAppid, Long formRecordId) throws BusinessException {
        throw new UnsupportedOperationException("getImportantLevel");
    }

    @Override
    public void updateFilesmValue(String filesmName, Long formAppId, Long contentDataId, String fieldName) {
        throw new UnsupportedOperationException("updateFilesmValue");
    }

    /**
     * For a form with a field of input type inputType (map marks): the location records of the row (lbsManager) that
     * no map field of the row or of its sub-table rows holds any more are deleted (all of them when none holds one).
     */
    @Override
    public void deleteNotInFormDataLbs(FormDataMasterBean masterBean, String inputType) {
        FormBean form = formCacheManager.getForm(masterBean.getFormTable().getFormId());
        boolean hasType = false;
        List<Long> kept = new ArrayList<Long>();
        for (FormFieldBean field : form.getAllFieldBeans()) {
            hasType |= inputType.equals(field.getInputType());
            for (Object value : field.getInputTypeEnum() != null && field.getInputTypeEnum().isLbs() ? masterBean.getDataList(field.getName()) : new ArrayList<Object>()) {
                if (value != null && String.valueOf(value).matches("-?\\d+")) {
                    kept.add(Long.valueOf(String.valueOf(value)));
                }
            }
        }
        try {
            if (hasType && kept.isEmpty()) {
                lbsManager.deleteAttendanceInfoByMasterDataId(masterBean.getId());
            } else if (hasType) {
                lbsManager.deleteNotInFormData(masterBean.getId(), kept);
            }
        } catch (BusinessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The field's branches (formConditionList) as the designer's formula dialog reads them:
     * {"data":[{"keyword","condition","result","sort"},...]} placed by sort number; "" without branches.
     */
    @Override
    public String getFormulaData(FormFieldBean field) throws BusinessException {
        List<FormConditionActionBean> conditions = field.getFormConditionList();
        if (Strings.isEmpty(conditions)) {
            return "";
        }
        String[] branches = new String[conditions.size()];
        List<FormConditionActionBean> sorted = new ArrayList<FormConditionActionBean>(conditions);
        java.util.Collections.sort(sorted, new java.util.Comparator<FormConditionActionBean>() {
            @Override
            public int compare(FormConditionActionBean a, FormConditionActionBean b) {
                return Integer.compare(a.getSortNumber() == null ? 0 : a.getSortNumber(), b.getSortNumber() == null ? 0 : b.getSortNumber());
            }
        });
        for (int n = 0; n < sorted.size(); n++) {
            FormConditionActionBean conditionBean = sorted.get(n);
            branches[n] = "{\"keyword\":\"" + conditionBean.getKeyword() + "\","
                    + "\"condition\":\"" + getConditionFormula(conditionBean) + "\","
                    + "\"result\":\"" + conditionBean.getResultFormula().replaceAll("\\\\", "\\\\\\\\").replace("\"", "\\\"") + "\","
                    + "\"sort\":\"" + conditionBean.getSortNumber() + "\"}";
        }
        StringBuilder sb = new StringBuilder("{\"data\":[");
        for (int i = 0; i < branches.length; i++) {
            sb.append(i == 0 ? "" : ",").append(branches[i]);
        }
        return sb.append("]}").toString();
    }

    /**
     * The condition shown for a branch: the formula of allFormulaList whose id is the bean's conditionId, loaded
     * against the form being edited (else the cached form of ownerId); else its conditionFormulaBean; else the
     * "conditionFormula" extra attribute. Double quotes become &quot; for the page.
     */
    @Override
    public String getConditionFormula(FormConditionActionBean conditionBean) throws BusinessException {
        FormFormulaBean formulaBean = null;
        if (Strings.isNotEmpty(conditionBean.getAllFormulaList())) {
            FormBean formBean = formManager.getEditingForm(false);
            if (formBean == null) {
                formBean = formCacheManager.getForm(conditionBean.getOwnerId());
            }
            if (formBean != null) {
                for (CtpFormula formula : conditionBean.getAllFormulaList()) {
                    if (formula.getId().equals(conditionBean.getConditionId())) {
                        formulaBean = formCacheManager.loadFormFormulaBean(formBean, formula);
                        break;
                    }
                }
            }
        }
        if (formulaBean == null) {
            formulaBean = conditionBean.getConditionFormulaBean();
        }
        String formulaStr;
        if (formulaBean == null) {
            Object extra = conditionBean.getExtraAttr("conditionFormula");
            formulaStr = extra == null ? "" : extra.toString();
        } else {
            formulaStr = formulaBean.getFormulaForDisplay();
        }
        return formulaStr == null ? "" : formulaStr.replace("\"", "&quot;");
    }

    /**
     * The unflow row a trigger action made (archived by a flow action, auto inserted, distributed, bilateral) saved with
     * its sub rows and its form content record, as the unflow rows' content is read back (module type of the form
     * type, module and content data id the row's id, the form as content template), with the sender, the template and
     * the subject given.
     */
    @Override
    public void saveDataAndContent(FormBean form, FormDataMasterBean masterData, Long senderId, Long templateId, String subject)
            throws BusinessException, SQLException {
        insertOrUpdateMasterData(masterData);
        com.rentedex.ctp.common.po.content.CtpContentAll content = new com.rentedex.ctp.common.po.content.CtpContentAll();
        content.setIdIfNew();
        content.setModuleType(Enums.FormType.getEnumByKey(form.getFormType()).getModuleType().getKey());
        content.setModuleId(masterData.getId());
        content.setModuleTemplateId(templateId);
        content.setContentType(com.rentedex.ctp.common.content.mainbody.MainbodyType.FORM.getKey());
        content.setContentDataId(masterData.getId());
        content.setContentTemplateId(form.getId());
        content.setTitle(subject);
        content.setCreateId(senderId);
        content.setCreateDate(new java.util.Date());
        content.setSort(0);
        com.rentedex.ctp.common.content.mainbody.MainbodyService.getInstance().saveOrUpdateContentAll(content);
    }

    /**
     * Each {field display name} of the form in msg (as the trigger message and subject designers write them) replaced
     * by the field's value in rowData (keyed by field name): its display text when needDisplay, else the value as
     * stored; "" for a field without a value.
     */
    @Override
    public String getReplaceMsg(String msg, FormBean form, Map<String, Object> rowData, boolean needDisplay) {
        if (msg == null) {
            return null;
        }
        String result = msg;
        for (FormFieldBean field : form.getAllFieldBeans()) {
            String reference = "{" + field.getDisplay() + "}";
            if (!result.contains(reference)) {
                continue;
            }
            Object value = rowData.get(field.getName());
            String text = value == null ? "" : String.valueOf(value);
            if (needDisplay && value != null) {
                try {
                    text = String.valueOf(field.getDisplayValue(value)[1]);
                } catch (BusinessException e) {
                    throw new IllegalStateException(e);
                }
            }
            result = result.replace(reference, text);
        }
        return result;
    }

    /**
     * The auth that the row's values now select among auth's condition auths (auth itself when none holds) becomes
     * the row's "viewRight"; the result holds each field whose access differs from the row's previous auth, with its
     * new access.
     */
    @Override
    public Map<String, Object> dealFormRightChangeResult(FormBean form, FormAuthViewBean auth, FormDataMasterBean masterData) throws BusinessException {
        Map<String, Object> result = new HashMap<String, Object>();
        Object previous = masterData.getExtraAttr("viewRight");
        FormAuthViewBean before = previous instanceof FormAuthViewBean ? (FormAuthViewBean) previous : auth;
        FormAuthViewBean now = Strings.isEmpty(auth.getFormConditionActionBeanList()) ? auth
                : auth.getRightFormAuthViewBean(masterData.getFormulaMap(FormulaEnums.formulaType_number));
        masterData.putExtraAttr("viewRight", now);
        for (FormAuthViewFieldBean field : now.getFormAuthorizationFieldList()) {
            FormAuthViewFieldBean old = before.getFormAuthorizationField(field.getFieldName());
            if (old == null || !String.valueOf(old.getAccess()).equals(String.valueOf(field.getAccess()))) {
                result.put(field.getFieldName(), field.getAccess());
            }
        }
        return result;
    }

    /**
     * The where clause and its parameters of a query, as FormQueryBean.getQueryResult builds them: the system
     * condition, the user condition, the conditions of "my query" (with their parameters), and for process forms
     * the data states of the system condition (default: state 1,2,3, finishedflag 0,1,3, ratifyflag 0,1,2).
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object[] getCondicitonSQLStr(FormQueryBean queryBean) throws BusinessException {
        StringBuilder where = new StringBuilder();
        FormFormulaBean systemCondition = queryBean.getSystemCondition();
        if (systemCondition != null) {
            where.append("(").append(systemCondition.getExecuteFormulaForSQL(true)).append(")");
        }
        if (queryBean.getUserCondition() != null) {
            Object[] o = FormUtil.getSQLByFormula(queryBean.getUserCondition(), null, queryBean.getUserFieldList());
            appendAnd(where, String.valueOf(o[0]));
        }
        List<Object> param = new ArrayList<Object>();
        if (queryBean.isMyQuery()) {
            Object[] o = FormUtil.getSQLStr((List<Map<String, Object>>) queryBean.getExtraAttr("userCondition"), queryBean.getFormBean());
            param = (List<Object>) o[1];
            appendAnd(where, String.valueOf(o[0]));
        }
        if (Enums.FormType.processesForm.getKey() == queryBean.getFormBean().getFormType()) {
            Map<String, String> stateMap = systemCondition == null ? null : FormulaUtil.getFormDataState(systemCondition.getExecuteFormulaForSQL(false));
            if (stateMap == null || stateMap.isEmpty()) {
                stateMap = new HashMap<String, String>();
                stateMap.put(Enums.MasterTableField.state.getKey(), "1,2,3");
                stateMap.put(Enums.MasterTableField.finishedflag.getKey(), "0,1,3");
                stateMap.put(Enums.MasterTableField.ratifyflag.getKey(), "0,1,2");
            }
            Map<String, Object> stateCon = new HashMap<String, Object>();
            for (Map.Entry<String, String> e : stateMap.entrySet()) {
                for (String value : e.getValue().split(",")) {
                    if (Strings.isNotBlank(value)) {
                        stateCon.put(e.getKey() + value, value);
                    }
                }
            }
            appendAnd(where, FormUtil.getStateSQLStr(stateCon));
        }
        String whereStr = FormUtil.changeAndAddNullWhereSql(where.toString());
        whereStr = FormUtil.changeEnumFieldsCompare(queryBean.getFormBean(), whereStr);
        return new Object[] {FormulaUtil.procReplaceNull(whereStr), param};
    }

    private static void appendAnd(StringBuilder where, String subSQL) {
        if (Strings.isNotBlank(where.toString()) && Strings.isNotBlank(subSQL)) {
            where.append(" and ");
        }
        where.append(subSQL);
    }

    /**
     * The collect sub table of each relation of two sub tables (the form's relationBeanMap: the Relations of the form
     * definition, as the designer's subTableRelationSet pages set them) whose from or to table is tableName: the to
     * table holds a row for each set of values that the rows of the from table hold in the related fields
     * (fieldNameList, from field to to field); its fill-back fields (formulaMap, keyed "toTable.field") take their
     * formulas over the from rows of that set, a from field standing for the list of their values. A row of the to
     * table whose set is still there stays (its changed values go into resultMap as calc puts them); the others are
     * removed. Returns the rows added.
     */
    @Override
    public List<FormDataSubBean> calcRelationSubTable(FormBean form, FormDataMasterBean masterData, String tableName, FormAuthViewBean auth, Map<String, Object> resultMap, boolean needHtml) {
        List<FormDataSubBean> added = new ArrayList<FormDataSubBean>();
        try {
            for (SubRelationBean relation : form.getRelationBeanMap().values()) {
                if (!tableName.equals(relation.getFromTable()) && !tableName.equals(relation.getToTable())) {
                    continue;
                }
                com.rentedex.ctp.form.bean.FormTableBean toTable = form.getTableByTableName(relation.getToTable());
                Map<List<String>, List<FormDataSubBean>> sets = new LinkedHashMap<List<String>, List<FormDataSubBean>>();
                for (FormDataSubBean row : rows(masterData, relation.getFromTable())) {
                    List<String> key = relatedValues(relation, row, true);
                    if (!sets.containsKey(key)) {
                        sets.put(key, new ArrayList<FormDataSubBean>());
                    }
                    sets.get(key).add(row);
                }
                Map<List<String>, FormDataSubBean> kept = new HashMap<List<String>, FormDataSubBean>();
                for (FormDataSubBean row : rows(masterData, toTable.getTableName())) {
                    List<String> key = relatedValues(relation, row, false);
                    if (sets.containsKey(key) && !kept.containsKey(key)) {
                        kept.put(key, row);
                    } else {
                        masterData.removeSubData(toTable.getTableName(), row.getId());
                    }
                }
                for (Map.Entry<List<String>, List<FormDataSubBean>> set : sets.entrySet()) {
                    FormDataSubBean row = kept.get(set.getKey());
                    if (row == null) {
                        row = new FormDataSubBean(auth, toTable, masterData, true);
                        for (Map<String, String> pair : relation.getFieldNameList()) {
                            for (Map.Entry<String, String> field : pair.entrySet()) {
                                row.addFieldValue(field.getValue(), set.getValue().get(0).getFieldValue(field.getKey()));
                            }
                        }
                        masterData.addSubData(toTable.getTableName(), row);
                        added.add(row);
                    }
                    for (Map.Entry<String, FormFormulaBean> fillBack : relation.getFormulaMap().entrySet()) {
                        FormFieldBean field = toTable.getFieldBeanByName(fillBack.getKey().substring(fillBack.getKey().indexOf('.') + 1));
                        String formulaType = FormulaEnums.getFormulaTypeByFieldType(field.getFieldType());
                        Map<String, Object> dataMap = new HashMap<String, Object>(masterData.getFormulaMap(formulaType));
                        dataMap.putAll(masterData.getFormulaMap(form, relation.getFromTable(), set.getValue(), formulaType));
                        Object value = FormulaUtil.doResult(fillBack.getValue().getExecuteFormulaForGroove(), dataMap);
                        putValue(field, row, FormUtil.formatCalcValue(field, value, formulaType), resultMap, field.getName() + "_" + row.getId());
                    }
                }
            }
        } catch (BusinessException e) {
            throw new IllegalStateException(e);
        }
        return added;
    }

    private static List<FormDataSubBean> rows(FormDataMasterBean masterData, String tableName) {
        List<FormDataSubBean> rows = masterData.getSubData(tableName);
        return rows == null ? new ArrayList<FormDataSubBean>() : new ArrayList<FormDataSubBean>(rows);
    }

    /** the values of row in the related fields of relation: its from fields (fromRow), else its to fields */
    private static List<String> relatedValues(SubRelationBean relation, FormDataSubBean row, boolean fromRow) {
        List<String> values = new ArrayList<String>();
        for (Map<String, String> pair : relation.getFieldNameList()) {
            for (Map.Entry<String, String> field : pair.entrySet()) {
                values.add(String.valueOf(row.getFieldValue(fromRow ? field.getKey() : field.getValue())));
            }
        }
        return values;
    }

    /**
     * The defaults of the fields that the auths of rightId (ids, or view.auth pairs joined by '_' or '|') hide, written
     * again into each stored row of masterDataIds of form formId, as a new row gets them (FormDataBean.initData): a
     * blank field takes its default, a field set to be initialised always; a blank serial number field its next
     * number. The row is then calculated again and saved. A row no longer stored (or of no form) or locked by another
     * user is left as it is and counted in errorSize.
     */
    @Override
    public Map<String, Object> fixDefaultValue4HiddenRefresh(String rightId, List<String> masterDataIds, String formTemplateId, Long formId) {
        FormBean form = formCacheManager.getForm(formId);
        List<FormAuthViewBean> auths = new ArrayList<FormAuthViewBean>();
        for (String id : String.valueOf(rightId).split("[._|]")) {
            FormAuthViewBean auth = form != null && id.trim().matches("-?\\d+") ? form.getAuthViewBeanById(Long.valueOf(id.trim())) : null;
            if (auth != null) {
                auths.add(auth);
            }
        }
        int errors = 0;
        try {
            for (String id : masterDataIds) {
                long dataId = Long.parseLong(id.trim());
                FormDataMasterBean row = form == null ? null : formDataDAO.selectDataByMasterId(dataId, form, null);
                List<Lock> locks = lockManager.getLocks(dataId);
                boolean lockedByOther = false;
                for (Lock lock : locks == null ? new ArrayList<Lock>() : locks) {
                    lockedByOther |= lock.getOwner() != AppContext.currentUserId();
                }
                if (row == null || lockedByOther) {
                    errors++;
                    continue;
                }
                for (FormAuthViewBean auth : auths) {
                    for (FormAuthViewFieldBean fieldAuth : auth.getFormAuthorizationFieldList()) {
                        FormFieldBean field = form.getFieldBeanByName(fieldAuth.getFieldName());
                        if (field != null && Enums.FieldAccessType.hide.getKey().equals(fieldAuth.getAccess())) {
                            for (com.rentedex.ctp.form.bean.FormDataBean data : field.isMasterField()
                                    ? Arrays.<com.rentedex.ctp.form.bean.FormDataBean>asList(row)
                                    : new ArrayList<com.rentedex.ctp.form.bean.FormDataBean>(row.getSubData(field.getOwnerTableName()))) {
                                boolean blank = Strings.isBlank(data.getFieldValue(field.getName()) == null ? "" : String.valueOf(data.getFieldValue(field.getName())));
                                if (fieldAuth.isSerialNumberDefaultValue() ? blank : fieldAuth.getDefaultValue() != null && (blank || fieldAuth.getIsInitNull() == 1)) {
                                    data.addFieldValue(field.getName(), fieldAuth.isSerialNumberDefaultValue() ? getSerialNumber(fieldAuth)
                                            : field.getDefaultVal4Db(fieldAuth.getValue()[0]));
                                }
                            }
                        }
                    }
                    calcAll(form, row, auth, false, false, false);
                }
                insertOrUpdateMasterData(row);
            }
        } catch (BusinessException e) {
            throw new IllegalStateException(e);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("errorSize", errors);
        return result;
    }

    /** The attachments the page's row holds ("attachments") become those of the cached row. */
    @Override
    public void saveAttachments(FormBean form, FormDataMasterBean cacheData, FormDataMasterBean frontData, Long moduleId, boolean isNew) {
        if (frontData.getExtraAttr("attachments") != null) {
            cacheData.putExtraAttr("attachments", frontData.getExtraAttr("attachments"));
        }
    }
}
