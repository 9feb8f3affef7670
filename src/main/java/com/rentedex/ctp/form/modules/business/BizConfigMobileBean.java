/*
 * Holds the mobile settings of one business configuration: the banner image id, a custom flag,
 * query indicators, an optional dashboard and the mobile menus, plus a back link to the owning
 * BizConfigBean. BizConfigBean.loadFromXml fills it, and getXmlString writes the same MobileConfig
 * element back, so element and attribute names must match on both sides. getRealMenuList uses the
 * back link to fold merged flow menus into one entry. toJSON includes the dashboard only when the
 * current user may see it, and clone copies both lists element by element.
 */
package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormQueryIndicatorBean;
import com.rentedex.ctp.form.modules.bizDashboard.BizDashboardBean;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;

import java.util.LinkedList;

public class BizConfigMobileBean
  extends BasePO
{
  private long bizConfigId;
  private String adImageId;
  private int custom;
  /**
   * Both lists start empty rather than null, so getXmlString, toJSON and clone can iterate and
   * test isEmpty safely unless a setter passes null.
   */
  private LinkedList<FormQueryIndicatorBean> indicatorList = new LinkedList<FormQueryIndicatorBean>();
  private BizDashboardBean bizDashboardBean;
  private LinkedList<BizConfigMobileMenuBean> menuList = new LinkedList<BizConfigMobileMenuBean>();
  /**
   * Must be set before getRealMenuList is called; loadFromXml sets it to the config being parsed.
   */
  private BizConfigBean bizConfigBean;
  
  public String getAdImageId()
  {
    return this.adImageId;
  }
  
  public void setAdImageId(String adImageId)
  {
    this.adImageId = adImageId;
  }
  
  public int getCustom()
  {
    return this.custom;
  }
  
  public void setCustom(int custom)
  {
    this.custom = custom;
  }
  
  public long getBizConfigId()
  {
    return this.bizConfigId;
  }
  
  public void setBizConfigId(long bizConfigId)
  {
    this.bizConfigId = bizConfigId;
  }
  
  public LinkedList<FormQueryIndicatorBean> getIndicatorList()
  {
    return this.indicatorList;
  }
  
  public void setIndicatorList(LinkedList<FormQueryIndicatorBean> indicatorList)
  {
    this.indicatorList = indicatorList;
  }
  
  public BizDashboardBean getBizDashboardBean()
  {
    return this.bizDashboardBean;
  }
  
  public void setBizDashboardBean(BizDashboardBean bizDashboardBean)
  {
    this.bizDashboardBean = bizDashboardBean;
  }
  
  public LinkedList<BizConfigMobileMenuBean> getMenuList()
  {
    return this.menuList;
  }
  
  public void setMenuList(LinkedList<BizConfigMobileMenuBean> menuList)
  {
    this.menuList = menuList;
  }
  
  public BizConfigBean getBizConfigBean()
  {
    return this.bizConfigBean;
  }
  
  public void setBizConfigBean(BizConfigBean bizConfigBean)
  {
    this.bizConfigBean = bizConfigBean;
  }
  
  /**
   * Builds a new list on each call and never changes the stored menu list.
   */
  public LinkedList<BizConfigMobileMenuBean> getRealMenuList()
  {
    LinkedList<BizConfigMobileMenuBean> result = new LinkedList<BizConfigMobileMenuBean>();
    LinkedList<BizConfigMobileMenuBean> allMenu = getMenuList();
    // Merging happens only when bizMerge is 1; any other value returns all menus unchanged.
    // bizMerge must be non-null, and when merging, the config's privilege menu list must be set.
    if (this.bizConfigBean.getBizMerge().intValue() == 1)
    {
      boolean isMerge = false;
      PrivMenuBO menuBo = null;
      // Picks the first privilege menu whose ext12 is the flow template source type, ext14 is 2
      // and ext17 is 0; it becomes the single entry that stands for all merged menus.
      for (PrivMenuBO m : this.bizConfigBean.getMenuList()) {
        if ((m.getExt12().intValue() == Enums.SourceType.SOURCE_TYPE_FLOWTEMPLATE.getKey()) && (m.getExt14().intValue() == 2) && (m.getExt17().longValue() == 0L))
        {
          menuBo = m;
          break;
        }
      }
      // Example: menus A (flow type 2), B (other) and C (flow type 2) give [merged, B]; the merged
      // entry copies A, takes the config's own menu id and the chosen menu's name, and C is
      // dropped. If no privilege menu matched, A and C are both dropped and only B remains. Each
      // menu must have a config item, which loadFromXml sets.
      for (BizConfigMobileMenuBean menu : allMenu)
      {
        CtpBizConfigItem configItem = menu.getCtpBizConfigItem();
        if (configItem.getFlowMenuType().intValue() == 2)
        {
          if (!isMerge)
          {
            isMerge = true;
            if (null != menuBo)
            {
              // Works on a copy so the stored menu A keeps its own id and item.
              BizConfigMobileMenuBean tempMenu = new BizConfigMobileMenuBean(menu);
              tempMenu.setMenuId(this.bizConfigBean.getMenuId());
              tempMenu.setMenuName(menuBo.getName());
              // A fresh item ties the merged entry to this config id and the chosen privilege menu
              // instead of to A's item.
              CtpBizConfigItem tempItem = new CtpBizConfigItem();
              tempItem.setBizConfigId(this.bizConfigBean.getId());
              tempItem.setPrivMenuBO(menuBo);
              tempMenu.setCtpBizConfigItem(tempItem);
              result.add(tempMenu);
            }
          }
        }
        else {
          result.add(menu);
        }
      }
    }
    else
    {
      result.addAll(allMenu);
    }
    return result;
  }
  
  @Override
  public String toJSON()
  {
    DataContainer configJson = new DataContainer();
    // The id is written as a string; the concatenation turns a null id into the text null.
    configJson.add("id", "" + getId());
    configJson.add("bizConfigId", getBizConfigId());
    configJson.add("adImageId", getAdImageId());
    configJson.add("custom", getCustom());
    configJson.add("indicatorItems", this.indicatorList);
    // The dashboard goes into the JSON only when checkBizDashboard passes, while getXmlString
    // writes it whenever one is set.
    if (checkBizDashboard()) {
      configJson.add("dashboard", this.bizDashboardBean);
    }
    configJson.add("menuItems", this.menuList);
    return configJson.getJson();
  }
  
  /**
   * True only when the dashboard still exists through formApi4Cap3 and either belongs to the
   * current account or the current user holds the dashboard module right on it; any
   * BusinessException counts as no access.
   */
  private boolean checkBizDashboard()
  {
    if (this.bizDashboardBean != null)
    {
      FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3)AppContext.getBean("formApi4Cap3");
      try
      {
        BizDashboardBean old = formApi4Cap3.getBizDashboard(this.bizDashboardBean.getId());
        if (old == null) {
          return false;
        }
        if ((this.bizDashboardBean.getOrgAccountId().longValue() == AppContext.currentAccountId())
            || formApi4Cap3.checkRight(Enums.FormModuleAuthModuleType.BIZDASHBOARD, this.bizDashboardBean.getId().longValue(), Long.valueOf(AppContext.currentUserId()))) {
          return true;
        }
        return false;
      }
      catch (BusinessException e) {
        return false;
      }
    }
    return false;
  }
  
  /**
   * Writes the MobileConfig element with CRLF line ends, wrapper elements indented 4 more spaces
   * than the root and their entries 8 more. An empty list produces no wrapper element, which
   * loadFromXml reads back as an empty list. Each menu writes its own XML at the deeper indent.
   */
  public String getXmlString(int aSpace)
  {
    StringBuilder sb = new StringBuilder();
    sb.append(StringUtils.space(aSpace)).append("<").append("MobileConfig");
    sb.append(" ").append("id").append("=\"").append(getId()).append("\"");
    sb.append(" ").append("bizConfigId").append("=\"").append(getBizConfigId()).append("\"");
    sb.append(" ").append("imageId").append("=\"").append(getAdImageId()).append("\"");
    sb.append(" ").append("isCustom").append("=\"").append(getCustom()).append("\">\r\n");
    
    if (!this.indicatorList.isEmpty())
    {
      sb.append(StringUtils.space(aSpace + 4)).append("<").append("IndicatorList").append(">\r\n");
      for (FormQueryIndicatorBean indicatorBean : this.indicatorList)
      {
        sb.append(StringUtils.space(aSpace + 8)).append("<").append("Indicator").append(" ");
        sb.append("id").append("=\"").append(indicatorBean.getId()).append("\"");
        sb.append(" ").append("formQueryId").append("=\"").append(indicatorBean.getQueryBeanId()).append("\"");
        sb.append(" ").append("/>\r\n");
      }
      sb.append(StringUtils.space(aSpace + 4)).append("</").append("IndicatorList").append(">\r\n");
    }
    if (this.bizDashboardBean != null)
    {
      sb.append(StringUtils.space(aSpace + 4)).append("<").append("Dashboard");
      sb.append(" ").append("id").append("=\"").append(this.bizDashboardBean.getId()).append("\"");
      // loadFromXml reads only the id back from this element; a null name appends the text null.
      sb.append(" ").append("name").append("=\"").append(escapeXml(this.bizDashboardBean.getName())).append("\"");
      sb.append(" ").append("/>\r\n");
    }
    if (!this.menuList.isEmpty())
    {
      sb.append(StringUtils.space(aSpace + 4)).append("<").append("MenuList").append(">\r\n");
      for (BizConfigMobileMenuBean item : this.menuList)
      {
        sb.append(item.getXmlString(aSpace + 8));
      }
      sb.append(StringUtils.space(aSpace + 4)).append("</").append("MenuList").append(">\r\n");
    }
    sb.append(StringUtils.space(aSpace)).append("</").append("MobileConfig").append(">\r\n");
    return sb.toString();
  }
  
  // 转义写入 XML 属性值的特殊字符
  private static String escapeXml(String value)
  {
    if (value == null) {
      return null;
    }
    // The ampersand is replaced first so the ampersands of the later entities are not escaped
    // again; for example a<b&c becomes a&lt;b&amp;c.
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
  
  /**
   * Copies the scalar fields and clones each indicator and menu into new lists, so the clone's
   * lists can change without touching this bean. The dashboard and the back link are not
   * reassigned here, so they stay as super.clone left them.
   */
  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    BizConfigMobileBean mobileBean = (BizConfigMobileBean)super.clone();
    mobileBean.setId(this.id);
    mobileBean.setCustom(this.custom);
    mobileBean.setAdImageId(this.adImageId);
    mobileBean.setBizConfigId(this.bizConfigId);
    LinkedList<FormQueryIndicatorBean> inList = new LinkedList<FormQueryIndicatorBean>();
    for (FormQueryIndicatorBean indicatorBean : this.indicatorList) {
      inList.add((FormQueryIndicatorBean)indicatorBean.clone());
    }
    mobileBean.setIndicatorList(inList);
    LinkedList<BizConfigMobileMenuBean> mList = new LinkedList<BizConfigMobileMenuBean>();
    for (BizConfigMobileMenuBean menuBean : this.menuList) {
      mList.add((BizConfigMobileMenuBean)menuBean.clone());
    }
    mobileBean.setMenuList(mList);
    
    return mobileBean;
  }
}
