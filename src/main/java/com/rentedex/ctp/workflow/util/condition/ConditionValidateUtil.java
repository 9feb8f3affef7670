/*
 * Validates and inspects workflow branch-condition formulas. It checks that round brackets outside
 * quotes balance, splits text into tokens and function arguments, checks the arguments of
 * organization functions such as isAccount, isDep, isPost, isLevel, isRole, include/exclude and
 * compareField against lookups, and classifies form fields by control kind and storage type. Every
 * method is static, and they share compiled regular expressions and service beans fetched from
 * AppContext when the class is initialized. Function text flows through parseFunctionParam into
 * validateOfficeFunction, which calls isTargetLength, isBoolean, isString, isLong and
 * isEntityExist in turn. Results come back as ValidateResult objects, booleans, type names,
 * integer codes or a string map.
 */
package com.rentedex.ctp.workflow.util.condition;

import com.rentedex.apps.project.api.ProjectApi;
import com.rentedex.apps.project.bo.ProjectBO;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.ProcessOrgManager;
import com.rentedex.ctp.workflow.manager.WorkFlowAppExtendInvokeManager;
import com.rentedex.ctp.workflow.manager.WorkflowFormDataMapInvokeManager;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.wapi.WorkFlowAppExtendManager;
import com.rentedex.ctp.workflow.wapi.WorkflowFormFieldComEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.Stack;

import org.apache.commons.logging.Log;

/**
 * 设置公式中的参数的验证
 */
public class ConditionValidateUtil {
    /**
     * Keys of the map that validateOrgOfCondition returns. All values are strings, so success
     * reads "true" or "false" and errorIndex holds a decimal integer such as "-1".
     */
    public static final String SUCCESS = "success";
    public static final String MSG = "msg";
    public static final String ERROR_INDEX = "errorIndex";
    
    //验证表达式规则
    public static final Pattern NUM_PATTERN = Pattern.compile("((field\\d{4}|\\{[^}]+\\})(?!\\s*[,)])|(sum|aver)\\s*\\(\\s*(field\\d{4}|\\{[^}]+\\})\\s*\\))");
    /**
     * A field token in these patterns is either field followed by exactly four digits, or any
     * non-empty text wrapped in braces. compareField takes a quoted equality operator (==, = or
     * !=), then a field, then a field or a single-quoted literal, and spaces are allowed around
     * brackets and commas. Example: compareField('!=', field0003, '') matches, with groups 1 to 3
     * holding the operator, the field and the quoted literal.
     */
    public static final Pattern COMPAREFIELD_PATTERN = Pattern.compile("compareField\\s*\\(\\s*'(==|=|!=)'\\s*,\\s*(field\\d{4}|\\{[^}]+\\})\\s*,\\s*(field\\d{4}|\\{[^}]+\\}|'[^\\']*')\\s*\\)");
    /**
     * Same shape as COMPAREFIELD_PATTERN, but the quoted operator must be --, >> or <<. For
     * compareLevel('>>', {Level}, field0002), group 2 is {Level} and group 3 is field0002.
     */
    public static final Pattern COMPARELEVEL_PATTERN = Pattern.compile("compareLevel\\s*\\(\\s*'(--|>>|<<)'\\s*,\\s*(field\\d{4}|\\{[^}]+\\})\\s*,\\s*(field\\d{4}|\\{[^}]+\\}|'[^\\']*')\\s*\\)");
    /**
     * Accepts seven quoted comparison operators: ==, =, !=, >, >=, <, <=. The single > is listed
     * before >=, but the closing quote must follow the operator. So for '>=' the > branch fails on
     * the = and the regex backtracks into the >= branch.
     */
    public static final Pattern COMPAREDATE_PATTERN = Pattern.compile("compareDate\\s*\\(\\s*'(==|=|!=|>|>=|<|<=)'\\s*,\\s*(field\\d{4}|\\{[^}]+\\})\\s*,\\s*(field\\d{4}|\\{[^}]+\\}|'[^\\']*')\\s*\\)");
    /**
     * The mode argument is one of four quoted words: text, field, FormFieldConst or
     * FormFieldField. The second argument must be a field token, and the third either a field
     * token or a single-quoted literal, e.g. include('text', field0001, 'abc'). The four groups
     * are the function name, the mode, the field and the value.
     */
    public static final Pattern INEXCLUDE_PATTERN = Pattern.compile("(include|exclude)\\s*\\(\\s*'(text|field|FormFieldConst|FormFieldField)'\\s*,\\s*(field\\d{4}|\\{[^}]+\\})\\s*,\\s*('[^\\']*'|field\\d{4}|\\{[^}]+\\})\\s*\\)");
    /**
     * Captures the text between the double quotes of exist(...). No space is allowed between exist
     * and the opening bracket, and the quoted text cannot itself contain a double quote. For
     * exist( "a b" ), group 1 is a b.
     */
    public static final Pattern Exist_Pattern = Pattern.compile("exist\\(\\s*\"([^\"]*)\"\\s*\\)");
    /**
     * Finds single field tokens anywhere in a string; repeated find() calls on
     * sum(field0001)+{Tax} yield field0001 and then {Tax}.
     */
    public static final Pattern Field_Pattern = Pattern.compile("(field\\d{4}|\\{[^}]+\\})");
    /**
     * Matches one sum or aver call wrapped around exactly one field token; group 1 is the function
     * name and group 2 the field. aver( field0012 ) matches, while sum(field0012, field0013) does
     * not.
     */
    public static final Pattern SumAver_Pattern = Pattern.compile("(sum|aver)\\s*\\(\\s*(field\\d{4}|\\{[^}]+\\})\\s*\\)");
    /**
     * Day limits depend on the month: 01, 03, 05, 07, 08, 10 and 12 allow up to 31, 04, 06, 09 and
     * 11 allow up to 30, and February allows up to 29. The four-digit year is not checked here;
     * isValidDate rejects February 29 in non-leap years. Example: 2023-04-31 fails, while
     * 2023-02-29 passes this pattern.
     */
    private static final Pattern DatePattern = Pattern.compile("^[0-9][0-9][0-9][0-9]-(([0][13578]|1[02])-([0-2][0-9]|3[01])|([0][469]|11)-([0-2][0-9]|30)|02-([0-2][0-9]))$");
    
    /**
     * The date part is as in DatePattern, followed by one space and a 24-hour time with minutes
     * only. 2024-01-31 23:59 matches, while 2024-01-31 24:00 and 2024-01-31 23:59:00 do not.
     */
    private static final Pattern DateTimePattern = Pattern.compile("^[0-9][0-9][0-9][0-9]-(([0][13578]|1[02])-([0-2][0-9]|3[01])|([0][469]|11)-([0-2][0-9]|30)|02-([0-2][0-9])) ([0-1][0-9]|2[0-3]):[0-5][0-9]$");
        
    /**
     * Service beans looked up from AppContext once, when the class is initialized, and shared by
     * every static method. processOrgManager serves entity, role and child-department lookups.
     * orgManager resolves entities and accounts for display text, and projectManager backs
     * isProjectExist.
     */
    public static final ProcessOrgManager processOrgManager = (ProcessOrgManager) AppContext.getBean("processOrgManager");
    public static final OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
    public static final ProjectApi projectManager = (ProjectApi) AppContext.getBean("projectApi");

    /**
     * Enum dictionary service. compareField on a select control uses it to confirm that the quoted
     * value is an existing enum item id.
     */
    public static final EnumManager enumManagerNew = (EnumManager) AppContext.getBean("enumManagerNew");

    private static final Log logger = CtpLogFactory.getLog(ConditionValidateUtil.class);

    /**
     * Storage types, compared ignoring case with WorkflowFormFieldBO.getFieldType(). They describe
     * how a value is stored, while control kinds come from getRealType() or getInputType() and are
     * matched against WorkflowFormFieldComEnum keys.
     */
    public enum FieldType {
        VARCHAR("VARCHAR"),
        DECIMAL("DECIMAL"),
        TIMESTAMP("TIMESTAMP"),
        DATETIME("DATETIME"),
        LONGTEXT("LONGTEXT");
        private String key;

        private FieldType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * 是否可以成为FormField普通节点
     *
     * @param formApp   表单模板ID
     * @param fieldName 字段名或显示名都可以
     * @return
     */
    public static int canBeFormFieldNode(String formApp, String fieldName) {
        // Delegates to the application manager registered under form; the meaning of the returned
        // code is defined there. canBeDeadline, canBePostMatcherByFormField, isCompareFieldParam
        // and canBeFormFieldRoleNode delegate to the same manager in the same way.
        return WorkflowFormDataMapInvokeManager.getAppManager("form").canBeFormFieldNode(formApp, fieldName);
    }

    /**
     * 是否可以成为表单时间控制的表单字段控制
     *
     * @param formApp   表单模板ID
     * @param fieldName 字段名或显示名都可以
     * @return
     */
    public static int canBeDeadline(String formApp, String fieldName) {
        return WorkflowFormDataMapInvokeManager.getAppManager("form").canBeDeadline(formApp, fieldName);
    }

    /**
     * 验证字段是否可以成为按''表单字段''匹配的前置节点
     *
     * @param newFormApp
     * @param fieldName
     * @return
     */
    public static int canBePostMatcherByFormField(String newFormApp, String fieldName) {
        return WorkflowFormDataMapInvokeManager.getAppManager("form").canBePostMatcherByFormField(newFormApp, fieldName);
    }

    /**
     * 验证compareField函数第二个和第三个参数字段是够合法
     *
     * @param fieldName
     * @param formAppId
     * @return
     */
    public static boolean isCompareFieldParam(String fieldName, String formAppId) {
        return WorkflowFormDataMapInvokeManager.getAppManager("form").isCompareFieldParam(fieldName, formAppId);
    }

    /**
     * 是否文本字段，文本字段表示可以被compareField和compareLevel函数使用
     * 表单中一行多行的文本和文本域的类型可以被compareField和compareLevel
     *
     * @param field
     * @return
     */
    public static boolean isTextField(WorkflowFormFieldBO field) {
        // Takes the control kind from getRealType(), or from getInputType() when that is blank.
        // Returns true for text, textarea, label and flow-opinion controls, compared ignoring
        // case, and false for a null field. Unlike isSameTypeForCompareField, relation controls
        // are not counted.
        boolean result = false;
        if (field == null) {
            return false;
        }
        String realType = field.getRealType();
        if (Strings.isBlank(realType)) {
            realType = field.getInputType();
        }

        if (WorkflowFormFieldComEnum.TEXT.getKey().equalsIgnoreCase(realType)
                || WorkflowFormFieldComEnum.TEXTAREA.getKey().equalsIgnoreCase(realType)
                //处理可更新一行文本
                || WorkflowFormFieldComEnum.LABLE.getKey().equalsIgnoreCase(realType)
                || WorkflowFormFieldComEnum.FLOWDEALOPITION.getKey().equalsIgnoreCase(realType)) {
            result = true;
        }
        return result;
    }

