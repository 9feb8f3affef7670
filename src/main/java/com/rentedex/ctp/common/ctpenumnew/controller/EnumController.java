/*
 * Serves the enum-management screens. It builds the views for the tree index, the category, enum
 * and item editors, the import/export template page and the bind dialogs, and it handles the JSON
 * saves, moves, deletes, owner changes and authorization updates. Handlers read query parameters
 * through ReqUtil or the JSON body through ParamUtil, and hand every enum, category and item read
 * or write to the EnumManager. OrgManager and AppContext supply the current user's administrator
 * and role status for the permission branches. Export walks categories, enums and item trees,
 * flattens each item into a seven-column row, and passes the rows to FileToExcelManager.
 */
package com.rentedex.ctp.common.ctpenumnew.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.ctpenumnew.CtpEnumUtil;
import com.rentedex.ctp.common.ctpenumnew.EnumExcelUtil;
import com.rentedex.ctp.common.ctpenumnew.Enums;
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
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.servlet.ModelAndView;

/**
 * Handlers return either a JSP view, or the "common/json" view carrying a jsonStr message.
 * Returning null means no view is rendered; the save, move and delete handlers do this on success,
 * and the export handlers do it after writing the response themselves.
 */
public class EnumController extends BaseController {

    /**
     * Set through setEnumManagerNew. All enum, category and item reads and writes in this
     * controller go through it, including the cached item lookup used when an item is saved.
     */
    private EnumManager enumManagerNew;
    /**
     * Used to look up a member by login name, to test account-administrator status and roles, and
     * to list accounts for the template page.
     */
    private OrgManager orgManager;
    /**
     * Writes both the export workbook and the blank import template straight to the HTTP response.
     */
    private FileToExcelManager fileToExcelManager;
    /**
     * Used only to load an image item's file record, so the editor can show its filename.
     */
    private FileManager fileManager;
    /**
     * Scratch buffer that the recursive getEnumName fills. It is instance state shared by every
     * request this controller serves, so it must be reset, filled and read while holding the lock
     * on this controller, as exportEnumItemList does.
     */
    private String parentName;

