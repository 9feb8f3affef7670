package com.rentedex.ctp.event.monitor;

import java.sql.SQLException;
import java.util.List;

/**
 * 处理丢失事件数据的接口
 */
public interface EventLossStore {

    /**启动时，获取连接*/
    public void init() throws SQLException;

    /**保存一条事件监控项信息*/
    public void save(EventMonitorItem eventMonitorItem) ;

    /**保存多条事件监控项信息*/
    public void saveList(List<EventMonitorItem> eventMonitorItem);

    /**获取所有事件监控项信息*/
    public List<EventMonitorItem> list();

    /**获取对应类型 事件监控项信息*/
    public List<EventMonitorItem> list(EventMonitorItemEnum itemEnum);

    /**删除对应类型 事件监控项信息*/
    public void remove(EventMonitorItemEnum itemEnum);

    /**删除所有事件监控项信息*/
    public void removeAll() ;

    /**销毁时关闭 连接*/
    public void destroy();
}
