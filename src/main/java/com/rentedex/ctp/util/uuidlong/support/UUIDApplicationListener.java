/*
 * At system initialization, outside suit deploy mode, throws if the server clock is behind the
 * last stored report, then starts the periodic clock reports.
 */
package com.rentedex.ctp.util.uuidlong.support;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.log.CtpLogFactory;

import org.apache.commons.logging.Log;

/**
 * <p>
 * 系统启动时验证服务器时钟是否回退，并上报服务器时钟
 * </p>
 */
public class UUIDApplicationListener extends AbstractSystemInitializer {

    private final static Log logger = CtpLogFactory.getLog(UUIDApplicationListener.class);

    public UUIDApplicationListener() {
    }

    @Override
    public void initialize() {
        if (!SystemEnvironment.isSuitDeployMode()) {
            logger.info("启动系统后首先验证时钟有没有回退");
            // The check must run before reporting, because the fresh report would otherwise
            // overwrite the stored time it compares against.
            serverClockManager().checkServerClock();
            serverClockManager().reportServerClock();
        }
    }


    private ServerClockManager serverClockManager() {
        return (ServerClockManager) AppContext.getBean("serverClockManager");
    }
}
