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

public class BizDataManagerImpl implements BizDataManager {
    private final static Log         LOGGER = CtpLogFactory.getLog(BizDataManagerImpl.class);
    private final static String      ATTACHMENT_PATH = "attachment"; //附件路径
    private final static String      BIZ_MAP_IMG_PATH = "bizmapimg"; //业务模板图片路径
    private final static String      FORM_CONTENT_PATH = "formcontent";
    private static final String         reNamePlusOne = "1";
    private static final String         DIAN_HAO = ".";
	
    private static final String BIZ_NO_REPLACE_IDS_PRE = "<BIZNOREPLACEIDSPRE>";
    private static final String BIZ_NO_REPLACE_IDS_SUF = "</BIZNOREPLACEIDSPRE>";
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
     * fileExt is used as the file name under baseDir, and an existing file is overwritten. Missing
     * directories are created first.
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
            // Text is encoded with the form charset from FormCharset, not the platform default.
            writer = new PrintStream(fout, false, FormCharset.getInstance().getJDKFile());
            writer.print(content);
            writer.flush();
        } catch (FileNotFoundException e) {
            LOGGER.error(e.getMessage(), e);
        } catch (UnsupportedEncodingException e) {
            LOGGER.error(e.getMessage(), e);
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
	
    @Override
    public void createBusinessConfigBean(BizEgg egg, BusinessConfigBean bizDataBean) throws BusinessException {
        try {
            File eggRoot = egg.getEggDir();
            File[] zipRootfile = eggRoot.listFiles();
            // The package must unpack into at least one top-level entry; only the first is read.
            // An empty or unreadable directory throws, and the exception is wrapped as
            // BusinessException below.
            File[] files = zipRootfile[0].listFiles();
			
            File workFlowFile = null;
            File infoPathDir = null;
            File attachDir = null;
            File bizMapImgDir = null;
            File formContentDir = null;
			
            // Entries are sorted by name. Every .sbdf file is read into the bean, and the known
            // subdirectories are remembered for later.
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
			
            if(workFlowFile != null) {
                bizDataBean.setWorkFlowFile(workFlowFile);
            }
            // The imports run after the loop, so everything read from .sbdf files is on the bean
            // before importAttach looks up getMapIds().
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
            // Business errors keep their text with a biz: prefix so callers can tell them apart.
            LOGGER.error("解析包异常：", be);
            //业务异常。
            throw new BusinessException("biz:"+be.getMessage());
        }catch(BusinessException b){
            LOGGER.error("解析包异常：", b);
            throw new BusinessException(b.getMessage());
        } catch (Exception e) {
            LOGGER.error("解析包异常：", e);
            if(e.getMessage() != null && e.getMessage().contains("65535")) {
                throw new BusinessException(e.getMessage().substring(e.getMessage().indexOf(":")+1));
            }
            throw new BusinessException(e);
        }
    }
	
    /**
     * Each child directory is named by an old resource id and holds the file to store; only its
     * first file is saved. Entries with no file, or whose save returns null, are skipped.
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
                            // InfoPath files are keyed by the replacement id from getMapIds(); a
                            // resource with no mapping is saved but left out of the map.
                            String replaceNewId = bizDataBean.getMapIds() == null ? null : (String) bizDataBean.getMapIds().get(resourceId);
                            if(Strings.isNotBlank(replaceNewId)) {	
                                infoPathToResourceIds.put(replaceNewId, newResId.toString());
                            }
                        }
                    }
                } else {
                    String resourceId = resourceFile.getName();
                    File[] xsnFiles = resourceFile.listFiles();
                    File xsnFile = (xsnFiles != null && xsnFiles.length > 0) ? xsnFiles[0] : null;
                    if(xsnFile != null) {
                        V3XFile v3xfile = fileManager.save(xsnFile, ApplicationCategoryEnum.form, xsnFile.getName(), com.rentedex.ctp.util.DateUtil.currentDate(), true);
                        if(v3xfile != null) {
                            Long newResId = v3xfile.getId();
                            // Attachments are keyed by the old directory name.
                            infoPathToResourceIds.put(resourceId, newResId.toString());
                        }
                    }
                }
            }
            // The bean's mapping is set only when at least one file was stored, so an empty import
            // leaves it unchanged.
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
    	// Always returns null.
    	return null;
    }

    @Override
    @CheckRoleAccess(roleTypes={OrgConstants.Role_NAME.FormAdmin}) 
    public Map<String, String> importBiz(File file){
        //业务配置域
        Map<String,String> map = new HashMap<String, String>();
        BusinessConfigBean bizDataBean = new BusinessConfigBean();    
        // Each step below adds what it creates to bizDataBean, and rollBack4Import deletes from
        // those lists. A failure at any step undoes what earlier steps stored.
        try {            
            /******************************************************
             * 1、获取业务链，做成实体
             ****************************************************/            
            //解包
        	Class<?> c = MclclzUtil.ioiekc("com.rentedex.ctp.product.ProductInfo");
            
            // The version file path is fetched reflectively and passed to BizEgg to unpack the
            // package.
            String versionFilePath = (String)MclclzUtil.invoke(c, "getVersionFilePath", null,c.newInstance(), null);
            
            BizEgg egg = new BizEgg(file,versionFilePath);
    
            //生成所有实体
            createBusinessConfigBean(egg,bizDataBean);
            //业务，取第一条数据
            CtpBizConfig bizConfig = (CtpBizConfig) bizDataBean.getCtpBizConfigList().get(0);
            String directName = directConfigName(bizConfig.getName());
            bizConfig.setName(directName);
            //保存导入业务的来源信息
            bizConfig.setBizSourceInfo(BizEgg.encodeEggId(egg.getEggID()));
            
            //所有表单对应表名的Map
            Map<Long,Map<String,String>> formTableMap = new HashMap<Long, Map<String,String>>();
            
            //表单和对应表名的Map
            Map<String,String> formIdTableNameMap = new HashMap<String,String>();
            // Must run before the formula, definition, resource and report steps, which all read
            // formTableMap and formIdTableNameMap.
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
            
            createTableToDB(bizDataBean);
            //业务管理模板信息
            saveTemplateInfo(bizDataBean);
            //保存映射
            saveCtpBizMap(bizDataBean);
            businessManager.doSave4BizImport(bizConfig ,bizDataBean.getCtpBizConfigItemList());
            //校验后的枚举保存
            Map<CtpEnum, List<CtpEnumItem>> enumMap = bizDataBean.getEnumMap();
            // Enums are saved last, after the business config is stored.
            saveValidateEnumToDB(enumMap,bizDataBean);
            
            map.put("result", "true");
            map.put("bizId", bizDataBean.getBizId().toString());
            
            appLogManager.insertLog(AppContext.getCurrentUser(), AppLogAction.Biz_Import,
                    new String[]{AppContext.currentUserName(),bizConfig.getName()});
            // The unpacked directory is deleted only on success; the catch path leaves it in
            // place.
            FileUtil.delDir(egg.getEggDir()); 
            
        } catch (Exception e) {
            String msg = e.getMessage();
            if(msg == null){
                msg = "";
            }
            // A message containing 65535 is cut to the text after its first colon; one without a
            // colon stays whole because indexOf returns -1.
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
     * Runs only from the import catch block. Its own errors are logged and swallowed, so the
     * caller still receives the failure map.
     */
    private void rollBack4Import(BusinessConfigBean bizDataBean) {
        LOGGER.info("开始回滚导入异常的业务包数据：");
        try {
            if(bizDataBean == null) {
                return;
            }
            List list = bizDataBean.getCanDirectToList();
            list.addAll(bizDataBean.getCtpBizMapList());
            list.addAll(bizDataBean.getCtpBizMapItemList());
            list.addAll(bizDataBean.getCtpTemplateList());
            list.addAll(bizDataBean.getCtpContentAllList());
            list.addAll(bizDataBean.getCtpTemplateAuthList());
            list.addAll(bizDataBean.getCtpTemplateRelationAuthList());
            // All stored entities collected above are removed in one deleteAll call.
            DBAgent.deleteAll(list);

            List<FormDefinition> definitions = bizDataBean.getFormDefinitionList();
            StringBuilder  sb = new StringBuilder();
            
            // Cached form beans are evicted by id so the rolled-back forms are no longer served
            // from the cache.
            for(FormDefinition definition : definitions){
                formCacheManager.removeFormBean(definition.getId());
            }
            
            List<FormSerialNumber> numbers = bizDataBean.getFormSerialNumberList();
            // Serial numbers are deleted only when some were created.
            if(Strings.isNotEmpty(numbers)){
                long[] serialIdArray = new long[numbers.size()] ;
                for(int i=0;i<numbers.size();i++){
                    serialIdArray[i]= numbers.get(i).getId();
                }
                serialNumberManager.deleteSerialNumber(serialIdArray);
            }
            List<CtpEnum> needSaveEnumList = bizDataBean.getNeedSaveEnumList();
            for(CtpEnum ctpEnum:needSaveEnumList) {
                enumManagerNew.deleteEnum(ctpEnum.getId());
            }
            Long bizId = bizDataBean.getBizId();
            // bizId is null when the import failed before the config was saved, so there is
            // nothing to delete.
            if(bizId != null) {
                List<Long> list1 = new ArrayList<Long>();
                list1.add(bizId);
                businessManager.deleteBizConfig(list1);
            }
           
        } catch (Exception e) {
            LOGGER.error("回滚异常业务包异常：", e);
        }
    }

    @Override
    @CheckRoleAccess(roleTypes={OrgConstants.Role_NAME.FormAdmin}) 
    public Map<String, String> importBiz(Long fileId) throws BusinessException {
    	File att = null;
        // Loads the stored file for this id and delegates to importBiz(File), so the same rollback
        // applies.
        att = fileManager.getFile(fileId, com.rentedex.ctp.util.DateUtil.currentDate());
        return importBiz(att);
    }
    
    /**
     * Rewrites each formula's table names from the package's old names to the new ones in
     * formTableMap. Every formula's owner form must have an entry there, or get(formId) returns
     * null and the loop throws NullPointerException; importBiz catches that and rolls back.
     * Formulas are deduplicated by equals, and directFormFormula2 runs even when the list is
     * empty.
     */
    private void directFormFormula(BusinessConfigBean bizDataBean , Map<Long,Map<String,String>> formTableMap, Map<String,String> formIdTableNameMap) {
        List<CtpFormula> formulaList = bizDataBean.getCtpFormulaList();
        List<CtpFormula> newList = new ArrayList<CtpFormula>();
        if(formulaList!= null && formulaList.size()>0){
            for (CtpFormula ctpFormula : formulaList) {
                //计算式的表单id
                Long formId = ctpFormula.getOwnerId();
                String expression = ctpFormula.getExpression();
                // An empty expression or description is logged and treated as "" so the replace
                // calls below still run.
                if(StringUtil.checkNull(expression)){
                    LOGGER.error("计算式为空，计算式id："+ctpFormula.getId());
                    expression = "";
                }
                String expressionXml = ctpFormula.getExpressionXml();
                if(Strings.isBlank(expressionXml)){
                    LOGGER.error("计算式描述为空，计算式id："+ctpFormula.getId());
                    expressionXml = "";
                }
                Map<String, String> oldAndNewTableName = formTableMap.get(formId);
                
                for (Map.Entry<String, String> tableKey : oldAndNewTableName.entrySet()) {
                    // Entries with a null old or new name are skipped, since String.replace
                    // rejects null.
                    if (tableKey.getKey() == null || tableKey.getValue() == null) {
                        continue;
                    }
                    //计算式中的老表名替换为新的表名
                    
                    String aoldName = tableKey.getKey().replace("formmain_","a");
                	String aoldName1 = tableKey.getKey().replace("formson_","a");
                	
                	String boldName = tableKey.getKey().replace("formmain_","b");
                	String boldName1 = tableKey.getKey().replace("formson_","b");
                	
                	// The new alias goes in with an A###A or B###B placeholder instead of a plain
                	// a or b. Otherwise a later entry's old alias could match text already
                	// rewritten in this loop. With formmain_0001 mapped to FORMMAIN_0005, a0001
                	// becomes A###A0005, which a later old alias a0005 cannot match.
                	String anewName = tableKey.getValue().replace("formmain_".toUpperCase(),"A###A");
                	String anewName1 = tableKey.getValue().replace("formson_".toUpperCase(),"A###A");
                	
                	String bnewName = tableKey.getValue().replace("formmain_".toUpperCase(),"B###B");
                	String bnewName1 = tableKey.getValue().replace("formson_".toUpperCase(),"B###B");

                    expression = expression.replace(tableKey.getKey(), tableKey.getValue());
                    expression = expression.replace(aoldName, anewName);                    
                    expression = expression.replace(boldName, bnewName);
                    
                    expression = expression.replace(aoldName1, anewName1);
                    expression = expression.replace(boldName1, bnewName1);
                    
                    expressionXml = expressionXml.replace(tableKey.getKey(), tableKey.getValue());
                    expressionXml = expressionXml.replace(aoldName, anewName);                    
                    expressionXml = expressionXml.replace(boldName, bnewName);
                    
                    expressionXml = expressionXml.replace(aoldName1, anewName1);
                    expressionXml = expressionXml.replace(boldName1, bnewName1);
                }
                
                // Placeholders are turned back into a and b only in expressionXml; expression
                // keeps the values set in the loop.
                expressionXml = expressionXml.replace("A###A", "a");
                expressionXml = expressionXml.replace("B###B", "b");
                
                ctpFormula.setExpression(expression);                
                ctpFormula.setExpressionXml(expressionXml);
                if(!newList.contains(ctpFormula)){
                    newList.add(ctpFormula);
                }
            }
            //替换为处理后的计算式列表
            bizDataBean.setCtpFormulaList(newList);
        }
        directFormFormula2(bizDataBean,formIdTableNameMap);
    }
}
