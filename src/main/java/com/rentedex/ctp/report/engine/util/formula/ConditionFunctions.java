/*
 * Provides static predicates and value functions for report condition formulas: text containment,
 * enum ordering, department and person membership, and date parsing and comparison. Enum and
 * department checks fetch EnumManager or OrgManager from the application context on every call,
 * then compare ids or values. Department checks may widen a department id to its child departments
 * from OrgManager before testing membership. Date helpers first classify a string with the two
 * shared patterns, date-only or date-plus-time, and then parse it with Datetimes. Null inputs are
 * handled up front, mostly returning false or null.
 */
package com.rentedex.ctp.report.engine.util.formula;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.engine.util.ConditionUtils;
import com.rentedex.ctp.util.Datetimes;

import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;

public class ConditionFunctions {
	private static final Log logger = CtpLogFactory.getLog(ConditionFunctions.class);
    
    /**
     * A null source counts as not containing the text, so this returns true for it.
     */
    public static boolean not_like(String source, String like) {
    	if((source == null || source.indexOf(like) <=-1)) {       
    		return true;
    	}
        return false;  
    }
    
    public static boolean like(String source,String like) {
    	if(source == null || source.indexOf(like) <=-1) {       
    		return false;
    	}     	
        return true;
    }
    
	/**
	 * apps is a comma list of "app#sub_sub" entries and appNodePolicy is a comma list aligned with
	 * it by position. For example, with apps "1#2_3,4#5", appNodePolicy "a,b", app 4, subApp 5 and
	 * nodePolicy "b", entry 1 matches and the result is true. Every entry is tried, so duplicate
	 * app codes are all checked.
	 */
	public static boolean compNodePolicy(Object app, Object subApp, String nodePolicy, String apps, String appNodePolicy) { 
    	if(app == null || subApp == null) {
    		return false;
    	}
    	String[] apps1 = apps.split(",");
    	String[]nodePolicys1 = appNodePolicy.split(",");
    	for(int i = 0; i < apps1.length; i++) {
    		String eapp = apps1[i];
    		String[] aps =  eapp.split("#");
    		if(aps[0].equals(app.toString())) {
    			boolean isSubApp = false;
    			String[] subApps =  aps[1].split("_");
    			for(String esubApp : subApps) {
    				if(esubApp.equals(subApp.toString())) {
    					isSubApp = true;
    					break;
    				}
    			}
    			if(isSubApp) {
    				String enodePolicy = nodePolicys1[i];
    				if(enodePolicy.equals(nodePolicy)) {
    					return true;
    				}
    			}
    		}
    	}
    	return false;    	
    }
	
	
    /**
     * "=" and "<>" compare the ids directly. The ordering operators compare the numeric values
     * behind the ids. Any other operator gives false.
     */
    public static boolean compareEnumValue(Long left, String op, Long value, boolean isSystemField) {
    	if("=".equalsIgnoreCase(op)) {
    		if(left != null) {
    			return left.equals(value);
    		} 
    		else {
    			return value == null;
    		}
    	}
    	else if("<>".equalsIgnoreCase(op)) {
    		if(left == null || !left.equals(value)) {
    			return true;
    		}
    		else {
    			return false;    			
    		}
    	}
    	// With an ordering operator, a null left side matches only a null right side.
    	if(left == null) {
    		return value == null;
    	}
    	else if(value == null) {
    		return false;  
    	}
    	
    	int value1;
    	int value2;
    	// Ordinary fields store enum item ids, so each id is resolved to its item and the item's
    	// value string is parsed as an int. An unknown id is logged and gives false. A value that
    	// is not an integer string throws NumberFormatException.
    	if(!isSystemField) {
	    	CtpEnumItem varitem = enumManager().getEnumItem(left);
	    	if(varitem == null) {
	    		logger.error(" not find enum , enumid : " + left);
	    		return false;
	    	}
	    	CtpEnumItem valueitem = enumManager().getEnumItem(value);
	    	if(valueitem == null) {
	    		logger.error(" not find enum , enumid : " + value);
	    		return false;
	    	}
	    	value1 = Integer.parseInt(varitem.getValue()); 
	    	value2 = Integer.parseInt(valueitem.getValue());   	
    	}
    	else {
    		// System fields carry the comparable number in the id itself.
    		value1 = left.intValue();
    		value2 = value.intValue();
    	}
    	
    	if(">=".equalsIgnoreCase(op)) {
    		return value1 >= value2;
    	}
    	else if(">".equalsIgnoreCase(op)){
    		return value1 > value2;
    	}	
    	else if("<=".equalsIgnoreCase(op)) {
    		return value1 <= value2;
    	}
    	else if("<".equalsIgnoreCase(op)){
    		return value1 < value2;
    	}   
    	return false;
    }
    
