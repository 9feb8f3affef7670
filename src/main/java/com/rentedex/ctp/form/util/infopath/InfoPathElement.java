/*
 * Holds one named InfoPath schema element and its data type. loadFromXml fills both from a dom4j
 * element's name and type attributes, and str2OperationType maps the type strings.
 */
package com.rentedex.ctp.form.util.infopath;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.util.FormCharset;

import java.util.Iterator;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class InfoPathElement  extends BasePO {
	private static final long serialVersionUID = 3172303156174132959L;
	//要素类型
	public enum TDataType {
	    dtString,//xsd:string
	    dtGroup;//xsd:group
	    }
	protected String dataName;
	
	/**
	 * Stays dtString unless a type attribute is read.
	 */
	protected TDataType dataType=TDataType.dtString;
	
	public TDataType getDataType() {
		return dataType;
	}
	public String getDataName() {
		return dataName;
	}
	public void setDataName(String dataName) {
		this.dataName = dataName;
	}
	public void setDataType(TDataType dataType) {
		this.dataType = dataType;
	}
	/**
	 * Matches case-insensitively; my:requiredString also counts as a string, and any other name
	 * returns null, which loadFromXml then stores as the type.
	 */
	public TDataType str2OperationType( String typeName) throws BusinessException
	{
		if ("xsd:string".equalsIgnoreCase(typeName)||"my:requiredString".equalsIgnoreCase(typeName))
			return TDataType.dtString;
		if ("xsd:group".equalsIgnoreCase(typeName))
			return TDataType.dtGroup;
		return null;
	}
	
	public void loadFromXml(Element element) throws BusinessException{
		if(element == null){
			throw new BusinessException("element节点没有传入！");
		}
		
        Iterator attributes = element.attributeIterator();
        while(attributes.hasNext()){
            Attribute attribute = (Attribute)attributes.next();
            // Attributes are taken only when the element has no mixed content, and values pass
            // through FormCharset's selfXML2JDK conversion first.
            if(attribute.getName().equals(InfoPathNodeName.name)&&(!element.hasMixedContent())){
            	dataName = FormCharset.getInstance().selfXML2JDK(attribute.getValue());
            }
            if(attribute.getName().equals(InfoPathNodeName.type)&&(!element.hasMixedContent())){
            	String type = FormCharset.getInstance().selfXML2JDK(attribute.getValue());
            	dataType = str2OperationType(type);
            }
        }
	}
}
