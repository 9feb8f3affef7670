/*
 * Reads every .xml file in the WEB-INF/cfgHome/bpm folder under the application folder and fills
 * static lookup maps with per-application workflow settings. These cover the people selector,
 * template replace headers and rights, node operations and permissions, property display, and the
 * branch dialog. init parses each file with dom4j, reads its appName, and stores every section
 * under keys built from that appName plus ids from the XML. The public getters rebuild the same
 * keys, and some of them fall back to a "default" key. Until init has run, every map is empty, so
 * the getters return null, false or their fallback values.
 */
package com.rentedex.ctp.workflow.config;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.bo.WorkflowBranchFunction;
import com.rentedex.ctp.workflow.bo.WorkflowBranchTab;
import com.rentedex.ctp.workflow.bo.WorkflowNodeProperty;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * All state is static and nothing here clears the maps, so calling init again adds entries or
 * overwrites them rather than replacing the whole set.
 */
public class BpmAppConfig {

	private final static Log								LOGGER									= CtpLogFactory
																										.getLog(BpmAppConfig.class);
	/**
	 * Resolved once, when the class loads, from the application folder. It ends in a slash, so it
	 * names a directory.
	 */
	private final static String								bpmCfgHome								= SystemEnvironment
																										.getApplicationFolder()
																										+ "/WEB-INF/cfgHome/bpm/";
	/**
	 * The key is appName_id, for example "app_x", and the value is a two-slot array {panel, type}.
	 */
	private static Map<String, String[]>					bpmAppSelectPeopleMap					= new ConcurrentHashMap<String, String[]>();
	/**
	 * Maps an appName to an inner map from property id to that property's display settings.
	 */
	private static Map<String, Map<String, WorkflowNodeProperty>> bpmAppNodePropertyMap				= new ConcurrentHashMap<String, Map<String, WorkflowNodeProperty>>();
	/**
	 * The key is appName_id of a nodePermission, and the value is its categoryName text.
	 */
	private static Map<String, String>						bpmAppNodePermissionMap					= new ConcurrentHashMap<String, String>();
	/**
	 * Map<appName_id(event或者nps),验证和公式编辑器都不验证的集合>
	 */
	private static Map<String, Set<String>>					bpmAppNotValidatePolicysMap				= new ConcurrentHashMap<String, Set<String>>();
	/**
	 * Map<appName,规则解释Url>
	 */
	private static Map<String, String>						bpmAppPolicyExplainUrlMap				= new ConcurrentHashMap<String, String>();
	/**
	 * Map<appName,处理说明>
	 */
	private static Map<String, String>						bpmAppDealExplainMap					= new ConcurrentHashMap<String, String>();
	/**
	 * Map<appName_id(nps或者default),模板替换表头cfg>
	 */
	private static Map<String, String[]>					bpmAppTemplateReplaceHeaderMap			= new HashMap<String, String[]>();
	/**
	 * Map<appName_id(nps)_oprationId,的模板替换权限配置cfg>
	 */
	private static Map<String, String>						bpmAppTemplateReplaceAuthCfgMap			= new ConcurrentHashMap<String, String>();
	/**
	 * Map<appName,piped对话框title>
	 */
	private static Map<String, String>						bpmAppBranchTitleMap					= new ConcurrentHashMap<String, String>();
	/**
	 * Map<appName_id,pipe对话框翻译配置>
	 */
	private static Map<String, String>						bpmAppTranslateCfgMap					= new ConcurrentHashMap<String, String>();
	/**
	 * Map<appName,piped对话框tab集合>
	 */
	private static Map<String, List<WorkflowBranchTab>>		bpmAppBranchTabListMap					= new ConcurrentHashMap<String, List<WorkflowBranchTab>>();
	/**
	 * Map<appName_type,pipe对话框功能项集合>
	 */
	private static Map<String, Map<String, WorkflowBranchFunction>> bpmAppfunctionCfgMap			= new ConcurrentHashMap<String, Map<String, WorkflowBranchFunction>>();
	/**
	 * Map<appName_viewRelateFlowUrl,自定义查看关联流程链接>
	 */
	private static Map<String, String>						bpmAppViewRelateFlowMap					= new ConcurrentHashMap<String, String>();
	/**
	 * Map<appName_oprationName,值为true才显示，else不显示>
	 */
	private static Map<String, String>						bpmAppNodeOprationMap					= new ConcurrentHashMap<String, String>();

