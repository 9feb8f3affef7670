package com.rentedex.ctp.cluster.enums;

/**
 * @title 节点状态
 */
public enum NodeStatus {

    /** 在线 */
    ON_LINE,

    /** 离线 */
    OFF_LINE;
}
