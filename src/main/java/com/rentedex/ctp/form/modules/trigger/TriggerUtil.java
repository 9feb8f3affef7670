/*
 * Parses the time-trigger parameter of the form table|id,id and uses it to narrow a sub-table's
 * rows to those the trigger names; getSubDataIdAndTableName4TriggerDate does the parsing and
 * filterSubDataOfDate applies it.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TriggerUtil {

    private TriggerUtil() {}

    public static List<FormDataSubBean> filterSubDataOfDate(String triggerParamDateSubDataIds, 
    									                   String subTableName, 
    									                   List<FormDataSubBean> dataSubBeans, 
    									                   String copySubTable) {
        // The input list itself is returned unchanged when there is no parameter, the parameter
        // names another sub-table, or there are no rows.
        if (Strings.isBlank(triggerParamDateSubDataIds)) {
            return dataSubBeans;
        }

        if (!triggerParamDateSubDataIds.startsWith(subTableName + "|")) {
            return dataSubBeans;
        }

        if (Strings.isEmpty(dataSubBeans)) {
            return dataSubBeans;
        }

        Object[] tableAndData = getSubDataIdAndTableName4TriggerDate(triggerParamDateSubDataIds);
        Set<Long> datesubDataIds = (Set<Long>)tableAndData[1];
        List<FormDataSubBean> result = new ArrayList<FormDataSubBean>();
        // 同一子表：只保留时间触发对应的行
        if (StringUtil.checkNull(copySubTable) || copySubTable.equals(subTableName)) {
        	for (FormDataSubBean b : dataSubBeans) {
    			if (datesubDataIds.contains(b.getId())) {
    				result.add(b);
    			}
    		}
        }else{
        	// 拷贝到其他子表：保留全部行
        	int size = dataSubBeans.size();
        	// Copying into a different sub-table keeps every row, but in a new list rather than
        	// the input.
        	for (int i = 0; i < size; i++) {
				result.add(dataSubBeans.get(i));
			}
        }
        return result;
    }

    public static Object[] getSubDataIdAndTableName4TriggerDate(String triggerParamDateSubDataIds) {
        String tableName = "";
        Set<Long> datesubDataIds = new HashSet<Long>();
        if (Strings.isBlank(triggerParamDateSubDataIds) || "null".equals(triggerParamDateSubDataIds)) {
            return new Object[] {tableName, datesubDataIds};
        }

        // The bracketed pipe is matched literally; id entries that are blank or the text "null"
        // are skipped, so "sub1|3,,null,5" yields {3, 5}.
        String[] datesubDataIdsStr = triggerParamDateSubDataIds.split("[|]");
        tableName = datesubDataIdsStr[0];
        String[] subDataIdStrs = datesubDataIdsStr[1].split(",");
        for (String s : subDataIdStrs) {
            if (Strings.isBlank(s) || "null".equals(s)) {
                continue;
            }
            datesubDataIds.add(Long.valueOf(s));
        }

        return new Object[] {tableName, datesubDataIds};
    }
    
    public static String[] getFieldName(String value) {
       return FormUtil.getFieldName(value);
    }
}
