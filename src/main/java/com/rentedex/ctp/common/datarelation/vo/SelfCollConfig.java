/*
 * View object for free-collaboration data-relation settings. It adds two send-direction flags and
 * a membership test against string IDs to the record wrapped by the base class.
 */
package com.rentedex.ctp.common.datarelation.vo;

import com.rentedex.ctp.common.datarelation.po.DataRelationPO;

import java.util.List;

/**
 * 
 * @Description: 数据关联-自由协同配置Vo
 */
public class SelfCollConfig extends BaseConfigVO{

    /**
     * Unlike the json config classes, these getters return null when unset.
     */
    private Boolean sendToMe;
    private Boolean sendToOther;
    
    
    public Boolean getSendToMe() {
        return sendToMe;
    }

    public void setSendToMe(Boolean sendToMe) {
        this.sendToMe = sendToMe;
    }

    public Boolean getSendToOther() {
        return sendToOther;
    }

    public void setSendToOther(Boolean sendToOther) {
        this.sendToOther = sendToOther;
    }

    public DataRelationPO getDataRelationPO(){
        return this.po;
    }

	/**
	 * Converts this record's ID to a string and looks it up in ids, so ID 42 matches only the
	 * entry "42". A null ID becomes "null", and a null list throws NullPointerException.
	 */
	public boolean hasSelfCollConfigIds(List<String> ids) {
		String id = String.valueOf(this.getId());
		if(ids.contains(id)){
			return true;
		}
		return false;
	}
    
}
