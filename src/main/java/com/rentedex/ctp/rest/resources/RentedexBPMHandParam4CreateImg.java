/*
 * Holds the values for a create-image request: process id, path, process XML, workitem id, case id
 * and a running flag. Each is read and written through plain accessors. A match request token is
 * also made on demand.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.util.UUIDLong;

public class RentedexBPMHandParam4CreateImg extends RentedexBPMHandParam {
    private String matchRequestToken = null;
    private boolean isRunning;
    private String processId;
    private String path;
    private String processXml;
    private String workitemId;
    private String caseId;

    /**
     * The first call stores String.valueOf(UUIDLong.longUUID()) and every later call returns that
     * same string, since no setter can replace it.
     */
    public String getMatchRequestToken() {
		if(matchRequestToken==null){
			matchRequestToken = String.valueOf(UUIDLong.longUUID());
		}
		return matchRequestToken;
	}
    public boolean isRunning() {
        return isRunning;
    }
    public String getProcessId() {
        return processId;
    }
    public String getPath() {
        return path;
    }
    public String getProcessXml() {
        return processXml;
    }
    public String getWorkitemId() {
        return workitemId;
    }
    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }
    public void setProcessId(String processId) {
        this.processId = processId;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public void setProcessXml(String processXml) {
        this.processXml = processXml;
    }
    public void setWorkitemId(String workitemId) {
        this.workitemId = workitemId;
    }
    public String getCaseId() {
        return caseId;
    }
    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }
}
