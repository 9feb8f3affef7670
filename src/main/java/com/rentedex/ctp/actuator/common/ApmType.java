package com.rentedex.ctp.actuator.common;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The state of APM monitoring, shared by the REST resource and the monitor tasks: whether it is on
 * (status 1), until when (dateLong, ms), the monitor types asked for with their period in seconds,
 * and the folder the snapshots are written to.
 */
public final class ApmType {
    public static volatile int status = 0;
    public static volatile long dateLong = 0;
    public static final Map<String, Integer> apmTypeMap = new ConcurrentHashMap<String, Integer>();
    public static String monitorFilePath = System.getProperty("java.io.tmpdir") + File.separator + "apm";

    private ApmType() {
    }
}
