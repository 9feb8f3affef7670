/*
 * Exposes a file's text as one string or as a character reader, decoding with the encoding that
 * EncodingDetect reports for the file. setFile must run first: it takes the file's name as the
 * title, resets the metadata map, and, when the file is a CtpFile, copies it to a CtpLocalFile at
 * the same absolute path and reads that copy from then on. If the copy fails, both content methods
 * read the CtpFile itself.
 */
package com.rentedex.ctp.common.parser;

import com.rentedex.ctp.common.file.GlobalFileUtils;
import com.rentedex.ctp.common.file.model.CtpAbstractFile;
import com.rentedex.ctp.common.file.model.CtpFile;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

public class TXTFileParser implements IFileParser {

    private static final Log log = CtpLogFactory.getLog(TXTFileParser.class);

    private CtpAbstractFile file;
    private String title;
    private Map metadata;

    /**
     * Leaves file null, so setFile must be called before any content method.
     */
    public TXTFileParser() {

    }

    public TXTFileParser(CtpAbstractFile file) {
        this.setFile(file);
    }

    public void setFile(CtpAbstractFile file) {
        this.file = file;
        this.title = file.getName();
        this.metadata = new HashMap();
        this.saveTempFile();
    }

    public String getTitle() {
        return this.title;
    }

    private void saveTempFile() {
        if (this.file instanceof CtpFile) {
            try {
                CtpLocalFile localFile = new CtpLocalFile(this.file.getAbsoluteFile());
                GlobalFileUtils.copyFromCtpFile((CtpFile)this.file, localFile);
                file = localFile;
            } catch (IOException e) {
                log.error("download remote file to tmepFile error, fileName:" + this.title, e);
            }
        }
    }

    public String getContentString() {

        StringBuffer buffer = new StringBuffer();
        InputStream input = null;
        String encode = EncodingDetect.getJavaEncode(file);

        try {
            input = new FileInputStream(this.file);
            InputStreamReader reader = new InputStreamReader(input, encode);
            BufferedReader br = new BufferedReader(reader);
            // The array is used only for its length: the file size in bytes caps how far the
            // buffer may grow.
            byte[] byteValues = new byte[(int) file.length()];
            String line = null;
            // readLine strips line terminators, so lines are joined with no separator; once the
            // buffer holds as many characters as the file has bytes, later lines are read but
            // dropped. Example: the 10-byte file "abc\ndefgh\n" gives "abcdefgh".
            while ((line = br.readLine()) != null) {
                if (buffer.length() < byteValues.length) {
                    buffer.append(line);
                }
            }
        } catch (Exception ex) {
            // On any failure the text gathered so far is returned, possibly an empty string.
            log.error("", ex);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {

                }
            }
        }

        return buffer.toString();
    }

    /**
     * The caller owns the returned reader and must close it.
     */
    public Reader getContentReader() {

        Reader reader = null;
        try {
            // Reads with the detected encoding, as getContentString does. Returns
            // null if the file cannot be opened.
            reader = new InputStreamReader(new FileInputStream(this.file), EncodingDetect.getJavaEncode(file));
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }

        return reader;

    }

    public String getMetadata(String metadataname) {
        return (String)metadata.get(metadataname);
    }
}
