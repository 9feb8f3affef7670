/*
 * Serves the pages for setting up, listing, editing and viewing business maps. At class level,
 * access is restricted to form administrators and business designers; linkColList and viewBizMap
 * override that. The link-setting pages resolve a BizMapLinkType from the linkType request
 * parameter through BizMapManager. They then ask it for a single item, a category list or its
 * whole item tree, and pass the result to the view. linkColList turns the condition and textfield
 * carried by link URLs into query suffixes. The map pages load a BizMapBo and hand it to the view
 * as JSON, and viewing first registers the map's auth ids with capFormManager.
 */
package com.rentedex.ctp.form.modules.bizmap.controller;

import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.form.modules.bizmap.BizMapBo;
import com.rentedex.ctp.form.modules.bizmap.BizMapLinkType;
import com.rentedex.ctp.form.modules.bizmap.manager.BizMapManager;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;

@CheckRoleAccess(roleTypes = {OrgConstants.Role_NAME.FormAdmin, OrgConstants.Role_NAME.BusinessDesigner})
public class BizMapController extends BaseController {

    private final Log LOGGER = LogFactory.getLog(BizMapController.class);
    // These collaborators are injected through the setters below; capFormManager also has a
    // getter.
    private BizMapManager bizMapManager;
    private FormManager formManager;
    private CAPFormManager capFormManager;

    public CAPFormManager getCapFormManager() {
        return capFormManager;
    }

    public void setCapFormManager(CAPFormManager capFormManager) {
        this.capFormManager = capFormManager;
    }

