/*
 * Contract for the function registry: init supplies the functions and categories, and callers then
 * look functions up by category or template code, test for any match, or build static-import text
 * for a script.
 */
package com.rentedex.ctp.common.function.manager;

import com.rentedex.ctp.common.function.CtpFunction;
import com.rentedex.ctp.common.function.CtpFunctionCategory;

import java.util.List;

public interface FunctionManager {
	
	void init(List<CtpFunction> functions, List<CtpFunctionCategory> categories);

	List<CtpFunction> getFunctions(String category, String templateCode);

	List<CtpFunction> getByCategory(String category);

	List<CtpFunction> getByTemplateCode(String templateCode);

	boolean hasFunction(String category, String templateCode);

	String getFunctionReference(String category, String templateCode,
			String script);

}
