/*
 * Stores, reads, updates and deletes workflow process templates (ProcessTemplete rows holding
 * workflow XML and rules) through the static DBAgent helpers, and searches system templates
 * (CtpTemplate) whose process XML refers to given organisation ids. Each insertProcessTemplate
 * overload, the single-row import and the single-row update pass the XML through
 * WorkflowApiUtil.replaceAscii160ToAscii36 before writing. The id-list queries and the batch
 * update split their input into chunks of at most 999 entries. The live search builds HQL in
 * getTempleteSqlObj, pages through templates, loads the linked process rows and keeps those whose
 * XML, with start nodes stripped, matches regexes from getLikeValues. Apart from the logger, no
 * state is kept between calls; every delete method first logs a filtered call stack.
 */
package com.rentedex.ctp.workflow.dao.impl;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.template.vo.CtpTemplateVO;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.dao.IProcessTemplateDao;
import com.rentedex.ctp.workflow.dao.V3XWorkFlowBaseDao;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.po.ProcessTemplete;
import com.rentedex.ctp.workflow.util.NodeReplaceControlUtil;
import com.rentedex.ctp.workflow.util.WorkflowApiUtil;
import com.rentedex.ctp.workflow.util.WorkflowUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;

public class ProcessTemplateDaoImpl extends V3XWorkFlowBaseDao<ProcessTemplete> implements IProcessTemplateDao {

    /**
     * Used only by printDeleteTemplateTreadStack to log who triggered a delete.
     */
    private static final Log logger = CtpLogFactory.getLog(ProcessTemplateDaoImpl.class);

	@Override
	public String insertProcessTemplate(String processName, String processXml, String createUser, long appId, int state) throws BPMException {
		// A null XML is rejected before any entity is built, so nothing is saved; an empty string
		// is still accepted.
		if(null == processXml){
			throw new BPMException("processXml is null!");
		}
		ProcessTemplete pt = new ProcessTemplete();

		// The key comes from WorkflowUtil.getTableKey, and its string form is what the caller gets
		// back as the new template id.
		pt.setId(WorkflowUtil.getTableKey());
		pt.setCreateUser(createUser);
		// The XML is stored in its converted form, so later reads return the converted text rather
		// than what was passed in.
		pt.setWorkflow(WorkflowApiUtil.replaceAscii160ToAscii36(processXml));
		pt.setProcessName(processName);
		// The creation time is set here and drives the newest-first ordering of both list queries.
		pt.setCreateDate(new Timestamp(System.currentTimeMillis()));
		pt.setAppId(appId);
		pt.setState(state);
	    DBAgent.save(pt);
		return pt.getId().toString();

	}


	@SuppressWarnings("unchecked")
	@Override
	public String selectProcessTempateXml(String processTempateId) throws BPMException {
		// Long.parseLong throws NumberFormatException for a null or non-numeric id instead of
		// returning null; null is returned only when no row has that id.
		ProcessTemplete pt = DBAgent.get(ProcessTemplete.class, Long.parseLong(processTempateId));
		if(null != pt){
			return pt.getWorkflow();
		}
		return null;
	}

	@Override
	public List<ProcessTemplete> selectProcessTemplateList(FlipInfo flipInfo)
			throws BPMException {
		// No filter; rows come back newest first, and paging and totals are governed by the
		// supplied FlipInfo.
		StringBuilder select = new StringBuilder("from ProcessTemplete pt order by pt.createDate desc");
		Map<String, Object> nameParameters = new HashMap<String, Object>();
		return DBAgent.find(select.toString(), nameParameters, flipInfo);
	}


	@SuppressWarnings("unchecked")
	@Override
	public List<ProcessTemplete> selectProcessTemplateList(boolean formFlag,Long appId,Integer state)
			throws BPMException {

		// The constant "where 1=1" lets every optional filter below be appended uniformly with
		// "and".
		StringBuilder select = new StringBuilder("from ProcessTemplete pt where 1=1");
		Map<String, Object> nameParameters = new HashMap<String, Object>();
		// An explicit appId wins; formFlag is consulted only when appId is null, and then excludes
		// rows whose appId is 0. With appId null and formFlag false, no app filter is applied.
		if(appId != null) {
		    select.append(" and pt.appId = :appId");
		    nameParameters.put("appId", appId);
		}else if (formFlag) {
			select.append(" and pt.appId != 0");
		}
	    // A null state means rows of every state are returned.
	    if(state != null){
	        select.append(" and pt.state=:state");
		    nameParameters.put("state", state);
	    }

		select.append(" order by pt.createDate desc");

		return DBAgent.find(select.toString(), nameParameters);
	}


	@Override
	public String insertProcessTemplate(String processName, String processXml,
			String createUser, long appId, String process_rulecontent,
			int state) throws BPMException {

		// Same as the first overload, but also stores the supplied rule content in workflowRule.
		if(null == processXml){
			throw new BPMException("processXml is null!");
		}
		ProcessTemplete pt = new ProcessTemplete();

		pt.setId(WorkflowUtil.getTableKey());
		pt.setCreateUser(createUser);
		pt.setWorkflow(WorkflowApiUtil.replaceAscii160ToAscii36(processXml));
		pt.setProcessName(processName);
		pt.setCreateDate(new Timestamp(System.currentTimeMillis()));
		pt.setAppId(appId);
		pt.setWorkflowRule(process_rulecontent);
		pt.setState(state);
	    DBAgent.save(pt);
		return pt.getId().toString();

	}

	@Override
	public ProcessTemplete selectProcessTempate(String processTempateId) throws BPMException {
		// Throws NumberFormatException on a null or non-numeric id; returns null when no row
		// matches.
		return DBAgent.get(ProcessTemplete.class, Long.parseLong(processTempateId));
	}

