/*
 * Turns a list of formula tokens into a tree of ExpressionElement nodes and checks that tree for
 * form formulas and conditions. A constructor classifies each token through ExpressionUtil,
 * enforces where sub-table fields may appear, and folds a function's parenthesised argument token
 * into the function element. It then passes each element to addElement, which links it according
 * to the previously added element and resets root to the top of its ancestors. A failure sets
 * success to false and fills errorMsg, and after that no further elements are linked. validate
 * compares the root's derived value type with the component or formula type and lets the tree
 * check itself, while the validate4BizRedirect, validate4CheckRule and replaceFieldWithValue
 * methods delegate to the root element.
 */
package com.rentedex.cap4.form.modules.engin.formula.validate;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormFieldBean;
import com.rentedex.cap4.form.bean.FormulaValidateResultBean;
import com.rentedex.cap4.form.modules.engin.formula.FormulaEnums;
import com.rentedex.cap4.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.cap4.form.modules.engin.formula.base.enums.ExpressionFormulaType;
import com.rentedex.cap4.magic.po.MagicInterfaceDefineEntity;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one parsed formula; both the tree and its outcome live in the fields below, so an instance
 * is built once per token list and then validated.
 */
public class Expression {

    /**
     * Topmost node of the tree; addElement resets it after each link by following parent links
     * upward from the new element until it reaches a node without a parent.
     */
    private ExpressionElement root;
    /**
     * Most recently accepted element; addElement decides what may follow purely from its type
     * (operand, operator or bracket), so it must always be the last element passed in.
     */
    private ExpressionElement last;
    /**
     * Starts true, and the constructors and addElement only ever set it to false; once false,
     * addElement ignores later elements and validate returns it without further checks.
     */
    private boolean success = true;
    /**
     * Message for the first problem found, empty while everything passes; validate overwrites it
     * with the root element's message after checking the tree.
     */
    private String errorMsg = "";

    // 为true时，子表字段只能在子表函数中使用
    private boolean subFieldCanUseWithoutFunction = true;

    /**
     * Leaves the tree empty, so elements can be added one by one with addElement; toString gives
     * "" until then.
     */
    public Expression() {
    }

