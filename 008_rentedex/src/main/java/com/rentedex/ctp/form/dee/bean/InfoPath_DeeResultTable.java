/*
 * Loads one Table element into name, display, tabletype, an optional master link field and a list
 * of InfoPath_DeeField column definitions. Each attribute is passed through
 * formCharset.selfXML2JDK. Each direct Field child is loaded by InfoPath_DeeField.loadFromXml and
 * appended in document order.
 */
package com.rentedex.ctp.form.dee.bean;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.util.FormCharset;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * 说明：InfoPath数据表定义，包含表属性与Field字段定义
 */

public class InfoPath_DeeResultTable implements IXmlObject {
	private String   name;                       // 表名
	private String   display;                    // 显示名称
	private String   tabletype;                  // 表类型
	private String   toRelMasterField;           // 关联字段名
	private List<InfoPath_DeeField> fieldList = new ArrayList<InfoPath_DeeField>(); //所有字段定义
	private FormCharset  formCharset     = FormCharset.getInstance();
	
	public String getName () {
		return name;
	}

	public void setName (String name) {
		this.name = name;
	}
	
	public String getDisplay () {
		return display;
	}

	public void setDisplay (String display) {
		this.display = display;
	}
	
	public String getTabletype () {
		return tabletype;
	}

	public void setTabletype (String tabletype) {
		this.tabletype = tabletype;
	}
	
	public List<InfoPath_DeeField> getFieldList () {
		return fieldList;
	}

	public void setFieldList (List<InfoPath_DeeField> lists) {
		this.fieldList = lists;
	}

	
	public String getToRelMasterField() {
		return toRelMasterField;
	}

	public void setToRelMasterField(String toRelMasterField) {
		this.toRelMasterField = toRelMasterField;
	}

	/**
	 * 从XML元素装载表及字段定义
	 */
	@Override
	public void loadFromXml(Element aelement) throws BusinessException {

		if (aelement == null) {
			throw new BusinessException("DataDefine.NotsendInputNode");
		}

		//取数据表名
		Attribute fattrib =  aelement.attribute("name");
		if (fattrib != null) {
			name = formCharset.selfXML2JDK(fattrib.getValue());	
		}  
		
		//取显示名称
		fattrib =  aelement.attribute("display");
		if (fattrib != null) {
			display = formCharset.selfXML2JDK(fattrib.getValue());	
		} 
		
		//取表类型
		fattrib =  aelement.attribute("tabletype");
		if (fattrib != null) {
			tabletype = formCharset.selfXML2JDK(fattrib.getValue());	
		} 
		
		// toRelMasterField is read only when the stored tabletype equals "master". For any other
		// type, or a missing tabletype, it keeps its previous value, which is null on a new
		// object.
		if ("master".equals(tabletype)) {
			//取关联字段
			fattrib =  aelement.attribute("toRelMasterField");
			if (fattrib != null) {
				toRelMasterField = formCharset.selfXML2JDK(fattrib.getValue());	
			} 
		}
		
		Element infoEle = null;
	    List fieldlist = null;
	    
	    //设置字段信息
		fieldlist = aelement.elements("Field");
		for (Object fitem:fieldlist) {
			infoEle = (Element)fitem;
			InfoPath_DeeField field = new InfoPath_DeeField();

			field.loadFromXml(infoEle);
			// A field that fails to load throws out of this method after the earlier fields were
			// already appended, and repeated loads keep adding to fieldList.
			fieldList.add(field);
		}

	}
	
	public String getXmlString(int aSpace) throws BusinessException{
	  return null;
	}

}
