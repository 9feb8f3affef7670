package com.rentedex.ctp.util.uuidlong.dao;

import java.util.List;

/**
 * Keeps one last-reported clock per MAC address; save overwrites any earlier value for that MAC.
 */
public interface ServerClockDao {

    /**
     * 保存服务器时间
     *
     * @param entity 服务器时间实体
     */
    void save(ServerClock entity);

    /**
     * 根据mac地址查询ServerClock
     *
     * @param mac mac地址
     * @return com.rentedex.ctp.util.uuidlong.dao.ServerClock
     */
    ServerClock query(String mac);

    /**
     * 返回第一个在数据库中已有记录的mac地址
     *
     * @param macs 所有的macs
     * @return java.lang.String
     */
    String queryMac(List<String> macs);

}
