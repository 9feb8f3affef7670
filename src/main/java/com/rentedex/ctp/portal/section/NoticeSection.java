/*
 * Shows the notice of one board as an HTML fragment. projection takes the board id from the
 * preferences, loads that board's notice, turns its line breaks into br tags and resolves inline
 * attachments. Users who can manage the space also get an edit button, whose JavaScript call
 * carries escaped arguments. preHandler, getBoardId, getNewNoticeId and isSpaceManager are
 * protected hooks that subclasses can override.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.content.mainbody.handler.impl.HtmlMainbodyHandler;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.HtmlTemplete;
import com.rentedex.ctp.portal.section.util.SectionUtils;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.util.Strings;
import com.rentedex.v3x.notice.domain.Notice;
import com.rentedex.v3x.notice.manager.NoticeManager;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NoticeSection extends BaseSectionImpl {
	
	private static Log log = LogFactory.getLog(NoticeSection.class);
	private NoticeManager noticeManager;
	
	public void setNoticeManager(NoticeManager noticeManager) {
	   this.noticeManager = noticeManager;
	}

	public String getId() {
		return "noticeSection";
	}

	public String getBaseName() {
		return ResourceUtil.getString("portal.notice.label");
	}

	public String getName(Map<String, String> preference) {
		return SectionUtils.getSectionName(getBaseName(), preference);
	}

	public String getIcon() {
		return null;
	}

	public Integer getTotal(Map<String, String> preference) {
		return null;
	}

    public Long getLastModify(Map<String, String> preference) {
        return noticeManager.getNoticeETagDate();
    }
    
    public String getResolveFunction(Map<String, String> preference) {
        return "htmlTemplete";
    }

	public BaseSectionTemplete projection(Map<String, String> preference) {
		preHandler(preference);

		// 栏目数据
		String spaceType = preference.get(PortletPropertyContants.PropertyName.spaceType.name());
		String spaceId = preference.get(PortletPropertyContants.PropertyName.spaceId.name());
		String fragmentId = preference.get(PortletPropertyContants.PropertyName.entityId.name());
		String ordinal = preference.get(PortletPropertyContants.PropertyName.ordinal.name());
		String boardId = getBoardId(preference);
		
		// space是否具有管理权限
		boolean isSpaceManager = isSpaceManager(spaceId, preference);
		
		// 公告内容
		HtmlTemplete h = new HtmlTemplete();
		// Starts empty so a board without a notice renders as blank content.
		h.setHtml("");
		
		// The board id must be a decimal number.
		Notice notice = noticeManager.getByBoardId(Long.parseLong(boardId));
		if (null != notice) {
			// The converted text is stored back on the notice object before inline attachments are
			// replaced.
			notice.setParamValue(replaceLine(notice));
			h.setHtml(HtmlMainbodyHandler.replaceInlineAttachment(notice.getParamValue()));
		}
		h.setPermission(isSpaceManager);
		
		// 空间管理员可编辑公告
		if (isSpaceManager) {
			String bbsLabel = ResourceUtil.getString("post.content");
	        String newNoticeId = getNewNoticeId(preference);
			// Each value goes inside a single-quoted JavaScript string in a javascript: link, so
			// it passes through jsArg first.
			h.addBottomButton(bbsLabel, "javascript:showNotice('"+jsArg(spaceType)+"', '"+jsArg(spaceId)+"', '"+jsArg(fragmentId)+"', '"+jsArg(ordinal)+ "', '" + jsArg(newNoticeId)+"','"+this.getId()+"')", null, "sectionNewIco");
		}

		return h;
	}
	
	protected void preHandler(Map<String, String> preference) {
	}

	private static String jsArg(String value) {
		// Escapes quotes, backslashes and other special characters for a JavaScript string. It
		// also encodes % as \x25, so the browser's percent-decoding of a javascript: URL cannot
		// turn it into other characters. A null argument stays null.
		return value == null ? null : StringEscapeUtils.escapeEcmaScript(value).replace("%", "\\x25");
	}
	
	protected String getNewNoticeId(Map<String, String> preference) {
		return preference.get(PortletPropertyContants.PropertyName.singleBoardId.name());
	}
	
	protected String getBoardId(Map<String, String> preference) {
		return preference.get(PortletPropertyContants.PropertyName.singleBoardId.name());
	}
	
	protected boolean isSpaceManager(String spaceId, Map<String, String> preference) {
        User user = AppContext.getCurrentUser();
        boolean isSpaceManager = false;
        
        try {
			// The user manages the space when its id is among the ids returned here. A blank or
			// non-numeric spaceId converts to 0.
			List<Long> spaceFixs = getPortalApi().getCanManagerSpace(user.getId());
	        
	        if (Strings.isNotEmpty(spaceFixs)) {
            	for (Long s : spaceFixs) {
            		if (s.equals(NumberUtils.toLong(spaceId))) {
            			isSpaceManager = true;
            			break;
            		}
            	}
            }
		} catch (Exception e) {
			// Any failure here is logged and the user is treated as not a manager.
			log.error("", e);
		}
			
		return isSpaceManager;
	}
	
	private String replaceLine(Notice notice){
		if(notice == null)return "";
		String text =notice.getParamValue();
		if(text==null || "".equals(text))return "";
		
		// CRLF is replaced first so it becomes one br tag rather than two; for example, "a\r\nb"
		// becomes "a<br/>b".
		if (text.indexOf("\r\n") > -1) {
			text = text.replace("\r\n", "<br/>");
		}
		if (text.indexOf("\r") > -1) {
			text = text.replace("\r", "<br/>");
		}
		if (text.indexOf("\n") > -1) {
			text = text.replace("\n", "<br/>");
		}
		return text;
	}
}
