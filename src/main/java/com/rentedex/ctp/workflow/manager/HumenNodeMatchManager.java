package com.rentedex.ctp.workflow.manager;


public interface HumenNodeMatchManager {

    void init();

}
