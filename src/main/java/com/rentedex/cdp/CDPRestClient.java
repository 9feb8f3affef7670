/*
 * REST client for the CDP service. The no-argument constructor reads schema, host and port from
 * the cdp.service.* system properties, and the other takes a full URL.
 */
package com.rentedex.cdp;

import com.rentedex.client.SpringRestClient;
import com.rentedex.ctp.common.constants.SystemProperties;

/**
 * 上报CDP客户端
 */
public class CDPRestClient extends SpringRestClient {
    public CDPRestClient() {
        SystemProperties sp = SystemProperties.getInstance();
        String schema = sp.getProperty("cdp.service.schema");
        String host = sp.getProperty("cdp.service.host");
        String port = sp.getProperty("cdp.service.port");
        super.init(schema, host, port);
    }

    public CDPRestClient(String url) {
        super(url);
    }
}
