/*
 * Sends one call to several named JMTimeObject windows and carries call tags per thread. Windows
 * must be registered with newTimeObj before any call starts. startCallInfo merges tags staged by
 * setPreTags on the current thread, registers the single JMCallingObj with every window and leaves
 * it in the thread slot so replaceTag can edit its tags. endCallInfo then clears the slot and ends
 * the call in every window. The one thread slot holds either a staged String[] or the active
 * JMCallingObj.
 */
package com.rentedex.ctp.monitor.perf.jdbcmonitor;

import java.util.Arrays;
import java.util.HashMap;

import org.songjian.utils.ArrayUtils;
import org.songjian.utils.ExceptionUtils;
import org.songjian.utils.StringUtils;

public class JMTimeGroup {

	/**
	 * 时间分组
	 */
	private HashMap<String, JMTimeObject> fTimeHash = new HashMap<String, JMTimeObject>();

	public JMTimeGroup() {
		fThreadLocal = new ThreadLocal<Object>();
	}

	public final void newTimeObj(String aName, long aStep, int aCount) {
		JMTimeObject fTimeObject = new JMTimeObject(aStep, aCount);
		fTimeHash.put(aName, fTimeObject);
	}

	public final JMTimeObject getTimeObj(String aName) {
		return fTimeHash.get(aName);
	}

	/**
	 * 开始一个调用
	 * 
	 * @param aTags
	 *            调用的链标签
	 * @return 调用对象
	 */
	public final JMCallingObj startCallInfo(String... aTags) {
		ExceptionUtils.assertFormat(fTimeHash.size() > 0,
				"not found time object in list");
		// The merge also removes the thread slot, so staged tags apply to this one call only.
		String[] fTags = mergeThreadLoclTages(aTags);
		JMCallingObj result = JMTimeObject.newCallInfo(
				System.currentTimeMillis(), fTags);
		for (JMTimeObject fTimeObj : fTimeHash.values()) {
			fTimeObj.putStartCallInfo(result);
		}
		// Keeps the active call on the thread so replaceTag can reach it.
		fThreadLocal.set(result);
		return result;
	}

	/**
	 * Overlays non-blank staged tags onto aTags by position, and the result is as long as the
	 * longer array. Example: staged [A, null] with aTags [x, y, z] gives [A, y, z]; staged [null,
	 * B] with [x] gives [x, B].
	 */
	private final String[] mergeThreadLoclTages(String[] aTags) {
		String[] temp = null;
		Object fObj = fThreadLocal.get();
		fThreadLocal.remove();
		if (!(fObj instanceof String[])) {
			return aTags;
		}
		temp = (String[]) fObj;
		if (ArrayUtils.isBlankArray(temp)) {
			return aTags;
		}
		if (ArrayUtils.isBlankArray(aTags)) {
			return temp;
		}
		String[] result = null;
		if (temp.length > aTags.length) {
			result = Arrays.copyOf(aTags, temp.length);
		} else {
			result = Arrays.copyOf(aTags, aTags.length);
		}
		for (int i = 0; i < temp.length; i++) {
			String fItem = temp[i];
			if (StringUtils.isBlank(fItem)) {
				continue;
			}
			result[i] = fItem;
		}

		return result;
	}

	/**
	 * 线程缓存,在同一个线程内的交叉调用的上级标签
	 */
	private ThreadLocal<Object> fThreadLocal;

	/**
	 * 设置调用的前置标签,作为后续的缓存
	 * 
	 * @param aIndex
	 *            标签位置
	 * @param aTag
	 *            标签内容
	 */
	public final void setPreTags(int aIndex, String aTag) {
		String[] fTemp = null;
		boolean fNew = false;
		// Grows the staged array to aIndex + 1 when it is too short, keeping earlier entries, and
		// writes in place otherwise; for example staged [A] with index 2 and C becomes [A, null,
		// C]. An active JMCallingObj in the slot is replaced by a new array.
		int fNewSize = aIndex + 1;
		Object fObj = fThreadLocal.get();
		if ((fObj instanceof String[]) == false) {
			fObj = null;
		}
		if (fObj == null) {
			fNew = true;
		} else {
			fTemp = (String[]) fObj;
			if (aIndex >= fTemp.length) {
				fNew = true;
			}
		}
		String[] fTags;
		if (fNew) {
			if (fTemp != null) {
				fTags = Arrays.copyOf(fTemp, fNewSize);
			} else {
				fTags = new String[fNewSize];
			}
		} else {
			fTags = (String[]) fObj;
		}
		fTags[aIndex] = aTag;
		if (fNew) {
			fThreadLocal.set(fTags);
		}
	}

	/**
	 * 替换线程上的Tag
	 * 
	 * @param aIndex
	 *            Tag位置(0为开始)
	 * @param aTag
	 *            代替之前的值
	 * @return 是否替换成功
	 */
	public final boolean replaceTag(int aIndex, String aTag) {
		// Edits only a call started on this thread and not yet ended. Index 0 is the bucket slot
		// JMTimeObject reserves, so the staged index i from setPreTags corresponds to index i + 1
		// here.
		Object fObj = fThreadLocal.get();
		if (fObj == null) {
			return false;
		}
		if ((fObj instanceof JMCallingObj) == false) {
			return false;
		}
		JMCallingObj fCallingObj = (JMCallingObj) fObj;
		String[] fTages = fCallingObj.getTages();
		if (ArrayUtils.isBlankArray(fTages)) {
			return false;
		}
		if (aIndex < fTages.length) {
			fTages[aIndex] = aTag;
			return true;
		}
		return false;
	}

	public final void endCallInfo(JMCallingObj aCallObj) {
		// Clears the thread slot first, so that even a failed assertion leaves no stale tags or
		// call on the thread.
		fThreadLocal.remove();
		ExceptionUtils.assertFormat(fTimeHash.size() > 0,
				"not found time object in list");
		for (JMTimeObject fTimeObj : fTimeHash.values()) {
			fTimeObj.endCallInfo(aCallObj);
		}

	}

}