    private static EnumManager enumManager(){
    	return (EnumManager) AppContext.getBean("enumManagerNew");
    }
    
	private static OrgManager orgManager(){
		return (OrgManager) AppContext.getBean("orgManager");
	}
    
    
    /**
     * 字段的值为部门，多个以逗号分隔，部门ID后可带 |后缀
     */
    public static boolean include(String source, String value, boolean isMulitDepartment) {
    	// Without multi-department mode, every comma-separated id must occur as a substring of
    	// source. In multi mode, an id missing from source still passes if it has no "|" suffix
    	// and one of its child departments occurs in source; a missing id with a suffix fails. For
    	// example, value "10,20|x" with source "10,25" fails on "20|x".
    	if(source == null) {
    		return false;
    	}
    	
    	boolean include = true;
    	String[] ids = value.split(",");  
    	if(!isMulitDepartment) {
	        for(String id: ids) {  
	        	if(source.indexOf(id) ==-1){  
	                include = false;  
	                break;  
	            }  
	        }
    	}
    	else {
    		for(String id : ids) {
    			String[] org = id.split("\\|");
    			if(source.indexOf(org[0]) <=-1) {    				
    				try {
    					if(org.length == 1) {
	    					Long parentdpId = Long.parseLong(org[0]);
	    					List<V3xOrgDepartment> childDepartments = orgManager().getChildDepartments(parentdpId, false);
	    					include = false;
	    					for(V3xOrgDepartment v3xOrgDepartment:childDepartments){
	    						String orgId = String.valueOf(v3xOrgDepartment.getId());
	    						if(source.indexOf(orgId) > -1) {
	    							include = true;
	    							break;  
	    						}
	    					}
		    				// The first id that matches neither directly nor through a child ends
		    				// the loop with false.
		    				if(!include) {
		    					break;
		    				}
    					}
    					else {
    						include = false;
    						break;
    					}
    				}
    				catch(BusinessException e) {
    					logger.error("条件格式获取部门出错！", e);
	    				include = false;  
	    				break;  
    				}   				
    			}
    		}
    	}
        return include; 	//true--包含	
    }
    
    public static String IN_MODE1 = "1";
    public static String IN_MODE2 = "2";
    public static String IN_MODE3 = "3";
    /**
     * Mode "1" tests value inside source, and mode "2" tests source inside value. Mode "3" behaves
     * like mode "2", except that for departments it also accepts a source equal to a child of any
     * unsuffixed id in value. Any other mode gives false.
     */
    public static boolean in_function(String source, String value, String model, boolean isdep) {
    	if(value == null) {
    		return false;
    	}
    	if(source == null) {
    		return false;
    	}
    	if(IN_MODE1.equals(model)) {  //常量值 包含在 当前值里
    		return source.indexOf(value) > -1;
    	}
    	else if(IN_MODE2.equals(model)) { //当前值 包含在 常量值里
    		return value.indexOf(source) > -1;
    	}
    	else if(IN_MODE3.equals(model)) { //相等
    		if(!isdep) {
    			return value.indexOf(source) > -1;
    		}
       		boolean include = value.indexOf(source) > -1;
    		if(!include) {//当前值不在常量中时，检查是否为常量中部门的子部门
    			String[] ids = value.split(",");
    			for(String string : ids) {
    				if(string.indexOf("|") <= -1) {
            			Long parentdpId = Long.parseLong(string);
            			try {
            				List<V3xOrgDepartment> childDepartments = orgManager().getChildDepartments(parentdpId, false);
            				for(V3xOrgDepartment v3xOrgDepartment:childDepartments){
            					// Here the match must be exact equality with a child id, not a
            					// substring.
            					include = source.equals(String.valueOf(v3xOrgDepartment.getId()));
            					if(include) {
            						break;
            					}
            				}
            				if(include) {
            					break;
            				}
            			}
            			catch(BusinessException e) {
            				// A failed lookup is logged and the loop moves on to the next id.
            				logger.error("获取部门出错！", e);
            			}
        			}
    			}
    		}
    		return include;
    	}
    	return false;
    }
   
