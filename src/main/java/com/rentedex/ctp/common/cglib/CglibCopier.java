/*
 * Copies bean properties from one object to another with cglib BeanCopier. It caches one copier
 * per class pair, keyed "SourceClass_TargetClass", so each pair is built only once.
 */
package com.rentedex.ctp.common.cglib;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.cglib.beans.BeanCopier;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CglibCopier {

  private static final Log log = LogFactory.getLog(CglibCopier.class);

  private static Map<String, BeanCopier> copiers = new ConcurrentHashMap<String, BeanCopier>();

  private static BeanCopier getCopier(Class source, Class target) {
    String key = source.getName() + "_" + target.getName();
    BeanCopier cbc = copiers.get(key);
    if (cbc != null) {
      return cbc;
    } else {
      try {
        // false means no Converter is used, which is why copy later passes null for the converter.
        BeanCopier c = BeanCopier.create(source, target, false);
        copiers.put(key, c);
        return c;
      } catch (Exception e) {
        log.error("Create BeanCopier Error!", e);
        // A failed creation is not cached, so the next call for the same pair tries again.
        return null;
      }
    }
  }

  public static void copy(Object source, Object target) {
    BeanCopier c = getCopier(source.getClass(), target.getClass());
    if (c != null) {
      c.copy(source, target, null);
    } else {
      // When no copier exists the target is left unchanged and only a warning is logged.
      log.warn("cann't get Copier");
    }
  }
}
