package com.rentedex.ctp.workflow.simulation.dao;

import com.rentedex.ctp.workflow.simulation.po.SimulationMatch;

import java.util.List;

/**
 * 仓储调用接口
 */
public interface SimulationMatchDao {

    /**
     * 保存历史流程节点异或结束事件集合
     * @param matchs
     */
    void saveAll(List<SimulationMatch> matchs);

    /**
     * 保存历史流程节点异或结束事件
     * @param matchs
     */
    void save(SimulationMatch matchs);

    /**
     * 根据历史推演活动ID删除历史节点异或结束
     * @param simulationId
     */
    void deleteBySimulationId(Long simulationId);

    /**
     * 根据主键删除节点匹配
     */
    void delete(Long id);

    /**
     * 删除节点匹配信息
     * @param matchs
     */
    void delete(SimulationMatch matchs);
    /**
     * 更新节点匹配信息
     * @param matchs
     */
    void update(SimulationMatch matchs);

    /**
     * 批量更新
     * @param matchs
     */
    void updateAll(List<SimulationMatch> matchs);

    /**
     * 根据模板推演ID，获取所有节点匹配信息
     * @param simulationId
     * @return
     */
    List<SimulationMatch> findMatchsBySimulationId(Long simulationId);

    /**
     * 根据模板推演ID，获取节点匹配总数
     * @param simulationId
     * @return 返回给定条件下的总数
     */
    Integer getMatchsCountBySimulationId(Long simulationId);

    /**
     * 根据模板推演ID和活动ID，获取节点匹配信息
     * @param simulationId
     * @param activityId
     * @return
     */
    SimulationMatch getMatch(Long simulationId, String activityId);

    /**
     * 根据ID删除sortId大于该ID的所有数据
     * @param simulationId
     * @param sortId
     */
    void deleteMatchByIds(Long simulationId, Integer sortId);

}
