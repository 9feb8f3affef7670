/*
 * Sorts portal navigation entries by their sort value, but first pins three kinds of entry to the
 * front. The resolved name 个人空间 gets -3. Names containing 单位门户 or 单位空间 get -2 and are renamed
 * 单位门户. Names containing 组织门户 or 组织空间 get -1 and are renamed 组织门户.
 */
package com.rentedex.ctp.portal.util;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.portal.nav.bo.PortalNavBo;

import java.util.Comparator;

public class G6PortalNavCmparator implements Comparator<PortalNavBo> {
	@Override
	public int compare(PortalNavBo o1, PortalNavBo o2) {
		String name1 = ResourceUtil.getString(o1.getNavName());
		String name2 = ResourceUtil.getString(o2.getNavName());
		if ("个人空间".equals(name1)) {
			o1.setSort(-3);
		}
		if ("个人空间".equals(name2)) {
			o2.setSort(-3);
		}
		if(name1.contains("单位门户")||name1.contains("单位空间")){
			o1.setNavName("单位门户");
			o1.setSort(-2);
		}
		if(name2.contains("单位门户")||name2.contains("单位空间")){
			o2.setNavName("单位门户");
			o2.setSort(-2);
		}
		if(name1.contains("组织门户")||name1.contains("组织空间")){
			o1.setNavName("组织门户");
			o1.setSort(-1);
		}
		if(name2.contains("组织门户")||name2.contains("组织空间")){
			o2.setNavName("组织门户");
			o2.setSort(-1);
		}
		// The beans are changed in place, so the forced sort and name stay after sorting. For
		// example, -3 for 个人空间 minus -1 for 组织门户 gives -2, so 个人空间 comes first.
		return o1.getSort()-o2.getSort();
	}
}
