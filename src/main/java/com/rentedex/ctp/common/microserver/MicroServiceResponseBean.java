package com.rentedex.ctp.common.microserver;

import lombok.Data;

/**
 * The answer of a micro service: a MicroServiceStatusCode.
 */
@Data
public class MicroServiceResponseBean {
    private int status;
}
