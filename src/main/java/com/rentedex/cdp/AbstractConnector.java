/*
 * Routes a record to a DataSender chosen by its integer type. Senders registered by type live in
 * one static map shared by every connector instance. getDataSender falls back to a built-in sender
 * that posts a single record over REST. Subclasses decide whether that sender is active by setting
 * isEnabled.
 */
package com.rentedex.cdp;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 连接器抽象基类
 */
public abstract class AbstractConnector {
    protected static final String FIELD_DATA = "data";
	protected static final String FIELD_OPERATOR = "operator";
	protected static final String FIELD_TYPE = "type";
    protected static final String FIELD_CREATE_DATE = "createDate";
	protected static final Log LOG = CtpLogFactory.getLog(AbstractConnector.class);
	protected boolean isEnabled = false;
    /**
     * Static, so a sender registered through any connector is seen by all of them; registering the
     * same type again replaces the earlier sender.
     */
    private static Map<Integer,DataSender> dataSenderRegistry = new HashMap<>();

    /**
     * 注册数据发送器
     */
    public void registerSender(int type, DataSender sender) {
        dataSenderRegistry.put(type, sender);
    }
    /**
     * 获取数据发送器
     */
    public DataSender getDataSender(int type) {
        DataSender dataSender = dataSenderRegistry.get(type);
        return dataSender != null ? dataSender : getDefaultDataSender();
    }
    /**
     * 获取默认数据发送器
     */
    protected DataSender getDefaultDataSender() {
        return defaultDataSender;
    }
    private DataSender defaultDataSender = new DataSender() {
        private CDPRestClient client = new CDPRestClient();
        @Override
        public void send(final HashMap<String, ? extends Serializable> data) throws BusinessException {
            // isEnabled is false until a subclass sets it, and while it is false records are only
            // logged at debug level.
            if (isEnabled) {
                // Builds a path such as data/actionlog?type=3&createDate=...&operator=... from the
                // record's own fields. Values are appended unencoded, a missing one gives the text
                // null, and only the nested data field goes in the body.
                StringBuilder path = new StringBuilder("data/actionlog");
                path.append("?type=").append(data.get(FIELD_TYPE));
                path.append("&createDate=").append(data.get(FIELD_CREATE_DATE));
                path.append("&operator=").append(data.get(FIELD_OPERATOR));
                Map result = client.post(path.toString(), data.get(FIELD_DATA), Map.class);
                if (!Boolean.TRUE.equals(result.get("success"))) {
                    LOG.error("数据发送失败：" + data + "  " + result);
                }
                LOG.debug("数据发送成功：" + data);
            } else {
                LOG.debug("CDP未启用，忽略数据发送。");
            }
        }
    };
}
