package com.rentedex.ctp.zk;

import java.nio.charset.StandardCharsets;

import org.I0Itec.zkclient.exception.ZkMarshallingError;
import org.I0Itec.zkclient.serialize.ZkSerializer;

/**
 * Node data of ZKConnection as text: written as UTF-8 (a value's toString), read back as a String.
 */
public class ZkStringSerializer implements ZkSerializer {

	@Override
	public byte[] serialize(Object data) throws ZkMarshallingError {
		return data == null ? null : data.toString().getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public Object deserialize(byte[] bytes) throws ZkMarshallingError {
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}
}
