/*
 * Extracts the plain text of a PDF from an input stream with PDFBox. The stream is parsed into a
 * COSDocument, which is wrapped in a PDDocument and passed to PDFTextStripper. Every failure is
 * logged and turned into a null result. The parsed COSDocument is closed in all cases.
 */
package com.rentedex.ctp.common.parser;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.pdfbox.cos.COSDocument;
import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;

public class PDFDocumentHandler {
    private static final Log log = LogFactory.getLog(PDFDocumentHandler.class);

    /**
     * Returns the text of the whole document, or null if parsing or extraction failed at any
     * point.
     */
    public String getDocument(InputStream is) {
        COSDocument cosDoc = null;
        String docText = null;
        try {
            cosDoc = parseDocument(is);
            PDFTextStripper stripper = new PDFTextStripper();
            docText = stripper.getText(new PDDocument(cosDoc));
        } catch (IOException e) {
            log.error("文档中存在不兼容的内容，对该文档不创建索引(" + e.getLocalizedMessage() + "),忽略", e);
        } catch (Exception e) {
            log.error("error in get text(" + e.getLocalizedMessage() + "),忽略", e);
        } catch (Throwable e) {
            // Catching Throwable also catches Errors raised while parsing, so even those end as a
            // logged null result.
            log.error("PDF 文档内容不能解析(" + e.getLocalizedMessage() + "),忽略", e);
        } finally {
            // Runs on success and on failure. If parsing failed, cosDoc is still null and the
            // helper skips the close.
            closeCOSDocument(cosDoc);
        }
        return docText;
    }

    private static COSDocument parseDocument(InputStream is) throws IOException {
        PDFParser parser = new PDFParser(is);
        parser.parse();
        return parser.getDocument();
    }

    private void closeCOSDocument(COSDocument cosDoc) {
        if (cosDoc != null) {
            try {
                cosDoc.close();
            } catch (IOException ioe) {
                // ignore
            }
        }

    }

    private void closePDDocument(PDDocument pdDoc) {
        if (pdDoc != null) {
            try {
                pdDoc.close();
            } catch (IOException ioe) {
                // ignore
            }
        }

    }
}
