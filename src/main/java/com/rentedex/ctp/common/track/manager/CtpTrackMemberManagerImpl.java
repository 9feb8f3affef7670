package com.rentedex.ctp.common.track.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.track.bo.TrackAjaxTranObj;
import com.rentedex.ctp.common.track.po.CtpTrackMember;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The members whose handling of an affair its owner tracks (ctp_track_member), bean "trackManager". Only the
 * deletion that cancelling a track runs is reached by the built code.
 */
public class CtpTrackMemberManagerImpl implements CtpTrackMemberManager {

	/** deletes the tracked members of the affair, or only the given one when trackMemberId is set */
	@Override
	public void deleteTrackMembers(Long affairId, Long trackMemberId) throws BusinessException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("affairId", affairId);
		String hql = "delete from CtpTrackMember where affairId = :affairId";
		if (trackMemberId != null) {
			hql += " and trackMemberId = :trackMemberId";
			params.put("trackMemberId", trackMemberId);
		}
		DBAgent.bulkUpdate(hql, params);
	}

	@Override
	public void save(List<CtpTrackMember> trackMembers) throws BusinessException {
		throw new UnsupportedOperationException("CtpTrackMemberManagerImpl.save");
	}

	@Override
	public void saveTrackInfo(TrackAjaxTranObj trackAjaxTranObj) throws BusinessException {
		throw new UnsupportedOperationException("CtpTrackMemberManagerImpl.saveTrackInfo");
	}

	@Override
	public List<CtpTrackMember> getTrackMembers(Long affairId) throws BusinessException {
		throw new UnsupportedOperationException("CtpTrackMemberManagerImpl.getTrackMembers(Long)");
	}

	@Override
	public List<CtpTrackMember> getTrackMembers(Long affairId, Long trackMemberId) throws BusinessException {
		throw new UnsupportedOperationException("CtpTrackMemberManagerImpl.getTrackMembers(Long, Long)");
	}

	@Override
	public List<CtpTrackMember> getTrackMembers(String affairIds) throws BusinessException {
		throw new UnsupportedOperationException("CtpTrackMemberManagerImpl.getTrackMembers(String)");
	}

	@Override
	public void deleteTrackMembers(Long objectId) throws BusinessException {
		throw new UnsupportedOperationException("CtpTrackMemberManagerImpl.deleteTrackMembers(Long)");
	}

	@Override
	public void deleteTrackMembersByAffairIds(List<Long> affairIds) throws BusinessException {
		throw new UnsupportedOperationException("CtpTrackMemberManagerImpl.deleteTrackMembersByAffairIds");
	}

	@Override
	public String getTrackNames(Map map) throws BusinessException {
		throw new UnsupportedOperationException("CtpTrackMemberManagerImpl.getTrackNames");
	}

	@Override
	public List<CtpTrackMember> getTrackMembersByObjectIdAndTrackMemberId(Long objectId, Long trackMemberId) throws BusinessException {
		throw new UnsupportedOperationException("CtpTrackMemberManagerImpl.getTrackMembersByObjectIdAndTrackMemberId");
	}

	@Override
	public void deleteTrackInfo(Map parament) {
		throw new UnsupportedOperationException("CtpTrackMemberManagerImpl.deleteTrackInfo");
	}
}
