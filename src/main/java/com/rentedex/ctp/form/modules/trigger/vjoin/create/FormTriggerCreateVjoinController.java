/*
 * Serves the configuration pages for the trigger action that creates external collaboration
 * (vjoin) members and accounts. createVjoin only forwards the formId to its view. The two
 * fill-back handlers each decode a comma-separated list of "x|fieldName" entries and look up every
 * field in the form returned by formApi4Cap3.getEditingForm(). They then send the entries back to
 * the page with the field's input type and display name appended. The account handler also loads
 * the roles and custom account properties of the default vjoin account so the page can offer them
 * as mapping targets.
 */
package com.rentedex.ctp.form.modules.trigger.vjoin.create;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.manager.JoinOrgManagerDirect;
import com.rentedex.ctp.util.Strings;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * 触发动作配置页面设计
 */
public class FormTriggerCreateVjoinController extends BaseController {
    /**
     * Both collaborators are injected through the setters below and used without null checks, so
     * they must be wired before any handler runs.
     */
    private FormApi4Cap3 formApi4Cap3;
    private JoinOrgManagerDirect joinOrgManagerDirect;

    public void setFormApi4Cap3(FormApi4Cap3 formApi4Cap3) {
        this.formApi4Cap3 = formApi4Cap3;
    }

    public void setJoinOrgManagerDirect(JoinOrgManagerDirect joinOrgManagerDirect) {
        this.joinOrgManagerDirect = joinOrgManagerDirect;
    }

    /**
     * 创建外协
     */
    public ModelAndView createVjoin(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // No form lookup happens here; the page gets only the formId parameter.
        ModelAndView mav = new ModelAndView("ctp/form/trigger/vjoin/create/createVjoin");
        String formId = request.getParameter("formId");
        mav.addObject("formId", formId);
        return mav;
    }

    /**
     * 创建外协单位-创建人员信息
     */
    public ModelAndView triggerFillMemberBack(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/trigger/vjoin/create/fillMemberBackSet");
        String formId = request.getParameter("formId");
        String createMemberFillBackValue = request.getParameter("createMemberFillBackValue");
        if (createMemberFillBackValue != null) {
            // The value is URL-decoded as UTF-8 before splitting. A missing or blank parameter
            // skips the lookup and leaves oldFillBackValue as "".
            createMemberFillBackValue = URLDecoder.decode(createMemberFillBackValue, "UTF-8");
        }
        mav.addObject("formId", formId);
        String oldFillBackValue = "";
        if (Strings.isNotBlank(createMemberFillBackValue)) {
            FormBean formBean = formApi4Cap3.getEditingForm();
            // Each comma-separated entry must contain a '|' so that index 1 exists, and that field
            // name must resolve in the editing form, otherwise ffb is null.
            String[] cpInfo = createMemberFillBackValue.split(",");
            for (String ci : cpInfo) {
                String mId = ci.split("\\|")[0];
                String fbId = ci.split("\\|")[1];
                FormFieldBean ffb = formBean.getFieldBeanByName(fbId);
                String type = ffb.getInputType();
                String display = ffb.getDisplay();
                // The first entry is written without a leading comma. For example, "a|f1" whose
                // field has type text and display Name becomes "a|f1|text|Name", and a second
                // entry is appended after ",".
                if (Strings.isBlank(oldFillBackValue)) {
                    oldFillBackValue = ci + "|" + type + "|" + display;
                } else {
                    oldFillBackValue = oldFillBackValue + "," + ci + "|" + type + "|" + display;
                }
            }
        }
        mav.addObject("oldFillBackValue", oldFillBackValue);
        return mav;
    }

    /**
     * 创建外协单位-创建单位信息
     */
    public ModelAndView triggerFillAccountBack(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/trigger/vjoin/create/fillAccountBackSet");
        String formId = request.getParameter("formId");
        // This reads the createAccountFillBackValue parameter. The decoding and enrichment that
        // follow match triggerFillMemberBack step for step.
        String createMemberFillBackValue = request.getParameter("createAccountFillBackValue");
        if (createMemberFillBackValue != null) {
            createMemberFillBackValue = URLDecoder.decode(createMemberFillBackValue, "UTF-8");
        }
        mav.addObject("formId", formId);
        String oldFillBackValue = "";
        if (Strings.isNotBlank(createMemberFillBackValue)) {
            FormBean formBean = formApi4Cap3.getEditingForm();
            String[] cpInfo = createMemberFillBackValue.split(",");
            for (String ci : cpInfo) {
                String mId = ci.split("\\|")[0];
                String fbId = ci.split("\\|")[1];
                FormFieldBean ffb = formBean.getFieldBeanByName(fbId);
                String type = ffb.getInputType();
                String display = ffb.getDisplay();
                if (Strings.isBlank(oldFillBackValue)) {
                    oldFillBackValue = ci + "|" + type + "|" + display;
                } else {
                    oldFillBackValue = oldFillBackValue + "," + ci + "|" + type + "|" + display;
                }
            }
        }
        mav.addObject("oldFillBackValue", oldFillBackValue);
        //数据填充到外协-客户单位属性
        //1. 获取allowAccountId
        Long allowAccountId = joinOrgManagerDirect.getDefaultVjoinAccount(null);

        //2.获取客户单位可用角色列表
        List<V3xOrgRole> customRoleList = new ArrayList<V3xOrgRole>();
        //普通协作角色
        List<V3xOrgRole> roles = joinOrgManagerDirect.getDepartmentRolesByAccount(allowAccountId, OrgConstants.ExternalType.Interconnect2.ordinal());
        // Role ids are joined with commas, for example roles 5 and 7 give "5,7".
        String roleIds = "";
        for (V3xOrgRole role : roles) {
            String id = role.getId().toString();
            if (Strings.isBlank(roleIds)) {
                roleIds = id;
            } else {
                roleIds = roleIds + "," + id;
            }
            // The returned role objects are modified in place. The name becomes the show name, and
            // the description becomes "id|member,multimember", which lists the field input types a
            // role may be mapped from.
            role.setName(role.getShowName());
            role.setDescription(role.getId() + "|member,multimember");
            customRoleList.add(role);
        }
        mav.addObject("customRoleList", customRoleList);
        mav.addObject("roleIds", roleIds);
        //3.获取客户单位可用属性列表
        List<MetadataColumnBO> customFieldList = new ArrayList<MetadataColumnBO>();
        List<MetadataColumnBO> customFieldList0 = joinOrgManagerDirect.getCustomerAccountProperties(allowAccountId);
        // A null or empty property list leaves customFieldList empty.
        if (Strings.isNotEmpty(customFieldList0)) {
            for (MetadataColumnBO mc : customFieldList0) {
                int type = mc.getType();
                // Only columns whose type is 3 are offered. Their description is set to
                // "columnName|radio,select" in the same id|input-types form used for roles.
                if (type == 3) {
                    mc.setDescription(mc.getColumnName()+"|radio,select");
                    customFieldList.add(mc);
                }
            }
        }
        mav.addObject("customFieldList", customFieldList);
        return mav;
    }


}