	/**
	 * Runs only if the folder exists and is a directory. The filter keeps regular files ending in
	 * ".xml", and the match is case-sensitive. listFiles gives no guaranteed order, so when two
	 * files set the same key, whichever is processed later wins.
	 */
	public static void init() {
		File bpmCfgHomeDir = new File(bpmCfgHome);
		if (bpmCfgHomeDir.exists() && bpmCfgHomeDir.isDirectory()) {
			File[] bpmCfgFiles = bpmCfgHomeDir.listFiles(new FileFilter() {
				public boolean accept(File file) {
					if (file.exists() && file.isFile() && file.getName().endsWith(".xml")) {
						return true;
					}
					return false;
				}
			});
			for (File bpmCfgFile : bpmCfgFiles) {
				LOGGER.info("find bpm cfg file--->" + bpmCfgFile.getAbsolutePath());
				// Each file is loaded on its own, and a failure is logged inside loadBmpCfgFile,
				// so the loop goes on to the next file.
				loadBmpCfgFile(bpmCfgFile);
			}
		}
	}

	private static void loadBmpCfgFile(File bpmCfgFile) {
		InputStream ifile = null;
		try {
			SAXReader reader = new SAXReader();
			// 禁止解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			ifile = new FileInputStream(bpmCfgFile);
			// FileInputStream中有getChannel()方法，InputStream中没有getChannel()方法
			InputStreamReader isr = new InputStreamReader(ifile, "UTF-8");
			Document document = reader.read(isr);
			Element rootElement = document.getRootElement();
			// Nearly every key stored below is prefixed with this value, so it ties all sections
			// of the file to one application.
			String appName = rootElement.elementTextTrim("appName");

			// 人员选择器配置
			Element selectPeoplesElement = rootElement.element("selectPeoples");
			if (null != selectPeoplesElement) {
				List<Element> selectPeopleElements = selectPeoplesElement.elements("selectPeople");
				if (null != selectPeopleElements && !selectPeopleElements.isEmpty()) {
					for (Element selectPeopleElement : selectPeopleElements) {
						String id = selectPeopleElement.attributeValue("id");
						String description = selectPeopleElement.attributeValue("description");
						String panel = selectPeopleElement.elementTextTrim("panel");
						String type = selectPeopleElement.elementTextTrim("type");
						String key = appName + "_" + id;
						String[] selectPeopleInfo = new String[] { panel, type };
						bpmAppSelectPeopleMap.put(key, selectPeopleInfo);
					}
				}
			}

			// 模板替换配置
			Element templateReplaceElement = rootElement.element("templateReplace");
			if (null != templateReplaceElement) {
				List<Element> headerElements = templateReplaceElement.elements("header");
				for (Element headerElement : headerElements) {
					String id = headerElement.attributeValue("id");
					String key = appName + "_" + id;
					List<Element> thElements = headerElement.elements("th");
					if (null != thElements) {
						// The four slots are filled in the order of the th elements. If there are
						// fewer than four, the remaining slots stay null.
						String[] header = new String[4];
						int i = 0;
						for (Element thElement : thElements) {
							header[i] = thElement.getTextTrim();
							i++;
						}
						// The key is appName_id. A header whose id is "default" serves as the
						// per-app fallback in getBpmAppTemplateReplaceHeader.
						bpmAppTemplateReplaceHeaderMap.put(key, header);
					}
				}
				List<Element> authCfgElements = templateReplaceElement.elements("authCfg");
				if (null != authCfgElements) {
					for (Element authCfgElement : authCfgElements) {
						String id = authCfgElement.attributeValue("id");
						List<Element> operateElements = authCfgElement.elements("operate");
						if (null != operateElements) {
							for (Element operateElement : operateElements) {
								String operateId = operateElement.attributeValue("id");
								String operateValue = operateElement.getTextTrim();
								// The key has three parts, for example appName "app", authCfg id
								// "n1" and operate id "op" give "app_n1_op".
								String key = appName + "_" + id + "_" + operateId;
								bpmAppTemplateReplaceAuthCfgMap.put(key, operateValue);
							}
						}
					}
				}
			}

			// 操作配置
			Element workflowNodeElement = rootElement.element("node");
			if (null != workflowNodeElement) {
				//处理查看关联url网址
				Element viewRelateFlowElement = workflowNodeElement.element("viewRelateFlow");
				if (null != viewRelateFlowElement) {
					String url = viewRelateFlowElement.elementTextTrim("url");
					// Stores one URL per app under a fixed suffix, which
					// getBpmAppViewRelateFlowUrl rebuilds.
					String key = appName + "_viewRelateFlowUrl";
					bpmAppViewRelateFlowMap.put(key, url);
				}

				//处理操作显示不显示
				Element nodeOperationElement = workflowNodeElement.element("nodeOperation");
				if(nodeOperationElement!=null){
					List<Element> operationElements = nodeOperationElement.elements("operation");
					if(Strings.isNotEmpty(operationElements)){
						for(Element operation:operationElements){
							String id = operation.attributeValue("id");
							String flag = operation.getTextTrim();
							String key = appName + "_" + id;
							// The flag text is stored as written. isShowNodeOpration treats only
							// an exact "true" as shown.
							bpmAppNodeOprationMap.put(key, flag);
						}
					}
				}

				//处理权限策略
				Element nodePermissionsElement = workflowNodeElement.element("nodePermissions");
				if (null != nodePermissionsElement) {
					List<Element> nodePermissionElements = nodePermissionsElement.elements("nodePermission");
					if (null != nodePermissionElements) {
						for (Element nodePermissionElement : nodePermissionElements) {
							String id = nodePermissionElement.attributeValue("id");
							String nodePermissionCategory = nodePermissionElement.elementTextTrim("categoryName");
							String key = appName + "_" + id;
							// The category and the policy set share the key appName_id, so
							// getBpmNodePermissionCategory and getBpmAppNotValidatePolicys, given
							// the same NPS, read matching entries.
							bpmAppNodePermissionMap.put(key, nodePermissionCategory);
							Set<String> policyIdSet = new HashSet<String>();
							List<Element> policyIdElements = nodePermissionElement.elements("policyId");
							if (null != policyIdElements) {
								for (Element policyIdElement : policyIdElements) {
									policyIdSet.add(policyIdElement.getTextTrim());
								}
							}
							// The set is stored even when it is empty, so a nodePermission with no
							// policyId yields an empty set rather than null.
							bpmAppNotValidatePolicysMap.put(key, policyIdSet);
						}
					}
				}

				//处理规则解释URL
				Element policyExplainUrlElement = workflowNodeElement.element("policyExplainUrl");
				if (null != policyExplainUrlElement) {
					String policyExplainUrl = policyExplainUrlElement.getTextTrim();
					bpmAppPolicyExplainUrlMap.put(appName, policyExplainUrl);
				}

				//处理处理说明
				Element dealExplainElement = workflowNodeElement.element("dealExplain");
				if (null != dealExplainElement) {
					String dealExplain = dealExplainElement.getTextTrim();
					bpmAppDealExplainMap.put(appName, dealExplain);
				}

				//处理属性显示只读
				Element propertyCfgsElement = workflowNodeElement.element("propertyCfg");
				if (null != propertyCfgsElement) {
					List<Element> propertyElements = propertyCfgsElement.elements("property");
					if (null != propertyElements && !propertyElements.isEmpty()) {
						// A new map is built for each file. If property ids repeat, only the last
						// property with that id is kept.
						Map<String, WorkflowNodeProperty> workflowNodePropertyMap = new ConcurrentHashMap<String, WorkflowNodeProperty>();
						for (Element propertyElement : propertyElements) {
							String id = propertyElement.elementTextTrim("id");
							String label = propertyElement.elementTextTrim("label");
							String display = propertyElement.elementTextTrim("display");
							String readonly = propertyElement.elementTextTrim("readonly");
							String description = propertyElement.elementTextTrim("description");
							WorkflowNodeProperty workflowNodeProperty = new WorkflowNodeProperty();
							workflowNodeProperty.setId(id);
							workflowNodeProperty.setLabel(label);
							workflowNodeProperty.setDisplay(display);
							workflowNodeProperty.setReadonly(readonly);
							workflowNodeProperty.setDescription(description);
							workflowNodePropertyMap.put(id, workflowNodeProperty);
						}
						// This replaces the whole property map for the appName, so a later file
						// with the same appName drops the earlier properties.
						bpmAppNodePropertyMap.put(appName, workflowNodePropertyMap);
					}
				}
			}

			// 对话框配置
			Element branchElement = rootElement.element("branch");
			if (null != branchElement) {

				//处理数据转换
				Element branchTranslateElement = branchElement.element("branchTranslate");
				if (null != branchTranslateElement) {
					String translateEdocEnum = branchTranslateElement.elementTextTrim("translateEdocEnum");
					String key = appName + "_translateEdocEnum";
					// The value is stored raw. isBpmAppTranslateEdocEnum and
					// isGetWendanIdByWorkflowId compare it with "true".
					bpmAppTranslateCfgMap.put(key, translateEdocEnum);

					String GetWendanIdByWorkflowId = branchTranslateElement.elementTextTrim("GetWendanIdByWorkflowId");
					String wendanKey = appName + "_GetWendanIdByWorkflowId";
					bpmAppTranslateCfgMap.put(wendanKey, GetWendanIdByWorkflowId);
				}
				Element dialogElement = branchElement.element("dialog");
				
				//处理分支对话框
				if (null != dialogElement) {
					String title = dialogElement.elementTextTrim("title");
					String description = dialogElement.elementTextTrim("description");
					// Only the title is kept, one per app.
					bpmAppBranchTitleMap.put(appName, title);
				}

				//处理分支tab
				Element branchTabsElement = branchElement.element("branchTabs");
				if (null != branchTabsElement) {
					List<WorkflowBranchTab> workflowBranchTabList = new ArrayList<WorkflowBranchTab>();
					List<Element> branchTabElements = branchTabsElement.elements("branchTab");
					if (null != branchTabElements && !branchTabElements.isEmpty()) {
						for (Element branchTabElement : branchTabElements) {
							String type = branchTabElement.elementTextTrim("type");
							String label = branchTabElement.elementTextTrim("label");
							String description = branchTabElement.elementTextTrim("description");
							WorkflowBranchTab workflowBranchTab = new WorkflowBranchTab();
							workflowBranchTab.setType(type);
							workflowBranchTab.setLabel(label);
							workflowBranchTab.setDescription(description);
							workflowBranchTabList.add(workflowBranchTab);
							Element functionCfgsElement = branchTabElement.element("functionCfgs");
							if (null != functionCfgsElement) {
								List<Element> functionCfgElements = new ArrayList<Element>();
								functionCfgElements = functionCfgsElement.elements("functionCfg");
								if (null != functionCfgElements && !functionCfgElements.isEmpty()) {
									for (Element functionCfgElement : functionCfgElements) {
										String id = functionCfgElement.attributeValue("id");
										// A fresh function map is built for each functionCfg and
										// keyed appName_id by its id attribute.
										// getBpmAppfunctionCfg looks this up through its type
										// argument.
										Map<String, WorkflowBranchFunction> functionMap = new ConcurrentHashMap<String, WorkflowBranchFunction>();
										List<Element> functionElements = functionCfgElement.elements("function");
										if (null != functionElements && !functionElements.isEmpty()) {
											for (Element functionElement : functionElements) {
												String functionId = functionElement.elementTextTrim("id");
												String functionLabel = functionElement.elementTextTrim("label");
												WorkflowBranchFunction workflowBranchFunction = new WorkflowBranchFunction();
												workflowBranchFunction.setId(functionId);
												workflowBranchFunction.setLabel(functionLabel);
												functionMap.put(functionId, workflowBranchFunction);
											}
										}
										String key = appName + "_" + id;
										// If the same functionCfg id appears under another tab,
										// that later map replaces this one.
										bpmAppfunctionCfgMap.put(key, functionMap);
									}
								}
							}
						}
					}
					// The tab list is stored even if no branchTab elements exist, so the getter
					// returns an empty list rather than null.
					bpmAppBranchTabListMap.put(appName, workflowBranchTabList);
				}
			}
		} catch (Throwable e) {
			// Any exception stops this file at that point. This includes the NullPointerException
			// that a ConcurrentHashMap put raises when appName or a child text read by
			// elementTextTrim is missing. Entries already put stay in the maps, and init moves on
			// to the next file.
			LOGGER.error("load bpm cfg file error!", e);
		} finally {
			// Closing in finally releases the file handle whether parsing succeeded or failed. The
			// reader wraps this same stream.
			if (null != ifile) {
				try {
					ifile.close();
				} catch (IOException e) {
					LOGGER.error("close bpm cfg file error!", e);
				}
			}
		}
	}

