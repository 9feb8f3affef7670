/*
 * Stand-in for the S3 script component engine (an outside engine no registry serves; not rebuilt):
 * compiles no script tags, the page is copied unchanged.
 */
package org.s3.script.impl;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.s3.script.ScriptMethodManager;
import org.songjian.utils.json.JSONObject;

public class S3DHtmlPaser {

    public S3DHtmlPaser(JSONObject commonData, boolean makeBuildVersion) {
    }

    public void setParseFileName(String fileName) {
    }

    public void setInJspParser(boolean inJspParser) {
    }

    public void doConvertHtml(Reader reader, Writer writer, ScriptMethodManager manager, boolean publish) throws IOException {
        char[] buf = new char[4096];
        for (int n; (n = reader.read(buf)) > 0;) {
            writer.write(buf, 0, n);
        }
    }
}
