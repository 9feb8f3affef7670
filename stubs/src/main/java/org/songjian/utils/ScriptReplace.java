/*
 * Replacement written for this build of an unavailable outside library (the org.songjian utility
 * jar): copies a text and fills each ${name} placeholder with the value the matcher gives.
 */
package org.songjian.utils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScriptReplace {

    public interface IMatchValue {
        String matchValue(String aName);
    }

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");
    private final IMatchValue matchValue;

    public ScriptReplace(IMatchValue matchValue) {
        this.matchValue = matchValue;
    }

    public void doConvert(Reader reader, Writer writer) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buf = new char[4096];
        for (int n; (n = reader.read(buf)) > 0;) {
            text.append(buf, 0, n);
        }
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String value = matchValue.matchValue(m.group(1).trim());
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? "" : value));
        }
        m.appendTail(out);
        writer.write(out.toString());
    }
}
