/*
 * Stores and queries Simulation records on top of BaseDao. Save, update, delete and get pass
 * straight to the base class, while the three query methods build HQL text with named parameters.
 * getSimulationByCondtion first picks one of two select prefixes, then appends a filter clause and
 * a parameter for each criterion present in the map, and returns rows of simulation and template
 * columns as Object[]. getSimulationCountByTemplateId returns per-template counts, and
 * getAllSimulationCountByAccountId counts simulations for an account through DBAgent instead of
 * the base class.
 */
package com.rentedex.ctp.workflow.simulation.dao;

import com.rentedex.ctp.common.dao.BaseDao;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.SQLWildcardUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.simulation.po.Simulation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimulationDaoImpl extends BaseDao<Simulation> implements SimulationDao {

    private static final Log LOGGER = LogFactory.getLog(SimulationDaoImpl.class);

    /**
     * Fifteen columns in fixed order: simulation fields at indexes 0 to 10 and template fields at
     * 11 to 14. Rows are Object[] read by position, so selectSimulationAndReport must keep exactly
     * this order. The text ends inside a where clause, so every appended filter starts with "
     * and".
     */
    private static final String selectSimulation = new StringBuilder("select sim.id,").append("sim.code,")
            .append("sim.templateId,").append("sim.conditionValue,").append("sim.isDelete,").append("sim.createDate,")
            .append("sim.modifyDate,").append("sim.createMember,").append("sim.modifyMember,")
            .append("sim.reportCount,").append("sim.reportId,").append("template.subject,")
            .append("template.moduleType,").append("template.bodyType,").append("template.modifyDate ")
            .append("from Simulation as sim,CtpTemplate as template ").append("where sim.templateId = template.id ")
            .toString();

    /**
     * Same columns, plus an inner join to SimulationReport through sim.reportId, so simulations
     * with no report never appear in rows built from this prefix. The join is what lets the
     * referState and startTime filters use the alias report.
     */
    private static final String selectSimulationAndReport = new StringBuilder("select sim.id,").append("sim.code,")
            .append("sim.templateId,").append("sim.conditionValue,").append("sim.isDelete,").append("sim.createDate,")
            .append("sim.modifyDate,").append("sim.createMember,").append("sim.modifyMember,")
            .append("sim.reportCount,").append("sim.reportId,").append("template.subject,")
            .append("template.moduleType,").append("template.bodyType,").append("template.modifyDate ")
            .append("from Simulation as sim,CtpTemplate as template ,SimulationReport as report ")
            .append("where sim.templateId = template.id and sim.reportId = report.id").toString();

    @Override
    public void save(Simulation simulation) throws BusinessException {
        super.save(simulation);
    }

    @Override
    public void deleteById(Long id) throws BusinessException {
        super.delete(id);
    }

    @Override
    public void update(Simulation simulation) throws BusinessException {
        super.update(simulation);
    }

    @Override
    public Simulation getSimulation(Long id) throws BusinessException {
        return super.get(id);
    }

    @Override
    public List<Object[]> getSimulationByCondtion(Map<String, Object> map) throws BusinessException {
        Map<String, Object> params = new HashMap<String, Object>();

        StringBuilder hql = new StringBuilder();
        String recentStartDate = (String) map.get("recentStartDate");//最近推演时间
        String recentState = (String) map.get("recentState");//最近推演状态

        // The join prefix is chosen only when a report filter will be appended. recentState "1,2"
        // or recentStartDate "d1#" picks it. recentState "-1" asks for simulations without a
        // report, which the inner join would drop. "#" splits to no elements and adds no date
        // bound.
        if ((!Strings.isBlank(recentState) && !"-1".equals(recentState))
                || (!Strings.isBlank(recentStartDate) && !"#".equals(recentStartDate))) {
            hql.append(selectSimulationAndReport);
        }
        else {
            hql.append(selectSimulation);
        }

        // A non-null currentUserId limits results to simulations created by that member.
        Long currentUserId = ParamUtil.getLong(map, "currentUserId", null);
        if (null != currentUserId) {
            hql.append(" and sim.createMember = :createMember");
            params.put("createMember", currentUserId);
        }
        // Soft-deleted simulations are excluded from every search.
        hql.append(" and sim.isDelete=:delete ");
        params.put("delete", Boolean.FALSE);
        Long templateId = ParamUtil.getLong(map, "templateId", null);
        if (null != templateId) {
            hql.append(" and sim.templateId=:templateId ");
            params.put("templateId", templateId);
        }

        if (null != map) {
            if (map.get("code") != null) {
                hql.append(" and sim.code like  :code");
                // The code value goes through SQLWildcardUtil.escape and is wrapped in % on both
                // sides for a contains match.
                params.put("code", "%" + SQLWildcardUtil.escape(map.get("code").toString()) + "%");
            }

            if (Strings.isNotBlank(recentState)) {
                if ("-1".equals(recentState)) {
                    hql.append(" and (sim.reportId is null)");
                }
                else {
                    // recentState is a comma-separated list of integer states. Blank pieces are
                    // skipped, so "1,,3" gives [1, 3], and a non-numeric piece throws
                    // NumberFormatException from Integer.valueOf.
                    List<Integer> referStates = new ArrayList();

                    String[] states = recentState.split(",");
                    for (String str : states) {
                        if (Strings.isNotBlank(str)) {
                            referStates.add(Integer.valueOf(str));
                        }
                    }
                    hql.append(" and report.referState in(:referState)");
                    params.put("referState", referStates);
                }
            }

            if (Strings.isNotBlank(recentStartDate)) {
                // recentStartDate has the form "from#to" with either side optional. "d1#d2" sets
                // both bounds, and "d1#" splits to one element and sets only the lower one. "#d2"
                // gives an empty first element, so only the upper one is set. The lower bound
                // comes from getTodayFirstTime and the upper from getTodayLastTime.
                String[] date = recentStartDate.split("#");
                if (date != null && date.length > 0) {

                    if (Strings.isNotBlank(date[0])) {
                        Date stamp = Datetimes.getTodayFirstTime(date[0]);
                        hql.append(" and report.startTime >= :startTime1");
                        params.put("startTime1", stamp);
                    }
                    if (date.length > 1 && Strings.isNotBlank(date[1])) {
                        Date stamp = Datetimes.getTodayLastTime(date[1]);
                        hql.append(" and report.startTime <= :startTime2");
                        params.put("startTime2", stamp);
                    }
                }
            }
            if (map.get("templateSubject") != null) {
                hql.append(" and template.subject like :templateSubject");
                params.put("templateSubject",
                        "%" + com.rentedex.ctp.util.SQLWildcardUtil.escape(map.get("templateSubject").toString()) + "%");
            }
        }
        // createDate uses the same "from#to" form against sim.createDate; it is checked only for
        // null, since a blank side simply adds no bound.
        String createDate = (String) map.get("createDate");
        if (createDate != null) {
            String[] date = createDate.split("#");
            if (date != null && date.length > 0) {
                if (Strings.isNotBlank(date[0])) {
                    Date stamp = Datetimes.getTodayFirstTime(date[0]);
                    hql.append(" and sim.createDate >= :createDate1");
                    params.put("createDate1", stamp);
                }
                if (date.length > 1 && Strings.isNotBlank(date[1])) {
                    Date stamp = Datetimes.getTodayLastTime(date[1]);
                    hql.append(" and sim.createDate <= :createDate2");
                    params.put("createDate2", stamp);
                }
            }
        }
        // Newest simulations come first.
        hql.append(" order by sim.createDate desc");
        List<Object[]> result = super.find(hql.toString(), params, new ArrayList());

        return result;
    }


    /**
     * Returns one [templateId, count] row for each given template that has at least one
     * non-deleted simulation. Templates with none produce no row, so a missing row means zero. A
     * null or empty templateId list returns null rather than an empty list.
     */
    @Override
    public List<Object[]> getSimulationCountByTemplateId(List<Long> templateId, Integer reportStatus) throws BusinessException {
        Map<String, Object> queryParam = new HashMap<String, Object>();
        if (null != templateId && templateId.size() > 0) {
            StringBuilder hql = new StringBuilder();
            hql.append("select sim.templateId, count(DISTINCT sim.id) from Simulation as sim  ");
            if (reportStatus != null) {
                // With a reportStatus, only simulations whose linked report has that referState
                // are counted; simulations without a report fall out of the join.
                hql.append(", SimulationReport as report where sim.reportId = report.id and report.referState =:status");
                queryParam.put("status", reportStatus);
            }
            else {
                // The dummy condition lets the following " and" clause attach the same way in both
                // branches.
                hql.append(" where 1=1 ");
            }
            hql.append(" and sim.templateId in (:templateId) and sim.isDelete=:isDelete");
            queryParam.put("templateId", templateId);
            queryParam.put("isDelete", Boolean.FALSE);
            hql.append(" group by sim.templateId");
            return super.find(hql.toString(), queryParam, new ArrayList());
        }
        else {
            return null;
        }
    }

    /**
     * Counts non-deleted simulations: all of them when accountId is null, otherwise only those
     * whose template has that orgAccountId.
     */
    @Override
    public Integer getAllSimulationCountByAccountId(Long accountId) {
        StringBuilder sql = new StringBuilder();
        Map map = new HashMap();
        sql.append(" select count(sim) from Simulation as sim ");
        if (null != accountId) {
            sql.append(" ,CtpTemplate as c ");
        }
        sql.append(" where sim.isDelete = 0 ");
        if (null != accountId) {
            sql.append(" and sim.templateId =c.id and c.orgAccountId=:orgAccountId ");
            map.put("orgAccountId", accountId);
        }
        List objects = DBAgent.find(sql.toString(), map);
        // The count comes back as a Number and is narrowed to int; a null or empty result gives 0.
        return (objects != null && !objects.isEmpty()) ? ((Number) objects.get(0)).intValue() : 0;
    }
}
