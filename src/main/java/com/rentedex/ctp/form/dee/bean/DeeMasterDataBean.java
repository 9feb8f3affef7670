/*
 * Groups a master record's sub-table rows by sub-table name, keeping names in the order they were
 * first added, beside a separate string map for sub-table display text.
 */
package com.rentedex.ctp.form.dee.bean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeeMasterDataBean extends DeeDataBean{

	private static final long serialVersionUID = 1L;
	
	private Map<String,List<DeeSubDataBean>> subTables = new LinkedHashMap<String,List<DeeSubDataBean>>();
	
	private Map<String,String> subTablesDisplay = new LinkedHashMap<String,String>();
	
	public Map<String, List<DeeSubDataBean>> getSubTables() {
		return subTables;
	}

	public void setSubTables(Map<String, List<DeeSubDataBean>> subTables) {
		this.subTables = subTables;
	}
	public Map<String, String> getSubTablesDisplay() {
		return subTablesDisplay;
	}

	public void setSubTablesDisplay(Map<String, String> subTablesDisplay) {
		this.subTablesDisplay = subTablesDisplay;
	}

	/**
	 * Creates and registers a list the first time a name is seen, so rows under the same name
	 * collect in one list in the order they were added.
	 */
	public void addSubData(String subTableName, DeeSubDataBean subData) {
		List<DeeSubDataBean> oldSubDataList = subTables.get(subTableName);
		if (oldSubDataList == null) {
			oldSubDataList = new ArrayList<DeeSubDataBean>();
			subTables.put(subTableName, oldSubDataList);
		}
		oldSubDataList.add(subData);
	}

}
