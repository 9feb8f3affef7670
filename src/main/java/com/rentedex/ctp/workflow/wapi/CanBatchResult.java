package com.rentedex.ctp.workflow.wapi;

public class CanBatchResult {
}
