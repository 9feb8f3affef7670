/*
 * Holds one form-to-form relationship and converts it between several shapes: the persisted
 * CAPFormBusinessRelation, whose actionInfo JSON string carries relationType, relationObjType,
 * targetFormVersion, targetTable and the mapping list; the JSON sent to the UI by toJSON; and an
 * export map, plus a constructor that rebuilds a bean from an imported map, using a
 * BusinessDataBean to remap ids and table names. Each entry of relationMapList is a
 * FormRelationshipMapBean built with a back reference to this bean. getMainSelector and
 * canUseInShowFormBtn load the source form through the formApi4Cap4 bean to inspect its fields and
 * tables.
 */
package com.rentedex.cap4.form.bean;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.cap4.form.modules.importandexport.BusinessDataBean;
import com.rentedex.cap4.form.po.CAPFormBusinessRelation;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.cap4.form.util.FormUtil;
import com.rentedex.cap4.form.util.StringUtils;
import com.rentedex.cap4.magic.vo.MagicEnums;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表单关系实体Bean，用于关系定义和展现界面流转
 *
 */
public class FormRelationshipBean extends BasePO {

    private String name;     // 名称
    private int state;       // 状态
    private String applicationType; // 关系适应范围
    private int relationType;    // 触发方式 字段选择、自动递增
    private String relationObjType;  // 关联类型，来自 view、form
    private long sourceFormId; // 来源表单ID
    private long targetFormId; // 目标表单ID
    /**
     * Starts as the DEFAULT_FORM provider type; initialize and the import constructor replace it
     * only when they get a usable value.
     */
    private String targetFormVersion = MagicEnums.ProviderType.DEFAULT_FORM.getType(); // 目标表单版本
    private String targetTable;
    /**
     * Created empty inline because the constructors append to it rather than assign it; it is also
     * reachable directly and through getRelationMapList, so callers share this one list.
     */
    public List<FormRelationshipMapBean> relationMapList = new ArrayList<>();

    private Long createId;
    private Date createTime;
    private Date modifyTime;

    public FormRelationshipBean() {

    }

    /**
     * Columns are copied one to one, and an empty appType falls back to the "between" application
     * type; everything else comes from actionInfo, which must parse as a JSON object holding at
     * least relationType and relationMapList.
     */
    public FormRelationshipBean(CAPFormBusinessRelation businessRelation) {

        setId(businessRelation.getId());
        setName(businessRelation.getName());
        setState(businessRelation.getState());
        setSourceFormId(businessRelation.getSourceFormId());
        setTargetFormId(businessRelation.getTargetFormId());
        setApplicationType(Strings.isEmpty(businessRelation.getAppType()) ? FormRelationEnums.relationApplicationType.between.getKey() : businessRelation.getAppType());
        // 转换 actionInfo 为一个 relationType 和 relationMapList
        initialize(businessRelation.getActionInfo());

        setCreateId(businessRelation.getCreateId());
        setCreateTime(businessRelation.getCreateTime());
        setModifyTime(businessRelation.getModifyTime());

    }

    /**
     * relationType is read through toString and Integer.valueOf, so it may be stored as a number
     * or as numeric text; a missing key fails here. Entries are appended to the current list, so a
     * second call on the same bean doubles the mappings.
     */
    protected void initialize(String actionInfo) {

        Map<String, Object> actionMap = (Map<String, Object>) JSONUtil.parseJSONString(actionInfo);

        setRelationType(Integer.valueOf(actionMap.get("relationType").toString()));
        setRelationObjType((String) actionMap.get("relationObjType"));

        // A missing key becomes the text "null" before the lookup; whenever the lookup gives null
        // the field keeps its default.
        MagicEnums.ProviderType providerType = MagicEnums.ProviderType.getEnumByType(String.valueOf(actionMap.get("targetFormVersion")));
        if(providerType != null) {
            setTargetFormVersion(providerType.getType());
        }
        setTargetTable((String) actionMap.get("targetTable"));

        List<Map<String, Object>> relationMapJsonList = (List<Map<String, Object>>) actionMap.get("relationMapList");

        for (Map<String, Object> jsonMap : relationMapJsonList) {
            // Passes null where the import constructor passes its BusinessDataBean.
            FormRelationshipMapBean relationMap = new FormRelationshipMapBean(this, jsonMap, null);
            getRelationMapList().add(relationMap);
        }

    }

