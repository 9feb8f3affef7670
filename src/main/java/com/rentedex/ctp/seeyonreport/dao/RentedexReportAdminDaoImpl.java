/*
 * Implements report admin persistence as HQL strings run through DBAgent. Each query starts from
 * where 1=1 so optional conditions can be appended uniformly with and. Every value is bound as a
 * named parameter whose map key matches its placeholder. The paged search fills and returns the
 * caller's FlipInfo, the finders return entity lists, and delete and member clearing run as bulk
 * updates.
 */
package com.rentedex.ctp.seeyonreport.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.seeyonreport.po.ReportAdmin;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.SQLWildcardUtil;
import com.rentedex.ctp.util.Strings;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RentedexReportAdminDaoImpl implements RentedexReportAdminDao {

    @Override
    public FlipInfo getReportAdmin(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException {
        Map<String,Object> map=new HashMap<String,Object>();
        StringBuilder sql = new StringBuilder("from ReportAdmin a where 1=1 ");
        if(params.get("delete") != null){
            sql.append(" and a.isDelete=:delete");
            map.put("delete", (boolean)params.get("delete"));
        }
        if(params.get("orgAccountId") != null){
            sql.append(" and a.orgAccountId=:orgAccountId");
            map.put("orgAccountId", Long.parseLong(params.get("orgAccountId").toString()));
        }
        if(params.get("name") != null) {
            sql.append(" and a.name like :name ");
            // The text goes through SQLWildcardUtil.escape and is wrapped in %, so li matches any
            // name containing li.
            map.put("name", "%"+ SQLWildcardUtil.escape(params.get("name").toString()) +"%");
        }
        if(params.get("loginname") != null) {
            sql.append(" and a.loginName like :loginName ");
            map.put("loginName", "%"+ SQLWildcardUtil.escape(params.get("loginname").toString()) +"%");
        }
        if(params.get("modifyDate") != null) {
            // modifyDate needs at least two entries, start then end. A blank entry leaves that
            // side open, so a start alone adds only the >= condition. Datetimes widens the start
            // to its day's first time and the end to its day's last time.
            List<String> dateVal = (List<String>) params.get("modifyDate");
            Date stamp1 = null;
            Date stamp2 = null;
            if (dateVal != null) {
                if (Strings.isNotBlank(dateVal.get(0))) {
                    stamp1 = Datetimes.getTodayFirstTime(dateVal.get(0));
                }
                if (Strings.isNotBlank(dateVal.get(1))) {
                    stamp2 = Datetimes.getTodayLastTime(dateVal.get(1));
                }
            }
            if(stamp1 != null) {
                sql.append(" and a.modifyDate >= :timestamp1 ");
                map.put("timestamp1", stamp1);
            }
            if(stamp2 != null) {
                sql.append(" and a.modifyDate <= :timestamp2 ");
                map.put("timestamp2", stamp2);
            }
        }
        // Newest modifications come first; ties are ordered by creation date, newest first.
        sql.append(" order by a.modifyDate desc,a.createDate desc ");
		// DBAgent fills the given FlipInfo with the page, and that same object is returned.
		DBAgent.find(sql.toString(), map, flipInfo);
        return flipInfo;
    }
    
    @Override
	public void saveReportAdmin(ReportAdmin admin) throws BusinessException {
		DBAgent.save(admin) ;
    }

    @Override
    public List<ReportAdmin> getReportAdmin(String loginName) throws BusinessException{
        Map<String,Object> map = new HashMap<String,Object>();
        StringBuilder sql = new StringBuilder("from ReportAdmin a where 1=1 ");
        // Only rows not marked deleted are returned. A blank loginName returns every such admin.
        sql.append(" and a.isDelete=:delete");
        map.put("delete", false);
        if (Strings.isNotBlank(loginName)){
            sql.append(" and a.loginName=:loginName");
            map.put("loginName", loginName);
        }
        return (List<ReportAdmin>) DBAgent.find(sql.toString(), map);
    }

    @Override
    public void deleteReportAdmin(List<Long> reportAdminIds) throws BusinessException {
        // Rows are removed with an HQL delete rather than by setting isDelete.
        String hql = "delete ReportAdmin c where c.id in (:id) ";
        Map<String,Object> namedParameterMap = new HashMap<String,Object>();
        namedParameterMap.put("id", reportAdminIds);
        DBAgent.bulkUpdate(hql, namedParameterMap);
    }

    @Override
    public Integer getMaxReportAdminNum() throws BusinessException {
        String hql = "select MAX(ad.num) FROM ReportAdmin AS ad";
        List<Integer> result = (List<Integer>) DBAgent.find(hql);
        // SQL MAX over no rows yields null, so an empty table gives null here.
        return result.get(0);
    }

    @Override
    public List<ReportAdmin> getReportAdminByDbUserName(String dbUserName) throws BusinessException {
        Map<String,Object> map = new HashMap<String,Object>();
        StringBuilder sql = new StringBuilder("from ReportAdmin a where 1=1 ");
        // No isDelete filter applies here. A blank name returns every admin, including deleted
        // ones.
        if (Strings.isNotBlank(dbUserName)){
            sql.append(" and a.dbUserName=:dbUserName");
            map.put("dbUserName", dbUserName);
        }
        return (List<ReportAdmin>) DBAgent.find(sql.toString(), map);
    }

    @Override
    public List<ReportAdmin> getReportAdminByWorkspaceName(String workspaceName) throws BusinessException {
        Map<String,Object> map = new HashMap<String,Object>();
        StringBuilder sql = new StringBuilder("from ReportAdmin a where 1=1 ");
        // The name is bound as given, with no blank check and no isDelete filter.
        sql.append(" and a.workspace=:workspace");
        map.put("workspace", workspaceName);
        return (List<ReportAdmin>) DBAgent.find(sql.toString(), map);
    }

    @Override
    public List<ReportAdmin> getReportAdminByMemberId(Long MemberId) throws BusinessException {
        Map<String,Object> map = new HashMap<String,Object>();
        StringBuilder sql = new StringBuilder("from ReportAdmin a where 1=1 ");
        sql.append(" and a.memberId=:memberId");
        map.put("memberId", MemberId);
        return (List<ReportAdmin>) DBAgent.find(sql.toString(), map);
    }
    @Override
	public List<ReportAdmin> getReportAdmins(List<Long> ids)
			throws BusinessException {
        Map<String,Object> map = new HashMap<String,Object>();
        StringBuilder sql = new StringBuilder("from ReportAdmin a where 1=1 ");
        // The id list is bound whole to the IN clause.
        sql.append(" and a.id in(:ids)");
        map.put("ids", ids);
        return (List<ReportAdmin>) DBAgent.find(sql.toString(), map);
	}

    @Override
    public void updateReportAdmin4DeptMove(Long memberId) throws BusinessException {
        // Every row linked to the member has name and memberId set to null. The rows themselves
        // stay, as do their other fields.
        StringBuilder sql = new StringBuilder("update ReportAdmin a set a.name=:_name,a.memberId=:_memberId where 1=1 ");
        sql.append(" and a.memberId =:memberId ");
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("_name", null);
        map.put("_memberId", null);
        map.put("memberId", memberId);
        DBAgent.bulkUpdate(sql.toString(), map);
    }
}
