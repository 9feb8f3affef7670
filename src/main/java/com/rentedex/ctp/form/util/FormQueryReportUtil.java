/*
 * Turns form query trees, query results and form statistics reports into the view objects sent to
 * the mobile client. The tree methods filter a flat node list by parent id, or flatten it in
 * search mode. Query conditions come from the private setUserCondition, which fills option lists
 * through getItemValue. For a report, formReport checks access, builds conditions, encodes the
 * user's values with parserParams and passes them under "userFastCon" to getReportFormGridNew.
 * That method loads the report, converts headers and rows, and caps rows at M1_show_rownum. The
 * only shared state is the set of manager beans held in static fields.
 */
package com.rentedex.ctp.form.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormUserFieldBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.formreport.Constants4Report;
import com.rentedex.ctp.form.formreport.exception.FormReportColumnBigException;
import com.rentedex.ctp.form.formreport.exception.FormReportCountException;
import com.rentedex.ctp.form.formreport.exception.FormReportSQLException;
import com.rentedex.ctp.form.formreport.manager.FormAuthManager;
import com.rentedex.ctp.form.formreport.manager.FormReportViewManager;
import com.rentedex.ctp.form.formreport.manager.ReportSaveManager;
import com.rentedex.ctp.form.formreport.utils.FormReportUtils;
import com.rentedex.ctp.form.formreport.utils.ReportDesignUtils;
import com.rentedex.ctp.form.formreport.vo.ReportTreeBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.vo.FormTreeNode;
import com.rentedex.ctp.report.chart.ReportChartUtils;
import com.rentedex.ctp.report.chart.bo.Chart;
import com.rentedex.ctp.report.core.bo.Report;
import com.rentedex.ctp.report.data.bo.DataHead;
import com.rentedex.ctp.report.data.bo.DataObject;
import com.rentedex.ctp.report.data.bo.DataSet;
import com.rentedex.ctp.report.design.enums.SumTypeEnum;
import com.rentedex.ctp.report.design.po.ChartCfg;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.report.design.po.SumDataCfg;
import com.rentedex.ctp.report.enums.ReportTypeEnums;
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.rest.resources.vo.FormChartListVO;
import com.rentedex.ctp.rest.resources.vo.FormQueryReportChartVO;
import com.rentedex.ctp.rest.resources.vo.FormQueryReportConditionDataListItemVO;
import com.rentedex.ctp.rest.resources.vo.FormQueryReportConditionDataListVO;
import com.rentedex.ctp.rest.resources.vo.FormQueryReportConditionVO;
import com.rentedex.ctp.rest.resources.vo.FormQueryReportDataMetadataVO;
import com.rentedex.ctp.rest.resources.vo.FormQueryReportDataVO;
import com.rentedex.ctp.rest.resources.vo.FormQueryReportSortFieldVO;
import com.rentedex.ctp.rest.resources.vo.FormQueryReportTreeItemVO;
import com.rentedex.ctp.rest.resources.vo.FormQueryReportVO;
import com.rentedex.ctp.rest.resources.vo.FormReportGridMetadataVO;
import com.rentedex.ctp.rest.resources.vo.FormReportGridNewVO;
import com.rentedex.ctp.rest.resources.vo.FormReportGridValueVO;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 移动端使用
 * 这个类主要用来做格式转化，真正的业务逻辑层不要写在这里。
 *
 */

public class FormQueryReportUtil {
    /**
     * 报表最多显示的数据行数
     */
    public static final int M1_show_rownum=100;

    private static final Log LOGGER = CtpLogFactory.getLog(FormQueryReportUtil.class);

    /**
     * These match the item types that the tree methods write as literals: 0 for a folder, 1 for a
     * query, 2 for a statistics report.
     */
    public static final int FOLDER = 0;
    public static final int QUERY = 1;
    public static final int STATISTICS = 2;

	/**
	 * Looked up from the application context once, when the class is first loaded, so the context
	 * must already be running before any method here is used; every static method shares these
	 * instances.
	 */
	private static EnumManager enumManager = (EnumManager) AppContext.getBean("enumManagerNew");
    private static FormReportViewManager formReportViewManager = (FormReportViewManager)AppContext.getBean("formReportViewManager");
    private static FormCacheManager formCacheManager =(FormCacheManager) AppContext.getBean("formCacheManager");
    private static FormManager formManager = (FormManager)AppContext.getBean("formManager");
    private static FormAuthManager formAuthManager = (FormAuthManager)AppContext.getBean("formAuthManager");
    private static ReportSaveManager reportSaveManager = (ReportSaveManager) AppContext.getBean("reportSaveManager");



    /**
     * M1与原先表单的控件类型映射
     *
     */
    public enum MInputTypeEnum {
        /**
         * Each constant pairs the numeric control code sent to the client as ctype with the form
         * control key matched by getItemByValue; OTHER has code 1001 and the key "other", with no
         * form control behind it.
         */
        TEXT(0,FormFieldComBean.FormFieldComEnum.TEXT.getKey() ),
        TEXTAREA(4,FormFieldComBean.FormFieldComEnum.TEXTAREA.getKey() ),
        CHECKBOX(1,FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey()),
        RADIO(5,FormFieldComBean.FormFieldComEnum.RADIO.getKey()),
        SELECT(2,FormFieldComBean.FormFieldComEnum.SELECT.getKey()),
        EXTEND_DATE(6,FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey()),
        EXTEND_DATETIME(7,FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey()),
        RELATIONFORM(18,FormFieldComBean.FormFieldComEnum.RELATIONFORM.getKey()),
        EXT_PROJECT(17,FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey()),
        EXTEND_MEMBER(3,FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey()),  
        EXTEND_MULTI_MEMBER(12,FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey()),
        EXTEND_ACCOUNT(8,FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey()),    
        EXTEND_MULTI_ACCOUNT(13,FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey()),
        EXTEND_DEPARTMENT(9,FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey()),
        EXTEND_MULTI_DEPARTMENT(14,FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey()),
        EXTEND_POST(10,FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey()),  
        EXTEND_MULTI_POST(15,FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_POST.getKey()),
        EXTEND_LEVEL(11,FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey()),                
        EXTEND_MULTI_LEVEL(16,FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_LEVEL.getKey()),
        EXTEND_EXCHANGETASK(19,FormFieldComBean.FormFieldComEnum.EXTEND_EXCHANGETASK.getKey()),
        EXTEND_QUERYTASK(20,FormFieldComBean.FormFieldComEnum.EXTEND_QUERYTASK.getKey()),
        OTHER(1001,"other");  

        /**
         * The code is what the client receives; the name is the form-side key used for lookups.
         */
        private int code;
        private String  name;
        MInputTypeEnum(int code,String  name){
            this.code=code;
            this.name=name;
        }
        
