/*
 * Exposes a JSON REST resource under cmplbs that saves location-based attendance check-ins,
 * returns the server clock and reads one record back by id. A save goes from the posted map
 * through setMCmpLbsBaseInfo, which builds the CmpLBSBase entity and stores converted attachment
 * maps in the thread context. The DAO then persists the entity, attachments are created against
 * its id, and any listed receivers get a system message. The static helpers turn attachment
 * parameters into maps keyed attachment_*, the same key shape saveAttachment builds before handing
 * maps to the attachment manager.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.Constants;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.lbs.dao.CmpLBSBaseDao;
import com.rentedex.ctp.common.lbs.manager.LbsManager;
import com.rentedex.ctp.common.lbs.po.CmpLBSBase;
import com.rentedex.ctp.common.lbs.vo.AttendanceListItem;
import com.rentedex.ctp.common.lbs.vo.LbsAttachmentParameter;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.common.usermessage.MessageContent;
import com.rentedex.ctp.common.usermessage.MessageReceiver;
import com.rentedex.ctp.common.usermessage.UserMessageManager;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("cmplbs")
@Consumes({"application/json", "application/xml"})
@Produces("application/json")
public class CMPLbsResource extends BaseResource {
	
	// Service beans are looked up from AppContext when each resource instance is constructed, not
	// injected; the fields below follow the same pattern.
	private LbsManager lbsManager = (LbsManager) AppContext.getBean("lbsManager");
	
	private AttachmentManager attachmentManager = (AttachmentManager) AppContext.getBean("attachmentManager");
	
	private OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
	
	private CmpLBSBaseDao cmpLBSBaseDao = (CmpLBSBaseDao) AppContext.getBean("cmpLBSBaseDao");
	
	private UserMessageManager userMessageManager = (UserMessageManager) AppContext.getBean("userMessageManager");
	
	// Static so the static builder setMCmpLbsBaseInfo can log parse failures too.
	private static Log log = LogFactory.getLog(CMPLbsResource.class);
	
	@POST
	@Path("save")
	public Response saveAttendence(Map<String,Object> params) throws BusinessException{
		Map<String,Object> result = new HashMap<String, Object>();
		if(params != null){
			// Removing currentUserId makes setMCmpLbsBaseInfo fall back to
			// AppContext.currentUserId(), so the saved record is owned by the session user rather
			// than a client-supplied id.
			params.remove("currentUserId");
		}
		// Called outside the try, so a BusinessException or a NumberFormatException from a
		// malformed numeric field escapes this method instead of yielding success=false.
		CmpLBSBase cmpLbsBase = setMCmpLbsBaseInfo(params, orgManager);
		try {
			Long id = cmpLBSBaseDao.saveCmpLBSBase(cmpLbsBase);
			result.put("value", id.toString());
			// Attachments are linked with the record id as both reference and sub-reference, and
			// are read from the raw listAttachment maps, not from the thread-context copy built by
			// setMCmpLbsBaseInfo.
			saveAttachment(cmpLbsBase.getId(), cmpLbsBase.getId(),(List<Map<String,String>>)params.get("listAttachment"));
			
			//发消息
			User user = AppContext.getCurrentUser();
			if(cmpLbsBase.getSenderId() != null && !"".equals(cmpLbsBase.getSenderId())){
				String sendIds = cmpLbsBase.getSenderId();
				List<Long> sendToIds = new ArrayList<Long>();
				// Receivers are comma-separated ids; for "12, 34,abc" trim yields 12 and 34, while
				// abc is logged and skipped rather than failing the save.
				String[] receviers = sendIds.split(",");
				for(String recevier : receviers){
					try {
						sendToIds.add(Long.parseLong(recevier.trim()));
					} catch (NumberFormatException e) {
						log.warn("invalid sender id: " + recevier, e);
					}
				}
				// The message text is keyed and filled with the current user's name as its single
				// argument.
				MessageContent messageContent = MessageContent.get("m1.lbs.attendance.message", new Object[]{user.getName()});
				// Each receiver entry references the saved record id.
				Collection<MessageReceiver> receivers1 = MessageReceiver.get(cmpLbsBase.getId(), sendToIds);
				userMessageManager.sendSystemMessage(messageContent, ApplicationCategoryEnum.attendance, user.getId(), receivers1, new Object[0]);
			}
			result.put("success", true);
		} catch (Exception e) {
			result.put("success", false);
			log.error(e.getMessage(), e);
		}
		// The response is always OK; callers must read the success flag and value (the new id as a
		// string).
		return ok(result);
	}
	
	@SuppressWarnings("unchecked")
	private void saveAttachment(Long refId, Long subRefId, List<Map<String,String>> att) throws Exception{
		// A null or empty list creates nothing.
		if(att != null && !att.isEmpty()){
			for(Map<String,String> attachmentMap : att){
				// Copies each plain key into its attachment_ counterpart inside the caller's own
				// map; an absent key puts a null value.
				attachmentMap.put("attachment_fileUrl", attachmentMap.get("fileUrl"));
				attachmentMap.put("attachment_mimeType", attachmentMap.get("mimeType"));
				attachmentMap.put("attachment_size", attachmentMap.get("size"));
				attachmentMap.put("attachment_createDate", attachmentMap.get("createDate"));
				attachmentMap.put("attachment_filename", attachmentMap.get("filename"));
				attachmentMap.put("attachment_type", attachmentMap.get("type"));
				attachmentMap.put("attachment_needClone", attachmentMap.get("needClone"));
				attachmentMap.put("attachment_description", attachmentMap.get("description"));
				attachmentMap.put("attachment_extReference", attachmentMap.get("extReference"));
				attachmentMap.put("attachment_subReference", attachmentMap.get("subReference"));
			}

			// The attendance category plus both reference ids tie the created Attachment rows to
			// the saved record.
			List<Attachment> attachments = attachmentManager.getAttachmentsFromAttachList(
					ApplicationCategoryEnum.attendance, refId, subRefId, att);
			attachmentManager.create(attachments);
		}

	}
	@GET
	@Path("servertime")
	public Response getServerDate(){
		Map<String,String> ms = new HashMap<String, String>();
		// Returns the server's current time in the same yyyy-MM-dd HH:mm:ss pattern the save
		// endpoint accepts for createDate.
		ms.put("value", DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
		return ok(ms);
	}
	
	@GET
	@Path("{id}")
	public Response getAttendanceInfoById(@PathParam("id") String id) throws BusinessException{
		// A non-numeric id throws NumberFormatException out of this method.
		Long attendanceId = Long.parseLong(id);
		AttendanceListItem attendanceInfo = lbsManager.getAttendanceInfoById(attendanceId);
		return ok(attendanceInfo);
	}
	
	// Builds an unsaved attendance entity from the request map and, as a side effect, leaves
	// attachment input maps in the thread context for the current thread.
	public static CmpLBSBase setMCmpLbsBaseInfo(Map<String,Object> params, OrgManager orgManager) throws BusinessException{
		CmpLBSBase mCmpLbsBase = new CmpLBSBase();
		// The id is set here, before saving, so saveAttendence can use getId() for attachments and
		// message receivers.
		mCmpLbsBase.setIdIfNew();
		String uid = ParamUtil.getString(params, "currentUserId");
		// A non-blank currentUserId overrides the session user; saveAttendence removes that key,
		// so only other callers can use it.
		Long usid = Strings.isNotBlank(uid) ? Long.valueOf(uid) : AppContext.currentUserId();
		mCmpLbsBase.setOwnerId(usid);
		// The owner's member record supplies the level and department ids stored with the
		// check-in.
		V3xOrgMember vm = orgManager.getMemberById(usid);
		mCmpLbsBase.setLevelId(vm.getOrgLevelId());
		mCmpLbsBase.setDptId(vm.getOrgDepartmentId());
		// State and address type are fixed at 2 whatever the request holds.
		mCmpLbsBase.setState(2);
		mCmpLbsBase.setLbsAddressType(2);
		String category = ParamUtil.getString(params, "category");
		String createDate = ParamUtil.getString(params, "createDate");
		String lbsAddr = ParamUtil.getString(params, "lbsAddr");
		String lbsCity = ParamUtil.getString(params, "lbsCity");
		String lbsComment = ParamUtil.getString(params, "lbsComment");
		String lbsContinent = ParamUtil.getString(params, "lbsContinent");
		String lbsCountry = ParamUtil.getString(params, "lbsCountry");
		// Latitude arrives under the key lbsLatitude and is held in lbsDimensionality.
		String lbsDimensionality = ParamUtil.getString(params, "lbsLatitude");
		String lbsLongitude = ParamUtil.getString(params, "lbsLongitude");
		String lbsProvince = ParamUtil.getString(params, "lbsProvince");
		String lbsStreet = ParamUtil.getString(params, "lbsStreet");
		String lbsTown = ParamUtil.getString(params, "lbsTown");
		String lbsType = ParamUtil.getString(params, "lbsType");
		String senderIds = ParamUtil.getString(params, "senderIds");
		// Blank fields stay unset; non-numeric text in category, lbsType, latitude or longitude
		// throws NumberFormatException.
		if(Strings.isNotBlank(category)){
			mCmpLbsBase.setCategory(Integer.parseInt(category));
		}
		if(Strings.isNotBlank(createDate)){
			try {
				// Unparseable or blank dates fall back to the current time instead of failing.
				mCmpLbsBase.setCreateDate(DateUtil.parse(createDate, "yyyy-MM-dd HH:mm:ss"));
			} catch (ParseException e) {
				log.error(e.getMessage(), e);
				mCmpLbsBase.setCreateDate(new Date());
			}
		}else{
			mCmpLbsBase.setCreateDate(new Date());
		}
		if(Strings.isNotBlank(lbsAddr)){
			mCmpLbsBase.setLbsAddr(lbsAddr);
		}
		if(Strings.isNotBlank(lbsCity)){
			mCmpLbsBase.setLbsCity(lbsCity);
		}
		if(Strings.isNotBlank(lbsComment)){
			mCmpLbsBase.setLbsComment(lbsComment);
		}
		if(Strings.isNotBlank(lbsContinent)){
			mCmpLbsBase.setLbsContinent(lbsContinent);
		}
		if(Strings.isNotBlank(lbsCountry)){
			mCmpLbsBase.setLbsCountry(lbsCountry);
		}
		if(Strings.isNotBlank(lbsDimensionality)){
			mCmpLbsBase.setLbsLatitude(Float.valueOf(lbsDimensionality));
		}
		if(Strings.isNotBlank(lbsLongitude)){
			mCmpLbsBase.setLbsLongitude(Float.valueOf(lbsLongitude));
		}
		if(Strings.isNotBlank(lbsProvince)){
			mCmpLbsBase.setLbsProvince(lbsProvince);
		}
		if(Strings.isNotBlank(lbsStreet)){
			mCmpLbsBase.setLbsStreet(lbsStreet);
		}
		if(Strings.isNotBlank(lbsTown)){
			mCmpLbsBase.setLbsTown(lbsTown);
		}
		// A blank lbsType defaults to 0.
		if(Strings.isNotBlank(lbsType)){
			mCmpLbsBase.setLbsType(Integer.parseInt(lbsType));
		}else{
			mCmpLbsBase.setLbsType(0);
		}
		
		// Kept as the raw comma-separated string; saveAttendence splits and parses it.
		if(Strings.isNotBlank(senderIds)){
			mCmpLbsBase.setSenderId(senderIds);
		}

		// 附件
		Object temp = params.get("listAttachment");
		List<Object> list = null;
		List<LbsAttachmentParameter> attachmentList = null;//附件
        if (temp != null) {
        	LbsAttachmentParameter mp = null;
            attachmentList = new ArrayList<LbsAttachmentParameter>();
            list = (List<Object>) temp;
            for (Object obj : list) {
                // Round-trips each generic element through JSON to bind it to
                // LbsAttachmentParameter by field name.
                String str = JSONUtil.toJSONString(obj);
                mp = JSONUtil.parseJSONString(str, LbsAttachmentParameter.class);
                attachmentList.add(mp);
            }
            // Only the size test can apply here, turning an empty posted list into null.
            if(attachmentList == null || attachmentList.size() == 0)
            	attachmentList = null;
		}
        Map<Object, Object> map = new HashMap<Object, Object>();
		// A null list converts to an empty one, so attachmentInputs is stored even when nothing
		// was attached.
		List<Map> attlist = convertAttachmentParameterList(initForwardAtts(attachmentList));
		map.put("attachmentInputs", attlist);
		// Later code on the same request thread can read these inputs under
		// THREAD_CONTEXT_JSONOBJ_KEY, so this must run on the thread handling the request.
		AppContext.putThreadContext("THREAD_CONTEXT_JSONOBJ_KEY", map);//保存json对象在上下文中
		return mCmpLbsBase;
	}
	
	/**
	 * 单个LbsAttachmentParameter转换为Map对象
	 * @param attachmentParameter
	 * @return
	 */
	public static Map<Object, Object> convertAttachmentParameter(LbsAttachmentParameter attachmentParameter) {
		Map<Object, Object> result = null;
		if (attachmentParameter != null) {
			result = new HashMap<Object, Object>();
			// Numeric and reference fields become strings through String.valueOf; both ext
			// references mirror reference and subReference.
			result.put("attachment_reference", String.valueOf(attachmentParameter.getReference()));
			result.put("attachment_subReference", String.valueOf(attachmentParameter.getSubReference()));
			result.put("attachment_fileUrl", attachmentParameter.getFileUrl());
			result.put("attachment_description", "");
			result.put("attachment_mimeType", attachmentParameter.getMimeType());
			String strdate = attachmentParameter.getCreateDate();
			// A blank createDate becomes the current time in yyyy-MM-dd HH:mm:ss.
			result.put("attachment_createDate", Strings.isBlank(strdate) ? DateUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss"): strdate);
			result.put("attachment_size", String.valueOf(attachmentParameter.getSize()));
			result.put("attachment_type", String.valueOf(attachmentParameter.getType()));
			result.put("attachment_filename", attachmentParameter.getName());
			result.put("attachment_extReference", String.valueOf(attachmentParameter.getReference()));
			result.put("attachment_extSubReference", String.valueOf(attachmentParameter.getSubReference()));
			// Description is always empty and needClone always "false", whatever the parameter
			// holds.
			result.put("attachment_needClone", "false");
		}
		return result;
	}
	
	/**
	 * 转换LbsAttachmentParameter集合成Map集合
	 * @param attachmentParameterList
	 * @return
	 */
	public static List<Map> convertAttachmentParameterList(List<LbsAttachmentParameter> attachmentParameterList) {
		List<Map> result = new ArrayList<Map>();
		// Null or empty input gives an empty list; a null element gives a null map entry.
		if (attachmentParameterList != null && attachmentParameterList.size() > 0) {
			for (LbsAttachmentParameter att : attachmentParameterList) {
				Map<Object, Object> tmp = convertAttachmentParameter(att);
				result.add(tmp);
			}
		}
		return result;
	}
	

	// Sets every attachment's type to the FILE ordinal on the passed objects themselves, then
	// returns a new list of those same objects; null or empty input returns an empty list.
	private static List<LbsAttachmentParameter> initForwardAtts(List<LbsAttachmentParameter> attachmentList) {
		List<LbsAttachmentParameter> attachmentList1 = new ArrayList<LbsAttachmentParameter>();
		if (attachmentList != null && attachmentList.size() > 0) {
			LbsAttachmentParameter temp = null;
			for (LbsAttachmentParameter att : attachmentList) {
				temp = att;
				temp.setType(Constants.ATTACHMENT_TYPE.FILE.ordinal());
				attachmentList1.add(temp);
			}
		}
		return attachmentList1;
	}
}
