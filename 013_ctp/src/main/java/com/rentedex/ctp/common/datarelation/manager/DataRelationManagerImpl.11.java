package com.rentedex.ctp.common.datarelation.manager;
import com.rentedex.apps.doc.api.DocApi;
import com.rentedex.apps.project.api.ProjectApi;
import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormFieldComEnum;
import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.datarelation.api.DataRelationApi;
import com.rentedex.ctp.common.datarelation.bo.FormCondItem;
import com.rentedex.ctp.common.datarelation.dao.DataRelationDao;
import com.rentedex.ctp.common.datarelation.dao.DataRelationUrlMapDao;
import com.rentedex.ctp.common.datarelation.po.DataRelationPO;
import com.rentedex.ctp.common.datarelation.po.json.FormSearchConfigs;
import com.rentedex.ctp.common.datarelation.po.json.FormStatConfigs;
import com.rentedex.ctp.common.datarelation.vo.BaseConfigVO;
import com.rentedex.ctp.common.datarelation.vo.DocConfigVO;
import com.rentedex.ctp.common.datarelation.vo.FormSearchConfigVO;
import com.rentedex.ctp.common.datarelation.vo.FormStatConfigVO;
import com.rentedex.ctp.common.datarelation.vo.IndexConfigVO;
import com.rentedex.ctp.common.datarelation.vo.OtherReportConfigVo;
import com.rentedex.ctp.common.datarelation.vo.OutSystemConfigVO;
import com.rentedex.ctp.common.datarelation.vo.ProjectConfigVO;
import com.rentedex.ctp.common.datarelation.vo.SelfCollConfig;
import com.rentedex.ctp.common.datarelation.vo.TemplateDealConfigVO;
import com.rentedex.ctp.common.datarelation.vo.TemplateSendConfigVO;
import com.rentedex.ctp.common.datarelation.vo.TraceWorkflowVO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.common.trace.manager.TraceWorkflowManager;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.engine.api.bo.ReportResult;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.v3x.common.taglibs.functions.Functions;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;

public class DataRelationManagerImpl implements DataRelationManager ,DataRelationApi{
	
    private static final Log LOGGER = CtpLogFactory.getLog(DataRelationManagerImpl.class);
	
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
	
	private static final Long _ONE = Long.valueOf(-1);	
	
	private Map<String,List<DataRelationPO>> defConfigCache = new ConcurrentHashMap<String,List<DataRelationPO>>();
	

	//预览条件
	@AjaxAccess
	public List<Map<String, Object>> findFormReportCond(Long poId,Long affairId) throws NumberFormatException, BusinessException{
		// The affair's form data is read as the agent member when one applies, not always as the
		// current user.
		DataRelationPO po = dataRelationDao.getById(poId);
		User user = AppContext.getCurrentUser();
		Long memberId = findAgentMemberId(affairId, user.getId());
		CtpAffair affair = affairManager.get(affairId);
		// Only "userCondition" inside "queryInfo" is returned; an unconfigured relation (null
		// result) yields an empty list.
		Map<String, Object> cond = this.findFormReportCond(po, null, affair, memberId, null);
		if (cond != null) {
			Map jsonMap = JSONUtil.parseJSONString(cond.get("queryInfo").toString(),Map.class);
			return (List<Map<String, Object>>) jsonMap.get("userCondition");
		}
		return Collections.emptyList();
	}
	
	// 数据关联-表单搜索
	private Map<String, Object> findFormSearchCond(DataRelationPO po,Long formRecordid, CtpAffair affair, Long memberId,
			List<Map<String, Object>> pageCond) throws NumberFormatException, BusinessException {
		
		// Without a form query id this returns an empty map rather than null; a query that cannot
		// be found returns null.
		FormSearchConfigs config = (FormSearchConfigs)JSONUtil.parseJSONString(po.getConfigs(), FormSearchConfigs.class);
		if (config.getFormQueryId() != null) {
			List<FormCondItem> pageCondList = new ArrayList<FormCondItem>();
			// 添加页面输入的条件
			if (Strings.isNotEmpty(pageCond)) {
				List<FormCondItem> condItemList = ParamUtil.mapsToBeans(pageCond, FormCondItem.class, false);
				if (condItemList != null) {
					pageCondList.addAll(condItemList);
				}
			}
			Map<String,Object> formMap = colDataRelationHandler.getFormMapByAffairId(affair, memberId);
			formMap.put("pageCondList", pageCondList);
			// The relation's own form and the given record id are used only when the affair
			// supplies no form of its own.
			if(formMap.get("formAppId") == null){
				formMap.put("formAppId",po.getObjectId());
				formMap.put("recordid",formRecordid);
			}
			
			List<FormCondItem> citems = config.getCustomCondItemList();
			String queryId = config.getFormQueryId();
			boolean isCAP4 = capFormManager.isCAP4Form(po.getObjectId().longValue());
			FormQueryBean qBean = null;
			// CAP4 forms get a placeholder query bean with form id -1, so buildFormConfig still
			// receives a form id.
			if(isCAP4){
				qBean = new FormQueryBean();
				qBean.setFormId(-1L);
			}else{
				qBean = formApi4Cap3.getQuery(Long.valueOf(queryId));
			}
			if (qBean == null) {
				return null;
			}else{
				Map<String, Object> param = this.buildFormConfig(config.getFormQueryId(), formMap, citems, config.getShowColNameList(), qBean.getFormId(),true);
				return param;
			}
		}else{
			return new HashMap<String, Object>();
		}
	}
	
