package com.rentedex.ctp.event.serialize;

import java.sql.SQLException;
import java.util.List;

/**
 * 事件持久化
 */
public interface EventStore {

    void init() throws SQLException;

    void save(EventSerialize event);

    void remove(EventSerialize event);

    void removeAll();

    void markFail(EventSerialize event);

    void markAllFail();

    /**
     * pageIndex counts from zero; a page with no stored rows ends paging in reloadRetryEvent.
     */
    List<EventSerialize> list(int pageIndex);

    void reloadRetryEvent();

    void destroy();

}
