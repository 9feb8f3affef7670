/*
 * Converts values between types and reads and writes bean properties by reflection. CASE builds
 * the name of a conversion method from the source and target class names, such as
 * "StringToInteger", and invokes the matching static method declared in this class. The to*
 * helpers wrap CASE and differ only in what they return for null. The property helpers reach
 * getters and setters through getMethodWithTypeNoException, and Maps are read and written directly
 * by key. The JNDI helpers and byteClone stand apart; the class shares no state beyond the logger
 * and constant name fragments.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.exceptions.InfrastructureException;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;

/**
 * 如果所在路径没对应的方法，则抛异常
 *
 */
@SuppressWarnings("rawtypes")
public class ClassUtil {
    /**
     * Placed between source and target names, so a String to Long conversion looks for a method
     * named "StringToLong".
     */
    private static final String conMethodFix = "To";
    /**
     * A regex for "[]", which must be escaped because brackets are regex metacharacters; array
     * simple names such as "byte[]" cannot appear in a method name and are rewritten with
     * arrayFlagChange.
     */
    private static final String arrayFlag = "\\[\\]";
    private static final String arrayFlagChange = "_";
    private static final String getFlag = "get";
    private static final String setFlag = "set";

    private static final Log logger = CtpLogFactory.getLog(ClassUtil.class);

    protected static String StringBufferToString(StringBuffer data) {
        return data.toString();
    }

    protected static Long BigDecimalToLong(BigDecimal data) {
        return data.longValue();
    }

    protected static String IntegerToString(Integer data) {
        return data.toString();
    }

    protected static int IntegerToInteger(Integer data) {
        return data;
    }

    /**
     * Any nonzero value counts as true, so 2 and -1 both give TRUE; a null input stays null.
     */
    protected static Boolean IntegerToBoolean(Integer data) {
        if (data == null) {
            return null;
        } else {
            return data != 0 ? Boolean.TRUE : Boolean.FALSE;
        }
    }

    /**
     * Blank or whitespace-only text becomes null rather than failing in the BigDecimal
     * constructor; other non-numeric text still throws NumberFormatException, which CASE wraps.
     */
    protected static BigDecimal StringToBigDecimal(String data) {
        if (data == null || "".equals(data.trim())) {
            return null;
        } else {
            return new BigDecimal(data);
        }
    }

    protected static String DoubleToString(Double data) {
        return data.toString();
    }

    protected static String BooleanToString(Boolean data) {
        return data.toString();
    }

    protected static String FloatToString(Float data) {
        return data.toString();
    }

    protected static String TimestampToString(Timestamp data) {
        return Datetimes.formatDatetimeWithoutSecond(data);
    }

    protected static BigInteger StringToBigInteger(String data) {
        if (data == null || "".equals(data.trim())) {
            return null;
        } else {
            return new BigInteger(data);
        }
    }

    protected static String LongToString(Long data) {
        // Concatenation gives the text "null" for a null Long instead of throwing, though CASE
        // itself never passes null here.
        return "" + data;
    }

    protected static Integer LongToInteger(Long data) {
        return data.intValue();
    }

    protected static Integer BigDecimalToInteger(BigDecimal data) {
        return data.intValue();
    }

    /**
     * The value is truncated by intValue before the test, so 0.5 gives 0 and therefore FALSE,
     * while 1.2 gives TRUE.
     */
    protected static Boolean BigDecimalToBoolean(BigDecimal data) {
        if (data == null) {
            return null;
        } else {
            return data.intValue() != 0 ? Boolean.TRUE : Boolean.FALSE;
        }
    }

    protected static String BigDecimalToString(BigDecimal data) {
        return data.toString();
    }

    protected static Long StringToLong(String data) {
        if (data == null || "".equals(data.trim())) {
            return null;
        } else {
            return Long.parseLong(data);
        }
    }

    /**
     * Reached by CASE for a String to byte[] conversion, because "byte[]" becomes "byte_". The
     * text is decoded as Base64 after being turned into bytes with the platform default charset.
     */
    protected static byte[] StringTobyte_(String data) {
        org.apache.commons.codec.binary.Base64 b64 = new org.apache.commons.codec.binary.Base64();
        return b64.decode(data.getBytes());
    }

    protected static String byte_ToString(byte[] data) {
        org.apache.commons.codec.binary.Base64 b64 = new org.apache.commons.codec.binary.Base64();
        return new String(b64.encode(data));
    }

