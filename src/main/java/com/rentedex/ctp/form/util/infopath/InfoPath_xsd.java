/*
 * Turns an InfoPath form definition, read as dom4j elements, into a tree of data items and data
 * groups, plus name lists that map top-level fields and each group's fields to numbered table
 * keys. The caller first passes the manifest node to loadFromInfoPath, which reads fileProperties
 * to set rootElement, then passes the schema node to loadFromInfoPathXSD. That method finds the
 * root element and walks its sequence through readComplexType, which recurses into every group.
 * Every field must be string-typed and free of mixed content, or loading stops with a
 * BusinessException. The item list and the three name lists all live on this object and are filled
 * in place.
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

public class InfoPath_xsd extends InfoPath_File{
    public InfoPath_xsd(){
        
    }
   
    /**
     * Shared converter: every attribute value is passed through selfXML2JDK before it is stored or
     * compared.
     */
    private static FormCharset fCurrentCharSet = FormCharset.getInstance();
    /**InfoPath节点相对路径名称*/
    private String elementHead="my";
    public String getElementHead() {
        return elementHead;
    }
    /**
     * 提取所有的有效数据对象
     * */
    public List<InfoPath_DataElement> getDataElementList()
    {
        // Returns the same list instance the parser fills, so callers see the tree built by the
        // last loadFromInfoPathXSD.
        return fDataElementList;
    }
    /**
     * Holds top-level items: plain fields as InfoPath_DataElement and groups as
     * InfoPath_DataGroup, in the order readComplexType adds them.
     */
    private List<InfoPath_DataElement>  fDataElementList = new ArrayList<InfoPath_DataElement>(10);
    /** 从表字段列表*/
    private List                                 Slavelst = new ArrayList();
    /**
     * Prefix-stripped names of the plain fields that sit directly under the root element.
     */
    private List                                 Masternamelst = new ArrayList();
    /**
     * One map per recorded group, mapping "table"+index to the group's name; its size at record
     * time also numbers the keys in Slavelst.
     */
    private List                                 tablst = new ArrayList();
    // 名字
    private String                                             name;
    private String                                             type;
    private String                                             rootElement;
    private String                                             targetNamespace;
    private String                                             namespace;
    private String                                             ref;
    /**
     * minOccurs, processContents and namespace are overwritten for each child read, so after a
     * load they hold the last values seen.
     */
    private String                                             minOccurs;
    private String                                             processContents;
    private String                                             maxOccurs;
    /**
     * Counts groups recorded in tablst; it is never reset, so a second load on the same object
     * continues the numbering.
     */
    private int tableCount=0;
    
    /** *****************************
     * Function: loadFromInfoPathProperty
     * Description: 提取rootElement属性项，将记录的数据以字符串格式提取
     * ****************************** */
    public void loadFromInfoPathProperty(Element aelement)    throws BusinessException
    {
        Attribute             fattrib;
        
        if (aelement == null)
            throw new BusinessException(ResourceUtil.getString("DataDefine.NotsendxsfpropertyNode"));
        // root element
        fattrib = aelement.attribute("name");
        // Only the property named rootElement is used; other properties are read and ignored. Its
        // value is later matched against the name attributes of the schema's top-level elements.
        if (fattrib.getValue().equals("rootElement"))
        {
            this.name = fCurrentCharSet.selfXML2JDK("rootElement");
            fattrib = aelement.attribute("type");
            this.type = fCurrentCharSet.selfXML2JDK(fattrib.getValue()); 
            fattrib = aelement.attribute("value");
            this.rootElement = fCurrentCharSet.selfXML2JDK(fattrib.getValue());
        }
        
    }// end of loadFromInfoPathProperty
    /** *****************************
     * Function: loadFromInfoPath
     * Description: 从InfoPath描述文件的fileProperties节点设置信息
     * ****************************** */
    public void loadFromInfoPath(Element aelement)
        throws BusinessException
    {
        Element           file;
        Element           fileaele;
        Iterator      proiter;
        
        if (aelement == null)
            throw new BusinessException(ResourceUtil.getString("DataDefine.NotsendxsffileNode"));
        // Without fileProperties nothing is set, rootElement stays null and loadFromInfoPathXSD
        // then finds no root and throws.
        file = aelement.element("fileProperties");
        if (file != null)
        {
            proiter = file.elementIterator("property");
            while (proiter.hasNext())
            {
                fileaele = (Element) proiter.next();
                loadFromInfoPathProperty(fileaele);
            }// end of while
        }
    }// end of LoadFromInfoPath
    
    /** 按名称查找xsd元素，并拒绝mixed格式及非字符串类型的字段 */
    private Element findXsdElementByName(String aName,
                                         List<Element>                              aList,
                                         Element ftemp)
                                         throws BusinessException
    {
        Attribute             fattrib;
        
       
        // Mixed content (text between child nodes) is rejected on the given element and on the match.
        Element Complextype= ftemp.element("complexType");
        fattrib = ftemp.attribute("name");
        if(Complextype!=null){
         if(Complextype.attribute("mixed")!=null&&"true".equals(Complextype.attribute("mixed").getValue()))
             throw new BusinessException(ResourceUtil.getString("form.xsd.infopath.label")+fattrib.getValue()+ResourceUtil.getString("form.xsd.infopath.formatstr.label"));
        }
        
        
        // Types are checked before names, so any element visited before the match can abort the
        // load. Example: for list [a xsd:string, b xsd:date, c], looking up c throws the date
        // error on b.
        for (Element felement:aList)
        {
            // name
            fattrib = felement.attribute("name");
            
           if(felement.attribute("type")!=null){
            String typeatt=felement.attribute("type").getValue();
            // Allowed are xsd:string, my:requiredString, or no type attribute at all, as on
            // elements declared with an inline complexType.
            if(!"xsd:string".equals(typeatt)&&!"my:requiredString".equals(typeatt)){
                if("xsd:integer".equals(typeatt)){
                    throw new BusinessException(ResourceUtil.getString("form.xsd.infopath.label")+fattrib.getValue()+ResourceUtil.getString("form.xsd.infopath.integer.label"));
                }
                if("xsd:date".equals(typeatt)){
                    throw new BusinessException(ResourceUtil.getString("form.xsd.infopath.label")+fattrib.getValue()+ResourceUtil.getString("form.xsd.infopath.date.label"));
                }
                if("xsd:time".equals(typeatt)){
                    throw new BusinessException(ResourceUtil.getString("form.xsd.infopath.label")+fattrib.getValue()+ResourceUtil.getString("form.xsd.infopath.time.label"));
                }
                if("xsd:dateTime".equals(typeatt)){
                    throw new BusinessException(ResourceUtil.getString("form.xsd.infopath.label")+fattrib.getValue()+ResourceUtil.getString("form.xsd.infopath.datetime.label"));
                }
                if("xsd:base64Binary".equals(typeatt)){
                    throw new BusinessException(ResourceUtil.getString("form.xsd.infopath.label")+fattrib.getValue()+ResourceUtil.getString("form.xsd.infopath.picture.label"));
                }
                // Any other type not listed above gets the generic not-a-string message.
                throw new BusinessException(ResourceUtil.getString("form.xsd.infopath.label")+fattrib.getValue()+ResourceUtil.getString("form.xsd.infopath.notstring.label"));
            }
           }
            // The first element whose converted name equals aName ignoring case wins; a null aName
            // matches nothing.
            if (fCurrentCharSet.selfXML2JDK(fattrib.getValue()).equalsIgnoreCase(
                                                                 aName))
            {
                Complextype = felement.element("complexType");
                if(Complextype!=null&&Complextype.attribute("mixed")!=null&&"true".equals(Complextype.attribute("mixed").getValue()))
                    throw new BusinessException(ResourceUtil.getString("form.xsd.infopath.label")+fattrib.getValue()+ResourceUtil.getString("form.xsd.infopath.formatstr.label"));
                return felement;
            }
            
        }
        // Null here means no match. loadFromInfoPathXSD throws on it, while readComplexType treats
        // it as a plain field, because checkIsGroup returns false for null.
        return null;
    }
    /**
     * Drops the prefix: "my:field1" gives "field1"; a name without a colon is returned unchanged.
     */
    private String splitFieldName(String aName){
    	int findex=aName.indexOf(":");
    	 if(findex<0)
    		 return aName;
    	 else return aName.substring(findex+1);
    }
    /**
     * Keeps the prefix with its colon: "my:field1" gives "my:"; a name without a colon is returned
     * whole.
     */
    private String AddFieldName(String aName){
    	int findex=aName.indexOf(":");
    	 if(findex<0)
    		 return aName;
    	 else return aName.substring(0,findex+1);
    }
    /** *****************************
     * Function: checkIsGroup
     * Description: 节点下含有complexType子节点即认为是复杂节点（数据组）。
     * ****************************** */
    private boolean checkIsGroup(Element aElement)
    {
        if (null == aElement)
            return false;
        
        // 判断是否存在complexType子节点
        if (aElement.element("complexType") != null)
            return true;
        
        return false;
    }
    /** *****************************
     * Function: addDataElement
     * Description: 生成数据项，加入给定数据组；无数据组时加入顶层列表
     * ****************************** */
    private void addDataElement(InfoPath_DataGroup aCurrentGroup,
                                Element                                aElement)
        throws BusinessException
    {
        // The item is built from the resolved schema element; a null group means the field belongs
        // to the top level.
        InfoPath_DataElement    fDataElement = new InfoPath_DataElement();
        
        fDataElement.loadFromXml(aElement);
        
        if (aCurrentGroup == null)
            fDataElementList.add(fDataElement);
        else
            aCurrentGroup.getSubElement().add(fDataElement);
    }// end of addDataElement
    // recursive xsd read process
    /** *****************************
     * Function: ReadComplexType
     * Description: 逐一处理sequence下的子节点，普通节点作为数据项，复杂节点作为
     *              数据组并递归处理。
     * ****************************** */
    private void readComplexType(
                                 Element                                aRoot,
                                 List<Element>                              aElementList,
                                 InfoPath_DataGroup aCurrentGroup)
        throws BusinessException
    {
        Attribute                fattrib;
        String                   ftempName;
        Element                  ftemp;
        List<Element>                 fGroupList = new ArrayList<Element>(10);
        List<Element>            fSubList;
       
        //节点内容分析
        ftemp = aRoot == null ? null : aRoot.element("complexType");
        ftemp = ftemp == null ? null : ftemp.element("sequence");
         if(ftemp==null){
         String groupName = aCurrentGroup == null ? rootElement : aCurrentGroup.getDataName();
         throw new BusinessException(ResourceUtil.getString("form.xsd.groupstyle.error",groupName));
         }
        // 逐一处理专用的数据对象
         
        fSubList = ftemp.elements("element");

        int masterCount=0;
        for (Element felement:fSubList)
        {
        	 //获取ref名
            fattrib = felement.attribute("ref");
            // Each child in the sequence is a reference; its prefix becomes namespace, which an
            // anyAttribute below may overwrite.
            ftempName = fCurrentCharSet.selfXML2JDK(fattrib.getValue());
            namespace=AddFieldName(ftempName);
            
            ftempName = splitFieldName(ftempName);
           
            //获取对应ref结构
            ftemp = findXsdElementByName(ftempName, aElementList,ftemp);
           
            // Groups are only collected here and handled after every plain field at this level, so
            // a group's own fields are recorded in Slavelst before its subgroups recurse.
            if (checkIsGroup(ftemp))
                fGroupList.add(ftemp);
            else{
            	 //主表字段
            	if(aCurrentGroup==null)
            		Masternamelst.add(ftempName);
                addDataElement(aCurrentGroup, ftemp);
                // Counts plain fields at the current level, whether top level or inside a group.
                masterCount++;
            }
            // min max occurs
            fattrib = felement.attribute("minOccurs");
            if (fattrib != null)
                minOccurs = fCurrentCharSet.selfXML2JDK(fattrib
                    .getValue());
            
          
            // anyAttribute
            Element any=null;
            if(null!=ftemp){
            	any= ftemp.element("anyAttribute");
            }
            if(any!=null){
            //any的processContents值
            Attribute proce=any.attribute("processContents");
            processContents = fCurrentCharSet.selfXML2JDK(proce.getValue());
            //any的namespace值
            proce=any.attribute("namespace");
            namespace= fCurrentCharSet.selfXML2JDK(proce.getValue());
            }
            
            
        }// end of for each
        
        // Inside a group, plain fields and subgroups may not be mixed; the top level may hold
        // both.
        if(aCurrentGroup!=null&&fGroupList.size()>0&&masterCount>0)
            throw new BusinessException(ResourceUtil.getString("form.xsd.group.nested"));
        // 如果所属 的xsd是组属性
        if (aCurrentGroup != null&&aCurrentGroup.getSubElement().size()>0)
        {
           
            Map mp=new LinkedHashMap(); 
            Map mptable=new LinkedHashMap();
            String tablename=null;
            for (int i=0;i<aCurrentGroup.getSubElement().size();i++)
            {    
            	InfoPath_DataElement fData = aCurrentGroup.getSubElement().get(i);
            	String postfix=fData.getDataName();
            	tablename=aCurrentGroup.getDataName();
               mp.put("table"+tablst.size()+(i+1), postfix);
            }
            //表名
            tableCount++;
            int tableIndex=tableCount-1;
            mptable.put("table"+tableIndex,tablename);
            tablst.add(mptable);
            Slavelst.add(mp);
            
        }
        
        // Each group is attached to its parent, or to the top level, before recursing, so in the
        // item list it follows the plain fields of its level.
        for (Element felement:fGroupList)
        {
            InfoPath_DataGroup  fCurrentGroup = new InfoPath_DataGroup();
            
            fCurrentGroup.loadFromXml(felement);
            if (aCurrentGroup == null)
                fDataElementList.add(fCurrentGroup);
            else
                aCurrentGroup.getSubElement().add(fCurrentGroup);
            readComplexType(felement, aElementList, fCurrentGroup);
        }
    }// end of ReadComplexType
    /** 对xsd数据对象保存 */
    public void loadFromInfoPathXSD(Element aelement)
        throws BusinessException
    {
        Attribute                                            fattrib;
        
        if (aelement == null)
            throw new BusinessException(ResourceUtil.getString("DataDefine.NotsendxsdschemaNode"));
        // 得到文件命名的命名空间
        fattrib = aelement.attribute("targetNamespace");
        if (fattrib == null)
            throw new BusinessException(ResourceUtil.getString("DataDefine.NotDefinexsdschematargetNamespace"));
        
        this.targetNamespace = fCurrentCharSet.selfXML2JDK(fattrib.getValue());
        
        Element                                      froot;
        List<Element>                           xsdelement;
    
        // 得到根据InfoPath的定义属性
        xsdelement = aelement.elements("element");
        // The root is looked up among the schema's top-level elements; the schema node itself is
        // passed so its complexType is checked for mixed content.
        froot = findXsdElementByName(rootElement, xsdelement,aelement);
        if (froot == null)
            throw new BusinessException(ResourceUtil.getString("DataDefine.Infopathformaterr"));
        // Only the item list is cleared; Masternamelst, Slavelst and tablst keep entries from
        // earlier loads on this object.
        fDataElementList.clear();
        readComplexType(froot, xsdelement, null);
        // A schema with nothing at all and one with no top-level plain fields get different
        // messages.
        if(Masternamelst.size()==0&&fDataElementList.size()==0&&Slavelst.size()==0)
            throw new BusinessException(ResourceUtil.getString("form.xsd.infopath.nodata.label"));
        if(Masternamelst.size()==0)
            throw new BusinessException(ResourceUtil.getString("DataDefine.Infopathformaterr"));
    
        // Empty groups are rejected at the top level and one level below; deeper groups are not
        // checked here.
        for(int i=0;i<fDataElementList.size();i++){
            if(fDataElementList.get(i) instanceof InfoPath_DataGroup){
                 InfoPath_DataGroup datagroup=(InfoPath_DataGroup) fDataElementList.get(i);
                 if(datagroup.getSubElement().size()==0){
                     throw new BusinessException(ResourceUtil.getString("formoper.dupform.label")+datagroup.getDataName()+ResourceUtil.getString("form.dulform.label"));
                 }else
                     for(int j=0;j<datagroup.getSubElement().size();j++){
                         if(datagroup.getSubElement().get(j) instanceof InfoPath_DataGroup){
                             InfoPath_DataGroup subdatagroup=(InfoPath_DataGroup) datagroup.getSubElement().get(j);
                             if(subdatagroup.getSubElement().size()==0){
                                 throw new BusinessException(ResourceUtil.getString("formoper.dupform.label")+subdatagroup.getDataName()+ResourceUtil.getString("form.dulform.label"));
                             }
                         }
                     }
            }
        }
            
    }// end of LoadFromInfoPathXSD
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
     * Hands out the live list filled by readComplexType, cast to List<String>.
     */
    public List<String> getMasternamelst() {
        return Masternamelst;
    }
    /**
     * A list passed here is the one later loads append to.
     */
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
   
}// end of InfoPath_xsd