    /**
     * @param expressionElementList 数据
     * @param formBean              可能作为条件的主表
     * @param oFormBean             可能作为数值的主表
     * @throws BusinessException
     */
    public Expression(List<String> expressionElementList, FormBean formBean, FormBean oFormBean, boolean subFieldCanUseWithoutFunction, String formulaComponentType, String formulaType, String queryOrReportId) throws BusinessException {
        // Stored first because the formField, auto-calculation and function branches below read
        // the flag while tokens are processed.
        this.setSubFieldCanUseWithoutFunction(subFieldCanUseWithoutFunction);
        // The finally block removes the form bean that function tokens put into the thread
        // context, also on early returns and thrown BusinessExceptions, so later work on the same
        // thread does not see it.
        try {
        // A null or empty token list leaves root null and success true, so validate later returns
        // true without checking anything.
        if (expressionElementList != null && expressionElementList.size() > 0) {
            int len = expressionElementList.size();
            for (int i = 0; i < len; i++) {
                String currentElementString = expressionElementList.get(i);
                // Each token gets a fresh element carrying the component and formula type; its
                // element type and value type come from ExpressionUtil, looked up against both
                // form beans.
                ExpressionElement element = new ExpressionElement(formulaComponentType, formulaType);
                ExpressionElementType type = ExpressionUtil.getExpressionElementType(currentElementString, formBean, oFormBean);
                ExpressionElementValueType valueType = ExpressionUtil.getExpressionElementValueType(currentElementString, formBean, oFormBean, queryOrReportId);
                element.setType(type);
                element.setValueType(valueType);
                // An unrecognised token stops construction: elements already linked stay in the
                // tree, but success is false, so validate reports this message instead of
                // checking.
                if (type == null) {
                    this.errorMsg = ResourceUtil.getString("workflow.branchValidate.16") + ": " + currentElementString;
                    this.success = false;
                    return;
                }
                switch (type) {

                    // Literal numbers and date-times keep the raw token text as their value.
                    case numberFinal:
                    case dateTimeFinal:
                        element.setValue(currentElementString);
                        break;
                    // A field reference is resolved to its FormFieldBean; while the flag is true,
                    // a field that is not a master-table field may not stand on its own and raises
                    // form.formula.engin.formula.check.use.sub.method, otherwise the value is set
                    // through the overload that also takes both form beans.
                    case formField: {
                        FormFieldBean ffb = FormulaFunctionUitl.getFormFieldBeanFromFormula(currentElementString, formBean, oFormBean, false);
                        if (this.subFieldCanUseWithoutFunction && !ffb.isMasterField()) {
                            throw new BusinessException("form.formula.engin.formula.check.use.sub.method", new Object[]{currentElementString});
                        } else {
                            element.setValue(currentElementString, formBean, oFormBean);
                        }
                        break;
                    }
                    case string:
                    case dateFinal:
                    case systemvar:
                    case userField: {
                        // Only for the three auto-calculation formula types are these tokens also
                        // tried as a form field reference; a match that is a sub-table field is
                        // rejected while the flag is true, using the usesubmethod key. Tokens that
                        // resolve to no field, and all such tokens of other formula types, are
                        // taken as plain values.
                        if ("auto_date".equals(formulaType) || "auto_datetime".equals(formulaType) || "auto_number".equals(formulaType)) {
                            // 自动计算时，子表字段需通过函数使用
                            FormFieldBean ffb = FormulaFunctionUitl.getFormFieldBeanFromFormula(currentElementString, formBean, oFormBean, false);
                            if (ffb != null) {
                                if (this.subFieldCanUseWithoutFunction && !ffb.isMasterField()) {
                                    throw new BusinessException("form.formula.engin.formula.check.usesubmethod", new Object[]{currentElementString});
                                } else {
                                    element.setValue(currentElementString);
                                }
                            } else {
                                element.setValue(currentElementString);
                            }
                        } else {
                            element.setValue(currentElementString);
                        }
                        break;
                    }
                    // The operator constant is looked up from the token so that addElement can
                    // read isFlag and decide where a binary or unary operator may stand.
                    case operator: {
                        ExpressionElementOperator operator = ExpressionUtil.getExpressionElementOperator(currentElementString);
                        element.setOperator(operator);
                        element.setValue(currentElementString);
                        break;
                    }
                    case bracket: {
                        // Only "(" opens a group; any other bracket token is treated as a closing
                        // bracket.
                        if ("(".equals(currentElementString)) {
                            element.setBracket(ExpressionElementBracket.startBracket);
                        } else {
                            element.setBracket(ExpressionElementBracket.endBracket);
                        }
                        element.setValue(currentElementString);
                        break;
                    }
                    case function: {
                        //判断下一个字符串是否是括号
                        int afterIndex = i + 1;
                        if (afterIndex < len) {
                            String params = expressionElementList.get(afterIndex);
                            // While the flag is true, functions that do not match the sub-table
                            // function pattern may not take sub-table fields: each field found in
                            // the following token is checked, and the first non-master one raises
                            // an exception naming it in braces.
                            if (this.subFieldCanUseWithoutFunction && !currentElementString.matches(FormulaFunctionUitl.getSubFieldFunctionIdsString4Reg(true))) {
                                List<FormFieldBean> list = FormulaFunctionUitl.findFieldBeanFromExpression(params, formBean, oFormBean);
                                if (Strings.isNotEmpty(list)) {
                                    for (FormFieldBean formFieldBean : list) {
                                        if (!formFieldBean.isMasterField()) {
                                            throw new BusinessException("form.formula.engin.formula.check.use.sub.method", new Object[]{"{" + formFieldBean.getDisplay() + "}"});
                                        }
                                    }
                                }
                            }
                            // If the next token, once trimmed, is wrapped in parentheses, it is
                            // merged into the function's value and skipped by the loop. For
                            // example "fn" followed by " (a, b) " gives the value "fn(a, b)",
                            // moves i past the argument token and leaves params as "a, b". A next
                            // token without surrounding parentheses is not consumed, is read as
                            // its own element on the next pass, and reaches getFunctionType only
                            // trimmed.
                            String value = currentElementString;
                            if (params != null) {
                                params = params.trim();
                                if (params.startsWith("(") && params.endsWith(")")) {
                                    value = value + params;
                                    i = i + 1;
                                    params = params.substring(1, params.length() - 1).trim();
                                }
                            }

                            // The form bean is exposed under this thread-context key while the
                            // function's type is resolved from the argument text; the finally
                            // block removes it.
                            AppContext.putThreadContext("EXPRESSION_FUNCTION_FORM_BEAN", formBean);
                            FormulaEnums.FunctionType functionType = FormulaFunctionUitl.getFunctionById(currentElementString).getFunctionType(params);
                            // The function's result type replaces the classifier's value type,
                            // matched by name through getElementValueTypeByName; when
                            // getFunctionType returns null, the value type from ExpressionUtil is
                            // kept.
                            if (functionType != null) {
                                valueType = ExpressionElementValueType.getElementValueTypeByName(functionType.getKey());
                            }
                            element.setValueType(valueType);

                            element.setValue(value);
                        } else {
                            element.setValue(currentElementString);
                        }
                        break;
                    }
                    // Element types without a branch here stop construction with the same
                    // unrecognised-token message.
                    default:
                        this.errorMsg = ResourceUtil.getString("workflow.branchValidate.16") + "：" + currentElementString;
                        this.success = false;
                        return;
                }
                // Elements are linked in token order; a failure inside addElement does not end the
                // loop, but every later call returns at once because success is false.
                addElement(element);
            }
        }
        } finally {
            AppContext.removeThreadContext("EXPRESSION_FUNCTION_FORM_BEAN");
        }
    }

