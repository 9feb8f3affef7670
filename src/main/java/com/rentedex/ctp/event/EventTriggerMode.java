package com.rentedex.ctp.event;

/**
 * 监听器的执行时机：事件发出时立即执行，或在当前事务提交之后执行。
 */
public enum EventTriggerMode {
	immediately, afterCommit
}
