/*
 * Loads form definitions and their parts from DAOs and stored XML into shared maps inherited from
 * FormCache, and answers lookups by form id, form code, template and table name. The full
 * initialize() first fills serial numbers, formula rows, condition beans, custom functions and
 * relations. It then builds one FormBean per definition on a thread pool, resolves every
 * condition's formula beans in parallel batches, and parses form_resource rows in parallel to
 * attach view HTML, field control settings and authority views. initForm(formId) repeats the same
 * steps for one form and then calls sendNotification unless told not to, while messages that
 * arrive during a full load wait in initUndoMessages and are replayed when it ends. removeCap4Info
 * prunes map entries whose form is no longer cached.
 */
package com.rentedex.ctp.form.service;

import com.rentedex.ctp.cluster.listener.FormNotificationHandler;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.bean.FormConditionActionBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.bean.FormFieldExtendBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormSerialNumberBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.bean.Operation_BindEvent;
import com.rentedex.ctp.form.bean.SubRelationBean;
import com.rentedex.ctp.form.biz.manager.BizValidateManager;
import com.rentedex.ctp.form.dee.bean.InfoPath_DeeTask;
import com.rentedex.ctp.form.formreport.manager.FormReportViewManager;
import com.rentedex.ctp.form.modules.engin.authorization.FormAuthModuleDAO;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormDefinitionDAO;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormOwnerDAO;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormResourceDAO;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormTableValueSignDAO;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataDAO;
import com.rentedex.ctp.form.modules.engin.base.serialNumber.SerialNumberDAO;
import com.rentedex.ctp.form.modules.engin.field.FormFieldCustomExtendUtil;
import com.rentedex.ctp.form.modules.engin.formula.FormCustomFunctionDAO;
import com.rentedex.ctp.form.modules.engin.formula.FormulaConditionDAO;
import com.rentedex.ctp.form.modules.engin.formula.FormulaDAO;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.FormulaVar;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.modules.engin.manager.FormAppDefinitionInitManager;
import com.rentedex.ctp.form.modules.engin.manager.FormEnginDefinitionInitManager;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationDAO;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums.ToRelationAttrType;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums.ViewSelectType;
import com.rentedex.ctp.form.modules.formlist.FormListManager;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.po.CtpFormulaCondition;
import com.rentedex.ctp.form.po.FormCustomFunction;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.po.FormResource;
import com.rentedex.ctp.form.po.FormSerialNumber;
import com.rentedex.ctp.form.upgrade.UpgradeUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.Enums.FormAuthDefaultValueTypeEnum;
import com.rentedex.ctp.form.util.Enums.FormType;
import com.rentedex.ctp.form.util.Enums.FormulaConditionType;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.form.util.UpgradeMappingUtil;
import com.rentedex.ctp.form.util.infopath.InfoPath_xsl;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

import www.seeyon.com.utils.Base64Util;

/**
 * The maps read and written here (forms, authors, ownerMap, formulas, relations, authConditions,
 * formCheckRules, fieldFormulaConditions, formCustomFunctions, flowIds, formCodeMap, tables) come
 * from FormCache; the loaders fill them and later steps read entries filled by earlier ones, so
 * the load order in initialize() and initForm() matters.
 */
public class FormCacheManager extends FormCache {
	private static final Log LOGGER = CtpLogFactory.getLog(FormCacheManager.class);

	/**
	 * Helper used by transStyleUpgrade to change namespaces in resource XML before parsing; being
	 * static, one instance is shared by all instances of this class.
	 */
	private static InfoPath_xsl xsl = new InfoPath_xsl();

	private FormResourceDAO formResourceDAO;
	private SerialNumberDAO serialNumberDAO;
	private FormDefinitionDAO formDefinitionDAO;
	private FormOwnerDAO formOwnerDAO;
	private FormDataDAO formDataDAO;
	private FormTableValueSignDAO formTableValueSignDAO;
	private FormulaDAO formulaDAO;
	private FormRelationDAO relationDAO;
	private FormAuthModuleDAO formAuthModuleDAO;
	private FormulaConditionDAO formulaConditionDAO;
	private FormCustomFunctionDAO formCustomFunctionDAO;
	private FormReportViewManager formReportViewManager;
	private FormListManager formListManager;
	private AttachmentManager attachmentManager;

	/**
	 * Batch size used by initAllFormResource to split form_resource rows into tasks. Example: 450
	 * rows become three batches of 200, 200 and 50, each handed to one task.
	 */
	private final int onceInitSize4FormDefinition = 200;
	/**
	 * Size of each fixed pool created during a full load: twice the processors the JVM reports, so
	 * with 4 processors each of the three parallel phases (definitions, formulas, resources) runs
	 * 8 worker threads.
	 */
	private final int coreThreadSize = Runtime.getRuntime().availableProcessors() * 2;//初始化表单使用的线程数量
	private final OldFormInitThreadFactory initThreadFactory=new OldFormInitThreadFactory();
	/**
	 * Number of condition beans per formula task; 1,234 beans split into 500, 500 and 234, giving
	 * three tasks and a latch count of 3.
	 */
	private final int onceInitSize4Formula=500;//并行加载公式时每批的数量

	/**
	 * Volatile so that the value set by the loading thread is visible to other threads. It is set
	 * back to false in the finally block of initialize(), so it marks a load in progress rather
	 * than a finished one, and a later initialize() call performs a full reload.
	 */
	public volatile boolean initTag = false;//当前表单缓存对象初始化标识

	//配置初始化Manager
	private List<FormEnginDefinitionInitManager> enginInit;//引擎
	/**
	 * Initializers run by initFormDefinitionAPP after the bean is cached; a null or empty list is
	 * allowed and simply skipped.
	 */
	private List<FormAppDefinitionInitManager> appInit;//APP
	
	/**
	 * Synchronized so other threads can append while initialize() runs; the finally block of
	 * initialize() hands each queued message to formNotificationHandler.updateFormCache and then
	 * clears the list.
	 */
	public List<Object> initUndoMessages=Collections.synchronizedList(new LinkedList<Object>());//在初始化过程中无法处理的通知消息。当initialize结束时需执行完成。

