package com.rentedex.ctp.common.datarelation.manager;
import com.rentedex.apps.common.bean.TreeNode;
import com.rentedex.apps.vreport.api.VReportApi;
import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.datarelation.api.DataRelationApi;
import com.rentedex.ctp.common.datarelation.dao.DataRelationDao;
import com.rentedex.ctp.common.datarelation.po.DataRelationPO;
import com.rentedex.ctp.common.datarelation.util.DataRelationUtil;
import com.rentedex.ctp.common.datarelation.vo.DataRelationRQSTreeVO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.modules.business.BusinessSourceTypeManager;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.category.ReportCategoryConstants;
import com.rentedex.ctp.report.category.manager.ReportCategoryHelper;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataRelationManagerImpl implements DataRelationManager,DataRelationApi {

	private DataRelationDao dataRelationDao;
	private FormApi4Cap3 formApi4Cap3;
	private TemplateManager templateManager;
	private OrgManager orgManager;
	private CAPFormManager capFormManager;
	private FormApi4Cap4 formApi4Cap4;
	private static final Long _ONE = -1L;

	
	 /** 根据ids获取名字 */
    private List<Map<String, Object>> getTemplateNameByIds(String templateIds) throws BusinessException  {
        List<Map<String, Object>> templateNames = new ArrayList<Map<String, Object>>();
        if(Strings.isNotBlank(templateIds)){
            List<String> templates = Strings.newArrayList(templateIds.split(","));
            List<Long> categoryIdList = new ArrayList<Long>();
            List<Long> templateIdList = new ArrayList<Long>();
            for(String id : templates){
                if(Strings.isBlank(id)){
                    continue;
                }
                //我是模板分类的ID
                if(id.startsWith("C_")){
                    // "C_5" becomes "5".
                    String categoryIdStr = id.substring(2,id.length());
                    Long categoryId = Long.valueOf(categoryIdStr);
                    categoryIdList.add(categoryId);
                }else{
                    //我是模板ID
                    templateIdList.add(Long.valueOf(id));
                }
            }
            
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
	/**
	 * Returns null, not an empty list, when capType is neither 3 nor 4 or nothing is found. For
	 * CAP3 the condition and value filter is applied by the source type. For CAP4 it is applied in
	 * the loop below.
	 */
	public List<DataRelationRQSTreeVO> findFormAppBOList(Map<String, Object> params) throws BusinessException {
		String type = ParamUtil.getString(params, "queryType", "formQuery");
		BusinessSourceTypeManager sourceType = formApi4Cap3.getSourceTypeById(type);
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
			List<Integer> modules = ReportCategoryHelper.findAvailableRecordModule();
			// remove(Object) is used on purpose: boxing with Integer.valueOf removes the module
			// key by value, not the element at that index. The list returned by
			// findAvailableRecordModule must be modifiable.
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
					// The title falls back to the node name when the "title" property is absent.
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
					// Categories get source type 0 and reports get 1.
					Integer dewfalutSoureType = 0;
					if(!form.isCategory()){
						dewfalutSoureType = 1;
					}
					vo.setSourceType(dewfalutSoureType);
					// Substring match on the name, so value must be non-null for this condition.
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
		return listTree;
	}

	@AjaxAccess
	public List<Map<String, Object>> findCopyConfigTree(Map<String, Object> params) throws BusinessException {
		String condition = ParamUtil.getString(params, "condition");
		String value = ParamUtil.getString(params, "value", "");
		// A missing processId defaults to -1.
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
			// Keeps only the first config for each processId + title pair, so the DAO's result
			// order decides which activity's config survives. Example: processId 12 with title
			// "ab" gives the key "12ab".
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
			Map<String, Object> node = new HashMap<String, Object>();
			node.put("id", po.getActivityId());
			node.put("pid", po.getProcessId());
			node.put("name", po.getTitle());
			node.put("processId", po.getProcessId());
			node.put("childNode", Boolean.TRUE);
			node.put("DR", po.getActivityDataId());			
			// Configs of the process being edited are moved under the "99" pseudo-node. They still
			// keep their real processId, so the template filter below can recognise them.
			if(cProcessId.equals(po.getProcessId())){//不能复制自己
                hasCurrentNode = true;
                node.put("pid", "99");
            }
			configs.add(node);
			treeNodes.add(node);
		}
		
		// The "99" node is always added. hasChildNode reports whether any config belongs to the
		// current process.
		Map<String, Object> node3 = new HashMap<String, Object>();
		node3.put("id", "99");
		node3.put("pid", "-1");
        node3.put("hasChildNode", hasCurrentNode);
		node3.put("name", ResourceUtil.getString("datarelation.select.template.js"));// 此流程所在的模板
		treeNodes.add(node3);

		List<ModuleType> m = new ArrayList<ModuleType>();
		m.add(ModuleType.collaboration);
		m.add(ModuleType.form);
		List<CtpTemplate> systemTempletes = templateManager.getSystemTempletes(user.getLoginAccount(), m, null, null);
		//找出自己下的所有流程的id，包括本事的流程，在添加模板的时候需要使用
        Set<Long> categoryIds = new HashSet<Long>();
		boolean templateNameQuery = "templateName".equals(condition);
		for (CtpTemplate template : systemTempletes) {
			Long workflowId = template.getWorkflowId();
			//可能是表单的节点配置，再次提取表单模板的流程id;
			//XYZ表单可能生成某个表单模板，包装了一个B流程；而原始数据在A表单模板下的A流程设置了数据关联，需要用B流程id并且同时标记出A流程
			if(!template.isSystem() && null != template.getFormParentid()){
				CtpTemplate xyz = templateManager.getCtpTemplate(template.getFormParentid());
				if(null != xyz && xyz.isSystem() && null != xyz.getWorkflowId()){
					workflowId = xyz.getWorkflowId();
				}
			}
            // For a template-name query, a template whose subject does not contain the trimmed
            // value gets no node. Every config of its workflow is also dropped, except those of
            // the current process.
            if(templateNameQuery && (Strings.isNotBlank(value) && template.getSubject().indexOf(value.trim()) == -1)) {
				//当是模板查询，删除不符合条件的模板，删除不是当前流程，但包括此流程的所有模板
                
                List<Map<String, Object>> delTreeNodes = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> map : treeNodes) {
                	Object processId = map.get("processId");
                    // processId in the node map is the Long from the PO, so equals against
                    // workflowId compares values. Nodes of the current process are never removed
                    // here.
                    if(workflowId != null && workflowId.equals(processId) && !cProcessId.equals(processId)) {
                        delTreeNodes.add(map);
                    }
                }
                treeNodes.removeAll(delTreeNodes);
            } else {
            	String shortName = "";
            	// Templates from another account get "(short name)" appended. A blank short name
            	// adds nothing.
            	if(null!=template.getOrgAccountId() && !template.getOrgAccountId().equals(user.getLoginAccount())){
            		String shortName1 = orgManager.getAccountById(template.getOrgAccountId()).getShortName();
            		if(Strings.isNotBlank(shortName1)){
            			shortName = new StringBuilder("(").append(shortName1).append(")").toString();
            		}
            	}
            	// A template node is added only when at least one config exists for its workflow
            	// id, so templates without configs stay out of the tree.
            	if(configsMap.get(workflowId) != null){
	                Map<String, Object> node = new HashMap<String, Object>();
	                node.put("id", workflowId);
	                node.put("pid", template.getCategoryId());
	                node.put("open", templateNameQuery);
	                node.put("name", template.getSubject() +shortName);
                // The current process gets no template node because its configs already hang under
                // "99".
                boolean isCurrentNode = cProcessId.equals(workflowId);
				if(!isCurrentNode){
					treeNodes.add(node);
				}
					// At most one node is added per category, tracked in categoryIds. It is added
					// only for system templates with a non-zero category, and never for the
					// current process.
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
		return treeNodes;
	}

	/**
	 * 获取集团下当前客户所有数据关联的配置信息，初始化树
	 */
	@AjaxAccess
	public List<DataRelationPO> findTreeConfigs() throws BusinessException {
		// Returns every data-relation config of the current user's login account.
		User user = AppContext.getCurrentUser();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("accountId", user.getLoginAccount());
		return dataRelationDao.findBy(params);
	}

	@Override
	public void findFormBeanField(Long formAppId, String activityId, List<Object> fieldBeans, List<String> subFieldBean, boolean transSimple) throws BusinessException {
		boolean needTrans = false;
		boolean isCap4Form = false;
		if(null != formAppId && (!Long.valueOf(-1L).equals(formAppId))){
			isCap4Form = capFormManager.isCAP4Form(formAppId);
		}
		if(!isCap4Form){
			List<FormFieldBean> _fieldBeans = new ArrayList<FormFieldBean>();
			// Called with false, so needTrans is true whenever a form was found and those fields
			// are simplified below. Default fields come back with needTrans false and are added
			// unchanged.
			needTrans = findFormBeanField4CAP3(formAppId, activityId, _fieldBeans, false);
			if (Strings.isNotEmpty(_fieldBeans)) {
				for (FormFieldBean fieldBean : _fieldBeans) {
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
		boolean needTrans = false;
		// If the lookup by id finds nothing, it is retried through the two-argument getForm.
		FormBean currentCap4FromBean = formApi4Cap4.getForm(formAppId.longValue());
		if (currentCap4FromBean == null) {
			currentCap4FromBean = formApi4Cap4.getForm(formAppId, true);
		}
		if (currentCap4FromBean != null) {
			List<com.rentedex.cap4.form.bean.FormFieldBean> tempList = currentCap4FromBean.getAllFieldBeans();
			// With transSimple, only master fields are kept, already simplified. Otherwise the
			// full list is returned and needTrans tells the caller to simplify.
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
			// When no form is found, the activity's default fields are used and needTrans stays
			// false.
			defaultFeildInit4CAP4(activityId, formFieldList);
		}
		return needTrans;
	}

	//获取-老表单字段定义
	private boolean findFormBeanField4CAP3(Long formAppId, String activityId, List<FormFieldBean> formFieldList, boolean transSimple) {
		boolean needTrans = false;
		// A form currently being edited takes precedence over the stored form looked up by
		// formAppId.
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
		return needTrans;
	}
	


	/**
	 * 获取表单的字段列表。
	 */
	private boolean findFormBeanField(Long formAppId, String activityId, List<FormFieldBean> formFieldList, boolean transSimple) {
		boolean needTrans = false;
		boolean isCap4Form = false;
		if(null != formAppId && (!Long.valueOf(-1L).equals(formAppId))){
			isCap4Form = capFormManager.isCAP4Form(formAppId);
		}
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
	
	/**
	 * A missing formAppId or formQueryId defaults to -1 before the CAP4 check.
	 */
	public Map<String, Object> findFormBean(Map<String, Object> params, String activityId) throws BusinessException {
		Long formAppId = ParamUtil.getLong(params, "formAppId", _ONE);
		Long formReportID = ParamUtil.getLong(params, "formQueryId", _ONE);
		if(capFormManager.isCAP4Form(formAppId)){
			return findFormBean4CAP4(params,formAppId,formReportID);
		}
		return findFormBean4CAP3(params, activityId, formAppId);
	}

}
