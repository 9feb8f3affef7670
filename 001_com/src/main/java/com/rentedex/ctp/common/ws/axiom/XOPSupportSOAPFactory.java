/*
 * Wraps an Axiom SOAPFactory so one object serves both as the XOPSupportOMFactory built on it and
 * as a full SOAPFactory. The constructor hands the same delegate to the superclass and also keeps
 * it here. Every SOAP-specific method then passes its arguments unchanged to that delegate and
 * returns the delegate's result, letting its exceptions through as they are. Plain OMFactory
 * behaviour comes from the superclass, so both sides share one underlying factory. XOPSupportUtil
 * builds one of these around each of the library's default SOAP 1.1 and 1.2 factories.
 */
package com.rentedex.ctp.common.ws.axiom;

import org.apache.axiom.om.OMDataSource;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.OMXMLParserWrapper;
import org.apache.axiom.soap.SOAPBody;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axiom.soap.SOAPFault;
import org.apache.axiom.soap.SOAPFaultCode;
import org.apache.axiom.soap.SOAPFaultDetail;
import org.apache.axiom.soap.SOAPFaultNode;
import org.apache.axiom.soap.SOAPFaultReason;
import org.apache.axiom.soap.SOAPFaultRole;
import org.apache.axiom.soap.SOAPFaultSubCode;
import org.apache.axiom.soap.SOAPFaultText;
import org.apache.axiom.soap.SOAPFaultValue;
import org.apache.axiom.soap.SOAPHeader;
import org.apache.axiom.soap.SOAPHeaderBlock;
import org.apache.axiom.soap.SOAPMessage;
import org.apache.axiom.soap.SOAPProcessingException;
import org.apache.axiom.soap.SOAPVersion;

/**
 * 主要用于支持附件传输时（使用XOP或MTOM方式），符合规范的SOAP解析必须使用 SOAPFactory.
 */
public class XOPSupportSOAPFactory extends XOPSupportOMFactory implements SOAPFactory {
    /**
     * This is the same instance the superclass receives, held with its SOAPFactory type so the
     * SOAP-only calls below can reach it; it is assigned once in the constructor and never
     * replaced.
     */
    private SOAPFactory delegate;

