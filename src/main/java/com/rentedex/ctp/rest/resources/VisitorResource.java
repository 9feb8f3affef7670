/*
 * Adds, updates and soft-deletes visitor records for a public QR-code flow. addVisitor resolves
 * the account from a QR code id, looks for an existing visitor by account and mobile, and either
 * refreshes that record or creates a new one. deleteVisitor only changes the visitor's state. Both
 * methods report outcomes through success(...) with numeric codes instead of throwing, and the
 * three getters lazily cache their beans after the first AppContext lookup.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.publicqrcode.manager.PublicQrCodeManager;
import com.rentedex.ctp.common.publicqrcode.po.PublicQrCodePO;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.OrganizationMessage;
import com.rentedex.ctp.organization.bo.V3xOrgVisitor;
import com.rentedex.ctp.organization.dao.OrgDao;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.po.OrgVisitor;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.RestInterfaceAnnotation;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**  
*  
* @Description:访客相关  
*/
@Path("orgVisitor") 
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Produces({ MediaType.APPLICATION_JSON })
public class VisitorResource extends OrganizationSingularBaseResource<V3xOrgVisitor>{
	
	private static final Log log = LogFactory.getLog(VisitorResource.class);
	private PublicQrCodeManager publicQrCodeManager;
 
	private OrgDao orgDao;

	private OrgManager orgManager;

	// Looks up the bean only while the field is null, then reuses it. The next two getters do the
	// same.
	public PublicQrCodeManager getPublicQrCodeManager() {
		if(publicQrCodeManager == null)
			publicQrCodeManager = (PublicQrCodeManager)AppContext.getBean("publicQrCodeManager");
		return publicQrCodeManager;
	}

	public OrgDao getOrgDao() {
		if(orgDao == null)
			orgDao = (OrgDao)AppContext.getBean("orgDao");
	    return orgDao;
	}

	public OrgManager getOrgManager() {
		if(orgManager==null){
		     orgManager = (OrgManager)AppContext.getBean("orgManager");
		}
		return orgManager;
	}	
 	 
	/**
	 * 
	 * @param data
	    {
		    "userName": "",
	    	"phoneNumber": '',
	    	"orgName": '',
	    	"m3QRCode": '',
	    	"clientIP": "192.168.0.9"
		}
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces({MediaType.APPLICATION_JSON})
	@RestInterfaceAnnotation
	public Response addVisitor(Map data) throws Exception{
		
		// All five keys are read with toString, and m3QRCode must parse as a long. A missing key
		// or a non-numeric code raises an exception that leaves the method.
		String userName = data.get("userName").toString();
		String mobile = data.get("phoneNumber").toString();
		String accountName = data.get("orgName").toString();
		Long m3QRCode = Long.valueOf(data.get("m3QRCode").toString());
		String clientIP = data.get("clientIP").toString();
		// The QR code decides which account the visitor belongs to. An unknown code returns code
		// 2002 before any lookup.
		PublicQrCodePO publicQrCodePO = this.getPublicQrCodeManager().getPublicQrCode(m3QRCode);
		if(publicQrCodePO==null){
			return success("", "二维码id错误!", 2002);
		}

		Long accountId = publicQrCodePO.getAccountId();
		
		// Looks up existing visitors by account and mobile, with state passed as -1 and a default
		// FlipInfo. Only the first match is used.
		Map<String,Object> param =new HashMap<String,Object>();
		param.put("orgAccountId", accountId);
		param.put("mobile", mobile);
		param.put("state", -1);

		List<OrgVisitor> list = this.getOrgDao().getOrgVisitor(new FlipInfo(), param);

		V3xOrgVisitor visitor = null;
		// For an existing visitor, the state is reset to NORMAL and the name, account name and
		// client IP (in ext_attr_2) are overwritten. Mobile and account keep their stored values.
		// A failed update returns 2001 with the first error message, and any exception returns
		// 1001.
		if(Strings.isNotEmpty(list)){
			visitor = new V3xOrgVisitor(list.get(0));
		 	visitor.setState(OrgConstants.VISITOR_STATE.NORMAL.ordinal());
		 	visitor.setName(userName);
		 	visitor.setAccount_name(accountName);
		 	visitor.setExt_attr_2(clientIP);
			try {
				OrganizationMessage msg = getVisitorManagerDirect().updateVisitor(visitor);
				if(!msg.isSuccess()){
					return success(visitor.getId(), msg.getErrorMsgInfos().get(0).getMsgInfo(), 2001);
				}
			} catch (Exception e) {
				log.error("更新访客异常",e);
				return success(visitor.getId(), "更新访客异常", 1001);
			}
			
			
		}else{
			// A new visitor gets a fresh id, the account from the QR code, and the current time as
			// both its create and update date.
			visitor = new V3xOrgVisitor();
			visitor.setIdIfNew();
			visitor.setName(userName);
			visitor.setMobile(mobile);
		 	visitor.setAccount_name(accountName);
		 	visitor.setExt_attr_2(clientIP);
		 	visitor.setState(OrgConstants.VISITOR_STATE.NORMAL.ordinal());
			visitor.setOrgAccountId(accountId);
			visitor.setCreate_date(new Date() );
			visitor.setUpdate_date(new Date() );
		 	try {
				OrganizationMessage msg = getVisitorManagerDirect().addVisitor(visitor);
				if(!msg.isSuccess()){
					return success(visitor.getId(), msg.getErrorMsgInfos().get(0).getMsgInfo(), 2001);
				}
			} catch (BusinessException e) {
				log.error("添加访客异常",e);
				return success(visitor.getId(), "添加访客异常", 1001);
			}
			
		}
		
		return success(visitor.getId(),"添加/更新访客成功!");
	}
	
	/**
	 * {
		    "id": '',
	    	"clientIP": "192.168.0.9"
		}
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces({MediaType.APPLICATION_JSON})
	@RestInterfaceAnnotation
	@Path("delete")
	public Response deleteVisitor(Map data) throws Exception{
		
		// id must parse as a long, and clientIP is stored in ext_attr_2 as on the add path.
		Long id = Long.valueOf(data.get("id").toString());
		String clientIP = data.get("clientIP").toString();
		
		V3xOrgVisitor visitor =this.getOrgManager().getVisitorById(id);
		
		if(visitor!=null){
			visitor.setExt_attr_2(clientIP);
			// Deletion only sets the state to DELETE and stamps the update date, so the record
			// stays in storage.
			visitor.setState(OrgConstants.VISITOR_STATE.DELETE.ordinal());
			visitor.setUpdate_date(new Date() );
			try {
				OrganizationMessage msg = getVisitorManagerDirect().updateVisitor(visitor);
				// On this path a failed update returns 1001 and a BusinessException returns 2001.
				if(!msg.isSuccess()){
					return success(visitor.getId(), msg.getErrorMsgInfos().get(0).getMsgInfo(), 1001);
				}
			} catch (BusinessException e) {
				log.error("添加访客异常",e);
				return success(visitor.getId(), "删除访客异常", 2001);
			}
		}else {
			// A missing visitor still counts as success, with a message and no id.
			return success( "访客不存在,不需要删除!");
		}
		return success(visitor.getId(), "删除访客成功!");
	}
	
}
