/*
 * Holds one named task parameter with a value, a display text and a real value, read from the
 * attributes of a dom4j element and written back as one self-closing TaskParam tag. loadFromXml
 * requires the name and value attributes and fills a missing display from the name and a missing
 * realValue from the value, so once a load succeeds all four fields are set. Every attribute read
 * passes through the shared FormCharset instance, and getXmlString escapes each field with
 * StringUtils.Java2XMLStr. The clone is a shallow field copy.
 */
package com.rentedex.ctp.form.dee.bean;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.StringUtils;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * Description:InfoPath表单申请单号规则参数关联映射类
 */
public class InfoPath_DeeParam implements IXmlObject,Cloneable {
    /**
     * One static reference to the FormCharset singleton, shared by every instance and used for
     * each attribute read in loadFromXml.
     */
    private static FormCharset formCharset = FormCharset.getInstance();
    private String  name                   = null; //参数名
    private String  value                  = null; //属性value的值
    private String  display                = null;
    private String  realValue              = null;

    /**
     * @return name of the infoPath_DeeParam.
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            to set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return value of the infoPath_DeeParam.
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value
     *            to set.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return display of the infoPath_DeeParam.
     */
    public String getDisplay() {
        return display;
    }

    /**
     * @param display
     *            to set.
     */
    public void setDisplay(String display) {
        this.display = display;
    }

    /**
     * @return realValue of the infoPath_DeeParam.
     */
    public String getRealValue() {
        return realValue;
    }

    /**
     * @param realValue
     *            to set.
     */
    public void setRealValue(String realValue) {
        this.realValue = realValue;
    }

    /**
     * @param aelement
     * @throws BusinessException
     */
    public void loadFromXml(Element aelement) throws BusinessException {
        // The checks run in order and assign as they go, so a missing value attribute throws only
        // after name has already been overwritten, leaving the object partly updated.
        if (aelement == null) {
            throw new BusinessException("没有元素");
        }
        Attribute fattrib = aelement.attribute("name");
        if (fattrib == null) {
            throw new BusinessException("没有参数名");
        }
        this.name = formCharset.selfXML2JDK(fattrib.getValue());
        fattrib = aelement.attribute("value");
        if (fattrib == null) {
            throw new BusinessException("没有属性值");
        }
        this.value = formCharset.selfXML2JDK(fattrib.getValue());
        fattrib = aelement.attribute("display");
        if (fattrib == null) {
            // Fallbacks are taken from the values just decoded: for name="a" value="1" with no
            // other attributes, display becomes "a" and realValue becomes "1".
            this.display = this.name;
        } else
            this.display = formCharset.selfXML2JDK(fattrib.getValue());
        fattrib = aelement.attribute("realValue");
        if (fattrib == null) {
            this.realValue = this.value;
        } else
            this.realValue = formCharset.selfXML2JDK(fattrib.getValue());
    }

    /**
     * 获取XML的字符串
     * 
     * @param aSpace
     *            缩进的空格数
     * @return
     */
    public String getXmlString(int aSpace) throws BusinessException {
        StringBuilder sqlsb = new StringBuilder();
        // The tag opener is indented by aSpace + 16 spaces, and each attribute is preceded by
        // another aSpace spaces. With aSpace = 2 the output starts with 18 spaces and "<TaskParam
        // ", and ends with " /> " plus CRLF.
        sqlsb.append(StringUtils.space(aSpace + 16) + "<TaskParam ");
        sqlsb.append(StringUtils.space(aSpace) + " name=\"" + StringUtils.Java2XMLStr(name) + "\"");
        sqlsb.append(StringUtils.space(aSpace) + " value=\"" + StringUtils.Java2XMLStr(value) + "\"");
        sqlsb.append(StringUtils.space(aSpace) + " display=\"" + StringUtils.Java2XMLStr(display) + "\"");
        sqlsb.append(StringUtils.space(aSpace) + " realValue=\"" + StringUtils.Java2XMLStr(realValue) + "\"");
        sqlsb.append(StringUtils.space(aSpace) + " /> \r\n");
        return sqlsb.toString();
    }
    
    @Override
    protected InfoPath_DeeParam clone() throws CloneNotSupportedException {
        // Object.clone copies all four String references, and the static formCharset is not part
        // of any instance.
        InfoPath_DeeParam clone = (InfoPath_DeeParam)super.clone();
        // string是不可变得所以可以直接复制clone对象
        return clone;
    }
}
