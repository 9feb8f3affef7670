package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.security.SecurityHelper;
import com.rentedex.ctp.form.bean.BusinessConfigBean;
import com.rentedex.ctp.form.biz.exception.BizException;
import com.rentedex.ctp.form.biz.manager.BizValidateManager;
import com.rentedex.ctp.form.biz.vo.BizValidateResultVO;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.po.CtpFormulaCondition;
import com.rentedex.ctp.form.po.FormCustomFunction;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.po.FormResource;
import com.rentedex.ctp.form.po.FormSerialNumber;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.FormFieldCheckUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import www.seeyon.com.biz.BizEgg;
import www.seeyon.com.biz.BizEggID;
import www.seeyon.com.biz.enums.BizEggSourceType;
import www.seeyon.com.biz.enums.BizOperationEnum;
import www.seeyon.com.biz.enums.FormSourceTypeEnum;
import www.seeyon.com.utils.ReflectUtil;
import www.seeyon.com.utils.json.JSONUtils;

/**
 * Manages business-data packages: exporting a business configuration into an egg
 * archive and reading an imported package back into form, enum, category and
 * configuration data.
 */
public class BizDataManagerImpl implements BizDataManager {

	private static final Log LOGGER = CtpLogFactory.getLog(BizDataManagerImpl.class);
	private BusinessManager businessManager;

	private FormCacheManager formCacheManager;

	private WorkflowApiManager wapi;

	private FileManager fileManager;

	private AppLogManager appLogManager;
	private BusinessDAO businessDAO;

	@Override
	public Map<String, String> exportEgg(Long bizId) throws BusinessException {
		String zipDir = null;
		Date myDate = new Date();
		Map<String, String> result = new HashMap<String, String>();
		try {
			// The millisecond timestamp serves both as the download file id and as the archive's
			// file name.
			result.put("fileurl", String.valueOf(myDate.getTime()));
			result.put("createdate", DateUtil.format(myDate));

			String baseFolder = fileManager.getFolder(myDate, true);

			BizConfigBean bizConfig = businessManager.findBizConfigById(bizId);
			if (bizConfig == null) {
				// A missing configuration yields null rather than a map with success "false".
				return null;
			}
			BusinessConfigBean bizDataBean = new BusinessConfigBean();

			String bizName = bizConfig.getName();
			String eggRootPath = baseFolder + File.separator + bizId + File.separator;
			String bizFileExt = bizId + "." + "sbdf";
			// This call fills bizDataBean with the form, workflow, image and map ids to export.
			// Every later step reads those lists, so it must run first.
			String bizFileData = exportBiz4Xml(bizConfig, bizDataBean);
			writeFile(eggRootPath, bizFileExt, bizFileData);

			String infoPathFolder = eggRootPath + "infopath" + File.separator;
			List<Long> needExportFormIds = bizDataBean.getNeedExportFormIds();
			if (null != needExportFormIds && needExportFormIds.size() > 0) {
				copyInfoPathToEgg(infoPathFolder, needExportFormIds);
			}

			Map<String, String> workFlowData = wapi.exportWorkFlow(bizDataBean.getNeedExportWorkFlowIds());
			for (Map.Entry<String, String> flowMap : workFlowData.entrySet()) {
				// Workflows with empty content get no file.
				if (null != flowMap.getValue() && !"".equals(flowMap.getValue())) {
					writeFile(eggRootPath + "workflow", flowMap.getKey() + "." + "sbdf", flowMap.getValue());
				}
			}

			String attacheFolder = eggRootPath + "attachment" + File.separator;
			copyAttachmentToEgg(attacheFolder, bizDataBean.getNeedExportEnumImageIds());

			String bizMapImgPath = eggRootPath + "bizmapimg" + File.separator;
			exportBizMapImg(bizMapImgPath, bizDataBean.getBizMapImgIds());

			//表单内容XML目录
			String formContentPath = eggRootPath + "formcontent" + File.separator;
			exportFormContent(formContentPath, needExportFormIds);

			// Source info is generated only once, from the current user and this business, and is
			// then reused.
			if (Strings.isBlank(bizConfig.getBizSourceInfo())) {
				bizConfig.setBizSourceInfo(BizEgg.encodeEggId(Long.valueOf(AppContext.currentUserId()), AppContext.currentUserName(), bizConfig.getName(), bizConfig.getId().toString()));
			}

			// A non-blank result is an error message. It is returned with success "false" after
			// the files were already written.
			String resultStr = BizEgg.validateEggInfo(bizConfig.getBizSourceInfo());
			if (Strings.isNotBlank(resultStr)) {
				result.put("success", "false");
				result.put("msg", resultStr);
				return result;
			}

			BizEggID eggID = BizEgg.decodeEggId(bizConfig.getBizSourceInfo());

			// 开发/TG环境中导出的过户包标记为私有egg包
			boolean b = (Boolean) ReflectUtil.invokeMethod("com.rentedex.ctp.common.SystemEnvironment", "isDevOrTG", null, null, null);
			eggID.fixProductInfo();
			eggID.setBizId(bizConfig.getId().toString());
			// Only transfer eggs exported in a dev or TG environment become private eggs with a
			// fixed customer name. All others are self eggs.
			if (b && eggID.isTransferEgg()) {
				eggID.setSourceType(BizEggSourceType.private_egg.getKey());
				eggID.setCustomerName("示例机构");
			} else {
				eggID.setSourceType(BizEggSourceType.self_egg.getKey());
			}

			writeFile(eggRootPath, "egg.version", BizEgg.encodeEggId(eggID));

			// The archive is renamed to the timestamp from "fileurl", so the download link can
			// find it by that id.
			zipDir = BizEgg.encodeEgg(eggRootPath);
			File oldfile = new File(zipDir);
			File newfile = new File(baseFolder + File.separator + result.get("fileurl"));
			if (oldfile.exists()) {
				oldfile.renameTo(newfile);
			}

			result.put("filename", bizName + ".biz");
			appLogManager.insertLog(AppContext.getCurrentUser(), AppLogAction.Biz_Export, new String[] { AppContext.currentUserName(), bizConfig.getName() });
			result.put("success", "true");
		} catch (BusinessException e1) {
			result.put("success", "false");
			result.put("msg", e1.getMessage());
			LOGGER.error("导出业务异常", e1);
		} catch (Exception e) {
			LOGGER.error("导出业务异常", e);
			throw new BusinessException("导出业务异常", e);
		}

		return result;
	}

