package com.rentedex.cdp;

import java.io.Serializable;
import java.util.HashMap;

/**
 * push wraps the data with type, time and operator. registerSender and getDataSender choose how
 * each type is delivered.
 */
public interface Connector {
    /**
     * 数据发送
     * @param type 枚举类型
     * @param data  数据集
     */
    void push(int type,HashMap<String,? extends Serializable> data);

    /**
     * 注册数据发送器
     */
    void registerSender(int type, DataSender sender);

    /**
     * 获取数据发送器
     */
    DataSender getDataSender(int type);
}
