package com.rentedex.ctp.form.service;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumBindManager;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBind;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormTriggerConditionBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormDefinitionDAO;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataDAO;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.json.mapper.JSONMapper;
import com.rentedex.ctp.util.json.model.JSONValue;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;

public class FormManager {
    private static final Log LOGGER = CtpLogFactory.getLog(FormManager.class);
    /**
     * 注入的一些变量,缓存
     */
    private FormCacheManager formCacheManager;
    private FormDataDAO formDataDAO;
    private FormRelationManager formRelationManager;
    private FormDataManager formDataManager;
    private EnumBindManager enumBindManager;
    private FormDefinitionDAO formDefinitionDAO;
    private EnumManager enumManagerNew;

    /**
     * 查询下一页子表数据
     * @param tableName 子表名称
     * @param viewState 表单View的状态
     * @param rightId 权限ID
     * @param masterDataId 主表数据ID
     * @param formId 表单ID
     * @param nextPage 需要查询的子表数据ID
     * @param moduleId 业务ID
     * @return
     * @throws Exception
     */
    private List<DataContainer> getNextPageData(String tableName, int viewState, Long rightId,
                                                Long masterDataId, Long formId, String nextPage, Long moduleId)throws Exception{
        String[] ids = nextPage.split(",");
        List<Long> nextPageIds = new LinkedList<Long>();
        for(String id : ids){
            if(StringUtil.checkNull(id)){
                continue;
            }
            nextPageIds.add(Long.parseLong(id));
        }

        if(nextPageIds.isEmpty()){
            return null;
        }

        FormBean form = formCacheManager.getForm(formId);
        FormDataMasterBean masterData = null;
        List<FormDataSubBean> nextPageData = null;
        if(1 == viewState){
            masterData = getSessioMasterDataBean(masterDataId);
            nextPageData = masterData.getFormDataSubBeansByIdList(tableName, nextPageIds);
        } else {
            FormTableBean subTableBean = form.getTableByTableName(tableName);

            masterData = new FormDataMasterBean(new HashMap<String, Object>(), form.getMasterTableBean(), new boolean[]{false});
            masterData.setId(masterDataId);

            List<Map<String, Object>> subDataMaps = formDataDAO.selectDataById(nextPageIds.toArray(new Long[nextPageIds.size()]), subTableBean, null);
            List<FormDataSubBean> subDataList = new LinkedList<FormDataSubBean>();
            for(Map<String, Object> subData : subDataMaps){
                subDataList.add(new FormDataSubBean(subData, subTableBean, masterData, new boolean[]{false}));
            }
            masterData.setSubData(tableName, subDataList,false);
            nextPageData = subDataList;

            //加载关联记录和附件
            masterData.setFormRelationRecordMap(formRelationManager.getFormRelationMap(masterDataId));
            List<Attachment> allAtts = FormService.getAllFormAttsByModuleId(moduleId);
            masterData.putExtraAttr("attachments", allAtts);
        }

        if(1 == viewState){
            // 删除不显示的子表行
            masterData.removeNotShowSubLine(tableName, nextPageIds);
        }

        if(nextPageData == null || nextPageData.isEmpty()){
            return null;
        }

        for(FormDataSubBean d : nextPageData){
            if(d == null){
                continue;
            }
            d.getExtraMap().remove("relationGroup");
        }

        FormAuthViewBean auth = form.getAuthViewBeanById(rightId);
        if(1 != viewState){
            auth = (FormAuthViewBean)auth.cloneWithRight(Enums.FieldAccessType.browse);
        }
        Set<DataContainer> result = formDataManager.getSubDataLineContainer(form, auth, masterData, new LinkedHashSet<FormDataSubBean>(nextPageData),null);

        // H5需要在返回之前把信息放入线程上下文
    	if(FormUtil.isH5()){
    		FormUtil.putInfoToThreadContent(masterData, form,auth);
    	}
        return new LinkedList<DataContainer>(result);
    }

