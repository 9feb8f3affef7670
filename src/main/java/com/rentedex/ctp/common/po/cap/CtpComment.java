/*
 * Holds one row of the comment table named in tableName as a mutable bean. Every field is private
 * and reached only through a plain get/set pair, with no validation, defaults or derived values.
 * Ids and flags are primitives, so an unset one reads 0 rather than null, while String and
 * Timestamp fields stay null until set. parentId ties a comment to another comment, and fromType
 * with fromId point at the item it hangs from.
 */
package com.rentedex.ctp.common.po.cap;

import com.rentedex.ctp.common.po.BasePO;

import java.sql.Timestamp;

public class CtpComment extends BasePO{

	/**
	 * Pins the serialization version of this class; if instances are serialized, changing this
	 * value makes data written under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 5202382856297465930L;
	
	/**
	 * Public constant naming the backing table; nothing in this class reads it.
	 */
	public static final String tableName = "ctp_cap_comment";
	
	/**
     * 上级评论id
     */
	private long parentId;
	/**
	 * 评论来源类型
	 */
	private long fromType; 
	
	/**
	 * 评论来源主体id
	 */
	private long fromId;
	
	/**
	 * 表单数据
	 */
	private String formObj;
	
	/**
	 * 创建者id
	 */
	private long creatorId;
	/**
	 * 创建者名字
	 */
	private String creatorName;
	/**
	 * 创建日期
	 */
	private Timestamp createDate;
	/*
	 * 回复类型
	 */
	private int type;
	/**
	 * 回复内容
	 */
	private String content;
	/**
	 * 可见范围
	 */
	private int isHidden;
	/**
	 * 可见范围人员
	 */
	private String showToId;
	/**
	 * 提醒人员
	 */
	private String remindId;
	/**
	 * 附件id
	 */
	private long attachmentId;
	
	/**
	 * Unit id with no Javadoc of its own; like the other long ids it reads 0 when never set.
	 */
	private long orgId;
	

    public void setParentId(long parentId) {
		this.parentId = parentId;
    }
 
    public long getParentId() {
		return parentId;
    }
    
    public void setFromType(long fromType) {
		this.fromType = fromType;
    }
 
    public long getFromType() {
		return fromType;
   }

    public void setFromId(long fromId) {
		this.fromId = fromId;
   }
 
    public long getFromId() {
		return fromId;
   }

    public void setFormObj(String formObj) {
		this.formObj = formObj;
   }
 
    public String getFormObj() {
		return formObj;
	    }

    public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
	    }
 
    public long getCreatorId() {
		return creatorId;
	    }

    public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	    }
 
    public String getCreatorName() {
		return creatorName;
	    }

    /**
     * Stores the caller's Timestamp reference itself, so a later setTime on that object also
     * changes what getCreateDate returns.
     */
    public void setCreateDate(Timestamp createDate) {
		this.createDate = createDate;
	    }
 
    public Timestamp getCreateDate() {
		return createDate;
	    }

    public void setType(int type) {
		this.type = type;
	    }
 
    public int getType() {
		return type;
	    }

    public void setContent(String content) {
		this.content = content;
	   }
 
    public String getContent() {
		return content;
	   }

    /**
     * Takes any int; no range is checked here, so what each value means is up to the code that
     * reads getIsHidden.
     */
    public void setIsHidden(int isHidden) {
		this.isHidden = isHidden;
	   }
 
    public int getIsHidden() {
		return isHidden;
	    }

    /**
     * showToId and remindId are kept as single strings exactly as passed, with no parsing into
     * separate ids in this class.
     */
    public void setShowToId(String showToId) {
		this.showToId = showToId;
   }
 
    public String getShowToId() {
		return showToId;
	    }

    public void setRemindId(String remindId) {
		this.remindId = remindId;
	    }
 
    public String getRemindId() {
		return remindId;
	   }

	public long getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(long attachmentId) {
		this.attachmentId = attachmentId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	public long getOrgId() {
		return orgId;
	}
}
