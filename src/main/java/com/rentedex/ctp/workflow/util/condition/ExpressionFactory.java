/*
 * Turns a workflow branch condition string into an Expression built from typed ExpressionElement
 * tokens. createExpression first checks the text with ConditionValidateUtil.validateFirst. When
 * that passes, parseToSimpleElement walks the characters once and cuts them into words, operators,
 * brackets, quoted strings, braced blocks, signed numbers and function calls. Each token goes
 * through addElement, which classifies it with ExpressionUtil against the form field map and
 * either appends it to the shared Expression or marks that Expression failed. parseConditionTitle
 * chains creation, validate and translate to produce a branch title.
 */
package com.rentedex.ctp.workflow.util.condition;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.util.functions.ConditionFunction;
import com.rentedex.ctp.workflow.util.functions.ConditionFunctionUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class ExpressionFactory {
	
	/**
	 * Returns null for a null or blank expression, so callers must null-check the result. A failed
	 * first validation yields a non-null Expression with success false, the validator's message
	 * and no elements. A null fieldMap is replaced by an empty map, so the lookups below need no
	 * null checks.
	 */
	public static Expression createExpression(String expression,Map<String,WorkflowFormFieldBO> fieldMap) {
		Expression result = null;
		if(fieldMap == null) {
			fieldMap = new HashMap<String,WorkflowFormFieldBO>(0);
		}
		if(expression == null || "".equals(expression.trim())) {
			return result;
		} else {
			ValidateResult validateResult = ConditionValidateUtil.validateFirst(expression);
			if(!validateResult.isSuccess()) {
				result = new Expression();
				result.setSuccess(false);
				result.setErrorMsg(validateResult.getMsg());
			} else {
				result = parseToSimpleElement(expression,fieldMap);
			}
		}
		return result;
	}
	
	/**
	 * Used for tokens that carry no parameter text, so the function branch below keeps only the
	 * name as the value.
	 */
	public static void addElement(String currentElementString,int start, int end,Expression expression,Map<String,WorkflowFormFieldBO> fieldMap) {
		addElement(currentElementString, null, start, end, expression,fieldMap);
	}
	
	/**
	 * Builds one element, records its character span start..end in the source and appends it to
	 * expression. When the token's type cannot be resolved, nothing is added; instead the shared
	 * expression is marked failed and the unrecognised text is appended to the message.
	 */
	public static void addElement(String currentElementString,String paramsString,int start, int end,Expression expression,Map<String,WorkflowFormFieldBO> fieldMap) {
		ExpressionElement element = new ExpressionElement(expression);
		ExpressionElementType type = ExpressionUtil.getExpressionElementType(currentElementString,fieldMap);
		ExpressionElementValueType valueType = ExpressionUtil.getExpressionElementValueType(currentElementString, fieldMap);
		element.setType(type);
		element.setValueType(valueType);
		element.setStart(start);
		element.setEnd(end);
		if(type == null) {
			String errorMsg = ResourceUtil.getString("workflow.branchValidate.16") + ": " + currentElementString;
			expression.setSuccess(false);
			expression.setErrorMsg(errorMsg);
			// Unresolved tokens get error level 1, while the default branch below sets no level.
			expression.setErrorLevel(1);
		} else {
			switch(type) {
				case operator : {
					ExpressionElementOperator operator = ExpressionUtil.getExpressionElementOperator(currentElementString);
					element.setOperator(operator);
					element.setValue(currentElementString);
					break;
				}
				case string : case numberFinal : {
					element.setValue(currentElementString);
					break;
				}
				case function : {
					if(paramsString != null) {
						String params = paramsString;
						String value = currentElementString;
						// The parsed function and its element reference each other, so either one
						// can reach the other.
						ConditionFunction function = ConditionFunctionUtil.parse(value, params);
						function.setExpressionElement(element);
						element.setFunction(function);
						if(params != null) {
							params = params.trim();
							// The stored value becomes the name plus the whole bracketed argument
							// text, e.g. name sum and params (a, b) give sum(a, b); params that
							// are not wrapped in brackets are left out of the value.
							if(params.startsWith("(") && params.endsWith(")")) {
								value += params;
							}
						}
						element.setValue(value);
					} else {
						element.setValue(currentElementString);
					}
					break;
				}
				case formField : {
					// A token classified as a form field gets a value only when
					// ConditionValidateUtil confirms it against fieldMap; otherwise it is still
					// added, with no value.
					if(ConditionValidateUtil.isFormField(currentElementString,fieldMap)) {
						element.setValue(currentElementString);
					}
					break;
				}
				case bracket : {
					if("(".equals(currentElementString)) {
						element.setBracket(ExpressionElementBracket.startBracket);
					} else {
						element.setBracket(ExpressionElementBracket.endBracket);
					}
					element.setValue(currentElementString);
					break;
				}
				// Any type not handled above fails the expression and returns before the element
				// is added.
				default : {
					String errorMsg = ResourceUtil.getString("workflow.branchValidate.16") + " : " + currentElementString;
					expression.setSuccess(false);
					expression.setErrorMsg(errorMsg);
					return;
				}
			}
			expression.addElement(element,fieldMap);
		}
	}
	
	/**
	 * Single left-to-right scan in which count is the number of characters each step consumes, so
	 * multi-character tokens move i past themselves. Plain characters collect in element until a
	 * delimiter flushes them. elementStack keeps the text of every emitted token so that the +, -
	 * and ( cases can inspect the previous token.
	 */
	private static Expression parseToSimpleElement(String expression,Map<String,WorkflowFormFieldBO> fieldMap) {
		int startIndex = 0;
		int len = expression.length();
		char ch;
		// Skips leading spaces and tabs; if no other character is found, startIndex stays 0.
		for(int i = 0; i < len; i++) {
			ch = expression.charAt(i);
			if(ch != ' ' && ch != '\t') {
				startIndex = i;
				break;
			}
		}
		char next;
		char last;
		expression += "  ";//防止字符越界，在每个表达式后添加两个空格
		Stack<String> elementStack = new Stack<String>();
		Expression result = new Expression();
		StringBuilder element = new StringBuilder();
		int i = startIndex;
		int exprLength = expression.length();
		int count;
		for(; i < exprLength; i += count) {
			ch = expression.charAt(i);
			count = 1;
			switch(ch) {
				// Whitespace only ends the pending word, whose span runs from i minus its length
				// up to the whitespace index.
				case ' ': case '\t': case '\n': case '\r' : {
					if(element.length() > 0) {
						elementStack.push(element.toString().trim());
						addElement(element.toString(), i - element.length(), i,result,fieldMap);
						element = new StringBuilder();
					}
					break;
				}
				case '&' : case '|' : case '=' : {
					next = expression.charAt(i + 1);
					String operator = null;
					// A doubled character forms one two-character operator such as && or ==, and
					// count 2 skips its second character.
					if(next == ch) {
						count = 2;
						operator = "" + ch + next;
					} else {
						operator = String.valueOf(ch);
					}
					if(element.length() > 0) {
						elementStack.push(element.toString().trim());
						addElement(element.toString(), i - element.length(),i + count - 1,result,fieldMap);
						element = new StringBuilder();
					}
					elementStack.push(operator);
					// element was just reset, so the operator's span starts at i.
					addElement(operator, i - element.length(),i + count - 1,result,fieldMap);
					break;
				}
				case '!' : {
					next = expression.charAt(i+ 1);
					String operator = null;
					if(next == '=') {
						count = 2;
						operator = "" + ch + next;
					} else {
						operator = String.valueOf(ch);
					}
					if(element.length() > 0) {
						elementStack.push(element.toString().trim());
						addElement(element.toString(), i - element.length(),i + count - 1,result,fieldMap);
						element = new StringBuilder();
					}
					elementStack.push(operator);
					addElement(operator, i - element.length(),i + count - 1,result,fieldMap);
					break;
				}
				case '>' : case '<' : {
					next = expression.charAt(i + 1);
					String operator = null;
					if(next == '=') {
						count = 2;
						operator = "" + ch + next;
					} else {
						operator = String.valueOf(ch);
					}
					if(element.length() > 0) {
						elementStack.push(element.toString().trim());
						addElement(element.toString(), i - element.length(),i + count - 1,result,fieldMap);
						element = new StringBuilder();
					}
					elementStack.push(operator);
					addElement(operator, i - element.length(),i + count - 1,result,fieldMap);
					break;
				}
				case '\'' : case '"' : {
					if(i >= 0) {
						// A quote not preceded by a backslash opens a literal that runs to the
						// next unescaped quote of the same kind. For example, 'a b' with its
						// opening quote at i = 4 closes at j = 8, giving count 5 and one token
						// that includes both quotes. An escaped quote is kept as an ordinary
						// character of the pending word.
						last = i > 0 ? expression.charAt(i - 1) : ' ';
						if(last != '\\') {
							StringBuilder finalStringBuilder = new StringBuilder();
							finalStringBuilder.append(ch);
							char prevCh = ch;
							char innerCh; // 节点中间部分的字符
							for(int j = i+1; j < exprLength; j++) {
								innerCh = expression.charAt(j);
								prevCh = expression.charAt(j - 1);
								finalStringBuilder.append(innerCh);
								if(innerCh == ch && prevCh != '\\') {
									count = j - i + 1;
									break;
								}
							}
							elementStack.push(finalStringBuilder.toString());
							addElement(finalStringBuilder.toString(),i - element.length(),i + count - 1,result,fieldMap);
						} else {
							element.append(ch);
						}
					}else {
						// Not reached, since i is never negative.
						addElement(String.valueOf(ch), i - element.length(),i + count - 1,result,fieldMap);
					}
					break;
				}
				case ','	: case '/' : case '*' : case '^' : {
					
					if(element.length() > 0) {
						elementStack.push(element.toString().trim());
						addElement(element.toString(), i - element.length(),i,result,fieldMap);
						element = new StringBuilder();
					}
					elementStack.push(String.valueOf(ch));
					addElement(String.valueOf(ch), i - element.length(),i,result,fieldMap);
					break;
				}
				case '+' : case '-' : {
					if(element.length() > 0) {
						elementStack.push(element.toString().trim());
						addElement(element.toString(), i - element.length(),i + count - 1,result,fieldMap);
						element = new StringBuilder();
					}
					next = expression.charAt(i + 1);
					String currentElement = elementStack.isEmpty() ? null : elementStack.peek();
					// A sign after an operand, meaning a top token that ElementTypeUtil does not
					// report as a double operator, a not operator or a start bracket, is emitted
					// as a binary operator. At the start of the text, or after one of those
					// tokens, it is a unary sign.
					if(currentElement != null && !ElementTypeUtil.isDoubleOperator(currentElement) && !ElementTypeUtil.isNotOperator(currentElement) && !ElementTypeUtil.isStartBracket(currentElement)) {
						elementStack.push(String.valueOf(ch));
						addElement(String.valueOf(ch), i - element.length(),i,result,fieldMap);
					} else {
						// If a digit follows a unary sign, the sign together with the following
						// digits and dots becomes one number token.
						if (next < '0' || next > '9') {
							elementStack.push(String.valueOf(ch));
							addElement(String.valueOf(ch), i - element.length(),i,result,fieldMap);
						} else {
							StringBuilder paramsBuilder = new StringBuilder();
							paramsBuilder.append(String.valueOf(ch));
							Stack<Character> bracketStack = new Stack<Character>();
							char innerCh;
							boolean endLoop;
							bracketStack.push(ch);
							for(int j = i + 1; j < exprLength; j++) {
								innerCh = expression.charAt(j);
								endLoop = false;
								switch(innerCh) {
									case '1'	 : case '2' : case '3' : case '4' : case '5' : case '6' : case '7' : case '8' : case '9' : case '0' : case '.' : {
										paramsBuilder.append(innerCh);
										break;
									}
									default : {
										endLoop = true;
										break;
									}
								}
								if(endLoop) {
									// count is j - i, not j - i + 1, so the character that stopped
									// the scan is handled by the next step. Example: in (-12.5)
									// the - at i = 1 follows a start bracket, digits and dots are
									// taken until ) at j = 6, and this gives count 5 and the token
									// -12.5.
									count = j - i;
									break;
								}
							}
							elementStack.push(paramsBuilder.toString());
							addElement(paramsBuilder.toString(), i - element.length(),i + count - 1,result,fieldMap);
						}
					}
					break;
				}
				case '{' : {
					if(element.length() > 0) {
						elementStack.push(element.toString().trim());
						addElement(element.toString(), i - element.length(),i,result,fieldMap);
						element = new StringBuilder();
					}
					// Everything from { up to the first } becomes one token, braces included, and
					// nested braces are not counted; e.g. {x} gives count 3.
					StringBuilder paramsBuilder = new StringBuilder();
					paramsBuilder.append(String.valueOf(ch));
					char innerCh;
					for(int j = i + 1; j < exprLength; j ++) {
						innerCh = expression.charAt(j);
						paramsBuilder.append(innerCh);
						if(innerCh == '}') {
							count = j - i + 1;
							break;
						}
					}
					elementStack.push(paramsBuilder.toString());
					addElement(paramsBuilder.toString(), i - element.length(),i + count - 1,result,fieldMap);
					break;
				}
				case '(' : {
					// A word directly before ( is treated as a function name. If whitespace
					// separates the word from the bracket, the whitespace case has already flushed
					// the word, and the bracket is handled as a plain bracket.
					boolean namePending = element.length() > 0;
					if(element.length() > 0) {
						elementStack.push(element.toString().trim());
						element = new StringBuilder();
					}
					String elementString = (elementStack.isEmpty() ? null : elementStack.peek());
					if(namePending && elementString != null && !ElementTypeUtil.isDoubleOperator(elementString) && !ElementTypeUtil.isNotOperator(elementString) && !ElementTypeUtil.isStartBracket(elementString) && !ElementTypeUtil.isEndBracket(elementString)) {
						StringBuilder paramsBuilder = new StringBuilder();
						paramsBuilder.append(String.valueOf(ch));
						Stack<Character> bracketStack = new Stack<Character>();
						bracketStack.push(ch);
						char innerCh;
						boolean endLoop;
						// Tracks depth: each ( pushes, each ) pops, and the scan ends when the
						// depth returns to zero, so nested brackets stay inside one token. For
						// example, f(a,(b)) with ( at i = 1 ends at j = 7, giving count 7.
						for(int j = i + 1; j < exprLength; j ++) {
							innerCh = expression.charAt(j);
							paramsBuilder.append(innerCh);
							endLoop = false;
							switch(innerCh) {
								case '(' : {
									bracketStack.push(innerCh);
									break;
								}
								case ')' : {
									bracketStack.pop();
									if(bracketStack.size() == 0) {
										endLoop = true;
									}
									break;
								}
							}
							if(endLoop) {
								count = j - i + 1;
								break;
							}
						}
						String newEle = paramsBuilder.toString();
						elementStack.push(newEle);
						// The name was pushed earlier but not added; here it is added once,
						// together with the bracket text, and its start is moved back to the
						// beginning of the name.
						addElement(elementString,newEle,i - elementString.length(),i + count - 1,result,fieldMap);
					} else {
						elementStack.push(String.valueOf(ch));
						
						// A plain opening bracket starts at 0 when no token has been emitted yet,
						// otherwise at its own index.
						int start = 0;
						if(elementString != null) {
							start = i;
						} else {
							start = 0;
						}
						addElement(String.valueOf(ch), start,i,result,fieldMap);
					}
					break;
				}
				case ')' : {
					if(element.length() > 0) {
						elementStack.push(element.toString().trim());
						addElement(element.toString(), i - element.length(),i,result,fieldMap);
						element = new StringBuilder();
					}
					elementStack.push(String.valueOf(ch));
					addElement(String.valueOf(ch), i - element.length(),i + count - 1,result,fieldMap);
					break;
				}
				default  : {
					element.append(ch);
					break;
				}
			}
		}
		// Adds a word that is still pending when the scan ends.
		if(element.length() > 0) {
			elementStack.push(element.toString().trim());
			addElement(element.toString(), i - element.length(),i,result,fieldMap);
		}
		return result;
	}

	/**
	 * 解析分支标题
	 */
	public static String parseConditionTitle(String appName, String branchExpression, String useFormAppId, Map<String, WorkflowFormFieldBO> fieldMap) {
		// A useFormAppId that WorkflowUtil.isLong rejects is passed to validate and translate as a
		// null form id.
		Long formAppId = null;
		if (WorkflowUtil.isLong(useFormAppId)) {
			formAppId = Long.parseLong(useFormAppId);
		}
		Expression e = ExpressionFactory.createExpression(branchExpression, fieldMap);
		// A null from createExpression (blank input) and a failed validation both fall through to
		// the empty string.
		if(e != null) {
			e.validate(appName, formAppId, fieldMap);
			if(e.isSuccess()) {
				return e.translate(1, appName, formAppId, fieldMap);
			}
		}
		return "";
	}
}
