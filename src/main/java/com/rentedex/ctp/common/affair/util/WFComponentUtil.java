package com.rentedex.ctp.common.affair.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.template.util.TemplateUtil;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.Strings;

/**
 * 流程组件（栏目、督办、跟踪、模板审批）共用的显示与页面小工具。
 */
public class WFComponentUtil {

	private WFComponentUtil() {
	}

	/**
	 * 列表中显示的标题：重复发起的前缀，标题，每个转发人一个转发后缀；length 大于 0 时按它截断。
	 * 代理处理时（isProxy）在后面注明代理人；toHtml 时转义 HTML。
	 */
	public static String showSubject(String subject, String forwardMember, Integer resentTime, Boolean isProxy,
			int length, String proxyName, boolean toHtml) {
		String s = mergeSubjectWithForwardMembers(subject, forwardMember, resentTime, null, length);
		if (Boolean.TRUE.equals(isProxy) && Strings.isNotBlank(proxyName)) {
			s = s + "(" + proxyName + ")";
		}
		return toHtml ? Strings.toHTML(s) : s;
	}

	/**
	 * 把重复发起次数与转发人（逗号分隔的人员ID）并入标题；length 大于 0 时截断到该长度，
	 * proxyName 不为空时注明代理人。
	 */
	public static String mergeSubjectWithForwardMembers(String subject, String forwardMember, Integer resentTime,
			String proxyName, int length) {
		StringBuilder sb = new StringBuilder();
		if (resentTime != null && resentTime > 0) {
			sb.append(ResourceUtil.getString("collaboration.new.repeat.label", resentTime));
		}
		if (subject != null) {
			sb.append(subject);
		}
		if (Strings.isNotBlank(forwardMember)) {
			for (String m : forwardMember.split(",")) {
				if (Strings.isDigits(m.trim())) {
					sb.append(ResourceUtil.getString("collaboration.forward.subject.suffix",
							OrgHelper.showMemberName(Long.valueOf(m.trim()))));
				}
			}
		}
		if (Strings.isNotBlank(proxyName)) {
			sb.append("(").append(proxyName).append(")");
		}
		String s = sb.toString();
		return length > 0 ? Strings.getSafeLimitLengthString(s, length, "...") : s;
	}

	/** 时间按 pattern 显示；无时间时为空串 */
	public static String getDateTime(Date date, String pattern) {
		return date == null ? "" : Datetimes.format(date, pattern);
	}

	/** 事项的处理期限，无期限时为空串 */
	public static String getDeadLineName(Date deadline) {
		return deadline == null ? "" : Datetimes.formatDatetimeWithoutSecond(deadline);
	}

	/** 事项不能再处理的原因 */
	public static String getErrorMsgByAffair(CtpAffair affair) {
		return AffairUtil.getErrorMsgByAffair(affair);
	}

	/** 正文类型是否为表单 */
	public static boolean isForm(String bodyType) {
		return TemplateUtil.isForm(bodyType);
	}

	/** 当前用户是否有这一资源（菜单）的权限 */
	public static boolean checkByReourceCode(String resourceCode) {
		return AppContext.hasResourceCode(resourceCode);
	}

	/** 向页面输出提示并关闭窗口的脚本 */
	public static void webAlertAndClose(HttpServletResponse response, String msg) throws IOException {
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.println("<script>");
		out.println("alert(\"" + Strings.escapeJavascript(msg) + "\");");
		out.println("window.close();");
		out.println("</script>");
		out.flush();
	}
}
