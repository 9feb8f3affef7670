/*
 * Holds one form trigger definition: its kind (trigger, fill-back or linkage setting, kept as the
 * int `type`), an enable state, an optional flow-state condition key, and ordered lists of
 * condition and action beans, plus a shared "formulaList" extra attribute of formula beans.
 * loadFromXml fills a fresh instance from an `Event` element and getXmlString writes the same
 * attributes and child lists back. At run time the isMatchFlowCondition overloads test the flow
 * state, and the isMatchCondition overloads dispatch on the trigger kind. Form-data conditions
 * become one formula string that is evaluated against the master record, or against each sub-table
 * row until one matches. doit then runs every action through its manager, and the biz-redirect
 * methods validate or rewrite the formulas and actions that the trigger refers to.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignManager;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * Identity (getId/setId) and the extra-attribute map (putExtraAttr/getExtraAttr) are inherited
 * from BasePO. Every other piece of state is declared below.
 */
public class FormTriggerBean extends BasePO {	
	
	private static final long serialVersionUID = 3659063759070223424L;
	
	/**
	 * Records the outcome of each condition check, and flow-state mismatches, at info level.
	 */
	private static final Logger LOGGER = Logger.getLogger(FormTriggerBean.class);
	
	// 触发器的几种状态
	public enum TriggerState {
		Disable(0,"停用"),Enable(1,"启用");
		
		private int key;
		private String text;
		
		private TriggerState(int key,String text){
			this.key = key;
			this.text = text;
		}
		
