/*
 * Builds a lookup of exported enum constants: a system property lists enum classes separated by
 * '|', and each listed enum that implements KeyEnum or KeyEnumForString becomes a map from
 * constant name to its key. These per-enum maps are held in one static map under the class name
 * without its package, and init then serializes that whole map to JSON once. getEnumJSON returns
 * null until init has run, and both getters read the same shared static state.
 */
package com.rentedex.ctp.common.code;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

public class EnumsConfigLoader {
    private static Log LOGGER = CtpLogFactory.getLog(EnumsConfigLoader.class);
    private static final Map enumCachMap = new HashMap();
    private static String enumJSON;

    public EnumsConfigLoader() {
    }

    public static void init() {
        String sysConfig = AppContext.getSystemProperty(SystemProperties.CONFIG_ENUM_EXPORT);
        if (sysConfig != null) {
            // split takes a regex, so the pipe is escaped; blank pieces such as the one between
            // "A||B" are skipped just below.
            String[] inits = sysConfig.split("\\|");

            for (String c : inits) {
                if (Strings.isNotBlank(c)) {
                    try {
                        Class clz = Class.forName(c);
                        // Classes that are not enums or implement neither key interface are passed
                        // over without a log entry.
                        if (clz.isEnum() && (KeyEnum.class.isAssignableFrom(clz) || KeyEnumForString.class.isAssignableFrom(clz))) {
                            Map eMap = new HashMap();
                            String nm = clz.getName();
                            // 以不含包名的枚举类名为键
                            enumCachMap.put(nm.substring(nm.lastIndexOf(46) + 1), eMap);
                            Enum[] enums = (Enum[])clz.getEnumConstants();

                            for (Enum em : enums) {
                                if (KeyEnum.class.isAssignableFrom(clz)) {
                                    KeyEnum keyEnum = (KeyEnum)em;
                                    eMap.put(em.name(), keyEnum.getKey());
                                } else if (KeyEnumForString.class.isAssignableFrom(clz)) {
                                    KeyEnumForString keyEnum = (KeyEnumForString)em;
                                    eMap.put(em.name(), keyEnum.getKeyString());
                                }
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.error("Failed to load enum class for export: " + c, e);
                    }
                }
            }
        }

        // Serialization runs even when the property is absent. A second init adds or replaces
        // entries and never clears the earlier ones.
        enumJSON = JSONUtil.toJSONString(enumCachMap);
    }

    /**
     * Returns the live shared map, not a copy.
     */
    public static Map getEnumCachMap() {
        return enumCachMap;
    }

    public static String getEnumJSON() {
        return enumJSON;
    }
}
