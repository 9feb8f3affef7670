/*
 * Declares storage for shortcut portlets, their groups and their properties. Most of it is keyed
 * by a layout id that callers pass as entityId. It offers per-layout lookups and deletes, loads of
 * every row, a list of used layout ids, and a cleanup that removes all three kinds of rows for a
 * list of ids.
 */
package com.rentedex.ctp.portal.portlet.dao;

import com.rentedex.ctp.portal.po.ShortCutGroup;
import com.rentedex.ctp.portal.po.ShortCutPortlet;
import com.rentedex.ctp.portal.po.ShortCutProperty;

import java.util.List;

public abstract interface PortletShortCutDao
{
  public abstract ShortCutPortlet getPortlet(Long entityId, String portletId);

  public abstract void saveShortCutGroups(List<ShortCutGroup> groupList);

  public abstract void saveShortCutPortlet(List<ShortCutPortlet> portletList);

  public abstract void saveShortCutProperty(ShortCutProperty property);

  public abstract List<ShortCutGroup> findGroupListByLayoutId(Long entityId);

  public abstract List<ShortCutPortlet> findPortletListByLayoutId(Long entityId);

  public abstract List<ShortCutProperty> findAllProperty();

  public abstract List<ShortCutGroup> findAllGroup();

  public abstract List<ShortCutPortlet> findAllPortlet();

  public abstract void deleteGroupByLayoutId(Long entityId);

  public abstract void deletePortletByLayoutId(Long entityId);

  public abstract List<Long> getAllShortcutId();

  /**
   * Each id serves as the layoutId for groups and portlets and as the primary id for properties.
   */
  public abstract void delGarbageData(List<Long> delShortcutIds);
}
