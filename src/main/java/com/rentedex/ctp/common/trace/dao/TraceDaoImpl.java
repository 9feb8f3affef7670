/*
 * Data access for workflow trace records and the affair list that feeds the trace pages, built on
 * DBAgent with HQL assembled at run time. The list methods follow one pattern: join OrgMember or
 * summary tables only when a filter needs them, add a clause and a named parameter for each
 * non-empty condition, page through FlipInfo, then map each Object[] row into a TraceWebVO by
 * column position. Member names come from orgManager and collaboration subjects from
 * collaborationApi plus showSubjectOfSummary. The remaining methods save, count, update or delete
 * WorkflowTracePO rows by module, affair, activity, member and track type.
 */
package com.rentedex.ctp.common.trace.dao;

import com.rentedex.apps.collaboration.api.CollaborationApi;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.affair.util.AffairUtil;
import com.rentedex.ctp.common.affair.util.WFComponentUtil;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.trace.enums.WorkflowTraceEnums;
import com.rentedex.ctp.common.trace.po.WorkflowTracePO;
import com.rentedex.ctp.common.trace.vo.TraceWebVO;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.po.OrgMember;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Both collaborators are set through setters rather than the constructor, so they must be injected
 * before any query method that resolves names or summaries runs.
 */
public class TraceDaoImpl implements TraceDao {
    /**
     * Used by getPeopleName and findDataByRecordTypeAndApp to turn stored member ids into display
     * names.
     */
    private OrgManager                  orgManager;
    
    /**
     * Used only by findDataByRecordTypeAndApp to load the ColSummary whose subject replaces the
     * stored trace subject.
     */
    private CollaborationApi collaborationApi;

	public CollaborationApi getCollaborationApi() {
		return collaborationApi;
	}

	public void setCollaborationApi(CollaborationApi collaborationApi) {
		this.collaborationApi = collaborationApi;
	}

