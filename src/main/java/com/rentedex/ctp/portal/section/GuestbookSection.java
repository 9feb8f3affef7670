/*
 * Renders the guestbook portlet as an HTML block: projection works out which organization entity
 * the current space's messages belong to, loads that entity's leave words and their replies from
 * GuestbookManager, and joins their HTML with hidden inputs and a script call. A random numeric
 * tag made on each call links the container div, the hidden inputs, each leave word and the
 * bottom-button JavaScript, so several instances on one page keep distinct element ids. When
 * loading fails, the error is logged and the section shows an empty message container instead of
 * failing.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.i18n.ResourceBundleUtil;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.HtmlTemplete;
import com.rentedex.ctp.portal.section.util.SectionUtils;
import com.rentedex.ctp.portal.util.Constants;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.util.Strings;
import com.rentedex.v3x.guestbook.GuestbookUtils;
import com.rentedex.v3x.guestbook.domain.LeaveWord;
import com.rentedex.v3x.guestbook.domain.LeaveWordVo;
import com.rentedex.v3x.guestbook.manager.GuestbookManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GuestbookSection  extends BaseSectionImpl {
	private final static Log log = LogFactory.getLog(GuestbookSection.class);

	/**
	 * Injected through the setter. It supplies the section's last-modified value and loads
	 * messages and replies in projection.
	 */
	private GuestbookManager guestbookManager;

	/**
	 * Bundle base name used to look up the labels of the post and more buttons.
	 */
	private final static String GUESTBOOKRESOURCES = "com.rentedex.v3x.guestbook.resources.i18n.GuestbookResources" ;

	public void setGuestbookManager(GuestbookManager guestbookManager) {
		this.guestbookManager = guestbookManager;
	}

	@Override
	public String getId() {
		return "guestbookSection";
	}

	@Override
	public String getResolveFunction(Map<String, String> preference) {
		return "htmlTemplete";
	}

	public String getBaseName() {
		return ResourceUtil.getString("guestbook.title.message");
	}

	public String getName(Map<String, String> preference) {
		return SectionUtils.getSectionName(getBaseName(), preference);
	}

	@Override
	public Integer getTotal(Map<String, String> preference) {
		return null;
	}

	/**
	 * Passes the manager's leave-word ETag date through unchanged as the section's last-modified
	 * value.
	 */
	public Long getLastModify(Map<String, String> preference) {
		return guestbookManager.getLeaveWordETagDate();
	}

	@Override
	public String getIcon() {
		return null;
	}

	@Override
	public BaseSectionTemplete projection(Map<String, String> preference) {

		// A blank or missing space id leaves space null, so orgEntityId stays null. A non-numeric
		// id makes Long.parseLong throw.
		String spaceId = preference.get(PortletPropertyContants.PropertyName.spaceId.name());
		PortalSpaceFix space = null;
		if(Strings.isNotBlank(spaceId)){
			 space = this.getPortalApi().getSpaceFix(Long.parseLong(spaceId));
		}
		Long orgEntityId = null;
		boolean custom = false;
        if(null != space){
            // Maps the space type to the id that messages are stored under. The three custom kinds
            // and v_report use the space's own id, department uses its entity id, corporation uses
            // its account id and group uses the fixed GROUPID; any other type leaves orgEntityId
            // null. Only the custom kinds set the flag that later adds the hiddenSpace1 input and
            // custom=true to the more link.
            if(space.getType()==Constants.SpaceType.custom.ordinal()||
               space.getType()==Constants.SpaceType.public_custom_group.ordinal()||
               space.getType()==Constants.SpaceType.public_custom.ordinal()){
        		orgEntityId = space.getId();
        		custom = true;
        	}else if (space.getType() == Constants.SpaceType.department.ordinal()){
        		orgEntityId = space.getEntityId();
        	}else if(space.getType() == Constants.SpaceType.corporation.ordinal()){
        		orgEntityId = space.getAccountId();
        	}else if(space.getType() == Constants.SpaceType.group.ordinal()){
        		orgEntityId = OrgConstants.GROUPID;
        	}else if(space.getType() == Constants.SpaceType.v_report.ordinal()){
        		orgEntityId = space.getId();
        	}

        }

        int	height = this.getHeight(preference);
        List<LeaveWord> leaveWordList = new ArrayList<>();
        // On any exception the list keeps its initial empty value, so the section still renders an
        // empty container.
        try {
        	leaveWordList = guestbookManager.getLeaveWords4Space(orgEntityId, 15) ;
		} catch (Exception e1) {
			log.error("", e1);
		}

        HtmlTemplete ht = new HtmlTemplete() ;
        StringBuilder html = new StringBuilder();
        // Keeps the digits after "0." of a random double as a suffix that makes element ids unique
        // to this rendering; for example, 0.4821 gives 4821.
        String falgStr = String.valueOf(Math.random());
        falgStr = falgStr.substring(2, falgStr.length());
        html.append("<div class=\"messageReplyDiv\">" +
        			"<input id=\"messageReplyDivHidden" + falgStr + "\" name='messageReplyDivHidden' type=\"hidden\" value=\""+orgEntityId+"\"/>"+
        			"<div class=\"replyDivHidden\" id=\"replyDiv" + falgStr + "\"></div>");
        // The inner container is 10 pixels shorter than the section height, so a height of 300
        // gives 290px.
        html.append("<div id='"+falgStr+"' class='leaveMessageContainer default' style='height:" + (height - 10) + "px;'>");

        if(leaveWordList != null && !leaveWordList.isEmpty()){
        	// Tags every fetched word, replies included, with this rendering's suffix and its
        	// position in the list, and resolves the creator's avatar URL.
        	for(int i=0;i<leaveWordList.size();i++) {
                LeaveWord leaveWord=leaveWordList.get(i);
                if(leaveWord != null) {
                	leaveWord.setIdflag(falgStr) ;
                	leaveWord.setIndexShow(i) ;
                    leaveWord.setUrlImage(Functions.getAvatarImageUrl(leaveWord.getCreatorId()));
                }
            }

        	List<LeaveWordVo> leaveWordListVo = new ArrayList<>();
        	for(int j=0;j<leaveWordList.size();j++) {
                LeaveWord   leaveWordTemp = leaveWordList.get(j);
                // Only top-level words (null replyId) become view objects. Reply words are left
                // out of the top level and appear under their parent through getReplyLeaveWord
                // instead.
                if(leaveWordTemp != null) {
                    LeaveWordVo leaveWordVo = new LeaveWordVo() ;
                    if(leaveWordTemp.getReplyId() == null){
                    	 leaveWordVo.setLeaveWord(leaveWordTemp);
                    	 List<LeaveWord> leaveWordReplyList = null;
                    	 // A failed reply lookup is logged and treated as having no replies, so
                    	 // hasNodes is set false.
                    	 try {
                             leaveWordReplyList = guestbookManager.getReplyLeaveWord(leaveWordTemp.getId()) ;
						 } catch (Exception e) {
							 log.error("", e);
						 }
                         if(leaveWordReplyList != null && leaveWordReplyList.size()>0){
                        	 leaveWordVo.setHasNodes(true);
                        	 for(LeaveWord li : leaveWordReplyList){
                        	 if(li != null) {
                        		 li.setUrlImage(Functions.getAvatarImageUrl(li.getCreatorId()));
                        	 }

                        	 leaveWordVo.setSubLeaveWord(leaveWordReplyList);
                         }
                    	 }else{
                    		leaveWordVo.setHasNodes(false);
                    	 }
                    	 leaveWordListVo.add(leaveWordVo) ;
                    }
                }

            }

        	for(LeaveWordVo l : leaveWordListVo){
            html.append(GuestbookUtils.leaveWord2HTML(l));
            }
        }

		html.append("</div>");
		html.append("</div>");
		if(custom){
			html.append("<input id=\"hiddenSpace1\" name='hiddenSpace1' type=\"hidden\" value=\"custom\"/>");
		}
		// Echoes the raw space preference into the page for client scripts. initDiv then receives
		// the same suffix used for the container div id.
		html.append("<input id=\"theSpaceId\" name='theSpaceId' type=\"hidden\" value=\""+spaceId+"\"/>");
		html.append("<script type='text/javascript'>initDiv('"+falgStr+"')</script>");

		ht.setHtml(html.toString());
		ht.setModel(HtmlTemplete.ModelType.block);

		String pl = ResourceBundleUtil.getString(GUESTBOOKRESOURCES, "leaveword.issue.label");
		String more = ResourceBundleUtil.getString(GUESTBOOKRESOURCES, "leaveword.more.label");

		// The post button passes the suffix and orgEntityId to the page script. The more link
		// carries the same entity, the space id and the custom flag to the guestbook controller.
		ht.addBottomButton(pl, "javascript:showLeaveWordDiv('"+falgStr+"','"+orgEntityId+"')", null,  "sectionNewIco");
		String sectionName = SectionUtils.getSectionName("", preference);
		String moreUrl = "/guestbook.do?method=moreLeaveWordNew&departmentId="+orgEntityId+"&spaceId="+spaceId+"&custom="+custom;
		// The section name is appended only when getSectionName returns a non-empty value for an
		// empty base name. Every Java platform must support UTF-8, so the empty catch is not
		// expected to run.
		if(!"".equals(sectionName)) {
			try {
				moreUrl += ("&sectionName=" + URLEncoder.encode(sectionName, "utf-8"));
			} catch (UnsupportedEncodingException e) {
			}
		}
		ht.addBottomButton(more, moreUrl, null, "sectionMoreIco");

		ht.setDataNum(SectionUtils.getSectionCount(8, preference));
		return ht;
	}
}