        /**
         * Linear search on the form control key; a null or unknown key returns null, so callers
         * must check before calling getCode. For example, the SELECT key gives SELECT, whose code
         * is 2.
         */
        public static MInputTypeEnum getItemByValue(String name) {
        	if(null!=name){
	            for (MInputTypeEnum type : MInputTypeEnum.values()) {
	                if (type.getName().equals(name)) {
	                    return type;
	                }
	            }
        	}
            return null;
        }
        /**
         * Linear search on the mobile code; a code with no constant, such as 21, returns null.
         */
        public static MInputTypeEnum getItemByCode(int code) {
        	for (MInputTypeEnum type : MInputTypeEnum.values()) {
        		if(type.getCode() == code){
        			return type;
        		}
        	}         	
        	return null;
        }

        /**
         * @return the code
         */
        public int getCode() {
            return code;
        }
        /**
         * @param code the code to set
         */
        public void setCode(int code) {
            // The enum constant is a single instance, so a change made here is seen by every
            // caller in the application.
            this.code = code;
        }

        /**
         * @return the name
         */
        public String getName() {
            return name;
        }
        /**
         * @param name the name to set
         */
        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * 获取所有树下对象
     * @param formTreeNodeList
     * @param parentId
     * @param isQuery
     * @return
     */
    public static List<FormQueryReportTreeItemVO> getTreeItemListByParentId(List<FormTreeNode> formTreeNodeList,
            String parentId, boolean isQuery) {
        // A null or empty parent id falls back to the form module key, written as a string so it
        // can be compared with node parent ids.
        String aId =
                (parentId == null || "".equals(parentId)) ? ModuleType.form.getKey()+"" : parentId;
        List<FormQueryReportTreeItemVO> list = new ArrayList<FormQueryReportTreeItemVO>();
        // Returns an empty list, never null, when there are no nodes.
        if (formTreeNodeList == null || formTreeNodeList.isEmpty())
            return list;

        for (FormTreeNode formTreeNode : formTreeNodeList) {
            //移动端，获取所有树下的对象为查询，不返回文件夹
            if (isQuery) {
                // In query mode the parent id is ignored: every node of type "query" at any depth
                // becomes an item of type 1, and folders are dropped.
                if ("query".equals(formTreeNode.getType())) {
                    FormQueryReportTreeItemVO item = new FormQueryReportTreeItemVO();
                    item.setTitle(formTreeNode.getName());
                    item.setId(formTreeNode.getValue());
                    item.setItemtype(1);
                    list.add(item);
                }
                continue;
            }
            // Otherwise only direct children of the resolved parent are kept; nodes with a null
            // parent id are skipped.
            if (formTreeNode.getParentId() == null || !formTreeNode.getParentId().equals(aId))
                continue;
            FormQueryReportTreeItemVO item = new FormQueryReportTreeItemVO();
            item.setTitle(formTreeNode.getName());
            // A folder takes its name as its id, while a query takes the node value.
            if (!"query".equals(formTreeNode.getType())) { // 文件夹
                item.setId(formTreeNode.getName());
                item.setItemtype(0);
            } else {// 查询
                item.setId(formTreeNode.getValue());
                item.setItemtype(1);
            }
            list.add(item);
        }
        return list;
    }

    /**
     * 获取表单统计树表单以及文件夹
     *
     * @param aId
     * @param searchValue
     * @param caption
     * @return
     * @throws BusinessException
     */
    public static List<FormQueryReportTreeItemVO> getFormReportTree(String aId, String searchValue,
            String caption) throws BusinessException {
        List<FormQueryReportTreeItemVO> treeList = new ArrayList<FormQueryReportTreeItemVO>();
        // Filter for findSingleReportListTree: form types, not deleted, the statistics category,
        // and the current user's department and member id.
        Map<String, Object> params = new HashMap<String, Object>(10);
        // 表单类型
        params.put("formType", Constants4Report.BASE_FORMTYPE + Constants4Report.GOVDOC_FORMTYPE);
        // 未删除
        params.put("deleteFlag", 0);
        // 报表类型
        params.put("firstCategory", ReportTypeEnums.FormStatistics.getKey());
        // 获取所有数据
        params.put("Departmentid", AppContext.getCurrentUser().getDepartmentId());
        params.put("Memberid", AppContext.getCurrentUser().getId());
        params.put("categoryId", "1");

        boolean fromQuery = false;
        // A non-blank search value switches to flat search mode and adds a name filter to the
        // lookup.
        if (searchValue != null && !"".equals(searchValue.trim())) {
            fromQuery = true;
            params.put("name", searchValue);
        }

        List<ReportTreeBean> sourceList = formReportViewManager.findSingleReportListTree(params);
        if (sourceList != null && !sourceList.isEmpty()) {
            // The last entry of the returned list is dropped before any use, so a one-entry result
            // leaves nothing.
            sourceList.remove(sourceList.size() - 1);// 去掉列表最后一项
        }

        // 搜索
        if (fromQuery) {
            // Search results are flat: only entries of type "report" become items of type 2,
            // whatever their parent, and folders are left out.
            if (sourceList != null && !sourceList.isEmpty()) {
                for (ReportTreeBean treeBean : sourceList) {
                    if ("report".equals(treeBean.getType())) {// 单表直接在一层创建表单报表项
                        FormQueryReportTreeItemVO itemVO = new FormQueryReportTreeItemVO();
                        itemVO.setId(String.valueOf(treeBean.getId()));
                        itemVO.setItemtype(2);
                        itemVO.setTitle(treeBean.getName());
                        treeList.add(itemVO);
                    }
                }
            }
            return treeList;
        }

        boolean isInit = false;
        // A blank id means the root, id "1"; isInit then stops the current-folder item from being
        // added below.
        if (Strings.isBlank(aId)) {
            aId = "1";
            isInit = true;
        }
        if (sourceList != null && !sourceList.isEmpty()) {
            for (ReportTreeBean temp : sourceList) {
                // Direct children of aId: reports become type 2 and anything else becomes a
                // folder, type 0.
                if (temp.getParentId() != null && aId.equals(String.valueOf(temp.getParentId()))) {
                    FormQueryReportTreeItemVO treeItem = new FormQueryReportTreeItemVO();
                    treeItem.setTitle(temp.getName());
                    treeItem.setId(String.valueOf(temp.getId()));
                    if ("report".equals(temp.getType())) {// 单表直接在一层创建表单报表项
                        treeItem.setItemtype(2);
                    } else {
                        treeItem.setItemtype(0);
                    }
                    treeList.add(treeItem);
                }
            }

            // 普通文件夹
            if (!isInit) {
                // Inside a folder, the folder's own entry is appended last with a title only, no
                // id or item type. aId must be numeric here, since Long.valueOf throws
                // NumberFormatException otherwise.
                for (ReportTreeBean tree : sourceList) {
                    if (tree.getId() != null
                            && tree.getId().longValue() == Long.valueOf(aId).longValue()) {
                        FormQueryReportTreeItemVO treeItem = new FormQueryReportTreeItemVO();
                        treeItem.setTitle(tree.getName());
                        treeList.add(treeItem);
                        break;
                    }
                }
            }

        }

        return treeList;
    }

    
    /**
     * Flattens a condition value into a comma-separated string. A value starting with "[" is read
     * as a JSON array; an element starting with "{" contributes its orgID and any other element
     * its text. For example, [{"orgID":"11"},"22"] gives "11,22". Any other value comes back
     * unchanged.
     */
    public static String parserParams(String cvalue){
    	JSONArray valueArray=null;
    	String values="";
        if(Strings.isNotBlank(cvalue)){
        	// Only the first character decides whether the value is parsed as a JSON array.
        	String type = cvalue.substring(0, 1);
        	try {
        		if("[".equals(type)){
	        		valueArray = new JSONArray(cvalue);
	        		for(int i=0;i<valueArray.length();i++){
	        			String value = String.valueOf(valueArray.get(i));
	        			if(value != null &&  !"".equals(value.trim())){
		           			// Blank elements add nothing, but the separator below is still
		           			// written, so ["a","","b"] gives "a,,b".
		           			char firstChar = value.substring(0, 1).toCharArray()[0];
		           			if(firstChar == '{'){
		           				JSONObject obj = new JSONObject(value);
		             			// With org.json, get throws JSONException when orgID is missing;
		             			// the catch below then logs it, and only the text built so far is
		             			// returned.
		             			if(obj.get("orgID")!=null){	        					
		             				values += String.valueOf(obj.get("orgID")) ;
		             			}
		           			}else{
		           				values+=value;
		           			}
	        			}
	        			
	        			// A comma goes after every element except the last one.
	        			if(i<valueArray.length()-1){
	        				values+=",";
	        			}
	        		}
        		}else{
        			values = cvalue;
        		}
        	} catch (JSONException e) {
        		LOGGER.error(e.getMessage(),e);
        	}
        }
        // Blank input, or a result with no visible text, gives "" rather than null.
        if(Strings.isBlank(values)){
        	return "";
        }else{
        	return values;
        }
    }
    
    
    /**
     * 获取系统参数设定的表单条件
     *
     * @param formBean
     * @param formQueryBean
     * @param aSearchConditons
     * @return
     */
    public static List<FormQueryReportConditionVO> getUserCondition(FormBean formBean,
            FormQueryBean formQueryBean, List<Map<String, Object>> aSearchConditons) {
        // Builds one condition per user field that the query's user condition formula references,
        // in the order of getUserFieldList; a formula with no user fields gives an empty list.
        List<FormQueryReportConditionVO> conditionList = new ArrayList<FormQueryReportConditionVO>();

        FormFormulaBean userCondition = formQueryBean.getUserCondition();
        Set<String> userField = userCondition.getDataFieldInFormulaByType(FormulaEnums.DataFieldType.user);
        if (userField.size() > 0) {
            List<FormUserFieldBean> userfields = new ArrayList<FormUserFieldBean>();
            for (FormUserFieldBean f : formQueryBean.getUserFieldList()) {
                if (userField.contains(f.getName())) {
                    userfields.add(f);
                }
            }

            // Called before the loop, so whatever it sets on these beans from the SQL form of the
            // formula is in place when setUserCondition reads them.
            FormUtil.setFieldNameByUserCondition(userCondition.getExecuteFormulaForSQL(false),
                    userfields);
            for (FormUserFieldBean formUserFieldBean : userfields) {
                setUserCondition(formBean, formUserFieldBean, aSearchConditons, conditionList);
            }
        }
        return conditionList;
    }

