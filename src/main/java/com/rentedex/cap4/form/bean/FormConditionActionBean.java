/*
 * Describes one conditional action of a form: a keyword, a condition formula, an action id and the
 * owning form id. getConditionFormulaStr builds one script branch from these for the calculation,
 * check and authority types. The formula-text getters read display text from the formula beans or
 * fall back to extra attributes, and escape double quotes as &quot;. getConditionFormula and
 * getAllFormulaList fetch the formApi4Cap4 bean from AppContext to load the owning form and
 * formulas. Both clone methods copy the formula list item by item, and clone(FormBean) also clones
 * both formula beans against the given form.
 */
package com.rentedex.cap4.form.bean;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * 表单动作执行条件bean
 *
 */
public class FormConditionActionBean extends BasePO {

    private static final long serialVersionUID = 7817391049450717469L;

    private static final Log LOGGER = CtpLogFactory.getLog(FormConditionActionBean.class);

    private Long serialNumber;

    /** 执行类型 */
    private Integer actionType;

    /** 执行条件 */
    private Long conditionId;

    /** 条件执行动作ID */
    private Long actionId;

    /** 执行关键字 */
    private String keyword;

    /** 顺序号 */
    private Integer sortNumber;

    /** 字段ID */
    private Long fieldId;

    /** 所属表单ID */
    private Long ownerId;

    /** 附加必填权限 */
    private Integer forceCheck;

    /** 显示内容 */
    private Integer showDetail;

    /**
     * When this is null, the condition script uses the literal "true" and getDescription and
     * getDataFieldList return empty text and null.
     */
    private FormFormulaBean conditionFormulaBean;

    private FormFormulaBean actionFormulaBean;

    /**
     * 获取动作执行条件决策树
     *
     * @return
     */
    public String getConditionFormulaStr() {
        String resultScript;// 返回决策树语法树
        FormFormulaBean conditionFormula = this.conditionFormulaBean;
        // With no condition formula, a non-else branch becomes keyword(true).
        String conditionStr = conditionFormula == null ? "true" : conditionFormula.getExecuteFormulaForGroove();
        // The three recognised types build the same text. Example: keyword "if", condition text
        // "a>1" and actionId 5 give "if(a>1) return 5;", while keyword "else" gives "else return
        // 5;".
        if(Enums.FormulaConditionType.FORM_CACULATE.getKey() == actionType) {
            // 计算
            if ("else".equals(keyword)) {
                resultScript = keyword + " return " + actionId + ";";
            } else {
                String action = keyword + "(" + conditionStr + ")";
                resultScript = action + " return " + actionId + ";";
            }
        } else if(Enums.FormulaConditionType.FORM_CHECK.getKey() == actionType) {
            // 校验
            if ("else".equals(keyword)) {
                resultScript = keyword + " return " + actionId + ";";
            } else {
                String action = keyword + "(" + conditionStr + ")";
                resultScript = action + " return " + actionId + ";";
            }
        } else if(Enums.FormulaConditionType.FORM_AUTHORITY.getKey() == actionType) {
            // 权限
            if ("else".equals(keyword)) {
                resultScript = keyword + " return " + actionId + ";";
            } else {
                String action = keyword + "(" + conditionStr + ")";
                resultScript = action + " return " + actionId + ";";
            }
        } else {
            // Any other action type contributes no script text.
            resultScript = "";
        }

        return resultScript;
    }

    /** 所有公式 */
    private List<CtpFormula> allFormulaList = new ArrayList<CtpFormula>();

    /**
     * 获取执行条件公式
     *
     * @return
     */
    public String getConditionFormula() throws BusinessException {
        FormFormulaBean formulaBean = null;
        String formulaStr = "";
        try {
            // The service is looked up from AppContext on every call.
            FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");

            // The form being edited is preferred, and the stored form is the fallback. ownerId is
            // unboxed in that fallback, so it must not be null then.
            FormBean formBean = formApi4Cap4.getEditingForm(ownerId);
            if (formBean == null) {
                // 查询form
                formBean = formApi4Cap4.getForm(ownerId.longValue());
            }

            // Only the stored list is searched here, without the loading done by
            // getAllFormulaList. The first formula whose id equals conditionId wins, so formula
            // ids must be non-null.
            if (Strings.isNotEmpty(this.allFormulaList) && formBean != null) {
                for (CtpFormula formula : this.allFormulaList) {
                    if (formula.getId().equals(conditionId)) {
                        formulaBean = formApi4Cap4.loadFormFormulaBean(formBean, formula);
                        break;
                    }
                }
            }
            // The fallback order is the formula loaded from the list, then conditionFormulaBean,
            // then the "conditionFormula" extra attribute, then "".
            if (formulaBean == null) {
                formulaBean = conditionFormulaBean;
            }

            if (formulaBean == null) {
                // 没有公式时直接拿取extra字段中的值
                formulaStr = getExtraAttr("conditionFormula") == null ? "" : getExtraAttr("conditionFormula").toString();
            } else {
                formulaStr = formulaBean.getFormulaForDisplay();
            }
        } catch (BusinessException e) {
            // A BusinessException is wrapped in a new one. Other runtime exceptions pass through
            // unchanged.
            throw new BusinessException(e);
        }
        // Double quotes are replaced with &quot; in the returned text. A null formula text yields
        // an empty string.
        return (formulaStr == null) ? "" : formulaStr.replace("\"", "&quot;");
    }

