/*
 * Declares persistence operations for Simulation records: save, update, delete and fetch by id, a
 * search driven by a parameter map and a per-template count that both return raw Object[] rows,
 * and a count of simulations for an account.
 */
package com.rentedex.ctp.workflow.simulation.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.workflow.simulation.po.Simulation;

import java.util.List;
import java.util.Map;

/**
 * 模板推演信息数据访问接口
 */
public interface SimulationDao {

    void save(Simulation simulation) throws BusinessException;

    void deleteById(Long id) throws BusinessException;

    void update(Simulation simulation) throws BusinessException;

    Simulation getSimulation(Long id) throws BusinessException;

    List<Object[]> getSimulationByCondtion(Map<String, Object> params) throws BusinessException;

    List<Object[]> getSimulationCountByTemplateId(List<Long> templateId, Integer reportStatus) throws BusinessException;

    Integer getAllSimulationCountByAccountId(Long accountId);
}
