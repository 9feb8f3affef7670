/*
 * Base view object that wraps a data-relation record and exposes its fields for display. Most
 * getters read straight from the wrapped record, and subject and title are also passed through
 * ResourceUtil, with HTML variants built on those results. The record must be set through the
 * constructor or setPo before any getter is called.
 */
package com.rentedex.ctp.common.datarelation.vo;

import com.rentedex.ctp.common.datarelation.po.DataRelationPO;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.taglibs.functions.Functions;

public abstract class BaseConfigVO {

    /**
     * Shared with subclasses; the no-argument constructor leaves it null, and every delegating
     * getter then throws NullPointerException.
     */
    protected DataRelationPO po;
    
	/**
	 * Starts true and is independent of the wrapped record.
	 */
	private boolean showMore = true;

    
    
    public boolean isShowMore() {
		return showMore;
	}

	public void setShowMore(boolean showMore) {
		this.showMore = showMore;
	}

	public BaseConfigVO() {
        
    }
    
    public BaseConfigVO(DataRelationPO po){
        this.po = po;
    }
    
    
    
    
    public void setPo(DataRelationPO po) {
        this.po = po;
    }

    public String getDataTypeName(){
        return po.getDataTypeEnum().name();
    }
    
    public Long getId() {
        return po.getId();
    }

    public Long getProcessId() {
        return po.getProcessId();
    }

    public Long getObjectId() {
        return po.getObjectId();
    }

    /**
     * Returns the enum's key field, while getDataTypeName returns the enum constant's name.
     */
    public Integer getDataType() {
        return po.getDataTypeEnum().key;
    }
    
    public Integer getSort() {
        return po.getSort();
    }
    
    public String getSubject() {
        return ResourceUtil.getString(po.getSubject());
    }

    /**
     * Calls getSubject first, so the HTML form is built from the string after ResourceUtil, not
     * from the raw stored subject.
     */
    public String getSubjectHtml() {
        return Functions.toHTML(getSubject());
    }
    
    public String getTitle() {
        return ResourceUtil.getString(po.getTitle());
    }

    public String getTitleHtml() {
        return Functions.toHTML(getTitle());
    }

}
