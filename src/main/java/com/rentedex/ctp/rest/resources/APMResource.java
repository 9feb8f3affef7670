/*
 * Exposes GET endpoints under "apm" that switch shared health monitoring on and off and register
 * service types with a polling period in seconds. All state lives in static ApmType fields: a
 * status flag, an expiry timestamp and a map from type to period. start must run first, because
 * both registration endpoints refuse requests unless the flag is 1 and the timestamp check passes.
 * stop clears that state and cancels the timer, and every reply is returned as JSON.
 */
package com.rentedex.ctp.rest.resources;

import com.alibaba.fastjson.JSONObject;
import com.rentedex.ctp.actuator.common.ApmType;
import com.rentedex.ctp.actuator.common.ServerResponse;
import com.rentedex.ctp.actuator.service.MonitorService;
import com.rentedex.ctp.actuator.service.impl.MonitorServiceImpl;
import com.rentedex.ctp.actuator.util.DateTimeUtil;
import com.rentedex.ctp.actuator.util.TimerHolderPro;

import java.io.File;
import java.util.Date;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

import org.apache.commons.lang.StringUtils;

@Path("apm")
public class APMResource extends BaseResource {

    /**
     * 开启APM健康监测，初始化监测时效
     */
    @GET
    @Path("health/start")
    public String start() {
        try {
            // Setting the flag and timestamp is what lets the registration endpoints pass their
            // checks; the type map and timer are left as they were.
            ApmType.status = 1;

            //每次开启，初始化时效
            ApmType.dateLong = DateTimeUtil.addDate();

            ServerResponse response = null;

            // 判断文件存储路径是否存在，不存在创建
            String path = ApmType.monitorFilePath;
            File mkdir = new File(path);
            // The reply names the created path only when the directory was missing.
            if (!mkdir.exists()) {
                mkdir.mkdirs();
                response = ServerResponse.createBySuccessMessage("服务已开启，时效为 4 小时",
                        "开启状态:" + ApmType.status + "时长:" + ApmType.dateLong + "执行创建文件:" + path);
            } else {
                response = ServerResponse.createBySuccessMessage("服务已开启，时效为 4 小时",
                        "开启状态:" + ApmType.status + "时长:" + ApmType.dateLong);
            }
            return _serverResponseToJson(response);
        } catch (Exception e) {
            ServerResponse response = ServerResponse.createByErrorCodeMessage(1, "服务器繁忙，请稍后再试");
            return _serverResponseToJson(response);
        }

    }

    /**
     * 按指定频率（秒）监测单一类型的服务
     */
    @GET
    @Path("health/{monitorType}/{period}")
    public String getHealth(@PathParam("monitorType") String monitorType, @PathParam("period") int period) {
        //判断总开关是否开启
        if (ApmType.status != 1) {

            ServerResponse response = ServerResponse.createByErrorMsg("服务未开启，请开启相关服务", monitorType);
            return _serverResponseToJson(response);
        }

        //判断时效是否已过期
        if (!DateTimeUtil.compareDate(ApmType.dateLong, new Date().getTime())) {

            ServerResponse response = ServerResponse.createByErrorMsg("服务时效性超时，请重新开启服务", monitorType);
            return _serverResponseToJson(response);
        }

        // Stores or overwrites this type's period, then restarts monitoring for every registered
        // type.
        int result = __getResult(period, monitorType);

        // Only a positive result counts as success; zero or negative falls through to the busy
        // error.
        if (result > 0) {
            ServerResponse response = ServerResponse.createBySuccessMessage(monitorType + " 监测任务，监测频率 " + period + " 秒,已配置成功", ApmType.monitorFilePath);
            return _serverResponseToJson(response);
        }


        ServerResponse response = ServerResponse.createByErrorMsg("监测服务繁忙，请稍后再试,开启状态:" + ApmType.status + "时长:" + ApmType.dateLong, monitorType);
        return _serverResponseToJson(response);

    }

