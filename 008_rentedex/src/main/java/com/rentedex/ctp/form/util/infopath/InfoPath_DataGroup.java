/*
 * Holds a named group of fields taken from an XSD complex element. Its type is fixed to dtGroup,
 * and its child list is filled from outside by InfoPath_xsd.readComplexType.
 */
package com.rentedex.ctp.form.util.infopath;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.util.FormCharset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class InfoPath_DataGroup extends InfoPath_DataElement
{

  private static FormCharset fCurrentCharSet = FormCharset.getInstance();
  private List<InfoPath_DataElement>   fSubElement  = new ArrayList();

  /**
   * Sets dtGroup here because loadFromXml below reads only the name and never the type attribute.
   */
  public InfoPath_DataGroup()
  {
	  super.setDataType(TDataType.dtGroup);
  }
  /**
   * Returns the live list, so callers add children to it directly.
   */
  public List<InfoPath_DataElement>  getSubElement(){
	  return fSubElement;
  }

  /**
   * Replaces the parent method and reads only the "name" attribute, without the mixed-content
   * check the parent applies.
   */
  public void loadFromXml(Element aelement)
    throws BusinessException
  {
	   Iterator iterator = aelement.attributeIterator();
	    do 
	    {
	      if(!iterator.hasNext()) break;
	      Attribute eattribute = (Attribute)iterator.next();
	      if(eattribute.getName().equals("name")){
	    	  super.setDataName( fCurrentCharSet.selfXML2JDK( eattribute.getValue()));
	      }
	    }while(true);
  }

}