    /*
     * 调用Service时需要的构造函数
     * @param expressionElementList  数据
     * @param formBean 可能作为条件的主表
     * @throws BusinessException
     */
    public Expression(List<String> expressionElementList, FormBean formBean, boolean subFieldCanUseWithoutFunction, String formulaComponentType, String formulaType, String queryOrReportId, Map<String, String> service) throws BusinessException {
        // Builds the same tree as the other constructor but with one form bean, passing null where
        // the value-side form bean goes, plus a map of service field names for tokens that the
        // form cannot place.
        this.setSubFieldCanUseWithoutFunction(subFieldCanUseWithoutFunction);
        try {
        // The finally block clears the function form bean from the thread context on every exit,
        // as in the other constructor.
        if (expressionElementList != null && !expressionElementList.isEmpty()) {
            int len = expressionElementList.size();
            for (int i = 0; i < len; i++) {
                String currentElementString = expressionElementList.get(i);
                ExpressionElement element = new ExpressionElement(formulaComponentType, formulaType);
                ExpressionElementType type = null;
                // If classification throws, the token is accepted as a field reference only when
                // the service map has a non-null entry for it with braces removed; for example
                // "{code}" is looked up as "code". Otherwise type stays null and the error below
                // is reported.
                try {
                    type = ExpressionUtil.getExpressionElementType(currentElementString, formBean, null);
                } catch (Exception e) {
                    if (service != null && service.get(currentElementString.replace("{", "").replace("}", "")) != null) {
                        type = ExpressionElementType.formField;
                    }
                }
                // Unlike in the other constructor, this check comes before the value type is
                // requested, so a token that neither the form nor the service knows never reaches
                // getExpressionElementValueType.
                if (type == null) {
                    this.errorMsg = ResourceUtil.getString("workflow.branchValidate.16") + ": " + currentElementString;
                    this.success = false;
                    return;
                }

                ExpressionElementValueType valueType = ExpressionUtil.getExpressionElementValueType(currentElementString, formBean, null, queryOrReportId);
                element.setType(type);
                element.setValueType(valueType);
                switch (type) {
                    case numberFinal:
                    case dateTimeFinal:
                        element.setValue(currentElementString);
                        break;
                    // Same master-table rule as in the other constructor, resolved against
                    // formBean alone.
                    case formField: {
                        FormFieldBean ffb = FormulaFunctionUitl.getFormFieldBeanFromFormula(currentElementString, formBean, null, false);
                        if (this.subFieldCanUseWithoutFunction && !ffb.isMasterField()) {
                            throw new BusinessException("form.formula.engin.formula.check.use.sub.method", new Object[]{currentElementString});
                        } else {
                            element.setValue(currentElementString, formBean, null);
                        }
                        break;
                    }
                    case string:
                    case dateFinal:
                    case systemvar:
                    case userField: {
                        if ("auto_date".equals(formulaType) || "auto_datetime".equals(formulaType) || "auto_number".equals(formulaType)) {
                            // 自动计算时，子表字段需通过函数使用
                            FormFieldBean ffb = FormulaFunctionUitl.getFormFieldBeanFromFormula(currentElementString, formBean, null, false);
                            if (ffb != null) {
                                if (this.subFieldCanUseWithoutFunction && !ffb.isMasterField()) {
                                    throw new BusinessException("form.formula.engin.formula.check.usesubmethod", new Object[]{currentElementString});
                                } else {
                                    element.setValue(currentElementString);
                                }
                            } else {
                                element.setValue(currentElementString);
                            }
                        } else {
                            element.setValue(currentElementString);
                        }
                        break;
                    }
                    case operator: {
                        ExpressionElementOperator operator = ExpressionUtil.getExpressionElementOperator(currentElementString);
                        element.setOperator(operator);
                        element.setValue(currentElementString);
                        break;
                    }
                    case bracket: {
                        if ("(".equals(currentElementString)) {
                            element.setBracket(ExpressionElementBracket.startBracket);
                        } else {
                            element.setBracket(ExpressionElementBracket.endBracket);
                        }
                        element.setValue(currentElementString);
                        break;
                    }
                    // Function tokens take their argument token exactly as in the other
                    // constructor, with null in place of the second form bean for the sub-table
                    // field search.
                    case function: {
                        //判断下一个字符串是否是括号
                        int afterIndex = i + 1;
                        if (afterIndex < len) {
                            String params = expressionElementList.get(afterIndex);
                            if (this.subFieldCanUseWithoutFunction && !currentElementString.matches(FormulaFunctionUitl.getSubFieldFunctionIdsString4Reg(true))) {
                                List<FormFieldBean> list = FormulaFunctionUitl.findFieldBeanFromExpression(params, formBean, null);
                                if (Strings.isNotEmpty(list)) {
                                    for (FormFieldBean formFieldBean : list) {
                                        if (!formFieldBean.isMasterField()) {
                                            throw new BusinessException("form.formula.engin.formula.check.use.sub.method", new Object[]{"{" + formFieldBean.getDisplay() + "}"});
                                        }
                                    }
                                }
                            }
                            String value = currentElementString;
                            if (params != null) {
                                params = params.trim();
                                if (params.startsWith("(") && params.endsWith(")")) {
                                    value = value + params;
                                    i = i + 1;
                                    params = params.substring(1, params.length() - 1).trim();
                                }
                            }

                            // The form bean is visible to the function's type resolution only
                            // until the finally block below runs.
                            AppContext.putThreadContext("EXPRESSION_FUNCTION_FORM_BEAN", formBean);
                            FormulaEnums.FunctionType functionType = FormulaFunctionUitl.getFunctionById(currentElementString).getFunctionType(params);
                            if (functionType != null) {
                                valueType = ExpressionElementValueType.getElementValueTypeByName(functionType.getKey());
                            }
                            element.setValueType(valueType);
                            element.setValue(value);
                        } else {
                            element.setValue(currentElementString);
                        }
                        break;
                    }
                    default:
                        this.errorMsg = ResourceUtil.getString("workflow.branchValidate.16") + "：" + currentElementString;
                        this.success = false;
                        return;
                }
                addElement(element);
            }
        }
        } finally {
            AppContext.removeThreadContext("EXPRESSION_FUNCTION_FORM_BEAN");
        }
    }

