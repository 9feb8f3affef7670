package com.rentedex.ctp.portal.section.templete;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 栏目模板的基类：模板的解析函数名、底部按钮（如“更多”）和数据总数。
 * 子类给出 getResolveFunction，门户页面按它的名字取渲染函数。
 */
public abstract class BaseSectionTemplete implements Serializable {

    private static final long serialVersionUID = 4537201318235690186L;

    /** 链接打开方式 */
    public static enum OPEN_TYPE {
        href, href_blank, multiWindow, openWorkSpace, click, openWorkSpaceRight, dialog
    }

    /** 点击事件（OPEN_TYPE.click）处理器的参数名 */
    public static enum HANDLER_PARAMETER {
        name, parameter
    }

    /**
     * 底部按钮
     */
    public static class BottomButton implements Serializable {
        private static final long serialVersionUID = -1406016376370366925L;
        private String label;
        private String link;
        private String target;
        private String icon;

        public BottomButton() {
        }

        public BottomButton(String label, String link) {
            this.label = label;
            this.link = link;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getTarget() {
            return target;
        }

        public String getIcon() {
            return icon;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }

    private List<BottomButton> bottomButtons;

    private int dataNum;

    /** 自定义的解析函数名，为空时用模板自己的 */
    private String customizeResolveFunction;

    /** 交给页面的其他属性 */
    private Map<String, Object> propertyMap = new HashMap<String, Object>();

    /**
     * 模板在页面上的解析（渲染）函数名
     */
    public abstract String getResolveFunction();

    /**
     * 加一个底部按钮，label 可以是国际化的 key，link 是点击打开的地址。
     */
    public void addBottomButton(String label, String link) {
        if (bottomButtons == null) {
            bottomButtons = new ArrayList<BottomButton>();
        }
        bottomButtons.add(new BottomButton(label, link));
    }

    /**
     * 加一个底部按钮，target 为打开的目标（如 _blank）。
     */
    public void addBottomButton(String label, String link, String target) {
        addBottomButton(label, link, target, null);
    }

    /**
     * 加一个底部按钮，target 为打开的目标（null 为默认），icon 为按钮的图标样式（如 sectionMoreIco）。
     */
    public void addBottomButton(String label, String link, String target, String icon) {
        addBottomButton(label, link);
        BottomButton b = bottomButtons.get(bottomButtons.size() - 1);
        b.target = target;
        b.icon = icon;
    }

    public List<BottomButton> getBottomButtons() {
        return bottomButtons;
    }

    public String getCustomizeResolveFunction() {
        return customizeResolveFunction;
    }

    public void setCustomizeResolveFunction(String customizeResolveFunction) {
        this.customizeResolveFunction = customizeResolveFunction;
    }

    public Map<String, Object> getPropertyMap() {
        return propertyMap;
    }

    public void setPropertyMap(Map<String, Object> propertyMap) {
        this.propertyMap = propertyMap;
    }

    public int getDataNum() {
        return dataNum;
    }

    public void setDataNum(int dataNum) {
        this.dataNum = dataNum;
    }
}