    protected static Float StringToFloat(String data) {
        if (data == null || "".equals(data.trim())) {
            return null;
        } else {
            return Float.parseFloat(data);
        }

    }

    protected static String ShortToString(Short data) {
        return data.toString();
    }

    protected static Short StringToShort(String data) {
        if (data == null || "".equals(data.trim())) {
            return null;
        } else {
            return Short.parseShort(data);
        }
    }

    /**
     * Only the exact, case-sensitive texts "1" and "true" give TRUE; everything else, including
     * "TRUE" and null, gives FALSE, never null.
     */
    protected static Boolean StringToBoolean(String data) {
        return "1".equals(data) || "true".equals(data);
    }

    protected static Boolean ShortToBoolean(Short data) {
        if (data == null) {
            return null;
        }
        return data != 0 ? Boolean.TRUE : Boolean.FALSE;
    }

    protected static Double StringToDouble(String data) {
        if (data == null || "".equals(data.trim())) {
            return null;
        } else {
            return Double.parseDouble(data);
        }
    }

    protected static Date StringToDate(String data) {
        if (data == null || "".equals(data.trim())) {
            return null;
        } else {
            return new Date(Datetimes.parse(data).getTime());
        }
    }

    /**
     * CASE adds the target enum Class as the second argument. The text must equal a constant's
     * name() exactly; a text that matches no constant throws rather than returning null.
     */
    @SuppressWarnings("unchecked")
    protected static Enum StringToEnum(String data, Class cls) {
        if (data == null || "".equals(data.trim())) {
            return null;
        } else {
            Enum[] enums = (Enum[]) cls.getEnumConstants();
            for (Enum em : enums) {
                if (data.equals(em.name())) {
                    return em;
                }
            }
            throw new InfrastructureException("枚举转换出错（" + cls.getName() + "），无法找到枚举名:" + data);
        }
    }

    /**
     * Takes the first character only; an empty string makes charAt throw, which CASE reports as a
     * conversion error.
     */
    protected static Character StringToCharacter(String data) {
        return data.charAt(0);
    }

    protected static String CharacterToString(Character data) {
        return data.toString();
    }

    /**
     * A ParseException from Datetimes is rethrown as an unchecked InfrastructureException, so
     * callers of CASE see only that type.
     */
    protected static Timestamp StringToTimestamp(String data) {
        try {
            if (data == null || "".equals(data.trim())) {
                return null;
            } else {
                return Datetimes.parseTimestamp(data);
            }
        } catch (ParseException e) {
            throw new InfrastructureException("时间(Timestamp)转换出错:", e);
        }
    }

    protected static Long BigIntegerToLong(BigInteger data) {
        return data.longValue();
    }

    protected static Integer BigIntegerToInteger(BigInteger data) {
        return data.intValue();
    }

    protected static Double BigIntegerToDouble(BigInteger data) {
        return data.doubleValue();
    }

    protected static Float BigIntegerToFloat(BigInteger data) {
        return data.floatValue();
    }

    protected static String BigIntegerToString(BigInteger data) {
        return data.toString();
    }

    protected static Float BigDecimalToFloat(BigDecimal data) {
        return data.floatValue();
    }

    protected static Integer StringToInteger(String data) {
        if (data == null || "".equals(data.trim())) {
            return null;
        } else {
            return Integer.parseInt(data);
        }
    }

    protected static Integer ShortToInteger(Short data) {
        if (data == null) {
            return null;
        } else {
            return (int) data;
        }
    }

    protected static String DateToString(Date data) {
        return Datetimes.formatDate(data);
    }

    /**
     * A separate overload is needed because CASE looks methods up by the exact runtime class, so a
     * java.sql.Date value would not match the java.util.Date version.
     */
    protected static String DateToString(java.sql.Date data) {
        return Datetimes.formatDate(data);
    }

    protected static String DateToString(Date data, String fix) {
        return Datetimes.format((Date) data, fix);
    }

    protected static Double BigDecimalToDouble(BigDecimal data) {
        return data.doubleValue();
    }

    protected static Short BigDecimalToShort(BigDecimal data) {
        return data.shortValue();
    }

    /**
     * A string that Strings.isEmpty reports as empty is set to null first, so CASE returns null
     * instead of trying to parse it.
     */
    public static Object CASEwithEmpty(Object orgData, Class tagClass) {
        if (orgData != null && String.class.isInstance(orgData)) {
            if (Strings.isEmpty((String)orgData)) {
                orgData = null;
            }
        }
        return CASE(orgData, tagClass, null);
    }

