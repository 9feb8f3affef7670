/*
 * Extracts plain text from a PDF supplied as an input stream, using PDFBox. parseDocument buffers
 * the stream and parses it into a low-level COSDocument. getDocument wraps that in a PDDocument
 * and runs a PDFTextStripper over it. Any failure, Errors included, is logged and leaves the
 * result null, and the COSDocument is closed in the finally block on every path.
 */
package com.rentedex.ctp.common.parser;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.pdfbox.cos.COSDocument;
import org.apache.pdfbox.io.RandomAccessBuffer;
import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

public class PDFDocumentHandler {
    private static final Log log = CtpLogFactory.getLog(PDFDocumentHandler.class);

    public PDFDocumentHandler() {}

    /**
     * This will extract text from a PDF document.
     *
     * @return The extracted text, or null if the document cannot be parsed
     */
    public String getDocument(InputStream is) {
        // Declared outside the try so the finally block can close whatever was parsed, even if
        // stripping throws afterwards.
        COSDocument cosDoc = null;
        String docText = null;
        try {
            cosDoc = parseDocument(is);
            PDFTextStripper stripper = new PDFTextStripper();
            PDDocument pdDoc = new PDDocument(cosDoc);

            // With no page range set, the stripper covers every page of the document.
            docText = stripper.getText(pdDoc);
        } catch (IOException e) {
            log.error("文档中存在不兼容的内容，对该文档不创建索引(" + e.getLocalizedMessage() + ")" + ",忽略", e);
        } catch (Exception e) {
            log.error("error in get text(" + e.getLocalizedMessage() + ")" + ",忽略", e);
        } catch (Throwable e) {
            // Catching Throwable also swallows Errors, so callers get null rather than an
            // exception for any kind of failure.
            log.error("PDF 文档内容不能解析(" + e.getLocalizedMessage() + ")" + ",忽略", e);
        } finally {
            closeCOSDocument(cosDoc);
        }
        return docText;
    }

    private static COSDocument parseDocument(InputStream is) throws IOException {
        PDFParser parser = new PDFParser(new RandomAccessBuffer(is));
        parser.parse();
        return parser.getDocument();
    }

    /**
     * Null when parsing threw before the assignment, in which case there is nothing to close.
     */
    private void closeCOSDocument(COSDocument cosDoc) {
        if (cosDoc != null) {
            try {
                cosDoc.close();
            } catch (IOException e) {
                // there is not much we can do if closing fails
            }
        }
    }

    private void closePDDocument(PDDocument pdDoc) {
        if (pdDoc != null) {
            try {
                pdDoc.close();
            } catch (IOException e) {
                // there is not much we can do if closing fails
            }
        }
    }
}
