/*
 * Empty subclass of BaseController; declares no members of its own.
 */
package com.rentedex.ctp.workflow.designer;

import com.rentedex.ctp.common.controller.BaseController;

public class WorkFlowBaseController extends BaseController {

}
