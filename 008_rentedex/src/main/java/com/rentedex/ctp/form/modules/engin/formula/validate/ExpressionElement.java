/*
 * Builds, type-checks, validates and renders formula expressions held as a binary tree of nodes. A
 * caller feeds tokens into addElement one by one, and that method places each new node by operator
 * priority and bracket state, keeping parentNode links in step through setLeftChild and
 * setRightChild. parseValueType works out result types bottom-up. validate walks the tree and
 * stops at the first structural or type error, copying the child's success flag and errorMsg up to
 * the parent. validate4BizRedirect collects redirect-specific results instead of stopping, and
 * translateFormula produces readable, localized text; both hand function nodes to the function
 * object looked up by name.
 */
package com.rentedex.ctp.form.modules.engin.formula.validate;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.bean.FormValidateResultBean;
import com.rentedex.ctp.form.bean.FormValidateResultBean.RedirectFieldComEnum;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionElementType;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 公式实体类，以二叉树的方式存储公式（根据运算符的优先级，先执行左边的子节点）
 */
public class ExpressionElement extends BasePO {

	private static final long serialVersionUID = -8171032927182294821L;

	/**
	 * Selects the branch taken in every switch below; setValue(value, fb, ofb) reads it, so it
	 * must be set first.
	 */
	private ExpressionElementType type;

	/**
	 * Raw token text: the symbol printed by toString for operators, the full "name(params)" text
	 * for functions, the literal text for leaves.
	 */
	private String value;

	/**
	 * Declared type of a leaf; parseValueType returns it unchanged for every non-operator,
	 * non-bracket node.
	 */
	private ExpressionElementValueType valueType;

	/**
	 * Only read when type is operator; isFlag() separates two-operand operators from those checked
	 * through the right child alone.
	 */
	private ExpressionElementOperator operator;

	private ExpressionElementBracket bracket;

	/**
	 * For an operator, the left operand; for a start bracket, the enclosed expression.
	 */
	private ExpressionElement leftChild;

	/**
	 * For an operator, the right operand; for a start bracket, its matching end bracket once the
	 * bracket is closed.
	 */
	private ExpressionElement rightChild;

	/**
	 * Set by the parent's setLeftChild or setRightChild; addElement climbs it to hand tokens
	 * upward and to splice nodes in.
	 */
	private ExpressionElement parentNode;

	/**
	 * Starts true and is set false at the first error found on this node; addElement ignores
	 * further tokens once it is false.
	 */
	private boolean success = true;

	private String errorMsg;
	
	/**
	 *对应公式的组件类型
	 */
	private String formulaComponentType;
	
	/**
	 * 对应公式的类型，如 varchar
	 */
	private String formulaType;
	
	/**
	 * The formulaType stored here is what parseValueType reads, while validate takes its own
	 * formulaComponentType and formulaType arguments.
	 */
	public ExpressionElement(String formulaComponentType, String formulaType){
		this.formulaComponentType = formulaComponentType;
		this.formulaType = formulaType;
	}
	
