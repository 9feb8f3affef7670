package com.rentedex.ctp.common.datarelation.manager;
import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormFieldComEnum;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.datarelation.api.DataRelationApi;
import com.rentedex.ctp.common.datarelation.util.DataRelationUtil;
import com.rentedex.ctp.common.datarelation.vo.SimpleDRFormFieldBean;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.report.design.po.ChartCfg;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.bo.DisplayFieldBO;
import com.rentedex.ctp.report.engine.api.bo.FilterFieldBO;
import com.rentedex.ctp.report.engine.api.bo.ReportConfig;
import com.rentedex.ctp.report.engine.api.manager.ReportApi;
import com.rentedex.ctp.report.engine.bean.DisplayField;
import com.rentedex.ctp.report.engine.enums.ReportChartEnums;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;

/**
 * Builds the page data for choosing a related form query or statistic, with one path for CAP3
 * forms and one for CAP4 reports; both return the same map keys so the page can read either result
 * the same way.
 */
public class DataRelationManagerImpl implements DataRelationManager, DataRelationApi {
    private static final Log LOGGER = CtpLogFactory.getLog(DataRelationManagerImpl.class);
    private FormApi4Cap3 formApi4Cap3;
    private FormApi4Cap4 formApi4Cap4;
    

	/**
	 * Sentinel form id: when the caller passes -1 as formAppId, the CAP3 path fills the field list
	 * with defaults instead of reading a form.
	 */
	private static final Long _ONE = -1l;
	
