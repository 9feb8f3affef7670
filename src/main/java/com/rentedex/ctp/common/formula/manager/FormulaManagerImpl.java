/*
 * Keeps every formula (constants, variables, Groovy and Java functions) in an in-memory CacheMap
 * keyed by id, built by initialize/initAll from the DAO rows plus the built-in
 * FormulaUtil.formulas list and then compiled through FormulaUtil. Queries such as findFormulas,
 * showFormulaList and getFormulaByType filter that cache, while the
 * getFunctions/getByCategory/getByTemplateCode family reads FormulaUtil.formulas directly.
 * saveFormula and saveConstantBatch first run validateFormula (edit rights, fixed name and data
 * type, unique name, type-specific validation), then saveFormula2DB, which writes through the DAO,
 * puts the result back in the cache and recompiles where needed. Edit rights come from
 * checkUpdateDataPriv, which compares the current user's role and account with the formula's
 * creator. initAll must run before any method that reads the cache.
 */
package com.rentedex.ctp.common.formula.manager;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.cglib.CglibCopier;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.formula.FormulaUtil;
import com.rentedex.ctp.common.formula.dao.FormulasDao;
import com.rentedex.ctp.common.formula.enums.CATEGORY;
import com.rentedex.ctp.common.formula.enums.DataType;
import com.rentedex.ctp.common.formula.enums.FormulaType;
import com.rentedex.ctp.common.formula.enums.State;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.formula.Formula;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.organization.OrgConstants.Role_NAME;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.script.ScriptException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 公式管理实现类
 */
@ProcessInDataSource(name = DataSourceName.BASE)
public class FormulaManagerImpl extends AbstractSystemInitializer implements FormulaManager {

    /**
     * Shared logger for lookup, compile and validation failures that are logged rather than
     * thrown.
     */
    private static final Log LOG           = LogFactory.getLog(FormulaManagerImpl.class);
    /**
     * Class-scoped cache factory; initAll uses it to create the "formulaCache" map.
     */
    private static final CacheAccessable cacheFactory = CacheFactory.getInstance(FormulaManagerImpl.class);
    protected FormulasDao            formulasDao;
    protected OrgManager             orgManager;
    /**
     * Formula cache keyed by id, created only in initAll and filled with DAO rows and built-in
     * functions; saveFormula2DB puts each saved formula here, so reads see saves without
     * reloading.
     */
    private CacheMap<Long, Formula> formulaCache;

    /**
     * @param orgManager
     *            the orgManager to set
     */
    public void setOrgManager(OrgManager orgManager) {
        // Injected dependency, used to resolve a creator id to a member and an account for
        // filtering, permission checks and display names.
        this.orgManager = orgManager;
    }

    public void setFormulasDao(FormulasDao formulasDao) {
        // Injected DAO used for the startup load, name-uniqueness lookups, cache misses and
        // inserts and updates.
        this.formulasDao = formulasDao;
    }

