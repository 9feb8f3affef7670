package com.rentedex.ctp.workflow.bo;


public class ProcessTemplateNodeSimpleBO {

    private String permissionId;
    private Long id;
    private String processName;
    private String nodeName;
    private String permissionName;
    private String nodeDeadLine;

    public String getPermissionId() {
        return permissionId;
    }

    public void setPermissionId(String permissionId) {
        this.permissionId = permissionId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }

    public String getNodeDeadLine() {
        return nodeDeadLine;
    }

    public void setNodeDeadLine(String nodeDeadLine) {
        this.nodeDeadLine = nodeDeadLine;
    }

}
