package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.portal.api.PortalApi;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.util.PortletPropertyContants.PropertyName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 栏目的基类：子类给出 getId、getName、getBaseName、getTotal、getIcon 和 projection，
 * 其余的取默认值；do* 方法把门户传来的用户、空间、栏目和布局参数拼成偏好（preference）
 * 后转给子类。
 */
public abstract class BaseSectionImpl implements BaseSection {

    private List<SectionProperty> properties;

    private String resourceBundle;

    private String sectionCategory;

    private boolean noHeaderSection;

    /** the order of the section in the lists; a section bean that sets none keeps its place (0, the sorts are stable) */
    private Integer sortId = 0;

    private int delay;

    private String[] spaceTypes;

    private String[] sectionTypes;

    /**
     * 栏目的基本名称，默认为栏目 id；多数栏目覆盖它。
     */
    public String getBaseName() {
        return getId();
    }

    /**
     * 按偏好取基本名称，默认即 getBaseName()。
     */
    @Override
    public String getBaseName(Map<String, String> param) {
        return getBaseName();
    }

    /**
     * 栏目初始化（由各 SystemInitializer 在 Spring Bean 装配后调用），子类在此整理自己的属性；基类无事可做。
     */
    public void init() {
    }

    /**
     * 门户接口（Spring Bean portalApi）
     */
    protected PortalApi getPortalApi() {
        return (PortalApi) AppContext.getBean("portalApi");
    }

    @Override
    public String getTotalUnit(Map<String, String> param) {
        return null;
    }

    /**
     * 移动端模板，默认与 PC 端相同。
     */
    @Override
    public BaseSectionTemplete mProjection(Map<String, String> param) {
        return projection(param);
    }

    @Override
    public String getHTML(String userId, String userName, String extId, String tplName, Long spaceId) {
        return null;
    }

    @Override
    public boolean isAllowUsed() {
        return true;
    }

    @Override
    public boolean isAllowUserUsed(String userId) {
        return isAllowUsed();
    }

    @Override
    public boolean isAllowUserUsed(Map<String, String> param) {
        return isAllowUserUsed(param == null ? null : param.get(PropertyName.ownerId.name()));
    }

    @Override
    public Map<String, Object> doProjection(String userId, String spaceId, String spaceType, String sectionId, String layoutId, String width,
            String height, String spaceString, String[] config, String[] conValue) {
        Map<String, String> preference = getPrefenerce(userId, spaceId, spaceType, sectionId, layoutId, null, width);
        if (height != null) {
            preference.put(PropertyName.height.name(), height);
        }
        if (config != null && conValue != null) {
            for (int i = 0; i < config.length && i < conValue.length; i++) {
                preference.put(config[i], conValue[i]);
            }
        }
        Map<String, Object> result = new HashMap<String, Object>();
        BaseSectionTemplete templete = projection(preference);
        result.put("Data", templete);
        result.put("Name", getName(preference));
        result.put("Total", getTotal(preference));
        result.put("TotalUnit", getTotalUnit(preference));
        result.put("ResolveFunction", templete == null ? null : templete.getResolveFunction());
        return result;
    }

    @Override
    public Integer doGetTotal(String userId, String spaceId, String spaceType, String sectionId) {
        return getTotal(getPrefenerce(userId, spaceId, spaceType, sectionId, null, null, null));
    }

    @Override
    public String doGetTotalUnit(String userId, String spaceId, String spaceType, String sectionId) {
        return getTotalUnit(getPrefenerce(userId, spaceId, spaceType, sectionId, null, null, null));
    }

    @Override
    public String doGetName(String userId, String spaceId, String spaceType, String sectionId, String layoutId) {
        return getName(getPrefenerce(userId, spaceId, spaceType, sectionId, layoutId, null, null));
    }

    @Override
    public String doGetName(Map<String, String> param) {
        return getName(param);
    }

    @Override
    public String doGetBaseName(String userId, String spaceId, String spaceType, String sectionId) {
        return getBaseName(getPrefenerce(userId, spaceId, spaceType, sectionId, null, null, null));
    }