    /**
     * A null result is turned into the four-letter text "null", so this method never returns null.
     */
    public static String toString(Object orgData) {
        String rt = (String) CASE(orgData, String.class);
        if (rt == null) {
            rt = "null";
        }
        return rt;
    }

    /**
     * 如果为空，返回null
     * 
     * @param orgData
     * @return
     */
    public static Integer toInteger(Object orgData) {
        Integer rt = (Integer) CASE(orgData, Integer.class);
        return rt;
    }

    public static Long toLong(Object orgData) {
        Long rt = (Long) CASE(orgData, Long.class);
        return rt;
    }

    /**
     * 如果为空，返回0
     * 
     * @param orgData
     * @return
     */
    public static Double toDoublez(Object orgData) {
        // A null input converts to null and is replaced by 0.0, so this method never returns null.
        Double rt = (Double) CASE(orgData, Double.class);
        if (rt == null) {
            rt = 0.0D;
        }

        return rt;
    }

    /**
     * 如果为空，返回0
     * 
     * @param orgData
     * @return
     */
    public static Integer toIntegerz(Object orgData) {
        Integer rt = (Integer) CASE(orgData, Integer.class);
        if (rt == null) {
            rt = 0;
        }
        return rt;
    }

    /**
     * 如果为空，返回0
     * 
     * @param orgData
     * @return
     */
    public static Long toLongz(Object orgData) {
        Long rt = (Long) CASE(orgData, Long.class);
        if (rt == null) {
            rt = 0L;
        }
        return rt;
    }

    protected static Date DateToDate(Date data) {
        return data;
    }

    protected static Date DateToDate(java.sql.Date data) {
        return data;
    }

    public static Double toDouble(Object orgData) {
        Double rt = (Double) CASE(orgData, Double.class);
        return rt;
    }

    protected static Long IntegerToLong(Integer data) {
        if (data == null) {
            return null;
        } else {
            return data.longValue();
        }
    }

    /**
     * fixParm carries extra arguments to the conversion method; their runtime classes become part
     * of the parameter types used in the lookup.
     */
    public static Object CASE(Object orgData, Class tagClass, Object[] fixParm) {
        // No conversion is attempted when the value is null, already fits the target, or has a
        // simple name equal to the target's ignoring case. For example, a java.sql.Date passed
        // with java.util.Date as the target is returned unchanged.
        if (orgData == null || tagClass.isAssignableFrom(orgData.getClass()) || orgData.getClass() == tagClass || orgData.getClass().getSimpleName().equalsIgnoreCase(tagClass.getSimpleName())) {
            return orgData;
        }

        Class orgClass = orgData.getClass();

        // The source part of the name uses the runtime class's simple name, e.g. "byte[]" becomes
        // "byte_", giving "byte_ToString" for a String target.
        String methodName = orgClass.getSimpleName().replaceAll(arrayFlag, arrayFlagChange) + conMethodFix;
        // Enum targets share one method per source type, such as "StringToEnum", so the enum class
        // is added as the last argument. Its runtime class is Class, which matches the Class
        // parameter of StringToEnum.
        if (tagClass.isEnum()) {
            methodName += "Enum";
            if (fixParm == null) {
                fixParm = new Object[1];
            } else {
                fixParm = Arrays.copyOf(fixParm, fixParm.length + 1);
            }

            fixParm[fixParm.length - 1] = tagClass;
        } else if (tagClass.isPrimitive()) {
            String postName = "";
            String cname = tagClass.getName();
            if ("int".equals(cname)) {
                postName = "Integer";
            } else if ("char".equals(cname)) {
                postName = "Character";
            } else {
                postName = Strings.capitalize(cname);
            }
            methodName += postName;
        } else {
            methodName += tagClass.getSimpleName().replaceAll(arrayFlag, arrayFlagChange);
        }
        try {
            Class[] types = null;
            Object[] datas = null;
            // The source value always comes first, followed by any fixParm entries in order,
            // matching the parameter lists of the conversion methods.
            if (fixParm != null) {
                types = new Class[fixParm.length + 1];
                datas = new Object[fixParm.length + 1];

                types[0] = orgClass;
                datas[0] = orgData;
                for (int i = 0; i < fixParm.length; i++) {
                    Object curData = fixParm[i];
                    types[i + 1] = curData.getClass();
                    datas[i + 1] = curData;
                }
            } else {
                types = new Class[] { orgClass };
                datas = new Object[] { orgData };
            }
            // getDeclaredMethod needs the exact parameter types, so a source that is a subclass of
            // a declared parameter type finds no method. The NoSuchMethodException is then
            // reported through the catch below.
            Method method = ClassUtil.class.getDeclaredMethod(methodName, types);
            // Only a method whose modifier bits equal PRIVATE alone is skipped; the value is then
            // returned unconverted.
            if (method.getModifiers() == Modifier.PRIVATE) {
                return orgData;
            }
            return method.invoke(null, datas);
        } catch (Throwable e) {
            String emsg = "";
            if (e instanceof InvocationTargetException) {
                Throwable ee = (((InvocationTargetException) e).getTargetException());
                emsg = ee.getMessage() + "," + ee.toString();
            } else {
                emsg = e.getMessage() + "," + e.toString();
            }

            // orgData cannot be null here because null returns early, so calling toString on it is
            // always possible.
            String msg = "源类CLASS:" + orgClass.getName() + ",目标类CLASS:" + tagClass.getName() + ",源数据TOSTRING:" + orgData.toString() + ",错误详细信息:" + emsg;
            throw new InfrastructureException(msg, e);
        }

    }

