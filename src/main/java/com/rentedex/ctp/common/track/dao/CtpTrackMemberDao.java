/*
 * Contract for storing, reading and deleting CtpTrackMember records, keyed by affairId and
 * objectId.
 */
package com.rentedex.ctp.common.track.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.track.po.CtpTrackMember;

import java.util.List;
import java.util.Map;

public interface CtpTrackMemberDao {

  
  
  /**
   * Persists the whole list in one call.
   */
  public void save(List<CtpTrackMember> trackMembers);
  /**
   * 按affairId和/或objectId删除跟踪信息，两者都为空时不删除
   * @param paraMap
   */
  public void deleteTrackInfo(Map paraMap); 
    
  
  /**
   * Returns the tracking records of a single affair.
   */
  public List<CtpTrackMember> getColTrackMembers(Long affairId);
  
  
	public List<CtpTrackMember> getTrackMembersByObjectIdAndTrackMemberId(
			Long objectId, Long trackMemberId) throws BusinessException;
  
  /**
   * 根据affairID删除跟踪中间表
   * @param idList
   */
  public void deleteColTrackMembersByAffairId(List idList);
}
