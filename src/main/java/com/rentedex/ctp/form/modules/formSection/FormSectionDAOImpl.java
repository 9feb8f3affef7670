/*
 * Implements the section persistence contract on DBAgent. Single-entity calls map straight onto
 * DBAgent get, save, merge and delete, and the list queries are HQL strings with named parameters.
 * The filtered listing assembles its query clause by clause from whichever filters are present. It
 * returns each row as a map of id, name, createUser, type and createDate, newest first, paged
 * through the supplied FlipInfo.
 */
package com.rentedex.ctp.form.modules.formSection;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormSection;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FormSectionDAOImpl implements FormSectionDAO {

    @Override
    public List<FormSection> getAll() throws BusinessException {
        return DBAgent.loadAll(FormSection.class);
    }

    @Override
    public void saveOrUpdate(FormSection section) throws BusinessException {
        // A fresh lookup by id decides between insert and merge, so a bean whose id is not yet
        // stored is saved as new.
        FormSection fs = DBAgent.get(FormSection.class, section.getId());
        if (fs == null) {
            DBAgent.save(section);
        } else {
            DBAgent.merge(section);
        }
    }

    @Override
    public void listFormSection(String sql, Map<String, Object> param, FlipInfo fi) throws BusinessException {
        DBAgent.find(sql.toString(), param, fi);
    }

    @Override
    public List<Map<String, Object>> listFormSection(FlipInfo fi, Map<String, Object> params) throws BusinessException {
        // The constant "where 1=1" lets every optional filter below start with "and".
        String sql = "select new map(fs.id as id,fs.sectionName as name,fs.createUser as createUser," +
                "fs.sectionType as type,fs.createDate as createDate ) from FormSection fs where 1=1 ";
        Map<String, Object> param = new HashMap<String, Object>();
        if (params != null) {
            if (params.get("name") != null) {
                sql += " and sectionName like :name ";
                param.put("name", "%" + params.get("name") + "%");
            }
            if (params.get("createId") != null) {
                List<Long> createIds = (List<Long>) params.get("createId");
                // Creator ids are split by splitCollection with a size of 800. One chunk uses a
                // plain IN; more chunks become OR-joined IN clauses, so three chunks are bound as
                // createUser0, createUser1 and createUser2.
                Collection<Collection<Long>> ids =  FormUtil.splitCollection(createIds, 800);
                if(ids.size() == 1){
                    sql+=" and createUser in (:createUser) ";
                    param.put("createUser", createIds);
                }else{
                    sql += "and (";
                    Iterator<Collection<Long>> it = ids.iterator();
                    int i = 0;
                    while (it.hasNext()) {
                        sql += "createUser in (:createUser"+i+") or ";
                        param.put("createUser"+i, it.next());
                        i++;
                    }
                    // The closing "1 = 0" absorbs the trailing "or" and adds no matches.
                    sql += "1 = 0 )";
                }
            }
            if (params.get("startTime") != null) {
            	sql += " and createDate >:startTime ";
                // Date strings are widened to the first and last time of their days, so a start
                // and end on the same day cover that day.
                param.put("startTime", Datetimes.getTodayFirstTime((String)params.get("startTime")));
            }
            if (params.get("endTime") != null) {
            	sql += " and createDate <:endTime ";
                param.put("endTime", Datetimes.getTodayLastTime((String)params.get("endTime")));
            }
            if (params.get("type") != null) {
                sql += " and sectionType =:type ";
                // type may be any object, but its string form must parse as a long.
                param.put("type", Long.parseLong(String.valueOf(params.get("type"))));
            }
            if (params.get("sectionId") != null) {
                sql += " and id in (:sectionId) ";
                param.put("sectionId", params.get("sectionId"));
            }
        }
        sql += " order by createDate desc";
        return DBAgent.findByValueBean(sql, param, fi);
    }

    @Override
    public FormSection getFormSectionById(Long id) throws BusinessException {
        return DBAgent.get(FormSection.class, id);
    }

    @Override
    public void deleteById(FormSection formSection) throws BusinessException {
        DBAgent.delete(formSection);
    }

    @Override
    public List<FormSection> listFormSectionByCreaterUser(Long createUser)
            throws BusinessException {
        Map<String, Object> map = new HashMap<String, Object>();
        String sql = "from FormSection where createUser=:createUser";
        map.put("createUser", createUser);
        return DBAgent.find(sql, map);
    }
    
    @Override
    public List<FormSection> listFormSectionByAccountId(Long accountId) throws BusinessException {
    	Map<String, Object> map = new HashMap<String, Object>();
    	// Sections are matched by account through a join on the creator's member record, so a
    	// section whose creator has no OrgMember row is not returned.
    	String sql = "select f from FormSection as f,OrgMember as m where f.createUser = m.id and m.orgAccountId = :accountId";
    	map.put("accountId", accountId);
    	return DBAgent.find(sql, map);
    }

}
