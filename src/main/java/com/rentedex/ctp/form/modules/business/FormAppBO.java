/*
 * Holds one business entry: a string id, name, source type and its display text, source value,
 * category, title, creator and a main-form id. The parameterized constructor fills a generated id
 * and the source fields through the setters. Equality and hashing both rest on the id alone, and
 * the hash is cached after its first computation.
 */
package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.UUIDLong;

/**
 * 业务名称
 *
 */
public class FormAppBO {
    
    // 业务ID
    private String id;
    // 业务名称
    private String name;
    // 应用关联表单主表ID
    private Long formAppmainId = 0L;
    // 来源类型
    private int sourceType;
    // 来源类型名称
    private String sourctTypeName;
    // 来源值
    private Long sourceValue;
    // 所属分类
    private String categoryId;
    // 表单标题
    private String title;
    // 表单创建人
    private String formCreator;
    
    private String businessName;//定制业务

    /**
     * 重写equals方法和hashCode方法
     */
    private int hashCode = -23535352;
    
    /**
     * Leaves id null; objects built this way equal each other in equals and hash to 0 until an id
     * is set.
     */
    public FormAppBO(){
    }
    
    
    
    public FormAppBO(String name,int sourceType,String sourctTypeName,Long sourceValue,String categoryId){
    	
    	// The id is UUIDLong.longUUID() turned into a string, so every object built here starts
    	// with a generated id rather than null.
    	setNewId();
    	setName(name);
    	setSourceType(sourceType);
    	// Must run after setSourceType, which may fill the type name from Enums.SourceType; this
    	// line then replaces it with the argument, even when the argument is null.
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

    /**
     * 设置表单主数据
     * @param formId
     */
    public void setFormAppmainId(Long formId) {
    	// Null and 0 both mean no id was given, so a new long from UUIDLong.longUUID() is stored
    	// instead; any other value, negatives included, is kept as is.
    	if(formId == null || formId == 0L){
    		this.formAppmainId = UUIDLong.longUUID();
        }else{
        	this.formAppmainId = formId;
        }
        
    }
    
    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int type) {
        this.sourceType = type;
        // When the key has no Enums.SourceType entry, the lookup gives null and the previous type
        // name stays unchanged.
        Enums.SourceType t =  Enums.SourceType.getEnumByKey(type);
        if(t!=null){
            setSourctTypeName(t.getText());
        }
    }

    public Long getSourceValue() {
        return sourceValue;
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
        this.id = UUIDLong.longUUID()+"";
    }
    
    public void setId(String id) {
        this.id = id;
    }
    /**
     * 重写equals方法
     */
    public boolean equals(Object other) {
        if (null == other) {
            return false;
        }
        if (this == other) {
            return true;
        }
        
        if (other instanceof FormAppBO) {
            FormAppBO obj = (FormAppBO) other;
            // Two objects whose ids are both null count as equal, and a null id never equals a
            // non-null one.
            if (obj.getId() == null) {
                return this.getId() == null;
            }
            else {
                return obj.getId().equals(this.id);
            }
        }
        else {
            return false;
        }
    }
    /**
     * 重写hashCode方法
     * */
    public int hashCode() {
        
        //重写hashCode(根据ID生成唯一Hash Code)
        if ((-23535352) == this.hashCode) {
            // A null id returns 0 without caching, so the hash is computed later, once an id
            // exists.
            if (this.getId() == null) {
                return 0;
            }
            else {
                // For example, id "123" has hashCode 48690, so the hashed string is
                // "com.rentedex.ctp.form.modules.business.FormAppBO:48690".
                String hashStr = this.getClass().getName() + ":"
                    + this.getId().hashCode();
                // Storing the value replaces the -23535352 marker, so later calls return it
                // without rehashing, even if setId or setNewId changes the id afterwards.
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFormCreator() {
		return formCreator;
	}

	public void setFormCreator(String formCreator) {
		this.formCreator = formCreator;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}
	
	
}