    /**
     * Filters the cache with the criteria in params. isAdd records whether any criterion group
     * accepted the formula. Without andFlag, one matching group is enough (OR). With andFlag, a
     * non-empty group that does not match skips the formula (AND). The result is sorted by
     * formulaName.
     */
    @CheckRoleAccess(roleTypes = {
            Role_NAME.GroupAdmin, Role_NAME.AccountAdministrator, Role_NAME.FormAdmin
    })
    public List<Formula> findFormulas(Map<String, Object> params) {
        FormulaType[] types = null;
        String name = null;
        Long accountId = null;
        String isLike = null;
        DataType[] datatypes = null;
        State[] state = null;
        CATEGORY[] category = null;
        boolean andFlag = false;
        String alias = null;

        // With null params every criterion stays null, so isAdd is never set and the method
        // returns an empty list.
        if (params != null) {
            // The values are cast directly: andFlag must be a Boolean and types, datatypes,
            // category and state must be arrays of those enums. accountId is parsed from its
            // toString, so both "1001" and 1001L work.
            andFlag = params.get("andFlag") == null ? false : (Boolean)params.get("andFlag");
            types = params.get("types") == null ? null : (FormulaType[])params.get("types");
            datatypes = params.get("datatypes") == null ? null : (DataType[])params.get("datatypes");
            category = params.get("category") == null ? null : (CATEGORY[])params.get("category");
            state = params.get("state") == null ? null : (State[])params.get("state");
            name = params.get("name") == null ? null : params.get("name").toString();
            alias = params.get("alias") == null ? null : params.get("alias").toString();
            isLike = params.get("isLike") == null ? null : params.get("isLike").toString();
            accountId = params.get("accountId") == null ? null :
                Long.valueOf(Long.parseLong(params.get("accountId").toString()));
        }
        User user = AppContext.getCurrentUser();
        List<Formula> list = new ArrayList<Formula>();
        // Every entry in the cache is considered; the loop body decides per formula and uses
        // continue to reject one outright.
        for (Long id : formulaCache.keySet()) {
            Formula formula = formulaCache.get(id);
            // 1、按创建人所在单位过滤
            int isAdd = 0;
            //集团管理员不按单位过滤
            if(accountId != null) {
                // The account stage runs only when accountId is given. A group admin accepts every
                // formula. A null creator counts as preset and is accepted. A preset (-1) formula
                // is accepted only if no type, name, data type or alias criterion is set, so
                // otherwise those groups decide.
                Long createId = formula.getCreator();
                if (user.isGroupAdmin()) {
                    isAdd = 1;
                } else if (null == createId) {//未设置创建人，按预设公式处理
                    isAdd = 1;
                    createId = -1L;
                } else if (-1L == createId.longValue()) {//预设公式
                    if (types == null && name == null && datatypes == null && alias == null) {//搜索条件为空，默认放回，否则需要检查
                        isAdd = 1;
                    }
                } else {
                    // A formula with any other creator survives only if that creator's member
                    // belongs to accountId; everything else is skipped with continue, whatever
                    // andFlag says.
                    V3xOrgMember member = null;
                    try {
                        // A lookup failure is only logged; member stays null, so the formula falls
                        // to the continue below and is dropped.
                        member = orgManager.getMemberById(createId);
                    } catch (BusinessException e) {
                        FormulaManagerImpl.LOG.error("查询公式创建人失败!" + e);
                    }
                    //只保留本单位人员创建的公式
                    if (null != member && member.getOrgAccountId().longValue() == accountId.longValue()) {
                        if (types == null && name == null && datatypes == null && alias == null) {
                            isAdd = 1;
                        }
                    } else {
                        continue;
                    }
                }
            }
            // 2、根据函数或者表达式类型过滤
            if (types != null) {
                // count becomes 1 on the first type in the array that matches the formula.
                int count = 0;
                for (FormulaType t : types) {
                    // 类型 集合包含 方法, 就要把 Groovy方法 + 变量 一起查询出来
                    if (t.getKey() == FormulaType.GroovyFunction.getKey()) {
                        if ((formula.getFormulaType().intValue() == FormulaType.GroovyFunction.getKey())
                            || (formula.getFormulaType().intValue() == FormulaType.Variable.getKey())) {
                            count = 1;
                            break;
                        }
                    }

                    if (formula.getFormulaType().intValue() == t.getKey()) {
                        count = 1;
                        break;
                    }
                }
                // isAdd is never reset to 0, so once any stage sets it the formula is added unless
                // an AND check later skips it.
                if (count == 1) {// 满足条件返回
                    isAdd = 1;
                }
                // 多条件判断 ，并的关系一个条件不满足 返回空
                if (andFlag) {
                    // In AND mode, failing this group rejects the formula even if the account
                    // stage or an earlier group already set isAdd.
                    if (count == 0) {
                        continue;
                    }
                }
            }
            // 3、根据数据类型过滤
            if (datatypes != null) {
                int count = 0;
                for (DataType d : datatypes) {
                    // A formula with a null dataType never matches any requested data type.
                    if (null != formula.getDataType()) {
                        if (formula.getDataType().intValue() == d.getKey()) {
                            count = 1;
                            break;
                        }
                    }
                }
                if (count == 1) {// 满足条件返回
                    isAdd = 1;
                }
                // 多条件判断 ，并的关系一个条件不满足 返回空
                if (andFlag) {
                    if (count == 0) {
                        continue;
                    }
                }
            }
            // 4、根据作用范围过滤
            if (category != null) {
                int count = 0;
                for (CATEGORY c : category) {
                    // As with data types, a null category matches no requested category.
                    if (null != formula.getCategory()) {
                        if (formula.getCategory().intValue() == c.getKey()) {
                            count = 1;
                            break;
                        }
                    }
                }
                if (count == 1) {// 满足条件返回
                    isAdd = 1;
                }
                // 多条件判断 ，并的关系一个条件不满足 返回空
                if (andFlag) {
                    if (count == 0) {
                        continue;
                    }
                }
            }
            // 5、根据状态过滤
            if (state != null) {
                int count = 0;
                for (State s : state) {
                    // A null state matches no requested state, so under andFlag a state filter
                    // drops such formulas.
                    if (null != formula.getState()) {
                        if (formula.getState().intValue() == s.getKey()) {
                            count = 1;
                            break;
                        }
                    }
                }
                if (count == 1) {// 满足条件返回
                    isAdd = 1;
                }

                // 多条件判断 ，并的关系一个条件不满足 返回空
                if (andFlag) {
                    if (count == 0) {
                        continue;
                    }
                }
            }
            // 6、根据名称(真实值)过滤
            if (null != name && !"".equals(name)) {
                // Names are compared case-insensitively. isLike null, "" or "0" means exact
                // equality; any other value means substring. For example, name "sum" with isLike
                // "1" matches "MonthSUM".
                int count = 0;
                if (isLike == null || "".equals(isLike) || "0".equals(isLike)) {
                    if (name.toUpperCase().equals(formula.getFormulaName().toUpperCase())) {
                        isAdd = 1;
                        count = 1;
                    }
                } else {
                    if (formula.getFormulaName().toUpperCase().indexOf(name.toUpperCase()) > -1) {
                        isAdd = 1;
                        count = 1;
                    }
                }
                if (andFlag) {
                    if (count == 0) {
                        continue;
                    }
                }
            }
            // 7、根据别名过滤
            if (null != alias && !"".equals(alias)) {
                int count = 0;
                // Alias matching is case-sensitive, unlike name matching. A formula with a null or
                // empty alias never matches an alias criterion.
                if (null != formula.getFormulaAlias() && !"".equals(formula.getFormulaAlias())) {
                    if (isLike == null || "".equals(isLike) || "0".equals(isLike)) {
                        if (alias.equals(formula.getFormulaAlias())) {
                            isAdd = 1;
                            count = 1;
                        }
                    } else {
                        if (formula.getFormulaAlias().indexOf(alias) > -1) {
                            isAdd = 1;
                            count = 1;
                        }
                    }
                }
                if (andFlag) {
                    if (count == 0) {
                        continue;
                    }
                }
            }
            // 最终 结果判断
            if (isAdd == 1) {
                // Reached only by formulas that passed every AND check and were accepted by at
                // least one stage.
                list.add(formula);
            }
        }

        if (list.size() > 0) {
            // Sorted by formulaName in String natural (case-sensitive) order. The alias-based sort
            // helper is used by other methods instead.
            Collections.sort(list, new Comparator<Formula>() {
                @Override
                public int compare(Formula o1, Formula o2) {
                    return o1.getFormulaName().compareTo(o2.getFormulaName());
                }
            });
        }
        return list;
    }

    @Override
    @CheckRoleAccess(roleTypes = {
            Role_NAME.GroupAdmin, Role_NAME.AccountAdministrator, Role_NAME.FormAdmin
    })
    public Formula getFormula(Long id) {
        // Tries the cache first and falls back to the DAO on a miss. A row read from the DAO is
        // not put into the cache.
        Formula f = formulaCache.get(id);
        return f != null ? f : this.formulasDao.getFormula(id);
    }

