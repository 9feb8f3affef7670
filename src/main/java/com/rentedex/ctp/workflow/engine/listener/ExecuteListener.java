package com.rentedex.ctp.workflow.engine.listener;

public interface ExecuteListener {
}
