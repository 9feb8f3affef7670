/*
 * Publishes one portal portlet, "OverAffair", in the common category, linking to the overdue view
 * of the pending list. getData builds a new layout on every call, so changes CollaborationCategory
 * makes to a returned layout do not carry into later calls. getDataCount counts the current user's
 * overdue pending affairs across eleven application categories and takes the user's agent settings
 * into account. Both permission checks always return true, so the resource code F01_listPending is
 * what restricts access.
 */
package com.rentedex.ctp.portal.portlet;

import com.rentedex.apps.agent.bo.AgentModel;
import com.rentedex.apps.agent.utils.AgentUtil;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.bo.AffairCondition;
import com.rentedex.ctp.common.affair.bo.AffairCondition.SearchCondition;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.portal.portlet.PortletConstants.PortletCategory;
import com.rentedex.ctp.portal.portlet.PortletConstants.PortletSize;
import com.rentedex.ctp.portal.portlet.PortletConstants.UrlType;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * @describe:  门户挂件-超期未办
 *
 **/
public class CollaborationOverPortlet implements BasePortlet {

	/**
	 * Must be injected before getDataCount runs.
	 */
	private AffairManager affairManager;

	public void setAffairManager(AffairManager affairManager) {
		this.affairManager = affairManager;
	}

	@Override
	public String getId() {
		return "CollaborationOverPortlet";
	}

	@Override
	public List<ImagePortletLayout> getData() {
		List<ImagePortletLayout> layouts = new ArrayList<ImagePortletLayout>();
		ImagePortletLayout portlets = new ImagePortletLayout();
		portlets.setPortletId("OverAffair");
		portlets.setResourceCode("F01_listPending");
		portlets.setPluginId("");
		// The fixed portletName is replaced by the category's localization of the displayName key.
		portlets.setPortletName("超期事项");
		portlets.setDisplayName("collaboration.portal.remind.verdue");
		portlets.setCategory(PortletCategory.common.name());
		portlets.setPortletUrl("/collaboration/pending.do?method=morePending&currentPanel=sources&ordinal=1&myRemind=overTime");
		portlets.setPortletUrlType(UrlType.workspace.name());
		portlets.setSize(PortletSize.middle.ordinal());
		portlets.setOrder(67);
		portlets.setNeedNumber(1);
		List<ImageLayout> images = new ArrayList<ImageLayout>();
		ImageLayout image = new	ImageLayout();
		image.setImageTitle("collaboration.portal.remind.verdue");
		image.setImageUrl("d_todoevent.png");
		images.add(image);
		portlets.setImageLayouts(images);
		layouts.add(portlets);
		return layouts;
	}

	/**
	 * Compares against a new list from getData, so the result is a fresh object or null.
	 */
	public ImagePortletLayout getPortlet(String portletId){
		List<ImagePortletLayout> layouts = this.getData();
		if(Strings.isNotEmpty(layouts)){
			for(ImagePortletLayout layout : layouts){
				if(portletId.equals(layout.getPortletId())){
					return layout;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int getDataCount(String portletId){
		// Pending state, restricted to the eleven categories listed, with the overTime search
		// added.
		AffairCondition condition = new AffairCondition(AppContext.getCurrentUser().getId(), StateEnum.col_pending, new ApplicationCategoryEnum[]{
				ApplicationCategoryEnum.collaboration,
				ApplicationCategoryEnum.edoc,
				ApplicationCategoryEnum.meeting,
				ApplicationCategoryEnum.bulletin,
				ApplicationCategoryEnum.news,
				ApplicationCategoryEnum.inquiry,
				ApplicationCategoryEnum.office,
				ApplicationCategoryEnum.info,
				ApplicationCategoryEnum.meetingroom,
				ApplicationCategoryEnum.edocRecDistribute,
				ApplicationCategoryEnum.infoStat
		});
		condition.addSearch(SearchCondition.overTime, null, null);
        Object[] agentObj = AgentUtil.getUserAgentToMap(condition.getMemberId());
    	// AgentUtil returns a pair: element 0 is the agent flag and element 1 is the agent map
    	// keyed by integer.
    	boolean agentToFlag = (boolean) agentObj[0];
    	@SuppressWarnings("unchecked")
		Map<Integer, List<AgentModel>> ma = (Map<Integer, List<AgentModel>>) agentObj[1];
    	condition.setAgent(agentToFlag, ma);
		return condition.getPendingCount(affairManager);
	}

	@Override
	public boolean isAllowDataUsed(String portletId) {
		return true;
	}

	@Override
	public boolean isAllowUsed() {
		return true;
	}

}
