/*
 * Declares storage for user message filter configs: load every record, delete by an Object[][]
 * condition, save one.
 */
package com.rentedex.ctp.common.usermessage.config;

import com.rentedex.ctp.common.po.usermessage.UserMessageConfig;

import java.util.List;

public interface UserMessageFilterConfigDao {

	public List<UserMessageConfig> getAll();

	public void delete(Object[][] condition);

	public void save(UserMessageConfig config);

}
