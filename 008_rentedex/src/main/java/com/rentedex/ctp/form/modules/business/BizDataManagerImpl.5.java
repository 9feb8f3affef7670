package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.BusinessConfigBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.modules.bizmap.manager.BizMapItemManager;
import com.rentedex.ctp.form.modules.bizmap.manager.BizMapManager;
import com.rentedex.ctp.form.po.CtpBizMap;
import com.rentedex.ctp.form.po.CtpBizMapItem;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.po.FormResource;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.io.File;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;
import www.seeyon.com.utils.FileUtil;
import www.seeyon.com.utils.UUIDUtil;

/**
 * Writes business configuration data (enums, template categories, business models) into export
 * XML. It copies their files into the export directory and reads them back on import.
 */
public class BizDataManagerImpl implements BizDataManager {

    private static final Log LOGGER                    = CtpLogFactory.getLog(BizDataManagerImpl.class);


    private TemplateManager          templateManager;
    private FormCacheManager           formCacheManager;
    private EnumManager                enumManagerNew;
    private FileManager                fileManager;
    private BizMapManager              bizMapManager;
    private BizMapItemManager          bizMapItemManager;
    private AttachmentManager          attachmentManager;
    /**
     * 导出枚举
     *
     * @param rootEle
     * @param bizDataBean
     * @throws BusinessException
     */
    private void exportEnum4xml(Element rootEle,BusinessConfigBean bizDataBean) throws BusinessException{
        Set<Long> needExportEnumIds = bizDataBean.getNeedExportEnumIds();
        List<Long> needExportImageIds = bizDataBean.getNeedExportEnumImageIds();
        if(needExportImageIds==null){
            needExportImageIds = new ArrayList<Long>();
        }
        if(needExportEnumIds!=null&&needExportEnumIds.size()>0) {//不为空
            Element enumRoot = BizConvertXmlUtil.createElement("Enum-list");
            for(Long enumId:needExportEnumIds){
                CtpEnum ctpEnum = enumManagerNew.getEnum(enumId);
                // Enums of type 1 are not written as their own Enum entry.
                if(ctpEnum!=null && 1 != ctpEnum.getEnumtype()) {
                    Element enumParent = BizConvertXmlUtil.createElement("Enum");
                    enumRoot.add(enumParent);
                    enumParent.add(BizConvertXmlUtil.createCDATAElement("CtpEnum", ctpEnum.toJSONnoAttr(), ctpEnum.getId()));
                    List<CtpEnumItem> enumItemList = enumManagerNew.getEmumItemByEmumId(enumId);
                    enumParent.add(BizConvertXmlUtil.createNodeElement(enumItemList, "CtpEnumItem"));

                    // For enum types 4 and 8, each item's image id is collected into
                    // needExportImageIds, skipping ids already present.
                    if((ctpEnum.getEnumtype()==4||ctpEnum.getEnumtype()==8)&&Strings.isNotEmpty(enumItemList)){
                        for(CtpEnumItem cei:enumItemList){
                            if(!needExportImageIds.contains(cei.getImageId())){
                                needExportImageIds.add(cei.getImageId());
                            }
                        }
                    }
                }
                // This check does not depend on the type-1 filter above, so a parent is exported
                // even when its child is not. One Enum element is added per exported child, so a
                // parent shared by several children appears once for each.
                if(ctpEnum!=null && ctpEnum.getParentId() != null && ctpEnum.getParentId() != -1){
                    CtpEnum enumType = enumManagerNew.getEnum(ctpEnum.getParentId());
                    if(enumType != null) {
                        Element enumTypeParent = BizConvertXmlUtil.createElement("Enum");
                        enumRoot.add(enumTypeParent);
                        enumTypeParent.add(BizConvertXmlUtil.createCDATAElement("CtpEnum", enumType.toJSONnoAttr(), enumType.getId()));
                    }
                }
            }
            rootEle.add(enumRoot);
        }
    }

