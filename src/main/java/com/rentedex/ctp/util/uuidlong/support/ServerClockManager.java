/*
 * Keeps the server clock in the database under a MAC address so that a restart can detect a clock
 * that went backwards. checkServerClock reads the stored time through queryServerClock, which also
 * remembers which local MAC already has a row. reportServerClock then writes the current time
 * under that MAC, or under the one from getMac when none matched, and schedules run to repeat the
 * write at a fixed rate.
 */
package com.rentedex.ctp.util.uuidlong.support;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.uuidlong.IDGenerateException;
import com.rentedex.ctp.util.uuidlong.dao.ServerClock;
import com.rentedex.ctp.util.uuidlong.dao.ServerClockDao;

import java.time.Instant;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.logging.log4j.util.Strings;

public class ServerClockManager implements Runnable {

    private final static Log log = CtpLogFactory.getLog(ServerClockManager.class);

    private final static String SCHEDULE_NAME = "uuidlong-server-clock-schedule";

    /**
     * Set on the startup thread by queryServerClock or reportServerClock and read by run on the
     * scheduler thread. Every report reuses it, so all updates hit the same row.
     */
    private String mac;

    /**
     * 调度的间隔时间，默认一分钟
     */
    private Long scheduleFixedRateTime = 60_000L;

    /**
     * 系统初始化一次并调度每分钟上报服务器时间
     */
    public void reportServerClock() {
        // 服务器初始化时间
        if (Strings.isBlank(mac)) {
            mac = ServerClockAdjustor.bytesToHexString(ServerClockAdjustor.getMac());
        }
        report(mac, ServerClockAdjustor.now());
        //启动时钟上报的定时任务
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(new NamingThreadFactory(SCHEDULE_NAME));
        // The first repeat comes one interval after the startup report. Each call of this method
        // starts another executor.
        scheduledExecutorService.scheduleAtFixedRate(this, scheduleFixedRateTime, scheduleFixedRateTime, TimeUnit.MILLISECONDS);
    }

    public Long getScheduleFixedRateTime() {
        return scheduleFixedRateTime;
    }

    public void setScheduleFixedRateTime(Long scheduleFixedRateTime) {
        this.scheduleFixedRateTime = scheduleFixedRateTime;
    }

    @Override
    public void run() {
        // 定时上报当前时钟
        Long timestamp = Instant.now().toEpochMilli();
        // Uses Instant.now() here, while the startup report and the check use
        // ServerClockAdjustor.now().
        report(mac, timestamp);
    }

    private void report(String mac, Long timestamp) {
        ServerClock sc = new ServerClock();
        sc.setLastClock(timestamp);
        sc.setMacAddress(mac);
        serverClockDao().save(sc);
    }

    public void checkServerClock() {
        log.info("验证本机时钟是否回退");
        ServerClock lastsServerClock = queryServerClock();
        // When no local MAC has a stored clock, as on a first start, the check is skipped.
        if (Objects.isNull(lastsServerClock)) {
            return;
        }
        if (ServerClockAdjustor.now() < lastsServerClock.getLastClock()) {
            throw new IDGenerateException("时钟发生回退,请修正服务器时间");
        }
    }

    public ServerClock queryServerClock() {
        log.info("获取数据中已经存在的时钟");
        // 获取数据库中已经存在的时钟
        String mac = serverClockDao().queryMac(ServerClockAdjustor.getMacs());
        if (Strings.isBlank(mac)) {
            return null;
        }
        // Kept so that later reports update this same row.
        this.mac = mac;
        return serverClockDao().query(mac);
    }

    public ServerClockDao serverClockDao() {
        return (ServerClockDao) AppContext.getBean("serverClockDao");
    }
}
