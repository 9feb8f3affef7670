package com.rentedex.ctp.util.uuidlong.worker;

import java.util.UUID;

import com.rentedex.ctp.util.uuidlong.UUIDLongGenerator;

/**
 * 由 java.util.UUID（随机，122 位）折成的 long 型 id：两半异或。不依赖时钟与节点号，可正可负。
 */
public class StandardUUIDLongGenerator implements UUIDLongGenerator {

	private static long next() {
		UUID u = UUID.randomUUID();
		return u.getMostSignificantBits() ^ u.getLeastSignificantBits();
	}

	@Override
	public long getID() {
		long id;
		do {
			id = next();
		} while (id == 0L || id == Long.MIN_VALUE);
		return id;
	}

	/** 正的 id */
	public static long absLongUUID() {
		long id;
		do {
			id = next() & Long.MAX_VALUE;
		} while (id == 0L);
		return id;
	}

	/** 负的 id */
	public static long negativeLongUUID() {
		long id;
		do {
			id = next() | Long.MIN_VALUE;
		} while (id == Long.MIN_VALUE);
		return id;
	}

	/** 随机 id 不含时间、节点信息，只能给出数值本身 */
	@Override
	public String parseID(long uid) {
		return "{\"UID\":\"" + uid + "\",\"generator\":\"standard\"}";
	}
}
