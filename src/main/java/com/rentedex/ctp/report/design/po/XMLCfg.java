package com.rentedex.ctp.report.design.po;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

/**
 * Contract for report design nodes that can be read from a dom4j element, a commons-configuration
 * tree or a raw string, and written back as an XML fragment.
 */
public interface XMLCfg {

    /**
     * 从XML文件元素节点中加载相关属性
     * 
     * @param element 传入元素节点
     * @throws Exception 抛出异常
     */
    public void loadFromXML(Element element) throws Exception;

    /**
     * 从xml配置中加载内容
     * 
     * @param config
     * @throws Exception
     */
    public void loadFromXML(HierarchicalConfiguration config) throws Exception;


    /**
     * 从XML字符串中加载相关属性
     * 
     * @param xmlStr 传入XML字符串
     * @throws Exception 抛出异常
     */
    public void loadFromXML(String xmlStr) throws Exception;

    /**
     * 将本对象中的数据转换为XML字符串
     * 
     * @return 返回XML格式的字符串
     */
    public String toXMLString();
}
