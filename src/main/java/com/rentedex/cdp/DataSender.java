/*
 * Sends one record map; implementations are registered per type and picked by
 * AbstractConnector.getDataSender.
 */
package com.rentedex.cdp;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.io.Serializable;
import java.util.HashMap;

public interface DataSender {
    /**
     * 数据发送
     * @param data 数据集
     */
    void send(HashMap<String,? extends Serializable> data) throws BusinessException;
}
