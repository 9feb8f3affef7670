/*
 * Stand-in for wkhtmltopdf, the outside HTML-to-PDF program that HtmlToPdfManagerImpl runs as
 * print/tools/linux/wkhtmltopdf (that launcher runs this class). It takes the program's arguments as the
 * manager passes them (--cookie NAME VALUE, --user-style-sheet URL, --margin-top LENGTH, options it has no
 * use for, then "--" and the page URL and the PDF file), loads the page with the cookie, and renders it
 * with Flying Saucer (org.xhtmlrenderer, served by Maven Central). It runs no script (--run-script,
 * --javascript-delay): it has no JavaScript engine. The real program draws the page with the machine's fonts;
 * Flying Saucer knows only the PDF base fonts, which have no Chinese glyphs, so the font named by the property
 * wkhtmltopdf.font (the launcher's common/simhei.ttf) is embedded and is the document's default family, set
 * before the page's own style. Flying Saucer takes the first family of a font-family list that it knows, glyphs
 * or not (unknown names are skipped, and with none known it takes Serif): a page that names a base font
 * (serif, sans-serif, monospace, Times, Helvetica, Courier) draws no Chinese there.
 */
package org.wkhtmltopdf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.lowagie.text.pdf.BaseFont;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.jsoup.nodes.Document;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;

public final class WkHtmlToPdf {

    /** options followed by one value, and by two (--cookie) */
    private static final List<String> ONE = Arrays.asList("--run-script", "--javascript-delay", "--user-style-sheet",
            "--margin-top", "--margin-bottom", "--margin-left", "--margin-right", "--header-spacing", "--footer-spacing");

    private WkHtmlToPdf() {
    }

    public static void main(String[] args) throws Exception {
        String cookie = null, styleSheet = null, marginTop = null;
        List<String> pages = new ArrayList<String>();
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if ("--cookie".equals(a)) {
                cookie = args[i + 1] + "=" + args[i + 2];
                i += 2;
            } else if (ONE.contains(a)) {
                if ("--user-style-sheet".equals(a)) {
                    styleSheet = args[i + 1];
                } else if ("--margin-top".equals(a)) {
                    marginTop = args[i + 1];
                }
                i++;
            } else if (!a.startsWith("--")) {
                pages.add(a);
            }
        }
        if (pages.size() != 2) {
            System.err.println("usage: wkhtmltopdf [options] [--] <page url> <pdf file>");
            System.exit(1);
        }
        String url = pages.get(0);
        URLConnection connection = new URL(url).openConnection();
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        Document page;
        InputStream in = connection.getInputStream();
        try {
            page = Jsoup.parse(in, null, url);
        } finally {
            in.close();
        }
        String font = System.getProperty("wkhtmltopdf.font");
        boolean hasFont = font != null && new File(font).isFile();
        if (hasFont) {
            String family = ITextFontResolver.getDistinctFontFamilyNames(font, BaseFont.IDENTITY_H, BaseFont.EMBEDDED)
                    .iterator().next().toString();
            page.head().prependElement("style").attr("type", "text/css").text("html { font-family: \"" + family + "\"; }");
        }
        if (styleSheet != null) {
            page.head().appendElement("link").attr("rel", "stylesheet").attr("type", "text/css").attr("href", styleSheet);
        }
        if (marginTop != null) {
            page.head().appendElement("style").attr("type", "text/css").text("@page { margin-top: " + marginTop + "; }");
        }
        File pdf = new File(pages.get(1));
        pdf.getAbsoluteFile().getParentFile().mkdirs();
        ITextRenderer renderer = new ITextRenderer();
        if (hasFont) {
            renderer.getFontResolver().addFont(font, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
        }
        renderer.setDocument(new W3CDom().fromJsoup(page), url);
        renderer.layout();
        OutputStream out = new FileOutputStream(pdf);
        try {
            renderer.createPDF(out);
        } finally {
            out.close();
        }
        System.out.println("Done");
    }
}
