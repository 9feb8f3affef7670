/*
 * Replacement written for this build of an unavailable outside library (an office suite's document
 * reader): a SAX handler that collects the title, description and author of meta.xml and the text
 * of content.xml; it resolves no outside entity.
 */
package RedOffice.Archive.XML;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class RedXWriterContentHandler extends DefaultHandler {
    private String title = "";
    private StringBuffer description = new StringBuffer();
    private String author = "";
    private StringBuffer text = new StringBuffer();
    private StringBuffer current;
    private String element;

    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        element = localName == null || localName.isEmpty() ? qName : localName;
        current = new StringBuffer();
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (current != null) {
            current.append(ch, start, length);
        }
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = localName == null || localName.isEmpty() ? qName : localName;
        if (current != null && name.equals(element)) {
            String value = current.toString().trim();
            if ("title".equals(name)) {
                title = value;
            } else if ("description".equals(name)) {
                description.append(value);
            } else if ("initial-creator".equals(name) || ("creator".equals(name) && author.isEmpty())) {
                author = value;
            }
        }
        if ("p".equals(name) || "h".equals(name)) {
            text.append('\n');
        }
        current = null;
    }

    public String getTitle() {
        return title;
    }

    public StringBuffer getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }

    public StringBuffer getText() {
        return text;
    }
}
