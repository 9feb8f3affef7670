package com.rentedex.ctp.common.track.bo;

/**
 * Every id here arrives as an unparsed String. Converting to Long, and handling null or empty
 * text, is left to whoever consumes this object.
 */
public class TrackAjaxTranObj {
	private String affairId;
	private String objectId;
	private String oldTrackType;
	private String newTrackType;
	/**
	 * trackMemberIds is a single String, and this class imposes no format on it.
	 */
	private String trackMemberIds;
	private String senderId;
	/**
	 * @return the affairId
	 */
	public String getAffairId() {
		return affairId;
	}
	/**
	 * @param affairId the affairId to set
	 */
	public void setAffairId(String affairId) {
		this.affairId = affairId;
	}
	/**
	 * @return the objectId
	 */
	public String getObjectId() {
		return objectId;
	}
	/**
	 * @param objectId the objectId to set
	 */
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	/**
	 * @return the oldTrackType
	 */
	public String getOldTrackType() {
		return oldTrackType;
	}
	/**
	 * @param oldTrackType the oldTrackType to set
	 */
	public void setOldTrackType(String oldTrackType) {
		this.oldTrackType = oldTrackType;
	}
	/**
	 * @return the newTrackType
	 */
	public String getNewTrackType() {
		return newTrackType;
	}
	/**
	 * @param newTrackType the newTrackType to set
	 */
	public void setNewTrackType(String newTrackType) {
		this.newTrackType = newTrackType;
	}
	/**
	 * @return the trackMemberIds
	 */
	public String getTrackMemberIds() {
		return trackMemberIds;
	}
	/**
	 * @param trackMemberIds the trackMemberIds to set
	 */
	public void setTrackMemberIds(String trackMemberIds) {
		this.trackMemberIds = trackMemberIds;
	}
	/**
	 * @return the senderId
	 */
	public String getSenderId() {
		return senderId;
	}
	/**
	 * @param senderId the senderId to set
	 */
	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}
}
