/*
 * Common base of the chart2 beans, giving each a map of extra settings whose setter returns the
 * concrete subclass for chaining.
 */
package com.rentedex.ctp.report.chart2.bo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class Base<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private Map<String, Object> others = new HashMap<String, Object>(0);
    
    public Map<String, Object> getOthers() {
        return others;
    }
    
    /**
     * The cast is sound only because each subclass names itself as T, as in Axis extends
     * Base<Axis>.
     */
    @SuppressWarnings("unchecked")
    public T setOthers(Map<String, Object> others) {
        this.others = others;
        return (T)this;
    }
}
