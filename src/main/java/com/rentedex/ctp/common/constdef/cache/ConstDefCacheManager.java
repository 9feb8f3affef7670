/*
 * Caches shared constants in memory by key and tracks which constants reference which. The
 * singleton loads every definition on first use, computes values and records each "$" reference in
 * a ConstDefReferRecord. Reads compute a value lazily when the cached one is blank, evaluating
 * definitions that contain "$" through ScriptEvaluator. The add, modify and delete callbacks use
 * validateFormat and the reference record to keep a referenced constant from referencing another,
 * so evaluation stays one level deep.
 */
package com.rentedex.ctp.common.constdef.cache;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constdef.ConstDefConsts;
import com.rentedex.ctp.common.constdef.exception.ConstDefException;
import com.rentedex.ctp.common.constdef.manager.ConstDefManager;
import com.rentedex.ctp.common.po.constdef.ConstDef;
import com.rentedex.ctp.common.script.ScriptEvaluator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ConstDefCacheManager implements IConstDefModifyListener,IConstDefCacheManager{
	
	private static final Logger log = Logger.getLogger(ConstDefCacheManager.class);

	/**
	 * Set only after a startup load finishes without an exception, so a failed load leaves it
	 * false and a later onSystemStartup call loads again.
	 */
	private AtomicBoolean inited = new AtomicBoolean(Boolean.FALSE);

	/**
	 * Holds the ConstDef objects themselves; their constValue field is the cached result, set or
	 * cleared in place.
	 */
	private ConcurrentHashMap<String, ConstDef> cacheMap;
	
	/**
	 * Maps each referenced key to the keys whose definitions reference it; blocks deletes and
	 * drives invalidation on modify.
	 */
	private ConstDefReferRecord refRecord;
	
	private ConstDefCacheManager() {
		cacheMap = new ConcurrentHashMap<String, ConstDef>();
		refRecord = new ConstDefReferRecord();
	}
	
	@Override
	public void onSystemStartup() {
		if (!inited.get()) {
			log.debug("ConstDefCacheManager initCacheOnSystemStartup start.");
				try {

					ConstDefManager manager = (ConstDefManager)AppContext.getBeanWithoutCache("constDefManager");

					List<ConstDef> list = manager.getAll();
					
					// Every definition is stored before any value is computed, so
					// computeConstValue can resolve references from cacheMap whatever the
					// iteration order.
					for (ConstDef def : list) {
						cacheMap.put(def.getConstKey(), def);
					}
					
					for (ConstDef def : cacheMap.values()) {
						String constValue = computeConstValue(def);
						def.setConstValue(constValue);
					}
					
					//init key refer by
					for (ConstDef def : cacheMap.values()) {
						// For a definition "$X" under key C, C is recorded as a referer of X.
						Set<String> refers = parserRefKey(def.getConstDefine());
						for (String ref : refers) {
							refRecord.addReferBy(ref, def.getConstKey());
						}
					}
					
					inited.set(Boolean.TRUE);
					
				} catch (Exception e) {
					log.error("ConstDefCache initCacheOnSystemStartup Error: ", e);
				}
			log.debug("ConstDefCacheManager initCacheOnSystemStartup finish.");
		}
	}
	
	@Override
	public void onAdd(ConstDef def) throws ConstDefException {
		
		validateFormat(def);
		
		String key = def.getConstKey();
		// Validation runs before the duplicate check; the value is not computed here but on the
		// first getConstDefValue call if it is blank.
		if (cacheMap.containsKey(def.getConstKey())) {
			throw new ConstDefException("操作失败, 键已存在, " + key);
		}
		
		cacheMap.put(key, def);
		
		Set<String> refs = parserRefKey(def.getConstDefine());
		for (String ref : refs) {
			refRecord.addReferBy(ref, def.getConstKey());
		}
		
		log.debug("constDef Added : " +def.toString());
		
	}

	@Override
	public void onDelete(ConstDef def) throws ConstDefException {
		
		String key = def.getConstKey();
		if (!cacheMap.containsKey(key)) {
			throw new ConstDefException("操作失败, 键不存在, " + key);
		}
		
		// A constant still referenced by another cannot be removed.
		if (refRecord.hasReferBy(key)) {
			throw new ConstDefException("操作失败, 常量还有引用");
		}
		
		cacheMap.remove(key);
		refRecord.deleteKey(key);
		
		log.debug("constDef Deleted : " +def.toString());
		
	}
	
	@Override
	public void onModify(ConstDef def) throws ConstDefException {
		
		String key = def.getConstKey();
		if (!cacheMap.containsKey(key)) {
			throw new ConstDefException("操作失败, 键不存在, " + key);
		}
		
		validateFormat(def);
		// A constant that others reference may not gain references itself, or its referers would
		// become two levels deep.
		if (refRecord.hasReferBy(key) && !parserRefKey(def.getConstDefine()).isEmpty()) {
			throw new ConstDefException("操作失败, 暂不支持, 不支持多级常量引用");
		}

		ConstDef oldDef = cacheMap.get(key);
		
		//remove old refer
		Set<String> oldRefBys = refRecord.getReferBys(oldDef.getConstKey());
		// oldRefBys is the record's own set of keys referencing this key, not a copy.
		for (String ref : oldRefBys) {
			refRecord.removeReferBy(ref, key);
		}
		
		//令本键关联的键的值失效
		for (String k : oldRefBys) {
			// Clearing the referers' cached values makes getConstDefValue recompute them from the
			// new definition on their next read.
			cacheMap.get(k).setConstValue(null);
		}
		
		//remove old refer by me
		Set<String> oldRefs = parserRefKey(oldDef.getConstDefine());
		for (String refby : oldRefs) {
			refRecord.removeReferBy(refby, key);
		}
		
		//add new refer
		Set<String> newRefs = parserRefKey(def.getConstDefine());
		for (String s : newRefs) {
			refRecord.addReferBy(s, def.getConstKey());
		}
		
		cacheMap.put(key, def);
		
		log.debug("constDef Modified : " + def.toString());
	}
	
	@Override
	public String getConstDefValue(String constKey) {
		// An unknown key gives the empty string rather than null.
		String value = "";
		ConstDef def = cacheMap.get(constKey);
		if (def != null) {
			// Null or blank counts as not yet computed, which is how added and invalidated
			// constants get their values.
			if (StringUtils.isBlank(def.getConstValue())) {
				String constValue = computeConstValue(def);
				def.setConstValue(constValue);
			}
			
			value = def.getConstValue();
		}
		return value;
	}
	
	public ConstDef getConstDef(String constKey) {
		return cacheMap.get(constKey);
	}

	private String computeConstValue(ConstDef def) {
		
		String constDefine = def.getConstDefine();
		
		String constValue = "";
		
		// A definition without "$" is used verbatim as the value, whatever its type.
		if (constDefine.contains(ConstDefConsts.REF_PREFIX)) {//有引用, 则进行表达式计算
			try {
				
				Object result = "表达式计算异常";
				
				Set<String> refs = parserRefKey(constDefine);
				// A type other than "4" or "3" that contains "$" keeps the fixed error text as its
				// result.
				if(def.getConstType().equals(ConstDefConsts.CONSTDEF_TYPE_MICRO)) {
					
					Map<String, Object> context = new HashMap<String, Object>();
					for (String ref : refs) {
						context.put(ref, getConstDefValue(ref));
					}
					result = ScriptEvaluator.getInstance().evalString(constDefine, context);
					
				}else if(def.getConstType().equals(ConstDefConsts.CONSTDEF_TYPE_EXPRESSION)) {
					// Expression context keys keep the "$" prefix, matching how references appear
					// in the definition.
					Map<String, Object> context = new HashMap<String, Object>();
					for (String ref : refs) {
						ConstDef r = cacheMap.get(ref);
						
						String value = getConstDefValue(ref);
						Object valueObj = value;
						// Number-typed references are passed as Double, so "2" becomes 2.0; other
						// types stay String. A value that does not parse throws and the whole
						// result becomes the error text.
						if (r.getConstType().equals(ConstDefConsts.CONSTDEF_TYPE_NUMBER)) {
							valueObj = Double.parseDouble(value);
						} else if (r.getConstType().equals(ConstDefConsts.CONSTDEF_TYPE_STRING)) {
						}
						
						context.put(ConstDefConsts.REF_PREFIX + ref, valueObj);
					}
					result = ScriptEvaluator.getInstance().eval(constDefine, context);
				}
				
				constValue = result.toString();
			} catch (Exception e) {
				// Evaluation errors are logged and replaced by the fixed error text instead of
				// reaching the caller.
				log.error(e);
				constValue = "表达式计算异常";
			}
		} else {
			constValue = constDefine;
		}
		return constValue;
	}
	
	private Set<String> parserRefKey(String constDefine) {
		Set<String> refs = new HashSet<String>();
		// On a parse error the keys found so far are still returned.
		try {
			_parserRefKey(constDefine, 0, refs);
		} catch (Exception e) {
			log.error(e);
		}
		return refs;
	}
	
	/**
	 * A reference starts after "$" and ends at the next space or the next "$", whichever comes
	 * first, or at the end. For example, "$A + $B" gives {"A", "B"}.
	 */
	private void _parserRefKey(String constDefine, int fromIndex, Set<String> refs) {
		
		if (fromIndex > constDefine.length()) {
			return ;
		}
		
		int startIndex = constDefine.indexOf(ConstDefConsts.REF_PREFIX, fromIndex);
		if (startIndex != -1 && startIndex != constDefine.length()) {//定义中有引用, 则解析引用键
			
			// A key ends at the first space or next "$" after the prefix, or at the end: "$A$B+1"
			// gives "A" and "B+1", so operators need spaces around them. A trailing lone "$"
			// yields an empty key.
			int endIndex = constDefine.indexOf(" ", startIndex + 1);
			int nextRef = constDefine.indexOf(ConstDefConsts.REF_PREFIX, startIndex + 1);
			if (endIndex == -1 || (nextRef != -1 && nextRef < endIndex)) {
				endIndex = nextRef;//下一个引用符号在空格之前时, 以下一个引用符号结束
				if (endIndex == -1) {
					endIndex = constDefine.length();
				}
			}
			
			String key = constDefine.substring(startIndex + 1, endIndex);
			refs.add(key);
			
			// Parsing resumes at the delimiter itself, so a "$" there starts the next reference;
			// one recursion level per reference.
			if (endIndex < constDefine.length()) {//后面还有内容, 继续解析
				_parserRefKey(constDefine, endIndex, refs);
			} 
			
		} else {
			return ;
		}
	}

	@Override
	public void validateFormat(ConstDef def) throws ConstDefException {
		String key = def.getConstKey();
		
		String define = def.getConstDefine();
		
		// Checks stop at the first failure; in onAdd a self-reference fails the existence check
		// first, since the key is not yet cached.
		if (StringUtils.isBlank(key)) {//键不能为空
			throw new ConstDefException("操作失败, 键不符合格式, 键不能为空");
		}
		
		if (key.contains(" ")) {//键不能带空格
			throw new ConstDefException("操作失败, 键不符合格式, 键不能包含空格 " + key);
		}
		
		if (key.contains(ConstDefConsts.REF_PREFIX)) {//键不能包含引用符号
			throw new ConstDefException("操作失败, 键不符合格式, 键不能包含" + ConstDefConsts.REF_PREFIX + " " + key);
		}
		
		if (StringUtils.isBlank(define)) {
			throw new ConstDefException("操作失败, 定义不符合格式, 定义不能为空");
		}
		
		if (refKeyNotExist(define)) {
			throw new ConstDefException("操作失败, 常量引用不存在");
		}
		
		if (parserRefKey(define).contains(key)) {//不能引用自身
			throw new ConstDefException("操作失败, 常量不能引用自身");
		}
		
		// Rejects references to any constant whose own definition has references, keeping every
		// definition at most one level deep.
		if (refKeyMultiLevel(define)) {
			throw new ConstDefException("操作失败, 暂不支持, 不支持多级常量引用");
		}
		
	}
	
	private boolean refKeyNotExist(String define) {
		Set<String> keys = parserRefKey(define);
		for (String k : keys) {
			if (!cacheMap.containsKey(k)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean refKeyMultiLevel(String define) {
		boolean isMultLevel = false;
		Set<String> keys = parserRefKey(define);
		for (String k : keys) {
			// Missing keys were already rejected by refKeyNotExist in validateFormat.
			if (!cacheMap.containsKey(k)) {
				continue;
			}
			Set<String> refBys = parserRefKey(cacheMap.get(k).getConstDefine());
			if (!refBys.isEmpty()) {
				isMultLevel = true;
				break;
			}
			
		}
		return isMultLevel;
	}
	
	
	private static ConstDefCacheManager instance = null;
	
	/**
	 * Only the call that creates the instance runs onSystemStartup, which loads through the
	 * "constDefManager" bean from AppContext.
	 */
	public static synchronized ConstDefCacheManager getInstance() {
		if(instance == null){
			instance = new ConstDefCacheManager();
			log.debug("init constdef ====>>>>> ");
			instance.onSystemStartup();
		}
		return instance;
	}

}
