/*
 * Holds arbitrary key-value pairs per thread in one map stored in a ThreadLocal, which set creates
 * lazily. get and remove return null while the current thread has no map. removeThreadLocal
 * discards that map, then calls the per-thread clean-up of several other helpers in turn.
 */
package com.rentedex.v3x.common.web.util;

import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationTransactionManager;
import com.rentedex.ctp.common.cache.ThreadCacheFactory;
import com.rentedex.ctp.common.dao.paginate.Pagination;
import com.rentedex.ctp.common.web.util.WebUtil;
import com.rentedex.ctp.util.ListSearchHelper;
import com.rentedex.v3x.common.web.login.CurrentUser;

import java.util.HashMap;
import java.util.Map;

public final class ThreadLocalUtil {
  private static final ThreadLocal<Map<Object,Object>> gloabThreadLocal=new ThreadLocal<Map<Object,Object>>();
  
  public static void set(Object key,Object value){
    Map<Object,Object> map = gloabThreadLocal.get();
    // The first set on a thread creates the map; HashMap accepts a null key and a null value.
    if(map == null){
      map = new HashMap<Object,Object>();
      gloabThreadLocal.set(map);
    }
    map.put(key, value);
  }
  
  public static Object get(Object key){
    Map<Object,Object> map = gloabThreadLocal.get();
    if(map != null){
      return map.get(key);
    }
    return null;
  }
  
  public static Object remove(Object key){
    Map<Object,Object> map = gloabThreadLocal.get();
    if(map != null){
      return map.remove(key);
    }
    return null;
  }
  
  /**
   * 移除所有线程变量，会尽量把所有的线程变量移除掉。
   */
  public static void removeThreadLocal() {
      // After this, get returns null for every key on this thread until set creates a fresh map.
      gloabThreadLocal.remove();
      WebUtil.remove();
      CurrentUser.remove();
      Pagination.removeAll();
      ListSearchHelper.remove();
      NotificationTransactionManager.getInstance().removeThreadLocal();
      NotificationManager.removeThreadLocal();
      ThreadCacheFactory.reset();
    }
}
