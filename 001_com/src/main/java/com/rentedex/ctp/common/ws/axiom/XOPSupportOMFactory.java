/*
 * Routes Axiom element creation to XOPSuppportOMElement and leaves every other node type to the
 * pass-through methods inherited from OMFactoryWapper. Each overridden createOMElement hands the
 * wrapped delegate factory to the new element. The URI/prefix overload first builds the namespace
 * through the delegate and then reuses the two-argument overload. The bare QName overload passes a
 * null parent. The OMDataSource overload is not overridden, so sourced elements still come
 * straight from the delegate.
 */
package com.rentedex.ctp.common.ws.axiom;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMContainer;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMException;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.OMXMLParserWrapper;

/**
 * 对OMElement进行包裹，编码用
 *
 */

public class XOPSupportOMFactory extends OMFactoryWapper {
    public XOPSupportOMFactory(OMFactory delegate) {
        super(delegate);
    }

    public OMElement createOMElement(String localName, OMNamespace ns) {
        return new XOPSuppportOMElement(localName, ns, delegate);
    }

    public OMElement createOMElement(String localName, OMNamespace ns, OMContainer parent) {
        return new XOPSuppportOMElement(localName, ns, parent, delegate);
    }

    public OMElement createOMElement(String localName, OMNamespace ns, OMContainer parent, OMXMLParserWrapper builder) {
        return new XOPSuppportOMElement(localName, ns, parent, builder, delegate);
    }

    public OMElement createOMElement(String localName, String namespaceURI, String namespacePrefix) {
        return createOMElement(localName, createOMNamespace(namespaceURI, namespacePrefix));
    }

    public OMElement createOMElement(QName qname, OMContainer parent) throws OMException {
        return new XOPSuppportOMElement(qname, parent, delegate);
    }

    public OMElement createOMElement(QName qname) throws OMException {
        return new XOPSuppportOMElement(qname, null, delegate);
    }

}
