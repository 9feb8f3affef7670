/*
 * Record that pairs a file id with a source id, built on BasePO.
 */
package com.rentedex.ctp.common.office.po;

import com.rentedex.ctp.common.po.BasePO;

public class OfficeBakFile
  extends BasePO
{
  private Long _fileId;
  private Long _sourceId;

  public OfficeBakFile()
  {
    initialize();
  }

  public OfficeBakFile(Long _id) {
    setId(_id);
    initialize();
  }

  /**
   * Hook that both constructors call after any id is set. It is empty here, so subclasses can
   * override it.
   */
  protected void initialize() {
  }

  public Long getFileId() {
    return this._fileId;
  }

  public void setFileId(Long _fileId) {
    this._fileId = _fileId;
  }

  public Long getSourceId() {
    return this._sourceId;
  }

  public void setSourceId(Long _sourceId) {
    this._sourceId = _sourceId;
  }
}