    /**
     * 保存双向关联触发器到目标表单
     * @param formBean
     * @throws BusinessException
     */
    public void saveOrUpdateFormTriggerInfo(FormBean formBean)throws BusinessException{
        List<FormTriggerBean> triggerList = formBean.getTriggerList();
        for (FormTriggerBean trigger : triggerList) {
            Long toFormId = null;
            FormTriggerBean toFormTriggerBean = null;
            if(FormTriggerBean.TriggerType.LinkageSet.getKey() == trigger.getType()){
                List<FormTriggerActionBean> actions = trigger.getActions();
                if(Strings.isNotEmpty(actions)){
                    for(FormTriggerActionBean action: actions){
                        if(Enums.TriggerType.BILATERAL_GO.getKey().equals(action.getType())){
                            toFormId = Long.parseLong(action.getParam("formId").toString());
                        }
                        if(Enums.TriggerType.BILATERAL_BACK.getKey().equals(action.getType())){
                            try {
                                toFormTriggerBean = (FormTriggerBean)trigger.clone(formBean);
                            } catch (CloneNotSupportedException e) {
                                LOGGER.error("", e);
                            }
                        }
                    }
                }
            }

            if(toFormId != null && toFormTriggerBean != null){
                FormBean toFormBean = formCacheManager.getForm(toFormId);
                if(toFormBean == null){
                    // 目标表单不存在，则跳过
                    continue;
                }
                //根据目标触发器和目标表单，修改toFormTriggerBean，然后保存
                toFormTriggerBean.setFormTriggerId(toFormTriggerBean.getId()); // 设置一个表单触发器id
                toFormTriggerBean.setNewId();
                toFormTriggerBean.setFormId(toFormId);
                toFormTriggerBean.setFormBean(toFormBean);
                //重设表单触发条件
                FormTriggerConditionBean conditionBean = toFormTriggerBean.getTriggerConditionBean(FormTriggerBean.ConditionType.form);
                if(conditionBean != null){
                    conditionBean.setParam(FormTriggerBean.TriggerConditionState.Condition_MetAgain.getKey());
                    conditionBean.setFormulaId("");
                }
                List<FormTriggerActionBean> toActions = new ArrayList<FormTriggerActionBean>();
                for (FormTriggerActionBean tempAction : toFormTriggerBean.getActions()) {
                    if (Enums.TriggerType.BILATERAL_BACK.getKey().equals(tempAction.getType())) {
                        try {
                            FormTriggerActionBean toAction = (FormTriggerActionBean)tempAction.clone(toFormTriggerBean);
                            toAction.setState(null);
                            toAction.setFormTriggerId(toFormTriggerBean.getFormTriggerId());
                            toActions.add(toAction);
                        } catch (CloneNotSupportedException e) {
                            LOGGER.error("", e);
                        }
                    }
                }
                toFormTriggerBean.setActions(toActions);
                List<FormTriggerBean> toTriggerList = toFormBean.getTriggerList();
                for(FormTriggerBean tempTrigger : toTriggerList){
                    if(toFormTriggerBean.getFormTriggerId().equals(tempTrigger.getFormTriggerId())){
                        toFormBean.removeTrigger(tempTrigger.getId());
                    }
                }
                toFormBean.addTriggerBean(toFormTriggerBean);
                FormDefinition toFormDefinition = toFormBean.toFormDefinition();
                toFormDefinition.setModifyTime(toFormBean.getModifyDate());
                formDefinitionDAO.update(toFormDefinition);
                formCacheManager.removeFormBean(toFormId);
                formCacheManager.initForm(toFormId.longValue());
            }
        }
    }

    /**
     * 绑定或删除对应的表单与枚举的关系
     * @param cacheForm,dbForm
     */

