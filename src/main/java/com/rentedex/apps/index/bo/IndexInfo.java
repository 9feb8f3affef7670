package com.rentedex.apps.index.bo;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the search index stores of one record: ids, title, text, opinions, author, dates, whether it
 * has attachments, who may find it, and extra properties with how each is indexed.
 */
public class IndexInfo {

    /** how an extra property is indexed */
    public enum FieldIndex_Type {
        /** stored, not searched */
        IndexNo
    }

    private Long entityID;
    private ApplicationCategoryEnum appType;
    private String title;
    private String content;
    private String comment;
    private String author;
    private Long startMemberId;
    private Date createDate;
    private Integer importantLevel;
    private boolean hasAttachment;
    private AuthorizationInfo authorizationInfo;
    private Map<String,Object[]> extendProperties;

    public Long getEntityID() {
        return entityID;
    }

    public void setEntityID(Long entityID) {
        this.entityID = entityID;
    }

    public ApplicationCategoryEnum getAppType() {
        return appType;
    }

    public void setAppType(ApplicationCategoryEnum appType) {
        this.appType = appType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Long getStartMemberId() {
        return startMemberId;
    }

    public void setStartMemberId(Long startMemberId) {
        this.startMemberId = startMemberId;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Integer getImportantLevel() {
        return importantLevel;
    }

    public void setImportantLevel(Integer importantLevel) {
        this.importantLevel = importantLevel;
    }

    public boolean isHasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    public AuthorizationInfo getAuthorizationInfo() {
        return authorizationInfo;
    }

    public void setAuthorizationInfo(AuthorizationInfo authorizationInfo) {
        this.authorizationInfo = authorizationInfo;
    }

    public Map<String,Object[]> getExtendProperties() {
        return extendProperties;
    }

    public void setExtendProperties(Map<String,Object[]> extendProperties) {
        this.extendProperties = extendProperties;
    }

    /** an extra property; indexType is the ordinal of a FieldIndex_Type */
    public void addExtendProperties(String name, Object value, int indexType) {
        if (extendProperties == null) {
            extendProperties = new LinkedHashMap<String, Object[]>();
        }
        extendProperties.put(name, new Object[] { value, indexType });
    }

}
