/*
 * Wraps a CtpBizConfig record with its menu items, privilege menus, permission value and text, and
 * an optional mobile configuration. The copying constructor and getConfig move the persisted
 * fields in and out, so the mobile bean and the lists never reach the plain record. loadFromXml
 * parses a MobileConfig XML string into a BizConfigMobileBean and resolves each Menu against
 * items, so setItems must be called before it; getXmlString writes that bean back. A parse failure
 * is logged and leaves the mobile bean as it was, while a missing required attribute throws
 * BusinessException.
 */
package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormQueryIndicatorBean;
import com.rentedex.ctp.form.modules.bizDashboard.BizDashboardBean;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.util.Strings;

import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class BizConfigBean extends CtpBizConfig {
	private static final Log logger = CtpLogFactory.getLog(BizConfigBean.class);
	private String authValue;
	private String authText;
	private List<CtpBizConfigItem> items;
	private List<PrivMenuBO> menuList;
	private BizConfigMobileBean bizConfigMobileBean;

    /**
     * Leaves every field null; items must be set before loadFromXml for any mobile menu to be
     * kept.
     */
    public BizConfigBean() {}
	/**
	 * Copies the persisted fields from config one by one; items, menu list, permission fields and
	 * the mobile bean stay null. A field added to CtpBizConfig must be added here and in
	 * getConfig.
	 */
	public BizConfigBean(CtpBizConfig config) throws BusinessException {
		this.setId(config.getId());
		this.setName(config.getName());
		this.setMenuId(config.getMenuId());
		this.setCreateUser(config.getCreateUser());
		this.setCreateDate(config.getCreateDate());
		this.setUpdateDate(config.getUpdateDate());
		this.setBizState(config.getBizState());
		this.setDelFlag(config.getDelFlag());
		this.setBizCreateType(config.getBizCreateType());
		this.setBizSort(config.getBizSort());
		this.setModifyUser(config.getModifyUser());
		this.setBizDescription(config.getBizDescription());
		this.setBizImageId(config.getBizImageId());
		this.setOrgAccountId(config.getOrgAccountId());
		this.setBizMerge(config.getBizMerge());
		this.setBizMergeName(config.getBizMergeName());
		this.setBizEdocMerge(config.getBizEdocMerge());
		this.setBizEdocMergeName(config.getBizEdocMergeName());
		this.setBizVersion(config.getBizVersion());
		this.setBizSourceInfo(config.getBizSourceInfo());
		this.setMobileBizConfig(config.getMobileBizConfig());
		this.setBizDashboardId(config.getBizDashboardId());
	}
	
	public CtpBizConfig getConfig() {
		CtpBizConfig config = new CtpBizConfig();
		config.setId(getId());
		config.setName(getName());
		config.setMenuId(getMenuId());
		config.setCreateUser(getCreateUser());
		config.setCreateDate(getCreateDate());
		config.setUpdateDate(getUpdateDate());
		config.setBizState(getBizState());
		config.setDelFlag(getDelFlag());
		config.setBizCreateType(getBizCreateType());
		config.setBizSort(getBizSort());
		config.setModifyUser(getModifyUser());
		config.setBizDescription(getBizDescription());
		config.setBizImageId(getBizImageId());
		config.setOrgAccountId(getOrgAccountId());
		config.setBizMerge(getBizMerge());
		config.setBizMergeName(getBizMergeName());
		config.setBizEdocMerge(getBizEdocMerge());
		config.setBizEdocMergeName(getBizEdocMergeName());
		config.setBizVersion(getBizVersion());
		config.setBizSourceInfo(getBizSourceInfo());
		config.setMobileBizConfig(getMobileBizConfig());
		config.setBizDashboardId(getBizDashboardId());
		return config;
	}

	/**
	 * Returns a ready HTML img tag: a default icon clipped to 32 by 32 when no image id is set,
	 * otherwise the image served by the upload handler for that file id, sized 32 by 32.
	 */
	public String getImageURL() {
		if (getBizImageId() == null) {
			return "<img src=\"/rentedex/main/menuIcon/common.png?V=5_0_5_23\" style=\"clip:rect(0px 32px 32px 0px);position: absolute;\">";
		}
		return "<img src=\"/rentedex//fileUpload.do?method=showRTE&fileId=" + getBizImageId() + "&type=image\" width='32px' height='32px' >";
	}
	
	/**
	 * True only after setBizConfigMobileBean or a successful loadFromXml has run; getXmlString
	 * needs this to be true.
	 */
	public boolean hasMobileConfig() {
		return bizConfigMobileBean != null;
	}

	/**
	 * Linear search by value that returns the first item whose menu id equals menuId, or null when
	 * items is null or nothing matches. menuId must be non-null, and so must each item's menu id,
	 * since both are unboxed.
	 */
	public CtpBizConfigItem getMenuItem(Long menuId) {
		if (this.items == null) {
			return null;
		}
		for (CtpBizConfigItem item : this.items) {
			if (item.getMenuId().longValue() == menuId.longValue()) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Same lookup as getMenuItem, with an early false when the list is empty.
	 */
	public boolean isValidMobileMenu(Long menuId) {
		boolean result = false;
		if (this.items == null || this.items.isEmpty()) {
			return result;
		}
		if (getMenuItem(menuId) != null) {
			result = true;
		}
		return result;
	}

	/**
	 * Returns the first matching item's name, or an empty string when none matches. Unlike
	 * getMenuItem it reads items without a null check; loadFromXml calls it only after
	 * isValidMobileMenu has confirmed that the list is non-empty.
	 */
	public String getMenuNameById(Long menuId) {
		String menuName = "";
		for (CtpBizConfigItem item : this.items) {
			if (item.getMenuId().longValue() == menuId.longValue()) {
				menuName = item.getName();
				break;
			}
		}
		return menuName;
	}

	@SuppressWarnings("unchecked")
	public void loadFromXml(String xmlStr) throws BusinessException {
		// Blank or null input does nothing and keeps the current mobile bean in place.
		if (Strings.isNotBlank(xmlStr)) {
			Attribute attribute;
			String xmlStr2 = xmlStr;
			try {
				// 禁止 DOCTYPE，防止外部实体注入
				SAXReader reader = new SAXReader();
				// setFeature can itself throw SAXException when the parser lacks this feature;
				// that case is caught below in the same way as a parse error.
				reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				Document doc = reader.read(new StringReader(xmlStr2));
				Element rootElm = doc.getRootElement();
				if (rootElm == null) {
					throw new BusinessException("MobileConfig 节点不存在 !");
				}
				// The new bean is built locally and assigned only at the end, so an exception part
				// way through leaves bizConfigMobileBean untouched. The root attributes id,
				// bizConfigId, imageId and isCustom are required, and Long.parseLong and
				// Integer.parseInt throw NumberFormatException on non-numeric text, which is not
				// caught here.
				BizConfigMobileBean mobileBean = new BizConfigMobileBean();
				attribute = rootElm.attribute("id");
				if (attribute == null) {
					throw new BusinessException("MobileConfig 的 id 属性未定义");
				}
				mobileBean.setId(Long.parseLong(attribute.getValue()));
				attribute = rootElm.attribute("bizConfigId");
				if (attribute == null) {
					throw new BusinessException("MobileConfig 的 bizConfigId 属性未定义");
				}
				mobileBean.setBizConfigId(Long.parseLong(attribute.getValue()));
				// Back link so getRealMenuList can read the merge flag, the menu list and the ids
				// of this config.
				mobileBean.setBizConfigBean(this);
				attribute = rootElm.attribute("imageId");
				if (attribute == null) {
					throw new BusinessException("MobileConfig 的 ImageId 属性未定义");
				}
                FormCharset charset = FormCharset.getInstance();
                String value = charset.selfXML2JDK(attribute.getValue());
				mobileBean.setAdImageId(value);
				attribute = rootElm.attribute("isCustom");
				if (attribute == null) {
					throw new BusinessException("MobileConfig 的 IsCustom 属性未定义");
				}
				mobileBean.setCustom(Integer.parseInt(attribute.getValue()));

				// IndicatorList, Dashboard and MenuList are optional; without them the bean keeps
				// its empty lists and a null dashboard.
				Element ftempele = rootElm.element("IndicatorList");
				if (ftempele != null) {
					List<Element> indicatorList = ftempele.elements("Indicator");

					LinkedList<FormQueryIndicatorBean> list = new LinkedList<FormQueryIndicatorBean>();
					for (Object temp : indicatorList) {
						FormQueryIndicatorBean indicatorBean = new FormQueryIndicatorBean();
						Element inElm = (Element) temp;
						// loadFromXml4Biz returns the bean to keep; a null result drops that
						// Indicator from the list.
						indicatorBean = indicatorBean.loadFromXml4Biz(inElm);
						if (indicatorBean != null) {
							list.add(indicatorBean);
						}
					}
					mobileBean.setIndicatorList(list);
				}

				Element dashboardTep = rootElm.element("Dashboard");
				if (dashboardTep != null) {
					attribute = dashboardTep.attribute("id");
					if (attribute == null) {
						throw new BusinessException("看板 的 Id 属性未定义");
					}
					long bizDashboardId = Long.parseLong(attribute.getValue());
                    // The dashboard is looked up by id through the formApi4Cap3 bean from the
                    // application context; an id with no match is only logged, and the config
                    // still loads without a dashboard.
                    FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3) AppContext.getBean("formApi4Cap3");
                    BizDashboardBean bizDashboardBean = formApi4Cap3.getBizDashboard(bizDashboardId);
					if (bizDashboardBean != null) {
						mobileBean.setBizDashboardBean(bizDashboardBean);
					} else {
						logger.info("加载移动业务配置的时候找不到对应的看板信息了，id=" + bizDashboardId);
					}
				}

				// Example: with items holding menu ids 5 and 7, Menu elements for 5 and 9 give a
				// list with only menu 5, which carries that item's name and the item itself; menu
				// 9 is dropped without any message.
				Element menuTem = rootElm.element("MenuList");
				if (menuTem != null) {
					List<Element> menuList = menuTem.elements("Menu");
					LinkedList<BizConfigMobileMenuBean> list = new LinkedList<BizConfigMobileMenuBean>();
					for (Object temp : menuList) {
						Element menuElm = (Element) temp;
						BizConfigMobileMenuBean menuBean = new BizConfigMobileMenuBean();

						menuBean.loadFromXml(menuElm);
						if (isValidMobileMenu(menuBean.getMenuId())) {
							menuBean.setMenuName(getMenuNameById(menuBean.getMenuId()));
							menuBean.setCtpBizConfigItem(getMenuItem(menuBean.getMenuId()));
							list.add(menuBean);
						}
					}
					mobileBean.setMenuList(list);
				}
				// Reached only when every required attribute was present.
				setBizConfigMobileBean(mobileBean);
			} catch (DocumentException e) {
				logger.error("加载移动业务配置信息错误：" + xmlStr2, e);
			} catch (SAXException e) {
				logger.error("加载移动业务配置信息错误：" + xmlStr2, e);
			}
		}
	}

	/**
	 * Delegates to the mobile bean with zero indentation; it throws NullPointerException when no
	 * mobile config has been set, so check hasMobileConfig first.
	 */
	public String getXmlString() {// 直接加入最外层的MobileConfig标签
		StringBuilder mobileConfig = new StringBuilder();
		mobileConfig.append(this.bizConfigMobileBean.getXmlString(0));
		return mobileConfig.toString();
	}

	public String getAuthValue() {
		return this.authValue;
	}

	public void setAuthValue(String authValue) {
		this.authValue = authValue;
	}
	
	public String getAuthText() {
		return authText;
	}
	public void setAuthText(String authText) {
		this.authText = authText;
	}
	
	/**
	 * Returns the list instance held by this object; getMenuItem, isValidMobileMenu and
	 * getMenuNameById all search it.
	 */
	public List<CtpBizConfigItem> getItems() {
		return items;
	}

	public void setItems(List<CtpBizConfigItem> items) {
		this.items = items;
	}

	public List<PrivMenuBO> getMenuList() {
		return menuList;
	}

	public void setMenuList(List<PrivMenuBO> menuList) {
		this.menuList = menuList;
	}

	public BizConfigMobileBean getBizConfigMobileBean() {
		return bizConfigMobileBean;
	}

	public void setBizConfigMobileBean(BizConfigMobileBean bizConfigMobileBean) {
		this.bizConfigMobileBean = bizConfigMobileBean;
	}
}
