/*
 * Holds the working state of one business-configuration import or export: forms, formulas,
 * conditions, enums, serial numbers, attachments, relationships, triggers, templates and custom
 * controls, plus several old-to-new translation maps. Callers fill the collections through add and
 * put methods, read them through getters, and can swap whole collections through setters.
 * genNewIdByOldId translates IDs and caches each result in old2NewIdMap, so every later lookup for
 * that old ID gets the same answer; conflict replacements are also recorded as CapConflictMapping
 * entries. refreshConfigId4ConflictMapping stamps those entries with the config bean's ID, so
 * bizConfigBean must be set before it runs. For application exports, getRealId4Export reverses
 * conflict replacements through the config bean's conflict map and caches what it finds.
 */
package com.rentedex.cap4.form.modules.importandexport;

import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormRelationshipBean;
import com.rentedex.cap4.form.bean.FormTriggerBean;
import com.rentedex.cap4.form.bean.fieldCtrl.FormFieldCtrl;
import com.rentedex.cap4.form.bean.fieldCtrl.FormFieldCustomCtrl;
import com.rentedex.cap4.form.modules.business.BizConfigBean;
import com.rentedex.cap4.form.po.CapBizConfigItem;
import com.rentedex.cap4.form.po.CapConflictMapping;
import com.rentedex.cap4.magic.vo.MagicImportResult;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.form.modules.bizmap.BizMapBo;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.po.CtpFormulaCondition;
import com.rentedex.ctp.form.po.FormCustomFunction;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.po.FormSerialNumber;
import com.rentedex.ctp.util.UUIDLong;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * 业务化导入导出数据 表单配置相关 外部存储bean
 */
public class BusinessDataBean extends BasePO {
    /**
     * Used only by genNewIdByOldId, to log each ID it replaces because of a conflict.
     */
    private static final Log logger = CtpLogFactory.getLog(BusinessDataBean.class);
    private static final long serialVersionUID = 6110260669226569130L;
    /**
     * 应用配置
     */
    private BizConfigBean bizConfigBean;

    /**
     * 导出类型
     */
    private BusinessEnums.ExportType exportType;

    /**
     * 来源标识
     */
    private String from;

    /**
     * 是否为旧ID生成新ID
     */
    private boolean resetId = true;
    /**
     * 应用导出的打包格式
     */
    private int importFormType;
    /**
     * 表单配置所需要导出的内容--------------------------------------------------------------------------------------
     */
    /**
     * 表单列表，最外层
     */
    List<FormBean> formBeanList = new ArrayList<FormBean>();

    /**
     * 表单公式集合
     */
    private List<CtpFormula> ctpFormulaList = new ArrayList<CtpFormula>();

    /**
     * 单行输入导出的公式
     */
    private List<CtpFormula> singleHandFormulaList = new ArrayList<CtpFormula>();

    /**
     * 公式Map
     */
    private Map<Long, CtpFormula> ctpFormulaMap = new HashMap<Long, CtpFormula>();

    /**
     * 字段名称映射表
     */
    private Map<String, String> fieldBeanMap = new HashMap<String, String>();
    /**
     * 表单自定义函数集合
     */
    private List<FormCustomFunction> formCustomFunctionList = new ArrayList<FormCustomFunction>();

    /**
     * 公式条件
     */
    private List<CtpFormulaCondition> ctpFormulaConditionList = new ArrayList<CtpFormulaCondition>();
    /**
     * 高级授权条件
     */
    private Map<Long,CtpFormulaCondition> highAuthFormulaConditionMap=new HashMap<Long, CtpFormulaCondition>();

    /**
     * 表单流水号集合
     */
    private List<FormSerialNumber> formSerialNumberList = new ArrayList<FormSerialNumber>();

    /**
     * 公式ID与流水号名称的映射
     */
    private Map<Long, String> ctpFormula2SerialNum = new HashMap<Long, String>();

    /**
     * 流水号详情，用于展示
     */
    private List<Map<String, String>> serialNumDetail4Display = new ArrayList<Map<String, String>>();

    /**
     * 引用枚举集合
     */
    private List<CtpEnum> ctpEnumList = new ArrayList<CtpEnum>();
    
