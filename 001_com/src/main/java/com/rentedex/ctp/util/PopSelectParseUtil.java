/*
 * Parses JSON strings from node pop-up selectors into lookup structures keyed by node id.
 * getPopNodeSelectedValues builds a node-to-people map, and getPopNodeConditionValues reads
 * per-node delete flags and removes flagged nodes from a map passed in, so the two combine when
 * that map is built first. Blank or null input yields an empty map or null, while malformed JSON
 * or missing keys raise org.json's JSONException.
 */
package com.rentedex.ctp.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 描述：用于解析和转化协同或流程中节点上弹窗选人串中的通知类型：节点ID以及哪些节点关闭选人框等
*/
public class PopSelectParseUtil {
	
	
	
		/*
		 * 功能：解析节点上选人框的值，将值转换成map
		 * 描述：具有通知类型的特征串转换成map
		 * retMap中的key:nodeId,isDelete:true或false
		 * 
		 */
		public static Map<String,String> getPopNodeConditionValues(String popNodeCondition,Map<String, String[]> map) throws JSONException{
			// Null or blank input returns an empty map and leaves the passed map untouched.
			Map<String,String> condition = new HashMap<String,String>();
			if(popNodeCondition!=null && !"".equals(popNodeCondition.trim())){
				JSONObject popNodeConditionObj = new JSONObject(popNodeCondition);
				
				JSONArray popNodeConditionAr = popNodeConditionObj.getJSONArray("condition");
				for(int i=0;i<popNodeConditionAr.length();i++){
					JSONObject jsonObj = (JSONObject) popNodeConditionAr.getJSONObject(i);
					// getString throws JSONException if nodeId or isDelete is missing; a repeated
					// nodeId keeps its last flag.
					String nodeId = jsonObj.getString("nodeId");
					String isDelete = jsonObj.getString("isDelete");
					condition.put(nodeId,isDelete);	
					// Only the exact string "true" removes that node from the caller's map, which
					// is changed in place; the flag is recorded either way.
					if("true".equals(isDelete)){
						 	map.remove(nodeId);
					        
					 }
				}
				
			}
			
			return condition;
			
		}
		
		/**
		 * 解析节点加签的值
		 * 1.型的姓名格式：nodeAdditon:[{nodeId:-1885695228393267227,pepole:[4496849583169523080,6003450677658020253]},
		 * {nodeId:3603345910401948315,pepole:[7432403234340717965]},
		 * {nodeId:8159346506133450967,pepole:[-1920534642588530172]},
		 * {nodeId:8893641088500285743,pepole:[8681115037230553867]}]
		 * 2.解析出值以后，这里是成map
		 * nodeId作为key,pepole转为成字符数组
		 */
		public static Map<String,String[]> getPopNodeSelectedValues(String popNodeSelected)throws JSONException{
			
			Map<String,String[]> map = new HashMap<String,String[]>();
			if(popNodeSelected!=null && !"".equals(popNodeSelected.trim())){
				JSONObject popNodeSelectedObj = new JSONObject(popNodeSelected);
				
				JSONArray jsonAr = popNodeSelectedObj.getJSONArray("nodeAdditon");
				for(int i=0;i<jsonAr.length();i++){
					JSONObject jsonObj = (JSONObject) jsonAr.getJSONObject(i);
					String nodeId = jsonObj.getString("nodeId");				
						JSONArray pepolesJs = jsonObj.getJSONArray("pepole");
						// Only the first element of the pepole array is read and split on commas:
						// ["a,b"] gives {"a","b"}, and later elements are ignored.
						String pepoles = pepolesJs.getString(0);
						map.put(nodeId,pepoles.split(","));
		
				}
			}
			
			return map;
			
		}
		
		/**
		 * 描述：取出选中通知的节点
		 */

		
		public static JSONArray getPopInformNodeSelectedValues(String informNodes,String key)throws JSONException{
			
		
			// Returns the array stored under key, or null for null or blank input; a missing key
			// throws JSONException.
			if(informNodes!=null && !"".equals(informNodes.trim())){
				JSONObject popInformNodeSelectedObj = new JSONObject(informNodes);
				
				JSONArray jsonAr = popInformNodeSelectedObj.getJSONArray(key);
				

				
				return jsonAr;
				
			}else{
				return null;
			}
						
			
		}
	
}
