package com.rentedex.ctp.workflow.vo;

public class WorkflowMatchLogVO {
}
