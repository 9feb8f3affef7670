package com.rentedex.v3x.guestbook;

import java.util.List;

import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.v3x.guestbook.domain.LeaveWord;
import com.rentedex.v3x.guestbook.domain.LeaveWordVo;

/**
 * Renders guestbook messages for the portal board sections.
 */
public final class GuestbookUtils {

	private GuestbookUtils() {
	}

	/**
	 * One message as an HTML block: avatar, author, time and text, then its replies indented below
	 * it. The element ids carry the section's suffix (idflag) and the message's place (indexShow).
	 */
	public static String leaveWord2HTML(LeaveWordVo vo) {
		LeaveWord word = vo.getLeaveWord();
		StringBuilder html = new StringBuilder();
		html.append("<div class=\"leaveWordItem\" id=\"leaveWord").append(word.getIdflag()).append('_')
				.append(word.getIndexShow()).append("\">");
		appendWord(html, word, "leaveWordMain");
		List<LeaveWord> replies = vo.getSubLeaveWord();
		if (vo.isHasNodes() && replies != null) {
			html.append("<div class=\"leaveWordReplies\">");
			for (LeaveWord reply : replies) {
				if (reply != null) {
					appendWord(html, reply, "leaveWordReply");
				}
			}
			html.append("</div>");
		}
		html.append("</div>");
		return html.toString();
	}

	private static void appendWord(StringBuilder html, LeaveWord word, String cssClass) {
		html.append("<div class=\"").append(cssClass).append("\" leaveWordId=\"").append(word.getId()).append("\">");
		if (word.getUrlImage() != null) {
			html.append("<img class=\"leaveWordAvatar\" src=\"").append(Functions.toHTML(word.getUrlImage())).append("\"/>");
		}
		html.append("<span class=\"leaveWordAuthor\">")
				.append(Functions.toHTML(word.getCreatorId() == null ? "" : Functions.showMemberName(word.getCreatorId())))
				.append("</span>");
		html.append("<span class=\"leaveWordTime\">")
				.append(word.getCreateTime() == null ? "" : Datetimes.formatDatetimeWithoutSecond(word.getCreateTime()))
				.append("</span>");
		html.append("<div class=\"leaveWordContent\">").append(Functions.toHTML(word.getContent() == null ? "" : word.getContent()))
				.append("</div></div>");
	}
}
