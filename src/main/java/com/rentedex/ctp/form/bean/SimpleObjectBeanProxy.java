/*
 * Wraps an existing SimpleObjectBean so that writes made through this object land on that bean.
 * setId updates both this object's own id and the bean's, while type, name and value are only
 * forwarded. The wrapped bean must be non-null before any setter runs.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.po.BasePO;

/**
 * <p>Title       : SimpleObjectBeanProxy</p>
 * <p>Description : 对存储的SimpleObjectBean进行代理</p>
 */
public class SimpleObjectBeanProxy extends BasePO {

    private static final long  serialVersionUID = 1L;
    private SimpleObjectBean simpleObjectBean;
    
    public SimpleObjectBeanProxy(SimpleObjectBean simpleObjectBean) {
        this.simpleObjectBean = simpleObjectBean;
    }
    
    @Override
    public void setId(Long id) {
        super.setId(id);
        this.simpleObjectBean.setId(id);
    }
    
    public void setType(String type) {
        simpleObjectBean.setType(type);
    }

    public void setName(String name) {
        simpleObjectBean.setName(name);
    }
    
    public void setValue(String value) {
        simpleObjectBean.setValue(value);
    }

    public SimpleObjectBean getSimpleObjectBean() {
        return simpleObjectBean;
    }

    /**
     * Replaces the target without copying this object's id onto the new bean.
     */
    public void setSimpleObjectBean(SimpleObjectBean simpleObjectBean) {
        this.simpleObjectBean = simpleObjectBean;
    }

}
