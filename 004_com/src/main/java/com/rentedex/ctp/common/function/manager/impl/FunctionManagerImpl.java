/*
 * Keeps a registry of annotated functions and their categories, answers lookups by category
 * pattern and by template code, and builds static-import text for scripts. init must run before
 * any lookup, because every query walks the list it stores. init also runs validation, which
 * checks for duplicate names and for category return-type mismatches and reports problems only
 * through the log. getFunctions joins the two lookups, and hasFunction and getFunctionReference
 * build on them.
 */
package com.rentedex.ctp.common.function.manager.impl;

import com.rentedex.ctp.common.function.CtpFunction;
import com.rentedex.ctp.common.function.CtpFunctionCategory;
import com.rentedex.ctp.common.function.manager.FunctionManager;
import com.rentedex.ctp.util.StringWildcardUtil;
import com.rentedex.v3x.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class FunctionManagerImpl  implements FunctionManager{
	private static final Logger logger = Logger.getLogger(FunctionManagerImpl.class);
	private List<CtpFunction> functions;
	private List<CtpFunctionCategory> categories;
	
	/* (non-Javadoc)
	 * @see com.rentedex.ctp.common.function.manager.FunctionManager#init(java.util.List, java.util.List)
	 */
	@Override
	public void init(List<CtpFunction> functions, List<CtpFunctionCategory> categories){
		this.functions = functions;
		this.categories = categories;
		// The boolean from validate is discarded, so invalid definitions still leave both lists
		// stored.
		validate();
	}
	/* (non-Javadoc)
	 * @see com.rentedex.ctp.common.function.manager.FunctionManager#getByCategory(java.lang.String)
	 */
	@Override
	public List<CtpFunction> getByCategory(String category){
		List<CtpFunction> result = new ArrayList<CtpFunction>();
		if (null == category) return result;
		// The request and each function's category are both comma-separated. A function is added
		// when any of its categories gets an index above -1 from matchOne against the requested
		// patterns, and the break stops it from being added twice.
		String[] categories = category.split(",");
		for(CtpFunction func:functions){
			String cate = func.getCategory();
			String[] cates = cate.split(",");
			for(String s:cates){
				if ( StringWildcardUtil.matchOne(s, categories)>-1){
					result.add(func);
					break;
				}
			}
		}
		return result;
	}
	/* (non-Javadoc)
	 * @see com.rentedex.ctp.common.function.manager.FunctionManager#getByTemplateCode(java.lang.String)
	 */
	@Override
	public List<CtpFunction> getByTemplateCode(String templateCode){
		List<CtpFunction> result = new ArrayList<CtpFunction>();
		if (null == templateCode) return result;
		// The whole template code is compared with equals and is not split on commas, so a
		// function with "F0001,W0002" matches only that exact string, not "F0001".
		for(CtpFunction func:functions){
			String cate = func.getTemplateCode();
			if ( templateCode.equals(cate)){
				result.add(func);
			}
		}
		return result;
	}
	/**
	 * 验证项目中是否存在函数重名，以及函数返回值类型是否符合分类要求
	 */
	public boolean validate(){
		boolean result = true;
		result = validateName();
		// validateCategories sits before the && so that it still runs, and logs its errors, when
		// the name check has already failed.
		result = validateCategories() && result;
		return result;
	}
	
	private boolean validateCategories() {
		boolean result = true;
		for(CtpFunctionCategory category: this.categories){
			List<CtpFunction> funcs = getByCategory(category.getName());
			for(CtpFunction func: funcs){
				Class returnType = category.getReturnType();
				if (returnType == null) continue;
				if (!func.getMethod().getReturnType().equals(returnType)){
					result = false;
					logger.error("函数"+func.getClassName()+"."+func.getMethodName()+"返回值类型错误:"+category.getName()+ "的返回值必须为"+category.getReturnType().getCanonicalName());
				}
			}
		}
		// Each mismatch is logged and makes this method return false.
		return result;
	}
	private boolean validateName() {
		boolean result = true;
		Map<String, CtpFunction> nameMap = new HashMap<String, CtpFunction>();
		for(CtpFunction func:functions){
			String aliases = func.getAliases();
			// A function without aliases is keyed by its method name, so it can collide with
			// another function's alias.
			if (Strings.isEmpty(aliases)){
				aliases = func.getMethodName();
			}
			if (nameMap.containsKey(aliases)){
				result = false;
				logger.error("函数定义错误，不允许重名:"+func.getClassName()+"与"+nameMap.get(aliases)+"的"+aliases);
			}
			// On a duplicate, the later function replaces the earlier one in the map, so a third
			// duplicate is reported against the second.
			nameMap.put(aliases, func);
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.rentedex.ctp.common.function.manager.FunctionManager#hasFunction(java.lang.String, java.lang.String)
	 */
	@Override
	public boolean hasFunction(String category, String templateCode) {
		List<CtpFunction> l = this.getByCategory(category);
		if ( l.size() > 0 ){
			return true;
		}
		// Template codes are consulted only when no function matched the category; a null category
		// gives an empty list and falls through to here.
		if ( templateCode != null ){
			l = this.getByTemplateCode(templateCode);
			if ( l.size() > 0 ){
				return true;
			}
			return false;
		}
		return false;
	}
	/* (non-Javadoc)
	 * @see com.rentedex.ctp.common.function.manager.FunctionManager#getFunctionReference(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public String getFunctionReference(String category, String templateCode, String script){
		if (Strings.isEmpty(script)){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		List<CtpFunction> functions = getFunctions(category, templateCode);
		for(CtpFunction func:functions){
			// This is a plain substring test on the method name, not the alias, so a script
			// containing "testUserX" also imports testUser. Statements are appended as "import
			// static pkg.Cls.testUser;" with no separator between them.
			if ( script.contains(func.getMethodName())){
				sb.append("import static ").append(func.getClassName()).append(".")
				.append(func.getMethodName());
				sb.append(";");
			}
		}
		return sb.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.rentedex.ctp.common.function.manager.FunctionManager#getFunctions(java.lang.String, java.lang.String)
	 */
	@Override
	public  List<CtpFunction> getFunctions(String category, String templateCode) {
		String cate = category;
		// A null category becomes the "*" pattern. Results are concatenated without removing
		// duplicates, so a function matched both by category and by template code appears twice.
		if (category == null) cate = "*"; 
		List<CtpFunction> functions = getByCategory(cate);
		functions.addAll(getByTemplateCode(templateCode));
		return functions;
	}


	
	
}
