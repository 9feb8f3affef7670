package com.rentedex.boot.transport;

import java.io.Serializable;

/**
 * Base of the transport objects (DTOs) that pass between services: they are serializable.
 */
public abstract class BaseDto implements Serializable {

    private static final long serialVersionUID = 1L;
}
