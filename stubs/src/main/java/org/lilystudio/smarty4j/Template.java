/*
 * Stand-in written for this build of an unavailable outside library (the smarty4j template engine,
 * not on Maven Central). The engine is not rebuilt: merging writes the template text with each {$name} replaced by the
 * context's value (empty when it has none); other Smarty tags are written as they stand.
 */
package org.lilystudio.smarty4j;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Template {
    private static final Pattern VARIABLE = Pattern.compile("\\{\\$(\\w+)\\}");
    private final String text;
    private final String encoding;

    Template(String text, String encoding) {
        this.text = text;
        this.encoding = encoding;
    }

    public void merge(Context context, Writer out) {
        Matcher m = VARIABLE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object value = context.get(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : String.valueOf(value)));
        }
        m.appendTail(sb);
        try {
            out.write(sb.toString());
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void merge(Context context, OutputStream out) {
        try {
            merge(context, new OutputStreamWriter(out, encoding));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
