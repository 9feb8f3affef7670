package com.rentedex.ctp.component.cache.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Splits the keys of a batch load into groups, so that no single database query gets too many.
 */
public final class CacheProcessUtils {
    /** Keys a group. */
    public static final int GROUP_SIZE = 500;

    private CacheProcessUtils() {
    }

    /**
     * The keys in groups of at most GROUP_SIZE, in order; each group keeps the array's runtime type
     * (a Long[] gives Long[] groups). No keys give no groups.
     */
    public static Serializable[][] splitKeys(Serializable[] keys) {
        if (keys == null || keys.length == 0) {
            return new Serializable[0][];
        }
        int groups = (keys.length + GROUP_SIZE - 1) / GROUP_SIZE;
        Serializable[][] result = new Serializable[groups][];
        for (int i = 0; i < groups; i++) {
            result[i] = Arrays.copyOfRange(keys, i * GROUP_SIZE, Math.min(keys.length, (i + 1) * GROUP_SIZE));
        }
        return result;
    }

    /** The keys in groups of at most GROUP_SIZE, in iteration order; null for no keys. */
    @SuppressWarnings("unchecked")
    public static <K> Collection<K>[] splitKeySet(Collection<K> keys) {
        if (keys == null || keys.isEmpty()) {
            return null;
        }
        List<Collection<K>> groups = new ArrayList<Collection<K>>();
        List<K> current = null;
        for (K key : keys) {
            if (current == null || current.size() >= GROUP_SIZE) {
                current = new ArrayList<K>(GROUP_SIZE);
                groups.add(current);
            }
            current.add(key);
        }
        return groups.toArray(new Collection[groups.size()]);
    }
}
