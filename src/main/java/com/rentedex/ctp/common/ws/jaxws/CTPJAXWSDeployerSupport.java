package com.rentedex.ctp.common.ws.jaxws;

import java.net.URL;

import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.jaxws.framework.JAXWSDeployer;

/**
 * 把一个 JAX-WS 服务类（@WebService）部署为 Axis2 服务：用 Axis2 自带的 JAXWSDeployer 由类生成 AxisService，
 * 各操作由 JAXWSMessageReceiver 接收。不是 JAX-WS 服务类时为 null。
 */
public class CTPJAXWSDeployerSupport extends JAXWSDeployer {

    public CTPJAXWSDeployerSupport(ConfigurationContext configCtx) {
        this.configCtx = configCtx;
        this.axisConfig = configCtx.getAxisConfiguration();
    }

    public AxisService deployClass(URL location, ClassLoader classLoader, String className) throws Exception {
        return createAxisService(classLoader, className, location);
    }
}
