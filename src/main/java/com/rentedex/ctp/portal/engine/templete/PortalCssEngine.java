/*
 * Builds CSS text from SCSS-style templates in two steps: it swaps $variables for caller data or
 * defaults, then evaluates arithmetic on rows marked for calculation. init loads four named
 * templates and their default-value files into static concurrent maps. getCss reads those maps and
 * reloads them on every call in develop running mode. For a template name with no loaded text, it
 * loads the template and its defaults from paths derived from defaultPath instead.
 * readDefaultValues parses lines of the form $name:value; and resolves values that refer to other
 * variables.
 */
package com.rentedex.ctp.portal.engine.templete;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.script.ScriptEvaluator;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortalCssEngine{
	
	private static final Log logger = LogFactory.getLog(PortalCssEngine.class);
	
	public static final String LAYOUT_CSS = "allLayout";
	public static final String FRAMEWORK_SKIN_CSS = "allSkinElement";
	public static final String SECTION_FRAME_CSS = "allSectionElement";
	public static final String COMPONENT_CSS = "component";
	public static final String OLD_COMPONENT_CSS = "oldComponent";
	
	/**
	 * Template text by name, filled by init. One IOException stops init, so every later template
	 * stays absent, and getCss then treats that name as unloaded.
	 */
	private static Map<String,String> templates = new ConcurrentHashMap<String,String>();
	private static Map<String,Map<String,String>> defaultValues =  new ConcurrentHashMap<String,Map<String,String>>();
	
    private static String encode = "utf-8";
    
    /**
     * Only digits, operators, parentheses, dots and whitespace pass, so a marked row is evaluated
     * only if each of its variables was already replaced by a number.
     */
    private static final Pattern ARITHMETIC_EXPRESSION = Pattern.compile("[0-9+\\-*/%().\\s]+");
    
    public static void init() {
		try {
			templates.put(FRAMEWORK_SKIN_CSS, FileUtils.readFileToString(new File(SystemEnvironment.getApplicationFolder()+File.separator+"portal"+File.separator+"pagelayout"+File.separator+"skin"+File.separator+"allElement"+".scss"),encode));
			defaultValues.put(FRAMEWORK_SKIN_CSS,readDefaultValues(SystemEnvironment.getApplicationFolder()+File.separator+"portal"+File.separator+"pagelayout"+File.separator+"skin"+File.separator+"01"+".scss"));
			
			templates.put(SECTION_FRAME_CSS, FileUtils.readFileToString(new File(SystemEnvironment.getApplicationFolder()+File.separator+"portal"+File.separator+"sections"+File.separator+"skin"+File.separator+"allSectionElement"+".scss"),encode));
			defaultValues.put(SECTION_FRAME_CSS,readDefaultValues(SystemEnvironment.getApplicationFolder()+File.separator+"portal"+File.separator+"sections"+File.separator+"skin"+File.separator+"01"+".scss"));
			
			templates.put(COMPONENT_CSS, FileUtils.readFileToString(new File(SystemEnvironment.getApplicationFolder()+File.separator+"portal"+File.separator+"component"+File.separator+"component"+".scss"),encode));
			defaultValues.put(COMPONENT_CSS,readDefaultValues(SystemEnvironment.getApplicationFolder()+File.separator+"portal"+File.separator+"component"+File.separator+"component_default_value"+".scss"));
			
			templates.put(OLD_COMPONENT_CSS, FileUtils.readFileToString(new File(SystemEnvironment.getApplicationFolder()+File.separator+"portal"+File.separator+"component"+File.separator+"old_component"+".scss"),encode));
			defaultValues.put(OLD_COMPONENT_CSS,readDefaultValues(SystemEnvironment.getApplicationFolder()+File.separator+"portal"+File.separator+"component"+File.separator+"old_component_default_value"+".scss"));
		} catch (IOException e) {
			logger.error("样式模板加载失败!",e);
		}
	}
    
    public static String getCss(Map<String,String> datas,String templateName,String defaultPath){
    	    	
    	if(AppContext.isRunningModeDevelop()){
			init();
		}
    	
		String template =  templates.get(templateName);
    	
		Map<String,String> defaultValue = null;
		// An unloaded name lands here and needs a non-null defaultPath. For example,
		// /portal/x/y.css reads /portal/x/y.scss as the template and /portal/x/y_value.scss as the
		// defaults, both under the application folder.
		if(Strings.isBlank(template)){
			try {
				String prefixPath = defaultPath.replace(".css","");
				template = FileUtils.readFileToString(new File(SystemEnvironment.getApplicationFolder()+prefixPath+".scss"),encode);
				defaultValue = readDefaultValues(SystemEnvironment.getApplicationFolder()+prefixPath+"_value.scss");
			} catch (IOException e) {
				logger.error("样式模板加载失败!",e);
			}
			
		}else{
			// For a loaded template, an existing .scss file at defaultPath supplies the defaults;
			// if that file is missing, the defaults loaded by init are used.
			if(Strings.isNotBlank(defaultPath)&&defaultPath.endsWith(".css")){
				//这里要把css路径变更成scss路径
				defaultPath=defaultPath.replace(".css", ".scss");
				String filePath=SystemEnvironment.getApplicationFolder()+defaultPath;
				File file=new File(filePath);
				if(null!=file&&file.exists()&&file.isFile()){
					defaultValue=readDefaultValues(filePath);
				}else{
					defaultValue = defaultValues.get(templateName);
				}
			}else{
				defaultValue = defaultValues.get(templateName);
			}
		}

		// With no defaults no variable is known, so an empty string is returned instead of an
		// unfilled template; a failed file read in the branch above ends here too.
		if(defaultValue==null||defaultValue.size()==0){
			logger.info(templateName+"值为空!");
			return "";
		}
		
		// Every variable in the defaults is replaced by plain text substitution. A non-blank value
		// from datas wins; a blank or missing one falls back to the default. With empty datas, all
		// defaults are used.
		// Longer names are replaced first so a name that is a prefix of another cannot clobber it.
		List<Map.Entry<String, String>> sortedEntries = new ArrayList<Map.Entry<String, String>>(defaultValue.entrySet());
		Collections.sort(sortedEntries, new Comparator<Map.Entry<String, String>>() {
			public int compare(Map.Entry<String, String> a, Map.Entry<String, String> b) {
				return b.getKey().trim().length() - a.getKey().trim().length();
			}
		});
		for(Map.Entry<String, String> entry : sortedEntries){
			String k = entry.getKey().trim();	
			String v = "";
			if(datas != null && datas.size()>0){
				// 去掉变量名前的$作为数据的key
				String varKey = k.substring(1, k.length()).trim();
				v= datas.get(varKey);
				
				//处理 wrapperBgi 逗号分隔
				if("wrapperBgi".equals(varKey) && Strings.isNotBlank(v)){
					String[] wrapperBgiArr = v.split(",");
					if(null != wrapperBgiArr && wrapperBgiArr.length>1){
						// Keeps the text before the first comma and closes it with a quote and a
						// parenthesis, e.g. url("a.png,b.png") becomes url("a.png").
						v = wrapperBgiArr[0]+"\")"; 
						logger.info("wrapperBgi:="+v);
					}
				}
			}
			if(Strings.isNotBlank(v)){
				template = template.replace(k, v);
			}else{
				v = entry.getValue();
				template = template.replace(k, v);
			}
		}
		
		//处理计算公式的行
		StringBuffer sb =new StringBuffer();
		//处理计算公式
		Pattern pLine =  Pattern.compile(":(.+?);/\\*\\[this row need calculate\\]\\*/");
		Matcher mLine = pLine.matcher(template);
		Map<String, Object> context = new HashMap<String, Object>();
		while(mLine.find()){
			String replace = "";
			String temp = mLine.group();
			String eval = temp.substring(1, temp.indexOf(";")).replaceAll("px", "");
			String expression = eval.trim();
			if(ARITHMETIC_EXPRESSION.matcher(expression).matches()){
				try {
					replace = String.valueOf(ScriptEvaluator.getInstance().eval(expression, context));
				} catch (ScriptException e) {
					logger.error("", e);
				}
			}else{
				logger.error("样式计算表达式无效: "+expression);
			}
			// If the expression is rejected or evaluation fails, nothing is appended for this
			// match, so the next appendReplacement or appendTail copies the matched text, marker
			// included, unchanged.
			if(Strings.isNotBlank(replace)){
				mLine.appendReplacement(sb, ": "+replace+"px;");
			}
		}
		mLine.appendTail(sb);
		return sb.toString();
    }
    
	
	/**
	 * 读取变量值
	 * @param filePath
	 * @return
	 */
	private static Map<String,String> readDefaultValues(String filePath){
		File file = new File(filePath);
		// Keys keep the leading $, which is why getCss strips one character to get its data key.
		Map<String,String> vars = new ConcurrentHashMap<String,String>();
		try {
			Set<String> hasVarKeys = new HashSet<String>();
			List<String> lines = FileUtils.readLines(file);
			for(String line : lines){
				String kv = line.trim();
				if(kv.startsWith("$")){
					// A $ line needs a colon before its first semicolon. The value is the text
					// between them, e.g. $gap: 10px; gives the key $gap and the value " 10px" with
					// its leading space.
					kv = kv.substring(0, kv.indexOf(";"));
					String[]tmp = kv.split(":", 2);
					vars.put(tmp[0], tmp[1]);
					if(tmp[1].indexOf("$") > -1){
						hasVarKeys.add(tmp[0]);
					}
				}
			}
			//处理变量关联值
			// Longer names are replaced first so a name that is a prefix of another cannot clobber it.
			List<String> names = new ArrayList<String>(vars.keySet());
			Collections.sort(names, new Comparator<String>() {
				public int compare(String a, String b) {
					return b.length() - a.length();
				}
			});
			// Each referring value is scanned once, and a variable never replaces its own name. A
			// referenced value that still holds unresolved names is copied as it is, unless its
			// own key was handled earlier in the HashSet's order.
			for(String key : hasVarKeys){
				String v = vars.get(key);
				for(String name : names){
					if(!name.equals(key)){
						if(v.indexOf(name) > -1){
							v = v.replace(name , vars.get(name));
							vars.put(key, v);
						}
					}
				}
			}
		} catch (IOException e) {
			logger.error("读取"+filePath+"值失败!",e);
		}
		// readLines reads the whole file before any parsing, so on a read error the map is empty
		// and getCss returns an empty string.
		return vars;
	}

	
}
