/*
 * Holds one supervisor entry for a supervision record: a permission value, the supervision id, and
 * two separate person ids. All four fields start null, and every setter assigns its argument as
 * given. The constructors call the initialize hook last.
 */
package com.rentedex.ctp.common.po.supervise;

public class CtpSupervisor extends com.rentedex.ctp.common.po.BasePO implements java.io.Serializable {
    //权限
    private java.lang.Integer _permission;
    //督办ID
    private java.lang.Long _superviseId;
    //督办人
    private java.lang.Long _supervisorId;
    //督办人id
    private java.lang.Long entityId;

    public CtpSupervisor() {
        this.initialize();
    }

    public CtpSupervisor(java.lang.Long _id) {
        this.setId(_id);
        this.initialize();
    }

    protected void initialize() {
    }

    /**
     * @return 权限
     */
    public java.lang.Integer getPermission() {
        return this._permission;
    }

    /**
     * 设置
     *
     * @param _permission 权限
     */
    public void setPermission(java.lang.Integer _permission) {
        this._permission = _permission;
    }

    /**
     * @return 督办ID
     */
    public java.lang.Long getSuperviseId() {
        return this._superviseId;
    }

    /**
     * 设置
     *
     * @param _superviseId 督办ID
     */
    public void setSuperviseId(java.lang.Long _superviseId) {
        this._superviseId = _superviseId;
    }

    /**
     * @return 督办人
     */
    public java.lang.Long getSupervisorId() {
        return this._supervisorId;
    }

    /**
     * 设置
     *
     * @param _supervisorId 督办人
     */
    public void setSupervisorId(java.lang.Long _supervisorId) {
        this._supervisorId = _supervisorId;
    }

    /**
     * @return 督办人id
     */
    public java.lang.Long getEntityId() {
        return this.entityId;
    }

    /**
     * 设置
     *
     * @param entityId 督办人id
     */
    public void setEntityId(java.lang.Long entityId) {
        this.entityId = entityId;
    }
}
