/*
 * Declares the login-record service: creating a record at login, closing it at logout with a
 * logout type and online minutes, counting and ranking access over a date range, summing online
 * time per user, listing details with or without paging, the getUnlog listing, and removing old
 * records.
 */
package com.rentedex.ctp.login.logonlog.manager;

import com.rentedex.ctp.login.po.LogonLog;

import java.util.Date;
import java.util.List;

public abstract interface LogonLogManager
{
  public abstract LogonLog save(long paramLong1, long paramLong2, long paramLong3, int paramInt, String paramString);

  /**
   * The timestamp becomes both the logon and the logout time of the new record; the five-argument
   * form passes the current time.
   */
  public abstract LogonLog save(long paramLong1, long paramLong2, long paramLong3, int paramInt, String paramString, Date paramDate);

  public abstract void updateOnlineTime(long paramLong, int paramInt, Date paramDate);

  public abstract long getTotalAccess(long paramLong, Date paramDate1, Date paramDate2);

  public abstract String getMaxAccessMonth(long paramLong, Date paramDate1, Date paramDate2);

  /**
   * Each returned pair holds a user value and a total shown as hours and minutes; the result is
   * null when the DAO returns null.
   */
  public abstract List<String[]> getTotalOnlineTime(long paramLong, Long[] paramArrayOfLong, Date paramDate1, Date paramDate2, int paramInt);

  public abstract List<String[]> getAllTotalOnlineTime(long paramLong, Long[] paramArrayOfLong, Date paramDate1, Date paramDate2, int paramInt);

  public abstract List<LogonLog> getDetail(long paramLong, Long[] paramArrayOfLong, Date paramDate1, Date paramDate2, String paramString);

  public abstract List<LogonLog> getDetail(long paramLong, Long[] paramArrayOfLong, Date paramDate1, Date paramDate2, String paramString, boolean paramBoolean);

  public abstract List<LogonLog> getDetailList(long paramLong, Date paramDate1, Date paramDate2);

  public abstract List<Object[]> getUnlog(long paramLong, Date paramDate1, Date paramDate2);

  public abstract List<Object[]> getUnlog(long paramLong, Date paramDate1, Date paramDate2, boolean paramBoolean);

  /**
   *
   * @param accountId 单位id
   * @param clearMonth 保留月数
   */
  public abstract void clearLog(long accountId, int clearMonth);

  public abstract List<LogonLog> getAllLogonLogs(Long[] paramArrayOfLong, Date paramDate1, Date paramDate2, String paramString)
    throws Exception;

  public abstract void clearLogsBeforeDate(Date paramDate)
    throws Exception;
}
