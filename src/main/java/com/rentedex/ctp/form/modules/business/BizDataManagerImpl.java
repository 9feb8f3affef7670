/*
 * Imports and exports business packages (eggs) and runs the redirect step that follows an import.
 * On import, the package's .sbdf XML is read, its ids are replaced and it is parsed into a
 * BusinessConfigBean. That bean is then rewritten step by step before everything is saved: names
 * are made unique, tables are renumbered, and categories, serial numbers and enums are matched to
 * what already exists. If any step fails, a rollback deletes what the bean recorded. On export,
 * the configuration, its forms and related forms, templates, enums and categories are written to
 * one XML text followed by a trailer of ids to keep; files, workflows and images go into sibling
 * folders before the folder is packed. The redirect methods keep edited FormBean copies in the
 * session under the business id until doUpdateFormBeanState publishes, saves or discards them.
 */
package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.init.MclclzUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.common.supervise.manager.SuperviseManager;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.BusinessConfigBean;
import com.rentedex.ctp.form.biz.exception.BizException;
import com.rentedex.ctp.form.modules.bizmap.dao.BizMapDao;
import com.rentedex.ctp.form.modules.bizmap.dao.BizMapItemDao;
import com.rentedex.ctp.form.modules.bizmap.manager.BizMapItemManager;
import com.rentedex.ctp.form.modules.bizmap.manager.BizMapManager;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormDefinitionDAO;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormOwnerDAO;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataDAO;
import com.rentedex.ctp.form.modules.engin.base.serialNumber.SerialNumberDAO;
import com.rentedex.ctp.form.modules.engin.field.FormFieldDesignManager;
import com.rentedex.ctp.form.modules.engin.formula.FormCustomFunctionManager;
import com.rentedex.ctp.form.modules.engin.formula.FormulaConditionDAO;
import com.rentedex.ctp.form.modules.engin.formula.FormulaDAO;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.modules.formlist.FormListManager;
import com.rentedex.ctp.form.modules.serialNumber.SerialNumberManager;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.po.FormSerialNumber;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;

import www.seeyon.com.biz.BizEgg;
import www.seeyon.com.utils.FileUtil;
import com.rentedex.ctp.common.content.mainbody.MainbodyService;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.po.CtpBizMap;
import com.rentedex.ctp.form.po.CtpBizMapItem;
import com.rentedex.ctp.form.po.CtpTemplateRelationAuth;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.form.util.StringUtils;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormSerialNumberBean;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.po.FormResource;
import com.rentedex.ctp.form.service.FormService;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.rentedex.ctp.common.content.mainbody.MainbodyManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseDetail;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseTemplateRole;
import com.rentedex.ctp.common.po.supervise.CtpSupervisor;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.po.CtpFormulaCondition;
import com.rentedex.ctp.form.po.FormCustomFunction;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.report.auth.po.ReportAuth;
import com.rentedex.ctp.report.auth.po.ReportAuthDetail;
import java.util.LinkedHashSet;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import www.seeyon.com.utils.json.JSONUtils;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.util.UUIDLong;
import java.io.StringReader;
import java.util.Arrays;
import org.apache.commons.io.FileUtils;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;
import www.seeyon.com.utils.UUIDUtil;
import com.rentedex.ctp.common.security.SecurityHelper;
import com.rentedex.ctp.form.biz.manager.BizValidateManager;
import com.rentedex.ctp.form.biz.vo.BizValidateResultVO;
import com.rentedex.ctp.form.util.FormFieldCheckUtil;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import www.seeyon.com.biz.BizEggID;
import www.seeyon.com.biz.enums.BizEggSourceType;
import www.seeyon.com.biz.enums.BizOperationEnum;
import www.seeyon.com.biz.enums.FormSourceTypeEnum;
import www.seeyon.com.utils.ReflectUtil;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.modules.bind.FormBindDesignManager;
import com.rentedex.ctp.util.XMLCoder;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormValidateResultBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.util.ParamUtil;

public class BizDataManagerImpl implements BizDataManager {
    private final static Log         LOGGER = CtpLogFactory.getLog(BizDataManagerImpl.class);
    /**
     * These three folder names are what exportEgg writes under the egg root and what
     * createBusinessConfigBean looks for after unpacking. exportEgg spells them as literals, so
     * the two sides have to be changed together.
     */
    private final static String      ATTACHMENT_PATH = "attachment"; //附件路径
    private final static String      BIZ_MAP_IMG_PATH = "bizmapimg"; //业务模板图片路径
    private final static String      FORM_CONTENT_PATH = "formcontent";
    private static final String         reNamePlusOne = "1";
    private static final String         DIAN_HAO = ".";
	
    /**
     * These strings equal the tags around the trailer that getNotReplaceIds appends after the XML
     * and that readObjectFromFile strips before parsing. Both of those methods write the tags as
     * literals.
     */
    private static final String BIZ_NO_REPLACE_IDS_PRE = "<BIZNOREPLACEIDSPRE>";
    private static final String BIZ_NO_REPLACE_IDS_SUF = "</BIZNOREPLACEIDSPRE>";
    /**
     * Collaborators below are set through the setters at the end of the class; some other managers
     * are fetched from AppContext inside methods instead.
     */
    private BusinessManager          businessManager;
    private TemplateManager          templateManager;
    private FormRelationManager      formRelationManager;
    private FormCacheManager         formCacheManager;
    private EnumManager                 enumManagerNew;
    private WorkflowApiManager          wapi;
    private FormOwnerDAO                formOwnerDAO;
    private FormulaDAO                  formulaDAO;
    private FormulaConditionDAO         formulaConditionDAO;
    private SerialNumberDAO             serialNumberDAO;
    private FormDataDAO                 formDataDAO;
    private FormDefinitionDAO           formDefinitionDAO;
    private SerialNumberManager         serialNumberManager;
    private FormCustomFunctionManager   formCustomFunctionManager;
    private FileManager               fileManager;
    private FormFieldDesignManager    formFieldDesignManager;
    private FormManager formManager;
    private AppLogManager appLogManager;
    private BusinessDAO                businessDAO;
    private SuperviseManager superviseManager;
    private BizMapManager            bizMapManager;
    private BizMapItemManager        bizMapItemManager;
    private BizMapDao                bizMapDao;
    private BizMapItemDao            bizMapItemDao;
    private AttachmentManager        attachmentManager;    
    private FormListManager          formListManager;

    public SerialNumberManager getSerialNumberManager() {
        return serialNumberManager;
    }

    public void setSerialNumberManager(SerialNumberManager serialNumberManager) {
        this.serialNumberManager = serialNumberManager;
    }

