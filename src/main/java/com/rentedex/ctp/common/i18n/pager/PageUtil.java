/*
 * Static helpers that filter, sort and cut pages from in-memory lists, either of ResourceInfo or
 * of per-locale maps of ResourceInfo. Predicates built by the newResourceInfoPredicate_ methods
 * feed the select methods. Comparators feed the sort methods, which reorder the list in place.
 * updatePager or updatePageParameter record the list size, and limitDataList then returns the
 * slice for the current page. No state is held between calls; every method works only on its
 * arguments.
 */
package com.rentedex.ctp.common.i18n.pager;

import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.util.FlipInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

public class PageUtil {

	/***********************************************************************
	 * Predicate
	 ***********************************************************************/
	public static List<ResourceInfo> selectDataList(List<ResourceInfo> dataList, Predicate predicate) {
		// The cast relies on CollectionUtils.select returning a List; a null result is replaced by
		// an empty list so callers always get something to iterate.
		List<ResourceInfo> select = (List<ResourceInfo>) CollectionUtils.select(dataList, predicate);
		if (select == null) {
			select = new ArrayList<ResourceInfo>();
		}

		return select;
	}

	/**
	 * Same as selectDataList, for lists of per-locale maps.
	 */
	public static List<Map<Locale, ResourceInfo>> selectDataList4Key(List<Map<Locale, ResourceInfo>> dataList,
			Predicate<Map<Locale, ResourceInfo>> predicate) {
		List<Map<Locale, ResourceInfo>> select = (List<Map<Locale, ResourceInfo>>) CollectionUtils.select(dataList,
				predicate);
		if (select == null) {
			select = new ArrayList<Map<Locale, ResourceInfo>>();
		}

		return select;
	}

	/***********************************************************************
	 * Pager
	 ***********************************************************************/
	public static void updatePager(List<ResourceInfo> dataList, FlipInfo flipInfo) {
		if (flipInfo == null) {
			flipInfo = new FlipInfo();
		}
		// Only the total is recorded; page and size on flipInfo stay as they were.
		flipInfo.setTotal(dataList.size());
	}

	/**
	 * Pages are 1-based: with 25 items, size 10 and page 3, start 20 and end 30 clamp to 20..25,
	 * giving five items, while page 4 clamps both to 25 and yields an empty list. Page 0 makes
	 * start negative and subList throws IndexOutOfBoundsException. The result is a view backed by
	 * dataList, so a change to either shows in the other.
	 */
	public static List<ResourceInfo> limitDataList(FlipInfo flipInfo, List<ResourceInfo> dataList) {
		int start = (flipInfo.getPage() - 1) * flipInfo.getSize();
		int end = start + flipInfo.getSize();
		int size = dataList.size();
		start = start > size ? size : start;
		end = end > size ? size : end;
		return dataList.subList(start, end);
	}

	public static void updatePageParameter(List<?> dataList, PageParameter parameter) {
		if (parameter == null) {
			parameter = new PageParameter();
		}
		// The page count below uses this total and the page size already on the parameter.
		parameter.setTotalSize(dataList.size());
		// For example, 25 items with page size 10 give (25 - 1) / 10 + 1 = 3. A page size of 0 throws
		// ArithmeticException.
		parameter.setTotalPage((parameter.getTotalSize() - 1) / parameter.getPageSize() + 1);
	}

	/**
	 * Same clamping as the FlipInfo version, reading curPage and pageSize from the parameter.
	 */
	public static List<ResourceInfo> limitDataList(PageParameter parameter, List<ResourceInfo> dataList) {

		int start = (parameter.getCurPage() - 1) * parameter.getPageSize();
		int end = start + parameter.getPageSize();

		int size = dataList.size();
		start = start > size ? size : start;
		end = end > size ? size : end;
		return dataList.subList(start, end);
	}

	/**
	 * Cuts pages from the per-locale map list in the same way, also returning a backed view.
	 */
	public static List<Map<Locale, ResourceInfo>> limitDataList4Key(PageParameter parameter,
			List<Map<Locale, ResourceInfo>> infos) {

		int start = (parameter.getCurPage() - 1) * parameter.getPageSize();
		int end = start + parameter.getPageSize();

		int size = infos.size();
		start = start > size ? size : start;
		end = end > size ? size : end;
		return infos.subList(start, end);
	}

	/***********************************************************************
	 * Sort
	 ***********************************************************************/
	public static void sortDataList(List<ResourceInfo> dataList) {
		// Sorts in place by key, with null items or null keys first.
		Collections.sort(dataList, newResourceInfoComparator());
	}

	public static void sortDataList4Key(List<Map<Locale, ResourceInfo>> dataList) {
		Collections.sort(dataList, newResourceInfoComparator4Key());
	}