    /**
     * Inverse of the constructor above: plain fields go to columns, the type is always the
     * RELATION key, and the remaining fields are packed into actionInfo.
     */
    public CAPFormBusinessRelation toCAPFormBusinessRelation() {

        CAPFormBusinessRelation capFormBusinessRelation = new CAPFormBusinessRelation();
        capFormBusinessRelation.setId(getId());
        capFormBusinessRelation.setName(getName());
        capFormBusinessRelation.setType(Enums.FormBusinessRelationType.RELATION.getKey());
        capFormBusinessRelation.setState(getState());
        capFormBusinessRelation.setSourceFormId(getSourceFormId());
        capFormBusinessRelation.setTargetFormId(getTargetFormId());
        capFormBusinessRelation.setAppType(getApplicationType());

        // 转换 relationType 和 relationMapList 为 actionInfo 对象
        capFormBusinessRelation.setActionInfo(getActionInfo2Json());

        capFormBusinessRelation.setCreateId(getCreateId());
        capFormBusinessRelation.setCreateTime(getCreateTime());
        capFormBusinessRelation.setModifyTime(getModifyTime());

        return capFormBusinessRelation;

    }

    /**
     * Writes exactly the keys initialize reads, so a save-and-load round trip keeps them; mappings
     * are serialized with toJsonObject(null), while export passes its BusinessDataBean instead.
     */
    private String getActionInfo2Json() {

        Map<String, Object> result = new HashMap<>(16);
        result.put("relationType", this.relationType);
        result.put("targetTable", this.targetTable);
        result.put("relationObjType", this.relationObjType);
        result.put("targetFormVersion", this.targetFormVersion);

        List<Map<String, Object>> mapJsonList = new ArrayList<>();
        for (FormRelationshipMapBean relationMap : relationMapList) {
            mapJsonList.add(relationMap.toJsonObject(null));
        }

        result.put("relationMapList", mapJsonList);

        return JSONUtil.toJSONString(result);
    }

    /**
     * Ids are turned into strings by appending an empty string, so a long id leaves as text.
     */
    @Override
    public String toJSON() {

        DataContainer dc = new DataContainer();

        dc.put("id", getId() + "");
        dc.put("name", getName());
        dc.put("state", getState());
        dc.put("applicationType", getApplicationType());
        dc.put("relationType", getRelationType());
        dc.put("relationObjType", getRelationObjType());
        dc.put("targetFormVersion", getTargetFormVersion());
        dc.put("sourceFormId", getSourceFormId() + "");
        dc.put("targetFormId", getTargetFormId() + "");
        dc.put("targetTable", getTargetTable());

        // An absent value becomes "null" and does not match. The flag is removed after every call,
        // so a caller must set it again before each serialization that should carry the mappings.
        String toDisplay = String.valueOf(AppContext.getThreadContext("toDisplay"));
        if("true".equals(toDisplay)){
            dc.put("relationMapList",relationMapList) ;
        }
        AppContext.removeThreadContext("toDisplay");

        return dc.getJson();

    }

    /**
     * Same keys as toJSON, but every id goes through getRealId4Export and the mapping list is
     * always included.
     */
    public Map<String, Object> getJsonMap4Export(BusinessDataBean businessDataBean) {
        Map<String, Object> jsonMap = new HashMap<>(16);
        jsonMap.put("id", businessDataBean.getRealId4Export(this.getId()) + "");
        jsonMap.put("name", this.getName());
        jsonMap.put("state", this.getState());
        jsonMap.put("applicationType", this.getApplicationType());
        jsonMap.put("relationType", this.getRelationType());
        jsonMap.put("relationObjType", this.getRelationObjType());
        jsonMap.put("targetFormVersion", this.getTargetFormVersion());
        jsonMap.put("sourceFormId", businessDataBean.getRealId4Export(this.getSourceFormId()) + "");
        jsonMap.put("targetFormId", businessDataBean.getRealId4Export(this.getTargetFormId()) + "");
        jsonMap.put("targetTable", this.getTargetTable());
        jsonMap.put("relationMapList", getRelationMapJson4Export(businessDataBean));

        return jsonMap;
    }

    private List<Map<String, Object>> getRelationMapJson4Export(BusinessDataBean businessDataBean) {
        List<Map<String, Object>> resultMap = new ArrayList<>();
        for (FormRelationshipMapBean relationMapBean : relationMapList) {
            resultMap.add(relationMapBean.toJsonObject(businessDataBean));
        }
        return resultMap;
    }

