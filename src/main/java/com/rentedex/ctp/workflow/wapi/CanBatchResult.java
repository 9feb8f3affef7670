package com.rentedex.ctp.workflow.wapi;

// generated-skeleton
public class CanBatchResult {
}
