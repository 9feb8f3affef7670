package com.rentedex.ctp.common.config.dao;

import com.rentedex.ctp.common.config.po.MessageDelset;

public interface MessageDelsetDao {
    /** The stored setting, or null when there is none. */
    MessageDelset get();
}