    /**
     * Import path: the relation id is remapped with genNewIdByOldId(oldId, conflict, false), the
     * form ids with the one-argument overload, and each mapping receives the BusinessDataBean.
     * Creator and times are set to the current user and now, not taken from the data.
     * relationMapList must be present in dataMap.
     */
    public FormRelationshipBean(BusinessDataBean businessDataBean, Map<String, Object> dataMap, boolean conflict) {

        Long oldId = ParamUtil.getLong(dataMap, "id");
        Long newId = businessDataBean.genNewIdByOldId(oldId, conflict, false);

        setId(newId);
        setName(ParamUtil.getString(dataMap, "name"));
        setState(ParamUtil.getInt(dataMap, "state"));
        setApplicationType(ParamUtil.getString(dataMap, "applicationType"));
        setRelationType(ParamUtil.getInt(dataMap, "relationType"));
        setRelationObjType(ParamUtil.getString(dataMap, "relationObjType", null));

        Long oldSourceFormId = ParamUtil.getLong(dataMap, "sourceFormId");
        setSourceFormId(businessDataBean.genNewIdByOldId(oldSourceFormId));

        Long oldTargetFormId = ParamUtil.getLong(dataMap, "targetFormId");
        setTargetFormId(businessDataBean.genNewIdByOldId(oldTargetFormId));

        String targetFormVersion = ParamUtil.getString(dataMap, "targetFormVersion");
        if(Strings.isNotBlank(targetFormVersion)) {
            setTargetFormVersion(targetFormVersion);
        }

        // targetTable is a comma-separated list; each name is swapped through
        // getOldAndNewStringMap in order and the array is joined again, so "a,b" becomes the new
        // names of a and b in that order. A blank value leaves targetTable null.
        String oldTableStr = ParamUtil.getString(dataMap, "targetTable");
        if(Strings.isNotBlank(oldTableStr)) {
            String[] oldTableArray = oldTableStr.split(",");
            String[] newTableArray = new String[oldTableArray.length];
            int i=0;
            for (String tableName : oldTableArray) {
                newTableArray[i] = businessDataBean.getOldAndNewStringMap(tableName);
                i++;
            }
            setTargetTable(StringUtils.arrayToString(newTableArray));
        }

        List<Map<String, Object>> relationMapList = (List<Map<String, Object>>) dataMap.get("relationMapList");
        for (Map<String, Object> map : relationMapList) {
            FormRelationshipMapBean relationMap = new FormRelationshipMapBean(this, map, businessDataBean);
            getRelationMapList().add(relationMap);
        }

        setCreateId(AppContext.currentUserId());
        setCreateTime(DateUtil.currentDate());
        setModifyTime(DateUtil.currentDate());

    }

    /**
     * Adds nothing to the superclass clone apart from the narrowed return type.
     */
    @Override
    public FormRelationshipBean clone() throws CloneNotSupportedException {
        FormRelationshipBean cloneBean = (FormRelationshipBean) super.clone();

        return cloneBean;
    }

    /**
     * 获取主选择框
     */
    public FormRelationshipMapBean getMainSelector() {
        // Returns the first mapping, in list order, whose selected field is a master-table field
        // of the source form, or null when none is.
        FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");
        FormBean sourceForm = formApi4Cap4.getForm(this.getSourceFormId());
        for (FormRelationshipMapBean mapBean : this.getRelationMapList()) {
            if (sourceForm.getFieldBeanByName(mapBean.getSelectedField()).isMasterField()) {
                return mapBean;
            }
        }

        return null;
    }

