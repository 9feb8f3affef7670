package com.rentedex.apps.collaboration.vo;

import java.util.Date;

/**
 * An attachment of a collaboration as the pages list it: name, type, file id, where it was added
 * (body, title area, opinion) and when.
 */
public class AttachmentVO {

    private String fileName;
    private String fileType;
    private String fileUrl;
    private String fromType;
    private Date uploadTime;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public Date getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(Date uploadTime) {
        this.uploadTime = uploadTime;
    }

}
