package com.rentedex.ctp.workflow.manager;

public interface ProcessDefManager {
}
