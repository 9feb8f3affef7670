/*
 * Holds the sub-table permissions of a form for one table name (add, copy, delete, delete all,
 * import, export) and turns them into two outputs. The first is a JSON string that includes the
 * id. The second is a map for the database that leaves the id out. The three-argument constructor
 * derives all six flags from two switches, while the seven-argument one copies each flag as given;
 * both set the id to 0.
 */
package com.rentedex.cap4.form.bean;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;

import java.util.HashMap;
import java.util.Map;

public class FormAuthorizationTableBean extends BasePO {

	private static final long serialVersionUID = -3365928387857529523L;
	/**附表表单描述*/
	String tableName;
	/** 附加增加权限 */
    boolean add;
    /** 附加复制权限 */
    boolean copy;
    /** 附加删除权限 */
    boolean delete;
    /** 附加删除全部权限 */
    boolean deleteAll;
    /** 附加导入权限 */
    boolean importData;
    /** 附加导出权限 */
    boolean exportData;

    
    // 增加权限同时开启复制和导入，删除权限同时开启删除全部，导出始终关闭
    public FormAuthorizationTableBean(String tableName, boolean allowAdd, boolean allowDelete) {
    	// The id is set to 0L here because toJSON reads it through longValue(), which needs a
    	// non-null value.
    	this.id = 0L;
    	this.tableName = tableName;
    	// Flags not set by a branch keep the boolean default false. Example: ("t", true, false)
    	// gives add, copy and importData true, and delete, deleteAll and exportData false.
    	if(allowAdd) {
    		this.copy = true;
    		this.add = true;
    		this.importData = true;
    	}
    	if(allowDelete) {
    		this.delete = true;
    		this.deleteAll = true;
    	}
    	this.exportData =  false;
    }
    
    /**
     * 根据数据库的对象生成Po
     * @param tableName
     * @param add
     * @param copy
     * @param delete
     * @param deleteAll
     * @param importData
     * @param exportData
     */
    public FormAuthorizationTableBean(String tableName, boolean add, boolean copy, boolean delete, boolean deleteAll, boolean importData, boolean exportData) {
    	this.id = 0L;
    	this.tableName = tableName;
    	this.copy = copy;
    	this.add = add;
    	this.importData = importData;
    	this.delete = delete;
    	this.deleteAll = deleteAll;
    	this.exportData =  exportData;
    }
    
    
    /**
     * 生成JSON字符对象返回
     * @return
     */
    @Override
    public String toJSON(){
    	DataContainer dc = new DataContainer();
    	// The inherited id is unboxed here, so it must not be null when this runs.
    	dc.add("id", this.id.longValue());
    	dc.add("tableName", this.tableName);
    	dc.add("add", this.add);
    	dc.add("copy", this.copy);
    	dc.add("delete", this.delete);
    	dc.add("deleteAll", this.deleteAll);
    	dc.add("importData", this.importData);
    	dc.add("exportData", this.exportData);
    	return dc.getJson();
    }
    
    /**
     * 发布到数据库的对象
     * @return
     */
    public Map<String, Object> getJsonObj4Db() {    	
    	// Unlike toJSON, this map has no id key, only the seven keys named as the fields. Seven
    	// entries stay below the resize threshold of a HashMap with capacity 16, which is 12.
    	Map<String, Object> tableAuthObj = new HashMap<String, Object>(16);
    	tableAuthObj.put("tableName", this.tableName);
    	tableAuthObj.put("add", this.add);
    	tableAuthObj.put("copy", this.copy);
    	tableAuthObj.put("delete",this.delete);
    	tableAuthObj.put("deleteAll", this.deleteAll);
    	tableAuthObj.put("importData", this.importData);
    	tableAuthObj.put("exportData", this.exportData);
    	
    	return tableAuthObj;
    }

	public String getTableName() {
		return tableName;
	}


	public void setTableName(String tableName) {
		this.tableName = tableName;
	}


	public boolean isAdd() {
		return add;
	}


	public void setAdd(boolean add) {
		this.add = add;
	}


	public boolean isCopy() {
		return copy;
	}

	public void setCopy(boolean copy) {
		this.copy = copy;
	}


	public boolean isDelete() {
		return delete;
	}


	public void setDelete(boolean delete) {
		this.delete = delete;
	}


	public boolean isDeleteAll() {
		return deleteAll;
	}


	public void setDeleteAll(boolean deleteAll) {
		this.deleteAll = deleteAll;
	}


	public boolean isImportData() {
		return importData;
	}


	public void setImportData(boolean importData) {
		this.importData = importData;
	}


	public boolean isExportData() {
		return exportData;
	}


	public void setExportData(boolean exportData) {
		this.exportData = exportData;
	}
}
