package com.rentedex.ctp.workflow.po;

/**
 * 历史库中的运行期流程定义，列与 ProcessInRunningDAO 相同。
 */
public class HisProcessInRunningDAO extends ProcessInRunningDAO {

    public static final long serialVersionUID = 1L;

}