	public OrgManager getOrgManager() {
        return orgManager;
    }


    
    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }


    

	@Override
    public void saveWorkflowTracePO(WorkflowTracePO wftvo) throws BusinessException {
        // Persists the record as given; no fields are filled in here.
        DBAgent.save(wftvo);
    }

    /**
     * Returns an empty string rather than null when the id is null or no member is found, so the
     * value can go straight into a VO. The id is read through Number, so a Long or an Integer
     * column value both work.
     */
    private String getPeopleName(Object memberIdObj) throws BusinessException {
        String memberName = "";
        if (memberIdObj != null) {
            Long startMemberId = ((Number)memberIdObj).longValue();
            V3xOrgMember m = orgManager.getMemberById(startMemberId);
            if (m != null) {
                memberName = m.getName();
            }
        }
        return memberName;
    }

    /**
     * 根据查询条件查询
     */
	@Override
	public FlipInfo findDataByParam(FlipInfo flipInfo, String recordType, Map<String, Object> queryCondition) throws BusinessException {
		// Presence of the key, not its value, decides the join: a senderName key with an empty
		// value still adds mem1 and its join condition, even though the loop below adds no name
		// filter.
		boolean isSenderName = queryCondition.containsKey("senderName");
		boolean isOperationName = queryCondition.containsKey("operationName");
		// Unlike the name flags, this one needs a non-null value, so a tIds key mapped to null
		// adds neither the summary join nor the template filter.
		boolean hasTemplate = null != queryCondition.get("tIds");
		// String.valueOf turns a missing app into the text "null", which is not blank but matches
		// neither "1" nor "4", so no module filter is added for it.
		String app = String.valueOf(queryCondition.get("app"));

		// Column order here is fixed: the row loop below reads res by position, so adding,
		// removing or reordering a selected column means changing the index walk too.
		StringBuilder hql = new StringBuilder(
		        "select affair.id,affair.subject,affair.senderId,affair.createDate,affair.backFromId,affair.updateDate,affair.app,affair.autoRun,affair.forwardMember,affair.resentTime,affair.state,affair.subState,affair.bodyType,affair.importantLevel,affair.summaryState,affair.identifier from ");
		hql.append(CtpAffair.class.getName());
		hql.append(" as affair ");
		// Members are joined in theta style (a comma in FROM plus an equality in WHERE), so
		// affairs whose sender has no OrgMember row drop out once this join is active.
		if (isSenderName) {
		    hql.append(",");
		    hql.append(OrgMember.class.getName());
		    hql.append(" as mem1 ");
		}
		if (isOperationName) {
		    hql.append(",");
		    hql.append(OrgMember.class.getName());
		    hql.append(" as mem2 ");
		}
		if (hasTemplate) {
		    hql.append(",");
		    // For the edoc application key the entity is named by the string "EdocSummary"; every
		    // other app joins ColSummary, and both are aliased cs for the templeteId filter.
		    if (String.valueOf(ApplicationCategoryEnum.edoc.getKey()).equals(app)) {
		        hql.append("EdocSummary");
		    } else {
		        hql.append(ColSummary.class.getName());
		    }
		    hql.append(" as cs ");
		}
		// "1=1" lets every later condition start with AND without tracking whether it is the
		// first.
		hql.append(" where 1=1 ");
		if (isSenderName) {
		    hql.append(" AND affair.senderId = mem1.id ");
		}
		if (isOperationName) {
		    hql.append(" AND affair.backFromId = mem2.id ");
		}
		if (hasTemplate) {
		    hql.append(" AND affair.objectId = cs.id ");
		}

		hql.append(" AND affair.delete = 0 ");



		Map<String, Object> pMap = new HashMap<String, Object>();
		pMap.put("memberId", AppContext.getCurrentUser().getId());
		hql.append(" and affair.memberId= :memberId ");

		// Only apps "1" and "4" produce a module filter; any other non-blank value is ignored and
		// all apps are returned.
		if (Strings.isNotBlank(app)) {
			if("1".equals(app)){
				hql.append(" and affair.app =:moduleType ");
				pMap.put("moduleType", Integer.parseInt(app));
			}else if("4".equals(app)){
				 hql.append(" and affair.app =:moduleType ");
				 pMap.put("moduleType", Integer.parseInt(app));
			}
		}

		// Each known key adds at most one clause; keys not named below are silently ignored, so
		// extra entries in queryCondition are harmless.
		for (Map.Entry<String, Object> entry : queryCondition.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			// Skips null, an empty string and the literal text "null", so a form that sends "null"
			// for an unset field adds no filter.
			if (value == null || Strings.isEmpty(String.valueOf(value)) || "null".equals(value)) {// 空值处理,不添加进hql
				continue;
			}
			// tIds is bound as is, so it must already be a collection or array the IN list can
			// expand.
			if (hasTemplate && "tIds".equals(key)) {
				hql.append(" and cs.templeteId in (:tIds) ");
				pMap.put("tIds", value);
				continue;
			}

			// The status value is bound directly into an IN list and is not converted to a String,
			// so callers pass the collection of affair states.
			if ("status".equals(key)) {
				hql.append(" and affair.state in(:state) ");
				pMap.put("state", value);
				continue;
			}
			// From here on values are matched as text; subject and senderName are wrapped in % on
			// both sides for a contains match.
			String value1 = String.valueOf(value);
			if ("subject".equals(key)) {
				hql.append(" and affair.subject like :subject ");
				pMap.put("subject", "%" + value1 + "%");
			}
			if ("senderName".equals(key)) {
				hql.append(" and mem1.name like :senderName ");
				pMap.put("senderName", "%" + value1 + "%");
			}
			// Begin dates go through getTodayFirstTime and end dates through getTodayLastTime
			// before binding, so both bounds are inclusive with >= and <=.
			if("begin_senderTime".equals(key)) {
				hql.append(" and affair.createDate >= :begin_senderTime");
				Date stamp = Datetimes.getTodayFirstTime(value1);
				pMap.put("begin_senderTime", stamp);
			}
			if("end_senderTime".equals(key)) {
				hql.append(" and affair.createDate <= :end_senderTime");
				Date stamp = Datetimes.getTodayLastTime(value1);
				pMap.put("end_senderTime", stamp);
			}
			if ("operationName".equals(key)) {
				hql.append(" and mem2.name like :operationName ");
				// This one concatenates the raw value rather than value1, which gives the same
				// text because string concatenation calls String.valueOf.
				pMap.put("operationName", "%" + value + "%");
			}

			// The query-condition key is begin_operationTime, but the HQL parameter is named
			// begin_operationDate; both names must change together.
			if("begin_operationTime".equals(key)) {
				hql.append(" and affair.updateDate >= :begin_operationDate");
				Date stamp = Datetimes.getTodayFirstTime(value1);
				pMap.put("begin_operationDate", stamp);
			}
			if("end_operationTime".equals(key)) {
				hql.append(" and affair.updateDate <= :end_operationDate");
				Date stamp = Datetimes.getTodayLastTime(value1);
				pMap.put("end_operationDate", stamp);
			}
		}

		// Newest operation first, so paging returns the most recently updated affairs on page one.
		hql.append(" order by affair.updateDate desc ");
		List find = null;
		// With a FlipInfo the query is paged; without one every row is loaded and a fresh FlipInfo
		// is created, so the method never returns null.
		if(null != flipInfo) {
			find = DBAgent.find(hql.toString(), pMap, flipInfo);
		}else {
			find = DBAgent.find(hql.toString(), pMap);
			flipInfo = new FlipInfo();
		}


		List<TraceWebVO> modelList = new ArrayList<TraceWebVO>();
		// Strings.isNotEmpty is called on the result list here; an empty or null result leaves
		// modelList empty and that is what is stored.
		if (Strings.isNotEmpty(find)) {


			// Checked once before the loop because the answer does not change per row.
			boolean hasCollPlugin = AppContext.hasPlugin(ApplicationCategoryEnum.collaboration.name());

			// Walk through one row, by column index n: 0 id, 1 subject, 2 senderId, 3 createDate,
			// 4 backFromId, 5 updateDate, 6 app, then 7 to 9 for the summary subject, 10 state, 11
			// subState, 12 bodyType, 13 importantLevel, 14 summaryState, 15 identifier.
			for (Object obj : find) {
				TraceWebVO vo = new TraceWebVO();
				int n = 0;
				Object[] res = (Object[]) obj;

				// The affair id serves as both the VO id and its affairId.
				vo.setId((Long) res[n++]);
				vo.setAffairId(vo.getId());
				vo.setSubject((String) res[n++]);
				vo.setSenderName(this.getPeopleName(res[n++]));
				vo.setSenderTime((Date) res[n++]);

				// backFromId (column 4) is treated as the operator's member id and resolved to a
				// name like the sender.
				Object people = res[n++];
				vo.setOperationName(this.getPeopleName(people));
				vo.setOperationTime((Date) res[n++]);
				// The app column picks the detail page link through getDetailPageUrl.
				Integer appnow = (Integer) res[n++];

				vo.setDetailPageUrl(this.getDetailPageUrl(appnow));

		        // Both branches must advance n by exactly three so that column 10 is read next;
		        // the else branch skips autoRun, forwardMember and resentTime without reading
		        // them.
		        if (hasCollPlugin && null != Long.valueOf(vo.getObjectId())) {
		            ColSummary summary = new ColSummary();
		            summary.setSubject(vo.getSubject());
		            summary.setAutoRun((Boolean) res[n++]);
		            summary.setForwardMember((String) res[n++]);
		            // A null or non-positive resentTime becomes 0 before building the subject, so
		            // showSubjectOfSummary always receives a number.
		            if(res[n] != null && (Integer) res[n] > 0){
		            	summary.setResentTime(Integer.parseInt(String.valueOf(res[n])));
		            }else{
		            	summary.setResentTime(0);
		            }
		            // Incremented after the if/else because both branches read res[n] at the same
		            // index.
		            n++;
		            String subjectV = this.showSubjectOfSummary(summary, false, -1, null).replaceAll("\r\n", "").replaceAll("\n", "");
		            vo.setSubject(subjectV);
		        } else {
		            // Keeps n aligned at column 10 when the summary subject is not rebuilt.
		            n += 3;
		        }

				// Column 10 (affair.state) fills both the raw track type text and its localized
				// label; null becomes an empty string and, through i18NTrackType, an empty label.
				vo.setTrackType(res[n] == null ? "" : String.valueOf(res[n]));
				vo.setTrackTypeI18n(i18NTrackType((Integer)res[n++]));
				// Column 11 (subState) is selected but skipped here.
				n++;
				// String.valueOf means a null body type becomes the text "null" rather than null.
				vo.setBodyType(String.valueOf(res[n++]));
				vo.setImportantLevel((Integer) res[n++]);
				vo.setSummaryState((Integer) res[n++]);
				// The identifier column decides the attachment flag through AffairUtil.
				vo.setHasAttsFlag(AffairUtil.isHasAttachmentsByIdentifier(String.valueOf(res[n++])));
				modelList.add(vo);
			}
		}
		// The same FlipInfo that carried the paging settings is returned with this page's VOs as
		// its data.
		flipInfo.setData(modelList);
		return flipInfo;
	}

    /**
     * 根据record_type，app进行查询
     */
	@Override
	public FlipInfo findDataByRecordTypeAndApp(FlipInfo flipInfo, String recordType, String app, Map queryCondition) throws BusinessException {
		// Raw Map and Set: values are cast per key below, so each key must hold the type its cast
		// expects (String for text and dates, List for trackType).
		Set keySet = queryCondition.keySet();
		boolean isSenderName = keySet.contains("senderName");
		boolean isOperationName = keySet.contains("operationName");
        // Same rule as the affair query: the template join needs a non-null tIds value, while the
        // name joins need only the key.
        boolean hasTemplate = null != queryCondition.get("tIds");

		// Ten columns in the order the row loop reads them: subject, startMemeberId, startDate,
		// operationUserId, operationDate, affairId, moduleId, id, trackType, mainWorkflowStatus.
		StringBuilder hql = new StringBuilder("select summ.subject,").append("summ.startMemeberId,")
		.append("summ.startDate,").append("summ.operationUserId,")
		.append("summ.operationDate,").append("summ.affairId,")
		.append("summ.moduleId,").append("summ.id,")
		.append("summ.trackType,")
		.append("summ.mainWorkflowStatus ").append(" from ")
		.append(WorkflowTracePO.class.getName()).append(" as summ ");

		if (isSenderName) {
		    hql.append(",");
		    hql.append(OrgMember.class.getName());
		    hql.append(" as mem1 ");
		}

		if (isOperationName) {
		    hql.append(",");
		    hql.append(OrgMember.class.getName());
		    hql.append(" as mem2 ");
		}

        // This query always joins ColSummary for templates, whatever the app.
        if (hasTemplate) {
            hql.append(",");
            hql.append(ColSummary.class.getName());
            hql.append(" as cs ");
        }

		hql.append(" where 1=1 ");

        if (isSenderName) {
            hql.append(" AND summ.startMemeberId = mem1.id ");
        }

        if (isOperationName) {
            hql.append(" AND summ.operationUserId = mem2.id ");
        }

        if (hasTemplate) {
            hql.append(" AND summ.moduleId = cs.id ");
        }

		Map<String, Object> pMap = new HashMap<String, Object>();
        pMap.put("memberId", AppContext.getCurrentUser().getId());
		// A blank recordType adds no track-type filter, so every trace type for the user is
		// listed.
		if (Strings.isNotBlank(recordType)) {
			if(String.valueOf(WorkflowTraceEnums.workflowTrackType.repeal.getKey()).equals(recordType)){
				hql.append(" and summ.trackType= :trackType5 ");
				pMap.put("trackType5",WorkflowTraceEnums.workflowTrackType.repeal.getKey());
			}else{
				// Any non-blank recordType other than the repeal key lists the dynamic track types
				// plus the three repeal variants of step-back.
				hql.append(" and   "  );
				hql.append(" summ.trackType in (:dynamicTrackTypes)  " );
				List<Integer> dynamicTrackTypes = WorkflowTraceEnums.workflowTrackType.getDynamicTrackTypeKeys();
				// add is called on the list returned by getDynamicTrackTypeKeys, so that method
				// must return a list that supports add.
				dynamicTrackTypes.add(WorkflowTraceEnums.workflowTrackType.step_back_repeal.getKey());
				dynamicTrackTypes.add(WorkflowTraceEnums.workflowTrackType.special_step_back_repeal.getKey());
				dynamicTrackTypes.add(WorkflowTraceEnums.workflowTrackType.circle_step_back_repeal.getKey());
				pMap.put("dynamicTrackTypes", dynamicTrackTypes);
			}
		}
		// App "1" filters on that single module type; app "4" expands to the four edoc categories;
		// other values add no filter.
		if (Strings.isNotBlank(app)) {      //设置app
			if("1".equals(app)){
				hql.append(" and summ.moduleType =:moduleType ");
				pMap.put("moduleType" , Integer.parseInt(app));
			}else if("4".equals(app)){
				  hql.append(" and summ.moduleType in (:moduleType)");
				  List<Integer> appList = new ArrayList<Integer>();
				  appList.add(ApplicationCategoryEnum.edoc.key());
				  appList.add(ApplicationCategoryEnum.edocSend.key());
				  appList.add(ApplicationCategoryEnum.edocRec.key());
				  appList.add(ApplicationCategoryEnum.edocSign.key());
				  pMap.put("moduleType" ,appList);
			}
		}

		 // Restricts results to traces owned by the current user.
		 hql.append(" and summ.memberId=:memberId ");
		for (Iterator it = keySet.iterator(); it.hasNext();) {
			String c = (String) it.next();

			if ("subject".equals(c)) {
				hql.append(" and summ.subject like :subject ");
				// Text values are cast to String and wrapped in %; a null value would become the
				// text "null" inside the pattern.
				pMap.put("subject", "%" + ((String) queryCondition.get(c)) + "%");
			}
			if ("senderName".equals(c)) {
				hql.append(" and mem1.name like :senderName ");
				pMap.put("senderName","%" + ((String) queryCondition.get(c)) + "%");
			}
			if("begin_senderTime".equals(c)) {
				hql.append(" and summ.startDate >= :begin_senderTime");
				Date stamp = Datetimes.getTodayFirstTime((String) queryCondition.get("begin_senderTime"));
				pMap.put("begin_senderTime", stamp);
			}
			if("end_senderTime".equals(c)) {
				hql.append(" and summ.startDate <= :end_senderTime");
				Date stamp = Datetimes.getTodayLastTime((String) queryCondition.get("end_senderTime"));
				pMap.put("end_senderTime", stamp);
			}
			if ("operationName".equals(c)) {
				hql.append(" and mem2.name like :operationName ");
				pMap.put("operationName",  "%" +(String) queryCondition.get(c) + "%");
			}
			if("begin_operationTime".equals(c)) {
				hql.append(" and summ.operationDate >= :begin_operationDate");
				Date stamp = Datetimes.getTodayFirstTime((String) queryCondition.get("begin_operationTime"));
				pMap.put("begin_operationDate", stamp);
			}
			if("end_operationTime".equals(c)) {
				hql.append(" and summ.operationDate <= :end_operationDate");
				Date stamp = Datetimes.getTodayLastTime((String) queryCondition.get("end_operationTime"));
				pMap.put("end_operationDate", stamp);
			}

			// A status key is accepted but adds no condition to this query.
			if ("status".equals(c)) {

			}

	    	// trackType must be a List; it narrows on top of any recordType filter above, since
	    	// both clauses are ANDed.
	    	if("trackType".equals(c)) {
	    		hql.append(" and summ.trackType in (:trackType) ");
	    		pMap.put("trackType", (List) queryCondition.get("trackType"));
	    	}

		    // As in the affair query, tIds is ignored unless the summary join was added.
		    if (hasTemplate && "tIds".equals(c)) {
	            hql.append(" and cs.templeteId in (:tIds) ");
	            pMap.put("tIds", queryCondition.get("tIds"));
	        }

		}
		// Sorted by operation date, newest first.
		hql.append(" order by summ.operationDate desc ");
		List find = null;
		if(null != flipInfo) {
			find = DBAgent.find(hql.toString(), pMap, flipInfo);
		}else {
			find = DBAgent.find(hql.toString(), pMap);
			flipInfo = new FlipInfo();
		}

		List<TraceWebVO> modelList = new ArrayList<TraceWebVO>();
		// mainWorkflowStatus (column 9) is selected but not read in this loop.
		if (find != null && !find.isEmpty()) {
			for (int i = 0; i < find.size(); i++) {
				Object[] res = (Object[]) find.get(i);
				TraceWebVO vo = new TraceWebVO();
				int j = 0;
				vo.setSubject((String) res[j++]);

				String startMemberName = "";
				// This and the block after it resolve member ids to names with the same null and
				// not-found handling as getPeopleName.
				Object startMemberIdObj = res[j++];
				if (startMemberIdObj != null) {
					Long startMemberId = ((Number)startMemberIdObj).longValue();
					V3xOrgMember m = orgManager.getMemberById(startMemberId);
					if (m != null) {
						startMemberName = m.getName();
					}
				}
				vo.setSenderName(startMemberName);

				vo.setSenderTime((Date) res[j++]);

				String operationName = "";
				Object operationNameObj = res[j++];
				if (operationNameObj != null) {
					Long operationMemberId = ((Number)operationNameObj).longValue();
					V3xOrgMember m = orgManager.getMemberById(operationMemberId);
					if (m != null) {
						operationName = m.getName();
					}
				}
				vo.setOperationName(operationName);
				vo.setOperationTime((Date) res[j++]);

				vo.setAffairId((Long) res[j++]);
				vo.setObjectId((Long) res[j++]);
				// Integer.parseInt(app) runs once per row, so a blank or non-numeric app throws
				// NumberFormatException as soon as any row is returned.
				vo.setDetailPageUrl(getDetailPageUrl(Integer.parseInt(app)));
				vo.setId((Long) res[j++]);
				// Saves the index before incrementing so the same column feeds both the raw text
				// and the label.
				int index = j++;
				vo.setTrackType(res[index] == null ? "" : String.valueOf(res[index]));
				vo.setTrackTypeI18n(i18NTrackType((Integer)res[index]));

				// subject 使用协同的subject算法
				boolean hasCollPlugin = AppContext.hasPlugin(ApplicationCategoryEnum.collaboration.name());
				// When the collaboration plugin is present, the ColSummary for objectId is loaded
				// per row; if it exists its computed subject replaces the stored one, with CR/LF
				// and LF removed so the subject stays on one line.
				if (hasCollPlugin && null != Long.valueOf(vo.getObjectId())) {
					ColSummary sum = collaborationApi.getColSummary(vo.getObjectId());
					if (null != sum) {
						String subject = this.showSubjectOfSummary(sum, false, -1, null).replaceAll("\r\n", "").replaceAll("\n", "");
						vo.setSubject(subject);
					}
				}
				modelList.add(vo);
			}
		}




		// Same return contract as findDataByParam: non-null FlipInfo holding only this page's VOs.
		flipInfo.setData(modelList);
		return flipInfo;
	}

	/**
	 * Maps a track type to a display label. Normal and repeal variants of each step-back kind
	 * share one label; null and unmatched values give an empty string, since Integer.equals(null)
	 * is false.
	 */
	private String i18NTrackType(Integer trackType) {
		String trackTypeI18N = "";
		if (Integer.valueOf(WorkflowTraceEnums.workflowTrackType.repeal.getKey()).equals(trackType)) {
			trackTypeI18N = ResourceUtil.getString("collaboration.workflow.trace.list.label.repeal");
		} else if (Integer.valueOf(WorkflowTraceEnums.workflowTrackType.step_back_normal.getKey()).equals(trackType) || Integer.valueOf(WorkflowTraceEnums.workflowTrackType.step_back_repeal.getKey()).equals(trackType)) {
			trackTypeI18N = ResourceUtil.getString("collaboration.workflow.trace.list.label.stepback");
		}else if(Integer.valueOf(WorkflowTraceEnums.workflowTrackType.special_step_back_normal.getKey()).equals(trackType) || Integer.valueOf(WorkflowTraceEnums.workflowTrackType.special_step_back_repeal.getKey()).equals(trackType)) {
			trackTypeI18N = ResourceUtil.getString("collaboration.workflow.trace.list.label.specialback");
		}else if(Integer.valueOf(WorkflowTraceEnums.workflowTrackType.circle_step_back_normal.getKey()).equals(trackType) || Integer.valueOf(WorkflowTraceEnums.workflowTrackType.circle_step_back_repeal.getKey()).equals(trackType)){
			trackTypeI18N = ResourceUtil.getString("collaboration.workflow.trace.list.label.circleback");
		}
		return trackTypeI18N;
	}

	/**
	 * Returns the collaboration summary page when the module type equals
	 * ModuleType.collaboration's ordinal and the edoc detail page for every other value; a null
	 * argument throws on unboxing.
	 */
	private String getDetailPageUrl(Integer moduleType) {
    	if(moduleType == ModuleType.collaboration.ordinal())
        return "collaboration/collaboration.do?method=summary";
    	else
    	return "edocController.do?method=detailIFrame";
    }

    /**
     * 根据SummaryId和节点查询当前用户是否有状态为5、6的事项
     */
	@Override
	public boolean getTraceWorkflowsBySummaryIdAndActivityId(Long summaryId, Long activityId) throws BusinessException {
		// Counts the current user's affairs on the given summary and activity whose state is 5 or
		// 6; the method is true for one or more matches.
		String hql = " from CtpAffair where objectId=:summaryId AND activityId =:activityId and memberId=:memberId  And state in (5,6)";

		Map map = new HashMap();
		map.put("summaryId", summaryId);
		map.put("activityId", activityId);
		map.put("memberId", AppContext.getCurrentUser().getId());
		int count = DBAgent.count(hql, map);
		if(count > 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean getTraceWorkflowsByAffairId(Long affairId) throws BusinessException {
		// True when the current user has a trace for the affair with one of the three normal
		// step-back track types.
		String hql = " from WorkflowTracePO where affairId=:affairId AND trackType in(:trackType) And memberId=:memberId ";


		Map map = new HashMap();
		map.put("affairId", affairId);

		// The track types are bound as an Object[] for the IN list.
		map.put("trackType", new Object[]{WorkflowTraceEnums.workflowTrackType.step_back_normal.getKey(),
				WorkflowTraceEnums.workflowTrackType.special_step_back_normal.getKey(),
				WorkflowTraceEnums.workflowTrackType.circle_step_back_normal.getKey()});
		map.put("memberId", AppContext.getCurrentUser().getId());
		int count = DBAgent.count(hql, map);
		if(count > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void delete(Long id) throws BusinessException {
        // Deletes a single trace by primary key; a missing id deletes nothing.
        String hql = " DELETE FROM " + WorkflowTracePO.class.getSimpleName() + " WHERE id= :id";

        Map<String,Long> pMap = new HashMap<String,Long>();
        pMap.put("id", id);
        // This overload receives the parameter map wrapped in an Object array.
        DBAgent.bulkUpdate(hql, new Object[] { pMap });
    }

    @Override
    public FlipInfo getPageInfoInSummaryJsp(FlipInfo flipInfo, Map<String, Long> pMap) {
        // Ten columns read by position below; trackType is selected twice, at index 4 for the text
        // and at index 7 as the Integer compared in the filter.
        StringBuilder hql = new StringBuilder("select summ.subject,").append("summ.startDate,")
                .append("mem2.name,").append("summ.operationDate,")
                .append("summ.trackType,").append("summ.affairId,").append("summ.moduleId,")
                .append("summ.trackType,")
                .append("ca.state,").append("ca.subState ")
                .append(" from ").append(WorkflowTracePO.class.getName()).append(" as summ,")
                .append(OrgMember.class.getName()).append(" as mem1, ").append(OrgMember.class.getName()).append(" as mem2, ")
                .append(CtpAffair.class.getName()).append(" as ca ")
                .append(" where summ.startMemeberId = mem1.id ")
                .append(" and summ.operationUserId = mem2.id ")
                .append(" and summ.affairId = ca.id ");

                // Every filter is optional; with no keys in pMap, all traces that join to both
                // members and an affair are returned.
                Map sqlMap = new HashMap();

                if(null != pMap.get("activityId")){
                    hql.append(" and summ.activityId=:activityId ");
                    sqlMap.put("activityId", pMap.get("activityId"));
                }
                if(null != pMap.get("memberId")){
                    hql.append(" and summ.memberId=:memberId ");
                    sqlMap.put("memberId", pMap.get("memberId"));
                }
                // The caller key is spelled orginal_module_id while the HQL parameter is
                // originalModuleId.
                if(null != pMap.get("orginal_module_id")){
                    hql.append(" and summ.originalModuleId=:originalModuleId ");
                    sqlMap.put("originalModuleId", pMap.get("orginal_module_id"));
                    }
                // App 1 binds the module type; app 4 inlines the three module-type literals; other
                // values add no filter.
                if(null != pMap.get("app")){
                    if(pMap.get("app").intValue() == 1){
                        hql.append(" and summ.moduleType =:moduleType ");
                        sqlMap.put("moduleType" , pMap.get("app").intValue());
                    }else if(pMap.get("app").intValue() == 4){
                        // Module types are written into the HQL as string literals, so no
                        // parameter is bound for this branch.
                        hql.append(" and summ.moduleType in('19','20','21') ");
                    }
                }


                hql.append(" order by summ.operationDate desc ");
        List find = null;
        // Paged when a FlipInfo is given, otherwise all rows and a new FlipInfo.
        if(null != flipInfo) {
            find = DBAgent.find(hql.toString(), sqlMap, flipInfo);
        }else {
            find = DBAgent.find(hql.toString(), sqlMap);
            flipInfo = new FlipInfo();
        }

        List<TraceWebVO> modelList = new ArrayList<TraceWebVO>();
        if (find != null && !find.isEmpty()) {
            for (int i = 0; i < find.size(); i++) {
                Object[] res = (Object[]) find.get(i);
                TraceWebVO vo = new TraceWebVO();
                int j = 0;
                vo.setSubject((String) res[j++]);
                vo.setSenderTime((Date) res[j++]);
                vo.setOperationName((String) res[j++]);
                vo.setOperationTime((Date) res[j++]);

                // Concatenation with "" gives the text "null" for a null track type instead of
                // null.
                vo.setTrackType( res[j++] + "");
                vo.setAffairId((Long) res[j++]);
                vo.setObjectId((Long) res[j++]);

                Integer trackType = (Integer) res[j++];
                // Rows of the normal step-back type are dropped after paging, so a page can hold
                // fewer VOs than its page size.
                if(trackType != WorkflowTraceEnums.workflowTrackType.step_back_normal.getKey()){
                    // pMap must contain app whenever a row is kept, since intValue is called on it
                    // here.
                    vo.setDetailPageUrl(getDetailPageUrl(pMap.get("app").intValue()));
                    modelList.add(vo);
                }
            }
        }
        flipInfo.setData(modelList);
        return flipInfo;
    }

    /**
     * Returns the first label for track type 5 and the second label for every other value.
     */
    private String getTrackTypeShow(int trackType){
        if(trackType == 5){
            return "撤销";
        }else{
            return "回退";
        }
    }

	@Override
	public List<WorkflowTracePO> getTraceWorkflows(List<Long> ids) {
		// An empty ids list yields an empty IN list, which HQL dialects may reject, so callers
		// should check for emptiness first.
		String hql = " FROM " + WorkflowTracePO.class.getSimpleName() + " WHERE id in (:ids) ";

		Map<String,Object> pMap = new HashMap<String,Object>();
		pMap.put("ids", ids);
		return DBAgent.find(hql, pMap);
	}

	@Override
	public boolean isOtherTrace(Long orignialModuleId) throws BusinessException {
		// True when any trace references the given summary as its original module.
		String hql =  " FROM " + WorkflowTracePO.class.getSimpleName() + " WHERE originalModuleId = :originalModuleId  ";
		Map<String,Object> pMap = new HashMap<String,Object>();
		pMap.put("originalModuleId",orignialModuleId);
		return DBAgent.count(hql,pMap) > 0;
	}

	@Override
	public int setWfTraceMainStatus(Long summaryId,Long memberId, Long activityId, WorkflowTraceEnums.mainWorkflowStaus status) throws BusinessException {
		// A null summaryId or status skips the update and returns 0 rows.
		if(summaryId != null && status != null) {
			StringBuilder hql = new StringBuilder();

			Map<String,Object> map = new HashMap<String,Object>();
			hql.append(" UPDATE " + WorkflowTracePO.class.getSimpleName() + " set mainWorkflowStatus = :mainWorkflowStatus ");
			hql.append(" WHERE originalModuleId = :originalModuleId ");

			map.put("originalModuleId", summaryId);
			// The status is stored as its enum ordinal, so reordering mainWorkflowStaus constants
			// changes the meaning of stored rows.
			map.put("mainWorkflowStatus", status.ordinal());
			if(memberId != null) {
				hql.append(" AND memberId = :memberId ");
				map.put("memberId", memberId);
			}
			if(activityId != null) {
				hql.append(" AND activityId = :activityId ");
				map.put("activityId", activityId);
			}
			// Returns the count of updated rows reported by bulkUpdate; memberId and activityId
			// only narrow the match when non-null.
			return DBAgent.bulkUpdate(hql.toString(),map);
		}
		return 0;
	}

	@Override
	public void deleteAllNormalBackTraceWfData(Long moduleId) throws BusinessException {
        // Deletes every trace for the module, whatever its track type.
        String hql =  " DELETE FROM " + WorkflowTracePO.class.getSimpleName() + " WHERE moduleId = :moduleId ";
        Map<String,Object> pMap = new HashMap<String,Object>();
        pMap.put("moduleId",moduleId);
        DBAgent.bulkUpdate(hql,pMap);

    }

	@Override
	public void updateAllNormalBackTraceWfData(CtpAffair cloneAffair, Long originalModuleId) throws BusinessException {
		 // Moves dynamic-type traces of the original module to the cloned affair and its objectId,
		 // and sets every moved row's trackType to 7.
		 StringBuilder hql = new StringBuilder(" update " )
				.append(WorkflowTracePO.class.getSimpleName()).append(" set")
				.append(" affairId=:affairId ")
				.append(" ,moduleId=:moduleId ").append(" ,trackType=7 ")
				.append(" where originalModuleId = :originalModuleId AND trackType in(:trackTypes)");
		Map<String,Object> pMap = new HashMap<String,Object>();
		pMap.put("affairId", cloneAffair.getId());
		pMap.put("moduleId", cloneAffair.getObjectId());
		pMap.put("originalModuleId", originalModuleId);
		// Only rows whose current type is a dynamic track type are moved.
		pMap.put("trackTypes", WorkflowTraceEnums.workflowTrackType.getDynamicTrackTypeKeys());
		DBAgent.bulkUpdate(hql.toString(),pMap);
	}

	@Override
	public List<WorkflowTracePO> getDataByModuleIdAndAffairId(Long moduleId, Long affairId) {
		// With both arguments null no filter is added and every trace is returned.
		StringBuilder hql = new StringBuilder(" from WorkflowTracePO where 1=1 ");

		Map<String,Long> pMap = new HashMap<String,Long>();

		if(null != moduleId){
			hql.append(" and moduleId=:moduleId ");
			pMap.put("moduleId", moduleId);
		}

		if(null != affairId){
			hql.append(" and affairId=:affairId ");
			pMap.put("affairId", affairId);
		}

		List<WorkflowTracePO> find = DBAgent.find(hql.toString(), pMap);

		return find;
	}

	@Override
	public void deleteDynamicOldDataByAffair(CtpAffair affair) throws BusinessException{
		StringBuilder hql = new StringBuilder();

		Map map = new HashMap();

		// Each null field on the affair drops its condition, so fewer known fields widen the
		// delete; with all three null only the track-type filter remains.
		hql.append("delete from WorkflowTracePO po where 1=1 ");

		if(null != affair.getObjectId()){
			hql.append(" And po.originalModuleId=:originalModuleId ");
			map.put("originalModuleId",affair.getObjectId());
		}

		if(null != affair.getActivityId()){
			hql.append(" And po.activityId=:activityId ");
			map.put("activityId", affair.getActivityId());
		}

		if(null != affair.getMemberId()){
			hql.append(" And po.memberId=:memberId ");
			map.put("memberId",affair.getMemberId());
		}

		// Restricted to dynamic track types so other trace rows of the same affair survive.
		hql.append(" And po.trackType in(:trackTypes)");
        List<Integer> dynamicTrackTypes = WorkflowTraceEnums.workflowTrackType.getDynamicTrackTypeKeys();
        map.put("trackTypes", dynamicTrackTypes);
		DBAgent.bulkUpdate(hql.toString(), map);
	}

	@Override
	public boolean hasDynamicData(Long ModuleId, List<Integer> type) {

		StringBuilder hql = new StringBuilder();
		// Same query as getDynamicData, counted instead of loaded; true for one or more rows.
		hql.append(
				" from WorkflowTracePO po where po.moduleId=:moduleId AND po.trackType in(:trackType)");
		Map map = new HashMap();
		map.put("moduleId", ModuleId);
		map.put("trackType", type);
		int count = DBAgent.count(hql.toString(), map);
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public List<WorkflowTracePO> getDynamicData(Long ModuleId, List<Integer> type) {

		StringBuilder hql = new StringBuilder();
		// Loads the rows that hasDynamicData counts, matching module id and any of the given track
		// types.
		hql.append(
				" from WorkflowTracePO po where po.moduleId=:moduleId AND po.trackType in(:trackType)");
		Map map = new HashMap();
		map.put("moduleId", ModuleId);
		map.put("trackType", type);
		return DBAgent.find(hql.toString(), map);
	}

	@Override
	public void updateSubjectByModuleId(String subject, Long moduleId) {

		// Updates the stored subject of every trace for the module.
		StringBuilder hql =
				new StringBuilder(" update " + WorkflowTracePO.class.getSimpleName()
						+ " set subject =:subject where moduleId =:moduleId");

		Map<String, Object> pMap = new HashMap<String, Object>();

		pMap.put("subject", subject);

		pMap.put("moduleId", moduleId);

		DBAgent.bulkUpdate(hql.toString(), pMap);
	}

	@Override
	public void saveAllWorkflowTracePO(List<WorkflowTracePO> dynamicNewDataWorkflowTraceList) {

		// Saves every record in the list in one call.
		DBAgent.saveAll(dynamicNewDataWorkflowTraceList);
	}

	@Override
	public void deleteAllDynamicOldDataByAffair(String deleteSql, Map<String, Object> pMap) {


		// Runs whatever statement and parameters the caller built; nothing here restricts it to
		// deletes.
		DBAgent.bulkUpdate(deleteSql, pMap);
	}
	/**
	 * 显示协同标题
	 */
	private String showSubjectOfSummary(ColSummary summary,Boolean isProxy,int length,String proxyName){

		// Callers in this class chain replaceAll on the result, so a null summary here would throw
		// there.
		if(summary==null){
			return null;
		}
		String subject =summary.getSubject();
		// autoRun must be non-null and true; the subject is then passed as the argument of the
		// collaboration.newflow.fire.subject resource text.
		if(null!= summary.getAutoRun()&& summary.getAutoRun()){
			subject= ResourceUtil.getString("collaboration.newflow.fire.subject", subject);//自动触发流程的标题
		}

		// The forward member, resent time and proxy settings are applied by
		// WFComponentUtil.showSubject; callers here pass isProxy false, length -1 and no proxy
		// name.
		return WFComponentUtil.showSubject(subject, summary.getForwardMember(), summary.getResentTime(),isProxy,length,proxyName,false);
	}
}
