package com.rentedex.ctp.common.rate;

import java.io.IOException;

/**
 * 限流异常
 */
public class RentedexRateLimitException extends IOException {
}
