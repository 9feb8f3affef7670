package com.rentedex.ctp.workflow.designer.controller;
import com.rentedex.ctp.workflow.designer.WorkFlowBaseController;

/**
 * Declares no members, so all behavior comes from WorkFlowBaseController.
 */
public class WorkFlowDesignerController extends WorkFlowBaseController {
}
