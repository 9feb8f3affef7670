package com.rentedex.ctp.workflow.bo;

public class WorkflowFormBranchBO {
}
