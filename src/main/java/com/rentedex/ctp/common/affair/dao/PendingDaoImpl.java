/*
 * Builds HQL queries over CtpAffair for a member's pending work and runs them through DBAgent,
 * returning either plain counts, per-key count maps or affair and template lists. Every affair
 * query shares one core filter: the given member, the pending state and not deleted. Most also
 * exclude the two special-back sub-states. The detail and recent-template methods take a
 * caller-built condition fragment and a parameter map. They append the fragment after their own
 * clauses with " and ", and they add their own named parameters to that same map, so the caller's
 * map is changed by the call.
 */
package com.rentedex.ctp.common.affair.dao;

import com.rentedex.ctp.common.affair.bo.AffairCondition;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.content.affair.constants.SubStateEnum;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.util.CommonTools;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PendingDaoImpl implements PendingDao {

    /**
     * Counts the member's pending, non-deleted affairs that have a template, leaving out both
     * special-back sub-states; the query starts at "from", so there is no select list.
     */
    public int getPendingTemplateCount(Long memberId) {
        StringBuilder hql = new StringBuilder();
        Map<String, Object> map = new HashMap<String, Object>();
        hql.append(" from CtpAffair as affair where ");

        hql.append(" affair.memberId = :memberId ");
        map.put("memberId", memberId);

        hql.append(" and affair.state = :state ");
        map.put("state", StateEnum.col_pending.getKey());

        hql.append(" and affair.delete = :delete ");
        map.put("delete", false);
        
        // Both excluded sub-state keys go in one list bound to a single not-in parameter.
        hql.append(" and affair.subState not in (:subState)");
        List<Integer> subState = new ArrayList<Integer>();
        subState.add(SubStateEnum.col_pending_specialBack.getKey());
        subState.add(SubStateEnum.col_pending_specialBackCenter.getKey());
        map.put("subState", subState);

        hql.append(" and affair.templeteId is not null ");
        return DBAgent.count(hql.toString(), map);
    }
    
	/**
	 * Returns the number of pending templated affairs per template id, using the same filters as
	 * getPendingTemplateCount plus the caller's fragment; a template with no matching affair is
	 * simply absent from the map.
	 */
	public Map<Long,Integer> getPendingTemplateDetailCount(AffairCondition condition,StringBuilder hql,Map<String,Object> parameter){
		Map<Long,Integer> countMap=new HashMap<Long,Integer>();
		StringBuilder str=new StringBuilder();
		str.append("select count(affair.id), affair.templeteId from CtpAffair as affair where ");
		str.append(" affair.memberId = :memberId ");
		// These puts write into the caller's map and overwrite any existing memberId, state,
		// delete or subState key, so the caller's fragment must use other parameter names.
		parameter.put("memberId", condition.getMemberId());

		str.append(" and affair.state = :state ");
		parameter.put("state", StateEnum.col_pending.getKey());
		
		str.append(" and affair.delete = :delete ");
		parameter.put("delete", false);
		
		str.append(" and affair.templeteId is not null ");
		
		str.append(" and affair.subState not in (:subState)");
        List<Integer> subState = new ArrayList<Integer>();
        subState.add(SubStateEnum.col_pending_specialBack.getKey());
        subState.add(SubStateEnum.col_pending_specialBackCenter.getKey());
        parameter.put("subState", subState);
		
		// hql is dereferenced here with no null check, so callers must pass a builder; an empty or
		// blank one adds no extra condition, and a non-blank one must be a bare condition with no
		// leading "and".
		if(Strings.isNotBlank(hql.toString())){
			str.append(" and ");
			str.append(hql.toString());
		}
		
		str.append(" group by affair.templeteId");
		
		// Each row is an Object[] in select order: index 0 is the count and index 1 is the
		// templeteId used as the map key.
		List tempList = DBAgent.find(str.toString(), parameter);
		if(tempList!=null&&tempList.size()>0){
			for(int i=0;i<tempList.size();i++){
				Object[] objs=(Object[])tempList.get(i);
				if(objs!=null){
					Long key=(Long)objs[1];
					// Going through String accepts whatever numeric type the count comes back as;
					// for example, rows {3, 101} and {5, 202} give the map {101=3, 202=5}.
					Integer value=Integer.valueOf(String.valueOf(objs[0]));
					countMap.put(key, value);
				}
			}
		}
		return countMap;
	}
	
	 /**
     * 查询各个来源待办
     * @param condition
     * @return
     */
	public Map<Long,Integer> getPendingStaffDetailCount(AffairCondition condition, StringBuilder hql, Map<String, Object> parameter){
    	  // Returns the number of pending, non-deleted affairs per sender id, limited to the
    	  // application categories listed below; unlike the template methods it neither excludes
    	  // the special-back sub-states nor requires a template.
    	  Map<Long,Integer> countMap=new HashMap<Long,Integer>();
    	  StringBuilder str=new StringBuilder();
    		str.append("select count(affair.id), affair.senderId from CtpAffair as affair ");
          str.append(" where affair.memberId = :memberId ");
  		    parameter.put("memberId", condition.getMemberId());

          str.append(" and affair.state = :state ");
          parameter.put("state", StateEnum.col_pending.getKey());

          // Collaboration, official-document, exchange, meeting, info and step-back categories are
          // bound as one list for the in clause.
          str.append(" and affair.app in (:app) ");
          List<Integer> allApp=new ArrayList<Integer>();
          allApp.add(ApplicationCategoryEnum.collaboration.key());
          allApp.add(ApplicationCategoryEnum.edoc.key());
          allApp.add(ApplicationCategoryEnum.edocSend.key());
          allApp.add(ApplicationCategoryEnum.edocRec.key());
          allApp.add(ApplicationCategoryEnum.edocSign.key());
          allApp.add(ApplicationCategoryEnum.edocRegister.key());
          allApp.add(ApplicationCategoryEnum.exSend.key());
          allApp.add(ApplicationCategoryEnum.exSign.key());
          allApp.add(ApplicationCategoryEnum.exchange.key());
          allApp.add(ApplicationCategoryEnum.edocRecDistribute.key());
          
          allApp.add(ApplicationCategoryEnum.govdocSend.key());
          allApp.add(ApplicationCategoryEnum.govdocRec.key());
          allApp.add(ApplicationCategoryEnum.govdocExchange.key());
          allApp.add(ApplicationCategoryEnum.govdocSign.key());
          
          allApp.add(ApplicationCategoryEnum.meeting.key());
          allApp.add(ApplicationCategoryEnum.meetingroom.key());
          allApp.add(ApplicationCategoryEnum.info.key());
          allApp.add(ApplicationCategoryEnum.infoStat.key());
          allApp.add(ApplicationCategoryEnum.stepBackData.key());
          parameter.put("app",allApp);

          str.append(" and affair.delete = :delete ");
  		   parameter.put("delete", false);
          // Here a null builder is tolerated and just adds no extra condition.
          if (hql != null&&Strings.isNotBlank(hql.toString())) {
              str.append(" and ");
              str.append(hql.toString());
          }
          // Rows come back as {count, senderId} and are unpacked exactly as in
          // getPendingTemplateDetailCount.
          str.append(" group by senderId");
          List tempList = DBAgent.find(str.toString(), parameter);
		if(tempList!=null&&tempList.size()>0){
			for(int i=0;i<tempList.size();i++){
				Object[] objs=(Object[])tempList.get(i);
				if(objs!=null){
					Long key=(Long)objs[1];
					Integer value=Integer.valueOf(String.valueOf(objs[0]));
					countMap.put(key, value);
				}
			}
		}
          return countMap;
    }
	
    /**
     * 首页待办模板
     * @param condition
     * @param hql
     * @param parameter
     * @return
     */
	public int getRecentTemplateCount(AffairCondition condition,
			StringBuilder hql, Map<String, Object> parameter) {
		// Counts pending affairs whose template appears in CtpTemplateRecent with the "deal" use
		// type; distinct keeps an affair from being counted once per matching history row.
		StringBuilder str = new StringBuilder();
		str.append("select distinct affair from CtpAffair as affair , CtpTemplateRecent as history where affair.templeteId = history.templeteId ");
		str.append(" and affair.memberId = :memberId ");
		parameter.put("memberId", condition.getMemberId());

		str.append(" and affair.state = :state ");
		parameter.put("state", StateEnum.col_pending.getKey());

		str.append(" and affair.delete = :delete ");
		parameter.put("delete", false);
		
		str.append(" and affair.subState not in (:subState)");
        List<Integer> subState = new ArrayList<Integer>();
        subState.add(SubStateEnum.col_pending_specialBack.getKey());
        subState.add(SubStateEnum.col_pending_specialBackCenter.getKey());
        parameter.put("subState", subState);
		
		// The parameter is named userType but binds history.useType.
		str.append(" and history.useType = :userType ");
		parameter.put("userType", TemplateEnum.RecentUseType.deal.getKey());
		
		if (Strings.isNotBlank(hql.toString())) {
			str.append(" and ");
			str.append(hql.toString());
		}

		return DBAgent.count(str.toString(), parameter);
	}
	
	/**
     * 首页待办模板
     * @param condition
     * @param hql
     * @param parameter
     * @param fi
     * @return
     */
	public List<CtpAffair> getRecentTemplate(AffairCondition condition,
			StringBuilder hql, Map<String, Object> parameter, FlipInfo fi) {
		// Uses the same where clause as getRecentTemplateCount, so the two must change together or
		// the total will not match the paged list.
		StringBuilder str = new StringBuilder();
		str.append("select distinct affair from CtpAffair as affair , CtpTemplateRecent as history where affair.templeteId = history.templeteId ");
		str.append(" and affair.memberId = :memberId ");
		parameter.put("memberId", condition.getMemberId());

		str.append(" and affair.state = :state ");
		parameter.put("state", StateEnum.col_pending.getKey());

		str.append(" and affair.delete = :delete ");
		parameter.put("delete", false);
		
		str.append(" and affair.subState not in (:subState)");
        List<Integer> subState = new ArrayList<Integer>();
        subState.add(SubStateEnum.col_pending_specialBack.getKey());
        subState.add(SubStateEnum.col_pending_specialBackCenter.getKey());
        parameter.put("subState", subState);
		
		str.append(" and history.useType = :userType ");
		parameter.put("userType", TemplateEnum.RecentUseType.deal.getKey());
		
		if (Strings.isNotBlank(hql.toString())) {
			str.append(" and ");
			str.append(hql.toString());
		}

		// The FlipInfo passed in carries the paging for this list.
		return DBAgent.find(str.toString(), parameter, fi);
	}
	
    /**
     * Uses "=" when exactly one id is given and "in" for any other size; both forms bind the same
     * templateId parameter.
     */
    public List<CtpTemplate> getTemplateById(List<Long> templateId) {
        String hql = " from CtpTemplate ";
        if(templateId.size()==1){
            hql += "where id = :templateId"; 
        }else{
            hql += "where id in (:templateId)"; 
        }
        return DBAgent.find(hql, CommonTools.newHashMap("templateId", templateId));
    }
    
    public List<CtpTemplateCategory> getTemplateCategoryByIds(List<Long> categoryId) {
		// Loads every category whose id is in the given list.
		String hql = " from CtpTemplateCategory where id in (:categoryId)"; 
		return DBAgent.find(hql, CommonTools.newHashMap("categoryId", categoryId));
	}
}
