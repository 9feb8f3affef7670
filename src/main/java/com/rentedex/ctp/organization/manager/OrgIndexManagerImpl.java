package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.constants.CustomizeConstants;
import com.rentedex.ctp.common.customize.manager.CustomizeManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The entities a member selected lately (Spring bean orgIndexManager), kept in the member's
 * customisation "org_recent" as "Type|id,Type|id", the newest first.
 */
public class OrgIndexManagerImpl implements OrgIndexManager {

	private OrgManager orgManager;
	private CustomizeManager customizeManager;

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setCustomizeManager(CustomizeManager customizeManager) {
		this.customizeManager = customizeManager;
	}

	/** The valid recent entities of the type (members when type is blank); all of them or only the first. */
	public List<V3xOrgEntity> getRecentData(Long memberId, String type, boolean firstOnly) throws BusinessException {
		String wanted = type == null || type.trim().length() == 0 ? "Member" : type;
		List<V3xOrgEntity> result = new ArrayList<V3xOrgEntity>();
		String saved = customizeManager.getCustomizeValue(memberId, CustomizeConstants.ORG_RECENT);
		for (String s : saved == null ? new String[0] : saved.split(",")) {
			String[] p = s.split("\\|");
			if (p.length >= 2 && wanted.equals(p[0])) {
				V3xOrgEntity e = orgManager.getEntity(p[0], Long.valueOf(p[1]));
				if (e != null && e.isValid()) {
					result.add(e);
					if (firstOnly) {
						break;
					}
				}
			}
		}
		return result;
	}

	/** Puts the entities ("Type|id,Type|id") in front of the member's recent ones. */
	public void saveCustomOrgRecent(Long memberId, String typeAndIds) throws BusinessException {
		Set<String> all = new LinkedHashSet<String>();
		for (String s : typeAndIds.split(",")) {
			if (s.trim().length() > 0) {
				all.add(s.trim());
			}
		}
		String saved = customizeManager.getCustomizeValue(memberId, CustomizeConstants.ORG_RECENT);
		for (String s : saved == null ? new String[0] : saved.split(",")) {
			if (s.trim().length() > 0) {
				all.add(s.trim());
			}
		}
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (String s : all) {
			if (n++ == CustomizeConstants.DEFAULT_RECENT_CAPACITY) {
				break;
			}
			sb.append(sb.length() > 0 ? "," : "").append(s);
		}
		customizeManager.saveOrUpdateCustomize(memberId, CustomizeConstants.ORG_RECENT, sb.toString());
	}
}