    /**
     * 枚举管理左侧树形菜单和右侧列表首页显示
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception{
        // Renders the shared index view with no model data. The role-specific entry points below
        // render the same view but add adminRoleType and productId.
        return new ModelAndView("ctp/common/enumnew/index");
    }


    /**
     * 枚举管理左侧树形菜单和右侧列表系统管理员入口
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @CheckRoleAccess(roleTypes = {
            OrgConstants.Role_NAME.SystemAdmin,
            OrgConstants.Role_NAME.GroupAdmin ,
            OrgConstants.Role_NAME.AccountAdministrator,
            OrgConstants.Role_NAME.FormAdmin,
            OrgConstants.Role_NAME.BusinessDesigner
        })
    public ModelAndView systemMetadataIndex(HttpServletRequest request, HttpServletResponse response) throws Exception{
        ModelAndView mav = new ModelAndView("ctp/common/enumnew/index");
        User user = AppContext.getCurrentUser();
        // The annotation admits several admin roles, but only a group administrator gets the view
        // here. Any other caller gets null, so nothing is rendered.
        if(user.isGroupAdmin()){
            // adminRoleType tells the shared index page which admin mode it is in. enumTemplate
            // compares its roleType parameter against this same SYSTEMADMINENUM key to decide
            // whether to list all accounts.
            mav.addObject("adminRoleType", Enums.EnumAdminRoleType.SYSTEMADMINENUM.getKey());
            mav.addObject("productId", SystemProperties.getInstance().getProperty("system.ProductId"));
            return mav;
        }else{
            return null;
        }

    }


    /**
     * 枚举管理左侧树形菜单和右侧列表组织管理入口
     * 系统管理员和单位管理员 走这里
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @CheckRoleAccess(roleTypes = {
            OrgConstants.Role_NAME.SystemAdmin,
            OrgConstants.Role_NAME.GroupAdmin ,
            OrgConstants.Role_NAME.AccountAdministrator,
            OrgConstants.Role_NAME.FormAdmin,
            OrgConstants.Role_NAME.BusinessDesigner
        })
    public ModelAndView orgMetadataIndex(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/common/enumnew/index");
        User user = AppContext.getCurrentUser();

        // memberId stays null when no member has the user's login name. It is passed on as it is
        // to the two isRole checks below.
        V3xOrgMember v3xMem =orgManager.getMemberByLoginName(user.getLoginName());
        Long memberId = v3xMem == null ? null : v3xMem.getId();
        String productId = SystemProperties.getInstance().getProperty("system.ProductId");
        // Computed once because it serves twice: as one of the access conditions, and as the
        // default value of the isOrgAdmin model flag.
        boolean isOrgAdmin = orgManager.isAdministratorById(user.getId(), user.getAccountId());
        // Access is granted when the sys_isA6Ver flag is set and the user is a system admin, when
        // the user administers their own account, or when the member holds the BusinessDesigner or
        // FormAdmin role. Any other caller gets null.
        if(((Boolean) SysFlag.sys_isA6Ver.getFlag() && user.isSystemAdmin())
                || isOrgAdmin
                || orgManager.isRole(memberId, null, OrgConstants.Role_NAME.BusinessDesigner.name())
                || orgManager.isRole(memberId, null, OrgConstants.Role_NAME.FormAdmin.name())
                ){
			// For product ids "0" and "7", a system admin is flagged as org admin (the flag is
			// true for them). Otherwise the account-administrator result from above is used.
			if(("0".equals(productId) || "7".equals(productId)) && user.isSystemAdmin()){
				mav.addObject("isOrgAdmin", user.isSystemAdmin());
			}else{
		        mav.addObject("isOrgAdmin", isOrgAdmin);
			}
            mav.addObject("adminRoleType", Enums.EnumAdminRoleType.ORGADMINENUM.getKey());
            mav.addObject("productId", SystemProperties.getInstance().getProperty("system.ProductId"));
            return mav;
        }else{
            return null;
        }
    }

    /**
     * 枚举管理枚举管理详情，
     *      新建左侧枚举管理分类，
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @CheckRoleAccess(roleTypes = {
            OrgConstants.Role_NAME.SystemAdmin,
            OrgConstants.Role_NAME.GroupAdmin ,
            OrgConstants.Role_NAME.AccountAdministrator,
            OrgConstants.Role_NAME.FormAdmin,
            OrgConstants.Role_NAME.BusinessDesigner
        })
    public ModelAndView enumIndex(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Runs before the view is built. An account administrator who opens a business or
        // business-image tab in new or editor mode gets a BusinessException here.
        this.checkAuth(request,response);
        ModelAndView mav = new ModelAndView("ctp/common/enumnew/enum");
        int nodeType = ReqUtil.getInt(request,"nodeType");// 节点类型：1：表示分类，2枚举
        int roleType = ReqUtil.getInt(request,"roleType");// 管理员权限类型
        String parentId = ReqUtil.getString(request,"parentId");// 上级id
        int tabType = ReqUtil.getInt(request,"tabType");// tab类型
        String pageType = ReqUtil.getString(request,"pageType");// 页面类型
        // An absent enumId means the form creates a new record. It then only needs a default sort
        // number, not the stored fields.
        String enumId = request.getParameter("enumId") == null ? "" : request.getParameter("enumId");
        mav.addObject("nodeType",nodeType);
        mav.addObject("parentId",parentId);
        mav.addObject("roleType",roleType);
        mav.addObject("pageType",pageType);
        mav.addObject("tabType",tabType);
        Map<String, String> map = new HashMap<String, String>();
        if(!"".equals(enumId)){
            // enumId must be numeric; Long.parseLong throws NumberFormatException otherwise.
            CtpEnumBean ceb = enumManagerNew.getEnum(Long.parseLong(enumId));
            //编辑时，数据可能已经被删除，前端显示数据已被删除
            if(null == ceb){
                return mav;
            }

            map.put("id", enumId);
            // Stored names may be resource keys. The display text is used when getStringByParams
            // resolves the key, and the raw stored name when it returns null.
            String enumName= ResourceUtil.getStringByParams(ceb.getEnumname())!=null ?
                    ResourceUtil.getStringByParams(ceb.getEnumname()):ceb.getEnumname();
            map.put("name", enumName);
            // A null sort number becomes an empty string, so the form field stays blank rather
            // than showing "null".
            map.put("sortnumber", ceb.getSortnumber() == null ? "": ceb.getSortnumber().toString());
            map.put("description", ceb.getDescription());
            mav.addObject("isRef", ceb.getIfuse());
            // The form values go on the request attribute ffenumArea, not on the model. The page
            // reads that attribute both when editing and when creating.
            request.setAttribute("ffenumArea", map);
            // authorizeValue carries the authorized members in id form for the selector, and
            // authorizeText carries their names as the manager renders them.
            mav.addObject("authorizeValue", CtpEnumUtil.convertAuthorizeMemberIds(ceb.getAuthorizedMember()));
            mav.addObject("authorizeText", enumManagerNew.convertMemberId2Name(ceb));
            mav.addObject("belongMemberId", ceb.getBelongMemberId());
        }else{
            // Creation needs a numeric parentId. For example, if matching siblings have sort
            // numbers 2 and 5, the form is prefilled with 6; see getEnumMaxSortNumber.
            int maxNumber = getEnumMaxSortNumber(Long.parseLong(parentId),  tabType , nodeType);
            map.put("sortnumber", String.valueOf(maxNumber));
            request.setAttribute("ffenumArea", map);
        }
		// Only the business and business-image tabs show nested elements, so the authorized
		// element list is loaded only for them.
		if(tabType == Enums.EnumTabType.BUSINESSENUM.getKey() || tabType == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()){  
	        mav.addObject("includeElements",enumManagerNew.getAuthorizedIncludeElements()); //嵌套元素
		}
		mav.addObject("memberId",AppContext.getCurrentUser().getId());	//当前用户id
		return mav;
	}

    /**
     * 枚举管理枚举管理详情，
     *      新建左侧枚举管理枚举项，
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @CheckRoleAccess(roleTypes = {
            OrgConstants.Role_NAME.SystemAdmin,
            OrgConstants.Role_NAME.GroupAdmin ,
            OrgConstants.Role_NAME.AccountAdministrator,
            OrgConstants.Role_NAME.FormAdmin,
            OrgConstants.Role_NAME.BusinessDesigner
        })
    public ModelAndView enumItemIndex(HttpServletRequest request, HttpServletResponse response) throws Exception{
        // Same permission gate as enumIndex. Account administrators cannot open item editors in
        // new or editor mode on the business tabs.
        this.checkAuth(request,response);
        ModelAndView mav = new ModelAndView("ctp/common/enumnew/enumItem");
        String pageType = ReqUtil.getString(request,"pageType"); //   页面类型
        int tabType = ReqUtil.getInt(request,"tabType"); //   tab类型
        String parentType = ReqUtil.getString(request,"parentType");//    上级节点类型
        String parentId = ReqUtil.getString(request,"parentId");//    上级id
        // The item id arrives as "id". When it is absent, the branch below prefills a new item's
        // value and sort number.
        String itemId = request.getParameter("id") == null ? "" : request.getParameter("id"); //    枚举项id
		mav.addObject("pageType",pageType);
		mav.addObject("parentType",parentType);
		mav.addObject("parentId",parentId);
		mav.addObject("tabType",tabType);
		Map<String,String> map = new HashMap<String,String>();
		if (!"".equals(itemId)){
			CtpEnumItem cei = enumManagerNew.getCtpEnumItem(Long.valueOf(Long.parseLong(itemId)));
			//编辑时，数据可能已经被删除，前端显示数据已被删除
			if(null == cei){
				return mav;
			}
			map.put("id", itemId);
            // The show value may be a resource key. It is resolved the same way as enum names,
            // with the raw value as the fallback.
            String showValue= ResourceUtil.getStringByParams(cei.getShowvalue())!=null ?
                    ResourceUtil.getStringByParams(cei.getShowvalue()):cei.getShowvalue();
            map.put("showvalue", showValue);
			map.put("enumvalue", cei.getEnumvalue());
			map.put("sortnumber", cei.getSortnumber() == null ? "" : cei.getSortnumber().toString());
			// Null input and output switches are shown as "0".
			map.put("inputSwitch", cei.getState()== null ? "0" : cei.getState().toString());
			map.put("outputSwitch", cei.getOutputSwitch()== null ? "0" :cei.getOutputSwitch().toString());
			// Image fields are filled only on image tabs, and only when the item already has an
			// image id. Other items get no imageId or imageUrl entries.
			if( (tabType == Enums.EnumTabType.UNITIMAGEENUM.getKey() ||  tabType == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()) && cei.getImageId() != null){ // 图片枚举项
				map.put("imageId", cei.getImageId() == null ? "" : cei.getImageId().toString());
				// The filename comes from the stored file record. If that record is missing,
				// imageUrl is set to an empty string so the page still has the key.
				V3XFile v3x = fileManager.getV3XFile(cei.getImageId());
				if(null != v3x){
					map.put("imageUrl", v3x.getFilename());
				} else {
					map.put("imageUrl", "");
				}
			}
			mav.addObject("isRef", cei.getIfuse());
            // isSysSet is true only when i18n equals 1. Both null and any other value give false,
            // so the page never lacks the flag.
            if (cei.getI18n()!=null){
                if (1 == cei.getI18n()) { //1是系统预设枚举
                    mav.addObject("isSysSet", true);
                }else{
                    mav.addObject("isSysSet", false);
                }
            }else{
                mav.addObject("isSysSet", false);
            }
			request.setAttribute("ffenumItemArea", map);
		}else{
			// parentType says whether parentId names an enum or an item, and it must be numeric.
			// Both helpers scan the same sibling set: sibling values "9" and "10" give "11", and
			// sibling sort numbers 1 and 3 give 4.
			String enumValue = getItemMaxEnumValue(Long.parseLong(parentId), Integer.parseInt(parentType));
			int maxNumber = getItemMaxSortNumber(Long.parseLong(parentId), Integer.parseInt(parentType));
			map.put("enumvalue", String.valueOf(enumValue));
			map.put("sortnumber", String.valueOf(maxNumber));
			request.setAttribute("ffenumItemArea", map);
		}
		return  mav;
	}


    /**
     * 枚举管理导入导出模板页面
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @CheckRoleAccess(roleTypes = {
            OrgConstants.Role_NAME.SystemAdmin,
            OrgConstants.Role_NAME.GroupAdmin ,
            OrgConstants.Role_NAME.AccountAdministrator,
            OrgConstants.Role_NAME.FormAdmin,
            OrgConstants.Role_NAME.BusinessDesigner
        })
    public ModelAndView enumTemplate(HttpServletRequest request, HttpServletResponse response) throws Exception{
		ModelAndView mav = new ModelAndView("ctp/common/enumnew/enumTemplate");
		int roleType = ReqUtil.getInt(request,"roleType");// 管理员权限类型
        int enumType = ReqUtil.getInt(request,"enumType"); // 枚举管理类型
        boolean isImage = ReqUtil.getBoolean(request,"isImage");
		// Only the system-admin role gets the account option list. Other roles get an empty
		// string, so the page can always print orgHTML.
		if(roleType == Enums.EnumAdminRoleType.SYSTEMADMINENUM.getKey()){
			List<V3xOrgAccount> accountlist = orgManager.getAllAccounts();
            StringBuilder orgHTML = getOrgHTML(accountlist);
			mav.addObject("orgHTML", orgHTML);
		}else{
			mav.addObject("orgHTML", "");
		}
		mav.addObject("enumType", enumType);
		mav.addObject("roleType", roleType);
		mav.addObject("isImage", isImage);
		mav.addObject("productId", SystemProperties.getInstance().getProperty("system.ProductId"));
		//是否为单位管理员操作
		User user = AppContext.getCurrentUser();
		// Tells the template page whether the user administers their own account, the same test
		// that checkAuth uses to block business-enum edits.
		mav.addObject("isOrgAdmin",orgManager.isAdministratorById(user.getId(),user.getAccountId()));
        mav.addObject("memberId",user.getId());//当前用户id

		// As in enumIndex, nested elements are only needed for the business and business-image
		// types.
		if(enumType == Enums.EnumTabType.BUSINESSENUM.getKey() || enumType == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey() ){
            mav.addObject("includeElements",enumManagerNew.getAuthorizedIncludeElements()); //嵌套元素
        }
        return mav;
    }


    /**
     * 枚举管理保存 枚举分类和枚举
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @CheckRoleAccess(roleTypes = {
            OrgConstants.Role_NAME.SystemAdmin,
            OrgConstants.Role_NAME.GroupAdmin ,
            OrgConstants.Role_NAME.AccountAdministrator,
            OrgConstants.Role_NAME.FormAdmin,
            OrgConstants.Role_NAME.BusinessDesigner
        })
    public ModelAndView saveOrUpdateEnum(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("common/json");
        int nodeType = ReqUtil.getInt(request,"nodeType");// 节点类型：1：表示分类，2枚举
        int roleType = ReqUtil.getInt(request,"roleType");// 管理员权限类型
        int tabType = ReqUtil.getInt(request,"tabType"); // tab类型
        Long parentId = ReqUtil.getLong(request,"parentId");
        // The record fields come from the JSON body, while nodeType, roleType, tabType and
        // parentId come from query parameters.
        Map params = ParamUtil.getJsonParams();
		CtpEnum ctpEnum = new CtpEnum();
        // A non-empty id means an edit. The stored record must still exist, and its id, owner and
        // creator are copied so the form cannot change them.
        if(params.get("id") != null && !"".equals(params.get("id").toString())){
            //编辑
            CtpEnumBean ceb = enumManagerNew.getEnum(Long.parseLong(params.get("id").toString()));
            //编辑时，数据可能已经被删除，前端显示数据已被删除
            if(null == ceb){
                mav.addObject("jsonStr",ResourceUtil.getString("metadata.operate.message.data.deleted"));
                return mav;
            }

            // Only these three fields are taken from the stored bean. Every other field is rebuilt
            // from the request below.
            ctpEnum.setId(ceb.getId());
            ctpEnum.setBelongMemberId(ceb.getBelongMemberId());
            ctpEnum.setCreateMemberId(ceb.getCreateMemberId());
        }else{
            //新建
            ctpEnum.setIdIfNew();
        }

        ctpEnum.setEdit(true);

        // A category node always gets enum type 3, and its category is set by the tab: 1 for unit
        // image, -4 for business image, -3 for business, and the global module key otherwise.
        // checkAuthDelEnum and allEnumsDatas test exactly these values.
        if(nodeType == Enums.EnumTreeNodeType.CATEGORYNODE.getKey()){
            //分类类型根据 tabType
            ctpEnum.setEnumtype(3);
            ctpEnum.setEnumname(params.get("name") == null ? "": params.get("name").toString());

            if(tabType == Enums.EnumTabType.UNITIMAGEENUM.getKey()){//单位图片枚举
                ctpEnum.setCategory(1);
            }else if(tabType == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()) { //业务图片枚举
                ctpEnum.setCategory(-4);
            }else if(tabType == Enums.EnumTabType.BUSINESSENUM.getKey()) { //业务枚举
                ctpEnum.setCategory(-3);
            }else {
                ctpEnum.setCategory(ModuleType.global.getKey());
            }
        }else{
            //枚举类型根据 tabType
            ctpEnum.setCategory(ModuleType.global.getKey());
            // An enum node gets the global category and a type set by the tab: 1 system, 7
            // business, 8 business image, 4 unit image, 0 otherwise. On the system tab, the name,
            // category, i18n and ruleCtp come from the stored record under this id, so the
            // submitted name is ignored.
            if(tabType == Enums.EnumTabType.SYSTEMENUM.getKey()){ //系统枚举的名称等信息沿用已有数据
                ctpEnum.setEnumtype(1);
                CtpEnumBean updateEnumBean = enumManagerNew.getEnum(ctpEnum.getId());
                ctpEnum.setEnumname(updateEnumBean.getEnumname());
                ctpEnum.setCategory(updateEnumBean.getCategory());
                ctpEnum.setI18n(updateEnumBean.getI18n());
                ctpEnum.setRuleCtp(updateEnumBean.getRuleCtp());
            }else if(tabType == Enums.EnumTabType.BUSINESSENUM.getKey() ) {  //业务枚举
                ctpEnum.setEnumtype(7);
                ctpEnum.setEnumname(params.get("name") == null ? "": params.get("name").toString());
            }else if(tabType == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey() ) {  //业务枚举图片
                ctpEnum.setEnumtype(8);
                ctpEnum.setEnumname(params.get("name") == null ? "": params.get("name").toString());
            }else if(tabType == Enums.EnumTabType.UNITIMAGEENUM.getKey() ) { //单位枚举图片
                ctpEnum.setEnumtype(4);
                ctpEnum.setEnumname(params.get("name") == null ? "": params.get("name").toString());
            }else {
                ctpEnum.setEnumtype(0);
                ctpEnum.setEnumname(params.get("name") == null ? "": params.get("name").toString());
            }
        }

        // Every save sets enumstate to 1, whatever its previous state.
        ctpEnum.setEnumstate(1);
        ctpEnum.setParentId(parentId);
        // A blank or missing sortnumber becomes 0. A non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        ctpEnum.setSortnumber(params.get("sortnumber") == null || "".equals(params.get("sortnumber").toString().trim()) ? 0 : Integer.valueOf(params.get("sortnumber").toString().trim()));
        ctpEnum.setDescription(params.get("description") == null ? "": params.get("description").toString());

        // The system-admin role and the public tab store no account. Otherwise the record is tied
        // to the user's login account. getEnumMaxSortNumber uses this split when it picks siblings
        // for the public and org tabs.
        if(roleType == Enums.EnumAdminRoleType.SYSTEMADMINENUM.getKey() || tabType == Enums.EnumTabType.PUBLICENUM.getKey()){
            ctpEnum.setOrgAccountId(null);
        }else {
            User user = AppContext.getCurrentUser();
            ctpEnum.setOrgAccountId(user.getLoginAccount());
        }
        // Business enums and categories are saved as beans so they carry their authorized-member
        // list. Every other tab saves the plain CtpEnum through saveEnum.
        if(tabType == Enums.EnumTabType.BUSINESSENUM.getKey() || tabType == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()){  //业务枚举需要保存授权信息
            CtpEnumBean ctpEnumBean =CtpEnumUtil.transCtpEnumToBean(ctpEnum);
            String authorize = params.get("authorize") != null ?  params.get("authorize").toString():null;
            // The raw authorize value is normalized to member ids first. convertAuthorizeList then
            // builds the entries keyed on this record's id, which is already set for both new and
            // edited records.
            authorize = CtpEnumUtil.extractMemberIds(authorize);
            ctpEnumBean.setAuthorizedMember(CtpEnumUtil.convertAuthorizeList(ctpEnum.getId(), authorize));
            enumManagerNew.saveOrUpdateCtpEnumBean(ctpEnumBean);
        }else{
            enumManagerNew.saveEnum(ctpEnum);
        }
        // A null return signals success. Only the deleted-record case writes a jsonStr message.
        return null;
    }

    /**
     * 枚举管理分类和枚举管理枚举批量删除
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @CheckRoleAccess(roleTypes = {
            OrgConstants.Role_NAME.SystemAdmin,
            OrgConstants.Role_NAME.GroupAdmin ,
            OrgConstants.Role_NAME.AccountAdministrator,
            OrgConstants.Role_NAME.FormAdmin,
            OrgConstants.Role_NAME.BusinessDesigner
        })
    public ModelAndView delEnum(HttpServletRequest request, HttpServletResponse response) throws Exception {
        int nodeType = ReqUtil.getInt(request,"nodeType");// 节点类型：1：表示分类，2枚举
		String ids = ReqUtil.getString(request,"ids");
        // ids is a comma-separated list. checkAuthDelEnum checks every entry before any delete
        // runs, so one forbidden id rejects the whole batch with nothing deleted.
        String[] idList = ids.split(",");
        //验证权限
        checkAuthDelEnum(request, idList);

        // Each entry is parsed with Long.parseLong, so every entry that is not skipped must be a
        // numeric id.
        for(int k = 0;k < idList.length; k++){
            if(idList[k] != null && !" ".equals(idList[k])){
                // For category nodes, all enums returned by getAllChildrenEnum are deleted first,
                // and then the category itself is deleted.
                if(nodeType == Enums.EnumTreeNodeType.CATEGORYNODE.getKey()){
                    List<CtpEnumBean> list = enumManagerNew.getAllChildrenEnum(Long.parseLong(idList[k]));
                    //删除分类下所有枚举
                    for(int i = 0; (list != null) && (i < list.size()); i++){
                        enumManagerNew.deleteEnum( list.get(i).getId());
                    }
                }
                //删除枚举
                enumManagerNew.deleteEnum( Long.parseLong(idList[k]));
            }
        }
        return null;
    }


    /**
     * 枚举管理分类和枚举管理左侧树形菜单移动枚举响应
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @CheckRoleAccess(roleTypes = {
            OrgConstants.Role_NAME.SystemAdmin,
            OrgConstants.Role_NAME.GroupAdmin ,
            OrgConstants.Role_NAME.AccountAdministrator,
            OrgConstants.Role_NAME.FormAdmin,
            OrgConstants.Role_NAME.BusinessDesigner
        })
    public ModelAndView moveEnumIndex(HttpServletRequest request, HttpServletResponse response) throws Exception{
        // Only tabType is passed on, so the move dialog can offer targets from the same tab.
        ModelAndView mav = new ModelAndView("ctp/common/enumnew/moveEnum");
        int tabType = ReqUtil.getInt(request,"tabType");
        mav.addObject("tabType", tabType);
        return mav;
    }


    /**
     * 枚举管理分类和枚举管理左侧树形菜单移动枚举保存
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @CheckRoleAccess(roleTypes = {
            OrgConstants.Role_NAME.SystemAdmin,
            OrgConstants.Role_NAME.GroupAdmin ,
            OrgConstants.Role_NAME.AccountAdministrator,
            OrgConstants.Role_NAME.FormAdmin,
            OrgConstants.Role_NAME.BusinessDesigner
        })
    public ModelAndView moveEnum(HttpServletRequest request, HttpServletResponse response) throws Exception{
        // parentId is the target node. ids are processed in order, and each one is saved before
        // the next is checked.
        String ids = ReqUtil.getString(request,"ids");
        String[] idList = ids.split(",");
        Long parentId = ReqUtil.getLong(request,"parentId");
        boolean isRepeat = false;
        for(int i = 0; i < idList.length; i++){
            // A missing enum, or a name clash, returns an error for that entry. Entries earlier in
            // the list have already been moved by then, so a batch can end half done.
            CtpEnumBean ceb = enumManagerNew.getEnum(Long.parseLong(idList[i]));
            //编辑时，数据可能已经被删除，前端显示数据已被删除
            if(null == ceb){
                ModelAndView mav = new ModelAndView("common/json");
                mav.addObject("jsonStr",ResourceUtil.getString("metadata.operate.message.data.deleted"));
                return mav;
            }

            // The clash test compares the raw stored names with every enum currently under the
            // target parent. For example, moving "Colors" under a parent that already holds
            // "Colors" is refused.
            List<CtpEnumBean> list = enumManagerNew.getEnumByParentId(parentId);
            for(CtpEnum ce:list){
                if(ce.getEnumname().equals(ceb.getEnumname())){
                    isRepeat = true;
                    break;
                }
            }
            if(isRepeat){
                ModelAndView mav = new ModelAndView("common/json");
                mav.addObject("jsonStr",ResourceUtil.getString("metadata.operate.message.data.same.enumeration"));
                return mav;
            }
            // The parent is changed on the bean, which is then converted to a CtpEnum and saved
            // through saveEnum like any other update.
            ceb.setParentId(parentId);
            CtpEnum ctpEnum = CtpEnumUtil.transBeanToCtpEnum(ceb);
            enumManagerNew.saveEnum(ctpEnum);
        }
        return null;
    }

    /**
     * 枚举管理分类和枚举管理左侧树形菜单列表更新所属人
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @CheckRoleAccess(roleTypes = {
            OrgConstants.Role_NAME.SystemAdmin,
            OrgConstants.Role_NAME.GroupAdmin ,
            OrgConstants.Role_NAME.AccountAdministrator,
            OrgConstants.Role_NAME.FormAdmin,
            OrgConstants.Role_NAME.BusinessDesigner
        })
    public ModelAndView updateBelongMember(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String memberId = ReqUtil.getString(request,"memberId");
        // The selector value is normalized to member ids. A blank result is rejected before any
        // enum is read.
        memberId = CtpEnumUtil.extractMemberIds(memberId);
        String ids = ReqUtil.getString(request,"ids");
        String[] idList = ids.split(",");
        ModelAndView mav = new ModelAndView("common/json");
        if(Strings.isBlank(memberId)){
            mav.addObject("jsonStr",ResourceUtil.getString("enum.error.msg.belongTo.notBlank"));
            return mav;
        }
        //先验证
        for(int i = 0; i < idList.length; i++){
            // First pass, validation only: every listed enum must exist and must be owned by the
            // current user, unless the user is an administrator. The first failure returns its
            // message with nothing changed.
            if(!Strings.isBlank(idList[i])){
                CtpEnumBean ceb = enumManagerNew.getEnum(Long.parseLong(idList[i]));
                //编辑时，数据可能已经被删除，前端显示数据已被删除
                if(null == ceb){
                    mav.addObject("jsonStr",ResourceUtil.getString("enum.error.msg.data.deleted"));
                    return mav;
                }

                //当前用户不是枚举所属人，也不是管理员不能进行更改授权了
                if(AppContext.currentUserId() != ceb.getBelongMemberId().longValue() && !AppContext.getCurrentUser().isAdministrator()){
                    mav.addObject("jsonStr",ResourceUtil.getString("enum.error.msg.belongTo.update.self"));
                    return mav;
                }
            }
        }
        //验证通过再更新
        for(int i = 0; i < idList.length; i++){
            if(!Strings.isBlank(idList[i])){
                // The second pass reads each enum again, because the first pass kept nothing. Each
                // one is then saved with the new owner.
                CtpEnumBean ceb = enumManagerNew.getEnum(Long.parseLong(idList[i]));
                CtpEnum ctpEnum = CtpEnumUtil.transBeanToCtpEnum(ceb);
                // memberId must come out of extractMemberIds as a single numeric id, or
                // Long.parseLong throws.
                ctpEnum.setBelongMemberId(Long.parseLong(memberId));
                enumManagerNew.saveEnum(ctpEnum);
            }
        }
        mav.addObject("jsonStr","success");
        return mav;
    }


    /**
     * 枚举管理分类和枚举管理左侧树形菜单列表更新授权人员
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @CheckRoleAccess(roleTypes = {
            OrgConstants.Role_NAME.SystemAdmin,
            OrgConstants.Role_NAME.GroupAdmin ,
            OrgConstants.Role_NAME.AccountAdministrator,
            OrgConstants.Role_NAME.FormAdmin,
            OrgConstants.Role_NAME.BusinessDesigner
        })
    public ModelAndView updateAuthorizedMember(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String memberIds = ReqUtil.getString(request,"memberIds");
		// The submitted ids are normalized once and then applied to every listed enum.
		memberIds=CtpEnumUtil.extractMemberIds(memberIds);
        String ids = ReqUtil.getString(request,"ids");
        String[] idList = ids.split(",");

        ModelAndView mav = new ModelAndView("common/json");
        //先验证
        for(int i = 0; i < idList.length; i++){
            // Validation here checks only that each enum exists. There is no owner check, unlike
            // updateBelongMember.
            if(!Strings.isBlank(idList[i])){
                CtpEnumBean ceb = enumManagerNew.getEnum(Long.parseLong(idList[i]));
                //编辑时，数据可能已经被删除，前端显示数据已被删除
                if(null == ceb){
                    mav.addObject("jsonStr",ResourceUtil.getString("enum.error.msg.data.deleted"));
                    return mav;
                }
            }
        }
        //验证通过再更新
        for(int i = 0; i < idList.length; i++){
            if(!Strings.isBlank(idList[i])){
                CtpEnumBean ceb = enumManagerNew.getEnum(Long.parseLong(idList[i]));
                // Replaces each enum's authorized-member list with one built from the submitted
                // ids, keyed on that enum's id, and then saves the bean.
                ceb.setAuthorizedMember(CtpEnumUtil.convertAuthorizeList(Long.parseLong(idList[i]), memberIds));
                enumManagerNew.saveOrUpdateCtpEnumBean(ceb);
            }
        }
        mav.addObject("jsonStr","success");
        return mav;
    }


    /**
     * 枚举管理分类和枚举管理左侧树形菜单列表选择授权人员
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @CheckRoleAccess(roleTypes = {
            OrgConstants.Role_NAME.SystemAdmin,
            OrgConstants.Role_NAME.GroupAdmin ,
            OrgConstants.Role_NAME.AccountAdministrator,
            OrgConstants.Role_NAME.FormAdmin,
            OrgConstants.Role_NAME.BusinessDesigner
        })
    public ModelAndView loadAuthorizedValue(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("common/json");
        // The reply is a small JSON object. code is "fail" with a message when the enum is gone,
        // and "success" with the id and name forms of the authorized members otherwise.
        Map<String, String> result = new HashMap<String, String>(2);
        String id = ReqUtil.getString(request,"id");
        CtpEnumBean ceb = enumManagerNew.getEnum(Long.parseLong(id));
        //编辑时，数据可能已经被删除
        if(null == ceb){
            result.put("code", "fail");
            result.put("msg", ResourceUtil.getString("enum.error.msg.data.deleted"));
        }else{
            result.put("code", "success");
            result.put("authorizeValue", CtpEnumUtil.convertAuthorizeMemberIds(ceb.getAuthorizedMember()));
            result.put("authorizeText", enumManagerNew.convertMemberId2Name(ceb));
        }

        mav.addObject("jsonStr",JSONUtil.toJSONString(result));
        return mav;
    }


    /**
     * 枚举管理枚举管理保存枚举项
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @CheckRoleAccess(roleTypes = {
            OrgConstants.Role_NAME.SystemAdmin,
            OrgConstants.Role_NAME.GroupAdmin ,
            OrgConstants.Role_NAME.AccountAdministrator,
            OrgConstants.Role_NAME.FormAdmin,
            OrgConstants.Role_NAME.BusinessDesigner
        })
    public ModelAndView saveOrUpdateEnumItem(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("common/json");
        int parentType = ReqUtil.getInt(request,"parentType");
        Long parentId = ReqUtil.getLong(request,"parentId");
        int tabType = ReqUtil.getInt(request,"tabType"); //   tab类型
        // Item fields come from the JSON body. parentType and parentId, taken from the query, tell
        // saveEnumItem where the item belongs.
        Map params = ParamUtil.getJsonParams();
        CtpEnumItem ctpEnumItem = new CtpEnumItem();
        // A non-empty id means an update. The existing item is read through the manager's cache
        // lookup, and if it is gone, the deleted message is returned without saving.
        if(params.get("id") != null && !"".equals(params.get("id").toString())){
            //更新
            ctpEnumItem.setId(Long.parseLong(params.get("id").toString()));
            CtpEnumItem oldCei = enumManagerNew.getCacheEnumItem(Long.parseLong(params.get("id").toString()));
            //编辑时，数据可能已经被删除，前端显示数据已被删除
            if(null == oldCei){
                mav.addObject("jsonStr",ResourceUtil.getString("metadata.operate.message.data.deleted"));
                return mav;
            }
            // The in-use flag is never taken from the form. It is kept from the stored item, with
            // "N" when that is null.
            ctpEnumItem.setIfuse(oldCei.getIfuse()!=null ? oldCei.getIfuse():"N");
            //是系统的需要使用查询出来的数据
            if (oldCei.getI18n()!= null && 1 == oldCei.getI18n()) { //1是系统预设枚举
                ctpEnumItem.setEnumvalue(oldCei.getEnumvalue());
                ctpEnumItem.setShowvalue(oldCei.getShowvalue());
                ctpEnumItem.setI18n(oldCei.getI18n());
            }else {
                //不是 在使用前端数据
                ctpEnumItem.setEnumvalue(params.get("enumvalue") == null ? "" : params.get("enumvalue").toString());
                ctpEnumItem.setShowvalue(params.get("showvalue") == null ? "" : params.get("showvalue").toString());
            }
        }else{
            //新建
            ctpEnumItem.setIdIfNew();
            ctpEnumItem.setIfuse("N");
            ctpEnumItem.setEnumvalue(params.get("enumvalue") == null ? "" : params.get("enumvalue").toString());
            ctpEnumItem.setShowvalue(params.get("showvalue") == null ? "" : params.get("showvalue").toString());
        }

        // sortnumber must be present and numeric. The call to toString fails on a missing value,
        // and Long.parseLong fails on non-numeric text.
        ctpEnumItem.setSortnumber(Long.parseLong(params.get("sortnumber").toString()));
        // On image tabs, imageId must be present and numeric, and both switches are forced to 1.
        // On other tabs, inputSwitch and outputSwitch must be present as integers.
        if(tabType == Enums.EnumTabType.UNITIMAGEENUM.getKey() || tabType == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()){
            ctpEnumItem.setImageId(Long.parseLong(params.get("imageId").toString()));
            ctpEnumItem.setState(1);
            ctpEnumItem.setOutputSwitch(1);
        }else{
            ctpEnumItem.setState(Integer.valueOf(params.get("inputSwitch").toString()));
            ctpEnumItem.setOutputSwitch(Integer.valueOf(params.get("outputSwitch").toString()));

        }
        // The item is saved under the given parent. Like the other save handlers, this returns
        // null on success.
        enumManagerNew.saveEnumItem(parentId,parentType,ctpEnumItem);
        return null;
    }



    /**
     * 删除枚举项
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @CheckRoleAccess(roleTypes = {
            OrgConstants.Role_NAME.SystemAdmin,
            OrgConstants.Role_NAME.GroupAdmin ,
            OrgConstants.Role_NAME.AccountAdministrator,
            OrgConstants.Role_NAME.FormAdmin,
            OrgConstants.Role_NAME.BusinessDesigner
        })
    public ModelAndView delEnumItem(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String ids = ReqUtil.getString(request,"ids");
        // Items are split on commas. checkAuthDelEnumItem checks every id before the first delete,
        // so a forbidden item aborts the whole batch.
        String[] idList = ids.split(",");
        //验证权限
        checkAuthDelEnumItem(idList);

        for(int k = 0;k < idList.length; k++){
            enumManagerNew.deleteEnumItem(Long.parseLong(idList[k]));
        }
        return null;
    }

    /**
     * 枚举说明页面
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @CheckRoleAccess(roleTypes = {
            OrgConstants.Role_NAME.SystemAdmin,
            OrgConstants.Role_NAME.GroupAdmin ,
            OrgConstants.Role_NAME.AccountAdministrator,
            OrgConstants.Role_NAME.FormAdmin,
            OrgConstants.Role_NAME.BusinessDesigner
        })
    public ModelAndView explainDetail(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/common/enumnew/explain");
        // The explanation view only echoes the enum tab type and the total passed in.
        int enumTabtype = ReqUtil.getInt(request,"enumType");
        int total = ReqUtil.getInt(request,"total");
        mav.addObject("enumType", enumTabtype);
        mav.addObject("total", total);
        return mav;
    }

    //导出枚举及枚举项
    @CheckRoleAccess(roleTypes = {
            OrgConstants.Role_NAME.SystemAdmin,
            OrgConstants.Role_NAME.GroupAdmin ,
            OrgConstants.Role_NAME.AccountAdministrator,
            OrgConstants.Role_NAME.FormAdmin,
            OrgConstants.Role_NAME.BusinessDesigner
        })
    public  ModelAndView exportEnumItemList(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // datas collects one list of seven strings per row. The order is: category name, category
        // sort, enum name, enum sort, item name, item value, item sort.
        List<List<String>> datas = new ArrayList<List<String>>();
        String headerColumnName = ResourceUtil.getString("enum.export");
        // id -1 together with parentType 0 means no tree node is selected. accountId 0 means no
        // account was given.
        long id = ReqUtil.getLong(request,"id");
        long accountId = ReqUtil.getLong(request,"accountId");
        boolean isPublicEnum = ReqUtil.getBoolean(request,"isPublicEnum");
        int enumType = ReqUtil.getInt(request,"enumType");// 枚举管理类型
        int parentNodeType = ReqUtil.getInt(request,"parentType");// 节点类型 0:未选中
        Map<String, Object> param = new HashMap<String, Object>(5);
        // One of three exports runs: all public enums, all enums of one account for the org or
        // business tab, or the selected node. Any other mix of parameters exports only the header
        // row.
        if(isPublicEnum && id == -1 &&  parentNodeType == 0 ){ //公共
            param.put("enumType", 0);
			datas = allEnumsDatas(datas,null,param);
        }else if(id == -1 && parentNodeType == 0 && accountId != 0){ //全部（包含单位枚举、单位属性、业务枚举其中之一）
            if(enumType == Enums.EnumTabType.ORGENUM.getKey()){
                param.put("enumType", 0);
            }else if(enumType == Enums.EnumTabType.BUSINESSENUM.getKey()) {
                param.put("enumType", 7);
            }
            param.put("accountId",accountId);
            datas = allEnumsDatas(datas,accountId,param);
        }else if(id != -1 && parentNodeType != 0){  //选中一条
            // The selected node is an enum. Its category is loaded only when parentId is non-zero;
            // otherwise an empty bean leaves the category columns blank.
            if(parentNodeType == Enums.EnumTreeNodeType.ENUMNODE.getKey()){  //点击的是枚举
                CtpEnumBean ceb = enumManagerNew.getEnum(id);
                CtpEnumBean enumCatrgory = new CtpEnumBean();
                if(ceb.getParentId() != 0) {
                    enumCatrgory = enumManagerNew.getEnum(ceb.getParentId());
                }
                List<CtpEnumItem> items = enumManagerNew.getFirstLevelItemsByEmumId(ceb.getId());
                datas = assembleData(datas,items,enumCatrgory,ceb,"");  //枚举
            }else  if(parentNodeType == Enums.EnumTreeNodeType.CATEGORYNODE.getKey()){ //点击的是枚举分类 分类下全部
                // The selected node is a category. Each child enum adds its own block of rows.
                CtpEnumBean ceb = enumManagerNew.getEnum(id);
                List<CtpEnumBean> ctpEnumBeans = enumManagerNew.getAllChildrenEnum(ceb.getId());
                // When the category has no child enums, a single placeholder row with only the
                // category columns is added instead.
                if(ctpEnumBeans.size() > 0){
                    for(CtpEnumBean cenum :ctpEnumBeans){
                        List<CtpEnumItem> items = enumManagerNew.getFirstLevelItemsByEmumId(cenum.getId());
                        assembleData(datas,items,ceb,cenum,"");
                    }
                }else{ //空枚举分类
                    //category, sortnumber, name, sortnumber, showName, enumvalue, sortnumber
                    assembleData(datas,null,ceb,new CtpEnumBean(),"");
                }
            }else { // 枚举项
                // The selected node is an item. Its enum and that enum's parent are loaded, and a
                // missing parent is replaced by an empty bean so its columns are blank.
                CtpEnumItem cei = enumManagerNew.getCtpEnumItem(Long.valueOf(id));
                CtpEnumBean ceb =enumManagerNew.getEnum(cei.getRefEnumid());
                CtpEnumBean category = enumManagerNew.getEnum(ceb.getParentId());
				if(null==category){
					category=new CtpEnumBean();
				}
				//定义枚举项的枚举名称
				String itemParentName;
				// The lock makes reset, walk and copy one step for all requests on this
				// controller. Without it, two concurrent item exports could read each other's
				// ancestor chain.
				synchronized (this) {
					parentName = "";
					// Builds the ancestor path in parentName. For example, an item under
					// "Beijing", itself under "China", gives "China==Beijing"; the item's own name
					// is not part of it.
					getEnumName(cei);
					itemParentName = parentName;
				}
				List<CtpEnumItem> list = new ArrayList<CtpEnumItem>();
                list.add(cei);
                // The selected item becomes one row named with that path prefix. assembleData then
                // adds its descendants beneath it.
                datas = assembleData(datas,list,category,ceb,itemParentName);
             }
         }

        //导入模板头部列名称
        List<String> columnHeaders =  new ArrayList<String>();
        // The header order must match the column order that assembleData writes, or the exported
        // values land under the wrong headings.
        columnHeaders.add(ResourceUtil.getString("enum.import.category.showName"));
        columnHeaders.add(ResourceUtil.getString("enum.import.category.sortNum"));
        columnHeaders.add(ResourceUtil.getString("enum.import.enum.showName"));
        columnHeaders.add(ResourceUtil.getString("enum.import.enum.sortNum"));
        columnHeaders.add(ResourceUtil.getString("enum.import.enum.value.showName"));
        columnHeaders.add(ResourceUtil.getString("enum.import.enum.value"));
        columnHeaders.add(ResourceUtil.getString("enum.import.enum.value.sortNum"));
        try {
            // The workbook is written directly to the response. Any failure is wrapped in a
            // BusinessException, and null is returned because there is no view to render.
            fileToExcelManager.save(response, headerColumnName, new DataRecord[] {EnumExcelUtil.exportEnumForExcelTemplate(headerColumnName, columnHeaders, datas)});
        }catch (Exception e) {
            throw new BusinessException(e);
        }
        return null;
    }


    public ModelAndView showAdministrativeDivision(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView modelAndView = new ModelAndView("ctp/common/enumnew/showAdministrativeDivision");
        // A fixed id of a preset enum, used as it is. The second argument 0 is passed on unchanged
        // to the manager.
        Long enumId = 8264671846789452738L;//系统预置的行政区划枚举id
        List<CtpEnumItem> provincesList = enumManagerNew.getCtpEnumItem(enumId,0);
        List<CtpEnumItem> disableEnumItems = new ArrayList<CtpEnumItem>();
        // Items whose state is not 1 are collected first and removed afterwards, which avoids
        // changing the list while iterating over it.
        for(CtpEnumItem item : provincesList){
            if(!(item.getState().intValue() == 1)){
                disableEnumItems.add(item);
            }
        }
        provincesList.removeAll(disableEnumItems);
        // Sorts ascending by getSort. Any pair where either sort is null compares as equal, and
        // Collections.sort is stable, so those items keep their fetched order.
        Collections.sort(provincesList,new Comparator<CtpEnumItem>(){
            @Override
            public int compare(CtpEnumItem o1, CtpEnumItem o2) {
                if(o1 != null && o2 != null) {
                    if (o1.getSort() != null && o2.getSort() != null) {
                        return o1.getSort() - o2.getSort();
                    }
                }
                return 0;
            }
        });
        modelAndView.addObject("provinceList", provincesList);
        return modelAndView;
    }

    public ModelAndView showHobby(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView modelAndView = new ModelAndView("ctp/common/enumnew/showHobby");
        // The enum is found by its proCode. If none exists, the view renders without
        // hobbyEnumItems.
        CtpEnumBean hobbyEnum = enumManagerNew.getEnumByProCode("hobby");//系统预置的兴趣爱好枚举proCode
        if(hobbyEnum!=null){
            List<CtpEnumItem> hobbyEnumItems = enumManagerNew.getEmumItemByEmumId(hobbyEnum.getId());
            List<CtpEnumItem> disableEnumItems = new ArrayList<CtpEnumItem>();
            // Keeps only items with state 1, using the same two-step removal as above. Unlike the
            // division list, these items are not sorted.
            for(CtpEnumItem item : hobbyEnumItems){
                if(!(item.getState().intValue() == 1)){
                    disableEnumItems.add(item);
                }
            }
            hobbyEnumItems.removeAll(disableEnumItems);
            modelAndView.addObject("hobbyEnumItems", hobbyEnumItems);
        }
       return modelAndView;
    }


    public ModelAndView bindEnum(HttpServletRequest request, HttpServletResponse response) throws Exception {  //绑定枚举弹框
        // Echoes the dialog parameters. Missing optional ones get defaults: an empty string for
        // isFinalChild and bindId, true for isBind, false for isReset, and 0 for the rest.
        // isfinal, rootEnumId and enumLevel pass through even when null.
        ModelAndView mav = new ModelAndView("ctp/common/enumnew/bindEnum");
        mav.addObject("isfinal", ReqUtil.getString(request,"isfinal"));
        mav.addObject("isFinalChild", ReqUtil.getString(request,"isFinalChild") == null ? "" : ReqUtil.getString(request,"isFinalChild"));
        mav.addObject("bindId", ReqUtil.getString(request,"bindId") == null ? "" : ReqUtil.getString(request,"bindId"));
        mav.addObject("isBind", ReqUtil.getString(request,"isBind") == null ? true : ReqUtil.getString(request,"isBind"));  // 是否只允许绑定最后一层
        mav.addObject("rootEnumId", ReqUtil.getString(request,"rootEnumId"));
        mav.addObject("enumLevel", ReqUtil.getString(request,"enumLevel"));  // 显示枚举的层级
        mav.addObject("isNeedImage", ReqUtil.getString(request,"isNeedImage") == null ? 0 : ReqUtil.getString(request,"isNeedImage"));  // 是否需要图片
        mav.addObject("businessEnum", ReqUtil.getString(request,"businessEnum") == null ? 0 : ReqUtil.getString(request,"businessEnum"));  // 是否 是业务枚举
        mav.addObject("businessId", ReqUtil.getString(request,"businessId") == null ? 0 : ReqUtil.getString(request,"businessId"));  // 获取业务id
        mav.addObject("isReset", ReqUtil.getString(request,"isReset") == null ? false : ReqUtil.getString(request,"isReset"));  // 是否是重置操作
        mav.addObject("isG6", ReqUtil.getString(request,"isG6") == null ? 0 : ReqUtil.getString(request,"isG6"));  // 是否是G6
        mav.addObject("isOnlyPublic", ReqUtil.getString(request,"isOnlyPublic") == null ? 0 : ReqUtil.getString(request,"isOnlyPublic"));  // 是否仅显示公共枚举
        return mav;
    }

    public ModelAndView bindEnumTree(HttpServletRequest request, HttpServletResponse response) throws Exception { //绑定树弹框
        // Same echo as bindEnum plus tabType as an int. businessId stays null when absent, and
        // isNeedImage, businessEnum and isReset are not passed on.
        ModelAndView mav = new ModelAndView("ctp/common/enumnew/bindEnumTree");
        int tabType = ReqUtil.getInt(request,"tabType");
        mav.addObject("isfinal", ReqUtil.getString(request,"isfinal"));
        mav.addObject("isFinalChild", ReqUtil.getString(request,"isFinalChild") == null ? "" : ReqUtil.getString(request,"isFinalChild"));
        mav.addObject("bindId", ReqUtil.getString(request,"bindId") == null ? "" : ReqUtil.getString(request,"bindId")); //已选中枚举id
        mav.addObject("tabType", tabType);
        mav.addObject("isBind", ReqUtil.getString(request,"isBind") == null ? true : ReqUtil.getString(request,"isBind"));  // 是否只允许绑定最后一层
        mav.addObject("rootEnumId", ReqUtil.getString(request,"rootEnumId"));
        mav.addObject("enumLevel", ReqUtil.getString(request,"enumLevel"));  // 显示枚举的层级
        mav.addObject("isG6", ReqUtil.getString(request,"isG6") == null ? 0 : ReqUtil.getString(request,"isG6"));  // 是否是G6
        mav.addObject("isOnlyPublic", ReqUtil.getString(request,"isOnlyPublic") == null ? 0 : ReqUtil.getString(request,"isOnlyPublic"));  // 是否仅显示公共枚举
        mav.addObject("businessId", ReqUtil.getString(request,"businessId") == null ? null : ReqUtil.getString(request,"businessId")); // 业务id
        return mav;
    }


    //获取单位信息 各个层级单位必须显示，不然可能重名
    private StringBuilder getOrgHTML(List<V3xOrgAccount> resultlist){
        // Returns HTML option elements for an account select, with names escaped by
        // Strings.toHTML.
        StringBuilder categoryHTML = new StringBuilder();
        // Without the group flag, the list is flat: group accounts are skipped, and every other
        // account gets one level of indent.
        boolean sysFlag = isNotGroup();//非集团版
        if(sysFlag){//非集团版
            for(V3xOrgAccount v3xOrgAccount : resultlist){
                if(v3xOrgAccount.isGroup()) {
                    continue;
                }
                categoryHTML.append("<option value='" + v3xOrgAccount.getId() + "'>");
                categoryHTML.append("&nbsp;&nbsp;&nbsp;&nbsp;");
                categoryHTML.append(Strings.toHTML(v3xOrgAccount.getName())).append("</option>\n");
            }
        }
        else {//集团版
            // With the group flag, the options are built as a tree starting from superior -1 at
            // depth 1.
            category2HTML(resultlist, -1L, categoryHTML, 1);
        }
        return categoryHTML;
    }

    //按层级递归拼接单位下拉选项
    private StringBuilder category2HTML(List<V3xOrgAccount> resultlist, Long parentIds, StringBuilder categoryHTML2, int leave) {
        // Each call scans the whole list for children of parentIds, so the work grows with
        // accounts times nodes. The superior links must form a tree, because a cycle would recurse
        // without end.
        for(V3xOrgAccount webV3xOrgAccount : resultlist){
            Long parentId = webV3xOrgAccount.getSuperior();
            if(parentId != null && parentId.equals(parentIds)){
                // Accounts directly under -1 are not listed themselves, but their children are.
                // For example, group G under -1 is omitted, its account A is indented twice, and
                // A's child B three times.
                if(!webV3xOrgAccount.getSuperior().equals(-1L)){
                    categoryHTML2.append("<option value='" + webV3xOrgAccount.getId() + "'>");
                    for(int i = 0; i < leave; i++) {
                        categoryHTML2.append("&nbsp;&nbsp;&nbsp;&nbsp;");
                    }
                    categoryHTML2.append(Strings.toHTML(webV3xOrgAccount.getName())).append("</option>\n");
                }
                // Recurses for every matching account, including the hidden top ones, with the
                // indent one level deeper.
                category2HTML(resultlist, webV3xOrgAccount.getId(), categoryHTML2, leave + 1);
            }
        }
        return categoryHTML2;
    }


    /**
     * True unless the sys_isGroupVer flag is true. A null flag would make equals throw.
     */
    private boolean isNotGroup() {
        boolean flag = true;
        if (SysFlag.sys_isGroupVer.getFlag().equals(true)){
            flag = false;
        }
        return flag;
    }

