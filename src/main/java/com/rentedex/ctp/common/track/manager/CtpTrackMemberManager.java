/*
 * Contract for storing, reading and deleting CtpTrackMember records, looked up by affair, object
 * and track member ids. It also saves tracking from a TrackAjaxTranObj and builds a track-name
 * string from a map. Every method except deleteTrackInfo declares BusinessException.
 */
package com.rentedex.ctp.common.track.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.track.bo.TrackAjaxTranObj;
import com.rentedex.ctp.common.track.po.CtpTrackMember;

import java.util.List;
import java.util.Map;

public interface CtpTrackMemberManager {

	public void save(List<CtpTrackMember> trackMembers) throws BusinessException;
	
	public void saveTrackInfo(TrackAjaxTranObj trackAjaxTranObj)throws BusinessException;

	/**
	 * The two-argument deleteTrackMembers takes an affair id and a track member id, but the
	 * one-argument overload takes an object id. Which key is matched therefore depends on the
	 * number of arguments.
	 */
	public void deleteTrackMembers(Long affairId, Long trackMemberId) throws BusinessException;

	public List<CtpTrackMember> getTrackMembers(Long affairId) throws BusinessException;

	public List<CtpTrackMember> getTrackMembers(Long affairId, Long trackMemberId) throws BusinessException;

	public List<CtpTrackMember> getTrackMembers(String affairIds) throws BusinessException;

	public void deleteTrackMembers(Long objectId) throws BusinessException;
	
	public void deleteTrackMembersByAffairIds(List<Long> affairIds) throws BusinessException ;
	
	public String getTrackNames(Map map) throws BusinessException;
	
	public List<CtpTrackMember> getTrackMembersByObjectIdAndTrackMemberId(Long objectId, Long trackMemberId)throws BusinessException;
	
	public void deleteTrackInfo(Map parament);
}
