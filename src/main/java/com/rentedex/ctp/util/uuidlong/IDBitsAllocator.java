/*
 * Packs a 64-bit long id from a sign bit fixed at 0 and four parts, high to low: a millisecond
 * delta, a data-center id, a worker id and a sequence. The constructor checks that the widths add
 * up to 64 and precomputes each part's maximum and left shift. allocate then shifts and ORs the
 * parts with these values. The getters expose the layout, so other code can build or split ids the
 * same way.
 */
package com.rentedex.ctp.util.uuidlong;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.commons.lang.time.DateUtils;
import org.springframework.util.Assert;

/**
 * 
 * @Description: 分配符号位、timestamp、dataCenterId、workId、sequence等位数到最终64位数据.
 *
 */
public class IDBitsAllocator {

	// 完整的64比特
	public final static int TOTAL_BITS = 1 << 6;

	// 符号位位数 默认 1 正数
	private int signBits = 1;

	// 时间戳要用的值位数
	private final int timestampBits;

	// 数据中心要用的值位数
	private final int dataCenterIdBits;

	// 工作中心要用的值位数
	private final int workerIdBits;

	// 序列号要用的值位数
	private final int sequenceBits;

	/**
	 * 时间戳迭代最大差值
	 */
	private final long maxDeltaMilliSeconds;

	/**
	 * 数据中心 最大值
	 */
	private final long maxDataCenterId;

	/**
	 * 工作号最大值
	 */
	private final long maxWorkerId;

	/**
	 * 最大序列号
	 */
	private final long maxSequence;

	/**
	 * 最大ID
	 */
	private final long maxId;

	/**
	 * 时间戳位移量
	 */
	private final int timestampShift;

	/**
	 * 数据中心ID位移量
	 */
	private final int dataCenterIdShift;

	/**
	 * 工作号位移量
	 */
	private final int workerIdShift;

	public IDBitsAllocator(int timestampBits, int dataCenterIdBits, int workerIdBits, int sequenceBits) {
		// 分配使用，计算总位数必须等于64位
		int allocateTotalBits = signBits + timestampBits + dataCenterIdBits + workerIdBits + sequenceBits;
		// The sign bit counts as one, so widths 48, 2, 7, 6 give 1+48+2+7+6 = 64 and pass; any
		// other sum makes Spring's Assert throw IllegalArgumentException.
		Assert.isTrue(allocateTotalBits == TOTAL_BITS, "allocate not enough 64 bits");

		this.timestampBits = timestampBits;
		this.dataCenterIdBits = dataCenterIdBits;
		this.workerIdBits = workerIdBits;
		this.sequenceBits = sequenceBits;

		// 每部分占用最大值
		this.maxDeltaMilliSeconds = ~(-1L << timestampBits);
		this.maxDataCenterId = ~(-1L << dataCenterIdBits);
		this.maxWorkerId = ~(-1L << workerIdBits);
		this.maxSequence = ~(-1L << sequenceBits);
		this.maxId = Long.MAX_VALUE;

		// 每部分向左的位移
		this.timestampShift = dataCenterIdBits + workerIdBits + sequenceBits;
		this.dataCenterIdShift = workerIdBits + sequenceBits;
		this.workerIdShift = sequenceBits;
	}

	public long allocate(long deltaMilliSeconds, long dataCenterId, long workerId, long sequence) {
		// Parts are ORed in as given, so dataCenterId, workerId and sequence must already be
		// within their getMax values or they spill into neighbouring fields.
		long uuidLong = (deltaMilliSeconds << timestampShift) | (dataCenterId << dataCenterIdShift) | (workerId << workerIdShift) | sequence;
		// A delta wider than timestampBits would reach the sign bit or lose high bits, so it is
		// rejected; with 48 bits the limit is 2^48 - 1 ms.
		if (deltaMilliSeconds > maxDeltaMilliSeconds || uuidLong > maxId) {
			throw new IDGenerateException("%s超过该位数%s最大整数值，需升级UUILong发号生成器", uuidLong, TOTAL_BITS);
		}
		return uuidLong;
	}
	
	public int getSignBits() {
		return signBits;
	}

	public int getTimestampBits() {
		return timestampBits;
	}

	public int getDataCenterIdBits() {
		return dataCenterIdBits;
	}

	public int getWorkerIdBits() {
		return workerIdBits;
	}

	public int getSequenceBits() {
		return sequenceBits;
	}

	public long getMaxDeltaMilliSeconds() {
		return maxDeltaMilliSeconds;
	}

	public long getMaxWorkerId() {
		return maxWorkerId;
	}

	public long getMaxSequence() {
		return maxSequence;
	}

	public int getTimestampShift() {
		return timestampShift;
	}

	public int getDataCenterIdShift() {
		return dataCenterIdShift;
	}

	public int getWorkerIdShift() {
		return workerIdShift;
	}

	public long getMaxDataCenterId() {
		return maxDataCenterId;
	}

	public long getMaxId() {
		return maxId;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

	
	
	/**
	 * Prints sample ids for a few deltas, with every other part at its maximum (3, 127, 63).
	 */
	public static void main(String[] args) throws ParseException {
		
		IDBitsAllocator idBitsAllocator = new IDBitsAllocator(48, 2, 7, 6);
		
		long startTime = DateUtils.parseDate("2019-05-13 08:00:00", new String[] { "yyyy-MM-dd HH:mm:ss" }).getTime();
		System.out.println("startTime = "+startTime);
		
		long maxTime = DateUtils.parseDate("2049-04-01 10:32:00", new String[] { "yyyy-MM-dd HH:mm:ss" }).getTime();
		
		Date today = new Date();
		
		Date deltaToday = DateUtils.addHours(today, 1);
		
		long endTime = today.getTime();
		
		long delta = endTime - startTime;
		
		long deltaHour =deltaToday.getTime() - startTime;
		
		System.out.println("id = "+idBitsAllocator.getMaxSequence());
		
		long minId = idBitsAllocator.allocate(delta, 3l,127l,63l);
		
		long maxId = idBitsAllocator.allocate(deltaHour, 3l,127l,63l);
		
		System.out.println("minId = "+minId+", len = "+(""+minId).length());
		System.out.println("maxId = "+maxId+", len = "+(""+maxId).length());
		
		System.out.println("maxId - minId= "+(maxId - minId));
		long maxDelta = maxTime - startTime;
		System.out.println("maxDelta = "+maxDelta);
		long endId = idBitsAllocator.allocate(maxDelta, 3l,127l,63l);
		System.out.println("endId= "+endId+" ,len= "+(""+endId).length());
		
		System.out.println("allMaxId= 1");
		System.out.println("allMaxId= "+Long.MAX_VALUE);
		
		
		
		
		//最大到序列位
		long sequence = 63l;
		
		long sequenceMask = 63l;
		
		// Masking the incremented sequence with 63 wraps it from 63 back to 0 instead of carrying
		// into the worker-id bits.
		sequence =  (sequence + 1) & sequenceMask;
		
		System.out.println("sequence= "+sequence);
		
		
		
	}
}
