/*
 * Holds one mobile menu entry of a business configuration and converts it to and from three forms:
 * a dom4j Menu element read by loadFromXml, a Menu tag written by getXmlString, and a JSON string
 * from toJSON. The XML side uses the attribute names menuId, imageId, isCustom and menuSourceType.
 * toJSON uses the keys menuId, iconId, custom, sourceType and menuName. menuName travels only
 * through toJSON and the two copy paths, never through the XML.
 */
package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.Strings;

import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class BizConfigMobileMenuBean extends BasePO {
    private static final long serialVersionUID = 8587592801745157062L;

    private long menuId;//菜单Id
    private String iconId;//图标Id
    /**
     * Starts at 1, and setDefaultIconId turns a value of 2 back into 1.
     */
    private int iconCustom = 1;//是否使用自定义图片,默认为系统图片
    private String sourceType;//菜单来源
    private String menuName;//菜单别名
    
    /**
     * 业务生成器配置项
     */
    private CtpBizConfigItem ctpBizConfigItem;
    
    public BizConfigMobileMenuBean(){
    	
    }
    
    /**
     * Copies the five menu fields but calls setNewId rather than taking the source's id, and
     * leaves ctpBizConfigItem unset; clone, by contrast, keeps the id.
     */
    public BizConfigMobileMenuBean(BizConfigMobileMenuBean bizConfigMobileMenuBean) {
        this.setNewId();
        this.menuId = bizConfigMobileMenuBean.getMenuId();
        this.iconId = bizConfigMobileMenuBean.getIconId();
        this.iconCustom = bizConfigMobileMenuBean.getIconCustom();
        this.sourceType = bizConfigMobileMenuBean.getSourceType();
        this.menuName = bizConfigMobileMenuBean.getMenuName();
    }

    /**
	* @see com.rentedex.ctp.common.po.BasePO#toJSON()
	*/
	@Override
    public String toJSON(){
        
	    DataContainer dataContainer = new DataContainer();
	    // menuId is sent as a string, so 42 becomes "42".
	    dataContainer.add("menuId", menuId+"");
	    dataContainer.add("iconId", iconId);
	    dataContainer.add("custom", iconCustom);
	    dataContainer.add("sourceType", sourceType);
	    dataContainer.add("menuName", menuName);
	    return dataContainer.getJson();
	}

    /**
     * Each of the four attributes is required, and the first missing one stops the load with a
     * BusinessException while fields set by earlier steps stay changed. A non-numeric menuId or
     * isCustom makes Long.parseLong or Integer.parseInt throw NumberFormatException. Returns this
     * so the call can be chained after construction.
     */
    public BizConfigMobileMenuBean loadFromXml(Element configElm) throws BusinessException {
        Attribute attribute = configElm.attribute("menuId");
        if (attribute == null) {
            throw new BusinessException("Menu 的 menuId 属性未定义");
        } else {
            setMenuId(Long.parseLong(attribute.getValue()));
        }
        attribute = configElm.attribute("imageId");
        if (attribute == null) {
            throw new BusinessException("Menu 的 imageId 属性未定义");
        } else {
            setIconId(attribute.getValue());
        }
        attribute = configElm.attribute("isCustom");
        if (attribute == null) {
            throw new BusinessException("Menu 的 isCustom 属性未定义");
        } else {
            setIconCustom(Integer.parseInt(attribute.getValue()));
        }
        attribute = configElm.attribute("menuSourceType");
        if (attribute == null) {
            throw new BusinessException("Menu 的 sourceType 属性未定义");
        } else {
            setSourceType(attribute.getValue());
        }

        return this;
    }

    /**
     * Builds one self-closing line ending in CRLF, indented by StringUtils.space(aSpace). For
     * menuId 7, a blank icon, isCustom 1 and source type 3 the tag reads <Menu menuId="7"
     * imageId="" isCustom="1" menuSourceType="3" />, so a blank icon id becomes an empty
     * attribute.
     */
    public String getXmlString(int aSpace) {
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.space(aSpace)).append("<").append("Menu");
        sb.append(" ").append("menuId").append("=\"").append(getMenuId()).append("\"");
        sb.append(" ").append("imageId").append("=\"").append(Strings.isBlank(getIconId()) ? "" : getIconId()).append("\"");
        sb.append(" ").append("isCustom").append("=\"").append(getIconCustom()).append("\"");
        sb.append(" ").append("menuSourceType").append("=\"").append(getSourceType()).append("\"");
        sb.append(" ").append("/>").append("\r\n");
        return sb.toString();
    }

    public long getMenuId() {
        return menuId;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    /**
     * Acts only when iconCustom is 2: it resets it to 1 and, if Enums.MobileSourceType lists
     * images for the numeric source type, takes the first one as the icon. With no images listed,
     * the old icon id stays. sourceType must hold an integer string here, or Integer.valueOf
     * throws NumberFormatException.
     */
    public void setDefaultIconId() {
        if (this.iconCustom == 2) {
            this.setIconCustom(1);
            List<String> images = Enums.MobileSourceType.getImageByKey(Integer.valueOf(this.sourceType));
            if (images != null && images.size() > 0) this.setIconId(images.get(0));
        }
    }

    public int getIconCustom() {
        return iconCustom;
    }

    public void setIconCustom(int iconCustom) {
        this.iconCustom = iconCustom;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

	/**
	 * 业务生成器配置项
	 * @return CtpBizConfigItem
	 */
	public CtpBizConfigItem getCtpBizConfigItem() {
		return ctpBizConfigItem;
	}

	/**
	 * 业务生成器配置项
	 * @param ctpBizConfigItem
	 */
	public void setCtpBizConfigItem(CtpBizConfigItem ctpBizConfigItem) {
		this.ctpBizConfigItem = ctpBizConfigItem;
	}
	
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// After super.clone, the setter calls write the id and the five menu fields onto the copy
		// explicitly.
		BizConfigMobileMenuBean bizConfigMobileMenuBean = (BizConfigMobileMenuBean)super.clone();
		bizConfigMobileMenuBean.setId(id);
		bizConfigMobileMenuBean.setSourceType(sourceType);//菜单来源
		bizConfigMobileMenuBean.setIconCustom(iconCustom);
		bizConfigMobileMenuBean.setMenuId(menuId);
		bizConfigMobileMenuBean.setIconId(iconId);
		bizConfigMobileMenuBean.setMenuName(menuName);
		return bizConfigMobileMenuBean;
	}
}
