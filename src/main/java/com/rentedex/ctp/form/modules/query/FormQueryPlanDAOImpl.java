/*
 * Stores, deletes and looks up saved query plans (FormQueryPlan) through DBAgent, using HQL with
 * named parameters. The joined lookups link a plan to FormModuleAuth by queryId = moduleId and to
 * FormDefinition by formId. They keep only plans whose query module is authorised for one of the
 * given org ids and whose form is enabled and published. The class holds no fields, so each method
 * stands alone and no call order is needed.
 */
package com.rentedex.ctp.form.modules.query;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormQueryPlan;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.Enums.FormModuleAuthModuleType;
import com.rentedex.ctp.form.util.Enums.FormType;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormQueryPlanDAOImpl implements FormQueryPlanDAO{

    @Override
    public void saveFormQueryPlan(FormQueryPlan formQueryPlan)
            throws BusinessException {
        DBAgent.saveOrUpdate(formQueryPlan);
    }

    @Override
    public FormQueryPlan selectFormQueryPlanById(long id)
            throws BusinessException {
        return DBAgent.get(FormQueryPlan.class, id);
    }

    @Override
    public List<Map<String, Object>> selectQueryPlan4User(long userId,
            int planType, List<Long> orgId, String formTypes)
            throws BusinessException {
        // A blank formTypes falls back to the comma-joined keys of processesForm, baseInfo and
        // manageInfo. Otherwise it must be comma-separated integers, because each piece is passed
        // to Integer.parseInt below; "1,3" becomes [1, 3], while "1, 3" throws
        // NumberFormatException.
        formTypes = Strings.isBlank(formTypes)?FormType.processesForm.getKey()+","+FormType.baseInfo.getKey()+","+FormType.manageInfo.getKey()
                :formTypes;
        // "new map" yields one Map per row, keyed by the aliases. The extra join to
        // CtpTemplateCategory supplies accountId and cateName alongside the plan and form fields.
        String sql="select distinct new map" +
                "(fqp.id as id,fqp.queryId as queryId ,fqp.formId as formId,fqp.planName as planName," +
                "fd.name as formName," +
                "fd.categoryId as categoryId," +
                "fd.createTime as createTime," +
                "c.orgAccountId as accountId," +
                "c.name as cateName) " +
                "from FormQueryPlan fqp,FormModuleAuth fma,FormDefinition fd,CtpTemplateCategory c where fqp.queryId=fma.moduleId and fqp.formId=fd.id and fd.categoryId=c.id and fma.orgId in (:orgId)" +
                " and fd.formType in (:formTypes) and fqp.userId=:userId and fqp.planType=:planType";
        // The enabled and published keys are concatenated into the HQL as literals rather than
        // bound. Rows come back ordered by form creation time, ascending.
        sql+=" and fd.useFlag="+Enums.FormUseFlagEnum.enabled.getKey()+" and fd.state="+Enums.FormStateEnum.published.getKey()+" order by fd.createTime";
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("planType", planType);
        // The whole list is bound to the "in (:orgId)" clause, so a plan matches when its module
        // is authorised for any one of these orgs.
        params.put("orgId", orgId);
        String[] s=formTypes.split(",");
        List<Integer> ss=new ArrayList<Integer>();
        for(int i=0;i<s.length;i++){
            ss.add(Integer.parseInt(s[i]));
        }
        params.put("formTypes", ss);
        return DBAgent.find(sql,params);
    }

    @Override
    public void deleteQuery(long id) throws BusinessException {
        // Deletes through a new entity that carries only the id, so the plan is not loaded before
        // removal.
        FormQueryPlan fqp=new FormQueryPlan();
        fqp.setId(id);
        DBAgent.delete(fqp);
    }

    @Override
    public List<Map<String, Object>> selectQueryByFormId(Long formId,
            List<Long> orgs) throws BusinessException {
        // Lists the query modules (moduleType Query) of a single form that are authorised for any
        // of the given orgs. The module name is exposed under the key queryName.
        String sql="select DISTINCT " +
                " new map(fma.id as id,fma.formId as formId,fma.moduleName as queryName,fma.moduleId as queryId," +
                "fd.name as formName," +
                "fd.categoryId as categoryId" +
                ") from FormModuleAuth fma,FormDefinition fd where fd.id=:formId and fma.formId=fd.id and fma.orgId in (:orgId) and fma.moduleType=:moduleType";
        Map<String,Object> p=new HashMap<String,Object>();
        p.put("orgId", orgs);
        p.put("formId", formId);
        p.put("moduleType", FormModuleAuthModuleType.Query.getKey());
        return DBAgent.findByValueBean(sql, p);
    }

    @Override
    public List<FormQueryPlan> selectQueryPlan4Uer(Long userId, int planType)
            throws BusinessException {
        // Uses no joins, so it returns the user's plans of this type whatever the form's state or
        // org authorisation.
        String sql="from FormQueryPlan fqp where fqp.userId=:userId and fqp.planType=:planType";
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("planType", planType);
        return DBAgent.find(sql, params);
    }

    @Override
    public List<FormQueryPlan> selectQueryPlan(Map<String, Object> args)
            throws BusinessException {
        Map<String, Object> params=new HashMap<String, Object>();
        // "1=1" lets every optional filter below be appended with a leading "and". With no filters
        // set, all plans are returned.
        StringBuffer sb=new StringBuffer(" from FormQueryPlan fqp where 1=1 ");
        // userId, queryId and planName are cast to String, so a non-String value such as a Long
        // throws ClassCastException. planType accepts any type through String.valueOf; for
        // example, Integer 2 becomes "2" and then 2.
        String userId=(String) args.get("userId");
        if(Strings.isNotBlank(userId)){
            sb.append(" and fqp.userId=:userId ");
            params.put("userId", Long.parseLong(userId));
        }
        String planType=args.get("planType")==null?null:String.valueOf(args.get("planType"));
        if(Strings.isNotBlank(planType)){
            sb.append(" and fqp.planType=:planType ");
            params.put("planType", Integer.parseInt(planType));
        }
        String queryId=(String) args.get("queryId");
        if(Strings.isNotBlank(queryId)){
            sb.append(" and fqp.queryId=:queryId ");
            params.put("queryId", Long.parseLong(queryId));
        }
        String planName=(String) args.get("planName");
        if(Strings.isNotBlank(planName)){
            sb.append(" and fqp.planName=:planName ");
            params.put("planName", planName);
        }
        return DBAgent.find(sb.toString(),params);
    }

    @Override
    public void deleteMyQuery(long formId, List<Long> myIds)
            throws BusinessException {
        // A bulk HQL delete that removes this form's plans whose queryId is in myIds, without
        // loading the entities.
        String sql="delete FormQueryPlan where formId=:formId and queryId in (:queryId)";
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("formId", formId);
        params.put("queryId", myIds);
        DBAgent.bulkUpdate(sql, params);
    }

    @Override
    public List<FormQueryPlan> selectOwnerQueryPlan(long userId, int planType,List<FormType> formType,
            List<Long> orgId) throws BusinessException {
        // Applies the same filters as selectQueryPlan4User but returns plan entities, with no
        // ordering. Form types arrive as FormType enums, and their keys are collected into the
        // bound list.
        String sql="select distinct fqp from FormQueryPlan fqp,FormModuleAuth fma,FormDefinition fd where fqp.queryId=fma.moduleId and fqp.formId=fd.id and fma.orgId in (:orgId)" +
                " and fd.formType in (:formTypes) and fqp.userId=:userId and fqp.planType=:planType";
        sql+=" and fd.useFlag="+Enums.FormUseFlagEnum.enabled.getKey()+" and fd.state="+Enums.FormStateEnum.published.getKey();
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("planType", planType);
        params.put("orgId", orgId);
        List<Integer> ss=new ArrayList<Integer>();
        for(FormType ft : formType){
            ss.add(ft.getKey());
    	}
        params.put("formTypes", ss);
        return DBAgent.find(sql,params);
    }

}