		/**
		 * Linear scan over the constants; a key that matches no constant returns null instead of
		 * throwing.
		 */
		public static TriggerState getEnumByKey(int key){
			for(TriggerState e : TriggerState.values()){
				if(e.getKey()==key){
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
	
	// 触发动作类型 定义 
	public static enum TriggerType {
	    // 触发设置、回写设置、联动设置
	    triggerSet(1,"触发设置"),fillBackSet(2,"回写设置"),LinkageSet(3,"联动设置");

	    private int key;
	    private String text;
	    private TriggerType(int key, String text){
		this.key = key;
		this.text = text;
	    }
		
	    /**
	     * Returns null for an unmatched key; a `type` of 4, for example, yields null.
	     */
	    public static TriggerType getEnumByKey(int key){
		for(TriggerType e : TriggerType.values()){
		    if(e.getKey()==key){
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
	
	// 条件类型定义
	public static enum ConditionType {
	    // 表单数据域条件、流程条件、日期条件
	    form("form","表单数据域条件"),flow("flow","流程条件"),date("date","日期条件");

	    private String key;
	    private String text;
	    private ConditionType(String key, String text){
		this.key = key;
		this.text = text;
	    }
		
	    /**
	     * Calls equals on the constant's non-null key, so a null argument matches nothing and
	     * returns null rather than throwing.
	     */
	    public static ConditionType getEnumByKey(String key){
		for(ConditionType e : ConditionType.values()){
		    if(e.getKey().equals(key)){
			return e;
		    }
		}
		return null;
	    }
	    
	    /**
	     * Looks a constant up by its display text instead of its key, with the same null result
	     * when nothing matches.
	     */
	    public static ConditionType getEnumByText(String text){
		for(ConditionType e : ConditionType.values()){
		    if(e.getText().equals(text)){
			return e;
		    }
		}
		return null;
	    }
	    
	    public String getKey() {
		return key;
	    }

	    public String getText() {
		return text;
	    }
	}
	
	public static enum FillBackType {
	    copy("copy","拷贝"),formula("formula","计算函数");
	    private String key;
	    private String text;
	    private FillBackType(String key, String text){
		this.key = key;
		this.text = text;
	    }
		
	    /**
	     * Same case-sensitive key lookup as the other enums, with null when no constant matches.
	     */
	    public static FillBackType getEnumByKey(String key){
		for(FillBackType e : FillBackType.values()){
		    if(e.getKey().equals(key)){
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
	
	
	//参数类型，主要是为了和代码中的编码一致获取数据
	public static enum ParamType {
		    FormId("formId","表单ID"),TemplateId("templateId","模板ID"),FormulaId("formulaId","关联条件ID"),Entity("entity","消息或者流程发起人"),FillInBack("fillBack","回填"),
		    MsgContent("msgContent","消息"),MsgSendSMS("msgSendSMS","消息"),
		    TaskId("taskId","DEE任务ID"),TaskName("taskName","DEE任务名称"),Frequency("frequency","时间调度的类型"),AddSlaveRow("addSlaveRow","添加重复表行"),
		    Withholding("withholding","控制预提"),DeleteTag("deleteTag","是否删除"),ConfigValue("ConfigValue","通用的配置Key");
		    private String key;
		    private String text;
		    private ParamType(String key, String text){
			this.key = key;
			this.text = text;
		    }
		    public static ParamType getEnumByKey(String key){
			for(ParamType e : ParamType.values()){
			    if(e.getKey().equals(key)){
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
	
	//needSaveLog 是否记录日志
	//needContinueTrigger 是否可以往下再符合条件继续触发
	public static enum TriggerSourceType {
	    NormalTrigger(true,true),
	    FixDataTrigger(false,false);
	    private boolean needSaveLog;
	    private boolean needContinueTrigger;
	    private TriggerSourceType(boolean needSaveLog,boolean needContinueTrigger){
		setNeedContinueTrigger(needContinueTrigger);
		setNeedSaveLog(needSaveLog);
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
     * Keys "1" to "5" are the flow-state values kept in the trigger's `flowState` field. Keys "21"
     * to "23" describe form-data condition states and are matched against a condition bean, either
     * its param in isConditionFirstMet or through isConditionType in isMatchCondition.
     */
    public static enum TriggerConditionState {
	FlowState_Finished("1","流程结束"),
	FlowState_Ratify("2","核定点通过"),
	FlowState_Ratify_OR_Finished("3","核定通过或者流程结束"),
	FlowSend("4","流程发送"),
	FlowState_Send_OR_Finished("5","发送或者流程结束"),
	Condition_FirstMet("21", "首次条件满足"),
	Condition_MetAgain("22", "每次条件满足"),
	Condition_Operation("23","操作权限条件");
		
	private String key;
	private String text;
		
	private TriggerConditionState(String key, String text){
	    this.key = key;
	    this.text = text;
	}
		
	/**
	 * Returns null for an unknown key. The same holds for a null key, because equals is called on
	 * the constant's key.
	 */
	public static TriggerConditionState getEnumByKey(String key){
	    for(TriggerConditionState e : TriggerConditionState.values()){
		if(e.getKey().equals(key)){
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
 
	public static enum EntityType {    
	    MessageSender("messageSender","消息发起者"),
	    CollaborationSender("collaborationSender","流程发起者");
	    private String key;
	    private String text;
	    private EntityType(String key, String text){
		this.key = key;
		this.text = text;
	    }
		
	    /**
	     * Linear key lookup that returns null when no constant matches.
	     */
	    public static EntityType getEnumByKey(String key){
		for(EntityType e : EntityType.values()){
		    if(e.getKey().equals(key)){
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
	
  public static enum TimeFrequencyEnum {
	once("once","一次性"), 
 	day("day","每日"),
 	week("week","每周"),
	month("month","每月"),
	season("season","每季"),
	year("year","每年"),
	PerMonthEnd("PerMonthEnd","每月末"),
	PerSeasonEnd("PerSeasonEnd","每季末");
	private String key;
	private String text;
	private TimeFrequencyEnum(String key, String text){
	    this.key = key;
	    this.text = text;
	}
	
	/**
	 * Linear key lookup that returns null when no constant matches.
	 */
	public static TimeFrequencyEnum getEnumByKey(String key){
	    for(TimeFrequencyEnum e : TimeFrequencyEnum.values()){
		if(e.getKey().equals(key)){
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
	 * Holds a FormUseFlagEnum key; isEnable and getStateName interpret it.
	 */
	private int state;
	private String name;
	private long formId;
	private FormBean formBean;
	/**
	 * Holds a TriggerType key (1, 2 or 3).
	 */
	private int type;
	private long creator;
	private String modifyTime;
	private String createTime;
	//流程状态条件
	private String flowState;
	//条件与逻辑
    private List<FormTriggerConditionBean> conditions = new ArrayList<FormTriggerConditionBean>();
	/**
	 * Executed by doit and written by getXmlString in list order.
	 */
	private List<FormTriggerActionBean> actions = new ArrayList<FormTriggerActionBean>();
	private int edit = 0;
	private boolean initFromRecord = false;
	/**
	 * Optional: loadFromXml reads it only when the attribute exists, and getXmlString writes it
	 * only when it is non-null.
	 */
	private Long formTriggerId;
	
	/**
	 * Both constructors seed the "formulaList" extra attribute with an empty list, so addFormula,
	 * findAllFormulaList and clearFormulaList can cast and use it without creating it first.
	 */
	public FormTriggerBean(FormBean formBean) {
		putExtraAttr("formulaList", new ArrayList<FormFormulaBean>());
		this.formBean = formBean;
	}
	
	/**
	 * Leaves formBean unset; callers attach it later through setFormBean, which also sets formId.
	 */
	public FormTriggerBean() {
		putExtraAttr("formulaList", new ArrayList<FormFormulaBean>());
		
	}
	
	/**
     * 条件满足，执行所有配置的动作
     * @param param
     * @throws BusinessException
     */
	public void doit(Map<String,Object> param) throws BusinessException{
		// 到这里，条件已经判断过了，就直接执行本实例内所有的动作
		User user = AppContext.getCurrentUser();
		// The user is captured once before the loop and put back into the thread context before
		// each action, so every action starts with the user who was current when doit began, even
		// if an earlier action replaced that entry.
		for(FormTriggerActionBean action : actions){
			AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
			action.getActionManager().getActionTypeManager().execute(param, action,this);
		}
		
	}
	
	/**
	 * Builds the variable map from the master record and then adds the sub-row's entries with
	 * putAll, so a sub-row value replaces a master value stored under the same name. Only element
	 * 0 of getConditionAndSubData's result, the condition string, is used here, after
	 * FormulaUtil.procReplaceNullToGroove has processed it.
	 */
	public boolean isMatchCondition(FormDataMasterBean masterBean,FormDataSubBean dataSubBean) throws BusinessException {
		/* 取条件的公式 */
		Map<String, Object> map = masterBean.getFormulaMap("componentType_condition");
		if(dataSubBean!=null){
			map.putAll(dataSubBean.getFormulaMap("componentType_condition"));
		}
        Object[] obj = this.getConditionAndSubData(masterBean);
		String conStr = (String) obj[0];
		conStr = FormulaUtil.procReplaceNullToGroove(conStr);
		return FormulaUtil.isMatch(conStr, map);
	}
	
	/**
     * 获取触发器中指定类型的条件，不存在时返回null
     * @return
     */
	public FormTriggerConditionBean getTriggerConditionBean(ConditionType conditionType){
		for(FormTriggerConditionBean formTriggerConditionBean: this.getConditions()){
			if(formTriggerConditionBean.getType().equals(conditionType.getKey())){
				return formTriggerConditionBean;
			}
		}
		return null;
	}
	
	
    /**
     * 将实际的条件和子表的数据获取出来
     * @param masterBean
     * @return
     */
    public Object[] getConditionAndSubData(FormDataMasterBean masterBean){
	/* 取条件的公式 */
    	FormFormulaBean formula=null;
		FormTriggerConditionBean formTriggerConditionBean = getTriggerConditionBean(ConditionType.form);
		formula = formTriggerConditionBean.getFormFormulaBean();
		List<FormFieldBean> baseBean = new ArrayList<FormFieldBean>();
		StringBuilder consb = new StringBuilder();
		if(formula!=null){
			String str = formula.getExecuteFormulaForGroove();
			baseBean.addAll(formula.getInFormulaFormFieldBean());
			consb.append(str);
		}
	
		String conStr = consb.toString();
		if (Strings.isBlank(conStr)) {
		    conStr = "";
		}
	    //等同于公式的解析。
		String subTableName = "";
		List<FormDataSubBean> subDataList = null;
		// When the formula refers to fields from several sub-tables, the last one scanned wins.
		// For fields from the main table, then sub-table A, then sub-table B, the result carries
		// B's name and B's rows. The rows are fetched by the field's owner table name, while the
		// returned name comes from getTableName.
		for (FormFieldBean formulaBean : baseBean) {
		    FormTableBean bean = formulaBean.findFormTableBean();
		    //不是单记录表，是子表
		    if(bean!=null && !bean.isMainTable()){
				subTableName = bean.getTableName();
				subDataList = masterBean.getSubData(formulaBean.getOwnerTableName());
		    }
		}
		
		return new Object[]{conStr,subDataList,subTableName};
	
    }
	
    /**
     * 实际的条件和子表的数据
     * @return
     */
    public String getTimeConditionSubTableName(){
		/* 取条件的公式 */
		FormFormulaBean formula = this.getTriggerConditionBean(ConditionType.date).getFormFormulaBean();
		List<FormFieldBean> baseBean = new ArrayList<FormFieldBean>();
		if(formula!=null){
			baseBean.addAll(formula.getInFormulaFormFieldBean());
		}
		
		//等同于公式的解析。
		String subTableName = "";
		for (FormFieldBean formulaBean : baseBean) {
		    FormTableBean bean = formulaBean.findFormTableBean();
		    //不是单记录表，是子表
		    if(bean!=null && !bean.isMainTable()){
				subTableName = bean.getTableName();
		    }
		}
		
		return subTableName;	
    }
    
	/**
	 * 条件即公式判断是否成立
	 * 
	 * @param resultList
	 * @param masterBean
	 * @param rightStr
	 * @return
	 * @throws BusinessException
	 */
    public boolean isMatchCondition(List<Map> resultList,FormDataMasterBean masterBean,String rightStr) throws BusinessException{
    	//默认false
    	boolean isMatch = false;
    	TriggerType type = TriggerType.getEnumByKey(this.getType());
		switch (type) {
		case triggerSet:
			isMatch = isMatchFormCondition(masterBean, type);
			break;
		//回写表单只支持1对1的数据
		case fillBackSet:
			// A fill-back trigger matches only when the query returned exactly one row. Two rows,
			// or an empty list, give false without looking at any ids.
			Set ids = new HashSet();
			if (Strings.isNotEmpty(resultList) && resultList.size() == 1) {
				for (Map m : resultList) {
					if(!ids.contains(m.get("id"))){
						ids.add(m.get("id"));
					}
			    }
				if(ids.size() == 1){
					isMatch = true;
				}
			}
			// The log line sits inside a try block, so an error while building it is only logged
			// and does not change the result.
			try {
				LOGGER.info("表单 " + getFormBean().getId() +getFormBean().getFormName() + " 回写_" + getId() + "_"+ getName() + "数据判断：" +" 回写数据条件: 满足状态："+isMatch+",数据记录id"+ids.toString());
			} catch (Exception e) {
				LOGGER.error("触发日志记录错误", e);
			}
			// Returns straight away, so a fill-back trigger never reaches the shared return at the
			// end.
			return isMatch;
		case LinkageSet:
			FormTriggerConditionBean conditionBean = getTriggerConditionBean(ConditionType.form);
			// Only for operation-permission conditions: an empty rightStr fails at once, and
			// otherwise rightStr must be a substring of the configured new-right or modify-right
			// string. For example, "b" passes against a new-right of "a,b".
			if (conditionBean.isConditionType(TriggerConditionState.Condition_Operation)) {
					if(StringUtil.checkNull(rightStr)){
						LOGGER.info("表单 " + getFormBean().getId() +getFormBean().getFormName() + " " + type.getText() + "_" + getId()+ "_" + getName()+"数据判断：" + masterBean.getId() + " 触发数据状态条件是操作权限满足，传入权限为空！");
						isMatch =false;
						break;
					}
					if(!((Strings.isNotBlank(conditionBean.getNewRight()) && conditionBean.getNewRight().contains(rightStr))||
					    (Strings.isNotBlank(conditionBean.getModifyRight()) && conditionBean.getModifyRight().contains(rightStr)))){
							LOGGER.info("表单 " + getFormBean().getId() +getFormBean().getFormName() + " " + type.getText() + "_" + getId()+ "_"+ getName()+"数据判断：" + masterBean.getId() + " 触发数据状态条件是操作权限满足，传入权限 "+rightStr+" 不满足设置的权限要求: "+conditionBean.getNewRight()+" 或者 "+conditionBean.getModifyRight());
							isMatch=false;
							break;
					}else{
							isMatch=true;
					}
			}
			// This runs after the permission gate passes, and also when there is no permission
			// gate, and its value replaces the earlier true. A linkage trigger therefore matches
			// only when the form-data condition holds too.
			isMatch = isMatchFormCondition(masterBean,type);
			break;
		default:
			break;
		}
		
		return isMatch;
    }
    
    /**
     * 判断时否符合设置条件
     * @param resultList:查询到的记录，其中如果是非条件审批结束转换进来的 resultList为null，如果是条件审批结束 resultList就有值 
     * 							不为空则 （1.是回写表单数据 2.时条件审批结束）
     * @return
     */
    public boolean isMatchCondition(List<Map> resultList,FormDataMasterBean masterBean) throws BusinessException{
    	
		return isMatchCondition(resultList,masterBean,null);
	
    }
    
    
    //设置过了表单数据域条件，取值。
    private boolean isMatchFormCondition(FormDataMasterBean masterBean,TriggerType type) throws BusinessException{
    	boolean isMatch =false;
		Object[] obj =getConditionAndSubData(masterBean);
		List<FormDataSubBean> subDataList = (List<FormDataSubBean>) obj[1];
		String subTableName = (String)obj[2];
	    // When the condition refers to a sub-table, each row is evaluated together with the master
	    // record, and the loop stops at the first match. With 3 rows where the second matches,
	    // only 2 evaluations run.
	    if(Strings.isNotBlank(subTableName)){
			// A sub-table condition with no rows counts as matched without evaluating the formula.
			if(Strings.isEmpty(subDataList)){
			    return true;
			}
			for(FormDataSubBean formDataSubBean : subDataList){
				isMatch = isMatchCondition(masterBean,formDataSubBean);
				if(isMatch){
				    break;
				}
			}
		   }else{
			isMatch = isMatchCondition(masterBean, null);
		   }
		   {
			try {
				LOGGER.info("表单 " + getFormBean().getId() +getFormBean().getFormName() + " " + type.getText() + "_" + getId()+ "_" + getName()+"数据判断：" + masterBean.getId() + " 触发数据条件: " + obj[0] +  " 满足状态："+isMatch);
			} catch (Exception e) {
				LOGGER.error("触发日志记录错误", e);
			}
		   }
		   return isMatch ;
		}
    
    //获取流程过了条件的结果。
	public boolean isMatchFlowCondition(FormDataMasterBean dataBean) throws BusinessException {
		if (dataBean != null) {
		    switch (FormTriggerBean.TriggerConditionState.getEnumByKey(flowState)) {
			case FlowState_Finished:
			    if (dataBean.getFinishedFlag() == Enums.FromDataFinishedFlagEnum.END_YES.getKey()) {
				return true;
			    }
				break;
			case FlowState_Ratify:
			    if (dataBean.getRatifyFlag() == Enums.FormDataRatifyFlagEnum.FLOW_VOUCHPASS.getKey()) {
				return true;
			    }
				break;

			default:
				break;
		    }
		    LOGGER.info(dataBean.getId() + "回写数据状态不满足：回写设置状态：" + flowState
			    + ";数据状态："+dataBean.getState()+",核定状态："+dataBean.getRatifyFlag());
		}
		return false;
	    }
	    
	    
    //获取流程过了条件的结果。
	public boolean isMatchFlowCondition(FormDataMasterBean dataBean,TriggerConditionState conditionState) throws BusinessException {
		if (dataBean != null) {
		    switch (FormTriggerBean.TriggerConditionState.getEnumByKey(flowState)) {
			case FlowState_Finished:
			    // A configured "finished" state also accepts the combined events "ratify or
			    // finished" and "send or finished". For example, flowState "1" with
			    // FlowState_Send_OR_Finished returns true.
			    if (TriggerConditionState.FlowState_Finished==conditionState ||
			    	TriggerConditionState.FlowState_Ratify_OR_Finished==conditionState ||
			    	TriggerConditionState.FlowState_Send_OR_Finished==conditionState) {
			    	return true;
			    }
				break;
			case FlowState_Ratify:
			    // A configured "ratify" state accepts the ratify event and the "ratify or
			    // finished" event. With flowState "2", the event FlowState_Send_OR_Finished
			    // returns false.
			    if (TriggerConditionState.FlowState_Ratify==conditionState || TriggerConditionState.FlowState_Ratify_OR_Finished==conditionState) {
				return true;
			    }
				break;

			default:
				break;
		    }
		    LOGGER.info(dataBean.getId() + "回写数据状态不满足：回写设置状态：" + flowState  + ";数据状态："+dataBean.getState()+",核定状态："+dataBean.getRatifyFlag());
		}
		return false;
	}
    
    /**
     * Meant for a freshly built bean, because conditions and actions are appended to the existing
     * lists and loading twice would duplicate them. Each attribute is decoded with
     * FormCharset.selfXML2JDK before it is parsed.
     */
    @SuppressWarnings("unchecked")
    public boolean loadFromXml(Element aelement) throws BusinessException{
		// The attributes id, name, state, type, formId, creator, modifyTime and createTime are
		// read without null checks and so must be present. Long.parseLong and Integer.parseInt
		// throw NumberFormatException on non-numeric values.
		Attribute att = aelement.attribute("id");
	
		this.setId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
		att = aelement.attribute("name");
		this.setName(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		att = aelement.attribute("state");
		this.setState(Integer.parseInt(FormCharset.getInstance().selfXML2JDK(att.getValue())));
		att = aelement.attribute("type");
		this.setType(Integer.parseInt(FormCharset.getInstance().selfXML2JDK(att.getValue())));
		att = aelement.attribute("formId");
		this.setFormId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
		
		att = aelement.attribute("creator");
		this.setCreator(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
		
		att = aelement.attribute("modifyTime");
		this.setModifyTime(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		att = aelement.attribute("createTime");
		this.setCreateTime(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		
		// flowState and formTriggerId are optional and keep their defaults (null) when the
		// attribute is missing.
		att = aelement.attribute("flowState");
		if(att !=null){
			this.setFlowState(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		}
		
		att = aelement.attribute("formTriggerId");
		if(att !=null){
			this.setFormTriggerId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
		}
		
		//处理子结点
		Element element = aelement.element("ConditionList");

		
		
		// Children are processed in document order. A Condition creates a new bean and adds it to
		// the list before loading it. An Operation is applied to the most recent Condition, so it
		// must come after its Condition. Elements with any other name are ignored.
		if (element != null) {
			List<Element> elementList = element.elements();
			FormTriggerConditionBean formTriggerConditionBean = null;
		    for (Element e : elementList) {
		    	if(e.getName().equals("Condition")){
		    		formTriggerConditionBean = new FormTriggerConditionBean(this);
		    		conditions.add(formTriggerConditionBean);
		    		formTriggerConditionBean.loadFromXml(e);
		    	}else if(e.getName().equals("Operation")){
		    		formTriggerConditionBean.loadOperationFromXml(e);
		    	}
		    
		    }
		}

		element  = aelement.element("ActionList");
		if (element != null) {
		    List<Element> elementList = element.elements();
		    for (Element e : elementList) {
				// Each action element picks its design manager through FormTriggerUtil. Elements
				// without a manager are skipped, and actions that come back null or flagged as
				// deleted are dropped.
				FormTriggerActionDesignManager manager = FormTriggerUtil.getTriggerActionManager(e);
				if(manager==null){
				    continue;
				}
				FormTriggerActionBean formTriggerActionBean = manager.getActionFromXML(e,this);
				if(formTriggerActionBean!=null && !formTriggerActionBean.isDelete()){
				    actions.add(formTriggerActionBean);
				}
		    }
		}
		
		// Returns true only when at least one action was kept. The conditions stay loaded even
		// when the result is false.
		return !this.getActions().isEmpty();
    }
    
    /**
     * Writes the XML with needFormula set to false.
     */
    public String getXmlString(int aSpace) throws BusinessException{
    	return getXmlString(aSpace,false);
    }
	/**
	 * Writes the attributes that loadFromXml reads, in a fixed order. Only name passes through
	 * StringUtils.Java2XMLStr; the other values are written as they are. Child lists are indented
	 * aSpace+4 and their entries aSpace+8, and every line ends with CRLF.
	 */
	public String getXmlString(int aSpace,boolean needFormula) throws BusinessException{
		StringBuilder sb = new StringBuilder();
		sb.append(StringUtils.space(aSpace)).append("<").append("Event").append(" ");
		sb.append("id").append("=\"").append(getId()).append("\"").append(" ");
		sb.append("name").append("=\"").append(StringUtils.Java2XMLStr(name)).append("\"").append(" ");
		sb.append("state").append("=\"").append(state).append("\"").append(" ");
		sb.append("type").append("=\"").append(type).append("\"").append(" ");
		sb.append("formId").append("=\"").append(formId).append("\"").append(" ");
		sb.append("creator").append("=\"").append(creator).append("\"").append(" ");
		sb.append("createTime").append("=\"").append(createTime).append("\"").append(" ");
		
		// flowState and formTriggerId are left out when null, which matches the optional reading
		// in loadFromXml.
		if(flowState!=null){
			sb.append("flowState").append("=\"").append(flowState).append("\"").append(" ");
		}
		
		if(formTriggerId!=null){
			sb.append("formTriggerId").append("=\"").append(formTriggerId).append("\"").append(" ");
		}
		
		// modifyTime is always the last attribute, because it closes the start tag.
		sb.append("modifyTime").append("=\"").append(modifyTime).append("\"").append(">").append("\r\n");
		
		sb.append(StringUtils.space(aSpace+4)).append("<").append("ConditionList").append(">").append("\r\n");
		for (FormTriggerConditionBean condition : this.conditions) {
		    sb.append(condition.getXmlString(aSpace+8,needFormula));
		}
		sb.append(StringUtils.space(aSpace+4)).append("</").append("ConditionList").append(">").append("\r\n");
		
		sb.append(StringUtils.space(aSpace+4)).append("<").append("ActionList").append(">").append("\r\n");
		
		for (FormTriggerActionBean action : this.actions) {
		    sb.append(action.getXmlString(aSpace + 8,needFormula));
		}
		
		sb.append(StringUtils.space(aSpace+4)).append("</").append("ActionList").append(">").append("\r\n");
		
		sb.append(StringUtils.space(aSpace)).append("</").append("Event").append(">").append("\r\n");
		
		return sb.toString();
		
	}
	
	/**
	 * The bean is bound to a new form. The condition and action lists are rebuilt from per-element
	 * clones tied to the new trigger, so the copy and the original never share those list objects.
	 */
	public Object clone(FormBean fb) throws CloneNotSupportedException{
		FormTriggerBean formTriggerBean =  (FormTriggerBean) super.clone();
		formTriggerBean.setId(this.getId());
		// setFormBean also sets formId to fb's id; fb must not be null.
		formTriggerBean.setFormBean(fb);
		List<FormTriggerConditionBean> cs = new ArrayList<FormTriggerConditionBean>();
		List<FormTriggerActionBean> as = new ArrayList<FormTriggerActionBean>();
		for(FormTriggerConditionBean ftcb : this.conditions){
			cs.add((FormTriggerConditionBean)ftcb.clone(formTriggerBean));
		}
		
		for(FormTriggerActionBean ftab : this.actions){
			as.add((FormTriggerActionBean)ftab.clone(formTriggerBean));
		}
		
		formTriggerBean.setActions(as);
		formTriggerBean.setConditions(cs);
		
		// Afterwards, every formula in the original's list whose formulaId is not already in the
		// copy's list is appended to the copy. For example, if the original holds ids 5 and 7 and
		// the copy already holds 5, only 7 is added.
		List<FormFormulaBean> newFormulaBeans = formTriggerBean.findAllFormulaList();
		Set<Long> formulaIds = new HashSet<Long>();
		for(FormFormulaBean formFormulaBean: newFormulaBeans){
			formulaIds.add(formFormulaBean.getFormulaId());
		}
		
		List<FormFormulaBean> oldFormulaBeans = this.findAllFormulaList();
		for(FormFormulaBean formFormulaBean: oldFormulaBeans){
			if(!formulaIds.contains(formFormulaBean.getFormulaId())){
				formTriggerBean.addFormula(formFormulaBean);
			}
		}
		return formTriggerBean;
	}

	/**
	 * 获取当前回写的关联表单，类型是回写设置的时候可以使用
	 * @return
	 */
	public FormBean getRelationFormBean4FillBack(){
		FormCacheManager formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
		FormBean relFormBean = formCacheManager.getForm(Long.parseLong(this.getConditions().get(0).getParam()));
		return relFormBean;
	}
	
	/**
	 * 触发设置转换为业务重定向的校验结果列表
	 * @return List<FormValidateResultBean>
	 * @throws BusinessException
	 * @throws CloneNotSupportedException 
	 */
	public List<FormValidateResultBean> convertFormTriaggeBean2RedirectJSON() throws BusinessException, CloneNotSupportedException{
		
		return convertFormTriaggeBean2RedirectJSON(TriggerType.triggerSet);
	}
	
	/**
	 * 回写设置情况转换
	 * @return
	 * @throws BusinessException
	 * @throws CloneNotSupportedException 
	 */
	public List<FormValidateResultBean> convertFormEchoSetting2RedirectJSON() throws BusinessException, CloneNotSupportedException{
		
		return convertFormTriaggeBean2RedirectJSON(TriggerType.fillBackSet);
	}
	
	
	/**
	 * 联动设置转换
	 * @return
	 * @throws BusinessException
	 * @throws CloneNotSupportedException
	 */
	public List<FormValidateResultBean> convertFormLinkage2RedirectJSON() throws BusinessException, CloneNotSupportedException{
		
		return convertFormTriaggeBean2RedirectJSON(TriggerType.LinkageSet);
	}
	
	
	/**
	 * 私有方法，自定义参数
	 * 统一以TriggerType中的方式进行转换
	 * @param type
	 * @return
	 * @throws BusinessException
	 * @throws CloneNotSupportedException
	 */
	private List<FormValidateResultBean> convertFormTriaggeBean2RedirectJSON(TriggerType type) throws BusinessException, CloneNotSupportedException{
		List<FormValidateResultBean> resultBeans = new ArrayList<FormValidateResultBean>();
		if(type.getKey() !=this.getType()){
			return resultBeans;
		}
		
		if(type==TriggerType.triggerSet || type==TriggerType.LinkageSet){
			FormTriggerConditionBean conditionBean = this.getTriggerConditionBean(ConditionType.form);
			//表单数据域条件存在，才转换。
			if(conditionBean.getFormFormulaBean()!=null){
				List<FormulaValidateResultBean> list = conditionBean.getFormFormulaBean().validateFormula4BizRedirect();
				for(FormulaValidateResultBean bean:list){
					FormValidateResultBean resultBean = new FormValidateResultBean();
					resultBean.setName4Show(this.getName());
					// firstReference carries the trigger id and secondReference carries
					// "condition". convertRedirectJSON2FormTriggerBean uses that same "condition"
					// marker to send an update back to the form condition's formula.
					resultBean.setFirstReference(this.getId().toString());
					resultBean.setSecondReference("condition");
					// Only the location label differs between the trigger and linkage kinds; all
					// the other fields are the same.
					if(type==TriggerType.triggerSet){
						resultBean.setLocation4Show(ResourceUtil.getString("form.trigger.triggerSet.condition.label") + "--" + ResourceUtil.getString("form.trigger.triggerSet.fieldValue.label"));
					}else if(type==TriggerType.LinkageSet){
						resultBean.setLocation4Show(ResourceUtil.getString("form.trigger.triggerSet.linkage.condition.label") + "--" + ResourceUtil.getString("form.trigger.triggerSet.fieldValue.label"));
					}
					resultBean.setLocation4System("condition");
					resultBean.setResultBean(bean);
					resultBeans.add(resultBean);
				}
			}
			
			//然后执行action里面的校验
			for(FormTriggerActionBean action:this.getActions()){
				resultBeans.addAll(action.getActionManager().validateFormTriggerAction4BizRedirect(action, this,formBean));
			}
			
			return resultBeans;
		}else if(type==TriggerType.fillBackSet){
			//然后执行action里面的校验
			for(FormTriggerActionBean action:this.getActions()){
				resultBeans.addAll(action.getActionManager().validateFormTriggerAction4BizRedirect(action, this,formBean));
			}
			
			return resultBeans;
		}
		return resultBeans;
	}
	
	/**
	 * 将前台传入的信息进行更新数据，一个信息完全包含了一个单项的信息，所以可以进行划分
	 * @param map：{"moduleId":moduleId,"formId":formId,"dataId":"triggerId","operationId":operationId,
	 * "secondReference":conditonName,"key":key,"value4System":value4System,"newValue",newValue}
	 * @throws BusinessException 
	 */
	public void convertRedirectJSON2FormTriggerBean(Map<String,Object> map) throws BusinessException{
		//设置更新时间等信息
		this.setCreateTime(DateUtil.currentDateString("yyyy-MM-dd HH:mm:ss"));
		this.setModifyTime(DateUtil.currentDateString("yyyy-MM-dd HH:mm:ss"));
		this.setCreator(AppContext.currentUserId());
		//设置回写设置,获取secondReference的信息
		TriggerType triggerType = TriggerType.getEnumByKey(this.getType());
		
		// A fill-back trigger has no condition formula to update, so secondReference is always
		// treated as an action id. An id that matches no action is silently ignored.
		if(triggerType == TriggerType.fillBackSet){
			FormTriggerActionBean actionBean = this.getActionBean(map.get("secondReference").toString());
			if(actionBean!=null){
				actionBean.getActionManager().updateFormTriggerActionSet4BizRedirect(actionBean, this, formBean, map);
			}
		//触发设置与联动设置
		}else if(triggerType == TriggerType.triggerSet || triggerType == TriggerType.LinkageSet){
			// "condition" replaces value4System with newValue in the form condition's formula; any
			// other secondReference is taken as an action id. value4System and newValue must both
			// be present, because toString is called on them.
			if("condition".equals(map.get("secondReference"))){
				FormTriggerConditionBean conditionBean = this.getTriggerConditionBean(ConditionType.form);
				if(conditionBean.getFormFormulaBean()!=null){
					conditionBean.getFormFormulaBean().updateFormula4Bizrdirect(map.get("value4System").toString(), map.get("newValue").toString());
				}
			}else{
				FormTriggerActionBean actionBean = this.getActionBean(map.get("secondReference").toString());
				if(actionBean!=null){
					actionBean.getActionManager().updateFormTriggerActionSet4BizRedirect(actionBean, this, formBean, map);
				}
			}
		}
		
	}

	/**
	 * 根据ID来获得相关的设置
	 * @param actionId
	 * @return
	 */
	public FormTriggerActionBean getActionBean(java.lang.String actionId) {
		
		for(FormTriggerActionBean actionBean:this.actions){
			if(actionBean.getId().toString().equals(actionId)){
				return actionBean;
			}
		}
		
		return null;
	}
	/**
	 * 校验字段修改后触发设置中的条件和动作是否仍然有效。
	 * 条件公式中引用该字段时返回"-80"，全部通过时返回"1"，否则返回动作的校验结果。
	 * @throws BusinessException 
	 */
	public String validateFormTriggerSet(String fieldName,String newInputType) throws BusinessException{
		
		FormTriggerConditionBean conditionBean = this.getTriggerConditionBean(ConditionType.form);
		
		FormFieldBean fieldBean = this.formBean.getFieldBeanByName(fieldName);
		
		FormFormulaBean formula = conditionBean.getFormFormulaBean();
		
		if(formula!=null){
			String formulaStr = formula.getFormulaForDisplay();
			if(formulaStr.indexOf("{" + fieldBean.getDisplay() + "}")!=-1){
				return "-80";
			}
		}
		
		conditionBean = this.getTriggerConditionBean(ConditionType.date);
		if(conditionBean!=null){
			formula = conditionBean.getFormFormulaBean();
			if(formula!=null){
				String formulaStr = formula.getFormulaForDisplay();
				// 日期条件中引用的字段只允许改为日期或日期时间类型
				if(formulaStr.indexOf("{" + fieldBean.getDisplay() + "}")==-1 || newInputType.equals(FormFieldComBean.FormFieldComEnum.EXTEND_DATE.getKey()) || newInputType.equals(FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey())){
				
				}else{
					return "-80";
				}
			}
		}
		
		//动作 发送消息、发送DEE、修改表单参数
		List<FormTriggerActionBean> actionBeans = this.getActions();
		
		String result = "1";
		// Actions are checked in list order, and the first result other than "1" is returned, so
		// later actions are not checked.
		for(FormTriggerActionBean actionBean : actionBeans){
			result = actionBean.getActionManager().validateFormTriggerActionField(fieldName,newInputType,actionBean,this,formBean);
			if(!"1".equals(result)){
				return result;
			}
		}

		return "1";
	}

	/**
	 * Appends to the list that the constructors seeded; no duplicate check is made here.
	 */
	public void addFormula(FormFormulaBean formFormulaBean) {
		((List<FormFormulaBean>)getExtraAttr("formulaList")).add(formFormulaBean);
	}
	
	/**
	 * Returns the stored list itself, so changes made by callers, and clearFormulaList, act on the
	 * trigger's own list.
	 */
	public List<FormFormulaBean> findAllFormulaList(){
		return (List<FormFormulaBean>)getExtraAttr("formulaList");
	}
	
	public void clearFormulaList(){
		findAllFormulaList().clear();
	}
	
	
	/**
     * 判断时否存在时间条件，表单更新或者新增的时候用这个进行判断
     * @return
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
     * 判断是否为首次满足条件
     * @return
     */
    public boolean isConditionFirstMet(){
    	for(FormTriggerConditionBean conditionBean:this.conditions){
    		if(conditionBean.getType().equals(ConditionType.form.getKey()) && conditionBean.getParam() !=null && conditionBean.getParam().equals(FormTriggerBean.TriggerConditionState.Condition_FirstMet.getKey())){
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * 判断是否时流程条件
     * @return
     */
    public boolean isFlowCondition(){
    	if(Strings.isNotBlank(flowState)){
    		return true;
    	}else{
    		return false;
    	}
    	
    }
    
    /**
     * 判断是否启用
     * @return
     */
    public boolean isEnable(){
    	if(Enums.FormUseFlagEnum.enabled == Enums.FormUseFlagEnum.getEnumByKey(this.getState())){
    		return true;
    	}else{
    		return false;
    	}
    	
    }
    
    /**
     * An unknown type key maps to null, which never equals the non-null kinds passed by the three
     * callers, so the result is false.
     */
    private boolean isSpecialSet(FormTriggerBean.TriggerType  triggerType){
    	if(TriggerType.getEnumByKey(this.getType()) == triggerType){
    		return true;
    	}
    	return false;
    }
    
    /**
     * 判断是否时回写设置
     * @return
     */
    public boolean isFillBackSet(){
    	return isSpecialSet(FormTriggerBean.TriggerType.fillBackSet);
    }
    
    /**
     * 判断是触发设置
     * @return
     */
    public boolean isTriggerSet(){
    	return isSpecialSet(FormTriggerBean.TriggerType.triggerSet);
    }
    
    
    /**
     * 判断是否是联动设置
     * @return
     */
    public boolean isLinkageSet(){
    	return isSpecialSet(FormTriggerBean.TriggerType.LinkageSet);
    }
	
	/**
	 * Linear search of the formula list by formulaId; returns null when the list is empty or no
	 * entry has that id.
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
	/*
	 getters and setters
	*/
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
	
	/**
	 * Maps state through FormUseFlagEnum and returns its i18n label; state must be a key that the
	 * enum knows.
	 */
	public String getStateName(){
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

	public FormBean getFormBean() {
		return formBean;
	}

	/**
	 * Keeps formId in step with the attached form, so formBean must not be null.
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


}
