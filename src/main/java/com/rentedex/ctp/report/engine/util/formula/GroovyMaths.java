/*
 * Does BigDecimal arithmetic on any operands via their string form, counting null as zero;
 * division by zero yields null.
 */
package com.rentedex.ctp.report.engine.util.formula;

import java.math.BigDecimal;
import java.math.MathContext;

public class GroovyMaths {

	public static Number plus(Object o1, Object o2) {
		return defaultIfNull(o1).add(defaultIfNull(o2));
	}

	public static Number minus(Object o1, Object o2) {
		return defaultIfNull(o1).subtract(defaultIfNull(o2));
	}

	public static Number multiply(Object o1, Object o2) {
		return defaultIfNull(o1).multiply(defaultIfNull(o2));
	}

	public static Number div(Object o1, Object o2) {
		BigDecimal divisor = defaultIfNull(o2);
		if(divisor.signum() == 0) {
			return null;
		}
		// DECIMAL128 rounds to 34 significant digits, so 1/3 returns a value instead of throwing.
		return defaultIfNull(o1).divide(divisor, MathContext.DECIMAL128);
	}

	private static BigDecimal defaultIfNull(Object o) {
		if(o != null) {
			// Non-numeric text throws NumberFormatException.
			return new BigDecimal(o.toString());
		}
		return BigDecimal.ZERO;
	}

}