    /**
     * 模板分类
     *
     * @param rootEle
     * @param bizDataBean
     * @throws BusinessException
     */
    private void exportCategory4xml(Element rootEle,BusinessConfigBean bizDataBean) throws BusinessException{
        List<Long> needExportCategoryIds = bizDataBean.getNeedExportCategoryIds();
        if(needExportCategoryIds!=null&&needExportCategoryIds.size()>0) {
            List<CtpTemplateCategory> list = new ArrayList<CtpTemplateCategory>();
            for(Long categoryId:needExportCategoryIds){
                CtpTemplateCategory templateCategory = templateManager.getCtpTemplateCategory(categoryId);
                list.add(templateCategory);
            }
            if(list.size()>0) {
                rootEle.add(BizConvertXmlUtil.createNodeElement(list, "CtpTemplateCategory"));
            }
        }
    }

    /**
     * 遍历导出业务模型（其中包含嵌套模型）
     *
     * @param rootEle
     * @param formList
     * @param bizMapBean
     * @param bizMapImgIds
     * @throws BusinessException
     */
    private void exportBizMap4xml(Element rootEle,List<Long> formList,CtpBizMap bizMapBean, List<Long> bizMapImgIds,List<Long> bizMapIdTem) throws BusinessException {
        // The visited list stops recursion through nested models. A map that refers back to
        // itself, directly or through another map, returns here instead of looping, and each map
        // is written at most once.
        if(bizMapIdTem.contains(bizMapBean.getId())){
            return;//防止重复
        }
        // The id must be recorded before the items are walked. Otherwise a nested map that points
        // back would recurse again before this call returns.
        bizMapIdTem.add(bizMapBean.getId());
        Element bizMapElement = BizConvertXmlUtil.createCDATAElement("CtpBizMap", bizMapBean.toJSONnoAttr(), bizMapBean.getId());

        Element bizMapItemListElement = BizConvertXmlUtil.createElement("CtpBizMapItem-list");    // 子表标签
        Element bizMapItemElement = BizConvertXmlUtil.createElement("CtpBizMapItem-element");

        bizMapImgIds.add(bizMapBean.getAttId());

        List<CtpBizMapItem> ctpBizMapItemList = bizMapItemManager.getBizMapItem(bizMapBean.getId());
        for (CtpBizMapItem ctpBizMapItem : ctpBizMapItemList) {
            Map<String, String> bizMapParams = ctpBizMapItem.getParams();
            // 如果业务映射中设置了业务模型字段
            if (String.valueOf(Enums.SourceType.SOURCE_TYPE_BIZMAP.getKey()).equals(bizMapParams.get("sourceType"))) {
                // For model-type items, sourceValue holds the id of the nested CtpBizMap. A
                // missing map simply ends that branch.
                CtpBizMap innerBizMap = bizMapManager.getBizMap(Long.valueOf(bizMapParams.get("sourceValue")));
                if(null != innerBizMap) {// 退出判断依据
                    // 递归查找其包含的模型
                    exportBizMap4xml(rootEle,formList,innerBizMap,bizMapImgIds,bizMapIdTem);
                }
            } else {
                // Items whose source type is listed in isNeedOut are skipped entirely. Their
                // CtpBizMapItem element is not written either, because the continue jumps past
                // line 176.
                if(!isNeedOut(Integer.valueOf(bizMapParams.get("sourceType")))){
                    continue;
                }
                //导出formlist
                long formAppmainId = Long.valueOf(bizMapParams.get("formAppmainId"));
                FormBean bizMapFb = formCacheManager.getForm(formAppmainId);
                if(bizMapFb!=null){
                    // A form is only listed if the cache knows it. The list is not deduplicated
                    // here, so a form referenced by several items is added once per item.
                    formList.add(formAppmainId);
                }
            }
            bizMapItemElement.add(BizConvertXmlUtil.createCDATAElement("CtpBizMapItem", ctpBizMapItem.toJSONnoAttr(),
                    ctpBizMapItem.getId()));
        }
        bizMapItemListElement.add(bizMapItemElement);
        bizMapElement.add(bizMapItemListElement);
        rootEle.add(bizMapElement);
    }