    /**
     * Index of ctpEnumList by enum ID, written only by addCtpEnumList; the two stay in step only
     * while callers add through that method rather than through the list returned by
     * getCtpEnumList.
     */
    private Map<Long, CtpEnum> ctpEnumMap = new HashMap<Long, CtpEnum>();

    /**
     * 枚举详情，用于展示
     */
    private List<Map<String, String>> enumDetail4Display = new ArrayList<Map<String, String>>();

    /**
     * 枚举项集合
     */
    private List<CtpEnumItem> ctpEnumItemList = new ArrayList<CtpEnumItem>();
    /**
     * 枚举图标
     */
    private List<CtpEnumItem> imageEnumItem = new ArrayList<CtpEnumItem>();
    /**
     * 枚举旧ID与新ID映射
     */
    private Map<String, String> enumMapOld2New = new HashMap<String, String>();

    /**
     * A LinkedHashSet keeps IDs in the order they were first added and drops repeats, which lets
     * addEnumsId report whether an ID is new.
     */
    private Set<Long> enumsId = new LinkedHashSet<Long>();


    /**
     * 按文件夹分组的导出附件ID
     */
    private Map<String, List<Long>> unifiedExportAttachment = new HashMap<String, List<Long>>();
    /**
     * 附件ID-->附件标题
     */
    private Map<String, String> attNameMapping = new HashMap<String, String>();

    /**
     * 魔法表单导入完成信息
     */
    private MagicImportResult magicImportResultInfo;
    /**
     * 视图文件夹
     */
    private File viewFolder = null;
    /**
     * 附件文件夹
     */
    private File attachmentFolder = null;

    /**
     * 自定义模版文件夹
     */
    private File customTemplateFolder = null;
	
	/**
     * zip压缩文件根目录文件夹名称
     */
    private String zipFolder = "";

    /**
     * 旧id与新生成的id的映射
     */
    private Map<Long, Long> old2NewIdMap = new HashMap<Long, Long>();

    /**
     * Old IDs that genNewIdByOldId must keep unchanged; a match here beats resetId, the conflict
     * and forceReset flags, and any mapping cached earlier.
     */
    private List<Long> oldNoNewList = new ArrayList<Long>();

    public List<Long> getOldNoNewList() {
        return oldNoNewList;
    }

    public void setOldNoNewList(List<Long> oldNoNewList) {
        this.oldNoNewList = oldNoNewList;
    }

    /**
     * 新旧字符串Map
     */
    private Map<String, String> oldAndNewStringMap = new HashMap<String, String>();

    /**
     * 文件清单
     */
    private Set<Long> importFileSet = new HashSet<Long>();

    /**
     * 老文件ID与新文件ID的映射关系
     */
    private Map<String, String> unifiedImportFileMap = new HashMap<String, String>();

    /**
     * 外部关联
     */
    private List<FormRelationshipBean> relationshipBeanList = new ArrayList<FormRelationshipBean>();

    /**
     * 触发器
     */
    private List<FormTriggerBean> triggerBeanList = new ArrayList<FormTriggerBean>();

    /**
     * 系统模版信息
     */
    private Map<String, Object> templateInfoMap = new HashMap<String, Object>();

    //需要替换的数据
    List<Map<String, String>> needReplaceInfos = new ArrayList<Map<String, String>>();

    /**
     * 自定义控件
     */
    private Set<FormFieldCtrl> customCtrl = new HashSet<FormFieldCtrl>();

    /**
     * 自定义控件信息，用于前台展示
     */
    private List<Map<String, String>> customCtrlMapList = new ArrayList<Map<String, String>>();

    /**
     * 应用配置项
     */
    private List<CapBizConfigItem> bizConfigItemList = new ArrayList<CapBizConfigItem>();

    /**
     * CAP自定义模版
     */
    private Map<String, Object> customTemplateMap = new HashMap<String, Object>();

    /**
     * 业务元素映射
     */
    private List<BizMapBo> bizMapBoList = new ArrayList<BizMapBo>();

    /**
     * 导入导出参数
     */
    private Map<String,Object> params = new HashMap<String, Object>();

    /**
     * 是否商城应用
     */
    private boolean isMallApp;

    /**
     * 根对象
     */
    private Map<String,Object> rootMap = null;

    /**
     * 高级授权
     */
    private List<FormModuleAuth> formModuleAuthList = null;

