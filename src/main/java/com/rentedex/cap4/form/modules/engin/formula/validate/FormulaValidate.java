/*
 * Checks and tokenizes form formula and condition expressions. The validate entry points first
 * check bracket and quote balance with validateBracketAndQuotes, then split the text into tokens
 * with parseToSimpleElement. The tokens go to an Expression or ExpressionMagic object, which
 * checks them against the form beans. Failures in validate and validateFormulaMagic are thrown as
 * BusinessException, so the boolean wrappers return true whenever they return at all. The
 * business-redirect variants collect result beans into a list instead, and parseToSimpleConditions
 * reuses the tokenizer to split a condition at top-level and keywords.
 */
package com.rentedex.cap4.form.modules.engin.formula.validate;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormFieldBean;
import com.rentedex.cap4.form.bean.FormulaValidateResultBean;
import com.rentedex.cap4.magic.po.MagicInterfaceDefineEntity;
import com.rentedex.cap4.magic.vo.MagicServiceDetail;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.modules.engin.formula.validate.ElementTypeUtil;
import com.rentedex.ctp.form.modules.engin.formula.validate.ValidateResult;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class FormulaValidate {

	/**
	 * Shorthand for the fuller condition overload below, with the sub-table flag false and no
	 * query id; a failed check throws rather than returning false.
	 */
	public static boolean validateCondition(String expression, FormBean formBean, FormBean oFormBean, String conditionType) throws BusinessException {
		return validate(expression, formBean, oFormBean, "componentType_condition", conditionType, false, null).isSuccess();
	}

	/**
	 * @param expression                      - 表达式
	 * @param formBean                        - 第一张表
	 * @param oFormBean                       - 第二张表
	 * @param conditionType                   1.0公式：方案---single_tab ，主细表 --- moduleType_newBus
	 *                                        2.0公式：主表---main 子表---sub 申请单---apply
	 * @param subFieldCanUseWithoutFunction   - 是否可以不用函数访问子表字段， 1.流程公式：true 只有空格（录入数据或启动流程、回退流程等） 和 审批单 ，其他类型false 2.查询的非期望值：false 3.查询的期望值false
	 * @param queryOrReportId                 表单查询时候使用，需要传递查询公式的Condition的id,非表单查询时，此处都传null。
	 */
	public static boolean validateCondition(String expression, FormBean formBean, FormBean oFormBean, String conditionType, boolean subFieldCanUseWithoutFunction, String queryOrReportId) throws BusinessException {
		return validate(expression, formBean, oFormBean, "componentType_condition", conditionType, subFieldCanUseWithoutFunction, queryOrReportId).isSuccess();
	}

	/**
	 * Same as the condition shorthand but tagged as a formula component; failures also arrive as a
	 * BusinessException.
	 */
	public static boolean validateFormula(String expression, FormBean formBean, FormBean oFormBean, String formulaType) throws BusinessException {
		return validate(expression, formBean, oFormBean, "componentType_formula", formulaType, false, null).isSuccess();
	}

	/**
	 * @param formulaType - 1.0公式：方案---single_tab ，主细表 --- moduleType_newBus
	 *                    2.0公式：主表---main 子表---sub 申请单---apply
	 */
	public static boolean validateFormula(String expression, FormBean formBean, FormBean oFormBean, String formulaType, boolean subFieldCanUseWithoutFunction) throws BusinessException {
		return validate(expression, formBean, oFormBean, "componentType_formula", formulaType, subFieldCanUseWithoutFunction, null).isSuccess();
	}

	/**
	 * Magic-form variant of validate: the same bracket and quote check and tokenizing, but
	 * ExpressionMagic checks the tokens against the magicDetail field map instead of a second
	 * form. A blank expression passes unchecked.
	 */
	public static boolean validateFormulaMagic(String expression, FormBean formBean, Map<String, FormFieldBean> magicDetail, String formulaType,
											   boolean checkSubFieldMethod, String formulaComponentType, String queryOrReportId) throws BusinessException {
		if (Strings.isNotBlank(expression)) {
			ValidateResult vr = validateBracketAndQuotes(expression);
			if (!vr.isSuccess()) {
				throw new BusinessException(vr.getMsg());
			}

			List<String> simpleElementList = parseToSimpleElement(expression);

			boolean success = true;
			int errorIndex = -1;
			String msg = "";

			if (simpleElementList != null && !simpleElementList.isEmpty()) {

				// 魔术表单公式
				ExpressionMagic e = new ExpressionMagic(simpleElementList, formBean, checkSubFieldMethod, formulaComponentType, formulaType, queryOrReportId, magicDetail);
				e.validate(formBean, magicDetail, formulaComponentType, formulaType);

				success = e.isSuccess();
				msg = e.getErrorMsg();
			}

			// errorIndex is never updated here, so a failed result carries -1 and only its message
			// reaches the exception.
			vr = new ValidateResult(success, msg, errorIndex);

			if (!vr.isSuccess()) {
				throw new BusinessException(vr.getMsg());
			}
		}

		return new ValidateResult(true, null, 0).isSuccess();
	}

	/**
	 * @param expression                          - 表达式
	 * @param formBean                            - 第一张表
	 * @param oFormBean                           - 第二张表
	 * @param subFieldCanUseWithoutFunction       - 是否可以不用函数访问子表字段，      1.流程公式：true 只有空格（录入数据或启动流程、回退流程等） 和 审批单 ，其他类型false     2.查询的非期望值：false     3.查询的期望值false
	 */
	public static ValidateResult validate(String expression, FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType, boolean subFieldCanUseWithoutFunction, String queryOrReportId) throws BusinessException {
		// Blank expressions, as Strings.isNotBlank judges them, skip every check and count as
		// valid.
		if (Strings.isNotBlank(expression)) {

			// Balance is checked first because parseToSimpleElement only rejects a stray ')' and
			// accepts unclosed brackets or quotes; the error position in the result is dropped and
			// only the message is thrown.
			ValidateResult vr = validateBracketAndQuotes(expression);
			if (!vr.isSuccess()) {
				throw new BusinessException(vr.getMsg());
			}

			List<String> simpleElementList = parseToSimpleElement(expression);

			vr = validateSimpleElement(expression, simpleElementList, formBean, oFormBean, formulaComponentType, formulaType, subFieldCanUseWithoutFunction, queryOrReportId);
			if (!vr.isSuccess()) {
				throw new BusinessException(vr.getMsg());
			}

		}
		return new ValidateResult(true, null, 0);
	}

	/**
	 * 业务配置中表单流程表单验证，校验表格操作-流程表单设置中的表达式内容输入合法性 不区分哪个表公式
	 * @param expression 流程表达式内容
	 * @param formBean   表单数据
	 * @return List<FormulaValidateResultBean>校验结果bean
	 * @throws BusinessException
	 */
	public static List<FormulaValidateResultBean> validateFormula4BizRedirect(String expression, FormBean formBean) throws BusinessException {
		return validateFormula4BizRedirect(expression, formBean, null);
	}

	/**
	 * 业务配置中表单流程表单验证，校验表格操作-流程表单设置中的表达式内容输入合法性 区分哪个表公式
	 * @param expression 流程表达式内容
	 * @param formBean   表单数据
	 * @param bFormBean  子表数据
	 * @return List<FormulaValidateResultBean>校验结果bean
	 * @throws BusinessException
	 */
	public static List<FormulaValidateResultBean> validateFormula4BizRedirect(String expression, FormBean formBean, FormBean bFormBean) throws BusinessException {
		List<FormulaValidateResultBean> list = new ArrayList<FormulaValidateResultBean>();
		if (Strings.isNotBlank(expression)) {
			//对流水号的函数进行过滤处理
			expression = expression.replaceAll("serialNumber\\s*\\(\\s*'.*'\\s*\\)\\s*", "''");
			List<String> simpleElementList = parseToSimpleElement(expression);
			// Findings from validate4BizRedirect are appended as beans rather than thrown, so a
			// blank expression yields an empty list.
			Expression e = new Expression(simpleElementList, formBean, bFormBean, false, "", "", "");
			list.addAll(e.validate4BizRedirect(formBean));
		}
		return list;
	}

	/**
	 * 业务配置中接口重定向，非表单、columns 校验
	 */
	public static List<FormulaValidateResultBean> validateMagicFormula4BizRedirect(String expression, FormBean formBean, MagicInterfaceDefineEntity entity, int type) throws BusinessException {
		List<FormulaValidateResultBean> list = new ArrayList<FormulaValidateResultBean>();

		if (Strings.isNotBlank(expression)) {

			//获取接口的column字典
			FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");
			MagicServiceDetail serviceDetail = formApi4Cap4.convert(entity);
			//字典: { name : businessName }
			Map<String, String> fieldMapper = formApi4Cap4.convertServiceAttrMapper(serviceDetail, type);

			//对流水号的函数进行过滤处理
			expression = expression.replaceAll("serialNumber\\s*\\(\\s*([^()]*)\\)\\s*", "''");
			List<String> simpleElementList = parseToSimpleElement(expression);
			Expression e = new Expression(simpleElementList, formBean, false, "", "", "", fieldMapper);
			list.addAll(e.validate4BizRedirect(formBean, entity, type));
		}
		return list;
	}


	/**
	 * No blank or balance check precedes tokenizing here, and the expression must be non-null
	 * because parseToSimpleElement reads its length.
	 */
	public static String getValidateErrorMSG4CheckRule(String expression, FormBean formBean) throws BusinessException {

		List<String> simpleElementList = parseToSimpleElement(expression);
		Expression e = new Expression(simpleElementList, formBean, null, false, "", "", "");
		return e.validate4CheckRule(formBean);
	}

	public static String replaceCurrentFieldWithValue(String expression, FormBean formBean, Map<String, Object> data) throws BusinessException {
		List<String> simpleElementList = parseToSimpleElement(expression);
		Expression e = new Expression(simpleElementList, formBean, null, false, "", "", "");
		// Expression swaps field tokens for values from data, and its toString returns the
		// rewritten expression text.
		e.replaceFieldWithValue(formBean, data);
		return e.toString();
	}

	// 抽取出来的一个表达式校验方法
	private static ValidateResult validateSimpleElement(String expression, List<String> simpleElementList, FormBean formBean, FormBean oFormBean, String formulaComponentType,
														String formulaType, boolean subFieldCanUseWithoutFunction, String queryOrReportId) throws BusinessException {

		boolean success = true;
		int errorIndex = -1;
		String msg = "";

		// An empty token list counts as success with an empty message.
		if (simpleElementList != null && simpleElementList.size() > 0) {

			// Success and message are read back from e after validate has run on it.
			Expression e = new Expression(simpleElementList, formBean, oFormBean, subFieldCanUseWithoutFunction, formulaComponentType, formulaType, queryOrReportId);
			e.validate(formBean, oFormBean, formulaComponentType, formulaType);

			success = e.isSuccess();
			msg = e.getErrorMsg();
		}
		ValidateResult vr = new ValidateResult(success, msg, errorIndex);

		return vr;
	}


	/**
	 * 将表达式转换成简单的元素集合
	 */
	public static List<String> parseToSimpleElement(String exp) throws BusinessException {
		// 过滤掉开头的tab和空格符
		int startIndex = 0;
		int len = exp.length();
		for (int i = 0; i < len; i++) {
			char ch = exp.charAt(i);
			if (ch != '\t' && ch != ' ') {
				startIndex = i;
				break;
			}
		}

		// The two padding spaces keep the one-character look-aheads at i+1 in range and flush the
		// last plain element through the whitespace case.
		String expression = exp + "  ";
		// elementStack holds tokens in emission order. bracketStack4All tracks only grouping '('
		// tokens, not function argument lists, so that each later ')' can be matched.
		Stack<String> elementStack = new Stack<String>();
		Stack<Character> bracketStack4All = new Stack<Character>();
		StringBuilder element = new StringBuilder();

		int len1 = expression.length();
		int count;
		// count is how many characters the current case consumed; cases that read a whole token
		// set it to that token's length.
		for (int i = startIndex; i < len1; i += count) {
			char ch = expression.charAt(i);
			count = 1;
			switch (ch) {

				case '"':
				case '\'':
					// A quote preceded by a backslash is escaped and becomes ordinary text of the
					// current element.
					char last = i == 0 ? ' ' : expression.charAt(i - 1);
					if (last == '\\') {
						element.append(ch);
						break;
					}
					StringBuilder finalStringBuilder = new StringBuilder();
					finalStringBuilder.append(ch);
					for (int j = i + 1; j < len1; j++) {
						char ch2 = expression.charAt(j);
						char last2 = expression.charAt(j - 1);
						char next = ' ';
						if (j + 1 < len1) {
							next = expression.charAt(j + 1);
						}
						// Text from '::' through the next '::' is copied whole: for 'A::1::' at
						// j=2, temp starts at the second colon, indexOf finds the closing pair at
						// 2, index becomes 7, "::1::" is appended, and j resumes at the closing
						// quote.
						if (ch2 == ':' && next == ':') {
							// '::' 之间的内容整体作为字符串的一部分
							String temp = expression.substring(j + 1);
							int index = temp.indexOf("::");
							index = j + index + 3;
							temp = expression.substring(j, index);
							finalStringBuilder.append(temp);
							j = index - 1;
						} else {
							finalStringBuilder.append(ch2);
							if (ch2 == ch && last2 != '\\') {
								// count spans the opening quote through the closing one. If no
								// closing quote is found, count stays 1 and scanning restarts
								// right after the opening quote.
								count = j - i + 1;
								break;
							}
						}
					}
					elementStack.push(finalStringBuilder.toString());
					break;

				// The pending element is flushed first to keep token order, then everything up to
				// the first '}' becomes one token, with no nesting.
				case '{':
					if (element.length() > 0) {
						elementStack.push(element.toString().trim());
						element = new StringBuilder();
					}
					StringBuilder paramsBuilder = new StringBuilder();
					paramsBuilder.append(ch);
					for (int j = i + 1; j < len1; j++) {
						char ch2 = expression.charAt(j);
						paramsBuilder.append(ch2);
						if (ch2 == '}') {
							count = j - i + 1;
							break;
						}
					}
					elementStack.push(paramsBuilder.toString());
					break;
				// Same as braces: the text up to the first ']' becomes one token.
				case '[':
					if (element.length() > 0) {
						elementStack.push(element.toString().trim());
						element = new StringBuilder();
					}
					finalStringBuilder = new StringBuilder();
					finalStringBuilder.append(ch);
					for (int j = i + 1; j < len1; j++) {
						char ch2 = expression.charAt(j);
						finalStringBuilder.append(ch2);
						if (ch2 == ']') {
							count = j - i + 1;
							break;
						}
					}
					elementStack.push(finalStringBuilder.toString());
					break;
				case '(': {
					if (element.length() > 0) {
						elementStack.push(element.toString().trim());
						element = new StringBuilder();
					}

					// After a function name, '(' swallows the whole argument list into one token
					// starting with '(', counting nested parentheses, including any inside quoted
					// arguments; the name stays the previous token. Any other '(' is a grouping
					// bracket pushed alone.
					String elementString = elementStack.peek();
					if (com.rentedex.ctp.form.modules.engin.formula.validate.ExpressionUtil.isFunction(elementString)) {

						paramsBuilder = new StringBuilder();
						paramsBuilder.append(String.valueOf(ch));
						Stack<Character> bracketStack = new Stack<Character>();
						bracketStack.push(ch);
						for (int j = i + 1; j < len1; j++) {
							char ch2 = expression.charAt(j);
							paramsBuilder.append(ch2);

							boolean endLoop = false;
							switch (ch2) {
								case '(': {
									bracketStack.push(ch2);
									break;
								}
								case ')': {
									bracketStack.pop();
									if (bracketStack.size() == 0) {
										endLoop = true;
									}
									break;
								}
							}
							if (endLoop) {
								count = j - i + 1;
								break;
							}
						}
						elementStack.push(paramsBuilder.toString());
					} else {
						bracketStack4All.push(ch);
						elementStack.push(String.valueOf(ch));
					}
					break;
				}
				case ')': {
					// Only grouping brackets are matched here, since function argument lists
					// already consumed their own ')'; a ')' with none open is rejected at once.
					if (bracketStack4All.size() > 0) {
						if (element.length() > 0) {
							elementStack.push(element.toString().trim());
							element = new StringBuilder();
						}
						elementStack.push(String.valueOf(ch));
						bracketStack4All.pop();
					} else {
						throw new BusinessException("括号不匹配缺少(");
					}
					break;
				}

				case '+':
				case '-': {
					if (element.length() > 0) {
						elementStack.push(element.toString().trim());
						element = new StringBuilder();
					}

					// Decides between operator and sign. If a previous token exists and
					// ElementTypeUtil puts it in none of the three checked kinds, nothing happens
					// here and the character falls through to the '*' case as an operator.
					char next = expression.charAt(i + 1);
					String currentElement = elementStack.peek();
					if (currentElement != null && !ElementTypeUtil.isDoubleOperator(currentElement)
						&& !ElementTypeUtil.isNotOperator(currentElement)&& !ElementTypeUtil.isStartBracket(currentElement)) {
						// 作为运算符处理，落入下面的通用分支
					} else {
						// As a sign it binds only to a following digit; otherwise it also falls
						// through and becomes an operator token.
						if (next == '0' || next == '1' || next == '2' || next == '3' || next == '4' ||
							next == '5' || next == '6' || next == '7' || next == '8' || next == '9') {

							paramsBuilder = new StringBuilder();
							paramsBuilder.append(String.valueOf(ch));

							// 正负数
							for (int j = i + 1; j < len1; j++) {
								char ch2 = expression.charAt(j);

								boolean endLoop = false;
								switch (ch2) {
									case ' ': {
										endLoop = true;
										break;
									}
									// '.' has no break, so after the check it is appended like a
									// digit.
									case '.': {
										if (paramsBuilder.indexOf(".") == 1) {
											throw new BusinessException("数字中的小数点过多，请检查！");
										}
									}
									case '0':
									case '1':
									case '2':
									case '3':
									case '4':
									case '5':
									case '6':
									case '7':
									case '8':
									case '9': {
										paramsBuilder.append(ch2);
										break;
									}
									default: {
										endLoop = true;
										break;
									}
								}

								if (endLoop) {
									// count = j - i leaves the terminating character for the next
									// iteration: for -2.5) the builder holds -2.5, count is 4 and
									// scanning resumes at ')'.
									count = j - i;
									break;
								}
							}
							elementStack.push(paramsBuilder.toString());
							// This break leaves the outer switch, so a signed number does not fall
							// through into the operator case.
							break;
						}
					}
				}
				// Reached directly or by fall-through from '+' or '-'; the pending element is
				// flushed so the operator follows it.
				case '*':
				case '/':
				case '^':
				case ',': {
					if (element.length() > 0) {
						elementStack.push(element.toString().trim());
						element = new StringBuilder();
					}

					elementStack.push(String.valueOf(ch));
					break;
				}
				case '!':
				case '<':
				case '>': {
					char next = expression.charAt(i + 1);
					String operator = null;
					// !=, <= and >= are read as two characters, as are <> and >>; anything else is
					// a single-character operator.
					if (next == '=') {
						count = 2;
						operator = "" + ch + next;
					} else if (ch != '!' && next == '>') {
						count = 2;
						operator = "" + ch + next;
					} else {
						operator = String.valueOf(ch);
					}

					if (element.length() > 0) {
						elementStack.push(element.toString().trim());
						element = new StringBuilder();
					}

					elementStack.push(operator);
					break;
				}

				case '|':
				case '&':
				case '=':
					char next = expression.charAt(i + 1);
					String operator = null;
					// Doubled characters form ||, && and ==; a lone |, & or = stays one character.
					if (next == ch) {
						count = 2;
						operator = "" + ch + next;
					} else {
						operator = String.valueOf(ch);
					}

					if (element.length() > 0) {
						elementStack.push(element.toString().trim());
						element = new StringBuilder();
					}

					elementStack.push(operator);
					break;

				case 'a':
				case 'o':
				case 'n': {
					String target = "";
					int length = 0;
					if (ch == 'a') {
						target = "and";
						length = 3;
					} else if (ch == 'o') {
						target = "or";
						length = 2;
					} else if (ch == 'n') {
						target = "not";
						length = 3;
					}

					// A 'u' after the first letter switches the target to null, so nu... is tested
					// as null, and au... or ou... then fail the substring comparison below.
					if (expression.length() > i && expression.charAt(i + 1) == 'u') {
						target = "null";
						length = 4;
					}

					last = i == 0 ? ' ' : expression.charAt(i - 1);
					// A keyword must follow a quote, '}', ']' or a space, or start the text, and
					// must fit within the trimmed text; otherwise the letter is identifier text.
					// In {f1} and {f2}, the 'a' at position 5 follows a space, position 8 is a
					// space and the substring is and, so and is pushed with count 3. In brand, the
					// 'a' follows 'r' and is appended.
					if (!(last == '\'' || last == '}' || last == ']' || last == ' ') || expression.trim().length() < i + length) {
						element.append(ch);
						break;
					}
					char end = expression.charAt(i + length);
					if (!(end == '\'' || end == '}' || end == ']' || end == ' ') || !expression.substring(i, i + length).equals(target)) {
						element.append(ch);
						break;
					}

					if (element.length() > 0) {
						elementStack.push(element.toString().trim());
						element = new StringBuilder();
					}

					elementStack.push(target);
					count = length;
					break;
				}

				// Whitespace only ends the pending element and never becomes a token.
				case 9: // '\t'
				case 10: // '\n'
				case 13: // '\r'
				case 32: // ' '
					if (element.length() > 0) {
						elementStack.push(element.toString().trim());
						element = new StringBuilder();
					}
					break;
				default: {
					element.append(ch);
					break;
				}
			}
		}

		if (element.length() > 0) {
			elementStack.push(element.toString().trim());
		}

		// Stack iterates bottom to top, so the list keeps the order in which tokens were pushed.
		return new ArrayList<String>(elementStack);
	}

	/**
	 * Splits a condition into its top-level and-joined parts, each rebuilt from tokens joined by
	 * spaces; {a}>1 and {b}<2 gives "{a} > 1 " and "{b} < 2 ".
	 */
	public static List<String> parseToSimpleConditions(String expression) throws BusinessException {
		List<String> conditions = new ArrayList<String>();
		// contains is a substring test, so a word like brand also takes the tokenizing path but
		// produces no split; text without and or ( is returned whole as one part.
		if (expression.contains("and") || expression.contains("(")) {
			List<String> elements = parseToSimpleElement(expression);
			StringBuilder sb = new StringBuilder();

			Stack<Character> bracketStack4All = new Stack<Character>();
			for (String element : elements) {
				if ("and".equals(element)) {
					// Only an and at bracket depth zero splits; an and inside grouping brackets
					// stays in its part, and or never splits.
					if (bracketStack4All.size() == 0) {
						conditions.add(sb.toString());
						sb.setLength(0);
						continue;
					}
				} else if ("(".equals(element)) {
					bracketStack4All.push('(');
				} else if (")".equals(element)) {
					bracketStack4All.pop();
				}
				sb.append(element).append(" ");
			}

			// A trailing and leaves sb empty, so no empty last part is added.
			if (sb.length() != 0) {
				conditions.add(sb.toString());
			}
		} else {
			conditions.add(expression);
		}

		return conditions;
	}


	/**
	 * 校验（）和""==''
	 */
	private static ValidateResult validateBracketAndQuotes(String exp) {
		// The reported errorIndex is 1-based: the offending character's position plus one.
		boolean success = true;
		int errorIndex = -1;
		String msg = "";

		Stack<Character> bracketStack = new Stack<Character>();
		Stack<Character> quotesStack = new Stack<Character>();
		// indexStack holds the positions of open quotes and open brackets together, so its top is
		// the most recent unclosed one when the scan ends.
		Stack<Integer> indexStack = new Stack<Integer>();
		boolean endFlag = false;
		String expression = exp + "  ";
		int len = expression.length();
		for (int i = 0; i < len; i++) {
			char ch = expression.charAt(i);
			switch (ch) {
				case '"':
				case '\'':
					if (i > 0) {
						char last = expression.charAt(i - 1);
						if (last == '\\') {
							continue;
						}
					}

					if (quotesStack.size() <= 0) {
						quotesStack.push(ch);
						indexStack.push(i);
					} else {
						Character lastOperator = quotesStack.peek();
						// A different quote kind opens a nested quote instead of closing, so a '
						// inside "..." must itself be closed.
						if (lastOperator.equals(ch)) {
							quotesStack.pop();
							indexStack.pop();
						} else {
							quotesStack.push(ch);
							indexStack.push(i);
						}
					}

					// 为了适配 '枚举文本::枚举数值' 此格式而追加的代码
					if (quotesStack.size() > 0 && expression.substring(i).contains("::")) {
						boolean needBreak = false;
						for (int j = i + 1; j < len; j++) {
							char ch2 = expression.charAt(j);
							if (ch2 == '\'') {
								break;
							}
							char next = ' ';
							if (j + 1 < len) {
								next = expression.charAt(j + 1);
							}
							if (ch2 == ':' && next == ':') {
								String temp = expression.substring(j + 1);
								int index = temp.indexOf("::");
								index = j + index + 3;
								temp = expression.substring(j, index);
								// 最后剩余的引号 丢给下次循环去处理
								i = index - 1;
								needBreak = true;
								break;
							}
						}
					}
					break;
				case ')':
					// Parentheses inside an open quote are text and are ignored.
					if (quotesStack.size() > 0) {
						continue;
					}
					// A ')' with nothing open ends the scan at once; for a) the error index is 2.
					if (bracketStack.size() <= 0) {
						endFlag = true;
						errorIndex = i + 1;
						success = false;
						msg = ResourceUtil.getString("workflow.branchValidate.11");
					} else {
						bracketStack.pop();
						indexStack.pop();
					}
					break;
				case '(':
					if (quotesStack.size() > 0) {
						continue;
					}
					bracketStack.push(ch);
					indexStack.push(i);
					break;

				default:
					break;
			}

			if (endFlag) {
				break;
			}
		}

		// Unclosed brackets are reported before unclosed quotes; for (a the error index is 1.
		if (bracketStack.size() > 0) {
			errorIndex = indexStack.peek() + 1;
			success = false;
			msg = ResourceUtil.getString("workflow.branchValidate.12");
		} else if (quotesStack.size() > 0) {
			errorIndex = indexStack.peek() + 1;
			success = false;
			msg = ResourceUtil.getString("workflow.branchValidate.11");
		}

		return new ValidateResult(success, msg, errorIndex);
	}

}