    /**
     * The map carries seven keys, marked 1 to 7 where they are put. A missing query or report
     * leaves its lists empty but still returns every key.
     */
    @SuppressWarnings("unchecked")
	private Map<String, Object> findFormBean4CAP3(Map<String, Object> params,String activityId,Long formAppId)throws BusinessException {
    	
    	//使用方页面需要使用的数据
        Map<String, Object> map = new HashMap<String, Object>();
        //ID name 存放全部字段名
        Map<String, String> name2type4queryForm = new HashMap<String, String>();
        //条件字段[{1, 5, "field0023", "colorStype1", "", "colorStype", "0"}...]
        List<SimpleObjectBean> showFieldList = new ArrayList<SimpleObjectBean>();
        List<SimpleObjectBean> showFieldListClone = new ArrayList<SimpleObjectBean>();
        //用于设置表单值 有内部 外部 和控件类型分类。用于前端JS根据prifix获取对应字段创建下拉框。
        List<FormFieldBean> formFieldList = new ArrayList<FormFieldBean>();
        List<SimpleObjectBean> searchFieldList = new ArrayList<SimpleObjectBean>();
        List<SimpleObjectBean> searchFieldListClone = new ArrayList<SimpleObjectBean>();
        Map<String, List<String[]>> name2operationSymbol4queryForm = new HashMap<String, List<String[]>>();
        Map<String, List<String>> type2ListJson4setForm = new HashMap<String, List<String>>();
        
        boolean isFormStat = "formStat".equals(ParamUtil.getString(params, "dataTypeName"));
        
    	boolean toTrans = false;
    	if(_ONE.equals(formAppId)){
    		defaultFeildInit( activityId,formFieldList);
    	}else{
    		toTrans = findFormBeanField(formAppId, activityId, formFieldList,false);
    	}
        List<FormFieldBean> newFormFieldList = new ArrayList<FormFieldBean>();
        //根据控件类型不同封装成不同的key。
        for (FormFieldBean pair : formFieldList) {
        	FormFieldBean realBen = DataRelationUtil.getFormRealBean(pair);
            FormFieldComBean.FormFieldComEnum inputTypeEnum = this.findFieldRealInputType(realBen);
            // Key is input type plus field type, with the external type added below for non-inner
            // fields. For example, a SELECT field whose field type is VARCHAR goes under
            // "SELECTVARCHAR".
            String typeName = inputTypeEnum.name() + pair.getFieldType();
            String typeName2 = null;
            // SELECT and RADIO fields are also filed under each other's key, so a field of either
            // kind can be offered where the other is expected.
            if(inputTypeEnum == FormFieldComBean.FormFieldComEnum.SELECT)
            	typeName2 = FormFieldComBean.FormFieldComEnum.RADIO.name() + pair.getFieldType();
            else if(inputTypeEnum == FormFieldComBean.FormFieldComEnum.RADIO)
            	typeName2 = FormFieldComBean.FormFieldComEnum.SELECT.name() + pair.getFieldType();
            // The external type is appended to both keys. This keeps inner and external
            // organization fields of the same control type in separate groups.
            if(realBen.getExternalType().intValue() != OrgConstants.ExternalType.Inner.ordinal()){
            	typeName = typeName + realBen.getExternalType();
            	if(typeName2 != null)
            		typeName2 += realBen.getExternalType();
            }
            FormFieldBean newfield = pair;
            if(toTrans){
            	newfield = DataRelationUtil.trans2SimpleBean(pair);
            }
            newFormFieldList.add(newfield);
        	// The same JSON string is added under both keys, so the alternate key holds the field
        	// without a second conversion.
        	String json = newfield.toJSON();
        	List<String> jsonList = type2ListJson4setForm.get(typeName);
        	if(jsonList == null){
        		jsonList = new ArrayList<String>();
        		type2ListJson4setForm.put(typeName, jsonList);
        	}
        	jsonList.add(json);
        	
        	if(typeName2 != null){
        		List<String> jsonList2 = type2ListJson4setForm.get(typeName2);
            	if(jsonList2 == null){
            		jsonList2 = new ArrayList<String>();
            		type2ListJson4setForm.put(typeName2, jsonList2);
            	}
            	jsonList2.add(json);	
        	}
		}
        
        // Without formQueryId the id is -1, and the lookups below are made with that id.
        Long sourceId = ParamUtil.getLong(params, "formQueryId",-1L);
        String formTitle = "";
        com.rentedex.ctp.form.bean.FormBean fromBean = null;
        // The form being edited is checked first, so a report that is not yet saved is found. Only
        // if it is missing there does the lookup go through the stored report definition to its
        // form.
        if(isFormStat){
        	fromBean = formApi4Cap3.getEditingForm();
        	FormReportBean  formReportBean = null;
        	if(null != fromBean){
        		formReportBean = fromBean.getFormReportBean(sourceId);
        	}
        	if(null == formReportBean){
        		ReportDefinition reportDefinition = formApi4Cap3.getReportDefinition(sourceId);
        		if(null != reportDefinition){
        			fromBean = formApi4Cap3.getForm(reportDefinition.getFormId());
        			if(null != fromBean){
        				formReportBean = fromBean.getFormReportBean(sourceId);
        			}
        		}
        	}
        	if(formReportBean != null){
        		ReportCfg reportCfg = formReportBean.getReportCfg();
        		List<ChartCfg> charList = reportCfg.getChartCfgList();
        		List<Map<String,String>> charItemNameList = new ArrayList<Map<String,String>>();
        		for (ChartCfg cfg : charList) {
					Map<String,String> map1 = new HashMap<String, String>();
					map1.put("title", cfg.getTitle());
					map1.put("chartId", cfg.getChartId().toString());
					
					List<ColumnCfg> reportColumnList = cfg.getReportColumnList();
					StringBuilder s = new StringBuilder();
					for (ColumnCfg c : reportColumnList) {
						if(s.length()>0){
							s.append(",");
						}
						s.append(c.getTitle());
					}
					map1.put("reportColumnList", s.toString());
					charItemNameList.add(map1);
				}
        		map.put("charItemNameList", charItemNameList);
        		formTitle = reportCfg.getName();
        		List<ColumnCfg> showFieldList2 = reportCfg.getCustomReportList();
        		List<ColumnCfg> headCfgList = new ArrayList<ColumnCfg>();
        		headCfgList.addAll(reportCfg.getShowDataList());//显示字段
        		// Custom report columns become search fields and shown data columns become display
        		// fields; both get -1 as id.
        		for (ColumnCfg cfg : showFieldList2) {
        			searchFieldList.add(new SimpleObjectBean(-1L,cfg.getType(),cfg.getCode(),cfg.getTitle(),cfg.getTitle()));
				}
        		//显示字段
        		for (ColumnCfg cfg : headCfgList) {
        			// Formula columns are never offered as display fields.
        			if("formula".equals(cfg.getCode()))continue;
        			showFieldListClone.add(new SimpleObjectBean(-1L,cfg.getType(),cfg.getCode(),cfg.getTitle(),cfg.getTitle()));
				}
        	}
        } else {
	        FormQueryBean formQueryBean = null;
	    	fromBean = formApi4Cap3.getEditingForm();
	        if(null != fromBean){
	        	formQueryBean = fromBean.getFormQueryBean(sourceId);
	        }
	        if(null == formQueryBean){
	        	formQueryBean = formApi4Cap3.getQuery(sourceId);
	        }
	    	//设置 显示字段 1 和表单查询项 2
	        if(formQueryBean != null){
	        	// fromBean is replaced by the query's own form. Field lookups and the type map
	        	// below then use the form that owns the query, not the edited one.
	        	fromBean = formQueryBean.getFormBean();
	        	showFieldList = formQueryBean.getShowFieldList();
	        	searchFieldList.addAll(formQueryBean.getSearchFieldList());
	        	formTitle = formQueryBean.getName();
	    		SimpleObjectBean sobClone = null;
	    		for(SimpleObjectBean sob : showFieldList){
	    			sobClone = new SimpleObjectBean();
	    			try {
						// The clone keeps the query bean's own field list untouched when type,
						// name and value are changed below.
						sobClone = (SimpleObjectBean)sob.clone();
						FormFieldBean ffb = fromBean.getFieldBeanByName(trunkFormFieldName(sob.getName()));
						if(ffb != null){
							FormFieldComBean.FormFieldComEnum inputTypeEnum = this.findFieldRealInputType(ffb);
							sobClone.setType(inputTypeEnum.name());
						}
						// The formula check runs after the prefix is cut and the type is set; a
						// formula entry is dropped before it is added.
						if("formula".equals(sobClone.getName())){
							continue;
						}
		    			showFieldListClone.add(sobClone);
					} catch (Exception e) {
						LOGGER.error("克隆SimpleObjectBean失败",e);
					}
	    		}
	        }
        }
        
        // Display fields are normalised in place: the value keeps the text inside the outer
        // brackets and the name loses its table prefix.
        for(SimpleObjectBean sob : showFieldListClone){
        	sob.setValue(getCustomFieldName(sob.getValue()));
        	sob.setName(trunkFormFieldName(sob.getName()));
		}
        // Search fields are cloned rather than changed. The type map below is built from the
        // original, untrimmed searchFieldList, while the page gets the trimmed copies.
        for(SimpleObjectBean sob : searchFieldList){
        	SimpleObjectBean sobClone = new SimpleObjectBean();
			try {
				sobClone = (SimpleObjectBean)sob.clone();
				sobClone.setValue(getCustomFieldName(sob.getValue()));
				sobClone.setName(trunkFormFieldName(sob.getName()));
				searchFieldListClone.add(sobClone);
			} catch (Exception e) {
				LOGGER.error("克隆SimpleObjectBean失败",e);
			}
		}
        
        
        // With no form found, name2type4queryForm and name2operationSymbol4queryForm go out empty.
        if(fromBean != null){//用于权限条件考虑到组织项类型
    		//设置值类型 4 及权限条件值的展示。
    		List<FormFieldBean> allFields = fromBean.getAllFieldBeans();
    		getType2NameMap(allFields, searchFieldList, name2operationSymbol4queryForm,name2type4queryForm);
    	}
        
       
        map.put("formTitle", formTitle);//4
        map.put("showFieldList", showFieldListClone);//1
        map.put("searchFieldList", searchFieldListClone);//2
        map.put("name2type4queryForm", name2type4queryForm);//3
        map.put("formFieldList", newFormFieldList);//5
        map.put("type2ListJson4setForm", type2ListJson4setForm);//6
        map.put("name2operationSymbol4queryForm", name2operationSymbol4queryForm);//7
        return map;
    }
    