	public static boolean isGetWendanIdByWorkflowId(String appName) {
		String key = appName + "_GetWendanIdByWorkflowId";
		String getWendanIdByWorkflowId = bpmAppTranslateCfgMap.get(key);
		// Only the exact lowercase text "true" gives true. A missing entry or any other text gives
		// false.
		if (Strings.isNotBlank(getWendanIdByWorkflowId) && "true".equals(getWendanIdByWorkflowId)) {
			return true;
		}
		return false;
	}

	public static boolean isBpmAppTranslateEdocEnum(String appName) {
		String key = appName + "_translateEdocEnum";
		String translateEdocEnum = bpmAppTranslateCfgMap.get(key);
		if (Strings.isNotBlank(translateEdocEnum) && "true".equals(translateEdocEnum)) {
			return true;
		}
		return false;
	}

	/**
	 * A blank NPS is treated as "default", so callers without an NPS read the default
	 * nodePermission entry. The method returns null when no entry exists.
	 */
	public static Set<String> getBpmAppNotValidatePolicys(String appName, String NPS) {
		if (Strings.isBlank(NPS)) {
			NPS = "default";
		}
		String key = appName + "_" + NPS;
		LOGGER.info("key:=" + key);
		// Returns the set held in the map itself, so changes made by a caller show up for later
		// lookups.
		return bpmAppNotValidatePolicysMap.get(key);
	}

