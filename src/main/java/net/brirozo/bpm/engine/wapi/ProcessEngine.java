package net.brirozo.bpm.engine.wapi;

import java.util.HashMap;

/**
 * 一个流程引擎（按域区分，WAPIFactory 按域名管理）：域名，以及本引擎中待更新的流程和新就绪的节点。
 */
public abstract class ProcessEngine {

    private String domain;
    private HashMap<String, String> updateProcessMap = new HashMap<String, String>();
    private HashMap<String, String> readyAddedMap = new HashMap<String, String>();

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public HashMap<String, String> getUpdateProcessMap() {
        return updateProcessMap;
    }

    public void setUpdateProcessMap(HashMap<String, String> updateProcessMap) {
        this.updateProcessMap = updateProcessMap;
    }

    public HashMap<String, String> getReadyAddedMap() {
        return readyAddedMap;
    }

    public void setReadyAddedMap(HashMap<String, String> readyAddedMap) {
        this.readyAddedMap = readyAddedMap;
    }
}