	@Override
	public ProcessTemplete selectProcessTemplateById(Long templateId) throws BPMException {
		return DBAgent.get(ProcessTemplete.class, templateId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ProcessTemplete> selectProcessTemplateByIdList(List<Long> templateId) throws BPMException {
		// Returns null, not an empty list, when the id list is null or empty; otherwise returns a
		// list, possibly empty.
		List<ProcessTemplete> result = null;
		if(templateId != null && templateId.size() > 0){
			int maxLength = 999;
			int listSize = templateId.size();
			// The number of chunks is one more than the number of full 999-id chunks. Example:
			// 2000 ids gives 2000/999 = 2, plus 1 = 3 chunks: [0,999), [999,1998), [1998,2000).
			int length = listSize/maxLength;
			length++;
			StringBuilder hql = new StringBuilder("from ProcessTemplete pt where pt.id in (:ids)");
			result = new ArrayList<ProcessTemplete>();
			for(int i = 0;i<length;i++){
			    Map<String, Object> params = new HashMap<String, Object>();
				int start = i*maxLength;
				int end = (i+1)*maxLength;
                if(end>listSize){
                	end = listSize;
                }
                // When the list length is an exact multiple of 999 the extra chunk is empty.
                // Example: 999 ids gives 2 chunks; the second has start = end = 999, so the
                // results gathered so far are returned without an empty IN query.
                if(start==end){
                	return result;
                }

                // subList is a view over the caller's list, so the list must not be modified while
                // this loop runs.
                params.put("ids", templateId.subList(start, end));
                List<ProcessTemplete> temp = DBAgent.find(hql.toString(), params);
				if(temp != null && temp.size()>0){
					result.addAll(temp);
				}
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ProcessTemplete> selectProcessTemplateByOldIdList(List<Long> templateId) throws BPMException {

		// Same chunking as selectProcessTemplateByIdList, but matching oldTemplateId; null or
		// empty input returns null.
		List<ProcessTemplete> result = null;
		if(templateId != null && templateId.size() > 0){
			int maxLength = 999;
			int listSize = templateId.size();
			int length = listSize/maxLength;
			length++;
			// Several rows can share one oldTemplateId, so a chunk can return more rows than it
			// has ids.
			StringBuilder hql = new StringBuilder("from ProcessTemplete pt where pt.oldTemplateId in (:ids)");
			result = new ArrayList<ProcessTemplete>();
			for(int i = 0;i<length;i++){
			    Map<String, Object> params = new HashMap<String, Object>();
				int start = i*maxLength;
				int end = (i+1)*maxLength;
                if(end>listSize){
                	end = listSize;
                }
                if(start==end){
                	return result;
                }
                params.put("ids", templateId.subList(start, end));
                List<ProcessTemplete> temp = DBAgent.find(hql.toString(), params);
				if(temp != null && temp.size()>0){
					result.addAll(temp);
				}
			}
		}
		return result;
	}

	@Override
	public long insertProcessTemplate(String moduleType,String processName, String processXml,
			String workflowRule,Long oldId,String createUser, long formId,long batchId, int state) throws BPMException {

		// Unlike the other overloads, this one returns the generated id as a long and also records
		// batchId and oldTemplateId, which getProcessTemplateListByBatchId and
		// deleteProcessTemplateByOldId query on later.
		if(null == processXml){
			throw new BPMException("processXml is null!");
		}
		ProcessTemplete pt = new ProcessTemplete();

		pt.setId(WorkflowUtil.getTableKey());
		pt.setCreateUser(createUser);
		pt.setWorkflow(WorkflowApiUtil.replaceAscii160ToAscii36(processXml));
		pt.setProcessName(processName);
		pt.setCreateDate(new Timestamp(System.currentTimeMillis()));
		// The formId argument is stored as appId, so getProcessTemplateListByAppId finds these
		// rows by the form id.
		pt.setAppId(formId);
		pt.setWorkflowRule(workflowRule);
		pt.setState(state);
		pt.setBatchId(batchId);
		pt.setOldTemplateId(oldId);
	    DBAgent.save(pt);
		return pt.getId();
	}


	@Override
	public void saveImportedProcessTemplate(String moduleType, Long templateId,String processName,
			String processXml, String workflowRule, Long oldId,
			String createUser, long formId, long batchId, int state)     throws BPMException {

		if(null == processXml){
			throw new BPMException("processXml is null!");
		}

		// An import keeps the caller's id instead of generating one, so a null id cannot fall back
		// to WorkflowUtil.getTableKey and is rejected.
		if(templateId == null){
			throw new BPMException("templateId is null, can`t import");
		}
		ProcessTemplete pt = new ProcessTemplete();

		// The entity is built fresh with the given id and saved, so an id already present is
		// handed to DBAgent.save as a new row.
		pt.setId(templateId);
		pt.setCreateUser(createUser);
		pt.setWorkflow(WorkflowApiUtil.replaceAscii160ToAscii36(processXml));
		pt.setProcessName(processName);
		pt.setCreateDate(new Timestamp(System.currentTimeMillis()));
		pt.setAppId(formId);
		pt.setWorkflowRule(workflowRule);
		pt.setState(state);
		pt.setBatchId(batchId);
		pt.setOldTemplateId(oldId);
		DBAgent.save(pt);
	}

	@Override
	public void saveImportedProcessTemplate(String moduleType,
			List<ProcessTemplete> templeteList) throws BPMException {
		// The entities are saved exactly as given; the character conversion applied by the
		// single-row methods is not run here.
		DBAgent.saveAll(templeteList);

	}

	@Override
	public void deleteProcessTemplateByOldId(long id) throws BPMException {
		// Bulk-deletes every row derived from the given old template id, but keeps the row whose
		// own id equals its oldTemplateId, so an original that points to itself survives.
		String hsql = "delete from ProcessTemplete pt where pt.oldTemplateId=:oldId and pt.oldTemplateId != pt.id";
		Map<String, Object> nameParameters = new HashMap<String, Object>();
		nameParameters.put("oldId", id);
		// The stack is logged before the bulk delete, so the log entry exists even if the delete
		// throws.
		printDeleteTemplateTreadStack(id+"");
		DBAgent.bulkUpdate(hsql, nameParameters);
	}



	@Override
	public void deleteWorkflowTemplate(long id) throws BPMException {
		// A new instance carrying only the id is handed to DBAgent.delete, so the row is not read
		// before it is removed.
		ProcessTemplete processTemplete = new ProcessTemplete();
		processTemplete.setId(id);
		printDeleteTemplateTreadStack(id+"");
		DBAgent.delete(processTemplete);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ProcessTemplete> getProcessTemplateListByBatchId(long batchId) throws BPMException {

		// Returns every template saved with this batch id by the batch-aware insert or the
		// imports.
		String hsql = " from ProcessTemplete pt where pt.batchId=:batchId";
		Map<String, Object> nameParameters = new HashMap<String, Object>();
		nameParameters.put("batchId", batchId);
		return DBAgent.find(hsql, nameParameters);
	}

	@Override
	public void updateProcessTemplate(ProcessTemplete pt) throws BPMException {
		// The conversion is written back into the caller's object, so after the call pt itself
		// holds the converted XML.
		String processXml = pt.getWorkflow();
		pt.setWorkflow(WorkflowApiUtil.replaceAscii160ToAscii36(processXml));
			DBAgent.update(pt);
	}
	@Override
	public int updateProcessTemplate(List<ProcessTemplete> templateList)
			throws BPMException {
		// The returned count is the number of entities submitted, not a count of rows the database
		// reports as changed; null or empty input returns 0.
		int count = 0;
		if(templateList != null && templateList.size() > 0){
			count = templateList.size();
			int maxLength = 999;
			int listSize = templateList.size();
			int length = listSize/maxLength;
			length++;
			for(int i=0;i<length;i++){
				int start = i*maxLength;
				int end = (i+1)*maxLength;
				if(end>listSize){
					end = listSize;
				}
				// Stops on the empty extra chunk produced when the size is a multiple of 999; for
				// example 1998 entities gives chunks [0,999) and [999,1998), and the third has
				// start = end.
				if(start == end){
					return count;
				}
				DBAgent.updateAll(templateList.subList(start, end));
			}
		}
		return count;
	}

	@Override
	public void updateProcessState(List<String> processIdList, int state)
			throws BPMException {
		// A single bulk HQL update for all ids, with no chunking, so the whole list is bound to
		// one IN clause.
		String hql = "update ProcessTemplete pt set pt.state = :state where pt.id in (:idList)";
		Map<String, Object> nameParameters = new HashMap<String, Object>();
		nameParameters.put("state", state);
		nameParameters.put("idList", processIdList);
		DBAgent.bulkUpdate(hql, nameParameters);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ProcessTemplete> getProcessTemplateListByAppId(long formId) throws BPMException {

		// The parameter is named formId, but it is matched against appId, which the batch insert
		// and the import fill from formId.
		String hsql = " from ProcessTemplete pt where pt.appId=:appId";
		Map<String, Object> nameParameters = new HashMap<String, Object>();
		nameParameters.put("appId", formId);
		return DBAgent.find(hsql, nameParameters);
	}


	@Override
	public void deleteWorkflowTemplate(ProcessTemplete processTemplete)
			throws BPMException {

		// The id is read before the delete, so a null argument fails with NullPointerException
		// here and nothing is deleted.
		printDeleteTemplateTreadStack(processTemplete.getId()+"");
		DBAgent.delete(processTemplete);
	}


	@Override
	public List<CtpTemplateVO> getCtpTemplateByOrgIdsAndCategory(Long currentUserId,boolean isLeave,Long memberId, Long accountId,
			List<String> ids,boolean blur,ApplicationCategoryEnum... types) throws BusinessException {
	    // The regexes are built once from the organisation ids and reused for every page.
	    List<String>  likeValues = getLikeValues(blur, ids);

	    // Each round fetches up to 1000 template rows (pageSize + 1); a round returning 999 or
	    // fewer rows is taken as the last page.
	    int pageSize = 999;
        int page = 0;

        boolean has2Result = false;
        boolean hasNextPage = true;
        List<CtpTemplateVO> result = new ArrayList<CtpTemplateVO>();
        while (!has2Result && hasNextPage) {
            page++;

            // The same query and parameters are rebuilt each round; only the FlipInfo page number
            // changes between rounds.
            Object[] templeteSqlObj = getTempleteSqlObj(memberId, accountId, null, types);

            String sql = (String) templeteSqlObj[0];
            Map<String, Object> params = (Map<String, Object>) templeteSqlObj[1];

            FlipInfo flipInfo = new FlipInfo();
            flipInfo.setNeedTotal(false);
            flipInfo.setPage(page);
            flipInfo.setSize(pageSize + 1);

            List<CtpTemplateVO> myList = DBAgent.find(sql, params, flipInfo);

            if (myList.isEmpty() || myList.size() <= pageSize) {
                hasNextPage = false;
            }

            // Maps each process id to its template VO so matched process rows can be turned back
            // into templates; templates without a workflowId are left out of the search.
            Map<Long, CtpTemplateVO> workflowId2VoMap = new HashMap<Long, CtpTemplateVO>();
            List<Long> workflowIdList = new ArrayList<Long>();
            if(null != myList && !myList.isEmpty()){
                for(CtpTemplateVO vo : myList){
                    if(null != vo.getWorkflowId()){
                        workflowIdList.add(vo.getWorkflowId());
                        workflowId2VoMap.put(vo.getWorkflowId(),vo);
                    }
                }
            }

            if(!workflowIdList.isEmpty()){
                // Only the first page, up to 1000 process rows with state 1, is loaded for the ids
                // gathered from this round.
                int wfpageSize = 999;
                int wfpage = 1;

                FlipInfo wfflipInfo = new FlipInfo();
                wfflipInfo.setNeedTotal(false);
                wfflipInfo.setPage(wfpage);
                wfflipInfo.setSize(wfpageSize + 1);

                String workflowSql =   " from ProcessTemplete where id in(:ids) and state=1 ";
                Map<String, Object> wfparams = new HashMap<String, Object>();
                wfparams.put("ids", workflowIdList);

                List<ProcessTemplete> wfResult = DBAgent.find(workflowSql, wfparams, wfflipInfo);

                if(null != wfResult && !wfResult.isEmpty()){
                    // Result order follows the process rows returned by the database, not the
                    // order of the template page.
                    List<Long> newWorkflowIdList = (getFilterWfResult(wfResult, likeValues));
                    for(Long workflowId : newWorkflowIdList){
                        if(null != workflowId2VoMap.get(workflowId)){
                            result.add(workflowId2VoMap.get(workflowId));
                        }
                    }
                }
            }

            // NodeReplaceControlUtil.isTimeout is checked after each round; when it returns true
            // the loop ends and the templates matched so far are returned.
            boolean isTimeout = NodeReplaceControlUtil.isTimeout(currentUserId) ;
            if(isTimeout){
                break;
            }
        }

        return result;
	}

    private List<String> getLikeValues(boolean blur, List<String> ids) {
        // Each id produces 5 regexes without blur (exact partyId and f attribute values, plus
        // three tag forms) or 13 with blur. Example: id 123 without blur yields partyId="123",
        // f="123", <link.+?123.+?>, <l.+?123.+?>, <cl.+?123.+?>. Ids are concatenated without
        // Pattern.quote, so any regex characters in them act as regex syntax.
        List<String>  likeValues = new ArrayList<String>();
        if(ids != null && ids.size() > 0){
            likeValues.add("partyId=\"" + ids.get(0) + "\"");
            likeValues.add("f=\"" + ids.get(0) + "\"");

            if(blur){
                // The blur patterns accept the id joined to a number by an underscore on either
                // side, or joined directly to letters, inside the quoted attribute value.
                likeValues.add("partyId=\"[-]?\\d+?[_]" + ids.get(0) + "\"");
                likeValues.add("partyId=\"" + ids.get(0) + "[_][-]?\\d+?\"");
                likeValues.add("partyId=\"" + ids.get(0) + "[a-zA-Z]+?\"");
                likeValues.add("partyId=\"[a-zA-Z]+?" + ids.get(0) + "\"");

                likeValues.add("f=\"[-]?\\d+?[_]" + ids.get(0) + "\"");
                likeValues.add("f=\"" + ids.get(0) + "[_][-]?\\d+?\"");
                likeValues.add("f=\"" + ids.get(0) + "[a-zA-Z]+?\"");
                likeValues.add("f=\"[a-zA-Z]+?" + ids.get(0) + "\"");
            }

            // Without DOTALL, .+? does not cross line breaks, so these tag patterns only match a
            // tag that sits on one line.
            likeValues.add("<link.+?" + ids.get(0) + ".+?>");
            likeValues.add("<l.+?" + ids.get(0) + ".+?>");
            likeValues.add("<cl.+?" + ids.get(0) + ".+?>");

            int len = ids.size();
            // Index 0 is handled above and the loop starts at 1, so ids.get(0) gets exactly one
            // set of patterns; a null or empty list yields an empty list, which getFilterWfResult
            // treats as match-all.
            for(int index=1; index < len; index++){
                String id = ids.get(index);
                likeValues.add("partyId=\"" + id + "\"");
                likeValues.add("f=\"" + id + "\"");

                if(blur){
                    likeValues.add("partyId=\"[-]?\\d+?[_]" + id + "\"");
                    likeValues.add("partyId=\"" + id + "[_][-]?\\d+?\"");
                    likeValues.add("partyId=\"" + id + "[a-zA-Z]+?\"");
                    likeValues.add("partyId=\"[a-zA-Z]+?" + id + "\"");

                    likeValues.add("f=\"[-]?\\d+?[_]" + id + "\"");
                    likeValues.add("f=\"" + id + "[_][-]?\\d+?\"");
                    likeValues.add("f=\"" + id + "[a-zA-Z]+?\"");
                    likeValues.add("f=\"[a-zA-Z]+?" + id + "\"");
                }

                likeValues.add("<link.+?" + id + ".+?>");
                likeValues.add("<l.+?" + id + ".+?>");
                likeValues.add("<cl.+?" + id + ".+?>");
            }
        }
        return likeValues;
    }

    /**
     * Returns an array of the HQL string, its named parameters, and the hasColl and hasForm flags;
     * the callers shown read only the first two.
     */
    private Object[] getTempleteSqlObj(Long memberId,Long accountId,List<Long> workflowIds,ApplicationCategoryEnum... types) {
        boolean hasForm = false;
        boolean hasColl = false;
        StringBuilder sqlstart = new StringBuilder(
                "select new com.rentedex.ctp.common.template.vo.CtpTemplateVO(ct.id, ct.workflowId,ct.subject,ct.categoryId,ct.memberId,ct.moduleType,ct.formAppId,ct.state,ct.orgAccountId)  from CtpTemplate ct where ");
        // Every query is limited to templates marked system and not deleted; memberId, accountId
        // and workflowIds add filters only when present.
        StringBuilder sqlend = new StringBuilder(" ct.system = true and ct.delete = false");
        Map<String, Object> params = new HashMap<String, Object>();

        if (memberId != null) {
            sqlend.append(" and ct.memberId = :ptMemberId");
            params.put("ptMemberId", memberId);
        }
        if (accountId != null) {
            sqlend.append(" and ct.orgAccountId = :ptOrgAccountId");
            params.put("ptOrgAccountId", accountId);
        }
        if(Strings.isNotEmpty(workflowIds)){
            sqlend.append(" and ct.workflowId in (:workflowIds)");
            params.put("workflowIds", workflowIds);
        }


        // The first pass over types only sets hasForm and hasColl, which pick the bodyType filter
        // below; when both or neither are present, no bodyType filter is added.
        if (types != null && types.length > 0) {
            int len = types.length;
            for (int i = 0; i < len; i++) {
                if (ApplicationCategoryEnum.form.equals(types[i])) {
                    hasForm = true;
                }
                if (ApplicationCategoryEnum.collaboration.equals(types[i])) {
                    hasColl = true;
                }
            }
        }
        if (hasColl && !hasForm) {
            // 只有协同
            sqlend.append(" and ct.bodyType !=20 ");
        }
        if (!hasColl && hasForm) {
            // 只有表单
            sqlend.append(" and ct.bodyType =20 ");
        }

        // Example for the module filter: types {form, govdoc} produce "and (ct.moduleType
        // in(<collaboration key>,<govdoc key>))", because a form entry is written as the
        // collaboration key, and hasForm alone also adds bodyType = 20.
        if (types != null && types.length > 0) {

            sqlend.append(" and (ct.moduleType in(");

            int len = types.length;
            for (int i = 0; i < len; i++) {
                if (ApplicationCategoryEnum.form.equals(types[i])) {
                    hasForm = true;
                }
                if (ApplicationCategoryEnum.collaboration.equals(types[0])) {
                    hasColl = true;
                }
                if (i == 0) {
                    if (ApplicationCategoryEnum.form.equals(types[i])) {
                        sqlend.append(ApplicationCategoryEnum.collaboration.getKey());
                    } else {
                        sqlend.append(types[0].getKey());
                    }
                } else {
                    if (ApplicationCategoryEnum.form.equals(types[i])) {
                        sqlend.append(",").append(ApplicationCategoryEnum.collaboration.getKey());
                    } else {
                        sqlend.append(",").append(types[i].getKey());
                    }
                }
            }
            // Two closing parentheses are needed, one for "in(" and one for the "(" opened before
            // ct.moduleType.
            sqlend.append(")");

            sqlend.append(")");
        } else {
            // With no types, the query covers the collaboration, form and four govdoc module
            // types.
            sqlend.append(" and ct.moduleType in(")
                    .append(ApplicationCategoryEnum.collaboration.getKey()).append(",")
                    .append(ApplicationCategoryEnum.form.getKey()).append(",")
                    .append(ApplicationCategoryEnum.govdoc.getKey()).append(",")
                    .append(ApplicationCategoryEnum.govdocRec.getKey()).append(",")
                    .append(ApplicationCategoryEnum.govdocSend.getKey()).append(",")
                    .append(ApplicationCategoryEnum.govdocExchange.getKey()).append(")");
        }

        sqlend.append(" order by ct.subject desc");

        String sql = sqlstart.append(sqlend).toString();

        // The order here must match the casts in the callers: index 0 is the String sql and index
        // 1 the parameter map.
        Object[] returnObj = { sql, params,hasColl,hasForm };

        return returnObj;
    }

    private List<Long> getFilterWfResult(List<ProcessTemplete> wfResult, List<String> likeValues) {
        // Returns the ids of process templates whose XML matches at least one regex, in the order
        // of wfResult.
        List<Long> wfResult1 = new ArrayList<Long>();

        for(ProcessTemplete processTemplete: wfResult){
            String workflow = processTemplete.getWorkflow();

            //将开始节点去除
            if(Strings.isNotBlank(workflow)){
                // Both the long form (node with id="start") and the short form (n with i="start")
                // of the start node are removed first, so ids that appear only on the start node
                // do not count as a match.
                workflow = workflow.replaceAll("<node[^<]+?id=\"start\".+?>.+?</node>", "").replaceAll("<n[^<]+?i=\"start\".+?>.+?</n>", "");
            }
            int size = likeValues.size();
            if(!likeValues.isEmpty()){
                for (int i = 0; i < size; i++) {
                    String regexp = likeValues.get(i);
                    // Matching is case-insensitive; each pattern is compiled again for every
                    // process row, so the work grows with rows times patterns.
                    Pattern p = Pattern.compile(regexp, Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(workflow);
                    // find() looks for the pattern anywhere in the XML, and the first match adds
                    // the id and stops, so an id is added at most once per row.
                    if(m.find()){
                        wfResult1.add(processTemplete.getId());
                        break;
                    }
                }
            } else {
                // No regexes means no organisation filter, so every process row passed in is kept.
                wfResult1.add(processTemplete.getId());
            }
        }

        return wfResult1;
    }


	/**
	 * 按组织id和模板分类查询模板
	 *
	 * @param memberId 个人id
	 * @param ids 查询的组id集合
	 * @param types 查询的模板分类
	 */
	@SuppressWarnings("unchecked")
	public List<CtpTemplateVO> getCtpTemplateByOrgIdsAndCategoryBak(boolean isLeave,Long memberId, Long accountId,
			List<String> ids,boolean blur,ApplicationCategoryEnum... types) throws BusinessException {
		// The blur argument is overwritten, so none of the blur patterns below are added in this
		// method. Its query joins CtpTemplate with ProcessTemplete on workflowId and reads pages
		// of 200 rows.
		blur = false;
		List<CtpTemplateVO> result = null;
		// When ids are given, the query selects raw columns (including pt.workflow) so the XML can
		// be matched; otherwise a constructor expression builds CtpTemplateVO objects directly.
		boolean isNeedOptimization = false;
		if(ids != null && ids.size() > 0){
			isNeedOptimization = true;
		}

		StringBuilder sqlstart = null;
	    StringBuilder sqlend = new StringBuilder(" and ct.system = true and ct.delete = false");
	    Map<String, Object> params = new HashMap<String, Object>();

		if (memberId != null) {
            sqlend.append(" and ct.memberId = :ptMemberId");
            params.put("ptMemberId", memberId);
        }
		if (accountId != null) {
            sqlend.append(" and ct.orgAccountId = :ptOrgAccountId");
            params.put("ptOrgAccountId", accountId);
        }
        boolean hasForm = false;
        boolean hasColl = false;
		if(types != null && types.length > 0){

            // The "(" opened here is closed by the append after sqlstart is chosen; the append
            // after the loop closes "in(".
            sqlend.append(" and (ct.moduleType in(");
            sqlend.append(types[0].getKey());
            // Only a form type in the first position also adds the collaboration key; form types
            // later in the array add just their own key.
            if(ApplicationCategoryEnum.form.equals(types[0])){
            	sqlend.append(",").append(ApplicationCategoryEnum.collaboration.getKey());
            	hasForm = true;
            }
            if(ApplicationCategoryEnum.collaboration.equals(types[0])){
            	hasColl = true;
            }
			int len = types.length;
			for(int i=1;i<len;i++){
				sqlend.append(",").append(types[i].getKey());
				if(ApplicationCategoryEnum.form.equals(types[i])){
                	hasForm = true;
                }
                if(ApplicationCategoryEnum.collaboration.equals(types[0])){
                	hasColl = true;
                }
			}
			sqlend.append(")");

			if(hasForm || hasColl){
			    if(isNeedOptimization){
					// The column order is the contract with getCtpTemplateVO: 0 orgAccountId, 1
					// id, 2 workflowId, 3 subject, 4 categoryId, 5 memberId, 6 moduleType, 7
					// state, 8 workflow, and 9 body only in this form/collaboration variant.
					sqlstart =  new StringBuilder(" select ct.orgAccountId,ct.id as ID, ct.workflowId as WORKFLOWID,ct.subject as SUBJECT, ct.categoryId as CATEGORYID,ct.memberId as MEMBERID,ct.moduleType as MODULETYPE, ct.state as STATE,pt.workflow as WORKFLOW,ct.body as BODY from CtpTemplate ct,ProcessTemplete pt where pt.id = ct.workflowId");
				}else{
					sqlstart =  new StringBuilder("select new com.rentedex.ctp.common.template.vo.CtpTemplateVO(ct.id, ct.workflowId,ct.subject,ct.categoryId,ct.memberId,ct.moduleType,ct.body,ct.state,ct.orgAccountId)  from CtpTemplate ct,ProcessTemplete pt where pt.id = ct.workflowId");
				}
			}else{
				if(isNeedOptimization){
					sqlstart =  new StringBuilder("select ct.orgAccountId,ct.id as ID, ct.workflowId as WORKFLOWID,ct.subject as SUBJECT, ct.categoryId as CATEGORYID,ct.memberId as MEMBERID,ct.moduleType as MODULETYPE,ct.state as STATE, pt.workflow as WORKFLOW   from CtpTemplate ct,ProcessTemplete pt where pt.id = ct.workflowId");
				}else{
					sqlstart =  new StringBuilder("select new com.rentedex.ctp.common.template.vo.CtpTemplateVO(ct.id, ct.workflowId,ct.subject,ct.categoryId,ct.memberId,ct.moduleType,ct.state,ct.orgAccountId)  from CtpTemplate ct,ProcessTemplete pt where pt.id = ct.workflowId");
				}
			}
			sqlend.append(")");
		}else{
			if(isNeedOptimization){
				sqlstart =  new StringBuilder(" select ct.orgAccountId,ct.id as ID, ct.workflowId as WORKFLOWID,ct.subject as SUBJECT, ct.categoryId as CATEGORYID,ct.memberId as MEMBERID, ct.moduleType as MODULETYPE,ct.state as STATE,pt.workflow as WORKFLOW  from CtpTemplate ct,ProcessTemplete pt where pt.id = ct.workflowId");
				// With no types, the module filter covers collaboration, form and three edoc
				// types, a different set from the one used in getTempleteSqlObj.
				sqlend.append(" and ct.moduleType in(")
		         .append(ApplicationCategoryEnum.collaboration.getKey()).append(",")
		         .append(ApplicationCategoryEnum.form.getKey()).append(",")
		         .append(ApplicationCategoryEnum.edocSend.getKey()).append(",")
		         .append(ApplicationCategoryEnum.edocRec.getKey()).append(",")
		         .append(ApplicationCategoryEnum.edocSign.getKey()).append(")");

			}else{
				sqlstart =  new StringBuilder("select new com.rentedex.ctp.common.template.vo.CtpTemplateVO(ct.id, ct.workflowId,ct.subject,ct.categoryId,ct.memberId,ct.moduleType,ct.state,ct.orgAccountId)  from CtpTemplate ct,ProcessTemplete pt where pt.id = ct.workflowId");
				 sqlend.append(" and ct.moduleType in(")
		         .append(ApplicationCategoryEnum.collaboration.getKey()).append(",")
		         .append(ApplicationCategoryEnum.form.getKey()).append(",")
		         .append(ApplicationCategoryEnum.edocSend.getKey()).append(",")
		         .append(ApplicationCategoryEnum.edocRec.getKey()).append(",")
		         .append(ApplicationCategoryEnum.edocSign.getKey()).append(")");
			}

		}


		String sql  = sqlstart.append(sqlend).toString();


		//一次查询的数据条数
		int pageSize = 200;
		int page = 1;
		FlipInfo flipInfo = new FlipInfo();
		flipInfo.setNeedTotal(false);
		flipInfo.setPage(page);


        	// Asking for 201 rows lets a page with more than 200 rows signal that
        	// another page exists.
        	flipInfo.setSize(pageSize + 1);


		// Rows are Object arrays when ids were given and CtpTemplateVO objects otherwise; later
		// code relies on likeValues being non-empty only in the first case.
		List myResult = DBAgent.find(sql, params,flipInfo);

		//ids非空且结果长度大于0，则获取查询条件
		int resultSize = myResult.size();
		List<String> likeValues = new ArrayList<String>();
		// Patterns are built only when the first page has rows; with no rows likeValues stays
		// empty and the empty page is used as it is.
		if(ids != null && ids.size() > 0 && resultSize > 0){

				likeValues.add("partyId=\"" + ids.get(0) + "\"");
				likeValues.add("f=\"" + ids.get(0) + "\"");

				if(blur){
				    likeValues.add("partyId=\"[-]?\\d+?[_]" + ids.get(0) + "\"");
	                likeValues.add("partyId=\"" + ids.get(0) + "[_][-]?\\d+?\"");
	                likeValues.add("partyId=\"" + ids.get(0) + "[a-zA-Z]+?\"");
	                likeValues.add("partyId=\"[a-zA-Z]+?" + ids.get(0) + "\"");

	                likeValues.add("f=\"[-]?\\d+?[_]" + ids.get(0) + "\"");
                    likeValues.add("f=\"" + ids.get(0) + "[_][-]?\\d+?\"");
                    likeValues.add("f=\"" + ids.get(0) + "[a-zA-Z]+?\"");
                    likeValues.add("f=\"[a-zA-Z]+?" + ids.get(0) + "\"");
				}

				// While not isLeave, the three tag patterns are added for every id; when isLeave
				// is true, only attribute-value patterns are used.
				if(!isLeave){
					likeValues.add("<link.+?" + ids.get(0) + ".+?>");
					likeValues.add("<l.+?" + ids.get(0) + ".+?>");
					likeValues.add("<cl.+?" + ids.get(0) + ".+?>");
				}



				int len = ids.size();
				for(int index=1; index < len; index++){
					String id = ids.get(index);
					likeValues.add("partyId=\"" + id + "\"");
					likeValues.add("f=\"" + id + "\"");

					if(blur){
					    likeValues.add("partyId=\"[-]?\\d+?[_]" + id + "\"");
		                likeValues.add("partyId=\"" + id + "[_][-]?\\d+?\"");
		                likeValues.add("partyId=\"" + id + "[a-zA-Z]+?\"");
		                likeValues.add("partyId=\"[a-zA-Z]+?" + id + "\"");
		                likeValues.add("f=\"[-]?\\d+?[_]" + id + "\"");
	                    likeValues.add("f=\"" + id + "[_][-]?\\d+?\"");
	                    likeValues.add("f=\"" + id + "[a-zA-Z]+?\"");
	                    likeValues.add("f=\"[a-zA-Z]+?" + id + "\"");
					}
					if(!isLeave){
	                    likeValues.add("<link.+?" + id + ".+?>");
	                    likeValues.add("<l.+?" + id + ".+?>");
	                    likeValues.add("<cl.+?" + id + ".+?>");
					}
				}

			}

		//匹配结果
		List<CtpTemplateVO> myList = myResult;
		// Without patterns the raw rows are returned unfiltered, which is only correct because
		// they are then already CtpTemplateVO objects.
		if(!likeValues.isEmpty()){
			myList = getCtpTemplateVOList(pageSize,resultSize,myResult,likeValues);
		}
		if(null != myList && !myList.isEmpty()){
			result  = myList;
		}else{
			result = new ArrayList<CtpTemplateVO>();
		}
		//如果数据长度大于设置的返回最大值，则需要继续查询处理，直至查询结束
		if(resultSize > pageSize){
			boolean isContinue = true;
			// Outside leave mode the result is cut to 100 entries and no further pages are read;
			// subList returns a view of the list built so far.
			if(!isLeave && result.size() >= 100){
				isContinue = false;
				result = result.subList(0, 100);
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			while(isContinue){
				page++;
				FlipInfo flipInfo1 = new FlipInfo();
				flipInfo1.setNeedTotal(false);
				flipInfo1.setPage(page);
				flipInfo1.setSize(pageSize + 1);

				long time1 = System.currentTimeMillis();
				// Each later page reuses the same HQL, parameters and patterns; only the page
				// number changes.
				myResult = DBAgent.find(sql, params,flipInfo1);
				resultSize = myResult.size();
				myList = (List<CtpTemplateVO>) myResult;
				time1 = System.currentTimeMillis();
				if(!likeValues.isEmpty()){
					myList = getCtpTemplateVOList(pageSize,resultSize,myResult,likeValues);
				}
				time1 = System.currentTimeMillis();
				if(null != myList && !myList.isEmpty()){
					result.addAll(myList);
				}
				if(!isLeave && result.size() >= 100){
					isContinue = false;
					result = result.subList(0, 100);
				}
				// A page of 200 rows or fewer is the last page, even when it produced no matches.
				if(resultSize <= pageSize){
					isContinue = false;
				}
			}
		}


		//兼职状态不区分表单和协同
		if(!isLeave && (hasForm || hasColl) && result != null && result.size() > 0){
			// Collects the body ids read from column 9; these exist only when rows came from the
			// form/collaboration select with ids given.
			List<Long> ccIdList = new ArrayList<Long>(result.size());
			for (CtpTemplateVO vo : result) {
				if(vo.getFormId()!=null){
					ccIdList.add(vo.getFormId());
				}

			}
			String ccsql = "from CtpContentAll cc where cc.id in(:ids)";
			int maxLength = 999;
			int listSize = ccIdList.size();
			int length = listSize/maxLength;
			// length stays 0 when no body ids were collected, so the lookup loop below does not
			// run.
			if(listSize != 0){length ++;}
			List<CtpTemplateVO> oldResult = null;
			// When only one of form and collaboration was requested, the matched list moves to
			// oldResult and result is rebuilt from it by the loop. Form-only with no body ids
			// therefore returns an empty list, while collaboration-only with none keeps the old
			// list.
			if(!hasForm || !hasColl){
				if(hasForm){
					oldResult = result;
				result = new ArrayList<CtpTemplateVO>();
				}else if(hasColl){
					oldResult = result;
					result = new ArrayList<CtpTemplateVO>();
					if(length<=0){
						result = oldResult;
					}
				}else{
					if(length<=0){
						result = oldResult;
					}
				}
			}
			for(int i = 0;i<length;i++){
				Map<String, Object> ccparam = new HashMap<String, Object>();
				int start = i*maxLength;
				int end = (i+1)*maxLength;
				if(end>listSize){
					end = listSize;
				}
				if(start==end){
					// Returns on the empty extra chunk, for example the second chunk when exactly
					// 999 body ids were collected.
					return result;
				}

				ccparam.put("ids", ccIdList.subList(start, end));
				List<CtpContentAll> ccresult = DBAgent.find(ccsql, ccparam);
				if(ccresult != null && ccresult.size()>0){
					Map<Long, CtpContentAll> ccMap = new HashMap<Long, CtpContentAll>(ccresult.size());
					for (CtpContentAll cc : ccresult) {
						ccMap.put(cc.getId(), cc);
					}
					// With both types requested, nothing is dropped: each body id that has a
					// CtpContentAll row is replaced by that row's contentTemplateId.
					if(hasForm && hasColl){
						for (CtpTemplateVO vo : result) {
						    if(vo.getFormId() != null){
	                            CtpContentAll  cc = ccMap.get(vo.getFormId());
	                            if(cc != null){
	                                vo.setFormId(cc.getContentTemplateId());
	                            }
						    }
						}
					}else{
					        if(hasForm){//只保留关联了有效表单模板的数据
					            for (CtpTemplateVO vo : oldResult) {
	                                if(vo.getFormId()!=null){
	                                    CtpContentAll  cc = ccMap.get(vo.getFormId());
	                                    // Form-only keeps a template only when its content row has
	                                    // a contentTemplateId above 0 or below -1. Example: 5 or
	                                    // -2 keeps it with formId set to that value, while 0, -1
	                                    // or null drops it; templates with a null body id are
	                                    // dropped too.
	                                    if(cc != null && null != cc.getContentTemplateId() && (cc.getContentTemplateId()>0 || cc.getContentTemplateId()<-1)) {
	                                        vo.setFormId(cc.getContentTemplateId());
	                                        result.add(vo);
	                                    }
	                                }
	                            }
	                        }else if(hasColl){
	                            for (CtpTemplateVO vo : oldResult) {
	                                if(vo.getFormId()!=null){
	                                    CtpContentAll  cc = ccMap.get(vo.getFormId());
	                                    if(cc != null){
	                                        // Collaboration-only is the inverse: a
	                                        // contentTemplateId above 0 or below -1 updates formId
	                                        // but leaves the template out, 0, -1 or null keeps it
	                                        // with formId 0, and templates with no content row or
	                                        // no body id are kept unchanged.
	                                        if(null != cc.getContentTemplateId() && (cc.getContentTemplateId()>0 || cc.getContentTemplateId()<-1)){
	                                            vo.setFormId(cc.getContentTemplateId());
	                                        }else{
	                                            vo.setFormId(0L);
	                                            result.add(vo);
	                                        }
	                                    }else{
	                                        result.add(vo);
	                                    }
	                                }else{
	                                    result.add(vo);
	                                }
                                }
                            }

					}
				}
			}
		}

		return result;
	}

	/**
	 * 拼装匹配到数据
	 * @param pageSize
	 * @param resultSize
	 * @param myResult
	 * @param likeValues
	 */
	private List<CtpTemplateVO> getCtpTemplateVOList(int pageSize,
			int resultSize, List myResult, List<String> likeValues) {
		// Every row in myResult is cast to Object[], so this must only receive rows from the
		// raw-column selects; rows that match no pattern are skipped.
		List<CtpTemplateVO> returnList = new ArrayList<CtpTemplateVO>();
		CtpTemplateVO myVo = null;
		int size = resultSize;
		// Every fetched row is matched, because the next page starts after the last fetched row.
		if(resultSize<pageSize){
			size = resultSize;
		}
		for(int j = 0;j<size;j++){
			Object[] map = (Object[]) myResult.get(j);
			myVo = getCtpTemplateVO(map,likeValues);
			if(null != myVo){
				returnList.add(myVo);
			}
		}
		return returnList;
	}

	/**
	 * 数据匹配
	 * @param map
	 * @param likeValues
	 */
	private CtpTemplateVO getCtpTemplateVO(Object[] map, List<String> likeValues) {
		// Column 8 holds the process XML from the raw-column select; a null XML makes matcher
		// throw NullPointerException.
		String workflow = (String)map[8];
		int size = likeValues.size();
		CtpTemplateVO vo = null;
		for(int i = 0;i < size;i++) {
			String regexp = likeValues.get(i);
			Pattern p = Pattern.compile(regexp, Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(workflow);

			// Patterns are tried in order, and the first one that matches builds the VO and ends
			// the loop; if none matches, null is returned and the row is dropped.
			if(!m.find()) {
				continue;//找不到继续找
			}

			Long orgAccountId = (Long) map[0];
			Long ID = (Long) map[1];
			Long WORKFLOWID = (Long) map[2];
			String SUBJECT = (String) map[3];
			Long CATEGORYID = (Long) map[4];
			Long MEMBERID = (Long) map[5];
			// moduleType and state are read as Number and converted with intValue so any numeric
			// type the query returns is accepted.
			Number MODULETYPE = (Number)map[6];
			Number STATE = (Number)map[7];

			vo = new CtpTemplateVO();
			vo.setId(ID);
			vo.setWorkflowId(WORKFLOWID);
			vo.setSubject(SUBJECT);
			vo.setCategoryId(CATEGORYID);
			vo.setOwnerId(MEMBERID);
			vo.setModuleType(MODULETYPE.intValue());
			vo.setState(STATE.intValue());
			vo.setOrgAccountId(orgAccountId);
			// Column 9 exists only in the form/collaboration select, so only that variant fills
			// formId from ct.body.
			if(map.length > 9) {
        	    Long BODY = (Long) map[9];
        	    vo.setFormId(BODY);
			}

			break;
		}
		return vo;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<CtpTemplateAuth> getCtpTemplateAuths(Long moduleId, Integer moduleType,Long accountId) throws BusinessException {
		StringBuilder hql = new StringBuilder("from CtpTemplateAuth as a where 1=1");

		Map<String, Object> namedParameterMap = new HashMap<String, Object>();
		// When both moduleId and moduleType are null, null is returned instead of querying;
		// otherwise the "where 1=1" query would return every authorisation row, or every row for
		// one account.
		if(moduleId==null && moduleType==null){
			return null;
		}
		if(moduleId!=null){
			hql.append(" and a.moduleId = :moduleId");
			namedParameterMap.put("moduleId", moduleId);
		}
		if(moduleType!=null){
			hql.append(" and a.moduleType=:moduleType");
			namedParameterMap.put("moduleType", moduleType);
		}
		if(accountId!=null){
			hql.append(" and a.accountId = :accountId");
			namedParameterMap.put("accountId", accountId);
		}

		return DBAgent.find(hql.toString(), namedParameterMap);
	}


    @Override
    public List<CtpTemplateVO> getCtpTemplateByOrgIdsAndCategory(Long accountId, List<Long> _workflowIds,
            ApplicationCategoryEnum... types) throws BusinessException {
        List<CtpTemplateVO> result =  new ArrayList<CtpTemplateVO>();
        if(Strings.isNotEmpty(_workflowIds)){
            // The workflow ids are split with Strings.splitList and a limit of 900, and each group
            // gets its own query, so the IN clause of each query is bounded.
            List<Long>[] workflowIdArrs = Strings.splitList(_workflowIds, 900);

            for(List<Long> workflowIds : workflowIdArrs){

                // memberId is passed as null, so templates are not limited to one member;
                // accountId and the types filter still apply.
                Object[] templeteSqlObj = getTempleteSqlObj(null, accountId, workflowIds, types);

                String sql = (String) templeteSqlObj[0];
                Map<String, Object> params = (Map<String, Object>) templeteSqlObj[1];

                List<CtpTemplateVO> myList = DBAgent.find(sql, params);

                // Rows without a workflowId are dropped; results are appended group by group, each
                // group in the query's subject order.
                for (CtpTemplateVO vo : myList) {
                    if (null != vo.getWorkflowId()) {
                        result.add(vo);
                    }
                }
            }
        }

        return result;
    }


    /**
	 * 输出删除模板堆栈信息
	 * @param templateId
	 */
	private void printDeleteTemplateTreadStack(String templateId){
		// Every exception is swallowed, so a logging problem never stops the delete that follows.
		try{
			Thread currentThread = Thread.currentThread();
			StackTraceElement[] stackElements = currentThread.getStackTrace();
			StringBuilder logs =  new StringBuilder("删除流程数据堆栈信息：").append("id=").append(templateId).append("\r\n");
			if(stackElements!=null){
				for(int i=0;i<stackElements.length;i++){
					String cName = stackElements[i].getClassName();
					// Frames whose class name contains "$$", or that come from Spring, sun.reflect
					// or Catalina, are left out so the log shows the application frames.
					if(cName.indexOf("$$")!=-1 ||cName.indexOf("org.springframework.")!=-1 || cName.indexOf("sun.reflect.")!=-1 || cName.indexOf("org.apache.catalina.")!=-1){
						continue;
					}
					StackTraceElement statck = stackElements[i];
					logs.append("\t\t").append(statck.getClassName()).append(".").append(statck.getMethodName()).append("(").append(statck.getFileName()).append(":").append(statck.getLineNumber()).append(")\r\n");

				}
			}
			logger.info(logs);
		}catch(Exception e){

		}
	}

    @Override
    public void deleteProcessTemplateByIds(List<Long> ids) throws BPMException {
        // A null or empty list returns without logging or running a delete.
        if(Strings.isEmpty(ids)){
            return ;
        }
        // One bulk HQL delete for all ids, with no chunking, unlike the id-list queries above.
        String hsql = "delete from ProcessTemplete pt where pt.id in(:templateIds) ";
        Map<String, Object> nameParameters = new HashMap<String, Object>();
        nameParameters.put("templateIds", ids);
        printDeleteTemplateTreadStack(Strings.join(ids,","));
        DBAgent.bulkUpdate(hsql, nameParameters);
    }


    @Override
    public void saveProcessTemplete(ProcessTemplete processTemplate) throws BPMException {
        // Saved exactly as given, without the XML conversion done by the insert methods.
        DBAgent.save(processTemplate);
    }

    @Override
    public void saveOrUpdateProcessTemplate(ProcessTemplete processTemplate) throws BPMException {
        // Uses DBAgent.merge, so the state of the given object is copied onto the stored row for
        // that id, or added as a new row when the id is not present.
        DBAgent.merge(processTemplate);
    }

}