    @Override
    public String[] getSpaceTypes() {
        return spaceTypes;
    }

    public void setSpaceTypes(String[] spaceTypes) {
        this.spaceTypes = spaceTypes;
    }

    @Override
    public boolean isAllowedNarrow() {
        return true;
    }

    @Override
    public boolean isRegistrer() {
        return false;
    }

    @Override
    public boolean isFilterOut() {
        return false;
    }

    @Override
    public boolean isReadOnly(String spaceType, String extSpaceId) {
        return false;
    }

    @Override
    public boolean hasParam() {
        return properties != null && !properties.isEmpty();
    }

    @Override
    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    @Override
    public List<SectionProperty> getProperties() {
        return properties;
    }

    @Override
    public void setProperties(List<SectionProperty> properties) {
        this.properties = properties;
    }

    @Override
    public String getResourceBundle() {
        return resourceBundle;
    }

    @Override
    public void setResourceBundle(String resourceBundle) {
        this.resourceBundle = resourceBundle;
    }

    @Override
    public String[] getSectionTypes() {
        return sectionTypes;
    }

    public void setSectionTypes(String[] sectionTypes) {
        this.sectionTypes = sectionTypes;
    }

    @Override
    public String getSectionCategory() {
        return sectionCategory;
    }

    @Override
    public void setSectionCategory(String sectionCategory) {
        this.sectionCategory = sectionCategory;
    }

    @Override
    public Integer getSortId() {
        return sortId;
    }

    public void setSortId(Integer sortId) {
        this.sortId = sortId;
    }

    @Override
    public boolean isNoHeaderSection() {
        return noHeaderSection;
    }

    @Override
    public boolean isNoHeaderSection(Map<String, String> param) {
        return isNoHeaderSection();
    }

    @Override
    public void setNoHeaderSection(boolean noHeaderSection) {
        this.noHeaderSection = noHeaderSection;
    }

    /**
     * 栏目属性中每个引用的名称和值，供管理员设计页面使用。
     */
    @Override
    public List<Map<String, Object>> getDesignDataForAdmin() {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        if (properties == null) {
            return result;
        }
        for (SectionProperty p : properties) {
            if (p.getReference() == null) {
                continue;
            }
            for (SectionReference r : p.getReference()) {
                Map<String, Object> m = new HashMap<String, Object>();
                m.put("name", r.getName());
                m.put("subject", r.getSubject());
                m.put("value", r.getValue());
                result.add(m);
            }
        }
        return result;
    }

    @Override
    public void updatePreference(Map<String, String> paramMap) {
    }

    @Override
    public Map<String, String> getPrefenerce(String userId, String spaceId, String spaceType, String sectionId, String layoutId, String extId,
            String width) {
        Map<String, String> preference = new HashMap<String, String>();
        preference.put(PropertyName.ownerId.name(), userId);
        preference.put(PropertyName.spaceId.name(), spaceId);
        preference.put(PropertyName.spaceType.name(), spaceType);
        preference.put(PropertyName.entityId.name(), sectionId);
        if (layoutId != null) {
            preference.put(PropertyName.panelId.name(), layoutId);
        }
        if (extId != null) {
            preference.put(PropertyName.singleBoardId.name(), extId);
        }
        if (width != null) {
            preference.put(PropertyName.width.name(), width);
        }
        return preference;
    }

    @Override
    public boolean isShowTotal() {
        return true;
    }

    @Override
    public String getResolveFunction(Map<String, String> param) {
        BaseSectionTemplete t = projection(param);
        return t == null ? null : t.getResolveFunction();
    }

    @Override
    public int getHeight(Map<String, String> param) {
        return 0;
    }

    @Override
    public String getAiShort(Map<String, String> param) {
        return null;
    }

    @Override
    public String getAiShortValue(Map<String, String> param) {
        return null;
    }

    @Override
    public boolean isAllowMobileCustomSet() {
        return true;
    }
}
