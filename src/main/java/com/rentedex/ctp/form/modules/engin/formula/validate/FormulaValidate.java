/*
 * Validates formula and condition expressions and splits them into tokens or top-level conditions.
 * The validate path first checks that parentheses and quotes balance, then tokenizes the text with
 * parseToSimpleElement and hands the tokens to Expression for its checks, turning any failure into
 * a BusinessException. The other entry points reuse the same tokenizer to build an Expression for
 * redirect checks, check-rule messages or field-value substitution. parseToSimpleConditions splits
 * a condition at its top-level "and" tokens. The class keeps no state and every method is static.
 */
package com.rentedex.ctp.form.modules.engin.formula.validate;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class FormulaValidate {
    /**
     * Condition check with no sub-field allowance and no query or report id; it returns true or
     * throws, because validate only returns a result built with success true.
     */
    public static boolean validateCondition(String expression, FormBean formBean, FormBean oFormBean,
            String conditionType) throws BusinessException {
        return validate(expression, formBean, oFormBean, "componentType_condition", conditionType,
                false, null).isSuccess();
    }

    /**
     * Same as the shorter overload, but forwards the sub-field flag and the query or report id to
     * Expression.
     */
    public static boolean validateCondition(String expression, FormBean formBean, FormBean oFormBean,
            String conditionType, boolean subFieldCanUseWithoutFunction,String queryOrReportId) throws BusinessException {
        return validate(expression, formBean, oFormBean, "componentType_condition", conditionType,
                subFieldCanUseWithoutFunction,queryOrReportId).isSuccess();
    }

    /**
     * Formula counterpart of validateCondition; the check is tagged componentType_formula instead
     * of componentType_condition.
     */
    public static boolean validateFormula(String expression, FormBean formBean, FormBean oFormBean, String formulaType)
            throws BusinessException {
        return validate(expression, formBean, oFormBean, "componentType_formula", formulaType, false,
                null).isSuccess();
    }

    public static boolean validateFormula(String expression, FormBean formBean, FormBean oFormBean, String formulaType,
            boolean subFieldCanUseWithoutFunction) throws BusinessException {
        return validate(expression, formBean, oFormBean, "componentType_formula", formulaType,
                subFieldCanUseWithoutFunction, null).isSuccess();
    }

    /**
     * A result is returned only on success. Every failure, whether from brackets, quotes or the
     * Expression check, surfaces as a BusinessException carrying the message, so callers must
     * catch it rather than test isSuccess.
     */
    public static ValidateResult validate(String expression, FormBean formBean, FormBean oFormBean,
            String formulaComponentType, String formulaType, boolean subFieldCanUseWithoutFunction,String queryOrReportId)
            throws BusinessException {
        // An expression that Strings.isNotBlank rejects skips every check and is reported as
        // valid.
        if (Strings.isNotBlank(expression)) {

            // 检查括号和引号是否匹配
            ValidateResult vr = validateBracketAndQuotes(expression);
            // The bracket and quote check runs before tokenizing because the tokenizer throws only
            // a fixed message on an unmatched closing bracket and does not report an unclosed
            // quote.
            if (!vr.isSuccess()) {
                throw new BusinessException(vr.getMsg());
            }
            List<String> simpleElementList = parseToSimpleElement(expression);
            vr = validateSimpleElement(expression, simpleElementList, formBean, oFormBean, formulaComponentType,
                    formulaType, subFieldCanUseWithoutFunction, queryOrReportId);
            if (!vr.isSuccess()) {
                throw new BusinessException(vr.getMsg());
            }

        }
        // The error index 0 is not read by the boolean wrappers, which look only at isSuccess.
        return new ValidateResult(true, null, 0);
    }

    /**
     * Unlike validate, this path skips the bracket and quote check and returns the results
     * Expression.validate4BizRedirect reports instead of throwing on them; text that
     * Strings.isNotBlank rejects gives an empty list.
     */
    public static List<FormulaValidateResultBean> validateFormula4BizRedirect(String expression, FormBean formBean)
            throws BusinessException {
        List<FormulaValidateResultBean> list = new ArrayList<FormulaValidateResultBean>();
        if (Strings.isNotBlank(expression)) {
            // 将serialNumber(...)替换为空字符串后再校验
            expression = expression.replaceAll("serialNumber\\s*\\(\\s*([^()]*)\\)\\s*", "''");

            List<String> simpleElementList = parseToSimpleElement(expression);

            // No original form bean, sub-field flag or type strings are given, so Expression runs
            // with empty component and formula types.
            Expression e = new Expression(simpleElementList, formBean, null, false, "", "", "");
            list.addAll(e.validate4BizRedirect(formBean));
        }

        return list;
    }

    /**
     * Tokenizes without the bracket and quote precheck and returns the message text built by
     * Expression.validate4CheckRule.
     */
    public static String getValidateErrorMSG4CheckRule(String expression, FormBean formBean) throws BusinessException {
        List<String> simpleElementList = parseToSimpleElement(expression);
        Expression e = new Expression(simpleElementList, formBean, null, false, "", "", "");
        return e.validate4CheckRule(formBean);
    }

    /**
     * Values from data are substituted into the parsed Expression, and the returned text is what
     * Expression.toString produces from the tokens, not the original input.
     */
    public static String replaceCurrentFieldWithValue(String expression, FormBean formBean, Map<String, Object> data)
            throws BusinessException {
        List<String> simpleElementList = parseToSimpleElement(expression);
        Expression e = new Expression(simpleElementList, formBean, null, false, "", "", "");
        e.replaceFieldWithValue(formBean, data);
        return e.toString();
    }

    private static ValidateResult validateSimpleElement(String expression, List<String> simpleElementList,
            FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType,
            boolean subFieldCanUseWithoutFunction,String queryOrReportId) throws BusinessException {
        boolean success = true;
        // errorIndex stays -1 because Expression yields only a success flag and a message, with no
        // position.
        int errorIndex = -1;
        String msg = "";
        // With no tokens, Expression is never built and the result is a success with an empty
        // message.
        if (simpleElementList != null && simpleElementList.size() > 0) {
            Expression e = new Expression(simpleElementList, formBean, oFormBean, subFieldCanUseWithoutFunction,
                    formulaComponentType, formulaType,queryOrReportId);
            e.validate(formBean, oFormBean, formulaComponentType, formulaType);
            success = e.isSuccess();
            msg = e.getErrorMsg();
        }
        return new ValidateResult(success, msg, errorIndex);
    }

    /**
     * 把表达式转换成最小元素列表 如 field0001 = a and field0002 = b 转换成 field0001 = a and field0002 = b
     * 如(field0001 = a and field0002 = b)+field0003 转换成( field0001 = a and field0002
     * = b ) + field0003
     * 
     * @param exp
     *            表达式
     * @return
     * @throws BusinessException
     */
    public static List<String> parseToSimpleElement(String exp) throws BusinessException {
        // 找到exp开头第一个非tab、空格字符的位置
        int startIndex = 0;
        // Leading spaces and tabs are skipped so the scan starts at the first visible character;
        // if the text is all blanks, startIndex stays 0.
        int len = exp.length();
        for (int i = 0; i < len; i++) {
            char ch = exp.charAt(i);
            if (ch != '\t' && ch != ' ') {
                startIndex = i;
                break;
            }
        }

        // The two padding spaces keep lookahead reads such as charAt(i + 1) and charAt(i + length)
        // inside the string at the end of the text, and they end a trailing element through the
        // whitespace case.
        exp = exp + "  ";// 后面拼两个空格防止越界

        // elementStack only grows; it serves as an ordered list and is returned bottom to top.
        // bracketStack4All tracks plain grouping brackets only, so a closing bracket with no
        // opener can be detected.
        Stack<String> elementStack = new Stack<String>();
        Stack<Character> bracketStack4All = new Stack<Character>();
        StringBuilder element = new StringBuilder();
        // count is how far the outer loop advances. Cases that consume a multi-character token set
        // it to that token's length, and it is reset to 1 at the start of each step.
        int count = 1;
        int len1 = exp.length();
        for (int i = startIndex; i < len1; i += count) {
            count = 1;
            char ch = exp.charAt(i);

            switch (ch) {
                case '(':// 左括号
                    if (element.length() > 0) {// 如果有元素,压入栈
                        elementStack.push(element.toString().trim());
                        element = new StringBuilder();// 每次有效值完成后初始化
                    }

                    // The previous token decides whether this bracket opens a function call;
                    // pending text was flushed just above, so a name written right before the
                    // bracket, as in max(, is the token that gets peeked.
                    String elementString = elementStack.isEmpty() ? null : elementStack.peek();
                    // 前一个元素为函数时，把整个参数部分作为一个元素
                    if (ExpressionUtil.isFunction(elementString)) {
                        // For a function, the whole argument list through its matching closing
                        // bracket becomes one token; for example max(a,(b)) + 1 yields max,
                        // (a,(b)), + and 1.
                        StringBuilder paramsBuilder = new StringBuilder();
                        paramsBuilder.append(String.valueOf(ch));// 先放第一个左括号
                        Stack<Character> bracketStack = new Stack<Character>();
                        bracketStack.push(ch);// 再压入括号的栈中
                        char openQuote = 0;
                        // Inside the arguments, a quote not preceded by a backslash opens a
                        // literal and only the same kind of quote closes it, so the bracket in
                        // 'a(b' does not change the depth.
                        for (int j = i + 1; j < len1; j++) {
                            // 继续截取，直到最后一个括号完成后结束
                            char ch2 = exp.charAt(j);
                            paramsBuilder.append(ch2);
                            boolean endLoop = false;
                            switch (ch2) {
                                case '\'':
                                case '"':
                                    if (exp.charAt(j - 1) != '\\') {
                                        if (openQuote == 0) {
                                            openQuote = ch2;
                                        } else if (openQuote == ch2) {
                                            openQuote = 0;
                                        }
                                    }
                                    break;
                                case '(':
                                    if (openQuote == 0) {
                                        bracketStack.push(ch2);
                                    }
                                    break;
                                case ')':
                                    if (openQuote != 0) {
                                        break;
                                    }
                                    // Reaching depth zero on a closing bracket outside quotes ends
                                    // the argument token.
                                    bracketStack.pop();
                                    if (bracketStack.size() == 0) {
                                        endLoop = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if (endLoop) {
                                // count spans the opening bracket through its matching closer, so
                                // the outer loop resumes just after the argument list.
                                count = j - i + 1;
                                break;
                            }
                        }
                        elementStack.push(paramsBuilder.toString());
                    } else {
                        // A plain grouping bracket is recorded so a later closing bracket can be
                        // matched; brackets consumed inside function arguments never reach this
                        // stack.
                        bracketStack4All.push(ch);
                        elementStack.push(String.valueOf(ch));// 由于前面已经有判空操作，所以此处直接压入元素栈
                    }

                    break;
                case ')':// 右括号
                    // A closing bracket is a token only when a plain opening bracket is still
                    // open; otherwise the whole parse throws.
                    if (bracketStack4All.size() > 0) {
                        if (element.length() > 0) {// 如果有元素,压入栈
                            elementStack.push(element.toString().trim());
                            element = new StringBuilder();// 每次有效值完成后初始化
                        }
                        elementStack.push(String.valueOf(ch));// 由于前面已经有判空操作，所以此处直接压入元素栈
                        bracketStack4All.pop();
                    } else {
                        throw new BusinessException("括号不匹配缺少(");
                    }
                    break;
                case '\'':// '或者"
                case '"':

                    // The character before the quote decides whether it is escaped; a quote at
                    // index 0 counts as unescaped.
                    char last = i == 0 ? ' ' : exp.charAt(i - 1);// 发现第一个引号后判断前一位，文本中的引号前面有\

                    // An escaped quote does not start a literal and stays part of the current
                    // plain element.
                    if (last == '\\') {// 转义的引号作为普通字符
                        element.append(ch);
                    } else {
                        // A literal runs from this quote to the next unescaped quote of the same
                        // kind and is pushed whole, quotes included, so operators and spaces
                        // inside it are not split.
                        StringBuilder finalStringBuilder = new StringBuilder();
                        finalStringBuilder.append(ch);
                        // 是双引号或者单引号。查找下一个相同引号的位置
                        for (int j = i + 1; j < len1; j++) {
                            char ch2 = exp.charAt(j);
                            char last2 = exp.charAt(j - 1);
                            char next = ' ';
                            if (j + 1 < len1) {
                                next = exp.charAt(j + 1);
                            }
                            // ::与::之间的内容整体保留
                            if (ch2 == ':' && next == ':') {
                                // A '::...::' segment is copied whole. For 'x::a)b::' the first
                                // colon is at j = 2, the next '::' sits at offset 4 of the text
                                // after j + 1, index becomes 2 + 4 + 3 = 9, ::a)b:: is appended
                                // and the loop resumes at the closing quote at 9. With no later
                                // '::', indexOf gives -1 and only the '::' itself is copied.
                                String temp = exp.substring(j + 1);
                                int index = temp.indexOf("::");
                                index = j + index + 3;
                                temp = exp.substring(j, index);
                                finalStringBuilder.append(temp);
                                j = index - 1;
                                continue;
                            }

                            finalStringBuilder.append(ch2);

                            if (ch2 == ch) {
                                // 未被转义的相同引号表示结束
                                if (last2 != '\\') {
                                    // count spans the literal including both quotes.
                                    count = j - i + 1;
                                    break;
                                }
                            }
                        }
                        elementStack.push(finalStringBuilder.toString());
                    }
                    break;
                case '+':
                case '-':
                    if (element.length() > 0) {// 如果有元素,压入栈
                        elementStack.push(element.toString().trim());
                        element = new StringBuilder();// 每次有效值完成后初始化
                    }
                    // 下面考虑数字前面有正负号的情况(+1,-1)作为一个有效值处理
                    char next = exp.charAt(i + 1);
                    // A sign joins the digits after it only when there is no previous token or the
                    // previous token passes ElementTypeUtil's double-operator, not or
                    // start-bracket check, and the next character is a digit. For -2 * x the stack
                    // is empty, so -2 becomes one token.
                    String currentElement = elementStack.isEmpty() ? null : elementStack.peek();
                    if ((currentElement == null || ElementTypeUtil.isDoubleOperator(currentElement)
                            || ElementTypeUtil.isNotOperator(currentElement)
                            || ElementTypeUtil.isStartBracket(currentElement))
                            && next >= '0' && next <= '9') {// 是数字且前一个为空，或双操作运算符、not、左括号
                        StringBuilder paramsBuilder = new StringBuilder();
                        paramsBuilder.append(String.valueOf(ch));
                        // The padding spaces guarantee this loop meets a non-digit and sets count.
                        for (int j = i + 1; j < len1; j++) {
                            char ch2 = exp.charAt(j);
                            boolean endLoop = false;
                            switch (ch2) {
                                case '0':
                                case '1':
                                case '2':
                                case '3':
                                case '4':
                                case '5':
                                case '6':
                                case '7':
                                case '8':
                                case '9':
                                    paramsBuilder.append(ch2);
                                    break;
                                case '.':
                                    // A dot is rejected here when the builder already holds one.
                                    if (paramsBuilder.indexOf(".") >= 0) {
                                        // For example -1.2.3 throws here when the second dot is
                                        // reached.
                                        throw new BusinessException("数字中的小数点过多，请检查！");
                                    }
                                    paramsBuilder.append(ch2);
                                    break;
                                case ' ':
                                default:
                                    endLoop = true;
                                    break;
                            }
                            if (endLoop) {
                                // count is j - i rather than j - i + 1 because the character that
                                // stopped the number is not consumed; in -2*x the outer loop lands
                                // on * next, so it still becomes its own token.
                                count = j - i;
                                break;
                            }
                        }

                        elementStack.push(paramsBuilder.toString());
                    } else {
                        if (element.length() > 0) {// 如果有元素,压入栈
                            elementStack.push(element.toString().trim());
                            element = new StringBuilder();// 每次有效值完成后初始化
                        }
                        // Otherwise the sign is a one-character operator token.
                        elementStack.push(String.valueOf(ch));
                    }

                    break;
                case '=':// ==或者=
                case '&':// &&或者&
                case '|':// ||或者|
                case '<':// <=、<>或者<
                case '>':// >=、>>或者>
                case '!':// !=或者!
                    next = exp.charAt(i + 1);
                    String operator = null;
                    // Two-character operators are ==, &&, || and >> (a doubled character,
                    // excluding << and !!), plus <=, >=, != and <>; anything else is one
                    // character. For example a<>b yields a, <> and b, while a<<b yields a, <, <
                    // and b.
                    if (next == ch && ch != '<' && ch != '!') {// 下一位和ch一致，则取下一位
                        count = 2;
                        operator = String.valueOf(ch) + next;
                    } else if (next == '=' && (ch == '<' || ch == '>' || ch == '!')) {
                        count = 2;
                        operator = String.valueOf(ch) + next;
                    } else if (next == '>' && ch == '<') {
                        count = 2;
                        operator = String.valueOf(ch) + next;
                    } else {
                        operator = String.valueOf(ch);
                    }
                    // The operator is chosen before pending text is flushed, yet the flush still
                    // pushes that text first, so token order follows the input.
                    if (element.length() > 0) {// 如果有元素,压入栈
                        elementStack.push(element.toString().trim());
                        element = new StringBuilder();// 每次有效值完成后初始化
                    }
                    elementStack.push(operator);
                    break;
                case '*':
                case '/':
                case '^':
                case ',':
                    if (element.length() > 0) {// 如果有元素,压入栈
                        elementStack.push(element.toString().trim());
                        element = new StringBuilder();// 每次有效值完成后初始化
                    }
                    // These are single-character tokens even when doubled, so ** yields two *
                    // tokens.
                    elementStack.push(String.valueOf(ch));
                    break;

                case '[':
                    if (element.length() > 0) {// 如果有元素,压入栈
                        elementStack.push(element.toString().trim());
                        element = new StringBuilder();// 每次有效值完成后初始化
                    }
                    // A square-bracketed reference runs to the first closing square bracket, with
                    // no nesting, and is one token; in [a b] + 1 the space stays inside [a b].
                    StringBuilder finalStringBuilder = new StringBuilder();
                    finalStringBuilder.append(ch);
                    for (int j = i + 1; j < len1; j++) {
                        char ch2 = exp.charAt(j);
                        finalStringBuilder.append(ch2);
                        if (ch2 == ']') {
                            count = j - i + 1;
                            break;
                        }
                    }
                    elementStack.push(finalStringBuilder.toString());
                    break;
                case '{':
                    if (element.length() > 0) {// 如果有元素,压入栈
                        elementStack.push(element.toString().trim());
                        element = new StringBuilder();// 每次有效值完成后初始化
                    }

                    // A braced part is taken the same way, up to the first closing brace.
                    StringBuilder paramsBuilder = new StringBuilder();
                    paramsBuilder.append(String.valueOf(ch));
                    for (int j = i + 1; j < len1; j++) {
                        char ch2 = exp.charAt(j);
                        paramsBuilder.append(ch2);
                        if (ch2 == '}') {
                            count = j - i + 1;
                            break;
                        }
                    }
                    elementStack.push(paramsBuilder.toString());
                    break;
                case ' ':// 空白字符，结束当前元素
                case '\t':
                case '\n':
                case '\r':
                    // Whitespace ends an element and is never a token itself; a run of blanks
                    // flushes only once because element is empty after the first.
                    if (element.length() > 0) {// 如果有元素,压入栈
                        elementStack.push(element.toString().trim());
                        element = new StringBuilder();// 每次有效值完成后初始化
                    }
                    break;
                case 'a':
                case 'o':
                case 'n':
                    // The letters a, o and n may start the keywords and, or and not; any of them
                    // followed by u is tested against null instead.
                    String target = "";
                    int length = 0;
                    if (ch == 'a') {
                        target = "and";
                        length = 3;
                    } else if (ch == 'o') {// or
                        target = "or";
                        length = 2;
                    } else if (ch == 'n') {// not
                        target = "not";
                        length = 3;
                    }
                    // 考虑null这种情况，作为一个完整数据处理
                    if (exp.length() > i) {
                        next = exp.charAt(i + 1);
                        if (next == 'u') {
                            target = "null";
                            length = 4;
                        }
                    }
                    last = i == 0 ? ' ' : exp.charAt(i - 1);
                    // A keyword is taken only between separators: the character before must be a
                    // quote, closing brace, closing square bracket or space, with the start of the
                    // text counting as a space, and the character after must be from the same set.
                    // Other neighbours, such as a tab or a closing parenthesis, leave the letters
                    // to be gathered as a plain element.
                    if (last == '\'' || last == '}' || last == ']' || last == ' ') {
                        // 前一个也要是特殊字符，' } ] 或空格
                        if (exp.trim().length() >= i + length) {
                            char end = exp.charAt(i + length);
                            if (end == '\'' || end == '}' || end == ']' || end == ' ') {// 后一个也要是特殊字符，'
                                                                                      // } ] 或空格
                                String o = exp.substring(i, i + length);
                                // For a = 1 and b = 2: at index 0 the substring is "a =", not and,
                                // so a is plain text; at index 6 the character before is a space,
                                // index 9 is a space and the substring equals and, so and is
                                // pushed and count becomes 3.
                                if (o.equals(target)) {
                                    if (element.length() > 0) {// 如果有元素,压入栈
                                        elementStack.push(element.toString().trim());
                                        element = new StringBuilder();// 每次有效值完成后初始化
                                    }
                                    elementStack.push(target);
                                    // This break leaves the switch, so the letter is not appended
                                    // again below.
                                    count = length;
                                    break;
                                }
                            }
                        }
                    }
                    // Letters that did not form a keyword join the current element, as the o of
                    // order does.
                    element.append(ch);
                    break;
                default:
                    element.append(ch);
                    break;
            }
        }

        if (element.length() > 0) {// 如果有元素,压入栈
            elementStack.push(element.toString().trim());
        }
        // The list keeps push order, which is the left-to-right order of the tokens.
        return new ArrayList<String>(elementStack);
    }

    /**
     * 把表达式转换成原子条件列表 如 field0001 = a and field0002 = b and (field0001 = a and
     * field0002 = b) 转换成列表 field0001 = a field0002 = b (field0001 = a and
     * field0002 = b)
     * 
     * @param expression
     * @return
     * @throws BusinessException
     */
    public static List<String> parseToSimpleConditions(String expression) throws BusinessException {
        List<String> conditions = new ArrayList<String>();
        // Text with no "and" substring and no opening bracket is returned whole and untrimmed as
        // the only condition. This is a plain substring test, so a name containing and, such as
        // brand, sends the text through the tokenizer.
        if (!expression.contains("and") && !expression.contains("(")) {
            conditions.add(expression);
            return conditions;
        }
        List<String> elements = parseToSimpleElement(expression);
        StringBuilder sb = new StringBuilder();
        Stack<Character> bracketStack4All = new Stack<Character>();
        // Only and tokens outside plain brackets split; or never does. For a = 1 and b = 2 the
        // result is "a = 1 " and "b = 2 ", each token followed by one space, and an and inside
        // brackets stays within its condition.
        for (String element : elements) {
            if ("and".equals(element)) {
                if (bracketStack4All.size() == 0) {
                    conditions.add(sb.toString());
                    sb.setLength(0);
                    continue;
                }
            } else if ("(".equals(element)) {
                bracketStack4All.push('(');
            } else if (")".equals(element)) {
                // The pop cannot meet an empty stack: the tokenizer emits a ) token only while a
                // plain ( token is open and throws otherwise.
                bracketStack4All.pop();
            }
            sb.append(element).append(" ");
        }

        // Remaining text forms the last condition, so text ending in and adds no empty last entry,
        // while text starting with and yields an empty first one.
        if (sb.length() != 0) {
            conditions.add(sb.toString());
        }

        return conditions;
    }

    /**
     * 检查给定的表达式中引号和括号是否匹配
     * 
     * @param exp
     *            表达式
     * @return
     */
    private static ValidateResult validateBracketAndQuotes(String exp) {
        boolean success = true;
        int errorIndex = -1;
        String msg = "";
        Stack<Character> bracketStack = new Stack<Character>();
        Stack<Character> quotesStack = new Stack<Character>();
        Stack<Integer> indexStack = new Stack<Integer>();// 存放对应项的位置
        boolean endFlag = false;// 异常时终止循环
        exp = exp + "  ";// 避免越界
        // One pass over the padded text. indexStack holds the position of every open bracket and
        // open quote; because brackets are ignored while a quote is open, opens and closes nest
        // strictly and its top is the innermost open item.
        for (int i = 0, len = exp.length(); i < len; i++) {
            char ch = exp.charAt(i);
            switch (ch) {
                case '(':
                    if (quotesStack.size() > 0) {// 如果引号不为空，则不处理左括号
                        break;
                    }
                    bracketStack.push(ch);
                    indexStack.push(i);
                    break;
                case ')':
                    if (quotesStack.size() > 0) {// 如果引号不为空，则不处理右括号
                        break;
                    }
                    if (bracketStack.size() > 0) {
                        bracketStack.pop();
                        indexStack.pop();
                    } else {
                        // An unmatched closing bracket stops the scan with a 1-based position, so
                        // for a)b the index is 2. Both stacks are empty at that point, since this
                        // branch runs only with no quote and no bracket open, so the checks after
                        // the loop keep this result.
                        endFlag = true;
                        errorIndex = i + 1;
                        success = false;
                        msg = ResourceUtil.getString("workflow.branchValidate.11");
                    }
                    break;
                case '\'':
                case '"':
                    // A quote right after a backslash is skipped as escaped; index 0 has no
                    // previous character to check.
                    if (i > 0) {
                        char last = exp.charAt(i - 1);// 转义的引号不进行处理
                        if (last == '\\') {
                            break;
                        }
                    }
                    // A quote of the other kind inside an open literal is plain text. Only a
                    // quote equal to the top of the stack closes one.
                    if (quotesStack.size() > 0) {
                        Character lastOperator = quotesStack.peek();
                        if (lastOperator.equals(ch)) {// 找到匹配的引号，压出栈
                            quotesStack.pop();
                            indexStack.pop();
                        } else {// 另一种引号作为文本，不处理
                        }
                    } else {
                        // A quote is pushed only when none is open, so quotesStack never holds
                        // more than one entry.
                        quotesStack.push(ch);
                        indexStack.push(i);// 存放引号的位置
                    }

                    // While a quote is open and '::' occurs later in the text, a '::...::' segment
                    // found before the next single quote is skipped whole, so brackets and quotes
                    // inside it are ignored. The lookahead stops at a single quote even when the
                    // open quote is a double quote.
                    if (quotesStack.size() > 0 && exp.substring(i).contains("::")) {// ::与::之间的内容可能含有括号，直接跳过

                        boolean needBreak = false;
                        for (int j = i + 1, len1 = exp.length(); j < len1; j++) {
                            char ch2 = exp.charAt(j);
                            if (ch2 == '\'') {
                                break;// 匹配到另外一个单引号时跳出循环
                            }

                            char next = ' ';
                            if (j + 1 < len1) {
                                next = exp.charAt(j + 1);
                            }
                            if (ch2 == ':' && next == ':') {
                                String temp = exp.substring(j + 1);
                                int index = temp.indexOf("::");
                                index = j + index + 3;
                                temp = exp.substring(j, index);
                                // i is set one before the end so the loop's increment lands just
                                // after the closing '::'; for 'x::a)b::' the first colon is at 2,
                                // index is 9, and scanning resumes at the closing quote at 9,
                                // which closes the literal.
                                i = index - 1;
                                needBreak = true;
                                break;
                            }
                        }
                        // This break leaves the switch; the outer loop then continues from the new
                        // i.
                        if (needBreak) {
                            break;
                        }
                    }
                    break;
            }
            if (endFlag)
                break;
        }
        // An open bracket is reported before an unclosed quote. errorIndex is the 1-based position
        // of the last still-open item, so for (a it is 1.
        if (bracketStack.size() > 0) {// 括号未压出栈中
            errorIndex = indexStack.peek() + 1;
            success = false;
            msg = ResourceUtil.getString("workflow.branchValidate.12");
        } else if (quotesStack.size() > 0) {// 引号未匹配
            // For 'abc the unclosed quote at index 0 gives errorIndex 1.
            errorIndex = indexStack.peek() + 1;
            success = false;
            msg = ResourceUtil.getString("workflow.branchValidate.11");
        }
        return new ValidateResult(success, msg, errorIndex);
    }
}
