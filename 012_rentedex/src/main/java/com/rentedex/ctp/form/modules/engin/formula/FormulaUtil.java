/*
 * Evaluates form formulas and conditions as Groovy scripts, and checks and rewrites formula and
 * SQL condition text for the form designer. doResult and isMatch put the function imports in
 * functionLib in front of each expression, place the data map in the thread context and run it
 * through ScriptEvaluator. doGroovyCode instead compiles whole custom functions with the shared
 * GroovyClassLoader and keeps one instance per source text in scriptCache. At design time,
 * preExcFormula and preExcCondition validate the text, parse it into a FormFormulaBean, cap
 * literal lengths, fill a test map from getPreDataMap and run the expression once. They report the
 * outcome as a JSON string with success and msg keys. The other static methods rewrite formula or
 * SQL text with regexes and splits, or look up formula enums.
 */
package com.rentedex.ctp.form.modules.engin.formula;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.common.script.ScriptEvaluator;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormConditionActionBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.modules.engin.formula.validate.FormulaValidate;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyObject;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.codehaus.groovy.control.CompilerConfiguration;

import www.seeyon.com.utils.MD5Util;

public class FormulaUtil {
	/**
	 * Maps the full Groovy source text to one GroovyObject instance. Every caller that passes
	 * identical text shares that instance, and the concurrent map lets threads read and write it
	 * together.
	 */
	private static Map<String, Object> scriptCache = new ConcurrentHashMap<String, Object>();
	private static final Log LOGGER = CtpLogFactory.getLog(FormulaUtil.class);
	/**
	 * Static imports put in front of every expression evaluated by doResult and isMatch, so a
	 * formula can call the date, organisation, formula and workflow functions without qualifying
	 * them.
	 */
	private static String functionLib =
			"import static com.rentedex.ctp.form.modules.engin.formula.function.FormulaDateFunction.*;"
					+ "import static com.rentedex.ctp.form.modules.engin.formula.function.FormulaOrgFunction.*;"
					+ "import static com.rentedex.ctp.form.modules.engin.formula.FormulaFunction.*;"
					+ "import static com.rentedex.ctp.workflow.script.WorkFlowFunctions.*;";
	
	/**
	 * System temp folder with a trailing separator; doGroovyCode looks here for script_*.class
	 * files before compiling source.
	 */
	protected static String directory = SystemEnvironment.getSystemTempFolder()+File.separatorChar;
	protected static CompilerConfiguration config = new CompilerConfiguration();
	protected static GroovyClassLoader loader;
	static {
		// The compiler's target directory is the same temp folder that doGroovyCode searches for
		// existing class files.
		config.setTargetDirectory(directory);
		// Parented by this class's loader, so compiled scripts can resolve any class that
		// FormulaUtil itself can see.
		loader = new GroovyClassLoader(FormulaUtil.class.getClassLoader(), config);
	}
	
	/**
	 * 执行计算公式
	 * 
	 * @param formulaStr
	 * @param dataMap
	 */
	public static Object doResult(String formulaStr, Map<String, Object> dataMap) throws BusinessException {
		// Every brace is removed before evaluation, including braces inside string literals;
		// "{field0001}+1" becomes "field0001+1".
		formulaStr = formulaStr.replace("{", "");
		formulaStr = formulaStr.replace("}", "");
		try {
			Object value;
			String formula = formulaStr.trim();
			// A blank formula gives null without calling the evaluator, and the null check below
			// then returns null.
			if (Strings.isBlank(formula)) {
				value = null;
			} else {
				// Publishes the data map under the same key that the two-argument isMatch uses,
				// before the script runs.
				AppContext.putThreadContext("FormulaFunction_contextKey1", dataMap);
                // The untrimmed text is evaluated; the trimmed copy only decides whether the
                // formula is blank.
                value = ScriptEvaluator.getInstance().eval(functionLib + ScriptEvaluator.wrapCategory(formulaStr), dataMap); // 获取简单脚本计算的结果
			}
			// A script that yields the literal string "null" is treated the same as a null result.
			if (value == null || (value instanceof String && "null".equals(value))) {
				return null;
			}
			
			if(value instanceof String) {
				// Two placeholder markers are turned back into a carriage return and a line feed,
				// and a third marker is turned back into the word script.
				value = value.toString().replaceAll("@@SEEYON_V5_huiche@@","\r");
				value = value.toString().replaceAll("@@RENTEDEX_V5_huanghang@@","\n");
				value = value.toString().replaceAll("@rentedex_script", "script");
				// Every remaining "null" substring is deleted; a Groovy concatenation such as
				// 'x'+null gives "xnull", which becomes "x".
				value = value.toString().replaceAll("null", "");//空字段的时候会被替换成null用户没有输入null，所以这里不应该返回null
			}
			
			// Numbers, dates and booleans pass through, but NaN and infinities are detected by
			// their string form and become BigDecimal zero; a Double 1.0/0 prints "Infinity" and
			// returns 0. Any other type, such as Float or a List, reaches the final branch and is
			// rejected.
			if (value instanceof BigDecimal || value instanceof Long || value instanceof Integer || value instanceof Double || value instanceof Date||(value instanceof Boolean)) {
				
				if("nan".equalsIgnoreCase(String.valueOf(value))||("Infinity".equalsIgnoreCase(String.valueOf(value))) ||("-Infinity".equalsIgnoreCase(String.valueOf(value)))){
					return new BigDecimal("0");
				}else{
					return value;
				}
			} else if (value instanceof String) {
				return value;
			} else {
				throw new BusinessException("return value error" + value);
			}
		} catch (Exception e) {
			// Every failure, including the return-type error thrown just above, is logged and
			// rethrown.
			LOGGER.error(e.getMessage(), e);			
			// Strips the BusinessException class-name prefix from the message so that a nested
			// business error shows only its own text; a null message falls back to toString().
			String msg = e.getMessage() == null ? e.toString() : e.getMessage().replace("com.rentedex.ctp.common.exceptions.BusinessException:", "");
			throw new BusinessException(e,msg);
		}
	}
	
	
	/**
	 * 执行条件表达式，返回boolean类型
	 * 
	 * @param formulaStr
	 * @param dataMap   此map为field+master 的field查询结果
	 * @return
	 */
	public static boolean isMatch(String formulaStr, Map<String, Object> dataMap) throws BusinessException {
		// Uses the same thread-context key as doResult.
		return isMatch(formulaStr, dataMap, "FormulaFunction_contextKey1");
	}
	
