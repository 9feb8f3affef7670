/*
 * Models one condition–action rule of a form: an optional condition formula, an action formula,
 * the ID of the action to return when the condition holds, and the raw CtpFormula records the rule
 * relates to. getConditionFormulaStr assembles the rule into a script fragment of the form
 * keyword(condition) return actionId;. getResultFormula, getDescription and getConditionFormula
 * produce display text in which double quotes are escaped as &quot;. getConditionFormula resolves
 * the formula through the FormApi4Cap3 bean from AppContext, falling back to the stored formula
 * bean and then to an extra attribute. Both clone methods copy the formula list, but only
 * clone(FormBean) also copies the two formula beans against a given form.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;

public class FormConditionActionBean extends BasePO {

    private static final long         serialVersionUID   = 7817391049450717468L;

    private static final Log          LOGGER             = CtpLogFactory.getLog(FormConditionActionBean.class);
    /**
     * 序号
     */
    private Long                      serialNumber;
    /**
     * 对应 {@link com.rentedex.ctp.form.util.Enums.FormulaConditionType}
     */
    private Integer                   actionType;
    /**
     * 关联条件ID
     */
    private Long                      conditionId;
    /**
     * 事件响应ID
     */
    private Long                      actionId;
    /**
     * 条件关键字（如 else），拼接在条件表达式之前
     */
    private String                    keyword;
    /**
     * 相对于FormulaConditionType的顺序
     */
    private Integer                   sortNumber;
    /**
     * 关联字段ID,如果不带规则，则仅相应事件
     */
    private Long                      fieldId;
    /**
     * 所属表单ID
     */
    private Long                      ownerId;
    /**
     * 条件表达式信息
     */
    private FormFormulaBean             conditionFormulaBean;
    /**
     * 对应响应行为内容的表达式信息
     */
    private FormFormulaBean             actionFormulaBean;
    /**
     * 矩阵之间数据关联公式
     */
    private List<CtpFormula>              allFormulaList     = new ArrayList<CtpFormula>();

    /**
     * Stored as given but read through getForceCheck, which treats null as 1; isForceCheck is
     * false only for the value 2.
     */
    private Integer forceCheck;

    /**
     * 返回条件过程表达式
     */
    public String getConditionFormulaStr() {
        FormFormulaBean conditionFormula = conditionFormulaBean;
        // A rule with no condition formula gets the literal condition true, so its generated test
        // is unconditional.
        String conditionStr = conditionFormula == null ? "true" : conditionFormula.getExecuteFormulaForGroove();
        String resultScript = "";
        // actionType is unboxed here, so it must be set. The three supported types produce
        // identical text, and any other type yields an empty string. Example: keyword "if",
        // condition "a>1" and actionId 42 give "if(a>1) return 42;", while keyword "else" gives
        // "else return 42;" with the condition left out.
        if (Enums.FormulaConditionType.FORM_CACULATE.getKey() == actionType.intValue()) {
            //当前是公式计算
            if ("else".equals(keyword)) {
                resultScript = keyword + " return " + actionId + ";";
            } else {
                resultScript = keyword + "(" + conditionStr + ")" + " return " + actionId + ";";
            }
        } else if (Enums.FormulaConditionType.FORM_CHECK.getKey() == actionType.intValue()) {
            //当前是后台校验
            if ("else".equals(keyword)) {
                resultScript = keyword + " return " + actionId + ";";
            } else {
                resultScript = keyword + "(" + conditionStr + ")" + " return " + actionId + ";";
            }
        } else if (Enums.FormulaConditionType.FORM_AUTHORITY.getKey() == actionType.intValue()) {
            //权限回写
            if ("else".equals(keyword)) {
                resultScript = keyword + " return " + actionId + ";";
            } else {
                resultScript = keyword + "(" + conditionStr + ")" + " return " + actionId + ";";
            }
        }
        return resultScript;
    }

    /**
     * 获取页面展现的公式结果值
     */
    public String getResultFormula() throws BusinessException {
        // The action formula's display text is used first; without an action formula, the extra
        // attribute resultFormula is used, or an empty string when that is absent too.
        FormFormulaBean formulaBean = this.actionFormulaBean;
        String formulaStr = "";
        if (formulaBean == null) {
            //如果没有则从ExtraAttr中获取
            formulaStr = this.getExtraAttr("resultFormula") == null ? "" : this.getExtraAttr("resultFormula").toString();
        } else {
            formulaStr = formulaBean.getFormulaForDisplay();
        }
        // Double quotes become &quot; so the text can sit inside a double-quoted page attribute.
        // Null becomes an empty string.
        return formulaStr == null ? "" : formulaStr.replace("\"", "&quot;");
    }

    /**
     * 获取页面展现的公式描述
     */
    public String getDescription() throws BusinessException {
        // Only the condition formula supplies the description; without it the result is an empty
        // string.
        FormFormulaBean formulaBean = this.conditionFormulaBean;
        String description = "";
        if (formulaBean != null) {
            description = formulaBean.getFormulaDescription();
        }
        return description == null ? "" : description.replace("\"", "&quot;");
    }

    /**
     * 获取公式涉及字段集合
     */
    public Set<FormFieldBean> getDataFieldList() throws BusinessException {
        // Returns null rather than an empty set when there is no condition formula, so callers
        // must check for null.
        FormFormulaBean conditionFormula = this.conditionFormulaBean;
        if (conditionFormula != null) {
            return conditionFormula.getInFormulaFormFieldBean();
        }
        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone is shallow, so the copy shares conditionFormulaBean and actionFormulaBean
        // with the original. Only the formula list is rebuilt: null entries are dropped, each
        // formula is cloned and given its source ID again, and a null list becomes an empty one.
        FormConditionActionBean tempFormConditionActionBean = (FormConditionActionBean)super.clone();
        tempFormConditionActionBean.setId(id);
        // forceCheck is copied through the getter, so an unset value becomes 1 on the copy.
        tempFormConditionActionBean.setForceCheck(this.getForceCheck());

        //公式集合
        List<CtpFormula> ctpFormulas = new ArrayList<CtpFormula>();
        if (allFormulaList != null) {
            //公式对象
            CtpFormula newCtpFormula = null;
            for (CtpFormula ctpFormula : allFormulaList) {
                if (ctpFormula == null) {
                    continue;
                }
                newCtpFormula = (CtpFormula)ctpFormula.clone();
                newCtpFormula.setId(ctpFormula.getId());
                ctpFormulas.add(newCtpFormula);
            }
        }
        tempFormConditionActionBean.setAllFormulaList(ctpFormulas);
        return tempFormConditionActionBean;
    }

    /**
     * 拷贝
     */
    public Object clone(FormBean formBean) throws CloneNotSupportedException {
        // Copies the formula list the same way clone() does, and also makes separate copies of
        // both formula beans, each cloned against the given form bean; a formula bean that is null
        // stays null.
        FormConditionActionBean tempFormConditionActionBean = (FormConditionActionBean)super.clone();
        tempFormConditionActionBean.setId(id);
        tempFormConditionActionBean.setForceCheck(this.getForceCheck());
        //公式集合
        List<CtpFormula> ctpFormulas = new ArrayList<CtpFormula>();
        if (allFormulaList != null) {
            //公式对象
            CtpFormula newCtpFormula = null;
            for (CtpFormula ctpFormula : allFormulaList) {
                if (ctpFormula == null) {
                    continue;
                }
                newCtpFormula = (CtpFormula)ctpFormula.clone();
                newCtpFormula.setId(ctpFormula.getId());
                ctpFormulas.add(newCtpFormula);
            }
        }
        tempFormConditionActionBean.setAllFormulaList(ctpFormulas);
        if (this.getActionFormulaBean() != null) {
            //对应响应行为内容的表达式信息
            tempFormConditionActionBean.setActionFormulaBean((FormFormulaBean)this.getActionFormulaBean().clone(formBean));
        }
        if (this.getConditionFormulaBean() != null) {
            //条件表达式信息
            tempFormConditionActionBean.setConditionFormulaBean((FormFormulaBean)this.getConditionFormulaBean().clone(formBean));
        }
        return tempFormConditionActionBean;
    }

    /**
     * @return the allFormulaList
     */
    public List<CtpFormula> getAllFormulaList() {
        return allFormulaList;
    }

    /**
     * @param allFormulaList the allFormulaList to set
     */
    public void setAllFormulaList(List<CtpFormula> allFormulaList) {
        this.allFormulaList = allFormulaList;
    }

    /**
     * @return the serialNumber
     */
    public Long getSerialNumber() {
        return serialNumber;
    }

    /**
     * @param serialNumber the serialNumber to set
     */
    public void setSerialNumber(Long serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * @return the actionType
     */
    public Integer getActionType() {
        return actionType;
    }

    /**
     * @param actionType the actionType to set
     */
    public void setActionType(Integer actionType) {
        this.actionType = actionType;
    }

    /**
     * @return the conditionId
     */
    public Long getConditionId() {
        return conditionId;
    }

    /**
     * @param conditionId the conditionId to set
     */
    public void setConditionId(Long conditionId) {
        this.conditionId = conditionId;
    }

    /**
     * @return the actionId
     */
    public Long getActionId() {
        return actionId;
    }

    /**
     * @param actionId the actionId to set
     */
    public void setActionId(Long actionId) {
        this.actionId = actionId;
    }

    /**
     * @return the keyword
     */
    public String getKeyword() {
        return keyword;
    }

    /**
     * @param keyword the keyword to set
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * @return the sortNumber
     */
    public Integer getSortNumber() {
        return sortNumber;
    }

    /**
     * @param sortNumber the sortNumber to set
     */
    public void setSortNumber(Integer sortNumber) {
        this.sortNumber = sortNumber;
    }

    /**
     * @return the fieldId
     */
    public Long getFieldId() {
        return fieldId;
    }

    /**
     * @param fieldId the fieldId to set
     */
    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    /**
     * @return the ownerId
     */
    public Long getOwnerId() {
        return ownerId;
    }

    /**
     * @param ownerId the ownerId to set
     */
    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * @return the conditionFormulaBean
     */
    public FormFormulaBean getConditionFormulaBean() {
        return conditionFormulaBean;
    }

    /**
     * @param conditionFormulaBean the conditionFormulaBean to set
     */
    public void setConditionFormulaBean(FormFormulaBean conditionFormulaBean) {
        this.conditionFormulaBean = conditionFormulaBean;
    }

    /**
     * @return the actionFormulaBean
     */
    public FormFormulaBean getActionFormulaBean() {
        return actionFormulaBean;
    }

    /**
     * @param actionFormulaBean the actionFormulaBean to set
     */
    public void setActionFormulaBean(FormFormulaBean actionFormulaBean) {
        this.actionFormulaBean = actionFormulaBean;
    }

    /**
     * @return the forceCheck
     */
    public Integer getForceCheck() {
        // An unset value reads as 1.
        return this.forceCheck == null ? 1 : this.forceCheck;
    }

    /**
     * @param forceCheck the forceCheck to set
     */
    public void setForceCheck(Integer forceCheck) {
        this.forceCheck = forceCheck;
    }

    public boolean isForceCheck() {
        // True for every value except 2, including an unset field, which reads as 1.
        return this.getForceCheck() != 2 ? true : false;
    }

    public static void main(String[] args) {
        Double aNum = Double.parseDouble("0");
    }

	/**
	 * Resolution order: first, the CtpFormula in allFormulaList whose ID equals conditionId,
	 * loaded against the editing form or, if that is null, against the form found by ownerId. Next
	 * comes conditionFormulaBean, then the extra attribute conditionFormula, and finally an empty
	 * string.
	 */
	public String getConditionFormula() throws BusinessException {
        FormFormulaBean formulaBean = null;
        String formulaStr = "";
        try {
            FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3) AppContext
                    .getBean("formApi4Cap3");
            //获得表单最新定义的FormBean
            FormBean formBean = formApi4Cap3.getEditingForm(false);
            if (formBean == null) {
                formBean = formApi4Cap3.getForm(this.ownerId);
            }
            if (Strings.isNotEmpty(allFormulaList) && formBean != null) {
            	for (CtpFormula formula : allFormulaList) {
                    // Only the first matching formula is loaded; the loop stops at it.
                    if (formula.getId().equals(this.conditionId)) {
                        formulaBean = formApi4Cap3
                                .loadFormFormulaBean(formBean, formula);
                        break;
                    }
                }
            }
            if (formulaBean == null) {
                formulaBean = this.conditionFormulaBean;
            }
            if (formulaBean == null) {
                //如果没有则从ExtraAttr中获取
                formulaStr = this.getExtraAttr("conditionFormula") == null ? "" : this.getExtraAttr("conditionFormula").toString();
            } else {
                formulaStr = formulaBean.getFormulaForDisplay();
            }
        } catch (BusinessException e) {
            // A BusinessException from the API calls is rethrown wrapped in a new
            // BusinessException.
            throw new BusinessException(e);
        }
        // Escapes quotes the same way as getResultFormula, and a null display text becomes an
        // empty string.
        return formulaStr == null ? "" : formulaStr.replace("\"", "&quot;");
    }
}
