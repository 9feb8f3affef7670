/*
 * Holds one task node's settings as read from and written back to form XML: plain string
 * attributes, a list of query parameters, a list of display fields and an ordered map of sub-table
 * names to display names. loadFromXml fills the object from a dom4j element and decodes every
 * attribute through the shared FormCharset. getXmlString turns it back into a DeeTask element with
 * three nested lists. getTaskParam and getTaskField rebuild their pipe-delimited strings from the
 * lists on every call. The toRelMasterField string is parsed on demand by three helpers at the end
 * of the class.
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

/**
 * InfoPath中dee任务节点信息
 */

public class InfoPath_DeeTask implements IXmlObject {

	/**
	 * Shared instance; loadFromXml passes every attribute value, including sub-table names and
	 * display names, through its selfXML2JDK before storing it.
	 */
	private static FormCharset formCharset = FormCharset.getInstance();

	private String id; // Task id
	private String name; // Task name
	private String refInputName; // Task重复执行传出参数
	private String refResult; // Task执行结果的传出参数
	private String tablename; // Task关联的主表
	private String selectType; // Task查询方式
	private String formAppId;//Task的数据来源
	private String refFieldDisplay;//重复执行人字段
	private String taskParam;	//重复执行传入参数 name,value|
	private String taskField;	//任务字段集合 name,display,fieldtype,fieldlength,checked|
	
	/**
	 * The helpers below read this as pipe-separated left=right pairs, where the right side may be
	 * qualified with a dot, e.g. "a=t.b|c=t.d".
	 */
	private String toRelMasterField;//传出字段的主子表关联关系
	private Long refMasterDataId;//inputParam对应的主表ID的主键，查询传入参数是子表的时候用
	private List<InfoPath_DeeParam> taskParamList;//查询条件
	private List<InfoPath_DeeField> taskFieldList;//显示列
	private Map<String,String> subTablesDisplay;//子表名称与显示名称

	/**
	 * The lists and map start empty rather than null. loadFromXml appends to the lists without
	 * clearing them, so loading a second element adds its entries after the first one's.
	 */
	public InfoPath_DeeTask() {
		taskParamList = new ArrayList<InfoPath_DeeParam>();
		taskFieldList = new ArrayList<InfoPath_DeeField>();
		subTablesDisplay = new LinkedHashMap<String, String>();
	}
	
