/*
 * Turns the memberId and senderId properties of an affair into display names by looking each id up
 * as a member through the organization manager. MapperFactory registers it, so serialized affairs
 * gain memberName and senderName fields.
 */
package com.rentedex.ctp.rest.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.organization.manager.OrgManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;

public class CtpAffairUntil {

	private static final Log logger = CtpLogFactory.getLog(CtpAffairUntil.class);
	/**
	 * Resolved from the application context on first use, then reused.
	 */
	private static OrgManager orgManager;
	
	public static OrgManager getOrgManager() {
		if(orgManager == null) {
			orgManager = (OrgManager) AppContext.getBean("orgManager");
		}
		return orgManager;
	}
	
	
	public static Map<String, String> extractOrgNames(CtpAffair bean) {
        Map<String, String> data = new HashMap<String, String>();
        extractField(bean, data, "member");
        extractField(bean, data, "sender");
        return data;
    }
	
    @SuppressWarnings("unused")
	private static void extractField(CtpAffair bean, Map<String, String> data, String fieldNameSuffix) {
        // A key is added only when the property is readable, and then always: for example memberId
        // 5 yields memberName with that member's name, while a null id or any exception in the
        // lookup (logged here) yields memberName mapped to null.
        if(PropertyUtils.isReadable(bean, fieldNameSuffix+"Id")){
            String name = null;
            try {
                Long objectId = (Long) PropertyUtils.getSimpleProperty(bean, fieldNameSuffix+"Id");
                if (objectId != null){
                	name = getOrgManager().getMemberById(objectId).getName();
                }
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage(), e);
            }
            data.put(fieldNameSuffix + "Name", name);
        }
    }
}
