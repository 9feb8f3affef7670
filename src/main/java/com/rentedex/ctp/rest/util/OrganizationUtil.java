/*
 * Resolves the account, department, post and level ids on an organization entity into names, for
 * the extra fields added when members and departments are serialized. Each property prefix also
 * picks the entity type passed to the organization manager.
 */
package com.rentedex.ctp.rest.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.manager.OrgManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;

public class OrganizationUtil {

	private static final Log logger = CtpLogFactory.getLog(OrganizationUtil.class);
	private static OrgManager orgManager;
	
	public static OrgManager getOrgManager() {
		if(orgManager == null) {
			orgManager = (OrgManager) AppContext.getBean("orgManager");
		}
		return orgManager;
	}
	
	
	public static Map<String, String> extractOrgNames(V3xOrgEntity bean) {
        Map<String, String> data = new HashMap<String, String>();
        extractField(bean, data, "orgAccount");
        extractField(bean, data, "orgDepartment");
        extractField(bean, data, "orgPost");
        extractField(bean, data, "orgLevel");
        return data;
    }
	
    private static void extractField(V3xOrgEntity bean, Map<String, String> data, String fieldNameSuffix) {
        // A key is added only for readable properties, and then always, holding null when no
        // entity is found or the lookup throws (logged).
        if(PropertyUtils.isReadable(bean, fieldNameSuffix+"Id")){
            String name = null;
            try {
                // substring(3) strips the leading "org", so "orgDepartment" reads orgDepartmentId,
                // asks the manager for type "Department" and stores the name under
                // orgDepartmentName.
                V3xOrgEntity entity = getOrgManager().getEntity(fieldNameSuffix.substring(3), (Long) PropertyUtils.getSimpleProperty(bean, fieldNameSuffix+"Id"));
                if (entity != null){
                    name = entity.getName();
                }
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage(), e);
            }
            data.put(fieldNameSuffix + "Name", name);
        }
    }
}
