/*
 * Holds one business entry's name, numeric source type with its display name, source value,
 * category ID and a generated parent ID, keyed by a string ID. Equality and hashing go only by
 * that ID. The hash is computed once and cached in a field, and both ID setters reset that cache.
 */
package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.form.util.Enums.SourceType;
import com.rentedex.ctp.util.UUIDLong;

public class FormAppBO {

    /**主键ID*/
    private String id;

    /**业务名称*/
    private String name;

    /**FormAppmain*/
    private Long formAppmainId = 0L;

    /**类型*/
    private int sourceType;

    /**类型名称*/
    private String sourctTypeName;

    /**具体模板*/
    private Long sourceValue;

    /**栏目*/
    private String categoryId;

    /**
     * Sentinel meaning the hash has not been computed yet; the ID setters restore it.
     */
    private int hashCode = -23535352;

    public FormAppBO() {
    }

    public FormAppBO(String name, int sourceType, String sourctTypeName, Long sourceValue, String categoryId) {
        setNewId();
        setName(name);
        setSourceType(sourceType);
        // Runs after setSourceType, so the name passed in replaces any text the enum lookup set.
        setSourctTypeName(sourctTypeName);
        setSourceValue(sourceValue);
        setCategoryId(categoryId);
    }

    public String getName() {
        return name;
    }

    public void setName(String boName) {
        this.name = boName;
    }

    public Long getFormAppmainId() {
        return formAppmainId;
    }

    public void setFormAppmainId(Long formId) {
        // Null or 0 gets a freshly generated ID, so this field stays non-zero after any call to
        // this setter.
        if (formId == null || formId == 0L) {
            this.formAppmainId = UUIDLong.longUUID();
        }
        else {
            this.formAppmainId = formId;
        }
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int type) {
        this.sourceType = type;
        SourceType sourceTypeEnum = SourceType.getEnumByKey(type);
        // An unknown key leaves the previous type name in place.
        if (sourceTypeEnum != null) {
            setSourctTypeName(sourceTypeEnum.getText());
        }
    }

    public Long getSourceValue() {
        return this.sourceValue;
    }

    public void setSourceValue(Long sourceValue) {
        this.sourceValue = sourceValue;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getId() {
        return id;
    }

    public void setNewId() {
        this.id = "" + UUIDLong.longUUID();
        // Resetting the cache makes hashCode rebuild from the new ID on its next call.
        this.hashCode = -23535352;
    }

    public void setId(String id) {
        this.id = id;
        this.hashCode = -23535352;
    }
    
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (this == other) {
            return true;
        }

        if (other instanceof FormAppBO) {
            FormAppBO obj = (FormAppBO)other;
            // Two objects whose IDs are both null are equal; otherwise their ID strings must
            // match.
            if (null == obj.getId()) {// new Object
                return getId() == null;
            }
            else {
                return obj.getId().equals(this.id);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (-23535352 == this.hashCode) {
            if (null == this.getId()) {
                // With no ID yet, the identity hash is returned and nothing is cached.
                return super.hashCode();
            }
            else {
                // For id "123", whose hash is 48690, the string hashed is
                // "com.rentedex.ctp.form.modules.business.FormAppBO:48690".
                String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
                // Cached, so later calls skip the string building until an ID setter resets it.
                this.hashCode = hashStr.hashCode();
            }
        }
        return this.hashCode;
    }

    public String getSourctTypeName() {
        return sourctTypeName;
    }

    public void setSourctTypeName(String sourctTypeName) {
        this.sourctTypeName = sourctTypeName;
    }
}
