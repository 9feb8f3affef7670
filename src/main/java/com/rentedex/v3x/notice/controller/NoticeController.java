/*
 * Spring MVC controller that fills three notice views. noticeView and noticeEdit load the notice
 * for a boardId parameter, turn its line breaks into <br/> tags for HTML, and put it in the model.
 * footerInfoEdit loads a notice by a digits-only noticeId for the footer edit view. A bad noticeId
 * leaves the model value null, while a bad boardId queries board 0.
 */
package com.rentedex.v3x.notice.controller;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.util.Strings;
import com.rentedex.v3x.notice.domain.Notice;
import com.rentedex.v3x.notice.manager.NoticeManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.web.servlet.ModelAndView;

/**
 * <p/>
 * 类描述：公告
 *
 */
public class NoticeController extends BaseController {

    private NoticeManager noticeManager;

    public void setNoticeManager(NoticeManager noticeManager) {
        this.noticeManager = noticeManager;
    }

    public ModelAndView noticeView(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("notice/noticeView");
        // NumberUtils.toLong gives 0 for a missing or non-numeric boardId, so board 0 is queried
        // instead of the request failing.
        Long boardId = NumberUtils.toLong(request.getParameter("boardId"));
        Notice notice = this.noticeManager.getByBoardId(boardId);
        if (null != notice) {
            // The <br/> form is written back into the same notice object that goes into the model.
            notice.setParamValue(replaceLine(notice));
        }
        mav.addObject("notice", notice);
        return mav;
    }

    public ModelAndView noticeEdit(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("notice/noticeEdit");
        Long boardId = NumberUtils.toLong(request.getParameter("boardId"));
        Notice notice = this.noticeManager.getByBoardId(boardId);
        if (null != notice) {
            notice.setParamValue(replaceLine(notice));
        }
        mav.addObject("notice", notice);
        return mav;
    }

    /**
     * 单位首页编辑底部信息
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView footerInfoEdit(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Notice notice = null;
        ModelAndView mav = new ModelAndView("notice/footerInfo");
        String noticeId = request.getParameter("noticeId");
        // A missing or non-numeric noticeId skips the lookup, so the view gets a null notice.
        if (Strings.isNotBlank(noticeId) && Strings.isDigits(noticeId)) {
        	notice = this.noticeManager.getNoticeById4Footer(noticeId);
        }
        mav.addObject("notice", notice);
        return mav;
    }

    /**
     * Returns "" for a null notice or for null or empty text.
     */
    private String replaceLine(Notice notice) {
        if (notice == null) {
            return "";
        }
        String text = notice.getParamValue();

        if (text == null || "".equals(text)) {
            return "";
        }

        // \r\n has to be replaced before the lone \r and \n passes. Otherwise each Windows line
        // break would become two tags: "a\r\nb" would turn into "a<br/><br/>b" instead of
        // "a<br/>b".
        if (text.indexOf("\r\n") > -1) {
            text = text.replace("\r\n", "<br/>");
        }

        // Any lone \r left over, and then any lone \n, is each turned into one tag.
        if (text.indexOf("\r") > -1) {
            text = text.replace("\r", "<br/>");
        }

        if (text.indexOf("\n") > -1) {
            text = text.replace("\n", "<br/>");
        }

        return text;
    }

}
