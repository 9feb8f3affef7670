/*
 * Implements FormRelationDAO by handing HQL strings to DBAgent, with parameters bound through maps
 * or positional values. Most methods are a single query, save or delete on FormRelation.
 * getRelationAffairs instead builds a query over FormRelationAuthority clause by clause from a
 * condition map, runs it with the caller's FlipInfo, and turns each projected row into a
 * ColSummaryVO. updateRelationAuthoritySummaryState writes a summary's state into those same
 * authority rows, and getRelationAffairs filters on that state. The class keeps no state between
 * calls.
 */
package com.rentedex.ctp.form.modules.engin.relation;

import com.rentedex.apps.collaboration.enums.ColQueryCondition;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.apps.collaboration.vo.ColSummaryVO;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.SQLWildcardUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormRelationDAOImpl implements FormRelationDAO{

    @Override
    public List<FormRelation> selectAll() throws BusinessException {
        // Delegates with an empty version, so the result is whatever selectAllByVersion returns
        // for that argument.
        return selectAllByVersion("");
    }

    @Override
    public List<FormRelation> selectAllByVersion(String version) throws BusinessException {
        // Unversioned rows need their own "is null" query, because an equality comparison with
        // null matches no rows in HQL or SQL.
        if(StringUtil.checkNull(version)){
            String hql = " from FormRelation f where f.version is null";
            return DBAgent.find(hql);
        }
        else{
            String hql = " from FormRelation f where f.version = :version";
            Map<String ,String> map = new HashMap<String, String>();
            map.put("version",version);
            return DBAgent.find(hql,map);
        }
    }

    @Override
    public List<FormRelation> selectByModuleId(Long moduleId) throws BusinessException {
        // The module id is matched against the source side of the relation, fromRelationObj.
        String hql = " from FormRelation f where f.fromRelationObj = :fromRelationObj";
        Map<String ,Long> map = new HashMap<String, Long>();
        map.put("fromRelationObj",moduleId);
        return DBAgent.find(hql,map);
    }

    @Override
    public List<Long> selectToByModuleId(Long toModuleId) throws BusinessException {
        return new ArrayList<Long>();
    }

    @Override
    public List<FormRelation> selectByField(Long formId, String fieldName) throws BusinessException  {
        // selectByForm uses the same two toRelationAttrType exclusions, so change both queries
        // together.
        String hql = " from FormRelation f where f.toRelationAttrType <> 6 and f.toRelationAttrType <> 10 and f.toRelationObj = :toRelationObj and f.viewAttr = :viewAttr";
        Map<String ,Object> map = new HashMap<String, Object>();
        map.put("toRelationObj",formId);
        map.put("viewAttr",fieldName);
        return DBAgent.find(hql,map);
    }

    @Override
    public int selectByForm(Long formId) throws BusinessException {
        // Counts only rows with sybchronized = 1 that target the form. The HQL count comes back as
        // a one-element list of Long, and an empty list is reported as 0.
        String sql = "select count(id) from FormRelation f where f.toRelationAttrType <> 6 and f.toRelationAttrType <> 10 and f.sybchronized = 1 and f.toRelationObj = :toRelationObj";
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("toRelationObj", formId);
        List<Long> list = DBAgent.find(sql, p);
        return Strings.isEmpty(list) ? 0 : list.get(0).intValue();
    }

    @Override
    public FormRelation selectById(Long id) throws BusinessException {
        return  DBAgent.get(FormRelation.class,id);
    }

    @Override
    public Long insert(FormRelation relation) throws BusinessException {
        // The cast requires DBAgent.save to return the generated identifier as a Long.
        return (Long) DBAgent.save(relation);
    }

    @Override
    public List<Long> insertList(List<FormRelation> relations) throws BusinessException {
        DBAgent.saveAll(relations);
        return new ArrayList<Long>();
    }

    @Override
    public void delete(FormRelation relation) throws BusinessException {
        DBAgent.delete(relation);
    }

    @Override
    public void deleteByModuleId(Long moduleId)throws BusinessException {
        // A bulk delete with one positional parameter, so every relation whose source is the
        // module is removed without loading the entities first.
        String hql = "delete from FormRelation f where f.fromRelationObj = ?";
        DBAgent.bulkUpdate(hql,moduleId);
    }

    @Override
    public FlipInfo getRelationAffairs(FlipInfo fi, Map<String, Object> conditionMap,boolean operation) throws BusinessException {
        StringBuilder hql = new StringBuilder();
        // The select order fixes the array indexes read in the loop below: 0 moduleId, 1
        // summaryStartMemberId, 2 summarySubject, 3 summaryStartDate, 4 importantLevel, 5
        // summaryState. Reordering these columns means changing that mapping too.
        hql.append("select distinct f.moduleId,summaryStartMemberId,summarySubject,summaryStartDate,importantLevel,summaryState from FormRelationAuthority as f ");
        // Only rows for the given form and the listed user ids, in the listed summary or vouch
        // state, are kept. The next clause also leaves out summaries started by the current user.
        hql.append(" where f.formId =:formAppId and f.userId in (:formRelAuthUserIds) and (f.summaryState = 3 or f.summaryVouchState = 1) ");
        hql.append(" and f.summaryStartMemberId != :startMemberId ");

        Map<String, Object> parameterMap = new HashMap<String, Object>();
        //条件组装
        //表单ID
        parameterMap.put("formAppId", conditionMap.get(ColQueryCondition.formAppId.name()));
        //当前用户ID
        parameterMap.put("startMemberId",AppContext.currentUserId());

		// This value is bound without a check for the in clause, so callers must supply it in
		// conditionMap.
		parameterMap.put("formRelAuthUserIds", conditionMap.get("formRelAuthUserIds"));

        //formRecordId 指的是主表数据ID
        if (conditionMap.containsKey(ColQueryCondition.formRecordId.name())) {
            List<Long> l = new ArrayList<Long>();
            if (null != conditionMap.get(ColQueryCondition.formRecordId.name())) {
                String _s = (String) conditionMap.get(ColQueryCondition.formRecordId.name());
                List<String> ls = Arrays.asList(_s.split(","));
                for (String s : ls) {
                    l.add(Long.valueOf(s));
                }
                hql.append(" and f.formDataId in(:formRecordIds)");
                parameterMap.put("formRecordIds", l);
            }
        }

        //	重要程度
        if (conditionMap.containsKey(ColQueryCondition.importantLevel.name())) {
            hql.append(" and f.importantLevel=:importantLevel");
            // The value is read through toString, so it may be a String or a number, but it must
            // be non-null and parse as an integer.
            parameterMap.put("importantLevel", Integer.parseInt(conditionMap.get(ColQueryCondition.importantLevel.name()).toString()));
        }
        //	关键字（协同标题包含该值）
        if (conditionMap.containsKey(ColQueryCondition.subject.name())) {
            hql.append(" and f.summarySubject like :subject ");
            // The keyword goes through SQLWildcardUtil.escape and is then wrapped in %, so "plan"
            // becomes "%plan%", a contains match on the subject.
            parameterMap.put("subject", "%"+SQLWildcardUtil.escape(conditionMap.get(ColQueryCondition.subject.name()).toString())+"%");
        }
        //	创建时间
        if (conditionMap.containsKey(ColQueryCondition.createDate.name())) {
            String createDate = conditionMap.get(ColQueryCondition.createDate.name()).toString();
            // The value has the shape start#end. "a#b" sets both bounds, "#b" only the upper
            // bound, and "a" or "a#" only the lower bound, because split drops trailing empty
            // strings and blank parts are skipped.
            String[] date = createDate.split("#");
            if (date.length > 0) {
                if (Strings.isNotBlank(date[0])) {
                    Date stamp = Datetimes.getTodayFirstTime(date[0]);
                    hql.append(" and f.summaryStartDate >= :timestamp1");
                    parameterMap.put("timestamp1", stamp);
                }
                if (date.length > 1) {
                    if (Strings.isNotBlank(date[1])) {
                        Date stamp = Datetimes.getTodayLastTime(date[1]);
                        hql.append(" and f.summaryStartDate <= :timestamp2");
                        parameterMap.put("timestamp2", stamp);
                    }
                }
            }
        }

        hql.append(" order by f.summaryStartDate desc");

        // The caller's FlipInfo, which may be null, is handed to the query with the parameters.
        // Rows come back as Object arrays because of the column projection.
        List<Object[]> list = DBAgent.find(hql.toString(), parameterMap, fi);

        List<ColSummaryVO> models = new ArrayList<ColSummaryVO>();
        if(Strings.isNotEmpty(list)){
            for(Object[] authority : list){
                ColSummaryVO model = new ColSummaryVO();
                model.setStartDate((Date) authority[3]);
                // The module id becomes the summary id, as a string.
                model.setSummaryId(authority[0].toString());
                model.setImportantLevel((Integer)authority[4]);
                model.setSubject((String) authority[2]);
                model.setStartMemberName(OrgHelper.showMemberName((Long) authority[1]));
                // The start date fills both the start date and the create date of the view object.
                model.setCreateDate((Date)authority[3]);
                model.setState((Integer)authority[5]);
                model.setStartMemberId((Long)authority[1]);
                models.add(model);
            }
        }
        // With no FlipInfo given, a new one is created that carries only the data; otherwise the
        // given one is filled and returned.
        if(fi==null){
            FlipInfo f = new FlipInfo();
            f.setData(models);
            fi = f;
        }
        else
            fi.setData(models);
        return fi;
    }

    @Override
    public void updateRelationAuthoritySummaryState(ColSummary summary) throws BusinessException {
        // Every authority row whose moduleId equals the summary id gets the summary's state and
        // vouch value, which the state filter in getRelationAffairs later tests.
        String sql = "update FormRelationAuthority set summaryState =:summaryState, summaryVouchState =:vouchState where moduleId =:moduleId ";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("summaryState", summary.getState());
        map.put("vouchState", summary.getVouch());
        map.put("moduleId", summary.getId());
        DBAgent.bulkUpdate(sql, map);
    }
}
