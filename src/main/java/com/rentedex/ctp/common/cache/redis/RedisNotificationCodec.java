package com.rentedex.ctp.common.cache.redis;

import com.rentedex.ctp.util.SerializableUtil;

import io.lettuce.core.codec.RedisCodec;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Lettuce codec of the cluster notification channel (RedisHandler): keys are UTF-8 text, values RedisNotification objects in FST form (SerializableUtil).
 */
public class RedisNotificationCodec implements RedisCodec<String, RedisNotification> {

	@Override
	public String decodeKey(ByteBuffer bytes) {
		return StandardCharsets.UTF_8.decode(bytes).toString();
	}

	@Override
	public RedisNotification decodeValue(ByteBuffer bytes) {
		byte[] data = new byte[bytes.remaining()];
		bytes.get(data);
		return (RedisNotification) SerializableUtil.fstDeserialize(data);
	}

	@Override
	public ByteBuffer encodeKey(String key) {
		return ByteBuffer.wrap(key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public ByteBuffer encodeValue(RedisNotification value) {
		return ByteBuffer.wrap(SerializableUtil.fstSerialize(value));
	}
}
