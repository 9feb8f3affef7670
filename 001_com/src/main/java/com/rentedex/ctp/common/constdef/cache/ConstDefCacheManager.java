/*
 * Caches named constant definitions in memory and computes each one's value, either as its literal
 * definition or as a script result over other constants referenced with "$name". Startup loads
 * every definition from the `constDefManager` bean, computes values, and records which constants
 * reference which. The add, delete and modify handlers keep `cacheMap` and `refRecord` in step and
 * enforce the rules checked by `validateFormat`: existing references, and at most one level of
 * referencing. Values are computed lazily; a blank cached value is recomputed on the next
 * `getConstDefValue`. A lazily created singleton runs the startup load on first access.
 */
package com.rentedex.ctp.common.constdef.cache;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constdef.exception.ConstDefException;
import com.rentedex.ctp.common.constdef.manager.ConstDefManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.constdef.ConstDef;
import com.rentedex.ctp.common.script.ScriptEvaluator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

/**
 * 常量缓存管理(配置管理器)
 */
public class ConstDefCacheManager implements IConstDefModifyListener, IConstDefCacheManager {

    private static final Log log = CtpLogFactory.getLog(ConstDefCacheManager.class);

    /**
     * Set only after a load fully succeeds; after a failure it stays false, so a later call
     * reloads.
     */
    private AtomicBoolean inited = new AtomicBoolean(Boolean.FALSE);
    private ConcurrentHashMap<String, ConstDef> cacheMap = new ConcurrentHashMap<String, ConstDef>();
    /**
     * Filled through addReferBy(referencedKey, referringKey), matching how the parsed references
     * are registered below.
     */
    private ConstDefReferRecord refRecord = new ConstDefReferRecord();

    @Override
    public void onSystemStartup() {
        if (!inited.get()) {
            log.debug("ConstDefCacheManager initCacheOnSystemStartup start.");
            try {
                ConstDefManager manager = (ConstDefManager)AppContext.getBeanWithoutCache("constDefManager");

                List<ConstDef> list = manager.getAll();
                for (ConstDef def : list) {
                    // Every definition is cached before any value is computed, so a referenced key
                    // can be looked up whatever order `getAll` returns.
                    cacheMap.put(def.getConstKey(), def);
                }

                // 计算常量值
                for (ConstDef def : cacheMap.values()) {
                    // Referenced constants are computed on demand through `getConstDefValue`,
                    // which also stores their values.
                    String constValue = computeConstValue(def);
                    def.setConstValue(constValue);
                }

                // 记录引用关系
                for (ConstDef def : cacheMap.values()) {
                    Set<String> refers = parserRefKey(def.getConstDefine());
                    for (String ref : refers) {
                        refRecord.addReferBy(ref, def.getConstKey());
                    }
                }
                inited.set(Boolean.TRUE);
            } catch (Exception e) {
                // A partially filled `cacheMap` is left in place when the load fails.
                log.error("ConstDefCache initCacheOnSystemStartup Error: ", e);
            }
            log.debug("ConstDefCacheManager initCacheOnSystemStartup finish.");
        }
    }

    @Override
    public void onAdd(ConstDef def) throws ConstDefException {
        // Validation runs before the duplicate-key check, so a malformed definition reports its
        // format error first.
        validateFormat(def);

        String key = def.getConstKey();
        if (cacheMap.containsKey(def.getConstKey())) {
            throw new ConstDefException("操作失败, 键已存在, " + key );
        } else {
            // No value is computed here; `getConstDefValue` computes it on the first read because
            // it starts blank.
            cacheMap.put(key, def);
            Set<String> refers = parserRefKey(def.getConstDefine());
            for (String ref : refers) {
                refRecord.addReferBy(ref, def.getConstKey());
            }
        }

        log.debug("constDef Added : " + def.toString());
    }


    @Override
    public void onDelete(ConstDef def) throws ConstDefException {
        String key = def.getConstKey();
        if (!cacheMap.containsKey(key)) {
            throw new ConstDefException("操作失败, 键不存在, " + key);
        } else {
            // A constant still referenced by others cannot be removed, keeping every stored
            // reference resolvable.
            if (refRecord.hasReferBy(key)){
                throw new ConstDefException("操作失败, 常量还有引用");
            }
            cacheMap.remove(key);
            refRecord.deleteKey(key);
        }

        log.debug("constDef Deleted : " + def.toString());
    }

