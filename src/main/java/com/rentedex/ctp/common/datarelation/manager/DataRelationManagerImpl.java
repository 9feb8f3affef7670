/*
 * Serves the data-relation panels attached to workflow nodes. Each relation is a DataRelationPO
 * row with a data type and a JSON configs string. This class turns those rows into typed config
 * VOs for the designer and runtime pages, and runs each relation to produce its data. Edits pass
 * through V3xShareMap: cacheConfigs builds PO lists under a freshly generated activityDataId,
 * findByTempIdAndActiveId reads them back, and saveConfigs deletes the stored rows of each old id
 * and inserts the cached ones under it. At runtime findByDataRelationIds resolves requested PO
 * ids, adds built-in entries, and dispatches on DataTypeEnum to one finder per type. Form search
 * and statistics split into CAP3 and CAP4 paths chosen by capFormManager.isCAP4Form, and default
 * configurations under process id -1 are cached in defConfigCache and handed out as clones.
 */
package com.rentedex.ctp.common.datarelation.manager;
import com.rentedex.apps.doc.api.DocApi;
import com.rentedex.apps.project.api.ProjectApi;
import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.bean.FormDataMasterBean;
import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.datarelation.api.DataRelationApi;
import com.rentedex.ctp.common.datarelation.dao.DataRelationDao;
import com.rentedex.ctp.common.datarelation.dao.DataRelationUrlMapDao;
import com.rentedex.ctp.common.datarelation.enums.DataTypeEnum;
import com.rentedex.ctp.common.datarelation.po.DataRelationPO;
import com.rentedex.ctp.common.datarelation.vo.BaseConfigVO;
import com.rentedex.ctp.common.datarelation.vo.ProjectConfigVO;
import com.rentedex.ctp.common.datarelation.vo.SelfCollConfig;
import com.rentedex.ctp.common.datarelation.vo.TraceWorkflowVO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.shareMap.V3xShareMap;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.common.trace.manager.TraceWorkflowManager;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.engine.api.manager.ReportApi;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import com.google.common.collect.Lists;
import com.rentedex.apps.project.bo.ProjectBO;
import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.ctp.common.datarelation.util.DataRelationUtil;
import com.rentedex.ctp.common.datarelation.vo.FormSearchConfigVO;
import com.rentedex.ctp.common.datarelation.vo.FormStatConfigVO;
import com.rentedex.ctp.common.datarelation.vo.OtherReportConfigVo;
import com.rentedex.ctp.common.datarelation.vo.TemplateDealConfigVO;
import com.rentedex.ctp.common.datarelation.vo.TemplateSendConfigVO;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.report.category.ReportCategoryConstants;
import com.rentedex.ctp.report.category.manager.ReportCategoryManager;
import com.rentedex.ctp.util.CommonTools;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import com.rentedex.apps.common.bean.TreeNode;
import com.rentedex.apps.vreport.api.VReportApi;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.datarelation.vo.DataRelationRQSTreeVO;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.form.modules.business.BusinessSourceTypeManager;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.report.category.manager.ReportCategoryHelper;
import java.util.Iterator;
import com.rentedex.cap4.form.bean.FormFieldComEnum;
import com.rentedex.ctp.common.datarelation.vo.SimpleDRFormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.report.design.po.ChartCfg;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.bo.DisplayFieldBO;
import com.rentedex.ctp.report.engine.api.bo.FilterFieldBO;
import com.rentedex.ctp.report.engine.api.bo.ReportConfig;
import com.rentedex.ctp.report.engine.bean.DisplayField;
import com.rentedex.ctp.report.engine.enums.ReportChartEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.apps.collaboration.vo.ColSummaryVO;
import com.rentedex.apps.doc.bo.DocResourceBO;
import com.rentedex.ctp.common.datarelation.po.json.FormSearchConfigs;
import com.rentedex.ctp.common.datarelation.po.json.OtherReportConfigs;
import com.rentedex.ctp.common.datarelation.po.json.TemplateDealConfigs;
import com.rentedex.ctp.common.datarelation.po.json.TemplateSendConfigs;
import com.rentedex.ctp.common.datarelation.vo.DocConfigVO;
import com.rentedex.ctp.common.datarelation.vo.IndexConfigVO;
import com.rentedex.ctp.common.datarelation.vo.OutSystemConfigVO;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.ConditionSymbol;
import com.rentedex.ctp.form.util.Enums.FieldType;
import com.rentedex.ctp.report.engine.api.bo.ReportResult;
import com.rentedex.ctp.util.FlipInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rentedex.ctp.common.datarelation.po.json.FormStatConfigs;
import com.rentedex.ctp.report.engine.api.bo.ReportQueryParams;
import com.rentedex.ctp.report.engine.api.interfaces.CustomEnumHandler;
import com.rentedex.ctp.util.DateUtil;
import java.text.ParseException;
import com.rentedex.ctp.common.datarelation.bo.FormCondItem;
import com.rentedex.ctp.util.BeanUtils;
import com.rentedex.ctp.common.datarelation.po.DataRelationUrlMapPO;
import com.rentedex.ctp.common.datarelation.po.json.DocConfigs;
import com.rentedex.ctp.common.datarelation.po.json.IndexConfigs;
import com.rentedex.ctp.common.datarelation.po.json.OutSystemConfigs;
import com.rentedex.ctp.common.datarelation.po.json.ProjectConfigs;
import com.rentedex.ctp.common.datarelation.util.UrlParseUtil;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Implements both the internal manager interface and the public API on one object. Every
 * collaborator is injected through a setter. The only state the class holds itself is
 * defConfigCache and titlePattern, so instances can be shared across requests as long as callers
 * never mutate cached PO lists directly.
 */
public class DataRelationManagerImpl implements DataRelationManager, DataRelationApi {

    private final static Log LOGGER = CtpLogFactory.getLog(DataRelationManagerImpl.class);
    private DataRelationDao dataRelationDao;
    private DataRelationUrlMapDao dataRelationUrlMapDao;
    private FormApi4Cap3 formApi4Cap3;
    private TemplateManager templateManager;
    private ProjectApi projectApi;
    /**
     * Runs the collaboration-side queries (send template, deal template, own collaborations) and
     * builds the per-affair form map that the search, statistics, index and out-system finders
     * read their context values from.
     */
    private DataRelationHandler colDataRelationHandler;
    private DocApi docApi;
    private OrgManager orgManager;
    private AffairManager affairManager;
    private TraceWorkflowManager traceWorkflowManager;
    /**
     * Decides for a form app id whether the CAP4 or the CAP3 form API applies. Almost every
     * form-related branch below is chosen by this call, so both APIs must be injected.
     */
    private CAPFormManager capFormManager;
    private FormApi4Cap4 formApi4Cap4;
	/**
	 * Used by the CAP4 query path and by the enum lookups for CAP4 conditions. initConfigs and
	 * findFormBean4CAP4 fetch the "reportApi" bean from AppContext themselves instead of using
	 * this field.
	 */
	private ReportApi reportApi;
    
    
    public void setCapFormManager(CAPFormManager capFormManager) {
		this.capFormManager = capFormManager;
	}

    public void setReportApi(ReportApi reportApi) {
		this.reportApi = reportApi;
	}

	/**
	 * Compared with equals throughout, because it is a boxed Long. Besides marking default
	 * configurations, -1 is the fallback for missing or unparsable ids and the marker for "no
	 * form" when a form app id is checked.
	 */
	private static final Long _ONE = new Long(-1);// 值为-1的默认ID，项目的默认配置挂在这里

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. The long literals keep the product in long arithmetic
     * from the first factor onward.
     */
    private static final long oneDate = 24l * 60l * 60l * 1000l;

    /**
     * findSelfCollConfig2 looks for this id in the requested id list to decide whether to build
     * the trace PO. createWFTracePO writes the literal 999999 itself, so both places must change
     * together.
     */
    private static final long WF_TRACE_ID = 999999l; // 跟踪流程的ID号

    /**
     * Key is "data_relation_df" + processId + activityId + optional data type key, built in
     * findDefaultConfig. Entries are added on the first miss, including empty results, and nothing
     * in this class removes them. A later change to default rows in the database is therefore not
     * picked up through this cache.
     */
    private Map<String, List<DataRelationPO>> defConfigCache = new ConcurrentHashMap<String, List<DataRelationPO>>();

    /**
     * 查询关联数据内容
     */
    @AjaxAccess
    public Map<String, Object> findByDataRelationIds(Map<String, Object> params) throws BusinessException, SQLException {
        // Missing strings default to "" and missing ids to null, so every finder called below must
        // cope with null template, affair, summary, member and project ids.
        String activityId = ParamUtil.getString(params, "activityId", "");
        String DR = ParamUtil.getString(params, "DR", "");
        String nodePolicy = ParamUtil.getString(params, "nodePolicy", "");
        Long senderId = ParamUtil.getLong(params, "senderId", null);
        Long templateId = ParamUtil.getLong(params, "templateId", null);
        Long affairId = ParamUtil.getLong(params, "affairId", null);
        Integer affairState = ParamUtil.getInt(params, "affairState", null, false);
        Long formRecordid = null;
        String formMasterId = ParamUtil.getString(params, "formMasterId", "");
        // formMasterId is used only when it is an optionally signed whole number. For example
        // "-12" becomes -12L, while "abc" or "" leaves formRecordid null.
        if (Strings.isNotBlank(formMasterId) && formMasterId.matches("[-]{0,1}[\\d]+?")) {
            formRecordid = Long.valueOf(formMasterId);
        }
        Long summaryId = ParamUtil.getLong(params, "summaryId", null);
        Long memberId = ParamUtil.getLong(params, "memberId", null);
        Long projectId = ParamUtil.getLong(params, "projectId", null);
        // poIds arrive as strings from the page. Each one goes through Long.valueOf in the loop
        // below, so a non-numeric entry throws NumberFormatException before any data is fetched.
        @SuppressWarnings("unchecked")
        List<String> poIds = (List<String>)params.get("poIds");
        LOGGER.info("关联数据日志findByDataRelationIds入口参数：activityId=" + activityId + ",DR=" + DR + ",nodePolicy="
                + nodePolicy + ",senderId=" + senderId + ",templateId=" + templateId + ",affairId=" + affairId
                + ",formRecordid=" + formRecordid + ",summaryId=" + summaryId + ",memberId=" + memberId + ",projectId="
                + projectId);
        // pageConditions maps each PO id, as a string, to the condition rows the user entered for
        // that relation. The search, statistics and index finders each take the entry for their
        // own id.
        @SuppressWarnings("unchecked")
        Map<String, List<Map<String, Object>>> pageCond = (Map<String, List<Map<String, Object>>>)params
                .get("pageConditions");
        Map<String, Object> map = new HashMap<String, Object>();
        // With a null or empty id list nothing is looked up, and the caller receives an empty map.
        if (Strings.isNotEmpty(poIds)) {
            Map<String, Object> param = new HashMap<String, Object>();
            List<Long> poIds2 = new ArrayList<Long>();
            for (String poId : poIds) {
                LOGGER.info("关联数据日志poId=" + poId);
                poIds2.add(Long.valueOf(poId));
            }
            // The same id list doubles as the DAO filter used by the fallback lookup below.
            param.put("id", poIds2);
            // Builds the in-memory built-in entries for these ids: the trace entry when its id is
            // requested, two self-collaboration entries, and the project default when projectId is
            // a real id. No template id is needed here, so templateId only affects the
            // sent/waiting-to-send shortcut inside.
            List<BaseConfigVO> selfConfigList = findSelfCollConfig2(poIds2, affairId, null, projectId, affairState,
                    templateId);
            List<DataRelationPO> poList = new ArrayList<DataRelationPO>();
            Boolean hasDefaultProjectConfig = false;
            Boolean hasSelfCollConfig = false;
            // Keeps only the built-in entries the request actually names. The two flags remember
            // which kinds matched, and the fallback rule below depends on them.
            for (BaseConfigVO baseConfig : selfConfigList) {
                if (baseConfig instanceof SelfCollConfig) {
                    SelfCollConfig selfConfig = (SelfCollConfig)baseConfig;
                    if (selfConfig.hasSelfCollConfigIds(poIds)) {
                        poList.add(selfConfig.getDataRelationPO());
                        hasSelfCollConfig = true;
                    }
                }
                else if (baseConfig instanceof ProjectConfigVO) {
                    ProjectConfigVO projectConfig = (ProjectConfigVO)baseConfig;
                    if (projectConfig.isHasProject()) {
                        poList.add(projectConfig.getDataRelationPO());
                        hasDefaultProjectConfig = true;
                    }
                }
            }
            // When a template is in play and no DR value was sent, poList is replaced by a clone
            // of the cached default configuration: templateSend defaults for the "start" node and
            // templateDeal defaults for any other node. This replaces everything gathered in the
            // loop above.
            if (templateId != null && Strings.isBlank(DR)) {
                if ("start".equals(activityId)) {
                    poList = this.findDefaultConfig(activityId, DataTypeEnum.templateSend.key);
                }
                else {
                    poList = this.findDefaultConfig(activityId, DataTypeEnum.templateDeal.key);
                }
            }
            // Falls back to the stored rows for the requested ids when nothing matched yet, or
            // when only the project default matched without any self-collaboration entry. This
            // again replaces poList as a whole.
            if (poList.isEmpty() || (hasDefaultProjectConfig && !hasSelfCollConfig)) {
                poList = dataRelationDao.findBy(param);
            }
            // Trace workflow entries are appended after both replacements, so they survive
            // regardless of which branch produced poList.
            for (BaseConfigVO baseConfig : selfConfigList) {
                if (baseConfig instanceof TraceWorkflowVO) {
                    TraceWorkflowVO traceWorkflow = (TraceWorkflowVO)baseConfig;
                    poList.add(traceWorkflow.getDataRelationPO());
                }
            }
            // The affair is fetched once and shared by the out-system, search, statistics, index
            // and trace finders.
            CtpAffair affair = affairManager.get(affairId);
            // Each result is stored under its PO id as a string, which is also the key used for
            // pageCond. Two POs with the same id overwrite each other, and the later one wins.
            for (DataRelationPO po : poList) {
                Long key = po.getId();
                String keyStr = String.valueOf(key);
                if (po != null) {
                    // The data type chooses the finder. Each finder returns a different shape:
                    // summary lists, URL map lists, document or project lists, or maps. The page
                    // has to interpret each entry by the type it asked for.
                    switch (po.getDataTypeEnum()) {
                        case templateSend:
                            // 模板发起的关联数据
                            map.put(keyStr, this.findTemplateSend(po, templateId, affairId, summaryId));
                            break;
                        case templateDeal:
                            // 处理事项中的关联数据
                            LOGGER.info("数据关联日志步入");
                            map.put(keyStr, this.findTemplateDeal(po, templateId, affairId, memberId, summaryId,
                                    senderId, nodePolicy));
                            break;
                        case outSystem:
                            // 外部系统链接
                            map.put(keyStr, this.findOutSystem(po, affair, memberId));
                            break;
                        case formSearch:
                            // 表单查询
                            map.put(keyStr, this.findFormSearch(po, formRecordid, affair, memberId, pageCond.get(keyStr)));
                            break;
                        case formStat:
                            // 表单统计
                            map.put(keyStr, this.findFormStat(po, formRecordid, affair, memberId, pageCond.get(keyStr)));
                            break;
                        case project:
                            // 流程关联项目
                            map.put(keyStr, this.findProject(po, templateId, summaryId));
                            break;
                        case doc:
                            // 文档
                            map.put(keyStr, this.findDoc(po));
                            break;
                        case index:
                            // 报表
                            map.put(keyStr, this.findIndex(po, formRecordid, affair, memberId, pageCond.get(keyStr)));
                            break;
                        case selfColl:
                            // 待发/已发事项的关联数据
                            map.put(keyStr, this.findSelfColl(po, affairId, projectId, summaryId, senderId, memberId,
                                    summaryId));
                            break;
                        case traceWorkflow:
                            // 跟踪流程
                            map.put(keyStr, this.findTraceWorkflow(po, affair));
                            break;
                        case otherReport:
                        	// 查询其它报表
                        	map.put(keyStr, this.findOtherReport(po));
                            break;

                        default:
                            break;
                    }
                }

            }
        }
        return map;
    }
    
    
    /**
     * 获取推送的数据
     */
    @AjaxAccess
    public Map<String, Object> findFormCalcData(List<String> condFieldNameList, Long formMasterId, Long formAppId) {
    	// Returns the current in-session form value of each requested field, so the page can push
    	// live values into relation conditions.
    	Map<String, Object> reMap = new HashMap<String, Object>();//结果Map
		// Duplicates in the request are dropped here. The list itself must not be null, because
		// HashSet's copy constructor rejects null.
		Set<String> fieldNameList = new HashSet<String>(condFieldNameList);//去重
		boolean isCap4Form = capFormManager.isCAP4Form(formAppId);
		// The two result shapes differ. CAP4 fields map straight to their value, while CAP3 fields
		// map to {fieldId, fieldValue[, fieldRecordId]}. Callers must handle both.
		if(isCap4Form){//CAP4的流程
			//从session中获取formDataMaster，遍历获取推送值
			FormDataMasterBean dataBeanCap4= formApi4Cap4.getSessioMasterDataBean(formMasterId);
			// Without a form bean in session the map stays empty for that form.
			if(dataBeanCap4!=null){
				for(String fieldName:fieldNameList){
					Object value=dataBeanCap4.getFieldValue(fieldName);
					// A null value becomes "" so the client receives an entry for every requested
					// field.
					reMap.put(fieldName, null==value?"":value);
				}
			}
		}else{//CAP3的流程
			com.rentedex.ctp.form.bean.FormDataMasterBean dataBean = formApi4Cap3.getSessioMasterDataBean(formMasterId);
			if(dataBean!=null){
				for(String fieldName:fieldNameList){
					try {
						FormFieldBean fieldBean = dataBean.getFieldBeanByFieldName(fieldName);
			            // For a sub-table field, each row gets an entry keyed "field_" plus the
			            // row's getFormmainId value, and the bare field name keeps the last row
			            // seen. For example, field0005 over two rows yields two suffixed entries
			            // and one "field0005" entry holding the second row.
			            if (!fieldBean.isMasterField()) {
			                List<FormDataSubBean> subBean = dataBean.getSubData(fieldBean.getOwnerTableName());
			                if(Strings.isNotEmpty(subBean)){
			                	for (FormDataSubBean bean : subBean){
				                	String fieldRecordId = String.valueOf(bean.getFormmainId());
				                    Object fieldValue = bean.getFieldValue(fieldName);
				                    Map<String,Object> map = new HashMap<String,Object>();
				                    map.put("fieldId", fieldName);
				                    map.put("fieldValue", null==fieldValue?"":fieldValue);
				                    map.put("fieldRecordId", fieldRecordId);
				                    reMap.put(fieldName + "_" + fieldRecordId, map);//从表的情况
				                    reMap.put(fieldName , map);//按字段名保存，后一行覆盖前一行
			                    }
			                }
			            } else {
		                    Object value=dataBean.getFieldValue(fieldName);
		                    Map<String,Object> map = new HashMap<String,Object>();
		                    map.put("fieldId", fieldName);
		                    map.put("fieldValue", null==value?"":value);
		                    reMap.put(fieldName , map);//主表的情况
			            }
					} catch (BusinessException e) {
						LOGGER.error("", e);
					}
				}
			}
		}
    	return reMap;
    }

