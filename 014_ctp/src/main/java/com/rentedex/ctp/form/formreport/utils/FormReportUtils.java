/*
 * Helpers for form statistics reports that carry filter state between two shapes: JSON objects
 * keyed by position (state0..state3, ratifyflag0..3, finishedflag0..3) and comma-joined strings,
 * and back again into keys named by value. They also assemble the condition map for a statistics
 * run from a JSON state string, a JSON array of custom conditions, the displayed columns and a sum
 * setting. generateReportTree builds a category tree for a form by climbing parent categories
 * through TemplateManager. It appends to the list and maps the caller passes in, so repeated calls
 * over many forms share one tree without repeating a category. The other methods de-duplicate
 * report definitions, collect user fields named in formulas, check header width and parse state
 * lists.
 */
package com.rentedex.ctp.form.formreport.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import com.rentedex.ctp.util.json.JSONUtil;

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
	 * Flag value lists in the same comma-joined format that getFormStateMap produces.
	 */
	public static final String STATE = "1,2,3"; 
	public static final String RATIFY = "0,1,2";
	public static final String FINISHED = "0,1,3";
	
	//得到回填数据的结果数据
	public static final Map<String, String> getFormStateMap(String stateCon) {
		// Only the keys with suffixes 0 to 3 are read, and present values are joined in suffix
		// order. For example, {"state0":"1","state2":"3"} gives state "1,3", while ratifyflag and
		// finishedflag become "". All three keys are always put, and they are empty when stateCon
		// is blank.
		Map<String, String> map = new HashMap<String, String>();
    	String stateStr = "";
        String ratifyflagStr = "";
        String finishedflagStr = "";
        Map<String, String> paramMap = (Map) JSONUtil.parseJSONString(stateCon);
        StringBuilder stateSb = new StringBuilder();
        StringBuilder ratifyflagSb = new StringBuilder();
        StringBuilder finishedflagSb = new StringBuilder();
        if (StringUtils.isNotBlank(stateCon)) {
			for (int i = 0; i < 4; i++) {
				String state = paramMap.get("state" + i);
				String ratifyflag = paramMap.get("ratifyflag" + i);
				String finishedflag = paramMap.get("finishedflag" + i);
				// The literal text "null" is skipped as if the key were absent.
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
			// Drops the trailing comma; an empty builder leaves the value as "".
			if (stateSb.length() != 0) {
				stateStr = stateSb.deleteCharAt(stateSb.length() - 1).toString();
			}
			if (ratifyflagSb.length() != 0) {
				ratifyflagStr = ratifyflagSb.deleteCharAt(ratifyflagSb.length() - 1).toString();
			}
			if (finishedflagSb.length() != 0) {
				finishedflagStr = finishedflagSb.deleteCharAt(finishedflagSb.length() - 1).toString();
			}
		}
        
        map.put("state", stateStr);
        map.put("ratifyflag", ratifyflagStr);
        map.put("finishedflag", finishedflagStr);
		return map;
	}
	
	/**
	 * 去掉最后一个字符
	 * @param str
	 * @return
	 */
	public static final String removeLastChar(String str){
		//末尾都有个,号需要去掉
		String temp = str;
    	// Only one trailing comma is removed, so "a,b,," becomes "a,b,". Null or blank input is
    	// returned unchanged.
    	if (StringUtils.isNotBlank(str)) {
    		if (str.endsWith(",")) {
    			temp = str.substring(0,str.length()-1);
    		}
    	}
    	return temp;
	}
	
	//得到当前统计的条件对象数据
        public static Map getStatistics(String stateCon,String userCondition,String showDataList,String sumData,ReportCfg reportCfg){
        	// State keys from stateCon are copied as they are, unlike getStatistics4Seework, which
        	// joins them into comma lists.
        	Map<String,Object> map=new HashMap<String,Object>();
        	if(StringUtils.isNotEmpty(stateCon)){
        		Map<String,Object> stateMap = (Map<String, Object>) JSONUtil.parseJSONString(stateCon);
        		map.putAll(stateMap);
        	}
            String str = userCondition;
            // userCondition must be non-null and hold a JSON array text such as [{..},{..}]. The
            // first and last characters are cut off whatever they are.
            str=str.substring(1, str.length());
            str=str.substring(0,str.length()-1);
            List<Map> listmap=new ArrayList<Map>();
            // Splitting on "}" assumes each condition is a flat object with no "}" inside its
            // values. For [{"a":1},{"b":2}], the pieces are {"a":1 and ,{"b":2. Each piece gets
            // "}" back, and a later piece loses its leading comma.
            String[] strs=StringUtils.isBlank(str)?new String[0]:str.split("}");
            switch (strs.length) {
            case 0:
            	// An empty array leaves customCondition as null, not an empty list.
            	listmap=null;
                break;
            case 1:
            	listmap.add((Map)JSONUtil.parseJSONString(strs[0]+"}"));
                break;
            default:
            	listmap.add((Map)JSONUtil.parseJSONString(strs[0]+"}"));
                for(int i=1;i<strs.length;i++){
                    String res=strs[i]+"}";
                    if(res.startsWith("{")){
                    	res=res.substring(0, res.length());
                    }else{
                    	res=res.substring(1, res.length());
                    }
                    listmap.add((Map)JSONUtil.parseJSONString(res));
                }
                break;
            }
            map.put("customCondition", listmap);
            if (showDataList != null) {
                // A posted column is kept only if its code and title both equal those of a column
                // in reportCfg's show list, so reportCfg must be non-null here. Order follows
                // showDataList, and a posted column that matches two configured columns is added
                // twice.
                List list = (List) JSONUtil.parseJSONString(showDataList, List.class);
                List<ColumnCfg> newDataList = new ArrayList<ColumnCfg>();
                for (Object object : list) {
                    //column单独修改 row,col, rowSpan,colSpan就会有问题，应该code和title不变，其余都可改变;
                    ColumnCfg columnCfg = (ColumnCfg) JSONUtil.parseJSONString(JSONUtil.toJSONString(object), ColumnCfg.class);
                    for (ColumnCfg column : reportCfg.getShowDataList()) {
                        if (columnCfg.getCode().equals(column.getCode()) && columnCfg.getTitle().equals(column.getTitle())) {
                            newDataList.add(columnCfg);
                        }
                    }
                }
                map.put("show_data_list", newDataList);
            }
            //添加数据求和
            if (sumData != null) {
                // Stored as the raw string without parsing.
                map.put("sum_data", sumData);
            }
            return map;
        }
        
    /**
     * Does the same as getStatistics, except that state keys are joined like getFormStateMap and
     * parsing uses fastjson. When stateCon is blank, the three state keys are left out entirely.
     */
    public static Map getStatistics4Seework(String stateCon, String userCondition, String showDataList, String sumData,
            ReportCfg reportCfg) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (!StringUtil.checkNull(stateCon)) {
            JSONObject object = JSON.parseObject(stateCon);
            String stateStr = "";
            String ratifyflagStr = "";
            String finishedflagStr = "";
            StringBuilder finishedflagStrSb = new StringBuilder();
            if (stateCon != null && !"".equals(stateCon)) {
                for (int i = 0; i < 4; i++) {
                    // String.valueOf turns a missing key into the text "null", which the checks
                    // below filter out.
                    String state = String.valueOf(object.get("state" + i));
                    String ratifyflag = String.valueOf(object.get("ratifyflag" + i));
                    String finishedflag = String.valueOf(object.get("finishedflag" + i));
                    if (state != null && !"null".equals(state)) {
                        stateStr += state + ",";
                    }
                    if (ratifyflag != null && !"null".equals(ratifyflag)) {
                        ratifyflagStr += ratifyflag + ",";
                    }
                    if (finishedflag != null && !"null".equals(finishedflag)) {
                        finishedflagStrSb.append(finishedflag + ",");
                    }
                }
            }
            finishedflagStr = finishedflagStrSb.toString();
            // Trims the trailing comma. For example, state0=1 and state3=2 give "1,2".
            if (StringUtils.isNotBlank(stateStr)) {
                map.put("state", stateStr.substring(0, stateStr.length() - 1));
            }
            else {
                map.put("state", stateStr);
            }
            if (StringUtils.isNotBlank(ratifyflagStr)) {
                map.put("ratifyflag", ratifyflagStr.substring(0, ratifyflagStr.length() - 1));
            }
            else {
                map.put("ratifyflag", ratifyflagStr);
            }
            if (StringUtils.isNotBlank(finishedflagStr)) {
                map.put("finishedflag", finishedflagStr.substring(0, finishedflagStr.length() - 1));
            }
            else {
                map.put("finishedflag", finishedflagStr);
            }
            
        }

        String str = userCondition;
        str = str.substring(1, str.length());
        str = str.substring(0, str.length() - 1);
        List<Map> listmap = new ArrayList<Map>();
        // Uses the same "}" splitting as getStatistics, but each piece becomes a fastjson
        // JSONObject.
        String[] strs = StringUtils.isBlank(str) ? new String[0] : str.split("}");
        switch (strs.length) {
            case 0:
                listmap = null;
                break;
            case 1:
                listmap.add(JSON.parseObject(strs[0] + "}"));
                break;
            default:
                listmap.add(JSON.parseObject(strs[0] + "}"));
                for (int i = 1; i < strs.length; i++) {
                    String res = strs[i] + "}";
                    if (res.startsWith("{")) {
                        res = res.substring(0, res.length());
                    }
                    else {
                        res = res.substring(1, res.length());
                    }
                    listmap.add(JSON.parseObject(res));
                }
                break;
        }
        map.put("customCondition", listmap);
        if (showDataList != null) {
            List list = (List) JSONUtil.parseJSONString(showDataList, List.class);
            List<ColumnCfg> newDataList = new ArrayList<ColumnCfg>();
            for (Object object : list) {
                // column单独修改 row,col, rowSpan,colSpan就会有问题，应该code和title不变，其余都可改变;
                ColumnCfg columnCfg = (ColumnCfg) JSONUtil.parseJSONString(JSONUtil.toJSONString(object), ColumnCfg.class);
                for (ColumnCfg column : reportCfg.getShowDataList()) {
                    if (columnCfg.getCode().equals(column.getCode()) && columnCfg.getTitle().equals(column.getTitle())) {
                        newDataList.add(columnCfg);
                    }
                }
            }
            map.put("show_data_list", newDataList);
        }
        // 添加数据求和
        if (sumData != null) {
            map.put("sum_data", sumData);
        }
        return map;
    }
    /**
     * 去除重复-桌面报表
     * @param reportList
     * @return
     */
    public static List<ReportDefinition> distinctReportDefinitionList(List<ReportDefinition> reportList){
    	// The list is changed in place through Iterator.remove, so it must be mutable. The first
    	// report with each id is kept, and the same list is returned. A null or empty list is
    	// returned unchanged.
    	if(CollectionUtils.isNotEmpty(reportList)){
    		ReportDefinition report = null;
    		Map<Long, Object> reportIdMap = new HashMap<Long, Object>();
    		for (Iterator iterator = reportList.iterator(); iterator.hasNext();) {
    			report = (ReportDefinition) iterator.next();
    			if(reportIdMap.containsKey(report.getId())){
    				iterator.remove();
				}
    			else{
    				reportIdMap.put(report.getId(), null);
    			}
			}
    	}
    	return reportList;
    }
    
    /**
     * 生成表单所有查询树
     * @param form 
     * @param templateManager 
     */
    public static Integer generateReportTree(FormBean form,TemplateManager templateManager,
    			String formType,Object categoryName,Map<Long,Object> findCategoryMap,List<ReportTreeBean> lstReport,
    			Long id,String name,Integer reportCount,Map<Long,Object> findDefinitionMap,Long reportId,ReportDefinitionDao reportDefinitionDao){
    	
    	// A form is used only when "<formType>" occurs in formType and the form is neither
    	// disabled nor a draft. Otherwise reportCount comes back unchanged.
    	if(form!=null&&formType.indexOf("<"+form.getFormType()+">")>=0&&form.getUseFlag()!=Integer.valueOf(Enums.FormUseFlagEnum.disabled.getKey()).intValue()&&form.getState()!=Integer.valueOf(Enums.FormStateEnum.draft.getKey()).intValue()
    			){//过滤条件不对的表单
    		Long categoryId = form.getCategoryId();//分类ID
    		try {
				CtpTemplateCategory ctpTemplateCategory = templateManager.getCtpTemplateCategory(categoryId);
				String categoryNameStr = ctpTemplateCategory.getName();
				Long tempId = ctpTemplateCategory.getId();
				Long tempPId = ctpTemplateCategory.getParentId();
				// A non-null findDefinitionMap switches to "my report" mode. In that mode, a form
				// node's parent is reportId and category node ids are shifted by one.
				boolean isMyReport = findDefinitionMap!=null;//是否是我的查询
				// categoryName filters by substring of the category name; null accepts every
				// category.
				if(categoryName==null||categoryNameStr.indexOf(categoryName.toString())>=0){//名称满足查询条件
					if(isMyReport){
						lstReport.add(new ReportTreeBean(isMyReport,id, name, reportId));//添加表单
					}else{
						// Only the non-"my report" branch counts forms, and the increased count is
						// returned to the caller.
						reportCount++;
						lstReport.add(new ReportTreeBean(isMyReport,id, name, tempId));//添加表单
					}
					// Adds the report definition node once, with id equal to the definition id
					// plus one. Recording it in findDefinitionMap stops later calls for the same
					// report from adding it again.
					if(isMyReport&&!findDefinitionMap.containsKey(reportId)){//非分类 且 查询不在模板对象里
						ReportDefinition definition = reportDefinitionDao.get(reportId);
						lstReport.add(new ReportTreeBean(isMyReport,definition.getId()+1L, definition.getName(), tempId));
						findDefinitionMap.put(definition.getId(),1);
					}
					// Climbs from the form's category toward the root and adds each category not
					// yet in findCategoryMap. It stops at a category already recorded, when the
					// parent id is 1, or when the parent lookup returns null or id 2.
					while(!findCategoryMap.containsKey(tempId)){//分类编号不在集合中
						Long parentId = null;
    					// A category whose parent is null or 2 counts as top level. It is attached
    					// to node 1 and appended; deeper categories are inserted at the front.
    					if(tempPId==null||tempPId.intValue()==2){//此条分类的父ID是空或等于2  代表就是父类
    						parentId = 1l;
    						if(isMyReport){
    							lstReport.add(new ReportTreeBean(isMyReport,tempId+1L, ctpTemplateCategory.getName(), parentId));//前端树显示的ID不能一样，否则会有问题
    						}else{
    							lstReport.add(new ReportTreeBean(isMyReport,tempId, ctpTemplateCategory.getName(), parentId));
    						}
    					}else{
    						parentId = tempPId;
    						if(isMyReport){
    							lstReport.add(0,new ReportTreeBean(isMyReport,tempId+1L, ctpTemplateCategory.getName(), parentId));//添加分类
    						}else{
    							lstReport.add(0,new ReportTreeBean(isMyReport,tempId, ctpTemplateCategory.getName(), parentId));//添加分类
    						}
    					}
    					
    					//表单分类名称和对象放入map中
    					findCategoryMap.put(tempId, ctpTemplateCategory);
    					// A parent of 1 ends the climb once this category is recorded.
    					if(tempPId!=null&&tempPId.longValue()==1l){//分类的父亲ID已经是1l了
    						break;
    					}else{//将分类id改变为父id
	    					// The next loop pass handles the parent, provided it exists and is not
	    					// category 2.
	    					ctpTemplateCategory = templateManager.getCtpTemplateCategory(tempPId);
		    				if(ctpTemplateCategory!=null&&ctpTemplateCategory.getId().longValue()!=2){
		    					categoryNameStr = ctpTemplateCategory.getName();
		    					tempId = ctpTemplateCategory.getId();
		    					tempPId = ctpTemplateCategory.getParentId();
		    				}else{
		    					break;
		    				}
    					}
    				}
    			}
			} catch (Exception e) {
				// Any failure, such as a missing category, is only logged. Nodes already added
				// stay in lstReport, and the count so far is returned.
				log.error("表单统计-解析查询树出错!",e);
			}
    	}
    	return reportCount;
    }
    
    /**
     * 筛选出使用到的用户参数
     * @return
     */
    public static List<FormUserFieldBean> getFilterUserField(List<FormFormulaBean.FormulaBaseBean> list,List<FormUserFieldBean> userSetFieldList){
    	// Walks the formula tokens depth-first. A data field token adds every user field whose
    	// name equals its value, and a function token recurses into its arguments. A field used
    	// twice in the formula appears twice in the result.
    	List<FormUserFieldBean> userFieldList = new ArrayList<FormUserFieldBean>();
    	for(FormFormulaBean.FormulaBaseBean formulaBaseBean : list){
    		if(formulaBaseBean instanceof FormFormulaBean.FormulaDataFieldBean){
    			String value = ((FormFormulaBean.FormulaDataFieldBean)formulaBaseBean).getValue();
    			for (FormUserFieldBean formUserFieldBean : userSetFieldList) {
					if(value.equals(formUserFieldBean.getName())){
						userFieldList.add(formUserFieldBean);
					}
				}
    		}else if(formulaBaseBean instanceof FormFormulaBean.FormulaFunctionBean){
    			List<FormFormulaBean.FormulaBaseBean> list1 = ((FormFormulaBean.FormulaFunctionBean)formulaBaseBean).getList();
    			userFieldList.addAll(getFilterUserField(list1,userSetFieldList));
    		}
    	}
		return userFieldList;
    }
    
    /**
     * 检查表头是否有分列 当列数超过100列时不能做分列处理
     * @param dataHeadList
     * @return true代表都满足分列条件  
     */
    public static boolean checkFixedHead(List<List<DataHead>> dataHeadList){
    	// dataHeadList holds header rows and must not be empty. A single row means no grouping, so
    	// its size is the column count.
    	int maxColumn = 100;//每页展示最大列数
    	int columnCount = 0;//记录列数
    	int dataHeadSize = dataHeadList.get(0).size();//列数
		if(1!=dataHeadList.size()){//字段分组情况
			for (int i = 0; i < dataHeadSize; i++) {
				DataHead dataHead = dataHeadList.get(0).get(i);
				if(1!=dataHead.getColSpan()){//非1的时候
					// Counts leading cells of span 1 one by one. At the first wider cell, it
					// assumes all remaining cells have that span. Spans [1,1,3,3,3] give 2 + 3*3 =
					// 11 columns, which is within the limit of 100.
					columnCount=columnCount+dataHead.getColSpan()*(dataHeadSize-i);
					break;
				}else{
					columnCount++;
				}
			}
		}else{//字段未分组
			columnCount = dataHeadSize;
		}
		return columnCount<=maxColumn;
    }
    
    public static Map<String, String> getFormProcessState(Map<String, String> stateMap) {

        Map<String, String> retMap = new HashMap<String, String>();
        // Reverses getFormStateMap by keying entries on the value, not the position. For example,
        // finishedflag "1,3" gives finishedflag1=1 and finishedflag3=3. A blank or missing entry
        // defaults to "0,1,3" for all three flags.
        String finishedflagStr = StringUtils.isBlank(stateMap.get("finishedflag")) ? "0,1,3" : stateMap.get("finishedflag");
        String[] finishedArr = finishedflagStr.split(",");
        for (int i = 0; i < finishedArr.length; i++) {
            retMap.put("finishedflag" + finishedArr[i], finishedArr[i]);
        }
        
        String ratifyflagStr = StringUtils.isBlank(stateMap.get("ratifyflag")) ? "0,1,3" : stateMap.get("ratifyflag");
        String[] ratifyArr = ratifyflagStr.split(",");
        for (int i = 0; i < ratifyArr.length; i++) {
            retMap.put("ratifyflag" + ratifyArr[i], ratifyArr[i]);
        }
        
        String stateStr = StringUtils.isBlank(stateMap.get("state")) ? "0,1,3" : stateMap.get("state");
        String[] stateArr = stateStr.split(",");
        for (int i = 0; i < stateArr.length; i++) {
            retMap.put("state" + stateArr[i], stateArr[i]);
        }
        return retMap;
    }
    
    public static List<Integer> getStateList(String str){
    	List<Integer> retList = new ArrayList<Integer>();
    	if(StringUtils.isNotBlank(str)){
    		String[] strArr = str.split(",");
    		for(String s : strArr){
    			// Only the first character of each piece is parsed, so "1,2,3" gives [1,2,3] and
    			// "12" gives [1]. An empty piece, as in "1,,2", or a non-digit first character
    			// throws an exception. Blank input gives an empty list.
    			retList.add(Integer.parseInt(s.charAt(0)+""));
    		}
    		return retList;
    	}else{
    		return retList;
    	}
    	
    }
    
}
