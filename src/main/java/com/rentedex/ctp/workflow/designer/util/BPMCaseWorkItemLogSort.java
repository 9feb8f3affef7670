package com.rentedex.ctp.workflow.designer.util;

// generated-skeleton
public class BPMCaseWorkItemLogSort {
}