    /**
     * 按指定频率（秒）监测多个类型的服务，类型之间以分号分隔
     */
    @GET
    @Path("healths/{period}")
    public String getHealths(@PathParam("period") int period, @QueryParam("monitorType") String monitorType) {
        //判断总开关是否开启
        if (ApmType.status != 1) {

            ServerResponse response = ServerResponse.createByErrorMsg("服务未开启，请开启相关服务", monitorType);
            return _serverResponseToJson(response);
        }

        //判断时效是否已过期
        if (!DateTimeUtil.compareDate(ApmType.dateLong, new Date().getTime())) {

            ServerResponse response = ServerResponse.createByErrorMsg("服务时效性超时，请重新开启服务", monitorType);
            return _serverResponseToJson(response);
        }

        int result = 0;
        // Input without a semicolon, including a single type or null, registers nothing and leaves
        // result at 0, giving the error reply; blank pieces such as the middle of "a;;b" are
        // skipped.
        if (monitorType != null && monitorType.indexOf(";") != -1) {
            String[] monitors = monitorType.split(";");
            for (String monitor : monitors) {
                if (StringUtils.isNotBlank(monitor)) {
                    int monitorResult = __getResult(period, monitor);
                    // Once any type returns zero or less, result stays -1: returns 2, 0, 3 give 2,
                    // then -1, then -1, so the request fails while earlier types remain
                    // registered.
                    result = (result < 0 || monitorResult <= 0) ? -1 : monitorResult;
                }
            }
        }


        if (result > 0) {
            ServerResponse response = ServerResponse.createBySuccessMessage(monitorType + " 多个监测任务，监测频率 " + period + " 秒,已配置成功", ApmType.monitorFilePath);
            return _serverResponseToJson(response);
        }


        ServerResponse response = ServerResponse.createByErrorMsg("多个监测服务繁忙，请稍后再试,开启状态:" + ApmType.status + "时长:" + ApmType.dateLong, monitorType);
        return _serverResponseToJson(response);

    }

    //获取最终结果说明
    private int __getResult(int period, String monitor) {
        //指定放入 服务type  监测 频率
        ApmType.apmTypeMap.put(monitor, period);
        //判断不为空，已有监测配置
        if (ApmType.apmTypeMap.size() > 0) {
            TimerHolderPro.destroy();
            TimerHolderPro.init();
        }

        //获取最新方法执行结果
        int result = 0;
        // Each pass overwrites result, so only the last entry in the map's iteration order decides
        // the return value.
        for (Map.Entry<String, Integer> apm : ApmType.apmTypeMap.entrySet()) {
            MonitorService monitorService = new MonitorServiceImpl();
            //循环MAP里面所有值，调用监控方法
            result = monitorService.realTimeMonitor(apm.getKey(), apm.getValue(), ApmType.dateLong);
        }
        return result;
    }

    /**
     * 关闭APM健康监测
     */
    @GET
    @Path("health/stop")
    public String stop() {
        try {
            // Clearing the flag makes the registration endpoints reject requests, and clearing the
            // map means a later start begins with no types.
            ApmType.status = 0;
            ApmType.dateLong = 0;
            ApmType.apmTypeMap.clear();
            //执行关闭,取消当前正在执行的timer
            TimerHolderPro.destroy();
            ServerResponse response = ServerResponse.createBySuccessMessage("服务已关闭", "");

            return _serverResponseToJson(response);
        } catch (Exception e) {
            ServerResponse response = ServerResponse.createByErrorCodeMessage(1, "服务器繁忙，请稍后再试,开启状态:" + ApmType.status + "时效为:" + ApmType.dateLong);

            return _serverResponseToJson(response);
        }

    }


    //返回统一JSON类型的说明
    private String _serverResponseToJson(ServerResponse response) {
        // fastjson builds the JSON from the response object's getters.
        return JSONObject.toJSONString(response);
    }


}
