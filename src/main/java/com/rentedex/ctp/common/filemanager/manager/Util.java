package com.rentedex.ctp.common.filemanager.manager;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Office files of the file store. The store keeps office documents in their standard form (FileManager
 * getStandardOffice hands out the stored file), so the standard form of a stored file is the file itself.
 */
public final class Util {

    private Util() {
    }

    /** writes the standard office form of the stored file src to dest */
    public static void jinge2StandardOffice(String src, String dest) throws IOException {
        File from = new File(src);
        File to = new File(dest);
        if (!from.getCanonicalFile().equals(to.getCanonicalFile())) {
            FileUtils.copyFile(from, to);
        }
    }
}
