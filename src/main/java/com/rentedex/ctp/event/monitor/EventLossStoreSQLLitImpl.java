/*
 * Stores lost-event monitor records in a local SQLite table named event_loss and reads them back
 * as EventMonitorItem objects. init opens one connection held in a static field, so every instance
 * shares it, creates the table if needed, and turns auto-commit off. Because of that, each write
 * method ends with its own commit. The two list methods turn result rows into items, newest first.
 * destroy closes the shared connection, so init must run before any other call.
 */
package com.rentedex.ctp.event.monitor;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.event.sqllit.SQLLitUtils;
import com.rentedex.ctp.util.UUIDLong;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.PostConstruct;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.springframework.stereotype.Component;

/**
 * 保存丢失事件数据 实现
 */
@Component
public class EventLossStoreSQLLitImpl implements EventLossStore {

    private static final Log logger = CtpLogFactory.getLog(EventLossStoreSQLLitImpl.class);

    /**
     * Static, so a second instance's init replaces the connection every instance uses.
     */
    private static Connection connection;


    @PostConstruct
    @Override
    public void init() throws SQLException {
        connection = SQLLitUtils.getConnection("event.db");
        // 创建表
        String sql = "create table IF NOT EXISTS event_loss(id NUMERIC,event_name TEXT, num INTEGER, type TEXT, time NUMERIC)";
        // The table is created before auto-commit is turned off, so the CREATE statement is not
        // left in an open transaction.
        SQLLitUtils.createTable(connection,sql);
        // From here on nothing is persisted until commit; every write method below commits in its
        // finally block for that reason.
        connection.setAutoCommit(false);
    }

    @Override
    public void save(EventMonitorItem item) {
        try {
            // Each row gets a fresh id from UUIDLong. The enum is stored by name() and the end
            // time as epoch milliseconds. The list methods depend on this layout when they rebuild
            // items.
            SQLLitUtils.execute(connection, "insert into event_loss(id,event_name,num,type,time) values(?,?,?,?,?)",Arrays.asList(new Object[]{UUIDLong.longUUID(), item.getEventName(),item.getCount(),item.getItem().name(),item.getEndTime().getTime()}));
        } catch (SQLException e) {
            logger.error("save error!", e);
        }finally {
            try {
                // The commit also runs after a failed insert, so any statements that did succeed
                // in the open transaction are written.
                connection.commit();
            } catch (SQLException e) {
                logger.error("commit error!", e);
            }
        }
    }

    @Override
    public void saveList(List<EventMonitorItem> items) {
        try {
            // An empty or null list skips the batch, but the finally block still commits.
            if (CollectionUtils.isNotEmpty(items)){
                List<List<Object>> params = new ArrayList<>();
                for (EventMonitorItem item : items) {
                    // Builds the same five-column row as save, one parameter list per item.
                    List<Object> list = Arrays.asList(new Object[]{UUIDLong.longUUID(), item.getEventName(),item.getCount(),item.getItem().name(),item.getEndTime().getTime()});
                    params.add(list);
                }
                // All rows go in one batch call and are committed together in the finally block
                // below.
                SQLLitUtils.executeBatch(connection, "insert into event_loss(id,event_name,num,type,time) values(?,?,?,?,?)",params);
            }
        } catch (SQLException e) {
            logger.error("saveList error!", e);
        }finally {
            try {
                connection.commit();
            } catch (SQLException e) {
                logger.error("commit error!", e);
            }
        }
    }

    @Override
    public List<EventMonitorItem> list() {
        try {
            // There is no filter, and order by time desc returns the newest end times first.
            List<Map<String, Object>> list = SQLLitUtils.select(connection, "select id,event_name,num,type,time from event_loss order by time desc", null);
            if (CollectionUtils.isNotEmpty(list)){
                List<EventMonitorItem> items = new ArrayList<>();
                for (Map<String, Object> map : list) {
                    // Rows with no type or event name are skipped rather than turned into partial
                    // items.
                    if (map.get("type") == null || map.get("event_name") == null){
                        continue;
                    }
                    EventMonitorItem item = new EventMonitorItem();
                    // valueOf needs the stored text to match a constant name exactly, as save and
                    // saveList write it with name().
                    item.setItem(EventMonitorItemEnum.valueOf(String.valueOf(map.get("type"))));
                    item.setEventName(String.valueOf(map.get("event_name")));
                    // A null num becomes 0, and a null time becomes epoch 0 through the "0"
                    // default.
                    item.setCount(Long.valueOf(Objects.toString(map.get("num"), "0")));
                    item.setEndTime(new Date(Long.valueOf(Objects.toString(map.get("time"), "0"))));
                    items.add(item);
                }
                return items;
            }
        } catch (SQLException e) {
            logger.error("list error!", e);
        }
        return new ArrayList<>();
    }

    @Override
    public List<EventMonitorItem> list(EventMonitorItemEnum itemEnum) {
        try {
            // The query does not select type, because the where clause already fixes it to the
            // argument's name.
            List<Map<String, Object>> list = SQLLitUtils.select(connection, "select id,event_name,num,time from event_loss where type = ? order by time desc", Arrays.asList(new Object[]{itemEnum.name()}));
            if (CollectionUtils.isNotEmpty(list)){
                List<EventMonitorItem> items = new ArrayList<>();
                for (Map<String, Object> map : list) {
                    EventMonitorItem item = new EventMonitorItem();
                    // The type is taken from the argument, not from the row.
                    item.setItem(itemEnum);
                    item.setEventName(String.valueOf(map.get("event_name")));
                    item.setCount(Long.valueOf(String.valueOf(map.get("num"))));
                    item.setEndTime(new Date(Long.valueOf(String.valueOf(map.get("time")))));
                    items.add(item);
                }
                return items;
            }
        } catch (SQLException e) {
            logger.error("list error!", e);
        }
        return new ArrayList<>();
    }

    @Override
    public void remove(EventMonitorItemEnum itemEnum) {
        try {
            // Removes every row whose stored name equals the given constant's name(), then commits
            // in the finally block.
            SQLLitUtils.execute(connection, "delete from event_loss where type = ?", Arrays.asList(new Object[]{itemEnum.name()}));
        } catch (SQLException e) {
            logger.error("remove error!", e);
        }finally {
            try {
                connection.commit();
            } catch (SQLException e) {
                logger.error("commit error!", e);
            }
        }
    }

    @Override
    public void removeAll() {
        try {
            SQLLitUtils.execute(connection, "delete from event_loss", null);
        } catch (SQLException e) {
            logger.error("removeAll error!", e);
        }finally {
            try {
                connection.commit();
            } catch (SQLException e) {
                logger.error("commit error!", e);
            }
        }
    }

    @Override
    public void destroy() {
        // Closes the static connection shared by all instances; any later call would use a closed
        // connection.
        SQLLitUtils.closeConnection(connection);
    }
}
