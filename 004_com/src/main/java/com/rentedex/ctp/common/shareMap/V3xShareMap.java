/*
 * Holds values in one process-wide concurrent map so that one piece of code can hand an object to
 * another by key. Each value is wrapped in an Entry that records when it was stored. get removes
 * the entry as it reads it, so a value can be taken only once, while getReserved leaves it in
 * place. Entries older than ten minutes are dropped only when clearUnvalidationObject runs; reads
 * never check age.
 */
package com.rentedex.ctp.common.shareMap;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class V3xShareMap {
    private static Map<Object, Entry> map = new ConcurrentHashMap<Object, Entry>();

    public static void put(Object key, Object object) {
      if (key == null) {
        throw new IllegalArgumentException("key is null");
      }
      // A repeated key replaces the old entry and restarts its ten-minute clock. A null object is
      // allowed because it is wrapped, but get then returns null just as for a missing key.
      V3xShareMap.map.put(key, new Entry(object));
    }

    public static String put(Object object) {
      // The key is the high 64 bits of a random UUID.
      Long key = UUID.randomUUID().getMostSignificantBits();
      String keyStr = key.toString();
      // The key is stored as a String, so later lookups must pass that String rather than a Long.
      V3xShareMap.put(keyStr, object);
      return keyStr;
    }

    public static Object get(Object key) {
      if (key == null) {
        return null;
      }
      // 取出即删除
      Entry entry = (Entry) V3xShareMap.map.remove(key);
      if (entry != null) {
        return entry.getObject();
      }
      return null;
    }

    public static Object getReserved(Object key) {
      if (key == null) {
          return null;
      }
      Entry entry = V3xShareMap.map.get(key);
      if (entry != null) {
          return entry.getObject();
      }
      return null;
    }

    public static void remove(Object key) {
        if (key != null) {
            V3xShareMap.map.remove(key);
        }
    }
    
    public static void clearUnvalidationObject() {
        // Iterating a ConcurrentHashMap is weakly consistent, so concurrent puts and removals
        // during this sweep do not throw.
        for (Iterator<Map.Entry<Object, Entry>> iterator = V3xShareMap.map.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<Object, Entry> me = iterator.next();
            Entry entry = (Entry)me.getValue();
            if(!entry.isValid()) {
              iterator.remove();
            }
        }
    }
    
    private static class Entry {
      private Object object;
      private long timestamp;

      public Entry(Object object) {
        this.object = object;
        this.timestamp = System.currentTimeMillis();
      }

      public Object getObject() {
        return this.object;
      }

      public boolean isValid() {
        // 10*60*1000 = 600000 ms, which is ten minutes.
        if(System.currentTimeMillis()-this.timestamp < 10*60*1000) {
          return true;
        }
        return false;
      }
    }
}