    /**
     * 应用冲突映射
     */
    private List<CapConflictMapping> conflictMappingList = null;

    /**
     * 导出时新ID到原始ID的映射
     */
    private Map<Long, Long> idMapping4Export = null;

    private boolean occupyCapacity=false;
    /**升级后的表单*/
    private Map<Long, FormBean> upgradeFormMap = null;

    public Map<String, String> getOldAndNewStringMap() {
        return oldAndNewStringMap;
    }

    /**
     * A later put for the same key overwrites the earlier value; the one-argument getter returns
     * null for a key never put.
     */
    public void addOldAndNewStringMap(String key,String value){
        oldAndNewStringMap.put(key, value);
    }
    public String getOldAndNewStringMap(String key) {
        return oldAndNewStringMap.get(key);
    }

    public String getZipFolder() {
        return zipFolder;
    }

    public void setZipFolder(String zipFolder) {
        this.zipFolder = zipFolder;
    }

    public File getAttachmentFolder() {
        return attachmentFolder;
    }

    public void setAttachmentFolder(File attachmentFolder) {
        this.attachmentFolder = attachmentFolder;
    }

    public File getViewFolder() {
        return viewFolder;
    }

    public void setViewFolder(File viewFolder) {
        this.viewFolder = viewFolder;
    }

    public BizConfigBean getBizConfigBean() {
        return bizConfigBean;
    }

    public void setBizConfigBean(BizConfigBean bizConfigBean) {
        this.bizConfigBean = bizConfigBean;
    }

    public BusinessEnums.ExportType getExportType() {
        return exportType;
    }

    public void setExportType(BusinessEnums.ExportType exportType) {
        this.exportType = exportType;
    }

    public List<FormBean> getFormBeanList() {
        return formBeanList;
    }

    public void setFormBeanList(List<FormBean> formBeanList) {
        this.formBeanList = formBeanList;
    }

    /**
     * Appends with no duplicate check, so adding the same form twice lists it twice.
     */
    public void addFormBean(FormBean formBean) {
        this.formBeanList.add(formBean);
    }

    public List<CtpFormula> getCtpFormulaList() {
        return ctpFormulaList;
    }

    public void setCtpFormulaList(List<CtpFormula> ctpFormulaList) {
        this.ctpFormulaList = ctpFormulaList;
    }

    public List<CtpFormula> getSingleHandFormulaList() {
        return singleHandFormulaList;
    }

    public void setSingleHandFormulaList(List<CtpFormula> singleHandFormulaList) {
        this.singleHandFormulaList = singleHandFormulaList;
    }

    public List<FormCustomFunction> getFormCustomFunctionList() {
        return formCustomFunctionList;
    }

    public void setFormCustomFunctionList(List<FormCustomFunction> formCustomFunctionList) {
        this.formCustomFunctionList = formCustomFunctionList;
    }

    public List<CtpFormulaCondition> getCtpFormulaConditionList() {
        return ctpFormulaConditionList;
    }

    public void setCtpFormulaConditionList(List<CtpFormulaCondition> ctpFormulaConditionList) {
        this.ctpFormulaConditionList = ctpFormulaConditionList;
    }

    public List<FormSerialNumber> getFormSerialNumberList() {
        return formSerialNumberList;
    }

    public void setFormSerialNumberList(List<FormSerialNumber> formSerialNumberList) {
        this.formSerialNumberList = formSerialNumberList;
    }

    /**
     * Maps a formula ID to a serial number name; getSerialNumByFormulaId returns null for a
     * formula that was never mapped.
     */
    public void putCtpFormula2SerialNum(Long formulaId, String serialNumName) {
        this.ctpFormula2SerialNum.put(formulaId, serialNumName);
    }

    public String getSerialNumByFormulaId(Long formulaId) {
        return this.ctpFormula2SerialNum.get(formulaId);
    }

    public void addSerialNumDetail4Display(Map<String, String> serialNumDetailMap) {
        this.serialNumDetail4Display.add(serialNumDetailMap);
    }

    public List<Map<String, String>> getSerialNumDetail4Display() {
        return serialNumDetail4Display;
    }

    public List<CtpEnum> getCtpEnumList() {
        return ctpEnumList;
    }

