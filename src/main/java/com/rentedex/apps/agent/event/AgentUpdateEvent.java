/*
 * Event raised when an agent changes, carrying the agent as it was before and as it is after; both
 * are filled through setters after construction with the event source.
 */
package com.rentedex.apps.agent.event;

import com.rentedex.apps.agent.po.Agent;
import com.rentedex.ctp.event.Event;

/**
 * 代理修改事件。
 */
public class AgentUpdateEvent extends Event{

	private static final long serialVersionUID = 7628213106142822489L;
	private Agent oldAgent;
	private Agent agent;
	public Agent getOldAgent() {
		return oldAgent;
	}
	public void setOldAgent(Agent oldAgent) {
		this.oldAgent = oldAgent;
	}
	public Agent getAgent() {
		return agent;
	}
	public void setAgent(Agent agent) {
		this.agent = agent;
	}

	/**
	 * 代理修改事件。
	 * @param source 源
	 */
	public AgentUpdateEvent(Object source) {
		super(source);
	}

}
