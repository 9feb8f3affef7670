package com.rentedex.ctp.workflow.vo;

// generated-skeleton
public class WorkflowMatchLogVO {
}
