package com.rentedex.ctp.cluster.enums;

/**
 * @title 集群节点模式
 */
public enum NodeModel {

    /**  集群模式 */
    CLUSTER,

    /**  单机模式 */
    SINGLE;
}
