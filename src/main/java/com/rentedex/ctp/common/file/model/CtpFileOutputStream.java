/*
 * Writes either straight to a local file or, for a remote file, to a local temporary file that is
 * sent to remote storage when the stream closes. On the remote path each write is flushed to the
 * temporary file. close() then uploads that file, appending or replacing according to the append
 * flag, and deletes it once the upload succeeds. Streams built from a descriptor have no file and
 * always write locally.
 */
package com.rentedex.ctp.common.file.model;

import com.rentedex.ctp.common.file.remote.RemoteFileHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class CtpFileOutputStream extends OutputStream {

	private FileOutputStream fileOutputStream;

	private CtpFile file;

	/**
	 * Wraps the temporary file and exists only for remote targets.
	 */
	BufferedOutputStream bufferedOutputStream = null;

	/**
	 * Starts as the target's absolute path plus ".temp"; checkTempFileExist may lengthen it before
	 * it is opened.
	 */
	private String tempFilePath = null;
	/**
	 * On the remote path this flag only chooses the upload call at close; the temporary file is
	 * always opened fresh, without append.
	 */
	private boolean append = false;

	public CtpFileOutputStream(String name) throws FileNotFoundException {
		this(name, false);
	}

	public CtpFileOutputStream(String name, boolean append) throws FileNotFoundException {
		this(name != null ? new CtpFile(name) : null, append);
	}

	public CtpFileOutputStream(CtpFile file) throws FileNotFoundException {
		this(file, false);
	}

	public CtpFileOutputStream(CtpFile file, boolean append) throws FileNotFoundException {
		this.file = file;
		this.append = append;
		if (file.isRemote()) {
			this.tempFilePath = file.getAbsolutePath() + ".temp";
			// Must run before the FileOutputStream is created so that an existing temporary file
			// is neither reused nor truncated.
			checkTempFileExist();
			bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(tempFilePath));
		} else {
			fileOutputStream = new FileOutputStream(file, append);
		}
	}

	/**
	 * Adds ".temp" again until the name is free; for example, if "/d/a.txt.temp" exists the path
	 * becomes "/d/a.txt.temp.temp". It then creates the missing parent directories so the
	 * FileOutputStream can open.
	 */
	private void checkTempFileExist() {
		CtpLocalFile file = new CtpLocalFile(tempFilePath);
		if (file.exists()) {
			tempFilePath += ".temp";
			checkTempFileExist();
		} else {
			CtpLocalFile parentFile = file.getParentFile();
			if (!parentFile.exists())
				parentFile.mkdirs();
		}
	}

	/**
	 * Leaves the file field null, so every later call takes the local branch.
	 */
	public CtpFileOutputStream(FileDescriptor fdObj) {
		fileOutputStream = new FileOutputStream(fdObj);
	}

	@Override
	public void write(int b) throws IOException {
		if (file != null && file.isRemote()) {
			bufferedOutputStream.write(b);
			// Flushing after every write pushes the bytes to the temporary file at once, so the
			// buffer never holds data across calls.
			bufferedOutputStream.flush();
		} else {
			fileOutputStream.write(b);
		}
	}

	@Override
	public void write(byte b[]) throws IOException {
		if (file != null && file.isRemote()) {
			bufferedOutputStream.flush();
			bufferedOutputStream.write(b);
			bufferedOutputStream.flush();
		} else {
			fileOutputStream.write(b);
		}
	}

	@Override
	public void write(byte b[], int off, int len) throws IOException {
		if (file != null && file.isRemote()) {
			bufferedOutputStream.write(b, off, len);
			bufferedOutputStream.flush();
		} else {
			fileOutputStream.write(b, off, len);
		}
	}

	@Override
	public void flush() throws IOException {
		if (file != null && file.isRemote())
			bufferedOutputStream.flush();
		else
			fileOutputStream.flush();
	}

	@Override
	public void close() throws IOException {
		if (file != null && file.isRemote()) {
			try {
				RemoteFileHandler remoteStorage = file.getRemoteFileHandler();
				// The temporary file has to be flushed and closed before it is reopened for
				// reading, or the upload could miss buffered bytes.
				bufferedOutputStream.flush();
				bufferedOutputStream.close();
				File tempFile = new File(tempFilePath);
				// If the temporary file is gone, nothing is uploaded and close finishes quietly.
				if (tempFile.exists()) {
					FileInputStream fileInputStream = new FileInputStream(tempFile);
					try {
						if (append)
							remoteStorage.appendUploadFile(file.getAbsolutePath(), fileInputStream);
						else
							remoteStorage.uploadFile(file.getAbsolutePath(), fileInputStream);
					} finally {
						// The read stream is closed before the delete below, whether or not the
						// upload throws.
						if (fileInputStream != null)
							fileInputStream.close();
					}
					// Reached only when the upload returns normally; a failed upload leaves the
					// temporary file on disk.
					tempFile.delete();
				}

			} catch (Exception e) {
				// Every failure in the remote close, checked or unchecked, leaves as an
				// IOException that carries the cause.
				throw new IOException("关闭流移除", e);
			}
		} else {
			fileOutputStream.close();
		}
	}

	public final FileDescriptor getFD() throws IOException {
		if (file != null && file.isRemote()) {
			// Remote targets have no local descriptor or channel; the call is printed and null is
			// returned.
			System.out.println("output remote get getFD");
			return null;
		}
		return fileOutputStream.getFD();
	}

	public FileChannel getChannel() {
		if (file != null && file.isRemote()) {
			System.out.println("output remote get getChannel");
			return null;
		}
		return fileOutputStream.getChannel();
	}

	@Override
	protected void finalize() throws IOException {
		if (file != null && file.isRemote()) {
			// The remote branch runs the full close, upload included.
			this.close();
		} else {
			fileOutputStream.flush();
			fileOutputStream.close();
		}
	}
}
