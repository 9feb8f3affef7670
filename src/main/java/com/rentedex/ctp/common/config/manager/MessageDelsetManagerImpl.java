/*
 * Looks up the message deletion settings by delegating straight to the DAO's get; the DAO must be
 * set through its setter before use.
 */
package com.rentedex.ctp.common.config.manager;

import com.rentedex.ctp.common.config.dao.MessageDelsetDao;
import com.rentedex.ctp.common.config.po.MessageDelset;

public class MessageDelsetManagerImpl implements MessageDelsetManager {
    private MessageDelsetDao messageDelsetDao;

    @Override
    public MessageDelset getMessageDelset() {
        return this.messageDelsetDao.get();
    }

    public void setMessageDelsetDao(MessageDelsetDao messageDelsetDao) {
        this.messageDelsetDao = messageDelsetDao;
    }
}
