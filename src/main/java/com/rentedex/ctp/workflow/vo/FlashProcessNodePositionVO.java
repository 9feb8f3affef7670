package com.rentedex.ctp.workflow.vo;


public class FlashProcessNodePositionVO {

    private Integer imageHeight;
    private Integer imageWidth;
    private String processXml;
    private boolean bigDiagram;

    public Integer getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(Integer imageHeight) {
        this.imageHeight = imageHeight;
    }

    public Integer getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(Integer imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getProcessXml() {
        return processXml;
    }

    public void setProcessXml(String processXml) {
        this.processXml = processXml;
    }

    public boolean getBigDiagram() {
        return bigDiagram;
    }

    public void setBigDiagram(boolean bigDiagram) {
        this.bigDiagram = bigDiagram;
    }

}
