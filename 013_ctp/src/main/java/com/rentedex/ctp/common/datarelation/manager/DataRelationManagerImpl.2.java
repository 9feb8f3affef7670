package com.rentedex.ctp.common.datarelation.manager;
import com.google.common.collect.Lists;
import com.rentedex.apps.project.api.ProjectApi;
import com.rentedex.apps.project.bo.ProjectBO;
import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.datarelation.api.DataRelationApi;
import com.rentedex.ctp.common.datarelation.dao.DataRelationDao;
import com.rentedex.ctp.common.datarelation.enums.DataTypeEnum;
import com.rentedex.ctp.common.datarelation.po.DataRelationPO;
import com.rentedex.ctp.common.datarelation.util.DataRelationUtil;
import com.rentedex.ctp.common.datarelation.vo.BaseConfigVO;
import com.rentedex.ctp.common.datarelation.vo.FormSearchConfigVO;
import com.rentedex.ctp.common.datarelation.vo.FormStatConfigVO;
import com.rentedex.ctp.common.datarelation.vo.OtherReportConfigVo;
import com.rentedex.ctp.common.datarelation.vo.ProjectConfigVO;
import com.rentedex.ctp.common.datarelation.vo.TemplateDealConfigVO;
import com.rentedex.ctp.common.datarelation.vo.TemplateSendConfigVO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.shareMap.V3xShareMap;
import com.rentedex.ctp.common.trace.manager.TraceWorkflowManager;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.report.category.ReportCategoryConstants;
import com.rentedex.ctp.report.category.manager.ReportCategoryManager;
import com.rentedex.ctp.report.engine.api.manager.ReportApi;
import com.rentedex.ctp.util.CommonTools;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.json.JSONUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class DataRelationManagerImpl implements DataRelationManager , DataRelationApi{

	
    private DataRelationDao dataRelationDao;
    private FormApi4Cap3 formApi4Cap3;
    private ProjectApi projectApi;
    private TraceWorkflowManager traceWorkflowManager;
    private CAPFormManager capFormManager;
    private FormApi4Cap4 formApi4Cap4;

    private static final Long _ONE = -1L;
   
	private DataRelationPO createWFTracePO() {
		DataRelationPO po = new DataRelationPO();
		po.setTitle("");
		po.setId(999999L);
		po.setDataType(DataTypeEnum.traceWorkflow.key);
		po.setSubject(ResourceUtil.getString("datarelation.plate.title3.js"));
		return po;
	}

	private DataRelationPO initTraceWorkflow(Long summaryId, String activityId, Long memberId) throws BusinessException {
		if(summaryId != null && !Strings.equals(summaryId, Long.valueOf(-1L))){
			Long l_activityId = null;
			if(Strings.isDigits(activityId)){
				l_activityId = Long.valueOf(activityId);
			}
			List<CtpAffair> traceWorkflows = traceWorkflowManager.getShowDataByParams(summaryId, l_activityId, memberId);
			if(Strings.isNotEmpty(traceWorkflows)){
				DataRelationPO po = createWFTracePO();
				return po;
			}
			return null;
		}
		return null;
	}

    private List<BaseConfigVO> initConfigs(List<DataRelationPO> dataRelationPOs, String activityId, User user,
    		boolean isCheckPriv, Long affairId, Map<String, Object> params) throws BusinessException {
    	String isM3="0";
    	if(params!=null){
    		isM3=ParamUtil.getString(params, "isM3", "");
    	}
		List<BaseConfigVO> configVOs = new ArrayList<BaseConfigVO>();
    	for (DataRelationPO po : dataRelationPOs) {
			BaseConfigVO baseVO = this.getBaseConfigVO(po);
			long userId = AppContext.currentUserId();
			boolean isCap4Form = false;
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
	            	if(Strings.isNotBlank(vo.getFormAppId())){
	            		//判断是不是cap4表单
	            		isCap4Form = capFormManager.isCAP4Form(Long.parseLong(vo.getFormAppId()));
	            		if(isCap4Form){
	            			vo.setCapType("4");
	            		}
	            	}
	            	if(isCheckPriv){
	            		//检查表单查询权限
	            		if(isCap4Form){
	            			//被入流程里面需要校验报表的权限
	                        if(report==null){
	                        	report = (ReportApi)AppContext.getBean("reportApi");
	                        }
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
	            	baseVO.setShowMore(user.hasResourceCode("F02_projecttask"));
	            	this.initProjectVO(baseVO);
	            	break;
	            case doc: {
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
	            	baseVO.setShowMore(AppContext.hasPlugin("index"));
	            	this.initIndexVO(baseVO,activityId);
	            	break;
	            case otherReport:
	            	OtherReportConfigVo reportconfigVo = (OtherReportConfigVo)baseVO;
	            	if(isCheckPriv){
	            		//被入流程里面需要校验报表的权限
		            	if(reportCategoryManager==null){
		            		reportCategoryManager = (ReportCategoryManager)AppContext.getBean("reportCategoryManager");
		            	}
		            	if(reportCategoryManager!=null && Strings.isNotBlank(reportconfigVo.getFormQueryId())){
		            		Map<String,Object> reportParams = new HashMap<String, Object>();
			            	List<Integer> modules  = Lists.newArrayList(reportconfigVo.getModule());
			            	reportParams.put("modules", modules);
			            	reportParams.put("id", Long.valueOf(reportconfigVo.getFormQueryId()));
			            	boolean hasAuth = false;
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
		Long objectId = NumberUtils.toLong(objectStrId, _ONE);
		String activityId = ParamUtil.getString(poMap, "activityId", "");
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
		
		if (!isAllNode) {
			// 标题重复性校验
			Map<String, Object> queryMap = new HashMap<String, Object>();
			queryMap.put("title", title);
			queryMap.put("processId", processId);
			queryMap.put("activityId_ne", activityId);
			List<DataRelationPO> tempConfigs = dataRelationDao.findBy(queryMap);
			if (Strings.isNotEmpty(tempConfigs)) {
				Map<String,Object> ret = new HashMap<String, Object>();
				ret.put("ERROR_MSG", ResourceUtil.getString("datarelation.alert.repeatTitle"));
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
		if (!_ONE.equals(objectId)) {
			if (capFormManager.isCAP4Form(objectId)) {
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

		for (String aId : activityIds) {
			int index = 0;
			List<DataRelationPO> configList = new ArrayList<DataRelationPO>();
			String activityDataId = String.valueOf(UUIDLong.longUUID());
        	for (Map<String, Object> config : configs) {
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
	            DataRelationUtil.parseConfigs2JSON(po, config);
	            po.setNewId();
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
		dataRelationDao.saveAll(pos);
	}
	
	/**
     * 在页面上保存关联数据
     */
    @Override
    @AjaxAccess
    public void saveConfigs(Map<String, String> keyMap, List<String> activityIds, Long workflowId) throws BusinessException{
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
		config.setSelectTemplateNames(this.getTemplateNameByIds(config.getSelectTemplate()));
	}
	
	private void initTemplateSendVO(BaseConfigVO baseConfig,String activityId) throws BusinessException {
		TemplateSendConfigVO config = (TemplateSendConfigVO)baseConfig;
		config.setSelectTemplateNames(this.getTemplateNameByIds(config.getSelectTemplate()));
	}
    
	private void initProjectVO(BaseConfigVO baseConfig) throws BusinessException {
		ProjectConfigVO config = (ProjectConfigVO)(Object)baseConfig;
		//初始化内容编号
		List<Long> projectIds = config.getIds();
		if(Strings.isNotEmpty(projectIds) && null != projectApi){
			List<ProjectBO> boList = projectApi.findProjectByIds(projectIds);
			Map<Long,ProjectBO> id2Bo = new HashMap<Long,ProjectBO>();
			for(ProjectBO bo : boList){
				id2Bo.put(bo.getId(), bo);
			}
			for(Long id : projectIds){
				if(id2Bo.get(id) != null){
					config.addProject(id, id2Bo.get(id).getProjectName());
				}
			}
		}
	}

}