	public static String[] getBpmAppSelectPeople(String appName, String id) {
		String key = appName + "_" + id;
		String[] selectPeopleInfo = bpmAppSelectPeopleMap.get(key);
		// The fallback is shared across apps: it is the selectPeople with id "default" in a file
		// whose appName is "default".
		if (null == selectPeopleInfo) {
			selectPeopleInfo = bpmAppSelectPeopleMap.get("default" + "_" + "default");
		}
		return selectPeopleInfo;
	}

	public static Map<String, WorkflowNodeProperty> getBpmAppNodeProperty(String appName) {
		return bpmAppNodePropertyMap.get(appName);
	}

	public static String[] getBpmAppTemplateReplaceHeader(String appName, String id) {
		String key = appName + "_" + id;
		String[] header = bpmAppTemplateReplaceHeaderMap.get(key);
		if (null == header) {
			// The fallback stays within the same app and uses its header with id "default", for
			// example "app_default".
			header = bpmAppTemplateReplaceHeaderMap.get(appName + "_" + "default");
		}
		return header;
	}

	public static String getBpmAppTemplateReplaceAuthCfg(String appName, String nps, String operateId) {
		String key = appName + "_" + nps + "_" + operateId;
		String value = bpmAppTemplateReplaceAuthCfgMap.get(key);
		// A blank value, not only null, triggers a retry with the default nps, for example
		// "app_n1_op" then "app_default_op".
		if (Strings.isBlank(value)) {
			key = appName + "_" + "default" + "_" + operateId;
			value = bpmAppTemplateReplaceAuthCfgMap.get(key);
		}
		return value;
	}

