/*
 * Records one executed SQL statement: its text, its parameters as strings, start time, time used,
 * and the place it ran from, kept as text. Converts to and from a JSON object under the keys sql,
 * params, usetime, starttime and pos. The static helpers build arrays or lists of items from a
 * JSON array, with a null for each null or empty element.
 */
package com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj;

import com.rentedex.ctp.monitor.perf.jdbcmonitor.JMManager;

import java.util.ArrayList;
import java.util.List;

import org.songjian.utils.JSONUtils;
import org.songjian.utils.StringUtils;
import org.songjian.utils.json.IJSonIEObject;
import org.songjian.utils.json.JSONArray;
import org.songjian.utils.json.JSONObject;

public class JMTrackObjcet_SQLStatementItem implements IJSonIEObject {
	
	public static final String C_sValueName_SQL="sql";
    public static final String C_sValueName_Params="params";
    public static final String C_sValueName_Pos="pos";
    public static final String C_sValueName_UseTime="usetime";
    public static final String C_sValueName_StartTime="starttime";
	
	
	/**
	 * SQL的开始时间
	 */
    private long fStartTime;
    /**
     * SQL的使用时间
     */
    private long fUseTime;
	/**
	 * SQL语句
	 */
	private String fSQL;
	/**
	 * SQL的参数
	 */
	private List<String> fParams=new ArrayList<String>();
	/**
	 * 执行SQL的位置
	 */
    private String fPos;
    
	public long getStartTime() {
		return fStartTime;
	}

	public void setStartTime(long aStartTime) {
		fStartTime = aStartTime;
	}

	public long getUseTime() {
		return fUseTime;
	}

	public void setUseTime(long aUseTime) {
		fUseTime = aUseTime;
	}

	public String getSQL() {
		return fSQL;
	}

	public void setSQL(String aSQL) {
		fSQL = aSQL;
	}

	public List<String> getParams() {
		return fParams;
	}

	public void setParams(List<String> aParams) {
		fParams = aParams;
	}

	public String getPos() {
		return fPos;
	}

	/**
	 * The position is given as a Throwable and kept only as the string JMManager.getExceptionStr
	 * makes from it, which is why importFromJSon reads it back as plain text.
	 */
	public void setPos(Throwable aPos) {
		fPos = JMManager.getExceptionStr(aPos);
	}

	
	

	public JMTrackObjcet_SQLStatementItem() {}

	public void importFromJSon(JSONObject aJSON){
		
		fSQL=aJSON.getString(C_sValueName_SQL);
		// The existing list is cleared and refilled rather than replaced, so a list taken earlier
		// from getParams sees the imported values.
		fParams.clear();
		JMManager.addStringArray(fParams,JSONUtils.getStringArray(aJSON,C_sValueName_Params));
		fUseTime=aJSON.getLongValue(C_sValueName_UseTime);
		fStartTime=aJSON.getLongValue(C_sValueName_StartTime);
		
		
		fPos=aJSON.getString(C_sValueName_Pos);

	}

	@Override
	public JSONObject exportToJSon(JSONObject aJSONObject){
		JSONObject result;
		if(aJSONObject==null) result=new JSONObject(); else result=aJSONObject;
		
		
		result.put(C_sValueName_SQL,fSQL);
		// The parameter list becomes a String array and then a JSON array, so params holds strings
		// in list order.
		result.put(C_sValueName_Params,JSONUtils.StringArrayToJSonArray(StringUtils.list2Array(fParams)));
		result.put(C_sValueName_UseTime,fUseTime);
		result.put(C_sValueName_StartTime,fStartTime);		
		
		result.put(C_sValueName_Pos,fPos);

		return result;
	}
	
	public void clear(){
		fSQL=null;
		// Unlike importFromJSon, clear puts in a new list, so a list taken earlier from getParams
		// keeps its old values.
		fParams=new ArrayList<String>();
		fPos=null;
		fUseTime=0;
		fStartTime=0;

	}

	public static JMTrackObjcet_SQLStatementItem[] importFromJSon_Array(JSONArray aArray){
		if(aArray==null) return null;
		// A null array gives null and an empty one a zero-length array.
		if(aArray.size()<=0) return new JMTrackObjcet_SQLStatementItem[0];
		
		JMTrackObjcet_SQLStatementItem[] result=new JMTrackObjcet_SQLStatementItem[aArray.size()];
		for(int i=0;i<result.length;i++){
			JSONObject fItem=aArray.getJSONObject(i);
			if(fItem==null||fItem.isEmpty()){
				result[i]=null;
			}else{
				result[i]=new JMTrackObjcet_SQLStatementItem();
				result[i].importFromJSon(fItem);
			}
		}
		
		return result;	
	}
	
	public static void importFromJSon_List(List<JMTrackObjcet_SQLStatementItem> aList,JSONArray aArray){
		aList.clear();
		// A null or empty array leaves aList empty, since it was cleared first.
		if(aArray==null||aArray.size()<=0){
			return;
		}else{
			for(int i=0;i<aArray.size();i++){
				JSONObject fItem=aArray.getJSONObject(i);
				if(fItem==null||fItem.isEmpty()){
					aList.add(null);
				}else{
					JMTrackObjcet_SQLStatementItem fItemObj=new JMTrackObjcet_SQLStatementItem();
					fItemObj.importFromJSon(fItem);
					aList.add(fItemObj);
				}
			}	
		}	
		return;
	}
}
