/*
 * Declares saving, deleting and looking up backup-file records; getOfficeBakFileIds returns the
 * record ids for a source id.
 */
package com.rentedex.ctp.common.office.manager;

import com.rentedex.ctp.common.office.po.OfficeBakFile;

import java.util.List;

public abstract interface OfficeBakFileManager
{
  public abstract List<Long> getOfficeBakFileIds(Long sourceId);

  public abstract void save(OfficeBakFile officeBakFile);

  public abstract void delete(Long id);
}
