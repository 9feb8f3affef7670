/*
 * Persists events as rows of a local SQLite table so they can be dispatched again later. save
 * writes a pending row with state 0, markFail and markAllFail set rows to state 1, and remove and
 * removeAll delete rows. All methods share one static connection opened by init, which must run
 * first, and each operation commits after it runs. reloadRetryEvent reads pending rows page by
 * page through list, rebuilds each event by reflection from its stored class name and text, fires
 * it through EventDispatcher, and then clears the whole table.
 */
package com.rentedex.ctp.event.serialize;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.event.sqllit.SQLLitUtils;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.PostConstruct;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.springframework.stereotype.Component;

@Component
public class EventStoreSQLLitImpl implements EventStore {

    private static final Log logger = CtpLogFactory.getLog(EventStoreSQLLitImpl.class);

    /**
     * Static, so every instance uses the connection most recently opened by init; destroy closes
     * it.
     */
    private static Connection connection;

    private static final String saveSQL = "insert into event_info(id,event_name,json,state,time) values(?,?,?,?,?)";
    private static final String deleteSQL = "delete from event_info where id = ?";
    private static final String deleteAllSQL = "delete from event_info";
    private static final String markFailSQL = "update event_info set state = 1 where id = ?";
    private static final String markFailAllSQL = "update event_info set state = 1 where state = 0";

    /**
     * Caches classes by stored class name so each name is resolved with Class.forName only once
     * per instance.
     */
    private Map<String,Class> clsMap = new HashMap<>();

    @PostConstruct
    public void init() throws SQLException {
        connection = SQLLitUtils.getConnection("event.db");
        SQLLitUtils.createTable(connection,"create table IF NOT EXISTS event_info(id NUMERIC,event_name TEXT, json TEXT, state INTEGER, time NUMERIC)");
        // Turned off only after the table exists, so the create statement runs under JDBC's
        // default auto-commit; later statements are committed explicitly.
        connection.setAutoCommit(false);
    }

    @Override
    public void save(EventSerialize event) {
        // Column order matches saveSQL: id, concrete class name (used later to rebuild the event),
        // serialized text, state 0 for pending, and the save time in epoch milliseconds.
        List<Object> obj = Arrays.asList(new Object[]{event.getId(),event.getClass().getName(),event.serialize(),0,new Date().getTime()});
        executeSQL(obj,saveSQL,"save");
    }

    @Override
    public void remove(EventSerialize event) {
        List<Object> obj = Arrays.asList(new Object[]{event.getId()});
        executeSQL(obj,deleteSQL,"remove");
    }

    @Override
    public void removeAll() {
        executeSQL(null,deleteAllSQL,"removeAll");
    }

    @Override
    public void markFail(EventSerialize event) {
        List<Object> obj = Arrays.asList(new Object[]{event.getId()});
        executeSQL(obj,markFailSQL,"markFail");
    }

    @Override
    public void markAllFail() {
        executeSQL(null,markFailAllSQL,"markFailAll");
    }

    /**
     * A SQLException from preparing the statement is logged and swallowed here; failures during
     * execution arrive wrapped in RuntimeException by SQLLitUtils.execute and propagate. In both
     * cases the finally block still commits. A null list runs the statement with nothing bound.
     */
    private void executeSQL(List<Object> obj,String exeSQL,String methodName){
        try {
            SQLLitUtils.execute(connection, exeSQL, obj);
        }catch (SQLException e){
            logger.error(methodName + " error!" ,e);
        }finally {
            try {
                connection.commit();
            } catch (SQLException ex) {
                logger.error("commit error!",ex);
            }
        }
    }

    @Override
    public List<EventSerialize> list(int pageIndex) {
        try {
            // Pages hold 100 pending rows, oldest first; for example, pageIndex 2 gives offset
            // 200, which covers rows 201 to 300.
            List<Map<String, Object>> list = SQLLitUtils.select(connection, "select id,event_name,json,state,time from event_info where state = 0 order by time asc limit 100 offset " + (pageIndex * 100), null);
            if (CollectionUtils.isNotEmpty(list)) {
                List<EventSerialize> items = new ArrayList<>();
                Iterator<Map<String, Object>> iterator = list.iterator();
                while (iterator.hasNext()) {
                    Map<String, Object> map = iterator.next();

                    // A null id becomes 0.
                    Long id = Long.valueOf(Objects.toString(map.get("id"),"0"));
                    String eventName = String.valueOf(map.get("event_name"));
                    String json = String.valueOf(map.get("json"));

                    try {
                        Class cls = clsMap.get(eventName);
                        if(cls == null){
                            cls = Class.forName(eventName);
                            clsMap.put(eventName,cls);
                        }

                        // Each stored class must declare a constructor that takes one Object. The
                        // id is set before deserialize fills in the rest, and a row that fails
                        // either step is logged and left out of the page.
                        Constructor constructor = cls.getDeclaredConstructor(Object.class);
                        EventSerialize item = (EventSerialize) constructor.newInstance(new Object());
                        item.setId(id);

                        boolean suc = item.deserialize(json);
                        if(suc) {
                            items.add(item);
                        }else{
                            logger.error("反序列化失败!");
                        }
                    }catch (Exception e){
                        logger.error("反序列化事件异常!",e);
                    }
                }
                return items;
            }
        }catch (SQLException e){
            logger.error("list error!",e);
        }finally {
            try {
                connection.commit();
            } catch (SQLException ex) {
                logger.error("commit error!",ex);
            }
        }
        // Returned both for an empty page and after a query error, so the result alone does not
        // tell them apart.
        return new ArrayList<>();
    }

    @Override
    public void reloadRetryEvent() {
        try {
            int page = 0;
            // Pages until a page holds no stored rows; a page whose rows all fail to rebuild is
            // skipped.
            List<EventSerialize> list = list(page++);
            // page has already been advanced, so page - 1 is the index of the page just read.
            while (list.size() > 0 || hasRows(page - 1)) {
                logger.info("重新分发事件" + list.size() + "条");
                for (EventSerialize event : list) {
                    EventDispatcher.fireEvent((Event)event);
                }
                list = list(page++);
            }
        }catch (Exception e){
            logger.error("重新分发持久化的丢失事件异常!",e);
        }finally {
            // Runs even if dispatch throws, so every row, pending or failed, is deleted after one
            // pass.
            removeAll();
        }
    }

    private boolean hasRows(int pageIndex) {
        try {
            // Probes only the first row of the page, at offset pageIndex * 100 with limit 1. A
            // failed query yields false, which ends paging.
            return CollectionUtils.isNotEmpty(SQLLitUtils.select(connection, "select id from event_info where state = 0 order by time asc limit 1 offset ?", Arrays.asList(new Object[]{pageIndex * 100})));
        } catch (SQLException e) {
            logger.error("list error!", e);
            return false;
        } finally {
            try {
                connection.commit();
            } catch (SQLException ex) {
                logger.error("commit error!", ex);
            }
        }
    }

    @Override
    public void destroy() {
        SQLLitUtils.closeConnection(connection);
    }

}
