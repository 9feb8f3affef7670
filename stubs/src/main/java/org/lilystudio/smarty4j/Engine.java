/*
 * Stand-in written for this build of an unavailable outside library (the smarty4j template engine,
 * not on Maven Central). The engine is not rebuilt: loads template files from the "template.path" folder in the "encoding" charset (UTF-8 by default).
 */
package org.lilystudio.smarty4j;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Map;

public class Engine {
    private final String path;
    private final String encoding;

    public Engine(Map<String, String> config) {
        String p = config.get("template.path");
        this.path = p == null ? "" : p;
        String e = config.get("encoding");
        this.encoding = e == null ? "UTF-8" : e;
    }

    public Template getTemplate(String name) throws IOException, TemplateException {
        File file = new File(path, name);
        if (!file.isFile()) {
            throw new TemplateException("template not found: " + file);
        }
        return new Template(new String(Files.readAllBytes(file.toPath()), Charset.forName(encoding)), encoding);
    }
}