	/**
	 * Recomputes types recursively on every call and, as a side effect, sets success=false and
	 * errorMsg on this node when operand types don't fit; it returns null for unmatched operator
	 * cases and for operators that end up with no right child.
	 */
	public ExpressionElementValueType parseValueType() {
		ExpressionElementValueType result = null;
		switch (getType()) {
		case operator: {
			switch (operator) {
			case plus:{
				if(leftChild != null && rightChild != null) {
					// A string on either side makes the sum a string, e.g. "a" + 1 gives
					// stringValue. In a non-varchar formula the sum is a number without checking
					// child types.
					if (ExpressionElementValueType.stringValue.equals(leftChild.parseValueType())
							|| ExpressionElementValueType.stringValue.equals(rightChild.parseValueType())) {
						// 如果 + 两边其中一个是字符串
						return ExpressionElementValueType.stringValue;
					}else if (!"formulaType_varchar".equals(formulaType)){
						// + 两边 非字符串的字符求和，所以结果是 数字
						return ExpressionElementValueType.numberValue;
					}else{
						// 字符串拼接时，两边不支持 日期+日期
						if ((ExpressionElementValueType.date.equals(leftChild.parseValueType()) || ExpressionElementValueType.datetime.equals(leftChild.parseValueType()))
								&& (ExpressionElementValueType.date.equals(rightChild.parseValueType()) || ExpressionElementValueType.datetime.equals(rightChild.parseValueType()))
								) {
							// Date plus date in a varchar formula is flagged, but stringValue is
							// still returned so the parent keeps checking.
							this.success = false;
							this.errorMsg = "字符串组合不支持两个日期(时间)类型的函数直接相加！";
						}
						return ExpressionElementValueType.stringValue;
					}
				}
				}
			// Plus arrives here only when a child is missing; every case from here to and/or needs
			// both children, so such a node drops through to the right-child check below.
			case minus:
			case multiplication:
			case division: {
				if (leftChild != null && rightChild != null) {
					ExpressionElementValueType leftValueType = leftChild.parseValueType();
					ExpressionElementValueType rightValueType = rightChild.parseValueType();
					// Plus with both children has already returned, so this check covers minus,
					// multiplication and division.
					if(operator != ExpressionElementOperator.plus && (ExpressionElementValueType.stringValue.equals(leftValueType) || ExpressionElementValueType.stringValue.equals(rightValueType))){
						this.success = false;
						this.errorMsg = "字符串拼接不能用 + 以外的运算符！";
					}
					boolean left = ExpressionElementValueType.numberValue.equals(leftValueType);
					boolean right = ExpressionElementValueType.numberValue.equals(rightValueType);
					// Both operands are checked; if both fail, the right child's message is the
					// one kept. numberValue is returned either way, so the parent still sees a
					// number.
					if (!left) {
						success = false;
						errorMsg = ResourceUtil.getString("workflow.branchValidate.46", leftChild.toString());
					}
					if (!right) {
						success = false;
						errorMsg = ResourceUtil.getString("workflow.branchValidate.46", rightChild.toString());
					}
					return ExpressionElementValueType.numberValue;
				}
			}
			case lessThan:
			case lessThanOrEqual:
			case greaterThan:
			case greaterThanOrEqual:
			case equal:
			case notEqual:
			case equalSingle:
			{
				if (leftChild != null && rightChild != null) {
					ExpressionElementValueType left = leftChild.parseValueType();
					ExpressionElementValueType right = rightChild.parseValueType();

					// Checking is skipped when the right side is the null literal or when both
					// sides are date or datetime, so a date may be compared with a datetime.
					if (!(right == ExpressionElementValueType.nullValue || 
							(left.isDateOrDateTimeType() && right.isDateOrDateTimeType()))) {//两边都是日期时不比较类型
						// The one mismatch allowed is a numeric form field or function on the left
						// against a string variable (userField) on the right.
						if(left != right) {
							// 字段或函数(数字)与变量(字符串)比较时放行
							if (!(
									(leftChild.getType() == ExpressionElementType.formField || leftChild.getType() == ExpressionElementType.function)
									&& (rightChild.getType() == ExpressionElementType.userField && ExpressionElementValueType.numberValue == left && ExpressionElementValueType.stringValue == right)
								    )) {
								success = false;
								errorMsg = leftChild.toString() + "和" + rightChild.toString() + "的类型不一致，不能比较";
							}
						}
					}
					return ExpressionElementValueType.booleanValue;
				}
			}
			case and:
			case or:
			case xor:{
				if(leftChild != null && rightChild != null){
					// Both operands must be boolean; as above, the right child's message wins when
					// both fail.
					boolean left = ExpressionElementValueType.booleanValue.equals(leftChild.parseValueType());
					boolean right = ExpressionElementValueType.booleanValue.equals(rightChild.parseValueType());
					if(!left){
						success = false;
						errorMsg = ResourceUtil.getString("workflow.branchValidate.22", leftChild.toString());
					}
					if(!right){
						success = false;
						errorMsg = ResourceUtil.getString("workflow.branchValidate.22", rightChild.toString());
					}
					return ExpressionElementValueType.booleanValue;
				}
			}
			// Break leads to the right-child check after this switch, the same check used for not.
			break;
			case not :
				break;
			// Any other operator returns null.
			default:
				return result;
			}
			// not 运算及左右子节点不全的运算符，只按右子节点校验
			if(rightChild != null){
				// Unary form: the right operand must be boolean, e.g. not (a > 1) passes and not 5
				// is flagged. With no right child the method returns null.
				boolean left = ExpressionElementValueType.booleanValue.equals(rightChild.parseValueType());
				if(!left){
					success = false;
					errorMsg = ResourceUtil.getString("workflow.branchValidate.48", toString()) + ",    " + ResourceUtil.getString("workflow.branchValidate.22", rightChild.toString());
				}
				return ExpressionElementValueType.booleanValue;
			}
		}
			break;
		case numberFinal:
		case dateFinal:
		case dateTimeFinal:
		case string:
		case function:
		case formField:
		case userField:
		case systemvar:
			// Leaves report the valueType they were given.
			result = valueType;
			break;
		// A start bracket takes the type of the expression it encloses. An end bracket has no left
		// child and returns its own valueType.
		case bracket:{
			if(leftChild != null) {
				result = leftChild.parseValueType();
			} else {
				result = valueType;
			}
		}
			break;
		}
		return result;
	}
	
