/*
 * Converts JavaBean objects into SQL insert statements and moves their data between databases as a
 * serialized byte form. toMap reads each bean's readable properties by introspection.
 * exportToStream and toInsertSQL turn those properties into columns and values, and when the
 * static flag is set they convert class and property names from camel case to lower-case
 * underscore style. exportToStream writes a parameterized insert followed by the list of value
 * rows, and importFromStream reads those two objects back in that order and runs them as one
 * batch.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class POUtil {

    /**
     * Read by every statement builder, so changing it switches table and column naming for all of
     * them at once.
     */
    private static boolean decamelCase = true;

    /**
     * 排除方法列表
     */
    private static final Set<String> EXCLUDE_METHOD_LIST;
    static {
        // Getter names listed here are left out of every generated column list.
        EXCLUDE_METHOD_LIST = new HashSet<String>();
        EXCLUDE_METHOD_LIST.add("isNew");
    }

    /**
     * The stream opened here is closed by importFromStream's finally block, and a missing file
     * surfaces as a BusinessException.
     */
    public static void importFromFile(File f) throws BusinessException {

        try {
            InputStream is = new FileInputStream(f);
            importFromStream(is);
        }
        catch (FileNotFoundException e) {
            throw new BusinessException(e);
        }

    }

    /**
     * Expects exactly the layout exportToStream writes: first the SQL String, then a List of value
     * rows.
     */
    @SuppressWarnings("unchecked")
    public static void importFromStream(InputStream is) throws BusinessException {

        if (is == null) {
            throw new BusinessException("导入数据输入流不能为空");
        }

        // The agent is used in a fixed order of prepare, add each row, then execute, and it is
        // closed in finally even when a step fails.
        JDBCAgent dba = new JDBCAgent();
        try {
            ObjectInputStream in = new ObjectInputStream(is);
            // Any read, cast or database failure is caught below and rethrown as a
            // BusinessException.
            String sql = (String)in.readObject();
            dba.batch1Prepare(sql);
            List<List<Object>> recordList = (List<List<Object>>)in.readObject();
            for (List<Object> record : recordList) {
                dba.batch2Add(record);
            }
            in.close();
            dba.batch3Execute();
        }
        catch (Exception ioe) {
            throw new BusinessException(ioe);
        }
        finally {
            // An error while closing the stream is ignored, so it cannot hide the outcome of the
            // import.
            try {
                is.close();
            }
            catch (IOException e) {
            }
            dba.close();
        }
    }

    /**
     * Column names and the table name come only from the first object, and later rows are matched
     * to them by position, so the list should hold one class. For a class UserInfo with userName
     * and age the statement is "insert into user_info(user_name,age) values(?,?)", with columns in
     * map order. An empty list leaves the SQL null, and null is what gets written.
     */
    public static byte[] exportToStream(List<?> poList) throws BusinessException {

        String sql = null;
        List<List<Object>> recordList = new ArrayList<List<Object>>();
        List<String> columnList = new ArrayList<String>();

        /**
         * 转换为预提交SQL以及字段值
         */
        for (Object po : poList) {
            Map<String, Object> map = toMap(po);
            List<Object> valueList = new ArrayList<Object>();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // 下划线风格
                if (decamelCase) {
                    key = decamelCase(key);
                }
                // The null SQL marks the first object, so its keys become the only column list.
                if (sql == null) { // 只执行1次
                    columnList.add(key);
                }
                valueList.add(value);
            }
            recordList.add(valueList);
            if (sql == null) { // 只执行1次
                // The table name is the simple class name, without its package.
                String table = po.getClass().getSimpleName();
                // 下划线风格
                if (decamelCase) {
                    table = decamelCase(table);
                }
                String columns = StringUtils.join(columnList, ",");
                List<String> valueStringList = new ArrayList<String>(columnList.size());
                // 预定义SQL模式
                for (int i = 0; i < columnList.size(); i++) {
                    // One placeholder per column keeps the parameter count equal to the length of
                    // each value row.
                    valueStringList.add("?");
                }
                String values = StringUtils.join(valueStringList, ",");
                // 生成SQL
                sql = MessageFormat.format("insert into {0}({1}) values({2})", table, columns, values);
            }
        }

        /**
         * 导出成字节数组
         */
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bos);
            // The write order must match the read order in importFromStream.
            out.writeObject(sql);
            out.writeObject(recordList);
            out.close();
        }
        catch (IOException ioe) {
            throw new BusinessException(ioe);
        }

        return bos.toByteArray();

    }

    /**
     * Builds a statement with literal values instead of placeholders, so each value is quoted
     * here.
     */
    public static String toInsertSQL(Object po) throws BusinessException {

        Map<String, Object> map = toMap(po);
        List<String> columnList = new ArrayList<String>();
        List<Object> valueList = new ArrayList<Object>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // 下划线风格
            if (decamelCase) {
                key = decamelCase(key);
            }
            columnList.add(key);
            valueList.add(value);
        }

        List<String> valueStringList = new ArrayList<String>();
        // 替换值
        for (Object o : valueList) {
            // A null property becomes the bare SQL keyword, not a quoted string.
            if (o == null) {
                valueStringList.add("null");
            }
            else if (o instanceof java.util.Date) { // 日期特殊处理
                // java.sql.Date values use the date-only format, while other java.util.Date values
                // use the date-time format.
                valueStringList.add("'" + (o instanceof Date ? Datetimes.formatDate((Date)o) : Datetimes.formatDatetime((java.util.Date)o)) + "'");
            }
            else {
                // 单引号转义
                valueStringList.add("'" + StringUtils.replace(String.valueOf(o), "'", "''") + "'");
            }
        }

        // Example: a value O'Brien becomes 'O''Brien', and the number 5 becomes '5', because every
        // non-date value is quoted.
        String table = po.getClass().getSimpleName();
        // 下划线风格
        if (decamelCase) {
            table = decamelCase(table);
        }
        String columns = StringUtils.join(columnList, ",");
        String values = StringUtils.join(valueStringList, ",");
        String sql = MessageFormat.format("insert into {0}({1}) values({2})", table, columns, values);

        return sql;

    }

    /**
     * Keys come from a HashMap, so their iteration order is not the order of declaration.
     */
    private static Map<String, Object> toMap(Object po) throws BusinessException {

        Map<String, Object> values = new HashMap<String, Object>();

        try {
            // Any introspection or getter failure is rethrown as a BusinessException.
            BeanInfo info = Introspector.getBeanInfo(po.getClass());
            for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
                Method getter = pd.getReadMethod();
                if (getter != null) { // 有读取器的属性
                    Class<?> returnType = getter.getReturnType();
                    String name = pd.getName();
                    String methodName = getter.getName();
                    // 排除某些不需要的方法
                    if (EXCLUDE_METHOD_LIST.contains(methodName)) {
                        continue;
                    }
                    // 布尔类型要特殊处理
                    if (methodName.startsWith("is") || methodName.startsWith("has")) {
                        // For an is-getter the key is the method name itself, so isActive gives
                        // column is_active, not active.
                        name = methodName;
                    }
                    // class属性特殊处理
                    if ("class".equals(name)) {
                        // Skips the property that getClass provides, which every bean has.
                        continue;
                    }
                    // 集合和Map不处理
                    if (Collection.class.isAssignableFrom(returnType) || Map.class.isAssignableFrom(returnType)) {
                        continue;
                    }
                    // Properties typed as Collection or Map were skipped above, so only single
                    // values reach the map.
                    Object value = getter.invoke(po);
                    values.put(name, value);
                }
            }
            return values;
        }
        catch (Exception e) {
            throw new BusinessException(e);
        }
    }

    /**
     * 驼峰转下划线
     * @param camelCaseString
     * @return
     */
    private static String decamelCase(String camelCaseString) {

        // Example: "UserInfo" splits into User and Info, is joined as User_Info, and is lowercased
        // to user_info.
        return StringUtils.join(splitByCharacterTypeCamelCase(camelCaseString), "_").toLowerCase();
    }

    /**
     * 驼峰分词
     * @param str
     * @return
     */
    private static String[] splitByCharacterTypeCamelCase(final String str) {

        return splitByCharacterType(str, true);
    }

    /**
     * 分词
     * @param str
     * @param camelCase
     * @return
     */
    private static String[] splitByCharacterType(final String str, final boolean camelCase) {

        // An empty string gives an empty array, which joins to an empty name.
        if (str == null) {
            return null;
        }
        if (str.length() == 0) {
            return new String[0];
        }
        final char[] c = str.toCharArray();
        final List<String> list = new ArrayList<String>();
        int tokenStart = 0;
        // currentType holds the character type of the current token, and digits never change it.
        int currentType = Character.getType(c[tokenStart]);
        for (int pos = tokenStart + 1; pos < c.length; pos++) {
            final int type = Character.getType(c[pos]);
            if (type == currentType) {
                continue;
            }
            // 数字不分词
            if (type == Character.DECIMAL_DIGIT_NUMBER) {
                // A digit never starts a token. In item2Name the 2 joins item, and the token
                // breaks only at N, which gives item2_name.
                continue;
            }
            if (camelCase && (type == Character.LOWERCASE_LETTER || type == Character.DECIMAL_DIGIT_NUMBER)
                    && currentType == Character.UPPERCASE_LETTER) {
                // Upper case followed by lower case starts a new token one character back, so
                // HTMLParser splits into HTML and Parser.
                final int newTokenStart = pos - 1;
                if (newTokenStart != tokenStart) {
                    list.add(new String(c, tokenStart, newTokenStart - tokenStart));
                    tokenStart = newTokenStart;
                }
            }
            else {
                // Any other change of character type ends the token at the current position.
                list.add(new String(c, tokenStart, pos - tokenStart));
                tokenStart = pos;
            }
            currentType = type;
        }
        // The last token runs to the end of the string and is never added inside the loop.
        list.add(new String(c, tokenStart, c.length - tokenStart));
        return list.toArray(new String[list.size()]);
    }

}
