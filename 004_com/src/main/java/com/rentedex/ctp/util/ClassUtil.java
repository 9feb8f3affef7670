/*
 * Converts values between types and reads or writes bean properties by reflection. The generic
 * CASE entry point builds a converter name from the source and target classes, such as
 * StringToInteger. It then finds that static method in this class with getDeclaredMethod and
 * invokes it, so each protected XToY method below is reached by name rather than called directly.
 * The toX helpers, setObjectProWithCheck and the bean accessors all go through CASE or the
 * getter/setter naming helpers. The class also offers JNDI lookups, a serialization-based deep
 * copy and a guarded debug logger.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.exceptions.InfrastructureException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.CharBuffer;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.log4j.Logger;
import org.hibernate.lob.SerializableClob;

/**
 * 这是一个类强制转换的工具类。
 * 
 */
public class ClassUtil {
	/**
	 * Placed between the source and target simple names when CASE builds a converter name, e.g.
	 * "Long" + "To" + "String".
	 */
	private static final String conMethodFix = "To";
	/**
	 * FastDateFormat instances are thread-safe, so these shared static formatters can serve
	 * concurrent callers; this one gives date-only output.
	 */
	private static final FastDateFormat sdf_yyyymmdd = FastDateFormat
			.getInstance("yyyy-MM-dd");
	/**
	 * Minute precision: seconds and milliseconds are dropped when a Timestamp is formatted through
	 * TimestampToString.
	 */
	private static final FastDateFormat sdtf_yyyymmdd = FastDateFormat
			.getInstance("yyyy-MM-dd HH:mm");
	/**
	 * Regex that matches a literal "[]", so the array simple name "byte[]" becomes "byte_" and
	 * resolves to byte_ToString or StringTobyte_.
	 */
	private static final String arrayFlag = "\\[\\]";
	private static final String arrayFlagChange = "_";
	private static final String getFlag = "get";
	private static final String setFlag = "set";

	private static final Logger logger = Logger.getLogger(ClassUtil.class);

	/**
	 * The plain XToString and XToY converters below dereference their argument without a null
	 * check; CASE never passes them null because it returns a null source unchanged.
	 */
	protected static String StringBufferToString(StringBuffer data) {
		return data.toString();
	}

	/**
	 * BigDecimal.longValue drops any fractional part, so 12.9 becomes 12; values beyond the long
	 * range keep only their low-order bits.
	 */
	protected static Long BigDecimalToLong(BigDecimal data) {
		return data.longValue();
	}

	protected static String IntegerToString(Integer data) {
		return data.toString();
	}

	/**
	 * Null or whitespace-only text yields null rather than an exception; non-blank text is parsed
	 * as given, untrimmed.
	 */
	protected static BigDecimal StringToBigDecimal(String data) {
		if (data == null || "".equals(data.trim()))
			return null;
		return new BigDecimal(data);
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
		return sdtf_yyyymmdd.format(data);
	}

	protected static BigInteger StringToBigInteger(String data) {
		if (data == null || "".equals(data.trim()))
			return null;
		return new BigInteger(data);
	}

	protected static String LongToString(Long data) {
		return data + "";
	}

	protected static Integer LongToInteger(Long data) {
		return data.intValue();
	}

	protected static Integer BigDecimalToInteger(BigDecimal data) {
		return data.intValue();
	}

	protected static String BigDecimalToString(BigDecimal data) {
		return data.toString();
	}

	/**
	 * Long.parseLong does not trim, so " 12" (non-blank but padded) throws NumberFormatException,
	 * which CASE wraps with source and target details.
	 */
	protected static Long StringToLong(String data) {
		if (data == null || "".equals(data.trim()))
			return null;
		return Long.parseLong(data);
	}

	/**
	 * Base64 pair: CASE maps String to byte[] by decoding here, and byte[] to String by encoding
	 * in byte_ToString.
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
		if (data == null || "".equals(data.trim()))
			return null;
		return Float.parseFloat(data);
	}

	protected static String ShortToString(Short data) {
		return data.toString();
	}

	protected static Short StringToShort(String data) {
		if (data == null || "".equals(data.trim()))
			return null;
		return Short.parseShort(data);
	}

	/**
	 * Only the exact strings "1" and "true" give true; "TRUE", "yes" and null all give false.
	 */
	protected static Boolean StringToBoolean(String data) {
		if ("1".equals(data) || "true".equals(data))
			return true;
		else
			return false;
	}

