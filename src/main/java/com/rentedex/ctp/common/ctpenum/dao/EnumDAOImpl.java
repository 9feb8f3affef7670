/*
 * Hibernate implementation of EnumDAO. Save, update and delete delegate to BaseHibernateDao, and
 * the other methods run HQL.
 */
package com.rentedex.ctp.common.ctpenum.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.po.ctpenum.CtpEnum;

import java.util.List;

public class EnumDAOImpl extends BaseHibernateDao<CtpEnum>
  implements EnumDAO
{
	@Override
  public List<CtpEnum> findAll()
  {
    // Enums are returned in their sort order.
    String hsql = "from CtpEnum order by sort";
    return super.find(hsql, new Object[0]);
  }
	@Override
  public void save(CtpEnum o)
  {
    super.save(o);
  }
  @Override
  public CtpEnum getById(Long id) {
    String hsql = "from CtpEnum fov where fov.id= ? ";
    List list = super.find(hsql, new Object[] { id });

    // A missing id gives null, not an exception.
    if ((list != null) && (list.size() > 0)) {
      return (CtpEnum)list.get(0);
    }
    return null;
  }
  @Override
  public void refList(Long id) {
    // Sets ifuse to 'Y', which BeanToOldBeanUtil reads as referenced (isRef 0).
    String hsql = "update CtpEnum fov set ifuse = 'Y' where fov.id = ? ";
    super.bulkUpdate(hsql, null, new Object[] { id });
  }

  @Override
  public void update(CtpEnum o)
  {
    super.update(o);
  }
  @Override
  public void delete(Long metadataId) {
    super.delete(metadataId);
  }
}
