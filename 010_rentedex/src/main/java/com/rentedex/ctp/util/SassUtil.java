/*
 * Compiles SCSS into CSS with jsass, from a local file or from a string, using one of four numeric
 * output-style codes. Both paths build a fresh compiler and options per call, map the style code
 * through getStyle, and turn compilation errors into a logged message plus a fallback return value
 * instead of an exception.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.file.model.CtpLocalFile;

import io.bit3.jsass.CompilationException;
import io.bit3.jsass.Options;
import io.bit3.jsass.Output;
import io.bit3.jsass.OutputStyle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SCSS编译工具类
 */
public class SassUtil {

	private static Log logger = LogFactory.getLog(SassUtil.class);

	/*
	*      nested: 嵌套缩进的css代码 (默认值)
	*      expanded: 没有缩进的、扩展的css代码
	*      compact: 简洁格式的css代码
	*      compressed: 压缩后的css代码
	*/ 
	public static final int OUTPUTSTYLE_NESTED = 1;
	public static final int OUTPUTSTYLE_EXPANDED = 2;
	public static final int OUTPUTSTYLE_COMPACT = 3;
	public static final int OUTPUTSTYLE_COMPRESSED = 4;

	public static String compileFile(CtpLocalFile scssFile) {
		// Uses nested output, the same style getStyle picks for unknown codes.
		return compileFile(scssFile, OUTPUTSTYLE_NESTED);
	}
	
	public static String compileString(String scssStr) {
		return compileString(scssStr, OUTPUTSTYLE_NESTED);
	}

	public static String compileFile(CtpLocalFile scssFile, int styleCode) {
		if (scssFile == null || !scssFile.isFile()) {
			// A null path or one that is not a regular file yields an empty string without
			// invoking the compiler.
			return "";
		}

		io.bit3.jsass.Compiler compiler = new io.bit3.jsass.Compiler();
		Options options = new Options();
		options.setOutputStyle(getStyle(styleCode));

		try {
			// Compiles from the file's URI with no output path, so the CSS is only returned, not
			// written anywhere.
			Output output = compiler.compileFile(scssFile.toURI(), null, options);
			return output.getCss();
		} catch (CompilationException e) {
			logger.error("scss 编译失败," + "File:"+scssFile.getName()+",error:" + e.getErrorText(), e);
			// On failure the caller gets an empty string, unlike compileString, which returns the
			// source.
			return "";
		}
	}

	public static String compileString(String scssStr, int styleCode) {
		// Null or empty input yields an empty string; whitespace-only input is still compiled.
		if (scssStr == null || "".equals(scssStr)) {
			return "";
		}

		io.bit3.jsass.Compiler compiler = new io.bit3.jsass.Compiler();
		Options options = new Options();
		options.setOutputStyle(getStyle(styleCode));

		// 注释掉所有@import语句
		scssStr = scssStr.replaceAll("@import", "//@import");

		try {
			// Compiles with no input or output path, so relative references cannot be resolved
			// against any file location.
			Output output = compiler.compileString(scssStr, null, null, options);
			return output.getCss();
		} catch (CompilationException e) {
			logger.error("scss 编译失败," + "error:" + e.getErrorText(), e);
			// On failure the source is returned with its @import lines already commented out, not
			// an empty string.
			return scssStr;
		}
	}

	/**
	 * Codes outside 1 to 4, such as 0 or 5, fall back to NESTED.
	 */
	private static OutputStyle getStyle(int styleCode) {
		switch (styleCode) {
			case OUTPUTSTYLE_NESTED:
				return OutputStyle.NESTED;
			case OUTPUTSTYLE_EXPANDED:
				return OutputStyle.EXPANDED;
			case OUTPUTSTYLE_COMPACT:
				return OutputStyle.COMPACT;
			case OUTPUTSTYLE_COMPRESSED:
				return OutputStyle.COMPRESSED;
			default:
				return OutputStyle.NESTED;
		}
	}
}