	/**
	 * The first pattern matches a bare year-month-day. The second adds whitespace, hour and
	 * minute, and optional seconds.
	 */
	private static Pattern dateRegx = Pattern.compile("^\\d{2,4}-\\d{1,2}-\\d{1,2}$");
	private static Pattern datetimeRegx = Pattern.compile("^\\d{2,4}-\\d{1,2}-\\d{1,2}\\s+\\d{1,2}:\\d{1,2}(:\\d{1,2})?$");
	/**
	 * If either side is date-only, the time is stripped from both and they are compared by day.
	 * Minutes are compared only when both sides carry a time. If neither pattern fits, the only
	 * true result is "=" on identical strings. A null on either side makes only "<>" true.
	 */
	public static boolean compareDate(String start, String op, String end) {
		if(start == null || end == null) {
			return "<>".equals(op);
		}
		Date date1 = null;
		Date date2 = null;
		if(dateRegx.matcher(start).find() || dateRegx.matcher(end).find()) {
			date1 = Datetimes.parseNoTimeZone(start.replaceAll("\\s+\\d{1,2}:\\d{1,2}(:\\d{1,2})?", ""), "yyyy-MM-dd");
			date2 = Datetimes.parseNoTimeZone(end.replaceAll("\\s+\\d{1,2}:\\d{1,2}(:\\d{1,2})?", ""), "yyyy-MM-dd");
		}
		else if(datetimeRegx.matcher(start).find() && datetimeRegx.matcher(end).find()) {
			date1 = Datetimes.parseNoTimeZone(start, "yyyy-MM-dd HH:mm");
			date2 = Datetimes.parseNoTimeZone(end, "yyyy-MM-dd HH:mm");
		}
		else {
			return start.equals(end) && "=".equals(op);
		}
		if("<>".equals(op)){
			return !date1.equals(date2);
		}
		else if("=".equals(op)){
			return date1.equals(date2);
		}
		else if(">".equals(op)){
			return date1.after(date2);
		}
		else if(">=".equals(op)){
			// ">=" is written as not-before, so equal dates pass.
			return !date1.before(date2);
		}
		else if("<".equals(op)){
			return date1.before(date2);
		}
		else if("<=".equals(op)){
			return !date1.after(date2);
		}
		return false;
	}
	
	/**
	 * A Date is formatted as yyyy-MM-dd. A String has any trailing time removed. Any other type
	 * gives null.
	 */
	public static String date(Object date) {
		if(date == null) {
			return null;
		}
		if(date instanceof Date) {
			return Datetimes.format((Date)date, "yyyy-MM-dd");
		}
		else if(date instanceof String) {
			String dataString = (String)date;
			if(!dateRegx.matcher((CharSequence) date).find()) {
				dataString =  dataString.replaceAll("\\s+\\d{1,2}:\\d{1,2}(:\\d{1,2})?", "");
			}
			return dataString;
		}
		return null;
	}
	
