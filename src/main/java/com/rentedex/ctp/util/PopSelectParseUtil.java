/*
 * Parses JSON strings about pop-up node selections into maps keyed by node id, with JSONUtil
 * turning each string into a map. The methods share no state and can be called in any order. Only
 * getPopNodeConditionValues changes a caller's object: it removes entries from the multi-recipient
 * map for nodes the parsed conditions mark as deleted.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.util.json.JSONUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PopSelectParseUtil {
    
    @SuppressWarnings("rawtypes")
    public static Map<String, String> getPopNodeConditionValues(String popNodeCondition, Map<String, String[]> multiRecipientConditionMap) throws Exception {
    	Map<String, String> condition = new HashMap<String, String>();
    	// Blank or null input returns an empty map and leaves multiRecipientConditionMap
    	// untouched.
    	if(popNodeCondition ==null || "".equals(popNodeCondition.trim())){
    		return condition;
    	}
    	Map popNodeConditionObj = JSONUtil.parseJSONString(popNodeCondition, Map.class);
    	List popNodeConditionAr = (List)popNodeConditionObj.get("condition");
        for (int i=0;i<popNodeConditionAr.size();i++) {
        	Map jsonObj = (Map)popNodeConditionAr.get(i);
        	String nodeId = (String)jsonObj.get("nodeId");
        	String isDelete = (String)jsonObj.get("isDelete");
        	// A repeated nodeId keeps its last isDelete value.
        	condition.put(nodeId, isDelete);
        	// Only the exact string "true" deletes; the node leaves the caller's map but stays
        	// recorded in condition.
        	if("true".equals(isDelete)){
        		multiRecipientConditionMap.remove(nodeId);
        	}
        }
        return condition;
    }
	@SuppressWarnings({ "rawtypes", "unused" })
	public static Map<String, String[]> getPopNodeSelectedValues(String popNodeSelected) throws Exception {
		// LinkedHashMap keeps nodes in the order they appear in the array.
		Map<String, String[]> map = new LinkedHashMap<String, String[]>();
		if (popNodeSelected == null || "".equals(popNodeSelected.trim())) {
			return map;
		}
		Map popNodeSelectedObj = JSONUtil.parseJSONString(popNodeSelected,Map.class);
		List jsonAr = (List) popNodeSelectedObj.get("nodeAdditon");
		for (int i = 0, len = jsonAr.size(); i < len; i++) {
			Map jsonObj = (Map) jsonAr.get(i);
			String nodeId = (String) jsonObj.get("nodeId");
			String pepoles = jsonObj.get("pepole").toString();
			// A "pepole" value of "a,b" becomes ["a","b"]. A repeated nodeId overwrites the
			// earlier entry.
			map.put(nodeId, pepoles.split(","));
		}
		return map;
	}
	public static List getPopInformNodeSelectedValues(String informNodes, String key) throws Exception {
		// Blank input returns null, not an empty list.
		if(informNodes !=null && !"".equals(informNodes.trim())){
			Map popInformNodeSelectedObj = JSONUtil.parseJSONString(informNodes, Map.class);
			return (List)popInformNodeSelectedObj.get(key);
		}
		return null;
	}
}
