/*
 * Adapts SimulationManager to the WorkflowSimulationManager interface by turning a simulation id
 * string into a Long and returning that simulation's form data.
 */
package com.rentedex.ctp.workflow.simulation.manager;

import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.manager.WorkflowSimulationManager;

import java.util.HashMap;
import java.util.Map;

public class WorkflowSimulationManagerImpl implements WorkflowSimulationManager{
	private SimulationManager simulationManager;

	public SimulationManager getSimulationManager() {
		return simulationManager;
	}

	public void setSimulationManager(SimulationManager simulationManager) {
		this.simulationManager = simulationManager;
	}

	@Override
	public Map<String, Object> getFormDataMap(String simulationId) {
		// A blank id gives an empty map, and a non-numeric id makes Long.valueOf throw
		// NumberFormatException.
		if(Strings.isBlank(simulationId))
			return new HashMap<String,Object>();
		return simulationManager.getFormData(Long.valueOf(simulationId));
	}

}