    @Override
    public void onModify(ConstDef def) throws ConstDefException {
        String key = def.getConstKey();
        if (!cacheMap.containsKey(key)) {
            throw new ConstDefException("操作失败, 键不存在, " + key );
        }

        /**
         * 1. 需校验 key\define 是否有效
         * 2. 需维护 reference 引用映射
         */
        validateFormat(def);
        // If B is defined as "$A", A's new definition may not contain references, since B would
        // then reach through A to a second level.
        if (refRecord.hasReferBy(key) && !parserRefKey(def.getConstDefine()).isEmpty()) {
            throw new ConstDefException("操作失败, 暂不支持, 不支持多级常量引用");
        }

        /** 找到该常量的引用者，需要清空这些常量的值 */
        ConstDef oldDef = cacheMap.get(key);
        Set<String> oldRefBys = refRecord.getReferBys(oldDef.getConstKey());
        for (String ref : oldRefBys) {
            refRecord.removeReferBy(ref, key);
        }
        // Clearing the referrers' cached values makes their next `getConstDefValue` recompute from
        // the new definition.
        for (String k : oldRefBys) {
            cacheMap.get(k).setConstValue(null);
        }

        /** 删除原常量对其它常量的引用关系 */
        Set<String> oldRefs = parserRefKey(oldDef.getConstDefine());
        for (String refby : oldRefs) {
            refRecord.removeReferBy(refby, key);
        }
        /** 重新计算新常量引用映射 */
        for(String s :parserRefKey(def.getConstDefine())){
            refRecord.addReferBy(s, def.getConstKey());
        }

        /** 更新新定义 */
        cacheMap.put(key, def);

        log.debug("constDef Modified : " + def.toString());
    }

