/*
 * Pulls enum item ids out of formula display expressions held as text. The main path splits an
 * expression on logical or concat keywords. Each piece that begins with compareEnumValue or
 * include is then scanned for delimited integer ids, and ids from include pieces are kept only if
 * the enum manager can resolve them. A separate path pairs each id inside a
 * compareEnumValue({field},=,'...') call with the field name in the braces. All methods are static
 * and share only the compiled patterns and the manager looked up when the class loads.
 */
package com.rentedex.ctp.common.ctpenumnew.util;

import com.google.common.collect.Lists;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 公共枚举
 * 只针对 获取枚举项
 */
public class FormulaEnumCommonUtil {
    private FormulaEnumCommonUtil() {
    }

    /**
     * 匹配显示表达式中的 compareEnumValue({fieldXXXX},=,'...')
     */
    private static final Pattern enumDisplayPattern = Pattern
            .compile("compareEnumValue\\(\\s*\\{[^}]+\\}\\s*,\\s*=\\s*,\\s*('|\")([^'\"]*)('|\")\\s*\\)");
    /**
     * Matches compareEnumValue with three quoted arguments and no spaces around the commas.
     */
    private static final Pattern enumPattern = Pattern
            .compile("compareEnumValue\\(('|\")([^'\"]*)('|\"),('|\")([^'\"]*)('|\"),('|\")([^'\"]*)('|\")\\)");
    /**
     * Matches a braced field, one of the listed operators or include, and a single quoted value.
     */
    private static final Pattern enumConditionPattern = Pattern
            .compile("compareEnumValue\\(\\s*\\{[^}]+\\}\\s*,\\s*+(>|>=|<|<=|=|<>|include)+\\s*,\\s*('|\")([^'\"]*)('|\")\\s*\\)");

    /**
     * Matches include with a bare field name of exactly four digits followed by one quoted value.
     */
    private static final Pattern enumIncludePattern = Pattern
            .compile("include\\((field\\d{4}),('|\")([^'\"]*)('|\")\\)");

    private static final Pattern enumIncludePattern1 = Pattern
            .compile("include\\(\\s*\\{[^}]+\\}\\s*,\\s*+\\s*\\s*('|\")([^'\"]*)('|\")\\s*\\)");

    /**
     * 提取枚举ID的正则表达式
     * [',"]单引号、逗号或者双引号
     * [-]?枚举ID有可能是负数，所以将负号也包含了
     * [0-9]提取数字
     * + 表示1个或者多个，至少 也要能提取一个数字
     */
    private static final Pattern extractEnumIdPattern = Pattern.compile("[',\"][-]?[0-9]+[',\"]");

    /**
     * Resolved from the application context during class initialization, so that bean must already
     * exist when this class is first used; here it only checks that include ids exist.
     */
    private static final EnumManager enumManagerNew = (EnumManager) AppContext.getBean("enumManagerNew");

    /**
     * 获取包含的枚举项集合
     *
     */
    public static List<Long> getEnumItemIdsByFormulaExpressionDisplay(String expression) {
        List<Long> enumIds = Lists.newArrayList();
        if (StringUtils.isEmpty(expression)) {
            return enumIds;
        }
        // Each keyword is matched only when a space follows it, so each piece holds one
        // comparison; pieces starting with neither function name add no ids.
        String[] exps = expression.split("(or )|(and )|(OR )|(AND )|(\\|\\| )|(&& )|(concat )");
        Arrays.stream(exps).forEach(exp -> {
            enumIds.addAll(subStringEnumIdByExpression(exp));
        });
        return enumIds;
    }

    public static List<Long> subStringEnumIdByExpression(String ex) {
        List<Long> enumIds = Lists.newArrayList();
        // The piece is trimmed only for this check; getEnumItemsData scans the untrimmed text.
        if (ex.trim().startsWith("compareEnumValue")) {
            getEnumItemsData(ex, enumIds);
        }
        // getEnumItemsData appends into the list it is given, and the result is then replaced by a
        // filtered copy that keeps only ids for which getEnumItem returns non-null.
        if (ex.trim().startsWith("include")) {
            //只保留存在的枚举项
            enumIds = getEnumItemsData(ex, enumIds).stream()
                    .filter(itemId -> enumManagerNew.getEnumItem(itemId) != null).collect(Collectors.toList());
        }
        return enumIds;
    }

    private static List<Long> getEnumItemsData(String ex, List<Long> enumIds) {
        // Cuts from the first '::' to the end and closes the quote, then doubles every comma and
        // pipe so neighbouring ids each get their own delimiter; e.g. '12|34' becomes '12,,34',
        // where the pattern finds '12, and ,34' giving 12 and 34, while a plain '12,34' would let
        // the first match consume the only comma and lose 34.
        String exTmp = ex.replaceAll("::.*", "'").replaceAll(",|\\|", ",,");
        Matcher matcher = extractEnumIdPattern.matcher(exTmp);
        while (matcher.find()) {
            String group = matcher.group();
            // Strips the leading and trailing delimiter so only the optional minus and digits
            // reach parseLong.
            group = group.substring(1, group.length() - 1);
            enumIds.add(Long.parseLong(group));
        }
        return enumIds;
    }

    /**
     * 从 compareEnumValue({fieldXXXX},=,'...') 表达式中提取字段名与枚举项id的对应关系。
     * "::" 及其后的内容被去掉，枚举项id以逗号或管道分隔。
     *
     * @param expression 显示表达式
     *  @return List<Pair<String, String>> (fieldName, optionId)
     */
    public static List<Pair<String,String>> getEnumIdAndFieldMapping(String expression){
        Matcher matcher = enumDisplayPattern.matcher(expression);
        List<Pair<String,String>> result = new ArrayList<>();
        String replacement = ",,";
        while (matcher.find()){
            String enumExp = StringUtils.replacePattern(matcher.group(),"::.*","'");
            // Turns commas and pipes into ',,' so the id list can later be split on either
            // separator.
            String destination = StringUtils.replacePattern(enumExp, "[,|]", replacement);
            int enumIdStart = StringUtils.indexOf(destination, "'");
            int enumIdEnd = StringUtils.lastIndexOf(destination, "'");
            // The id list is the text between the first and last single quote, e.g. 12,,34.
            String enumId = StringUtils.substring(destination, enumIdStart + 1, enumIdEnd);
            int fieldNameStart = StringUtils.indexOf(destination, "{") + 1;
            int fieldNameEnd = StringUtils.indexOf(destination, "}");
            String fieldName = StringUtils.substring(destination, fieldNameStart, fieldNameEnd);
            // split treats each separator character as a delimiter and drops empty tokens, so
            // 12,,34 yields "12" and "34", each paired with the field name as a string.
            String[] enumIdArr = StringUtils.split(enumId, replacement);
            for (String s : enumIdArr) {
                result.add(Pair.of(fieldName,s));
            }
        }
        return result;
    }


    /**
     * Gives the same list as getEnumItemIdsByFormulaExpressionDisplay for the same input.
     */
    public static List<Long> getEnumIdsByExpressionDisplay(String expression){
        return getEnumItemIdsByFormulaExpressionDisplay(expression);
    }


}
