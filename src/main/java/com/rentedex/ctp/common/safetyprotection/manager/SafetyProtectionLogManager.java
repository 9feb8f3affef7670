package com.rentedex.ctp.common.safetyprotection.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.safetyprotection.SafetyProtectionLog;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Map;

/**
 * 安全保护日志管理接口
 * * **/
public interface SafetyProtectionLogManager {

    /**
     * 保存日志
     * @param safetyProtectionLog
     */
    void save(SafetyProtectionLog safetyProtectionLog);

    /**
     * 保存异常登录日志
     * @param ip ip
     * @param failureTimes 失败次数
     * @param type  处理结果 提示失败 锁定
     */
    void saveAbnormalLoginLog(String ip, Integer failureTimes, Integer type);

    /**
     * 查询日志列表
     * @param flipInfo
     * @param map
     * @return 日志集合
     * @throws BusinessException 业务异常
     */
    FlipInfo selectLog(FlipInfo flipInfo, Map map) throws BusinessException;

    /**
     * 统计登录日志
     * @param flipInfo
     * @param map
     * @return 登录日志集合
     * @throws BusinessException 业务异常
     */
    FlipInfo statisticLogonLog(FlipInfo flipInfo, Map map) throws BusinessException;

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
     * @param map
     * @return 登录失败数
     * @throws BusinessException 业务异常
     */
    int getLoginFailedNumber(Map map) throws BusinessException;

    /**
     * 登录失败数是否超过阈值
     * @param map
     * @param threshold
     * @return 登录失败数是否超过阈值
     * @throws BusinessException 业务异常
     */
    boolean loginFailNumberExceedThreshold(Map map, int threshold) throws BusinessException;

    /**
     * 定时维护日志数据
     */
    void deleteLogs();
}