    /**
     * Appends to the list and indexes by ID; a second enum with the same ID is appended again, but
     * it replaces the map entry, so getCtpEnumById returns the one added last.
     */
    public void addCtpEnumList(CtpEnum ctpEnum) {
        this.ctpEnumList.add(ctpEnum);
        this.ctpEnumMap.put(ctpEnum.getId(), ctpEnum);
    }
    
    public CtpEnum getCtpEnumById(Long enumId) {
    	return ctpEnumMap.get(enumId);
    }

    public void addEnumDetail4Display(Map<String, String> enumDetailInfo) {
        this.enumDetail4Display.add(enumDetailInfo);
    }

    public List<Map<String, String>> getEnumDetail4Display() {
        return enumDetail4Display;
    }

    public List<CtpEnumItem> getCtpEnumItemList() {
        return ctpEnumItemList;
    }

    public void setCtpEnumItemList(List<CtpEnumItem> ctpEnumItemList) {
        this.ctpEnumItemList = ctpEnumItemList;
    }

    public List<CtpEnumItem> getImageEnumItem() {
        return imageEnumItem;
    }

    public void setImageEnumItem(List<CtpEnumItem> imageEnumItem) {
        this.imageEnumItem = imageEnumItem;
    }

    public Set<Long> getEnumsId() {
        return enumsId;
    }

    public void setEnumsId(Set<Long> enumsId) {
        this.enumsId = enumsId;
    }

    /**
     * Returns true only the first time an ID is added; a repeat leaves the set unchanged and
     * returns false.
     */
    public boolean addEnumsId(Long enumId) {
        return this.enumsId.add(enumId);
    }

    public Map<String, List<Long>> getUnifiedExportAttachment() {
        return unifiedExportAttachment;
    }

    /**
     * Creates a folder's list on first use. The contains check keeps each attachment ID once per
     * folder, but the same ID may appear under different folders. Example: adding ("a",5),
     * ("a",5), then ("b",5) gives {a:[5], b:[5]}.
     */
    public void addUnifiedExportAttachment(String folder, Long attId) {
        List<Long> fileList = unifiedExportAttachment.get(folder);
        if (fileList == null) {
            fileList = new ArrayList<Long>();
            unifiedExportAttachment.put(folder, fileList);
        }
        if (!fileList.contains(attId)) {
            fileList.add(attId);
        }
    }

    public Map<String, String> getAttNameMapping() {
        return attNameMapping;
    }
    public void setAttNameMapping(Map<String, String> attNameMapping) {
        this.attNameMapping = attNameMapping;
    }
    public void putAttNameMapping(String fileId, String fileName) {
        this.attNameMapping.put(fileId, fileName);
    }
    
    public Map<Long, Long> getOld2NewIdMap() {
        return old2NewIdMap;
    }

    /**
     * A key mapped to null counts as absent, matching genNewIdByOldId, which also treats a null
     * cached value as no mapping.
     */
    public boolean isExistIdMap(Long oldId) {
        return this.old2NewIdMap.containsKey(oldId) && null != this.old2NewIdMap.get(oldId);
    }

    /**
     * Same as passing conflict=false and forceReset=false, so with resetId off the old ID is kept
     * as its own new ID.
     */
    public Long genNewIdByOldId(Long oldId) {
        return genNewIdByOldId(oldId, false, false);
    }

