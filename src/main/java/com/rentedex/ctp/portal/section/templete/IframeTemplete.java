package com.rentedex.ctp.portal.section.templete;

/**
 * 在栏目中以 iframe 显示一个页面的模板。
 */
public class IframeTemplete extends BaseSectionTemplete {

    private static final long serialVersionUID = -2946358377017442358L;

    private String url;
    private String height;
    private String scrolling;
    private String frameborder;

    @Override
    public String getResolveFunction() {
        return "iframeTemplete";
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getScrolling() {
        return scrolling;
    }

    public void setScrolling(String scrolling) {
        this.scrolling = scrolling;
    }

    public String getFrameborder() {
        return frameborder;
    }

    public void setFrameborder(String frameborder) {
        this.frameborder = frameborder;
    }
}
