package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class TplThirdJsFileObj extends BasePO {

    private String jsFileName;
    private String jsFilePath;
    private String jsFileDescription;
    private String jsFileContent;

    public String getJsFileName() {
        return jsFileName;
    }

    public void setJsFileName(String jsFileName) {
        this.jsFileName = jsFileName;
    }

    public String getJsFilePath() {
        return jsFilePath;
    }

    public void setJsFilePath(String jsFilePath) {
        this.jsFilePath = jsFilePath;
    }

    public String getJsFileDescription() {
        return jsFileDescription;
    }

    public void setJsFileDescription(String jsFileDescription) {
        this.jsFileDescription = jsFileDescription;
    }

    public String getJsFileContent() {
        return jsFileContent;
    }

    public void setJsFileContent(String jsFileContent) {
        this.jsFileContent = jsFileContent;
    }

}
