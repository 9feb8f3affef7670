/*
 * Shows the logged-in member's name, department and post, plus an online-count label. projection
 * takes the user from AppContext and resolves the department and post through the injected
 * OrgManager. The mobile projection returns a fresh MMyImageTemplete without reading preferences.
 * Both isNoHeaderSection variants return true, so the section is drawn without a header.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.MemberLoginInfoTemplete;
import com.rentedex.ctp.portal.section.templete.mobile.MMyImageTemplete;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 登陆用户信息
 */
public class MemberLoginInfoSection extends BaseSectionImpl {

    private final static Log log = LogFactory.getLog(MemberLoginInfoSection.class);
    /**
     * Must be injected through setOrgManager before projection runs, because projection calls it
     * unconditionally.
     */
    private OrgManager orgManager;


    @Override
    public String getId() {
        return "memberLoginInfoSection";
    }

    @Override
    public String getResolveFunction(Map<String, String> preference) {
        return "memberLoginInfoTemplete";
    }

    public String getBaseName() {
        return ResourceUtil.getString("portal.myimage.name");
    }

    public String getName(Map<String, String> preference) {
        return getBaseName();
    }

    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public Integer getTotal(Map<String, String> preference) {
        return null;
    }

    /**
     * Returns true for any preferences, the same as the no-argument variant.
     */
    public boolean isNoHeaderSection(Map<String, String> preference) {

        return true;
    }

    public boolean isNoHeaderSection() {
        return true;
    }

    public boolean hasParam() {
        return true;
    }

    @Override
    public BaseSectionTemplete mProjection(Map<String, String> preference) {
        // Nothing is set on the mobile template here, and the preference map is ignored.
        return new MMyImageTemplete();
    }

    @Override
    public BaseSectionTemplete projection(Map<String, String> preference) {

        // Relies on a user being bound to the current context. The post is looked up by the user's
        // post id, while the department comes from getCurrentDepartment rather than from the user
        // object.
        User currentUser = AppContext.getCurrentUser();
        currentUser.getDepartmentId();
        Long postId = currentUser.getPostId();
        String onlineLabel = ResourceUtil.getString("portal.onlineNum.title");
        MemberLoginInfoTemplete w = new MemberLoginInfoTemplete();

        // Both lookups run before the first setter, so a BusinessException from either one is
        // logged and the template is returned with no names or label set.
        try {
            V3xOrgDepartment orgDepartment = orgManager.getCurrentDepartment();
            V3xOrgPost orgPost = orgManager.getPostById(postId);
            w.setMemberName(currentUser.getName());
            w.setDepertmentName(orgDepartment.getName());
            w.setPostName(orgPost.getName());
            w.setOnlineLabel(onlineLabel);
        } catch (BusinessException e) {
            log.error("", e);
        }

        return w;
    }

    /**
     * 得到orgManager
     */
    public OrgManager getOrgManager() {
        return orgManager;
    }

    /**
     * 设置orgManager
     */
    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }
}