    /**
     * 取枚举分类排序号最大值
     * @param parentId
     * @param tabType
     * @param nodeType
     * @return
     * @throws Exception
     */
    private int getEnumMaxSortNumber(Long parentId, int tabType, int nodeType) throws Exception  {
        // Starts at 0, so the method returns 1 when no sibling matches. It counts only direct
        // children of parentId.
        int returnNumber = 0;
        List<CtpEnumBean> list = enumManagerNew.getAllChildrenEnum(parentId);
        User user = AppContext.getCurrentUser();
        // Enum types other than 0, 3, 4, 7 and 8 are skipped, and a null type passes this filter.
        // The tab branches below then decide whether each sibling counts.
        for(CtpEnumBean ceb:list){
            //是分类并且分类类型不符的不取值
            if(ceb.getEnumtype() != null){
                int etype = ceb.getEnumtype();
                if(etype != 0 && etype != 3 && etype != 4 && etype != 7 && etype != 8 ){
                    continue;
                }
            }
            // Org and business tabs count siblings in the user's login account. For example,
            // account siblings with sort numbers 2 and 7, and another account's sibling at 9, give
            // 8.
            if(tabType == Enums.EnumTabType.ORGENUM.getKey() || tabType == Enums.EnumTabType.BUSINESSENUM.getKey()){
                if(ceb.getOrgAccountId() != null && user.getLoginAccount()!= null && ceb.getOrgAccountId().longValue() == user.getLoginAccount().longValue() &&
                        isGreater(ceb ,returnNumber)){
                    returnNumber = ceb.getSortnumber();
                }
            }else if(tabType == Enums.EnumTabType.PUBLICENUM.getKey()){
                // The public tab counts only siblings stored without an account.
                if(ceb.getOrgAccountId() == null && isGreater(ceb ,returnNumber)){
                    returnNumber = ceb.getSortnumber();
                }
            } else if(tabType == Enums.EnumTabType.UNITIMAGEENUM.getKey()){
                // For unit image, new categories (nodeType 1) count type-3 siblings, and new enums
                // (nodeType 2) count type-4 siblings. The business-image branch below does the
                // same with types 3 and 8.
                if(((nodeType == 1 && (3==ceb.getEnumtype()))||(nodeType == 2 && (4==ceb.getEnumtype())))&&isGreater(ceb ,returnNumber)){
                    returnNumber = ceb.getSortnumber();
                }
            } else if(tabType == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()){
                if(((nodeType == 1 && (3==ceb.getEnumtype()))||(nodeType == 2 && (8==ceb.getEnumtype())))&&isGreater(ceb ,returnNumber)){
                    returnNumber = ceb.getSortnumber();
                }
            }

        }

        // Any tab not listed above, such as the system tab, leaves the maximum at 0 and yields 1.
        return returnNumber+1;
    }