    /**
     * 设置表单查询 排序字段。
     *
     * @param list
     * @param formBean
     * @return
     */
    public static List<FormQueryReportSortFieldVO> setSortField4Query(List<SimpleObjectBean> list,
            FormBean formBean) {
        // Builds one sort entry per configured field. The full name is kept as the field name, but
        // only the part after the first dot is used to find the display name; for example,
        // "t1.amount" is looked up as "amount". Display stays unset when the field is not found.
        List<FormQueryReportSortFieldVO> result = new ArrayList<FormQueryReportSortFieldVO>();
        for (SimpleObjectBean simpleObjectBean : list) {
            FormQueryReportSortFieldVO sortFieldVO = new FormQueryReportSortFieldVO();
            String fieldName = simpleObjectBean.getName();
            sortFieldVO.setFieldName(fieldName);
            if (fieldName.contains(".")) {
                fieldName = fieldName.substring(fieldName.indexOf(".") + 1);
            }
            FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName, true);
            if (formFieldBean != null) {
                // 设置显示名称
                sortFieldVO.setDisplay(formFieldBean.getDisplay());
            }

            // The type is copied as given from the configured entry's value.
            sortFieldVO.setType(simpleObjectBean.getValue());
            result.add(sortFieldVO);
        }
        return result;
    }

