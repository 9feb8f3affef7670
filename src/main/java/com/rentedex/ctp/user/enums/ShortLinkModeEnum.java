/*
 * Selects between two short link URL shapes: the id as a path segment or as a query parameter. The
 * codes 1 and 2 are what code() returns for each.
 */
package com.rentedex.ctp.user.enums;

import com.rentedex.boot.enums.Messageable;
import com.rentedex.ctp.user.annotation.CtpUserComment;

@CtpUserComment("短链模式")
public enum ShortLinkModeEnum implements Messageable {

    /**
     * 紧凑模式, eg: domain/path/sl/xxx
     */
    @CtpUserComment("紧凑模式, eg: domain/path/sl/xxx")
    COMPACT_MODE(1),
    /**
     * 拼接模式, eg: domain/path?mappingId=xxx
     */
    @CtpUserComment("拼接模式, eg: domain/path?mappingId=xxx")
    SPLICING_MODE(2);

    private final int code;

    ShortLinkModeEnum(int code) {
        this.code = code;
    }

    @Override
    public int code() {
        return this.code;
    }
}
