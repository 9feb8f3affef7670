/*
 * REST endpoints under "biz" serve business configurations to the current user. They return the
 * list of business menus that have a configuration, one business menu with its sub-menus, ad
 * image, dashboard and indicator values, and the resource code and template ids for a menu.
 * getBusinessMenu first checks that the menu is among the user's business menus and records
 * whether a usable mobile configuration exists. convert2MobileMenu then fills the sub-menu tree
 * from either the mobile menu list or the PC menu list, keeping only menus returned by
 * checkMenuAuth, and getBusinessMenu finally prunes empty categories.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormQueryBean4Phone;
import com.rentedex.ctp.form.bean.FormQueryIndicatorBean;
import com.rentedex.ctp.form.modules.bizDashboard.BizDashboardBean;
import com.rentedex.ctp.form.modules.bizDashboard.manager.BizDashboardManager;
import com.rentedex.ctp.form.modules.business.BizConfigBean;
import com.rentedex.ctp.form.modules.business.BizConfigMobileBean;
import com.rentedex.ctp.form.modules.business.BizConfigMobileMenuBean;
import com.rentedex.ctp.form.modules.business.BusinessManager;
import com.rentedex.ctp.form.modules.business.CtpBizConfigItem;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.privilege.manager.PrivilegeManager;
import com.rentedex.ctp.privilege.manager.PrivilegeMenuManager;
import com.rentedex.ctp.privilege.po.PrivMenu;
import com.rentedex.ctp.rest.resources.vo.BusinessMenuVO;
import com.rentedex.ctp.rest.resources.vo.BusinessSubMenuVO;
import com.rentedex.ctp.rest.resources.vo.FormIndicatorVO;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;

@Path("biz")
@Consumes({ "application/json", "application/xml" })
@Produces({ "application/json" })
public class BizResource extends BaseResource {

    private static final Log LOGGER = CtpLogFactory.getLog(BizResource.class);

    // Each manager is looked up by bean name from AppContext whenever an instance of this resource
    // is constructed.
    private BusinessManager businessManager = (BusinessManager)AppContext.getBean("businessManager");

    private PrivilegeMenuManager privilegeMenuManager = (PrivilegeMenuManager)AppContext.getBean("privilegeMenuManager");

    private PrivilegeManager privilegeManager = (PrivilegeManager)AppContext.getBean("privilegeManager");

    private FormCacheManager formCacheManager = (FormCacheManager)AppContext.getBean("formCacheManager");

    private FormManager formManager = (FormManager)AppContext.getBean("formManager");

    private BizDashboardManager bizDashboardManager = (BizDashboardManager)AppContext.getBean("bizDashboardManager");

    /**
     * 获取业务表单列表
     * @return
     * @throws BusinessException
     */
    @GET
    @Produces({"application/json"})
    @Path("list")
    public Response list() throws BusinessException {
        List<BusinessMenuVO> resultMenu = new ArrayList<>();
        Long memberId = AppContext.currentUserId();
        Long accountId = AppContext.currentAccountId();

        List<PrivMenuBO> list = privilegeMenuManager.getBusinessMenuByMember(memberId, accountId);
        for (PrivMenuBO bo : list) {
            BusinessMenuVO vo = new BusinessMenuVO(bo);

            // Menus without a business configuration are dropped. Custom is 1 when the
            // configuration has no image URL and 2 otherwise.
            BizConfigBean bizConfigBean = businessManager.findBizConfigByMenuId(bo.getId());
            if(bizConfigBean == null) {
                continue;
            }
            vo.setBizConfigId(bizConfigBean.getId());
            vo.setCustom(bizConfigBean.getImageURL() == null ? 1 : 2);
            resultMenu.add(vo);
        }
        return ok(resultMenu);
    }

    /**
     * 获取业务表单menu
     * @return
     * @throws BusinessException
     */
    @GET
    @Produces({"application/json"})
    @Path("getBusinessMenu/{menuId}/{isMobile}")
    public Response getBusinessMenu(@PathParam("menuId") Long menuId,@PathParam("isMobile") String isMobile) throws BusinessException {

        BusinessMenuVO businessMenuVO = new BusinessMenuVO();

        // Any value other than the exact string "false" selects the mobile menu list.
        boolean showMobile = true;
        if("false".equals(isMobile)) {
            showMobile = false;
        }

        BizConfigBean bizConfigBean = businessManager.findBizConfigByMenuId(menuId);
        // When no configuration exists for the menu, an empty menu object is returned without a
        // rights check.
        if(bizConfigBean != null) {
            boolean hasRight = false;

            // The menu must be one of the current member's business menus; otherwise a
            // BusinessException with a localized message is thrown.
            List<PrivMenuBO> list = privilegeMenuManager.getBusinessMenuByMember(AppContext.currentUserId(), AppContext.currentAccountId());
            for(PrivMenuBO menuBO : list) {
                if(menuId.longValue() == menuBO.getId().longValue()) {
                    hasRight = true;
                    break;
                }
            }

            if(!hasRight) {
                throw new BusinessException(ResourceUtil.getString("bizconfig.use.authorize.forbidden"));
            }

            businessMenuVO.setName(bizConfigBean.getName());
            businessMenuVO.setId(bizConfigBean.getMenuId());

            List<BizConfigMobileMenuBean> menuList = new LinkedList<BizConfigMobileMenuBean>();
            // sourceList holds the menus that pass checkMenuAuth, and convert2MobileMenu keeps
            // only sub-menus whose id appears in it.
            List<PrivMenuBO> sourceList = businessManager.checkMenuAuth(menuId);
            if(bizConfigBean.hasMobileConfig()) {
                menuList = bizConfigBean.getBizConfigMobileBean().getRealMenuList();
            }

            List<BusinessSubMenuVO> subMenuList = new ArrayList<BusinessSubMenuVO>();
            // The empty sub-menu list must be attached, and mobileConfig set below, before
            // convert2MobileMenu runs, because it appends to that list and reads the flag.
            businessMenuVO.setSubMenus(subMenuList);

            // A mobile configuration counts only when its real menu list is non-empty.
            if(bizConfigBean.hasMobileConfig() && menuList.size()>0) {
                businessMenuVO.setMobileConfig(true);
            }else {
                businessMenuVO.setMobileConfig(false);
            }

            convert2MobileMenu(businessMenuVO,bizConfigBean,sourceList,showMobile);

            //去掉没有子菜单的目录（第一项除外）
            List<BusinessSubMenuVO> subMenuVOs = businessMenuVO.getSubMenus();
            // Walks from the end so that each removal leaves the indices still to be visited
            // unchanged.
            for(int i = subMenuVOs.size() - 1; i >= 1; i--) {
                if(subMenuVOs.get(i).getSourceType() == 15 && subMenuVOs.get(i).getSubMenus().size() == 0) {
                    subMenuVOs.remove(i);
                }
            }
        }

        return ok(businessMenuVO);
    }

    // Fills the ad image, dashboard id, indicator list and sub-menu tree of businessMenuVO. The
    // indicator list stays empty unless the configuration has a mobile part.
    private void convert2MobileMenu(BusinessMenuVO businessMenuVO, BizConfigBean bizConfigBean, List<PrivMenuBO> sourceList, boolean showMobile) throws BusinessException {

        List<BusinessSubMenuVO> subMenuList = businessMenuVO.getSubMenus();
        List<BusinessSubMenuVO> sourceSubMenus = new LinkedList<>();
        List<FormIndicatorVO> indicatorVOList = new LinkedList<>();
        businessMenuVO.setIndicatorList(indicatorVOList);
        List<FormQueryIndicatorBean> indicatorList = new LinkedList<>();

        if(bizConfigBean.hasMobileConfig()) {
            BizConfigMobileBean bizConfigMobileBean = bizConfigBean.getBizConfigMobileBean();
            businessMenuVO.setAdImageId(bizConfigMobileBean.getAdImageId());
            businessMenuVO.setAdCustom(bizConfigMobileBean.getCustom());
            indicatorList = bizConfigMobileBean.getIndicatorList();

            BizDashboardBean bizDashboardBean = bizConfigMobileBean.getBizDashboardBean();

            // The dashboard id is set only when the current user has rights on that dashboard.
            if(bizDashboardBean != null && FormService.checkRight(Enums.FormModuleAuthModuleType.BIZDASHBOARD,bizDashboardBean.getId(),Long.valueOf(AppContext.currentUserId()))) {
                businessMenuVO.setBizDashboardId(bizDashboardBean.getId());
            }

        }else {
            // Without a mobile configuration, the default ad image and custom flag 1 are used.
            businessMenuVO.setAdImageId("adImage1.png");
            businessMenuVO.setAdCustom(1);
        }

        // Mobile entries are used only when the caller's flag is true and mobile was requested;
        // otherwise the configuration's PC menu list is used.
        if(businessMenuVO.isMobileConfig() && showMobile) {
            BizConfigMobileBean bizConfigMobileBean = bizConfigBean.getBizConfigMobileBean();
            List<BizConfigMobileMenuBean> menuList = bizConfigMobileBean.getRealMenuList();

            for(BizConfigMobileMenuBean mobileMenuBean : menuList) {

                // In both branches, entries of the business-map source type are skipped, as are
                // entries whose menu id is not in sourceList.
                if(!isValidSourceType(Integer.valueOf(mobileMenuBean.getSourceType()))) {
                    continue ;
                }

                if(getValidMenus(sourceList,mobileMenuBean.getMenuId())) {
                    BusinessSubMenuVO vo = new BusinessSubMenuVO(mobileMenuBean);
                    sourceSubMenus.add(vo);

                }

            }

        }else {
            List<PrivMenuBO> menuBOs = bizConfigBean.getMenuList();

            for(PrivMenuBO menuBO : menuBOs) {
                // The configuration's own root menu is skipped so that it does not appear as its
                // own child.
                if(menuBO.getId().longValue() == bizConfigBean.getMenuId() ||  !isValidSourceType(menuBO.getExt12())) {
                    continue ;
                }
                if(getValidMenus(sourceList,menuBO.getId())) {
                    BusinessSubMenuVO vo = new BusinessSubMenuVO(menuBO);
                    sourceSubMenus.add(vo);
                    //可自定义
                    vo.setCustom(1);

                    // Icons are picked by source type; types without a case, including 15, keep
                    // whatever icon the VO already had.
                    switch(vo.getSourceType()) {
                        case 1:
                            //合并模式，待办进入流程建立
                            if(bizConfigBean.getBizMerge() == 1 && menuBO.getExt14() == 2 && menuBO.getExt17() == 0) {
                                vo.setId(bizConfigBean.getMenuId());
                            }
                            vo.setIcon("flowlist1.png");
                            if(vo.getFlowMenuType() == 1) {
                                vo.setIcon("newflow1.png");
                            }
                            // Flow menu type 2 rewrites the source type to LIST_FLOW after the
                            // type 1 icon has already been chosen.
                            if(vo.getFlowMenuType() == 2){
                                vo.setSourceType(Enums.MobileSourceType.LIST_FLOW.getKey());
                            }
                            break;
                        case 2:
                            vo.setIcon("infomanage1.png");
                            break;
                        case 3:
                            vo.setIcon("basedata1.png");
                            break;
                        case 4:
                            vo.setIcon("formQuery1.png");
                            break;
                        case 5:
                            vo.setIcon("formstat1.png");
                            break;
                        case 6:
                            vo.setIcon("docCenter1.png");
                            break;
                        case 16:
                            vo.setIcon("rentedexReport1.png");
                            break;
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                            vo.setIcon("culture1.png");
                            break;
                    }
                }

            }
        }

        // Indicators whose query is no longer in the form cache are skipped, which also guarantees
        // that getMobileIndicatorData finds the query.
        for(FormQueryIndicatorBean indicatorBean : indicatorList) {
            FormQueryBean formQueryBean = formCacheManager.getQuery(indicatorBean.getQueryBeanId());

            if(formQueryBean != null) {
                FormIndicatorVO vo = new FormIndicatorVO(indicatorBean);
                vo.setData(getMobileIndicatorData(indicatorBean));
                vo.setQueryName(formQueryBean.getName());
                indicatorVOList.add(vo);
            }

        }

        // Once a category of type 15 is seen, every later non-category entry goes into the most
        // recent category, while entries before the first category stay top-level. For example,
        // [A, C1, B, C2, D] gives top-level A, C1{B} and C2{D}.
        boolean isSubMenu = false;
        //子目录下文件夹直接添加一级目录下
        for(BusinessSubMenuVO subMenuVO : sourceSubMenus) {
            if(subMenuVO.getSourceType() == 15) {
                isSubMenu = true;
                subMenuList.add(subMenuVO);
            }else {
                if(isSubMenu && subMenuVO.getSourceType() != 15) {
                    BusinessSubMenuVO catgMenu = subMenuList.get(subMenuList.size() - 1);
                    catgMenu.getSubMenus().add(subMenuVO);
                }else {
                    subMenuList.add(subMenuVO);
                }
            }

        }

    }

    /**
     * 获取移动的指标数据
     */
    private String getMobileIndicatorData(FormQueryIndicatorBean indicatorBean) throws BusinessException {

        // The default "0" is kept for an empty string value and for a missing value of other
        // indicator types. Earliest and latest types give "" when the value is missing, and a null
        // data map gives null.
        String result = "0";
        long indicatorId = indicatorBean.getId();
        long queryBeanId = indicatorBean.getQueryBeanId();

        FormQueryBean formQueryBean = formCacheManager.getQuery(queryBeanId);

        long formId = formQueryBean.getFormId();

        Map<Long, Object> indicatorData = formManager.selectData4PhoneIndicator(formId, queryBeanId, indicatorId);
        if (indicatorData != null) {
            Object data = indicatorData.get(indicatorId);

            if(data != null){
                if(data instanceof String) {
                    if(!"".equals(String.valueOf(data))) {
                        result = String.valueOf(data);
                    }
                }else {
                    result = String.valueOf(data);
                }

            }else {
                if(FormQueryBean4Phone.IndicatorType.IndicatorEarliest.getKey().equals(indicatorBean.getType()) || FormQueryBean4Phone.IndicatorType.IndicatorLatest.getKey().equals(indicatorBean.getType())) {
                    result = "";
                }
            }

        }else {
            result = null;
        }

        return result;

    }

    // Linear search by id; returns false for an empty list.
    private boolean getValidMenus(List<PrivMenuBO> sourceList ,Long menuId ) {

        boolean valid = false;
        for(PrivMenuBO menuBO : sourceList) {
            if(menuBO.getId().longValue() == menuId.longValue()) {
                valid = true;
                break;
            }
        }

        return valid;
    }

    // Returns false only for the business-map source type.
    private boolean isValidSourceType(int sourceTye) {

        boolean result = true;
        if(sourceTye == Enums.SourceType.SOURCE_TYPE_BIZMAP.getKey()) {
            result = false;
        }

        return result;

    }

    /**
     * 获取业务配置中，业务字段列
     * @param params
     * @return
     * @throws BusinessException
     */
    @POST
    @Produces({"application/json"})
    @Path("listBizColList")
    public Response listBizColList(Map<String, Object> params) throws BusinessException {

        Map<String,Object> resultMap = new HashMap<String,Object>();

        // A missing menuId or templateId defaults to 0, and a menuId of 0 is rejected below with
        // success false.
        Long menuId = ParamUtil.getLong(params, "menuId",0L);
        Long templateId = ParamUtil.getLong(params, "templateId",0L);
        String templateIds = "";
        String code = "";
        //默认参数正确
        boolean success = true;
        String msg = "";
        if (menuId != null && menuId.longValue() != 0L) {
            BizConfigBean bizConfigBean = businessManager.findBizConfigByMenuId(menuId);
            //有流程配置的并且合并模式
            if (bizConfigBean != null && bizConfigBean.getBizMerge() == 1) {
                List<CtpBizConfigItem> items = bizConfigBean.getItems();
                if (Strings.isNotEmpty(items)) {
                    // Collects the source ids of flow-template items with flow menu type 2 joined
                    // by commas, then strips the trailing comma, so ids 11 and 12 give "11,12".
                    for (CtpBizConfigItem item : items) {
                        if (item.getSourceType() == Enums.SourceType.SOURCE_TYPE_FLOWTEMPLATE.getKey() && item.getFlowMenuType() == 2) {
                            templateIds = templateIds + item.getSourceId() + ",";
                        }
                    }
                    if (templateIds.endsWith(",")) {
                        templateIds = templateIds.substring(0, templateIds.length() - 1);
                    }
                }
                // The code comes from the menu itself in merge mode, and from the menu and
                // template id pair otherwise.
                PrivMenu resource = businessManager.getPrivMenuById(menuId);
                if (resource != null) {
                    code = resource.getResourceCode();
                }
            }else {
                //模板进入资源
                PrivMenu resource = businessManager.getPrivResourceByMenuId(menuId,templateId);
                if (resource != null) {
                    code = resource.getResourceCode();
                }
            }
        }else {
            success = false;
            msg = "参数不正确";
        }
        // All four keys are always returned, with empty strings where nothing was found.
        resultMap.put("success",success);
        resultMap.put("msg",msg);
        resultMap.put("code",code);
        resultMap.put("templateIds",templateIds);

        return ok(resultMap);

    }

}
