/*
 * Stores workflow bug reports through DBAgent and serves a filtered, paged list of them to the
 * current user. getBugListByCondition builds an HQL string and its named-parameter map clause by
 * clause from a filter map, scopes rows by the caller's admin role, then either counts matches or
 * fills the FlipInfo page. Each page row is turned by coverToVo into a view object carrying member
 * names, bug type text and attachment file names. setAlreadyDeal bulk-moves open reports (state 0)
 * to state 1. The managers arrive by setter injection and must be set before querying.
 */
package com.rentedex.ctp.workflow.dao.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.po.OrgMember;
import com.rentedex.ctp.util.BeanUtils;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.SQLWildcardUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.dao.WorkflowBugReportDao;
import com.rentedex.ctp.workflow.enums.WorkflowBugTypeEnum;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.po.WorkflowBugReport;
import com.rentedex.ctp.workflow.vo.WorkflowBugReportVO;
import com.rentedex.ctp.common.taglibs.functions.Functions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WorkflowBugReportDaoImpl implements WorkflowBugReportDao {
		
	/**
	 * Used only to expand the "senders" filter into member ids; a null value fails any query that
	 * passes senders.
	 */
	private OrgManager orgManager;
	/**
	 * Read by coverToVo for every non-empty page, so list queries with a FlipInfo need it set.
	 */
	private AttachmentManager attachmentManager;
	private TemplateManager templateManager;
	
	public OrgManager getOrgManager() {
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public AttachmentManager getAttachmentManager() {
		return attachmentManager;
	}

	public void setAttachmentManager(AttachmentManager attachmentManager) {
		this.attachmentManager = attachmentManager;
	}

	public TemplateManager getTemplateManager() {
		return templateManager;
	}

	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}

	public void saveWorkflowBugReport(WorkflowBugReport workflowBugReport) throws BPMException {
		DBAgent.save(workflowBugReport);
	}

    public void saveWorkflowBugReports(List<WorkflowBugReport> workflowBugReports) throws BPMException {
        DBAgent.saveAll(workflowBugReports);
    }

    /**
	 * 分页 根据条件查询出工作流监控的数据
	 * @param fi 分页，为空时只返回总数
	 * @param map 各关联属性值
	 */
	public String getBugListByCondition(FlipInfo fi,Map<String,Object> map) throws BusinessException {
		
		// Every ":name" appended to the HQL below needs a matching put here, because DBAgent
		// receives the two together.
		Map<String,Object> parameterMap = new HashMap<String,Object>();
		
		StringBuilder hql = new StringBuilder();
		// 连表查出name
		if (fi == null) {
			hql.append(" from WorkflowBugReport wb ");
		} else {
			// Selecting only wb keeps each result row a single WorkflowBugReport even when
			// OrgMember aliases are joined in, which the cast in coverToVo depends on; the count
			// form needs no select.
			hql.append("select wb from WorkflowBugReport wb ");
		} 
		
		String bugMemberStr = (String)map.get("bugMemberStr");
		String startMemberName = (String)map.get("startMemberName");
		
		// Each name filter joins its own member alias: mem for the bug member, smem for the starter.
		if (Strings.isNotBlank(bugMemberStr)) {
			hql.append(",").append(OrgMember.class.getName()).append(" as mem ");
		} 
		if (Strings.isNotBlank(startMemberName)) {
			hql.append(",").append(OrgMember.class.getName()).append(" as smem ");
		}
		
		// "1=1" lets every later filter start with " and " whether or not an earlier one was
		// added.
		hql.append(" where 1=1 ");
		
		if (Strings.isNotBlank(bugMemberStr)) {
			// The join condition ties the alias to the report; wildcards in the input are escaped
			// and wrapped for a contains match, so "Li" binds as "%Li%".
			hql.append(" and wb.bugMemberId=mem.id and mem.name like :bugMemberStr ").append(SQLWildcardUtil.setEscapeCharacter());
			parameterMap.put("bugMemberStr", "%"+SQLWildcardUtil.escape(bugMemberStr)+"%");
		}
		
		if (Strings.isNotBlank(startMemberName)) {
			hql.append(" and wb.startMemberId=smem.id and smem.name like :startMemberName ").append(SQLWildcardUtil.setEscapeCharacter());
			parameterMap.put("startMemberName", "%"+SQLWildcardUtil.escape(startMemberName)+"%");
		}

		
		String state = (String)map.get("state");
		// A missing state defaults to open reports (0); a non-numeric value throws
		// NumberFormatException from Integer.valueOf.
		if (Strings.isNotBlank(state)) {
			hql.append(" and wb.state = :state ");
			parameterMap.put("state", Integer.valueOf(state));
		} else {
			hql.append(" and wb.state = 0 ");
		}
		
		// Group admins see every report with memberId -1 in any account, unit admins the same rows
		// limited to their login account, and everyone else only app 1 reports of their own
		// memberId in their login account.
		User user = AppContext.getCurrentUser();
		//集团管理员
		if (user.isGroupAdmin()) {
			hql.append(" and wb.memberId = -1 ");
		} 
		//单位管理员
		else if (user.isAdministrator()){
			hql.append(" and wb.memberId = -1 and wb.orgAccountId = :orgac ");
			parameterMap.put("orgac", user.getLoginAccount());
		} 
		//普通人员
		else {
			hql.append(" and wb.app = 1 and wb.memberId = :memberId and wb.orgAccountId = :orgac ");
			parameterMap.put("memberId", user.getId());	
			parameterMap.put("orgac", user.getLoginAccount());
		}
		
		String subject = (String)map.get("subject");
		if (Strings.isNotBlank(subject)) {
			hql.append(" and wb.subject like :subject ").append(SQLWildcardUtil.setEscapeCharacter());
			parameterMap.put("subject", "%"+SQLWildcardUtil.escape(subject)+"%");
		}
		
		String beginDate = (String)map.get("beginDate");
		if (Strings.isNotBlank(beginDate)) {
			hql.append(" and wb.startDate >= :startDate ");
			// Both dates pass through Datetimes before parsing and are compared with >= and <=, so
			// both ends of the range are inclusive.
			Date stamp = Datetimes.parseDatetime(Datetimes.getFirstTimeStr(beginDate));
			parameterMap.put("startDate", stamp);
		}
		
		String endDate = (String)map.get("endDate");
		if (Strings.isNotBlank(endDate)) {
			hql.append(" and wb.startDate <= :endDate ");
			Date stamp = Datetimes.parseDatetime(Datetimes.getLastTimeStr(endDate));
			parameterMap.put("endDate", stamp);
		}
		
		String senders = (String)map.get("senders");
		if (Strings.isNotBlank(senders)) {
			// Senders resolve to a member set; at most the first 1000 ids in the set's iteration
			// order are kept. If nothing resolves, no sender clause is added, so the filter then
			// has no effect.
			Set<V3xOrgMember> members = orgManager.getMembersByTypeAndIds(senders);
			List<V3xOrgMember> memberList = new ArrayList<V3xOrgMember>(members);
			if (Strings.isNotEmpty(memberList)) {
				if (memberList.size() > 1000) {
					memberList = memberList.subList(0, 1000);
				}
				List<Long> memberIdList = new ArrayList<Long>();
				for(V3xOrgMember mem : memberList) {
					memberIdList.add(mem.getId());
				}	
				hql.append(" and wb.startMemberId in (:senderId) ");
				parameterMap.put("senderId", memberIdList);
			}
		}
		
		String bugMemberId = (String)map.get("bugMemberId"); 
		if(Strings.isNotBlank(bugMemberId)){
			// Entries look like "type|id" and only the part after "|" is kept:
			// "Member|12,Member|34" gives [12, 34]. Empty entries are skipped, and an entry
			// without "|" throws ArrayIndexOutOfBoundsException.
			String[] bugMemberIdArr = bugMemberId.split(",");
			List<Long> bugMemberIdList = new ArrayList<Long>();
			if(bugMemberIdArr != null && bugMemberIdArr.length > 0 ){
				for(int i = 0 ; i < bugMemberIdArr.length ; i++){
					if(!"".equals(bugMemberIdArr[i])){
						bugMemberIdList.add(Long.valueOf(bugMemberIdArr[i].split("[|]")[1])); //取出人员ID
					}
				}
			}
			hql.append(" and wb.bugMemberId in (:bugMemberId) ");
			parameterMap.put("bugMemberId", bugMemberIdList);
		}
		
		hql.append(" order by wb.bugReportDate desc ");
		// A null FlipInfo returns the count as a string; otherwise the page is written into fi and
		// null is returned, so callers choose the mode by what they pass.
		if (fi == null) {
			int count = DBAgent.count(hql.toString(),parameterMap);
			return String.valueOf(count);
		} else {
			List<Object> result  = DBAgent.find(hql.toString(),parameterMap,fi);
			List<WorkflowBugReportVO> wbVOList = coverToVo(result);
			fi.setData(wbVOList);
		}
		
		return null;
	}

	public void setAlreadyDeal(Map<String,String> map) throws BusinessException {
		
		String dealId = map.get("dealId");
		String summaryId = map.get("summaryId");
		String affairId = map.get("affairId");
		
		//无参数不处理
		if (Strings.isBlank(dealId) && Strings.isBlank(summaryId) && Strings.isBlank(affairId)) {
			return;
		}
		
		Map<String,Object> parameterMap = new HashMap<String,Object>();

		// Only open rows change, so repeating a call has no further effect; the supplied filters
		// are combined with AND.
		StringBuilder hql = new StringBuilder("update WorkflowBugReport as WB set WB.state = 1 where WB.state = 0 ");

		if (Strings.isNotBlank(dealId)) {
			//dealType 为 unlock 时按问题类型 3、4 处理
			String islockDeal = map.get("dealType");
			// With dealType "unlock" the dealId no longer picks one row; every open report of type
			// 3 or 4 that also matches summaryId and affairId (if given) is marked.
			if("unlock".equals(islockDeal)){
				hql.append(" and WB.bugType in (3,4) ");
				parameterMap.put("id", Long.valueOf(dealId));
			} else {
				hql.append(" and WB.id =:id ");
				parameterMap.put("id", Long.valueOf(dealId));
			}	
		}
		
		if (Strings.isNotBlank(summaryId)) {
			hql.append(" and WB.summaryId =:summaryId ");
			parameterMap.put("summaryId", Long.valueOf(summaryId));
		}
		
		if(Strings.isNotBlank(affairId)) {
			hql.append(" and WB.affairId =:affairId ");
			parameterMap.put("affairId", Long.valueOf(affairId));
		}
		
		DBAgent.bulkUpdate(hql.toString(),parameterMap);
	}
	
	
	/**
	 * 实现数据转换，ojbect转换为VO
	 */
	private List<WorkflowBugReportVO> coverToVo(List<Object> objList) {
		List<WorkflowBugReportVO> wbVOList = new ArrayList<WorkflowBugReportVO>();
		// Returns before calling attachmentManager, so an empty page makes no attachment lookup.
		if (Strings.isEmpty(objList)) {
			return wbVOList;
		} 
		
		List<Long> idList = new ArrayList<Long>();
		
		for (Object wb : objList) {
			// Safe as long as the query selects wb alone, as getBugListByCondition does.
			WorkflowBugReport wf = (WorkflowBugReport)wb;
			WorkflowBugReportVO wbVO = new WorkflowBugReportVO();
			BeanUtils.convert(wbVO, wf);
			wbVO.setStartMemberName(Functions.showMemberName(wf.getStartMemberId()));
			wbVO.setBugMemberName(Functions.showMemberName(wf.getBugMemberId()));
			wbVO.setBugTypeName(WorkflowBugTypeEnum.getEnumByKey(wf.getBugType()).getText());

			wbVOList.add(wbVO);
			idList.add(wf.getId());
		}
		
		// A single lookup fetches the attachments for all ids on the page; the loop below matches
		// them by reference id.
		List<Attachment> attList = attachmentManager.getByReference(idList);
		
		for (WorkflowBugReportVO wbVO : wbVOList) {
			for (Attachment att : attList) {
				if (wbVO.getId().equals(att.getReference())) {
					if (Strings.isBlank(wbVO.getAttName())) {
						wbVO.setAttName(att.getFilename());
					} else {
						// Several attachments on one report are joined in the order returned, for
						// example "a.doc,b.png".
						wbVO.setAttName(wbVO.getAttName()+","+att.getFilename());
					}
				}
			}
		}
		
		return wbVOList;
	}
	

}
