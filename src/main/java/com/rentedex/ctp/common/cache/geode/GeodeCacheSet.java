/*
 * Models a set as a Geode region whose keys are the elements and whose values are all one
 * placeholder. Membership, iteration and size come from the region's keys, and getGroup returns
 * the parent region's name.
 */
package com.rentedex.ctp.common.cache.geode;

import com.rentedex.ctp.common.cache.CacheSet;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.apache.geode.cache.Region;

public class GeodeCacheSet<T extends Serializable> extends AbstractGeodeCache implements CacheSet<T> {
    private Region region;
    /**
     * Every element maps to this same value, so only the keys carry meaning.
     */
    private static final Serializable PRESENT = new Integer(0);

    public GeodeCacheSet(Region region) {
        this.region = region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public boolean contains(T o) {
        // Null is reported as absent without counting a read.
        if (o == null) {
            return false;
        }
        this.statistics.read();
        return this.region.containsKey(o);
    }

    public Iterator<T> iterator() {
        this.statistics.read();
        return this.region.keySet().iterator();
    }

    public Set<T> toSet() {
        this.statistics.read();
        // Returns the region's key set itself, not a copy.
        return this.region.keySet();
    }

    public boolean add(T o) {
        this.statistics.write();
        // Reports whether the key held no value before this put, i.e. the element was newly added.
        return this.region.put(o, PRESENT) == null;
    }

    public boolean remove(T o) {
        this.statistics.delete();
        return this.region.remove(o) != null;
    }

    public boolean addAll(Collection<? extends T> c) {
        // Counts one write for the batch plus one per add call, so adding n elements records n+1
        // writes.
        this.statistics.write();
        boolean modified = false;
        for (T e : c) {
            if (add(e)) {
                modified = true;
            }
        }
        return modified;
    }

    public void replaceAll(Collection<? extends T> set) {
        this.statistics.clear();
        // Clears the region before adding, so the set ends up holding exactly the given elements.
        this.region.clear();
        for (T e : set) {
            add(e);
        }
    }

    public boolean removeAll(Collection<? extends T> c) {
        boolean modified = false;
        for (T e : c) {
            if (remove(e)) {
                modified = true;
            }
        }
        return modified;
    }

    public void notifyUpdate(T k) {
        // Rewrites only elements that are already present; an absent element is not added.
        if (contains(k)) {
            add(k);
        }
    }

    public String getGroup() {
        return this.region.getParentRegion().getName();
    }

    public String getName() {
        return this.region.getName();
    }

    public int size() {
        return this.region.size();
    }

    public boolean isEmpty() {
        return this.region.isEmpty();
    }

    public void clear() {
        this.statistics.clear();
        this.region.clear();
    }
}
