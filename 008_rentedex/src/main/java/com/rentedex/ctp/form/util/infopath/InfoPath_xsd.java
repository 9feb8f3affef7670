/*
 * Reads an InfoPath form template in two steps. First, loadFromInfoPath takes the root element
 * name from the file properties. Then loadFromInfoPathXSD finds that root among the schema's
 * top-level elements and walks its complex type depth-first. The walk builds a tree of
 * InfoPath_DataElement and InfoPath_DataGroup objects, a list of top-level ("master") field names,
 * and per-group maps of column keys ("Slavelst") and table keys ("tablst"). Fields whose declared
 * type is not a string are rejected with localized messages, and so are mixed-content complex
 * types and nested groups that mix fields with subgroups. The property step must run first,
 * because the schema step searches for the name stored in rootElement.
 */
package com.rentedex.ctp.form.util.infopath;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.util.FormCharset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class InfoPath_xsd extends InfoPath_File {
	private static FormCharset fCurrentCharSet = FormCharset.getInstance();
	private String name;
	private String namespace;
	private String elementHead="my";
	public String getElementHead() {
		return elementHead;
	}

	private String maxOccurs;
	private String minOccurs;
	private String processContents;
	private String rootElement;
	private String type;
	private String targetNamespace;
	private String ref;
	/**
	 * Holds the top-level nodes: leaf fields of the root element and groups directly under it.
	 */
	private List<InfoPath_DataElement> fDataElementList = new ArrayList(10);
	/**
	 * Holds one map per group that has children, from keys of the form "table" + group index +
	 * 1-based column to the field name.
	 */
	private List Slavelst = new ArrayList();
	/**
	 * Holds the names of the leaf fields directly under the root, after the namespace prefix is
	 * removed.
	 */
	private List Masternamelst = new ArrayList();
	/**
	 * Holds one single-entry map per group, from "table" + index to the group's name.
	 */
	private List tablst = new ArrayList();
	/**
	 * Counts groups added to tablst, so it equals tablst.size() after each addition.
	 */
	private int tableIndex=0;

	public List<InfoPath_DataElement> getDataElementList() {
		return fDataElementList;
	}

	/**
	 * Acts only on a property whose "name" attribute is "rootElement"; all other properties are
	 * ignored. The element must carry "name", "type" and "value" attributes. The "value" attribute
	 * becomes the root element name searched for later.
	 */
	public void loadFromInfoPathProperty(Element aelement)
			throws BusinessException {
		if (aelement == null) {
			throw new BusinessException(ResourceUtil
					.getString("DataDefine.NotsendxsfpropertyNode"));
		}		
		if (aelement.attribute("name").getValue().equals("rootElement")) {
			name = fCurrentCharSet.selfXML2JDK("rootElement");			
			type = fCurrentCharSet.selfXML2JDK( aelement.attribute("type")
					.getValue());
			rootElement = fCurrentCharSet.selfXML2JDK(aelement.attribute("value")
					.getValue());
		}
	}

	/**
	 * Scans every "property" child of "fileProperties". If fileProperties is absent, nothing is
	 * set and rootElement stays null.
	 */
	public void loadFromInfoPath(Element aelement) throws BusinessException {
		if (aelement == null) {
			throw new BusinessException(ResourceUtil
					.getString("DataDefine.NotsendxsffileNode"));
		}		
		
		Element file = aelement.element("fileProperties");
		if (file != null){
		    Iterator iterator=file.elementIterator("property");
		    while(iterator.hasNext()){
		    	Element fileaele=(Element)iterator.next();
		    	loadFromInfoPathProperty(fileaele);
		    }
		  return;
		}
	}

	/**
	 * First rejects ftemp if its complexType child is marked mixed="true". It then scans aList in
	 * order and checks each element's "type" before comparing names, so any non-string typed
	 * element that comes before the match throws, even though it is not the one sought. Only
	 * "xsd:string" and "my:requiredString" pass; integer, date, time, dateTime and base64Binary
	 * get specific messages. The name match ignores case. The method returns null when nothing
	 * matches.
	 */
	private Element findXsdElementByName(String aName, List<Element> aList,Element ftemp)
			throws BusinessException {
		Iterator iterator;
		Element element=ftemp.element("complexType");
		if(element!=null){
			   Attribute fattrib = (Attribute)ftemp.attribute("name");
			  if(element.attribute("mixed")!=null && "true".equals(element.attribute("mixed").getValue())){
				  throw new BusinessException(ResourceUtil.getString("form.xsd.infopath.label")+fattrib.getValue()+ResourceUtil.getString("form.xsd.infopath.formatstr.label")
						  );
			  }
		  }
		iterator = aList.iterator();
		do{
			if(!iterator.hasNext())
			{				
				break;
			}
		
		    Element felement=(Element)iterator.next();
			Attribute fattrib = (Attribute)felement.attribute("name");
			if(felement.attribute("type")!= null){
				String typeatt =(String) felement.attribute("type").getValue();
				if(!"xsd:string".equals(typeatt) && !"my:requiredString".equals(typeatt)){
					if("xsd:integer".equals(typeatt)){
						throw new BusinessException(ResourceUtil.getString("form.xsd.infopath.label")+fattrib.getValue()+ResourceUtil.getString("form.xsd.infopath.integer.label"));
					}else if("xsd:date".equals(typeatt)){
						throw new BusinessException(ResourceUtil.getString("form.xsd.infopath.label")+fattrib.getValue()+ResourceUtil.getString("form.xsd.infopath.date.label"));
					}else if("xsd:time".equals(typeatt)){
						throw new BusinessException(ResourceUtil.getString("form.xsd.infopath.label")+fattrib.getValue()+ResourceUtil.getString("form.xsd.infopath.time.label"));
					}else if("xsd:dateTime".equals(typeatt)){
						throw new BusinessException(ResourceUtil.getString("form.xsd.infopath.label")+fattrib.getValue()+ResourceUtil.getString("form.xsd.infopath.datetime.label"));
					}else if("xsd:base64Binary".equals(typeatt)){
						throw new BusinessException(ResourceUtil.getString("form.xsd.infopath.label")+fattrib.getValue()+ResourceUtil.getString("form.xsd.infopath.picture.label"));
					}else{
						throw new BusinessException(ResourceUtil.getString("form.xsd.infopath.label")+fattrib.getValue()+ResourceUtil.getString("form.xsd.infopath.notstring.label"));
					}					
				}
			}		
			if(fCurrentCharSet.selfXML2JDK(fattrib.getValue()).equalsIgnoreCase(aName)){				
				return felement;
			}
			
		}
		while(true);
		return null;
	}
	/**
	 * Drops the prefix up to the first colon: "my:field1" gives "field1". A name without a colon
	 * is returned unchanged.
	 */
	private String splitFieldName(String aName){
		int findex;
		findex=aName.indexOf(":");
		if(findex<0){
			return aName;
		}else{
			return aName.substring(findex+1);
		}
	}
	
	/**
	 * Keeps the prefix including the colon: "my:field1" gives "my:". A name without a colon is
	 * returned whole.
	 */
	private String AddFieldName(String aName){
		int findex;
		findex=aName.indexOf(":");
		if(findex<0){
			return aName;
		}else{
			return aName.substring(0,findex+1);
		}
	}
	
	
	
	/**
	 * Treats any element with a complexType child as a group, whatever its content.
	 */
	private boolean checkIsGroup(Element aElement){
		boolean ret=false;
		if(aElement.element("complexType")!=null){
			ret=true;
		}
		return ret;
	}
	private void addDataElement(InfoPath_DataGroup aCurrentGroup,Element aElement)throws BusinessException{
		InfoPath_DataElement    fDataElement=new InfoPath_DataElement();
		fDataElement.loadFromXml(aElement);
		if(aCurrentGroup==null){
			fDataElementList.add(fDataElement);
		}else{
			aCurrentGroup.getSubElement().add(fDataElement);
		}
	}
	/**
	 * Expects aRoot to have a complexType child; only a missing sequence gets the group-style
	 * message. Each sequence child must carry a "ref" attribute. Leaf fields are added during the
	 * loop, while groups are set aside and walked after this level's slave maps are built, so
	 * those maps hold only leaf columns.
	 */
	private void readComplexType(Element aRoot,List<Element> aElementList,InfoPath_DataGroup aCurrentGroup) throws BusinessException{
		List<Element> fGroupList=new ArrayList(10);
		int masterCount=0;
		Element		ftemp=aRoot.element("complexType");
		ftemp=ftemp.element("sequence");
		
		if(ftemp==null){
			throw new BusinessException(ResourceUtil.getString("form.xsd.groupstyle.error",aCurrentGroup==null?this.rootElement:aCurrentGroup.getDataName()));
		}
		List<Element> fSubList=ftemp.elements("element");
		for (Element felement : fSubList){
			Attribute fattrib = (Attribute)felement.attribute("ref");
			String ftempName=fCurrentCharSet.selfXML2JDK(fattrib.getValue());
			
			namespace=AddFieldName(ftempName);
			ftempName=splitFieldName(ftempName);
			// ftemp is reused: on the first pass it is the sequence, and afterwards it is the
			// element found on the previous pass. That is the element whose mixed flag
			// findXsdElementByName checks.
			ftemp=findXsdElementByName(ftempName,aElementList,ftemp);
			if(ftemp==null){
				throw new BusinessException(ResourceUtil.getString("DataDefine.Infopathformaterr"));
			}
			if(checkIsGroup(ftemp)){
				fGroupList.add(ftemp);
			}else{
				// Only fields directly under the root count as master names; group fields do not.
				if(aCurrentGroup==null){
					Masternamelst.add(ftempName);					
				}
				addDataElement(aCurrentGroup,ftemp);				
				masterCount++;
			}
			// minOccurs and processContents are single fields, so the last value met anywhere in
			// the walk wins.
			fattrib = (Attribute)felement.attribute("minOccurs");
			if(fattrib != null){
				minOccurs=fCurrentCharSet.selfXML2JDK(fattrib.getValue());
			}
			Element any=ftemp.element("anyAttribute");
			if(any!=null){
				Attribute proce=any.attribute("processContents");
				this.processContents=fCurrentCharSet.selfXML2JDK(proce.getValue());
				proce=any.attribute("namespace");
				this.namespace=fCurrentCharSet.selfXML2JDK(proce.getValue());
			}
		}
		// A nested group may hold either fields or subgroups, not both; the root level may mix
		// them.
		if(aCurrentGroup!=null && fGroupList.size()>0 && masterCount>0){
			throw new BusinessException(ResourceUtil.getString("form.xsd.group.nested"));
		}
		// Example: with tablst empty and group "g" holding fields "a" and "b", mp becomes
		// {"table01":"a","table02":"b"} and mptable becomes {"table0":"g"}. The keys use
		// tablst.size() before the add and tableIndex-1 after the increment, and the two agree
		// while only this block changes them.
		if(aCurrentGroup!=null && aCurrentGroup.getSubElement().size()>0){
			Map mp=new LinkedHashMap();
			Map mptable=new LinkedHashMap();
			String tablename=null;
			for(int i=0;i<aCurrentGroup.getSubElement().size();i++){
				InfoPath_DataElement fData=aCurrentGroup.getSubElement().get(i);
				String postfix=fData.getDataName();
				tablename=aCurrentGroup.getDataName();
				// key is "table" + slave table index + 1-based column position
				mp.put("table"+tablst.size()+""+(i+1), postfix);
			}		
			    tableIndex++;
			    int index=tableIndex-1;
				mptable.put("table"+index, tablename);
				tablst.add(mptable);
			    Slavelst.add(mp);		
		}
		// Recursion is depth-first. A group's node is attached to its parent before its own
		// children are read, so the tree order follows the schema.
		for (Element felement : fGroupList){
			InfoPath_DataGroup fCurrentGroup=new InfoPath_DataGroup();
			fCurrentGroup.loadFromXml(felement);
			if(aCurrentGroup==null){
				fDataElementList.add(fCurrentGroup);
			}else{
				aCurrentGroup.getSubElement().add(fCurrentGroup);
			}
			readComplexType(felement,aElementList,fCurrentGroup);
		}
	}
	/**
	 * fDataElementList is cleared at the start of each call, but Masternamelst, Slavelst, tablst
	 * and tableIndex are not, so a second call on the same instance adds to their earlier
	 * contents.
	 */
	public void loadFromInfoPathXSD(Element aelement)
			throws BusinessException {
		if (aelement == null) {
			throw new BusinessException(ResourceUtil
					.getString("DataDefine.NotsendxsdschemaNode"));
		}		
		Attribute fattrib = (Attribute)aelement.attribute("targetNamespace");
		if(fattrib == null){
			throw new BusinessException(ResourceUtil.getString("DataDefine.NotDefinexsdschematargetNamespace"));
		}
		targetNamespace=fCurrentCharSet.selfXML2JDK( fattrib.getValue());
		
		List<Element> xsdelement = aelement.elements("element");		
		// The type check in findXsdElementByName also runs over the top-level elements that come
		// before the root.
		Element froot=findXsdElementByName(this.rootElement,xsdelement,aelement);
		if(froot==null){
			throw new BusinessException(ResourceUtil
					.getString("DataDefine.Infopathformaterr"));
		}
		fDataElementList.clear();
		readComplexType(froot,xsdelement,null);
		// This gives a specific "no data" message when nothing at all was read; otherwise the next
		// check still requires at least one top-level field.
		if(Masternamelst.size()==0  &&  fDataElementList.size()==0 && Slavelst.size()==0)
		{
			throw new BusinessException(ResourceUtil.getString("form.xsd.infopath.nodata.label"));
		}
		if(Masternamelst.size()==0 ){
			throw new BusinessException(ResourceUtil
					.getString("DataDefine.Infopathformaterr"));
		}
		// Every top-level group and each group directly inside it must have at least one child.
		// Groups nested more deeply are not checked here.
		for(int i=0;i<fDataElementList.size();i++){
			if(fDataElementList.get(i) instanceof InfoPath_DataGroup){
				InfoPath_DataGroup datagroup=(InfoPath_DataGroup)fDataElementList.get(i);
				if(datagroup.getSubElement().size()==0){
					throw new BusinessException(ResourceUtil
							.getString("formoper.dupform.label")+datagroup.getDataName()+ResourceUtil.getString("form.dulform.label"));
				}
				for(int j=0;j<datagroup.getSubElement().size();j++){
					if(datagroup.getSubElement().get(j) instanceof InfoPath_DataGroup){
						InfoPath_DataGroup subdatagroup=(InfoPath_DataGroup)datagroup.getSubElement().get(j);
						if(subdatagroup.getSubElement().size()==0){
							throw new BusinessException(ResourceUtil
								.getString("formoper.dupform.label")+subdatagroup.getDataName()+ResourceUtil.getString("form.dulform.label"));
						}
					}
				}
			}
		}
		
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMaxOccurs() {
		return maxOccurs;
	}

	public void setMaxOccurs(String maxOccurs) {
		this.maxOccurs = maxOccurs;
	}

	public String getMinOccurs() {
		return minOccurs;
	}

	public void setMinOccurs(String minOccurs) {
		this.minOccurs = minOccurs;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getProcessContents() {
		return processContents;
	}

	public void setProcessContents(String processContents) {
		this.processContents = processContents;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public String getRootElement() {
		return rootElement;
	}

	public void setRootElement(String rootElement) {
		this.rootElement = rootElement;
	}

	public String getTargetNamespace() {
		return targetNamespace;
	}

	public void setTargetNamespace(String targetNamespace) {
		this.targetNamespace = targetNamespace;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The raw list is returned typed as List<String>; it holds only strings because
	 * readComplexType adds only names.
	 */
	public List<String> getMasternamelst() {
		return Masternamelst;
	}

	public void setMasternamelst(List masternamelst) {
		Masternamelst = masternamelst;
	}

	public List getSlavelst() {
		return Slavelst;
	}

	public void setSlavelst(List slavelst) {
		Slavelst = slavelst;
	}

	public List getTablst() {
		return tablst;
	}

	public void setTablst(List tablst) {
		this.tablst = tablst;
	}
	
}
