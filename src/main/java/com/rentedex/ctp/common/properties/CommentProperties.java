package com.rentedex.ctp.common.properties;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Properties;

/**
 * Settings that travel as the text of a properties file: toString gives that text, which load
 * reads back.
 */
public class CommentProperties extends Properties {

	private static final long serialVersionUID = -5240512587245905417L;

	@Override
	public synchronized String toString() {
		StringWriter w = new StringWriter();
		try {
			store(w, null);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// store begins with a comment line holding the date; the settings are what follows.
		String text = w.toString();
		return text.startsWith("#") ? text.substring(text.indexOf('\n') + 1) : text;
	}
}