	/**
	 * The result comes only from taskParamList, and any value stored by setTaskParam is
	 * overwritten. Example: params (a,1) and (b,2) give "a,1|b,2|", with a trailing pipe. An empty
	 * list gives "".
	 */
	public String getTaskParam() {
		StringBuilder temp =new StringBuilder();
		for(InfoPath_DeeParam param:taskParamList){
			temp.append(param.getName()+","+param.getValue()+"|");
		}
		taskParam = temp.toString();
		return taskParam; 
	}
	/**
	 * The stored string lasts only until the next getTaskParam call replaces it.
	 */
	public void setTaskParam(String taskParam) {
		this.taskParam = taskParam;
	}
	/**
	 * Same scheme as getTaskParam, with five comma-joined values per field, each followed by "|".
	 */
	public String getTaskField() {
		StringBuilder tempTaskField =new StringBuilder();
		for(InfoPath_DeeField field:taskFieldList){
			tempTaskField.append(field.getName()+","+field.getDisplay()+","+field.getFieldtype()+","+field.getFieldlength()+","+field.getChecked()+"|");
		}
		taskField = tempTaskField.toString();
		return taskField; 
	}
	public void setTaskField(String taskField) {
		this.taskField = taskField;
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
	
	public Map<String, String> getSubTablesDisplay() {
		return subTablesDisplay;
	}

	/**
	 * Adds or replaces one entry rather than replacing the map. A repeated tbName takes the new
	 * display but keeps its first insertion position, because the map is a LinkedHashMap.
	 */
	public void setSubTablesDisplay(String tbName, String tbDisplay) {
		subTablesDisplay.put(tbName, tbDisplay);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void loadFromXml(Element aelement) throws BusinessException {
		// A null element is rejected before any field changes.
		if (aelement == null) {
			throw new BusinessException("没有节点");
		}

		Attribute fattrib;

		// Each attribute is assigned only when present, so an absent attribute keeps the field's
		// current value (null on a new object).
		fattrib = aelement.attribute("id");
		if (fattrib != null)
			id = formCharset.selfXML2JDK(fattrib.getValue());

		fattrib = aelement.attribute("name");
		if (fattrib != null)
			name = formCharset.selfXML2JDK(fattrib.getValue());

		fattrib = aelement.attribute("refInputName");
		if (fattrib != null)
			refInputName = formCharset.selfXML2JDK(fattrib.getValue());
		
		fattrib = aelement.attribute("refFieldDisplay");
		if (fattrib != null)
			refFieldDisplay = formCharset.selfXML2JDK(fattrib.getValue());

		fattrib = aelement.attribute("refResult");
		if (fattrib != null)
			refResult = formCharset.selfXML2JDK(fattrib.getValue());

		fattrib = aelement.attribute("tablename");
		if (fattrib != null)
			tablename = formCharset.selfXML2JDK(fattrib.getValue());
		
		fattrib = aelement.attribute("selectType");
		if (fattrib != null)
			selectType = formCharset.selfXML2JDK(fattrib.getValue());
		
		fattrib = aelement.attribute("formAppId");
		if (fattrib != null)
			formAppId = formCharset.selfXML2JDK(fattrib.getValue());
	
		fattrib = aelement.attribute("toRelMasterField");
		if (fattrib != null)
			toRelMasterField = formCharset.selfXML2JDK(fattrib.getValue());

		// Get TaskParamList
		Element taskParamListEle = aelement.element("TaskParamList");
		// If there is no TaskParamList child, the list is left unchanged. Each TaskParam child
		// parses itself and is appended in document order.
		if (taskParamListEle != null) {
			List<Element> taskParamElements = (List<Element>) taskParamListEle.elements("TaskParam");
			if (taskParamElements != null) {
				for (Element taskParamEle : taskParamElements) {
					if (taskParamEle == null)
						continue;
					InfoPath_DeeParam taskParam = new InfoPath_DeeParam();
					taskParam.loadFromXml(taskParamEle);
					
					taskParamList.add(taskParam);
				}
			}
		}
		// 获取TaskFieldList
		Element taskFieldListEle = aelement.element("TaskFieldList");
		if (taskFieldListEle != null) {
			List<Element> taskFieldElements = (List<Element>) taskFieldListEle.elements("TaskField");
			if (taskFieldElements != null) {
				for (Element taskFieldEle : taskFieldElements) {
					if (taskFieldEle == null)
						continue;
					InfoPath_DeeField taskField = new InfoPath_DeeField();
					taskField.loadFromXml(taskFieldEle);
					taskFieldList.add(taskField);
				}
			}
		}
		
		// Get TaskTableName
		subTablesDisplay = new LinkedHashMap<String, String>();
		// Unlike the two lists, subTablesDisplay was just replaced with a new map, so only this
		// element's TaskTableName entries remain after loading.
		Element taskTableNameListEle = aelement.element("TaskTableNameList");
		if (taskTableNameListEle != null) {
			List<Element> taskTableNameElements = (List<Element>) taskTableNameListEle.elements("TaskTableName");
			if (taskTableNameElements != null) {
				for (Element taskTableNameEle : taskTableNameElements) {
					if (taskTableNameEle == null)
						continue;
					Attribute tbAtt = taskTableNameEle.attribute("name");
					String tbName = "";
					String tbDisplay = "";
					if(tbAtt != null)
						tbName = formCharset.selfXML2JDK(tbAtt.getValue());
					tbAtt = taskTableNameEle.attribute("display");
					if(tbAtt != null)
						tbDisplay = formCharset.selfXML2JDK(tbAtt.getValue());
					// An entry whose name or display is missing or empty is dropped. A later entry
					// with the same name overwrites the display of an earlier one.
					if(!"".equals(tbName) && !"".equals(tbDisplay))
						subTablesDisplay.put(tbName, tbDisplay);
				}
			}
		}
	}

	/**
	 * Field values are concatenated exactly as stored. A null field is written as the text null,
	 * which reloads as the string "null"; getMasterSubRelMap skips entries with that text.
	 */
	public String getXmlString(int aSpace) throws BusinessException {
		StringBuffer sqlsb = new StringBuffer();

		// The opening and closing DeeTask tags are indented by aSpace+8, the list tags by
		// aSpace+12 and the sub-table entries by aSpace+16. Every attribute is also preceded by
		// aSpace spaces. Child params and fields receive aSpace unchanged and indent themselves.
		sqlsb.append(StringUtils.space(aSpace + 8) + "<DeeTask ");
		// ID
		sqlsb.append(StringUtils.space(aSpace) + " id=\"" + id + "\"");
		// name
		sqlsb.append(StringUtils.space(aSpace) + " name=\"" + name + "\"");
		// refInputName
		sqlsb.append(StringUtils.space(aSpace) + " refInputName=\"" + refInputName + "\"");
		// refFieldDisplay
		sqlsb.append(StringUtils.space(aSpace) + " refFieldDisplay=\"" + refFieldDisplay + "\"");
		
		// refResult
		sqlsb.append(StringUtils.space(aSpace) + " refResult=\"" + refResult + "\"");
		// tablename
		sqlsb.append(StringUtils.space(aSpace) + " tablename=\"" + tablename + "\"");
		// SelectType
		sqlsb.append(StringUtils.space(aSpace) + " selectType=\"" + selectType + "\"");
		//formaAppId
		sqlsb.append(StringUtils.space(aSpace) + " formAppId=\"" + formAppId + "\"");
		//toRelMasterField
		sqlsb.append(StringUtils.space(aSpace) + " toRelMasterField=\"" + toRelMasterField + "\"");
		// This closes the start tag and ends the line with CRLF, like every other line written
		// here.
		sqlsb.append(StringUtils.space(aSpace) + " >" + "   \r\n");
		// <TaskParamList> Node
		if (taskParamList != null) {
			// The wrapper tags are written even for an empty list, so a reload finds the element
			// with no children.
			sqlsb.append(StringUtils.space(aSpace + 12) + "<TaskParamList> \r\n");
			for (InfoPath_DeeParam taskParam : taskParamList) {	
				sqlsb.append(taskParam.getXmlString(aSpace));
			}
			sqlsb.append(StringUtils.space(aSpace + 12) + "</TaskParamList> \r\n");
		}

		// <TaskFieldList> Node
		if (taskFieldList != null) {
			sqlsb.append(StringUtils.space(aSpace + 12) + "<TaskFieldList> \r\n");
			for (InfoPath_DeeField taskField : taskFieldList) {	
				sqlsb.append(taskField.getXmlString(aSpace));
			}
			sqlsb.append(StringUtils.space(aSpace + 12) + "</TaskFieldList> \r\n");
		}

		// <TaskTableNameList> Node
		if (subTablesDisplay != null) {
			sqlsb.append(StringUtils.space(aSpace + 12) + "<TaskTableNameList> \r\n");
			// Entries come out in map insertion order, which after loadFromXml is document order.
			for (Map.Entry<String, String> tb : subTablesDisplay.entrySet()) {	
				sqlsb.append(StringUtils.space(aSpace + 16) + "<TaskTableName ");
				sqlsb.append(StringUtils.space(aSpace) + " name=\"" + tb.getKey() + "\"");
				sqlsb.append(StringUtils.space(aSpace) + " display=\"" + tb.getValue() + "\"");
				sqlsb.append(StringUtils.space(aSpace) + " />" + "   \r\n");
			}
			sqlsb.append(StringUtils.space(aSpace + 12) + "</TaskTableNameList> \r\n");
		}
		
		sqlsb.append(StringUtils.space(aSpace + 8) + "</DeeTask>\r\n");

		return sqlsb.toString();
	}
	
	/**
	 * Clears the form-field mapping of every field in place. A null or empty list does nothing.
	 */
	public void initFieldList(){		
		if(taskFieldList!=null && taskFieldList.size()>0){
			for(InfoPath_DeeField field:taskFieldList){
				field.setToRelFormField("");
			}
		}		
	}

	public Long getRefMasterDataId() {
		return refMasterDataId;
	}

	public void setRefMasterDataId(Long refMasterDataId) {
		this.refMasterDataId = refMasterDataId;
	}

	/*
	 * 获取节点的主表返回关系中的主键名称
	 */
	@SuppressWarnings("unchecked")
	public List<String> getDataMasterIdNames() {
		// Keeps the text before the first "=" of each pipe-separated entry: "a=t.b|c=t.d" gives
		// [a, c]. An entry without "=" makes indexOf return -1, and substring then throws. A null
		// toRelMasterField throws at split.
		String[] relStr = toRelMasterField.split("\\|");
		List<String> masterIdNames =new ArrayList<String>();
		for (int i = 0; i < relStr.length; i++) {
			String tempStr = relStr[i];
			masterIdNames.add(tempStr.substring(0, tempStr.indexOf("=")));
		}
		return masterIdNames;
	}
		
	/*
	 * 获取节点的主表返回关系中的子表主键名称
	 */
	public List<String> getDataSubRelIdNames() {
		String[] relStr = toRelMasterField.split("\\|");
		List<String> subRelIdNames =new ArrayList<String>();
		for (int i = 0; i < relStr.length; i++) {
			String tempStr = relStr[i];
			// The first substring keeps the "=", and the second drops everything through the first
			// dot: "a=t.b" becomes "=t.b" and then "b". With no dot, indexOf gives -1, so +1 gives
			// 0 and "a=b" yields "=b".
			tempStr = tempStr.substring(tempStr.indexOf("="));
			tempStr = tempStr.substring(tempStr.indexOf(".") + 1);
			subRelIdNames.add(tempStr);
		}
		return subRelIdNames;
	}
	
	/**
	 * 获得子表字段与主表字段的对应关系Map
	 */
	public Map<String,String> getMasterSubRelMap() {
		// Builds the reverse of the stored pairs, keyed by the right side: "a=t.b|c=t.d" gives
		// {t.b=a, t.d=c}. A blank or null toRelMasterField gives an empty map. Entries that are
		// empty, "null", or missing either side (such as "x=" or "=y") are skipped.
		Map mp = new LinkedHashMap<String, String>();
		if(org.apache.commons.lang.StringUtils.isNotBlank(toRelMasterField)){
			String[] relFields = toRelMasterField.split("\\|");	
			for(String refField : relFields) {
				if(refField != null && !"".equals(refField) && !"null".equals(refField)){
					String[] fields = refField.split("=");
					// split("=") may return more than two pieces. Only the first two are used, so
					// "a=b=c" maps b to a. If two entries share a right side, the later one wins.
					if(fields.length > 1 && fields[0] != null && !"".equals(fields[0]) && fields[1] != null && !"".equals(fields[1])) {
						mp.put(fields[1], fields[0]);
					}
				}
			}
		}

		return mp;
	}

}
