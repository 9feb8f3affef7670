/*
 * Persistence contract for CtpEnum records: list, fetch by id, save, update, delete and refList,
 * which marks one enum as in use.
 */
package com.rentedex.ctp.common.ctpenum.dao;

import com.rentedex.ctp.common.po.ctpenum.CtpEnum;

import java.util.List;

public abstract interface EnumDAO
{
  public abstract List<CtpEnum> findAll();

  public abstract void save(CtpEnum ctpEnum);

  public abstract void refList(Long id);

  public abstract CtpEnum getById(Long id);

  public abstract void update(CtpEnum ctpEnum);

  public abstract void delete(Long id);
}
