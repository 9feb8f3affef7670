/*
 * REST endpoints under "password" let a member recover a forgotten password through an emailed
 * code, and let the logged-in user bind or unbind their email address. Recovery needs calls in
 * this order: getEmailByLoginName issues a session token and clears earlier state, retrieve/send
 * emails a six-digit code, checkVerificationCode compares it and sets a permission flag, and
 * resetPassword consumes that flag and changes the password. Each step re-validates the member
 * through checkEmailByLoginName. State between calls lives in per-member customize values keyed by
 * the constants below: token, code info, send timestamps, the can-set flag and "bind_email".
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.apps.ldap.config.LDAPConfig;
import com.rentedex.apps.ldap.event.OrganizationLdapEvent;
import com.rentedex.apps.ldap.manager.LdapBindingMgr;
import com.rentedex.apps.ldap.util.LdapUtils;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.customize.manager.CustomizeManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.OrganizationMessage;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPrincipal;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.event.ChangePwdEvent;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.principal.PrincipalManager;
import com.rentedex.ctp.services.security.ServiceManager;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.v3x.mail.manager.MessageMailManager;

import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("password")
@Consumes({ "application/json", "application/xml" })
@Produces({ "application/json" })
public class PasswordResource extends BaseResource {
	private static final Log log = LogFactory.getLog(PasswordResource.class);

	// Action names serve both as path prefixes and as the type checkEmailByLoginName uses to
	// choose which binding rule to enforce.
	private static final String ACTION_RETRIEVE = "retrieve";
	private static final String ACTION_BIND = "bind";
	private static final String ACTION_UNBIND = "unbind";

	//邮件发送时间戳
	private static final String SEND_EMAIL_TIMESTAMPS = "pwd_send_email_timestamp";
	// Seconds; multiplied by 1000 to compare with millisecond timestamps, so with MAXTIMES of 3 a
	// fourth send within 60 seconds is refused.
	private static final int INTERVAL = 60;
	// 限制时间间隔内的最大次数
	private static final int MAXTIMES = 3;

	// 验证码存储
	private static final String MEMBER_EMAIL_CODEINFO = "pwd_member_email_codeinfo";
	// 验证码过期时间（分钟）
	private static final int OVERDUE_IME = 15;
	// 验证码最大验证次数
	private static final int MAX_VERIFYINGT_IMES = 5;
	// 密码是否允许重置
	private static final String CAN_SET_PASSWORD = "pwd_can_set_password";
	//token
	private static final String TOKEN = "pwd_token";

	private OrgManager orgManager;
	// Each manager getter fetches its bean from AppContext on first call and caches it in the
	// field, so later calls reuse the same instance.
	private OrgManager getOrgManager() {
		if(orgManager==null){
			orgManager = (OrgManager)AppContext.getBean("orgManager");
		}
		return orgManager;
	}

	private ConfigManager configManager;
	private ConfigManager getConfigManager() {
		if(configManager == null){
			configManager = (ConfigManager)AppContext.getBean("configManager");
		}
		return configManager;
	}

	private CustomizeManager customizeManager;
	private CustomizeManager getCustomizeManager(){
		if(customizeManager==null){
			customizeManager = (CustomizeManager)AppContext.getBean("customizeManager");
		}
		return customizeManager;
	}

	private MessageMailManager messageMailManager;
	private MessageMailManager getMessageMailManager(){
		if(messageMailManager==null){
			messageMailManager = (MessageMailManager)AppContext.getBean("messageMailManager");
		}
		return messageMailManager;
	}

	private PrincipalManager principalManager;
	private PrincipalManager getPrincipalManager(){
		if (principalManager == null) {
			principalManager = (PrincipalManager) AppContext
					.getBean("principalManager");
		}
		return principalManager;
	}

	private LdapBindingMgr ldapBindingMgr;
	private LdapBindingMgr getLdapBindingMgr(){
		if(ldapBindingMgr==null){
			ldapBindingMgr=(LdapBindingMgr)AppContext.getBean("ldapBindingMgr");
		}
		return ldapBindingMgr;
	}
	/**
	 * 判断系统邮箱是否可用
	 * @return
	 * @throws Exception
	 */
	@GET
	@Path(ACTION_RETRIEVE + "/canUseEmail")
	public Response canUseEmail() throws Exception {
		//判断系统邮箱是否已配置
		ConfigItem systemMailboxConfigItem = this.getConfigManager().getConfigItem("System_Mailbox_Setting", "SystemMailAddress");
		// The mail feature counts as unavailable when the config item is missing or its extended
		// value is blank; code 1 is returned with a false payload.
		if(null == systemMailboxConfigItem || Strings.isBlank(systemMailboxConfigItem.getExtConfigValue())) {
			return success(false,"系统邮箱不可用,请联系管理员配置!",1);
		}

		return success(true,"系统邮箱可用!");
	}

	/**
	 * 获取用户邮箱
	 * @param loginName
	 * @return
	 * @throws Exception
	 */
	@GET
	@Path(ACTION_RETRIEVE + "/getEmailByLoginName/{loginName}")
	public Response getEmailByLoginName(@PathParam("loginName") String loginName) throws Exception {
		 // Percent-encoding in the path segment is decoded as UTF-8 so non-ASCII login names match
		 // stored members.
		 loginName = URLDecoder.decode(loginName, "utf-8");
		//判断通过LoginName获取的邮件地址是否有效 以及是否绑定邮箱
		Map<String,Object> map = checkEmailByLoginName(loginName,ACTION_RETRIEVE);
		// Code 0 means every check passed; with ACTION_RETRIEVE the nonzero codes are 1001 to
		// 1003.
		int code = Integer.valueOf(map.get("code").toString());
		String email = maskEmail(map.get("email").toString());
		if(code != 0){
			return success(email,map.get("message").toString(),code);
		}

		// The login name is resolved through the LDAP binding again because checkEmailByLoginName
		// resolved only its own local copy.
		if(AppContext.hasPlugin("ldap")){
			loginName=getLdapBindingMgr().getLoginName(loginName);
		}
		// The member is non-null here, since the check returned 0 for the same resolved name.
		V3xOrgMember member = getOrgManager().getMemberByLoginName(loginName);
		Long memberId = member.getId();
		//邮箱获取成功，添加token
		String token = ServiceManager.getInstance().getToken(getVerificationCode(10)).getId();
		getCustomizeManager().saveOrUpdateCustomize(memberId, TOKEN,token);
		// Clearing code info and resetting the flag to "0" keeps a code or approval from an
		// earlier session from carrying over into this one.
		getCustomizeManager().saveOrUpdateCustomize(memberId, MEMBER_EMAIL_CODEINFO,"");
		getCustomizeManager().saveOrUpdateCustomize(memberId, CAN_SET_PASSWORD,"0");

		Map<String,String> result = new HashMap<String,String>();
		result.put("email", email);
		result.put("token", token);
		return success(result,"邮箱获取成功!");
	}
	
	/**
	 * 发送邮箱验证码
	 * @return
	 * @throws Exception
	 */
	@GET
	@Path(ACTION_RETRIEVE + "/send/{loginName}")
	public Response retrieveSend(@PathParam("loginName") String loginName,
		@DefaultValue("email") @QueryParam("type") String type,
		@QueryParam("token") String token) throws Exception {
		 loginName = URLDecoder.decode(loginName, "utf-8");
		//判断通过LoginName获取的邮件地址是否有效
		Map<String,Object> map = checkEmailByLoginName(loginName,ACTION_RETRIEVE);
		int code = Integer.valueOf(map.get("code").toString());
		String email = maskEmail(map.get("email").toString());
		if(code != 0) {
			return success(email,map.get("message").toString(),code);
		}

		if(AppContext.hasPlugin("ldap")){
			loginName=getLdapBindingMgr().getLoginName(loginName);
		}
		V3xOrgMember member = getOrgManager().getMemberByLoginName(loginName);
		Long memberId = member.getId();

		String saveToken = getCustomizeManager().getCustomizeValue(memberId,TOKEN);
		// Missing token or one different from the stored value yields 2001 before any rate
		// limiting or mail work.
		if(Strings.isBlank(token) || !token.equals(saveToken)){
			return success(email,"会话已失效!",2001);
		}
		// Send times are stored as one comma-separated string of millisecond timestamps.
		String timestamps = OrgHelper.getCustomizeManager().getCustomizeValue(memberId,SEND_EMAIL_TIMESTAMPS);


		String updateTimestamps = "";
		// Example: stored "1000,30000,50000" at now 65000 gives ages 64000, 35000 and 15000; only
		// the last two are under 60000, so count is 2 and the send proceeds, saving
		// "30000,50000,65000".
		int count = 0;
		if(Strings.isNotBlank(timestamps)){
			//保留60秒内的发送时间戳并统计次数
			Long currentTimestamps = new Date().getTime();
			String[] timeArr = timestamps.split(",");
			for(String time : timeArr){
				if(currentTimestamps - Long.valueOf(time) < INTERVAL*1000){
					updateTimestamps = updateTimestamps + time + ",";
					count ++;
				}
			}
			// At 3 recent sends the request stops with 1101 without rewriting the list, so older
			// entries are pruned only on the next accepted send.
			if(count >= MAXTIMES){
				return success(email,"邮件发送频率过高!",1101);
			}
		}
		//判断系统邮箱是否已配置
		ConfigItem systemMailboxConfigItem = this.getConfigManager().getConfigItem("System_Mailbox_Setting", "SystemMailAddress");
		if(null == systemMailboxConfigItem || Strings.isBlank(systemMailboxConfigItem.getExtConfigValue())) {
			return success(email,"未设置系统邮箱,不能使用该功能,请联系管理员!",1103);
		}

		String verificationCode = getVerificationCode(6);

		String currentTimestamps = String.valueOf(new Date().getTime());//新发送邮件时间戳
		// Stored as code|sendMillis|attempts; the check methods split this on "|", and writing it
		// replaces any pending code and resets attempts to 0.
		String codeInfo = verificationCode+"|"+currentTimestamps+"|"+0;//verificationCode|发送时间|已验证次数
		getCustomizeManager().saveOrUpdateCustomize(memberId,MEMBER_EMAIL_CODEINFO,codeInfo);
		updateTimestamps = updateTimestamps + currentTimestamps +",";
		// The trailing comma is trimmed; the timestamp is saved before mailing, so a failed send
		// still counts toward the limit.
		getCustomizeManager().saveOrUpdateCustomize(memberId, SEND_EMAIL_TIMESTAMPS,updateTimestamps.substring(0,updateTimestamps.lastIndexOf(",")));

		//发送邮件
		String accountName = "";
		// The mail title uses the group's short name when org.isGroupVer is "true", otherwise the
		// account unit's short name.
		if("true".equals(SystemProperties.getInstance().getProperty("org.isGroupVer"))) {
			accountName=getOrgManager().getUnitById(OrgConstants.GROUPID).getShortName();
		} else {
			accountName=getOrgManager().getUnitById(OrgConstants.ACCOUNTID).getShortName();
		}
		String title = accountName+"-用户密码找回（此邮件由系统产生不可回复）";
		String sendcontent = "您正在进行找回密码，验证码为："+verificationCode+"，请在"+ OVERDUE_IME +"分钟内提交验证码，切勿泄露验证码！";
		// Delivery uses the unmasked address from the check map, not the masked copy returned to
		// the client.
		boolean sendSucess=this.getMessageMailManager().sendMessageByMail(map.get("email").toString(),title,sendcontent);
		if(!sendSucess){
			return success(email,"邮件发送失败!",1102);
		}
		return success(email,"邮箱校验成功并已发送邮件!");
	}

	/**
	 * 判断验证码
	 * @return
	 * @throws Exception
	 */
	@GET
	@Path(ACTION_RETRIEVE + "/checkVerificationCode/{loginName}/{verificationCode}")
	public Response checkRetrieveVerificationCode(@PathParam("loginName") String loginName,
		@PathParam("verificationCode") String verificationCode,
		@DefaultValue("email") @QueryParam("type") String type,
		@QueryParam("token") String token) throws Exception {
		//判断通过LoginName获取的邮件地址是否有效
		 loginName = URLDecoder.decode(loginName, "utf-8");
		Map<String,Object> map = checkEmailByLoginName(loginName,ACTION_RETRIEVE);
		int code = Integer.valueOf(map.get("code").toString());
		String email = maskEmail(map.get("email").toString());
		if(code != 0) {
			return success(email,map.get("message").toString(),code);
		}
		
		if(AppContext.hasPlugin("ldap")){
			loginName=getLdapBindingMgr().getLoginName(loginName);
		}
		V3xOrgMember member = getOrgManager().getMemberByLoginName(loginName);
		Long memberId = member.getId();
		String saveToken = getCustomizeManager().getCustomizeValue(memberId,TOKEN);
		if(Strings.isBlank(token) || !token.equals(saveToken)){
			return success(email,"会话已失效!",2001);
		}
		String receiveCodeInfo = getCustomizeManager().getCustomizeValue(memberId,MEMBER_EMAIL_CODEINFO);
		if(Strings.isBlank(receiveCodeInfo)){
			return success(email,"未接收到验证码!",1201);
		}
		// split takes a regex, so the pipe is escaped; the three fields are code, send time and
		// attempts so far.
		String[] codeArr = receiveCodeInfo.split("\\|");
		String receiveCode = codeArr[0];//接收的验证码
		String receiveTime = codeArr[1];//验证码发送时间戳
		String verifyingTimes = codeArr[2];//已验证次数
		//判断验证码的失效时间
		if((new Date().getTime() -Long.valueOf(receiveTime))>OVERDUE_IME*60*1000){
			return success(email,"验证码已失效!",1202);
		}
		//判断校验次数
		if((Integer.valueOf(verifyingTimes)+1)> MAX_VERIFYINGT_IMES){
			return success(email,"验证码超过最大验证次数!",1203);
		}
		// The incremented count is saved before comparing, so wrong guesses use up attempts.
		String updateCodeInfo = receiveCode+"|"+receiveTime+"|"+(Integer.valueOf(verifyingTimes)+1);
		getCustomizeManager().saveOrUpdateCustomize(memberId,MEMBER_EMAIL_CODEINFO,updateCodeInfo);

		if(!verificationCode.equals(receiveCode)){
			return success(email,"验证码不正确!",1204);
		}
		// Setting the flag to "1" is what lets resetPassword proceed for this member.
		getCustomizeManager().saveOrUpdateCustomize(memberId,CAN_SET_PASSWORD,"1");
		return success(email,"验证码验证成功!");
	}
	
	
	
	/**
	 * 重置密码
	 * @return
	 * @throws Exception
	 */
	@POST
	@Path(ACTION_RETRIEVE + "/resetPassword")
	public Response resetPassword(Map<String,Object> params, @QueryParam("token") String token) throws Exception {
		// Unlike the GET endpoints, the login name and new password come from the request body
		// map.
		String loginName = ParamUtil.getString(params,"loginName");
		 loginName = URLDecoder.decode(loginName, "utf-8");
		if(AppContext.hasPlugin("ldap")){
			loginName=getLdapBindingMgr().getLoginName(loginName);
		}
		String password = ParamUtil.getString(params,"password");

		V3xOrgMember member = getOrgManager().getMemberByLoginName(loginName);
		if(member == null || !member.isValid()){
			return success(loginName,"无效的人员!",1301);
		}
		//判断系统邮箱是否已配置
		ConfigItem systemMailboxConfigItem = this.getConfigManager().getConfigItem("System_Mailbox_Setting", "SystemMailAddress");
		if(null == systemMailboxConfigItem || Strings.isBlank(systemMailboxConfigItem.getExtConfigValue())) {
			return success(loginName,"未设置系统邮箱,不能使用该功能,请联系管理员!",1103);
		}
		Long memberId = member.getId();
		String saveToken = getCustomizeManager().getCustomizeValue(memberId,TOKEN);
		if(Strings.isBlank(token) || !token.equals(saveToken)){
			return success(loginName,"会话已失效!",2001);
		}

		String canSetPassword = getCustomizeManager().getCustomizeValue(memberId,CAN_SET_PASSWORD);
		// The flag is reset to "0" before it is tested, so one successful verification permits a
		// single reset attempt even if a later check fails.
		getCustomizeManager().saveOrUpdateCustomize(memberId,CAN_SET_PASSWORD,"0");
		if(!"1".equals(canSetPassword)){
			return success(loginName,"非法操作!",1302);
		}
		
		// Code info is blank once getEmailByLoginName or an earlier reset has cleared it.
		String receiveCodeInfo = getCustomizeManager().getCustomizeValue(memberId,MEMBER_EMAIL_CODEINFO);
		if(Strings.isBlank(receiveCodeInfo)){
			return success(loginName,"验证码丢失，无法进行密码重置!",1303);
		}
		
		String[] codeArr = receiveCodeInfo.split("\\|");
		String receiveTime = codeArr[1];//验证码发送时间戳
		//判断验证码的失效时间
		if((new Date().getTime() -Long.valueOf(receiveTime))>OVERDUE_IME*60*1000){
			return success(loginName,"验证码已经失效，无法进行密码重置!",1304);
		}
		
		// Code info is cleared before the change so the same code cannot approve another reset.
		getCustomizeManager().saveOrUpdateCustomize(memberId,MEMBER_EMAIL_CODEINFO,"");
		
		// A blank message from the helper means success; anything else is reported with 1305.
		String resetMsg = this.resetPassword(member,password);
		if(Strings.isNotBlank(resetMsg)){
			return success(loginName,"密码重置失败!原因: " + resetMsg,1305);
		}
		// The token is cleared only on success; after a failure the flag and code info are already
		// cleared, so a new code must be sent and verified.
		getCustomizeManager().saveOrUpdateCustomize(memberId, TOKEN,"");
		return success(loginName,"密码重置成功!");
	}
	
	
	
	
	// Returns null on success or a failure message; exceptions are caught and converted, so
	// callers only test the string.
	private String resetPassword(V3xOrgMember member,String password) {
		try{
			V3xOrgMember memberBeforeUpdate = new V3xOrgMember();
			V3xOrgMember newMember = new V3xOrgMember();
			// BeanUtils.copyProperties(dest, orig) snapshots the member before the principal is
			// replaced; the copy into newMember afterwards holds the new password, and the pair is
			// passed to the LDAP event.
			BeanUtils.copyProperties(memberBeforeUpdate, member);
			V3xOrgPrincipal newOrgPrincipal = new V3xOrgPrincipal(member.getId(),member.getLoginName(),password);
			// 密码
			member.setV3xOrgPrincipal(newOrgPrincipal);
			BeanUtils.copyProperties(newMember, member);
			
			OrganizationMessage om = getPrincipalManager().update(newOrgPrincipal);
			// Errors collected in the OrganizationMessage are turned into an exception by
			// OrgHelper, and its message is returned as the failure reason.
			if (Strings.isNotEmpty(om.getErrorMsgs())) {
				try {
					OrgHelper.throwBusinessExceptionTools(om);
				}
				catch (Exception e) {
					return e.getMessage();
				}
			}

			// 更新ldap上的密码
			if (LdapUtils.isLdapEnabled() && LdapUtils.isBind(member.getId())) {
				LDAPConfig config = LDAPConfig.getInstance();
				String type = config.getSys().getProperty("ldap.ad.enabled");
		
				// 如果是微软在ssl方式下可以改成功，非ssl无法改成功
				// 如果是一般的ldap服务器，直接改就可以
				if (("ad".equals(type) && config.getIsEnableSSL())
					 || "ldap".equals(type)) {
					OrganizationLdapEvent event = (OrganizationLdapEvent) AppContext.getBean("organizationLdapEvent");
					event.changePassword(memberBeforeUpdate, newMember);
				}
			}

			// The change-password event is fired only after the local and directory updates
			// succeed.
			ChangePwdEvent event = new ChangePwdEvent(this);
			event.setMember(member);
			EventDispatcher.fireEvent(event);
			return null;
		}catch(Exception e) {
			// Falls back to toString when the message is null, so a failure never comes back as a
			// blank string that callers would read as success.
			return e.getMessage() != null ? e.getMessage() : e.toString();
		}
	}


	/**
	 *判断通过LoginName获取的邮件地址是否有效 以及是否绑定邮箱
	 * @param loginName
	 * @param type
	 * @return Map{email,message,code}
	 * @throws BusinessException
	 */
	private Map<String,Object> checkEmailByLoginName(String loginName,String type) throws BusinessException {
		// Every return path fills the email, message and code keys, because callers call toString
		// on all three.
		Map<String,Object> map = new HashMap<String,Object>();
		String email = "";
		if(AppContext.hasPlugin("ldap")){
			loginName=getLdapBindingMgr().getLoginName(loginName);
		}

		V3xOrgMember member = getOrgManager().getMemberByLoginName(loginName);
		// 1001: no member for the resolved name, or the member is not valid.
		if(member == null || !member.isValid()){
			map.put("email",email);
			map.put("message","无效的人员!");
			map.put("code",1001);
			return map;
		}
		Long memberId = member.getId();
		email = member.getEmailAddress();
		//判断是否设置了邮箱
		if(Strings.isBlank(email)) {
			map.put("email","");
			map.put("message","未设置有效邮箱!");
			map.put("code",1002);
			return map;
		}

		// Only the exact value "true" counts as bound; a missing or any other value is treated as
		// unbound.
		String bind_email = getCustomizeManager().getCustomizeValue(memberId,"bind_email");

		//判断邮箱是否绑定
		if(ACTION_RETRIEVE.equals(type) && !"true".equals(bind_email)) {
			map.put("email",email);
			map.put("message","未绑定有效邮箱!");
			map.put("code",1003);
			return map;
		}
		//绑定邮箱
		if(ACTION_BIND.equals(type) && "true".equals(bind_email)) {
			map.put("email",email);
			map.put("message","当前人员已有绑定邮箱,请先解除原有绑定!");
			map.put("code",1004);
			return map;
		}
		//解绑邮箱
		if(ACTION_UNBIND.equals(type) && !"true".equals(bind_email)) {
			map.put("email",email);
			map.put("message","未绑定有效邮箱!");
			map.put("code",1005);
			return map;
		}
		map.put("email",email);
		map.put("message","邮箱校验成功!");
		map.put("code",0);
		return map;
	}
	
	
	
	/**
	 * 即时发送邮件
	 * @return
	 * @throws Exception
	 */
	@GET
	@Path(ACTION_BIND + "/send")
	public Response bindSend(@DefaultValue("email") @QueryParam("type") String type) throws Exception {
		// Bind endpoints act on the logged-in user instead of a path parameter and return the
		// address unmasked.
		User user = AppContext.getCurrentUser();
		String loginName = user.getLoginName();
		//判断通过LoginName获取的邮件地址是否有效 以及是否绑定邮箱
		Map<String,Object> map = checkEmailByLoginName(loginName,ACTION_BIND);
		int code = Integer.valueOf(map.get("code").toString());
		String email = map.get("email").toString();
		if(code != 0){
			return success(email,map.get("message").toString(),code);
		}

		V3xOrgMember member = getOrgManager().getMemberByLoginName(loginName);
		Long memberId = member.getId();

		// The rate-limit timestamps share a key with retrieve/send, so sends from both flows count
		// together in one 60-second window.
		String timestamps = OrgHelper.getCustomizeManager().getCustomizeValue(memberId,SEND_EMAIL_TIMESTAMPS);
		String updateTimestamps = "";
		int count = 0;
		if(Strings.isNotBlank(timestamps)){
			//保留60秒内的发送时间戳并统计次数
			Long currentTimestamps = new Date().getTime();
			String[] timeArr = timestamps.split(",");
			for(String time : timeArr){
				if(currentTimestamps - Long.valueOf(time) < INTERVAL*1000){
					updateTimestamps = updateTimestamps + time + ",";
					count ++;
				}
			}
			if(count >= MAXTIMES ){
				return success(email,"邮件发送频率过高!",1101);
			}
		}
		//判断系统邮箱是否已配置
		ConfigItem systemMailboxConfigItem = this.getConfigManager().getConfigItem("System_Mailbox_Setting", "SystemMailAddress");
		if(null == systemMailboxConfigItem || Strings.isBlank(systemMailboxConfigItem.getExtConfigValue())) {
			return success(email,"未设置系统邮箱,不能使用该功能,请联系管理员!",1103);
		}

		String verificationCode = getVerificationCode(6);

		String currentTimestamps = String.valueOf(new Date().getTime());//新发送邮件时间戳
		String codeInfo = verificationCode+"|"+currentTimestamps+"|"+0;//verificationCode|发送时间|已验证次数
		// Code info also shares its key with the recovery flow, so a bind send replaces a pending
		// recovery code and vice versa.
		getCustomizeManager().saveOrUpdateCustomize(memberId,MEMBER_EMAIL_CODEINFO,codeInfo);
		updateTimestamps = updateTimestamps + currentTimestamps + ",";
		getCustomizeManager().saveOrUpdateCustomize(memberId, SEND_EMAIL_TIMESTAMPS,updateTimestamps.substring(0,updateTimestamps.lastIndexOf(",")));

		//发送邮件
		String accountName = "";
		if("true".equals(SystemProperties.getInstance().getProperty("org.isGroupVer"))) {
			accountName=getOrgManager().getUnitById(OrgConstants.GROUPID).getShortName();
		} else {
			accountName=getOrgManager().getUnitById(OrgConstants.ACCOUNTID).getShortName();
		}
		String title = accountName+"-用户密码绑定（此邮件由系统产生不可回复）";
		String sendcontent = "您正在进行邮箱账号绑定，验证码为："+verificationCode+"，请在"+ OVERDUE_IME +"分钟内提交验证码，切勿泄露验证码！";
		boolean sendSucess=this.getMessageMailManager().sendMessageByMail(email,title,sendcontent);
		if(!sendSucess){
			return success(email,"邮件发送失败!",1102);
		}
		return success(email,"邮箱校验成功并已发送邮件!");
	}
	
	/**
	 * 判断验证码
	 * @return
	 * @throws Exception
	 */
	@GET
	@Path(ACTION_BIND + "/{verificationCode}")
	public Response checkBindVerificationCode(@PathParam("verificationCode") String verificationCode,
		@DefaultValue("email") @QueryParam("type") String type) throws Exception {
		User user = AppContext.getCurrentUser();
		String loginName = user.getLoginName();
		//判断通过LoginName获取的邮件地址是否有效
		Map<String,Object> map = checkEmailByLoginName(loginName,ACTION_BIND);
		int code = Integer.valueOf(map.get("code").toString());
		String email = map.get("email").toString();
		if(code != 0){
			return success(email,map.get("message").toString(),code);
		}	
		
		V3xOrgMember member = getOrgManager().getMemberByLoginName(loginName);
		Long memberId = member.getId();
		// Expiry and attempt limits below work the same as in checkRetrieveVerificationCode.
		String receiveCodeInfo = getCustomizeManager().getCustomizeValue(memberId,MEMBER_EMAIL_CODEINFO);
		if(Strings.isBlank(receiveCodeInfo)){
			return success(email,"未接收到验证码!",1201);
		}
		String[] codeArr = receiveCodeInfo.split("\\|");
		String receiveCode = codeArr[0];//接收的验证码
		String receiveTime = codeArr[1];//验证码发送时间戳
		String verifyingTimes = codeArr[2];//已验证次数
		//判断验证码的失效时间
		if((new Date().getTime() -Long.valueOf(receiveTime))>OVERDUE_IME*60*1000){
			return success(email,"验证码已失效!",1202);
		}
		//判断校验次数
		if((Integer.valueOf(verifyingTimes)+1)> MAX_VERIFYINGT_IMES){
			return success(email,"验证码超过最大验证次数!",1203);
		}
		String updateCodeInfo = receiveCode+"|"+receiveTime+"|"+(Integer.valueOf(verifyingTimes)+1);
		getCustomizeManager().saveOrUpdateCustomize(memberId,MEMBER_EMAIL_CODEINFO,updateCodeInfo);

		if(!verificationCode.equals(receiveCode)){
			return success(email,"验证码不正确!",1204);
		}
		// The address is marked bound, then code info is cleared so the same code cannot be
		// reused.
		customizeManager.saveOrUpdateCustomize(memberId, "bind_email","true");
		//清空验证码信息
		getCustomizeManager().saveOrUpdateCustomize(memberId,MEMBER_EMAIL_CODEINFO,"");
		return success(email,"邮箱绑定成功!");
	}
		
	/**
	 * 解除绑定
	 * @return
	 * @throws Exception
	 */
	@GET
	@Path(ACTION_UNBIND)
	public Response checkBindVerificationCode(@DefaultValue("email") @QueryParam("type") String type) throws Exception {
		// This overload serves the unbind path and needs no code, only the logged-in user with a
		// currently bound address.
		User user = AppContext.getCurrentUser();
		String loginName = user.getLoginName();
		//判断通过LoginName获取的邮件地址是否有效
		Map<String,Object> map = checkEmailByLoginName(loginName,ACTION_UNBIND);
		int code = Integer.valueOf(map.get("code").toString());
		String email = map.get("email").toString();
		if(code != 0){
			return success(email,map.get("message").toString(),code);
		}
		// The flag is written under the session user's id rather than a looked-up member's id.
		customizeManager.saveOrUpdateCustomize(user.getId(), "bind_email","false");
		return success(email,"解除绑定成功!");
	}

	private String maskEmail(String email){
		int at = email.indexOf('@');
		if(at < 0){
			return email;
		}
		return email.substring(0, Math.min(1, at)) + "***" + email.substring(at);
	}

	/**
	 * 随机生成验证码
	 * @return
	 */
	private String getVerificationCode(int codeSize){
		//生成验证码
		StringBuilder verificationCode = new StringBuilder();
		// Each position is an independent digit 0 to 9, so leading zeros occur and codes are
		// compared as strings; a size of 6 gives one of 1,000,000 values.
		SecureRandom random = new SecureRandom();
		for(int i=0;i<codeSize;i++){
			verificationCode.append(String.valueOf(random.nextInt(10)));
		}
		return verificationCode.toString();
	}
}