    /**
     * A null sort number never counts as greater, so siblings without one do not affect the
     * maximum.
     */
    private boolean isGreater(CtpEnumBean ceb, int returnNumber) {
        return ceb.getSortnumber() != null && ceb.getSortnumber().intValue() > returnNumber;
    }

    /**
     * 取枚举项排序号最大值
     * @param parentId
     * @param parentType
     * @return
     * @throws Exception
     */
    private int getItemMaxSortNumber(Long parentId, int parentType) throws Exception  {
        // Returns the largest sibling sort number plus 1. With no siblings, or an unknown
        // parentType, it returns 1.
        int returnNumber = 0;
        List<CtpEnumItem> list = null;
        // When the parent is an item, siblings come from getEnumItemByRootId for that item id.
        if(parentType == Enums.EnumTreeNodeType.ENUMITEMNODE.getKey()){  //点击枚举项
            List<Long> ids = new ArrayList<Long>();
            ids.add(parentId);
            list = enumManagerNew.getEnumItemByRootId(ids);
        }else if(parentType == Enums.EnumTreeNodeType.ENUMNODE.getKey()){  //点击枚举
            // When the parent is an enum, only its top-level items (parentId 0) count as siblings,
            // so nested items do not raise the number.
            List<CtpEnumItem> newList = enumManagerNew.getEmumItemByEmumId(parentId);
            list = new ArrayList<CtpEnumItem>();
            for(CtpEnumItem cei:newList){
                if(cei.getParentId() != null && cei.getParentId() == 0){
                    list.add(cei);
                }
            }
        }

        if(list != null && list.size() > 0){
            for(CtpEnumItem cei:list){
                if(cei.getSortnumber() != null && cei.getSortnumber() > returnNumber){
                    returnNumber = cei.getSortnumber().intValue();
                }
            }
        }
        // For example, siblings with sort numbers 1, 4 and null give 5.
        return returnNumber+1;
    }

