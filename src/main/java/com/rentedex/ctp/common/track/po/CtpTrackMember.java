/*
 * Persistent record tying an affair and an object to a track member id and a member id. The
 * record's own id comes from BasePO through setId, and the accessors drop the leading underscore
 * of the field names.
 */
package com.rentedex.ctp.common.track.po;

import com.rentedex.ctp.common.po.BasePO;

public class CtpTrackMember extends BasePO {
	private Long  _affairId;
	private Long  _objectId;
	private Long  _trackMemberId;
	private Long  _memberId;
    /**
     * default constructor
     */
    public CtpTrackMember() { initialize(); }

    /**
     * constructor with id
     */
    public CtpTrackMember(Long _id) {
        // The id is set before initialize runs, so an overriding initialize can already read it.
        setId(_id);
        initialize();
    }
    /**
     * Empty hook called by both constructors; a subclass override runs before that subclass's own
     * field initializers.
     */
    protected void initialize() {
    }
    public Long getAffairId() {
        return _affairId;
    }
    public void setAffairId(Long _affairId) {
        this._affairId = _affairId;
    }
    public Long getObjectId() {
        return _objectId;
    }
    public void setObjectId(Long _objectId) {
        this._objectId = _objectId;
    }
    public Long getTrackMemberId() {
        return _trackMemberId;
    }
    public void setTrackMemberId(Long _trackMemberId) {
        this._trackMemberId = _trackMemberId;
    }
    public Long getMemberId() {
        return _memberId;
    }
    public void setMemberId(Long _memberId) {
        this._memberId = _memberId;
    }
}
