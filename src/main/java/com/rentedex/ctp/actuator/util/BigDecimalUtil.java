/*
 * Turns two Long counts into a whole-number percentage.
 */
package com.rentedex.ctp.actuator.util;

import java.math.BigDecimal;

public class BigDecimalUtil {
    public static  BigDecimal getPercent(Long divisor,Long dividend){
        BigDecimal divisorBD = new BigDecimal(divisor);
        BigDecimal dividendBD = new BigDecimal(dividend);
        // Multiplies divisor by 100 before dividing by dividend and rounds up to zero decimals, so
        // 1 and 3 give 34; a zero dividend throws ArithmeticException.
        return divisorBD.multiply(new BigDecimal("100"))
                .divide(dividendBD,0,BigDecimal.ROUND_CEILING);
    }
}