	/**
	 * 对表单重定向相关的验证
	 */
	public List<FormulaValidateResultBean> validate4BizRedirect(FormBean fb) throws BusinessException {
		// Gathers every problem into the list instead of stopping at the first, unlike validate.
		List<FormulaValidateResultBean> list = new ArrayList<FormulaValidateResultBean>();
		switch (getType()) {
			case operator : {
				// Only two-operand operators with both sides present are checked. For any other
				// operator node nothing beneath it is visited.
				if (operator.isFlag() && leftChild != null && rightChild != null) {
					//如果是 字段 运算符 字符串值 的形式，需要验证组织或项目控件的值
					if (leftChild.getType() == ExpressionElementType.formField && rightChild.getType() == ExpressionElementType.string) {
						// Field bean cached by setValue(value, fb, ofb); when it is null the value
						// check is skipped, but both children are still visited.
						FormFieldBean fieldBean = (FormFieldBean)leftChild.getExtraAttr(PARAM_FIELD_BEAN);
						if(fieldBean != null) {
							String inputType = fieldBean.getFinalInputType();
							// For external-data fields, the input type of the underlying field
							// decides which check runs.
							if(FormFieldComEnum.OUTWRITE == fieldBean.getInputTypeEnum()) {//外部数据
								inputType = fieldBean.getOutwriteFieldInputType().getKey();
							}
							// Project controls have their own value check. Other controls are
							// checked only if their input type maps to a RedirectFieldComEnum and
							// the literal passes validateString4Ids.
							if(FormFieldComEnum.EXTEND_PROJECT.getKey().equals(inputType)) {
								List<FormulaValidateResultBean> list4Project = FormulaFunctionUitl.validateProject4BizRedirect(fb, fieldBean, rightChild.value);
								list.addAll(list4Project);
							}else {
								RedirectFieldComEnum en = FormValidateResultBean.RedirectFieldComEnum.getEnumByKey(inputType);
								if(en != null && FormulaFunctionUitl.validateString4Ids(rightChild.value, false)) {
									list.addAll(FormulaFunctionUitl.validateMultOrgValueIsMatch4BizRedirect(fb, fieldBean, en, rightChild.value));
								}
							}
						}
					}
					//左右子节点都需要验证，所以不分先后
					list.addAll(leftChild.validate4BizRedirect(fb));
					list.addAll(rightChild.validate4BizRedirect(fb));
				}
				break;
			}
			case function :{
				// 按第一个 ( 拆出函数名和参数串
				int index = this.value.indexOf("(");
				String functionName = "", paramString = "";
				if (index < 0) {
					functionName = value;
					paramString = "";
				} else {
					functionName = value.substring(0, index);
					// Example: "f(x, y)" gives index 1, name "f" and params "x, y". The last
					// character is dropped whatever it is.
					paramString = value.substring(index + 1, value.length() - 1).trim();
				}
				// Parameter checking is delegated to the function object, which returns its own
				// result list.
				List<FormulaValidateResultBean> list4fun = FormulaFunctionUitl.getFunctionById(functionName).procValidateFormulaStr4BizImport(paramString, fb);
				list.addAll(list4fun);
				break;
			}
			// Leaves and brackets just pass the check down to whichever children exist.
			default :
				//其他类型只需要左右子节点做递归验证即可
				if (leftChild != null) {
					list.addAll(leftChild.validate4BizRedirect(fb));
				}
				if (rightChild != null) {
					list.addAll(rightChild.validate4BizRedirect(fb));
				}
				break;
		}
		return list;
	}
	
	private String getI18nString(String key, String ...values) {
		// Example: operator plus looks up "form.baseinfo.formula.validate.translate.plus" with the
		// translated left and right sides as parameters.
		return ResourceUtil.getStringByParams("form.baseinfo.formula.validate.translate."+key, values);
	}

