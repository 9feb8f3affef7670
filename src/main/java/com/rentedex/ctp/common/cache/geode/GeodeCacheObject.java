/*
 * Stores a single value in a GeodeCacheMap shared with other cached objects, under this object's
 * name, so size is 0 or 1 depending on whether that entry is set. Reads and writes are counted
 * here and again by the shared map's own statistics.
 */
package com.rentedex.ctp.common.cache.geode;

import com.rentedex.ctp.common.cache.CacheObject;

import java.io.Serializable;

public class GeodeCacheObject<T extends Serializable> extends AbstractGeodeCache implements CacheObject<T> {
    private GeodeCacheMap region;
    private String group;
    private String name;

    public GeodeCacheObject(GeodeCacheMap region, String group, String name) {
        this.region = region;
        this.group = group;
        this.name = name;
    }

    public void setRegion(GeodeCacheMap region) {
        this.region = region;
    }

    public void set(T o) {
        // The shared map drops null values, so set(null) leaves the old value in place; clear is
        // what removes it.
        this.region.put(this.name, o);
        this.statistics.write();
    }

    public T get() {
        this.statistics.read();
        T result = (T) this.region.get(this.name);
        if (result == null) {
            this.statistics.misses();
        }
        return result;
    }

    public void notifyUpdate() {
        this.region.put(this.name, this.region.get(this.name));
        this.statistics.write();
    }

    public String getGroup() {
        return this.group;
    }

    public String getName() {
        return this.name;
    }

    public int size() {
        return isEmpty() ? 0 : 1;
    }

    public boolean isEmpty() {
        return this.region.get(this.name) == null;
    }

    public void clear() {
        this.region.remove(this.name);
        this.statistics.clear();
    }
}
