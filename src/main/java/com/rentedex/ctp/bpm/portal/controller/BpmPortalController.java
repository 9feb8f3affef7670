/*
 * Renders the process-management portal home page. index sets the response encoding, picks the
 * bpmPortalIndex view and hands the model to bpmPortalCommonControl. That method fills the model
 * with the current user's portal menus, the menu visibility flags, the user's cooperation-work
 * space id and the portal object. Menu data come from BpmPortalManager and space data from
 * PortalApi. Both are injected through setters and used without null checks, so they must be set
 * before index is called.
 */
package com.rentedex.ctp.bpm.portal.controller;

import com.rentedex.ctp.bpm.portal.manager.BpmPortalManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.api.PortalApi;
import com.rentedex.ctp.portal.engine.model.VPortalObj;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.util.Constants;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;

/**
 * 流程管理中心首页
 */
public class BpmPortalController extends BaseController {
    private final static Log LOGGER = LogFactory.getLog(BpmPortalController.class);

    private BpmPortalManager bpmPortalManager;

    private PortalApi portalApi;

    public void setBpmPortalManager(BpmPortalManager bpmPortalManager) {
        this.bpmPortalManager = bpmPortalManager;
    }

    public void setPortalApi(PortalApi portalApi) {
        this.portalApi = portalApi;
    }

    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {

        // The encoding is set before the view is built, so the rendered page is sent as UTF-8.
        response.setContentType("text/html;charset=UTF-8");

        ModelAndView modelAndView = new ModelAndView("common/bpm/portal/bpmPortalIndex");
        User user = AppContext.getCurrentUser();

        bpmPortalCommonControl(user, modelAndView);

        // The menu parameter is copied into the model unchanged and without checks; when the
        // request lacks it, the model gets null.
        String menu = request.getParameter("menu");
        modelAndView.addObject("menu", menu);
        return modelAndView;
    }


    private void bpmPortalCommonControl(User user, ModelAndView modelAndView) throws BusinessException {
        List<PrivMenuBO> menus = bpmPortalManager.getMenusOfMember(user);
        // menuControl removes some entries from this same list in place, so the menus object added
        // to the model below already holds the filtered list.
        Map<String, String> showMenuControl = bpmPortalManager.menuControl(menus);

        modelAndView.addObject("menus", menus);
        modelAndView.addObject("showMenuControl", showMenuControl);

        // Looks up the user's fixed space of the cooperation_work type, keyed by that enum's
        // ordinal plus login account and user id. spaceId is added only when a space is found, so
        // the view must handle its absence.
        PortalSpaceFix portalSpaceFix = portalApi.getPortalSpaceFixByTypeAndUser(Constants.SpaceType.cooperation_work.ordinal(), user.getLoginAccount(), user.getId());
        if (portalSpaceFix != null) {
            modelAndView.addObject("spaceId", portalSpaceFix.getId());
        }
        VPortalObj vPortalObj = portalApi.getVPortalObj(user);
        // vPortalObj is likewise added only when non-null.
        if (vPortalObj != null) {
            modelAndView.addObject("vPortalObj", vPortalObj);
        }
    }
}
