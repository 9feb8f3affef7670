/*
 * Resolves a stored organization value, either a bare id or type|id, into an EntityPo carrying a
 * display name and a type|id string. A numeric id is first looked up as an org entity through the
 * orgManager bean. If none is found, Functions.showOrgEntities is tried for OrgTeam,
 * ExchangeAccount, Department and Account in that order, and the first non-blank name wins. Null
 * is returned when nothing resolves.
 */
package com.rentedex.ctp.form.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgUnit;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormEntityName {
	public static final String ORGENT_TYPE_ORGTEAM = "OrgTeam";  
	public static final String ORGENT_TYPE_EXCHANGEACCOUNT = "ExchangeAccount";  

	public static EntityPo getNames(String nameUnit) throws BusinessException{
		EntityPo po = null;
    	if(Strings.isBlank(nameUnit.trim())){
			return po;
		}

    	String unitName = null;
    	String unitType = null;
		if (nameUnit.indexOf("|") > -1){
            // The -1 limit keeps trailing empty parts, so Member|123 gives 123, while Member|
            // gives an empty name, which then returns null.
            unitName = nameUnit.split("\\|", -1)[1];
        } else {
        	unitName = nameUnit;
        }

		if (Strings.isNotBlank(unitName.trim())) {
			String regex = "-*\\d+(\\.\\d+)?";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(unitName);

			Long orgId = 0l;
			// The loop body runs once for each numeric run found, so a name with no digits returns
			// null. The id itself comes from parsing the whole trimmed name and stays 0 if that
			// parse fails.
			while (m.find()) {
				try {
					orgId = Long.valueOf(unitName.trim());
				} catch (Exception e) {

				}

				OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
				V3xOrgEntity entity = orgManager.getEntityOnlyById(orgId);
				if (entity != null) {

					po = new EntityPo();
					po.setAccountId(entity.getEntityType() + "|" + entity.getId());
		    		V3xOrgAccount account = orgManager.getAccountById(entity.getOrgAccountId());
		    		V3xOrgUnit orgUnit = (V3xOrgUnit) entity;
		    		if (orgUnit.getType() != null) {
						unitType = orgUnit.getType().toString();
					}

		    		// Names from the current user's account, or of Account type, are shown plain;
		    		// others get the owning account's short name appended, for example Sales(HQ).
		    		if ((entity.getOrgAccountId().longValue() == AppContext.currentAccountId()
		    				) || OrgConstants.ORGENT_TYPE.Account.toString().equals(unitType)
		    		 ) {
		    			po.setAccountName(entity.getName());
		    		} else {
		    			po.setAccountName(entity.getName() + "(" + account.getShortName() + ")");
		    		}
		    		
				} else {
					// 非 orgentity 实体类的查询
					String curName = Functions.showOrgEntities(unitName.trim(), ORGENT_TYPE_ORGTEAM, "|");
					if(Strings.isNotBlank(curName)){
						po = new EntityPo();
						po.setAccountName(curName);
						// Each fallback id reuses the parsed orgId, prefixed with the type that
						// produced the name.
						po.setAccountId(ORGENT_TYPE_ORGTEAM + "|" + orgId);
					} else {
						curName = Functions.showOrgEntities(unitName.trim(), ORGENT_TYPE_EXCHANGEACCOUNT, "|");
						if(Strings.isNotBlank(curName)){
							po = new EntityPo();
							po.setAccountName(curName);
							po.setAccountId(ORGENT_TYPE_EXCHANGEACCOUNT + "|" + orgId);
						} else {
							// 如有新增实体对象，在此添加相应查询方法
							String curDepName = Functions.showOrgEntities(unitName.trim(), "Department", "|");
							if(Strings.isNotBlank(curDepName)){
								po = new EntityPo();
								po.setAccountName(curDepName);
								po.setAccountId("Department|" + orgId);
							} else {
								// 单位实体映射
								String curAccName = Functions.showOrgEntities(unitName.trim(), "Account", "|");
								if(Strings.isNotBlank(curAccName)){
									po = new EntityPo();
									po.setAccountName(curAccName);
									po.setAccountId("Account|" + orgId);
								}
							}
							
							
						}	
					}
				}
			}

		}
		return po;
	}
}
