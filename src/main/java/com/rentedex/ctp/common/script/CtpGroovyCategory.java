/*
 * Static methods shaped for Groovy category use, where the first parameter is the left operand of
 * an operator. Overloads of plus, minus, compareTo and equals that mix collections, dates or
 * numbers in unsupported ways throw UnsupportedOperationException with a message naming both
 * operands. String and Date plus concatenate a formatted date, and multiply and div compute in
 * BigDecimal. ScriptEvaluator.wrapCategory puts a script in a use block on this class so these
 * methods take precedence there.
 */
package com.rentedex.ctp.common.script;

import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;

/**
 * 用于处理Groovy脚本对Java代码操作出错信息的处理。
 */
public class CtpGroovyCategory {
	public static int compareTo(Collection c, Object o) {
		throw new UnsupportedOperationException(MessageFormat.format("集合{0}不能与对象{1}进行比较", c, o));
	}
	
	public static int compareTo(Object o, Collection c) {
		throw new UnsupportedOperationException(MessageFormat.format("对象{0}不能与集合{1}进行比较", o, c));
	}
	
	public static boolean equals(Collection c, Object o) {
		throw new UnsupportedOperationException(MessageFormat.format("集合{0}不能与对象{1}进行比较", c, o));
	}
	
	public static boolean equals(Object o, Collection c) {
		throw new UnsupportedOperationException(MessageFormat.format("对象{0}不能与集合{1}进行比较", o, c));
	}

	public static Collection plus(Collection c,Object o){
		throw new UnsupportedOperationException(MessageFormat.format("集合{0}不能与对象{1}相加", c, o));
	}
	
	public static Collection plus(Collection c,Collection o){
		throw new UnsupportedOperationException(MessageFormat.format("集合{0}不能与集合{1}相加", c, o));
	}
	
	public static Collection minus(Collection c,Object o){
		throw new UnsupportedOperationException(MessageFormat.format("集合{0}不能与对象{1}相减", c, o));
	}
	
	public static Collection minus(Collection c,Collection o){
		throw new UnsupportedOperationException(MessageFormat.format("集合{0}不能与集合{1}相减", c, o));
	}

	public static Number plus(Number n,Collection c){
		throw new UnsupportedOperationException(MessageFormat.format("数值{0}不能与集合{1}相加", n, c));
	}
	
	public static Date plus(Date d,Integer n){
		throw new UnsupportedOperationException(MessageFormat.format("日期{0}不能与整数{1}相加,请使用日期函数", d, n));
	}

	public static Date minus(Date d,Integer n){
		throw new UnsupportedOperationException(MessageFormat.format("日期{0}不能与整数{1}相减,请使用日期函数", d, n));
	}

	public static Date plus(Date d,Double n){
		throw new UnsupportedOperationException(MessageFormat.format("日期{0}不能与小数{1}相加,请使用日期函数", d, n));
	}
	
	public static Date minus(Date d,Double n){
		throw new UnsupportedOperationException(MessageFormat.format("日期{0}不能与小数{1}相减,请使用日期函数", d, n));
	}

	public static Number plus(Date d1,Date d2){
		throw new UnsupportedOperationException(MessageFormat.format("日期{0}不能直接与日期{1}相加,请使用日期函数", d1, d2));
	}
	
	//日期换成字符串支持
	public static String plus(String d1,Date d2){
		// A null date yields the string alone, with a blank string collapsing to empty; e.g. "  "
		// + null gives "".
		if(d2==null){
			if(Strings.isBlank(d1))
				return "";
			else 
				return d1;
		}else{
			//java.sql.Timestamp 按带时间的格式输出
			String date = DateUtil.format(d2);
			// Plain dates use DateUtil's default format; a Timestamp is reformatted with time to
			// the second.
			if(d2 instanceof Timestamp){
				date = DateUtil.format(d2,"yyyy-MM-dd HH:mm:ss");
			}
			// A blank prefix is dropped, so "  " + date gives only the date text.
			if(Strings.isBlank(d1)){
				return date;
			}
			else{
				return d1+date;
			}
		}
	}
	
	//日期换成字符串支持
	public static String plus(Date d1,String d2){
		// Mirrors the String-first overload, placing the date text before the string.
		if(d1==null){
			if(Strings.isBlank(d2))
				return "";
			else 
				return d2;
		}else{
			//java.sql.Timestamp 按带时间的格式输出
			String date = DateUtil.format(d1);
			if(d1 instanceof Timestamp){
				date = DateUtil.format(d1,"yyyy-MM-dd HH:mm:ss");
			}
			if(Strings.isBlank(d2)){
				return date;
			}
			else{
				return date+d2;
			}
		}
	}

	public static Number minus(Date d1,Date d2){
		throw new UnsupportedOperationException(MessageFormat.format("日期{0}不能直接与日期{1}相减,请使用日期函数", d1, d2));
	}

	public static Object minus(String d1,String d2){
		throw new UnsupportedOperationException(MessageFormat.format("不能支持{0}直接与{1}相减,请使用日期函数", d1, d2));
	}
	
	/**
	 * Compared by reference in multiply, so only this exact Double object, not an equal value
	 * boxed elsewhere, counts as the sentinel.
	 */
	public static final Double nullValue = -315083923.473;
	public static Number multiply(Number a, Number b){
		BigDecimal result = null;
		// A null or sentinel operand gives 0 instead of failing; e.g. 2.5 * 4 goes through
		// BigDecimal 2.5 and 4 to give 10.0.
		if(a == nullValue || b == nullValue || a == null || b == null){
			result = new BigDecimal("0");
		}else{
			BigDecimal bigDecimal1 = toBigDecimal(a);
			BigDecimal bigDecimal2 = toBigDecimal(b);			
			result = bigDecimal1.multiply(bigDecimal2);
		}
		
		return result;
	}
	
	public static Number div(Number a, Number b){
		BigDecimal result = null;
		// A null operand or a zero divisor returns 0 rather than throwing; e.g. 1 / 3 gives
		// 0.3333333333, 1 / 0 gives 0.
		if(a == null || b == null || b.doubleValue() == 0){
			result = new BigDecimal("0");
		}else{
			BigDecimal bigDecimal1 = toBigDecimal(a);
			BigDecimal bigDecimal2 = toBigDecimal(b);	
	        result = bigDecimal1.divide(bigDecimal2,10,BigDecimal.ROUND_HALF_EVEN);//保留10位小数
		}
		
		return result;
	}
	
	/**
	 * Converts through toString so a Double such as 0.1 becomes exactly 0.1 rather than its binary
	 * expansion; a BigDecimal is returned as it is.
	 */
	private static BigDecimal toBigDecimal(Number d){
		if(d == null){
			return null;
		}else if(d instanceof BigDecimal){
			return (BigDecimal)d;
		}else{
			return new BigDecimal(d.toString());
		}
	}

}