    /**
     * 取枚举项最大的枚举值
     * @param parentId
     * @param parentType
     * @return
     * @throws Exception
     */
    private String getItemMaxEnumValue(Long parentId, int parentType) throws Exception {
        // Uses the same sibling selection as getItemMaxSortNumber, but tracks the largest
        // enumvalue string instead of the sort number.
        String returnNumber = "0";
        List<CtpEnumItem> list = null;
        if(parentType == Enums.EnumTreeNodeType.ENUMITEMNODE.getKey()){  //点击枚举项
            List<Long> ids = new ArrayList<Long>();
            ids.add(parentId);
            list = enumManagerNew.getEnumItemByRootId(ids);
        }else if(parentType == Enums.EnumTreeNodeType.ENUMNODE.getKey()){  //点击枚举
            List<CtpEnumItem> newList =enumManagerNew.getEmumItemByEmumId(parentId);
            list = new ArrayList<CtpEnumItem>();
            for(CtpEnumItem cei:newList){
                if(cei.getParentId() != null && cei.getParentId() == 0){
                    list.add(cei);
                }
            }
        }

        if(list != null && list.size() > 0){
            for(CtpEnumItem cei:list){
                // Longer strings win first, then ties in length are compared lexicographically.
                // For digit strings without leading zeros this equals numeric order: "9", "10" and
                // "2" give "10".
                if(cei.getEnumvalue() != null && (cei.getEnumvalue().length() > returnNumber.length() ||
                        (cei.getEnumvalue().length() == returnNumber.length() && cei.getEnumvalue().compareTo(returnNumber) > 0))){
                    returnNumber = cei.getEnumvalue();
                }
            }
        }
        // With no siblings, the first value is "0". Otherwise the maximum is parsed and
        // incremented, so "10" becomes "11".
        if(list == null || list.size() == 0){
            returnNumber = "0";
        }else{
            try {
                Integer nextNumber = Integer.parseInt(returnNumber);
                returnNumber = String.valueOf(nextNumber + 1);
            }catch (NumberFormatException e){
                // When the maximum is not an int, such as "A3" or a number beyond int range, the
                // fallback "1000" is used.
                returnNumber = "1000";
            }
        }
        return returnNumber;
    }