    /**
     * CAP4 variant built from a report configuration. If the report cannot be loaded, an empty map
     * with no keys is returned.
     */
    private Map<String, Object> findFormBean4CAP4(Map<String, Object> params,Long formAppId,Long formReportID)throws BusinessException {
    	//使用方页面需要使用的数据
        Map<String, Object> map = new HashMap<String, Object>();
        //ID name 存放全部字段名
        Map<String, String> name2type4queryForm = new HashMap<String, String>();
        //条件字段[{1, 5, "field0023", "colorStype1", "", "colorStype", "0"}...]
        List<SimpleDRFormFieldBean> rbfList = new ArrayList<SimpleDRFormFieldBean>();
        List<SimpleDRFormFieldBean> showFieldListClone = new ArrayList<SimpleDRFormFieldBean>();
        List<FormFieldBean> formFieldList = new ArrayList<FormFieldBean>();
        List<SimpleDRFormFieldBean> searchFieldList = new ArrayList<SimpleDRFormFieldBean>();
        List<SimpleDRFormFieldBean> searchFieldListClone = new ArrayList<SimpleDRFormFieldBean>();
        Map<String, List<String[]>> name2operationSymbol4queryForm = new HashMap<String, List<String[]>>();
        Map<String, List<String>> type2ListJson4setForm = new HashMap<String, List<String>>();
        Map<String, Object> reportMap = new HashMap<String, Object>();
        
        ReportApi report = (ReportApi) AppContext.getBean("reportApi");
        ReportConfig reportConfig = null;
        try {
			 reportConfig = report.getReport(formReportID);
		} catch (Exception e) {
			LOGGER.info("获取报表出错",e);
			return map;
		}
        String staticReportType="SCHEDULEDSTATS";
        ReportConfig oldReportConfig = reportConfig;
        // For scheduled statistics the latest scheduled run's configuration is used, and the
        // original one is kept when no run exists. A missing designType becomes the string "null"
        // and never matches.
        if(staticReportType.equals(String.valueOf((Object) reportConfig.get("designType")))){//计划任务统计
        	reportConfig = report.getSchLastReport(formReportID);
        	if(reportConfig==null){
        		reportConfig= oldReportConfig;
        	}
        }
        List<DisplayFieldBO> displayFields = (List<DisplayFieldBO>) reportConfig.get("displayFields");
        List<FilterFieldBO> filterFields = (List<FilterFieldBO>) reportConfig.get("filterFields");
        
        List<SimpleDRFormFieldBean> allFieldBeanList = new ArrayList<SimpleDRFormFieldBean>();
        //根据控件类型不同封装成不同的key。
        String symbol ="#";
        // If the first lookup finds no form, a second lookup is made with the extra flag.
        FormBean cap4Frombean = formApi4Cap4.getForm(formAppId.longValue());
        if(null == cap4Frombean){
    		cap4Frombean = formApi4Cap4.getForm(formAppId, true);
    	}
        if(null!=cap4Frombean){
        	List<com.rentedex.cap4.form.bean.FormFieldBean> cap4List = cap4Frombean.getAllFieldBeans();
        	for(com.rentedex.cap4.form.bean.FormFieldBean cap4ffbean : cap4List){
        		SimpleDRFormFieldBean simpleDRFormFieldBean = new SimpleDRFormFieldBean();
        		simpleDRFormFieldBean.setName(cap4ffbean.getName());
        		simpleDRFormFieldBean.setDisplay(cap4ffbean.getDisplay());
        		simpleDRFormFieldBean.setValue(cap4ffbean.getDisplay());
        		allFieldBeanList.add(simpleDRFormFieldBean);
        		
        		FormFieldComEnum inputTypeEnum = cap4ffbean.getInputTypeEnum();
        		String typeName = cap4ffbean.getInputTypeEnum().name() + cap4ffbean.getFieldType();
                String typeName2 = null;
                if(inputTypeEnum == FormFieldComEnum.SELECT)
                	typeName2 = FormFieldComEnum.RADIO.name() + cap4ffbean.getFieldType();
                else if(inputTypeEnum == FormFieldComEnum.RADIO)
                	typeName2 = FormFieldComEnum.SELECT.name() + cap4ffbean.getFieldType();
                // Image select and image radio are paired the same way as SELECT and RADIO.
                if(inputTypeEnum == FormFieldComEnum.IMAGE_SELECT)
                	typeName2 = FormFieldComEnum.IMAGE_RADIO.name() + cap4ffbean.getFieldType();
                else if(inputTypeEnum == FormFieldComEnum.IMAGE_RADIO)
                	typeName2 = FormFieldComEnum.IMAGE_SELECT.name() + cap4ffbean.getFieldType();
                
                // Flow-opinion fields are also filed under the TEXT key for their field type.
                if(inputTypeEnum == FormFieldComEnum.FLOWDEALOPITION)
                	typeName2 = FormFieldComEnum.TEXT + cap4ffbean.getFieldType();
                
                if(cap4ffbean.getExternalType().intValue() != OrgConstants.ExternalType.Inner.ordinal()){
                	typeName = typeName + cap4ffbean.getExternalType();
                	if(typeName2 != null)
                		typeName2 += cap4ffbean.getExternalType();
                }

            	// Only name, display and value are serialised here, unlike the CAP3 path, which
            	// serialises the whole field bean.
            	String json = JSONUtil.toJSONString(simpleDRFormFieldBean);
            	List<String> jsonList = type2ListJson4setForm.get(typeName);
            	if(jsonList == null){
            		jsonList = new ArrayList<String>();
            		type2ListJson4setForm.put(typeName, jsonList);
            	}
            	jsonList.add(json);
            	
            	if(typeName2 != null){
            		List<String> jsonList2 = type2ListJson4setForm.get(typeName2);
                	if(jsonList2 == null){
                		jsonList2 = new ArrayList<String>();
                		type2ListJson4setForm.put(typeName2, jsonList2);
                	}
                	jsonList2.add(json);	
            	}
        	}
        }
        boolean isFormStat = "formStat".equals(ParamUtil.getString(params, "dataTypeName"));
        boolean isFormQuery = "formSearch".equals(ParamUtil.getString(params, "dataTypeName"));
        if(isFormStat){ 
        	List<DisplayField> statsFields = null;
        	// Scheduled statistics take headers and stat fields from the original configuration,
        	// but the title from the latest run.
        	if(staticReportType.equals(String.valueOf((Object) reportConfig.get("designType")))){//计划任务统计
        		map.put("rowHeaders", oldReportConfig.get("rowHeaders"));
                map.put("colHeaders", oldReportConfig.get("colHeaders"));
                statsFields = (List<DisplayField>) oldReportConfig.get("statsFields");//起草下的统计
        	}else{
        		map.put("rowHeaders", reportConfig.get("rowHeaders"));
                map.put("colHeaders", reportConfig.get("colHeaders"));
                statsFields = (List<DisplayField>) reportConfig.get("statsFields");//起草下的统计
        	}
        	map.put("statsFields", statsFields);
        	//统计图用到的
        	StringBuilder statictiles = new StringBuilder();
        	if(Strings.isNotEmpty(statsFields)){
        		for (DisplayField bo : statsFields) {
        			SimpleDRFormFieldBean simple = new SimpleDRFormFieldBean();
        			// Field names take the form alias table, "#", then field name, for example
        			// "t1#field0005".
        			simple.setName(bo.getAliasTableName() + symbol + bo.getName());
        			simple.setDisplay( bo.getAliasDisplay());
        			simple.setValue( bo.getAliasDisplay());
        			showFieldListClone.add(simple);
     				if(statictiles.length()>0){
     					statictiles.append(",");
     				}
     				//图中字段
     				statictiles.append(bo.getAliasDisplay());
				}
        	}
        	
        	List<Map<String,String>> charItemNameList = new ArrayList<Map<String,String>>();
    		Map<String,String> map1 = new HashMap<String, String>();
    		map1.put("title", (String)reportConfig.get("title"));
    		// CAP4 statistics expose one chart entry with id "-1", and its column list is all stat
    		// field labels joined by commas.
    		map1.put("chartId", "-1");
    		map1.put("reportColumnList", statictiles.toString());
    		charItemNameList.add(map1);
    		map.put("charItemNameList", charItemNameList);
    		
    		List<String []> charts = new ArrayList<String[]>();
    		ReportChartEnums[] enums = ReportChartEnums.values();
    		if(enums != null){
    			for(ReportChartEnums e : enums){
    				charts.add(new String[]{String.valueOf(e.getKey()), e.getText()});
    			}
    		}
    		map.put("chartGraphics", charts);
        }else{
	        // Display fields are only used for form queries. Statistics show their stat fields
	        // instead.
	        if(isFormQuery && CollectionUtils.isNotEmpty(displayFields)){
	        	for (DisplayFieldBO bo : displayFields) {
	        		// Image fields cannot be chosen as display fields.
	        		if(ReportConstants.FieldComType.IMAGE.getComName().equals(bo.getFieldComType())){//图片字段不支持选择
	        			continue;
	        		}
	        		SimpleDRFormFieldBean simple = new SimpleDRFormFieldBean();
	        		simple.setFieldType(bo.getDbType());
	        		simple.setInputType(bo.getFieldComType());
	        		simple.setName(bo.getAliasTableName() + symbol + bo.getName());
	        		simple.setDisplay( bo.getAliasDisplay());
	        		simple.setValue( bo.getAliasDisplay());
	        		showFieldListClone.add(simple);
	        		
	        	}
	        }
        }
		// Filter fields become search fields for both statistics and queries.
		if(CollectionUtils.isNotEmpty(filterFields)){
			for (FilterFieldBO bo : filterFields) {
				SimpleDRFormFieldBean simple = new SimpleDRFormFieldBean();
	        	simple.setFieldType(bo.getDbType());
	        	simple.setInputType(bo.getFieldComType());
	        	simple.setName(bo.getAliasTableName() + symbol + bo.getName());
	        	simple.setDisplay( bo.getAliasDisplay());
	        	simple.setValue( bo.getAliasDisplay());
	        	searchFieldListClone.add(simple);
			}
		}
		getType2NameMap4CAP4(searchFieldListClone,name2operationSymbol4queryForm,name2type4queryForm);
		map.put("formTitle", String.valueOf((Object) reportConfig.get("title")));//4
		map.put("showFieldList", showFieldListClone);//1
        map.put("searchFieldList", searchFieldListClone);//2
        map.put("name2operationSymbol4queryForm", name2operationSymbol4queryForm);//7
        map.put("formFieldList", allFieldBeanList);//5
        map.put("name2type4queryForm", name2type4queryForm);//3
        map.put("type2ListJson4setForm", type2ListJson4setForm);//6
        
        return map;
    }
    
    /**
     * 截取表单字段名
     * 去掉第一个"."及其之前的前缀
     */
    private String trunkFormFieldName(String fieldName){
    	// Null is returned as is. Only the first dot is cut, so "a.b.c" becomes "b.c", and a name
    	// without a dot is unchanged.
    	if(fieldName != null){
    		int index = fieldName.indexOf(".");
    		if(index != -1){
    			fieldName = fieldName.substring(index+1);
    		}
    	}
    	return fieldName;
    }
    
    /**
     * The match is greedy, so for "A(B)(C)" group 1 is "B)(C", from the first "(" to the last ")".
     */
    Pattern titlePattern = Pattern.compile("\\((.+)\\)",Pattern.CASE_INSENSITIVE);
    
    // 取名称中括号内的部分，没有括号时原样返回
    private String getCustomFieldName(String name){
    	Matcher matcher = titlePattern.matcher(name);
    	if(matcher.find()){
    		return matcher.group(1);
    	}
    	return name;
    }
    
}