    /**
     * Writes content to baseDir/fileExt, creating the folder first. The second argument is the
     * whole file name, as in desc.xml or egg.version. The text is encoded with the charset
     * FormCharset reports for JDK files. A file that cannot be opened or an unknown charset is
     * logged and rethrown as BusinessException; a failure while closing the raw stream is only
     * logged.
     */
    private void writeFile(String baseDir, String fileExt,String content) throws BusinessException {
        if(!new File(baseDir).exists()){
            new File(baseDir).mkdirs();			
        }
        File destFile = new File(baseDir, fileExt);
        OutputStream fout = null;
        PrintStream writer = null;
        try {
            fout = new FileOutputStream(destFile);
            writer = new PrintStream(fout, false, FormCharset.getInstance().getJDKFile());
            writer.print(content);
            writer.flush();
        } catch (FileNotFoundException e) {
            LOGGER.error(e.getMessage(), e);
            throw new BusinessException(e);
        } catch (UnsupportedEncodingException e) {
            LOGGER.error(e.getMessage(), e);
            throw new BusinessException(e);
        }finally{
            if (writer != null) {
                writer.close();
            }
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }
        }
    }
	
    /**
     * Fills bizDataBean from an unpacked package. Each .sbdf file is parsed as soon as it is seen.
     * The folders workflow, infopath, attachment, bizmapimg and formcontent are only remembered
     * during the scan and handled after the loop. This order matters because importAttach and
     * importFormContent read the id map and form definitions that parsing the .sbdf sets, and
     * listFiles gives no order.
     */
    @Override
    public void createBusinessConfigBean(BizEgg egg, BusinessConfigBean bizDataBean) throws BusinessException {
        try {
            // Only the first entry of the egg root is used as the package folder, so the unpacked
            // egg is expected to hold one top-level folder.
            File eggRoot = egg.getEggDir();
            File[] zipRootfile = eggRoot.listFiles();
            File[] files = zipRootfile[0].listFiles();
			
            File workFlowFile = null;
            File infoPathDir = null;
            File attachDir = null;
            File bizMapImgDir = null;
            File formContentDir = null;
			
            for (File file : files) {
                if(file.isFile() && "sbdf".equals(FileUtil.getExtName(file))) {
                    readObjectFromFile(egg, file, bizDataBean);
                }else if (file.isDirectory() && "workflow".equals(file.getName())) {
                    workFlowFile = file;
                } else if (file.isDirectory() && "infopath".equals(file.getName())) {
                    infoPathDir = file;
                } else if(file.isDirectory() && ATTACHMENT_PATH.equals(file.getName())) {
                    attachDir = file;
                } else if(file.isDirectory() && BIZ_MAP_IMG_PATH.equals(file.getName())) {
                    bizMapImgDir= file;
                } else if(file.isDirectory() && FORM_CONTENT_PATH.equals(file.getName())) {
                    formContentDir= file;
                }
            }
			
            // The workflow folder is only stored here; its files are imported later by
            // saveTemplateInfo, once templates have their new workflow ids.
            if(workFlowFile != null) {
                bizDataBean.setWorkFlowFile(workFlowFile);
            }
            if(infoPathDir != null) {
                //infoPath根目录
                importAttach(infoPathDir, bizDataBean, true);
            }
            if(attachDir != null) {
                //附件根目录
                importAttach(attachDir, bizDataBean, false);
            }
            if(bizMapImgDir != null) {
                importBizMapImg(bizMapImgDir,bizDataBean);
            }
            if(formContentDir != null){
                importFormContent(formContentDir,bizDataBean);
            }
        } catch (BizException be) {
            // BizException messages are passed on with a biz: prefix, which keeps them apart from
            // other failures in the text importBiz returns.
            LOGGER.error("解析包异常：", be);
            //业务异常。
            throw new BusinessException("biz:"+be.getMessage());
        }catch(BusinessException b){
            LOGGER.error("解析包异常：", b);
            throw new BusinessException(b.getMessage());
        } catch (Exception e) {
            LOGGER.error("解析包异常：", e);
            // When the message contains 65535, only the text after its first colon becomes the new
            // message. readObjectFromFile and importBiz trim messages the same way.
            if(e.getMessage() != null && e.getMessage().contains("65535")) {
                throw new BusinessException(e.getMessage().substring(e.getMessage().indexOf(":")+1));
            }
            throw new BusinessException(e);
        }
    }
	
    /**
     * Saves the first file of every subfolder through fileManager and maps the subfolder name to
     * the new file id. For the infopath folder the name is an old resource id. It is first
     * translated through the package id map, and the translated id becomes the key, matching the
     * ids the parsed form resources carry after id replacement. Subfolders without a translation
     * are dropped. The result goes to setInfoPathRelForm or setAttachRelEnum, and only when at
     * least one file was saved.
     */
    private void importAttach(File infoPathDir, BusinessConfigBean bizDataBean, boolean isInfoPath) throws BusinessException {				
        File[] infoPathFiles = infoPathDir.listFiles();
        if(infoPathFiles != null) {
            Map<String,String> infoPathToResourceIds = new HashMap<String, String>();
            for(File resourceFile : infoPathFiles) {
                if(isInfoPath) {//infoPath模板单独处理，使用替换后的id
                    String resourceId = resourceFile.getName();
                    File[] xsnFiles = resourceFile.listFiles();
                    File xsnFile = (xsnFiles != null && xsnFiles.length > 0) ? xsnFiles[0] : null;
                    if(xsnFile != null) {
                        V3XFile v3xfile = fileManager.save(xsnFile, ApplicationCategoryEnum.form, xsnFile.getName(), com.rentedex.ctp.util.DateUtil.currentDate(), true);
                        if(v3xfile != null) {
                            Long newResId = v3xfile.getId();
                            String replaceNewId = bizDataBean.getMapIds() == null ? null : bizDataBean.getMapIds().get(resourceId);
                            if(Strings.isNotBlank(replaceNewId)) {	
                                infoPathToResourceIds.put(replaceNewId, newResId.toString());
                            }
                        }
                    }
                } else {
                    // Attachment folders are named by the id given to copyAttachmentToEgg on
                    // export, and that old id stays the key without translation.
                    String resourceId = resourceFile.getName();
                    File[] xsnFiles = resourceFile.listFiles();
                    File xsnFile = (xsnFiles != null && xsnFiles.length > 0) ? xsnFiles[0] : null;
                    if(xsnFile != null) {
                        V3XFile v3xfile = fileManager.save(xsnFile, ApplicationCategoryEnum.form, xsnFile.getName(), com.rentedex.ctp.util.DateUtil.currentDate(), true);
                        if(v3xfile != null) {
                            Long newResId = v3xfile.getId();
                            infoPathToResourceIds.put(resourceId, newResId.toString());
                        }
                    }
                }
            }
            // An empty result leaves the bean's relation map untouched rather than setting an
            // empty one.
            if(infoPathToResourceIds.size()>0) {
                if(isInfoPath) {
                    bizDataBean.setInfoPathRelForm(infoPathToResourceIds);
                }
                else{
                    bizDataBean.setAttachRelEnum(infoPathToResourceIds);
                }
            }
        }
    }

    @Override
    public Map<String, String> setUseFlag(int flag) throws BusinessException {
    	return null;
    }

    /**
     * Runs the whole import of one package file and reports the outcome in a map instead of
     * throwing. On success result is true and bizId is set; on failure result is false with msg.
     * The steps run in a fixed order because each rewrites data in bizDataBean that later steps
     * read. For example, the table maps built first feed the formula, definition, resource and
     * report steps, and the workflow renames recorded while matching categories are used when
     * templates are saved.
     */
    @Override
    @CheckRoleAccess(roleTypes={OrgConstants.Role_NAME.FormAdmin}) 
    public Map<String, String> importBiz(File file){
        //业务配置域
        Map<String,String> map = new HashMap<String, String>();
        BusinessConfigBean bizDataBean = new BusinessConfigBean();    
        try {            
            /******************************************************
             * 1、获取业务链，做成实体
             ****************************************************/            
            //解包
        	Class<?> c = MclclzUtil.ioiekc("com.rentedex.ctp.product.ProductInfo");
            
            // The version file path comes from a product class that MclclzUtil loads and invokes
            // by reflection; BizEgg receives it together with the package file.
            String versionFilePath = (String)MclclzUtil.invoke(c, "getVersionFilePath", null,c.newInstance(), null);
            
            BizEgg egg = new BizEgg(file,versionFilePath);
    
            //生成所有实体
            createBusinessConfigBean(egg,bizDataBean);
            //业务，取第一条数据
            CtpBizConfig bizConfig = bizDataBean.getCtpBizConfigList().get(0);
            // The configuration name is made unique before anything is saved. For example, an
            // existing Sales becomes Sales1, or Sales11 when Sales1 exists too.
            String directName = directConfigName(bizConfig.getName());
            bizConfig.setName(directName);
            //保存导入业务的来源信息
            bizConfig.setBizSourceInfo(BizEgg.encodeEggId(egg.getEggID()));
            
            //所有表单对应表名的Map
            Map<Long,Map<String,String>> formTableMap = new HashMap<Long, Map<String,String>>();
            
            //表单和对应表名的Map
            Map<String,String> formIdTableNameMap = new HashMap<String,String>();
            // Builds two maps: old to new table names per form id, and form-qualified placeholder
            // to final table name. Every later rewriting step uses them.
            createFormTableMap(formTableMap,bizDataBean,formIdTableNameMap);
            
            //校验并保存分类信息
            saveValidateCategoryToDB(bizDataBean);
            //处理计算式内部信息
            directFormFormula(bizDataBean,formTableMap,formIdTableNameMap);
            //流水号
            directSerialNumberName(bizDataBean);
            //保存表单
            directFormDefinition(formTableMap,bizDataBean,formIdTableNameMap);
            //表单绑定信息
            directFormResource(formTableMap,bizDataBean,formIdTableNameMap);
            //设置汇总
            directFormReport(formTableMap,bizDataBean,formIdTableNameMap);
            //表单权限的设置
            directFormOwner(bizDataBean);
            //处理表单基础信息
            saveFormBaseInfo(bizDataBean);
            
            // createTableToDB runs after saveFormBaseInfo. It loads each form into the cache by id
            // before creating its physical tables.
            createTableToDB(bizDataBean);
            //业务管理模板信息
            saveTemplateInfo(bizDataBean);
            //保存映射
            saveCtpBizMap(bizDataBean);
            // The configuration and its items are saved after the biz maps. Biz-map items already
            // had their names aligned with the imported maps while the package was parsed.
            businessManager.doSave4BizImport(bizConfig ,bizDataBean.getCtpBizConfigItemList());
            //校验后的枚举保存
            Map<CtpEnum, List<CtpEnumItem>> enumMap = bizDataBean.getEnumMap();
            // Enums are saved last. saveValidateEnumToDB records what it saved in
            // needSaveEnumList, and that list is what rollBack4Import deletes if anything after it
            // fails.
            saveValidateEnumToDB(enumMap,bizDataBean);
            
            map.put("result", "true");
            map.put("bizId", bizDataBean.getBizId().toString());
            
            appLogManager.insertLog(AppContext.getCurrentUser(), AppLogAction.Biz_Import,
                    new String[]{AppContext.currentUserName(),bizConfig.getName()});
            // The unpacked folder is removed only on success; a failed import leaves it in place.
            FileUtil.delDir(egg.getEggDir()); 
            
        } catch (Exception e) {
            // Every failure, BizException included, ends here. A message containing 65535 is
            // trimmed after its first colon, line breaks become <br/> for display, and the partial
            // import is rolled back.
            String msg = e.getMessage();
            if(msg == null){
                msg = "";
            }
            if(msg.contains("65535")) {
                msg = e.getMessage().substring(e.getMessage().indexOf(":")+1);
            }
            LOGGER.error("导入业务包异常："+ e.getMessage(), e);
            map.put("result", "false");
            map.put("msg", msg.replace("\n", "<br/>"));
            rollBack4Import(bizDataBean);
        }
        return map;
    }

   
    /**
     * Undoes a failed import as far as it can. Everything the bean lists is deleted in one
     * DBAgent.deleteAll call. Forms are then dropped from the form cache, serial numbers and saved
     * enums are deleted through their managers, and the configuration is deleted by id. Any
     * exception is only logged, so importBiz still returns its failure map.
     */
    private void rollBack4Import(BusinessConfigBean bizDataBean) {
        LOGGER.info("开始回滚导入异常的业务包数据：");
        try {
            if(bizDataBean == null) {
                return;
            }
            // The list from getCanDirectToList is the one saveFormBaseInfo saved; the template,
            // content, authorisation and biz map lists are appended to it before the single
            // delete.
            List list = bizDataBean.getCanDirectToList();
            list.addAll(bizDataBean.getCtpBizMapList());
            list.addAll(bizDataBean.getCtpBizMapItemList());
            list.addAll(bizDataBean.getCtpTemplateList());
            list.addAll(bizDataBean.getCtpContentAllList());
            list.addAll(bizDataBean.getCtpTemplateAuthList());
            list.addAll(bizDataBean.getCtpTemplateRelationAuthList());
            DBAgent.deleteAll(list);

            List<FormDefinition> definitions = bizDataBean.getFormDefinitionList();
            StringBuilder  sb = new StringBuilder();
            
            // Forms are removed from the form cache by id so that createTableToDB's cache entries
            // do not outlive the deleted definitions.
            for(FormDefinition definition : definitions){
                formCacheManager.removeFormBean(definition.getId());
            }
            
            List<FormSerialNumber> numbers = bizDataBean.getFormSerialNumberList();
            if(Strings.isNotEmpty(numbers)){
                long[] serialIdArray = new long[numbers.size()] ;
                for(int i=0;i<numbers.size();i++){
                    serialIdArray[i]= numbers.get(i).getId();
                }
                serialNumberManager.deleteSerialNumber(serialIdArray);
            }
            // needSaveEnumList holds only the enums saveValidateEnumToDB saved itself. Shared
            // enums that were matched to existing ones are never in it, so they are not deleted.
            List<CtpEnum> needSaveEnumList = bizDataBean.getNeedSaveEnumList();
            for(CtpEnum ctpEnum:needSaveEnumList) {
                enumManagerNew.deleteEnum(ctpEnum.getId());
            }
            // The biz id comes from the parsed configuration, so it is set as soon as
            // readObjectFromFile has read the CtpBizConfig element.
            Long bizId = bizDataBean.getBizId();
            if(bizId != null) {
                List<Long> list1 = new ArrayList<Long>();
                list1.add(bizId);
                businessManager.deleteBizConfig(list1);
            }
           
        } catch (Exception e) {
            LOGGER.error("回滚异常业务包异常：", e);
        }
    }

    /**
     * Loads the uploaded file by id, passing the current date as its creation date, and runs the
     * file-based import.
     */
    @Override
    @CheckRoleAccess(roleTypes={OrgConstants.Role_NAME.FormAdmin}) 
    public Map<String, String> importBiz(Long fileId) throws BusinessException {
    	File att = null;
        att = fileManager.getFile(fileId, com.rentedex.ctp.util.DateUtil.currentDate());
        return importBiz(att);
    }
    
    /**
     * First of two stages that rewrite table references in every formula's expression and
     * expressionXml. Each old table name is replaced by its form-qualified upper-case placeholder.
     * The short aliases built from that name, with formmain_ or formson_ replaced by a or b, get
     * the same treatment, with the prefix part of the new name swapped for A###A or B###B. Those
     * placeholders keep rewritten text from being matched again by a later map entry whose old
     * alias equals it. Null formula text is logged and treated as empty.
     */
    private void directFormFormula(BusinessConfigBean bizDataBean , Map<Long,Map<String,String>> formTableMap, Map<String,String> formIdTableNameMap) {
        List<CtpFormula> formulaList = bizDataBean.getCtpFormulaList();
        List<CtpFormula> newList = new ArrayList<CtpFormula>();
        if(formulaList!= null && formulaList.size()>0){
            for (CtpFormula ctpFormula : formulaList) {
                //计算式的表单id
                Long formId = ctpFormula.getOwnerId();
                String expression = ctpFormula.getExpression();
                if(StringUtil.checkNull(expression)){
                    LOGGER.error("计算式为空，计算式id："+ctpFormula.getId());
                    expression = "";
                }
                String expressionXml = ctpFormula.getExpressionXml();
                if(Strings.isBlank(expressionXml)){
                    LOGGER.error("计算式描述为空，计算式id："+ctpFormula.getId());
                    expressionXml = "";
                }
                // The table map is looked up by the formula's owner id, which has to be a form id
                // from the package's table map.
                Map<String, String> oldAndNewTableName = formTableMap.get(formId);
                
                for (Map.Entry<String, String> tableKey : oldAndNewTableName.entrySet()) {
                    if (tableKey.getKey() == null || tableKey.getValue() == null) {
                        continue;
                    }
                    //计算式中的老表名替换为新的表名
                    
                    String aoldName = tableKey.getKey().replace("formmain_","a");
                	String aoldName1 = tableKey.getKey().replace("formson_","a");
                	
                	String boldName = tableKey.getKey().replace("formmain_","b");
                	String boldName1 = tableKey.getKey().replace("formson_","b");
                	
                	// Example: key formmain_0005 with value 100_FORMMAIN_0021 gives old alias
                	// a0005 and new alias 100_A###A0021. That alias reads 100_a0021 once the
                	// placeholders are restored below, and directFormFormula2 turns it into a0021.
                	String anewName = tableKey.getValue().replace("formmain_".toUpperCase(),"A###A");
                	String anewName1 = tableKey.getValue().replace("formson_".toUpperCase(),"A###A");
                	
                	String bnewName = tableKey.getValue().replace("formmain_".toUpperCase(),"B###B");
                	String bnewName1 = tableKey.getValue().replace("formson_".toUpperCase(),"B###B");

                    expression = expression.replace(tableKey.getKey(), tableKey.getValue());
                    expression = expression.replace(aoldName, anewName);                    
                    expression = expression.replace(boldName, bnewName);
                    
                    // For a formson_ key, the aliases built by replacing formmain_ are just the
                    // key and the value again, and the reverse holds for a formmain_ key. Each
                    // entry therefore rewrites one alias pair, and the remaining replace calls
                    // find nothing new.
                    expression = expression.replace(aoldName1, anewName1);
                    expression = expression.replace(boldName1, bnewName1);
                    
                    expressionXml = expressionXml.replace(tableKey.getKey(), tableKey.getValue());
                    expressionXml = expressionXml.replace(aoldName, anewName);                    
                    expressionXml = expressionXml.replace(boldName, bnewName);
                    
                    expressionXml = expressionXml.replace(aoldName1, anewName1);
                    expressionXml = expressionXml.replace(boldName1, bnewName1);
                }
                
                // Placeholders are turned back into a and b in both expression and expressionXml.
                expression = expression.replace("A###A", "a");
                expression = expression.replace("B###B", "b");
                expressionXml = expressionXml.replace("A###A", "a");
                expressionXml = expressionXml.replace("B###B", "b");
                
                ctpFormula.setExpression(expression);                
                ctpFormula.setExpressionXml(expressionXml);
                // contains relies on CtpFormula.equals, so formulas that compare equal are kept
                // once. The same deduplication is repeated by every rewriting step below.
                if(!newList.contains(ctpFormula)){
                    newList.add(ctpFormula);
                }
            }
            //替换为处理后的计算式列表
            bizDataBean.setCtpFormulaList(newList);
        }
        directFormFormula2(bizDataBean,formIdTableNameMap);
    }

	/**
	 * Second stage. Each form-qualified placeholder such as 100_FORMMAIN_0021 is replaced with its
	 * final name, and then the prefix 100_ is deleted. This turns aliases left by
	 * directFormFormula, such as 100_a0021, into a0021. The form id is the part of the key before
	 * its first underscore.
	 */
	private void directFormFormula2(BusinessConfigBean bizDataBean, Map<String, String> formTableMap) {
		List<CtpFormula> formulaList = bizDataBean.getCtpFormulaList();
		List<CtpFormula> newList = new ArrayList<CtpFormula>();
		if(formulaList != null && formulaList.size() > 0) {
			for(CtpFormula ctpFormula : formulaList) {
				String expression = ctpFormula.getExpression();
				String expressionXml = ctpFormula.getExpressionXml();
				for(Map.Entry<String, String> tableKey : formTableMap.entrySet()) {
					if(tableKey.getKey() != null && tableKey.getValue() != null) {
						String formId = tableKey.getKey().substring(0, tableKey.getKey().indexOf("_"));
						expression = expression.replace(tableKey.getKey(), tableKey.getValue());
						expression = expression.replace(formId + "_", "");
						expressionXml = expressionXml.replace(tableKey.getKey(), tableKey.getValue());
						expressionXml = expressionXml.replace(formId + "_", "");
					}
				}
				ctpFormula.setExpression(expression);
				ctpFormula.setExpressionXml(expressionXml);
				if(!newList.contains(ctpFormula)) {
					newList.add(ctpFormula);
				}
			}
			bizDataBean.setCtpFormulaList(newList);
		}
	}

	/**
	 * Reassigns every imported form owner record to the current user and account, keeping one of
	 * each group of equal records.
	 */
	private void directFormOwner(BusinessConfigBean bizDataBean) {
		List<FormOwner> newList = new ArrayList<FormOwner>();
		List<FormOwner> list = bizDataBean.getFormOwnerList();
		if(list != null && list.size() > 0) {
			for(FormOwner owner : list) {
				owner.setOwnerId(AppContext.currentUserId());
				owner.setOrgAccountId(AppContext.currentAccountId());
				if(!newList.contains(owner)) {
					newList.add(owner);
				}
			}
			bizDataBean.setFormOwnerList(newList);
		}
	}

	/**
	 * Stage one for report definitions. Old table names in reportInfo are replaced with the
	 * placeholders of the report's form, and creation and update fields are stamped with the
	 * current user and time. directFormReport2 then swaps the placeholders for final names. Unlike
	 * the formula rewrite, no a or b aliases are handled here.
	 */
	private void directFormReport(Map<Long, Map<String, String>> tableNameMap, BusinessConfigBean bizDataBean, Map<String, String> formIdTableNameMap) {
		List<ReportDefinition> reportDefinitionList = bizDataBean.getReportDefinitionList();
		if(reportDefinitionList != null && reportDefinitionList.size() > 0) {
			List<ReportDefinition>  newList = new ArrayList<ReportDefinition>();
			for(ReportDefinition repDef : reportDefinitionList) {
				Map<String, String> oldAndNewTableName = tableNameMap.get(repDef.getFormId());
				String repInfo = repDef.getReportInfo();
				for(Map.Entry<String, String> tableKey : oldAndNewTableName.entrySet()) {
					repInfo = repInfo.replace(tableKey.getKey(), tableKey.getValue());
				}
				repDef.setReportInfo(repInfo);
				repDef.setCreateDate(new Date());
				repDef.setCreateUser(AppContext.currentUserId());
				repDef.setUpdateDate(new Date());
				repDef.setUpdateUser(AppContext.currentUserId());
				if(!newList.contains(repDef)) {
					newList.add(repDef);
				}
			}
			bizDataBean.setReportDefinitionList(newList);
		}

		directFormReport2(bizDataBean, formIdTableNameMap);
	}

	/**
	 * Stage two applies the whole placeholder map to every report whatever its form. Placeholders
	 * carry their form id, so only that form's entries can match, and the user and time fields are
	 * stamped again.
	 */
	private void directFormReport2(BusinessConfigBean bizDataBean, Map<String, String> formIdTableNameMap) {
		List<ReportDefinition> reportDefinitionList = bizDataBean.getReportDefinitionList();
		if(reportDefinitionList != null && reportDefinitionList.size() > 0) {
			List<ReportDefinition>  newList = new ArrayList<ReportDefinition>();
			for(ReportDefinition repDef : reportDefinitionList) {
				String repInfo = repDef.getReportInfo();
				for(Map.Entry<String, String> tableKey : formIdTableNameMap.entrySet()) {
					repInfo = repInfo.replace(tableKey.getKey(), tableKey.getValue());
				}
				repDef.setReportInfo(repInfo);
				repDef.setCreateDate(new Date());
				repDef.setCreateUser(AppContext.currentUserId());
				repDef.setUpdateDate(new Date());
				repDef.setUpdateUser(AppContext.currentUserId());
				if(!newList.contains(repDef)) {
					newList.add(repDef);
				}
			}
			bizDataBean.setReportDefinitionList(newList);
		}
	}

	/**
	 * Saves in one call whatever getCanDirectToList gathers from the bean, then passes the same
	 * list to DBAgent.evict. rollBack4Import deletes this same list first.
	 */
	private void saveFormBaseInfo(BusinessConfigBean bizDataBean) throws BusinessException {
		List list = bizDataBean.getCanDirectToList();
		DBAgent.saveAll(list);
		DBAgent.evict(list);
	}

	/**
	 * Saves templates, their main-body contents, template authorisations and relation
	 * authorisations, stamping user and time where the entity has them, and then imports the
	 * package's workflow files. Templates arrive with the state and new workflow ids from
	 * importTemplate4Form, and with the categories and subjects from saveValidateCategoryToDB.
	 */
	private void saveTemplateInfo(BusinessConfigBean bizDataBean) throws BusinessException {

		List<CtpTemplate> list = bizDataBean.getCtpTemplateList();
		if(list != null && list.size() > 0) {
			for(CtpTemplate c : list) {
				c.setCreateDate(new Date());
				c.setModifyDate(new Date());
				c.setMemberId(AppContext.currentUserId());
				templateManager.saveCtpTemplate(c);
			}
		}

		List<CtpContentAll> contentAllList = bizDataBean.getCtpContentAllList();
		if(contentAllList != null && contentAllList.size() > 0) {
			for(CtpContentAll ctpContentAll : contentAllList) {
				ctpContentAll.setCreateId(AppContext.currentUserId());
				ctpContentAll.setCreateDate(new Date());
				ctpContentAll.setModifyDate(new Date());
				MainbodyService.getInstance().saveOrUpdateContentAll(ctpContentAll);
			}
		}

		List<CtpTemplateAuth> templateAuthList = bizDataBean.getCtpTemplateAuthList();
		if(templateAuthList != null && templateAuthList.size() > 0) {

			templateManager.saveCtpTemplateAuths(templateAuthList);

		}
		List<CtpTemplateRelationAuth> templateRelationAuthList = bizDataBean.getCtpTemplateRelationAuthList();
		if(templateRelationAuthList != null && templateRelationAuthList.size() > 0) {

			formRelationManager.saveCtpTemplateRelationAuths(templateRelationAuthList);

		}
		// The workflow folder is the one createBusinessConfigBean recorded; an empty or unreadable
		// folder skips the workflow import.
		File workFlowFile = bizDataBean.getWorkFlowFile();
		if(workFlowFile != null) {
			File[] workFlowFiles = workFlowFile.listFiles();
			if(workFlowFiles != null && workFlowFiles.length > 0) {
				// The id map given to the workflow import is the package id map plus the
				// old-to-new workflow ids and any oldId_name entries for renamed templates. When
				// the bean already has an id map, putAll writes these pairs into that same map.
				Map<String, String> allMapIds = bizDataBean.getMapIds() == null ? new HashMap<String, String>() : bizDataBean.getMapIds();
				allMapIds.putAll(bizDataBean.getOldAndNewWorkFlowIds());
				Map<String, String> resultWorkFlow = wapi.importWorkFlow(workFlowFiles, allMapIds);
				// A failed import is logged and thrown, so the import is rolled back. A null
				// result counts as success.
				if (resultWorkFlow != null && !"true".equals(resultWorkFlow.get("success"))) {
					LOGGER.error("导入工作流失败：" + resultWorkFlow.get("msg"));
					throw new BusinessException("导入工作流失败：" + resultWorkFlow.get("msg"));
				}
			}
		}
	}

	/**
	 * Biz maps are saved before their items, and each list only when it is not empty.
	 */
	private void saveCtpBizMap(BusinessConfigBean bizDataBean) throws BusinessException {
		List<CtpBizMap> bizMapList = bizDataBean.getCtpBizMapList();
		List<CtpBizMapItem> bizMapItemList = bizDataBean.getCtpBizMapItemList();

		if (Strings.isNotEmpty(bizMapList)) {
			bizMapManager.saveAllBizMap(bizMapList);
		}
		if (Strings.isNotEmpty(bizMapItemList)) {
			bizMapItemManager.saveBizMapItem(bizMapItemList);
		}
	}

	/**
	 * Assigns new physical table names for the imported forms. tableMap holds, per form id, the
	 * comma-joined names from the exported FormTable element. Each name gets a number from a
	 * counter seeded by formManager.getFormTableNumber with the form's table count. Two maps come
	 * out: old name to placeholder (form id, underscore, new name in upper case) and placeholder
	 * to final name.
	 */
	private void createFormTableMap(Map<Long, Map<String, String>> tableMapCache, BusinessConfigBean bizDataBean, Map<String, String> formIdTableNameMap) throws BusinessException {
		Map<String, String> oldAndNewTableMap = new HashMap<String, String>();

		Map<Long, String> tableMap = bizDataBean.getFormTableMap();
		for(Map.Entry<Long, String> tableEntry : tableMap.entrySet()) {
			String tableNameStr = tableEntry.getValue();
			// Exported names end with a comma, and String.split drops trailing empty strings, so
			// no empty table name appears.
			String[] tableNames = tableNameStr.split(",");
			// The counter is incremented before each use, so n tables receive seed+1 through
			// seed+n.
			long num = formManager.getFormTableNumber(tableNames.length);
			for(String string : tableNames) {
				// Example: for form 100 with seed 20, the first table gets getFieldNumByCount(21,
				// 4). A master table's final name is the master prefix, an underscore and that
				// number; its placeholder is 100_ followed by the final name in upper case.
				String tableNum = StringUtils.getFieldNumByCount(++num, 4);
				String tableName = "";
				if(string.startsWith(Enums.TableType.MASTER.getTableSufName())) {
					tableName = Enums.TableType.MASTER.getTableSufName() + "_" + tableNum;
				} else if(string.startsWith(Enums.TableType.SLAVE.getTableSufName())) {
					tableName = Enums.TableType.SLAVE.getTableSufName() + "_" + tableNum;
				}
				// A name that starts with neither the master nor the slave prefix leaves tableName
				// empty, so its placeholder is just the form id and an underscore.
				oldAndNewTableMap.put(string, tableEntry.getKey() + "_" +tableName.toUpperCase());
				formIdTableNameMap.put(tableEntry.getKey() + "_" +tableName.toUpperCase(), tableName);
			}
			// The same oldAndNewTableMap instance is stored under every form id, so each form's
			// entry holds the old names of all forms handled in this call.
			tableMapCache.put(tableEntry.getKey(), oldAndNewTableMap);
		}
	}


	/**
	 * Loads each imported form into the form cache, validates its field input types and creates
	 * its database tables through formDataDAO. Definitions whose bind form code had to be blanked
	 * are merged back in one call after the loop.
	 */
	private void createTableToDB(BusinessConfigBean bizDataBean) throws BusinessException {
		List<FormDefinition> list = bizDataBean.getFormDefinitionList();
		List<FormDefinition> needUpdateFormDefinition = new ArrayList<FormDefinition>();
		if(list != null && list.size() > 0) {
			for (FormDefinition form : list) {
				formCacheManager.initForm(form.getId());
				FormBean formBean = formCacheManager.getForm(form.getId());
				//直连的表单，需要置空凭证编号
				if (formBean.getBind() != null && formBean.getBind().getFormCode() != null && !"".equals(formBean.getBind().getFormCode())) {
					formBean.getBind().setFormCode("");
					// The bind info is serialised again from the form bean so the stored
					// definition matches the blanked form code.
					form.setAppbindInfo(formBean.getBindInfo());
					needUpdateFormDefinition.add(form);
				}
				FormUtil.validateFormBeanFieldInputType(formBean);
				if(formBean != null) {
					formDataDAO.saveTable4Db(formBean);
				}
			}
			// Only definitions whose bind info changed are merged.
			if(needUpdateFormDefinition.size() > 0){
				DBAgent.mergeAll(needUpdateFormDefinition);
			}
		}
	}

	/**
	 * 自动拼接名称后缀，当配置名称存在时，自动拼接1，如果拼接后1后还存在，则继续拼接，直到不存在为止！
	 * @param name
	 * @return
	 * @throws BusinessException
	 */
	private String directConfigName(String name) throws BusinessException {
		// Example: Sales stored gives Sales1, and if that is stored too, Sales11; each recursion
		// adds one 1.
		String returnName = name;
		boolean isExist = businessManager.checkBizConfigName(name, null);
		if(isExist) {
			returnName = name + "1";
			return directConfigName(returnName);
		}

		return returnName;
	}

	/**
	 * 自动拼接名称新缀，当名称存在时，自动拼接1，如果拼接后1后还存在，则继续拼接，直到不存在为止！
	 *
	 * @param name
	 * @return
	 * @throws BusinessException
	 */
	private String directBizMapName(String name, List<String> nameList) throws BusinessException {
		// Besides stored maps, the name must not be in nameList, which holds the names chosen
		// earlier in this import. importBizMapFormXML adds each chosen name there, so two maps
		// named Plan in one package become Plan and Plan1.
		String rename = name;
		boolean isExist = bizMapManager.checkExistsNameForAjax(name);
		if (!isExist && !nameList.contains(rename)) {
			return rename;
		} else {
			rename = name + "1";
			return directBizMapName(rename, nameList);
		}
	}

	/**
	 * Saves the package's enums and items. An enum of type 3 is matched by name with an existing
	 * enum and is not saved when a match is found; its old id is remembered as the existing id so
	 * child enums can point to it. Other enums get the current account (only if they had an
	 * account), a creator and owner for types 7 and 8, and a unique name, and are saved with all
	 * their items.
	 */
	private void saveValidateEnumToDB(Map<CtpEnum, List<CtpEnumItem>> enumMap, BusinessConfigBean bizDataBean) throws BusinessException {

		List<CtpEnum> needSaveEnumList = new ArrayList<CtpEnum>();
		List<CtpEnumItem> needSaveEnumItemList = new ArrayList<CtpEnumItem>();

		Set<String> enumNameMap = new HashSet<String>();

		if(enumMap != null && enumMap.size() > 0 ) {
			// 保存枚举新旧关系
			Map<Long, Long> oldAndNewEnumTypeId = new HashMap<Long, Long>();
			// enumMap is a HashMap keyed by CtpEnum, so entries are visited in hash order, not
			// package order. That order decides which of two same-named enums receives the extra
			// 1.
			for(Map.Entry<CtpEnum, List<CtpEnumItem>> enumEntry : enumMap.entrySet()) {
				CtpEnum ctpEnum = enumEntry.getKey();
				if(ctpEnum == null) {
					continue;
				}
				// 如果是共享枚举，则判断有没有该枚举，有就不导入
				if (ctpEnum.getEnumtype() == 3) {
					// A match found here is reused, and the enum and its items are left out of the
					// save.
					CtpEnumBean result = this.getCtpEnumBySameEnumName(ctpEnum);
					if (result != null) {
						oldAndNewEnumTypeId.put(ctpEnum.getId(), result.getId());
						continue;
					}
				}
				// Enums without an account stay without one; all others are moved to the current
				// account.
				if(ctpEnum.getOrgAccountId() != null) {
					ctpEnum.setOrgAccountId(AppContext.currentAccountId());
				}
				if (ctpEnum.getEnumtype() ==7 || ctpEnum.getEnumtype() == 8 ) {
					ctpEnum.setCreateMemberId(AppContext.currentUserId());
					ctpEnum.setBelongMemberId(AppContext.currentUserId());
				}
				// 如果发现相同名称的，则要把名称备注上1，防止出现名称完全一致的枚举
				ctpEnum.setEnumname(directEnumName(ctpEnum, enumNameMap));
				needSaveEnumList.add(ctpEnum);
				needSaveEnumItemList.addAll(enumEntry.getValue());
			}

			// Only children whose parent was a matched type-3 enum are repointed. Parents saved in
			// this import keep the id already written into the package text.
			for (CtpEnum enumBean :  needSaveEnumList) {
				// 所以如果该是是子枚举的话，就把父枚举iD换成新生成的id
				if(enumBean.getEnumtype() != 3) {
					if (oldAndNewEnumTypeId.containsKey(enumBean.getParentId())) {
						enumBean.setParentId(oldAndNewEnumTypeId.get(enumBean.getParentId()));
					}
				}
			}

			// Saving, caching and recording for rollback happen only when at least one enum
			// remains.
			if(needSaveEnumList.size() > 0) {
				DBAgent.saveAll(needSaveEnumList);
				enumManagerNew.updateEnumCache(needSaveEnumList);
				bizDataBean.setNeedSaveEnumList(needSaveEnumList);
			}
			if(needSaveEnumItemList.size() > 0) {
				DBAgent.saveAll(needSaveEnumItemList);
				enumManagerNew.updateEnumItemCache(needSaveEnumItemList);
			}
		}
	}

	 /**
	  * Finds a free name by appending 1 and recursing. For types 7 and 8 the check is against the
	  * account's business enums or business image enums; other types ask enumManagerNew. A name
	  * that is free in the system must also be new within this import, tracked in enumNameSet,
	  * which receives each accepted name. Example: Colour stored and Colour1 taken by an earlier
	  * enum of the package gives Colour11. The name is changed on ctpEnum as well as returned.
	  */
	 private  String directEnumName(CtpEnum ctpEnum, Set<String> enumNameSet) throws BusinessException {
		boolean isExistAllSame = false;
		if(ctpEnum.getEnumtype() == 7) {
			List<CtpEnumBean> enumList = enumManagerNew.getUserBusinessEnums(ctpEnum.getOrgAccountId());
			isExistAllSame = isExistSameEnumName(ctpEnum, enumList);
		} else if (ctpEnum.getEnumtype() == 8) {
			List<CtpEnumBean> enumList = enumManagerNew.getUserBusinessImageEnums(ctpEnum.getOrgAccountId());
			 isExistAllSame = isExistSameEnumName(ctpEnum, enumList);
		} else {
			isExistAllSame = enumManagerNew.isExistSameEnumName(ctpEnum);
		}

		if(isExistAllSame) {
			ctpEnum.setEnumname(ctpEnum.getEnumname() + "1");
			return directEnumName(ctpEnum, enumNameSet);
		} else {
			// 如果相同，则做备注
			if(!enumNameSet.add(ctpEnum.getEnumname())) {
				// A name already used in this import also gets a 1, and the system check is
				// repeated for the new name.
				ctpEnum.setEnumname(ctpEnum.getEnumname() + "1");
				return directEnumName(ctpEnum, enumNameSet);
			}
		}
		return ctpEnum == null ? "" : ctpEnum.getEnumname();
	}

	 /**
	  * True when any bean in enumList has exactly the same name; a null or empty list gives false.
	  */
	 private boolean isExistSameEnumName(CtpEnum ctpEnum, List<CtpEnumBean> enumList ) {
		boolean isExistAllSame = false;
		if(Strings.isNotEmpty(enumList)) {
			Iterator<CtpEnumBean> iterator = enumList.iterator();
			while(iterator.hasNext()) {
				CtpEnumBean enumBean = iterator.next();
				if(ctpEnum.getEnumname().equals(enumBean.getEnumname())) {
					isExistAllSame = true;
					break;
				}
			}
		}
		return isExistAllSame;

	}

	/**
	 * Looks up an existing enum for a shared import. Category -3 searches business enums, -4
	 * business image enums, and anything else searches all organisation enums plus the account's
	 * image enums. Only the first bean with the same name is examined. It is returned when both
	 * account ids are null, or when the package enum has an account and the bean belongs to the
	 * current account; otherwise the result is null.
	 */
	private CtpEnumBean getCtpEnumBySameEnumName(CtpEnum ctpEnum) throws BusinessException {
		CtpEnumBean result = null;
		List<CtpEnumBean> userEnums = null;
		if(ctpEnum.getCategory() == -3){
			  userEnums = enumManagerNew.getUserBusinessEnums(ctpEnum.getOrgAccountId());
		} else if(ctpEnum.getCategory() == -4){
			  userEnums = enumManagerNew.getUserBusinessImageEnums(ctpEnum.getOrgAccountId());
		}else {
			  // The image enums are appended to the list getAllOrgCtpEnum returned.
			  userEnums = enumManagerNew.getAllOrgCtpEnum(ctpEnum.getOrgAccountId());
			userEnums.addAll(enumManagerNew.getUserImageEnums(ctpEnum.getOrgAccountId()));
		}

		if(userEnums != null) {
			for(CtpEnumBean bean : userEnums) {
				if(ctpEnum.getEnumname().equals(bean.getEnumname())) {

					if(null == ctpEnum.getOrgAccountId()) {
						if(null == bean.getOrgAccountId()) result = bean;
					} else {
						if( (null != bean.getOrgAccountId()) && bean.getOrgAccountId().equals(AppContext.currentAccountId())) result = bean;
					}
					break;
				}
			}
		}

		return result;
	}

    /**
     * 保存分类至数据库,并且更新表单和业务模板的分类关联
     * @param bizDataBean 业务配置类
     * @throws BusinessException
     */
    private void saveValidateCategoryToDB(BusinessConfigBean bizDataBean) throws BusinessException{

        // Matches each imported template category with the current account's categories by name.
        // An unmatched category is prepared for saving under the current account and user; unless
        // it has one of the four govdoc types, it is moved under the form category and given the
        // form type. A matched category is not saved; instead its imported id is mapped to the
        // existing id, and form definitions and templates are repointed through that map.
        List<CtpTemplateCategory> needSaveList = new ArrayList<CtpTemplateCategory>();

        Map<Long,Long> modifyIdMap = new HashMap<Long, Long>();
        //1.接收参数，存储当前用户的account_id
        List<CtpTemplateCategory> categoryList = bizDataBean.getCtpTemplateCategoryList();
        if (categoryList != null && categoryList.size() > 0) {
            //I.通过分类名获取该分类名对应的分类记录,如果不存在进入II,存在进入III
            Long categoryId = Long.valueOf(ModuleType.form.getKey());
            // The form module key serves as the parent id of every new non-govdoc category.
            for(CtpTemplateCategory category : categoryList){

                List<CtpTemplateCategory> categorys = templateManager.getCategoryByName(category.getName(),AppContext.currentAccountId());
                //II.在当前单位下不存在相同名字的分类，将这个分类的所属单位修改为当前单位，接着将记录放入到
                //需要插入表单分类的集合中
                if (Strings.isEmpty(categorys)) {
                    category.setCreateDate(DateUtil.currentDate());
                    category.setCreateMember(AppContext.currentUserId());
                    category.setDelete(false);
                    category.setModifyDate(DateUtil.currentDate());
                    category.setModifyMember(AppContext.currentUserId());
                    category.setOrgAccountId(AppContext.currentAccountId());
                    category.setSort(0);
                    category.setState(0);
                    if(category.getType() != ModuleType.govdocExchange.getKey() && category.getType() != ModuleType.govdocRec.getKey() && category.getType() != ModuleType.govdocSend.getKey() && category.getType() != ModuleType.govdocSign.getKey()){
                        category.setParentId(categoryId);
                        category.setType(ModuleType.form.getKey());
                    }
                    needSaveList.add(category);
                } else {
                    //III.在当前单位下已存在同名的记录，记录下导入记录id与已存在记录id的对应
                    if(categorys.size() == 1){
                        // With several same-named categories, only one of form type is taken; if
                        // none has that type, the imported id stays unmapped and keeps pointing at
                        // a category that is never saved.
                        modifyIdMap.put(category.getId(), categorys.get(0).getId());
                    }else{
                        for(CtpTemplateCategory ctpTemplateCategory :categorys){
                            if(ctpTemplateCategory.getType()== (ModuleType.form.getKey())){
                                modifyIdMap.put(category.getId(), ctpTemplateCategory.getId());
                                break;
                            }
                        }
                    }
                }
            }

            //替换form的category
            List<FormDefinition> formList = bizDataBean.getFormDefinitionList();
            // Null definitions are dropped from the rebuilt list.
            List<FormDefinition> newFormList = new ArrayList<FormDefinition>();
            if(formList != null){
                for(FormDefinition form : formList){
                    if(form == null){
                        continue;
                    }
                    if(modifyIdMap.containsKey(form.getCategoryId())){
                        form.setCategoryId(modifyIdMap.get(form.getCategoryId()));
                    }
                    newFormList.add(form);
                }
                bizDataBean.setFormDefinitionList(newFormList);
            }

            //替换template的category
            List<CtpTemplate> templateList = bizDataBean.getCtpTemplateList();
            // directedTemplate collects the templates renamed so far, so directTemplateName can
            // avoid giving two of them the same subject.
            List<CtpTemplate> directedTemplate = new ArrayList<CtpTemplate>();
            List<CtpTemplate> newTemplateList = new ArrayList<CtpTemplate>();
            if(templateList != null){
                for(CtpTemplate template : templateList){
                    if(template == null){
                        continue;
                    }

                    if(modifyIdMap.containsKey(template.getCategoryId())){
                        //模板分类改成已存在的分类
                        template.setCategoryId(modifyIdMap.get(template.getCategoryId()));

                        // Only templates moved into an existing category are renamed and have
                        // their template number cleared.
                        String templateName = directTemplateName(directedTemplate,template,template.getCategoryId(), template.getSubject());
                        directedTemplate.add(template);
                        //清空模板编号
                        if(template.getTempleteNumber() != null && !"".equals(template.getTempleteNumber())){
                            template.setTempleteNumber("");
                        }

                        if(template.getWorkflowId() != null){
                            if(!templateName.equals(template.getSubject())){
                                // When renaming changed the subject, an entry of the package
                                // workflow id followed by _name, with the new subject, is added to
                                // OldAndNewWorkFlowIds. The map is rebuilt with the earlier pairs,
                                // and saveTemplateInfo passes all of them to the workflow import.
                                // newAndOld maps the template's new workflow id back to the
                                // package id.
                                String oldWorkFlowId = bizDataBean.getNewAndOldWorkFlowIds().get(template.getWorkflowId().toString());
                                Map<String, String> workflowTemplateName = new HashMap<String, String>();
                                workflowTemplateName.put(oldWorkFlowId + "_name", templateName);
                                if (bizDataBean.getOldAndNewWorkFlowIds() != null) {
                                    workflowTemplateName.putAll(bizDataBean.getOldAndNewWorkFlowIds());
                                }
                                bizDataBean.setOldAndNewWorkFlowIds(workflowTemplateName);
                            }
                        }
                        template.setSubject(templateName);
                    }

                    //保存时按模板ID唯一
                    if(!newTemplateList.contains(template)){
                    	// Every kept template is moved to the current account. When the package
                    	// has no categories, this method does nothing at all, including this
                    	// account change.
                    	template.setOrgAccountId(AppContext.currentAccountId());
                        newTemplateList.add(template);
                    }
                }
                bizDataBean.setCtpTemplateList(newTemplateList);
            }
            //3.保存分类信息
            if (needSaveList.size() > 0) {
                for (CtpTemplateCategory ctpTemplateCategory : needSaveList) {
                    // New categories whose own id equals one of the four govdoc keys of
                    // ApplicationCategoryEnum are not saved.
                    if(ctpTemplateCategory.getId().equals(new Long(ApplicationCategoryEnum.govdocSend.getKey())) ||
                            ctpTemplateCategory.getId().equals(new Long(ApplicationCategoryEnum.govdocRec.getKey())) ||
                            ctpTemplateCategory.getId().equals(new Long(ApplicationCategoryEnum.govdocSign.getKey())) ||
                            ctpTemplateCategory.getId().equals(new Long(ApplicationCategoryEnum.govdocExchange.getKey()))){
                        continue;
                    }
                    templateManager.saveCtpTemplateCategory(ctpTemplateCategory);

                }
            }
        }
    }

    /**
     * Appends 1 until checkTemplateCode finds neither a template with that number nor a cached
     * form bound with that form code.
     */
    private String directTemplateCode(String templateCode){
        boolean isSameCode = checkTemplateCode(templateCode);
        if(isSameCode){
            String newTemplateCode = templateCode  + "1";
            return directTemplateCode(newTemplateCode);
        }
        return templateCode;
    }

    private boolean checkTemplateCode(String templateCode){
        CtpTemplate ct = templateManager.getTempleteByTemplateNumber(templateCode);
        if(ct != null){
            return true;
        }else{
            List<FormBean> fList = FormService.getForms();
            for(FormBean f : fList){
                if(f.getBind()!= null && f.getBind().getFormCode() != null && f.getBind().getFormCode().equals(templateCode)){
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns a subject free both among stored templates and among the templates in list, other
     * than the template itself. Example: with Order stored, the result is Order1. If an earlier
     * template in list is already Order1, the next pass yields Order11.
     */
    private String directTemplateName(List<CtpTemplate> list ,CtpTemplate template,Long categoryId,String name){

        String returnName = name;
        boolean isSame = checkCtpTemplateName(template,categoryId,name);
        if(isSame){
            returnName = name + "1";
            return directTemplateName(list,template,categoryId,returnName);
        }else{
            boolean hasSame = false;
            for(CtpTemplate temp : list){
                if(!temp.getId().equals(template.getId())){
                    if(temp.getSubject().equals(returnName) ){
                        returnName = name + "1";
                        hasSame = true;
                        break;
                    }
                }
            }
            if(hasSame){
                return directTemplateName(list, template, categoryId, returnName);
            }else{
                return returnName;
            }
        }
    }

    /**
     * True when any stored template found by this subject is not deleted; only the name goes into
     * the lookup.
     */
    private boolean checkCtpTemplateName(CtpTemplate template,Long categoryId,String name){

        boolean isSame = false;
        List<CtpTemplate> cList = templateManager.getCtpTemplates(null, name, null, null);
        if(cList!=null && cList.size()>0){
            for(CtpTemplate c : cList){
                if(!c.isDelete()){
                    isSame = true;
                    break;
                }
            }
        }
        return isSame;
    }

   /** 单据编号变量 */
    private void directSerialNumberName(BusinessConfigBean bizDataBean) throws BusinessException{

        // Gives every imported serial number variable a name that is free in the account's cache
        // and among names chosen earlier in this import, and records each rename from old to new.
        // The renames are carried into formula expressions, into quoted Value elements of
        // expressionXml, and into showName attributes of form resources with property type 104.
        // Each serial is also moved to the current account and restarted at its minimum value.
        List<FormSerialNumber> serialList = bizDataBean.getFormSerialNumberList();
        Map<String,String> serialNameMap = new HashMap<String,String>();
        if(serialList != null && serialList.size() > 0){
            List<FormSerialNumber> newList = new ArrayList<FormSerialNumber>();
            List<String> serialNameTemp = new ArrayList<String>();
            for(FormSerialNumber serial : serialList){
                // serialNameTemp grows with each accepted name, so two serials named No in one
                // package become No and No1.
                String name = checkSerialNumberName(serial.getVariableName(), serialNameTemp);
                serialNameTemp.add(name);
                if(!name.equals(serial.getVariableName())){
                    serialNameMap.put(serial.getVariableName(), name);
                    serial.setVariableName(name);
                }
                serial.setAccountId(AppContext.currentAccountId());
                serial.setCreateDate(new Date());
                serial.setValue(serial.getMinValue());
                newList.add(serial);
            }
            bizDataBean.setFormSerialNumberList(newList);
        }
        //处理公式当中的serialName值
        List<CtpFormula> formulaList = bizDataBean.getCtpFormulaList();
        // The formula rewrite is skipped when nothing was renamed.
        if(formulaList!= null && formulaList.size()>0 && serialNameMap.size()>0){
            List<CtpFormula> newList = new ArrayList<CtpFormula>();
            for(CtpFormula  formula : formulaList){
                String expressionFormula = getSeriaNumberFormula(formula.getExpression(),serialNameMap);
                String expressionXml = formula.getExpressionXml();
                // The XML may hold the quote either literally or as &apos;, so both spellings are
                // replaced.
                for(Entry<String, String> serialKey:serialNameMap.entrySet()){
                    String beforeName = "<Value value=\"\'"+serialKey.getKey()+"\'\"/>";
                    String afterName = "<Value value=\"\'"+serialKey.getValue()+"\'\"/>";
                    expressionXml = expressionXml.replace(beforeName,afterName );
                    beforeName = "<Value value=\"&apos;"+serialKey.getKey()+"&apos;\"/>";
                    afterName = "<Value value=\"&apos;"+serialKey.getValue()+"&apos;\"/>";
                    expressionXml = expressionXml.replace(beforeName,afterName );
                }
                formula.setExpression(expressionFormula);
                formula.setExpressionXml(expressionXml);
                if(!newList.contains(formula)){
                    newList.add(formula);
                }
            }
            bizDataBean.setCtpFormulaList(newList);
        }
        //处理formResource中字段替换下
        List<FormResource> list =  bizDataBean.getFormResourceList();
        List<FormResource> newList = new ArrayList<FormResource>();
        if(list != null && list.size() > 0){
            for(FormResource fr : list){
                // Resources of other property types are only deduplicated.
                if(fr.getPropertyType()==104 && serialNameMap.size()>0){
                    String content = fr.getContent();
                    for(Entry<String, String> serialKey:serialNameMap.entrySet()){
                        String beforeName = "showName=\""+serialKey.getKey()+"\"";
                        String afterName = "showName=\""+serialKey.getValue()+"\"";
                        content=content.replace(beforeName, afterName);
                    }
                    fr.setContent(content);
                }
                if(!newList.contains(fr)){
                    newList.add(fr);
                }
            }
            bizDataBean.setFormResourceList(newList);
        }
    }

    /**
     * Renames the argument of each serialNumber call with single or double quotes, with spaces
     * allowed around the parentheses. Example: with SN mapped to SN1, serialNumber("SN") becomes
     * serialNumber('SN1'). Double quotes in every matched call become single quotes, even when no
     * rename applies. The matcher scans the original text, while replacements go into the formula
     * variable.
     */
    private String getSeriaNumberFormula(String formula,Map<String,String> serialNumberMap){
        String formulaPattern = "serialNumber\\s*\\(\\s*('|\")([^'\"]*)('|\")\\s*\\)";
        Pattern p = Pattern.compile(formulaPattern);
        Matcher m = p.matcher(formula);
        while (m.find()) {
            String group = m.group();
            group = group.replace("\"", "'");
            String serialName = "";
            String serStr = group;
            // Splitting on the quote gives the function head, the name and the closing part, so
            // arrayStr[1] is the name; a blank name is left alone.
            String[] arrayStr = group.split("'");
            if (null != arrayStr && arrayStr.length > 2) {
                    serialName = arrayStr[1];
            }
            if (Strings.isNotBlank(serialName)) {
                String newName = serialNumberMap.get(serialName);
                if (Strings.isNotBlank(newName)) {
                    serStr = serStr.replace(serialName, newName);
                }
            }
            formula = formula.replace(m.group(), serStr);
        }
        return formula;
    }

    /**
     * Stage one for form definitions. Each definition gets a name that is free in the account and
     * within the package, along with fresh creation and modification times. Old table names in its
     * field, view, query, bind, trigger and extension XML are replaced with placeholders.
     * directFormDefinition2 repeats the naming and stamping and then swaps the placeholders for
     * final names.
     */
    private void directFormDefinition(Map<Long,Map<String,String>> tableNameMap,BusinessConfigBean bizDataBean,Map<String,String> formIdTableNameMap) throws BusinessException{

        //表单定义
        List<FormDefinition> newList = new ArrayList<FormDefinition>();
        List<FormDefinition> formList = bizDataBean.getFormDefinitionList();
        if(formList != null && formList.size() > 0){
            for(FormDefinition form : formList){
                // Stored forms of the current account are checked first, then the other
                // definitions of this package.
                String formName = checkFormName(form.getName());
                formName = checkFormName(formName,form,bizDataBean);
                form.setName(formName);
                form.setCreateTime(new Date());
                form.setModifyTime(new Date());
                // The table map is keyed by the definition id, the same key createFormTableMap
                // used.
                Map<String,String> oldAndNewTableName = tableNameMap.get(form.getId());
                directFormDefinition3(oldAndNewTableName,form);
                if(!newList.contains(form)){
                    newList.add(form);
                }
            }
            bizDataBean.setFormDefinitionList(newList);
        }
        directFormDefinition2(bizDataBean,formIdTableNameMap);
    }

    private void directFormDefinition2(BusinessConfigBean bizDataBean,Map<String,String> formIdTableNameMap) throws BusinessException{

        //表单定义
        List<FormDefinition> newList = new ArrayList<FormDefinition>();
        List<FormDefinition> formList = bizDataBean.getFormDefinitionList();
        if(formList != null && formList.size() > 0){
            for(FormDefinition form : formList){
                String formName = checkFormName(form.getName());
                formName = checkFormName(formName,form,bizDataBean);
                form.setName(formName);
                form.setCreateTime(new Date());
                form.setModifyTime(new Date());
                directFormDefinition3(formIdTableNameMap,form);
                if(!newList.contains(form)){
                    newList.add(form);
                }
            }
            bizDataBean.setFormDefinitionList(newList);
        }
    }

    /**
     * Applies every entry of the map as a plain text replacement to six XML fields of the
     * definition, treating null fields as empty. Replacements happen in the map's iteration order.
     */
    private void directFormDefinition3(Map<String,String> formIdTableNameMap,FormDefinition form){
        String fieldInfo = form.getFieldInfo() == null?"":form.getFieldInfo();
        String viewInfo = form.getViewInfo() == null?"":form.getViewInfo();
        String queryInfo = form.getQueryInfo() == null ?"":form.getQueryInfo();
        String bindInfo = form.getAppbindInfo() == null ? "" : form.getAppbindInfo();
        String triggerInfo = form.getTriggerInfo() == null ? "" : form.getTriggerInfo();
        String extendInfo = form.getExtensionsInfo() == null ? "" : form.getExtensionsInfo();
        for(Entry<String, String> tableKey:formIdTableNameMap.entrySet()){
            fieldInfo = fieldInfo.replace(tableKey.getKey(), tableKey.getValue());
            viewInfo = viewInfo.replace(tableKey.getKey(), tableKey.getValue());
            queryInfo= queryInfo.replace(tableKey.getKey(), tableKey.getValue());
            bindInfo = bindInfo.replace(tableKey.getKey(), tableKey.getValue());
            triggerInfo = triggerInfo.replace(tableKey.getKey(), tableKey.getValue());
            extendInfo = extendInfo.replace(tableKey.getKey(), tableKey.getValue());
        }
        form.setFieldInfo(fieldInfo);
        form.setViewInfo(viewInfo);
        form.setQueryInfo(queryInfo);
        form.setAppbindInfo(bindInfo);
        form.setTriggerInfo(triggerInfo);
        form.setExtensionsInfo(extendInfo);
    }

    /**
     * Stage one for form resources: old table names in each resource's content become the
     * placeholders of its form; directFormResource2 then turns placeholders into final names.
     */
    private void directFormResource(Map<Long,Map<String,String>> tableNameMap,BusinessConfigBean bizDataBean,Map<String,String> formIdTableNameMap) throws BusinessException{

        List<FormResource> newList = new ArrayList<FormResource>();
        List<FormResource> formResourceList = bizDataBean.getFormResourceList();

        if(formResourceList != null && formResourceList.size() > 0){
            for(FormResource formResource:formResourceList){
                Map<String,String> oldAndNewTableName = tableNameMap.get(formResource.getFormId());
                String content = formResource.getContent();
                for(Entry<String, String> tableKey:oldAndNewTableName.entrySet()){
                    content = content.replace(tableKey.getKey(), tableKey.getValue());
                }
                formResource.setContent(content);
                if(!newList.contains(formResource)){
                    newList.add(formResource);
                }
            }
            bizDataBean.setFormResourceList(newList);
        }
        directFormResource2(bizDataBean,formIdTableNameMap);
    }

    /**
     * Stage two applies the whole placeholder map to every resource; placeholders carry their form
     * id, so only entries of the resource's own form can match.
     */
    private void directFormResource2(BusinessConfigBean bizDataBean,Map<String,String> formIdTableNameMap) throws BusinessException{

        List<FormResource> newList = new ArrayList<FormResource>();
        List<FormResource> formResourceList = bizDataBean.getFormResourceList();

        if(formResourceList != null && formResourceList.size() > 0){
            for(FormResource formResource:formResourceList){
                String content = formResource.getContent();
                for(Entry<String, String> tableKey:formIdTableNameMap.entrySet()){
                    content = content.replace(tableKey.getKey(), tableKey.getValue());
                }
                formResource.setContent(content);
                if(!newList.contains(formResource)){
                    newList.add(formResource);
                }
            }
            bizDataBean.setFormResourceList(newList);
        }
    }

    /**
     * Appends 1 until no form definition of the current account has this name.
     */
    private String checkFormName(String formName) throws BusinessException{

        String returnName = formName;
        List<FormDefinition> list = formDefinitionDAO.selectByName(formName, AppContext.currentAccountId());
        if(Strings.isNotEmpty(list)){
            returnName = formName + "1";
            return checkFormName(returnName);
        }else{
            return returnName;
        }
    }

    /**
     * Appends 1 while another definition of this package, compared by id, has the same name. Only
     * package definitions are checked here, so callers check stored forms first.
     */
    private  String checkFormName(String formName,FormDefinition formDefinition,BusinessConfigBean bizDataBean) throws BusinessException{

        String returnName = formName;
        List<FormDefinition> list = bizDataBean.getFormDefinitionList();
        boolean isHasName = false;

        for(FormDefinition form : list){
            if(form.getName() != null){
                if(form.getName().equals(formName) && !form.getId().equals(formDefinition.getId())){
                    isHasName = true;
                    formName = formName + "1";
                    break;
                }
            }
        }
        if(isHasName){
            return checkFormName(formName,formDefinition,bizDataBean);
        }else{
            return returnName;
        }
    }

    /**
     * Appends 1 until the name is neither in the account's serial number cache nor in
     * serialNameTemp, the names already given in this import.
     */
    private String checkSerialNumberName(String name ,List<String> serialNameTemp){

        String returnName = name;
        FormSerialNumberBean fsnb = formCacheManager.getSerialNumberByName(name,AppContext.currentAccountId());
        if(fsnb == null && !serialNameTemp.contains(name)){
            return returnName;
        }else{
            returnName = name + "1";
            return checkSerialNumberName(returnName, serialNameTemp);
        }
    }

    /**
     * Collects module authorisations for export: those of every unbound-flow template entry of the
     * bind when the form is not a process form, plus those of every query of the form.
     */
    private List<FormModuleAuth> getAllModuleAuthList(FormBean formBean) {
        List<FormModuleAuth> moduleAuthList = new ArrayList<FormModuleAuth>();
        if (formBean.getFormType() != Enums.FormType.processesForm.getKey()) {
            Iterator<Map.Entry<String, FormBindAuthBean>> it = formBean.getBind().getUnFlowTemplateMap().entrySet().iterator();
            Map.Entry<String, FormBindAuthBean> tempEntry = null;
            while (it.hasNext()) {
                tempEntry = it.next();
                FormBindAuthBean ftb = tempEntry.getValue();
                moduleAuthList.addAll(ftb.getModuleAuthList());
            }
        }

        for (FormQueryBean query : formBean.getFormQueryList()) {
            moduleAuthList.addAll(query.getModuleAuthList());
        }
        return moduleAuthList;
    }

    /**
     * 将业务数据导出为xml的方法
     */
    @Override
    public String exportBiz4Xml(BizConfigBean bizConfig, BusinessConfigBean bizDataBean) throws Exception {
        // Builds the .sbdf text. The root egg element gets the configuration and its items, with
        // biz maps, then Enum-list and the categories, and the Form-list last. Enum, category and
        // workflow ids are gathered into bizDataBean while forms are written, so exportEnum4xml
        // and exportCategory4xml must run after the form loop. exportEgg later reads the form,
        // workflow, enum image and biz map image ids left in the bean. A configuration without
        // exportable forms is rejected.
        Document document = DocumentHelper.createDocument();
        document.setXMLEncoding("utf-8");
        Element rootElement = document.addElement("egg");
        List<Long> formIds = new ArrayList<Long>();
        //获取业务数据的信息
        exportBizObject(rootElement, bizConfig, formIds, bizDataBean);
        if (Strings.isEmpty(formIds)) {
            throw new BusinessException(ResourceUtil.getString("bizconfig.export.noform"));
        }
        //获取表单模板的数据信息
        Element formRootElement = DocumentHelper.createElement("Form-list");
        // Each form of the configuration is expanded to its related forms by
        // businessManager.getRelationFormBeans; the LinkedHashSet keeps them in first-seen order.
        Set<FormBean> exportRelationForms = new LinkedHashSet<FormBean>();
        for (Long formId : formIds) {
            FormBean fb = formCacheManager.getForm(formId);
            if (fb != null) {
                exportRelationForms.addAll(businessManager.getRelationFormBeans(fb, true, true, true, 1, 5, null));
            }
        }
        List<Long> needExportIds = new ArrayList<Long>();
        List<Long> notReplaceIds = new ArrayList<Long>();
        // needExportIds holds one Form element per form id even when several FormBean objects
        // share an id.
        for (FormBean fb : exportRelationForms) {
            Long exportId = fb.getId();
            if (!needExportIds.contains(exportId)) {
                needExportIds.add(exportId);
                Element formElement = DocumentHelper.createElement("Form");
                exportFormObject(formElement, fb, bizDataBean);
                formRootElement.add(formElement);
            }
            // Forms whose needCheckTotalNum is true go into the trailer. A package imported from
            // the form shop keeps these forms' ids unchanged.
            if (fb.needCheckTotalNum()) {
                notReplaceIds.add(exportId);
            }
        }
        bizDataBean.addNotReplaceId(notReplaceIds);
        exportEnum4xml(rootElement, bizDataBean);
        exportCategory4xml(rootElement, bizDataBean);
        // formIds is refilled with the ids of all exported forms, related ones included, for
        // exportEgg.
        formIds.clear();
        formIds.addAll(needExportIds);
        bizDataBean.setNeedExportFormIds(formIds);
        rootElement.add(formRootElement);
        // The trailer sits after the root element, so the text as a whole is not one XML document;
        // readObjectFromFile cuts it off before parsing.
        return document.asXML()+getNotReplaceIds(bizConfig,bizDataBean);
    }
    
    /**
     * Wraps the kept ids as JSON between the marker tags that readObjectFromFile searches for.
     */
    private String getNotReplaceIds(CtpBizConfig bizConfig, BusinessConfigBean bizDataBean){
        return "<BIZNOREPLACEIDSPRE>"+JSONUtils.toJSON(getNotReplaceList(bizConfig, bizDataBean))+"</BIZNOREPLACEIDSPRE>"; 
    }
    
    private List<Long> getNotReplaceList(CtpBizConfig bizConfig, BusinessConfigBean bizDataBean){
        List<Long> ids = new ArrayList<Long>();  //不需要替换数据的ID
        ids.addAll(bizDataBean.getNotNeedReplaceIds());
        return ids;
    }
    
    /**
     * 导出业务配置及其配置项
     */
    private void exportBizObject(Element rootElement, BizConfigBean bizConfig, List<Long> formList, BusinessConfigBean bizDataBean)
            throws BusinessException {
        // Writes the configuration as CDATA JSON, followed by an item list. Only items whose
        // source type needs import are written. Items backed by a form are skipped when that form
        // is disabled, except category and biz map items. Each item's main form id is added to
        // formList once, if the form is in the cache. Biz map items export their map tree, whose
        // elements go under the root before the item list is added.
        Element bizElement = BizConvertXmlUtil.createCDATAElement("CtpBizConfig", bizConfig.getConfig().toJSONnoAttr(), bizConfig.getId());
        rootElement.add(bizElement);
        List<CtpBizConfigItem> bizConfigItems = bizConfig.getItems();
        Element bizConfigListElement = BizConvertXmlUtil.createElement("CtpBizConfigItem-list");
        if (null != bizConfigItems) {
            List<Long> bizMapImgIds = new ArrayList<Long>();
            List<Long> bizMapIdTem = new ArrayList<Long>();
            for (CtpBizConfigItem ctpConfig : bizConfigItems) {
                Enums.SourceType type = Enums.SourceType.getEnumByKey(ctpConfig.getSourceType());
                if (type != null && type.isNeedImport()) {
                    if (type != Enums.SourceType.SOURCE_TYPE_CATG && type != Enums.SourceType.SOURCE_TYPE_BIZMAP && !formCacheManager.isEnabled(ctpConfig.getFormAppmainId())) {
                        continue;
                    }
                    Element bizItemElement = BizConvertXmlUtil.createElement("CtpBizConfigItem-element");
                    bizItemElement.add(BizConvertXmlUtil.createCDATAElement("CtpBizConfigItem", ctpConfig.toJSONnoAttr(), ctpConfig.getId()));
                    // The contains check keeps formList free of repeats from items of this loop.
                    if (!formList.contains(ctpConfig.getFormAppmainId())) {
                        FormBean fb = formCacheManager.getForm(ctpConfig.getFormAppmainId());
                        if (fb != null) {
                            formList.add(ctpConfig.getFormAppmainId());
                        }
                    }
                    bizConfigListElement.add(bizItemElement);
                    if (type == Enums.SourceType.SOURCE_TYPE_BIZMAP) {
                        long mapId = ctpConfig.getSourceId();
                        CtpBizMap bizMapBean = bizMapManager.getBizMap(mapId);
                        exportBizMap4xml(rootElement, formList, bizMapBean, bizMapImgIds, bizMapIdTem);
                    }
                }
            }
            // The thumbnail ids gathered by exportBizMap4xml are handed to exportEgg through the
            // bean.
            bizDataBean.setBizMapImgIds(bizMapImgIds);
            rootElement.add(bizConfigListElement);
        }
    }

    /**
     * 导出表单
     */
    private void exportFormObject(Element rootElement, FormBean formBean, BusinessConfigBean bizDataBean) throws BusinessException {
        // Writes one form: definition, resources, owners, formulas and conditions, custom
        // functions, relations, serial numbers, flow templates, module authorisations, reports,
        // and a FormTable element holding comma-joined table names. Category, enum and workflow
        // ids found on the way are added to bizDataBean for the later steps of exportBiz4Xml and
        // exportEgg.
        Long formId = formBean.getId();
        FormDefinition formDefinition = formBean.toFormDefinition();
        Element formDefinitionElement = BizConvertXmlUtil.createCDATAElement("FormDefinition", formDefinition.toJSONnoAttr(), formDefinition.getId());
        rootElement.add(formDefinitionElement);
        // Category ids are collected without repeats; exportCategory4xml writes them after all
        // forms are done.
        List<Long> needExportCategoryIds = bizDataBean.getNeedExportCategoryIds();
        if (needExportCategoryIds == null) {
            needExportCategoryIds = new ArrayList<Long>();
        }
        if (!needExportCategoryIds.contains(formDefinition.getCategoryId())) {
            needExportCategoryIds.add(formDefinition.getCategoryId());
        }
        bizDataBean.setNeedExportCategoryIds(needExportCategoryIds);
        List<FormResource> resourceList = formCacheManager.getFormResourceDAO().selectByFormId(formId); //propertyType为0的资源只保留xsn、xsf、xml文件
        List<FormResource> newResourceList = new ArrayList<FormResource>();
        if (resourceList != null) {
            for (FormResource formResource : resourceList) {
                if (formResource == null) {
                    continue;
                }
                if (formResource.getResourceName() == null
                        || formResource.getPropertyType() != 0
                        || formResource.getResourceName().endsWith(".xsn")
                        || formResource.getResourceName().endsWith(".xsf")
                        || formResource.getResourceName().endsWith(".xml")) {
                    newResourceList.add(formResource);
                }
            }
        }
        Element resourceListElements = BizConvertXmlUtil.createNodeElement(newResourceList, "FormResource");
        if (null != resourceListElements) {
            rootElement.add(resourceListElements);
        }
        List<FormOwner> formOwnerList = formOwnerDAO.selectByFormId(formId);
        Element formOwnerListElements = BizConvertXmlUtil.createNodeElement(formOwnerList, "FormOwner");
        if (null != formOwnerListElements) {
            rootElement.add(formOwnerListElements);
        }

        List<CtpFormula> formulaList = formulaDAO.selectByModuleId(formId);
        Element formulaListElements = BizConvertXmlUtil.createNodeElement(formulaList, "CtpFormula");
        if (null != formulaListElements) {
            rootElement.add(formulaListElements);
        }
        List<CtpFormulaCondition> conditionList = formulaConditionDAO.selectByModuleId(formId);
        Element conditionListElements = BizConvertXmlUtil.createNodeElement(conditionList, "CtpFormulaCondition");
        if (null != conditionListElements) {
            rootElement.add(conditionListElements);
        }
        List<FormCustomFunction> functionList = formBean.getCustomFunctionList();
        Element functionListElements = BizConvertXmlUtil.createNodeElement(functionList, "FormCustomFunction");
        if (null != functionListElements) {
            rootElement.add(functionListElements);
        }
        List<FormRelation> relationList = formBean.getRelationList();
        Element relationListElements = BizConvertXmlUtil.createNodeElement(relationList, "FormRelation");
        if (null != relationListElements) {
            rootElement.add(relationListElements);
        }
        // Serial numbers are exported only when the form refers to some; they are loaded by id
        // through serialNumberDAO.
        List<Long> serialId = serialNumberManager.getSerialNumber4FormBean(formBean);
        if(null != serialId && serialId.size() > 0){
            List<FormSerialNumber> fsnList = serialNumberDAO.selectByIds(serialId);
            Element serialNumberListElements = BizConvertXmlUtil.createNodeElement(fsnList, "FormSerialNumber");
            if (null != serialNumberListElements) {
                rootElement.add(serialNumberListElements);
            }    
        }
        //导出枚举
        List<FormFieldBean> ffblist = formBean.getAllFieldBeans();
        if (null != ffblist) {
            // Enum ids gather in a LinkedHashSet across all exported forms, so each enum is
            // written once by exportEnum4xml.
            Set<Long> needExportEnumIds = bizDataBean.getNeedExportEnumIds();
            if (needExportEnumIds == null) {
                needExportEnumIds = new LinkedHashSet<Long>();
            }
            needExportEnumIds.addAll(formBean.getAllEnumIds());
            if (bizDataBean.getNeedExportEnumIds() != null) {
                needExportEnumIds.addAll(bizDataBean.getNeedExportEnumIds());
            }
            bizDataBean.setNeedExportEnumIds(needExportEnumIds);
        }
        //导出关联模板
        List<CtpTemplate> listCtpTemplate = FormService.getFormSystemTemplate(formBean.getId());
        // Each system template of the form becomes a FlowTemplate element; a null element from
        // exportTemplate4Xml is skipped.
        if (listCtpTemplate != null) {
            for (CtpTemplate template : listCtpTemplate) {
                if (template != null && template.getId() != null) {
                    Element templateElement = exportTemplate4Xml(Enums.SourceType.SOURCE_TYPE_FLOWTEMPLATE.getKey(), template.getId(), bizDataBean);
                    if (null != templateElement) {
                        rootElement.add(templateElement);
                    }
                }
            }
        }
        //导出表单授权
        List<FormModuleAuth> moduleAuthList = getAllModuleAuthList(formBean);
        if (null != moduleAuthList) {
            Element moduleAuthListElements = BizConvertXmlUtil.createNodeElement(moduleAuthList, "FormModuleAuth");
            rootElement.add(moduleAuthListElements);
        }
        //导出表单报表
        List<FormReportBean> reportList = formBean.getFormReportList();
        exportFormReport4Xml(rootElement, reportList);
        
        //导出表名
        List<FormTableBean> tableList = formBean.getTableList();
        // Every table name is followed by a comma, so two tables give name1,name2, which
        // createFormTableMap splits on import.
        if(tableList!=null) {
            StringBuffer sb = new StringBuffer("");
            for(FormTableBean table : tableList) {
                sb.append(table.getTableName()).append(",");
            }
            Element tableElement = BizConvertXmlUtil.createCDATAElement("FormTable", sb.toString(), null);
            rootElement.add(tableElement);
        }
    }

    /**
     * 导出表单报表
     */
    private void exportFormReport4Xml(Element rootElement, List<FormReportBean> reportList) {
        // Writes FormReport-list with one FormReport per report. Each holds its definition and,
        // when the report has authorisations, a ReportAuth-list of ReportAuth-element entries,
        // each with the authorisation and its details. Null authorisations are skipped.
        if (reportList != null) {
            Element reportListEle = BizConvertXmlUtil.createElement("FormReport-list");
            for (FormReportBean reportBean : reportList) {
                Element reportParent = BizConvertXmlUtil.createElement("FormReport");
                ReportDefinition reportDefi = reportBean.getReportDefinition();
                reportParent.add(BizConvertXmlUtil.createCDATAElement("ReportDefinition", reportDefi.toJSONnoAttr(), reportDefi.getId()));
                List<ReportAuth> reportAuthList = reportBean.getReportAuthList();
                if (reportAuthList != null) {
                    Element reportAuthParent = BizConvertXmlUtil.createElement("ReportAuth-list");
                    for (ReportAuth reportAuth : reportAuthList) {
                        if (reportAuth == null) {
                            continue;
                        }
                        Element reportAuthElement = BizConvertXmlUtil.createElement("ReportAuth-element");
                        reportAuthElement.add(BizConvertXmlUtil.createCDATAElement("ReportAuth", reportAuth.toJSONnoAttr(), reportAuth.getId()));
                        List<ReportAuthDetail> detailList = reportAuth.getReportAuthDetail();
                        if (detailList != null && detailList.size() > 0) {
                            reportAuthElement.add(BizConvertXmlUtil.createNodeElement(detailList, "ReportAuthDetail"));
                        }
                        reportAuthParent.add(reportAuthElement);
                    }
                    reportParent.add(reportAuthParent);
                }
                reportListEle.add(reportParent);
            }
            rootElement.add(reportListEle);

        }
    }

    /**
     * Builds the XML element for one template by source type. A flow template yields FlowTemplate
     * with the template, its supervision detail, supervisors and roles, main-body contents,
     * relation and template authorisations; it also records the category and workflow id in
     * bizDataBean. A missing template gives null. Base data and info management yield
     * UnFlowTemplate with contents, or null when reading them fails. Report, query and other types
     * give null.
     */
    private Element exportTemplate4Xml(int sourceType, Long sourceId, BusinessConfigBean bizDataBean) throws BusinessException {
        Element returnElement = null;

        if (sourceType == Enums.SourceType.SOURCE_TYPE_FLOWTEMPLATE.getKey()) {
            CtpTemplate ctpTemplate = templateManager.getCtpTemplate(sourceId);
            if (ctpTemplate == null) {
                return null;
            }
            Element flowElement = BizConvertXmlUtil.createElement("FlowTemplate");
            // The template's category joins the form categories so exportCategory4xml writes it
            // too.
            List<Long> needExportCategoryIds = bizDataBean.getNeedExportCategoryIds();
            if (needExportCategoryIds == null) {
                needExportCategoryIds = new ArrayList<Long>();
            }
            if (!needExportCategoryIds.contains(ctpTemplate.getCategoryId())) {
                needExportCategoryIds.add(ctpTemplate.getCategoryId());
            }
            bizDataBean.setNeedExportCategoryIds(needExportCategoryIds);
            if (null != ctpTemplate) {
                flowElement.add(BizConvertXmlUtil.createCDATAElement("CtpTemplate", ctpTemplate.toJSONnoAttr(), ctpTemplate.getId()));
                CtpSuperviseDetail superviseDetail = superviseManager.getSupervise(ctpTemplate.getId());
                if (null != superviseDetail) {
                    flowElement.add(BizConvertXmlUtil.createCDATAElement("CtpSuperviseDetail", superviseDetail.toJSONnoAttr(), superviseDetail.getId()));
                    List<CtpSupervisor> supervisors = superviseManager.getSupervisors(superviseDetail.getId());
                    if (supervisors != null) {
                        flowElement.add(BizConvertXmlUtil.createNodeElement(supervisors, "CtpSupervisor"));
                    }
                    List<CtpSuperviseTemplateRole> roleList = superviseManager.findRoleByTemplateId(ctpTemplate.getId());
                    if (roleList != null) {
                        flowElement.add(BizConvertXmlUtil.createNodeElement(roleList, "CtpSuperviseTemplateRole"));
                    }
                }
                // Main-body contents of flow templates are read with the collaboration module
                // type.
                MainbodyManager mainbodyMan = (MainbodyManager) AppContext.getBean("ctpMainbodyManager");
                List<CtpContentAll> ctpConList = mainbodyMan.getContentListByModuleIdAndModuleType(ModuleType.collaboration, ctpTemplate.getId());
                if (null != ctpConList) {
                    flowElement.add(BizConvertXmlUtil.createNodeElement(ctpConList, "CtpContentAll"));
                }
                List<CtpTemplateRelationAuth> relationAuths = formRelationManager.getCtpTemplateRelationAuths(ctpTemplate.getId());
                if (null != relationAuths) {
                    flowElement.add(BizConvertXmlUtil.createNodeElement(relationAuths, "CtpTemplateRelationAuth"));
                }
                List<CtpTemplateAuth> ctpTemAuthList = templateManager.getCtpTemplateAuths(ctpTemplate.getId(), ctpTemplate.getModuleType());
                if (null != ctpTemAuthList) {
                    flowElement.add(BizConvertXmlUtil.createNodeElement(ctpTemAuthList, "CtpTemplateAuth"));
                }
                // Workflow ids are kept as strings without repeats; exportEgg exports exactly
                // these workflows.
                List<String> needExportWorkFlowIds = bizDataBean.getNeedExportWorkFlowIds();
                if (needExportWorkFlowIds == null) {
                    needExportWorkFlowIds = new ArrayList<String>();
                }
                if (null != ctpTemplate.getWorkflowId()
                        && !"".equals(ctpTemplate.getWorkflowId().toString())
                        && !needExportWorkFlowIds.contains(ctpTemplate.getWorkflowId().toString())) {
                    needExportWorkFlowIds.add(ctpTemplate.getWorkflowId().toString());
                }
                bizDataBean.setNeedExportWorkFlowIds(needExportWorkFlowIds);
                returnElement = flowElement;
            }
        } else if (sourceType == Enums.SourceType.SOURCE_TYPE_BASEDATA.getKey() || sourceType == Enums.SourceType.SOURCE_TYPE_INFOMANAGE.getKey()) {
            // Base data contents are read with the unflowBasic module type, info management
            // contents with unflowInfo.
            Element unFlowElement = BizConvertXmlUtil.createElement("UnFlowTemplate");
            MainbodyManager mainbodyMan = (MainbodyManager) AppContext.getBean("ctpMainbodyManager");
            ModuleType mType = (sourceType == Enums.SourceType.SOURCE_TYPE_BASEDATA.getKey() ? ModuleType.unflowBasic : ModuleType.unflowInfo);
            try {
                List<CtpContentAll> ctpConList = mainbodyMan.getContentList(mType, sourceId, "-1");
                unFlowElement.add(BizConvertXmlUtil.createNodeElement(ctpConList, "CtpContentAll"));
                returnElement = unFlowElement;
            } catch (Exception e) {
                // A failure here is only logged and the template yields no element.
                LOGGER.error(e.getMessage());
            }

        } else if ((sourceType == Enums.SourceType.SOURCE_TYPE_REPORT.getKey()) || (sourceType == Enums.SourceType.SOURCE_TYPE_QUERY.getKey())) {
            //报表、查询类型不生成元素
        }
        return returnElement;
    }
    /**
     * 导出枚举
     *
     * @param rootEle
     * @param bizDataBean
     * @throws BusinessException
     */
    private void exportEnum4xml(Element rootEle,BusinessConfigBean bizDataBean) throws BusinessException{
        // Writes an Enum element with its items for every collected enum except those of type 1.
        // For any enum with a parent other than -1, type 1 included, it also writes an Enum
        // element for the parent without items; a parent shared by several children is written
        // once per child. Image ids of items of types 4 and 8 are gathered for
        // copyAttachmentToEgg.
        Set<Long> needExportEnumIds = bizDataBean.getNeedExportEnumIds();
        List<Long> needExportImageIds = bizDataBean.getNeedExportEnumImageIds();
        if(needExportImageIds==null){
            needExportImageIds = new ArrayList<Long>();
        }
        if(needExportEnumIds!=null&&needExportEnumIds.size()>0) {//不为空
            Element enumRoot = BizConvertXmlUtil.createElement("Enum-list");
            for(Long enumId:needExportEnumIds){
                CtpEnum ctpEnum = enumManagerNew.getEnum(enumId);
                if(ctpEnum!=null && 1 != ctpEnum.getEnumtype()) {
                    Element enumParent = BizConvertXmlUtil.createElement("Enum");
                    enumRoot.add(enumParent);
                    enumParent.add(BizConvertXmlUtil.createCDATAElement("CtpEnum", ctpEnum.toJSONnoAttr(), ctpEnum.getId()));
                    List<CtpEnumItem> enumItemList = enumManagerNew.getEmumItemByEmumId(enumId);
                    enumParent.add(BizConvertXmlUtil.createNodeElement(enumItemList, "CtpEnumItem"));

                    // Only enums of type 4 or 8 contribute image ids.
                    if((ctpEnum.getEnumtype()==4||ctpEnum.getEnumtype()==8)&&Strings.isNotEmpty(enumItemList)){
                        for(CtpEnumItem cei:enumItemList){
                            if(!needExportImageIds.contains(cei.getImageId())){
                                needExportImageIds.add(cei.getImageId());
                            }
                        }
                    }
                }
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
        // Writes every collected category id, from forms and flow templates, as
        // CtpTemplateCategory nodes directly under the root.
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
        // Writes a biz map and, recursively, the maps its items point to. bizMapIdTem holds the
        // maps already written, which stops repeats and cycles. Items of other source types add
        // their main form to formList unless isNeedOut excludes the type; any repeats are dropped
        // later through needExportIds. A nested map reaches the root before its parent, because
        // the parent is added only after its items are processed.
        if(bizMapIdTem.contains(bizMapBean.getId())){
            return;//防止重复
        }
        bizMapIdTem.add(bizMapBean.getId());
        Element bizMapElement = BizConvertXmlUtil.createCDATAElement("CtpBizMap", bizMapBean.toJSONnoAttr(), bizMapBean.getId());

        // All items of a map go into one CtpBizMapItem-element, the shape importBizMapFormXML
        // reads.
        Element bizMapItemListElement = BizConvertXmlUtil.createElement("CtpBizMapItem-list");    // 子表标签
        Element bizMapItemElement = BizConvertXmlUtil.createElement("CtpBizMapItem-element");

        // The map's thumbnail attachment id goes to bizMapImgIds for exportBizMapImg.
        bizMapImgIds.add(bizMapBean.getAttId());

        List<CtpBizMapItem> ctpBizMapItemList = bizMapItemManager.getBizMapItem(bizMapBean.getId());
        for (CtpBizMapItem ctpBizMapItem : ctpBizMapItemList) {
            Map<String, String> bizMapParams = ctpBizMapItem.getParams();
            // 如果业务映射中设置了业务模型字段
            if (String.valueOf(Enums.SourceType.SOURCE_TYPE_BIZMAP.getKey()).equals(bizMapParams.get("sourceType"))) {
                // sourceValue holds the nested map's id; an id with no map stops the recursion for
                // that item.
                CtpBizMap innerBizMap = bizMapManager.getBizMap(Long.valueOf(bizMapParams.get("sourceValue")));
                if(null != innerBizMap) {// 退出判断依据
                    // 递归查找其包含的模型
                    exportBizMap4xml(rootEle,formList,innerBizMap,bizMapImgIds,bizMapIdTem);
                }
            } else {
                // sourceType is parsed as an Integer here, so an item without one throws.
                if(!isNeedOut(Integer.valueOf(bizMapParams.get("sourceType")))){
                    continue;
                }
                //导出formlist
                long formAppmainId = Long.valueOf(bizMapParams.get("formAppmainId"));
                FormBean bizMapFb = formCacheManager.getForm(formAppmainId);
                if(bizMapFb!=null){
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
        // Copies each thumbnail to destPath/imgId/imgId plus the original extension.
        // importBizMapImg takes the folder name as the old image id and saves the first file
        // inside. Copy failures are logged and that image is skipped.
        if(Strings.isNotEmpty(bizMapImgIds)){
            for (Long bizMapImgId : bizMapImgIds) {
                //添加业务模型缩略图到导出文件包中
                V3XFile v3x = fileManager.getV3XFile(bizMapImgId);
                if (null != v3x) {
                    File imgFile = fileManager.getFile(v3x.getId(), v3x.getCreateDate());
                    if (imgFile != null) {
                        try {
                            File destFile = new File(
                                    destPath + bizMapImgId + File.separator + bizMapImgId + v3x.getFilename().substring(v3x.getFilename().lastIndexOf(".")));
                            FileUtil.copyFile(imgFile, destFile);
                        } catch (Exception e) {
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
        // Copies the template attachment of each form that has one to destPath/formId/randomName.
        // desc.xml records, for each random name, the template file name to restore on import.
        // Only the first attachment of the form's reference is exported. desc.xml is written
        // whenever formIds is not empty, even if no form had such an attachment.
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
                        V3XFile v3x = fileManager.getV3XFile(atts.get(0).getFileUrl());
                        if (v3x != null) {
                            File imgFile = fileManager.getFile(v3x.getId(), v3x.getCreateDate());
                            try {
                                // The random name is what importFormContent looks up in desc.xml
                                // to recover the template file name.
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
            writeFile(destPath, "desc.xml", document.asXML());
        }
    }

    /**
     * Parses XML text with dom4j after turning off external general entities, external parameter
     * entities and external DTD loading; a parser that rejects one of these features ends in
     * DocumentException.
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
     * False for the eleven source types listed, true for any other; exportBizMap4xml adds no form
     * for items whose type gives false.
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
        // Reads every CtpBizMap element under the root with its items and assigns creator,
        // modifier, times, current account and state 2. Each name is made unique against stored
        // maps and maps earlier in this package. Maps and items are appended to the bean's lists.
        // Config items of biz-map type then take the possibly renamed names of their maps.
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
                ctpBizMap.setState(2);

                // The chosen name is added to nameTemp right after, so the next map of the package
                // is checked against it.
                ctpBizMap.setName(directBizMapName(ctpBizMap.getName(), nameTemp));
                nameTemp.add(ctpBizMap.getName());

                ctpBizMapList.add(ctpBizMap);

                // Each map element must carry CtpBizMapItem-list with a CtpBizMapItem-element
                // inside, as exportBizMap4xml writes it.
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

            reCfgBizMapName(bizDataBean.getCtpBizConfigItemList(), ctpBizMapList);
        }
    }

    /**
     * Indexes the maps by id and gives each config item of biz-map type the name of the map whose
     * id equals its source id. Both ids went through the same id replacement, so they still match.
     */
    private void reCfgBizMapName(List<CtpBizConfigItem> bizCfgItemList, List<CtpBizMap> bizMapList) {
        Map<Long, CtpBizMap> bizMaps = new HashMap<Long, CtpBizMap>();
        for (CtpBizMap bizMap : bizMapList) {
            bizMaps.put(bizMap.getId(), bizMap);
        }
        for (CtpBizConfigItem bizCfgItem : bizCfgItemList) {
            if (bizCfgItem.getSourceType().intValue() == Enums.SourceType.SOURCE_TYPE_BIZMAP.getKey()) {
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
        // Saves the first file of each subfolder as a form file and maps the folder name, which is
        // the old thumbnail attachment id, to the new file id. The map is set on the bean only
        // when it is not empty.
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
                        bizMapImgToResIds.put(imgId, newImgId.toString());
                    }
                }
            }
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
        // Restores form template attachments written by exportFormContent. desc.xml gives the
        // original file name for each exported random name; if it is missing or unreadable, the
        // name lookup yields null. Each subfolder whose name is an old form id in the id map has
        // its first file saved and attached to the new form id under a fresh sub-reference. The
        // definition's extension XML Attachment element is then updated with that sub-reference
        // and file id.
        File[] files = dir.listFiles();
        File descFile = new File(dir,"desc.xml");
        Map<String,String> idNameMap = new HashMap<String, String>();
        // A parse failure of desc.xml is only logged and the import goes on.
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
            // The id map was set by readObjectFromFile, which createBusinessConfigBean runs before
            // this method.
            Map<String, String> idMap = bizDataBean.getMapIds();
            for(File file : files){
                String formId = file.getName();
                if(idMap.containsKey(formId)){//只有对应上的formid需要导入
                    Long newFormId = Long.valueOf(idMap.get(formId));
                    // Each restored attachment gets a new random sub-reference, written both to
                    // the attachment and to the definition's XML.
                    Long newSubId = UUIDUtil.getUUIDLong();
                    File[] contentFiles = file.listFiles();
                    File contentFile = contentFiles!=null&&contentFiles.length>0 ? contentFiles[0] : null;
                    if(contentFile!=null){
                        // The file is saved under the collaboration category with the template
                        // file name from desc.xml.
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
                        // A definition without extension XML, or whose XML has no Attachment
                        // element, keeps its XML unchanged; a parse failure is logged.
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
        // For each exported form, copies the first resource whose name contains .xsn to
        // path/resourceId/. The file is renamed to a random long id with .xsn when its stored name
        // ends with .xsn. importAttach reads these folders back, taking the folder name as the old
        // resource id. The loop for a form stops at the first such resource even when its file
        // record or file is missing.
        if(null != formIds && formIds.size() > 0) {
            for (Long formId : formIds) {
                List<FormResource> resourceList = formCacheManager.getFormResourceDAO().selectByFormId(formId);
                if(null != resourceList && resourceList.size() > 0) {
                    for (FormResource fr : resourceList) {
                        if(fr.getResourceName().contains(".xsn")) {
                            V3XFile v3x = fileManager.getV3XFile(fr.getId());
                            if (null != v3x) {
                                File xsn = fileManager.getFile(v3x.getId(), v3x.getCreateDate());
                                if (xsn != null) {
                                    try {
                                        String fileName = v3x.getFilename();
                                        if(v3x.getFilename() != null && v3x.getFilename().endsWith(".xsn")) {
                                            // xsn文件导出时改用随机文件名
                                            fileName = UUIDLong.longUUID() + ".xsn";
                                        }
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
        // Copies each file to path/attachId/fileId; importAttach maps the folder name back to the
        // newly saved file. Missing records or files are skipped and copy errors are logged.
        if (Strings.isNotEmpty(attachIds)) {
            V3XFile v3x = null;
            for (Long attachId : attachIds) {
                v3x = fileManager.getV3XFile(attachId);
                if (null != v3x) {
                    File attachFile = fileManager.getFile(v3x.getId(), v3x.getCreateDate());
                    if (attachFile != null) {
                        try {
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

	/**
	 * Exports one configuration as a packed file. Under baseFolder/bizId/ it writes bizId.sbdf,
	 * infopath files, one workflow file per non-empty workflow, enum images, biz map thumbnails,
	 * form content and egg.version. It then packs the folder and renames the packed file to
	 * baseFolder/timestamp. The result has fileurl, createdate, filename and success; null means
	 * no configuration with that id. A BusinessException gives success false with its message;
	 * other exceptions are rethrown.
	 */
	@Override
	public Map<String, String> exportEgg(Long bizId) throws BusinessException {
		String zipDir = null;
		Date myDate = new Date();
		Map<String, String> result = new HashMap<String, String>();
		try {
			// fileurl is the export time in milliseconds; it becomes the packed file's name and,
			// with createdate, identifies the download.
			result.put("fileurl", String.valueOf(myDate.getTime()));
			result.put("createdate", DateUtil.format(myDate));

			String baseFolder = fileManager.getFolder(myDate, true);

			BizConfigBean bizConfig = businessManager.findBizConfigById(bizId);
			if (bizConfig == null) {
				return null;
			}
			BusinessConfigBean bizDataBean = new BusinessConfigBean();

			String bizName = bizConfig.getName();
			String eggRootPath = baseFolder + File.separator + bizId + File.separator;
			String bizFileExt = bizId + "." + "sbdf";
			// exportBiz4Xml must run before the copies below, because it fills the id lists in
			// bizDataBean that they read.
			String bizFileData = exportBiz4Xml(bizConfig, bizDataBean);
			writeFile(eggRootPath, bizFileExt, bizFileData);

			String infoPathFolder = eggRootPath + "infopath" + File.separator;
			List<Long> needExportFormIds = bizDataBean.getNeedExportFormIds();
			if (null != needExportFormIds && needExportFormIds.size() > 0) {
				copyInfoPathToEgg(infoPathFolder, needExportFormIds);
			}

			// Each workflow goes to workflow/key.sbdf, the folder that createBusinessConfigBean
			// hands to the workflow import.
			Map<String, String> workFlowData = wapi.exportWorkFlow(bizDataBean.getNeedExportWorkFlowIds());
			for (Map.Entry<String, String> flowMap : workFlowData.entrySet()) {
				if (null != flowMap.getValue() && !"".equals(flowMap.getValue())) {
					writeFile(eggRootPath + "workflow", flowMap.getKey() + "." + "sbdf", flowMap.getValue());
				}
			}

			String attacheFolder = eggRootPath + "attachment" + File.separator;
			// Enum item images go to the attachment folder that importAttach reads back.
			copyAttachmentToEgg(attacheFolder, bizDataBean.getNeedExportEnumImageIds());

			String bizMapImgPath = eggRootPath + "bizmapimg" + File.separator;
			exportBizMapImg(bizMapImgPath, bizDataBean.getBizMapImgIds());

			//表单内容XML目录
			String formContentPath = eggRootPath + "formcontent" + File.separator;
			exportFormContent(formContentPath, needExportFormIds);

			// A configuration without source info gets one encoded from the current user and the
			// configuration's name and id.
			if (Strings.isBlank(bizConfig.getBizSourceInfo())) {
				bizConfig.setBizSourceInfo(BizEgg.encodeEggId(Long.valueOf(AppContext.currentUserId()), AppContext.currentUserName(), bizConfig.getName(), bizConfig.getId().toString()));
			}

			// A non-blank message from validateEggInfo stops the export with success false and
			// that message.
			String resultStr = BizEgg.validateEggInfo(bizConfig.getBizSourceInfo());
			if (Strings.isNotBlank(resultStr)) {
				result.put("success", "false");
				result.put("msg", resultStr);
				return result;
			}

			BizEggID eggID = BizEgg.decodeEggId(bizConfig.getBizSourceInfo());

			// 开发/TG环境中导出的过户包标记为私有egg包
			boolean b = (Boolean) ReflectUtil.invokeMethod("com.rentedex.ctp.common.SystemEnvironment", "isDevOrTG", null, null, null);
			// fixProductInfo and the configuration id are applied to the decoded egg id before the
			// source type is chosen. Only a transfer package gets the private type, and then with
			// a fixed customer name.
			eggID.fixProductInfo();
			eggID.setBizId(bizConfig.getId().toString());
			if (b && eggID.isTransferEgg()) {
				eggID.setSourceType(BizEggSourceType.private_egg.getKey());
				eggID.setCustomerName("示例机构");
			} else {
				eggID.setSourceType(BizEggSourceType.self_egg.getKey());
			}

			// egg.version holds the encoded egg id beside the .sbdf file.
			writeFile(eggRootPath, "egg.version", BizEgg.encodeEggId(eggID));

			// encodeEgg returns the packed file's path; renaming it to the timestamp gives the
			// name fileurl refers to.
			zipDir = BizEgg.encodeEgg(eggRootPath);
			File oldfile = new File(zipDir);
			File newfile = new File(baseFolder + File.separator + result.get("fileurl"));
			if (oldfile.exists()) {
				oldfile.renameTo(newfile);
			}

			result.put("filename", bizName + ".biz");
			appLogManager.insertLog(AppContext.getCurrentUser(), AppLogAction.Biz_Export, new String[] { AppContext.currentUserName(), bizConfig.getName() });
			result.put("success", "true");
		} catch (BusinessException e1) {
			// A BusinessException is reported in the result instead of being thrown, so
			// downloadEgg can show its message.
			result.put("success", "false");
			result.put("msg", e1.getMessage());
			LOGGER.error("导出业务异常", e1);
		} catch (Exception e) {
			LOGGER.error("导出业务异常", e);
			throw new BusinessException("导出业务异常", e);
		}

		return result;
	}

	/**
	 * Runs exportEgg and returns a pair. On success it holds a download URL carrying fileurl,
	 * createdate and a SecurityHelper digest of fileurl, ending in an empty filename parameter,
	 * plus the .biz file name. Otherwise it holds false and the message. A null export result
	 * counts as failure with a null message.
	 */
	@Override
	@AjaxAccess
	@CheckRoleAccess(roleTypes = OrgConstants.Role_NAME.FormAdmin)
	public String[] downloadEgg(Long bizId) throws BusinessException {
		Map<String, String> map = exportEgg(bizId);
		if (map == null) {
			map = new HashMap<String, String>();
		}
		String[] returnValue = new String[2];
		if ("true".equals(map.get("success"))) {
			returnValue[0] = "fileUpload.do?method=download&fileId=" + map.get("fileurl") + "&createDate=" + map.get("createdate") + "&v="
					+ SecurityHelper.digest(new Object[] { map.get("fileurl") }) + "&filename=";
			returnValue[1] = map.get("filename");
		} else {
			returnValue[0] = "false";
			returnValue[1] = map.get("msg");
		}
		return returnValue;
	}

	/**
	 * 导入业务：替换业务包中的数据ID，然后解析出各对象并保存到bizDataBean中
	 */
	@SuppressWarnings("deprecation")
	private void readObjectFromFile(BizEgg egg, File file, BusinessConfigBean bizDataBean) throws BusinessException, BizException {
		// Reads one .sbdf file into bizDataBean. Packages with external organisation controls are
		// refused, the trailer of ids to keep is cut off and a map from old to new ids is built.
		// Form-shop packages are checked against earlier imports, ids in the whole text are
		// replaced, and the XML is parsed into config items, forms, enums, categories and biz
		// maps. Exceptions are rethrown carrying only the message, except unexpected ones, which
		// keep their cause.
		try {
			//解析数据ID的替换映射
			String formXmlStr = FileUtils.readFileToString(file, FormCharset.getInstance().getSystemDefaultCharset());
			// 业务包不支持导入外部组织控件
			Pattern vjP = Pattern.compile("externalType=\\\\\"(1|2)\\\\\"");
			// The pattern matches externalType=\"1\" or externalType=\"2\" with backslash-escaped
			// quotes, the way these attributes appear inside the JSON text.
			Matcher vjM = vjP.matcher(formXmlStr);
			if (vjM.find()) {
				throw new BusinessException("业务包不支持导入外部组织控件，导入失败！");
			}
			Pattern p = Pattern.compile("<BIZNOREPLACEIDSPRE>.*</BIZNOREPLACEIDSPRE>");
			Matcher m = p.matcher(formXmlStr);
			List<Long> noReplateIds = new ArrayList<Long>();
			// The trailer is removed before parsing; if it appears more than once, the ids of the
			// last one are used.
			while (m.find()) {
				String group = m.group();
				formXmlStr = formXmlStr.replace(group, "");
				group = group.replace("<BIZNOREPLACEIDSPRE>", "");
				group = group.replace("</BIZNOREPLACEIDSPRE>", "");
				noReplateIds = JSONUtils.parseJsonToListBean(group);
			}

			// The id map comes from the text before any replacement and maps each old id found
			// there to the id it will carry after import.
			Map<String, String> mapIds = BizConvertXmlUtil.getIdsMapFromImportStr(formXmlStr, null);
			//从表单商店导入时校验业务ID，并保留不替换的ID
			if (FormSourceTypeEnum.import_form_shop == egg.getSourceTypeEnum()) {
				BizEggID eggID = egg.getEggID();
				String bizId = eggID.getBizId();
				// Without a biz id in the egg id, the file name before its extension is used,
				// since exportEgg names the file bizId.sbdf.
				if (eggID.getBizId() == null) {
					bizId = file.getName().substring(0, file.getName().lastIndexOf("."));
				}

				// The biz id has to be one of the ids found in the text.
				if (!mapIds.containsKey(bizId)) {
					throw new BusinessException("业务包被非法串改，导入失败！");
				}
				if (businessDAO.hasSameBizById(Long.valueOf(bizId))) {
					throw new BusinessException("过户的业务不允许重复导入，导入失败！");
				}

				// Forms that must keep their ids may not exist already. Their ids are then removed
				// from the map, so replaceIds4ImportXML leaves them as they are.
				if (Strings.isNotEmpty(noReplateIds)) {
					int formCount = formCacheManager.getFormDefinitionDAO().selectFormsCount(noReplateIds);
					if (formCount > 0) {
						throw new BusinessException("过户的业务不允许重复导入，导入失败！");
					}
					for (Long ids : noReplateIds) {
						mapIds.remove(ids.toString());
					}
				}
				// Mapping the biz id to itself keeps the configuration id; the final map is stored
				// in the egg id as redirect info.
				mapIds.put(bizId, bizId);
				eggID.setRedirectInfo(JSONUtils.toJSON(mapIds));
			}
			// The map is kept on the bean because importAttach and importFormContent use it to
			// translate folder names.
			bizDataBean.setMapIds(mapIds);

			formXmlStr = BizConvertXmlUtil.replaceIds4ImportXML(formXmlStr, mapIds);

			//解析XML中的各个对象组, 并生成各对象的实例，将这些实例保存到bizDataBean中
			SAXReader reader = new SAXReader();
			// The same parser settings as parseXmlText are applied here.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = reader.read(new StringReader(formXmlStr));
			Element root = doc.getRootElement();

			// Config items are read before biz maps, because importBizMapFormXML renames biz-map
			// items after the imported maps.
			importConfigItemFromXML(root, bizDataBean);
			importFormFromXML(egg, root, bizDataBean);
			importEnumFromXML(root, bizDataBean);
			importCategoryFromXML(root, bizDataBean);
			importBizMapFormXML(root, bizDataBean);
		} catch (BizException be) {
			throw new BizException(be.getMessage());
		} catch (BusinessException b) {
			throw new BusinessException(b.getMessage());
		} catch (Exception e) {
			if (e.getMessage() != null && e.getMessage().contains("65535")) {
				throw new BusinessException(e.getMessage().substring(e.getMessage().indexOf(":") + 1));
			} else {
				throw new BusinessException("解析业务包异常！", e);
			}
		}
	}

	/**
	 * Reads every Form element: definition, resources, owners, formulas, custom functions,
	 * conditions, relations, module authorisations, templates, serial numbers, reports and table
	 * list. Each list is rebuilt as this form's items followed by what the bean already held.
	 * Definitions are set inactive and owned by the current user. After the loop, the import is
	 * refused if any form id already exists; for sources that count forms, BizValidateManager must
	 * also allow checkNum more forms.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void importFormFromXML(BizEgg egg, Element root, BusinessConfigBean bizDataBean) throws BusinessException, BizException {
		Element formParentEle = root.element("Form-list");
		List<Element> formListEle = formParentEle.elements("Form");

		BizValidateManager manager = BizValidateManager.getInstance();
		if (null != formListEle && formListEle.size() > 0) {
			List<FormDefinition> formDefinitionList = new ArrayList<FormDefinition>();
			Map<Long, String> tableMap = new HashMap<Long, String>();
			List<Long> formIds = new ArrayList<Long>();
			int checkNum = 0;
			for (Element formEle : formListEle) {
				Element definitionEle = formEle.element("FormDefinition");
				FormDefinition formDefinition = (FormDefinition) BizConvertXmlUtil.readNodeElement(definitionEle, "FormDefinition");

				// A field length error from FormFieldCheckUtil aborts the import with that
				// message.
				String error = FormFieldCheckUtil.checkFieldLength(formDefinition.getFieldInfo(), true);
				if (error != null) {
					throw new BusinessException(error);
				}

				Enums.FormType type = Enums.FormType.getEnumByKey(formDefinition.getFormType());
				// Only form types whose isCheckNum is true count toward the validation after the
				// loop.
				if (type.isCheckNum()) {
					checkNum++;
				}
				formIds.add(formDefinition.getId());

				// When the egg needs new source info, the form's source type becomes a string
				// encoded from the egg and the form id.
				if (egg.needUpdateSourceInfo()) {
					formDefinition.setSourceType(BizValidateManager.getEncodeString(egg, formDefinition.getId()));
				}

				// Each list read here goes ahead of the earlier forms' items, so the last form
				// read comes first.
				List<FormResource> resourceList = (List<FormResource>) (List) BizConvertXmlUtil.readNodeElementList(formEle, "FormResource");
				if (bizDataBean.getFormResourceList() != null) {
					resourceList.addAll(bizDataBean.getFormResourceList());
				}
				bizDataBean.setFormResourceList(resourceList);

				List<FormOwner> ownerList = (List<FormOwner>) (List) BizConvertXmlUtil.readNodeElementList(formEle, "FormOwner");
				if (bizDataBean.getFormOwnerList() != null) {
					ownerList.addAll(bizDataBean.getFormOwnerList());
				}
				bizDataBean.setFormOwnerList(ownerList);

				List<CtpFormula> formulaList = (List<CtpFormula>) (List) BizConvertXmlUtil.readNodeElementList(formEle, "CtpFormula");
				if (bizDataBean.getCtpFormulaList() != null) {
					formulaList.addAll(bizDataBean.getCtpFormulaList());
				}
				bizDataBean.setCtpFormulaList(formulaList);

				List<FormCustomFunction> formFunctionList = (List<FormCustomFunction>) (List) BizConvertXmlUtil.readNodeElementList(formEle, "FormCustomFunction");
				if (bizDataBean.getFormCustomFunctionList() != null) {
					formFunctionList.addAll(bizDataBean.getFormCustomFunctionList());
				}
				bizDataBean.setFormCustomFunctionList(formFunctionList);

				List<CtpFormulaCondition> formulaConditionList = (List<CtpFormulaCondition>) (List) BizConvertXmlUtil.readNodeElementList(formEle, "CtpFormulaCondition");
				if (bizDataBean.getCtpFormulaConditionList() != null) {
					formulaConditionList.addAll(bizDataBean.getCtpFormulaConditionList());
				}
				bizDataBean.setCtpFormulaConditionList(formulaConditionList);

				List<FormRelation> formRelationList = (List<FormRelation>) (List) BizConvertXmlUtil.readNodeElementList(formEle, "FormRelation");
				if (bizDataBean.getFormRelationList() != null) {
					formRelationList.addAll(bizDataBean.getFormRelationList());
				}
				bizDataBean.setFormRelationList(formRelationList);

				List<FormModuleAuth> moduleAuthList = (List<FormModuleAuth>) (List) BizConvertXmlUtil.readNodeElementList(formEle, "FormModuleAuth");
				if (bizDataBean.getFormModuleAuthList() != null) {
					moduleAuthList.addAll(bizDataBean.getFormModuleAuthList());
				}
				bizDataBean.setFormModuleAuthList(moduleAuthList);

				importTemplate4Form(formEle, bizDataBean);

				List<FormSerialNumber> serialNumberList = (List<FormSerialNumber>) (List) BizConvertXmlUtil.readNodeElementList(formEle, "FormSerialNumber");
				if (bizDataBean.getFormSerialNumberList() != null) {
					serialNumberList.addAll(bizDataBean.getFormSerialNumberList());
				}
				bizDataBean.setFormSerialNumberList(serialNumberList);

				// Imported forms start inactive; doUpdateFormBeanState publishes or saves them
				// later.
				formDefinition.setState(Enums.FormStateEnum.inactive.getKey());
				formDefinition.setCreateId(AppContext.currentUserId());

				formDefinitionList.add(formDefinition);

				importFormReport(formEle, bizDataBean);

				//取出每张表单的表结构
				Element tableEle = formEle.element("FormTable");
				// Forms without a FormTable element get no table map entry.
				if (tableEle != null) {
					tableMap.put(formDefinition.getId(), tableEle.getText());
				}
			}

			// The count runs on the ids after replacement, so a clash means forms with those ids
			// are already stored.
			int formCount = formCacheManager.getFormDefinitionDAO().selectFormsCount(formIds);
			if (formCount > 0) {
				throw new BusinessException("过户的业务不允许重复导入，导入失败！");
			}

			// The form count check applies only to sources whose type affects the count; a refusal
			// carries the validator's code in a BizException.
			if (egg.getSourceTypeEnum().isEffectNum()) {
				BizValidateResultVO resultVO = manager.validateBiz(BizOperationEnum.import_form_save_biz, checkNum);
				if (!resultVO.isSuccess()) {
					throw new BizException(resultVO.getCode());
				}
			}
			if (bizDataBean.getFormDefinitionList() != null) {
				formDefinitionList.addAll(bizDataBean.getFormDefinitionList());
			}

			bizDataBean.setFormDefinitionList(formDefinitionList);
			bizDataBean.setFormTableMap(tableMap);
		}
	}

    /**
     * Reads the FlowTemplate elements of one form. Each template is marked not deleted, system and
     * invalid; doUpdateFormBeanState sets process form templates to normal on publish. Its
     * supervision detail, supervisors, roles, contents, relation and template authorisations are
     * collected too. A template with a workflow id gets a new random workflow id, and both
     * directions are recorded for saveTemplateInfo and saveValidateCategoryToDB. UnFlowTemplate
     * contents are collected as well.
     */
    @SuppressWarnings("unchecked")
	private void importTemplate4Form(Element formEle, BusinessConfigBean bizDataBean) throws BusinessException{
    	//导入流程模板
    	List<Element> flowElementList = formEle.elements("FlowTemplate");
    	List<CtpTemplate> ctpTemplateList=new ArrayList<CtpTemplate>();
    	List<CtpSuperviseDetail> ctpSuperviseDetailList=new ArrayList<CtpSuperviseDetail>();
    	Map<String,String> oldAndNewWorkFlowIds= bizDataBean.getOldAndNewWorkFlowIds();
    	oldAndNewWorkFlowIds=(oldAndNewWorkFlowIds==null?new HashMap<String,String>():oldAndNewWorkFlowIds);
    	Map<String,String> newAndOldWorkFlowIds= bizDataBean.getNewAndOldWorkFlowIds();
    	newAndOldWorkFlowIds=(newAndOldWorkFlowIds==null?new HashMap<String,String>():newAndOldWorkFlowIds);
    	if(flowElementList!=null){
    		for (Element flowElement : flowElementList) {
    			if(null!=flowElement){
    				//ctpTemplate
    				Element ctpTemplateEle=flowElement.element("CtpTemplate");
    				CtpTemplate ctpTemplate=(CtpTemplate)BizConvertXmlUtil.readNodeElement(ctpTemplateEle, "CtpTemplate");
    				ctpTemplate.setDelete(false);
    				ctpTemplate.setSystem(true);
    				ctpTemplate.setState(TemplateEnum.State.invalidation.ordinal());
					Element superviseTemplateEle=flowElement.element("CtpSuperviseDetail");
					if(superviseTemplateEle!=null){
						CtpSuperviseDetail ctpSuperviseDetail=(CtpSuperviseDetail)BizConvertXmlUtil.readNodeElement(superviseTemplateEle, "CtpSuperviseDetail");
						ctpSuperviseDetailList.add(ctpSuperviseDetail);
						//督办人导入
						List<CtpSupervisor> ctpSupervisorList=(List<CtpSupervisor>)BizConvertXmlUtil.readNodeElementList(flowElement, "CtpSupervisor");
						if(bizDataBean.getCtpSupervisorList()!=null){
							ctpSupervisorList.addAll(bizDataBean.getCtpSupervisorList());
						}
						bizDataBean.setCtpSupervisorList(ctpSupervisorList);
						//督办设置权限
						List<CtpSuperviseTemplateRole> ctpSuperviseTemplateRoleList=(List<CtpSuperviseTemplateRole>)BizConvertXmlUtil.readNodeElementList(flowElement, "CtpSuperviseTemplateRole");
						if(bizDataBean.getCtpSuperviseTemplateRoleList()!=null){
							ctpSuperviseTemplateRoleList.addAll(bizDataBean.getCtpSuperviseTemplateRoleList());
						}
						bizDataBean.setCtpSuperviseTemplateRoleList(ctpSuperviseTemplateRoleList);
					}
					//内容
					List<CtpContentAll> contentAllList =(List<CtpContentAll>) BizConvertXmlUtil.readNodeElementList(flowElement, "CtpContentAll");
					if(bizDataBean.getCtpContentAllList()!=null){
						contentAllList.addAll(bizDataBean.getCtpContentAllList());
					}
					bizDataBean.setCtpContentAllList(contentAllList);
					//模板关联权限
					List<CtpTemplateRelationAuth> relationAuthList=(List<CtpTemplateRelationAuth>)BizConvertXmlUtil.readNodeElementList(flowElement, "CtpTemplateRelationAuth");
					if(bizDataBean.getCtpTemplateRelationAuthList()!=null){
						relationAuthList.addAll(bizDataBean.getCtpTemplateRelationAuthList());
					}
					bizDataBean.setCtpTemplateRelationAuthList(relationAuthList);
					//模板授权
					List<CtpTemplateAuth> templateAuthList=(List<CtpTemplateAuth>)BizConvertXmlUtil.readNodeElementList(flowElement, "CtpTemplateAuth");
					if(bizDataBean.getCtpTemplateAuthList()!=null){
						templateAuthList.addAll(bizDataBean.getCtpTemplateAuthList());
					}
					bizDataBean.setCtpTemplateAuthList(templateAuthList);
					if(null!=ctpTemplate){
						// The package workflow id is kept as the old id so saveTemplateInfo can
						// hand both ids to the workflow import.
						if(null!=ctpTemplate.getWorkflowId()){
							String oldWorkFlowId=ctpTemplate.getWorkflowId().toString();
							ctpTemplate.setWorkflowId(UUIDLong.longUUID());
							oldAndNewWorkFlowIds.put(oldWorkFlowId,ctpTemplate.getWorkflowId().toString());
							newAndOldWorkFlowIds.put(ctpTemplate.getWorkflowId().toString(), oldWorkFlowId);
						}
						ctpTemplateList.add(ctpTemplate);
					}
				}	
    		}
    		// Templates and supervision details of this form go ahead of those of earlier forms.
    		if(bizDataBean.getCtpTemplateList()!=null){
    			ctpTemplateList.addAll(bizDataBean.getCtpTemplateList());
			}
			if(bizDataBean.getCtpSuperviseDetailList()!=null){
				ctpSuperviseDetailList.addAll(bizDataBean.getCtpSuperviseDetailList());
			}
			bizDataBean.setCtpTemplateList(ctpTemplateList);
			bizDataBean.setCtpSuperviseDetailList(ctpSuperviseDetailList);
			bizDataBean.setOldAndNewWorkFlowIds(oldAndNewWorkFlowIds);
			bizDataBean.setNewAndOldWorkFlowIds(newAndOldWorkFlowIds);
    	}
    	// Contents of an UnFlowTemplate are appended like flow template contents.
    	Element unFlowElement = formEle.element("UnFlowTemplate");
    	if(null!=unFlowElement){
    		List<CtpContentAll> contentAllList =(List<CtpContentAll>) BizConvertXmlUtil.readNodeElementList(unFlowElement, "CtpContentAll");
			if(bizDataBean.getCtpContentAllList()!=null){
				contentAllList.addAll(bizDataBean.getCtpContentAllList());
			}
			bizDataBean.setCtpContentAllList(contentAllList);
    	}
	}
    
    /**
     * Collects report definitions, their authorisations and authorisation details from the form's
     * FormReport-list, appending them to the bean's lists. Null definitions are dropped;
     * authorisations are added as read.
     */
    @SuppressWarnings("unchecked")
	private void importFormReport(Element formEle, BusinessConfigBean bizDataBean) throws BusinessException{
    	
    	Element reportRoot = formEle.element("FormReport-list");
    	List<Element> reportParentList = reportRoot.elements("FormReport");
    	if(reportParentList!=null&&reportParentList.size()>0){
			List<ReportDefinition> reportList = new ArrayList<ReportDefinition>();
			List<ReportAuth> authList = new ArrayList<ReportAuth>();
			List<ReportAuthDetail> authDetailList = new ArrayList<ReportAuthDetail>();
			for(Element ele : reportParentList){
				Element definitionEle = ele.element("ReportDefinition");
				ReportDefinition definition = (ReportDefinition)BizConvertXmlUtil.readNodeElement(definitionEle, "ReportDefinition");
				if(definition!=null){
					reportList.add(definition);
				}
				//权限
				Element authEleRoot = ele.element("ReportAuth-list");
				List<Element> authListEle = authEleRoot.elements("ReportAuth-element");
				for(Element authEle : authListEle){
					Element reportAuthElment =  authEle.element("ReportAuth");
					ReportAuth reportAuth = (ReportAuth)BizConvertXmlUtil.readNodeElement(reportAuthElment, "ReportAuth");
					authList.add(reportAuth);
					//权限详细
					List<ReportAuthDetail> detailAuthList = (List<ReportAuthDetail>)BizConvertXmlUtil.readNodeElementList(authEle, "ReportAuthDetail");
					authDetailList.addAll(detailAuthList);
				}
			}
			if(bizDataBean.getReportDefinitionList()!=null){
				reportList.addAll(bizDataBean.getReportDefinitionList());
			}
			bizDataBean.setReportDefinitionList(reportList);
			if(bizDataBean.getReportAuthList()!=null){
				authList.addAll(bizDataBean.getReportAuthList());
			}
			bizDataBean.setReportAuthList(authList);
			if(bizDataBean.getReportAuthDetailList()!=null){
				authDetailList.addAll(bizDataBean.getReportAuthDetailList());
			}
			bizDataBean.setReportAuthDetailList(authDetailList);
		}
    	
	}
    
    /**
     * 从xml中获取所有的分类
     */
    @SuppressWarnings("unchecked")
	private void importCategoryFromXML(Element root, BusinessConfigBean bizDataBean)throws BusinessException {
		// Categories from the root replace any list the bean held.
		List<CtpTemplateCategory> ctpTemplateCategoryList = (List<CtpTemplateCategory>)BizConvertXmlUtil.readNodeElementList(root, "CtpTemplateCategory");
		bizDataBean.setCtpTemplateCategoryList(ctpTemplateCategoryList);
    }
    
    /**
     * 从xml中获取所有的枚举
     */
    @SuppressWarnings("unchecked")
	private void importEnumFromXML(Element root, BusinessConfigBean bizDataBean)throws BusinessException {
    	// Builds enumMap from Enum-list, with every item marked N for ifuse. A top-level enum not
    	// of type 3, with parent null, 0 or -1, is taken only once per name and program code. That
    	// key uses the exported program code, so the check runs before the code is replaced by a
    	// new UUID string. Enums without items, and those of type 3, are never filtered.
    	Element enumParentEle = root.element("Enum-list");
    	if(enumParentEle !=null){
    		List<Element> enumListEle = enumParentEle.elements("Enum");
    		List<String> filterEnumNames = new ArrayList<String>();
    		if(null!=enumListEle&&enumListEle.size()>0){
    			Map<CtpEnum,List<CtpEnumItem>> enumMap = new HashMap<>();
				for(Element enumEle : enumListEle){
	    			Element ctpEnumEle = enumEle.element("CtpEnum");
	    			if(ctpEnumEle==null) {continue;}
	    			CtpEnum ctpEnum = (CtpEnum)BizConvertXmlUtil.readNodeElement(ctpEnumEle, "CtpEnum");
	    			List<CtpEnumItem> ctpEnumItemList=(List<CtpEnumItem>)BizConvertXmlUtil.readNodeElementList(enumEle, "CtpEnumItem");
	    			if(Strings.isNotEmpty(ctpEnumItemList)){
	    				for(CtpEnumItem ctpEnumItem:ctpEnumItemList){
	    					ctpEnumItem.setIfuse("N");
	    				}
	    			}
					// 同名同编码的顶级枚举只导入一次
					if (ctpEnum != null && ctpEnumItemList != null && 3 != ctpEnum.getEnumtype().intValue()) {
						if (ctpEnum.getParentId() == null || ctpEnum.getParentId().longValue() == 0
								|| ctpEnum.getParentId().longValue() == -1) {
							if (filterEnumNames.contains(ctpEnum.getEnumname()+"_"+ctpEnum.getProgramCode())) {
								continue;
							} else {
								filterEnumNames.add(ctpEnum.getEnumname()+"_"+ctpEnum.getProgramCode());
							}
						}
					}
    				if(null!=ctpEnum){
    					// Every imported enum gets a fresh program code.
    					ctpEnum.setProgramCode(UUIDUtil.getUUIDString());
    					enumMap.put(ctpEnum, ctpEnumItemList);
    				}
	    		}
				bizDataBean.setEnumMap(enumMap);
    		}
    	}
    }
    
    /**
     * 从xml中获取表单配置属性的值
     */
    @SuppressWarnings("unchecked")
	private void importConfigItemFromXML(Element root, BusinessConfigBean bizDataBean)throws BusinessException {
    	//CtpBizConfig
    	Element bizConfigEle=root.element("CtpBizConfig");
    	// Reads the single CtpBizConfig, whose id and name become the bean's biz id and name, then
    	// every config item, with its privilege menu cleared. Items go ahead of any items the bean
    	// already had; with no item elements the bean's item list stays as it was.
    	CtpBizConfig configBean = (CtpBizConfig)BizConvertXmlUtil.readNodeElement(bizConfigEle, "CtpBizConfig");
    	List<CtpBizConfig> configList = new ArrayList<CtpBizConfig>();
    	configList.add(configBean);
    	bizDataBean.setCtpBizConfigList(configList);
    	bizDataBean.setBizId(configBean.getId());
    	bizDataBean.setBizName(configBean.getName());
    	//CtpBizConfigItem
    	Element configItemParentEle = root.element("CtpBizConfigItem-list");
    	List<Element> itemListEle = configItemParentEle.elements("CtpBizConfigItem-element");
    	List<CtpBizConfigItem> attrItemList = new ArrayList<CtpBizConfigItem>();
    	if(null!=itemListEle&&itemListEle.size()>0){
    		for(Element itemElement : itemListEle){
    			Element configItemEle = itemElement.element("CtpBizConfigItem");
    			CtpBizConfigItem configItem = (CtpBizConfigItem)BizConvertXmlUtil.readNodeElement(configItemEle, "CtpBizConfigItem");
    			if(configItem==null){continue;}
    			configItem.setPrivMenuBO(null);
    			attrItemList.add(configItem);
    		}
    		if(bizDataBean.getCtpBizConfigItemList()!=null){
				attrItemList.addAll(bizDataBean.getCtpBizConfigItemList());
			}
			bizDataBean.setCtpBizConfigItemList(attrItemList);
		}
		
    }
    
    /**
     * Applies one redirect edit to the form currently being edited, and always returns null.
     */
    @Override
    @CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.FormAdmin })
    public Map<String, String> saveFormBeanSet4Cache(String catg, String json) throws BusinessException{
    	FormBean fb = formManager.getEditingForm();
    	this.convertRedirectJSON2FormBean(fb, catg, json);
    	return null;
    }
    
    /**
     * catg selects the part to update: 1 basic settings, 2 views, 3 queries, 4 reports, 5 binding,
     * and 6 to 8 triggers. Trigger JSON is one map or a list, and each map names its trigger by
     * firstReference. Other values change nothing.
     */
    private void convertRedirectJSON2FormBean(FormBean formBean,String catg,String json) throws NumberFormatException, BusinessException{
        if("1".equals(catg)){
        	formBean.convertRedirectJSON2BasicSet(json);
        }else if("2".equals(catg)){
        	formBean.convertRedirectJSON2FormViewBean(json);
        }else if("3".equals(catg)){
        	formBean.convertRedirectJSON2FormQueryBean(json);
        }else if("4".equals(catg)){
        	formBean.convertRedirectJSON2FormReportBean(json);
        }else if("5".equals(catg)){
            this.convertRedirectJSON2FormBindBean(formBean, json,formBean.getBind());
        }else if("6".equals(catg) || "7".equals(catg)|| "8".equals(catg)){
        	@SuppressWarnings("unchecked")
        	Object obj = JSONUtil.parseJSONString(json);
            if(obj instanceof List){
            	@SuppressWarnings("unchecked")
            	List<Map<String, Object>> temp = (List<Map<String, Object>>)obj;
            	for(Map<String, Object> map:temp){
            		formBean.getFormTriggerBean(Long.parseLong(map.get("firstReference").toString())).convertRedirectJSON2FormTriggerBean(map);
            	}
            }else if(obj instanceof Map){
            	@SuppressWarnings("unchecked")
            	Map<String, Object> map = (Map<String, Object>)obj;
            	formBean.getFormTriggerBean(Long.parseLong(map.get("firstReference").toString())).convertRedirectJSON2FormTriggerBean(map);
            }
        }
    }
    
    /**
     * Applies redirected values to bindings. For process forms, each entry names a template by
     * secondReference; the template and its tempMap must already be on the bind bean from
     * convertFormBindBean2RedirectJSON. thirdReference chooses which tempMap values change. Every
     * flow template of the bind is then saved from its tempMap. For info management and base info
     * forms, each entry goes to the bind auth bean named by secondReference.
     */
    @SuppressWarnings({ "unchecked"})
	private void convertRedirectJSON2FormBindBean(FormBean fb, String json,FormBindBean formBindBean) throws BusinessException{
    	FormBindDesignManager bindDesignManager =(FormBindDesignManager) AppContext.getBean("formBindDesignManager");
        Object obj = JSONUtil.parseJSONString(json);
        
        if(formBindBean.getFormBean().getFormType() == Enums.FormType.processesForm.getKey()){
        	List<Map<String,String>> list = new ArrayList<Map<String,String>>();
        	if (obj instanceof List) {
				list.addAll((List<Map<String,String>>)obj);
			} else if (obj instanceof Map) {
				list.add((Map<String,String>)obj);
			}
        	
        	for (Map<String,String> map : list) {
				// Entries whose template is not on the bind bean are skipped.
				CtpTemplate ctpTemplate = (CtpTemplate) formBindBean.getExtraAttr(map.get("secondReference"));
				if(ctpTemplate == null){continue;}
				Map<String,String> oldMap = (Map<String,String>)ctpTemplate.getExtraAttr("tempMap");
				if("auth".equals(map.get("thirdReference"))){//权限
					String newValue = map.get("newValue");
					// For auth, project, authRelation, archive and cycleSender, a blank newValue
					// leaves tempMap unchanged.
					if(Strings.isNotBlank(newValue)){
						oldMap.put("auth", newValue);
					}
				}else if("supervisor".equals(map.get("thirdReference"))){//督办人
					// Supervision settings are stored as XMLCoder text: it is decoded, its ids and
					// names are replaced with newValue and value4Show, and it is encoded again.
					String superviseDiv = oldMap.get("superviseDiv");
					Map<String,Object> superviseMap = (Map<String,Object>)XMLCoder.decoder(superviseDiv);
					superviseMap.put("supervisorIds", map.get("newValue"));
					superviseMap.put("supervisorNames", map.get("value4Show"));
					oldMap.put("superviseDiv", XMLCoder.encoder(superviseMap));
				}else if("workFlow".equals(map.get("thirdReference"))){//流程
					// For workFlow the whole entry map is merged into tempMap.
					oldMap.putAll(map);
				}else if("project".equals(map.get("thirdReference"))){//项目
					String newValue = map.get("newValue");
					if(Strings.isNotBlank(newValue)){
						oldMap.put("projectId", newValue);
					}
				}else if("authRelation".equals(map.get("thirdReference"))){//关联文档
					String newValue = map.get("newValue");
					if(Strings.isNotBlank(newValue)){
						oldMap.put("authRelation", newValue);
					}
				}else if("archive".equals(map.get("thirdReference"))){//归类
					String newValue = map.get("newValue");
					if(Strings.isNotBlank(newValue)){
						Map<String, String> archiveMap = (Map<String, String>)JSONUtil.parseJSONString(newValue,Map.class);
						// An archive value without archiveId clears archive_Id before the new
						// values are merged.
						if(Strings.isBlank(archiveMap.get("archiveId"))){
							oldMap.put("archive_Id", "");
						}
						oldMap.putAll(archiveMap);
					}
				}else if("cycleSender".equals(map.get("thirdReference"))){//周期发起
					String newValue = map.get("newValue");
					if(Strings.isNotBlank(newValue)){
						oldMap.put("cycleSender", newValue);
					}
				}
			}
        	// Every flow template is saved, including ones no entry touched.
        	for (CtpTemplate template : formBindBean.getFlowTemplateList()) {
				Map<String,String> oldMap = (Map<String,String>)template.getExtraAttr("tempMap");
				bindDesignManager.saveOrUpdateFlowTemplate(oldMap, null);
			}
        }else if(formBindBean.getFormBean().getFormType() == Enums.FormType.manageInfo.getKey() 
    			|| formBindBean.getFormBean().getFormType() == Enums.FormType.baseInfo.getKey()){
        	if(obj instanceof List){
        		List<Map<String, String>> list = (List<Map<String, String>>)obj;
                for(Map<String, String> map:list){
                	formBindBean.getFormBindAuthBean(map.get("secondReference")).convertRedirectJSON2FormBindAuthBean(fb, map);
                }
            }else if(obj instanceof Map){
            	Map<String, String> map = (Map<String, String>)obj;
            	formBindBean.getFormBindAuthBean(map.get("secondReference")).convertRedirectJSON2FormBindAuthBean(fb, map);
            }
        }
    }
	
	/**
	 * Applies batch authorisation edits to the FormBeans held in the session under bizId, which
	 * needRedirect and doUpdateFormBeanState put there. Each entry names a form by formId and a
	 * place by location4System: report, template, relation or query authorisation. Entries for
	 * forms not in the session are skipped, and the method always returns null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	@AjaxAccess
	@CheckRoleAccess(roleTypes={OrgConstants.Role_NAME.FormAdmin})
	public String saveBatchAuth2Cache(String bizId, String json) throws BusinessException{
		
		Map<Long,FormBean> formMap = new HashMap<Long,FormBean>();
		
		Set<FormBean> beans = (Set<FormBean>) AppContext.getSessionContext(bizId);
		for (FormBean temp : beans) {
			formMap.put(temp.getId(), temp);
		}
		
		Object obj=JSONUtil.parseJSONString(json);		
		
		List<Map<String,Object>> jsonList = new ArrayList<Map<String,Object>>();		
		// The JSON may be a single map or a list of maps; both become one list.
		if (obj instanceof List) {
			jsonList.addAll((List)obj);
		} else if (obj instanceof Map) {
			jsonList.add((Map)obj);
		}
		
		for (Map<String, Object> map : jsonList) {
			Long formId= Long.valueOf(map.get("formId").toString());
			String firstReference=map.get("firstReference").toString();
			FormBean formBean = formMap.get(formId);
			if(formBean==null){
				continue;
			}
			BizEnums.BizRedirectLocation   location = BizEnums. BizRedirectLocation.getEnumByKey(map.get("location4System").toString());		
			switch (location) {
			 case REPORT_AUTH:
					formBean.getFormReportBean(Long.valueOf(firstReference)).updateRedirectFormReportBean(map,formBean);
					break;
			case TEMPLATE_AUTH:
			case RELATION_AUTH:
				// Template and relation authorisations go directly to the bind for process forms.
				// Other forms go through convertRedirectJSON2FormBindBean, with the entry turned
				// back into JSON.
				if(formBean.getFormType()==Enums.FormType.processesForm.getKey()){
					formBean.getBind().convertRedirectJSON2FlowTemplate(map);
				}else{
					convertRedirectJSON2FormBindBean(formBean, JSONUtil.toJSONString(map), formBean.getBind());
				}
				break;
			     case QUERY_AUTH:
			    	 formBean.getFormQueryBean(Long.valueOf(firstReference)).updateRedirectFormQueryBean(map);
					break;
			default:
				break;
			}
		}
		return null;
	}
	
	
	/**
	 * 复制关联表单直接删除的扩展信息
	 * @param fb
	 * @param fBean
	 */
	@SuppressWarnings("unchecked")
	private void copyExtraMap4Relation(FormBean fb,FormBean fBean){
		// Copies the RelationForceDelete map of fb into a new HashMap on fBean, so the clone does
		// not share the source form's map object.
		Object objTem=fb.getExtraAttr("RelationForceDelete");
		if(objTem instanceof Map){
			Map<String,String> newFieldMap=new HashMap<String, String>();
			Map fieldMap=(Map)objTem;
			Iterator<Map.Entry<String,String>> it=fieldMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> fieldNode = it.next();
				newFieldMap.put(fieldNode.getKey(), fieldNode.getValue());
			}
			fBean.getExtraMap().put("RelationForceDelete", newFieldMap);
		}
		
		
	}
	/**
	 * Checks whether an imported form needs user changes. The cached form is cloned, its
	 * RelationForceDelete data copied, and the clone made the editing form. If
	 * convertFormBean2RedirectJSON sets needRedirect, the results go into the session under
	 * REDIRECT_FORM plus the user id, 1 is returned and the clone stays the editing form.
	 * Otherwise the clone is marked partially activated and added to the session set under bizId,
	 * the editing form is removed and 0 is returned.
	 */
	@SuppressWarnings("unchecked")
	@Override
	@AjaxAccess
	@CheckRoleAccess(roleTypes={OrgConstants.Role_NAME.FormAdmin})
	public String needRedirect(Map<String, Object> params) throws Exception {
		Long formId = ParamUtil.getLong(params, "formId", 0L);
		Long bizId = ParamUtil.getLong(params, "bizId", 0L);

		FormBean fbo = formManager.getForm(formId);
		
		FormBean fb = (FormBean) fbo.clone();
		//添加关联表单直接删除的扩展信息
		copyExtraMap4Relation(fbo, fb);
		
		fb=formManager.addEditForm(fb);
		// Earlier results for this user are removed first, so a form without issues leaves nothing
		// behind.
		AppContext.removeSessionArrribute("REDIRECT_FORM"+AppContext.currentUserId());
		
		Map<String, String> map=convertFormBean2RedirectJSON(fb);
		if("true".equals( String.valueOf(fb.getExtraAttr("needRedirect")))){
			AppContext.putSessionContext("REDIRECT_FORM"+AppContext.currentUserId(), map);
			return "1";
		}
		fb.setState(Enums.FormStateEnum.partialactivation.getKey());
		Set<FormBean> beans = (Set<FormBean>) AppContext.getSessionContext(bizId.toString());
        if(beans == null)beans = new LinkedHashSet<FormBean>();
		beans.add(fb);
		AppContext.putSessionContext(bizId.toString(), beans);
		formManager.removeEditForm();
		return "0";
	}


	/**
	 * Runs every redirect check of the form and returns JSON lists keyed fieldDesign, authDesign,
	 * queryDesign, reportDesign, bindDesign, triggerDesign, linkageDesign and automaticDesign. Any
	 * non-empty list sets the form's needRedirect extra attribute to true; nothing here sets it to
	 * false.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, String> convertFormBean2RedirectJSON(
			FormBean formBean) throws BusinessException, CloneNotSupportedException {
		
		Map<String, String> map=new HashMap<String, String>();
		
		//主表检验
		List<FormValidateResultBean> arrayList=new ArrayList<FormValidateResultBean>();
		arrayList.addAll(formBean.getCheckRule4BizRedirect());
		//明细表检验
		for (FormTableBean table : formBean.getTableList()) {
			List<FormValidateResultBean> result=table.convertFormTableBean2RedirectJSON();
			if(result!=null){
				arrayList.addAll(result);
			}
		}
		//触发回显检验
		for (Map.Entry<Long, FormTriggerBean> trigger : formBean.getTriggerConfigMap().entrySet()) {
			arrayList.addAll(trigger.getValue().convertFormEchoSetting2RedirectJSON());
		}
		if(!Strings.isEmpty(arrayList)){
			formBean.putExtraAttr("needRedirect", true);
		}
		// One list is reused for several checks, so each result is serialised before the list is
		// cleared for the next one.
		map.put("fieldDesign", JSONUtil.toJSONString(arrayList));
		
		
		//view设置
		arrayList.clear();
		for (FormViewBean view : formBean.getFormViewList()) {
			arrayList.addAll(view.convertFormViewBean2Redirect());
		}
		if(!Strings.isEmpty(arrayList)){
			formBean.putExtraAttr("needRedirect", true);
		}
		map.put("authDesign", JSONUtil.toJSONString(arrayList));
		
		//查询设置
		arrayList.clear();
		for (FormQueryBean query : formBean.getFormQueryList()) {
			arrayList.addAll(query.convertFormQueryBean2Redirect());
		}
		if(!Strings.isEmpty(arrayList)){
			formBean.putExtraAttr("needRedirect", true);
		}
		map.put("queryDesign", JSONUtil.toJSONString(arrayList));
		
		//统计设置
		arrayList.clear();
		for (FormReportBean reportBean : formBean.getFormReportList()) {
			arrayList.addAll(reportBean.convertFormReportBean2Redirect(formBean));
		}
		if(!Strings.isEmpty(arrayList)){
			formBean.putExtraAttr("needRedirect", true);
		}
		map.put("reportDesign", JSONUtil.toJSONString(arrayList));
		
		//数据绑定设置
		map.put("bindDesign", convertFormBindBean2RedirectJSON(formBean.getBind()));
		
		//触发、联动、自动更新设置
		List<FormValidateResultBean> triggerBeans = new ArrayList<FormValidateResultBean>();
		List<FormValidateResultBean> linkageBeans = new ArrayList<FormValidateResultBean>();
		List<FormValidateResultBean> autoUpdateBeans = new ArrayList<FormValidateResultBean>();
		for (Map.Entry<Long, FormTriggerBean> trigger : formBean.getTriggerConfigMap().entrySet()) {
			triggerBeans.addAll(trigger.getValue().convertFormTriaggeBean2RedirectJSON());
			linkageBeans.addAll(trigger.getValue().convertFormLinkage2RedirectJSON());
			autoUpdateBeans.addAll(trigger.getValue().convertFormAutoUpdate2RedirectJSON());
		}
		// A single non-empty trigger, linkage or auto-update list is enough to require
		// redirection.
		if(!Strings.isEmpty(triggerBeans)||!Strings.isEmpty(linkageBeans)||!Strings.isEmpty(autoUpdateBeans)){
			formBean.putExtraAttr("needRedirect", true);
		}
		map.put("triggerDesign", JSONUtil.toJSONString(triggerBeans));
		map.put("linkageDesign", JSONUtil.toJSONString(linkageBeans));
		map.put("automaticDesign", JSONUtil.toJSONString(autoUpdateBeans));
		
		return map;
	}


	/**
	 * 数据绑定校验
	 * @param formBindBean
	 * @return
	 * @throws BusinessException
	 * @throws CloneNotSupportedException
	 */
	private String convertFormBindBean2RedirectJSON(FormBindBean formBindBean) throws BusinessException, CloneNotSupportedException {
		// Builds bind check results. For process and govdoc forms, every system template is stored
		// on the bind bean under its id with a tempMap of its parameters as strings (null values
		// dropped), and a workFlow result is made. Supervisor, project, cycle send and archive
		// results follow when their parameters are set. For info management and base info forms,
		// the results come from each bind auth bean. convertRedirectJSON2FormBindBean later reads
		// these extra attributes.
		List<FormValidateResultBean> resultBeans = new ArrayList<FormValidateResultBean>();
		FormBindDesignManager bindDesignManager = (FormBindDesignManager)AppContext.getBean("formBindDesignManager");
		//因为数据模型关联流程模板，所以要查询出来，所有关联的模板进行校验
		if (formBindBean.getFormBean().getFormType() == Enums.FormType.processesForm.getKey()||formBindBean.getFormBean().isGovDocForm()) {
			// Each check puts a new batch id on the bind bean.
			formBindBean.putExtraAttr("batchId", UUIDLong.longUUID());
			List<CtpTemplate> templateList = FormService.getFormSystemTemplate(formBindBean.getFormBean().getId().longValue());
			if(Strings.isNotEmpty(templateList)){
				formBindBean.setFlowTemplateList(templateList);
				 Map<String, String> temp1=null;
				for (CtpTemplate ctpTemplate : templateList) {
					// The template itself is put on the bind bean under its id, which is how
					// convertRedirectJSON2FormBindBean finds it from secondReference.
					formBindBean.putExtraAttr(ctpTemplate.getId().toString(), ctpTemplate);
					Map<String, Object> temp = bindDesignManager.getFlowTemplateParamMap(ctpTemplate.getId().toString(),true);
					temp1 = new HashMap<String, String>();
					// Only non-null parameters reach tempMap, and each as its toString value.
					for(Map.Entry<String, Object> et : temp.entrySet()){
						if(et.getValue() != null){
							temp1.put(et.getKey(), et.getValue().toString());
						}
					}
					ctpTemplate.getExtraMap().put("tempMap", temp1);
					
					FormValidateResultBean resultBean =new FormValidateResultBean();
					resultBean.setFirstReference(formBindBean.getId().toString());
					resultBean.setSecondReference(ctpTemplate.getId().toString());
					resultBean.setThirdReference("workFlow");

					resultBean.setName4Show(ctpTemplate.getSubject());
					resultBean.setLocation4System("workFlow");
					resultBean.setLocation4Show(ResourceUtil.getString("form.bind.flow.label"));
					resultBean.setType4System("workFlow");
					
					resultBean.setValue4Show(temp.get("process_info").toString());
					resultBean.setValue4System(ctpTemplate.getWorkflowId().toString());

					resultBean.setJsFunction("redirectWorkFlow(this)");
					resultBean.setCreateFunction("createWorkFlow(this)");
					// Whether the workflow needs redirecting comes from the need_redirect
					// parameter the bind design manager returned.
					resultBean.setNeedRedirect((Boolean)temp.get("need_redirect"));
					resultBean.setAllowRedirect(true);
					resultBean.setAllowCreate(true);
					
					resultBeans.add(resultBean);
					// The supervisor result needs redirect when no supervisor names are shown.
					if(Strings.isNotBlank(temp1.get("supervisorIds"))){//督办人员设置
						resultBean =new FormValidateResultBean();
						resultBean.setFirstReference(formBindBean.getId().toString());
						resultBean.setSecondReference(ctpTemplate.getId().toString());
						resultBean.setName4Show(ctpTemplate.getSubject());
						resultBean.setThirdReference("supervisor");
						
						resultBean.setLocation4Show(ResourceUtil.getString("form.flow.templete.super"));
						resultBean.setLocation4System("supervisor");
						resultBean.setAllowRedirect(true);
						resultBean.setJsFunction("redirectSupervisor(this)");
						
						resultBean.setName4Show(ctpTemplate.getSubject());
						resultBean.setValue4System(temp.get("supervisorIds") == null ? "" : temp.get("supervisorIds").toString());
						resultBean.setValue4Show(temp.get("supervisorNames2") == null ? "" : temp.get("supervisorNames2").toString());
						resultBean.setNeedRedirect(Strings.isBlank(resultBean.getValue4Show()));
						
						resultBeans.add(resultBean);
					}
					
					// Project results need both the formAdvanced and project plugins as well as a
					// project id.
					if(AppContext.hasPlugin("formAdvanced")&&AppContext.hasPlugin("project") && Strings.isNotBlank(temp1.get("projectId"))){//关联项目信息
						resultBean =new FormValidateResultBean();
						resultBean.setFirstReference(formBindBean.getId().toString());
						resultBean.setSecondReference(ctpTemplate.getId().toString());
						resultBean.setName4Show(ctpTemplate.getSubject());
						resultBean.setThirdReference("project");
						
						resultBean.setLocation4Show(ResourceUtil.getString("form.bind.relationProject.label"));
						resultBean.setLocation4System("project");
						resultBean.setAllowRedirect(true);
						resultBean.setJsFunction("redrectProject(this)");
						
						resultBean.setName4Show(ctpTemplate.getSubject());
						resultBean.setValue4System(temp.get("projectId") == null ? "" : temp.get("projectId").toString());
						resultBean.setValue4Show(temp.get("projectName") == null ? "" : temp.get("projectName").toString());
						resultBean.setNeedRedirect(Strings.isBlank(resultBean.getValue4Show()));
						
						resultBeans.add(resultBean);
					}
					// Only a cycleState of 1 produces the cycle send result.
					if("1".equals(temp1.get("cycleState"))){//定时发起
						resultBean =new FormValidateResultBean();
						resultBean.setFirstReference(formBindBean.getId().toString());
						resultBean.setSecondReference(ctpTemplate.getId().toString());
						resultBean.setName4Show(ctpTemplate.getSubject());
						resultBean.setThirdReference("cycleSender");
						
						resultBean.setLocation4Show(ResourceUtil.getString("form.bind.set.autosend.label"));
						resultBean.setLocation4System("cycleSender");
						resultBean.setAllowRedirect(true);
						resultBean.setJsFunction("redirectAuth(this)");
						
						resultBean.setValue4System(temp.get("cycleSender") == null ? "" : temp.get("cycleSender").toString());
						resultBean.setValue4Show(temp.get("cycleSender_txt") == null ? "" : temp.get("cycleSender_txt").toString());
						resultBean.setNeedRedirect(Strings.isBlank(resultBean.getValue4Show()));
						
						resultBeans.add(resultBean);
					}
					
					if(Strings.isNotBlank(temp1.get("archive_Id")) && AppContext.hasPlugin("doc")){//归档文件夹配置
						resultBean =new FormValidateResultBean();
						resultBean.setFirstReference(formBindBean.getId().toString());
						resultBean.setSecondReference(ctpTemplate.getId().toString());
						resultBean.setName4Show(ctpTemplate.getSubject());
						resultBean.setThirdReference("archive");
						
						resultBean.setLocation4Show(ResourceUtil.getString("form.bind.pigeonhole.label"));
						resultBean.setLocation4System("archive");
						resultBean.setAllowRedirect(true);
						resultBean.setJsFunction("redrectArchive(this)");
						
						resultBean.setName4Show(ctpTemplate.getSubject());
						resultBean.setValue4System(temp.get("archive_Id") == null ? "" : temp.get("archive_Id").toString());
						resultBean.setValue4Show(temp.get("archive_name") == null ? "" : temp.get("archive_name").toString());
						// The archive result needs redirect when the shown name is blank or
						// contains a closing parenthesis.
						resultBean.setNeedRedirect(Strings.isBlank(resultBean.getValue4Show())||resultBean.getValue4Show().contains(")"));
						
						resultBeans.add(resultBean);
					}

					if(Strings.isNotBlank(temp1.get("authRelation"))){//本单位配置
					}
					
				}
			}
		}else if(formBindBean.getFormBean().getFormType() == Enums.FormType.manageInfo.getKey()||formBindBean.getFormBean().getFormType() == Enums.FormType.baseInfo.getKey()){
			// Info management and base info forms take their results from every bind auth bean of
			// the unbound-flow template map.
			if(formBindBean.getUnFlowTemplateMap() != null && !formBindBean.getUnFlowTemplateMap().isEmpty()){
				for(Map.Entry<String, FormBindAuthBean> et : formBindBean.getUnFlowTemplateMap().entrySet()){
					resultBeans.addAll(et.getValue().convertFormBindAuthBean2RedirectJSON(formBindBean.getFormBean()));
				}
			}
		}
		// Any result at all marks the form as needing redirection.
		if(!Strings.isEmpty(resultBeans)){
			formBindBean.getFormBean().putExtraAttr("needRedirect", true);
		}
		return JSONUtil.toJSONString(resultBeans);
	}
	/**
	 * Ends or applies the redirect session of an import. delform drops the editing form. A blank
	 * state files the editing form into the bizId session set as partially activated. With a biz
	 * id: cancel clears the set; delete removes the imported configuration with its serial
	 * numbers, forms and biz maps; 2 publishes; -1 saves the session forms. For any state other
	 * than cancel and delete, the configuration's state is then set to the parsed value. The
	 * method always returns false.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean doUpdateFormBeanState(String bizId, String state) throws BusinessException,
			BizException {

		if("delform".equals(state)){
			formManager.removeEditForm();
			return false;
		}
		
		FormBean fb=formManager.getEditingForm();
		
		
		
		// Only a blank state moves the editing form into the session set; any other state discards
		// it.
		if(fb != null && Strings.isBlank(state)){
			
			Set<FormBean> beans = (Set<FormBean>) AppContext.getSessionContext(bizId);
            if(beans == null){
            	beans = new LinkedHashSet<FormBean>();
            }
    		fb.setState(Enums.FormStateEnum.partialactivation.getKey());
    		beans.add(fb);
    		AppContext.putSessionContext(bizId, beans);
			
		}
		// The editing form is removed in every case except delform, which returned already.
		formManager.removeEditForm();
		
		if(Strings.isBlank(state)){
			return false;
		}

		if(Strings.isNotBlank(bizId)){
			if("cancel".equals(state)){
				AppContext.removeSessionArrribute(bizId);
				return false;
			}
			if("delete".equals(state)){
				AppContext.removeSessionArrribute(bizId);
				List<Long> list = new ArrayList<Long>();
				list.add(Long.valueOf(bizId));
				// Serial numbers, forms and biz maps are all found through the configuration, so
				// they are deleted before deleteBizConfig removes it.
				delImportFormSerialNum(Long.valueOf(bizId));
				businessManager.deleteFormBeanInBizConfig(Long.valueOf(bizId));
				doUpdateBizMapState(bizId, state);
				businessManager.deleteBizConfig(list);
				return false;
			}
			Set<FormBean> beans = null;
			// When the form_preset_data flag is true the session forms are ignored.
			if(!Boolean.valueOf(Functions.getSysFlag("form_preset_data").toString())){
				beans = (Set<FormBean>) AppContext.getSessionContext(bizId);
			}
            
            // A state of -2 with edited forms in the session is handled as -1, so those forms are
            // saved.
            if((Strings.isNotEmpty(beans)) && "-2".equals(state)){
            	state = "-1";
            }
			// The session set is dropped before saving; if saving fails, it is not restored.
			AppContext.removeSessionArrribute(bizId);
			// Publishing merges the session forms with all forms of the configuration, and a
			// session copy wins when the two are equal. Each form is then saved as published,
			// enabled and marked importpublish, and templates of process forms are set to normal.
			if("2".equals(state)){//业务表单发布
				List<FormBean> lsit = businessManager.getFormBeansFromBizConfig(Long.parseLong(bizId), true, false);
				if (Strings.isEmpty(beans)) {
					beans = new LinkedHashSet<FormBean>();
				}
				
				for (FormBean formBean : lsit) {
					if (!beans.contains(formBean)) {
						beans.add(formBean);
					}
				}
				
				for (FormBean b : beans) {
					b.putExtraAttr("importpublish", "true");
					b.setState(Enums.FormStateEnum.published.getKey());
					b.setUseFlag(Enums.FormUseFlagEnum.enabled.getKey());
					
					FormService.saveOrUpdateFormBean(b);
					if(Enums.FormType.processesForm.getKey() == b.getFormType()){//流程表单需要将模板设置为可用
						templateManager.updateTemplates(b.getId(), TemplateEnum.State.normal);
					}
				}
			}else if("-1".equals(state)){
				// With -1 only the session forms are saved, and their states stay as set earlier.
				if (Strings.isNotEmpty(beans)) {
					for (FormBean b : beans) {
						FormService.saveOrUpdateFormBean(b);
					}
				}
			}
			//更新业务数据状态
			businessDAO.updateBizState(Long.valueOf(Long.parseLong(bizId)), Integer.parseInt(state));
		}
		return false;
	}

    public BusinessManager getBusinessManager() {
        return businessManager;
    }

    public void setBusinessManager(BusinessManager businessManager) {
        this.businessManager = businessManager;
    }

    public TemplateManager getTemplateManager() {
        return templateManager;
    }

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    public FormRelationManager getFormRelationManager() {
        return formRelationManager;
    }

    public void setFormRelationManager(FormRelationManager formRelationManager) {
        this.formRelationManager = formRelationManager;
    }

    public FormCacheManager getFormCacheManager() {
        return formCacheManager;
    }

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    public WorkflowApiManager getWapi() {
        return wapi;
    }

    public void setWapi(WorkflowApiManager wapi) {
        this.wapi = wapi;
    }

    public FormOwnerDAO getFormOwnerDAO() {
        return formOwnerDAO;
    }

    public void setFormOwnerDAO(FormOwnerDAO formOwnerDAO) {
        this.formOwnerDAO = formOwnerDAO;
    }

    public SerialNumberDAO getSerialNumberDAO() {
        return serialNumberDAO;
    }

    public void setSerialNumberDAO(SerialNumberDAO serialNumberDAO) {
        this.serialNumberDAO = serialNumberDAO;
    }

    public FormDataDAO getFormDataDAO() {
        return formDataDAO;
    }

    public void setFormDataDAO(FormDataDAO formDataDAO) {
        this.formDataDAO = formDataDAO;
    }

    public EnumManager getEnumManagerNew() {
        return enumManagerNew;
    }

    public void setEnumManagerNew(EnumManager enumManagerNew) {
        this.enumManagerNew = enumManagerNew;
    }

    public FormCustomFunctionManager getFormCustomFunctionManager() {
        return formCustomFunctionManager;
    }

    public void setFormCustomFunctionManager(FormCustomFunctionManager formCustomFunctionManager) {
        this.formCustomFunctionManager = formCustomFunctionManager;
    }

    public FileManager getFileManager() {
        return fileManager;
    }

    public void setFileManager(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    public FormFieldDesignManager getFormFieldDesignManager() {
        return formFieldDesignManager;
    }

    public void setFormFieldDesignManager(FormFieldDesignManager formFieldDesignManager) {
        this.formFieldDesignManager = formFieldDesignManager;
    }

    public FormManager getFormManager() {
        return formManager;
    }

    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }

    public FormDefinitionDAO getFormDefinitionDAO() {
        return formDefinitionDAO;
    }

    public void setFormDefinitionDAO(FormDefinitionDAO formDefinitionDAO) {
        this.formDefinitionDAO = formDefinitionDAO;
    }

    public FormulaDAO getFormulaDAO() {
        return formulaDAO;
    }

    public void setFormulaDAO(FormulaDAO formulaDAO) {
        this.formulaDAO = formulaDAO;
    }

    public FormulaConditionDAO getFormulaConditionDAO() {
        return formulaConditionDAO;
    }

    public void setFormulaConditionDAO(FormulaConditionDAO formulaConditionDAO) {
        this.formulaConditionDAO = formulaConditionDAO;
    }

    public BusinessDAO getBusinessDAO() {
        return businessDAO;
    }

    public void setBusinessDAO(BusinessDAO businessDAO) {
        this.businessDAO = businessDAO;
    }

    public AppLogManager getAppLogManager() {
        return appLogManager;
    }

    public void setAppLogManager(AppLogManager appLogManager) {
        this.appLogManager = appLogManager;
    }

    public SuperviseManager getSuperviseManager() {
        return superviseManager;
    }

    public void setSuperviseManager(SuperviseManager superviseManager) {
        this.superviseManager = superviseManager;
    }

    /**
     * 表单启用后，激活包含该表单且其余表单均已启用的未激活业务
     */
    @Override
    public boolean updateBizStateByFormId(Long formId) throws BusinessException {
    	// When a form is enabled, activates in one batch update every inactive configuration that
    	// contains it and whose other forms are all enabled. A disabled form, or no inactive
    	// configurations, changes nothing. Always returns true.
    	if(!formCacheManager.isEnabled(formId)){
    		return true;
    	}
    	FormBean fb = formCacheManager.getForm(formId);
    	List<CtpBizConfig> lsit = businessDAO.selectBizListByState(BizEnums.BizState.inactive.getKey());
    	if (Strings.isEmpty(lsit))
    		return true;
    	
    	// needUpdate is reset for each configuration; a single disabled form leaves it false.
    	boolean needUpdate = true;
    	List<CtpBizConfig> temp = new ArrayList<CtpBizConfig>();
    	for (CtpBizConfig ctpBizConfig : lsit) {
    		List<FormBean> beans = businessManager.getFormBeansFromBizConfig(ctpBizConfig.getId(),true,false);
    		if(beans.contains(fb)){
    			needUpdate = true;
    			for(FormBean formBean:beans){
    				if(formBean.equals(fb)){
    					continue;
    				}
    				//只要有一个没启用，就不激活此业务
    				if(!formCacheManager.isEnabled(formBean)){
    					needUpdate = false;
    					break;
    				}
    			}
    			if(needUpdate){
    				ctpBizConfig.setBizState(BizEnums.BizState.Activated.getKey());
    				temp.add(ctpBizConfig);
    			}
    		}
		}
    	
    	// Only the configurations that qualified are updated; their in-memory state was already
    	// set in the loop.
    	if(Strings.isNotEmpty(temp)){
    		List<Long> ids = new ArrayList<Long>();
    		for (CtpBizConfig ctpBizConfig : temp) {
    			ids.add(ctpBizConfig.getId());
			}
    		
    		businessDAO.updateBizState(ids, BizEnums.BizState.Activated.getKey());
    	}
        return true;
    }
    
    /**
     * Applies a state to every biz map of a configuration, nested maps included. delete removes
     * the maps and their items. Any other value must parse as an integer; for the activated state,
     * the map objects bizMapManager returns also get that state before the batch update.
     */
    @Override
    public void doUpdateBizMapState(String bizCfgId, String state) throws BusinessException {
        List<Long> bizMapIds = new ArrayList<Long>();
        BizConfigBean bizConfig = businessManager.findBizConfigById(Long.valueOf(bizCfgId));
        List<CtpBizConfigItem> bizConfigItems = bizConfig.getItems();
        if(Strings.isNotEmpty(bizConfigItems)){
            for(CtpBizConfigItem ctpConfig : bizConfigItems){
                Enums.SourceType type = Enums.SourceType.getEnumByKey(ctpConfig.getSourceType());
                if(type != null && type.isNeedImport()){
                    if(type == Enums.SourceType.SOURCE_TYPE_BIZMAP){
                        long mapId = ctpConfig.getSourceId();
                        getAllBizMapById(mapId, bizMapIds);
                    }
                }
            }
        }
        
        if(Strings.isNotEmpty(bizMapIds)){
            if("delete".equals(state)){
                bizMapDao.deleteBizMap(bizMapIds);
                bizMapItemDao.deleteBizMapItem(bizMapIds);
            }else{
                if(Enums.BizMapState.activated.getKey() == Integer.valueOf(state).intValue()){
                    for(Long mapId : bizMapIds){
                        CtpBizMap ctpBizMap = bizMapManager.getBizMap(mapId);
                        if(ctpBizMap != null)
                            ctpBizMap.setState(Enums.BizMapState.activated.getKey());
                    }
                }
                bizMapDao.updateBizMapState(bizMapIds, Integer.valueOf(state));
            }   
        }   
    }
    
    /**
     * 循环查询出所有业务地图子业务地图的id
     */
    private void getAllBizMapById(Long bizMapid, List<Long> bizMapIds) throws BusinessException{
        // Depth-first collection; an id already in bizMapIds returns at once, which stops cycles
        // between maps.
        if(bizMapIds.contains(bizMapid)){
            return;
        }else{
            bizMapIds.add(bizMapid);
        }
        List<CtpBizMapItem> ctpBizMapItemList = bizMapItemManager.getBizMapItem(bizMapid);
        for(CtpBizMapItem ctpBizMapItem: ctpBizMapItemList){
            Map<String, String> bizMapParams = ctpBizMapItem.getParams();
            if(String.valueOf(Enums.SourceType.SOURCE_TYPE_BIZMAP.getKey()).equals(bizMapParams.get("sourceType"))) {
                CtpBizMap innerBizMap = bizMapManager.getBizMap(Long.valueOf(bizMapParams.get("sourceValue")));
                if(null != innerBizMap)
                    getAllBizMapById(innerBizMap.getId(), bizMapIds);   
            }
        }
    }

    public BizMapManager getBizMapManager() {
        return bizMapManager;
    }

    public void setBizMapManager(BizMapManager bizMapManager) {
        this.bizMapManager = bizMapManager;
    }

    public BizMapItemManager getBizMapItemManager() {
        return bizMapItemManager;
    }

    public void setBizMapItemManager(BizMapItemManager bizMapItemManager) {
        this.bizMapItemManager = bizMapItemManager;
    }

    public BizMapDao getBizMapDao() {
        return bizMapDao;
    }

    public void setBizMapDao(BizMapDao bizMapDao) {
        this.bizMapDao = bizMapDao;
    }

    public void setBizMapItemDao(BizMapItemDao bizMapItemDao) {
        this.bizMapItemDao = bizMapItemDao;
    }

    public void setAttachmentManager(AttachmentManager attachmentManager) {
        this.attachmentManager = attachmentManager;
    }

    public void setFormListManager(FormListManager formListManager) {
        this.formListManager = formListManager;
    }

    /**
     * Deletes every serial number the forms of the configuration use, passing all ids in one array
     * to a single deleteSerialNumber call.
     */
    private void delImportFormSerialNum(Long bizConfigId) throws BusinessException{
		List<Long> serialIds = new ArrayList<Long>();
        List<FormBean> formBeans = businessManager.getFormBeansFromBizConfig(bizConfigId,true,true);
        for (FormBean formBean : formBeans) {
            List<Long> serialIdList = serialNumberManager.getSerialNumber4FormBean(formBean);
            if (Strings.isNotEmpty(serialIdList)) {
            	serialIds.addAll(serialIdList);
            }
		}
		if(Strings.isNotEmpty(serialIds)){
			long[] serialIdArray = new long[serialIds.size()];
			for(int i=0;i<serialIds.size();i++){
				serialIdArray[i]=serialIds.get(i).longValue();
			}
			serialNumberManager.deleteSerialNumber(serialIdArray);
		}
	}
}
