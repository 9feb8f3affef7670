/*
 * Stores one last-seen clock per MAC address in the uuidlong_server_clock table through JDBCAgent.
 * save upserts the row. query and queryMac first call createTable, which probes the table with a
 * count query and creates it only when that probe fails. Exceptions inside each method's try block
 * are logged, not rethrown, so callers get an empty or null result instead of an error. Each
 * method opens its own agent and closes it in finally.
 */
package com.rentedex.ctp.util.uuidlong.dao.impl;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.uuidlong.dao.ServerClock;
import com.rentedex.ctp.util.uuidlong.dao.ServerClockDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.logging.log4j.util.Strings;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class ServerClockDaoImpl extends HibernateDaoSupport implements ServerClockDao {

    private final static Log log = CtpLogFactory.getLog(ServerClockDaoImpl.class);

    @Override
    public void save(ServerClock entity) {
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            List params = new ArrayList();
            params.add(entity.getMacAddress());
            params.add(entity.getLastClock());
            params.add(entity.getLastClock());
            // last_clock is bound twice, once for the insert and once for the ON DUPLICATE KEY
            // UPDATE branch, so an existing row for the MAC is overwritten with the new time.
            int nums = agent.execute("insert into uuidlong_server_clock(mac_address, last_clock) values(?, ?) ON DUPLICATE KEY UPDATE last_clock = ?", params);
            if (nums < 0) {
                log.error("时钟上报失败", new BusinessException("时钟上报失败"));
            }
        } catch (Exception e) {
            log.error("时钟上报失败", e);
        } finally {
            agent.close();
        }
    }

    @Override
    public ServerClock query(String mac) {
        // A blank MAC is only logged; the lookup still runs with it.
        if (Strings.isBlank(mac)) {
            log.error("无法获取本机MAC地址，请换一个真实机器测试");
        }
        createTable();
        JDBCAgent agent = new JDBCAgent(true, false);
        ServerClock serverClock = new ServerClock();
        try {
            agent.execute("select u.mac_address, u.last_clock from uuidlong_server_clock u where u.mac_address = ?", mac);
            List result = agent.resultSetToList();
            // With no row, the returned ServerClock has null fields. This method returns an object
            // even when the query fails.
            if (!result.isEmpty()) {
                Map<String, Object> r = (Map) result.get(0);
                if (r.containsKey("mac_address") && Objects.nonNull(r.get("mac_address"))) {
                    serverClock.setMacAddress(r.get("mac_address").toString());
                }
                if (r.containsKey("last_clock") && Objects.nonNull(r.get("last_clock"))) {
                    serverClock.setLastClock(Long.parseLong(r.get("last_clock").toString()));
                }
            }
        } catch (Exception e) {
            log.error("查询时钟失败", e);
        } finally {
            agent.close();
        }
        return serverClock;
    }

    @Override
    public String queryMac(List<String> macs) {
        // An empty list returns null without touching the database.
        if (macs.isEmpty()) {
            return null;
        }
        createTable();
        JDBCAgent agent = new JDBCAgent(true, false);
        try {
            // Tries the MACs in list order on one agent, and the first that has a row wins. Null
            // means none matched or a query failed.
            for (String mac : macs) {
                agent.execute("select s.mac_address from uuidlong_server_clock s where s.mac_address = ?", mac);
                List result = agent.resultSetToList();
                if (!result.isEmpty()) {
                    return mac;
                }
            }
        } catch (Exception e) {
            log.error("查询MAC失败", e);
        } finally {
            agent.close();
        }
        return null;
    }

    private void createTable() {
        if (!existedTable()) {
            JDBCAgent agent = new JDBCAgent(true, true);
            try {
                agent.execute("CREATE TABLE `uuidlong_server_clock`  (\n" +
                        "  `mac_address` varchar(255) NOT NULL,\n" +
                        "  `last_clock` bigint(0) NOT NULL,\n" +
                        "  PRIMARY KEY (`mac_address`) USING BTREE\n" +
                        ") ENGINE = InnoDB");
            } catch (Exception e) {
                log.error("创建表异常", e);
            } finally {
                agent.close();
            }
        }
    }

    private boolean existedTable() {
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            // Any exception from this probe counts as a missing table.
            agent.execute("select count(1) from uuidlong_server_clock");
        } catch (Exception e) {
            return false;
        } finally {
            agent.close();
        }
        return true;
    }
}