	/**
	 * Returns start minus end in whole days after removing both times. The millisecond difference
	 * is divided down to days and truncated toward zero, so an end one day later gives -1.
	 */
	public static Integer differDate(String start, String end) {		
		if(start == null || end == null) {
			return null;
		}
		Date date1 = Datetimes.parseNoTimeZone(start.replaceAll("\\s+\\d{1,2}:\\d{1,2}(:\\d{1,2})?", ""), "yyyy-MM-dd");
		Date date2 = Datetimes.parseNoTimeZone(end.replaceAll("\\s+\\d{1,2}:\\d{1,2}(:\\d{1,2})?", ""), "yyyy-MM-dd");
		Long df = (date1.getTime()-date2.getTime())/1000/60/60/24;
        return df.intValue();
	}
	
	/**
	 * Time of day is ignored, so this gives the same day count as differDate.
	 */
	public static Integer differDatetime(String start, String end) {
		return differDate(start, end);
	}
	
	
	/**
	 * The parse format depends on whether the string is date-only. Date.getYear counts from 1900,
	 * hence the addition.
	 */
	public static Integer year(String date) {
		if(date == null) {
			return null;
		} 
		Date date1 = null;
		if(dateRegx.matcher(date).find()) {
			date1 = Datetimes.parseNoTimeZone(date, "yyyy-MM-dd");
		}
		else {
			date1 = Datetimes.parseNoTimeZone(date, "yyyy-MM-dd HH:mm");
		}
		return date1.getYear() + 1900;		
	}
	
	public static Integer month(String date) {
		if(date == null) {
			return null;
		} 
		Date date1 = null;
		if(dateRegx.matcher(date).find()) {
			date1 = Datetimes.parseNoTimeZone(date, "yyyy-MM-dd");
		}
		else {
			date1 = Datetimes.parseNoTimeZone(date, "yyyy-MM-dd HH:mm");
		}
		// Date.getMonth is zero-based, so January becomes 1.
		return date1.getMonth() + 1;		
	}
	
	public static Integer day(String date) {
		if(date == null) {
			return null;
		} 
		Date date1 = null;
		if(dateRegx.matcher(date).find()) {
			date1 = Datetimes.parseNoTimeZone(date, "yyyy-MM-dd");
		}
		else {
			date1 = Datetimes.parseNoTimeZone(date, "yyyy-MM-dd HH:mm");
		}
		return date1.getDate();		
	}
	
	public static Integer weekday(String date) {
		if(date == null) {
			return null;
		} 
		Date date1 = null;
		if(dateRegx.matcher(date).find()) {
			date1 = Datetimes.parseNoTimeZone(date, "yyyy-MM-dd");
		}
		else {
			date1 = Datetimes.parseNoTimeZone(date, "yyyy-MM-dd HH:mm");
		}
		// Date.getDay returns 0 for Sunday through 6 for Saturday.
		return date1.getDay();		
	}
	
	/**
	 * A date-only string has no time and gives "". Otherwise the time is formatted as HH:mm, and
	 * an unparsable string also gives "".
	 */
	public static String time(String date) {
		if(date == null) {
			return null;
		}
		if(dateRegx.matcher(date).find()) {
			return "";
		}else {
			Date date1 = Datetimes.parseNoTimeZone(date, "yyyy-MM-dd HH:mm");
			if(date1 != null) {
				return Datetimes.format(date1, "HH:mm");
			}
			else {
				return "";
			}
		}
	}
	