    @Override
    public String getConstDefValue(String constKey) {
        // Unknown keys yield an empty string, never null.
        String value = "";
        ConstDef def = cacheMap.get(constKey);
        if (def != null) {
            // A blank value is treated as not yet computed. The failure text is not blank, so it
            // stays cached until `onModify` clears it.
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

    /**
     * 计算ConstDef的Value
     * @param def
     * @return
     */
    private String computeConstValue(ConstDef def){
        String constDefine = def.getConstDefine();
        String constValue = "";
        if (constDefine.contains("$")) { // 代表有常量引用
            try {
                // Starts as the failure text; a definition containing "$" whose type is neither
                // "3" nor "4" returns this text.
                Object result = "表达式计算异常";
                /** 计算出常量所有引用的值、存入表达式上下文 */
                Set<String> refs = parserRefKey(constDefine);
                if (def.getConstType().equals("4")) { // 字符串类型, 只计算字符串表达式
                    Map<String, Object> context = new HashMap<String, Object>();
                    for (String ref : refs) {
                        // String-type definitions see each referenced value as text, keyed by the
                        // bare name.
                        context.put(ref, getConstDefValue(ref));
                    }
                    result = ScriptEvaluator.getInstance().evalString(constDefine, context);
                } else if (def.getConstType().equals("3")) { // 表达式, 只计算表达式
                    Map<String, Object> context = new HashMap<String, Object>();
                    for (String ref : refs) {
                        ConstDef r = cacheMap.get(ref);
                        String value = getConstDefValue(ref);
                        Object valueObj = value;
                        // Number-type references are parsed to Double ("3.5" becomes 3.5);
                        // unparsable text throws and ends in the failure text.
                        if (r.getConstType().equals("1")) { // 1:数字
                            valueObj = Double.parseDouble(value);
                        } else if (r.getConstType().equals("2")) { // 2:字符串
                        }
                        // Expression-type context keys keep the "$" prefix, matching how the names
                        // appear in the definition.
                        context.put("$" + ref, valueObj);
                    }
                    /** 执行表达式计算 */
                    result = ScriptEvaluator.getInstance().eval(constDefine, context);
                }
                constValue = result.toString();
            } catch (Exception e) {
                log.error(e);
                // Any exception while computing, including a missing reference, yields the failure
                // text instead of propagating.
                constValue = "表达式计算异常";
            }
        } else {
            constValue = constDefine;
        }
        return constValue;
    }

    private Set<String> parserRefKey(String constDefine) {
        Set<String> refs = new HashSet<String>();
        try {
            _parserRefKey(constDefine, 0, refs);
        } catch (Exception e) {
            // Errors are only logged, and the references found so far are returned; a null
            // definition gives an empty set.
            log.error(e);
        }
        return refs;
    }

    /**
     * 获取常量引用 $KEY ：所有key值，都用 $ 标记，为满足字符串类型的表达式，
     * 需要将key与其它字符串隔开，所以规定表达式中的key后面，最好加一个 空格 或者使用下一个 $ 始结符
     */
    private void _parserRefKey(String constDefine, int fromIndex,
                               Set<String> refs) {
        if (fromIndex > constDefine.length()) {
            return;
        }
        // 标记开始位置
        int startIndex = constDefine.indexOf("$", fromIndex);
        if (startIndex == -1 || startIndex == (constDefine.length())) {
            return;
        }
        // 标记结束位置
        int endIndex = constDefine.indexOf(" ", startIndex + 1);
        int nextDollar = constDefine.indexOf("$", startIndex + 1);
        if (endIndex == -1 || (nextDollar != -1 && nextDollar < endIndex)) {
            endIndex = nextDollar;
            if (endIndex == -1) {
                endIndex = constDefine.length();
            }
        }
        // 截取key
        String key = constDefine.substring(startIndex + 1, endIndex);
        refs.add(key);
        if (endIndex < constDefine.length()) {
            // Recurses from the end of the name just taken, once per "$", until the text is used
            // up.
            _parserRefKey(constDefine, endIndex, refs);
        }
    }

    /**
     * 值（定义）校验
     * 1. 常量值Key不合法
     * 2. 指定的表达式定义不合法
     * 3. 依赖的常量引不存在
     */
    @Override
    public void validateFormat(ConstDef def) throws ConstDefException {
        String key = def.getConstKey();
        String define = def.getConstDefine();

        if (StringUtils.isBlank(key)) {
            throw new ConstDefException("操作失败, 键不符合格式, 键不能为空");
        }
        // Keys cannot contain a space or "$" because the parser ends a referenced name at either
        // character.
        if (key.contains(" ")) {
            throw new ConstDefException("操作失败, 键不符合格式, 键不能包含空格 " + key);
        }
        if (key.contains("$")) {
            throw new ConstDefException("操作失败, 键不符合格式, 键不能包含$ " + key);
        }

        if (StringUtils.isBlank(define)) {
            throw new ConstDefException("操作失败, 定义不符合格式, 定义不能为空");
        }
        // Every referenced name must already be cached.
        if (refKeyNotExist(define)) {
            throw new ConstDefException("操作失败, 常量引用不存在");
        }
        // Only one level is allowed: a constant may reference only constants whose own definitions
        // hold no references.
        if (refKeyMultiLevel(define)) {
            throw new ConstDefException("操作失败, 暂不支持, 不支持多级常量引用");
        }
    }

    /**
     * 值（定义）校验 - 2. 依赖的常量引不存在, 当前常量引用了其它未定义的常量
     */
    private boolean refKeyNotExist(String define) {
        Set<String> keys = parserRefKey(define);
        for (String k : keys) {
            if (!cacheMap.containsKey(k)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 值（定义）校验 - 3. 依赖的常量引用多级关系，当前常量引用了其它常量且其它常量也有引用
     */
    private boolean refKeyMultiLevel(String define) {
        boolean isMultLevel = false;
        Set<String> keys = parserRefKey(define);
        for (String k : keys) {
            if (!cacheMap.containsKey(k)) {
                // Missing names can be skipped because `validateFormat` runs `refKeyNotExist`
                // first and would already have thrown.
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

    private ConstDefCacheManager() {

    }

    /**
     * Synchronized so concurrent first calls create one instance; the first call also performs the
     * full startup load.
     */
    public static synchronized ConstDefCacheManager getInstance() {
        if (instance == null) {
            instance = new ConstDefCacheManager();
            log.debug("init constdef ====>>>>> ");
            instance.onSystemStartup();
        }
        return instance;
    }

}
