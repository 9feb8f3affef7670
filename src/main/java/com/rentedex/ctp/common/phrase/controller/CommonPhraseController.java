/*
 * Serves the system common phrase pages for account administrators and the plain personal phrase
 * pages. systemFrame lists type 1 phrases for the administrator's login account.
 * updateOrAddSysPhrase and deleteSysPhrase read JSON parameters, write through the phrase manager,
 * and then redirect back to systemFrame so the list reloads. The personal handlers return fixed
 * views, and only the detail page loads a phrase by the objId parameter.
 */
package com.rentedex.ctp.common.phrase.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.phrase.manager.CommonPhraseManager;
import com.rentedex.ctp.common.phrase.po.CommonPhrase;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;

public class CommonPhraseController extends BaseController {

	private static Log log = LogFactory.getLog(CommonPhraseController.class);

	private CommonPhraseManager phraseManager;

	public void setPhraseManager(CommonPhraseManager phraseManager) {
		this.phraseManager = phraseManager;
	}

  /**
   * 系统常用语设置
   * @param request request
   * @param response response
   * @return ModelAndView
   * @throws Exception 抛出异常
   */
  @CheckRoleAccess(roleTypes = {OrgConstants.Role_NAME.AccountAdministrator})
	public ModelAndView systemFrame(HttpServletRequest request, HttpServletResponse response) throws Exception {

		User user = AppContext.getCurrentUser();

		// 获得系统常用语

		Map map = new HashMap();
		// Type 1 is the same value updateOrAddSysPhrase stamps on the phrases it writes, and the
		// list is limited to the administrator's login account.
		map.put("type", Integer.parseInt("1"));
		map.put("accountId", user.getLoginAccount());
		FlipInfo fi = phraseManager.getAll(new FlipInfo(),map);// 获得所有常用语

		// The page reads the paged result under the attribute name "ffflexme3" and its total under
		// "dataCount".
		request.setAttribute("ffflexme3", fi);
		request.setAttribute("dataCount",fi.getDataCount());

		return new ModelAndView("common/phrase/systemphraseset");
	}

  /**
   * 添加或更新系统常用语
   * @param request request
   * @param response response
   * @return ModelAndView
   * @throws Exception 抛出异常
   */
  @CheckRoleAccess(roleTypes = {OrgConstants.Role_NAME.AccountAdministrator})
	public ModelAndView updateOrAddSysPhrase(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		User currentUser = AppContext.getCurrentUser();
	
		// In the JSON parameters, "s" holds the phrase id and "txtPhrase" holds its text.
		Map params = ParamUtil.getJsonParams();

		String pId = (String) params.get("s");
		String pcontent = (String) params.get("txtPhrase");

		CommonPhrase c = new CommonPhrase();
		Date date = new Date();
		c.setUpdateDate(date);
		c.setMemberId(currentUser.getId());
		c.setAccountId(currentUser.getLoginAccount());
		c.setType(1);// 常用语
		// Empty or missing text saves nothing but still redirects. A non-empty id updates that
		// phrase, and no id creates a new one with a fresh id and a creation date.
		if (null != pcontent && !"".equals(pcontent)) {
			if (null != pId && !"".equals(pId)) {
				c.setId(Long.valueOf(pId));
				c.setContent(pcontent);
				// The object is built fresh here, so on update it carries the id, text, member,
				// account, type and update date but no creation date.
				phraseManager.update(c);
			} else {
				c.setIdIfNew();
				c.setContent(pcontent);
				c.setCreateDate(date);
				phraseManager.save(c);
			}
		}

		// Redirects to systemFrame rather than rendering a view, so the reloaded list shows the
		// change.
		return redirectModelAndView("/phrase/phrase.do?method=systemFrame");
	}

  /**
   * 删除多个常用语
   * @param request 请求
   * @param response 响应
   * @return ModelAndView
   * @throws Exception 抛出异常
   */
  @CheckRoleAccess(roleTypes = {OrgConstants.Role_NAME.AccountAdministrator})
	public ModelAndView deleteSysPhrase(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Map params = ParamUtil.getJsonParams();
		// The raw "s" string goes straight to deleteAll without being parsed here.
		String pId = (String) params.get("s");
		phraseManager.deleteAll(pId);
		return redirectModelAndView("/phrase/phrase.do?method=systemFrame");
	}

  /**
   * 跳到常用语设置
   * @param request request
   * @param response response
   * @return ModelAndView
   * @throws Exception 抛出异常
   */
  public ModelAndView turntophrase(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// Returns the phrase settings view only; the request is not read.
		return new ModelAndView("common/phrase/commonphraseset");
	}

  /**
   * 显示个人常用语设置页面
   * @param request request
   * @param response response
   * @return ModelAndView
   * @throws Exception 抛出异常
   */
  public ModelAndView gotolistpage(HttpServletRequest request,HttpServletResponse response) throws Exception {

		// Returns the personal phrase list view; its data is not loaded here.
		return new ModelAndView("common/phrase/personalphraselist");
	}

  /**
   * 功能：打开个人常用语详情
   *
   * @param request  请求
   * @param response 响应
   * @return ModelAndView
   * @throws Exception 抛出异常
   */
  public ModelAndView openPersonalPhraseDetail(HttpServletRequest request, HttpServletResponse response) throws Exception {
    ModelAndView modelAndView = new ModelAndView("common/phrase/personalPhraseDetail");
    String _objId = request.getParameter("objId");
    modelAndView.addObject("objId",_objId);
    // objId is always passed back to the page, but the phrase text is looked up only when objId is
    // not blank. A non-numeric objId makes Long.valueOf throw.
    if(Strings.isNotBlank(_objId)){
      CommonPhrase commonPhrase = phraseManager.get(Long.valueOf(_objId));
      String cc = commonPhrase.getContent();
      modelAndView.addObject("objContent",cc);
    }
    return modelAndView;
  }
}
