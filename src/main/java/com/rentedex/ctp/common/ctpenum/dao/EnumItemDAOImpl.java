/*
 * Hibernate implementation of EnumItemDAO. Items are tied to their enum by metadataId and form
 * trees through parentId and rootId. The child lookups return null instead of an empty list, both
 * when the input is null or empty and when nothing matches, so callers must check for null. Writes
 * delegate to BaseHibernateDao. The bulk methods change rows directly through HQL.
 */
package com.rentedex.ctp.common.ctpenum.dao;

import com.rentedex.ctp.common.ctpenum.Constants;
import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.po.ctpenum.CtpEnumItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnumItemDAOImpl extends BaseHibernateDao<CtpEnumItem>
  implements EnumItemDAO
{
  private static final String HQL_FINDBY_REFENUMID = "from CtpEnumItem fov where fov.metadataId=?  order by fov.sort";
  @Override
  public List<CtpEnumItem> findAll()
  {
    // findAll and findAllBySort give the same ordered result.
    return findAllBySort();
  }
  @Override
  public List<CtpEnumItem> findAllBySort() {
    // Ordering by metadataId first keeps each enum's items together, sorted within that enum.
    String hql = "from CtpEnumItem it order by it.metadataId, sort ";

    return super.find(hql, new Object[0]);
  }
  @Override
  public List findAllMaxDepth() {
    // Each row is an Object array of metadataId and the highest levelNum among that enum's items.
    // Enums without items produce no row.
    String hql = "select it.metadataId , max(levelNum) as levelNum from CtpEnumItem it group  by it.metadataId ";
    return super.find(hql, new Object[0]);
  }

  @Override
  public List<CtpEnumItem> findByRefId(Long refId)
  {
    return super.find("from CtpEnumItem fov where fov.metadataId=?  order by fov.sort", new Object[] { refId });
  }
  @Override
  public CtpEnumItem getById(Long id) {
    String hsql = "from CtpEnumItem fov where fov.id= ? ";
    List list = super.find(hsql, new Object[] { id });

    // A missing id gives null.
    if ((list != null) && (list.size() > 0)) {
      return (CtpEnumItem)list.get(0);
    }
    return null;
  }
	@Override
  public void deleteByListId(Long formListId)
  {
    // Removes every item of one enum in a single statement, matching the argument against
    // metadataId.
    String hsql = "delete from CtpEnumItem fov where fov.metadataId = ? ";
    Object[] values = { formListId };
    super.bulkUpdate(hsql, null, values);
  }
	@Override
  public void refValue(Long valueId) {
    // Marks one item as used: ifuse becomes 'Y' and isRef becomes the referenced value 0, the same
    // pair BeanToOldBeanUtil treats as referenced.
    String hsql = "update CtpEnumItem set ifuse = 'Y', isRef = ? where id = ? ";
    super.bulkUpdate(hsql, null, new Object[] { Constants.METADATATIEM_ISREF_YES, valueId });
  }
  @Override
  public List<CtpEnumItem> findChildByParentid(Long parentid)
  {
    // Returns null for a null parent and also for a parent with no children.
    if (parentid == null) {
      return null;
    }
    String hql = "from CtpEnumItem formEnumvalue where formEnumvalue.parentId = ?";
    List list = super.find(hql, new Object[] { parentid });
    if ((list != null) && (!list.isEmpty()))
      return list;	
    return null;
  }
  @Override
  public List<CtpEnumItem> findChildByParentid(List<Long> parentids) {
    if ((parentids == null) || (parentids.isEmpty())) {
      return null;
    }
    // Direct children of any of the given parents, bound as a named list parameter.
    String hql = "from CtpEnumItem formEnumvalue where formEnumvalue.parentId in (:ids) ";
    Map namedParameterMap = new HashMap();

    namedParameterMap.put("ids", parentids);

    List list = super.find(hql, -1, -1, namedParameterMap, new Object[0]);

    if ((list != null) && (!list.isEmpty()))
    {
      return list;
    }
    return null;
  }
  @Override
  public List<CtpEnumItem> findChildByRoot(List<Long> rootIds)
  {
    if ((rootIds == null) || (rootIds.isEmpty())) {
      return null;
    }
    // Matches on rootId, so this returns every item under the given roots, not only direct
    // children.
    String hql = "from CtpEnumItem formEnumvalue where formEnumvalue.rootId in (:ids) ";
    Map namedParameterMap = new HashMap();

    namedParameterMap.put("ids", rootIds);

    List list = super.find(hql, -1, -1, namedParameterMap, new Object[0]);

    if ((list != null) && (!list.isEmpty()))
    {
      return list;
    }
    return null;
  }
	@Override
  public void save(CtpEnumItem o)
  {
    super.save(o);
  }
	@Override
  public void update(CtpEnumItem o)
  {
    super.update(o);
  }
}
