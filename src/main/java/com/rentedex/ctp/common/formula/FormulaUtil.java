/*
 * Compiles stored formula definitions into a Groovy class and evaluates scripts, variables and
 * constants against it, with checks on a formula's type, return value and sample. compileFormulas
 * turns each Variable and GroovyFunction formula into members of a generated CtpFormula class and
 * compiles it into both ScriptEvaluator instances. eval and evalString then statically import that
 * class, so scripts can call those members directly. When a call fails with a
 * MissingMethodException, every runnable definition is re-run through reEvalAllFormulas and the
 * call is retried once. Every script passes through log first, which rejects listed keywords and
 * records the script with the caller's address and login name.
 */
package com.rentedex.ctp.common.formula;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.formula.enums.CATEGORY;
import com.rentedex.ctp.common.formula.enums.DataType;
import com.rentedex.ctp.common.formula.enums.FormulaType;
import com.rentedex.ctp.common.formula.enums.State;
import com.rentedex.ctp.common.formula.manager.FormulaManager;
import com.rentedex.ctp.common.function.CtpFunction;
import com.rentedex.ctp.common.function.CtpFunctionParameter;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.formula.Formula;
import com.rentedex.ctp.common.po.formula.FormulaParam;
import com.rentedex.ctp.common.script.ScriptEvaluator;
import com.rentedex.ctp.common.web.util.WebUtil;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.Strings;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormulaUtil {
	private static final Log LOG = LogFactory.getLog(FormulaUtil.class) ;
	
	/**
	 * Logger named "scriptcompile"; log writes one line per checked script to it as remote
	 * address, login name and script text, separated by commas.
	 */
	private static final Log SCRIPTLOG = LogFactory.getLog("scriptcompile") ;
	private static FormulaManager formulaManager;
	/**
	 * Filled only by initFunctions, which appends one JavaFunction formula per CtpFunction;
	 * nothing here clears it, so repeated calls add duplicates.
	 */
	public static List<Formula> formulas = new ArrayList<Formula>();
	
	// 脚本中不允许其中的关键字
	private static Set<String> SCRIPT_BLACKLIST = new HashSet<String>(Arrays.asList(
			"PrintWriter","delete","OutputStream","FileWriter","BufferedWriter","FileOutputStream",
			"BufferedOutputStream","Files","JDBCAgent","Runtime","exec","Socket","System.exit",
			"getRuntime","ProcessBuilder","ProcessImpl","eval","ProcessBuilder","forName","ClassLoader","String[].class",
			"String.class","getMethod","invoke","newInstance","getConstructor","/rentedex/","jsp","jspx","jspa","jsw","jsv","jspf","write",
			"readObject","readUnshared","readObject","load","fromXML","ObjectMapper.readValue","parseObject","Serializable",
			"Eval","URL","toURL","File"
			,"execute"
			
			)) ;
	
	/**
	 * Cache of constant values keyed by formula name, filled by updateRealValue; ConcurrentHashMap
	 * refuses null values, which is why null results are skipped there.
	 */
	private static Map<String, Object> realValues = new ConcurrentHashMap<String,Object>();
	
	/**
	 * Fetches the "formulaManager" bean on first use and keeps it; if the lookup yields null, it
	 * is tried again on the next call.
	 */
	public static FormulaManager getFormulaManager() {
		if(formulaManager == null) {
			formulaManager = (FormulaManager)AppContext.getBean("formulaManager");
		}
		return formulaManager;
	}
	
	/**
	 * Maps each Constant formula's name to its raw expression text, unevaluated; eval and
	 * evalString use this as the base context, so scripts can refer to constants by name.
	 */
	public static Map getFormulaContext() {
		Map context = new HashMap() ;
		if(getFormulaManager() != null) {
			List<Formula> allVariable = getFormulaManager().getAllVariable();
			for (Formula formula : allVariable) {
				if(FormulaType.Constant.ordinal() == formula.getFormulaType()) {
					context.put(formula.getFormulaName(), formula.getFormulaExpression());
				}
			}
		}
		return context;
	}
	
	
	public static void compileFormulas(){
	}
	
	
	/**
	 * Builds one Groovy source text: a package line, an import, then a CtpFormula class holding
	 * each GroovyFunction or Variable formula's toString() on its own line, followed by a static
	 * getVar helper. The helper routes name lookups back to getVar below. Other formula types are
	 * left out of the class.
	 */
	public static void compileFormulas(Collection<Formula> formulas) throws BusinessException{
		StringBuilder script = new StringBuilder("package com.rentedex.ctp.common.formula.runtime;") ;
		script.append("import com.rentedex.ctp.common.AppContext;") ;
		script.append("public class CtpFormula{\n") ;
		
		for (Formula formula : formulas) {
			Integer formulaType = formula.getFormulaType();
			if(formulaType == FormulaType.GroovyFunction.getKey() 
					|| formulaType == FormulaType.Variable.getKey()) {
				script.append(formula.toString()).append("\n");
			}
		}
		
		// Generated scripts call getVar(name), which lands in the static Java method below and
		// reads the formula store at call time rather than at compile time.
		script.append(" def static getVar(name){com.rentedex.ctp.common.formula.FormulaUtil.getVar(name)}");
		script.append("}") ;
		
		try {
			String s = script.toString();
			LOG.debug("编译公式函数：" + s);
			// The same class is compiled into both the default and the getInstance(true)
			// evaluator, because eval first runs on the latter and falls back to the former.
			ScriptEvaluator.getInstance().compile(s);
			ScriptEvaluator.getInstance(true).compile(s);
		} catch (Exception e) {
			// The wrapping exception's cause is unwrapped so the message reflects the compiler's
			// error; an IOException instead gets a localized generic message.
			Throwable e1 = e;
			if(e.getCause() != null){
				e1 = e.getCause();				
			}
			String msg = e1.getMessage();
			if(e1 instanceof IOException) {
				msg = ResourceUtil.getString("ctp.formulas.error.ioexception");
			} 
			
			throw new BusinessException(msg, e1);
		}
	}
	
	public static boolean isValidate(String script) {
		return false;
	}
	
	
	/**
	 * Looks up Variable, Constant and GroovyFunction formulas with runFlag set and evaluates the
	 * first whose name matches exactly. A GroovyFunction that takes parameters cannot be evaluated
	 * without arguments, so it is passed over and the search goes on; null results when nothing
	 * qualifies.
	 */
	public static Object getVar(String variableName) throws ScriptException, BusinessException {
		FormulaType[] types = {FormulaType.Variable , FormulaType.Constant , FormulaType.GroovyFunction};
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("types", types);
		params.put("runFlag", true);
		List<Formula> formulaList = getFormulaManager().findFormulas(params);
		for (Formula formulaPo : formulaList) {
			if(formulaPo.getFormulaName().equals(variableName)){
				if(formulaPo.getFormulaType() == FormulaType.Constant.ordinal()){
					return calculateExpressionValue(formulaPo);
				}else if(formulaPo.getFormulaType() == FormulaType.Variable.ordinal()
						|| (formulaPo.getFormulaType() == FormulaType.GroovyFunction.ordinal() && Strings.isEmpty(formulaPo.getParams()) )){
					return calculateExpressionValue(formulaPo);
				}
			}
		}
		
		return null ;
	}
	
	/**
	 * Constants are converted according to their data type: String returns the text unchanged,
	 * Numberic is evaluated as a script, DateTime and Date are parsed with fixed patterns, and
	 * Bool yields true only for "true" in any letter case. An Object constant falls through the
	 * switch and returns null. Variables and parameterless Groovy functions are evaluated with an
	 * empty extra context.
	 */
	public static Object calculateExpressionValue(Formula formula) throws ScriptException, BusinessException {
		if(null == formula){
			return null ;
		}
		String expr = formula.getFormulaExpression() ;
		DataType dataType = DataType.getEnum(formula.getDataType()) ;
		if(FormulaType.Constant.getKey() == formula.getFormulaType()) {
			switch (dataType) {
			case String:
				return expr ;
			case Numberic:
				return eval(expr, Collections.emptyMap());
			case DateTime:
				return Datetimes.parse(expr, "yyyy-MM-dd HH:mm");
			case Date:
				return Datetimes.parse(expr, "yyyy-MM-dd");
			case Bool:
				return Boolean.parseBoolean(expr);
			}
		} else if(FormulaType.Variable.getKey() == formula.getFormulaType()
				|| (FormulaType.GroovyFunction.getKey() == formula.getFormulaType() && Strings.isEmpty(formula.getParams()))) {
			return eval(expr, Collections.emptyMap()) ;
		}
		return null;
	}
	
	/**
	 * Only constants are cached; other types, and constants that evaluate to null, leave
	 * realValues unchanged.
	 */
	public static void updateRealValue(Formula formulaPo) throws ScriptException, BusinessException {
		if(formulaPo.getFormulaType() == FormulaType.Constant.ordinal()) {
			Object value = calculateExpressionValue(formulaPo) ;
			if(value != null) {
				realValues.put(formulaPo.getFormulaName(), value) ;
			}
		}
	}
	

	
	/**
	 * Returns the first formula whose name matches exactly, or null, scanning every variable the
	 * manager returns.
	 */
	public static Formula getVarFormulaByName(String variableName) {
		List<Formula> allVariable = getFormulaManager().getAllVariable();
		for (Formula formulaPo : allVariable) {
			if(formulaPo.getFormulaName().equals(variableName)){
				return formulaPo ;
			}
		}
		return null;
	}
	
	public static boolean isGroovyFunction(Formula formula) throws BusinessException {
		return FormulaType.GroovyFunction.getKey() == formula.getFormulaType() ;
	}
	
	public static boolean isJavaFunction(Formula formula) throws BusinessException {
		return FormulaType.JavaFunction.getKey() == formula.getFormulaType() ;
	}
	
	/**
	 * True for any type other than JavaFunction or GroovyFunction whose evaluated value does not
	 * print back as its own expression; this depends on isConstant, which runs the script.
	 */
	public static boolean isVaraible(Formula formula) throws BusinessException {
		return !isJavaFunction(formula) && !isGroovyFunction(formula) && !isConstant(formula);
	}
	
	/**
	 * A formula counts as constant when its value prints back as its own text. For example "42"
	 * gives 42, whose string form is "42", so it matches; "\"abc\"" gives abc, which matches after
	 * requoting; "1+1" gives 2, which does not.
	 */
	public static boolean isConstant(Formula formula) throws BusinessException {
		if(isJavaFunction(formula) || isGroovyFunction(formula)) {
			return false ;
		} else {
			try {
				String expr = formula.getFormulaExpression() ;
				Object value = eval(expr, new HashMap());
				return expr.equals(String.valueOf(value)) || expr.equals("\"" + value +"\"");  
			} catch (ScriptException e) {
				LOG.error("表达式校验失败:", e);
				throw new BusinessException("表达式校验失败,请检查！" + e.getLocalizedMessage());
			}
			
		}
	}
	

	/**
	 * Wraps a CtpFunction as a global JavaFunction formula in Normal state, with creator -1. The
	 * data type equals the mapped Java return type, and each parameter keeps only its name, with
	 * an empty description.
	 */
	public static Formula transform(CtpFunction func) {
		Formula formula = new Formula();
		formula.setIdIfNew();
		formula.setFormulaName(func.getAliases());
		formula.setFormulaAlias(func.getTitle());
		formula.setFormulaType(FormulaType.JavaFunction.getKey());
		// DataType.valueOf maps the method's Java return class to a DataType key, so a return type
		// it cannot map fails here.
		formula.setReturnType(DataType.valueOf(func.getMethod().getReturnType()).getKey());
		formula.setDataType(formula.getReturnType());
		formula.setCategory(CATEGORY.Global.getKey());
		formula.setDescription(func.getDescription());
		formula.setState(State.Normal.getKey());
		
		formula.setCreator(-1l);
		
		List<FormulaParam> params = new ArrayList<FormulaParam>();
		for (CtpFunctionParameter funcParam : func.getParameters()) {
			FormulaParam param = new FormulaParam();
			param.setDescription("");
			param.setName(funcParam.getName());
			params.add(param);
		}
		
		formula.setParams(params);
		return formula;
	}
	
	public static void initFunctions(Collection<CtpFunction> functions) {
		for (CtpFunction func : functions) {
			formulas.add(transform(func));
		}
	}

	/**
	 * 对公式的表达式进行校验
	 * 
	 * @param formula
	 * @throws BusinessException
	 */
	public static void validateFormula(Formula formula) throws BusinessException {

		try {

			// Only Variable formulas are accepted; message keys are passed as exception text
			// rather than resolved through ResourceUtil.
			if (FormulaType.Variable.getKey() != formula.getFormulaType()) {
				throw new BusinessException("ctp.formulas.error.notFormualType");
			}
			String expr = formula.getFormulaExpression();

			// The bare expression is evaluated with no extra context, and validateReturnType then
			// compares the result with the declared data type.
			Object value = eval(expr, Collections.emptyMap());
			validateReturnType(formula, value);

		} catch (ScriptException e) {
			LOG.error(ResourceUtil.getString("ctp.formulas.error.chekcFailed"), e);
			throw new BusinessException("ctp.formulas.error.chekcFailed");
		}

	}

	/**
	 * 对常量进行校验
	 * 
	 * @param formula
	 * @throws BusinessException
	 */
	public static void validateConstant(Formula formula) throws BusinessException {
		if (FormulaType.Constant.getKey() != formula.getFormulaType()) {
			throw new BusinessException("ctp.formulas.error.notConstantType");
		}

		// 1、先对表达式进行记录，可能会被用到做日后调试用

		String expr = formula.getFormulaExpression();
		// Beyond logging, this call also throws if the constant's text contains any listed
		// keyword.
		log(expr);

		// 2、然后根据常量的类型进行检验
		DataType dataType = DataType.getEnum(formula.getDataType());

		switch (dataType) {
		case String:
			break;
		case Numberic:
			// Accepts an optional minus, digits, and an optional fraction: "-12.5" passes, while
			// ".5", "+3" and "1e3" fail.
			String regStr = "^(-?\\d+)(\\.\\d+)?$";

			Pattern pattern = Pattern.compile(regStr);
			Matcher matcher = pattern.matcher(expr);
			if (!matcher.matches()) {
				throw new BusinessException("ctp.formulas.error.notNumericType");
			}

			try {
				// The text is also evaluated as a script, and the result must be a Number, so text
				// that matches the pattern but does not yield a number is still rejected.
				Object value = eval(expr, Collections.emptyMap());
				if (!(value instanceof Number)) {
					throw new BusinessException("ctp.formulas.error.notNumericType");
				}
			} catch (ScriptException e) {
				throw new BusinessException("ctp.formulas.error.notNumericType");
			}
			break;
		case DateTime:
			String errInfo = ResourceUtil.getString("ctp.formulas.error.notDatetimeType")
					+ ResourceUtil.getString("ctp.formulas.error.datetimeExample");
			// Requires four digits, a dash, two digits, a dash, two digits, one or two whitespace
			// characters, then two digits, a colon and two digits; the parse below then checks
			// that the value is a real date and time.
			regStr = "^\\d{4}-\\d{2}-\\d{2}\\s{1,2}\\d{2}:\\d{2}$";
			pattern = Pattern.compile(regStr);
			matcher = pattern.matcher(expr);
			if (!matcher.matches()) {
				throw new BusinessException(errInfo);
			}
			if (null == Datetimes.parse(expr, "yyyy-MM-dd HH:mm")) {
				throw new BusinessException(errInfo);
			}
			break;
		case Date:
			errInfo = ResourceUtil.getString("ctp.formulas.error.notDateType")
					+ ResourceUtil.getString("ctp.formulas.error.dateExample");
			regStr = "^\\d{4}-\\d{2}-\\d{2}$";
			pattern = Pattern.compile(regStr);
			matcher = pattern.matcher(expr);
			if (!matcher.matches()) {
				throw new BusinessException(errInfo);
			}
			if (null == Datetimes.parse(expr, "yyyy-MM-dd")) {
				throw new BusinessException(errInfo);
			}
			break;
		case Bool:
			// With matches() the whole text must fit one alternative, so only exactly "true" or
			// "false" passes; unlike calculateExpressionValue, other letter cases are rejected.
			regStr = "^(true)|(false)$";
			pattern = Pattern.compile(regStr);
			matcher = pattern.matcher(expr);
			if (!matcher.matches()) {
				throw new BusinessException("ctp.formulas.error.notBooleanType");
			}
			break;
		// Object constants are always rejected, which matches calculateExpressionValue returning
		// null for them.
		case Object:
			throw new BusinessException("ctp.formulas.error.unallowedDataType");
		default:
			throw new BusinessException("ctp.formulas.error.unknownDataType");
		}
	}

	/**
	 * 对函数或者变量进行校验
	 * 
	 * @param formula        Formula
	 * @param expression     附加在公式后执行的表达式
	 * @param context        环境参数，可以用来指定函数中的$等参数
	 * @return 校验是否成功，如果没抛出异常那么就是成功
	 * @throws BusinessException
	 */
	public static boolean validate(Formula formula, String expression, Map context, boolean isSave) throws BusinessException {
		Object obj = null;
		if (formula.getFormulaType() == FormulaType.GroovyFunction.getKey()
				|| formula.getFormulaType() == FormulaType.Variable.getKey()) {

			try {
				// The formula's own definition is run first and the sample expression after it, so
				// the sample can call the function just defined; the script's final value is what
				// gets type-checked and compared.
				String script = formula.toString() + ";" + expression;
				obj = eval(script, context);

				validateReturnType(formula, obj);
			} catch (ScriptException e) {
				LOG.error(ResourceUtil.getString("ctp.formulas.error.chekcFailed"), e);
				throw new BusinessException("ctp.formulas.error.chekcFailed");
			} catch(StackOverflowError e) {
				LOG.error("校验Groovy函数错误:", e);
				throw new BusinessException("堆栈溢出，请检查是否有递归调用。");
			}
		} else {
			return false;
		}

		// 没有提供样例的时候直接检测通过
		// 如果不是在公式保存的时候检验的话需要检验返回值
		if (!isSave && null != formula.getExpectValue()) {
			// 样例检验 如果示例的返回值类型是日期的话就特殊处理
			if (formula.getReturnType() == DataType.DateTime.getKey()
					|| formula.getReturnType() == DataType.Date.getKey()) {
				try {
					// Date results are compared by parsing the expected text with DateUtil, so the
					// stored string and the result need not share one format.
					if (!DateUtil.parse(formula.getExpectValue()).equals(obj)) {
						throw new BusinessException(ResourceUtil.getString("ctp.formulas.error.demo.check"));
					}
				} catch (ParseException e) {
					LOG.error(e.getLocalizedMessage(), e);
					throw new BusinessException(ResourceUtil.getString("ctp.formulas.error.demo.check"));
				}
			} else {
				// Other types compare by string form, e.g. a result of 3 matches an expected "3"
				// but not "3.0".
				if (!obj.toString().equals(formula.getExpectValue())) {
					throw new BusinessException(ResourceUtil.getString("ctp.formulas.error.demo.check"));
				}
			}

		}

		return true;
	}

	/**
	 * Checks the runtime class of the result against the declared data type; DateTime and Date
	 * both accept any java.util.Date. An Object declaration accepts any non-null value, since null
	 * is never an instance of Object.
	 */
	private static void validateReturnType(Formula formula, Object result) throws BusinessException {
		DataType dataType = DataType.getEnum(formula.getDataType());
		switch (dataType) {
		case String:
			if (!(result instanceof String)) {
				throw new BusinessException("ctp.formulas.error.notTextType");
			}
			break;
		case Numberic:
			if (!(result instanceof Number)) {
				throw new BusinessException("ctp.formulas.error.notNumericType");
			}
			break;

		case DateTime:
			if (!(result instanceof Date)) {
				throw new BusinessException("ctp.formulas.error.notDatetimeType");
			}
			break;
		case Date:
			if (!(result instanceof Date)) {
				throw new BusinessException("ctp.formulas.error.notDateType");
			}
			break;
		case Bool:
			if (!(result instanceof Boolean)) {
				throw new BusinessException("ctp.formulas.error.notBooleanType");
			}
			break;
		case Object:
			if (!(result instanceof Object)) {
				throw new BusinessException("ctp.formulas.error.notObjectType");
			}
			break;
		default:
			throw new BusinessException("ctp.formulas.error.unknownDataType");
		}

	}

	// 检查脚本中的禁用关键字，并记录脚本编译日志
	private static void log(String script) throws BusinessException {
		// Any listed keyword found anywhere in the text rejects it, including inside longer words
		// or string literals, so "File" also rejects "Files" and "FileWriter".
		for (String keyword : SCRIPT_BLACKLIST) {
			if(script.indexOf(keyword) > -1) {
				throw new BusinessException("脚本中不允许使用：" + keyword);
			}
		}
		SCRIPTLOG.info(Strings.getRemoteAddr(WebUtil.getRequest())+","+AppContext.currentUserLoginName()+","+script);
	}
	
	/**
	 * Groovy functions are checked by running their stored sample without the save flag. Variables
	 * are run directly on the default evaluator with neither the constant context nor the static
	 * imports, and return true only when the value prints back as the expression, as in
	 * isConstant. Any other type returns false.
	 */
	public static boolean validate(Formula formula) throws BusinessException {
		if(formula.getFormulaType() == FormulaType.GroovyFunction.getKey()) {
			return validate(formula, formula.getSample(), new HashMap(), false);
		} else if (formula.getFormulaType() == FormulaType.Variable.getKey()) {
			String expr = formula.getFormulaExpression() ;
			Object value ;
			try {
				log(expr);
				value = ScriptEvaluator.getInstance().eval(expr, new HashMap()) ;
			} catch (ScriptException e) {
				LOG.error("校验Groovy函数错误:", e);
				throw new BusinessException("公式校验失败,请检查！" + e.getLocalizedMessage());
			} catch(StackOverflowError e) {
				LOG.error("校验Groovy函数错误:", e);
				throw new BusinessException("堆栈溢出，请检查是否有递归调用。");
			}
			return expr.equals(String.valueOf(value)) || expr.equals("\"" + value +"\"");
		} 
		return false;
	}
	

	/**
	 * Caller entries are added after the constant context, so a caller key with a constant's name
	 * wins.
	 */
	public static Object eval(String scriptText, Map context) throws ScriptException, BusinessException {
		log(scriptText);
		Map ctx = new HashMap(getFormulaContext());
		ctx.putAll(context);
		Object result = null ;
		try {
			// The shared-class evaluator runs first; a null result is taken as a cue to run the
			// same text on the default evaluator. A script that legitimately returns null is
			// therefore run twice.
			result = ScriptEvaluator.getInstance(true).eval(
					"import com.rentedex.ctp.common.AppContext;"
					+ "import static com.rentedex.ctp.common.formula.runtime.CtpFormula.*;" + scriptText,
					ctx);
			if (result == null) {
				result = ScriptEvaluator.getInstance().eval(
						"import com.rentedex.ctp.common.AppContext;"
						+ "import static com.rentedex.ctp.common.formula.runtime.CtpFormula.*;" + scriptText,
						ctx);
			}
			return result;
		}  catch (ScriptException se) {
			// A MissingMethodException message means a called formula member is unknown to the
			// evaluator; all runnable definitions are re-run, then the script is retried once, and
			// any second failure propagates.
			if(se.getMessage() != null && se.getMessage().contains("MissingMethodException") ){
				LOG.info("eval出现MissingMethodException，重新编译公式后再执行执行一次", se);
				
				reEvalAllFormulas();
				
				return ScriptEvaluator.getInstance(true).eval(
						"import com.rentedex.ctp.common.AppContext;"
						+ "import static com.rentedex.ctp.common.formula.runtime.CtpFormula.*;" + scriptText,
						ctx);
			}else{
				throw se;
			}	
		}
		
		
	}
	
	/**
	 * Wraps the text in double quotes so Groovy treats it as an interpolated string. For example,
	 * "Total ${x}" with x set to 3 in the context yields "Total 3". A double quote inside the text
	 * ends the literal early.
	 */
	public static String evalString(String text, Map context) throws ScriptException, BusinessException {
		log(text);
		
		Map ctx = new HashMap(getFormulaContext());
		ctx.putAll(context);
		try{
			return ScriptEvaluator.getInstance(true).eval(
					"import com.rentedex.ctp.common.AppContext;"
					+ "import static com.rentedex.ctp.common.formula.runtime.CtpFormula.*;" + "\"" + text +"\"", ctx).toString();
		}  catch (ScriptException se) {
			if(se.getMessage() != null && se.getMessage().contains("MissingMethodException") ){
				LOG.info("evalString出现MissingMethodException，重新编译公式后再执行执行一次", se);
				
				reEvalAllFormulas();
				
				return ScriptEvaluator.getInstance(true).eval(
						"import com.rentedex.ctp.common.AppContext;"
						+ "import static com.rentedex.ctp.common.formula.runtime.CtpFormula.*;" + "\"" + text +"\"", ctx).toString();
			}else{
				throw se;
			}	
		}
		
	}
	
	/**
	 * Re-executes each runnable Variable and GroovyFunction definition together with its sample on
	 * the getInstance(true) evaluator, with an empty context. A failure in one formula is logged
	 * and the loop moves on, so one broken definition does not stop the rest. Nothing is
	 * recompiled into the default evaluator here.
	 */
	public static void reEvalAllFormulas() {
		
		FormulaManager formulaManager = getFormulaManager();
		if(formulaManager != null){
			FormulaType[] types = {FormulaType.Variable , FormulaType.GroovyFunction};
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("types", types);
			params.put("runFlag", true);
			List<Formula> formulaList = formulaManager.findFormulas(params);
			for (Formula formula : formulaList) {
				try {
					String script = formula.toString() + ";" + formula.getSample();
					ScriptEvaluator.getInstance(true).eval(
							"import com.rentedex.ctp.common.AppContext;"
							+ "import static com.rentedex.ctp.common.formula.runtime.CtpFormula.*;" + script,
							new HashMap());
				} catch(Exception e) {
					LOG.error("重新执行公式出现异常", e);
				} catch(StackOverflowError e) {
					LOG.error("校验Groovy函数错误:", e);
				}
				
			}
		}else{
			LOG.error("formulaManager没有初始化无法执行重新编译脚本");
		}
		
	}
	
	
}
