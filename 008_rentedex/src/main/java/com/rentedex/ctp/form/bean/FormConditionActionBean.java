/*
 * Holds one condition-and-result rule of a form: its condition and result formula ids, a keyword,
 * an action type and the matching formula beans. It turns them into a script fragment and into
 * display strings for the page. getConditionFormulaStr builds an if/else-return snippet from the
 * condition bean. getConditionFormula finds the condition formula through the form being edited,
 * or the cached form of ownerId, and falls back to the stored bean and then to an extra attribute.
 * Display getters escape double quotes as &quot;. The two clone methods copy the formula list, and
 * the FormBean variant also clones both formula beans.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class FormConditionActionBean extends BasePO{
	private static final long serialVersionUID = 7817391049450717468L;
	private static final Logger LOGGER = Logger.getLogger(FormConditionActionBean.class);
	/**
	 * 序号
	 */
	private Long serialNumber;
	/**
	 * 类型
	 */
	private Integer actionType;
	/**
	 * 前提条件ID
	 */
	private Long conditionId;
	/**
	 * 结果ID
	 */
	private Long actionId;
	/**
	 * 关键字
	 */
	private String keyword;
	/**
	 * 排序号
	 */
	private Integer sortNumber;
	/**
	 * 字段ID
	 */
	private Long fieldId;
	/**
	 * 归属ID
	 */
	private Long ownerId;
	/**
	 * 条件公式bean
	 */
	private FormFormulaBean conditionFormulaBean;
	/**
	 * 结果公式bean
	 */
	private FormFormulaBean actionFormulaBean;
	/**
	 * 对应公式对象
	 */
	private List<CtpFormula> allFormulaList = new ArrayList<CtpFormula>();

	/**
	 * 获取格式， 工作流条件
	 * @return String
	 */
	public String getConditionFormulaStr(){
		FormFormulaBean conditionFormula = this.conditionFormulaBean;
		FormFormulaBean resultFormula = this.actionFormulaBean;
		
		// A missing condition bean becomes the literal true, so a rule with no condition always
		// matches in the generated script.
		String conditionStr = conditionFormula==null?"true":conditionFormula.getExecuteFormulaForGroove();
		String resultStr = resultFormula==null?"":resultFormula.getExecuteFormulaForGroove();
		String resultScript = "";
		//规则：
		//条件分支：if(exp) return 5;   
		//else return 5;
		//公式校验：if(exp) return true; else return false;
		if (Enums.FormulaConditionType.FORM_CACULATE.getKey() == this.actionType){//计算条件动作关键字
			if ("else".equals(this.keyword)){
				resultScript = new StringBuilder(String.valueOf(this.keyword)).append(" return ").append(this.actionId).append(";").toString();
			}else{
				resultScript = new StringBuilder(String.valueOf(this.keyword)).append("(").append(conditionStr).append(")").append(" return ").append(this.actionId).append(";").toString();
			}
		}else if (Enums.FormulaConditionType.FORM_CHECK.getKey() == this.actionType){//前端校验条件动作
			// Check rules ignore keyword and actionId; condition "a>1" gives "if(a>1) return
			// true;else return false;".
			resultScript = new StringBuilder("if(").append(conditionStr).append(") return true;else return false;").toString();
		}else if (Enums.FormulaConditionType.FORM_AUTHORITY.getKey() == this.actionType){//权限
			// Authority rules build the same keyword(condition) return actionId shape as
			// calculation rules.
			if ("else".equals(this.keyword)){
				resultScript = new StringBuilder(String.valueOf(this.keyword)).append(" return ").append(this.actionId).append(";").toString();
			}else{
				resultScript = new StringBuilder(String.valueOf(this.keyword)).append("(").append(conditionStr).append(")").append(" return ").append(this.actionId).append(";").toString();
			}
		}
		// Any other action type yields an empty string.
		return resultScript;
	}
	/**
	 * 获取条件公式展示值
	 * @return
	 * @throws BusinessException 
	 */
	public String getConditionFormula() throws BusinessException{
		FormFormulaBean formulaBean = null; 
		String formulaStr = "";
		try{
			FormCacheManager formCacheManager = (FormCacheManager)AppContext.getBean("formCacheManager");
			FormManager formManager = (FormManager)AppContext.getBean("formManager");
			// The form currently being edited takes precedence; the cached form looked up by
			// ownerId is used only when there is none.
			FormBean formBean = formManager.getEditingForm(false);
			if (formBean == null)
				formBean = formCacheManager.getForm(this.ownerId);
			// Reads the field directly rather than through getAllFormulaList, so no cache lookup
			// of formulas happens here; an empty list skips straight to the fallbacks.
			if (Strings.isNotEmpty(allFormulaList)){
				if (formBean != null){
					for(CtpFormula formula : allFormulaList){
						// The first formula whose id equals conditionId is loaded into a bean
						// against the form; later matches are ignored.
						if(formula.getId().equals(this.conditionId)){
							formulaBean = formCacheManager.loadFormFormulaBean(formBean, formula);
							break;
						}
					}
				}
			}
			// Fallback order: bean loaded from the list, then the stored conditionFormulaBean,
			// then the "conditionFormula" extra attribute, then an empty string.
			if (formulaBean == null)
				formulaBean = this.conditionFormulaBean;
			if (formulaBean == null)
				formulaStr = getExtraAttr("conditionFormula")==null?"":getExtraAttr("conditionFormula").toString();
			else
				formulaStr = formulaBean==null?"":formulaBean.getFormulaForDisplay();
		}catch (BusinessException ex) {
			// Rewraps the BusinessException before rethrowing it.
			throw new BusinessException(ex);
		} 
		//转义双引号供前端展示
		return formulaStr==null?"":formulaStr.replace("\"", "&quot;");
	}
	
	/**
	 * 获取结果公式展示值
	 * @return
	 * @throws BusinessException 
	 */
	public String getResultFormula() throws BusinessException{
		// Unlike getConditionFormula, no cache or form lookup is done; only the stored result bean
		// or the "resultFormula" extra attribute is used.
		FormFormulaBean formulaBean = this.actionFormulaBean; 
		String formulaStr = "";
		if (formulaBean == null)
			formulaStr = getExtraAttr("resultFormula")==null?"":getExtraAttr("resultFormula").toString();
		else
			formulaStr = formulaBean==null?"":formulaBean.getFormulaForDisplay();
		// Quotes are escaped so the value can sit inside an HTML attribute; for example, a"b
		// becomes a&quot;b.
		return formulaStr==null?"":formulaStr.replace("\"", "&quot;");
	}
	/**
	 * 获取公式描述
	 * @return String
	 * @throws BusinessException 
	 */
	public String getDescription() throws BusinessException {
		// The description comes only from the condition bean; with no condition bean the result is
		// an empty string.
		FormFormulaBean formulaBean = this.conditionFormulaBean; 
		String str = "";
		if (formulaBean != null)
			str = formulaBean==null?"":formulaBean.getFormulaDescription();
		return str==null?"":str.replace("\"", "&quot;");
	}

	/**
	 * 获取公式所有字段
	 * @return
	 * @throws BusinessException
	 */
	public Set<FormFieldBean> getDataFieldList() throws BusinessException {
		// Returns null, not an empty set, when there is no condition bean, so callers must check
		// for null.
		FormFormulaBean formulaBean = this.conditionFormulaBean;
		if (formulaBean != null)
			return formulaBean.getInFormulaFormFieldBean();
		return null;
	}
	
	public FormConditionActionBean(){
	}

	@Override
    public Object clone()throws CloneNotSupportedException {
		// super.clone is shallow, so in this variant both formula beans are shared with the
		// original object.
		FormConditionActionBean tempFormConditionActionBean =(FormConditionActionBean)super.clone();
		tempFormConditionActionBean.setId(this.id);
		// A new list with cloned entries lets the copy's formulas change without touching the
		// original. Null entries are dropped, and each id is set on its copy explicitly.
		List<CtpFormula> ctpFormulaList = new ArrayList<CtpFormula>();
		if (this.allFormulaList!=null){
			CtpFormula newCtpFormula = null;
			for (CtpFormula ctpFormula : allFormulaList) {
				if (ctpFormula==null) continue;
				newCtpFormula = (CtpFormula)ctpFormula.clone();
				newCtpFormula.setId(ctpFormula.getId());
				ctpFormulaList.add(newCtpFormula);
			}		
		}
		tempFormConditionActionBean.setAllFormulaList(ctpFormulaList);
		return tempFormConditionActionBean;
	}
	
	/**
	 * Same as clone() and then clones both formula beans against the given form, so the copy
	 * shares no formula bean with the original.
	 */
	public Object clone(FormBean formBean)throws CloneNotSupportedException {
		FormConditionActionBean tempFormConditionActionBean =(FormConditionActionBean)super.clone();
		tempFormConditionActionBean.setId(this.id);
		List<CtpFormula> ctpFormulaList = new ArrayList<CtpFormula>();
		if (this.allFormulaList!=null){
			CtpFormula newCtpFormula = null;
			for (CtpFormula ctpFormula : allFormulaList) {
				if (ctpFormula==null) continue;
				newCtpFormula = (CtpFormula)ctpFormula.clone();
				newCtpFormula.setId(ctpFormula.getId());
				ctpFormulaList.add(newCtpFormula);
			}		
		}
		tempFormConditionActionBean.setAllFormulaList(ctpFormulaList);
		if (this.getActionFormulaBean()!=null){
			tempFormConditionActionBean.setActionFormulaBean((FormFormulaBean)this.getActionFormulaBean().clone(formBean));
		}
		if (this.getConditionFormulaBean() != null) {
			tempFormConditionActionBean.setConditionFormulaBean((FormFormulaBean) this.getConditionFormulaBean().clone(formBean));
		}
		return tempFormConditionActionBean;
	}
	
	/**
	 * 获得allFormulaList，为空时从缓存中取条件公式和结果公式
	 * 
	 * @return
	 */
	public List<CtpFormula> getAllFormulaList() {
		// When the field is empty, each call builds a fresh list from the cache, with the
		// condition formula first and the result formula second, and skips either if it is not
		// found. The list is not stored in the field, so additions to it do not persist.
		if (Strings.isEmpty(allFormulaList)){
			List<CtpFormula> newCtpFormulaList = new ArrayList<CtpFormula>(); 
			FormCacheManager formCacheManager = (FormCacheManager)AppContext.getBean("formCacheManager");
			CtpFormula conditionFormula = formCacheManager.getFormula(this.conditionId);
			if (conditionFormula!=null)
				newCtpFormulaList.add(conditionFormula);
			CtpFormula actionFormula = formCacheManager.getFormula(this.actionId);
			if (actionFormula!=null)
				newCtpFormulaList.add(actionFormula);
			return newCtpFormulaList;
		}else{
			return allFormulaList;
		}
	}

	public void setAllFormulaList(List<CtpFormula> allFormulaList) {
		this.allFormulaList = allFormulaList;
	}

	public Long getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(Long serialNumber) {
		this.serialNumber = serialNumber;
	}

	public Integer getActionType() {
		return actionType;
	}

	public void setActionType(Integer actionType) {
		this.actionType = actionType;
	}

	public Long getConditionId() {
		return conditionId;
	}

	public void setConditionId(Long conditionId) {
		this.conditionId = conditionId;
	}

	public Long getActionId() {
		return actionId;
	}

	public void setActionId(Long actionId) {
		this.actionId = actionId;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public Integer getSortNumber() {
		return sortNumber;
	}

	public void setSortNumber(Integer sortNumber) {
		this.sortNumber = sortNumber;
	}

	public Long getFieldId() {
		return fieldId;
	}

	public void setFieldId(Long fieldId) {
		this.fieldId = fieldId;
	}

	public Long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(Long ownerId) {
		this.ownerId = ownerId;
	}

	public FormFormulaBean getConditionFormulaBean() {
		return conditionFormulaBean;
	}

	public void setConditionFormulaBean(FormFormulaBean conditionFormulaBean) {
		this.conditionFormulaBean = conditionFormulaBean;
	}

	public FormFormulaBean getActionFormulaBean() {
		return actionFormulaBean;
	}

	public void setActionFormulaBean(FormFormulaBean actionFormulaBean) {
		this.actionFormulaBean = actionFormulaBean;
	}
	
	public static void main(String[] args) {
		double retJe = Double.parseDouble("0");
	}
	
}
