/*
 * Parses an InfoPath form template from resources supplied by a pluggable provider.
 * loadFormXSNFile reads the manifest and walks it once, collecting the root's version attributes,
 * each packaged .xsd (which triggers loading the fixed schema resource), each .xsl view that has
 * child elements, and the initial-document caption and href. When a FileManager is set, files
 * marked as view components are stored through it and their new ids are kept in the logo map. Old
 * ids from oldlogo whose file name was stored again are then deleted. Callers set the resource
 * provider, and optionally the file manager and old logo map, before calling loadFormXSNFile.
 */
package com.rentedex.ctp.form.util.infopath;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.util.DateUtil;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class InfoPathObject {
    private static final Log logger = CtpLogFactory.getLog(InfoPathObject.class);
    /**
     * Shared singleton through which every attribute value read from the manifest passes, via
     * selfXML2JDK, before it is stored.
     */
    private static FormCharset fCurrentCharSet = FormCharset.getInstance();
    
    private Map logo = new HashMap(); // 文件名 -> 文件id
    private Map oldlogo = new HashMap(); // 更新模板前的logo: 文件名 -> 文件id
    
    /**
     * Filled by PaseXMLMain with one entry per qualifying view file, and cleared at the start of
     * each parse so repeated loads do not accumulate views.
     */
    private List<InfoPath_xsl> viewList = new ArrayList<InfoPath_xsl>();
    
    //=========================================================
    //资源装载器
    //=========================================================
    private IFormResoureProvider fResourceProvider;

    public void setResourceProvider (IFormResoureProvider aResourceProvider) {
        this.fResourceProvider = aResourceProvider;
    }

    public IFormResoureProvider getFResourceProvider() {
        return fResourceProvider;
    }

    /**
     * Returns null instead of failing when no provider is set; loadFormXSNFile and loadXSDFormXSN
     * turn that null into a BusinessException naming the missing file.
     */
    public String loadResource (String aResourceName) {
        if (this.fResourceProvider != null) {
            return this.fResourceProvider.loadResource(aResourceName);
        }
        else {
            return null;
        }
    }

    /**
     * Byte form of a resource, which PaseXMLMain hands to FileManager.save for view-component
     * files.
     */
    public byte[] loadResourcetoByte (String aResourceName) {
        if (this.fResourceProvider != null) {
            return this.fResourceProvider.loadResourcetoByte(aResourceName);
        }
        else {
            return null;
        }
    }

    /**
     * Set from the manifest root attribute of the same name in PaseXMLMain, and left as it was if
     * that attribute is absent.
     */
    private String publishUrl = null;

    private String solutionVersion = null;

    private String productVersion = null;

    private String solutionFormatVersion = null;
    
    private String caption = null;

    private String href = null;

    /**
     * Reused across file elements in PaseXMLMain; the logo block below reads it after the
     * attribute loop for the same file element.
     */
    private String name = null;

    /**
     * Replaced each time a qualifying .xsd entry is met, so after a parse it holds the last one.
     */
    private InfoPath_xsd intoxsd = null;
    
    private FileManager fileManager;

    private static final String C_sInfoPathFile_Main = "manifest.xsf";

    private static final String C_sInfoPathFile_Xsd = "myschema.xsd";

    public List<InfoPath_xsl> getViewList() {
        return viewList;
    }

    // 解析XML文本，不加载外部实体和外部DTD
    private static Document parseXml (String aText) throws DocumentException, SAXException {
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader.read(new StringReader(aText));
    }

    /**
     * Entry point: any exception from parsing or walking the manifest, including a
     * BusinessException, is logged and rethrown as a BusinessException carrying only the message.
     */
    public void loadFormXSNFile () throws BusinessException {
        String fManifest = loadResource(C_sInfoPathFile_Main);
        if (fManifest == null) {
            throw new BusinessException(ResourceUtil.getString("DataDefine.CannotReadFileFormResource") + C_sInfoPathFile_Main);
        }
        try {
            Document xsfdocument = parseXml( fManifest);
            PaseXMLMain(xsfdocument.getRootElement());
            // Runs after PaseXMLMain so that logo already holds the ids saved during this parse.
            convertViewList(this.getViewList());
        }
        catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new BusinessException(e.getMessage());
        }
    }

    /**
     * Called once per initialXmlDocument element, so when there are several, the caption and href
     * of the last one win.
     */
    private void loadFormInfoPathInit (Element aelement) throws BusinessException {
        if (aelement == null) {
            throw new BusinessException(ResourceUtil.getString("DataDefine.NotsendxsffileNewNode"));
        }
        Iterator eiter = aelement.attributeIterator();
        while (eiter.hasNext()) {
            Attribute iattribute = (Attribute) eiter.next();
            if (iattribute.getName().equals("caption")) {
                caption = fCurrentCharSet.selfXML2JDK(iattribute.getValue());
            }
            if (iattribute.getName().equals("href")) {
                href = fCurrentCharSet.selfXML2JDK(iattribute.getValue());
            }
        }
    }
    
    private Map<String , String > xslCaptionList = new HashMap<String , String>();
    // 记录视图文件名(views|view的mainpane的transform属性)到视图名称(view的name属性)的映射
    private void paseXMLViewCaption(Element aelement) throws BusinessException{
        // Cleared so that captions from an earlier manifest do not survive a reload.
        xslCaptionList.clear();
        
        Element ftemp = aelement.element("views");
        if(ftemp == null) {return;}
        List<Element> ftempList = ftemp.elements("view");
        Attribute tempAtt;
        String tempCaption;
        String tempView;
        // Views lacking a non-empty name, a mainpane, or a non-empty transform are skipped, and a
        // repeated transform keeps the last view's name; for example, a view named Main whose
        // mainpane transform is view1.xsl yields view1.xsl -> Main.
        for(Element viewElement : ftempList){
            tempAtt = viewElement.attribute("name");
            if(tempAtt == null) {continue;}
            tempCaption = tempAtt.getValue();
            if(tempCaption == null || "".equals(tempCaption)){continue;}
            
            // Reuses ftemp, since the views element is no longer needed once ftempList has been
            // taken.
            ftemp = viewElement.element("mainpane");
            if(ftemp == null) {continue;}
            tempAtt = ftemp.attribute("transform");
            if(tempAtt == null) {continue;}
            tempView = tempAtt.getValue();
            if(tempView == null || "".equals(tempView)){continue;}
            xslCaptionList.put(tempView,tempCaption);
        }
    }
    
    /**
     * Returns null for a file name that has no captioned view, or before any parse.
     */
    public String getViewFileCaption(String aViewFileName){
        return xslCaptionList.get(aViewFileName);
    }
    
    private void PaseXMLMain (Element aelement) throws BusinessException {
        if (aelement == null) {
            throw new BusinessException(ResourceUtil.getString("DataDefine.NotsendxsfxDocumentClassNode"));
        }
        
        paseXMLViewCaption(aelement);
        
        // Views are rebuilt from scratch on every parse.
        viewList.clear();
        
        // The logo map is cleared only when a file manager is present, so without one a map
        // supplied through setLogo is kept for convertViewList.
        if(fileManager != null){logo.clear();} // 清空logo;
        Iterator eiter = aelement.attributeIterator();
        // Unrecognised root attributes are ignored; each continue skips the remaining name checks
        // once one has matched.
        while (eiter.hasNext()) {
            Attribute tattribute = (Attribute) eiter.next();
            if (tattribute.getName().equals("publishUrl")) {
                publishUrl = fCurrentCharSet.selfXML2JDK(tattribute.getValue());
                continue;
            }
            if (tattribute.getName().equals("solutionVersion")) {
                solutionVersion = fCurrentCharSet.selfXML2JDK(tattribute.getValue());
                continue;
            }
            if (tattribute.getName().equals("productVersion")) {
                productVersion = fCurrentCharSet.selfXML2JDK(tattribute.getValue());
                continue;
            }
            if (tattribute.getName().equals("solutionFormatVersion")) {
                solutionFormatVersion = fCurrentCharSet.selfXML2JDK(tattribute.getValue());
                continue;
            }
        }

        Element xsfpack = aelement.element("package");
        Element xsfiles = xsfpack.element("files");
        Iterator fileIter = xsfiles.elementIterator("file");
        while (fileIter.hasNext()) {
            Element file = (Element) fileIter.next();
            eiter = file.attributeIterator();
            while (eiter.hasNext()) {
                Attribute eattribute = (Attribute) eiter.next();
                if (eattribute.getName().equals("name")) {
                    name = fCurrentCharSet.selfXML2JDK(eattribute.getValue());
                    // For example, myschema.xsd is loaded, while BuiltInActiveXControls.xsd is
                    // skipped.
                    if (name.endsWith(".xsd") && !"BuiltInActiveXControls.xsd".equals(name)) {
                        intoxsd = new InfoPath_xsd();
                        intoxsd.loadFromInfoPath(file);
                        // loadXSDFormXSN always reads the fixed myschema.xsd resource, not the
                        // entry named here.
                        loadXSDFormXSN(intoxsd);
                    }
                    else if (name.endsWith(".xsl") && file.elements().size() > 0) {
                        InfoPath_xsl infoxsl = new InfoPath_xsl();
                        infoxsl.loadFromInfoPath(file);
                        infoxsl.setFileInfo(loadResource(name));
                        infoxsl.setFileName(name);
                        viewList.add(infoxsl);
                    }
                }

            }
            //*************************************************
            //  解析logo图片
            //*************************************************/
            if(fileManager != null){
                if(file.element("fileProperties") != null){
                    Element fileProperties = file.element("fileProperties");
                    Iterator propertiesIter = fileProperties.elementIterator("property");
                    while (propertiesIter.hasNext()) {
                        Element property = (Element) propertiesIter.next();
                        eiter = property.attributeIterator();
                        while (eiter.hasNext()) {
                            Attribute eattribute = (Attribute) eiter.next();
                            if (eattribute.getName().equals("value")) {
                                String value =fCurrentCharSet.selfXML2JDK(eattribute.getValue());
                                
                                // Only a property whose value is viewComponent causes the file to
                                // be stored, in the form category with the current date, and its
                                // new id is recorded under the file name.
                                if("viewComponent".equals(value)){
                                    V3XFile v3xfile = fileManager.save(new ByteArrayInputStream(this.loadResourcetoByte(name)),ApplicationCategoryEnum.form, name, DateUtil.currentDate(), true);
                                    logo.put(name, v3xfile.getId());
                                }
                            }
                        }
                    }
                }
            }

        }
        //********************************************************************************************************
        // 删除更新模板前附件管理中的同名logo附件
        //********************************************************************************************************
        if(fileManager != null){
            // An old id is deleted only when the stored file it points to has a name that was
            // stored again in this parse; for example, oldlogo {a.png -> 17} with logo {a.png ->
            // 42} deletes file 17, and old entries with no match stay.
            Iterator it = oldlogo.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Object id = entry.getValue();
                // Ids are held as plain objects and parsed through their string form, so a Long or
                // a numeric String both work, but any other value makes Long.parseLong throw
                // NumberFormatException.
                V3XFile oldfile = fileManager.getV3XFile(Long.parseLong(id.toString()));
                if(oldfile != null){
                    if (logo.get(oldfile.getFilename()) != null) {
                        fileManager.deleteFile(Long.parseLong(id.toString()), true);
                    }
                }

            }
        }
        // Each initialXmlDocument under fileNew goes through loadFormInfoPathInit in document
        // order.
        Element xsfile = aelement.element("fileNew");
        Iterator formInit = xsfile.elementIterator("initialXmlDocument");
        while (formInit.hasNext()) {
            Element init = (Element) formInit.next();
            loadFormInfoPathInit(init);
        }
    }

    /**
     * Fills the given xsd from the root of the myschema.xsd resource; any failure is logged and
     * rethrown as a BusinessException with the same message.
     */
    public void loadXSDFormXSN (InfoPath_xsd xsd) throws BusinessException {
        String fXsd = loadResource( C_sInfoPathFile_Xsd);
        if (fXsd == null) {
            throw new BusinessException(ResourceUtil.getString("DataDefine.CannotReadFileFormResource") 
            		+ C_sInfoPathFile_Xsd);
        }
        try {
            Document xsfdocument = parseXml(fXsd);
            xsd.loadFromInfoPathXSD(xsfdocument.getRootElement());
        }
        catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new BusinessException(e.getMessage());
        }
    }
    
    /*
     * 复制视图列表，并按logo映射(文件名 -> 文件id)转换每个视图的内容
     */
    public List<InfoPath_xsl> convertViewList(List<InfoPath_xsl> xslList) throws BusinessException {
        List<InfoPath_xsl> newList = new ArrayList<InfoPath_xsl>();
        InfoPath_xsl newXsl = null;
        for(InfoPath_xsl xsl : xslList){
            newXsl = new InfoPath_xsl();
            try {
                // BeanUtils copies property values by reference; a copy failure is only logged,
                // and the partly copied object is still converted and added, so the output always
                // has as many views as the input.
                BeanUtils.copyProperties(newXsl, xsl);
            } catch (IllegalAccessException e) {
                logger.error(e.getMessage(), e);
            } catch (InvocationTargetException e) {
                logger.error(e.getMessage(), e);
            }
            // Each copy's content is converted against this object's current logo map.
            newXsl.covertContent(this.logo);
            newList.add(newXsl);
        }
        return newList;
    }
    // ========================================================
    // 访问属性
    // ========================================================

    public InfoPath_xsd getIntoxsd () {
        return intoxsd;
    }

    public Map getLogo () {
        return logo;
    }

    /**
     * Replaces the map outright; a later parse with a file manager set will clear it.
     */
    public void setLogo (Map logo) {
        this.logo = logo;
    }

    public Map getOldlogo () {
        return oldlogo;
    }

    /**
     * Supplies the ids from before the template update, which PaseXMLMain may delete.
     */
    public void setOldlogo (Map oldlogo) {
        this.oldlogo = oldlogo;
    }

    public String getCaption () {
        return caption;
    }

    public void setCaption (String caption) {
        this.caption = caption;
    }

    public FileManager getFileManager () {
        return fileManager;
    }

    /**
     * A non-null manager enables storing and deleting logo files during the parse, while null
     * disables both.
     */
    public void setFileManager (FileManager fileManager) {
        this.fileManager = fileManager;
    }

}
