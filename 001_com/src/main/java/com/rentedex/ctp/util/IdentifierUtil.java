/*
 * Treats a string as a fixed-width row of one-character flags: it builds or pads the row with a
 * fill character, reads the flag at an index, and returns a copy with one flag changed. Strings
 * are immutable, so callers must keep the value update returns.
 */
package com.rentedex.ctp.util;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * 描述: 给指定的字符串设置默认标识值<br>
 *
 * <p>在特定的业务场景中，某些实现需要给指定的集合(如Collection/Map/Array/List等)提供某些标识，<br>
 *    这些标识由各种字符组成，来描述某一状态；<br>
 * <p>比如语音提供文档与用户的授权，对于某个文档及授权给某些用户的权限标识；可以通过如下方式：<br>
 *    初始化： docAuthIdentifier = IdentifierUtil.newIdentifier(5, '0');<br>
 *    判断是否在授权列表中: IdentifierUtil.lookupInner(docAuthIdentifier, 1, 'R');<br>
 *    设置第2个用户的文档访问权限： IdentifierUtil.update(docAuthIdentifier, 1, 'R')；<br>
 *
 */
public final class IdentifierUtil {
    /**
     * 给指定的数组设置默认标识值
     *
     * @param initialCapacity 指定数组的初始容量<br>
     * @param initialValue 默认字符值
     * @return
     */
    public static String newIdentifier(int initialCapacity, char initialValue) {
        // newIdentifier(5, '0') gives "00000"; a capacity of zero or less gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < initialCapacity; i++) {
            sb.append(initialValue);
        }
        return sb.toString();
    }

    /**
     * 给指定的数组设置默认标识值
     *
     * @param originalIdentifier
     * @param capacity
     * @param initialValue
     * @return
     */
    public static String newIdentifier(String originalIdentifier, int capacity, char initialValue) {
        if (originalIdentifier == null) {
            return newIdentifier(capacity, initialValue);
        }
        // Padding only grows the string: ("RR", 5, '0') gives "RR000", while an original of 5 or
        // more characters comes back unchanged, never truncated.
        int increaseSize = capacity - originalIdentifier.length();
        if (increaseSize < 1) {
            return originalIdentifier;
        }
        StringBuilder sb = new StringBuilder(originalIdentifier);
        for (int i = 0; i < increaseSize; i++) {
            sb.append(initialValue);
        }
        return sb.toString();
    }

    /**
     * 根据数组下标获取该数据的内容
     *
     * @param identifier
     * @param index
     * @return
     */
    public static Character lookup(String identifier, int index) {
        if (StringUtils.isEmpty(identifier)) {
            return null;
        }
        // An index outside 0 to length-1 makes charAt throw StringIndexOutOfBoundsException.
        return identifier.charAt(index);
    }

    public static boolean lookupInner(String identifier, int index, char value) {
        if (StringUtils.isEmpty(identifier)) {
            return false;
        }
        // The Character from lookup is unboxed here and compared with value.
        return lookup(identifier, index) == value;
    }

    public static String update(String identifier, int index, char value) {
        if (StringUtils.isEmpty(identifier)) {
            return null;
        }

        char[] cs = identifier.toCharArray();
        // update("00000", 1, 'R') gives "0R000"; an index outside the string throws.
        cs[index] = value;
        return new String(cs);
    }

}
