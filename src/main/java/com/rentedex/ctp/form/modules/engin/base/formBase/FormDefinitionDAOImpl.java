/*
 * Reads and writes FormDefinition records, mostly through DBAgent HQL, and joins them with
 * FormOwner wherever a query filters by owner or account. The dynamic finders selectByFlipInfo,
 * selectTemplate4Forms and getFormCount append one clause per recognised parameter and bind its
 * value under the matching name in the same map, so the query text and the parameter map must stay
 * in step. Two methods run raw SQL through a JDBCAgent that they open and close themselves,
 * logging failures. The class keeps no state of its own beyond the shared logger, so its methods
 * can be called in any order.
 */
package com.rentedex.ctp.form.modules.engin.base.formBase;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMSQLOperation;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMTrackUtils;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.SQLWildcardUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class FormDefinitionDAOImpl implements FormDefinitionDAO {

    /**
     * Used by the raw JDBC methods to log SQL failures before they return or rethrow.
     */
    private static final Log logger = CtpLogFactory.getLog(FormDefinitionDAOImpl.class);

    @Override
    public List<FormDefinition> selectAll() throws BusinessException {
        return DBAgent.loadAll(FormDefinition.class);
    }

    /**
     * 判断是否存在formType在6到9之间的表单
     * @return
     * @throws BusinessException
     */
    @Override
    public Boolean hasDefaultEdocShelf() throws BusinessException {
        // Covers formType 6 through 9 inclusive; the result is true only when the first returned
        // count is above zero, and false when no row comes back.
        String sql = "select count(id) from FormDefinition where formType >=6 and formType <=9";
        @SuppressWarnings({ "unchecked", "rawtypes" })
        List results = DBAgent.find(sql, (Map) null);
        if (null != results && !results.isEmpty() && results.size() != 0) {
            return (((Number) results.get(0)).longValue() > 0 ? true : false);
        }

        return false;
    }

    @Override
    public FormDefinition selectById(long id) throws BusinessException {
        return DBAgent.get(FormDefinition.class, id);
    }

    @Override
    public void update(FormDefinition formDefinition) throws BusinessException {
        DBAgent.merge(formDefinition);
    }

    @Override
    public void updateAll(List<FormDefinition> formDefinitions) throws BusinessException {
        DBAgent.mergeAll(formDefinitions);
    }

    @Override
    public List<Long> insert(List<FormDefinition> formDefinitionList) throws BusinessException {
        // Saves every element in one DBAgent call; the returned list is a new empty list, not the
        // generated ids.
        DBAgent.saveAll(formDefinitionList);
        return new ArrayList<Long>();
    }

    @Override
    public long insert(FormDefinition formDefinition) throws BusinessException {
        List<FormDefinition> fList = new ArrayList<FormDefinition>();
        fList.add(formDefinition);
        insert(fList);
        // Returns the constant 1 whatever id the entity received.
        return 1;
    }

    @Override
    public void delete(List<FormDefinition> formDefinitionList) throws BusinessException {
        DBAgent.deleteAll(formDefinitionList);
    }

    @Override
    public void delete(FormDefinition formDefinition) throws BusinessException {
        List<FormDefinition> formDefinitionList = new ArrayList<FormDefinition>();
        formDefinitionList.add(formDefinition);
        delete(formDefinitionList);
    }

    @Override
    public List<Map<String, Object>> selectByFlipInfo(FlipInfo fi, Map<String, Object> params) throws BusinessException {
        // The base query yields one map per form and owner pair, limited to draft and published
        // states; every further condition is ANDed onto this string.
        String sql = "select new map(fd.id as id,fd.name as name,fd.formType as formType,fo.ownerId as ownerId,fd.categoryId as categoryId,fd.useFlag as useFlag,fd.state as state,fd.createTime as createTime,"
                + "fd.modifyTime as modifyTime,fo.orgAccountId as orgAccountId,fd.sourceType as sourceType ) from FormDefinition fd , FormOwner fo where fd.id=fo.formId and fd.state in(" + Enums.FormStateEnum.draft.getKey() + "," + Enums.FormStateEnum.published.getKey() + ") ";
        Map<String, Object> p = new HashMap<String, Object>();
        if (params != null) {
            Iterator<String> ite = params.keySet().iterator();
            while (ite.hasNext()) {
                String key = ite.next();
                // Keys may carry an alias prefix, and the bind name is the part after the first
                // dot: "fd.categoryId" binds as "categoryId", while a key without a dot binds
                // under itself.
                int count = key.indexOf(".");
                String pKey = key;
                Object pValue = params.get(key);
                if (count > -1) {
                    pKey = pKey.substring(count + 1, pKey.length());
                }
                // Branches are tested in order on the lower-cased key by substring, so any key
                // containing "name" filters on fd.name, and "otherownerid" must be tested before
                // "ownerid" because it also contains that word.
                if (key.toLowerCase().contains("name")) {
                    key = "fd.name";
                    sql += (" and " + key + " like :" + pKey + " ");
                    if (pValue == null) {
                        pValue = "";
                    }
                    // Wildcards in the value are escaped before it is wrapped in %...%, so a
                    // search for "a_b" matches that literal text; a null value is treated as an
                    // empty search term.
                    pValue = "%" + SQLWildcardUtil.escape(pValue.toString()) + "%";
                    p.put(pKey, pValue);
                } else if (key.toLowerCase().contains("otherownerid")) {
                    key = "fo.ownerId";
                    // Binds under the fixed name "ownerId" and excludes those owners with not in,
                    // the opposite of the plain ownerId filter below.
                    pKey = "ownerId";
                    sql += (" and " + key + " not in (:" + pKey + ") ");
                    p.put(pKey, pValue);
                } else if (key.toLowerCase().contains("categoryid")) {
                    key = "fd.categoryId";
                    sql += (" and " + key + " = :" + pKey + " ");
                    // The value is parsed from its string form, so a Long, an Integer or a numeric
                    // string all work; a non-numeric value throws NumberFormatException.
                    pValue = Long.parseLong(pValue + "");
                    p.put(pKey, pValue);
                } else if (key.toLowerCase().contains("ownerid")) {
                    key = "fo.ownerId";
                    sql += (" and " + key + " in (:" + pKey + ") ");
                    p.put(pKey, pValue);
                } else if (key.toLowerCase().contains("formtype")) {
                    key = "fd.formType";
                    sql += (" and " + key + " in (:" + pKey + ") ");
                    // A comma-separated string becomes an Integer list for the in clause: "1,2,3"
                    // binds [1, 2, 3], and a single "4" binds [4].
                    String tempValue = "" + pValue;
                    List<Integer> valueList = new ArrayList<Integer>();
                    if (tempValue.contains(",")) {
                        String[] s = tempValue.split(",");
                        for (String t : s) {
                            valueList.add(Integer.parseInt(t));

                        }
                    } else {
                        valueList.add(Integer.parseInt(tempValue));
                    }
                    p.put(pKey, valueList);
                } else if (key.toLowerCase().contains("formid")) {
                    key = "fd.id";
                    sql += (" and " + key + " in (:" + pKey + ") ");
                    p.put(pKey, pValue);
                } else if ("state".equalsIgnoreCase(key)) {
                    key = "fd.state";
                    sql += (" and " + key + " = :" + pKey + " ");
                    p.put(pKey, Integer.parseInt(pValue + ""));
                } else if (key.toLowerCase().contains("useflag")) {
                    key = "fd.useFlag";
                    sql += (" and " + key + " in(:" + pKey + ") ");
                    // Same comma splitting as formType, producing an Integer list for useFlag.
                    String tempValue = "" + pValue;
                    List<Integer> valueList = new ArrayList<Integer>();
                    if (tempValue.contains(",")) {
                        String[] s = tempValue.split(",");
                        for (String t : s) {
                            valueList.add(Integer.parseInt(t));

                        }
                    } else {
                        valueList.add(Integer.parseInt(tempValue));
                    }
                    p.put(pKey, valueList);
                } else if (key.toLowerCase().contains("orgaccountid")) {
                    key = "fo.orgAccountId";
                    sql += (" and " + key + " in (:" + pKey + ") ");
                    p.put(pKey, pValue);
                } else if ("stateList".equalsIgnoreCase(key)) {
                    key = "fd.state";
                    sql += (" and " + key + " in (:" + pKey + ") ");
                    p.put(pKey, pValue);
                } else {
                    // Unrecognised keys go into the HQL as written and are compared for equality,
                    // so such a key must be a valid property path such as "fd.sourceType".
                    sql += (" and " + key + " = :" + pKey + " ");
                    p.put(pKey, pValue);
                }
            }
        }
        // Ordering by id after modifyTime gives rows with equal times a fixed sequence, so paging
        // through FlipInfo sees a deterministic order.
        sql = sql + " order by fd.modifyTime desc,fd.id ";
        return DBAgent.findByValueBean(sql, p, fi);
    }

    @Override
    public List<Map<String, Object>> findPrepareForm() throws BusinessException {
        // Registers the select on form_definition with the JDBC monitor tracking before the raw
        // query runs.
        JMTrackUtils.putTrackTableInfo(JMSQLOperation.Select, new String[]{"form_definition"});
        StringBuilder sql = new StringBuilder("select id,name,prepare_flag from form_definition  where use_flag=2");
        JDBCAgent jdbc = new JDBCAgent();
        List<Map<String, Object>> resultList = null;
        try {
            // On SQLException the error is logged and null is returned instead of a list, so
            // callers must handle null; the agent is closed in every case.
            jdbc.execute(sql.toString());
            resultList = jdbc.resultSetToList();
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        } finally {
            jdbc.close();
        }
        return resultList;
    }

    /**
     * 根据名称和单位查询表单
     * @param name
     * @param accountId
     * @return
     * @throws BusinessException
     */
    @Override
    public List<FormDefinition> selectByName(String name, long accountId) throws BusinessException {
        // Matches the exact name within one account and keeps only forms whose useFlag is 0, 1 or
        // 3.
        String sql = "select fd from FormDefinition fd,FormOwner fo where fd.id = fo.formId and fd.name=:name and fo.orgAccountId=:orgAccountId and fd.useFlag in(0,1,3)";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("name", name);
        param.put("orgAccountId", accountId);
        return DBAgent.findByValueBean(sql, param);
    }

    /**
     * 查询正文与传入的fbList里的表单关联的模版列表
     */
    @Override
    public List<CtpTemplate> selectTemplate4Forms(Map<String, Object> params, List<FormBean> fbList, Long notInTemplateId) throws BusinessException {
        List<CtpTemplate> cList = new ArrayList<CtpTemplate>();
        // With no forms to match against, an empty list is returned without querying; from here on
        // params must be non-null because containsKey is called on it.
        if (fbList == null || fbList.size() == 0) {
            return cList;
        }
        Map<String, Object> map = new HashMap<String, Object>();

        // Each row pairs a template with its content's contentTemplateId, which is compared
        // against the form ids; only templates whose delete flag is false are kept, bound near the
        // end.
        String hql = "select new map(t as o,a.contentTemplateId as formId) from CtpTemplate t,CtpContentAll a where  t.body=a.id and t.delete=:delete";
        if (notInTemplateId != null) {
            hql += " and t.id != :notInTemplateId";
            map.put("notInTemplateId", notInTemplateId);
        }

        if (params.containsKey("templateName")) {
            hql += " and t.subject like :templateName";
            // The template name is wrapped in % without escaping, so a % or _ in it acts as a
            // wildcard.
            map.put("templateName", "%" + params.get("templateName") + "%");
        }
        if (params.containsKey("category")) {
            hql += " and t.categoryId = :category";
            map.put("category", Long.parseLong(params.get("category") + ""));
        }
        if (params.containsKey("modifyTime")) {
            // modifyTime holds two yyyy-MM-dd values; a start that StringUtil.checkNull reports
            // empty falls back to FormulaFunctionUitl.DEFAULT_DATE, an empty end falls back to the
            // current date-time, and the range widens to the first moment of the start day and the
            // last moment of the end day. A parse failure becomes a BusinessException.
            List date = (List) params.get("modifyTime");
            hql += " and t.modifyDate between :beginTime";
            try {
                Date date1 = DateUtil.parse(StringUtil.checkNull(date.get(0)+"")?FormulaFunctionUitl.DEFAULT_DATE:date.get(0)+"","yyyy-MM-dd");
                map.put("beginTime", Datetimes.getTodayFirstTime(date1));
            } catch (ParseException e) {
                throw new BusinessException(e);
            }
            hql += " and :endTime";
            try {
                Date date1 = DateUtil.parse(StringUtil.checkNull(date.get(1)+"")?DateUtil.getDateAndTime():date.get(1)+"","yyyy-MM-dd");
                map.put("endTime", Datetimes.getTodayLastTime(date1));
            } catch (ParseException e) {
                throw new BusinessException(e);
            }
        }

        List<Long> formIds = new ArrayList<Long>();
        for (FormBean f : fbList) {
            // The formname filter is a case-sensitive substring test on each bean's name, applied
            // in memory rather than in HQL.
            if (params.containsKey("formname")) {
                if (!f.getFormName().contains((String) params.get("formname"))) {
                    continue;
                }
            }
            formIds.add(f.getId());
        }

        // Adding -1 keeps the in list non-empty when no form passes the filter.
        if (formIds.size() == 0) {
            formIds.add(-1L);
        }
        // FormUtil.splitCollection groups the ids using 800 as its size argument; a single group
        // binds the whole list, and several groups become ORed in clauses, each with its own
        // numbered parameter.
        Collection<Collection<Long>> ids = FormUtil.splitCollection(formIds, 800);
        if (ids.size() == 1) {
            hql += " and a.contentTemplateId in (:contentTemplateId) ";
            map.put("contentTemplateId", formIds);
        } else {
            hql += " and (";
            Iterator<Collection<Long>> it = ids.iterator();
            int i = 0;
            while (it.hasNext()) {
                hql += "a.contentTemplateId in (:contentTemplateId" + i + ") or ";
                map.put("contentTemplateId" + i, it.next());
                i++;
            }
            // The trailing "a.contentTemplateId = 1" closes the last "or"; with three groups the
            // clause reads "and (a.contentTemplateId in (:contentTemplateId0) or ... in
            // (:contentTemplateId2) or a.contentTemplateId = 1)".
            hql += "a.contentTemplateId = 1)";
        }

        map.put("delete", false);
        hql += " order by t.modifyDate desc";

        List<Map<String, Object>> o1 = DBAgent.find(hql, map);
        for (Map<String, Object> m : o1) {
            CtpTemplate c = (CtpTemplate) m.get("o");
            // The form id is attached to each template as the extra attribute "formId", so callers
            // can tell which form a template belongs to.
            c.putExtraAttr("formId", (long) (Long) m.get("formId"));
            cList.add(c);
        }
        return cList;
    }

    @Override
    public List<FormDefinition> selectByCategoryId(long categoryId) throws BusinessException {
    	String sql = "";
    	List<FormDefinition> ddlDefinitions  = new ArrayList<FormDefinition>();
    	Map<String, Object>  param  = new HashMap<String, Object>();
    	
    	/**
    	 *   分类为403时，查询当前用户创建的formType为7的表单。
    	 *
    	 */
    	if(categoryId ==403) {
    		sql = "select fd from FormDefinition fd where fd.formType = :fftype and fd.createId=:createId ";
    		param = new HashMap<String, Object>();
    		param.put("createId", AppContext.currentUserId());
    		param.put("fftype", 7);
    		ddlDefinitions.addAll(DBAgent.findByValueBean(sql, param));
    	}else {
    		sql = "select fd from FormDefinition fd,FormOwner fo where fd.id = fo.formId and fd.categoryId=:categoryId and fd.deleteFlag=0 and fo.orgAccountId=:orgAccountId and fd.useFlag in(0,1,3)";
    		param.put("categoryId", categoryId);
    		param.put("orgAccountId", AppContext.currentAccountId());
    		ddlDefinitions  = DBAgent.findByValueBean(sql, param);
    	}
        return ddlDefinitions;
    }

    @Override
    public void initUpgradeMap(Map<String, Object> upgradeMap) throws SQLException, BusinessException {
        JMTrackUtils.putTrackTableInfo(JMSQLOperation.Select, new String[]{"FORM_UPGRADE_MAPPING"});
        String sql = "select FORM_ID,OLDID,NEWID,TYPE_FLAG from FORM_UPGRADE_MAPPING";
        JDBCAgent jdbc = new JDBCAgent();
        try {
            jdbc.execute(sql);
            List<Map<String, Object>> dataList = jdbc.resultSetToList();
            for (int i = 0; i < dataList.size(); i++) {
                Map<String, Object> rowData = dataList.get(i);
                // Each mapping row becomes the key "formId-oldId" with the new id as its value:
                // FORM_ID 10, OLDID 5 and NEWID 7 give "10-5" -> 7. A later row with the same key
                // replaces the earlier one, and columns are read with lower-case keys.
                String key = String.valueOf(rowData.get("form_id")) + "-" + String.valueOf(rowData.get("oldid"));
                Long value = Long.parseLong(String.valueOf(rowData.get("newid")));
                upgradeMap.put(key, value);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new BusinessException(e);
        } finally {
            jdbc.close();
        }
    }

    @Override
    public void updateFormUserFlag(int state, List<Long> ids, int oldState) throws BusinessException {
        // Only rows whose useFlag still equals oldState change, so ids already moved to another
        // flag are left alone.
        String sql = "update FormDefinition set useFlag =:state where id in (:ids) and useFlag =:oldState";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("state", state);
        map.put("ids", ids);
        map.put("oldState", oldState);
        DBAgent.bulkUpdate(sql, map);
    }

    @Override
    public void updateFormUserFlag() throws BusinessException {
        // Resets useFlag 3 to 1 and useFlag 4 to 0 in two separate bulk updates.
        String sql = "update FormDefinition set useFlag = 1 where useFlag = 3";
        DBAgent.bulkUpdate(sql, new Object[0]);
        sql = "update FormDefinition set useFlag = 0 where useFlag = 4";
        DBAgent.bulkUpdate(sql, new Object[0]);
    }

    @Override
    public int selectFormsCount(List<Long> ids) throws BusinessException {
        String sql = "select count(id) from FormDefinition where id in (:ids)";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ids", ids);
        List<Long> list = DBAgent.find(sql, map);
        // An empty result counts as zero.
        return Strings.isEmpty(list) ? 0 : list.get(0).intValue();
    }

    @Override
    public void updateFormModifyTime(Long formId, Date modifyTime) throws BusinessException {
        // Bulk HQL update by id without loading the entity; an unknown id changes nothing.
        String hql = "update FormDefinition set modifyTime =:modifyTime where id =:formId";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("modifyTime", modifyTime);
        param.put("formId", formId);
        DBAgent.bulkUpdate(hql, param);
    }
    @Override
    public void updateFormCategoryId(Long formId, Long categoryId,Date modifyTime) throws BusinessException {
        String hql = "update FormDefinition set categoryId =:categoryId, modifyTime =:modifyTime where id =:formId";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("categoryId", categoryId);
        param.put("modifyTime", modifyTime);
        param.put("formId", formId);
        DBAgent.bulkUpdate(hql, param);
    }

    @Override
    public Integer getFormCount(Map<String, Object> params) throws BusinessException {
        Integer count=0;
        StringBuilder bString = new StringBuilder();
        bString.append("from FormDefinition fd , FormOwner fo where fd.id=fo.formId");
        // An empty map returns 0 without querying, and params must be non-null. Only the five
        // recognised keys add clauses, and the whole map is passed on as the bind values.
        if(params.isEmpty()) {
            return count;
        }
        if(params.containsKey("orgAccountId")) {
            bString.append(" and fo.orgAccountId =:orgAccountId");
        }
        if(params.containsKey("formType")) {
            // formType is bound as a collection for in, while the other keys compare with =.
            bString.append(" and fd.formType in (:formType)");
        }
        if(params.containsKey("useFlag")) {
            bString.append(" and fd.useFlag =:useFlag");
        }
        if(params.containsKey("state")) {
            bString.append(" and fd.state =:state");
        }
        if(params.containsKey("deleteFlag")) {
            bString.append(" and fd.deleteFlag =:deleteFlag");
        }
        count=DBAgent.count(bString.toString(),params);
        
        return  count;
    }
    
}
