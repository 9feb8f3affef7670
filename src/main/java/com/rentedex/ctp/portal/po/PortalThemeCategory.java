package com.rentedex.ctp.portal.po;

/**
 * A category of portal themes, read by PortalThemeManagerImpl from portal_themes_category_pc.xml
 * (code, name, type of each PortalThemeCategory element).
 */
public class PortalThemeCategory {

    private String code;
    private String name;
    private String type;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
