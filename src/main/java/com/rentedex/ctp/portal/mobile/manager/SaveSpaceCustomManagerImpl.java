/*
 * Appends one mobile-space entry to every customization record stored for a portal, then hands
 * each changed record to the inherited batching machinery for persistence. saveSpaceCustom loads
 * the records, rewrites each record's JSON list with the new entry and queues the record through
 * addTask. doBatch is the persistence side of that queue: the AsynchronousBatchTask base passes it
 * batches of queued records, and it saves each one. The injected CustomizeManager must be set
 * before saveSpaceCustom is called.
 */
package com.rentedex.ctp.portal.mobile.manager;

import com.rentedex.ctp.common.customize.manager.CustomizeManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.customize.CtpCustomize;
import com.rentedex.ctp.common.task.AsynchronousBatchTask;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SaveSpaceCustomManagerImpl extends AsynchronousBatchTask<CtpCustomize> implements SaveSpaceCustomManager{
    private final Log  log = LogFactory.getLog(SaveSpaceCustomManagerImpl.class);

    private CustomizeManager customizeManager;
	public void setCustomizeManager(CustomizeManager customizeManager) {
		this.customizeManager = customizeManager;
	}

	/**
	 * Saves or updates each queued record one at a time through DBAgent, in the order the batch
	 * lists them.
	 */
	@Override
	protected void doBatch(List<CtpCustomize> batch) {
        for (CtpCustomize c : batch) {
            DBAgent.saveOrUpdate(c);
        }
	}


	@Override
	public void saveSpaceCustom(String portalId, PortalSpaceFix space) {
		// Every customization stored under the key member_mobile_space_<portalId> receives the new
		// entry; for portal 7 the key is member_mobile_space_7.
		List<CtpCustomize> customs = customizeManager.getCustomizeByKey("member_mobile_space_"+portalId);
		// When the lookup yields no records, nothing is queued and doBatch sees no work from this
		// call.
		if(Strings.isEmpty(customs)){
			return;
		}
		Map<String, String> m = new HashMap<String, String>();
		// All stored values are strings: id and type are concatenated with "", so id 42 becomes
		// "42", and the name is resolved through ResourceUtil before storage.
		m.put("spaceId", space.getId()+"");
		m.put("spaceName", ResourceUtil.getString(space.getSpacename()));
		m.put("iconUrl", space.getSpaceIcon());
		m.put("spacePath", space.getPath());
		m.put("spaceType", space.getType()+"");
		for(CtpCustomize c : customs){
			// cvalue must hold a JSON array. The entry is appended at the end without checking
			// whether the space is already listed, then the whole list is serialized back.
			List<Map<String, String>> l = JSONUtil.parseJSONString(c.getCvalue(), List.class);
			l.add(m);
			c.setCvalue(JSONUtil.toJSONString(l));
			// Only queues the record; it reaches the database when the base class passes it to
			// doBatch.
			super.addTask(c);
		}
		
	}
	

}