    /**
     * 获取执行结果表达式
     *
     * @return
     */
    public String getResultFormula() throws BusinessException {
        // No lookup happens here: the text comes from actionFormulaBean, else the "resultFormula"
        // extra attribute, else "". Example: a"b is returned as a&quot;b.
        FormFormulaBean formulaBean = this.actionFormulaBean;
        String formulaStr = "";

        if (formulaBean == null) {
            // 没有公式时直接拿取extra字段中的值
            formulaStr = getExtraAttr("resultFormula") == null ? "" : getExtraAttr("resultFormula").toString();
        } else {
            formulaStr = formulaBean.getFormulaForDisplay();
        }
        return (formulaStr == null) ? "" : formulaStr.replace("\"", "&quot;");
    }

    /**
     * 获取表达式描述
     *
     * @return
     */
    public String getDescription() throws BusinessException {
        FormFormulaBean formulaBean = this.conditionFormulaBean;
        String str = "";
        if (formulaBean != null) {
            // The description comes only from the condition formula, not the action formula.
            str = formulaBean.getFormulaDescription();
        }
        return (str == null) ? "" : str.replace("\"", "&quot;");
    }

    /**
     * 获取表达式中配置的表单字段
     *
     * @return
     */
    public Set<FormFieldBean> getDataFieldList() throws BusinessException {
        FormFormulaBean conditionFormula = this.conditionFormulaBean;
        if (conditionFormula != null) {
            return conditionFormula.getInFormulaFormFieldBean();
        }
        // Returns null, not an empty set, when there is no condition formula, so callers must
        // check for null.
        return null;
    }

    /**
     * 重写克隆
     *
     * @return
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {

        FormConditionActionBean tempFormConditionActionBean = (FormConditionActionBean) super.clone();

        tempFormConditionActionBean.setId(this.id);
        // Copied through the getter, so a null forceCheck becomes 1 in the copy.
        tempFormConditionActionBean.setForceCheck(this.getForceCheck());

        List<CtpFormula> ctpFormulaList = new ArrayList<CtpFormula>();

        // Null entries are skipped and each copy gets the original id back. A null list becomes an
        // empty list in the copy.
        if (this.allFormulaList != null) {

            CtpFormula newCtpFormula = null;

            for (CtpFormula ctpFormula : this.allFormulaList) {

                if (ctpFormula == null) {
                    continue;
                }

                newCtpFormula = (CtpFormula) ctpFormula.clone();
                newCtpFormula.setId(ctpFormula.getId());
                ctpFormulaList.add(newCtpFormula);

            }

        }

        tempFormConditionActionBean.setAllFormulaList(ctpFormulaList);

        return tempFormConditionActionBean;

    }

    /**
     * 导入导出克隆
     *
     * @param formBean
     * @return
     * @throws CloneNotSupportedException
     */
    public Object clone(FormBean formBean) throws CloneNotSupportedException {

        FormConditionActionBean tempFormConditionActionBean = (FormConditionActionBean) super.clone();

        tempFormConditionActionBean.setId(this.id);
        tempFormConditionActionBean.setForceCheck(this.getForceCheck());
        // Also copied through its getter, so a null showDetail becomes 1 in the copy.
        tempFormConditionActionBean.setShowDetail(this.getShowDetail());

        List<CtpFormula> ctpFormulaList = new ArrayList<CtpFormula>();

        if (this.allFormulaList != null) {

            CtpFormula newCtpFormula = null;

            for (CtpFormula ctpFormula : this.allFormulaList) {

                if (ctpFormula == null) {
                    continue;
                }

                newCtpFormula = (CtpFormula) ctpFormula.clone();
                newCtpFormula.setId(ctpFormula.getId());
                ctpFormulaList.add(newCtpFormula);

            }

        }

        tempFormConditionActionBean.setAllFormulaList(ctpFormulaList);

        // Each formula bean present is cloned against the given form. An absent one is left as
        // super.clone() set it.
        if (this.getActionFormulaBean() != null) {
            tempFormConditionActionBean.setActionFormulaBean((FormFormulaBean) this.getActionFormulaBean().clone(formBean));
        }

        if (this.getConditionFormulaBean() != null) {
            tempFormConditionActionBean.setConditionFormulaBean((FormFormulaBean) this.getConditionFormulaBean().clone(formBean));
        }

        return tempFormConditionActionBean;

    }

    /**
     * 列表为空时按条件ID和动作ID查询公式
     *
     * @return
     */
    public List<CtpFormula> getAllFormulaList() {
        // When the stored list has no entries, the condition formula and then the action formula
        // are loaded, skipping any not found. The result is returned but not stored, so each such
        // call queries again.
        if (Strings.isEmpty(this.allFormulaList)) {
            List<CtpFormula> newCtpFormulaList = new ArrayList<CtpFormula>();
            FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");

            CtpFormula conditionFormula = formApi4Cap4.getFormula(conditionId);
            if (conditionFormula != null) {
                newCtpFormulaList.add(conditionFormula);
            }

            CtpFormula actionFormula = formApi4Cap4.getFormula(actionId);
            if (actionFormula != null) {
                newCtpFormulaList.add(actionFormula);
            }

            return newCtpFormulaList;
        }
        return allFormulaList;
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

    public Integer getForceCheck() {
        // A null value reads as 1.
        return forceCheck == null ? 1 : forceCheck.intValue();
    }

    public void setForceCheck(Integer forceCheck) {
        this.forceCheck = forceCheck;
    }

    public boolean isForceCheck() {
        // Only the value 2 turns forcing off. Null, 1 and any other value count as forced.
        return this.getForceCheck().intValue() != 2;
    }

    public void setShowDetail(Integer showDetail) {
        this.showDetail = showDetail;
    }

    public int getShowDetail() {
        // A null value reads as 1 and is unboxed to int.
        return showDetail == null ? 1 : showDetail;
    }
}