    /**
     * 字段的值为部门，判断是否为该部门或其子部门
     */
    public static boolean compareDep(String left, String op, String value, boolean isSysVar) {
    	// A null left side with "<>" is true. A null value matches only a null left side. For
    	// ordinary fields with a value that has no "|", the child department ids are appended to
    	// the searched list, so "=" means a substring match on the department or one of its
    	// children.
    	if(left == null && "<>".equals(op)) {
    		return true;
    	}
    	if(value == null) {
    		if(left == null) {
    			return true;
    		}
    		return false;
    	}
    	if(left == null) {
    		return false;
    	}
    	StringBuilder ids = new StringBuilder(value);
    	if(!isSysVar) {
    		if(!value.contains("|")){
    			try {
						List<V3xOrgDepartment> childDepartments =  orgManager().getChildDepartments(Long.parseLong(value), false);
						//追加子部门ID在原有的部门ID后面
						if(CollectionUtils.isNotEmpty(childDepartments)){
							int length = childDepartments.size();
							for(int i= 0 ;i < length; i ++){
								ids.append(",").append(childDepartments.get(i).getId());
							}
							value = ids.toString();
						}
    			} catch (Exception e) {
    				// On any lookup failure only the original value is searched.
    				logger.error("条件格式判断出错", e);
    			}
    		}
    	}
    	// Both operators use a substring search of left in the joined id list.
    	String idds = ids.toString();
    	if("<>".equals(op)){
    		return idds.indexOf(left) <=-1;
    	}
    	else{
    		return idds.indexOf(left) > -1 ;   	
    	}
    }
    
    /**
     * 多部门比较：= 时左值等于其中任一部门，<> 时与所有部门都不相等
     */
    public static boolean compareMultiDep(String left, String op, String value, boolean isSysVar) {
    	// Null handling is the same as in compareDep. The ids come from
    	// ConditionUtils.doConMultiDepartmentIds and are compared by exact equality.
    	if(left == null && "<>".equals(op)) {
    		return true;
    	}
    	if(value == null) {
    		if(left == null) {
    			return true;
    		}
    		return false;
    	}
    	if(left == null) {
    		return false;
    	}
    	boolean isOK = false;
   		try {
   			List<String> ids =  ConditionUtils.doConMultiDepartmentIds(value);
   			int notEquel = 0;
   			for(String string : ids) {
   				if(!left.equals(string)){
   					notEquel++;
   					continue;
   				}
   				else if("=".equals(op)){
   					isOK = true;
   				}
   				// Stopping at the first equal id keeps notEquel below the list size, so "<>" stays
   				// false.
   				break;
   			}		
   			//与右边所有值都不相等时 <> 才成立
   			if(notEquel == ids.size() &&  "<>".equals(op)){
   				isOK = true;
   			}
   		} catch (BusinessException e) {
  			logger.error("", e);
  		}
    	return isOK;
    }
    
    /**
     * 单个人员选择 判断同上
     */
    public static boolean compareAcc(String left, String op, String value, boolean isSysVar) {
    	// Same null rules as compareDep, but without widening to child departments: a plain
    	// substring test of left within value.
    	if(left == null && "<>".equals(op)) {
    		return true;
    	}
    	if(value == null) {
    		if(left == null) {
    			return true;
    		}
    		return false;
    	}
    	if(left == null) {
    		return false;
    	}	
    	if("<>".equals(op)){
    		return value.indexOf(left) <=-1;
    	}
    	else{
    		return value.indexOf(left) > -1 ;   	
    	}
    }
    
    /**
     * 多个人员选择 判断同上
     */
    public static boolean compareMultiAcc(String left, String op, String value, boolean isSysVar) {
    	// Same logic as compareMultiDep, splitting value with the same ConditionUtils helper: "="
    	// needs one exact match and "<>" needs none.
    	if(left == null && "<>".equals(op)) {
    		return true;
    	}
    	if(value == null) {
    		if(left == null) {
    			return true;
    		}
    		return false;
    	}
    	if(left == null) {
    		return false;
    	}
    	boolean isOK = false;
    	try {
   			List<String> ids =  ConditionUtils.doConMultiDepartmentIds(value);
   			int notEquel = 0;
   			for(String string : ids) {
   				if(!left.equals(string)){
   					notEquel++;
   					continue;
   				}
   				else if("=".equals(op)){
   					isOK = true;
   				}
   				break;
   			}		
   			//与右边所有值都不相等时 <> 才成立
   			if(notEquel == ids.size() &&  "<>".equals(op)){
   				isOK = true;
   			}
   		} catch (BusinessException e) {
  			logger.error("", e);
  		}
    	return isOK; 	
    }
}
