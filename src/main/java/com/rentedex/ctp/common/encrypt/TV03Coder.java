/*
 * Encrypts and decrypts streams in 8192-byte blocks with SM4 without padding: the first 99 blocks
 * are encrypted and later blocks pass through unchanged. encode writes a fixed header, then a
 * 23-byte meta tag recording how many zero bytes were added to the last encrypted block, then the
 * encrypted blocks, then the raw rest. decode expects input that begins at the meta tag and reads
 * the padding count from it. It holds each output block back one step so the final block can be
 * trimmed. initKey must be called first, since both directions use the key's UTF-8 bytes.
 */
package com.rentedex.ctp.common.encrypt;

import com.rentedex.ctp.common.security.SM4Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * v03加、解密算法实现
 * v03加、解密算法：以8192字节为一组，前99组加密，其余数据原样写入
 * 此实现类的加、解密算法调用SM4Util工具类进行具体过程实现
 */

public class TV03Coder implements ICoder {
    /**
     * Blocks are counted from 1 and encrypted while the count is below this value, so blocks 1 to
     * 99 are encrypted and block 100 onward is copied.
     */
    private static final int BLOCK_COUNT = 100;
    private String key;
    private String META = "<meta>%s</meta>";

    private String META_VERSION = "01";

    /**
     * Length of the generateMeta output: 6 characters for the opening tag, 10 for the payload and
     * 7 for the closing tag.
     */
    private static final int META_LENGTH = 23;

    private static final Log LOG = LogFactory.getLog(TV03Coder.class);
    @Override
    public void initKey(String key) {
    	this.key = key;
    }

    @Override
    public void encode(InputStream in, OutputStream out) throws CoderException {
    	try {
    		// The header is written and flushed on the raw stream before encodeData wraps it in a
    		// buffer, which keeps the header ahead of all buffered output.
    		this.writeHeader(out);
    		this.encodeData(in, out);
    	}catch (Exception e) {
    		LOG.error("使用v03加密算法时出现错误", e);
    		throw new CoderException("使用v03加密算法时出现错误", e);
    	}
    }

    private void writeHeader(OutputStream out) throws UnsupportedEncodingException, IOException {
    	byte[] temp1 = "rentedex attachment encrypt v03".getBytes (StandardCharsets.ISO_8859_1);
    	out.write(temp1, 0, temp1.length);
    	out.flush();
    }

	@Override
	public void decode(InputStream in, OutputStream out) throws CoderException {
		try {
			this.dncodeData(in, out);
		} catch (Exception e) {
			LOG.error("", e);
			// A client abort during decode is only logged; any other failure is rethrown as
			// CoderException.
			if (!"ClientAbortException".equals(e.getClass().getSimpleName())) {
				LOG.error("使用v03解密算法时出现错误", e);
				throw new CoderException("使用v03解密算法时出现错误", e);
			}
		}
	}

	@Override
	public String decodeStr(byte[] buffer) throws CoderException {
 		throw new UnsupportedOperationException();
	}

	private void encodeData(InputStream in, OutputStream out) throws Exception {
    	BufferedInputStream bis = new BufferedInputStream(in);
    	BufferedOutputStream bos = new BufferedOutputStream(out);
    	byte[] temp = new byte[8192];
    	int times = 0;
    	int count = 0;
    	// Encrypted blocks are collected in memory because the meta tag, which holds the padding
    	// length, must come before them. It is only known once the input ends or the 100th block
    	// is reached.
    	ByteArrayOutputStream cacheOutput = new ByteArrayOutputStream();
		int paddingLength = 0;
    	String metaInfo = null;
		boolean hasWriteMeta = false;
    	boolean hasWriteCache = false;

    	while (count >= 0) {
    		count = bis.read(temp);
    		if (count > 0) {
    			times++;
    			if (times < BLOCK_COUNT) {
    				// A short block is zero-filled to a full 8192 bytes because the cipher runs
    				// without padding. For example, a 5000-byte read gives paddingLength 3192,
    				// stored as <meta>0100003192</meta>.
    				if (count < 8192) {
    					byte[] lastTmp = new byte[8192];
    					System.arraycopy(temp, 0, lastTmp, 0, count);
    					temp = lastTmp;
						paddingLength = 8192 - count;
						metaInfo = this.generateMeta(this.META_VERSION, paddingLength);
					}
    				byte[] encrypted = SM4Util.encrypt2ByteNoPadding(temp, key.getBytes(StandardCharsets.UTF_8));
    				cacheOutput.write(encrypted, 0, encrypted.length);
				}else {
					// On reaching block 100 without a short block, the recorded padding is 0. The
					// meta tag and the buffered ciphertext are flushed once, then each later block
					// is written as read.
					if (null == metaInfo) {
						metaInfo = this.generateMeta(this.META_VERSION, paddingLength);
					}
					if (null != metaInfo && !hasWriteMeta) {
						bos.write(metaInfo.getBytes(StandardCharsets.ISO_8859_1), 0, META_LENGTH);
						hasWriteMeta = true;
					}
    				if (!hasWriteCache) {
    					bos.write(cacheOutput.toByteArray(), 0, cacheOutput.size());
						hasWriteCache = true;
					}
					bos.write(temp, 0, count);
				}
    		}else {
				// At end of input the same one-time flush runs, which covers inputs of 99 blocks
				// or fewer; an empty input yields only the meta tag with padding 0.
				if (null == metaInfo) {
					metaInfo = this.generateMeta(this.META_VERSION, paddingLength);
				}
				if (null != metaInfo && !hasWriteMeta) {
					bos.write(metaInfo.getBytes(StandardCharsets.ISO_8859_1), 0, META_LENGTH);
					hasWriteMeta = true;
				}
				if (!hasWriteCache) {
    				bos.write(cacheOutput.toByteArray(), 0, cacheOutput.size());
					hasWriteCache = true;
    			}
    		}
    	}
    	bis.close();
    	bos.close();

	}

