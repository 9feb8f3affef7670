package com.rentedex.ctp.workflow.supernode.manager;

/**
 * 超级节点管理器抽象类
 * 
 *
 */
public abstract class AbstractSuperNodeManager implements SuperNodeManager {
  
}
