package com.rentedex.apps.addressbook.po;

import com.rentedex.ctp.common.po.BasePO;
import java.util.Date;

/**
 * The custom address book fields of one member (table addressbook); AddressBookManager names the
 * getter and setter of each custom field column.
 */
public class AddressBook extends BasePO {

    private static final long serialVersionUID = 1L;

    private Long memberId;
    private Date createDate;
    private Date updateDate;

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

}