	/**
	 * Recursively builds display text, escaping leaf text for HTML and filling localized operator
	 * templates with the children's translations.
	 */
	public String translateFormula(FormBean formBean) throws BusinessException {
		StringBuilder sb = new StringBuilder();
		switch (getType()) {
		case string:{
			// The literal "null" is shown with its localized label instead of the raw text.
			if("null".equals(getValue())) {
				// null值的描述要另外处置
				return ResourceUtil.getString("form.formula.engin.null.label");
			}else if(getValue().contains("::")) {
				// Values containing "::" are converted to their display name.
				return FormulaFunctionUitl.getIdOrNameFromFormula(getValue(), true);//转换成名称
			}
		}	
		// Any other string falls through to here and is output HTML-escaped like the other leaves.
		case systemvar:
		case numberFinal:
		case dateFinal:
		case dateTimeFinal:
		case formField:
		case userField:
			sb.append(Strings.toHTML(getValue()));break;
		case operator: {
			switch (operator) {
			case plus: 
			case minus: 
			case multiplication: 
			case division: 
			case lessThan: 
			case lessThanOrEqual: 
			case greaterThan: 
			case greaterThanOrEqual: 
			case equal: 
			case and: 
			case or: 
			case notEqual:
			case equalSingle:{
				sb.append(getI18nString(operator.name(), leftChild.translateFormula(formBean), rightChild.translateFormula(formBean)));
				break;
			}
			case not :{
				// Not has only a right operand, so its template receives a single parameter.
				sb.append(getI18nString(operator.name(), rightChild.translateFormula(formBean)));
			}
				break;
			// Xor produces no text.
			case xor:
				break;
			}
		}
			break;
		case bracket: {
			if (ExpressionElementBracket.startBracket == bracket) {
				// The right child of a start bracket is its end bracket, whose translation is "】",
				// so the output reads 【…】.
				sb.append("【").append(leftChild.translateFormula(formBean)).append(rightChild.translateFormula(formBean));
			}
			else {
				return "】";
			}
		}
			break;
		case function: {
			// 按第一个 ( 拆出函数名和参数串
			int index = this.value.indexOf("(");
			String functionName = "", paramString = "";
			if (index < 0) {
				functionName = value;
				paramString = "";
			} else {
				functionName = value.substring(0, index);
				paramString = value.substring(index + 1, value.length() - 1).trim();
			}
			String s = FormulaFunctionUitl.getFunctionById(functionName).translateFormula(paramString, formBean);
			sb.append(s);
			break;
		}
		}
		return sb.toString();
	}

