package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.content.mainbody.MainbodyService;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.BusinessConfigBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.modules.bizmap.manager.BizMapItemManager;
import com.rentedex.ctp.form.modules.bizmap.manager.BizMapManager;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataDAO;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.po.CtpBizMap;
import com.rentedex.ctp.form.po.CtpBizMapItem;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.po.CtpTemplateRelationAuth;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.logging.Log;

public class BizDataManagerImpl implements BizDataManager {
	private static final Log LOGGER = CtpLogFactory.getLog(BizDataManagerImpl.class);
	private BusinessManager businessManager;
	private TemplateManager templateManager;
	private FormRelationManager formRelationManager;
	private FormCacheManager formCacheManager;
    private EnumManager enumManagerNew;
	private WorkflowApiManager wapi;
	private FormDataDAO formDataDAO;
	private FormManager formManager;

	 private BizMapManager bizMapManager;
	 private BizMapItemManager bizMapItemManager;

	/**
	 * Rewrites each formula's expression and XML from formId-qualified table names to bare new
	 * names. Every non-null key must contain "_", since the part before the first "_" is taken as
	 * the form id. The full key is replaced first; stripping the "formId_" prefix first would
	 * leave keys unmatched. Duplicate formulas (by equals) are dropped.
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
	 * Imported owners are reassigned to the current user and account.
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
	 * First pass: old table names in report info become "formId_NEWNAME". Every report's form id
	 * needs an entry in tableNameMap. The second pass then reduces these to bare new names, so it
	 * must run after this one.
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

		// Runs even when there are no reports; it does nothing then.
		directFormReport2(bizDataBean, formIdTableNameMap);
	}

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

	private void saveFormBaseInfo(BusinessConfigBean bizDataBean) throws BusinessException {
		List list = bizDataBean.getCanDirectToList();
		DBAgent.saveAll(list);
		// Saved objects are detached from the session right after saving.
		DBAgent.evict(list);
	}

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
		File workFlowFile = bizDataBean.getWorkFlowFile();
		if(workFlowFile != null) {
			File[] workFlowFiles = workFlowFile.listFiles();
			if(workFlowFiles != null && workFlowFiles.length > 0) {
				// When the bean already has a map, that same map gets the workflow id pairs added.
				Map<String, String> allMapIds = bizDataBean.getMapIds() == null ? new HashMap<String, String>() : bizDataBean.getMapIds();
				allMapIds.putAll(bizDataBean.getOldAndNewWorkFlowIds());
				Map<String, String> resultWorkFlow = wapi.importWorkFlow(workFlowFiles, allMapIds);
				// A failed import is only logged, and saving goes on. A null result counts as
				// success.
				if (resultWorkFlow != null && !"true".equals(resultWorkFlow.get("success"))) {
					LOGGER.error("导入工作流失败：" + resultWorkFlow.get("msg"));
				}
			}
		}
	}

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

	private void createFormTableMap(Map<Long, Map<String, String>> tableMapCache, BusinessConfigBean bizDataBean, Map<String, String> formIdTableNameMap) throws BusinessException {
		Map<String, String> oldAndNewTableMap = new HashMap<String, String>();

		Map<Long, String> tableMap = bizDataBean.getFormTableMap();
		for(Map.Entry<Long, String> tableEntry : tableMap.entrySet()) {
			String tableNameStr = tableEntry.getValue();
			String[] tableNames = tableNameStr.split(",");
			long num = formManager.getFormTableNumber(tableNames.length);
			for(String string : tableNames) {
				// Pre-increment, so the first table gets the reserved start number plus one. A
				// name starting with neither the master nor the slave suffix gets an empty new
				// name, mapping to just "formId_".
				String tableNum = StringUtils.getFieldNumByCount(++num, 4);
				String tableName = "";
				if(string.startsWith(Enums.TableType.MASTER.getTableSufName())) {
					tableName = Enums.TableType.MASTER.getTableSufName() + "_" + tableNum;
				} else if(string.startsWith(Enums.TableType.SLAVE.getTableSufName())) {
					tableName = Enums.TableType.SLAVE.getTableSufName() + "_" + tableNum;
				}
				oldAndNewTableMap.put(string, tableEntry.getKey() + "_" +tableName.toUpperCase());
				formIdTableNameMap.put(tableEntry.getKey() + "_" +tableName.toUpperCase(), tableName);
			}
			// Every form id is given the same map instance, created once above, so each entry
			// holds the renames of all forms processed so far.
			tableMapCache.put(tableEntry.getKey(), oldAndNewTableMap);
		}
	}


	private void createTableToDB(BusinessConfigBean bizDataBean) throws BusinessException {
		List<FormDefinition> list = bizDataBean.getFormDefinitionList();
		List<FormDefinition> needUpdateFormDefinition = new ArrayList<FormDefinition>();
		if(list != null && list.size() > 0) {
			for (FormDefinition form : list) {
				// The form is loaded into the cache before it is read back.
				formCacheManager.initForm(form.getId());
				FormBean formBean = formCacheManager.getForm(form.getId());
				//直连的表单，需要置空凭证编号
				if (formBean.getBind() != null && formBean.getBind().getFormCode() != null && !"".equals(formBean.getBind().getFormCode())) {
					// The form code is cleared on the cached bean and copied back into the
					// definition. All changed definitions are merged in one call after the loop.
					formBean.getBind().setFormCode("");
					form.setAppbindInfo(formBean.getBindInfo());
					needUpdateFormDefinition.add(form);
				}
				FormUtil.validateFormBeanFieldInputType(formBean);
				if(formBean != null) {
					formDataDAO.saveTable4Db(formBean);
				}
			}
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
		// Appends "1" until the name is free, e.g. "Sales" then "Sales1" then "Sales11". Recursion
		// depth equals the number of clashes.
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
		String rename = name;
		boolean isExist = bizMapManager.checkExistsNameForAjax(name);
		// A name must be free both in storage and in nameList. This method does not add the chosen
		// name to nameList.
		if (!isExist && !nameList.contains(rename)) {
			return rename;
		} else {
			rename = name + "1";
			return directBizMapName(rename, nameList);
		}
	}

	/**
	 * Imports enums and their items. Type 3 shared enums that already exist by name are reused and
	 * not saved. Their old id is mapped to the existing id so child enums can point at it.
	 */
	private void saveValidateEnumToDB(Map<CtpEnum, List<CtpEnumItem>> enumMap, BusinessConfigBean bizDataBean) throws BusinessException {

		List<CtpEnum> needSaveEnumList = new ArrayList<CtpEnum>();
		List<CtpEnumItem> needSaveEnumItemList = new ArrayList<CtpEnumItem>();

		Set<String> enumNameMap = new HashSet<String>();

		if(enumMap != null && enumMap.size() > 0 ) {
			// 保存枚举新旧关系
			Map<Long, Long> oldAndNewEnumTypeId = new HashMap<Long, Long>();
			for(Map.Entry<CtpEnum, List<CtpEnumItem>> enumEntry : enumMap.entrySet()) {
				CtpEnum ctpEnum = enumEntry.getKey();
				if(ctpEnum == null) {
					continue;
				}
				// 如果是共享枚举，则判断有没有该枚举，有就不导入
				if (ctpEnum.getEnumtype() == 3) {
					CtpEnumBean result = this.getCtpEnumBySameEnumName(ctpEnum);
					if (result != null) {
						oldAndNewEnumTypeId.put(ctpEnum.getId(), result.getId());
						continue;
					}
				}
				// The account is replaced only when one is set; a null account stays null.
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

			// Only the parents of non-shared enums are remapped, and only to shared enums that
			// were reused above.
			for (CtpEnum enumBean :  needSaveEnumList) {
				// 所以如果该是是子枚举的话，就把父枚举iD换成新生成的id
				if(enumBean.getEnumtype() != 3) {
					if (oldAndNewEnumTypeId.containsKey(enumBean.getParentId())) {
						enumBean.setParentId(oldAndNewEnumTypeId.get(enumBean.getParentId()));
					}
				}
			}

			if(needSaveEnumList.size() > 0) {
				// Enums are saved before their items, and each cache is updated only after its
				// save.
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
	  * Changes the enum's name in place. It first checks names already stored, then names used
	  * earlier in this import (enumNameSet). Each clash appends "1" and checks again from the
	  * start.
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
				ctpEnum.setEnumname(ctpEnum.getEnumname() + "1");
				return directEnumName(ctpEnum, enumNameSet);
			}
		}
		return ctpEnum == null ? "" : ctpEnum.getEnumname();
	}

	 private boolean isExistSameEnumName(CtpEnum ctpEnum, List<CtpEnumBean> enumList ) {
		boolean isExistAllSame = false;
		if(Strings.isNotEmpty(enumList)) {
			Iterator<CtpEnumBean> iterator = enumList.iterator();
			while(iterator.hasNext()) {
				CtpEnumBean enumBean = iterator.next();
				// Case-sensitive exact match on the name.
				if(ctpEnum.getEnumname().equals(enumBean.getEnumname())) {
					isExistAllSame = true;
					break;
				}
			}
		}
		return isExistAllSame;

	}

	/**
	 * Looks for a stored enum with the same name. Category -3 and -4 search business and
	 * business-image enums; any other category searches org enums plus image enums.
	 */
	private CtpEnumBean getCtpEnumBySameEnumName(CtpEnum ctpEnum) throws BusinessException {
		CtpEnumBean result = null;
		List<CtpEnumBean> userEnums = null;
		if(ctpEnum.getCategory() == -3){
			  userEnums = enumManagerNew.getUserBusinessEnums(ctpEnum.getOrgAccountId());
		} else if(ctpEnum.getCategory() == -4){
			  userEnums = enumManagerNew.getUserBusinessImageEnums(ctpEnum.getOrgAccountId());
		}else {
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
					// Only the first entry with the same name is checked. If its account does not
					// match, null is returned even when a later entry would match. An enum with no
					// account matches only an entry with no account; otherwise the entry must
					// belong to the current account.
					break;
				}
			}
		}

		return result;
	}

}
