/*
 * View object that extends the template entity with text for display. fromPO copies the entity's
 * fields onto this object and derives readable values. Each party field (responsible, auditor,
 * consultant, inform, core use org) becomes a comma list through showString. The approval substate
 * becomes a localized label. The version number becomes a "Vn.0" string. The belonging
 * organization id becomes a department or account name looked up through OrgManager. The remaining
 * extra fields (auth, creator name, attachment flag, category name, create unit) are plain values
 * filled in by callers.
 */
package com.rentedex.ctp.common.template.vo;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.enums.Approve;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;

public class TemplateBO extends CtpTemplate {

    private static final long serialVersionUID = 7726776244286864449L;

    private String auth = "";
    private String authValue = "";
    private String createrName = "";
    /**
     * Starts as false rather than null, so a caller that never sets it still reads a definite
     * value.
     */
    private Boolean hasAttsFlag = false;
    private String createUnit;

    private String categoryName;

    /**
     * Fetched from the application context for every new instance, including those made by the
     * no-arg constructor, so the context must be available whenever a TemplateBO is created.
     */
    private OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");

    private String responsibleShowStr;
    private String auditorShowStr;
    private String consultantShowStr;
    private String informShowStr;
    private String belongOrgShowStr;
    private String coreUseOrgShowStr;
    /**
     * Stays empty unless fromPO computes a version label.
     */
    private String version1 = "";
    private String subStype;
    private Integer subState;

    /**
     * Each key is compared as a string, so a null subtype becomes "null", matches none of them and
     * yields "". Any unknown value also yields "".
     */
    private String conventTemplateApproveSubtypeToString(Integer subtype) {
        String subtypeStr = "";
        if (String.valueOf(subtype).equals(String.valueOf(Approve.ApproveType.draft.getKey()))) {
            subtypeStr = ResourceUtil.getString("approve.template.type.draft"); //草稿
        }
        if (String.valueOf(subtype).equals(String.valueOf(Approve.ApproveType.inReview.getKey()))) {
            subtypeStr = ResourceUtil.getString("approve.template.type.inReview"); //审批中
        }
        if (String.valueOf(subtype).equals(String.valueOf(Approve.ApproveType.auditFail.getKey()))) {
            subtypeStr = ResourceUtil.getString("approve.template.type.auditFail"); //审批驳回
        }
        if (String.valueOf(subtype).equals(String.valueOf(Approve.ApproveType.toBeReleased.getKey()))) {
            subtypeStr = ResourceUtil.getString("approve.template.type.toBeReleased"); //待发布
        }
        if (String.valueOf(subtype).equals(String.valueOf(Approve.ApproveType.haveReleased.getKey()))) {
            subtypeStr = ResourceUtil.getString("approve.template.type.haveReleased"); //已发布
        }
        return subtypeStr;
    }

    public String getSubStype() {
        return subStype;
    }

    public void setSubStype(String subStype) {
        this.subStype = subStype;
    }

    public Integer getSubState() {
        return subState;
    }

    public void setSubState(Integer subState) {
        this.subState = subState;
    }

    public String getVersion1() {
        return version1;
    }

    public void setVersion1(String version1) {
        this.version1 = version1;
    }

    public String getCoreUseOrgShowStr() {
        return coreUseOrgShowStr;
    }

    public void setCoreUseOrgShowStr(String coreUseOrgShowStr) {
        this.coreUseOrgShowStr = coreUseOrgShowStr;
    }

    public String getBelongOrgShowStr() {
        return belongOrgShowStr;
    }

    public void setBelongOrgShowStr(String belongOrgShowStr) {
        this.belongOrgShowStr = belongOrgShowStr;
    }

    public String getResponsibleShowStr() {
        return responsibleShowStr;
    }

    public void setResponsibleShowStr(String responsibleShowStr) {
        this.responsibleShowStr = responsibleShowStr;
    }

    public String getAuditorShowStr() {
        return auditorShowStr;
    }

    public void setAuditorShowStr(String auditorShowStr) {
        this.auditorShowStr = auditorShowStr;
    }

    public String getConsultantShowStr() {
        return consultantShowStr;
    }

    public void setConsultantShowStr(String consultantShowStr) {
        this.consultantShowStr = consultantShowStr;
    }

    public String getInformShowStr() {
        return informShowStr;
    }

