/*
 * Holds one named, typed data element read from an InfoPath XML element: loadFromXml copies its
 * name attribute and maps its type attribute through str2OperationType, and the accessors expose
 * or overwrite the result.
 */
package com.rentedex.ctp.form.util.infopath;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.util.FormCharset;

import java.util.Iterator;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class InfoPath_DataElement implements IXmlObject {
    private static FormCharset fCurrentCharSet = FormCharset.getInstance();

    /**
     * dtCheckBox is never produced by str2OperationType, so it can only be set through
     * setDataType.
     */
    public enum TDataType {
        dtString, dtGroup,dtCheckBox
    };
    
    
    //==========================================================
    // 类属性定义
    //==========================================================
    protected String dataName;

    protected TDataType dataType;

    public InfoPath_DataElement() {
        super();
    }

    // =========================================================
    // 类属性访问方法
    // =========================================================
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

    // xsd类型名转换为数据类型，无法识别时返回null
    public TDataType str2OperationType(String aStr)
            throws BusinessException {
        // Matching ignores case, so XSD:String gives dtString, while names such as xsd:int give
        // null.
        if ("xsd:string".equalsIgnoreCase(aStr)) {
            return TDataType.dtString;
        }
        if ("xsd:group".equalsIgnoreCase(aStr)) {
            return TDataType.dtGroup;
        }
        return null;
    }

    //=======================================================
    // 输入输出方法
    //=======================================================

    @Override
    public void loadFromXml(Element aelement) throws BusinessException {
        // A null element leaves the name and type as they were.
        if (aelement == null) {
            return;
        } else {
            Iterator eiter = aelement.attributeIterator();
            while (eiter.hasNext()) {
                Attribute eattribute = (Attribute) eiter.next();
                // Both attributes are ignored when the element has mixed content, meaning text
                // alongside child elements, so the fields keep their earlier values.
                if (eattribute.getName().equals("name") && !aelement.hasMixedContent()) {
                    dataName = fCurrentCharSet.selfXML2JDK(eattribute
                            .getValue());
                }
                if (eattribute.getName().equals("type") && !aelement.hasMixedContent()) {
                    String type = fCurrentCharSet.selfXML2JDK(eattribute.getValue());
                    // An unrecognised type name sets dataType to null, overwriting any earlier
                    // value.
                    dataType = str2OperationType(type);
                }
            }
        }
    }

}
