/*
 * Reads and writes process-asset records (ProcessAssets) and their authorization rows
 * (ProcessAssetsAcl) through DBAgent, using HQL with named parameters. Deleting assets and
 * deleting their authorization rows are separate calls, so a caller removing an asset must also
 * call one of the ACL deletes to clear its rows. Queries that return several columns are mapped
 * into ProcessAssetsVO by position, so each select list and its setter sequence must stay in the
 * same order. getAllProcessCountByAccountId does not touch these tables: it adds up counts from
 * ColSummary and EdocSummary.
 */
package com.rentedex.ctp.common.processassets.dao;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.processassets.po.ProcessAssets;
import com.rentedex.ctp.common.processassets.po.ProcessAssetsAcl;
import com.rentedex.ctp.common.processassets.vo.ProcessAssetsVO;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程资产dao层实现类
 *
 */
public class ProcessAssetsDaoImpl implements ProcessAssetsDao {

    @Override
    public void save(ProcessAssets processAssets) throws BusinessException {
        // saveOrUpdate serves both creating a new asset and editing an existing one through this
        // single method.
        DBAgent.saveOrUpdate(processAssets);
    }

    @Override
    public void save(List<ProcessAssetsAcl> acls) throws BusinessException {
        DBAgent.saveAll(acls);
    }

    @Override
    public void deleteAssetsByIds(List<Long> ids) throws BusinessException {
        // A bulk HQL delete runs directly against the table without loading entities, so
        // authorization rows in ProcessAssetsAcl are not removed here.
        String hql = "delete from ProcessAssets as assets where assets.id in (:ids)";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ids", ids);

        DBAgent.bulkUpdate(hql, map);
    }

    @Override
    public void deleteAssetsAclByIds(List<Long> ids) throws BusinessException {
        // 删除授权单位
        String hqlAcl = "delete from ProcessAssetsAcl as acl where assetsId in (:ids)";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ids", ids);
        DBAgent.bulkUpdate(hqlAcl, map);
    }

    @Override
    public void deleteAssetsAclByAssetsId(Long assetsId) throws BusinessException {
        // 删除授权单位
        String hqlAcl = "delete from ProcessAssetsAcl as acl where assetsId = :assetsId";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("assetsId", assetsId);
        DBAgent.bulkUpdate(hqlAcl, map);
    }

