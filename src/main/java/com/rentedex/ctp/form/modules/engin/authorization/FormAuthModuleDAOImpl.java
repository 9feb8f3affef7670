/*
 * Reads and writes FormModuleAuth rows through the DBAgent helper, using HQL with named or
 * positional parameters. Each row ties a form and a module, given by type and id, to an
 * organization. Most read methods return whole entities. The org and account queries instead
 * return maps joined with the form definition and its template category. The replace-by-module
 * method deletes the existing rows before saving the new ones, so callers must pass the complete
 * set they want to keep.
 */
package com.rentedex.ctp.form.modules.engin.authorization;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormAuthModuleDAOImpl implements FormAuthModuleDAO {

    @Override
    public List<FormModuleAuth> selectAll() throws BusinessException {
        return DBAgent.loadAll(FormModuleAuth.class);
    }

    @Override
    public FormModuleAuth selectById(Long id) throws BusinessException {
        return DBAgent.get(FormModuleAuth.class, id);
    }

    /**
     * The ids list is bound to the in clause as a collection parameter, and an id with no row is
     * simply absent from the result.
     */
    @Override
    public List<FormModuleAuth> selectByIds(List<Long> ids) throws BusinessException {
        String sql = "from FormModuleAuth where id in (:ids) ";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ids", ids);
        return (List<FormModuleAuth>)DBAgent.find(sql, (Map)map);
    }

    @Override
    public List<Map<String, Object>> selectModuleAuthByOrg(List<Long> orgs, int moduleType, String formTypes) throws BusinessException {
        // A blank formTypes falls back to the keys of the process, base-info and manage-info form
        // types joined by commas. This is the same comma-separated shape a caller would pass.
        formTypes = (Strings.isBlank(formTypes) ? (Enums.FormType.processesForm.getKey() + "," + Enums.FormType.baseInfo.getKey() + "," + Enums.FormType.manageInfo.getKey()) : formTypes);
        // Joins each auth row to its form definition and that definition's template category,
        // matching rows whose orgId is in the given list. Each result is a distinct map keyed id,
        // formId, queryName (the module name), queryId (the module id), formName, categoryId,
        // createTime, accountId and cateName.
        String sql = "select distinct new map(fma.id as id,fma.formId as formId,fma.moduleName as queryName,fma.moduleId as queryId,fd.name as formName,fd.categoryId as categoryId,fd.createTime as createTime,c.orgAccountId as accountId,c.name as cateName) from FormModuleAuth fma,FormDefinition fd,CtpTemplateCategory c where fma.formId=fd.id and fd.categoryId=c.id and fma.orgId in (:orgId) and fma.moduleType=:moduleType and fd.formType in (:formTypes)";
        // Only enabled, published forms are kept, with their flag keys concatenated into the HQL,
        // and results are ordered by form creation time.
        sql = sql + " and fd.useFlag=" + Enums.FormUseFlagEnum.enabled.getKey()+" and fd.state=" + Enums.FormStateEnum.published.getKey()+ " order by fd.createTime";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orgId", orgs);
        params.put("moduleType", Integer.valueOf(moduleType));
        // Each comma-separated entry must parse as an int, so "1,2" becomes [1, 2]. A non-numeric
        // or blank entry makes Integer.parseInt throw NumberFormatException.
        String[] types = formTypes.split(",");
        List<Integer> typeList = new ArrayList<Integer>();
        for (int i = 0; i < types.length; i++) {
            typeList.add(Integer.valueOf(Integer.parseInt(types[i])));
        }
        params.put("formTypes", typeList);
        return (List<Map<String, Object>>)DBAgent.findByValueBean(sql, params);
    }
    
    @Override
    public List<Map<String, Object>> selectModuleAuthByAccount(Long accountId, int moduleType, String formTypes) throws BusinessException {
    	formTypes = (Strings.isBlank(formTypes) ? (Enums.FormType.processesForm.getKey() + "," + Enums.FormType.baseInfo.getKey() + "," + Enums.FormType.manageInfo.getKey()) : formTypes);
        // Same projection and filters as selectModuleAuthByOrg, but rows are chosen by the
        // category's orgAccountId rather than the auth row's orgId.
        String sql = "select distinct new map(fma.id as id,fma.formId as formId,fma.moduleName as queryName,fma.moduleId as queryId,fd.name as formName,fd.categoryId as categoryId,fd.createTime as createTime,c.orgAccountId as accountId,c.name as cateName) from FormModuleAuth fma,FormDefinition fd,CtpTemplateCategory c where fma.formId=fd.id and fd.categoryId=c.id and c.orgAccountId=:accountId and fma.moduleType=:moduleType and fd.formType in (:formTypes)";
        sql = sql + " and fd.useFlag=" + Enums.FormUseFlagEnum.enabled.getKey()+" and fd.state=" + Enums.FormStateEnum.published.getKey() + " order by fd.createTime";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("accountId", accountId);
        params.put("moduleType", Integer.valueOf(moduleType));
        String[] types = formTypes.split(",");
        List<Integer> typeList = new ArrayList<Integer>();
        for (int i = 0; i < types.length; i++) {
            typeList.add(Integer.valueOf(Integer.parseInt(types[i])));
        }
        params.put("formTypes", typeList);
        return (List<Map<String, Object>>)DBAgent.findByValueBean(sql, params);
    }


    @Override
    public Long saveOrUpdate(FormModuleAuth formModuleAuth) throws BusinessException {
        // The id is read from the entity only after DBAgent.saveOrUpdate has run on it.
        DBAgent.saveOrUpdate(formModuleAuth);
        return formModuleAuth.getId();
    }

    @Override
    public List<Long> saveOrUpdate(List<FormModuleAuth> formModuleAuths) throws BusinessException {
        // The given entities are deleted first and then saved again, and the returned ids are the
        // ones DBAgent.saveAll reports.
        DBAgent.deleteAll(formModuleAuths);
        return DBAgent.saveAll(formModuleAuths);
    }

    @Override
    public List<FormModuleAuth> selectByFormIdAndModuleType(Long formId, Integer moduleType) throws BusinessException {
        String sql = "from FormModuleAuth where formId = :formId and moduleType = :moduleType";
        Map<String, Number> map = new HashMap<String, Number>();
        map.put("formId", formId);
        map.put("moduleType", moduleType);
        return (List<FormModuleAuth>)DBAgent.find(sql, (Map)map);
    }

    @Override
    public List<FormModuleAuth> selectByFormIdsAndModuleType(List<Long> formId, Integer moduleType) throws BusinessException {
        String sql = "from FormModuleAuth where formId in (:formId) and moduleType = :moduleType";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("formId", formId);
        map.put("moduleType", moduleType);
        return (List<FormModuleAuth>)DBAgent.find(sql, (Map)map);
    }

    @Override
    public void deleteById(Long id) throws BusinessException {
        // Bulk HQL delete with one positional parameter, run without loading the entity first.
        String sql = "delete from FormModuleAuth where id=?";
        DBAgent.bulkUpdate(sql, new Object[] { id });
    }

    @Override
    public void deleteByFormIdAndModuleType(Long formId, Integer moduleType) throws BusinessException {
        // Removes every row for this form and module type in one bulk statement.
        String sql = "delete FormModuleAuth where formId = :formId and moduleType = :moduleType";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("formId", formId);
        map.put("moduleType", moduleType);
        DBAgent.bulkUpdate(sql, map);
    }

    @Override
    public void deleteByFormId(long formId) throws BusinessException {
        String sql = "delete from FormModuleAuth where formId=?";
        DBAgent.bulkUpdate(sql, new Object[] { Long.valueOf(formId) });
    }

    @Override
    public void delete(FormModuleAuth auth) throws BusinessException {
        DBAgent.delete(auth);
    }

    @Override
    public void delete(List<FormModuleAuth> auths) throws BusinessException {
        DBAgent.deleteAll(auths);
    }

    @Override
    public List<FormModuleAuth> selectByModuleId(Long moduleId) throws BusinessException {
        // Rows come back ordered by state. saveOrUpdateByModuleId and deleteByModuleId reuse this
        // query to find the rows they remove.
        String sql = "from FormModuleAuth where moduleId =:moduleId order by state";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("moduleId", moduleId);
        return (List<FormModuleAuth>)DBAgent.find(sql, (Map)map);
    }

    @Override
    public void saveOrUpdateByModuleId(Long moduleId, List<FormModuleAuth> formModuleAuths) throws BusinessException {
        // Replaces a module's grants: the existing rows are loaded and deleted first, then the new
        // list is saved. A null list just clears the module.
        List<FormModuleAuth> list = selectByModuleId(moduleId);
        if (list != null) {
            DBAgent.deleteAll(list);
        }
        if (formModuleAuths != null) {
            DBAgent.saveAll(formModuleAuths);
        }
    }

    @Override
    public void deleteByModuleId(Long moduleId) throws BusinessException {
        List<FormModuleAuth> list = selectByModuleId(moduleId);
        // Rows are loaded and deleted as entities, unlike deleteByModuleIds, which issues a single
        // bulk statement. An empty result deletes nothing.
        if (!Strings.isEmpty(list)) {
            DBAgent.deleteAll(list);
        }
    }

    @Override
    public void deleteByModuleIds(List<Long> moduleIds) throws BusinessException {
        // One bulk delete covers every listed module id, bound to the in clause.
        String sql = "delete FormModuleAuth where moduleId in (:moduleId)";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("moduleId", moduleIds);
        DBAgent.bulkUpdate(sql, map);

    }

    @Override
    public List<Long> selectModuleIdByOrgList(Enums.FormModuleAuthModuleType type, List<Long> list) throws BusinessException {
    	// The type key is concatenated into the HQL. The always-true 1=1 lets the optional org
    	// clause be appended with "and".
    	String sql = "select DISTINCT moduleId from FormModuleAuth where 1=1 and moduleType="
                + type.getKey();
        Map<String, Object> map = new HashMap<String, Object>();
        // An empty org list leaves out the org filter, so every distinct module id of this type is
        // returned.
        if(!list.isEmpty()){
        	sql += " and orgId in (:orgId)";
        	map.put("orgId", list);	 
        }       
        return (List<Long>)DBAgent.find(sql,(Map)map);
    }
    @Override
    public EnumMap<Enums.FormModuleAuthModuleType,List<Long>> selectModuleIdByOrgList(Enums.FormModuleAuthModuleType[] types0,List<Long> orgId) throws BusinessException {
    	// Converts the requested types to their integer keys so they can be bound to the in
    	// clause.
    	List<Integer> types = new ArrayList<Integer>();
    	for(Enums.FormModuleAuthModuleType t:types0){
    		types.add(t.getKey());
    	}
    	// A single query fetches moduleType and moduleId pairs for all requested types, rather
    	// than one query per type. As before, an empty org list means no org filter.
    	String sql = "select moduleType,moduleId from FormModuleAuth where moduleType in (:types)";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("types", types);
        if(!orgId.isEmpty()){
        	sql += " and orgId in (:orgId)";
        	map.put("orgId", orgId);
        }
        List<Object[]> objects = (List<Object[]>)DBAgent.find(sql, map);
        // The EnumMap starts empty and gains entries only through Strings.addToMap. Each row's
        // moduleId is filed under the enum type looked up from its integer key.
        EnumMap<Enums.FormModuleAuthModuleType,List<Long>> result = new EnumMap<Enums.FormModuleAuthModuleType, List<Long>>(Enums.FormModuleAuthModuleType.class);
        for(Object[] obj:objects){
        	Enums.FormModuleAuthModuleType t = Enums.FormModuleAuthModuleType.getFormModuleAuthModuleTypeByKey((Integer)obj[0]);
        	Strings.addToMap(result, t, (Long)obj[1]);
        }
        return result;
    }
    @Override
    public int selectAuthCountByOrgAndModuleId(List<Long> orgs, int moduleType, long moduleId) throws BusinessException {
    	// Counts the grants of one module for the given orgs. Unlike the list queries, this one
    	// always applies the org filter.
    	String sql = "select count(id) from FormModuleAuth where moduleType=:moduleType and moduleId=:moduleId and orgId in (:orgId)";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orgId", orgs);
        params.put("moduleType", moduleType);
        params.put("moduleId", moduleId);
        List<Long> list = (List<Long>)DBAgent.find(sql, params);
        // An empty result gives 0; otherwise the count in the first row is narrowed to int.
        return Strings.isEmpty(list)?0:list.get(0).intValue();
    }

    @Override
    public List<FormModuleAuth> selectModuleAuthByOrgList(Enums.FormModuleAuthModuleType type, List<Long> list)
            throws BusinessException {
        // Uses the same optional org filter as selectModuleIdByOrgList but returns whole entities.
        String sql = "from FormModuleAuth where 1=1 and moduleType=" + type.getKey();
        Map<String, Object> map = new HashMap<String, Object>();
        if(!list.isEmpty()){
        	sql += " and orgId in (:orgId)";
        	map.put("orgId", list);
        }
        List<FormModuleAuth> formDefs = (List<FormModuleAuth>)DBAgent.find(sql, (Map)map);
        
        return formDefs;
    }
}
