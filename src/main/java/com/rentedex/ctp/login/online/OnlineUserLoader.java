/*
 * Contract for filling an OnlineUser; updateOnlineState records a new user only when load returns
 * true.
 */
package com.rentedex.ctp.login.online;

import com.rentedex.ctp.organization.manager.OrgManager;

import org.apache.commons.logging.Log;

public interface OnlineUserLoader {

    public boolean load(OnlineUser onlineUser, OrgManager orgManager, Long userId, Long accountId, Log log);

}
