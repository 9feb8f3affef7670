/*
 * Static helpers that build or update an organization member from a loosely typed request map.
 * They copy bean properties, the login name and password into the member and its principal, and
 * extra properties under their stored aliases; a separate helper merges the success and error
 * entries of two organization messages.
 */
package com.rentedex.ctp.rest.util;

import com.rentedex.ctp.organization.bo.OrganizationMessage;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPrincipal;
import com.rentedex.ctp.util.ParamUtil;

import java.util.Date;
import java.util.Map;

public class MemberUtil {
	  /**
	   * Only keys present with non-null values overwrite principal fields; the member must already
	   * have a principal, which createMember sets before calling this.
	   */
	  public static void updatePrincipal(Map data, V3xOrgMember member) {
	        String loginName = (String) data.get("loginName");
	        String password = (String) data.get("password");

	        V3xOrgPrincipal pricipal = member.getV3xOrgPrincipal();

	        if (loginName != null) {
	            pricipal.setLoginName(loginName);
	        }
	        if (password != null) {
	            pricipal.setPassword(password);
	        }
	    }
	 /**
	  * Map keys are renamed to the stored property names, e.g. "telNumber" is stored as
	  * "telnumber" while "gender" keeps its own name; keys absent from the map leave the property
	  * untouched.
	  */
	 public static void setMemberProperties(V3xOrgMember member, Map data) {
	        setMemberProperty(member, data, "telNumber", "telnumber");
	        setMemberProperty(member, data, "officeNum", "officenumber");
	        setMemberProperty(member, data, "emailAddress", "emailaddress");
	        setMemberProperty(member, data, "gender", null);
	        setMemberProperty(member, data, "location", "location");
	        setMemberProperty(member, data, "reporter", "reporter"); 
	        if (data.containsKey("birthday")) {
	            // Dates arrive as epoch milliseconds in any value whose toString parses as a long,
	            // e.g. 0 becomes the start of 1970 UTC; a non-numeric value throws
	            // NumberFormatException and a null value throws NullPointerException.
	            Long l = Long.parseLong(data.get("birthday").toString());
	            member.setProperty("birthday", new Date(l)); 
	        }
	        if (data.containsKey("hiredate")) {
	            Long l = Long.parseLong(data.get("hiredate").toString());
	            member.setProperty("hiredate", new Date(l)); 
	        }
	    }
	 
	    public static void setMemberProperty(V3xOrgMember member, Map data, String property, String alias) {
	        // Uses containsKey, so a key mapped to null still sets the property to null.
	        if (data.containsKey(property)) {
	            member.setProperty((null == alias) ? property : alias, data.get(property)); 
	        }
	    }
	    
		 public static V3xOrgMember createMember(Map data) {
		        V3xOrgMember member = new V3xOrgMember();
		        // Order matters: the id is assigned first, then the generic bean copy runs, then
		        // the principal is set before updatePrincipal reads it back from the member, and
		        // the aliased properties are written last.
		        member.setIdIfNew();

		        ParamUtil.mapToBean(data, member, false);
		        member.setV3xOrgPrincipal("new"); 

		        updatePrincipal(data, member);
		        setMemberProperties(member, data);
		        return member;
		    }
		 
		    /**
		     * Copies each success entity, and each error entity with its code, from message into
		     * result; result keeps its existing entries and message is not changed.
		     */
		    public static void mergeMessage(OrganizationMessage result, OrganizationMessage message) {
		        for (OrganizationMessage.OrgMessage m : message.getSuccessMsgs()) {
		            result.addSuccessMsg(m.getEnt());
		        }
		        for (OrganizationMessage.OrgMessage m : message.getErrorMsgs()) {
		            result.addErrorMsg(m.getEnt(), m.getCode());
		        }
		    }
}
