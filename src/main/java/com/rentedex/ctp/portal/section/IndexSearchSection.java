/*
 * Defines the search portal section. Its projection returns a new IndexSearchTemplete without
 * reading the preference, it always hides the header and reports no icon or total, and it holds an
 * injected OrgManager that the shown code only stores and returns.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.IndexSearchTemplete;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 检索栏目
 */
public class IndexSearchSection extends BaseSectionImpl {

    private final static Log log = LogFactory.getLog(IndexSearchSection.class);
    /**
     * Set through setOrgManager; none of this class's section methods read it.
     */
    private OrgManager orgManager;


    @Override
    public String getId() {
        return "indexSearchSection";
    }

    @Override
    public String getResolveFunction(Map<String, String> preference) {
        // Returns the same resolve function name that MemberLoginInfoSection returns, whatever the
        // preference holds.
        return "memberLoginInfoTemplete";
    }

    public String getBaseName() {
        return ResourceUtil.getString("section.name.indexsearch.label");
    }

    public String getName(Map<String, String> preference) {
        // The preference is ignored, so the name is always the localized base name.
        return getBaseName();
    }

    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public Integer getTotal(Map<String, String> preference) {
        // Null means no item count is reported for this section.
        return null;
    }

    /**
     * The section is always drawn without a header.
     */
    public boolean isNoHeaderSection() {
        return true;
    }

    public boolean hasParam() {
        return true;
    }

    @Override
    public BaseSectionTemplete projection(Map<String, String> preference) {
        // The preference is ignored. The template is returned with no data set here.
        return new IndexSearchTemplete();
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
