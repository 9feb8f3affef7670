package com.rentedex.ctp.common.config.dao;

import com.rentedex.ctp.common.config.po.MessageDelset;

/** Storage of the message clean-up setting (one row). */
public interface MessageDelsetDao {

	/** The setting, or null when none is stored. */
	MessageDelset get();
}
