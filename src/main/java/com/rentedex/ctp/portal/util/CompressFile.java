package com.rentedex.ctp.portal.util;

import java.io.File;
import java.util.List;

public class CompressFile {

    private File outputFile;
    private String compresstype;
    private List<String> inputFiles;

    public File getOutputFile() {
        return outputFile;
    }

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    public String getCompresstype() {
        return compresstype;
    }

    public void setCompresstype(String compresstype) {
        this.compresstype = compresstype;
    }

    public List<String> getInputFiles() {
        return inputFiles;
    }

    public void setInputFiles(List<String> inputFiles) {
        this.inputFiles = inputFiles;
    }

}
