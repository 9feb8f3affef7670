/*
 * Holds one leaf field from an InfoPath XSD schema as a name and a data type, read from a dom4j
 * element's attributes. Both values are converted with FormCharset.selfXML2JDK before use.
 * InfoPath_DataGroup extends it to hold nested fields.
 */
package com.rentedex.ctp.form.util.infopath;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.util.FormCharset;

import java.util.Iterator;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class InfoPath_DataElement implements IXmlObject
{
  /**
   * str2OperationType never yields dtCheckBox; only InfoPath_DataGroup's constructor sets dtGroup,
   * directly.
   */
  public static enum TDataType
  {
    dtString,  dtGroup, dtCheckBox;
  }
  private static FormCharset fCurrentCharSet = FormCharset.getInstance();
  protected String dataName;
  protected TDataType dataType;
public TDataType getDataType(){
	return dataType;
}
public String getDataName(){
	return dataName;
}
public void setDataName(String dataName) {
	this.dataName = dataName;
}
public void setDataType(TDataType dataType) {
	this.dataType = dataType;
}
/**
 * Matches are case-insensitive, so "XSD:String" gives dtString. Any other type, including a null
 * string, returns null, which leaves dataType null.
 */
public TDataType str2OperationType(String aStr)throws BusinessException{
	if("xsd:string".equalsIgnoreCase(aStr)){
		return TDataType.dtString;
	}else if("xsd:group".equalsIgnoreCase(aStr)){
		return TDataType.dtGroup;
	}
	return null;
}
  /**
   * Walks every attribute of the element and keeps only "name" and "type". If the same attribute
   * were seen twice, the later value would win.
   */
  public void loadFromXml(Element aelement)
    throws BusinessException
  {
    Iterator iterator = aelement.attributeIterator();
    do 
    {
      if(!iterator.hasNext()) break;
      Attribute eattribute = (Attribute)iterator.next();
      // An element with mixed content is skipped entirely, so dataName and dataType stay null for
      // it.
      if(eattribute.getName().equals("name")&& (aelement.hasMixedContent()==false))
      {
        this.dataName =  fCurrentCharSet.selfXML2JDK( eattribute.getValue());
      }else if(eattribute.getName().equals("type")&& (aelement.hasMixedContent()==false))
      {
        String type =  fCurrentCharSet.selfXML2JDK( eattribute.getValue());
        this.dataType =   str2OperationType(type);
      }
    }while(true);
  }
}
