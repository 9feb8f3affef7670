package net.brirozo.bpm.engine.execute;

import java.util.List;

public class DynamicFormMasterInfo {

    private String formAppId;
    private List<String> masterIds;
    private List<String> nodeIds;

    public String getFormAppId() {
        return formAppId;
    }

    public void setFormAppId(String formAppId) {
        this.formAppId = formAppId;
    }

    public List<String> getMasterIds() {
        return masterIds;
    }

    public void setMasterIds(List<String> masterIds) {
        this.masterIds = masterIds;
    }

    public List<String> getNodeIds() {
        return nodeIds;
    }

    public void setNodeIds(List<String> nodeIds) {
        this.nodeIds = nodeIds;
    }

}
