package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseDetail;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseTemplateRole;
import com.rentedex.ctp.common.po.supervise.CtpSupervisor;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.form.bean.BusinessConfigBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.modules.bind.FormBindDesignManager;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.form.po.CtpTemplateRelationAuth;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.report.auth.po.ReportAuth;
import com.rentedex.ctp.report.auth.po.ReportAuthDetail;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.XMLCoder;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.ctp.util.json.JSONUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.dom4j.Element;
import www.seeyon.com.utils.UUIDUtil;

public class BizDataManagerImpl implements BizDataManager {
    /** 表单接口 */
    private FormManager formManager;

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
    	Element unFlowElement = formEle.element("UnFlowTemplate");
    	if(null!=unFlowElement){
    		List<CtpContentAll> contentAllList =(List<CtpContentAll>) BizConvertXmlUtil.readNodeElementList(unFlowElement, "CtpContentAll");
			if(bizDataBean.getCtpContentAllList()!=null){
				contentAllList.addAll(bizDataBean.getCtpContentAllList());
			}
			bizDataBean.setCtpContentAllList(contentAllList);
    	}
	}
    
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
		List<CtpTemplateCategory> ctpTemplateCategoryList = (List<CtpTemplateCategory>)BizConvertXmlUtil.readNodeElementList(root, "CtpTemplateCategory");
		bizDataBean.setCtpTemplateCategoryList(ctpTemplateCategoryList);
    }
    
    /**
     * 从xml中获取所有的枚举
     */
    @SuppressWarnings("unchecked")
	private void importEnumFromXML(Element root, BusinessConfigBean bizDataBean)throws BusinessException {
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
    
    @Override
    @CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.FormAdmin })
    public Map<String, String> saveFormBeanSet4Cache(String catg, String json) throws BusinessException{
    	FormBean fb = formManager.getEditingForm();
    	this.convertRedirectJSON2FormBean(fb, catg, json);
    	return null;
    }
    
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
				CtpTemplate ctpTemplate = (CtpTemplate) formBindBean.getExtraAttr(map.get("secondReference"));
				if(ctpTemplate == null){continue;}
				Map<String,String> oldMap = (Map<String,String>)ctpTemplate.getExtraAttr("tempMap");
				if("auth".equals(map.get("thirdReference"))){//权限
					String newValue = map.get("newValue");
					if(Strings.isNotBlank(newValue)){
						oldMap.put("auth", newValue);
					}
				}else if("supervisor".equals(map.get("thirdReference"))){//督办人
					String superviseDiv = oldMap.get("superviseDiv");
					Map<String,Object> superviseMap = (Map<String,Object>)XMLCoder.decoder(superviseDiv);
					superviseMap.put("supervisorIds", map.get("newValue"));
					superviseMap.put("supervisorNames", map.get("value4Show"));
					oldMap.put("superviseDiv", XMLCoder.encoder(superviseMap));
				}else if("workFlow".equals(map.get("thirdReference"))){//流程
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
}
