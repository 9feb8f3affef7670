/*
 * Parses XML strings into dom4j Documents and supports building XML text by hand. paseXMLToDoc
 * first runs the input through FormCharset's jdk2SelfXML, then parses it with a new SAXReader that
 * has external entities and external DTD loading turned off. Each failure is thrown as a
 * BusinessException. The read helpers fetch required or optional attributes and required child
 * nodes from a parsed element. The to* builders concatenate tags and attribute values as given,
 * with CRLF line ends, so callers must pass text that is already valid in XML.
 */
package com.rentedex.ctp.form.util;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.io.StringReader;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * xml工具
 * 
 */
public class Dom4jxmlUtils {

    /**
     * The XML declaration ends in CRLF, the same line ending the to* builders emit.
     */
    public final static String C_sXML_Head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";

    /**
     * 将String解析为一个Dom4j document
     * 
     * @param aXML
     * @return
     * @throws BusinessException
     */
    public static Document paseXMLToDoc(String aXML)
            throws BusinessException {
        Document doc = null;
        try {
            // Exceptions from both the charset conversion and the parse land in the same catch
            // block.
            doc = parseText(FormCharset.getInstance().jdk2SelfXML(aXML));
        } catch (Exception e) {
            // The original exception is passed in as the cause, so the parser's message is not
            // lost.
            BusinessException bs = new BusinessException(e);
            throw bs;
        }
        return doc;
    }

    private static Document parseText(String text) throws DocumentException {
        // A new reader is made on every call, so no parser state is shared between callers or
        // threads.
        SAXReader reader = new SAXReader();
        try {
            // Turning these three features off stops the parser from resolving general or
            // parameter entities, and from loading a DTD that points outside the string.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // If the underlying parser rejects a feature, parsing stops here instead of going on
            // with the feature still set. paseXMLToDoc then rethrows the error as a
            // BusinessException.
            throw new DocumentException(e);
        }
        return reader.read(new StringReader(text));
    }

    /**
     * 检查结点的名称
     * 
     * @param aElement
     * @param aName
     * @throws BusinessException
     */
    public static void checkNodeName(Element aElement, String aName)
            throws BusinessException {
        // The match ignores case, so "Field" passes a check for "field".
        if (!aElement.getName().equalsIgnoreCase(aName)) {
            throw new BusinessException("XML的节点不是 '" + aName + "'" + " NodeName="
                    + aElement.getName());
        }
    }

    /**
     * 读取一个整数类型属性的值
     * 
     * @param aElement
     * @param aName
     * @return
     * @throws BusinessException
     */
    public static Long readAttribLong(Element aElement, String aName)
            throws BusinessException {
        Attribute fatt = aElement.attribute(aName);
        if (fatt == null) {
            throw new BusinessException("属性 '" + aName + "'不存在" + aElement.getName());
        }
        try {
            // parseLong does not trim or accept decimals: "42" gives 42, but " 42" or "4.2" is
            // rejected with the raw value shown in the message.
            return Long.parseLong(fatt.getValue());
        } catch (Exception e) {
            throw new BusinessException("属性 '" + aName + "'" + "的值"
                    + "不是一个整数" + aElement.getName() + " Value='" + fatt.getValue() + "'");
        }
    }

    /**
     * 读取一个字符串类型属性的值
     * 
     * @param aElement
     * @param aName
     * @return
     * @throws BusinessException
     */
    public static String readAttribString(Element aElement, String aName)
            throws BusinessException {
        Attribute fatt = aElement.attribute(aName);
        if (fatt == null) {
            // A missing attribute gives null, while an attribute present but empty gives "", so
            // callers can tell the two apart.
            return null;
        }
        return fatt.getValue();
    }

    /**
     * 读取一个必填的字符类型属性的值
     * 
     * @param aElement
     * @param aName
     * @return
     * @throws BusinessException
     */
    public static String readAttribStringM(Element aElement, String aName)
            throws BusinessException {
        Attribute fatt = aElement.attribute(aName);
        if (fatt == null) {
            throw new BusinessException("属性  '" + aName + "'" + "不存在"
                    + aElement.getName());
        }
        String result = fatt.getValue();
        // Only the empty string is rejected; a value of spaces alone passes.
        if (result == null || "".equals(result)) {
            throw new BusinessException("属性 '" + aName + "'" + "为空"
                    + aElement.getName());
        }
        return result;
    }

    /**
     * 读取一个必填的节点
     * 
     * @param aElement
     * @param aName
     * @return
     * @throws BusinessException
     */
    public static Element readNodeM(Element aElement, String aName)
            throws BusinessException {
        // Only direct children are searched, and the first child with that name is returned.
        Element result = aElement.element(aName);
        if (result == null) {
            throw new BusinessException("节点 '" + aName + "' " + "aName"
                    + aElement.getName());
        }
        return result;
    }

    /**
     * 转为节点
     * 
     * @param aName
     * @return
     */
    public static String toNodeName(String aName) {
        // For example, toNodeName("row") gives "<row>\r\n".
        return "<" + aName + ">\r\n";
    }

    /**
     * 转为节点的结束
     * 
     * @param aName
     * @return
     */
    public static String toNodeNameEnd(String aName) {
        return "</" + aName + ">\r\n";
    }

    /**
     * 增加一个属性
     * 
     * @param aName
     * @param aValue
     * @return
     */
    public static String toAttrib(String aName, String aValue) {
        // For example, toAttrib("id","7") gives ` id="7" ` with a space on each side, so joined
        // attributes are split by two spaces, which XML allows.
        return " " + aName + "=" + "\"" + aValue + "\" ";
    }

    /**
     * 单节点 带属性
     * 
     * @param aNodeName
     * @param aAttribs
     *            多个属性, name1,value1, name2,value2
     * @return
     */
    public static String toSinglLineNode(String aNodeName, String... aAttribs) {
        StringBuilder fBuilder = new StringBuilder(300);
        fBuilder.append("<" + aNodeName);
        // aAttribs is read as name, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last name, because i + 1 is past the end.
        for (int i = 0; i < aAttribs.length; i = i + 2) {
            fBuilder.append(toAttrib(aAttribs[i], aAttribs[i + 1]));
        }
        // For example, toSinglLineNode("f","id","1") gives `<f id="1"  />\r\n`.
        fBuilder.append(" />\r\n");
        return fBuilder.toString();
    }

    /**
     * 节点带属性的头
     * 
     * @param aNodeName
     * @param aAttribs
     */
    public static String toNodeNameAttribs(String aNodeName, String... aAttribs) {
        // The output matches toSinglLineNode's except that the tag is left open. It needs a later
        // toNodeNameEnd with the same name.
        StringBuilder fBuilder = new StringBuilder(300);
        fBuilder.append("<" + aNodeName);
        for (int i = 0; i < aAttribs.length; i = i + 2) {
            fBuilder.append(toAttrib(aAttribs[i], aAttribs[i + 1]));
        }
        fBuilder.append(" >\r\n");
        return fBuilder.toString();
    }
}
