package com.rentedex.ctp.common;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;

import com.rentedex.ctp.common.log.CtpLogFactory;

/**
 * The server's state: a shutdown announced with a message (the licence's end, or a node told so by the
 * cluster); with autoExit the server stops when the minutes have passed.
 */
public final class ServerState {

    private static final Log LOGGER = CtpLogFactory.getLog(ServerState.class);

    private static final ServerState INSTANCE = new ServerState();

    private Timer timer;

    private ServerState() {
    }

    public static ServerState getInstance() {
        return INSTANCE;
    }

    public synchronized void setStateShutdown(int minutes, String comment, boolean autoExit) {
        LOGGER.warn("server shuts down in " + minutes + " minutes: " + comment);
        if (autoExit && timer == null) {
            timer = new Timer("ServerStateShutdown", true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    LOGGER.warn("server shutdown: " + comment);
                    System.exit(0);
                }
            }, minutes * 60L * 1000L);
        }
    }
}
