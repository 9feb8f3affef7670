/*
 * Stores and queries form custom function records through DBAgent, with one save, merge, delete or
 * HQL call per method. Lookups bind named parameters from a new map, and the two bulk statements
 * run as single HQL statements. selectCustomFuncByFlipInfo builds a filtered, ordered query from
 * caller criteria and pages it unless the caller asks for everything.
 */
package com.rentedex.ctp.form.modules.engin.formula;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormCustomFunction;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormCustomFunctionDAOImpl implements FormCustomFunctionDAO {

    @Override
    public void saveOrUpdate(FormCustomFunction formCustomFunction) throws BusinessException {
        DBAgent.saveOrUpdate(formCustomFunction);
    }

    @Override
    public void insertList(List<FormCustomFunction> formCustomFunctionList) throws BusinessException {
        DBAgent.saveAll(formCustomFunctionList);
    }

    @Override
    public void delete(FormCustomFunction formCustomFunction) throws BusinessException {
        DBAgent.delete(formCustomFunction);
    }

    @Override
    public void deleteByFormId(Long formId) throws BusinessException {
        // Deletes every custom function of the form in one HQL statement, filling the positional
        // placeholder from the Object array.
        String hql = "delete from FormCustomFunction f where f.formId = ?";
        DBAgent.bulkUpdate(hql, new Object[]{formId});
    }

    @Override
    public FormCustomFunction selectById(Long id) throws BusinessException {
        return DBAgent.get(FormCustomFunction.class, id);
    }

    @Override
    public List<FormCustomFunction> selectAll() throws BusinessException {
        // Delegates with an empty version string, leaving the branch choice to
        // StringUtil.checkNull.
        return selectAllByVersion("");
    }

    @Override
    public List<FormCustomFunction> selectAllByVersion(String version) throws BusinessException {
        // A separate "is null" query is needed because SQL equality with a null parameter never
        // matches a null column.
        if (StringUtil.checkNull(version)) {
            String hql = " from FormCustomFunction f where f.version is null";
            return DBAgent.find(hql);
        } else {
            String hql = " from FormCustomFunction f where f.version = :version";
            Map<String, String> map = new HashMap<String, String>();
            map.put("version", version);
            return DBAgent.find(hql, map);
        }
    }

    @Override
    public List<FormCustomFunction> selectByFormId(Long formId) throws BusinessException {
        String hql = " from FormCustomFunction f where f.formId = :formId";
        Map<String, Long> map = new HashMap<String, Long>();
        map.put("formId", formId);
        return DBAgent.find(hql, map);
    }

    @Override
    public void updateAll(List<FormCustomFunction> formCustomFunctionList) throws BusinessException {
        DBAgent.mergeAll(formCustomFunctionList);
    }

    @Override
    public List<FormCustomFunction> selectByParam(Map<String, Object> params) throws BusinessException {
        // The caller's map must supply both formId and returnType, since the query names both
        // placeholders; the map is passed to DBAgent unchanged.
        String hql = " from FormCustomFunction f where f.formId = :formId and f.returnType = :returnType";
        return DBAgent.find(hql, params);
    }

    @Override
    public List<FormCustomFunction> selectByName(String functionName, Long formId) throws BusinessException {
        String hql = " from FormCustomFunction f where f.functionName = :functionName and f.formId = :formId";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("functionName", functionName);
        map.put("formId", formId);
        return DBAgent.find(hql,map);
    }

    @Override
    public void updateAuditState(final Long id, final int auditState) throws BusinessException {
        // An HQL update on the entity that sets auditState for the row whose id matches.
        String sql = "UPDATE FormCustomFunction SET auditState = :auditState WHERE id = :id";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("auditState", auditState);
        params.put("id", id);
        DBAgent.bulkUpdate(sql, params);
    }

	@Override
	public List<FormCustomFunction> selectCustomFuncByFlipInfo(FlipInfo fi, Map<String, Object> params) throws BusinessException {
    	Map<String,Object> p = new HashMap<String,Object>();
    	StringBuilder sql = new StringBuilder();
    	// "WHERE 1=1" lets every filter below begin with " AND ", whether or not it is the first.
    	sql.append(" FROM FormCustomFunction WHERE 1=1 ");

		for(Map.Entry<String, Object> map:params.entrySet()){
			String key = map.getKey();
			Object pValue = map.getValue();
			// keys become property names in the query, so only plain identifiers are accepted
			if (key != null && !key.matches("\\w+")) {
				continue;
			}
			// "findAll" is a flag, not a property, and null or blank values add no filter;
			// {functionName: "sum"} adds "AND functionName like :functionName" bound to "%sum%".
			if (!"findAll".equals(key) && pValue!=null && !Strings.isBlank(String.valueOf(pValue))) {
				sql.append(" AND ");
				sql.append(key).append(" like :").append(key).append(" ");
				pValue = "%"+pValue+"%";
				p.put(key , pValue);
			}
		}
		sql.append(" ORDER BY functionName ");
		// Any non-null findAll value returns every match unpaged; otherwise the FlipInfo controls
		// paging.
		if(params.get("findAll")!=null){
			return DBAgent.find(sql.toString(), p);
		}else{
			return DBAgent.find(sql.toString(), p, fi);
		}
    }

}
