/*
 * Reads the JSON strings of a workflow pop-up node selection with org.json.
 * getPopNodeSelectedValues turns the selection into nodeId to string-array entries,
 * getPopNodeConditionValues reads per-node delete flags and removes flagged nodes from a map of
 * that shape, and getPopInformNodeSelectedValues returns one named array. Missing keys raise
 * JSONException.
 */
package com.rentedex.ctp.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作流---附言公用解析JSON数据
 *
 */
public class PopSelectParseUtil {
    
    /**
     * 解析弹号选择人的带出选人的节点ID值和条件值
     * @param popNodeCondition
     * @param map                   处理完之后的值
     * @throws JSONException
     */
    public static Map<String,String> getPopNodeConditionValues(String popNodeCondition,Map<String, String[]> map) throws JSONException{
        Map<String,String> condition = new HashMap<String, String>();
        // Blank or null input returns an empty map and leaves map untouched; each nodeId's
        // isDelete text is recorded, with later duplicates overwriting earlier ones.
        if(popNodeCondition != null && !"".equals(popNodeCondition.trim())){
            JSONObject popNodeConditionObj = new JSONObject(popNodeCondition);
            JSONArray popNodeConditionAr = popNodeConditionObj.getJSONArray("condition");
            for(int i=0;i<popNodeConditionAr.length();i++){
                JSONObject jsonObj = popNodeConditionAr.getJSONObject(i);
                String nodeId = jsonObj.getString("nodeId");
                String isDelete = jsonObj.getString("isDelete");
                condition.put(nodeId, isDelete);
                // Only the exact string "true" removes the node from the caller's map.
                if("true".equals(isDelete)){
                    map.remove(nodeId);
                }
            }
            return condition;
        }
        return condition;
    }
    
    /**
     * 解析弹号选择人的带出选人情况
     * @param popNodeSelected
     * @throws JSONException
     */
    public static Map<String, String[]> getPopNodeSelectedValues(String popNodeSelected) throws JSONException {
        Map<String,String[]> map = new HashMap<String, String[]>();
        if(popNodeSelected != null && !"".equals(popNodeSelected.trim())){
            JSONObject popNodeSelectedObj = new JSONObject(popNodeSelected);
            JSONArray jsonAr = popNodeSelectedObj.getJSONArray("nodeAdditon");
            for(int i=0;i<jsonAr.length();i++){
                JSONObject jsonObj = jsonAr.getJSONObject(i);
                String nodeId = jsonObj.getString("nodeId");
                // Only the first element of the pepole array is used, split on commas: "a,b"
                // becomes {"a","b"}.
                String pepoles = jsonObj.getJSONArray("pepole").getString(0);
                map.put(nodeId,pepoles.split(","));
            }
            return map;
        }
        return map;
    }

    /**
     * 取出知会节点json中指定key的数组
     * @param informNodes
     * @param key
     * @return
     * @throws JSONException 
     */
    public static JSONArray getPopInformNodeSelectedValues(String informNodes,String key) throws JSONException {
        // Blank or null input returns null rather than an empty array.
        if(informNodes != null && !"".equals(informNodes.trim())){
            JSONObject popInformNodeSelectedObj = new JSONObject(informNodes);
            JSONArray jsonAr = popInformNodeSelectedObj.getJSONArray(key);
            return jsonAr;
        }
        return null;
    }
}
