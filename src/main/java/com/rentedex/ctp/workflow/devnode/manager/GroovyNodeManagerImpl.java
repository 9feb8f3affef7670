/*
 * Keeps scripts and node names in two in-memory concurrent maps keyed by activity id, so
 * everything saved is lost on restart and is not shared between processes.
 */
package com.rentedex.ctp.workflow.devnode.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GroovyNodeManagerImpl implements GroovyNodeManager {

    private Map<String,String> scripts = new ConcurrentHashMap<String, String>();

    private Map<String,String> nodeNames = new ConcurrentHashMap<String, String>();

    @Override
    public String getScript(String activityId) {
        return this.scripts.get(getKey(activityId));
    }

    /**
     * All saves and lookups go through this key mapping, which is the identity, so both maps stay
     * aligned on the same key.
     */
    private String getKey(String activityId){
        return activityId;
    }

    @Override
    public void saveScript(String name, String activityId, String script) {
        final String key = this.getKey(activityId);
        // The two puts are separate, so a concurrent reader can see the new script with the old
        // name. A null script throws before anything is stored; a null name throws after the
        // script is already stored.
        this.scripts.put(key, script);
        this.nodeNames.put(key, name);
    }

    @Override
    public String getNodeName(String activityId) {
        return this.nodeNames.get(getKey(activityId));
    }
}
