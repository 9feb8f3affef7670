/*
 * Mutable bean holding a single long collId, built either empty and then set, or through the
 * constructor.
 */
package com.rentedex.ctp.util.uuidlong.dao;

public class CollisionUUIDLong {

    private long collId;

    public CollisionUUIDLong(long collId) {
        this.collId = collId;
    }

    public CollisionUUIDLong() {
    }

    public long getCollId() {
        return collId;
    }

    public void setCollId(long collId) {
        this.collId = collId;
    }


}
