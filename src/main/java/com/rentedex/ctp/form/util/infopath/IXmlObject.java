/*
 * Contract for objects that fill themselves from a dom4j element, throwing BusinessException.
 */
package com.rentedex.ctp.form.util.infopath;

import com.rentedex.ctp.common.exceptions.BusinessException;

import org.dom4j.Element;

public interface IXmlObject {
    
    public abstract void loadFromXml(Element element) throws BusinessException;
}
