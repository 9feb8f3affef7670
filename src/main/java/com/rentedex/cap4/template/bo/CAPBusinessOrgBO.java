/*
 * Holds one link between a template and an organisation entity as text fields, and converts it
 * between a JSON-style map, the persisted CAPBusinessTemplateOrg record and a short map of org
 * details. importFromPO turns the ids into text and fetches the creator's name and the org's name
 * through the orgManager bean. exportToPO parses the ids back to Long. The modify date and modify
 * member fields can be set and read through accessors, but none of the conversion methods use
 * them.
 */
package com.rentedex.cap4.template.bo;

import com.rentedex.cap4.template.po.CAPBusinessTemplateOrg;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class CAPBusinessOrgBO extends AbstractBaseBO<CAPBusinessTemplateOrg> implements Cloneable {
    private String id;
    private String createDate;
    private String modifyDate;
    private String createMemberId;
    private String createMemberName;
    private String modifyMemberId;
    private String modifyMemberName;
    private String templateId;//关联模板id
    private String orgId;//关联组织id
    private String orgType;//组织类型
    private String orgName;//组织名称

    /**
     * Keys shared by importFromJSon, exportToJSon and exportToSimpleMap. No keys exist for the
     * modify fields.
     */
    public static final String ID = "id";
    public static final String CREATE_DATE = "createDate";
    public static final String CREATE_MEMBER_ID = "createMemberId";
    public static final String CREATE_MEMBER_NAME = "createMemberName";

    public static final String TEMPLATE_ID = "templateId";
    public static final String ORG_ID = "orgId";
    public static final String ORG_TYPE = "orgType";
    public static final String ORG_NAME = "orgName";

    @Override
    public void importFromJSon(Map<String, Object> jsonObject) {
        // Values are cast to String, so a non-text entry throws ClassCastException. Fields not
        // read here, such as modifyDate, keep their earlier values.
        this.id = (String) jsonObject.get(ID);

        this.createDate = (String) jsonObject.get(CREATE_DATE);

        this.createMemberId = (String) jsonObject.get(CREATE_MEMBER_ID);
        this.createMemberName = (String) jsonObject.get(CREATE_MEMBER_NAME);

        this.templateId = (String) jsonObject.get(TEMPLATE_ID);
        this.orgId = (String) jsonObject.get(ORG_ID);
        this.orgType = (String) jsonObject.get(ORG_TYPE);
        this.orgName = (String) jsonObject.get(ORG_NAME);
    }
    @Override
    public Map<String, Object> exportToJSon() {
        // Writes the same eight keys importFromJSon reads, so a map from one can be read back by
        // the other.
        Map<String, Object> obj = new HashMap<String, Object>();
        obj.put(ID, this.id);
        obj.put(CREATE_DATE, this.createDate);
        obj.put(CREATE_MEMBER_ID, this.createMemberId);
        obj.put(CREATE_MEMBER_NAME, this.createMemberName);
        obj.put(TEMPLATE_ID, this.templateId);
        obj.put(ORG_ID, this.orgId);
        obj.put(ORG_TYPE, this.orgType);
        obj.put(ORG_NAME, this.orgName);
        return obj;
    }

    /**
     * Each id must be numeric text, or Long.valueOf throws NumberFormatException, and createDate
     * must parse, or ParseException is thrown. orgName and createMemberName are not carried over,
     * since importFromPO looks them up again.
     */
    public CAPBusinessTemplateOrg exportToPO() throws ParseException {
        CAPBusinessTemplateOrg capBusinessTemplateOrg = new CAPBusinessTemplateOrg();
        capBusinessTemplateOrg.setId(Long.valueOf(this.id));
        capBusinessTemplateOrg.setCreateDate(DateUtil.parseTimestamp(createDate));
        capBusinessTemplateOrg.setCreateMember(Long.valueOf(this.getCreateMemberId()));
        capBusinessTemplateOrg.setOrgType(orgType);
        capBusinessTemplateOrg.setOrgId(Long.valueOf(this.orgId));
        capBusinessTemplateOrg.setTemplateId(Long.valueOf(this.templateId));        
        return capBusinessTemplateOrg;
    }

    @Override
    public void clear() {
        // Resets all eleven fields, including the modify fields, to null.
        this.id = null;
        this.createDate = null;
        this.modifyDate = null;
        this.createMemberId = null;
        this.createMemberName = null;
        this.modifyMemberId = null;
        this.modifyMemberName = null;
        this.templateId = null;
        this.orgId = null;
        this.orgType = null;
        this.orgName = null;
    }

    @Override
    public void importFromPO(CAPBusinessTemplateOrg capBusinessTemplateOrg) throws BusinessException {
        this.id = String.valueOf(capBusinessTemplateOrg.getId());
        this.createDate = String.valueOf(capBusinessTemplateOrg.getCreateDate());

        this.createMemberId = String.valueOf(capBusinessTemplateOrg.getCreateMember());
        // The creator's name comes from the orgManager bean. If getMemberById returns null, the
        // chained getName call throws NullPointerException.
        OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
        this.createMemberName = orgManager.getMemberById(capBusinessTemplateOrg.getCreateMember()).getName();

        // Null ids become empty text, and that text cannot pass exportToPO, where Long.valueOf
        // throws NumberFormatException on it.
        this.templateId = capBusinessTemplateOrg.getTemplateId() == null ? "" : String.valueOf(capBusinessTemplateOrg.getTemplateId());
        this.orgId = capBusinessTemplateOrg.getOrgId() == null ? "" : String.valueOf(capBusinessTemplateOrg.getOrgId());
        // orgType must be assigned before the lookup below, because getEntity reads this field,
        // not the record's value.
        this.orgType = capBusinessTemplateOrg.getOrgType() == null ? "" : String.valueOf(capBusinessTemplateOrg.getOrgType());

        // Passes the normalised orgType field together with the record's raw orgId, which may be
        // null.
        V3xOrgEntity v3xOrgEntity = orgManager.getEntity(orgType, capBusinessTemplateOrg.getOrgId());

        // When no entity is found, the name is an empty string rather than null.
        this.orgName = v3xOrgEntity == null ? "" : v3xOrgEntity.getName();
    }
    //返回组织简单信息
    public Map<String, Object> exportToSimpleMap() {
        // Holds only the link id and the three org fields, with no dates, member data or template
        // id.
        Map<String, Object> obj = new HashMap<String, Object>();
        obj.put(ID, this.id);
        obj.put(ORG_ID, this.orgId);
        obj.put(ORG_TYPE, this.orgType);
        obj.put(ORG_NAME, this.orgName);
        return obj;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        // Renders the exportToJSon map as JSON text.
        return JSONUtil.toJSONString(exportToJSon());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * No import or export in this class touches modifyDate or the modify member fields; only these
     * accessors and clear use them.
     */
    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getCreateMemberId() {
        return createMemberId;
    }

    public void setCreateMemberId(String createMemberId) {
        this.createMemberId = createMemberId;
    }

    public String getCreateMemberName() {
        return createMemberName;
    }

    public void setCreateMemberName(String createMemberName) {
        this.createMemberName = createMemberName;
    }

    public String getModifyMemberId() {
        return modifyMemberId;
    }

    public void setModifyMemberId(String modifyMemberId) {
        this.modifyMemberId = modifyMemberId;
    }

    public String getModifyMemberName() {
        return modifyMemberName;
    }

    public void setModifyMemberName(String modifyMemberName) {
        this.modifyMemberName = modifyMemberName;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    /**
     * orgType is passed with the org id to orgManager.getEntity during importFromPO. Setting it
     * afterwards does not update orgName.
     */
    public String getOrgType() {
        return orgType;
    }

    public void setOrgType(String orgType) {
        this.orgType = orgType;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