    /**
     * 是否数字字段：文本类控件且字段类型为DECIMAL
     *
     * @param temp
     * @return
     */
    public static boolean isNumberField(WorkflowFormFieldBO temp) {
        // Two conditions must both hold. The control kind (realType, falling back to inputType
        // when blank) must be text, textarea, label, flow opinion or custom control, and the
        // stored field type must be DECIMAL. The custom-control key is compared case-sensitively,
        // while the others ignore case. getFieldType() is read only when the control kind matches
        // and must then be non-null. Example: a text control stored as VARCHAR gives false.
        boolean result = false;
        if (temp == null) {
            return false;
        }
        String realType = temp.getRealType();
        if (Strings.isBlank(realType)) {
            realType = temp.getInputType();
        }

        if ((WorkflowFormFieldComEnum.TEXT.getKey().equalsIgnoreCase(realType)
                || WorkflowFormFieldComEnum.TEXTAREA.getKey().equalsIgnoreCase(realType)
                || WorkflowFormFieldComEnum.LABLE.getKey().equalsIgnoreCase(realType)
                || WorkflowFormFieldComEnum.FLOWDEALOPITION.getKey().equalsIgnoreCase(realType)
                || WorkflowFormFieldComEnum.CUSTOM_CONTROL.getKey().equals(realType))
                && temp.getFieldType().equalsIgnoreCase(FieldType.DECIMAL.getKey())) {
            result = true;
        }
        return result;
    }

    /**
     * 去掉字段名两侧的{}，其他情况原样返回
     *
     * @param name
     * @return
     */
    public static String parseFormFieldName(String name) {
        // Trims the name and removes one pair of surrounding braces; anything else, including
        // field0001-style names, comes back trimmed but otherwise unchanged. Examples: " {Amount}
        // " gives Amount, "{}" gives an empty string, "{{a}}" gives {a}, and null gives null. The
        // field lookups in this class pass names through here first, so {name} and name reach the
        // same fieldMap key.
        String result = null;

        if (name != null) {
            name = name.trim();

            if (name.startsWith("{") && name.endsWith("}")) {
                result = name.substring(1, name.length() - 1);
            } else if (name.matches("field\\d{4}")) {
                result = name;
            } else {
                result = name;
            }
        }

        return result;
    }

    /**
     * 验证人员单位条件表达式
     *
     * @param expression
     * @return
     */
    public static Map<String, String> validateOrgOfCondition(String appName, String expression, String newFormApp, Map<String, WorkflowFormFieldBO> fieldMap) {
        // Parses the expression into an Expression tree with ExpressionFactory and lets the tree
        // validate itself. A null or empty expression counts as valid. errorIndex is never changed
        // here, so the map always carries -1, and msg stays empty on success. When newFormApp is
        // not a long, -1 is passed on as the form id.
        Map<String, String> result = new HashMap<String, String>();

        boolean success = true;
        int errorIndex = -1;
        String msg = "";

        if (expression != null && !"".equals(expression)) {
            Expression e = ExpressionFactory.createExpression(expression, fieldMap);
            Long newFormAppId = -1L;

            if (WorkflowUtil.isLong(newFormApp)) {
                newFormAppId = Long.parseLong(newFormApp);
            }

            // The tree's success flag and message are read only after validate has run.
            e.validate(appName, newFormAppId, fieldMap);

            if (e.isSuccess() == false) {
                success = false;
                msg = e.getErrorMsg();
            }
        }

        result.put(SUCCESS, String.valueOf(success));
        result.put(MSG, msg);
        result.put(ERROR_INDEX, String.valueOf(errorIndex));
        return result;
    }

    /**
     * 验证小括号是否一一对应
     *
     * @param expression
     * @return
     */
    public static ValidateResult validateFirst(String expression) {
        // Checks only that round brackets outside quotes pair up. errorIndex is 1-based and stays
        // -1 when they balance. For "(a))" it is 4, the ')' with nothing open. For "((a)" it is 1, the last '('
        // still open. The expression must not be null.
        boolean success = true;
        int errorIndex = -1;
        String msg = "";

        // One stack of pending opening characters serves both brackets and quotes. indexStack
        // records where each was found and is pushed and popped in step with charStack, so the top
        // of indexStack always belongs to the top of charStack.
        Stack<Character> charStack = new Stack<Character>();
        Stack<Integer> indexStack = new Stack<Integer>();

        char ch;
        Character lastOperator;
        boolean endFlag = false; //结束标记

        int len = expression.length();

        for (int i = 0; i < len; i++) {
            ch = expression.charAt(i);

            switch (ch) {
                case '(':

                    // While an opening quote is on top of the stack, the bracket is inside a
                    // string and is skipped; in 'a(' the bracket never reaches the stack.
                    if (charStack.size() > 0) {
                        lastOperator = charStack.peek();

                        if (lastOperator != null && (lastOperator.equals('\'') || lastOperator.equals('\"'))) {
                            break;
                        }
                    }

                    charStack.push(ch);
                    indexStack.push(i);

                    break;

                case ')':

                    if (charStack.size() > 0) {
                        lastOperator = charStack.peek();

                        // A closing bracket inside quotes is ignored in the same way; otherwise it
                        // closes the most recent opening bracket.
                        if (lastOperator != null && (lastOperator.equals('\'') || lastOperator.equals('\"'))) {
                            break;
                        }

                        charStack.pop();
                        indexStack.pop();
                    } else {
                        // endFlag ends the scan at the first unmatched closing bracket. The stack
                        // is empty at that point, so the leftover check after the loop cannot
                        // overwrite this position.
                        endFlag = true;
                        errorIndex = i + 1;
                        success = false;
                        msg = ResourceUtil.getString("workflow.branchValidate.11");
                    }

                    break;

                case '\'':
                case '\"':

                    // A quote right after a backslash is escaped and neither opens nor closes a
                    // string. In 'it\'s', only the first and last quotes count.
                    if (i > 0 && expression.charAt(i - 1) == '\\') {
                        break;
                    }

                    if (charStack.size() > 0) {
                        lastOperator = charStack.peek();

                        // Inside a string only the same quote character closes it, and the other
                        // kind is plain text. In "a'b", the double quote stays on the stack until
                        // the closing double quote pops it.
                        if (lastOperator != null && (lastOperator.equals('\'') || lastOperator.equals('\"'))) {
                            if (lastOperator.equals(ch)) {
                                charStack.pop();
                                indexStack.pop();
                            }
                            break;
                        }
                    }

                    charStack.push(ch);
                    indexStack.push(i);
                    break;

                default:
                    break;
            }

            if (endFlag) {
                break;
            }
        }

        // Anything still open, whether a bracket or an unclosed quote, fails with the 1-based
        // position of the most recent one; for 'abc the result is 1.
        if (charStack.size() > 0) {
            errorIndex = indexStack.peek() + 1;
            success = false;
            msg = ResourceUtil.getString("workflow.branchValidate.12");
        }

        return new ValidateResult(success, msg, errorIndex);
    }


