package com.rentedex.ctp.workflow.designer.util;

public class BPMCaseWorkItemLogSort {
}