    /**
     * 设置数据是否按照用户条件进行显示
     *
     * @param formBean
     * @param formUserFieldBean
     * @param aSearchConditons
     * @param conditionList
     */
    private static void setUserCondition(FormBean formBean, FormUserFieldBean formUserFieldBean,
            List<Map<String, Object>> aSearchConditons, List<FormQueryReportConditionVO> conditionList) {
        // Builds the condition for one user field and appends it to conditionList. The list is
        // also used to skip duplicates: a name already present causes an early return, so nothing
        // is added for it.
        FormQueryReportConditionVO conditionVO = new FormQueryReportConditionVO();
        
        conditionVO.setCtitle(formUserFieldBean.getTitle());
        conditionVO.setCname(formUserFieldBean.getName());
        MInputTypeEnum inputTypeEnum = MInputTypeEnum.getItemByValue(formUserFieldBean.getInputType());
        if(null!= inputTypeEnum){
        	// ctype stays unset when the input type has no matching enum constant.
        	conditionVO.setCtype(inputTypeEnum.getCode());
        }
        
        conditionVO.setInputType(formUserFieldBean.getInputType());

        // 自定义条件的字段，保存对应的真实字段名称
        Object fieldName = formUserFieldBean.getExtraAttr("fieldName");
        // This attribute holds the real form field name behind the custom condition, and relation
        // fields are looked up by it below.
        if (fieldName != null)
            conditionVO.setFieldName(String.valueOf(fieldName));

        for (FormQueryReportConditionVO temp : conditionList) {
            if (temp.getCname().equals(formUserFieldBean.getName())) {
                return;
            }
        }

        // For relation form fields, the control and option list come from the real field that the
        // relation points to, not from the user field.
        if (MInputTypeEnum.RELATIONFORM == MInputTypeEnum
            .getItemByValue(formUserFieldBean.getInputType())) {
            // 关联表单字段定义
            FormFieldBean formFieldBean = formBean.getFieldBeanByName(String.valueOf(fieldName));
            if (formFieldBean != null) {
                try{
                	// If resolving fails, the error is logged and the field found by name is used
                	// unchanged.
                	formFieldBean = formFieldBean.findRealFieldBean();
                }
                catch(BusinessException e){
                	LOGGER.info("查找最终类型的时候出现异常。。。"+e.getMessage(), e);
                }
                String inputType = formFieldBean.getFinalInputType(true);
                conditionVO.setInputType(inputType);
                conditionVO.setExternalType(formFieldBean.getExternalType());
                if(null!= MInputTypeEnum.getItemByValue(inputType)){
                    conditionVO.setCtype(MInputTypeEnum.getItemByValue(inputType).getCode());
                }

                if (FormFieldComBean.FormFieldComEnum.SELECT.getKey().equals(inputType)
                        || FormFieldComBean.FormFieldComEnum.RADIO.getKey().equals(inputType)) {
                    FormQueryReportConditionDataListVO dataList =
                            new FormQueryReportConditionDataListVO();
                    FormUserFieldBean tempUserBean=new FormUserFieldBean();
                    tempUserBean.setEnumId(formFieldBean.getEnumId());
                    tempUserBean.setEnumLevel(formFieldBean.getEnumLevel());
                    tempUserBean.setFinalChecked(formFieldBean.getIsFinalChild());                
                    // The level is passed as enumLevel + 1 because getItemValue queries level - 1,
                    // so this asks for the field's own level; enumLevel 2 queries level 2.
                    dataList.setList(getItemValue(tempUserBean.getEnumId(), tempUserBean.getEnumLevel()+1,
                            tempUserBean.isFinalChecked(), MInputTypeEnum.getItemByValue(inputType)));
                    conditionVO.setDatalist(dataList);

                } else if (FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey().equals(inputType)) {
                    FormQueryReportConditionDataListVO dataList =
                            new FormQueryReportConditionDataListVO();
                    // For a relation field that resolves to a checkbox, getItemValue gives the
                    // three fixed options and does not look at the enum arguments.
                    dataList.setList(getItemValue(formUserFieldBean.getEnumId(),
                        formUserFieldBean.getEnumLevel() + 1, formUserFieldBean.isFinalChecked(),
                        MInputTypeEnum.getItemByValue(inputType)));
                    conditionVO.setDatalist(dataList);
                }
            } else {
                // 如果没有定义字段则使用文本框进行查询
                conditionVO.setInputType(MInputTypeEnum.TEXT.getName());
                conditionVO.setCtype(MInputTypeEnum.TEXT.getCode());
            }
        }
        // Runs for checkbox fields or any field whose enum id is set (not null, 0 or -1), and
        // replaces any list set above. The level is passed as is here, so enumLevel 2 queries
        // level 1.
        if (MInputTypeEnum.CHECKBOX == MInputTypeEnum
            .getItemByValue(formUserFieldBean.getInputType())
                || (formUserFieldBean.getEnumId() != null && formUserFieldBean.getEnumId() != 0
                        && formUserFieldBean.getEnumId() != -1)) {
            FormQueryReportConditionDataListVO dataList =
                    new FormQueryReportConditionDataListVO();
            dataList.setList(getItemValue(formUserFieldBean.getEnumId(),
                formUserFieldBean.getEnumLevel(), formUserFieldBean.isFinalChecked(),
                MInputTypeEnum.getItemByValue(formUserFieldBean.getInputType())));
            conditionVO.setDatalist(dataList);
        }

        // With no search conditions, the default value is shown: the system value when the value
        // type is SystemVal, otherwise the stored value. A null value or the text "null" becomes
        // "". On BusinessException the error is logged and cvalue is left unset.
        if (aSearchConditons == null || aSearchConditons.isEmpty()) {
            try {
                if (Enums.FormAuthDefaultValueTypeEnum.SystemVal.getKey().equals(
                        formUserFieldBean.getValueType().trim())) {
                	String cval = formUserFieldBean.getActityValue();
                	conditionVO.setCvalue((cval != null &&  !"null".equals(cval))?cval :"");
                }
                else{
                	String cval = formUserFieldBean.getValue();
                	conditionVO.setCvalue((cval != null &&  !"null".equals(cval))?cval :"");

                }
            } catch (BusinessException e) {
            	LOGGER.error(e.getMessage(),e);
            }
        } else {

            // Takes the value and showtitle of the first entry whose cname matches. Each
            // non-matching entry before that resets cvalue to "", so when nothing matches cvalue
            // is "" and showtitle is unset.
            for (Map<String, Object> conditon : aSearchConditons) {
                if (conditon.get("cname").equals(formUserFieldBean.getName())) {
                    String cval = String.valueOf(conditon.get("cvalue")).trim();
                    conditionVO.setCvalue(cval);

                    String showtitle =
                            String.valueOf(conditon.get("showtitle") == null ? "" : conditon
                                    .get("showtitle")).trim();
                    conditionVO.setShowtitle(showtitle);
                    break;
                } else {
                    conditionVO.setCvalue("");
                }

            }
        }
        conditionList.add(conditionVO);
    }

    /**
     * 获取到所有的对应控件的数据列表。
     *
     * @param enumId
     * @param level
     * @param isFinalChild
     * @param type
     * @return
     */
    private static List<FormQueryReportConditionDataListItemVO> getItemValue(Long enumId, int level,
            boolean isFinalChild, MInputTypeEnum type) {
        // Returns the option list for one control. A checkbox always gets the same three options,
        // with values "", "1" and "0". A select or radio gets enum items, and any other type gets
        // an empty list.
        List<FormQueryReportConditionDataListItemVO> dataList =
                new ArrayList<FormQueryReportConditionDataListItemVO>();
        // 复选框默认的显示数据
        if (MInputTypeEnum.CHECKBOX == type) {
            FormQueryReportConditionDataListItemVO d0 = new FormQueryReportConditionDataListItemVO();
            d0.setName("");
            d0.setValue("");
            dataList.add(d0);
            FormQueryReportConditionDataListItemVO d1 = new FormQueryReportConditionDataListItemVO();
            d1.setName("勾选");
            d1.setValue("1");
            dataList.add(d1);
            FormQueryReportConditionDataListItemVO d2 = new FormQueryReportConditionDataListItemVO();
            d2.setName("未勾选");
            d2.setValue("0");
            dataList.add(d2);
        }
        //只给下拉框和单选框，往前面加了一条空数据
        if (MInputTypeEnum.SELECT == type || MInputTypeEnum.RADIO == type) {
            // A lookup failure is logged and leaves the list empty, with no leading blank option.
            List<CtpEnumItem> enumList = null;
            try {
                Map<String, Object> selectParams = new HashMap<String, Object>();
                selectParams.put("isFinalChild", isFinalChild);
                selectParams.put("enumId", enumId);
                selectParams.put("enumLevel", level-1);

                enumList = enumManager.getFormSelectEnumItemList(selectParams);
            } catch (BusinessException e) {
            	LOGGER.error(e.getMessage(),e);
            }

            if (enumList != null && !enumList.isEmpty()) {
                // The blank option goes first so the client can leave the condition unset.
                FormQueryReportConditionDataListItemVO dataListItem =
                        new FormQueryReportConditionDataListItemVO();
                dataListItem.setName("");
                dataListItem.setValue("");
                dataList.add(dataListItem);

                for (CtpEnumItem item : enumList) {

                    // When only final children are not requested, items not at level - 1 are
                    // skipped; with level 3, only items at level 2 are kept. When isFinalChild is
                    // true, every returned item is kept.
                    if (item.getLevelNum().intValue() != (level - 1) && !isFinalChild) {
                        continue;
                    } else {
                        dataListItem = new FormQueryReportConditionDataListItemVO();
                        dataListItem.setName(item.getShowvalue());
                        dataListItem.setValue(String.valueOf(item.getId()));
                        dataList.add(dataListItem);
                    }

                }
            }
        }

        return dataList;
    }

