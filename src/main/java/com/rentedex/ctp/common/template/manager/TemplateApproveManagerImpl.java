/*
 * Manages the approval of flow-template versions. Each TemplateApprovePO belongs to one
 * CtpTemplateHistory row, and its templateID holds that history's id. Each ApproveRecordsPO holds
 * one auditor's verdict on an approval. findApproveDetails and findTemplateApproveWorkFlow join
 * approval, history and record data into a map or a FlipInfo page. dealWithApproveWorkFlowInfo
 * stores one verdict and closes that auditor's affair; once no other record is pending or has type
 * 1, it invalidates other versions and then publishes or schedules this one.
 * modifyTemplateApproveWorkFlow deletes an approval or turns it back into a draft, both in the
 * database and in the flow template bound to the form bean. Several public methods catch
 * exceptions, log them and report failure through their return value.
 */
package com.rentedex.ctp.common.template.manager;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.dao.AffairDao;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.batch.bo.CtpTemplateVersionBO;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.content.affair.constants.SubStateEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateHistory;
import com.rentedex.ctp.common.po.template.TemplateApprovePO;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.common.template.dao.TemplateApproveDao;
import com.rentedex.ctp.common.template.dao.TemplateApproveRecordsDao;
import com.rentedex.ctp.common.template.dao.TemplateDao;
import com.rentedex.ctp.common.template.enums.Approve;
import com.rentedex.ctp.common.template.po.ApproveRecordsPO;
import com.rentedex.ctp.common.template.quartz.TemplatePublishQuartz;
import com.rentedex.ctp.common.template.util.ApproveTemplateUtils;
import com.rentedex.ctp.common.template.vo.ApproveDetailsBO;
import com.rentedex.ctp.common.usermessage.MessageContent;
import com.rentedex.ctp.common.usermessage.MessageReceiver;
import com.rentedex.ctp.common.usermessage.UserMessageManager;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.BeanUtils;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.FlipInfo.Order;
import com.rentedex.ctp.util.FlipInfo.SortPair;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

public class TemplateApproveManagerImpl implements TemplateApproveManager {

    private static Log LOG = CtpLogFactory.getLog(TemplateApproveManagerImpl.class);

    private TemplateApproveRecordsDao templateApproveRecordsDao;

    private TemplateApproveDao templateApproveDao;

    private AffairDao affairDao;

    private TemplateDao templateDao;

    private UserMessageManager userMessageManager;

    private TemplateManager templateManager;

    private OrgManager orgManager;

    /**
     * Used only to delete template relation auths when an approval is deleted.
     */
    private FormApi4Cap3 formApi4Cap3;

    /**
     * Loads form beans, both to find the owner who gets verdict messages and to reach the flow
     * templates bound to a form while it is edited.
     */
    private FormApi4Cap4 formApi4Cap4;

    private AttachmentManager attachmentManager;

    public void setAttachmentManager(AttachmentManager attachmentManager) {
		this.attachmentManager = attachmentManager;
	}

	public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    public void setUserMessageManager(UserMessageManager userMessageManager) {
        this.userMessageManager = userMessageManager;
    }

    public void setTemplateDao(TemplateDao templateDao) {
        this.templateDao = templateDao;
    }

    public void setAffairDao(AffairDao affairDao) {
        this.affairDao = affairDao;
    }

    public TemplateApproveRecordsDao getTemplateApproveRecordsDao() {
        return templateApproveRecordsDao;
    }

    public void setTemplateApproveRecordsDao(TemplateApproveRecordsDao templateApproveRecordsDao) {
        this.templateApproveRecordsDao = templateApproveRecordsDao;
    }

    public TemplateApproveDao getTemplateApproveDao() {
        return templateApproveDao;
    }

    public AffairDao getAffairDao() {
        return affairDao;
    }

    public TemplateDao getTemplateDao() {
        return templateDao;
    }

    public UserMessageManager getUserMessageManager() {
        return userMessageManager;
    }

    public TemplateManager getTemplateManager() {
        return templateManager;
    }

    public void setTemplateApproveDao(TemplateApproveDao templateApproveDao) {
        this.templateApproveDao = templateApproveDao;
    }

    public TemplateApprovePO saveTemplateApprove(TemplateApprovePO entity) throws BusinessException {
        return templateApproveDao.saveTemplateApprove(entity);

    }

    public void updateTemplateApprove(TemplateApprovePO approve) throws BusinessException {
        templateApproveDao.updateTemplateApprove(approve);
    }

    /**
     * Returns whatever list the records DAO returns for the batch insert.
     */
    public List saveTemplateApproveList(List<ApproveRecordsPO> lists) throws BusinessException {
        return templateApproveRecordsDao.saveTemplateApproveList(lists);
    }

    @Override
    public List  getCtpTemplateHistoryByTemplateId(String templateId) throws BusinessException{
    	// The FlipInfo carries no page settings of its own. findTemplateApproveWorkFlow instead
    	// asks for page 1 with Integer.MAX_VALUE rows to get every history.
    	FlipInfo fiHis=new FlipInfo();
    	HashMap<String,String> paramMapHis = new HashMap<String, String>();
        paramMapHis.put("templateId", templateId);
    	
    	return templateDao.getCtpTemplateHistory(fiHis, paramMapHis);
    }
    
