/*
 * Holds static methods that a Groovy use block applies to script operators, so the overload
 * matching the operand types replaces Groovy's default behaviour. Most overloads throw
 * UnsupportedOperationException with a message, ruling out comparing, adding or subtracting
 * collections and doing date arithmetic with numbers or dates. String and date concatenation is
 * allowed with null handling, and multiply and div compute in BigDecimal, turning missing operands
 * into zero.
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
 * 扩展Groovy的Category
 */
public class CtpGroovyCategory {
    //-----不能任意比较的两个类型组合
    public static int compareTo(Collection c, Object o) {
        throw new UnsupportedOperationException(MessageFormat.format("集合{0}不能与对象{1}进行比较", c, o));
    }

    public static int compareTo(Object o, Collection c) {
        throw new UnsupportedOperationException(MessageFormat.format("对象{0}不能与集合{1}进行比较", o, c));
    }

    //相等性的问题，没有意义
    public static boolean equals(Collection c, Object o) {
        throw new UnsupportedOperationException(MessageFormat.format("集合{0}不能与对象{1}进行比较", c, o));
    }

    public static boolean equals(Object o, Collection c) {
        throw new UnsupportedOperationException(MessageFormat.format("对象{0}不能与集合{1}进行比较", o, c));
    }

    //-----集合的加减
    public static Collection plus(Collection c, Object o) {
        // Groovy would otherwise append the object to a copy of the collection; inside the
        // category this fails with a message naming both values.
        throw new UnsupportedOperationException(MessageFormat.format("集合{0}不能与对象{1}相加", c, o));
    }

    public static Collection plus(Collection c, Collection o) {
        throw new UnsupportedOperationException(MessageFormat.format("集合{0}不能与集合{1}相加", c, o));
    }

    public static Collection minus(Collection c, Object o) {
        throw new UnsupportedOperationException(MessageFormat.format("集合{0}不能与对象{1}相减", c, o));
    }

    public static Collection minus(Collection c, Collection o) {
        throw new UnsupportedOperationException(MessageFormat.format("集合{0}不能与集合{1}相减", c, o));
    }

    //数值
    public static Number plus(Number n, Collection c) {
        throw new UnsupportedOperationException(MessageFormat.format("数值{0}不能与集合{1}相加", n, c));
    }

    //------------------------------------
    //日期
    public static Date plus(Date d, Integer n) {
        // Groovy's own Date plus an Integer adds days; here scripts must call date functions
        // instead.
        throw new UnsupportedOperationException(MessageFormat.format("日期{0}不能与整数{1}相加,请使用日期函数", d, n));
    }

    public static Date minus(Date d, Integer n) {
        throw new UnsupportedOperationException(MessageFormat.format("日期{0}不能与整数{1}相减,请使用日期函数", d, n));
    }

    public static Date plus(Date d, Double n) {
        throw new UnsupportedOperationException(MessageFormat.format("日期{0}不能与小数{1}相加,请使用日期函数", d, n));
    }

    public static Date minus(Date d, Double n) {
        throw new UnsupportedOperationException(MessageFormat.format("日期{0}不能与小数{1}相减,请使用日期函数", d, n));
    }

    public static Number plus(Date d1, Date d2) {
        throw new UnsupportedOperationException(MessageFormat.format("日期{0}不能直接与日期{1}相加,请使用日期函数", d1, d2));
    }

    public static String plus(String d1, Date d2) {
        // A null date adds nothing: blank text yields an empty string, other text comes back
        // unchanged.
        if (d2 == null) {
            if (Strings.isBlank(d1)) {
                return "";
            } else {
                return d1;
            }
        }

        String date = DateUtil.format(d2);
        // Timestamp values are formatted to whole seconds with the explicit pattern; other dates
        // use DateUtil's default format.
        if (d2 instanceof Timestamp) {
            //去掉毫秒
            date = DateUtil.format(d2, "yyyy-MM-dd HH:mm:ss");
        }
        if (Strings.isBlank(d1)) {
            return date;
        }
        return d1 + date;
    }

    public static String plus(Date d1, String d2) {
        // Mirror of the previous method with the date first, so the date text comes before d2.
        if (d1 == null) {
            if (Strings.isBlank(d2)) {
                return "";
            } else {
                return d2;
            }
        }

        String date = DateUtil.format(d1);
        if (d1 instanceof Timestamp) {
            //去掉毫秒
            date = DateUtil.format(d1, "yyyy-MM-dd HH:mm:ss");
        }
        if (Strings.isBlank(d2)) {
            return date;
        }
        return date + d2;
    }

    public static Number minus(Date d1, Date d2) {
        throw new UnsupportedOperationException(MessageFormat.format("日期{0}不能直接与日期{1}相减,请使用日期函数", d1, d2));
    }

    /**
     * Two strings cannot be subtracted; Groovy would otherwise remove the first occurrence of d2
     * from d1.
     */
    public static Object minus(String d1, String d2) {
        throw new UnsupportedOperationException(MessageFormat.format("不能支持{0}直接与{1}相减,请使用日期函数", d1, d2));
    }

    public static final Double nullValue = -3.15083923473E08;

    /**
     * 乘法，为空值为0处理
     *
     * @param a
     * @param b
     * @return
     */
    public static Number multiply(Number a, Number b) {
        BigDecimal result = null;
        // Operands that are null or are the very nullValue object give 0; e.g. multiply(2, null)
        // returns 0 and multiply(2, 1.5) returns 3.0 as BigDecimal.
        if (a != nullValue && b != nullValue && a != null && b != null) {
            result = toBigDecimal(a).multiply(toBigDecimal(b));
        } else {
            //为null时，按0处理
            result = new BigDecimal("0");
        }
        return result;
    }

    /**
     * 除法,被除数或除数为空、除数为0时返回0
     *
     * @param a   被除数
     * @param b   除数
     * @return
     */
    public static Number div(Number a, Number b) {
        BigDecimal result = null;
        // A null operand or a divisor whose double value is zero (0, 0.0, even -0.0) returns 0
        // instead of throwing.
        if (a == null || b == null || b.doubleValue() == 0) {
            result = new BigDecimal("0");
            return result;
        } else {
            // Rounds to 10 decimal places half-even, so div(1, 3) gives 0.3333333333 and div(1, 4)
            // gives 0.2500000000.
            result = toBigDecimal(a).divide(toBigDecimal(b), 10, BigDecimal.ROUND_HALF_EVEN);
        }
        return result;
    }

    //所有的数值都用高精度计算
    private static BigDecimal toBigDecimal(Number d) {
        if (d == null) {
            return null;
        }
        // Going through toString keeps decimal text, so a Double 0.1 becomes exactly 0.1 rather
        // than its binary expansion.
        if (d instanceof BigDecimal) {
            return (BigDecimal) d;
        }
        return new BigDecimal(d.toString());
    }

}
