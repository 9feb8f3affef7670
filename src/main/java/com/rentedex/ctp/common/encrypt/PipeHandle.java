package com.rentedex.ctp.common.encrypt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;

import com.rentedex.ctp.common.log.CtpLogFactory;

/**
 * 在自己的线程里把附件内容（加密的先解密，见 CoderFactory）写进管道，写完关闭管道的写端。
 */
public class PipeHandle implements Runnable {
	private static final Log log = CtpLogFactory.getLog(PipeHandle.class);

	private final InputStream in;
	private final OutputStream out;

	public PipeHandle(InputStream in, OutputStream out) {
		this.in = in;
		this.out = out;
	}

	@Override
	public void run() {
		try {
			CoderFactory.getInstance().download(in, out);
		} catch (CoderException e) {
			log.error(e.getMessage(), e);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				log.debug(e.getMessage());
			}
		}
	}
}