    /**
     * Rewrites a stored approval from request values and always saves it as a draft marked
     * invalidData, whatever is_approve says. String.valueOf turns a missing value into the text
     * "null", so a missing remark is stored as that text and a missing is_approve gives false.
     */
    public Map<String, Object> approveWorkFlowInfo(Map<String, Object> params) {
        String IS_approve = String.valueOf(params.get("is_approve"));
        Long Id = params.get("id") == null ? null : Long.valueOf(String.valueOf(params.get("id")));
        String approveUser = String.valueOf(params.get("approveUser"));
        boolean flag = false;
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            if (Id != null) {
                TemplateApprovePO oldApprove = this.templateApproveDao.getById(Id);
                // The id is set again on the clone so the update targets the same row whatever
                // clone() copies.
                TemplateApprovePO to = (TemplateApprovePO) oldApprove.clone();
                to.setId(oldApprove.getId());
                to.setReleaseTime(Datetimes.parseDatetime(String.valueOf(params.get("releaseTime"))));
                to.setRemark(String.valueOf(params.get("remark")));
                to.setApprove(Boolean.valueOf(IS_approve));
                Long createUserId=AppContext.getCurrentUser().getId();
                to.setModifier(createUserId);
                to.setModifyDate(DateUtil.newDate());
                to.setType(Approve.ApproveType.draft.key());
                to.setIsDelete(Approve.ISDelete.invalidData.key());
                this.templateApproveDao.updateTemplateApprove(to);
                flag = true;
            } else {
                result.put("errorMsg", "当前审批流程不存在!");
            }
        } catch (Exception e) {
            // Any failure, including a missing row, leaves success false and adds errorMsg.
            LOG.info("", e);
            result.put("errorMsg", "提交失败");
        }
        result.put("success", flag);
        return result;
    }
    /**
     * 根据id查询审批记录
     */
    @Override
    public Map<String, Object> findProcessedWorkFlowApprove(Map<String, String> params) {
        String templateApproveId = params.get("templateApproveId");
        // Long.valueOf throws NumberFormatException for a missing or non-numeric id. The try in
        // findApproveDetails does not cover this parse, so the exception reaches the caller.
        Long id = Long.valueOf(templateApproveId);
        Map<String, Object> result = this.findApproveDetails(id);
        // handle is "true" here and "false" in findUntreatedWorkFlowApprove; that value is the
        // only difference between the two results.
        result.put("handle","true");
        return result;
    }
    
    /**
     * On success the map holds ctpTemplate (the history row), templateApprovePO (the approval
     * converted to a CtpTemplateVersionBO), ApproveDetails and ApproveDetailSize. If the approval
     * is missing or anything throws, it holds errorLog true instead, possibly beside keys already
     * added.
     */
    private Map<String,Object> findApproveDetails(Long id){
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            TemplateApprovePO tempPo = this.templateApproveDao.getById(id);
            if(tempPo == null) {
                result.put("errorLog",true);
            }else {
                CtpTemplateHistory ctpTemplate = this.templateDao.getCtpTemplateHistoryById(tempPo.getTemplateID());
                result.put("ctpTemplate",ctpTemplate);
                CtpTemplateVersionBO workBo = ApproveTemplateUtils.conventTemplateApproveToCtpTemplateVersionBO(tempPo);
                result.put("templateApprovePO",workBo);
                FlipInfo fiApprove=new FlipInfo();
                HashMap<String,Object> mapP = new HashMap<String, Object>();
                // Only records with status 1 are listed. dealWithApproveWorkFlowInfo sets status 1
                // when an auditor gives a verdict, so unhandled records are left out.
                mapP.put("status", 1);
                fiApprove.setParams(mapP);
                List<ApproveRecordsPO> approveDetails = this.templateApproveRecordsDao.getListByApproveId(id,fiApprove);
                List<ApproveDetailsBO> approveDetailsBOs = ApproveTemplateUtils.conventApproveRecordsToApproveDetailsList(approveDetails);
                result.put("ApproveDetails",approveDetailsBOs);
                result.put("ApproveDetailSize", approveDetailsBOs.size());
            }
        }catch (Exception e) {
            LOG.info("",e);
            result.put("errorLog",true);
        }
        return result;
    }
    /**
     * 根据步骤id得到所有的步骤及其记录
     */
    public Map<String, Object> findUntreatedWorkFlowApprove(Map<String, String> params) {
        Map<String, Object> result = null;
        String templateApproveId = params.get("templateApproveId");
        Long id = Long.valueOf(templateApproveId);
        result = this.findApproveDetails(id);
        // Shares the lookup of findProcessedWorkFlowApprove, including the uncaught parse error
        // for a bad templateApproveId.
        result.put("handle","false");
        return result;
    }
    /**
     * 把其他版本修改为无效
     * @param ctpTemplateHistory
     * @param template
     * @throws Exception 
     */
    private void modifyCtpHistoryTonvalid(CtpTemplateHistory ctpTemplateHistory,CtpTemplate template) throws Exception {
    	// Runs only when the approved history's version differs from the live template's version;
    	// otherwise nothing changes.
    	if(!ctpTemplateHistory.getVersion().equals(template.getVersion())) {
    		HashMap<String,String> parmas = new HashMap<String, String>();
    		parmas.put("templateId",String.valueOf(template.getId()));
    		// The substate filter is the invalid key and the toBeReleased key joined by a comma,
    		// and notin_id leaves out the approved history. The query therefore finds the
    		// template's other histories that are invalid or waiting to be released.
    		parmas.put("substate", String.valueOf(Approve.ApproveType.invalid.getKey()+","+Approve.ApproveType.toBeReleased.getKey()));
    		parmas.put("notin_id",String.valueOf(ctpTemplateHistory.getId()));
    		List<CtpTemplateHistory> historyList = this.templateManager.getCtpTemplateHistory(null, parmas);
    		if(historyList!=null && historyList.size() > 0){
    			List<Long> approveIds = new ArrayList<Long>();
    			for(Iterator<CtpTemplateHistory> iterator = historyList.iterator();iterator.hasNext();){
    				CtpTemplateHistory history = iterator.next();
    				//删除待发布的定时器
    				String _jobName ="TemplatePublishTimeQuartzJob"+history.getId();
    				// Each found history's publish job, named by this prefix plus the history id,
    				// is deleted so a pending version cannot publish later.
    				QuartzHolder.deleteQuartzJob(_jobName);
    				// Only histories not yet invalid are rewritten, so in effect the toBeReleased
    				// ones become invalid.
    				if(Approve.ApproveType.invalid.getKey() != history.getSubstate().intValue()){
    					history.setSubstate(Approve.ApproveType.invalid.getKey());
    					templateManager.updateTempleteHistory(history);
    				}
    				// Every found id is collected, including histories that were already invalid,
    				// so their approvals are also set to invalid below.
    				approveIds.add(history.getId());
    			}
    			if(approveIds.size() > 0){
    				HashMap<String,Object> approveparmas = new HashMap<String,Object>();
    				approveparmas.put("type", Approve.ApproveType.invalid.getKey());
    				approveparmas.put("ids", approveIds);
    				// Bulk-sets the approval type to invalid for every approval whose templateID
    				// is one of these history ids.
    				this.updateTemplateByParam(approveparmas);
    			}
    		}
    	}
    }

    /**
     * 审核处理
     */
    @Override
    public Map<String, Object> dealWithApproveWorkFlowInfo(Map<String, Object> params) {
        Map<String, Object> map = new HashMap<String, Object>();
        String adopt = String.valueOf(params.get("Adopt"));
        String id = String.valueOf(params.get("id"));
        String opinion = String.valueOf(params.get("opinion"));
        String affairIdStr =  String.valueOf(params.get("affairId"));
        // id names the auditor's ApproveRecordsPO, not the approval; the approval is reached
        // through its templateApproveID. This parse happens before the try, so a missing or
        // non-numeric id throws to the caller instead of returning result false.
        Long approveid = Long.valueOf(id);
        User user = AppContext.getCurrentUser();
        try {
            ApproveRecordsPO old = this.templateApproveRecordsDao.getById(approveid);
            TemplateApprovePO templateApprovePO = this.templateApproveDao.getById(old.getTemplateApproveID());
            ApproveRecordsPO newApp = (ApproveRecordsPO) old.clone();
            newApp.setOpinion(opinion);
            newApp.setId(old.getId());
            // Adopt is compared as text with the Approve.Adopt keys. Any other value keeps the
            // cloned record's type, yet the record is still saved with status 1 and then follows
            // the passing branch.
            if (String.valueOf(Approve.Adopt.yes.getKey()).equals(adopt)) {
                newApp.setType(Approve.Adopt.yes.getKey());
            } else if (String.valueOf(Approve.Adopt.no.getKey()).equals(adopt)) {
                newApp.setType(Approve.Adopt.no.getKey());
            }
            Long userId=AppContext.getCurrentUser().getId();
            newApp.setModifier(userId);
            newApp.setModifyDate(DateUtil.newDate());
            // Status 1 marks the record as handled; the all-passed check below treats status 0 as
            // still pending.
            newApp.setStatus(1);
            this.templateApproveRecordsDao.modifyApproveRecordsPO(newApp);
            // Without a matching approval only the record is updated, and the result is still
            // true.
            if (templateApprovePO != null) {
            	CtpTemplateHistory ctpTemplateHistory =	templateDao.getCtpTemplateHistoryById(templateApprovePO.getTemplateID());
            	// The history's templateId leads to the live template, whose form owner receives
            	// the verdict message.
            	CtpTemplate template= templateDao.getTemplete(ctpTemplateHistory.getTemplateId());
            	FormBean formBean=formApi4Cap4.getForm(template.getFormAppId());
            	// Rejection: the approval and the history become auditFail, the auditor's affair
            	// is closed, and the owner gets a dealType -1 message before the early return.
            	if (String.valueOf(Approve.Adopt.no.getKey()).equals(adopt)) {
            		templateApprovePO.setType(Approve.ApproveType.auditFail.key());
                	this.templateApproveDao.updateTemplateApprove(templateApprovePO);
                	ctpTemplateHistory.setSubstate(Approve.ApproveType.auditFail.key());
                	templateDao.updateTempleteHistory(ctpTemplateHistory);
                	// The live template is marked auditFail only when the rejected history is
                	// version 1.
                	if(ctpTemplateHistory.getVersion().intValue()==1){
                		template.setSubstate(Approve.ApproveType.auditFail.key());
                		this.templateManager.updateCtpTemplate(template);
                	}
                	// affairId is parsed only here and in the passing branch, so a missing value
                	// throws there and is caught as a failed submit.
                	CtpAffair oldAffair = this.affairDao.get(Long.valueOf(affairIdStr));
                	CtpAffair newAffair = (CtpAffair)oldAffair.clone();
                    newAffair.setId(oldAffair.getId());
                    newAffair.setState(StateEnum.col_done.key());
                    newAffair.setSubState(SubStateEnum.col_pending_read.key());
                    newAffair.setCompleteTime(DateUtil.newDate());
                    this.affairDao.update(newAffair);
                    this.SendMessage(-1,formBean.getOwnerId(),user.getId(),templateApprovePO.getApproveName());
                    map.put("result", true);
                    return map;
            	}  else {
            		// Passing branch: the auditor's affair is closed in the same way as on
            		// rejection, before the other records are checked.
            		CtpAffair oldAffair = this.affairDao.get(Long.valueOf(affairIdStr));
                	CtpAffair newAffair = (CtpAffair)oldAffair.clone();
                    newAffair.setId(oldAffair.getId());
                    newAffair.setState(StateEnum.col_done.key());
                    newAffair.setSubState(SubStateEnum.col_pending_read.key());
                    newAffair.setCompleteTime(DateUtil.newDate());
                    this.affairDao.update(newAffair);
                    // Empty params mean no status filter, so every record of the approval is
                    // loaded, unlike in findApproveDetails.
                    FlipInfo fiApprove=new FlipInfo();
            		HashMap<String,Object> mapP = new HashMap<String, Object>();
            		fiApprove.setParams(mapP);
            		List<ApproveRecordsPO> listALlApprove = this.templateApproveRecordsDao.getListByApproveId(newApp.getTemplateApproveID(), fiApprove);
                    // With no records at all, neither a message is sent nor anything published.
                    if (Strings.isNotEmpty(listALlApprove)){
                        boolean flag = true;
                        for (ApproveRecordsPO approveRecordsPO : listALlApprove){
                            // Ids are compared as text so equal Long values match. The current
                            // record is skipped because its verdict is the one just given.
                            if (String.valueOf(approveRecordsPO.getId()).equals(String.valueOf(newApp.getId()))) {
                                continue;
                            }else if ((approveRecordsPO.getStatus() != null && approveRecordsPO.getStatus().intValue() == 0)||(approveRecordsPO.getType() != null && approveRecordsPO.getType().intValue() == 1)){
                                flag = false;
                                break;
                            }
                        }
                        if(flag){//表示审核全部通过
                        	
                        	//把其他版本修改为无效
                        	modifyCtpHistoryTonvalid(ctpTemplateHistory,template);
                        	
                        	
                        	Date date = new Date();
                            // A publish time at or after now (ms comparison) schedules the
                            // release; a null or past time publishes at once. A publish time equal
                            // to the current millisecond is still scheduled.
                            if (ctpTemplateHistory.getPublishTime()!=null&& ctpTemplateHistory.getPublishTime().getTime() >= date.getTime()){
                                templateApprovePO.setType(Approve.ApproveType.toBeReleased.key());
                                this.templateApproveDao.updateTemplateApprove(templateApprovePO);
                                ctpTemplateHistory.setSubstate(Approve.ApproveType.toBeReleased.key());
                                this.templateDao.saveOrUpdateCtpTemplateHistory(ctpTemplateHistory);
                                // The job is registered only after the history is saved as
                                // toBeReleased.
                                TemplatePublishQuartz.createTemplatePublishJob(ctpTemplateHistory);
                                // The live template's substate follows only when it is at the same
                                // version as this history.
                                if(ctpTemplateHistory.getVersion().equals(template.getVersion())){
                                	template.setSubstate(Approve.ApproveType.toBeReleased.key());
                                	this.templateManager.updateCtpTemplate(template);
                                }
                            }else{   	
                            	//执行定时器立刻发布
                            	TemplatePublishQuartz quartz =(TemplatePublishQuartz)AppContext.getBean("templatePublishQuartz");
                            	HashMap<String,String> datamap = new HashMap<String,String>();
                            	datamap.put("templateId", String.valueOf(ctpTemplateHistory.getId()));
                            	datamap.put("dataType", "history");
                            	quartz.execute(datamap);
                            }
                            this.SendMessage(1,formBean.getOwnerId(),user.getId(),templateApprovePO.getApproveName());
                        }else{
                            this.SendMessage(0,formBean.getOwnerId(),user.getId(),templateApprovePO.getApproveName());
                        }
                    }
            	}
            }
            // Reached by every path that does not return early or throw, including a missing
            // approval.
            map.put("result", true);
        } catch (Exception e) {
            LOG.info("", e);
            map.put("result", false);
            map.put("errorMsg", "提交失败");
        }
        return map;
    }

    /**
     * @param dealType 0:部分通过  1:全部通过 -1 全部没通过
     * @param receiverId
     * @param senderId
     * @param title
     * @throws BusinessException
     */
    private void SendMessage(int dealType,Long receiverId,Long senderId,String title) throws BusinessException{
        // The single receiver is the given user, wrapped with -1 as the first MessageReceiver
        // argument.
        Set<MessageReceiver> messageReceivers = new HashSet<MessageReceiver>();
        messageReceivers.add(new MessageReceiver(Long.valueOf(-1), receiverId));
        Integer importantLevel=6;
        int forwardMemberFlag=0;
        String forwardMember=null;
        int messageFlag=0;
        // The default key serves dealType 0 and any value other than 1 or -1; 1 and -1 switch to
        // their own keys.
        String contentValue="collaboration.template.approve.detail";
        MessageContent traceContent=null;
        if (dealType==1){
        	contentValue="collaboration.template.approveend.detail";
        	// Both branches build the same arguments: the sender's display name, the title, then
        	// the constants 0, null and 0. Only the key differs.
        	traceContent = new MessageContent(contentValue, new Object[]{Functions.showMemberName(senderId),title,forwardMemberFlag,forwardMember,messageFlag}).setImportantLevel(importantLevel);
        }else{
        	if(dealType==-1){//审核未通过消息
        		contentValue="collaboration.template.unapprove.detail";
        	} 
        	traceContent = new MessageContent(contentValue, new Object[]{Functions.showMemberName(senderId),title,forwardMemberFlag,forwardMember,messageFlag}).setImportantLevel(importantLevel);
        }
        // importantLevel 6 is set on the content and also passed as the extra argument.
        userMessageManager.sendSystemMessage(traceContent, ApplicationCategoryEnum.templateApprove, senderId, messageReceivers, new Object[] { importantLevel });
    }
    /**
     * Loads an approval and all its records (null FlipInfo, no filter). recordsPOList is added
     * only when the list is non-empty, and a parse or DAO error is logged and yields whatever was
     * already added.
     */
    private Map<String,Object> getApproveTemplateInfo(String approveId){
        Map<String,Object> map = new HashMap<String, Object>();
        try {
            Long templateApproveId=Long.valueOf(approveId);
            TemplateApprovePO templateApprovePO = this.templateApproveDao.getById(templateApproveId);
            List<ApproveRecordsPO> recordsPOList=this.templateApproveRecordsDao.getListByApproveId(templateApproveId,null);
            map.put("templateApprovePO",templateApprovePO);
            if (Strings.isNotEmpty(recordsPOList)){
                map.put("recordsPOList",recordsPOList);
            }
        }catch (Exception e) {
            LOG.info("",e);
        }
        return map;
    }

    /**
     * An entity without a release time becomes haveReleased, otherwise toBeReleased; either way it
     * is saved at once.
     */
    private void noApproveWorkFlowInfo(TemplateApprovePO entity) throws BusinessException {
        if (null == entity.getReleaseTime()) {
            entity.setType(Approve.ApproveType.haveReleased.getKey());
        } else {
            entity.setType(Approve.ApproveType.toBeReleased.getKey());
        }
        this.templateApproveDao.updateTemplateApprove(entity);
    }

    /**
     * 直接发布功能
     */
    public Map<String, Object> directRelease(Map<String, String> params) {
        return null;
    }
    /**
     * 查找所有的审批信息/
     */
    public FlipInfo findTemplateApproveWorkFlow(FlipInfo fi, Map<String, String> map) {
        // templateId is required: a missing value becomes the text "null" and Long.valueOf throws
        // before the try.
        String tid=String.valueOf(map.get("templateId"));
        String defId=map.get("defId");
        Long id=Long.valueOf(tid);
        // Holds the rows to return: a not-yet-saved approval from the bound flow template first,
        // then the stored ones.
        List<TemplateApprovePO> listCahce = new ArrayList<TemplateApprovePO>();
        // Maps history id to form app id; after conversion each BO's formAppId is looked up by the
        // BO's id.
        Map<Long,Long> mapFormId = new HashMap<Long,Long>();
        HashMap<String,Object> mapParam = new HashMap<String, Object>();
        // Replaces any params the caller put on fi, so only rows with IS_DELETE 0 are fetched.
        mapParam.put("IS_DELETE", 0);
        fi.setParams(mapParam);
        try {
            List<TemplateApprovePO> list = new ArrayList<TemplateApprovePO>();
            List<Long> ids = new ArrayList<Long>();
            //查出所有的历史记录
            HashMap<String,String> paramMapHis = new HashMap<String, String>();
            paramMapHis.put("templateId", tid);
            // Page 1 with Integer.MAX_VALUE rows loads every history of the template.
            FlipInfo fiParam = new FlipInfo(1,Integer.MAX_VALUE);
            List<CtpTemplateHistory> ctpTemplateHistories = this.templateDao.getCtpTemplateHistory(fiParam, paramMapHis);
            if(ctpTemplateHistories==null || ctpTemplateHistories.size()==0){
                CtpTemplate oldTemplate = this.templateDao.getTemplete(Long.parseLong(tid));
                Integer oneVersion = new Integer(1);
                // A template at version 1 with no history row gets one copied from it and saved,
                // so its approvals can be looked up by history id.
                if(oldTemplate != null && oneVersion.equals(oldTemplate.getVersion())){//历史模板数据中没有当前的1版本的数据，需要初始化一条 进去。
                    CtpTemplateHistory oldCtpTemplateHistory = new CtpTemplateHistory();
                    BeanUtils.convert(oldCtpTemplateHistory, oldTemplate);
                    oldCtpTemplateHistory.setSystem(oldTemplate.isSystem());
                    oldCtpTemplateHistory.setDelete(oldTemplate.isDelete());
                    oldCtpTemplateHistory.setTemplateId(oldTemplate.getId());
                    templateDao.saveCtpTemplateHistory(oldCtpTemplateHistory);
                    ctpTemplateHistories = new ArrayList<CtpTemplateHistory>();
                    ctpTemplateHistories.add(oldCtpTemplateHistory);
                }
            }
            // When no history exists and none was created, ctpTemplateHistories is still null
            // here. The exception is caught below and the page comes back with no rows.
            for (CtpTemplateHistory ctpTemplateHistory : ctpTemplateHistories) {
                ids.add(ctpTemplateHistory.getId());
                mapFormId.put(ctpTemplateHistory.getId(), ctpTemplateHistory.getFormAppId());
            }
            // Version descending puts the newest approval first; the sort pair is added to the
            // caller's fi on every call.
            SortPair sortVersion = fi.new SortPair("version");
            sortVersion.setSortOrder(Order.DESC);
            fi.addSortPair(sortVersion);
            // Skips the query when there are no history ids rather than passing an empty list.
            if(ids.size() > 0){
                list = this.templateApproveDao.getByTemplateIDS(ids, fi);
            }
            boolean flag = true;
            Long oldId = null;
            if(Strings.isNotEmpty(defId)){
                // defId names the form being edited. Its bound flow template may carry an
                // approval, in its history's extras, that is not stored yet.
                FormBean cap4fb = this.formApi4Cap4.checkAndLoadForm2Session(Long.valueOf(defId), "");//编辑中的数据有可能是没有实际版本的
                CtpTemplate ctpTemplate=cap4fb.getBind().getFlowTemplate(id);
                CtpTemplateHistory ctpTemplateHistory = (CtpTemplateHistory)ctpTemplate.getExtraAttr("templateHistory");
                if(ctpTemplateHistory!=null){
                    TemplateApprovePO nowApprove=(TemplateApprovePO)ctpTemplateHistory.getExtraAttr("templateApprovePO");
                    if(nowApprove!=null){
                    	  boolean flagChache = true;
                    	  for(int nn =0;nn<list.size();nn++){
                    		  // A session approval with the same version as a stored row replaces
                    		  // that row. Stored versions 3, 2, 1 with a session version 3 keep
                    		  // three rows; a session version 4 gives 4, 3, 2, 1.
                    		  if(list.get(nn).getVersion().equals(nowApprove.getVersion())){//认为是同一个消息，只不过更新了
                    			  list.set(nn, nowApprove);
                    			  flagChache = false;
                    			  break;
                    		  }
                    	  }
                    	  if(flagChache){
                    		  listCahce.add(nowApprove);
                    	  }
                    }
                }
            }
            listCahce.addAll(list);
        }catch (Exception no) {
            LOG.info("",no);
        }
        // Conversion runs outside the try, so rows gathered before a failure are still returned.
        List<CtpTemplateVersionBO> CtpTemplateVersionBOList = ApproveTemplateUtils.conventTemplateApproveToCtpTemplateVersionBOList(listCahce);
        for (CtpTemplateVersionBO CtpTemplateVersionBO: CtpTemplateVersionBOList){
            CtpTemplateVersionBO.setFormAppId(mapFormId.get(CtpTemplateVersionBO.getId()));
        }
        fi.setData(CtpTemplateVersionBOList);
        return fi;
    }
    /**
     * 查找最后的审批信息
     */
    @Override
    @AjaxAccess
    public TemplateApprovePO getTemplateApproveWorkFlow(Long id) {
        TemplateApprovePO po = null;
        try {
            po = this.templateApproveDao.getByTemplateHistoryId(id);
        }catch (Exception e) {
            LOG.info("",e);
        }
        return po;
    }

    public TemplateApprovePO getById(Long id) throws BusinessException {
        return this.templateApproveDao.getById(id);
    }

    /**
     * Marks the affair done and pending-read, stamps the update date and records the current user
     * as preApprover. Only a failing update is caught and turns into false; a failing get throws.
     */
    private boolean updateAffairFinish(Long id) throws BusinessException {
        User user = AppContext.getCurrentUser();
        CtpAffair todoCtpAffair = this.affairDao.get(id);
        todoCtpAffair.setState(StateEnum.col_done.getKey());
        todoCtpAffair.setSubState(SubStateEnum.col_pending_read.getKey());
        todoCtpAffair.setUpdateDate(DateUtil.currentDate());
        todoCtpAffair.setPreApprover(user.getId());
        boolean flag = false;
        try {
            this.affairDao.update(todoCtpAffair);
            flag=true;
        }catch (Exception e) {
            LOG.info("",e);
        }
        return flag;
    }
    
    @Override
    public int updateTemplateByParam(Map<String,Object> map)throws BusinessException{
    	// map must hold ids (history ids) and type; both bind to the HQL named parameters. Missing
    	// or empty ids return 0 without touching the database, otherwise the count from bulkUpdate
    	// is returned.
    	List<Long> list = (List<Long>)map.get("ids");
    	int size =0;
    	if(list != null && list.size() > 0){
    		String hql="update TemplateApprovePO a set a.type= :type where a.templateID in (:ids)";
    		size=DBAgent.bulkUpdate(hql, map);
    	}
    	return size;
    }
    /**
     * 删除本次流程或改为草稿状态（便于再次修改）
     * id:  TemplateApprovePO表流程唯一标识
     * isDelete:  1：删除本次流程，其他：改为草稿状态
     */
    public Map<String, Object> modifyTemplateApproveWorkFlow(Map<String, String> map)throws BusinessException {
        String id       = map.get("id");
        String type     = map.get("type");
        String isDelete= map.get("isDelete");
        String defId= map.get("defId");
        String templateId= map.get("templateId");
        Map<String, Object> result = new HashMap<String, Object>();
        // An empty id does nothing, and the result still reports success.
        if(Strings.isNotEmpty(id)){
            User user = AppContext.getCurrentUser();
            Long templateApproveId = Long.valueOf(id);
            TemplateApprovePO po = this.templateApproveDao.getById(templateApproveId);
            // defId must be numeric whenever id is given; the returned form bean's bound flow
            // templates are the cached copies changed below.
            FormBean cap4fb = this.formApi4Cap4.checkAndLoadForm2Session(Long.valueOf(defId), "");
            if(po != null){
            	// The approval's templateID is the history id, and the history leads to the live
            	// template.
            	CtpTemplateHistory history = this.templateManager.getCtpTemplateHistory(po.getTemplateID());
            	// 1：删除本次流程，0：改为草稿状态
            	if ("1".equals(isDelete)){
            		//删除上一次审批记录  
            		this.templateApproveDao.deleteTemplateApproveByHistoryId(po.getTemplateID());
            		
            		// 第一个版本时同时删除模板
            		if("1".equals(String.valueOf(po.getVersion()))){
            			// For version 1 no earlier version remains, so the live template, its org,
            			// auth, relation-auth and attachment rows, and its binding on the form
            			// bean are all removed.
            			CtpTemplate template = this.templateManager.getCtpTemplate(history.getTemplateId());
            			this.templateManager.deleteCtpTemplateOrgByTemplateId(template.getId());
            			this.templateManager.deleteCtpTemplateAuths(template.getId(), template.getModuleType());
            			this.formApi4Cap3.deleteCtpTemplateRelationAuths(template.getId());
            			this.attachmentManager.deleteByReference(template.getId(), template.getId());
            			this.templateManager.deleteCtpTemplate(history.getTemplateId());
            			cap4fb.getBind().removeFlowTemplate(history.getTemplateId());	
            		}
            		    //删除模板历史相关数据
            			this.templateManager.deleteCtpTemplateOrgByTemplateId(history.getId());
            			this.templateManager.deleteCtpTemplateAuths(history.getId(),history.getModuleType());
            			this.formApi4Cap3.deleteCtpTemplateRelationAuths(history.getId());
            			this.attachmentManager.deleteByReference(history.getId(), history.getId());
            			cap4fb.getBind().removeFlowTemplate(po.getTemplateID());
            			this.templateManager.deleteCtpTempleteHistoryById(history.getId());
         	
            			// For version 1 the cached template was removed above, so this is null and
            			// skipped. Otherwise its version rolls back to the versionMap entry;
            			// version "2" there restores version 2.
            			CtpTemplate templateCache=cap4fb.getBind().getFlowTemplate(history.getTemplateId());
						if (templateCache != null) {// 还原上个版本缓存数据
							HashMap<String, String> versionMap = (HashMap<String, String>) templateCache.getExtraAttr("versionMap");
							if (versionMap != null && versionMap.containsKey("version")) {
								if ("1".equals(String.valueOf(po.getVersion()))) {
									templateCache.setVersion(null);
								} else {
									templateCache.setVersion(Integer.parseInt(versionMap.get("version")));
								}
							}
						}
            	}else{
            		// Any isDelete other than "1", including a missing one, keeps the approval as
            		// a draft. Its affairs are deleted by approval id, and its records are deleted
            		// with 0 as the second argument.
            		this.affairDao.deletePhysicalByObjectId(po.getId());
            		this.templateApproveRecordsDao.deleteARPhysicallyByTempApproveIdAndDel(po.getId(), 0);
            		
                    // The approval, the live template (version 1 only) and the history are all set
                    // to draft so the version can be edited again.
                    po.setType(Approve.ApproveType.draft.key());
                    po.setModifier(user.getId());
                    po.setModifyDate(new Date());
                    this.templateApproveDao.updateTemplateApprove(po);

            		 if("1".equals(String.valueOf(po.getVersion()))){//第一个版本
                         CtpTemplate template = this.templateManager.getCtpTemplate(history.getTemplateId());
                         template.setSubstate(Approve.ApproveType.draft.key());
                         this.templateManager.updateCtpTemplate(template);
                     }
                     history.setSubstate(Approve.ApproveType.draft.key());
                     this.templateManager.updateTempleteHistory(history);
                     
                     CtpTemplate templateCache=cap4fb.getBind().getFlowTemplate(history.getTemplateId());
                     // The cached template is also set to draft with its approveVersion cleared.
                     // If versionMap exists but lacks a version entry, parseInt throws.
                     templateCache.setSubstate(Approve.ApproveType.draft.key());
                     templateCache.setApproveVersion("");
                     HashMap<String, String> versionMap = (HashMap<String, String>)templateCache.getExtraAttr("versionMap");
                     if (versionMap != null) {
                         templateCache.setVersion(Integer.parseInt(versionMap.get("version")));
                     }
                     //发送消息通知审核人
                     String handler = po.getAuditor();
                     String[] userArr=null;
             		 if(Strings.isNotEmpty(handler)){
             			if(handler.indexOf(",") > -1){
             				userArr=handler.split(",");
             			}else{
             				userArr=new String[]{handler};
             			}
             			ApproveRecordsPO approveRecordsPO = null;
             			// The cancel notice is sent on behalf of the approval's creator, carrying
             			// the creator's display name and the approval name.
             			Long createUserId = po.getCreater();
             			Set<MessageReceiver> receivers_new = new HashSet<MessageReceiver>();
             			for (String userId : userArr) {
     						receivers_new.add(new MessageReceiver(Long.valueOf(-1), Long.valueOf(userId)));
     					}
             			Integer importantLevel=6;
    		    		int forwardMemberFlag=0;
    		    		String forwardMember=null;
    		    		int messageFlag=0;
    		        	String contentValue="collaboration.template.approve.cancle";
    		        	MessageContent traceContent = new MessageContent(contentValue, new Object[]{Functions.showMemberName(createUserId),po.getApproveName(),forwardMemberFlag,forwardMember,messageFlag}).setImportantLevel(importantLevel);
    		        	userMessageManager.sendSystemMessage(traceContent, ApplicationCategoryEnum.templateApprove, createUserId, receivers_new, new Object[] { importantLevel });
             		}
            	}
            }else{
            	//表单未提交的情况
            	CtpTemplate ctpTemplate=cap4fb.getBind().getFlowTemplate(Long.valueOf(templateId));
                // A null po means the approval exists only in the history extras of the bound flow
                // template, so every change below stays in memory.
                CtpTemplateHistory ctpTemplateHistory = (CtpTemplateHistory)ctpTemplate.getExtraAttr("templateHistory");
                TemplateApprovePO nowApprove=(TemplateApprovePO)ctpTemplateHistory.getExtraAttr("templateApprovePO");
                HashMap<String, String> versionMap =(HashMap<String, String>) ctpTemplate.getExtraAttr("versionMap");
                // Rolls the cached version back as in the stored case: version 1 clears it, other
                // versions take the versionMap entry.
                if (versionMap != null) {
                	if ("1".equals(String.valueOf(nowApprove.getVersion()))) {
						ctpTemplate.setVersion(null);
					} else {
						ctpTemplate.setVersion(Integer.parseInt(versionMap.get("version")));
					}
                }
                // Deleting a version-1 approval drops the whole cached template; for other
                // versions only the unsaved approval is taken off the history extras.
                if ("1".equals(isDelete)){//清除缓存
                	if ("1".equals(String.valueOf(nowApprove.getVersion()))) {
                		cap4fb.getBind().removeFlowTemplate(Long.valueOf(templateId));
                	}
                	ctpTemplateHistory.getExtraMap().remove("templateApprovePO");
                }else{// 状态为草稿
                	// Draft: the unsaved approval, the history and the template are marked draft
                	// in memory only.
                	nowApprove.setType(Approve.ApproveType.draft.key());
                	ctpTemplateHistory.setSubstate(Approve.ApproveType.draft.key());
                	ctpTemplate.setSubstate(Approve.ApproveType.draft.key());
                	ctpTemplate.setApproveVersion("");
                }
            }
        }
        // success is always the text "true"; failures in this method throw instead of being
        // reported here.
        result.put("success","true");
        return result;
    }

    @Override
    public Map<String, String> getFormAffairByApproveId(Long approveId) {
        Map<String, String> map = new HashMap<String, String>();
        try{
            TemplateApprovePO po =this.templateApproveDao.getById(approveId);
            CtpTemplateHistory  template =this.templateDao.getCtpTemplateHistoryById(po.getTemplateID());
            map.put("formId",String.valueOf(template.getFormAppId()));
        }catch (Exception e) {
            LOG.info("",e);
        }
        return map;
    }
    /**
     * 修改审核人员事项为已读
     */
    @Override
    public CtpAffair updateAffairHaveRead(Long affairId){
        CtpAffair newAffair=null;
        try {
            CtpAffair old=this.affairDao.get(affairId);
            newAffair=(CtpAffair)old.clone();
            if(String.valueOf(StateEnum.col_pending.key()).equals(String.valueOf(old.getState()))){
                newAffair.setSubState(SubStateEnum.col_pending_read.key());
                newAffair.setUpdateDate(DateUtil.newDate());
                newAffair.setId(old.getId());
                this.affairDao.update(newAffair);
            }
        }catch (Exception e) {
            LOG.info("",e);
        }
        return newAffair;
    }
    public void saveOrUpdateTemplateApprove(TemplateApprovePO entity) throws BusinessException {
        this.templateApproveDao.saveOrUpdateTemplateApprove(entity);
    }
    /**
     * The argument is a history id, matching the approval's templateID.
     */
    public void deleteTemplateApproveByHistoryId(Long historyTemplateId)
    		throws BusinessException {
    	this.templateApproveDao.deleteTemplateApproveByHistoryId(historyTemplateId);
    	
    }
	public FormApi4Cap3 getFormApi4Cap3() {
		return formApi4Cap3;
	}

	public void setFormApi4Cap3(FormApi4Cap3 formApi4Cap3) {
		this.formApi4Cap3 = formApi4Cap3;
	}

	public FormApi4Cap4 getFormApi4Cap4() {
		return formApi4Cap4;
	}

	public void setFormApi4Cap4(FormApi4Cap4 formApi4Cap4) {
		this.formApi4Cap4 = formApi4Cap4;
	}
    
}
