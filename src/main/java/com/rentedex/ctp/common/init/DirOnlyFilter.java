package com.rentedex.ctp.common.init;

import java.io.File;
import java.io.FileFilter;

/** Accepts folders only (plugin and resource folders are listed with it). */
public class DirOnlyFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        return file.isDirectory();
    }
}
