package com.rentedex.ctp.util.uuidlong.dao;

/**
 * Persistence for collided IDs; the implementation may insert or update.
 */
public interface CollisionUUIDLongDao {

    /**
     * 保存碰撞id
     *
     * @param collisionUUIDLong 碰撞id
     */
    void save(CollisionUUIDLong collisionUUIDLong);

}