    /**
     * 导出枚举管理集合
     * @param datas
     * @param accountId
     * @param param
     * @return
     * @throws BusinessException
     */

    private List<List<String>> allEnumsDatas(List<List<String>> datas,Long accountId,Map<String, Object> param) throws BusinessException {
        //category, sortnumber, name, sortnumber, showName, enumvalue, sortnumber
        int category=0;
        // category stays 0 unless the given enumType equals the ORGENUM or BUSINESSENUM tab key.
        // Only categories whose category field equals it are exported later.
        int enumType=(int)param.get("enumType");
        if(enumType==Enums.EnumTabType.ORGENUM.getKey()){
            category=ModuleType.global.getKey();
        }else if(enumType==Enums.EnumTabType.BUSINESSENUM.getKey()){
            category=-3;
        }
        // Enums from findEnumList are exported first, paired with an empty CtpEnum as their
        // category, so their category columns are blank.
        List<CtpEnumBean> enums = enumManagerNew.findEnumList(param);
        // For business exports, each list is converted to beans and cut down to what the current
        // user is authorized for. The same step repeats for categories and for each category's
        // children.
        if(Strings.isNotEmpty(enums) && enumType == Enums.EnumTabType.BUSINESSENUM.getKey()) {
            List<CtpEnumBean> enumsNew = enumManagerNew.transCtpEnumToBean(enums);
            enums = enumManagerNew.filterByAuthorize(enumsNew, AppContext.currentUserId());
        }
        if(Strings.isNotEmpty(enums)) {
            for (CtpEnum ctpEnum : enums) {
                List<CtpEnumItem> items = enumManagerNew.getFirstLevelItemsByEmumId(ctpEnum.getId());
                assembleData(datas, items, new CtpEnum(),ctpEnum,"");
            }
        }

        // Next, the categories for the account are read with an empty first argument, and each
        // category's child enums follow in rows.
        List<CtpEnumBean> enumCategorys = enumManagerNew.getEnumCategorys("",accountId);
        if(Strings.isNotEmpty(enumCategorys) && enumType==Enums.EnumTabType.BUSINESSENUM.getKey() ) {
            List<CtpEnumBean> enumsNew = enumManagerNew.transCtpEnumToBean(enumCategorys);
            enumCategorys = enumManagerNew.filterByAuthorize(enumsNew, AppContext.currentUserId());
        }
        if(Strings.isNotEmpty(enumCategorys)) {
            // Categories whose category field differs from the value chosen above are skipped, so
            // one export never mixes tabs.
            for (CtpEnum enumCategory : enumCategorys) {
                if (category != enumCategory.getCategory()) {
                    continue;
                }
                long enumCatrgoryId = enumCategory.getId();
                List<CtpEnumBean> ctpEnumBeans = enumManagerNew.getAllChildrenEnum(enumCatrgoryId);
                if(Strings.isNotEmpty(ctpEnumBeans) && enumType==Enums.EnumTabType.BUSINESSENUM.getKey() ) {
                    List<CtpEnumBean> enumsNew = enumManagerNew.transCtpEnumToBean(ctpEnumBeans);
                    ctpEnumBeans = enumManagerNew.filterByAuthorize(enumsNew, AppContext.currentUserId());
                }
                // A category with no visible enums still gets one placeholder row.
                if (Strings.isEmpty(ctpEnumBeans)) {
                    datas = assembleData(datas, null, enumCategory, new CtpEnum(), "");
                    continue;
                }
                for (CtpEnum ctpEnum : ctpEnumBeans) {
                    // break, not continue: the enums listed after the first image enum are left
                    // out as well.
                    if (4 == ctpEnum.getEnumtype() || 8 == ctpEnum.getEnumtype()) { //遇到图片枚举停止导出该分类
                        break;
                    }
                    List<CtpEnumItem> items = enumManagerNew.getFirstLevelItemsByEmumId(ctpEnum.getId());
                    datas = assembleData(datas, items, enumCategory, ctpEnum, "");
                }
            }
        }


       return datas;
    }

