/*
 * Carries two string settings, a display condition and a result, through plain accessors. The
 * three XMLCfg load methods are empty, so both fields start as null and change only through their
 * setters.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

/**
 * 表单配置文件xml元素描述
 *
 */
public class ViewModuleCfg extends XMLNode implements XMLCfg {

    private static final long serialVersionUID = -231752961496312991L;

    /**
     * 显示条件
     */
    protected String shwoCondition;

    /**
     * 获取结果
     */
    protected String getResult;

    public String getShwoCondition() {
        return shwoCondition;
    }

    public void setShwoCondition(String shwoCondition) {
        this.shwoCondition = shwoCondition;
    }

    /**
     * The name follows the bean getter rule for the field getResult, which is why get appears
     * twice.
     */
    public String getGetResult() {
        return getResult;
    }

    public void setGetResult(String getResult) {
        this.getResult = getResult;
    }

    @Override
    public void loadFromXML(Element element) throws Exception {

    }

    @Override
    public void loadFromXML(HierarchicalConfiguration config) throws Exception {

    }


    @Override
    public void loadFromXML(String xmlStr) throws Exception {

    }

    @Override
    public String toXMLString() {
       
        return null;
    }

}
