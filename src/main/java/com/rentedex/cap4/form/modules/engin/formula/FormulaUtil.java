/*
 * Evaluates and checks form formulas and conditions by running them as Groovy through
 * ScriptEvaluator, with a static-import preamble put in front of every formula. doResult and
 * isMatch are the evaluation entry points. The preExc* validators load a formula into a
 * FormFormulaBean, build test bindings with getPreDataMap, run the result through doResult or
 * isMatch, and turn any exception into a message string instead of "success". doGroovyCode
 * compiles user function text into classes through one shared GroovyClassLoader, caching each
 * instance by its source text in memory and as .class files in the system temp folder. The other
 * static helpers rewrite formula or SQL text: serial-number calls, null comparisons, number
 * literals and form-state conditions.
 */
package com.rentedex.cap4.form.modules.engin.formula;

import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormConditionActionBean;
import com.rentedex.cap4.form.bean.FormFieldBean;
import com.rentedex.cap4.form.bean.FormFormulaBean;
import com.rentedex.cap4.form.bean.FormFormulaBean.FormulaBaseBean;
import com.rentedex.cap4.form.bean.FormFormulaBean.FormulaDataFieldBean;
import com.rentedex.cap4.form.bean.FormFormulaBean.FormulaValueBean;
import com.rentedex.cap4.form.bean.FormTableBean;
import com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.ConditionSymbol;
import com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.DataFieldType;
import com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.FormulaExtendSymbol;
import com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.FormulaSymbol;
import com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.FormulaVar;
import com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.SystemDataField;
import com.rentedex.cap4.form.modules.engin.formula.validate.FormulaValidate;
import com.rentedex.cap4.form.util.Enums.FieldType;
import com.rentedex.cap4.form.util.Enums.MasterTableField;
import com.rentedex.cap4.magic.vo.AttributeType;
import com.rentedex.cap4.magic.vo.MagicServiceDetail;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.script.ScriptEvaluator;
import com.rentedex.ctp.util.ParamUtil;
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
	   * Maps a user function's source text to its instantiated GroovyObject, so repeated
	   * doGroovyCode calls with the same text skip compilation. It is shared by all threads, and
	   * nothing in this class removes entries.
	   */
	  private static Map<String, Object> scriptCache =new ConcurrentHashMap<String, Object>();
	  private static final Log LOGGER = CtpLogFactory.getLog(FormulaUtil.class);
	  /**
	   * Static-import preamble placed before every evaluated formula, so formulas can call the
	   * date, org, formula and workflow functions without qualification. Each import ends in a
	   * semicolon, which lets the wrapped formula be appended directly.
	   */
	  private static String functionLib = "import static com.rentedex.cap4.form.modules.engin.formula.function.FormulaDateFunction.*;"
            + "import static com.rentedex.cap4.form.modules.engin.formula.function.FormulaOrgFunction.*;"
            + "import static com.rentedex.cap4.form.modules.engin.formula.FormulaFunction.*;"
            + "import static com.rentedex.ctp.workflow.script.WorkFlowFunctions.*;";

    /** 生成的临时文件目录 */
    protected static String directory = SystemEnvironment.getSystemTempFolder() + File.separatorChar;
    
    /**
     * Its target directory is set to the temp folder, so classes compiled through loader are
     * written there as .class files, where doGroovyCode looks for them by name.
     */
    protected static CompilerConfiguration config = new CompilerConfiguration();
    static {
    	config.setTargetDirectory(directory);
    }
    
	/**
	 * Matches "a", then four or more digits, then any one character, for example "a1234." in
	 * "a1234.field0001". numPattern then pulls the digit run ("1234") out of the collected matches
	 * so it can be compared with table-name suffixes.
	 */
	private static Pattern aPattern=Pattern.compile("(a\\d{4,}.)");
	private static Pattern numPattern=Pattern.compile("(\\d{4,})");
	
	/**
	 * Same shape as aPattern but for the "b" prefix, which preExcFormulaFormName checks against
	 * the target form's tables instead of the current form's.
	 */
	private static Pattern numPattern1=Pattern.compile("(b\\d{4,}.)");
	
	/**
	 * Captures an integer or decimal literal that is followed by optional spaces and then "+" or
	 * the end of input. The negative lookbehind on "field" plus up to ten digits stops the digits
	 * inside a name such as field0001 from being captured.
	 */
	private static Pattern fieldPattern = Pattern.compile("(?<!field\\d{0,10})([0-9]+(\\.[0-9]+)?)(?=(\\s*\\+|$))");
	
	/**
	 * Group 1 is "field" plus exactly four digits, group 2 is "==" or "!=", and group 4 is an
	 * optional case-insensitive "not". The optional quotes and "is" let both field0001 != null and
	 * field0001 == 'is not null' match.
	 */
	private static Pattern replaceNulPattern = Pattern.compile("(field[0-9]{4})\\s*(==|!=)\\s*'?(is|IS|iS|Is)?\\s*((n|N)(o|O)(t|T))?\\s*((n|N)(u|U)(l|L)(l|L))\\s*'?");	
	/**
     * isExistString是否存在字符串
     * .
     */
    private static Pattern isExistStrPattern = Pattern.compile("(\\'[^\\']*\\')|(\\\"[^\\\"]*\\\")");
    
    /**
     * Group 1 captures the quoted serial name inside the serial-number call, provided the name
     * contains no parentheses.
     */
    private static Pattern procSerialPattern = Pattern.compile(DataFieldType.serialNumber.getKey()+"\\s*\\(\\s*'([^()]*?)'\\s*\\)");
    
    /**
     * Same expression as procSerialPattern.
     */
    private static Pattern replaceSNPattern = Pattern
            .compile(DataFieldType.serialNumber.getKey() + "\\s*\\(\\s*'([^()]*?)'\\s*\\)");

    
	/**
	 * A single loader for every compiled script. Its parent is this class's loader, so scripts can
	 * resolve the imported function classes, and it uses config, so compiled output lands in
	 * directory.
	 */
	protected static GroovyClassLoader loader;
	
	static {
		loader = new GroovyClassLoader(FormulaUtil.class.getClassLoader(), config);
	}
	
	 /**
     * 进行公式的运算.
     * @param formulaStr
     *            需要运算的公式
     * @param dataMap
     *            公式依赖数据Map
     * @return Object 返回运算值
     * @throws BusinessException 
     */
	
	public static Object doResult(String formulaStr, Map<String, Object> dataMap) throws BusinessException {
	    // Braces are stripped first, so "{field0001}+1" is evaluated as "field0001+1".
	    formulaStr = formulaStr.replace("{", "");
        formulaStr = formulaStr.replace("}", "");
		try {
	        String formula = formulaStr.trim();
	        Object value;
	        if(Strings.isBlank(formula)){
	        	value = null;
	        }else{
	        	 // 传人时间变量
                if (formulaStr.contains(FormulaVar.date_dec_thisYear.getKey())
                        || formulaStr.contains(FormulaVar.date_dec_thisSeason.getKey())
                        || formulaStr.contains(FormulaVar.date_dec_thisMonth.getKey())
                        || formulaStr.contains(FormulaVar.date_dec_thisDay.getKey())) {

                    // Each date variable key found in the text is replaced by the toString of the
                    // data-map value under the same key. The map must hold that key whenever the
                    // formula uses it; a missing key leads to a NullPointerException, which the
                    // catch below rethrows as a BusinessException.
                    if (formulaStr.contains(FormulaVar.date_dec_thisYear.getKey())) {
                        formulaStr = formulaStr.replace(FormulaVar.date_dec_thisYear.getKey(),
                                dataMap.get(FormulaVar.date_dec_thisYear.getKey()).toString());
                    }
                    if (formulaStr.contains(FormulaVar.date_dec_thisSeason.getKey())) {
                        formulaStr = formulaStr.replace(FormulaVar.date_dec_thisSeason.getKey(),
                                dataMap.get(FormulaVar.date_dec_thisSeason.getKey()).toString());
                    }
                    if (formulaStr.contains(FormulaVar.date_dec_thisMonth.getKey())) {
                        formulaStr = formulaStr.replace(FormulaVar.date_dec_thisMonth.getKey(),
                                dataMap.get(FormulaVar.date_dec_thisMonth.getKey()).toString());
                    }
                    if (formulaStr.contains(FormulaVar.date_dec_thisDay.getKey())) {
                        formulaStr = formulaStr.replace(FormulaVar.date_dec_thisDay.getKey(),
                                dataMap.get(FormulaVar.date_dec_thisDay.getKey()).toString());
                    }
                }
                // The data map is placed in the thread context under the same default key that
                // isMatch uses, before evaluation starts.
                AppContext.putThreadContext("FormulaFunction_contextKey1", dataMap);
                // The formula is wrapped by ScriptEvaluator, prefixed with the import preamble,
                // and evaluated with dataMap as its variable bindings.
                value = ScriptEvaluator.getInstance().eval(functionLib + ScriptEvaluator.wrapCategory(formulaStr), dataMap);
	        }
	        
	        boolean resultIsStr = value instanceof String;
	        // A null result and the literal string "null" are both reported as null.
	        if(value == null || (resultIsStr && "null".equals(value))){
	        	return null;
	        }
	        if(resultIsStr){
	            String tempStr = (String)value;
	            // The first two placeholders become carriage return and newline, and the third
	            // becomes "script". After that, every remaining "null" substring is removed, so
	            // "abcnull" comes back as "abc".
	            tempStr = tempStr.replaceAll("@@SEEYON_V5_huiche@@", "\r");
                tempStr = tempStr.replaceAll("@@RENTEDEX_V5_huanghang@@", "\n");
                tempStr = tempStr.replaceAll("@rentedex_script", "script");
                tempStr = tempStr.replaceAll("null", "");
                value = tempStr;
            }
	        // Numbers, dates and booleans are returned as they are. The exception is a value whose
	        // text is NaN, Infinity or -Infinity (for example a Double from 1/0.0), which becomes
	        // BigDecimal zero.
	        if ((value instanceof BigDecimal) 
	                || (value instanceof Long) 
	                || (value instanceof Integer) 
	                || (value instanceof Double) 
	                || value instanceof Date
	                || value instanceof Boolean) {
	            if("nan".equalsIgnoreCase(String.valueOf(value)) 
	                    || "Infinity".equalsIgnoreCase(String.valueOf(value))
	                    || "-Infinity".equalsIgnoreCase(String.valueOf(value))){
                    return new BigDecimal("0");
                }
	            return value;
	        } else if(resultIsStr){
	            return value;
	        }else {
	            // Any other result type, such as a list, is rejected. The rejection is caught by
	            // this method's own catch and wrapped again.
	            throw new BusinessException("return value error" + value);
	        }
	        
        } catch (Exception e) {
            // Every failure, including the rejection above, is logged with the formula and
            // rethrown as a BusinessException. When the cause is itself a BusinessException, its
            // code is copied so callers still see the original error code.
            LOGGER.error("计算公式运算出错，出错公式："+formulaStr);
			LOGGER.error(e.getMessage(), e);
			BusinessException be = new BusinessException(e);
			if(e.getCause() instanceof BusinessException){
				be.setCode(((BusinessException)e.getCause()).getCode());
			}
			throw be;
		}
	}
	/**
	 * 公式语句匹配
	 * @param formulaStr
	 * @param dataMap
	 * @return
	 * @throws BusinessException 
	 */
    public static boolean isMatch(String formulaStr, Map<String, Object> dataMap) throws BusinessException {
        // Uses the same thread-context key as doResult.
        return isMatch(formulaStr, dataMap, "FormulaFunction_contextKey1");
    }
    
    /**
     * A null formula or map gives false. A formula that is blank once braces are removed gives
     * true, so an empty condition matches everything.
     */
    public static boolean isMatch(String formulaStr, Map<String, Object> dataMap,String contextKey) throws BusinessException {
        if (formulaStr == null || dataMap == null) {
            return false;
        }
        formulaStr = formulaStr.replace("{", "");
        formulaStr = formulaStr.replace("}", "");
        if(formulaStr.trim().isEmpty()){
            return true;
        }

        try {
            // The bindings are visible in the thread context under contextKey only while the
            // script runs, and they are removed after a successful evaluation.
            AppContext.putThreadContext(contextKey, dataMap);
            // The result must be a Boolean. Any other type fails the cast, and a null result fails
            // when unboxed at the return. Both failures end in the catch and surface as a
            // BusinessException.
            Boolean b = (Boolean) ScriptEvaluator.getInstance()
                    .eval(functionLib + ScriptEvaluator.wrapCategory(formulaStr), dataMap);
            AppContext.removeThreadContext(contextKey);
            return b;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            BusinessException be = new BusinessException(e);
            if(e.getCause() instanceof BusinessException){
                be.setCode(((BusinessException)e.getCause()).getCode());
            }
            throw be;
        }
    }
	
    public static Object doGroovyCode(String functionName, String codeText, Object[] paramArray)
            throws BusinessException {
        GroovyObject groovyObject = null;
        Object returnValue = null;
        try {
            // The cache is keyed by the full code text, so two texts that differ only in
            // whitespace are compiled separately.
            if(scriptCache.containsKey(codeText)){
                groovyObject = (GroovyObject)scriptCache.get(codeText);
            }else{
                // The class name is "script_" plus the MD5 of the code text. The same text
                // therefore always maps to the same class name, and to the same .class file in
                // directory, across restarts.
                String className = MD5Util.MD5(codeText);
                className = "script_"+className;
                String fName = className + ".class";
                // 这里缓存的是脚本的代码，在传递参数的时，用对象数组包装一层就可以了。
                File tempFile = new File(directory + fName);
                Class groovyClass = null;
                // When the .class file already exists from an earlier compilation, its directory
                // is added to loader and the class is loaded by name instead of being recompiled.
                if(tempFile.exists()){
                    loader.addURL(tempFile.getParentFile().toURI().toURL());
                    groovyClass = Class.forName(className, true, loader); 
                    groovyObject = (GroovyObject) groovyClass.newInstance();
                }else{
                    // Compiles the text under the file name fName; because config targets
                    // directory, the class file is also written there.
                    groovyClass = loader.parseClass(codeText, fName); 
                    groovyObject = (GroovyObject) groovyClass.newInstance();
                }
                scriptCache.put(codeText, groovyObject);
            }
            returnValue = groovyObject.invokeMethod(functionName, new Object[] { paramArray });
            
        } catch (Exception e) {
            // Every compile, load or invoke failure is turned into a localized BusinessException,
            // with the original exception kept as its cause.
            throw new BusinessException(ResourceUtil.getString("form.formula.engin.customfun.error"), e);
        }
        return returnValue;
    }
	
	  //按 sortNumber 从小到大组装条件公式，if 在最前，else 在最后
    public static String getConditionFormulaStr(List<FormConditionActionBean> list){
        // Position i is filled by scanning the whole list for an item whose sortNumber equals i.
        // Items whose sortNumber lies outside 0..size-1 are therefore dropped. For sortNumbers 0
        // "if", 1 none, 2 "else", the result is the if text, then the middle text, then the else
        // text. If several items are marked "if", the last one found wins; the same holds for
        // "else".
        StringBuilder sb = new StringBuilder();
        String firstStr= "";
        String lastStr = "";
        try {
            if(null!=list){
                 for(int i =0; i< list.size(); i++){
                  for (FormConditionActionBean formCondition : list) {
                      if(null!=formCondition && formCondition.getSortNumber().intValue() == i){
                          if(null!=formCondition.getKeyword()&&"if".equals(formCondition.getKeyword().trim())){
                              firstStr = formCondition.getConditionFormulaStr();
                          }else if(null!=formCondition.getKeyword()&&"else".equals(formCondition.getKeyword().trim())){
                              lastStr = formCondition.getConditionFormulaStr();
                          }else{
                              sb.append(formCondition.getConditionFormulaStr());
                          }
                          
                      }
                  }
              }
          }
      } catch (Exception e) {
          // Any exception, such as a null sortNumber, is only logged, and the partly built string
          // is returned.
          LOGGER.error("组装高级条件式时异常",e);
      }
   return firstStr + sb.toString() + lastStr;
  }
	
    /**
     * Returns true when any result formula contains a quoted literal. Failing that, it returns
     * true when any action formula refers to a text, long-text, datetime or timestamp field.
     * Otherwise it returns false.
     */
    public static boolean isExistStringInFormula(List<FormConditionActionBean> list) throws BusinessException{

        boolean isExist = false;
        for (FormConditionActionBean formCondition : list) {
            String formulaStr = formCondition.getResultFormula();
            //先检查公式里是否有字符串
            Matcher m = isExistStrPattern.matcher(formulaStr);
            if (m.find()) {
                isExist=true;
                break;
            }
        }
        
        if (!isExist) {
            // The flag stops the outer loop as soon as the first text or date field has been
            // found.
            boolean isBreak = true;
            for (FormConditionActionBean formCondition : list) {
                if (!isBreak) {
                    break;
                }// 跳出循环
                
                FormFormulaBean ffb = formCondition.getActionFormulaBean();
                
                Set<FormFieldBean> fields = ffb == null ? null : ffb.getInFormulaFormFieldBean();
                //检查组件的类型
                if (fields != null) {
                    for (FormFieldBean field : fields) {
                        if (field.getFieldType().equals(FieldType.LONGTEXT.getKey())
                                || field.getFieldType().equals(FieldType.VARCHAR.getKey())
                                || field.getFieldType().equals(FieldType.DATETIME.getKey())
                                || field.getFieldType().equals(FieldType.TIMESTAMP.getKey())) {
                            isBreak = false;
                            isExist=true;
                            break;
                        }
                    }
                    
                }
            }
        }

        return isExist;
    }
    
    public static boolean isFieldExistFormula(List<FormConditionActionBean> list,String fieldName){
        // The condition and action judgement formulas are joined and checked with a plain
        // substring test. A fieldName that is a prefix of a longer name therefore also matches, so
        // "field0001" is found inside "field00012".
        StringBuilder formulaStr = new StringBuilder();
        for (FormConditionActionBean fcab : list) {
            if(fcab != null && fcab.getConditionFormulaBean() != null){
                formulaStr.append(fcab.getConditionFormulaBean().getFormulaForGroove4Judge());
            }
            if(fcab != null && fcab.getActionFormulaBean() != null){
                formulaStr.append(fcab.getActionFormulaBean().getFormulaForGroove4Judge());
            }
        }
        if(formulaStr.toString().contains(fieldName)){
            return true;
        }
        return false;
    }
	
	/**
	 * 判断是否为公式符号
	 * @param str
	 * @return
	 */
	public static boolean isFormulaSymbol(String str){
		// Each of these symbol predicates is true exactly when the enum's key lookup returns a
		// constant.
		return FormulaSymbol.getEnumByKey(str) != null;
	}
	/**
	 * 判断是否为扩展公式符
	 * @param str
	 * @return
	 */
	public static boolean isFormulaExtendSymbol(String str){
		return FormulaExtendSymbol.getEnumByKey(str) != null;
	}
	/**
	 * 判断是否为条件符号
	 * @param str
	 * @return
	 */
	public static boolean isConditionSymbol(String str){
			return ConditionSymbol.getEnumByKey(str) != null;
	}
	/**
	 * 判断是否为逻辑符
	 * @param str
	 * @return
	 */
	public static boolean isLogicSymbol(String str){
		return FormulaEnums.LogicSymbol.getEnumByKey(str) != null;
	}
	/**
	 * 判断是否为自定义方法
	 * @param str
	 * @return
	 */
	public static boolean isFunctionSymbol(String str){
		return FormulaEnums.FunctionSymbol.getEnumByKey(str) != null;
	}
	/**
	 * 判断是否为'系统变量'
	 * @param str
	 * @return
	 */
	public static boolean isSystemVarByKey(String str){
		return FormulaEnums.FormulaVar.getEnumByKey(str) != null;
	}
	
	public static boolean isSystemVarByText(String str){
		// Looks the variable up by its display text instead of its key.
		return FormulaEnums.FormulaVar.getEnumByText(str) != null;
	}
	
	/**
	 * 通过类名称和方法名称直接反射调用
	 * @param className 类名称
	 * @param methodName 方法名称
	 * @return
	 */
	public static Object invokeStaticMethod(String className,String methodName) throws RuntimeException{
		// Calls a public no-argument static method by class and method name and returns its
		// result. Any failure is logged and rethrown as a RuntimeException that names the class
		// and the method.
		Object o = null;
		try {
			Class c = Class.forName(className);
			Method m = c.getMethod(methodName, null);
			o = m.invoke(c, null);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			throw new RuntimeException("非法反射访问:"+className+"."+methodName);
		} 
		return o;
	}
	
	/**
	 * 校验带回填参数的计算式
	 * @param formulaStr
	 * @param compType 公式类型
	 * @param formBean
	 * @param magicDetail 回填参数来源
	 * @param allowSubFieldAloneUse 
	 * @param checkSubFieldMethod 
	 * @return "success" 表示正常 ,其他则报错
	 */
	public static String preExcFormulaMagic(String formulaStr, String compType,FormBean formBean,MagicServiceDetail magicDetail,boolean allowSubFieldAloneUse, boolean checkSubFieldMethod){
		String str = "success";
		// Every serialNumber(...) call whose arguments contain no parentheses is replaced by an
		// empty string literal, so checking never evaluates serial numbers.
		formulaStr = formulaStr.replaceAll("serialNumber\\s*\\(\\s*([^()]*)\\)\\s*", "''");
		try {
			FormFormulaBean formulaBean = new FormFormulaBean(formBean);
			formulaBean.loadFromFormula(formulaStr);
			// Both the simple-element list and the bean list come from the same formula text, and
			// the loop below relies on their positions lining up index by index.
			List<String> strs = FormulaValidate.parseToSimpleElement(formulaStr);
			List<FormulaBaseBean> list = formulaBean.getFormulaBeanList();
			
			Map<String, FormFieldBean> attrMapperByDisplayName = new HashMap<String, FormFieldBean>();
			Map<String, Object> randomAs = new HashMap<String, Object>();
			if (magicDetail != null) {
			    //回填
				Map<String, List<AttributeType>> argsMapper = magicDetail.getArgsMapper();
				if(argsMapper != null){
					// Each "fillback" attribute becomes a pseudo field keyed "b<table>.<display
					// name>" for validation. A random int from 0 to 99 is also bound under
					// "b<table>_<name>", so the formula can run against it later.
					List<AttributeType> atList = argsMapper.get("fillback");
					if (atList != null) {
						for (AttributeType at : atList) {
						    Map<String, Object> m = at.getLimitConfig();
							String ownerTabelName = ParamUtil.getString(m, "ownerTableName");
							//用于生成一个b别名字段
							FormFieldBean ffb = new FormFieldBean();
							ffb.setFieldType(ParamUtil.getString(m, "fieldType"));
							ffb.setOwnerTableName(ownerTabelName);
							ffb.setName(at.getName());
							ffb.setDisplay(at.getDisplayName());
							// Keeps the part after the first underscore, so "formmain_1234" yields
							// "1234". A name without an underscore throws here, and the catch
							// turns that into the error message.
							ownerTabelName = ownerTabelName.split("_")[1];
                            randomAs.put("b" + ownerTabelName + "_" + at.getName(), new Random().nextInt(100));
                            attrMapperByDisplayName.put("b" + ownerTabelName + "." + at.getDisplayName(), ffb);
						}
					}
				}
			}
			
			//公式校验
			FormulaValidate.validateFormulaMagic(formulaStr, formBean, attrMapperByDisplayName, compType, checkSubFieldMethod,"componentType_formula", null);
			
			// Number-type formulas stop after validation and are checked by
			// checkFormula4EchoSetting, which substitutes a random number for each braced
			// reference.
			if ("formulaType_number".equals(compType)) {
				String backStr = checkFormula4EchoSetting(formBean, null, formulaStr);
				return backStr;
			}
			
			int len = strs.size();
			
			// For each element written as {b...} (not [...]) whose name exists in the fillback
			// map, the data-field bean's value is rewritten to "b<table>_<attribute name>". For
			// example, {b1234.Amount} for the attribute named field0003 becomes b1234_field0003,
			// which matches a key in randomAs.
			for(int i=0;i<len;i++){
				String string = strs.get(i);
				if ((string.startsWith(FormulaExtendSymbol.leftBigBracket.getKey())
						&& string.endsWith(FormulaExtendSymbol.rightBigBracket.getKey()))
						|| (string.startsWith(FormulaExtendSymbol.leftSquareBracket.getKey())
								&& string.endsWith(FormulaExtendSymbol.rightSquareBracket.getKey()))) {
					String type = "";
					
					String name = string.substring(1, string.length() - 1);
					if (!(string.startsWith(FormulaExtendSymbol.leftSquareBracket.getKey())
							&& string.endsWith(FormulaExtendSymbol.rightSquareBracket.getKey()))) {
						if (name.startsWith("b")) {
							FormulaBaseBean fbb = list.get(i);
							if (fbb != null && fbb instanceof FormulaDataFieldBean) {
							    FormFieldBean at = attrMapperByDisplayName.get(name);
								if (at != null) {
									((FormulaDataFieldBean) fbb).setValue(name.split("[.]")[0]+"_"+at.getName());
								}
							}
						}
					}
				}
			}
			
			validateFormulaValueLength(formulaBean);
			Map<String, FormFieldBean> fieldList = formulaBean.getInFormulaFormFieldBeanMap();
			String str2 =  formulaBean.getExecuteFormulaForGroove();
			// Changes the serial-number key into the plain function name that the evaluated script
			// calls.
			str2 = str2.replace(DataFieldType.serialNumber.getKey(), "serialNumber");
			Map<String, Object> params = getPreDataMap(compType, fieldList,allowSubFieldAloneUse);
			params.put("formulaType", compType);
			// Added after the test values, so fillback bindings overwrite any field binding that
			// has the same key.
			params.putAll(randomAs);
			AppContext.putThreadContext("EXPRESSION_FUNCTION_FORM_BEAN", formBean);
			Object reslut = doResult(str2, params);
			
			typeIsMatch(compType, reslut);
		} catch (Exception e) {
			// Any failure becomes the localized check label followed by the exception message in
			// quotes. The caller compares the result with "success".
			str = ResourceUtil.getString("form.formula.engin.formula.check.label") +"\""+ e.getMessage() + "\"";
			LOGGER.error("计算式设置异常！", e);
		}
		return str;
	}
	
	/**
	 * 校验公式
	 * @param formulaStr
	 * @param compType 公式类型
	 * @param formBean
	 * @return "success" 表示正常 ,其他则报错
	 */
	public static String preExcFormula(String formulaStr, String compType,FormBean formBean ,FormBean oFormBean,boolean allowSubFieldAloneUse, boolean checkSubFieldMethod){
		//校验表名是否正确
		String str = preExcFormulaFormName(formulaStr,formBean,oFormBean);
		if(str != null){
		    return str;
		}
		
		str = "success";
		// Only serialNumber('name') calls whose quoted name avoids the listed special characters
		// are replaced by ''. Other calls are left for validation to handle.
		formulaStr = formulaStr.replaceAll("serialNumber\\s*\\(\\s*\\'[^\\/|<>:*?'&%$#\\\\]*\\'\\s*\\)\\s*", "''");
		try {
			//公式校验
			FormulaValidate.validateFormula(formulaStr, formBean, oFormBean, compType, checkSubFieldMethod);
			
			// When a target form is given, the formula is only validated and then checked
			// numerically with random values. It is not evaluated against test bindings.
			if(oFormBean != null){
				str = checkFormula4EchoSetting(formBean, oFormBean, formulaStr);
				return str;
			}
			
			FormFormulaBean formulaBean = new FormFormulaBean(formBean);
			formulaBean.loadFromFormula(formulaStr);
			validateFormulaValueLength(formulaBean);
			Map<String, FormFieldBean> fieldList = formulaBean.getInFormulaFormFieldBeanMap();
			String str2 =  formulaBean.getExecuteFormulaForGroove();
			str2 = str2.replace(DataFieldType.serialNumber.getKey(), "serialNumber");
			Map<String, Object> params = getPreDataMap(compType, fieldList,allowSubFieldAloneUse);
			params.put("formulaType", compType);
			AppContext.putThreadContext("EXPRESSION_FUNCTION_FORM_BEAN", formBean);
			// The thread-context form bean has to be set before doResult, so that functions
			// evaluated inside the script can reach it.
			Object reslut = doResult(str2, params);
			
			//公式运算返回
			typeIsMatch(compType, reslut);
			
		} catch (Exception e) {
			str = ResourceUtil.getString("form.formula.engin.formula.check.label") +"\""+ e.getMessage() + "\"";
			LOGGER.error("计算式设置异常！", e);
		}
		
		return str;
	}
	
	/**
	 * Checks that every "a"-prefixed table number in the formula matches the suffix after the
	 * first underscore of one of formBean's table names. "b" prefixes are checked against
	 * toFormBean, but only when toFormBean is given. For a table "formmain_0012",
	 * "a0012.field0001" passes and "a0099.x" returns the a-mismatch message. Returns null when
	 * everything matches.
	 */
	private static String preExcFormulaFormName(String formulaStr,FormBean formBean,FormBean toFormBean){
	    String exp = formulaStr;
	    Set<String> nameSet = new HashSet<String>();
        Set<String> expNameSet = new HashSet<String>();
        
        Matcher matcherA = aPattern.matcher(exp);

        StringBuilder sba=new StringBuilder();
        while (matcherA.find()) {
            sba.append(matcherA.group());
        }
        
        if(Strings.isNotBlank(sba.toString())){
            List<FormTableBean> tableList =  formBean.getTableList();
            for (FormTableBean tableBean : tableList) {
                String tableName =  tableBean.getTableName();
                // A table name without an underscore gives indexOf -1, so the whole name is used
                // as its suffix.
                nameSet.add(tableName.substring(tableName.indexOf("_")+1));
            }
            String str = sba.toString();
            matcherA = numPattern.matcher(str);
            
            while (matcherA.find()) {
                expNameSet.add(matcherA.group());
            }   

            // Known table suffixes are removed, so whatever remains is a number that no table has.
            for (String name : nameSet) {
                if (expNameSet.contains(name)) {
                    expNameSet.remove(name);
                }     
            }
            
            if (!expNameSet.isEmpty()) {
                return ResourceUtil.getString("form.formula.engin.formula.check.label") +"\""+ "表达式中 a 表简称和当前表单简称不一致！" + "\"";
            }
        }
        
        // The sets are reused for the "b" check, which compares against the target form's tables.
        nameSet.clear();
        expNameSet.clear();
        
        Matcher matcherB = numPattern1.matcher(exp);

        StringBuilder sbb=new StringBuilder();
        while (matcherB.find()) {
            sbb.append(matcherB.group());
        }
        
        if(Strings.isNotBlank(sbb.toString()) && toFormBean != null){
            List<FormTableBean> tableList =  toFormBean.getTableList();
            for (FormTableBean tableBean : tableList) {
                String tableName =  tableBean.getTableName();
                nameSet.add(tableName.substring(tableName.indexOf("_")+1));
            }
            String str = sbb.toString();
            matcherB = numPattern.matcher(str);
            
            while (matcherB.find()) {
                expNameSet.add(matcherB.group());
            }   

            for (String name : nameSet) {
                if (expNameSet.contains(name)) {
                    expNameSet.remove(name);
                }     
            }
            
            if (!expNameSet.isEmpty()) {
                return ResourceUtil.getString("form.formula.engin.formula.check.label") +"\""+ "表达式中 b 表简称和目标表单的简称不一致！" + "\"";
            }
        }
        
	    return null;
	}
	
	/**
	 * 校验返回类型与计算公式是否匹配
	 * @param compType
	 * @param value
	 * @throws BusinessException
	 */
	public static void typeIsMatch(String compType, Object value) throws BusinessException {
		// Only "formulaType_number" is enforced, and it requires a Number result. A blank type or
		// a null value always passes.
		if(Strings.isNotBlank(compType) && value != null){
			//校验数字
			if ("formulaType_number".equals(compType)) {
				if(!(value instanceof Number)){
					throw new BusinessException("form.formula.engin.formula.check.typeisnumber");
				}
			}
		}
	}
	/**
	 * 校验条件公式
	 * @param formulaStr
	 * @param compType 条件类型
	 * @param formBean
	 * @param oFormBean 
	 * @return "success" 表示正常 ,其他则报错
	 */
	public static String preExcCondition(String formulaStr, String compType,FormBean formBean, FormBean oFormBean,boolean allowSubFieldAloneUse, boolean checkSubFieldMethod, String queryOrReportId){
		String str = "success";
		try {
			FormulaValidate.validateCondition(formulaStr, formBean, oFormBean, compType, checkSubFieldMethod, queryOrReportId);
			// SQL and no-function condition types are only validated, never evaluated.
			if ("conditionType_sql".equals(compType) || "conditionType_noFunction".equals(compType)) {
				return str;
			}
			
			//公式运算
			formulaStr = formulaStr.replaceAll("(?<![<>])=", ">");
			formulaStr = formulaStr.replace("<>", ">");
			FormFormulaBean formulaBean = new FormFormulaBean(formBean);
			formulaBean.loadFromFormula(formulaStr);
			validateFormulaValueLength(formulaBean);
			Map<String, FormFieldBean> fieldList = formulaBean.getInFormulaFormFieldBeanMap();
			AppContext.putThreadContext("EXPRESSION_FUNCTION_FORM_BEAN", formBean);
			// The Boolean result is discarded. Only an exception from the evaluation turns into an
			// error message.
			isMatch(formulaBean.getExecuteFormulaForGroove(), getPreDataMap(compType, fieldList,allowSubFieldAloneUse));
		} catch (Exception e) {
			str = ResourceUtil.getString("form.formula.engin.formula.check.label") +"\""+ e.getMessage() + "\"";
			LOGGER.error("条件式设置异常！", e);
		}
		return str;
	}
	
	public static String preExcConditionMagic(String formulaStr, String compType,FormBean formBean,MagicServiceDetail magicDetail, boolean allowSubFieldAloneUse, boolean checkSubFieldMethod, String queryOrReportId){
		String str = "success";
		try {
			
			FormFormulaBean formulaBean = new FormFormulaBean(formBean);
			formulaBean.loadFromFormula(formulaStr);
			// These results are discarded; the calls matter only for the exceptions they raise on
			// malformed input.
			FormulaValidate.parseToSimpleElement(formulaStr);
			formulaBean.getFormulaBeanList();
			Map<String, FormFieldBean> attrMapperByDisplayName = new HashMap<String, FormFieldBean>();
			if (magicDetail != null) {
			    //输出
				List<AttributeType> atList = magicDetail.getResultConfig().getAttrs();
				if(atList != null){
					for (AttributeType at : atList) {
						String ownerTabelName = ParamUtil.getString(at.getLimitConfig(), "ownerTableName");
						ownerTabelName = ownerTabelName.split("_")[1];

						FormFieldBean ffb = new FormFieldBean();
						Map<String, Object> m = at.getLimitConfig();
						ffb.setFieldType(ParamUtil.getString(m, "fieldType"));
						ffb.setDisplay(ParamUtil.getString(m, "displayName"));
						ffb.setOwnerTableName(ParamUtil.getString(m, "ownerTableName"));

						attrMapperByDisplayName.put("b" + ownerTabelName + "." + at.getDisplayName(), ffb);
					}
				}
			}
			
			//公式校验
			FormulaValidate.validateFormulaMagic(formulaStr, formBean, attrMapperByDisplayName, compType, checkSubFieldMethod, "componentType_condition", queryOrReportId);
			
			if ("conditionType_sql".equals(compType) || "conditionType_noFunction".equals(compType)) {
				return str;
			}
			//公式运算
			formulaStr = formulaStr.replaceAll("(?<![<>])=", ">");
			formulaStr = formulaStr.replace("<>", ">");
			// The bean is reloaded because the operators were rewritten after the first load.
			formulaBean.loadFromFormula(formulaStr);
			validateFormulaValueLength(formulaBean);
			Map<String, FormFieldBean> fieldList = formulaBean.getInFormulaFormFieldBeanMap();
			AppContext.putThreadContext("EXPRESSION_FUNCTION_FORM_BEAN", formBean);
			isMatch(formulaBean.getExecuteFormulaForGroove(), getPreDataMap(compType, fieldList,allowSubFieldAloneUse));
		} catch (Exception e) {
			str = ResourceUtil.getString("form.formula.engin.formula.check.label") +"\""+ e.getMessage() + "\"";
			LOGGER.error("条件式设置异常！", e);
		}
		return str;
	}
	/**
	 * 公式校验设置长度
	 * @param formulaBean
	 * @return
	 * @throws BusinessException
	 */
	public static boolean validateFormulaValueLength(FormFormulaBean formulaBean) throws BusinessException{
		// Returns true only for a null bean. Otherwise it returns false, or throws when any
		// constant value is longer than 20000 characters.
		if(formulaBean == null){
			return true;
		}
		for (FormulaBaseBean fbb : formulaBean.getFormulaBeanList()) {
			if(fbb instanceof FormulaValueBean){
				String value = ((FormulaValueBean) fbb).getValue();
				if(!StringUtil.checkNull(value) && value.length() > 20000){
					throw new BusinessException(ResourceUtil.getString("form.formula.engin.formulaset.length.error"));
				}
			}
		}
		return false;
	}
	
	public static Map<String, Object> getPreDataMap(String typeName,Map<String, FormFieldBean> fieldList,boolean allowSubFieldAloneUse) throws BusinessException{
		// Builds the test bindings for every field the formula references, then adds the system
		// data fields and formula variables, which overwrite any entry with the same key.
		Map<String, Object> returnMap = new HashMap<String, Object>();
		for (Map.Entry<String, FormFieldBean> et : fieldList.entrySet()) {
			FormFieldBean field = et.getValue();
			// Binding keys use the underscore symbol in place of the dot symbol, so a dotted
			// table.field reference matches its variable name in the executed script.
			String key = et.getKey().replace(FormulaExtendSymbol.dot.getKey(), FormulaExtendSymbol.underLine.getKey());
			Object obj =  field.getFormulaValue4Test(typeName);
			// A decimal field whose test value is missing, or is not a Number, gets a random int
			// from 0 to 99, so arithmetic can still run.
			if(obj!=null&&!(obj instanceof Number)&&FieldType.DECIMAL.getKey().equals(field.getFieldType())){
				obj = getRandomValue(field.getFieldType());
			}
			if(obj==null&&FieldType.DECIMAL.getKey().equals(field.getFieldType())){
				obj = getRandomValue(field.getFieldType());
			}
			
            // Master fields and, when allowed, sub-table fields are bound to one value. Otherwise
            // a sub-table field is bound to a list holding the value twice.
            if (field.isMasterField()) {
                returnMap.put(key,obj);
            } else if(allowSubFieldAloneUse){
                returnMap.put(key,obj);
            }else {
                List<Object> list = new ArrayList<Object>();
                list.add(obj);
                list.add(obj);
                returnMap.put(key,list);
            }
		}
		
		// 传人系统变量
		for (SystemDataField e : SystemDataField.values()) {
			returnMap.put(e.getKey(), e.getFormFieldBean().getFormulaValue4Test(typeName));
		}
		
		// The four date_dec variables are given "1" as their test value; every other variable uses
		// its own value.
		for (FormulaVar e : FormulaVar.values()) {
		    if(e != FormulaVar.date_dec_thisDay
                    && e!=FormulaVar.date_dec_thisMonth
                    && e!=FormulaVar.date_dec_thisYear
                    && e!=FormulaVar.date_dec_thisSeason){
		        returnMap.put(e.getFormFieldBean().getName(), e.getFormFieldBean().getFormulaValue(e.getValue(), typeName));
            }else{
                returnMap.put(e.getFormFieldBean().getName(), e.getFormFieldBean().getFormulaValue("1", typeName));
            }
		}
		
		return returnMap;
	}
	
	public static Object getRandomValue(String fieldType){
		// Text fields get a fixed numeric-looking string, decimals a random int from 0 to 99, and
		// date and timestamp fields the current time. Any other type gives null.
		Object value = null;
		if(fieldType.equals(FieldType.VARCHAR.getKey())||fieldType.equals(FieldType.LONGTEXT.getKey())){
			value = "353453413123";
		}else if(fieldType.equals(FieldType.DECIMAL.getKey())){
			value = new Random().nextInt(100);
		}else if(fieldType.equals(FieldType.DATETIME.getKey())){
			value = new Date();
		}else if(fieldType.equals(FieldType.TIMESTAMP.getKey())){
			value = new Date();
		}
		return value;
	}
	
	/**
	 * 将公式中的数字转为字符串常量
	 * 1506360447064=1 +2 
	 * 变为 1506360447064='1' +'2'
	 *
	 * @param formulaStr
	 * @return
	 */
	public static String convertNum2Str(String formulaStr) {
		String str = "";
		
		// Only literals directly before a "+" or at the end are quoted. In "3*2", "2" becomes '2'
		// but "3" is left alone. The replacement contains only digits and dots, so
		// appendReplacement treats it literally.
		Matcher matcher = fieldPattern.matcher(formulaStr);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String group1 = matcher.group(1);
			matcher.appendReplacement(sb, "'"+group1+"'");
		}
		matcher.appendTail(sb);  
		str = sb.toString();
		return str;
	}
	
	/**
	 * 处理表单中的流水号
	 */
	public static String procSerialNumber(String formulaStr,boolean needCalc){
        // Adds the flag as a second argument to each serial-number call, so key('SN1') becomes
        // key('SN1',true) when needCalc is true.
        Matcher m = procSerialPattern.matcher(formulaStr);
        
        StringBuffer sb = new StringBuffer();
        while(m.find()){
            String snName = m.group(1);
            String replaceString = DataFieldType.serialNumber.getKey()+"('"+snName+"',"+needCalc+")";
            m.appendReplacement(sb, replaceString);
        }
        m.appendTail(sb);
        return sb.toString();
	}
	
	public static Map<String,String> getFormDataState(String formulaStr){
		// Splits on " and " and " or ", then splits each condition on its comparison operator and
		// keeps only two-part conditions. Values for the state, finishedflag and ratifyflag keys
		// are joined with commas, so "state=1 or state=2" gives {state: "1,2"} when the state key
		// is "state".
		Map<String,String> map = new HashMap<String, String>();
		String[] conditions = formulaStr.split("\\sand\\s|\\sor\\s");
		for (String condition : conditions) {
			String[] str = condition.trim().split(">=|<=|<>|>|<|=");
			 if(str!=null&&str.length==2){
				 String field = str[0].trim();
				 String value = str[1].trim();
				 // Every ")" is removed from the value, which strips the closing parentheses of a
				 // trailing group.
				 if(value.endsWith(")")){
					 value = value.replace(")", "").trim();
				 }
				 // Matching is a substring test, so a left side with a leading "(" is still
				 // recognised.
				 if(field.indexOf(MasterTableField.state.getKey())>-1){
					 	map.put(MasterTableField.state.getKey(),(map.get(MasterTableField.state.getKey())==null?"":map.get(MasterTableField.state.getKey())+",")+value);
				 }else if(field.indexOf(MasterTableField.finishedflag.getKey())>-1){
					 map.put(MasterTableField.finishedflag.getKey(),(map.get(MasterTableField.finishedflag.getKey())==null?"":map.get(MasterTableField.finishedflag.getKey())+",")+value);
				 }else if(field.indexOf(MasterTableField.ratifyflag.getKey())>-1){
					 map.put(MasterTableField.ratifyflag.getKey(),(map.get(MasterTableField.ratifyflag.getKey())==null?"":map.get(MasterTableField.ratifyflag.getKey())+",")+value);
				 } 
			 }
		}
		return map;
	}
	
	public static String procUserFiled4SQL(String sql,Map<String,String> userFieldMap){
		// Each condition whose right side equals a placeholder key is rewritten with the
		// placeholder's value. "''" turns the condition into 1=1. A comma-separated value turns it
		// into field in (...). A like operator wraps the value in '%...%' after removing its
		// quotes. Any other value is substituted directly. For example, "f1 = U1" with U1 mapped
		// to "'a','b'" becomes "f1 in ('a','b')".
		String returnSql = sql;
		String[] conditions = sql.split("\\sand\\s|\\sor\\s");
		for(String condition : conditions){
			String[] str = condition.trim().split("(>=)|(<=)|(<>)|(>)|(<)|(=)|(like)|(not like)");
			//条件的左边
			String field = str[0];
			//条件的右边
			String value = str[1];
			//条件中的运算符
			String opt = condition.substring(condition.indexOf(field)+field.length(),condition.indexOf(value));
			
			for(Map.Entry<String, String> entry : userFieldMap.entrySet()){
				//用户表中的占位符
				String userFieldName = entry.getKey();
				//用户表中的实际值
				String userFieldValue = entry.getValue();
				
				if(userFieldName.trim().equals(value.trim())){
					if("''".equals(userFieldValue)){
						// String.replace rewrites every identical occurrence of the condition
						// text, not only the current one.
						returnSql = returnSql.replace(field+opt+value, "1=1");
					}else{
						if(userFieldValue.indexOf(",")>=0){//这里需要知道用户表中的占位符是多值还是单值，目前还只能这样使用
							returnSql = returnSql.replace(field+opt+value, field+" in ("+userFieldValue+")");
						}else{
							if(opt.indexOf("like")>=0){
								userFieldValue = userFieldValue.replace("'", "");//先去掉单引号，再加上单引号和%
								returnSql = returnSql.replace(field+opt+value, field+opt+" '%"+userFieldValue+"%' ");
							}else{
								returnSql = returnSql.replace(field+opt+value, field+opt+userFieldValue);
							}
						}
					}
				}
				
			}
			
		}
		return returnSql;
	}
	
	public static String procFormState(String sql){
		// Conditions whose left side is exactly the state, finishedflag or ratifyflag key are
		// replaced with 1=1. For example, with the state key "state", "state=1 and f1>2" becomes
		// "1=1 and f1>2".
		String returnSql = sql;
		String[] conditions = sql.split("\\sand\\s|\\sor\\s");
		for(String condition : conditions){
			String[] str = condition.trim().split(">=|<=|<>|>|<|=|like");
			String field = str[0];
			String value = str[1];
			String opt = condition.substring(condition.indexOf(field)+field.length(),condition.indexOf(value));
			if(field.equals(MasterTableField.state.getKey()) 
					|| field.equals(MasterTableField.finishedflag.getKey()) 
					|| field.equals(MasterTableField.ratifyflag.getKey())){
				returnSql = returnSql.replace(field+opt+value, "1=1");
			}
		}
		return returnSql;
	}
	
	/**
	 * sql中匹配到is null或者 is not null的条件if(f0001 is not null ){return 1;} else{return 0;}
	 * @param sql
	 * @return
	 */
	public static String procReplaceNull(String sql){
		// Case-insensitive: "= 'isnull'" and "= null" become "is null", while "= 'isnotnull'" and
		// "<> null" become "is not null". Each pattern needs whitespace before the operator, so
		// "f1='isnull'" is not rewritten.
		String regNull1="(\\s=\\s*'(i|I)(s|S)(n|N)(u|U)(l|L)(l|L)')";
		String regNotNull1="(\\s=\\s*'(i|I)(s|S)(n|N)(o|O)(t|T)(n|N)(u|U)(l|L)(l|L)')";
		
		String regNull2="(\\s=\\s*(n|N)(u|U)(l|L)(l|L))";
		String regNotNull2="(\\s<>\\s*(n|N)(u|U)(l|L)(l|L))";
		
		
		return sql.replaceAll(regNotNull1, " is not null ").replaceAll(regNotNull2, " is not null ")
		 		  .replaceAll(regNull1, " is null ").replaceAll(regNull2, " is null");
	}
	
	public static String procReplaceNullToGroove(String sql){
		// The Groovy form: "== 'isnull'" becomes "== null" and "== 'isnotnull'" becomes "!= null",
		// in any letter case.
		String regNull1="(\\s==\\s*'(i|I)(s|S)(n|N)(u|U)(l|L)(l|L)')";
		String regNotNull1="(\\s==\\s*'(i|I)(s|S)(n|N)(o|O)(t|T)(n|N)(u|U)(l|L)(l|L)')";

		return sql.replaceAll(regNotNull1, " != null ").replaceAll(regNull1, " == null ");
	}
	
	
	public static String procReplaceNullToGrooveFuction(String str){
	    if(Strings.isBlank(str)){
	        return str;
	    }
	    // Rewrites field comparisons with null as function calls. "!=" without "not", or "==" with
	    // "not", gives isNotNull; every other combination gives isNull. So field0001 == 'is not
	    // null' becomes isNotNull('field0001'), and field0001 != 'is not null' becomes
	    // isNull('field0001'). Blank input is returned unchanged.
	    StringBuffer res = new StringBuffer();
	    Matcher m = replaceNulPattern.matcher(str);
	    while(m.find()){
	        String group1 = m.group(1);
	        String group2 = m.group(2);
	        String group4 = m.group(4);
	        String funStr = null;
	        if(("!=".equals(group2) && group4 == null) || ("==".equals(group2) && group4 != null)){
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
	 * Adds the file's directory to the system class loader through its protected addURL method,
	 * then loads the class named by the file name. Returns null when the file does not exist. The
	 * cast throws ClassCastException on runtimes whose system loader is not a URLClassLoader.
	 */
	public  static Class<?> loadClass(File path) throws NoSuchMethodException, MalformedURLException, InvocationTargetException, IllegalAccessException, ClassNotFoundException {  
        Class<?> result = null;  

        if (path.exists()) {  
            int clazzPathLen = path.getAbsolutePath().length() + 1;  
      
            //获取URLClassLoader的addURL方法，此处用到了反射  
            Method method = URLClassLoader.class.getDeclaredMethod("addURL",  new Class[]{URL.class});  
            boolean accessible = method.isAccessible(); //获取方法的访问权限  
            try {  
                if (accessible == false) {  
                    method.setAccessible(true); //设置方法的访问权限  
                }  

                URLClassLoader classLoader = (URLClassLoader) ClassLoader.getSystemClassLoader(); //获取应用程序加载器  
                method.invoke(classLoader, path.getParentFile().toURI().toURL()); //以应用程序类加载器的身份，调用addURL将该class文件目录添加到classPath中  
            } finally {  
                method.setAccessible(accessible); //还原方法的访问权限  
            }  

            String className = path.getName();  
            // Removes the six-character ".class" suffix, so "script_x.class" loads the class
            // "script_x" from the default package.
            className = className.substring(0, className.length() - 6);  
            className = className.replace(File.separatorChar, '.');  
            result = Class.forName(className);  
        }  
        return result;  
    }
	
	
	// 测试代码
	public static void test4File() throws MalformedURLException, ClassNotFoundException, IllegalAccessException, InstantiationException{
		// Loads an already compiled script class from the temp directory by a fixed name, then
		// calls its test1 with a one-element BigDecimal array wrapped as a single argument. The
		// result is discarded.
		String functionName = "test1";
		GroovyObject groovyObject = null;
		Object returnValue = null;
		String className = "script_2664aebe567479a3fbf2f780946fa2ed";
		String fName = className + ".class";
		// 这里缓存的是脚本的代码，在传递参数的时，用对象数组包装一层就可以了。
		File tempFile = new File(directory + fName);
		Class groovyClass = null;
		loader.addURL(tempFile.getParentFile().toURI().toURL());
		groovyClass = Class.forName(className, true, loader); 
		groovyObject = (GroovyObject) groovyClass.newInstance();
		
		BigDecimal[] paramArray = new BigDecimal[1];
		paramArray[0] = new BigDecimal("0");
		returnValue = groovyObject.invokeMethod(functionName, new Object[] { paramArray });
	}
	// 测试代码
	public static void test4parseText() throws MalformedURLException, IllegalAccessException, InstantiationException{
		// Compiles an inline script whose test1 returns 1 when its first element is non-null and 0
		// otherwise. It is called with BigDecimal zero, so it returns 1.
		String codeText = "def test1(Object[] param){if(param[0]!=null){\n" + 
				"return 1;\n" + 
				"}else{\n" + 
				"return 0;\n" + 
				"}}\n";
		
		String functionName = "test1";
		GroovyObject groovyObject = null;
		Object returnValue = null;
		Class groovyClass = loader.parseClass(codeText); 
		groovyObject = (GroovyObject) groovyClass.newInstance();
		
		BigDecimal[] paramArray = new BigDecimal[1];
		paramArray[0] = new BigDecimal("0");
		returnValue = groovyObject.invokeMethod(functionName, new Object[] { paramArray });
	}
	
	
	/**
	 * 匹配数字
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		if (StringUtil.checkNull(str)) {
			return false;
		}
		// Accepts an optional minus sign, then digits, then an optional fraction. "1.", ".5", "+1"
		// and "1e3" are all rejected.
		String reg = "^(-?\\d+)(\\.\\d+)?$";
		return str.matches(reg);
	}

	/**
	 * 校验表单配置，返回 "success" 表示正常，其他则报错
	 * @param formula
	 * @return
	 */
	public static String checkFormula4EchoSetting(FormBean formBean,FormBean oFormBean, String formula) {
		String msg = "success";
		if(!Strings.isBlank(formula)){
			Object o;
			// One random int from 0 to 99 replaces every braced reference, so with 42 the formula
			// "{a}+{b}" is evaluated as "42+42" and gives 84. The evaluation uses an empty binding
			// map.
			int randomNum = new Random().nextInt(100);
			String reg = "\\{[^}]+\\}";
			try {
				o = doResult(formula.replaceAll(reg, randomNum + ""),new HashMap<String, Object>());
				if(!(o instanceof Number)){
					msg="error:表单式返回结果不是数字!";
				}
			} catch (BusinessException e) {
				// doResult wraps every failure as a BusinessException, so this catch covers all
				// evaluation errors.
				msg = "error:"+"\""+e.getMessage()+"\"";
			}
		}
		return msg;
	}
	
	/**
	 * 数据库最大允许的数字,该方法获取此类型数字
	 * 99999.999999
	 * @param num
	 * @param digit
	 * @return
	 */
	public static String getMaxDecimal(int num,int digit){

		// Builds num nines, then a point and digit nines when digit is positive. (3,2) gives
		// "999.99", (3,0) gives "999", and (0,2) gives ".99".
		StringBuilder sb = new StringBuilder();
		for(int i = 0;i < num;i++){
			sb.append("9");
		}
		if(digit>0){
			sb.append(".");
			for(int i = 0;i < digit;i++){
				sb.append("9");
			}
		}
		
		return sb.toString();
	}
	
}