    /**
     * 表单查询。获取表单数据
     *
     * @param formManager
     * @param queryPrams
     * @param formQueryBean
     * @return
     * @throws BusinessException
     */
    public static FormQueryReportDataVO formQuery(FormManager formManager,
            Map<String, Object> queryPrams, FormQueryBean formQueryBean) throws BusinessException {
        // Falls back to the context bean when the caller passes no manager.
        if (formManager == null)
            formManager = (FormManager) AppContext.getBean("formManager");
        FormQueryReportDataVO formQueryReportDataVO = new FormQueryReportDataVO();
        List<FormQueryReportDataMetadataVO> metadataArray =
                new ArrayList<FormQueryReportDataMetadataVO>();
        List<List<String>> resultArray = new ArrayList<List<String>>();

        FlipInfo flipInfo = (FlipInfo) queryPrams.get("flipInfo");
        // The returned map holds the updated paging info and the phone-view flag under the key
        // "hasPhoneVeiwBean", spelled as written.
        Map<String, Object> queryDataMap = formManager.getQueryData4Phone(flipInfo, queryPrams);
        flipInfo = (FlipInfo) queryDataMap.get("flipInfo");
        Boolean hasPhoneViewBean = (Boolean) queryDataMap.get("hasPhoneVeiwBean");
        formQueryReportDataVO.setVertical(hasPhoneViewBean);
        formQueryReportDataVO.setFlipInfo(flipInfo);
        // moredata counts the rows beyond the page size: with total 45 and size 20 it is 25; it is
        // never negative.
        formQueryReportDataVO.setMoredata(
            flipInfo.getTotal() > flipInfo.getSize() ? (flipInfo.getTotal() - flipInfo.getSize())
                    : 0);
        List<Map<String, Object>> resultList = flipInfo.getData();

        List<SimpleObjectBean> simpleObjectBeanList = null;
        // The phone view's field list is used when one exists, so the columns match the vertical
        // layout.
        if (hasPhoneViewBean) {
            simpleObjectBeanList = formQueryBean.getPhoneViewBean().getShowFieldList();
        } else {
            simpleObjectBeanList = formQueryBean.getShowFieldList();
        }

        if (simpleObjectBeanList != null && !simpleObjectBeanList.isEmpty()) {
            for (SimpleObjectBean simpleObjectBean : simpleObjectBeanList) {
                FormQueryReportDataMetadataVO metadata = new FormQueryReportDataMetadataVO();
                // The column key is the second dot-separated part of the field name, so
                // "t1.amount.x" gives "amount"; a name with no dot is used whole.
                String name = simpleObjectBean.getName().split("\\.").length >= 2
                        ? simpleObjectBean.getName().split("\\.")[1] : simpleObjectBean.getName();
                String value = simpleObjectBean.getValue();
                // 去掉多余字符以及括号
                if (value.contains("(") && value.indexOf(")") > value.indexOf("(")) {
                    value = value.substring(value.indexOf("(") + 1, value.indexOf(")"));
                }
                metadata.setTitle(value);
                // Alignment is judged from the first result row only; see getAlignType.
                metadata.setAlign(getAlignType(resultList, name));
                metadataArray.add(metadata);
            }
        }
        if (resultList != null && !resultList.isEmpty()) {
            for (Map<String, Object> map : resultList) {
                List<String> resultDataArray = new ArrayList<String>();
                int i = 0;
                // Cells follow the row map's own iteration order, not the metadata order.
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if (i == 0) {
                        // String.valueOf never returns null, so a null first value shows as the
                        // text "null".
                        String rlt =
                                String.valueOf(entry.getValue()) != null
                                        ? String.valueOf(entry.getValue()) : "";
                        resultDataArray.add(rlt);
                    }
                    else {
                        // 带下划线的字段取去掉下划线后对应键的值
                        String field = entry.getKey();
                        // An underscored key takes the value stored under the same key without
                        // underscores; for example, "field_1" reads "field1", and a missing key
                        // gives the text "null".
                        if (field.contains("_")) {
                            String convertKey = field.replaceAll("[_]", "");
                            String value = String.valueOf(map.get(convertKey));
                            resultDataArray.add(value);
                        } else {
                            resultDataArray.add(
                                String.valueOf(entry.getValue()) != null ? String.valueOf(entry
                                        .getValue()) : "");
                        }
                    }

                    i++;
                }
                resultArray.add(resultDataArray);
            }
        }
        formQueryReportDataVO.setMetadata(metadataArray);
        formQueryReportDataVO.setResult(resultArray);
        return formQueryReportDataVO;
    }

    /**
     * Like setSortField4Query, but the column code is used as is, with no part dropped before a
     * dot, and the type comes from the column's "order_by" property.
     */
    public static List<FormQueryReportSortFieldVO> setSortField4Report(ReportCfg reportCfg,
            FormBean formBean) {
        List<FormQueryReportSortFieldVO> result = new ArrayList<FormQueryReportSortFieldVO>();
        
        for (ColumnCfg columnCfg : reportCfg.getSortList()) {
        	FormQueryReportSortFieldVO sortFieldVO = new FormQueryReportSortFieldVO();
            String fieldName = columnCfg.getCode();
            sortFieldVO.setFieldName(fieldName);
            
            FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName, true);
            if (formFieldBean != null) {
                // 设置显示名称
                sortFieldVO.setDisplay(formFieldBean.getDisplay());
            }
            sortFieldVO.setType(columnCfg.getProperties().getProperty("order_by"));
        	result.add(sortFieldVO);
        }
        return result;
    }
    
    /**
     * 获取表单统计数据
     *
     * @param formQueryReportVO
     * @param reportId
     * @param aSearchConditons
     * @param srcFrom
     * @throws BusinessException
     */
    public static void formReport(FormQueryReportVO formQueryReportVO, Long reportId, List<Map<String, Object>> aSearchConditons,  String srcFrom)
            throws BusinessException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("reportId", String.valueOf(reportId));

        // The access check runs before anything is written to the view object; if it fails, a
        // localized BusinessException is thrown and the view object is left untouched.
        ReportCfg reportCfg = formReportViewManager.getReportCfg(reportId);
        if (!formReportViewManager.checkFormReportAuth(AppContext.currentUserId(), reportId, false)) {
            throw new BusinessException(
                ResourceUtil.getString("bizconfig.use.authorize.forbidden"));
        }
        formQueryReportVO.setCaption(reportCfg.getName());
        // The master table name holds the form id; when it is null, -1 is used. A non-numeric name
        // makes Long.valueOf throw.
        String name =
                reportCfg.getQuerySourceCfg().getTableListCfg().getMasterFormTableCfg().getName();
        Long formBeanId = -1l;
        if (name != null) {
            formBeanId = Long.valueOf(name);
        }

        FormBean formBean = formCacheManager.getForm(formBeanId);

        FormFormulaBean ffb = new FormFormulaBean(formBean);
        if (reportCfg.getUserInputConditionCfg() != null
                && reportCfg.getUserInputConditionCfg().getFormulaXml() != null)
            try {
                // A formula that cannot be parsed is logged, and processing goes on with the
                // formula as it stands.
                ffb.loadFromXml(reportCfg.getUserInputConditionCfg().getFormulaXml());
            } catch (Exception e) {
            	LOGGER.error(e.getMessage(),e);
            }
        List<FormUserFieldBean> userFieldList = FormReportUtils.getFilterUserField(
            ffb.getFormulaBeanList(), reportCfg.getUserFieldList());
        FormUtil.setFieldNameByUserCondition(ffb.getExecuteFormulaForSQL(false), userFieldList);
        
        //设置排序字段
        formQueryReportVO.setSortFields(setSortField4Report(reportCfg, formBean));
        // 未传查询条件且有用户输入条件时，只返回条件
        if (((aSearchConditons == null || aSearchConditons.isEmpty()) && (!"dashboard".equals( srcFrom)
                ))
                && userFieldList != null && !userFieldList.isEmpty()) {
        	formQueryReportVO.setCondition(setUserCondition(formBean, userFieldList, aSearchConditons));
            return;
        }

        // 设置用户的查询条件
        formQueryReportVO.setCondition(setUserCondition(formBean, userFieldList, aSearchConditons));
        
        // Each condition becomes {"user_fieldName": cname, "fieldValue": flattened cvalue}, the
        // format that getReportFormGridNew reads back from "userFastCon".
        JSONArray array = new JSONArray();
        if (aSearchConditons != null) {
            for (Map<String, Object> conditon : aSearchConditons) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("user_fieldName", conditon.get("cname"));
                    obj.put("fieldValue", parserParams(String.valueOf(conditon.get("cvalue"))));
                } catch (JSONException e) {
                    throw new BusinessException(e);
                }
                array.put(obj);
            }
        }
        params.put("userFastCon", array.toString());
        // params holds only reportId and userFastCon at this point, so getReportFormGridNew takes
        // its user-fast-condition path.
        FormReportGridNewVO formReportGridNewVO = getReportFormGridNew(params);
        
        FormQueryReportChartVO reportChart = new FormQueryReportChartVO();
        reportChart.setReportID(formReportGridNewVO.getReportID());
        reportChart.setReportName(formReportGridNewVO.getReportName());
        reportChart.setCurrentDate(formReportGridNewVO.getCurrentDate());
        reportChart.setFormChartList(formReportGridNewVO.getFormChartList());
        reportChart.setChartNameList(formReportGridNewVO.getChartNameList());
        formQueryReportVO.setReportdata(reportChart);
        
        FormQueryReportDataVO formQueryReportDataVO = new FormQueryReportDataVO();
        formQueryReportDataVO.setCutData(formReportGridNewVO.isCutData());
        
        List<List<FormReportGridMetadataVO>> headList = formReportGridNewVO.getHeadList();
        if(headList !=null && !headList.isEmpty()){
	        if(headList != null && headList.size()>0){
	        	// The first header row gives the main column titles, each aligned with 1.
	        	List<FormReportGridMetadataVO> list = headList.get(0);
	        	if(list !=null && !list.isEmpty()){
	            	List<FormQueryReportDataMetadataVO> metadataList = new ArrayList<FormQueryReportDataMetadataVO>();
	            	for(FormReportGridMetadataVO meta : list){
	            		FormQueryReportDataMetadataVO metadata = new FormQueryReportDataMetadataVO();
	            		metadata.setAlign(1);
	            		metadata.setTitle(meta.getName());
	            		metadata.setColSpan(meta.getColSpan());
	            		metadata.setRowSpan(meta.getRowSpan());
	            		metadataList.add(metadata);
	            	}
	            	formQueryReportDataVO.setMetadata(metadataList);
	        	}
	        	// A second header row, present only for cross reports, goes to crossMetadata.
	        	if(2 == headList.size()){//交叉报表
	        		List<FormReportGridMetadataVO> list2 = headList.get(1);
	        		if(list2 !=null && !list2.isEmpty()){
	        			List<FormQueryReportDataMetadataVO> metadataList2 = new ArrayList<FormQueryReportDataMetadataVO>();
	                	for(FormReportGridMetadataVO meta : list2){
	                		FormQueryReportDataMetadataVO metadata = new FormQueryReportDataMetadataVO();
	                		metadata.setAlign(1);
	                		metadata.setTitle(meta.getName());
	                		metadata.setColSpan(meta.getColSpan());
	                		metadata.setRowSpan(meta.getRowSpan());
	                		metadataList2.add(metadata);
	                	}
	                	formQueryReportDataVO.setCrossMetadata(metadataList2);
	        		}
	        	}
	        }
        }
        List<List<FormReportGridValueVO>> valueList = formReportGridNewVO.getValueList();        
        List<List<String>> resultList = new ArrayList<List<String>>();
        
        if(valueList !=null && !valueList.isEmpty()){
        	for(List<FormReportGridValueVO> gridList:valueList){
        		List<String> result = new ArrayList<String>();
        		// Each row starts with an empty cell for the group column, which the client does
        		// not show, so cell positions are shifted by one against the values.
        		result.add("");//由于分组的第一列是空，这个原因先写死，这种表现的字段界面上不显示。
        		for(FormReportGridValueVO grid:gridList){
        			result.add((grid.getDisplayValue() != null)?grid.getDisplayValue():"");
        		}
        		resultList.add(result);
        	}
        }
        formQueryReportDataVO.setResult(resultList);
        formQueryReportVO.setData(formQueryReportDataVO);
    }

	/**
     * 设置用户自定义查询条件
     * @param formBean
     * @param userFieldList
     * @param aSearchConditons
     * @return
     */
	private static List<FormQueryReportConditionVO> setUserCondition(FormBean formBean,
			List<FormUserFieldBean> userFieldList,
			List<Map<String, Object>> aSearchConditons) {
		// Builds conditions for each user field in order; repeated names appear once, because the
		// single-field method skips names already in the list.
		List<FormQueryReportConditionVO> condition = new ArrayList<FormQueryReportConditionVO>();
		for(FormUserFieldBean userField : userFieldList){
			setUserCondition(formBean, userField, aSearchConditons, condition);
		}
		return condition;
	}

    /**
     * @param resultList
     * @param fieldName
     * @return 获取指定列的对齐方式，0：字符串，2：数值，其他为1
     */
    public static int getAlignType(List<Map<String, Object>> resultList, String fieldName) {
        // Returns 1 when there are no rows, no field name, or no value in the first row.
        if (resultList == null || resultList.isEmpty() || fieldName == null)
            return 1;
        Map<String, Object> map = resultList.get(0);
        Object obj = map.get(fieldName);

        if (obj != null) {
            // Only the first row is inspected: a String gives 0; Integer, Long, Double or Float
            // gives 2; any other type, such as BigDecimal or Date, gives 1. For example, a first
            // row of {"amount": 12.5} gives 2.
            if (obj instanceof String) {
                return 0;
            } else if (obj instanceof Integer || obj instanceof Long || obj instanceof Double
                    || obj instanceof Float) {
                return 2;
            } else {
                return 1;
            }
        }
        return 1;
    }
    
    /**
     * 获取报表信息----M1专用
     * 
     */
    public static FormReportGridNewVO getReportFormGridNew(Map<String, Object> params)
            throws BusinessException {
        // reportId must be present and numeric; Long.valueOf throws otherwise.
        String reportIdStr = ParamUtil.getString(params, "reportId");
        Long reportId = Long.valueOf(reportIdStr);
        ReportCfg reportCfg = formReportViewManager.getReportCfg(reportId);
        FormBean formBean = formReportViewManager.getFormByReportCfg(reportCfg);
        List<ColumnCfg> dataList = reportCfg.getShowDataList();

        // Show columns are written to JSON strings here and parsed back into ColumnCfg objects
        // below for the query map.
        String[] newdataList = new String[dataList.size()];
        for (int i = 0; i < dataList.size(); i++) {
            newdataList[i] = dataList.get(i).toJSON();
        }

        String summaryType ="";
        // The last sum setting of row type wins; with none, summaryType stays "".
        for (int i = 0; i < reportCfg.getSumDataList().size(); i++) {
            if (SumTypeEnum.row.getValue().equals(reportCfg.getSumDataList().get(i).getSumType())) {
                summaryType = reportCfg.getSumDataList().get(i).getCalcType();
            }
        }

        params.put("type", "query");
        params.put("newDataList", newdataList);
        params.put("formType", formBean.getFormType());
        params.put("summaryType", summaryType);

        Integer[] govdocFormEnum =
                new Integer[] {Enums.FormType.govDocSendForm.getKey(),
			                    Enums.FormType.govDocReceiveForm.getKey(),
			                    Enums.FormType.govDocSignForm.getKey(),
			                    Enums.FormType.govDocExchangeForm.getKey(),
                	};

        //业务表单需要加入过程查询
        if(formBean.getFormType()==1 ||ArrayUtils.contains(govdocFormEnum,formBean.getFormType())){
            Map<String, String> stateMap = null;
            FormFormulaBean ffbsys = new FormFormulaBean(formBean);
            if (null != reportCfg.getSystemConditionCfg().getFormulaXml()) {
                ffbsys.loadFromXml(reportCfg.getSystemConditionCfg().getFormulaXml());
            }
            stateMap = FormulaUtil.getFormDataState(ffbsys.getExecuteFormulaForSQL(false));

            String stateCon = JSONUtil.toJSONString(FormReportUtils.getFormProcessState(stateMap));
            if (stateCon != null && !"".equals(stateCon.trim()) && !"null".equals(stateCon))
                params.put("stateCon", stateCon);            
        }
        // Each of these is null when absent from params, which decides the query path below.
        String userCondition = ParamUtil.getString(params, "userCondition");
        String userFastCondition = ReportUtils.replaceTag(ParamUtil.getString(params, "userFastCon"));
        String stateCon = ParamUtil.getString(params, "stateCon");
        String reportSaveId = ParamUtil.getString(params, "reportSaveId");
        String reportSaveId_ = ParamUtil.getString(params, "reportSaveId_");
        String formMasterId = ParamUtil.getString(params, "formMasterId");
        List<ColumnCfg> newDataList = new ArrayList<ColumnCfg>();
        if(ArrayUtils.isNotEmpty(newdataList)){
            for (String str : newdataList) {
                newDataList.add(JSONUtil.parseJSONString(str, ColumnCfg.class));
            }
        }

        Map qparams = new HashMap();
        // The local value keeps the caller's setting, "false" by default, and decides below
        // whether count and column-size errors are fatal; the map itself is set to "true" a few
        // lines later.
        String isContinue = ParamUtil.getString(params, "isContinue", "false");
        qparams.put("isContinue", isContinue);
        String source = ParamUtil.getString(params, "source");
        qparams.put("source", source);
        qparams.put("show_data_list", newDataList);
        qparams.put("sum_data", summaryType);
        qparams.put("formType", formBean.getFormType());
        qparams.put("isContinue", "true");
        if (org.apache.commons.lang.StringUtils.isNotEmpty(formMasterId))
            qparams.put("formMasterId", formMasterId);
        if (org.apache.commons.lang.StringUtils.isNotEmpty(reportSaveId) && !"null".equals(reportSaveId)) {
            // A saved report holds its user condition and state condition joined by "@", and these
            // replace any values from params; the text must contain an "@" or the second index is
            // out of range.
            String[] strs = reportSaveManager.getReportSave(Long.parseLong(reportSaveId))
                    .getReportInfo().split("@");
            userCondition = strs[0];
            stateCon = strs[1];
        }
        Report report = null;
        String hasUserCondition = "false";
        boolean isError = false;
        String errorMsg = "";
        // Only one path runs, by priority: saved or explicit user condition, then fast user
        // conditions, then state condition only, then no conditions with state fixed to "1,2,3".
        if (userCondition != null) {
            hasUserCondition = "true";
            qparams.putAll(FormReportUtils.getStatistics(stateCon, userCondition, null, null, null));
            try {
                report = formReportViewManager.getReport(reportId, qparams);
            } catch (FormReportSQLException e1) {
                errorMsg = "表单统计异常：" + e1.getLocalizedMessage();
                isError = true;
            } catch (FormReportCountException e2) {
                errorMsg = e2.getLocalizedMessage();
                if (!Boolean.valueOf(isContinue))
                    isError = true;
            } catch (FormReportColumnBigException e3) {
                errorMsg = e3.getLocalizedMessage();
                if (!Boolean.valueOf(isContinue))
                    isError = true;
            } catch (BusinessException e) {
                LOGGER.error("#report#获取单表统计数据异常!", e);
                errorMsg = e.getLocalizedMessage();
                isError = true;
            }
        } else if (userFastCondition != null) {
            List<Map<String, Object>> userFastCon = new ArrayList<Map<String, Object>>();
            try {
                userFastCon = (List<Map<String, Object>>) JSONUtil.parseJSONString(userFastCondition);
            } catch (Exception e1) {
            	LOGGER.error(e1.getMessage(),e1);
            }

            if (userFastCon != null) {
                // Builds a "[field]" to value map; for example,
                // {"user_fieldName":"f1","fieldValue":"5"} gives "[f1]" to "5", and escapeNULL
                // supplies "" as the fallback.
                Map<String, String> m = new HashMap<String, String>();
                for (Map<String, Object> mo : userFastCon) {
                    m.put("[" + mo.get("user_fieldName").toString() + "]",
                            (String) Strings.escapeNULL(mo.get("fieldValue"), ""));
                }
                qparams.put("userFastCon", m);
            }
            qparams.putAll((ReportDesignUtils.getUserFieldConditionMap(userFastCondition, stateCon)));
            try {
                report = formReportViewManager.getReport(reportId, qparams);
            } catch (FormReportSQLException e1) {
                errorMsg = "表单统计异常：" + e1.getLocalizedMessage();
                isError = true;
            } catch (FormReportCountException e2) {
                errorMsg = e2.getLocalizedMessage();
                if (!Boolean.valueOf(isContinue))
                    isError = true;
            } catch (FormReportColumnBigException e3) {
                errorMsg = e3.getLocalizedMessage();
                if (!Boolean.valueOf(isContinue))
                    isError = true;
            } catch (BusinessException e) {
                LOGGER.error("#report#获取单表统计数据异常!", e);
                errorMsg = e.getLocalizedMessage();
                isError = true;
            }
        } else if (stateCon != null) {
            // On this path, a JSON parse or report error is not caught and goes straight to the
            // caller.
            qparams.putAll((Map) JSONUtil.parseJSONString(stateCon));
            report = formReportViewManager.getReport(reportId, qparams);
        } else {
            // 目前单表统计状态固定传1,2,3
            params.put("state", "1,2,3");
            report = formReportViewManager.getReport(reportId, params);
        }

        // Errors are held until all paths are done, then thrown once with the collected message.
        if (isError)
            throw new BusinessException(errorMsg);

        String formName = "";
        String currentDate = "";
        // Scans the subtitle maps for formName and currentDate; a later map overrides an earlier
        // one, and a missing key leaves "".
        for (Map<String, String> map : report.getSubTitles()) {
        	for (Object entryObj : map.entrySet()) {
                if (entryObj instanceof Map.Entry<?,?>) {
                    if ("formName".equals(((Map.Entry<?,?>) entryObj).getKey()))
                        formName = ((Map.Entry<?,?>) entryObj).getValue().toString();
                    if ("currentDate".equals(((Map.Entry<?,?>) entryObj).getKey()))
                        currentDate = ((Map.Entry<?,?>) entryObj).getValue().toString();
                }
        	}
        }
        FormReportGridNewVO formReportGridNewVO = new FormReportGridNewVO();
        
        formReportGridNewVO.setReportID(String.valueOf(reportId));
        formReportGridNewVO.setFormName(formName);
        formReportGridNewVO.setCurrentDate(currentDate);
        formReportGridNewVO.setReportName(report.getTitle());
        formReportGridNewVO.setFormType(formBean.getFormType());
        
        List<String> chartNameList = new ArrayList<String>();
        List<Chart> chartList = report.getChartList();
        if (chartList != null) {
            for (Chart chart : chartList) {
                String name = chart.getName();
                chartNameList.add(name);
            }
        }
        formReportGridNewVO.setChartNameList(chartNameList);
        
        List<FormChartListVO> mChartList = new ArrayList<FormChartListVO>();
        List<ChartCfg> chartCfgList = report.getReportCfg().getChartCfgList();
        int n = 0;
        // The n-th chart setting is paired with the n-th built chart. With no matching chart, the
        // entry gets no data, and graphFlag stays true because it is the negation of the empty
        // check.
        for (ChartCfg chartCfg : chartCfgList) {
            int size = chartCfg.getReportColumnList().size();
            FormChartListVO mChart = new FormChartListVO();
            mChart.setId(chartCfg.getChartId());
            boolean flag = false;
            if (report.getChartList().size() > 0 && report.getChartList().size() >= n + 1) {
                Chart chart = report.getChartList().get(n);
                flag = ReportChartUtils
                    .checkChartDataEmpty(chart.getDataList());
                if (chart.getIndexNames() != null)
                    mChart.setIndexNames(parseNames(chart.getIndexNames()));
                if (chart.getSeriesNames() != null)
                    mChart.setServiesNames(parseNames(chart.getSeriesNames()));
                List<List<String>> data = chart.getDataList();
                mChart.setDataList(data);
            }
            // A chart setting with two or more report columns sets flag to false; otherwise flag
            // keeps the view object's default.
            if (size >= 2)
                mChart.setFlag(false);
            n++;
            mChart.setGraphFlag(!flag);// 该字段表示图形是否显示
            mChartList.add(mChart);
        }

        formReportGridNewVO.setFormChartList(mChartList);

        DataSet dataSet = report.getDataSet();
        List<List<DataHead>> headList = dataSet.getDataHeadList();
        formReportGridNewVO.setHeadList(convertReportHead(headList));

        List<List<DataObject>> dataObjList = dataSet.getDataObjectList();
        // cutData tells the client that rows beyond M1_show_rownum (100) were dropped;
        // convertReportData performs the cut.
        if (dataObjList.size() > M1_show_rownum)
            formReportGridNewVO.setCutData(true);
        formReportGridNewVO.setValueList(convertReportData(dataObjList));
        // The recent-report record uses the saved-report id when one is given, otherwise the
        // report id.
        if (org.apache.commons.lang.StringUtils.isNotEmpty(reportSaveId_))
            formReportViewManager.updateRecentReport(Long.valueOf(reportSaveId_));
        else
            formReportViewManager.updateRecentReport(reportId);

        return formReportGridNewVO;
    }
    
    /**
     * Returns a new list in the same order as the input.
     */
    private static List<String> parseNames(List<String> names) {
        List<String> resultNames = new ArrayList<String>();
        for (String name : names) {
            // Chart index and series names arrive XML-escaped. For example, "A&amp;B" becomes
            // "A&B".
            String resultName = StringEscapeUtils.unescapeXml(name);
            resultNames.add(resultName);
        }
        return resultNames;
    }

    /**
     * Keeps the row-by-row header structure and copies id, title, and column and row spans; null
     * input gives an empty list.
     */
    private static List<List<FormReportGridMetadataVO>> convertReportHead(
            List<List<DataHead>> sourceList) {
        List<List<FormReportGridMetadataVO>> result = new ArrayList<List<FormReportGridMetadataVO>>();
        if (sourceList != null) {
            for (List<DataHead> tmpList : sourceList) {
                List<FormReportGridMetadataVO> tmpResultList = new ArrayList<FormReportGridMetadataVO>();
                for (DataHead item : tmpList) {
                    FormReportGridMetadataVO tmpResultItem = new FormReportGridMetadataVO();
                    tmpResultItem.setMetadataID(String.valueOf(item.getId()));
                    tmpResultItem.setName(item.getTitle());
                    tmpResultItem.setColSpan(item.getColSpan());
                    tmpResultItem.setRowSpan(item.getRowSpan());
                    tmpResultList.add(tmpResultItem);
                }
                result.add(tmpResultList);
            }
        }
        return result;

    }

    private static List<List<FormReportGridValueVO>> convertReportData(List<List<DataObject>> sourceList) {
        List<List<FormReportGridValueVO>> result = new ArrayList<List<FormReportGridValueVO>>();
        if (sourceList != null) {
            int len = sourceList.size();
            // At most the first 100 rows are converted, matching the cutData flag set by
            // getReportFormGridNew.
            if (len > M1_show_rownum)
                len = M1_show_rownum;
            for (int i = 0; i < len; i++) {
                List<DataObject> tmpList = sourceList.get(i);
                List<FormReportGridValueVO> tmpResultList = new ArrayList<FormReportGridValueVO>();
                for (DataObject item : tmpList) {
                    FormReportGridValueVO tmpResultItem = new FormReportGridValueVO();
                    tmpResultItem.setName(item.getTitle());
                    tmpResultItem.setValue(item.getValue());
                    tmpResultItem.setDisplayValue(item.getDisplay());
                    // Each cell keeps its drill-down conditions, so the client can open the
                    // records behind a value.
                    tmpResultItem.setConditions(item.getDataPenetrate().getConditions());

                    tmpResultList.add(tmpResultItem);
                }

                result.add(tmpResultList);
            }
        }

        return result;

    }


}
