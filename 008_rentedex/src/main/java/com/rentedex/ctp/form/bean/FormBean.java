/*
 * Holds one form definition in memory and answers lookups over it: its tables and fields, its
 * views with their permissions, and its queries, reports, trigger settings, bind settings, check
 * rule and groups of unique fields. Several outputs are derived from that state: XML text blocks
 * and a FormDefinition for storage, CtpFormula and CtpFormulaCondition records, FormResource
 * files, a style document and a generated view HTML. Other forms are reached only through the
 * FormCacheManager bean taken from AppContext, which getRelationFormBeans uses to walk field
 * relations and trigger targets. Deep copies go through clone and clone4View, which hand the new
 * FormBean to each child's clone. Redirect settings go out as JSON grouped by category in
 * convertFormBean2RedirectJSON and come back one category at a time through
 * convertRedirectJSON2FormBean.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.bean.FormTriggerBean.ParamType;
import com.rentedex.ctp.form.bean.FormTriggerBean.TriggerType;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.modules.business.BizEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.po.CtpFormulaCondition;
import com.rentedex.ctp.form.po.FormCustomFunction;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.po.FormResource;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.Enums.FieldType;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class FormBean extends BasePO {

    // 主表字段前缀a，关联表字段前缀b
    public static final String  M_PREFIX = "a";
    public static final String  R_PREFIX = "b";
    public static final String  FLOW_PREFIX = "f.";
    private static final long	serialVersionUID = -8501849615385871023L;
    private static final Logger LOGGER       = Logger.getLogger(FormBean.class);
    private String				formName;
    private long                categoryId;
    private long				creatorId;
    private long			    ownerId;
    private int                 state            = -1;
    private int                 editFlag;
    private Date				createDate;
    private Date				modifyDate;
    private int                 useFlag          = 1;
    private int                 formType;
    private Integer             prepareFlag      = 2;
    private String				dataDefindeType  = "seeyonform";
    private String              formStyle        = "";
    private String				sourceStr		 = "";
    /**
     * The live list of every view in insertion order. getAllViewList returns it as it is, while
     * getFormViewList(ViewType) returns a new filtered list, and getFormViewList() does so too
     * whenever any RentedexForm views exist.
     */
    private List<FormViewBean>  formViewList     = new ArrayList<FormViewBean>();
    /**
     * Tables in insertion order. Lookups by name, id, display or field return the first match, and
     * the master table is the first entry whose isMainTable is true.
     */
    private List<FormTableBean> tableList        = new ArrayList<FormTableBean>();
    private FormConditionActionBean checkRule;
    private FormBindBean        bind             = new FormBindBean();
    /**
     * Keyed by trigger id and kept in insertion order by LinkedHashMap, so getTriggerList,
     * getTriggerInfo and getFormulaList see triggers in the order they were added; putting an
     * existing id again replaces the value but keeps its original position.
     */
    private Map<Long, FormTriggerBean> triggerConfigMap    = new LinkedHashMap<Long, FormTriggerBean>();
    private List<FormQueryBean> formQueryList    = new ArrayList<FormQueryBean>();
    private List<FormReportBean> formReportList  = new ArrayList<FormReportBean>();
    /**
     * Raw groups of unique field names as they were set; getUniqueFieldList and
     * getMasterUniqueFieldList return filtered copies, while getUniqueFieldStr reads these raw
     * names directly.
     */
    private List<List<String>>    uniqueFieldList = new ArrayList<List<String>>();
    private List<FormCustomFunction> customFunctionList = new ArrayList<FormCustomFunction>();
    /**
     * Filled only through the addFormulaVar overloads, which ignore a null argument; as a HashSet
     * it keeps each variable once and keeps no order.
     */
    private Set<FormulaEnums.FormulaVar> referenceFormulaVar = new HashSet<FormulaEnums.FormulaVar>();

    public Set<FormulaEnums.FormulaVar> getReferenceFormulaVar() {
        return referenceFormulaVar;
    }

    public void addFormulaVar(FormulaEnums.FormulaVar var) {
        if(var != null) {
            this.referenceFormulaVar.add(var);
        }
    }

    public void addFormulaVar(Collection<FormulaEnums.FormulaVar> var) {
        if(var != null) {
            this.referenceFormulaVar.addAll(var);
        }
    }

    /**
     * 用来判断计算公式中是否引用了常量字段
     * @param tag，1:判断是否引用了审批状态、核准状态、流程状态;2:判断是否引用了创建日期、修改日期
     * @return
     */
    public boolean hasConstantFieldInCalc(int tag) {
        // Walks every formula expression of every condition on every field and does a plain
        // substring test for the keys of the chosen system fields, returning at the first hit. Tag
        // 1 checks the approval, ratify and flow state keys, and tag 2 checks the create and
        // modify date keys; any other tag never matches, so the method returns false.
        List<FormFieldBean> fields = getAllFieldBeans();
        for (FormFieldBean field : fields) {
            List<FormConditionActionBean> conditionActionBeans = field.getFormConditionList();
            if (null != conditionActionBeans) {
                for (FormConditionActionBean formConditionActionBean : conditionActionBeans) {
                    List<CtpFormula> ctpFormulas = formConditionActionBean.getAllFormulaList();
                    if (ctpFormulas != null) {
                        for (CtpFormula ctpFormula : ctpFormulas) {
                            String expression = ctpFormula.getExpression();
                            // Null or blank expressions are skipped by StringUtil.checkNull before
                            // any indexOf call.
                            if (!StringUtil.checkNull(expression)) {
                                if (tag == 1) {
                                    if (expression.indexOf(FormulaEnums.SystemDataField.approvalState.getKey()) != -1
                                        || expression.indexOf(FormulaEnums.SystemDataField.ratifyState.getKey()) != -1
                                        || expression.indexOf(FormulaEnums.SystemDataField.flowState.getKey()) != -1) {
                                        return true;
                                    }
                                } else if (tag == 2) {
                                    if (expression.indexOf(FormulaEnums.SystemDataField.createDate.getKey()) != -1
                                        || expression.indexOf(FormulaEnums.SystemDataField.modify_date.getKey()) != -1) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Module authorities come from two places, appended in this order: first, for any form type
     * other than processesForm, every auth bean in the bind's unflow template map; then, for all
     * form types, every query's auth list.
     */
    public List<FormModuleAuth> getAllModuleAuthList() {
        List<FormModuleAuth> moduleAuthList = new ArrayList<FormModuleAuth>();
        if (this.getFormType() != Enums.FormType.processesForm.getKey()) {
            Iterator<Entry<String, FormBindAuthBean>> it = getBind().getUnFlowTemplateMap().entrySet().iterator();
            Map.Entry<String, FormBindAuthBean> tempEntry = null;
            while (it.hasNext()) {
                tempEntry = (Map.Entry<String, FormBindAuthBean>) it.next();
                FormBindAuthBean ftb = tempEntry.getValue();
                moduleAuthList.addAll(ftb.getModuleAuthList());
            }
        }
        for (FormQueryBean query : this.getFormQueryList()) {
            moduleAuthList.addAll(query.getModuleAuthList());
        }
        return moduleAuthList;
    }

    /**
     * 返回表单关联表单
     *
     * @return 相关表单
     * @param needFieldForm
     *            是否包括字段相关表单
     * @param needTriggerForm
     *            是否包括触发表单
     * @param needFillBackForm
     *            是否包括回填表单
     * @param currentIndex
     *            查询关联深度
     * @param maxIndex
     *            最大查询深度
     */
    public Set<FormBean> getRelationFormBeans(boolean needFieldForm, boolean needFillBackForm, boolean needTriggerForm,int currentIndex,int maxIndex, Set<FormBean> list) {
        // Delegates with needCheckEnable set to true, so trigger and fill-back targets that the
        // cache reports as not enabled get marked deleted and are not followed.
        return getRelationFormBeans(needFieldForm, needFillBackForm, needTriggerForm, true, currentIndex, maxIndex, list);
    }

    /**
     * 返回表单关联表单
     *
     * @return 相关表单
     * @param needFieldForm
     *            是否包括字段相关表单
     * @param needTriggerForm
     *            是否包括触发表单
     * @param needFillBackForm
     *            是否包括回填表单
     * @param needCheckEnable
     *            是否需要判断表单状态
     * @param currentIndex
     *            查询关联深度
     * @param maxIndex
     *            最大查询深度
     */
    public Set<FormBean> getRelationFormBeans(boolean needFieldForm, boolean needFillBackForm, boolean needTriggerForm,
            boolean needCheckEnable,int currentIndex,int maxIndex, Set<FormBean> list) {
        // One set is shared by the whole recursion: each form adds itself, and a relation is
        // followed only when list.add reports it new, so cycles end and each form is expanded
        // once. A LinkedHashSet keeps the order in which forms were first reached.
        if (list == null) {
            list = new LinkedHashSet<FormBean>();
        }
        list.add(this);
        // Depth cutoff. With currentIndex 0 and maxIndex 1, this form (depth 0) and its direct
        // relations (depth 1) are expanded; their own relations are added to the set at depth 2,
        // but the call at depth 2 returns here at once, so depth max+1 is included but not
        // expanded.
        if(currentIndex > maxIndex) {
            return list;
        }
        // A currentIndex or maxIndex of -1 makes every deeper call pass -1. With currentIndex -1
        // and maxIndex -1 or more, the cutoff above never fires, so only the visited set limits
        // the walk; with maxIndex -1 and currentIndex 0 the call returns before this point, since
        // 0 > -1.
        int nextIndex = currentIndex + 1;
        if(currentIndex == -1 || maxIndex == -1) {
            nextIndex = -1;
        }
        FormCacheManager cacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        // 关联字段
        if (needFieldForm) {
            // Follows each RELATIONFORM field whose FormRelation is set, looking up the target
            // form in the cache by getToRelationObj.
            for (FormFieldBean fieldBean : getFieldsByType(FormFieldComEnum.RELATIONFORM)) {
                FormRelation relation = fieldBean.getFormRelation();
                if (relation != null) {
                    FormBean relationFormBean = cacheManager.getForm(relation.getToRelationObj());
                    // 跳过系统停用的关联表单
                    if (!cacheManager.isSystemDisabledForm(relationFormBean) && relationFormBean != null) {
                        if(list.add(relationFormBean)){
                            Set<FormBean> tempList = relationFormBean.getRelationFormBeans(needFieldForm, needFillBackForm,
                                needTriggerForm, needCheckEnable,nextIndex,maxIndex,list);
                            list.addAll(tempList);
                        }
                    }
                }
            }
        }
        // 回填、触发设置
        if (needFillBackForm || needTriggerForm) {
            // Each trigger type is skipped when its own flag is off, so with only needTriggerForm
            // set, fillBackSet triggers are ignored; a trigger of any other type passes both
            // checks and its actions are read.
            Map<Long, FormTriggerBean> map = getTriggerConfigMap();
            for (Entry<Long, FormTriggerBean> triggerConfig : map.entrySet()) {
                FormTriggerBean config = triggerConfig.getValue();
                TriggerType triggerType = TriggerType.getEnumByKey(config.getType());
                List<FormTriggerActionBean> actions = config.getActions();
                if (triggerType == TriggerType.fillBackSet && !needFillBackForm) {
                    continue;
                }
                if (triggerType == TriggerType.triggerSet && !needTriggerForm) {
                    continue;
                }
                for (FormTriggerActionBean action : actions) {
                    // Bilateral-back actions and actions already flagged deleted never lead to
                    // another form.
                    if (Enums.TriggerType.BILATERAL_BACK.getKey().equals(action.getType()) || action.isDelete()) {
                        continue;
                    }
                    // The target form id is stored as a string param, and a non-numeric value
                    // makes Long.parseLong throw NumberFormatException. A target equal to this
                    // form is not followed.
                    if (Strings.isNotBlank((String) action.getParam(ParamType.FormId.getKey()))) {
                        FormBean relationFormBean = cacheManager.getForm(Long.parseLong((String) action.getParam(ParamType.FormId.getKey())));
                        if (relationFormBean != null && !relationFormBean.equals(this)) {
                            // Side effect: a target that is system-disabled, or not enabled while
                            // needCheckEnable holds, gets the DeleteTag param set to "true" on
                            // this form's own action, and it is neither added to the set nor
                            // walked.
                            if (cacheManager.isSystemDisabledForm(relationFormBean) || (needCheckEnable && !cacheManager.isEnabled(relationFormBean))) {
                                // 停用或未启用的触发、回填表单标记为删除
                                action.addParam(ParamType.DeleteTag.getKey(), "true");
                                continue;
                            }
                            if(list.add(relationFormBean)){
                                Set<FormBean> tempList = relationFormBean.getRelationFormBeans(needFieldForm, needFillBackForm, needTriggerForm,needCheckEnable,nextIndex,maxIndex,list);
                                list.addAll(tempList);
                            }
                        }
                    }
                }
            }
            return list;
        }
        return list;
    }

    @Override
    public String toJSON(){
        // Only the listed properties are put in. The id is added as text through string
        // concatenation, while the lists and bind go in as objects for DataContainer to render.
        DataContainer dc = new DataContainer();
        dc.add("id", id + "");
        dc.add("formName", formName);
        dc.add("categoryId", categoryId);
        dc.add("creatorId", creatorId);
        dc.add("ownerId", ownerId);
        dc.add("state", state);
        dc.add("editFlag", editFlag);
        dc.add("createDate", createDate);
        dc.add("useFlag", useFlag);
        dc.add("formType", formType);
        dc.add("dataDefindeType", dataDefindeType);
        dc.add("formViewList", formViewList);
        dc.add("tableList", tableList);
        dc.add("bind", bind);
        return dc.getJson();
    }

    public boolean isNewForm() {
        boolean isNewForm = false;
        FormCacheManager formCachedManager = (FormCacheManager) AppContext.getBean("formCacheManager");

        // A form counts as new when the cache has no form under this id, or when the cached copy
        // still carries the prepareForm use flag; the cached copy is consulted, not this
        // instance's own useFlag.
        FormBean fb = formCachedManager.getForm(this.id);
        if (fb == null || Enums.FormUseFlagEnum.prepareForm.getKey() == fb.getUseFlag()) {
            isNewForm = true;
        }
        return isNewForm;
    }

    /**
     * 是否 InfoPath表单
     */
    public boolean isInfoPathForm() {
        // True as soon as one view has the RentedexForm type.
        return Strings.isNotEmpty(this.getFormViewList(Enums.ViewType.RentedexForm));
    }

    /**
     * 是否 Phone表单
     */
    public boolean isPhoneForm() {
        // A phone form means every view is a Phone view, found by comparing the count of Phone
        // views with the count of all views; with no views at all both counts are 0 and the answer
        // is true.
        if (getAllViewList().size() == getFormViewList(Enums.ViewType.Phone).size()) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是手机表单或有手机视图
     */
    public boolean isPhoneFormORHasPhoneView() {
        if (isPhoneForm()) {
            return true;
        }
        // Otherwise any view in getFormViewList() that reports hasPhoneView(true) is enough; that
        // list prefers RentedexForm views when there are any.
        for (FormViewBean viewBean : this.getFormViewList()) {
            if (viewBean.hasPhoneView(true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 表单类型是否需要检查总数
     *
     * @return
     */
    public boolean needCheckTotalNum() {
        // A formType with no matching enum entry yields false.
        Enums.FormType type = Enums.FormType.getEnumByKey(this.formType);
        if (type != null && type.isCheckNum()) {
            return true;
        }
        return false;
    }

    public List<FormTriggerBean> getTriggerList(){
        List<FormTriggerBean> result = new ArrayList<FormTriggerBean>();
        // Calls the variant with isClone false, so no clone is made; if the checked
        // CloneNotSupportedException arrives anyway, it is logged and an empty list is returned.
        try {
            result = getTriggerList(false);
        } catch (CloneNotSupportedException e) {
            LOGGER.error(e.getMessage(),e);
        }
        return result;
    }

    /**
     * 返回触发设置列表
     *
     * @return
     * @throws CloneNotSupportedException
     */
    public List<FormTriggerBean> getTriggerList(boolean isClone) throws CloneNotSupportedException {
        // Builds a list in triggerConfigMap's insertion order. With isClone, each trigger is
        // cloned against this form; otherwise the live beans are returned, so edits to them change
        // this form.
        Iterator<Long> itor = this.triggerConfigMap.keySet().iterator();
        List<FormTriggerBean> list = new ArrayList<FormTriggerBean>();
        while (itor.hasNext()) {
            FormTriggerBean ftb = this.getFormTriggerBean(itor.next());
            list.add(isClone ? (FormTriggerBean) ftb.clone(this) : ftb);
        }
        return list;
    }

    /**
     * 添加触发设置
     *
     * @param ftb
     */
    public void addTriggerBean(FormTriggerBean ftb) {
        // Keyed by the bean's own id. A second bean with the same id replaces the first while
        // keeping the first one's position in the map.
        triggerConfigMap.put(ftb.getId(), ftb);
    }

    /**
     * 根据Id返回触发设置对象
     *
     * @param id
     * @return
     */
    public FormTriggerBean getFormTriggerBean(long id) {
        return triggerConfigMap.get(id);
    }

    // 删除触发器
    public void removeTrigger(long id) {
        triggerConfigMap.remove(id);
    }

    // 添加视图
    public void addFormView(FormViewBean formViewBean) {
        formViewList.add(formViewBean);
    }

    // 根据视图id查找视图
    public FormViewBean getFormView(long id) {
        // Linear scan over all views, compared by primitive id; returns null when there is no
        // match.
        for (FormViewBean formViewBean : formViewList) {
            if (id == formViewBean.getId()) {
                return formViewBean;
            }
        }
        return null;
    }

    // 根据视图名称查找视图
    public FormViewBean getFormViewByName(String viewName) {
        for (FormViewBean formViewBean : formViewList) {
            // Every view needs a non-null name, since equals is called on the view's name rather
            // than on the argument.
            if (formViewBean.getFormViewName().equals(viewName)) {
                return formViewBean;
            }
        }
        return null;
    }

    // 删除视图
    public void deleteView(long id) {
        FormViewBean viewBean = this.getFormView(id);
        if (viewBean != null) {
            formViewList.remove(viewBean);
        }
    }

    // 根据视图文件名称查询视图
    public FormViewBean getFormViewByFileName(String fileName) {
        for (FormViewBean formViewBean : formViewList) {
            if (formViewBean.getFormViewFileName().equals(fileName)) {
                return formViewBean;
            }
        }
        return null;
    }

    /**
     * Indexes into all views in insertion order; an index outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public FormViewBean getFormViewByCount(int count) {
        return formViewList.get(count);
    }

    // 添加表
    public void addTable(FormTableBean formTableBean) {
        tableList.add(formTableBean);
    }

    // 取主表表对象
    public FormTableBean getMasterTableBean() {
        // Returns the first table flagged as main table, or null when none is. getShortName,
        // getRelShortName, generateFormView and the constant-field fallback of getFieldBeanByName
        // call methods on the result without a null check, so they need a master table.
        List<FormTableBean> tableList = this.getTableList();
        for (int i = 0; i < tableList.size(); i++) {
            FormTableBean tableBean = (FormTableBean) tableList.get(i);
            if (tableBean.isMainTable()) {
                return tableBean;
            }
        }
        return null;
    }

    /**
     * 获得所有扩展子表表对象
     */
    public List<FormTableBean> getSubTableBean() {
        List<FormTableBean> tableList = this.getTableList();
        List<FormTableBean> subList = new ArrayList<FormTableBean>();
        for (int i = 0; i < tableList.size(); i++) {
            FormTableBean tableBean = (FormTableBean) tableList.get(i);
            if (!tableBean.isMainTable()) {
                subList.add(tableBean);
            }
        }
        return subList;
    }

    /**
     * Gives a name only when there is exactly one sub table; with none, or with two or more, it
     * returns an empty string.
     */
    public String getDefaultSubTableName() {
        List<FormTableBean> beans = this.getSubTableBean();
        if (Strings.isNotEmpty(beans) && beans.size() == 1) {
            return beans.get(0).getTableName();
        }
        return "";
    }

    // 根据表名查找表对象
    public FormTableBean getTableByTableName(String tableName) {
        // The name is compared by calling equals on each table's name, so every table needs a
        // non-null name; the first match wins.
        for (FormTableBean returnValue : tableList) {
            if (returnValue.getTableName().equals(tableName)) {
                return returnValue;
            }
        }
        return null;
    }

    // 根据表id查找表对象
    public FormTableBean getTableByTableId(long tableId) {
        for (FormTableBean returnValue : tableList) {
            // Compares the unboxed id, so every table needs a non-null id.
            if (returnValue.getId().longValue() == tableId) {
                return returnValue;
            }
        }
        return null;
    }

    // 根据表显示名查找表对象
    public FormTableBean getTableByTableDisplay(String tableDisplay) {
        for (FormTableBean returnValue : tableList) {
            if (returnValue.getDisplay().equals(tableDisplay)) {
                return returnValue;
            }
        }
        return null;
    }

    /**
     * 返回格式化的字段XML信息
     *
     * @return
     */
    public String getFieldInfo() throws BusinessException {
        // Children are indented two spaces beyond the TableList tag: here they go at 2, and in
        // getDataDefineXml, where TableList sits at 4, they go at 6.
        StringBuilder str = new StringBuilder();
        str.append("<TableList>\r\n");
        if (tableList != null) {
            for (FormTableBean formTableBean : tableList) {
                str.append(formTableBean.toXML4AppMain(2));
            }
        }
        str.append("</TableList>\r\n");
        return str.toString();
    }

    /**
     * 返回格式化的视图XML信息
     *
     * @return
     */
    public String getViewInfo() throws BusinessException {
        StringBuilder str = new StringBuilder();
        str.append("<FormList>\r\n");
        if (formViewList != null) {
            for (FormViewBean formViewBean : formViewList) {
                str.append(formViewBean.toXML4AppMain(2));
            }
        }
        str.append("</FormList>\r\n");
        return str.toString();
    }

    /**
     * 返回格式化的关联和绑定信息
     *
     * @return
     */
    public String getBindInfo() throws BusinessException {
        StringBuilder str = new StringBuilder("");
        // For the processesForm type the bind XML is a fixed empty Bind element, whatever bind
        // holds; any other type serializes bind from indent 0.
        if (formType == Enums.FormType.processesForm.getKey()) {	//协同单据直接返回空数据，不做任何关联和绑定设置
        	str.append("<Bind></Bind>");
        } else{
        	str.append(bind.getXmlString(0));
        }
        return str.toString();
    }

    /**
     * 返回格式化的查询XML信息
     *
     * @return
     */
    public String getQueryInfo() throws BusinessException {
        // Each query is serialized at indent 4 between the QueryList tags, in list order.
        StringBuilder str = new StringBuilder("<QueryList>\r\n");
        for (FormQueryBean query : formQueryList) {
            str.append(query.getXmlString(4));
        }
        str.append("</QueryList>");
        return str.toString();
    }

    /**
     * 返回格式化的报表XML信息
     *
     * @return
     */
    public String getReportInfo() throws BusinessException {
        StringBuilder str = new StringBuilder("<ReportList></ReportList>");
        return str.toString();
    }

    /**
     * 返回格式化的触发XML信息
     *
     * @return
     */
    public String getTriggerInfo() throws BusinessException {
        StringBuilder str = new StringBuilder("<Trigger>\r\n");
        str.append(StringUtils.space(2)).append("<EventList>\r\n");

        // Triggers are read through getTriggerList(), so they appear in triggerConfigMap insertion
        // order.
        List<FormTriggerBean> triggerList = this.getTriggerList();
        for (FormTriggerBean trigger : triggerList) {
            str.append(trigger.getXmlString(4));
        }

        str.append(StringUtils.space(2)).append("</EventList>\r\n");
        str.append("</Trigger>");
        return str.toString();
    }

    /**
     * 返回格式化的扩展属性(目前只包含唯一字段)
     *
     * @return
     */
    public String getExtendInfo() throws BusinessException {
        StringBuilder str = new StringBuilder("<Extensions>\r\n");
        // Groups come from getUniqueFieldList, which has dropped names that no longer resolve to a
        // field and multi-format OUTWRITE fields; when the raw list has no groups, only the empty
        // Extensions element is written.
        if (Strings.isNotEmpty(this.getUniqueFieldList())) { // UniqueFieldLists
            str.append(StringUtils.space(4)).append("<").append("UniqueFieldLists").append(" >\r\n");
            for (List<String> fieldNames : this.getUniqueFieldList()) { // UniqueFieldList
                str.append(StringUtils.space(4)).append("<").append("UniqueFieldList").append(" >\r\n");
                for (String fieldName : fieldNames) {
                    str.append(StringUtils.space(8)).append("<").append("UniqueField").
                    append(" name=\"").append(fieldName).append("\" />\r\n"); //UniqueField
                }
                str.append(StringUtils.space(4)).append("</").append("UniqueFieldList").append(">\r\n");
            }
            str.append(StringUtils.space(4)).append("</").append("UniqueFieldLists").append(">\r\n");
        }
        str.append("</Extensions>");
        return str.toString();
    }


    /**
     * 返回整个表单定义XML
     *
     * @return
     * @throws Exception
     */
    public String getDataDefineXml() throws Exception {
        // A null dataDefindeType becomes an empty type attribute.
        StringBuilder str = new StringBuilder();
        str.append("<Define version = \"5.0\">\r\n");
        str.append(StringUtils.space(2));
        str.append(
                new StringBuilder("<DataDefine type=\"").append(dataDefindeType == null ? "" : dataDefindeType).append("\">\r\n").toString());
        str.append(StringUtils.space(4));
        str.append("<TableList>\r\n");
        if (tableList != null) {
            for (FormTableBean formTableBean : tableList) {
                str.append(formTableBean.toXML4AppMain(6));
            }
        }
        str.append(StringUtils.space(4));
        str.append("</TableList>\r\n");
        str.append(StringUtils.space(2));
        str.append("</DataDefine>\r\n");

        str.append(StringUtils.space(2));
        str.append("<FormList>\r\n");
        if (getFormViewList() != null) {
            // 输出全部视图
            for (FormViewBean formViewBean : getAllViewList()) {
                str.append(formViewBean.toXML4AppMain(4));
            }
        }
        str.append(StringUtils.space(2));
        str.append("</FormList>\r\n");

        str.append("<UniqueFieldLists>\r\n");
        if (Strings.isNotEmpty(this.getUniqueFieldList())) { // UniqueFieldLists
            for (List<String> fieldNames : this.getUniqueFieldList()) { // UniqueFieldList
                str.append("<UniqueFieldList>\r\n");
                for (String fieldName : fieldNames) {
                    // Writes the field's display name, not its field name. getFieldBeanByName
                    // cannot return null here, because getUniqueFieldList has already dropped
                    // every name that has no field in the tables.
                    str.append(new StringBuilder("<UniqueField name=\"").append(this.getFieldBeanByName(fieldName).getDisplay()).append("\" />").toString()); //UniqueField
                }
                str.append("</UniqueFieldList>\r\n");
            }
        }
        str.append("</UniqueFieldLists>\r\n");
        str.append("</Define>\r\n");
        return str.toString();
    }

    /**
     * 返回输入域信息
     *
     * @return
     * @throws BusinessException
     */
    public String toInputXML4AppResource(int aSpace) throws BusinessException {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        sb.append(StringUtils.space(aSpace)).append("<").append("FieldInputList").append(">\r\n");
        // Constant fields and relation fields are left out; every other field of every table is
        // written at an indent of aSpace + 4.
        for (FormTableBean tempTable : tableList) {
            List<FormFieldBean> fields = tempTable.getFields();
            for (FormFieldBean fieldBean : fields) {
                if (fieldBean.isConstantField() || fieldBean.isRelationField()) {
                    continue;
                }
                sb.append(fieldBean.toXML4AppResource(aSpace + 4));
            }
        }

        sb.append(StringUtils.space(aSpace)).append("</").append("FieldInputList").append(">");
        return sb.toString();
    }

    /**
     * Returns the first table that has a field with that name, or null when no table has it.
     */
    public FormTableBean getFormTableBeanByFieldName(String fieldName) {
        for (FormTableBean table : tableList) {
            FormFieldBean fieldBean = table.getFieldBeanByName(fieldName);
            if (null != fieldBean) {
                return table;
            }
        }
        return null;
    }

    public FormTableBean getFormTableBeanByNumber(String number) {
        for (FormTableBean table : tableList) {
            // The match is by containment, not equality: the first table whose name contains the
            // given text anywhere is returned.
            if (table.getTableName().indexOf(number) != -1) {
                return table;
            }
        }
        return null;
    }

    /**
     * 返回表单名称
     *
     * @return
     */
    public String getFormName() {
        return formName;
    }

    /**
     * 主表简化名称
     *
     * @return
     */
    public String getShortName() {
        // Swaps the "formmain_" text for the "a" prefix, so "formmain_0001" becomes "a0001"; a
        // master table must exist.
        String masterName = this.getMasterTableBean().getTableName();
        masterName = masterName.replace("formmain_", FormBean.M_PREFIX);
        return masterName;
    }

    /**
     * 关联表前缀
     *
     * @return
     */
    public String getRelShortName() {
        // Works like getShortName but uses the "b" prefix, so "formmain_0001" becomes "b0001".
        String masterName = this.getMasterTableBean().getTableName();
        masterName = masterName.replace("formmain_", FormBean.R_PREFIX);
        return masterName;
    }

    /**
     * 返回所有表的简化名称集合
     *
     * @return
     */
    public List<String> getAllTableShortName() {
        // Each table contributes two names, first with "a" and then with "b", each replacing
        // either the MASTER or the SLAVE suffix plus underscore. The list is twice the table count
        // long and follows table order.
        List<String> tableNames = new ArrayList<String>();
        for (FormTableBean table : tableList) {
            tableNames.add(table.getTableName()
                      .replace(Enums.TableType.MASTER.getTableSufName() + "_", FormBean.M_PREFIX)
                      .replace(Enums.TableType.SLAVE.getTableSufName() + "_", FormBean.M_PREFIX));
            tableNames.add(table.getTableName()
                      .replace(Enums.TableType.MASTER.getTableSufName() + "_", FormBean.R_PREFIX)
                      .replace(Enums.TableType.SLAVE.getTableSufName() + "_", FormBean.R_PREFIX));
        }
        return tableNames;
    }

    /**
     * 判断权限是否为所属视图的前几个系统权限
     *
     * @param authId
     * @return
     */
    public boolean isSystemAuth(long authId) {
        // authId is resolved through getAuthViewBeanById, which maps it through the cache first;
        // an id with no match is not a system auth.
        FormAuthViewBean afvb = getAuthViewBeanById(authId);
        if (afvb == null) {
            return false;
        }
        // 默认检查前2个权限
        int size = 2;
        // 权限所属视图为第一个视图时
        if (afvb.getFormViewId() == this.getFormViewList().get(0).getId()) {
            // 检查前3个权限
            size = 3;
        }
        // 获得此权限对应视图的所有权限集合
        List<FormAuthViewBean> authList = getFormView(afvb.getFormViewId()).getOperations();
        // Checks the first 2 operations, or the first 3 when the owning view is the first entry of
        // getFormViewList(), while the operations themselves come from getFormView, which searches
        // all views. A view with fewer operations makes get throw IndexOutOfBoundsException, which
        // is caught and answered with false: with size 3 and two operations, indexes 0 and 1 are
        // compared and index 2 ends the check.
        for (int i = 0; i < size; i++) {
            try {
                if (authList.get(i).getId() == authId) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 判断是否已发布且启用
     *
     * @return
     */
    public boolean isEnabled() {
        // Both the published state and the enabled use flag are required.
        if (this.isSpecialState(Enums.FormStateEnum.published) &&
                this.isSpecialUseFlag(Enums.FormUseFlagEnum.enabled)) {
            return true;
        }
        return false;
    }

    // 判断是否为指定状态的表单
    public boolean isSpecialState(Enums.FormStateEnum state) {

        if (this.getState() == state.getKey()) {
            return true;
        }
        return false;
    }

    // 判断是否为可用表单
    public boolean isSpecialUseFlag(Enums.FormUseFlagEnum flag) {

        if (this.getUseFlag() == flag.getKey()) {
            return true;
        }
        return false;
    }

    // ----------------------------------------------------基本属性----------------------------------------------------
    public void setFormName(String formName) {
        this.formName = formName;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getEditFlag() {
        return editFlag;
    }

    public void setEditFlag(int editFlag) {
        this.editFlag = editFlag;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public int getFormType() {
        return formType;
    }

    public void setFormType(int formType) {
        this.formType = formType;
    }

    public List<FormViewBean> getFormViewList() {
        // Returns the RentedexForm views if there are any, otherwise all views. In the second case
        // the live backing list is returned, so changes to it change this form. In the first case
        // a new list is returned.
        List<FormViewBean> views = getFormViewList(Enums.ViewType.RentedexForm);
        if (Strings.isEmpty(views)) {
            views = getAllViewList();
        }
        return views;
    }

    public List<FormViewBean> getAllViewList() {
        return formViewList;
    }

    /**
     * 返回指定类型的视图
     */
    public List<FormViewBean> getFormViewList(Enums.ViewType viewType) {
        // Always a new list holding the views for which isSpecialViewType(viewType) holds, in view
        // order; it is empty when none match.
        List<FormViewBean> viewBeans = new ArrayList<FormViewBean>();
        for (FormViewBean viewBean : formViewList) {
            if (viewBean.isSpecialViewType(viewType)) {
                viewBeans.add(viewBean);
            }
        }
        return viewBeans;
    }

    // 根据权限id，返回权限对象
    public FormAuthViewBean getAuthViewBeanById(Long rightid) {
        FormCacheManager cacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        // Old permission ids are first mapped through the cache's getNewOperationId for this form,
        // and a null mapping ends the search with null.
        Long rightId = cacheManager.getNewOperationId(this.id, rightid);
        FormAuthViewBean currentOperation = null;
        if (rightId == null) { // 处理被删除的视图权限
            return currentOperation;
        }
        // Only views from getFormViewList() are searched, which are the RentedexForm views when
        // any exist. Within each view, every operation from getAllOperations is checked by id and
        // then its sub-auth map by the mapped id, and the first hit is returned.
        List<FormViewBean> viewList = this.getFormViewList();
        for (FormViewBean view : viewList) {
            List<FormAuthViewBean> operationList = view.getAllOperations();
            for (FormAuthViewBean operation : operationList) {
                if (rightId.longValue() == operation.getId().longValue()) {
                    currentOperation = operation;
                    break;
                }
                Map<Long, FormAuthViewBean> subAuthMap = operation.getAuths();
                if(subAuthMap.get(rightId) != null) {
                    currentOperation = subAuthMap.get(rightId);
                    break;
                }
            }
            if (currentOperation != null) {
                return currentOperation;
            }
        }
        return currentOperation;
    }

    public void setFormViewList(List<FormViewBean> formViewList) {
        this.formViewList = formViewList;
    }

    public List<FormTableBean> getTableList() {
        return tableList;
    }

    public void setTableList(List<FormTableBean> tableList) {
        this.tableList = tableList;
    }

    public String getDataDefindeType() {
        return dataDefindeType;
    }

    public void setDataDefindeType(String dataDefindeType) {
        this.dataDefindeType = dataDefindeType;
    }

    public FormQueryBean getFormQueryBean(long id) {
        for (FormQueryBean fqb : formQueryList) {
            if (fqb.getId() == id) {
                return fqb;
            }
        }
        return null;
    }

    /**
     * Takes a comma-separated id list such as "11,12". Each part is parsed with Long.valueOf,
     * which throws NumberFormatException on a non-numeric or space-padded part, and ids without a
     * query are skipped; blank input gives an empty list.
     */
    public List<FormQueryBean> getFormQueryBean(String ids) {
        List<FormQueryBean> queryBeans = new ArrayList<FormQueryBean>();
        if(Strings.isNotBlank(ids)){
            String[] id = ids.split(",");
            for (String idText : id) {
                FormQueryBean queryBean = getFormQueryBean(Long.valueOf(idText));
                if(queryBean!=null){
                    queryBeans.add(queryBean);
                }
            }
            return queryBeans;
        }
        return queryBeans;
    }

    /**
     * 获取报表信息
     * @param ids
     * @return
     */
    public List<FormReportBean> getFormReportBean(String ids) {
        List<FormReportBean> queryBeans = new ArrayList<FormReportBean>();
        // Same parsing as the query version, with the ids matched against each report's definition
        // id.
        if(Strings.isNotBlank(ids)){
            String[] id = ids.split(",");
            for (String idText : id) {
                FormReportBean queryBean = getFormReportBean(Long.valueOf(idText));
                if(queryBean!=null){
                    queryBeans.add(queryBean);
                }
            }
            return queryBeans;
        }
        return queryBeans;
    }

    /**
     * 添加表单报表信息
     * @param report
     */
    public void addFormReportBean(FormReportBean report) {
        this.formReportList.add(report);
    }

    /**
     * 获取报表信息
     * @param id
     * @return
     */
    public FormReportBean getFormReportBean(long id) {
        for (FormReportBean fqb : formReportList) {
            // Reports without a definition are skipped, and the first report whose definition id
            // equals the argument wins.
            if (fqb.getReportDefinition() != null && fqb.getReportDefinition().getId() == id) {
                return fqb;
            }
        }
        return null;
    }

    /**
     * 根据字段名返回字段对象
     *
     * @param fieldName
     *            字段名称
     * @param needConstantField 未找到时是否查找主表常量字段
     * @return 返回字段对象
     */
    public FormFieldBean getFieldBeanByName(String fieldName,boolean needConstantField) {
        // Tables are searched in order and the first table holding the name wins. Only when none
        // does, and needConstantField is set, is the name tried as a MasterTableField key; the
        // bean found that way gets the master table's name as its owner, so a master table must
        // exist in that case.
        if (Strings.isBlank(fieldName)) {
            return null;
        }
        FormFieldBean returnFieldBean = null;
        for (FormTableBean tempFormTableBean : tableList) {
            returnFieldBean = tempFormTableBean.getFieldBeanByName(fieldName);
            if (returnFieldBean != null) {
                break;
            }
        }
        if (returnFieldBean == null && needConstantField) {
            Enums.MasterTableField masterTableField = Enums.MasterTableField.getEnumByKey(fieldName);
            if (masterTableField != null) {
                returnFieldBean = masterTableField.getFormFieldBean();
                returnFieldBean.setOwnerTableName(getMasterTableBean().getTableName());
            }
        }
        return returnFieldBean;
    }

    public FormFieldBean getFieldBeanByName(String fieldName) {
        return getFieldBeanByName(fieldName, false);
    }


    /**
     * 根据字段显示名称返回字段对象
     *
     * @param display
     *            字段显示名称
     * @return 返回字段对象
     */
    public FormFieldBean getFieldBeanByDisplay(String display) {
        // A display that is null or only whitespace gives null at once; otherwise the first table
        // with a match wins.
        if (display == null || "".equals(display.trim())) {
            return null;
        }
        FormFieldBean returnFieldBean = null;
        for (FormTableBean tempFormTableBean : tableList) {
            returnFieldBean = tempFormTableBean.getFieldBeanByDisplay(display);
            if (returnFieldBean != null) {
                break;
            }
        }
        return returnFieldBean;
    }


    // 返回所有的字段定义
    public List<FormFieldBean> getAllFieldBeans() {
        // A fresh flat list, with tables in table order and each table's fields in its own order;
        // adding to or removing from it leaves the tables unchanged.
        List<FormFieldBean> list = new ArrayList<FormFieldBean>();
        for (FormTableBean tempFormTableBean : tableList) {
            list.addAll(tempFormTableBean.getFields());
        }
        return list;
    }

    /**
     * Collects both enum ids of every field into an insertion-ordered set, so a value shared by
     * several fields, or used for both ids, appears once.
     */
    public Set<Long> getAllEnumIds() {
        Set<Long> ids = new LinkedHashSet<Long>();
        List<FormFieldBean> ffblist = this.getAllFieldBeans();
        for (FormFieldBean ffb : ffblist) {
            ids.add(ffb.getEnumId());
            ids.add(ffb.getFormatEnumId());
        }
        return ids;
    }

    // 返回所有的地图标注字段
    public List<FormFieldBean> getLbsMapMarkedFields() {
        List<FormFieldBean> list = getAllFieldBeans();
        List<FormFieldBean> resList = new ArrayList<FormFieldBean>();
        for (FormFieldBean field : list) {
            // Matches the input type against the MAP_MARKED key without regard to case; fields
            // with a null input type are skipped.
            if (field.getInputType() != null && field.getInputType().equalsIgnoreCase(FormFieldComEnum.MAP_MARKED.getKey())) {
                resList.add(field);
            }
        }
        return resList;
    }

    /**
     * 获取指定字段列表
     *
     * @param fieldComType
     * @return
     */
    public List<FormFieldBean> getFieldsByType(FormFieldComEnum fieldComType) {
        List<FormFieldBean> list = new ArrayList<FormFieldBean>();
        List<FormFieldBean> allFields = this.getAllFieldBeans();
        for (FormFieldBean field : allFields) {
            // Compares keys, so getInputTypeEnum() must return non-null for every field.
            if (field.getInputTypeEnum().getKey().equals(fieldComType.getKey())) {
                list.add(field);
            }
        }
        return list;
    }

    /**
     * 返回所有权限
     *
     * @return
     */
    public List<FormAuthViewBean> getAllFormAuthViewBeans() {
        List<FormAuthViewBean> list = new ArrayList<FormAuthViewBean>();
        for (FormViewBean viewBean : formViewList) {
            list.addAll(viewBean.getOperations());
        }
        return list;
    }

    /**
     * 返回所有的或者有效的权限根据参数来确定，如果参数为true，则是获取所有的，否则是只获取有效的
     *
     * @return
     */
    public List<FormAuthViewBean> getAllFormAuthViewBeans(boolean isNeedDelAuth) {
        // With true, each view's getAllOperations is read; with false, the no-argument overload
        // reads getOperations. Views are taken from the full list in insertion order in both
        // cases.
        if (isNeedDelAuth) {
            List<FormAuthViewBean> list = new ArrayList<FormAuthViewBean>();
            for (FormViewBean viewBean : formViewList) {
                list.addAll(viewBean.getAllOperations());
            }
            return list;
        }
        return this.getAllFormAuthViewBeans();
    }

    /**
     * 返回新建权限
     *
     * @return
     */
    public FormAuthViewBean getNewFormAuthViewBean() {
        // Only the first view of the full list is searched, and its first add-type operation is
        // returned; an empty view list throws IndexOutOfBoundsException.
        FormViewBean viewBean = formViewList.get(0);
        for (FormAuthViewBean favb : viewBean.getOperations()) {
            if (favb.getType().equals(Enums.FormAuthorizationType.add.getKey())) {
                return favb;
            }
        }
        return null;
    }

    /**
     * 返回查询权限
     *
     * @return
     */
    public FormAuthViewBean getShowFormAuthViewBean() {
        FormViewBean viewBean = formViewList.get(0);
        for (FormAuthViewBean favb : viewBean.getOperations()) {
            if (favb.getType().equals(Enums.FormAuthorizationType.show.getKey())) {
                return favb;
            }
        }
        return null;
    }

    /**
     * 返回所有视图的新建权限
     *
     * @return
     */
    public List<FormAuthViewBean> getNewFormAuthViewBeans() {
        List<FormAuthViewBean> list = new ArrayList<FormAuthViewBean>();
        for (FormViewBean viewBean : formViewList) {
            for (FormAuthViewBean favb : viewBean.getOperations()) {
                if (favb.getType().equals(Enums.FormAuthorizationType.add.getKey())) {
                    // Side effect: each returned operation gets a viewName extra attribute holding
                    // its view's name, written into the operation itself.
                    favb.putExtraAttr("viewName", viewBean.getFormViewName());
                    list.add(favb);
                }
            }
        }
        return list;
    }

    /**
     * 返回所有视图的显示和修改权限
     *
     * @return
     */
    public List<FormAuthViewBean> getUpdateAndShowFormAuthViewBeans() {
        List<FormAuthViewBean> list = new ArrayList<FormAuthViewBean>();
        for (FormViewBean viewBean : formViewList) {
            for (FormAuthViewBean favb : viewBean.getOperations()) {
                if (favb.getType().equals(Enums.FormAuthorizationType.show.getKey())
                        || favb.getType().equals(Enums.FormAuthorizationType.update.getKey())) {
                    favb.putExtraAttr("viewName", viewBean.getFormViewName());
                    list.add(favb);
                }
            }
        }
        return list;
    }

    /**
     * 返回字段名和字段显示名对照表
     *
     * @return
     */
    public Map<String, String> getAllFieldNameMap() {
        // Maps field name to display; when two fields share a name, the later one in table order
        // wins.
        Map<String, String> map = new HashMap<String, String>();
        List<FormFieldBean> list = getAllFieldBeans();
        for (FormFieldBean fb : list) {
            map.put(fb.getName(), fb.getDisplay());
        }
        return map;
    }

    /**
     * 字段显示名和字段名称显示对照表
     *
     * @return
     */
    public Map<String, String> getAllFieldDisplayMap() {
        Map<String, String> map = new HashMap<String, String>();
        List<FormFieldBean> list = getAllFieldBeans();
        for (FormFieldBean fb : list) {
            // The reverse map; when displays repeat, the name of the last field in table order is
            // kept.
            map.put(fb.getDisplay(), fb.getName());
        }
        return map;
    }

    /**
     * 返回表单所属模块的枚举类型
     *
     * @return
     */
    public ModuleType getOwnerModuleType() {
        Enums.FormType formType = Enums.FormType.getEnumByKey(this.getFormType());
        // A formType with no enum entry falls back to the collaboration module.
        return formType == null ? ModuleType.collaboration : formType.getModuleType();
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public int getUseFlag() {
        return useFlag;
    }

    public void setUseFlag(int useFlag) {
        this.useFlag = useFlag;
    }

    public FormConditionActionBean getCheckRule() {
        return checkRule;
    }

    public void setCheckRule(FormConditionActionBean checkRule) {
        this.checkRule = checkRule;
    }

    public FormBindBean getBind() {
        return bind;
    }

    public void setBind(FormBindBean bind) {
        this.bind = bind;
    }

    public Map<Long, FormTriggerBean> getTriggerConfigMap() {
        return triggerConfigMap;
    }

    public void setTriggerConfigMap(Map<Long, FormTriggerBean> triggerConfigMap) {
        this.triggerConfigMap = triggerConfigMap;
    }

    /**
     * 克隆表单定义
     *
     * @return
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Deep copy in which each part is cloned against the new bean tempFormBean instead of this
        // one: tables, check rule, views, queries, triggers and bind get tempFormBean, while
        // reports and custom functions use their own no-argument clone.
        FormBean tempFormBean = (FormBean) super.clone();
        tempFormBean.setId(this.id);
        List<FormTableBean> tempTableList = new ArrayList<FormTableBean>();
        for (FormTableBean tempFormTableBean : this.tableList) {
            tempTableList.add((FormTableBean) tempFormTableBean.clone(tempFormBean));
        }
        // The copied tables are installed on tempFormBean before the check rule, views, queries,
        // bind and triggers are cloned against it.
        tempFormBean.setTableList(tempTableList);
        if (this.checkRule != null) {
            tempFormBean.setCheckRule((FormConditionActionBean) this.checkRule.clone(tempFormBean));
        }
        // 表单视图
        List<FormViewBean> tempFormViewList = new ArrayList<FormViewBean>();
        for (FormViewBean tempFormViewBean : this.formViewList) {
            tempFormViewList.add((FormViewBean) tempFormViewBean.clone(tempFormBean));
        }
        List<FormQueryBean> formQueryBeans = new ArrayList<FormQueryBean>();
        for (FormQueryBean formQueryBean : formQueryList) {
            formQueryBeans.add((FormQueryBean) formQueryBean.clone(tempFormBean));
        }
        tempFormBean.setFormQueryList(formQueryBeans);

        List<FormReportBean> formReportBeans = new ArrayList<FormReportBean>();
        for (FormReportBean formReportBean : formReportList) {
            formReportBeans.add((FormReportBean)formReportBean.clone());
            }
        tempFormBean.setFormReportList(formReportBeans);

        List<FormCustomFunction> customList = new ArrayList<FormCustomFunction>();
        for (FormCustomFunction custom : customFunctionList) {
            customList.add((FormCustomFunction)custom.clone());
        }
        tempFormBean.setCustomFunctionList(customList);

        if (this.bind != null) {
            tempFormBean.setBind((FormBindBean) this.bind.clone(tempFormBean));
        }
        // A new LinkedHashMap keeps the original trigger keys and order.
        Map<Long, FormTriggerBean> tempTriggerConfigMap = new LinkedHashMap<Long, FormTriggerBean>();
        Iterator<Entry<Long, FormTriggerBean>> it = this.triggerConfigMap.entrySet().iterator();
        Map.Entry<Long, FormTriggerBean> tempEntry = null;
        while (it.hasNext()) {
            tempEntry = (Map.Entry<Long, FormTriggerBean>) it.next();
            FormTriggerBean ftb = tempEntry.getValue();
            FormTriggerBean cloneFtb = (FormTriggerBean)ftb.clone(tempFormBean);
            tempTriggerConfigMap.put(tempEntry.getKey(),cloneFtb);
        }
        // Unique groups are copied from getUniqueFieldList, so the copy holds the filtered names,
        // without unresolved names or multi-format OUTWRITE fields.
        if (Strings.isNotEmpty(this.getUniqueFieldList())) {
            List<List<String>> temps = new ArrayList<List<String>>();
            for (List<String> strings : this.getUniqueFieldList()) {
                List<String> temp = new ArrayList<String>();
                for (String string : strings) {
                    temp.add(string + "");
                }
                temps.add(temp);
            }
            tempFormBean.setUniqueFieldList(temps);
        }

        // Views and triggers are installed last, and this form's formula variables are added to
        // the copy through addFormulaVar.
        tempFormBean.setFormViewList(tempFormViewList);
        tempFormBean.setTriggerConfigMap(tempTriggerConfigMap);
        tempFormBean.addFormulaVar(this.getReferenceFormulaVar());
        return tempFormBean;
    }

    /**
     * 克隆表和视图，视图内容置空
     *
     * @return
     */
    public Object clone4View() throws CloneNotSupportedException {
        // A lighter copy: tables go through clone4View, and views are cloned with their content
        // set to an empty string; the check rule, queries, reports, bind and triggers are not
        // replaced here.
        FormBean tempFormBean = (FormBean) super.clone();
        tempFormBean.setId(this.id);
        List<FormTableBean> tempTableList = new ArrayList<FormTableBean>();
        for (FormTableBean tempFormTableBean : this.tableList) {
            tempTableList.add((FormTableBean) tempFormTableBean.clone4View(tempFormBean));
        }
        tempFormBean.setTableList(tempTableList);

        // 表单视图
        List<FormViewBean> tempFormViewList = new ArrayList<FormViewBean>();
        for (FormViewBean tempFormViewBean : this.formViewList) {
            FormViewBean viewBean=(FormViewBean) tempFormViewBean.clone(tempFormBean);
            viewBean.setFormViewContent("");
            tempFormViewList.add(viewBean);
        }
        tempFormBean.setFormViewList(tempFormViewList);

        return tempFormBean;
    }

    public FormDefinition toFormDefinition() throws BusinessException {
        // Builds the storage record. Bind, extension, field, query, report, trigger and view data
        // are the XML strings from the get...Info methods, the style comes from getFormStyleXML,
        // the delete flag is set to 0, and prepareFlag and sourceStr are copied as they are. Any
        // BusinessException from the builders passes through.
        FormDefinition formDefinition = new FormDefinition();
        // 唯一约束字段存放在扩展信息里面
        formDefinition.setAppbindInfo(this.getBindInfo());
        formDefinition.setCategoryId(this.getCategoryId());
        formDefinition.setCreateId(this.getCreatorId());
        formDefinition.setCreateTime(this.getCreateDate());
        formDefinition.setDeleteFlag(0);
        formDefinition.setExtensionsInfo(this.getExtendInfo());
        formDefinition.setFieldInfo(this.getFieldInfo());
        formDefinition.setFormType(this.getFormType());
        formDefinition.setId(this.getId());
        formDefinition.setName(this.getFormName());
        formDefinition.setQueryInfo(this.getQueryInfo());
        formDefinition.setReportInfo(this.getReportInfo());
        formDefinition.setState(this.getState());
        formDefinition.setTriggerInfo(this.getTriggerInfo());
        formDefinition.setUseFlag(this.getUseFlag());
        formDefinition.setViewInfo(this.getViewInfo());
        formDefinition.setFormStyle(this.getFormStyleXML());
        formDefinition.setPrepareFlag(prepareFlag);
        formDefinition.setSourceType(sourceStr);
        return formDefinition;
    }

    public List<CtpFormula> getFormulaList() {
        List<CtpFormula> list = new ArrayList<CtpFormula>();
        // Gathers the formulas of this form for storage in this order: check rule, field
        // conditions, field relations, triggers, bind templates, queries, and then every view
        // permission, including those returned only by getAllOperations.
        if (checkRule != null) {
            list.addAll(checkRule.getAllFormulaList());
        }


        FormCacheManager cacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        // Holds the ids of relation formulas; a trigger formula whose id is already among them is
        // skipped.
        Set<Long> relationFormulaId = new HashSet<Long>();
        for (FormFieldBean fieldBean : getAllFieldBeans()) {
            if (fieldBean.getFormConditionList() != null) {
                for (FormConditionActionBean formCondition : fieldBean.getFormConditionList()) {
                    list.addAll(formCondition.getAllFormulaList());
                }
            }
            if (fieldBean.getFormRelation() != null) {
                FormFormulaBean formula = null;
                // Relation formula text in the formulaStr extra attribute is parsed into a new
                // bean, which takes the relation's viewConditionId when one is set. Without that
                // text, a set viewConditionId is loaded through the cache instead; a
                // BusinessException there is logged and that relation adds nothing.
                if (fieldBean.getFormRelation().getExtraAttr("formulaStr") != null) {
                    formula = new FormFormulaBean(this);
                    formula.loadFromFormula((String) fieldBean.getFormRelation().getExtraAttr("formulaStr"));
                    if (fieldBean.getFormRelation().getViewConditionId() != null) {
                        formula.setFormulaId(fieldBean.getFormRelation().getViewConditionId());
                    }
                } else if (fieldBean.getFormRelation().getViewConditionId() != null) {
                    try {
                        formula = cacheManager.loadFormFormulaBean(this, fieldBean.getFormRelation().getViewConditionId());
                    } catch (BusinessException e) {
                        LOGGER.error("加载表单关联条件时异常！",e);
                    }
                }
                // Side effect: the relation's viewConditionId is set to the formula's id, so the
                // relation points at the id saved here.
                if (formula != null) {
                    relationFormulaId.add(formula.getFormulaId());
                    list.add(newCTPFormula4Save(formula, 2));
                    fieldBean.getFormRelation().setViewConditionId(formula.getFormulaId());
                }
            }
        }

        List<FormTriggerBean> triggerList = this.getTriggerList();
        for (FormTriggerBean formTriggerBean : triggerList) {
            List<FormFormulaBean> formulaList = formTriggerBean.findAllFormulaList();
            for (FormFormulaBean formulaBean : formulaList) {
                // Trigger formulas that are null or have a null id are skipped as well.
                if (formulaBean != null && formulaBean.getFormulaId() != null && !relationFormulaId.contains(formulaBean.getFormulaId())) {
                    list.add(newCTPFormula4Save(formulaBean, 2));
                }
            }
        }

        // Every auth in the bind's unflow template map that has a formula contributes one,
        // whatever the form type.
        Map<String, FormBindAuthBean> authMap = bind.getUnFlowTemplateMap();
        Set<String> set = authMap.keySet();
        for (String s : set) {
            FormBindAuthBean formBindAuthBean = authMap.get(s);
            FormFormulaBean formulaBean = formBindAuthBean.getFormFormulaBean();
            if (formulaBean != null) {
                list.add(newCTPFormula4Save(formulaBean, 2));
            }
        }
        for (FormQueryBean fqb : formQueryList) {
            // A system condition is saved only when it has a formula id, while a user condition is
            // saved whenever it is present.
            if (fqb.getSystemCondition() != null && fqb.getSystemCondition().getFormulaId() != null) {
                list.add(newCTPFormula4Save(fqb.getSystemCondition(), 2));
            }
            if (fqb.getUserCondition() != null) {
                list.add(newCTPFormula4Save(fqb.getUserCondition(), 2));
            }
        }

        for (FormAuthViewBean favb : this.getAllFormAuthViewBeans(true)) {
            for (FormConditionActionBean fcab : favb.getFormConditionActionBeanList()) {
                if (fcab != null) {
                    list.addAll(fcab.getAllFormulaList());
                }
            }
        }
        return list;
    }

    public CtpFormula newCTPFormula4Save(FormFormulaBean formulaBean, int formulaType) {
        // Callers in this class pass 2 for condition formulas and 1 for result formulas. A formula
        // with no id gets a new id on the CtpFormula only, and a stack trace is logged through
        // FormUtil; the bean keeps its null id, so each such call yields a different id.
        String executeFormula = formulaBean.getExecuteFormulaForGroove();
        String formulaXML = formulaBean.getXmlString(0);
        CtpFormula ctpFormula = new CtpFormula();
        ctpFormula.setId(formulaBean.getFormulaId());
        if(formulaBean.getFormulaId() == null) {
            ctpFormula.setNewId();
            FormUtil.showStackTrace(this.getId() + " 计算式id设置值为空,重置id！");
        }
        ctpFormula.setFormulaType(formulaType);
        ctpFormula.setExpression(executeFormula);
        ctpFormula.setExpressionXml(formulaXML);
        // The owner is always this form with owner type 1, and the creator is the current user
        // from AppContext at call time.
        ctpFormula.setOwnerType(1);
        ctpFormula.setOwnerId(this.getId());
        ctpFormula.setCreateUser(AppContext.currentUserId());
        ctpFormula.setCreateDate(new Date());
        ctpFormula.setDescription(formulaBean.getFormulaDescription());
        return ctpFormula;
    }

    public List<CtpFormulaCondition> getFormulaConditionList() {
        // Builds one condition record for the check rule, one per field condition and one per
        // non-null permission condition, including permissions that only getAllOperations returns;
        // the order follows getFormulaList.
        List<CtpFormulaCondition> list = new ArrayList<CtpFormulaCondition>();
        if (checkRule != null) {
            list.add(newCTPFormulaCondition4Save(checkRule));
        }
        for (FormFieldBean fieldBean : getAllFieldBeans()) {
            if (fieldBean.getFormConditionList() != null) {
                for (FormConditionActionBean conditionBean : fieldBean.getFormConditionList()) {
                    list.add(newCTPFormulaCondition4Save(conditionBean));
                }
            }
        }

        for (FormAuthViewBean favb : this.getAllFormAuthViewBeans(true)) {
            for (FormConditionActionBean fcab : favb.getFormConditionActionBeanList()) {
                if (fcab != null) {
                    list.add(newCTPFormulaCondition4Save(fcab));
                }
            }
        }
        return list;
    }

    public CtpFormulaCondition newCTPFormulaCondition4Save(FormConditionActionBean conditionActionBean) {
        CtpFormulaCondition ctpFormulaCondition = new CtpFormulaCondition();
        // Copies the ids and ordering data of the bean; the owner is this form, and the creator
        // and date are taken at call time.
        ctpFormulaCondition.setId(conditionActionBean.getId());
        ctpFormulaCondition.setSerialNumber(conditionActionBean.getSerialNumber());
        ctpFormulaCondition.setActionType(conditionActionBean.getActionType());
        ctpFormulaCondition.setKeyword(conditionActionBean.getKeyword());
        ctpFormulaCondition.setCondtionId(conditionActionBean.getConditionId());
        ctpFormulaCondition.setActionId(conditionActionBean.getActionId());
        ctpFormulaCondition.setFieldId(conditionActionBean.getFieldId());
        ctpFormulaCondition.setOwnerId(this.getId());
        ctpFormulaCondition.setSortNumber(conditionActionBean.getSortNumber());

        ctpFormulaCondition.setCreateUser(AppContext.currentUserId());
        ctpFormulaCondition.setCreateDate(new Date());
        return ctpFormulaCondition;
    }

    /**
     * One entry per field with a FormRelation, in table and field order.
     */
    public List<FormRelation> getRelationList() {
        List<FormRelation> list = new ArrayList<FormRelation>();
        for (FormFieldBean fieldBean : getAllFieldBeans()) {
            FormRelation formRelation = fieldBean.getFormRelation();
            if (formRelation != null) {
                list.add(formRelation);
            }
        }
        return list;
    }

    /**
     *
     * @param fieldBean 条件所属的字段
     * @param conditionFormula 条件公式
     * @param resultFormula 结果公式
     * @param type 动作类型
     * @param serialNum 板块ID
     * @param sort 关联关系的顺序
     * @param keyword 关联关系的Keyword
     */
    public FormConditionActionBean getFormConditionActionBean(FormFieldBean fieldBean, String conditionFormula,
            String resultFormula, int type, Long serialNum, int sort, String keyword) {
        return getFormConditionActionBean(fieldBean, conditionFormula, resultFormula, type, serialNum, sort, keyword, null, null);
    }
    
    /**
     *
     * @param fieldBean 条件所属的字段
     * @param conditionFormula 条件公式
     * @param resultFormula 结果公式
     * @param type 动作类型
     * @param serialNum 板块ID
     * @param sort 关联关系的顺序
     * @param keyword 关联关系的Keyword
     * @param conditionDescription 备注
     * @param resultFormulaDescription 备注
     */
    public FormConditionActionBean getFormConditionActionBean(FormFieldBean fieldBean, String conditionFormula,
            String resultFormula, int type, Long serialNum, int sort, String keyword, String conditionDescription, String resultFormulaDescription) {
        FormConditionActionBean formConditionActionBean = new FormConditionActionBean();
        FormFormulaBean conditionBean = null;
        FormFormulaBean resultBean = null;
        // A condition formula that is null, empty or "0" means there is no condition, and the
        // condition id is then 0; otherwise the text is parsed into a bean and also kept as the
        // conditionFormula extra attribute.
        if (conditionFormula != null && !"".equals(conditionFormula) && !"0".equals(conditionFormula)) {
            conditionBean = new FormFormulaBean(this);
            conditionBean.loadFromFormula(conditionFormula);
            conditionBean.setFormulaDescription(conditionDescription);
            formConditionActionBean.putExtraAttr("conditionFormula", conditionFormula);
        }

        // Every call gets a fresh UUIDLong id, so building the same settings twice gives two
        // distinct beans; a null serial number becomes 0.
        formConditionActionBean.setId(UUIDLong.longUUID());
        formConditionActionBean.setSerialNumber(serialNum == null ? 0 : serialNum);
        formConditionActionBean.setActionType(type);
        formConditionActionBean.setConditionId(conditionBean == null ? 0 : conditionBean.getFormulaId());
        // For FORM_AUTHORITY the result text is the action id itself: null gives 0, and
        // non-numeric text makes Long.parseLong throw NumberFormatException. Other types parse
        // non-empty result text into a formula bean and use its id, or use 0 when the text is
        // empty.
        if (type == Enums.FormulaConditionType.FORM_AUTHORITY.getKey()) {
            formConditionActionBean.setActionId(resultFormula == null ? 0 : Long.parseLong(resultFormula));
        } else {

            if (resultFormula != null && !"".equals(resultFormula)) {
                resultBean = new FormFormulaBean(this);
                resultBean.loadFromFormula(resultFormula);
                resultBean.setFormulaDescription(resultFormulaDescription);
                formConditionActionBean.putExtraAttr("resultFormula", resultFormula);
            }
            formConditionActionBean.setActionId(resultBean == null ? 0 : resultBean.getFormulaId());
        }
        formConditionActionBean.setOwnerId(this.getId());
        formConditionActionBean.setFieldId(fieldBean == null ? 0 : fieldBean.getId());
        formConditionActionBean.setKeyword(keyword);
        formConditionActionBean.setSortNumber(sort);
        // CtpFormula records are built here, condition as type 2 and result as type 1, and stored
        // with setAllFormulaList next to the two formula beans.
        List<CtpFormula> list = new ArrayList<CtpFormula>();
        if (conditionBean != null) {
            list.add(newCTPFormula4Save(conditionBean, 2));
        }
        if (resultBean != null) {
            list.add(newCTPFormula4Save(resultBean, 1));
        }
        formConditionActionBean.setAllFormulaList(list);
        formConditionActionBean.setConditionFormulaBean(conditionBean);
        formConditionActionBean.setActionFormulaBean(resultBean);
        return formConditionActionBean;
    }

    public List<FormRelation> getInRelationListByFieldName(String fieldName) {
        List<FormRelation> list = new ArrayList<FormRelation>();
        for (FormFieldBean fieldBean : getAllFieldBeans()) {
            FormRelation formRelation = fieldBean.getFormRelation();
            // Returns the relations whose target attribute equals fieldName; relations with a null
            // target attribute are skipped.
            if (formRelation != null && formRelation.getToRelationAttr() != null && formRelation.getToRelationAttr().equals(fieldName)) {
                list.add(formRelation);
            }
        }
        return list;
    }

    public List<FormResource> toResource4FormBean() throws BusinessException {
        List<FormResource> returnList = new ArrayList<FormResource>();
        // The list always starts with the default-input resource, which gets a fresh id and its
        // content from toInputXML4AppResource(0). After it come the views of the full list, each
        // directly followed by its permissions from getAllOperations; view and permission
        // resources reuse the view's and the permission's own ids.
        FormResource formResource = new FormResource();
        returnList.add(formResource);
        formResource.setId(UUIDLong.longUUID());
        formResource.setFormId(getId());
        formResource.setResourceName("/UserDefineXML/defaultInput.xml");
        formResource.setPropertyName("defaultInput.xml");
        formResource.setPropertyType(Enums.FormResourcePropertyTypeEnum.DefaultInput.getKey());
        formResource.setContent(this.toInputXML4AppResource(0));

        for (FormViewBean fvb : this.getAllViewList()) {
            formResource = new FormResource();
            returnList.add(formResource);
            formResource.setId(fvb.getId());
            formResource.setFormId(this.getId());
            formResource.setPropertyName(fvb.getFormViewFileName());
            formResource.setPropertyType(Enums.FormResourcePropertyTypeEnum.View.getKey());
            formResource.setResourceName("/extend/OutViewFile/" + fvb.getFormViewFileName());
            formResource.setContent(fvb.toXML4Resource(0));
            //插入对应的FormAuthViewBean的内容
            for (FormAuthViewBean favb : fvb.getAllOperations()) {
                formResource = new FormResource();
                returnList.add(formResource);
                formResource.setId(favb.getId());
                formResource.setFormId(this.getId());
                formResource.setPropertyName(favb.getFileName());
                formResource.setPropertyType(Enums.FormResourcePropertyTypeEnum.Operation.getKey());
                formResource.setResourceName("/UserDefineXML/" + favb.getFileName());
                formResource.setContent(favb.toXML4Resource(0, this));
            }
        }
        return returnList;
    }

    /**
     * 空实现
     *
     * @param beanAttr
     */
    public void convertDesignJSON2FormBean(Map<String, String> beanAttr) {
    }

    /**
     * 收集校验规则公式中需要重定向的字段信息
     * @return
     * @throws BusinessException
     */
    private List<FormValidateResultBean> getCheckRule4BizRedirect() throws BusinessException {
    	// Builds one result bean for each field that the check rule's condition formula reports
    	// through validateFormula4BizRedirect. Each bean shows a localized master-table or
    	// sub-table prefix before the field's display name and is marked as needing a redirect at
    	// the check-rule place. With no check rule, or no condition formula, the list stays empty.
    	List<FormValidateResultBean> arrayList = new ArrayList<FormValidateResultBean>();
        FormValidateResultBean checkRuleValidateBean = null;
    	if(this.checkRule!=null){
    		FormFormulaBean checkRuleFormula = this.checkRule.getConditionFormulaBean();
    		if(checkRuleFormula!=null){
    			List<FormulaValidateResultBean> allValidate = checkRuleFormula.validateFormula4BizRedirect();
    			for (FormulaValidateResultBean validateResult : allValidate) {
    				checkRuleValidateBean = new FormValidateResultBean();
    				FormFieldBean inFormulaOrgField = validateResult.getFieldBean();
    				checkRuleValidateBean.setResultBean(validateResult);
    				if(inFormulaOrgField.isMasterField()){
    					checkRuleValidateBean.setName4Show("["+ResourceUtil.getString("form.base.mastertable.label")+"] "+inFormulaOrgField.getDisplay());
    				}else{
    					checkRuleValidateBean.setName4Show("["+ResourceUtil.getString("formoper.dupform.label")+"] "+inFormulaOrgField.getDisplay());
    				}
    				checkRuleValidateBean.setName4System(inFormulaOrgField.getName());
    				checkRuleValidateBean.setType4System(inFormulaOrgField.getInputType());
    				// The field's input type must match a FormFieldComEnum key, since getText is
    				// called on the lookup result.
    				checkRuleValidateBean.setType4Show(FormFieldComEnum.getEnumByKey(inFormulaOrgField.getInputType()).getText());
    				checkRuleValidateBean.setLocation4Show(BizEnums.BizRedirectInfoPosition.CheckRulePlace.getName());
    				checkRuleValidateBean.setLocation4System(String.valueOf(BizEnums.BizRedirectInfoPosition.CheckRulePlace.getKey()));
    				checkRuleValidateBean.setNeedRedirect(true);
    				arrayList.add(checkRuleValidateBean);
    			}
    			return arrayList;
    		}
    	}
    	return arrayList;
    }
    /**
     * 按设置分类收集需要重定向的信息，转换为JSON
     * @return
     * @throws BusinessException
     */
    public Map<String,String> convertFormBean2RedirectJSON() throws BusinessException, CloneNotSupportedException{
    	// Results are grouped under the keys baseset, authset, queryset, reportset, bindset,
    	// triageset and linkageset; baseset joins the check-rule results, the table results and
    	// every trigger's echo settings.
    	Map<String,String> map = new HashMap<String, String>();
    	List<FormValidateResultBean> arrayList = new ArrayList<FormValidateResultBean>();
    	//基础设置
    	arrayList.addAll(getCheckRule4BizRedirect());
    	for (FormTableBean table : this.getTableList()) {
    		List<FormValidateResultBean> result = table.convertFormTableBean2RedirectJSON();
    		if(result!=null){
    			arrayList.addAll(result);
    		}
		}
    	//关联设置
    	for (Entry<Long, FormTriggerBean> trigger : this.getTriggerConfigMap().entrySet()) {
			arrayList.addAll(trigger.getValue().convertFormEchoSetting2RedirectJSON());
		}
    	map.put("baseset", JSONUtil.toJSONString(arrayList));
    	// One list is reused for several groups: each group is turned into a JSON string before
    	// the clear, so clearing does not change what is already in the map.
    	arrayList.clear();
    	//权限设置
    	for (FormViewBean view : this.getFormViewList()) {
    		// Permissions are read only from getFormViewList(), which gives the RentedexForm views
    		// when any exist.
    		arrayList.addAll(view.convertFormViewBean2Redirect());
		}
    	map.put("authset", JSONUtil.toJSONString(arrayList));
    	arrayList.clear();
    	//查询设置
    	for (FormQueryBean query : this.getFormQueryList()) {
    		arrayList.addAll(query.convertFormQueryBean2Redirect());
		}
    	map.put("queryset", JSONUtil.toJSONString(arrayList));
    	arrayList.clear();
    	//报表设置
    	for (FormReportBean reportBean : this.getFormReportList()) {
    		arrayList.addAll(reportBean.convertFormReportBean2Redirect(this));
        }
    	map.put("reportset", JSONUtil.toJSONString(arrayList));
    	// The bind bean produces its own bindset JSON.
    	map.put("bindset", this.getBind().convertFormBindBean2RedirectJSON());
    	List<FormValidateResultBean> triggerBeans = new ArrayList<FormValidateResultBean>();
		List<FormValidateResultBean> linkageBeans = new ArrayList<FormValidateResultBean>();
    	// A second pass over the triggers fills the trigger group and the linkage group together.
    	for (Entry<Long, FormTriggerBean> trigger : this.getTriggerConfigMap().entrySet()) {
			triggerBeans.addAll(trigger.getValue().convertFormTriaggeBean2RedirectJSON());
			linkageBeans.addAll(trigger.getValue().convertFormLinkage2RedirectJSON());
    	}
    	map.put("triageset", JSONUtil.toJSONString(triggerBeans));
    	map.put("linkageset", JSONUtil.toJSONString(linkageBeans));
    	return map;
    }

    /**
     * 按设置分类将重定向JSON写回FormBean
     * @throws BusinessException
     */
    public void convertRedirectJSON2FormBean(String catg,String json) throws NumberFormatException, BusinessException{
    	// catg selects one group: "1" basic settings, "2" view permissions, "3" queries, "4"
    	// reports, "5" bind, and "6" and "7" both go to triggers; any other value changes nothing.
    	if("1".equals(catg)){//基础设置
    		convertRedirectJSON2BasicSet(json);
    	}else if("2".equals(catg)){//权限设置
    		convertRedirectJSON2FormViewBean(json);
    	}else if("3".equals(catg)){//查询设置
    		convertRedirectJSON2FormQueryBean(json);
    	}else if("4".equals(catg)){//报表设置
    		convertRedirectJSON2FormReportBean(json);
    	}else if("5".equals(catg)){//绑定设置
    		this.getBind().convertRedirectJSON2FormBindBean(this,json);
    	}else if("6".equals(catg)||"7".equals(catg)){//回填设置与同步设置
    		// The JSON may be an array of objects or a single object. Each entry carries
    		// firstReference, the trigger id, which must exist in triggerConfigMap, since the bean
    		// is used without a null check.
    		Object obj = JSONUtil.parseJSONString(json);
    		if(obj instanceof List){
    			List<Map<String,Object>> temp = (List<Map<String , Object>>) obj;
    			for (Map<String, Object> map : temp) {
    	    		this.getFormTriggerBean(Long.parseLong(map.get("firstReference").toString())).convertRedirectJSON2FormTriggerBean(map);
    			}
    		}else if(obj instanceof Map){
    			Map<String, Object> map = (Map<String, Object>) obj ;
        		this.getFormTriggerBean(Long.parseLong(map.get("firstReference").toString())).convertRedirectJSON2FormTriggerBean(map);
    		}
    	}
    }
    /**
     * 此方法用将基础设置的JSON转化入FormBean中
     * @throws BusinessException
     */
    private void convertRedirectJSON2BasicSet(String json )throws BusinessException{
    	//传入数组对象
    	Object jsonObj = JSONUtil.parseJSONString(json);
    	// Each array element is one redirect entry: name4System names the field, location4System
    	// picks the branch below, value4System and newValue carry the old and new values, and the
    	// three reference keys locate formulas or triggers.
    	JSONArray jsonArray = JSONArray.fromObject(jsonObj);
    	if(jsonArray!=null&&jsonArray.size()>0){
    		for(Object obj : jsonArray){
    			JSONObject redirectBean = JSONObject.fromObject(obj);
        		String fieldName = (String) redirectBean.get("name4System");
        		FormFieldBean fieldBean =this.getFieldBeanByName(fieldName);
        		String locationKey = (String) redirectBean.get("location4System");
        		String value = (String)redirectBean.get("value4System");
        		String newValue = (String)redirectBean.get("newValue");
        		String firstReference = (String)redirectBean.get("firstReference");
        		String secondReference = (String)redirectBean.get("secondReference");
        		String thirdReference = (String)redirectBean.get("thirdReference");
        		// Only a relation field whose relation targets data_relation_member, at the
        		// DataRelationHR place, gets its view attribute replaced by the value.
        		if(fieldBean!=null&&locationKey!=null
        				&&String.valueOf(BizEnums.BizRedirectInfoPosition.DataRelationHR.getKey()).equals(locationKey)&&
        				FormFieldComEnum.RELATION.getKey().equals(fieldBean.getInputType())
        				&&fieldBean.getFormRelation()!=null&&
        				fieldBean.getFormRelation().getToRelationAttrType() == FormRelationEnums.ToRelationAttrType.data_relation_member.getKey()){
        			//字段组织架构匹配
        			FormRelation formRelation  = fieldBean.getFormRelation();
        			formRelation.setViewAttr(value);
        			fieldBean.setFormRelation(formRelation);
        		}else if(fieldBean!=null&&locationKey!=null
        				&&(String.valueOf(BizEnums.BizRedirectInfoPosition.CustomControl.getKey()).equals(locationKey)
        				||String.valueOf(BizEnums.BizRedirectInfoPosition.DeePlugin.getKey()).equals(locationKey))){
        			//dee插件替换
        			String inputType = FormFieldComEnum.getEnumByKey(value)==null?FormFieldComEnum.TEXT.getKey():value;
        			// A value that is not a known FormFieldComEnum key turns the field into a TEXT
        			// field; in every case the field type becomes VARCHAR.
        			fieldBean.setInputType(inputType);
        			fieldBean.setFieldType(FieldType.VARCHAR.getKey());
        		}else if(fieldBean!=null&&locationKey!=null
        				&&(String.valueOf(BizEnums.BizRedirectInfoPosition.LBSRelationPlace.getKey()).equals(locationKey)
        				||String.valueOf(BizEnums.BizRedirectInfoPosition.LBSControl.getKey()).equals(locationKey))){
        			//数据关联或地图定位数据替换
        			String inputType = FormFieldComEnum.getEnumByKey(value)==null?FormFieldComEnum.TEXT.getKey():value;
        			// The LBS relation and LBS control places get the same input-type and VARCHAR
        			// replacement as the branch above.
        			fieldBean.setInputType(inputType);
        			fieldBean.setFieldType(FieldType.VARCHAR.getKey());
        		}else if(locationKey!=null&&String.valueOf(BizEnums.BizRedirectInfoPosition.CheckRulePlace.getKey()).equals(locationKey)){
        			//校验公式
        			this.checkRule.getConditionFormulaBean().updateFormula4Bizrdirect(value, newValue);
        			// The check rule's condition formula is rewritten by replacing value with
        			// newValue, and its stored CtpFormula list is then rebuilt as one type 2
        			// record. This branch needs a check rule with a condition formula.
        			List<CtpFormula> list = new ArrayList<CtpFormula>();
        	        if (this.checkRule.getConditionFormulaBean() != null) {
        	            list.add(this.newCTPFormula4Save(this.checkRule.getConditionFormulaBean(), 2));
        	        }
        	        this.checkRule.setAllFormulaList(list);
        		}else if(locationKey!=null&&String.valueOf(BizEnums.BizRedirectInfoPosition.FormulaPlace.getKey()).equals(locationKey)){
        			//公式
        			FormFieldBean formulaFieldBean = this.getFieldBeanByName(firstReference);
        			// firstReference names the field, secondReference the condition-action bean
        			// id, and thirdReference the formula id. The matching condition or result
        			// formula is rewritten, and that bean's formula list is rebuilt with the
        			// condition as type 2 and the result as type 1.
        			List<FormConditionActionBean> formConditionList = formulaFieldBean.getFormConditionList();
        			for (FormConditionActionBean fcab : formConditionList) {
						if(String.valueOf(fcab.getId()).equals(secondReference)){
							FormFormulaBean conditionBean = fcab.getConditionFormulaBean();
				            FormFormulaBean actionBean = fcab.getActionFormulaBean();
				            if(conditionBean!=null&&String.valueOf(conditionBean.getFormulaId()).equals(thirdReference)){
				            	//修改条件公式
				            	conditionBean.updateFormula4Bizrdirect(value, newValue);
				            }else if(actionBean!=null&&String.valueOf(actionBean.getFormulaId()).equals(thirdReference)){
				            	//修改结果公式
				            	actionBean.updateFormula4Bizrdirect(value, newValue);
				            }
				            List<CtpFormula> list = new ArrayList<CtpFormula>();
				            if (conditionBean != null) {
				                list.add(this.newCTPFormula4Save(conditionBean, 2));
				            }
				            if (actionBean != null) {
				                list.add(this.newCTPFormula4Save(actionBean, 1));
				            }
				            fcab.setAllFormulaList(list);
						}
					}
        		}else if(locationKey!=null&&String.valueOf(BizEnums.BizRedirectInfoPosition.ECHOSETTING.getKey()).equals(locationKey)){
        			//回显设置
        			FormTriggerBean triggerBean = this.getFormTriggerBean(Long.parseLong(firstReference));
        			// firstReference is the trigger id, and the whole entry is passed to that
        			// trigger as a Map.
        			triggerBean.convertRedirectJSON2FormTriggerBean((Map<String, Object>) obj);
        		}
    		}
    	}
    }
    private void convertRedirectJSON2FormViewBean(String json) {
    	//传入的JSON可能是数组或者对象
    	List<Map<String, Object>> jsonList = null;
		// A single object is normalized to a one-entry list; a parse result that is neither a list
		// nor a map leaves jsonList null.
		Object obj = JSONUtil.parseJSONString(json);
		if(obj instanceof List){
			jsonList = (List<Map<String, Object>>) obj;
		}else if(obj instanceof Map){
			Map<String, Object> map = (Map<String, Object>) obj;
			jsonList = new ArrayList<Map<String,Object>>();
			jsonList.add(map);
		}
		for (Map<String,Object> map : jsonList) {
			String firstReference = map.get("firstReference").toString();
			String secondReference = map.get("secondReference").toString();
			// firstReference is the view id and secondReference the permission id inside that
			// view; both must exist, as the lookups are chained without null checks.
			this.getFormView(Long.valueOf(firstReference)).getAuthorizaton(Long.valueOf(secondReference)).updateRedirectFormAuthViewBean(map,this);
		}
	}

    private void convertRedirectJSON2FormQueryBean(String json) {
    	//传入的JSON可能是数组或者对象
    	List<Map<String, Object>> jsonList = null;
		Object obj = JSONUtil.parseJSONString(json);
		if(obj instanceof List){
			jsonList = (List<Map<String, Object>>) obj;
		}else if(obj instanceof Map){
			Map<String, Object> map = (Map<String, Object>) obj;
			jsonList = new ArrayList<Map<String,Object>>();
			jsonList.add(map);
		}
		String firstReference = null;
		for (Map<String,Object> map : jsonList) {
			firstReference = map.get("firstReference").toString();
			// firstReference is the query id, and a query with that id must exist.
			this.getFormQueryBean(Long.valueOf(firstReference)).updateRedirectFormQueryBean(map);
		}
	}

	private void convertRedirectJSON2FormReportBean(String json) {
    	//传入的JSON可能是数组或者对象
    	List<Map<String, Object>> jsonList = null;
		Object obj = JSONUtil.parseJSONString(json);
		if(obj instanceof List){
			jsonList = (List<Map<String, Object>>) obj;
		}else if(obj instanceof Map){
			Map<String, Object> map = (Map<String, Object>) obj;
			jsonList = new ArrayList<Map<String,Object>>();
			jsonList.add(map);
		}
		String firstReference = null;
		for (Map<String,Object> map : jsonList) {
			firstReference = map.get("firstReference").toString();
			// firstReference is a report definition id, matched through getFormReportBean(long),
			// which must find a report.
			this.getFormReportBean(Long.valueOf(firstReference)).updateRedirectFormReportBean(map, this);
		}
	}

	public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public List<FormQueryBean> getFormQueryList() {
        return formQueryList;
    }

    public void setFormQueryList(List<FormQueryBean> formQueryList) {
        this.formQueryList = formQueryList;
    }

    /**
     * 返回唯一字段列表
     *
     * @return
     */
    public List<List<String>> getUniqueFieldList() {
        // Same as getMasterUniqueFieldList(false), so sub-table fields are kept.
        return this.getMasterUniqueFieldList(false);
    }

    /**
     * 返回唯一字段列表，isMaster为true时排除子表字段
     *
     * @return
     */
    public List<List<String>> getMasterUniqueFieldList(boolean isMaster) {
        // Returns new lists, one per raw group, even when filtering leaves a group empty. For
        // example, raw [["field0001","field0002"]] with field0002 a sub-table field gives
        // [["field0001"]] when isMaster is true, and both names when it is false. Names without a
        // field are always dropped.
        List<List<String>> uniqueFieldList = new ArrayList<List<String>>();
        for (List<String> list : this.uniqueFieldList) {
            List<String> temp = new ArrayList<String>();
            for (String string : list) {
                FormFieldBean ffb = getFieldBeanByName(string);
                if (ffb == null || (isMaster && ffb.isSubField())) {
                    continue;
                }
                //格式为multi的OUTWRITE字段不参与唯一性
                if (ffb.getInputTypeEnum() == FormFieldComEnum.OUTWRITE) {
                    // An OUTWRITE field is kept only when its format type is blank or does not
                    // contain "multi".
                    if (Strings.isBlank(ffb.getFormatType()) || !ffb.getFormatType().contains("multi")) {
                        temp.add(string);
                    }
                } else {
                	temp.add(string);
                }
            }
            uniqueFieldList.add(temp);
        }
        return uniqueFieldList;
    }

    public String getUniqueFieldStr() {
        // Reads the raw names without filtering: each name is followed by a comma and each group
        // by a semicolon, so [["f1","f2"],["f3"]] gives "f1,f2,;f3,;" and no groups give "".
        StringBuilder sb = new StringBuilder("");
        if (Strings.isNotEmpty(this.uniqueFieldList)) {
            for (List<String> list : this.uniqueFieldList) {
                for (String string : list) {
                    sb.append(string).append(",");
                }
                sb.append(";");
            }
        }
        return sb.toString();
    }

    public void setUniqueFieldList(List<List<String>> uniqueFieldList) {
        this.uniqueFieldList = uniqueFieldList;
    }

    /** 是否有多行枚举字段引用了此字段 */
    public boolean isParentmultiEnum(FormFieldBean fieldBean) {
        //判断是否有字段引用了此多行枚举字段
        boolean b = false;
        // True when any field relation of the multiEnum type points its target attribute at this
        // field's name. Every relation of the matched type must have a non-null target attribute,
        // since equals is called on it.
        List<FormRelation> allRelation = this.getRelationList();
        for (FormRelation relation : allRelation) {
            if (relation.getToRelationAttrType() == FormRelationEnums.ToRelationAttrType.data_relation_multiEnum.getKey()
                    && relation.getToRelationAttr().equals(fieldBean.getName())) {
                b = true;
                break;
            }
        }
    	return b;
    }

    /** 是否有图片枚举字段引用了此字段 */
    public boolean isParentImageEnum(FormFieldBean fieldBean) {
    	//判断是否有字段引用了此图片枚举字段
    	boolean b = false;
    	List<FormRelation> allRelation = this.getRelationList();
    	for (FormRelation relation : allRelation) {
    		// Same test as isParentmultiEnum, but for the imageEnum relation type.
    		if (relation.getToRelationAttrType() == FormRelationEnums.ToRelationAttrType.data_relation_imageEnum.getKey()
    				&& relation.getToRelationAttr().equals(fieldBean.getName())) {
    			b = true;
    			break;
    		}
    	}
    	return b;
    }

    /** 获得引用了此字段的多行枚举和图片枚举关联 */
    public List<FormRelation> getEnumRelationByParent(FormFieldBean parentField) {
    	List<FormRelation> allRelation = this.getRelationList();
    	List<FormRelation> relationList = new ArrayList<FormRelation>();
	    for (FormRelation relation : allRelation) {
	        // Collects the relations of either type that point at the parent field's name, in
	        // field order.
	        if ((relation.getToRelationAttrType() == FormRelationEnums.ToRelationAttrType.data_relation_multiEnum.getKey()
	                || relation.getToRelationAttrType() == FormRelationEnums.ToRelationAttrType.data_relation_imageEnum.getKey())
	                && relation.getToRelationAttr().equals(parentField.getName())) {
	            relationList.add(relation);
	        }
	    }
	    return relationList;
    }

    //获得所有板块ID
    public Set<Long> getSerialNumberIds() {
        // Merges the serial number ids of every view into one set, so an id used by several views
        // appears once.
        Set<Long> list = new HashSet<Long>();
        for (FormViewBean viewBean : formViewList) {
            List<Long> temp = viewBean.getSerialNumberIds();
            for (Long id : temp) {
                list.add(id);
            }
        }
        return list;
    }

    /**
     * 返回2的参与计算字段个数次方
     * @return
     */
    public int getFormulaSize() {
        int inFormulaSize = 0;
        List<FormFieldBean> fields = this.getAllFieldBeans();
        for (FormFieldBean field : fields) {
            List<FormConditionActionBean> actions = field.getFormConditionList();
            actions = actions == null ? new ArrayList<FormConditionActionBean>() : actions;
            // 只统计参与计算的字段个数
            if (field.isInCalculate()) {
                // Counts the fields for which isInCalculate holds.
                inFormulaSize += 1;
            }
        }
        // Returns 2 to the power of that count, so 3 such fields give 8 and none give 1. From 31
        // fields on, the double exceeds the int range and the narrowing cast yields
        // Integer.MAX_VALUE.
        return (int) Math.pow(2, new Double(inFormulaSize));
    }

    public void addBindLogField(String fields) {
        // Splits a comma-separated list and appends each part not yet present to the bind's own
        // log field list in place; parts are not trimmed, so "f1, f2" adds " f2".
        String[] fieldArray = fields.split(",");
        List<String> logs = this.bind.getLogFieldList();
        for (String string : fieldArray) {
            if (!logs.contains(string)) {
                logs.add(string);
            }
        }
    }

    /**
     * 指定权限中是否有不可为空的字段
     *
     * @param authId
     * @return
     */
    public boolean hasNotNullableField(long authId) {
        // The permission id must resolve through getAuthViewBeanById, since the result is used
        // without a null check.
        FormAuthViewBean formAuthViewBean = this.getAuthViewBeanById(authId);
        return formAuthViewBean.hasNotNullableField();
    }

    // 生成默认的表单视图HTML
    public String generateFormView() {
        // Needs a master table and at least one permission across the views, since the first
        // permission is taken with get(0).
        FormTableBean masterTableBean = getMasterTableBean();
        List<FormFieldBean> masterFields = masterTableBean.getFields();
        List<FormTableBean> subTables = this.getSubTableBean();
        FormAuthViewBean auth = getAllFormAuthViewBeans().get(0);
        StringBuilder sb = new StringBuilder();
        sb.append("<style type=\"text/css\">");
        sb.append("td span{width:100%}");
        sb.append("td input{width:100%}");
        sb.append("</style>");
        sb.append("<div name=\"").append(masterTableBean.getTableName()).append("\" id=\"").append(masterTableBean.getTableName())
                .append("\">");
        sb.append("<table>");
        // Each master field becomes a two-cell row: its display text, then an @name@ placeholder.
        for (FormFieldBean masterField : masterFields) {
            sb.append("<tr>");
            sb.append("<td>").append(masterField.getDisplay()).append("</td>");
            sb.append("<td>@").append(masterField.getName()).append("@</td>");
            sb.append("</tr>");
        }
        sb.append("</table>");
        for (FormTableBean subTable : subTables) {
            auth.getFormAuthorizationTableBeanByTableName(subTable.getTableName());
            List<FormFieldBean> subTableFields = subTable.getFields();
            // Each sub table becomes a grid table with a header row of field displays and one
            // repeating row of @name@ placeholders.
            sb.append("<table isGrid=\"true\" ").append("id=\"").append(subTable.getTableName()).append("\" name=\"")
                    .append(subTable.getTableName()).append("\" ").append("class=\"xdRepeatingTable msoUcTable\">");
            sb.append("<tbody class=\"xdTableHeader\"><tr>");
            for (FormFieldBean subTableField : subTableFields) {
                sb.append("<th>").append(subTableField.getDisplay()).append("</th>");
            }
            sb.append("</tr></tbody>");
            // The repeating row's path is built from the sub table's display, not its table name.
            sb.append("<tbody xd:xctname=\"RepeatingTable\">").append("<tr recordid=\"\"").append(" path=\"").append("my:group/")
                    .append("my:").append(subTable.getDisplay()).append("\"").append(">");
            for (FormFieldBean subTableField : subTableFields) {
                sb.append("<td>@").append(subTableField.getName()).append("@</td>");
            }
            sb.append("</tr></tbody>");
            sb.append("</table>");
        }
        sb.append("</div>");
        return sb.toString();
    }

    public void loadFormStyle(Element element) {
        // Reads the trimmed VALUE text as the form style. Then, for each TABLESTYLE child whose
        // name attribute, converted through FormCharset.selfXML2JDK, matches a table, that table
        // loads its own style; unknown table names are skipped.
        Element e = element.element("VALUE");
        if (e != null) {
            this.setFormStyle(e.getTextTrim());
        }
        e = element.element("TABLESTYLES");
        if (e != null) {
            List<Element> elementList = e.elements("TABLESTYLE");
            if (Strings.isNotEmpty(elementList)) {
                for (Element e1 : elementList) {
                    Attribute att = e1.attribute("name");
                    String tableName = FormCharset.getInstance().selfXML2JDK(att.getValue());
                    FormTableBean tableBean = this.getTableByTableName(tableName);
                    if (tableBean != null) {
                        tableBean.loadTalbeStyle(e1);
                    }
                }
            }
        }
    }

    public String getFormStyleXML() {
        // Writes the shape that loadFormStyle reads: a STYLE root with one FORMSTYLE element, the
        // form name converted by StringUtils.Java2XMLStr, the style as CDATA inside VALUE, and one
        // TABLESTYLE per table, filled by the table itself in table order. The encoding comes from
        // FormCharset, and the id must be non-null.
        Document paramFileDoc = DocumentHelper.createDocument();
        paramFileDoc.setXMLEncoding(FormCharset.getInstance().getSelfXML());
        Element e = paramFileDoc.addElement("STYLE");
        e = e.addElement("FORMSTYLE");
        e.addAttribute("name", StringUtils.Java2XMLStr(getFormName()));
        e.addAttribute("id", getId().toString());
        Element value = e.addElement("VALUE");
        value.addCDATA(getFormStyle());
        Element tableStyles = e.addElement("TABLESTYLES");
        for (FormTableBean tableBean : tableList) {
            Element element3 = tableStyles.addElement("TABLESTYLE");
            tableBean.getTableStyleXML(element3);
        }
        return paramFileDoc.asXML();
    }

    public List<FormReportBean> getFormReportList() {
        return formReportList;
    }

    public void setFormReportList(List<FormReportBean> formReportList) {
        this.formReportList = formReportList;
    }

    public List<FormCustomFunction> getCustomFunctionList() {
        return customFunctionList;
    }

    public void setCustomFunctionList(List<FormCustomFunction> customFunctionList) {
        this.customFunctionList = customFunctionList;
    }
    
	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getFormStyle() {
        return formStyle;
    }

    public void setFormStyle(String formStyle) {
        this.formStyle = formStyle;
    }

	public int getPrepareFlag() {
		// prepareFlag is unboxed here, so it must not have been set to null.
		return prepareFlag;
	}

	public void setPrepareFlag(Integer prepareFlag) {
		this.prepareFlag = prepareFlag;
	}

	public String getSourceStr() {
		return sourceStr;
	}

	public void setSourceStr(String sourceStr) {
		this.sourceStr = sourceStr;
	}


}
