/*
 * Runs two HQL queries through DBAgent and maps each result row by position into a
 * MyProcessInformationVO. supervisorIsUser joins templates to supervisors and supervise details
 * for one user. settingRole joins templates to supervise template roles and details for a list of
 * template ids, and also fills in the role name.
 */
package com.rentedex.ctp.common.template.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.common.template.vo.MyProcessInformationVO;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyProcessInformationDaoImpl implements MyProcessInformationDao {

    @Override
    public List<MyProcessInformationVO> supervisorIsUser(Long userId) throws BusinessException {
    	
    	StringBuilder sql = new StringBuilder();
    	
    	// The column order in the select must match the n++ reads below: id, subject,
    	// templateDateTerminal, title, plus role as a fifth column in settingRole.
    	sql.append(" select a.id, a.subject, c.templateDateTerminal, c.title ");
    	sql.append("   from CtpTemplate a, CtpSupervisor b, CtpSuperviseDetail c ");
    	sql.append("  where b.superviseId = c.id ");
    	sql.append("    and c.entityId = a.id ");
    	sql.append("    and b.supervisorId = :supervisorId ");
    	// The Boolean and enum values are written into the query text, not bound as parameters.
    	// Only system, non-deleted templates in the normal state match, and the state is compared
    	// by the enum's ordinal.
    	sql.append("    and a.system =" + Boolean.TRUE);
    	sql.append("    and a.delete =" + Boolean.FALSE);
    	sql.append("    and a.state =" + TemplateEnum.State.normal.ordinal());
    	
    	Map<String, Object> queryParams = new HashMap<String, Object>();
    	queryParams.put("supervisorId", userId);
    	
    	List<Object[]> list = DBAgent.find(sql.toString(),queryParams);
    	
    	List<MyProcessInformationVO> result = new ArrayList<MyProcessInformationVO>();
    	MyProcessInformationVO vo;
    	int n;
        for(Object[] o1: list){
        	vo = new MyProcessInformationVO();
        	n=0;
        	vo.setTemplateId((Long)o1[n++]);
        	vo.setTemplateName((String)o1[n++]);
        	// templateDateTerminal is read as a Long and turned into text; a null value becomes
        	// the string "null" through String.valueOf(Object).
        	vo.setSupervisorTime(String.valueOf((Long)o1[n++]));
        	vo.setSupervisorInformation((String)o1[n++]);
        	result.add(vo);
        }
        return result;
    }
    
    @Override
    public List<MyProcessInformationVO> settingRole(List<Long> templateIds) throws BusinessException {
        StringBuilder sql = new StringBuilder();
        sql.append(" select a.id, a.subject, c.templateDateTerminal, c.title, b.role ");
        sql.append("   from CtpTemplate a, CtpSuperviseTemplateRole b, CtpSuperviseDetail c ");
        sql.append("  where b.superviseTemplateId = a.id ");
        sql.append("    and c.entityId = a.id ");
        
        Map<String, Object> queryParams = new HashMap<String, Object>();
        
        // Each group returned by splitList gets its own named parameter, and the groups are joined
        // with OR. With three groups the clause reads and( (a.id in (:templateIds_0)) or (a.id in
        // (:templateIds_1)) or (a.id in (:templateIds_2)) ).
        List<Long>[] ids = Strings.splitList(templateIds, 999);
        sql.append(" and( ");
        for(int i =0;i<ids.length;i++){
            if(i != 0){
                sql.append(" or ");
            }
            sql.append(" (a.id in (:templateIds_"+i+")) ");
            queryParams.put("templateIds_"+i, ids[i]);
        }
        sql.append(" ) ");
        
        List<MyProcessInformationVO> result = new ArrayList<MyProcessInformationVO>();
        // An empty id list returns the empty result without calling DBAgent.
        if(Strings.isEmpty(templateIds)){
            return result;
        }
        List<Object[]> list = DBAgent.find(sql.toString(),queryParams);
        
        
    	MyProcessInformationVO vo;
    	int n;
        for(Object[] o : list){
        	vo = new MyProcessInformationVO();
        	n=0;
        	vo.setTemplateId((Long)o[n++]);
        	vo.setTemplateName((String)o[n++]);
        	vo.setSupervisorTime(String.valueOf((Long)o[n++]));
        	vo.setSupervisorInformation((String)o[n++]);
        	vo.setRoleName((String)o[n++]);
        	result.add(vo);
        }
        return result;
    }
}
