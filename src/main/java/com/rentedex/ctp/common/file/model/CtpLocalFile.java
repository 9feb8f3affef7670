/*
 * A java.io.File subclass for local paths whose navigation, listing and temp-file methods return
 * CtpLocalFile instead of plain File. Each override calls the File version and wraps every
 * non-null result by its absolute path, so callers keep the subtype. Nulls from File, such as a
 * missing parent or an unreadable directory, are passed through unchanged.
 */
package com.rentedex.ctp.common.file.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CtpLocalFile extends CtpAbstractFile {

	private static final long serialVersionUID = -3102063080036790819L;

	/**
	 * Named trace logger used only by printStack.
	 */
	private static Log logger = LogFactory.getLog("ctplocalfiletrace");


	public CtpLocalFile(String pathname) {
		super(pathname);
	}


	public CtpLocalFile(String parent, String child) {
		super(parent, child);
	}


	public CtpLocalFile(CtpLocalFile parent, String child) {
		super(parent, child);
	}


	public CtpLocalFile(File parent, String child) {
		super(parent, child);
	}


	public CtpLocalFile(URI uri) {
		super(uri);
	}

	public CtpLocalFile(File file) {
		// Copies the absolute path, so a relative File yields an absolute CtpLocalFile; the copy
		// constructor below does the same.
		super(file.getAbsolutePath());
	}

	public CtpLocalFile(CtpLocalFile file) {
		super(file.getAbsolutePath());
	}

	@Override
	@JsonIgnore
	public CtpLocalFile getCanonicalFile() throws IOException {
		File canonicalFile = super.getCanonicalFile();
		return new CtpLocalFile(canonicalFile);
	}


	@Override
	@JsonIgnore
	public CtpLocalFile getParentFile() {
		File parentFile = super.getParentFile();
		// A path with no parent segment, such as a root, gives null from File, and null is
		// returned rather than a wrapper.
		if (parentFile == null)
			return null;
		return new CtpLocalFile(parentFile);
	}


	@Override
	@JsonIgnore
	public CtpLocalFile getAbsoluteFile() {
		File absoluteFile = super.getAbsoluteFile();
		return new CtpLocalFile(absoluteFile);
	}


	@Override
	public CtpLocalFile[] listFiles() {
		File[] files = super.listFiles();
		// File.listFiles returns null when the path is not a directory or cannot be read; an empty
		// directory gives an empty array instead.
		if (files == null)
			return null;
		CtpLocalFile[] listCtpFiles = new CtpLocalFile[files.length];
		for (int i = 0; i < files.length; i++) {
			listCtpFiles[i] = new CtpLocalFile(files[i]);
		}
		return listCtpFiles;
	}


	@Override
	public CtpLocalFile[] listFiles(FilenameFilter filter) {
		// The filter is applied by File before wrapping, so it sees plain File paths.
		File[] files = super.listFiles(filter);
		if (files == null)
			return null;
		CtpLocalFile[] fifterFile = new CtpLocalFile[files.length];
		for (int i = 0; i < files.length; i++) {
			fifterFile[i] = new CtpLocalFile(files[i]);
		}
		return fifterFile;
	}

	@Override
	public CtpLocalFile[] listFiles(FileFilter filter) {
		File[] files = super.listFiles(filter);
		if (files == null)
			return null;
		CtpLocalFile[] fifterFile = new CtpLocalFile[files.length];
		for (int i = 0; i < files.length; i++) {
			fifterFile[i] = new CtpLocalFile(files[i]);
		}
		return fifterFile;
	}


	public static CtpLocalFile[] listRoots() {
		// Wraps each filesystem root reported by File.
		File[] files = File.listRoots();
		if (files == null)
			return null;
		CtpLocalFile[] rootFiles = new CtpLocalFile[files.length];
		for (int i = 0; i < files.length; i++) {
			rootFiles[i] = new CtpLocalFile(files[i]);
		}
		return rootFiles;

	}

	public static CtpLocalFile createTempFile(String prefix, String suffix, CtpLocalFile directory)
			throws IOException {
		// Following File.createTempFile, a null directory means the system temp directory; the
		// file is created on disk before it is wrapped.
		File tempFile = File.createTempFile(prefix, suffix, directory);
		return new CtpLocalFile(tempFile);
	}

	public static CtpLocalFile createTempFile(String prefix, String suffix) throws IOException {
		File tempFile = File.createTempFile(prefix, suffix);
		return new CtpLocalFile(tempFile);
	}

	/**
	 * Only when isRemotePath() is true does this log the current thread's stack at trace level,
	 * one frame per line, including the frames of this method.
	 */
	void printStack() {
		if (isRemotePath()) {
			StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
			StringBuilder sb = new StringBuilder();
			for (StackTraceElement e : stackElements) {
				sb.append(e.toString()).append("\n");
			}
			logger.trace(sb.toString());
		}
	}
}
