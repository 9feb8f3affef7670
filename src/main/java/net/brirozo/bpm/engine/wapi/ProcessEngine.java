package net.brirozo.bpm.engine.wapi;

import java.util.HashMap;

// generated-skeleton
public class ProcessEngine {

    private String domain;
    private HashMap<String,String> updateProcessMap;
    private HashMap<String,String> readyAddedMap;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public HashMap<String,String> getUpdateProcessMap() {
        return updateProcessMap;
    }

    public void setUpdateProcessMap(HashMap<String,String> updateProcessMap) {
        this.updateProcessMap = updateProcessMap;
    }

    public HashMap<String,String> getReadyAddedMap() {
        return readyAddedMap;
    }

    public void setReadyAddedMap(HashMap<String,String> readyAddedMap) {
        this.readyAddedMap = readyAddedMap;
    }

}