	/**
	 * Fails fast: returns false at the first problem, leaving success and errorMsg on this node
	 * copied from the failing descendant, so the root carries the message. Leaves other than zero
	 * divisors and unknown form fields return true.
	 */
	public boolean validate(FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType)
			throws BusinessException {
		switch (getType()) {
		case operator: {
			if (operator.isFlag()) {
				// When the left operand is missing, the message quotes the parent's text if there
				// is a parent, for more context.
				if (leftChild == null) {
					success = false;
					errorMsg = (parentNode == null ? toString() : parentNode.toString())
							+ ResourceUtil.getString("workflow.branchValidate.17");
					return false;
				}
				if (rightChild == null) {
					success = false;
					errorMsg = toString() + ResourceUtil.getString("workflow.branchValidate.14");
					return false;
				}
				// Children are validated before types are compared, so a structural error inside
				// an operand is reported ahead of a type mismatch.
				leftChild.validate(formBean, oFormBean, formulaComponentType, formulaType);
				if (!leftChild.success) {
					success = leftChild.isSuccess();
					errorMsg = leftChild.getErrorMsg();
					return false;
				}
				rightChild.validate(formBean, oFormBean, formulaComponentType, formulaType);
				if (!rightChild.success) {
					success = rightChild.isSuccess();
					errorMsg = rightChild.getErrorMsg();
					return false;
				}
				// parseValueType may set the children's success flags again, but those flags are
				// not re-read after this point.
				ExpressionElementValueType leftType = leftChild.parseValueType();
				ExpressionElementValueType rightType = rightChild.parseValueType();
				
				//仅条件检验中，主表字段才可以与明细表字段进行比较
				if("conditionType_sql".equals(formulaType)){
					// aPattern finds text such as "{a" followed by four or more digits and a
					// character, bPattern the same with "b"; both are compiled on each call.
					Pattern aPattern = Pattern.compile("\\{a\\d{4,}\\.");
					Pattern bPattern = Pattern.compile("\\{b\\d{4,}\\.");
					// A field matching aPattern on either side must face an operand that matches
					// bPattern, otherwise the comparison is rejected.
					if( (leftChild.getType() == ExpressionElementType.formField && aPattern.matcher(leftChild.toString()).find() && !bPattern.matcher(rightChild.toString()).find())
							|| (!bPattern.matcher(leftChild.toString()).find() && aPattern.matcher(rightChild.toString()).find() && rightChild.getType() == ExpressionElementType.formField)){	
						success = false;
						errorMsg = ResourceUtil.getString("form.formula.validate.field.not.only.a");
						return false;
					}
					
					// A variable on the left is rejected unless at least one side is numeric, e.g.
					// variable = 'x' fails and variable > 3 passes when the right side is a
					// number.
					if(leftChild.getType() == ExpressionElementType.userField && leftType != ExpressionElementValueType.numberValue &&
							rightType != ExpressionElementValueType.numberValue){	
						success = false;
						errorMsg = "条件公式中运算符 " + getValue() + " 左边不能是变量！ ";
						return false;
					}
					
					//明细表字段之间只能同表比较
					if( leftChild.getType() == ExpressionElementType.formField && rightChild.getType() == ExpressionElementType.formField 
						&& bPattern.matcher(leftChild.toString()).find() && bPattern.matcher(rightChild.toString()).find()){
						// Both sides match bPattern here; the owning tables are compared only when
						// both cached beans exist and neither is a master field.
						FormFieldBean leftFormFieldBean = (FormFieldBean)leftChild.getExtraAttr(PARAM_FIELD_BEAN);
						FormFieldBean rightFormFieldBean = (FormFieldBean)rightChild.getExtraAttr(PARAM_FIELD_BEAN);
						if(null != leftFormFieldBean && !leftFormFieldBean.isMasterField() && null != rightFormFieldBean && !rightFormFieldBean.isMasterField()){
							if(!leftFormFieldBean.getOwnerTableName().equals(rightFormFieldBean.getOwnerTableName())){
								success = false;
								errorMsg = leftChild.toString() + ResourceUtil.getString("form.formula.validate.field.and") + rightChild.toString() + ResourceUtil.getString("form.formula.validate.field.not.same.table");
								return false;
							}
						}
					}
				}

				// In condition components, a radio or select field compared with a non-field,
				// non-variable value is rejected so that the extend button is used instead.
				if ("componentType_condition".equals(formulaComponentType)) {// 条件组件中，左边是字段而右边不是字段时，要检查字段的类型
					if (leftChild.getType() == ExpressionElementType.formField
							&& rightChild.getType() != ExpressionElementType.formField) {
						FormFieldBean ffb;
						if (leftChild.getExtraAttr(PARAM_FIELD_BEAN) != null && ExpressionElementType.userField != rightChild.getType()) {
							ffb = (FormFieldBean) leftChild.getExtraAttr(PARAM_FIELD_BEAN);
							FormFieldComEnum fcb = FormFieldComEnum.getEnumByKey(ffb.getFinalInputType());
							if (fcb == FormFieldComEnum.RADIO || fcb == FormFieldComEnum.SELECT) {
								success = false;
								errorMsg = "请用 extend 按钮设置字段 " + leftChild.toString() + " 的条件式！";
								return false;
							}
						}
					}
				}
				
				// The null literal may only appear with equal, notEqual or equalSingle, e.g. a >
				// null fails.
				if(rightType == ExpressionElementValueType.nullValue) {
					if(this.operator != ExpressionElementOperator.equal
							  && this.operator != ExpressionElementOperator.notEqual
							  && this.operator != ExpressionElementOperator.equalSingle) {
						success = false;
						errorMsg = "空置：null 不能参与该运算符 " + getValue() + "  的比较！";
						return false;
					}
				} else if (!"formulaType_varchar".equals(formulaType) 
						&& !(rightType.isDateOrDateTimeType() && leftType.isDateOrDateTimeType())) {
					// Outside varchar formulas, and unless both sides are dates, types must match
					// exactly, with the same number-field-against-string-variable exception as in
					// parseValueType.
					if (!(rightType.equals(leftType))) {// 类型不同时，仅放行字段或函数(数字)与变量(字符串)的比较
						if(!(
								(leftChild.getType() == ExpressionElementType.formField || leftChild.getType() == ExpressionElementType.function)
								&& (rightChild.getType() == ExpressionElementType.userField && ExpressionElementValueType.numberValue == leftType && ExpressionElementValueType.stringValue == rightType)
							    )) {
							success = false;
							errorMsg = toString() + " " + ResourceUtil.getString("form.formula.validate.field.operators") + " " + getValue() + " " + ResourceUtil.getString("form.formula.validate.field.type.different");
							return false;
						}
					}
				}
			} else {
				// A single-operand operator needs a right child, and only that child is validated.
				if (rightChild == null) {
					success = false;
					errorMsg = (parentNode == null ? toString() : parentNode.toString()) + ResourceUtil.getString("workflow.branchValidate.14");
					return false;
				}
				rightChild.validate(formBean, oFormBean, formulaComponentType, formulaType);
				if (!rightChild.success) {
					success = rightChild.isSuccess();
					errorMsg = rightChild.getErrorMsg();
					return false;
				}
			}
				break;
		}
		case numberFinal: {
			// A right operand of a division that matches the zero pattern, such as "0", "000" or
			// "0.00", is rejected as division by zero.
			if (value.matches("^0+(.0+)?$") && parentNode != null && parentNode.getRightChild().equals(this)
					&& ExpressionElementOperator.division.equals(parentNode.getOperator())) {
				success = false;
				errorMsg = ResourceUtil.getString("workflow.branchValidate.42");
				return false;
			}
		}
			break;
		case function: {
			// 按第一个 ( 拆出函数名和参数串
			int index = this.value.indexOf("(");
			String functionName = "", paramString = "";
			if (index < 0) {
				functionName = value;
				paramString = "";
			} else {
				functionName = value.substring(0, index);
				paramString = value.substring(index + 1, value.length() - 1).trim();
			}
			// The function object checks its own parameters; this node's success flag is not
			// changed by the call.
			FormulaFunctionUitl.getFunctionById(functionName).validate(paramString, formBean, oFormBean, formulaComponentType, formulaType);
		}
			break;
		case formField: {
			// An unknown field fails here. A known field falls through to the userField break.
			if (!FormulaFunctionUitl.isFormField(value, formBean, oFormBean, true)) {
				this.errorMsg = ResourceUtil.getString("workflow.branchValidate.16") + ": " + value;

				this.success = false;
				return false;
			}
		}
		case userField: {
			break;
		}
		case bracket: {
			// End brackets carry no children and always pass.
			if (ExpressionElementBracket.endBracket.equals(bracket)) {
				return true;
			}
			// A start bracket needs both its contents (left) and its closing bracket (right)
			// before its children are checked.
			if (leftChild == null) {
				success = false;
				errorMsg = (parentNode == null ? toString() : parentNode.toString()) + ResourceUtil.getString("workflow.branchValidate.47");
				return false;
			}
			if (rightChild == null) {
				success = false;
				errorMsg = (parentNode == null ? toString() : parentNode.toString()) + ResourceUtil.getString("workflow.branchValidate.11");
				return false;
			}
			leftChild.validate(formBean, oFormBean, formulaComponentType, formulaType);
			if (!leftChild.success) {
				success = leftChild.isSuccess();
				errorMsg = leftChild.getErrorMsg();
				return false;
			}
			rightChild.validate(formBean, oFormBean, formulaComponentType, formulaType);
			if (!rightChild.success) {
				success = rightChild.isSuccess();
				errorMsg = rightChild.getErrorMsg();
				return false;
			}
		}
		}
		return true;
	}

