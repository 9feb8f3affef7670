/*
 * Persistence contract for CtpEnumItem records. It covers lookups by owning enum, by parent or
 * root item, and by id, along with saving, updating and deleting items. Marking an item as
 * referenced and reading the deepest level per enum are also included.
 */
package com.rentedex.ctp.common.ctpenum.dao;

import com.rentedex.ctp.common.po.ctpenum.CtpEnumItem;

import java.util.List;

public abstract interface EnumItemDAO
{
  public abstract List<CtpEnumItem> findAll();

  public abstract List<CtpEnumItem> findChildByRoot(List<Long> rootIds);

  public abstract List<CtpEnumItem> findChildByParentid(List<Long> parentids);

  public abstract List<CtpEnumItem> findChildByParentid(Long parentid);

  public abstract void refValue(Long valueId);

  public abstract void deleteByListId(Long formListId);

  public abstract CtpEnumItem getById(Long id);

  public abstract List<CtpEnumItem> findByRefId(Long refId);

  public abstract List<CtpEnumItem> findAllBySort();

  public abstract void save(CtpEnumItem item);

  public abstract void update(CtpEnumItem item);

  public abstract void delete(long id);

  /**
   * The implementation returns untyped rows, one pair of metadataId and maximum levelNum per enum.
   */
  List findAllMaxDepth();
}
