/*
 * Builds one HQL query over ColSummary from search filters and runs it through DBAgent, either
 * paged with a FlipInfo or unpaged. Both public methods call the private buildHql, which returns
 * the query text and its named parameters together in one map under the keys "selectHql" and
 * "namedParameterMap". Parameters are named param0, param1 and so on from a single counter, so
 * every bound value gets a unique name in the order its clause is appended. Results are limited to
 * rows with a case id and ordered newest createDate first.
 */
package com.rentedex.ctp.common.workflowmanage.dao;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.SQLWildcardUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkflowManageDaoImpl implements WorkflowManageDao {
    
    /**
     * Used only to expand a selected department into its child departments; if it was never
     * injected through the setter, that lookup throws inside the try block and is rethrown as
     * BusinessException.
     */
    private OrgManager orgManager;
    
    public OrgManager getOrgManager() {
        return orgManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }
     
    @Override
    public List selectPageWorkflowDataByCondition(String subject,
            String beginDate, String endDate, List<String> sendersList, int flowstate, int condition,
            String operationType, String[] operationTypeIds,FlipInfo fi) throws BusinessException {
        // The interface's moduleType arrives here as condition; this variant passes fi to
        // DBAgent.find so the result is paged through it.
        Map<String,Object> map = buildHql(subject, beginDate, endDate,
                sendersList, flowstate, condition, operationType, operationTypeIds);
        String selectHql = (String) map.get("selectHql");
        Map<String,Object> namedParameterMap = (Map<String, Object>) map.get("namedParameterMap");
        return DBAgent.find(selectHql,namedParameterMap,fi);
    }
    
    @Override
     public List selectWorkflowDataByCondition(String subject,
            String beginDate, String endDate, List<String> sendersList, int flowstate, int condition,
            String operationType, String[] operationTypeIds) throws BusinessException {
        // Same query as the paged method but without a FlipInfo, so DBAgent.find is asked for
        // every matching row; the interface documents this variant for Excel export.
        Map<String,Object> map = buildHql(subject, beginDate, endDate,
                sendersList, flowstate, condition, operationType, operationTypeIds);
        String selectHql = (String) map.get("selectHql");
        Map<String,Object> namedParameterMap = (Map<String, Object>) map.get("namedParameterMap");
        return DBAgent.find(selectHql,namedParameterMap);
    }
    
    /**
     * Clauses are appended in a fixed order: sender scope, category, template filter, subject,
     * date range, state and case id. With no senders, a non-administrator gets no scope clause and
     * an administrator is limited to their login account.
     */
    private Map<String,Object> buildHql(String subject, String beginDate, String endDate, List<String> sendersList, int flowstate, int condition,String operationType, String[] operationTypeIds) throws BusinessException{
        User user = AppContext.getCurrentUser();
        Map<String,Object> namedParameterMap = new HashMap<String,Object>();
        int paramNum =0;
        
        String hql = " from ColSummary where";
        String sqlStr1 = "";
        //选择人员
        if (sendersList == null || sendersList.size() == 0) {
            if(user.isAdministrator()){//管理员的话则只查询管理员所在单位的数据
                sqlStr1 = " orgAccountId=:param"+paramNum;
                namedParameterMap.put("param"+paramNum,user.getLoginAccount());
                paramNum++;
            }
        } else {
            // The opening parenthesis goes on hql while the closing one is added to sqlStr1 after
            // the loop, so the pair spans exactly the sender clauses and their ors stay apart from
            // the later ands.
            hql += " (";
            String propName = null;
            boolean needCutOr= false;
            for (int i = 0; i < sendersList.size(); i++) {
                String objectStr = sendersList.get(i);
                // Each entry has the form type|id, optionally followed by |flag; "[|]" is a
                // character class, so the pipe is split on literally. Entries whose type is not
                // Member, Department or Account are skipped.
                String[] objectArr = objectStr.split("[|]");
                if (objectArr[0].equals("Member")) {
                    propName = "startMemberId";
                } else if (objectArr[0].equals("Department")) {//按部门查询
                    // Department clauses are written with a leading or; when a department is the
                    // first clause, needCutOr makes the step after the loop strip that first or.
                    if("".equals(sqlStr1)){//如果是第一个则需要删除or
                        needCutOr = true;
                    }
                    // A third field of 1 matches the department alone; any other value also
                    // matches every child department orgManager returns. Long.valueOf throws
                    // NumberFormatException on a non-numeric field.
                    if (objectArr.length > 2 && objectArr[0].equals("Department") && 1l == Long.valueOf(objectArr[2])) {
                        sqlStr1 += " or orgDepartmentId= :param"+paramNum+" ";
                        namedParameterMap.put("param"+paramNum,Long.valueOf(objectArr[1]));
                        paramNum++;  
                        continue;
                    } else {
                        sqlStr1 += " or orgDepartmentId= :param"+paramNum+" or ";
                        namedParameterMap.put("param"+paramNum,Long.valueOf(objectArr[1]));
                        paramNum++;
                        List<V3xOrgDepartment> v3xOrgDepartmentList = null;
                        try {
                            v3xOrgDepartmentList = orgManager.getChildDepartments(Long.valueOf(objectArr[1]), false);
                        } catch (Exception e) {
                            throw new BusinessException(e);
                        }
                        for(V3xOrgDepartment orgDepartment : v3xOrgDepartmentList){
                            sqlStr1+=" orgDepartmentId= :param"+paramNum+" or";
                            namedParameterMap.put("param"+paramNum,orgDepartment.getId());
                            paramNum++; 
                        }
                        // Removes the trailing or left by the last appended term: department 10
                        // with one child gives " or orgDepartmentId= :param0 or  orgDepartmentId=
                        // :param1 or", which becomes " or orgDepartmentId= :param0 or
                        // orgDepartmentId= :param1".
                        sqlStr1 = sqlStr1.substring(0, sqlStr1.lastIndexOf("or")-1);
                        continue;
                    }
                } else if (objectArr[0].equals("Account")) {
                    propName = "orgAccountId";
                }else{
                    continue;
                }
                
                // Member and Account clauses add their own or only when something precedes them,
                // so they never need the cut after the loop.
                if(!"".equals(sqlStr1)){
                    sqlStr1 +=  " or";
                }
                sqlStr1 += " "+propName+"=:param"+paramNum;
                namedParameterMap.put("param"+paramNum,Long.valueOf(objectArr[1]));
                paramNum++;
            }
            //判断是否要去掉第一个or
            if(needCutOr){
               // indexOf finds the leading or of the first department clause, which starts at
               // index 1 of " or orgDepartmentId..."; everything up to and including it is
               // dropped.
               int num = sqlStr1.indexOf("or");
               sqlStr1 = sqlStr1.substring(num+2, sqlStr1.length());
            }
            
            sqlStr1 += ")";
        }
        
        if(!"".equals(sqlStr1)){
            sqlStr1+=" and";
        }

        // The 1=1 term gives the following and clauses a left operand, so the where clause stays
        // valid when no sender scope was written.
        sqlStr1+=" 1=1";
        //协同、表单数据过滤
        if(!(condition == ApplicationCategoryEnum.collaboration.key())){
            sqlStr1 += " and bodyType=20";
        }else{
            sqlStr1+=" and bodyType<> 20";
        }
        //操作类型
        if("template".equals(operationType)){//模板
            // A null id array or an empty first id matches any templated flow; otherwise ids 5, 7
            // and 9 give " and (templeteId=:paramN or templeteId=:paramN+1 or
            // templeteId=:paramN+2)", the first, middle and last ids each taking their own branch.
            // Non-numeric ids throw NumberFormatException.
            if(operationTypeIds==null || "".equals(operationTypeIds[0])){
                 sqlStr1 += " and templeteId is not null";
            }else{
                for(int i =0; i<operationTypeIds.length;i++){
                    Long templeteId = Long.parseLong(operationTypeIds[i]);
                    if(operationTypeIds.length==1){
                        sqlStr1 += " and (templeteId=:param"+paramNum+")";
                        namedParameterMap.put("param"+paramNum,templeteId);
                        paramNum++;
                    }else{
                        if(i==0){
                             sqlStr1 += " and (templeteId=:param"+paramNum+" or";
                             namedParameterMap.put("param"+paramNum,templeteId);
                             paramNum++;
                        }else if(i == operationTypeIds.length-1){
                            sqlStr1 += " templeteId=:param"+paramNum+")";
                            namedParameterMap.put("param"+paramNum,templeteId);
                            paramNum++;
                        }else{
                             sqlStr1 += " templeteId=:param"+paramNum+" or";
                             namedParameterMap.put("param"+paramNum,templeteId);
                             paramNum++;
                        }
                    }
                }
            }
             
        }else if("self".equals(operationType)){//自由
            if(!"".equals(sqlStr1)){
                sqlStr1 += " and templeteId is null";                
            }            
             else {
                sqlStr1 += " templeteId is null";                
            }
        }
        
        //根据标题查询
        if (!"".equals(subject)) {
            // The subject is escaped through SQLWildcardUtil and wrapped in %, giving a contains
            // match.
            sqlStr1 += " and (subject like :param" + paramNum + ")";
            namedParameterMap.put("param"+paramNum,"%" + SQLWildcardUtil.escape(subject) + "%");
            paramNum++;
        }
        //发起开始日期
        if (!"".equals(beginDate)) {
            // Both date bounds are inclusive; the begin date is bound as
            // Datetimes.getTodayFirstTime's result and the end date as getTodayLastTime's, and an
            // empty string leaves that side open.
            sqlStr1 += " and startDate >= :param" + paramNum;
            Date stamp = Datetimes.getTodayFirstTime(beginDate);
            namedParameterMap.put("param"+paramNum,stamp);
            paramNum++;
        }
        //发起截至日期
        if (!"".equals(endDate)) {
            sqlStr1 += " and startDate <= :param" + paramNum;
            Date stamp = Datetimes.getTodayLastTime(endDate);
            namedParameterMap.put("param"+paramNum,stamp);
            paramNum++;
        }
        //流程状态
        sqlStr1 += " and state=:param"+paramNum;
        namedParameterMap.put("param"+paramNum,flowstate);
        paramNum++;
        //只查询有caseId的数据
        sqlStr1 += " and caseId is not null";
        String selectHql = hql+sqlStr1+" order by createDate desc";
        
        // Query text and parameters travel together so both public callers bind exactly the names
        // the text uses.
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("selectHql",selectHql);
        map.put("namedParameterMap", namedParameterMap);
        return map;
    }

}