    public void saveOrDeleteEnumRef(FormBean cacheForm,FormBean dbForm)throws BusinessException{
        Set<Long> cacheBindEnum = new HashSet<Long>();
    	Set<Long> oldBindEnum = new HashSet<Long>();
        long formId = 0;
        if(cacheForm != null){
            formId = cacheForm.getId();
        	for(FormFieldBean ffb :cacheForm.getAllFieldBeans()){
            	long enumId = 0;
            	//外部数据界面显示为输入型的时候取formatEnumId
            	if(FormFieldComBean.FormFieldComEnum.OUTWRITE == ffb.getInputTypeEnum()){
            		enumId = ffb.getFormatEnumId();
            	}else{
            		enumId = ffb.getEnumId();
            	}
            	if(enumId==0){
            		continue;
	            }
	            CtpEnumBean ceb = enumManagerNew.getEnum(enumId);
                if(ceb == null){
                    LOGGER.error("formName:" + cacheForm.getFormName()+",fieldName:"+ffb.getName()+",enumId:["+ enumId + " ] is not find enum;");
                    continue;
                }
	            cacheBindEnum.add(enumId);
        	}
        }
        if(dbForm != null){
            formId = dbForm.getId();
        	for(FormFieldBean ffb :dbForm.getAllFieldBeans()){
            	long enumId = 0;
            	//外部数据界面显示为输入型的时候取formatEnumId
            	if(FormFieldComBean.FormFieldComEnum.OUTWRITE == ffb.getInputTypeEnum()){
            		enumId = ffb.getFormatEnumId();
            	}else{
            		enumId = ffb.getEnumId();
            	}
            	if(enumId==0){
            		continue;
	            }
	            CtpEnumBean ceb = enumManagerNew.getEnum(enumId);
                if(ceb == null){
                    LOGGER.error("formName:" + dbForm.getFormName()+",fieldName:"+ffb.getName()+",enumId:["+ enumId + " ] is not find enum;");
                    continue;
                }
                oldBindEnum.add(enumId);
	        }
        }
	    
	    //新增关联关系，先遍历缓存信息
	    Set<Long> updateBindEnum = new HashSet<Long>();
	    updateBindEnum.addAll(cacheBindEnum);
	    updateBindEnum.removeAll(oldBindEnum);

        List<CtpEnumBind> ctpEnumBindList = new ArrayList<CtpEnumBind>();
	    for(Long enumId :updateBindEnum){
	    	//修改枚举 关联关系 标志位
	    	enumManagerNew.updateEnumRef(enumId);
	    	CtpEnumBind ctpEnumBind = new CtpEnumBind();
	    	ctpEnumBind.setNewId();
	    	ctpEnumBind.setEnumId(enumId);
	    	ctpEnumBind.setIsEnumitem("N");
	    	ctpEnumBind.setModuleId(formId);
	    	ctpEnumBind.setModuleType(ApplicationCategoryEnum.form.getKey());
	    	ctpEnumBindList.add(ctpEnumBind);
	    	
	    }
		enumBindManager.saveAllEnumBinds(ctpEnumBindList);
		
		//删除关联关系，先遍历数据库现有信息
		updateBindEnum.clear();
	    updateBindEnum.addAll(oldBindEnum);
	    updateBindEnum.removeAll(cacheBindEnum);
        for(Long enumId :updateBindEnum){
        	boolean isUpdateEnum = true;
        	List<CtpEnumBind> deleteBindList = new ArrayList<CtpEnumBind>();
        	List<CtpEnumItem> itemList = enumManagerNew.getEmumItemByEmumId(enumId);
        	for(CtpEnumItem ctpEnumItem:itemList){
        		List<CtpEnumBind> itemBindList = enumBindManager.selectAllEnumBinds(ctpEnumItem.getId());
        		if(itemBindList != null){
                    for(Iterator<CtpEnumBind> itemBindIt = itemBindList.iterator();itemBindIt.hasNext();){
                        CtpEnumBind bind = itemBindIt.next();
                       if(bind.getModuleId().longValue()!=formId){
                    	   isUpdateEnum = false;
                       }else{
                    	   deleteBindList.add(bind);
                       }
        		    }
        		}
        	}
        	List<CtpEnumBind> bindList = enumBindManager.selectAllEnumBinds(enumId);
        	 if(bindList != null){
                 for(Iterator<CtpEnumBind> bindIt = bindList.iterator();bindIt.hasNext();){
                     CtpEnumBind bind = bindIt.next();
                    if(bind.getModuleId().longValue()!=formId){
                 	   isUpdateEnum = false;
                    }else{
                 	   deleteBindList.add(bind);
                    }
     		    }
        	 }
        	 if(isUpdateEnum){
        		 for(CtpEnumItem ctpEnumItem:itemList){
        			 enumManagerNew.updateEnumItemRef(ctpEnumItem.getId(), "N");
        		 }
        		 enumManagerNew.updateEnumRef(enumId, "N");
        	 }
        	 if(!deleteBindList.isEmpty()){
        		 enumBindManager.deleteEnumBinds(deleteBindList);
        	 }
        }
    }


