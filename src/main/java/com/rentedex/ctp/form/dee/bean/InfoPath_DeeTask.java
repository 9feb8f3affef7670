/*
 * Holds the settings of one task, as read from and written back to an XML `DeeTask` element:
 * scalar attributes, a list of task parameters, a list of task fields and an ordered
 * table-name-to-display map. `loadFromXml` fills these from a dom4j element, and `getXmlString`
 * renders them as indented XML text with nested `TaskParamList`, `TaskFieldList` and
 * `TaskTableNameList` sections. The pipe-delimited `toRelMasterField` string is taken apart by
 * three helpers into master names, sub-table names and a reverse map. `clone` gives the copy its
 * own lists and map so that edits to the copy do not reach the source.
 */
package com.rentedex.ctp.form.dee.bean;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class InfoPath_DeeTask implements IXmlObject,Cloneable{

	/**
	 * Shared singleton, used on every attribute value that `loadFromXml` reads, including the
	 * table-name entries.
	 */
	private static FormCharset formCharset = FormCharset.getInstance();
    
	private String id; 
	private String name;
    
	//任务版本
    private String taskVersion;
    
    //是否外部任务
    private String isOutTask; 
    
    //参照数据id
    private String refInputName;

    //周期[Period]，树[Tree]，列表[List]
    private String selectType;
    
    private String formAppId;
    
    
    private String refFieldDisplay;
    
	/**
	 * Cache of the text built by `getTaskParam`; each call to that getter overwrites whatever
	 * `setTaskParam` stored.
	 */
	private String taskParam;
	/**
	 * Cache of the text built by `getTaskField`, overwritten on each call to that getter in the
	 * same way.
	 */
	private String taskField;

	
    //存放目的表名称
    private String tablename;

    //取周期内数据时用，表单目标周期日期控件
    private String toRelMasterField;
    //默认主表数据ID
    private Long refMasterDataId;
    
	/**
	 * Starts empty rather than null, so `getTaskParam` and `loadFromXml` can append right away; a
	 * setter may still replace it with null, which `getXmlString` and `clone` check for.
	 */
	private List<InfoPath_DeeParam> taskParamList = new ArrayList<InfoPath_DeeParam>();
	private List<InfoPath_DeeField> taskFieldList = new ArrayList<InfoPath_DeeField>();
	/**
	 * A `LinkedHashMap` keeps tables in insertion order, which is the order `getXmlString` writes
	 * them in.
	 */
	private Map<String,String> subTablesDisplay = new LinkedHashMap<String, String>();



	
    private String listRefField;
    private String listType;
    private String treeResult;
    private String treeId;
    private String treeName;
    private String treePid;
    private String isLoad;
    
    private String operationId;
    
	public String getOperationId() {
		return operationId;
	}

	public void setOperationId(String operationId) {
		this.operationId = operationId;
	}
    
    



	/**
	 * Builds one segment per parameter: "name,value", then ",display" and ",realValue" only when
	 * display is non-empty, then "|". For example, a parameter p with value 1 and empty display
	 * gives "p,1|". An empty list gives the empty string.
	 */
	public String getTaskParam() {
		StringBuilder temp = new StringBuilder();
		for (InfoPath_DeeParam param : taskParamList) {
			temp.append(param.getName() + "," + param.getValue());
			if(param.getDisplay()!=null&&!"".equals(param.getDisplay())){
				temp.append("," + param.getDisplay());
			}
			if(param.getDisplay()!=null&&!"".equals(param.getDisplay())){
				temp.append("," + param.getRealValue());
			}
			temp.append("|");
		}
		taskParam = temp.toString();
		return taskParam;
	}

	public void setTaskParam(String taskParam) {
		this.taskParam = taskParam;
	}
	/**
	 * Writes five comma-separated values per field (name, display, field type, length, checked),
	 * each group ending in "|". A null member shows as the text null, by string concatenation.
	 */
	public String getTaskField() {
		StringBuilder tempTaskField = new StringBuilder();
		for(InfoPath_DeeField field:taskFieldList){
			tempTaskField.append(field.getName() + "," + field.getDisplay() + "," + field.getFieldtype() + "," + field.getFieldlength() + "," + field.getChecked() + "|");
		}
		taskField = tempTaskField.toString();
		return taskField;
	}

	public void setTaskField(String taskField) {
		this.taskField = taskField;
	}


    
	public String getTaskVersion() {
		return taskVersion;
	}

	public void setTaskVersion(String taskVersion) {
		this.taskVersion = taskVersion;
	}

	public String getIsOutTask() {
		return isOutTask;
	}

	public void setIsOutTask(String isOutTask) {
		this.isOutTask = isOutTask;
	}

	public String getRefFieldDisplay() {
		return refFieldDisplay;
	}

	public void setRefFieldDisplay(String refFieldDisplay) {
		this.refFieldDisplay = refFieldDisplay;
	}

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


	public String getRefInputName() {
		return refInputName;
	}


	public void setRefInputName(String refInputName) {
		this.refInputName = refInputName;
	}

	public String getRefResult() {
		return refResult;
	}


	public String getToRelMasterField() {
		return toRelMasterField;
	}

	public void setToRelMasterField(String toRelMasterField) {
		this.toRelMasterField = toRelMasterField;
	}

	public void setRefResult(String refResult) {
		this.refResult = refResult;
	}


	/**
	 * Backing field for `getRefResult`/`setRefResult`, read from and written to the `refResult`
	 * attribute.
	 */
	private String refResult;



	public List<InfoPath_DeeParam> getTaskParamList() {
		return taskParamList;
	}

	public void setTaskParamList(List<InfoPath_DeeParam> taskParamList) {
		this.taskParamList = taskParamList;
	}

	public List<InfoPath_DeeField> getTaskFieldList() {
		return taskFieldList;
	}

	public void setTaskFieldList(List<InfoPath_DeeField> taskFieldList) {
		this.taskFieldList = taskFieldList;
	}

	
    public String getSelectType() {
 		return selectType;
	}

	public void setSelectType(String selectType) {
		this.selectType = selectType;
	}
	
	
    public String getFormAppId() {
 		return formAppId;
	}

	public void setFormAppId(String formAppId) {
		this.formAppId = formAppId;
	}
	
	
    /**
     * Returns the live map, so changes by the caller show up in later XML output.
     */
    public Map<String, String> getSubTablesDisplay() {
 		return subTablesDisplay;
	}
    
    /**
     * Adds or replaces one entry in the current map; a name already present keeps its place in the
     * order but takes the new display.
     */
    public void setSubTablesDisplay(String tbName, String tbDisplay) {
    	subTablesDisplay.put(tbName, tbDisplay);
	}
    /**
     * Stores the caller's map itself, so the task and the caller share it.
     */
    public void setSubTablesDisplay(Map<String, String> subTablesDisplay) {
    	this.subTablesDisplay=subTablesDisplay; 
	}

	/**
	 * Copies each attribute only when it is present, so absent attributes leave the earlier value
	 * in place. Parameters and fields are appended to the existing lists, so loading twice into
	 * one object doubles them, while the table map is rebuilt from scratch.
	 */
	@Override
	public void loadFromXml(Element aelement) throws BusinessException {
		// A null element is rejected before any field is touched.
		if (aelement == null)
			throw new BusinessException("没有节点");
		Element felement, fsubelement;
		java.util.List<Element> fsubelements;
		java.util.Iterator fitr;
		org.dom4j.Attribute fattrib;
		InfoPath_DeeParam fparams;
		InfoPath_DeeField ffields;
		
		fattrib = aelement.attribute("id");
		if (fattrib != null) {
			this.id = formCharset.selfXML2JDK(fattrib.getValue());
		}
		fattrib = aelement.attribute("name");
		if (fattrib != null) {
			this.name = formCharset.selfXML2JDK(fattrib.getValue());
		}
		fattrib = aelement.attribute("taskVersion");// 任务版本
		if (fattrib != null) {
			this.taskVersion = formCharset.selfXML2JDK(fattrib.getValue());
		}
		fattrib = aelement.attribute("isOutTask");// 是否外部任务
		if (fattrib != null) {
			this.isOutTask = formCharset.selfXML2JDK(fattrib.getValue());
		}
		
		fattrib = aelement.attribute("refInputName");// 参照数据id
		if (fattrib != null) {
			this.refInputName = formCharset.selfXML2JDK(fattrib.getValue());
		}
		fattrib = aelement.attribute("refFieldDisplay");// 参照字段
		if (fattrib != null) {
			this.refFieldDisplay  = formCharset.selfXML2JDK(fattrib.getValue());
		}
		fattrib = aelement.attribute("refResult");
		if (fattrib != null) {
			this.refResult = formCharset.selfXML2JDK(fattrib.getValue());
		}
		fattrib = aelement.attribute("tablename");// 目标表名称
		if (fattrib != null) {
			this.tablename = formCharset.selfXML2JDK(fattrib.getValue());
		}
		
		fattrib = aelement.attribute("selectType");// 周期[Period]，树[Tree]，列表[List]
		if (fattrib != null) {
			this.selectType = formCharset.selfXML2JDK(fattrib.getValue());
		}
		
		
		fattrib = aelement.attribute("formAppId");
		if (fattrib != null) {
			this.formAppId = formCharset.selfXML2JDK(fattrib.getValue());
		}
		
		fattrib = aelement.attribute("toRelMasterField");// 表单目标周期日期控件 字段
		if (fattrib != null) {
			this.toRelMasterField = formCharset.selfXML2JDK(fattrib.getValue());
		}
		
		fattrib = aelement.attribute("listType");
		if (fattrib != null) {
			this.listType = formCharset.selfXML2JDK(fattrib.getValue());
		}
		fattrib = aelement.attribute("listRefField");
		if (fattrib != null) {
			this.listRefField = formCharset.selfXML2JDK(fattrib.getValue());
		}
		fattrib = aelement.attribute("treeResult");
		if (fattrib != null) {
			this.treeResult = formCharset.selfXML2JDK(fattrib.getValue());
		}
		fattrib = aelement.attribute("treeId");
		if (fattrib != null) {
			this.treeId = formCharset.selfXML2JDK(fattrib.getValue());
		}
		fattrib = aelement.attribute("treeName");
		if (fattrib != null) {
			this.treeName = formCharset.selfXML2JDK(fattrib.getValue());
		}
		fattrib = aelement.attribute("treePid");
		if (fattrib != null) {
			this.treePid = formCharset.selfXML2JDK(fattrib.getValue());
		}
		fattrib = aelement.attribute("isLoad");
		if (fattrib != null) {
			this.isLoad = formCharset.selfXML2JDK(fattrib.getValue());
		}
		
		fattrib = aelement.attribute("operationId");
		if (fattrib != null) {
			this.operationId = formCharset.selfXML2JDK(fattrib.getValue());
		}
		
		// Each `TaskParam` child loads itself through `InfoPath_DeeParam.loadFromXml`; a missing
		// `TaskParamList` leaves the list as it was.
		felement = aelement.element("TaskParamList");
		if (felement != null) {
			fsubelements = felement.elements("TaskParam");
			if (fsubelements != null) {
				fitr = fsubelements.iterator();
				while (fitr.hasNext()) {
					fsubelement = (Element) fitr.next();
					if (fsubelement != null) {
						fparams = new InfoPath_DeeParam();
						fparams.loadFromXml(fsubelement);
						taskParamList.add(fparams);
					}
				}
			}
		}
		felement = aelement.element("TaskFieldList");
		if (felement != null) {
			fsubelements = felement.elements("TaskField");
			if (fsubelements != null) {
				fitr = fsubelements.iterator();
				while (fitr.hasNext()) {
					fsubelement = (Element) fitr.next();
					if (fsubelement != null) {
						ffields = new InfoPath_DeeField();
						ffields.loadFromXml(fsubelement);
						taskFieldList.add(ffields);
					}
				}
			}
			
		}
		// Replaced on every load, unlike the two lists above, so the table entries of an earlier
		// load do not survive.
		subTablesDisplay = new LinkedHashMap<String, String>();
		felement = aelement.element("TaskTableNameList");
		if (felement != null) {
			fsubelements = felement.elements("TaskTableName");
			if (fsubelements != null) {
				fitr = fsubelements.iterator();
				while (fitr.hasNext()) {
					fsubelement = (Element) fitr.next();
					if (fsubelement != null) {
						Attribute tbAtt = fsubelement.attribute("name");
						
						String tbName = "";
						String tbDisplay = "";
						
						if (tbAtt != null) {
							tbName = formCharset.selfXML2JDK(tbAtt.getValue());
						}
						tbAtt = fsubelement.attribute("display");
						if (tbAtt != null) {
							tbDisplay = formCharset.selfXML2JDK(tbAtt.getValue());
						}
						
						// An entry is kept only when both name and display are non-empty; for
						// duplicate names the later display wins.
						if (!("".equals(tbName) || "".equals(tbDisplay))) 
							subTablesDisplay.put(tbName,tbDisplay);
					}
				}
			}
			
		}
		
	}

	/**
	 * Each attribute is preceded by aSpace spaces plus one, and a null field is written as the
	 * text null. Values are concatenated into the quotes as they are, with no escaping of quotes
	 * or ampersands.
	 */
	public String getXmlString(int aSpace) throws BusinessException {
		java.util.Iterator fit;
		StringBuilder sqlsb = new StringBuilder();
		// The element opens at aSpace+8, list wrappers sit at aSpace+12 and table entries at
		// aSpace+16. Child params and fields get aSpace unchanged and set their own indentation.
		sqlsb.append(StringUtils.space(aSpace + 8) + "<DeeTask ");
		sqlsb.append(StringUtils.space(aSpace) + " id=\""
				+ id + "\"");
		sqlsb.append(StringUtils.space(aSpace) + " name=\""
				+ name + "\"");
		sqlsb.append(StringUtils.space(aSpace) + " taskVersion=\""
				+ taskVersion + "\"");
		sqlsb.append(StringUtils.space(aSpace) + " isOutTask=\""
				+ isOutTask + "\"");
		sqlsb.append(StringUtils.space(aSpace) + " refInputName=\""
				+ refInputName + "\"");
		sqlsb.append(StringUtils.space(aSpace) + " refFieldDisplay=\""
				+refFieldDisplay + "\"");
		sqlsb.append(StringUtils.space(aSpace) + " refResult=\"" 
				+ refResult + "\"");
		sqlsb.append(StringUtils.space(aSpace) + " tablename=\"" 
				+ tablename + "\"");
		sqlsb.append(StringUtils.space(aSpace) + " selectType=\""
				+ selectType + "\"");
		sqlsb.append(StringUtils.space(aSpace) + " formAppId=\""
				+ formAppId + "\"");
		sqlsb.append(StringUtils.space(aSpace) + " toRelMasterField=\""
				+ toRelMasterField + "\"");
		sqlsb.append(StringUtils.space(aSpace) + " listType=\"" 
				+ listType + "\"");
		sqlsb.append(StringUtils.space(aSpace) + " listRefField=\""
				+ listRefField + "\"");
		sqlsb.append(StringUtils.space(aSpace) + " treeResult=\""
				+ treeResult + "\"");
		sqlsb.append(StringUtils.space(aSpace) + " treeId=\""
				+ treeId + "\"");
		sqlsb.append(StringUtils.space(aSpace) + " treeName=\"" 
				+ treeName + "\"");
		sqlsb.append(StringUtils.space(aSpace) + " treePid=\""
				+ treePid + "\"");
		sqlsb.append(StringUtils.space(aSpace) + " isLoad=\""
				+ isLoad + "\"");
		sqlsb.append(StringUtils.space(aSpace) + " operationId=\""
				+ operationId + "\"");
		
		sqlsb.append(StringUtils.space(aSpace) + " >   \r\n");
		// A list that is empty but not null still writes its open and close tags, so an empty
		// wrapper element appears in the output.
		if (taskParamList != null) {
			sqlsb.append(StringUtils.space(aSpace + 12) + "<TaskParamList> \r\n");
			fit = taskParamList.iterator();
			while (fit.hasNext()) {
				InfoPath_DeeParam taskParam = (InfoPath_DeeParam) fit.next();
				sqlsb.append(taskParam.getXmlString(aSpace));
			}
			sqlsb.append(StringUtils.space(aSpace + 12) + "</TaskParamList> \r\n");
		}
		if (taskFieldList != null) {
			sqlsb.append(StringUtils.space(aSpace + 12) + "<TaskFieldList> \r\n");
			fit = taskFieldList.iterator();
			while (fit.hasNext()) {
				InfoPath_DeeField taskField = (InfoPath_DeeField) fit.next();
				sqlsb.append(taskField.getXmlString(aSpace));
			}
			sqlsb.append(StringUtils.space(aSpace + 12) + "</TaskFieldList> \r\n");
		}
		// Each map entry becomes a self-closing `TaskTableName` with name and display;
		// `loadFromXml` reads this shape back.
		if (subTablesDisplay != null) {
			sqlsb.append(StringUtils.space(aSpace + 12) + "<TaskTableNameList> \r\n");
			for (Map.Entry<String, String> tb:subTablesDisplay.entrySet()){
				sqlsb.append(StringUtils.space(aSpace + 16) + "<TaskTableName ");
				sqlsb.append(StringUtils.space(aSpace) + " name=\""
						+ tb.getKey() + "\"");
				sqlsb.append(StringUtils.space(aSpace) + " display=\""
						+ tb.getValue() + "\"");
				sqlsb.append(StringUtils.space(aSpace)+" />   \r\n");
			}
			sqlsb.append(StringUtils.space(aSpace + 12) + "</TaskTableNameList> \r\n");
		}
		sqlsb.append(StringUtils.space(aSpace + 8) + "</DeeTask>\r\n");
		return sqlsb.toString();
	}

	/**
	 * Sets `toRelFormField` to the empty string on every field, leaving all other field data as it
	 * is.
	 */
	public void initFieldList() {
		if(taskFieldList!=null && taskFieldList.size()>0){
			for(InfoPath_DeeField field:taskFieldList){
				field.setToRelFormField("");
			}
		}
	}

	
	/**
	 * Not read in `loadFromXml` and not written by `getXmlString`; it lives only in memory and is
	 * carried over by `clone`'s shallow copy.
	 */
	public Long getRefMasterDataId() {
		return refMasterDataId;
	}

	public void setRefMasterDataId(Long refMasterDataId) {
		this.refMasterDataId = refMasterDataId;
	}
	
	//主表周期字段
	public List<String> getDataMasterIdNames(){
    	// Requires `toRelMasterField` to be non-null and every "|" segment to contain "="; the
    	// text before the first "=" is taken. For example, "a=t.b|c=t.d" gives [a, c].
    	String[] relStr = toRelMasterField.split("\\|");
    	List<String> masterIdNames = new ArrayList<String>();
    	for(int i=0;i<relStr.length;i++){
    		String tempStr = relStr[i];
    		masterIdNames.add(tempStr.substring(0,tempStr.indexOf("=")));
    	}
    	return masterIdNames;
    }
	
	//子表对应周期字段 
	public List<String> getDataSubRelIdNames(){
    	// Same input as the method above, but it keeps what follows the first "." after the first
    	// "=". For example, "a=t.b" becomes "=t.b" and then "b".
    	String[] relStr = toRelMasterField.split("\\|");
    	List<String> subRelIdNames = new ArrayList<String>();
    	for(int i=0;i<relStr.length;i++){
    		String tempStr = relStr[i];
    		tempStr = tempStr.substring(tempStr.indexOf("="));
    		tempStr = tempStr.substring(tempStr.indexOf(".")+1);
    		subRelIdNames.add(tempStr);
    	}
    	return subRelIdNames;
    }
	
	
	/**
	 * Maps the right side of each "left=right" segment to its left side. For example,
	 * "a=t.b|c=t.d" gives {t.b=a, t.d=c}, in segment order. A blank or null input yields an empty
	 * map, and a repeated right side keeps the last left side.
	 */
	public Map<String, String> getMasterSubRelMap(){
		Map mp = new LinkedHashMap();
		if(org.apache.commons.lang.StringUtils.isNotBlank(toRelMasterField)){
			String[] relFields = toRelMasterField.split("\\|");
			for(String refField:relFields){
				// Segments that are empty or spell null are skipped.
				if(refField==null || "".equals(refField) || "null".equals(refField))
					continue;
				String[] fields = refField.split("=");
				// A segment with no "=" or no text after it, such as "a=", is skipped, as is an
				// empty left side such as "=b". Anything after a second "=" is
				// ignored.
				if(fields.length<2 || fields[0]==null ||"".equals(fields[0]) || fields[1]==null ||"".equals(fields[1]))
					continue;
				mp.put(fields[1], fields[0]);
			}
		}
		return mp;
	}

	public String getListRefField() {
		return listRefField;
	}

	public String getListType() {
		return listType;
	}

	public String getTreeResult() {
		return treeResult;
	}

	public String getTreeId() {
		return treeId;
	}



	public String getTreeName() {
		return treeName;
	}

	public String getTreePid() {
		return treePid;
	}

	public void setListRefField(String listRefField) {
		this.listRefField = listRefField;
	}

	public void setListType(String listType) {
		this.listType = listType;
	}

	public void setTreeResult(String treeResult) {
		this.treeResult = treeResult;
	}

	public void setTreeId(String treeId) {
		this.treeId = treeId;
	}



	public void setTreeName(String treeName) {
		this.treeName = treeName;
	}

	public void setTreePid(String treePid) {
		this.treePid = treePid;
	}

	public String getIsLoad() {
		return isLoad;
	}

	public void setIsLoad(String isLoad) {
		this.isLoad = isLoad;
	}
	
	
	/**
	 * `super.clone` copies every scalar field, and the two lists and the map are then swapped for
	 * new containers. Lists hold clones of each non-null element, so null elements are dropped,
	 * and the map holds the same keys and values in the same order.
	 */
	@Override
	public InfoPath_DeeTask clone() throws CloneNotSupportedException {
		InfoPath_DeeTask clone = (InfoPath_DeeTask)super.clone();
		List<InfoPath_DeeField> fs = this.getTaskFieldList();
		if(fs!=null){
			List<InfoPath_DeeField> newfs = new ArrayList<InfoPath_DeeField>();
			for(InfoPath_DeeField field:fs){
				if(field!=null)
					newfs.add(field.clone());				
			}
			// Without this step the copy would share the source's field list, and edits to either
			// would show in both.
			clone.setTaskFieldList(newfs);
		}
		
		List<InfoPath_DeeParam> ps = this.getTaskParamList();
		if(ps!=null){
			List<InfoPath_DeeParam> newps = new ArrayList<InfoPath_DeeParam>();
			for(InfoPath_DeeParam param:ps){
				if(param!=null)
				newps.add(param.clone());
			}
			clone.setTaskParamList(newps);
		}
		
		Map<String, String> m = this.getSubTablesDisplay();
		if(m!=null){
			Map<String,String> sbts = new LinkedHashMap<String, String>();
			// Strings are immutable, so copying key and value references is enough to keep the
			// copy's table map apart from the source's.
			for(String key:m.keySet()){
				sbts.put(key, m.get(key));
			}
			clone.setSubTablesDisplay(sbts);
		}
		
		return clone;
	}
}
