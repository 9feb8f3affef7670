/*
 * Gives an InputStream over either a local file or a remote object. For a remote file the
 * constructor asks the handler for metadata first and only then opens the download stream. Reads
 * and skips keep a running count of the bytes left, and available() returns that count; local
 * files and descriptors pass every call to FileInputStream.
 */
package com.rentedex.ctp.common.file.model;

import com.rentedex.ctp.common.file.ConfigFileLoader;
import com.rentedex.ctp.common.file.exceptions.RemoteFileException;
import com.rentedex.ctp.common.file.remote.RemoteFileHandler;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

/**
 * Reads a local file through FileInputStream, or a remote file through the stream returned by the
 * RemoteFileHandler. Every method branches on file.isRemote(); a stream built from a file
 * descriptor has no file and reads locally.
 */
public class CtpFileInputStream extends InputStream {

	private FileInputStream fileInputStream;

	private CtpFile file;

	/**
	 * Set only on the remote branch; stays null for local files and descriptors.
	 */
	private InputStream inputStream = null;

	/**
	 * Bytes not yet consumed from the remote stream, seeded from the metadata content length; for
	 * example, a length of 100 followed by a 30-byte read leaves 70 for available().
	 */
	private long len;

	public CtpFileInputStream(String name) throws FileNotFoundException {
		// A null name reaches the main constructor as a null file, and that constructor calls
		// file.isRemote() straight away.
		this(name != null ? new CtpFile(name) : null);
	}

	public CtpFileInputStream(CtpFile file) throws FileNotFoundException {
		this.file = file;
		if (this.file.isRemote()) {
			try {
				RemoteFileHandler thirdStorage = file.getRemoteFileHandler();
				// Metadata is fetched before the download so a missing object fails here and the
				// length is known up front.
				CtpMetaData metaData = thirdStorage.headFile(file.getAbsolutePath());
				if (metaData == null)
					throw new FileNotFoundException(file.getAbsolutePath());
				len = metaData.getContentLength();
				inputStream = thirdStorage.downLoadFile(file.getAbsolutePath());
			} catch (IOException e) {
				// FileNotFoundException is itself an IOException, so the not-found case thrown
				// above also lands here and leaves as a RemoteFileException, which must be
				// unchecked because this constructor declares only FileNotFoundException.
				throw new RemoteFileException(e);
			}
		} else {
			fileInputStream = new FileInputStream(file);
		}
	}

	public CtpFileInputStream(FileDescriptor fdObj) {
		// The file field stays null on this path, so every later method takes the local branch.
		if (ConfigFileLoader.getConfig().isRemote())
			throw new RemoteFileException("不支持的方法");
		fileInputStream = new FileInputStream(fdObj);
	}

	@Override
	public int read() throws IOException {
		if (file != null && file.isRemote()) {
			int read = inputStream.read();
			// A return of -1 marks end of stream and consumes nothing, so the count is left as it
			// is.
			if (read != -1)
				len--;
			return read;
		}
		return fileInputStream.read();
	}

	@Override
	public int read(byte b[]) throws IOException {
		if (file != null && file.isRemote()) {
			int read = inputStream.read(b);
			if (read != -1)
				len -= read;
			return read;
		}
		return fileInputStream.read(b);
	}

	@Override
	public int read(byte b[], int off, int len) throws IOException {
		if (file != null && file.isRemote()) {
			int read = inputStream.read(b, off, len);
			if (read != -1)
				this.len -= read;
			return read;
		}
		return fileInputStream.read(b, off, len);
	}

	@Override
	public long skip(long n) throws IOException {
		if (file != null && file.isRemote()) {
			long skipped = inputStream.skip(n);
			// The stream may skip fewer than n bytes; only the number actually skipped is removed
			// from the count.
			len -= skipped;
			return skipped;
		}
		return fileInputStream.skip(n);
	}

	@Override
	public int available() throws IOException {
		if (file != null && file.isRemote()) {
			// The count is a long but available() returns an int, so a remaining size above
			// Integer.MAX_VALUE throws instead of being truncated.
			if (len > Integer.MAX_VALUE)
				throw new IOException("over int limit");
			return (int) len;
		}
		return fileInputStream.available();
	}

	@Override
	public void close() throws IOException {
		if (file != null && file.isRemote()) {
			inputStream.close();
		} else {
			fileInputStream.close();
		}
	}

	public final FileDescriptor getFD() throws IOException {
		// A remote stream has no local descriptor or channel, so callers get null here and in
		// getChannel.
		if (file != null && file.isRemote())
			return null;
		return fileInputStream.getFD();
	}

	public FileChannel getChannel() {
		if (file != null && file.isRemote())
			return null;
		return fileInputStream.getChannel();
	}

	@Override
	protected void finalize() throws IOException {
		if (file != null && file.isRemote()) {
			// The null check lets finalize run even when the remote stream was never opened.
			if (inputStream != null)
				inputStream.close();
			return;
		}
		fileInputStream.close();
	}
}
