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

public class DataRelationManagerImpl implements DataRelationManager, DataRelationApi {

    private final static Log LOGGER = CtpLogFactory.getLog(DataRelationManagerImpl.class);
    private DataRelationDao dataRelationDao;
    private DataRelationUrlMapDao dataRelationUrlMapDao;
    private FormApi4Cap3 formApi4Cap3;
    private TemplateManager templateManager;
    private ProjectApi projectApi;
    private DataRelationHandler colDataRelationHandler;
    private DocApi docApi;
    private OrgManager orgManager;
    private AffairManager affairManager;
    private TraceWorkflowManager traceWorkflowManager;
    private CAPFormManager capFormManager;
    private FormApi4Cap4 formApi4Cap4;
	private ReportApi reportApi;
    
    
    public void setCapFormManager(CAPFormManager capFormManager) {
		this.capFormManager = capFormManager;
	}

    public void setReportApi(ReportApi reportApi) {
		this.reportApi = reportApi;
	}

	/**
	 * Compare with equals, not ==, because request ids arrive as boxed Long values.
	 */
	private static final Long _ONE = new Long(-1);// 值为-1的默认ID，项目的默认配置挂在这里

    /**
     * Milliseconds in one day: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long oneDate = 24l * 60l * 60l * 1000l;

    private static final long WF_TRACE_ID = 999999l; // 跟踪流程的ID号

    private Map<String, List<DataRelationPO>> defConfigCache = new ConcurrentHashMap<String, List<DataRelationPO>>();

    /**
     * 查询关联数据内容
     */
    @AjaxAccess
    public Map<String, Object> findByDataRelationIds(Map<String, Object> params) throws BusinessException, SQLException {
        String activityId = ParamUtil.getString(params, "activityId", "");
        String DR = ParamUtil.getString(params, "DR", "");
        String nodePolicy = ParamUtil.getString(params, "nodePolicy", "");
        Long senderId = ParamUtil.getLong(params, "senderId", null);
        Long templateId = ParamUtil.getLong(params, "templateId", null);
        Long affairId = ParamUtil.getLong(params, "affairId", null);
        // affairState stays null when absent, so the sent/waiting-to-send check in
        // findSelfCollConfig2 does not match.
        Integer affairState = ParamUtil.getInt(params, "affairState", null, false);
        Long formRecordid = null;
        String formMasterId = ParamUtil.getString(params, "formMasterId", "");
        // Only an optional minus sign followed by digits is parsed; anything else leaves
        // formRecordid null. Digits beyond the Long range still make Long.valueOf throw
        // NumberFormatException.
        if (Strings.isNotBlank(formMasterId) && formMasterId.matches("[-]{0,1}[\\d]+?")) {
            formRecordid = Long.valueOf(formMasterId);
        }
        Long summaryId = ParamUtil.getLong(params, "summaryId", null);
        Long memberId = ParamUtil.getLong(params, "memberId", null);
        Long projectId = ParamUtil.getLong(params, "projectId", null);
        @SuppressWarnings("unchecked")
        List<String> poIds = (List<String>)params.get("poIds");
        LOGGER.info("关联数据日志findByDataRelationIds入口参数：activityId=" + activityId + ",DR=" + DR + ",nodePolicy="
                + nodePolicy + ",senderId=" + senderId + ",templateId=" + templateId + ",affairId=" + affairId
                + ",formRecordid=" + formRecordid + ",summaryId=" + summaryId + ",memberId=" + memberId + ",projectId="
                + projectId);
        @SuppressWarnings("unchecked")
        Map<String, List<Map<String, Object>>> pageCond = (Map<String, List<Map<String, Object>>>)params
                .get("pageConditions");
        Map<String, Object> map = new HashMap<String, Object>();
        if (Strings.isNotEmpty(poIds)) {
            Map<String, Object> param = new HashMap<String, Object>();
            List<Long> poIds2 = new ArrayList<Long>();
            for (String poId : poIds) {
                LOGGER.info("关联数据日志poId=" + poId);
                // A non-numeric id throws NumberFormatException and aborts the whole request.
                poIds2.add(Long.valueOf(poId));
            }
            param.put("id", poIds2);
            // poList is passed as null, so this call only returns VOs and adds nothing to any
            // list.
            List<BaseConfigVO> selfConfigList = findSelfCollConfig2(poIds2, affairId, null, projectId, affairState,
                    templateId);
            List<DataRelationPO> poList = new ArrayList<DataRelationPO>();
            Boolean hasDefaultProjectConfig = false;
            Boolean hasSelfCollConfig = false;
            for (BaseConfigVO baseConfig : selfConfigList) {
                if (baseConfig instanceof SelfCollConfig) {
                    SelfCollConfig selfConfig = (SelfCollConfig)baseConfig;
                    // A built-in self entry is used only when one of the requested ids is its own.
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
            // With a template and no DR, the default template config replaces poList outright, so
            // any self or project entries collected above are dropped.
            if (templateId != null && Strings.isBlank(DR)) {
                if ("start".equals(activityId)) {
                    poList = this.findDefaultConfig(activityId, DataTypeEnum.templateSend.key);
                }
                else {
                    poList = this.findDefaultConfig(activityId, DataTypeEnum.templateDeal.key);
                }
            }
            // The stored rows for the requested ids are used when nothing matched, or when only
            // the default project config matched without a self config; this also replaces
            // whatever poList held.
            if (poList.isEmpty() || (hasDefaultProjectConfig && !hasSelfCollConfig)) {
                poList = dataRelationDao.findBy(param);
            }
            // Trace-workflow entries are added only after the two replacement steps above, so they
            // stay in the list whichever source poList ended up coming from.
            for (BaseConfigVO baseConfig : selfConfigList) {
                if (baseConfig instanceof TraceWorkflowVO) {
                    TraceWorkflowVO traceWorkflow = (TraceWorkflowVO)baseConfig;
                    poList.add(traceWorkflow.getDataRelationPO());
                }
            }
            // The affair is read once and shared by every branch that needs it.
            CtpAffair affair = affairManager.get(affairId);
            for (DataRelationPO po : poList) {
                Long key = po.getId();
                String keyStr = String.valueOf(key);
                if (po != null) {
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
    	Map<String, Object> reMap = new HashMap<String, Object>();//结果Map
		// Duplicate field names are read only once; a HashSet keeps no order, so the result has no
		// fixed field order.
		Set<String> fieldNameList = new HashSet<String>(condFieldNameList);//去重
		boolean isCap4Form = capFormManager.isCAP4Form(formAppId);
		if(isCap4Form){//CAP4的流程
			//从session中获取formDataMaster，遍历获取推送值
			FormDataMasterBean dataBeanCap4= formApi4Cap4.getSessioMasterDataBean(formMasterId);
			if(dataBeanCap4!=null){
				for(String fieldName:fieldNameList){
					Object value=dataBeanCap4.getFieldValue(fieldName);
					// A null value becomes an empty string so every requested field still appears
					// in the result.
					reMap.put(fieldName, null==value?"":value);
				}
			}
		}else{//CAP3的流程
			com.rentedex.ctp.form.bean.FormDataMasterBean dataBean = formApi4Cap3.getSessioMasterDataBean(formMasterId);
			if(dataBean!=null){
				for(String fieldName:fieldNameList){
					try {
						FormFieldBean fieldBean = dataBean.getFieldBeanByFieldName(fieldName);
			            // A sub-table field gives one entry per sub row, keyed by field name plus
			            // that row's formmainId, for example name_123; a master field gives a
			            // single entry.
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

        // With a blank activityDataId an empty immutable list goes to initConfigs and nothing is
        // cached.
        List<DataRelationPO> configList = Collections.emptyList();
        if (Strings.isNotBlank(activityDataId)) {
            configList = (List<DataRelationPO>)V3xShareMap.getReserved(activityDataId);
            if (configList == null) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("activityDataId", activityDataId);
                configList = dataRelationDao.findBy(params);
                // An empty result is not cached, so an activityDataId with no config hits the DAO
                // again on every call.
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
        return this.initConfigs(configList, activityId, AppContext.getCurrentUser(), false, null, null);
    }

    @AjaxAccess
    public List<BaseConfigVO> findByTempAndActive(String DR, String activityId) throws BusinessException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("activityDataId", DR);
        List<DataRelationPO> dataRelationPOs = dataRelationDao.findBy(params);
        return this.initConfigs(dataRelationPOs, activityId, AppContext.getCurrentUser(), false, null, null);
    }

    @AjaxAccess
    public List<BaseConfigVO> findRelationDatasByDR(Map<String, Object> params) throws BusinessException {
        Long templateId = ParamUtil.getLong(params, "templateId", null);
        String activityId = ParamUtil.getString(params, "activityId", "");
        // escapeSql doubles single quotes, so the escaped value, not the raw input, reaches the
        // lookups and the log below.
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

        // The trace entry is offered whether or not a template id is given, and it always comes
        // first in the result.
        DataRelationPO po0 = this.initTraceWorkflow(summaryId, activityId, memberId);
        if (po0 != null) {
            r_list.add((TraceWorkflowVO)this.getBaseConfigVO(po0));
        }

        if (templateId != null) {

            Map<String, Object> m = new HashMap<String, Object>();
            List<DataRelationPO> dataRelationPOs = null;
            if (Strings.isNotBlank(DR)) {
                m.put("activityDataId", DR);
                dataRelationPOs = dataRelationDao.findBy(m);
            }
            // 如果没有配置任何dr，则使用默认配置
            Boolean hasConfigProject = false;
            // Strings.isEmpty covers both the null list left by a blank DR and an empty DAO
            // result.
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
                for (DataRelationPO po : dataRelationPOs) {
                    if (po.getDataTypeEnum() == DataTypeEnum.project) {
                        hasConfigProject = true;
                        break;
                    }
                }
            }
            // The project default, stored under the -1 id, is appended only when no project entry
            // is configured and projectId is a real project (not null, not -1); only the first
            // default row is used.
            if (!hasConfigProject && projectId != null && !_ONE.equals(projectId)) {
                List<DataRelationPO> dataRelationPOs2 = this.findDefaultConfig(_ONE.toString(), DataTypeEnum.project.key);
                // When DR was blank and no default config exists, dataRelationPOs can be null and
                // no project entry is added.
                if (dataRelationPOs != null && !dataRelationPOs2.isEmpty()) {
                    DataRelationPO po1 = dataRelationPOs2.get(0);
                    dataRelationPOs.add(po1);
                }
                if (dataRelationPOs != null) {
                    LOGGER.info("dataRelationPOs.size()2=" + dataRelationPOs.size());
                }
            }
            Map<String, Object> param = new HashMap<String, Object>();
            // isM3 is passed on as an empty string when the request does not set it.
            param.put("isM3", ParamUtil.getString(params, "isM3", ""));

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
        List<Long> list = new ArrayList<Long>();
        DataRelationPO po0 = this.initTraceWorkflow(summaryId, activityId, memberId);
        if (po0 != null) {
            // The marker id makes findSelfCollConfig2 add the trace entry; with no trace PO the
            // list stays empty.
            list.add(WF_TRACE_ID);
        }
        return this.findSelfCollConfig2(list, affairId, null, projectId, affairState, null);
    }

    public List<BaseConfigVO> findSelfCollConfig(Long affairId, Long projectId) throws BusinessException {
        // An empty id list means no trace entry and no filtering of the project entry.
        return this.findSelfCollConfig2(new ArrayList<Long>(), affairId, null, projectId, null, null);
    }

    /**
     * 获得待发/已发的关联配置，如果poList参数不为空，则把生成的po加入其中
     */
    private List<BaseConfigVO> findSelfCollConfig2(List<Long> poIds, Long affairId, List<DataRelationPO> poList,
            Long projectId, Integer affairState, Long templateId) throws BusinessException {
        List<BaseConfigVO> list = new ArrayList<BaseConfigVO>();
        DataRelationPO po0 = null;
        // The trace entry is built in code, not read from the DAO, and only when the 999999 marker
        // id is among the requested ids.
        if (poIds.contains(WF_TRACE_ID)) {
            po0 = this.createWFTracePO();
            list.add((TraceWorkflowVO)this.getBaseConfigVO(po0));
        }
        // Passing templateId avoids this early return; the Map overload always passes null, so
        // there the affair state alone decides whether the two built-in entries are produced.
        if (templateId == null && (Integer.valueOf(StateEnum.col_sent.key()).equals(affairState) || Integer
                .valueOf(StateEnum.col_waitSend.key()).equals(affairState))) {
            return list;// 非模板的待发和已发不处理
        }

        // Fixed ids 10000 and 10001 give the two built-in entries the same result-map keys on
        // every call.
        DataRelationPO po1 = new DataRelationPO();
        po1.setId(10000l);
        po1.setTitle("");
        po1.setSubject(ResourceUtil.getString("datarelation.plate.title1.js"));
        // The two built-in entries differ only in these flags: this one lists items sent to me,
        // the next one items sent to others.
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
        // The project entry is added only for a real project id, and only if it was requested; an
        // empty poIds list means every entry is wanted.
        if (projectId != null && !_ONE.equals(projectId)) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("dataType", DataTypeEnum.project.key);
            params.put("processId", _ONE);
            params.put("activityId", _ONE.toString());
            List<DataRelationPO> dataRelationPOs2 = dataRelationDao.findBy(params);
            DataRelationPO po3 = dataRelationPOs2.get(0);
            if (Strings.isEmpty(poIds) || poIds.contains(po3.getId())) {
                list.add((ProjectConfigVO)this.getBaseConfigVO(po3));
                if (poList != null) {
                    poList.add(po3);
                }
            }
        }
        if (poList != null) {
            if (po0 != null) {
                poList.add(po0);
            }
            poList.add(po1);
            poList.add(po2);
        }
        return list;
    }

}
