/*
 * Serves the enum administration pages: handlers build views and form data for enums and enum
 * items, and save, move, delete or export them through the injected EnumManager. The index
 * handlers check the current user's roles and either return the shared index view, tagged with an
 * admin role type and the product id, or return null. The form handlers either load an existing
 * record for editing or compute default sort numbers and enum values from the siblings under the
 * parent, using the private max helpers near the end. The write handlers read form fields from
 * ParamUtil.getJsonParams and tree context from ReqUtil, then return null rather than a view. For
 * the system admin template, organization accounts are rendered as an HTML option list, flat or
 * nested by superior depending on the edition flag.
 */
package com.rentedex.ctp.common.ctpenumnew.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.ctpenumnew.CtpEnumUtil;
import com.rentedex.ctp.common.ctpenumnew.EnumExcelUtil;
import com.rentedex.ctp.common.ctpenumnew.Enums.EnumAdminRoleType;
import com.rentedex.ctp.common.ctpenumnew.Enums.EnumTabType;
import com.rentedex.ctp.common.ctpenumnew.Enums.EnumTreeNodeType;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.excel.DataRecord;
import com.rentedex.ctp.common.excel.FileToExcelManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.organization.OrgConstants.Role_NAME;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * Holds no per-request state in fields; its four collaborators are set through the setters at the
 * end of the class, and every handler reads its inputs from the request or the JSON body.
 */
