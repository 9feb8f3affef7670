/*
 * View object for a template category, adding display fields (auth, auth_txt, iconSkin, ids) that
 * default to empty strings. The constructor that takes an entity copies its stored fields in. toPO
 * copies them back into a new plain CtpTemplateCategory and leaves the display fields behind. The
 * only value the round trip changes is the parent id, which toPO maps from -1 to 1.
 */
package com.rentedex.ctp.common.template.vo;

import com.rentedex.ctp.common.po.template.CtpTemplateCategory;

public class TemplateCategory extends CtpTemplateCategory {

    private static final long serialVersionUID = -6058762690173683714L;
    private String auth = "";
    private String auth_txt = "";
    private String iconSkin = "";
    private String ids = "";

    public CtpTemplateCategory toPO() {
        CtpTemplateCategory ca = new CtpTemplateCategory();
        ca.setId(id);
        ca.setName(this.getName());
        // A parent id of -1 is written as 1, while any other value, including null, passes through
        // unchanged. The null check guards the unboxing that the comparison with -1 needs.
        if(null != getParentId() && getParentId()==-1){
	        ca.setParentId(1L);
		}else{
	        ca.setParentId(this.getParentId());
		}
        ca.setSort(this.getSort());
        ca.setDescription(this.getDescription());
        ca.setType(this.getType());
        ca.setOrgAccountId(this.getOrgAccountId());
        ca.setCreateMember(this.getCreateMember());
        ca.setCreateDate(this.getCreateDate());
        ca.setModifyDate(this.getModifyDate());
        ca.setModifyMember(this.getModifyMember());
        ca.setDelete(this.isDelete());
        return ca;
    }

    public TemplateCategory()
    {

    }

    /**
     * Copies the parent id as stored, so a value of 1 comes in as 1 and is not turned back into
     * -1.
     */
    public TemplateCategory(CtpTemplateCategory category)
    {
        this.setId(category.getId());
        this.setName(category.getName());
        this.setParentId(category.getParentId());
        this.setSort(category.getSort());
        this.setDescription(category.getDescription());
        this.setType(category.getType());
        this.setOrgAccountId(category.getOrgAccountId());
        this.setCreateMember(category.getCreateMember());
        this.setCreateDate(category.getCreateDate());
        this.setModifyDate(category.getModifyDate());
        this.setModifyMember(category.getModifyMember());
        this.setDelete(category.isDelete());
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getAuth_txt() {
        return auth_txt;
    }

    public void setAuth_txt(String auth_txt) {
        this.auth_txt = auth_txt;
    }

    public String getIconSkin() {
        return iconSkin;
    }

    public void setIconSkin(String iconSkin) {
        this.iconSkin = iconSkin;
    }

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

}
