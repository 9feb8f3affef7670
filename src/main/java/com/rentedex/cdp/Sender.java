/*
 * Posts a list of queued records to data/actionlogs in one call. An unsuccessful result is only
 * logged, and exceptions from the client propagate to the dispatch thread.
 */
package com.rentedex.cdp;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 批量发送数据到CDP服务。
 */
class Sender {
	private CDPRestClient client = new CDPRestClient();
    protected static final Log LOG = CtpLogFactory.getLog(Sender.class);
	public void send(List pushReq) {
		Map result = client.post("data/actionlogs", pushReq, Map.class);
        if (!Boolean.TRUE.equals(result.get("success"))) {
            LOG.error("数据发送失败：" + pushReq + "  " + result);
        } else if (LOG.isDebugEnabled()) {
            LOG.debug("数据发送成功：" + pushReq);
        }
	}
}
