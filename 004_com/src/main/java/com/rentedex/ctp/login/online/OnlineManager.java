/*
 * Declares the online-user registry service: recording a user as active, counting and listing
 * online users overall or per account, and reporting a user's online state and offline reason. It
 * also moves a user to another account, matches a login time against the recorded one, sets a
 * sub-state and builds the message shown when a session is offline.
 */
package com.rentedex.ctp.login.online;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants.LoginOfflineOperation;
import com.rentedex.ctp.common.constants.Constants.LoginUserState;

import java.util.Date;
import java.util.List;

public abstract interface OnlineManager
{
  public abstract void updateOnlineState(User paramUser);

  public abstract LoginOfflineOperation getOfflineOperation(User paramUser);

  public abstract int getOnlineNumber();
  public abstract int getOnlineNumber(Long paramLong);

  public abstract List<OnlineUser> getOnlineList();

  public abstract List<OnlineUser> getOnlineList(Long paramLong);

  public abstract boolean isOnline(String paramString);

  public abstract OnlineUser isOnlineUser(String paramString);

  public abstract LoginUserState getOnlineState(User paramUser);

  public abstract void swithAccount(Long paramLong, User paramUser);

  public abstract boolean isSameLogin(String paramString, long paramLong);

  public abstract boolean isSameLogin(String paramString, Date paramDate);

  public abstract void updateOnlineSubState(int paramInt);

  public abstract void updateOnlineSubState(String paramString, int paramInt);

  public abstract String ngetUserOnlineMessage();
}
