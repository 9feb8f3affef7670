/*
 * Reads and writes shortcut portlets, groups and properties through the inherited BaseHibernateDao
 * helpers. Lookups use either a named parameter map or a positional argument array. Deletes use
 * either property conditions or HQL bulk statements. Cleanup removes portlets, groups and
 * properties in that order for each batch of ids.
 */
package com.rentedex.ctp.portal.portlet.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.portal.po.ShortCutGroup;
import com.rentedex.ctp.portal.po.ShortCutPortlet;
import com.rentedex.ctp.portal.po.ShortCutProperty;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortletShortCutDaoImpl extends BaseHibernateDao
  implements PortletShortCutDao
{
  public ShortCutPortlet getPortlet(Long entityId, String portletId)
  {
    // The entityId argument is matched against the layoutId column.
    String hql = " from " + ShortCutPortlet.class.getName() + 
      " where layoutId = :entityId and portletId = :portletId ";

    Map param = new HashMap();
    param.put("entityId", entityId);
    param.put("portletId", portletId);
    List list = super.find(hql, -1, -1, param, new Object[0]);
    // Only the first match is returned, and null is returned when nothing matches.
    if (Strings.isNotEmpty(list)) {
      return (ShortCutPortlet)list.get(0);
    }
    return null;
  }

  public void saveShortCutGroups(List<ShortCutGroup> groupList) {
    super.saveAll(groupList);
  }

  public void saveShortCutPortlet(List<ShortCutPortlet> portletList) {
    super.saveAll(portletList);
  }

  public void saveShortCutProperty(ShortCutProperty property) {
    super.save(property);
  }

  public List<ShortCutGroup> findGroupListByLayoutId(Long entityId) {
    // The single ? is bound from the argument array, so no named map is passed.
    String hql = " from " + ShortCutGroup.class.getName() + " where layoutId = ? order by sort";
    return super.find(hql, -1, -1, null, new Object[] { entityId });
  }

  public List<ShortCutPortlet> findPortletListByLayoutId(Long entityId) {
    String hql = " from " + ShortCutPortlet.class.getName() + " where layoutId = ? order by sort";
    return super.find(hql, -1, -1, null, new Object[] { entityId });
  }

  public List<ShortCutProperty> findAllProperty() {
    String hql = " from " + ShortCutProperty.class.getName();
    return super.find(hql, new Object[0]);
  }

  public List<ShortCutGroup> findAllGroup() {
    // Ordering by layoutId first keeps each layout's groups together, sorted within the layout.
    String hql = " from " + ShortCutGroup.class.getName() + " order by layoutId,sort";
    return super.find(hql, new Object[0]);
  }

  public List<ShortCutPortlet> findAllPortlet() {
    String hql = " from " + ShortCutPortlet.class.getName() + " order by layoutId,sort";
    return super.find(hql, new Object[0]);
  }

  public void deleteGroupByLayoutId(Long entityId) {
    // Passes one layoutId condition, so every group of that layout is removed.
    Object[][] p = { 
      { "layoutId", entityId } };
    super.delete(ShortCutGroup.class, p);
  }

  public void deletePortletByLayoutId(Long entityId) {
    Object[][] p = { 
      { "layoutId", entityId } };
    super.delete(ShortCutPortlet.class, p);
  }

  public List<Long> getAllShortcutId() {
    // Only layouts that have at least one group are listed. A layout with portlets but no groups
    // is not returned.
    return super.find("select distinct layoutId from " + ShortCutGroup.class.getName(), -1, -1, null, new Object[0]);
  }

  public void delGarbageData(List<Long> delShortcutIds) {
    // One map is reused across every batch.
    Map param = new HashMap();
    // large id lists are deleted in chunks of 900 to stay within IN-clause limits
    if (delShortcutIds.size() > 900) {
      // For example, 2000 ids run three rounds if each chunk holds up to 900.
      List[] delIdsArray = Strings.splitList(delShortcutIds, 900);
      for (int i = 0; i < delIdsArray.length; i++)
      {
        // Clearing drops the previous batch so only the current chunk is bound.
        param.clear();
        param.put("delIds", delIdsArray[i]);
        super.bulkUpdate("delete from ShortCutPortlet where layoutId in (:delIds)", param, new Object[0]);
        super.bulkUpdate("delete from ShortCutGroup where layoutId in (:delIds)", param, new Object[0]);
        // Properties are matched by their own id, not by layoutId.
        super.bulkUpdate("delete from ShortCutProperty where id in (:delIds)", param, new Object[0]);

      }

    }
    else {
      // A list of 900 or fewer ids is deleted in a single round.
      param.put("delIds", delShortcutIds);
      super.bulkUpdate("delete from ShortCutPortlet where layoutId in (:delIds)", param, new Object[0]);
      super.bulkUpdate("delete from ShortCutGroup where layoutId in (:delIds)", param, new Object[0]);
      super.bulkUpdate("delete from ShortCutProperty where id in (:delIds)", param, new Object[0]);
    }
  }
}