    @CheckRoleAccess(roleTypes = {
            Role_NAME.GroupAdmin, Role_NAME.AccountAdministrator, Role_NAME.FormAdmin
    })
    public Object checkLoadFormula(Long id) {
        // Returns the formula itself when the current user may edit it. Otherwise it returns a
        // two-entry map with modifyFlag false and the permission message, so the caller must check
        // which type came back.
        Formula formula = this.getFormula(id);

        try {
            this.checkUpdateDataPriv(formula);
        } catch (BusinessException e) {
            Map<String, Object> map = new HashMap<String, Object>(2);
            map.put("modifyFlag", false);
            map.put("msg", e.getMessage());
            return map;
        }
        return formula;
    }

    public Object getFormulaExpressionValueById(Long id) throws BusinessException {

        try {
            // An unknown id yields null. Otherwise FormulaUtil.getVar evaluates by formula name,
            // and any ScriptException is rethrown as a BusinessException carrying its message.
            Formula formula = this.getFormula(id);
            if (null == formula) {
                return null;
            }
            return FormulaUtil.getVar(formula.getFormulaName());
        } catch (ScriptException e) {
            throw new BusinessException(e.getMessage());
        }
    }

    public void initialize() {
        // Startup hook: a BusinessException from initAll is logged and not rethrown, so startup
        // continues.
        try {
            this.initAll();
        } catch (BusinessException e) {
            FormulaManagerImpl.LOG.error(e.getLocalizedMessage(), e);
        }
    }

    /**
     * 系统初始化时初始化 公式
     * 
     * @throws BusinessException
     */
    public void initAll() throws BusinessException {

        //初始化容器

        this.formulasDao.updateEnableState();
        // updateEnableState runs just before this, so the rows read below come after that update.
        // The cache map is created here, and later reads depend on it.
        formulaCache = FormulaManagerImpl.cacheFactory.createMap("formulaCache");

        // All DAO rows are loaded, then the built-in function list is appended to the same list. A
        // built-in whose id equals a row's id overwrites that row in the cache because it is put
        // later.
        List<Formula> list = this.formulasDao.getAllFornulaList(null, null);
        List<Formula> functions = FormulaUtil.formulas;

        list.addAll(functions);

        for (Formula po : list) {
            formulaCache.put(po.getId(), po);
        }
        // Compiles all cached formulas in one call, after the cache is complete.
        FormulaUtil.compileFormulas(formulaCache.values());
    }

    @CheckRoleAccess(roleTypes = {
            Role_NAME.GroupAdmin, Role_NAME.AccountAdministrator, Role_NAME.FormAdmin
    })
    public void saveFormula(Formula formula) throws BusinessException {
        // Validation must come first because saveFormula2DB performs no checks of its own.
        this.validateFormula(formula);
        this.saveFormula2DB(formula);
    }

    @CheckRoleAccess(roleTypes = {
            Role_NAME.GroupAdmin, Role_NAME.AccountAdministrator, Role_NAME.FormAdmin
    })
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void saveConstantBatch(String json) throws BusinessException {
        // Blank input and an empty or null parsed list return without doing anything. Otherwise
        // the batch runs in two phases: validate every row, then save the rows that passed.
        if (StringUtils.isBlank(json)) {
            return;
        }
        // The JSON is expected to be an array of objects, each parsed into a map of constant
        // fields.
        List<Map<String, Object>> formualList = (List<Map<String, Object>>)JSONUtil.parseJSONString(json);
        if ((null == formualList) || formualList.isEmpty()) {
            return;
        }
        List<Formula> saveFormualList = new ArrayList<Formula>();
        StringBuilder validateErrorInfo = new StringBuilder();
        int validatePassNum = 0;
        for (Map<String, Object> map : formualList) {
            Formula formula = new Formula();
            try {
                // Name, alias, dataType and expression are mandatory. A missing or blank one fails
                // only this row, and the catch below records the error.
                if ((null == map.get("formulaName")) || StringUtils.isBlank(map.get("formulaName").toString())
                    || (null == map.get("formulaAlias")) || StringUtils.isBlank(map.get("formulaAlias").toString())
                    || (null == map.get("dataType")) || StringUtils.isBlank(map.get("dataType").toString())
                    || (null == map.get("formulaExpression"))
                    || StringUtils.isBlank(map.get("formulaExpression").toString())) {
                    //非法数据(常量名称、别名、表达式、数据类型)
                    throw new BusinessException("非法数据(常量名称、别名、表达式、数据类型)");
                }
                // A creator of "-" is how showFormulaList displays preset formulas, so rows coming
                // back from that list with "-" are rejected as not editable.
                if ("-".equals(map.get("creator").toString())) {
                    throw new BusinessException("ctp.formulas.preset.noEdit");
                }
                // A missing id or "-1" leaves the id null, so saveFormula2DB treats the row as new
                // and assigns a fresh id.
                if ((null != map.get("id")) && !"-1".equals(map.get("id").toString())) {
                    formula.setId(Long.parseLong(map.get("id").toString()));
                }

                formula.setFormulaName(map.get("formulaName").toString().trim());
                formula.setFormulaAlias(map.get("formulaAlias").toString().trim());
                formula.setDescription(null == map.get("description") ? null : map.get("description").toString().trim());
                formula.setDataType(Integer.parseInt(map.get("dataType").toString()));
                // For constants the return type mirrors the data type. saveFormula2DB copies
                // returnType back into dataType, so the two stay equal.
                formula.setReturnType(formula.getDataType());
                formula.setState(Integer.parseInt(map.get("state").toString()));
                // Every batch row is stored as a Constant, whatever type the input claims.
                formula.setFormulaType(FormulaType.Constant.getKey());
                formula.setFormulaExpression(map.get("formulaExpression").toString().trim());
                // Runs the same checks as saveFormula: permission and immutable fields for
                // existing ids, a unique name, then constant validation.
                this.validateFormula(formula);
                ++validatePassNum;
                saveFormualList.add(formula);
            } catch (BusinessException e) {
                // Each failure adds "</br>", the name passed through Strings.toHTML, and the
                // message. Both catch blocks build the same text, so parse errors such as a
                // non-numeric dataType are reported the same way.
                validateErrorInfo.append("</br>"
                    + (null == map.get("formulaName") ? "" : Strings.toHTML(map.get("formulaName").toString()))
                    + e.getMessage());
            } catch (Exception e) {
                validateErrorInfo.append("</br>"
                    + (null == map.get("formulaName") ? "" : Strings.toHTML(map.get("formulaName").toString()))
                    + e.getMessage());
            }
        }
        if (validateErrorInfo.length() > 0) {
            // Any validation failure aborts the whole batch before anything is saved. For example,
            // 5 rows with 2 failing give the arguments 5 and 2, followed by the error details.
            throw new BusinessException(ResourceUtil.getString("ctp.formulas.error.batchValidate.result",
                formualList.size(), formualList.size() - validatePassNum) + validateErrorInfo.toString());
        }
        int saveSuccessNum = 0;
        StringBuilder saveErrorInfo = new StringBuilder();
        if ((null != saveFormualList) && !saveFormualList.isEmpty()) {
            for (Formula formula : saveFormualList) {
                try {
                    // Saves continue past individual failures. Because the method is NOT_SUPPORTED
                    // it runs outside any transaction, so the saves are not grouped into one
                    // transaction.
                    this.saveFormula2DB(formula);
                    ++saveSuccessNum;
                } catch (BusinessException e) {
                    saveErrorInfo.append("</br>" + Strings.toHTML(formula.getFormulaName().toString()) + e.getMessage());
                } catch (Exception e) {
                    saveErrorInfo.append("</br>" + Strings.toHTML(formula.getFormulaName().toString()) + e.getMessage());
                }
            }
        }
        if (saveErrorInfo.length() > 0) {
            // For example, 4 validated rows with 3 saved give the arguments 4, 3 and 1, then the
            // per-row errors.
            throw new BusinessException(ResourceUtil.getString("ctp.formulas.error.batchSave.result",
                saveFormualList.size(), saveSuccessNum, saveFormualList.size() - saveSuccessNum) + saveErrorInfo.toString());
        }
    }

