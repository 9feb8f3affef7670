package com.rentedex.ctp.common.parser;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Full-text extraction reads a plain (unencrypted) attachment through CoderFactory unchanged.
 */
public class TXTFileParserTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void plainAttachmentTextComesThroughUnchanged() throws Exception {
		File f = tmp.newFile("note.txt");
		String text = "rentedex attachment line 1\nline 2";
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes());
		out.close();
		assertEquals(text, new TXTFileParser(f).getContentString());
	}

	@Test
	public void htmlTextKeepsWordsContainingNull() throws Exception {
		File f = tmp.newFile("note.html");
		FileOutputStream out = new FileOutputStream(f);
		out.write("<html><body><p>Annulled order</p></body></html>".getBytes());
		out.close();
		assertEquals("Annulled order", StrExtractor.getHtmlORTxtContent(f).trim());
	}
}
