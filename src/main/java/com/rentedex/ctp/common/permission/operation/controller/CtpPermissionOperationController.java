/*
 * Serves the pages for managing permission node operations: the operation pool, the add, edit and
 * view form, and a return page used to avoid adding twice. Each handler requires the account
 * administrator, form administrator or business designer role through @CheckRoleAccess. The form
 * handler reads an existing operation through the operation manager and the full list of node
 * reactions through the attitude manager, so both must be injected by their setters before any
 * request arrives. An icon is stored as one string, "class|color", and this controller splits it
 * into separate icon and color values for the page.
 */
package com.rentedex.ctp.common.permission.operation.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.permission.manager.AttitudeManager;
import com.rentedex.ctp.common.permission.manager.CtpPermissionOperationManager;
import com.rentedex.ctp.common.permission.po.CtpPermissionOperation;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.springframework.web.servlet.ModelAndView;

/**
 * 功能：权限设置节点动作页面跳转接口</br>
 */
public class CtpPermissionOperationController extends BaseController {

    /**
     * Used only to log an edit or view request whose id matches no stored operation.
     */
    private static Log LOG = CtpLogFactory.getLog(CtpPermissionOperationController.class);
    /**
     * 节点动作业务接口
     */
    private CtpPermissionOperationManager ctpPermissionOperationManager;
    /**
     * 组织接口
     */
    private OrgManager orgManager;
    /**
     * 节点反应业务接口
     */
    private AttitudeManager attitudeManager;

    public CtpPermissionOperationManager getCtpPermissionOperationManager() {
        return ctpPermissionOperationManager;
    }
    public void setCtpPermissionOperationManager(CtpPermissionOperationManager ctpPermissionOperationManager) {
        this.ctpPermissionOperationManager = ctpPermissionOperationManager;
    }

    public OrgManager getOrgManager() {
        return orgManager;
    }
    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    /**
     * There is a setter but no getter, and the field is read only by addpermissionOperation to
     * fill the reaction list.
     */
    public void setAttitudeManager(AttitudeManager attitudeManager) {
        this.attitudeManager = attitudeManager;
    }

    /**
     * 功能：跳转至打开权限设置节点动作页面
     * @param request request
     * @param response response
     * @return ModelAndView
     * @throws BusinessException 抛出异常
     */
    @CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.AccountAdministrator, OrgConstants.Role_NAME.FormAdmin, OrgConstants.Role_NAME.BusinessDesigner})
    public ModelAndView index(HttpServletRequest request,HttpServletResponse response) throws BusinessException {
        ModelAndView mav = new ModelAndView("common/permission/operation/permissionOperationPool");
        AppContext.getCurrentUser();
        String category = request.getParameter("category");
        // For the "info" category the user also needs the F18_infoDatabase resource code; without
        // it the handler returns null instead of the pool view.
        if("info".equals(category)){
            boolean hasAuth = AppContext.hasResourceCode("F18_infoDatabase");
            if (!hasAuth) {
                return null;
            }
        }
        // formId and category go to the page as received, so either is null when the request
        // leaves it out.
        String formId = request.getParameter("formId");
        mav.addObject("formId",formId);
        mav.addObject("category",category);
        // Tells the page whether the govdoc plugin is installed.
        mav.addObject("isNewEdoc", AppContext.hasPlugin("govdoc"));
        return mav;
    }

    /**
     * 功能：跳转添加权限设置节点动作
     *
     * @param request  request
     * @param response response
     * @return ModelAndView
     * @throws BusinessException 抛出异常
     */
    @SuppressWarnings("unchecked")
    @CheckRoleAccess(roleTypes = {OrgConstants.Role_NAME.AccountAdministrator, OrgConstants.Role_NAME.FormAdmin, OrgConstants.Role_NAME.BusinessDesigner})
    public ModelAndView addpermissionOperation(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        ModelAndView mav = new ModelAndView("common/permission/operation/addPermissionOperation");
        User user = AppContext.getCurrentUser();
        // addType picks the mode: "new" fills defaults, while "edit" and "see" both load the
        // record named by editId; any other value, or none, loads nothing but still adds the admin
        // type, account and reaction list below.
        String addType = request.getParameter("addType");
        mav.addObject("addType", addType);
        if ("new".equals(addType)) {
            // A new operation gets the JSON of an empty string in place of a record, plus a
            // default icon class and color.
            mav.addObject("perOperJson", JSONUtil.toJSONString(""));
            mav.addObject("icon", "syIcon sy-modify_attachment");
            mav.addObject("color", "#7D8694");
        } else if ("edit".equals(addType) || "see".equals(addType)) {
            String editId = request.getParameter("editId");
            // A blank editId skips loading, and a non-numeric one makes Long.valueOf throw
            // NumberFormatException.
            if (Strings.isNotBlank(editId)) {//编辑节点动作
                CtpPermissionOperation perOper = ctpPermissionOperationManager.getById(Long.valueOf(editId));
                if (perOper != null) {
                    // The label of a system operation is replaced with its localized text on the
                    // fetched object itself, before both perOper and perOperJson are built, so
                    // both carry the translated label.
                    if (perOper.getIsSystem()) {
                         perOper.setLabel(ResourceUtil.getString(perOper.getLabel()));
                    }
                    mav.addObject("perOper", perOper);
                    mav.addObject("perOperJson", JSONUtil.toJSONString(perOper));
                    String iconClass = perOper.getIcon();
                    // Example: "syIcon sy-x|#7D8694" gives icon "syIcon sy-x" and color "#7D8694",
                    // and "syIcon sy-x" alone gives only an icon. A lone "|" is skipped because
                    // splitting it yields an empty array, so reading iconArr[0] would throw.
                    if (Strings.isNotBlank(iconClass) && !"|".equals(iconClass)) {
                        String[] iconArr = iconClass.split("\\|");
                        mav.addObject("icon", iconArr[0]);
                        if (iconArr.length > 1) {
                            mav.addObject("color", iconArr[1]);
                        }
                    }
                } else {
                    // The page is still returned without perOper, perOperJson, icon or color.
                    LOG.error("编辑节点动作异常，通过id查无此数据!Id:" + editId);
                }
            }
        }
        // Account administrators get "accountAdmin", and every other permitted user gets
        // "formAdmin".
        if (user.isAdministrator()) {
            mav.addObject("adminType", "accountAdmin");
        } else {
            mav.addObject("adminType", "formAdmin");
        }
        String formId = request.getParameter("formId");
        mav.addObject("formId",formId);
        Map<String,String> param = new HashMap<>();
        param.put("accountId", String.valueOf(user.getLoginAccount()));
        // The return value of getAttitude is ignored and the list is read from fi after the call.
        // showAll=true is the only filter passed.
        FlipInfo fi = new FlipInfo();
        HashMap<String,String> paramAtt = new HashMap<>();
        paramAtt.put("showAll","true");
        attitudeManager.getAttitude(fi,paramAtt);
        mav.addObject("attitudeList",fi.getData());
        mav.addObject("accountId", user.getLoginAccount());
        return mav;
    }


    /**
     * 功能：跳转至权限设置避免重复添加页面
     * @return ModelAndView
     * @throws BusinessException 抛出异常
     */
    @CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.AccountAdministrator, OrgConstants.Role_NAME.FormAdmin, OrgConstants.Role_NAME.BusinessDesigner})
    public ModelAndView returnOperationSet(HttpServletRequest request,HttpServletResponse response) throws BusinessException {
        // Returns the fixed view only; the request and response are not read.
        return new ModelAndView("common/permission/operation/returnOperationSet");
    }
}
