package com.rentedex.ctp.plugin.sensor.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.rentedex.ctp.plugin.sensor.manager.SensorIntf;
import com.rentedex.ctp.plugin.sysStatusSensor.DiskSpaceSensor;
import com.rentedex.ctp.plugin.sysStatusSensor.OsInfoSensor;

/** The sensor tasks: grouping by interval, and a control command moving a sensor to another collect interval. */
public class TaskTest {

    @Test
    public void groupsSensorsAndMovesOneOnCommand() {
        Task task = Task.getInstance();
        DiskSpaceSensor disk = new DiskSpaceSensor();
        OsInfoSensor os = new OsInfoSensor();
        Map<String, SensorIntf> sensors = new HashMap<String, SensorIntf>();
        sensors.put("diskSpaceSensor", disk);
        sensors.put("osInfoSensor", os);
        task.sortTask(sensors);
        String diskInterval = String.valueOf(disk.collectInterval());
        assertSame(disk, task.getCollectMap().get(diskInterval).get("diskSpaceSensor"));

        Command cmd = new Command();
        cmd.setSn("diskSpaceSensor");
        cmd.setIt("c");
        cmd.setCv("7");
        task.execute(cmd);

        assertEquals(7, disk.collectInterval());
        assertSame(disk, task.getCollectMap().get("7").get("diskSpaceSensor"));
        assertFalse(task.getCollectMap().get(diskInterval).containsKey("diskSpaceSensor"));
    }

    @Test
    public void aCommandForBothIntervalsMovesTheSendIntervalToo() {
        Task task = Task.getInstance();
        OsInfoSensor os = new OsInfoSensor();
        Map<String, SensorIntf> sensors = new HashMap<String, SensorIntf>();
        sensors.put("osInfoSensorBoth", os);
        task.sortTask(sensors);

        Command cmd = new Command();
        cmd.setSn("osInfoSensorBoth");
        cmd.setIt("b");
        cmd.setCv("8");
        cmd.setSv("9");
        task.execute(cmd);

        assertEquals(8, os.collectInterval());
        assertEquals(9, os.sendInterval());
        assertSame(os, task.getSendMap().get("9").get("osInfoSensorBoth"));
    }
}