	// 数据关联-表单统计
	private Map<String, Object> findFormReportCond(DataRelationPO po,Long formRecordid, CtpAffair affair, Long memberId,
			List<Map<String, Object>> pageCond) throws NumberFormatException, BusinessException {
		FormStatConfigs configs = (FormStatConfigs)JSONUtil.parseJSONString(po.getConfigs(), FormStatConfigs.class);
		if (configs.getFormQueryId() != null) {
			List<FormCondItem> pageCondList = new ArrayList<FormCondItem>();
			// 添加页面输入的条件
			if (Strings.isNotEmpty(pageCond)) {
				List<FormCondItem> condItemList = ParamUtil.mapsToBeans(pageCond, FormCondItem.class, false);
				if (condItemList != null) {
					pageCondList.addAll(condItemList);
				}
			}
			Map<String,Object> formMap = colDataRelationHandler.getFormMapByAffairId(affair, memberId);
			
			formMap.put("pageCondList", pageCondList);
			if(formMap.get("formAppId") == null){
				formMap.put("formAppId",po.getObjectId());
				formMap.put("recordid",formRecordid);
			}
			
			List<FormCondItem> citems = configs.getCustomCondItemList();
			List<String> showItems = configs.getShowColNameList();
			String statId = configs.getFormQueryId();
			// The statistic id must be numeric even on the CAP4 path, because the definition is
			// loaded before the CAP4 check.
			ReportDefinition reportDefinition = formApi4Cap3.getReportDefinition(Long.valueOf(statId));
			Long formAppId = (Long)formMap.get("formAppId");
			Long bId = null;
			// The CAP version is taken from the resolved formAppId, which may come from the affair
			// rather than from the relation.
			boolean isCAP4 = capFormManager.isCAP4Form(formAppId);
			Map<String, Object> resultMap = new HashMap<String, Object>();
			// capType starts at 3 and becomes 4 only on the CAP4 branch, so callers can tell the
			// result shapes apart.
			resultMap.put("capType", 3);
			if(isCAP4){
				// The same configs JSON is read a second time as search configs, because the CAP4
				// search expects that type; the page size still comes from the statistic configs.
				FormSearchConfigs config = (FormSearchConfigs)JSONUtil.parseJSONString(po.getConfigs(), FormSearchConfigs.class);
				FlipInfo flipInfo = new FlipInfo();
				flipInfo.setSize(configs.getPageSize());
				ReportResult reportResult = findFormSearch4CAP4(po, formRecordid, affair, memberId, pageCond,config,flipInfo);
				resultMap.put("data", (List<List<Object>>)reportResult.get("data"));
				if(reportResult.get("colData") != null){
					resultMap.put("coldata", (List<Map<String, Object>>)reportResult.get("colData"));
				}
				resultMap.put("userConditions", reportResult.get("userConditions"));
				resultMap.put("show", reportResult.get("show"));
				resultMap.put("capType", 4);
				return resultMap;
			}else{
				if(reportDefinition == null){
					return null;
				}else{
					bId = reportDefinition.getFormId();
					resultMap.putAll(this.buildFormConfig(configs.getFormQueryId(),formMap,citems, showItems, bId,true));
				}
			}
			
			return resultMap;
			
		}else{
			return null;
		}
	}
	/**
	 * Blank text, and any type not listed, comes back unchanged as the String. NumberUtils gives 0
	 * for unparsable text (for example "abc" as Integer gives 0), but BigDecimal throws
	 * NumberFormatException.
	 */
	private Object parseType(String text, Class<?> type) {
		Object value = text;
		if (Strings.isNotBlank(text)) {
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
	 * DATETIME, TIMESTAMP and DECIMAL map to their Java types; every other field type is treated
	 * as String.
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
		String value = "";
		if (Strings.isNotBlank(fieldName)) {
			if (ResourceUtil.getString("datarelation.field.title1.js").equals(fieldName)) {
				value = Functions.showMemberName((Long)map.get("startMemberId"));
			}
			else if (ResourceUtil.getString("datarelation.field.title2.js").equals(fieldName)) {
				// Current time, not a value from the map, for example "2024-01-31"; the next
				// branch adds "HH:mm".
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
		// Blank input gives null; non-numeric input throws NumberFormatException.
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
		List<String> urlFieldList = new ArrayList<String>();
        List<String> imageDisList = new ArrayList<String>();
        Map<String, Object> map = new HashMap<String, Object>();
        // Both keys are always put, holding empty lists when the id is blank or the query or form
        // cannot be found.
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
	 * Default configs always use process id -1; activity id is "start" for the start node and "-1"
	 * for every other node.
	 */
	private List<DataRelationPO> findDefaultConfig(String activityId,Integer dataRelationType){
		Map<String,Object> params = new HashMap<String, Object>();
		String aId = null;
		Long processId = _ONE;
		if("start".equals(activityId)){
			aId = "start";
		}else{
			aId = _ONE.toString();
		}
		params.put("processId", processId);
		params.put("activityId", aId);
		
		// Key example: activity "start" with type 3 gives "data_relation_df-1start3"; with a null
		// type the type part is left out and no dataType filter is applied.
		StringBuilder casheKey = new StringBuilder("data_relation_df");
		casheKey.append(processId);
		casheKey.append(aId);
		if(null != dataRelationType){
			casheKey.append(dataRelationType);
			params.put("dataType", dataRelationType);
		}
		List<DataRelationPO> dataRelationPOs = null;
		String key = casheKey.toString();
		// The DAO is queried once per key; later calls are served from the cache until the map is
		// cleared.
		List<DataRelationPO> cashePOs = this.defConfigCache.get(key);
		if(cashePOs == null){
			cashePOs = dataRelationDao.findBy(params);
			this.defConfigCache.put(key, cashePOs);
		}
		// Callers get clones so they cannot change the cached POs. A PO that fails to clone is
		// logged and left out of the result.
		if(Strings.isNotEmpty(cashePOs)){
			dataRelationPOs = new ArrayList<DataRelationPO>(cashePOs.size());
			int len = cashePOs.size();
			for(int i=0;i<len;i++){
				DataRelationPO cachedPo = cashePOs.get(i);
				try {
					DataRelationPO p = this.clone(cachedPo);
					dataRelationPOs.add(p);
				} catch (CloneNotSupportedException e) {
					LOGGER.error("克隆默认配置失败", e);
				}
			}
		}else{
			// An empty result is returned as the cached list itself, not a copy.
			dataRelationPOs = cashePOs;
		}
		return dataRelationPOs;
	}
	
	/** 重写克隆  */
	private DataRelationPO clone(DataRelationPO o) throws CloneNotSupportedException{
		DataRelationPO p = (DataRelationPO)o.clone();
		p.setId(o.getId());
		return p;
	}
	@Override
	public DataRelationPO getDataRelationPOByCache(Long id) {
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
		FormFieldComBean.FormFieldComEnum inputTypeEnum = realBean.getInputTypeEnum();
		String finalInputType = realBean.getFinalInputType(true);
		if(Strings.isNotBlank(finalInputType)){
			inputTypeEnum = FormFieldComBean.FormFieldComEnum.getEnumByKey(finalInputType);
		}
		return inputTypeEnum;
	}
	/**
	 * The concrete VO type is chosen by the PO's data type, so the caller's T must match it or the
	 * assignment fails with a ClassCastException.
	 */
	public <T extends BaseConfigVO> T getBaseConfigVO(DataRelationPO po) {
		T config = initConfigsToVO(po);
		config.setPo(po);
		return config;
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends BaseConfigVO> T initConfigsToVO(DataRelationPO po){
		// Data types without a case here fall back to TemplateSendConfigVO.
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
		// Blank configs parse as "{}", which gives a VO with default values instead of null.
		if(Strings.isBlank(configs)){
			configs ="{}";
		}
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
