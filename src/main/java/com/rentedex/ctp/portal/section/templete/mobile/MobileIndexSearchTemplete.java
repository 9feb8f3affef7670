/*
 * Holds the list of hot search words for this section and resolves to the fixed key
 * mIndexSearchTemplete, which differs from the class name.
 */
package com.rentedex.ctp.portal.section.templete.mobile;

import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动端首页搜索区域
 */
public class MobileIndexSearchTemplete extends BaseSectionTemplete {

	public List<String> getHotSearchWordList() {
		return hotSearchWordList;
	}

	public void setHotSearchWordList(List<String> hotSearchWordList) {
		this.hotSearchWordList = hotSearchWordList;
	}

	/**
	 * Starts as an empty mutable list, but the setter may replace it with null.
	 */
	private List<String> hotSearchWordList = new ArrayList<String>(); // 热门搜索词

	@Override
	public String getResolveFunction() {
		return "mIndexSearchTemplete";
	}

}
