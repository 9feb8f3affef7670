package com.rentedex.ctp.common.cache.redis;

import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.util.SerializableUtil;

import io.lettuce.core.codec.RedisCodec;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Lettuce codec of the event stream (RedisHandler): keys are UTF-8 text, values Event objects in FST form (SerializableUtil).
 */
public class RedisRentedexEventCodec implements RedisCodec<String, Event> {

	@Override
	public String decodeKey(ByteBuffer bytes) {
		return StandardCharsets.UTF_8.decode(bytes).toString();
	}

	@Override
	public Event decodeValue(ByteBuffer bytes) {
		byte[] data = new byte[bytes.remaining()];
		bytes.get(data);
		return (Event) SerializableUtil.fstDeserialize(data);
	}

	@Override
	public ByteBuffer encodeKey(String key) {
		return ByteBuffer.wrap(key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public ByteBuffer encodeValue(Event value) {
		return ByteBuffer.wrap(SerializableUtil.fstSerialize(value));
	}
}