	public static boolean isMatch(String formulaStr, Map<String, Object> dataMap,String contextKey) throws BusinessException {
		// A null formula or null map never matches; a formula that is blank after removing braces
		// always matches.
		if (formulaStr == null || dataMap == null) return false;
		formulaStr = formulaStr.replace("{", "");
		formulaStr = formulaStr.replace("}", "");
		if( formulaStr.trim().isEmpty() )
			return true;
		try {
			AppContext.putThreadContext(contextKey, dataMap);
			// The script result is cast to Boolean. A non-boolean result gives ClassCastException
			// and a null result gives NullPointerException on unboxing, and both are wrapped by
			// the catch below.
			Boolean result = (Boolean) ScriptEvaluator.getInstance().eval(functionLib + ScriptEvaluator.wrapCategory(formulaStr), dataMap); // 获取简单脚本计算的结果
			AppContext.removeThreadContext(contextKey);
			return result;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			throw new BusinessException(e);
		}
	}
	
	/**
	 * Runs a named function from custom Groovy source. A cache miss builds the class name
	 * "script_" plus MD5Util.MD5 of the source. If a class file with that name already sits in the
	 * temp folder, it is loaded by name; otherwise the source is compiled with that file name. Any
	 * failure becomes a BusinessException with a localized message.
	 */
	public static Object doGroovyCode(String functionName, String codeText, Object[] paramArray) throws BusinessException {
		GroovyObject groovyObject = null;// 动态添加方法的对象
		Object returnValue = null;
		try {
			if(scriptCache.containsKey(codeText)){
				groovyObject = (GroovyObject) scriptCache.get(codeText);
			}else{
	    		String className = MD5Util.MD5(codeText);
	    		className = "script_"+className;
	    		String fName = className +".class";
	    		
	    		//判断文件是否存在
	    		File  tempFile = new File(directory+fName);
	    		Class   groovyClass =null;
	    		if(tempFile.exists()){
	    			//如果存在，则直接加载
	            	loader.addURL(tempFile.getParentFile().toURI().toURL());  
	            	groovyClass = Class.forName(className, true, loader);
	            	groovyObject = (GroovyObject) groovyClass.newInstance();
	    		}else{
	    			//如果不存在，则创建
	    			groovyClass = loader.parseClass(codeText, fName);
		            groovyObject = (GroovyObject) groovyClass.newInstance();
	    		}
				// The instance is cached under the source text, so later calls skip hashing, file
				// lookup and compilation.
				scriptCache.put(codeText, groovyObject);
			}
			// paramArray is wrapped in a one-element Object[], so the script function gets the
			// whole array as a single argument, as in def f(Object[] p).
			returnValue = groovyObject.invokeMethod(functionName,new Object[]{paramArray});
            return  returnValue;
		}catch(Exception e){
			throw new BusinessException(ResourceUtil.getString("form.formula.engin.customfun.error"), e);
		}
	}
	
	/******************************************条件公式工具集start*******************************************************/
	
	/**
	 * if *if开始--if结束  返回组拼的计算表达式字符串
	 * @param list
	 * @return
	 */
	public static String getConditionFormulaStr(List<FormConditionActionBean> list){
		StringBuilder sb = new StringBuilder();
		String firstStr = "",lastStr = "";
		try {
			if( null != list ){
				// Outer index i runs 0..size-1 and the inner scan picks the beans whose sortNumber
				// equals i. Pieces therefore join in sortNumber order, and beans with sortNumbers
				// outside that range are dropped.
				for (int i = 0; i < list.size(); i++) {
					for (FormConditionActionBean formCondition : list) {
						
						if(null != formCondition && formCondition.getSortNumber()==i){
							// The "if" text always goes first and the "else" text always goes
							// last, whatever their sortNumber. When several beans share a keyword,
							// the one met last wins; for example else(0), if(1), elseif(2) gives
							// if+elseif+else.
							if(null != formCondition.getKeyword()&&"if".equals(formCondition.getKeyword().trim())){
								firstStr =  formCondition.getConditionFormulaStr() ;
							}else if(null != formCondition.getKeyword()&&"else".equals(formCondition.getKeyword().trim())){
								lastStr =  formCondition.getConditionFormulaStr() ;
							}else{
								sb.append(formCondition.getConditionFormulaStr());
							}
						}
					}
				}				
			}
		} catch (Exception e) {
			// On any exception the pieces gathered so far are still returned.
			LOGGER.error("组装高级条件式时异常", e);
		}
		return firstStr+sb.toString()+lastStr;
	}
	
	/**
	 * 判断所有的行为公式中是否包含文本类型的字段，目前包含的有行内文本，文本，日期，日期时间时返回true，否则返回false
	 * @param list
	 * @return
	 */
	public static boolean isExistStringInFormula(List<FormConditionActionBean> list) throws BusinessException
	{
		boolean isExist = false;
		// Matches any single- or double-quoted literal, such as 'abc' or "x". The list and each
		// result formula must be non-null, because Pattern.matcher rejects null.
		String checkPattern = "(\\'[^\\']*\\')|(\\\"[^\\\"]*\\\")";
		Pattern p = Pattern.compile(checkPattern);
		for (FormConditionActionBean formCondition : list) {
			Matcher m = p.matcher(formCondition.getResultFormula());
			if (m.find()){				
				isExist = true;
				break;
			}
		}
		
		boolean isBreak = true;
		if(!isExist) {
			for (FormConditionActionBean formCondition : list) {
				if(!isBreak ) {
					break;
				}
				FormFormulaBean ffb = formCondition.getActionFormulaBean();
				Set<FormFieldBean> fields = ffb == null ? null : ffb.getInFormulaFormFieldBean();
				if(fields != null){
					for(FormFieldBean field : fields){
						
						// Long text, varchar, datetime and timestamp fields count as text; a
						// formula referencing any of them makes the method return true.
						if(field.getFieldType().equals(Enums.FieldType.LONGTEXT.getKey()) ||
								field.getFieldType().equals(Enums.FieldType.VARCHAR.getKey()) ||
								field.getFieldType().equals(Enums.FieldType.DATETIME.getKey()) ||
								field.getFieldType().equals(Enums.FieldType.TIMESTAMP.getKey()) ){
							isBreak=false;
							isExist = true;
							break;
						}
					}
				}
			}
		}
		
		return isExist;
	}