    /**
     * Returns false only for a system relation whose first mapping has exactly one entry in
     * getRelationFieldMap and an empty getFormRelationFieldMap; every other case returns true. A
     * system relation needs at least one mapping here.
     */
    public boolean hasMapping() {
        if (isSystemRelation()) {
            FormRelationshipMapBean mapBean = this.getRelationMapList().get(0);
            if (mapBean.getRelationFieldMap().size() == 1) {
                Map<String, String> mapping = mapBean.getFormRelationFieldMap();
                Set<String> key = mapping.keySet();
                if (key.size() == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 关联关系能否在指定表的界面上被使用
     */
    public boolean canUseInShowFormBtn(String tableName) {
        // Only the first mapping is examined. Its SQL condition formula is split into conditions,
        // and the owner table of each condition field is collected into sourceTableNameList.
        FormRelationshipMapBean relationMapBean = this.relationMapList.get(0);
        FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");
        FormBean sourceForm = formApi4Cap4.getForm(this.getSourceFormId());
        List<String> sourceTableNameList = new ArrayList<>();
        String formulaStr = relationMapBean.getConditionFormula().getExecuteFormulaForSQL();
        List<Map<String, String>> formulaList = FormUtil.getConditionMap(formulaStr);
        if (Strings.isNotEmpty(formulaList)) {
            //正则表达式只能解析有字段前缀的情况，只加字段前缀时无法解析，这种存在数据库中还是原始的那个数据。
            Pattern parseRelationPattern = Pattern.compile("(field\\d{4,})");

            for (Map<String, String> map : formulaList) {
                String sourceField = map.get("fieldName");
                // find takes the first fieldNNNN token, so a name such as abc.field0012 is reduced
                // to field0012; a name with no match is looked up unchanged.
                Matcher matcher = parseRelationPattern.matcher(sourceField);
                if (matcher.find()) {
                    sourceField = matcher.group();
                }
                FormFieldBean sourceFieldBean = sourceForm.getFieldBeanByName(sourceField);
                sourceTableNameList.add(sourceFieldBean.getOwnerTableName());
            }
        }

        // An empty tableName means the master table, and it is then replaced by the master table's
        // real name so the comparisons below can use it.
        FormTableBean tableBean = Strings.isEmpty(tableName) ? sourceForm.getMasterTableBean() : sourceForm.getTableByTableName(tableName);
        if (Strings.isEmpty(tableName)) {
            tableName = tableBean.getTableName();
        }

        // On the main table the relation is usable only if at least one condition field belongs to
        // it; an empty condition list gives false.
        if (tableBean.isMainTable()) {
            boolean includeMain = false;
            for (String sourceTable : sourceTableNameList) {
                if (sourceTable.equals(tableName)) {
                    includeMain = true;
                    break;
                }
            }
            if (!includeMain) {
                return false;
            } else {
                return true;
            }
        } else {
            // On a sub table, any condition field on a table other than this sub table or the main
            // table gives false at once; otherwise the result is true, even when no field lies on
            // this sub table.
            String mainTableName = sourceForm.getMasterTableBean().getTableName();


            boolean includeSub = false;
            for (String sourceTable : sourceTableNameList) {
                if (sourceTable.equals(tableName)) {
                    includeSub = true;
                } else if (!sourceTable.equals(mainTableName)) {
                    return false;
                }
            }

            if (includeSub) {
                return true;
            } else {
                return true;
            }

        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public long getSourceFormId() {
        return sourceFormId;
    }

    public void setSourceFormId(long sourceFormId) {
        this.sourceFormId = sourceFormId;
    }

    public long getTargetFormId() {
        return targetFormId;
    }

    public void setTargetFormId(long targetFormId) {
        this.targetFormId = targetFormId;
    }

    public String getTargetFormVersion() {
        return targetFormVersion;
    }

    public void setTargetFormVersion(String targetFormVersion) {
        this.targetFormVersion = targetFormVersion;
    }

    public String getRelationObjType() {
        return relationObjType;
    }

    public void setRelationObjType(String relationObjType) {
        this.relationObjType = relationObjType;
    }

    public String getTargetTable() {
        return targetTable;
    }

    public void setTargetTable(String targetTable) {
        this.targetTable = targetTable;
    }

    public List<FormRelationshipMapBean> getRelationMapList() {
        return relationMapList;
    }

    public void setRelationMapList(List<FormRelationshipMapBean> relationMapList) {
        this.relationMapList = relationMapList;
    }

    public String getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
    }

    public Long getCreateId() {
        return createId;
    }

    public void setCreateId(Long createId) {
        this.createId = createId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    /**
     * The three checks below compare relationType with the matching ViewSelectType key.
     */
    public boolean isUserRelation() {
        return FormRelationEnums.ViewSelectType.user.getKey() == getRelationType();
    }

    public boolean isSystemRelation() {
        return FormRelationEnums.ViewSelectType.system.getKey() == getRelationType();
    }

    public boolean isIncreaseRowRelation() {
        return FormRelationEnums.ViewSelectType.auto_increase_row.getKey() == getRelationType();
    }

}
