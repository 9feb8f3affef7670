package com.rentedex.ctp.portal.engine.po;

import com.rentedex.ctp.common.po.BasePO;

public class PageLayoutPO extends BasePO {

    private Long createUser;
    private Long accountId;

    public Long getCreateUser() {
        return createUser;
    }

    public void setCreateUser(Long createUser) {
        this.createUser = createUser;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

}
