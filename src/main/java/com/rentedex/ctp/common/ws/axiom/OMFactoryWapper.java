/*
 * Implements the Axiom OMFactory interface by forwarding each call unchanged to another OMFactory,
 * returning the delegate's result and letting its exceptions pass through. Subclasses override
 * only the methods whose products they want to change and inherit plain forwarding for the rest.
 * XOPSupportOMFactory, for example, replaces most element creation and still relies on these
 * methods for namespaces, texts, attributes, documents and other node types.
 */
package com.rentedex.ctp.common.ws.axiom;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMComment;
import org.apache.axiom.om.OMContainer;
import org.apache.axiom.om.OMDataSource;
import org.apache.axiom.om.OMDocType;
import org.apache.axiom.om.OMDocument;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMException;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.OMProcessingInstruction;
import org.apache.axiom.om.OMSourcedElement;
import org.apache.axiom.om.OMText;
import org.apache.axiom.om.OMXMLParserWrapper;

public class OMFactoryWapper implements OMFactory {
    /**
     * Protected so that subclasses can pass the real factory on to the nodes they build. The
     * constructor stores it without checking it, so a null delegate fails only when the first
     * factory method is called.
     */
    protected OMFactory delegate;

    public OMFactoryWapper(OMFactory delegate) {
        this.delegate = delegate;
    }
    
    public OMDocument createOMDocument() {
        return delegate.createOMDocument();
    }

    public OMDocument createOMDocument(OMXMLParserWrapper builder) {
        return delegate.createOMDocument(builder);
    }

    /**
     * Each element overload here goes straight to the delegate rather than through another
     * overload. A subclass that wants to change element creation must therefore override each
     * overload it needs covered.
     */
    public OMElement createOMElement(String localName, OMNamespace ns) {
        return delegate.createOMElement(localName, ns);
    }

    public OMElement createOMElement(String localName, OMNamespace ns, OMContainer parent) throws OMException {
        return delegate.createOMElement(localName, ns, parent);
    }

    public OMElement createOMElement(String localName, OMNamespace ns, OMContainer parent, OMXMLParserWrapper builder) {
        return delegate.createOMElement(localName, ns, parent, builder);
    }

    /**
     * XOPSupportOMFactory does not override this overload, so sourced elements created through it
     * still come from the delegate.
     */
    public OMSourcedElement createOMElement(OMDataSource source, String localName, OMNamespace ns) {
        return delegate.createOMElement(source, localName, ns);
    }

    /**
     * Passes the URI and prefix to the delegate in one call. XOPSupportOMFactory instead builds
     * the namespace first and then routes through its own two-argument overload.
     */
    public OMElement createOMElement(String localName, String namespaceURI, String namespacePrefix) {
        return delegate.createOMElement(localName, namespaceURI, namespacePrefix);
    }

    public OMElement createOMElement(QName qname, OMContainer parent) throws OMException {
        return delegate.createOMElement(qname, parent);
    }

    public OMElement createOMElement(QName qname) throws OMException {
        return delegate.createOMElement(qname);
    }

    /**
     * Namespaces always come from the delegate, including when XOPSupportOMFactory builds one for
     * the URI/prefix element overload.
     */
    public OMNamespace createOMNamespace(String uri, String prefix) {
        return delegate.createOMNamespace(uri, prefix);
    }

    public OMText createOMText(OMContainer parent, String text) {
        return delegate.createOMText(parent, text);
    }

    public OMText createOMText(OMContainer parent, OMText source) {
        return delegate.createOMText(parent, source);
    }

    public OMText createOMText(OMContainer parent, QName text) {
        return delegate.createOMText(parent, text);
    }

    public OMText createOMText(OMContainer parent, String text, int type) {
        return delegate.createOMText(parent, text, type);
    }

    public OMText createOMText(OMContainer parent, char[] charArary, int type) {
        return delegate.createOMText(parent, charArary, type);
    }

    public OMText createOMText(OMContainer parent, QName text, int type) {
        return delegate.createOMText(parent, text, type);
    }

    public OMText createOMText(String s) {
        return delegate.createOMText(s);
    }

    public OMText createOMText(String s, int type) {
        return delegate.createOMText(s, type);
    }

    /**
     * The MIME type and optimize flag reach the delegate unchanged, so binary text nodes are
     * created entirely by the wrapped factory.
     */
    public OMText createOMText(String s, String mimeType, boolean optimize) {
        return delegate.createOMText(s, mimeType, optimize);
    }

    public OMText createOMText(Object dataHandler, boolean optimize) {
        return delegate.createOMText(dataHandler, optimize);
    }

    public OMText createOMText(OMContainer parent, String s, String mimeType, boolean optimize) {
        return delegate.createOMText(parent, s, mimeType, optimize);
    }

    /**
     * Forwards a content ID with its parent and builder, leaving the delegate to create the text
     * node that refers to that content.
     */
    public OMText createOMText(String contentID, OMContainer parent, OMXMLParserWrapper builder) {
        return delegate.createOMText(contentID, parent, builder);
    }

    public OMAttribute createOMAttribute(String localName, OMNamespace ns, String value) {
        return delegate.createOMAttribute(localName, ns, value);
    }

    public OMDocType createOMDocType(OMContainer parent, String content) {
        return delegate.createOMDocType(parent, content);
    }

    public OMProcessingInstruction createOMProcessingInstruction(OMContainer parent, String piTarget, String piData) {
        return delegate.createOMProcessingInstruction(parent, piTarget, piData);
    }

    public OMComment createOMComment(OMContainer parent, String content) {
        return delegate.createOMComment(parent, content);
    }

}
