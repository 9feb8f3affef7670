/*
 * Collects, as implicitly public static final constants, the node and attribute names of InfoPath
 * manifest and XSD schema documents, plus block names for the form engine's own data.
 * InfoPathElement and InfoPathGroup compare attribute names against name and type.
 */
package com.rentedex.ctp.form.util.infopath;

public interface InfoPathNodeName {

    String xsf_xDocumentClass="DocumentClass";
    String xsf_package="package";		
    String xsf_files="files";		
    String xsf_file="file";		
    String xsf_fileProperties="fileProperties";		
    String xsf_property="property";		
    String xsd_schema="schema";		
    String xsd_element="element";		
    String xsd_complexType="complexType";		
    String xsd_sequence="sequence";		
    String xsd_anyAttribute="anyAttribute";		
    String xsf_fileNew="fileNew";		
    String xsf_initialXmlDocument="initialXmlDocument";		
    String xsf_views="views";		
    String xsf_view="view";		
    String xsf_mainpane="mainpane";		
    String xsf_rootElement="rootElement";		
    String id="id";		
    /**
     * Compared with attribute names in loadFromXml to pick the element's data name.
     */
    String name="name";		
    String type="type";		
    String transform="transform";		
    String operationtype="operationtype";		
    String value="value";		
    String productVersion="productVersion";		
    String solutionFormatVersion="solutionFormatVersion";
    
    
    //根节点属性
    String xmlns_xsf="xmlns:xsf";		
    /**
     * Unlike xmlns_xsf and xmlns_my, these two hold only the bare prefix, without xmlns:.
     */
    String xmlns_msxsl="msxsl";		
    String xmlns_xd="xd";		
    String xmlns_my="xmlns:my";		
    
    
    //Schema 节点属性
    String solutionVersion="solutionVersion";		
    String publishUrl="publishUrl";
    

    //schema--element 属性
    String ref="ref";		
    String minOccurs="minOccurs";		
    
    
    //anyAttribute
    String processContents="processContents";		
    String namespace="namespace";		
    String maxOccurs="maxOccurs";		
    String targetNamespace="targetNamespace";		
    /**
     * Holds the plain xmlns attribute name, the default namespace declaration.
     */
    String xmlns_xsd="xmlns";
    
    String caption="caption";
    String href="href";		
    String state="state";	
    
    
    
    String sort="sort";
    String add="add";
    String delete="delete";
    String my="my";
    String myFields="myFields";
    
    //表单数据块
	String engine="Engine";		
	String datasource="DataSource";		
	String schema="Schema";		
	String viewlist="ViewList";		
	String View="View";		
	String operationlst="OperationList";		
	String operation="Operation";		
	String FieldInputList="FieldInputList";		
	String FieldInput="FieldInput";		
	String FormData="FormData";		
	String SubmitData="SubmitData";		
	String recordid="recordid";		
	/**
	 * Values for the submit type: submit or rollback.
	 */
	String SubmitType_submit="submit";		
	String SubmitType_rollback="rollback";		
}
