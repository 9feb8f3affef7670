/*
 * Serializable record for a stored phrase: text content, account and member ids, an integer type
 * code and creation and update dates, with the id held by the BasePO parent. Each constructor ends
 * by calling the initialize hook, so anything it sets up comes after the id and member id.
 */
package com.rentedex.ctp.common.phrase.po;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.util.Date;

public class CommonPhrase extends BasePO implements Serializable{
	private Long _accountId; 
	private String _content; 
	private Date _updateDate; 
	private Date _createDate; 
	private Integer _type; 
	private Long _memberId; 

    public CommonPhrase() {
        initialize();
    }

    public CommonPhrase(Long _id) {
    	setId(_id);
        initialize();
    }

    /**
     * Sets the id and member id before initialize runs, so an overriding initialize can read both.
     */
    public CommonPhrase(Long _id,Long _memberId) {
    	setId(_id);
    	setMemberId(_memberId);
        initialize();
    }

    /**
     * Empty hook; a subclass override runs from the constructor, before that subclass's own field
     * initializers have run.
     */
    protected void initialize() {}

    public Long getAccountId(){
    	return this._accountId;
    }
    
	public void setAccountId(Long _accountId){
		this._accountId=_accountId;
	}
	
    public String getContent(){
    	return this._content;
    }
    
	public void setContent(String _content){
		this._content=_content;
	}
	
    public Date getUpdateDate(){
    	return this._updateDate;
    }
    
	public void setUpdateDate(Date _updateDate){
		this._updateDate=_updateDate;
	}
	
    public Date getCreateDate(){
    	return this._createDate;
    }
    
	public void setCreateDate(Date _createDate){
		this._createDate=_createDate;
	}
	
    public Integer getType(){
    	return this._type;
    }
    
	public void setType(Integer _type){
		this._type=_type;
	}
	
    public Long getMemberId(){
    	return this._memberId;
    }
    
	public void setMemberId(Long _memberId){
		this._memberId=_memberId;
	}
	
	
}