	protected static Double StringToDouble(String data) {
		if (data == null || "".equals(data.trim()))
			return null;
		return Double.parseDouble(data);
	}

	/**
	 * DateUtil.parse does the parsing; its ParseException is rethrown as InfrastructureException.
	 */
	protected static Date StringToDate(String data) {
		try {
			if (data == null || "".equals(data.trim()))
				return null;
			return new Date(DateUtil.parse(data).getTime());
		} catch (ParseException e) {
			throw new InfrastructureException("日期(Date)转换出错:", e);
		}
	}

	/**
	 * Reached when CASE targets an enum: CASE appends the enum Class as the extra argument.
	 * Matching against name() is exact and case-sensitive, and an unmatched name throws instead of
	 * returning null.
	 */
	@SuppressWarnings("rawtypes")
	protected static Enum StringToEnum(String data,
			Class cls) {
		if (data == null || "".equals(data.trim()))
			return null;
		Enum[] enums = (Enum[]) cls.getEnumConstants();
		for (Enum em : enums) {
			if (data.equals(em.name())) {
				return em;
			}
		}
		throw new InfrastructureException("枚举转换出错（" + cls.getName()
				+ "），无法找到枚举名:" + data);
	}

	/**
	 * Returns only the first character; an empty string makes charAt throw.
	 */
	protected static Character StringToCharacter(String data) {
		return data.charAt(0);
	}

	protected static String CharacterToString(Character data) {
		return data.toString();
	}

