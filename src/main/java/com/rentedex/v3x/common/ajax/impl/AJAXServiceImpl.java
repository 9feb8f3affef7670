package com.rentedex.v3x.common.ajax.impl;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import com.rentedex.v3x.common.ajax.AJAXRequest;
import com.rentedex.v3x.common.ajax.AJAXResponse;
import com.rentedex.v3x.common.ajax.AJAXService;

/**
 * The AJAX servlet's service: the names of the managers it serves ("ajax" + bean name). No servlet of the
 * build hands requests to it yet, so none is registered.
 */
public class AJAXServiceImpl implements AJAXService {

    private static final Set<String> beans = new CopyOnWriteArraySet<String>();

    public static Set<String> getAccessiableBeanNames() {
        return Collections.unmodifiableSet(beans);
    }

    @Override
    public AJAXResponse processRequest(AJAXRequest re) {
        throw new UnsupportedOperationException("processRequest");
    }
}
