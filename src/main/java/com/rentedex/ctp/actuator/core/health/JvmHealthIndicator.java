/*
 * Builds the JVM section of a health report from the platform management beans and Runtime.
 * doHealthCheck first adds a Runtime summary, then heap and non-heap totals from the MemoryMXBean,
 * then walks every memory pool and adds a sub-map for each pool whose name contains one of six
 * name fragments from Const.JvmHealthEnum. Each helper returns a new HashMap of string values
 * keyed by enum entries, with byte counts turned into whole kibibytes and ratios from
 * BigDecimalUtil.getPercent ending in a percent sign. Nothing is kept between checks, so every
 * call reads current values.
 */
package com.rentedex.ctp.actuator.core.health;

import com.rentedex.ctp.actuator.common.Const;
import com.rentedex.ctp.actuator.util.BigDecimalUtil;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JvmHealthIndicator extends AbstractHealthIndicator {

	/**
	 * Fills the builder passed in by the superclass; the three fixed details are added before the
	 * pool loop, so they appear even when no pool name matches any fragment.
	 */
	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		builder.withDetail(Const.JvmHealthEnum.JVM_Summarize.getKey(), jvmHealth())
				.withDetail(Const.JvmHealthEnum.Head_Heap.getKey(), headHeap())
				.withDetail(Const.JvmHealthEnum.Non_Head_Heap.getKey(), nonHeadHeap());

		// Pools are listed again on each check; with the null and empty test, a JVM that reports
		// no pools yields only the three fixed details.
		List<MemoryPoolMXBean> pools = ManagementFactory.getMemoryPoolMXBeans();

		if (pools != null && !pools.isEmpty()) {

			for (MemoryPoolMXBean pool : pools) {

				// The else-if chain gives each pool at most one detail, and the first fragment
				// found in the name wins, so the order of these tests decides the key when a name
				// contains more than one fragment; pools matching none are left out of the report.
				if (pool.getName().contains(Const.JvmHealthEnum.Code_Cache.getMsg())) {
					builder.withDetail(Const.JvmHealthEnum.Code_Cache.getKey(), codeCache(pool));
				} else if (pool.getName().contains(Const.JvmHealthEnum.Metaspace.getMsg())) {
					builder.withDetail(Const.JvmHealthEnum.Metaspace.getKey(), metaspace(pool));
				} else if (pool.getName().contains(Const.JvmHealthEnum.Compressed_Class_Space.getMsg())) {
					builder.withDetail(Const.JvmHealthEnum.Compressed_Class_Space.getKey(), compressedClassSpace(pool));
				} else if (pool.getName().contains(Const.JvmHealthEnum.Ps_Eden_Space.getMsg())) {
					builder.withDetail(Const.JvmHealthEnum.Ps_Eden_Space.getKey(), psEdenSpace(pool));
				} else if (pool.getName().contains(Const.JvmHealthEnum.Ps_Survivor_Space.getMsg())) {
					builder.withDetail(Const.JvmHealthEnum.Ps_Survivor_Space.getKey(), psSurvivorSpace(pool));
				} else if (pool.getName().contains(Const.JvmHealthEnum.Ps_Old_Gen.getMsg())) {
					builder.withDetail(Const.JvmHealthEnum.Ps_Old_Gen.getKey(), psOldGen(pool));
				}

			}

		}
	}

	/**
	 * Reports one pool as init, max, used, peak used and committed sizes plus two percentages; the
	 * pool helpers below repeat this seven-entry layout and differ only in their enum keys.
	 */
	private Map<String, Object> psOldGen(MemoryPoolMXBean pool) {
		Map<String, Object> psOldGenMap = new HashMap<String, Object>();

		// Integer division by 1024L runs before the empty-string concatenation turns the result
		// into text, so 1,536 bytes becomes "1" and anything under 1,024 bytes becomes "0".
		psOldGenMap.put(Const.JvmHealthEnum.Ps_Old_Gen_Init.getKey(), pool.getUsage().getInit() / 1024L + "");
		// MemoryUsage.getMax returns -1 when the pool has no defined maximum, and -1 / 1024L is 0
		// in Java, so such a pool shows a max of "0".
		psOldGenMap.put(Const.JvmHealthEnum.Ps_Old_Gen_Max.getKey(), pool.getUsage().getMax() / 1024L + "");
		// Each pool.getUsage() call takes a new usage snapshot, so the used, max and committed
		// figures in this map come from separate readings taken moments apart.
		psOldGenMap.put(Const.JvmHealthEnum.Ps_Old_Gen_Use.getKey(), pool.getUsage().getUsed() / 1024L + "");
		// getPeakUsage holds the highest usage since the JVM started or the peak was last reset,
		// not the current reading.
		psOldGenMap.put(Const.JvmHealthEnum.Ps_Old_Gen_Peak.getKey(), pool.getPeakUsage().getUsed() / 1024L + "");
		psOldGenMap.put(Const.JvmHealthEnum.Ps_Old_Gen_Committed.getKey(), pool.getUsage().getCommitted() / 1024L + "");
		// The usage ratio passes raw byte counts, not the kibibyte values above, to
		// BigDecimalUtil.getPercent, with used as the part and max as the whole.
		psOldGenMap.put(Const.JvmHealthEnum.Ps_Old_Gen_Use_Ratio.getKey(),
				BigDecimalUtil.getPercent(pool.getUsage().getUsed(), pool.getUsage().getMax()) + "%");
		// The peak ratio divides the historical peak by the current max, so it compares values
		// read at different times.
		psOldGenMap.put(Const.JvmHealthEnum.Ps_Old_Gen_Peak_Ratio.getKey(),
				BigDecimalUtil.getPercent(pool.getPeakUsage().getUsed(), pool.getUsage().getMax()) + "%");

		return psOldGenMap;
	}

	/**
	 * Same layout as psOldGen, applied to the pool matched by the Ps_Survivor_Space fragment.
	 */
	private Map<String, Object> psSurvivorSpace(MemoryPoolMXBean pool) {
		Map<String, Object> psSurvivorSpaceMap = new HashMap<String, Object>();

		psSurvivorSpaceMap.put(Const.JvmHealthEnum.Ps_Survivor_Space_Init.getKey(),
				pool.getUsage().getInit() / 1024L + "");
		psSurvivorSpaceMap.put(Const.JvmHealthEnum.Ps_Survivor_Space_Max.getKey(),
				pool.getUsage().getMax() / 1024L + "");
		psSurvivorSpaceMap.put(Const.JvmHealthEnum.Ps_Survivor_Space_Use.getKey(),
				pool.getUsage().getUsed() / 1024L + "");
		psSurvivorSpaceMap.put(Const.JvmHealthEnum.Ps_Survivor_Space_Peak.getKey(),
				pool.getPeakUsage().getUsed() / 1024L + "");
		psSurvivorSpaceMap.put(Const.JvmHealthEnum.Ps_Survivor_Space_Committed.getKey(),
				pool.getUsage().getCommitted() / 1024L + "");
		psSurvivorSpaceMap.put(Const.JvmHealthEnum.Ps_Survivor_Space_Use_Ratio.getKey(),
				BigDecimalUtil.getPercent(pool.getUsage().getUsed(), pool.getUsage().getMax()) + "%");
		psSurvivorSpaceMap.put(Const.JvmHealthEnum.Ps_Survivor_Space_Peak_Ratio.getKey(),
				BigDecimalUtil.getPercent(pool.getPeakUsage().getUsed(), pool.getUsage().getMax()) + "%");

		return psSurvivorSpaceMap;
	}

	/**
	 * Builds the Ps_Eden_Space sub-map in the same seven-entry form, keyed by the Ps_Eden_Space
	 * entries.
	 */
	private Map<String, Object> psEdenSpace(MemoryPoolMXBean pool) {

		Map<String, Object> psEdenSpaceSpaceMap = new HashMap<String, Object>();

		psEdenSpaceSpaceMap.put(Const.JvmHealthEnum.Ps_Eden_Space_Init.getKey(), pool.getUsage().getInit() / 1024L + "");
		psEdenSpaceSpaceMap.put(Const.JvmHealthEnum.Ps_Eden_Space_Max.getKey(), pool.getUsage().getMax() / 1024L + "");
		psEdenSpaceSpaceMap.put(Const.JvmHealthEnum.Ps_Eden_Space_Use.getKey(), pool.getUsage().getUsed() / 1024L + "");
		psEdenSpaceSpaceMap.put(Const.JvmHealthEnum.Ps_Eden_Space_Peak.getKey(), pool.getPeakUsage().getUsed() / 1024L + "");
		psEdenSpaceSpaceMap.put(Const.JvmHealthEnum.Ps_Eden_Space_Committed.getKey(), pool.getUsage().getCommitted() / 1024L + "");
		psEdenSpaceSpaceMap.put(Const.JvmHealthEnum.Ps_Eden_Space_Use_Ratio.getKey(),
				BigDecimalUtil.getPercent(pool.getUsage().getUsed(), pool.getUsage().getMax()) + "%");
		psEdenSpaceSpaceMap.put(Const.JvmHealthEnum.Ps_Eden_Space_Peak_Ratio.getKey(),
				BigDecimalUtil.getPercent(pool.getPeakUsage().getUsed(), pool.getUsage().getMax()) + "%");
		return psEdenSpaceSpaceMap;
	}

	/**
	 * Builds the Compressed_Class_Space sub-map in the same form, using the Compressed_Class_Space
	 * keys.
	 */
	private Map<String, Object> compressedClassSpace(MemoryPoolMXBean pool) {
		Map<String, Object> compressedClassSpaceMap = new HashMap<String, Object>();

		compressedClassSpaceMap.put(Const.JvmHealthEnum.Compressed_Class_Space_Init.getKey(),
				pool.getUsage().getInit() / 1024L + "");
		compressedClassSpaceMap.put(Const.JvmHealthEnum.Compressed_Class_Space_Max.getKey(),
				pool.getUsage().getMax() / 1024L + "");
		compressedClassSpaceMap.put(Const.JvmHealthEnum.Compressed_Class_Space_Use.getKey(),
				pool.getUsage().getUsed() / 1024L + "");
		compressedClassSpaceMap.put(Const.JvmHealthEnum.Compressed_Class_Space_Peak.getKey(),
				pool.getPeakUsage().getUsed() / 1024L + "");
		compressedClassSpaceMap.put(Const.JvmHealthEnum.Compressed_Class_Space_Committed.getKey(),
				pool.getUsage().getCommitted() / 1024L + "");
		compressedClassSpaceMap.put(Const.JvmHealthEnum.Compressed_Class_Space_Use_Ratio.getKey(),
				BigDecimalUtil.getPercent(pool.getUsage().getUsed(), pool.getUsage().getMax()) + "%");
		compressedClassSpaceMap.put(Const.JvmHealthEnum.Compressed_Class_Space_Peak_Ratio.getKey(),
				BigDecimalUtil.getPercent(pool.getPeakUsage().getUsed(), pool.getUsage().getMax()) + "%");
		return compressedClassSpaceMap;
	}

	/**
	 * Builds the Metaspace sub-map in the same form; if getMax is -1 here, the max entry reads "0"
	 * as traced in psOldGen.
	 */
	private Map<String, Object> metaspace(MemoryPoolMXBean pool) {
		Map<String, Object> metaspaceMap = new HashMap<String, Object>();
		metaspaceMap.put(Const.JvmHealthEnum.Metaspace_Init.getKey(), pool.getUsage().getInit() / 1024L + "");
		metaspaceMap.put(Const.JvmHealthEnum.Metaspace_Max.getKey(), pool.getUsage().getMax() / 1024L + "");
		metaspaceMap.put(Const.JvmHealthEnum.Metaspace_Use.getKey(), pool.getUsage().getUsed() / 1024L + "");
		metaspaceMap.put(Const.JvmHealthEnum.Metaspace_Peak.getKey(), pool.getPeakUsage().getUsed() / 1024L + "");
		metaspaceMap.put(Const.JvmHealthEnum.Metaspace_Committed.getKey(), pool.getUsage().getCommitted() / 1024L + "");
		metaspaceMap.put(Const.JvmHealthEnum.Metaspace_Use_Ratio.getKey(),
				BigDecimalUtil.getPercent(pool.getUsage().getUsed(), pool.getUsage().getMax()) + "%");
		metaspaceMap.put(Const.JvmHealthEnum.Metaspace_Peak_Ratio.getKey(),
				BigDecimalUtil.getPercent(pool.getPeakUsage().getUsed(), pool.getUsage().getMax()) + "%");

		return metaspaceMap;
	}

	/**
	 * Builds the Code_Cache sub-map with the same seven entries and kibibyte conversion as the
	 * other pool helpers.
	 */
	private Map<String, Object> codeCache(MemoryPoolMXBean pool) {
		Map<String, Object> codeCacheMap = new HashMap<String, Object>();
		codeCacheMap.put(Const.JvmHealthEnum.Code_Cache_Init.getKey(), pool.getUsage().getInit() / 1024L + "" + "");
		codeCacheMap.put(Const.JvmHealthEnum.Code_Cache_Max.getKey(), pool.getUsage().getMax() / 1024L + "");
		codeCacheMap.put(Const.JvmHealthEnum.Code_Cache_Use.getKey(), pool.getUsage().getUsed() / 1024L + "");
		codeCacheMap.put(Const.JvmHealthEnum.Code_Cache_Peak.getKey(), pool.getPeakUsage().getUsed() / 1024L + "");
		codeCacheMap.put(Const.JvmHealthEnum.Code_Cache_Committed.getKey(), pool.getUsage().getCommitted() / 1024L + "");
		codeCacheMap.put(Const.JvmHealthEnum.Code_Cache_Use_Ratio.getKey(),
				BigDecimalUtil.getPercent(pool.getUsage().getUsed(), pool.getUsage().getMax()) + "%");
		codeCacheMap.put(Const.JvmHealthEnum.Code_Cache_Peak_Ratio.getKey(),
				BigDecimalUtil.getPercent(pool.getPeakUsage().getUsed(), pool.getUsage().getMax()) + "%");
		return codeCacheMap;
	}

	/**
	 * Summarises the JVM through Runtime: totalMemory is the heap currently reserved and
	 * freeMemory the unused part of it, both converted to kibibytes.
	 */
	private Map<String, Object> jvmHealth() {
		Map<String, Object> jvmMap = new HashMap<String, Object>();
		Runtime r = Runtime.getRuntime();
		jvmMap.put(Const.JvmHealthEnum.Total_Memory.getKey(), r.totalMemory() / 1024L + "");
		jvmMap.put(Const.JvmHealthEnum.Free_Memory.getKey(), r.freeMemory() / 1024L + "");
		// The processor count is a plain count, so it is turned into text without the 1024
		// division.
		jvmMap.put(Const.JvmHealthEnum.Available_Processors.getKey(), r.availableProcessors() + "");
		return jvmMap;
	}

	/**
	 * Reads heap usage in a single getHeapMemoryUsage call, so unlike the pool helpers all figures
	 * here share one snapshot; there is no peak entry because MemoryUsage has no peak value.
	 */
	private Map<String, Object> headHeap() {
		Map<String, Object> headHeapMap = new HashMap<String, Object>();
		MemoryMXBean memory = ManagementFactory.getMemoryMXBean();
		MemoryUsage headMemory = memory.getHeapMemoryUsage();

		headHeapMap.put(Const.JvmHealthEnum.Head_Heap_Init.getKey(), headMemory.getInit() / 1024L + "");
		headHeapMap.put(Const.JvmHealthEnum.Head_Heap_Max.getKey(), headMemory.getMax() / 1024L + "");
		headHeapMap.put(Const.JvmHealthEnum.Head_Heap_Use.getKey(), headMemory.getUsed() / 1024L + "");
		headHeapMap.put(Const.JvmHealthEnum.Head_Heap_Committed.getKey(), headMemory.getCommitted() / 1024L + "");
		// The ratio uses raw bytes of used over max, and getMax can be -1 when no heap maximum is
		// defined.
		headHeapMap.put(Const.JvmHealthEnum.Head_Heap_Use_Ratio.getKey(),
				BigDecimalUtil.getPercent(headMemory.getUsed(), headMemory.getMax()) + "%");

		return headHeapMap;

	}

	/**
	 * Same as headHeap but for non-heap memory, again from one snapshot and with five entries.
	 */
	private Map<String, Object> nonHeadHeap() {
		Map<String, Object> nonHeadHeapMap = new HashMap<String, Object>();
		MemoryMXBean memory = ManagementFactory.getMemoryMXBean();
		MemoryUsage nonheadMemory = memory.getNonHeapMemoryUsage();

		nonHeadHeapMap.put(Const.JvmHealthEnum.Non_Head_Heap_Init.getKey(), nonheadMemory.getInit() / 1024L + "");
		// When the non-heap max is undefined, getMax gives -1, which becomes "0" after the
		// division.
		nonHeadHeapMap.put(Const.JvmHealthEnum.Non_Head_Heap_Max.getKey(), nonheadMemory.getMax() / 1024L + "");
		nonHeadHeapMap.put(Const.JvmHealthEnum.Non_Head_Heap_Use.getKey(), nonheadMemory.getUsed() / 1024L + "");
		nonHeadHeapMap.put(Const.JvmHealthEnum.Non_Head_Heap_Committed.getKey(), nonheadMemory.getCommitted() / 1024L + "");
		nonHeadHeapMap.put(Const.JvmHealthEnum.Non_Head_Heap_Use_Ratio.getKey(),
				BigDecimalUtil.getPercent(nonheadMemory.getUsed(), nonheadMemory.getMax()) + "%");

		return nonHeadHeapMap;
	}

}