    public void setBizMapManager(BizMapManager bizMapManager) {
        this.bizMapManager = bizMapManager;
    }


    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }

    /**
     * 联动设置主页面
     */
    public ModelAndView linkIndex(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/bizmap/linkIndex");
        List<BizMapLinkType> linkTypes = bizMapManager.getLinkTypes();
        mav.addObject("linkTypes", linkTypes);
        String linkType = request.getParameter("linkType");
        // The tab index stays 0, the first link type, when linkType is blank or no listed type's
        // id matches.
        int showTabIndex = 0;
        if (Strings.isNotBlank(linkType)) {
            BizMapLinkType bizMapLinkType = bizMapManager.getLinkTypeById(linkType);
            for (int i = 0; i < linkTypes.size(); i++) {
                if (linkTypes.get(i).getId().equals(bizMapLinkType.getId())) {
                    showTabIndex = i;
                    break;
                }
            }
            // NumberUtils returns 0 for missing or non-numeric text, so an absent sourceType
            // arrives as 0 and absent ids arrive as 0L.
            int sourceType = NumberUtils.toInt(request.getParameter("sourceType"));
            Long sourceValue = NumberUtils.toLong(request.getParameter("sourceValue"));
            Long formAppmainId = NumberUtils.toLong(request.getParameter("formAppmainId"));
            FormAppBO bo = bizMapLinkType.getItem(sourceType, sourceValue, formAppmainId);
            // A null item, such as a deleted category, keeps linkType, linkShowType and formApp
            // out of the model, so the page opens on the chosen tab with nothing preselected.
            if (bo != null) {
                mav.addObject("linkType", linkType);
                mav.addObject("linkShowType", request.getParameter("linkShowType"));
                mav.addObject("formApp", bo);
            }
        }
        mav.addObject("showTabIndex", showTabIndex);
        return mav;
    }

    /**
     * 联动设置子页面
     */
    public ModelAndView linkFrame(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/bizmap/linkFrame");
        String linkType = request.getParameter("linkType");
        BizMapLinkType bizMapLinkType = bizMapManager.getLinkTypeById(linkType);
        // Only types with a non-blank search type get a category list. cap4FormBiz supplies its
        // own list, and edocTemplate uses government-document categories. formQuery and formReport
        // combine form and government-document categories when the edoc plugin is present. Every
        // other type gets the account's form categories.
        if(Strings.isNotBlank(bizMapLinkType.getSupportedSearchType())){
            if("cap4FormBiz".equals(linkType)){
                List<FormAppBO> formAppBOList = bizMapLinkType.getCategory();
                mav.addObject("categoryList", formAppBOList);
            }else if("edocTemplate".equals(linkType)){
                List<CtpTemplateCategory> categoryList = formManager.getGovdocCategoryListByMyAccount();
                mav.addObject("categoryList", categoryList);
            }else if(AppContext.hasPlugin("edoc") && ("formQuery".equals(linkType) || "formReport".equals(linkType))){
                List<CtpTemplateCategory> categoryList = formManager.getFormCategoryListByMyAccount();
                mav.addObject("categoryList", categoryList);
                List<CtpTemplateCategory> edocCategoryList = formManager.getGovdocCategoryListByMyAccount();
                categoryList.addAll(edocCategoryList);
                mav.addObject("categoryList", categoryList);
            } else{
                List<CtpTemplateCategory> categoryList = formManager.getFormCategoryListByMyAccount();
                mav.addObject("categoryList", categoryList);
            }
        }

        mav.addObject("bizMapLinkType", bizMapLinkType);
        return mav;
    }

    /**
     * 关联项目录树
     */
    public ModelAndView linkTree(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/bizmap/linkTree");
        String linkType = request.getParameter("linkType");
        String layoutType = request.getParameter("layoutType");
        Map params = ParamUtil.getJsonParams();
        String searchType = (String)params.get("searchType");
        String condition = (String)params.get("condition");
        String textfield = (String)params.get("textfield");

        // Only the exact searchType value admin widens the lookup. The user and account ids come
        // from the current session, not from the request.
        boolean isAll = "admin".equals(searchType);
        BizMapLinkType bizMapLinkType = bizMapManager.getLinkTypeById(linkType);
        List<FormAppBO> allList = bizMapLinkType.getItems(AppContext.currentUserId(), AppContext.currentAccountId(), isAll, condition, textfield, layoutType);

        boolean needExpan = false;
        // A non-blank condition means the tree was filtered, so the view is told to expand its
        // nodes.
        if(Strings.isNotBlank(condition) ){
            needExpan = true;
        }
        mav.addObject("needExpan",needExpan);

        // The tree list is set as a request attribute under fflinkTree rather than added to the
        // model.
        request.setAttribute("fflinkTree", allList);
        return mav;
    }

    // Replaces the class-level FormAdmin and BusinessDesigner role list with Role_NAME.NULL for
    // this method.
    @CheckRoleAccess(roleTypes = {OrgConstants.Role_NAME.NULL})
    public ModelAndView linkColList(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/bizmap/linkColList");
        String sourceType = request.getParameter("sourceType");//-1表示应用的根目录
        String condition = request.getParameter("condition");
        String textfield = request.getParameter("textfield");
        // By default textfield is passed on as template ids; -1 switches to all templates and 0 to
        // category ids. For example, sourceType 0, condition templeteCategorys and textfield 42
        // give &srcFrom=bizconfig&condition=templeteCategorys&templeteCategorys=42.
        String supSuffix = "&srcFrom=bizconfig&condition=" + condition +"&templeteIds=" + textfield;
        if("-1".equals(sourceType)){
            supSuffix = "&srcFrom=bizconfig&condition=" + condition + "&templeteAll=templeteAll";
        }else if("0".equals(sourceType)){//表单类别
            supSuffix = "&srcFrom=bizconfig&condition=" + condition + "&templeteCategorys=" + textfield;
        }
        // colSuffix passes condition and textfield through unchanged, whatever the sourceType.
        mav.addObject("colSuffix", "&srcFrom=bizconfig&condition=" + condition + "&textfield=" + textfield);
        mav.addObject("supSuffix", supSuffix);
        return mav;
    }

    public ModelAndView listBizMap(HttpServletRequest request, HttpServletResponse response) throws BusinessException
    {
        ModelAndView modelAndView = new ModelAndView("ctp/form/bizmap/bizMapList");
        // Only bizConfigId is passed on to the list page.
        modelAndView.addObject("bizConfigId", request.getParameter("bizConfigId"));
        return modelAndView;
    }

    public ModelAndView createBizMap(HttpServletRequest request, HttpServletResponse response) throws BusinessException
    {
        ModelAndView modelAndView = new ModelAndView("ctp/form/bizmap/createBizMap");
        // This shares the createBizMap view with editBizMap; isEditData false and no bizMapAndItem
        // mark the form as a new map.
        modelAndView.addObject("isEditData", false);
        modelAndView.addObject("width", request.getParameter("width"));
        modelAndView.addObject("height", request.getParameter("height"));
        modelAndView.addObject("bizConfigId", request.getParameter("bizConfigId"));
        return modelAndView;
    }

    public ModelAndView setLayout(HttpServletRequest request, HttpServletResponse response) throws BusinessException
    {
        return new ModelAndView("ctp/form/bizmap/layoutSet");
    }

    // Like linkColList, this method overrides the class-level roles with Role_NAME.NULL.
    @CheckRoleAccess(roleTypes = {OrgConstants.Role_NAME.NULL})
    public ModelAndView viewBizMap(HttpServletRequest request, HttpServletResponse response) throws BusinessException
    {
        ModelAndView modelAndView = new ModelAndView("ctp/form/bizmap/viewBizMap");
        String mapId = request.getParameter("mapId");
        // A blank mapId returns the view without bizMapAndItem.
        if (Strings.isBlank(mapId)) {
            return modelAndView;
        }
        // The map is loaded with the flag set to true here and false in editBizMap.
        BizMapBo bizMap = bizMapManager.getBizMapAndItem(NumberUtils.toLong(mapId), true);
        // The map's auth id and each FormModuleAuth id are registered with capFormManager before
        // the map is serialized to JSON for the page.
        capFormManager.addRight(bizMap.getAuthId());
        List<FormModuleAuth> authList = bizMap.getFormModuleAuthList();
        if(Strings.isNotEmpty(authList)){
            for(FormModuleAuth auth : authList){
                capFormManager.addRightId(auth.getId());
            }
        }
        modelAndView.addObject("bizMapAndItem", JSONUtil.toJSONString(bizMap));
        return modelAndView;
    }

    public ModelAndView editBizMap(HttpServletRequest request, HttpServletResponse response) throws BusinessException
    {
        ModelAndView modelAndView = new ModelAndView("ctp/form/bizmap/createBizMap");
        String mapId = request.getParameter("mapId");
        if (Strings.isBlank(mapId)) {
            return modelAndView;
        }
        // This uses the same view as createBizMap, but with isEditData true and the loaded map as
        // JSON; width, height and bizConfigId are passed through as in createBizMap.
        BizMapBo bizMap = bizMapManager.getBizMapAndItem(NumberUtils.toLong(mapId), false);
        modelAndView.addObject("bizMapAndItem", JSONUtil.toJSONString(bizMap));
        modelAndView.addObject("isEditData", true);
        modelAndView.addObject("width", request.getParameter("width"));
        modelAndView.addObject("height", request.getParameter("height"));
        modelAndView.addObject("bizConfigId", request.getParameter("bizConfigId"));
        return modelAndView;
    }
}