	/**
	 * 判断某个字段是否被所有的条件式和行为式所引用
	 * @param list
	 * @param fieldName
	 * @return
	 */
	public static boolean isFieldExistFormula(List<FormConditionActionBean> list,String fieldName){
		// Concatenates the judge text of every condition and action formula and searches it as a
		// plain substring, so "field0001" also matches inside "field00012".
		StringBuilder formulaStr = new StringBuilder();
		for(FormConditionActionBean fcab : list){
			if(fcab == null) continue;
			
			if(fcab.getConditionFormulaBean() != null){
				formulaStr.append(fcab.getConditionFormulaBean().getFormulaForGroove4Judge());
			}
			if(fcab.getActionFormulaBean() != null){
				formulaStr.append(fcab.getActionFormulaBean().getFormulaForGroove4Judge());
			}			
		}		
		if(formulaStr.toString().contains(fieldName)){
			return true;
		}		
		return false;
	}
	
	/**
	 * 判断输入字符串是否是加减乘除操作符，字符串加法的加号不包括
	 * @param str
	 * @return
	 */
	public static boolean isFormulaSymbol(String str){
		// Each is* helper below returns true exactly when the matching FormulaEnums lookup finds a
		// constant for the input.
		return FormulaEnums.FormulaSymbol.getEnumByKey(str)!=null;
	}
	
	/**
	 * 判断输入字符串是否是扩展符号
	 * @param str
	 * @return
	 */
	public static boolean isFormulaExtendSymbol(String str){
		return FormulaEnums.FormulaExtendSymbol.getEnumByKey(str)!=null;
	}
	
	/**
	 * 判断输入字符串是否是条件计较符：大于，小于，等于，大于等于，小于等于，不等于
	 * @param str
	 * @return
	 */
	public static boolean isConditionSymbol(String str){
		return FormulaEnums.ConditionSymbol.getEnumByKey(str)!=null;
	}
	
	/**
	 * 判断输入字符串是否是逻辑的或，与
	 * @param str
	 * @return
	 */
	public static boolean isLogicSymbol(String str){
		return FormulaEnums.LogicSymbol.getEnumByKey(str)!=null;
	}
	
	/**
	 * 判断输入字符串是否是系统函数
	 * @param str
	 * @return
	 */
	public static boolean isFunctionSymbol(String str){
		return FormulaEnums.FunctionSymbol.getEnumByKey(str)!=null;
	}
	
	/**
	 * 判断输入字符串是否是系统变量
	 * @param str
	 * @return
	 */
	public static boolean isSystemVarByKey(String str){
		return FormulaEnums.FormulaVar.getEnumByKey(str)!=null;
	}
	
	/**
	 * 判断输入字符串是否是系统变量
	 * @param str
	 * @return
	 */
	public static boolean isSystemVarByText(String str){
		// Looks up by display text instead of by key.
		return FormulaEnums.FormulaVar.getEnumByText(str)!=null;
	}
	
