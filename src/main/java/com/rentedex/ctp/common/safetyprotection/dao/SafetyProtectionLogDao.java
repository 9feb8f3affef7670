package com.rentedex.ctp.common.safetyprotection.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.safetyprotection.SafetyProtectionLog;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 安全保护日志对象DAO接口
 * * **/
public interface SafetyProtectionLogDao {

    /**
     * 保存
     * @param safetyProtectionLog
     */
    void save(SafetyProtectionLog safetyProtectionLog);

    /**
     * 查询日志列表
     * @param map
     * @param flipInfo
     * @return 日志集合
     */
    List<SafetyProtectionLog> selectLog(Map map, FlipInfo flipInfo);


    /**
     * 统计登录日志
     * @param map
     * @param flipInfo
     * @return 登录日志集合
     */
    List<Object[]> statisticLogonLog(Map map, FlipInfo flipInfo);

    /**
     * 获取登录失败的帐号数
     * @param map
     * @return 登录失败的帐号数
     * @throws BusinessException 业务异常
     */
    int getFailedAccountNumber(Map map) throws BusinessException;

    /**
     * 获取锁定的帐号数
     * @param map
     * @return 锁定的帐号数
     * @throws BusinessException 业务异常
     */
    int getLockAccountNumber(Map map) throws BusinessException;

    /**
     * 获取非法访问数
     * @param map
     * @return 非法访问数
     * @throws BusinessException 业务异常
     */
    int getUnauthorizedAccessNumber(Map map) throws BusinessException;

    /**
     * 获取登录失败数
     * @return 登录失败数
     * @throws BusinessException 业务异常
     */
    int getLoginFailedNumber(Map map) throws BusinessException;

    /**
     * 登录失败数是否超过阈值
     * @param map
     * @param threshold
     * @return true-超过阈值 false-未超过阈值
     * @throws BusinessException
     */
    boolean loginFailNumberExceedThreshold(Map map, int threshold) throws BusinessException;

    /**
     * 维护日志数据
     * @param date 日期
     */
    void deleteLogs(Date date);
}
