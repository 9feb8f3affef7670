/*
 * Converts values between types through CASE, which builds a method name from the source and
 * target simple names joined by "To" and calls the matching converter declared in this class by
 * reflection. The many small XToY methods are those converters, and the public toX helpers and
 * CASEwithEmpty wrap CASE with null or blank handling. The bean helpers read and write properties
 * through get/set methods or Map keys. setObjectProWithCheck feeds values through CASE to the
 * getter's return type. The rest covers JNDI lookups, deep copying by Java serialization and a
 * debug-level logging guard.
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
import java.nio.CharBuffer;
import java.sql.SQLException;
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

import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.commons.logging.Log;
import org.apache.log4j.Logger;
import org.hibernate.lob.SerializableClob;

public class ClassUtil
{

    /**
     * Joins the source and target names in every converter name CASE looks up, as in
     * StringToInteger.
     */
    private static final String conMethodFix = "To";

    /**
     * FastDateFormat is thread-safe, so these shared static formatters can be used from any thread
     * without locking.
     */
    private static final FastDateFormat sdf_yyyymmdd = FastDateFormat.getInstance("yyyy-MM-dd");
    
    private static final FastDateFormat sdtf_yyyymmdd = FastDateFormat.getInstance("yyyy-MM-dd HH:mm");

    /**
     * Regex for the "[]" in an array's simple name; CASE swaps it for "_" so a byte[] target
     * resolves to names like StringTobyte_.
     */
    private static final String arrayFlag = "\\[\\]";

    private static final String arrayFlagChange = "_";
    
    private static final String getFlag = "get";

    private static final String setFlag = "set"; //对应bean的set,get的方法前缀
    
    private static final Log logger = CtpLogFactory.getLog(ClassUtil.class);

    /**
     * CASE finds each converter below by name and exact parameter types through getDeclaredMethod,
     * so renaming one or changing its parameter type silently turns that conversion into an
     * InfrastructureException.
     */
    protected static String StringBufferToString(StringBuffer data)
    {
        return data.toString();
    }

    protected static Long BigDecimalToLong(BigDecimal data)
    {
        return data.longValue();
    }

    protected static String IntegerToString(Integer data)
    {
        return data.toString();
    }

    protected static int IntegerToInteger(Integer data)
    {
        return data;
    }

    /**
     * A null, empty or all-space string gives null; any other string is parsed untrimmed, so a
     * value with surrounding spaces makes the constructor throw NumberFormatException.
     */
    protected static BigDecimal StringToBigDecimal(String data)
    {
        if (data != null && !"".equals(data.trim()))
        {
            return new BigDecimal(data);
        }

        return null;
    }

    protected static String DoubleToString(Double data)
    {

        return data.toString();
    }

    protected static String BooleanToString(Boolean data)
    {

        return data.toString();
    }

    protected static String FloatToString(Float data)
    {
        return data.toString();
    }

    /**
     * Formats to minute precision with the "yyyy-MM-dd HH:mm" pattern, so seconds and milliseconds
     * are dropped.
     */
    protected static String TimestampToString(Timestamp data)
    {
        return sdtf_yyyymmdd.format(data);
    }

    protected static BigInteger StringToBigInteger(String data)
    {
        if (data != null && !"".equals(data.trim()))
        {
            return new BigInteger(data);
        }

        return null;
    }

    protected static String LongToString(Long data)
    {
        return data + "";
    }

    /**
     * intValue keeps only the low 32 bits, so 4294967297L becomes 1.
     */
    protected static Integer LongToInteger(Long data)
    {
        return data.intValue();
    }

    protected static Integer BigDecimalToInteger(BigDecimal data)
    {
        return data.intValue();
    }

    protected static String BigDecimalToString(BigDecimal data)
    {
        return data.toString();
    }

    /**
     * Blank input gives null; otherwise parseLong runs on the untrimmed string, so surrounding
     * spaces raise NumberFormatException.
     */
    protected static Long StringToLong(String data)
    {
        if (data != null && !"".equals(data.trim()))
        {
            return Long.parseLong(data);
        }
        return null;
    }

    /**
     * Decodes Base64 text into bytes; CASE reaches it for a byte[] target because "byte[]" is
     * renamed to "byte_".
     */
    protected static byte[] StringTobyte_(String data)
    {
       org.apache.commons.codec.binary.Base64 b64 = new org.apache.commons.codec.binary.Base64();
       return b64.decode(data.getBytes());
      
    }
    /**
     * Encodes the bytes as Base64 and builds the String with the platform default charset.
     */
    protected static String byte_ToString(byte[] data)
    {
      org.apache.commons.codec.binary.Base64 b64 = new org.apache.commons.codec.binary.Base64();
      return new String(b64.encode(data));
    } 
    protected static Float StringToFloat(String data)
    {
        if (data != null && !"".equals(data.trim()))
        {
            return Float.parseFloat(data);
        }
        return null;
    }

    protected static String ShortToString(Short data)
    {

        return data.toString();
    }

    protected static Short StringToShort(String data)
    {

        if (data != null && !"".equals(data.trim()))
        {
            return Short.parseShort(data);
        }

        return null;
    }

    /**
     * Only the exact strings "1" and "true" give true; null, "TRUE" or "yes" give false, so the
     * result is never null.
     */
    protected static Boolean StringToBoolean(String data)
    {

        return "1".equals(data) || "true".equals(data);
    }

    protected static Double StringToDouble(String data)
    {
        if (data != null && !"".equals(data.trim()))
        {
            return Double.parseDouble(data);
        }

        return null;
    }

    /**
     * Blank input gives null; the parsed value is rebuilt as a plain java.util.Date from its
     * milliseconds, and a ParseException is wrapped in InfrastructureException.
     */
    protected static Date StringToDate(String data)
    {
        try
        {
            if (data == null || "".equals(data.trim()))
            {
                return null;
            }
            else
            {
                return new Date(DateUtil.parse(data).getTime());
            }
        }
        catch (ParseException e)
        {
            throw new InfrastructureException("日期(Date)转换出错:", e);
        }
    }

    /**
     * cls arrives as the extra argument CASE appends for enum targets. Matching is exact and
     * case-sensitive on the constant name, and a non-blank string that matches no constant throws
     * instead of returning null.
     */
    protected static Enum StringToEnum(String data, Class cls)
    {
        if (data != null && !"".equals(data.trim()))
        {
            Enum[] enums = (Enum[])cls.getEnumConstants();
            for (Enum em : enums)
            {
                if (data.equals(em.name()))
                {
                    return em;
                }
            }
            throw new InfrastructureException("枚举转换出错（" + cls.getName() + "），无法找到枚举名:" + data);
        }
        return null;
    }

    /**
     * Keeps only the first character, so "abc" gives 'a'; an empty string makes charAt throw.
     */
    protected static Character StringToCharacter(String data)
    {

        return data.charAt(0);

    }

    protected static String CharacterToString(Character data)
    {

        return data.toString();
    }

    /**
     * Blank input gives null; parsing is left to DateUtil.parseTimestamp, and its ParseException
     * is wrapped.
     */
    protected static Timestamp StringToTimestamp(String data)
    {
        try
        {
            if (data == null || "".equals(data.trim()))
            {
                return null;
            }
            else
            {
                return DateUtil.parseTimestamp(data);
            }
        }
        catch (ParseException e)
        {
            throw new InfrastructureException("时间(Timestamp)转换出错:", e);
        }
    }

    /**
     * longValue keeps only the low 64 bits of larger values.
     */
    protected static Long BigIntegerToLong(BigInteger data)
    {

        return data.longValue();
    }

    protected static Integer BigIntegerToInteger(BigInteger data)
    {

        return data.intValue();
    }

    protected static Double BigIntegerToDouble(BigInteger data)
    {

        return data.doubleValue();
    }

    protected static Float BigIntegerToFloat(BigInteger data)
    {

        return data.floatValue();
    }

    protected static String BigIntegerToString(BigInteger data)
    {

        return data.toString();
    }

    protected static Float BigDecimalToFloat(BigDecimal data)
    {
        return data.floatValue();
    }

    protected static Integer StringToInteger(String data)
    {
        if (data != null && !"".equals(data.trim()))
        {
            return Integer.parseInt(data);
        }
        return null;

    }

    /**
     * Formats as "yyyy-MM-dd", dropping the time of day.
     */
    protected static String DateToString(Date data)
    {
        return sdf_yyyymmdd.format(data);
    }
    
    /**
     * Needed besides the java.util.Date version because CASE looks converters up by the exact
     * runtime class, and a java.sql.Date source has the same simple name "Date".
     */
    protected static String DateToString(java.sql.Date data)
    {
        return sdf_yyyymmdd.format(data);
    }

    /**
     * fix is the date pattern, for example "yyyyMMdd"; an invalid pattern makes getInstance throw.
     */
    protected static String DateToString(Date data,String fix)
    {
        FastDateFormat tsdf = FastDateFormat.getInstance(fix);
        return tsdf.format(data);
    }

    protected static Double BigDecimalToDouble(BigDecimal data)
    {
        return data.doubleValue();
    }
    
    /**
     * shortValue keeps only the low 16 bits, so 70000 becomes 4464.
     */
    protected static Short BigDecimalToShort(BigDecimal data)
    {
        return data.shortValue();
    }
    
    
    
    /** 空字符串视为 null，其余按 CASE 转换为指定类型*/
    public static Object CASEwithEmpty(Object orgData, Class tagClass)
    {
    	// Strings that StringUtil.checkNull flags become null before conversion; every other
    	// input, blank or not, goes straight to CASE.
    	if(orgData != null && String.class.isInstance(orgData) ){
    		if(StringUtil.checkNull((String)orgData)){
    			return null;
    		}
    	}
    	return CASE(orgData, tagClass, null);
    }
    
    /** 安全类型转换类型 */
    public static  String toString(Object orgData)
    {
    	
    	// A null input gives the four-letter text "null" rather than a null reference.
    	String rt = (String) CASE(orgData, String.class);
    	if(rt == null){
    		return "null";
    	}
    	return rt;
    }
    
    /** 安全类型转换类型 */
    public static Integer toInteger(Object orgData)
    {
    	
    	return (Integer) CASE(orgData, Integer.class);
    }
    
    /** 安全类型转换类型 */
    public static Long toLong(Object orgData)
    {
    	
    	return (Long) CASE(orgData, Long.class);
    }
    
    /** 安全类型转换类型 到 非 null*/
    public static Double toDoublez(Object orgData)
    {
    	
    	// Both a null input and a converter returning null, such as for a blank string, end as
    	// 0.0.
    	Double rt = (Double)CASE(orgData, Double.class);
    	if(rt == null){
    		return 0d;
    	}
    	return rt;
    }
    
    /** 安全类型转换类型 到 非 null*/
    public static Integer toIntegerz(Object orgData)
    {
    	
    	Integer rt = (Integer)CASE(orgData, Integer.class);
    	if(rt == null){
    		return 0;
    	}
    	return rt;
    }
    
    /** 安全类型转换类型 到 非 null*/
    public static Long toLongz(Object orgData)
    {
    	
    	Long rt = (Long)CASE(orgData, Long.class);
    	if(rt == null){
    		return 0L;
    	}
    	return rt;
    }
    
    /**
     * Reached when CASE converts a java.util.Date to a java.sql.Date target; the result is a
     * java.sql.Date with the same milliseconds.
     */
    protected static Date DateToDate(Date data)
    {
        return new java.sql.Date(data.getTime());
    }
    
    /**
     * The java.sql.Date instance is returned unchanged.
     */
    protected static Date DateToDate(java.sql.Date data)
    {
        return data;
    }
    
    /** 安全类型转换类型 */
    public static Double toDouble(Object orgData)
    {
    	
    	return (Double) CASE(orgData, Double.class);
    }
    
    /**
     * Unlike most converters here it checks for null itself, though CASE never passes null.
     */
    protected static Long IntegerToLong(Integer data) {
        if(data == null) {
            return null;
        }
        return data.longValue();
    }
    
    
    /** 将 Object 转换为 指定类型的对象*/
    public static Object CASE(Object orgData, Class tagClass, Object[] fixParm)
    {

        // A null input returns null for every target, primitive targets included, so callers
        // unboxing the result must expect null.
        if (orgData == null)
        {
            return orgData;
        }
        else
        {
            // The simple-name test ignores case, so Long and long, or Double and double, count as
            // the same type and the input is returned as is. It applies to primitive targets only,
            // so classes that share a simple name in different packages go through a converter.
            if (tagClass.isAssignableFrom(orgData.getClass())//相同class  
                || orgData.getClass() == tagClass
                || (tagClass.isPrimitive() && orgData.getClass().getSimpleName().equalsIgnoreCase(tagClass.getSimpleName()))
            )
            {
                return orgData;
            }
            else
            {
                Class orgClass = orgData.getClass();
                // 转换的方法名称
                String methodName = orgClass.getSimpleName().replaceAll(ClassUtil.arrayFlag, ClassUtil.arrayFlagChange)
                        + ClassUtil.conMethodFix;

                // Enum targets all use StringToEnum with the target class appended as the last
                // extra argument; copyOf leaves the caller's array unchanged.
                if (tagClass.isEnum())
                {
                    methodName += "Enum";
                    if (fixParm == null)
                    {
                        fixParm = new Object[1];
                    }
                    else
                    {
                        fixParm = Arrays.copyOf(fixParm, fixParm.length + 1);
                    }
                    fixParm[fixParm.length - 1] = tagClass;
                }
                else if (tagClass.isPrimitive())
                {
                    String cname = tagClass.getName();
                    String postName;
                    if ("int".equals(cname))
                    {
                        postName = "Integer";
                    }
                    else if ("char".equals(cname))
                    {
                        postName = "Character";
                    }
                    else
                    {
                        postName = StringUtil.firstCharUp(cname);
                    }
                    // Catches Integer for int and Character for char, whose simple names differ
                    // from the primitive names and so pass the case-insensitive test above.
                    if (postName.equals(orgClass.getSimpleName()))
                    {
                        return orgData;
                    }
                    methodName += postName;
                }
                else
                {
                    methodName += tagClass.getSimpleName().replaceAll(ClassUtil.arrayFlag, ClassUtil.arrayFlagChange);
                }

                try
                {

                    Class[] types = null;
                    Object[] datas = null;

                    // The lookup signature is the source's runtime class followed by the runtime
                    // class of each extra argument. A Class argument contributes Class.class,
                    // which matches StringToEnum(String, Class). Each extra argument must be
                    // non-null.
                    if (fixParm != null)
                    {
                        types = new Class[fixParm.length + 1];
                        datas = new Object[fixParm.length + 1];
                        types[0] = orgClass;
                        datas[0] = orgData;
                        for (int i = 0; i < fixParm.length; i++)
                        {
                            Object curData = fixParm[i];
                            types[i + 1] = curData.getClass();
                            datas[i + 1] = curData;
                        }
                    }
                    else
                    {
                        types = new Class[] { orgClass };
                        datas = new Object[] { orgData };
                    }

                    // getDeclaredMethod needs exact parameter types, so a source whose runtime
                    // class is a subclass finds no converter unless one is declared for that
                    // class.
                    Method method = ClassUtil.class.getDeclaredMethod(methodName, types);
                    // The whole modifier set is compared with PRIVATE alone, so the protected
                    // static converters here pass and are invoked statically with a null target.
                    if (method.getModifiers() != Modifier.PRIVATE)
                    {
                        return method.invoke(null, datas);
                    }
                    else
                    {
                        return orgData;
                    }
                }
                catch (Throwable e)
                {
                    String emsg = "";
                    if (e instanceof InvocationTargetException)
                    {
                        Throwable ee = ((InvocationTargetException)e).getTargetException();
                        emsg = ee.getMessage() + "," + ee.toString();
                    }
                    else
                    {
                        emsg = e.getMessage() + "," + e.toString();
                    }
                    String msg = "源类CLASS:" + orgClass.getName() + ",目标类CLASS:" + tagClass.getName() + ",源数据TOSTRING:"
                            + orgData.toString() + ",错误详细信息:" + emsg;
                    throw new InfrastructureException(msg, e);
                }

            }
        }
    }
    
    /**
     * The same conversion with no extra arguments.
     */
    public static Object CASE(Object orgData, Class tagClass)
    {
        return CASE(orgData, tagClass,null);
    }
    
    public static String getGetProMethodName(String proName)
    {
        return getProMethodFix(proName,getFlag);
    }

    public static String getSetProMethodName(String proName)
    {
        return getProMethodFix(proName,setFlag);
    }

    /**
     * A null or empty name gives "", otherwise the first letter is uppercased after the prefix, so
     * ("name", "get") gives "getName".
     */
    public static String getProMethodFix(String proName, String fix)
    {
        if (proName == null || proName.length() < 1)
        {
            return "";
        }
        return fix + proName.substring(0, 1).toUpperCase() + proName.substring(1);
    }

    public static Method[] getFirstNameMethods(Class type, String fixName, int parmCount)
    {
        return getFirstNameMethodsL(type,fixName,parmCount).toArray(new Method[0]);
    }

    /**
     * Searches public methods, inherited ones included, for names starting with fixName and taking
     * exactly parmCount parameters; getClass is skipped so it never counts as a property getter.
     */
    public static List<Method> getFirstNameMethodsL(Class type, String fixName, int parmCount)
    {
        List<Method> rt = new ArrayList<Method>();
        Method[] methods = type.getMethods();
        for (Method method : methods)
        {
            if (!"getClass".equals(method.getName()))
            {
                if (method.getName().indexOf(fixName) == 0 && method.getParameterTypes().length == parmCount)
                {
                    rt.add(method);
                }
            }
        }

        return rt;
    }

    /**
     * Primitive names are mapped by hand because Class.forName cannot load them; an unknown name
     * is logged and gives null rather than an exception.
     */
    @SuppressWarnings("unchecked")
    public static Class<?> converClassWithName(String clazz)
    {
        Class<?> rt = null;
        
        if(StringUtil.checkNull(clazz)){
        	return rt;  	
        }
        
        if("char".equals(clazz)){
        	return char.class;
        }
        if("int".equals(clazz)){
        	return int.class;
        }
        if("double".equals(clazz)){
        	return double.class;
        }
        if("boolean".equals(clazz)){
        	return boolean.class;
        }
        if("byte".equals(clazz)){
        	return byte.class;
        }
        if("long".equals(clazz)){
        	return long.class;
        }
        if("float".equals(clazz)){
        	return float.class;
        }
        if("short".equals(clazz)){
        	return short.class;
        }
        try
        {
            rt = Class.forName(clazz);
        }
        catch (ClassNotFoundException e)
        {
            logger.error("查找不到对应的CLASS,CLAZZ为:"+clazz);
        }
        return rt;
    }

    
    /**
     * 按JNDI查找资源
     * @param path
     * @return
     */
    public static Object findWithJndi(String path)
    {
        try
        {
            InitialContext initialContext = new InitialContext();
            try
            {
                return initialContext.lookup(path);
            }
            finally
            {
                initialContext.close();
            }
        }
        catch (NamingException e)
        {
            throw new InfrastructureException("按对应的JNDI不能找到对应的对像.", e);
        }
    }
    
    /**
     * The returned context stays open, so the caller must close it.
     */
    public static InitialContext getInitialContext(Properties pop)
    {
        InitialContext initialContext;
        try
        {
            initialContext = new InitialContext(pop);
            return initialContext;
        }
        catch (NamingException e)
        {
            throw new InfrastructureException("不能初始化上下文",e);
        }
    }
    
    /**
     * 获取bean时对应的属性
     * 如 getString ==> string
     * 如 getstring ==> string
     * 如 getstring ==> STRING
     * @param methodName
     * @param fixStr:get,  set
     * @param isForceUCase
     * @return
     */
    public static String getBeanPro(String methodName,String fixStr,boolean isForceUCase){
    	if(!methodName.startsWith(fixStr)){
    		return null;
    	}
    	String rt = methodName.replaceFirst(fixStr, "");
    	if(isForceUCase){
    		return rt.toUpperCase();
    	}
    	return rt.substring(0, 1).toLowerCase()+rt.substring(1);
    }
    /**
     * 按JNDI从指定的上下文找目标
     * @param path
     * @param initialContext
     * @return
     */
    public static Object findWithJndi(String path,InitialContext initialContext)
    {
        try
        {
            return initialContext.lookup(path);
        }
        catch (NamingException e)
        {
            throw new InfrastructureException("按对应的JNDI和对应的上下文不能找到对应的对像.", e);
        }
    }
    
    /**
     * Copies by writing src to a byte array and reading it back, so src and everything it
     * references must be Serializable, otherwise the resulting IOException is wrapped. Only the
     * exception text is kept in the wrapper.
     */
    public static final Object byteClone(Object src)
    {
        
        try{
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(baos);
            out.writeObject(src);
            out.close();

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
    
    public static void setObjectPro(Object data, String proName, Object value)
    {
        // A null value is ignored, so this method cannot clear a property.
        if (value == null)
        {
            return;
        }
        Class type = data.getClass();
        if (Map.class.isAssignableFrom(type))
        {
            ((Map)data).put(proName, value);
        }
        else
        {
            try
            {
                // The setter is found by the value's exact runtime class, so an Integer value
                // matches setX(Integer) but not setX(int) or setX(Number).
                Method setMethod = getMethodWithTypeNoException(type, proName, new Class[] { value.getClass() },setFlag);
                if (setMethod == null)
                {
                    throw new InfrastructureException(type.getName() + "类中" + proName + "属性没对应的get,set方法");
                }

                setMethod.invoke(data, value);
            }
            catch (Exception e)
            {
                // A missing setter or a failing invoke is only logged, so the caller is not told
                // the property was left unset.
                logger.error(e.getLocalizedMessage(), e);
            }
        }
    }
    
    public static void setObjectProWithCheck(Object data, String proName, Object value)
    {
        if (value == null)
        {
            return;
        }
        Class type = data.getClass();
        if (Map.class.isAssignableFrom(type))
        {
            ((Map)data).put(proName, value);
        }
        else
        {
            try
            {
                // The getter's return type fixes the setter's parameter type, and the value is run
                // through CASE to that type, so a String "5" can set an int property.
                Method getMethod = getMethodWithTypeNoException(type, proName, new Class[0],getFlag);
                if (getMethod == null)
                {
                    throw new InfrastructureException(type.getName() + "类，没找到" + proName + "属性的get方法");
                }
                Class retType = getMethod.getReturnType();
                
                if ("void".equals(retType.getName()))
                {
                    throw new InfrastructureException(type.getName() + "中" + getMethod.getName() + "方法没有返回参数.");
                }
                Method setMethod = getMethodWithTypeNoException(type, proName, new Class[] {retType },setFlag);
                if (setMethod == null)
                {
                    throw new InfrastructureException(type.getName() + "类中" + proName + "属性没对应的get,set方法");
                }

                setMethod.invoke(data, CASE(value, retType));
            }
            catch (Exception e)
            {
                // Unlike setObjectPro, failures are logged and then rethrown.
                logger.error(e.getLocalizedMessage(), e);
                throw new InfrastructureException(e.getLocalizedMessage(), e);
            }
        }
    }
    
    
    public static Object getObjectProIgnoreCase(Object data, String pro)
    {
        if (data == null)
        {
            throw new InfrastructureException("被取的对像为空。");
        }
        Class type = data.getClass();

        Method method;
        Object rt = null;
        if (data instanceof Map)
        {
            Map<String, Object> tmp = (Map)data;

            // The exact key is tried first. A missing key, or one mapped to null, falls through to
            // the case-insensitive scan, which returns the first match in the map's iteration
            // order.
            rt = tmp.get(pro);

            if (rt != null)
            {
                return rt;
            }
            //循环找key
            for(Map.Entry<String, Object> item : tmp.entrySet()){
                if(pro.equalsIgnoreCase(item.getKey())){
                    return item.getValue();
                }
            }
            
            return null;
        }
        else
        {            
            // Without an exact getter, the first public method whose name equals "get" + pro
            // ignoring case is invoked, in the order getMethods returns them. Nothing is returned
            // if none matches.
            method = getMethodWithTypeNoException(type, pro, new Class[0],getFlag);

            try
            {
                if (method != null)
                {

                    return method.invoke(data, null);
                }
                else
                {
                    
                    Method[] methods = type.getMethods();
                    
                    String tmn = getFlag + pro;

                    for (Method item : methods)
                    {
                        if (item.getName().equalsIgnoreCase(tmn))
                        {
                            return item.invoke(data, null);
                        }
                    }
                    return null;
                }
            }
            catch (Exception e)
            {
                throw new InfrastructureException("从BEAN取值出错",e);
            }
        }

    }

    /**
     * Maps are read with get under the exact key. For beans only an exact getter name counts, and
     * a missing getter gives null rather than an exception.
     */
    public static Object getObjectPro(Object data, String pro)
    {
        if (data == null)
        {
            throw new InfrastructureException("被取的对像为空。");
        }
        Class type = data.getClass();

        Method method;

        if (data instanceof Map)
        {
            return ((Map)data).get(pro);
        }
        
        method = getMethodWithTypeNoException(type, pro, new Class[0],getFlag);

        try
        {
            if (method != null)
            {
                return method.invoke(data, null);
            }
            else
            {
                return null;
            }
        }
        catch (Exception e)
        {
            throw new InfrastructureException("从BEAN取值出错",e);
        }

    }

    /**
     * Pairs methods by swapping the first letter: "getName" needs a public "setName" taking its
     * return type, and "setName" needs a no-argument "getName". Any name of length three or more
     * starting with 'g' or 's' is tried this way.
     */
    public static boolean isBeanProMethod(Class beanClass,Method method){
        if(beanClass == null){
            throw new InfrastructureException("要被检查的BEAN CLASS不能为空");
        }
        if(method == null){
            throw new InfrastructureException("被检查的方法不能为空");
        }
        String methodName = method.getName();
        char startFlag = methodName.charAt(0);
        if(methodName.length()<3 || (startFlag != 'g' && startFlag != 's')){
            return false;
        }
        else{
            try {
                if(startFlag == 'g'){
                    beanClass.getMethod("s"+methodName.substring(1),method.getReturnType());
                }
                else{
                    beanClass.getMethod("g"+methodName.substring(1), new Class[0]);
                }
                return true;
            } catch (SecurityException e) {
                return false;
            } catch (NoSuchMethodException e) {
                return false;
            }
        }
    }
    
    /**
     * Only public methods with exactly these parameter types are found, and a blank pro or any
     * lookup failure gives null instead of an exception.
     */
    public static Method getMethodWithTypeNoException(Class type,String pro,Class[] valueTypes,String nameFix){
        Method rt= null;
        if(!StringUtil.checkNull(pro)){
            try{   
                rt = type.getMethod(getProMethodFix(pro,nameFix), valueTypes);
            }
            catch(Exception e){
                
            }
        }
        return rt;
    }
    
    
    public static String SerializableClobToString(SerializableClob data)
    {
        
        CharBuffer charBuffer = CharBuffer.allocate(10);

        try
        {
            logger.info(data.length());
        }
        catch (SQLException e)
        {
        	logger.error(e.getLocalizedMessage(), e);
        }
        return null;

    }
    
    /**
     * Skips the debug call entirely when debug is off for this logger.
     */
    public static final void logDebug(Logger log,Object msg){
    	if(log.isDebugEnabled()){
    		log.debug(msg);
    	}
    }

}
