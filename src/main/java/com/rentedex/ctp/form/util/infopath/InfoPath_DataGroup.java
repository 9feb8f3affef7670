/*
 * Group node of InfoPath data: it is created with type dtGroup, holds a list of child elements,
 * and reads only its name from the XML attributes.
 */
package com.rentedex.ctp.form.util.infopath;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.util.FormCharset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * Group node. The constructor fixes the type as dtGroup, and loadFromXml does not reset it.
 */
public class InfoPath_DataGroup extends InfoPath_DataElement {
    public InfoPath_DataGroup() {
        dataType = TDataType.dtGroup;
    }

    /**
     * All groups share this one instance to convert the name attribute text.
     */
    private static FormCharset fCurrentCharSet = FormCharset.getInstance();

    private List<InfoPath_DataElement> fSubElement = new ArrayList<InfoPath_DataElement>();

    /**
     * Returns the live list, not a copy; loadFromXml never fills it.
     */
    public List<InfoPath_DataElement> getSubElement(){
        return fSubElement;
    }

    // =========================================================
    // 输入输出方法
    // =========================================================

    @Override
    public void loadFromXml(Element aelement) throws BusinessException {
        // A null element leaves dataName unchanged instead of failing.
        if (aelement == null) {
            return;
        } else {
            Iterator eiter = aelement.attributeIterator();
            while (eiter.hasNext()) {
                Attribute eattribute = (Attribute) eiter.next();
                // The match is exact and case-sensitive. Without a name attribute, dataName keeps
                // its earlier value.
                if (eattribute.getName().equals("name")) {
                    dataName = fCurrentCharSet.selfXML2JDK(eattribute.getValue());
                }
            }
        }
    }
}