    /**
     * 导出业务模型缩略图
     *
     * @param destPath
     * @param bizMapImgIds
     */
    private void exportBizMapImg(String destPath, List<Long> bizMapImgIds) throws BusinessException {
        if(Strings.isNotEmpty(bizMapImgIds)){
            for (Long bizMapImgId : bizMapImgIds) {
                //添加业务模型缩略图到导出文件包中
                V3XFile v3x = fileManager.getV3XFile(bizMapImgId);
                if (null != v3x) {
                    File imgFile = fileManager.getFile(v3x.getId(), v3x.getCreateDate());
                    if (imgFile != null) {
                        try {
                            // Layout is destPath + id + separator + id + extension. For example,
                            // id 42 with filename "pic.png" gives destPath42/42.png under a folder
                            // named 42. destPath must therefore already end with a separator. A
                            // filename without a dot makes substring throw; that image is logged
                            // and skipped.
                            File destFile = new File(
                                    destPath + bizMapImgId + File.separator + bizMapImgId + v3x.getFilename().substring(v3x.getFilename().lastIndexOf(".")));
                            FileUtil.copyFile(imgFile, destFile);
                        } catch (Exception e) {
                            // Copy failures are only logged, and the export carries on with the
                            // next image.
                            LOGGER.error(e.getMessage());
                        }

                    }
                }
            }
        }
    }
    /**
     * 导出formcontent
     *
     * @param destPath
     * @param formIds
     */
    private void exportFormContent(String destPath, List<Long> formIds) throws BusinessException {
        if(Strings.isNotEmpty(formIds)){
            // desc.xml：<list><ele fileId="导出文件名">模板文件名</ele></list>
            Document document = DocumentHelper.createDocument();
            document.setXMLEncoding("utf-8");
            Element rootElement = document.addElement("list");
            for (Long formId : formIds) {
                FormBean fb = formCacheManager.getForm(formId);
                if(fb.hasRedTemplete()){
                    List<Attachment> atts = attachmentManager.getByReference(fb.getId(), fb.getSubReference());
                    if(Strings.isNotEmpty(atts)){
                        // Only the first attachment of the form is exported.
                        V3XFile v3x = fileManager.getV3XFile(atts.get(0).getFileUrl());
                        if (v3x != null) {
                            File imgFile = fileManager.getFile(v3x.getId(), v3x.getCreateDate());
                            try {
                                // The copy gets a random numeric name, and desc.xml maps it back
                                // to the template file name. importFormContent relies on that
                                // mapping to restore the original name.
                                String fileName = UUIDUtil.getUUIDLong()+"";
                                File destFile = new File(destPath + formId + File.separator+fileName);
                                FileUtil.copyFile(imgFile, destFile);
                                //附件Id和文件名字的映射
                                Element bizItemElement = BizConvertXmlUtil.createElement("ele");
                                bizItemElement.addAttribute("fileId",fileName);
                                bizItemElement.addCDATA(fb.getTemplateFileName());
                                rootElement.add(bizItemElement);
                            } catch (Exception e) {
                                LOGGER.error(e.getMessage());
                            }

                        }
                    }

                }
            }
            // desc.xml is written even when no form has a red template, and then holds an empty
            // list.
            writeFile(destPath, "desc.xml", document.asXML());
        }
    }