    /**
     * The same as the three-argument form with no extra arguments; enum targets still receive
     * their class from inside CASE.
     */
    public static Object CASE(Object orgData, Class tagClass) {
        return CASE(orgData, tagClass, null);
    }

    public static String getGetProMethodName(String proName) {
        return getProMethodFix(proName, getFlag);
    }

    public static String getSetProMethodName(String proName) {
        return getProMethodFix(proName, setFlag);
    }

    /**
     * Upper-cases only the first letter, so "name" with "get" gives "getName". A null or empty
     * property name gives "", which matches no method.
     */
    public static String getProMethodFix(String proName, String fix) {
        if (proName == null || proName.length() < 1) {
            return "";
        }
        String rt = fix + proName.substring(0, 1).toUpperCase() + proName.substring(1);
        return rt;
    }

    public static Method[] getFirstNameMethods(Class type, String fixName, int parmCount) {
        return (Method[]) getFirstNameMethodsL(type, fixName, parmCount).toArray(new Method[0]);
    }

    /**
     * getMethods includes inherited public methods. A name matches only when fixName is a prefix
     * at index 0 and the parameter count is exact, so "get" with 0 returns every no-arg getter.
     */
    public static List<Method> getFirstNameMethodsL(Class type, String fixName, int parmCount) {
        List<Method> rt = new ArrayList();
        Method[] methods = type.getMethods();
        for (Method method : methods) {
            // getClass is excluded because every object inherits it and it would otherwise look
            // like a property getter.
            if (!"getClass".equals(method.getName()) && method.getName().indexOf(fixName) == 0 && method.getParameterTypes().length == parmCount) {
                rt.add(method);
            }
        }
        return rt;
    }

    /**
     * Only the five listed primitive names are handled here; any other name goes to Class.forName.
     * An unknown class is logged and gives null rather than an exception.
     */
    @SuppressWarnings("unchecked")
    public static Class<?> converClassWithName(String clazz) {
        Class<?> rt = null;
        if (Strings.isEmpty(clazz)) {
            return rt;
        }
        if ("char".equals(clazz)) {
            return char.class;
        }

        if ("int".equals(clazz)) {
            return int.class;
        }

        if ("double".equals(clazz)) {
            return double.class;
        }

        if ("boolean".equals(clazz)) {
            return boolean.class;
        }

        if ("byte".equals(clazz)) {
            return byte.class;
        }
        try {
            rt = Class.forName(clazz);
        } catch (ClassNotFoundException e) {
            logger.error("查找不到对应的CLASS,CLAZZ为:" + clazz);
        }
        return rt;
    }

    /**
     * Opens a new default context for each lookup and closes it in finally, so it returns only the
     * looked-up object. A failure to close is logged and does not hide the lookup result.
     */
    public static Object findWithJndi(String path) {
        InitialContext initialContext = null;
        try {
            initialContext = new InitialContext();
            return initialContext.lookup(path);
        } catch (NamingException e) {
            throw new InfrastructureException("按对应的JNDI不能找到对应的对像.", e);
        } finally {
            if (initialContext != null) {
                try {
                    initialContext.close();
                } catch (NamingException e) {
                    logger.error(e.getLocalizedMessage(), e);
                }
            }
        }
    }

