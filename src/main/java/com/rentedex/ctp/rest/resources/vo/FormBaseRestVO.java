package com.rentedex.ctp.rest.resources.vo;

import java.io.Serializable;

/**
 * Common base of the value objects that the form REST resources write as JSON: each carries the
 * id of the thing it shows.
 */
public class FormBaseRestVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
