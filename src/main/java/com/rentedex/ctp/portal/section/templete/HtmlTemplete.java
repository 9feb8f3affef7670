package com.rentedex.ctp.portal.section.templete;

/**
 * 显示一段 HTML 的模板。
 */
public class HtmlTemplete extends BaseSectionTemplete {

    private static final long serialVersionUID = 1795447520102331924L;

    /** 显示方式：带边框的块，或无边框 */
    public static enum ModelType {
        block, noFrame
    }

    private String html;
    private String height;
    private ModelType model = ModelType.block;
    private boolean permission;

    @Override
    public String getResolveFunction() {
        return "htmlTemplete";
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public ModelType getModel() {
        return model;
    }

    public void setModel(ModelType model) {
        this.model = model;
    }

    public boolean isPermission() {
        return permission;
    }

    /**
     * 当前用户是否可管理（如空间管理员）
     */
    public void setPermission(boolean permission) {
        this.permission = permission;
    }
}