	/**
	 * Inserts the next token relative to this node, which is the last node placed. The method
	 * returns nothing, so a node that becomes the new root is reachable only through parentNode
	 * links. Once an error is recorded on a node, it accepts no further tokens.
	 */
	public void addElement(ExpressionElement e) {
		if (e == null) {
			return;
		}
		if (!success) {
			return;
		}
		switch (getType()) {
		case operator: {
			switch (e.getType()) {
			case operator: {
				// If this node's priority value is greater, e takes this node's current right
				// operand as its own left and becomes the new right child: a ○ b followed by ●
				// becomes a ○ (b ● …).
				if (getOperator().getPriority() > e.getOperator().getPriority()) {// 插入节点成为本节点的右子叶
					if (getRightChild() == null) {
						setRightChild(e);
					} else {
						e.setLeftChild(getRightChild());
						setRightChild(e);
					}
				} else if (getOperator().getPriority() == e.getOperator().getPriority()) {// 插入节点取代本节点的位置，本节点成为其左子
					if (parentNode != null) {
						if (this.equals(parentNode.getRightChild())) {
							parentNode.setRightChild(e);
						} else {
							parentNode.setLeftChild(e);
						}
					}
					e.setLeftChild(this);
				} else {
					// With a smaller priority value, e either becomes the root above this node or
					// goes up to the parent for another comparison.
					if (parentNode == null) {// 如果没有,则变新节点成为根节点
						e.setLeftChild(this);
					} else { // 否则把插入节点交给父节点处理
						parentNode.addElement(e);
					}
				}
			}
				break;
			case formField:
			case function:
			case systemvar:
			case string:
			case numberFinal:
			case dateFinal:
			case dateTimeFinal:
			case userField:{// 插入右子
				// A value after an operator becomes its right operand, replacing any right child
				// already there.
				setRightChild(e);
			}
				break;
			case bracket: {
				// An open bracket becomes the right operand. A close bracket climbs the tree until
				// a start bracket that can take it.
				if (e.getBracket().equals(ExpressionElementBracket.startBracket)) {// 插入右子
					setRightChild(e);
				} else {// 右括号交给父节点处理
					if (parentNode == null) {
						success = false;
						errorMsg = toString() + " " + ResourceUtil.getString("workflow.branchValidate.11");
						return;
					}
					parentNode.addElement(e);
				}
			}
				break;
			}
		}
			break;
		case numberFinal:
		case dateFinal:
		case dateTimeFinal:
		case systemvar:
		case string:
		case function:
		case formField:
		case userField:
		{
			switch (e.getType()) {
			case operator: {
				// A leaf followed by a two-operand operator becomes that operator's left operand.
				// Under a bracket, the operator takes the leaf's slot as the bracket's contents,
				// and under another operator, the parent settles precedence.
				if (e.getOperator().isFlag()) {// 成为父节点
					if (parentNode == null) {
						e.setLeftChild(this);
					} else {
						switch (parentNode.getType()) {
						case bracket: {
							parentNode.setLeftChild(e);
							e.setLeftChild(this);
						}
							break;
						case operator: {
							parentNode.addElement(e);
						}
							break;
						}
					}
				} else {
					// A single-operand operator cannot follow a value.
					success = false;
					errorMsg = (getParentNode() == null ? toString() : getParentNode().toString()) + " "
							+ ResourceUtil.getString("workflow.branchValidate.14");
					return;
				}
			}
				break;
			case formField:
			case function:
			case systemvar:
			case string:
			case numberFinal:
			case dateFinal:
			case dateTimeFinal:
			case userField:{
				// Two values in a row, or a value followed by an open bracket, are rejected.
				success = false;
				errorMsg = toString() + "    " + ResourceUtil.getString("workflow.branchValidate.15");
				return;
			}
			case bracket: {
				if (e.getBracket().equals(ExpressionElementBracket.startBracket)) {
					success = false;
					errorMsg = toString() + "    " + ResourceUtil.getString("workflow.branchValidate.15");
					return;
				} else {
					if (parentNode == null) {
						success = false;
						errorMsg = toString() + " " + ResourceUtil.getString("workflow.branchValidate.11");
						return;
					}
					parentNode.addElement(e);
				}
			}
				break;
			}
		}
			break;
		case bracket: {
			switch (e.getType()) {
			case systemvar:
			case formField:
			case function:
			case string:
			case numberFinal:
			case dateFinal:
			case dateTimeFinal:
			case userField:{
				if (getBracket().equals(ExpressionElementBracket.startBracket)) {// 插在左子节点
					setLeftChild(e);
				} else {// 右括号后不能直接跟值
					// A value directly after a closing bracket is rejected.
					success = false;
					errorMsg = getParentNode().toString() + " " + ResourceUtil.getString("workflow.branchValidate.14");
					return;
				}
			}
				break;
			case operator: {
				// An operator after a closed bracket is handed to the parent, or fails when there
				// is no parent.
				if (getBracket().equals(ExpressionElementBracket.endBracket)) {// 右括号后的运算符交给父节点处理
					if (parentNode == null) {
						success = false;
						errorMsg = toString() + " " + ResourceUtil.getString("workflow.branchValidate.11");
						return;
					}
					parentNode.addElement(e);
				} else {
					if (getLeftChild() == null) {
						setLeftChild(e);
					} else if (getRightChild() == null) {
						e.setLeftChild(getLeftChild());
						setLeftChild(e);
					} else if (parentNode == null) {
						// A closed bracket at the root is placed beneath the operator as its left
						// operand.
						e.setLeftChild(this);
					} else {
						parentNode.addElement(e);
					}
				}
			}
				break;
			case bracket: {
				if (getBracket().equals(ExpressionElementBracket.startBracket)) {
					// An open bracket inside an open bracket becomes nested contents.
					if (e.getBracket().equals(ExpressionElementBracket.startBracket)) {
						setLeftChild(e);
					} else {
						// The first close bracket closes this bracket. A further one goes up, and
						// with no parent it is reported as unmatched.
						if (rightChild == null) {
							setRightChild(e);
						} else if (parentNode == null) {
							success = false;
							errorMsg = toString() + " " + ResourceUtil.getString("workflow.branchValidate.11");
							return;
						} else {
							parentNode.addElement(e);
						}
					}
				} else {
					// A closed bracket cannot be followed by an open one, and a further close
					// bracket is passed up.
					if (e.getBracket().equals(ExpressionElementBracket.startBracket)) {
						success = false;
						errorMsg = toString() + " " + ResourceUtil.getString("workflow.branchValidate.15");
						return;
					} else {
						if (parentNode == null) {
							success = false;
							errorMsg = toString() + "    " + ResourceUtil.getString("workflow.branchValidate.11");
							return;
						}
						parentNode.addElement(e);
					}
				}
			}
				break;
			}
		}
			break;
		}
	}