    public void setInformShowStr(String informShowStr) {
        this.informShowStr = informShowStr;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCreateUnit() {
        return createUnit;
    }

    public void setCreateUnit(String createUnit) {
        this.createUnit = createUnit;
    }

    public TemplateBO() {

    }

    public TemplateBO(CtpTemplate ctpTemplate) {

        this.fromPO(ctpTemplate);
    }

    public TemplateBO fromPO(CtpTemplate ctpTemplate) {
        this.id = ctpTemplate.getId();
        this.setDelete(ctpTemplate.isDelete());
        this.setBody(ctpTemplate.getBody());
        this.setBodyType(ctpTemplate.getBodyType());
        this.setCategoryId(ctpTemplate.getCategoryId());
        this.setColSubject(ctpTemplate.getColSubject());
        this.setCreateDate(ctpTemplate.getCreateDate());
        this.setDescription(ctpTemplate.getDescription());
        this.setFormParentid(ctpTemplate.getFormParentid());
        this.setIdentifier(ctpTemplate.getIdentifier());
        this.setMemberId(ctpTemplate.getMemberId());
        this.setModifyDate(ctpTemplate.getModifyDate());
        this.setModifyMember(ctpTemplate.getModifyMember());
        this.setModuleType(ctpTemplate.getModuleType());
        this.setOrgAccountId(ctpTemplate.getOrgAccountId());
        this.setProjectId(ctpTemplate.getProjectId());
        this.setSort(ctpTemplate.getSort());
        this.setStandardDuration(ctpTemplate.getStandardDuration());
        this.setState(ctpTemplate.getState());
        this.setSubject(ctpTemplate.getSubject());
        this.setSubModuleType(ctpTemplate.getSubModuleType());

        this.setSummary(ctpTemplate.getSummary());
        this.setSystem(ctpTemplate.isSystem());
        this.setTempleteNumber(ctpTemplate.getTempleteNumber());
        this.setType(ctpTemplate.getType());
        this.setWorkflowId(ctpTemplate.getWorkflowId());
        this.setBelongOrg(ctpTemplate.getBelongOrg());
        this.setResponsible(ctpTemplate.getResponsible());
        this.setResponsibleShowStr(showString(ctpTemplate.getResponsible()));
        this.setAuditor(ctpTemplate.getAuditor());
        this.setAuditorShowStr(showString(ctpTemplate.getAuditor()));
        this.setConsultant(ctpTemplate.getConsultant());
        this.setConsultantShowStr(showString(ctpTemplate.getConsultant()));
        this.setInform(ctpTemplate.getInform());
        this.setInformShowStr(showString(ctpTemplate.getInform()));

        this.setPublishTime(ctpTemplate.getPublishTime());

        this.setProcessLevel(ctpTemplate.getProcessLevel());

        this.setCoreUseOrg(ctpTemplate.getCoreUseOrg());
        this.setCoreUseOrgShowStr(showString(ctpTemplate.getCoreUseOrg()));
        // Version label: null or 0 gives "". Version 1 gives "V1.0" only when the substate is
        // haveReleased, and "" otherwise. For example, version 3 gives "V3.0" whatever the
        // substate.
        if (ctpTemplate.getVersion() != null && ctpTemplate.getVersion() != 0) {
            if (1 == ctpTemplate.getVersion()) {
                if (ctpTemplate.getSubstate() != null && Approve.ApproveType.haveReleased.getKey() == ctpTemplate.getSubstate()) {
                    this.setVersion1("V" + ctpTemplate.getVersion() + ".0");
                } else {
                    this.setVersion1("");
                }
            } else {
                this.setVersion1("V" + ctpTemplate.getVersion() + ".0");
            }
        } else {
            this.setVersion1("");
        }
        // The localized label and the raw substate are both kept: the first through setSubStype,
        // the second through setSubState.
        this.setSubStype(conventTemplateApproveSubtypeToString(ctpTemplate.getSubstate()));
        this.setSubState(ctpTemplate.getSubstate());
        this.setApproveVersion(ctpTemplate.getApproveVersion());
        this.setToBeReleasedVersion(ctpTemplate.getToBeReleasedVersion());
        // 所属组织显示名称：先按部门查找，找不到再按单位查找
        if (null != ctpTemplate.getBelongOrg()) {
            // A department match wins over an account match. A BusinessException from either
            // lookup is swallowed, which leaves belongOrgShowStr null, the same as when neither
            // lookup finds anything.
            try {
                V3xOrgDepartment department = this.orgManager.getDepartmentById(ctpTemplate.getBelongOrg());
                if (null != department) {
                    this.setBelongOrgShowStr(department.getName());
                } else {
                    V3xOrgAccount account = this.orgManager.getAccountById(ctpTemplate.getBelongOrg());
                    if (null != account) {
                        this.setBelongOrgShowStr(account.getName());
                    }
                }
            } catch (BusinessException e) {
            }
        }

        return this;
    }

    /**
     * Splits on '|', keeps the second '_' segment of each entry and joins the results with commas;
     * for example "A_x|B_y" gives "x,y", and blank input gives "".
     */
    private String showString(String param) {
        String backStr = "";
        if (Strings.isBlank(param)) {
            return "";
        }
        // The pipe sits inside a character class, so it is matched literally and not as regex
        // alternation.
        String[] split = param.split("[|]");
        try {
            for (int i = 0; i < split.length; i++) {
                String string = split[i];
                if (i == split.length - 1) {
                    // Only segment 1 is kept, so anything after a further '_' in the same entry is
                    // dropped.
                    backStr = backStr + string.split("_")[1];
                } else {
                    backStr = backStr + string.split("_")[1] + ",";
                }
            }
        } catch (Exception e) {
        }
        return backStr;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getAuthValue() {
        return authValue;
    }

    public void setAuthValue(String authValue) {
        this.authValue = authValue;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public Boolean getHasAttsFlag() {
        return hasAttsFlag;
    }

    public void setHasAttsFlag(Boolean hasAttsFlag) {
        this.hasAttsFlag = hasAttsFlag;
    }
}