    /**
     * Returns 0 for a null or zero ID, the old ID itself for IDs in oldNoNewList, a cached mapping
     * if one exists, and otherwise creates and caches a new mapping according to resetId and the
     * two flags.
     */
    public Long genNewIdByOldId(Long oldId, boolean conflict, boolean forceReset) {
        // Zero and null are never recorded in old2NewIdMap, so isExistIdMap stays false for them.
        if (null == oldId || oldId.equals(0L)) {
            return 0L;
        }
        // This check comes before the cache lookup, so it writes an identity mapping even over a
        // different value cached earlier.
        if (this.oldNoNewList.contains(oldId)) {
            this.old2NewIdMap.put(oldId, oldId);
            return oldId;
        }
        // Reusing the cached value keeps every reference to one old ID pointing at the same new
        // ID. Because the cache is read first, the flags matter only on the first call for an ID:
        // with resetId off, calling for 7 with no flags caches 7→7, and a later call for 7 with
        // conflict=true still returns 7 and records no conflict.
        Long newId = this.old2NewIdMap.get(oldId);
        if (null == newId) {
            // resetId defaults to true; in that mode every unseen ID gets a fresh UUID-based long,
            // the flags are ignored, and no conflict mapping is recorded.
            if (this.isResetId()) {
                newId = UUIDLong.longUUID();
                this.old2NewIdMap.put(oldId, newId);
            } else {
                // Either flag forces a fresh ID, but only a conflict records the old and new IDs
                // as a CapConflictMapping (as strings) and logs them.
                if (conflict || forceReset) {
                    newId = UUIDLong.longUUID();
                    if (conflict) {
                        CapConflictMapping capConflictMapping = new CapConflictMapping(String.valueOf(oldId), String.valueOf(newId));
                        addCapConflictMapping(capConflictMapping);
                        logger.info("安装应用存在ID冲突，替换ID信息为：oldId:" + oldId + ";newId:" + newId);
                    }
                } else {
                    // With resetId off and neither flag set, the ID keeps its old value, and that
                    // identity is cached like any other mapping.
                    newId = oldId;
                }
                this.old2NewIdMap.put(oldId, newId);
            }
        }
        return newId;
    }

    /**
     * Lookup only, with no generation: returns null for an ID never mapped, whereas
     * genNewIdByOldId returns 0 for a null ID.
     */
    public Long getNewIdByOldId(Long oldId) {
        return this.old2NewIdMap.get(oldId);
    }

    /**
     * 添加旧Id和新Id的映射
     */
    public void addOldAndNewIdMap(Long oldId, Long newId) {
        // Overwrites any existing mapping; later genNewIdByOldId calls for this old ID return the
        // given value instead of generating one, unless the ID is in oldNoNewList.
        this.old2NewIdMap.put(oldId, newId);
    }
    
    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

	public int getImportFormType() {
		return importFormType;
	}

	public void setImportFormType(int importFormType) {
		this.importFormType = importFormType;
	}

    public String getSetupType() {
        return setupType;
    }

    public void setSetupType(String setupType) {
        this.setupType = setupType;
    }

    private String setupType;

    public Map<String, String> getEnumMapOld2New() {
		return enumMapOld2New;
	}

	public void setEnumMapOld2New(Map<String, String> enumMapOld2New) {
		this.enumMapOld2New = enumMapOld2New;
	}

	/**
	 * Enum IDs here are keyed as strings, separate from the Long-keyed old2NewIdMap.
	 */
	public void addEnumMapOld2New(String oldId, String newId){
    	this.enumMapOld2New.put(oldId, newId);
    }

	public Map<Long, CtpFormula> getCtpFormulaMap() {
        return ctpFormulaMap;
    }

    /**
     * Keyed by formula ID, so a later formula with the same ID replaces the earlier one; this does
     * not add to ctpFormulaList.
     */
    public void addCtpFormulaMap(CtpFormula ctpFormula) {
        this.ctpFormulaMap.put(ctpFormula.getId(), ctpFormula);
    }

    public Map<String, String> getFieldBeanMap() {
        return fieldBeanMap;
    }

    /**
     * Maps a field ID to its field name; a repeated field ID keeps the last name put.
     */
    public void addFieldBeanMap(String fieldId, String fieldName) {
        this.fieldBeanMap.put(fieldId, fieldName);
    }

    public Set<Long> getImportFileSet() {
        return importFileSet;
    }

    public void setImportFileSet(Set<Long> importFileSet) {
        this.importFileSet = importFileSet;
    }

    /**
     * Records an old-to-new file ID pair; getNewFileID returns null for a file ID never recorded.
     * importFileSet is kept apart and is not touched here.
     */
    public void addNewFileId(String oldFileId, String newFildId) {
        this.unifiedImportFileMap.put(oldFileId, newFildId);
    }

    public String getNewFileID(String oldFileId) {
        return this.unifiedImportFileMap.get(oldFileId);
    }

    public List<FormRelationshipBean> getRelationshipBeanList() {
        return relationshipBeanList;
    }

    public void setRelationshipBeanList(List<FormRelationshipBean> relationshipBeanList) {
        this.relationshipBeanList = relationshipBeanList;
    }