	/**
	 * 根据表单Id和相关参数查询移动端列表数据
	 * @param params
	 * @return
	 */
	public String getFormMasterData4Mobile(Map<String,Object> params){
		List<Map<String,Object>> listResult = new ArrayList<Map<String,Object>>();
		Map<String, Object> result = null;
		JSONValue jsonValue = null;
		FormBean fb = null;
		String retValue="";
		try{
			FlipInfo flipInfo = new FlipInfo();
			int page = params.get("page") != null ? Integer.parseInt(params.get("page").toString()) : 1;
			flipInfo.setPage(page);
			params.remove("page");
			flipInfo = getFormMasterDataListByFormId(flipInfo, params,false);
			fb =params.get("formId") !=null? formCacheManager.getForm(Long.parseLong(params.get("formId").toString())):null;
			FormBindAuthBean auth = fb.getBind().getFormBindAuthBean(String.valueOf(params.get("formTemplateId")));
			List<SimpleObjectBean> showFields = auth.getShowFieldList();
			List list= flipInfo.getData();
			if (Strings.isNotEmpty(list)){
				int startAt = (page -1) * flipInfo.getSize();
				int endAt = page * flipInfo.getSize();
				for(int k=0;k<list.size();k++){
					List<Map<String,Object>> listItemData = new ArrayList<Map<String,Object>>();
					if((k>=startAt)&&(k<endAt)){
						Map dataMap = (Map)list.get(k);
						result = new HashMap<String, Object>();
						//key 代表他下面属于哪一条数据
						result.put("listId", dataMap.get("id"));
						if(null != fb){
							dataMap.keySet().iterator();
							Map<String,Object> fieldValMap = null;
							for(SimpleObjectBean sob : showFields){
								String fname = sob.getName();
								if(StringUtil.checkNull(fname)){
									continue;
								}
								String fshowName =sob.getValue();
								fieldValMap = new HashMap<String,Object>(2);
								fieldValMap.put("listTitle", fshowName);
								if(fname.indexOf(".") != -1){
									fieldValMap.put("listContent",dataMap.get(fname.split("[.]")[1]));
								}else{
									if(fname.equalsIgnoreCase(Enums.MasterTableField.start_member_id.getKey())){
										Enums.MasterTableField masterTableField = Enums.MasterTableField.getEnumByKey(fname);
										fieldValMap.put("listContent",masterTableField.getFormFieldBean().getDisplayValue(dataMap.get(fname))[1]);
									}else{
										fieldValMap.put("listContent", dataMap.get(fname));
									}
									
								}
								listItemData.add(fieldValMap);
							}
						}
						//一条数据的数据集合
						result.put("listData", listItemData);
						//此字段控制手机端详细按钮能否点击,false 可以点击 true 不能点击
						result.put("lockState", false);
						listResult.add(result);
					}
				}
				if(Strings.isNotEmpty(listResult)){
					jsonValue= JSONMapper.toJSON(listResult);
					retValue = jsonValue.render(false);
				}
			}
		}catch(Exception e){
			LOGGER.error("无流程数据移动端查询报错：",e);
		}
		return (Strings.isNotEmpty(listResult) ? retValue : "");
	}



