/*
 * Concatenates and minifies JavaScript and CSS at startup with the YUI compressor. initialize
 * points compressOnStartup at an XML file under the application folder; getCompressFile turns each
 * js or css element into canonical input paths plus an output file, the inputs are joined into a
 * temporary file beside the output, and compressJS or compressCSS writes the minified result. The
 * public compress methods can also be called alone, each opening a UTF-8 writer for the target and
 * logging failures rather than throwing them.
 */
package com.rentedex.ctp.portal.util;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.SystemInitializer;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.yahoo.platform.yui.compressor.CssCompressor;
import com.yahoo.platform.yui.compressor.JavaScriptCompressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;

public class RentedexCompressorUtils  implements SystemInitializer{

	private static Log logger = CtpLogFactory.getLog(RentedexCompressorUtils.class);
	
    /**
     * Fixed options: -1 for no forced line breaks, local symbol renaming and verbose on, redundant
     * semicolons dropped and optimizations enabled; any exception, including a missing source
     * file, is logged, not thrown.
     */
    public static void compressJS(File js, File minjs){
    	
    	try {
			Writer out = new OutputStreamWriter(new FileOutputStream(minjs), "UTF-8");
	    	compressJS(js,out,-1,true,true,false,false);
	    	
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
    }
    
    /**
     * Compressor errors are logged at error level, but only when info logging is enabled, and
     * warnings are dropped. The streams are closed whether or not compression succeeds.
     */
    private static void compressJS(File js, Writer out,int linebreakpos, boolean munge, boolean verbose, boolean preserveAllSemiColons, boolean disableOptimizations) throws IOException {
        InputStreamReader in = new InputStreamReader(new FileInputStream(js), "UTF-8");
        try {
        JavaScriptCompressor compressor = new JavaScriptCompressor(in, new ErrorReporter() {  
        	@Override
            public void warning(String message, String sourceName, int line, String lineSource, int lineOffset) {  
            }  
        
            @Override
            public void error(String message, String sourceName, int line, String lineSource, int lineOffset) {  
                // A negative line means the compressor has no position, so only the message is
                // logged; otherwise the message is prefixed with line:offset.
                if (line < 0) {  
                	if(logger.isInfoEnabled()) logger.error("  " + message);  
                } else {  
                	if(logger.isInfoEnabled())  logger.error("  " + line + ':' + lineOffset + ':' + message);  
                }  
            }  
        
            @Override
            public EvaluatorException runtimeError(String message, String sourceName, int line, String lineSource, int lineOffset) {
                // The runtime error is logged like any other error and handed back as an
                // EvaluatorException for the compressor to throw.
                error(message, sourceName, line, lineSource, lineOffset);  
                return new EvaluatorException(message);  
            }  
        });
        
        compressor.compress(out, linebreakpos, munge, verbose, preserveAllSemiColons, disableOptimizations);
        } finally {
        if (in != null) {
            in.close();
            in = null;
        }
        if (out != null) {
            out.close();
            out = null;
        }
        }
    }
    
    /**
     * Only IOException is caught, so a runtime exception from the CSS compressor reaches the
     * caller.
     */
    public static void compressCSS(File css, File mincss){
    	try {
			Writer out = new OutputStreamWriter(new FileOutputStream(mincss), "UTF-8");
			compressCSS(css,out,-1);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
    	
    }
    
    /**
     * Both streams are closed after the compressed text is written; closing the writer is what
     * flushes the minified output to disk.
     */
    private static void compressCSS(File css, Writer out,int linebreakpos) throws IOException {
        InputStreamReader in = new InputStreamReader(new FileInputStream(css), "UTF-8");
        CssCompressor compressor = new CssCompressor(in);  

        compressor.compress(out, linebreakpos);
        if (in != null) {
            in.close();
            in = null;
        }
        if (out != null) {
            out.close();
            out = null;
        }
    }

    
    /**
     * All groups share one try block, so an exception while parsing the configuration or handling
     * one group is logged and every later group is left unprocessed.
     */
    public static void compressOnStartup(String configfile){
		try {
			// External entities and external DTD loading are turned off before reading, so the
			// configuration file cannot pull in other files.
			SAXReader reader = new SAXReader();  
			// 不解析外部实体和外部DTD
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			InputStream ifile = new FileInputStream(configfile);  
            InputStreamReader isr = new InputStreamReader(ifile,"UTF-8");  
            
			//解析xml文件  
			Document document;
			try {
				document = reader.read(isr);
			} finally {
				isr.close();
			}
			//获取根元素  
			Element rootElement1 = document.getRootElement(); 
			
			List<CompressFile> compressFileList = new ArrayList<CompressFile>();
			
			List<Element> jsElements = rootElement1.elements("js");  
			for(Element jsElement:jsElements){
				CompressFile file = getCompressFile(jsElement,"js");
				compressFileList.add(file);
			}
			
			List<Element> cssElements = rootElement1.elements("css");
			for(Element cssElement:cssElements){
				CompressFile file = getCompressFile(cssElement,"css");
				compressFileList.add(file);
			}
			
			if(compressFileList!=null && compressFileList.size()>0){
				for(CompressFile compressFile:compressFileList){
					// getCompressFile returns null for a group without an output file or without
					// any existing input; such groups are skipped here.
					if(compressFile!=null){
						List<String> inputFilesStrs = compressFile.getInputFiles();
						StringBuilder contentBuilder = new StringBuilder("");
						for(String inputfilestr:inputFilesStrs){
								File inputfile = new File(inputfilestr);
								// Inputs were checked when the configuration was read; a path that
								// has since disappeared or is not a regular file is silently left
								// out.
								if(inputfile.exists() && inputfile.isFile()){
									String fileToString = FileUtils.readFileToString(inputfile,"UTF-8");
									// Each file's text is followed by a newline and a carriage
									// return, so the end of one file and the start of the next
									// stay on separate lines.
									contentBuilder.append(fileToString).append('\n').append('\r');
								}
						}
						
						// If every input is blank or missing, the output file is left untouched.
						if(StringUtils.isNotBlank(new String(contentBuilder))){
							File outputFile = compressFile.getOutputFile();
							if("js".equals(compressFile.getCompresstype())){
								// The joined text goes to a fixed-name temp file in the output's
								// directory, which is compressed into the output and then deleted;
								// groups sharing that directory reuse the same name one after
								// another.
								File tempFile = new File(outputFile.getParent(),"all_temp.js");
								FileUtils.writeStringToFile(tempFile, new String(contentBuilder), "UTF-8");
								compressJS(tempFile, outputFile);
								tempFile.delete();
							}else if("css".equals(compressFile.getCompresstype())){
								File tempFile = new File(outputFile.getParent(),"all_temp.css");
								FileUtils.writeStringToFile(tempFile, new String(contentBuilder), "UTF-8");
								compressCSS(tempFile, outputFile);
								tempFile.delete();
							}
						}
					}
				}
			}
			
		} catch (Exception e) {
			logger.error("启动压缩js和css时出错", e);
		}  
	}
    
	@Override
	public void initialize() {
		
		logger.info("启动时开始压缩配置的js和css");
		
		// The configuration path is fixed relative to the application folder; a missing file makes
		// the read fail, which is logged inside compressOnStartup.
		String compressconfigfile = SystemEnvironment.getApplicationFolder()+"/common/compressconfig/compressconfig.xml";
		this.compressOnStartup(compressconfigfile);
		
		logger.info("压缩配置的js和css结束");
	}

	@Override
	public void destroy() {
		
	}
	
	/**
	 * Child elements are read in document order: inputfile and inputdirectory add existing files,
	 * notinclude records canonical paths to skip, and outputfile sets the target, a later one
	 * replacing an earlier one. Each configured path is appended directly to the application
	 * folder, so it needs its own leading separator.
	 */
	private static CompressFile getCompressFile(Element compressElements,String type) throws Exception{
		
		List<File> inputFileList = new ArrayList<File>();
		Set<String> notincludeSet = new HashSet<String>();
		File outputfile = null;
		Iterator<Element> iterator = compressElements.elementIterator();
		while(iterator.hasNext()){
			Element next = iterator.next();
			String name = next.getName();
			if("inputfile".equals(name)){
				//过滤掉递过来的前后空格
				String filePathTrim = next.getTextTrim();
				String filestr = SystemEnvironment.getApplicationFolder()+filePathTrim;
				File file = new File(filestr);
				if(file.exists()){
					inputFileList.add(file);
				}
			}else if("inputdirectory".equals(name)){
				//过滤掉递过来的前后空格
				String fileDirectoryTrim = next.getTextTrim();
				String fileDirectory = SystemEnvironment.getApplicationFolder()+fileDirectoryTrim;
				File directory = new File(fileDirectory);
				if(directory.exists() && directory.isDirectory()){
					
					// Only the directory's immediate entries are considered, sorted with
					// subdirectories first and then by name, so files join alphabetically, such as
					// a.js before b.js.
					List<File> files = Arrays.asList(directory.listFiles());
					Collections.sort(files, new Comparator<File>(){
						@Override
						public int compare(File o1, File o2) {
							if (o1.isDirectory() && o2.isFile()) return -1; 
							if (o1.isFile() && o2.isDirectory()) return 1; 
							return o1.getName().compareTo(o2.getName()); 
						}
					});
					
					
					for(File file:files){
						// Entries are kept by a file name suffix matching the group type;
						// subdirectories are not descended into.
						if("js".equals(type) && file.getName().endsWith(".js")){
							inputFileList.add(file);
						}else if("css".equals(type) && file.getName().endsWith(".css")){
							inputFileList.add(file);
						}
					}
				}
			}else if("notinclude".equals(name)){
				//过滤掉递过来的前后空格
				String notincludeElementTrim = next.getTextTrim();
				String notincludefilestr = SystemEnvironment.getApplicationFolder()+notincludeElementTrim;
				File notinfile = new File(notincludefilestr);
				if(notinfile.exists() && notinfile.isFile()){
					//因为相对路径和绝对路径算两路径，所以在这要将配置的这些相对路径处理成绝对路径
					notincludeSet.add(notinfile.getCanonicalPath());
				}
			}else if("outputfile".equals(name)){
				//过滤掉递过来的前后空格
				String outputfileText = next.getTextTrim();
				String outputfileStr = SystemEnvironment.getApplicationFolder()+outputfileText;
				outputfile = new File(outputfileStr);
			}
		}
		
		if(outputfile != null && inputFileList.size() != 0){
			CompressFile compressFile = new CompressFile();
			for(File file:inputFileList){
				// Inputs are compared by canonical path, so a file reached twice is added once at
				// its first position; inputfile b.js plus a directory holding a.js and b.js yields
				// b.js, a.js.
				String canonicalPath = file.getCanonicalPath();
				if(notincludeSet.size() != 0 && notincludeSet.contains(canonicalPath)){
					continue;
				}
				if(!compressFile.getInputFiles().contains(canonicalPath)){
					compressFile.getInputFiles().add(canonicalPath);
				}
			}
			compressFile.setOutputFile(outputfile);
			compressFile.setCompresstype(type);
			return compressFile;
		}
		return null;
	}

}
