package com.rentedex.ctp.rest.resources.vo;

import java.io.Serializable;

/**
 * Common base of the value objects that the form REST resources write as JSON.
 */
public class FormBaseRestVO implements Serializable {
    private static final long serialVersionUID = 1L;
}
