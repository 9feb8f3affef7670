package com.rentedex.ctp.portal.expansion;

import java.util.List;
import java.util.Map;

/**此扩展点提供插入jsp标签的方式
 * @see   AbstractExpandJspForHomePage
 */
public interface ExpandJspForHomePage {
	/**首页引入js css
	 * <link rel="stylesheet" href="${path}/apps_res/edoc/css/docIndex.css?V=${v3x:resSuffix()}" type="text/css" />
	 */
	public List<String> expandJspForHomePage(Map param);
}