	/**
	 * 反射调用方法
	 * @param className
	 * @param methodName
	 * @return
	 */
	public static Object invokeStaticMethod(String className,String methodName) throws RuntimeException{
		Object o = null;
		try {
			Class c = Class.forName(className);
			// A null parameter-type array means a public method with no arguments.
			Method m = c.getMethod(methodName, null);   
			// For a static method the target argument is ignored, so passing the Class object
			// works. Any failure is logged and reported as RuntimeException naming the class and
			// method.
			o = m.invoke(c);   
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);			
			throw new RuntimeException("非法反射访问:"+className+"."+methodName);
		}
		return o;  
	}
	/******************************************条件公式工具集end*******************************************************/
	/***************************************** 测试计算式 start*******************************************************/
	/**
	 * 校验计算公式，并按公式中引用的字段构造测试数据执行计算式<br/>
	 * 字段名中的(.)会被替换为_，子表字段在不允许单独使用时以List传入
	 * @param formulaStr 计算公式
	 * @param formulaType 计算式类型
	 * @param formBean 当前表单
	 * @param oFormBean 关联表单
	 * @param allowSubFieldAloneUse 子表字段是否允许单独使用
	 * @return
	 */
	public static String preExcFormula(String formulaStr, String formulaType, FormBean formBean, FormBean oFormBean,boolean allowSubFieldAloneUse,boolean checkSubFieldMethod) {
		//公式中表单名称校验
		String msg = preExcFormulaFormName(formulaStr,formBean,oFormBean);
		// Holds the success and msg keys. Every path of this method except the linked-form branch
		// returns this container as JSON.
		DataContainer dc = new DataContainer();
		if( msg == null ){
			dc.put("success", "true");
			//定义宏删除字段名参数
			formulaStr=formulaStr.replaceAll("serialNumber\\s*\\(\\s*([^()]*)\\)\\s*", "''");
			//对公式进行校验
			try {
				// Runs after serialNumber(...) calls have been collapsed to '', so
				// serialNumber('SN1') + field0001 reaches the validator as ''+ field0001.
				FormulaValidate.validateFormula(formulaStr,formBean,oFormBean,formulaType,checkSubFieldMethod);
				//公式返回值校验
				if(oFormBean != null){
					// With a linked form, the only result check is checkFormula4EchoSetting's
					// random-number run; the length check and typeIsMatch are skipped.
					return checkFormula4EchoSetting(formBean,oFormBean,formulaStr);
				} else {
					FormFormulaBean formulaBean = new FormFormulaBean(formBean);
					formulaBean.loadFromFormula(formulaStr);

					// 校验字段长度
					validateFormulaValueLength(formulaBean);
					
					Map<String, FormFieldBean> fieldList = formulaBean.getInFormulaFormFieldBeanMap();
					// Executable Groovy text, whose variable names the map from getPreDataMap must
					// match.
					String str = formulaBean.getExecuteFormulaForGroove();
					//将serialNumber从${serialNumber}替换为serialNumber字符串
					str=str.replace(FormulaEnums.DataFieldType.serialNumber.getKey(), "serialNumber");
					
					//适配日志，写原公式
					try{
						
						String fliedDisplay = "";
						if(formBean != null){
							
							//去掉引号和空格后作为字段名
							String name = str.replace("\"", "").replace(" ", "").trim();
							
							FormFieldBean fieldBean = formBean.getFieldBeanByName(name);
							
							if(fieldBean != null){
								fliedDisplay = fieldBean.getDisplay();
							}
							
							LOGGER.info("表单《"+  formBean.getFormName() +"》" + "修改计算公式为：" + "{" + fliedDisplay + "}=" + formulaStr + "。修改人为："+  AppContext.getCurrentUser().getName() );
						};
					}catch (Exception e){
						
						// Any failure while logging, such as a missing current user, is only
						// logged and does not affect validation.
						LOGGER.error( e.getMessage() );
					}
					
					// Test values keyed by the formula's variable names; a missing entry would
					// make the script fail.
					Map<String, Object> params = getPreDataMap(formulaType, fieldList,allowSubFieldAloneUse);
					
					params.put("formulaType", formulaType);//验证公式类型、子表字段独立性等
	
					Object returnValue = doResult(str, params);
					// 此处抛出类型转换异常
					typeIsMatch(formulaType, returnValue);
				}
				
			} catch (Exception e) {
				// The exception text is wrapped in the localized label and quotes.
				msg = ResourceUtil.getString("form.formula.engin.formula.check.label")+"\""+e.getMessage()+"\"";
				LOGGER.error("计算式设置异常！", e);
		    	dc.put("success", "false");
		    	dc.put("msg", msg);
			}
		}else{
	    	dc.put("success", "false");
	    	// The name-check message already carries the label, so it is stored as is.
	    	dc.put("msg", msg);
		}
		return dc.getJson();
	}
	
	/**
	 * 1.判断是a或者b，2，判断后面是否为4位以上的数字（表简称），3，与表单的表简称比较。
	 */
	private static String preExcFormulaFormName(String formulaStr,FormBean formBean, FormBean toFormBean) {
		
		String exp = formulaStr;
		
		Set<String> nameSet = new HashSet<String>();
		Set<String> expNameSet = new HashSet<String>();
		
		// Matches 'a' followed by four or more digits and one more character, such as "a0012." in
		// "a0012.field0001". Only the digits are then compared against the current form's table
		// names.
		Matcher matcherA = Pattern.compile("(a\\d{4,}.)").matcher(exp);
		StringBuilder sba = new StringBuilder();
		while(matcherA.find()){
			sba.append(matcherA.group());
		}
		if( Strings.isNotBlank(sba.toString()) ){
			for(FormTableBean tableBean : formBean.getTableList()){
				String tableName = tableBean.getTableName();
				// The short name is the part after the first underscore; "formmain_0012" gives
				// "0012", and a name without an underscore is kept whole because indexOf returns
				// -1.
				nameSet.add(tableName.substring(tableName.indexOf("_")+1));
			}
			String str = sba.toString();
			matcherA = Pattern.compile("(\\d{4,})").matcher(str);
			while(matcherA.find()){
				expNameSet.add(matcherA.group());
			}
			for(String name : nameSet){
				if(expNameSet.contains(name)){
					expNameSet.remove(name);
				}
			}
			// Any digit group not matching a table of the current form fails the check.
			if(!expNameSet.isEmpty()){
				return ResourceUtil.getString("form.formula.engin.formula.check.label")+"\""+"表达式中 a 表简称和当前表单简称不一致！"+"\"";
			}
		}
		nameSet.clear();
		expNameSet.clear();
		
		Matcher matcherB = Pattern.compile("(b\\d{4,}.)").matcher(exp);
		StringBuilder sbb = new StringBuilder();
		while(matcherB.find()){
			sbb.append(matcherB.group());
		}
		if( Strings.isNotBlank(sbb.toString()) ){
			// With no target form nameSet stays empty, so any b-prefixed reference fails the check
			// below.
			if(toFormBean != null){
			for(FormTableBean tableBean : toFormBean.getTableList()){
				String tableName = tableBean.getTableName();
				nameSet.add(tableName.substring(tableName.indexOf("_")+1));
			}
			}
			String str = sbb.toString();
			matcherB = Pattern.compile("(\\d{4,})").matcher(str);
			while(matcherB.find()){
				expNameSet.add(matcherB.group());
			}
			for(String name : nameSet){
				if(expNameSet.contains(name)){
					expNameSet.remove(name);
				}
			}
			if(!expNameSet.isEmpty()){
				return ResourceUtil.getString("form.formula.engin.formula.check.label")+"\""+"表达式中 b 表简称和目标表单的简称不一致！"+"\"";
			}
		}
		return null;
	}

	/**
	 * 
	 * 类型匹配
	 * 
	 */
	public static void typeIsMatch(String formulaType, Object value) throws BusinessException {

		// Only the number formula type is checked; a null value passes. The argument passed is a
		// message key, not localized text.
		if(Strings.isNotBlank(formulaType)&&value != null && "formulaType_number".equals(formulaType)&& !(value instanceof Number)){
			throw new BusinessException("form.formula.engin.formula.check.typeisnumber");
		}
	}

	/**
	 * 处理条件式
	 * 
	 * @return
	 */
	public static String preExcCondition(String formulaStr, String formulaType, FormBean formBean, FormBean oFormBean,boolean allowSubFieldAloneUse,boolean checkSubFieldMethod,String queryOrReportId) {
		DataContainer dc = new DataContainer();
		
		dc.put("success", "true");
		
		try {
			//验证公式条件式
			FormulaValidate.validateCondition(formulaStr,formBean,oFormBean,formulaType,checkSubFieldMethod,queryOrReportId);
			//条件式值匹配
			//sql类型和不含函数类型的条件式不需要校验条件式执行结果
			if(!("conditionType_sql".equals(formulaType)) && !("conditionType_noFunction".equals(formulaType))){
				// Outside the SQL and no-function types, each '=' not preceded by '<' or '>'
				// becomes '>', and then '<>' becomes '>', so "field0001=5" is tested as
				// "field0001>5" while "a>=b" stays unchanged.
				formulaStr = formulaStr.replaceAll("(?<![<>])=", ">");
				formulaStr = formulaStr.replace("<>",">" );
				FormFormulaBean formulaBean = new FormFormulaBean(formBean);
				formulaBean.loadFromFormula(formulaStr);
				
				//校验字段长度
				validateFormulaValueLength(formulaBean);
				
				Map<String, FormFieldBean> fieldList = formulaBean.getInFormulaFormFieldBeanMap();
				// The boolean result is ignored; only an exception during evaluation makes success
				// false.
				isMatch(formulaBean.getExecuteFormulaForGroove(), getPreDataMap(formulaType, fieldList,allowSubFieldAloneUse));
			}
		} catch (Exception e) {			
			String msg = ResourceUtil.getString("form.formula.engin.formula.check.label")+"\""+e.getMessage()+"\"";
			dc.put("success", "false");
			dc.put("msg", msg);
			LOGGER.error("条件式设置异常！", e);
		}
		
		return dc.getJson();
	}

	/**
	 * 校验公式值长度
	 * 
	 * @param formulaBean
	 * @return
	 * @throws BusinessException
	 */
	public static boolean validateFormulaValueLength(FormFormulaBean formulaBean) throws BusinessException {
		// The return value carries no verdict: null input returns true and a passing bean returns
		// false. A literal value longer than 20000 characters is reported only by the exception.
		if (formulaBean == null) {
			return true;
		}

		// 遍历所有公式
		for (FormFormulaBean.FormulaBaseBean fbb : formulaBean.getFormulaBeanList()) {
			if (fbb instanceof FormFormulaBean.FormulaValueBean ) {
				String value = ((FormFormulaBean.FormulaValueBean) fbb).getValue();
				if (!StringUtil.checkNull(value) && value.length() > 20000) {
					throw new BusinessException(ResourceUtil.getString("form.formula.engin.formulaset.length.error"));
				}
			}
		}
		return false;
	}

	/**
	 * 补充计算公式需要的系统变量
	 * 
	 * @param formulaType
	 * @return
	 */
	public static Map<String, Object> getPreDataMap(String formulaType, Map<String, FormFieldBean> fieldList,boolean allowSubFieldAloneUse) throws BusinessException {
		Map<String, Object> returnMap = new HashMap<String, Object>();
		for (Map.Entry<String, FormFieldBean> et : fieldList.entrySet()) {
			FormFieldBean field = et.getValue();
			// Field keys have the dot symbol replaced by the underscore symbol, so they match the
			// variable names in the executable formula text.
			String key = et.getKey().replace(FormulaEnums.FormulaExtendSymbol.dot.getKey(), FormulaEnums.FormulaExtendSymbol.underLine.getKey());
			Object obj = field.getFormulaValue4Test(formulaType);
		
			//数字型字段的测试值不是数字时，改用随机数
			if(obj != null && !(obj instanceof Number) && Enums.FieldType.DECIMAL.getKey().equals(field.getFieldType())){
				// getRandomValue gives an Integer from 0 to 99 for decimal fields, so a number
				// field always gets a numeric test value.
				obj = getRandomValue(field.getFieldType());
			}
			if (field.isMasterField()) {
				returnMap.put(key,obj);
			} else { /*普通型表单，附表单一个字段，只有一个值，但是放入List*/ 
				if(allowSubFieldAloneUse){
					returnMap.put(key, obj);
				}else{
					//主表允许单独使用，从表不允许单独使用的情况，单独使用按Arrays.asList(obj,obj)
					List<Object> list = new ArrayList<Object>();
					list.add(obj);
					list.add(obj);
					// The same test value appears twice; a test value of 5 becomes [5, 5].
					returnMap.put(key, list);
				}
			}
		}
		// System fields and then formula variables are added after the form fields, so an entry
		// with the same key overwrites the earlier one.
		for (FormulaEnums.SystemDataField e : FormulaEnums.SystemDataField.values()) {
			returnMap.put(e.getKey(), e.getFormFieldBean().getFormulaValue4Test(formulaType));
		}
		for (FormulaEnums.FormulaVar e : FormulaEnums.FormulaVar.values()) {
			//这里针对特殊的时间，比如本月、本天、本年等，这种特殊时间的字段没有值，
			//导致动态处理字符串那边处理报错，现在对这种特殊时间赋值为1
			if(e==FormulaEnums.FormulaVar.date_dec_thisDay||e==FormulaEnums.FormulaVar.date_dec_thisMonth || 
					e==FormulaEnums.FormulaVar.date_dec_thisYear ||e==FormulaEnums.FormulaVar.date_dec_thisSeason ){
				returnMap.put(e.getFormFieldBean().getName(), e.getFormFieldBean().getFormulaValue("1",formulaType));
			}else{
				returnMap.put(e.getFormFieldBean().getName(), e.getFormFieldBean().getFormulaValue(e.getValue(),formulaType));
			}
		}
		return returnMap;
	}
	
	
	/**
	 * 获取随机值
	 * @return
	 */
	public static Object getRandomValue(String fieldType){
		// Text types get a fixed digit string, decimal gets an int from 0 to 99, and both date
		// types get the current Date; any other type gives null, and a null fieldType throws
		// NullPointerException.
		Object value = null;
		if(fieldType.equals(Enums.FieldType.VARCHAR.getKey()) || fieldType.equals(Enums.FieldType.LONGTEXT.getKey())){
			value = "353453413123";
		}else if(fieldType.equals(Enums.FieldType.DECIMAL.getKey())){
			value = new Random().nextInt(100);
		}else if(fieldType.equals(Enums.FieldType.DATETIME.getKey())){
			value = new Date();
		}else if(fieldType.equals(Enums.FieldType.TIMESTAMP.getKey())){
			value = new Date();
		}
		return value;
	}
	
	/**
	 * 将公式中非field引用的数字转换为string类型 传入g公式，转换后返回g公式，包含$变量名称
	 * 
	 * @param formulaStr
	 */
	public static String convertNum2Str(String formulaStr) {
		String str = "";
		// Matches a number not preceded by "field" plus up to ten digits, so field references keep
		// their digits. It must be followed by optional spaces and '+', or by the end of the text:
		// "field0001+12+3.5" becomes "field0001+'12'+'3.5'", while a number before '-' or ')'
		// stays numeric.
		Pattern pattern = Pattern.compile("(?<!field\\d{0,10})([0-9]+(\\.[0-9]+)?)(?=(\\s*\\+|$))");
		Matcher matcher = pattern.matcher(formulaStr);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) { // 查找满足模式的数字
			String group1 = matcher.group(1);
			matcher.appendReplacement(sb, "'" + group1 + "'");
		}
		matcher.appendTail(sb);
		str = sb.toString();
		return str;
	}
	
	/**
	 * 流水号处理  
	 * @param needCalc 需要运算
	 */
	public static String procSerialNumber(String formulaStr,boolean needCalc){
		
		// Captures the quoted name inside serialNumber-key calls, without nested parentheses. Each
		// call then gets the needCalc flag as a second argument, so key('SN1') becomes
		// key('SN1',true).
		String formulaPattern=FormulaEnums.DataFieldType.serialNumber.getKey()+"\\s*\\(\\s*'([^()]*?)'\\s*"+"\\)";
		Pattern p = Pattern.compile(formulaPattern);
		Matcher m = p.matcher(formulaStr);
		StringBuffer sb = new StringBuffer();
		while(m.find()){
		String snName =m.group(1);
		String replaceString=FormulaEnums.DataFieldType.serialNumber.getKey()+"('"+snName+"',"+needCalc+")";
		m.appendReplacement(sb, replaceString);
		}
		m.appendTail(sb);
		String sn=sb.toString();
		return sn;
	}
	
	
	/**
	 * 根据公式中解析出公式中表单状态的相关设置
	 * @param formulaStr
	 * @return
	 */
	public static Map<String, String> getFormDataState(String formulaStr){
		Map<String, String> map = new HashMap<String, String>();
		// Splits only on " and " and " or " with surrounding whitespace, case-sensitively; each
		// piece is then split on the comparison operators, with two-character operators tried
		// before one-character ones.
		String[] conditions = formulaStr.split("\\sand\\s|\\sor\\s");
		
		for(String condition : conditions){
			
			String[] str = condition.trim().split(">=|<=|<>|>|<|=");
			
			// Only pieces with exactly one operator are used; pieces with none or several are
			// ignored.
			if(str!=null && str.length == 2){
				String field = str[0].trim();
				String value = str[1].trim();
				if(value.endsWith(")")){
					// All closing parentheses are removed from a value ending in ')', so "1))"
					// becomes "1".
					value = value.replace(")", "").trim();
				}
				
				// The field matches by substring, so a leading '(' or a table prefix is tolerated.
				// Repeated conditions on the same field join their values with commas: values 1
				// and 2 on the state field give "1,2".
				if(field.indexOf(Enums.MasterTableField.state.getKey())>-1){
					map.put(Enums.MasterTableField.state.getKey(), (map.get(Enums.MasterTableField.state.getKey())==null?"" : map.get(Enums.MasterTableField.state.getKey())+",") + value );					
				}else if(field.indexOf(Enums.MasterTableField.finishedflag.getKey())>-1){
					map.put(Enums.MasterTableField.finishedflag.getKey(), (map.get(Enums.MasterTableField.finishedflag.getKey())==null?"" : map.get(Enums.MasterTableField.finishedflag.getKey())+",")+value);
				}else if(field.indexOf(Enums.MasterTableField.ratifyflag.getKey())>-1){
					map.put(Enums.MasterTableField.ratifyflag.getKey(), (map.get(Enums.MasterTableField.ratifyflag.getKey())==null?"" : map.get(Enums.MasterTableField.ratifyflag.getKey())+",")+value);
				}
			}
				
		}
		return map;
	}
	
	/**
	 * 根据公式的用户字段 替换为SQL识别的值
	 * @param sql 前台设置的sql条件式
	 * @param userFieldMap 当前用户信息数据
	 * @return
	 */
	public static String procUserFiled4SQL(String sql,Map<String,String> userFieldMap){
		String returnSql = sql;
		/*userFieldMap的key 如 ${userId}，value为当前登录人员对应的值，
		 *如：处理之前sql的值如field0155=${userId}，处理之后为field0155=<当前人员id>
		*/
		String[] conditions = sql.split("\\sand\\s|\\sor\\s");
		
		for(String condition : conditions){
			String[] str = condition.trim().split("(>=)|(<=)|(<>)|(>)|(<)|(=)|(like)|(not like)");
			if(str.length < 2) continue;
			String field = str[0];
			String value = str[1];
			// opt is the exact text between the field and value parts, so field+opt+value rebuilds
			// the original condition, spaces included. The replace calls below swap every
			// occurrence of that exact text in the SQL.
			String opt = condition.substring(condition.indexOf(field)+field.length(),condition.indexOf(value)); 
			
			for (Map.Entry<String, String> entry : userFieldMap.entrySet()) {
			    String userFieldName = entry.getKey();
			    String userFieldValue = entry.getValue();
			    
			    if(userFieldName.trim().equals(value.trim())){
			    
				    if("''".equals(userFieldValue)){
				    	//没有值时直接替换为1=1，这样就不影响其他字段的判断了
				    	returnSql = returnSql.replace(field+opt+value,"1=1");
				    	
					}else{
						// Comma-separated user values turn the condition into "field in (values)";
						// the original operator is not kept.
						if(userFieldValue.indexOf(",") >= 0 ){
				    		//逗号拼接的多个值替换为in条件
				    		returnSql = returnSql.replace(field+opt+value,field+" in ("+userFieldValue+")");
				    	}else{
				    		if(opt.indexOf("like") >= 0){
				    			//like 的值需要带上%  %，userFieldValue已经带'',需要去掉，这样替换逻辑才正确
				    			userFieldValue = userFieldValue.replace("'","");
				    			// For like and not like, the quotes are removed and the value is
				    			// rewrapped as '%value%'.
				    			returnSql = returnSql.replace(field+opt+value,field+opt+" '%"+userFieldValue+"%' ");
				    		}else{
				    			//其他比较符直接替换为用户字段的值
				    			returnSql = returnSql.replace(field+opt+value,field+opt+userFieldValue);
				    		}
				    	}
					}
			    }
			}
		}
		return returnSql;
	}
	
	/**
	 * sql条件式中的生命周期字段需要替换，不然会影响查询，即当前字段设置状态等于待发状态，相当于查询是只查询待发的数据。
	 * state finishedflag ratifyflag
	 */
	public static String procFormState(String sql){
		String returnSql = sql;
		String[] conditions = sql.split("\\sand\\s|\\sor\\s");
		
		for(String condition : conditions){
			String[] str = condition.trim().split(">=|<=|<>|>|<|=|like");
			if(str.length < 2) continue;
			String field = str[0];
			String value = str[1];
			String opt = condition.substring(condition.indexOf(field)+field.length(),condition.indexOf(value)); 
			// Conditions whose field part equals the state, finishedflag or ratifyflag key are
			// replaced by 1=1, so they no longer filter rows.
			if(field.equals(Enums.MasterTableField.state.getKey())||field.equals(Enums.MasterTableField.finishedflag.getKey())||field.equals(Enums.MasterTableField.ratifyflag.getKey())){
				//替换为1=1 的条件式
				returnSql = returnSql.replace(field+opt+value,"1=1");
			}
		}
		return returnSql;
	}
	
 
	/**
	 * 将sql语句的值 = is[not]null 替换为 is[not] null
	 * @param sql
	 * @return
	 */
	public static String procReplaceNull(String sql){
		//表达式中is null [not null]
		String regNull1 = "(\\s=\\s*'(i|I)(s|S)(n|N)(u|U)(l|L)(l|L)')";
		String regNotNull1 = "(\\s=\\s*'(i|I)(s|S)(n|N)(o|O)(t|T)(n|N)(u|U)(l|L)(l|L)')";
		//表达式中= null 视为is null，<> null 视为is not null
		String regNull2 = "(\\s=\\s*(n|N)(u|U)(l|L)(l|L))";
		String regNotNull2 = "(\\s<>\\s*(n|N)(u|U)(l|L)(l|L))";
		// Character classes make these patterns case-insensitive, and each one needs whitespace
		// before the operator. "field0001 = 'isnull'" becomes "field0001 is null ", and "field0001
		// <> null" becomes "field0001 is not null ".
		return sql.replaceAll(regNotNull1," is not null ").replaceAll(regNotNull2," is not null ").replaceAll(regNull1," is null ").replaceAll(regNull2," is null");
	}
	
	/**
	 * 将公式中 == 'isnull' / == 'isnotnull' 的写法转化为 == null 和 != null
	 * @param sql 要替换的公式
	 * @return 产出替换后的公式
	 */
	public static String procReplaceNullToGroove(String sql){
		//表达式中is null [not null]
		String regNull1 = "(\\s==\\s*'(i|I)(s|S)(n|N)(u|U)(l|L)(l|L)')";
		String regNotNull1 = "(\\s==\\s*'(i|I)(s|S)(n|N)(o|O)(t|T)(n|N)(u|U)(l|L)(l|L)')";
		
		// "field0001 == 'isnotnull'" becomes "field0001 != null ", and the 'isnull' form becomes
		// "== null ".
		return sql.replaceAll(regNotNull1," != null ").replaceAll(regNull1," == null ");
	}
	
	/**
	 * is null/ is not null 转换成->isNull('field0001') 函数型
	 * @param str
	 * @return
	 */
	public static String procReplaceNullToGrooveFuction(String str){
		
		if(Strings.isBlank(str)) return str;
		
		StringBuffer res = new StringBuffer();
		
		// Matches field plus exactly four digits, then == or !=, optional quotes, an optional
		// "is", an optional "not" (group 4) and "null" in any case.
		Pattern p = Pattern.compile("(field[0-9]{4})\\s*(==|!=)\\s*'?(is|IS|iS|Is)?\\s*((n|N)(o|O)(t|T))?\\s*((n|N)(u|U)(l|L)(l|L))\\s*'?");
		
		Matcher m = p.matcher(str);
		
		while(m.find()){
			
			String group1 = m.group(1);
			
			String group2 = m.group(2);
			
			String group4 = m.group(4);
			
			String funStr = null;
			/*
			 * 有not则生成是否非空函数，否则生成是否为空函数
			 * not 与==结合为非空函数
			 * not 不与==结合 或者 没有not 与==结合一起是空函数
			 */
			if(("!=".equals(group2)&&group4==null)||("==".equals(group2)&&group4!=null)){
				funStr = "isNotNull";
			}else{
				funStr = "isNull";
			}
			
			m.appendReplacement(res, funStr+"('"+group1+"')");
		}
		
		m.appendTail(res);
		
		return res.toString();
	}
	
	/**
	 * 将class文件所在目录加入系统类加载器，并按文件名加载该class
	 * @param path class文件
	 * @return
	 * @throws InvocationTargetException 
	 * @throws IllegalAccessException 
	 * @throws MalformedURLException 
	 * @throws ClassNotFoundException 
	 * @throws NoSuchMethodException 
	 */
	public static Class<?> loadClass(File path) throws NoSuchMethodException, MalformedURLException, InvocationTargetException, IllegalAccessException, ClassNotFoundException {
		int clazzCount = 0;
		Class<?> result = null;
		
		if(path.exists()) {
			int clazzPathLen =  path.getAbsolutePath().length() + 1;
			if (clazzCount++ == 0) {
				// URLClassLoader.addURL is protected, so it is opened through reflection and its
				// accessibility is restored in the finally block.
				Method method = URLClassLoader.class.getDeclaredMethod("addURL", new Class[] { URL.class });
				boolean accessible = method.isAccessible();
				try {
					if (accessible == false) {
						method.setAccessible(true);
					}
					// The file's parent folder is added to the system class loader; if the file
					// does not exist, nothing changes and null is returned.
					URLClassLoader classLoader = (URLClassLoader)ClassLoader.getSystemClassLoader();
					method.invoke(classLoader, path.getParentFile().toURI().toURL());
				} finally {
					method.setAccessible(accessible);
				}
			}
			//消除后缀
			String className = path.getName();
			// Removes the six-character ".class" suffix, so "script_x.class" gives "script_x"; the
			// file name must end in that suffix.
			className = className.substring(0,className.length()-6);
			//文件名称转包名
			className = className.replace(File.separatorChar, '.');
			
			result = Class.forName(className);
		}
		
		return result;
	}     

	
	/**
	 * Loads one precompiled script class from the temp folder through the shared loader and calls
	 * its test1 with a one-element BigDecimal array; the result is not used.
	 */
	public static void test4File() throws MalformedURLException, ClassNotFoundException, IllegalAccessException, InstantiationException{

		String functionName= "test1" ; 
		GroovyObject groovyObject = null;// 动态添加方法的对象
		Object returnValue = null;
		String className = "script_2664aebe567479a3fbf2f780946fa2ed";
		String fName = className +".class";
		File  tempFile = new File(directory+fName);
		Class   groovyClass =null;
		loader.addURL(tempFile.getParentFile().toURI().toURL());  
		groovyClass = Class.forName(className, true, loader);
		groovyObject = (GroovyObject) groovyClass.newInstance();
		
		BigDecimal[] paramArray = new BigDecimal[1];
		paramArray[0] = new BigDecimal("0");
		returnValue = groovyObject.invokeMethod(functionName,new Object[]{paramArray});
		
	}
	
	public static void test4parseText() throws MalformedURLException, IllegalAccessException, InstantiationException {
		// Defines test1 with one Object[] parameter, the same calling form doGroovyCode uses; for
		// the array [0] it returns 1, because the element is not null.
		String codeText = "def test1(Object[] param){if(param[0]!=null){\nreturn 1;\n}else{\nreturn 0;\n}}\n";
		String functionName= "test1" ; 
		GroovyObject groovyObject = null;// 动态添加方法的对象
		Object returnValue = null;
		Class   groovyClass =null;
		groovyClass = loader.parseClass(codeText);
		groovyObject = (GroovyObject) groovyClass.newInstance();
		
		BigDecimal[] paramArray = new BigDecimal[1];
		paramArray[0] = new BigDecimal("0");
		returnValue = groovyObject.invokeMethod(functionName,new Object[]{paramArray});
	}
	
	/**
	 * 判断是否是数字
	 * @param str 输入字符串
	 * @return 判断结果
	 */
	public static boolean isNumeric(String str){
		// Input for which StringUtil.checkNull is true returns false.
		if(StringUtil.checkNull(str)){
			return false;
		}
		// An optional minus sign, digits and an optional fraction: "-12.5" passes, while "+3",
		// "1e5" and ".5" fail.
		String reg = "^(-?\\d+)(\\.\\d+)?$";
		return str.matches(reg);
	}
	
	public static String checkFormula4EchoSetting(FormBean formBean,FormBean oFormBean,String formula){
		DataContainer dc = new DataContainer();
		String msg = "success";
		// A blank formula counts as success without evaluation.
		if(!Strings.isBlank(formula)){
			int randomNum = new Random().nextInt(100);
			String reg = "\\{[^}]+\\}";
			try {
				// Every {...} reference becomes the same random int from 0 to 99, and the result
				// is evaluated with an empty data map, so "{a}*{b}" with 37 runs as 37*37.
				Object o = FormulaUtil.doResult(formula.replaceAll(reg, randomNum+""),new HashMap<String, Object>());
				// Only a Number result passes; any evaluation error is reported with its message
				// in quotes.
				if (!(o instanceof Number)) {
					msg = "error:表单式返回结果不是数字!";
				}
			} catch (BusinessException e) {
				msg = "error:\"" + e.getMessage() + "\"";
			}
		}
		if("success".equals(msg)){
			dc.put("success", "true");
		}else{
			dc.put("success", "false");
			dc.put("msg", msg);
		}
		return dc.getJson();
	}
	
	/**
	 * Builds the largest decimal text for the given digit counts: (3,2) gives "999.99", (3,0)
	 * gives "999" and (0,2) gives ".99".
	 */
	public static String getMaxDecimal(int num,int digit){
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < num; i++) {
			sb.append("9");
		}
		if(digit>0){
			sb.append(".");
			for (int i = 0; i < digit; i++) {
				sb.append("9");
			}
		}
		return sb.toString();
	}
}