	@Override
	public String toString() {
		switch (getType()) {
		case operator:
			return (leftChild != null ? leftChild.toString() : "") + " " + value + " " + (rightChild != null ? rightChild.toString() : "");
		case function:
		case formField:
		case userField:
		case systemvar :
		case string:
		case numberFinal:
		case dateFinal:
		case dateTimeFinal:
			return value;
		case bracket:
			if (bracket.equals(ExpressionElementBracket.startBracket)) {
				// A start bracket prints itself, its contents and its end bracket, so "(a + b)" is
				// reproduced in full.
				return value + (leftChild != null ? leftChild.toString() : "") + (rightChild != null ? rightChild.toString() : "");
			}
			return value;
		}
		// Reached when type matches no case.
		return "";
	}

	public ExpressionElementValueType getValueType() {
		return valueType;
	}

	public void setValueType(ExpressionElementValueType valueType) {
		this.valueType = valueType;
	}

	public ExpressionElementType getType() {
		return type;
	}

	public void setType(ExpressionElementType type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * 设置值，字段类型时同时缓存字段信息
	 * @param value 当前值
	 * @param fb 做字段获取用
	 * @param ofb 做字段获取用
	 */
	public void setValue(String value, FormBean fb, FormBean ofb) throws BusinessException {
		// The field bean is cached under PARAM_FIELD_BEAN even when the lookup returns null, and
		// validate and validate4BizRedirect later read it.
		setValue(value);
		//如果是字段类型，缓存一份字段信息，省得用的时候再解析一次
		if(this.getType() == ExpressionElementType.formField) {
			FormFieldBean ffb = FormulaFunctionUitl.getFormFieldBeanFromFormula(value, fb, ofb, false);
			this.putExtraAttr(PARAM_FIELD_BEAN, ffb);
		}
	}

	public ExpressionElementOperator getOperator() {
		return operator;
	}

	public void setOperator(ExpressionElementOperator operator) {
		this.operator = operator;
	}

	public ExpressionElement getLeftChild() {
		return leftChild;
	}

	/**
	 * Also points the new child's parentNode here; a replaced child keeps its old parentNode link.
	 */
	public void setLeftChild(ExpressionElement leftChild) {
		this.leftChild = leftChild;
		if (leftChild != null) {
			leftChild.setParentNode(this);
		}
	}

	public ExpressionElement getRightChild() {
		return rightChild;
	}

	public void setRightChild(ExpressionElement rightChild) {
		this.rightChild = rightChild;
		if (rightChild != null) {
			rightChild.setParentNode(this);
		}
	}

	public ExpressionElement getParentNode() {
		return parentNode;
	}

	public void setParentNode(ExpressionElement parentNode) {
		this.parentNode = parentNode;
	}

	public ExpressionElementBracket getBracket() {
		return bracket;
	}

	public void setBracket(ExpressionElementBracket bracket) {
		this.bracket = bracket;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getFormulaComponentType() {
		return formulaComponentType;
	}

	public String getFormulaType() {
		return formulaType;
	}
	
	/**
	 * 缓存字段信息的 key
	 */
	public static final String PARAM_FIELD_BEAN = "PARAM_FIELD_BEAN";

}