	@Override
	@AjaxAccess
	@CheckRoleAccess(roleTypes = OrgConstants.Role_NAME.FormAdmin)
	public String[] downloadEgg(Long bizId) throws BusinessException {
		Map<String, String> map = exportEgg(bizId);
		String[] returnValue = new String[2];
		if ("true".equals(map.get("success"))) {
			// The v parameter is a digest of the file id. The URL ends with "&filename=" so the
			// caller can append the name from element 1.
			returnValue[0] = "fileUpload.do?method=download&fileId=" + map.get("fileurl") + "&createDate=" + map.get("createdate") + "&v="
					+ SecurityHelper.digest(new Object[] { map.get("fileurl") }) + "&filename=";
			returnValue[1] = map.get("filename");
		} else {
			// On failure element 0 is "false" and element 1 holds the message.
			returnValue[0] = "false";
			returnValue[1] = map.get("msg");
		}
		return returnValue;
	}

	/**
	 * 导入业务：替换业务包中的数据ID，然后解析出各对象并保存到bizDataBean中
	 */
	@SuppressWarnings("deprecation")
	private void readObjectFromFile(BizEgg egg, File file, BusinessConfigBean bizDataBean) throws BusinessException, BizException {
		try {
			//解析数据ID的替换映射
			String formXmlStr = FileUtils.readFileToString(file, FormCharset.getInstance().getSystemDefaultCharset());
			// 业务包不支持导入外部组织控件
			Pattern vjP = Pattern.compile("externalType=\\\\\"(1|2)\\\\\"");
			Matcher vjM = vjP.matcher(formXmlStr);
			if (vjM.find()) {
				throw new BusinessException("业务包不支持导入外部组织控件，导入失败！");
			}
			// Without DOTALL the block must sit on one line. Each match overwrites noReplateIds,
			// so only the last block counts.
			Pattern p = Pattern.compile("<BIZNOREPLACEIDSPRE>.*</BIZNOREPLACEIDSPRE>");
			Matcher m = p.matcher(formXmlStr);
			List<Long> noReplateIds = new ArrayList<Long>();
			while (m.find()) {
				String group = m.group();
				// The block is cut out before the id map is built, so its ids are not collected
				// from this text.
				formXmlStr = formXmlStr.replace(group, "");
				group = group.replace("<BIZNOREPLACEIDSPRE>", "");
				group = group.replace("</BIZNOREPLACEIDSPRE>", "");
				noReplateIds = JSONUtils.parseJsonToListBean(group);
			}

			Map<String, String> mapIds = BizConvertXmlUtil.getIdsMapFromImportStr(formXmlStr, null);
			//从表单商店导入时校验业务ID，并保留不替换的ID
			if (FormSourceTypeEnum.import_form_shop == egg.getSourceTypeEnum()) {
				BizEggID eggID = egg.getEggID();
				String bizId = eggID.getBizId();
				// When the egg carries no biz id, it is taken from the file name without its
				// extension: export writes "123.sbdf", which gives "123". A name with no dot
				// throws and ends as the generic parse error.
				if (eggID.getBizId() == null) {
					bizId = file.getName().substring(0, file.getName().lastIndexOf("."));
				}

				if (!mapIds.containsKey(bizId)) {
					throw new BusinessException("业务包被非法串改，导入失败！");
				}
				if (businessDAO.hasSameBizById(Long.valueOf(bizId))) {
					throw new BusinessException("过户的业务不允许重复导入，导入失败！");
				}

				if (Strings.isNotEmpty(noReplateIds)) {
					int formCount = formCacheManager.getFormDefinitionDAO().selectFormsCount(noReplateIds);
					if (formCount > 0) {
						throw new BusinessException("过户的业务不允许重复导入，导入失败！");
					}
					// Removing these ids from the map keeps them unchanged in the imported XML.
					// They must not already exist as forms.
					for (Long ids : noReplateIds) {
						mapIds.remove(ids.toString());
					}
				}
				// The business keeps its own id; the full map is stored as the egg's redirect
				// info.
				mapIds.put(bizId, bizId);
				eggID.setRedirectInfo(JSONUtils.toJSON(mapIds));
			}
			bizDataBean.setMapIds(mapIds);

			// Ids are replaced in the raw text before parsing, so every object built below already
			// carries the new ids.
			formXmlStr = BizConvertXmlUtil.replaceIds4ImportXML(formXmlStr, mapIds);

			//解析XML中的各个对象组, 并生成各对象的实例，将这些实例保存到bizDataBean中
			SAXReader reader = new SAXReader();
			// External entities and external DTDs are not loaded while parsing the package text.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = reader.read(new StringReader(formXmlStr));
			Element root = doc.getRootElement();

			importConfigItemFromXML(root, bizDataBean);
			importFormFromXML(egg, root, bizDataBean);
			importEnumFromXML(root, bizDataBean);
			importCategoryFromXML(root, bizDataBean);
			importBizMapFormXML(root, bizDataBean);
		} catch (BizException be) {
			throw new BizException(be.getMessage());
		} catch (BusinessException b) {
			throw new BusinessException(b.getMessage());
		} catch (Exception e) {
			if (e.getMessage() != null && e.getMessage().contains("65535")) {
				throw new BusinessException(e.getMessage().substring(e.getMessage().indexOf(":") + 1));
			} else {
				throw new BusinessException("解析业务包异常！", e);
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void importFormFromXML(BizEgg egg, Element root, BusinessConfigBean bizDataBean) throws BusinessException, BizException {
		Element formParentEle = root.element("Form-list");
		List<Element> formListEle = formParentEle.elements("Form");

		BizValidateManager manager = BizValidateManager.getInstance();
		if (null != formListEle && formListEle.size() > 0) {
			List<FormDefinition> formDefinitionList = new ArrayList<FormDefinition>();
			Map<Long, String> tableMap = new HashMap<Long, String>();
			List<Long> formIds = new ArrayList<Long>();
			int checkNum = 0;
			// Each child list holds this form's items first, then everything gathered so far,
			// including anything already in the bean. The last form's items therefore come first.
			for (Element formEle : formListEle) {
				Element definitionEle = formEle.element("FormDefinition");
				FormDefinition formDefinition = (FormDefinition) BizConvertXmlUtil.readNodeElement(definitionEle, "FormDefinition");

				String error = FormFieldCheckUtil.checkFieldLength(formDefinition.getFieldInfo(), true);
				if (error != null) {
					throw new BusinessException(error);
				}

				Enums.FormType type = Enums.FormType.getEnumByKey(formDefinition.getFormType());
				if (type.isCheckNum()) {
					checkNum++;
				}
				formIds.add(formDefinition.getId());

				// The source type is overwritten with a value encoded from the egg and the form
				// id.
				if (egg.needUpdateSourceInfo()) {
					formDefinition.setSourceType(BizValidateManager.getEncodeString(egg, formDefinition.getId()));
				}

				List<FormResource> resourceList = (List<FormResource>) (List) BizConvertXmlUtil.readNodeElementList(formEle, "FormResource");
				if (bizDataBean.getFormResourceList() != null) {
					resourceList.addAll(bizDataBean.getFormResourceList());
				}
				bizDataBean.setFormResourceList(resourceList);

				List<FormOwner> ownerList = (List<FormOwner>) (List) BizConvertXmlUtil.readNodeElementList(formEle, "FormOwner");
				if (bizDataBean.getFormOwnerList() != null) {
					ownerList.addAll(bizDataBean.getFormOwnerList());
				}
				bizDataBean.setFormOwnerList(ownerList);

				List<CtpFormula> formulaList = (List<CtpFormula>) (List) BizConvertXmlUtil.readNodeElementList(formEle, "CtpFormula");
				if (bizDataBean.getCtpFormulaList() != null) {
					formulaList.addAll(bizDataBean.getCtpFormulaList());
				}
				bizDataBean.setCtpFormulaList(formulaList);

				List<FormCustomFunction> formFunctionList = (List<FormCustomFunction>) (List) BizConvertXmlUtil.readNodeElementList(formEle, "FormCustomFunction");
				if (bizDataBean.getFormCustomFunctionList() != null) {
					formFunctionList.addAll(bizDataBean.getFormCustomFunctionList());
				}
				bizDataBean.setFormCustomFunctionList(formFunctionList);

				List<CtpFormulaCondition> formulaConditionList = (List<CtpFormulaCondition>) (List) BizConvertXmlUtil.readNodeElementList(formEle, "CtpFormulaCondition");
				if (bizDataBean.getCtpFormulaConditionList() != null) {
					formulaConditionList.addAll(bizDataBean.getCtpFormulaConditionList());
				}
				bizDataBean.setCtpFormulaConditionList(formulaConditionList);

				List<FormRelation> formRelationList = (List<FormRelation>) (List) BizConvertXmlUtil.readNodeElementList(formEle, "FormRelation");
				if (bizDataBean.getFormRelationList() != null) {
					formRelationList.addAll(bizDataBean.getFormRelationList());
				}
				bizDataBean.setFormRelationList(formRelationList);

				List<FormModuleAuth> moduleAuthList = (List<FormModuleAuth>) (List) BizConvertXmlUtil.readNodeElementList(formEle, "FormModuleAuth");
				if (bizDataBean.getFormModuleAuthList() != null) {
					moduleAuthList.addAll(bizDataBean.getFormModuleAuthList());
				}
				bizDataBean.setFormModuleAuthList(moduleAuthList);

				importTemplate4Form(formEle, bizDataBean);

				List<FormSerialNumber> serialNumberList = (List<FormSerialNumber>) (List) BizConvertXmlUtil.readNodeElementList(formEle, "FormSerialNumber");
				if (bizDataBean.getFormSerialNumberList() != null) {
					serialNumberList.addAll(bizDataBean.getFormSerialNumberList());
				}
				bizDataBean.setFormSerialNumberList(serialNumberList);

				// Imported forms always start inactive and are owned by the importing user.
				formDefinition.setState(Enums.FormStateEnum.inactive.getKey());
				formDefinition.setCreateId(AppContext.currentUserId());

				formDefinitionList.add(formDefinition);

				importFormReport(formEle, bizDataBean);

				//取出每张表单的表结构
				Element tableEle = formEle.element("FormTable");
				if (tableEle != null) {
					tableMap.put(formDefinition.getId(), tableEle.getText());
				}
			}

			// Any imported form id that already exists rejects the whole import. The check runs
			// after the loop, once all forms have been read.
			int formCount = formCacheManager.getFormDefinitionDAO().selectFormsCount(formIds);
			if (formCount > 0) {
				throw new BusinessException("过户的业务不允许重复导入，导入失败！");
			}

			// Only source types that count towards the limit are validated, using the number of
			// forms whose type is counted.
			if (egg.getSourceTypeEnum().isEffectNum()) {
				BizValidateResultVO resultVO = manager.validateBiz(BizOperationEnum.import_form_save_biz, checkNum);
				if (!resultVO.isSuccess()) {
					throw new BizException(resultVO.getCode());
				}
			}
			if (bizDataBean.getFormDefinitionList() != null) {
				formDefinitionList.addAll(bizDataBean.getFormDefinitionList());
			}

			bizDataBean.setFormDefinitionList(formDefinitionList);
			// The table map replaces any earlier one rather than merging. Forms without a
			// FormTable element have no entry.
			bizDataBean.setFormTableMap(tableMap);
		}
	}

}