public class EnumController extends BaseController{
    /**
     * Main data access for enums and items; every read and write handler goes through it.
     */
    private EnumManager enumManagerNew;
    private OrgManager orgManager;
    private FileToExcelManager fileToExcelManager;
    /**
     * Used only to look up the stored file name when an image-tab item is opened for editing.
     */
    private FileManager fileManager;
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Shows the index page with no role data; unlike the two metadata variants it adds neither
        // adminRoleType nor productId.
        return new ModelAndView("ctp/common/enumnew/index");
    }
    public ModelAndView systemMetadataIndex(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ModelAndView mav = new ModelAndView("ctp/common/enumnew/index");
        User user = AppContext.getCurrentUser();
        // Only system administrators get the view; anyone else receives null and no page model is
        // produced.
        if(user.isSystemAdmin()){
            mav.addObject("adminRoleType", EnumAdminRoleType.SYSTEMADMINENUM.getKey());
            mav.addObject("productId", SystemProperties.getInstance().getProperty("system.ProductId"));
            return mav;
        }else{
            return null;
        }
    }

    /**
     * 单位管理员、表单管理员（A6版本下也包括系统管理员）进入的枚举管理首页，其它人返回null
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @SuppressWarnings("deprecation")
    @CheckRoleAccess(roleTypes = {Role_NAME.AccountAdministrator,Role_NAME.FormAdmin})
    public ModelAndView orgMetadataIndex(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ModelAndView mav = new ModelAndView("ctp/common/enumnew/index");
        User user = AppContext.getCurrentUser();
        V3xOrgMember v3xMem = orgManager.getMemberByLoginName(user.getLoginName());
        // memberId stays null when the login name resolves to no member, and is then passed as is
        // to the FormAdmin role check.
        Long memberId = v3xMem ==null?null:v3xMem.getId();
        String productId = SystemProperties.getInstance().getProperty("system.ProductId");
        boolean isOrgAdmin = orgManager.isAdministratorById(user.getId(), user.getAccountId());
        // Access is granted on any of three grounds: a system admin on the A6 edition, an
        // administrator of the user's account, or a holder of the FormAdmin role; everyone else
        // gets null.
        if(((Boolean)SysFlag.sys_isA6Ver.getFlag() && user.isSystemAdmin())
            || isOrgAdmin
            || orgManager.isRole(memberId, null, Role_NAME.FormAdmin.name())){
            //productId为0或7时，系统管理员按单位管理员处理
            if("0".equals(productId) || "7".equals(productId)){
                if(user.isSystemAdmin()){
                    mav.addObject("isOrgAdmin", user.isSystemAdmin());
                }else{
                    mav.addObject("isOrgAdmin", isOrgAdmin);
                }
            }else{
                // For other product ids a system admin who is not also an account administrator
                // gets isOrgAdmin false.
                mav.addObject("isOrgAdmin", isOrgAdmin);
            }
            // Every caller admitted here is tagged ORGADMINENUM, including a system admin on A6,
            // which is what separates this page from systemMetadataIndex.
            mav.addObject("adminRoleType", EnumAdminRoleType.ORGADMINENUM.getKey());
            mav.addObject("productId", SystemProperties.getInstance().getProperty("system.ProductId"));
            return mav;
        }else{
            return null;
        }
    }

    public ModelAndView enumIndex(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ModelAndView mav = new ModelAndView("ctp/common/enumnew/enum");
        int nodeType = ReqUtil.getInt(request, "nodeType");
        int roleType = ReqUtil.getInt(request, "roleType");
        String parentId = ReqUtil.getString(request, "parentId");
        int tabType = ReqUtil.getInt(request, "tabType");
        String pageType = ReqUtil.getString(request, "pageType");
        // A missing or empty enumId means the form opens in create mode.
        String enumId = request.getParameter("enumId")==null?"":request.getParameter("enumId");
        Map<String, String> map = new HashMap<String, String>();
        if(!"".equals(enumId)){
            CtpEnumBean ceb = enumManagerNew.getEnum(Long.parseLong(enumId));
            map.put("id", enumId);
            // The stored name may be an i18n key; when ResourceUtil resolves nothing, the raw name
            // is shown instead.
            String enumName = ResourceUtil.getStringByParams(ceb.getEnumname(), new Object[0])!=null?ResourceUtil.getStringByParams(ceb.getEnumname(), new Object[0]):ceb.getEnumname();
            map.put("name", enumName);
            map.put("sortnumber", ceb.getSortnumber()==null?"":ceb.getSortnumber().toString());
            //描述可能是自定义内容，直接返回即可
            map.put("description", ceb.getDescription());
            mav.addObject("isRef", ceb.getIfuse());
            // The form reads its field values from the ffenumArea request attribute, not from the
            // model.
            request.setAttribute("ffenumArea", map);
        }else{
            // Create mode needs a numeric parentId; the default sort number is one above the
            // highest counted sibling, so siblings sorted 2 and 5 give 6.
            int maxNumber = getEnumMaxSortNumber(Long.parseLong(parentId), tabType);
            map.put("sortnumber", String.valueOf(maxNumber));
            request.setAttribute("ffenumArea", map);
        }
        mav.addObject("nodeType", nodeType);
        mav.addObject("parentId", parentId);
        mav.addObject("roleType", roleType);
        mav.addObject("pageType", pageType);
        mav.addObject("tabType", tabType);
        return mav;
    }
    public ModelAndView enumItemIndex(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ModelAndView mav = new ModelAndView("ctp/common/enumnew/enumItem");
        String pageType = ReqUtil.getString(request, "pageType");
        int tabType = ReqUtil.getInt(request, "tabType");
        String parentType = ReqUtil.getString(request, "parentType");
        String parentId = ReqUtil.getString(request, "parentId");
        // A missing or empty id means the item form opens in create mode.
        String itemId = request.getParameter("id")==null?"":request.getParameter("id");
        Map<String, String> map = new HashMap<String, String>();
        if(!"".equals(itemId)){
            CtpEnumItem cei = enumManagerNew.getCtpEnumItem(Long.parseLong(itemId));
            map.put("id", itemId);
            String showValue = ResourceUtil.getStringByParams(cei.getShowvalue())!=null?ResourceUtil.getStringByParams(cei.getShowvalue()):cei.getShowvalue();
            map.put("showvalue", showValue);
            map.put("enumvalue", cei.getEnumvalue());
            map.put("sortnumber", cei.getSortnumber()==null?"":cei.getSortnumber().toString());
            // A null state or output switch is shown as "0".
            map.put("inputSwitch", cei.getState()==null?"0":cei.getState().toString());
            map.put("outputSwitch", cei.getOutputSwitch()==null?"0":cei.getOutputSwitch().toString());
            // Image data is added only on the image tab and only when the item has an image.
            if(tabType==EnumTabType.UNITIMAGEENUM.getKey() && null != cei.getImageId()){
                map.put("imageId", cei.getImageId()==null?"":cei.getImageId().toString());
                //编辑时展示选中图片的文件名
                V3XFile v3x = fileManager.getV3XFile(cei.getImageId());
                // Only the file name reaches the page, for display next to the selected image.
                map.put("imageUrl", v3x.getFilename());
            }
            mav.addObject("isRef", cei.getIfuse());
            // isSysSet is true only when i18n is exactly 1; a null or any other value gives false.
            if(cei.getI18n()!=null && 1 == cei.getI18n()){
                mav.addObject("isSysSet", true);//点击的是枚举值，页面隐藏枚举显示值
            }else{
                mav.addObject("isSysSet", false);
            }
            request.setAttribute("ffenumItemArea", map);
        }else{
            // Both defaults need numeric parentId and parentType; the enum value default is the
            // highest sibling value plus one, and the sort default is the highest sibling sort
            // plus one.
            String enumValue = getItemMaxEnumValue(Long.parseLong(parentId), Integer.parseInt(parentType));
            int maxNumber = getItemMaxSortNumber(Long.parseLong(parentId), Integer.parseInt(parentType));
            map.put("enumvalue", String.valueOf(enumValue));
            map.put("sortnumber", String.valueOf(maxNumber));
            request.setAttribute("ffenumItemArea", map);
        }
        mav.addObject("pageType", pageType);
        mav.addObject("parentType", parentType);
        mav.addObject("parentId", parentId);
        mav.addObject("tabType", tabType);
        return mav;
    }
    public ModelAndView enumTemplate(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ModelAndView mav = new ModelAndView("ctp/common/enumnew/enumTemplate");
        int roleType = ReqUtil.getInt(request, "roleType");
        int enumType = ReqUtil.getInt(request, "enumType");
        // Only the system admin role gets the account option list; other roles get an empty
        // string, so orgHTML is always present in the model.
        if(roleType==EnumAdminRoleType.SYSTEMADMINENUM.getKey()){
            List<V3xOrgAccount> accountlist = orgManager.getAllAccounts();
            mav.addObject("orgHTML", getOrgHTML(accountlist));
        }else{
            mav.addObject("orgHTML", "");
        }
        mav.addObject("enumType", enumType);
        mav.addObject("roleType", roleType);
        mav.addObject("productId", SystemProperties.getInstance().getProperty("system.ProductId"));
        User user = AppContext.getCurrentUser();
        // isOrgAdmin is computed for the current user whatever roleType was sent.
        mav.addObject("isOrgAdmin", orgManager.isAdministratorById(user.getId(), user.getAccountId()));
        return mav;
    }

    /**
     * 保存or更新
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @CheckRoleAccess(roleTypes = {Role_NAME.SystemAdmin,Role_NAME.AccountAdministrator,Role_NAME.FormAdmin})
    public ModelAndView saveOrUpdateEnum(HttpServletRequest request, HttpServletResponse response) throws Exception {
        int nodeType = ReqUtil.getInt(request, "nodeType");
        int roleType = ReqUtil.getInt(request, "roleType");
        int tabType = ReqUtil.getInt(request, "tabType");
        Long parentId = ReqUtil.getLong(request, "parentId");
        Map params = ParamUtil.getJsonParams();
        CtpEnum ctpEnum = new CtpEnum();
        // A non-blank id in the body means update; otherwise setIdIfNew is called before the
        // type-specific branches.
        if(params.get("id") != null && !"".equals(params.get("id").toString())){
            ctpEnum.setId(Long.parseLong(params.get("id").toString()));
        }else{
            ctpEnum.setIdIfNew();
        }
        ctpEnum.setEdit(true);
        // enumtype is derived from node and tab: 3 for a category node, 1 for the system tab, 4
        // for the image tab and 0 for any other enum node. Category is 1 only for image-tab
        // categories and the global module key otherwise.
        if(nodeType==EnumTreeNodeType.CATEGORYNODE.getKey()){
            ctpEnum.setEnumtype(3);
            ctpEnum.setEnumname(params.get("name")==null?"":params.get("name").toString());
            //标签的枚举分类要区分是分别哪个标签下的，不然不知道是属于哪个标签
            if(tabType==EnumTabType.UNITIMAGEENUM.getKey()){
                ctpEnum.setCategory(1);
            }else{
                ctpEnum.setCategory(ModuleType.global.getKey());
            }
        }else{
            ctpEnum.setCategory(ModuleType.global.getKey());
            if(tabType==EnumTabType.SYSTEMENUM.getKey()){
                ctpEnum.setEnumtype(1);
                /**
                 * 处理逻辑：对于系统枚举只允许修改描述，但是参数全部都需要传递保存，否则就会把参数清空掉
                 * 所以其它参数只能通过此地重新设置一遍，然后保存的就全部都是修改后的数据了
                 */
                CtpEnumBean updateEnumBean = enumManagerNew.getEnum(ctpEnum.getId());
                ctpEnum.setEnumname(updateEnumBean.getEnumname());
                ctpEnum.setCategory(updateEnumBean.getCategory());
                ctpEnum.setI18n(updateEnumBean.getI18n());
                ctpEnum.setRuleCtp(updateEnumBean.getRuleCtp());
            }else if(tabType==EnumTabType.UNITIMAGEENUM.getKey()){
                ctpEnum.setEnumtype(4);
                ctpEnum.setEnumname(params.get("name")==null?"":params.get("name").toString());
            }else{
                ctpEnum.setEnumtype(0);
                ctpEnum.setEnumname(params.get("name")==null?"":params.get("name").toString());
            }
        }
        // Every save sets enum state 1 and the requested parent, so an update also rewrites
        // parentId.
        ctpEnum.setEnumstate(1);
        ctpEnum.setParentId(parentId);
        // A missing or blank sort number becomes 0; a non-numeric one makes Integer.valueOf throw.
        ctpEnum.setSortnumber(params.get("sortnumber")==null||"".equals(params.get("sortnumber").toString().trim())?0:Integer.valueOf(params.get("sortnumber").toString().trim()));
        ctpEnum.setDescription(params.get("description")==null?"":params.get("description").toString());
        // Public enums carry a null account id; all others are bound to the current login account,
        // the value getEnumMaxSortNumber compares against on the org tab.
        if(roleType==EnumAdminRoleType.SYSTEMADMINENUM.getKey()||tabType==EnumTabType.PUBLICENUM.getKey()){//公有枚举
            ctpEnum.setOrgAccountId(null);
        }else{//组织内枚举
            User user = AppContext.getCurrentUser();
            ctpEnum.setOrgAccountId(user.getLoginAccount());
        }
        enumManagerNew.saveEnum(ctpEnum);
        return null;
    }

    /**
     * 删除枚举，分类节点连同其子级一起删除
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @CheckRoleAccess(roleTypes = {Role_NAME.SystemAdmin,Role_NAME.AccountAdministrator,Role_NAME.FormAdmin})
    public ModelAndView delEnum(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        int nodeType = ReqUtil.getInt(request, "nodeType");
        String ids = ReqUtil.getString(request, "ids");
        // ids is a comma-separated list; entries equal to a single space are skipped and any other
        // non-numeric entry makes parseLong throw.
        String[] idList = ids.split(",");
        for(int k =0; k<idList.length;k++){
            if (idList[k] != null && !" ".equals(idList[k])) {
                // nodeType applies to every id in the list; for a category node the descendants
                // returned by getAllChildrenEnum are deleted before the node itself.
                if(nodeType==EnumTreeNodeType.CATEGORYNODE.getKey()){//如果是分类节点，所有的子级跟着一起删除
                    List<CtpEnumBean> list = enumManagerNew.getAllChildrenEnum(Long.parseLong(idList[k]));
                    for (int i = 0; list!=null && i < list.size(); i++) {
                        enumManagerNew.deleteEnum(list.get(i).getId());
                    }
                }
                enumManagerNew.deleteEnum(Long.parseLong(idList[k]));
            }
        }
        return null;
    }

    /**
     * 移动分类树
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @CheckRoleAccess(roleTypes = {Role_NAME.SystemAdmin,Role_NAME.AccountAdministrator,Role_NAME.FormAdmin})
    public ModelAndView moveEnumIndex(HttpServletRequest request, HttpServletResponse response) throws Exception{
        ModelAndView mav = new ModelAndView("ctp/common/enumnew/moveEnum");
        int tabType = ReqUtil.getInt(request, "tabType");
        mav.addObject("tabType", tabType);
        return mav;
    }

    /**
     * 保存父级节点
     */
    @CheckRoleAccess(roleTypes = {Role_NAME.SystemAdmin,Role_NAME.AccountAdministrator,Role_NAME.FormAdmin})
    public ModelAndView moveEnum(HttpServletRequest request, HttpServletResponse response) throws Exception{
        String ids = ReqUtil.getString(request, "ids");
        String[] idList = ids.split(",");
        // All listed enums get the same new parent; each is reloaded, re-parented and converted
        // back to a CtpEnum, so the save is built from the stored values, not from request input.
        Long parentId = ReqUtil.getLong(request, "parentId");
        for(int i=0;i<idList.length;i++){
            CtpEnumBean ceb = enumManagerNew.getEnum(Long.parseLong(idList[i]));
            ceb.setParentId(parentId);
            CtpEnum ctpEnum = CtpEnumUtil.transBeanToCtpEnum(ceb);
            enumManagerNew.saveEnum(ctpEnum);
        }
        return null;
    }

    /**
     * 保存或更新枚举值，系统预置的枚举值保留原有的枚举值和显示值
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @CheckRoleAccess(roleTypes = {Role_NAME.SystemAdmin,Role_NAME.AccountAdministrator,Role_NAME.FormAdmin})
    public ModelAndView saveOrUpdateEnumItem(HttpServletRequest request, HttpServletResponse response) throws Exception {
        int parentType = ReqUtil.getInt(request, "parentType");//当前点击按钮的上级
        Long parentId = ReqUtil.getLong(request, "parentId");
        int tabType = ReqUtil.getInt(request, "tabType");
        Map params = ParamUtil.getJsonParams();
        CtpEnumItem ctpEnumItem = new CtpEnumItem();
        if(params.get("id") != null && !"".equals(params.get("id").toString())){//修改
            ctpEnumItem.setId(Long.parseLong(params.get("id").toString()));
            // The existing item is read through getCacheEnumItem so its ifuse flag carries over; a
            // null flag becomes "N", as for new items.
            CtpEnumItem oldCei = enumManagerNew.getCacheEnumItem(Long.parseLong(params.get("id").toString()));
            ctpEnumItem.setIfuse(oldCei.getIfuse()!=null?oldCei.getIfuse():"N" );
            if(oldCei.getI18n()!=null && 1 == oldCei.getI18n()){
                // For i18n items the form's enumvalue and showvalue are ignored entirely.
                ctpEnumItem.setEnumvalue(oldCei.getEnumvalue());
                ctpEnumItem.setShowvalue(oldCei.getShowvalue());
                ctpEnumItem.setI18n(oldCei.getI18n());
            }else{
                ctpEnumItem.setEnumvalue(params.get("enumvalue")==null?"":params.get("enumvalue").toString());
                ctpEnumItem.setShowvalue(params.get("showvalue")==null?"":params.get("showvalue").toString());
            }
        }else{//新建
            ctpEnumItem.setIdIfNew();
            ctpEnumItem.setIfuse("N" );
            ctpEnumItem.setEnumvalue(params.get("enumvalue")==null?"":params.get("enumvalue").toString());
            ctpEnumItem.setShowvalue(params.get("showvalue")==null?"":params.get("showvalue").toString());
        }
        // sortnumber is required here; unlike saveOrUpdateEnum there is no default for a missing
        // or blank value.
        ctpEnumItem.setSortnumber(Long.parseLong(params.get("sortnumber").toString()));
        // Image-tab items need a numeric imageId and are always saved with state and output switch
        // 1; other tabs take both from inputSwitch and outputSwitch, which must be numeric.
        if(tabType==EnumTabType.UNITIMAGEENUM.getKey()){
            ctpEnumItem.setImageId(Long.parseLong(params.get("imageId").toString()));
            ctpEnumItem.setState(1);
            ctpEnumItem.setOutputSwitch(1);
        }else{
            ctpEnumItem.setState(Integer.valueOf(params.get("inputSwitch").toString()));
            ctpEnumItem.setOutputSwitch(Integer.valueOf(params.get("outputSwitch").toString()));
        }
        // parentId and parentType from the query are passed with the item to saveEnumItem.
        enumManagerNew.saveEnumItem(parentId, parentType, ctpEnumItem);
        return null;
    }

    @CheckRoleAccess(roleTypes = {Role_NAME.SystemAdmin,Role_NAME.AccountAdministrator,Role_NAME.FormAdmin})
    public ModelAndView delEnumItem(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String ids = ReqUtil.getString(request, "ids");//需要删除的
        String[] idList = ids.split(",");
        for(int k =0; k<idList.length;k++){
            // Blank entries are not skipped here, and no child lookup is done; each id goes
            // straight to deleteEnumItem.
            enumManagerNew.deleteEnumItem(Long.parseLong(idList[k]));
        }
        return null;
    }

    public ModelAndView explainDetail(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ModelAndView mav = new ModelAndView("ctp/common/enumnew/explain");
        // The page receives the enumType parameter under the same name, plus the total count.
        int enumTabtype = ReqUtil.getInt(request, "enumType");
        int total = ReqUtil.getInt(request, "total");
        mav.addObject("enumType", enumTabtype);
        mav.addObject("total", total);
        return mav;
    }
    public ModelAndView bindEnum(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ModelAndView mav = new ModelAndView("ctp/common/enumnew/bindEnum");
        // Parameters are copied into the model with defaults of mixed types: empty strings for the
        // ids, Boolean true for isBind, Integer 0 for image, business enum and business id, and
        // Boolean false for isReset; a sent value always arrives as a String.
        mav.addObject("isfinal", ReqUtil.getString(request, "isfinal"));
        mav.addObject("isFinalChild", ReqUtil.getString(request, "isFinalChild")==null?"":ReqUtil.getString(request, "isFinalChild"));
        mav.addObject("bindId", ReqUtil.getString(request, "bindId")==null?"":ReqUtil.getString(request, "bindId"));
        mav.addObject("isBind", ReqUtil.getString(request, "isBind")==null?true:ReqUtil.getString(request, "isBind"));
        mav.addObject("rootEnumId", ReqUtil.getString(request, "rootEnumId"));
        mav.addObject("enumLevel", ReqUtil.getString(request, "enumLevel"));
        mav.addObject("isNeedImage", ReqUtil.getString(request, "isNeedImage")==null?0:ReqUtil.getString(request, "isNeedImage"));
        mav.addObject("businessEnum", ReqUtil.getString(request, "businessEnum")==null?0:ReqUtil.getString(request, "businessEnum"));
        mav.addObject("businessId", ReqUtil.getString(request, "businessId")==null?0:ReqUtil.getString(request, "businessId"));
        mav.addObject("isReset", ReqUtil.getString(request, "isReset")==null?false:ReqUtil.getString(request, "isReset"));
        return mav;
    }
    public ModelAndView bindEnumTree(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ModelAndView mav = new ModelAndView("ctp/common/enumnew/bindEnumTree");
        int tabType = ReqUtil.getInt(request, "tabType");
        mav.addObject("isfinal", ReqUtil.getString(request, "isfinal"));
        mav.addObject("isFinalChild", ReqUtil.getString(request, "isFinalChild")==null?"":ReqUtil.getString(request, "isFinalChild"));
        mav.addObject("bindId", ReqUtil.getString(request, "bindId")==null?"":ReqUtil.getString(request, "bindId"));
        mav.addObject("tabType",tabType);
        mav.addObject("isBind", ReqUtil.getString(request, "isBind")==null?true:ReqUtil.getString(request, "isBind"));
        mav.addObject("rootEnumId", ReqUtil.getString(request, "rootEnumId"));//根节点id
        mav.addObject("enumLevel", ReqUtil.getString(request, "enumLevel"));
        // businessId stays null when absent, unlike bindEnum, which uses 0.
        mav.addObject("businessId", ReqUtil.getString(request, "businessId")==null?null:ReqUtil.getString(request, "businessId"));
        return mav;
    }
    private StringBuffer getOrgHTML(List<V3xOrgAccount> resultlist){
        // In the non-group edition the list is flat, with each non-group account as one option
        // under a single indent; in the group edition accounts are nested by superior.
        StringBuffer categoryHTML = new StringBuffer();
        boolean sysFlag = isNotGroup();
        if (sysFlag) {
            for (V3xOrgAccount v3xOrgAccount : resultlist) {
                if(!v3xOrgAccount.isGroup()){
                    categoryHTML.append("<option value='").append(v3xOrgAccount.getId()).append("'>");
                    categoryHTML.append("&nbsp;&nbsp;&nbsp;&nbsp;");
                    // Account names go through Strings.toHTML before being placed in the option
                    // text.
                    categoryHTML.append(Strings.toHTML(v3xOrgAccount.getName())).append("</option>\n");
                }
            }
        } else {
            // The walk starts at -1, the superior value whose accounts are not printed themselves.
            category2HTML(resultlist, -1l, categoryHTML, 1);
        }   
        return categoryHTML;
    }
    /**
     * Depth-first walk: each account whose superior matches parentIds gets an option indented
     * leave times, then its children are walked with leave plus one. With root R, child A and
     * grandchild B, R is not printed, A gets two indents and B three. The recursion ends only if
     * no account is its own ancestor.
     */
    private StringBuffer category2HTML(List<V3xOrgAccount> resultlist,Long parentIds,StringBuffer categoryHTML2, int leave) {
        for (V3xOrgAccount webV3xOrgAccount : resultlist) {
            Long parentId = webV3xOrgAccount.getSuperior();
            // Matches by reference or by equal value, so a null superior matches only a null
            // parentIds.
            if (parentId == parentIds ||(parentId!=null && parentId.equals(parentIds))) {
                if(!webV3xOrgAccount.getSuperior().equals(-1l)){
                    categoryHTML2.append("<option value='").append(webV3xOrgAccount.getId()).append("'>");
                    for (int i = 0; i < leave; i++) {
                        categoryHTML2.append("&nbsp;&nbsp;&nbsp;&nbsp;");
                    }
                    categoryHTML2.append(Strings.toHTML(webV3xOrgAccount.getName())).append("</option>\n");
                }
                category2HTML(resultlist, webV3xOrgAccount.getId(), categoryHTML2, leave +1);
            }
        }
        return categoryHTML2;
    }
    //判断是p板还是g版  
    private boolean isNotGroup(){
        boolean flag = true;
        // Only a flag equal to Boolean true counts as the group edition; any other value keeps the
        // flat list.
        if(SysFlag.sys_isGroupVer.getFlag().equals(true)){
            flag = false;
        }
        return flag;
    }
    private int getEnumMaxSortNumber(Long parentId,int tabType) throws Exception{
        // Returns one above the highest sort number among the parent's child enums whose type is
        // null or 0, so no counted child gives 1. On the org tab only enums of the current login
        // account count, on the public tab only those with no account, and on any other tab
        // nothing counts.
        int returnNumber = 0;
        List<CtpEnumBean> list = enumManagerNew.getAllChildrenEnum(parentId);
        User user = AppContext.getCurrentUser();
        for(CtpEnumBean ceb : list){
            if((ceb.getEnumtype()==null || ceb.getEnumtype()==0)){
                if(tabType==EnumTabType.ORGENUM.getKey()){//组织枚举
                    // Enums without an account or sort number, or a user without a login account,
                    // are ignored rather than compared.
                    if(ceb.getOrgAccountId()!=null && ceb.getSortnumber()!=null && user.getLoginAccount()!=null){
                        if((ceb.getOrgAccountId().longValue()==user.getLoginAccount().longValue()) && ceb.getSortnumber().intValue()>returnNumber){
                            returnNumber = ceb.getSortnumber();
                        }
                    }
                }else if(tabType==EnumTabType.PUBLICENUM.getKey()){//公共枚举
                    if(ceb.getOrgAccountId()==null && ceb.getSortnumber()!=null && ceb.getSortnumber().intValue()>returnNumber){
                        returnNumber = ceb.getSortnumber();
                    }
                }
            }
        }
        return returnNumber+1;
    }
    private int getItemMaxSortNumber(Long parentId,int parentType) throws Exception{
        // Collects the sibling items under the parent and returns their highest sort number plus
        // one; an unknown parentType or no siblings gives 1.
        int returnNumber = 0;
        List<CtpEnumItem> list = null;
        // For an item parent, the siblings come from getEnumItemByRootId with that single id.
        if(parentType==EnumTreeNodeType.ENUMITEMNODE.getKey()){//枚举项
            List<Long> ids = new ArrayList<Long>();
            ids.add(parentId);
            list = enumManagerNew.getEnumItemByRootId(ids);
        }else if(parentType==EnumTreeNodeType.ENUMNODE.getKey()){//枚举
            //只取第一级枚举值
            List<CtpEnumItem> newList = enumManagerNew.getEmumItemByEmumId(parentId);
            list = new ArrayList<CtpEnumItem>();
            for(CtpEnumItem cei : newList){
                // Only first-level items, those whose parentId is 0, count; items with a null
                // parentId are left out.
                if(cei.getParentId()!=null && cei.getParentId().longValue()==0){
                    list.add(cei);
                }
            }
        }
        if(list!=null && list.size()>0){
            for(CtpEnumItem cei : list){
                if(cei.getSortnumber()!=null&& cei.getSortnumber()>returnNumber){
                    returnNumber = cei.getSortnumber().intValue();
                }
            }
        }
        return returnNumber+1;
    }
    private String getItemMaxEnumValue(Long parentId,int parentType) throws Exception{
        // Uses the same sibling selection as getItemMaxSortNumber but finds the largest enum value
        // and returns it plus one as a string.
        String returnNumber = "0";
        List<CtpEnumItem> list = null;
        if(parentType==EnumTreeNodeType.ENUMITEMNODE.getKey()){//枚举项
            List<Long> ids = new ArrayList<Long>();
            ids.add(parentId);
            list = enumManagerNew.getEnumItemByRootId(ids);
        }else if(parentType==EnumTreeNodeType.ENUMNODE.getKey()){//枚举
            //只取第一级枚举值
            List<CtpEnumItem> newList = enumManagerNew.getEmumItemByEmumId(parentId);
            list = new ArrayList<CtpEnumItem>();
            for(CtpEnumItem cei : newList){
                if(cei.getParentId()!=null && cei.getParentId().longValue()==0){
                    list.add(cei);
                }
            }
        }
        if(list!=null && list.size()>0){
            for(CtpEnumItem cei : list){
                // Comparing length first and then text orders plain digit strings numerically:
                // among "9", "10" and "2", "10" wins by length, giving "11". Length still decides
                // first for other strings, so "007" beats "10".
                if(cei.getEnumvalue()!=null&& (cei.getEnumvalue().length()>returnNumber.length() || (cei.getEnumvalue().length()==returnNumber.length() && cei.getEnumvalue().compareTo(returnNumber)>0))){
                    returnNumber = cei.getEnumvalue();
                }
            }
        }
        // No siblings yields "0", not "1"; a maximum that cannot be parsed, such as "A1" or a
        // value beyond the int range, yields "1000".
        if(list==null||list.size()==0){
            returnNumber = "0";
        }else{
            try{
                returnNumber = String.valueOf((Integer.parseInt(returnNumber)+1));
            }catch(NumberFormatException e){
                returnNumber = "1000";
            }
        }
        return returnNumber;
    }

    public ModelAndView exportEnumItemList(HttpServletRequest request, HttpServletResponse response) throws Exception{
        // id is an enum id when parentType is ENUMNODE and an item id otherwise; the sheet title
        // is that enum's name or item's display value, used raw without the ResourceUtil lookup
        // applied to rows.
        long id = ReqUtil.getLong(request, "id");
        int parentNodeType = ReqUtil.getInt(request, "parentType");
        List<CtpEnumItem> enumItemList = null;
        String headerColumnName = "";
        if(parentNodeType==EnumTreeNodeType.ENUMNODE.getKey()){
            CtpEnumBean ceb = enumManagerNew.getEnum(id);
            headerColumnName = ceb.getEnumname();
            enumItemList = enumManagerNew.getFirstLevelItemsByEmumId(id);
        }else{
            CtpEnumItem cei = enumManagerNew.getCtpEnumItem(id);
            headerColumnName = cei.getShowvalue();
            List<Long> list = new ArrayList<Long>();
            list.add(id);
            enumItemList = enumManagerNew.getEnumItemByRootId(list);
        }
        // The three headers come from i18n keys in the order display value, value, sort, and each
        // row below follows the same order.
        List<String> columnHeaders = new ArrayList<String>();
        columnHeaders.add(ResourceUtil.getStringByParams("metadata.enumvalue.showvalue.label"));// 枚举显示值
        columnHeaders.add(ResourceUtil.getStringByParams("metadata.enumValue.label"));// 枚举值
        columnHeaders.add(ResourceUtil.getStringByParams("common.sort.label"));// 排序
        List<List<String>> datas = new ArrayList<List<String>>();
        List<String> data = null;
        for(CtpEnumItem cei :enumItemList){
            data = new ArrayList<String>();
            data.add(ResourceUtil.getStringByParams(cei.getShowvalue())!=null?ResourceUtil.getStringByParams(cei.getShowvalue()):cei.getShowvalue());
            data.add(cei.getEnumvalue());
            // Every exported item needs a sort number, since toString is called on it.
            data.add(cei.getSortnumber().toString());
            datas.add(data);
        }
        // Any failure while writing the workbook to the response is rethrown as BusinessException;
        // on success null is returned because the file itself is the response.
        try {
            fileToExcelManager.save(response, headerColumnName, new DataRecord[] {
                    EnumExcelUtil.exportEnumForExcelTemplate(headerColumnName, columnHeaders,
                            datas)});
            return null;
        } catch (Exception e) {
            throw new BusinessException(e);
        }
    }

    public ModelAndView downEnumItemTemplate(HttpServletRequest request, HttpServletResponse response) throws Exception{
        // Builds the same three headers with null data, giving an empty import template under a
        // fixed sheet title.
        List<String> columnHeaders = new ArrayList<String>();
        columnHeaders.add(ResourceUtil.getStringByParams("metadata.enumvalue.showvalue.label"));// 枚举显示值
        columnHeaders.add(ResourceUtil.getStringByParams("metadata.enumValue.label"));// 枚举值
        columnHeaders.add(ResourceUtil.getStringByParams("common.sort.label"));// 排序
        try {
            fileToExcelManager.save(response, "枚举值导入", new DataRecord[] {
                    EnumExcelUtil.exportEnumForExcelTemplate("枚举值导入", columnHeaders, null)});
            return null;
        } catch (Exception e) {
            throw new BusinessException(e);
        }
    }
    public void setEnumManagerNew(EnumManager enumManagerNew) {
        this.enumManagerNew = enumManagerNew;
    }
    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }
    public FileToExcelManager getFileToExcelManager() {
        return fileToExcelManager;
    }
    public void setFileToExcelManager(FileToExcelManager fileToExcelManager) {
        this.fileToExcelManager = fileToExcelManager;
    }
    public FileManager getFileManager() {
        return fileManager;
    }
    public void setFileManager(FileManager fileManager) {
        this.fileManager = fileManager;
    }
}