    /**
     *
     * @param datas  最外层大集合
     * @param enumCatrgory  分 枚举分类节点对象
     * @param cenum   分枚举对象
     * @param listItems  单一枚举的一级枚举项集合
     * @param itemName  单一枚举列表数据行拼装的父枚举项的键
     */

    private List<List<String>> assembleData(List<List<String>> datas,List<CtpEnumItem> listItems, CtpEnum enumCatrgory, CtpEnum cenum, String itemName) throws BusinessException {
        //category, sortnumber, name, sortnumber, showName, enumvalue, sortnumber
        if(Strings.isEmpty(listItems)){
            // With no items, a single placeholder row is added, so the category or enum still
            // shows in the sheet. The item columns come from a new empty CtpEnumItem.
            List<String> data = new ArrayList<String>();
            CtpEnumItem item = new CtpEnumItem();
            data.add(showName(enumCatrgory.getEnumname()));
            if(enumCatrgory.getSortnumber() != null){
                data.add(String.valueOf(enumCatrgory.getSortnumber()));
            }else{
                data.add("");
            }
            data.add(showName(cenum.getEnumname()));
            data.add(cenum.getSortnumber()==null ? "":String.valueOf(cenum.getSortnumber()));
            String iName = showName(item.getShowvalue());
            if(StringUtils.isNotBlank(itemName)) {
                iName = itemName + "==" + iName;
            }
            data.add(iName);
            data.add(item.getEnumvalue()==null ? "":String.valueOf(item.getEnumvalue()));
            data.add(item.getSortnumber()==null ? "":String.valueOf(item.getSortnumber()));
            datas.add(data);
        }else {
            // Each item adds a row, and then its children are added recursively, depth first, so
            // they follow their parent. Children carry the parent's full label as prefix: "Asia"
            // then "Asia==China".
            for (CtpEnumItem item : listItems) {
                List<String> data = new ArrayList<String>();
                data.add(showName(enumCatrgory.getEnumname()));
                if (enumCatrgory.getSortnumber() != null) {
                    data.add(String.valueOf(enumCatrgory.getSortnumber()));
                } else {
                    data.add("");
                }
                data.add(showName(cenum.getEnumname()));
                data.add(cenum.getSortnumber() == null ? "" : String.valueOf(cenum.getSortnumber()));
                String iName = showName(item.getShowvalue());
                if(StringUtils.isNotBlank(itemName)) {
                    iName = itemName + "==" + iName;
                }
                data.add(iName);
                data.add(item.getEnumvalue() == null ? "" : String.valueOf(item.getEnumvalue()));
                data.add(item.getSortnumber() == null ? "" : String.valueOf(item.getSortnumber()));
                datas.add(data);
                // Recursion ends at items with no children. The nested call appends to the same
                // datas list, so its return value is not needed.
                List<CtpEnumItem> items = enumManagerNew.getChildEnumItems(item.getId());
                if (items.size() > 0) {
                    assembleData(datas, items, enumCatrgory, cenum,iName);
                }
            }
        }
        return datas;
    }
    /**
     *
     * @param name 可能传多语言KEY
     * @return
     */
    private String showName(String name){
        // Blank names give "". Otherwise the resolved resource text is returned when there is one,
        // or else the name itself.
        if(StringUtils.isNotBlank(name)){
            return ResourceUtil.getStringByParams(name)!=null?ResourceUtil.getStringByParams(name):name;
        }
        return "";
    }