    /**
     * The caller owns the returned context and must close it; it can be reused with the
     * two-argument findWithJndi.
     */
    public static InitialContext getInitialContext(Properties pop) {
        try {
            InitialContext initialContext = new InitialContext(pop);
            return initialContext;
        } catch (NamingException e) {
            throw new InfrastructureException("不能初始化上下文", e);
        }
    }

    /**
     * Strips the prefix and lowers the first letter of the rest, so "getUserName" with "get" gives
     * "userName", or "USERNAME" when isForceUCase is true. A name without the prefix gives null.
     */
    public static String getBeanPro(String methodName, String fixStr, boolean isForceUCase) {
        if (!methodName.startsWith(fixStr)) {
            return null;
        }
        // replaceFirst treats fixStr as a regex, which is harmless for plain prefixes such as
        // "get" or "set".
        String rt = methodName.replaceFirst(fixStr, "");
        if (isForceUCase) {
            return rt.toUpperCase();
        }
        return rt.substring(0, 1).toLowerCase() + rt.substring(1);
    }

    public static Object findWithJndi(String path, InitialContext initialContext) {
        try {
            return initialContext.lookup(path);
        } catch (NamingException e) {
            throw new InfrastructureException("按对应的JNDI和对应的上下文不能找到对应的对像.", e);
        }
    }

    /**
     * Deep-copies by writing the object with Java serialization and reading it back, so src and
     * everything it references must be Serializable. Otherwise writeObject fails with an
     * IOException, which is wrapped.
     */
    public final static Object byteClone(Object src) {
        try {
            // 序列化
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(baos);

            // The output stream is closed before toByteArray is read, so buffered block data is
            // flushed into the byte array first.
            out.writeObject(src);
            out.close();

            // 反序列化
            ByteArrayInputStream bin = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream in = new ObjectInputStream(bin);
            Object clone = in.readObject();
            in.close();
            return clone;
        } catch (ClassNotFoundException e) {
            throw new InfrastructureException(e.toString());
        } catch (StreamCorruptedException e) {
            throw new InfrastructureException(e.toString());
        } catch (IOException e) {
            throw new InfrastructureException(e.toString());
        }
    }

