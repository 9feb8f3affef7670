/*
 * Stand-in written for this build of an unavailable outside library (the vendor's business-package
 * codec). The packages are encoded by the vendor; this build has no codec: it opens no package,
 * encodes no source information (null) and answers every validation with the message below, which
 * the export's own "not valid" branch reports.
 */
package www.seeyon.com.biz;

import java.io.File;

import www.seeyon.com.biz.enums.FormSourceTypeEnum;

public class BizEgg {
    static final String NO_CODEC = "business packages can not be read or written: no package codec in this build";

    public String version;

    public BizEgg(File file, String versionFilePath) {
        throw new IllegalStateException(NO_CODEC);
    }

    public static String encodeEggId(Long userId, String userName, String bizName, String bizId) {
        return null;
    }

    public static String encodeEggId(BizEggID eggId) {
        return null;
    }

    public static String validateEggInfo(String sourceInfo) {
        return NO_CODEC;
    }

    public static BizEggID decodeEggId(String sourceInfo) {
        throw new IllegalStateException(NO_CODEC);
    }

    public static String encodeEgg(String dir) {
        throw new IllegalStateException(NO_CODEC);
    }

    public BizEggID getEggID() {
        throw new IllegalStateException(NO_CODEC);
    }

    public File getEggDir() {
        throw new IllegalStateException(NO_CODEC);
    }

    public FormSourceTypeEnum getSourceTypeEnum() {
        throw new IllegalStateException(NO_CODEC);
    }

    public boolean needUpdateSourceInfo() {
        return false;
    }
}
