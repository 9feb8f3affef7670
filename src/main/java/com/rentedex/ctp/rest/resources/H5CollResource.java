/*
 * Serves JSON REST endpoints under /h5 for a mobile collaboration client. They cover form edit
 * locking, loading and paging collaboration comments, adding and removing praise, posting replies,
 * listing attachments, building a workflow node view and building an encoded URL for the
 * attachment list page. The manager beans are looked up once per instance in field initializers
 * and shared by every endpoint. Before serializing with json-lib, the comment endpoints rewrite
 * each comment's path into a pipe-joined string carrying the id, creator and avatar URL. The
 * workflow endpoint goes through getFlowNodeInfo, which chooses between a template preview and a
 * live collaboration flow from the openFrom value.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.apps.collaboration.manager.ColManager;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.apps.collaboration.vo.AttachmentVO;
import com.rentedex.apps.collaboration.vo.ColSummaryVO;
import com.rentedex.apps.m1.collaboration.bo.MCollaborationUtils;
import com.rentedex.apps.m1.common.bo.content.MContentUtils;
import com.rentedex.apps.m1.common.bo.workflow.MWorkFlowUtils;
import com.rentedex.apps.m1.common.utils.MAppContextUtils;
import com.rentedex.apps.m1.common.vo.workflow.MFlowNode;
import com.rentedex.apps.m1.common.vo.workflow.MFlowNodeItem;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.content.comment.Comment;
import com.rentedex.ctp.common.content.comment.CommentManager;
import com.rentedex.ctp.common.ctpenum.EnumNameEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.permission.manager.PermissionManager;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.LightWeightEncoder;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;
import com.rentedex.ctp.services.ServiceException;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import net.brirozo.bpm.definition.BPMProcess;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("/h5")
@Produces({ MediaType.APPLICATION_JSON })
public class H5CollResource extends BaseResource {
	private static Log log = LogFactory.getLog(H5CollResource.class);

	// These beans are fetched by name when the resource object is created, so the application
	// context must already be started by then.
	private CommentManager ctpCommentManager = (CommentManager)AppContext.getBean("ctpCommentManager");
	private ColManager colManager = (ColManager)AppContext.getBean("colManager");
	private WorkflowApiManager wapi = (WorkflowApiManager)AppContext.getBean("wapi");
	private TemplateManager templateManager = (TemplateManager)AppContext.getBean("templateManager");
	private PermissionManager permissionManager = (PermissionManager)AppContext.getBean("permissionManager");
	private OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
	private FormManager formManager = (FormManager)AppContext.getBean("formManager");

	// Tries to take the edit lock on a form record for the caller. When another member holds the
	// lock, the body is a message naming that holder and no lock is taken. Otherwise lockFormData
	// is called and the body is the literal "ok", so clients must read the body rather than the
	// status to know whether they got the lock.
	@GET
	@Path("form/lock/{memberId}/{masterDataId}")
	@Consumes({MediaType.APPLICATION_XML,MediaType.APPLICATION_JSON})
	public Response lockForm(@PathParam("memberId") Long memberId,@PathParam("masterDataId") Long masterDataId) throws BusinessException{
		// The member id in the path must be the current user, so a client cannot lock or unlock on
		// behalf of someone else.
		if(memberId == null || memberId != AppContext.currentUserId()){
			return Response.status(Response.Status.FORBIDDEN).build();
		}
		String errorMsg = "ok";
    	Lock lock = formManager.getLock(masterDataId);
    	// A lock already held by the same member goes to the else branch, so it is requested again
    	// instead of being reported as a conflict.
    	if(lock!=null&&lock.getOwner()!=memberId){
        		V3xOrgMember sender = orgManager.getMemberById(lock.getOwner());
        		errorMsg = new StringBuilder().append(sender.getName()).append("正在对表单进行编辑!").toString();
    	}else{
    		formManager.lockFormData(masterDataId, memberId, "WXT");
    	}
    	return ok(errorMsg);
	}
	
	// Releases the form by dropping the session master data bean kept for this record and member.
	// After the identity check passes, the body is always empty.
	@GET
	@Path("form/unlock/{memberId}/{masterDataId}")
	@Consumes({MediaType.APPLICATION_XML,MediaType.APPLICATION_JSON})
	public Response unlockForm(@PathParam("memberId") Long memberId,@PathParam("masterDataId") Long masterDataId) throws BusinessException{
		if(memberId == null || memberId != AppContext.currentUserId()){
			return Response.status(Response.Status.FORBIDDEN).build();
		}
		formManager.removeSessionMasterDataBean(masterDataId,memberId);
		return ok("");
	}

	// Builds one JSON object for an affair's detail page: the filtered comment list, the sender
	// comments, praise and comment counts, the sender's name and avatar, the affair and summary
	// JSON, the master form record id and a count of attachments. Any exception, including a
	// missing affair or summary, is logged and returned as a 500 whose body is the exception
	// message.
	@GET
	@Consumes({MediaType.APPLICATION_JSON})
	@Path("collComment/{affairId}")
	public Response collComment(@PathParam("affairId") Long affairId) throws ServiceException {
		String content = "";
		int praiseSum = 0;
		int commentSum = 0;
		int maxForwardCount = 0;
		List<Comment> commentList = new ArrayList<Comment>();
		List<Comment> commentSenderList = new ArrayList<Comment>();
		// Counts the unforwarded comments already added to commentList, so that only the first 20
		// of them are returned.
		int currentOpinion = 0;
		try {
			CtpAffair affair = colManager.getAffairById(affairId);
			ColSummary summary = colManager.getColSummaryById(affair.getObjectId());
			String masterId = String.valueOf(summary.getFormRecordid());

			List<Comment> allCommentList = ctpCommentManager.getCommentList(ModuleType.collaboration, affair.getObjectId());
			if (allCommentList != null && allCommentList.size() > 0) {
				for (int i = 0; i < allCommentList.size(); i++) {
					// The highest forward count is taken over every comment, whatever its ctype.
					maxForwardCount = maxForwardCount < allCommentList.get(i).getForwardCount() ? allCommentList.get(i).getForwardCount() : maxForwardCount;
					// Only ctype 0 and 1 go into the main list and the counts. Ctype -1 comments
					// go to commentSenderList unchanged, and any other ctype is dropped.
					if (allCommentList.get(i).getCtype() == 0 || allCommentList.get(i).getCtype() == 1) {
						if (allCommentList.get(i).getForwardCount() == 0) {
							// Praise is counted only for unforwarded comments whose
							// praiseToSummary flag is set.
							if (allCommentList.get(i).getPraiseToSummary()) {
								praiseSum++;
							}
						}
						// Forwarded comments are always included. Unforwarded ones are included
						// only while fewer than 20 have been added, so with 25 unforwarded
						// comments commentList holds 20 while commentSum still reaches 25.
						if (allCommentList.get(i).getForwardCount() != 0
								|| (allCommentList.get(i).getForwardCount() == 0 && currentOpinion < 20)) {
							StringBuffer id = new StringBuffer();
							id.append(allCommentList.get(i).getId().toString())
									.append("|").append(allCommentList.get(i).getCreateId());
							StringBuffer path = new StringBuffer();
							// The path becomes originalPath|id|createId|avatarUrl. For example, a
							// path "p", id 7 and creator 9 give "p|7|9|" followed by the avatar
							// URL. The client splits this string to render the comment.
							path.append(allCommentList.get(i).getPath())
									.append("|").append(id)
									.append("|").append(Functions.getAvatarImageUrl(allCommentList.get(i).getCreateId()));
							allCommentList.get(i).setPath(path.toString().trim());
							// Each child gets only its avatar URL appended, not the id and
							// creator, so the format of child paths differs from that of top-level
							// paths.
							for (int j = 0; j < allCommentList.get(i).getChildren().size(); j++) {
								Comment childComment = allCommentList.get(i).getChildren().get(j);
								StringBuffer childPath = new StringBuffer();
								childPath.append(childComment.getPath())
										.append("|").append(Functions.getAvatarImageUrl(childComment.getCreateId()));
								allCommentList.get(i).getChildren().get(j).setPath(childPath.toString().trim());
							}
							commentList.add(allCommentList.get(i));
							if (allCommentList.get(i).getForwardCount() == 0) {
								currentOpinion++;
							}
						}
						if (allCommentList.get(i).getForwardCount() == 0) {
							commentSum++;
						}
					} else if (allCommentList.get(i).getCtype() == -1) {
						commentSenderList.add(allCommentList.get(i));
					}
				}
			}

			// The name comes from the affair's sender while the picture comes from the summary's
			// start member, so the two are looked up from different sources.
			String memberName = Functions.getMember(affair.getSenderId()).getName();
			String memberPicture = Functions.getAvatarImageUrl(summary.getStartMemberId());
			int fileListCount = 0;
			// Only attachments with this exact from-type are counted. That same filter decides
			// which attachments attachmentList returns.
			List<AttachmentVO> attachmentVOs = colManager.getAttachmentListBySummaryId(affair.getObjectId(), affair.getMemberId());
			for (AttachmentVO attachmentVO : attachmentVOs) {
				if ("标题区".equals(attachmentVO.getFromType())) {
					fileListCount++;
				}
			}

			JsonConfig jsonConfig = new JsonConfig();
			// With lenient cycle detection, json-lib skips a cyclic reference in the comment graph
			// instead of throwing during serialization.
			jsonConfig.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
			
			JSONArray commentListArray = JSONArray.fromObject(commentList, jsonConfig);
			JSONArray commentSenderListArray = JSONArray.fromObject(commentSenderList, jsonConfig);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("commentSenderList",commentSenderListArray);
			jsonObject.put("allCommentList",commentListArray);
			jsonObject.put("praiseSum", praiseSum);
			jsonObject.put("commentSum", commentSum);
			jsonObject.put("memberPicture", memberPicture);
			jsonObject.put("affair", affair.toJSON());
			jsonObject.put("summary", summary.toJSON());
			jsonObject.put("maxForwardCount", maxForwardCount);
			jsonObject.put("fileListCount", fileListCount);
			jsonObject.put("memberName", memberName);
			jsonObject.put("masterId", masterId);
			content = jsonObject.toString();
		} catch (Exception e) {
			log.error("获取协同意见报错：", e);
			return Response.serverError().entity(e.getMessage()).build();
		}
		return ok(content);
	}

	// Returns one page of comments for a summary, keeping only ctype 0 and 1. Unlike collComment,
	// there is no cap of 20 and no filter on forward count. A non-numeric page number or module id
	// throws NumberFormatException out of the method.
	@GET
	@Consumes({MediaType.APPLICATION_JSON})
	@Path("loadCommentByPage/{pageNo}/{moduleId}")
	public Response loadCommentByPage(@PathParam("pageNo") String pageNo, @PathParam("moduleId") String moduleId) throws BusinessException {
		List<Comment> commentListByPage = new ArrayList<Comment>();
		List<Comment> commentList = new ArrayList<Comment>();
		FlipInfo flipInfo = ctpCommentManager.getCommentListByPaging(ModuleType.collaboration, Long.parseLong(moduleId), new FlipInfo(Integer.parseInt(pageNo)));
		// The paging call reports a lower page than was asked for when the request is past the
		// last page. The client then gets false in place of a JSON object and can stop paging.
		if (flipInfo.getPage() < Integer.parseInt(pageNo)) {
			return ok(false);
		}
		if (flipInfo.getData() != null && flipInfo.getDataCount() > 0) {
			commentListByPage = (List<Comment>) flipInfo.getData();
			// Paths are rewritten in the same id|creator|avatar format as in collComment, so paged
			// results render the same way as the first load.
			for (Comment comment : commentListByPage) {
				if (comment.getCtype() == 0 || comment.getCtype() == 1) {
					StringBuffer id = new StringBuffer();
					id.append(comment.getId().toString())
							.append("|").append(comment.getCreateId());
					StringBuffer path = new StringBuffer();
					path.append(comment.getPath())
							.append("|").append(id)
							.append("|").append(Functions.getAvatarImageUrl(comment.getCreateId()));
					comment.setPath(path.toString().trim());
					for (int i = 0; i < comment.getChildren().size(); i++) {
						Comment childComment = comment.getChildren().get(i);
						StringBuffer childPath = new StringBuffer();
						childPath.append(childComment.getPath())
								.append("|").append(Functions.getAvatarImageUrl(childComment.getCreateId()));
						comment.getChildren().get(i).setPath(childPath.toString().trim());
					}
					commentList.add(comment);
				}
			}
		}

		JsonConfig jsonConfig = new JsonConfig();
		jsonConfig.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		
		JSONArray commentListArray = JSONArray.fromObject(commentList, jsonConfig);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("allCommentList", commentListArray);
		return ok(jsonObject.toString());
	}

	// Removes the caller's praise on a module and returns the praise count string from the comment
	// manager. The praise member in the path is compared as a string with the current user id, and
	// any mismatch is FORBIDDEN.
	@POST
	@Consumes({ MediaType.APPLICATION_JSON})
	@Path("cancelPraise/{moduleId}/{praiseMemberId}")
	public Response cancelPraise(@PathParam("moduleId") String moduleId, @PathParam("praiseMemberId") String praiseMemberId) throws ServiceException {
		if(!String.valueOf(AppContext.currentUserId()).equals(praiseMemberId)){
			return Response.status(Response.Status.FORBIDDEN).build();
		}
		String praiseCount = "";
		Map<String, String> param = new HashMap<String, String>();
		param.put("moduleId", moduleId);
		param.put("praiseMemberId", praiseMemberId);
		try {
			praiseCount = ctpCommentManager.deletePraise(param);
		} catch (BusinessException e) {
			log.error("取消点赞报错：", e);
			return Response.serverError().entity(e.getMessage()).build();
		}
		return ok(praiseCount);
	}

	// Adds the caller's praise with the subject taken from the path. The identity check and the
	// way failures are reported match cancelPraise.
	@POST
	@Consumes({ MediaType.APPLICATION_JSON})
	@Path("addPraise/{moduleId}/{praiseMemberId}/{subject}")
	public Response addPraise(@PathParam("moduleId") String moduleId, @PathParam("praiseMemberId") String praiseMemberId, @PathParam("subject") String subject) throws ServiceException {
		if(!String.valueOf(AppContext.currentUserId()).equals(praiseMemberId)){
			return Response.status(Response.Status.FORBIDDEN).build();
		}
		String praiseCount = "";
		Map<String, String> param = new HashMap<String, String>();
		param.put("moduleId", moduleId);
		param.put("praiseMemberId", praiseMemberId);
		param.put("subject", subject);
		try {
			praiseCount = ctpCommentManager.addPraise(param);
		} catch (BusinessException e) {
			log.error("点赞报错：", e);
			return Response.serverError().entity(e.getMessage()).build();
		}
		return ok(praiseCount);
	}

	// Creates a reply as a ctype 1 comment at level 2 under the parent comment given by pid. The
	// keys affairId, moduleId, moduleType and pid are required, because a missing or non-numeric
	// value makes the parse throw NumberFormatException before anything is saved.
	@POST
	@Consumes({MediaType.APPLICATION_XML,MediaType.APPLICATION_JSON})
	@Path("replyOpinion")
	public Response replyOpinion(Map<String,String> param) throws ServiceException {
		Comment comment = new Comment();
		StringBuffer replyContent = new StringBuffer();
		replyContent.append(param.get("content"));
		comment.setTitle(param.get("title"));
		comment.setAffairId(Long.parseLong(param.get("affairId")));
		comment.setModuleId(Long.parseLong(param.get("moduleId")));
		comment.setModuleType(Integer.parseInt(param.get("moduleType")));
		comment.setHidden(Boolean.parseBoolean(param.get("isHidden")));
		comment.setCtype(1);
		comment.setContent(replyContent.toString());
		comment.setClevel(2);
		comment.setPid(Long.parseLong(param.get("pid")));
		// An absent showToId, or the literal text "null" sent by the client, becomes an empty
		// string. Any other value is URL-decoded with the platform default charset.
		if("null".equals(param.get("showToId"))||param.get("showToId")==null){
			comment.setShowToId("");
		}else{
			comment.setShowToId(URLDecoder.decode(param.get("showToId")));
		}
		// Every reply from this endpoint is saved with the fixed path "weixin" instead of a path
		// taken from the request.
		comment.setPath("weixin");
		comment.setPushMessage(Boolean.parseBoolean(param.get("isPushMessage")));
		comment.setPushMessageToMembers(param.get("pushMessageToMembers"));
		try {
			ctpCommentManager.insertComment(comment);
		} catch (BusinessException e) {
			log.error("回复意见失败", e);
			return Response.serverError().entity(e.getMessage()).build();
		}
		return ok(true);
	}

	// Returns the workflow node view as JSON for an affair or template. openFrom is passed on as
	// the "from" code, and the three document arguments are fixed at "-1". A BusinessException
	// gives a 500 with its message, while a non-numeric path value falls through to a 400.
	@POST
	@Consumes({ MediaType.APPLICATION_JSON })
	@Path("workFlow/{openFrom}/{affairId}/{moduleId}")
	public Response showWorkFlow(@PathParam("openFrom") String openFrom,
			@PathParam("affairId") String affairId, @PathParam("moduleId") String moduleId) {
		MFlowNode mFlowNode;
		try {
			mFlowNode = getFlowNodeInfo(ModuleType.collaboration.getKey(), Long.valueOf(moduleId),
					Long.valueOf(affairId), Integer.valueOf(openFrom), "-1", "-1", "-1");
			String flowNodesInfo = JSONUtil.toJSONString(mFlowNode);
			return ok(flowNodesInfo);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (BusinessException e) {
			e.printStackTrace();
			return Response.serverError().entity(e.getMessage()).build();
		}
		return Response.status(Response.Status.BAD_REQUEST).build();
	}

	// Lists a summary's attachments that have the same from-type counted in collComment. It packs
	// each file name into name.type&url&date, with the upload date formatted as yyyy-MM-dd, so the
	// client can split on '&'. Bad numbers give a 400 and manager failures give a 500.
	@GET
	@Consumes({MediaType.APPLICATION_JSON})
	@Path("fileList/{summaryId}/{memberId}")
	public Response attachmentList(@PathParam("summaryId") String summaryId, @PathParam("memberId") String memberId) {
		List<AttachmentVO> newAttachment = new ArrayList<AttachmentVO>();
		try {
			List<AttachmentVO> attachmentVOs = colManager.getAttachmentListBySummaryId(Long.valueOf(summaryId), Long.valueOf(memberId));
			for (AttachmentVO attachmentVO : attachmentVOs) {
				StringBuffer fileName = new StringBuffer();
				if ("标题区".equals(attachmentVO.getFromType())) {
					String createDate = DateUtil.getDate(attachmentVO.getUploadTime(), "yyyy-MM-dd");
					fileName.append(attachmentVO.getFileName())
							.append(".")
							.append(attachmentVO.getFileType())
							.append("&")
							.append(attachmentVO.getFileUrl())
							.append("&")
							.append(createDate);
					// This changes the file name on the returned value object itself rather than
					// on a copy made here.
					attachmentVO.setFileName(fileName.toString());
					newAttachment.add(attachmentVO);
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return Response.status(Response.Status.BAD_REQUEST).build();
		} catch (BusinessException e) {
			e.printStackTrace();
			return Response.serverError().entity(e.getMessage()).build();
		}
		return ok(newAttachment);
	}

	// When from is 0, this is a template preview and moduleID is treated as a template or summary
	// id. Otherwise only module 1, the collaboration module, builds a flow, after storing the
	// request arguments through setPreAgus. Any other module returns an empty MFlowNode.
	private MFlowNode getFlowNodeInfo(int module, long moduleID, long affairId, int from, String docResId,
			String baseObjectId, String refColSummaryId) throws BusinessException {
		MFlowNode mFlowNode = new MFlowNode();
		if (from == 0) {// 模板预览
			mFlowNode = getTemplateFlow(moduleID);
		} else {
			if (module == 1) {
				MAppContextUtils.setPreAgus(docResId, baseObjectId, String.valueOf(ApplicationCategoryEnum.collaboration.getKey()), from);
				mFlowNode = getCollaborationFlow(moduleID, affairId, from, docResId, baseObjectId, refColSummaryId);
			}
		}
		return mFlowNode;
	}

	// Resolves the id as a summary first and, if one is found, uses that summary's template id
	// instead, which may be null. The process is then parsed from the template's workflow XML.
	// Without a template or process, the node list stays empty. The current node is always "Root".
	private MFlowNode getTemplateFlow(Long templateId) throws BusinessException {
		Long templeteAccountId = -1L;
		MFlowNode mflowNode = new MFlowNode();
		List<MFlowNodeItem> nodes = new ArrayList<MFlowNodeItem>();
		BPMProcess process = null;
		ColSummary summary = colManager.getColSummaryById(templateId);
		if (summary != null) {
			templateId = summary.getTempleteId();
		}
		if (templateId != null) {
			CtpTemplate tmp = templateManager.getCtpTemplate(templateId);
			if (tmp != null) {
				templeteAccountId = tmp.getOrgAccountId();
				String formXml = wapi.selectWrokFlowTemplateXml(tmp.getWorkflowId().toString());
				process = BPMProcess.fromXML(formXml);
			}
			mflowNode.setSummaryId(templateId);
		}

		if (process != null) {
			nodes = MWorkFlowUtils.getListNodeItem(EnumNameEnum.col_flow_perm_policy.name(), process, templeteAccountId, true, null, null, permissionManager, orgManager);
			mflowNode.setShowShortAccountName(Boolean.valueOf(process.getIsShowShortName()));
		}
		mflowNode.setNodes(nodes);
		mflowNode.setCurrentNodeID("Root");
		mflowNode.getNodes();
		return mflowNode;
	}

	// Loads the affair and summary through MCollaborationUtils and rejects access that is missing,
	// denied or that carries an error message. The BPM process comes from wapi, and the template's
	// workflow XML is used as a fallback. Node status is added only for flows that have been sent,
	// and the current node is taken from the affair.
	private MFlowNode getCollaborationFlow(long summaryId, long affairId, int from, String docResId,
			String baseObjectId, String refColSummaryId) throws BusinessException {
		boolean isWaitSend = from == 1;
		String currentNodeID = "";
		Long templeteAccountId = -1L;
		MFlowNode mflowNode = new MFlowNode();
		List<MFlowNodeItem> nodes = new ArrayList<MFlowNodeItem>();
		ColSummaryVO temp = new ColSummaryVO();
		User user = AppContext.getCurrentUser();
		temp.setAffairId(affairId);
		temp.setCurrentUser(user);
		temp.setOpenFrom(MContentUtils.getFromStr(from));
		ColSummaryVO colSummaryVO = MCollaborationUtils.getColSummaryVO(from, affairId, colManager, null);
		if (colSummaryVO == null) {
			throw new BusinessException(ResourceUtil.getString("m1.collaboration.no_permission"));
		}
		if (Strings.isNotBlank(colSummaryVO.getErrorMsg()))
			throw new BusinessException(colSummaryVO.getErrorMsg());
		ColSummary summary = colSummaryVO.getSummary();
		CtpAffair affair = colSummaryVO.getAffair();
		if (affair == null) {
			throw new BusinessException(ResourceUtil.getString("m1.collaboration.not_exist", ""));
		}
		// Cancelled affairs throw the revoke message, while stepped-back and taken-back affairs
		// both throw the roll-back message. Each message includes the summary subject.
		if ((affair.getState() == StateEnum.col_cancel.getKey())
				|| (affair.getState() == StateEnum.col_stepBack.getKey())
				|| (affair.getState() == StateEnum.col_takeBack.getKey())) {
			if (affair.getState() == StateEnum.col_cancel.getKey()) {
				throw new BusinessException(ResourceUtil.getString("m1.collaboration.revoke", summary.getSubject()));
			}
			throw new BusinessException(ResourceUtil.getString("m1.collaboration.roll_back", summary.getSubject()));
		}
		// A blank case id becomes null, so getBPMProcess is asked for the process without a case.
		Long caseId = Strings.isBlank(colSummaryVO.getCaseId()) ? null
				: Long.valueOf(colSummaryVO.getCaseId());
		BPMProcess process = wapi.getBPMProcess(colSummaryVO.getProcessId(), caseId);
		Object[] object = (Object[]) null;
		if (summary.getTempleteId() != null) {
			CtpTemplate tmp = templateManager.getCtpTemplate(summary.getTempleteId());
			if (tmp != null) {
				templeteAccountId = tmp.getOrgAccountId();
				// The template's workflow XML is parsed only when wapi returned no process and the
				// template has a workflow id.
				if ((process == null) && (tmp.getWorkflowId() != null)) {
					String formXml = wapi.selectWrokFlowTemplateXml(tmp.getWorkflowId().toString());
					process = BPMProcess.fromXML(formXml);
				}

			}

		}

		// An affair in state 1 is handled as waiting to be sent even when from is not 1, so its
		// nodes get no runtime status.
		if ((!isWaitSend) && (affair.getState() == 1)) {
			isWaitSend = true;
		}
		Map nodesStatus = null;
		Map nodesItemsStatus = null;
		if (!isWaitSend) {
			// Requires a numeric case id. The returned array holds node statuses at index 0 and
			// node item statuses at index 1, and both are passed to getListNodeItem.
			object = wapi.getNodeStatusForM1(Long.valueOf(colSummaryVO.getCaseId()));
			nodesStatus = (Map) object[0];
			nodesItemsStatus = (Map) object[1];
			currentNodeID = String.valueOf(affair.getActivityId());
		} else {
			// A flow that has not been sent has no active activity yet, so the view is centred on
			// the start node.
			currentNodeID = "start";
		}
		if (process != null) {
			nodes = MWorkFlowUtils.getListNodeItem(EnumNameEnum.col_flow_perm_policy.name(), process, templeteAccountId, isWaitSend, nodesStatus, nodesItemsStatus, permissionManager, orgManager);
			mflowNode.setShowShortAccountName(Boolean.valueOf(process.getIsShowShortName()));
		} else {
			// With no process at all, a minimal flow of just a new start node and an end node is
			// returned.
			MFlowNodeItem node = MWorkFlowUtils.convertNewStartNode(orgManager);
			nodes.add(node);
			node = MWorkFlowUtils.convertEndNode(null);
			nodes.add(node);
		}
		mflowNode.setNodes(nodes);
		mflowNode.setCurrentNodeID(currentNodeID);
		mflowNode.setSummaryId(summary.getId());

		return mflowNode;
	}
	
	// Builds a third-party access URL that opens the attachment list page. The page path, with
	// moduleId, memberId and isReLoad=true, is URL-encoded as the P value after C=<ticket>.
	// Everything after "enc=" is then encoded with LightWeightEncoder and joined back onto the
	// prefix.
	@GET
	@Consumes({MediaType.APPLICATION_JSON}) 
	@Path("getfileListUrl/{moduleId}/{memberId}/{ticket}")	
	public Response getfileListUrl(@PathParam("moduleId")String moduleId,
			@PathParam("memberId")String memberId,@PathParam("ticket") String ticket) {		
		StringBuffer Path=new StringBuffer();
		String endurl="";		
		Path.append("/h5/collaboration/fileList.html?moduleId=").append(moduleId).append("&memberId=").append(memberId)
			.append("&isReLoad=true");
		String thirdUrl="/rentedex/thirdpartyController.do?method=access&enc=C=" + ticket+"&P="+ URLEncoder.encode(Path.toString());
		// Takes the text after "enc=", such as "C=a%2Bb&P=...". The substring from index 2 up to
		// "&P" is the ticket as it arrived in the path.
		String enrurl= thirdUrl.substring(thirdUrl.lastIndexOf("enc=")+4);
		String ticket2=enrurl.substring(2,enrurl.indexOf("&P"));
		// The ticket is URL-decoded before encoding, so a path value of "a%2Bb" goes into the
		// encoded segment as "a+b", while P stays URL-encoded.
		String newTicket=URLDecoder.decode(ticket2);
		enrurl=enrurl.replace(ticket2, newTicket);
		endurl=thirdUrl.substring(0,thirdUrl.lastIndexOf("enc=")+4)+LightWeightEncoder.encodeString(enrurl);
		return ok(endurl);
	}		
}