    /**
     * External general and parameter entities and external DTD loading are switched off before any
     * text is read. A parser that rejects these features fails here as a DocumentException, so
     * callers handle it the same way as malformed XML.
     */
    private static Document parseXmlText(String text) throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e);
        }
        return reader.read(new StringReader(text));
    }

    /**
     * Returns false for every source type in the list below and true for any other value. The
     * array is rebuilt on each call.
     */
    private boolean isNeedOut(Integer typeId){
        Integer[] notOutMsg = new Integer[]{Enums.SourceType.SOURCE_TYPE_SEEYONREPORT.getKey(),
                Enums.SourceType.SOURCE_TYPE_DOCUMENT.getKey(),
                Enums.SourceType.SOURCE_TYPE_ADMIN_BUL.getKey(),
                Enums.SourceType.SOURCE_TYPE_ADMIN_NEWS.getKey(),
                Enums.SourceType.SOURCE_TYPE_ADMIN_BBS.getKey(),
                Enums.SourceType.SOURCE_TYPE_ADMIN_INQUIRY.getKey(),
                Enums.SourceType.SOURCE_TYPE_GROUP_BUL.getKey(),
                Enums.SourceType.SOURCE_TYPE_GROUP_NEWS.getKey(),
                Enums.SourceType.SOURCE_TYPE_GROUP_BBS.getKey(),
                Enums.SourceType.SOURCE_TYPE_GROUP_INQUIRY.getKey(),
                Enums.SourceType.SOURCE_TYPE_PARENT.getKey()};
        List<Integer> typeIds = Arrays.asList(notOutMsg);

        if(typeIds.contains(typeId)){
            return false;
        }

        return true;
    }


    /**
     *
     * @throws BusinessException
     */
    private void importBizMapFormXML(Element root,BusinessConfigBean bizDataBean) throws BusinessException {
        List<CtpBizMap> ctpBizMapList = bizDataBean.getCtpBizMapList();
        List<CtpBizMapItem> attrItemList = bizDataBean.getCtpBizMapItemList();

        CtpBizMap ctpBizMap = null;
        Element itemListEles;
        List<Element> itemListEle;
        Element bizMapItemParentEle = null;
        Element bizMapElement ;
        List<String> nameTemp = new ArrayList<String>();

        List<Element> bizMapEles = root.elements("CtpBizMap");

        if(null != bizMapEles && bizMapEles.size() > 0) {
            for(Iterator<Element> iterator = bizMapEles.iterator(); iterator.hasNext();) {
                bizMapElement = iterator.next();
                ctpBizMap = (CtpBizMap)BizConvertXmlUtil.readNodeElement(bizMapElement, "CtpBizMap");
                ctpBizMap.setCreatorId(AppContext.currentUserId());
                ctpBizMap.setModifierId(AppContext.currentUserId());
                Date date = new Date();
                ctpBizMap.setCreateTime(date);
                ctpBizMap.setModifyTime(date);
                ctpBizMap.setOrgId(AppContext.currentAccountId());
                // Every imported map is given state 2 and stamped with the current user, account
                // and time, whatever the file held.
                ctpBizMap.setState(2);

                // The name is adjusted against the names already taken by earlier maps in this
                // same import. The adjusted name is then recorded at the next line, so later maps
                // avoid it too.
                ctpBizMap.setName(directBizMapName(ctpBizMap.getName(), nameTemp));
                nameTemp.add(ctpBizMap.getName());

                // The bean's lists are appended to in place, so they must already be non-null.
                ctpBizMapList.add(ctpBizMap);

                // Each CtpBizMap element must carry the CtpBizMapItem-list and
                // CtpBizMapItem-element wrappers written by exportBizMap4xml.
                bizMapItemParentEle = bizMapElement.element("CtpBizMapItem-list");
                itemListEles = bizMapItemParentEle.element("CtpBizMapItem-element");
                itemListEle = itemListEles.elements("CtpBizMapItem");
                if(null != itemListEle && itemListEle.size() > 0) {
                    for(Iterator<Element> itemIterator = itemListEle.iterator(); itemIterator.hasNext();) {
                        Element bizMapItemEle = itemIterator.next();
                        if(null != bizMapItemEle) {
                            CtpBizMapItem bizMapItem = (CtpBizMapItem)BizConvertXmlUtil.readNodeElement(bizMapItemEle, "CtpBizMapItem");
                            if(bizMapItem==null){
                                continue;
                            }
                            bizMapItem.setOrgId(AppContext.currentAccountId());
                            attrItemList.add(bizMapItem);
                        }
                    }
                }
            }
            bizDataBean.setCtpBizMapList(ctpBizMapList);
            bizDataBean.setCtpBizMapItemList(attrItemList);

            // This runs after all maps are renamed, so config items pick up the final names.
            reCfgBizMapName(bizDataBean.getCtpBizConfigItemList(), ctpBizMapList);
        }
    }

    private void reCfgBizMapName(List<CtpBizConfigItem> bizCfgItemList, List<CtpBizMap> bizMapList) {
        Map<Long, CtpBizMap> bizMaps = new HashMap<Long, CtpBizMap>();
        for (CtpBizMap bizMap : bizMapList) {
            bizMaps.put(bizMap.getId(), bizMap);
        }
        for (CtpBizConfigItem bizCfgItem : bizCfgItemList) {
            if (bizCfgItem.getSourceType().intValue() == Enums.SourceType.SOURCE_TYPE_BIZMAP.getKey()) {
                // Every model-type config item must have a sourceId matching one of the imported
                // maps.
                bizCfgItem.setName(bizMaps.get(bizCfgItem.getSourceId()).getName());
            }
        }
    }


    /**
     *
     * @param bizMapImgPathDir
     * @throws BusinessException
     */
    private void importBizMapImg(File bizMapImgPathDir,BusinessConfigBean bizDataBean) throws BusinessException {
        // Expects one subdirectory per image, named by the exported image id. Only the first file
        // inside each subdirectory is stored.
        File[] bizMapimgFiles = bizMapImgPathDir.listFiles();
        File bizMapImgFile;
        File[] imgFile;
        Long newImgId;
        String imgId;
        V3XFile v3xfile;
        File imgFileDir;

        Map<String, String> bizMapImgToResIds = new HashMap<String, String>();

        if(bizMapimgFiles != null) {
            for(Iterator<File> iterator = Arrays.asList(bizMapimgFiles).iterator(); iterator.hasNext(); ) {
                imgFileDir = iterator.next();
                imgId = imgFileDir.getName();
                imgFile = imgFileDir.listFiles();
                bizMapImgFile = imgFile!=null&&imgFile.length>0 ? imgFile[0] : null;
                if(bizMapImgFile!=null){
                    v3xfile = fileManager.save(bizMapImgFile, ApplicationCategoryEnum.form, bizMapImgFile.getName(), DateUtil.currentDate(), true);
                    if(v3xfile != null) {
                        newImgId = v3xfile.getId();
                        // Maps the old image id (the folder name) to the id of the newly saved
                        // file.
                        bizMapImgToResIds.put(imgId, newImgId.toString());
                    }
                }
            }
            // When no image was saved, the bean's existing mapping is left as it was.
            if(bizMapImgToResIds.size() > 0){
                bizDataBean.setBizMapRelImg(bizMapImgToResIds);
            }
        }
    }

    /**
     * 导入软表单内容
     * @param dir
     * @param bizDataBean
     * @throws BusinessException
     * @throws UnsupportedEncodingException
     */
    private void importFormContent(File dir, BusinessConfigBean bizDataBean) throws BusinessException,UnsupportedEncodingException {
        // desc.xml is parsed first so the random content file names can be mapped back to template
        // names. A read or parse failure is only logged, and the names then resolve to null.
        File[] files = dir.listFiles();
        File descFile = new File(dir,"desc.xml");
        Map<String,String> idNameMap = new HashMap<String, String>();
        if(descFile.exists()&&!descFile.isDirectory()) {
            try {
                String desc = FileUtils.readFileToString(descFile, FormCharset.getInstance().getSystemDefaultCharset());
                Document doc = parseXmlText(desc);
                Element root = doc.getRootElement();
                List<Element> ls = root.elements("ele");
                for(Element e:ls){
                    idNameMap.put(e.attributeValue("fileId"),e.getText());
                }


            } catch (Exception e) {
                LOGGER.error(e.getMessage(),e);
            }
        }
        if(files != null) {
            Map<String, String> idMap = bizDataBean.getMapIds();
            for(File file : files){
                String formId = file.getName();
                // Only folders named after an exported form id present in the id map are imported.
                // This also skips desc.xml itself.
                if(idMap.containsKey(formId)){//只有对应上的formid需要导入
                    Long newFormId = Long.valueOf(idMap.get(formId));
                    // A fresh sub-reference is generated for each form. The same value goes into
                    // the attachment and into extensionsInfo so the two stay linked.
                    Long newSubId = UUIDUtil.getUUIDLong();
                    File[] contentFiles = file.listFiles();
                    File contentFile = contentFiles!=null&&contentFiles.length>0 ? contentFiles[0] : null;
                    if(contentFile!=null){
                        V3XFile v3XFile = fileManager.save(contentFile, ApplicationCategoryEnum.collaboration, idNameMap.get(contentFile.getName()), DateUtil.currentDate(),true);

                        Attachment attachment = new Attachment(v3XFile);
                        attachment.setReference(newFormId);
                        attachment.setSubReference(newSubId);
                        List<Attachment> list = new ArrayList<Attachment>();
                        list.add(attachment);
                        attachmentManager.create(list);

                        //修改表单定义中的关联Id
                        //修改extensionsInfo
                        FormDefinition definition = bizDataBean.getFormDefinition(newFormId);
                        // extensionsInfo is rewritten only when it is non-empty and has an
                        // Attachment element. Parse errors leave it unchanged.
                        if(!StringUtil.checkNull(definition.getExtensionsInfo())){
                            try {
                                Document doc = parseXmlText(definition.getExtensionsInfo());
                                Element rootElement = doc.getRootElement();
                                Element e = rootElement.element("Attachment");
                                if (e != null) {
                                    e.addAttribute("SubReference", newSubId.toString());
                                    e.addAttribute("FileUrl", v3XFile.getId().toString());
                                    definition.setExtensionsInfo(doc.asXML());
                                }
                            } catch (DocumentException e) {
                                LOGGER.error(e.getMessage(),e);
                            }

                        }
                    }

                }
            }
        }

    }
    /**
     *复制xsn文件到导出目录
     * @param path
     * @param formIds
     */
    @Override
    public void copyInfoPathToEgg(String path, List<Long> formIds) throws BusinessException {
        if(null != formIds && formIds.size() > 0) {
            for (Long formId : formIds) {
                List<FormResource> resourceList = formCacheManager.getFormResourceDAO().selectByFormId(formId);
                if(null != resourceList && resourceList.size() > 0) {
                    for (FormResource fr : resourceList) {
                        // Only the first resource whose name contains ".xsn" is copied. The break
                        // at line 495 ends the search even if that copy failed.
                        if(fr.getResourceName().contains(".xsn")) {
                            V3XFile v3x = fileManager.getV3XFile(fr.getId());
                            if (null != v3x) {
                                File xsn = fileManager.getFile(v3x.getId(), v3x.getCreateDate());
                                if (xsn != null) {
                                    try {
                                        String fileName = v3x.getFilename();
                                        // Names ending in ".xsn" are replaced by a random long
                                        // plus ".xsn". Any other name is kept.
                                        if(v3x.getFilename() != null && v3x.getFilename().endsWith(".xsn")) {
                                            // xsn文件导出时改用随机文件名
                                            fileName = UUIDLong.longUUID() + ".xsn";
                                        }
                                        // Files are placed under path + resource id, so path must
                                        // end with a separator.
                                        File destFile = new File(
                                                path + fr.getId() + File.separator + fileName);
                                        FileUtil.copyFile(xsn, destFile);
                                    } catch (Exception e) {
                                        LOGGER.error(e.getMessage());
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 复制附件到导出目录
     *
     * @param path
     * @param attachIds
     *
     */
    private void copyAttachmentToEgg(String path, List<Long> attachIds) throws BusinessException {
        if (Strings.isNotEmpty(attachIds)) {
            V3XFile v3x = null;
            for (Long attachId : attachIds) {
                v3x = fileManager.getV3XFile(attachId);
                if (null != v3x) {
                    File attachFile = fileManager.getFile(v3x.getId(), v3x.getCreateDate());
                    if (attachFile != null) {
                        try {
                            // The copy lands at path + attachId/ + the file record id, and path
                            // must end with a separator.
                            File destFile = new File(
                                    path + attachId + File.separator + v3x.getId());
                            FileUtil.copyFile(attachFile, destFile);
                        } catch (Exception e) {
                            LOGGER.error(e.getMessage());
                        }
                    }
                }
            }
        }
    }

}
