/*
 * Persists SimulationMatch rows, which belong to a simulation through simulationId and are ordered
 * by sortId. Single and batch saves, updates and deletes pass to BaseHibernateDao, while lookups
 * and bulk deletes are HQL strings built on the entity's fully qualified class name with named
 * parameters. The list and count queries share one filter that leaves out the row whose activityId
 * is "EXECUTEORDER", so the count matches the list size. getMatch and both delete-by-simulation
 * methods do not exclude that row.
 */
package com.rentedex.ctp.workflow.simulation.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.simulation.po.SimulationMatch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimulationMatchDaoImpl extends BaseHibernateDao<SimulationMatch> implements SimulationMatchDao {

    /**
     * 保存历史流程节点异或结束事件集合
     *
     * @param matchs
     */
    @Override
    public void saveAll(List<SimulationMatch> matchs) {
        super.saveAll(matchs);
    }

    /**
     * 保存历史流程节点异或结束事件
     *
     * @param matchs
     */
    @Override
    public void save(SimulationMatch matchs) {
        super.save(matchs);
    }

    /**
     * 根据历史推演活动ID删除历史节点异或结束
     *
     * @param simulationId
     */
    @Override
    public void deleteBySimulationId(Long simulationId) {
        // Removes every match of the simulation in one statement, including the "EXECUTEORDER"
        // row.
        StringBuilder hql = new StringBuilder("delete from ").append(SimulationMatch.class.getName()).append(" where ")
                .append(" simulationId=:simulationId ");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("simulationId", simulationId);
        super.bulkUpdate(hql.toString(), params);
    }

    @Override
    public void delete(Long id) {
        super.delete(id);
    }

    /**
     * 删除节点匹配信息
     *
     * @param matchs
     */
    @Override
    public void delete(SimulationMatch matchs) {
        super.delete(matchs);
    }

    /**
     * 更新节点匹配信息
     *
     * @param matchs
     */
    @Override
    public void update(SimulationMatch matchs) {
        super.update(matchs);
    }

    /**
     * 批量更新
     *
     * @param matchs
     */
    @Override
    public void updateAll(List<SimulationMatch> matchs) {
        super.updatePatchAll(matchs);
    }

    /**
     * 根据模板推演ID，获取所有节点匹配信息
     *
     * @param simulationId
     * @return
     */
    @Override
    public List<SimulationMatch> findMatchsBySimulationId(Long simulationId) {
        // Ascending sortId returns the matches in their stored sequence.
        StringBuilder hql = new StringBuilder("from ").append(SimulationMatch.class.getName()).append(" where ")
                .append(" simulationId=:simulationId ").append(" and activityId !=:activityId ")
                .append(" order by sortId asc");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("simulationId", simulationId);
        params.put("activityId", "EXECUTEORDER");
        return super.find(hql.toString(), -1, -1, params, new Object[0]);
    }

    /**
     * 根据模板推演ID，获取节点匹配总数
     *
     * @param simulationId
     * @return 返回给定条件下的总数
     */
    @Override
    public Integer getMatchsCountBySimulationId(Long simulationId) {
        // Same condition as findMatchsBySimulationId without ordering, so the two stay consistent;
        // changing the excluded activity in one query needs the same change in the other.
        StringBuilder hql = new StringBuilder("from ").append(SimulationMatch.class.getName()).append(" where ")
                .append(" simulationId=:simulationId ").append(" and activityId !=:activityId ");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("simulationId", simulationId);
        params.put("activityId", "EXECUTEORDER");
        return super.count(hql.toString(), params);
    }

    /**
     * 根据模板推演ID和活动ID，获取节点匹配信息
     *
     * @param simulationId
     * @param activityId
     * @return
     */
    @Override
    public SimulationMatch getMatch(Long simulationId, String activityId) {
        StringBuilder hql = new StringBuilder("from ").append(SimulationMatch.class.getName()).append(" where ")
                .append(" simulationId=:simulationId ").append(" and activityId=:activityId ")
                .append(" order by sortId asc");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("simulationId", simulationId);
        params.put("activityId", activityId);
        List<SimulationMatch> matchs = super.find(hql.toString(), -1, -1, params, new Object[0]);
        SimulationMatch ret = null;
        // Several rows for the same simulation and activity resolve to the one with the lowest
        // sortId; no row gives null.
        if (Strings.isNotEmpty(matchs)) {
            ret = matchs.get(0);
        }
        return ret;
    }

    /**
     * 根据ID删除sortId大于该ID的所有数据
     *
     * @param simulationId
     * @param sortId
     */
    @Override
    public void deleteMatchByIds(Long simulationId, Integer sortId) {
        // Deletes matches whose sortId is strictly greater than the given one. With sortIds 1 to 5
        // and sortId 3, rows 4 and 5 go and 3 stays. A null sortId drops the condition and deletes
        // all the simulation's matches, as deleteBySimulationId does.
        Map<String, Object> params = new HashMap<String, Object>();
        StringBuilder hql = new StringBuilder("delete from ").append(SimulationMatch.class.getName()).append(" where ")
                .append(" simulationId=:simulationId ");
        if (null != sortId) {
            hql.append(" and sortId >:sortId");
            params.put("sortId", sortId);
        }
        params.put("simulationId", simulationId);
        super.bulkUpdate(hql.toString(), params);
    }
}