	/**
     * 根据节点数据ID和节点ID，获得数据关联配置列表
     */
    @Override
    @AjaxAccess
    public List<BaseConfigVO> findByTempIdAndActiveId(String activityDataId, String activityId)
            throws BusinessException {

        // Starts from the immutable empty list, so a blank activityDataId produces an empty config
        // list without any lookup.
        List<DataRelationPO> configList = Collections.emptyList();
        if (Strings.isNotBlank(activityDataId)) {
            // Lists cached by cacheConfigs while a workflow is being designed take precedence over
            // the database. This is how unsaved edits become visible to the designer.
            configList = (List<DataRelationPO>)V3xShareMap.getReserved(activityDataId);
            if (configList == null) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("activityDataId", activityDataId);
                // Only a non-empty database result is put into the shared map. An empty result is
                // therefore queried again on the next call instead of being cached.
                configList = dataRelationDao.findBy(params);
                if (!configList.isEmpty()) {
                    V3xShareMap.put(activityDataId, configList);
                }
            }
            else {
                // clone
                List<DataRelationPO> configList2 = new ArrayList<DataRelationPO>();
                for (DataRelationPO po : configList) {
                    configList2.add(po);
                }
                configList = configList2;
            }
        }
        // Designer-side view: privilege checks are off and no affair id is given, so no initial
        // condition values are loaded.
        return this.initConfigs(configList, activityId, AppContext.getCurrentUser(), false, null, null);
    }

    @AjaxAccess
    public List<BaseConfigVO> findByTempAndActive(String DR, String activityId) throws BusinessException {
        // Same as findByTempIdAndActiveId but always reads the database and never reads or fills
        // the shared map.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("activityDataId", DR);
        List<DataRelationPO> dataRelationPOs = dataRelationDao.findBy(params);
        return this.initConfigs(dataRelationPOs, activityId, AppContext.getCurrentUser(), false, null, null);
    }

    @AjaxAccess
    public List<BaseConfigVO> findRelationDatasByDR(Map<String, Object> params) throws BusinessException {
        Long templateId = ParamUtil.getLong(params, "templateId", null);
        String activityId = ParamUtil.getString(params, "activityId", "");
        // The activity id is escaped with StringEscapeUtils.escapeSql before use. It is still
        // compared with the literal "start" below, which escaping leaves unchanged.
        activityId = StringEscapeUtils.escapeSql(activityId);
        String DR = ParamUtil.getString(params, "DR", "");
        Long affairId = ParamUtil.getLong(params, "affairId", null);
        Long projectId = ParamUtil.getLong(params, "projectId", null);
        Long summaryId = ParamUtil.getLong(params, "summaryId", null);
        Long memberId = ParamUtil.getLong(params, "memberId", null);
        LOGGER.info("查询相关数据：入参：templateId=" + templateId + ",activityId=" + activityId + ",DR=" + DR + ",affairId="
                + affairId + ",projectId=" + projectId + ",summaryId=" + summaryId + ",memberId=" + memberId);
        User user = AppContext.getCurrentUser();

        List<BaseConfigVO> r_list = new ArrayList<BaseConfigVO>();

        // The trace workflow entry, when the summary has trace data for this node and member, is
        // placed first in the result.
        DataRelationPO po0 = this.initTraceWorkflow(summaryId, activityId, memberId);
        if (po0 != null) {
            r_list.add((TraceWorkflowVO)this.getBaseConfigVO(po0));
        }

        // Without a template id only the trace entry, if any, is returned.
        if (templateId != null) {

            Map<String, Object> m = new HashMap<String, Object>();
            List<DataRelationPO> dataRelationPOs = null;
            // A blank DR leaves the list null, which the emptiness check below treats like "no
            // configuration", so defaults are used.
            if (Strings.isNotBlank(DR)) {
                m.put("activityDataId", DR);
                dataRelationPOs = dataRelationDao.findBy(m);
            }
            // 如果没有配置任何dr，则使用默认配置
            Boolean hasConfigProject = false;
            // The "start" node takes the templateSend defaults and every other node the
            // templateDeal defaults. Both come from findDefaultConfig as fresh clones that may be
            // modified.
            if (Strings.isEmpty(dataRelationPOs)) {
                if ("start".equals(activityId)) {
                    dataRelationPOs = this.findDefaultConfig(activityId, DataTypeEnum.templateSend.key);
                }
                else {
                    dataRelationPOs = this.findDefaultConfig(activityId, DataTypeEnum.templateDeal.key);
                }
                if (Strings.isNotEmpty(dataRelationPOs)) {
                    LOGGER.info("dataRelationPOs.size()1=" + dataRelationPOs.size());
                }
            }
            else {
                // Remembers whether the node already configures a project relation, so the default
                // project relation is not added a second time.
                for (DataRelationPO po : dataRelationPOs) {
                    if (po.getDataTypeEnum() == DataTypeEnum.project) {
                        hasConfigProject = true;
                        break;
                    }
                }
            }
            // Only for a real project id (not null and not -1) is the first default project
            // relation, stored under process -1 and activity "-1", appended to the list.
            if (!hasConfigProject && projectId != null && !_ONE.equals(projectId)) {
                List<DataRelationPO> dataRelationPOs2 = this.findDefaultConfig(_ONE.toString(), DataTypeEnum.project.key);
                if (dataRelationPOs != null && !dataRelationPOs2.isEmpty()) {
                    DataRelationPO po1 = dataRelationPOs2.get(0);
                    dataRelationPOs.add(po1);
                }
                if (dataRelationPOs != null) {
                    LOGGER.info("dataRelationPOs.size()2=" + dataRelationPOs.size());
                }
            }
            Map<String, Object> param = new HashMap<String, Object>();
            // isM3 travels to initConfigs, where "1" makes the otherReport check look at the MPC
            // and Mobile platforms instead of MPC and PC.
            param.put("isM3", ParamUtil.getString(params, "isM3", ""));

            // Runtime view: privilege checks are on, and the affair id lets form search and
            // statistics entries load their initial condition values.
            r_list.addAll(this.initConfigs(dataRelationPOs, activityId, user, true, affairId, param));
        }
        LOGGER.info("r_list.size()=" + r_list.size());
        return r_list;
    }

    /**
     * 通过processId和activityId查询title列表
     */
    @AjaxAccess
    public List<String> findTitleByProcessId(Long processId, String activityId) {
        // Delegates to the DAO, with no caching and no privilege filtering.
        return dataRelationDao.findTitleByProcessId(processId, activityId);
    }

    @AjaxAccess
    public List<BaseConfigVO> findSelfCollConfig(Map<String, Object> params) throws BusinessException {

        Long summaryId = ParamUtil.getLong(params, "summaryId", null);
        Long affairId = ParamUtil.getLong(params, "affairId", null);
        String activityId = ParamUtil.getString(params, "activityId", null);
        Long projectId = ParamUtil.getLong(params, "projectId", null);
        Long memberId = ParamUtil.getLong(params, "memberId", null);
        Integer affairState = ParamUtil.getInt(params, "affairState", null, false);
        // The list receives WF_TRACE_ID only when trace data exists. Once it holds that id it is
        // no longer empty, so findSelfCollConfig2 keeps the project default only if its id is also
        // in the list.
        List<Long> list = new ArrayList<Long>();
        DataRelationPO po0 = this.initTraceWorkflow(summaryId, activityId, memberId);
        if (po0 != null) {
            list.add(WF_TRACE_ID);
        }
        // templateId is null, so an affair in sent or waiting-to-send state returns only the trace
        // entry.
        return this.findSelfCollConfig2(list, affairId, null, projectId, affairState, null);
    }

    /**
     * No trace lookup and no state check. The empty id list lets the project default through
     * whenever projectId is a real id.
     */
    public List<BaseConfigVO> findSelfCollConfig(Long affairId, Long projectId) throws BusinessException {
        return this.findSelfCollConfig2(new ArrayList<Long>(), affairId, null, projectId, null, null);
    }

    /**
     * 获得待发/已发的关联配置，如果poList参数不为空，则把生成的po加入其中
     */
    private List<BaseConfigVO> findSelfCollConfig2(List<Long> poIds, Long affairId, List<DataRelationPO> poList,
            Long projectId, Integer affairState, Long templateId) throws BusinessException {
        // Entries are added in a fixed order: trace (if requested), the two self-collaboration
        // entries, then the project default.
        List<BaseConfigVO> list = new ArrayList<BaseConfigVO>();
        DataRelationPO po0 = null;
        // The trace PO is built in memory and never read from the database.
        if (poIds.contains(WF_TRACE_ID)) {
            po0 = this.createWFTracePO();
            list.add((TraceWorkflowVO)this.getBaseConfigVO(po0));
        }
        // For non-template affairs in sent or waiting-to-send state the method stops here,
        // returning at most the trace entry.
        if (templateId == null && (Integer.valueOf(StateEnum.col_sent.key()).equals(affairState) || Integer
                .valueOf(StateEnum.col_waitSend.key()).equals(affairState))) {
            return list;// 非模板的待发和已发不处理
        }

        // Two in-memory self-collaboration POs with fixed ids rather than generated ones. Their
        // configs differ only in the sendToMe and sendToOther flags, and the subjects come from
        // resource keys.
        DataRelationPO po1 = new DataRelationPO();
        po1.setId(10000l);
        po1.setTitle("");
        po1.setSubject(ResourceUtil.getString("datarelation.plate.title1.js"));
        po1.setConfigs("{'sendToMe':true,'sendToOther':false}");
        po1.setDataType(DataTypeEnum.selfColl.key);
        list.add((SelfCollConfig)this.getBaseConfigVO(po1));

        DataRelationPO po2 = new DataRelationPO();
        po2.setTitle("");
        po2.setSubject(ResourceUtil.getString("datarelation.plate.title2.js"));
        po2.setId(10001l);
        po2.setDataType(DataTypeEnum.selfColl.key);
        po2.setConfigs("{'sendToMe':false,'sendToOther':true}");
        list.add((SelfCollConfig)this.getBaseConfigVO(po2));
        // The project default is read from the database on every call. At least one row with the
        // project type, process -1 and activity "-1" must exist, since get(0) is called without a
        // size check.
        if (projectId != null && !_ONE.equals(projectId)) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("dataType", DataTypeEnum.project.key);
            params.put("processId", _ONE);
            params.put("activityId", _ONE.toString());
            List<DataRelationPO> dataRelationPOs2 = dataRelationDao.findBy(params);
            DataRelationPO po3 = dataRelationPOs2.get(0);
            // An empty id list means "all entries". Otherwise the project default is included only
            // when its own id was requested.
            if (Strings.isEmpty(poIds) || poIds.contains(po3.getId())) {
                list.add((ProjectConfigVO)this.getBaseConfigVO(po3));
                if (poList != null) {
                    poList.add(po3);
                }
            }
        }
        // When a poList is passed in, it receives the trace PO and both self-collaboration POs,
        // after any project PO added above.
        if (poList != null) {
            if (po0 != null) {
                poList.add(po0);
            }
            poList.add(po1);
            poList.add(po2);
        }
        return list;
    }
   
	/**
	 * The PO gets no configs string, so initConfigsToVO parses "{}" for it, and its subject comes
	 * from a resource key.
	 */
	private DataRelationPO createWFTracePO() {
		DataRelationPO po = new DataRelationPO();
		po.setTitle("");
		po.setId(999999L);
		po.setDataType(DataTypeEnum.traceWorkflow.key);
		po.setSubject(ResourceUtil.getString("datarelation.plate.title3.js"));
		return po;
	}

	private DataRelationPO initTraceWorkflow(Long summaryId, String activityId, Long memberId) throws BusinessException {
		// No summary, or a summary id of -1, means no trace entry.
		if(summaryId != null && !Strings.equals(summaryId, Long.valueOf(-1L))){
			Long l_activityId = null;
			// A non-numeric activity id such as "start" is passed as null to the trace manager.
			if(Strings.isDigits(activityId)){
				l_activityId = Long.valueOf(activityId);
			}
			List<CtpAffair> traceWorkflows = traceWorkflowManager.getShowDataByParams(summaryId, l_activityId, memberId);
			// Only the presence of trace affairs matters here. The affairs are discarded and a
			// fresh trace PO is returned.
			if(Strings.isNotEmpty(traceWorkflows)){
				return createWFTracePO();
			}
			return null;
		}
		return null;
	}

    private List<BaseConfigVO> initConfigs(List<DataRelationPO> dataRelationPOs, String activityId, User user,
    		boolean isCheckPriv, Long affairId, Map<String, Object> params) throws BusinessException {
    	// isM3 is "0" with no params and "" when params lack the key. Only the value "1" switches
    	// the otherReport check to the mobile platforms.
    	String isM3="0";
    	if(params!=null){
    		isM3=ParamUtil.getString(params, "isM3", "");
    	}
		List<BaseConfigVO> configVOs = new ArrayList<BaseConfigVO>();
    	// For each PO: build the typed VO, enrich it according to its type, and skip it with
    	// continue when the user may not see it or its form condition map came back empty.
    	for (DataRelationPO po : dataRelationPOs) {
			BaseConfigVO baseVO = this.getBaseConfigVO(po);
			// The CAP3 checks use AppContext.currentUserId(), while the CAP4 and report-category
			// checks use user.getId().
			long userId = AppContext.currentUserId();
			boolean isCap4Form = false;
			// Both lookups are declared inside the loop, so the beans are fetched from AppContext
			// again for each PO that needs them.
			ReportApi report=null;
			ReportCategoryManager reportCategoryManager=null;
			switch(po.getDataTypeEnum()){
				case templateSend:
					this.initTemplateSendVO(baseVO,activityId);
					break;
				case templateDeal:
					this.initTemplateDealVO(baseVO,activityId);
					break;
	            case outSystem:
	            	this.initOutSystemVO(baseVO,activityId);
	            	break;
	            case formSearch:
	            	FormSearchConfigVO vo = (FormSearchConfigVO)baseVO;
	            	isCap4Form = false;
	            	// capType "4" is set on CAP4 VOs so the page can take the CAP4 route. CAP3 VOs
	            	// keep whatever default the VO has.
	            	if(Strings.isNotBlank(vo.getFormAppId())){
	            		//判断是不是cap4表单
	            		isCap4Form = capFormManager.isCAP4Form(Long.parseLong(vo.getFormAppId()));
	            		if(isCap4Form){
	            			vo.setCapType("4");
	            		}
	            	}
	            	// With checks on, CAP4 queries need reportApi.checkAuth on the query id, and
	            	// CAP3 queries need the Query module right. A blank query id passes both
	            	// checks, provided the reportApi bean is found for CAP4.
	            	if(isCheckPriv){
	            		//检查表单查询权限
	            		if(isCap4Form){
	            			//被入流程里面需要校验报表的权限
	                        if(report==null){
	                        	report = (ReportApi)AppContext.getBean("reportApi");
	                        }
	                        // The entry is skipped when the reportApi bean is missing, or when a
	                        // query id is set and checkAuth denies the user.
	                        if(report==null || (Strings.isNotBlank(vo.getFormQueryId()) &&
	                                    //校验当前登录人是否具有该报表的授权
	                                    report!=null && !report.checkAuth(Long.parseLong(vo.getFormQueryId()), user.getId()))){
	                            continue;
	                        }
	            		}else{
	            			if(Strings.isNotBlank(vo.getFormQueryId()) && !formApi4Cap3.checkRight(Enums.FormModuleAuthModuleType.Query, Long.valueOf(vo.getFormQueryId()), userId)){
			            			continue;
			            		}
	            		}
	            	}
	            	// Runs only after the privilege check, so denied entries never trigger form
	            	// and query lookups.
	            	this.initFormSearchVO(baseVO,activityId,affairId);
	            	break;
	            case formStat:
	            	FormStatConfigVO vo2 = (FormStatConfigVO)baseVO;
	            	isCap4Form = false;
	            	if(Strings.isNotEmpty(vo2.getFormAppId())){
	            		isCap4Form =capFormManager.isCAP4Form(Long.parseLong(vo2.getFormAppId()));
	            		if(isCap4Form){
	        				//该表单应用是CAP4的
	            			vo2.setCapType("4");
	            		}
	            	}
	            	// Mirrors the form search check. CAP4 statistics use reportApi.checkAuth,
	            	// while CAP3 statistics use checkFormReportAuth with false as its last
	            	// argument.
	            	if(isCheckPriv){
	            		//检查表单统计权限
	            		if(isCap4Form){
	            			if(report==null){
	                        	report = (ReportApi)AppContext.getBean("reportApi");
	                        }
	                        if(report==null || (Strings.isNotBlank(vo2.getFormQueryId()) &&
	                                //校验当前登录人是否具有该报表的授权
	                                report!=null && !report.checkAuth(Long.parseLong(vo2.getFormQueryId()), user.getId()))){
	                            continue;
	                        }
	            		}else{
	            			//被入流程里面需要校验报表的权限
		            		if(Strings.isNotBlank(vo2.getFormQueryId()) && !formApi4Cap3.checkFormReportAuth(userId, Long.valueOf(vo2.getFormQueryId()), false)){
		            			continue;
		            		}
	            		}
	            	}
		            this.initFormStatVO(baseVO,activityId,affairId);
		            break;
	            case project:
	            	// The "more" link is shown only to users holding the F02_projecttask resource
	            	// code.
	            	baseVO.setShowMore(user.hasResourceCode("F02_projecttask"));
	            	this.initProjectVO(baseVO);
	            	break;
	            case doc: {
	            	// The "more" link needs any one of the document menu codes and, in addition,
	            	// the doc plugin.
	            	boolean hasResource = user.hasResourceCode("F04_docIndex")
	            			|| user.hasResourceCode("F04_myDocLibIndex")
	            			|| user.hasResourceCode("F04_accDocLibIndex")
	            			|| user.hasResourceCode("F04_proDocLibIndex")
	            			|| user.hasResourceCode("F04_eDocLibIndex")
	            			|| user.hasResourceCode("F04_docLibsConfig");
	            	hasResource = hasResource && AppContext.hasPlugin("doc");
	            	baseVO.setShowMore(hasResource);
	            	this.initDocVO(baseVO);
	            	break;
	            }
	            case index:
	            	// Only the plugin matters here. No user resource code is checked for index
	            	// entries.
	            	baseVO.setShowMore(AppContext.hasPlugin("index"));
	            	this.initIndexVO(baseVO,activityId);
	            	break;
	            case otherReport:
	            	OtherReportConfigVo reportconfigVo = (OtherReportConfigVo)baseVO;
	            	// With checks on, a missing reportCategoryManager or a blank query id hides
	            	// the entry outright. Otherwise at least one authorised report record is
	            	// required.
	            	if(isCheckPriv){
	            		//被入流程里面需要校验报表的权限
		            	if(reportCategoryManager==null){
		            		reportCategoryManager = (ReportCategoryManager)AppContext.getBean("reportCategoryManager");
		            	}
		            	if(reportCategoryManager!=null && Strings.isNotBlank(reportconfigVo.getFormQueryId())){
		            		Map<String,Object> reportParams = new HashMap<String, Object>();
			            	// The module list holds just the VO's own module.
			            	List<Integer> modules  = Lists.newArrayList(reportconfigVo.getModule());
			            	reportParams.put("modules", modules);
			            	reportParams.put("id", Long.valueOf(reportconfigVo.getFormQueryId()));
			            	boolean hasAuth = false;
			            	// M3 requests look for records on the MPC and Mobile platforms, and
			            	// other requests on MPC and PC. Any matching record grants access.
			            	if("1".equals(isM3)){
			            		hasAuth = reportCategoryManager.findAuthReportRecord(user, reportParams,new ReportCategoryConstants.RecordPlatform[] { ReportCategoryConstants.RecordPlatform.MPC, ReportCategoryConstants.RecordPlatform.Mobile}).size()>0;
			            	}else{
			            		hasAuth = reportCategoryManager.findAuthReportRecord(user, reportParams,new ReportCategoryConstants.RecordPlatform[] { ReportCategoryConstants.RecordPlatform.MPC, ReportCategoryConstants.RecordPlatform.PC}).size()>0;
			            	}
			            	if(!hasAuth){
			            		continue;
			            	}
		            	}else{
		            		continue;
		            	}
	            	}
	            	break;
				default:
					break;
			}
			//查询修改时如果找不到对应的表单或查询信息，则不予显示
			if((po.getDataTypeEnum().equals(DataTypeEnum.formSearch) && ((FormSearchConfigVO)baseVO).getFormCondMap().size()==0) ||
					(po.getDataTypeEnum().equals(DataTypeEnum.formStat) && ((FormStatConfigVO)baseVO).getFormCondMap().size()==0)){
				continue;
			}
			configVOs.add(baseVO);
		}
	    return configVOs;
    }
    
    /**
     * 缓存关联数据
     * @param poMap
     * @param configs
     * @throws BusinessException
     */
    @AjaxAccess
	public List<Map<String, Object>> cacheConfigs(Map<String, String> poMap, List<Map<String, Object>> configs) throws BusinessException {

		String title = ParamUtil.getString(poMap, "title");
		String objectStrId = poMap.get("objectId");
		boolean isAllNode = "true".equals(ParamUtil.getString(poMap, "isAllNode"));
		Long processId = ParamUtil.getLong(poMap, "processId");
		// A missing or non-numeric objectId becomes -1, which below means "no form to read field
		// names from".
		Long objectId = NumberUtils.toLong(objectStrId, _ONE);
		String activityId = ParamUtil.getString(poMap, "activityId", "");
		// cacheDRs is a comma-separated list of activityDataIds already cached during this edit,
		// and it is used only for the title check.
		String cacheDRs = ParamUtil.getString(poMap, "cacheDRs", false);
		
		//先将原来缓存的对应的数据关联进行移除
		String oldReListJson = ParamUtil.getString(poMap, "oldRet", false);
		//可能没有oldRet参数，不是空的才处理
		if (StringUtils.isNotEmpty(oldReListJson)) {
			List oldReList = JSONUtil.parseJSONString(oldReListJson, List.class);
			if (CollectionUtils.isNotEmpty(oldReList)) {
				for (int i = 0; i < oldReList.size(); i++) {
					V3xShareMap.remove(String.valueOf(((Map) oldReList.get(i)).get("activityDataId")));
				}
			}
		}
		
		// Titles must be unique across the other nodes of the process. The check is made only when
		// saving for a single node, not for all nodes.
		if (!isAllNode) {
			// 标题重复性校验
			Map<String, Object> queryMap = new HashMap<String, Object>();
			queryMap.put("title", title);
			queryMap.put("processId", processId);
			// activityId_ne excludes the node being edited, so re-saving a node under its own
			// title passes.
			queryMap.put("activityId_ne", activityId);
			List<DataRelationPO> tempConfigs = dataRelationDao.findBy(queryMap);
			if (Strings.isNotEmpty(tempConfigs)) {
				Map<String,Object> ret = new HashMap<String, Object>();
				ret.put("ERROR_MSG", ResourceUtil.getString("datarelation.alert.repeatTitle"));
				// A duplicate title is reported as a one-element list holding ERROR_MSG, not as an
				// exception. Callers must look for that key before reading activityDataId.
				return CommonTools.newArrayList(ret);
			} else {
				//当前缓存中的标题校验
				if (Strings.isNotBlank(cacheDRs)) {
					String[] activityDataIds = cacheDRs.split(",");
					for (String activityDataId : activityDataIds) {
						@SuppressWarnings("unchecked")
						List<DataRelationPO> dataRelationList = (List<DataRelationPO>) V3xShareMap.getReserved(activityDataId);
						if (Strings.isNotEmpty(dataRelationList)) {
							DataRelationPO po = dataRelationList.get(0);
							if (!po.getActivityId().equals(activityId)) {
								if (po.getTitle().trim().equals(title.trim())) {
									Map<String, Object> ret = new HashMap<String, Object>();
									ret.put("ERROR_MSG", ResourceUtil.getString("datarelation.alert.repeatTitle"));
									return CommonTools.newArrayList(ret);
								}
							}
						}
					}
				}
			}
		}

		User user = AppContext.getCurrentUser();
		
		// A set, so a node listed twice gets one group. Ids equal to "start" are not taken from
		// nodeIdList, but the current activityId itself may be "start".
		Set<String> activityIds = new HashSet<String>();
		activityIds.add(activityId);
		if (isAllNode) {
			String nodeIdList = poMap.get("nodeIdList");
			if (Strings.isNotBlank(nodeIdList)) {
				String[] nodeIds = nodeIdList.split(",");
				for (String nodeId : nodeIds) {
					if (!"start".equals(nodeId)) {
						activityIds.add(nodeId);
					}
				}
			}
		}

		List<Map<String, Object>> reList = new ArrayList<Map<String, Object>>();
		Map<String, String> fieldNameList = new HashMap<String, String>();
		// Builds a display-name to field-name map so index keys written as {display name} can be
		// resolved. When two fields share a display name, the later one wins.
		if (!_ONE.equals(objectId)) {
			if (capFormManager.isCAP4Form(objectId)) {
				// CAP4 forms are read from the cached copy first, then reloaded with the second
				// argument true when the cache has none.
				FormBean cap4Frombean = formApi4Cap4.getForm(objectId.longValue());
				if (cap4Frombean == null) {
					cap4Frombean = formApi4Cap4.getForm(objectId, true);
				}
				if (null != cap4Frombean) {
					List<com.rentedex.cap4.form.bean.FormFieldBean> cap4List = cap4Frombean.getAllFieldBeans();
					for (com.rentedex.cap4.form.bean.FormFieldBean fieldBean : cap4List) {
						fieldNameList.put(fieldBean.getDisplay(), fieldBean.getName());
					}
				}

			} else {
				// CAP3 prefers the form currently being edited over the stored form with this id,
				// so unsaved form changes are seen.
				com.rentedex.ctp.form.bean.FormBean currentFromBean = formApi4Cap3.getEditingForm();
				if (currentFromBean == null) {
					currentFromBean = formApi4Cap3.getForm(objectId);
				}
				if (currentFromBean != null) {
					List<FormFieldBean> fieldList = currentFromBean.getAllFieldBeans();
					for (FormFieldBean fieldBean : fieldList) {
						fieldNameList.put(fieldBean.getDisplay(), fieldBean.getName());
					}
				}
			}
		}

		// Every node gets a newly generated activityDataId and its own PO objects, so each node's
		// group can be saved or discarded on its own.
		for (String aId : activityIds) {
			int index = 0;
			List<DataRelationPO> configList = new ArrayList<DataRelationPO>();
			String activityDataId = String.valueOf(UUIDLong.longUUID());
        	for (Map<String, Object> config : configs) {
				// For index configs, each {display name} in the key is mapped to its field. For
				// example, key "x{Name}y{Foo}" with Name→field0001 and Foo unknown gives fieldKey
				// ",field0001" and fieldNameMap {Name: field0001}. The leading comma is harmless
				// because readers skip blank segments.
				if("index".equals(config.get("dataTypeName"))){
					StringBuffer fieldKey = new StringBuffer();
					Map<String,String> map = new HashMap<String, String>();
					String key =(String)config.get("key");
					String regex = "\\{(.+?)\\}";
					Pattern p = Pattern.compile(regex);
					Matcher m = p.matcher(key);
					while (m.find()){
					   //花括号内的字段显示名
					   String fieldName = m.group(1);
					   String fieldId = fieldNameList.get(fieldName);
					   if(Strings.isNotBlank(fieldId)){
						   fieldKey.append(","+fieldId);
						   map.put(fieldName,fieldId);
					   }
					}
					config.put("fieldKey",fieldKey.toString());
					config.put("fieldNameMap",map);
				}
	        	DataRelationPO po = new DataRelationPO();
	            // The raw config map is applied first, and the fixed fields set below then
	            // override anything it put on the same properties.
	            DataRelationUtil.parseConfigs2JSON(po, config);
	            po.setNewId();
	            // Sort order follows the order of configs in the request, counted separately for
	            // each node.
	            po.setSort(index);
	            po.setProcessId(processId);
	            po.setActivityDataId(activityDataId);
	            po.setObjectId(objectId);
	            po.setActivityId(aId);
	            po.setCreateDate(new Date());
	            
	            po.setTitle(title);
	            po.setCreateUserId(user.getId());
	            po.setAccountId(user.getLoginAccount());
	            po.setModifyDate(new Date());
	            po.setModifyMember(user.getId());
	            configList.add(po);
	            index++;
	   	 	}
			// The group is cached even when empty. The caller then receives "-1" instead of the
			// generated id, while the empty list stays stored under that id.
			V3xShareMap.put(activityDataId, configList);
			// 如果没有缓存数据关联配置，则设置返回到activityDataId为 -1 
			if (Strings.isEmpty(configList)) {
				activityDataId = "-1";
			}
			Map<String, Object> ret = new HashMap<String, Object>();
			ret.put("activityDataId", activityDataId);
			ret.put("activityId", aId);
			reList.add(ret);
        }

		return reList;
    }
    
    public void saveDataRelationPOs(List<DataRelationPO> pos) {
		// Inserts the given POs as they are, with no title or node checks.
		dataRelationDao.saveAll(pos);
	}
	
	/**
     * 在页面上保存关联数据
     */
    @Override
    @AjaxAccess
    public void saveConfigs(Map<String, String> keyMap, List<String> activityIds, Long workflowId) throws BusinessException{
        // keyMap maps each stored activityDataId (old) to the cached one from cacheConfigs (new).
        // workflowId becomes the process id of every PO kept.
        Set<Long> poIds = new HashSet<Long>();
        List<DataRelationPO> addConfigList = new ArrayList<DataRelationPO>();
        
        //把需要新添加的po找出来，把需要删除的po的id找出来。
        Set<String> oldDRs = keyMap.keySet();
        if(Strings.isNotEmpty(oldDRs)){
        	for(String oldDR : oldDRs){
	            String newDr = keyMap.get(oldDR);
	            @SuppressWarnings("unchecked")
				List<DataRelationPO> dataRelationList = (List<DataRelationPO>)V3xShareMap.getReserved(newDr);
	            if(dataRelationList != null){
	            	V3xShareMap.remove(newDr);
	        		V3xShareMap.remove(oldDR);
	        		
	            	for(DataRelationPO po : dataRelationList){
	                	// POs for nodes no longer in activityIds are dropped. Kept POs take the
	                	// workflow id and the old activityDataId, so the nodes' existing
	                	// references stay valid.
	                	if(activityIds.contains(po.getActivityId())){
	                		poIds.add(po.getId());
	                		po.setProcessId(workflowId);
	                		po.setActivityDataId(oldDR);
	                		addConfigList.add(po);
	                	}
	                }
            	}
        	}
        }
        
        // Rows of every old id in keyMap are deleted, including ids whose new id was not found in
        // the cache. The kept POs are then inserted in one batch.
        if(Strings.isNotEmpty(oldDRs)){
        	List<String> drs = new ArrayList<String>();
        	for (String dr : oldDRs) {
				drs.add(dr);
			}
        	//根据数据关联ID 删除对应的数据
        	dataRelationDao.deleteByDRs(drs);
        }
        if(!poIds.isEmpty()){
        	dataRelationDao.saveAll(addConfigList);
        }
    }
    
	private void initTemplateDealVO(BaseConfigVO baseConfig,String activityId) throws BusinessException {
		TemplateDealConfigVO config = (TemplateDealConfigVO)baseConfig;
		// Resolves the selected template and category ids to display names. The activity id plays
		// no part.
		config.setSelectTemplateNames(this.getTemplateNameByIds(config.getSelectTemplate()));
	}
	
	private void initTemplateSendVO(BaseConfigVO baseConfig,String activityId) throws BusinessException {
		TemplateSendConfigVO config = (TemplateSendConfigVO)baseConfig;
		// Same lookup as for deal nodes, applied to the send-side VO.
		config.setSelectTemplateNames(this.getTemplateNameByIds(config.getSelectTemplate()));
	}
    
	private void initProjectVO(BaseConfigVO baseConfig) throws BusinessException {
		ProjectConfigVO config = (ProjectConfigVO)(Object)baseConfig;
		//初始化内容编号
		List<Long> projectIds = config.getIds();
		// Without projectApi, or without configured ids, the VO gets no project names.
		if(Strings.isNotEmpty(projectIds) && null != projectApi){
			List<ProjectBO> boList = projectApi.findProjectByIds(projectIds);
			Map<Long,ProjectBO> id2Bo = new HashMap<Long,ProjectBO>();
			for(ProjectBO bo : boList){
				id2Bo.put(bo.getId(), bo);
			}
			// Names are added in the configured order. Ids with no matching project are left out.
			for(Long id : projectIds){
				if(id2Bo.get(id) != null){
					config.addProject(id, id2Bo.get(id).getProjectName());
				}
			}
		}
	}

	
	 /** 根据ids获取名字 */
    private List<Map<String, Object>> getTemplateNameByIds(String templateIds) throws BusinessException  {
        List<Map<String, Object>> templateNames = new ArrayList<Map<String, Object>>();
        if(Strings.isNotBlank(templateIds)){
            // The input mixes template ids and "C_"-prefixed category ids. For example
            // "12,C_7,,15" gives templates [12, 15] and categories [7], with the blank part
            // skipped. A non-numeric part throws NumberFormatException.
            List<String> templates = Strings.newArrayList(templateIds.split(","));
            List<Long> categoryIdList = new ArrayList<Long>();
            List<Long> templateIdList = new ArrayList<Long>();
            for(String id : templates){
                if(Strings.isBlank(id)){
                    continue;
                }
                //我是模板分类的ID
                if(id.startsWith("C_")){
                    String categoryIdStr = id.substring(2,id.length());
                    Long categoryId = Long.valueOf(categoryIdStr);
                    categoryIdList.add(categoryId);
                }else{
                    //我是模板ID
                    templateIdList.add(Long.valueOf(id));
                }
            }
            
            // Templates are listed before categories, whatever order the input had.
            if(!templateIdList.isEmpty()){
                List<CtpTemplate> ctpTemplates = templateManager.getSystemTemplates(templateIdList);
                for (CtpTemplate template : ctpTemplates) {
                    Map<String , Object> map = new HashMap<String, Object>();
                    map.put("id", template.getId());
                    map.put("name", template.getSubject());
                    templateNames.add(map);
                }
            }
            
            if(!categoryIdList.isEmpty()){
                List<CtpTemplateCategory> ctpTemplateCategories = templateManager.getTemplateCategoryListByIds(categoryIdList);
                for (CtpTemplateCategory templateCategory : ctpTemplateCategories) {
                    Map<String , Object> map = new HashMap<String, Object>();
                    map.put("id", "C_" + templateCategory.getId());
                    map.put("name", templateCategory.getName());
                    templateNames.add(map);
                }
            }
        }
        return templateNames;
    }
	public List<DataRelationRQSTreeVO> findFormAppBOList(Map<String, Object> params) throws BusinessException {
		// queryType defaults to "formQuery" and selects the business source type used for CAP3
		// forms.
		String type = ParamUtil.getString(params, "queryType", "formQuery");
		BusinessSourceTypeManager sourceType = formApi4Cap3.getSourceTypeById(type);
		// Any range value other than "account" restricts the CAP3 list to what the current user
		// may see.
		boolean isAll = "account".equals(params.get("range"));
		String condition = (String)params.get("condition");
		String value = (String)params.get("value");
		List<FormAppBO> list = null;
		List<DataRelationRQSTreeVO> listTree = null;
//		作为表单的数据源的表单
		Integer captype = Integer.parseInt(String.valueOf(params.get("capType")));
		if(3==captype.intValue()){
			list = sourceType.getFormAppBOList(AppContext.getCurrentUser(), condition, value, isAll, true);
			if (list != null && list.size() > 0) {
				listTree = new ArrayList<DataRelationRQSTreeVO>();
				for (Iterator iterator = list.iterator(); iterator.hasNext();) {
					FormAppBO form = (FormAppBO) iterator.next();
					DataRelationRQSTreeVO vo = new DataRelationRQSTreeVO();
					vo.setId(form.getId());
					vo.setName(form.getName());
					vo.setCategoryId(form.getCategoryId());
					vo.setTitle(form.getTitle());
					vo.setSourceType(form.getSourceType());
					listTree.add(vo);
				}
			}
		}else if(4==captype.intValue()){
			//CAP4产生的报表
			VReportApi vreportApi = (VReportApi) AppContext.getBean("vreportApi");
			// The CAP4 tree covers every available record module except CAP3 reports and the
			// report space.
			List<Integer> modules = ReportCategoryHelper.findAvailableRecordModule();
			modules.remove(Integer.valueOf(ReportCategoryConstants.RecordModule.CAP3Report.key));
			modules.remove(Integer.valueOf(ReportCategoryConstants.RecordModule.ReportSpace.key));
			List<TreeNode<Long>> cap4list = vreportApi.findVReportTree(modules);
			if (cap4list != null && cap4list.size() > 0) {
				listTree = new ArrayList<DataRelationRQSTreeVO>();
				for (Iterator iterator = cap4list.iterator(); iterator.hasNext();) {
					TreeNode<Long> form = (TreeNode<Long>) iterator.next();
					DataRelationRQSTreeVO vo = new DataRelationRQSTreeVO();
					vo.setId(String.valueOf(form.getId()));
					vo.setName(form.getName());
					vo.setCategoryId(String.valueOf(form.getParentId()));
					String title = form.getName();
					// A "title" property overrides the node name as the title. The name itself
					// stays as it is.
					if (form.getProperties().get("title")!=null) {
						title = String.valueOf(form.getProperties().get("title"));
					}
					vo.setTitle(title);
					Map<String,Object> properties = form.getProperties();
					vo.setReportType((Integer)properties.get("type"));//报表类型
					Integer module = (Integer)properties.get("module");
					if(null!=module){
						vo.setModule(module);;
					}
					Integer dewfalutSoureType = 0;
					// Category nodes get source type 0 and report nodes 1.
					if(!form.isCategory()){
						dewfalutSoureType = 1;
					}
					vo.setSourceType(dewfalutSoureType);
					// "subject" keeps nodes whose name contains the value. "categoryId" with a
					// value keeps only nodes under that exact parent id. Other conditions keep
					// everything.
					if("subject".equals(condition)){
						if(form.getName().indexOf(value) == -1){//过滤
							continue;
						}
					}else if("categoryId".equals(condition) && Strings.isNotBlank(value)){
						if(!value.equals(vo.getCategoryId())){//过滤
							continue;
						}
					}
					listTree.add(vo);

				}
			}

		}
		// Null when the source returned nothing, so callers must treat null as an empty tree.
		return listTree;
	}

	@AjaxAccess
	public List<Map<String, Object>> findCopyConfigTree(Map<String, Object> params) throws BusinessException {
		String condition = ParamUtil.getString(params, "condition");
		String value = ParamUtil.getString(params, "value", "");
		// A missing processId falls back to -1, which matches no real process. Nothing is then
		// moved under the "this process" node.
		Long cProcessId = ParamUtil.getLong(params, "processId",_ONE);
		String activityId = ParamUtil.getString(params, "activityId", "");
		User user = AppContext.getCurrentUser();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("accountId", user.getLoginAccount());
		if(Strings.isNotBlank(value)){
			if("title".equals(condition)){
				param.put("title", value.trim());
			}else if("templateName".equals(condition)){
				param.put("templateName", value.trim());
			}
		}
		//直接复制上节点数据，结束节点可以复制一些公共的字段，开始节点不适用。
		if("start".equals(activityId)) {
            param.put("activityId", "start");
        } else {
        	// 不是开始节点的时候，不复制开始节点的数据
        	param.put("activityId_ne", "start");
        }
		List<DataRelationPO> queryPos = dataRelationDao.findCopyConfigTree(param);
		List<DataRelationPO> pos = new ArrayList<DataRelationPO>();
		/* 1.查询条件时，标题与模板名称都会去查询，查询条件时优先显示符合条件的，
		 * 所以这里就包括模板所下属的同一个流程的所有配置，这里需要对同于模板的流程根据流程ID和标题进行合并
		 * 2.双击模板时，只显示本模板下的所以流程设置，应该去掉流程过滤主要用于解脱2层的过滤作用， 
		 *   暂时不知道怎么区分，反正这里知道，流程下的模板id与保存配置的模板id相同
		 */
		if(Strings.isNotEmpty(queryPos)){
			// Keeps one PO per process id and title, joined as a string, with the first occurrence
			// winning. Process 5 with title "A" is keyed "5A".
			Set<String> containDatas = new HashSet<String>();
			for (DataRelationPO p : queryPos) {
				String temp = p.getProcessId()+ p.getTitle();
				if(!containDatas.contains(temp)) {
					containDatas.add(temp);
					pos.add(p);
				}
			}
		}
		List<Map<String, Object>> treeNodes = new ArrayList<Map<String, Object>>();
		boolean hasCurrentNode = false;
		Map<Long, List<Map<String, Object>>> configsMap = new HashMap<Long, List<Map<String, Object>>>();
		for (DataRelationPO po : pos) {
		    List<Map<String, Object>> configs = configsMap.get(po.getProcessId());
		    if(configs == null){
		        configs = new ArrayList<Map<String, Object>>();
		        configsMap.put(po.getProcessId(), configs);
		    }
			// Node id is the activity id and pid the process id, so each configuration hangs under
			// a process node added later in the loop over templates.
			Map<String, Object> node = new HashMap<String, Object>();
			node.put("id", po.getActivityId());
			node.put("pid", po.getProcessId());
			node.put("name", po.getTitle());
			node.put("processId", po.getProcessId());
			node.put("childNode", Boolean.TRUE);
			node.put("DR", po.getActivityDataId());			
			// Configurations of the current process are moved under the fixed "99" node instead of
			// their process node.
			if(cProcessId.equals(po.getProcessId())){//不能复制自己
                hasCurrentNode = true;
                node.put("pid", "99");
            }
			configs.add(node);
			treeNodes.add(node);
		}
		
		// The fixed "99" node sits under root "-1" and reports whether any current-process
		// configurations hang beneath it.
		Map<String, Object> node3 = new HashMap<String, Object>();
		node3.put("id", "99");
		node3.put("pid", "-1");
        node3.put("hasChildNode", hasCurrentNode);
		node3.put("name", ResourceUtil.getString("datarelation.select.template.js"));// 此流程所在的模板
		treeNodes.add(node3);

		// Only collaboration and form system templates of the login account are used to build
		// process nodes.
		List<ModuleType> m = new ArrayList<ModuleType>();
		m.add(ModuleType.collaboration);
		m.add(ModuleType.form);
		List<CtpTemplate> systemTempletes = templateManager.getSystemTempletes(user.getLoginAccount(), m, null, null);
		//找出自己下的所有流程的id，包括本事的流程，在添加模板的时候需要使用
        Set<Long> categoryIds = new HashSet<Long>();
		boolean templateNameQuery = "templateName".equals(condition);
		for (CtpTemplate template : systemTempletes) {
			// A non-system template with a form parent uses the parent's workflow id when the
			// parent is a system template with one, so configurations stored on the parent's
			// process are found.
			Long workflowId = template.getWorkflowId();
			//可能是表单的节点配置，再次提取表单模板的流程id;
			//XYZ表单可能生成某个表单模板，包装了一个B流程；而原始数据在A表单模板下的A流程设置了数据关联，需要用B流程id并且同时标记出A流程
			if(!template.isSystem() && null != template.getFormParentid()){
				CtpTemplate xyz = templateManager.getCtpTemplate(template.getFormParentid());
				if(null != xyz && xyz.isSystem() && null != xyz.getWorkflowId()){
					workflowId = xyz.getWorkflowId();
				}
			}
            // In a template-name search, a template whose subject lacks the value removes the
            // configuration nodes of its workflow, except those of the current process, and adds
            // no node of its own.
            if(templateNameQuery && (Strings.isNotBlank(value) && template.getSubject().indexOf(value.trim()) == -1)) {
				//当是模板查询，删除不符合条件的模板，删除不是当前流程，但包括此流程的所有模板
                
                List<Map<String, Object>> delTreeNodes = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> map : treeNodes) {
                	Object processId = map.get("processId");
                    if(workflowId != null && workflowId.equals(processId) && !cProcessId.equals(processId)) {
                        delTreeNodes.add(map);
                    }
                }
                treeNodes.removeAll(delTreeNodes);
            } else {
            	String shortName = "";
            	// Templates from another account get "(short name)" appended to their node name.
            	if(null!=template.getOrgAccountId() && !template.getOrgAccountId().equals(user.getLoginAccount())){
            		String shortName1 = orgManager.getAccountById(template.getOrgAccountId()).getShortName();
            		if(Strings.isNotBlank(shortName1)){
            			shortName = new StringBuilder("(").append(shortName1).append(")").toString();
            		}
            	}
            	// A template node is added only when its workflow has configurations. The current
            	// process's own template is left out, because its configurations sit under "99".
            	if(configsMap.get(workflowId) != null){
	                Map<String, Object> node = new HashMap<String, Object>();
	                node.put("id", workflowId);
	                node.put("pid", template.getCategoryId());
	                node.put("open", templateNameQuery);
	                node.put("name", template.getSubject() +shortName);
                boolean isCurrentNode = cProcessId.equals(workflowId);
				if(!isCurrentNode){
					treeNodes.add(node);
				}
					// A category node is added once per category id, and only for system templates
					// with a non-zero category that are not the current process.
					if (template.isSystem() && template.getCategoryId() != 0 && !categoryIds.contains(template.getCategoryId()) && !isCurrentNode) {
                    CtpTemplateCategory tc = templateManager.getCtpTemplateCategory(template.getCategoryId());
						if (tc != null) {
	                        Map<String, Object> node2 = new HashMap<String, Object>();
	                        node2.put("id", tc.getId());
	                        node2.put("pid", "-1");
	                        node2.put("hasChildNode", Boolean.TRUE);
	                        node2.put("name", Strings.toText(tc.getName()));
	                        treeNodes.add(node2);
	                        categoryIds.add(template.getCategoryId());
	                    }
	                } 
	            }
            }
		}
		// A flat list of nodes linked by id and pid; the page assembles the tree itself.
		return treeNodes;
	}

	/**
	 * 获取集团下当前客户所有数据关联的配置信息，初始化树
	 */
	@AjaxAccess
	public List<DataRelationPO> findTreeConfigs() throws BusinessException {
		User user = AppContext.getCurrentUser();
		Map<String, Object> params = new HashMap<String, Object>();
		// Returns every stored relation of the login account, without privilege or type filtering.
		params.put("accountId", user.getLoginAccount());
		return dataRelationDao.findBy(params);
	}

	@Override
	public void findFormBeanField(Long formAppId, String activityId, List<Object> fieldBeans, List<String> subFieldBean, boolean transSimple) throws BusinessException {
		boolean needTrans = false;
		boolean isCap4Form = false;
		// A null or -1 form app id takes the CAP3 branch, which then falls back to the default
		// fields.
		if(null != formAppId && (!Long.valueOf(-1L).equals(formAppId))){
			isCap4Form = capFormManager.isCAP4Form(formAppId);
		}
		if(!isCap4Form){
			List<FormFieldBean> _fieldBeans = new ArrayList<FormFieldBean>();
			// The helper is always called with transSimple false. It therefore reports needTrans
			// true whenever a real form was found, and those fields are converted to simple beans
			// below.
			needTrans = findFormBeanField4CAP3(formAppId, activityId, _fieldBeans, false);
			if (Strings.isNotEmpty(_fieldBeans)) {
				for (FormFieldBean fieldBean : _fieldBeans) {
					// Master-table fields are kept only when isSupportOutSystem accepts them.
					// Sub-table fields are reported by name alone in subFieldBean.
					if (fieldBean.isMasterField()) {
						if (DataRelationUtil.isSupportOutSystem(fieldBean)) {
							if (needTrans) {
								fieldBeans.add(DataRelationUtil.trans2SimpleBean(fieldBean));
							} else {
								fieldBeans.add(fieldBean);
							}
						}
					} else {
						// 子表字段，不能放到原先的列表中。
						subFieldBean.add(fieldBean.getName());
					}
				}
			}
		}else{
			List<com.rentedex.cap4.form.bean.FormFieldBean> _fieldBeans = new ArrayList<com.rentedex.cap4.form.bean.FormFieldBean>();
			   // CAP4 mirror of the branch above, using the CAP4 field bean type and the CAP4
			   // helper.
			   needTrans = findFormBeanField4CAP4(formAppId, activityId, _fieldBeans, false);
			if (Strings.isNotEmpty(_fieldBeans)) {
				for (com.rentedex.cap4.form.bean.FormFieldBean fieldBean : _fieldBeans) {
					if (fieldBean.isMasterField()) {
						if (DataRelationUtil.isSupportOutSystem(fieldBean)) {
							if (needTrans) {
								fieldBeans.add(DataRelationUtil.trans2SimpleBean(fieldBean));
							} else {
								fieldBeans.add(fieldBean);
							}
						}
					} else {
						// 子表字段，不能放到原先的列表中。
						subFieldBean.add(fieldBean.getName());
					}
				}
			}
		}
	
	}

	
	//获取-CAP4表单字段定义
	private boolean findFormBeanField4CAP4(Long formAppId, String activityId, List<com.rentedex.cap4.form.bean.FormFieldBean> formFieldList, boolean transSimple) {
		// Returns true only when a form was found and transSimple is false, meaning the caller
		// still has to convert. With transSimple true the list is already converted and holds
		// master fields only.
		boolean needTrans = false;
		FormBean currentCap4FromBean = formApi4Cap4.getForm(formAppId.longValue());
		if (currentCap4FromBean == null) {
			currentCap4FromBean = formApi4Cap4.getForm(formAppId, true);
		}
		if (currentCap4FromBean != null) {
			List<com.rentedex.cap4.form.bean.FormFieldBean> tempList = currentCap4FromBean.getAllFieldBeans();
			// With transSimple true, sub-table fields are left out altogether.
			if (transSimple) {
				List<com.rentedex.cap4.form.bean.FormFieldBean> list2 = new ArrayList<com.rentedex.cap4.form.bean.FormFieldBean>();
                for (com.rentedex.cap4.form.bean.FormFieldBean fb : tempList) {
                    // 去除流程节点对公共字段的读写修改记录
                    if (fb.isMasterField()) {
                        com.rentedex.cap4.form.bean.FormFieldBean fb2 = DataRelationUtil.trans2SimpleBean(fb);
                        list2.add(fb2);
                    }
                }
                tempList = list2;
			} else {
				needTrans = true;
			}
			formFieldList.addAll(tempList);
		} else {
			// Without a form, only the built-in dr_ fields are returned.
			defaultFeildInit4CAP4(activityId, formFieldList);
		}
		return needTrans;
	}

	//获取-老表单字段定义
	private boolean findFormBeanField4CAP3(Long formAppId, String activityId, List<FormFieldBean> formFieldList, boolean transSimple) {
		boolean needTrans = false;
		// The form being edited is preferred over the stored form with this id.
		com.rentedex.ctp.form.bean.FormBean currentFromBean = formApi4Cap3.getEditingForm();
		if (currentFromBean == null) {
			currentFromBean = formApi4Cap3.getForm(formAppId);
		}
		if (currentFromBean != null) {
			List<FormFieldBean> tempList = currentFromBean.getAllFieldBeans();
			// Same conversion rule as the CAP4 helper: with transSimple true only converted master
			// fields are kept.
			if (transSimple) {
				List<FormFieldBean> list2 = new ArrayList<FormFieldBean>();
                for (FormFieldBean fb : tempList) {
                    // 去除流程节点对公共字段的读写修改记录
                    if (fb.isMasterField()) {
                        FormFieldBean fb2 = DataRelationUtil.trans2SimpleBean(fb);
                        list2.add(fb2);
                    }
                }
                tempList = list2;
			} else {
				needTrans = true;
			}
			formFieldList.addAll(tempList);
		} else {
			defaultFeildInit(activityId, formFieldList);
		}
		return needTrans;
	}
	


	/**
	 * 获取表单的字段列表。
	 */
	private boolean findFormBeanField(Long formAppId, String activityId, List<FormFieldBean> formFieldList, boolean transSimple) {
		boolean needTrans = false;
		boolean isCap4Form = false;
		// A null or -1 form app id is treated as CAP3.
		if(null != formAppId && (!Long.valueOf(-1L).equals(formAppId))){
			isCap4Form = capFormManager.isCAP4Form(formAppId);
		}
		// For a CAP4 form only the built-in dr_ fields are added, whether or not the form is
		// found. The returned flag is true only when transSimple is true and the form exists.
		if(isCap4Form){
			FormBean currentCap4FromBean = formApi4Cap4.getForm(formAppId.longValue());
			if (currentCap4FromBean != null) {
				List<com.rentedex.cap4.form.bean.FormFieldBean> tempList = currentCap4FromBean.getAllFieldBeans();
				if (transSimple) {
					new ArrayList<com.rentedex.cap4.form.bean.FormFieldBean>();
					for (com.rentedex.cap4.form.bean.FormFieldBean fb : tempList) {
						// 去除流程节点对公共字段的读写修改记录
						if (fb.isMasterField()) {
						}
					}
					needTrans = true;
				}
				// 默认值。（CAP4流程节点元素配置也有默认值）
				defaultFeildInit(activityId, formFieldList);
			}else{
				defaultFeildInit(activityId, formFieldList);
			}

		}else{
			// CAP3 forms follow the same rules as findFormBeanField4CAP3.
			com.rentedex.ctp.form.bean.FormBean currentFromBean = formApi4Cap3.getEditingForm();
			if (currentFromBean == null) {
				currentFromBean = formApi4Cap3.getForm(formAppId);
			}
			if (currentFromBean != null) {
				List<FormFieldBean> tempList = currentFromBean.getAllFieldBeans();
				if (transSimple) {
					List<FormFieldBean> list2 = new ArrayList<FormFieldBean>();
					for (FormFieldBean fb : tempList) {
						// 去除流程节点对公共字段的读写修改记录
						if (fb.isMasterField()) {
							FormFieldBean fb2 = DataRelationUtil.trans2SimpleBean(fb);
							list2.add(fb2);
						}
					}
					tempList = list2;
				} else {
					needTrans = true;
				}
				formFieldList.addAll(tempList);
			} else {
				defaultFeildInit(activityId, formFieldList);
			}
		}
		
		return needTrans;
	}
	
	public Map<String, Object> findFormBean(Map<String, Object> params, String activityId) throws BusinessException {
		// Missing ids default to -1, and the CAP4 check is made on the form app id alone.
		Long formAppId = ParamUtil.getLong(params, "formAppId", _ONE);
		Long formReportID = ParamUtil.getLong(params, "formQueryId", _ONE);
		// CAP4 needs the report id for its fields, while CAP3 needs the activity id for its
		// default fields.
		if(capFormManager.isCAP4Form(formAppId)){
			return findFormBean4CAP4(params,formAppId,formReportID);
		}
		return findFormBean4CAP3(params, activityId, formAppId);
	}
	
    /**
     * Builds the data the relation designer page needs for a CAP3 form query or statistic: show
     * fields, search fields, all form fields grouped by control type as JSON, and the allowed
     * operators and type key for each search field.
     */
    @SuppressWarnings("unchecked")
	private Map<String, Object> findFormBean4CAP3(Map<String, Object> params,String activityId,Long formAppId)throws BusinessException {
    	
    	//使用方页面需要使用的数据
        Map<String, Object> map = new HashMap<String, Object>();
        //ID name 存放全部字段名
        Map<String, String> name2type4queryForm = new HashMap<String, String>();
        //条件字段[{1, 5, "field0023", "colorStype1", "", "colorStype", "0"}...]
        List<SimpleObjectBean> showFieldList = new ArrayList<SimpleObjectBean>();
        List<SimpleObjectBean> showFieldListClone = new ArrayList<SimpleObjectBean>();
        //用于设置表单值 有内部 外部 和控件类型分类。用于前端JS根据prifix获取对应字段创建下拉框。
        List<FormFieldBean> formFieldList = new ArrayList<FormFieldBean>();
        List<SimpleObjectBean> searchFieldList = new ArrayList<SimpleObjectBean>();
        List<SimpleObjectBean> searchFieldListClone = new ArrayList<SimpleObjectBean>();
        Map<String, List<String[]>> name2operationSymbol4queryForm = new HashMap<String, List<String[]>>();
        Map<String, List<String>> type2ListJson4setForm = new HashMap<String, List<String>>();
        
        // "formStat" reads the report configuration. Any other value reads the query
        // configuration.
        boolean isFormStat = "formStat".equals(ParamUtil.getString(params, "dataTypeName"));
        
    	boolean toTrans = false;
    	// Without a form, only the built-in dr_ fields are offered, and they are not converted.
    	if(_ONE.equals(formAppId)){
    		defaultFeildInit( activityId,formFieldList);
    	}else{
    		toTrans = findFormBeanField(formAppId, activityId, formFieldList,false);
    	}
        List<FormFieldBean> newFormFieldList = new ArrayList<FormFieldBean>();
        //根据控件类型不同封装成不同的key。
        for (FormFieldBean pair : formFieldList) {
        	FormFieldBean realBen = DataRelationUtil.getFormRealBean(pair);
            FormFieldComBean.FormFieldComEnum inputTypeEnum = this.findFieldRealInputType(realBen);
            String typeName = inputTypeEnum.name() + pair.getFieldType();
            String typeName2 = null;
            if(inputTypeEnum == FormFieldComBean.FormFieldComEnum.SELECT)
            	typeName2 = FormFieldComBean.FormFieldComEnum.RADIO.name() + pair.getFieldType();
            else if(inputTypeEnum == FormFieldComBean.FormFieldComEnum.RADIO)
            	typeName2 = FormFieldComBean.FormFieldComEnum.SELECT.name() + pair.getFieldType();
            if(realBen.getExternalType().intValue() != OrgConstants.ExternalType.Inner.ordinal()){
            	typeName = typeName + realBen.getExternalType();
            	if(typeName2 != null)
            		typeName2 += realBen.getExternalType();
            }
            FormFieldBean newfield = pair;
            // Conversion to simple beans happens only when the list came straight from a form.
            if(toTrans){
            	newfield = DataRelationUtil.trans2SimpleBean(pair);
            }
            newFormFieldList.add(newfield);
        	String json = newfield.toJSON();
        	List<String> jsonList = type2ListJson4setForm.get(typeName);
        	if(jsonList == null){
        		jsonList = new ArrayList<String>();
        		type2ListJson4setForm.put(typeName, jsonList);
        	}
        	jsonList.add(json);
        	
        	if(typeName2 != null){
        		List<String> jsonList2 = type2ListJson4setForm.get(typeName2);
            	if(jsonList2 == null){
            		jsonList2 = new ArrayList<String>();
            		type2ListJson4setForm.put(typeName2, jsonList2);
            	}
            	jsonList2.add(json);	
        	}
		}
        
        // formQueryId names a report for statistics or a query for searches. It is -1 when absent.
        Long sourceId = ParamUtil.getLong(params, "formQueryId",-1L);
        String formTitle = "";
        com.rentedex.ctp.form.bean.FormBean fromBean = null;
        // The report is looked up in the editing form first, then through its report definition's
        // own form.
        if(isFormStat){
        	fromBean = formApi4Cap3.getEditingForm();
        	FormReportBean  formReportBean = null;
        	if(null != fromBean){
        		formReportBean = fromBean.getFormReportBean(sourceId);
        	}
        	if(null == formReportBean){
        		ReportDefinition reportDefinition = formApi4Cap3.getReportDefinition(sourceId);
        		if(null != reportDefinition){
        			fromBean = formApi4Cap3.getForm(reportDefinition.getFormId());
        			if(null != fromBean){
        				formReportBean = fromBean.getFormReportBean(sourceId);
        			}
        		}
        	}
        	if(formReportBean != null){
        		ReportCfg reportCfg = formReportBean.getReportCfg();
        		List<ChartCfg> charList = reportCfg.getChartCfgList();
        		List<Map<String,String>> charItemNameList = new ArrayList<Map<String,String>>();
        		// One entry per chart: its title, its chart id, and its column titles joined by
        		// ",".
        		for (ChartCfg cfg : charList) {
					Map<String,String> map1 = new HashMap<String, String>();
					map1.put("title", cfg.getTitle());
					map1.put("chartId", cfg.getChartId().toString());
					
					List<ColumnCfg> reportColumnList = cfg.getReportColumnList();
					StringBuilder s = new StringBuilder();
					for (ColumnCfg c : reportColumnList) {
						if(s.length()>0){
							s.append(",");
						}
						s.append(c.getTitle());
					}
					map1.put("reportColumnList", s.toString());
					charItemNameList.add(map1);
				}
        		map.put("charItemNameList", charItemNameList);
        		formTitle = reportCfg.getName();
        		List<ColumnCfg> showFieldList2 = reportCfg.getCustomReportList();
        		List<ColumnCfg> headCfgList = new ArrayList<ColumnCfg>();
        		headCfgList.addAll(reportCfg.getShowDataList());//显示字段
        		// Custom report columns become search fields with id -1.
        		for (ColumnCfg cfg : showFieldList2) {
        			searchFieldList.add(new SimpleObjectBean(-1L,cfg.getType(),cfg.getCode(),cfg.getTitle(),cfg.getTitle()));
				}
        		//显示字段
        		for (ColumnCfg cfg : headCfgList) {
        			// Formula columns are never offered as show fields.
        			if("formula".equals(cfg.getCode()))continue;
        			showFieldListClone.add(new SimpleObjectBean(-1L,cfg.getType(),cfg.getCode(),cfg.getTitle(),cfg.getTitle()));
				}
        	}
        } else {
	        // The editing form's query takes precedence over the stored query. fromBean then
	        // switches to the query's own form for the field type lookup.
	        FormQueryBean formQueryBean = null;
	    	fromBean = formApi4Cap3.getEditingForm();
	        if(null != fromBean){
	        	formQueryBean = fromBean.getFormQueryBean(sourceId);
	        }
	        if(null == formQueryBean){
	        	formQueryBean = formApi4Cap3.getQuery(sourceId);
	        }
	    	//设置 显示字段 1 和表单查询项 2
	        if(formQueryBean != null){
	        	fromBean = formQueryBean.getFormBean();
	        	showFieldList = formQueryBean.getShowFieldList();
	        	searchFieldList.addAll(formQueryBean.getSearchFieldList());
	        	formTitle = formQueryBean.getName();
	    		SimpleObjectBean sobClone = null;
	    		// Show fields are cloned so the query bean is left unchanged. Each clone's type is
	    		// replaced by the field's real input type, and formula columns are dropped. A
	    		// failed clone is logged and skipped.
	    		for(SimpleObjectBean sob : showFieldList){
	    			sobClone = new SimpleObjectBean();
	    			try {
						sobClone = (SimpleObjectBean)sob.clone();
						FormFieldBean ffb = fromBean.getFieldBeanByName(trunkFormFieldName(sob.getName()));
						if(ffb != null){
							FormFieldComBean.FormFieldComEnum inputTypeEnum = this.findFieldRealInputType(ffb);
							sobClone.setType(inputTypeEnum.name());
						}
						if("formula".equals(sobClone.getName())){
							continue;
						}
		    			showFieldListClone.add(sobClone);
					} catch (Exception e) {
						LOGGER.error("克隆SimpleObjectBean失败",e);
					}
	    		}
	        }
        }
        
        // Values keep only the text inside the parentheses and names lose their table prefix. For
        // example "Total(Sum)" becomes "Sum" and "t.field0003" becomes "field0003".
        for(SimpleObjectBean sob : showFieldListClone){
        	sob.setValue(getCustomFieldName(sob.getValue()));
        	sob.setName(trunkFormFieldName(sob.getName()));
		}
        // Search fields are cloned before renaming. The original list, with prefixed names, is
        // what getType2NameMap receives below, and that method strips the prefix itself.
        for(SimpleObjectBean sob : searchFieldList){
        	SimpleObjectBean sobClone = new SimpleObjectBean();
			try {
				sobClone = (SimpleObjectBean)sob.clone();
				sobClone.setValue(getCustomFieldName(sob.getValue()));
				sobClone.setName(trunkFormFieldName(sob.getName()));
				searchFieldListClone.add(sobClone);
			} catch (Exception e) {
				LOGGER.error("克隆SimpleObjectBean失败",e);
			}
		}
        
        
        // Operators and type keys are worked out only when a form is known. Otherwise both maps
        // stay empty.
        if(fromBean != null){//用于权限条件考虑到组织项类型
    		//设置值类型 4 及权限条件值的展示。
    		List<FormFieldBean> allFields = fromBean.getAllFieldBeans();
    		getType2NameMap(allFields, searchFieldList, name2operationSymbol4queryForm,name2type4queryForm);
    	}
        
       
        map.put("formTitle", formTitle);//4
        map.put("showFieldList", showFieldListClone);//1
        map.put("searchFieldList", searchFieldListClone);//2
        map.put("name2type4queryForm", name2type4queryForm);//3
        map.put("formFieldList", newFormFieldList);//5
        map.put("type2ListJson4setForm", type2ListJson4setForm);//6
        map.put("name2operationSymbol4queryForm", name2operationSymbol4queryForm);//7
        // The trailing numbers on the put calls pair each key with the numbered list at the top of
        // the method.
        return map;
    }
    
    /**
     * CAP4 counterpart of findFormBean4CAP3. Field names are alias table and field joined by "#",
     * and show, search and operator data come from the report configuration rather than from a
     * form query.
     */
    private Map<String, Object> findFormBean4CAP4(Map<String, Object> params,Long formAppId,Long formReportID)throws BusinessException {
    	//使用方页面需要使用的数据
        Map<String, Object> map = new HashMap<String, Object>();
        //ID name 存放全部字段名
        Map<String, String> name2type4queryForm = new HashMap<String, String>();
        //条件字段[{1, 5, "field0023", "colorStype1", "", "colorStype", "0"}...]
        List<SimpleDRFormFieldBean> rbfList = new ArrayList<SimpleDRFormFieldBean>();
        List<SimpleDRFormFieldBean> showFieldListClone = new ArrayList<SimpleDRFormFieldBean>();
        List<FormFieldBean> formFieldList = new ArrayList<FormFieldBean>();
        List<SimpleDRFormFieldBean> searchFieldList = new ArrayList<SimpleDRFormFieldBean>();
        List<SimpleDRFormFieldBean> searchFieldListClone = new ArrayList<SimpleDRFormFieldBean>();
        Map<String, List<String[]>> name2operationSymbol4queryForm = new HashMap<String, List<String[]>>();
        Map<String, List<String>> type2ListJson4setForm = new HashMap<String, List<String>>();
        Map<String, Object> reportMap = new HashMap<String, Object>();
        
        // The report is fetched through the bean lookup. Any exception returns the empty map,
        // which makes initConfigs hide the entry.
        ReportApi report = (ReportApi) AppContext.getBean("reportApi");
        ReportConfig reportConfig = null;
        try {
			 reportConfig = report.getReport(formReportID);
		} catch (Exception e) {
			LOGGER.info("获取报表出错",e);
			return map;
		}
        String staticReportType="SCHEDULEDSTATS";
        ReportConfig oldReportConfig = reportConfig;
        // Scheduled-statistics reports use their last scheduled run's configuration when one
        // exists. The original is kept because the headers and stats fields below are read from
        // it.
        if(staticReportType.equals(String.valueOf(reportConfig.get("designType")))){//计划任务统计
        	reportConfig = report.getSchLastReport(formReportID);
        	if(reportConfig==null){
        		reportConfig= oldReportConfig;
        	}
        }
        // Display fields feed the query show list, and filter fields feed the search list.
        List<DisplayFieldBO> displayFields = (List<DisplayFieldBO>) reportConfig.get("displayFields");
        List<FilterFieldBO> filterFields = (List<FilterFieldBO>) reportConfig.get("filterFields");
        
        List<SimpleDRFormFieldBean> allFieldBeanList = new ArrayList<SimpleDRFormFieldBean>();
        //根据控件类型不同封装成不同的key。
        String symbol ="#";
        FormBean cap4Frombean = formApi4Cap4.getForm(formAppId.longValue());
        if(null == cap4Frombean){
    		cap4Frombean = formApi4Cap4.getForm(formAppId, true);
    	}
        if(null!=cap4Frombean){
        	List<com.rentedex.cap4.form.bean.FormFieldBean> cap4List = cap4Frombean.getAllFieldBeans();
        	// Every form field is listed with its display text as both display and value. The JSON
        	// is filed by type key, in the same way as the CAP3 method.
        	for(com.rentedex.cap4.form.bean.FormFieldBean cap4ffbean : cap4List){
        		SimpleDRFormFieldBean simpleDRFormFieldBean = new SimpleDRFormFieldBean();
        		simpleDRFormFieldBean.setName(cap4ffbean.getName());
        		simpleDRFormFieldBean.setDisplay(cap4ffbean.getDisplay());
        		simpleDRFormFieldBean.setValue(cap4ffbean.getDisplay());
        		allFieldBeanList.add(simpleDRFormFieldBean);
        		
        		FormFieldComEnum inputTypeEnum = cap4ffbean.getInputTypeEnum();
        		String typeName = cap4ffbean.getInputTypeEnum().name() + cap4ffbean.getFieldType();
                String typeName2 = null;
                // SELECT and RADIO share keys, as do IMAGE_SELECT and IMAGE_RADIO, and
                // FLOWDEALOPITION fields are also offered under the TEXT key.
                if(inputTypeEnum == FormFieldComEnum.SELECT)
                	typeName2 = FormFieldComEnum.RADIO.name() + cap4ffbean.getFieldType();
                else if(inputTypeEnum == FormFieldComEnum.RADIO)
                	typeName2 = FormFieldComEnum.SELECT.name() + cap4ffbean.getFieldType();
                if(inputTypeEnum == FormFieldComEnum.IMAGE_SELECT)
                	typeName2 = FormFieldComEnum.IMAGE_RADIO.name() + cap4ffbean.getFieldType();
                else if(inputTypeEnum == FormFieldComEnum.IMAGE_RADIO)
                	typeName2 = FormFieldComEnum.IMAGE_SELECT.name() + cap4ffbean.getFieldType();
                
                if(inputTypeEnum == FormFieldComEnum.FLOWDEALOPITION)
                	typeName2 = FormFieldComEnum.TEXT + cap4ffbean.getFieldType();
                
                // Non-inner external types append their number to both keys, so inner and external
                // member fields are offered separately.
                if(cap4ffbean.getExternalType().intValue() != OrgConstants.ExternalType.Inner.ordinal()){
                	typeName = typeName + cap4ffbean.getExternalType();
                	if(typeName2 != null)
                		typeName2 += cap4ffbean.getExternalType();
                }

            	String json = JSONUtil.toJSONString(simpleDRFormFieldBean);
            	List<String> jsonList = type2ListJson4setForm.get(typeName);
            	if(jsonList == null){
            		jsonList = new ArrayList<String>();
            		type2ListJson4setForm.put(typeName, jsonList);
            	}
            	jsonList.add(json);
            	
            	if(typeName2 != null){
            		List<String> jsonList2 = type2ListJson4setForm.get(typeName2);
                	if(jsonList2 == null){
                		jsonList2 = new ArrayList<String>();
                		type2ListJson4setForm.put(typeName2, jsonList2);
                	}
                	jsonList2.add(json);	
            	}
        	}
        }
        boolean isFormStat = "formStat".equals(ParamUtil.getString(params, "dataTypeName"));
        boolean isFormQuery = "formSearch".equals(ParamUtil.getString(params, "dataTypeName"));
        // Statistics take their row and column headers and their stats fields from the original
        // configuration for scheduled reports, and from the current one otherwise.
        if(isFormStat){ 
        	List<DisplayField> statsFields = null;
        	if(staticReportType.equals(String.valueOf(reportConfig.get("designType")))){//计划任务统计
        		map.put("rowHeaders", oldReportConfig.get("rowHeaders"));
                map.put("colHeaders", oldReportConfig.get("colHeaders"));
                statsFields = (List<DisplayField>) oldReportConfig.get("statsFields");//起草下的统计
        	}else{
        		map.put("rowHeaders", reportConfig.get("rowHeaders"));
                map.put("colHeaders", reportConfig.get("colHeaders"));
                statsFields = (List<DisplayField>) reportConfig.get("statsFields");//起草下的统计
        	}
        	map.put("statsFields", statsFields);
        	//统计图用到的
        	StringBuilder statictiles = new StringBuilder();
        	// Every stats field becomes a show field. The display names are also joined with ","
        	// to name the fields of the single chart entry.
        	if(Strings.isNotEmpty(statsFields)){
        		for (DisplayField bo : statsFields) {
        			SimpleDRFormFieldBean simple = new SimpleDRFormFieldBean();
        			simple.setName(bo.getAliasTableName() + symbol + bo.getName());
        			simple.setDisplay( bo.getAliasDisplay());
        			simple.setValue( bo.getAliasDisplay());
        			showFieldListClone.add(simple);
     				if(statictiles.length()>0){
     					statictiles.append(",");
     				}
     				//图中字段
     				statictiles.append(bo.getAliasDisplay());
				}
        	}
        	
        	// CAP4 statistics get exactly one chart entry, with chart id "-1" and the report
        	// title.
        	List<Map<String,String>> charItemNameList = new ArrayList<Map<String,String>>();
    		Map<String,String> map1 = new HashMap<String, String>();
    		map1.put("title", (String)reportConfig.get("title"));
    		map1.put("chartId", "-1");
    		map1.put("reportColumnList", statictiles.toString());
    		charItemNameList.add(map1);
    		map.put("charItemNameList", charItemNameList);
    		
    		// Every chart kind is offered as [key, text].
    		List<String []> charts = new ArrayList<String[]>();
    		ReportChartEnums[] enums = ReportChartEnums.values();
    		if(enums != null){
    			for(ReportChartEnums e : enums){
    				charts.add(new String[]{String.valueOf(e.getKey()), e.getText()});
    			}
    		}
    		map.put("chartGraphics", charts);
        }else{
	        // Queries show every display field except image fields.
	        if(isFormQuery && CollectionUtils.isNotEmpty(displayFields)){
	        	for (DisplayFieldBO bo : displayFields) {
	        		if(ReportConstants.FieldComType.IMAGE.getComName().equals(bo.getFieldComType())){//图片字段不支持选择
	        			continue;
	        		}
	        		SimpleDRFormFieldBean simple = new SimpleDRFormFieldBean();
	        		simple.setFieldType(bo.getDbType());
	        		simple.setInputType(bo.getFieldComType());
	        		simple.setName(bo.getAliasTableName() + symbol + bo.getName());
	        		simple.setDisplay( bo.getAliasDisplay());
	        		simple.setValue( bo.getAliasDisplay());
	        		showFieldListClone.add(simple);
	        		
	        	}
	        }
        }
		// Filter fields become the searchable conditions for both queries and statistics.
		if(CollectionUtils.isNotEmpty(filterFields)){
			for (FilterFieldBO bo : filterFields) {
				SimpleDRFormFieldBean simple = new SimpleDRFormFieldBean();
	        	simple.setFieldType(bo.getDbType());
	        	simple.setInputType(bo.getFieldComType());
	        	simple.setName(bo.getAliasTableName() + symbol + bo.getName());
	        	simple.setDisplay( bo.getAliasDisplay());
	        	simple.setValue( bo.getAliasDisplay());
	        	searchFieldListClone.add(simple);
			}
		}
		// Operators and type keys are derived from the search fields themselves, not from the
		// form.
		getType2NameMap4CAP4(searchFieldListClone,name2operationSymbol4queryForm,name2type4queryForm);
		map.put("formTitle", String.valueOf(reportConfig.get("title")));//4
		map.put("showFieldList", showFieldListClone);//1
        map.put("searchFieldList", searchFieldListClone);//2
        map.put("name2operationSymbol4queryForm", name2operationSymbol4queryForm);//7
        map.put("formFieldList", allFieldBeanList);//5
        map.put("name2type4queryForm", name2type4queryForm);//3
        map.put("type2ListJson4setForm", type2ListJson4setForm);//6
        
        return map;
    }
    
    /**
     * 截取表单字段名
     * 去掉第一个"."及其之前的前缀
     */
    private String trunkFormFieldName(String fieldName){
    	// Drops everything up to and including the first dot. For example "t.field0002" becomes
    	// "field0002", a name without a dot stays as it is, and null is returned as null.
    	if(fieldName != null){
    		int index = fieldName.indexOf(".");
    		if(index != -1){
    			fieldName = fieldName.substring(index+1);
    		}
    	}
    	return fieldName;
    }
    
    /**
     * The match is greedy, so "a(b)(c)" yields "b)(c". The case flag has no effect on this
     * pattern.
     */
    Pattern titlePattern = Pattern.compile("\\((.+)\\)",Pattern.CASE_INSENSITIVE);
    
    // 取名称中括号内的部分，没有括号时原样返回
    private String getCustomFieldName(String name){
    	// The name must not be null, since Pattern.matcher rejects null.
    	Matcher matcher = titlePattern.matcher(name);
    	if(matcher.find()){
    		return matcher.group(1);
    	}
    	return name;
    }

    /**
     * Built-in fields offered when no form is available. getDefaultValue resolves the same dr_
     * names from the start and deal context, so names must stay in step with it.
     */
    private void defaultFeildInit(String activityId, List<FormFieldBean> formFieldList) {
        // 默认字段初始化
        //发起人
        formFieldList.add(new FormFieldBean("dr_startMember", ResourceUtil.getString("datarelation.field.title1.js"), "VARCHAR", "member"));
        //发起日期
        formFieldList.add(new FormFieldBean("dr_startDate", ResourceUtil.getString("datarelation.field.title2.js"), "TIMESTAMP", "date"));
        //发起时间
        formFieldList.add(new FormFieldBean("dr_startDateTime", ResourceUtil.getString("datarelation.field.title3.js"), "DATETIME", "datetime"));
        // Handler fields are offered only on non-start nodes, where a handler exists.
        if(!"start".equals(activityId)){
            //处理人
            formFieldList.add(new FormFieldBean("dr_dealMember", ResourceUtil.getString("datarelation.field.title8.js"), "VARCHAR", "member"));
            //处理单位
            formFieldList.add(new FormFieldBean("dr_dealAccount", ResourceUtil.getString("datarelation.field.title9.js"), "VARCHAR", "account"));
            //处理部门
            formFieldList.add(new FormFieldBean("dr_dealDept", ResourceUtil.getString("datarelation.field.title10.js"), "VARCHAR", "department"));
            //处理岗位
            formFieldList.add(new FormFieldBean("dr_dealPost", ResourceUtil.getString("datarelation.field.title11.js"), "VARCHAR", "post"));
            //处理职务级别
            formFieldList.add(new FormFieldBean("dr_dealLeve", ResourceUtil.getString("datarelation.field.title12.js"), "VARCHAR", "level"));
        }
        //发起单位
        formFieldList.add(new FormFieldBean("dr_startAccount", ResourceUtil.getString("datarelation.field.title4.js"), "VARCHAR", "account"));
        //发起部门
        formFieldList.add(new FormFieldBean("dr_startDept", ResourceUtil.getString("datarelation.field.title5.js"), "VARCHAR", "department"));
        //发起岗位
        formFieldList.add(new FormFieldBean("dr_startPost", ResourceUtil.getString("datarelation.field.title6.js"), "VARCHAR", "post"));
        //发起职务级别
        formFieldList.add(new FormFieldBean("dr_startLeve", ResourceUtil.getString("datarelation.field.title7.js"), "VARCHAR", "level"));
    }

    /**
     * Same field list as defaultFeildInit but for the CAP4 bean type. Both lists have to be
     * changed together.
     */
    private void defaultFeildInit4CAP4(String activityId, List<com.rentedex.cap4.form.bean.FormFieldBean> formFieldList) {
        // 默认字段初始化
        //发起人
        formFieldList.add(new com.rentedex.cap4.form.bean.FormFieldBean("dr_startMember", ResourceUtil.getString("datarelation.field.title1.js"), "VARCHAR", "member"));
        //发起日期
        formFieldList.add(new com.rentedex.cap4.form.bean.FormFieldBean("dr_startDate", ResourceUtil.getString("datarelation.field.title2.js"), "TIMESTAMP", "date"));
        //发起时间
        formFieldList.add(new com.rentedex.cap4.form.bean.FormFieldBean("dr_startDateTime", ResourceUtil.getString("datarelation.field.title3.js"), "DATETIME", "datetime"));
        if(!"start".equals(activityId)){
            //处理人
            formFieldList.add(new com.rentedex.cap4.form.bean.FormFieldBean("dr_dealMember", ResourceUtil.getString("datarelation.field.title8.js"), "VARCHAR", "member"));
            //处理单位
            formFieldList.add(new com.rentedex.cap4.form.bean.FormFieldBean("dr_dealAccount", ResourceUtil.getString("datarelation.field.title9.js"), "VARCHAR", "account"));
            //处理部门
            formFieldList.add(new com.rentedex.cap4.form.bean.FormFieldBean("dr_dealDept", ResourceUtil.getString("datarelation.field.title10.js"), "VARCHAR", "department"));
            //处理岗位
            formFieldList.add(new com.rentedex.cap4.form.bean.FormFieldBean("dr_dealPost", ResourceUtil.getString("datarelation.field.title11.js"), "VARCHAR", "post"));
            //处理职务级别
            formFieldList.add(new com.rentedex.cap4.form.bean.FormFieldBean("dr_dealLeve", ResourceUtil.getString("datarelation.field.title12.js"), "VARCHAR", "level"));
        }
        //发起单位
        formFieldList.add(new com.rentedex.cap4.form.bean.FormFieldBean("dr_startAccount", ResourceUtil.getString("datarelation.field.title4.js"), "VARCHAR", "account"));
        //发起部门
        formFieldList.add(new com.rentedex.cap4.form.bean.FormFieldBean("dr_startDept", ResourceUtil.getString("datarelation.field.title5.js"), "VARCHAR", "department"));
        //发起岗位
        formFieldList.add(new com.rentedex.cap4.form.bean.FormFieldBean("dr_startPost", ResourceUtil.getString("datarelation.field.title6.js"), "VARCHAR", "post"));
        //发起职务级别
        formFieldList.add(new com.rentedex.cap4.form.bean.FormFieldBean("dr_startLeve", ResourceUtil.getString("datarelation.field.title7.js"), "VARCHAR", "level"));
    }

    /**
     * Gives system data fields (creator, creation and modification time) a synthetic bean, so
     * their operators can be worked out like those of form fields.
     */
    private FormFieldBean convertSystemDataField2FormFieldBean(SimpleObjectBean sob) {
        FormFieldBean ffb = null;

        // Names that are not system field keys return null, and the caller falls back to the
        // form's own field.
        FormulaEnums.SystemDataField m = FormulaEnums.SystemDataField.getEnumByKey(sob.getName());
        if (m != null) {
            ffb = new FormFieldBean();
            ffb.setName(m.getKey());
            switch (m) {
                case creator: //创建人
                    ffb.setInputType(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey());
                    ffb.setFieldTypeEnum(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER);
                    ffb.setFieldType(Enums.FieldType.VARCHAR.getKey());
                    break;
                case createDate: //创建时间
                    ffb.setInputType(FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey());
                    ffb.setFieldTypeEnum(FormFieldComBean.FormFieldComEnum.EXTEND_DATE);
                    ffb.setFieldType(Enums.FieldType.TIMESTAMP.getKey());
                    break;
                case modify_date: //修改时间
                    ffb.setInputType(FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey());
                    ffb.setFieldTypeEnum(FormFieldComBean.FormFieldComEnum.EXTEND_DATE);
                    ffb.setFieldType(Enums.FieldType.TIMESTAMP.getKey());
                    break;
                // Any other system field gets a bean that carries only its name.
                default:
                    break;
            }
        }
        return ffb;
    }

    /**
     * For each CAP4 search field, stores its type key and its allowed operators under the field's
     * "#"-joined name, then returns the operator map.
     */
    private Map<String, List<String[]>> getType2NameMap4CAP4(List<SimpleDRFormFieldBean> searchFieldList, Map<String, List<String[]>> name2condSymbol, Map<String, String> name2type4queryForm) {
        for (SimpleDRFormFieldBean sob : searchFieldList) {
            FormFieldComEnum formFieldComEnum = null;
            String tempFieldType = null;
            com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[] condi = { com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal, com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual, com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.like, com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.not_like};
            List<String[]> operationSymbolList = new ArrayList<String[]>();

            // "imageenum" is mapped to IMAGE_SELECT explicitly. Unknown control types are handled
            // as TEXT with a type taken from the database type: INTEGER gives "TEXTDECIMAL", LONG
            // gives "TEXTLONGTEXT", and anything else gives "TEXTVARCHAR".
            if ("imageenum".equals(sob.getInputType())) {
                formFieldComEnum = FormFieldComEnum.IMAGE_SELECT;
            } else {
                formFieldComEnum = FormFieldComEnum.getEnumByKey(sob.getInputType());
            }
            if (formFieldComEnum != null) {
                tempFieldType = formFieldComEnum.name() + sob.getFieldType();
            } else {//未识别的控件类型按文本处理
                formFieldComEnum = FormFieldComEnum.TEXT;

                if ("INTEGER".equals(sob.getFieldType())) {
                    tempFieldType = formFieldComEnum.name() + Enums.FieldType.DECIMAL.name();
                } else if ("LONG".equals(sob.getFieldType())) {
                    tempFieldType = formFieldComEnum.name() + Enums.FieldType.LONGTEXT.name();
                } else {
                    tempFieldType = formFieldComEnum.name() + Enums.FieldType.VARCHAR.name();
                }
                LOGGER.warn("出现不认识的枚举类型" + sob.getDisplay());
            }
            // The default operators are equal, notEqual, like and not_like. The cases below narrow
            // or widen that set by control and field type.
            switch (formFieldComEnum) {
                case TEXT:
                case TEXTAREA:
                case FLOWDEALOPITION:
                case EXTEND_ATTACHMENT:
                case EXTEND_DOCUMENT:
                case EXTEND_IMAGE:
                case LINE_NUMBER:
                    // Text-like controls holding decimals, dates or timestamps get the comparison
                    // operators instead of like.
                    if (Enums.FieldType.DECIMAL == Enums.FieldType.getEnumByKey(sob.getFieldType())) {
                        condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]{com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.greatThan,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.greatAndEqual,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.lessThan,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.lessAndEqual};
                    } else if (Enums.FieldType.DATETIME == Enums.FieldType.getEnumByKey(sob.getFieldType()) || Enums.FieldType.TIMESTAMP == Enums.FieldType.getEnumByKey(sob.getFieldType())) {
                        //日期，日期时间
                        condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]{com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.greatThan,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.greatAndEqual,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.lessThan,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.lessAndEqual};
                    } else if(FormFieldComBean.FormFieldComEnum.SELECT.getKey().equals(sob.getFieldType())){//枚举
                        if(Enums.FieldType.DECIMAL.getKey().equals(sob.getFieldType())){//数字枚举
                            condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]
                                    { com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal,
                                    com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual,
                                    com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.greatAndEqual,
                                    com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.greatThan,
                                    com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.lessAndEqual,
                                    com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.lessThan};
                        }else{
                            condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]{com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal, com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual};
                        }
                    }

                    //整数、长整数只允许等于、不等于
                    if ("INTEGER".equals(sob.getFieldType()) || "LONG".equals(sob.getFieldType())) {
                        condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]{com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal, com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual};
                    }
                    break;
                case SELECT: //枚举
                    if (Enums.FieldType.DECIMAL.getKey().equals(sob.getFieldType())) {
                        condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]{com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.greatAndEqual,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.greatThan,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.lessAndEqual,
                                com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.lessThan};
                    } else {
                        condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]{com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal, com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual};
                    }
                    break;
                // Single-choice organisation fields allow only equal and notEqual.
                case EXTEND_MEMBER: //人员，单位，部门，岗位，级别单选
                case EXTEND_ACCOUNT:
                case EXTEND_DEPARTMENT:
                case EXTEND_POST:
                case EXTEND_LEVEL:
                    condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]{com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal, com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual};
                    break;
                // Multi-choice organisation fields also allow include.
                case EXTEND_MULTI_ACCOUNT:
                case EXTEND_MULTI_DEPARTMENT:
                case EXTEND_MULTI_POST:
                case EXTEND_MULTI_MEMBER:
                case EXTEND_MULTI_LEVEL:
                    condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]{
                            com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal,
                            com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual,
                            com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.include};
                    break;
                // Dates and date-times allow equality and every comparison.
                case EXTEND_DATE: //日期，日期时间
                case EXTEND_DATETIME:
                    condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]{
                            com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal,
                            com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual,
                            com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.greatThan,
                            com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.greatAndEqual,
                            com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.lessThan,
                            com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.lessAndEqual
                    };
                    break;
                // Check boxes, image selects and radios allow only equal and notEqual in the CAP4
                // path.
                case CHECKBOX: //选框
                    condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]{com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal, com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual};
                    break;
                case IMAGE_SELECT: //图片选择
                    condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]{com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal, com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual};
                    break;
                case RADIO: //单选按钮
                    condi = new com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol[]{com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.equal, com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol.notEqual};
                    break;
                default:
                    break;
            }
            //设置所有符号到容器
            for (com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol s : condi) {
                String[] symbol2txt = {s.getKey(), Strings.toHTML(s.getShowCondition())};
                operationSymbolList.add(symbol2txt);
            }
            name2condSymbol.put(sob.getName(), operationSymbolList);
            name2type4queryForm.put(sob.getName(), tempFieldType);
        }
        return name2condSymbol;
    }


    /**
     * 查找条件详细类型
     */
    private Map<String, List<String[]>> getType2NameMap(List<FormFieldBean> rfbList, List<SimpleObjectBean> searchFieldList,
                                                        Map<String, List<String[]>> name2condSymbol, Map<String, String> name2type4queryForm) {
        // Form fields indexed by name, for resolving search fields that are not system fields.
        Map<String, FormFieldBean> name2FormFieldBean = new HashMap<String, FormFieldBean>();
        if (Strings.isNotEmpty(rfbList)) {
            for (FormFieldBean bean : rfbList) {
                name2FormFieldBean.put(bean.getName(), bean);
            }
        }

        for (SimpleObjectBean sob : searchFieldList) {
            // System fields are resolved first. Otherwise the part after the first dot is looked
            // up, and every search field must resolve one way or the other.
            FormFieldBean rfb = convertSystemDataField2FormFieldBean(sob);
            if (rfb == null) {
                rfb = name2FormFieldBean.get(sob.getName().substring(sob.getName().indexOf(".") + 1));
            }
            //处理明细
            FormFieldBean realBen = DataRelationUtil.getFormRealBean(rfb);
            FormFieldComBean.FormFieldComEnum fieldTypeEnum = this.findFieldRealInputType(realBen);

            //---------------- 特殊处理外部人员，追加人员类型
            String tempFieldType = fieldTypeEnum.name() + realBen.getFieldType();
            // Non-inner external types append their number, matching the keys built for the field
            // JSON lists.
            if (realBen.getExternalType() != OrgConstants.ExternalType.Inner.ordinal()) {
                tempFieldType += realBen.getExternalType();
            }

            // Default operators, narrowed or widened by the cases below.
            ConditionSymbol[] condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual,
                    ConditionSymbol.like, ConditionSymbol.not_like };

            // Unlike the CAP4 method, this switch also covers label, handwriting, exchange,
            // query-task and relation controls as text-like.
            switch (fieldTypeEnum) {
                case LABLE:
                case TEXT:
                case TEXTAREA:
                case FLOWDEALOPITION:
                case HANDWRITE:
                case EXTEND_ATTACHMENT:
                case EXTEND_DOCUMENT:
                case EXTEND_IMAGE:
                case OUTWRITE:
                case PREPAREWRITE:
                case EXTEND_EXCHANGETASK:
                case EXTEND_QUERYTASK:
                case RELATION:
                case RELATIONFORM:
                case LINE_NUMBER:
                    if (FieldType.DECIMAL == FieldType.getEnumByKey(realBen.getFieldType())) {// 浮点
                        condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual,
                                ConditionSymbol.greatThan, ConditionSymbol.greatAndEqual, ConditionSymbol.lessThan,
                                ConditionSymbol.lessAndEqual };
                    } else if (FieldType.DATETIME == FieldType.getEnumByKey(realBen.getFieldType())
                               || FieldType.TIMESTAMP == FieldType.getEnumByKey(realBen.getFieldType())) {
                        condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual,
                                ConditionSymbol.greatThan, ConditionSymbol.greatAndEqual, ConditionSymbol.lessThan,
                                ConditionSymbol.lessAndEqual };
                    } else if (FormFieldComBean.FormFieldComEnum.SELECT.getKey().equals(realBen.getFormatType())) {
                        if (realBen.getFieldType().equals(FieldType.DECIMAL.getKey())) {
                            condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual,
                                    ConditionSymbol.greatAndEqual, ConditionSymbol.greatThan, ConditionSymbol.lessAndEqual,
                                    ConditionSymbol.lessThan };
                        } else {
                            condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual };
                        }
                    }
                    break;
                case SELECT:
                    if (realBen.getFieldType().equals(FieldType.DECIMAL.getKey())) {
                        condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual,
                                ConditionSymbol.greatAndEqual, ConditionSymbol.greatThan, ConditionSymbol.lessAndEqual,
                                ConditionSymbol.lessThan };
                    } else {
                        condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual };
                    }
                    break;

                        case EXTEND_PROJECT:
                        case EXTEND_MEMBER:
                        case EXTEND_ACCOUNT:
                        case EXTEND_DEPARTMENT:
                        case EXTEND_POST:
                        case EXTEND_LEVEL:
                            condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual };
                    break;
                        case EXTEND_MULTI_ACCOUNT:
                        case EXTEND_MULTI_MEMBER:
                        case EXTEND_MULTI_DEPARTMENT:
                        case EXTEND_MULTI_POST:
                        case EXTEND_MULTI_LEVEL:
                            condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual,
                                    ConditionSymbol.include};
                    break;
                case EXTEND_DATE:
                case EXTEND_DATETIME:
                    condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual,
                            ConditionSymbol.greatThan, ConditionSymbol.greatAndEqual, ConditionSymbol.lessThan,
                            ConditionSymbol.lessAndEqual };
                    break;

                // CAP3 check boxes allow only equal.
                case CHECKBOX:
                    condi = new ConditionSymbol[] { ConditionSymbol.equal };
                    break;
                // CAP3 radios allow only like.
                case RADIO:
                    condi = new ConditionSymbol[] { ConditionSymbol.like };
                    break;
                default:
                    break;
            }

            List<String[]> operationSymbolList = new ArrayList<String[]>();
            for (ConditionSymbol symbol : condi) {
                String[] symbol2txt = new String[] { symbol.getKey(), Strings.toHTML(symbol.getShowCondition()) };
                operationSymbolList.add(symbol2txt);
            }
            // Keys use the bean's unprefixed name, which is what the page looks up after
            // trunkFormFieldName.
            name2condSymbol.put(rfb.getName(), operationSymbolList);
            name2type4queryForm.put(rfb.getName(), tempFieldType);

        }

        return name2condSymbol;
    }

    /**
     * 表单查询
     * @param bvo
     * @param activityId
     * @param affairId
     * @throws BusinessException
     */
    private void initFormSearchVO(BaseConfigVO bvo, String activityId, Long affairId) throws BusinessException {
        // Fills the form search VO: its condition map, its URL and image field lists, and, when an
        // affair is given, the initial condition values built from that affair.
        FormSearchConfigVO vo = (FormSearchConfigVO) bvo;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("formAppId", vo.getFormAppId());
        params.put("formQueryId", vo.getFormQueryId());
        params.put("dataTypeName", "formSearch");
        // The VO's ids are passed on as strings, and findFormBean parses them with -1 as the
        // fallback.
        vo.setFormCondMap(this.findFormBean(params, activityId));
        // The URL and image lists come from the CAP3 query. A CAP4 query id finds no CAP3 query,
        // so both lists stay empty.
        vo.setUrlAndImgField(this.fixUrlFieldAndImageField(vo.getFormQueryId()));

        // Initial values are loaded only when an affair is known.
        if (null != affairId) {
            List<Map<String, Object>> list = this.findFormSearchCond(vo.getId(), affairId);
            vo.setInitItemValueList(list);
        }
    }

    /**
     * 查询统计
     * @param bvo
     * @param activityId
     * @param affairId
     * @throws BusinessException
     */
    private void initFormStatVO(BaseConfigVO bvo, String activityId, Long affairId) throws BusinessException {
        // Same as initFormSearchVO but for statistics, without URL or image fields.
        FormStatConfigVO vo = (FormStatConfigVO) bvo;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("formAppId", vo.getFormAppId());
        params.put("formQueryId", vo.getFormQueryId());
        params.put("dataTypeName", "formStat");
        vo.setFormCondMap(this.findFormBean(params, activityId));

        if (null != affairId) {
            List<Map<String, Object>> list = this.findFormSearchCond(vo.getId(), affairId);
            vo.setInitItemValueList(list);
        }
    }

    /**
     * 知识管理引用
     * @param bvo
     * @throws BusinessException
     */
    private void initDocVO(BaseConfigVO bvo) throws BusinessException {
        // Document names are localised, and each document is added to the VO under its id. Without
        // docApi the VO keeps only its ids.
        DocConfigVO vo = (DocConfigVO) bvo;
        if (Strings.isNotEmpty(vo.getIds())) {
            if(null != docApi){
                List<DocResourceBO> docs = docApi.findDocResources(vo.getIds());
                for (DocResourceBO bo : docs) {
                    bo.setFrName(ResourceUtil.getString(bo.getFrName()));
                    vo.addDoc(bo.getId(), bo);
                }
            }
        }
    }

    /**
     * 外部系统数据
     * @param bvo
     * @param activityId
     * @throws BusinessException
     */
    private void initOutSystemVO(BaseConfigVO bvo, String activityId) throws BusinessException {
        // Only the form app id is passed, so the query or report side of findFormBean resolves
        // with id -1 and only the field lists matter.
        OutSystemConfigVO vo = (OutSystemConfigVO) bvo;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("formAppId", vo.getFormAppId());
        vo.setFormCondMap(this.findFormBean(params, activityId));
    }

    /**
     * 索引引用
     * @param bvo
     * @param activityId
     * @throws BusinessException
     */
    private void initIndexVO(BaseConfigVO bvo, String activityId) throws BusinessException {
        // Splits fieldKey into field names, skipping blank parts. For example
        // ",field0001,field0002" gives [field0001, field0002].
        IndexConfigVO vo = (IndexConfigVO) bvo;
        List<String> fieldNameList = new ArrayList<String>();
        String fieldKey = vo.getFieldKey();
        if (Strings.isNotBlank(fieldKey)) {
            String[] fields = fieldKey.split(",");
            for (int i = 0; i < fields.length; i++) {
                if (Strings.isNotBlank(fields[i])) {
                    fieldNameList.add(fields[i]);
                }
            }
        }

        vo.setFieldNameList(fieldNameList);
    }

    /**
     * 查找发起节点模板数据
     * @param po
     * @param templateId
     * @param affairId
     * @return
     */
    private List<Object> findTemplateSend(DataRelationPO po, Long templateId, Long affairId, Long summaryId) {
        // Page size comes from the send-template configuration.
        TemplateSendConfigs configs = JSONUtil.parseJSONString(po.getConfigs(),
                TemplateSendConfigs.class);
        FlipInfo flipInfo = new FlipInfo();
        // Fetches up to ten times the page size, capped at 200, because duplicates are removed
        // afterwards. A page size of 8 fetches 80, and a page size of 30 fetches 200.
        int size = configs.getPageSize();
        int querySize = Math.min(200, size * 10);
        flipInfo.setSize(querySize);
        flipInfo.setNeedTotal(false);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", po.getId());
        param.put("affairId", affairId);
        param.put("templateId", templateId);
        param.put("summaryId", summaryId);
        param.put("po", po);
        try {
            // Errors are logged, and whatever data the handler left in flipInfo is still filtered
            // and returned.
            this.colDataRelationHandler.getDataBySendTemplate(flipInfo, param);
        } catch (BusinessException e) {
            LOGGER.error("发起节点获取模板数据错误", e);
        }
        // Keeps the first pageSize distinct summaries.
        return this.filterSummary(size, flipInfo.getData());
    }

    /**
     * 查询本人协同数据
     * @param po
     * @param affairId
     * @param projectId
     * @param summaryId
     * @param senderId
     * @param memberId
     * @param objectId
     * @return
     */
    private List<Object> findSelfColl(DataRelationPO po, Long affairId, Long projectId, Long summaryId, Long senderId, Long memberId, Long objectId) {
        FlipInfo flipInfo = new FlipInfo();
        // The page size is fixed at 10, so 100 rows are fetched before duplicates are removed.
        int size = 10;
        int querySize = Math.min(200, size * 10);
        flipInfo.setSize(querySize);
        flipInfo.setNeedTotal(false);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("affairId", affairId);
        param.put("po", po);
        param.put("projectId", projectId);
        param.put("senderId", senderId);
        param.put("memberId", memberId);
        // The "summaryId" key carries the objectId argument, which findByDataRelationIds fills
        // with the summary id.
        param.put("summaryId", objectId);
        try {
            this.colDataRelationHandler.getSelfCollData(flipInfo, param);
        } catch (BusinessException e) {
            LOGGER.error("发起节点获取模板数据错误", e);
        }
        return this.filterSummary(size, flipInfo.getData());
    }

    /**
     * 查找流程追溯数据
     * @param po
     * @param affair
     * @return
     * @throws BusinessException
     */
    private List<CtpAffair> findTraceWorkflow(DataRelationPO po, CtpAffair affair) throws BusinessException {
        // Without an affair the result is null rather than an empty list.
        if (affair != null) {
            Long activityId = affair.getActivityId();
            // Trace data is looked up for the current user, not for the substituted member id.
            List<CtpAffair> list = this.traceWorkflowManager.getShowDataByParams(affair.getObjectId(), activityId, AppContext.getCurrentUser().getId());
            // Without an activity id the manager's list is reduced to one affair per objectId,
            // keeping the first.
            if (activityId == null) {
                //按objectId去除重复数据
                List<CtpAffair> list_ = new ArrayList<CtpAffair>();
                List<Long> allIds = new ArrayList<Long>();
                for (CtpAffair obj : list) {
                    if (allIds.contains(obj.getObjectId())) {
                        continue;
                    } else {
                        allIds.add(obj.getObjectId());
                        list_.add(obj);
                    }
                }
                return list_;
            } else {
                return list;
            }
        }
        return null;
    }

    /**
     * 找其它报表
     * @param po
     * @return
     * @throws BusinessException
     */
    private Map<String, Object> findOtherReport(DataRelationPO po) throws BusinessException {

        // The configured report is shown in a frame. No data is queried here.
        Map<String, Object> map = new HashMap<String, Object>();
        OtherReportConfigs configs = JSONUtil.parseJSONString(po.getConfigs(),
                OtherReportConfigs.class);
        // The query id is appended to the URL as it is, without encoding.
        String iframeUrl = "/vreport/vReport.do?method=showReport&id=" + configs.getFormQueryId();
        map.put("iframeUrl", iframeUrl);
        map.put("reportTitle", configs.getFormQueryTitle());
        return map;
    }

    /**
     * 处理节点获取模板数据
     * @param po
     * @param templateId
     * @param affairId
     * @param memberId
     * @return
     */
    private List<Object> findTemplateDeal(DataRelationPO po, Long templateId, Long affairId, Long memberId, Long objectId, Long senderId, String nodePolicy) {
        // Same fetch pattern as findTemplateSend: up to ten times the page size, capped at 200,
        // then reduced to pageSize distinct summaries.
        TemplateDealConfigs configs = JSONUtil.parseJSONString(po.getConfigs(),
                TemplateDealConfigs.class);
        FlipInfo flipInfo = new FlipInfo();
        // Page size comes from the deal-template configuration.
        int size = configs.getPageSize();
        int querySize = Math.min(200, size * 10);
        flipInfo.setSize(querySize);
        flipInfo.setNeedTotal(false);

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("po", po);
        param.put("affairId", affairId);
        param.put("templateId", templateId);
        param.put("memberId", memberId);
        param.put("summaryId", objectId);
        param.put("senderId", senderId);
        param.put("nodePolicy", nodePolicy);
        try {
            this.colDataRelationHandler.getDataByDealTemplate(flipInfo, param);
        } catch (BusinessException e) {
            LOGGER.error("处理节点获取模板数据错误", e);
        }
        // Logs the fetched row count, or null when the handler set no data.
        LOGGER.info("数据关联日志，size=" + size + ",flipInfo.getData()=" + (null != flipInfo.getData() ? flipInfo.getData().size() : null));
        return this.filterSummary(size, flipInfo.getData());
    }

    /**
     * 过滤相同的事项，取前size条
     * @param size
     * @param summaryVOs
     * @return
     */
    private List<Object> filterSummary(int size, List<ColSummaryVO> summaryVOs) {
        // Distinct by summary id, keeping first occurrences in order, and stopping at size
        // entries. For example ids [a, a, b, c] with size 2 give [a, b]. A size of 0 or less never
        // matches the stop test, so every distinct summary is returned.
        List<Object> retList = new ArrayList<Object>();
        List<String> summaryIds = new ArrayList<String>();
        if (Strings.isNotEmpty(summaryVOs)) {
            int len = summaryVOs.size();
            for (int i = 0; i < len; i++) {
                ColSummaryVO summary = summaryVOs.get(i);
                // A list lookup per row, so the cost grows with the square of the row count. The
                // row count is bounded by the 200 cap used above.
                if (!summaryIds.contains(summary.getSummaryId())) {
                    //需要去除重复的summaryVO
                    summaryIds.add(summary.getSummaryId());
                    retList.add(summary);
                    if (retList.size() == size) {
                        return retList;
                    }
                }
            }
        }

        return retList;
    }

    /**
     * 查找表单查询数据
     * @param po
     * @param formRecordid
     * @return
     * @throws BusinessException
     * @throws SQLException
     */
    private List<Object> findFormSearch(DataRelationPO po, Long formRecordid, CtpAffair affair, Long memberId, List<Map<String, Object>> pageCond) throws BusinessException,
            SQLException {
        // Page size comes from the configuration.
        FormSearchConfigs config = JSONUtil.parseJSONString(po.getConfigs(),
                FormSearchConfigs.class);
        FlipInfo flipInfo = new FlipInfo();
        // The FlipInfo size is the configured page size itself, with no over-fetch as for
        // summaries.
        flipInfo.setSize(config.getPageSize());
        if (Strings.isNotBlank(config.getFormQueryId())) {
            Long.valueOf(config.getFormQueryId());
            // CAP4 forms run the report query and put its rows in flipInfo. CAP3 builds the query
            // conditions and lets the form API fill flipInfo.
            if(Strings.isNotBlank(config.getFormAppId()) && capFormManager.isCAP4Form(Long.valueOf(config.getFormAppId()))){
                //组装条件
                ReportResult reportResult = this.findFormSearch4CAP4(po, formRecordid, affair, memberId, pageCond, config, flipInfo);
                List<Map<String, Object>> resultList = (List<Map<String,Object>>) reportResult.get("data");
                flipInfo.setData(resultList);
            } else {
                // Conditions come from the affair's form record, the page input and the configured
                // items.
                Map<String, Object> param = this.findFormSearchCond(po, formRecordid, affair, memberId, pageCond);
                formApi4Cap3.getQueryResult(flipInfo, param);
            }
        }

        // With a blank query id no query runs, and whatever FlipInfo holds by default is returned.
        return flipInfo.getData();
    }

    /**
     * Resolves a CAP4 single-select condition value to its enum entry: {id, name, value} of the
     * entry whose id equals the entered value.
     */
    private Map<String, Object> getConditionParams(List<FilterFieldBO> filterFields, Map<String, Object> map, JSONObject entity, String fildNameRow) throws BusinessException {
        Map<String, Object> params = new HashMap<String, Object>();
        for (FilterFieldBO filterFieldBO : filterFields) {
            // The first filter field with the same alias table and field name supplies the enum
            // lookup parameters.
            if (filterFieldBO.getAliasTableName().equals(String.valueOf(map.get("aliasTableName"))) && filterFieldBO.getName().equals(fildNameRow)) {
                params.put("category", filterFieldBO.getCategory());
                params.put("tableName", filterFieldBO.getTableName());
                params.put("name", filterFieldBO.getName());
                params.put("enumId", String.valueOf(filterFieldBO.getEnumId()));
                params.put("fieldComType", filterFieldBO.getFieldComType());
                params.put("properties", filterFieldBO.getProperties());
                break;
            }
        }
        // The enum list is fetched on every call, once per condition.
        List<CustomEnumHandler.ReportEnum> tempEnums = reportApi.findEnums(params);
        Map<String, Object> enumObject = new HashMap<String, Object>();
        for (CustomEnumHandler.ReportEnum tempEnum : tempEnums) {
            if (tempEnum.getId().equals(String.valueOf(entity.get("fieldValue")))) {
                enumObject.put("id", tempEnum.getId());
                enumObject.put("name", tempEnum.getName());
                enumObject.put("value", tempEnum.getValue());
                break;
            }
        }
        // No match gives id, name and value all "-1".
        if (enumObject.size() == 0) {
            enumObject.put("id", "-1");
            enumObject.put("name", "-1");
            enumObject.put("value", "-1");
        }
        return enumObject;
    }

    /**
     * Same lookup as getConditionParams, but the result is wrapped in a one-element list, the
     * shape used for radio and state conditions.
     */
    private List<Map<String, Object>> getConditionParamList(List<FilterFieldBO> filterFields, Map<String, Object> map, JSONObject entity, String fildNameRow) throws BusinessException {
        Map<String, Object> params = new HashMap<String, Object>();
        for (FilterFieldBO filterFieldBO : filterFields) {
            if (filterFieldBO.getAliasTableName().equals(String.valueOf(map.get("aliasTableName"))) && filterFieldBO.getName().equals(fildNameRow)) {
                params.put("category", filterFieldBO.getCategory());
                params.put("tableName", filterFieldBO.getTableName());
                params.put("name", filterFieldBO.getName());
                params.put("enumId", String.valueOf(filterFieldBO.getEnumId()));
                params.put("fieldComType", filterFieldBO.getFieldComType());
                params.put("properties", filterFieldBO.getProperties());
                break;
            }
        }
        List<CustomEnumHandler.ReportEnum> tempEnums = reportApi.findEnums(params);
        Map<String, Object> enumObject = new HashMap<String, Object>();
        List<Map<String, Object>> imgList = new ArrayList<Map<String, Object>>();
        for (CustomEnumHandler.ReportEnum tempEnum : tempEnums) {
            if (tempEnum.getId().equals(String.valueOf(entity.get("fieldValue")))) {
                enumObject.put("id", tempEnum.getId());
                enumObject.put("name", tempEnum.getName());
                enumObject.put("value", tempEnum.getValue());
                imgList.add(enumObject);
                break;
            }
        }
        // No match gives a single entry with all three keys set to "-1".
        if (imgList.size() == 0) {
            enumObject.put("id", "-1");
            enumObject.put("name", "-1");
            enumObject.put("value", "-1");
            imgList.add(enumObject);
        }
        return imgList;
    }

    /**
     * Prefixes each comma-separated value with type, keeping only the part before its first "|".
     * For example type "Member|" and value "12|Tom,34" give "Member|12,Member|34".
     */
    private String getConditionByType(String type, String value) {
        StringBuilder sb = new StringBuilder(20);
        // A "|" at position 0 does not count, so such a part is kept whole.
        if (value.indexOf(",") > -1) {
            String[] arrs = value.split(",");
            int size = arrs.length;
            for (int k = 0; k < size; k++) {
                sb.append(type);
                if (arrs[k].indexOf("|") > 0) {
                    sb.append(arrs[k].substring(0, arrs[k].indexOf("|")));
                } else {
                    sb.append(arrs[k]);
                }

                if ((k + 1) != size) {
                    sb.append(",");
                }

            }

        } else {
            if (value.indexOf("|") > 0) {
                sb.append(type + value.substring(0, value.indexOf("|")));
            } else {
                sb.append(type + value);
            }
        }
        return sb.toString();
    }

    /**
     * Same as getConditionByType but can append "|1" to each department.
     */
    private String getConditionByTypeDepartment(String type, String value, boolean subDepartmentFlag) {
        StringBuilder sb = new StringBuilder(20);
        if (value.indexOf(",") > -1) {
            String[] arrs = value.split(",");
            int size = arrs.length;
            for (int k = 0; k < size; k++) {
                sb.append(type);
                if (arrs[k].indexOf("|") > 0) {
                    sb.append(arrs[k].substring(0, arrs[k].indexOf("|")));
                } else {
                    sb.append(arrs[k]);
                }

                // select all,select by itself
                if (!subDepartmentFlag) {
                    // With the flag false, each department gets "|1". For example "5,6" becomes
                    // "Department|5|1,Department|6|1". The only caller passes false.
                    sb.append("|1");
                }

                if ((k + 1) != size) {
                    sb.append(",");
                }

            }

        } else {
            if (value.indexOf("|") > 0) {
                sb.append(type + value.substring(0, value.indexOf("|")));
            } else {
                sb.append(type + value);
            }

            // select all,select by itself
            if (!subDepartmentFlag) {
                sb.append("|1");
            }
        }
        return sb.toString();
    }
	
	/**
	 * Runs a CAP4 report query for a relation. It builds the relation's conditions through
	 * findFormSearchCond, translates each into the report engine's condition form, runs the query,
	 * and adds the conditions and the show-field list to the result.
	 */
	@SuppressWarnings("unchecked")
    private ReportResult findFormSearch4CAP4(DataRelationPO po, Long formRecordid, CtpAffair affair, Long memberId, List<Map<String, Object>> pageCond, FormSearchConfigs config, FlipInfo flipInfo) throws BusinessException {
		
        // 4.查询模板及查询
        ReportQueryParams cap4Params = new ReportQueryParams();
        // designId is the configured query id, and the query runs for the current user.
        cap4Params.put("designId", config.getFormQueryId());
        cap4Params.put("userId", AppContext.currentUserId());
        
        ReportResult reportResult = null;
        
        // A relation with blank configs gets null back instead of a result.
        if (StringUtils.isNotBlank(po.getConfigs())) {
            JSONObject json = JSON.parseObject(po.getConfigs());
            // pageSize is read from the raw JSON and must be present, since parseInt of "null"
            // throws.
            Integer pageSize = Integer.parseInt(String.valueOf(json.get("pageSize")));
            cap4Params.put("size", pageSize);
            // 4.1 构建查询条件：
          //获取查询条件 list
			Map<String, Object> param = findFormSearchCond(po, formRecordid, affair, memberId, pageCond);
			JSONObject queryInfoJson = JSONObject.parseObject((String) param.get("queryInfo"));
			List<JSONObject> condtions = (List<JSONObject>) queryInfoJson.get("userCondition");
			List<Map<String, Object>> mapconditions = new ArrayList<Map<String, Object>>();
			String symbol = "#";
			ReportConfig reportConfig = reportApi.getReport(Long.valueOf(config.getFormQueryId()));
            boolean excelFlag = false;
            if ("excelreport".equals(String.valueOf(reportConfig.get("category")))) {
                excelFlag = true;
            }
            // Each filter field's control type is indexed by alias#name so every condition can
            // find its own control type.
            List<FilterFieldBO> filterFields = (List<FilterFieldBO>) reportConfig.get("filterFields");
			Map<String, String> fieldComTypeMap = new HashMap<String, String>();
            for (FilterFieldBO field : filterFields) {
                fieldComTypeMap.put(field.getAliasTableName() + symbol + field.getName(), field.getFieldComType());
            }
			for (@SuppressWarnings("rawtypes")
			JSONObject entity : condtions) {
				Map<String, Object> map = new HashMap<String, Object>(8);
				String fieldNameNow = String.valueOf(entity.get("fieldName"));
                // The alias table is the part before "#". A name without "#" leaves it unset.
                if (fieldNameNow.indexOf(symbol) > -1) {
                    map.put("aliasTableName", fieldNameNow.substring(0, fieldNameNow.indexOf(symbol)));
                }
				boolean flag = true;
				if (entity.get("leftChar") != null) {
					map.put("leftChar", entity.get("leftChar"));
				}
				String fildNameRow = "";
                if (entity.get("fieldName") != null) {
                    fildNameRow = String.valueOf(entity.get("fieldName"));
                    // The field name is the part after "#". Without "#", indexOf returns -1 and
                    // the whole name is kept.
                    fildNameRow = fildNameRow.substring(fildNameRow.indexOf(symbol) + 1, fildNameRow.length());
					map.put("fieldName", fildNameRow);
                } else {
                    flag = false;
                }
                // A null value drops the condition. An empty value passes through unchanged.
                if (entity.get("fieldValue") != null) {
                    Long formAppId =
                        Strings.isNotBlank(config.getFormAppId()) ? Long.valueOf(config.getFormAppId()) : _ONE;
                    // The form is looked up again for each condition, from the cache first and
                    // reloaded when absent.
                    FormBean cap4Frombean = formApi4Cap4.getForm(formAppId.longValue());
                    if (null == cap4Frombean) {
                        cap4Frombean = formApi4Cap4.getForm(formAppId, true);
                    }
                    String fildShowName = "";
                    if (entity.get("fieldName") != null) {
                        fildShowName = String.valueOf(entity.get("fieldName"));
                    }
                    com.rentedex.cap4.form.bean.FormFieldBean fieldBeanNow = null;
                    if (null != cap4Frombean) {
                        fieldBeanNow = cap4Frombean.getFieldBeanByName(fildNameRow, true);
                    }
                    // The control type comes from the report's filter fields. An unknown type
                    // leaves the raw value in place.
                    ReportConstants.FieldComType inputTypeEnum = ReportConstants.FieldComType.of(fieldComTypeMap.get(fildShowName));
            		if (!"".equals(String.valueOf(entity.get("fieldValue"))) && inputTypeEnum != null) {
						// Finished, ratified and state flags are always resolved as enum lists,
						// whatever their control type.
						if (com.rentedex.cap4.form.util.Enums.MasterTableField.finishedflag.getKey().equals(fildShowName)
								|| com.rentedex.cap4.form.util.Enums.MasterTableField.ratifyflag.getKey().equals(fildShowName)
								|| com.rentedex.cap4.form.util.Enums.MasterTableField.state.getKey().equals(fildShowName)) {

                            map.put("fieldValue", getConditionParamList(filterFields, map, entity, fildNameRow));
						} else {
						
						Map<String, Object> params = new HashMap<String, Object>();
						Date date = null;
						// Organisation values get a type prefix, and each value is cut at its
						// first "|". For example a MEMBER value "12|Tom" becomes "Member|12".
						switch (inputTypeEnum) {
						case MEMBER:
						case MULTIMEMBER:
                            map.put("fieldValue", getConditionByType("Member|", String.valueOf(entity.get("fieldValue"))));
							break;
						case ACCOUNT:
						case MULTIACCOUNT:
                            map.put("fieldValue",
                                getConditionByType("Account|", String.valueOf(entity.get("fieldValue"))));
							break;
							case DEPARTMENT:
							case MULTIDEPARTMENT:
								map.put("fieldValue", getConditionByTypeDepartment("Department|",
										String.valueOf(entity.get("fieldValue")), false));
								break;
						case POST:
						case MULTIPOST:
                            map.put("fieldValue", getConditionByType("Post|", String.valueOf(entity.get("fieldValue"))));
							break;
						case LEVEL:
						case MULTILEVEL:
                            map.put("fieldValue",
                                getConditionByType("Level|", String.valueOf(entity.get("fieldValue"))));
							break;
                        // Image enums are passed as a list holding one {id} entry.
                        case IMAGEENUM:
                            ArrayList<Map<String, Object>> imgList = new ArrayList<Map<String, Object>>();
                            Map<String, Object> enumObject = new HashMap<String, Object>();
                            enumObject.put("id", String.valueOf(entity.get("fieldValue")));
                            imgList.add(enumObject);
                            map.put("fieldValue", imgList);
                            break;
						// Dates are normalised to yyyy-MM-dd and date-times to yyyy-MM-dd HH:mm.
						// On a parse error the failure is logged, fieldValue stays unset, and the
						// condition is still added.
						case DATE:
							try {
								date = DateUtil.parse(String.valueOf(entity.get("fieldValue")));
								map.put("fieldValue", DateUtil.format(date, "yyyy-MM-dd"));
							} catch (ParseException e) {
								LOGGER.error("cap4查询时间转换出错", e);
							}
							
							break;
						case DATETIME:
							try {
								date = DateUtil.parse(String.valueOf(entity.get("fieldValue")));
								map.put("fieldValue",DateUtil.format(date, "yyyy-MM-dd HH:mm"));
							} catch (ParseException e) {
								LOGGER.error("cap4查询时间转换出错", e);
							}
							
							break;
						// The form's own control decides the shape. A report SELECT backed by a
						// form radio uses the list shape, and a single map is used otherwise.
						case SELECT:
                            if (fieldBeanNow != null
                                && FormFieldComEnum.RADIO == fieldBeanNow.getInputTypeEnum()) {
                                map.put("fieldValue",
                                    getConditionParamList(filterFields, map, entity, fildNameRow));
                            } else {
                                map.put("fieldValue", getConditionParams(filterFields, map, entity, fildNameRow));
							}
							break;
						// Mirror of the SELECT case: a report RADIO backed by a form select uses
						// the single-map shape.
						case RADIO:
                            if (fieldBeanNow != null
                                && FormFieldComEnum.SELECT == fieldBeanNow.getInputTypeEnum()) {
                                map.put("fieldValue", getConditionParams(filterFields, map, entity, fildNameRow));
                            } else {
                                map.put("fieldValue",
                                    getConditionParamList(filterFields, map, entity, fildNameRow));
							}
							break;
						case TEXT:
						case TEXTAREA:
							map.put("fieldValue", entity.get("fieldValue"));
							break;
						default:
							map.put("fieldValue", entity.get("fieldValue"));
						}
						
			}
            	} else {

					// Empty values and unknown control types keep the raw value.
					map.put("fieldValue", entity.get("fieldValue"));
            	}

            } else {
				flag = false;
			}
            if (entity.get("rightChar") != null) {
				map.put("rightChar", entity.get("rightChar"));
			}

            // Operators are normalised before matching Operation.sql(): underscores become spaces
            // and "include" becomes "like". For example "not_like" matches "not like". An operator
            // with no match leaves operation unset, but the condition is kept.
            if (entity.get("operation") != null && Strings.isNotEmpty(entity.get("operation").toString())) {
                String operationStr = String.valueOf(entity.get("operation"));
                operationStr = operationStr.replaceAll("_", " ");
                if ("include".equals(operationStr)) {
                    operationStr = "like";
                }
                for (ReportConstants.Operation op : ReportConstants.Operation.values()) {
                    if (op.sql().equals(operationStr)) {
                        map.put("operation", op);
						break;
					}
				}

            } else {
				flag = false;
			}
            if (entity.get("rowOperation") != null && Strings.isNotEmpty(entity.get("rowOperation").toString())) {
				map.put("rowOperation", entity.get("rowOperation"));
			}
			// Conditions missing a field name, a value or an operator are dropped.
			if (flag) {
				mapconditions.add(map);
			}
		}
			cap4Params.put("userConditions", mapconditions);
            cap4Params.put("schstatsRealTime", false);
		
			// A null result becomes an empty data list, so callers can read "data" safely.
			reportResult = reportApi.findResult(cap4Params);
			if (reportResult == null) {
				reportResult = new ReportResult();
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				reportResult.put("data", data);
			}
		
			// The translated conditions travel with the result, so the page can show what was
			// applied.
			reportResult.put("userConditions", mapconditions);

			// 默认查询显示所有
			Map<String, Object> show = new HashMap<String, Object>(8);
			StringBuilder showItem = new StringBuilder();
            // currentShowFields lists alias.name joined with ",". Query designs take
            // displayFields, and statistic designs take statsFields.
            if (ReportConstants.DesignType.QUERY.name().equals(reportConfig.get("designType"))) {
				// 普通查询
				List<DisplayFieldBO> displayFields = (List<DisplayFieldBO>) reportConfig.get("displayFields");
				boolean add = false;
				for (DisplayFieldBO display : displayFields) {
					if (add) {
						showItem.append(",");
					}
					add = true;
                    showItem.append(
                        new StringBuilder(display.getAliasTableName()).append(".").append(display.getName()).toString());
                }
			} else {
				// 统计查询
				List<DisplayField> displayFields = (List<DisplayField>) reportConfig.get("statsFields");
				boolean add = false;
				for (DisplayField display : displayFields) {
					if (add) {
						showItem.append(",");
					}
					add = true;
                    showItem.append(
                        new StringBuilder(display.getAliasTableName()).append(".").append(display.getName()).toString());
				}
			}
			show.put("currentShowFields", showItem.toString());
			reportResult.put("show", show);
		}
        return reportResult;
	}

	/**
	 * 表单统计
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> findFormStat(DataRelationPO po, Long formRecordid, CtpAffair affair, Long memberId, List<Map<String, Object>> pageCond) throws BusinessException {
		// Conditions are built before the query id is checked. A null result from the builder is
		// returned as null, and a blank query id returns an empty map.
		Map<String, Object> param = findFormReportCond(po, formRecordid, affair, memberId, pageCond);
        FormStatConfigs config = JSONUtil.parseJSONString(po.getConfigs(), FormStatConfigs.class);
        if (Strings.isNotBlank(config.getFormQueryId())) {
            Long reportId = Long.valueOf(config.getFormQueryId());
			if (param == null) {
				return null;
			}
			// findFormReportCond sets capType to 3, or to 4 for CAP4 forms. CAP3 asks the form API
			// for the report, while CAP4 already carries its data, so the map is returned as it
			// is.
			if (3 == Integer.parseInt(String.valueOf(param.get("capType")))) {
				// 表单统计
				param.put("isContinue", "true");
				return formApi4Cap3.getAssociationReport(reportId, param);
			} else if (4 == Integer.parseInt(String.valueOf(param.get("capType")))) {
				// cap4 直接返回查询参数
				return param;
			}
		}
		return new HashMap<String, Object>();
	}

    /**
     * formAppId in formMap must be a Long. It selects the CAP4 or the CAP3 builder, and the
     * arguments pass through unchanged.
     */
    private Map<String, Object> buildFormConfig(String queryId, Map<String, Object> formMap, List<FormCondItem> citems, List<String> showItems, Long queryFormId, boolean setEff) {
		Long formAppId = (Long) formMap.get("formAppId");
		boolean isCAP4 = this.capFormManager.isCAP4Form(formAppId);
		if(isCAP4){
			return this.buildFormConfig4CAP4(queryId, formMap, citems, showItems, queryFormId, setEff);
		}
		return this.buildFormConfig4CAP3(queryId, formMap, citems, showItems, queryFormId, setEff);
    }

    /**
     * Builds the CAP4 query conditions as {"queryInfo": json}. The values come, in order of
     * preference, from the page input, the form record, or, without a form, the start and deal
     * context defaults. setEff false returns null.
     */
    @SuppressWarnings("unchecked")
	private Map<String, Object> buildFormConfig4CAP4(String queryId, Map<String, Object> formMap, List<FormCondItem> citems, List<String> showItems, Long queryFormId, boolean setEff) {
        List<Map<String, Object>> userCondition = new ArrayList<Map<String, Object>>();
        List<FormCondItem> pageItemConds = (List<FormCondItem>) formMap.get("pageCondList");
        Map<String, FormCondItem> fieldName2CondItem = new HashMap<String, FormCondItem>();
        Map<String, String> fromSonOwnerTableName = new HashMap<String, String>();
        Map<String, String> fromAllTableName = new HashMap<String, String>();
        // Page conditions are keyed by field name, or by field_recordId for sub-table rows whose
        // record id is set and not "0". A later item with a non-blank value replaces an earlier
        // one: for field0005 row 77, a first item with "" and a second with "x" leave the second.
        for (FormCondItem item : pageItemConds) {
        	String key = item.getFieldName();
        	String fieldRecordId = item.getFieldRecordId();
        	if(Strings.isNotBlank(fieldRecordId) && !"0".equals(fieldRecordId)){
        		key = key + "_" + fieldRecordId; 
        	}
        	FormCondItem existItem = fieldName2CondItem.get(key);
        	if(null == existItem){
        		fieldName2CondItem.put(key, item);
        		continue;
        	}
        	if(Strings.isNotBlank(item.getFieldValue())){
        		fieldName2CondItem.put(key, item);
        	}
        }
        Long formAppId = (Long) formMap.get("formAppId");
        //CAP4
		String masterTableName = null;
        FormBean cap4Frombean = null;
        // Nothing is built unless setEff is true, and null is returned then.
        if (setEff) {
            // Without a form, default values from the start and deal context are used. A
            // comma-separated value becomes one condition per part, joined by "or", or by "and"
            // for "<>" and include. Only the first part keeps leftChar, and the last takes the
            // item's rowOperation and rightChar.
            if (formMap.get("formAppId") == null || _ONE.equals(formMap.get("formAppId"))){
                for (FormCondItem item : citems) {
                    if (Strings.isBlank(item.getFieldName())) {
                        continue;
                    }
                    String fieldName = item.getFieldValue();
                    String value = this.getDefaultValue(formMap, fieldName);
                    if(value != null){
                    	String[] vs = value.split(",");
                    	String operation = item.getOperation();
                    	String rowOperation = "or";
                    	if("<>".equals(operation) || "include".equals(operation)){
                    		rowOperation = "and";
                    	}
                    	int len = vs.length;
                    	for (int i = 0; i < len; i++) {
                    		FormCondItem c = new FormCondItem();
                    		if(i==0){
                    			c.setLeftChar(item.getLeftChar());
                    		}
                    		c.setFieldName(item.getFieldName());
                    		c.setOperation(operation);
                    		c.setRowOperation(rowOperation);
                    		if(i==len-1){
                    			c.setRowOperation(item.getRowOperation());
                    			c.setRightChar(item.getRightChar());
                    		}
                    		Map<String, Object> cond = ParamUtil.beanToMap(c, new HashMap<String, Object>(), false);
                            cond.put(c.getFieldName(), vs[i]);
                            cond.put("fieldValue", vs[i]);
                            userCondition.add(cond);
						}
                    }else{
                    	Map<String, Object> cond = ParamUtil.beanToMap(item, new HashMap<String, Object>(), false);
                        cond.put(item.getFieldName(), value);
                        cond.put("fieldValue", value);
                        userCondition.add(cond);
                    }
                }
            }else{
            	// CAP4 fields are copied into CAP3 field beans carrying input type, name, display
            	// text and owner table, so the CAP3 type helpers can be reused on them.
            	List<FormFieldBean> formFieldList = new ArrayList<FormFieldBean>();
            	cap4Frombean = this.formApi4Cap4.getForm(formAppId.longValue());//从缓存中获取
    			if(null == cap4Frombean){
    				cap4Frombean = this.formApi4Cap4.getForm(formAppId, true);//重新获取
    			}
            	
            	if(null!=cap4Frombean){
					List<com.rentedex.cap4.form.bean.FormFieldBean> cap4List = cap4Frombean.getAllFieldBeans();
					for(com.rentedex.cap4.form.bean.FormFieldBean cap4Bean : cap4List){
						
						String type = cap4Bean.getInputType().toUpperCase()+cap4Bean.getFieldType();
						FormFieldBean formbean = new FormFieldBean();
						formbean.setInputType(cap4Bean.getInputType());
						formbean.setName(cap4Bean.getName());//字段名称
						formbean.setDisplay(cap4Bean.getDisplay());//显示名称
						formbean.setOwnerTableName(cap4Bean.getOwnerTableName());
						formFieldList.add(formbean);
						
						
					}
            		masterTableName = cap4Frombean.getMasterTableBean().getTableName();
            	}
            	
            	if (formFieldList.size() > 0) {
                    
                    Map<String, String> fieldName2Type = new HashMap<String, String>();
                    Map<String, String> fieldName2InputType = new HashMap<String, String>();
                    Map<String, Boolean> fieldName2isCompo = new HashMap<String, Boolean>();
                    Map<String, String> dateFormatMap = new HashMap<String, String>();
                    List<String> subFieldMap = new ArrayList<String>();
                    
                    // Collects each field's type and input type, marks organisation fields, and
                    // records the date formats for date and date-time fields.
                    for (FormFieldBean fb : formFieldList) {
                        FormFieldBean realBean = DataRelationUtil.getFormRealBean(fb);
                        fieldName2Type.put(fb.getName(), realBean.getFieldType());
                        fieldName2InputType.put(fb.getName(), realBean.getInputType());
                        
                        FormFieldComBean.FormFieldComEnum inputTypeEnum = this.findFieldRealInputType(realBean);
                        if (null != inputTypeEnum) {
                            switch (inputTypeEnum) {
                                case EXTEND_MEMBER:
                                case EXTEND_ACCOUNT:
                                case EXTEND_DEPARTMENT:
                                case EXTEND_POST:
                                case EXTEND_LEVEL:
                                case EXTEND_MULTI_ACCOUNT:
                                case EXTEND_MULTI_MEMBER:
                                case EXTEND_MULTI_DEPARTMENT:
                                case EXTEND_MULTI_POST:
                                case EXTEND_MULTI_LEVEL: {
                                    fieldName2isCompo.put(fb.getName(), Boolean.TRUE);
                                    break;
                                }
                                case EXTEND_DATE: {
                                    dateFormatMap.put(fb.getName(), "yyyy-MM-dd");
                                    break;
                                }
                                case EXTEND_DATETIME: {
                                    dateFormatMap.put(fb.getName(), "yyyy-MM-dd HH:mm");
                                    break;
                                }
                            }
                        }
                        // Sub-table fields are listed, so their conditions expand to one per row
                        // below.
                        if (!fb.isMasterField()) {
                            subFieldMap.add(fb.getName());
						}
                        fromSonOwnerTableName.put(fb.getName(), fb.getOwnerTableName());
                        fromAllTableName.put(fb.getOwnerTableName() + "_" + fb.getName(), fb.getOwnerTableName());
                    }
                    // With a record, the session bean is tried first and the record is loaded by
                    // id otherwise. Errors are logged, and a null bean yields no conditions.
                    if (formMap.get("recordid") != null) {
                    FormDataMasterBean cap4dataBean = null;
                    try {
						cap4dataBean=this.formApi4Cap4.getSessioMasterDataBean((Long)formMap.get("recordid"));// 获取缓存中的主数据bean
						if(cap4dataBean==null){
							cap4dataBean = this.formApi4Cap4.findDataById((Long) formMap.get("recordid"), (Long)formMap.get("formAppId"), null);
                		}
					} catch (Exception e) {
						LOGGER.error("", e);
					}
                    if(cap4dataBean != null){
                        // Each configured item names the condition field in getFieldName and, in
                        // getFieldValue, the form field whose value fills the condition.
                        for (FormCondItem item : citems) {
                            if (Strings.isBlank(item.getFieldName())) {
                                continue;
                            }
                            // 条件字段名形如 表名#字段名；ds 开头的数据源字段把表名和字段名拆开
                            String[] sfieldName = item.getFieldName().split("#");
							// Condition field names must contain "#", since the second part is
							// read without a length check.
							String keyTableName = sfieldName[0];
							String realFieldName = sfieldName[1];
							// For example "ds3#formmain_0012_field0005" becomes table
							// "formmain_0012" and field "field0005": the first digit run followed
							// by "_" is where the split happens.
							if(keyTableName.matches("ds\\d+") && (realFieldName.startsWith("formmain_") || realFieldName.startsWith("formson_"))){
								String newFieldAndTableName = realFieldName.replaceAll("(\\d+)(_)(\\w+)", "$1#$3");
								if(newFieldAndTableName.indexOf("#")>-1){
									sfieldName = newFieldAndTableName.split("#");
									keyTableName = sfieldName[0];
									realFieldName = sfieldName[1];
								}
							}
                            
                            // The form field whose current value fills this condition.
                            String fieldName = item.getFieldValue();
                            //子表数据
                            if(subFieldMap.contains(fieldName)){
                            	//CAP4
                            	List<com.rentedex.cap4.form.bean.FormDataSubBean> subBean = cap4dataBean.getSubData(fromSonOwnerTableName.get(fieldName));//CAP4
                            	
                            	// i counts the conditions emitted for this sub-table field.
                            	int i = 0;
                            	if(Strings.isNotEmpty(subBean)){//防止为null的情况
                            		List<Object> subValueList = new ArrayList<Object>();
                            		List<com.rentedex.cap4.form.bean.FormDataSubBean> realSubBean = new ArrayList<com.rentedex.cap4.form.bean.FormDataSubBean>();
                            		for(com.rentedex.cap4.form.bean.FormDataSubBean bean : subBean){//CAP4
                            			Map<String, Object> rowDate = bean.getRowData();
                            			Object subFieldId = rowDate.get("id");
										FormCondItem item2 = fieldName2CondItem.get(fieldName + "_" + subFieldId);
										// Rows without a page override are deduplicated by value.
										// Rows with a matching override are always kept, with the
										// override as their value.
										if(item2==null || null==item2.getFieldRecordId() || !item2.getFieldRecordId().equals(String.valueOf(subFieldId))){//多条件之间是or的关系
											//判断子表条件是否重复
											Object subValue = rowDate.get(fieldName);
											if(subValue==null){
												subValue = "";
											}
											if(!subValueList.contains(subValue)){
												subValueList.add(subValue);
												realSubBean.add(bean);
											}
											
										}else{
											subValueList.add(item2.getFieldValue());
											realSubBean.add(bean);
										}
										
									}
                            		
                            		
                            		// size is the number of kept rows and drives the bracket
                            		// placement below.
                            		int size = realSubBean.size();//防止大数据情况下，子表条件太多导致的溢出
                        			for(com.rentedex.cap4.form.bean.FormDataSubBean bean : realSubBean){
                            			// At most 101 conditions are produced, because the counter
                            			// is tested before it is raised: i runs from 0 to 100.
                            			if(i>100){
                            				break;
                            			}
                            			i++;
                            			
                            			FormCondItem thisItem = new FormCondItem();
                            			BeanUtils.convert(thisItem, item);
                            			Map<String, Object> rowDate = bean.getRowData();
										Object subValue = rowDate.get(fieldName);
										Object subFieldId = rowDate.get("id");
										FormCondItem item2 = fieldName2CondItem.get(fieldName + "_" + subFieldId);
										// A page override for this exact row replaces the record
										// value, parsed to the field's type.
										if(item2!=null && null!=item2.getFieldRecordId() && item2.getFieldRecordId().equals(String.valueOf(subFieldId))){//多条件之间是or的关系
											thisItem.setFieldValue(item2.getFieldValue());
											subValue=parseType(item2.getFieldValue(),getCls(fieldName2Type.get(fieldName)));
										}
										thisItem.setFieldRecordId(String.valueOf(subFieldId));
										
										//对组合控件，值进行特殊处理
										String inputType = fieldName2InputType.get(fieldName);
										//项目控件的值为NULL或0时当做空
										if(FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(inputType) && (null==subValue || "0".equals(subValue.toString()))){
											// Project fields with a null or 0 value count as
											// empty.
											subValue = "";
										}
										
										// Dates are formatted with the pattern recorded for the
										// field. Other values pass through unchanged.
										if(subValue instanceof Date){
											if( dateFormatMap.get(fieldName)!=null){
												Date tempDate = (Date)subValue;
												
												subValue =  DateUtil.format(tempDate, dateFormatMap.get(fieldName));
											}
										}
										// size is always positive inside this loop. The first
										// condition opens "(" and the last closes ")", and the
										// others join with "and" for notEqual and not_like and
										// with "or" otherwise. Three rows with "=" give ( a or b
										// or c ).
										if(size>0){ //排除下无查询条件的情况 不给括号和 and or
											if(i==1){
												thisItem.setLeftChar("(");
											}
											if(i==size){
												thisItem.setRightChar(")");
											}else{
												//不等于的话，子表之间的关系是and
												if(FormulaEnums.ConditionSymbol.notEqual.getKey().equals(thisItem.getOperation()) ||FormulaEnums.ConditionSymbol.not_like.getKey().equals(thisItem.getOperation())){
													thisItem.setRowOperation("and");
												}else{
													thisItem.setRowOperation("or");
												}
											}
										}
										
										if(subValue==null){
											subValue="";
										}
										
										// The value is stored as fieldValue, under the condition's
										// own field name, and next to realfieldName, the field
										// part after "#".
										Map<String, Object> cond = ParamUtil.beanToMap(thisItem, new HashMap<String, Object>(), false);
										cond.put("fieldValue", subValue);
                                        cond.put("realfieldName", realFieldName);
										cond.put(thisItem.getFieldName(), subValue);
										userCondition.add(cond);
									}
                            	}
                            	
                            	// Sub-table fields never fall through to the master handling
                            	// below.
                            	continue;
                            }
                            
                            //主表数据
                            Object value = cap4dataBean.getFieldValue(fieldName);//CAP4
                            // A page override for a master field replaces the record value, and a
                            // blank override clears it to "".
                            FormCondItem item2 = fieldName2CondItem.get(fieldName);
                            if(item2!=null){
								if(Strings.isNotBlank(item2.getFieldValue())){
									item.setFieldValue(item2.getFieldValue());
									value=parseType(item2.getFieldValue(),getCls(fieldName2Type.get(fieldName)));
								}else{
									item.setFieldValue("");
									value = "";
								}
								
							}
                            
							//对组合控件，值进行特殊处理
							String inputType = fieldName2InputType.get(fieldName);
							//项目控件的值为NULL或0时当做空
							if(FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(inputType) && (null==value || "0".equals(value.toString()))){
								value = "";
							}
							
							if(value instanceof Date){
								if( dateFormatMap.get(fieldName)!=null){
									Date tempDate = (Date)value;

									value =  DateUtil.format(tempDate, dateFormatMap.get(fieldName));
								}
							}
                            
                            // fieldValue is never null in the condition; null becomes "".
                            Map<String, Object> cond = ParamUtil.beanToMap(item, new HashMap<String, Object>(), false);
                            cond.put("fieldValue", value==null?"":value);
                            if(value==null){
                            	value ="";
                            }
                            cond.put("realfieldName", realFieldName);
                            cond.put(item.getFieldName(), value);
                            userCondition.add(cond);
                        }
                      }
                    } else {
                        // Without a record, the page conditions are used directly, with values
                        // parsed to the field type. Each page field name is swapped for the
                        // configured condition field whose value names it, while realfieldName
                        // keeps the original.
                        for (FormCondItem item : pageItemConds) {
                            if (Strings.isBlank(item.getFieldName())) {
                                continue;
                            }
                            Map<String, Object> cond = ParamUtil.beanToMap(item, new HashMap<String, Object>(), false);
                            Object value=parseType(item.getFieldValue(),getCls(fieldName2Type.get(cond.get("fieldName"))));
                            cond.put("fieldValue", value);
                            cond.put(item.getFieldName(),value);
                            cond.put("realfieldName", cond.get("fieldName"));
                            // When several configured items name the same page field, the last one
                            // wins.
                            for (FormCondItem nowConditem : citems) {
								if (nowConditem.getFieldValue().equals(item.getFieldName())) {
									cond.put("fieldName", nowConditem.getFieldName());
								}
							}
                            userCondition.add(cond);
                        }
                    }
                }
            }
            Map<String, Object> jsonMap = new HashMap<String, Object>(8);
            jsonMap.put("userCondition", userCondition);
            // Fixed map from state keys to state codes, identical to the one in the CAP3 builder.
            jsonMap.put("stateCon", (Map<String, Object>) JSONUtil.parseJSONString("{\"ratifyflag2\":\"2\",\"ratifyflag1\":\"1\",\"finishedflag3\":\"3\",\"ratifyflag0\":\"0\",\"finishedflag1\":\"1\",\"finishedflag0\":\"0\",\"state2\":\"2\",\"state1\":\"1\",\"state3\":\"3\"}"));
            // baseInfo marks the request as a query of module type "2". Unlike the CAP3 builder,
            // no "show" section is added here.
            Map<String, Object> baseInfo = new HashMap<String, Object>(8);
            baseInfo.put("formAppId", formMap.get("formAppId"));
            baseInfo.put("type", "query");
            baseInfo.put("queryModuleType", "2");
            baseInfo.put("queryId", queryId);
            jsonMap.put("baseInfo", baseInfo);
            Map<String, Object> param = new HashMap<String, Object>(2);
            param.put("queryInfo", JSONUtil.toJSONString(jsonMap));
            return param;
        }
        return null;
    }

    /**
     * 拼装查询配置，setEff为false时返回null
     */
    @SuppressWarnings({ "unchecked", "deprecation" })
    private Map<String, Object> buildFormConfig4CAP3(String queryId, Map<String, Object> formMap, List<FormCondItem> citems, List<String> showItems, Long queryFormId, boolean setEff) {
        // Builds the CAP3 query conditions as {"queryInfo": json}, including show fields and
        // ordering. The values follow the same preference as the CAP4 builder: page input, then
        // form record, then context defaults. setEff false returns null.
        List<Map<String, Object>> userCondition = new ArrayList<Map<String, Object>>();
        List<FormCondItem> pageItemConds = (List<FormCondItem>) formMap.get("pageCondList");
        // 页面配置的条件
        Map<String, FormCondItem> fieldName2CondItem = new HashMap<String, FormCondItem>();

        Map<String, String> fromSonOwnerTableName = new HashMap<String, String>();

        // Page items lose their table prefix before keying, and the items themselves are changed.
        for (FormCondItem item : pageItemConds) {
            item.trunkFieldName();
            String key = item.getFieldName();
            String fieldRecordId = item.getFieldRecordId();
            if (Strings.isNotBlank(fieldRecordId) && !"0".equals(fieldRecordId)) {
                key = key + "_" + fieldRecordId;
            }

            //对于从表的条件可能会存在重复，已界面配置为准
            FormCondItem existItem = fieldName2CondItem.get(key);
            // The first item for a key is kept, unless a later one has a non-blank value.
            if (null == existItem) {
                fieldName2CondItem.put(key, item);
            } else if (Strings.isNotBlank(item.getFieldValue())) {
                fieldName2CondItem.put(key, item);
            }
        }

        com.rentedex.ctp.form.bean.FormBean currentFromBean = null;

        // Nothing is built unless setEff is true, and null is returned then.
        if (setEff) {
            // With a real form app id, conditions come from the record or the page. Otherwise the
            // context defaults further below are used.
            if (formMap.get("formAppId") != null && !_ONE.equals(formMap.get("formAppId"))) {
                Long formAppId = (Long) formMap.get("formAppId");
                currentFromBean = formApi4Cap3.getForm(formAppId);

                if (currentFromBean == null) {
                   currentFromBean =  formApi4Cap3.getForm(formAppId);
                }

                // Without the form, no conditions are added, but the query JSON is still built
                // below.
                if (currentFromBean != null) {
                    List<FormFieldBean> formFieldList = currentFromBean.getAllFieldBeans();
                    // 封装条件成员属性内容
                    Map<String, String> fieldName2Type = new HashMap<String, String>();
                    // 封装条件成组件类型内容
                    Map<String, String> fieldName2InputType = new HashMap<String, String>();
                    // 判断条件是否为成员组件内容
                    Map<String, Boolean> fieldName2isCompo = new HashMap<String, Boolean>();
                    // 封装时间组件日期类型
                    Map<String, String> dateFormatMap = new HashMap<String, String>();

                    List<String> subFieldMap =new ArrayList<String>();

                    // Collects each field's type and input type, marks organisation fields, and
                    // records date formats, as in the CAP4 builder.
                    for (FormFieldBean fb : formFieldList) {
                        FormFieldBean realBean = DataRelationUtil.getFormRealBean(fb);
                        fieldName2Type.put(fb.getName(), realBean.getFieldType());
                        fieldName2InputType.put(fb.getName(), realBean.getInputType());
                        FormFieldComBean.FormFieldComEnum inputTypeEnum = findFieldRealInputType(realBean);
                        switch (inputTypeEnum) {
                            case EXTEND_MEMBER:
                            case EXTEND_ACCOUNT:
                            case EXTEND_DEPARTMENT:
                            case EXTEND_POST:
                            case EXTEND_LEVEL:
                            case EXTEND_MULTI_ACCOUNT:
                            case EXTEND_MULTI_MEMBER:
                            case EXTEND_MULTI_DEPARTMENT:
                            case EXTEND_MULTI_POST:
                            case EXTEND_MULTI_LEVEL:
                                fieldName2isCompo.put(fb.getName(), Boolean.TRUE);
                                break;
                            case EXTEND_DATE:
                                dateFormatMap.put(fb.getName(), "yyyy-MM-dd");
                                break;
                            case EXTEND_DATETIME:
                                dateFormatMap.put(fb.getName(), "yyyy-MM-dd HH:mm");
                                break;
                            default:
                                break;
                        }
                        // Sub-table fields are listed, so their conditions expand per row.
                        if (!fb.isMasterField()) {
                            subFieldMap.add(fb.getName());
                        }

                        //从表组件字段的表名
                        fromSonOwnerTableName.put(fb.getName(), fb.getOwnerTableName());

                    }

                    // With a record, the session bean is tried first and the record is loaded by
                    // id otherwise. Errors are logged, and a null bean adds no conditions.
                    if (formMap.get("recordid") != null) {
                        com.rentedex.ctp.form.bean.FormDataMasterBean dataBean = null;
                        try {
                            // 先获取缓存
                            dataBean = formApi4Cap3.getSessioMasterDataBean((Long) formMap.get("recordid"));

                            // 缓存中没有时按id查询
                            if (dataBean == null) {
                                dataBean = formApi4Cap3.findDataById((Long) formMap.get("recordid"), (Long) formMap.get("formAppId"));
                            }
                        } catch (Exception e) {
                            LOGGER.error("", e);
                        }

                        if (dataBean != null) {
                            // Each configured item names the condition field and, in
                            // getFieldValue, the form field supplying the value.
                            for (FormCondItem item : citems) {
                                if (Strings.isBlank(item.getFieldName())) {
                                    continue;
                                }
                                // Configured items also lose their table prefix before use, and
                                // are changed in place.
                                item.trunkFieldName();

                                String fieldName = item.getFieldValue();

                                //处理从表字段条件
                                if (subFieldMap.contains(fieldName)) {
                                    // One condition per row, with duplicate values removed and
                                    // brackets kept balanced.
                                    List<FormDataSubBean> subBean = dataBean.getSubData(fromSonOwnerTableName.get(fieldName));
                                    if (Strings.isNotEmpty(subBean)) {
                                        // j counts rows seen and i counts conditions added.
                                        int i = 0;
                                        int j = 0;
                                        // 会出现同值情况，需要进行去重，重复左右括号需要合并
                                        List<Object> subValueList = new ArrayList<Object>();
                                        for (FormDataSubBean bean : subBean) {
                                            j++;
                                            // 限制从表生成的条件数量
                                            if (i > 100) {
                                                // At most 101 conditions per field, for the same
                                                // reason as in the CAP4 builder.
                                                break;
                                            }
                                            //clone一个item对象来操作，不对原有对象进行改变。
                                            FormCondItem thisItem = new FormCondItem();
                                            // Works on a copy, so the configured item is not
                                            // altered row by row.
                                            BeanUtils.convert(thisItem, item);

                                            Map<String, Object> rowDate = bean.getRowData();
                                            Object subValue = rowDate.get(fieldName);

                                            Object subFieldId = rowDate.get("id");
                                            FormCondItem item2 = fieldName2CondItem.get(fieldName + "_" + subFieldId);
                                            // A page override for this exact row replaces the
                                            // value, and a blank override clears it.
                                            if (item2 != null && item2.getFieldRecordId() != null && item2.getFieldRecordId().equals(String.valueOf(subFieldId))) {
                                                if (Strings.isNotBlank(item2.getFieldValue())) {
                                                    thisItem.setFieldValue(item2.getFieldValue());
                                                    subValue = parseType(item2.getFieldValue(), getCls(fieldName2Type.get(fieldName)));
                                                } else {
                                                    thisItem.setFieldValue("");
                                                    subValue = "";
                                                }

                                            }
                                            thisItem.setFieldRecordId(String.valueOf(subFieldId));

                                            String inputType = fieldName2InputType.get(fieldName);
                                            // 关联项目 未选择值时，需要放成空字符串
                                            if (FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(inputType) && (null == subValue || "0".equals(subValue.toString()))) {
                                                subValue = "";
                                            }
                                            // Dates are formatted only when a pattern is recorded
                                            // for the field.
                                            if (subValue instanceof Date && dateFormatMap.get(fieldName) != null) {
                                                Date tempDate = (Date) subValue;
                                                subValue = com.rentedex.ctp.util.DateUtil.format(tempDate, dateFormatMap.get(fieldName));
                                            }

                                            //根据界面配置的条件来生成条件
                                            if(subBean.size() > 1){
                                                // Brackets and joins are set only when there is more
                                                // than one row: the first row opens "(" and the last
                                                // closes ")", and the others join with "and" for
                                                // notEqual and not_like and with "or" otherwise.
                                                if(j == 1){
                                                    thisItem.setLeftChar("(");
                                                }

                                                if(j == subBean.size()){
                                                    thisItem.setRightChar(")");
                                                }else if(FormulaEnums.ConditionSymbol.notEqual.getKey().equals(thisItem.getOperation()) ||
                                                        FormulaEnums.ConditionSymbol.not_like.getKey().equals(thisItem.getOperation())){
                                                    thisItem.setRowOperation("and");
                                                }else{
                                                    thisItem.setRowOperation("or");
                                                }
                                            }

                                            // Organisation fields keep only the ids from their
                                            // "Type|id" values, while other fields copy the value
                                            // as it is.
                                            Map<String, Object> cond = null;
                                            if (Boolean.TRUE.equals(fieldName2isCompo.get(fieldName))) {
                                                // 人员或单位类型特殊解析
                                                cond = parseSelectPeopleCond(thisItem, subValue);
                                            } else {
                                                cond = ParamUtil.beanToMap(thisItem, new HashMap<String, Object>(),false);
                                                cond.put("fieldValue", subValue);
                                            }

                                            if (subValue == null) {
                                            	subValue = "";
                                            }
                                            //以字段名为key放入值
                                            cond.put(thisItem.getFieldName(), subValue);

                                            //去重判断
                                            if (subValueList.contains(subValue)) {
                                                // 最后一行与已有值重复时，把右括号补到上一个条件上，与头部的左括号对应。
                                                if(j == subBean.size() && userCondition.size() > 0){
                                                    // When the last row repeats an earlier value, its
                                                    // closing bracket and the item's rowOperation are
                                                    // moved onto the last emitted condition. For values
                                                    // [a, b, a] the condition for b receives ")".
                                                    Map<String, Object> lastCondition = userCondition.get(userCondition.size() - 1);
                                                    lastCondition.put("rightChar", ")");
                                                    lastCondition.put("rowOperation", item.getRowOperation());
                                                }
                                                // A repeated value is skipped and does not count
                                                // toward the 101 limit.
                                                continue;
                                            } else {
                                                subValueList.add(subValue);
                                            }

                                            userCondition.add(cond);
                                            i++;
                                        }
                                    }
                                } else {
                                    // Master fields take the record value unless a page override
                                    // exists. A blank override clears the value to "".
                                    Object value = dataBean.getFieldValue(fieldName);
                                    FormCondItem item2 = fieldName2CondItem.get(fieldName);
                                    if (item2 != null) {
                                        if (Strings.isNotBlank(item2.getFieldValue())) {
                                            item.setFieldValue(item2.getFieldValue());
                                            value = parseType(item2.getFieldValue(), getCls(fieldName2Type.get(fieldName)));
                                        } else {
                                            item.setFieldValue("");
                                            value = "";
                                        }
                                    }

                                    String inputType = fieldName2InputType.get(fieldName);
                                    // 关联项目 未选择值时，需要放成空字符串
                                    if (FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(inputType) && (null == value || "0".equals(value.toString()))) {
                                        value = "";
                                    }
                                    if (value instanceof Date && dateFormatMap.get(fieldName) != null) {
                                        Date tempDate = (Date) value;
                                        value = DateUtil.format(tempDate, dateFormatMap.get(fieldName));
                                    }

                                    Map<String, Object> cond = null;
                                    if (Boolean.TRUE.equals(fieldName2isCompo.get(fieldName))) {
                                        // 人员或单位类型特殊解析
                                        cond = parseSelectPeopleCond(item, value);
                                    } else {
                                        cond = ParamUtil.beanToMap(item, new HashMap<String, Object>(),
                                                false);
                                        cond.put("fieldValue", value != null ? value : "");
                                    }

                                    if (value == null) {
                                    	value = "";
                                    }
                                    cond.put(item.getFieldName(), value);

                                    userCondition.add(cond);
                                }
                            }
                        }
                    } else {
                        // Without a record, page conditions are used directly. Organisation fields
                        // are parsed, and others are typed by field type.
                        for (FormCondItem item : pageItemConds) {
                            if (Strings.isBlank(item.getFieldName())) {
                                continue;
                            }

                            item.trunkFieldName();

                            Map<String, Object> cond = null;

                            if (Boolean.TRUE.equals(fieldName2isCompo.get(item.getFieldName()))) {
                                // 人员或单位类型特殊解析
                                cond = parseSelectPeopleCond(item, item.getFieldValue());
                            } else {
                                cond = ParamUtil.beanToMap(item, new HashMap<String, Object>(),
                                        false);
                                Object value = parseType(item.getFieldValue(),
                                        getCls(fieldName2Type.get(cond.get("fieldName"))));
                                cond.put("fieldValue", value);
                                cond.put(item.getFieldName(), value);
                            }

                            userCondition.add(cond);
                        }
                    }
                }
            } else {
                // Without a form, default values from the start and deal context fill each
                // configured condition.
                for (FormCondItem item : citems) {
                    if (Strings.isBlank(item.getFieldName())) {
                        continue;
                    }

                    String fieldName = item.getFieldValue();
                    String value = getDefaultValue(formMap, fieldName);

                    // A multi-part value yields one condition per part, with the join chosen by
                    // the operator as in the CAP4 builder.
                    if (value != null) {
                        String[] vs = value.split(",");
                        String operation = item.getOperation();

                        String rowOperation = "or";
                        // "<>" and include join the parts with "and", and every other operator
                        // with "or".
                        if ("<>".equals(operation) || "include".equals(operation)) {
                            rowOperation = "and";
                        }

                        int len = vs.length;
                        for (int i = 0; i < len; i++) {
                            FormCondItem c = new FormCondItem();

                            if (i == 0) {
                                c.setLeftChar(item.getLeftChar());
                            }

                            c.setFieldName(item.getFieldName());
                            c.setOperation(operation);
                            c.setRowOperation(rowOperation);

                            if (i == len - 1) {
                                c.setRowOperation(item.getRowOperation());
                                c.setRightChar(item.getRightChar());
                            }

                            // Each split condition is passed the complete value string, and
                            // parseSelectPeopleCond reduces it to ids.
                            Map<String, Object> cond = parseSelectPeopleCond(c, value);
                            userCondition.add(cond);
                        }
                    } else {
                        // A missing default value still adds the condition, with a null
                        // fieldValue.
                        Map<String, Object> cond = parseSelectPeopleCond(item, value);
                        userCondition.add(cond);
                    }
                }
            }

            // The JSON carries userCondition, stateCon, show and baseInfo.
            Map<String, Object> jsonMap = new HashMap<String, Object>();

            jsonMap.put("userCondition", userCondition);

            // Fixed map from state keys to state codes, sent with every query.
            Map<String, Object> stateCon = (Map<String, Object>) JSONUtil.parseJSONString("{\"ratifyflag2\":\"2\",\"ratifyflag1\":\"1\",\"finishedflag3\":\"3\",\"ratifyflag0\":\"0\",\"finishedflag1\":\"1\",\"finishedflag0\":\"0\",\"state2\":\"2\",\"state1\":\"1\",\"state3\":\"3\"}");

            jsonMap.put("stateCon", stateCon);

            Map<String, Object> show = new HashMap<String, Object>();
            StringBuilder showItem = new StringBuilder();
            boolean add = false;

            com.rentedex.ctp.form.bean.FormBean fBean = null;
            // When the query belongs to another form, that form's sub-table owners replace those
            // collected above.
            if (formMap.get("formAppId") != null && formMap.get("formAppId").equals(queryFormId)) {
                fBean = currentFromBean;
            } else {
                fBean = formApi4Cap3.getForm(queryFormId);
                fromSonOwnerTableName.clear();
                if (fBean != null) {
                    List<FormFieldBean> formFieldList = fBean.getAllFieldBeans();

                    for (FormFieldBean fb : formFieldList) {
                        if (!fb.isMasterField()) {
                            fromSonOwnerTableName.put(fb.getName(), fb.getOwnerTableName());
                        }
                    }
                }
            }

            // Show items are qualified by table: sub-table fields by their owner table, and all
            // others by the master table.
            if (fBean != null) {
                for (String fieldName : showItems) {
                    if (add) {
                        showItem.append(",");
                    }
                    add = true;

                    // 处理从表字段
                    String ownerTableName = fromSonOwnerTableName.get(fieldName);
                    if (Strings.isNotBlank(ownerTableName)) {
                        fieldName = new StringBuilder(ownerTableName).append(".").append(fieldName).toString();
                    } else {
                        fieldName = new StringBuilder(fBean.getMasterTableBean().getTableName()).append(".").append(fieldName).toString();
                    }

                    showItem.append(fieldName);
                }

                // The query's ordering is copied when it has one. queryId must be numeric here.
                FormQueryBean formQueryBean = fBean.getFormQueryBean(Long.valueOf(queryId));
                // 取出设置排序规则
                if (null != formQueryBean && CollectionUtils.isNotEmpty(formQueryBean.getOrderByList())) {
                    // Names and symbols are built with a leading "," that is then removed. For
                    // example ",a,b" becomes "a,b".
                    List<SimpleObjectBean> queryOrderList = formQueryBean.getOrderByList();
                    StringBuilder sbOrderByName = new StringBuilder();
                    StringBuilder sbOrderByShow = new StringBuilder();
                    for (SimpleObjectBean sob : queryOrderList) {
                        sbOrderByName.append(",").append(sob.getName());
                        sbOrderByShow.append(",").append(SimpleObjectBean.OrderByValue.getEnumByKey(sob.getValue()).getSymbol());
                    }
                    show.put("orderByNameList", sbOrderByName.deleteCharAt(0).toString());
                    show.put("orderByShowList", sbOrderByShow.deleteCharAt(0).toString());
                }
            }

            show.put("currentShowFields", showItem.toString());

            jsonMap.put("show", show);

            Map<String, Object> baseInfo = new HashMap<String, Object>();

            baseInfo.put("formAppId", formMap.get("formAppId"));
            baseInfo.put("type", "query");
            baseInfo.put("queryModuleType", "2");
            baseInfo.put("queryId", queryId);

            jsonMap.put("baseInfo", baseInfo);

            Map<String, Object> param = new HashMap<String, Object>();

            param.put("queryInfo", JSONUtil.toJSONString(jsonMap));

            // The caller parses queryInfo back into a map to read userCondition.
            return param;
        }

        return null;
    }

    /**
     * 解析人员或单位类型的值
     */
    private Map<String, Object> parseSelectPeopleCond(FormCondItem item, Object value) {
        // Strips the item's table prefix in place, then maps it.
        item.trunkFieldName();
        Map<String, Object> cond = ParamUtil.beanToMap(item, new HashMap<String, Object>(),
                false);
        cond.put(item.getFieldName(), value);

        // A null value sets fieldValue to null. A blank value leaves the fieldValue copied from
        // the item.
        if (value != null) {
            String _value = value.toString();
            // 对人员类型解析id
            if (Strings.isNotBlank(_value)) {
                // Keeps only ids. For example "Member|12,Department|5" becomes "12,5", and a part
                // without "|" is kept whole.
                String[] orgCodes = _value.split(",");
                StringBuilder fieldValues = new StringBuilder();
                boolean added = false;
                for (String orgCode : orgCodes) {
                    String[] values = orgCode.split("[|]");
                    if (added) {
                        fieldValues.append(",");
                    }

                    if (values.length > 1) {
                        fieldValues.append(values[1]);
                    } else {
                        fieldValues.append(values[0]);
                    }
                    added = true;
                }
                cond.put("fieldValue", fieldValues.toString());
            }
        } else {
            cond.put("fieldValue", value);
        }

        return cond;
    }

	/**
	 * 读取默认值
	 * @param map
	 * @param fieldName
	 * @return
	 */
	private String getDefaultValue(Map<String,Object> map,String fieldName){
		// Reads the start and deal context values from the form map. Each entry, when present,
		// must be a Date or a Long as cast here.
		Date startDate = (Date)map.get("startDate");
		Long startMemberId = (Long)map.get("startMemberId");
		Long startDeptId = (Long)map.get("startDeptId");
		Long startPostId = (Long)map.get("startPostId");
		Long startLeveId = (Long)map.get("startLeveId");
		Long startAccountId = (Long)map.get("startAccountId");
		
		Date dealDate = (Date)map.get("dealDate");
		Long dealMemberId = (Long)map.get("dealMemberId");
		Long dealDeptId = (Long)map.get("dealDeptId");
		Long dealPostId = (Long)map.get("dealPostId");
		Long dealLeveId = (Long)map.get("dealLeveId");
		Long dealAccountId = (Long)map.get("dealAccountId");
		
		// Null when the field name is not a dr_ field, or when its context value is missing.
		String value = null;
		if("dr_startDate".equals(fieldName) && startDate!= null){
			value = DateUtil.format(startDate);
		}else if("dr_startDateTime".equals(fieldName) && startDate!= null){
			value = DateUtil.formatDateTime(startDate);
		}else if("dr_startMember".equals(fieldName) && startMemberId!=null){
			// Organisation values are written as "Type|id", for example "Member|123", which
			// parseSelectPeopleCond later reduces back to the id.
			value = new StringBuilder(OrgConstants.ORGENT_TYPE.Member.name()).append("|").append(startMemberId).toString();
		}else if("dr_startDept".equals(fieldName) && startDeptId!= null){
			value = new StringBuilder(OrgConstants.ORGENT_TYPE.Department.name()).append("|").append(startDeptId).toString();
		}else if("dr_startPost".equals(fieldName) && startPostId!= null){
			value = new StringBuilder(OrgConstants.ORGENT_TYPE.Post.name()).append("|").append(startPostId).toString();
		}else if("dr_startLeve".equals(fieldName) && startLeveId!= null){
			value = new StringBuilder(OrgConstants.ORGENT_TYPE.Level.name()).append("|").append(startLeveId).toString();
		}else if("dr_startAccount".equals(fieldName) && startAccountId!= null){
			value = new StringBuilder(OrgConstants.ORGENT_TYPE.Account.name()).append("|").append(startAccountId).toString();
		}else if("dr_dealDate".equals(fieldName) && dealDate!= null){
			value = DateUtil.format(dealDate);
		}else if("dr_dealDateTime".equals(fieldName) && dealDate!= null){
			value = DateUtil.formatDateTime(dealDate);
		}else if("dr_dealMember".equals(fieldName) && dealMemberId!= null){
			value = new StringBuilder(OrgConstants.ORGENT_TYPE.Member.name()).append("|").append(dealMemberId).toString();
		}else if("dr_dealDept".equals(fieldName) && dealDeptId!= null){
			value = new StringBuilder(OrgConstants.ORGENT_TYPE.Department.name()).append("|").append(dealDeptId).toString();
		}else if("dr_dealPost".equals(fieldName) && dealPostId!= null){
			value = new StringBuilder(OrgConstants.ORGENT_TYPE.Post.name()).append("|").append(dealPostId).toString();
		}else if("dr_dealLeve".equals(fieldName) && dealLeveId!= null){
			value = new StringBuilder(OrgConstants.ORGENT_TYPE.Level.name()).append("|").append(dealLeveId).toString();
		}else if("dr_dealAccount".equals(fieldName) && dealAccountId!= null){
			value = new StringBuilder(OrgConstants.ORGENT_TYPE.Account.name()).append("|").append(dealAccountId).toString();
		}
		// Dates go through DateUtil.format and date-times through DateUtil.formatDateTime.
		return value;
	}
	
	/**
	 * @param po
	 * @param affair
	 * @param memberId 经过代理人、转发人替换过的memberId
	 * @return
	 * @throws BusinessException
	 */
	private List<DataRelationUrlMapPO> findOutSystem(DataRelationPO po,CtpAffair affair,Long memberId) throws BusinessException{
		// The memberId passed in has already been substituted for agents or forwarders, as the
		// comment above notes.
		OutSystemConfigs c = JSONUtil.parseJSONString(po.getConfigs(), OutSystemConfigs.class);
		String url = c.getUrl();
		// Placeholders are written as {name} in the configured URL. A URL without braces skips the
		// substitution.
		if(Strings.isNotBlank(url) && url.indexOf("{")!=-1 && url.indexOf("}")!=-1){
			List<String> displayNames = new ArrayList<String>();
			String regex = "\\{(.+?)\\}";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(url);
			// Each distinct placeholder is collected once, in the order it first appears.
			while(m.find()){
				String fieldName = m.group(1);//fieldName，例如：field0003
				if(displayNames.contains(fieldName)){
					continue;
				}
				displayNames.add(fieldName);
			}
			
			Map<String,String> fieldDataMap = null;
		    // The form map supplies the form, the record and the context ids for this affair.
		    Map<String,Object> formMap = this.colDataRelationHandler.getFormMapByAffairId(affair, memberId);
		    
			// With a form, placeholder values are the field display values. Without one, they are
			// built from context by their localised labels.
			if(formMap.get("formAppId") != null){
				fieldDataMap=capFormManager.getFieldDisplayName((Long)formMap.get("formAppId"),(Long)formMap.get("recordid"), displayNames);
			}else{
				fieldDataMap = new HashMap<String,String>();
				for(String displayName : displayNames){
					String value = getOutSystemValue(displayName, formMap);
					fieldDataMap.put(displayName, value);
				}
			}
			
			// Values are URL-encoded as UTF-8, and missing values become "". For example
			// "?n={Name}" with "Li Lei" becomes "?n=Li+Lei".
			for(String displayName : displayNames){
				String value = fieldDataMap.get(displayName);
				if(value != null){
					try {
						value = URLEncoder.encode(value,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						LOGGER.error("", e);
					}
				}else{
					value = "";
				}
				url = url.replace("{"+displayName+"}", value);
			}
		}
		
		// The URL is normalised before hashing, so equal links share one cached entry.
		url = UrlParseUtil.formatURL(url);
		
		// The cache key is the hash of the URL with any remaining braces removed.
		Integer urlHashCode = url.replaceAll("[{]", "").replaceAll("[}]", "").hashCode();
		
		// A cached parse result is looked up by that hash.
		DataRelationUrlMapPO drUrlMap = this.dataRelationUrlMapDao.getByHashCode(urlHashCode);
		Date nowDate = new Date();
		int date = 5;
		long oldId = 0;
		boolean toRefresh = false;
		if(drUrlMap == null){
			toRefresh = true;
		}else{
			Date oldDate = drUrlMap.getCreateDate();
			// The entry is refreshed when it is missing, has no date, has blank content, or is
			// more than 5 days old, that is more than 5 × 86,400,000 = 432,000,000 ms.
			if(oldDate == null || nowDate.getTime()-oldDate.getTime()>date*86400000L || Strings.isBlank(drUrlMap.getContent())){//5天更新一次
				toRefresh = true;
				oldId = drUrlMap.getId();
			}
		}
		
		// When parsing fails, nothing is deleted or saved, and the returned list holds null.
		if(toRefresh){
			drUrlMap = UrlParseUtil.parseUrl2PO(url);
			// The old row is deleted, with id 0 when there was none, before the fresh parse result
			// is saved.
			if(drUrlMap != null){
				this.dataRelationUrlMapDao.deleteById(oldId);
				this.dataRelationUrlMapDao.save(drUrlMap);
			}
		}
		
		// With showurl "on", the configured raw URL, placeholders included, becomes the subject,
		// and the image is cleared.
		if(null != c && drUrlMap != null && "on".equals(c.getShowurl())){
			drUrlMap.setSubject(c.getUrl());
			drUrlMap.setImgSrc(null);
		}
		// Always a one-element list.
		return CommonTools.newArrayList(drUrlMap);
	}
		
	private List<DocResourceBO> findDoc(DataRelationPO po) throws BusinessException{
		// Document ids come from the configuration, in the order set there.
		DocConfigs c = JSONUtil.parseJSONString(po.getConfigs(), DocConfigs.class);
		User user = AppContext.getCurrentUser();
		// Folder access needs one of the document menu codes together with the doc plugin.
		boolean hasResource = user.hasResourceCode("F04_docIndex") || user.hasResourceCode("F04_myDocLibIndex") || user.hasResourceCode("F04_accDocLibIndex") || user.hasResourceCode("F04_proDocLibIndex") || user.hasResourceCode("F04_eDocLibIndex") || user.hasResourceCode("F04_docLibsConfig");// 我的文档菜单
		hasResource = hasResource && AppContext.hasPlugin("doc");
		if(Strings.isNotEmpty(c.getDocIds())){
			List<DocResourceBO> docs = docApi.findDocResources(c.getDocIds());
			
			List<DocResourceBO> docFolders = new ArrayList<DocResourceBO>();
			// Folders are dropped unless the user has document access and open permission on them.
			// Files are always kept.
			for (DocResourceBO doc : docs) {
				if(doc.isFolder()
						&& (!hasResource || !docApi.hasOpenPermission(doc.getId(),user.getId()))){
					docFolders.add(doc);
				}
			}
			// Removes the folders collected above from the fetched list.
			docs.removeAll(docFolders);
			
			Map<Long,DocResourceBO> id2Doc = new HashMap<Long,DocResourceBO>();
			for (DocResourceBO doc : docs) {
				id2Doc.put(doc.getId(), doc);
			}
			
			List<DocResourceBO> docs2 = new ArrayList<DocResourceBO>();
			// Output follows the configured order. The creator name is "" when the member is
			// unknown, and folders get their next document number.
			for(Long docId : c.getDocIds()){
				DocResourceBO doc = id2Doc.get(docId);
				if(doc != null){
					V3xOrgMember member = orgManager.getMemberById(doc.getCreateUserId());
					if(member == null){
						doc.setCreateUserName("");
					}else{
						doc.setCreateUserName(member.getName());
					}
					doc.setFrName(ResourceUtil.getString(doc.getFrName()));
					if(doc.isFolder()){
						doc.setDocNum(docApi.getNextDocNum(doc.getId()));
					}
					docs2.add(doc);
				}
			}
			return docs2;
		}else{
			return Collections.emptyList();
		}
	}

	private List<ProjectBO> findProject(DataRelationPO po,Long templateId,Long summaryId) throws BusinessException{
		// Project ids come from the configuration. The list may be added to below.
		ProjectConfigs c = JSONUtil.parseJSONString(po.getConfigs(), ProjectConfigs.class);
		List<Long> projectIds = c.getProjectIds(); //业务管理员设置的项目id，json数组
		User user = AppContext.getCurrentUser();
		// 我的项目菜单
		if(!user.hasResourceCode("F02_projecttask")){
			// Users without the project-task resource see no projects at all.
			return Collections.emptyList();
		}
		/**
		 * 关联项目为空 但是设置了关联项目 且关联于公共数据关联项目 关联到了流程设置关联项目 
		 */
		if(Strings.isEmpty(projectIds)&&c.getHasProject()&&(_ONE.equals(po.getProcessId())&&String.valueOf(_ONE).equals(po.getActivityId()))){
			// 流程设置的项目ID
			CtpTemplate template = this.templateManager.getCtpTemplate(templateId);
			// For the default project relation with no ids configured, the summary's project is
			// used, or the template's project when the summary has none.
			Long projectId = colDataRelationHandler.getProjectIdBySummaryId(summaryId);
			if(projectId != null){
				projectIds.add(projectId);
			}else{
				if(template != null && template.getProjectId() != null){
					projectIds.add(template.getProjectId());
				}
			}
		}
		// Only projects the current user belongs to are shown.
		if(Strings.isNotEmpty(projectIds)){
			List<ProjectBO> projectList = this.projectApi.findProjectsByMemberId(AppContext.currentUserId());
			List<Long> hasAclProjectIds = new ArrayList<Long>();
			for(ProjectBO bo : projectList){
				hasAclProjectIds.add(bo.getId());
			}
			// retainAll keeps the user's projects that are also configured, in the user's order.
			hasAclProjectIds.retainAll(projectIds);//取交集
			if(!hasAclProjectIds.isEmpty()){
				List<ProjectBO> boList = this.projectApi.findProjectByIds(hasAclProjectIds);
				
				Map<Long,ProjectBO> id2Bo = new HashMap<Long,ProjectBO>();
				// With a page size, the first pageSize projects in the API's order are kept, then
				// listed in configured order. For example config [3, 1, 2], fetched [1, 2, 3] and
				// pageSize 2 give [1, 2].
				Integer pageSize = c.getPageSize();
				if(null != pageSize){
					pageSize = boList.size()>pageSize?pageSize:boList.size();
					for(int i=0;i<pageSize;i++){
						ProjectBO bo = boList.get(i);
						if(bo != null){
							id2Bo.put(bo.getId(), bo);
						}
					}
				}else{
					for(ProjectBO bo : boList){
						id2Bo.put(bo.getId(), bo);
					}
				}
				
				// Configured order is restored for the output.
				List<ProjectBO> sortedList = new ArrayList<ProjectBO>();	
				for(Long id : projectIds){
					if(id2Bo.get(id)!=null){
						sortedList.add(id2Bo.get(id));
					}
				}		
				return sortedList;
			}else{
				return Collections.emptyList();
			}
		}else{
			return Collections.emptyList();
		}
	}
		
	private Map<String,Object> findIndex(DataRelationPO po,Long formRecordid,CtpAffair affair,Long memberId,List<Map<String,Object>> pageCond) throws BusinessException{
		// The key holds {display name} placeholders, and fieldKey lists the chosen field ids.
		IndexConfigs c = JSONUtil.parseJSONString(po.getConfigs(), IndexConfigs.class);
		String fieldKey = c.getFieldKey();
		String key = c.getKey();
		
		// A blank key is returned unchanged.
		if(Strings.isNotBlank(key)){
			List<String> displayNames = new ArrayList<String>();
			String regex = "\\{(.+?)\\}";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(key);
			while(m.find()){
				String fieldName = m.group(1);//fieldName，例如：field0003
				if(displayNames.contains(fieldName)){
					continue;
				}
				displayNames.add(fieldName);
			}
			//fieldKey：业务管理员选择的字段，格式field0001,field0002
			List<String> fieldNames = new ArrayList<String>();
			String[] keys = fieldKey.split(",");
			for (int i = 0; i < keys.length; i++) {
				if(Strings.isNotBlank(keys[i]) && !fieldNames.contains(keys[i])){
					fieldNames.add(keys[i]);
				}
			}
			
			Map<String,String> fieldDataMap = new HashMap<String,String>();
			// The affair's form map supplies the form, the record and the context.
			Map<String,Object> formMap = this.colDataRelationHandler.getFormMapByAffairId(affair, memberId);
			// Without a form from the affair, the PO's object id and the given record are used.
			if(formMap.get("formAppId") == null){
				formMap.put("formAppId", po.getObjectId());
				formMap.put("recordid", formRecordid);
			}
			Map<String,String> fieldNameMap = c.getFieldNameMap();
			// Without a form, placeholders are filled from context by label. Otherwise they take
			// the field display values.
			if(formMap.get("formAppId") == null || _ONE.equals(formMap.get("formAppId"))){
				for(String displayName : displayNames){
					String value = getOutSystemValue(displayName, formMap);
					fieldDataMap.put(displayName, value);
				}
			}else{
				Long formAppId = (Long)formMap.get("formAppId");
				fieldDataMap=capFormManager.getFieldDisplayName(formAppId,(Long)formMap.get("recordid"), displayNames);
			}
			
			// Page input maps each field id to its display value and overrides the form value.
			Map<String,String> pageCondMap = new HashMap<String,String>();
			if(pageCond != null){
				for(Map<String,Object> pageValue : pageCond){
					pageCondMap.put((String)pageValue.get("fieldName"), (String)pageValue.get("fieldDisplyValue"));
				}
			}
						
			for(String displayName : displayNames){
				String fieldName = fieldNameMap.get(displayName);//fieldName 例如field0001
				// fieldNameMap turns the display name back into its field id, which is how page
				// input is matched to a placeholder.
				Object value = fieldDataMap.get(displayName);
				
				String pageCondValue = pageCondMap.get(fieldName);//弹出窗选择项目的value，如果存在就采用它
				if(Strings.isNotBlank(pageCondValue)){
					value = pageCondValue;
				}
				
				// A missing value becomes "", so the placeholder disappears from the key.
				if(value == null){
					value = "";
				}				
				key = key.replace("{"+displayName+"}", (String)value);
			}
		}
		
		Map<String,Object> map = new HashMap<String, Object>();
		// The page also learns whether the index plugin is present.
		boolean hasIndex = AppContext.hasPlugin("index");
		map.put("hasIndex", hasIndex);
		map.put("key",key);
		return map;
	}
	
    public List<Map<String, Object>> findFormSearchMoreCond(Long drPoId,Long affairId,Long recordId,String cacheId) throws NumberFormatException,BusinessException{
    	// Rebuilds the conditions for a form search relation, using page input saved in the shared
    	// map under cacheId.
    	DataRelationPO po = dataRelationDao.getById(drPoId);
		User user = AppContext.getCurrentUser();
		// The affair's member replaces the current user when an affair id is given.
		Long memberId = findAgentMemberId(affairId, user.getId());
		
		List<Map<String,Object>> pageCond = null;
		String pageCondJSON = "";
		// The cached entry is a map holding "pageCondJSON". A missing entry means no page
		// conditions.
		if(Strings.isNotBlank(cacheId)){
			Map<String,String> m = (Map<String,String>)V3xShareMap.get(cacheId);
			if(null != m){
				pageCondJSON = m.get("pageCondJSON");
			}
		}
		if(Strings.isNotBlank(pageCondJSON)){
			pageCond = (List<Map<String,Object>>)JSONUtil.parseJSONString(pageCondJSON, List.class);
		}
		
		CtpAffair affair = affairManager.get(affairId);
		Map<String,Object> param = findFormSearchCond(po,recordId,affair,memberId,pageCond);
		if(param != null){
			// Only the userCondition list from queryInfo is returned.
			Map<String,Object> jsonMap = (Map<String,Object>)JSONUtil.parseJSONString(param.get("queryInfo").toString(), Map.class);
			return (List<Map<String,Object>>)jsonMap.get("userCondition");
		}
		return Collections.emptyList();
    }
	    
    public List<Map<String, Object>> findFormStatMoreCond(Long drPoId,Long affairId,Long recordId,String cacheId) throws NumberFormatException,BusinessException{
    	// Statistics counterpart of findFormSearchMoreCond, building its conditions through
    	// findFormReportCond.
    	DataRelationPO po = dataRelationDao.getById(drPoId);
		User user = AppContext.getCurrentUser();
		Long memberId = findAgentMemberId(affairId, user.getId());
		
		List<Map<String,Object>> pageCond = null;
		String pageCondJSON = "";
		if(Strings.isNotBlank(cacheId)){
			Map<String,String> m = (Map<String,String>)V3xShareMap.get(cacheId);
			if(null != m){
				pageCondJSON = m.get("pageCondJSON");
			}
		}
		if(Strings.isNotBlank(pageCondJSON)){
			pageCond = (List<Map<String,Object>>)JSONUtil.parseJSONString(pageCondJSON, List.class);
		}
		
		CtpAffair affair = affairManager.get(affairId);
		// The statistics builder's result is read the same way, through its queryInfo.
		Map<String,Object> param = findFormReportCond(po,recordId,affair,memberId,pageCond);
		if(param != null){
			Map<String,Object> jsonMap = (Map<String,Object>)JSONUtil.parseJSONString(param.get("queryInfo").toString(), Map.class);
			return (List<Map<String,Object>>)jsonMap.get("userCondition");
		}
		return Collections.emptyList();
    }
	    

	private Long findAgentMemberId(Long affairId, Long currentUserId) {
		// Falls back to the current user when there is no affair, the id is -1, or the lookup
		// fails.
		Long ret = currentUserId;
		if(affairId != null && !Strings.equals(affairId,Long.valueOf(-1L))){
			//获取代理人Id
			CtpAffair affair = null;
			try {
				affair = affairManager.get(affairId);
			} catch (BusinessException e) {
				LOGGER.error("",e);
			}
			// The affair's member is used, so agents see the principal's conditions.
			if(affair != null){
				ret = affair.getMemberId();
			}
		}
		return ret;
	}
	@AjaxAccess
	public List<Map<String, Object>> findFormSearchCond(Long poId,Long affairId) throws NumberFormatException,BusinessException{
		// Previews a search relation's conditions from the affair alone, with no record id and no
		// page input.
		DataRelationPO po = dataRelationDao.getById(poId);
		User user = AppContext.getCurrentUser();
		//被代理人Id
		Long memberId = findAgentMemberId(affairId,user.getId());
		CtpAffair affair = affairManager.get(affairId);
		// An empty map, returned for a relation with no query id, also yields an empty list.
		Map<String,Object> cond = findFormSearchCond(po, null, affair, memberId, null);
		if(cond != null && cond.size()>0){
			Map<String,Object> jsonMap = (Map<String,Object>)JSONUtil.parseJSONString(cond.get("queryInfo").toString(), Map.class);
			return (List<Map<String,Object>>)jsonMap.get("userCondition");
		}
		return Collections.emptyList();
	}
	

	//预览条件
	@AjaxAccess
	public List<Map<String, Object>> findFormReportCond(Long poId,Long affairId) throws NumberFormatException, BusinessException{
		// Previews a statistics relation's conditions from the affair alone.
		DataRelationPO po = dataRelationDao.getById(poId);
		User user = AppContext.getCurrentUser();
		Long memberId = findAgentMemberId(affairId, user.getId());
		CtpAffair affair = affairManager.get(affairId);
		// "userCondition" inside "queryInfo" is returned, or "userConditions" for a CAP4 result;
		// an unconfigured relation (null result) yields an empty list.
		Map<String, Object> cond = this.findFormReportCond(po, null, affair, memberId, null);
		if (cond != null) {
			if (cond.get("queryInfo") == null) {
				return (List<Map<String, Object>>) cond.get("userConditions");
			}
			Map jsonMap = JSONUtil.parseJSONString(cond.get("queryInfo").toString(),Map.class);
			return (List<Map<String, Object>>) jsonMap.get("userCondition");
		}
		return Collections.emptyList();
	}
	
	// 数据关联-表单搜索
	private Map<String, Object> findFormSearchCond(DataRelationPO po,Long formRecordid, CtpAffair affair, Long memberId,
			List<Map<String, Object>> pageCond) throws NumberFormatException, BusinessException {
		
		// Builds search conditions for one relation. A null query id returns an empty map, and an
		// unknown CAP3 query returns null.
		FormSearchConfigs config = JSONUtil.parseJSONString(po.getConfigs(), FormSearchConfigs.class);
		if (config.getFormQueryId() != null) {
			List<FormCondItem> pageCondList = new ArrayList<FormCondItem>();
			// 添加页面输入的条件
			if (Strings.isNotEmpty(pageCond)) {
				// Page input is converted to condition items before it is added.
				List<FormCondItem> condItemList = ParamUtil.mapsToBeans(pageCond, FormCondItem.class, false);
				if (condItemList != null) {
					pageCondList.addAll(condItemList);
				}
			}
			// The affair's form map is extended with the page conditions, which both builders
			// read.
			Map<String,Object> formMap = colDataRelationHandler.getFormMapByAffairId(affair, memberId);
			formMap.put("pageCondList", pageCondList);
			// Without a form from the affair, the PO's object id and the given record are used.
			if(formMap.get("formAppId") == null){
				formMap.put("formAppId",po.getObjectId());
				formMap.put("recordid",formRecordid);
			}
			
			// The configured condition items, whose values name the form fields supplying them.
			List<FormCondItem> citems = config.getCustomCondItemList();
			String queryId = config.getFormQueryId();
			// CAP4 is decided here by the PO's object id, while buildFormConfig decides again by
			// the form map's form app id.
			boolean isCAP4 = capFormManager.isCAP4Form(po.getObjectId().longValue());
			FormQueryBean qBean = null;
			if(isCAP4){
				// CAP4 needs no CAP3 query, so a stub with form id -1 stands in for it.
				qBean = new FormQueryBean();
				qBean.setFormId(-1L);
			}else{
				qBean = formApi4Cap3.getQuery(Long.valueOf(queryId));
			}
			if (qBean == null) {
				return null;
			}else{
				// setEff is always true here, so the builder produces conditions.
				return this.buildFormConfig(config.getFormQueryId(), formMap, citems, config.getShowColNameList(), qBean.getFormId(),true);
			}
		}else{
			return new HashMap<String, Object>();
		}
	}
	
	// 数据关联-表单统计
	private Map<String, Object> findFormReportCond(DataRelationPO po,Long formRecordid, CtpAffair affair, Long memberId,
			List<Map<String, Object>> pageCond) throws NumberFormatException, BusinessException {
		// Builds statistics conditions for one relation. A null query id returns null.
		FormStatConfigs configs = JSONUtil.parseJSONString(po.getConfigs(), FormStatConfigs.class);
		if (configs.getFormQueryId() != null) {
			List<FormCondItem> pageCondList = new ArrayList<FormCondItem>();
			// 添加页面输入的条件
			if (Strings.isNotEmpty(pageCond)) {
				List<FormCondItem> condItemList = ParamUtil.mapsToBeans(pageCond, FormCondItem.class, false);
				if (condItemList != null) {
					pageCondList.addAll(condItemList);
				}
			}
			// The form map is extended with the page conditions, as in the search builder.
			Map<String,Object> formMap = colDataRelationHandler.getFormMapByAffairId(affair, memberId);
			
			formMap.put("pageCondList", pageCondList);
			if(formMap.get("formAppId") == null){
				formMap.put("formAppId",po.getObjectId());
				formMap.put("recordid",formRecordid);
			}
			
			List<FormCondItem> citems = configs.getCustomCondItemList();
			List<String> showItems = configs.getShowColNameList();
			String statId = configs.getFormQueryId();
			// The report definition is fetched through the CAP3 API before the CAP4 check. Only
			// the CAP3 branch uses it.
			ReportDefinition reportDefinition = formApi4Cap3.getReportDefinition(Long.valueOf(statId));
			Long formAppId = (Long)formMap.get("formAppId");
			Long bId = null;
			boolean isCAP4 = capFormManager.isCAP4Form(formAppId);
			Map<String, Object> resultMap = new HashMap<String, Object>();
			// capType defaults to 3 and is switched to 4 only for CAP4 forms.
			resultMap.put("capType", 3);
			if(isCAP4){
				// CAP4 reads the configs as search configs and runs the report query, with the
				// page size taken from the statistics configs.
				FormSearchConfigs config = JSONUtil.parseJSONString(po.getConfigs(), FormSearchConfigs.class);
				FlipInfo flipInfo = new FlipInfo();
				flipInfo.setSize(configs.getPageSize());
				ReportResult reportResult = findFormSearch4CAP4(po, formRecordid, affair, memberId, pageCond,config,flipInfo);
				// Report rows go under "data" and column data, when present, under "coldata".
				resultMap.put("data", (List<List<Object>>)reportResult.get("data"));
				if(reportResult.get("colData") != null){
					resultMap.put("coldata", (List<Map<String, Object>>)reportResult.get("colData"));
				}
				resultMap.put("userConditions", reportResult.get("userConditions"));
				resultMap.put("show", reportResult.get("show"));
				resultMap.put("capType", 4);
				return resultMap;
			}else{
				// A missing report definition returns null.
				if(reportDefinition == null){
					return null;
				}else{
					bId = reportDefinition.getFormId();
					// The builder's queryInfo is merged with capType.
					resultMap.putAll(this.buildFormConfig(configs.getFormQueryId(),formMap,citems, showItems, bId,true));
				}
			}
			
			return resultMap;
			
		}else{
			return null;
		}
	}
	/**
	 * Converts text to the given numeric or Boolean type. Blank text and any other type come back
	 * unchanged as the original string.
	 */
	private Object parseType(String text, Class<?> type) {
		Object value = text;
		if (Strings.isNotBlank(text)) {
			// BigDecimal throws on text that is not a number. The NumberUtils conversions below
			// return 0 instead, so "12.5" read as Integer gives 0.
			if (BigDecimal.class.equals(type)) {
				value = new BigDecimal(text);
			}
			else if (Short.class.equals(type)) {
				value = NumberUtils.toShort(text);
			}
			else if (Integer.class.equals(type)) {
				value = NumberUtils.toInt(text);
			}
			else if (Long.class.equals(type)) {
				value = NumberUtils.toLong(text);
			}
			else if (Float.class.equals(type)) {
				value = NumberUtils.toFloat(text);
			}
			else if (Double.class.equals(type)) {
				value = NumberUtils.toDouble(text);
			}
			else if (Boolean.class.equals(type)) {
				value = Boolean.valueOf(text);
			}
		}
		return value;
	}
	/**
	 * Maps field types to Java types: DATETIME → Date, TIMESTAMP → Timestamp, DECIMAL →
	 * BigDecimal, and anything else → String.
	 */
	private Class<?> getCls(String type) {
		Class<?> cls = String.class;
		if (Enums.FieldType.DATETIME.name().equals(type)) {
			cls = Date.class;
		}
		else if (Enums.FieldType.TIMESTAMP.name().equals(type)) {
			cls = Timestamp.class;
		}
		else if (Enums.FieldType.DECIMAL.name().equals(type)) {
			cls = BigDecimal.class;
		}
		return cls;
	}
	// 第三方系统
	private String getOutSystemValue(String fieldName, Map<String, Object> map) {
		// Matches placeholders by localised label, so the labels must be distinct. Labels with no
		// branch yield "".
		String value = "";
		if (Strings.isNotBlank(fieldName)) {
			if (ResourceUtil.getString("datarelation.field.title1.js").equals(fieldName)) {
				value = Functions.showMemberName((Long)map.get("startMemberId"));
			}
			else if (ResourceUtil.getString("datarelation.field.title2.js").equals(fieldName)) {
				// The date and date-time labels use the current time, not the start date from the
				// map.
				value = DateUtil.format(new Date(), "yyyy-MM-dd");
			}
			else if (ResourceUtil.getString("datarelation.field.title3.js").equals(fieldName)) {
				value = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm");
			}
			else if (ResourceUtil.getString("datarelation.field.title4.js").equals(fieldName)) {
				value = Functions.showOrgAccountName((Long)map.get("startAccountId"));
			}
			else if (ResourceUtil.getString("datarelation.field.title5.js").equals(fieldName)) {
				value = Functions.showDepartmentName((Long)map.get("startDeptId"));
			}
			else if (ResourceUtil.getString("datarelation.field.title6.js").equals(fieldName)) {
				value = Functions.showOrgPostName((Long)map.get("startPostId"));
			}
			else if (ResourceUtil.getString("datarelation.field.title7.js").equals(fieldName)) {
				value = Functions.showMemberLeave((Long)map.get("startMemberId"));
			}
		}
		return value;
	}
	/**
	 * 保存数据关联
	 */
	@Override
	public void save(DataRelationPO dataRelation) {
		dataRelationDao.save(dataRelation);
	}
	/**
	 * 更新一条记录
	 */
	@Override
	public void update(DataRelationPO dataRelation) {
		dataRelationDao.update(dataRelation);
	}
	/**
	 * 批量更新
	 */
	@Override
	public void updateDataRelationPOs(List<DataRelationPO> pos) {
		dataRelationDao.updateDataRelationPOs(pos);
	}
	@Override
	public void deleteById(Long id){
		dataRelationDao.deleteById(id);
	}
	@Override
	@AjaxAccess
	public String getSenderAffairId (String objectId) throws BusinessException{
		// A blank id gives null. A non-numeric id throws NumberFormatException.
		if(Strings.isBlank(objectId)){
			return null;
		}
		Long _objctId = Long.valueOf(objectId);
		CtpAffair senderAffair = affairManager.getSenderAffair(_objctId);
		if(null != senderAffair){
			return String.valueOf(senderAffair.getId());
		}
		return null;
	}
	/**
	 * 表单 针对URL字段，图片字段做一次特殊处理
	 * */
	@Override
	@AjaxAccess
	public Map<String, Object> fixUrlFieldAndImageField(String formQueryId) throws BusinessException{
		// Only CAP3 queries are inspected. An unknown query or form returns both lists empty.
		List<String> urlFieldList = new ArrayList<String>();
        List<String> imageDisList = new ArrayList<String>();
        Map<String, Object> map = new HashMap<String, Object>();
        if (Strings.isNotBlank(formQueryId)) {
			
			FormQueryBean formQueryBean = this.formApi4Cap3.getQuery(Long.valueOf(formQueryId));
			com.rentedex.ctp.form.bean.FormBean formBean = null;
			if (formQueryBean != null) {
				formBean = formQueryBean.getFormBean();
			}
			if (null != formBean) {
	        	List<FormFieldBean> allfieldList = formBean.getAllFieldBeans();
	        	urlFieldList.addAll(FormUtil.findUrlFieldList(allfieldList));
	        	
	        	for (FormFieldBean ffb : allfieldList) {
					// Image list entries are the field names of fields marked to display as
					// images.
					if(ffb.isDisplayImage()){
						imageDisList.add(ffb.getName());
					}
				}
	        	
			}
			
		}
        map.put("urlFieldList", urlFieldList);
        map.put("imageDisList", imageDisList);
		
		return map;
	}
	
	/**
	 * Returns fresh clones of the default configuration rows (process -1), loading and caching
	 * them on the first request.
	 */
	private List<DataRelationPO> findDefaultConfig(String activityId,Integer dataRelationType){
		Map<String,Object> params = new HashMap<String, Object>();
		String aId = null;
		Long processId = _ONE;
		// "start" keeps its own defaults, and every other node shares those under activity "-1".
		if("start".equals(activityId)){
			aId = "start";
		}else{
			aId = _ONE.toString();
		}
		params.put("processId", processId);
		params.put("activityId", aId);
		
		// For example process -1, activity "start" and type key k give the key
		// "data_relation_df-1start" followed by k.
		StringBuilder casheKey = new StringBuilder("data_relation_df");
		casheKey.append(processId);
		casheKey.append(aId);
		if(null != dataRelationType){
			casheKey.append(dataRelationType);
			params.put("dataType", dataRelationType);
		}
		List<DataRelationPO> dataRelationPOs = null;
		String key = casheKey.toString();
		List<DataRelationPO> cashePOs = this.defConfigCache.get(key);
		// A miss caches whatever the DAO returns, including an empty list.
		if(cashePOs == null){
			cashePOs = dataRelationDao.findBy(params);
			this.defConfigCache.put(key, cashePOs);
		}
		if(Strings.isNotEmpty(cashePOs)){
			dataRelationPOs = new ArrayList<DataRelationPO>(cashePOs.size());
			int len = cashePOs.size();
			for(int i=0;i<len;i++){
				DataRelationPO cachedPo = cashePOs.get(i);
				try {
					// Clones let callers change or append to the list without touching the cache.
					// A PO that fails to clone is logged and left out.
					DataRelationPO p = this.clone(cachedPo);
					dataRelationPOs.add(p);
				} catch (CloneNotSupportedException e) {
					LOGGER.error("克隆默认配置失败", e);
				}
			}
		}else{
			// An empty result is returned as a new list, so callers cannot add to the cached one.
			dataRelationPOs = new ArrayList<DataRelationPO>(cashePOs);
		}
		return dataRelationPOs;
	}
	
	/** 重写克隆  */
	private DataRelationPO clone(DataRelationPO o) throws CloneNotSupportedException{
		// The id is set again on the copy after cloning.
		DataRelationPO p = (DataRelationPO)o.clone();
		p.setId(o.getId());
		return p;
	}
	@Override
	public DataRelationPO getDataRelationPOByCache(Long id) {
		// Scans every cached default list and returns a clone of the first PO with this id, or
		// null when none matches.
		if(this.defConfigCache != null){
			for(String key : this.defConfigCache.keySet()){
				List<DataRelationPO> list = this.defConfigCache.get(key);
				if(Strings.isNotEmpty(list)){
					for (DataRelationPO po : list) {
						if(po.getId().equals(id)){
							try {
								return clone(po);
							} catch (CloneNotSupportedException e) {
								LOGGER.error("", e);
							}
						}
					}
				}
			}
		}
		return null;
	}
	@SuppressWarnings("unused")
	private FormFieldComBean.FormFieldComEnum findFieldRealInputType(FormFieldBean realBean){
		// The final input type, when not blank, overrides the bean's own input type.
		FormFieldComBean.FormFieldComEnum inputTypeEnum = realBean.getInputTypeEnum();
		String finalInputType = realBean.getFinalInputType(true);
		if(Strings.isNotBlank(finalInputType)){
			inputTypeEnum = FormFieldComBean.FormFieldComEnum.getEnumByKey(finalInputType);
		}
		return inputTypeEnum;
	}
	public <T extends BaseConfigVO> T getBaseConfigVO(DataRelationPO po) {
		// The VO is parsed from the PO's configs, then the PO itself is attached to it.
		T config = initConfigsToVO(po);
		config.setPo(po);
		return config;
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends BaseConfigVO> T initConfigsToVO(DataRelationPO po){
		// Types without a case fall back to TemplateSendConfigVO.
		Class<? extends Object> cls = TemplateSendConfigVO.class;
		switch(po.getDataTypeEnum()){
			case templateSend:
				cls = TemplateSendConfigVO.class;
				break;
			case templateDeal:
				cls = TemplateDealConfigVO.class;
				break;
			case outSystem:
				cls = OutSystemConfigVO.class;
				break;
			case formSearch:
				cls = FormSearchConfigVO.class;
				break;
			case formStat:
				cls = FormStatConfigVO.class;
				break;
			case project:
				cls = ProjectConfigVO.class;
				break;
			case doc:
				cls = DocConfigVO.class;
				break;
			case index:
				cls = IndexConfigVO.class;
				break;
			case selfColl:
				cls = SelfCollConfig.class;
				break;
			case traceWorkflow:
				cls = TraceWorkflowVO.class;
				break;
			case otherReport:
				cls = OtherReportConfigVo.class;
				break;
		}
		String configs = po.getConfigs();
		// A blank configs string parses as "{}", so the VO gets its default values.
		if(Strings.isBlank(configs)){
			configs ="{}";
		}
		// The cast is unchecked. The caller's expected VO type must match the PO's data type, or
		// the caller's own cast fails.
		return (T)JSONUtil.parseJSONString(configs, cls);
	}
	

	@Override
	public DataRelationPO getById(Long id) {
		return dataRelationDao.getById(id);
	}
	
	public void setDataRelationDao(DataRelationDao dataRelationDao) {
		this.dataRelationDao = dataRelationDao;
	}

	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}

	public void setProjectApi(ProjectApi projectApi) {
		this.projectApi = projectApi;
	}

	public void setColDataRelationHandler(DataRelationHandler colDataRelationHandler) {
		this.colDataRelationHandler = colDataRelationHandler;
	}

	public void setDataRelationUrlMapDao(DataRelationUrlMapDao dataRelationUrlMapDao) {
		this.dataRelationUrlMapDao = dataRelationUrlMapDao;
	}

	public void setDocApi(DocApi docApi) {
		this.docApi = docApi;
	}

	public void setOrgManager(OrgManager orgManager){
		this.orgManager = orgManager;
	}

	public void setAffairManager(AffairManager affairManager) {
		this.affairManager = affairManager;
	}
	
	public TraceWorkflowManager getTraceWorkflowManager() {
		return traceWorkflowManager;
	}

	public void setTraceWorkflowManager(TraceWorkflowManager traceWorkflowManager) {
		this.traceWorkflowManager = traceWorkflowManager;
	}
	
	@Override
	public List<DataRelationPO> findDataRelationPOsByProcessId(Long processId)
			throws BusinessException {
		return dataRelationDao.findDataRelationPOsByProcessId(processId);
	}
	
	@Override
	public DataRelationPO get(Long dataRelationPOId) {
		return dataRelationDao.getById(dataRelationPOId);
	}
	
	public FormApi4Cap4 getFormApi4Cap4() {
		return formApi4Cap4;
	}

	public void setFormApi4Cap4(FormApi4Cap4 formApi4Cap4) {
		this.formApi4Cap4 = formApi4Cap4;
	}
	public FormApi4Cap3 getFormApi4Cap3() {
		return formApi4Cap3;
	}

	public void setFormApi4Cap3(FormApi4Cap3 formApi4Cap3) {
		this.formApi4Cap3 = formApi4Cap3;
	}

}
