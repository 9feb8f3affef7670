package com.rentedex.ctp.common.config.dao;

import com.rentedex.ctp.common.config.po.MessageDelset;
import com.rentedex.ctp.util.DBAgent;

import java.util.List;

public class MessageDelsetDaoImpl implements MessageDelsetDao {

    @Override
    public MessageDelset get() {
        List<MessageDelset> list = DBAgent.loadAll(MessageDelset.class);
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
