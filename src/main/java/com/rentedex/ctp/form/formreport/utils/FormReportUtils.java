/*
 * Static helpers for form statistics reports. They convert process-state filters between
 * comma-separated code strings, prefixed-key maps and JSON text, and assemble the parameter map
 * for a statistics query from state, custom-condition, display-column and summary inputs. They
 * also drop duplicate report definitions, build a category folder tree of report nodes, collect
 * the user fields a formula refers to, and check fixed-header width. The only static state is the
 * logger and the three default code lists. generateReportTree fills caller-owned lists and maps,
 * so callers reuse the same collections across forms to share folders.
 */
package com.rentedex.ctp.form.formreport.utils;

import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormUserFieldBean;
import com.rentedex.ctp.form.formreport.dao.ReportDefinitionDao;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.formreport.vo.ReportTreeBean;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.report.data.bo.DataHead;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.UniqueList;
import com.rentedex.ctp.util.json.JSONUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormReportUtils {
	private static Log log = LogFactory.getLog(FormReportUtils.class);
	
	/**
	 * Default code lists used when a filter is blank or empty; each is comma-separated
	 * single-digit codes, and the three differ in which codes they include.
	 */
	public static final String STATE="1,2,3";
	public static final String RATIFY="0,1,2";
	public static final String FINISHED="0,1,3";

	//获取流程状态
	public static Map<String,String> getFormProcessState(Map<String,String> stateMap){
		// Each list becomes one entry per code, keyed by prefix plus code with the code as value;
		// a blank or absent entry falls back to the default, so state "1,3" yields state1=1 and
		// state3=3, and a missing state yields state1, state2, state3.
		Map<String,String> retMap=new HashMap<String,String>();
		String finishedflagStr=StringUtils.isBlank(stateMap.get("finishedflag"))?FINISHED:stateMap.get("finishedflag");
		String[] finishedArr = finishedflagStr.split(",");
		for (int i = 0; i < finishedArr.length; i++) {
			retMap.put("finishedflag"+finishedArr[i], finishedArr[i]);
		}
		String ratifyflagStr = StringUtils.isBlank(stateMap.get("ratifyflag"))?RATIFY:stateMap.get("ratifyflag");
		String[] ratifyArr = ratifyflagStr.split(",");
		for (int i = 0; i < ratifyArr.length; i++) {
			retMap.put("ratifyflag"+ratifyArr[i], ratifyArr[i]);
		}
		String stateStr = StringUtils.isBlank(stateMap.get("state"))?STATE:stateMap.get("state");
		String[] stateArr = stateStr.split(",");
		for (int i = 0; i < stateArr.length; i++) {
			retMap.put("state"+stateArr[i], stateArr[i]);
		}
		return retMap;
	}
	//讲String里面的状态转成list
	public static List<Integer> getStateList(String stateStr){
		// Only the first character of each item is parsed, so "12" gives 1 and "3x" gives 3; items
		// between commas must be non-empty. A blank input returns an empty list.
		List<Integer> retList = new ArrayList<Integer>();
		if(StringUtils.isNotBlank(stateStr)){
			String[] strArr= stateStr.split(",");
			for (String str : strArr) {
				retList.add(Integer.parseInt(str.charAt(0)+""));
			}
		}
		
		return retList;
	}
    /**
     * Builds JSON object text with one "prefixN":"N" pair per code, using the default codes for an
     * empty list. With all three lists empty the result starts
     * {"finishedflag0":"0","finishedflag1":"1"... String.valueOf keeps MessageFormat from applying
     * locale number formatting to the integers.
     */
    public static String getFormProcessState(List<Integer> finishedFlagValues, List<Integer> stateValues, List<Integer> ratifyFlagValues){
        StringBuilder sb = new StringBuilder("{");
        String temStr = "\"{0}{1}\":\"{2}\",";
        
        if(finishedFlagValues.isEmpty()){
        	String[] strArr = FINISHED.split(",");
        	for (String str : strArr) {
        		sb.append(MessageFormat.format(temStr, "finishedflag", str, str));
			}
        }else{
        	for(int val : finishedFlagValues){
        		sb.append(MessageFormat.format(temStr, "finishedflag", String.valueOf(val), String.valueOf(val)));
        	}
        }
        
        if(stateValues.isEmpty()){
        	String[] strArr = STATE.split(",");
        	for (String str : strArr) {
        		sb.append(MessageFormat.format(temStr, "state", str, str));
			}
        }else{
        	for(int val : stateValues){
        		sb.append(MessageFormat.format(temStr, "state", String.valueOf(val), String.valueOf(val)));
        	}
        }
        
        if(ratifyFlagValues.isEmpty()){
        	String[] strArr = RATIFY.split(",");
        	for (String str : strArr) {
        		sb.append(MessageFormat.format(temStr, "ratifyflag", str, str));
			}
        }else{
        	for(int val : ratifyFlagValues){
        		sb.append(MessageFormat.format(temStr, "ratifyflag", String.valueOf(val), String.valueOf(val)));
        	}
        }
        
        // Drops the trailing comma; at least one pair is always appended because empty lists use
        // the defaults, so the last character is always a comma here.
        sb.deleteCharAt(sb.length()-1);
        sb.append("}");
        
        return sb.toString();
    }
	 /**
	  * Does the reverse of the JSON builder above: reads keys state0..state3,
	  * ratifyflag0..ratifyflag3 and finishedflag0..finishedflag3 and joins the found values with
	  * commas. Keys with index 4 or higher are ignored. For {"state1":"1","state3":"3"} the result
	  * holds state "1,3" and empty ratifyflag and finishedflag. Blank input gives three empty
	  * strings.
	  */
	 public static final Map<String, String> getFormStateMap(String stateCon) {
	   Map<String,String> map = new HashMap<String,String>();
	    String stateStr = "";
	    String ratifyflagStr = "";
	    String finishedflagStr = "";
	    Map<String, String> paramMap = (Map) JSONUtil.parseJSONString(stateCon);	
	    StringBuilder stateSb = new StringBuilder();
	    StringBuilder ratifyflagSb = new StringBuilder();
	    StringBuilder finishedflagSb = new StringBuilder();
        if (StringUtils.isNotBlank(stateCon)) {
            // Index order 0 to 3 fixes the order of codes in the joined strings; a value that is
            // the text "null" is skipped as if absent.
            for (int i = 0; i < 4; i++) {
                String state = paramMap.get("state" + i);
                String ratifyflag = paramMap.get("ratifyflag" + i);
                String finishedflag = paramMap.get("finishedflag" + i);
                if (state != null && !"null".equals(state)) {
                    stateSb.append(state).append(",");
                }
                if (ratifyflag != null && !"null".equals(ratifyflag)) {
                    ratifyflagSb.append(ratifyflag).append(",");
                }
                if (finishedflag != null && !"null".equals(finishedflag)) {
                    finishedflagSb.append(finishedflag).append(",");
                }
            }
            // Each builder ends with a comma when non-empty, so one character is removed.
            if(stateSb.length()!=0){
            	stateStr = stateSb.deleteCharAt(stateSb.length()-1).toString();
            }
            if(ratifyflagSb.length()!=0){
            	ratifyflagStr = ratifyflagSb.deleteCharAt(ratifyflagSb.length()-1).toString();
            }
            if(finishedflagSb.length()!=0){
            	finishedflagStr = finishedflagSb.deleteCharAt(finishedflagSb.length()-1).toString();
            }
        }
        map.put("state", stateStr);
		map.put("ratifyflag", ratifyflagStr);
		map.put("finishedflag", finishedflagStr);
		return map;
    }
	 
	 /**
	  * Removes at most one trailing comma; blank values and values without a trailing comma come
	  * back unchanged.
	  */
	 public static final String removeLastChar(String value){
		 String temp = value;
		 if(StringUtils.isNotBlank(value) && value.endsWith(",")){
			 temp = value.substring(0, value.length()-1);
		 }
		 return temp;
	 }
	/**
	 * 组装统计的状态条件、查询条件、显示列和汇总参数
	 */
	public static Map<String,Object> getStatistics(String stateCon,String userCondition,String showDataList,String sumData,ReportCfg reportCfg){
		Map<String,Object> map = new HashMap<String,Object>();
		// The three state keys are only present in the result when stateCon is non-empty.
		if(StringUtils.isNotEmpty(stateCon)){
			map.putAll(FormReportUtils.getFormStateMap(stateCon));
		}
		//总查询条件参数处理
		String condition = userCondition;
        // userCondition must have one wrapping character at each end, such as brackets around a
        // list of flat objects, and at least two characters. The inner text is split on "}", so
        // objects must not contain nested braces. For [{"a":1},{"b":2}] the pieces are {"a":1 and
        // ,{"b":2; each gets "}" back, later pieces lose their leading comma, and two maps are
        // parsed.
        condition = condition.substring(1,condition.length());
        condition = condition.substring(0,condition.length()-1);
        List<Map> listmap = new ArrayList<Map>();
        // An empty inner text such as "[]" stores null, not an empty list, under customCondition.
        String[] strs = condition.length() == 0 ? new String[0] : condition.split("}");
        switch(strs.length){
        	case 0:
        		listmap = null;
        		break;
        	case 1:
        		listmap.add((Map)JSONUtil.parseJSONString(strs[0] + "}"));
        		break;
        	default : 
        		listmap.add((Map)JSONUtil.parseJSONString(strs[0] + "}"));
        		for(int i=1;i<strs.length;i++){
        			String res = strs[i] + "}";
        			if(res.startsWith("{")){
        				res = res.substring(0,res.length());
        			}else{
        				res = res.substring(1,res.length());
        			}
        			listmap.add((Map)JSONUtil.parseJSONString(res));
        		}
        }
        map.put("customCondition", listmap);
		// Keeps only submitted columns whose code and title both equal a column in reportCfg, in
		// submitted order; a column matching several configured entries is added once per match.
		// Submitted columns need non-null code and title.
		if(showDataList != null){
			List list = JSONUtil.parseJSONString(showDataList,List.class);
			List<ColumnCfg> newDataList = new ArrayList<ColumnCfg>();
			for(Object object:list){
				ColumnCfg columnCfg = JSONUtil.parseJSONString(JSONUtil.toJSONString(object), ColumnCfg.class);
				for(ColumnCfg column:reportCfg.getShowDataList()){
					if(columnCfg.getCode().equals(column.getCode())&&columnCfg.getTitle().equals(column.getTitle())){
						newDataList.add(columnCfg);
					}
				}
			}
			map.put("show_data_list",newDataList);
		}
		if(sumData != null){
			map.put("sum_data", sumData);
		}
		return map;
	}
	
	/**
	 * Builds the same map as getStatistics, but reads the state keys inline. String.valueOf lets
	 * numeric JSON values count; an absent key becomes the text "null" and is skipped.
	 */
	public static Map getStatistics4Seework(String stateCon,String userCondition,String showDataList,String sumData,ReportCfg reportCfg){
		Map<String,Object> map = new HashMap<String,Object>();
		if(!StringUtil.checkNull(stateCon)){
			Map<String,Object> paramMap = JSONUtil.parseJSONString(stateCon, Map.class);
			String stateStr = "";
			String ratifyflagStr = "";
			StringBuilder finishedflagStrSb=new StringBuilder();
			if (stateCon==null||"".equals(stateCon)) {
			}else {
				for (int i = 0; i < 4; i++) {
					String state = String.valueOf(paramMap.get("state"+i));
					String ratifyflag = String.valueOf(paramMap.get("ratifyflag"+i));
					String finishedflag = String.valueOf(paramMap.get("finishedflag"+i));
					if (state!=null&&!"null".equals(state)) {
						stateStr = stateStr + state + ",";
					}
					if (ratifyflag!=null&&!"null".equals(ratifyflag)) {
						ratifyflagStr = ratifyflagStr + ratifyflag + ",";
					}
					if(finishedflag!=null &&! "null".equals(finishedflag)) {
						finishedflagStrSb.append(finishedflag + ",");
					}
				}
			}
			String finishedflagStr=finishedflagStrSb.toString();
			// When the check on stateCon passes, all three state keys are put, each as an empty
			// string if no code was found, with the trailing comma trimmed otherwise.
			if(StringUtils.isNotBlank(stateStr)){
				map.put("state", stateStr.substring(0,stateStr.length()-1));
			}else{
				map.put("state", stateStr);
			}
			if(StringUtils.isNotBlank(ratifyflagStr)){
				map.put("ratifyflag", ratifyflagStr.substring(0,ratifyflagStr.length()-1));
			}else{
				map.put("ratifyflag", ratifyflagStr);
			}
			if(StringUtils.isNotBlank(finishedflagStr)){
				map.put("finishedflag", finishedflagStr.substring(0,finishedflagStr.length()-1));
			}else{
				map.put("finishedflag", finishedflagStr);
			}
		}
		//总查询条件参数处理
		String condition = userCondition;
		condition = condition.substring(1,condition.length());
		condition = condition.substring(0,condition.length()-1);
		List<Map> listmap = new ArrayList<Map>();
		String[] strs = condition.length() == 0 ? new String[0] : condition.split("}");
		switch(strs.length){
		case 0:
			listmap = null;
			break;
		case 1:
			listmap.add((Map)JSONUtil.parseJSONString(strs[0] + "}"));
			break;
		default : 
			listmap.add((Map)JSONUtil.parseJSONString(strs[0] + "}"));
			for(int i=1;i<strs.length;i++){
				String res = strs[i] + "}";
				if(res.startsWith("{")){
					res = res.substring(0,res.length());
				}else{
					res = res.substring(1,res.length());
				}
				listmap.add((Map)JSONUtil.parseJSONString(res));
			}
		}
		map.put("customCondition", listmap);
		if(showDataList != null){
			List list = JSONUtil.parseJSONString(showDataList,List.class);
			List<ColumnCfg> newDataList = new ArrayList<ColumnCfg>();
			for(Object object:list){
				ColumnCfg columnCfg = JSONUtil.parseJSONString(JSONUtil.toJSONString(object), ColumnCfg.class);
				for(ColumnCfg column:reportCfg.getShowDataList()){
					if(columnCfg.getCode().equals(column.getCode())&&columnCfg.getTitle().equals(column.getTitle())){
						newDataList.add(columnCfg);
					}
				}
			}
			map.put("show_data_list",newDataList);
		}
		if(sumData != null){
			map.put("sum_data", sumData);
		}
		return map;
	}
	
	/**
	 * Removes later entries whose id was already seen, keeping the first, by removing through the
	 * iterator. The given list is changed and returned, so it must support removal. Null or empty
	 * input is returned as is.
	 */
	public static List<ReportDefinition> distinctReportDefinitionList(List<ReportDefinition> reportList){
		if(CollectionUtils.isNotEmpty(reportList)){
			ReportDefinition report = null;
			Map<Long, Object> reportIdMap = new HashMap<Long, Object>();
			Iterator<ReportDefinition> iterator = reportList.iterator();
			while(iterator.hasNext()){
				report = iterator.next();
				if(reportIdMap.containsKey(report.getId())){
					iterator.remove();
				}else{
					reportIdMap.put(report.getId(), null);
				}
			}
		}
		return reportList;
	}
	
	/**
	 * Adds a report node and its chain of category folders to lstReport for one form and returns
	 * the updated count. findDefinitionMap being non-null selects my-report mode, which uses
	 * reportId and offset ids, and there the count is not incremented. Because reportCount is an
	 * Integer parameter, the caller sees the new count only through the return value.
	 */
	public static Integer generateReportTree(FormBean form, TemplateManager templateManager, String formType, Object categoryName,
			Map<Long, Object> findCategoryMap, List<ReportTreeBean> lstReport, Long id, String name, Integer reportCount, Map<Long, Object> findDefinitionMap, Long reportId,
			ReportDefinitionDao reportDefinitionDao){
		// Only forms whose type appears as "<type>" inside formType, that are not disabled and not
		// drafts, are processed; others return the count unchanged.
		if(form != null && formType.indexOf("<" + form.getFormType() + ">") >= 0
				&& form.getUseFlag() != Integer.valueOf(Enums.FormUseFlagEnum.disabled.getKey()).intValue() && form.getState() != Integer.valueOf(Enums.FormStateEnum.draft.getKey()).intValue()){
			Long categoryId = form.getCategoryId();
			try {
				CtpTemplateCategory ctpTemplateCategory = templateManager.getCtpTemplateCategory(categoryId);
				String categoryNameStr = ctpTemplateCategory.getName(); // 分类名称
				Long tempId = ctpTemplateCategory.getId(); // 分类ID
				Long tempPId = ctpTemplateCategory.getParentId();
				boolean isMyReport = findDefinitionMap != null;
				// A null categoryName matches every category; otherwise the category name must
				// contain it.
				if((categoryName != null && categoryNameStr.indexOf(categoryName.toString()) >= 0) || (categoryName == null)) {
					if(isMyReport){
						lstReport.add(new ReportTreeBean(isMyReport, id, name, reportId, "report"));
					} else {
						reportCount++;
						lstReport.add(new ReportTreeBean(isMyReport, id, name, tempId, "report"));
					}
					// In my-report mode each report definition gets one folder node;
					// findDefinitionMap stops a second one for the same definition.
					if(isMyReport && !findDefinitionMap.containsKey(reportId)){
						ReportDefinition definition = reportDefinitionDao.get(reportId);
						lstReport.add(new ReportTreeBean(isMyReport, definition.getId() + 1, definition.getName(), tempId + 10 - 1, "folder"));
						findDefinitionMap.put(definition.getId(), 1);
					}
					// Walks up from the form's category, adding a folder for each category not yet
					// in findCategoryMap. Stops at an already recorded category, after a category
					// whose parent is 1, or when the parent lookup returns null or the category
					// with id 2.
					while(true) {
						if(findCategoryMap.containsKey(tempId)) {
							break;
						} else {
							Long parentId = null;
							// Parents other than 1 and 2 point the folder at its real parent and
							// insert it at the front of the list. Null, 1 or 2 parents attach it
							// under 1 and append it.
							if(tempPId != null && tempPId.intValue() != 1 && tempPId.intValue() != 2){
								parentId = tempPId;
								if(isMyReport){
									parentId = tempPId + 10 - 1;
									lstReport.add(0, new ReportTreeBean(isMyReport, tempId + 10, ctpTemplateCategory.getName(), parentId, "folder"));
								}else {
									lstReport.add(0, new ReportTreeBean(isMyReport, tempId, ctpTemplateCategory.getName(), parentId, "folder"));
								}
							} else if(tempPId == null){
								parentId = 1L;
								if(isMyReport) {
									lstReport.add(new ReportTreeBean(isMyReport, tempId + 10, ctpTemplateCategory.getName(), parentId, "folder"));
								} else {
									lstReport.add(new ReportTreeBean(isMyReport, tempId, ctpTemplateCategory.getName(), parentId, "folder"));
								}
							} else if(tempPId != null && tempPId.intValue() == 1){
								parentId = 1L;
								if(isMyReport) {
									lstReport.add(new ReportTreeBean(isMyReport, tempId + 10, ctpTemplateCategory.getName(), parentId, "folder"));
								} else {
									lstReport.add(new ReportTreeBean(isMyReport, tempId, ctpTemplateCategory.getName(), parentId, "folder"));
								}
							}else if(tempPId != null && tempPId.intValue() == 2){
								parentId = 1L;
								if(isMyReport) {
									lstReport.add(new ReportTreeBean(isMyReport, tempId + 10, ctpTemplateCategory.getName(), parentId, "folder"));
								} else {
									lstReport.add(new ReportTreeBean(isMyReport, tempId, ctpTemplateCategory.getName(), parentId, "folder"));
								}
							}
							// Recording the category here lets later calls for other forms stop at
							// folders already added.
							findCategoryMap.put(tempId, ctpTemplateCategory);
						}
						if(tempPId != null && tempPId.longValue() == 1)
							break;
						ctpTemplateCategory = templateManager.getCtpTemplateCategory(tempPId);
						if(ctpTemplateCategory != null && ctpTemplateCategory.getId() != 2) {
							categoryNameStr = ctpTemplateCategory.getName();
							tempId = ctpTemplateCategory.getId();
							tempPId = ctpTemplateCategory.getParentId();
						} else {
							break;
						}
					}
				}
			} catch(Exception e){
				log.error("表单统计-解析查询树出错!", e);
			}
		}
		return reportCount;
	}
	
	
	/**
	 * Walks the formula items in order: each data-field item adds every user field whose name
	 * equals its value. Function items are searched recursively through their own item lists and
	 * the results are merged. Other item kinds are ignored.
	 */
	public static List<FormUserFieldBean> getFilterUserField(List<FormFormulaBean.FormulaBaseBean> list, List<FormUserFieldBean> userSetFieldList){
	  UniqueList uniqueList = new UniqueList();
	  for(FormFormulaBean.FormulaBaseBean formulaBaseBean:list){
		  if(formulaBaseBean instanceof FormFormulaBean.FormulaDataFieldBean){
			  String value = ((FormFormulaBean.FormulaDataFieldBean)formulaBaseBean).getValue();
			  for(FormUserFieldBean formUserFieldBean:userSetFieldList){
				  if(value.equals(formUserFieldBean.getName())){
					  uniqueList.add(formUserFieldBean);
				  }
			  }
		  }else if(formulaBaseBean instanceof FormFormulaBean.FormulaFunctionBean){
			  List<FormFormulaBean.FormulaBaseBean> subList = ((FormFormulaBean.FormulaFunctionBean)formulaBaseBean).getList();
			  uniqueList.addAll(getFilterUserField(subList, userSetFieldList));
		  }
	  }
	  return uniqueList;
	  }
	
	/**
	 * 校验行标题是否固定表头行列超长
	 */
	public static boolean checkFixedHead(List<List<DataHead>> dataHeadList) {
		// A fixed header may have at most 100 columns; the list must hold at least one header row.
		int maxColumn = 100;
		int columnCount = 0;
		int dataHeadSize = dataHeadList.get(0).size();
		// With several header rows, first-row cells are counted until one spans more than one
		// column. That span is then assumed for that cell and every cell after it. For three cells
		// with spans 1 and 4 first, the count is 1 + 4 × 2 = 9.
		if (1 != dataHeadList.size()) {
			for (int i = 0; i < dataHeadSize; i++) {
				DataHead dataHead = dataHeadList.get(0).get(i);
				if (1 != dataHead.getColSpan()) {
					//多列结构都是相同的
					columnCount += dataHead.getColSpan() * (dataHeadSize - i);
					break;
				}
				columnCount++;
			}
		} else {//没有多列，单列固定表头只可能是单列，单列的列数就是固定表头的最大列数
			columnCount = dataHeadSize;
		}
		return columnCount <= maxColumn;
	}
}
