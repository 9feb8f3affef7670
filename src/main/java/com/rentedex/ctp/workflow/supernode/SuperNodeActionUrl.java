package com.rentedex.ctp.workflow.supernode;


// generated-skeleton
public class SuperNodeActionUrl {

    private Integer height;
    private Integer width;
    private String title;
    private String url;
    private boolean outsideUrl;
    private boolean dBActionURL;

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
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

    public boolean getOutsideUrl() {
        return outsideUrl;
    }

    public void setOutsideUrl(boolean outsideUrl) {
        this.outsideUrl = outsideUrl;
    }

    public boolean getDBActionURL() {
        return dBActionURL;
    }

    public void setDBActionURL(boolean dBActionURL) {
        this.dBActionURL = dBActionURL;
    }

}