	/**
	 * 解析XML文本，禁止加载外部实体
	 */
	private static Document parseXml(String text) throws DocumentException {
		// Every XML string parsed in this class goes through this method. A reader that does not
		// support one of these features throws SAXException, which is only logged as a warning, so
		// the text is still read with that feature left at its default.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			LOGGER.warn(e.getMessage(), e);
		}
		return reader.read(new StringReader(text));
	}

	/**
	 * 表单服务缓存初始化执行类
	 */
	public void initialize() {
		if(!initTag) {//防止重复加载
			initTag = true;
			try {
				LOGGER.info("初始化表单........");
				long startTime = System.currentTimeMillis();
				// The order below is required: initFormDefinition copies the cached custom
				// functions and initFormDefinitionAPP resolves formulas by id, so serial numbers,
				// formulas, conditions, custom functions and relations are all loaded before
				// initAllForm builds the FormBeans.
				this.preInit();
				super.init();
				this.initFormSerialNumber();
				this.initAllFormFormula();
				this.initAllFormConditionAction();
				this.initAllFormCustomFunction();
				this.initAllFormRelation();
				this.initAllForm();

				Long start1=System.currentTimeMillis();
				LOGGER.info("加载公式开始");
				//CAP3公式并行计算，放在表单加载完成后执行。
				this.initFormFormulaBean4Formula();
				Long end1 = System.currentTimeMillis();
				LOGGER.info("加载公式结束，耗时："+(end1-start1));
				
				Long start2=System.currentTimeMillis();
				LOGGER.info("加载formresource开始");
				// Runs last: initResources skips any resource whose form is missing from forms,
				// and when a child authority view is parsed it reads the condition bean that
				// initConditionActionCache stored in authConditions and loads its formula.
				this.initAllFormResource();
				Long end2 = System.currentTimeMillis();
				LOGGER.info("加载加载formresource结束，耗时："+(end2-start2));
				UpgradeMappingUtil.init(upgradeMap);
				LOGGER.info("初始化表单结束,共耗时" + (System.currentTimeMillis() - startTime));
			} catch (BusinessException e1) {
				LOGGER.error(e1.getMessage(), e1);
			} catch (DocumentException e2) {
				LOGGER.error(e2.getMessage(), e2);
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			} finally {
				// The flag is cleared before the queued messages are replayed. A BusinessException
				// from one message is logged and the loop moves on to the next, and the list is
				// emptied only after every message has been offered.
				initTag = false;
				if(!initUndoMessages.isEmpty()){
					FormNotificationHandler formNotificationHandler=(FormNotificationHandler) AppContext.getBean("formNotificationHandler");
					for (Object o : initUndoMessages) {
						try {
							formNotificationHandler.updateFormCache(o);
						} catch (BusinessException e) {
							LOGGER.error(e.getMessage(), e);
						}
					}
					initUndoMessages.clear();
				}
			}
		}
	}

	/**
	 * 获取表单BEAN对像
	 * @param id
	 * @return
	 */
	public FormBean getForm(long id) {
		return super.getForm(id);
	}

	private void preInit() throws Exception {
		//防止报错造成的表单有无效期，并且没有转到系统生效过程。
		this.resetUseFlag();
		// The returned instance is discarded; the call is made only so that whatever getInstance
		// does on first use happens before the cache is built.
		this.updateFormCustomName();
	}

	/**
	 * 防止表单处于有无效期，而不存在切换到系统生效的记录
	 * @throws Exception
	 */
	private void resetUseFlag() throws Exception {
		JDBCAgent agent = new JDBCAgent(true);
		try {
			// Moves every form_definition row with USE_FLAG 3 to 1 before anything is cached. The
			// agent is closed in finally whether the update succeeds or throws, and an error here
			// propagates out of preInit, so initialize() skips every later step, super.init()
			// included.
			agent.execute("UPDATE form_definition set USE_FLAG = 1 WHERE USE_FLAG = 3");
		} catch (Exception e) {
			throw e;
		} finally {
			agent.close();
		}

	}

	private void updateFormCustomName() throws Exception {
		BizValidateManager.getInstance();
	}

	/**
	 * 初始化一个表单
	 * @param formName
	 */
	public void initialize(String formName) {
		try {
			LOGGER.info("初始化表单........");
			long startTime = System.currentTimeMillis();
			// A null or blank name does nothing. Forms are matched by exact name equality against
			// the already cached list and only the first match is reloaded; unlike initForm, this
			// path does not clear cached form codes, refresh ownerMap or send a notification.
			if(!StringUtil.checkNull(formName)) {
				List<FormBean> forms = this.getFormList();
				for(FormBean form : forms) {
					if( form.getFormName().equals(formName) ) {
						FormBean formBean = form;
						this.initFormSerialNumber(formBean.getId());
						this.initFormFormula(formBean.getId());
						this.initFormConditionAction(formBean.getId());
						this.initAllFormCustomFunction(formBean.getId());
						this.initFormRelation(formBean.getId());
						FormDefinition formDefinition = formDefinitionDAO.selectById(formBean.getId());
						List<FormOwner> owners = formOwnerDAO.selectByFormId(formBean.getId());
						// Uses the first owner row without checking the list; an empty list throws
						// IndexOutOfBoundsException, which is not the exception caught here and so
						// reaches the caller.
						this.initFormDefinition(formDefinition, owners.get(0));
						this.initFormDefinitionAPP(formDefinition);
						this.initFormFormulaBean4Formula(formBean.getId());
						List<FormResource> formAppResourceList = formResourceDAO.selectByFormId(formBean.getId());
						this.initResources(formAppResourceList);
						break;
					}
				}
			}
			LOGGER.debug("初始化表单结束,共耗时" + (System.currentTimeMillis() - startTime) + "ms");
		} catch (BusinessException e1) {
			LOGGER.error(e1.getMessage(), e1);
		}
	}

	/**
	 * 清理缓存
	 */
	public void destroy() {
		super.destroy();
	}

	/**
	 * 初始化单个表单所有数据
	 * @param formId
	 * @throws BusinessException
	 */
	public FormBean initForm(long formId) throws BusinessException {
		return this.initForm(formId , true);
	}

	/**
	 * Reloads one form's cached pieces in the same order as the full load. The FormBean is rebuilt
	 * only when the definition row, an owner row and the resource list are all present; otherwise
	 * the bean already in forms, if any, is left as it was and is what getForm returns.
	 */
	public FormBean initForm(long formId , boolean sendNotify) throws BusinessException {
		AppContext.putThreadContext("currentInitForm", String.valueOf(formId));
		// Drops every form code that points at this id, so the next getFormByFormCode or
		// getFormByTemplate call resolves the code again against the rebuilt bean.
		this.updateFormCodeMap(formId);
		this.initFormSerialNumber(formId);
		this.initFormFormula(formId);
		this.initFormConditionAction(formId);
		this.initAllFormCustomFunction(formId);
		this.initFormRelation(formId);

		FormDefinition formDefinition = formDefinitionDAO.selectById(formId);
		FormOwner formOwner = null;

		List<FormOwner> formOwnerLists = formOwnerDAO.selectByFormId(formId);
		// Only the first owner row is used; it is written to ownerMap here so the map holds the
		// reloaded row even when the bean below is not rebuilt.
		if (Strings.isNotEmpty(formOwnerLists)) {
			formOwner = formOwnerLists.get(0);
			ownerMap.put(formOwner.getFormId(), formOwner);
		}
		List<FormResource> formAppResourceList = formResourceDAO.selectByFormId(formId);
		// Each loader inside reads the bean that initFormDefinition has just put into forms, so
		// they stay inside this guard and in this order.
		if (formDefinition != null && formOwner != null && formAppResourceList != null) {
			this.initFormDefinition(formDefinition, formOwner);
			this.initFormDefinitionAPP(formDefinition);
			this.initFormFormulaBean4Formula(formId);
			this.initResources(formAppResourceList);
		}
		// Skipped when sendNotify is false; the one-argument initForm always passes true.
		if (sendNotify) {
			this.sendNotification(formId , FormCacheType.Form_init);
		}
		return this.getForm(formId);
	}

	/**
	 * 初始化资源
	 * @param tempResources	资源对象集合
	 * @throws BusinessException
	 */
	public void initResources(List<FormResource> tempResources) throws BusinessException {
		// Read once for the whole list; it decides whether view HTML goes through the style merge
		// below.
		boolean hasUpgradeView = UpgradeUtil.isUpgradedV5();
		// Each resource is routed by property type: 102 carries view HTML, 103 carries the
		// FieldInputList XML that configures field controls, and 104 carries Operation XML for an
		// authority view; other types, and resources whose form is not cached, are ignored.
		for (FormResource tempResource : tempResources) {
			FormBean tempForm = forms.get(tempResource.getFormId());
			if (tempForm == null) {
				continue;
			}

			if(tempResource.getPropertyType() == 102) {
				// A view only receives content while its content is still null and its file name
				// equals the resource property name, so running this again over the same resources
				// does not overwrite content already set.
				for(FormViewBean view : tempForm.getAllViewList()) {
					if(view.getFormViewContent() == null && tempResource.getPropertyName().equals(view.getFormViewFileName())) {
						if(tempResource.getContent() != null ) {
							if(hasUpgradeView) {
								view.setFormViewContent(tempResource.getContent());
								//transform style
								if(!view.getFormViewContent().contains("formStyleHasUpgrade")) {
									this.transStyleUpgrade(tempForm, view, tempResource);
								} else{
									view.setFormViewContent(tempResource.getContent());
									for(FormViewBean view1 : tempForm.getFormViewList()){
										if(view1.getFormViewContent() == null && view1.getFormViewFileName().equals(view.getFormViewFileName())) {
											view1.setFormViewContent(tempResource.getContent());
										}
									}
								}
							} else { 
								view.setFormViewContent(tempResource.getContent());
							}
						}
					}
				}
			} else if (tempResource.getPropertyType() == 103) {
				Document resourceDoc;
				try {
					resourceDoc = parseXml(tempResource.getContent());
				} catch (DocumentException e) {
					throw new BusinessException(e);
				}
				Element resourceRootElm = resourceDoc.getRootElement();

				if (resourceRootElm == null) {
					throw new BusinessException("FieldInputList 节点不存在");
				}
				// Fields are matched by display name. A FieldInput without a non-blank name or
				// type attribute throws BusinessException and aborts the rest of this resource
				// list; one whose name matches no field is logged and skipped, but only when its
				// type is present.
				List fieldInputs = resourceRootElm.elements("FieldInput");
				for (Object objElm : fieldInputs) {
					Element fieldElm = (Element)objElm;
					Attribute tempAttr = fieldElm.attribute("name");
					if (tempAttr != null && !Strings.isBlank(tempAttr.getValue())) {
						String resourceFieldName = FormCharset.getInstance().selfXML2JDK(tempAttr.getValue());
						// The first three characters of the converted name are dropped before
						// lookup, so a name such as my:amount is looked up as amount; a name
						// shorter than three characters throws StringIndexOutOfBoundsException.
						FormFieldBean tempFieldBean = tempForm.getFieldBeanByDisplay(resourceFieldName.substring(3,resourceFieldName.length()));

						tempAttr = fieldElm.attribute("type");
						if (tempAttr != null && !Strings.isBlank(tempAttr.getValue())) {
							if (tempFieldBean == null) {
								LOGGER.error("初始化时，表单字段为空，表单id："+tempForm.getId()+" 字段名称："+resourceFieldName);
								continue;
							}
							//将初始化的类型作为XML中查询枚举的项，后续居然对控件类型做了约定，例如：OUTWRITE_String，接口_String等。
							String inputTypeValue = FormCharset.getInstance().selfXML2JDK(tempAttr.getValue());
							// Only the text before the first underscore is used to find the enum,
							// so a value such as xyz_String is looked up as xyz. When that key is
							// known the field keeps the whole converted value, suffix included; an
							// unknown key makes the field a custom control.
							if(inputTypeValue!=null && inputTypeValue.contains("_")){
								inputTypeValue = inputTypeValue.substring(0,inputTypeValue.indexOf("_"));
							}
							FormFieldComEnum inputEnum = inputTypeValue==null ? null : FormFieldComEnum.getEnumByKey(inputTypeValue);
							if(inputEnum == null){//未明确的输入类型，设置成自定义控件。
								tempFieldBean.setInputType(FormFieldComEnum.CUSTOM_CONTROL.getKey());
							}else{
								tempFieldBean.setInputType(FormCharset.getInstance().selfXML2JDK(tempAttr.getValue()));
							}
							// externalType is read only for the extended member, department and
							// post controls; NumberUtils.toInt turns non-numeric text into 0.
							if (tempFieldBean.getInputTypeEnum() == FormFieldComEnum.EXTEND_MEMBER
									|| tempFieldBean.getInputTypeEnum() == FormFieldComEnum.EXTEND_DEPARTMENT
									|| tempFieldBean.getInputTypeEnum() == FormFieldComEnum.EXTEND_POST) {
								tempAttr = fieldElm.attribute("externalType");
								if (tempAttr != null) {
									tempFieldBean.setExternalType(NumberUtils.toInt(tempAttr.getValue()));
								}
							}
							tempAttr = fieldElm.attribute("formattype");
							if (tempAttr != null) {
								String formatType = FormCharset.getInstance().selfXML2JDK(tempAttr.getValue());

								// Flow-opinion controls store their format only after
								// FormUtil.transOldFlowOption converts it; every other control
								// stores the converted text as read.
								if (tempFieldBean.getInputTypeEnum() == FormFieldComEnum.FLOWDEALOPITION) {
									tempFieldBean.setFormatType(FormUtil.transOldFlowOption(formatType));
								} else {
									tempFieldBean.setFormatType(formatType);
								}

								//外部写入的字符串字段未设置格式时，默认按文本处理
								if (tempFieldBean.getInputTypeEnum() == FormFieldComEnum.OUTWRITE && Enums.FieldType.VARCHAR.getKey().equals(tempFieldBean.getFieldType().toUpperCase())
										&&Strings.isEmpty(formatType)) {
									tempFieldBean.setFormatType("text");
								}
							}
							tempAttr = fieldElm.attribute("refInputName");
							if (tempAttr != null) {
								tempFieldBean.setRefInputName(FormCharset.getInstance().selfXML2JDK(tempAttr.getValue()));
							}
							tempAttr = fieldElm.attribute("uniquetype");
							if (tempAttr != null) {
								// The unique flag is true only for the text true in any letter
								// case after trimming; any other value sets it to false.
								tempFieldBean.setUnique("true".equalsIgnoreCase(FormCharset.getInstance().selfXML2JDK(tempAttr.getValue()).trim()));
							}
							Element tempElm = fieldElm.element("Enum");
							if (tempElm != null) {
								tempAttr = tempElm.attribute("enumid");
								tempFieldBean.setEnumParams(tempAttr.getValue());
							}
							Element formatElm = fieldElm.element("FormatEnum");
							if (formatElm != null) {
								tempAttr = formatElm.attribute("formatEnumid");
								tempFieldBean.setFormatEnumParams(tempAttr.getValue());
							}

							// The control extension is looked up by its id; when none is
							// registered the error is logged and the field's extension is set to
							// null. The Property text, when present, is written into the bean that
							// FormFieldCustomExtendUtil returned.
							Element customElm = fieldElm.element("CustomControl");
							if (customElm != null && customElm.attribute("id") != null) {
								String extendId = customElm.attribute("id").getValue();

								FormFieldExtendBean fieldExtendBean = FormFieldCustomExtendUtil.getExtendBean(extendId);
								if (fieldExtendBean == null) {
									LOGGER.error("找不到id为"+extendId+"的表单自定义控件!请检查第三方类是否存在:"+customElm.attribute("classname").getValue());
								} else {
									Element propertyElm = customElm.element("Property");
									if (propertyElm != null) {
										String extendParam = propertyElm.getText();
										fieldExtendBean.setExtendParam(extendParam);
									}
								}
								tempFieldBean.setFormFieldExtend(fieldExtendBean);
							}
							Element deeEle = fieldElm.element("DeeTask");
							if(deeEle!= null){
								InfoPath_DeeTask deeTask = new InfoPath_DeeTask();
								deeTask.loadFromXml(deeEle);
								tempFieldBean.setDeeTask(deeTask);
							}

							// Relations are taken only from the relations map filled earlier; an
							// id not in that map leaves the field with a null relation, and
							// non-numeric text throws NumberFormatException.
							tempAttr = fieldElm.attribute("relationId");
							if(tempAttr != null) {
								tempFieldBean.setFormRelation(this.loadFormRelationBean (Long.parseLong(tempAttr.getValue())));
							}

							FormFieldComEnum inputTypeEnum = tempFieldBean.getInputTypeEnum();
							String fieldType = tempFieldBean.getFieldType();
							// Corrects older type combinations: select, radio and checkbox
							// controls stored as LONGTEXT become VARCHAR, timestamp fields with
							// member or account controls become date controls, and datetime fields
							// with a textarea control become datetime controls. Each change is
							// logged and made on the in-memory bean only.
							if(inputTypeEnum != null && fieldType != null){
								if(inputTypeEnum.getKey().equalsIgnoreCase(FormFieldComEnum.SELECT.getKey()) && fieldType.equalsIgnoreCase(Enums.FieldType.LONGTEXT.getKey())) {
									LOGGER.info("表单\""+tempForm.getFormName()+"\"的字段\""+tempFieldBean.getDisplay()+"\"出现升级问题，现在自动从:"+tempFieldBean.getFieldType()+"修改为："+Enums.FieldType.VARCHAR.getKey());
									tempFieldBean.setFieldType(Enums.FieldType.VARCHAR.getKey());
									String oldLength = tempFieldBean.getFieldLength();
									// A missing length, or one below the VARCHAR default, is
									// raised to that default, while a larger stored length is
									// kept; non-numeric length text throws NumberFormatException.
									if(oldLength==null || Integer.parseInt(oldLength)<Enums.FieldType.VARCHAR.getDefaultLength()){
										tempFieldBean.setFieldLength(String.valueOf(Enums.FieldType.VARCHAR.getDefaultLength()));
									}
								}else if(inputTypeEnum.getKey().equalsIgnoreCase(FormFieldComEnum.RADIO.getKey()) && fieldType.equalsIgnoreCase(Enums.FieldType.LONGTEXT.getKey())) {
									LOGGER.info("表单\""+tempForm.getFormName()+"\"的字段\""+tempFieldBean.getDisplay()+"\"出现升级问题，现在自动从:"+tempFieldBean.getFieldType()+"修改为："+Enums.FieldType.VARCHAR.getKey());
									tempFieldBean.setFieldType(Enums.FieldType.VARCHAR.getKey());
									String oldLength = tempFieldBean.getFieldLength();
									if(oldLength==null || Integer.parseInt(oldLength)<Enums.FieldType.VARCHAR.getDefaultLength()){
										tempFieldBean.setFieldLength(String.valueOf(Enums.FieldType.VARCHAR.getDefaultLength()));
									}
								}else if(fieldType.equalsIgnoreCase(Enums.FieldType.TIMESTAMP.getKey())
										&& FormFieldComEnum.EXTEND_MEMBER.getKey().equalsIgnoreCase(inputTypeEnum.getKey())) {
									LOGGER.info("表单\""+tempForm.getFormName()+"\"的字段\""+tempFieldBean.getDisplay()+"\"出现升级问题，现在自动从:"+tempFieldBean.getInputType()+"修改为："+FormFieldComEnum.EXTEND_DATE.getKey());
									tempFieldBean.setInputType(FormFieldComEnum.EXTEND_DATE.getKey());
								}else if(fieldType.equalsIgnoreCase(Enums.FieldType.LONGTEXT.getKey())
										&& FormFieldComEnum.CHECKBOX.getKey().equalsIgnoreCase(inputTypeEnum.getKey())) {
									LOGGER.info("表单\""+tempForm.getFormName()+"\"的字段\""+tempFieldBean.getDisplay()+"\"出现升级问题，现在自动从:"+tempFieldBean.getFieldType()+"修改为："+Enums.FieldType.VARCHAR.getKey());
									tempFieldBean.setFieldType(Enums.FieldType.VARCHAR.getKey());
									String oldLength = tempFieldBean.getFieldLength();
									if(oldLength==null || Integer.parseInt(oldLength)<Enums.FieldType.VARCHAR.getDefaultLength()){
										tempFieldBean.setFieldLength(String.valueOf(Enums.FieldType.VARCHAR.getDefaultLength()));
									}
								}else if(fieldType.equalsIgnoreCase(Enums.FieldType.DATETIME.getKey())
										&& FormFieldComEnum.TEXTAREA.getKey().equalsIgnoreCase(inputTypeEnum.getKey())) {
									LOGGER.info("表单\""+tempForm.getFormName()+"\"的字段\""+tempFieldBean.getDisplay()+"\"出现升级问题，现在自动从:"+tempFieldBean.getInputType()+"修改为："+FormFieldComEnum.EXTEND_DATETIME.getKey());
									tempFieldBean.setInputType(FormFieldComEnum.EXTEND_DATETIME.getKey());
								} else if(fieldType.equalsIgnoreCase(Enums.FieldType.TIMESTAMP.getKey())
										&& FormFieldComEnum.EXTEND_ACCOUNT.getKey().equalsIgnoreCase(inputTypeEnum.getKey())) {
									LOGGER.info("表单\""+tempForm.getFormName()+"\"的字段\""+tempFieldBean.getDisplay()+"\"出现升级问题，现在自动从:"+tempFieldBean.getInputType()+"修改为："+FormFieldComEnum.EXTEND_DATE.getKey());
									tempFieldBean.setInputType(FormFieldComEnum.EXTEND_DATE.getKey());
								}
							}
						} else {
							throw new BusinessException("type 属性没有定义");
						}
					} else {
						throw new BusinessException("name 属性没有定义");
					}
				}

				// After every FieldInput is read, each field is checked against the calculation
				// conditions and system-view relation conditions of every field. tempFormulaStrs
				// keeps getConditionFormulaStr per field name, so with 30 fields the pair loop
				// runs 900 times but that call runs at most 30 times.
				List<FormFieldBean> allFields = tempForm.getAllFieldBeans();
				Map<String, String> tempFormulaStrs = new HashMap<String, String>();
				for(FormFieldBean fieldBean : allFields) {
					boolean tag4calculate = false;
					boolean tag4SysFormRelationCondition = false;
					for(FormFieldBean fieldBean1 : allFields) {
						// tag4calculate stops further calculation checks for this field once one
						// condition mentions it; the relation check below has its own flag.
						if(!tag4calculate) {
							List<FormConditionActionBean> fieldConditions = fieldBean1.getFormConditionList();
							String formulaStr = tempFormulaStrs.get(fieldBean1.getName());
							if(fieldConditions != null ) {
								if(formulaStr == null) {
									formulaStr = FormulaUtil.getConditionFormulaStr(fieldConditions);
									tempFormulaStrs.put(fieldBean1.getName(), formulaStr);
								}
								if(FormulaUtil.isFieldExistFormula(fieldConditions,fieldBean.getName())) {
									fieldBean.setInCalculate(true);
									tag4calculate = true;
								}
							}
						}

						FormRelation tempRelation = fieldBean1.getFormRelation();
						// Only relations whose target attribute type is form_relation_field and
						// whose view select type is system count; their view condition formula is
						// loaded and a field named in it is marked as used in a condition.
						if(!tag4SysFormRelationCondition && tempRelation != null
								&& tempRelation.getToRelationAttrType() != null
								&& tempRelation.getToRelationAttrType().intValue() == ToRelationAttrType.form_relation_field.getKey() 
								&& tempRelation.getViewSelectType() != null
								&& ViewSelectType.system.getKey() == tempRelation.getViewSelectType().intValue()) {
							Long tempRelationConditionId = tempRelation.getViewConditionId();
							if(tempRelationConditionId != null) {
								FormFormulaBean conditionFormulaBean = this.loadFormFormulaBean(tempForm , tempRelationConditionId);
								if(conditionFormulaBean != null
										&& conditionFormulaBean.isInThisFormula(fieldBean.getName())) {
									fieldBean.setInCondition(true);
									tag4SysFormRelationCondition = true;
								}
							}
						}
					}
				}

			} else if (tempResource.getPropertyType() == 104) {
				// Type-104 resources only fill an authority view already in authors under the
				// resource id; a parse error logs the form and the raw XML before throwing.
				FormAuthViewBean auth = authors.get(tempResource.getId());
				if (auth != null) {
					Document resourceDoc;
					try {
						resourceDoc = parseXml(tempResource.getContent());
					} catch (DocumentException e) {
						LOGGER.error("表单" + tempForm.getFormName() + " id:" + tempForm.getId() + "初始化报错", e);
						LOGGER.error("xml:" + tempResource.getContent());
						throw new BusinessException(e);
					}
					Element resourceRootElm = resourceDoc.getRootElement();
					if (resourceRootElm == null) {
						throw new BusinessException("Operation 没有根节点");
					}
					// With an Operations root, each Operation whose parentId is present and not 0
					// becomes a new child authority view of the parent bean, and an Operation
					// without parentId or with 0 configures the parent itself. A single Operation
					// root configures the parent, and any other root name is ignored.
					if (resourceRootElm.getName().equals("Operations")) {
						List<Element> eList = resourceRootElm.elements("Operation");
						if (Strings.isEmpty(eList)) {
							throw new BusinessException("Operations 根节点下没有Operation节点");
						}
						for (Element e : eList) {
							if (e.attribute("parentId") != null && !"0".equals(e.attribute("parentId").getValue())) {
								FormAuthViewBean sonAuth = new FormAuthViewBean();
								sonAuth.setId(Long.parseLong(e.attributeValue("id")));
								sonAuth.setParentId(Long.parseLong(e.attributeValue("parentId")));
								// The comparison below is case-sensitive, so FALSE also marks the
								// child for deletion; only the exact text false does not.
								if (e.attribute("delete") != null) {
									String value = e.attributeValue("delete");
									//如果删除标志位不是空，且不是false都是删除模板
									if (!"false".equals(value)) {
										sonAuth.putExtraAttr("FORM_AUTH_DELETE_FLAG", "true");
									}
								}
								sonAuth.setFormViewId(auth.getFormViewId());
								sonAuth.setFileName(auth.getFileName());
								// Must run before the loop below, because it sets the child's
								// condition bean from authConditions, which the loop then reads.
								this.initFormAuthViewBean(sonAuth, e, tempForm);
								//处理公式条件，一些列控件关联到此公式
								for(FormFieldBean fieldBean:tempForm.getAllFieldBeans()){
									FormConditionActionBean fcab = sonAuth.getFormConditionActionBean();
									if(fcab != null){
										FormFormulaBean conditionFormulaBean = this.loadFormFormulaBean(tempForm , fcab.getConditionId());
										if(conditionFormulaBean != null && conditionFormulaBean.isInThisFormula(fieldBean.getName())) {
											fieldBean.setInCondition(true);
										}
									}
								}

								// The child is stored both under its parent and in authors by its
								// own id, so a later Operation whose parentId names this child
								// finds it as its parent in initFormAuthViewBean.
								auth.addConditonFormAuthViewBean(sonAuth.getId(), sonAuth);
								authors.put(sonAuth.getId(), sonAuth);
							} else {
								this.initFormAuthViewBean(auth, e, tempForm);
							}
						}
					} else if (resourceRootElm.getName().equals("Operation")) {
						this.initFormAuthViewBean(auth, resourceRootElm, tempForm);
					}
				}
			}
		}
	}

	public List<FormResource> findByFormIdAndResourceName(Long formId,String propName) throws BusinessException{
		// Reads rows straight from the DAO; the result is not cached.
		return this.formResourceDAO.selectByFormIdAndResourceName(formId,propName);
	}

	/**
	 * Merges the style blocks of the stored resource XML into a view's HTML once and saves the
	 * result. The first row found for the form and property name is normalised (two character
	 * references replaced by &#160;, namespace changed through xsl, text converted by dBOut2JDK)
	 * and parsed; when both html and body exist, each style under head is inserted into the HTML
	 * and a hidden formStyleHasUpgrade div is appended after the last </div>.
	 */
	public void transStyleUpgrade(FormBean tempForm, FormViewBean view, FormResource tempResource) throws BusinessException {
		if(!view.getFormViewContent().contains("formStyleHasUpgrade")) {

			List<FormResource> resources = this.findByFormIdAndResourceName(tempForm.getId(),tempResource.getPropertyName());
			if(Strings.isNotEmpty(resources)) {
				String content = view.getFormViewContent();
				try {
					Document document = null;
					String cStr = resources.get(0).getContent().trim();
					cStr = cStr.replace("&#28;", "&#160;");
					cStr = cStr.replaceAll("&#27;", "&#160;");
					document = parseXml(FormCharset.getInstance().dBOut2JDK(xsl.chgNameSpace(cStr)));
					Element root = document.getRootElement();
					if(!root.selectNodes("//body").isEmpty() && !root.selectNodes("//html").isEmpty()) {
						Element html = (Element)root.selectNodes("//html").get(0);
						if( !html.selectNodes("//head").isEmpty() ) {
							Element head = (Element)html.selectNodes("//head").get(0);
							List<Element> styles = head.selectNodes("//style");
							for(Element e : styles) {
								// BODY{ and body{ selectors are renamed to _BODY{ and _body{, so
								// those rules no longer match a body element once merged.
								String styleStr = "<style type=\"text/css\">"+ e.getText() + "</style>";
								styleStr = styleStr.replace("BODY{", "_BODY{");
								styleStr = styleStr.replace("body{", "_body{");
								// Every block is inserted right after the first >, so blocks end
								// up in reverse order: with styles A then B, the content's first
								// tag is followed by B and then A. Matcher.quoteReplacement keeps
								// $ and \ in the CSS from being read as group references.
								content = content.replaceFirst(">", Matcher.quoteReplacement(">"+styleStr));
							}
							content = StringUtils.replaceLast(content, "</div>", "</div><div style=\"display:none;\">formStyleHasUpgrade</div>");
						}
					}
					// The view and the resource object get the new content and the row is updated;
					// if html or body was missing, the content is saved unchanged and without the
					// marker, so the merge is tried again on the next load.
					view.setFormViewContent(content);
					tempResource.setContent(content);

					formResourceDAO.update(tempResource);
				} catch (DocumentException e1) {
					view.setFormViewContent(tempResource.getContent());
					LOGGER.error("表单style升级DocumentException formid:" + tempResource.getFormId());
					LOGGER.error(e1.getMessage(), e1);
				} catch (Exception e2) {
					view.setFormViewContent(tempResource.getContent());
					LOGGER.error("表单style升级Exception formid:" + tempResource.getFormId());
					LOGGER.error(e2.getMessage(), e2);
				}
			} else {
				// Without stored rows the view takes the resource content as it is.
				view.setFormViewContent(tempResource.getContent());
			}
		}
	}
	/**
	 * Fills one authority view from an Operation element. A non-zero parentId makes the parent
	 * view in authors the source of inherited field display settings. FieldList is required, and
	 * every Field under it, with each element nested below one, becomes an authority field.
	 */
	private void initFormAuthViewBean(FormAuthViewBean auth, Element resourceRootElm, FormBean tempForm) throws BusinessException {
		FormAuthViewBean parentAuth = null;
		if (auth.getParentId() != null && !"0".equals(auth.getParentId().toString())) {
			parentAuth = authors.get(auth.getParentId());
		}
		if (resourceRootElm.attribute("advanceAuthType") != null) {
			auth.setAdvanceAuthType(Integer.parseInt(resourceRootElm.attributeValue("advanceAuthType")));
		}
		if (resourceRootElm.attribute("templateAuth") != null) {
			auth.setTemplateAuth(resourceRootElm.attributeValue("templateAuth"));
		}
		Element fieldList = resourceRootElm.element("FieldList");
		if (fieldList == null) {
			throw new BusinessException("Operation 没有FieldList节点");
		}
		List<Element> eList = fieldList.elements("Field");
		for (Element e : eList) {
			this.getAuthFieldFromXml(e, tempForm, parentAuth, auth);
		}

		// For views whose authority is set apart by condition, any field named in one of the
		// view's condition formulas is marked as used in a condition.
		if (auth.isApartSetAuth()) {
			List<FormConditionActionBean> fieldAuthConditions = auth.getFormConditionActionBeanList();
			for (FormFieldBean ffb : tempForm.getAllFieldBeans()) {
				if (FormulaUtil.isFieldExistFormula(fieldAuthConditions, ffb.getName())) {
					ffb.setInCondition(true);
				}
			}
		}

		Element viewBind = resourceRootElm.element("ViewBind");
		if (viewBind != null) {
			//OnInit
			Element onInit = viewBind.element("OnInit");
			// OnInit defaults are applied after the FieldList because initDefaultValue only
			// updates authority fields that already exist on the view.
			if (onInit != null) {
				List<Element> onInitList = onInit.elements("Field");
				this.initDefaultValue(onInitList, auth, tempForm);
			}
			Element eventSubmit = viewBind.element("BeforeSubmit");
			if (eventSubmit != null) {
				// BeforeSubmit and AfterSubmit XML are appended, in that order, to the existing
				// submit event text.
				auth.setSubmitEvent(auth.getSubmitEvent() + eventSubmit.asXML());
			}
			eventSubmit = viewBind.element("AfterSubmit");
			if (eventSubmit != null) {
				auth.setSubmitEvent(auth.getSubmitEvent() + eventSubmit.asXML());
			}
		}
		List<Element> submitBind = resourceRootElm.elements("Submit");
		if (submitBind != null) {
			// Each Submit element replaces the submit event, so with several of them only the last
			// one's XML remains, and it also replaces anything ViewBind appended above.
			for (Element eSubmit : submitBind) {
				auth.setSubmitEvent(eSubmit.asXML());
			}
		}
		List<Element> subTable = resourceRootElm.elements("SlaveTable");
		if (submitBind != null) {
			// Each SlaveTable adds a sub-table authority by name; allowadd and allowdelete go
			// through Boolean.parseBoolean, so a missing or unrecognised value means false.
			for (Element eSubTable : subTable) {
				auth.addFormAuthorizationTable(eSubTable.attributeValue("name"), Boolean.parseBoolean(eSubTable.attributeValue("allowadd"))
						, Boolean.parseBoolean(eSubTable.attributeValue("allowdelete")));
			}
		}
		// 获取事件绑定列表
		Element eventBindList = resourceRootElm.element("EventBindList");
		if (eventBindList != null) {
			// Each EventBind is read by its own loadFromXml and the whole set is added as one list
			// for this Operation; the DeeTaskList below is handled the same way.
			List<Element> eventBindListElements = eventBindList.elements("EventBind");
			if (eventBindListElements != null) {
				List<Operation_BindEvent> eventList = new ArrayList<Operation_BindEvent>();
				for (Element element : eventBindListElements) {
					if (element != null) {
						Operation_BindEvent eventBind = new Operation_BindEvent();
						eventBind.loadFromXml(element);
						eventList.add(eventBind);
					}
				}
				auth.addFormOperationBindEvent(eventList);
			}
		}

		Element deeBindList = resourceRootElm.element("DeeTaskList");
		if (deeBindList != null) {
			List<Element> deeBindListElements = deeBindList.elements("DeeTask");
			if (deeBindListElements != null) {
				List<InfoPath_DeeTask> eventList = new ArrayList<InfoPath_DeeTask>();
				for (Element element : deeBindListElements) {
					if (element != null) {
						InfoPath_DeeTask eventBind = new InfoPath_DeeTask();
						eventBind.loadFromXml(element);
						eventList.add(eventBind);
					}
				}
				auth.addFormDEEBindEvent(eventList);
			}
		}
		// For a child view, the condition is the authority condition of this form whose action id
		// equals the view id, compared as text; if several match, the last one in the list wins.
		if (auth.getParentId() != 0) {
			List<FormConditionActionBean> fcabList = authConditions.get(tempForm.getId());
			if (fcabList != null) {
				for (FormConditionActionBean fcab : fcabList) {
					if((fcab.getActionId()+"").equals(auth.getId()+"")){
						auth.setFormConditionActionBean(fcab);
					}
				}
			}
		}
	}
	/**
	 * Builds one authority field from an element and adds it to auth. The field is found by its
	 * fieldName attribute, or else by the name attribute with my: removed, matched against display
	 * names; when that name lookup finds nothing, the bean has no field name or field bean but is
	 * still added. notAllowNull and isInitNull default to 0 when absent.
	 */
	private void getAuthFieldFromXml(Element e, FormBean tempForm, FormAuthViewBean parentAuth, FormAuthViewBean auth){
		FormAuthViewFieldBean authField = new FormAuthViewFieldBean();
		authField.setAccess(FormCharset.getInstance().selfXML2JDK(e.attributeValue("access")));

		if (e.attribute("fieldName") != null) {
			authField.setFieldName(e.attribute("fieldName").getValue());
			authField.setFormFieldBean(tempForm.getFieldBeanByName(authField.getFieldName()));
		} else {
			String infoPathName = e.attribute("name").getValue();
			FormFieldBean ffb = tempForm.getFieldBeanByDisplay(infoPathName.replace("my:", ""));
			if (ffb != null) {
				authField.setFieldName(ffb.getName());
				authField.setFormFieldBean(ffb);
			}
		}
		if (e.attribute("id") != null) {
			authField.setId(Long.parseLong(e.attribute("id").getValue()));
		}

		// 记录控件字段对应的公式ID
		if(e.attribute("formulaId") != null){
			authField.setFormConditionActionBean(this.getFormAuthFormulaCondtionBean(tempForm.getId(),
				Long.parseLong(e.attributeValue("formulaId"))));
		}
		
		authField.setIsNotNull(e.attribute("notAllowNull") == null ? 0 : Integer.parseInt(e.attribute("notAllowNull").getValue()));
		authField.setIsInitNull(e.attribute("isInitNull") == null ? 0 : Integer.parseInt(e.attribute("isInitNull").getValue()));

		// Display text, display type, show name and default value settings are taken from the
		// parent view's field of the same name; initDefaultValue can later overwrite them from
		// this view's OnInit section.
		if (parentAuth != null) {
			FormAuthViewFieldBean parentFieldAuth = parentAuth.getFormAuthorizationField(authField.getFieldName());
			if (parentFieldAuth != null) {
				authField.setDisplay(parentFieldAuth.getDisplay());
				authField.setDisplayType(parentFieldAuth.getDisplayType());
				authField.setShowName(parentFieldAuth.getShowName());
				authField.setDefaultValue(parentFieldAuth.getDefaultValue());
				authField.setDefaultValueType(parentFieldAuth.getDefaultValueType());
			}
		}

		if(authField.getIsInitNull() == 1){
			auth.setContainInitNull(true);
		}

		// In views whose authority is set apart by condition, fields that carry a condition go
		// into the conditional list; every other field is added under its field name.
		if(auth.isApartSetAuth() && authField.getFormConditionActionBean() != null){
			auth.addConditionAuthFieldBean(authField);
		}else{
			auth.addFormAuthorizationField(authField.getFieldName(), authField);
		}
		
		//递归--孙类型元素
		List<Element> subElements = e.elements();
		for(int i = 0; subElements != null && i < subElements.size();i++){
			this.getAuthFieldFromXml(subElements.get(i) , tempForm,parentAuth , auth);
		}
	}

	/**
	 * Builds a new FormBean from one definition row and its owner and puts it into forms,
	 * replacing any bean with the same id. A null owner leaves the owner fields unset. Style XML
	 * is parsed for its FORMSTYLE element, and a parse error logs the whole style text before
	 * throwing.
	 */
	public void initFormDefinition(FormDefinition formDefinition, FormOwner owner) throws BusinessException {
		FormBean formBean = new FormBean();
		formBean.setId(formDefinition.getId());
		formBean.setFormName(formDefinition.getName());
		formBean.setCategoryId(formDefinition.getCategoryId());
		formBean.setState(formDefinition.getState());
		formBean.setCreateDate(formDefinition.getCreateTime());
		formBean.setModifyDate(formDefinition.getModifyTime());
		formBean.setUseFlag(formDefinition.getUseFlag());
		formBean.setFormType(formDefinition.getFormType());
		formBean.setCreatorId(formDefinition.getCreateId());
		formBean.setSourceStr(formDefinition.getSourceType());

		if(owner != null){
			formBean.setOwnerId(owner.getOwnerId());
			formBean.setOwnerAccountId(owner.getOrgAccountId());
		}

		for(FormEnginDefinitionInitManager initManager : enginInit){
			if(initManager != null){
				initManager.initDefinitionAttr(formBean, formDefinition);
			}
		}

		if (Strings.isNotBlank(formDefinition.getFormStyle())) {
			Document doc;
			try {
				doc = parseXml(formDefinition.getFormStyle());
			} catch (DocumentException e) {
				LOGGER.error("解析表单：" + formDefinition.getName() + " 异常");
				LOGGER.error("--------------------------");
				LOGGER.error(formDefinition.getFormStyle());
				LOGGER.error("--------------------------");
				LOGGER.error(e.getMessage(), e);
				throw new BusinessException(e);
			}
			Element rootElm = doc.getRootElement();
			if (rootElm == null) {
				throw new BusinessException("样式属性根节点不存在");
			}
			Element e = rootElm.element("FORMSTYLE");
			formBean.loadFormStyle(e);

		}

		// The bean gets a new list of clones rather than the cached list; a function whose clone
		// fails is logged and left out, and a form with no cached functions gets an empty list,
		// not null.
		List<FormCustomFunction> customList=this.formCustomFunctions.get(formBean.getId());
		List<FormCustomFunction> newCustomList=new ArrayList<FormCustomFunction>();
		if(customList!=null){
			for (FormCustomFunction customBean : customList) {
				FormCustomFunction cloneCustom;
				try {
					cloneCustom = (FormCustomFunction) customBean.clone();
					newCustomList.add(cloneCustom);
				} catch (CloneNotSupportedException e) {
					LOGGER.error(e.getMessage(),e);
				}
			}
		}
		formBean.setCustomFunctionList(newCustomList);
		this.forms.put(formBean.getId(), formBean);
	}

	/**
	 * Adds app-level settings to a bean that initFormDefinition already cached, and throws
	 * BusinessException when it is missing. Check rules and the app initializers are applied
	 * first; the extensions XML, when present, then supplies the sub-line size, forced-delete
	 * relation states, unique field groups, check flags, template attachment and sub-table
	 * relations.
	 */
	private void initFormDefinitionAPP(FormDefinition formDefinition) throws BusinessException {
		FormBean formBean = this.forms.get(formDefinition.getId());
		if(null == formBean) {
			LOGGER.error("表单在启动过程中找不到缓存对象，表单id："+formDefinition.getId());
			throw new BusinessException("表单在启动过程中找不到缓存对象，表单id："+formDefinition.getId());
		}
		
		formBean.setCheckRuleList(this.getFormCheckRule(formDefinition.getId()));
		
		if(Strings.isNotEmpty(appInit)){
			for(FormAppDefinitionInitManager app : appInit){
				if(app != null){
					app.initDefinitionAttr(formBean, formDefinition);
				}
			}
		}

		//加载其它扩展属性
		if(!StringUtil.checkNull(formDefinition.getExtensionsInfo())){
			Document doc;
			try {
				doc = parseXml(formDefinition.getExtensionsInfo());
				Element rootElement = doc.getRootElement();
				Element subLineSize = rootElement.element("OnceShowSubLineSize");
				if (subLineSize != null) {
					Attribute onceShowSubLineSize = subLineSize.attribute("size");
					formBean.setOnceShowSubLineSize(Integer.valueOf(FormCharset.getInstance().selfXML2JDK(onceShowSubLineSize.getValue())));
				} else {
					// Without an OnceShowSubLineSize element the value defaults to 20.
					formBean.setOnceShowSubLineSize(20);
				}

				Element relationForceDeleteElement = rootElement.element("RelationForceDelete");
				if (relationForceDeleteElement != null) {
					Map<String,String> map = new HashMap<String, String>();
					List<Element> elements = relationForceDeleteElement.elements();
					LOGGER.info("RelationForceDelete size :" + elements.size());
					for(Element element : elements) {
						Attribute name = element.attribute("name");
						Attribute state = element.attribute("state");
						// Children missing a name or state attribute are skipped; the resulting
						// name-to-state map goes into the bean's extra map under
						// RelationForceDelete.
						if(name != null && name.getValue() != null && state != null && state.getValue() != null) {
							map.put(name.getValue(), state.getValue());
						}
					}
					formBean.getExtraMap().put("RelationForceDelete",map);
				}

				// A single UniqueFieldList and each child of UniqueFieldLists each add one group,
				// so a file with both and three children under UniqueFieldLists yields four
				// groups; with neither, the bean gets an empty list.
				List<List<String>> unique = new ArrayList<List<String>>();
				Element element = rootElement.element("UniqueFieldList");
				if(element != null){
					unique.add(getUniqueFields(element));
				}

				element = rootElement.element("UniqueFieldLists");
				if(element != null){//多个UniqueFieldList的组合
					List<Element> elements = element.elements();
					for(Element element1 : elements){
						unique.add(getUniqueFields(element1));
					}
				}
				formBean.setUniqueFieldList(unique);

				//主要用于记录 强制验证状态forceCheck，高级验证状态advanceCheck
				Element checkRule = rootElement.element("CheckRuleList");
				// When CheckRuleList is present, both forceCheck and advanceCheckRule must be
				// present and numeric. This whole block runs only for non-blank extensions info,
				// so a form without extensions info gets neither flag set here.
				if(checkRule != null){
					Attribute forceCheck = checkRule.attribute("forceCheck");
					formBean.setForceCheck(Integer.valueOf(FormCharset.getInstance().selfXML2JDK(forceCheck.getValue())));

					Attribute advanceCheckRule = checkRule.attribute("advanceCheckRule");
					formBean.setAdvanceCheckRule(Integer.valueOf(FormCharset.getInstance().selfXML2JDK(advanceCheckRule.getValue())));
				}else if(formBean.getCheckRuleList() != null){
					//没有扩展信息但存在验证规则时，开启强制验证，关闭高级验证
					formBean.setForceCheck(1);
					formBean.setAdvanceCheckRule(0);
				}

				//处理表单模板附件
				Element e = rootElement.element("Attachment");
				if(e != null) {
					Attribute subReference = e.attribute("SubReference");
					// The attachment is looked up with the form id and the SubReference value;
					// only the first attachment found is used.
					List<Attachment> attachments = attachmentManager.getByReference(formBean.getId(), Long.valueOf(subReference.getValue()));
					if(attachments != null && attachments.size() > 0) {
						Attachment attachment = attachments.get(0);
						formBean.setTemplateFileId(attachment.getFileUrl());
						formBean.setTemplateFileName(attachment.getFilename());
						formBean.setSubReference(attachment.getSubReference());
					}
				}

				// 处理表单表间关系配置
				e = rootElement.element("Relations");
				if(e != null) {
					List<Element> relationElements = e.elements();
					List<Map<String,String>> relationList = new ArrayList<Map<String,String>>();
					// Each child of Relations describes one sub-table relation; its attributes are
					// copied into a map for the JSON string and into a SubRelationBean stored
					// under its target table.
					for(Element relation : relationElements) {
						Map<String,String> relationMap = new HashMap<String, String>();
						relationMap.put("fromTable", relation.attribute("fromTable").getValue());
						relationMap.put("toTable", relation.attribute("toTable").getValue());
						relationMap.put("fromFieldNameStr", relation.attribute("fromFieldNameStr").getValue());
						relationMap.put("fromFieldDisplayStr", relation.attribute("fromFieldDisplayStr").getValue());
						relationMap.put("toFieldNameStr", relation.attribute("toFieldNameStr").getValue());
						relationMap.put("toFieldDisplayStr", relation.attribute("toFieldDisplayStr").getValue());
						relationMap.put("fillBackKey", relation.attribute("fillBackKey").getValue());
						String[] fillBackValues = relation.attribute("fillBackValue").getValue().split(",");
						String values = "";
						// Each comma-separated formula id is turned into its display text and ids
						// without a formula are skipped; the trailing comma is trimmed below, so
						// ids 11,12 with displays X and Y give X,Y.
						for(String value : fillBackValues) {
							FormFormulaBean ffb = this.loadFormFormulaBean(formBean, Long.valueOf(Long.parseLong(value)));
							if(ffb !=  null) {
								values += ffb.getFormulaForDisplay() + ",";
							}
						}
						relationMap.put("fillBackValue", values.length() > 0 ? values.substring(0, values.length() - 1) : values);
						relationList.add(relationMap);
						SubRelationBean bean = new SubRelationBean();
						bean.setFromTable(relationMap.get("fromTable"));
						bean.setToTable(relationMap.get("toTable"));
						String[] fromFieldNames = relationMap.get("fromFieldNameStr").split(",");
						String[] toFieldNames = relationMap.get("toFieldNameStr").split(",");
						String[] fromFieldDisplays = relationMap.get("fromFieldDisplayStr").split(",");
						String[] toFieldDisplays = relationMap.get("toFieldDisplayStr").split(",");
						Map<String , String> fieldNameMap = null;
						Map<String , String> fieldDisplayMap = null;
						// Name and display lists are paired by position, each pair in its own
						// single-entry map: fromFieldNameStr a,b with toFieldNameStr x,y gives
						// [{a=x}, {b=y}], so the to-list must be at least as long as the
						// from-list.
						for(int i = 0; i < fromFieldNames.length; i++) {
							fieldNameMap = new HashMap<String, String>();
							fieldDisplayMap = new HashMap<String, String>();
							fieldNameMap.put(fromFieldNames[i] , toFieldNames[i]);
							fieldDisplayMap.put(fromFieldDisplays[i] , toFieldDisplays[i]);
							bean.getFieldNameList().add(fieldNameMap);
							bean.getFieldDisplayList().add(fieldDisplayMap);
						}
						String[] fillBackKeys = relationMap.get("fillBackKey").split(",");
						// Fill-back keys pair with fillBackValue ids by position; the formula for
						// each id is stored under its key, or null when none is found.
						for(int i = 0; i < fillBackKeys.length; i++) {
							FormFormulaBean formulaBean = this.loadFormFormulaBean(formBean, Long.valueOf(Long.parseLong(fillBackValues[i])));
							bean.getFormulaMap().put(fillBackKeys[i], formulaBean);
						}
						formBean.getRelationBeanMap().put(bean.getToTable(), bean);
						// The target table is marked as a collect table, and the JSON of all
						// relation maps is stored on the bean after the loop.
						FormTableBean ftb = formBean.getTableByTableName(bean.getToTable());
						ftb.setIsCollectTable(true);
					}
					formBean.setRelations(JSONUtil.toJSONString(relationList));
				}
			} catch (DocumentException e) {
				throw new BusinessException(e);
			}
		}
	}

	private List<String> getUniqueFields(Element rootElement){
		// Returns each child's name attribute in document order; every child must carry one.
		List<String> uniqueFieldList = new ArrayList<String>();
		List<Element> elements = rootElement.elements();
		for(Element e : elements){
			Attribute att = e.attribute("name");
			uniqueFieldList.add(att.getValue());
		}
		return uniqueFieldList;
	}

	/**
	 * 加载所有表单数据
	 * @throws BusinessException
	 */
	void initAllForm() throws BusinessException {
		// Loads every owner into ownerMap first, then submits one DefinitionInitRunner per
		// definition row, each given this manager, its row and a latch counted to the number of
		// rows, and waits on that latch. An interrupt while waiting is logged and the method
		// carries on.
		List<FormDefinition> formDefinitionList = this.formDefinitionDAO.selectAll();
		List<FormOwner> owners = this.formOwnerDAO.selectAll();
		for (FormOwner owner : owners) {
			ownerMap.put(owner.getFormId(), owner);
		}
		ExecutorService definitionExecutor = Executors.newFixedThreadPool(coreThreadSize, initThreadFactory);
		int definitionSize=formDefinitionList.size();
		CountDownLatch countDownLatch=new CountDownLatch(definitionSize);
		Long start=System.currentTimeMillis();
		LOGGER.info("加载form_definition开始");
		for (FormDefinition definition : formDefinitionList) {
			DefinitionInitRunner runner = new DefinitionInitRunner(this,definition,countDownLatch);
			definitionExecutor.submit(runner);
		}
		// shutdown only stops new submissions; waiting is done by the latch, which for an empty
		// definition list starts at 0 and returns at once.
		definitionExecutor.shutdown();
		try {
			countDownLatch.await();
		} catch (Exception e) {
			LOGGER.error(e);
		}
		Long end=System.currentTimeMillis();
		LOGGER.info("加载form_definition结束,耗时："+(end-start));
		
		// App settings are added one definition at a time on this thread; a definition whose bean
		// is not in forms makes initFormDefinitionAPP throw, which ends this loop and the load.
		for (FormDefinition formDefinition : formDefinitionList) {
			this.initFormDefinitionAPP(formDefinition);
		}
	}

    /**
     * 将list平均分割
     *
     * @param list
     * @param pageSize
     * @return
     */
    public <T> List<T>[]  splitList(List<T> list, int pageSize) {
        //计算分割数
        int total = list.size();
        // Page count is the ceiling of total over pageSize: 1,050 items with pageSize 500 give 3
        // pages covering [0,500), [500,1000) and [1000,1050). An empty list gives a zero-length
        // array, and a pageSize of 0 throws ArithmeticException.
        int pageCount = total % pageSize == 0 ? total / pageSize : total / pageSize + 1;
        //分包
        List<T>[] result = new List[pageCount];
        for (int i = 0; i < pageCount; i++) {
        	int start=i * pageSize;
            int end = start + pageSize > total ? total : start + pageSize;
            // subList returns views backed by the original list, so the source must not be
            // structurally changed while the pages are in use.
            List<T> subList = list.subList(start, end);
            result[i]=subList;
        }

        return result;
    }

	/**
	 * 加载所有自定义函数
	 * @throws BusinessException
	 */
	void initAllFormCustomFunction() throws BusinessException {
		// Appends each function to the list cached for its form, creating the list when absent, so
		// functions loaded earlier for the same form stay; null rows are skipped.
		List<FormCustomFunction> formCustomFunctionList = this.formCustomFunctionDAO.selectAll();
		if(formCustomFunctionList != null)
		for(FormCustomFunction customFunction : formCustomFunctionList) {
			if(customFunction != null) {
				List<FormCustomFunction> cacheList = formCustomFunctions.get(customFunction.getFormId());
				if(cacheList == null) {
					cacheList = new ArrayList<FormCustomFunction>();
				}
				LOGGER.info("审核自定义函数：" + customFunction.getId() + "_" + customFunction.getAuditState());
				cacheList.add(customFunction);
				formCustomFunctions.put(customFunction.getFormId(), cacheList);
			}
		}
	}

	/**
	 * 加载某个表单所有自定义函数
	 * @throws BusinessException
	 */
	void initAllFormCustomFunction(Long formId) throws BusinessException {
		// Replaces the form's cached list with the rows just read; a null result leaves the
		// previous list in place.
		List<FormCustomFunction> formCustomFunctionList = this.formCustomFunctionDAO.selectByFormId(formId);
		if(formCustomFunctionList != null) {
			for(FormCustomFunction customFunction : formCustomFunctionList) {
				LOGGER.info("审核自定义函数：" + customFunction.getId() + "_" + customFunction.getAuditState());
			}
			formCustomFunctions.put(formId, formCustomFunctionList);
		}
	}

	/**
	 * 获取并格式化表单资源数据
	 * @throws BusinessException
	 */
	void initAllFormResource() throws BusinessException {
		// FormFieldCustomExtendUtil and FormulaFunctionUitl are initialized before parsing starts,
		// since resource parsing looks up control extensions. Rows are split into batches of 200,
		// one ResourceInitRunner per batch, and the latch is sized to the batch count, so 0 rows
		// means no tasks and no wait.
		Long start=System.currentTimeMillis();
		List<FormResource> formAppResourceList = this.formResourceDAO.selectAll();
		Long end=System.currentTimeMillis();
		LOGGER.info("查询form_resource结束，耗时："+(end-start));
		FormFieldCustomExtendUtil.init();
		FormulaFunctionUitl.init();
		
		List<FormResource>[] resourceLists = this.splitList(formAppResourceList, onceInitSize4FormDefinition);
		ExecutorService resourceExecutor = Executors.newFixedThreadPool(coreThreadSize, initThreadFactory);
		CountDownLatch countDownLatch=new CountDownLatch(resourceLists.length);
		for(List<FormResource> resourceList:resourceLists){
			ResourceInitRunner runner = new ResourceInitRunner(this,resourceList,countDownLatch);
			resourceExecutor.submit(runner);
		}
		resourceExecutor.shutdown();
		try {
			countDownLatch.await();
		} catch (Exception e) {
			LOGGER.error(e);
		}
	}
	
	/**
	 * 初始化计算公式
	 */
	void initFormFormulaBean4Formula(){
		//加载计算公式，将所有的计算公式加载出来，然后并行计算。
		//加载form_authority_condition里的模板权限公式到内存中
		List<FormConditionActionBean> allConditionActionBean=new ArrayList<FormConditionActionBean>();
		for(Entry<Long,List<FormConditionActionBean>> authFormula:this.authConditions.entrySet()){
			allConditionActionBean.addAll(authFormula.getValue());
		}
		//加载校验公式
		for(Entry<Long,List<FormConditionActionBean>> checkRule:this.formCheckRules.entrySet()){
			allConditionActionBean.addAll(checkRule.getValue());
		}
		//加载form_caculate_condition里的计算公式
		for(Entry<Long,List<FormConditionActionBean>> fieldFormula:this.fieldFormulaConditions.entrySet()){
			allConditionActionBean.addAll(fieldFormula.getValue());
		}
		
		List<FormConditionActionBean>[] conditionActionBeanLists = this.splitList(allConditionActionBean, this.onceInitSize4Formula);
		CountDownLatch countDownLatch=new CountDownLatch(conditionActionBeanLists.length);
		ExecutorService formulaExecutor = Executors.newFixedThreadPool(this.coreThreadSize,initThreadFactory);
		LOGGER.info("初始化CAP3计算公式开始");
		for(final List<FormConditionActionBean> conditionActionBeanList:conditionActionBeanLists){
			formulaExecutor.submit(new Runnable() {
				@Override
				public void run() {
					try {
						for(FormConditionActionBean formConditionActionBean:conditionActionBeanList){
							FormCacheManager.this.loadFormFormulaBean(formConditionActionBean);
						}
					} catch (Exception e) {
						LOGGER.error(e);
					} finally{
						// Counting down in finally keeps await from hanging when a batch throws;
						// the remaining beans of that batch stay unresolved.
						countDownLatch.countDown();
					}
				}
			});
		}
		formulaExecutor.shutdown();
		try {
			countDownLatch.await();
			LOGGER.info("初始化CAP3计算公式结束");
		} catch (Exception e) {
			LOGGER.error(e);
		}
	}

	/**
	 * 初始化计算公式
	 * @param formId
	 */
	void initFormFormulaBean4Formula(Long formId) {
		//加载form_authority_condition里的模板权限公式到内存中
		List<FormConditionActionBean> authList = authConditions.get(formId);
		if(Strings.isNotEmpty(authList)) {
			for(FormConditionActionBean fcab : authList) {
				this.loadFormFormulaBean(fcab);
			}
		}
		//加载校验公式
		List<FormConditionActionBean> checkRules = formCheckRules.get(formId);
		if(Strings.isNotEmpty(checkRules)) {
			for(FormConditionActionBean fcab : checkRules) {
				this.loadFormFormulaBean(fcab);
			}
		}
		//加载form_caculate_condition里的计算公式
		for(Map.Entry<Long, List<FormConditionActionBean>> fieldFormula : fieldFormulaConditions.entrySet()) {
			List<FormConditionActionBean> fieldList = fieldFormula.getValue();
			for(int i = 0; fieldList != null && i < fieldList.size(); i ++) {
				FormConditionActionBean fcab = fieldList.get(i);
				if(formId != null && fcab.getOwnerId().longValue() != formId.longValue()) {
					break;
				}
                this.loadFormFormulaBean(fcab);
			}
		}
	}

	/**
	 * 根据FormConditionActionBean对象加载FormulaBean对象
	 */
	private void loadFormFormulaBean(FormConditionActionBean fcab){
		// The condition formula is always loaded. For authority conditions the action id names an
		// authority view (initFormAuthViewBean matches it to a view id), so only other types load
		// an action formula. A missing owner form leaves the bean untouched, and any exception is
		// logged with the bean id.
		try{
			FormBean formBean = this.getForm(fcab.getOwnerId());
			if(formBean != null) {
				fcab.setConditionFormulaBean(this.loadFormFormulaBean(formBean, fcab.getConditionId()));
				if(FormulaConditionType.FORM_AUTHORITY.getKey() != fcab.getActionType()){
					fcab.setActionFormulaBean(this.loadFormFormulaBean(formBean, fcab.getActionId()));
				}

			}
		}catch (Exception e) {
			LOGGER.error("初始化计算式 formulaBean对象异常："+ fcab.getId(), e);
		}
	}

	void initAllFormConditionAction() throws BusinessException {
		List<CtpFormulaCondition> ctpFormulaConditionList = this.formulaConditionDAO.selectAll();
		this.initConditionActionCache(ctpFormulaConditionList);
	}

	void initFormConditionAction(Long formId) throws BusinessException {
		// For one form only; the rows are merged into the existing maps, so conditions of other
		// forms stay cached.
		List<CtpFormulaCondition> ctpFormulaConditionList = this.formulaConditionDAO.selectByModuleId(formId);
		this.initConditionActionCache(ctpFormulaConditionList);
	}

	/**
	 * Turns each condition row into a FormConditionActionBean and files it by action type:
	 * calculation conditions under their field id in fieldFormulaConditions, and authority and
	 * check conditions under their owner form in authConditions and formCheckRules; other types
	 * are built but not kept.
	 */
	private void initConditionActionCache(List<CtpFormulaCondition> ctpFormulaConditionList) {
		for (CtpFormulaCondition ctpFormulaCondition : ctpFormulaConditionList) {
			List<CtpFormula> allCtpFormulaList=new ArrayList<CtpFormula>();
			FormConditionActionBean formConditionActionBean = new FormConditionActionBean();
			formConditionActionBean.setId(ctpFormulaCondition.getId());
			formConditionActionBean.setSerialNumber(ctpFormulaCondition.getSerialNumber());
			formConditionActionBean.setActionType(ctpFormulaCondition.getActionType());
			formConditionActionBean.setKeyword(ctpFormulaCondition.getKeyword());
			formConditionActionBean.setConditionId(ctpFormulaCondition.getCondtionId());
			formConditionActionBean.setActionId(ctpFormulaCondition.getActionId());
			formConditionActionBean.setFieldId(ctpFormulaCondition.getFieldId());
			formConditionActionBean.setOwnerId(ctpFormulaCondition.getOwnerId());
			formConditionActionBean.setSortNumber(ctpFormulaCondition.getSortNumber());
			formConditionActionBean.setForceCheck(ctpFormulaCondition.getForceCheck());
			int actionType = ctpFormulaCondition.getActionType();

			// The condition and action formula rows come from the formulas map, so formulas must
			// be loaded first; an id with no cached row is left out of the list.
			if(this.getFormula(formConditionActionBean.getConditionId()) != null){
				allCtpFormulaList.add(this.getFormula(formConditionActionBean.getConditionId().longValue()));
			}
			if(this.getFormula(formConditionActionBean.getActionId()) != null){
				allCtpFormulaList.add(this.getFormula(formConditionActionBean.getActionId().longValue()));
			}
			formConditionActionBean.setAllFormulaList(allCtpFormulaList);
			if(FormulaConditionType.FORM_CACULATE.getKey() == actionType) {
				if(fieldFormulaConditions.containsKey(formConditionActionBean.getFieldId())) {
					List<FormConditionActionBean> keyValue = fieldFormulaConditions.get(formConditionActionBean.getFieldId());
					fieldFormulaConditions.remove(formConditionActionBean.getFieldId());
					// A bean equal to one already in the list is not added again, so reloading a
					// form does not duplicate its conditions; the same list is put back under its
					// key.
					if(!keyValue.contains(formConditionActionBean)) {
						keyValue.add(formConditionActionBean);
					}
					fieldFormulaConditions.put(formConditionActionBean.getFieldId(), keyValue);
				} else {
					List<FormConditionActionBean> keyValue = new ArrayList<FormConditionActionBean>();
					keyValue.add(formConditionActionBean);
					fieldFormulaConditions.put(formConditionActionBean.getFieldId(), keyValue);
				}
			} else if(FormulaConditionType.FORM_AUTHORITY.getKey() == actionType) {
				if(authConditions.containsKey(formConditionActionBean.getOwnerId())) {
					List<FormConditionActionBean> keyValue = authConditions.get(formConditionActionBean.getOwnerId());
					authConditions.remove(formConditionActionBean.getOwnerId());
					if(!keyValue.contains(formConditionActionBean)) {
						keyValue.add(formConditionActionBean);
					}
					authConditions.put(formConditionActionBean.getOwnerId(), keyValue);
				} else {
					List<FormConditionActionBean> keyValue = new ArrayList<FormConditionActionBean>();
					keyValue.add(formConditionActionBean);
					authConditions.put(formConditionActionBean.getOwnerId(), keyValue);
				}
			} else if(FormulaConditionType.FORM_CHECK.getKey() == actionType) {
				if(formCheckRules.containsKey(formConditionActionBean.getOwnerId())) {
					List<FormConditionActionBean> keyValue = formCheckRules.get(formConditionActionBean.getOwnerId());
					formCheckRules.remove(formConditionActionBean.getOwnerId());
					if(!keyValue.contains(formConditionActionBean)) {
						keyValue.add(formConditionActionBean);
					}
					formCheckRules.put(formConditionActionBean.getOwnerId(), keyValue);
				} else {
					List<FormConditionActionBean> keyValue = new ArrayList<FormConditionActionBean>();
					keyValue.add(formConditionActionBean);
					formCheckRules.put(formConditionActionBean.getOwnerId(), keyValue);
				}
			}
		}
	}

	/**
	 * Applies one view's OnInit defaults to authority fields that already exist in auth; an
	 * element whose field or authority field cannot be found changes nothing.
	 */
	private void initDefaultValue(List<Element> onInitList, FormAuthViewBean auth, FormBean fb) {
		for (Element initElemtn : onInitList) {
			FormFieldBean ffb;
			FormAuthViewFieldBean fauthBean = null;
			if (initElemtn.attribute("fieldName") != null) {
				ffb = fb.getFieldBeanByName(FormCharset.getInstance().selfXML2JDK(initElemtn.attribute("fieldName").getValue()));
				fauthBean = auth.getFormAuthorizationField(FormCharset.getInstance().selfXML2JDK(initElemtn.attribute("fieldName").getValue()));
			} else {
				String infoPathName = initElemtn.attribute("name").getValue();
				ffb = fb.getFieldBeanByDisplay(infoPathName.replace("my:", ""));
				if (ffb != null) {
					fauthBean = auth.getFormAuthorizationField(ffb.getName());
				}
			}
			if (fauthBean != null && ffb != null) {
				fauthBean.setFormFieldBean(ffb);
				Attribute at = initElemtn.attribute("allowmodify");
				if (at != null) {
					fauthBean.setAllowModify(FormCharset.getInstance().selfXML2JDK(at.getValue()));
				}
				// When both attributes are present, allowmodifyref is read second and so decides
				// the value.
				at = initElemtn.attribute("allowmodifyref");
				if (at != null) {
					fauthBean.setAllowModify(FormCharset.getInstance().selfXML2JDK(at.getValue()));
				}
				Element eValue = initElemtn.element("Value");
				if (eValue == null) {
					//处理等于字符串的逻辑，未设置取值类型时默认为手写
					at = initElemtn.attribute("type");
					if (at != null) {
						fauthBean.setDefaultValueType(FormCharset.getInstance().selfXML2JDK(at.getValue()));
					}else{ 
						fauthBean.setDefaultValueType(FormAuthDefaultValueTypeEnum.HandWork.getText());
					}
					at = initElemtn.attribute("value");
					if (at != null) {
						fauthBean.setDefaultValue(FormCharset.getInstance().selfXML2JDK(at.getValue()));
						fauthBean.setShowName(FormCharset.getInstance().selfXML2JDK(at.getValue()));
					}
					at = initElemtn.attribute("showName");
					if (at != null) {
						fauthBean.setShowName(FormCharset.getInstance().selfXML2JDK(at.getValue()));
					}
					at = initElemtn.attribute("displayType");
					if(at != null) {
						fauthBean.setDisplayType(FormCharset.getInstance().selfXML2JDK(at.getValue()));
					}
					at = initElemtn.attribute("display");
					if(at != null) {
						fauthBean.setDisplay(FormCharset.getInstance().selfXML2JDK(at.getValue()));
					}
				} else {
					//处理等于Value及其下属节点的逻辑
					at = eValue.attribute("type");
					if (at != null) {
						fauthBean.setDefaultValueType(FormCharset.getInstance().selfXML2JDK(at.getValue()));
					}
					fauthBean.setDefaultValue(FormCharset.getInstance().selfXML2JDK(eValue.getText()));
					fauthBean.setShowName(FormCharset.getInstance().selfXML2JDK(eValue.getText()));
					at = eValue.attribute("showName");
					if (at != null) {
						fauthBean.setShowName(FormCharset.getInstance().selfXML2JDK(at.getValue()));
					}
					if (FormAuthDefaultValueTypeEnum.SystemVal.getKey().equals(fauthBean.getDefaultValueType())) {
						FormulaVar formulaVar = FormulaVar.getEnumByKeyOrText(fauthBean.getDefaultValue());
						if (formulaVar != null) {
							fauthBean.setDefaultValue(formulaVar.getKey());
						}
					}

					Element displayValue = initElemtn.element("Display");

					// The display type is read from the Value element's type attribute, and a
					// system-value display is turned into its FormulaVar key the same way.
					if(displayValue != null){
						at = eValue.attribute("type");
						if (at != null) {
							fauthBean.setDisplayType(FormCharset.getInstance().selfXML2JDK(at.getValue()));
						}
						fauthBean.setDisplay(FormCharset.getInstance().selfXML2JDK(displayValue.getText()));
						if (FormAuthDefaultValueTypeEnum.SystemVal.getKey().equals(fauthBean.getDisplayType())) {
							FormulaVar formulaVar = FormulaVar.getEnumByKeyOrText(fauthBean.getDisplay());
							if (formulaVar != null) {
								fauthBean.setDisplay(formulaVar.getKey());
							}
						}
					}
				}
			}

			// A field becomes a serial-number field when a non-deleted view's default says so;
			// once set, it is not cleared here by later views.
			if(ffb != null){
				if(!ffb.isSn() && !auth.isDelete() && fauthBean != null){
					ffb.setSn(fauthBean.isSerialNumberDefaultValue());
				}
			}
		}
	}

	void initFormSerialNumber() throws BusinessException {
		List<FormSerialNumber> formSerialNumbers = this.serialNumberDAO.selectAll();
		// Keyed by the serial number bean id; a row with an id already cached replaces the earlier
		// bean.
		for (FormSerialNumber tempNum : formSerialNumbers) {
			FormSerialNumberBean tempBean = new FormSerialNumberBean(tempNum);
			this.flowIds.put(tempBean.getId(), tempBean);
		}
	}

	public void initFormSerialNumber(Long formId) throws BusinessException {
		List<FormSerialNumber> formSerialNumbers = this.serialNumberDAO.findByFormId(formId);
		this.initFormSerialNumber(formSerialNumbers);
	}

	public void initFormSerialNumber(List<FormSerialNumber> formSerialNumbers) {
		// A null or empty list does nothing.
		if(Strings.isNotEmpty(formSerialNumbers)) {
			for (FormSerialNumber tempNum : formSerialNumbers) {
				FormSerialNumberBean tempBean = new FormSerialNumberBean(tempNum);
				this.flowIds.put(tempBean.getId(), tempBean);
			}
		}
	}

	void initAllFormFormula() throws BusinessException {
		List<CtpFormula> formFormulas = this.formulaDAO.selectAll();
		// Keyed by formula id, replacing any cached row with the same id.
		for (CtpFormula tempFormula : formFormulas) {
			this.formulas.put(tempFormula.getId(), tempFormula);
		}
	}

	void initFormFormula(Long formId) throws BusinessException {
		// Merges the form's rows into the map; rows no longer returned by the DAO stay cached.
		List<CtpFormula> formFormulas = this.formulaDAO.selectByModuleId(formId);
		for (CtpFormula tempFormula : formFormulas) {
			this.formulas.put(tempFormula.getId(), tempFormula);
		}
	}

	void initAllFormRelation() throws BusinessException {
		List<FormRelation> formRelations = this.relationDAO.selectAll();
		for (FormRelation tempRelation : formRelations) {
			this.relations.put(tempRelation.getId(), tempRelation);
		}
	}

	void initFormRelation(Long formId) throws BusinessException {
		// Merges the form's relations into the map by relation id, like initAllFormRelation but
		// for one form.
		List<FormRelation> formRelations = this.relationDAO.selectByModuleId(formId);
		for(FormRelation tempRelation : formRelations) {
			this.relations.put(tempRelation.getId(), tempRelation);
		}
	}



	public FormFormulaBean loadFormFormulaBean(FormBean formBean, Long formulaId) throws BusinessException {
		// A formula id of 0 means no formula. The cached row is preferred; on a miss the row is
		// read from the DAO by id and used without being added to the cache.
		if (formulaId == 0) {
			return null;
		}

		CtpFormula formulaPO = this.formulas.get(formulaId);
		if(formulaPO == null) {
			formulaPO = this.formulaDAO.selectById(formulaId);
		}

		return this.loadFormFormulaBean(formBean, formulaPO);
	}

	public FormFormulaBean loadFormFormulaBean(FormBean formBean , CtpFormula formulaPO) throws BusinessException {
		// Returns null when there is no row or its expression XML is blank. A parse or load error
		// is logged and the bean is still returned, holding whatever loadFromXml set before
		// failing and no description.
		FormFormulaBean formulaBean = new FormFormulaBean(formBean);
		if (formulaPO != null) {
			Document doc;
			Element formulaElm;
			try {
				if (Strings.isNotBlank(formulaPO.getExpressionXml())) {
					doc = parseXml(formulaPO.getExpressionXml());
					formulaElm = doc.getRootElement();
					formulaBean.loadFromXml(formulaElm);
					formulaBean.setFormulaDescription(formulaPO.getDescription());
				} else {
					return null;
				}
			} catch (DocumentException e) {
				LOGGER.error(formulaPO.getExpressionXml(), e);
			} catch (BusinessException ex) {
				LOGGER.error(formulaPO.getExpressionXml(), ex);
			}
			return formulaBean;
		} else {
			return null;
		}
	}

	public FormRelation loadFormRelationBean(Long relationId) throws BusinessException {
		// Reads only the relations map; an unknown id returns null.
		FormRelation formRelation = this.relations.get(relationId);
		if(formRelation != null) {
			return formRelation;
		}
		return null;
	}

	public FormConditionActionBean getFormAuthFormulaCondtionBean (Long formId, Long conditionId) {
		// Linear scan of the form's authority conditions for the one whose bean id equals
		// conditionId; returns null when none match or conditionId is null, and logs at info level
		// when the form has no authority conditions at all.
		FormConditionActionBean returnBean = null;
		List<FormConditionActionBean> conditionList = this.authConditions.get(formId);
		if(conditionList != null && conditionList.size() > 0){
			FormConditionActionBean fcabBean;
			 for(Iterator iterator = conditionList.iterator(); iterator.hasNext(); ){
				fcabBean = (FormConditionActionBean)iterator.next();
				if(conditionId != null && fcabBean != null && fcabBean.getId() != null && conditionId.longValue() == fcabBean.getId().longValue()  ){
					returnBean = fcabBean;
					break;
				}
            }
		}else{
			LOGGER.info("formId:" + formId + "表单计算式不存在！");
		}
		return returnBean;
	}

	public List<FormBean> getRelationFormList(Long formId) {
		// For each field of the form with a relation whose target form is cached, adds that target
		// form after copying its short name into its extra attributes; a target used by two fields
		// appears twice.
		List<FormBean> list = new ArrayList<FormBean>();
		FormBean formBean = this.getForm(formId);
		if(formBean != null){
			for(FormFieldBean fieldBean : formBean.getAllFieldBeans()) {
				FormRelation formRelation = fieldBean.getFormRelation();
				if(formRelation != null) {
					Long relFormId = formRelation.getToRelationObj();
					if(relFormId != null) {
						FormBean relFormBean = this.getForm(relFormId);
						if(relFormBean != null) {
							String shortName = relFormBean.getShortName();
							relFormBean.putExtraAttr("shortName", shortName);
							list.add(relFormBean);
						}
					}
				}
			}
		}
		return list;
	}

	public boolean isEnabled(Long formId) {
		// A form id not in the cache is reported as not enabled.
		FormBean formBean = this.getForm(formId);
		if (formBean == null) {
			return false;
		}
		if (formBean == null) {
			return false;
		} else {
			return this.isEnabled(formBean);
		}
	}

	public boolean isFormOwner(FormBean formBean) throws BusinessException{
		return this.isFormOwner(formBean, AppContext.currentUserId());
	}

	public boolean isFormOwner(FormBean formBean, Long userId) throws BusinessException{
		// Ownership is decided by FormUtil.isRightEditForm from the cached owner row of the form.
		FormOwner formOwner = this.getFormOwner(formBean.getId());
		return FormUtil.isRightEditForm(userId,formOwner);
	}

	private void updateFormCodeMap(Long formId) throws BusinessException{
	    // Removes every code mapped to this form id; an empty map returns at once.
	    if(formCodeMap.isEmpty()){
	        return;
        }
		for(Entry<String, Long> et:formCodeMap.entrySet()){
			if(et.getValue().equals(formId)){
				formCodeMap.remove(et.getKey());
			}
		}
	}

	 /**
     * 通过表单快速编号获取表单
     * @param formCode 表单快速编号
     * @return
     */
	public FormBean getFormByFormCode(String formCode) {
		// Resolution order: the cached code of an enabled form, then the template whose number
		// equals the code, then a scan of all enabled base-info and manage-info forms with a bind.
		// A form found through the template is cached only if enabled; during the scan every other
		// form code seen is cached too, so later lookups of those codes skip the scan.
		if(Strings.isBlank(formCode)){
			return null;
		}
		FormBean bean = null;
		if(formCodeMap != null){
			Long beanId = formCodeMap.get(formCode);
			if (beanId != null) {
				bean = this.getForm(beanId);
			}
		}
		if (!this.isEnabled(bean)) {
			bean = null;
		}
		if (bean == null) {
			TemplateManager templateManager = (TemplateManager)AppContext.getBean("templateManager");
			CtpTemplate template = templateManager.getTempleteByTemplateNumber(formCode);
			if (template == null) {
				for (Entry<Long, FormBean> formEntry : this.forms.entrySet()) {
					FormBean tempBean = formEntry.getValue();
					FormBindBean formBindBean = tempBean.getBind();
					if (this.isEnabled(tempBean) && formBindBean != null) {
						if (tempBean.getFormType() == FormType.baseInfo.getKey() || tempBean.getFormType() == FormType.manageInfo.getKey()) {
							String tempFormCode = formBindBean.getFormCode();
							if (Strings.isNotBlank(tempFormCode)) {
								if (formCode.equals(formBindBean.getFormCode())) {
									bean = tempBean;
									formCodeMap.put(formCode, tempBean.getId());
									break;
								} else {
									formCodeMap.put(tempFormCode, tempBean.getId());	//将快速编号放入缓存
								}
							}
						}
					}
				}

			} else {
				FormBean tempBean = this.getForm(template.getFormAppId());
				if (this.isEnabled(tempBean)) {
					bean = tempBean;
					formCodeMap.put(formCode, bean.getId());
				}
			}
		}
		return bean;
	}

	public boolean formCodeMapHasCode(String formCode){
		// Only reports whether the code is already cached; it never starts a lookup.
		Long beanID = formCodeMap.get(formCode);
		if(beanID != null){
			return true;
		}
		return false;
	}

	 /**
     * 通过模版获取表单
     * @param ctpTemplate 模版
     * @return formBean
     */
	public FormBean getFormByTemplate(CtpTemplate ctpTemplate) throws BusinessException{
		// Uses the template number as the form code and tries the cached mapping for an enabled
		// form first. Otherwise the form id comes from the CtpContentAll row named by the template
		// body, the form is read straight from forms without an enabled check, and a non-blank
		// code is cached for it.
		if(ctpTemplate==null){
			return null;
		}
		FormBean bean = null;
        String formCode = ctpTemplate.getTempleteNumber();
        if(formCodeMap != null){
            Long beanId = formCodeMap.get(formCode);
            if (beanId != null) {
                bean = this.getForm(beanId);
            }
        }
        if (!this.isEnabled(bean)) {
            bean = null;
        }
		if(bean==null){
			CtpContentAll content=DBAgent.get(CtpContentAll.class, ctpTemplate.getBody());
			long formId=content.getContentTemplateId();
			bean=this.forms.get(formId);
			if(bean!=null){
			    if(!StringUtil.checkNull(formCode)){
			        formCodeMap.put(formCode, bean.getId());
			    }
			}
		}
		return bean;
	}

    public FormBean getFormByTemplate4Govdoc(CtpTemplate ctpTemplate) throws BusinessException {
        // Same content-row path as getFormByTemplate but without the code cache or an enabled
        // check; a missing template, body id, content row or template id returns null.
        FormBean bean=null;
        if(ctpTemplate==null ){
            return bean;
        }
        if( ctpTemplate.getBody() == null ){
            return bean;
        }
        //body是CtpContentAll表的id
        CtpContentAll content=DBAgent.get(CtpContentAll.class, ctpTemplate.getBody());
        if(content==null){
            return bean;
        }
        Long contentTemplateId = content.getContentTemplateId();
        if(contentTemplateId==null){
            return bean;
        }
        long formId = contentTemplateId;
        bean=this.forms.get(formId);
        return bean;
    }

    public void removeFormCodeCache(String formCode) {
        // Blank codes are ignored.
        if(Strings.isNotBlank(formCode)){
            formCodeMap.remove(formCode);
        }
    }

	public FormBean getFormByFormTableName(String tableName){
		// Finds the table bean by name in the tables map and returns its form, or null for a blank
		// or unknown name.
		FormBean formBean = null;
		if(Strings.isNotBlank(tableName)) {
			FormTableBean tableBean = tables.get(tableName);
			if(tableBean != null) {
				formBean = this.getForm(tableBean.getFormId());
			}
		}
		return formBean;
	}

	public void transDisableForms(List<Long> ids) throws BusinessException {
		// Logs a fixed Base64-decoded message followed by the ids, then runs two use-flag updates
		// on those forms, one with systemDisabled and enabled and one with systemDisabledDisabled
		// and disabled. A null list runs the no-argument updateFormUserFlag instead, an empty list
		// does nothing, and cached beans are not changed here.
		StringBuilder sb = new StringBuilder(Base64Util.decode("5LiL5YiX6KGo5Y2V5Zug5Li66L+d5rOV5Lia5Yqh55Sf5oiQ5Zmo5ZWG5Lia5qih5byP6KeE5YiZ77yM6KKr5by65Yi25YGc55So77yM5aaC5pyJ55aR6Zeu77yM6IGU57O76Ie06L+c5ZWG5Yqh77ya"));
		if(Strings.isNotEmpty(ids)) {
			sb.append(ids);
			LOGGER.info(sb.toString());
			formDefinitionDAO.updateFormUserFlag(Enums.FormUseFlagEnum.systemDisabled.getKey(), ids, Enums.FormUseFlagEnum.enabled.getKey());
			formDefinitionDAO.updateFormUserFlag(Enums.FormUseFlagEnum.systemDisabledDisabled.getKey(), ids, Enums.FormUseFlagEnum.disabled.getKey());
		}
		if(ids == null) {
			formDefinitionDAO.updateFormUserFlag();
		}
	}


	public FormResourceDAO getFormResourceDAO() {
		return formResourceDAO;
	}

	public void setFormResourceDAO(FormResourceDAO formResourceDAO) {
		this.formResourceDAO = formResourceDAO;
	}

	public SerialNumberDAO getSerialNumberDAO() {
		return serialNumberDAO;
	}

	public void setSerialNumberDAO(SerialNumberDAO serialNumberDAO) {
		this.serialNumberDAO = serialNumberDAO;
	}

	public FormDefinitionDAO getFormDefinitionDAO() {
		return formDefinitionDAO;
	}

	public void setFormDefinitionDAO(FormDefinitionDAO formDefinitionDAO) {
		this.formDefinitionDAO = formDefinitionDAO;
	}

	public FormOwnerDAO getFormOwnerDAO() {
		return formOwnerDAO;
	}

	public void setFormOwnerDAO(FormOwnerDAO formOwnerDAO) {
		this.formOwnerDAO = formOwnerDAO;
	}

	public FormDataDAO getFormDataDAO() {
		return this.formDataDAO;
	}

	public void setFormDataDAO(FormDataDAO formDataDAO) {
		this.formDataDAO = formDataDAO;
	}

	public FormTableValueSignDAO getFormTableValueSignDAO() {
		return formTableValueSignDAO;
	}

	public void setFormTableValueSignDAO(FormTableValueSignDAO formTableValueSignDAO) {
		this.formTableValueSignDAO = formTableValueSignDAO;
	}

	public FormulaDAO getFormulaDAO() {
		return formulaDAO;
	}

	public void setFormulaDAO(FormulaDAO formulaDAO) {
		this.formulaDAO = formulaDAO;
	}

	public FormRelationDAO getRelationDAO() {
		return relationDAO;
	}

	public void setRelationDAO(FormRelationDAO relationDAO) {
		this.relationDAO = relationDAO;
	}

	public FormAuthModuleDAO getFormAuthModuleDAO() {
		return formAuthModuleDAO;
	}

	public void setFormAuthModuleDAO(FormAuthModuleDAO formAuthModuleDAO) {
		this.formAuthModuleDAO = formAuthModuleDAO;
	}

	public FormulaConditionDAO getFormulaConditionDAO() {
		return formulaConditionDAO;
	}

	public void setFormulaConditionDAO(FormulaConditionDAO formulaConditionDAO) {
		this.formulaConditionDAO = formulaConditionDAO;
	}


	public FormCustomFunctionDAO getFormCustomFunctionDAO() {
		return formCustomFunctionDAO;
	}

	public void setFormCustomFunctionDAO(
			FormCustomFunctionDAO formCustomFunctionDAO) {
		this.formCustomFunctionDAO = formCustomFunctionDAO;
	}

	public final FormReportViewManager getFormReportViewManager() {
		return formReportViewManager;
	}

	public final void setFormReportViewManager(FormReportViewManager formReportViewManager) {
		this.formReportViewManager = formReportViewManager;
	}

	public FormListManager getFormListManager() {
		return formListManager;
	}

	public void setFormListManager(FormListManager formListManager) {
		this.formListManager = formListManager;
	}

	public void setAppInit(List<FormAppDefinitionInitManager> appInit) {
		this.appInit = appInit;
	}

	public void setEnginInit(List<FormEnginDefinitionInitManager> enginInit) {
		// Must be set before any FormBean is built, since initFormDefinition iterates this list
		// without a null check.
		this.enginInit = enginInit;
	}

	public AttachmentManager getAttachmentManager() {
		return attachmentManager;
	}

	public void setAttachmentManager(AttachmentManager attachmentManager) {
		this.attachmentManager = attachmentManager;
	}

	/**************** BIZdashboard start *************/
	public void addBizDashBoradCache(String dashBoardId,String html){
		// Stores HTML per dashboard id; getBizDashboardHtml returns an empty string for an unknown
		// id.
		this.bizDashboardMap.put(dashBoardId, html);
	}

	public void removeBizDashBoradCache(String dashBoardId){
		this.bizDashboardMap.remove(dashBoardId);
	}

	public Object getBizDashboardHtml(String id){
		return null != this.bizDashboardMap.get(id)?this.bizDashboardMap.get(id):"";
	}
	/**************** end *****************/

	void removeCap4Info(){
		// Removes cached entries whose form is no longer in forms: ownerMap, authConditions,
		// formCheckRules and formCustomFunctions by form id, flowIds by the serial bean's form id
		// (a null form id is kept), formulas by owner id and relations by their from-relation
		// object. Each map is copied into tempMap and the copy is iterated, so entries can be
		// removed from the real map without a ConcurrentModificationException.
		Map<Long,Object> tempMap=new HashMap<Long, Object>();
		tempMap.putAll(this.ownerMap);
		for(Entry<Long,Object> entry:tempMap.entrySet()){
			if(!this.forms.containsKey(entry.getKey())){
				this.ownerMap.remove(entry.getKey());
			}
		}
		tempMap.clear();
		tempMap.putAll(this.flowIds);
		for(Entry<Long,Object> entry:tempMap.entrySet()){
			Long formId=((FormSerialNumberBean)entry.getValue()).getFormId();
			if(formId!=null){
				if(!this.forms.containsKey(formId)){
					this.flowIds.remove(entry.getKey());
				}
			}
		}
		tempMap.clear();
		tempMap.putAll(this.formulas);
		for(Entry<Long,Object> entry:tempMap.entrySet()){
			if(!this.forms.containsKey(((CtpFormula)entry.getValue()).getOwnerId())){
				this.formulas.remove(entry.getKey());
			}
		}
		tempMap.clear();
		tempMap.putAll(this.authConditions);
		for(Entry<Long,Object> entry:tempMap.entrySet()){
			if(!this.forms.containsKey(entry.getKey())){
				this.authConditions.remove(entry.getKey());
			}
		}
		tempMap.clear();
		tempMap.putAll(this.formCheckRules);
		for(Entry<Long,Object> entry:tempMap.entrySet()){
			if(!this.forms.containsKey(entry.getKey())){
				this.formCheckRules.remove(entry.getKey());
			}
		}
		tempMap.clear();
		tempMap.putAll(this.fieldFormulaConditions);
		for(Entry<Long,Object> fieldFormula:tempMap.entrySet()){
			List<FormConditionActionBean> fieldList=(List<FormConditionActionBean>)fieldFormula.getValue();
			// Calculation lists are pruned bean by bean; i-- after a removal rechecks the same
			// index, so in [A kept, B gone, C gone] B is removed at index 1 and C, now at index 1,
			// is checked next. An emptied list is removed from the map.
			for(int i = 0; fieldList != null && i < fieldList.size(); i ++) {
				if(!this.forms.containsKey(fieldList.get(i).getOwnerId())) {
					this.fieldFormulaConditions.get(fieldFormula.getKey()).remove(i);
					i--;
				}
			}
			if(Strings.isEmpty(this.fieldFormulaConditions.get(fieldFormula.getKey()))) {
				this.fieldFormulaConditions.remove(fieldFormula.getKey());
			}
		}
		tempMap.clear();
		tempMap.putAll(this.formCustomFunctions);
		for(Entry<Long,Object> entry:tempMap.entrySet()){
			if(!this.forms.containsKey(entry.getKey())){
				this.formCustomFunctions.remove(entry.getKey());
			}
		}
		tempMap.clear();
		tempMap.putAll(this.relations);
		for(Entry<Long,Object> entry:tempMap.entrySet()){
			if(!this.forms.containsKey(((FormRelation)entry.getValue()).getFromRelationObj())){
				this.relations.remove(entry.getKey());
			}
		}
	}

	/**
	 * 预置单据单表
	 * @throws BusinessException
	 */
	public void singleSetShelf() throws BusinessException{
        // Counts the current account's forms of types 6, 7, 8 and 9; only when there are none, it
        // builds a member carrying the current account and user ids and passes it to
        // formListManager.govdovForm.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orgAccountId", AppContext.currentAccountId());
        List<Integer> formType = new ArrayList<Integer>();
        formType.add(6);
        formType.add(7);
        formType.add(8);
        formType.add(9);
        params.put("formType", formType);
        //判断当前单位是否存在公文表单
        int count = formDefinitionDAO.getFormCount(params);
        if(count==0){
            V3xOrgMember member = new V3xOrgMember();
            member.setOrgAccountId(AppContext.currentAccountId());
            member.setId(AppContext.currentUserId());
            formListManager.govdovForm(member);
        }
    }
}
