/*
 * Element that wraps the stream readers it hands out: when the superclass produces an
 * OMStAXWrapper, callers receive it inside an XOPSupportStreamReader, and any other reader passes
 * through untouched. The four constructors only forward to OMElementImpl, so building and parsing
 * behave as they do in the superclass.
 */
package com.rentedex.ctp.common.ws.axiom;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.OMContainer;
import org.apache.axiom.om.OMException;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.OMXMLParserWrapper;
import org.apache.axiom.om.impl.llom.OMElementImpl;
import org.apache.axiom.om.impl.llom.OMStAXWrapper;

/**
 * 主要用于支持附件传输时（使用XOP或MTOM方式）
 * 尤其是当前类的getXMLStreamReader方法返回的XMLStreamReader，决定了解析时xop:include使用何种逻辑
 */
public class XOPSuppportOMElement extends OMElementImpl {
    public XOPSuppportOMElement(String localName, OMNamespace ns, OMContainer parent, OMXMLParserWrapper builder,
            OMFactory factory) {
        super(localName, ns, parent, builder, factory);
    }

    public XOPSuppportOMElement(String localName, OMNamespace ns, OMFactory factory) {
        super(localName, ns, factory);
    }

    public XOPSuppportOMElement(String localName, OMNamespace ns, OMContainer parent, OMFactory factory) {
        super(localName, ns, parent, factory);
    }

    public XOPSuppportOMElement(QName qname, OMContainer parent, OMFactory factory) throws OMException {
        super(qname, parent, factory);
    }

    @Override
    public XMLStreamReader getXMLStreamReader() {
        // The superclass builds the reader first, so caching and traversal stay its own; only the
        // returned object is wrapped.
        XMLStreamReader reader = super.getXMLStreamReader();

        if (reader instanceof OMStAXWrapper) {
            return new XOPSupportStreamReader((OMStAXWrapper) reader);
        } else {
            return reader;
        }
    }

    /**
     * The non-caching reader gets the same wrapping, so both access paths give the same XOP
     * handling.
     */
    @Override
    public XMLStreamReader getXMLStreamReaderWithoutCaching() {
        XMLStreamReader reader = super.getXMLStreamReaderWithoutCaching();

        if (reader instanceof OMStAXWrapper) {
            return new XOPSupportStreamReader((OMStAXWrapper) reader);
        } else {
            return reader;
        }
    }


}