    private void dncodeData(InputStream in, OutputStream out) throws Exception {
    	BufferedInputStream bis = new BufferedInputStream(in);
    	BufferedOutputStream bos = new BufferedOutputStream(out);
    	byte[] temp = new byte[8192];
    	int times = 0;
    	int count = 0;
		int paddingLength = 0;
    	byte[] metaArray = new byte[META_LENGTH];
    	String metaInfo = null;
    	// cacheOutArray holds the previous output block and is written only when the next block
    	// arrives, so the last block can be shortened by paddingLength at end of stream.
    	boolean isInitCacheOutArray = false;
		boolean isEmptyFile = false;
		byte[] cacheOutArray = new byte[8192];
    	while (count >= 0) {
    		count = bis.read(temp);
    		if (count > 0) {
    			times++;
    			if (times < BLOCK_COUNT) {
    				if (times == 1) {
						// The first read starts with the meta tag, and the last four digits of its
						// payload give the padding; for example, <meta>0100003192</meta> yields
						// 3192.
						System.arraycopy(temp, 0, metaArray, 0, META_LENGTH);
						String meta = new String(metaArray, StandardCharsets.ISO_8859_1);
						if (meta.contains("<meta>") && meta.contains("</meta>")){
							metaInfo = meta.substring(6, 16);
							paddingLength = Integer.parseInt(metaInfo.substring(6));
							byte[] paddingArray = new byte[META_LENGTH];
							// The data after the tag is shifted by 23 bytes, so 23 more bytes are
							// read to rebuild a full 8192-byte ciphertext block. If none follow,
							// the input held only the tag and nothing is written.
							int paddingCount = bis.read(paddingArray, 0, META_LENGTH);
							byte[] firstArray = new byte[8192];
							System.arraycopy(temp, META_LENGTH, firstArray, 0, 8192 - META_LENGTH);
							if (paddingCount <= 0) {
								isEmptyFile = true;
								continue;
							} else {
								System.arraycopy(paddingArray, 0, firstArray, 8192 - META_LENGTH, paddingCount);
								count = 8192 - META_LENGTH + paddingCount;
								temp = firstArray;
							}
						}
					}
    				byte[] decrypt2Byte = SM4Util.decrypt2ByteNoPadding(temp, key.getBytes(StandardCharsets.UTF_8));
    				if (isInitCacheOutArray) {
    					bos.write(cacheOutArray, 0, cacheOutArray.length);
					} else {
						isInitCacheOutArray = true;
					}
					System.arraycopy(decrypt2Byte, 0, cacheOutArray, 0, decrypt2Byte.length);
					if (count < 8192) {
						paddingLength = 8192 - count;
					}
    			}else {
					// From block 100 on the data is plain: the held block is released and the raw
					// block becomes the new held block. The trim amount is set from how far the
					// read fell short of 8192.
					bos.write(cacheOutArray, 0, cacheOutArray.length);
					System.arraycopy(temp, 0, cacheOutArray, 0, temp.length);
					paddingLength = 8192 - count;
				}
    		}else {
				//空文件
				if (isEmptyFile) {
				} else{ //去掉多余的填充字节
					// The final write drops the trailing paddingLength bytes from the held block,
					// removing the zero fill added during encoding.
					bos.write(cacheOutArray, 0, cacheOutArray.length - paddingLength);
				}
			}
    	}
    	bis.close();
    	bos.close();
	}

	/**
	 * Builds the tag from the version, four zeros and a four-digit padding count; for example,
	 * version 01 with padding 0 gives <meta>0100000000</meta>.
	 */
	public String generateMeta(String version, int paddingLength){
    	return String.format(META, version + "0000" + String.format("%04d", paddingLength));
	}
}