    @CheckRoleAccess(roleTypes = {
            Role_NAME.GroupAdmin, Role_NAME.AccountAdministrator, Role_NAME.FormAdmin
    })
    public Map<Long, Boolean> hasFormulaByIds(String formulaIds) {
        // Takes a comma-separated id list. Blank tokens are skipped and non-numeric tokens are
        // logged and left out of the map. For example, "12, ,abc,15" yields keys 12 and 15 only.
        Map<Long, Boolean> map = new HashMap<Long, Boolean>();
        if (StringUtils.isNotBlank(formulaIds)) {
            String[] idArray = formulaIds.split(",");
            for (String idStr : idArray) {
                if (StringUtils.isBlank(idStr)) {
                    continue;
                }
                try {
                    long id = Long.parseLong(idStr.trim());
                    Formula formula = this.getFormula(id);
                    // An id maps to true only when the formula exists and its state equals
                    // State.Normal's ordinal; every other id maps to false.
                    if ((null != formula) && (State.Normal.ordinal() == formula.getState().intValue())) {
                        map.put(id, true);
                    } else {
                        map.put(id, false);
                    }
                } catch (NumberFormatException e) {
                    FormulaManagerImpl.LOG.error("判断公式是否在时出错，公式id不是整数：" + idStr);
                }
            }
        }
        return map;
    }

