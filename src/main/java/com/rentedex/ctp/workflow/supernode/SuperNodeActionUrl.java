package com.rentedex.ctp.workflow.supernode;

import java.io.Serializable;

/**
 * 超级节点动作的配置或显示页面：地址、标题、弹出窗口的宽高，是否外部地址、是否需要存库的动作地址。
 */
public class SuperNodeActionUrl implements Serializable {

    private static final long serialVersionUID = 4100738916532734498L;

    private int height;
    private int width;
    private String title;
    private String url;
    private boolean outsideUrl;
    private boolean dBActionURL;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isOutsideUrl() {
        return outsideUrl;
    }

    public void setOutsideUrl(boolean outsideUrl) {
        this.outsideUrl = outsideUrl;
    }

    public boolean isDBActionURL() {
        return dBActionURL;
    }

    public void setDBActionURL(boolean dBActionURL) {
        this.dBActionURL = dBActionURL;
    }
}