    public List<FormTriggerBean> getTriggerBeanList() {
        return triggerBeanList;
    }

    public void setTriggerBeanList(List<FormTriggerBean> triggerBeanList) {
        this.triggerBeanList = triggerBeanList;
    }

    public File getCustomTemplateFolder() {
        return customTemplateFolder;
    }

    public void setCustomTemplateFolder(File customTemplateFolder) {
        this.customTemplateFolder = customTemplateFolder;
    }

    public Map<String, Object> getTemplateInfoMap() {
        return templateInfoMap;
    }

    /**
     * A repeated key replaces the earlier template value.
     */
    public void putTemplateInfo(String key, Object obj) {
        this.templateInfoMap.put(key, obj);
    }

    public List<Map<String, String>> getNeedReplaceInfos() {
        return needReplaceInfos;
    }

    public void setNeedReplaceInfos(List<Map<String, String>> needReplaceInfos) {
        this.needReplaceInfos = needReplaceInfos;
    }

    public List<Map<String, String>> getCustomCtrlMapList() {
        return customCtrlMapList;
    }

    /**
     * The cast runs before the duplicate check, so any control that is not a FormFieldCustomCtrl
     * throws ClassCastException, even one already held. A control the set does not already hold is
     * stored once, and one display map with its key, text and pluginId is appended, so
     * customCtrlMapList has one entry per distinct control.
     */
    public void addCustomCtrl(FormFieldCtrl formFieldCtrl) {
        FormFieldCustomCtrl cCtrl = (FormFieldCustomCtrl) formFieldCtrl;
        if (!this.customCtrl.contains(formFieldCtrl)) {
            this.customCtrl.add(formFieldCtrl);

            Map<String, String> map = new HashMap<String, String>(2);
            map.put("key", formFieldCtrl.getKey());
            map.put("text", formFieldCtrl.getText());
            map.put("pluginId", cCtrl.getPluginId());
            this.customCtrlMapList.add(map);
        }
    }

    /**
     * 获取魔法表单导入完成信息
     */
    public MagicImportResult getMagicImportResultInfo() {
        return magicImportResultInfo;
    }

    /**
     * 设置魔法表单导入完成信息
     */
    public void setMagicImportResultInfo(MagicImportResult magicImportResultInfo) {
        this.magicImportResultInfo = magicImportResultInfo;
    }

    public Map<Long, CtpFormulaCondition> getHighAuthFormulaConditionMap() {
        return highAuthFormulaConditionMap;
    }

    /**
     * Keyed by condition ID; a later condition with the same ID replaces the earlier one.
     */
    public void addHighAuthFormulaCondition(CtpFormulaCondition ctpFormulaCondition) {
        this.highAuthFormulaConditionMap.put(ctpFormulaCondition.getId(), ctpFormulaCondition);
    }

    public List<CapBizConfigItem> getBizConfigItemList() {
        return bizConfigItemList;
    }

    public void setBizConfigItemList(List<CapBizConfigItem> bizConfigItemList) {
        this.bizConfigItemList = bizConfigItemList;
    }

    public Map<String, Object> getCustomTemplateMap() {
        return customTemplateMap;
    }

