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
    private volatile List<Long> collids =  new CopyOnWriteArrayList<Long>();
    
    public boolean detectId(Long uuid) {
    	return collids.contains(uuid);
    }

    /**
     * 多线程安全
     * @param collids
     */
    public synchronized void loadData(List<Long> collids) {
    	// The new list is filled first and then swapped in with one volatile write, so a concurrent
    	// detectId sees either the whole old list or the whole new one.
    	this.collids = new CopyOnWriteArrayList<Long>(collids);
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("CollisionBuffer [bufferSize=").append(collids.size()).append("]");
        return builder.toString();
    }

}
