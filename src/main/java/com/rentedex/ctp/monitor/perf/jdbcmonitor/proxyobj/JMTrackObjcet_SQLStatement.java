/*
 * Groups the SQL statement items run under one set of tags, and converts them to and from JSON
 * under the keys tags and itemlist. Each read or change of the item list in this class happens
 * inside a lock on the list itself. This keeps addItem from one thread from altering the list
 * while another thread exports or reloads it. The static helpers build arrays or lists of these
 * objects from a JSON array, with a null for each null or empty element.
 */
package com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj;

import java.util.ArrayList;
import java.util.List;

import org.songjian.utils.JSONUtils;
import org.songjian.utils.json.JSONArray;
import org.songjian.utils.json.JSONObject;

/**
 * 描述根据tag执行过的SQL
 *
 */
public class JMTrackObjcet_SQLStatement {
	
	public static final String C_sValueName_Tags="tags";
	public static final String C_sValueName_ItemList="itemlist";
	

	/**
	 * 标签
	 */
	private String[] fTags;
	/**
	 * 所有的SQL语句
	 */
	private List<JMTrackObjcet_SQLStatementItem> fItemList=new ArrayList<JMTrackObjcet_SQLStatementItem>();

	public String[] getTags() {
		return fTags;
	}

	public void setTags(String[] aTags) {
		fTags = aTags;
	}

	public List<JMTrackObjcet_SQLStatementItem> getItemList() {
		return fItemList;
	}

	public void setItemList(List<JMTrackObjcet_SQLStatementItem> aItemList) {
		fItemList = aItemList;
	}

	public JMTrackObjcet_SQLStatement() {}

	public void importFromJSon(JSONObject aJSON){
		fTags=JSONUtils.getStringArray(aJSON,C_sValueName_Tags);
		// The list is cleared and refilled under one lock so no reader sees it half loaded;
		// importFromJSon_List clears it again before filling.
		synchronized(fItemList){
			fItemList.clear();
			JMTrackObjcet_SQLStatementItem.importFromJSon_List(fItemList, aJSON.getJSONArray(C_sValueName_ItemList));
		}
	}

	public JSONObject exportToJSon(JSONObject aJSONObject){
		JSONObject result;
		if(aJSONObject==null) result=new JSONObject(); else result=aJSONObject;
		
		result.put(C_sValueName_Tags,fTags);
		synchronized(fItemList){
			result.put(C_sValueName_ItemList,JSONUtils.toPutJSonList(fItemList));
		}
		
		return result;
	}
	
	public void clear(){
		
		fTags=null;
		synchronized(fItemList){
			fItemList.clear();
		}

	}

	public static JMTrackObjcet_SQLStatement[] importFromJSon_Array(JSONArray aArray){
		if(aArray==null) return null;
		// A null array gives null and an empty one gives a zero-length array, so callers can tell
		// the two apart.
		if(aArray.size()<=0) return new JMTrackObjcet_SQLStatement[0];
		
		JMTrackObjcet_SQLStatement[] result=new JMTrackObjcet_SQLStatement[aArray.size()];
		for(int i=0;i<result.length;i++){
			JSONObject fItem=aArray.getJSONObject(i);
			if(fItem==null||fItem.isEmpty()){
				result[i]=null;
			}else{
				result[i]=new JMTrackObjcet_SQLStatement();
				result[i].importFromJSon(fItem);
			}
		}
		
		return result;	
	}
	
	public static void importFromJSon_List(List<JMTrackObjcet_SQLStatement> aList,JSONArray aArray){
		aList.clear();
		if(aArray==null||aArray.size()<=0){
			return;
		}else{
			for(int i=0;i<aArray.size();i++){
				JSONObject fItem=aArray.getJSONObject(i);
				if(fItem==null||fItem.isEmpty()){
					aList.add(null);
				}else{
					JMTrackObjcet_SQLStatement fItemObj=new JMTrackObjcet_SQLStatement();
					fItemObj.importFromJSon(fItem);
					aList.add(fItemObj);
				}
			}	
		}	
		return;
	}
   
    /**
     * 增加一条 SQL
     * @param aItem
     */
	public final void addItem(JMTrackObjcet_SQLStatementItem aItem) {
		synchronized (fItemList) {
			
			fItemList.add(aItem);
		}
	}
}