    /**
     * A null value is ignored, so this method cannot clear a property. Maps receive the value
     * under proName directly with no type check.
     */
    public static void setObjectPro(Object data, String proName, Object value) {
        if (value == null) {
            return;
        }
        Class type = data.getClass();
        if (Map.class.isAssignableFrom(type)) {
            Map<String, Object> tmp = (Map<String, Object>) data;
            tmp.put(proName, value);
        } else {
            try {
                // The setter is matched on the exact runtime class of the value, so a setter that
                // takes int or a supertype is not found. Failures are thrown to the caller.
                Method setMethod = getMethodWithTypeNoException(type, proName, new Class[] { value.getClass() }, setFlag);
                if (setMethod == null) {
                    throw new InfrastructureException(type.getName() + "类中" + proName + "属性没对应的get,set方法");
                }
                setMethod.invoke(data, value);
            } catch (Exception e) {
                throw new InfrastructureException(e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * 增加了类型校验，所以可以使用任一类型参数,包括Map
     */

    public static void setObjectProWithCheck(Object data, String proName, Object value) {
        // Like setObjectPro, null values are skipped and Maps take the value as is; only beans get
        // the conversion below.
        if (value == null) {
            return;
        }
        Class type = data.getClass();
        if (Map.class.isAssignableFrom(type)) {
            Map<String, Object> tmp = (Map<String, Object>) data;
            tmp.put(proName, value);
        } else {
            try {
                // The getter's return type selects the setter, and CASE converts the value to that
                // type. Only "get" getters are found, so an "is" getter leads to an error.
                Method getMethod = getMethodWithTypeNoException(type, proName, new Class[] {}, getFlag);
                if (getMethod == null) {
                    throw new InfrastructureException(type.getName() + "类，没找到" + proName + "属性的get方法");
                }
                // For example, with value "12" and a getAge that returns int, retType is
                // int.class. CASE then calls StringToInteger to give 12, and setAge(int) is found
                // and invoked.
                Class retType = getMethod.getReturnType();
                if ("void".equals(retType.getName())) {
                    throw new InfrastructureException(type.getName() + "中" + getMethod.getName() + "方法没有返回参数.");
                }
                Method setMethod = getMethodWithTypeNoException(type, proName, new Class[] { retType }, setFlag);
                if (setMethod == null) {
                    throw new InfrastructureException(type.getName() + "类中" + proName + "属性没对应的get,set方法");
                }
                setMethod.invoke(data, CASE(value, retType));
            } catch (Exception e) {
                throw new InfrastructureException(e.getLocalizedMessage(), e);
            }
        }

    }

    /**
     * The exact key or getter is tried first, and a case-insensitive match is used only when that
     * fails; the first match wins.
     */
    public static Object getObjectProIgnoreCase(Object data, String pro) {
        if (data == null) {
            throw new InfrastructureException("被取的对像为空。");
        }
        Class type = data.getClass();
        Object rt = null;
        if (data instanceof Map) {
            Map<String, Object> tmp = (Map<String, Object>) data;
            // A key that is present with a null value also falls through to the scan, which then
            // returns that key's null or another key that matches ignoring case.
            rt = tmp.get(pro);
            if (rt != null) {
                return rt;
            } else {
                // The scan follows the map's iteration order, so with keys "Name" and "NAME" the
                // one returned depends on the Map implementation.
                for (Map.Entry<String, Object> item : tmp.entrySet()) {
                    if (pro.equalsIgnoreCase(item.getKey())) {
                        return item.getValue();
                    }
                }
            }
            return null;
        } else {
            // getMethodWithTypeNoException returns null instead of throwing, which lets the loop
            // below handle getters whose case differs, such as "getURL" for pro "url".
            Method method = getMethodWithTypeNoException(type, pro, new Class[] {}, getFlag);

            try {
                if (method != null) {
                    return method.invoke(data, (Object[]) null);
                } else {
                    // The first public method whose name equals "get" plus pro ignoring case is
                    // invoked with no arguments.
                    Method[] methods = type.getMethods();
                    String tmn = "get" + pro;
                    for (Method item : methods) {
                        if (item.getName().equalsIgnoreCase(tmn)) {
                            return item.invoke(data, (Object[]) null);
                        }
                    }
                }
                return null;
            } catch (Exception e) {
                throw new InfrastructureException("从BEAN取值出错", e);
            }
        }

    }

    /**
     * Unlike getObjectProIgnoreCase, a missing key or getter returns null, and the bean branch
     * tries only the exact getter name.
     */
    public static Object getObjectPro(Object data, String pro) {
        if (data == null) {
            throw new InfrastructureException("被取的对像为空。");
        }
        Class type = data.getClass();
        if (data instanceof Map) {
            return ((Map<String, Object>) data).get(pro);
        } else {
            Method method = getMethodWithTypeNoException(type, pro, new Class[] {}, getFlag);
            try {
                if (method == null) {
                    return null;
                }
                return method.invoke(data, (Object[]) null);
            } catch (Exception e) {
                throw new InfrastructureException("从BEAN取值出错", e);
            }
        }
    }

    /**
     * Treats a method as a property accessor when its partner exists: for "getName" a public
     * "setName" taking the getter's return type, and for "setName" a public no-arg "getName".
     */
    public static boolean isBeanProMethod(Class beanClass, Method method) {
        if (beanClass == null) {
            throw new InfrastructureException("要被检查的BEAN CLASS不能为空");
        }
        if (method == null) {
            throw new InfrastructureException("被检查的方法不能为空");
        }

        String methodName = method.getName();
        char startFlag = methodName.charAt(0);
        int len = methodName.length();
        if (len < 3) {
            return false;
        }
        // Only the first letter is checked, so any name of three or more characters starting with
        // 'g' or 's' is tested by swapping that letter.
        if (!(startFlag == 'g' || startFlag == 's')) {
            return false;
        }
        try {
            if (startFlag == 'g') {
                // getMethod searches public methods, including inherited ones; a missing partner
                // raises NoSuchMethodException, which is turned into false.
                beanClass.getMethod("s" + methodName.substring(1), method.getReturnType());
            } else {
                beanClass.getMethod("g" + methodName.substring(1));
            }
            return true;
        } catch (SecurityException e) {
            return false;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Looks up a public method named nameFix plus the capitalized property with exactly
     * valueTypes. Any exception, including NoSuchMethodException, gives null, which is what lets
     * callers choose their own error or fallback.
     */
    public static Method getMethodWithTypeNoException(Class type, String pro, Class[] valueTypes, String nameFix) {
        Method rt = null;
        if (!Strings.isEmpty(pro)) {
            try {
                rt = type.getMethod(getProMethodFix(pro, nameFix), valueTypes);
            } catch (Exception e) {

            }
        }
        return rt;

    }

}
