/*
 * Renders the scale settings of a y axis as one self-closing scale element.
 * always_show_zero='true' is written unconditionally. Type, mode, maximum, minimum and base value
 * follow in that order, each only when non-empty.
 */
package com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode;

import com.rentedex.ctp.report.core.po.XMLNode;

import org.apache.commons.lang.StringUtils;

/**
 * Y轴节点下的刻度属性
 */
public class ScaleNode extends XMLNode {

    private static final long serialVersionUID = -2198840062843592166L;

    // 刻度类型
    private String            type;

    // 模式
    private String            mode;

    //最大值
    private String            maximum;
    
    //最小值
    private String            minimum;
    
    //基准值
    private String            base_value;
    
    /**
     * With minimum 0, maximum 100 and nothing else set, the result is <scale
     * always_show_zero='true' maximum='100' minimum='0' />. Values are held as strings and are not
     * parsed or checked here, so whatever text is set is written as is.
     */
    @Override
    public String getXmlStr() {
        StringBuilder xml = new StringBuilder("<scale always_show_zero='true' ");
        if(!StringUtils.isEmpty(type)){
            xml.append("type='").append(type).append("' ");
        }
        if(!StringUtils.isEmpty(mode)){
            xml.append("mode='").append(mode).append("' ");
        }
        if(!StringUtils.isEmpty(maximum)){
            xml.append("maximum='").append(maximum).append("' ");
        }
        if(!StringUtils.isEmpty(minimum)){
            xml.append("minimum='").append(minimum).append("' ");
        }
        if(!StringUtils.isEmpty(base_value)){
            xml.append("base_value='").append(base_value).append("' ");
        }
        xml.append("/>");
        return xml.toString();
    }

    // getters and setters
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMaximum() {
        return maximum;
    }

    public void setMaximum(String maximum) {
        this.maximum = maximum;
    }

    public String getMinimum() {
        return minimum;
    }

    public void setMinimum(String minimum) {
        this.minimum = minimum;
    }

    public String getBaseValue() {
        return base_value;
    }

    public void setBaseValue(String baseValue) {
        this.base_value = baseValue;
    }

}
