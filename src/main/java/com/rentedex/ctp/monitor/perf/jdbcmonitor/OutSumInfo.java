/*
 * Holds one level number and a list of JMSumObject entries, and converts them to and from a JSON
 * object under the keys level and leveldata. The static helpers turn a JSON array into an array or
 * list of these objects. Each null or empty element becomes a null slot, so positions match the
 * input. The level data is filled by add or assginAll, replaced by setLevelData or clear, and
 * written out by exportToJSon.
 */
package com.rentedex.ctp.monitor.perf.jdbcmonitor;

import java.util.ArrayList;
import java.util.List;

import org.songjian.utils.JSONUtils;
import org.songjian.utils.json.IJSonIEObject;
import org.songjian.utils.json.JSONArray;
import org.songjian.utils.json.JSONObject;

public class OutSumInfo implements IJSonIEObject {

	
	public static final String C_sValueName_Level = "level";
	public static final String C_sValueName_LevelData = "leveldata";

	private int fLevel;

	public int getLevel() {
		return fLevel;
	}

	public void setLevel(int aLevel) {
		fLevel = aLevel;
	}

	public List<JMSumObject> getLevelData() {
		return fLevelData;
	}

	/**
	 * The caller's list itself is stored, so later add or assginAll calls change that same list.
	 */
	public void setLevelData(List<JMSumObject> aLevelData) {
		fLevelData = aLevelData;
	}

	public OutSumInfo() {
	}

	public void importFromJSon(JSONObject aJSON) {
		fLevel = aJSON.getIntValue(C_sValueName_Level);
		JMSumObject.importFromJSon_List(fLevelData, aJSON.getJSONArray(C_sValueName_LevelData));
	}

	@Override
	public JSONObject exportToJSon(JSONObject aJSONObject) {
		JSONObject result;
		// A passed object is filled in place, and any level or leveldata keys already in it are
		// overwritten.
		if (aJSONObject == null) {
			result = new JSONObject();
		} else {
			result = aJSONObject;
		}

		result.put(C_sValueName_Level, fLevel);
		result.put(C_sValueName_LevelData, JSONUtils.toPutJSonList(fLevelData));

		return result;
	}

	public void clear() {
		fLevel = 0;
		// A new list is made rather than clearing the old one, so a list taken earlier from
		// getLevelData keeps its entries.
		fLevelData = new ArrayList<>();

	}

	public static OutSumInfo[] importFromJSon_Array(JSONArray aArray) {
		if (aArray == null) {
			return null;
		}
		if (aArray.size() <= 0) {
			return new OutSumInfo[0];
		}

		OutSumInfo[] result = new OutSumInfo[aArray.size()];
		for (int i = 0; i < result.length; i++) {
			JSONObject fItem = aArray.getJSONObject(i);
			// For input [{...}, {}, {...}] the result has length 3 with index 1 null.
			if (fItem == null || fItem.isEmpty()) {
				result[i] = null;
			} else {
				result[i] = new OutSumInfo();
				result[i].importFromJSon(fItem);
			}
		}
		return result;
	}

	public static void importFromJSon_List(List<OutSumInfo> aList, JSONArray aArray) {
		aList.clear();
		if (aArray == null || aArray.size() <= 0) {
			return;
		} else {
			for (int i = 0; i < aArray.size(); i++) {
				JSONObject fItem = aArray.getJSONObject(i);
				if (fItem == null || fItem.isEmpty()) {
					aList.add(null);
				} else {
					OutSumInfo fItemObj = new OutSumInfo();
					fItemObj.importFromJSon(fItem);
					aList.add(fItemObj);
				}
			}
		}
		return;
	}

	private List<JMSumObject> fLevelData = new ArrayList<>();

	public final void add(JMSumObject aSumObj) {
		fLevelData.add(aSumObj);
	}

	public final void assginAll(List<JMSumObject> aSumList) {
		fLevelData.clear();
		fLevelData.addAll(aSumList);
	}
}