    /**
     * Links one element into the tree using only the type of the previously added element, so
     * elements must arrive in token order. Operands (literals, fields, variables, strings,
     * functions) may be followed by a binary operator or a closing bracket, and operators by an
     * operand, a unary operator or an opening bracket; after a bracket the rules depend on whether
     * it opened or closed. A rejected pairing sets success to false with a message built from the
     * elements involved and returns without moving last.
     */
    public void addElement(ExpressionElement e) {
        // null is ignored and changes nothing.
        if (e == null) {
            return;
        }
        // The very first element becomes root and last without any check, even when success is
        // already false.
        if (this.root == null && this.last == null) {
            this.last = e;
            this.root = e;
            return;
        }
        if (!this.success) {
            return;
        }
        // A pairing with no case below links nothing but still makes e the new last element.
        switch (this.last.getType()) {
            case dateFinal:
            case numberFinal:
            case dateTimeFinal:
            case systemvar:
            case formField:
            case string:
            case userField:
            case function: {
                switch (e.getType()) {
                    case dateFinal:
                    case numberFinal:
                    case dateTimeFinal:
                    case systemvar:
                    case formField:
                    case string:
                    case userField:
                    // Two operands in a row, such as a field directly followed by a number, are
                    // rejected with branchValidate.15.
                    case function: {
                        this.success = false;
                        this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.15");
                        return;
                    }
                    case operator: {
                        // Only a binary operator may follow an operand and it is handed to the
                        // previous element's own addElement; a unary operator such as "!" is
                        // rejected here.
                        if (e.getOperator().isFlag()) {
                            this.last.addElement(e);
                        } else {
                            this.success = false;
                            this.errorMsg = (this.last.getParentNode() == null ? this.last.toString() : this.last.getParentNode().toString()) + "    " + ResourceUtil.getString("workflow.branchValidate.14");
                            return;
                        }
                        break;
                    }
                    case bracket: {
                        // An opening bracket right after an operand, as in "a (b)", is rejected; a
                        // closing bracket goes to the previous element's addElement, and if that
                        // element then reports failure, branchValidate.11 is set.
                        if (e.getBracket().equals(ExpressionElementBracket.startBracket)) {
                            this.success = false;
                            this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
                            return;
                        } else {
                            this.last.addElement(e);
                            if (!this.last.isSuccess()) {
                                this.success = false;
                                this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.11");
                                return;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case bracket: {
                switch (e.getType()) {
                    case function:
                    case dateFinal:
                    case numberFinal:
                    case dateTimeFinal:
                    case systemvar:
                    case formField:
                    case string:
                    case userField: {
                        // An operand directly after "(" becomes that bracket's left child; after
                        // ")" it is rejected, because a value cannot follow a closed group without
                        // an operator.
                        if (this.last.getBracket().equals(ExpressionElementBracket.startBracket)) {
                            this.last.setLeftChild(e);
                            e.setParentNode(this.last);
                        } else {
                            this.success = false;
                            this.errorMsg = this.last.getParentNode().toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
                            return;
                        }
                        break;
                    }
                    case operator: {
                        // After ")" an operator goes to that bracket's own addElement; after "(" a
                        // binary operator is rejected, as in "( + 1", while a unary operator
                        // becomes the left child, as in "( ! a".
                        if (this.last.getBracket().equals(ExpressionElementBracket.endBracket)) {
                            this.last.addElement(e);
                            if (!this.last.isSuccess()) {
                                this.success = false;
                                this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.11");
                                return;
                            }
                        } else if (e.getOperator().isFlag()) {
                            this.success = false;
                            this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
                            return;
                        } else {
                            this.last.setLeftChild(e);
                            e.setParentNode(this.last);
                        }
                        break;
                    }
                    case bracket: {
                        // Directly after "(", another "(" nests as its left child and a ")"
                        // becomes its right child, so "()" is linked with nothing inside.
                        if (this.last.getBracket().equals(ExpressionElementBracket.startBracket)) {
                            if (e.getBracket().equals(ExpressionElementBracket.startBracket)) {
                                this.last.setLeftChild(e);
                                e.setParentNode(this.last);
                            } else {
                                this.last.setRightChild(e);
                                e.setParentNode(this.last);
                            }
                        } else {
                            // After ")", a "(" is rejected. A further ")" walks up from the
                            // previous bracket's parent to the nearest opening bracket that still
                            // has no right child and becomes that node's right child; if the walk
                            // reaches the top without one, the bracket has no partner and
                            // branchValidate.11 is reported.
                            if (e.getBracket().equals(ExpressionElementBracket.startBracket)) {
                                this.success = false;
                                this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.15");
                                return;
                            }
                            ExpressionElement temp = this.last.getParentNode();
                            boolean find = false;
                            while (temp != null) {
                                if (temp.getBracket() != null && temp.getBracket().equals(ExpressionElementBracket.startBracket) && temp.getRightChild() == null) {
                                    temp.setRightChild(e);
                                    e.setParentNode(temp);
                                    find = true;
                                    break;
                                }
                                temp = temp.getParentNode();
                            }
                            if (!find) {
                                this.success = false;
                                this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.11");
                                return;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case operator: {
                switch (e.getType()) {
                    case dateFinal:
                    case numberFinal:
                    case dateTimeFinal:
                    case systemvar:
                    case formField:
                    case string:
                    case userField:
                    case function: {
                        // An operand after an operator becomes its right child, e.g. the 2 in "1 +
                        // 2".
                        this.last.setRightChild(e);
                        break;
                    }
                    case operator: {
                        // Two binary operators in a row, as in "1 + * 2", are rejected; a unary
                        // operator becomes the right child, as in "a && ! b".
                        if (e.getOperator().isFlag()) {
                            this.success = false;
                            this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
                            return;
                        } else {
                            this.last.setRightChild(e);
                        }
                        break;
                    }
                    case bracket: {
                        // "(" after an operator opens a group as its right child; ")" there, as in
                        // "(1 + )", is rejected.
                        if (e.getBracket().equals(ExpressionElementBracket.startBracket)) {
                            this.last.setRightChild(e);
                        } else {
                            this.success = false;
                            this.errorMsg = this.last.toString() + "    " + ResourceUtil.getString("workflow.branchValidate.14");
                            return;
                        }
                        break;
                    }
                }
                break;
            }
        }
        // The new element becomes last, and root becomes the topmost ancestor reachable through
        // parent links from it, or the element itself when it has no parent.
        this.root = e;
        this.last = e;
        ExpressionElement t = e.getParentNode();
        while (t != null) {
            this.root = t;
            t = t.getParentNode();
        }
    }


    /**
     * Derives the value type of the whole tree and checks it against what the caller expects, then
     * lets the root run its own checks and copies their outcome into success and errorMsg.
     * Condition components must yield booleanValue; other components must yield the result type of
     * the formula type named by formulaType, although a text result accepts any value type. An
     * earlier failure or an empty tree returns the current success without checking.
     */
    public boolean validate(FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType) throws BusinessException {
        if (success && this.root != null) {
            Map<String, ExpressionElementValueType> valueTypeMap = new HashMap<String, ExpressionElementValueType>();
            // A fresh map is published under EXPRESSION_VALUE_TYPE for the type derivation and the
            // element checks, and removed before each normal return.
            AppContext.putThreadContext("EXPRESSION_VALUE_TYPE", valueTypeMap);

            ExpressionElementValueType type = this.root.parseValueType();
            if ("componentType_condition".equals(formulaComponentType)) {
                // A condition whose root yields any other type reports branchValidate.22 with the
                // expression text and skips the element checks.
                if (ExpressionElementValueType.booleanValue.equals(type)) {
                    this.root.validate(formBean, oFormBean, formulaComponentType, formulaType);
                    this.success = this.root.isSuccess();
                    this.errorMsg = this.root.getErrorMsg();
                } else {
                    this.success = false;
                    this.errorMsg = ResourceUtil.getString("workflow.branchValidate.22", this.root.toString());
                }
            } else {
                ExpressionFormulaType formula = ExpressionFormulaType.getTypeByKey(formulaType);
                // An unknown formula type key fails at once; the map is removed here because this
                // path returns before the common removal below.
                if (formula == null) {
                    this.success = false;
                    this.errorMsg = ResourceUtil.getString("form.formula.validate.error.label8");
                    AppContext.removeThreadContext("EXPRESSION_VALUE_TYPE");
                    return false;
                }

                ExpressionElementValueType resultType = formula.getResultType();
                // 公式结果类型为文本时不校验值类型，否则值类型须与结果类型一致
                if (resultType != ExpressionElementValueType.stringValue && resultType != type) {
                    this.success = false;
                    this.errorMsg = ResourceUtil.getString("form.formula.validate.error.label9", this.root.toString(), formula.getName());
                } else {
                    this.root.validate(formBean, oFormBean, formulaComponentType, formulaType);
                    this.success = this.root.isSuccess();
                    this.errorMsg = this.root.getErrorMsg();
                }
            }
            AppContext.removeThreadContext("EXPRESSION_VALUE_TYPE");
            return this.success;
        } else {
            return this.success;
        }
    }

    /**
     * 验证流程条件类型的公式内容是否正确
     * @param fb 主表的对象
     * @throws BusinessException
     */
    public List<FormulaValidateResultBean> validate4BizRedirect(FormBean fb) throws BusinessException {
        // Collects the root element's results for the given main-table form; an empty tree gives
        // an empty list that callers may add to.
        List<FormulaValidateResultBean> list = new ArrayList<FormulaValidateResultBean>();
        if (this.root != null) {
            list.addAll(this.root.validate4BizRedirect(fb));
        }
        return list;
    }

    /**
     * 处理接口表单里面的字段信息，在ExpressionElement中
     *
     * @param fb
     * @param serviceDetail
     * @param type
     * @throws BusinessException
     */
    public List<FormulaValidateResultBean> validate4BizRedirect(FormBean fb, MagicInterfaceDefineEntity serviceDetail, int type) throws BusinessException {
        // Before collecting, maps the interface definition's attributes to form fields by passing
        // serviceDetail and type to getAttributeToFormFields on the formApi4Cap4 bean, then hands
        // that map to the root; the bean is fetched only when the tree is not empty.
        List<FormulaValidateResultBean> list = new ArrayList<FormulaValidateResultBean>();
        if (this.root != null) {
            FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");
            Map<String, FormFieldBean> magicFields = formApi4Cap4.getAttributeToFormFields(serviceDetail, type);
            list.addAll(this.root.validate4BizRedirect(fb, magicFields));
        }
        return list;
    }

  /*
   * 将表达式翻译为检查规则中的表达式
   * @param formBean
   * @throws BusinessException
   */
    public String validate4CheckRule(FormBean formBean) throws BusinessException {
        // Returns the root's translation for check rules, or "" for an empty tree.
        if (this.root != null) {
            return this.root.translateFormula(formBean);
        }
        return "";
    }

    public String replaceFieldWithValue(FormBean formBean,Map<String,Object> data) throws BusinessException {
        // The work is done by the root element's replaceFieldWithValue; this method returns "" in
        // every case, so callers cannot read a result from it.
        if (this.root != null) {
            this.root.replaceFieldWithValue(formBean,data);
        }
        return "";
    }


    @Override
    public String toString() {
        // An empty tree prints as an empty string; otherwise the root element's text is returned.
        if (this.root == null) {
            return "";
        } else {
            return root.toString();
        }
    }

    public ExpressionElement getRoot() {
        return root;
    }

    /**
     * Setting root or last directly bypasses addElement, which expects last to be the most
     * recently linked element and root the top of its ancestors.
     */
    public void setRoot(ExpressionElement root) {
        this.root = root;
    }

    public ExpressionElement getLast() {
        return last;
    }

    public void setLast(ExpressionElement last) {
        this.last = last;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Setting this back to true lets addElement link elements again after a failure; errorMsg is
     * left as it was.
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public boolean isSubFieldCanUseWithoutFunction() {
        return subFieldCanUseWithoutFunction;
    }

    /**
     * Within this class the flag is read only by the constructors, so changing it after
     * construction does not affect the tree already built.
     */
    public void setSubFieldCanUseWithoutFunction(boolean subFieldCanUseWithoutFunction) {
        this.subFieldCanUseWithoutFunction = subFieldCanUseWithoutFunction;
    }

}
