/*
 * Provides the filter, count, sort and slice steps that the resource queries chain over lists of
 * ResourceInfo. Predicates built here go to Commons Collections select, which returns a new
 * filtered list. updatePageParameter records totals, sortDataList orders by key in place, and
 * limitDataList returns the slice for the current page. Counting and slicing each come in two
 * variants, one for PageParameter and one for FlipInfo.
 */
package com.rentedex.ctp.common.i18n.pager;

import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.util.FlipInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public class PageUtil {

	public static List<ResourceInfo> selectDataList(final List<ResourceInfo> dataList, final Predicate predicate) {
		// The input list is left unchanged, and the cast relies on select returning a List.
		List<ResourceInfo> selectedDataList = (List<ResourceInfo>) CollectionUtils.select(dataList, predicate);
		if (selectedDataList == null) {
			selectedDataList = new ArrayList<ResourceInfo>();
		}
		return selectedDataList;
	}

	public static void updatePager(final List<ResourceInfo> dataList, FlipInfo flipInfo) {
		// A null flipInfo is replaced by a local one, so the caller receives no total.
		if (flipInfo == null) {
			flipInfo = new FlipInfo();
		}

		flipInfo.setTotal(dataList.size());
	}

	/**
	 * Pages start at 1. Both bounds are clamped to the list size, so a page past the end is empty:
	 * with 7 entries and size 5, page 2 gives indexes 5 to 7 and page 3 gives 7 to 7. The result
	 * is a subList view backed by dataList.
	 */
	public static List<ResourceInfo> limitDataList(FlipInfo flipInfo, final List<ResourceInfo> dataList) {
		int beginIndex = (flipInfo.getPage() - 1) * flipInfo.getSize();
		int endIndex = beginIndex + flipInfo.getSize();
		int size = dataList.size();
		beginIndex = (beginIndex > size) ? size : beginIndex;
		endIndex = (endIndex > size) ? size : endIndex;
		return dataList.subList(beginIndex, endIndex);
	}

	/**
	 * Integer division rounded up, so 25 entries at 10 per page give 3 pages, and 20 entries
	 * give 2. pageSize must be nonzero.
	 */
	public static void updatePageParameter(final List<ResourceInfo> dataList, PageParameter parameter) {
		if (parameter == null) {
			// A null parameter is replaced by a local one the caller never sees.
			parameter = new PageParameter();
		}

		parameter.setTotalSize(dataList.size());
		parameter.setTotalPage(parameter.getTotalSize() / parameter.getPageSize()
				+ (parameter.getTotalSize() % parameter.getPageSize() == 0 ? 0 : 1));
	}

	/**
	 * Same slicing as the FlipInfo variant using curPage and pageSize; a curPage below 1 gives a
	 * negative start, which subList rejects.
	 */
	public static List<ResourceInfo> limitDataList(PageParameter parameter, final List<ResourceInfo> dataList) {
		int beginIndex = (parameter.getCurPage() - 1) * parameter.getPageSize();
		int endIndex = beginIndex + parameter.getPageSize();
		int size = dataList.size();
		beginIndex = (beginIndex > size) ? size : beginIndex;
		endIndex = (endIndex > size) ? size : endIndex;
		return dataList.subList(beginIndex, endIndex);
	}

	public static void sortDataList(List<ResourceInfo> dataList) {
		// Sorts the given list in place, so it must be modifiable.
		Collections.sort(dataList, newResourceInfoComparator());
	}

	/**
	 * Exact, case-sensitive key equality; null elements and entries with a null key never match.
	 */
	public static Predicate newResourceInfoPredicate_Key(String key) {
		Predicate p = new Predicate() {
			@Override
			public boolean evaluate(Object object) {
				boolean returnVal = false;

				if (object != null) {
					ResourceInfo resNode = (ResourceInfo) object;
					if (resNode.getKey() != null && resNode.getKey().equals(key)) {
						returnVal = true;
					} else {
						returnVal = false;
					}
				}
				return returnVal;
			}
		};

		return p;
	}

	public static Predicate newResourceInfoPredicate_Value(String value) {
		Predicate p = new Predicate() {
			@Override
			public boolean evaluate(Object object) {
				boolean returnVal = false;

				if (object != null) {
					ResourceInfo resNode = (ResourceInfo) object;
					// Substring test, so an empty value matches every entry with a non-null value.
					if (resNode.getValue() != null && resNode.getValue().contains(value)) {
						returnVal = true;
					} else {
						returnVal = false;
					}
				}
				return returnVal;
			}
		};

		return p;
	}

	public static Predicate newResourceInfoPredicate_Path(String relativePath) {
		Predicate p = new Predicate() {
			@Override
			public boolean evaluate(Object object) {
				boolean returnVal = false;

				if (object != null) {
					ResourceInfo resNode = (ResourceInfo) object;
					// Prefix test, so "a/b" matches paths "a/b" and "a/bc/x".
					if (resNode.getRelativePath() != null && resNode.getRelativePath().startsWith(relativePath)) {
						returnVal = true;
					} else {
						returnVal = false;
					}
				}
				return returnVal;
			}
		};

		return p;
	}

	public static Predicate newResourceInfoPredicate_LevelType(String levelType) {
		Predicate p = new Predicate() {
			@Override
			public boolean evaluate(Object object) {
				boolean returnVal = false;

				if (object != null) {
					ResourceInfo resNode = (ResourceInfo) object;
					// Exact equality; a null levelType argument matches nothing, since
					// equals(null) is false.
					if (resNode.getLevelType() != null && resNode.getLevelType().equals(levelType)) {
						returnVal = true;
					} else {
						returnVal = false;
					}
				}
				return returnVal;
			}
		};

		return p;
	}

	/**
	 * Accepts any non-null element.
	 */
	public static Predicate newResourceInfoPredicate_All() {
		Predicate p = new Predicate() {
			@Override
			public boolean evaluate(Object object) {
				boolean returnVal = false;

				if (object != null) {
					returnVal = true;
				}
				return returnVal;
			}
		};

		return p;
	}

	/**
	 * Orders by key with String.compareTo, ascending and case-sensitive. Null entries and null
	 * keys sort before all others and are equal to each other.
	 */
	public static Comparator<ResourceInfo> newResourceInfoComparator() {
		Comparator<ResourceInfo> comparator = new Comparator<ResourceInfo>() {
			@Override
			public int compare(ResourceInfo o1, ResourceInfo o2) {
				String k1 = (o1 == null) ? null : o1.getKey();
				String k2 = (o2 == null) ? null : o2.getKey();
				if (k1 != null && k2 != null) {
					return k1.compareTo(k2);
				} else {
					return (k1 == null) ? ((k2 == null) ? 0 : -1) : 1;
				}
			}
		};

		return comparator;
	}

}