    public void setCustomTemplateMap(Map<String, Object> customTemplateMap) {
        this.customTemplateMap = customTemplateMap;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public boolean isOccupyCapacity() {
        return occupyCapacity;
    }

    public void setOccupyCapacity(boolean occupyCapacity) {
        this.occupyCapacity = occupyCapacity;
    }

    public Map<String, Object> getRootMap() {
        return rootMap;
    }

    public void setRootMap(Map<String, Object> rootMap) {
        this.rootMap = rootMap;
    }

    public List<BizMapBo> getBizMapBoList() {
        return bizMapBoList;
    }

    public void setBizMapBoList(List<BizMapBo> bizMapBoList) {
        this.bizMapBoList = bizMapBoList;
    }

    public boolean isResetId() {
        return resetId;
    }

    public void setResetId(boolean resetId) {
        this.resetId = resetId;
    }

    public List<FormModuleAuth> getFormModuleAuthList() {
        return formModuleAuthList;
    }

    /**
     * Creates the list on first add, so getFormModuleAuthList returns null until at least one
     * authorization has been added.
     */
    public void addFormModuleAuth(FormModuleAuth formModuleAuth) {
        if (null == formModuleAuthList) {
            formModuleAuthList = new ArrayList<FormModuleAuth>();
        }
        this.formModuleAuthList.add(formModuleAuth);
    }

    public List<CapConflictMapping> getConflictMappingList() {
        return conflictMappingList;
    }

    /**
     * Created on first add, so getConflictMappingList returns null until genNewIdByOldId or
     * another caller records a conflict.
     */
    public void addCapConflictMapping(CapConflictMapping capConflictMapping) {
        if (null == conflictMappingList) {
            conflictMappingList = new ArrayList<CapConflictMapping>();
        }
        this.conflictMappingList.add(capConflictMapping);
    }

    /**
     * Copies the config bean's ID into the bizId of every recorded conflict mapping. Returns at
     * once when none were recorded; with mappings present, bizConfigBean must be non-null or the
     * loop throws NullPointerException.
     */
    public void refreshConfigId4ConflictMapping() {
        if (null == this.conflictMappingList) {
            return;
        }

        for (CapConflictMapping capConflictMapping : this.conflictMappingList) {
            capConflictMapping.setBizId(bizConfigBean.getId());
        }
    }

    /**
     * Until getRealId4Export creates the map, this returns Collections.emptyMap(), which is
     * immutable, so writing to the returned map then throws UnsupportedOperationException.
     */
    public Map<Long, Long> getIdMapping4Export() {
        return idMapping4Export == null ? Collections.emptyMap() : idMapping4Export;
    }

    /**
     * Turns an ID that was replaced because of a conflict back into its original ID. The work
     * happens only for APPLICATION exports; otherwise, or for a null ID, the ID comes back
     * unchanged.
     */
    public Long getRealId4Export(Long id) {
        // A null exportType also differs from APPLICATION, so the ID is returned as-is.
        if (BusinessEnums.ExportType.APPLICATION != this.getExportType()) {
            return id;
        }
        if (id == null) {
            return id;
        }
        if (null == this.idMapping4Export) {
            this.idMapping4Export = new HashMap<Long, Long>();
        }
        // Results found earlier come from this cache, which saves rescanning the conflict map.
        Long originalId = this.idMapping4Export.get(id);
        if (originalId != null) {
            return originalId;
        }

        // The conflict map is read with values as replacement IDs and keys as original IDs.
        // Example: with {"100":"200"}, ID 200 returns 100 and caches 200→100. Every value is
        // parsed with Long.parseLong, so a non-numeric value met before a match throws
        // NumberFormatException. The first matching entry wins.
        if (this.bizConfigBean != null) {
            Map<String, String> conflictMap = this.bizConfigBean.getConflictMap();
            if (conflictMap != null) {
                for (Map.Entry<String, String> entry : conflictMap.entrySet()) {
                    if (id.equals(Long.parseLong(entry.getValue()))) {
                        originalId = Long.valueOf(entry.getKey());
                        this.idMapping4Export.put(id, originalId);
                        return originalId;
                    }
                }
            }
        }
        // IDs with no match are not cached, so each call for them scans the conflict map again.
        return id;
    }

    /**
     * Returns a new list built from the map's values, so changes to it do not touch the stored
     * forms; HashMap order means the list order is not defined. Returns an immutable empty list
     * before any form is added.
     */
    public List<FormBean> getUpgradeFormList() {
        if(upgradeFormMap == null){
            return Collections.emptyList();
        }else{
            return new ArrayList<FormBean>(upgradeFormMap.values());
        }
    }

    /**
     * Returns null both when no upgrade form has been added and when the ID is unknown.
     */
    public FormBean getUpgradeFormBean(Long formId) {
        return upgradeFormMap == null ? null : upgradeFormMap.get(formId);
    }

    /**
     * Creates the map on first use and keys it by form ID, so adding a form with the same ID
     * replaces the earlier one.
     */
    public void addUpgradeForm(FormBean formBean){
        if(upgradeFormMap==null){
            upgradeFormMap = new HashMap<Long, FormBean>(16);
        }
        upgradeFormMap.put(formBean.getId(),formBean);
    }

    public boolean isMallApp() {
        return isMallApp;
    }

    public void setMallApp(boolean mallApp) {
        isMallApp = mallApp;
    }
}
