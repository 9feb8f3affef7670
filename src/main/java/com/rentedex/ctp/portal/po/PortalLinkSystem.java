/*
 * Holds one link system, the parent record to which spaces, sections, options, menus and access
 * entries attach. Scalar fields cover naming, ordering, URLs, creator and update data, flags and
 * codes, while child collections are held by reference and filled by callers. Children point back
 * only through their linkSystemId fields, and this class neither sets nor checks those ids when a
 * collection is assigned. Every accessor stores or returns its field as given, so any value may be
 * null.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class PortalLinkSystem extends BasePO {
    /**
     * Fixed serialization version id; it must stay the same for previously serialized instances to
     * load.
     */
    private static final long serialVersionUID = 1L;

    private String _lname;
    private Long _orderNum;
    private String _description;
    private String _url;
    private Long _createUserId;
    private Date _createTime;
    private Long _lastUserId;
    private Date _lastUpdate;
    /**
     * The method, image and URL strings are kept exactly as given; nothing here builds a request
     * from them.
     */
    private String _method;
    private String _image;
    /**
     * A boxed Boolean, so it has three states: true, false and unset (null).
     */
    private Boolean _system;
    private Long _linkCategoryId;
    /**
     * The allowed-as flags are Integers, not booleans, and this class gives no meaning to
     * particular values.
     */
    private Integer _allowedAsSpace;
    private String _targetPageUrl;
    private Integer _sameRegion;
    private String _agentUrl;
    private Integer _needContentCheck;
    private String _contentForCheck;
    private Integer _allowedAsSection;
    private Integer _allowedAsMenu;

    /**
     * Access entries are kept in a Set, while the other child collections are Lists, which keep
     * insertion order and allow duplicates.
     */
    private Set<PortalLinkAcl> linkAcls;
    private List<PortalLinkSpace> linkSpaces;
    private List<PortalLinkSection> linkSections;
    private List<PortalLinkOption> linkOptions;
    private List<PortalLinkMenu> linkMenus;

    /**
     * Enabled and creator type are Integer codes with no range checks; an unset enabled value
     * comes back as null, not as a default.
     */
    private Integer _enabled;
    private Integer _creatorType;
    private String _targetCharset;

    public PortalLinkSystem() {
        initialize();
    }

    public PortalLinkSystem(Long id) {
        this.setId(id);
        initialize();
    }

    /**
     * Sets the id, name, order, description, URL, creation time, method, image, system flag,
     * category id and two allowed-as flags. The showAsSpace and showAsSection parameters feed
     * setAllowedAsSpace and setAllowedAsSection. Every other field, including allowedAsMenu, the
     * update data and all child collections, stays null.
     */
    public PortalLinkSystem(Long id, String lname, Long orderNum, String description, String url, Date createTime, String method, String image, Boolean system, Long linkCategoryId, Integer showAsSpace, Integer showAsSection) {
        this.setId(id);
        this.setLname(lname);
        this.setOrderNum(orderNum);
        this.setDescription(description);
        this.setUrl(url);
        this.setCreateTime(createTime);
        this.setMethod(method);
        this.setImage(image);
        this.setSystem(system);
        this.setLinkCategoryId(linkCategoryId);
        this.setAllowedAsSpace(showAsSpace);
        this.setAllowedAsSection(showAsSection);
        initialize();
    }

    /**
     * Empty hook that every constructor runs last, so an override sees the values the
     * twelve-argument constructor has already set.
     */
    protected void initialize() {
    }

    public String getLname() {
        return this._lname;
    }

    public void setLname(String value) {
        this._lname = value;
    }

    public Long getOrderNum() {
        return this._orderNum;
    }

    public void setOrderNum(Long value) {
        this._orderNum = value;
    }

    public String getDescription() {
        return this._description;
    }

    public void setDescription(String value) {
        this._description = value;
    }

    public String getUrl() {
        return this._url;
    }

    public void setUrl(String value) {
        this._url = value;
    }

    public Long getCreateUserId() {
        return this._createUserId;
    }

    public void setCreateUserId(Long value) {
        this._createUserId = value;
    }

    public Date getCreateTime() {
        return this._createTime;
    }

    public void setCreateTime(Date value) {
        this._createTime = value;
    }

    public Long getLastUserId() {
        return this._lastUserId;
    }

    public void setLastUserId(Long value) {
        this._lastUserId = value;
    }

    public Date getLastUpdate() {
        return this._lastUpdate;
    }

    public void setLastUpdate(Date value) {
        this._lastUpdate = value;
    }

    public String getMethod() {
        return this._method;
    }

    public void setMethod(String value) {
        this._method = value;
    }

    public String getImage() {
        return this._image;
    }

    public void setImage(String value) {
        this._image = value;
    }

    public Boolean getSystem() {
        return this._system;
    }

    public void setSystem(Boolean value) {
        this._system = value;
    }

    public Long getLinkCategoryId() {
        return this._linkCategoryId;
    }

    public void setLinkCategoryId(Long value) {
        this._linkCategoryId = value;
    }

    public Integer getAllowedAsSpace() {
        return this._allowedAsSpace;
    }

    public void setAllowedAsSpace(Integer value) {
        this._allowedAsSpace = value;
    }

    public String getTargetPageUrl() {
        return this._targetPageUrl;
    }

    public void setTargetPageUrl(String value) {
        this._targetPageUrl = value;
    }

    public Integer getSameRegion() {
        return _sameRegion;
    }

    public void setSameRegion(Integer sameRegion) {
        this._sameRegion = sameRegion;
    }

    public String getAgentUrl() {
        return this._agentUrl;
    }

    public void setAgentUrl(String value) {
        this._agentUrl = value;
    }

    public Integer getNeedContentCheck() {
        return _needContentCheck;
    }

    /**
     * The parameter is named gatherContent, but it sets the need-content-check code that
     * getNeedContentCheck returns.
     */
    public void setNeedContentCheck(Integer gatherContent) {
        this._needContentCheck = gatherContent;
    }

    public String getContentForCheck() {
        return _contentForCheck;
    }

    public void setContentForCheck(String contentForCheck) {
        this._contentForCheck = contentForCheck;
    }

    public Integer getAllowedAsSection() {
        return _allowedAsSection;
    }

    public void setAllowedAsSection(Integer allowedAsSection) {
        this._allowedAsSection = allowedAsSection;
    }

    public void setAllowedAsMenu(Integer allowedAsMenu) {
        this._allowedAsMenu = allowedAsMenu;
    }

    public Integer getAllowedAsMenu() {
        return _allowedAsMenu;
    }

    /**
     * Returns the stored list itself, not a copy, so callers that add menus to it change this
     * system's list directly.
     */
    public List<PortalLinkMenu> getLinkMenus() {
        return linkMenus;
    }

    /**
     * Handles the reference like the other collection getters do; it is null until setLinkAcls is
     * called.
     */
    public Set<PortalLinkAcl> getLinkAcls() {
        return linkAcls;
    }

    public void setLinkAcls(Set<PortalLinkAcl> linkAcls) {
        this.linkAcls = linkAcls;
    }

    public List<PortalLinkSpace> getLinkSpaces() {
        return linkSpaces;
    }

    public void setLinkSpaces(List<PortalLinkSpace> linkSpaces) {
        this.linkSpaces = linkSpaces;
    }

    public List<PortalLinkSection> getLinkSections() {
        return linkSections;
    }

    public void setLinkSections(List<PortalLinkSection> linkSections) {
        this.linkSections = linkSections;
    }

    public void setLinkMenus(List<PortalLinkMenu> linkMenus) {
        this.linkMenus = linkMenus;
    }

    public List<PortalLinkOption> getLinkOptions() {
        return linkOptions;
    }

    public void setLinkOptions(List<PortalLinkOption> linkOptions) {
        this.linkOptions = linkOptions;
    }

    public Integer getEnabled() {
        return _enabled;
    }

    public void setEnabled(Integer enabled) {
        this._enabled = enabled;
    }

    public Integer getCreatorType() {
        return this._creatorType;
    }

    public void setCreatorType(Integer creatorType) {
        this._creatorType = creatorType;
    }

    public String getTargetCharset() {
        return this._targetCharset;
    }

    /**
     * Stored as a plain string; nothing here checks that it names a real character set.
     */
    public void setTargetCharset(String targetCharset) {
        this._targetCharset = targetCharset;
    }
}