	public String checkSessioMasterDataExists(String formMasterId){
		FormDataMasterBean cacheMasterData = getSessioMasterDataBean(NumberUtils.toLong(formMasterId));
		if(cacheMasterData == null){
			return ResourceUtil.getString("form.cache.data.delete.label");
		}
		return "";
	}
    
    /**
     * 校验缓存中的数据是否存在，以及数据是否已被删除
     */
    @AjaxAccess
    public String checkSessioMasterDataExists(String formMasterId,Long formId)throws BusinessException, SQLException{
    	FormDataMasterBean cacheMasterData = getSessioMasterDataBean(NumberUtils.toLong(formMasterId));
    	if(cacheMasterData == null){
    		return ResourceUtil.getString("form.cache.data.delete.label");
    	}
    	if(!checkDelete(formId,formMasterId)){
    		removeSessionMasterDataBean(Long.valueOf(formMasterId));
    		return ResourceUtil.getString("form.exception.formdatadelete");
    	}
    	return "";
    }
   
    /**
     * 显示更多数据
     * @param params
     *  参数有一个tableName表示从哪个子表中取数据
     *       一个viewState，为1时从缓存中的主表数据取子表数据
     *       一个rightId，表示权限信息
     *       一个dataId，表示主表数据ID
     *       一个formId表示用的什么表单
     *       一个nextPage，表示后一页的子表数据ids，以逗号分隔
     *       一个moduleId，用于查询附件
     * @return
     */
    @AjaxAccess
    public String showMore(Map<String, Object> params)throws Exception{
        DataContainer dc = new DataContainer();
        String tableName = ParamUtil.getString(params, "tableName");
        int viewState = ParamUtil.getInt(params, "viewState");
        Long rightId = ParamUtil.getLong(params, "rightId", 0L);
        Long dataId = ParamUtil.getLong(params, "dataId", 0L);
        Long formId = ParamUtil.getLong(params, "formId", 0L);
        String nextPage = ParamUtil.getString(params, "nextPage");
        Long moduleId = ParamUtil.getLong(params, "moduleId", 0L);

        List<DataContainer> result = this.getNextPageData(tableName, viewState, rightId, dataId, formId, nextPage, moduleId);
        if(result == null || result.isEmpty()){

            dc.put("result", "noMore");
        } else {
            dc.put("result", "success");
            dc.put("datas", result);
        }
        return dc.getJson();
    }


    /**
     * 显示全部数据
     * @param params
     *  参数有一个viewState，为1时从缓存中的主表数据取子表数据
     *       一个rightId，表示权限信息
     *       一个dataId，表示主表数据ID
     *       一个formId表示用的什么表单
     *       一个moduleId，用于查询附件
     *       一个datas，格式为 子表名:子表数据ids，多个以分号分隔
     * @return
     * @throws Exception
     */
    @AjaxAccess
    public String showAllBeforePrint(Map<String, Object> params)throws Exception {
        DataContainer dc = new DataContainer();
        int viewState = ParamUtil.getInt(params, "viewState");
        Long rightId = ParamUtil.getLong(params, "rightId", 0L);
        Long masterDataId = ParamUtil.getLong(params, "dataId", 0L);
        Long formId = ParamUtil.getLong(params, "formId", 0L);
        Long moduleId = ParamUtil.getLong(params, "moduleId", 0L);
        String dataIdStr = ParamUtil.getString(params, "datas");

        String[] dataIds = dataIdStr.split(";");
        List<DataContainer> result = new LinkedList<DataContainer>();
        for (String dataId : dataIds) {
            if(StringUtil.checkNull(dataId)){
                continue;
            }
            String[] p = dataId.split(":");
            if (p.length != 2) {
                continue;
            }
            String tableName = p[0];
            String d = p[1];
            List<DataContainer> temp = getNextPageData(tableName, viewState, rightId, masterDataId, formId, d, moduleId);
            if (temp == null || temp.isEmpty()) {
                continue;
            }
            result.addAll(temp);
        }

        if(result == null || result.isEmpty()){
            dc.put("result", "noMore");
        } else {
            dc.put("result", "success");
            dc.put("datas", result);
        }
        return dc.getJson();
    }
}
