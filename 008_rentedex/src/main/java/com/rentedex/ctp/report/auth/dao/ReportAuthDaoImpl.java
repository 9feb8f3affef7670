/*
 * Reads and writes report permission records: ReportAuth grants for a report, scoped by the
 * organization that created them, and the ReportAuthDetail rows attached to a grant through
 * reportAuthId. Every query is HQL with named parameters run through static DBAgent calls, and
 * paging uses FlipInfo either inside the query or in memory. The permission checks combine fixed
 * conditions on resourceType with a user condition that ReportUtils.generateReportAuthHql appends.
 * The only state is orgManager, which filterAuth uses to compare a stored range with a department.
 */
package com.rentedex.ctp.report.auth.dao;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.auth.po.ReportAuth;
import com.rentedex.ctp.report.auth.po.ReportAuthDetail;
import com.rentedex.ctp.report.enums.ReportAuthResourceTypeEnums;
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportAuthDaoImpl implements ReportAuthDao{

    /**
     * filterAuth's Member and Department branches call this, so it must be injected through
     * setOrgManager before they run.
     */
    private OrgManager orgManager;

    @Override
    public long getFormreportAuthByUser(List<String> orgs, long reportId) {
        String sql="select count(id) from ReportAuthDetail where reportId=:reportId and value in (:orgId)";
        Map<String,Object> p=new HashMap<String,Object>();
        p.put("orgId", orgs);
        p.put("reportId", reportId);
        List<Long> list=DBAgent.find(sql, p);
        // An empty result maps to 0; otherwise intValue narrows the count to int before it widens
        // back to the long return type.
        return Strings.isEmpty(list)?0:list.get(0).intValue();
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    /**
     * 保存
     * @param auth
     */
    @Override
    public void save(ReportAuth auth) {
        DBAgent.save(auth);
    }

    /**
     * 批量保存
     * @param authList
     */
    @Override
    public void saveAll(List<ReportAuth> authList) {
        DBAgent.saveAll(authList);
    }

    /**
     * 删除
     * @param auth
     */
    @Override
    public void delete(ReportAuth auth) {
        DBAgent.delete(auth);
    }

    /**
     * 查询报表的权限
     * @param fi
     * @param params
     * @return
     */
    @Override
    public List<ReportAuth> findAuthByReportId(FlipInfo fi,Map params) {
        // Both keys must be present, because calling toString on a missing one throws
        // NullPointerException. The parsed Long values replace the originals in the caller's map
        // so the HQL binds numbers, e.g. "42" becomes 42L.
        Long reportId = Long.parseLong(params.get("reportId").toString());
        Long createOrg = Long.valueOf(params.get("createOrg").toString());
        params.put("reportId", reportId);
        params.put("createOrg", createOrg);
        String queryString = "from ReportAuth r where r.reportId=:reportId";
        if (null != params.get("createOrg")){
            // Result order: entries edited at least once, newest edit first; then never-edited
            // entries, newest creation first; then the createUser 1 entries last. The three lists
            // are concatenated, and fi pages the whole of them.
            queryString += " and r.createOrg=:createOrg and createUser!=1 and updateDate is not null order by updateDate desc";
        }
        @SuppressWarnings("unchecked")
        List<ReportAuth> retValue = DBAgent.find(queryString, params);
        queryString = "from ReportAuth r where r.reportId=:reportId";
        if (null != params.get("createOrg")){
            queryString += " and r.createOrg=:createOrg and createUser!=1 and updateDate is null order by createDate desc";
        }
        @SuppressWarnings("unchecked")
        List<ReportAuth> forDefaultSort = DBAgent.find(queryString, params);
        retValue.addAll(forDefaultSort);
        queryString = "from ReportAuth r where r.reportId=:reportId";
        if (null != params.get("createOrg")){
            queryString += " and r.createOrg=:createOrg and createUser=1";
        }
        @SuppressWarnings("unchecked")
        List<ReportAuth> forCreator = DBAgent.find(queryString, params);
        retValue.addAll(forCreator);
        // Paging runs in memory on the joined list, so each call loads every matching row from all
        // three queries before fi picks the page.
        return DBAgent.memoryPaging(retValue, fi);
    }


    /**
     * 查询报表的权限
     * @param fi
     * @param params
     * @return
     */
    @Override
    public List<ReportAuth> findByReportId(FlipInfo fi,Map params) {
        // reportId is required, but createOrg is optional and narrows the query only when present.
        // Unlike findAuthByReportId, paging goes into the query through fi, and no ordering clause
        // is added.
        Long reportId = Long.parseLong(params.get("reportId").toString());
        Long createOrg = null;
        params.put("reportId", reportId);
        String queryString = "from ReportAuth r where r.reportId=:reportId";
        if (null != params.get("createOrg")){
            queryString += " and r.createOrg=:createOrg";
            createOrg = Long.parseLong(params.get("createOrg").toString());
            params.put("createOrg", createOrg);
        }
        @SuppressWarnings("unchecked")
        List<ReportAuth> retValue = DBAgent.find(queryString, params, fi);
        return retValue;
    }


    /**
     * 更新
     * @param auth
     */
    @Override
    public void update(ReportAuth auth) {
        DBAgent.update(auth);
    }

    /**
     * 批量更新
     * @param authList
     */
    @Override
    public void updateAll(List<ReportAuth> authList) {
        DBAgent.mergeAll(authList);
    }


    /**
     * 根据ID查询ReportAuth的记录
     * @param id
     * @return
     */
    @Override
    public ReportAuth getById(Long id) {
        return (ReportAuth) DBAgent.get(ReportAuth.class, id);
    }

    @Override
    public List<ReportAuth> findReportAuth(Long reportId) {
        return null;
    }

    /**
     *通过表单id和user id筛选有没有权限
     * @param loginId
     * @param reportId
     * @return
     */
    @Override
    public boolean checkAuthByReportIdAndUserId(Long loginId, Long reportId) {
        // A null reportId returns false without querying.
        boolean b = false;
        if(null != reportId){
            StringBuilder hql = new StringBuilder();
            hql.append("SELECT b.reportId").append(" FROM ").append(" ReportAuthDetail b WHERE b.resourceType=1 and ")
            .append("b.reportId = :reportId and ");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("reportId", reportId);
            // The helper's fragment follows the trailing "and" and is written against alias b. It
            // receives the same map that is later bound to the query. Any returned row means a
            // resourceType 1 detail of this report matches the user.
            hql.append(ReportUtils.generateReportAuthHql(loginId, map, "b"));
            @SuppressWarnings("unchecked")
            List<Long> list = DBAgent.find(hql.toString(), map);
            b = Strings.isNotEmpty(list);
        }
        return b;
    }

    /**
     * 查询用户有权限的报表ID列表
     * @param loginId
     * @return
     */
    @Override
    public List<Long> listAuthByReportIdAndUserId(Long loginId) {
        Map<String, Object> map = new HashMap<String, Object>();
        StringBuilder hql = new StringBuilder();
        // The join on ReportDefinition with deleteFlag = 0 drops deleted reports. DISTINCT lists a
        // report once even when several of the user's detail rows match it.
        hql.append("SELECT DISTINCT b.reportId").append(" FROM ").append(" ReportAuthDetail b, ReportDefinition r")
        .append(" WHERE r.id = b.reportId and r.deleteFlag = 0 and ").append(" b.resourceType=1 and ");
        hql.append(ReportUtils.generateReportAuthHql(loginId, map, "b"));
        @SuppressWarnings("unchecked")
        List<Long> list = DBAgent.find(hql.toString(), map);
        return list;
    }

	/**
	 * 根据权限ID删除权限记录。
	 */
	@Override
	public void deleteAuthByAuthId(List<Long> authId) throws BusinessException {

		// This is a bulk delete of ReportAuth rows only; their ReportAuthDetail rows are not
		// removed here.
		String hql = "delete from ReportAuth where id in(:authId)";
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("authId", authId);
		DBAgent.bulkUpdate(hql, params);
	}


	@Override
	public Boolean chackReportAuthReportIdAndViewId(Long viewId, Long reportId) throws BusinessException {
		Map<String,Object> params=new HashMap<String, Object>();
		User currentUser = AppContext.getCurrentUser();
		// A user asking about their own id passes at once. viewId must be non-null because equals
		// is called on it.
		if(viewId.equals(currentUser.getId())){
			return Boolean.TRUE;
		}
		// The id is bound as a string, matching the other bindings of ReportAuthDetail.value in
		// this document, which use strings too.
		params.put("currentId", currentUser.getId().toString());
        params.put("accountId", currentUser.getAccountId());
        params.put("reportId", reportId);
        StringBuilder hql = new StringBuilder();
        // The check passes only when a grant of this report, created under the current user's
        // account, has two details. The first is a resourceType 1 detail whose value is the
        // current user's id. The second is a resourceType 4 detail that the helper's condition
        // matches for viewId.
        hql.append("SELECT auth.id").append(" from ReportAuth auth WHERE auth.reportId=:reportId");
        hql.append(" AND auth.createOrg=:accountId AND EXISTS");
        hql.append(" (SELECT detail.id FROM ReportAuthDetail detail WHERE detail.reportAuthId=auth.id");
        hql.append(" AND detail.resourceType=1 AND detail.value = :currentId)");
        hql.append(" AND EXISTS (SELECT b.id FROM ReportAuthDetail b WHERE")
	    .append(" b.reportAuthId=auth.id AND b.resourceType=4 AND ");
	    hql.append(ReportUtils.generateReportAuthHql(viewId, params, "b")).append(")");
	    int personCount = DBAgent.count(hql.toString(), params);
	    return personCount>0;

	}


	@Override
	public List<ReportAuth> findReportAuthByDepartmentId(Long orgDepartmentId, Integer departmentAuth) {
		Map params=new HashMap<>();
		StringBuilder hql=new StringBuilder();
		hql.append("SELECT auth").append(" from ReportAuth auth WHERE auth.departmentId=:departmentId");
		hql.append(" and auth.departmentAuth=:departmentAuth");
		params.put("departmentId",orgDepartmentId);
		params.put("departmentAuth",departmentAuth);
		List<ReportAuth> list = DBAgent.find(hql.toString(), params);
		return list;
	}


	@Override
	public List<ReportAuth> findReportAuthByAccountId(Long orgAccountId) {
			// Returns all grants created under the account, across every report and without
			// paging.
			String queryString = "from ReportAuth r where r.createOrg=:createOrg";
		    Map<String, Long> params = new HashMap<String, Long>();
	        params.put("createOrg", orgAccountId);
	        @SuppressWarnings("unchecked")
	        List<ReportAuth> retValue = DBAgent.find(queryString, params);
	        return retValue;
	}

	@Override
	public List<ReportAuthDetail> findAuthPerson(Long reportId,Long memberId,Long accountId) throws BusinessException {
		Map params=new HashMap<>();
		// Calling longValue makes both ids required, so a null reportId or accountId throws
		// NullPointerException before the query is built.
		params.put("reportId", reportId.longValue());
		params.put("accountId",accountId.longValue());
		StringBuilder hql = new StringBuilder();
		// Returns every detail, of any resourceType, that belongs to the account's grants for this
		// report with createUser 1.
		hql.append("from ReportAuthDetail where reportAuthId in ");
		hql.append("(select auth.id from ReportAuth auth,ReportAuthDetail detail");
		hql.append(" where auth.reportId=:reportId and auth.createOrg=:accountId");
		hql.append(" and auth.createUser=1)");
        List<ReportAuthDetail> list = DBAgent.find(hql.toString(), params);
		return list;
	}

	@Override
	public List<ReportAuthDetail> findReportDetailByIds(Long reportAuthId, Long loginAccount) {
		StringBuilder hql=new StringBuilder();
		hql.append("from ReportAuthDetail where reportAuthId=:reportAuthId");
		// The range type's key is concatenated into the HQL as a literal, so only range details of
		// the given grant come back.
		hql.append(" and resourceType="+ReportAuthResourceTypeEnums.range.getKey());
		Map params=new HashMap<>();
		params.put("reportAuthId", reportAuthId);
		List<ReportAuthDetail> details = DBAgent.find(hql.toString(), params);
		return details;
	}

	@Override
	public String filterAuth(String s, Long departmentId) throws BusinessException {
		// s has the form "Type|id", e.g. "Member|7" or "Department|20". A Member or Department
		// value without "|" throws ArrayIndexOutOfBoundsException at range[1], and any other type
		// returns null.
		String[] range=s.split("\\|");
		if("Member".equals(range[0])){
			// In the Member case, the range is kept only when that member is among the members
			// returned for departmentId.
			List<V3xOrgMember> members = orgManager.getMembersByDepartment(departmentId, false);
			for(V3xOrgMember m:members){
				if(range[1].equals(m.getId().toString())){
					return "Member|"+range[1];
				}
			}
		}else if("Department".equals(range[0])){
			// The first Department check keeps the range as is when the ranged department is a
			// child of departmentId. For example, s="Department|20" with departmentId=10, where 20
			// is among 10's children, gives "Department|20".
			List<V3xOrgDepartment> departments = orgManager.getChildDepartments(departmentId, false);
			for(V3xOrgDepartment dep:departments){
				if(range[1].equals(dep.getId().toString())){
					return "Department|"+range[1];
				}
			}
			// The reverse check: when departmentId is a child of the ranged department, the result
			// narrows to departmentId, so with 10 under 20 the answer is "Department|10". range[1]
			// must be numeric here, or Long.valueOf throws NumberFormatException.
			departments = orgManager.getChildDepartments(Long.valueOf(range[1]), false);
			for(V3xOrgDepartment dep:departments){
				if(dep.getId().toString().equals(departmentId.toString())){
					return "Department|"+departmentId;
				}
			}

		}
		// null means neither the member check nor the two child-department checks found a
		// relation.
		return null;
	}

}