	/**
	 * Blank input gives null; otherwise DateUtil.parseTimestamp builds the value and parse
	 * failures are wrapped.
	 */
	protected static Timestamp StringToTimestamp(String data) {
		try {
			if (data == null || "".equals(data.trim()))
				return null;
			return DateUtil.parseTimestamp(data);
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
		if (data == null || "".equals(data.trim()))
			return null;
		return Integer.parseInt(data);
	}

	protected static String DateToString(Date data) {
		return sdf_yyyymmdd.format(data);
	}

	protected static String DateToString(java.sql.Date data) {
		return sdf_yyyymmdd.format(data);
	}

	/**
	 * Builds a formatter from the given pattern on each call, unlike the shared constants above.
	 */
	protected static String DateToString(Date data, String fix) {
		FastDateFormat tsdf = FastDateFormat.getInstance(fix);
		return tsdf.format(data);
	}

	protected static Double BigDecimalToDouble(BigDecimal data) {
		return data.doubleValue();
	}

	protected static Short BigDecimalToShort(BigDecimal data) {
		return data.shortValue();
	}

	/**
	 * A String source that StringUtil.checkNull reports as empty becomes null before conversion,
	 * so the numeric parsers never see it.
	 */
	public static Object CASEwithEmpty(Object orgData,
			@SuppressWarnings("rawtypes") Class tagClass) {
		if (orgData != null) {
			if (String.class.isInstance(orgData)) {
				if (StringUtil.checkNull((String) orgData))
					return null;
			}
		}
		return CASE(orgData, tagClass, null);
	}

	/**
	 * A null source or a null conversion result yields the four-character text "null", not a null
	 * reference.
	 */
	public static String toString(Object orgData) {
		String rt = (String) CASE(orgData, String.class);
		if (rt == null)
			return "null";
		return rt;
	}

	public static Integer toInteger(Object orgData) {
		Integer rt = (Integer) CASE(orgData, Integer.class);
		return rt;
	}

	public static Long toLong(Object orgData) {
		Long rt = (Long) CASE(orgData, Long.class);
		return rt;
	}

	/**
	 * The "z" variants replace a null result with zero, e.g. toLongz(null) gives 0L while
	 * toLong(null) gives null.
	 */
	public static Double toDoublez(Object orgData) {
		Double rt = (Double) CASE(orgData, Double.class);
		if (rt == null) {
			return 0D;
		}
		return rt;
	}

	public static Integer toIntegerz(Object orgData) {
		Integer rt = (Integer) CASE(orgData, Integer.class);
		if (rt == null) {
			return 0;
		}
		return rt;
	}

	public static Long toLongz(Object orgData) {
		Long rt = (Long) CASE(orgData, Long.class);
		if (rt == null) {
			return 0L;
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
		if (data == null)
			return null;
		return Long.valueOf(data.longValue());
	}

	/**
	 * Dispatches to a converter named Source + "To" + Target with exact parameter types; fixParm
	 * supplies extra arguments after the source value.
	 */
	public static Object CASE(Object orgData, @SuppressWarnings("rawtypes") Class tagClass, Object[] fixParm) {
		// Conversion is skipped when the source is null, already assignable to the target, or
		// shares its simple name ignoring case; a java.util.Date passed for java.sql.Date is
		// therefore returned unchanged.
		if ((orgData != null)
				&& (!tagClass.isAssignableFrom(orgData.getClass()))
				&& (orgData.getClass() != tagClass)
				&& (!orgData.getClass().getSimpleName()
						.equalsIgnoreCase(tagClass.getSimpleName()))) {
			@SuppressWarnings("rawtypes")
			Class orgClass = orgData.getClass();
			String methodName = orgClass.getSimpleName().replaceAll(arrayFlag,
					arrayFlagChange)
					+ conMethodFix;

			// The enum branch calls StringToEnum. Arrays.copyOf makes a new, longer array, so the
			// caller's fixParm is left untouched when the enum class is appended.
			if (tagClass.isEnum()) {
				methodName = methodName + "Enum";
				if (fixParm == null)
					fixParm = new Object[1];
				else
					fixParm = Arrays.copyOf(fixParm, fixParm.length + 1);
				fixParm[(fixParm.length - 1)] = tagClass;
			} else if (tagClass.isPrimitive()) {
				// Primitive targets map to wrapper names: int to Integer, char to Character,
				// others through StringUtil.firstCharUp. A String to int target thus becomes
				// StringToInteger.
				String cname = tagClass.getName();
				String postName;
				if ("int".equals(cname)) {
					postName = "Integer";
				} else {
					if ("char".equals(cname))
						postName = "Character";
					else
						postName = StringUtil.firstCharUp(cname);
				}
				// An Integer source for an int target needs no converter, because reflection
				// unboxes the wrapper when the value is later used.
				if (postName.equals(orgClass.getSimpleName()))
					return orgData;
				methodName = methodName + postName;
			} else {
				// Reference targets use their simple name, so a String source for a BigDecimal
				// target resolves to StringToBigDecimal.
				methodName = methodName
						+ tagClass.getSimpleName().replaceAll(arrayFlag,
								arrayFlagChange);
			}

			try {
				// The parameter type list must match the converter's declared signature exactly,
				// because getDeclaredMethod does no widening or subtype search.
				Class[] types = (Class[]) null;
				Object[] datas = (Object[]) null;
				if (fixParm != null) {
					types = new Class[fixParm.length + 1];
					datas = new Object[fixParm.length + 1];
					types[0] = orgClass;
					datas[0] = orgData;
					for (int i = 0; i < fixParm.length; i++) {
						Object curData = fixParm[i];
						// Types come from each argument's runtime class, which is why an enum
						// Class argument matches StringToEnum's Class parameter; a null extra
						// argument would throw here.
						types[(i + 1)] = curData.getClass();
						datas[(i + 1)] = curData;
					}
				} else {
					types = new Class[] { orgClass };
					datas = new Object[] { orgData };
				}

				// getDeclaredMethod sees this class's own protected and private members but not
				// inherited ones; the first argument's exact runtime class is used, so a Timestamp
				// source selects TimestampToString.
				Method method = ClassUtil.class.getDeclaredMethod(methodName,
						types);
				// A value of 2 is exactly Modifier.PRIVATE with no static bit; such a method is
				// not invoked and the source is returned as is.
				if (method.getModifiers() == 2) {
					return orgData;
				}

				return method.invoke(null, datas);
			} catch (Throwable e) {
				// Every failure, including a missing converter or an exception thrown inside one,
				// is rethrown with the source class, target class, source text and the underlying
				// message.
				String emsg = "";
				if ((e instanceof InvocationTargetException)) {
					Throwable ee = ((InvocationTargetException) e)
							.getTargetException();
					emsg = ee.getMessage() + "," + ee.toString();
				} else {
					emsg = e.getMessage() + "," + e.toString();
				}

				String msg = "源类CLASS:" + orgClass.getName() + ",目标类CLASS:"
						+ tagClass.getName() + ",源数据TOSTRING:"
						+ orgData.toString() + ",错误详细信息:" + emsg;

				throw new InfrastructureException(msg, e);
			}

		}

		// Reached for the skipped cases above: the original object, or null, is returned
		// unchanged.
		return orgData;
	}

	public static Object CASE(Object orgData, @SuppressWarnings("rawtypes") Class tagClass) {
		return CASE(orgData, tagClass, null);
	}

	public static String getGetProMethodName(String proName) {
		return getProMethodFix(proName, "get");
	}

	public static String getSetProMethodName(String proName) {
		return getProMethodFix(proName, "set");
	}

	/**
	 * Capitalises only the first character: ("userName", "get") gives "getUserName"; a null or
	 * empty name gives "".
	 */
	public static String getProMethodFix(String proName, String fix) {
		if ((proName == null) || (proName.length() < 1))
			return "";
		return fix + proName.substring(0, 1).toUpperCase()
				+ proName.substring(1);
	}

	@SuppressWarnings("rawtypes")
	public static Method[] getFirstNameMethods(Class type, String fixName,
			int parmCount) {
		List<Method> rt = getFirstNameMethodsL(type, fixName, parmCount);
		return (Method[]) rt.toArray(new Method[0]);
	}

	/**
	 * Scans public methods, inherited ones included, for names starting with fixName and exactly
	 * parmCount parameters; ("get", 0) collects getters but leaves out getClass.
	 */
	@SuppressWarnings({ "rawtypes" })
	public static List<Method> getFirstNameMethodsL(Class type, String fixName,
			int parmCount) {
		List<Method> rt = new ArrayList<Method>();
		Method[] methods = type.getMethods();
		for (Method method : methods) {
			if ("getClass".equals(method.getName()))
				continue;
			if ((method.getName().indexOf(fixName) == 0)
					&& (method.getParameterTypes().length == parmCount)) {
				rt.add(method);
			}

		}

		return rt;
	}

	/**
	 * A few primitive keywords map to their TYPE classes; every other name goes to Class.forName.
	 */
	public static Class<?> converClassWithName(String clazz) {
		Class<?> rt = null;
		if (StringUtil.checkNull(clazz))
			return rt;
		if ("char".equals(clazz))
			return Character.TYPE;
		if ("int".equals(clazz))
			return Integer.TYPE;
		if ("double".equals(clazz))
			return Double.TYPE;
		if ("boolean".equals(clazz))
			return Boolean.TYPE;
		if ("byte".equals(clazz)) {
			return Byte.TYPE;
		}

		try {
			// An unknown class name is reported on standard error and null is returned instead of
			// throwing.
			rt = Class.forName(clazz);
		} catch (ClassNotFoundException e) {
			System.err.println("查找不到对应的CLASS,CLAZZ为:" + clazz);
		}
		return rt;
	}

	/**
	 * Creates a fresh InitialContext from the environment defaults on each call; NamingException
	 * is wrapped.
	 */
	public static Object findWithJndi(String path) {
		try {
			InitialContext initialContext = new InitialContext();
			return initialContext.lookup(path);
		} catch (NamingException e) {
			throw new InfrastructureException("按对应的JNDI不能找到对应的对像.", e);
		}
	}

	public static InitialContext getInitialContext(Properties pop) {
		try {
			InitialContext initialContext = new InitialContext(pop);
			return initialContext;
		} catch (NamingException e) {
			throw new InfrastructureException("不能初始化上下文", e);
		}
	}

	/**
	 * Strips a prefix to get a property name: ("getUserName", "get", false) gives "userName", and
	 * with isForceUCase true it gives "USERNAME". Returns null when the prefix is absent.
	 */
	public static String getBeanPro(String methodName, String fixStr,
			boolean isForceUCase) {
		if (!methodName.startsWith(fixStr))
			return null;
		// replaceFirst treats fixStr as a regular expression, so prefixes containing regex
		// metacharacters match differently than startsWith above.
		String rt = methodName.replaceFirst(fixStr, "");
		if (isForceUCase)
			return rt.toUpperCase();
		return rt.substring(0, 1).toLowerCase() + rt.substring(1);
	}

	public static Object findWithJndi(String path, InitialContext initialContext) {
		try {
			return initialContext.lookup(path);
		} catch (NamingException e) {
			throw new InfrastructureException("按对应的JNDI和对应的上下文不能找到对应的对像.",
					e);
		}
	}

	/**
	 * Deep copy through Java serialization: src and everything it reaches must be Serializable, or
	 * the resulting IOException is rethrown with only its text and no cause attached.
	 */
	public static final Object byteClone(Object src) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(baos);
			out.writeObject(src);
			out.close();
			ByteArrayInputStream bin = new ByteArrayInputStream(
					baos.toByteArray());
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
	 * A null value is ignored. Maps take a plain put; for beans the setter is matched on the
	 * value's exact runtime class.
	 */
	public static void setObjectPro(Object data, String proName, Object value) {
		if (value == null)
			return;
		@SuppressWarnings("rawtypes")
		Class type = data.getClass();
		if (Map.class.isAssignableFrom(type)) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) data;
			map.put(proName, value);
		} else {
			try {
				// Because the match is exact, an Integer value does not find setAge(int) or
				// setAge(Number). That failure, like any invoke error, is only logged below and
				// never reaches the caller.
				Method setMethod = getMethodWithTypeNoException(type, proName,
						new Class[] { value.getClass() }, "set");
				if (setMethod == null) {
					throw new InfrastructureException(type.getName() + "类中"
							+ proName + "属性没对应的get,set方法");
				}

				setMethod.invoke(data, new Object[] { value });
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * The getter's return type drives both the setter lookup and the conversion, so "12" assigned
	 * to a property whose getter returns int is turned into 12 by CASE through StringToInteger.
	 */
	public static void setObjectProWithCheck(Object data, String proName,
			Object value) {
		if (value == null)
			return;
		@SuppressWarnings("rawtypes")
		Class type = data.getClass();
		if (Map.class.isAssignableFrom(type)) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) data;
			map.put(proName, value);
		} else {
			try {
				Method getMethod = getMethodWithTypeNoException(type, proName,
						new Class[0], "get");
				if (getMethod == null) {
					throw new InfrastructureException(type.getName()
							+ "类，没找到" + proName + "属性的get方法");
				}
				@SuppressWarnings("rawtypes")
				Class retType = getMethod.getReturnType();
				// A getter returning void has no type to convert to, so it is rejected before the
				// setter is searched.
				if ("void".equals(retType.getName())) {
					throw new InfrastructureException(type.getName() + "中"
							+ getMethod.getName() + "方法没有返回参数.");
				}
				@SuppressWarnings("unchecked")
				Method setMethod = getMethodWithTypeNoException(type, proName,
						new Class[] { retType }, "set");
				if (setMethod == null) {
					throw new InfrastructureException(type.getName() + "类中"
							+ proName + "属性没对应的get,set方法");
				}

				setMethod.invoke(data, new Object[] { CASE(value, retType) });
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * For Maps, an exact get is tried first and then a case-insensitive key scan. Keys are cast to
	 * String, so a map holding other key types throws ClassCastException.
	 */
	public static Object getObjectProIgnoreCase(Object data, String pro) {
		if (data == null)
			throw new InfrastructureException("被取的对像为空。");
		@SuppressWarnings("rawtypes")
		Class type = data.getClass();
		Object rt = null;
		if (data instanceof Map) {
			Map<?, ?> tmp = (Map<?, ?>) data;
			rt = tmp.get(pro);
			if (rt != null)
				return rt;
			// An exact key whose value is null also falls through to this scan and, if nothing
			// else matches, to the final null.
			for (Map.Entry<?, ?> item : tmp.entrySet()) {
				if (pro.equalsIgnoreCase((String) item.getKey())) {
					return item.getValue();
				}
			}
		} else {
			Method method = getMethodWithTypeNoException(type, pro,
					new Class[0], "get");
			try {
				if (method != null) {
					return method.invoke(data, new Object[] {});
				} else {
					// The fallback takes the first public method named "get"+pro ignoring case,
					// e.g. "getusername" for pro "username". It is invoked with no arguments, so a
					// match that takes parameters fails and is wrapped.
					Method[] methods = type.getMethods();
					String getterName = getFlag + pro;
					for (Method item : methods) {
						if (!item.getName().equalsIgnoreCase(getterName))
							continue;
						return item.invoke(data, new Object[] {});
					}
					return null;
				}
			} catch (Exception e) {
				throw new InfrastructureException("从BEAN取值出错", e);
			}
		}

		return null;
	}

	/**
	 * Case-sensitive counterpart: a Map returns its exact-key value, and a bean returns null when
	 * there is no public no-argument getter.
	 */
	public static Object getObjectPro(Object data, String pro) {
		if (data == null)
			throw new InfrastructureException("被取的对像为空。");
		@SuppressWarnings("rawtypes")
		Class type = data.getClass();
		if (data instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<Object, Object> tmp = (Map<Object, Object>) data;
			Object value = tmp.get(pro);
			return value;
		} else {
			Method method = getMethodWithTypeNoException(type, pro,
					new Class[0], "get");
			try {
				if (method != null)
					return method.invoke(data, new Object[] {});
				else
					return null;
			} catch (Exception e) {
				throw new InfrastructureException("从BEAN取值出错", e);
			}
		}
	}

	/**
	 * A method counts as a property accessor when a counterpart exists with its first letter
	 * swapped. A getter "getName" needs "setName(returnType)", and a setter "setName" needs a
	 * no-argument "getName".
	 */
	@SuppressWarnings("rawtypes")
	public static boolean isBeanProMethod(Class beanClass, Method method) {
		if (beanClass == null)
			throw new InfrastructureException("要被检查的BEAN CLASS不能为空");
		if (method == null) {
			throw new InfrastructureException("被检查的方法不能为空");
		}
		String methodName = method.getName();
		char startFlag = methodName.charAt(0);

		// Any name of three or more characters starting with 'g' or 's' is tested, not only
		// get/set prefixes; shorter names and other starting letters return false.
		if ((methodName.length() >= 3)
				&& ((startFlag == 'g') || (startFlag == 's'))) {
			try {
				if (startFlag == 'g')
					beanClass.getMethod("s" + methodName.substring(1),
							new Class[] { method.getReturnType() });
				else
					beanClass.getMethod("g" + methodName.substring(1),
							new Class[] {});
			} catch (SecurityException e) {
				return false;
			} catch (NoSuchMethodException e) {
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Returns null instead of throwing when pro is empty or no public method with exactly these
	 * parameter types exists.
	 */
	@SuppressWarnings("rawtypes")
	public static Method getMethodWithTypeNoException(Class type, String pro,
			Class[] valueTypes, String nameFix) {
		Method rt = null;
		if (!StringUtil.checkNull(pro))
			try {
				rt = type.getMethod(getProMethodFix(pro, nameFix), valueTypes);
			} catch (Exception e1) {
			}
		return rt;
	}

	/**
	 * Always returns null; it only prints the clob's length to standard output and logs an
	 * SQLException raised while reading it.
	 */
	public static String SerializableClobToString(SerializableClob data) {
		CharBuffer.allocate(10);
		try {
			System.out.println(data.length());
		} catch (SQLException e) {
			logger.error(e.getLocalizedMessage(), e);
		}

		return null;
	}

	/**
	 * The isDebugEnabled check skips the debug call when debug output is off; the caller has
	 * already built msg either way.
	 */
	public static final void logDebug(Logger log, Object msg) {
		if (log.isDebugEnabled())
			log.debug(msg);
	}
}