	/***********************************************************************
	 * NEW PREDICATE
	 ***********************************************************************/
	public static Predicate newResourceInfoPredicate_Key(final String key) {
		// Exact, case-sensitive key match. This and the other Object predicates cast each non-null
		// item to ResourceInfo, so any other element type throws ClassCastException; null items
		// never pass.
		Predicate predicate = new Predicate() {
			@Override
			public boolean evaluate(Object item) {
				boolean pass = false;
				if (item != null) {
					ResourceInfo info = (ResourceInfo) item;
					if (info.getKey() != null && info.getKey().equals(key)) {
						pass = true;
					}
				}

				return pass;
			}
		};
		return predicate;
	}

	public static Predicate newResourceInfoPredicate_Value(final String value) {
		// Substring match: passes when the stored value contains the argument anywhere.
		Predicate predicate = new Predicate() {
			@Override
			public boolean evaluate(Object item) {
				boolean pass = false;
				if (item != null) {
					ResourceInfo info = (ResourceInfo) item;
					if (info.getValue() != null && info.getValue().contains(value)) {
						pass = true;
					}
				}

				return pass;
			}
		};
		return predicate;
	}

	public static Predicate newResourceInfoPredicate_Path(final String relativePath) {
		// Prefix match on the relative path, so the argument a/b passes both a/b/c and a/bc.
		Predicate predicate = new Predicate() {
			@Override
			public boolean evaluate(Object item) {
				boolean pass = false;
				if (item != null) {
					ResourceInfo info = (ResourceInfo) item;
					if (info.getRelativePath() != null && info.getRelativePath().startsWith(relativePath)) {
						pass = true;
					}
				}

				return pass;
			}
		};
		return predicate;
	}

	public static Predicate newResourceInfoPredicate_LevelType(final String levelType) {
		// Exact level-type match.
		Predicate predicate = new Predicate() {
			@Override
			public boolean evaluate(Object item) {
				boolean pass = false;
				if (item != null) {
					ResourceInfo info = (ResourceInfo) item;
					if (info.getLevelType() != null && info.getLevelType().equals(levelType)) {
						pass = true;
					}
				}

				return pass;
			}
		};
		return predicate;
	}

	public static Predicate<Map<Locale, ResourceInfo>> newResourceInfoPredicate_LevelType4Key(final String levelType) {
		// Judges the whole map by the first value its values() iterator yields; null or empty maps
		// fail.
		Predicate<Map<Locale, ResourceInfo>> predicate = new Predicate<Map<Locale, ResourceInfo>>() {

			@Override
			public boolean evaluate(Map<Locale, ResourceInfo> item) {
				boolean pass = false;
				if (item != null && item.size() > 0) {
					Collection<ResourceInfo> values = item.values();
					ResourceInfo info = values.iterator().next();
					if (info.getLevelType() != null && info.getLevelType().equals(levelType)) {
						pass = true;
					}
				}

				return pass;
			}

		};
		return predicate;
	}

	public static Predicate newResourceInfoPredicate_All() {
		// Passes every non-null item, so selecting with it only drops nulls.
		Predicate predicate = new Predicate() {
			@Override
			public boolean evaluate(Object item) {
				boolean pass = false;
				if (item != null) {
					pass = true;
				}

				return pass;
			}
		};
		return predicate;
	}

	public static Comparator<ResourceInfo> newResourceInfoComparator() {
		Comparator<ResourceInfo> comparator = new Comparator<ResourceInfo>() {
			@Override
			public int compare(ResourceInfo left, ResourceInfo right) {

				// Items or keys that are null sort before all others and are equal to each other.
				if (left == null || left.getKey() == null) {
					return (right == null || right.getKey() == null) ? 0 : -1;
				} else if (right == null || right.getKey() == null) {
					return 1;
				} else {
					// Two non-null keys fall back to the keys' own compareTo order.
					return left.getKey().compareTo(right.getKey());
				}
			}
		};

		return comparator;
	}

	public static Comparator<Map<Locale, ResourceInfo>> newResourceInfoComparator4Key() {
		Comparator<Map<Locale, ResourceInfo>> comparator = new Comparator<Map<Locale, ResourceInfo>>() {
			@Override
			public int compare(Map<Locale, ResourceInfo> leftMap, Map<Locale, ResourceInfo> rightMap) {

				ResourceInfo left = null;
				ResourceInfo right = null;

				// An empty map leaves its side null, which sorts before all others.
				Collection<ResourceInfo> lefts = leftMap.values();
				if (lefts.size() > 0) {
					left = lefts.iterator().next();
				}

				Collection<ResourceInfo> rights = rightMap.values();
				if (rights.size() > 0) {
					right = rights.iterator().next();
				}
				// From here the ordering rule is the same as in newResourceInfoComparator.
				if (left == null || left.getKey() == null) {
					return (right == null || right.getKey() == null) ? 0 : -1;
				} else if (right == null || right.getKey() == null) {
					return 1;
				} else {
					return left.getKey().compareTo(right.getKey());
				}
			}
		};

		return comparator;
	}
}