    @Override
    public ProcessAssets get(Long id) {
        return DBAgent.get(ProcessAssets.class, id);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ProcessAssetsVO> getProcessAssets(Map<String, String> params) throws BusinessException {
        // Starting with "where 1 = 1" lets every optional filter below be appended uniformly with
        // a leading "and".
        StringBuilder sql = new StringBuilder();
        sql.append(" select a.id, a.scopeType, a.scopeId, a.updateDate, a.createUserId,a.updateUserId, a.authIds ");
        sql.append("   from ProcessAssets a ");
        sql.append("  where 1 = 1 ");

        Map<String, Object> queryParams = new HashMap<String, Object>();
        // id
        if (Strings.isNotBlank(params.get("id"))) {
            sql.append(" and a.id = :id ");
            // The id must be numeric text; otherwise Long.valueOf throws NumberFormatException
            // before any query runs.
            queryParams.put("id", Long.valueOf(params.get("id")));
        }
        //开始时间
        if (Strings.isNotBlank(params.get("fromDate"))) {
            // The date text is first passed through Datetimes.getFirstTimeStr and then parsed, and
            // the result is used as an inclusive lower bound on updateDate.
            Date fromDate = Datetimes.parseDatetime(Datetimes.getFirstTimeStr(params.get("fromDate")));
            sql.append(" and a.updateDate >= :fromDate");
            queryParams.put("fromDate", fromDate);
        }
        //结束时间
        if (Strings.isNotBlank(params.get("toDate"))) {
            // Mirrors the fromDate handling: the text goes through getLastTimeStr and the parsed
            // value is an inclusive upper bound.
            Date toDate = Datetimes.parseDatetime(Datetimes.getLastTimeStr(params.get("toDate")));
            sql.append(" and a.updateDate <= :toDate");
            queryParams.put("toDate", toDate);
        }
        // 非集团管理员查询自己创建的数据
        if (!AppContext.getCurrentUser().isGroupAdmin()) {
            sql.append(" and (a.createUserId = :creater) ");
            queryParams.put("creater", AppContext.getCurrentUser().getId());
        }
        // Newest updates come first.
        sql.append(" order by a.updateDate desc");
        List<Object[]> list = DBAgent.find(sql.toString(), queryParams);
        List<ProcessAssetsVO> result = new ArrayList<ProcessAssetsVO>();
        for (Object[] o : list) {
            ProcessAssetsVO vo = new ProcessAssetsVO();
            // The running index n reads columns in the select order (id, scopeType, scopeId,
            // updateDate, createUserId, updateUserId, authIds); adding or reordering a selected
            // column requires the same change here.
            int n = 0;
            vo.setId((Long) o[n++]);
            vo.setScopeType((String) o[n++]);
            vo.setScopeId((String) o[n++]);
            vo.setUpdateDate((Date) o[n++]);
            vo.setCreateUserId((Long) o[n++]);
            vo.setUpdateUserId((Long) o[n++]);
            vo.setAuthIds((String) o[n++]);
            result.add(vo);
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ProcessAssetsVO> getAllProcessAssets() throws BusinessException {
        StringBuilder sql = new StringBuilder();
        sql.append(" select a.authIds ");
        sql.append("   from ProcessAssets a ");

        // A single-column select yields plain String values rather than Object[] rows, so the list
        // is used directly as strings and only authIds is filled on each VO.
        List<String> list = DBAgent.find(sql.toString());
        List<ProcessAssetsVO> result = new ArrayList<ProcessAssetsVO>();
        for (String o : list) {
            ProcessAssetsVO vo = new ProcessAssetsVO();
            vo.setAuthIds(o);
            result.add(vo);
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ProcessAssetsVO> getProcessAssetsByAuthIds(List<Long> authIds) throws BusinessException {
        StringBuilder sql = new StringBuilder();
        Map<String, Object> params = new HashMap<String, Object>();
        sql.append("select a.scopeType, a.scopeId, a.accountId ");
        sql.append("  from ProcessAssets a ");
        sql.append(" where a.id in(select b.assetsId ");
        sql.append("                 from ProcessAssetsAcl b ");
        sql.append("                where 1 = 1 ");
        String strSql = sql.toString();
        String execSql = "";
        List<Object[]> list = new ArrayList<Object[]>();
        // 按每批999个拆分查询，避免in条件过长
        List<Long>[] ids = Strings.splitList(authIds, 999);
        for (int i = 0; i < ids.length; i++) {
            execSql = strSql + " and b.authId in (:authId)) ";
            // The shared params map is overwritten with the current group on each pass, so every
            // query binds only its own ids.
            params.put("authId", ids[i]);
            list.addAll(DBAgent.find(execSql, params));
        }

        List<ProcessAssetsVO> result = new ArrayList<ProcessAssetsVO>();
        for (Object[] o : list) {
            ProcessAssetsVO vo = new ProcessAssetsVO();
            // Columns are read in select order: scopeType, scopeId, accountId.
            int n = 0;
            vo.setScopeType((String) o[n++]);
            vo.setScopeId((String) o[n++]);
            vo.setAccountId((Long) o[n++]);
            result.add(vo);
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Long> getAlreadyAuthIds(List<Long> authIds, List<Long> oldAuthIds) throws BusinessException {
        Map<String, Object> params = new HashMap<String, Object>();
        StringBuilder sql = new StringBuilder();
        sql.append("select a.authId ");
        sql.append("  from ProcessAssetsAcl a ");
        // Returns the requested authIds that already have at least one ACL row; there is no
        // distinct, so an id with several rows is returned several times.
        sql.append(" where a.authId in (:authIds) ");
        // The not-in clause and its parameter are added together and only when oldAuthIds is
        // non-empty, which drops ids the caller already had from the result.
        if (Strings.isNotEmpty(oldAuthIds)) {
            sql.append("   and a.authId not in(:oldAuthIds) ");
            params.put("oldAuthIds", oldAuthIds);
        }
        params.put("authIds", authIds);

        List<Long> list = DBAgent.find(sql.toString(), params);

        return list;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Integer getAllProcessCountByAccountId(Long accountId, boolean isOverDue) {
        StringBuilder colSql = new StringBuilder();
        // With accountId null the filter is skipped and the count covers every account.
        Map colMap = new HashMap();
        // 查询协同流程总数量
        colSql.append("from ColSummary as col where col.state is not null ");
        // 指定单位时按单位过滤
        if (accountId != null) {
            colSql.append(" and col.orgAccountId = :orgAccountId ");
            colMap.put("orgAccountId", accountId);
        }
        // When isOverDue is true, only rows with coverTime = 1 are counted, in both ColSummary and
        // EdocSummary.
        if (isOverDue) {
            colSql.append(" and col.coverTime = 1 ");
        }
        int colCount = DBAgent.count(colSql.toString(), colMap);

        // 查询公文流程总数量
        StringBuilder edocSql = new StringBuilder();
        Map edocMap = new HashMap();
        edocSql.append("from EdocSummary as edoc where edoc.state not in (2,4,6) ");
        // 指定单位时按单位过滤
        if (accountId != null) {
            edocSql.append(" and edoc.orgAccountId = :orgAccountId ");
            edocMap.put("orgAccountId", accountId);
        }
        if (isOverDue) {
            edocSql.append(" and edoc.coverTime = 1 ");
        }
        int edocCount = DBAgent.count(edocSql.toString(), edocMap);

        // The two counts are simply added; a flow would be counted twice only if it appeared in
        // both tables.
        return colCount + edocCount;
    }

}
