/*
 * Declares one lookup that returns a form bean's data as a String for a given data id.
 */
package com.rentedex.ctp.workflow.simulation.api;

import com.rentedex.ctp.common.exceptions.BusinessException;

public interface SimulationApi {

    String getFormBeanData(String dataId) throws BusinessException;
}