    @CheckRoleAccess(roleTypes = {
            Role_NAME.GroupAdmin, Role_NAME.AccountAdministrator, Role_NAME.FormAdmin
    })
    public List<Formula> getAllVariable() {
        // Asks for Variable and Constant formulas without accountId or andFlag, so only the type
        // group decides. The name-sorted result is then re-sorted by alias.
        FormulaType[] types = {
                FormulaType.Variable, FormulaType.Constant
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("types", types);
        List<Formula> list = this.findFormulas(params);
        this.sort(list);
        return list;
    }

    @CheckRoleAccess(roleTypes = {
            Role_NAME.GroupAdmin, Role_NAME.AccountAdministrator, Role_NAME.FormAdmin
    })
    public List<Formula> getFormulaByType(String returnTypes, String formulaTypes) {
        List<Formula> list = new ArrayList<Formula>();
        // Both parameter strings go through name2key, and an empty key set means "no restriction"
        // for that dimension.
        Set<Integer> rs = name2key(returnTypes);
        Set<Integer> fs = name2key(formulaTypes);
        for (Formula f : formulaCache.values()) {
            // For example, returnTypes null and formulaTypes naming one FormulaType gives every
            // cached formula of that type, whatever its return type.
            if (rs.contains(f.getReturnType()) || rs.size() == 0) {
                if (fs.contains(f.getFormulaType()) || fs.size() == 0) {
                    list.add(f);
                }
            }
        }
        this.sort(list);
		return list;
	}

    /**
     * Splits on commas and compares each token with the toString of every DataType and FormulaType
     * constant, adding the matching keys into one shared set. Tokens are not trimmed, unknown
     * tokens are ignored, and null gives an empty set.
     */
    private Set<Integer> name2key(String name) {
        Set<Integer> keys = new HashSet<Integer>();
        if (name != null) {
            String[] names = name.split(",");
            DataType[] datas = DataType.values();
            FormulaType[] types = FormulaType.values();
            for (String s : names) {
                for (DataType a : datas) {
                    if (a.toString().equals(s)) {
                        keys.add(a.getKey());
                    }
                }
                for (FormulaType f : types) {
                    if (f.toString().equals(s)) {
                        keys.add(f.getKey());
                    }
                }
            }
        }
        return keys;
    }

    /**
     * 验证公式合法性
     * 
     * @param formula
     * @return
     * @throws BusinessException
     */
    @CheckRoleAccess(roleTypes = {
            Role_NAME.GroupAdmin, Role_NAME.AccountAdministrator, Role_NAME.FormAdmin
    })
    public boolean validate(Formula formula, boolean isSave) throws BusinessException {

        //GroovyBean验证

        if ((FormulaType.GroovyFunction.getKey() == formula.getFormulaType().intValue())
            || (FormulaType.Variable.getKey() == formula.getFormulaType().intValue())) {
            // Groovy functions and variables are validated by evaluating their sample with an
            // empty context. Constants go to FormulaUtil.validateConstant. Any other type returns
            // false without further checks.
            return this.validate(formula, formula.getSample(), new HashMap<>(), isSave);
        }

        // 固定值验证
        if (FormulaType.Constant.getKey() == formula.getFormulaType().intValue()) {
            FormulaUtil.validateConstant(formula);
            return true;
        }
        return false;
    }

    /**
     * 校验公式表达式
     * 
     * @param expression
     * @return
     * @throws BusinessException
     */
    public boolean validate(Formula formula, String expression, @SuppressWarnings("rawtypes") Map context, boolean isSave)
            throws BusinessException {
        // Delegates to FormulaUtil.validate; isSave is passed through unchanged.
        return FormulaUtil.validate(formula, expression, context, isSave);
    }

    /**
     * 拼装查询条件
     */
    @SuppressWarnings("rawtypes")
    private Map<String, Object> getParams(Map params) {
        // Translates UI field names into findFormulas keys, skipping null and empty values. The
        // numeric type, data type and state strings are parsed with Integer.valueOf and turned
        // into one-element enum arrays.
        Map<String, Object> map = new HashMap<String, Object>();
        if (null != params.get("formulaName") && !"".equals(params.get("formulaName").toString())) {
            map.put("name", params.get("formulaName").toString());
        }
        if (null != params.get("formulaAlias") && !"".equals(params.get("formulaAlias").toString())) {
            map.put("alias", params.get("formulaAlias").toString());
        }
        if (null != params.get("formulaType") && !"".equals(params.get("formulaType").toString())) {
            FormulaType[] types = {
                FormulaType.getEnum(Integer.valueOf(params.get("formulaType").toString()))
            };
            map.put("types", types);
        } else {
            // With no formulaType given, the search is limited to Java functions, Groovy functions
            // and variables, so constants appear only when their type is asked for.
            FormulaType[] types = {
                    FormulaType.JavaFunction, FormulaType.GroovyFunction, FormulaType.Variable
            };
            map.put("types", types);
        }
        if (null != params.get("dataType") && !"".equals(params.get("dataType").toString())) {
            DataType[] datatypes = {
                DataType.getEnum(Integer.valueOf(params.get("dataType").toString()))
            };
            map.put("datatypes", datatypes);
        }
        if (null != params.get("state") && StringUtils.isNotBlank(params.get("state").toString())) {
            State[] state = {
                State.getEnum(Integer.valueOf(params.get("state").toString()))
            };
            map.put("state", state);
        }
        return map;
    }

    /**
     * 分页查询
     */
    @SuppressWarnings({
            "rawtypes", "unchecked"
    })
    @CheckRoleAccess(roleTypes = {
            Role_NAME.GroupAdmin, Role_NAME.AccountAdministrator, Role_NAME.FormAdmin
    })
    public FlipInfo showFormulaList(FlipInfo fi, Map params) throws BusinessException {
        // Admin list: the UI criteria are searched by substring, limited to the current account
        // and combined with AND. The result is paged in memory, and each row on the page becomes a
        // map with modifyFlag and a readable creator.
        Map<String, Object> map = this.getParams(params);

        // 相似查询
        map.put("isLike", "1");
        //按当前单位过滤
        map.put("accountId", AppContext.currentAccountId());
        //多条件查询后取交集
        map.put("andFlag", true);
        List<Formula> list = this.findFormulas(map);

        // 内存分页返回
        list = DBAgent.memoryPaging(list, fi);
        List<HashMap> rellist = new ArrayList<HashMap>();
        User user = AppContext.getCurrentUser();
        for (Object object : list) {
            HashMap m = new HashMap();
            ParamUtil.beanToMap((Formula)object, m, true);

            try {
                // modifyFlag is "1" when checkUpdateDataPriv accepts the current user and "0" when
                // it throws.
                this.checkUpdateDataPriv((Formula)object);
                m.put("modifyFlag", "1");
            } catch (BusinessException e) {
                m.put("modifyFlag", "0");
                e.printStackTrace();
            }
            // A null or empty creator becomes 0, which then goes through the member lookup below.
            long id = m.get("creator") == null ? 0
                    : Long.valueOf("".equals(m.get("creator").toString()) ? "0" : m.get("creator").toString()).longValue();

            // 内置公式的创建人就是 -1 , 未防止出现异常 做特殊处理
            if (id == -1) {
                // Preset formulas have creator -1 and are shown as "-". saveConstantBatch relies
                // on that marker to reject them.
                String creator = "-";
                m.put("creator", creator);
            } else {
                // 集团管理员 直接显示名比较即可
                if ((user.getId().longValue() == id) && user.isGroupAdmin()) {
                    m.put("creator", user.getName());
                    rellist.add(m);
                    continue;
                }
                // Other creators are shown as "accountName_memberName", or "-" when the member is
                // not found. A BusinessException from the lookup propagates to the caller.
                V3xOrgMember member = this.orgManager.getMemberById(id);
                if (member == null) {
                    m.put("creator", "-");
                } else {
                    V3xOrgAccount account = this.orgManager.getAccountById(member.getOrgAccountId());
                    m.put("creator", (account == null ? "" : account.getName()) + "_" + member.getName());
                }
            }
            rellist.add(m);
        }

        // Only the current page's rows are set as the data; fi keeps the paging state set by
        // memoryPaging.
        fi.setData(rellist);
        return fi;
    }

    /**
     * 校验名称是否有重复
     * 
     * @param formula
     * @return
     * @throws BusinessException
     */
    @CheckRoleAccess(roleTypes = {
            Role_NAME.GroupAdmin, Role_NAME.AccountAdministrator, Role_NAME.FormAdmin
    })
    public boolean validateName(Formula formula) throws BusinessException {

        // The DAO returns rows by name. A duplicate is a row with exactly the same name and a
        // different id, and a formula without an id is compared against 0. For example, editing id
        // 7 named "x" passes when only id 7 holds "x" and fails if id 9 does.
        List<Formula> list = formulasDao.getFormula(formula.getFormulaName());
        if ((list != null) && (list.size() > 0)) {
            for (Formula po : list) {
                if (po.getFormulaName().equals(formula.getFormulaName())
                    && !po.getId().equals((formula.getId() == null ? 0L : formula.getId().longValue()))) {

                    return false;
                }
            }
        }

        return true;
    }

    @CheckRoleAccess(roleTypes = {
            Role_NAME.GroupAdmin, Role_NAME.AccountAdministrator, Role_NAME.FormAdmin
    })
    public boolean hasFormulasByType(String types, String templateCode) {
        // Null or empty types returns false. The tokens are matched only against DataType names,
        // so FormulaType names are ignored here.
        if ((types == null) || "".equals(types)) {
            return false;
        }
        String[] t = types.split(",");
        Set<Integer> r = new HashSet<Integer>();
        for (String s : t) {
            DataType[] enums = DataType.values();

            for (DataType a : enums) {
                if (a.toString().equals(s)) {
                    r.add(a.getKey());
                    break;
                }
            }
        }
        // Returns true on the first cached formula whose dataType is requested and whose templates
        // equal templateCode exactly; a null templateCode accepts any templates.
        for (Formula f : formulaCache.values()) {
            if (r.contains(f.getDataType())) {
                if (templateCode == null || templateCode.equals(f.getTemplates())) {
                    return true;
                }

            }
        }
        return false;
    }

    public List<Formula> getFunctions(String returnType, String templateCode) {
        // Reads only the built-in FormulaUtil.formulas list, not the cache. When both arguments
        // are blank, that shared list object itself is returned unsorted.
        List<Formula> functions = FormulaUtil.formulas;
        List<Formula> formulas = new ArrayList<Formula>();
        for (Formula f : functions) {
            if (StringUtils.isBlank(returnType) && StringUtils.isBlank(templateCode)) {
                return functions;
            }
            // Either condition is enough: a return type whose String form equals returnType, or
            // templates containing templateCode as a substring.
            if ((String.valueOf(f.getReturnType()).equals(returnType)) || f.getTemplates().contains(templateCode)) {
                formulas.add(f);
            }

        }
        // The new list is sorted by alias in place; the shared list is never sorted here.
        this.sort(formulas);
        return formulas;
    }

    public List<Formula> getByCategory(String category) {
        // Same pattern for category: a blank category returns the shared built-in list itself,
        // otherwise the formulas whose category's String form equals it.
        List<Formula> functions = FormulaUtil.formulas;
        List<Formula> formulas = new ArrayList<Formula>();
        for (Formula f : functions) {
            if (StringUtils.isBlank(category)) {
                return functions;
            }
            if (String.valueOf(f.getCategory()).equals(category)) {
                formulas.add(f);
            }

        }
        this.sort(formulas);
        return formulas;
    }

    public List<Formula> getByTemplateCode(String templateCode) {
        // A blank templateCode returns the shared list; otherwise it keeps built-ins whose
        // templates contain templateCode as a substring.
        List<Formula> functions = FormulaUtil.formulas;
        List<Formula> formulas = new ArrayList<Formula>();
        for (Formula f : functions) {
            if (StringUtils.isBlank(templateCode)) {
                return functions;
            }
            if (f.getTemplates().contains(templateCode)) {
                formulas.add(f);
            }

        }
        this.sort(formulas);
        return formulas;
    }

    public boolean hasFunction(String returnType, String templateCode) {
        // Returns false when both arguments are blank; otherwise true if any built-in matches by
        // return type or template substring. The loop keeps scanning after a match.
        List<Formula> functions = FormulaUtil.formulas;
        boolean flag = false;
        if (StringUtils.isBlank(returnType) && StringUtils.isBlank(templateCode)) {
            return flag;
        }
        for (Formula f : functions) {
            if ((String.valueOf(f.getReturnType()).equals(returnType)) || f.getTemplates().contains(templateCode)) {
                flag = true;
            }

        }
        return flag;
    }

    public List<Formula> getFunctions(String returnType, String templateCode, String category) {
        List<Formula> formulas = new ArrayList<Formula>();
        // Three-way OR over return type, template substring and category, with the shared list
        // returned only when all three are blank.
        List<Formula> functions = FormulaUtil.formulas;
        for (Formula f : functions) {
            if (StringUtils.isBlank(returnType) && StringUtils.isBlank(templateCode) && StringUtils.isBlank(category)) {
                return functions;
            }
            if ((String.valueOf(f.getReturnType()).equals(returnType)) || f.getTemplates().contains(templateCode)
                    || String.valueOf(f.getCategory()).equals(category)) {
                formulas.add(f);
            }

        }
        this.sort(formulas);
        return formulas;
    }

    public List<Formula> getByCategory(String returnType, String category) {
        List<Formula> formulas = new ArrayList<Formula>();
        // Return type OR category over the built-ins; the shared list is returned when both are
        // blank.
        List<Formula> functions = FormulaUtil.formulas;
        for (Formula f : functions) {
            if (StringUtils.isBlank(returnType) && StringUtils.isBlank(category)) {
                return functions;
            }
            if ((String.valueOf(f.getReturnType()).equals(returnType))
                    || String.valueOf(f.getCategory()).equals(category)) {
                formulas.add(f);
            }

        }
        this.sort(formulas);
        return formulas;
    }

    public List<Formula> getByTemplateCode(String returnType, String templateCode) {
        List<Formula> formulas = new ArrayList<Formula>();
        // Template substring OR return type; the shared list is returned when both are blank.
        List<Formula> functions = FormulaUtil.formulas;
        for (Formula f : functions) {
            if (StringUtils.isBlank(templateCode) && StringUtils.isBlank(returnType)) {
                return functions;
            }
            if (f.getTemplates().contains(templateCode) || (String.valueOf(f.getReturnType()).equals(returnType))) {
                formulas.add(f);
            }

        }
        this.sort(formulas);
        return formulas;
    }

    public List<Formula> getByTemplateCode(String returnType, String templateCode, String category) {
        List<Formula> formulas = new ArrayList<Formula>();
        // Same three-way OR as the three-argument getFunctions, with the arguments in a different
        // order.
        List<Formula> functions = FormulaUtil.formulas;
        for (Formula f : functions) {
            if (StringUtils.isBlank(templateCode) && StringUtils.isBlank(returnType) && StringUtils.isBlank(category)) {
                return functions;
            }
            if (f.getTemplates().contains(templateCode) || (String.valueOf(f.getReturnType()).equals(returnType))
                    || String.valueOf(f.getCategory()).equals(category)) {
                formulas.add(f);
            }

        }
        this.sort(formulas);
        return formulas;
    }

    @Override
    public List<Formula> getFormulaByType(String catagory, String templateCode, String returnTypes, String formulaTypes) {
        // Filters the cache by return and formula type as the two-argument overload does, then
        // applies category and template restrictions.
        List<Formula> list = new ArrayList<Formula>();
        Set<Integer> rs = name2key(returnTypes);
        Set<Integer> fs = name2key(formulaTypes);
        for (Formula f : formulaCache.values()) {
            if (rs.contains(f.getReturnType()) || rs.size() == 0) {
                if (fs.contains(f.getFormulaType()) || fs.size() == 0) {

                    boolean isFind = true;
                    // A non-blank catagory keeps only formulas in that category or in the Global
                    // category.
                    if (Strings.isNotBlank(catagory)) {
                        if (!(f.getCategory().toString().equals(catagory))
                                && (f.getCategory().intValue() != CATEGORY.Global.getKey())) {
                            isFind = false;
                        }
                    }
                    if (Strings.isNotBlank(templateCode)) {
                        // A non-blank templateCode requires templates to equal it exactly, unlike
                        // the substring match above; Global formulas are exempt.
                        if (!(f.getTemplates().equals(templateCode)) && (f.getCategory().intValue() != CATEGORY.Global.getKey())) {
                            isFind = false;
                        }
                    }
                    if (isFind) {
                        list.add(f);
                    }
                }
            }

        }
        this.sort(list);
        return list;
	}

    /**
     * 将list按照formulaAlias排序
     * 
     * @param list
     *            需要排序的list
     */
    private void sort(List<Formula> list) {
        // Sorts the caller's list in place by formulaAlias, using String natural order.
        Collections.sort(list, new Comparator<Formula>() {
            @Override
            public int compare(Formula o1, Formula o2) {
                return o1.getFormulaAlias().compareTo(o2.getFormulaAlias());
            }
        });
    }

    /**
     * 根据表单中的自定义字段的数据类型去过滤当前传进来的需要类型的公式变量
     */
    public List<Formula> getAllVariable(List<String> fieldTypes) {

        // Keeps the variables and constants whose return type's String form appears in fieldTypes;
        // a null or empty fieldTypes keeps all of them.
        List<Formula> myVariableList = new ArrayList<Formula>();
        List<Formula> allVariable = this.getAllVariable();
        for (Formula formulaPo : allVariable) {
            if (null != fieldTypes && fieldTypes.size() > 0) {
                if (fieldTypes.contains(formulaPo.getReturnType().toString())) {
                    myVariableList.add(formulaPo);
                }
            } else {
                myVariableList.add(formulaPo);
            }
        }
        return myVariableList;
    }

    /**
     * ACE语法提示
     */
    @CheckRoleAccess(roleTypes = {
            Role_NAME.GroupAdmin, Role_NAME.AccountAdministrator, Role_NAME.FormAdmin
    })
    public String getAceTipInfo() throws BusinessException {
        // Builds editor completion entries (name, value, meta, score 1000) for formulas of all
        // four types, appends the fixed extra entries, sorts them and returns them as a JSON
        // string.
        List<Map<String, Object>> resList = new ArrayList<Map<String, Object>>();
        FormulaType[] types = {
                FormulaType.Constant, FormulaType.Variable, FormulaType.GroovyFunction, FormulaType.JavaFunction
        };

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("types", types);
        List<Formula> formulaList = this.findFormulas(params);
        String keyValue = "value";
        Map<String, Object> map = null;
        if ((null != formulaList) && !formulaList.isEmpty()) {
            for (Formula formula : formulaList) {
                map = new HashMap<String, Object>(3);
                map.put("name", formula.getFormulaName());
                map.put(keyValue, formula.getFormulaName());
                map.put("meta", formula.getFormulaAlias());
                map.put("score", 1000);
                resList.add(map);
            }
        }
        // 增加自定义ACE语法提示信息  AppContext
        resList.addAll(this.addUserDefinedAceTip());

        // Entries are ordered by value, ignoring case, and an entry with a null value is put
        // before the other one.
        Collections.sort(resList, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                if (null == o1.get("value")) {
                    return -1;
                }
                if (null == o2.get("value")) {
                    return 1;
                }

                return o1.get("value").toString().compareToIgnoreCase(o2.get("value").toString());
            }
        });

