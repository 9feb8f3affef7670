package com.rentedex.ctp.security.vo;

import java.io.Serializable;
import java.util.Map;

/**
 * A set of algorithms chosen under one key: for each encrypt action (by name) the algorithm that
 * does it. Stored as JSON in the "action_algorithm_map" system setting.
 */
public class ActionAlgorithmGroup implements Serializable {
    private static final long serialVersionUID = 6113402873560958212L;

    private String key;
    private Map<String, String> actionMap;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Map<String, String> getActionMap() {
        return actionMap;
    }

    public void setActionMap(Map<String, String> actionMap) {
        this.actionMap = actionMap;
    }
}
