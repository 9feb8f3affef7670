package com.rentedex.ctp.common.parser;

/**
 * <p>Title: 搜索工具包</p>
 */
public class FileParserException extends Exception {
    /**
     * Constructor.
     * @param s
     */
    public FileParserException(String s) {
        // The given text becomes the detail message returned by getMessage().
        super(s);
    }
}