    /**
     * The delegate decides the SOAP version of everything this wrapper creates, because nothing in
     * this class chooses a version itself.
     */
    public XOPSupportSOAPFactory(SOAPFactory delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    /**
     * Version queries are forwarded, so a wrapped SOAP 1.1 factory still reports 1.1 and a wrapped
     * 1.2 factory still reports 1.2, and callers that branch on the version see no difference
     * after wrapping.
     */
    @Override
    public String getSoapVersionURI() {
        return delegate.getSoapVersionURI();
    }

    @Override
    public SOAPVersion getSOAPVersion() {
        return delegate.getSOAPVersion();
    }

    /**
     * Message creation, including the variants that take a parser wrapper, is left entirely to the
     * delegate; the returned message is the delegate's own object and is not wrapped on this path.
     */
    @Override
    public SOAPMessage createSOAPMessage() {
        return delegate.createSOAPMessage();
    }

    @Override
    public SOAPMessage createSOAPMessage(OMXMLParserWrapper builder) {
        return delegate.createSOAPMessage(builder);
    }

    @Override
    public SOAPMessage createSOAPMessage(SOAPEnvelope envelope, OMXMLParserWrapper parserWrapper) {
        return delegate.createSOAPMessage(envelope, parserWrapper);
    }

    /**
     * The envelope, header and body overloads differ only in which arguments they pass through;
     * all arguments, null included, reach the delegate unchanged, and a SOAPProcessingException
     * thrown there propagates straight to the caller.
     */
    @Override
    public SOAPEnvelope createSOAPEnvelope() throws SOAPProcessingException {
        return delegate.createSOAPEnvelope();
    }

    @Override
    public SOAPEnvelope createSOAPEnvelope(OMNamespace ns) {
        return delegate.createSOAPEnvelope(ns);
    }

    @Override
    public SOAPEnvelope createSOAPEnvelope(OMXMLParserWrapper builder) {
        return delegate.createSOAPEnvelope(builder);
    }

    @Override
    public SOAPHeader createSOAPHeader(SOAPEnvelope envelope) throws SOAPProcessingException {
        return delegate.createSOAPHeader(envelope);
    }

    @Override
    public SOAPHeader createSOAPHeader() throws SOAPProcessingException {
        return delegate.createSOAPHeader();
    }

    @Override
    public SOAPHeader createSOAPHeader(SOAPEnvelope envelope, OMXMLParserWrapper builder) {
        return delegate.createSOAPHeader(envelope, builder);
    }

    /**
     * All four header-block overloads forward as they are; which one a caller uses depends only on
     * whether it has a parent header, a data source or a parser builder to supply.
     */
    @Override
    public SOAPHeaderBlock createSOAPHeaderBlock(String localName, OMNamespace ns, SOAPHeader parent)
            throws SOAPProcessingException {
        return delegate.createSOAPHeaderBlock(localName, ns, parent);
    }

    @Override
    public SOAPHeaderBlock createSOAPHeaderBlock(String localName, OMNamespace ns) throws SOAPProcessingException {
        return delegate.createSOAPHeaderBlock(localName, ns);
    }

    @Override
    public SOAPHeaderBlock createSOAPHeaderBlock(String localName, OMNamespace ns, OMDataSource ds)
            throws SOAPProcessingException {
        return delegate.createSOAPHeaderBlock(localName, ns, ds);
    }

    @Override
    public SOAPHeaderBlock createSOAPHeaderBlock(String localName, OMNamespace ns, SOAPHeader parent,
            OMXMLParserWrapper builder) throws SOAPProcessingException {
        return delegate.createSOAPHeaderBlock(localName, ns, parent, builder);
    }

    /**
     * The exception is handed to the delegate, which alone decides how it becomes fault content.
     */
    @Override
    public SOAPFault createSOAPFault(SOAPBody parent, Exception e) throws SOAPProcessingException {
        return delegate.createSOAPFault(parent, e);
    }

    @Override
    public SOAPFault createSOAPFault(SOAPBody parent) throws SOAPProcessingException {
        return delegate.createSOAPFault(parent);
    }

    @Override
    public SOAPFault createSOAPFault() throws SOAPProcessingException {
        return delegate.createSOAPFault();
    }

    @Override
    public SOAPFault createSOAPFault(SOAPBody parent, OMXMLParserWrapper builder) {
        return delegate.createSOAPFault(parent, builder);
    }

    @Override
    public SOAPBody createSOAPBody(SOAPEnvelope envelope) throws SOAPProcessingException {
        return delegate.createSOAPBody(envelope);
    }

    @Override
    public SOAPBody createSOAPBody() throws SOAPProcessingException {
        return delegate.createSOAPBody();
    }

    @Override
    public SOAPBody createSOAPBody(SOAPEnvelope envelope, OMXMLParserWrapper builder) {
        return delegate.createSOAPBody(envelope, builder);
    }

    /**
     * Each fault sub-part (code, value, subcode, reason, text, node, role and detail) has a
     * parentless, a parented and a builder-taking overload, and every one is forwarded unchanged.
     */
    @Override
    public SOAPFaultCode createSOAPFaultCode(SOAPFault parent) throws SOAPProcessingException {
        return delegate.createSOAPFaultCode(parent);
    }

    @Override
    public SOAPFaultCode createSOAPFaultCode() throws SOAPProcessingException {
        return delegate.createSOAPFaultCode();
    }

    @Override
    public SOAPFaultCode createSOAPFaultCode(SOAPFault parent, OMXMLParserWrapper builder) {
        return delegate.createSOAPFaultCode(parent, builder);
    }

    @Override
    public SOAPFaultValue createSOAPFaultValue(SOAPFaultCode parent) throws SOAPProcessingException {
        return delegate.createSOAPFaultValue(parent);
    }

    @Override
    public SOAPFaultValue createSOAPFaultValue() throws SOAPProcessingException {
        return delegate.createSOAPFaultValue();
    }

    @Override
    public SOAPFaultValue createSOAPFaultValue(SOAPFaultCode parent, OMXMLParserWrapper builder) {
        return delegate.createSOAPFaultValue(parent, builder);
    }

    /**
     * A fault value can sit under either a code or a subcode; Java picks between these overloads
     * at compile time from the declared type of the parent argument.
     */
    @Override
    public SOAPFaultValue createSOAPFaultValue(SOAPFaultSubCode parent) throws SOAPProcessingException {
        return delegate.createSOAPFaultValue(parent);
    }

    @Override
    public SOAPFaultValue createSOAPFaultValue(SOAPFaultSubCode parent, OMXMLParserWrapper builder) {
        return delegate.createSOAPFaultValue(parent, builder);
    }

    @Override
    public SOAPFaultSubCode createSOAPFaultSubCode(SOAPFaultCode parent) throws SOAPProcessingException {
        return delegate.createSOAPFaultSubCode(parent);
    }

    @Override
    public SOAPFaultSubCode createSOAPFaultSubCode() throws SOAPProcessingException {
        return delegate.createSOAPFaultSubCode();
    }

    @Override
    public SOAPFaultSubCode createSOAPFaultSubCode(SOAPFaultCode parent, OMXMLParserWrapper builder) {
        return delegate.createSOAPFaultSubCode(parent, builder);
    }

    /**
     * Nested subcodes use the overloads that take a SOAPFaultSubCode parent; forwarding each
     * overload separately keeps the delegate's own overload choice intact.
     */
    @Override
    public SOAPFaultSubCode createSOAPFaultSubCode(SOAPFaultSubCode parent) throws SOAPProcessingException {
        return delegate.createSOAPFaultSubCode(parent);
    }

    @Override
    public SOAPFaultSubCode createSOAPFaultSubCode(SOAPFaultSubCode parent, OMXMLParserWrapper builder) {
        return delegate.createSOAPFaultSubCode(parent, builder);
    }

    @Override
    public SOAPFaultReason createSOAPFaultReason(SOAPFault parent) throws SOAPProcessingException {
        return delegate.createSOAPFaultReason(parent);
    }

    @Override
    public SOAPFaultReason createSOAPFaultReason() throws SOAPProcessingException {
        return delegate.createSOAPFaultReason();
    }

    @Override
    public SOAPFaultReason createSOAPFaultReason(SOAPFault parent, OMXMLParserWrapper builder) {
        return delegate.createSOAPFaultReason(parent, builder);
    }

    @Override
    public SOAPFaultText createSOAPFaultText(SOAPFaultReason parent) throws SOAPProcessingException {
        return delegate.createSOAPFaultText(parent);
    }

    @Override
    public SOAPFaultText createSOAPFaultText() throws SOAPProcessingException {
        return delegate.createSOAPFaultText();
    }

    @Override
    public SOAPFaultText createSOAPFaultText(SOAPFaultReason parent, OMXMLParserWrapper builder) {
        return delegate.createSOAPFaultText(parent, builder);
    }

    @Override
    public SOAPFaultNode createSOAPFaultNode(SOAPFault parent) throws SOAPProcessingException {
        return delegate.createSOAPFaultNode(parent);
    }

    @Override
    public SOAPFaultNode createSOAPFaultNode() throws SOAPProcessingException {
        return delegate.createSOAPFaultNode();
    }

    @Override
    public SOAPFaultNode createSOAPFaultNode(SOAPFault parent, OMXMLParserWrapper builder) {
        return delegate.createSOAPFaultNode(parent, builder);
    }

    @Override
    public SOAPFaultRole createSOAPFaultRole(SOAPFault parent) throws SOAPProcessingException {
        return delegate.createSOAPFaultRole(parent);
    }

    @Override
    public SOAPFaultRole createSOAPFaultRole() throws SOAPProcessingException {
        return delegate.createSOAPFaultRole();
    }

    @Override
    public SOAPFaultRole createSOAPFaultRole(SOAPFault parent, OMXMLParserWrapper builder) {
        return delegate.createSOAPFaultRole(parent, builder);
    }

    @Override
    public SOAPFaultDetail createSOAPFaultDetail(SOAPFault parent) throws SOAPProcessingException {
        return delegate.createSOAPFaultDetail(parent);
    }

    @Override
    public SOAPFaultDetail createSOAPFaultDetail() throws SOAPProcessingException {
        return delegate.createSOAPFaultDetail();
    }

    @Override
    public SOAPFaultDetail createSOAPFaultDetail(SOAPFault parent, OMXMLParserWrapper builder) {
        return delegate.createSOAPFaultDetail(parent, builder);
    }

    /**
     * Default envelopes are built entirely by the delegate, so they carry its SOAP version and
     * namespace.
     */
    @Override
    public SOAPEnvelope getDefaultEnvelope() throws SOAPProcessingException {
        return delegate.getDefaultEnvelope();
    }

    @Override
    public SOAPEnvelope getDefaultFaultEnvelope() throws SOAPProcessingException {
        return delegate.getDefaultFaultEnvelope();
    }

    /**
     * Returns the delegate's namespace, so SOAP 1.1 and 1.2 wrappers keep their distinct
     * namespaces.
     */
    @Override
    public OMNamespace getNamespace() {
        return delegate.getNamespace();
    }

    
}
