/*
 * Parses a four-part dotted IP pattern and tests addresses against it part by part. A part may be
 * a literal, a lone '*' that matches anything, or text in which each '*' stands for one or two
 * digits.
 */
package com.rentedex.ctp.common.authenticate.domain;

import java.io.Serializable;
import java.util.regex.Pattern;

public class IP implements Serializable {
    private static final long serialVersionUID = 4482098802161034467L;

    public IP(String ip) {
        // split drops trailing empty strings, so an input like "10.0.0." yields three parts and is
        // rejected.
        ps = ip.split("[.]");
        if (ps == null || ps.length != 4) {
            throw new IllegalArgumentException("IP地址不可用: " + ip);
        }
    }

    public boolean matching(String ip) {
        String _ps[] = ip.split("[.]");
        if (_ps == null || _ps.length != 4) {
            throw new IllegalArgumentException("IP地址不可用: " + ip);
        }
        for (int i = 0; i < 4; i++) {
            if (!matchingP(_ps[i], i)) {
                return false;
            }
        }
        return true;
    }

    private boolean matchingP(String part, int index) {
        if ("*".equals(ps[index]) || part.equals(ps[index])) {
            return true;
        }
        else {
            // For example, the pattern part "1*" becomes 1(\d{1,2}), which matches "10" or "199"
            // but not "1". Other regex characters in the part keep their regex meaning.
            String rep = ps[index].replaceAll("[*]", re);
            return Pattern.matches(rep, part);
        }
    }

    /**
     * The backslash is doubled because replaceAll treats a backslash in the replacement as an
     * escape, which leaves a single one in the resulting regex.
     */
    private static final String re = "(\\\\d{1,2})";

    private String ps[];
}