	// 判断上级枚举项中是否包含当前枚举项，如果包含就不拼接，否则就向名称前拼接上级枚举项的名称
	private void getEnumName(CtpEnumItem cei) {
		// Climbs from the item's parent toward the root and prepends each ancestor's name to
		// parentName. It stops at an item whose parentId is 0.
		if (cei != null) {
            // The starting item's own name is never added. Only its ancestors are.
            CtpEnumItem item = enumManagerNew.getEnumItem(cei.getParentId());
			if (item != null) {
				// If the ancestor's name already occurs anywhere in parentName, including as a
				// substring, parentName is reset to just that name. For example, "China" followed
				// by the ancestor "Chi" gives "Chi".
				if(StringUtils.isNotBlank(parentName) && parentName.indexOf(showName(item.getShowvalue())) == -1) {
					parentName = showName(item.getShowvalue()) + "==" + parentName;
				}else {
					parentName = showName(item.getShowvalue());
				}
				if (item.getParentId() != 0) {
					getEnumName(item);
				}
			}
		}
	}

    /**
     * 下载枚举导入模板
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @CheckRoleAccess(roleTypes = {
        OrgConstants.Role_NAME.SystemAdmin,
        OrgConstants.Role_NAME.GroupAdmin ,
        OrgConstants.Role_NAME.AccountAdministrator,
        OrgConstants.Role_NAME.FormAdmin,
        OrgConstants.Role_NAME.BusinessDesigner
    })
    public ModelAndView downEnumItemTemplate(HttpServletRequest request, HttpServletResponse response) throws Exception{
        //导入模板头部列名称
        List<String> columnHeaders =  new ArrayList<String>();
        // Same seven headers as the export, so a downloaded export can be re-imported against this
        // template.
        columnHeaders.add(ResourceUtil.getString("enum.import.category.showName"));
        columnHeaders.add(ResourceUtil.getString("enum.import.category.sortNum"));
        columnHeaders.add(ResourceUtil.getString("enum.import.enum.showName"));
        columnHeaders.add(ResourceUtil.getString("enum.import.enum.sortNum"));
        columnHeaders.add(ResourceUtil.getString("enum.import.enum.value.showName"));
        columnHeaders.add(ResourceUtil.getString("enum.import.enum.value"));
        columnHeaders.add(ResourceUtil.getString("enum.import.enum.value.sortNum"));
        // The resolved title is passed to both the save call and the record builder.
        String key = ResourceUtil.getStringByParams("metadata.import");
        try {
            // Null data gives a workbook with headers and no rows. Failures are wrapped as in the
            // export.
            fileToExcelManager.save(response, key, new DataRecord[] { EnumExcelUtil.exportEnumForExcelTemplate(key, columnHeaders, null)});
        }
        catch (Exception e) {
            throw new BusinessException(e);
        }

        return null;
    }

    /**
     * 校验管理员权限 单位管理员不能新建编辑业务枚举和业务图片枚举
     * @param request
     * @param response
     * @throws BusinessException
     */
    private void checkAuth(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        // Only the business and business-image tabs are restricted. Any other tab passes.
        String pageType = ReqUtil.getString(request,"pageType");
        int tabType = ReqUtil.getInt(request,"tabType");
        if(tabType == Enums.EnumTabType.BUSINESSENUM.getKey() || tabType == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey() ) {
            User user = AppContext.getCurrentUser();
            boolean isOrgAdmin = orgManager.isAdministratorById(user.getId(),user.getAccountId());
            // Account administrators are blocked only for pageType "new" or "editor", so any other
            // page type still opens.
            if(isOrgAdmin && ("new".equals(pageType) || "editor".equals(pageType))) {
                throw new BusinessException("common.not.authorized");
            }
        }

    }

    /**
     * 校验删除枚举分类或枚举的权限 单位管理员不能删除业务枚举分类、业务图片枚举分类、业务枚举和业务图片枚举
     * @param request
     * @param idList
     * @throws BusinessException
     */
    private void checkAuthDelEnum(HttpServletRequest request, String[] idList) throws BusinessException {
        //验证权限
        User user = AppContext.getCurrentUser();
        // Users who do not administer their own account skip the whole check.
        boolean isOrgAdmin = orgManager.isAdministratorById(user.getId(),user.getAccountId());
        if(isOrgAdmin) {
            for(int k = 0; k < idList.length; k++) {
                if(!Strings.isBlank(idList[k])) {
                    CtpEnumBean ctpEnumBean = enumManagerNew.getEnum(Long.parseLong(idList[k]));
                    // Forbidden targets are enums of type 7 or 8, and type-3 categories whose
                    // category is -3 or -4; these are the values saveOrUpdateEnum gives business
                    // records. Ids that no longer exist are ignored.
                    if (ctpEnumBean != null && (7 == ctpEnumBean.getEnumtype() || 8 ==ctpEnumBean.getEnumtype()
                            || (3 == ctpEnumBean.getEnumtype() && -3 == ctpEnumBean.getCategory())
                            || (3 == ctpEnumBean.getEnumtype() && -4 == ctpEnumBean.getCategory()))) {
                        throw new BusinessException("common.not.authorized");
                    }
                }
            }
        }

    }
    /**
     * 校验删除枚举项的权限 单位管理员不能删除业务枚举和业务图片枚举的枚举项
     * @param idList
     * @throws BusinessException
     */
    private void checkAuthDelEnumItem(String[] idList) throws BusinessException {
        User user = AppContext.getCurrentUser();
        // Same scope as checkAuthDelEnum: only users who administer their own account are checked.
        boolean isOrgAdmin = orgManager.isAdministratorById(user.getId(),user.getAccountId());
        if(isOrgAdmin) {
            for(int k = 0; k < idList.length; k++) {
                if(!Strings.isBlank(idList[k])) {
                    // An item's permission follows its owning enum, found through getRefEnumid.
                    // Missing items and missing enums pass.
                    CtpEnumItem ctpEnumItem = enumManagerNew.getEnumItem(Long.parseLong(idList[k]));
                    if(ctpEnumItem != null) {
                        CtpEnumBean ctpEnumBean = enumManagerNew.getEnum(ctpEnumItem.getRefEnumid());
                        // Items of business (type 7) and business-image (type 8) enums are
                        // blocked.
                        if (ctpEnumBean !=null && (7 == ctpEnumBean.getEnumtype() || 8 == ctpEnumBean.getEnumtype())) {
                            throw new BusinessException("common.not.authorized");
                        }
                    }

                }
            }
        }
    }

    /**
     * Setter injection. All four collaborators must be set before any handler runs, because none
     * of them is checked for null.
     */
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
