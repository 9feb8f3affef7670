/*
 * Holds one form event setting (trigger, fill-back, linkage or auto-update, chosen by the integer
 * type) as an ordered list of conditions and an ordered list of actions, and decides whether form
 * data matches it. loadFromXml builds the lists from an Event XML element and getXmlString writes
 * them back out in the same layout. doit runs the actions through the formApi4Cap3 bean, which is
 * looked up from AppContext at each use. The matching methods pass the formula of the form-type
 * condition to FormUtil or FormulaUtil, so most of them expect that condition to exist. Formulas
 * owned by the setting sit in a list kept as the extra attribute formulaList, which addFormula,
 * findAllFormulaList, getFormula and clone all share.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignInterface;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.form.vo.FormTriggerQuartzDataVo;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.dom4j.Attribute;
import org.dom4j.Element;

public class FormTriggerBean extends BasePO {
	private static final long serialVersionUID = 3659063759070223424L;
	private final static Log LOGGER = CtpLogFactory.getLog(FormTriggerBean.class);
	
	/**
	 * Enable flag, compared with Enums.FormUseFlagEnum keys by isEnable and getStateName.
	 */
	private int state;
	private String name;
	private long formId;
	private FormBean formBean;

	/**
	 * Key of TriggerType (1 trigger, 2 fill-back, 3 linkage, 4 auto-update); every type check
	 * resolves it through TriggerType.getEnumByKey.
	 */
	private int type;
	private long creator;
	private String modifyTime;
	private String createTime;
	/**
	 * Key of a TriggerConditionState flow state; a blank or null value means the setting has no
	 * flow condition (see isFlowCondition).
	 */
	private String flowState;
	/**
	 * Conditions in XML order; lookups by ConditionType return the first one of that type.
	 */
	private List<FormTriggerConditionBean> conditions;
	private List<FormTriggerActionBean> actions;

	/**
	 * Starts at 0 in both constructors and is only read and written through its accessors here.
	 */
	private int edit;

	private boolean initFromRecord;

	/**查询使用**/
	private Long formTriggerId;

	/**
	 * The formulaList extra attribute is created here so that addFormula, findAllFormulaList and
	 * getFormula never find it missing.
	 */
	public FormTriggerBean(FormBean formBean) {
		this.conditions = new ArrayList<FormTriggerConditionBean>();
		this.actions = new ArrayList<FormTriggerActionBean>();
		this.edit = 0;
		this.initFromRecord = false;

		this.putExtraAttr("formulaList", new ArrayList<FormFormulaBean>());
		this.formBean = formBean;
	}

	/**
	 * Leaves formBean null and formId at 0 until setFormBean or loadFromXml fills them.
	 */
	public FormTriggerBean() {
		this.conditions = new ArrayList<FormTriggerConditionBean>();
		this.actions = new ArrayList<FormTriggerActionBean>();
		this.edit = 0;
		this.initFromRecord = false;
		this.putExtraAttr("formulaList", new ArrayList<FormFormulaBean>());
	}

	/**
	 * Synchronized on this instance, so two concurrent runs of the same setting execute one after
	 * the other. Each action runs in list order through executeTrigger; null results are skipped,
	 * and the merged HashSet collapses data objects that are equal.
	 */
	public synchronized Set<FormTriggerQuartzDataVo> doit(Map<String, Object> param) throws BusinessException, SQLException {
		Set<FormTriggerQuartzDataVo> dataVoSet = new HashSet<FormTriggerQuartzDataVo>();
		FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3) AppContext.getBean("formApi4Cap3");
		for (FormTriggerActionBean bean : this.actions) {
			Set<FormTriggerQuartzDataVo> tempSet = formApi4Cap3.executeTrigger(param, bean, this);
			if (tempSet != null) {
				dataVoSet.addAll(tempSet);
			}
		}

		return dataVoSet;
	}

	/**
	 * Linear scan comparing each condition's type string with the enum key; returns the first
	 * match, or null when no condition has that type.
	 */
	public FormTriggerConditionBean getTriggerConditionBean(ConditionType conditionType) {
		for (FormTriggerConditionBean formTriggerConditionBean : this.getConditions()) {
			if (formTriggerConditionBean.getType().equals(conditionType.getKey())) {
				return formTriggerConditionBean;
			}
		}
		return null;
	}

	/**
	 * Compares the string form of each action id with actionId, so an id of 12 matches "12" but
	 * not "012".
	 */
	public FormTriggerActionBean getActionBean(String actionId) {
		for (FormTriggerActionBean actionBean : this.actions) {
			if (actionBean.getId().toString().equals(actionId)) {
				return actionBean;
			}
		}
		return null;
	}

	public FormBean getRelationFormBean4FillBack() {
		FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3) AppContext.getBean("formApi4Cap3");
		// Parses the param of the first condition as the related form id; an empty condition list
		// or a non-numeric param throws.
		return formApi4Cap3.getForm(Long.parseLong(this.getConditions().get(0).getParam()));
	}

	/**
	 * 获取条件子表名和子表所需的主表和子表的字段名
	 * @return javabean
	 */
	public Object[] getConditionAndSubData(FormDataMasterBean masterBean) {
		// Needs a form-type condition; getTriggerConditionBean returns null otherwise and this
		// call would fail.
		FormFormulaBean formula = this.getTriggerConditionBean(ConditionType.form).getFormFormulaBean();
		return FormUtil.getConditionAndSubData(formula, masterBean);
	}

	/**
	 * 获取条件中第一个子表的名称
	 * @return
	 */
	public String getConditionSubTableName() {
		FormFormulaBean formula = this.getTriggerConditionBean(ConditionType.form).getFormFormulaBean();
		List<FormFieldBean> baseBean = new ArrayList<FormFieldBean>();
		// A condition without a formula leaves the field list empty, so the method returns "".
		if (formula != null) {
			baseBean.addAll(formula.getInFormulaFormFieldBean());
		}
		String subTableName = "";
		// Fields are taken in formula order, and the first one whose table is not the main table
		// decides the result; if only main-table fields appear, "" is returned.
		for (FormFieldBean fieldBean : baseBean) {
			FormTableBean bean = fieldBean.findFormTableBean();
			if (bean != null && !bean.isMainTable()) {
				subTableName = bean.getTableName();
				break;
			}
		}

		return subTableName;
	}

	/**
	 * 获得公式转换后的sql公式
	 * @return
	 */
	public String getConditionFormulaStr() {
		FormFormulaBean formula = this.getTriggerConditionBean(ConditionType.form).getFormFormulaBean();
		return FormUtil.getConditionFormulaStr(formula);
	}

	/**
	 * 公式匹配
	 * @param resultList
	 * @return
	 * @throws BusinessException
	 */
	public boolean isMatchCondition(List<Map> resultList, FormDataMasterBean masterBean) throws BusinessException {
		return this.isMatchCondition(resultList, masterBean, null);
	}

	public boolean isMatchCondition(List<Map> resultList, FormDataMasterBean masterBean, String rightStr)
			throws BusinessException {
		// An unknown type key leaves isMatch false, so such a setting never matches.
		TriggerType type = TriggerType.getEnumByKey(this.getType());
		boolean isMatch = false;
		if (null != type) {
			LOGGER.info("triggerType : " + type.getText());
			switch (type) {
			case autoUpdateSet:
			case triggerSet:
				isMatch = this.isMatchFormCondition(masterBean);
				// The log call is guarded so that a failure while logging cannot change or abort
				// the match result.
				try {
					LOGGER.info(type.getText() + "_" + this.getId() + "_" + this.getName() + " 数据判断：" + isMatch);
				} catch (Exception e) {
					LOGGER.error("触发日志记录错误", e);
				}
				break;
			case fillBackSet:
				// For fill-back the query results decide alone: an empty or null list gives false,
				// two or more rows give false, and exactly one row yields one id in the set and so
				// gives true.
				Set<Object> ids = new HashSet<Object>();
				if (Strings.isNotEmpty(resultList)) {
					if (resultList.size() == 1) {
						for (Map m : resultList) {
							if (!ids.contains(m.get("id"))) {
								ids.add(m.get("id"));
							}
						}
						if (ids.size() == 1) {
							isMatch = true;
						}
					} else {
						// 回写条件最多只返回一条数据
						isMatch = false;
					}
				}
				try {
					LOGGER.info("回写_" + this.getId() + "_" + this.getName() + " 数据判断：" + isMatch + " 数据：" + ids.toString());
				} catch (Exception e) {
					LOGGER.error("触发日志记录错误", e);
				}
				break;

			// For linkage the form condition must exist; if it is an operation-rights condition,
			// the permission check runs before the data formula is evaluated.
			case LinkageSet:
				FormTriggerConditionBean conditionBean = this.getTriggerConditionBean(ConditionType.form);
				if(conditionBean.isConditionType(TriggerConditionState.Condition_Operation)){
					// A blank rightStr returns false at once, without evaluating the formula.
					if(StringUtil.checkNull(rightStr)){
						LOGGER.info(type.getText() + "_" + this.getId() + "_" + this.getName() + " 数据判断：条件是操作权限满足，传入权限为空！");
						return isMatch;
					}
					String newRight = conditionBean.getNewRight();
					String modifyRight = conditionBean.getModifyRight();

					// Substring test: with newRight "a,b" and rightStr "b" the check passes and
					// evaluation goes on; if neither right string contains rightStr, false is
					// returned.
					if((Strings.isNotBlank(newRight) && newRight.contains(rightStr))
							|| (Strings.isNotBlank(modifyRight) && modifyRight.contains(rightStr))){
					}else{
						LOGGER.info(type.getText() + "_" + this.getId() + "_" + this.getName() + " 数据判断：条件是操作权限满足，传入权限 " + rightStr + " 不满足要求: " + conditionBean.getNewRight() + " 或者 " + conditionBean.getModifyRight());
						return isMatch;
					}
				}

				isMatch = this.isMatchFormCondition(masterBean);

				break;
			}
		}
		return isMatch;
	}

	private boolean isMatchFormCondition(FormDataMasterBean masterBean) throws BusinessException {
		FormFormulaBean formula = this.getTriggerConditionBean(ConditionType.form).getFormFormulaBean();
		return FormUtil.isMatchFormCondition(formula, masterBean);

	}
	
	/**
	 * Evaluates the condition against one master record and an optional sub-table row. The sub-row
	 * values are put after the master values, so a key present in both takes the sub-row value.
	 */
	public boolean isMatchCondition(FormDataMasterBean masterBean, FormDataSubBean dataSubBean) throws BusinessException {
		Map<String, Object> map = masterBean.getFormulaMap("componentType_condition");
		if(dataSubBean != null){
			map.putAll(dataSubBean.getFormulaMap("componentType_condition"));
		}

		String conStr = getConditionFormulaStr();

		// Null markers in the SQL-form condition string are rewritten before FormulaUtil.isMatch
		// evaluates it against the map.
		conStr = FormulaUtil.procReplaceNullToGroove(conStr);
		return FormulaUtil.isMatch(conStr, map);
	}

	/**
	 * Checks the record's own flags against the configured flow state: "1" requires the finished
	 * flag END_YES, while "2" and "6" require the ratify flag FLOW_VOUCHPASS. Any other key,
	 * including 3, 4 and 5, falls through and returns false. A null record returns false without
	 * logging.
	 */
	public boolean isMatchFlowCondition(FormDataMasterBean dataBean) throws BusinessException {
		if (dataBean != null) {
			TriggerConditionState tstate = TriggerConditionState.getEnumByKey(this.flowState);
			if (null != tstate) {
				switch (tstate) {
				case FlowState_Finished:
					if (dataBean.getFinishedFlag() == Enums.FromDataFinishedFlagEnum.END_YES.getKey()) {
						return true;
					}
					break;
				case FlowState_Ratify:
				case FlowState_PerRatify:
					if (dataBean.getRatifyFlag() == Enums.FormDataRatifyFlagEnum.FLOW_VOUCHPASS.getKey()) {
						return true;
					}
					break;
				}
			}
			LOGGER.info("数据状态不满足，设置状态：" + this.flowState + ";数据状态：" + dataBean.getState() + ",核定状态：" + dataBean.getRatifyFlag());

		}
		return false;
	}

	/**
	 * Compares the configured flow state with the state the caller reports instead of the record
	 * flags. A "1" setting accepts reported states 1, 3 and 5; a "2" or "6" setting accepts 2 and
	 * 3. For example, a setting of "6" with FlowState_Ratify_OR_Finished returns true.
	 */
	public boolean isMatchFlowCondition(FormDataMasterBean dataBean, TriggerConditionState conditionState) throws BusinessException {
		if (dataBean != null) {
			TriggerConditionState tstate = TriggerConditionState.getEnumByKey(this.flowState);
			if (null != tstate) {
				switch (tstate) {
				case FlowState_Finished:
					if (TriggerConditionState.FlowState_Finished == conditionState
					 || TriggerConditionState.FlowState_Ratify_OR_Finished == conditionState
					 || TriggerConditionState.FlowState_Send_OR_Finished == conditionState) {
						return true;
					}
					break;
				case FlowState_Ratify:
				case FlowState_PerRatify:
					if (TriggerConditionState.FlowState_Ratify == conditionState
						|| TriggerConditionState.FlowState_Ratify_OR_Finished == conditionState) {
						return true;
					}
					break;
				}
			}
			LOGGER.info("数据状态不满足，设置状态：" + this.flowState + ";数据状态：" + dataBean.getState() + ",核定状态：" + dataBean.getRatifyFlag()
				+ ",传入状态：" + conditionState.getKey());

		}
		return false;
	}

	/**
	 * The id, name, state, type, formId, creator, modifyTime and createTime attributes are
	 * required; each is decoded with selfXML2JDK before parsing, and a missing one or a
	 * non-numeric value throws. Conditions and actions are appended to the current lists, so
	 * loading twice into one bean duplicates them.
	 */
	public boolean loadFromXml(Element rootElement) throws BusinessException {
		Attribute att = rootElement.attribute("id");
		this.setId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
		att = rootElement.attribute("name");
		this.setName(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		att = rootElement.attribute("state");
		this.setState(Integer.parseInt(FormCharset.getInstance().selfXML2JDK(att.getValue())));
		att = rootElement.attribute("type");
		this.setType(Integer.parseInt(FormCharset.getInstance().selfXML2JDK(att.getValue())));
		att = rootElement.attribute("formId");
		this.setFormId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
		att = rootElement.attribute("creator");
		this.setCreator(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
		att = rootElement.attribute("modifyTime");
		this.setModifyTime(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		att = rootElement.attribute("createTime");
		this.setCreateTime(FormCharset.getInstance().selfXML2JDK(att.getValue()));

		// flowState and formTriggerId are optional and keep their current values when absent.
		att = rootElement.attribute("flowState");
		if (att != null) {
			this.setFlowState(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		}

		//查询用
		att = rootElement.attribute("formTriggerId");
		if (att != null) {
			this.setFormTriggerId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
		}

		Element element = rootElement.element("ConditionList");
		if (element != null) {
			List<Element> elementList = element.elements();
			FormTriggerConditionBean formTriggerConditionBean = null;
			for (Element e : elementList) {
				// An Operation element fills in the condition loaded most recently, so every
				// Operation must come after a Condition. Each condition is added to the list
				// before it loads its own XML.
				if (e.getName().equals("Condition")) {
					formTriggerConditionBean = new FormTriggerConditionBean(this);
					conditions.add(formTriggerConditionBean);
					formTriggerConditionBean.loadFromXml(e);
				} else if (e.getName().equals("Operation")) {
					formTriggerConditionBean.loadOperationFromXml(e);
				}
			}
		}

		element = rootElement.element("ActionList");
		if (element != null) {
			List<Element> elementList = element.elements();
			FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3) AppContext.getBean("formApi4Cap3");
			for (Element e : elementList) {
				// The API picks a manager from the element itself; elements without a manager are
				// skipped.
				FormTriggerActionDesignInterface manager = formApi4Cap3.getTriggerActionManager(e);
				if (manager == null) {
					continue;
				}
				FormTriggerActionBean formTriggerActionBean = manager.getActionFromXML(e, this);
				// Actions that are null or flagged as deleted are dropped, so the return value is
				// true only if at least one live action was loaded.
				if (formTriggerActionBean != null && !formTriggerActionBean.isDelete()) {
					this.actions.add(formTriggerActionBean);
				}

			}
		}
		return !this.getActions().isEmpty();
	}

	public String getXmlString(int indent) throws BusinessException {
		return this.getXmlString(indent, false);
	}

	/**
	 * Mirrors the layout that loadFromXml reads. Only name is XML-escaped, and a null flowState or
	 * formTriggerId is left out. With indent 4, Event is indented by 4 spaces, the two list tags
	 * by 8 and their children by 12; lines end in CRLF.
	 */
	public String getXmlString(int indent, boolean needFormula) throws BusinessException {
		StringBuilder sb = new StringBuilder();
		sb.append(StringUtils.space(indent)).append("<").append("Event").append(" ");
		sb.append("id").append("=\"").append(this.getId()).append("\"").append(" ");
		sb.append("name").append("=\"").append(StringUtils.Java2XMLStr(this.name)).append("\"").append(" ");
		sb.append("state").append("=\"").append(this.state).append("\"").append(" ");
		sb.append("type").append("=\"").append(this.type).append("\"").append(" ");

		sb.append("formId").append("=\"").append(this.formId).append("\"").append(" ");
		sb.append("creator").append("=\"").append(this.creator).append("\"").append(" ");
		sb.append("createTime").append("=\"").append(this.createTime).append("\"").append(" ");
		if (this.flowState != null) {
			sb.append("flowState").append("=\"").append(this.flowState).append("\"").append(" ");
		}
		//查询用
		if(this.formTriggerId != null){
			sb.append("formTriggerId").append("=\"").append(this.formTriggerId).append("\"").append(" ");
		}

		sb.append("modifyTime").append("=\"").append(this.modifyTime).append("\"").append(">\r\n");
		sb.append(StringUtils.space(4 + indent)).append("<").append("ConditionList").append(">\r\n");

		for (FormTriggerConditionBean condition : this.conditions) {
			sb.append(condition.getXmlString(indent + 8, needFormula));
		}
		sb.append(StringUtils.space(4 + indent)).append("</").append("ConditionList").append(">\r\n");
		sb.append(StringUtils.space(4 + indent)).append("<").append("ActionList").append(">\r\n");
		for (FormTriggerActionBean action : this.actions) {
			// Each action is pointed back at this bean before it serializes itself, so actions set
			// through setActions also write with the correct owner.
			action.setFormTriggerBean(this);
			sb.append(action.getXmlString(indent + 8, needFormula));
		}
		sb.append(StringUtils.space(4 + indent)).append("</").append("ActionList").append(">\r\n");
		sb.append(StringUtils.space(indent)).append("</").append("Event").append(">\r\n");
		return sb.toString();
	}

	/**
	 * super.clone gives a shallow copy; the condition and action lists are then replaced with
	 * clones that point at the new bean and the given form.
	 */
	public Object clone(FormBean fb) throws CloneNotSupportedException {
		FormTriggerBean formTriggerBean = (FormTriggerBean) super.clone();
		formTriggerBean.setId(this.getId());
		formTriggerBean.setFormBean(fb);
		List<FormTriggerConditionBean> cs = new ArrayList<FormTriggerConditionBean>();
		List<FormTriggerActionBean> as = new ArrayList<FormTriggerActionBean>();
		for (FormTriggerConditionBean ftcb : this.conditions) {
			cs.add((FormTriggerConditionBean) ftcb.clone(formTriggerBean));
		}
		for (FormTriggerActionBean ftab : this.actions) {
			as.add((FormTriggerActionBean) ftab.clone(formTriggerBean));
		}
		formTriggerBean.setActions(as);
		formTriggerBean.setConditions(cs);

		// Formulas of this bean whose id is not yet in the clone's list are appended: if the clone
		// holds id 5 and this bean holds 5 and 7, only 7 is added. Null entries are skipped.
		List<FormFormulaBean> newFormulaBeans = formTriggerBean.findAllFormulaList();
		Set<Long> formulaIds = new HashSet<Long>();
		for (FormFormulaBean formFormulaBean : newFormulaBeans) {
			formulaIds.add(formFormulaBean.getFormulaId());
		}
		List<FormFormulaBean> oldFormulaBeans = this.findAllFormulaList();
		for (FormFormulaBean formFormulaBean : oldFormulaBeans) {
			if (formFormulaBean != null && !formulaIds.contains(formFormulaBean.getFormulaId())) {
				formTriggerBean.addFormula(formFormulaBean);
			}
		}
		return formTriggerBean;
	}

	/**
	 * Each public wrapper fixes one type; a call whose type differs from this setting's type
	 * returns an empty list.
	 */
	public List<FormValidateResultBean> convertFormTriaggeBean2RedirectJSON() throws BusinessException, CloneNotSupportedException {
		return this.convertFormTriaggeBean2RedirectJSON(TriggerType.triggerSet);
	}

	public List<FormValidateResultBean> convertFormEchoSetting2RedirectJSON() throws BusinessException, CloneNotSupportedException {
		return this.convertFormTriaggeBean2RedirectJSON(TriggerType.fillBackSet);
	}

	public List<FormValidateResultBean> convertFormLinkage2RedirectJSON() throws BusinessException, CloneNotSupportedException {
		return this.convertFormTriaggeBean2RedirectJSON(TriggerType.LinkageSet);
	}

	public List<FormValidateResultBean> convertFormAutoUpdate2RedirectJSON() throws BusinessException, CloneNotSupportedException {
		return this.convertFormTriaggeBean2RedirectJSON(TriggerType.autoUpdateSet);
	}

	/**
	 * Collects the validation results used when form references are redirected. Trigger, linkage
	 * and auto-update settings report each problem in the condition formula, tagged with this id,
	 * the reference "condition" and a localized location, and then add every action's results.
	 * Fill-back settings report action results only.
	 */
	private List<FormValidateResultBean> convertFormTriaggeBean2RedirectJSON(TriggerType type) throws BusinessException,
			CloneNotSupportedException {
		List<FormValidateResultBean> resultBeans = new ArrayList<FormValidateResultBean>();
		if (type.getKey() != this.getType()) {
			return resultBeans;
		}

		if (type == TriggerType.triggerSet || type == TriggerType.LinkageSet || type == TriggerType.autoUpdateSet) {
			FormTriggerConditionBean conditionBean = this.getTriggerConditionBean(ConditionType.form);
			if (conditionBean.getFormFormulaBean() != null) {
				List<FormulaValidateResultBean> list = conditionBean.getFormFormulaBean().validateFormula4BizRedirect();
				for (FormulaValidateResultBean bean : list) {
					FormValidateResultBean resultBean = new FormValidateResultBean();
					resultBean.setName4Show(this.getName());
					resultBean.setFirstReference(this.getId().toString());
					resultBean.setSecondReference("condition");
					if(type == TriggerType.triggerSet){
						resultBean.setLocation4Show(ResourceUtil.getString("form.trigger.triggerSet.condition.label") + "--" + ResourceUtil.getString("form.trigger.triggerSet.fieldValue.label"));
					}else if(type == TriggerType.LinkageSet){
						resultBean.setLocation4Show(ResourceUtil.getString("form.trigger.triggerSet.linkage.condition.label") + "--" + ResourceUtil.getString("form.trigger.triggerSet.fieldValue.label"));
					}else if(type == TriggerType.autoUpdateSet){
						resultBean.setLocation4Show(ResourceUtil.getString("form.pagesign.automatic.label") + "--" + ResourceUtil.getString("form.trigger.triggerSet.fieldValue.label"));
					}
					resultBean.setLocation4System("condition");
					resultBean.setResultBean(bean);
					resultBeans.add(resultBean);
				}
			}

			for (FormTriggerActionBean action : this.getActions()) {
				resultBeans.addAll(action.getActionManager().validateFormTriggerAction4BizRedirect(action, this, this.formBean));
			}
		} else if (type == TriggerType.fillBackSet) {
			for (FormTriggerActionBean action : this.getActions()) {
				resultBeans.addAll(action.getActionManager().validateFormTriggerAction4BizRedirect(action, this, this.formBean));
			}
		}
		return resultBeans;
	}

	public void convertRedirectJSON2FormTriggerBean(Map<String, Object> map) throws BusinessException {
		// Both timestamps and the creator are reset to the current time and the current user
		// whenever a redirect is applied.
		this.setCreateTime(DateUtil.currentDateString("yyyy-MM-dd HH:mm:ss"));
		this.setModifyTime(DateUtil.currentDateString("yyyy-MM-dd HH:mm:ss"));
		this.setCreator(AppContext.currentUserId());

		TriggerType triggerType = TriggerType.getEnumByKey(this.getType());
		// For fill-back, secondReference is always read as an action id, and a value that matches
		// no action is ignored.
		if(triggerType==TriggerType.fillBackSet){
			FormTriggerActionBean actionBean = this.getActionBean(map.get("secondReference").toString());
			if (actionBean != null) {
				actionBean.getActionManager().updateFormTriggerActionSet4BizRedirect(actionBean, this, this.formBean, map);
			}
		} else if (triggerType == TriggerType.triggerSet || triggerType == TriggerType.LinkageSet || triggerType == TriggerType.autoUpdateSet) {
			// For the other types, "condition" routes value4System and newValue to the form
			// condition's formula; any other value is read as an action id. The map values used
			// here must be non-null.
			if ("condition".equals(map.get("secondReference"))) {
				FormTriggerConditionBean conditionBean = this.getTriggerConditionBean(ConditionType.form);
				if(conditionBean.getFormFormulaBean()!=null){
					conditionBean.getFormFormulaBean().updateFormula4Bizrdirect(
						map.get("value4System").toString(), map.get("newValue").toString());
				}
			} else {
				FormTriggerActionBean actionBean = this.getActionBean(map.get("secondReference").toString());
				if (actionBean != null) {
					actionBean.getActionManager()
							.updateFormTriggerActionSet4BizRedirect(actionBean, this, this.formBean, map);
				}
			}
		}
	}

	/**
	 * 检查事件设置是否受字段修改影响
	 *
	 * @param fieldName
	 */
	public String validateFormTriggerSet(String fieldName, String newInputType) throws BusinessException {
		FormTriggerConditionBean conditionBean = this.getTriggerConditionBean(ConditionType.form);
		FormFieldBean fieldBean = formBean.getFieldBeanByName(fieldName);
		FormFormulaBean formula = conditionBean.getFormFormulaBean();
		if (formula != null) {
			String formulaStr = formula.getFormulaForDisplay();
			if (formulaStr.toString().contains("{" + fieldBean.getDisplay() + "}")) {
				TriggerType triggerType = TriggerType.getEnumByKey(this.getType());
				if (triggerType == TriggerType.LinkageSet) {
					return "-801";
				} else if (triggerType == TriggerType.autoUpdateSet) {
					return "-802";
				}
				return "-80";
			}
		}
		conditionBean = this.getTriggerConditionBean(ConditionType.date);
		if (conditionBean != null) {
			formula = conditionBean.getFormFormulaBean();
			if (formula != null) {
				String formulaStr = formula.getFormulaForDisplay();
				if (formulaStr.indexOf("{" + fieldBean.getDisplay() + "}") != -1
						&& (!newInputType.equals(FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey()) && !newInputType
								.equals(FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey()))) {
					return "-80";
				}
			}
		}

		List<FormTriggerActionBean> actionBeans = this.getActions();
		for (FormTriggerActionBean actionBean : actionBeans) {
			String result = actionBean.getActionManager().validateFormTriggerActionField(fieldName, newInputType, actionBean, this,
					this.formBean);
			if (!"1".equals(result)) {
				return result;
			}
		}
		return "1";
	}
	
	/**
	 * The formulaList attribute is cast without a check; it is the list created in the
	 * constructors.
	 */
	public void addFormula(FormFormulaBean formFormulaBean) {
		((List<FormFormulaBean>)this.getExtraAttr("formulaList")).add(formFormulaBean);

	}

	public void addFormula(List<FormFormulaBean> formulaList) {
		((List<FormFormulaBean>)this.getExtraAttr("formulaList")).addAll(formulaList);
	}

	public List<FormFormulaBean> findAllFormulaList() {
		return (List<FormFormulaBean>)this.getExtraAttr("formulaList");
	}

	public void clearFormulaList() {
		this.findAllFormulaList().clear();
	}

	/**
	 * True as soon as any condition has the date type.
	 */
	public boolean hasTimeCondition() {
		for (FormTriggerConditionBean conditionBean : this.conditions) {
			if (conditionBean.getType().equals(ConditionType.date.getKey())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only form-type conditions with param "21" (Condition_FirstMet) count; a null param is
	 * skipped.
	 */
	public boolean isConditionFirstMet() {
		for (FormTriggerConditionBean conditionBean : this.conditions) {
			if (conditionBean.getType().equals(ConditionType.form.getKey())) {
				if (conditionBean.getParam() != null && conditionBean.getParam().equals(TriggerConditionState.Condition_FirstMet.getKey())) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isFlowCondition() {
		if (Strings.isNotBlank(this.flowState)) {
			return true;
		}
		return false;
	}

	/**
	 * An unknown state key resolves to null and so reads as not enabled.
	 */
	public boolean isEnable() {
		return Enums.FormUseFlagEnum.enabled == Enums.FormUseFlagEnum.getEnumByKey(this.getState());
	}

	private boolean isSpecialSet(TriggerType triggerType) {
		return TriggerType.getEnumByKey(this.getType()) == triggerType;
	}

	public boolean isFillBackSet() {
		return isSpecialSet(TriggerType.fillBackSet);
	}

	/**
	 * 判断是否含有添加重复的回写
	 *
	 * @return
	 */
	public boolean hasAddSlaveRowSet() {
		// Only the first action is checked, and only for fill-back settings that have at least one
		// action.
		if (Strings.isNotEmpty(this.actions) && isFillBackSet()) {
			FormTriggerActionBean actionBean = this.actions.get(0);
			if (actionBean != null && actionBean.isWithHolding()) {
				return true;
			}
		}
		return false;
	}

	public boolean isTriggerSet() {
		return isSpecialSet(TriggerType.triggerSet);
	}

	public boolean isLinkageSet() {
		return isSpecialSet(TriggerType.LinkageSet);
	}

	public boolean isAutoUpdate() {
		return isSpecialSet(TriggerType.autoUpdateSet);
	}

	/**
	 * Returns the first formula with the given id; an empty or null list gives null.
	 */
	public FormFormulaBean getFormula(long id) {
		List<FormFormulaBean> list = this.findAllFormulaList();
		if (Strings.isEmpty(list)) {
			return null;
		}
		for (FormFormulaBean ffb : list) {
			if (id == ffb.getFormulaId()) {
				return ffb;
			}
		}
		return null;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getFormId() {
		return formId;
	}

	public void setFormId(long formId) {
		this.formId = formId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public List<FormTriggerConditionBean> getConditions() {
		return conditions;
	}

	public void setConditions(List<FormTriggerConditionBean> conditions) {
		this.conditions = conditions;
	}

	public List<FormTriggerActionBean> getActions() {
		return actions;
	}

	public void setActions(List<FormTriggerActionBean> actions) {
		this.actions = actions;
	}

	public long getCreator() {
		return creator;
	}

	public void setCreator(long creator) {
		this.creator = creator;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getStateName() {
		// The state must map to a FormUseFlagEnum key, or the lookup gives null and this call
		// fails.
		return Enums.FormUseFlagEnum.getEnumByKey(state).getI18n();
	}

	public int getEdit() {
		return edit;
	}

	public void setEdit(int edit) {
		this.edit = edit;
	}

	public boolean isInitFromRecord() {
		return initFromRecord;
	}

	public void setInitFromRecord(boolean initFromRecord) {
		this.initFromRecord = initFromRecord;
	}

	public Long getFormTriggerId() {
		return formTriggerId;
	}

	public void setFormTriggerId(Long formTriggerId) {
		this.formTriggerId = formTriggerId;
	}

	/**
	 * Schedule frequencies, stored by key; getEnumByKey returns null for an unknown key.
	 */
	public enum TimeFrequencyEnum {

		/** 一次性 */
		once("once", "一次性"),
		/** 每日 */
		day("day", "每日"),
		/** 每周 */
		week("week", "每周"),
		/** 每月 */
		month("month", "每月"),
		/** 每季 */
		season("season", "每季"),
		/** 半年 */
		halfyear("halfyear", "半年"),
		/** 每年 */
		year("year", "每年"),
		/**每月初 */
		PerMonthBegin("PerMonthBegin", "每月初"),
		/**每月末 */
		PerMonthEnd("PerMonthEnd", "每月末"),
		/**每季初 */
		PerSeasonBegin("PerSeasonBegin", "每季初"),
		/**每季末*/
		PerSeasonEnd("PerSeasonEnd", "每季末"),
		/**每半年初 */
		PerHalfYearBegin("PerHalfYearBegin", "每半年初"),
		/**每半年末 */
		PerHalfYear("PerHalfYear", "每半年末"),
		/**每年初 */
		PerYearBegin("PerYearBegin", "每年初"),
		/**每年末 */
		PerYearEnd("PerYearEnd", "每年末");

		private String key;
		private String text;

		private TimeFrequencyEnum(String key, String text) {
			this.key = key;
			this.text = text;
		}

		public static TimeFrequencyEnum getEnumByKey(String key) {
			for (TimeFrequencyEnum e : TimeFrequencyEnum.values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	/**
	 * Keys are compared with FormTriggerConditionBean.getType by getTriggerConditionBean,
	 * hasTimeCondition and isConditionFirstMet.
	 */
	public enum ConditionType {
		form("form", "表单数据域条件"), flow("flow", "流程条件"), date("date", "日期条件");

		private String key;
		private String text;

		ConditionType(String key, String text) {
			this.key = key;
			this.text = text;
		}

		public String getKey() {
			return key;
		}

		public String getText() {
			return text;
		}

		public static ConditionType getEnumByKey(String key) {
			for (ConditionType e : ConditionType.values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}

		/**
		 * Looks up by the built-in Chinese text rather than the key; null when nothing matches.
		 */
		public static ConditionType getEnumByText(String text) {
			for (ConditionType e : ConditionType.values()) {
				if (e.getText().equals(text)) {
					return e;
				}
			}
			return null;
		}
	}

	public enum EntityType {
		MessageSender("messageSender", "消息发起者"), CollaborationSender("collaborationSender", "流程发起者");

		private String key;
		private String text;

		EntityType(String key, String text) {
			this.key = key;
			this.text = text;
		}

		public static EntityType getEnumByKey(String key) {
			for (EntityType e : EntityType.values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	public enum FillBackType {
		copy("copy", "拷贝"), formula("formula", "计算函数");

		private String key;
		private String text;

		FillBackType(String key, String text) {
			this.key = key;
			this.text = text;
		}

		public static FillBackType getEnumByKey(String key) {
			for (FillBackType e : FillBackType.values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

	};

	/**
	 * Parameter names used as keys for condition and action settings; getEnumByKey maps a key
	 * back, or gives null.
	 */
	public enum ParamType {
		FormId("formId", "表单ID"), TemplateId("templateId", "模板ID"), FormulaId("formulaId", "关联条件ID"), Entity(
				"entity", "消息或者流程发起人"), FillInBack("fillBack", "回填"), MsgContent("msgContent", "消息"), 
				MsgSendSMS("msgSendSMS", "消息"), 
				TaskId("taskId", "DEE任务ID"), TaskName("taskName", "DEE任务名称"),
				TaskVersion("taskVersion", "DEE任务版本号"), isOutTask("isOutTask", "是否外置DEE任务"),
				Frequency("frequency", "时间调度的类型"), 
				/**
				 * 是否添加重复表行
				 */
				AddSlaveRow("addSlaveRow", "添加重复表行"), 
				/**
				 * 回写设置的预提
				 */
				Withholding("withholding", "控制预提"), 
				/**
				 * 是否删除
				 */
				DeleteTag("deleteTag", "是否删除"), 
				/**
				 * 通用的配置类型
				 */
				ConfigValue("ConfigValue", "通用的配置Key"),
				/** 自动更新/新增 新增下的目标单据  */
				TargetBill("targetbillValue", "目标单据"),
				/** 自动更新/新增 新增下的是否追加更新数据  */
				Regeneration("regeneration", "重新生成目标数据"),
				/** 触发设置/联动设置/自动更新/新增 是否要向指定目标子表批量增加一行重复数据字段  */
				TargetSub("repeatRowLoactionValue", "目标单据重复行");
		private String key;
		private String text;

		ParamType(String key, String text) {
			this.key = key;
			this.text = text;
		}

		public static ParamType getEnumByKey(String key) {
			for (ParamType e : ParamType.values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	public FormBean getFormBean() {
		return formBean;
	}

	/**
	 * Also copies the form's id into formId, so a null argument throws here.
	 */
	public void setFormBean(FormBean formBean) {
		this.formBean = formBean;
		this.setFormId(formBean.getId());
	}

	public String getFlowState() {
		return flowState;
	}

	public void setFlowState(String flowState) {
		this.flowState = flowState;
	}

	/**
	 * 触发来源
	 */
	public enum TriggerSourceType{
		/**
		 * NormalTrigger both records a log and lets further triggers follow; FixDataTrigger does
		 * neither.
		 */
		NormalTrigger(true,true),FixDataTrigger(false,false);
		
		/** 是否需要记录日志 */
		private boolean needSaveLog;
		/** 是否需要继续触发 */
		private boolean needContinueTrigger;
		TriggerSourceType(boolean needSaveLog, boolean needContinueTrigger){
			this.setNeedContinueTrigger(needContinueTrigger);
			this.setNeedSaveLog(needSaveLog);
		}
		public boolean isNeedSaveLog() {
			return needSaveLog;
		}
		public void setNeedSaveLog(boolean needSaveLog) {
			this.needSaveLog = needSaveLog;
		}
		public boolean isNeedContinueTrigger() {
			return needContinueTrigger;
		}
		public void setNeedContinueTrigger(boolean needContinueTrigger) {
			this.needContinueTrigger = needContinueTrigger;
		}
		
	}
	
	/**
	 * 事件触发的类型，
	 */
	public enum TriggerType {
		/**
		 * These integer keys are the values stored in the type field and written to the XML type
		 * attribute.
		 */
		triggerSet(1, "触发设置"),
		fillBackSet(2, "回写设置"),
		LinkageSet(3, "联动设置"),
		autoUpdateSet(4, "自动更新/新增"); 

		private int key;
		private String text;

		TriggerType(int key, String text) {
			this.key = key;
			this.text = text;
		}

		/**
		 * Unknown keys give null, which isMatchCondition treats as no match and the is...Set
		 * checks treat as false.
		 */
		public static TriggerType getEnumByKey(int key) {
			for (TriggerType e : TriggerType.values()) {
				if (e.getKey() == key) {
					return e;
				}
			}
			return null;
		}

		public int getKey() {
			return key;
		}

		public void setKey(int key) {
			this.key = key;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	/**
	 * Flow-state keys run from "1" to "6" and are stored in flowState; form-condition keys "21" to
	 * "23" appear in condition params and condition types.
	 */
	public enum TriggerConditionState {
		// 流程条件
		FlowState_Finished("1", "流程结束", false, "form.system.flow.finished.field.label"),
		FlowState_Ratify("2", "核定点通过", false, "form.system.verification.point.by"),
		FlowState_Ratify_OR_Finished("3", "核定通过或者流程结束", false, "form.system.approved.or.end.process"),
		FlowSend("4", "流程发送", false, "form.system.process.to.send"),
		FlowState_Send_OR_Finished("5", "发送或者流程结束", false, "form.system.send.or.end.process"),
		FlowState_PerRatify("6", "每次核定点通过", false, "form.system.point.by.every.time"),

		/**
		 * 表单类型数据域条件
		 **/
		Condition_FirstMet("21", "首次条件满足", false, "form.relation.condition.meet.first"),
		Condition_MetAgain("22", "每次条件满足", false, "form.trigger.condition.met.always"),
		/**
		 * 联动触发要求的新建和可修改的操作权限
		 **/
		Condition_Operation("23", "操作权限条件", false, "form.trigger.operating.rights.conditions");

		private String key;
		private String text;
		private String i18n;
		private boolean canSetDefault;

		TriggerConditionState(String key, String text, boolean canSetDefault, String i18n) {
			this.setI18n(i18n);
			this.key = key;
			this.text = text;
			this.canSetDefault = canSetDefault;
		}

		public static TriggerConditionState getEnumByKey(String key) {
			for (TriggerConditionState e : TriggerConditionState.values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getText() {
			// Returns the localized string for the i18n key rather than the built-in text.
			return ResourceUtil.getString(this.getI18n());
		}

		public String getI18n() {
			return i18n;
		}

		public void setI18n(String i18n) {
			this.i18n = i18n;
		}

		public void setText(String text) {
			this.text = text;
		}

	}

	/**
	 * Keys 0 and 1 for an enable state, found by integer key; null for any other key.
	 */
	public enum TriggerState {

		Disable(0, "触发设置"), Enable(1, "启用");

		private int key;
		private String text;

		TriggerState(int key, String text) {
			this.key = key;
			this.text = text;
		}

		public static TriggerState getEnumByKey(int key) {
			for (TriggerState e : TriggerState.values()) {
				if (e.getKey() == key) {
					return e;
				}
			}
			return null;
		}

		public int getKey() {
			return key;
		}

		public void setKey(int key) {
			this.key = key;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}
