package com.rentedex.apps.agent.manager;

/**
 * The agent settings (bean "agentIntercalateManager").
 */
public interface AgentIntercalateManager {
}