    /**
     * 从左到右解析字符串得初始元素
     *
     * @param expression
     * @return
     */
    private static List<String> parseToSimpleElement(String expression) {
        //去除前面的空格
        int startIndex = 0;
        // Skips leading spaces and tabs. If the text is all blanks, startIndex stays 0 and those
        // blanks are later dropped by the whitespace case.
        int len = expression.length();

        for (int i = 0; i < len; i++) {
            char ch = expression.charAt(i);

            if (ch != '\t' && ch != ' ') {
                startIndex = i;
                break;
            }
        }

        // The two trailing spaces let every operator case read charAt(i + 1), and let the sign
        // case scan past the last digit, without running off the end. A trailing > in "a>" still
        // sees a space as its next character.
        expression = expression + "  ";

        char ch;
        Stack<String> elementStack = new Stack<String>();
        StringBuilder element = new StringBuilder();

        int len1 = expression.length();

        // count is the number of characters the current token consumed. Each case that reads ahead
        // sets it, and the loop advances by it instead of by one.
        for (int i = startIndex, count; i < len1; i += count) {
            ch = expression.charAt(i);
            count = 1;

            switch (ch) {
                // An opening bracket first flushes the word being built. If the token before it is
                // a function name per ElementTypeUtil.isFunction, the bracketed argument list up
                // to its matching closing bracket, nested brackets included, becomes one token:
                // sum(field0001) gives sum, then (field0001). Otherwise the bracket stands alone.
                // Bracket counting here does not skip quoted text.
                case '(':

                    if (element.length() > 0) {
                        elementStack.push(element.toString().trim());
                        element = new StringBuilder();
                    }

                    String elementString = elementStack.isEmpty() ? null : elementStack.peek();

                    if (ElementTypeUtil.isFunction(elementString)) {
                        StringBuilder paramsBuilder = new StringBuilder();
                        paramsBuilder.append(String.valueOf(ch));

                        Stack<Character> bracketStack = new Stack<Character>();
                        bracketStack.push(ch);

                        for (int j = i + 1; j < len1; j++) {
                            char ch2 = expression.charAt(j);

                            paramsBuilder.append(ch2);

                            boolean endLoop = false;

                            switch (ch2) {
                                case '(':
                                    bracketStack.push(ch2);
                                    break;

                                case ')':
                                    bracketStack.pop();
                                    if (bracketStack.size() == 0) {
                                        endLoop = true;
                                    }
                                    break;
                            }

                            // count covers the opening bracket through its match. If no match is
                            // found, count stays 1 and the characters after the bracket are
                            // tokenized again on the following iterations.
                            if (endLoop) {
                                count = j - i + 1;
                                break;
                            }
                        }

                        elementStack.push(paramsBuilder.toString());
                    } else {
                        elementStack.push(String.valueOf(ch));
                    }

                    break;

                case ')':

                    if (element.length() > 0) {
                        elementStack.push(element.toString().trim());
                        element = new StringBuilder();
                    }

                    elementStack.push(String.valueOf(ch));
                    break;

                // &, | and = combine with an identical next character into one operator and
                // otherwise stay single. a&&b gives a, &&, b; x==1 gives x, ==, 1; x=1 gives x, =,
                // 1.
                case '&':
                case '|':
                case '=':

                    //0=1, 0&&1, 0||1
                    char next = expression.charAt(i + 1);
                    String operator = null;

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

                // ! followed by = becomes !=. Any other ! stays a one-character not operator, and
                // the next character is read on the following iteration.
                case '!':

                    //0 != 1
                    next = expression.charAt(i + 1);
                    operator = null;

                    if (next == '=') {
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

                // > and < absorb a following = into >= or <=; otherwise they are single tokens.
                case '>':
                case '<':

                    //0>=0, 0<=0
                    next = expression.charAt(i + 1);
                    operator = null;

                    if (next == '=') {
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

                // A sign starts a number token only when a digit comes next and the sign follows
                // nothing, a two-operand operator, a not operator or an opening bracket. The sign
                // plus the following digits and dots then form one token: (-12.5>x gives (, -12.5,
                // >, x. In a-1 the sign follows a and stays a separate minus, giving a, -, 1.
                case '+':
                case '-':

                    if (element.length() > 0) {
                        elementStack.push(element.toString().trim());
                        element = new StringBuilder();
                    }

                    //特别处理数字，负数
                    next = expression.charAt(i + 1);
                    String currentElement = elementStack.isEmpty() ? null : elementStack.peek();

                    if (((currentElement == null || ElementTypeUtil.isDoubleOperator(currentElement) ||
                            ElementTypeUtil.isNotOperator(currentElement) || ElementTypeUtil.isStartBracket(currentElement)) &&
                            (next >= '0' && next <= '9'))) {
                        StringBuilder paramsBuilder = new StringBuilder();
                        paramsBuilder.append(String.valueOf(ch));

                        for (int j = i + 1; j < len1; j++) {
                            char ch2 = expression.charAt(j);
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
                                case '.':
                                    paramsBuilder.append(ch2);
                                    break;

                                default:
                                    endLoop = true;
                                    break;
                            }

                            if (endLoop) {
                                // count is j - i, so the first character after the number is not
                                // consumed and is handled by the next iteration.
                                count = j - i;
                                break;
                            }
                        }

                        elementStack.push(paramsBuilder.toString());
                    } else {
                        elementStack.push(String.valueOf(ch));
                    }

                    break;

                // Comma, *, / and ^ end the current word and are each emitted as a one-character
                // token.
                case ',':
                case '*':
                case '/':
                case '^':

                    if (element.length() > 0) {
                        elementStack.push(element.toString().trim());
                        element = new StringBuilder();
                    }

                    elementStack.push(String.valueOf(ch));
                    break;

                case '"':
                case '\'':

                    //处理字符串
                    char last = expression.charAt(i - 1);

                    // A quote preceded by a backslash is treated as an ordinary character of the
                    // current word.
                    if (last == '\\') {
                        element.append(ch);
                        break;
                    }

                    // Otherwise the string runs to the next quote of the same kind that is not
                    // preceded by a backslash. It is emitted with both quotes as one token, so
                    // 'a\'b' stays whole.
                    StringBuilder finalStringBuilder = new StringBuilder();
                    finalStringBuilder.append(ch);

                    for (int j = i + 1; j < len1; j++) {
                        char ch2 = expression.charAt(j);
                        char last2 = expression.charAt(j - 1);
                        finalStringBuilder.append(ch2);

                        if (ch2 == ch && last2 != '\\') {
                            count = j - i + 1;
                            break;
                        }
                    }

                    elementStack.push(finalStringBuilder.toString());
                    break;

                case '\r':
                case '\n':
                case ' ':
                case '\t':

                    // Whitespace, including line breaks, only ends the current word and produces
                    // no token.
                    if (element.length() > 0) {
                        elementStack.push(element.toString().trim());
                        element = new StringBuilder();
                    }

                    break;

                // A brace-wrapped field name is copied through its first closing brace as one
                // token, keeping the spaces and operators inside it: {Total - Tax} is one element.
                case '{':

                    if (element.length() > 0) {
                        elementStack.push(element.toString().trim());
                        element = new StringBuilder();
                    }

                    StringBuilder paramsBuilder = new StringBuilder();
                    paramsBuilder.append(String.valueOf(ch));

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

                // Any other character, such as a letter, digit, dot or underscore, extends the
                // current word.
                default:
                    element.append(ch);
                    break;
            }
        }

        // The stack is copied bottom to top, so the list keeps tokens in the order they appeared.
        if (element.length() > 0) {
            elementStack.push(element.toString().trim());
        }

        return new ArrayList<String>(elementStack);
    }

    /**
     * 是否是自定义函数
     *
     * @param text
     * @return
     */
    public static boolean isFunctionText(String text) {
        // Trims the text and takes everything before the first opening bracket as the name. The
        // name must be a letter or underscore followed only by letters, and the text must end with
        // a closing bracket. isDep(true) passes; f1(x), (x) and isDep(x) + 1 do not. Bracket
        // balance is not checked.
        boolean result = false;

        if (!(text == null || "".equals(text.trim()))) {
            text = text.trim();

            int index = text.indexOf("(");

            if (index > 0) {
                String functionName = text.substring(0, index);

                if (functionName.matches("[_A-Za-z][A-Za-z]*") && text.endsWith(")")) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * 根据包含函数名的字符串解析函数参数字符串
     *
     * @param paramString
     * @return
     */
    public static String[] parseFunctionParamWithFunName(String paramString) {
        // Takes the text between the first opening bracket and the last closing bracket and splits
        // it with parseFunctionParam, so isRole('a', true) gives 'a' and true. Null or empty text,
        // or brackets that are missing or out of order, give an empty array.
        String[] result = {};

        if (paramString != null && paramString.length() > 0) {
            int startIndex = paramString.indexOf('(');

            if (startIndex > -1) {
                int endIndex = paramString.lastIndexOf(')');

                if (endIndex > -1 && startIndex < endIndex) {
                    result = parseFunctionParam(paramString.substring(startIndex + 1, endIndex));
                }
            }
        }

        return result;
    }

    /**
     * 根据函数参数字符串解析函数参数
     *
     * @param paramString
     * @return
     */
    public static String[] parseFunctionParam(String paramString) {
        // Splits on commas outside quotes, dropping whitespace outside quotes and keeping the
        // quotes themselves: true, 'a b' gives true and 'a b'. Null, empty or blank input gives an
        // empty array, and a,,b gives a, an empty string and b.
        List<String> paramList = new ArrayList<String>();

        if (paramString != null) {
            paramString = paramString.trim();

            if ("".equals(paramString)) {
                //相当于没有参数
            } else {
                char ch;
                Stack<Character> quoteStack = new Stack<Character>();
                StringBuilder paramBuilder = new StringBuilder();

                int len = paramString.length();

                for (int i = 0; i < len; i++) {
                    ch = paramString.charAt(i);

                    switch (ch) {
                        case ' ':
                        case '\t':
                        case '\r':
                        case '\n':
                            //引号外的空白忽略
                            if (quoteStack.size() > 0) {
                                paramBuilder.append(ch);
                            }
                            break;

                        case '\"':
                        case '\'':
                            Character current = quoteStack.isEmpty() ? null : quoteStack.peek();

                            // A quote of the other kind inside a string is plain text, as is a
                            // matching quote right after a backslash; the backslash itself stays
                            // in the parameter.
                            if (current != null) {
                                if (ch == current.charValue()) {
                                    if (i > 0) {
                                        char last = paramString.charAt(i - 1);

                                        if (last == '\\') {
                                            paramBuilder.append(ch);
                                            break;
                                        }
                                    }

                                    //引号后只有空白再跟逗号或到结尾时，字符串才结束
                                    boolean isPop = true;
                                    // In 'it's', x the quote before s is followed by s, so the
                                    // string stays open. The next quote is followed by a comma, so
                                    // it closes the string and the first parameter is 'it's'.
                                    boolean endLoop = false;
                                    int j = i + 1;

                                    while (j < len && !endLoop) {
                                        char next = paramString.charAt(j);

                                        switch (next) {
                                            case ' ':
                                            case '\t':
                                            case '\r':
                                            case '\n':
                                                j++;
                                                break;

                                            case ',':
                                                endLoop = true;
                                                break;

                                            default:
                                                isPop = false;
                                                endLoop = true;
                                                break;
                                        }
                                    }

                                    if (isPop) {
                                        quoteStack.pop();
                                    }

                                    paramBuilder.append(ch);
                                    break;
                                } else {
                                    paramBuilder.append(ch);
                                    break;
                                }
                            } else {
                                // A quote outside any string opens one and is kept in the
                                // parameter.
                                quoteStack.push(ch);
                                paramBuilder.append(ch);
                                break;
                            }

                        case ',':

                            // A comma inside a string belongs to the parameter; outside a string
                            // it closes the current parameter.
                            if (quoteStack.size() > 0) {
                                paramBuilder.append(ch);
                            } else {
                                paramList.add(paramBuilder.toString());
                                paramBuilder = new StringBuilder();
                            }

                            break;

                        default:
                            paramBuilder.append(ch);
                            break;
                    }
                }

                // The last parameter is added after the loop, so n separating commas give n + 1
                // parameters, and a trailing comma gives a final empty one.
                paramList.add(paramBuilder.toString());
            }
        }

        return paramList.toArray(new String[paramList.size()]);
    }


    /**
     * 判断数组是否是目标长度
     *
     * @param paramArray
     * @param count
     * @return
     */
    public static boolean isTargetLength(String[] paramArray, int count) {
        // A null array never has the target length.
        boolean result = false;

        if (paramArray != null && paramArray.length == count) {
            result = true;
        }

        return result;
    }

    /**
     * 参数是否是Boolean
     *
     * @param param
     * @return
     */
    public static boolean isBoolean(String param) {
        // Exact, case-sensitive match without trimming, so True or " true" is not a boolean.
        boolean result = false;

        if ("true".equals(param) || "false".equals(param)) {
            result = true;
        }

        return result;
    }

    /**
     * 是否是字符串，即以'或"引号开头和结束
     *
     * @param param
     * @return
     */
    public static boolean isString(String param) {
        // Requires at least two characters that start and end with the same kind of quote. ''
        // counts as a string with empty content, while 'a" and a lone ' do not.
        boolean result = false;

        if (param != null && param.length() >= 2) {
            if (param.startsWith("'") && param.endsWith("'")) {
                result = true;
            } else if (param.startsWith("\"") && param.endsWith("\"")) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 判断一个字符串是否是long型
     *
     * @param idString
     * @return
     */
    public static boolean isLong(String idString) {
        // Relies on Long.parseLong, which throws NumberFormatException for null, empty or
        // out-of-range text; any such failure gives false. A leading + or - is accepted.
        boolean result = false;

        try {
            Long.parseLong(idString);

            result = true;
        } catch (NumberFormatException e) {
        }

        return result;
    }

    /**
     * 判断一个字符串是否是int型
     *
     * @param numberString
     * @return
     */
    public static boolean isInt(String numberString) {
        // Same approach with the int range, so 2147483648 gives false.
        boolean result = false;

        try {
            Integer.parseInt(numberString);

            result = true;
        } catch (NumberFormatException e) {
        }

        return result;
    }

    /**
     * 判断一个字符串是否是长整数
     *
     * @param idString
     * @return
     */
    public static boolean isNumber(String idString) {
        // Checks only the shape, an optional sign followed by one or more digits, with no range
        // limit. 99999999999999999999 counts as a number here but not as a long.
        boolean result = false;

        if (idString != null && idString.matches("^(-|\\+)?\\d+$")) {
            result = true;
        }

        return result;
    }

    /**
     * 验证该id对应的实体是否存在
     *
     * @param entityType
     * @param id
     * @return
     */
    public static boolean isEntityExist(String entityType, String id) {
        // The text is checked for number shape first, then for long range, and only then looked
        // up. Text too large for a long, or any non-numeric text, gives false without a lookup.
        boolean result = false;

        if (isNumber(id)) {
            if (isLong(id)) {
                result = isEntityExist(entityType, Long.parseLong(id));
            } else {
                //长整数范围越界情况
                result = false;
            }
        }

        return result;
    }

    /**
     * 验证该id对应的实体是否存在
     *
     * @param entityType
     * @param id
     * @return
     */
    public static boolean isEntityExist(String entityType, Long id) {
        // A BPMException from the lookup is logged and treated as not found. A found entity must
        // also report itself valid; an invalid one gives false.
        V3xOrgEntity entity = null;
        try {
            entity = processOrgManager.getEntity(entityType, id);
        } catch (BPMException e) {
            logger.error("", e);
        }
        boolean result = false;

        if (entity != null && entity.isValid()) {
            result = true;
        }

        return result;
    }

    /**
     * 验证项目是否存在
     *
     * @param id
     * @return
     */
    public static boolean isProjectExist(String id) {
        // Starts from true and turns false only when the lookup returns null or an invalid
        // project. Any throwable from parsing the id or from the lookup is swallowed and leaves
        // the initial value.
        boolean result = true;

        try {
            ProjectBO project = projectManager.getProject(Long.parseLong(id));    //如果查询不到
            if (project == null || !project.isValid()) {
                result = false;
            }
        } catch (Throwable e) {
        }

        return result;
    }

    /**
     * 验证角色是否存在
     *
     * @param idOrName
     * @return
     */
    public static boolean isRoleExist(String idOrName) {
        // A value that parses as a long is looked up as a role id, and anything else as a role
        // name with null as the second lookup argument. Only a null or invalid role turns the
        // result false; exceptions leave it true.
        boolean result = true;

        //可能是id也可能是name
        if (isLong(idOrName)) {
            try {
                V3xOrgRole entity = processOrgManager.getRoleById(Long.parseLong(idOrName));
                if (entity == null || !entity.isValid()) {
                    result = false;
                }
            } catch (NumberFormatException e) {
            } catch (BPMException e) {
            }
        } else {
            //直接name确认
            try {
                V3xOrgRole entity = processOrgManager.getRoleByName(idOrName, null);
                if (entity == null || !entity.isValid()) {
                    result = false;
                }
            } catch (BPMException e) {
            }
        }

        return result;
    }

    /**
     * 是否为标准的起点、终点风格的表单字段{
     *
     * @param param
     * @return
     */
    public static boolean isStartEndLikeField(String param) {
        // Checks only the shape after trimming, not whether the field exists. {anything} or field
        // followed by exactly four digits passes, so {} passes and field12 fails.
        boolean result = false;

        if (param != null) {
            param = param.trim();

            if (param.startsWith("{") && param.endsWith("}")) {
                result = true;
            } else if (param.matches("field\\d{4}")) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 是否为表单中存在的字段
     *
     * @param param
     * @return
     */
    public static boolean isFormField(String param, Map<String, WorkflowFormFieldBO> fieldMap) {
        // Trims, strips one pair of braces and looks up the rest as a fieldMap key. Text inside
        // the braces is not trimmed again, so { Amount } looks up " Amount ". fieldMap must not be
        // null.
        boolean result = false;

        if (param != null) {
            param = param.trim();

            if (param.startsWith("{") && param.endsWith("}")) {
                param = param.substring(1, param.length() - 1);
            }

            if (fieldMap.get(param) != null) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 是否为数字表单字段，一般用于验证数学运算：
     *
     * @param param
     * @return
     */
    public static boolean isNumberFormField(String param, Map<String, WorkflowFormFieldBO> fieldMap) {
        // Normalizes the name with parseFormFieldName, then applies isNumberField to the mapped
        // field; an unknown name gives false.
        boolean result = false;

        if (param != null) {
            String fieldName = parseFormFieldName(param);

            WorkflowFormFieldBO temp = fieldMap.get(fieldName);

            if (temp != null && isNumberField(temp)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 是否为Enum表单字段，一般用于include或exclude函数：
     *
     * @param param
     * @return
     */
    public static boolean isEnumFormField(String param, Map<String, WorkflowFormFieldBO> fieldMap) {
        // Only the input type is read: a field whose inputType is select, ignoring case, counts as
        // an enum field whatever its realType.
        boolean result = false;

        if (param != null) {
            String fieldName = parseFormFieldName(param);

            WorkflowFormFieldBO temp = fieldMap.get(fieldName);

            if (temp != null && WorkflowFormFieldComEnum.SELECT.getKey().equalsIgnoreCase(temp.getInputType())) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Checks one organization function call. paramString holds the argument list with its own
     * outer brackets, e.g. (true,false,'123'), and its first and last characters are cut off
     * before splitting, so it must be at least two characters long. Failure messages end with four
     * spaces plus the function name and argument text. errorIndex stays 0 on every path, and a
     * function name not handled below passes unchecked.
     */
    public static ValidateResult validateOfficeFunction(String appName, String functionName, String paramString) {
        boolean success = true;

        String msg = "";
        int errorIndex = 0;

        String[] paramArray = parseFunctionParam(paramString.substring(1, paramString.length() - 1));

        // The app extension manager found under appName answers the field questions for include
        // text and compareField. When none is registered, the call fails at once.
        WorkFlowAppExtendManager validateManager = WorkFlowAppExtendInvokeManager.getAppManager(appName);

        if (validateManager == null) {
            success = false;
            msg = ResourceUtil.getString("workflow.label.msg.error4NoManager");
            errorIndex = 0;
            return new ValidateResult(success, msg, errorIndex);
        }

        // Checks run in parameter order and stop at the first failure. The number passed with each
        // message is the failing parameter's position counted from 1, or for count checks the
        // accepted count. isAccount takes two booleans and a quoted id that must parse as a long
        // and name a valid Account, e.g. (true,false,'8').
        if ("isAccount".equals(functionName) || "isNotAccount".equals(functionName)) {
            if (isTargetLength(paramArray, 3)) {
                if (isBoolean(paramArray[0])) {
                    if (isBoolean(paramArray[1])) {
                        if (isString(paramArray[2])) {
                            String idString = paramArray[2].substring(1, paramArray[2].length() - 1);

                            if (isLong(idString)) {
                                if (!isEntityExist("Account", Long.parseLong(idString))) {
                                    success = false;
                                    String entityName = ResourceUtil.getString("workflow.branchGroup.1");
                                    msg = ResourceUtil.getString("workflow.branchTranslate.4", entityName, idString, entityName) + "    " + functionName + paramString;
                                }
                            } else {
                                success = false;
                                msg = ResourceUtil.getString("workflow.branchValidate.29", 3) + "    " + functionName + paramString;
                            }
                        } else {
                            success = false;
                            msg = ResourceUtil.getString("workflow.branchValidate.28", 3) + "    " + functionName + paramString;
                        }
                    } else {
                        success = false;
                        msg = ResourceUtil.getString("workflow.branchValidate.27", 2) + "    " + functionName + paramString;
                    }
                } else {
                    success = false;
                    msg = ResourceUtil.getString("workflow.branchValidate.27", 1) + "    " + functionName + paramString;
                }
            } else {
                success = false;
                msg = ResourceUtil.getString("workflow.branchValidate.26", 3) + "    " + functionName + paramString;
            }
        } else if ("isLoginAccount".equals(functionName) || "isNotLoginAccount".equals(functionName)) {
            if (isTargetLength(paramArray, 1)) {
                // Only the parameter count is checked here before the first and last characters
                // are cut off; a parameter shorter than two characters gives an empty id.
                String idString = paramArray[0].length() >= 2 ? paramArray[0].substring(1, paramArray[0].length() - 1) : "";

                if (isLong(idString)) {
                    if (!isEntityExist("Account", Long.parseLong(idString))) {
                        success = false;
                        String entityName1 = ResourceUtil.getString("workflow.branchGroup.1.3");
                        String entityName2 = ResourceUtil.getString("workflow.branchGroup.1");
                        msg = ResourceUtil.getString("workflow.branchTranslate.4", entityName1, idString, entityName2) + "    " + functionName + paramString;
                    }
                } else {
                    success = false;
                    msg = ResourceUtil.getString("workflow.branchValidate.29", 1) + "    " + functionName + paramString;
                }
            } else {
                success = false;
                msg = ResourceUtil.getString("workflow.branchValidate.26", 1) + "    " + functionName + paramString;
            }
        } else if ("isDep".equals(functionName) || "isNotDep".equals(functionName)) {
            // isDep takes three booleans and one quoted list of department entries separated by
            // commas, each written as id|flag, for example '101|true,102|false'.
            if (isTargetLength(paramArray, 4)) {
                if (isBoolean(paramArray[0])) {
                    if (isBoolean(paramArray[1])) {
                        if (isBoolean(paramArray[2])) {
                            if (isString(paramArray[3])) {
                                String idString = paramArray[3].substring(1, paramArray[3].length() - 1);
                                //格式：部门id|布尔值，多个以逗号分隔
                                String[] departmentIds = idString.split(",");

                                // Entries are checked one at a time, and the loop stops at the
                                // first bad one. String.split drops trailing empty parts, so 101|
                                // yields one part and fails the two-part check, while 101|true
                                // passes if 101 is a valid Department. The id must be a long
                                // before the lookup, and the flag must read true or false after
                                // trimming.
                                for (String depIdString : departmentIds) {
                                    String[] temp = depIdString.split("[|]");

                                    if (temp == null || temp.length != 2 || temp[1] == null) {
                                        success = false;
                                        msg = ResourceUtil.getString("workflow.branchValidate.30", 4) + "    " + functionName + paramString;
                                        break;
                                    }

                                    if (!isLong(temp[0])) {
                                        success = false;
                                        msg = ResourceUtil.getString("workflow.branchValidate.29", 4) + "    " + functionName + paramString;
                                        break;
                                    }

                                    if (!isEntityExist("Department", Long.parseLong(temp[0]))) {
                                        success = false;
                                        String entityName = ResourceUtil.getString("workflow.branchGroup.2");
                                        msg = ResourceUtil.getString("workflow.branchTranslate.4", entityName, temp[0], entityName) + "    " + functionName + paramString;
                                        break;
                                    }

                                    if (!isBoolean(temp[1].trim())) {
                                        success = false;
                                        msg = ResourceUtil.getString("workflow.branchValidate.30", 4) + "    " + functionName + paramString;
                                        break;
                                    }
                                }
                            } else {
                                success = false;
                                msg = ResourceUtil.getString("workflow.branchValidate.28", 4) + "    " + functionName + paramString;
                            }
                        } else {
                            success = false;
                            msg = ResourceUtil.getString("workflow.branchValidate.27", 3) + "    " + functionName + paramString;
                        }
                    } else {
                        success = false;
                        msg = ResourceUtil.getString("workflow.branchValidate.27", 2) + "    " + functionName + paramString;
                    }
                } else {
                    success = false;
                    msg = ResourceUtil.getString("workflow.branchValidate.27", 1) + "    " + functionName + paramString;
                }
            } else {
                success = false;
                msg = ResourceUtil.getString("workflow.branchValidate.26", 4) + "    " + functionName + paramString;
            }
        } else if ("isPost".equals(functionName) || "isNotPost".equals(functionName)) {
            // isPost accepts five or six parameters. With five, four booleans are followed by the
            // quoted post id; with six, a fifth boolean comes before the id. For
            // (true,true,false,false,'7') the id is 7.
            if (isTargetLength(paramArray, 5) || isTargetLength(paramArray, 6)) {
                if (isBoolean(paramArray[0])) {
                    if (isBoolean(paramArray[1])) {
                        if (isBoolean(paramArray[2])) {
                            if (isBoolean(paramArray[3])) {
                                String idString = null;

                                if (paramArray.length == 5) {
                                    if (isString(paramArray[4])) {
                                        idString = paramArray[4].substring(1, paramArray[4].length() - 1);

                                        if (!isLong(idString)) {
                                            success = false;
                                            msg = ResourceUtil.getString("workflow.branchValidate.29", 5) + "    " + functionName + paramString;
                                        }
                                    } else {
                                        success = false;
                                        msg = ResourceUtil.getString("workflow.branchValidate.28", 5) + "    " + functionName + paramString;
                                    }
                                } else if (paramArray.length == 6) {
                                    if (isBoolean(paramArray[4])) {
                                        if (isString(paramArray[5])) {
                                            idString = paramArray[5].substring(1, paramArray[5].length() - 1);

                                            if (!isLong(idString)) {
                                                success = false;
                                                msg = ResourceUtil.getString("workflow.branchValidate.29", 6) + "    " + functionName + paramString;
                                            }
                                        } else {
                                            success = false;
                                            msg = ResourceUtil.getString("workflow.branchValidate.28", 6) + "    " + functionName + paramString;
                                        }
                                    } else {
                                        success = false;
                                        msg = ResourceUtil.getString("workflow.branchValidate.27", 5) + "    " + functionName + paramString;
                                    }
                                }

                                // The post lookup runs only when every earlier check passed, which
                                // guarantees that idString was set and parses as a long.
                                if (success) {
                                    if (!isEntityExist("Post", Long.parseLong(idString))) {
                                        success = false;
                                        String entityName = ResourceUtil.getString("workflow.branchGroup.4");
                                        msg = ResourceUtil.getString("workflow.branchTranslate.4", entityName, idString, entityName) + "    " + functionName + paramString;
                                    }
                                }
                            } else {
                                success = false;
                                msg = ResourceUtil.getString("workflow.branchValidate.27", 4) + "    " + functionName + paramString;
                            }
                        } else {
                            success = false;
                            msg = ResourceUtil.getString("workflow.branchValidate.27", 3) + "    " + functionName + paramString;
                        }
                    } else {
                        success = false;
                        msg = ResourceUtil.getString("workflow.branchValidate.27", 2) + "    " + functionName + paramString;
                    }
                } else {
                    success = false;
                    msg = ResourceUtil.getString("workflow.branchValidate.27", 1) + "    " + functionName + paramString;
                }
            } else {
                success = false;
                msg = ResourceUtil.getString("workflow.branchValidate.31", 5, 6) + "    " + functionName + paramString;
            }
        } else if ("isLevel".equals(functionName) || "isNotLevel".equals(functionName)) {
            // isLevel mirrors isPost with one boolean fewer: three booleans then the quoted id for
            // four parameters, or four booleans then the id for five. The level lookup again runs
            // only after all earlier checks pass.
            if (isTargetLength(paramArray, 4) || isTargetLength(paramArray, 5)) {
                if (isBoolean(paramArray[0])) {
                    if (isBoolean(paramArray[1])) {
                        if (isBoolean(paramArray[2])) {
                            String idString = null;

                            if (paramArray.length == 4) {
                                if (isString(paramArray[3])) {
                                    idString = paramArray[3].substring(1, paramArray[3].length() - 1);

                                    if (!isLong(idString)) {
                                        success = false;
                                        msg = ResourceUtil.getString("workflow.branchValidate.29", 4) + "    " + functionName + paramString;
                                    }
                                } else {
                                    success = false;
                                    msg = ResourceUtil.getString("workflow.branchValidate.28", 4) + "    " + functionName + paramString;
                                }
                            } else if (paramArray.length == 5) {
                                if (isBoolean(paramArray[3])) {
                                    if (isString(paramArray[4])) {
                                        idString = paramArray[4].substring(1, paramArray[4].length() - 1);

                                        if (!isLong(idString)) {
                                            success = false;
                                            msg = ResourceUtil.getString("workflow.branchValidate.29", 5) + "    " + functionName + paramString;
                                        }
                                    } else {
                                        success = false;
                                        msg = ResourceUtil.getString("workflow.branchValidate.28", 5) + "    " + functionName + paramString;
                                    }
                                } else {
                                    success = false;
                                    msg = ResourceUtil.getString("workflow.branchValidate.27", 4) + "    " + functionName + paramString;
                                }
                            }

                            if (success) {
                                if (!isEntityExist("Level", Long.parseLong(idString))) {
                                    success = false;
                                    String entityName = ResourceUtil.getString("workflow.branchGroup.3");
                                    msg = ResourceUtil.getString("workflow.branchTranslate.4", entityName, idString, entityName) + "    " + functionName + paramString;
                                }
                            }
                        } else {
                            success = false;
                            msg = ResourceUtil.getString("workflow.branchValidate.27", 3) + "    " + functionName + paramString;
                        }
                    } else {
                        success = false;
                        msg = ResourceUtil.getString("workflow.branchValidate.27", 2) + "    " + functionName + paramString;
                    }
                } else {
                    success = false;
                    msg = ResourceUtil.getString("workflow.branchValidate.27", 1) + "    " + functionName + paramString;
                }
            } else {
                success = false;
                msg = ResourceUtil.getString("workflow.branchValidate.31", 4, 5) + "    " + functionName + paramString;
            }
        } else if ("isRole".equals(functionName) || "isNotRole".equals(functionName)) {
            // isRole accepts one, four or five parameters, and the first is always a quoted role
            // id or name. With four or five, the rest must all be booleans and are checked in
            // order, so ('7',true,x,false) fails on position 3.
            if (isTargetLength(paramArray, 1) || isTargetLength(paramArray, 4) || isTargetLength(paramArray, 5)) {
                if (isString(paramArray[0])) {
                    if (paramArray.length == 4 || paramArray.length == 5) {
                        //进行其他参数的检查，其他情况只有一个参数，不需要
                        if (!isBoolean(paramArray[1])) {
                            success = false;
                            msg = ResourceUtil.getString("workflow.branchValidate.27", 2) + "    " + functionName + paramString;
                        } else if (!isBoolean(paramArray[2])) {
                            success = false;
                            msg = ResourceUtil.getString("workflow.branchValidate.27", 3) + "    " + functionName + paramString;
                        } else if (!isBoolean(paramArray[3])) {
                            success = false;
                            msg = ResourceUtil.getString("workflow.branchValidate.27", 4) + "    " + functionName + paramString;
                        } else if (paramArray.length == 5) {
                            if (!isBoolean(paramArray[4])) {
                                success = false;
                                msg = ResourceUtil.getString("workflow.branchValidate.27", 5) + "    " + functionName + paramString;
                            }
                        }
                    }

                    if (success) {
                        // Numeric role text is looked up by id, and any other text by name.
                        // Exceptions from either lookup are swallowed and leave success unchanged,
                        // so only a null or invalid role fails.
                        String idString = paramArray[0].substring(1, paramArray[0].length() - 1);
                        //角色可能是id即为数字，也可能是name即为字符串
                        if (isLong(idString)) {
                            try {
                                V3xOrgRole entity = processOrgManager.getRoleById(Long.parseLong(idString));
                                if (entity == null || !entity.isValid()) {
                                    success = false;
                                    String entityName = ResourceUtil.getString("workflow.branchGroup.5");
                                    msg = ResourceUtil.getString("workflow.branchTranslate.4", entityName, idString, entityName) + "    " + functionName + paramString;
                                }
                            } catch (NumberFormatException e) {
                            } catch (BPMException e) {
                            }
                        } else {
                            try {
                                V3xOrgRole entity = processOrgManager.getRoleByName(idString, null);
                                if (entity == null || !entity.isValid()) {
                                    success = false;
                                    String entityName = ResourceUtil.getString("workflow.branchGroup.5");
                                    msg = ResourceUtil.getString("workflow.branchTranslate.4", entityName, idString, entityName) + "    " + functionName + paramString;
                                }
                            } catch (BPMException e) {
                            }
                        }
                    }
                } else {
                    success = false;
                    msg = ResourceUtil.getString("workflow.branchValidate.28", 1) + "    " + functionName + paramString;
                }
            } else {
                success = false;
                msg = ResourceUtil.getString("workflow.branchValidate.43", 1, 4, 5) + "    " + functionName + paramString;
            }
        } else if ("include".equals(functionName) || "exclude".equals(functionName)) {
            // include and exclude need at least two parameters and a quoted type first; a third
            // parameter, when present, must also be quoted. Type matching strips the quotes and
            // ignores case, so 'Team' and 'TEAM' are the same.
            if (paramArray != null && paramArray.length > 1) {
                if (isString(paramArray[0])) {
                    if (paramArray.length > 2) {
                        if (!isString(paramArray[2])) {
                            success = false;
                            msg = ResourceUtil.getString("workflow.branchValidate.32", 3, "{", "}") + "    " + functionName + paramString;
                        }
                    }

                    if (success) {
                        String type = paramArray[0].substring(1, paramArray[0].length() - 1);

                        // The Team form takes exactly two parameters. The second has its first and
                        // last characters cut off and must then be a numeric team id that
                        // isEntityExist can find, e.g. include('Team','55').
                        if ("Team".equalsIgnoreCase(type)) {
                            if (isTargetLength(paramArray, 2)) {
                                String idString = paramArray[1].length() >= 2 ? paramArray[1].substring(1, paramArray[1].length() - 1) : "";

                                if (!isEntityExist("Team", idString)) {
                                    success = false;
                                    String entityName = ResourceUtil.getString("workflow.branchGroup.6");
                                    msg = ResourceUtil.getString("workflow.branchTranslate.4", entityName, idString, entityName) + "    " + functionName + paramString;
                                }
                            } else {
                                success = false;
                                msg = ResourceUtil.getString("workflow.branchValidate.26", 2) + "    " + functionName + paramString;
                            }
                        } else if ("text".equalsIgnoreCase(type)) {
                            // The text form takes exactly three parameters: a field the app
                            // manager recognises by name or display, and a quoted value whose
                            // content contains no character of the listed set. include('text',
                            // field0001, 'abc') passes if field0001 exists, while 'a_b' fails on
                            // the underscore.
                            if (isTargetLength(paramArray, 3)) {
                                String fieldNameOrDisplay = paramArray[1];

                                if (!validateManager.isFieldExist(fieldNameOrDisplay)) {
                                    success = false;
                                    msg = ResourceUtil.getString("workflow.branchValidate.0", paramArray[1]) + "    " + functionName + paramString;
                                } else {
                                    if (!isString(paramArray[2])) {
                                        success = false;
                                        msg = ResourceUtil.getString("workflow.branchValidate.28", 3) + "    " + functionName + paramString;
                                    } else {
                                        String characters = "~!@#$%^&*()_+={}[]\\/?|:'\"";
                                        String thirdParam = paramArray[2].substring(1, paramArray[2].length() - 1);

                                        if (!notHasNormalChars(thirdParam, characters)) {
                                            success = false;
                                            msg = ResourceUtil.getString("workflow.branchValidate.34", 3, characters) + "    " + functionName + paramString;
                                            msg = msg.replace("\\{1\\}", characters);
                                        }
                                    }
                                }
                            } else {
                                success = false;
                                msg = ResourceUtil.getString("workflow.branchValidate.26", 3) + "    " + functionName + paramString;
                            }
                        } else {
                            // Any other type fails, including types that INEXCLUDE_PATTERN itself
                            // allows, such as field.
                            success = false;
                            msg = ResourceUtil.getString("workflow.branchValidate.35", 1, "team、text、field");
                        }
                    }
                } else {
                    success = false;
                    msg = ResourceUtil.getString("workflow.branchValidate.32", 1, "{", "}") + "    " + functionName + paramString;
                }
            } else {
                success = false;
                msg = ResourceUtil.getString("workflow.branchValidate.36", "include");
            }
        } else if ("compareField".equals(functionName)) {
            // compareField accepts three or four parameters, and only the first three are checked.
            // Once its quotes are stripped, the operator must be exactly == or !=. The second
            // parameter must be a field known to the app manager, and the third a quoted value.
            if (isTargetLength(paramArray, 3) || isTargetLength(paramArray, 4)) {
                if (isString(paramArray[0])) {
                    String operator = paramArray[0].substring(1, paramArray[0].length() - 1);

                    if ("==".equals(operator) || "!=".equals(operator)) {
                        String fieldNameOrDisplay = paramArray[1];

                        if (!validateManager.isFieldExist(fieldNameOrDisplay)) {
                            success = false;
                            msg = ResourceUtil.getString("workflow.branchValidate.0", paramArray[1]) + "    " + functionName + paramString;
                        } else {
                            if (isString(paramArray[2])) {
                                String idString = paramArray[2].substring(1, paramArray[2].length() - 1);

                                String type = null;
                                String textType = "";
                                boolean isOrg = false;
                                boolean isSelect = false;
                                boolean isText = false;

                                // A blank quoted value such as '' or ' ' passes without a type
                                // check. Otherwise the field's control kind, taken from the app
                                // manager, picks the check. Member, department and level controls
                                // need an existing org entity, select controls need an existing
                                // enum item, and text controls accept any value.
                                if (!"".equals(idString.trim())) {
                                    WorkflowFormFieldComEnum realType = validateManager.getRealType(fieldNameOrDisplay);

                                    switch (realType) {
                                        case EXTEND_MEMBER:
                                            type = "Member";
                                            textType = "workflow.branchGroup.7";
                                            isOrg = true;
                                            break;

                                        case EXTEND_DEPARTMENT:
                                            type = "Department";
                                            textType = "workflow.branchGroup.2";
                                            isOrg = true;
                                            break;

                                        case EXTEND_LEVEL:
                                            type = "Level";
                                            textType = "workflow.branchGroup.3";
                                            isOrg = true;
                                            break;

                                        case SELECT:
                                            isSelect = true;
                                            textType = "workflow.branchTranslate.2";
                                            break;

                                        case TEXT:
                                            isText = true;
                                            textType = "workflow.branchTranslate.2";
                                            break;
                                    }

                                    if (isOrg) {
                                        // Organization values must be long ids. A BPMException
                                        // from the lookup is logged and reported with a fixed
                                        // English message; a null or invalid entity fails with its
                                        // own message.
                                        if (isLong(idString)) {
                                            //可能抛出NumberFormatException，BPMException
                                            try {
                                                V3xOrgEntity entity = processOrgManager.getEntity(type, Long.parseLong(idString));
                                                if (entity == null || !entity.isValid()) {
                                                    success = false;
                                                    String entityName = ResourceUtil.getString(textType);
                                                    msg = ResourceUtil.getString("workflow.branchValidate.39", idString, entityName);
                                                }
                                            } catch (NumberFormatException e) {
                                            } catch (BPMException e) {
                                                logger.error("", e);
                                                success = false;
                                                msg = "System error!    " + functionName + paramString;
                                            }
                                        } else {
                                            success = false;
                                            msg = ResourceUtil.getString("workflow.branchValidate.29", 3) + "    " + functionName + paramString;
                                        }
                                    } else if (isSelect) {
                                        //控件选项类型枚举必须为数字项
                                        if (isLong(idString)) {
                                            // A select value must be the long id of an existing
                                            // enum item. A BusinessException is logged and leaves
                                            // the item null, which then fails.
                                            Long enumId = Long.parseLong(idString);
                                            //是否存在
                                            CtpEnumItem item = null;
                                            try {
                                                item = enumManagerNew.getCtpEnumItem(enumId);
                                            } catch (BusinessException e) {
                                                logger.error("", e);
                                            }

                                            if (item == null) {
                                                success = false;
                                                msg = ResourceUtil.getString(textType, functionName + paramString, idString);
                                            }
                                        } else {
                                            success = false;
                                            msg = ResourceUtil.getString("workflow.branchValidate.29", 3) + "    " + functionName + paramString;
                                        }
                                    } else if (isText) {
                                        success = true;
                                    } else {
                                        // Any other control kind fails.
                                        success = false;
                                        msg = ResourceUtil.getString("workflow.branchValidate.29", 3) + "    " + functionName + paramString;
                                    }
                                }
                            } else {
                                success = false;
                                msg = ResourceUtil.getString("workflow.branchValidate.29", 3) + "    " + functionName + paramString;
                            }
                        }
                    } else {
                        success = false;
                        msg = ResourceUtil.getString("workflow.branchValidate.35", 1, "==、!=") + "    " + functionName + paramString;
                    }
                } else {
                    success = false;
                    msg = ResourceUtil.getString("workflow.branchValidate.28", 1) + "    " + functionName + paramString;
                }
            } else {
                success = false;
                msg = ResourceUtil.getString("workflow.branchValidate.31", 3, 4) + "    " + functionName + paramString;
            }
        }

        return new ValidateResult(success, msg, errorIndex);
    }


    /**
     * Returns true when params contains none of the characters in specialChars. Every special
     * character is tested even after a hit. With the set used by include text, abc gives true and
     * a_b gives false.
     */
    public static boolean notHasNormalChars(String params, String specialChars) {
        boolean result = true;
        int len = specialChars.length();
        char ch;

        for (int i = 0; i < len; i++) {
            ch = specialChars.charAt(i);
            if (params.indexOf(ch) > -1) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Null fails and an empty string passes. Otherwise DatePattern fixes the shape and day limits,
     * and a February 29 is then checked against the leap-year rule. 1900 fails as a century not
     * divisible by 400, 2000 and 2024 pass, and 2023 fails because it is not divisible by 4.
     */
    public static boolean isValidDate(String date) {
        boolean result = true;

        if (date == null) {
            result = false;
        } else if ("".equals(date)) {
            //一般时间数据框没有内容时为空字符串
            result = true;
        } else if (DatePattern.matcher(date).matches()) {
            String[] elements = date.split("[-]");

            if ("02".equals(elements[1]) && "29".equals(elements[2])) {
                int year = Integer.parseInt(elements[0]);

                if (year % 100 == 0 && year % 400 != 0) {
                    result = false;
                }

                if (year % 100 != 0 && year % 4 != 0) {
                    result = false;
                }
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Null fails and an empty string passes. Otherwise the whole text must match DateTimePattern
     * and its first ten characters must pass isValidDate, so 2023-02-29 10:00 fails on the
     * leap-year check.
     */
    public static boolean isValidDateTime(String datetime) {
        boolean result = true;

        if (datetime == null) {
            result = false;
        } else if ("".equals(datetime)) {
            result = true;
        } else if (DateTimePattern.matcher(datetime).matches()) {
            if (!isValidDate(datetime.substring(0, 10))) {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Normalizes the name with parseFormFieldName. An unknown field fails with the original
     * parameter text appended after a colon, and errorIndex stays -1.
     */
    public static ValidateResult validateMainSonFormField(int type, String param, Map<String, WorkflowFormFieldBO> fieldMap) {
        boolean success = true;
        String errorMsg = "";
        int errorIndex = -1;

        String fieldName = parseFormFieldName(param);
        WorkflowFormFieldBO field = fieldMap.get(fieldName);

        if (null == field) {
            success = false;
            errorMsg = ResourceUtil.getString("workflow.branchValidate.16") + ": " + param;
            return new ValidateResult(success, errorMsg, errorIndex);
        } else {
            return validateMainSonFormField(type, field);
        }
    }

    /**
     * Types 1 and 2 both fail for a field that is not a master field and differ only in the
     * message key; any other type value passes. The field's display name is shown wrapped in
     * braces.
     */
    public static ValidateResult validateMainSonFormField(int type, WorkflowFormFieldBO field) {
        boolean success = true;
        String errorMsg = "";
        int errorIndex = -1;
        String display = "{" + field.getDisplay() + "}";

        switch (type) {
            case 1: // 子表不能作为流程分支条件中的判断条件
                if (!field.isMasterField()) {
                    success = false;
                    errorMsg = ResourceUtil.getString("workflow.branchValidate.2", display);
                }
                break;

            case 2: // 流程分支条件中的判断条件如果为子表，则不能应用在发起人节点
                if (!field.isMasterField()) {
                    success = false;
                    errorMsg = ResourceUtil.getString("workflow.branchValidate.3", display);
                }
                break;
        }

        return new ValidateResult(success, errorMsg, errorIndex);
    }

    /**
     * The named field must be in the map, since its real type is read without a null check. Date
     * and datetime controls, compared by real type ignoring case, give true, and a null real type
     * gives false.
     */
    public static boolean isDateFormField(String fieldName, Map<String, WorkflowFormFieldBO> filedMap) {
        fieldName = parseFormFieldName(fieldName);
        WorkflowFormFieldBO field = filedMap.get(fieldName);
        boolean result = false;

        String realType = field.getRealType();

        if (null != realType) {
            if (WorkflowFormFieldComEnum.EXTEND_DATE.getKey().equalsIgnoreCase(realType) || WorkflowFormFieldComEnum.EXTEND_DATETIME.getKey().equalsIgnoreCase(realType)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Unlike isDateFormField, this reads the storage type: only a field stored as DATETIME,
     * ignoring case, gives true. The field and its storage type must both be non-null.
     */
    public static boolean isDatetimeFormField(String fieldName, Map<String, WorkflowFormFieldBO> filedMap) {
        fieldName = parseFormFieldName(fieldName);
        WorkflowFormFieldBO field = filedMap.get(fieldName);

        if (field.getFieldType().equalsIgnoreCase(FieldType.DATETIME.getKey())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both fields must exist in the map. The result is true only when both real types are present,
     * equal ignoring case, and equal to the datetime control key; two date controls give false.
     */
    public static boolean isTwoDateTimeField(String fieldName1, String fieldName2, Map<String, WorkflowFormFieldBO> filedMap) {
        //注意：字段可能为{0001}这样字段带括号的情况，需要解析为0001
        fieldName1 = parseFormFieldName(fieldName1);
        fieldName2 = parseFormFieldName(fieldName2);

        WorkflowFormFieldBO fieldName1Vo = filedMap.get(fieldName1);
        WorkflowFormFieldBO fieldName2Vo = filedMap.get(fieldName2);
        String realType1 = fieldName1Vo.getRealType();
        String realType2 = fieldName2Vo.getRealType();

        if (realType1 != null && realType2 != null) {
            if (realType1.equalsIgnoreCase(realType2) && realType1.equalsIgnoreCase(WorkflowFormFieldComEnum.EXTEND_DATETIME.getKey())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Both fields must exist in the map. Text, textarea, label and flow-opinion controls count as
     * one family, so a text field matches a textarea. Any other pair must have equal real types,
     * ignoring case, and a null real type on either side gives false.
     */
    public static boolean isEqual(String fieldName1, String fieldName2, Map<String, WorkflowFormFieldBO> fieldMap) {
        //注意：字段可能为{0001}这样字段带括号的情况，需要解析为0001
        fieldName1 = parseFormFieldName(fieldName1);
        fieldName2 = parseFormFieldName(fieldName2);
        WorkflowFormFieldBO fieldName1Vo = fieldMap.get(fieldName1);
        WorkflowFormFieldBO fieldName2Vo = fieldMap.get(fieldName2);

        String type1 = fieldName1Vo.getRealType();
        String type2 = fieldName2Vo.getRealType();
        boolean result = false;

        //无法获取控件类型时不校验
        if (type1 != null && type2 != null) {
            if (type1 != null && type2 != null) {
                boolean isType1Text = false;
                boolean isType2Text = false;

                if (WorkflowFormFieldComEnum.TEXT.getKey().equalsIgnoreCase(type1)
                        || WorkflowFormFieldComEnum.TEXTAREA.getKey().equalsIgnoreCase(type1)
                            //处理可更新一行文本
                        || WorkflowFormFieldComEnum.LABLE.getKey().equalsIgnoreCase(type1)
                        || WorkflowFormFieldComEnum.FLOWDEALOPITION.getKey().equalsIgnoreCase(type1)) {
                    isType1Text = true;
                }

                if (WorkflowFormFieldComEnum.TEXT.getKey().equalsIgnoreCase(type2)
                        || WorkflowFormFieldComEnum.TEXTAREA.getKey().equalsIgnoreCase(type2)
                            //处理可更新一行文本
                        || WorkflowFormFieldComEnum.LABLE.getKey().equalsIgnoreCase(type2)
                        || WorkflowFormFieldComEnum.FLOWDEALOPITION.getKey().equalsIgnoreCase(type2)) {
                    isType2Text = true;
                }

                if (isType1Text && isType2Text) {
                    result = true;
                } else {
                    result = type1.equalsIgnoreCase(type2);
                }
            }

            return result;
        } else {
            return result;
        }
    }

    public static int canBeFormFieldRoleNode(String formApp, String fieldName, String roleName) {
        return WorkflowFormDataMapInvokeManager.getAppManager("form").canBeFormFieldRoleNode(formApp, fieldName, roleName);
    }

    /**
     * Maps a single-choice organization control, by its lowercased real type, to an entity type
     * name: member, account, department, post or level. Any other control gives null. The field
     * must exist and have a non-null real type.
     */
    public static String getSingleOrgFormFieldType(String fieldName, Map<String, WorkflowFormFieldBO> fieldMap) {
        //注意：字段可能为{0001}这样字段带括号的情况，需要解析为0001
        fieldName = parseFormFieldName(fieldName);
        WorkflowFormFieldBO fieldNameVo = fieldMap.get(fieldName);

        String type = null;
        String realType1 = fieldNameVo.getRealType().toLowerCase();

        Map<String, String> orgTypesMap = new HashMap<String, String>();
        orgTypesMap.put(WorkflowFormFieldComEnum.EXTEND_MEMBER.getKey().toLowerCase(), "Member");
        orgTypesMap.put(WorkflowFormFieldComEnum.EXTEND_ACCOUNT.getKey().toLowerCase(), "Account");
        orgTypesMap.put(WorkflowFormFieldComEnum.EXTEND_DEPARTMENT.getKey().toLowerCase(), "Department");
        orgTypesMap.put(WorkflowFormFieldComEnum.EXTEND_POST.getKey().toLowerCase(), "Post");
        orgTypesMap.put(WorkflowFormFieldComEnum.EXTEND_LEVEL.getKey().toLowerCase(), "Level");

        if (null != orgTypesMap.get(realType1)) {
            type = orgTypesMap.get(realType1);
        }

        return type;
    }

    /**
     * Works like getSingleOrgFormFieldType, but multi-choice controls also map to the same entity
     * type as their single-choice counterparts.
     */
    public static String getOrgFormFieldType(String fieldName, Map<String, WorkflowFormFieldBO> fieldMap) {
        //注意：字段可能为{0001}这样字段带括号的情况，需要解析为0001
        fieldName = parseFormFieldName(fieldName);
        WorkflowFormFieldBO fieldNameVo = fieldMap.get(fieldName);

        String type = null;
        String realType1 = fieldNameVo.getRealType().toLowerCase();

        Map<String, String> orgTypesMap = new HashMap<String, String>();
        orgTypesMap.put(WorkflowFormFieldComEnum.EXTEND_MEMBER.getKey().toLowerCase(), "Member");
        orgTypesMap.put(WorkflowFormFieldComEnum.EXTEND_MULTI_MEMBER.getKey().toLowerCase(), "Member");
        orgTypesMap.put(WorkflowFormFieldComEnum.EXTEND_ACCOUNT.getKey().toLowerCase(), "Account");
        orgTypesMap.put(WorkflowFormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey().toLowerCase(), "Account");
        orgTypesMap.put(WorkflowFormFieldComEnum.EXTEND_DEPARTMENT.getKey().toLowerCase(), "Department");
        orgTypesMap.put(WorkflowFormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey().toLowerCase(), "Department");
        orgTypesMap.put(WorkflowFormFieldComEnum.EXTEND_POST.getKey().toLowerCase(), "Post");
        orgTypesMap.put(WorkflowFormFieldComEnum.EXTEND_MULTI_POST.getKey().toLowerCase(), "Post");
        orgTypesMap.put(WorkflowFormFieldComEnum.EXTEND_LEVEL.getKey().toLowerCase(), "Level");
        orgTypesMap.put(WorkflowFormFieldComEnum.EXTEND_MULTI_LEVEL.getKey().toLowerCase(), "Level");

        if (null != orgTypesMap.get(realType1)) {
            type = orgTypesMap.get(realType1);
        }

        return type;
    }

    /**
     * Builds display text for organization ids as a bracketed list joined by 、, e.g.
     * [Sales、Finance], or [] when nothing resolves. Each id is resolved through orgManager with
     * the entity type and the id joined by |. A failure for one id is logged, and that id is
     * skipped.
     */
    public static String getOrgFormFieldValueName(String fieldName, Map<String, WorkflowFormFieldBO> fieldMap,
                                                  String[] ids, String type, boolean isPostOrLevel) {
        //注意：字段可能为{0001}这样字段带括号的情况，需要解析为0001
        fieldName = parseFormFieldName(fieldName);
        WorkflowFormFieldBO fieldNameVo = fieldMap.get(fieldName);

        String realType1 = fieldNameVo.getRealType();
        StringBuilder sb = new StringBuilder("[");

        for (String entityId : ids) {
            if (entityId != null && !"".equals(entityId.trim())) {
                try {
                    String realId = entityId;//部门id后可带|0或|1标识位
                    V3xOrgEntity entity = orgManager.getEntity(type + "|" + entityId);
                    String isIncludeChild = "(" + ResourceUtil.getString("workflow.branchGroup.2.5") + ")";

                    // Department ids may end in |0 or |1. An id ending in |0 whose department has
                    // child departments gets one suffix label, and one without children gets none.
                    // Ids ending in |1, or with no suffix, keep the default label built above.
                    if (type.equalsIgnoreCase("Department")) {
                        if (entityId.endsWith("|1") || entityId.endsWith("|0")) {
                            String[] idArr = entityId.split("[|]");
                            realId = idArr[0];
                            if (entityId.endsWith("|0")) {
                                List<V3xOrgDepartment> departs = processOrgManager.getChildDepartments(entity.getId(), true);
                                if (Strings.isNotEmpty(departs)) {
                                    isIncludeChild = "(" + ResourceUtil.getString("workflow.branchGroup.2.4") + ")";
                                } else {
                                    isIncludeChild = "";
                                }
                            }
                        }

                    }

                    if (entity != null) {
                        String temp = "";

                        // Posts and levels are shown with an account-dependent prefix from
                        // getPreWord and a suffix from getNextWord, instead of the department
                        // label.
                        if (isPostOrLevel) {
                            temp = getPreWord(entity.getOrgAccountId(), realType1) + entity.getName() + getNextWord(entity.getOrgAccountId());
                        } else {
                            temp = entity.getName();
                            //如果是部门，需要增加标识，是否包含子部门
                            if (type.equalsIgnoreCase("Department")) {
                                temp += isIncludeChild;
                            }
                        }

                        sb.append(temp).append("、");
                    }
                } catch (Throwable e) {
                    logger.error("", e);
                }
            }
        }

        //去掉最后一个分隔符
        if (sb.length() > 1) {
            // The builder starts with only [, so a length above 1 means at least one name was
            // added, followed by a trailing separator.
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("]");

        return sb.toString();
    }

    /**
     * Returns a prefix only for an account that is a group; otherwise, or when the account lookup
     * fails, it returns an empty string. For posts, the post label with a colon replaces the group
     * word. For levels, the level label and a colon are appended to the group word, and other
     * types keep just the group word.
     */
    private static String getPreWord(Long id, String type) {
        String result = "";

        if (id != null) {
            V3xOrgAccount account = null;
            try {
                account = orgManager.getAccountById(id);
            } catch (BusinessException e) {
                logger.error("分支翻译时查询单位失败！", e);
            }

            if (account != null && account.isGroup()) {
                result = ResourceUtil.getString("workflow.branchGroup.0");

                if (type.equalsIgnoreCase(WorkflowFormFieldComEnum.EXTEND_POST.getKey())
                        || type.equalsIgnoreCase(WorkflowFormFieldComEnum.EXTEND_MULTI_POST.getKey())) {
                    result = ResourceUtil.getString("workflow.branchGroup.4.4") + ":";
                } else if (type.equalsIgnoreCase(WorkflowFormFieldComEnum.EXTEND_LEVEL.getKey())
                        || type.equalsIgnoreCase(WorkflowFormFieldComEnum.EXTEND_MULTI_LEVEL.getKey())) {
                    result += ResourceUtil.getString("workflow.branchGroup.3") + ":";
                }

            }
        }

        return result;
    }

    /**
     * A non-group account gives its short name in round brackets; a group account, a null id or a
     * failed lookup gives an empty string.
     */
    private static String getNextWord(Long id) {
        String forth = "";
        if (id != null) {
            V3xOrgAccount account = null;
            try {
                account = orgManager.getAccountById(id);
            } catch (Throwable e) {
                logger.error("单位信息查找异常", e);
            }

            if (account != null) {
                if (account.isGroup()) {
                    forth = "";
                } else {
                    forth = "(" + account.getShortName() + ")";
                }
            }
        }

        return forth;
    }

    /**
     * Returns an integer code: -1 when either real type is null, and 2 when the first field is not
     * a single-choice organization control. Otherwise it returns 0 when the second field is the
     * multi-choice control of the same kind, and 1 in every other case. Member with multi member
     * gives 0, and member with department gives 1. Both fields must exist in the map.
     */
    public static int isTwoFormFieldMatchedForInFunction(String fieldName1, String fieldName2, Map<String, WorkflowFormFieldBO> fieldMap) {
        //注意：字段可能为{0001}这样字段带括号的情况，需要解析为0001
        fieldName1 = parseFormFieldName(fieldName1);
        fieldName2 = parseFormFieldName(fieldName2);

        WorkflowFormFieldBO fieldName1Vo = fieldMap.get(fieldName1);
        WorkflowFormFieldBO fieldName2Vo = fieldMap.get(fieldName2);
        String realType1 = fieldName1Vo.getRealType();
        String realType2 = fieldName2Vo.getRealType();

        int matches = 0;

        if (realType1 != null && realType2 != null) {
            if (realType1.equalsIgnoreCase(WorkflowFormFieldComEnum.EXTEND_MEMBER.getKey())) {
                if (!WorkflowFormFieldComEnum.EXTEND_MULTI_MEMBER.getKey().equalsIgnoreCase(realType2)) {
                    matches = 1;
                }
            } else if (realType1.equalsIgnoreCase(WorkflowFormFieldComEnum.EXTEND_ACCOUNT.getKey())) {
                if (!WorkflowFormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey().equalsIgnoreCase(realType2)) {
                    matches = 1;
                }
            } else if (realType1.equalsIgnoreCase(WorkflowFormFieldComEnum.EXTEND_DEPARTMENT.getKey())) {
                if (!WorkflowFormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey().equalsIgnoreCase(realType2)) {
                    matches = 1;
                }
            } else if (realType1.equalsIgnoreCase(WorkflowFormFieldComEnum.EXTEND_POST.getKey())) {
                if (!WorkflowFormFieldComEnum.EXTEND_MULTI_POST.getKey().equalsIgnoreCase(realType2)) {
                    matches = 1;
                }
            } else if (realType1.equalsIgnoreCase(WorkflowFormFieldComEnum.EXTEND_LEVEL.getKey())) {
                if (!WorkflowFormFieldComEnum.EXTEND_MULTI_LEVEL.getKey().equalsIgnoreCase(realType2)) {
                    matches = 1;
                }
            } else {
                matches = 2;
            }
        } else {
            matches = -1;
        }

        return matches;
    }

    /**
     * Reads the storage type, which must be non-null; DECIMAL in any case gives true.
     */
    public static boolean isDecimalFormField(String fieldName, Map<String, WorkflowFormFieldBO> fieldMap) {
        fieldName = parseFormFieldName(fieldName);
        WorkflowFormFieldBO fieldName1Vo = fieldMap.get(fieldName);

        if (!FieldType.DECIMAL.getKey().equalsIgnoreCase(fieldName1Vo.getFieldType().toUpperCase())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True when both real types are present and equal, compared case-sensitively, and the first
     * field is stored as DECIMAL; the second field's storage type is not read. Both fields must
     * exist in the map.
     */
    public static boolean isTwoDecimalField(String fieldName1, String fieldName2, Map<String, WorkflowFormFieldBO> fieldMap) {
        //注意：字段可能为{0001}这样字段带括号的情况，需要解析为0001
        fieldName1 = parseFormFieldName(fieldName1);
        fieldName2 = parseFormFieldName(fieldName2);

        WorkflowFormFieldBO fieldName1Vo = fieldMap.get(fieldName1);
        WorkflowFormFieldBO fieldName2Vo = fieldMap.get(fieldName2);
        String realType1 = fieldName1Vo.getRealType();
        String realType2 = fieldName2Vo.getRealType();

        if (realType1 != null && realType2 != null && realType1.equals(realType2) && FieldType.DECIMAL.getKey().equalsIgnoreCase(fieldName1Vo.getFieldType().toUpperCase())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for fields stored as DATETIME or TIMESTAMP, ignoring case. The storage type must be
     * non-null.
     */
    public static boolean isDateTimestampFormField(String fieldName, Map<String, WorkflowFormFieldBO> fieldMap) {
        //注意：字段可能为{0001}这样字段带括号的情况，需要解析为0001
        fieldName = parseFormFieldName(fieldName);
        WorkflowFormFieldBO field = fieldMap.get(fieldName);

        if (!FieldType.DATETIME.getKey().equalsIgnoreCase(field.getFieldType().toUpperCase()) && !FieldType.TIMESTAMP.getKey().equalsIgnoreCase(field.getFieldType().toUpperCase())) {
            return false;
        } else {
            return true;
        }
    }

    //多选组织模型字段对应的实体类型
    public static String getMutiOrgFormFieldType(String fieldName, Map<String, WorkflowFormFieldBO> fieldMap) {
        //注意：字段可能为{0001}这样字段带括号的情况，需要解析为0001
        fieldName = parseFormFieldName(fieldName);
        WorkflowFormFieldBO field = fieldMap.get(fieldName);

        // Only multi-choice organization controls map to an entity type here, and single-choice
        // ones give null. The field must exist with a non-null real type.
        String type = null;
        String realType1 = field.getRealType().toLowerCase();

        Map<String, String> orgTypesMap = new HashMap<String, String>();
        orgTypesMap.put(WorkflowFormFieldComEnum.EXTEND_MULTI_MEMBER.getKey().toLowerCase(), "Member");
        orgTypesMap.put(WorkflowFormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey().toLowerCase(), "Account");
        orgTypesMap.put(WorkflowFormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey().toLowerCase(), "Department");
        orgTypesMap.put(WorkflowFormFieldComEnum.EXTEND_MULTI_POST.getKey().toLowerCase(), "Post");
        orgTypesMap.put(WorkflowFormFieldComEnum.EXTEND_MULTI_LEVEL.getKey().toLowerCase(), "Level");

        if (null != orgTypesMap.get(realType1)) {
            type = orgTypesMap.get(realType1);
        }

        return type;
    }

    /**
     * Mirrors isTwoFormFieldMatchedForInFunction with the multi-choice field first. It returns -1
     * when a real type is null, and 2 when the first field is not a multi-choice organization
     * control. It returns 0 when the second field is the same multi control or its single-choice
     * counterpart, and 1 otherwise. The single-account comparison is case-sensitive; the others
     * ignore case.
     */
    public static int isTwoFormFieldMatched(String fieldName1, String fieldName2, Map<String, WorkflowFormFieldBO> fieldMap) {
        //注意：字段可能为{0001}这样字段带括号的情况，需要解析为0001
        fieldName1 = parseFormFieldName(fieldName1);
        fieldName2 = parseFormFieldName(fieldName2);

        WorkflowFormFieldBO fieldName1Vo = fieldMap.get(fieldName1);
        WorkflowFormFieldBO fieldName2Vo = fieldMap.get(fieldName2);
        String realType1 = fieldName1Vo.getRealType();
        String realType2 = fieldName2Vo.getRealType();
        int matches = 0;

        if (realType1 != null && realType2 != null) {
            if (realType1.equalsIgnoreCase(WorkflowFormFieldComEnum.EXTEND_MULTI_MEMBER.getKey())) {
                if (!(realType1.equalsIgnoreCase(realType2) || WorkflowFormFieldComEnum.EXTEND_MEMBER.getKey().equalsIgnoreCase(realType2))) {
                    matches = 1;
                }
            } else if (realType1.equalsIgnoreCase(WorkflowFormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey())) {
                if (!(realType1.equalsIgnoreCase(realType2) || WorkflowFormFieldComEnum.EXTEND_ACCOUNT.getKey().equals(realType2))) {
                    matches = 1;
                }
            } else if (realType1.equalsIgnoreCase(WorkflowFormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey())) {
                if (!(realType1.equalsIgnoreCase(realType2) || WorkflowFormFieldComEnum.EXTEND_DEPARTMENT.getKey().equalsIgnoreCase(realType2))) {
                    matches = 1;
                }
            } else if (realType1.equalsIgnoreCase(WorkflowFormFieldComEnum.EXTEND_MULTI_POST.getKey())) {
                if (!(realType1.equalsIgnoreCase(realType2) || WorkflowFormFieldComEnum.EXTEND_POST.getKey().equalsIgnoreCase(realType2))) {
                    matches = 1;
                }
            } else if (realType1.equalsIgnoreCase(WorkflowFormFieldComEnum.EXTEND_MULTI_LEVEL.getKey())) {
                if (!(realType1.equalsIgnoreCase(realType2) || WorkflowFormFieldComEnum.EXTEND_LEVEL.getKey().equalsIgnoreCase(realType2))) {
                    matches = 1;
                }
            } else {
                matches = 2;
            }
        } else {
            matches = -1;
        }

        return matches;
    }

    /**
     * True only for a single-choice level control, compared by real type ignoring case. The field
     * must exist in the map.
     */
    public static boolean isSingleLevelFormField(String fieldName, Map<String, WorkflowFormFieldBO> fieldMap) {
        //注意：字段可能为{0001}这样字段带括号的情况，需要解析为0001
        fieldName = parseFormFieldName(fieldName);
        WorkflowFormFieldBO fieldName1Vo = fieldMap.get(fieldName);

        String realType1 = fieldName1Vo.getRealType();

        if (!WorkflowFormFieldComEnum.EXTEND_LEVEL.getKey().equalsIgnoreCase(realType1)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True for text, textarea, label, relation and flow-opinion controls, compared by real type
     * ignoring case; a null real type gives false. The field must exist in the map.
     */
    public static boolean isSameTypeForCompareField(String fieldName, Map<String, WorkflowFormFieldBO> fieldMap) {
        boolean result = true;
        fieldName = parseFormFieldName(fieldName);
        WorkflowFormFieldBO fieldName1Vo = fieldMap.get(fieldName);

        String realType2 = fieldName1Vo.getRealType();

        if (realType2 == null || !(WorkflowFormFieldComEnum.TEXT.getKey().equalsIgnoreCase(realType2)
                || WorkflowFormFieldComEnum.TEXTAREA.getKey().equalsIgnoreCase(realType2)
                    //处理可更新一行文本
                || WorkflowFormFieldComEnum.LABLE.getKey().equalsIgnoreCase(realType2)
                || WorkflowFormFieldComEnum.RELATION.getKey().equalsIgnoreCase(realType2)
                || WorkflowFormFieldComEnum.FLOWDEALOPITION.getKey().equalsIgnoreCase(realType2))) {
            result = false;
        }

        return result;
    }


    /**
     * Returns a two-element array of entity type and category. Org entity types pair with org,
     * project controls with project and checkbox controls with checkbox; any other control leaves
     * both elements empty. The field must exist with a non-null real type.
     */
    public static String[] getFormFieldInfo(String fieldName, Map<String, WorkflowFormFieldBO> fieldMap) {
        String[] result = new String[]{"", ""};
        String type = null;

        //注意：字段可能为{0001}这样字段带括号的情况，需要解析为0001
        fieldName = parseFormFieldName(fieldName);
        WorkflowFormFieldBO fieldNameVo = fieldMap.get(fieldName);
        String sourceFormFieldComEnum = fieldNameVo.getRealType();

        if (sourceFormFieldComEnum.equalsIgnoreCase(WorkflowFormFieldComEnum.EXTEND_MEMBER.getKey())) {
            type = "Member";
            result[0] = type;
            result[1] = "org";
        } else if (sourceFormFieldComEnum.equalsIgnoreCase(WorkflowFormFieldComEnum.EXTEND_ACCOUNT.getKey())) {
            type = "Account";
            result[0] = type;
            result[1] = "org";
        } else if (sourceFormFieldComEnum.equalsIgnoreCase(WorkflowFormFieldComEnum.EXTEND_DEPARTMENT.getKey())) {
            type = "Department";
            result[0] = type;
            result[1] = "org";
        } else if (sourceFormFieldComEnum.equalsIgnoreCase(WorkflowFormFieldComEnum.EXTEND_POST.getKey())) {
            type = "Post";
            result[0] = type;
            result[1] = "org";
        } else if (sourceFormFieldComEnum.equalsIgnoreCase(WorkflowFormFieldComEnum.EXTEND_LEVEL.getKey())) {
            type = "Level";
            result[0] = type;
            result[1] = "org";
        } else if (sourceFormFieldComEnum.equalsIgnoreCase(WorkflowFormFieldComEnum.EXTEND_PROJECT.getKey())) {
            type = "project";
            result[0] = type;
            result[1] = "project";
        } else if (sourceFormFieldComEnum.equalsIgnoreCase(WorkflowFormFieldComEnum.CHECKBOX.getKey())) {
            type = "checkbox";
            result[0] = type;
            result[1] = "checkbox";
        }

        return result;
    }

    /**
     * True when the field is stored as TIMESTAMP, ignoring case; a DATETIME field gives false
     * here.
     */
    public static boolean isTimestampFormField(String fieldName1, Map<String, WorkflowFormFieldBO> fieldMap) {
        //注意：字段可能为{0001}这样字段带括号的情况，需要解析为0001
        fieldName1 = parseFormFieldName(fieldName1);
        WorkflowFormFieldBO fieldName1Vo = fieldMap.get(fieldName1);

        if (fieldName1Vo.getFieldType().equalsIgnoreCase(FieldType.TIMESTAMP.getKey())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both fields must exist in the map. Their real types must be present, equal when compared
     * case-sensitively, and either the date or the datetime control, so a date paired with a
     * datetime gives false.
     */
    public static boolean isTwoDateField(String fieldName1, String fieldName2, Map<String, WorkflowFormFieldBO> fieldMap) {
        //注意：字段可能为{0001}这样字段带括号的情况，需要解析为0001
        fieldName1 = parseFormFieldName(fieldName1);
        fieldName2 = parseFormFieldName(fieldName2);

        WorkflowFormFieldBO fieldName1Vo = fieldMap.get(fieldName1);
        WorkflowFormFieldBO fieldName2Vo = fieldMap.get(fieldName2);
        String realType1 = fieldName1Vo.getRealType();
        String realType2 = fieldName2Vo.getRealType();

        if (realType1 != null && realType2 != null) {
            if (realType1.equals(realType2) && (realType1.equalsIgnoreCase(WorkflowFormFieldComEnum.EXTEND_DATE.getKey())
                    || realType1.equalsIgnoreCase(WorkflowFormFieldComEnum.EXTEND_DATETIME.getKey()))) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * True only for the date control, not the datetime control. A null real type gives false, and
     * the field must exist in the map.
     */
    public static boolean isOnlyDateFormField(String fieldName, Map<String, WorkflowFormFieldBO> fieldMap) {
        boolean result = false;

        //注意：字段可能为{0001}这样字段带括号的情况，需要解析为0001
        fieldName = parseFormFieldName(fieldName);
        WorkflowFormFieldBO fieldName1Vo = fieldMap.get(fieldName);

        String realType = fieldName1Vo.getRealType();

        if (null != realType) {
            if (WorkflowFormFieldComEnum.EXTEND_DATE.getKey().equalsIgnoreCase(realType)) {
                result = true;
            }
        }

        return result;
    }

}
