/*
 * Replacement written for this build of an unavailable outside library (an office suite's document
 * reader): opens an .sxw/.odt archive (a zip) and hands out its meta.xml and content.xml.
 */
package RedOffice.Archive.XML;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class RedXArchive {
    private final String path;

    public RedXArchive(String path) {
        this.path = path;
    }

    public InputStream getMeta() throws IOException {
        return entry("meta.xml");
    }

    public InputStream getContent() throws IOException {
        return entry("content.xml");
    }

    private InputStream entry(String name) throws IOException {
        ZipFile zip = new ZipFile(path);
        try {
            ZipEntry e = zip.getEntry(name);
            if (e == null) {
                throw new IOException(name + " not found in " + path);
            }
            InputStream in = zip.getInputStream(e);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return new ByteArrayInputStream(out.toByteArray());
        } finally {
            zip.close();
        }
    }
}
