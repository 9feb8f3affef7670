/*
 * Extends WorkflowBugReport with four extra strings carried alongside its inherited data: the
 * start member's name, the reporting member's name, the bug type name and attName. Each is exposed
 * through a plain getter and setter with no checks, so null and empty values pass through
 * unchanged.
 */
package com.rentedex.ctp.workflow.vo;

import com.rentedex.ctp.workflow.po.WorkflowBugReport;

public class WorkflowBugReportVO extends WorkflowBugReport{

	private static final long serialVersionUID = 2347177270477482032L;

	/**流程启动人名字*/
    private String startMemberName;
    
    /**流程BUG反馈人名字*/
    private String bugMemberName;
    
    /**BUG类型名称*/
    private String bugTypeName;
    
    private String attName;
    
	public String getStartMemberName() {
		return startMemberName;
	}
	public void setStartMemberName(String startMemberName) {
		this.startMemberName = startMemberName;
	}
	public String getBugMemberName() {
		return bugMemberName;
	}
	public void setBugMemberName(String bugMemberName) {
		this.bugMemberName = bugMemberName;
	}
	public String getBugTypeName() {
		return bugTypeName;
	}
	public void setBugTypeName(String bugTypeName) {
		this.bugTypeName = bugTypeName;
	}
	public String getAttName() {
		return attName;
	}
	public void setAttName(String attName) {
		this.attName = attName;
	}
}
