/*
 * Turns objects into bytes and back using either standard Java serialization or a shared FST
 * configuration. The Java-serialization methods wrap failures in SerializableException, while the
 * FST methods log failures and return null. The string variants carry FST bytes inside a String
 * using ISO-8859-1.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.event.Event;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.nustaq.serialization.FSTConfiguration;

/**
 * 可序列化对象的序列化与反序列化
 *
 */
public final class SerializableUtil {
	private static final Log log = CtpLogFactory.getLog(SerializableUtil.class);
	
	private SerializableUtil() {}

	/**
	 * 序列化对象为字节数组
	 * 
	 * @param object
	 *            <T extends Serializable> 被序列化的对象。
	 * @return 字节数组。
	 * @throws SerializableException
	 *             序列化错误。
	 */
	public static <T extends Serializable> byte[] getBytes(T object)
			throws SerializableException {
		if (object == null) {
			// A null object yields null, not an empty array.
			return null;
		}

		ByteArrayOutputStream outstream = null;
		ObjectOutputStream objstream = null;

		try {
			outstream = new ByteArrayOutputStream();
			objstream = new ObjectOutputStream(outstream);
			objstream.writeObject(object);
			// Flushes the object stream so all written data reaches the byte buffer before it is
			// copied.
			objstream.flush();
		} catch (Exception e) {
			throw new SerializableException(e);
		} finally {
			if (objstream != null) {
				try {
					objstream.close();
				} catch (Exception e) {
					log.error("", e);
				}
			}

			if (outstream != null) {
				try {
					outstream.close();
				} catch (Exception e) {
					log.error("", e);
				}
			}
		}
		// ByteArrayOutputStream keeps its contents after close, so the bytes can still be copied
		// here.
		return outstream.toByteArray();
	}

	/**
	 * 将字节流反序列化为对象
	 * 
	 * @param in
	 *            InputStream 字节流。
	 * @return Object 对象。
	 * @throws SerializableException
	 *             反序列化错误。
	 */
	public static Object getObject(InputStream in)
			throws SerializableException {
		if (in == null) {
			// A null stream yields null rather than an exception.
			return null;
		}

		ObjectInputStream objstream = null;
		Object object = null;

		try {
			objstream = new ObjectInputStream(in);
			object = objstream.readObject();
		} catch (Exception e) {
			throw new SerializableException(e);
		} finally {
			if (objstream != null) {
				try {
					// Closing the object stream also closes the caller's stream.
					objstream.close();
				} catch (Exception e) {
					log.error("", e);
				}
			}
		}

		return object;
	}

	/**
	 * 将字节数组反序列化为对象
	 * 
	 * @param objectData
	 *            byte[] 字节数组。
	 * @return Object 对象。
	 * @throws SerializableException
	 *             反序列化错。
	 */
	public static Object getObject(byte[] objectData)
			throws SerializableException {
		if (objectData == null) {
			// Unlike the stream variant, a null array is rejected with an exception instead of
			// returning null.
			throw new IllegalArgumentException("The byte[] must not be null");
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(objectData);
		return SerializableUtil.getObject(bais);
	}
	
	
	/**
	 * Shared by every FST call; registerClass(Event.class) gives Event a compact registered
	 * encoding, and setForceSerializable(true) allows writing objects that do not implement
	 * Serializable.
	 */
	private static final FSTConfiguration configuration = FSTConfiguration.createDefaultConfiguration();
	static {
		configuration.registerClass(Event.class);
		configuration.setForceSerializable(true);
	}
	
	public static byte[] fstSerialize(Object obj) {
		return configuration.asByteArray(obj);
	}
	
	public static Object fstDeserialize(byte[] data) {
		try {
			return configuration.asObject(data);
		} catch (Throwable t) {
			if (log.isDebugEnabled()) {
				log.debug("fst反序列化出错 ["+t.getLocalizedMessage()+"]", t);
			}
			return null;
		}
	}
	
	public static String fstSerializeToString(Object obj) {
		try {
			// ISO-8859-1 maps each byte 0 to 255 to exactly one char, so fstDeserializeFromString
			// gets back the same bytes; a multi-byte charset would corrupt them.
			return new String(configuration.asByteArray(obj), "ISO-8859-1");
		} catch (Throwable t) {
			log.error("序列化出错", t);
			return null;
		}
	}
	
	public static Object fstDeserializeFromString(String text) {
		if (text == null) {
			return null;
		}
		
		try {
			// Must use the same charset as fstSerializeToString to restore the original bytes.
			return configuration.asObject(text.getBytes("ISO-8859-1"));
		} catch (Throwable t) {
			if (log.isDebugEnabled()) {
				log.debug("反序列化出错", t);
			}
			return null;
		}
	}
}
