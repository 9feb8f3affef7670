package com.rentedex.ctp.common.taglibs.functions;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import org.apache.commons.logging.Log;
import org.springframework.beans.BeanUtils;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.web.util.WebUtil;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.bo.V3xOrgTeam;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.util.Strings;
import com.rentedex.v3x.worktimeset.manager.WorkTimeManager;

/**
 * 页面与代码共用的函数：人员、部门、单位等组织实体的名称（交给 OrgHelper/OrgManager；取不到时为空串并记日志），
 * 以及链接的后缀（资源版本、CSRF 令牌）和系统版本标志。
 */
public final class Functions {
	private static final Log log = CtpLogFactory.getLog(Functions.class);

	/** 会话中 CSRF 令牌的属性名，也是链接中的参数名 */
	public static final String CSRF_TOKEN = "CSRFTOKEN";

	/** 本次启动的资源版本号：静态资源链接带上它，重启后浏览器取新的 */
	private static final String RES_VERSION = Long.toString(System.currentTimeMillis(), 36);

	private Functions() {
	}

	private static String name(V3xOrgEntity e) {
		return e == null ? "" : e.getName();
	}

	public static V3xOrgMember getMember(Long memberId) {
		return OrgHelper.getMember(memberId);
	}

	public static V3xOrgDepartment getDepartment(Long id) {
		try {
			return id == null ? null : OrgHelper.getOrgManager().getDepartmentById(id);
		} catch (BusinessException e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	public static V3xOrgAccount getAccount(Long id) {
		try {
			return id == null ? null : OrgHelper.getOrgManager().getAccountById(id);
		} catch (BusinessException e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	public static V3xOrgPost getPost(Long id) {
		try {
			return id == null ? null : OrgHelper.getOrgManager().getPostById(id);
		} catch (BusinessException e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	public static V3xOrgLevel getLevel(Long id) {
		try {
			return id == null ? null : OrgHelper.getOrgManager().getLevelById(id);
		} catch (BusinessException e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	public static String showMemberName(Long memberId) {
		return name(getMember(memberId));
	}

	public static String showMemberName(V3xOrgMember member) {
		return name(member);
	}

	public static String showMemberNameOnly(Long memberId) {
		return showMemberName(memberId);
	}

	public static String getAvatarImageUrl(Long memberId) {
		return OrgHelper.getAvatarImageUrl(memberId);
	}

	public static String showDepartmentName(Long deptId) {
		return name(getDepartment(deptId));
	}

	public static String showOrgAccountName(Long accountId) {
		return name(getAccount(accountId));
	}

	public static String getAccountShortName(Long accountId) {
		V3xOrgAccount a = getAccount(accountId);
		return a == null ? "" : Strings.isNotBlank(a.getShortName()) ? a.getShortName() : a.getName();
	}

	public static String showOrgAccountNameByMemberid(Long memberId) {
		V3xOrgMember m = getMember(memberId);
		return m == null ? "" : showOrgAccountName(m.getOrgAccountId());
	}

	public static String showOrgPostNameByMemberid(Long memberId) {
		V3xOrgMember m = getMember(memberId);
		return m == null ? "" : name(getPost(m.getOrgPostId()));
	}

	public static String showOrgPostName(Long postId) {
		return name(getPost(postId));
	}

	/** 人员的职务级别名称 */
	public static String showMemberLeave(Long memberId) {
		V3xOrgMember m = getMember(memberId);
		return m == null ? "" : name(getLevel(m.getOrgLevelId()));
	}

	/**
	 * 按工作时间显示时长：分钟数折成天（一天为当年每天的工作时长）、小时、分钟；无时长或取不到工作时间时为“－”。
	 */
	public static String showDateByWork(int minutes) {
		int dayMinutes = 0;
		try {
			User user = AppContext.getCurrentUser();
			WorkTimeManager workTimeManager = (WorkTimeManager) AppContext.getBean("workTimeManager");
			dayMinutes = workTimeManager.getEachDayWorkTime(Calendar.getInstance().get(Calendar.YEAR),
					user == null ? null : user.getLoginAccount());
		} catch (BusinessException e) {
			log.error(e.getMessage(), e);
		}
		if (minutes <= 0 || dayMinutes <= 0) {
			return "\uff0d";
		}
		int day = minutes / dayMinutes;
		int hour = minutes % dayMinutes / 60;
		int minute = minutes % dayMinutes % 60;
		return ResourceUtil.getString("collaboration.date.display", day > 0 ? day : "", day > 0 ? 1 : 0,
				hour > 0 ? hour : "", hour > 0 ? 1 : 0, minute > 0 ? minute : "", minute > 0 ? 1 : 0);
	}

	public static String getTeamName(Long teamId) {
		try {
			V3xOrgTeam t = teamId == null ? null : OrgHelper.getOrgManager().getTeamById(teamId);
			return name(t);
		} catch (BusinessException e) {
			log.error(e.getMessage(), e);
			return "";
		}
	}

	private static String separator() {
		String s = ResourceUtil.getString("common.separator.label");
		return "common.separator.label".equals(s) ? "、" : s;
	}

	/** "类型|id,类型|id" 中各实体的名称，以 separator 连接 */
	public static String showOrgEntities(String typeAndIds, String separator) {
		return OrgHelper.showOrgEntities(typeAndIds, separator);
	}

	/** 页面用：以资源 common.separator.label（缺省"、"）连接 */
	public static String showOrgEntities(String typeAndIds, PageContext pageContext) {
		return showOrgEntities(typeAndIds, separator());
	}

	/** 同一类型的各 id（逗号分隔）的名称 */
	public static String showOrgEntities(String ids, String type, String separator) {
		return OrgHelper.showOrgEntities(ids, type, separator);
	}

	/** 对象集合中由 idProperty、typeProperty 两个属性给出的实体的名称 */
	public static String showOrgEntities(Collection<?> beans, String idProperty, String typeProperty, PageContext pageContext) {
		return showOrgEntities(parseElements(beans, idProperty, typeProperty), separator());
	}

	/** 规范选人值 "类型|id,类型|id"：去掉空白和格式不对的项 */
	public static String parseElements(String typeAndIds) {
		List<String> items = new ArrayList<String>();
		if (typeAndIds != null) {
			for (String s : typeAndIds.split(",")) {
				String[] p = s.trim().split("\\|");
				if (p.length >= 2 && Strings.isNotBlank(p[0]) && Strings.isLong(p[1].trim())) {
					items.add(p[0].trim() + "|" + p[1].trim());
				}
			}
		}
		return Strings.join(items, ",");
	}

	/** 对象集合中的 typeProperty|idProperty 组成的选人值 */
	public static String parseElements(Collection<?> beans, String idProperty, String typeProperty) {
		List<String> items = new ArrayList<String>();
		if (beans != null) {
			for (Object b : beans) {
				Object id = property(b, idProperty);
				Object type = property(b, typeProperty);
				if (id != null && type != null) {
					items.add(type + "|" + id);
				}
			}
		}
		return Strings.join(items, ",");
	}

	private static Object property(Object bean, String name) {
		PropertyDescriptor pd = bean == null ? null : BeanUtils.getPropertyDescriptor(bean.getClass(), name);
		Method m = pd == null ? null : pd.getReadMethod();
		if (m == null) {
			return null;
		}
		try {
			return m.invoke(bean);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	public static String toHTML(String s) {
		return Strings.toHTML(s);
	}

	/** HTML 转义（空格、换行不转），引号转成实体 */
	public static String toHTMLWithoutSpaceEscapeQuote(String s) {
		return Strings.toHTML(s, false).replace("\"", "&quot;");
	}

	/** 静态资源链接的后缀 "?V=版本号" */
	public static String resSuffix() {
		return "?V=" + RES_VERSION;
	}

	/** 链接带上本会话的 CSRF 令牌 "&amp;CSRFTOKEN=…"；没有会话时为空串 */
	public static String csrfSuffix() {
		HttpServletRequest request = WebUtil.getRequest();
		HttpSession session = request == null ? null : request.getSession(false);
		if (session == null) {
			return "";
		}
		Object token = session.getAttribute(CSRF_TOKEN);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			session.setAttribute(CSRF_TOKEN, token);
		}
		return "&" + CSRF_TOKEN + "=" + token;
	}

	/** 系统标志 SysFlag 的值（按当前产品版本） */
	public static Object getSysFlag(String name) {
		try {
			// SysFlag is looked up by reflection, as JSONUtil does for TimeZoneUtil.
			Class<?> c = Class.forName("com.rentedex.ctp.common.flag.SysFlag");
			for (Object f : c.getEnumConstants()) {
				if (((Enum<?>) f).name().equals(name)) {
					return c.getMethod("getFlag").invoke(f);
				}
			}
		} catch (Exception e) {
			log.error("SysFlag " + name, e);
		}
		return null;
	}

	public static boolean isGroupVer() {
		return Boolean.TRUE.equals(getSysFlag("sys_isGroupVer"));
	}

	/** 当前产品版本的资源键后缀（如政务版 ".GOV"），没有时为空串 */
	public static String suffix() {
		Object s = getSysFlag("EditionSuffix");
		return s == null ? "" : s.toString();
	}

	/** OEM 资源后缀：本产品无 OEM 定制，为空串 */
	public static String oemSuffix() {
		return "";
	}

	/** 产品版本号，如 V8.1SP2（ProductVersionEnum.getCurrentVersion 的规范形式） */
	public static String getVersion() {
		try {
			// ProductVersionEnum is looked up by reflection, as SysFlag above.
			Class<?> c = Class.forName("com.rentedex.ctp.common.constants.ProductVersionEnum");
			Object v = c.getMethod("getCurrentVersion").invoke(null);
			return v == null ? "" : String.valueOf(c.getMethod("getCanonicalVersion").invoke(v));
		} catch (Exception e) {
			log.error("ProductVersionEnum", e);
			return "";
		}
	}
}
