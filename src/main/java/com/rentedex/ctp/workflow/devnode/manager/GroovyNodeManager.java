/*
 * Stores and returns a script and a display name for each workflow activity id.
 */
package com.rentedex.ctp.workflow.devnode.manager;

public interface GroovyNodeManager {

    void saveScript(String name,String activityId, String script);

    String getScript(String activityId);

    String getNodeName(String activityId);
}
