/*
 * Holds one business-module menu entry as a persisted record and converts it to and from a
 * PrivMenuBO. The menu's generic ext slots carry the item's fields: ext12 source type, ext13 sort,
 * ext14 flow menu type, ext17 source id and ext18 form id. setPrivMenuBO and the menu constructor
 * copy menu values into the item through setPrivMenuValue. getPrivMenuBO writes the current fields
 * back out through toMenuBO. The map constructor fills the same fields from import data instead.
 */
package com.rentedex.cap4.form.modules.business;

import com.rentedex.cap4.form.modules.importandexport.BusinessDataBean;
import com.rentedex.cap4.form.po.CapBizConfig;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.util.ParamUtil;

import java.util.Map;

public class CtpBizConfigItem extends BasePO
{
  private static final long serialVersionUID = 4726810163237624180L;

	private Long _bizConfigId; // 业务模块对应id

	private Integer _sourceType; // 目前支持标准表单和流程(0,1),自定义表单，自定义查询，公文菜单

	private Long _sourceId; // 对应表单或流程的id

	private String _name; // 名称

	private Long _menuId; // 菜单id

	private Integer _sortId; // 排序

	private Long _formAppmainId; // 业务对应的表单id

	private Integer _flowMenuType; // 流程菜单分类(流程模板top,二级目录,节点) 短菜单0,二级目录菜单1,

	private PrivMenuBO privMenuBO;

	private String title;

	private String _menuIcon;

	public CtpBizConfigItem()
	{
		initialize();
	}

	/**
	 * Copies the menu's values but does not keep the menu object itself, so a later getPrivMenuBO
	 * builds a fresh PrivMenuBO.
	 */
	public CtpBizConfigItem(PrivMenuBO menuBO, CapBizConfig biz)
	{
		this.setBizConfigId(biz.getId());
		this.setPrivMenuValue(menuBO);
		initialize();
	}

	public CtpBizConfigItem(Long _id)
	{
		this.setId(_id);
		initialize();
	}

	/**
	 * Empty hook for subclasses. The three constructors above call it last; the map constructor
	 * does not call it.
	 */
	protected void initialize()
	{
	}

	/**
	 * Reads each field by key from the map. The business id and menu id are not taken from it, so
	 * they stay null until set.
	 */
	public CtpBizConfigItem(BusinessDataBean businessDataBean, Map<String, Object> map)
	{
		this.setName(ParamUtil.getString(map, "name"));
		this.setFlowMenuType(ParamUtil.getInt(map, "flowMenuType"));
		this.setSourceId(ParamUtil.getLong(map, "sourceId"));
		this.setSourceType(ParamUtil.getInt(map, "sourceType"));
		this.setFormAppmainId(ParamUtil.getLong(map, "formAppmainId"));
		this.setSortId(ParamUtil.getInt(map, "sortId"));
		this.setMenuIcon(ParamUtil.getString(map, "menuIcon"));
		this.setTitle(ParamUtil.getString(map, "title"));
	}

	public Long getBizConfigId()
	{
		return _bizConfigId;
	}

	public void setBizConfigId(Long _bizConfigId)
	{
		this._bizConfigId = _bizConfigId;
	}

	public Integer getSourceType()
	{
		return _sourceType;
	}

	public void setSourceType(Integer _sourceType)
	{
		this._sourceType = _sourceType;
	}

	public Long getSourceId()
	{
		return _sourceId;
	}

	public void setSourceId(Long _sourceId)
	{
		this._sourceId = _sourceId;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String _name)
	{
		this._name = _name;
	}

	public Long getMenuId()
	{
		return _menuId;
	}

	public void setMenuId(Long _menuId)
	{
		this._menuId = _menuId;
	}

	public Integer getSortId()
	{
		return _sortId;
	}

	public void setSortId(Integer _sortId)
	{
		this._sortId = _sortId;
	}

	public Long getFormAppmainId()
	{
		return _formAppmainId;
	}

	public void setFormAppmainId(Long _formAppmainId)
	{
		this._formAppmainId = _formAppmainId;
	}

	public Integer getFlowMenuType()
	{
		return _flowMenuType;
	}

	public void setFlowMenuType(Integer _flowMenuType)
	{
		this._flowMenuType = _flowMenuType;
	}

	/**
	 * Not a plain getter: it returns the held menu after overwriting its fields from this item, so
	 * changes made through the item's setters show up in the returned menu.
	 */
	public PrivMenuBO getPrivMenuBO()
	{
		return toMenuBO();
	}

	/**
	 * Keeps the menu, then copies its values over this item's fields, so the item and the menu
	 * agree right after the call.
	 */
	public void setPrivMenuBO(PrivMenuBO privMenuBO)
	{
		this.privMenuBO = privMenuBO;
		setPrivMenuValue(privMenuBO);
	}
	
	
	/**
	 * A null menu leaves every field as it was. _bizConfigId and title are never touched here.
	 */
	private void setPrivMenuValue(PrivMenuBO privMenuBO) {
		if (null == privMenuBO) {
			return;
		}
		_flowMenuType = privMenuBO.getExt14();
		_formAppmainId = privMenuBO.getExt18();
		_menuId = privMenuBO.getId();
		_name = privMenuBO.getName();
		_sortId = privMenuBO.getExt13();
		_sourceId = privMenuBO.getExt17();
		_menuIcon = privMenuBO.getIcon();
		this.setSourceType(privMenuBO.getExt12());
	}
	
	/**
	 * Creates a menu only when none is held and reuses it afterwards. _sourceType must be non-null
	 * here because it is unboxed for the comparison.
	 */
	private PrivMenuBO toMenuBO()
	{
		if (null == privMenuBO)
		{
			privMenuBO = new PrivMenuBO();
		}
		privMenuBO.setExt12(_sourceType);
		//信息管理时将target设置成newWindow
		if (Enums.SourceType.SOURCE_TYPE_INFOMANAGE.getKey() == _sourceType.intValue()){
			privMenuBO.setTarget("newWindow");
		}
		privMenuBO.setId(_menuId);
		privMenuBO.setName(_name);
		privMenuBO.setExt14(_flowMenuType);
		privMenuBO.setExt17(_sourceId);
		privMenuBO.setExt18(_formAppmainId);
		privMenuBO.setExt13(_sortId);
		privMenuBO.setIcon(_menuIcon);

		return privMenuBO;
	}

	/**
	 * Looks up the enum by _sourceType and reads its text, so it expects the type to match a known
	 * key.
	 */
	public String getSourceTypeName()
	{
		Enums.SourceType type = Enums.SourceType.getEnumByKey(_sourceType);
		return type.getText();
	}

	/**
	 * 获取标题
	 * 
	 * @return title
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

  public String getMenuIcon()
  {
    return _menuIcon;
  }

  public void setMenuIcon(String _menuIcon)
  {
    this._menuIcon = _menuIcon;
  }
}
