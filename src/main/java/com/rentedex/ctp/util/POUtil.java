/*
 * Moves objects between bean form, SQL and a serialized byte form. exportToStream reads each
 * object's getters through toMap and turns class and property names into a snake_case table and
 * columns. It then serializes one parameterized insert statement followed by the list of value
 * rows. importFromStream reads that pair back, accepting only the listed classes and a statement
 * of the exported shape, and runs it as a JDBC batch. toInsertSQL builds one literal insert
 * statement for a single object.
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
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Method;
import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class POUtil {
    /**
     * Getter names that toMap skips, so isNew never becomes a column.
     */
    private static final Set<String> EXCLUDE_METHOD_LIST = new HashSet<String>();
    static {
        EXCLUDE_METHOD_LIST.add("isNew");
    }

    /** What exportToStream writes: the list of records and the column values a PO's getters give. */
    private static final Set<String> EXPORTED_TYPES = new HashSet<String>(Arrays.asList("java.util.ArrayList",
            "java.lang.Boolean", "java.lang.Character", "java.lang.Number", "java.lang.Byte", "java.lang.Short",
            "java.lang.Integer", "java.lang.Long", "java.lang.Float", "java.lang.Double", "java.math.BigDecimal",
            "java.math.BigInteger", "java.util.Date", "java.sql.Date", "java.sql.Time", "java.sql.Timestamp", "[B"));

    /** The statement exportToStream writes: insert into table(columns) values(?,...). */
    private static final Pattern EXPORTED_SQL = Pattern.compile("insert into [\\p{L}\\p{N}_$]+\\([\\p{L}\\p{N}_$]+(,[\\p{L}\\p{N}_$]+)*\\) values\\(\\?(,\\?)*\\)");

    /**
     * The stream is opened here and closed by importFromStream; a missing file becomes a
     * BusinessException.
     */
    public static void importFromFile(File f) throws BusinessException {
        try {
            importFromStream(new FileInputStream(f));
            return;
        } catch (FileNotFoundException e) {
            throw new BusinessException(e);
        }
    }

    public static void importFromStream(InputStream is) throws BusinessException {
        // Checked before the try, so a null stream never reaches the close call in the finally
        // block.
        if(is == null) {
            throw new BusinessException("导入数据输入流不能为空");
        }
        try {
            JDBCAgent dba = new JDBCAgent();

            // Every class descriptor in the stream must name one of EXPORTED_TYPES, or reading
            // stops with InvalidClassException before that class is loaded. Superclass descriptors
            // pass through here too, which is why java.lang.Number is listed. Strings carry no
            // class descriptor, so the statement and string values need no entry.
            ObjectInputStream in = new ObjectInputStream(is) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if(!EXPORTED_TYPES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "not written by exportToStream");
                    }
                    return super.resolveClass(desc);
                }
            };
            // Objects are read in the order exportToStream wrote them: the statement first, then
            // the rows.
            String sql = (String) in.readObject();
            // "insert into user_info(id,user_name) values(?,?)" matches. Any other shape,
            // including extra spaces, is refused before anything is prepared.
            if(sql == null || !EXPORTED_SQL.matcher(sql).matches()) {
                throw new BusinessException("导入数据不是导出的插入语句");
            }
            // The JDBCAgent batch calls follow their numbered order: prepare, add each row, then
            // execute.
            dba.batch1Prepare(sql);
            @SuppressWarnings("unchecked")
            List<List<Object>> recordList = (List<List<Object>>)in.readObject();
            for(List<Object> record : recordList) {
                dba.batch2Add(record);
            }
            in.close();
            // Execution comes after the whole stream is read, so an exception while reading skips
            // it.
            dba.batch3Execute();
        }
        catch(Exception ioe) {
            // Any exception from reading, preparing or executing surfaces wrapped in a
            // BusinessException.
            throw new BusinessException(ioe);
        }
        finally {
            try {
                // The caller's stream is closed here even on success, after in.close() has already
                // closed it through the wrapper.
                is.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * An empty list writes a null statement, which importFromStream then rejects.
     */
    public static byte[] exportToStream(List<?> poList) throws BusinessException {
        String sql = null;
        List<List<Object>> recordList = new ArrayList<List<Object>>();
        List<String> columnList = new ArrayList<String>();
        for(Object po : poList) {
            final boolean decamelCase = true;
            Map<String, Object> map = toMap(po);
            List<Object> valueList = new ArrayList<Object>();
            for(Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if(decamelCase) {
                    key = decamelCase(key);
                }
                // Columns are collected only while sql is still null, that is from the first
                // object. Later objects add only their values, in their own map's iteration order.
                if(sql == null) {
                    columnList.add(key);
                }
                valueList.add(value);
            }
            recordList.add(valueList);

            // The table name and placeholder count also come from the first object. A UserInfo
            // with id and userName gives insert into user_info(id,user_name) values(?,?), with
            // columns in map order.
            if(sql == null) {
                String table = po.getClass().getSimpleName();
                if(decamelCase) {
                    table = decamelCase(table);
                }
                String columns = StringUtils.join(columnList, ",");
                List<String> valueStringList = new ArrayList<String>(columnList.size());
                for(int i = 0;i < columnList.size();i++) {
                    valueStringList.add("?");
                }
                String values = StringUtils.join(valueStringList, ",");
                sql = MessageFormat.format("insert into {0}({1}) values({2})", table, columns, values);
            }
        }
        
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(sql);
            // The rows are an ArrayList of ArrayLists, which is why java.util.ArrayList is among
            // the types importFromStream accepts.
            out.writeObject(recordList);
            out.close();
        }
        catch(IOException ioe) {
            throw new BusinessException(ioe);
        }

        return bos.toByteArray();
    }

    /**
     * Values are written as literals rather than placeholders. null becomes the word null, dates
     * are quoted, and everything else is quoted text.
     */
    public static String toInsertSQL(Object po) throws BusinessException {
        final boolean decamelCase = true;
        Map<String, Object> map = toMap(po);
        List<String> columnList = new ArrayList<String>();
        List<Object> valueList = new ArrayList<Object>();
        for(Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if(decamelCase) {
                key = decamelCase(key);
            }
            columnList.add(key);
            valueList.add(value);
        }
        List<String> valueStringList = new ArrayList<String>();
        for(Object o : valueList) {
            if(o == null) {
                valueStringList.add("null");
                continue;
            }
            if(o instanceof java.util.Date) {
                // Date here is the imported java.sql.Date, a subclass of java.util.Date. It gets
                // date form, and every other java.util.Date gets date-time form.
                valueStringList.add(new StringBuilder("'").append(o instanceof Date ? Datetimes.formatDate((Date)o) : Datetimes.formatDatetime((java.util.Date)o)).append("'").toString());
                continue;
            }

            // 转义单引号
            valueStringList.add(new StringBuilder("'").append(String.valueOf(o).replace("'", "''")).append("'").toString());
        }

        String table = po.getClass().getSimpleName();
        if(decamelCase) {
            table = decamelCase(table);
        }
        String columns = StringUtils.join(columnList, ",");
        String values = StringUtils.join(valueStringList, ",");
        // A property name holding O'Brien is written as the literal 'O''Brien'.
        String sql = MessageFormat.format("insert into {0}({1}) values({2})", table, columns, values);

        return sql;
    }

    /**
     * Reads each readable property through its getter into a map keyed by name. It skips class,
     * Collection- or Map-typed properties and excluded getters. Any introspection or invocation
     * failure becomes a BusinessException.
     */
    private static Map<String, Object> toMap(Object po) throws BusinessException {
        Map<String, Object> values = new HashMap<String, Object>();
        try {
            BeanInfo info = Introspector.getBeanInfo(po.getClass());
            for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
                Method getter = pd.getReadMethod();
                if (getter == null) {
                    continue;
                }
                Class<?> returnType = getter.getReturnType();
                String name = pd.getName();
                String methodName = getter.getName();
                if (EXCLUDE_METHOD_LIST.contains(methodName)) {
                    continue;
                }
                // For is or has getters the key is the method name, so isActive gives column
                // is_active rather than active.
                if(methodName.startsWith("is") || methodName.startsWith("has")) {
                    name = methodName;
                }
                // Collection and Map properties are dropped because they have no single column
                // value.
                if ("class".equals(name) || Collection.class.isAssignableFrom(returnType) || Map.class.isAssignableFrom(returnType)) {
                    continue;
                }
                Object value = getter.invoke(po);
                values.put(name, value);
            }
            return values;

        } catch (Exception e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Splits at case changes and joins with underscores, so UserInfo becomes user_info and
     * HTTPServer becomes http_server.
     */
    private static String decamelCase(String camelCaseString) {
        return StringUtils.join(splitByCharacterTypeCamelCase(camelCaseString), "_").toLowerCase();
    }

    private static String[] splitByCharacterTypeCamelCase(String str) {
        return splitByCharacterType(str, true);
    }

    /**
     * A new token starts whenever the character type changes, except that digits never start one.
     * For example, order2Item splits as order2 and Item.
     */
    private static String[] splitByCharacterType(String str, boolean camelCase) {
        if (str == null) {
            return null;
        }
        if (str.length() == 0) {
            return new String[0];
        }
        char[] c = str.toCharArray();
        List list = new ArrayList();
        int tokenStart = 0;
        int currentType = Character.getType(c[tokenStart]);
        for (int pos = tokenStart + 1; pos < c.length; pos++) {
            int type = Character.getType(c[pos]);
            if (type == currentType) {
                continue;
            }
            if ((type != Character.DECIMAL_DIGIT_NUMBER)) {
                // An uppercase run followed by a lowercase letter gives its last capital to the
                // next token, so ABCd splits as AB and Cd. A single capital, as in Name, is not
                // split.
                if (camelCase && ((type == Character.LOWERCASE_LETTER) || (type == Character.DECIMAL_DIGIT_NUMBER)) && (currentType == Character.UPPERCASE_LETTER)) {
                    int newTokenStart = pos - 1;
                    if (newTokenStart != tokenStart) {
                        list.add(new String(c, tokenStart, newTokenStart - tokenStart));
                        tokenStart = newTokenStart;
                    }
                }
                else {
                    // Any other type change closes the token at pos, so nameX splits as name and
                    // X.
                    list.add(new String(c, tokenStart, pos - tokenStart));
                    tokenStart = pos;
                }
                currentType = type;
            }
        }
        // The last token is always added, so a non-empty string yields at least one token.
        list.add(new String(c, tokenStart, c.length - tokenStart));
        return (String[]) list.toArray(new String[list.size()]);
    }

}
