/*
 * Compiles SCSS source, either a file on disk or an in-memory string, into CSS through the jsass
 * Compiler, with an integer code choosing the output style. The one-argument overloads pass the
 * nested style to the two-argument ones. Each call builds its own Compiler and Options, so calls
 * share no state apart from the logger. File compilation yields "" for a missing file or a compile
 * error, while string compilation returns the rewritten input text when compilation fails.
 */
package com.rentedex.ctp.util;

import io.bit3.jsass.CompilationException;
import io.bit3.jsass.Compiler;
import io.bit3.jsass.Options;
import io.bit3.jsass.Output;
import io.bit3.jsass.OutputStyle;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 功能： scss 文件转换成css 文件
 */
public class SassUtil {

	private static Log logger = LogFactory.getLog(SassUtil.class);
	
    /** 输出样式代码，对应 getStyle 中的 OutputStyle */
    public static final int OUTPUTSTYLE_NESTED = 1;
    public static final int OUTPUTSTYLE_EXPANDED = 2;
    public static final int OUTPUTSTYLE_COMPACT = 3;
    public static final int OUTPUTSTYLE_COMPRESSED = 4;
	
	/**
	 * scss文件转换成CSS
	 * @param scssFile
	 * @return
	 */
	public static String compileFile(File scssFile){
		return compileFile(scssFile, OUTPUTSTYLE_NESTED);
	}
	
	/**
	 * 将scss字符串转换成CSS
	 * @param scssStr
	 * @return
	 */
	public static String compileString(String scssStr){
		return compileString(scssStr, OUTPUTSTYLE_NESTED);
	}
	
	/**
	 * 将指定文件转换成 css文件，并可指定输出文件格式
	 * @param scssFile
	 * @param styleCode 输出样式
	 * @return
	 */
	public static String compileFile(File scssFile,int styleCode) {
		
		// A null argument, or a path that is not a regular file (a directory or nonexistent path),
		// returns an empty string without invoking the compiler.
		if(scssFile == null || false == scssFile.isFile()){
			return "";
		}
		
		Compiler compiler = new Compiler();
		Options options = new Options();
		options.setOutputStyle(SassUtil.getStyle(styleCode));
		Output output;
		try {
			// No output path is passed, so the CSS comes back only through the returned Output
			// object.
			output = compiler.compileFile(scssFile.toURI(), null, options);
			return output.getCss();
		} catch (CompilationException e) {
			logger.error("scss 编译失败,File:"+scssFile.getName()+",error:"+e.getErrorText(), e);
		}
		return "";
	}
	
	/**
	 * 将指定的scss字符串转换成 css文件，并可指定输出文件格式
	 * @param scssStr
	 * @param styleCode 输出样式
	 * @return
	 */
	public static String compileString(String scssStr,int styleCode){
		if(scssStr == null || "".equals(scssStr)){
			return "";
		}
		
		Compiler compiler = new Compiler();
		Options options = new Options();
		options.setOutputStyle(SassUtil.getStyle(styleCode));
		Output output;
		//解决@import 引入 scss字符串方式，是否引入外部文件
		scssStr = scssStr.replaceAll("@import", "//@import");
		try {
			output = compiler.compileString(scssStr, null, null, options);
			return output.getCss();
		} catch (CompilationException e) {
			logger.error("scss 编译失败,error:"+e.getErrorText(), e);
			return scssStr;
		}
	}
	
	
	private static OutputStyle getStyle(int styleCode){
		switch(styleCode){
		case 1 : return OutputStyle.NESTED;
		case 2 : return OutputStyle.EXPANDED;
		case 3 : return OutputStyle.COMPACT;
		case 4 : return OutputStyle.COMPRESSED;
		// Unknown codes such as 0 or 5 fall back to NESTED, the same result as code 1.
		default : return OutputStyle.NESTED;
		}
	}
}