        return JSONUtil.toJSONString(resList);
    }

    /**
     * 自定义的ACE语法提示信息
     */
    private List<Map<String, Object>> addUserDefinedAceTip() {
        // Parses a fixed JSON literal and returns its elements for getAceTipInfo to append.
        List<Map<String, Object>> resList = new ArrayList<Map<String, Object>>();
        StringBuilder str = new StringBuilder();
        str.append("[");
        str.append(",{\"name\":\"AppContext\",\"value\":\"AppContext\",\"meta\":\"AppContext\",\"score\":1000}");
        str.append("]");
        List parseResList = (List)JSONUtil.parseJSONString(str.toString());
        resList.addAll(parseResList);
        return resList;
    }

    /**
     * @param formula
     *            待编辑的公式
     * @throws BusinessException
     *             无编辑权限时抛出
     */
    private void checkUpdateDataPriv(Formula formula) throws BusinessException {
        // A null creator or -1 marks a preset formula, which nobody can edit. Otherwise a group
        // admin may edit anything, and an administrator only formulas whose creator belongs to
        // their account.
        if ((null == formula.getCreator()) || (-1 == formula.getCreator().longValue())) {
            //预设公式不可编辑
            throw new BusinessException("ctp.formulas.preset.noEdit");
        }
        //更新人信息和创建人一致或者更新人是管理员的，则有编辑权限
        User user = AppContext.getCurrentUser();
        if (user.isGroupAdmin()) {
            return;
        } else if (user.isAdministrator()) {
            V3xOrgMember v3xOrgMember = orgManager.getMemberById(formula.getCreator());
            if (v3xOrgMember != null && v3xOrgMember.getOrgAccountId().equals(user.getAccountId())) {
                return;
            } else {
                throw new BusinessException("ctp.formulas.forbidden.onlyUnit");
            }
        } else {
            // Any other user needs FormAdmin in the "userRoles" property and must be the creator.
            Set<String> userRoles = (Set<String>)user.getProperty("userRoles");
            if (userRoles.contains(Role_NAME.FormAdmin.name()) && formula.getCreator().equals(AppContext.currentUserId())) {
                return;
            }
            throw new BusinessException(ResourceUtil.getString("ctp.formulas.forbidden.notowner"));
        }
    }

    /**
     * 验证公式合法性
     * 
     * @param formula
     * @throws BusinessException
     */
    private void validateFormula(Formula formula) throws BusinessException {
        // Only an id that is non-null, not -1 and found gets the permission and immutability
        // checks; an unknown id goes straight to the name and type checks.
        if ((formula.getId() != null) && (formula.getId().longValue() != -1)) {
            Formula oldFormula = this.getFormula(formula.getId());
            if (null != oldFormula) {
                //检查编辑权限
                this.checkUpdateDataPriv(oldFormula);
                // The data type and the trimmed name of an existing formula cannot change on edit.
                if (!oldFormula.getDataType().equals(formula.getDataType())) {
                    throw new BusinessException("ctp.formulas.error.unallowed.modify.DataType");
                }
                if (!oldFormula.getFormulaName().trim().equals(formula.getFormulaName().trim())) {
                    throw new BusinessException("ctp.formulas.error.unallowed.modify.formulaName");
                }
            }
        }
        if (!this.validateName(formula)) {
            throw new BusinessException(ResourceUtil.getString("ctp.formulas.name.repeated"));
        }
        // Called with isSave true, so Groovy and variable formulas are validated in save mode.
        this.validate(formula, true);
    }

    /**
     * 验证过公式合法性后，保存公式到数据库
     * 
     * @param formula
     * @throws BusinessException
     */
    private void saveFormula2DB(Formula formula) throws BusinessException {
        // When returnType is set it overrides dataType, so the stored data type always follows the
        // return type.
        if (null != formula.getReturnType()) {
            formula.setDataType(formula.getReturnType());
        }
        if ((formula.getId() != null) && (formula.getId().longValue() != -1)) {
            // If the id is given but not found, the formula is inserted under that id. If it is
            // found, the original creator and create time are kept and the new fields are copied
            // onto the loaded object before the update.
            Formula po = this.getFormula(formula.getId());
            if (po == null) {
                formula.setCreateTime(new Date());
                formula.setCreator(AppContext.currentUserId());
                formula.setUpdateTime(new Date());
                this.formulasDao.saveFormula(formula);
            } else {
                formula.setCreator(po.getCreator());
                formula.setCreateTime(po.getCreateTime());
                formula.setUpdateTime(new Date());
                CglibCopier.copy(formula, po);
                this.formulasDao.updateFormula(po);
                // The real-value cache is refreshed only on update; a ScriptException is logged
                // and the save still counts as done.
                try {
                    FormulaUtil.updateRealValue(formula);
                } catch (ScriptException e) {
                    FormulaManagerImpl.LOG.error("更新真实值缓存失败!", e);
                }
            }
        } else {
            // New formulas get a fresh id and the current user as creator.
            formula.setNewId();
            formula.setCreateTime(new Date());
            formula.setCreator(AppContext.currentUserId());
            formula.setUpdateTime(new Date());
            this.formulasDao.saveFormula(formula);
        }
        // The passed object, not the updated po, is what goes into the cache. Compilation reruns
        // over the whole cache when the type value equals the ordinal of GroovyFunction or
        // Variable.
        formulaCache.put(formula.getId(), formula);
        if ((formula.getFormulaType().intValue() == FormulaType.GroovyFunction.ordinal())
                || (formula.getFormulaType().intValue() == FormulaType.Variable.ordinal())) {
            FormulaUtil.compileFormulas(formulaCache.values());
        }
    }

    @Override
    public List<Formula> filterFormula4Use(Map<String, Object> conditions) {
        // 前端的查询条件 (公式名称、别名、类型、数据类型)，只取本单位可用 (正常状态) 的公式
        Map<String, Object> map = this.getParams(conditions == null ? new HashMap<String, Object>() : conditions);
        map.put("state", new State[] { State.Normal });
        map.put("isLike", "1");
        map.put("accountId", AppContext.currentAccountId());
        map.put("andFlag", true);
        return this.findFormulas(map);
    }

    @Override
    public void deleteFormula(Long formulaId) throws BusinessException {
        throw new UnsupportedOperationException("deleteFormula");
    }

    @Override
    public Formula getFormulaByName(String formulaName) {
        throw new UnsupportedOperationException("getFormulaByName");
    }

    @Override
    public void saveFormula4Import(Formula formula) throws BusinessException {
        throw new UnsupportedOperationException("saveFormula4Import");
    }

    @Override
    public void exportFormula(com.rentedex.ctp.common.po.formula.ExportFormula constantJSON) throws BusinessException {
        throw new UnsupportedOperationException("exportFormula");
    }

    @Override
    public void saveFormula4Cloud(Formula formula) throws BusinessException {
        throw new UnsupportedOperationException("saveFormula4Cloud");
    }

    @Override
    public FlipInfo getFormulaList4Admin(FlipInfo fi, Map<String, Object> params) throws BusinessException {
        // The admin listing is exactly showFormulaList.
        return this.showFormulaList(fi, params);
    }

    @Override
    public FlipInfo getFormulaList4Use(FlipInfo fi, Map<String, Object> params) throws BusinessException {
        // Pages the usable formulas in memory without the creator and modifyFlag decoration that
        // showFormulaList adds.
        fi.setData(DBAgent.memoryPaging(this.filterFormula4Use(params), fi));
        return fi;
    }
}
