package com.rentedex.ctp.util.uuidlong.buffer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 
 * @Description: 发号器碰撞缓冲区, 用于检测ID是否已发生过碰撞
 *
 */
public class CollisionBuffer {

    /**
     * CopyOnWriteArrayList lets detectId read without a lock. contains is a linear scan.
     */
    private List<Long> collids =  new CopyOnWriteArrayList<Long>();
    
    public boolean detectId(Long uuid) {
    	return collids.contains(uuid);
    }

    /**
     * 多线程安全
     * @param collids
     */
    public synchronized void loadData(List<Long> collids) {
    	// clear and addAll are separate steps, so a concurrent detectId may briefly see an empty
    	// or partial list.
    	this.collids.clear();
    	this.collids.addAll(collids);
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("CollisionBuffer [bufferSize=").append(collids.size()).append("]");
        return builder.toString();
    }

}
