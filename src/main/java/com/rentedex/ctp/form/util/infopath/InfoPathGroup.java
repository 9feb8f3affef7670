/*
 * Models a repeating InfoPath group whose children come from its schema definition. loadFromXml
 * reads the group name, then walks the complexType/sequence/element entries. Each ref with
 * maxOccurs becomes a new named sub-group, and each other ref becomes the matching elements
 * already loaded in candidates.
 */
package com.rentedex.ctp.form.util.infopath;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.util.FormCharset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class InfoPathGroup extends InfoPathElement {
	private static final long serialVersionUID = -1380909766367034364L;
	public InfoPathGroup()
	{
		dataType = TDataType.dtGroup;
	}
	/**
	 * Children accumulate across loadFromXml calls; nothing clears the list.
	 */
	private List<InfoPathElement> fSubElement = new ArrayList();
	
	public List<InfoPathElement> getSubElement() {
		return fSubElement;
	}

	public void loadFromXml(Element element,List<InfoPathElement> candidates) throws BusinessException{
		if(element == null){
			throw new BusinessException("element节点没有传入！");
		}
        Iterator attributes = element.attributeIterator();
        while(attributes.hasNext()){
            Attribute attribute = (Attribute)attributes.next();
            if(attribute.getName().equals( InfoPathNodeName.name)){
            	dataName = FormCharset.getInstance().selfXML2JDK(attribute.getValue());
            }
        }
        Element complexType = element.element("complexType");
        
        if(complexType != null){
        	Element sequence = complexType.element("sequence");
        	if(sequence!=null){
        		List<Element> elements = sequence.elements("element");
        		for (Element element2 : elements) {
					// Every sequence entry must carry a ref attribute; its value loses the my:
					// prefix, so my:field1 is looked up as field1.
					Attribute ref = element2.attribute("ref");
					String tempname = FormCharset.getInstance().selfXML2JDK(ref.getValue());
					tempname = tempname.replace("my:","");
					ref  = element2.attribute("maxOccurs");
					if(ref!=null){
						// The nested group only gets a name; its own children are not loaded here.
						InfoPathGroup group = new InfoPathGroup();
						group.setDataName(tempname);
						fSubElement.add(group);
					}else{
						// Every candidate with an equal name is added, so duplicate names add more
						// than once and no match adds nothing; candidate names must be non-null.
						for (InfoPathElement tempElement : candidates) {
							if (tempElement.getDataName().equals(tempname)) { 
								fSubElement.add(tempElement);
							}
						}
					}
				}
        		
        	}
        }
        
	}
}