	public static String getBpmAppBranchTitle(String appName) {
		return bpmAppBranchTitleMap.get(appName);
	}

	public static String getBpmAppPolicyExplainUrl(String appName) {
		return bpmAppPolicyExplainUrlMap.get(appName);
	}

	public static String getBpmAppDealExplain(String appName) {
		String dealExplain = bpmAppDealExplainMap.get(appName);
		if (Strings.isBlank(dealExplain)) {
			// When the value is unset or blank, the method returns this fixed string instead.
			dealExplain = "node.description.all";
		}
		return dealExplain;
	}

	public static String getBpmNodePermissionCategory(String appName, String NPS) {
		// Applies the same blank-to-"default" rule as getBpmAppNotValidatePolicys, so both lookups
		// use the same key.
		if (Strings.isBlank(NPS)) {
			NPS = "default";
		}
		String key = appName + "_" + NPS;
		LOGGER.info("key:=" + key);
		return bpmAppNodePermissionMap.get(key);
	}

	public static List<WorkflowBranchTab> getBpmAppBranchTabList(String appName) {
		return bpmAppBranchTabListMap.get(appName);
	}

	public static Map<String, WorkflowBranchFunction> getBpmAppfunctionCfg(String appName, String type) {
		String key = appName + "_" + type;
		// The type must match a functionCfg id attribute, because that id was used to build the
		// key.
		return bpmAppfunctionCfgMap.get(key);
	}

	public static String getBpmAppViewRelateFlowUrl(String appName) {
		String key = appName + "_viewRelateFlowUrl";
		return bpmAppViewRelateFlowMap.get(key);
	}

	public static boolean isShowNodeOpration(String appName, String opration) {
		// Only appName falls back to "default". A null opration still builds a key such as
		// "app_null".
		if(Strings.isBlank(appName)){
			appName = "default";
		}
		String key = appName + "_" + opration;
		LOGGER.info("key:=" + key);
		String canShow = bpmAppNodeOprationMap.get(key);
		// Only an exact "true" shows the operation, so a missing entry hides it.
		if (Strings.isNotBlank(canShow) && "true".equals(canShow)) {
			return true;
		}
		return false;
	}
}
